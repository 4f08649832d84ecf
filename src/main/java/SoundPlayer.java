/*
 * Wraps six fixed tone sequences in Nokia Sound objects and plays one by index. load must run
 * before play, because soundCount stays zero until load succeeds. Playback also needs enabled to
 * be true, which the constructor or setEnabled sets.
 */
import com.nokia.mid.sound.Sound;

public final class SoundPlayer
{
    // Tone sequences in the Nokia binary tone format
    public static byte[] toneData0 = {2, 74, 58, -128, 64, 0, -79, -51, -88, -93, 16, 0, 0};
    public static byte[] toneData1 = {2, 74, 58, -128, 64, 0, -79, -51, -88, -93, 16, 0, 0};
    public static byte[] toneData2 = {2, 74, 58, -128, 64, 0, -47, -19, -88, -94, 112, 44, 64, 0};
    public static byte[] toneData3 = {2, 74, 58, -128, 64, 1, 17, -51, -88, -94, 112, 45, 5, -111, 96, 0};
    public static byte[] toneData4 = {2, 74, 58, -128, 64, 1, 17, -51, -88, -94, 112, 45, 5, -111, 96, 0};
    public static byte[] toneData5 = {2, 74, 58, -128, 64, 0, -47, -19, -88, -94, 112, 44, 64, 0};
    
    private static Sound[] sounds;
    private static int soundCount;
    private static boolean enabled, extraEnabled;

    public SoundPlayer()
    {
        soundCount = 0;
        enabled = true;
        extraEnabled  = true;
    }
    
    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public static void load(int size)
    {
        try
        {
            // size must be at least 6, or a store below throws; the exception is swallowed and
            // soundCount is not updated.
            sounds = new Sound[size];
                
            sounds[0] = new Sound(toneData0, 1);
            sounds[1] = new Sound(toneData1, 1);
            sounds[2] = new Sound(toneData2, 1);
            sounds[3] = new Sound(toneData3, 1);
            sounds[4] = new Sound(toneData4, 1);
            sounds[5] = new Sound(toneData5, 1);
            
            // Set last, so a failure above keeps play from reaching the slots. Slots past index 5
            // stay null, and playSound skips them.
            soundCount = size;
        }
        catch (Exception e) { }
    }

    public static void play(int index)
    {
        if ((index >= 0) && (index < soundCount))
            playSound(index);
    }

    private static void playSound(int index)
    {
        // Indices below soundCount need enabled, and the rest need extraEnabled. play only passes
        // the former. Both flags stay false until a SoundPlayer is constructed.
        if ((index < soundCount || extraEnabled) && (index >= soundCount || enabled))
        {
            if (sounds[index] != null)
                sounds[index].play(1);
        }
    }
}
