/*
 * Drives a cricket match as a per-frame state machine: updateGame reads the static state code,
 * runs that state's ball, bowler, fielder and batsman updates, and moves on through setState.
 * Match data lives in shared static arrays indexed by batting team and batting order, such as
 * teamRuns, teamWickets and batsmanRuns, and the run, extra and wicket states change them
 * directly. Timed states compare frameCounter with stateStartFrame, so the code sets
 * stateStartFrame before entering them. Banner and wait states take their successor from
 * nextState, which must be set before they expire.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int selectedIndex;
    public static int cursor;
    private static int offsetX;
    private static int offsetY;
    private static Image backgroundImage;
    private static Image[] spriteImages;
    private static Image fieldImage;
    public static Image bufferImage;
    public static byte[] resourceData;
    public static Image overlayImage;
    private static byte[][] layoutData;
    /**
     * Current state code; every value used is a distinct power of two, but the switch handles
     * exactly one at a time.
     */
    public static int state;
    private static int viewX;
    /**
     * Successor state, read when states 4194304, 8192, 8388608 and 16777216 expire.
     */
    private static int nextState;
    private static int viewY;
    private static int scrollX;
    private static int scrollY;
    private static int frameIndex;
    private static int animFrame;
    /**
     * Ball data; elements 0 to 2 are a position in 16.16 fixed point, shifted right by 16 before
     * projecting, and element 5 is the vertical velocity used by the peak-height prediction.
     */
    private static int[] ballState;
    private static int stepCount;
    /**
     * Index into batsmen for the batsman facing; flipped between 0 and 1 each time a run
     * completes.
     */
    private static int strikerSlot;
    private static int runnerSlot;
    /**
     * Batting-order entries of the two batsmen at the crease, selected by strikerSlot and
     * runnerSlot and passed through batsmanIndex before they index the per-team arrays.
     */
    public static int[] batsmen = {0, 1};
    /**
     * Per-team arrays of eleven entries; a catch clears the striker's batsmanActive entry to 0 and
     * sets batsmanStatus to 2, and -1 is the starting status.
     */
    public static int[][] batsmanActive = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    public static int[][] batsmanStatus = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static int[][] batsmanRuns = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int dismissedSlot;
    private static int swingStrength;
    private static int swingTimer;
    private static int shotChoice;
    private static boolean ballHit;
    /**
     * Position of the running batsmen along the pitch, from -884 to 884; crossing zero credits a
     * run.
     */
    private static int runProgress;
    /**
     * Change in runProgress per frame while running: -40, 0 or 40.
     */
    private static int runSpeed;
    private static int runPause;
    private static int fielderSide;
    private static int[] batsmanHand = {0, 0};
    private static int fielderColumn;
    private static int pitchType;
    private static int difficultyLevel;
    /**
     * Bowling target x and y chosen in state 256; y is kept at least 500 in the random branch and
     * capped at 884 in state 64.
     */
    private static int[] pitchTarget = {0, 0};
    /**
     * Run-up position, advanced by 20 per frame in state 512; the delivery starts once it reaches
     * -1128.
     */
    private static int bowlerRunUp;
    public static int bowlerIndex;
    private static int keeperMode;
    private static int[][] playerPositions;
    private static int[] playerSprites;
    private static int[][] playerTargets;
    private static int lastUpdateFrame;
    public static int[][] teamSides;
    public static int[][] bowlerStats;
    public static int gameMode;
    public static int matchPhase;
    public static int[] teamIds = {0, 0};
    public static int targetScore;
    public static int finalScore;
    public static int innings;
    public static int battingTeam;
    public static int[] teamRuns = {0, 0};
    private static int runCount;
    public static int[] teamWickets = {0, 0};
    /**
     * Ensures one wicket increments teamWickets only once while state 4194304 repeats.
     */
    private static boolean wicketCounted;
    private static int titleMessage;
    private static int bodyMessage;
    private static boolean extraRun;
    private static boolean batsmanOut;
    private static boolean catchAttempt;
    private static boolean catchMade;
    private static int bannerX;
    private static boolean inningsOver;
    private static int commentaryType;
    private static int commentaryVariant;
    private static int commentaryTone;
    /**
     * Global frame count, incremented at the end of each update unless state is 8.
     */
    private static int frameCounter;
    /**
     * Frame at which the current timed state began; every timeout is measured from it.
     */
    private static int stateStartFrame;
    private static int wicketFrame;
    /**
     * Ensures the wicket sound plays once, six frames after the wicket is counted.
     */
    private static boolean wicketSoundPlayed;

    // Advances the game state machine by one frame.
    private static void updateGame() {
        // Each case handles one state code and moves on through setState; only the grouped labels
        // share code.
        switch (state) {
            case 1:
                // Starts a run away from the current end: from 884 the speed is -40, from -884 it
                // is 40, and at exactly 0 runSpeed is left unchanged.
                if (gameMode == 0 && isRunRequested()) {
                    int speed;
                    if (runProgress > 0) {
                        speed = -40;
                        runSpeed = speed;
                    } else if (runProgress < 0) {
                        speed = 40;
                        runSpeed = speed;
                    }
                    setState(2);
                }
                // Same per-frame sequence as state 2, so fielders, batsmen and sprites keep moving
                // whether or not the batsmen are running.
                updateFielders();
                updateBatsmen();
                handleRunInput();
                if (frameCounter - lastUpdateFrame > 1) {
                    refreshScene();
                }
                for (int i = 0; i < 2; i++) {
                    moveSprite(playerSprites[i], playerTargets[i][0], playerTargets[i][1]);
                }
                moveSprite(0, 0, 67895296);
                moveSprite(1, 0, -67895296);
                break;
            case 2:
                if (runSpeed != 0) {
                    // The limit is checked before the step, so the last step may overshoot and is
                    // clamped on the next frame.
                    if (runProgress > -884 && runSpeed < 0 || runProgress < 884 && runSpeed > 0) {
                        int previous = runProgress;
                        runProgress += runSpeed;
                        // crossing the middle of the pitch completes a run
                        if (previous < 0 && runProgress >= 0 || previous > 0 && runProgress <= 0) {
                            // Trace from 884 at -40: after 22 frames runProgress is 4, the next
                            // step gives -36 and credits one run, and running stops once
                            // runProgress passes -884.
                            teamRuns[battingTeam]++;
                            batsmanRuns[battingTeam][batsmanIndex(batsmen[runnerSlot])]++;
                            runCount++;
                            // Swapping after every completed run means two runs leave the same
                            // batsman facing.
                            strikerSlot = 1 - strikerSlot;
                            updateScore(false);
                        }
                    } else {
                        // Clamps an overshoot, for example -916 becomes -884, then returns to
                        // state 1 with an 8-frame runPause.
                        runProgress = runProgress > 0 ? 884 : -884;
                        runSpeed = 0;
                        runPause = 8;
                        stateStartFrame = frameCounter;
                        setState(1);
                    }
                }
                updateFielders();
                updateBatsmen();
                handleRunInput();
                if (frameCounter - lastUpdateFrame > 1) {
                    refreshScene();
                }
                for (int i = 0; i < 2; i++) {
                    moveSprite(playerSprites[i], playerTargets[i][0], playerTargets[i][1]);
                }
                moveSprite(0, 0, 67895296);
                moveSprite(1, 0, -67895296);
                break;
            case 4:
                {
                    // predicted peak height of the ball
                    int height = ballState[2];
                    int velocity = ballState[5];
                    // Adds the rising velocity, reduced by 32768 per step, into height until it is
                    // no longer positive; from 65536 height grows by 65536 then 32768 and the loop
                    // stops at 0, while a ball already falling keeps ballState[2].
                    while (true) {
                        int current = velocity;
                        if (velocity <= 0) {
                            break;
                        }
                        height += current;
                        velocity = current - 32768;
                    }
                    // The camera lift is either 200 or 0, chosen by comparing the accumulated
                    // value with 200; play then returns to state 1.
                    setCameraLift(height > 200 ? 200 : 0);
                    refreshScene();
                    setState(1);
                    break;
                }
            case 16:
            case 32:
                updateBall();
                break;
            case 64:
                updateBall();
                updateBowler();
                moveFielder(1, 884, 528);
                if (pitchTarget[1] > 884) {
                    pitchTarget[1] = 884;
                }
                break;
            case 128:
                updateBall();
                updateBowler();
                moveFielder(0, 157, -157);
                break;
            case 256:
                {
                    // Picks a random pitch unless gameType is 4 or 5 with gameMode 1, which use
                    // fixed targets.
                    if (GameMidlet.gameType != 4 && GameMidlet.gameType != 5 || gameMode != 1) {
                        int[] pitchTypes = {0, 3, 1, 2};
                        // Draws at least once and keeps drawing a type from 0 to 3 until
                        // selectPitch accepts the mapped entry of pitchTypes.
                        for (boolean selected = false; !selected; selected = selectPitch(pitchTypes[pitchType])) {
                            pitchType = randomRange(1, 4) - 1;
                        }
                        int targetIndex = randomRange(1, 3) - 1;
                        for (int axis = 0; axis < 2; axis++) {
                            // The spread's size shrinks as bowlerStats[bowlerIndex][1] grows; a
                            // stat of 100 limits it to randomRange(1, 11) minus 1. The factor
                            // (randomRange(1, 2) << 1) - 3 gives -1 for 1 and +1 for 2, setting
                            // the sign.
                            int spread = (randomRange(1, 110 - bowlerStats[bowlerIndex][1] + 1) - 1) * ((randomRange(1, 2) << 1) - 3);
                            // The base target is looked up by difficultyLevel, the striker's side
                            // from teamSides and targetIndex.
                            pitchTarget[axis] = pitchTargets[difficultyLevel - 1][teamSides[batsmen[strikerSlot]][0]][targetIndex][axis] + spread;
                        }
                        if (pitchTarget[1] < 500) {
                            pitchTarget[1] = 500;
                        }
                    } else {
                        pitchType = 0;
                        selectPitch(pitchType);
                        // gameType 4 uses challengeStage to pick one of eight fixed targets, the
                        // other case picks one at random; a value outside 0 to 7 leaves
                        // pitchTarget unchanged.
                        switch (GameMidlet.gameType == 4 ? GameMidlet.challengeStage : randomRange(1, 8) - 1) {
                            case 0:
                                pitchTarget[0] = -39;
                                pitchTarget[1] = 784;
                                break;
                            case 1:
                                pitchTarget[0] = 55;
                                pitchTarget[1] = 734;
                                break;
                            case 2:
                                pitchTarget[0] = 0;
                                pitchTarget[1] = 784;
                                break;
                            case 3:
                                pitchTarget[0] = 30;
                                pitchTarget[1] = 684;
                                break;
                            case 4:
                                pitchTarget[0] = -90;
                                pitchTarget[1] = 584;
                                break;
                            case 5:
                                pitchTarget[0] = 20;
                                pitchTarget[1] = 534;
                                break;
                            case 6:
                                pitchTarget[0] = -20;
                                pitchTarget[1] = 504;
                                break;
                            case 7:
                                pitchTarget[0] = 0;
                                pitchTarget[1] = 604;
                                break;
                            default:
                                break;
                        }
                        // In gameType 5 the x target is mirrored for a striker on side 0.
                        if (GameMidlet.gameType == 5 && teamSides[batsmen[strikerSlot]][0] == 0) {
                            pitchTarget[0] = -pitchTarget[0];
                        }
                    }
                    setState(512);
                    break;
                }
            case 512:
                updateBall();
                updateBowler();
                bowlerRunUp += 20;
                // The bowler's y and the ball's y both follow bowlerRunUp, converted to 16.16
                // fixed point by the shift.
                playerPositions[1][1] = bowlerRunUp << 16;
                ballState[1] = bowlerRunUp << 16;
                if (bowlerRunUp >= -1128) {
                    // fielderSide is copied from the striker's side before startDelivery runs.
                    fielderSide = teamSides[batsmen[strikerSlot]][0];
                    startDelivery();
                    setState(1024);
                }
                break;
            case 1024:
                {
                    int[] strengths = {0, 0, 0, 0, 0, 0, 0, 0};
                    updateBall();
                    updateFielders();
                    updateSwing();
                    updateBat();
                    checkContact();
                    updateBatsmen();
                    if (gameMode == 0) {
                        // In gameMode 0 a shot input clears ballState[10] and switches to state
                        // 2048.
                        shotChoice = readShotInput();
                        if (shotChoice != -1) {
                            ballState[10] = 0;
                            swingStrength = strengths[shotChoice];
                            setState(2048);
                        }
                    }
                    // Both are reset on every frame of this state, after the input check.
                    swingTimer = 0;
                    swingStrength = 0;
                    // The keeper's x follows fielderColumn in steps of 157 units in fixed point;
                    // keeperMode chooses between two y positions.
                    playerPositions[1][0] = 157 * fielderColumn << 16;
                    if (keeperMode == 0) {
                        playerPositions[1][1] = 0;
                    } else {
                        playerPositions[1][1] = -36962304;
                    }
                    // An out goes to the wicket banner state 4194304, which later passes to
                    // 131072.
                    if (batsmanOut) {
                        stateStartFrame = frameCounter;
                        titleMessage = -1;
                        bodyMessage = GameMidlet.getText(16, 3);
                        setState(4194304);
                        nextState = 131072;
                        int tone;
                        // In gameMode 1 the commentary follows the striker's runs: up to 10 gives
                        // type 5 and up to 30 type 6, both tone 2; up to 49 gives type 7 and more
                        // gives type 8, both tone 0. For example 35 runs gives type 7, tone 0.
                        // Other modes always use type 10, tone 1.
                        if (gameMode == 1) {
                            if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 10) {
                                commentaryType = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 30) {
                                commentaryType = 6;
                                tone = 2;
                            } else if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 49) {
                                commentaryType = 7;
                                tone = 0;
                            } else {
                                commentaryType = 8;
                                tone = 0;
                            }
                        } else {
                            commentaryType = 10;
                            tone = 1;
                        }
                        commentaryTone = tone;
                        // The variant is drawn from three choices.
                        commentaryVariant = randomRange(1, 3) - 1;
                    }
                    break;
                }
            case 2048:
                {
                    updateFielders();
                    updateSwing();
                    updateBat();
                    checkContact();
                    updateBowler();
                    updateChase();
                    // Same out handling as state 1024; the break skips the off-screen test and the
                    // batsman update for this frame.
                    if (batsmanOut) {
                        stateStartFrame = frameCounter;
                        titleMessage = -1;
                        bodyMessage = GameMidlet.getText(16, 3);
                        setState(4194304);
                        nextState = 131072;
                        int tone;
                        if (gameMode == 1) {
                            if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 10) {
                                commentaryType = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 30) {
                                commentaryType = 6;
                                tone = 2;
                            } else if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 49) {
                                commentaryType = 7;
                                tone = 0;
                            } else {
                                commentaryType = 8;
                                tone = 0;
                            }
                        } else {
                            commentaryType = 10;
                            tone = 1;
                        }
                        commentaryTone = tone;
                        commentaryVariant = randomRange(1, 3) - 1;
                        break;
                    }
                    // Projects the ball's integer position to screen coordinates for a test
                    // against a 240 by 320 area.
                    int[] screen = projectPoint(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
                    // a hit ball that leaves the screen
                    if (ballHit && (screen[0] < 0 || screen[0] > 240 || screen[1] < 0 || screen[1] > 320)) {
                        // Clears the shot and goes to state 4, which predicts the ball's peak to
                        // set the camera before returning to state 1.
                        swingStrength = 0;
                        shotChoice = -1;
                        setState(4);
                        break;
                    }
                    updateBatsmen();
                    break;
                }
            // States 8192 and 4194304 share this code; 4194304 also counts the wicket and plays
            // its sound.
            case 8192:
            case 4194304:
                updateFielders();
                // The bowler is animated here only while the ball has not been hit.
                if (!ballHit) {
                    updateBowler();
                }
                updateBanner();
                if (frameCounter - stateStartFrame >= 50) {
                    // The wicket is counted on the first frame of this state, so by frame 50
                    // teamWickets already includes it; going from 9 to 10 wickets ends the innings
                    // by setting nextState to 16384.
                    if (state == 4194304 && teamWickets[battingTeam] > 9) {
                        finalScore = targetScore;
                        innings = 1;
                        nextState = 16384;
                    }
                    int following;
                    // Goes to nextState unless this is a counted wicket and the dismissed batsman
                    // has zero runs; that case first shows the scrolling banner of state 16777216,
                    // which then passes on to nextState.
                    if (catchAttempt && !catchMade || state != 4194304 || batsmanRuns[battingTeam][batsmanIndex(batsmen[dismissedSlot])] != 0) {
                        stateStartFrame = frameCounter;
                        following = nextState;
                    } else {
                        following = 16777216;
                    }
                    setState(following);
                }
                // A dropped catch, with catchAttempt set but catchMade not, never increments the
                // wicket count.
                if (state == 4194304 && !wicketCounted && (!catchAttempt || catchMade)) {
                    teamWickets[battingTeam]++;
                    wicketCounted = true;
                    wicketFrame = frameCounter;
                    updateScore(false);
                }
                // The sound waits six frames after wicketFrame.
                if (state == 4194304 && !wicketSoundPlayed && frameCounter - wicketFrame >= 6) {
                    SoundPlayer.play(2, false);
                    wicketSoundPlayed = true;
                }
                break;
            case 16384:
                {
                    stateStartFrame = frameCounter;
                    int following;
                    // For gameTypes 4 to 7, and for gameType 0 when innings is 1 and finalScore
                    // equals targetScore, play goes straight to 4096; otherwise the 8192 banner is
                    // shown first and expires into 4096.
                    if (GameMidlet.gameType != 4 && GameMidlet.gameType != 5 && GameMidlet.gameType != 6 && GameMidlet.gameType != 7
                            && (GameMidlet.gameType != 0 || innings != 1 || finalScore != targetScore)) {
                        nextState = 4096;
                        following = 8192;
                    } else {
                        following = 4096;
                    }
                    setState(following);
                    // The messages are set after setState in the same frame; titleMessage is -1
                    // whenever no team name is shown.
                    if (finalScore < targetScore) {
                        titleMessage = -1;
                        bodyMessage = GameMidlet.getText(16, 0);
                        break;
                    }
                    // In matchPhase 0 the title names the non-batting team through teamIds.
                    if (matchPhase == 0) {
                        titleMessage = GameMidlet.getText(8, teamIds[1 - battingTeam]);
                        bodyMessage = GameMidlet.getText(16, 1);
                        break;
                    }
                    titleMessage = -1;
                    bodyMessage = GameMidlet.getText(16, 2);
                    break;
                }
            case 32768:
                // An extra adds one run to the team and the striker, but unlike a run between the
                // wickets it changes neither runCount nor strikerSlot.
                extraRun = true;
                teamRuns[battingTeam]++;
                batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])]++;
                titleMessage = -1;
                bodyMessage = GameMidlet.getText(16, 4);
                stateStartFrame = frameCounter;
                nextState = 4096;
                setState(8192);
                updateScore(false);
                break;
            case 65536:
                updateBowler();
                updateChase();
                // Waits 50 frames while the chase continues.
                if (frameCounter - stateStartFrame >= 50) {
                    // In innings 1, unless inningsOver is set, the innings ends through 16384;
                    // otherwise play goes to 4096.
                    if (innings == 1 && !inningsOver) {
                        setState(16384);
                        break;
                    }
                    setState(4096);
                }
                break;
            case 131072:
                updateFielders();
                updateBowler();
                updateBanner();
                if (frameCounter - stateStartFrame >= 50) {
                    if (innings == 1 && !inningsOver) {
                        setState(16384);
                        break;
                    }
                    // In gameType 1 or 2, innings 1 with finalScore equal to targetScore also ends
                    // the innings through 16384.
                    if (GameMidlet.gameType != 1 && GameMidlet.gameType != 2 || finalScore != targetScore || innings != 1) {
                        setState(4096);
                        break;
                    }
                    setState(16384);
                }
                break;
            case 524288:
                // Same rule as state 65536 without the inningsOver check.
                if (frameCounter - stateStartFrame >= 50) {
                    if (innings == 1) {
                        setState(16384);
                        break;
                    }
                    setState(4096);
                }
                break;
            case 1048576:
                updateFielders();
                updateBowler();
                // The catch sequence runs 80 frames before it is resolved.
                if (frameCounter - stateStartFrame >= 80) {
                    setState(2097152);
                }
                break;
            case 2097152:
                stateStartFrame = frameCounter;
                // A catch puts the striker out, and dismissedSlot records who so state 4194304 can
                // check his runs. gameMode 0 uses commentary type 9, tone 1; gameMode 1 uses the
                // runs thresholds; other modes only draw a new variant.
                if (catchMade) {
                    int outIndex = batsmanIndex(batsmen[strikerSlot]);
                    batsmanActive[battingTeam][outIndex] = 0;
                    batsmanStatus[battingTeam][outIndex] = 2;
                    dismissedSlot = strikerSlot;
                    nextState = 131072;
                    if (gameMode == 0) {
                        commentaryType = 9;
                        commentaryVariant = randomRange(1, 3) - 1;
                        commentaryTone = 1;
                    } else {
                        if (gameMode == 1) {
                            int tone;
                            if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 10) {
                                commentaryType = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 30) {
                                commentaryType = 6;
                                tone = 2;
                            } else {
                                commentaryType = batsmanRuns[battingTeam][batsmanIndex(batsmen[strikerSlot])] <= 49 ? 7 : 8;
                                tone = 0;
                            }
                            commentaryTone = tone;
                        }
                        commentaryVariant = randomRange(1, 3) - 1;
                    }
                } else {
                    // Without a catch, nextState ends the innings in innings 1 and is 4096
                    // otherwise.
                    nextState = innings == 1 ? 16384 : 4096;
                }
                setState(4194304);
                break;
            case 8388608:
                // The test is strictly greater, so this waits 51 frames.
                if (frameCounter - stateStartFrame > 50) {
                    setState(nextState);
                }
                break;
            case 16777216:
                {
                    updateFielders();
                    updateBowler();
                    updateBanner();
                    int textGroup;
                    int textId;
                    // The banner text is 16/8 or 16/9, chosen by the striker's batsmanHand.
                    if (batsmanHand[strikerSlot] == 0) {
                        textGroup = 16;
                        textId = 8;
                    } else {
                        textGroup = 16;
                        textId = 9;
                    }
                    // The width is measured on each frame, with 6 added.
                    int bannerWidth = GameMidlet.textWidth(0, GameMidlet.getText(textGroup, textId)) + 6;
                    // wait until the banner has scrolled off the screen
                    if (bannerX - layoutData[1][4] - bannerWidth - 1 - 2 > 240) {
                        // Ends once bannerX exceeds 243 plus layoutData[1][4] plus bannerWidth;
                        // with a width of 100 and layoutData[1][4] of 10 that is bannerX 354 or
                        // more.
                        stateStartFrame = frameCounter;
                        setState(nextState);
                    }
                    break;
                }
            case 33554432:
                // After 50 frames the match restarts from state 256, and resetMatch clears its
                // data.
                if (frameCounter - stateStartFrame >= 50) {
                    setState(256);
                    GameMidlet.restartRequested = true;
                    resetMatch();
                }
                break;
            default:
                break;
        }
        // frameCounter does not advance in state 8, so no timeout measured from stateStartFrame
        // can expire there.
        if (state != 8) {
            frameCounter++;
        }
    }
}
