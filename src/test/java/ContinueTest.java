import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest extends GameDriver {
    /**
     * Job 8: a match left after a ball is offered again on screen 3; continue resumes its score,
     * wickets, overs, batsmen, bowler and teams from the record store, new game clears the store
     * and starts the set-up. A challenge left the same way is offered on screen 3 as well.
     */
    @Test
    public void leftGameIsOfferedAndContinuedOrStartedAfresh() throws Exception {
        startGame();
        go(1, FIRE);
        go(42, DOWN, FIRE);
        go(43, FIRE);
        press(RIGHT);
        go(44, FIRE);
        go(45, FIRE);
        go(46, FIRE);
        tossAndPlay();
        playUntil("a ball", 90, () -> GameCanvas.mode == 16 && GameCanvas.ballsLeftInOver < 6);
        frames(5);
        String saved = state();
        quitPlay();
        waitFor("the main menu", 30, () -> GameCanvas.mode == 4 && screen() == 1);

        row(1);
        go(3, FIRE);                                     // MATCH again: the saved game
        press(FIRE);                                     // CONTINUE, command 4
        waitFor("play", 30, () -> GameCanvas.mode == 16);
        assertEquals(saved, state());
        quitPlay();
        waitFor("the main menu", 30, () -> GameCanvas.mode == 4 && screen() == 1);

        row(1);
        go(3, FIRE);
        go(42, DOWN, FIRE);                              // NEW GAME, command 5
        go(1, STAR);
        row(1);
        go(42, FIRE);                                    // the store no longer holds a game

        go(1, STAR);
        row(0);
        go(41, FIRE);                                    // CHALLENGE
        press(FIRE);                                     // challenge 1
        playUntil("a ball", 90, () -> GameCanvas.mode == 16 && GameCanvas.ballsLeftInOver < 6);
        frames(5);
        quitPlay();
        waitFor("the main menu", 30, () -> GameCanvas.mode == 4 && screen() == 1);
        row(0);
        go(3, FIRE);
        go(41, DOWN, FIRE);
    }

    static void row(int r) throws Exception {
        while (selected() < r) press(DOWN);
        while (selected() > r) press(UP);
    }

    /** Score, wickets, overs, balls left, batsmen, bowler and teams of the game in play. */
    static String state() throws Exception {
        int[] batsmen = ints("batsmenAtCrease");
        return GameCanvas.teamRuns[0] + "/" + GameCanvas.teamWickets[0] + " " + GameCanvas.teamRuns[1]
            + "/" + GameCanvas.teamWickets[1] + " over " + GameCanvas.currentOver + " balls " + GameCanvas.ballsLeftInOver
            + " batsmen " + batsmen[0] + "," + batsmen[1] + " bowler " + GameCanvas.currentBowler + " teams "
            + GameCanvas.sideTeams[0] + "," + GameCanvas.sideTeams[1];
    }
}
