import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Starts MVIC2006 headless in MicroEmulator inside the test's JVM (one MIDlet per JVM: surefire
 * forks a JVM per test class), presses keys on its canvas and reads the game's own static state.
 */
abstract class GameDriver {
    static final int UP = 0x32, DOWN = 0x38, LEFT = 0x34, RIGHT = 0x36, FIRE = 0x35, STAR = 0x2A;

    interface Condition { boolean holds() throws Exception; }

    static GameCanvas canvas;

    /** Launches the MIDlet and waits for the menus (mode 4). */
    static void startGame() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MVIC2006"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor("the MIDlet", 20, new Condition() {
            public boolean holds() {
                return GameCanvas.midlet != null && ((MVIC2006) GameCanvas.midlet).canvas != null;
            }
        });
        canvas = ((MVIC2006) GameCanvas.midlet).canvas;
        waitFor("the menus", 40, new Condition() {
            public boolean holds() { return GameCanvas.mode == 4 && screen() >= 0; }
        });
        frames(5);
    }

    static void waitFor(String what, int seconds, Condition c) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (mode " + GameCanvas.mode
                    + ", screen " + screen() + ", state " + GameCanvas.gameState2 + ")");
            Thread.sleep(20);
        }
    }

    /** Lets n frames of the game loop (about 66 ms each) pass. */
    static void frames(int n) throws Exception {
        Thread.sleep(70L * n);
    }

    /** Holds a key for two frames, then releases it and lets the press animation settle. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        frames(2);
        canvas.keyReleased(key);
        frames(12);
    }

    /** Presses keys until the menus show the wanted screen. */
    static void go(int screenId, int... keys) throws Exception {
        for (int k : keys) press(k);
        final int want = screenId;
        waitFor("screen " + screenId, 10, new Condition() {
            public boolean holds() { return GameCanvas.mode == 4 && screen() == want; }
        });
    }

    static int screen() {
        try { return ((Integer) get(GameScreen.class, "screenId")).intValue(); }
        catch (Exception e) { return -1; }
    }

    static int selected() throws Exception {
        return ((Integer) get(GameScreen.class, "selectedIndex")).intValue();
    }

    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int intOf(Class<?> c, String name) throws Exception {
        return ((Integer) get(c, name)).intValue();
    }

    static Object call(Class<?> c, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }
}
