import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TournamentTest extends GameDriver {
    /**
     * Job 7: a random draw of all 8 teams, then each round from the bracket (55) through the
     * preview, squad and toss into play; a won round halves the field and leads to the next round,
     * the third to the champions' screen (64). Each round is won through the pause panel's quit
     * row with its key code (checkCheatCode row 0: 100 runs to 50) to keep the test short.
     */
    @Test
    public void tournamentDrawsEightTeamsAndPlaysEachRoundToTheChampion() throws Exception {
        startGame();
        go(1, FIRE);
        go(53, DOWN, DOWN, FIRE);                        // TOURNAMENT, command 3
        press(RIGHT);                                    // TEAM 2
        go(54, FIRE);
        go(55, FIRE);                                    // START, command 94: the draw
        int[] draw = ((int[]) get(GameScreen.class, "tournamentTeams")).clone();
        Arrays.sort(draw);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, draw);
        assertEquals(1, GameCanvas.sideTeams[0]);
        assertEquals(5, GameCanvas.oversPerInnings);
        for (int round = 1; round <= 3; round++) {
            go(45, FIRE);
            int opponent = GameCanvas.sideTeams[1];
            assertNotEquals(1, opponent);
            assertTrue(drawn(opponent));
            go(46, FIRE);
            tossAndPlay();
            quitPlay(LEFT, LEFT, RIGHT, RIGHT, LEFT, RIGHT, RIGHT, RIGHT);
            waitFor("the scorecard", 30, () -> GameCanvas.mode == 4 && screen() == 47);
            go(61, FIRE);
            go(round < 3 ? 55 : 64, FIRE);               // command 107
            assertEquals(round, intOf(GameScreen.class, "winCount"));
            if (round < 3) {
                assertEquals(8 >> round, intOf(GameScreen.class, "teamsLeft"));
                assertTrue(drawn(1));
                assertFalse(drawn(opponent));
            }
        }
        go(1, FIRE);
    }

    /** Whether team is among the first teamsLeft entries of the draw. */
    static boolean drawn(int team) throws Exception {
        int[] cards = (int[]) get(GameScreen.class, "tournamentTeams");
        for (int i = 0; i < intOf(GameScreen.class, "teamsLeft"); i++) if (cards[i] == team) return true;
        return false;
    }
}
