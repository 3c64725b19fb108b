/*
 * Checks the combined list of MP3Tools and the merge that joins its files. The combined helper
 * fills the list through the same commands a user gives; each test then shows, edits or merges the
 * list, and a stopped merge must leave no output behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MergeTest
{
	private static List combined(String... paths) throws Exception
	{
		Phone.start(false);
		new File(Phone.card, "Merge").mkdirs();
		Phone.act("deleteAllCommand");
		for(int i = 0; i < paths.length; i ++)
		{
			// Splitting at the last slash, "Merge/one.mp3" gives folder "Merge/" and name
			// "one.mp3"; each file gets 10 + i frames, so the sources differ in length.
			String folder = paths[i].substring(0, paths[i].lastIndexOf('/') + 1);
			String name = paths[i].substring(folder.length());
			Phone.write(folder + name, Phone.frames(BrowserTest.MPEG1, 417, 10 + i));
			Phone.open("/D:/" + folder);
			Phone.select(MP3Tools.mainList, name, "addToCombinedCommand");
		}
		return (List)Phone.field("combinedList");
	}
	
	@Test
	public void combinedListAddShowRemoveAndEmpty() throws Exception
	{
		List list = combined("Merge/one.mp3", "Audio/two.mp3", "Merge/three.mp3");
		Phone.act("showCombinedCommand");
		assertSame(list, Phone.shown());
		// Entries hold the full card path, not the bare name the main list shows.
		assertEquals("/D:/Audio/two.mp3", list.getString(1));
		Phone.select(list, "/D:/Audio/two.mp3", null);
		assertSame(list, Phone.shown());
		list.setSelectedIndex(1, true);
		Phone.act("removeFromCombinedCommand");
		assertEquals("/D:/Merge/three.mp3", list.getString(1));
		Phone.act("deleteAllCommand");
		assertEquals(0, list.size());
		Phone.act("returnCommand");
		// The main list still shows Merge, the last folder combined opened, so three.mp3 can be
		// added to the emptied list again.
		Phone.select(MP3Tools.mainList, "three.mp3", "addToCombinedCommand");
		assertEquals(1, list.size());
	}
	
	@Test
	public void mergeWritesTheSourcesInOrderIntoGlue() throws Exception
	{
		combined("Audio/first.mp3", "Merge/second.mp3");
		Phone.act("showCombinedCommand");
		Phone.act("mergeCommand");
		Phone.waitForList();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(Phone.read("Audio/first.mp3"));
		expected.write(Phone.read("Merge/second.mp3"));
		assertArrayEquals(expected.toByteArray(), Phone.read("Merge/glue.mp3"));
		assertTrue(Phone.listed("glue.mp3"));
	}
	
	@Test
	public void stoppingAMergeReturnsToTheList() throws Exception
	{
		combined("Merge/slow.mp3");
		new File(Phone.card, "Merge/glue.mp3").delete();
		// A 300000-byte source read in one-byte pieces keeps the worker busy long enough for
		// Phone.stop to find the .mp3x output.
		Phone.write("Merge/slow.mp3", new byte[300000]);
		Phone.midlet.pieceSize = 1;
		Phone.act("showCombinedCommand");
		Phone.act("mergeCommand");
		assertSame(MP3Tools.mainList, Phone.stop("stopMergeCommand", "Merge/glue.mp3x"));
		assertFalse(new File(Phone.card, "Merge/glue.mp3").exists());
		// Restores a small piece size, because later tests share this MIDlet.
		Phone.midlet.pieceSize = 1000;
	}
}
