/*
 * Drives the browser of the midlet through the Phone helper against files written under
 * Phone.card: folder navigation with its icons, the guidelines menu (paging, search, bookmark),
 * the file operations, the frame header reader and the settings kept over a restart. Each test
 * starts with Phone.start, builds its own files, then acts by command and field names and checks
 * the shown screen, the main list and the files on disk.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * MPEG1 goes through MP3Info.parse as version bits 3, layer bits 1, bit-rate index 9 and
 * sample-rate index 0, so it picks 128 from BIT_RATES[2][8] at 44100 Hz with no padding; its
 * length is 1152 / 8 * 1000 * 128 / 44100, that is 18432000 / 44100, which integer division makes
 * 417.
 */
public class BrowserTest
{
	// MPEG 1 Layer III, 128 kbps, 44.1 kHz, joint stereo: 417 bytes a frame.
	static final int MPEG1 = 0xFFFB9044;
	
	@Test
	public void browseOpensFoldersWithTheirIconsAndGoesBack() throws Exception
	{
		MP3Tools midlet = Phone.start(false);
		new File(Phone.card, "Browse/Sub").mkdirs();
		Phone.write("Browse/a.mp3", new byte[0]);
		// The empty ".mp3x" file gets a row of its own, so the icon check below covers all three
		// icon kinds.
		Phone.write("Browse/b.mp3x", new byte[0]);
		Phone.open("");
		Phone.select(MP3Tools.mainList, "/D:/", null);
		assertEquals("/D:/", MP3Tools.mainList.getTitle());
		Phone.select(MP3Tools.mainList, "Browse/", null);
		assertEquals("/D:/Browse/", MP3Tools.mainList.getTitle());
		for(int i = 0; i < midlet.currentNames.length; i ++)
		{
			// Names ending in "/" expect the folder icon and names ending in "x" the working-file
			// icon; every other row must share MP3Tools.audioIcon.
			String icon = midlet.currentNames[i].endsWith("/") ? "folderIcon" : midlet.currentNames[i].endsWith("x") ? "audioTmpIcon" : null;
			assertSame(icon == null ? MP3Tools.audioIcon : Phone.field(icon), midlet.itemIcons[i]);
		}
		Phone.act("backCommand");
		assertEquals("/D:/", MP3Tools.mainList.getTitle());
		// A second back from the card's root leaves the folders for the main list, titled "MP3
		// Tools".
		Phone.act("backCommand");
		assertEquals("MP3 Tools", MP3Tools.mainList.getTitle());
	}
	
	@Test
	public void guidelinesMoveSearchAndBookmark() throws Exception
	{
		MP3Tools midlet = Phone.start(false);
		new File(Phone.card, "Guide").mkdirs();
		for(int i = 0; i < 3; i ++)
		{
			Phone.write("Guide/song" + i + ".mp3", new byte[0]);
		}
		Phone.open("/D:/Guide/");
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Go to last page", "confirmationCommand");
		// With three songs, the last page puts the selection on index 2 and the top puts it back
		// on 0.
		assertEquals(2, MP3Tools.mainList.getSelectedIndex());
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Go to top", "confirmationCommand");
		assertEquals(0, MP3Tools.mainList.getSelectedIndex());
		
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Search", "confirmationCommand");
		TextBox search = (TextBox)Phone.shown();
		search.setString("song1");
		Phone.act("searchCommand");
		assertEquals("song1.mp3", MP3Tools.mainList.getString(MP3Tools.mainList.getSelectedIndex()));
		
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Create a bookmark", "confirmationCommand");
		Phone.open("");
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Go to bookmark", "confirmationCommand");
		assertEquals("/D:/Guide/", MP3Tools.mainList.getTitle());
		// The bookmark outlives the restart: the new midlet's savedPath is the bookmarked folder.
		assertEquals("/D:/Guide/", Phone.start(true).savedPath);
	}
	
