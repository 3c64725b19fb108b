import java.io.InputStream;
import java.io.OutputStream;

/**
 * The merge: writes the sources one after another into one file, in its own thread.
 */
public class Merger implements Runnable
{
	private String output;
	private String[] sources;
	private int pieceSize;
	private ProgressScreen screen;
	
	public void merge(String output, String[] sources, int pieceSize)
	{
		this.output = output;
		this.sources = sources;
		this.pieceSize = pieceSize;
		screen = MP3Tools.progressScreen;
		new Thread(this).start();
	}
	
	/**
	 * Stops the merge, which then shows the list itself.
	 */
	public void stop()
	{
		screen.stopped = true;
	}
	
	public void run()
	{
		String tmp = output + "x";
		Exception failure = null;
		try
		{
			long total = 0;
			for(int i = 0; i < sources.length; i ++)
			{
				total += new FileIO(sources[i]).size();
			}
			screen.setTotal((int)total);
			OutputStream out = FileIO.output(tmp, true);
			long done = 0;
			for(int i = 0; i < sources.length; i ++)
			{
				InputStream in = FileIO.input(sources[i], 0);
				done += FileIO.copy(in, out, Long.MAX_VALUE, pieceSize, screen, done);
				in.close();
			}
			out.close();
		}
		catch(Exception ex)
		{
			failure = ex;
		}
		FileIO.finish(tmp, output, screen, failure);
	}
}
