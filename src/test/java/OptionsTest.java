import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest extends GameDriver {
    /** Job 2: sound and the second option step, reach SoundManager, are saved and read back at a start. */
    @Test
    public void optionsStepSaveAndLoadAgain() throws Exception {
        startGame();
        assertEquals(0, screen());                     // the first start opens the options
        assertFalse(soundOn());                         // no store yet: saveValues {1, 1}, sound off
        press(RIGHT);                                   // row 0: OFF -> ON
        assertEquals(0, option(0));
        assertTrue(soundOn());
        press(DOWN);
        press(LEFT);                                    // row 1: OFF -> ON
        assertEquals(0, option(1));
        assertTrue(soundOn());                          // row 1 leaves the sound alone
        go(1, FIRE);                                    // OK saves
        assertArrayEquals(new int[] {0, 0}, stored());

        go(4, DOWN, DOWN, DOWN, DOWN, FIRE);            // main menu row 4: options again
        assertEquals(0, option(0));                     // shows the saved values
        assertEquals(0, option(1));
        press(LEFT);                                    // sound ON -> OFF
        assertFalse(soundOn());
        go(1, STAR);                                    // back saves as well
        assertArrayEquals(new int[] {1, 0}, stored());

        // A restart builds GameScreen again: it reads mvc_opt and hands the sound value on.
        set(GameScreen.class, "saveValues", new int[] {0, 1});
        SoundManager.setSoundEnabled(true);
        new GameScreen();
        assertArrayEquals(new int[] {1, 0}, (int[]) get(GameScreen.class, "saveValues"));
        assertFalse(soundOn());
    }

    static boolean soundOn() throws Exception {
        return ((Boolean) get(SoundManager.class, "soundEnabled")).booleanValue();
    }

    static int option(int row) throws Exception {
        return ((int[]) get(GameScreen.class, "lineLengths"))[row];
    }

    /** The two option values as the record store mvc_opt holds them (big-endian ints). */
    static int[] stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("mvc_opt", false);
        byte[] r = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        return new int[] {GameScreen.readIntBE(r, 0), GameScreen.readIntBE(r, 4)};
    }
}
