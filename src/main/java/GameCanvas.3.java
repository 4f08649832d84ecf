/*
 * Holds a game's whole match state in static fields and moves it forward one ball at a time.
 * resetGame restores ball, fielders, camera and timing before each delivery, then hands the next
 * screen state to setScreen through scheduleNext. advanceTurn runs after each ball: it counts the
 * ball, replaces an unavailable player, closes overs and innings, picks the next cell through
 * pickNextTarget and canUse, and saves a record. generateWave fills a side's scorecard with random
 * totals, and checkLevelEnd tests goals that depend on the strategy in mode 0. Every method shares
 * the same statics, so arrays such as ballPos, basePositions, fielderPositions, matchLog and
 * angleTable must exist before these methods run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static byte[] keyMap;
    public static int activeIndex;
    public static GameScreen gameState;
    private static int runs;
    private static int frameCountdown;
    public static int counter;
    public static boolean firstRun;

    public static String[] musicNames = {"music"};
    private static Image imgScrollBar;
    public static boolean paused = false;
    private static Image[] backImages;
    private static Image batsmanImage;
    private static short[] batsmanFrames;
    private static Image imgBezel;
    private static Image backdrop;
    public static Image imgAtlas;
    private static Image background2;
    private static byte[] crowdData;
    public static Image imageLogo;
    private static Image imgScoreBox;
    private static Image imgLogo;
    private static Image imgBackBorder;
    private static byte[][] batterFrames;
    private static short[] angleTable;
    private static int[] cachedTable;
    /**
     * Compared against 8388608 (1<<23) throughout; in that state resetGame leaves ballSpeed2 alone
     * and scheduleNext only records the clock instead of switching screens.
     */
    public static int gameState2;
    /**
     * ballSpeed2 is never used as a speed here: resetGame sets it to 16, 32 or 256 and
     * scheduleNext passes it to setScreen as the next screen state.
     */
    private static int cameraY, ballSpeed2;
    private static int batterY, animCounter;
    /**
     * Positions in ballPos are 16.16 fixed point, since ballPos[1] is set to bowlerStartY << 16;
     * resetGame writes entries 1, 2 and 9 to 11, so the array needs at least 12 elements.
     */
    private static int[] ballPos;
    private static int playerIndex;
    /**
     * Lineup ids of the two players currently in, indexed by playerIndex; at the end of an over
     * advanceTurn flips playerIndex rather than swapping these entries.
     */
    public static int[] teamIds = {0, 1};
    /**
     * One row per side (indexed by currentPlayer), one column per lineup slot: 1 while the slot
     * may still come in, 0 once used; assignFreeSlot only picks slots holding 1.
     */
    public static int[][] fieldersAvailable = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    /**
     * Per-slot state where -1 means none; generateWave stores a random 0 to 3 for each slot it
     * closes.
     */
    public static int[][] fielderState = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Per-slot totals written by generateWave; the slot after the last closed one receives
     * whatever remains.
     */
    public static int[][] fielderCount = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int cameraMode, aimX, aimY, chosenItem;
    private static boolean ballStruck;
    private static boolean isOut;
    private static int boardWidth, acceleration, animFrame,
            animTick, baseIndex;
    /**
     * Per-player countdown: advanceTurn lowers each positive entry by one every ball, and
     * assignFreeSlot and the second-innings setup set it back to zero.
     */
    private static int[] batterScores = {0, 0};
    private static int newBatterIndex;
    /**
     * Balls counted for each of the two players in; advanceTurn adds one for playerIndex on every
     * ball, counted or not.
     */
    private static int[] bowlerScores = {0, 0};
    private static int carFrame, focusSlot,
            dialogY, dialogTimer;
    private static boolean active;
    /**
     * Two rows of six values; resetGame mirrors the first value (-10<<16 and 10<<16) and gives
     * both rows the same remaining values.
     */
    private static int[][] matchLog;
    private static boolean ballHeld;
    private static int ballsBowled, highlightIndex, ballStartX, bowlingSide, difficulty;
    private static int[] ballOffset = {0, 0};
    private static int totalRuns3, totalRuns2, bowlerStartY;
    public static int cellIndex;
    private static int delayA, cellSize, delayC;
    /**
     * dismissalIndex keeps the cellIndex of the last two completed overs, newest first, and
     * ballDirection keeps a count shifted along with it at the end of each over in advanceTurn.
     */
    private static int[] dismissalIndex = {-1, -1}, ballDirection = {1, 1};
    /**
     * How many overs each of the 14 cells has been used for in this innings; canUse compares it
     * with a limit and pickNextTarget clears it when no cell in its list passes.
     */
    public static int[] ballResults = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[][] fielderPositions;
    public static int fielderSet;
    private static int[][] basePositions;
    private static boolean newDelivery, ballReturned, playing, gameOver;

    public static final int[][] palette = {
            {32, 62, 192}, {247, 242, 39}, {17, 118, 255}, {58, 126, 40},
            {195, 56, 97}, {203, 114, 0}, {49, 49, 49}, {40, 68, 201}
    };

    public static int[][] playerStats;
    public static int[][] levelData3;
    public static int difficulty2;
    public static int awayScore;
    public static int[] bestScores = {0, 0};

    public static int inningsLimit;
    public static int ballsFaced;
    public static int oversBowled;
    /**
     * Balls left in the current over: set to 6 when an over starts and lowered by advanceTurn only
     * for balls that count, so 6 marks the first ball for resetGame.
     */
    public static int batStyle;
    public static int currentPlayer;
    /**
     * Per-side total indexed by currentPlayer; generateWave sets it directly for a simulated side,
     * and updateDifficulty divides it by completed overs.
     */
    public static int[] playCounts = {0, 0};

    private static int ballSpeed;

    /**
     * Per-side count of closed lineup slots as drawn by generateWave; checkLevelEnd compares it
     * with limits that depend on the strategy.
     */
    public static int[] roundCounts = {0, 0};

    private static boolean endRoundSent;

    public static int[] lastScores = {0, 0};
    private static int fielderZone;
    /**
     * ballInAir marks a ball that must not shorten the over; advanceTurn copies it into
     * ballBounced and clears it, so ballBounced describes the previous ball when resetGame reads
     * it.
     */
    private static boolean ballInAir, ballBounced;
    public static boolean finished, abortFlag;
    private static boolean ballDelivered;
    private static int fielderStart;
    /**
     * cpuCount receives 1 or 2 from checkLevelEnd just before endInnings, depending on which of
     * the strategy's two tests was met.
     */
    public static int aiStrategy, cpuCount;
    private static int lastDecision, hintCounter;
    private static boolean catchChecked;
    private static int animStep;
    /**
     * For each side, the deeper lineup slot of the two players in, recorded by advanceTurn each
     * ball unless checkLevelEnd ended the innings.
     */
    public static int[] sideMaxValue = {0, 0};
    private static int[] fieldingWickets = {0, 0};

    private static int leftTotal, panelX,
            animFrame2, crowdNoise, crowdLevel,
            crowdTarget;

    private static boolean fadeIn;
    private static int clock, animFrameMark;
    private static boolean catchDone;

    // Resets the ball, fielder and camera state before the next delivery
    private static void resetGame() {
        // Besides clearing per-ball flags, this restores fielders from basePositions, picks pitch
        // constants for the cell, chooses the next screen state and always ends with
        // renderBoard(true). ballPos[2] here is 150<<16 in the 16.16 format.
        ballPos[2] = 9830400;
        ballPos[9] = 0;
        ballPos[10] = 0;
        ballPos[11] = 0;
        cameraMode = 0;
        aimX = 0;
        aimY = 1;
        chosenItem = -1;
        ballStruck = false;
        isOut = false;
        boardWidth = 884;
        acceleration = 0;
        animFrame = 9;
        animTick = 2;
        ballSpeed = 0;
        carFrame = 24;
        focusSlot = -1;
        fielderZone = -1;
        ballOffset[0] = 0;
        ballOffset[1] = 800;
        delayC = 3;

        // fielderPositions is a working copy, so the layout in basePositions survives changes
        // during play; both need 11 rows of at least two values.
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = basePositions[i][0];
            fielderPositions[i][1] = basePositions[i][1];
        }

        newDelivery = true;
        ballReturned = false;
        playing = false;
        gameOver = false;
        dialogY = 10;
        dialogTimer = 2;
        active = false;
        ballHeld = false;
        ballStartX = -655360;
        ballsBowled = 0;
        highlightIndex = 1;
        // The two rows start mirrored across x = 0, at -10<<16 and 10<<16.
        matchLog[0][0] = -655360;
        matchLog[1][0] = 655360;
        for (int i = 0; i < 2; i++) {
            matchLog[i][1] = 67895296;
            matchLog[i][2] = 8323072;
            matchLog[i][3] = 0;
            matchLog[i][4] = 0;
            matchLog[i][5] = 0;
        }

        // The two pitch setups differ in delayA, bowlerStartY and cellSize; this choice must
        // precede the shift of bowlerStartY into ballPos[1] just below.
        if (hasBlockingTile(cellIndex)) {
            delayA = 0;
            bowlerStartY = -3384;
            cellSize = 4;
        } else {
            delayA = 1;
            bowlerStartY = -2256;
            cellSize = 16;
        }
        ballPos[1] = bowlerStartY << 16;
        batterY = 0;
        cameraY = 4096;
        fadeIn = false;
        catchChecked = false;
        hintCounter = 0;
        animStep = 0;
        endRoundSent = false;
        catchDone = false;

        // When paused or already in the 1<<23 state, ballSpeed2 keeps its previous value.
        if (!paused && gameState2 != 8388608) {
            if (difficulty2 == 0) {
                // ballSpeed2 becomes 16 on the first ball of an over (batStyle 6, or 5 and 6 in
                // mode 0 with strategy 7) when the previous ball counted, and 32 otherwise;
                // batStyle 6 with ballBounced true gives 32.
                if (((GameScreen.gameMode == 0 && aiStrategy == 7 && batStyle >= 5 && !ballBounced) || (GameScreen.gameMode != 0 || aiStrategy != 7) && batStyle >= 6 && !ballBounced)) {
                    ballSpeed2 = 16;
                } else {
                    ballSpeed2 = 32;
                }
            } else {
                if (batStyle == 6 && !ballBounced) {
                    // If randomInRange(1, 2) returns 1 or 2, bowlingSide becomes -1 or +1; mode 4
                    // always uses -1.
                    bowlingSide = (GameScreen.gameMode == 4) ? -1 : -1 + 2 * (randomInRange(1, 2) - 1);
                }
                ballSpeed2 = 256;
            }
        }

        // These modes always keep the first player on strike.
        if ((GameScreen.gameMode == 0 && (aiStrategy == 5 || aiStrategy == 7)) || (GameScreen.gameMode == 4 && difficulty2 == 1))
            playerIndex = 0;
        // A zero first stat for the player on strike moves the fielders to the other side by
        // negating every x; this must follow the copy loop above or the copy would undo it.
        if (playerStats[teamIds[playerIndex]][0] == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPositions[i][0] = -basePositions[i][0];
            }
        }


        fieldingWickets[0] = 0;
        fieldingWickets[1] = 0;
        leftTotal = 0;
        panelX = crowdData[0];
        animFrame2 = difficulty2 == 0 ? -1 : 0;
        crowdNoise = -batterFrames[1][4];
        crowdLevel = 0;
        crowdTarget = 2;
        // computeStartValue reads cellIndex and difficulty, so both must already be current;
        // totalRuns3 starts equal to totalRuns2.
        if (difficulty2 == 0) {
            totalRuns2 = computeStartValue();
            totalRuns3 = totalRuns2;
        }
        animCounter = 0;
        clock = 0;
        if (!paused) {
            scheduleNext();
        }
        renderBoard(true);
    }

    /**
     * A pending ballDelivered switches to the 1<<23 state and stamps animFrameMark with clock;
     * otherwise the ballSpeed2 chosen by resetGame is used, and inside that state only the stamp
     * changes. ballDelivered is cleared on every path, so one delivered ball triggers the switch
     * once.
     */
    private static void scheduleNext() {
        if (gameState2 != 8388608) {
            if (ballDelivered) {
                animFrameMark = clock;
                setScreen(8388608);
            } else {
                setScreen(ballSpeed2);
            }
        } else {
            animFrameMark = clock;
        }
        ballDelivered = false;
    }

    /**
     * Fakes a whole innings for side currentPlayer. In the first innings (awayScore 0) the total
     * is drawn from 200 to 350 when inningsLimit equals levelSteps[4], else 150 to 300; in the
     * second it is the other side's total less 10 to 15 or 20 to 25, so the simulated side
     * finishes below it.
     */
    public static void generateWave() {
        int i = currentPlayer;
        if (awayScore == 0) {
            if (inningsLimit == GameScreen.priceTable[4]) {
                playCounts[i] = randomInRange(200, 350);
            } else {
                playCounts[i] = randomInRange(150, 300);
            }
        } else {
            if (inningsLimit == GameScreen.priceTable[4]) {
                playCounts[i] = playCounts[1 - i] - randomInRange(10, 15);
            } else {
                playCounts[i] = playCounts[1 - i] - randomInRange(20, 25);
            }
        }
        // roundCounts becomes 0 to 7, the number of slots the loop below closes.
        roundCounts[i] = randomInRange(1, 8) - 1;
        int k = playCounts[i];
        int j = 0;
        for (; j <= roundCounts[i]; j++) {
            // Each slot takes about the remaining total divided by (slots still to fill + 2), give
            // or take 10. Example: total 240 with roundCounts 2: slot 0 centres on 240/4 = 60; if
            // 60 is drawn, slot 1 centres on 180/3 = 60; if 55 is drawn, slot 2 centres on 125/2 =
            // 62; after 62, 63 remains.
            int x = randomInRange(k / ((roundCounts[i] - j) + 2) - 10, k / ((roundCounts[i] - j) + 2) + 10);
            k -= x;
            fielderCount[i][j] = x;
            fieldersAvailable[i][j] = 0;
            fielderState[i][j] = randomInRange(1, 4) - 1;
        }

        // The last slot the loop touched is reopened (available, state -1) and the next slot takes
        // the remainder, so these two are the pair in, and teamIds receives their slot numbers.
        // With roundCounts 2, slots 0 and 1 stay closed and slots 2 and 3 are in.
        fieldersAvailable[i][j - 1] = 1;
        fielderState[i][j - 1] = -1;
        fielderCount[i][j] = k;
        teamIds[0] = j - 1;
        teamIds[1] = j;
    }

    private static void advanceTurn() {
        // A ball flagged by ballInAir still counts for the player but leaves batStyle unchanged,
        // so the over lasts one ball longer.
        ballBounced = ballInAir;
        if (!ballInAir) {
            batStyle--;
        }
        ballInAir = false;
        bowlerScores[playerIndex]++;
        if (GameScreen.gameMode != 4) {
            // Outside mode 4 at most one replacement happens per ball: the player on strike is
            // checked first, the other only if the first is still available.
            if (fieldersAvailable[currentPlayer][findSlot(teamIds[playerIndex])] == 0) {
                assignFreeSlot(playerIndex);
            } else if (fieldersAvailable[currentPlayer][findSlot(teamIds[1 - playerIndex])] == 0) {
                assignFreeSlot(1 - playerIndex);
            }
        }

        for (int i = 0; i < 2; i++) {
            if (batterScores[i] > 0)
                batterScores[i]--;
        }
        boolean b = false;
        // Only mode 0 has strategy goals; when one ends the innings the over and innings block is
        // skipped, but the record below is still saved.
        if (GameScreen.gameMode == 0)
            b = checkLevelEnd();

        if (GameScreen.gameMode != 0 || !b) {
            int j = findSlot(teamIds[0]);
            int k = findSlot(teamIds[1]);
            if (j > k) {
                sideMaxValue[currentPlayer] = j;
            } else {
                sideMaxValue[currentPlayer] = k;
            }
            // Over finished: reset to six balls, swap ends by flipping fielderStart and
            // playerIndex, and count one more over for the current cell.
            if (batStyle < 1) {
                batStyle = 6;
                oversBowled++;
                fielderStart = 1 - fielderStart;
                playerIndex = 1 - playerIndex;
                ballResults[cellIndex]++;

                // oversBowled now exceeds ballsFaced, so every over is done. Modes 4 to 7 play one
                // innings; the others set up a second innings while awayScore stays below 2, and
                // end the match after it.
                if (oversBowled > ballsFaced) {
                    if (GameScreen.gameMode == 4 || GameScreen.gameMode == 5 || GameScreen.gameMode == 6 || GameScreen.gameMode == 7) {
                        endInnings();
                    } else {
                        if (++awayScore < 2) {
                            // Second-innings setup: the sides swap through difficulty2 and
                            // currentPlayer, and the per-innings counters, histories and the new
                            // side's slots are cleared before the first two lineup entries come
                            // in.
                            difficulty2 = 1 - difficulty2;
                            currentPlayer = 1 - currentPlayer;
                            oversBowled = 1;
                            playerIndex = 0;
                            fielderStart = 0;
                            batterScores[0] = 0;
                            batterScores[1] = 0;
                            ballDelivered = false;
                            cellIndex = 0;
                            GameScreen.loadStats(bestScores[currentPlayer], bestScores[1 - currentPlayer]);
                            for (int l = 0; l < 2; l++) {
                                dismissalIndex[l] = -1;
                                ballDirection[l] = 1;
                            }
                            for (int i1 = 0; i1 < fieldersAvailable[currentPlayer].length; i1++) {
                                fieldersAvailable[currentPlayer][i1] = 1;
                                fielderState[currentPlayer][i1] = -1;
                                fielderCount[currentPlayer][i1] = 0;
                            }
                            // When difficulty2 becomes 0, lineup row 1 is reset to the order 0 to
                            // 13 before its first two entries are read.
                            if (difficulty2 == 0) {
                                for (int l = 0; l < 14; l++) {
                                    GameScreen.cardSlots[1][l] = l;
                                }
                            }

                            teamIds[0] = GameScreen.cardSlots[currentPlayer][0];
                            teamIds[1] = GameScreen.cardSlots[currentPlayer][1];
                            bowlerScores[0] = 0;
                            bowlerScores[1] = 0;
                            for (int i = 0; i < 14; i++) {
                                ballResults[i] = 0;
                            }

                            // For these two limits the new side's innings is not played:
                            // oversBowled jumps to inningsLimit and generateWave fills in its
                            // score.
                            if (inningsLimit == GameScreen.priceTable[4] || inningsLimit == GameScreen.priceTable[5]) {
                                oversBowled = inningsLimit;
                                generateWave();
                            }


                            GameScreen.confirmPending = true;
                            // difficulty2 0 skips the cell choice (state 16, finished set);
                            // otherwise pickNextTarget picks a cell and state 256 follows. Both
                            // paths reload all four sprite sets after setState(2).
                            if (difficulty2 == 0) {
                                finished = true;
                                abortFlag = false;
                                gameState2 = 16;
                            } else {
                                finished = false;
                                abortFlag = true;
                                batStyle = 6;
                                pickNextTarget();
                                gameState2 = 256;
                            }
                            counter = 4;
                            setState(2);
                            loadBatsman();
                            loadKeeper();
                            loadBowler();
                            loadBatsmanRun();
                        } else {
                            currentPlayer = 1 - currentPlayer;
                            GameScreen.confirmPending = true;
                            endInnings();
                        }
                    }
                } else if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || awayScore != 1 || playCounts[currentPlayer] <= playCounts[1 - currentPlayer]) {
                    // Shift the two-over history: the new count is one more than the older count
                    // when this over's cell equals the cell two overs back (or that slot is still
                    // -1), else 1. From {-1,-1} and {1,1}, cells 7, 9, 7 give newest counts 2, 2,
                    // 3.
                    int b2 = ballDirection[1];
                    ballDirection[1] = ballDirection[0];
                    if (cellIndex == dismissalIndex[1] || dismissalIndex[1] == -1) {
                        ballDirection[0] = b2;
                        ballDirection[0]++;
                    } else {
                        ballDirection[0] = 1;
                    }
                    dismissalIndex[1] = dismissalIndex[0];
                    dismissalIndex[0] = cellIndex;

                    // After the fourth over the side's total is copied into lastScores.
                    if (oversBowled == 4) {
                        lastScores[currentPlayer] = playCounts[currentPlayer];
                    }
                    if (difficulty2 == 0) {
                        counter = 4;
                        setState(2);
                    } else {
                        // With difficulty2 1 the over count restarts, the next cell is picked and
                        // updateDifficulty reruns with the new oversBowled.
                        batStyle = 6;
                        pickNextTarget();
                        updateDifficulty();
                        counter = 4;
                        setState(2);
                    }
                } else {
                    currentPlayer = 1 - currentPlayer;
                    GameScreen.confirmPending = true;
                    endInnings();
                }
            } else if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || awayScore != 1 || playCounts[currentPlayer] <= playCounts[1 - currentPlayer]) {
                if (GameScreen.gameMode != 4 && ballDelivered && difficulty2 == 1) {
                    counter = 4;
                    setState(2);
                } else if ((GameScreen.gameMode != 0 || aiStrategy != 5 && aiStrategy != 7) && (GameScreen.gameMode != 4 || difficulty2 != 1) && baseIndex != playerStats[teamIds[playerIndex]][0]) {
                    loadBatsman();
                }
            } else {
                currentPlayer = 1 - currentPlayer;
                GameScreen.confirmPending = true;
                endInnings();
            }
        }
        // Runs on every path, including those that called endInnings, with gameMode + 1 as the
        // argument.
        GameScreen.saveRecord(GameScreen.gameMode + 1);
    }

    /**
     * Returns the position of lineup id b in the current side's lineupOrder row. The loop has no
     * bound, so b must be present; otherwise the index runs past the row and
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static int findSlot(int b) {
        int i = 0;
        for (; ; i++) {
            if (GameScreen.cardSlots[currentPlayer][i] == b) {
                break;
            }
        }
        return i;
    }

    /**
     * Each row of n is a preference list chosen by bestScores[1], which must be 0 to 7; -1 ends a
     * shorter row. A candidate is taken when columns 3 to 6 of its levelData3 row are not all
     * zero, it differs from the current cell and canUse allows it. Example: row 0 with cellIndex
     * 10 skips 10 and takes 8 if 8 passes.
     */
    private static void pickNextTarget() {
        int n[][] = {
                {10, 8, 5, 9, 7, 13, 11, -1},
                {10, 8, 11, 9, 7, 12, 4, 5},
                {8, 10, 9, 7, 13, 12, 11, -1},
                {6, 8, 13, 11, 9, 7, 1, 10},
                {7, 9, 10, 8, 11, 13, 5, -1},
                {7, 10, 9, 3, 8, 12, 13, -1},
                {9, 10, 6, 8, 11, 12, 5, 13},
                {8, 9, 5, 10, 7, 6, 13, 1}
        };
        int m = 0;
        int k = 0;
        int j;

        // Mode 0 with strategy 6 alternates between cells 10 and 7.
        if (GameScreen.gameMode == 0 && aiStrategy == 6) {
            if (cellIndex == 7) {
                j = 10;
            } else {
                j = 7;
            }
        } else if (GameScreen.gameMode != 0 || aiStrategy != 4) {
            // After the counts are zeroed canUse passes any cell, so the retry ends only if some
            // entry in the row passes the first two tests.
            while (true) {
                j = n[bestScores[1]][k];
                if (((!(levelData3[j][3] == 0 && levelData3[j][4] == 0 && levelData3[j][5] == 0 && levelData3[j][6] == 0)) && j != cellIndex) && canUse(j)) {
                    break;
                }
                k++;
                if (k <= n[bestScores[1]].length - 1 && n[bestScores[1]][k] != -1)
                    continue;
                // No usable entry left in this row: clear the usage counts and start over
                for (int i = 0; i < 14; i++) {
                    ballResults[i] = m;
                }
                k = m;
            }
        } else {
            // Mode 0 with strategy 4 cycles through cells 7, 9, 12; any other current cell leads
            // to 7.
            if (cellIndex == 7) {
                j = 9;
            } else if (cellIndex == 9) {
                j = 12;
            } else {
                j = 7;
            }
        }
        cellIndex = j;
    }

    /**
     * A cell may be used for limits[j] overs, where j is the position of ballsFaced in faced;
     * ballsFaced must be one of those nine values or the search runs off the array. ballsFaced 20
     * gives j 6 and a limit of 4, so the cell is refused once ballResults[i] reaches 4; ballsFaced
     * 6 allows one over.
     */
    public static boolean canUse(int i) {
        int[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        int[] faced = {1, 3, 4, 5, 6, 10, 20, 25, 50};
        int j = 0;
        for (; ; j++) {
            if (faced[j] == ballsFaced)
                break;
        }

        if (ballResults[i] >= limits[j]) {
            return false;
        }
        return true;
    }

    /**
     * Puts the first entry among slots 0 to 10 of the current side's lineup that is still
     * available and not already in teamIds into teamIds[player], and resets that player's
     * counters. If none qualifies the scan stops after slot 10 with nothing changed; mode 0 with
     * strategy 7 never replaces anyone.
     */
    private static void assignFreeSlot(int player) {
        int i = 0;
        if (GameScreen.gameMode != 0 || aiStrategy != 7) {
            boolean b = false;
            boolean b2 = false;
            for (; ; ) {
                if (b || b2) {
                    break;
                }
                if (fieldersAvailable[currentPlayer][i] != 1 || GameScreen.cardSlots[currentPlayer][i] == teamIds[0] || GameScreen.cardSlots[currentPlayer][i] == teamIds[1]) {
                    if (++i > 10) {
                        b2 = true;
                    }
                } else {
                    teamIds[player] = GameScreen.cardSlots[currentPlayer][i];
                    batterScores[player] = 0;
                    bowlerScores[player] = 0;
                    newBatterIndex = player;
                    b = true;
                }
            }
        }
    }

    /**
     * Each case first tests a target (a total, a slot count or lastDecision), then a limit (too
     * many closed slots, or the last ball of the final over: batStyle below 1 with oversBowled
     * equal to ballsFaced), setting cpuCount and calling endInnings. Which test yields 1 is
     * reversed in cases 3 and 5.
     */
    private static boolean checkLevelEnd() {
        switch (aiStrategy) {
            case 0:
                if (playCounts[currentPlayer] >= 30) {
                    cpuCount = 1;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

            case 1:
                if (roundCounts[currentPlayer] > 0) {
                    cpuCount = 1;
                    endInnings();
                } else if (batStyle < 1 && oversBowled == ballsFaced) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

            case 2:
                if (lastDecision == 1) {
                    cpuCount = 1;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 1 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

            case 3:
                if (playCounts[currentPlayer] >= 20) {
                    cpuCount = 2;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 1;
                    endInnings();
                }
                break;

            case 4:
                if (playCounts[currentPlayer] >= 101) {
                    cpuCount = 1;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 6 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

            case 5:
                if (playCounts[currentPlayer] >= 181) {
                    cpuCount = 2;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 2 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 1;
                    endInnings();
                }
                break;

            case 6:
                if (playCounts[currentPlayer] >= 255) {
                    cpuCount = 1;
                    endInnings();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

            case 7:
                if (roundCounts[currentPlayer] == 4) {
                    cpuCount = 1;
                    endInnings();
                } else if (batStyle < 1 && oversBowled == ballsFaced) {
                    cpuCount = 2;
                    endInnings();
                }
                break;

        }
        // True whenever cpuCount is nonzero, even from before this call, since nothing here clears
        // it; strategies outside 0 to 7 change nothing.
        if (cpuCount != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * difficulty must be 1 to 12 to index penalties. The sum is clamped to 0..100 and a quarter of
     * it is taken from 55, giving 55 down to 30. Example: levelData3[cellIndex][1] = 80 at
     * difficulty 2: 80 - 20 = 60, 60 >> 2 = 15, result 40.
     */
    private static int computeStartValue() {
        int[] penalties = {-10, -20, 0, 0, 0, -20, -10, -20, 0, -25, -20, -20};
        int value = levelData3[cellIndex][1] + penalties[difficulty - 1] + 0;
        if (value > 100) {
            value = 100;
        } else if (value < 0) {
            value = 0;
        }
        return 55 - (value >> 2);
    }

    public static void updateDifficulty() {
        // The divisor is oversBowled - 1 but at least 1, so the first over never divides by zero.
        // Example: total 45 with oversBowled 6 gives 45 / 5 = 9, so fielderSet 5; integer division
        // truncates.
        int lowerBound = ((oversBowled - 1) > 0) ? (oversBowled - 1) : 1;
        int avgRunRate = (playCounts[currentPlayer] / lowerBound);
        if (!hasBlockingTile(cellIndex)) {
            fielderSet = 4;
        } else {
            if (avgRunRate < 4) {
                fielderSet = 0;
            } else if (avgRunRate < 8) {
                fielderSet = 1;
            } else if (avgRunRate < 12) {
                fielderSet = 5;
            } else {
                fielderSet = 6;
            }
        }
    }

    /**
     * Writes 128 entries of angleTable from index l. Starting at k, each entry stores the running
     * value masked to 0..511, then adds i1 when the next mask bit in i is set; bits are read most
     * significant first from i[16], so i needs at least 24 elements. Example: k 0, i1 3 and first
     * bits 1, 0, 1 give entries 0, 3, 3, 6.
     */
    private static void expandWave(short[] i, int k, int l, int i1) {
        int j = k;
        int k1 = 16;
        int l1 = 15;
        for (int i2 = 0; i2 < 128; i2++) {
            angleTable[i2 + l] = (short) (j & 0x1ff);
            if ((i[k1] & (1 << l1)) != 0) {
                j += i1;
            }
            l1--;
            if (l1 < 0) {
                l1 = 15;
                k1++;
            }
        }

    }

    // Angle lookup: signs and the larger axis select the octant, the ratio the entry
    private static int lookupAngle(int j, int k) {

        // A negative j adds 0x200 and a negative k adds 0x100; after taking magnitudes the larger
        // becomes the divisor, adding 0x80 when |j| was larger, so each case owns a 128-entry
        // block indexed by (smaller << 7) / larger. Equal magnitudes use entry 1024, 1026, 1028 or
        // 1030. Magnitudes must stay below 2^24 to keep the shift from overflowing. Example: j -3,
        // k 1 gives 640 + 128/3 = 682.
        int l = 0;

        if (j < 0) {

            l = 0x200;

            j = -j;

        }

        if (k < 0) {

            l |= 0x100;

            k = -k;

        }

        if (j == k) {

            return angleTable[1024 + (l >> 7)];

        }

        if (k < j) {

            l |= 0x80;

            int i1 = j;

            j = k;

            k = i1;

        }

        if (k == 0) {

            return angleTable[l];

        } else {

            return angleTable[l + ((j << 7) / k)];

        }

    }

    // Builds the 256-entry sine table from the quarter wave stored in /sin.bin
    private static void loadTables() {

        // /sin.bin supplies 64 little-endian unsigned 16-bit samples. Each pass reads them forward
        // for entries 0 to 63, stores 0x10000 (1.0 in 16.16, too large for 16 bits) at entry 64,
        // then reverses the step and reads back for 65 to 127; the second pass negates everything
        // for 128 to 255. Entries 63 and 65 both come from bytes 126 and 127.
        cachedTable = new int[256];

        byte[] is = loadResourceBytes("/sin.bin", 128);

        int j1 = 0;

        for (int j = 0; j < 2; j++) {

            int k = 2;

            int l = 0;

            int i1 = 0;

            for (int k1 = i1; l < 128; k1 = i1) {

                int i;

                if (l == 64) {

                    i = 0x10000;

                    k = -k;

                } else {

                    i = (is[k1 + 0] & 0xff) | ((is[k1 + 1] & 0xff) << 8);

                }

                if (j == 1) {

                    i = -i;

                }

                cachedTable[j1] = i;

                j1++;

                l++;

                i1 = k1 + k;

            }

        }

        // Requests collection once the temporary byte array is no longer referenced.
        System.gc();

    }
}
