/*
 * Plays one over of practice pace bowling through the menus with real key presses, then checks
 * single bowling rules by setting the game's static fields and stepping its frames by reflection
 * through GameDriver. The tests run in name order and share one emulator and one game, so each
 * starts from the state the previous one left. The first test ends on the pace practice menu (32).
 * The second restarts play and freezes the game thread at the first ball (16), and the later tests
 * call updateGame, updateBall and advanceTurn directly on that frozen game.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 10: the player bowls (practice pace bowling, the computer bats as side 1); then its rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BowlingTest extends GameDriver {
    static final Class<?> C = GameCanvas.class;

    static boolean inPlay() { return GameCanvas.mode == 16; }

    /**
     * Holds the key until the play state has moved on from the given one or play has ended,
     * failing after 5 seconds, then releases it.
     */
    static void key(int key, final int from) throws Exception {
        display().keyPressed(key);
        waitFor("a step from state " + from, 5, new Condition() {
            public boolean holds() { return GameCanvas.playState != from || !inPlay(); }
        });
        display().keyReleased(key);
    }

    /** Side, delivery, aim and release with the keys; the computer bats; the over ends. */
    @Test
    public void a_paceBowlingPracticeOver() throws Exception {
        startGame();
        go(1, FIRE);
        pick(3);
        go(15, FIRE);
        pick(2);
        go(51, FIRE); // the bowler
        go(52, FIRE); // the field
        go(47, FIRE); // the scorecard
        press(FIRE);
        waitFor("play", 40, new Condition() { public boolean holds() { return inPlay(); } });
        // Each play state is a single bit, so its trailing-zero count indexes this flag; state
        // 2048, for example, marks slot 11.
        boolean[] seen = new boolean[26];
        boolean cpuShot = false, sideChosen = false;
        long end = System.currentTimeMillis() + 170000;
        // Stops when play leaves mode 16 at the end of the over, or after 170 seconds.
        while (inPlay() && System.currentTimeMillis() < end) {
            int st = GameCanvas.playState;
            seen[Integer.numberOfTrailingZeros(st)] = true;
            int[] aim = ints("pitchTarget");
            // State 16 is the choice of side: RIGHT, then fire once the side is read.
            if (st == 16) {
                press(RIGHT);
                sideChosen |= intOf(C, "bowlerSide") == 1;
                key(FIRE, 16);
            } else if (st == 32) {
                press(UP);
                key(FIRE, 32);
            } else if (st == 64 && aim[1] >= 680 && aim[1] <= 760) {
                key(FIRE, 64);
            } else if (st == 128 && Math.abs(aim[0]) <= 40
                    && intOf(C, "clock") - intOf(C, "waitStartClock") > 10) {
                key(FIRE, 128);
            } else if (st == 2048 && intOf(C, "chosenShot") != -1) {
                cpuShot = true;
            }
            Thread.sleep(5);
        }
        assertTrue("side chosen with the keys", sideChosen);
        for (int st : new int[] {16, 32, 64, 128, 512, 1024, 2048})
            assertTrue("state " + st, seen[Integer.numberOfTrailingZeros(st)]);
        assertTrue("the computer played a shot", cpuShot);
        go(32); // the over done, the pace practice menu
    }

    /**
     * Starts from the pace practice menu left by the first test, passes the bowler, field and
     * scorecard screens, and freezes once the first ball awaits its side (16).
     */
    static void playAndFreeze() throws Exception {
        pick(0);
        go(51, FIRE);
        go(52, FIRE);
        go(47, FIRE);
        press(FIRE);
        waitFor("the first ball", 40, new Condition() {
            public boolean holds() { return inPlay() && GameCanvas.playState == 16; }
        });
        freeze();
    }

    @Test
    public void b_aWideGivesTheBattingSideARunAndIsBowledAgain() throws Exception {
        playAndFreeze();
        int[] runs = ints("teamRuns");
        int cp = intOf(C, "battingSide");
        assertEquals("the computer bats", 1, cp);
        runs[1] = 0;
        set(C, "ballsLeftInOver", 4);
        set(C, "playState", 32768);
        // A single frame in the wide state (32768) should give side 1 its run and move to 8192. Up
        // to 60 more frames then lead back to the delivery choice without spending a ball.
        step(1);
        assertEquals(8192, GameCanvas.playState);
        assertEquals(1, runs[1]);
        for (int i = 0; i < 60 && GameCanvas.playState == 8192; i++) step(1);
        assertEquals("the ball again", 32, GameCanvas.playState);
        assertEquals("not a ball of the over", 4, intOf(C, "ballsLeftInOver"));
    }

    @Test
    public void c_theComputerRunsOnlyWhenTheBallLandsFarFromTheChaser() throws Exception {
        int[][] markers = (int[][]) get(C, "chaseTargets"), at = (int[][]) get(C, "fielderPositions");
        int chaser = ints("chasingFielders")[0];
        int[] bp = ints("ballPos");
        bp[10] = 1;
        set(C, "ballThrown", false);
        set(C, "runProgress", 884);
        set(C, "waitStartClock", intOf(C, "clock"));
        // Positions are 16.16 fixed point, so 500 << 16 places the landing point 500 units from
        // the chaser.
        markers[0][0] = at[chaser][0] + (500 << 16); // lands near the chaser: they stay
        markers[0][1] = at[chaser][1];
        set(C, "playState", 1);
        call(C, "updateGame", new Class<?>[0]);
        assertEquals(1, GameCanvas.playState);
        markers[0][0] = at[chaser][0] + (1500 << 16); // far from him: they run
        call(C, "updateGame", new Class<?>[0]);
        assertEquals(2, GameCanvas.playState);
        assertEquals(-40, intOf(C, "runSpeed"));
    }

    @Test
    public void d_aThrowInTheWicketFielderReachOnOneFrameOnlyEndsTheBall() throws Exception {
        int[][] at = (int[][]) get(C, "fielderPositions");
        at[0][0] = at[1][0] = 0;
        at[0][1] = 1036 << 16;
        at[1][1] = -1036 << 16; // both at their wickets
        int[] bp = ints("ballPos");
        bp[0] = 20 << 16; // held 300 units up the line 20 units beside the wicket
        bp[1] = -736 << 16;
        bp[2] = 150 << 16;
        bp[9] = 2;
        bp[10] = bp[11] = 0;
        set(C, "catchPossible", false);
        set(C, "runProgress", -884);
        set(C, "runSpeed", 0);
        // throwBall sets the ball's per-frame motion in bp[4], which the next line uses.
        call(C, "throwBall", new Class<?>[] {int.class, int.class}, 20 << 16, -1036 << 16);
        bp[1] = (-1036 << 16) - 3 * bp[4]; // the third frame is 20 units from fielder 1, the others over 100
        set(C, "playState", 1);
        // At most 10 frames are allowed for the throw to reach the wicket and end the ball.
        for (int i = 0; i < 10 && GameCanvas.playState == 1; i++) call(C, "updateGame", new Class<?>[0]);
        assertEquals("the ball is dead", 4096, GameCanvas.playState);
    }

    @Test
    public void da_theComputerTriesAShotOnceABall() throws Exception {
        set(C, "strikerIndex", 0);
        // The striker's hurtBallsLeft is zeroed so that injury does not affect the shot.
        ints("hurtBallsLeft")[0] = 0;
        int[] stats = ((int[][]) get(C, "battingStats"))[ints("batsmenAtCrease")[0]], saved = stats.clone();
        stats[0] = 1; // shot 5's zone is x -60..30
        stats[2] = 50; // skill 50: 60 shots in 100
        int played = 0;
        // Each ball has five ticks in which to swing. At 60 shots in 100, about 120 of 200 balls
        // are expected, so the bound of 160 still allows chance but rejects a shot on almost every
        // ball.
        for (int ball = 0; ball < 200; ball++) {
            ballAtTheBat(-15, 850); // 34 short of the line at 884, for five ticks of its window
            for (int tick = 0; tick < 5; tick++) call(C, "updateBall", new Class<?>[0]);
            if ((Boolean) get(C, "ballStruck")) played++;
        }
        // The stats are restored before the assertion, so a failure does not leave changed batting
        // stats for the later tests.
        System.arraycopy(saved, 0, stats, 0, stats.length);
        assertTrue(played + " of 200", played < 160);
    }

    @Test
    public void e_inAMatchTheEndOfAnOverLeadsToTheBowlerChoice() throws Exception {
        set(GameScreen.class, "gameMode", 1); // a limited-overs match of five overs
        set(C, "oversPerInnings", 5);
        set(C, "currentOver", 1);
        set(C, "ballsLeftInOver", 1);
        set(C, "ballIsExtra", false);
        // The last ball of over 1 takes advantage to over 2. The test then turns running back on
        // so the menus come to the bowler choice (51) and then the field (52).
        call(C, "advanceTurn", new Class<?>[0]);
        assertEquals(2, intOf(C, "currentOver"));
        set(C, "running", true);
        go(51);
        go(52, FIRE);
    }
}
