/*
 * Holds a cricket match as static state on an MIDP canvas and draws it as a field view with
 * fielders, ball, running batsmen and message boxes. Ball physics run in 16.16 fixed point.
 * predictLanding projects where a hit ball comes down, assignChasingFielders sends the nearest
 * outfielders there, and moveFielder steps each fielder, resolving catches, pick-ups and throws
 * back to the wicket through throwBall. All of these share ballPos, fielderPositions,
 * predictedPositions and chasingFielders, so predictLanding must run before assignChasingFielders.
 * saveState and loadState write and read the match record in one fixed field order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int selectedItem;
    public static int lastKey;
    private static Image titleImage;
    public static boolean paused = false;
    private static Image[] runnerSprites;
    private static byte[][] runnerFrameData;
    private static Image pitchImage;
    public static Image backgroundImage;
    private static Image scoreboardImage;
    public static byte[] textData;
    public static Image fontImage;
    private static Image runStripImage;
    public static Image[] panelImages;
    private static Image arrowImage;
    private static byte[][] spriteData;
    public static int gameState;
    private static int stateTimer;
    // Ball state in 16.16 fixed point: x, y, z, vx, vy, vz, ...
    private static int[] ballPos;
    private static int menuCursor;
    private static int inningsNumber;
    private static int strikerSlot;
    public static int[] batsmenAtCrease = {0, 1};
    public static int[][] batsmanAvailable = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    public static int[][] dismissalTypes = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static int[][] batsmanRuns = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int dismissedSlot;
    private static int runTimer;
    private static int runOffset;
    private static int runDirection;
    private static int runnerFrame;
    private static int ballInOver;
    private static int[] teamBallsFaced = {0, 0};
    private static int[] teamExtras = {0, 0};
    private static int oversLimit;
    public static int selectedOvers;
    /**
     * Two rows of two counters, saved and loaded as a block.
     */
    private static int[][] partnershipStats = {{0, 0}, {0, 0}};
    /**
     * Four rows of two counters, saved and loaded as a block.
     */
    private static int[][] bowlerStats = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private static int[] bowlerIds = {-1, -1};
    private static int[] bowlerSpells = {1, 1};
    public static int[] ballHistory = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eleven x, y pairs in 16.16 fixed point; fielders 0 and 1 are the ones that guard the wickets
     * at y = 1036 and y = -1036 and are never chosen as chasers.
     */
    private static int[][] fielderPositions;
    public static int targetScore;
    public static int runsRequired;
    /**
     * Fielder indices chasing predictedPositions[0] and [1] respectively; never 0 or 1.
     */
    private static int[] chasingFielders;
    /**
     * Landing point and a second point ten ball steps further along, both in 16.16 fixed point.
     */
    private static int[][] predictedPositions;
    /**
     * Allows at most one catch roll per chance; moveFielder clears it before rolling.
     */
    private static boolean catchPossible;
    /**
     * Set on a fielder's first touch, so the fielder holding the ball acts on the following call.
     */
    private static boolean ballHeld;
    private static int lastFielder;
    private static int chaseStartTick;
    private static boolean throwInFlight;
    private static int[] bowlerOvers = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] bowlerRuns = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static boolean ballThrown;
    // Team color palette (R, G, B)
    public static final int[][] palette = {{32, 62, 192}, {247, 242, 39}, {17, 118, 255}, {58, 126, 40}, {195, 56, 97},
            {203, 114, 0}, {49, 49, 49}, {40, 68, 201}};
    public static int gameMode;
    public static int difficulty;
    public static int[] teamColors = {0, 0};
    public static int homeTeam;
    public static int awayTeam;
    public static int tournamentRound;
    public static int tournamentStage;
    public static int battingTeam;
    public static int[] teamScores = {0, 0};
    private static int runsThisBall;
    public static int[] teamFours = {0, 0};
    public static int[] teamSixes = {0, 0};
    private static int runDisplay;
    private static int commentaryText;
    private static boolean inningsComplete;
    public static boolean matchComplete;
    public static boolean tossWon;
    public static int highScore;
    private static int ballsRemaining;
    public static int playerOfMatch;
    private static int matchesPlayed;
    private static int fieldDrawn;
    public static int[] teamWickets = {0, 0};
    /**
     * Per group and message, the number of lines to draw.
     */
    private static byte[][] messageLineCounts;
    /**
     * Per line: the low 16 bits are how far to advance in the text, and bit 16 marks a line whose
     * drawn length is one less than that advance.
     */
    private static byte[][][] messageLineInfo;
    private static byte[][][] messageTexts;
    private static int commentaryGroup;
    private static int commentaryLine;
    private static int commentaryOffset;
    private static int tick;
    private static int eventTick;

    /**
     * Draws a black box just above y 257, sized to the message's line count, with a panel image
     * anchored bottom-left at the screen bottom, and stacks the lines centred at x 120. For
     * example, 2 lines with a font height of 12 give y = 257 - 36 - 6 - 4 = 211.
     */
    private static void drawMessageBox(Graphics graphics, int group, int index, int imageIndex) {
        // Text reading starts at index 1, so character 0 of each message is never drawn.
        int textOffset = 1;
        int y = 257 - (messageLineCounts[group][index] * Util.fontHeights[1] + Util.fontHeights[1]) - (Util.fontHeights[1] >> 1) - 4;
        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        graphics.fillRect(0, y, 240, 257 - y);
        graphics.drawImage(panelImages[imageIndex], 0, 320, 36);
        y += 2;
        for (int line = 0; line < messageLineCounts[group][index]; line++) {
            int length;
            // With info 0x10005, 4 characters are drawn but the offset still advances by 5, so the
            // last character of that line is skipped.
            if (((length = messageLineInfo[group][index][line]) & 0x10000) != 0) {
                length = (length & 0xffff) - 1;
            }
            Util.setFont(1);
            // Anchor 17 is TOP|HCENTER, so each line is centred on the screen.
            Util.drawChars(graphics, messageTexts[group][index], textOffset, length, 120, y, 17, false);
            textOffset += messageLineInfo[group][index][line] & 0xffff;
            y += Util.fontHeights[1] + 1;
        }
    }

    /**
     * Draws the whole field frame in layers: background, centred pitch, ball with shadow, fielder
     * dots, HUD, then the run strip with the two runners, and optionally a text hint. Later layers
     * overdraw earlier ones, so this order matters.
     */
    private static void drawField(Graphics graphics) {
        int[] speedDivisors = {0, 0};
        int[] spans = {148, 170};
        fieldDrawn = 1;
        graphics.setColor(32, 204, 48);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(pitchImage, 120, 160, 3);
        // The ball is skipped entirely in state 262144.
        if (gameState != 262144) {
            // Ball shadow on the ground, then the ball itself
            graphics.setGrayScale(0);
            // The shadow uses the ball's ground point at height 0, so its screen offset from the
            // ball shows the height.
            int[] shadow = projectPoint(ballPos[0] >> 16, ballPos[1] >> 16, 0);
            graphics.fillRect(shadow[0] - 1, shadow[1] - 1, 2, 2);
            graphics.setGrayScale(255);
            int[] ball = projectPoint(ballPos[0] >> 16, ballPos[1] >> 16, ballPos[2] >> 16);
            graphics.fillRect(ball[0] - 1, ball[1] - 1, 2, 2);
        }
        // Fielders are drawn in the palette colour of the team not batting.
        graphics.setColor(palette[teamColors[1 - battingTeam]][0], palette[teamColors[1 - battingTeam]][1],
                palette[teamColors[1 - battingTeam]][2]);
        for (int fielder = 0; fielder < 11; fielder++) {
            int[] dot = projectPoint(fielderPositions[fielder][0] >> 16, fielderPositions[fielder][1] >> 16, 0);
            graphics.fillRect(dot[0] - 1, dot[1] - 1, 2, 2);
        }
        drawHud(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 33 is BOTTOM|HCENTER; the strip sits one small-font line above the screen bottom.
        graphics.drawImage(runStripImage, 120, 320 - Util.fontHeights[0], 33);
        for (int i = 0; i < 2; i++) {
            // Integer division gives 1768/148 = 11 and 1768/170 = 10, scaling runOffset into each
            // runner's pixel span.
            speedDivisors[i] = 1768 / spans[i];
        }
        // Sprite 1 faces the run when runDirection is positive, or when it is zero and runOffset
        // is positive; otherwise sprite 0. The second runner always gets the other sprite.
        int sprite = runDirection <= 0 && (runDirection != 0 || runOffset <= 0) ? 0 : 1;
        int runner = 0;
        for (int side = -1; side < 2; side += 2) {
            // Side -1 puts the first runner left of centre and 5 px higher, side +1 the second to
            // the right and 5 px lower; runOffset 1100 gives x = 120 - 100 = 20 and x = 120 + 110
            // = 230.
            int x = 120 + side * (runOffset / speedDivisors[runner]);
            int y = 320 - Util.fontHeights[0] - 7 + side * 5;
            // Each frame record is 6 unsigned bytes: clip width, clip height, sheet x, sheet y,
            // then the hotspot x and y subtracted from the draw point.
            int frame = runnerFrame * 6;
            // Clipping to one frame's rectangle and shifting the sheet by its sheet offset draws
            // just that frame out of the strip image.
            graphics.setClip(x - (runnerFrameData[sprite][frame + 4] & 0xff), y - (runnerFrameData[sprite][frame + 5] & 0xff),
                    runnerFrameData[sprite][frame] & 0xff, runnerFrameData[sprite][frame + 1] & 0xff);
            graphics.drawImage(runnerSprites[sprite], x - (runnerFrameData[sprite][frame + 4] & 0xff) - (runnerFrameData[sprite][frame + 2] & 0xff),
                    y - (runnerFrameData[sprite][frame + 5] & 0xff) - (runnerFrameData[sprite][frame + 3] & 0xff), 20);
            sprite = 1 - sprite;
            runner++;
        }
        // Anchor 36 is BOTTOM|LEFT, placing the hint in the bottom-left corner.
        if ((gameState == 2 || gameState == 1) && gameMode == 1) {
            graphics.setClip(0, 0, 240, 320);
            Util.setFont(0);
            Util.drawText(graphics, Util.textId(16, 12), 1, 319, 36, false);
        }
    }

    // Steps the ball forward until it falls to the given height and stores the landing points
    private static void predictLanding(int height) {
        // Works on copies so the live ball is not moved. Each step adds the horizontal velocity
        // and vz, then removes 32768 (half a unit) from vz as gravity.
        int x = ballPos[0];
        int y = ballPos[1];
        int z = ballPos[2];
        int vz = ballPos[5];
        while (true) {
            int step = vz;
            // A ball already at or below the given height lands where it is now.
            if (z <= height) {
                break;
            }
            x += ballPos[3];
            y += ballPos[4];
            z += step;
            vz = step - 32768;
        }
        predictedPositions[0][0] = x;
        predictedPositions[0][1] = y;
        // Only one extra point is filled, ten steps beyond the landing point, for the second
        // chaser.
        for (int i = 1; i < 2; i++) {
            predictedPositions[i][0] = predictedPositions[i - 1][0] + 10 * ballPos[3];
            predictedPositions[i][1] = predictedPositions[i - 1][1] + 10 * ballPos[4];
        }
    }

    // Picks the nearest free fielder (skipping the two at the wickets) for each predicted point
    private static void assignChasingFielders() {
        // The second point skips whichever fielder won the first, so the two chasers always differ
        // once enough outfielders exist.
        for (int point = 0; point < 2; point++) {
            // Falls back to fielder 2 if nobody is closer than the starting best.
            chasingFielders[point] = 2;
            // The best position starts at (6182, 6182) units, so a fielder only wins if it is
            // nearer to the point than that corner.
            int bestX = 6182;
            int bestY = 6182;
            for (int fielder = 2; fielder < fielderPositions.length; fielder++) {
                int taken = 0;
                for (int other = 0; other < point; other++) {
                    if (chasingFielders[other] == fielder) {
                        taken = 1;
                        break;
                    }
                }
                if (taken == 0) {
                    int dx = (fielderPositions[fielder][0] >> 16) - (predictedPositions[point][0] >> 16);
                    int dy = (fielderPositions[fielder][1] >> 16) - (predictedPositions[point][1] >> 16);
                    int bestDx = bestX - (predictedPositions[point][0] >> 16);
                    int bestDy = bestY - (predictedPositions[point][1] >> 16);
                    // Squared distances avoid a square root; the best one is recomputed against
                    // the current point from its stored coordinates.
                    if (dx * dx + dy * dy < bestDx * bestDx + bestDy * bestDy) {
                        chasingFielders[point] = fielder;
                        bestX = fielderPositions[fielder][0] >> 16;
                        bestY = fielderPositions[fielder][1] >> 16;
                    }
                }
            }
        }
        // Marks when the chase began, for code that times the chase.
        chaseStartTick = tick;
    }

    /**
     * Moves one fielder 30 sine units per call toward a 16.16 target, then resolves what happens
     * if the ball is within reach: a possible catch, a first touch, a keeper carrying the ball or
     * breaking the wicket, or an outfielder holding and then throwing.
     */
    private static void moveFielder(int fielder, int targetX, int targetY) {
        int[] start = {fielderPositions[fielder][0], fielderPositions[fielder][1]};
        int[] target = {targetX, targetY};
        // Subtraction binds before the shift, so the difference is reduced by 4 bits before
        // angle() to keep it in range.
        int heading = angle(targetX - fielderPositions[fielder][0] >> 4, targetY - fielderPositions[fielder][1] >> 4);
        fielderPositions[fielder][0] += 30 * sin(heading & 0x1ff);
        // The heading is masked to 0 to 511; adding 128, a quarter of that range, gives the other
        // axis's component from the same sin table.
        fielderPositions[fielder][1] += 30 * sin(heading + 128 & 0x1ff);
        // Stop at the target instead of overshooting it
        for (int axis = 0; axis < 2; axis++) {
            if (start[axis] <= target[axis] && fielderPositions[fielder][axis] > target[axis]
                    || start[axis] >= target[axis] && fielderPositions[fielder][axis] < target[axis]) {
                fielderPositions[fielder][axis] = target[axis];
            }
        }
        int fielderX = fielderPositions[fielder][0] >> 16;
        int fielderY = fielderPositions[fielder][1] >> 16;
        int ballX = ballPos[0] >> 16;
        int ballY = ballPos[1] >> 16;
        // In reach means within 100 units on the ground (100 squared is 10000) and at most 200
        // units high.
        if ((fielderX - ballX) * (fielderX - ballX) + (fielderY - ballY) * (fielderY - ballY) <= 10000 && ballPos[2] >> 16 <= 200) {
            int caught = 0;
            if (ballPos[9] == 1 && catchPossible) {
                catchPossible = false;
                // A catch needs randomInRange(1, 4) to return 4; catchPossible is already cleared,
                // so a missed chance is not rolled again.
                if (randomInRange(1, 4) == 4) {
                    caught = 1;
                }
            }
            if (caught != 0) {
                // The striker is out, caught (dismissal type 1), and the runs scored on this ball
                // are taken back from the team and the batsman.
                int batsman = getBatsmanIndex(batsmenAtCrease[strikerSlot]);
                batsmanAvailable[battingTeam][batsman] = 0;
                dismissalTypes[battingTeam][batsman] = 1;
                dismissedSlot = strikerSlot;
                bringNextBatsman();
                eventTick = tick;
                lastFielder = fielder;
                teamScores[battingTeam] -= runsThisBall;
                batsmanRuns[battingTeam][batsman] -= runsThisBall;
                refreshScore(false);
                runDisplay = -1;
                commentaryText = Util.textId(16, 3);
                setState(4194304);
                stateTimer = 131072;
                int group;
                int offset;
                // Commentary depends on the batsman's runs after the deduction: up to 10 gives
                // group 5, 11 to 30 group 6, 31 to 49 group 7, 50 and more group 8; outside mode 1
                // it is always group 12.
                if (gameMode == 1) {
                    if (batsmanRuns[battingTeam][batsman] <= 10) {
                        group = 5;
                        commentaryGroup = group;
                        offset = 2;
                    } else if (batsmanRuns[battingTeam][batsman] > 30) {
                        if (batsmanRuns[battingTeam][batsman] <= 49) {
                            commentaryGroup = 7;
                            offset = 0;
                        } else {
                            commentaryGroup = 8;
                            offset = 0;
                        }
                    } else {
                        group = 6;
                        commentaryGroup = group;
                        offset = 2;
                    }
                } else {
                    group = 12;
                    commentaryGroup = group;
                    offset = 2;
                }
                commentaryOffset = offset;
                // Picks one of three lines, as index 0 to 2.
                commentaryLine = randomInRange(1, 3) - 1;
                return;
            }
            // A wicket fielder standing at its own wicket is not recorded as the last fielder to
            // touch the ball.
            if ((fielder != 0 || fielderPositions[fielder][1] >> 16 != 1036)
                    && (fielder != 1 || fielderPositions[fielder][1] >> 16 != -1036)) {
                lastFielder = fielder;
            }
            // The first touch only records the time; handling starts on the next call.
            if (!ballHeld) {
                ballHeld = true;
                eventTick = tick;
                return;
            }
            // The two wicket fielders either carry the ball with them or, once standing at their
            // wicket, break it.
            if (fielder == 0 || fielder == 1) {
                // 67895296 is 1036 in 16.16 fixed point: the wicket position
                if (fielderPositions[fielder][1] != 67895296 && fielderPositions[fielder][1] != -67895296) {
                    ballPos[0] = fielderPositions[fielder][0];
                    ballPos[1] = fielderPositions[fielder][1];
                    return;
                }
                breakWicket();
                return;
            }
            // An outfielder freezes the ball in the air at 150 units (150 in 16.16 is 9830400) and
            // stays on the spot while holding it.
            if (!ballThrown) {
                int elapsed = tick - eventTick;
                ballPos[3] = 0;
                ballPos[4] = 0;
                ballPos[5] = 0;
                ballPos[2] = 9830400;
                fielderPositions[fielder][0] = start[0];
                fielderPositions[fielder][1] = start[1];
                // The throw waits until at least 10 ticks have passed since the pick-up.
                if (elapsed >= 10) {
                    // Throw to the nearer wicket if someone is standing there
                    int xSquared = (ballPos[0] >> 16) * (ballPos[0] >> 16);
                    int dyToFirst = (ballPos[1] >> 16) - 1036;
                    int dyToSecond = (ballPos[1] >> 16) + 1036;
                    int throwX;
                    int throwY;
                    // The x² terms are equal on both sides, so only the y distances decide; a ball
                    // at y = 300 gives -736 against 1336 and goes to the first wicket.
                    if (xSquared + dyToFirst * dyToFirst < xSquared + dyToSecond * dyToSecond) {
                        // If no wicket fielder is standing at the nearer wicket, the fielder keeps
                        // the ball and tries again on a later call.
                        if (fielderPositions[0][1] >> 16 != 1036) {
                            return;
                        }
                        throwX = 0;
                        throwY = 67895296;
                    } else {
                        if (fielderPositions[1][1] >> 16 != -1036) {
                            return;
                        }
                        throwX = 0;
                        throwY = -67895296;
                    }
                    throwBall(throwX, throwY);
                }
            }
        }
    }

    /**
     * Starts a throw at 100 sine units per tick toward a 16.16 target, with no upward speed, then
     * re-predicts the landing and reassigns chasers from the ball's current position. ballThrown
     * stops moveFielder from throwing again.
     */
    private static void throwBall(int targetX, int targetY) {
        int heading = angle(targetX - ballPos[0] >> 4, targetY - ballPos[1] >> 4);
        ballPos[3] = 100 * sin(heading & 0x1ff);
        ballPos[4] = 100 * sin(heading + 128 & 0x1ff);
        ballPos[5] = 0;
        ballPos[10] = 0;
        ballHeld = false;
        throwInFlight = true;
        ballThrown = true;
        predictLanding(0);
        assignChasingFielders();
    }

    /**
     * Reports true only while no throw is in flight and the first chaser is more than 1000 units
     * from the landing point (1000 squared is 1000000).
     */
    private static boolean isBallOutOfReach() {
        int landingX = predictedPositions[0][0] >> 16;
        int landingY = predictedPositions[0][1] >> 16;
        int fielderX = fielderPositions[chasingFielders[0]][0] >> 16;
        int fielderY = fielderPositions[chasingFielders[0]][1] >> 16;
        if (!throwInFlight && (landingX - fielderX) * (landingX - fielderX) + (landingY - fielderY) * (landingY - fielderY) > 1000000) {
            return true;
        }
        return false;
    }

    /**
     * Reads the match record from data starting at offset and returns the offset just past it.
     * Fields are 4-byte ints via Util.readInt, except three single-byte flags. The order must stay
     * identical to saveState.
     */
    public static int loadState(byte[] data, int offset) {
        inningsNumber = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            batsmenAtCrease[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanAvailable[i].length; j++) {
                batsmanAvailable[i][j] = Util.readInt(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissalTypes[i].length; j++) {
                dismissalTypes[i][j] = Util.readInt(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                batsmanRuns[i][j] = Util.readInt(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            teamWickets[i] = Util.readInt(data, offset);
            offset += 4;
        }
        ballInOver = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamBallsFaced[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamExtras[i] = Util.readInt(data, offset);
            offset += 4;
        }
        oversLimit = Util.readInt(data, offset);
        offset += 4;
        selectedOvers = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                partnershipStats[i][j] = Util.readInt(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                bowlerStats[i][j] = Util.readInt(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            bowlerIds[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            bowlerSpells[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < ballHistory.length; i++) {
            ballHistory[i] = Util.readInt(data, offset);
            offset += 4;
        }
        targetScore = Util.readInt(data, offset);
        offset += 4;
        runsRequired = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < bowlerOvers.length; i++) {
            bowlerOvers[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < bowlerRuns.length; i++) {
            bowlerRuns[i] = Util.readInt(data, offset);
            offset += 4;
        }
        gameMode = Util.readInt(data, offset);
        offset += 4;
        difficulty = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamColors[i] = Util.readInt(data, offset);
            offset += 4;
        }
        homeTeam = Util.readInt(data, offset);
        offset += 4;
        awayTeam = Util.readInt(data, offset);
        offset += 4;
        tournamentRound = Util.readInt(data, offset);
        offset += 4;
        tournamentStage = Util.readInt(data, offset);
        offset += 4;
        battingTeam = Util.readInt(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamScores[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamFours[i] = Util.readInt(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamSixes[i] = Util.readInt(data, offset);
            offset += 4;
        }
        // The three flags take one byte each, nonzero meaning true.
        inningsComplete = data[offset] != 0;
        matchComplete = data[++offset] != 0;
        tossWon = data[++offset] != 0;
        offset++;
        highScore = Util.readInt(data, offset);
        offset += 4;
        ballsRemaining = Util.readInt(data, offset);
        offset += 4;
        playerOfMatch = Util.readInt(data, offset);
        offset += 4;
        matchesPlayed = Util.readInt(data, offset);
        offset += 4;
        return offset;
    }

    /**
     * Writes the same record loadState reads: with the arrays at their declared sizes this is 151
     * ints plus 3 flag bytes, 607 bytes, returning the offset after it. The caller's buffer must
     * have that room from offset.
     */
    public static int saveState(byte[] data, int offset) {
        int afterPlayers = Util.writeInt(data, offset, inningsNumber);
        for (int i = 0; i < 2; i++) {
            afterPlayers = Util.writeInt(data, afterPlayers, batsmenAtCrease[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanAvailable[i].length; j++) {
                afterPlayers = Util.writeInt(data, afterPlayers, batsmanAvailable[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissalTypes[i].length; j++) {
                afterPlayers = Util.writeInt(data, afterPlayers, dismissalTypes[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                afterPlayers = Util.writeInt(data, afterPlayers, batsmanRuns[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterPlayers = Util.writeInt(data, afterPlayers, teamWickets[i]);
        }
        int afterTeams = Util.writeInt(data, afterPlayers, ballInOver);
        for (int i = 0; i < 2; i++) {
            afterTeams = Util.writeInt(data, afterTeams, teamBallsFaced[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterTeams = Util.writeInt(data, afterTeams, teamExtras[i]);
        }
        // Nested writes store oversLimit then selectedOvers, each call returning the next offset.
        int afterBowling = Util.writeInt(data, Util.writeInt(data, afterTeams, oversLimit), selectedOvers);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = Util.writeInt(data, afterBowling, partnershipStats[i][j]);
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = Util.writeInt(data, afterBowling, bowlerStats[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = Util.writeInt(data, afterBowling, bowlerIds[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = Util.writeInt(data, afterBowling, bowlerSpells[i]);
        }
        for (int i = 0; i < ballHistory.length; i++) {
            afterBowling = Util.writeInt(data, afterBowling, ballHistory[i]);
        }
        int afterHistory = Util.writeInt(data, Util.writeInt(data, afterBowling, targetScore), runsRequired);
        for (int i = 0; i < bowlerOvers.length; i++) {
            afterHistory = Util.writeInt(data, afterHistory, bowlerOvers[i]);
        }
        for (int i = 0; i < bowlerRuns.length; i++) {
            afterHistory = Util.writeInt(data, afterHistory, bowlerRuns[i]);
        }
        int afterSetup = Util.writeInt(data, Util.writeInt(data, afterHistory, gameMode), difficulty);
        for (int i = 0; i < 2; i++) {
            afterSetup = Util.writeInt(data, afterSetup, teamColors[i]);
        }
        // The innermost call runs first, so the order is homeTeam, awayTeam, tournamentRound,
        // tournamentStage, battingTeam, matching loadState.
        int afterScores = Util.writeInt(data, Util.writeInt(data, Util.writeInt(data, Util.writeInt(data,
                Util.writeInt(data, afterSetup, homeTeam), awayTeam), tournamentRound), tournamentStage), battingTeam);
        for (int i = 0; i < 2; i++) {
            afterScores = Util.writeInt(data, afterScores, teamScores[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = Util.writeInt(data, afterScores, teamFours[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = Util.writeInt(data, afterScores, teamSixes[i]);
        }
        byte[] inningsBuffer;
        int inningsIndex;
        byte inningsFlag;
        if (inningsComplete) {
            inningsBuffer = data;
            inningsIndex = afterScores;
            inningsFlag = 1;
        } else {
            inningsBuffer = data;
            inningsIndex = afterScores;
            inningsFlag = 0;
        }
        // Flags are stored as a single byte, 1 or 0, with the offset advanced by one each.
        inningsBuffer[inningsIndex] = inningsFlag;
        afterScores++;
        byte[] matchBuffer;
        int matchIndex;
        byte matchFlag;
        if (matchComplete) {
            matchBuffer = data;
            matchIndex = afterScores;
            matchFlag = 1;
        } else {
            matchBuffer = data;
            matchIndex = afterScores;
            matchFlag = 0;
        }
        matchBuffer[matchIndex] = matchFlag;
        afterScores++;
        byte[] tossBuffer;
        int tossIndex;
        byte tossFlag;
        if (tossWon) {
            tossBuffer = data;
            tossIndex = afterScores;
            tossFlag = 1;
        } else {
            tossBuffer = data;
            tossIndex = afterScores;
            tossFlag = 0;
        }
        tossBuffer[tossIndex] = tossFlag;
        afterScores++;
        // Writes highScore, ballsRemaining, playerOfMatch, then matchesPlayed, ending the record.
        return Util.writeInt(data, Util.writeInt(data, Util.writeInt(data, Util.writeInt(data, afterScores, highScore),
                ballsRemaining), playerOfMatch), matchesPlayed);
    }
}
