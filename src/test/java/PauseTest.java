/*
 * Plays batting practice from the main menu until the ball is in flight, then pauses it twice:
 * once with the star key and once with a hide/show pair. The test checks that the panel saves play
 * state 1024 and holds the clock still, that resuming restores that state, and that the panel's
 * second row quits to screen 23.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends GameDriver {
    static final Class<?> C = GameCanvas.class;

    /**
     * Keys are only sent once pausePanelStage reaches 3, within 5.
     */
    static void panelOpen() throws Exception {
        waitFor("the pause panel", 5, new Condition() {
            public boolean holds() throws Exception { return intOf(C, "pausePanelStage") == 3; }
        });
    }

    /** Job 11: '*' or hide/show in play opens the pause panel; resume goes back, quit to the menus. */
    @Test
    public void pauseResumesTheSameStateOrQuitsToTheMenus() throws Exception {
        startGame();
        go(1, FIRE);
        pick(3);
        go(15, FIRE);
        pick(1);
        press(FIRE);
        waitState(1024, 40); // the ball is on its way
        press(STAR);
        assertEquals(8, GameCanvas.playState);
        assertEquals(1024, intOf(C, "previousPlayState"));
        int clock = intOf(C, "clock");
        panelOpen();
        assertEquals("time stands still", clock, intOf(C, "clock"));
        press(FIRE); // resume
        waitFor("the panel to close", 5, new Condition() {
            public boolean holds() { return GameCanvas.playState != 8; }
        });
        assertEquals(1024, GameCanvas.playState);
        // A drift of up to 3 is accepted, since the clock is not required to stand still while the
        // panel closes.
        assertEquals(clock, intOf(C, "clock"), 3);

        canvas.hideNotify();
        canvas.showNotify();
        assertEquals(8, GameCanvas.playState);
        panelOpen();
        press(DOWN);
        assertEquals(1, intOf(C, "pauseMenuRow"));
        press(FIRE); // quit
        go(23);
    }
}
