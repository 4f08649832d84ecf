/*
 * Plays sound effects and music from one shared static array of prefetched players, with wavs in
 * the low slots and midis after them. loadWav creates the array, so it must run before loadMidi,
 * whose offset should equal the wav count for playMusic's index shift to reach the midis. Both
 * play methods share startPlayer, which records the started player for stopCurrent.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Handles loading and starting of midis, wavs and also sets up
 * the mute for music and sounds.
 */
public final class SoundManager {
    private static int soundCount;
    private static int musicCount;
    private static MIDlet midlet;
    private static int currentIndex;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    /**
     * Sized by loadWav as length plus offset; wavs fill slots from zero and loadMidi writes midis
     * from its offset upward.
     */
    private static Player players[];

    /**
     * Resets the shared static state, so each new instance clears the counts; -1 means no player
     * has been started.
     */
    public SoundManager(MIDlet midlet1)
        {
        midlet = midlet1;
        currentIndex = -1;
        soundCount = 0;
        musicCount = 0;
        soundEnabled = true;
        musicEnabled = true;
    }
    public static void setMusicEnabled(boolean flag)
        {
        musicEnabled = flag;
    }
    public static void setSoundEnabled(boolean flag)
        {
        soundEnabled = flag;
    }
    /**
     * Creates every player before prefetching any; once a step throws, the rest are skipped, yet
     * musicCount still becomes length.
     */
    public static void loadMidi(String resName[], int length, int offset)
        {
        try {
            for(int i = 0; i < length; i++)
            {
                players[offset + i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + resName[i] + ".mid"), "audio/midi");
            }
            for(int j = 0; j < length; j++)
            {
                players[offset + j].prefetch();
            }
        } catch (Exception e) {
            System.out.println("loading music problem= " + e);
        }
        musicCount = length;
    }
    public static void loadWav(String resName[], int length, int offset)
        {
        try {
            // Replaces the whole array and drops any midis loaded earlier; loadWav(names, 3, 2)
            // gives 5 slots, two left for midis.
            players = new Player[length + offset];
            for(int i = 0; i < length; i++)
            {
                players[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + resName[i] + ".wav"), "audio/x-wav");
            }
            for(int j = 0; j < length; j++)
            {
                players[j].prefetch();
            }
        } catch (Exception e) {
        }
        // Set even when loading fails, so playMusic still finds the midis after the wav slots.
        soundCount = length;
    }
    public static void playSound(int index, boolean flag)
        {
        if(index < 0 || index >= soundCount)
        {
            return;
        } else
        {
            startPlayer(index, flag);
            return;
        }
    }
    /**
     * Music indices count from zero; with 3 wavs, playMusic(1) starts slot 4.
     */
    public static void playMusic(int index, boolean flag)
        {
        if(index < 0 || index >= musicCount)
        {
            return;
        } else
        {
            startPlayer(index + soundCount, flag);
            return;
        }
    }
    public static void stopCurrent()
        {
        try {
            if(currentIndex >= 0)
            {
                players[currentIndex].stop();
            }
            currentIndex = -1;
        } catch (Exception e) {}
    }
    private static void startPlayer(int index, boolean flag)
        {
        // Sounds occupy indices below soundCount, music follows them
        if(index >= soundCount && !musicEnabled || index < soundCount && !soundEnabled){ }
        else
        if(players[index] != null)
        {
            try {
                // A request is dropped, not queued, while the last started player is still
                // running.
                if(currentIndex < 0 || players[currentIndex].getState() != Player.STARTED)
                {
                    if(players[index].getState() != Player.PREFETCHED)
                    {
                        players[index].prefetch();
                    }
                    // Only music slots are rewound to the start.
                    if(index >= soundCount && players[index].getState() == Player.PREFETCHED)
                    {
                        players[index].setMediaTime(0L);
                    }
                    // A loop count of -1 repeats until stopped; 1 plays once.
                    if(flag)
                    {
                        players[index].setLoopCount(-1);
                    } else
                    {
                        players[index].setLoopCount(1);
                    }
                    players[index].start();
                    // Recorded only when started, so stopCurrent acts on the player that plays.
                    currentIndex = index;
                }
            } catch (Exception e) {}
        }
    }
}
