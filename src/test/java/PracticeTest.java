import static org.junit.Assert.*;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class PracticeTest extends GameDriver {
    /**
     * Job 4: each practice kind starts play of its game mode with the user batting or bowling the
     * chosen bowler, and its end returns to its own practice menu. Batting practice plays its last
     * ball to the end of the over; the others end through the pause panel's quit.
     */
    @Test
    public void practiceKindsPlayAndReturnToTheirMenus() throws Exception {
        startGame();
        go(1, FIRE);
        go(15, DOWN, DOWN, DOWN, FIRE);

        press(DOWN);
        press(FIRE);                                     // BATTING, command 21
        assertPlay(5, 1);
        waitFor("the batting practice menu", 90, new Condition() {
            public boolean holds() throws Exception {
                if (GameCanvas.mode == 16 && GameCanvas.ballsLeftInOver > 1)
                    GameCanvas.ballsLeftInOver = 1;             // the last ball of the one over
                if (GameCanvas.mode == 4 && screen() == 47)
                    press(FIRE);                         // a wicket shows the scorecard: play on
                return GameCanvas.mode == 4 && screen() == 23;
            }
        });
        go(15, STAR);

        go(51, DOWN, DOWN, FIRE);                        // PACE BOWLING, command 22
        go(52, FIRE);                                    // the bowler, then the field
        go(47, FIRE);
        press(FIRE);
        assertPlay(6, 0);
        assertTrue(GameCanvas.isPaceBowler(GameCanvas.currentBowler));
        quit(32);
        go(15, STAR);

        go(51, DOWN, DOWN, DOWN, FIRE);                  // SPIN BOWLING, command 23
        int[] list = (int[]) get(GameScreen.class, "availableBowlers");
        Set<Integer> spinners = new TreeSet<>(), reached = new TreeSet<>();
        for (int i = 0; i < list.length; i++)
            if (list[i] != -1 && !GameCanvas.isPaceBowler(list[i])) spinners.add(i);
        for (int i = 0; i <= list.length; i++) {           // down through the list and round
            reached.add(selected());
            press(DOWN);
        }
        assertEquals(spinners, reached);
        go(52, FIRE);
        go(47, FIRE);
        press(FIRE);
        assertPlay(7, 0);
        assertFalse(GameCanvas.isPaceBowler(GameCanvas.currentBowler));
        quit(39);
        go(15, STAR);

        go(56, FIRE);                                    // NETS
        press(DOWN);
        press(FIRE);                                     // BAT, command 103
        assertPlay(4, 1);
        quit(56);
        press(RIGHT);                                    // row 0: the second bowler
        press(DOWN);
        press(DOWN);
        press(FIRE);                                     // BOWL, command 105
        waitFor("the loading screen", 10, () -> GameCanvas.mode == 8);
        int second = ((int[]) get(GameScreen.class, "availableBowlers"))[2]; // let go once play starts
        assertPlay(4, 0);
        assertEquals(second, GameCanvas.currentBowler);
        quit(56);
        go(15, STAR);
    }

    /** Play (mode 16) of practice game mode gm; userBatting 1 = the user bats, 0 = the user bowls. */
    static void assertPlay(final int gm, int userBats) throws Exception {
        waitFor("practice play", 20, new Condition() {
            public boolean holds() { return GameCanvas.mode == 16; }
        });
        assertEquals(gm, GameScreen.gameMode);
        assertEquals(userBats, intOf(GameCanvas.class, "userBatting"));
        frames(20);
    }

    static Condition menu(final int screen) {
        return new Condition() {
            public boolean holds() { return GameCanvas.mode == 4 && screen() == screen; }
        };
    }

    /** '*' opens the pause panel, down and fire choose quit. */
    static void quit(int screen) throws Exception {
        press(STAR);
        waitFor("the pause panel", 10, new Condition() {
            public boolean holds() throws Exception { return intOf(GameCanvas.class, "pausePanelStage") == 3; }
        });
        press(DOWN);
        press(FIRE);
        waitFor("practice menu " + screen, 20, menu(screen));
    }
}
