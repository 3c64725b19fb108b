/*
 * Cuts songs built from MPEG 1 frames of 417 bytes through the cut form, the cut screen, CbrCutter
 * and VbrCutter, then compares the bytes of each "_cut" file with the ranges the times select.
 * Every test calls song first, which restarts the midlet, writes the file, opens its folder and
 * sets a piece size of 1000; Phone.waitForList lets the worker thread end before the output is
 * read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class CutTest
{
	private static void song(String name) throws Exception
	{
		MP3Tools midlet = Phone.start(false);
		new File(Phone.card, "Cut").mkdirs();
		// 200 frames of 417 bytes make 83400 bytes.
		Phone.write("Cut/" + name, Phone.frames(BrowserTest.MPEG1, 417, 200));
		Phone.open("/D:/Cut/");
		midlet.pieceSize = 1000;
	}
	
	private static String text(String field) throws Exception
	{
		return ((TextField)Phone.field(field)).getString();
	}
	
	/**
	 * The first point goes into endPointField and the second into startPointField, as the cut form
	 * takes them.
	 */
	private static void cut(String name, boolean vbr, int first, int second) throws Exception
	{
		Phone.select(MP3Tools.mainList, name, "cutMp3Command");
		((ChoiceGroup)Phone.field("vbrChoice")).setSelectedIndex(0, vbr);
		((TextField)Phone.field("endPointField")).setString("" + first);
		((TextField)Phone.field("startPointField")).setString("" + second);
		Phone.act("cutCommand");
	}
	
	@Test
	public void cutScreenTakesTwoPointsForTheForm() throws Exception
	{
		song("screen.mp3");
		Phone.select(MP3Tools.mainList, "screen.mp3", null);
		CutScreen screen = (CutScreen)Phone.shown();
		int right = screen.getKeyCode(Canvas.RIGHT);
		screen.keyPressed(right);
		screen.keyPressed(right);
		screen.keyPressed(Canvas.KEY_NUM1);
		screen.keyPressed(right);
		// Each RIGHT adds 1000 ms: two presses put 2000 into firstPoint, one more puts 3000 into
		// secondPoint.
		screen.keyPressed(Canvas.KEY_NUM3);
		Phone.act("cutConfirmCommand");
		assertEquals("2000", text("endPointField"));
		assertEquals("3000", text("startPointField"));
		assertEquals("128", text("bitRateField"));
		Phone.act("returnCommand");
		assertSame(MP3Tools.mainList, Phone.shown());
		
		Phone.select(MP3Tools.mainList, "screen.mp3", null);
		Phone.act("cutBackCommand");
		assertSame(MP3Tools.mainList, Phone.shown());
	}
	
	@Test
	public void cutMp3FromTheListShowsTheBitRate() throws Exception
	{
		song("menu.mp3");
		Phone.select(MP3Tools.mainList, "menu.mp3", "cutMp3Command");
		assertEquals("128", text("bitRateField"));
	}
	
	@Test
	public void cbrCutCopiesTheBytesBetweenThePoints() throws Exception
	{
		song("cbr.mp3");
		cut("cbr.mp3", false, 1000, 2000);
		Phone.waitForList();
		// 1000 ms at 128 kbps are 16000 bytes.
		assertArrayEquals(Arrays.copyOfRange(Phone.read("Cut/cbr.mp3"), 16000, 32000), Phone.read("Cut/cbr_cut.mp3"));
		// The output is named after the source with "_cut" and gets a row in the list.
		assertTrue(Phone.listed("cbr_cut.mp3"));
	}
	
	@Test
	public void vbrCutTimesEachFrameAndStopsAtTheId3v1Tag() throws Exception
	{
		song("vbr.mp3");
		// MPEG 2 Layer III at 24 kHz, 24 ms a frame: 64 kbps frames of 192 bytes and 160 kbps
		// frames of 480, after an ID3v2 tag and before an ID3v1 tag.
		byte[] slow = Phone.frames(0xFFF38400, 192, 50);
		// 0xFFF38400 and 0xFFF3E400 differ only in the bit-rate index, 8 against 14, giving 64 and
		// 160 kbps at 48000 >> 1 Hz; both take 576 * 1000000 / 24000 = 24000 microseconds a frame.
		byte[] fast = Phone.frames(0xFFF3E400, 480, 50);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// A version 3 tag of size 20 with flags 0: MP3Tag.audio skips 10 + 20 bytes.
		file.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
		file.write(new byte[20]);
		file.write(slow);
		file.write(fast);
		file.write("TAG".getBytes());
		file.write(new byte[125]);
		Phone.write("Cut/vbr.mp3", file.toByteArray());
		
		cut("vbr.mp3", true, 1000, 1500);
		Phone.waitForList();
		// Frames 42 (1008 ms) to 62 (1488 ms).
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// Frame k starts at 24k ms: the first one at or past 1000 ms is 42, and frame 62, at 1488
		// ms, is the last before 1500, so slow frames 42 to 49 and fast frames 50 to 62 are taken.
		expected.write(slow, 42 * 192, 8 * 192);
		expected.write(fast, 0, 13 * 480);
		assertArrayEquals(expected.toByteArray(), Phone.read("Cut/vbr_cut.mp3"));
		assertTrue(Phone.listed("vbr_cut.mp3"));
		
		cut("vbr.mp3", true, 2000, 9000);
		Phone.waitForList();
		// 2000 ms first reaches frame 84 at 2016 ms, which is fast frame 34; all 100 frames end at
		// 2400 ms, and the walk stops at "TAG" because it is no frame header.
		assertArrayEquals(Arrays.copyOfRange(fast, 34 * 480, 50 * 480), Phone.read("Cut/vbr_cut.mp3"));
	}
	
	@Test
	public void stoppingACutReturnsToTheListAndLeavesNoFile() throws Exception
	{
		song("stop.mp3");
		Phone.write("Cut/stop.mp3", Phone.frames(BrowserTest.MPEG1, 417, 720));
		// One byte a piece makes the copy of 288000 bytes (18000 ms at 128 kbps) slow enough to be
		// stopped on the way.
		Phone.midlet.pieceSize = 1;
		cut("stop.mp3", false, 0, 18000);
		// The working file is the source's name plus "x"; after a stop FileIO.finish deletes it
		// and never renames it, so no "_cut" file appears.
		assertSame(MP3Tools.mainList, Phone.stop("stopCbrCommand", "Cut/stop.mp3x"));
		assertFalse(new File(Phone.card, "Cut/stop_cut.mp3").exists());
	}
}
