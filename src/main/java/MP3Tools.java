/*
 * A MIDlet that browses the phone's file system as a list of drives, folders and files, and works
 * on the chosen entry: cutting MP3 files, editing ID3 tags, merging several files, and moving,
 * renaming or deleting them. Every screen sends its commands to the one commandAction, which tells
 * them apart by comparing the incoming Command object with the fields made in the constructor.
 * reloadList rebuilds the static mainList from currentPath, and most actions join currentPath with
 * the selected row's text to get a file path. startApp loads the settings from the "mp3tools"
 * record store and saveBookmark rewrites that store. Long jobs are handed to worker objects while
 * a ProgressScreen with a stop command is on screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Tools extends MIDlet implements CommandListener 
{
	private Command exitCommand;
	private Command guidelinesCommand;
	private Command confirmationCommand;
	private Command searchCommand;
	private Command backCommand;
	private Command returnCommand;
	private Command cutBackCommand;
	private Command cutMp3Command;
	private Command cutConfirmCommand;
	private Command cutCommand;
	private Command stopVbrCommand;
	private Command stopCbrCommand;
	private Command fileOpsCommand;
	private Command confirmFileOpCommand;
	private Command confirmRenameCommand;
	private Command deleteCommand;
	private Command cancelCommand;
	private Command editLabelsCommand;
	private Command saveTagsCommand;
	private Command removeId3v1Command;
	private Command removeId3v2Command;
	private Command id3v1ToV2Command;
	private Command id3v2ToV1Command;
	private Command stopTagWriteCommand;
	private Command setCommand;
	private Command saveSetCommand;
	private Command aboutCommand;
	private Command showCombinedCommand;
	private Command addToCombinedCommand;
	private Command removeFromCombinedCommand;
	private Command deleteAllCommand;
	private Command mergeCommand;
	private Command stopMergeCommand;
	
	/**
	 * Static so that the static updateMainList can give new or renamed rows the same icon; it
	 * stays null if the image fails to load.
	 */
	public static Image audioIcon;
	private Image audioTmpIcon;
	private Image diskIcon;
	private Image folderIcon;
	/**
	 * One icon per row of mainList, rebuilt together with currentNames by reloadList; files that
	 * are neither .mp3 nor .mp3x get a null icon.
	 */
	public Image[] itemIcons;
	private TextField bitRateField;
	private TextField endPointField;
	private TextField startPointField;
	private TextField artistV1Field;
	private TextField trackV1Field;
	private TextField albumV1Field;
	private TextField artistV2Field;
	private TextField albumV2Field;
	private TextField trackV2Field;
	private TextField pieceSizeField;
	private ChoiceGroup vbrChoice;
	private ChoiceGroup phoneModelChoice;
	private ChoiceGroup tagReadChoice;
	private ChoiceGroup tagSaveChoice;
	/**
	 * The screen that was current when the app was paused; startApp shows it again instead of
	 * rebuilding the list, and while it is null startApp treats the start as a first start.
	 */
	private Displayable pausedDisplayable;
	public RecordStore recordStore;
	/**
	 * The names shown in mainList, in the same order; folder names end in "/".
	 */
	public String[] currentNames;
	/**
	 * The folder being shown, ending in "/", or the empty string for the list of drives; entry
	 * names are appended to it to form full paths.
	 */
	public String currentPath;
	/**
	 * The bookmarked folder, kept in record 4 of the store and opened by "Go to bookmark".
	 */
	public String savedPath;
	/**
	 * The piece size in bytes that is passed to the cutters, the tag writer, the merger and
	 * copyTo; pieceText holds the same value as digits and is what gets stored.
	 */
	public int pieceSize;
	public String pieceText;
	private CbrCutter cbrCutter;
	private VbrCutter vbrCutter;
	private CutScreen cutScreen;
	public static List mainList;
	private List fileOpsList;
	private List combinedList;
	private List guidelinesList;
	private TextBox searchBox;
	private Form form;
	public static Alert alertBox;
	private TextBox renameBox;
	/**
	 * One byte holding the index of the chosen phone model, 0 to 3 to match the settings choice;
	 * new arrays start at zero, so model 0 is the default.
	 */
	public byte[] modelBytes;
	/**
	 * Index 0 is the tag read code and index 1 the tag save code, each 0 or 1 to match the
	 * two-item choices on the settings form.
	 */
	public static byte[] codeBytes = new byte[2];
	/**
	 * Kept in a field so that stopMergeCommand can reach the running merge.
	 */
	private Merger mergeWorker;
	/**
	 * Static, like mainList, alertBox and display, so it can be reached without an instance of
	 * this class.
	 */
	public static ProgressScreen progressScreen;
	private MP3Tag tagWriter;
	public static Display display;
	
	public MP3Tools()
	{
		// Built once here rather than in reloadList, so paths added to it stay there while the
		// user moves between folders.
		combinedList = new List("Combined list", Choice.IMPLICIT);
		
		exitCommand = new Command("Exit", Command.SCREEN, 2);
		guidelinesCommand = new Command("Guidelines", Command.SCREEN, 2);
		confirmationCommand = new Command("Confirmation", Command.SCREEN, 2);
		searchCommand = new Command("Confirmation", Command.SCREEN, 2);
		backCommand = new Command("On a", Command.BACK, 1);
		returnCommand = new Command("Return time", Command.BACK, 1);
		cutBackCommand = new Command("Return time", Command.BACK, 1);
		cutMp3Command = new Command("Cut MP3", Command.SCREEN, 2);
		cutConfirmCommand = new Command("Cut MP3", Command.SCREEN, 2);
		cutCommand = new Command("Cut", Command.SCREEN, 2);
		stopVbrCommand = new Command("Return time", Command.SCREEN, 1);
		stopCbrCommand = new Command("Return time", Command.SCREEN, 1);
		fileOpsCommand = new Command("File Operations", Command.SCREEN, 2);
		confirmFileOpCommand = new Command("\u786e\u8ba4", Command.SCREEN, 2);
		confirmRenameCommand = new Command("\u786e\u8ba4", Command.SCREEN, 2);
		deleteCommand = new Command("Delete", Command.SCREEN, 2);
		cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		editLabelsCommand = new Command("Edit Labels", Command.SCREEN, 2);
		saveTagsCommand = new Command("Save", Command.SCREEN, 2);
		removeId3v1Command = new Command("Remove ID3v1 tags", Command.SCREEN, 2);
		removeId3v2Command = new Command("Remove ID3v2 tags", Command.SCREEN, 2);
		id3v1ToV2Command = new Command("ID3v1 -> ID3v2", Command.SCREEN, 2);
		id3v2ToV1Command = new Command("ID3v2 -> ID3v1", Command.SCREEN, 2);
		stopTagWriteCommand = new Command("Return time", Command.SCREEN, 1);
		setCommand = new Command("Set", Command.SCREEN, 2);
		saveSetCommand = new Command("Save", Command.SCREEN, 2);
		aboutCommand = new Command("About", Command.SCREEN, 2);
		showCombinedCommand = new Command("Combined list", Command.SCREEN, 2);
		addToCombinedCommand = new Command("Added to the consolidated list", Command.SCREEN, 2);
		removeFromCombinedCommand = new Command("Removed from the consolidated list", Command.SCREEN, 2);
		deleteAllCommand = new Command("Create a synthetic list", Command.SCREEN, 2);
		mergeCommand = new Command("Merge", Command.SCREEN, 2);
		stopMergeCommand = new Command("Return time", Command.SCREEN, 1);
		
		itemIcons = null;
		recordStore = null;
		// Starting at the empty path makes the first reloadList show the drive roots.
		currentPath = "";
		savedPath = "";
		pieceSize = 200000;
		// The default piece size written as nine digits, the fixed width that startApp reads back
		// from record 1.
		pieceText = "000200000";
		modelBytes = new byte[1];
		codeBytes[0] = 1;
		codeBytes[1] = 1;
		currentPath = "";
		
		try
		{
			// A missing image is replaced by null, which List accepts as "no icon", so the app
			// still starts.
			audioIcon = Image.createImage("/fbrowser/audio.png");
		}
		catch(IOException e)
		{
			audioIcon = null;
		}
		
		try
		{
			audioTmpIcon = Image.createImage("/fbrowser/audiotmp.png");
		}
		catch(IOException e)
		{
			audioTmpIcon = null;
		}
		
		try
		{
			diskIcon = Image.createImage("/fbrowser/disk.png");
		}
		catch(IOException e)
		{
			diskIcon = null;
		}
		
		try
		{
			folderIcon = Image.createImage("/fbrowser/folder.png");
		}
		catch(IOException e)
		{
			folderIcon = null;
		}
		
		combinedList.addCommand(returnCommand);
		combinedList.addCommand(mergeCommand);
		combinedList.addCommand(removeFromCombinedCommand);
		combinedList.addCommand(deleteAllCommand);
		// The search box is made only once, so it keeps the last search text between uses.
		searchBox = new TextBox("Search Content", "", 255, TextField.ANY);
		searchBox.addCommand(returnCommand);
		searchBox.addCommand(searchCommand);
		// The Display is fetched last and kept in a static field, which showAlert and the screens
		// in commandAction use.
		display = Display.getDisplay(this);
	}
	
	public void pauseApp()
	{
		// Remembering the current screen lets startApp resume exactly where the user left off.
		pausedDisplayable = display.getCurrent();
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void startApp()
	{
		// A null pausedDisplayable means this is a first start: load the settings, then build the
		// list.
		if(pausedDisplayable == null)
		{
				try
				{
					// Record 1 is read into exactly nine bytes, the width saveBookmark pads the
					// piece size to, for example "000200000" which parses to 200000.
					byte[] data = new byte[9];
					recordStore = RecordStore.openRecordStore("mp3tools", false);
					recordStore.getRecord(1, data, 0);
					// Each value is stored into its field as soon as it is read, so if a later
					// record fails, the earlier ones keep their loaded values and the rest keep
					// the constructor defaults.
					pieceSize = Integer.parseInt(new String(data));
					pieceText = new String(data);
					System.out.println("piece = " + pieceSize);
					recordStore.getRecord(2, modelBytes, 0);
					System.out.println("model = " + modelBytes[0]);
					recordStore.getRecord(3, codeBytes, 0);
					System.out.println("codR = " + codeBytes[0] + "     codW = " + codeBytes[1]);
					// The path record is read into a 255-byte buffer; the bytes left over stay
					// zero, and trim removes those zero characters along with any spaces at the
					// ends.
					byte[] pathData = new byte[255];
					recordStore.getRecord(4, pathData, 0);
					savedPath = new String(pathData).trim();
					System.out.println("nameM = " + savedPath);
					recordStore.closeRecordStore();
				}
				catch(Exception ex)
				{
					System.out.println(ex + "");
					// A failed read leaves the store open, and an open store cannot be deleted
					// by saveBookmark. On a first start recordStore is null and this throws.
					try
					{
						recordStore.closeRecordStore();
					}
					catch(Exception closeEx)
					{
					}
				}
				
				// The list is built even when loading fails, starting from currentPath, which is
				// still the empty drive level.
				reloadList();
				display.setCurrent(mainList);
		}
		else
		{
			display.setCurrent(pausedDisplayable);
		}
	}
	
	/**
	 * command 1 inserts name after the selected row, unless a row with that text already exists.
	 * Command 2 deletes the selected row and ignores name. Command 3 replaces the selected row's
	 * text and gives it the audio icon. Any other value does nothing.
	 */
	public static void updateMainList(String name, int command)
	{
		switch(command)
		{
			case 1:
			{
				boolean found = false;
				// The loop checks every row, so a name that appears anywhere in the list, not only
				// next to the selection, stops the insert.
				for(int i = 0; i < mainList.size(); i ++)
				{
					if(mainList.getString(i).equals(name))
					{
						found = true;
					}
				}
				if(found == false)
				{
					// With no selection getSelectedIndex gives -1, so the new row goes in at index
					// 0.
					mainList.insert(mainList.getSelectedIndex() + 1, name, audioIcon);
				}
				break;
			}
			case 2:
			{
				mainList.delete(mainList.getSelectedIndex());
				break;
			}
			case 3:
			{
				mainList.set(mainList.getSelectedIndex(), name, audioIcon);
				break;
			}
		}
	}
	
	/**
	 * Replaces mainList with a new List for currentPath each time it is called, so the commands
	 * and the listener must be added again and the selection goes back to the first row.
	 */
	public final void reloadList()
	{
		FileIO fi = new FileIO(currentPath);
		String title = currentPath;
		if(currentPath.equals(""))
		{
			title = "MP3 Tools";
			// At the drive level each root gets the disk icon; inside a folder the icon depends on
			// the name.
			currentNames = FileIO.roots();
			itemIcons = new Image[currentNames.length];
			
			for(int i = 0; i < currentNames.length; i ++)
			{
				itemIcons[i] = diskIcon;
			}
		}
		else
		{
			currentNames = fi.list();
			itemIcons = new Image[currentNames.length];
			
			for(int i = 0; i < currentNames.length; i ++)
			{
				if(currentNames[i].endsWith("/"))
				{
					itemIcons[i] = folderIcon;
				}
				else
				{
					// Only names longer than four characters are checked, so a name that is just
					// ".mp3" gets no icon.
					if(currentNames[i].length() > 4)
					{
						if(currentNames[i].toLowerCase().endsWith(".mp3"))
						{
							itemIcons[i] = audioIcon;
						}
						
						// A name ending in ".mp3x" does not end in ".mp3", so at most one of the
						// two icons is set.
						if(currentNames[i].toLowerCase().endsWith(".mp3x"))
						{
							itemIcons[i] = audioTmpIcon;
						}
					}
				}
			}
		
		}
		mainList = new List(title, Choice.IMPLICIT, currentNames, itemIcons);
		
		// The drive level has no parent and no files, so only Exit and Guidelines are added there;
		// a folder also gets Back and the file commands.
		if(currentPath.equals(""))
		{
			mainList.addCommand(exitCommand);
			mainList.addCommand(guidelinesCommand);
		}
		else
		{
			mainList.addCommand(backCommand);
			mainList.addCommand(guidelinesCommand);
			mainList.addCommand(fileOpsCommand);
			mainList.addCommand(cutMp3Command);
			mainList.addCommand(editLabelsCommand);
			mainList.addCommand(addToCombinedCommand);
			mainList.addCommand(showCombinedCommand);
		}
		
		mainList.addCommand(aboutCommand);
		mainList.addCommand(setCommand);
		mainList.addCommand(exitCommand);
		mainList.setCommandListener(this);
	}
	
	/**
	 * The alert uses its default timeout and then shows nextScreen; the new Alert is also kept in
	 * the static alertBox.
	 */
	public static void showAlert(String title, String text, AlertType type, Displayable nextScreen)
	{
		alertBox = new Alert(title, text, null, type);
		display.setCurrent(alertBox, nextScreen);
	}
	
	/**
	 * Builds the cut form for the selected file, taking the bit rate from MP3Info and the two
	 * point defaults from the last CutScreen.
	 */
	public final void showCutForm()
	{
		form = new Form("MP3 Cutter");
		MP3Info mp3i = new MP3Info();
		
		try
		{
			// If reading fails the error is dropped, and the bit rate is then taken from the
			// unread MP3Info, or becomes "0" if that call throws.
			mp3i.read(currentPath + mainList.getString(mainList.getSelectedIndex()));
		}
		catch(Exception ex)
		{
		}
		
		vbrChoice = new ChoiceGroup(null, Choice.MULTIPLE);
		vbrChoice.append("Support vibration", null);
		vbrChoice.setSelectedIndex(0, true);
		
		try
		{
			// The field holds at most three digits; text that is too long makes the TextField
			// constructor throw, and the catch falls back to "0".
			bitRateField = new TextField("Bit rate (not modify)", Integer.toString(mp3i.bitRate()), 3, TextField.NUMERIC);
		}
		catch(Exception ex)
		{
			bitRateField = new TextField("Bit rate (not modify)", "0", 3, TextField.NUMERIC);
		}
		
		try
		{
			// After cutBackCommand cutScreen is null, so the NullPointerException leads to "0";
			// otherwise the values come from the last CutScreen that was opened.
			endPointField = new TextField("End point (thousandth)", "" + cutScreen.firstPoint, 10, TextField.NUMERIC);
		}
		catch(Exception ex)
		{
			endPointField = new TextField("End point (thousandth)", "0", 10, TextField.NUMERIC);
		}
		
		try
		{
			startPointField = new TextField("Starting point (thousandth)", "" + cutScreen.secondPoint, 10, TextField.NUMERIC);
		}
		
		catch(Exception ex)
		{
			startPointField = new TextField("Starting point (thousandth)", "0", 10, TextField.NUMERIC);
		}
		
		form.append(vbrChoice);
		form.append(bitRateField);
		form.append(endPointField);
		form.append(startPointField);
		form.addCommand(returnCommand);
		form.addCommand(cutCommand);
		form.setCommandListener(this);
		display.setCurrent(form);		
		// Run after the form is shown, to free what earlier screens left behind before the cut
		// starts.
		System.gc();
	}
	
	public final void saveBookmark()
	{
		// Left-pads with zeros to nine characters, for example "200000" becomes "000200000"; the
		// settings field allows at most nine characters, so the text never gets longer than the
		// nine bytes startApp reads.
		while(pieceText.length() < 9)
		{
			pieceText = "0" + pieceText;
		}
		
		byte[] piece = pieceText.getBytes();
		System.out.println("model " + modelBytes[0]);
		System.out.println("codR = " + codeBytes[0] + "     codW = " + codeBytes[1]);
		byte[] savedPathBytes = savedPath.getBytes();
		
		try
		{
			// Deleting the whole store and adding four records to a new one makes the record IDs
			// come out as 1 to 4, the IDs startApp asks for; the delete fails while the store is
			// still open, and then the old records stay ahead of the new ones.
			RecordStore.deleteRecordStore("mp3tools");
		}
		catch(Exception ex)
		{
			System.out.println(ex + "");
		}
		
		try
		{
			// If opening fails, recordStore keeps its old value and the addRecord calls below
			// throw into the last catch, which only prints the error.
			recordStore = RecordStore.openRecordStore("mp3tools", true);
		}
		catch(Exception ex)
		{
			System.out.println(ex + "");
		}
		
		try
		{
			// Records: 1 piece size, 2 phone model, 3 tag read/write codes, 4 bookmark path
			recordStore.addRecord(piece, 0, piece.length);
			recordStore.addRecord(modelBytes, 0, modelBytes.length);
			recordStore.addRecord(codeBytes, 0, codeBytes.length);
			recordStore.addRecord(savedPathBytes, 0, savedPathBytes.length);
			recordStore.closeRecordStore();
			showAlert("Bookmarks", "Saved!", AlertType.INFO, mainList);
		}
		catch(Exception ex)
		{
			System.out.println(ex + "");
		}
	}
	
	/**
	 * The branches are separate if statements that each compare cmd by identity, so a Command
	 * object runs only its own branch even when two commands share a label.
	 */
	public void commandAction(Command cmd, Displayable d)
	{
		if(cmd == exitCommand)
		{
			// destroyApp is empty, so nothing is cleaned up before notifyDestroyed ends the
			// MIDlet.
			destroyApp(false);
			notifyDestroyed();
		}
		
		if(cmd == guidelinesCommand)
		{
			guidelinesList = new List("Guidelines", Choice.IMPLICIT);
			guidelinesList.append("Go to top", null);
			guidelinesList.append("Go to last page", null);
			guidelinesList.append("Search", null);
			guidelinesList.append("Go to bookmark", null);
			guidelinesList.append("Create a bookmark", null);			
			guidelinesList.addCommand(returnCommand);
			guidelinesList.addCommand(confirmationCommand);
			guidelinesList.setSelectCommand(confirmationCommand);
			guidelinesList.setCommandListener(this);
			display.setCurrent(guidelinesList);
		}
		
		if(cmd == confirmationCommand)
		{
			// Rows 0 to 4 of guidelinesList, in the order they were appended, choose the action.
			switch(guidelinesList.getSelectedIndex())
			{
				case 0:
				{
					mainList.setSelectedIndex(0, true);
					display.setCurrent(mainList);
					break;
				}
				case 1:
				{
					// On an empty list this asks for index -1, which List rejects with an
					// exception.
					mainList.setSelectedIndex(mainList.size() - 1, true);
					display.setCurrent(mainList);
					break;
				}
				case 2:
				{
					searchBox.setCommandListener(this);
					display.setCurrent(searchBox);
					break;
				}
				case 3:
				{
					// An empty savedPath takes the user to the drive level.
					currentPath = savedPath;
					reloadList();
					display.setCurrent(mainList);
					break;
				}
				case 4:
				{
					// Bookmarking rewrites the whole store, so the piece size, the model and the
					// codes are saved along with the path.
					savedPath = currentPath;
					saveBookmark();
					break;
				}
			}
		}
		
		if(cmd == searchCommand)
		{
			// Selects the first row whose name starts with the typed text; the match is
			// case-sensitive and an empty search matches row 0.
			for(int i = 0; i < mainList.size(); i ++)
			{
				int length;
				// Compares no more characters than the row has: for the row "ab" and the search
				// "abc", the compare is "ab" against "abc", which is false, so a search longer
				// than a name never matches it.
				if(searchBox.getString().length() > mainList.getString(i).length())
				{
					length = mainList.getString(i).length();
				}
				else
				{
					length = searchBox.getString().length();
				}
				
				// If no row matches, nothing changes and the search box stays on screen.
				if(mainList.getString(i).substring(0, length).equals(searchBox.getString()))
				{
					mainList.setSelectedIndex(i, true);
					display.setCurrent(mainList);
					break;
				}
			}
		}
		
		// Names ending in "/" are folders and are opened. Other entries open the cut screen, and
		// any failure there leaves the current screen in place. Only the main list's select does
		// this: the combined list has no select of its own.
		if(cmd == List.SELECT_COMMAND && d == mainList)
		{
			if(mainList.getString(mainList.getSelectedIndex()).endsWith("/"))
			{
				currentPath = currentPath + mainList.getString(mainList.getSelectedIndex());
				System.out.println("OK: nameT = " + currentPath);
				reloadList();
				display.setCurrent(mainList);
			}
			else
			{
				// This check is always true in the else branch, since the name was just found not
				// to end in "/".
				if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
				{
					try
					{
						// The CutScreen gets the phone model and the bare file name, then plays
						// the full path; it is kept in cutScreen so showCutForm can read its
						// points.
						cutScreen = new CutScreen(modelBytes[0], mainList.getString(mainList.getSelectedIndex()));
						cutScreen.play(currentPath + mainList.getString(mainList.getSelectedIndex()));
						cutScreen.addCommand(cutBackCommand);
						cutScreen.addCommand(cutConfirmCommand);
						cutScreen.setCommandListener(this);
						display.setCurrent(cutScreen);
					}
					catch(Exception ex)
					{
					}
				}
			}
		}
		
		if(cmd == backCommand)
		{
			// Counts every "/" in currentPath; for a path such as "/E:/" the count is 2, so Back
			// returns to the drive level.
			int slashCount = 0;
			for(int i = 1; i <= currentPath.length(); i ++)
			{
				if(currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1).equals("/"))
				{
					slashCount ++;
				}
			}
			if(slashCount == 2)
			{
				currentPath = "";
			}
			else
			{
				// Otherwise it scans backwards from the second-to-last character for the parent's
				// "/": for "/E:/Music/Rock/" the scan finds the "/" at index 9 when i is 6 and
				// keeps "/E:/Music/".
				for(int i = 2; i < currentPath.length(); i ++)
				{
					if(currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1).equals("/"))
					{
						currentPath = currentPath.substring(0, currentPath.length() - i + 1);
						break;
					}
				}
			}
			System.out.println("BACK: nameT = " + currentPath);
			reloadList();
			display.setCurrent(mainList);
		}
		
		if(cmd == returnCommand)
		{
			display.setCurrent(mainList);
		}

		if(cmd == cutBackCommand)
		{
			// The main list is shown before the player is closed; dropping the reference and
			// calling gc frees the player's memory.
			display.setCurrent(mainList);
			cutScreen.close();
			cutScreen = null;
			System.gc();
		}
		
		if(cmd == cutConfirmCommand)
		{
			// showCutForm reads cutScreen.firstPoint and cutScreen.secondPoint for its
			// defaults. That is why it runs after stop() and before close().
			cutScreen.stop();
			showCutForm();
			cutScreen.close();
		}
		
		if(cmd == cutMp3Command)
		{
			showCutForm();
		}
		
		if(cmd == cutCommand)
		{
			if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
			{
				String sourceFileName = currentPath + mainList.getString(mainList.getSelectedIndex());
				// The last four characters, the extension, are replaced: "song.mp3" becomes
				// "song_cut.mp3".
				String outputFileName = mainList.getString(mainList.getSelectedIndex()).substring(0, mainList.getString(mainList.getSelectedIndex()).length() - 4) + "_cut.mp3";
				// parseInt throws on an empty field, and no catch here handles that exception.
				int bitRate = Integer.parseInt(bitRateField.getString());
				int endPoint = 0;
				int startPoint = 0;
				
				// The first option of vbrChoice decides the path. Checked, the raw field
				// values go to VbrCutter. Unchecked, the values are scaled by the bit rate and
				// handed to CbrCutter.
				if(vbrChoice.isSelected(0))
				{
					endPoint = Integer.parseInt(endPointField.getString());
					startPoint = Integer.parseInt(startPointField.getString());
					progressScreen = new ProgressScreen(startPoint);
					vbrCutter = new VbrCutter();
					progressScreen.addCommand(stopVbrCommand);
					progressScreen.setCommandListener(this);
					display.setCurrent(progressScreen);
					vbrCutter.cut(sourceFileName, endPoint, startPoint, pieceSize);
					vbrCutter.outputName = outputFileName;
				}
				else
				{
					// Turns the field value into a byte offset with integer math, bitRate standing
					// for kbit/s: for 10 and 128 kbps, 10*1000/8000 is 1, times 128 gives 128; the
					// division truncates, so 15 also gives 1*128.
					endPoint = Integer.parseInt(endPointField.getString()) * 1000 / 8000 * bitRate;
					startPoint = Integer.parseInt(startPointField.getString()) * 1000 / 8000 * bitRate;
					// The progress total and the length given to cut are the start offset minus
					// the end offset; with fields 10 and 50 at 128 kbps that is 768 - 128 = 640
					// bytes.
					progressScreen = new ProgressScreen(startPoint - endPoint);
					cbrCutter = new CbrCutter();
					progressScreen.addCommand(stopCbrCommand);
					progressScreen.setCommandListener(this);
					display.setCurrent(progressScreen);
					cbrCutter.cut(sourceFileName, endPoint, startPoint - endPoint, pieceSize, modelBytes[0]);
					cbrCutter.outputName = outputFileName;
				}
				
				System.gc();
			}
		}
		
		if(cmd == stopVbrCommand)
		{
			// Stops the worker and drops it; the partial result is left to VbrCutter to handle.
			vbrCutter.stop();
			vbrCutter = null;
			display.setCurrent(mainList);
		}
		
		if(cmd == stopCbrCommand)
		{
			cbrCutter.stop();
			cbrCutter = null;
			display.setCurrent(mainList);
		}
		
		if(cmd == fileOpsCommand)
		{
			String[] options = {"Removal moving", "Rename", "Details", "Move to the / D: / Audio /", "Move to the / D: / My Music /", "\u5220\u9664 'MyToneDB.db' \u548c 'TempToneDB.db'"};
			
			fileOpsList = new List("File Operations", Choice.IMPLICIT, options, null);
			fileOpsList.addCommand(returnCommand);
			fileOpsList.addCommand(confirmFileOpCommand);
			fileOpsList.setSelectCommand(confirmFileOpCommand);
			fileOpsList.setCommandListener(this);
			display.setCurrent(fileOpsList);
		}
		
		if(cmd == confirmFileOpCommand)
		{
			// Built before the switch for the selected entry; only cases 2, 3 and 4 use it.
			FileIO fi = new FileIO(currentPath + mainList.getString(mainList.getSelectedIndex()));
			
			switch(fileOpsList.getSelectedIndex())
			{
				case 0:
				{
					// The alert carries its own commands, so it stays until Delete or Cancel is
					// chosen instead of timing out.
					alertBox = new Alert("Sure?", "Delete" + currentPath + mainList.getString(mainList.getSelectedIndex()) + "?", null, AlertType.WARNING);
					alertBox.addCommand(deleteCommand);
					alertBox.addCommand(cancelCommand);
					alertBox.setCommandListener(this);
					display.setCurrent(alertBox, mainList);
					break;
				}
				case 1:
				{
					if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
					{
						renameBox = new TextBox("Rename?", mainList.getString(mainList.getSelectedIndex()), 255, TextField.ANY);
						renameBox.addCommand(returnCommand);
						renameBox.addCommand(confirmRenameCommand);
						renameBox.setCommandListener(this);
						display.setCurrent(renameBox);
					}
					else
					{
						mainList.setCommandListener(this);
						display.setCurrent(mainList);
					}
					break;
				}
				case 2:
				{
					MP3Info mp3i = new MP3Info();
					mp3i.read(currentPath + mainList.getString(mainList.getSelectedIndex()));
					form = new Form("Details");
					// The values come from MP3Info's fields and methods after read; the size is
					// shown in whole kilobytes, since the long division by 1024 drops the rest.
					StringItem st1 = new StringItem("Bitrate:", mp3i.bitRate() + " kbps");
					StringItem st2 = new StringItem("Sound:", mp3i.kHz + " kHz");
					StringItem st3 = new StringItem("MPEG Type:", mp3i.version());
					StringItem st4 = new StringItem("MPEG format:", mp3i.layer());
					StringItem st5 = new StringItem("Track:", mp3i.mode());
					StringItem st6 = new StringItem("Size:", (fi.size() / 1024) + " kb");
					form.append(st1);
					form.append(st2);
					form.append(st3);
					form.append(st4);
					form.append(st5);
					form.append(st6);
					form.addCommand(returnCommand);
					form.setCommandListener(this);
					display.setCurrent(form);
					break;
				}
				case 3:
				{
					if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
					{
						// The row is removed, and delete is called, only when fi.copyTo returns
						// true. A folder entry just returns to the list.
						if(fi.copyTo("/D:/Audio/" + mainList.getString(mainList.getSelectedIndex()), pieceSize))
						{
							fi.delete();
							updateMainList("", 2);
						}
						else
						{
							// The alert's text is kept exactly as it stands in the code.
							showAlert("\"unk string 43\"", "\"unk string 79\" ? /D:/Audio/", AlertType.INFO, mainList);
						}
					}
					else
					{
						mainList.setCommandListener(this);
						display.setCurrent(mainList);
					}
					
					break;
				}
				case 4:
				{
					if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
					{
						if(fi.copyTo("/D:/My Music/" + mainList.getString(mainList.getSelectedIndex()), pieceSize))
						{
							fi.delete();
							updateMainList("", 2);
						}
						else
						{
							showAlert("\"unk string 43\"", "\"Unk string 80\"? / D: / My Music /", AlertType.INFO, mainList);
						}
					}
					else
					{
						mainList.setCommandListener(this);
						display.setCurrent(mainList);
					}
					
					break;
				}
				case 5:
				{
					// These two fixed paths on drive D: are deleted whatever row is selected; the
					// delete results are not checked.
					FileIO fi2 = new FileIO("/D:/MyToneDB.db");
					fi2.delete();
					FileIO fi3 = new FileIO("/D:/TempToneDB.db");
					fi3.delete();
					mainList.setCommandListener(this);
					display.setCurrent(mainList);
					break;
				}
			}
		}
		
		if(cmd == deleteCommand)
		{
			FileIO fi = new FileIO(currentPath + mainList.getString(mainList.getSelectedIndex()));
			// The row is removed only after FileIO reports that the delete succeeded.
			if(fi.delete())
			{
				updateMainList("", 2);
				display.setCurrent(mainList);
			}
			else
			{
				showAlert("\"unk string 43\"", "\"unk string 81\"!", AlertType.INFO, mainList);
			}
		}
		
		if(cmd == cancelCommand)
		{
			display.setCurrent(mainList);
		}
		
		if(cmd == confirmRenameCommand)
		{
			FileIO fi = new FileIO(currentPath + mainList.getString(mainList.getSelectedIndex()));
			// The new name is placed in the same folder; the row text is replaced only after the
			// rename succeeds, and the row then gets the audio icon.
			if(fi.rename(currentPath + renameBox.getString()))
			{
				updateMainList(renameBox.getString(), 3);
				display.setCurrent(mainList);
			}
			else
			{
				showAlert("\"unk string 43\"", "\"unk string 78\"", AlertType.INFO, mainList);
			}
		}
		
		if(cmd == editLabelsCommand)
		{
			if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
			{
				MP3Tag mp3t = new MP3Tag();
				form = new Form("MP3 Tag Editor");
				// V1 and V2 tags are read by separate calls on the same MP3Tag, and each field is
				// filled from its result.
				mp3t.readV1(currentPath + mainList.getString(mainList.getSelectedIndex()));
				
				try
				{
					// V1 fields hold at most 30 characters; a longer tag value makes the TextField
					// constructor throw and the field falls back to empty.
					artistV1Field = new TextField("Artists", mp3t.artistV1, 30, TextField.ANY);
				}
				catch(Exception ex)
				{
					artistV1Field = new TextField("Artists", "", 30, TextField.ANY);
				}
				
				try
				{
					trackV1Field = new TextField("Tracks", mp3t.trackV1, 30, TextField.ANY);
				}
				catch(Exception ex)
				{
					trackV1Field = new TextField("Tracks", "", 30, TextField.ANY);
				}
				
				try
				{
					albumV1Field = new TextField("Album", mp3t.albumV1, 30, TextField.ANY);
				}
				catch(Exception ex)
				{
					albumV1Field = new TextField("Album", "", 30, TextField.ANY);
				}
				
				mp3t.readV2(currentPath + mainList.getString(mainList.getSelectedIndex()));
				
				try
				{
					// V2 fields allow up to 255 characters, with the same empty fallback when the
					// text does not fit.
					artistV2Field = new TextField("Artists", mp3t.artistV2, 255, TextField.ANY);
				}
				catch(Exception ex)
				{
					artistV2Field = new TextField("\"unk string 32\" 2", "", 255, TextField.ANY);
				}
				
				try
				{
					trackV2Field = new TextField("Tracks", mp3t.trackV2, 255, TextField.ANY);
				}
				catch(Exception ex)
				{
					trackV2Field = new TextField("Tracks", "", 255, TextField.ANY);
				}
				
				try
				{
					albumV2Field = new TextField("Album", mp3t.albumV2, 255, TextField.ANY);
				}
				catch(Exception ex)
				{
					albumV2Field = new TextField("Album", "", 255, TextField.ANY);
				}
				
				StringItem stId3v1 = new StringItem("ID3v1", null);
				StringItem stId3v2 = new StringItem("ID3v2", null);
				form.append(stId3v1);
				form.append(artistV1Field);
				form.append(trackV1Field);
				form.append(albumV1Field);
				form.append(stId3v2);
				form.append(artistV2Field);
				form.append(trackV2Field);
				form.append(albumV2Field);
				form.addCommand(returnCommand);
				form.addCommand(saveTagsCommand);
				form.addCommand(removeId3v1Command);
				form.addCommand(removeId3v2Command);
				form.addCommand(id3v1ToV2Command);
				form.addCommand(id3v2ToV1Command);
				form.setCommandListener(this);
				display.setCurrent(form);
			}
		}
		
		if(cmd == stopTagWriteCommand)
		{
			tagWriter.stop();
			tagWriter = null;
			display.setCurrent(mainList);
		}
		
		if(cmd == saveTagsCommand)
		{	
			// A new MP3Tag takes all six values from the form, and it is kept in tagWriter so that
			// stopTagWriteCommand can stop the write.
			tagWriter = new MP3Tag();
			tagWriter.artistV1 = artistV1Field.getString();
			tagWriter.trackV1 = trackV1Field.getString();
			tagWriter.albumV1 = albumV1Field.getString();
			tagWriter.artistV2 = artistV2Field.getString();
			tagWriter.trackV2 = trackV2Field.getString();
			tagWriter.albumV2 = albumV2Field.getString();
			FileIO fi = new FileIO(currentPath + mainList.getString(mainList.getSelectedIndex()));
			// The progress total is the file size in bytes, cast to int.
			progressScreen = new ProgressScreen((int)fi.size());
			progressScreen.addCommand(stopTagWriteCommand);
			progressScreen.setCommandListener(this);
			display.setCurrent(progressScreen);
			tagWriter.write(currentPath + mainList.getString(mainList.getSelectedIndex()), pieceSize);
			System.gc();
		}
		
		// These four tag commands only change the form's fields; nothing is written to the file
		// until Save is chosen.
		if(cmd == removeId3v1Command)
		{
			artistV1Field.setString("");
			trackV1Field.setString("");
			albumV1Field.setString("");
		}
		
		if(cmd == removeId3v2Command)
		{
			artistV2Field.setString("");
			trackV2Field.setString("");
			albumV2Field.setString("");
		}
		
		if(cmd == id3v1ToV2Command)
		{
			artistV2Field.setString(artistV1Field.getString());
			trackV2Field.setString(trackV1Field.getString());
			albumV2Field.setString(albumV1Field.getString());
		}
		
		if(cmd == id3v2ToV1Command)
		{
			artistV1Field.setString(artistV2Field.getString());
			trackV1Field.setString(trackV2Field.getString());
			albumV1Field.setString(albumV2Field.getString());
		}
		
		if(cmd == setCommand)
		{
			form = new Form("Set");
			pieceSizeField = new TextField("Cut withdraw part (bytes):", ("" + pieceSize), 9, TextField.NUMERIC);
			String[] phoneItems = {"Motorola\u6469\u6258\u7f57\u62c9", "Samsung\u4e09\u661f", "SonyEricsson & other\u7d22\u7231&\u5176\u4ed6\u54c1\u724c", "Siemens\u897f\u95e8\u5b50"};
			String[] readItems = {"Default (Utf)\u9ed8\u8ba4", "ascii to Utf"};
			String[] writeItems = {"Default (Utf)\u9ed8\u8ba4", "Utf to ascii"};
			phoneModelChoice = new ChoiceGroup("Phone models:", Choice.EXCLUSIVE, phoneItems, null);
			// The stored bytes are used as choice indices, so the model must be 0 to 3 and each
			// code 0 or 1, or setSelectedIndex throws.
			phoneModelChoice.setSelectedIndex(modelBytes[0], true);
			tagReadChoice = new ChoiceGroup("Tag read code:", Choice.EXCLUSIVE, readItems, null);
			tagReadChoice.setSelectedIndex(codeBytes[0], true);
			tagSaveChoice = new ChoiceGroup("Tags save code:", Choice.EXCLUSIVE, writeItems, null);
			tagSaveChoice.setSelectedIndex(codeBytes[1], true);
			form.append(phoneModelChoice);
			form.append(pieceSizeField);
			form.append(tagReadChoice);
			form.append(tagSaveChoice);
			form.addCommand(returnCommand);
			form.addCommand(saveSetCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
		
		if(cmd == saveSetCommand)
		{
			// The new values go into the fields first, and saveBookmark then writes them, together
			// with the current bookmark path, to the store.
			pieceSize = Integer.parseInt(pieceSizeField.getString());
			pieceText = pieceSizeField.getString();
			modelBytes[0] = (byte)phoneModelChoice.getSelectedIndex();
			codeBytes[0] = (byte)tagReadChoice.getSelectedIndex();
			codeBytes[1] = (byte)tagSaveChoice.getSelectedIndex();
			saveBookmark();
		}
		
		if(cmd == aboutCommand)
		{
			System.gc();
			form = new Form("About");
			StringItem st1 = new StringItem("MP3 Tools v2.5 ", "Software features: MP3 ID3 Editor Cut + merger +");
			StringItem st2 = new StringItem("Application developers: dev_one", "Speaking of change by: dev_two");
			StringItem st3 = new StringItem("The total memory on heap:", (Runtime.getRuntime().totalMemory() / 1024) + " kb");
			StringItem st4 = new StringItem("The remaining memory on heap:", (Runtime.getRuntime().freeMemory() / 1024) + " kb");
			form.append(st1);
			form.append(st2);
			form.append(st3);
			form.append(st4);
			form.addCommand(returnCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
		
		if(cmd == showCombinedCommand)
		{
			combinedList.setCommandListener(this);
			display.setCurrent(combinedList);
		}
		
		if(cmd == addToCombinedCommand)
		{
			if(mainList.getString(mainList.getSelectedIndex()).endsWith("/") == false)
			{
				// Full paths are stored, so the combined list can hold files from different
				// folders; folder rows are not added.
				combinedList.append(currentPath + mainList.getString(mainList.getSelectedIndex()), null);
			}
		}
		
		if(cmd == removeFromCombinedCommand)
		{
			// With no row selected the index is -1 and delete throws.
			combinedList.delete(combinedList.getSelectedIndex());
		}
		
		if(cmd == deleteAllCommand)
		{
			combinedList.deleteAll();
		}
		
		if(cmd == stopMergeCommand)
		{
			// Only stops the merge; the progress screen stays shown until another command changes
			// the screen.
			mergeWorker.stop();
		}
		
		if(cmd == mergeCommand)
		{
			// The files are merged in the order they appear in the combined list.
			String[] sourceNames = new String[combinedList.size()];
			
			for(int i = 0; i < combinedList.size(); i ++)
			{
				sourceNames[i] = combinedList.getString(i);
			}
			
			mergeWorker = new Merger();
			// The progress total is 1 here, unlike the byte counts used by the cut and tag jobs.
			progressScreen = new ProgressScreen(1);
			progressScreen.addCommand(stopMergeCommand);
			progressScreen.setCommandListener(this);
			display.setCurrent(progressScreen);
			// The merged output is named "glue.mp3" and placed in the folder being shown,
			// whichever folders the sources came from.
			mergeWorker.merge(currentPath + "glue.mp3", sourceNames, pieceSize);
		}
	}
}
