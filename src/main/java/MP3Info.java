import java.io.InputStream;

/**
 * An MPEG audio frame header: MPEG 1, 2 and 2.5, layers I to III.
 */
public class MP3Info
{
	private static final int[][] BIT_RATES = {
		{32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
		{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
		{32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
		{32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
		{8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	// Indexed by the header's version bits (1 is reserved) and layer bits (0 is reserved).
	private static final String[] VERSIONS = {"MPEG 2.5", "", "MPEG 2", "MPEG 1"};
	private static final String[] LAYERS = {"", "Layer III", "Layer II", "Layer I"};
	private static final String[] MODES = {"Stereo", "Joint stereo", "Dual channel", "Mono"};
	
	/** The sample rate in kHz. */
	public double kHz;
	private int bitRate;
	private int sampleRate;
	private int version = 1;
	private int layer;
	private String mode = "";
	/** The frame's length in bytes, its header included. */
	int length;
	private int samples;
	
	/**
	 * Reads the first frame header of the file, after any ID3v2 tag. Without one the fields
	 * stay empty.
	 */
	public void read(String path)
	{
		try
		{
			InputStream in = MP3Tag.audio(path);
			int header = 0;
			int c;
			for(int read = 1; (c = in.read()) >= 0; read ++)
			{
				header = header << 8 | c;
				if(read >= 4 && parse(header))
				{
					break;
				}
			}
			in.close();
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Takes the four header bytes as one int. False, and nothing changed, when they are no
	 * valid frame header.
	 */
	boolean parse(int header)
	{
		int v = header >> 19 & 3;
		int l = header >> 17 & 3;
		int b = header >> 12 & 15;
		int s = header >> 10 & 3;
		if(header >>> 21 != 0x7FF || v == 1 || l == 0 || b == 0 || b == 15 || s == 3)
		{
			return false;
		}
		boolean mpeg1 = v == 3;
		bitRate = BIT_RATES[mpeg1 ? 3 - l : (l == 3 ? 3 : 4)][b - 1];
		sampleRate = new int[] {44100, 48000, 32000}[s] >> (mpeg1 ? 0 : v == 2 ? 1 : 2);
		int padding = header >> 9 & 1;
		if(l == 3)
		{
			samples = 384;
			length = (12000 * bitRate / sampleRate + padding) * 4;
		}
		else
		{
			// Layer III of MPEG 2 and 2.5 has half the samples of the others.
			samples = (l == 1 && !mpeg1) ? 576 : 1152;
			length = samples / 8 * 1000 * bitRate / sampleRate + padding;
		}
		version = v;
		layer = l;
		mode = MODES[header >> 6 & 3];
		kHz = sampleRate / 1000.0;
		return true;
	}
	
	/**
	 * The frame's playing time in microseconds.
	 */
	long duration()
	{
		return samples * 1000000L / sampleRate;
	}
	
	public int bitRate()
	{
		return bitRate;
	}
	
	public String version()
	{
		return VERSIONS[version];
	}
	
	public String layer()
	{
		return LAYERS[layer];
	}
	
	public String mode()
	{
		return mode;
	}
}
