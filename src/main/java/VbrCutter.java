import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;

/**
 * The VBR cutter: walks the frames of the file, timing each from its own header, and copies the
 * whole frames that start from the first point up to the second, in its own thread, into
 * outputName in the file's folder. The walk ends at the first bytes that are no frame header, such
 * as an ID3v1 tag.
 */
public class VbrCutter extends CbrCutter
{
	private int from;
	private int to;
	
	public void cut(String source, int from, int to, int pieceSize)
	{
		this.from = from;
		this.to = to;
		start(source, pieceSize);
	}
	
	void write(OutputStream out) throws Exception
	{
		DataInputStream in = new DataInputStream(MP3Tag.audio(source));
		ByteArrayOutputStream piece = new ByteArrayOutputStream();
		// The longest frame: Layer II at 160 kbps and 8 kHz.
		byte[] frame = new byte[2881];
		MP3Info header = new MP3Info();
		long time = 0;
		while(!screen.stopped && time < to * 1000L && in.read(frame, 0, 4) == 4
			&& header.parse((frame[0] & 0xFF) << 24 | (frame[1] & 0xFF) << 16 | (frame[2] & 0xFF) << 8 | frame[3] & 0xFF))
		{
			try
			{
				in.readFully(frame, 4, header.length - 4);
			}
			catch(EOFException ex)
			{
				break;
			}
			if(time >= from * 1000L)
			{
				piece.write(frame, 0, header.length);
				if(piece.size() >= pieceSize)
				{
					out.write(piece.toByteArray());
					piece.reset();
				}
			}
			time += header.duration();
			screen.setDone((int)(time / 1000));
		}
		out.write(piece.toByteArray());
		in.close();
	}
}
