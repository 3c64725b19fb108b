import java.io.InputStream;
import java.io.OutputStream;

/**
 * The CBR cutter: copies a byte range of the file, in its own thread, into outputName in the
 * file's folder.
 */
public class CbrCutter implements Runnable
{
	/** The output's name, set by MP3Tools once cut(...) has returned. */
	public volatile String outputName;
	String source;
	int pieceSize;
	ProgressScreen screen;
	private int offset;
	private int length;
	
	public void cut(String source, int offset, int length, int pieceSize, int model)
	{
		this.offset = offset;
		this.length = length;
		start(source, pieceSize);
	}
	
	void start(String source, int pieceSize)
	{
		this.source = source;
		this.pieceSize = pieceSize;
		screen = MP3Tools.progressScreen;
		new Thread(this).start();
	}
	
	public void stop()
	{
		screen.stopped = true;
	}
	
	/**
	 * Writes the cut part of the source.
	 */
	void write(OutputStream out) throws Exception
	{
		InputStream in = FileIO.input(source, offset);
		FileIO.copy(in, out, length, pieceSize, screen, 0);
		in.close();
	}
	
	public void run()
	{
		String tmp = source + "x";
		Exception failure = null;
		try
		{
			OutputStream out = FileIO.output(tmp, true);
			write(out);
			out.close();
			while(outputName == null && !screen.stopped)
			{
				Thread.sleep(10);
			}
		}
		catch(Exception ex)
		{
			failure = ex;
		}
		FileIO.finish(tmp, source.substring(0, source.lastIndexOf('/') + 1) + outputName, screen, failure);
	}
}
