import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest extends GameDriver {
    /** Job 5: of challenges 0 to 7 only the first unlockedCount (2) start; a locked one stays on 41. */
    @Test
    public void a_lockedChallengeDoesNotStart() throws Exception {
        startGame();
        go(1, FIRE);
        go(41, FIRE);                                    // CHALLENGE, command 1
        assertEquals(2, intOf(GameScreen.class, "unlockedCount"));
        press(RIGHT);
        press(RIGHT);                                    // challenge 3 (index 2)
        press(FIRE);
        frames(10);
        assertEquals(4, GameCanvas.mode);
        assertEquals(41, screen());
    }

    /**
     * Job 5: challenge 1 starts with its preset side, overs and pitch; its last ball (made the last
     * to keep the test short) ends it below 30 runs, which checkChallengeEnd scores as a loss (60).
     */
    @Test
    public void b_challengeStartsWithItsPresetsAndALossShows60() throws Exception {
        press(LEFT);
        press(LEFT);                                     // challenge 1 (index 0): bat for 30 in 5 overs
        press(FIRE);                                     // START, command 28
        waitFor("play", 30, () -> GameCanvas.mode == 16);
        assertEquals(0, GameScreen.gameMode);
        assertEquals(0, GameCanvas.challengeIndex);
        assertEquals(6, GameCanvas.sideTeams[1]);
        assertEquals(5, GameCanvas.oversPerInnings);
        assertEquals(1, intOf(GameCanvas.class, "userBatting"));
        assertEquals(1, intOf(GameCanvas.class, "pitchType"));
        lastBall();
        playUntil("the challenge's end", 90, () -> GameCanvas.mode == 4 && screen() != 47);
        assertEquals(60, screen());
        assertEquals(2, GameCanvas.challengeResult);
        assertEquals(2, intOf(GameScreen.class, "unlockedCount"));
        go(41, FIRE);
    }

    /**
     * Job 5: a wicket wins challenge 2 (bowl, take a wicket); winning the newest unlocked challenge
     * shows 59, unlocks challenge 3 and saves the count in mvc_opt.
     */
    @Test
    public void c_aWinShows59AndUnlocksTheNextChallengeInTheRecordStore() throws Exception {
        while (((int[]) get(GameScreen.class, "lineLengths"))[0] != 1) press(LEFT);  // 41 keeps 3
        go(51, FIRE);                                    // a bowling challenge: the bowler first
        playUntil("play", 60, () -> GameCanvas.mode == 16);
        assertEquals(20, GameCanvas.oversPerInnings);
        assertEquals(18, GameCanvas.currentOver);
        assertEquals(7, GameCanvas.sideTeams[1]);
        GameCanvas.teamWickets[GameCanvas.battingSide] = 1;   // the wicket
        playUntil("the challenge's end", 90, () -> GameCanvas.mode == 4 && screen() == 59);
        assertEquals(3, intOf(GameScreen.class, "unlockedCount"));
        assertEquals(1, ((int[]) get(GameScreen.class, "challengesWon"))[1]);
        RecordStore rs = RecordStore.openRecordStore("mvc_opt", false);
        byte[] rec = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        assertEquals(3, GameScreen.readIntBE(rec, 8));
        go(41, FIRE);
        while (((int[]) get(GameScreen.class, "lineLengths"))[0] != 2) press(RIGHT);
        press(FIRE);                                     // challenge 3 now starts
        waitFor("play", 30, () -> GameCanvas.mode == 16);
        assertEquals(2, GameCanvas.challengeIndex);
    }
}
