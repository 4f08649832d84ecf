import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest extends GameDriver {
    /**
     * Job 13: EXIT (command 26) sets mode 64, the loop stops and calls notifyDestroyed. Without
     * --quit MicroEmulator then destroys the MIDlet and shows its launcher; the JVM goes on.
     */
    @Test
    public void exitEndsTheGame() throws Exception {
        startGame();
        go(1, FIRE);
        final Thread loop = (Thread) get(GameCanvas.class, "gameThread");
        assertSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
        press(UP);                                       // wraps to EXIT, the last row
        assertEquals(6, selected());
        press(FIRE);
        assertEquals(64, GameCanvas.mode);
        waitFor("notifyDestroyed", 10, new Condition() {
            public boolean holds() { return MIDletBridge.getCurrentMIDlet() instanceof Launcher; }
        });
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(get(GameCanvas.class, "gameThread"));
    }
}
