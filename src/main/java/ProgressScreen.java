import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The progress screen of the workers CbrCutter, MP3Tag, Merger and VbrCutter: a bar and a
 * percentage of done over total. The worker's stop sets stopped, which the worker reads between
 * pieces.
 */
public class ProgressScreen extends Canvas
{
	public volatile boolean stopped;
	private int total;
	private int done;
	
	public ProgressScreen(int total)
	{
		this.total = total;
	}
	
	public void setTotal(int total)
	{
		this.total = total;
		repaint();
	}
	
	public void setDone(int done)
	{
		this.done = done;
		repaint();
	}
	
	protected void paint(Graphics g)
	{
		int width = getWidth() - 20;
		// A total of 0 or less (an empty cut) shows 0 %.
		int percent = total > 0 ? (int)Math.min(100, (long)done * 100 / total) : 0;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawString(percent + " %", getWidth() / 2, getHeight() / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawRect(10, getHeight() / 2, width, 10);
		g.fillRect(10, getHeight() / 2, width * percent / 100, 10);
	}
}
