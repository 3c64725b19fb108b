/*
 * Drives MP3Tools through Phone to check its first screen and defaults, the About form and its
 * return, and exit, each time reading the screen Phone.shown reports once queued events are
 * handled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MIDletTest
{
	@Test
	public void startShowsTheRootsWithDefaults() throws Exception
	{
		// Deleting the saved store makes the restart below find no stored settings, so the
		// defaults appear; a fresh card has no store, and that case is ignored.
		try
		{
			RecordStore.deleteRecordStore("mp3tools");
		}
		catch(RecordStoreNotFoundException ex)
		{
		}
		MP3Tools midlet = Phone.start(true);
		assertEquals("MP3 Tools", MP3Tools.mainList.getTitle());
		assertEquals("/D:/", MP3Tools.mainList.getString(0));
		assertNotNull(midlet.itemIcons[0]);
		assertEquals(200000, midlet.pieceSize);
	}
	
	@Test
	public void aboutShowsTheHeapAndReturns() throws Exception
	{
		Phone.start(false);
		Phone.act("aboutCommand");
		Form form = (Form)Phone.shown();
		assertEquals("About", form.getTitle());
		assertTrue(((StringItem)form.get(2)).getText().endsWith(" kb"));
		Phone.act("returnCommand");
		assertSame(MP3Tools.mainList, Phone.shown());
	}
	
	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		MP3Tools midlet = Phone.start(false);
		Phone.act("exitCommand");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Restarts, because later tests share Phone.midlet and need it running.
		Phone.start(true);
	}
}