	@Test
	public void fileOperationsDeleteRenameDetailsAndMove() throws Exception
	{
		Phone.start(false);
		new File(Phone.card, "Ops").mkdirs();
		// 100 frames of 417 bytes make 41700 bytes, which the details below expect as "40 kb".
		Phone.write("Ops/keep.mp3", Phone.frames(MPEG1, 417, 100));
		Phone.write("Ops/gone.mp3", new byte[10]);
		Phone.write("Ops/other.mp3", new byte[10]);
		Phone.write("MyToneDB.db", new byte[1]);
		Phone.open("/D:/Ops/");
		
		Phone.select(MP3Tools.mainList, "gone.mp3", "fileOpsCommand");
		// The first "Removal moving" only shows an alert; cancelling it leaves the file, and the
		// second time deleteCommand removes both the file and its row.
		Phone.select((List)Phone.field("fileOpsList"), "Removal moving", "confirmFileOpCommand");
		assertTrue(Phone.shown() instanceof Alert);
		Phone.act("cancelCommand");
		assertTrue(new File(Phone.card, "Ops/gone.mp3").exists());
		Phone.act("fileOpsCommand");
		Phone.select((List)Phone.field("fileOpsList"), "Removal moving", "confirmFileOpCommand");
		Phone.act("deleteCommand");
		assertFalse(new File(Phone.card, "Ops/gone.mp3").exists());
		assertFalse(Phone.listed("gone.mp3"));
		
		Phone.select(MP3Tools.mainList, "keep.mp3", "fileOpsCommand");
		Phone.select((List)Phone.field("fileOpsList"), "Rename", "confirmFileOpCommand");
		((TextBox)Phone.shown()).setString("song.mp3");
		Phone.act("confirmRenameCommand");
		assertTrue(new File(Phone.card, "Ops/song.mp3").exists());
		assertTrue(Phone.listed("song.mp3"));
		
		Phone.act("fileOpsCommand");
		Phone.select((List)Phone.field("fileOpsList"), "Details", "confirmFileOpCommand");
		Form form = (Form)Phone.shown();
		String[] details = new String[6];
		for(int i = 0; i < 6; i ++)
		{
			details[i] = ((StringItem)form.get(i)).getText();
		}
		// The first five values come from the MP3Info of the first frame header, decoded as for
		// MPEG1.
		assertArrayEquals(new String[] {"128 kbps", "44.1 kHz", "MPEG 1", "Layer III", "Joint stereo", "40 kb"}, details);
		
		// /D:/My Music/ is missing: the file stays.
		Phone.act("fileOpsCommand");
		// FileIO.copyTo gives false when the target folder is missing, so an alert is shown and
		// nothing moves.
		Phone.select((List)Phone.field("fileOpsList"), "Move to the / D: / My Music /", "confirmFileOpCommand");
		assertTrue(Phone.shown() instanceof Alert);
		assertTrue(new File(Phone.card, "Ops/song.mp3").exists());
		byte[] data = Phone.read("Ops/song.mp3");
		Phone.act("fileOpsCommand");
		Phone.select((List)Phone.field("fileOpsList"), "Move to the / D: / Audio /", "confirmFileOpCommand");
		assertFalse(new File(Phone.card, "Ops/song.mp3").exists());
		// A move copies the bytes unchanged to the new folder and drops the file and its row from
		// the old one.
		assertArrayEquals(data, Phone.read("Audio/song.mp3"));
		assertFalse(Phone.listed("song.mp3"));
		
		Phone.act("fileOpsCommand");
		((List)Phone.field("fileOpsList")).setSelectedIndex(5, true);
		// The entry at index 5 deletes MyToneDB.db at the card's root, outside the open folder.
		Phone.act("confirmFileOpCommand");
		assertFalse(new File(Phone.card, "MyToneDB.db").exists());
	}
	
	@Test
	public void headerOfAnMpeg2FrameAfterAnId3v2Tag() throws Exception
	{
		Phone.start(false);
		// An ID3v2 tag of 10 + 200 bytes (200 is 1 * 128 + 72 in 7-bit bytes), then MPEG 2
		// Layer III, 64 kbps, 22.05 kHz, mono. The tag holds an MPEG 1 header, which the read
		// must skip.
		byte[] data = new byte[210 + 208];
		// The flags byte is 0, so no footer is added, and the audio read starts at byte 210.
		System.arraycopy(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 1, 72}, 0, data, 0, 10);
		System.arraycopy(Phone.frames(MPEG1, 6, 1), 0, data, 20, 4);
		// 0xFFF380C0 gives version bits 2, layer bits 1, bit-rate index 8 and sample-rate index 0:
		// 64 from BIT_RATES[4][7] at 44100 >> 1, that is 22050 Hz, mode bits 3 (Mono), and 72 *
		// 1000 * 64 / 22050, which integer division makes 208 bytes.
		System.arraycopy(Phone.frames(0xFFF380C0, 208, 1), 0, data, 210, 208);
		Phone.write("Audio/mpeg2.mp3", data);
		MP3Info header = new MP3Info();
		header.read("/D:/Audio/mpeg2.mp3");
		assertEquals(64, header.bitRate());
		assertEquals(22.05, header.kHz, 0);
		assertEquals("MPEG 2", header.version());
		assertEquals("Layer III", header.layer());
		assertEquals("Mono", header.mode());
	}
	
	@Test
	public void settingsStayAcrossARestartAndABookmark() throws Exception
	{
		Phone.start(false);
		Phone.act("setCommand");
		((TextField)Phone.field("pieceSizeField")).setString("4096");
		((ChoiceGroup)Phone.field("phoneModelChoice")).setSelectedIndex(2, true);
		((ChoiceGroup)Phone.field("tagReadChoice")).setSelectedIndex(0, true);
		((ChoiceGroup)Phone.field("tagSaveChoice")).setSelectedIndex(0, true);
		Phone.act("saveSetCommand");
		MP3Tools midlet = Phone.start(true);
		Phone.act("guidelinesCommand");
		Phone.select((List)Phone.field("guidelinesList"), "Create a bookmark", "confirmationCommand");
		midlet = Phone.start(true);
		assertEquals(4096, midlet.pieceSize);
		// Choice index 2 is kept as the first model byte.
		assertEquals(2, midlet.modelBytes[0]);
		// Both code bytes at 0 mean UTF-8 for reading and for writing tags.
		assertArrayEquals(new byte[] {0, 0}, MP3Tools.codeBytes);
		Phone.act("setCommand");
		assertEquals("4096", ((TextField)Phone.field("pieceSizeField")).getString());
		assertEquals(2, ((ChoiceGroup)Phone.field("phoneModelChoice")).getSelectedIndex());
	}
}
