import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The cut screen: plays the file where the phone can, and takes two points in it, in
 * milliseconds. LEFT and RIGHT move the position by a second, key 1 takes the first point, key 3
 * the second.
 */
public class CutScreen extends Canvas
{
	public int firstPoint;
	public int secondPoint;
	private int model;
	private String name;
	private int position;
	private Player player;
	private InputStream stream;
	
	public CutScreen(int model, String name)
	{
		this.model = model;
		this.name = name;
	}
	
	/**
	 * Plays the file: on model 0 (Motorola) by its locator, on the others from its stream. When
	 * the phone cannot play it, the screen goes on without sound.
	 */
	public void play(String path)
	{
		try
		{
			if(model == 0)
			{
				player = Manager.createPlayer("file://" + path);
			}
			else
			{
				stream = FileIO.input(path, 0);
				player = Manager.createPlayer(stream, "audio/mpeg");
			}
			player.start();
		}
		catch(Exception ex)
		{
			close();
		}
	}
	
	/**
	 * Stops playing; the points stay.
	 */
	public void stop()
	{
		try
		{
			player.stop();
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Closes the player.
	 */
	public void close()
	{
		try
		{
			player.close();
		}
		catch(Exception ex)
		{
		}
		try
		{
			stream.close();
		}
		catch(Exception ex)
		{
		}
		player = null;
	}
	
	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if(action == LEFT || action == RIGHT)
		{
			position = Math.max(0, position + (action == LEFT ? -1000 : 1000));
			try
			{
				player.setMediaTime(position * 1000L);
			}
			catch(Exception ex)
			{
			}
		}
		if(keyCode == KEY_NUM1)
		{
			firstPoint = position;
		}
		if(keyCode == KEY_NUM3)
		{
			secondPoint = position;
		}
		repaint();
	}
	
	protected void paint(Graphics g)
	{
		int line = g.getFont().getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawString(name, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString("Position: " + position, 0, line, Graphics.TOP | Graphics.LEFT);
		g.drawString("1: " + firstPoint, 0, 2 * line, Graphics.TOP | Graphics.LEFT);
		g.drawString("3: " + secondPoint, 0, 3 * line, Graphics.TOP | Graphics.LEFT);
	}
}
