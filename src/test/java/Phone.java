import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MP3Tools in MicroEmulator's Headless mode, on a memory card in a temporary folder, and
 * drives it through its own commands.
 */
public class Phone
{
	static File card;
	static MP3Tools midlet;
	
	/** Starts the MIDlet, once for all tests unless restart is set. */
	static MP3Tools start(boolean restart) throws Exception
	{
		if(card == null)
		{
			File home = Files.createTempDirectory("phone").toFile();
			System.setProperty("user.home", home.getPath());
			card = new File(home, ".microemulator/filesystem/D:");
			new File(card, "Audio").mkdirs();
		}
		if(midlet == null || restart)
		{
			Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "MP3Tools"});
			midlet = (MP3Tools)MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}
	
	/** Opens the folder, as a bookmark does. */
	static void open(String path) throws Exception
	{
		start(false).currentPath = path;
		midlet.reloadList();
		MP3Tools.display.setCurrent(MP3Tools.mainList);
	}
	
	static Object field(String name) throws Exception
	{
		Field field = MP3Tools.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(midlet);
	}
	
	/** Gives the named command of MP3Tools to its listener, on the screen now shown. */
	static void act(String command) throws Exception
	{
		act((Command)field(command), shown());
	}
	
	/** Gives the command to MP3Tools on the phone's event thread, as a key press does. */
	static void act(final Command command, final Displayable screen) throws Exception
	{
		final Exception[] failure = new Exception[1];
		final CountDownLatch handled = new CountDownLatch(1);
		MP3Tools.display.callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					midlet.commandAction(command, screen);
				}
				catch(Exception ex)
				{
					failure[0] = ex;
				}
				handled.countDown();
			}
		});
		handled.await();
		if(failure[0] != null)
		{
			throw failure[0];
		}
	}
	
	/** Selects the row of the list and gives the list's select command or the one named. */
	static void select(List list, String row, String command) throws Exception
	{
		int i = list.size() - 1;
		while(!list.getString(i).equals(row))
		{
			i --;
		}
		list.setSelectedIndex(i, true);
		act(command == null ? List.SELECT_COMMAND : (Command)field(command), list);
	}
	
	/** The screen shown once the phone's events so far are handled. */
	static Displayable shown() throws Exception
	{
		final CountDownLatch handled = new CountDownLatch(1);
		MP3Tools.display.callSerially(new Runnable()
		{
			public void run()
			{
				handled.countDown();
			}
		});
		handled.await();
		return MP3Tools.display.getCurrent();
	}
	
	static boolean listed(String row)
	{
		for(int i = 0; i < MP3Tools.mainList.size(); i ++)
		{
			if(MP3Tools.mainList.getString(i).equals(row))
			{
				return true;
			}
		}
		return false;
	}
	
	/** Waits until the worker is done and the list is shown again, or its alert. */
	static void waitForList() throws Exception
	{
		for(int i = 0; i < 500 && shown() instanceof ProgressScreen; i ++)
		{
			Thread.sleep(10);
		}
	}
	
	/**
	 * Once the worker is writing its output, gives the stop command; waits until the worker has
	 * deleted the output and returns the screen shown then.
	 */
	static Displayable stop(String command, String output) throws Exception
	{
		File file = new File(card, output);
		for(int i = 0; i < 500 && !file.exists(); i ++)
		{
			Thread.sleep(2);
		}
		act(command);
		for(int i = 0; i < 500 && file.exists(); i ++)
		{
			Thread.sleep(10);
		}
		assertFalse(file.exists());
		return shown();
	}
	
	/** count MPEG frames of the header's length, with the frame's index in its sixth byte. */
	static byte[] frames(int header, int length, int count)
	{
		byte[] data = new byte[length * count];
		for(int i = 0; i < count; i ++)
		{
			for(int b = 0; b < 4; b ++)
			{
				data[i * length + b] = (byte)(header >> (24 - 8 * b));
			}
			data[i * length + 5] = (byte)i;
		}
		return data;
	}
	
	static File write(String path, byte[] data) throws Exception
	{
		File file = new File(card, path);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
	
	static byte[] read(String path) throws Exception
	{
		return Files.readAllBytes(new File(card, path).toPath());
	}
}
