/*
 * Loads, mirrors and releases the sprite images and layout tables for the match screen, and resets
 * and reads the static state shared by a delivery. All state is held in static fields.
 * resetDelivery fills teamIds, playerIndex, baseIndex, cellIndex and batterStats, and
 * loadResources reads those values. loadResources turns fixed fielder and bowler points into 16.16
 * fixed-point world positions and uses projectCamera to get screen coordinates. releaseResources
 * drops what loadResources built. It keeps the shared images and the angle table whenever
 * abortFlag or finished is set, so the next load skips rebuilding them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private static Thread gameThread;
    public static byte[] keyMap;

    public static int activeIndex;
    private static int runs;
    private static int frameCountdown;
    public static int counter;

    private static Image cloudImage2;
    private static Image backgroundImage;
    private static Image[] backImages;
    private static short[][] backLayouts;
    private static Image[] tileImages;
    private static byte[][] batsmanRunFrames;
    private static Image batsmanImage;
    private static short[] batsmanFrames;
    private static Image boardImage;
    private static Image backdrop;
    public static Image background;
    private static Image carImage;
    private static byte[] carLayout;
    private static Image background2;
    private static byte[] ballIndicatorData;
    private static Image panelImage;
    private static byte[] crowdData;
    private static Image arrowImage;
    private static byte[] arrowRects;
    private static Image bowlerImage;
    private static byte[] bowlerData;
    private static Image logoImage;
    private static Image footmarksImage;
    private static byte[] footmarksData;
    private static Image bowlerImage2;
    private static byte[] bowlerData2;
    private static Image[] batterImages;
    private static byte[][] batterFrames;
    private static Image[] blankImages;
    private static Graphics bufferGraphics;
    private static short[] angleTable;
    private static int[] cachedTable;
    public static int gameState2;
    private static int cooldown;
    /**
     * Twelve-int scratch array, allocated fresh by loadResources and set to null by
     * releaseResources.
     */
    private static int[] ballPos;
    /**
     * Screen x of the batsman, projected from lateral offset +30 or -30 at depth 884; loadBatsman
     * and loadResources both recompute it.
     */
    private static int batsmanOffset;
    private static int batsmanLimit;
    private static int playerIndex;
    public static int[] teamIds = {0, 1};

    // Fielder availability and state tables [team][fielderIndex]
    public static int[][] fieldersAvailable = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    /**
     * Per-team fielder state. resetDelivery sets it to -1 for the current side, and scenario
     * presets store randomInRange(1, 4) - 1 for each slot they mark unavailable.
     */
    public static int[][] fielderState = {
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };

    public static int[][] fielderCount = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    private static int baseIndex;
    private static int[] lives = {0, 0};
    private static int[] wicketCounts = {0, 0};
    private static int carX;
    private static int carY;
    /**
     * Indexed by the team argument of shuffleFielders, which passes bestScores[1 - currentPlayer];
     * the chosen entry becomes batterStats[0].
     */
    public static int[] fieldPositions = {6, 6, 6, 2, 6, 6, 7, 2};
    private static int dialogX;
    private static int[][] particles;
    private static int direction;
    private static int aimIndex;
    private static int drift;
    public static int cellIndex;
    private static int[][] jumpCounts = {{0, 0}, {0, 0}};
    /**
     * Four (x, z) world points, randomised by resetDelivery. loadResources projects rows
     * fielderStart*2 and fielderStart*2+1 into bowlerX/bowlerY.
     */
    private static int[][] bowlTable = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private static int[] bowlerX;
    private static int[] bowlerY;
    private static int[] dismissalIndex = {-1, -1};
    private static int[] ballDirection = {1, 1};
    public static int[] ballResults = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Eleven (x, y) positions in 16.16 fixed point, each value shifted left by 16 when built.
     */
    private static int[][] fielderPositions;
    public static int fielderSet;
    private static int[] batsmanScore;
    private static int[][] fieldMarkers;
    /**
     * Copy of fielderPositions as first built, kept so the starting layout stays available after
     * fielderPositions changes.
     */
    private static int[][] basePositions;

    private static int[] bonusTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Slot 0 holds fieldPositions[team] and slots 1 to 10 hold distinct draws from bonusTable;
     * placeKeeper then moves cellIndex into slot 1.
     */
    private static int[] batterStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static int[][] playerStats;
    public static int[][] levelData3;
    public static int difficulty2;
    public static int awayScore;
    public static int[] bestScores = {0, 0};
    public static int inningsLimit;
    public static int oversBowled;
    public static int batStyle;
    public static int currentPlayer;
    public static int[] playCounts = {0, 0};
    public static int[] roundCounts = {0, 0};
    public static int[] lastScores = {0, 0};
    private static boolean ballInAir;
    private static boolean ballBounced;
    public static boolean finished;
    public static boolean abortFlag;
    public static int palette2;
    private static boolean ballDelivered;
    private static int fielderStart;
    public static int aiStrategy;
    public static int cpuCount;
    private static int lastDecision;

    private static byte[][] frameBuffer;
    private static byte[][][] levelData;
    private static byte[][][] inputBuffers;

    /**
     * Eight recorded shots, reset to -1 by resetDelivery; checkShotPattern compares all eight
     * against each fieldingPlan row.
     */
    private static int[] hitOrder = {-1, -1, -1, -1, -1, -1, -1, -1};
    private static int comboCount;
    private static int comboTimer;   // which combo pattern index matched (0, 1, or 2)

    // Shot patterns; checkShotPattern compares hitOrder against each row
    private static int[][] fieldingPlan = {
        {1, 1, 2, 2, 1, 2, 2, 2},
        {2, 2, 1, 1, 2, 1, 1, 1},
        {1, 2, 1, 2, 2, 2, 1, 1}
    };

    private static void loadResources() {
        System.gc();

        try {
            // baseIndex is captured by resetDelivery, so the batsman sheet is reloaded when it is
            // missing or when the current batter's playerStats column 0 has changed since the
            // reset.
            if (batsmanImage == null || baseIndex != playerStats[teamIds[playerIndex]][0]) {
                loadBatsman();
            }

            // backImages acts as the marker for the whole shared set; releaseResources nulls it
            // only when neither abortFlag nor finished is set, and that is the only case in which
            // this block reloads.
            if (backImages == null) {
                loadKeeper();
                boardImage = createSpriteImage(loadResourceBytes("/pbg.png", 18096), loadResourceBytes("/pbg_pal.bin", 216), 18096, palette2);
                backdrop = Image.createImage("/isoPitch.png");
                loadBowler();
                loadBatsmanRun();
                logoImage = createSpriteImage(loadResourceBytes("/sidepitch.png", 969), loadResourceBytes("/sidepitchpal.bin", 120), 969, palette2);
                bowlerImage2 = Image.createImage("/umpire.png");
                // Palette 0 loads the footmarks unchanged; any other palette recolours them with
                // palette2 - 1.
                if (palette2 == 0) {
                    footmarksImage = Image.createImage("/footmarks.png");
                } else {
                    byte[] footBytes = loadResourceBytes("/footmarks.png", 1304);
                    byte[] footPal = loadResourceBytes("/footmarkspal.bin", 164);
                    footmarksImage = createSpriteImage(footBytes, footPal, 1304, palette2 - 1);
                }
                batterImages = new Image[3];
                batterImages[1] = Image.createImage("/duckbody.png");
                batterImages[0] = Image.createImage("/duckhead.png");
                batterImages[2] = Image.createImage("/duckfeet.png");
                carImage = Image.createImage("/wickets.png");
                arrowImage = Image.createImage("/bowlerarrows.png");
                panelImage = Image.createImage("/gametopbar.png");
                background2 = Image.createImage("/ballindicator.png");
                bowlerData = loadResourceBytes("/bowler.bin", 168);
                backLayouts = new short[2][];
                backLayouts[0] = loadResourceShorts("/keeper.bin", 396);
                // The mirrored keeper layout is built from a second, separate load, so
                // backLayouts[0] and the mirrorShorts input are distinct arrays. It needs
                // backImages[1], which loadKeeper has just created.
                short[] keeperShorts = loadResourceShorts("/keeper.bin", 396);
                backLayouts[1] = mirrorShorts(backImages[1], keeperShorts, 6, 33);
                System.gc();
                carLayout = loadResourceBytes("/wickets.bin", 66);
                footmarksData = loadResourceBytes("/footmarks.bin", 12);
                arrowRects = loadResourceBytes("/bowlerarrows.bin", 12);
                ballIndicatorData = loadResourceBytes("/ballindicator.bin", 12);
                batsmanRunFrames = new byte[2][60];
                batsmanRunFrames[0] = loadResourceBytes("/batsmanrun.bin", 60);
                // As with the keeper, the run frames are mirrored from a second load, against
                // tileImages[1] created by loadBatsmanRun above.
                byte[] runBytes = loadResourceBytes("/batsmanrun.bin", 60);
                batsmanRunFrames[1] = mirrorBytes(tileImages[1], runBytes, 6, 10);
                System.gc();
                batterFrames = new byte[3][];
                batterFrames[0] = loadResourceBytes("/duckhead.bin", 24);
                batterFrames[1] = loadResourceBytes("/duckbody.bin", 24);
                batterFrames[2] = loadResourceBytes("/duckfeet.bin", 24);
                bowlerData2 = loadResourceBytes("/umpire.bin", 16);
                crowdData = loadResourceBytes("/gametopbar.bin", 12);
                blankImages = new Image[3];

                // Each blank image is 240 wide and as tall as crowdData[1], so crowdData must be
                // loaded before this loop.
                for (int idx = 0; idx < 3; idx++) {
                    blankImages[idx] = Image.createImage(240, crowdData[1]);
                }

                Object first = null;
                Object second = null;
                System.gc();
            }

            fielderPositions = new int[11][2];
            short[] fielderShorts = loadResourceShorts("/fielderpos.bin", 252);
            // Slots 0 and 1 have fixed x of 0; slot 1 takes its y from drift, shifted into 16.16
            // fixed point.
            fielderPositions[0][0] = 0;
            fielderPositions[0][1] = 127729664;
            fielderPositions[1][0] = 0;
            fielderPositions[1][1] = drift << 16;

            // Each fielderSet owns 18 shorts, holding 9 (x, y) pairs for slots 2 to 10. For
            // example, fielderSet 1 and idx 2 read shorts 18 and 19, and the x is negated.
            for (int idx = 2; idx < 11; idx++) {
                fielderPositions[idx][0] = -(fielderShorts[fielderSet * 9 * 2 + (idx - 2) * 2] << 16);
                fielderPositions[idx][1] = fielderShorts[fielderSet * 9 * 2 + (idx - 2) * 2 + 1] << 16;
            }

            System.gc();
            basePositions = new int[11][2];

            for (int idx = 0; idx < basePositions.length; idx++) {
                basePositions[idx][0] = fielderPositions[idx][0];
                basePositions[idx][1] = fielderPositions[idx][1];
            }

            // Must run after shuffleFielders has filled batterStats and cellIndex is set, both
            // done in resetDelivery.
            placeKeeper();

            // Built once and kept across releaseResources unless abortFlag and finished are both
            // clear. The table holds 1032 entries: eight 128-entry blocks filled by expandWave,
            // plus eight tail entries copied from atanShorts[24..31] into 1024..1031.
            if (angleTable == null) {
                angleTable = new short[1032];
                short[] atanShorts;
                System.arraycopy(atanShorts = loadResourceShorts("/atan.bin", 64), 24, angleTable, 1024, 8);
                int n = 0;
                int offset = 0;

                // Each pair in the atan data fills one 128-entry block of the table
                while (n < 16) {
                    int base = offset;
                    expandWave(atanShorts, atanShorts[n], base, atanShorts[n + 1]);
                    n += 2;
                    offset = base + 128;
                }

                System.gc();
                loadTables();
            }
        } catch (Exception ex) {
            System.out.println("ERROR LOADING SOMETHING");
        }

        int[] ids;

        // Nineteen text ids, 29 to 47. Each id gets three 100-byte parts filled by
        // GameScreen.copyEntry, and wrapText then writes that id's 3x12 levelData entry from those
        // parts.
        inputBuffers = new byte[(ids = new int[]{29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47}).length][3][100];
        levelData = new byte[ids.length][3][12];
        frameBuffer = new byte[ids.length][3];

        for (int idx = 0; idx < ids.length; idx++) {
            for (int part = 0; part < 3; part++) {
                GameScreen.copyEntry(ids[idx], part, inputBuffers[idx][part]);
            }

            wrapText(levelData[idx], inputBuffers[idx], idx);
        }

        ballPos = new int[12];
        particles = new int[2][6];
        fieldMarkers = new int[2][2];
        batsmanScore = new int[2];
        int[] pos1;
        // The lateral offset matches loadBatsman: +30 when playerStats column 0 is 1, otherwise
        // -30. batsmanLimit is the projected y minus one.
        batsmanOffset = (pos1 = projectCamera(playerStats[teamIds[playerIndex]][0] == 1 ? 30 : -30, 884, 0))[0];
        batsmanLimit = pos1[1] - 1;
        // Stores the projected y component of depth 1036 on the centre line.
        dialogX = projectCamera(0, 1036, 0)[1];
        int[] pos2;
        // Fixed world point (-56, 1700, 0) projected to screen for carX/carY.
        carX = (pos2 = projectCamera(-56, 1700, 0))[0];
        carY = pos2[1];
        int[] pos3;
        carX = (pos3 = projectCamera(-56, 1700, 0))[0];
        carY = pos3[1];
        bowlerX = new int[2];
        bowlerY = new int[2];

        // Example: fielderStart 1 projects bowlTable rows 2 and 3 into bowler slots 0 and 1.
        for (int idx = 0; idx < 2; idx++) {
            int[] point = projectCamera(bowlTable[(fielderStart << 1) + idx][0], bowlTable[(fielderStart << 1) + idx][1], 0);
            bowlerX[idx] = point[0];
            bowlerY[idx] = point[1];
        }

        GameScreen.particles = new int[10][4];

        // Same case as in updateBallSpeed: an unbounced ball at batStyle 6 starts with direction
        // -1.
        if (batStyle == 6 && !ballBounced) {
            direction = -1;
        }

        // In mode 4 with no blocking tile at cellIndex, aim 0 is used even though
        // canSelectDirection(0)'s result is ignored. Otherwise, with difficulty2 0, the loop picks
        // the lowest candidate that canSelectDirection accepts, which assumes some candidate
        // passes.
        if (GameScreen.gameMode == 4 && difficulty2 == 0 && !hasBlockingTile(cellIndex)) {
            canSelectDirection(0);
            aimIndex = 0;
        } else if (difficulty2 == 0) {
            int candidate;
            for (candidate = 0; !canSelectDirection(candidate); candidate++) {
            }
            aimIndex = candidate;
        }
    }

    /**
     * Clears the old sheet before loading so both copies are never held at once. When playerStats
     * column 0 is 1 the sheet loads as stored; otherwise a flipped sheet and mirrored frame table
     * are used, and the sign of offsetX follows the same choice.
     */
    private static void loadBatsman() {
        batsmanImage = null;
        batsmanFrames = null;
        System.gc();
        byte[] batsmanPal = loadResourceBytes("/batsmanpal.bin", 808);
        int offsetX;

        if (playerStats[teamIds[playerIndex]][0] == 1) {
            batsmanImage = createSpriteImage(loadResourceBytes("/batsman.png", 246939), batsmanPal, 246939, bestScores[currentPlayer]);
            batsmanFrames = loadResourceShorts("/batsman.bin", 840);
            offsetX = 30;
        } else {
            batsmanImage = loadFlippedImage("/batsman", 246939, batsmanPal, bestScores[currentPlayer]);
            short[] batsmanShorts = loadResourceShorts("/batsman.bin", 840);
            batsmanFrames = mirrorShorts(batsmanImage, batsmanShorts, 6, 70);
            offsetX = -30;
        }

        batsmanOffset = projectCamera(offsetX, 884, 0)[0];
        System.gc();
    }

    /**
     * Builds a normal and a flipped keeper image from one byte load, both recoloured with
     * bestScores[1 - currentPlayer]. The batsman side uses bestScores[currentPlayer] instead.
     */
    private static void loadKeeper() {
        if (backImages != null) {
            backImages[0] = null;
            backImages[1] = null;
        }

        backImages = null;
        System.gc();
        byte[] keeperBytes = loadResourceBytes("/keeper.png", 76853);
        byte[] keeperPal = loadResourceBytes("/keeperpal.bin", 808);
        backImages = new Image[2];
        backImages[0] = createSpriteImage(keeperBytes, keeperPal, 76853, bestScores[1 - currentPlayer]);
        backImages[1] = loadFlippedImage("/keeper", 76853, keeperPal, bestScores[1 - currentPlayer]);
        System.gc();
    }

    private static void loadBowler() {
        bowlerImage = null;
        System.gc();
        bowlerImage = createSpriteImage(loadResourceBytes("/bowler.png", 7149), loadResourceBytes("/bowlerpal.bin", 808), 7149, bestScores[1 - currentPlayer]);
        System.gc();
    }

    /**
     * Same pattern as loadKeeper: index 0 is the sheet as stored and index 1 is the flipped copy,
     * which loadResources uses to mirror the run frames.
     */
    private static void loadBatsmanRun() {
        if (tileImages != null) {
            tileImages[0] = null;
            tileImages[1] = null;
        }

        tileImages = null;
        System.gc();
        byte[] runBytes = loadResourceBytes("/batsmanrun.png", 5550);
        byte[] runPal = loadResourceBytes("/batrunpal.bin", 640);
        tileImages = new Image[2];
        tileImages[0] = createSpriteImage(runBytes, runPal, 5550, bestScores[currentPlayer]);
        tileImages[1] = loadFlippedImage("/batsmanrun", 5550, runPal, bestScores[currentPlayer]);
        System.gc();
    }

    /**
     * Drops the shared sprites and data only when neither abortFlag nor finished is set, so
     * loadResources will reload them. The per-layout arrays below are always dropped because
     * loadResources reallocates them on every call.
     */
    private static void releaseResources() {
        if (!abortFlag && !finished) {
            batsmanImage = null;

            if (backImages != null) {
                backImages[0] = null;
                backImages[1] = null;
            }

            backImages = null;
            boardImage = null;
            backdrop = null;
            bowlerImage = null;

            if (tileImages != null) {
                tileImages[0] = null;
                tileImages[1] = null;
            }

            tileImages = null;
            logoImage = null;
            bowlerImage2 = null;
            batsmanFrames = null;
            footmarksImage = null;

            if (batterImages != null) {
                batterImages[1] = null;
                batterImages[0] = null;
                batterImages[2] = null;
            }

            batterImages = null;
            carImage = null;
            arrowImage = null;
            panelImage = null;
            background2 = null;
            bowlerData = null;

            if (backLayouts != null) {
                backLayouts[0] = null;
                backLayouts[1] = null;
            }

            backLayouts = null;
            carLayout = null;
            footmarksData = null;
            arrowRects = null;
            ballIndicatorData = null;

            if (batsmanRunFrames != null) {
                batsmanRunFrames[0] = null;
                batsmanRunFrames[1] = null;
            }

            batsmanRunFrames = null;

            if (batterFrames != null) {
                batterFrames[0] = null;
                batterFrames[1] = null;
                batterFrames[2] = null;
            }

            batterFrames = null;
            bowlerData2 = null;
            crowdData = null;

            if (blankImages != null) {
                for (int idx = 0; idx < 3; idx++) {
                    blankImages[idx] = null;
                }
            }

            blankImages = null;
            bufferGraphics = null;
        }

        fielderPositions = null;
        basePositions = null;

        // Kept under the same condition as the sprites, because loadResources rebuilds angleTable
        // only when it is null.
        if (!abortFlag && !finished) {
            angleTable = null;
            cachedTable = null;
        }

        inputBuffers = null;
        levelData = null;
        frameBuffer = null;
        ballPos = null;
        particles = null;
        fieldMarkers = null;
        batsmanScore = null;
        bowlerX = null;
        bowlerY = null;
        GameScreen.particles = null;
        System.gc();
    }

    public static void resetDelivery() {
        if (difficulty2 == 0) {
            // With difficulty2 0, the second lineup row becomes the identity order 0 to 13.
            for (int idx = 0; idx < 14; idx++) {
                GameScreen.cardSlots[1][idx] = idx;
            }
        }

        for (int idx = 0; idx < 14; idx++) {
            ballResults[idx] = 0;
        }

        // Each point starts near x 100 and z 730, each moved by randomInRange(1, 60) - 30. Rows 0
        // and 2 then get negated x, so each pair used by loadResources has one point on each side.
        for (int idx = 0; idx < 4; idx++) {
            bowlTable[idx][0] = 100 + randomInRange(1, 60) - 30;
            bowlTable[idx][1] = 730 + randomInRange(1, 60) - 30;
        }

        for (int idx = 0; idx < 3; idx += 2) {
            bowlTable[idx][0] = -bowlTable[idx][0];
        }

        jumpCounts[0][0] = 0;
        jumpCounts[0][1] = 0;
        jumpCounts[1][0] = 0;
        jumpCounts[1][1] = 0;
        // difficulty2 0 gives state 16, finished true and currentPlayer 1; any other value gives
        // state 256, abortFlag true and currentPlayer 0. Exactly one of finished and abortFlag is
        // set, so a releaseResources after this keeps the shared images.
        gameState2 = difficulty2 == 0 ? 16 : 256;
        finished = difficulty2 == 0;
        abortFlag = difficulty2 != 0;
        currentPlayer = difficulty2 == 0 ? 1 : 0;
        batStyle = 6;

        if (GameScreen.gameMode == 2) {
            oversBowled = inningsLimit;
        }

        awayScore = 0;
        playerIndex = 0;
        roundCounts[0] = 0;
        roundCounts[1] = 0;
        // Batters are taken from the first two lineup entries of the current side; some scenario
        // cases below replace them.
        teamIds[0] = GameScreen.cardSlots[currentPlayer][0];
        teamIds[1] = GameScreen.cardSlots[currentPlayer][1];
        playCounts[0] = 0;
        playCounts[1] = 0;
        lastScores[0] = 0;
        lastScores[1] = 0;
        lives[0] = 0;
        lives[1] = 0;
        wicketCounts[0] = 0;
        wicketCounts[1] = 0;
        ballInAir = false;
        ballBounced = false;
        ballDelivered = false;
        fielderStart = 0;
        lastDecision = 0;

        // Only the current side's fielder rows are reset; the other side keeps its values.
        for (int slot = 0; slot < fieldersAvailable[currentPlayer].length; slot++) {
            fieldersAvailable[currentPlayer][slot] = 1;
            fielderState[currentPlayer][slot] = -1;
            fielderCount[currentPlayer][slot] = 0;
        }

        // In mode 0, aiStrategy picks a preset starting position. Each slot marked unavailable
        // also gets a random state of randomInRange(1, 4) - 1, and a run count in fielderCount.
        // Cases 3 and default keep the cleared state.
        if (GameScreen.gameMode == 0) {
            switch (aiStrategy) {
                case 1:
                    playCounts[1] = 101;
                    fielderCount[1][0] = 60;
                    fielderCount[1][1] = 41;
                    break;
                case 2:
                    playCounts[0] = 80;
                    roundCounts[0] = 1;
                    fielderState[0][0] = randomInRange(1, 4) - 1;
                    fieldersAvailable[0][0] = 0;
                    break;
                case 3:
                default:
                    break;
                case 4:
                    playCounts[0] = 76;
                    roundCounts[0] = 4;

                    for (int k = 0; k < 4; k++) {
                        fielderState[0][k] = randomInRange(1, 4) - 1;
                        fieldersAvailable[0][k] = 0;
                    }

                    fielderCount[0][0] = 16;
                    fielderCount[0][1] = 19;
                    fielderCount[0][2] = 21;
                    fielderCount[0][3] = 20;
                    jumpCounts[0][0] = 10;
                    jumpCounts[0][1] = 13;
                    jumpCounts[1][0] = 11;
                    jumpCounts[1][1] = 15;
                    break;
                case 5:
                    teamIds[0] = GameScreen.cardSlots[currentPlayer][2];
                    teamIds[1] = GameScreen.cardSlots[currentPlayer][3];
                    playCounts[1] = 161;
                    roundCounts[1] = 2;

                    for (int k = 0; k < 2; k++) {
                        fielderState[1][k] = randomInRange(1, 4) - 1;
                        fieldersAvailable[1][k] = 0;
                    }

                    fielderCount[1][0] = 37;
                    fielderCount[1][1] = 34;
                    fielderCount[1][2] = 80;
                    fielderCount[1][3] = 10;
                    break;
                case 6:
                    teamIds[0] = GameScreen.cardSlots[currentPlayer][5];
                    teamIds[1] = GameScreen.cardSlots[currentPlayer][7];
                    roundCounts[0] = 6;
                    playCounts[0] = 205;

                    for (int k = 0; k < 5; k++) {
                        fieldersAvailable[0][k] = 0;
                        fielderState[0][k] = randomInRange(1, 4) - 1;
                    }

                    fieldersAvailable[0][6] = 0;
                    fielderState[0][6] = randomInRange(1, 4) - 1;
                    fielderCount[0][0] = 30;
                    fielderCount[0][1] = 41;
                    fielderCount[0][2] = 34;
                    fielderCount[0][3] = 29;
                    fielderCount[0][4] = 36;
                    fielderCount[0][6] = 35;
                    // This preset also fixes cellIndex, which placeKeeper later moves into
                    // batterStats slot 1.
                    cellIndex = 10;
                    break;
                case 7:
                    playCounts[1] = 45;
                    roundCounts[1] = 1;
                    fieldersAvailable[1][0] = 0;
                    fielderState[1][0] = randomInRange(1, 4) - 1;
                    fielderCount[1][0] = 45;
                    teamIds[0] = GameScreen.cardSlots[currentPlayer][4];
            }
        } else if (GameScreen.gameMode == 4 && difficulty2 == 1) {
            teamIds[0] = GameScreen.cardSlots[currentPlayer][2];
        }

        dismissalIndex[0] = -1;
        dismissalIndex[1] = -1;
        ballDirection[0] = 1;
        ballDirection[1] = 1;

        // With difficulty2 1, mode 5 fixes cellIndex at 12; other modes get it from
        // pickNextTarget.
        if (difficulty2 == 1) {
            if (GameScreen.gameMode == 5) {
                cellIndex = 12;
            } else {
                pickNextTarget();
            }
        }

        // Saved so loadResources can tell whether the batter's playerStats column 0 changed and
        // reload the batsman sheet.
        baseIndex = playerStats[teamIds[playerIndex]][0];
        shuffleFielders(bestScores[1 - currentPlayer]);

        // Clear the recorded shot history
        for (int slot = 0; slot < hitOrder.length; slot++) {
            hitOrder[slot] = -1;
        }
        comboCount = 0;
        comboTimer = 0;
    }

    private static void endInnings() {
        // checkShotPattern always runs first, so its playCounts or cpuCount changes apply in every
        // mode. Only modes 1 and 2 then swap currentPlayer and set choiceMode.
        if (checkShotPattern() && (GameScreen.gameMode == 1 || GameScreen.gameMode == 2)) {
            GameScreen.mode = GameScreen.compareResult();
            currentPlayer = 1 - currentPlayer;
            GameScreen.confirmPending = true;
        }

        finished = false;
        abortFlag = false;
        // Cleared flags make the next releaseResources drop the shared sprites.
        counter = 4;
        setState(2);
    }

    /**
     * Rows are checked in order, and the first row whose eight values all equal hitOrder is stored
     * in comboTimer. For example, hitOrder {2,2,1,1,2,1,1,1} matches row 1 and sets playCounts to
     * 50 and 100. With no match the result is false, and comboTimer keeps its old value but is not
     * used.
     */
    private static boolean checkShotPattern() {
        boolean matched = true;
        for (int row = 0; row < fieldingPlan.length; row++) {
            matched = true;
            for (int col = 0; col < fieldingPlan[row].length; col++) {
                if (fieldingPlan[row][col] != hitOrder[col]) {
                    matched = false;
                    break;
                }
            }
            if (matched) { comboTimer = row; break; }
        }
        if (matched) {
            switch (comboTimer) {
                case 0: playCounts[0] = 100; playCounts[1] = 50; break;
                case 1: playCounts[0] = 50;  playCounts[1] = 100; break;
                case 2: cpuCount = 1; break;
            }
        }
        return matched;
    }

    /**
     * The draw pool is GameScreen.cardOrder when difficulty2 is 0, otherwise the identity 0 to
     * 10. A draw that equals slot 0 or any other slot is redrawn, and the scan restarts by setting
     * other to 0. The loop increment then resumes it at 1, while slot 0 is still covered by the
     * first test.
     */
    private static void shuffleFielders(int team) {
        if (difficulty2 == 0) {
            for (int idx = 0; idx < 11; idx++) {
                bonusTable[idx] = GameScreen.cardOrder[idx];
            }
        } else {
            for (int idx = 0; idx < 11; idx++) {
                bonusTable[idx] = idx;
            }
        }

        batterStats[0] = fieldPositions[team];

        for (int idx = 1; idx < 11; idx++) {
            batterStats[idx] = bonusTable[randomInRange(1, 11) - 1];

            for (int other = 0; other < 11; other++) {
                if (idx != other && (batterStats[idx] == batterStats[0] || batterStats[idx] == batterStats[other])) {
                    batterStats[idx] = bonusTable[randomInRange(1, 11) - 1];
                    other = 0;
                }
            }
        }
    }

    /**
     * Finds the first slot from 1 that holds cellIndex and swaps it with slot 1. Example: slot 1
     * holds 4 and cellIndex sits in slot 6, so slot 1 becomes cellIndex and slot 6 becomes 4. If
     * pos reaches 11 without a match, the restart with wrapped 1 treats slot 10 as found, and its
     * value is replaced by the old slot 1.
     */
    private static void placeKeeper() {
        int saved = batterStats[1];
        int pos = 1;
        int wrapped = 0;

        search:
        while (true) {
            int found = wrapped;
            while (found == 0) {
                if (batterStats[pos] == cellIndex) {
                    found = 1;
                } else {
                    pos++;
                }

                if (pos == 11) {
                    pos = 10;
                    wrapped = 1;
                    continue search;
                }
            }

            batterStats[1] = cellIndex;
            batterStats[pos] = saved;
            return;
        }
    }

    /**
     * Does nothing while gameState2 is 8388608. With difficulty2 0, the interval is 16 for an
     * unbounced ball once batStyle reaches the threshold, otherwise 32. The threshold is 5 for
     * mode 0 with aiStrategy 7 and 6 in every other case.
     */
    private static void updateBallSpeed() {
        if (gameState2 != 8388608) {
            int interval;
            if (difficulty2 == 0) {
                interval = (GameScreen.gameMode == 0 && aiStrategy == 7 && batStyle >= 5 && !ballBounced)
                        || ((GameScreen.gameMode != 0 || aiStrategy != 7) && batStyle >= 6 && !ballBounced) ? 16 : 32;
            } else {
                // Any other difficulty always uses 256. At batStyle 6 with no bounce, mode 4
                // forces direction -1, while other modes map randomInRange(1, 2) results 1 and 2
                // to -1 and +1.
                if (batStyle == 6 && !ballBounced) {
                    direction = GameScreen.gameMode == 4 ? -1 : -1 + 2 * (randomInRange(1, 2) - 1);
                }

                interval = 256;
            }

            cooldown = interval;
        }
    }

}
