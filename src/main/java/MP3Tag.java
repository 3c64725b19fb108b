import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The ID3 tags of an MP3 file: artist, track (title) and album of ID3v1 and ID3v2 (TPE1, TIT2,
 * TALB). A field stays null when the file has no such tag or frame.
 * MP3Tools.codeBytes[0] says how text is read, codeBytes[1] how it is written: 0 UTF-8, 1 one
 * byte a character.
 */
public class MP3Tag implements Runnable
{
	private static final String[] FRAMES = {"TIT2", "TPE1", "TALB"};
	
	public String artistV1;
	public String albumV1;
	public String trackV1;
	public String artistV2;
	public String albumV2;
	public String trackV2;
	private String path;
	private int pieceSize;
	private ProgressScreen screen;
	
	/**
	 * Reads the ID3v1 tag.
	 */
	public void readV1(String path)
	{
		byte[] tag = v1(path);
		if(tag != null)
		{
			trackV1 = text(tag, 3, 30);
			artistV1 = text(tag, 33, 30);
			albumV1 = text(tag, 63, 30);
		}
	}
	
	/**
	 * Reads the ID3v2.3 or ID3v2.4 tag.
	 */
	public void readV2(String path)
	{
		try
		{
			byte[] tag = new byte[tagSize(path)];
			DataInputStream in = new DataInputStream(FileIO.input(path, 0));
			in.readFully(tag);
			in.close();
			// ID3v2.4 gives frame sizes in 7 bits a byte, ID3v2.3 in 8. An extended header is
			// skipped: in ID3v2.4 its size counts its own 4 size bytes, in ID3v2.3 it does not.
			int bits = tag[3] == 4 ? 7 : 8;
			int p = 10 + ((tag[5] & 0x40) == 0 ? 0 : size(tag, 10, bits) + (bits == 8 ? 4 : 0));
			while(p + 10 < tag.length && tag[p] != 0)
			{
				int length = size(tag, p + 4, bits);
				String id = new String(tag, p, 4);
				String value = text(tag, p + 11, length - 1);
				if(id.equals(FRAMES[0]))
				{
					trackV2 = value;
				}
				if(id.equals(FRAMES[1]))
				{
					artistV2 = value;
				}
				if(id.equals(FRAMES[2]))
				{
					albumV2 = value;
				}
				p += 10 + length;
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Writes the six fields into the file, in its own thread.
	 */
	public void write(String path, int pieceSize)
	{
		this.path = path;
		this.pieceSize = pieceSize;
		screen = MP3Tools.progressScreen;
		new Thread(this).start();
	}
	
	public void stop()
	{
		screen.stopped = true;
	}
	
	/**
	 * Rewrites the file through a ".mp3x" file beside it: an ID3v2 tag, the audio without the
	 * old tags, an ID3v1 tag. A tag whose fields are all empty is left out.
	 */
	public void run()
	{
		String tmp = path + "x";
		Exception failure = null;
		try
		{
			long size = new FileIO(path).size();
			int start = tagSize(path);
			long end = v1(path) == null ? size : size - 128;
			OutputStream out = FileIO.output(tmp, true);
			byte[][] fields = {bytes(trackV2), bytes(artistV2), bytes(albumV2)};
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			for(int i = 0; i < 3; i ++)
			{
				if(fields[i].length > 0)
				{
					byte[] header = new byte[11];
					System.arraycopy(FRAMES[i].getBytes(), 0, header, 0, 4);
					putSize(header, 4, fields[i].length + 1);
					header[10] = (byte)(MP3Tools.codeBytes[1] == 0 ? 3 : 0);
					frames.write(header);
					frames.write(fields[i]);
				}
			}
			if(frames.size() > 0)
			{
				byte[] header = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
				putSize(header, 6, frames.size());
				out.write(header);
				out.write(frames.toByteArray());
			}
			
			InputStream in = FileIO.input(path, start);
			FileIO.copy(in, out, end - start, pieceSize, screen, start);
			in.close();
			
			fields = new byte[][] {bytes(trackV1), bytes(artistV1), bytes(albumV1)};
			if(fields[0].length + fields[1].length + fields[2].length > 0)
			{
				byte[] tag = new byte[128];
				System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
				for(int i = 0; i < 3; i ++)
				{
					System.arraycopy(fields[i], 0, tag, 3 + 30 * i, Math.min(30, fields[i].length));
				}
				// No genre.
				tag[127] = (byte)255;
				out.write(tag);
			}
			out.close();
		}
		catch(Exception ex)
		{
			failure = ex;
		}
		FileIO.finish(tmp, path, screen, failure);
	}
	
	/**
	 * The file from its audio on, after any ID3v2 tag.
	 */
	static InputStream audio(String path) throws java.io.IOException
	{
		return FileIO.input(path, tagSize(path));
	}
	
	/**
	 * The bytes that the ID3v2 tag at the start of the file takes, its header and any footer
	 * included; 0 without one.
	 */
	static int tagSize(String path) throws java.io.IOException
	{
		byte[] header = new byte[10];
		InputStream in = FileIO.input(path, 0);
		int n = in.read(header);
		in.close();
		if(n < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3')
		{
			return 0;
		}
		return 10 + size(header, 6, 7) + ((header[5] & 0x10) != 0 ? 10 : 0);
	}
	
	/**
	 * A size of four bytes, each holding the given number of low bits.
	 */
	static int size(byte[] data, int offset, int bits)
	{
		int n = 0;
		for(int i = 0; i < 4; i ++)
		{
			n = n << bits | data[offset + i] & ((1 << bits) - 1);
		}
		return n;
	}
	
	/**
	 * Writes n as an ID3v2 size, 7 bits a byte.
	 */
	static void putSize(byte[] data, int offset, int n)
	{
		for(int i = 3; i >= 0; i --)
		{
			data[offset + i] = (byte)(n & 0x7F);
			n >>= 7;
		}
	}
	
	/**
	 * The last 128 bytes of the file when they are an ID3v1 tag, else null.
	 */
	private static byte[] v1(String path)
	{
		try
		{
			byte[] tag = new byte[128];
			DataInputStream in = new DataInputStream(FileIO.input(path, new FileIO(path).size() - 128));
			in.readFully(tag);
			in.close();
			return tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G' ? tag : null;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private static String text(byte[] data, int offset, int length)
	{
		int end = offset;
		while(end < offset + length && data[end] != 0)
		{
			end ++;
		}
		try
		{
			if(MP3Tools.codeBytes[0] == 0)
			{
				return new String(data, offset, end - offset, "UTF-8").trim();
			}
		}
		catch(UnsupportedEncodingException ex)
		{
		}
		char[] chars = new char[end - offset];
		for(int i = 0; i < chars.length; i ++)
		{
			chars[i] = (char)(data[offset + i] & 0xFF);
		}
		return new String(chars).trim();
	}
	
	private static byte[] bytes(String text) throws UnsupportedEncodingException
	{
		if(MP3Tools.codeBytes[1] == 0)
		{
			return text.getBytes("UTF-8");
		}
		byte[] data = new byte[text.length()];
		for(int i = 0; i < data.length; i ++)
		{
			data[i] = (byte)text.charAt(i);
		}
		return data;
	}
}
