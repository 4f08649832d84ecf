import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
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
                    + ", screen " + screen() + ", state " + GameCanvas.playState + ")");
            Thread.sleep(20);
        }
    }

    /** Lets n frames of the game loop (about 66 ms each) pass. */
    static void frames(int n) throws Exception {
        Thread.sleep(70L * n);
    }

    /** Holds a key for two frames, then releases it and lets the press animation settle. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        frames(2);
        display().keyReleased(key);
        frames(12);
    }

    /**
     * The emulator's own key path: key events queue with the paint events as on a device. (Called
     * straight from the test thread, a press landing while mode 4 paints is cleared unseen.)
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess();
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

    /** Presses DOWN until the menu's selected row is the wanted one. */
    static void pick(int row) throws Exception {
        for (int i = 0; i < 20 && selected() != row; i++) press(DOWN);
    }

    static void waitState(final int state, int seconds) throws Exception {
        waitFor("state " + state, seconds, new Condition() {
            public boolean holds() { return GameCanvas.playState == state; }
        });
    }

    static int[] ints(String name) throws Exception { return (int[]) get(GameCanvas.class, name); }

    /**
     * Plays on as a player would until done holds: fire in the menus (scorecards, bowler, field),
     * and where the player bowls fire for side, delivery and run-up, released at a good length.
     */
    static void playUntil(String what, int seconds, Condition done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) waitFor(what, 0, done);
            int st = GameCanvas.playState;
            if (GameCanvas.mode == 4 || GameCanvas.mode == 16 && (st == 16 || st == 32)) press(FIRE);
            else if (GameCanvas.mode == 16 && st == 64 && Math.abs(ints("pitchTarget")[1] - 800) < 30) {
                display().keyPressed(FIRE);
                frames(1);
                display().keyReleased(FIRE);
            } else Thread.sleep(10);
        }
    }

    /** Makes the ball in play the last of its innings: the final over's last ball. */
    static void lastBall() throws Exception {
        GameCanvas.currentOver = GameCanvas.oversPerInnings;
        GameCanvas.ballsLeftInOver = 1;
    }

    /** '*' in play opens the pause panel; its quit row takes the given keys, then fire quits. */
    static void quitPlay(int... keys) throws Exception {
        waitFor("play", 30, () -> GameCanvas.mode == 16);
        for (int i = 0; i < 5 && GameCanvas.playState != 8; i++) press(STAR);
        waitFor("the pause panel", 10, () -> intOf(GameCanvas.class, "pausePanelStage") == 3);
        press(DOWN);
        for (int k : keys) press(k);
        press(FIRE);
    }

    /** From the squad (46): done, heads, the coin, bat (or the bowler and field), play. */
    static void tossAndPlay() throws Exception {
        go(48, STAR);
        go(49, FIRE);
        waitFor("the coin", 20, () -> intOf(GameScreen.class, "coinPhase") == 2);
        press(FIRE);
        waitFor("the toss", 10, () -> screen() != 49);
        playUntil("play", 60, () -> GameCanvas.mode == 16);
    }

    static javax.microedition.lcdui.Graphics offscreen;

    /** Stops the game thread's frames (paint returns at once) so the test steps them itself. */
    static void freeze() throws Exception {
        set(GameCanvas.class, "running", false);
        frames(3);
        offscreen = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
    }

    /** n frames as paint runs them in mode 16: handleKey, updateGame, drawState. */
    static void step(int n) throws Exception {
        Class<?> c = GameCanvas.class;
        for (int i = 0; i < n; i++) {
            call(c, "handleKey", new Class<?>[] {int.class}, intOf(c, "pressedActions"));
            call(c, "updateGame", new Class<?>[0]);
            call(c, "drawState", new Class<?>[] {javax.microedition.lcdui.Graphics.class}, offscreen);
        }
    }

    /** Shot 5 chosen and in its swing window; the ball at x, 60 up, holding at y along the pitch. */
    static void ballAtTheBat(int x, int y) throws Exception {
        int[] bp = ints("ballPos");
        bp[0] = bp[6] = x << 16;
        bp[1] = bp[7] = y << 16;
        bp[2] = bp[8] = 60 << 16;
        bp[3] = bp[5] = 0;
        bp[4] = 20 << 16;
        set(GameCanvas.class, "ballStruck", false);
        set(GameCanvas.class, "swingFinished", false);
        set(GameCanvas.class, "chosenShot", 5);
        set(GameCanvas.class, "batsmanFrame", 57);
    }

    static final boolean[] soundStarted = new boolean[6];

    /** Records each effect player SoundManager starts (MicroEmulator reports it when it ends). */
    static void listenSounds() throws Exception {
        Object[] players = (Object[]) get(SoundManager.class, "players");
        for (int i = 0; i < 6; i++) {
            final int k = i;
            ((javax.microedition.media.Player) players[i]).addPlayerListener(
                new javax.microedition.media.PlayerListener() {
                    public void playerUpdate(javax.microedition.media.Player p, String e, Object d) {
                        soundStarted[k] = true;
                    }
                });
        }
    }
}
