/*
 * Checks the Tag Editor of MP3Tools: reading ID3v1 and ID3v2 tags into its six fields, saving them
 * around unchanged audio, copying and removing tags, the effect of the two code bytes, and
 * stopping a save. Each test writes a song into Tags with song, opens it with edit and saves the
 * fields with save, which waits until the list or an alert returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TagTest
{
	/**
	 * Twenty frames of 417 bytes: 8340 bytes of audio that each save must leave intact.
	 */
	static final byte[] AUDIO = Phone.frames(BrowserTest.MPEG1, 417, 20);
	static final String[] FIELDS = {"artistV1Field", "trackV1Field", "albumV1Field", "artistV2Field", "trackV2Field", "albumV2Field"};
	
	/** Opens the Tag Editor on the file and returns its six fields. */
	private static String[] edit(String name) throws Exception
	{
		Phone.open("/D:/Tags/");
		Phone.select(MP3Tools.mainList, name, "editLabelsCommand");
		String[] fields = new String[6];
		for(int i = 0; i < 6; i ++)
		{
			fields[i] = ((TextField)Phone.field(FIELDS[i])).getString();
		}
		return fields;
	}
	
	private static void save(String... values) throws Exception
	{
		for(int i = 0; i < 6; i ++)
		{
			((TextField)Phone.field(FIELDS[i])).setString(values[i]);
		}
		Phone.act("saveTagsCommand");
		Phone.waitForList();
	}
	
	private static void song(String name, int codes) throws Exception
	{
		Phone.start(false);
		new File(Phone.card, "Tags").mkdirs();
		Phone.write("Tags/" + name, AUDIO);
		// The code bytes are static and outlast a test, so each song sets both before editing.
		MP3Tools.codeBytes[0] = (byte)codes;
		MP3Tools.codeBytes[1] = (byte)codes;
	}
	
	@Test
	public void editLabelsShowsTheTagsOfTheFile() throws Exception
	{
		song("none.mp3", 1);
		assertArrayEquals(new String[] {"", "", "", "", "", ""}, edit("none.mp3"));
		
		// An ID3v2.3 tag with TPE1 and TIT2 (sizes in 8 bits a byte), the audio, an ID3v1 tag.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 40});
		file.write(new byte[] {'T', 'P', 'E', '1', 0, 0, 0, 4, 0, 0, 0, 'A', 'n', 'n'});
		file.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, 3, 0, 0, 0, 'O', 'n'});
		// Thirteen padding bytes bring the 14 + 13 frame bytes up to the 40 in the tag header.
		file.write(new byte[13]);
		file.write(AUDIO);
		byte[] v1 = new byte[128];
		// ID3v1 layout: the TAG marker, then the title at offset 3, the artist at 33 and the album
		// at 63.
		System.arraycopy("TAGSong".getBytes(), 0, v1, 0, 7);
		System.arraycopy("Bob".getBytes(), 0, v1, 33, 3);
		System.arraycopy("Live".getBytes(), 0, v1, 63, 4);
		file.write(v1);
		Phone.write("Tags/both.mp3", file.toByteArray());
		assertArrayEquals(new String[] {"Bob", "Song", "Live", "Ann", "On", ""}, edit("both.mp3"));
	}
	
	@Test
	public void saveWritesTheFieldsAroundTheSameAudio() throws Exception
	{
		song("save.mp3", 1);
		edit("save.mp3");
		char[] longTitle = new char[200];
		Arrays.fill(longTitle, 'x');
		save("Bob", "Song", "Live", "Ann", new String(longTitle), "Best");
		assertArrayEquals(new String[] {"Bob", "Song", "Live", "Ann", new String(longTitle), "Best"}, edit("save.mp3"));
		byte[] data = Phone.read("Tags/save.mp3");
		// Three frames of 10 + 1 + text bytes: 240 in the tag's size, 7 bits a byte.
		assertArrayEquals(new byte[] {0, 0, 1, 240 - 128}, Arrays.copyOfRange(data, 6, 10));
		// Audio starts after the 10-byte header and the 240 tag bytes; 240 is 1 × 128 + 112 in the
		// size bytes above.
		assertArrayEquals(AUDIO, Arrays.copyOfRange(data, 250, 250 + AUDIO.length));
		assertEquals(250 + AUDIO.length + 128, data.length);
	}
	
	@Test
	public void removeAndCopyTagsThenSave() throws Exception
	{
		song("copy.mp3", 1);
		edit("copy.mp3");
		save("Bob", "Song", "Live", "", "", "");
		edit("copy.mp3");
		Phone.act("id3v1ToV2Command");
		Phone.act("removeId3v1Command");
		// Field 0 is saved as removeId3v1Command left it, and the check below shows it empty.
		save(((TextField)Phone.field(FIELDS[0])).getString(), "", "", "Bob", "Song", "Live");
		assertArrayEquals(new String[] {"", "", "", "Bob", "Song", "Live"}, edit("copy.mp3"));
		Phone.act("id3v2ToV1Command");
		Phone.act("removeId3v2Command");
		assertEquals("Song", ((TextField)Phone.field(FIELDS[1])).getString());
		Phone.act("saveTagsCommand");
		Phone.waitForList();
		byte[] data = Phone.read("Tags/copy.mp3");
		assertArrayEquals(AUDIO, Arrays.copyOf(data, AUDIO.length));
		// With the ID3v2 tag removed, the file is the audio followed by the 128-byte ID3v1 tag.
		assertEquals(AUDIO.length + 128, data.length);
	}
	
	@Test
	public void theTagCodesDecideTheTextBytes() throws Exception
	{
		song("code.mp3", 0);
		edit("code.mp3");
		save("", "", "", "", "Caf\u00e9", "");
		assertEquals("Caf\u00e9", edit("code.mp3")[4]);
		MP3Tools.codeBytes[0] = 1;
		// Reading the same bytes with the first code changed turns é into two characters, so the
		// code decides how stored bytes become text.
		assertEquals("Caf\u00c3\u00a9", edit("code.mp3")[4]);
		MP3Tools.codeBytes[1] = 1;
		save("", "", "", "", "Caf\u00e9", "");
		assertEquals("Caf\u00e9", edit("code.mp3")[4]);
		// Index 24 is 10 header bytes, 10 frame header bytes, the frame's extra byte and "Caf";
		// with both codes at 1, é takes one byte there.
		assertEquals((byte)0xE9, Phone.read("Tags/code.mp3")[24]);
	}
	
	@Test
	public void stoppingASaveKeepsTheFileWhole() throws Exception
	{
		song("stop.mp3", 1);
		Phone.write("Tags/stop.mp3", new byte[300000]);
		edit("stop.mp3");
		Phone.midlet.pieceSize = 1;
		((TextField)Phone.field(FIELDS[0])).setString("Bob");
		Phone.act("saveTagsCommand");
		// One-byte pieces keep the save slow enough to stop while the .mp3x output exists, and the
		// original must keep its 300000 zero bytes.
		assertSame(MP3Tools.mainList, Phone.stop("stopTagWriteCommand", "Tags/stop.mp3x"));
		assertArrayEquals(new byte[300000], Phone.read("Tags/stop.mp3"));
		Phone.midlet.pieceSize = 1000;
	}
}
