import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 9: the player bats (practice batting, user = side 0); then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattingTest extends GameDriver {
    static final Class<?> C = GameCanvas.class;

    static boolean inPlay() { return GameCanvas.mode == 16; }

    /** Shots timed with the keys, the ball flies and is chased, fire runs, the over ends. */
    @Test
    public void a_battingPracticeOverWithShotsAndRuns() throws Exception {
        startGame();
        press(LEFT); // sound on (the rule tests below listen for the effects)
        go(1, FIRE);
        pick(3);
        go(15, FIRE);
        pick(1);
        press(FIRE);
        waitFor("play", 30, new Condition() { public boolean holds() { return inPlay(); } });
        listenSounds();
        boolean flew = false, overEnded = false, shotThisBall = false, ranThisBall = false;
        int shots = 0, runs = 0;
        long end = System.currentTimeMillis() + 150000;
        while (System.currentTimeMillis() < end) {
            if (!inPlay()) {
                // A wicket ends the session on the scorecard (47), whose fire plays on; the end of
                // the over returns to the practice menu (23).
                if (GameCanvas.mode == 4 && screen() == 23) break;
                if (GameCanvas.mode == 4 && screen() == 47) press(FIRE);
                Thread.sleep(5);
                continue;
            }
            int st = GameCanvas.playState;
            if (st == 256) shotThisBall = ranThisBall = false;
            if (st == 16384) overEnded = true;
            if (st == 1024 && !shotThisBall && (ints("ballPos")[1] >> 16) >= 575) {
                display().keyPressed(DOWN); // a single tap of 8: shot 6, timed as the ball comes
                waitFor("the shot", 5, new Condition() {
                    public boolean holds() { return GameCanvas.playState != 1024 || !inPlay(); }
                });
                display().keyReleased(DOWN);
                shotThisBall = true;
                shots++;
            }
            if (st == 1 && !ranThisBall) {
                flew = true;
                ranThisBall = true;
                final int before = ints("teamRuns")[0];
                display().keyPressed(FIRE);
                waitFor("the run", 5, new Condition() {
                    public boolean holds() { return GameCanvas.playState != 1; }
                });
                display().keyReleased(FIRE);
                assertEquals(2, GameCanvas.playState);
                waitFor("the batsmen home", 10, new Condition() {
                    public boolean holds() { return GameCanvas.playState != 2; }
                });
                if (GameCanvas.playState == 1) {
                    assertEquals("one run for one crossing", before + 1, ints("teamRuns")[0]);
                    runs++;
                }
            }
            Thread.sleep(5);
        }
        assertTrue("shots played", shots >= 6);
        assertTrue("a hit ball reached the field (states 4, 1)", flew);
        assertTrue("a run taken with fire", runs >= 1);
        assertTrue("the over ended (16384)", overEnded);
        go(23);
    }

    /** Back into play from the practice menu; the thread is then stopped at the first run-up. */
    static void playAndFreeze() throws Exception {
        pick(0);
        press(FIRE);
        waitFor("the run-up", 40, new Condition() {
            public boolean holds() { return inPlay() && GameCanvas.playState == 512; }
        });
        freeze();
    }

    static int striker() throws Exception {
        int[] team = ints("batsmenAtCrease");
        return (Integer) call(C, "findSlot", new Class<?>[] {int.class},
            team[intOf(C, "strikerIndex")]);
    }

    static int[][] table(String name) throws Exception { return (int[][]) get(C, name); }

    static void runHome() throws Exception {
        for (int i = 0; i < 100 && GameCanvas.playState == 2; i++) step(1);
    }

    @Test
    public void b_eachCrossingCountsOneRunAndSwapsTheStrike() throws Exception {
        playAndFreeze();
        int[] bp = ints("ballPos"), runs = ints("teamRuns");
        bp[0] = 3000 << 16; // the ball rests deep in the field
        bp[1] = 3000 << 16;
        bp[2] = 0;
        bp[10] = 1;
        set(C, "waitStartClock", intOf(C, "clock"));
        set(C, "runProgress", 884);
        set(C, "runSpeed", -40);
        set(C, "runsThisBall", 0);
        set(C, "strikerIndex", 0);
        runs[0] = 0;
        set(C, "playState", 2);
        runHome();
        assertEquals(1, GameCanvas.playState);
        assertEquals(-884, intOf(C, "runProgress"));
        assertEquals(1, runs[0]);
        assertEquals(1, intOf(C, "runsThisBall"));
        assertEquals(1, intOf(C, "strikerIndex"));
        set(C, "pressedActions", 16); // fire: a second run back
        step(1);
        assertEquals(2, GameCanvas.playState);
        runHome();
        assertEquals(1, GameCanvas.playState);
        assertEquals(2, runs[0]);
        assertEquals(0, intOf(C, "strikerIndex"));
    }

    /** Shot 5 for a batsman of the other hand: its zone is x -30..60, centred on 15. */
    static int forwardSpeedOfShot5At(int x) throws Exception {
        ballAtTheBat(x, 700); // 34 short of shot 5's line at 734
        call(C, "updateBall", new Class<?>[0]);
        assertTrue("the shot is played", (Boolean) get(C, "ballStruck"));
        return Math.abs(ints("ballPos")[4]);
    }

    @Test
    public void ba_aShotOffTheCentreOfItsZoneGoesSlower() throws Exception {
        set(C, "strikerIndex", 0);
        int[] stats = table("battingStats")[ints("batsmenAtCrease")[0]], saved = stats.clone();
        stats[0] = 0;
        stats[1] = 50; // the reach is the zone's half-width, 45
        int centred = forwardSpeedOfShot5At(15);
        assertTrue(forwardSpeedOfShot5At(15 + 36) < centred);
        System.arraycopy(saved, 0, stats, 0, stats.length);
    }

    @Test
    public void bb_aMissedBallGoesThroughToTheKeeperAndTheBallEnds() throws Exception {
        int[] bp = ints("ballPos");
        int wickets = ints("teamWickets")[0];
        bp[0] = 0;
        bp[1] = 1540 << 16;
        bp[2] = 20 << 16;
        bp[3] = bp[5] = bp[10] = 0;
        bp[4] = 20 << 16;
        set(C, "ballStruck", false);
        set(C, "chosenShot", 8);
        set(C, "batsmanFrameStep", 0);
        set(C, "playState", 2048);
        step(1);
        assertEquals("the keeper takes it", 65536, GameCanvas.playState);
        for (int i = 0; i < 100 && GameCanvas.playState == 65536; i++) step(1);
        assertEquals("the next ball", 256, GameCanvas.playState);
        assertEquals(wickets, ints("teamWickets")[0]);
    }

    @Test
    public void c_boundaryScoresSixOnTheFullOrFourInPlaceOfTheRunsRun() throws Exception {
        int[] bp = ints("ballPos"), runs = ints("teamRuns");
        runs[0] = 10;
        set(C, "runsThisBall", 1);
        set(C, "hitterIndex", 0);
        set(C, "strikerIndex", 1);
        bp[0] = 0;
        bp[1] = 5200 << 16;
        bp[9] = 1; // no bounce since the hit
        call(C, "checkBoundary", new Class<?>[0]);
        assertEquals("one run taken back, six added", 15, runs[0]);
        assertEquals(131072, GameCanvas.playState);
        assertEquals(2, intOf(C, "boundaryType"));
        assertEquals(0, intOf(C, "strikerIndex"));
        bp[9] = 2;
        set(C, "runsThisBall", 0);
        call(C, "checkBoundary", new Class<?>[0]);
        assertEquals(19, runs[0]);
        assertEquals(1, intOf(C, "boundaryType"));
        waitFor("cheer (six) and clap (four)", 5, new Condition() {
            public boolean holds() { return soundStarted[2] && soundStarted[5]; }
        });
        step(51); // the commentary, then the ball is over (4096) and the next is bowled
        assertEquals(256, GameCanvas.playState);
    }

    @Test
    public void d_bowledCaughtAndRunOutEachTakeOneWicket() throws Exception {
        int[] bp = ints("ballPos"), wk = ints("teamWickets");
        int[][] how = table("dismissalTypes");
        int cp = intOf(C, "battingSide");
        // Bowled: the ball reaches the stumps (y 1036) within x ±27, below height 127.
        table("batsmanRuns")[cp][striker()] = 0;
        bp[0] = bp[6] = 0;
        bp[7] = 1030 << 16;
        bp[1] = 1040 << 16;
        bp[2] = bp[8] = 50 << 16;
        bp[3] = bp[4] = bp[5] = 0;
        wk[0] = 0;
        int out = striker();
        call(C, "checkBowled", new Class<?>[0]);
        assertEquals("bowled", 0, how[cp][out]);
        set(C, "playState", 1024);
        step(1);
        assertEquals("OUT banner", 4194304, GameCanvas.playState);
        step(10);
        assertEquals("the wicket counts once", 1, wk[0]);
        step(41);
        assertEquals("a duck walks off", 16777216, GameCanvas.playState);
        for (int i = 0; i < 300 && GameCanvas.playState == 16777216; i++) step(1);
        assertEquals(131072, GameCanvas.playState);
        waitFor("wickets, cheer, quack", 5, new Condition() {
            public boolean holds() { return soundStarted[1] && soundStarted[2] && soundStarted[3]; }
        });
        step(51); // commentary, the ball is over, the next batsman comes in (8388608)
        assertEquals(8388608, GameCanvas.playState);
        assertNotEquals("a new batsman", out, striker());
        for (int i = 0; i < 60 && GameCanvas.playState == 8388608; i++) step(1);
        assertEquals(256, GameCanvas.playState);

        // Caught: the edge crosses y 884 in the bat's band and carries to the keeper (±27 at 1036).
        set(C, "strikerIndex", 0);
        out = striker();
        int side = table("battingStats")[ints("batsmenAtCrease")[0]][0] == 1 ? 1 : -1;
        bp[0] = bp[6] = side * 30 << 16;
        bp[7] = 880 << 16;
        bp[1] = 890 << 16;
        bp[2] = 50 << 16;
        bp[3] = -side << 16;
        bp[4] = 20 << 16;
        call(C, "checkCatch", new Class<?>[] {int.class, int.class}, 6, 57933824);
        assertEquals("the appeal", 1048576, GameCanvas.playState);
        set(C, "catchSuccess", true);
        for (int i = 0; i < 100 && GameCanvas.playState != 4194304; i++) step(1);
        step(2);
        assertEquals("caught", 2, how[cp][out]);
        assertEquals(2, wk[0]);
        // A dropped catch takes no wicket.
        set(C, "wicketCounted", false);
        set(C, "catchSuccess", false);
        set(C, "playState", 2097152);
        step(3);
        assertEquals(4194304, GameCanvas.playState);
        assertEquals(2, wk[0]);

        // Run out: the wicket is broken while the batsmen are between the creases; a run just
        // credited on the way is taken back.
        ints("teamRuns")[0] = 5;
        set(C, "wicketBroken", false);
        set(C, "runProgress", 300);
        set(C, "runSpeed", 40);
        bp[1] = 1036 << 16; // at the striker's end
        set(C, "playState", 2);
        out = striker();
        call(C, "resolveRunOut", new Class<?>[0]);
        assertEquals("run out", 3, how[cp][out]);
        assertEquals(4, ints("teamRuns")[0]);
        assertEquals(4194304, GameCanvas.playState);
        waitFor("owzat", 5, new Condition() { public boolean holds() { return soundStarted[4]; } });
    }

    @Test
    public void e_sixLegalBallsMakeTheOverAndTheLastOverOrTenWicketsEndTheInnings() throws Exception {
        set(C, "oversPerInnings", 3); // three overs, the second being bowled
        set(C, "currentOver", 2);
        set(C, "ballsLeftInOver", 6);
        int[] wk = ints("teamWickets");
        wk[0] = 0;
        for (int ball = 1; ball <= 6; ball++) {
            set(C, "ballIsExtra", ball == 3); // the third is a wide and is bowled again
            call(C, "advanceTurn", new Class<?>[0]);
        }
        assertEquals(1, intOf(C, "ballsLeftInOver"));
        int end = intOf(C, "bowlingEnd");
        set(C, "strikerIndex", 0);
        call(C, "advanceTurn", new Class<?>[0]);
        assertEquals("a new over", 6, intOf(C, "ballsLeftInOver"));
        assertEquals(3, intOf(C, "currentOver"));
        assertEquals("ends change", 1 - end, intOf(C, "bowlingEnd"));
        assertEquals("strike changes", 1, intOf(C, "strikerIndex"));
        assertTrue("the innings goes on", (Boolean) get(C, "userBattingInProgress"));

        // The tenth wicket: the banner ends the innings (16384), then the match menus follow.
        wk[0] = 9;
        set(C, "wicketCounted", false);
        set(C, "catchChecked", false);
        set(C, "waitStartClock", intOf(C, "clock"));
        set(C, "playState", 4194304);
        for (int i = 0; i < 400 && GameCanvas.playState != 16384; i++) step(1);
        assertEquals(10, wk[0]);
        assertEquals(1, intOf(C, "ballsLeftInOver"));
        step(2);
        assertFalse("innings over", (Boolean) get(C, "userBattingInProgress"));
        assertEquals(4, intOf(C, "currentOver"));
        set(C, "running", true);
        go(23);
    }
}
