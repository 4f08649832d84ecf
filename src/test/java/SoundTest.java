import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 12: the effects start through SoundManager only with sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends GameDriver {
    static final Class<?> C = GameCanvas.class;

    /** Batting practice from the main menu, until a ball is hit (the swing's moment). */
    static void hitABall() throws Exception {
        pick(3);
        go(15, FIRE);
        pick(1);
        press(FIRE);
        waitState(512, 40);
        long end = System.currentTimeMillis() + 90000;
        while (!(Boolean) get(C, "ballStruck") && System.currentTimeMillis() < end) {
            if (GameCanvas.playState == 1024 && (ints("ballPos")[1] >> 16) >= 575) {
                display().keyPressed(DOWN);
                waitFor("the shot", 5, new Condition() {
                    public boolean holds() { return GameCanvas.playState != 1024; }
                });
                display().keyReleased(DOWN);
            }
            Thread.sleep(5);
        }
        assertTrue("a ball was hit", (Boolean) get(C, "ballStruck"));
    }

    @Test
    public void a_withSoundOffNoEffectStarts() throws Exception {
        startGame(); // the first start's options: sound is off unless chosen
        go(1, FIRE);
        listenSounds();
        hitABall();
        frames(20);
        for (int i = 0; i < 6; i++) assertFalse("effect " + i, soundStarted[i]);
        press(STAR); // pause, quit, back to the main menu
        waitFor("the pause panel", 5, new Condition() {
            public boolean holds() throws Exception { return intOf(C, "pausePanelStage") == 3; }
        });
        press(DOWN);
        press(FIRE);
        go(23);
        go(15, STAR);
        go(1, STAR);
    }

    @Test
    public void b_withSoundOnTheSwingStartsAtTheHit() throws Exception {
        pick(4);
        go(4, FIRE); // options
        press(LEFT); // sound on
        go(1, FIRE);
        hitABall();
        waitFor("the swing", 5, new Condition() { public boolean holds() { return soundStarted[0]; } });
    }
}
