import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;

/**
 * The VBR cutter: walks the frames of the file, timing each from its own header, and copies the
 * whole frames that start from the first point up to the second, in its own thread, into c_2 in
 * the file's folder. The walk ends at the first bytes that are no frame header, such as an ID3v1
 * tag.
 */
public class h implements Runnable
{
	/** The output's name, set by MP3Tools once a(...) has returned. */
	public volatile String c_2;
	private String source;
	private int from;
	private int to;
	private int pieceSize;
	private f screen;
	
	public void a(String source, int from, int to, int pieceSize)
	{
		this.source = source;
		this.from = from;
		this.to = to;
		this.pieceSize = pieceSize;
		screen = MP3Tools.progressScreen;
		new Thread(this).start();
	}
	
	public void a()
	{
		screen.stopped = true;
	}
	
	public void run()
	{
		String tmp = source + "x";
		Exception failure = null;
		try
		{
			DataInputStream in = new DataInputStream(d.audio(source));
			OutputStream out = a.output(tmp, true);
			ByteArrayOutputStream piece = new ByteArrayOutputStream();
			// The longest frame: Layer II at 160 kbps and 8 kHz.
			byte[] frame = new byte[2881];
			e header = new e();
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
			out.close();
			while(c_2 == null && !screen.stopped)
			{
				Thread.sleep(10);
			}
		}
		catch(Exception ex)
		{
			failure = ex;
		}
		a.finish(tmp, source.substring(0, source.lastIndexOf('/') + 1) + c_2, screen, failure);
	}
}
