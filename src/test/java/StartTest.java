import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {
    /** Job 1: splash, loading screen with its hint, then the main menu. */
    @Test
    public void startsThroughSplashAndLoadingToMainMenu() throws Exception {
        startGame();
        assertEquals(4, GameCanvas.mode);
        // The first start opens the options (sound on/off); their OK leads to the main menu.
        assertEquals(0, screen());
        assertFalse(GameCanvas.firstRun);
        go(1, FIRE);
    }
}
