import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;

/**
 * A file or folder of the phone's memory cards, by a path such as "/D:/Audio/song.mp3" (folders
 * end in "/"), over JSR-75 FileConnection. Its public methods never throw: a failure gives
 * false, -1 or an empty list.
 */
public class FileIO
{
	private String path;
	
	public FileIO(String path)
	{
		this.path = path;
	}
	
	/**
	 * The roots of the memory cards, as "/" + root: "/D:/".
	 */
	public static String[] roots()
	{
		return names(FileSystemRegistry.listRoots(), "/");
	}
	
	/**
	 * The entries of this folder; folder names end in "/".
	 */
	public String[] list()
	{
		try
		{
			FileConnection fc = open(path);
			String[] list = names(fc.list(), "");
			fc.close();
			return list;
		}
		catch(Exception ex)
		{
			return new String[0];
		}
	}
	
	public long size()
	{
		try
		{
			FileConnection fc = open(path);
			long size = fc.fileSize();
			fc.close();
			return size;
		}
		catch(Exception ex)
		{
			return -1;
		}
	}
	
	public boolean delete()
	{
		try
		{
			FileConnection fc = open(path);
			fc.delete();
			fc.close();
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Renames within the folder: only the name after the last "/" of newPath is taken.
	 */
	public boolean rename(String newPath)
	{
		try
		{
			FileConnection fc = open(path);
			fc.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
			fc.close();
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Copies this file to destPath in pieces of pieceSize bytes. False when it cannot, for
	 * example when the target folder is missing or the target file exists already.
	 */
	public boolean copyTo(String destPath, int pieceSize)
	{
		try
		{
			OutputStream out = output(destPath, false);
			InputStream in = input(path, 0);
			copy(in, out, Long.MAX_VALUE, pieceSize, null, 0);
			in.close();
			out.close();
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	private static String[] names(Enumeration en, String prefix)
	{
		Vector v = new Vector();
		while(en.hasMoreElements())
		{
			v.addElement(prefix + en.nextElement());
		}
		String[] list = new String[v.size()];
		v.copyInto(list);
		return list;
	}
	
	static FileConnection open(String path) throws IOException
	{
		return (FileConnection)Connector.open("file://" + path);
	}
	
	/**
	 * A stream over the file from byte offset on.
	 */
	static InputStream input(String path, long offset) throws IOException
	{
		FileConnection fc = open(path);
		InputStream in = fc.openInputStream();
		fc.close();
		while(offset > 0)
		{
			long skipped = in.skip(offset);
			if(skipped <= 0)
			{
				break;
			}
			offset -= skipped;
		}
		return in;
	}
	
	/**
	 * A stream into a new file. An older file there is replaced when replace is set; otherwise
	 * it makes this throw.
	 */
	static OutputStream output(String path, boolean replace) throws IOException
	{
		FileConnection fc = open(path);
		if(replace && fc.exists())
		{
			fc.delete();
		}
		fc.create();
		OutputStream out = fc.openOutputStream();
		fc.close();
		return out;
	}
	
	/**
	 * Copies count bytes, or all that is left when the stream ends first, in pieces of
	 * pieceSize bytes. After each piece the progress screen, if any, shows done plus the bytes copied so
	 * far; once it is stopped, the copy ends. Returns the bytes copied.
	 */
	static long copy(InputStream in, OutputStream out, long count, int pieceSize, ProgressScreen screen, long done) throws IOException
	{
		byte[] piece = new byte[pieceSize];
		long copied = 0;
		while(copied < count && (screen == null || !screen.stopped))
		{
			int n = in.read(piece, 0, (int)Math.min(pieceSize, count - copied));
			if(n < 0)
			{
				break;
			}
			out.write(piece, 0, n);
			copied += n;
			if(screen != null)
			{
				screen.setDone((int)(done + copied));
			}
		}
		return copied;
	}
	
	/**
	 * Ends a worker: its output, the ".mp3x" file tmp, takes the place of the file at path, the
	 * list gets the row, an alert tells of it and the list is shown. After a stop or a failure
	 * the output is deleted and the file at path stays as it was.
	 */
	static void finish(String tmp, String path, ProgressScreen screen, Exception failure)
	{
		final String name = path.substring(path.lastIndexOf('/') + 1);
		final boolean stopped = screen.stopped;
		boolean done = failure == null && !stopped;
		if(done)
		{
			new FileIO(path).delete();
			if(!new FileIO(tmp).rename(path))
			{
				failure = new IOException("Cannot rename " + tmp);
			}
		}
		
		final Exception error = failure;
		// The screens change on the phone's event thread, once it has shown the progress screen.
		MP3Tools.display.callSerially(new Runnable()
		{
			public void run()
			{
				if(error != null)
				{
					MP3Tools.showAlert(name, error.toString(), AlertType.ERROR, MP3Tools.mainList);
				}
				else if(stopped)
				{
					MP3Tools.display.setCurrent(MP3Tools.mainList);
				}
				else
				{
					MP3Tools.updateMainList(name, 1);
					MP3Tools.showAlert(name, "Done", AlertType.INFO, MP3Tools.mainList);
				}
			}
		});
		if(!done)
		{
			new FileIO(tmp).delete();
		}
	}
}
