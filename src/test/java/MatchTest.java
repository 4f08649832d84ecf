import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest extends GameDriver {
    /**
     * Job 6: the set-up (teams, overs, preview, a squad swap, the toss) starts play; each innings
     * runs to the last ball of its chosen overs (that ball is made the last one to keep the test
     * short), the scorecards show between and after, and the result screen follows the scores.
     */
    @Test
    public void limitedOversMatchIsSetUpPlayedToItsEndAndScored() throws Exception {
        startGame();
        go(1, FIRE);
        go(42, DOWN, FIRE);                              // MATCH, command 2
        go(43, FIRE);                                    // team A stays TEAM 1
        press(RIGHT);                                    // team B: TEAM 3
        go(44, FIRE);
        go(45, FIRE);                                    // overs: the first choice, 5
        assertArrayEquals(new int[] {0, 2}, new int[] {GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]});
        assertEquals(1, GameScreen.gameMode);
        assertEquals(5, GameCanvas.oversPerInnings);
        assertEquals(1, GameCanvas.currentOver);
        go(46, FIRE);
        press(FIRE);                                     // mark row 0
        press(DOWN);
        press(FIRE);                                     // swap it with row 1
        assertEquals(1, GameScreen.squadOrder[0]);
        assertEquals(0, GameScreen.squadOrder[1]);
        tossAndPlay();
        assertNull("the menus' images are let go in play", get(GameScreen.class, "coinImage"));

        lastBall();
        playUntil("the innings break", 90, () -> GameCanvas.mode == 4 && screen() == 47);
        assertEquals(1, GameCanvas.inningsCompleted);
        assertTrue(GameScreen.inningsOver);
        go(57, STAR);                                    // the innings total
        go(47, FIRE);
        playUntil("the second innings", 60, () -> GameCanvas.mode == 16 && GameCanvas.currentOver == 1);
        lastBall();
        playUntil("the result", 90, () -> GameCanvas.mode == 4 && (screen() == 61 || screen() == 62));
        int result = screen();
        assertEquals(GameScreen.mode == 0 ? 61 : 62, result);
        if (GameCanvas.teamRuns[0] != GameCanvas.teamRuns[1])
            assertEquals(GameCanvas.teamRuns[0] > GameCanvas.teamRuns[1], result == 61);
        go(63, STAR);                                    // the full scorecard
        go(58, STAR);                                    // the totals
        go(63, FIRE);
        go(result, FIRE);
        go(1, FIRE);
    }
}
