/*
 * Drives the game's screens from one full-screen canvas, with all state held in static fields. A
 * background thread asks for a repaint about every 66 ms, and paint picks what to draw and update
 * from the value of mode: 1 splash, 2 and 8 loading, 4 handled by GameScreen, 16 play. Key presses
 * become action bits through keyMap and are stored in pressedActions, which paint reads. setState
 * switches mode and starts the timers the loading screens rely on. When loading finishes, the game
 * moves to the mode held in nextMode. Resources come from the jar through loadResourceBytes and
 * loadResourceShorts.
 */


import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Used to open jar resources through its class and to end the application once mode becomes
     * 64.
     */
    public static MIDlet midlet;
    /**
     * paint draws nothing until the constructor sets this, which it does last.
     */
    private static boolean running;
    /**
     * The loop in run keeps going while this is non-null, so clearing it stops the loop after the
     * current frame.
     */
    private static Thread gameThread;
    /**
     * Indexed by the low byte of a key code; each value is one action bit (1, 2, 4, 8, 16, 32 or
     * 64), and 0 means the key is ignored.
     */
    public static byte[] keyMap;
    /**
     * Action bits of the key last pressed; cleared on release, in setState and in showNotify.
     */
    public static int pressedActions;
    /**
     * Shared scratch buffer; loadResourceShorts uses its first two bytes for each value.
     */
    private static byte[] readBuffer;
    public static GameScreen gameScreen;
    /**
     * Time at which mode 1 began; drawSplashScreens measures its 2-second steps from it.
     */
    private static int splashStartTime;
    /**
     * Frames left to wait on a loading screen; in drawMenuLoadingScreen it goes below zero, and its
     * negation is the load step passed to GameScreen.loadScreen.
     */
    private static int frameCountdown;
    /**
     * Selects what paint does: 1, 2, 4, 8 and 16 each have a branch, and 64 makes run end the
     * application.
     */
    public static int mode;
    /**
     * Mode that the loading screens switch to when they finish; the splash sequence sets it to 4.
     */
    public static int nextMode;
    /**
     * While true, 3000 ms is added to the loading time so the first load does not wait, and
     * drawLoadingScreen leaves out the hint text.
     */
    public static boolean firstRun;
    /**
     * Hint number chosen in setState; drawLoadingScreen reads text entries hintNumber*7+1 to
     * hintNumber*7+6.
     */
    private static int hintNumber;
    /**
     * Time at which the current loading screen started, used for its 3-second minimum.
     */
    private static int loadStartTime;

    /**
     * Passed to SoundManager.loadWav together with a count of 6.
     */
    public static String[] soundNames = new String[]
    {
        "swing", "wickets", "cheer", "quack", "owzat", "clap"
    };

    public static String[] musicNames = {"music"};

    private static Image titleImage;
    private static Image secondSplashImage;
    private static Image firstSplashImage;

    public static boolean paused = false;

    private static Image[] keeperImages;
    private static short[][] keeperFrames;
    private static Image[] batsmanRunImages;
    private static byte[][] batsmanRunFrames;
    private static Image batsmanImage;
    private static short[] batsmanFrames;
    private static Image pitchBackgroundImage;
    private static Image mapPitchImage;
    public static Image background;
    private static Image wicketsImage;
    private static byte[] wicketsFrames;
    private static Image ballIndicatorImage;
    private static byte[] ballIndicatorData;
    private static Image topBarImage;
    private static byte[] topBarRects;
    public static Image ballArrowsImage;
    public static byte[] ballArrowsRects;
    public static Image deliveryBoxImage;
    public static byte[] frameRects;
    public static Image deliveryIconImage;
    public static byte[] deliveryIconRects;
    private static Image arrowImage;
    private static byte[] arrowRects;
    private static Image bowlerImage;
    private static byte[] bowlerData;
    private static Image sidePitchImage;

    public static Image messagePanelImages[];
    private static Image footmarksImage;
    private static byte[] footmarksData;
    private static Image umpireImage;
    private static byte[] umpireFrames;
    private static Image[] duckImages;
    private static byte[][] duckFrames;
    private static Image[] scorePanelImages;
    private static Graphics bufferGraphics;

    private static short[] angleTable;
    private static int[] sineTable;

    private static Random random = new Random();
    public static int playState;
    private static int previousPlayState;
    private static int nextPlayState;
    private static int panelHalfWidth;
    private static int panelHalfHeight;
    private static int pausePanelStage;
    private static int ticksSinceShotKey;
    private static int lastShotKey;
    private static int[] ballPos;
    private static int batsmanScreenX;
    private static int batsmanScreenY;
    private static int strikerIndex;
    private static int hitterIndex;
    public static int batsmenAtCrease[] = {0, 1};

    public static int batsmenNotOut[][] = {
        {1,1,1,1,1,1,1,1,1,1,1},
        {1,1,1,1,1,1,1,1,1,1,1}
    };

    public static int dismissalTypes[][] = {
        {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
    	{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1}
    };

    public static int batsmanRuns[][] = {
        {0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,0,0,0,0,0,0,0,0}
    };
    private static int dismissedBatsman;
    private static int batsmanFrame;
    private static int batsmanFrameStep;
    private static int batsmanFrameTick;
    private static int chosenShot;
    private static boolean swingFinished;
    private static boolean ballStruck;
    private static int runProgress;
    private static int runSpeed;
    private static int runnerFrame;
    private static int runnerFrameTick;
    private static int strikerHand;
    private static int[] hurtBallsLeft = {0,0};
    private static int newBatsmanIndex;
    private static int[] batsmanBallsFaced = {0,0};
    private static int keeperScreenX;
    private static int keeperScreenY;
    private static int keeperFrame;
    private static int keeperFrameTick;
    private static int keeperFrameStep;
    public static int[] keeperIds = {6, 6, 6, 2, 6, 6, 7, 2};
    private static int wicketsScreenY;
    private static int wicketFrameStep;
    private static int wicketFrameTick;
    private static boolean wicketBroken;
    private static int[][] flyingBails;
    private static boolean bailsFlying;
    private static int bailFlipPhase;
    private static int highlightIndex;
    private static int wicketBreakBallY;
    private static int bowlerSide;
    private static int aimIndex;
    private static int deliveryType;
    private static int pitchTarget[] = {0, 0};
    private static int markerStep;
    private static int markerSpeed;
    private static int bowlerRunUpY;
    public static int currentBowler;
    private static int bowlerType;
    private static int bowlerFrame;
    private static int bowlerFrameTick;
    private static int footmarkCounts[][] = {{0, 0}, {0, 0}};
    private static int footmarkPositions[][] = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private static int footmarkScreenX[];
    private static int footmarkScreenY[];
    private static int recentBowlers[] = {-1, -1};
    private static int recentBowlerSpells[] = {1, 1};
    public static int bowlerOvers[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static int pitchTargetTable[][][][] = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
            {{{18, 772}, {-54, 715}, {12, 634}}, {{-54, 880}, {-51, 736}, {-3, 655}}},
            {{{36, 760}, {-12, 766}, {-48, 796}}, {{9, 748}, {-6, 847}, {21, 733}}},
            {{{0, 529}, {15, 685}, {-18, 862}}, {{0, 523}, {3, 700}, {0, 865}}},
            {{{102, 757}, {18, 733}, {90, 853}}, {{-12, 649}, {102, 721}, {-15, 757}}},
            {{{69, 754}, {18, 733}, {9, 739}}, {{-36, 721}, {-48, 820}, {-93, 769}}},
            {{{57, 757}, {-9, 742}, {42, 757}}, {{-3, 769}, {24, 718}, {-39, 775}}},
            {{{-12, 718}, {6, 868}, {33, 763}}, {{0, 874}, {12, 706}, {-54, 703}}},
            {{{-6, 724}, {-75, 727}, {33, 736}}, {{100, 712}, {-33, 733}, {-69, 805}}},
            {{{15, 766}, {87, 478}, {69, 844}}, {{-12, 745}, {-69, 748}, {15, 724}}},
            {{{-114, 742}, {-24, 715}, {27, 754}}, {{-111, 808}, {-24, 730}, {-3, 706}}},
            {{{102, 787}, {39, 769}, {-6, 736}}, {{30, 715}, {-51, 766}, {100, 748}}}};
    private static int fielderPositions[][];
    public static int fielderSet;
    public static int mapHeight;
    public static int chosenFormation;
    private static int chasingFielders[];
    private static int chaseTargets[][];
    private static int basePositions[][];
    private static boolean catchPossible;
    private static boolean fielderHasBall;
    private static int lastFielderToTouch;
    private static int chasersAssignedAt;
    private static boolean ballThrown;
    private static int fieldingSquad[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int fielderPlayerIds[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static boolean throwInFlight;

    public static final int[][] palette = {
        {0x20, 0x3E, 0xC0},
        {0xF7, 0xF2, 0x27},
        {0x11, 0x76, 0xFF},
        {0x3A, 0x7E, 0x28},
        {0xC3, 0x38, 0x61},
        {0xCB, 0x72, 0x00},
        {0x31, 0x31, 0x31},
        {0x28, 0x44, 0xC9}
    };

    private static int shotHitZones[][] = {
        {-130, 186, 10, 106}, {10, 186, 150, 116}, {-119, 122, 11, -20}, {-50, 102, 30, -20},
        {-60, 122, 30, 20}, {-30, 142, 70, -20}, {20, 120, 90, -20}
    };
    private static int[][] shotBallPositions = {
        {9, 170}, {-60, 126}, {50, 126}, {-19, 42}, {0, 42}, {0, 42}, {30, 42}, {55, 42}
    };

    public static int[][] battingStats;

    public static int[][] bowlingStats;

    public static int userBatting;
    public static int inningsCompleted;
    public static int[] sideTeams = {0,0};
    public static int startingOver;
    public static int oversPerInnings;
    public static int currentOver;
    public static int ballsLeftInOver;
    public static int battingSide;
    public static int[] teamRuns = {0, 0};
    private static int runsThisBall;
    public static int[] teamWickets = {0, 0};
    private static boolean wicketCounted;
    public static int[] lastScores = {0, 0};
    private static int messageTitleEntry;
    private static int messageBodyEntry;
    private static int fielderZone;
    private static boolean ballIsExtra;
    private static boolean lastBallWasExtra;
    public static boolean userBowlingInProgress;
    public static boolean userBattingInProgress;
    public static int pitchType;
    private static boolean batsmanOut;
    private static int bowlingEnd;
    public static int challengeIndex;
    public static int challengeResult;
    private static int sixesHit;
    private static int boundaryType;
    private static boolean catchChecked;
    private static boolean catchSuccess;
    private static int mapDrawn;
    public static int[] deepestBatterSlot = {0, 0};
    private static int[] panelSlideOffsets = {0, 0};
    private static int panelSlidePhase;
    private static int announcementWidth;
    private static int announcementPhase;
    private static int announcementHoldStart;
    private static int duckX;
    private static int duckFrame;
    private static int duckFrameTick;
    private static byte[][] commentaryLineCounts;

    private static int[][][] commentaryLineLengths;

    private static byte[][][] commentaryTexts;

    private static boolean fadeIn;
    private static int commentaryIndex;
    private static int commentaryVariant;
    private static int commentaryImage;
    private static int clock;
    private static int waitStartClock;
    private static int cheerDelayStart;
    private static boolean cheerSoundDone;
    private static int[] cheatKeys = {-1, -1, -1, -1, -1, -1, -1, -1};
    private static int cheatKeyCount;
    private static int matchedCheatCode;

    private static int[][] cheatCodes = {
        {1, 1, 2, 2, 1, 2, 2, 2},
        {2, 2, 1, 1, 2, 1, 1, 1},
        {1, 2, 1, 2, 2, 2, 1, 1}
    };

    public static int[][] shotFrames = {
        {0, 24, 25, 26, 26, 26, 26, 27, 28, 29, 30, 31, 31, 31},
        {0, 32, 9, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15},
        {0, 32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 39, 39, 39},
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8},
        {0, 16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 23, 23, 23},
        {0, 16, 55, 56, 57, 58, 59, 60, 61, 61, 61, 61, 61, 61},
        {0, 62, 63, 64, 65, 66, 67, 68, 69, 69, 69, 69, 69, 69},
        {0, 32, 47, 48, 49, 50, 51, 52, 53, 53, 53, 53, 53, 53},
        {0, 32, 40, 41, 42, 43, 43, 44, 44, 44, 44, 45, 45, 46}
    };

    /**
     * Each entry equals the last value in the matching shotFrames row: row 0 ends at 31, row 3 at
     * 8 and row 5 at 61.
     */
    public static int[] shotEndFrames = {31, 15, 39, 8, 23, 61, 69, 53, 46};

    public static int[] idleFrames = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 54, 54, 54, 54, 54, 54, 0, 0, 0, 0, 54, 54, 54, 54};

    public GameCanvas(MIDlet app)
    {
        // Set before anything is drawn so the fixed 240x320 layouts cover the whole display.
        setFullScreenMode(true);
        midlet  = app;
        Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        keyMap  = new byte[256];
        readBuffer = new byte[4];

        new SoundManager(midlet);
        SoundManager.loadWav(soundNames, 6, 1);
        SoundManager.loadMidi(musicNames, 1, 6);

        gameScreen = new GameScreen();

        for(int i=0; i<256; ++i)
            keyMap[i] = 0;

        // key codes (low byte) mapped to action bits
        keyMap[KEY_NUM2 & 0xFF] = 4;
        keyMap[KEY_NUM8 & 0xFF] = 8;
        keyMap[KEY_NUM4 & 0xFF] = 1;
        keyMap[KEY_NUM6 & 0xFF] = 2;
        keyMap[KEY_NUM5 & 0xFF] = 16;
        keyMap[KEY_POUND & 0xFF] = 16;
        keyMap[KEY_STAR & 0xFF] = 32;
        // After the mask in keyPressed, negative key codes land here: -1 & 0xFF is 0xFF, which
        // gives 4, the same bit as '2'. Likewise -2 gives 8 like '8', -3 gives 1 like '4', -4
        // gives 2 like '6' and -5 gives 16 like '5'.
        keyMap[0xFD] = 1;
        keyMap[0xFC] = 2;
        keyMap[0xFF] = 4;
        keyMap[0xFE] = 8;
        keyMap[0xFB] = 16;
        keyMap[0xFA] = 64;
        keyMap[0xF9] = 32;

        battingStats  =   new int[ 14][5];
        bowlingStats    =	new int[14][7];
        // Mode 1 stores the splash start time. running is set only after this, so paint never sees
        // a half-built state.
        setState(1);
        firstRun    =   true;
        running     =   true;
    }

    /**
     * Starts the loop thread at most once; calling it again while a thread exists does nothing.
     */
    public final synchronized void startGameThread()
    {
        if(gameThread == null)
        {
            gameThread =    new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Only clears the reference; run notices it at the top of its next iteration and returns.
     */
    private static synchronized void stopGameThread()
    {
        gameThread = null;
    }

    /**
     * Calls read repeatedly because a stream may return fewer bytes than asked for. For example,
     * 60 of 100 bytes on the first call leads to a second read of 40 bytes at offset 60.
     */
    private static void readFully(InputStream is, byte[] buf, int offset, int len) throws Exception
    {
        try
        {
            int read;

            while(len>0)
            {
                read =	is.read(buf,offset,len);
                // End of stream stops the loop early, and the caller is not told; the unread part
                // of buf keeps its earlier contents.
                if(read<0) break;
                offset+= read;
                len-= read;
            }
        }
        catch(Exception ex){}
    }

    /**
     * The caller must give the byte count. A shorter file leaves the tail zero. A missing resource
     * makes close throw, so the method returns null.
     */
    public static byte[] loadResourceBytes(String name, int len)
    {
        byte[] byteData;

        try
        {
            InputStream is =    midlet.getClass().getResourceAsStream(name);
            byteData   =   new byte[len];
            readFully(is, byteData, 0, len);
            is.close();
        }
        catch(Exception ex)
        {
            byteData   =   null;
        }
        return byteData;
    }

    /**
     * len counts bytes, so the result has len >> 1 values: len 10 gives 5 shorts, and a final odd
     * byte is never read.
     */
    public static short[] loadResourceShorts(String fileName, int len)
    {
        short[] output = null;

        try
        {
            InputStream resourceStream = midlet.getClass().getResourceAsStream(fileName);
            output = new short[len >> 1];

            // Each pair is read low byte first: bytes 0x34, 0x12 become 0x1234. If the stream ends
            // early, readBuffer keeps the last pair, so that value repeats.
            for(int i = 0; i < (len >> 1); ++i)
            {
                readFully(resourceStream, readBuffer, 0, 2);

                // little-endian 16-bit value
                output[i] = (short)((readBuffer[0] & 0xFF) | ((readBuffer[1] & 0xFF) << 8));
            }
            resourceStream.close();
        }
        catch(Exception ex)
        {
            output = null;
        }
        return output;
    }

    // Patches one entry of the sprite table into the image data, then decodes the image
    private static Image createSpriteImage(byte[] imageData, byte[] spriteTable, int imageLength, int entryIndex)
    {
        // Bytes 0-3 of the table hold, low byte first, the position in imageData where the patch
        // goes. Bytes 4-7 hold the length of each entry, and the entries start at byte 8.
        try
        {
            int patchOffset = (spriteTable[3] & 0xFF) << 24;
            patchOffset |= (spriteTable[2] & 0xFF) << 16;
            patchOffset |= (spriteTable[1] & 0xFF) << 8;
            patchOffset |= (spriteTable[0] & 0xFF);

            int entryLength = (spriteTable[7] & 0xFF) << 24;
            entryLength |= (spriteTable[6] & 0xFF) << 16;
            entryLength |= (spriteTable[5] & 0xFF) << 8;
            entryLength |= (spriteTable[4] & 0xFF);

            // Entry entryIndex starts at byte 8 + entryLength*entryIndex. With entryLength 48 and
            // entryIndex 2, 48 bytes from byte 104 overwrite imageData at the stored position, replacing any earlier patch.
            System.arraycopy(spriteTable, 8 + (entryLength * entryIndex), imageData, patchOffset, entryLength);
        }
        catch(Exception ex)
        {
            System.out.println("error2: "+ex);
        }
        // Runs even when the patch failed, so unpatched data is decoded then; only the first
        // imageLength bytes are used.
        return Image.createImage(imageData, 0, imageLength);
    }

    /**
     * Audio stops whenever the canvas is hidden.
     */
    public final void hideNotify()
    {
        SoundManager.stopCurrent();
    }

    /**
     * Called when the canvas comes back into view: input is cleared and GameScreen.redrawFrames is
     * set to 10.
     */
    public final void showNotify()
    {
        pressedActions =   0;

        if(gameScreen != null)
        {
            GameScreen.redrawFrames = 10;
        }

        // In mode 16 or 8, playState is switched to 8 unless it already is, and the screen it
        // replaces is kept by setPlayState. frameRects must be loaded by then, since entry 7 is read.
        if((mode==16||mode==8)&&playState!=8)
        {
            setPlayState(8);
            pressedActions =   0;
            panelHalfWidth = 1;
            panelHalfHeight = frameRects[7];
            pausePanelStage = 1;

            if(mode==8)
            {
                chooseDeliveryStartState();
                paused =   true;
            }
        }
    }

    /**
     * Repeats are ignored; a held key stays in pressedActions until it is released.
     */
    public final void keyRepeated(int idx)
    {

    }

    /**
     * Any release clears every bit, so only one action is held at a time.
     */
    public final void keyReleased(int idx)
    {
        pressedActions   =   0;
    }

    /**
     * Replaces rather than adds to the held action, so the last key pressed wins. Codes are masked
     * to a byte, so 0x132 reads the same entry as 0x32.
     */
    public final void keyPressed(int idx)
    {
        pressedActions  =   keyMap[idx&0xFF]&0xFF;
    }

    /**
     * Any Throwable ends the loop silently, since the catch is outside the while.
     */
    public final void run()
    {
        try
        {
            while(gameThread != null)
            {
                int delay;
                int prevTime =  (int)System.currentTimeMillis();

                try
                {
                    Thread.yield();
                }
                catch(Exception ex)
                {

                }
                // serviceRepaints waits for paint to finish, so the time measured below includes
                // drawing and the game update.
                repaint();
                serviceRepaints();

                // Aims for 66 ms per frame with at least 20 ms of sleep. A 30 ms frame sleeps 36
                // ms, while 60 ms or 100 ms frames both sleep 20 ms.
                delay   =   66 - ((int)System.currentTimeMillis()-prevTime);
                if(delay < 20) delay = 20;
                if(delay > 0)
                {
                    try
                    {
                        Thread.sleep(delay);
                    }
                    catch(Exception ex){}
                }

                try
                {
                    Thread.yield();
                }
                catch(Exception ex) {}

                // Mode 64 ends the loop and then tells the platform that the application has been
                // destroyed.
                if(mode ==  64)
                {
                    stopGameThread();
                    midlet.notifyDestroyed();
                }
            }
        }
        catch(Throwable t)
        {
        }
    }

    public final void paint(Graphics g)
    {
        if(!running) return;

        switch(mode)
        {
        case 1: drawSplashScreens(g); break;
        case 2: drawMenuLoadingScreen(g);  break;
        // Mode 4 clears the key after passing it on, so one press acts once. Mode 16 keeps it, so
        // a held key acts on every frame.
        case 4: GameScreen.render(g, pressedActions); pressedActions =0; break;
        case 8: drawMatchLoadingScreen(g); break;
        case 16:
            {
                // Input is applied, then the state is advanced, then drawn, all once per frame.
                handleKey(pressedActions);
                updateGame();
                drawState(g);
                break;
            }
        default: break;
        }
    }

    /**
     * Clears input first, so a key held on the previous screen does not carry over.
     */
    public static void setState(int newMode)
    {
        pressedActions  =   0;
        mode =   newMode;
        switch(newMode)
        {
        case 1:
            splashStartTime  =   (int)System.currentTimeMillis();
            break;

        case 8:
        case 2:
            {
                // Waits 10 frames when keeperImages exist and the match was aborted or finished,
                // otherwise 20.
                frameCountdown  =   (keeperImages !=  null && (userBattingInProgress||userBowlingInProgress)?10:20);
                loadStartTime   = (int)System.currentTimeMillis();
                int rand_min, rand_max;
                // Hint numbers 19-23 are used normally and 1-18 after an aborted or finished
                // match; subtracting 1 gives 18-22 or 0-17.
                if(!userBattingInProgress&& !userBowlingInProgress) {
                        rand_min=19; rand_max=23;
                }else{
                        rand_min = 1; rand_max = 18;
                }
                // For example, a roll of 19 gives hintNumber 18, so drawLoadingScreen shows entries
                // 127 to 132 of group 28.
                hintNumber    =   (randomInRange(rand_min, rand_max))-1;
                break;
            }
        case 32: break;
        default: break;
        }
    }

    /**
     * Saves the old value in previousPlayState before replacing it.
     */
    private static void setPlayState(int newPlayState)
    {
        previousPlayState =  playState;
        playState=   newPlayState;
    }

    /**
     * Shared by both loading screens; it draws into a fixed 240x320 area whatever the real display
     * size.
     */
    private static void drawLoadingScreen(Graphics g)
    {
        try
        {
            // Loaded once and kept in GameScreen.background; if loading fails it stays null and is
            // tried again next frame.
            if(GameScreen.background== null) GameScreen.background=    Image.createImage("/mbg.png");
        }
        catch(Exception ex){}

        // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so text is centred on x = 120.
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        GameScreen.setFontIndex(0);

        // The hint block appears only after the first load, and only when GameScreen.gameMode is
        // 0, 1 or 2.
        if(!firstRun && (GameScreen.gameMode==0 || GameScreen.gameMode==1 || GameScreen.gameMode==2))
        {
            int entry  =   GameScreen.getItemOffset(28, 0);

            GameScreen.setFontIndex(2);
            GameScreen.drawEntryAt(g, entry, 1, 3, 20, false);
            int textY  =   0;

            // Three one-pixel lines of different greens form a ridge just below the title, placed
            // from the height of font 2.
            g.setColor(73, 108, 82);
            g.fillRect(0, 8+GameScreen.lineHeights[2], 240, 1);
            g.setColor(140, 170, 148);
            g.fillRect(0, 9+GameScreen.lineHeights[2], 240, 1);
            g.setColor(52, 123, 68);
            g.fillRect(0, 10+GameScreen.lineHeights[2], 240, 1);
            textY  =   GameScreen.lineHeights[0]*3;
            GameScreen.setFontIndex(0);

            // six lines of the randomly chosen hint text
            for(int k = 0; k< 6; k++)
            {
                entry = GameScreen.getItemOffset(28, hintNumber*7+k+1);
                GameScreen.drawEntryAt(g, entry, 120, textY, 17, false);
                textY += GameScreen.lineHeights[0];
            }
        }
        // A bar one line high, three line heights above the bottom, framed by dark lines above and
        // below; the text of group 32 is centred on it.
        int barY  =   320 - GameScreen.lineHeights[0]*3;
        g.setColor(83, 139, 106);
        g.fillRect(0, barY, 240, GameScreen.lineHeights[0]);
        g.setColor(24, 65, 49);
        g.fillRect(0, barY-1, 240, 1);
        g.fillRect(0, barY+GameScreen.lineHeights[0], 240, 1);

        GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(32, 0), 120, barY-1, 17, false);
    }

    /**
     * Mode 8 loading: after the countdown, it waits until 3 seconds have passed since setState,
     * then loads and switches to nextMode once.
     */
    private static void drawMatchLoadingScreen(Graphics g)
    {
        drawLoadingScreen(g);

        // With 20 frames at a minimum of 20 ms each, the countdown alone takes at least 0.4 s.
        if(frameCountdown>0)
        {
            frameCountdown--;
            return;
        }

        int time    =   (int)System.currentTimeMillis()-loadStartTime;
        if(frameCountdown==0 && time>  3000)
        {
            // Going to -1 means this block never runs again, even if mode has not changed yet.
            frameCountdown--;
            GameScreen.releaseImages();
            loadResources();
            prepareNextDelivery();
            setState(nextMode);
        }
    }

    /**
     * Mode 2 loading: the countdown runs to 0, resources are released, and then each frame runs
     * one step of GameScreen.loadScreen, with step numbers 0, 1, 2 taken from -frameCountdown.
     */
    private static void drawMenuLoadingScreen(Graphics g)
    {
        drawLoadingScreen(g);
        // From 20, this reaches 0 on the twentieth frame, so load steps 0 to 14 run over the next
        // fifteen frames.
        frameCountdown--;

        int time    =   (int)System.currentTimeMillis()-loadStartTime;
        // On the first run the minimum wait is already met.
        if(firstRun)    time    +=  3000;

        if(frameCountdown==0){
                releaseResources();}
        if(frameCountdown<=0){
        	// A result of 1 means the step worked. Any other result releases GameScreen images and
        	// restarts the countdown at 20, which releases resources and runs every step again.
        	if(GameScreen.loadScreen(-frameCountdown)==1){
	        	// Step 14 is the last: the loop spins until 3 seconds have passed, then the mode
	        	// changes and firstRun is cleared.
	        	if(-frameCountdown==14) {
	        		// keep the loading screen up for at least 3 seconds
	        		while(time<=3000) {
	        			time = (int)System.currentTimeMillis()-loadStartTime;
		                if(firstRun)    time    +=  3000;
	        		}
		            setState(nextMode);
		            firstRun    =   false;
		            return;
	        	}
        	}else{
	        	GameScreen.releaseImages();
	        	frameCountdown=   20;
        	}
        }
    }

    /**
     * Shows three full-screen images for 2 seconds each. Each is loaded on its first frame, and if
     * it fails to load it is tried again on the next.
     */
    private static void drawSplashScreens(Graphics g)
    {
        int millis;
        if((millis = (int)System.currentTimeMillis()-splashStartTime)  <   2000)   //2000 millis ~ 2 sec
        {
            if(firstSplashImage   ==  null)
            {
                try
                {
                    firstSplashImage  =   Image.createImage("/p1.png");
                }
                catch(Exception ex){}
                // Set only when the first image is loaded, so loadStartTime marks the start of the
                // splash.
                loadStartTime =   (int)System.currentTimeMillis();
            }
            g.drawImage(firstSplashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else if(millis  <   4000)   //4000 millis ~ 4 sec
        {
            if(secondSplashImage   ==  null)
            {
                try
                {
                    secondSplashImage  =   Image.createImage("/ddl.png");
                }
                catch(Exception ex){}
            }
            g.drawImage(secondSplashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else if(millis  <   6000)   //6000 millis ~ 6 sec
        {
            if(titleImage == null)
            {
                try
                {
                    titleImage  =   Image.createImage("/title.png");
                }
                catch(Exception ex){}
            }
            g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // All three images are dropped before the collection so their memory is freed before
            // loading begins.
            firstSplashImage = secondSplashImage = titleImage = null;
            System.gc();
            // Loading goes through mode 2 and then switches to mode 4.
            nextMode  =   4;
            setState(2);
        }
    }

    /**
     * Returns a value from min to max inclusive; it needs min <= max and max >= 0, otherwise no
     * value can be accepted and the loop never ends.
     */
    public static int randomInRange(int min, int max)
    {
        int rnd =   -1;
        boolean inRange =   false;

        while(!inRange)
        {
            // nextInt() % (max+1) lies between -max and max, and values outside the range are
            // drawn again. With 19 and 23, only 19 to 23 out of -23 to 23 are kept.
            rnd =   random.nextInt()%(max+1);
            if(rnd<min||rnd>max)    continue;
            inRange =   true;
        }
        return rnd;
    }

    private static void loadResources() {
        System.gc();

        try {
            // strikerHand is captured by resetMatch, so the batsman sheet is reloaded when it is
            // missing or when the current batter's battingStats column 0 has changed since the
            // reset.
            if (batsmanImage == null || strikerHand != battingStats[batsmenAtCrease[strikerIndex]][0]) {
                loadBatsman();
            }

            // keeperImages acts as the marker for the whole shared set; releaseResources nulls it
            // only when neither userBattingInProgress nor userBowlingInProgress is set, and that is the only case in which
            // this block reloads.
            if (keeperImages == null) {
                loadKeeper();
                pitchBackgroundImage = createSpriteImage(loadResourceBytes("/pbg.png", 18096), loadResourceBytes("/pbg_pal.bin", 216), 18096, pitchType);
                mapPitchImage = Image.createImage("/isoPitch.png");
                loadBowler();
                loadBatsmanRun();
                sidePitchImage = createSpriteImage(loadResourceBytes("/sidepitch.png", 969), loadResourceBytes("/sidepitchpal.bin", 120), 969, pitchType);
                umpireImage = Image.createImage("/umpire.png");
                // Palette 0 loads the footmarks unchanged; any other palette recolours them with
                // pitchType - 1.
                if (pitchType == 0) {
                    footmarksImage = Image.createImage("/footmarks.png");
                } else {
                    footmarksImage = createSpriteImage(loadResourceBytes("/footmarks.png", 1304), loadResourceBytes("/footmarkspal.bin", 164), 1304, pitchType - 1);
                }
                duckImages = new Image[3];
                duckImages[1] = Image.createImage("/duckbody.png");
                duckImages[0] = Image.createImage("/duckhead.png");
                duckImages[2] = Image.createImage("/duckfeet.png");
                wicketsImage = Image.createImage("/wickets.png");
                arrowImage = Image.createImage("/bowlerarrows.png");
                topBarImage = Image.createImage("/gametopbar.png");
                ballIndicatorImage = Image.createImage("/ballindicator.png");
                background = Image.createImage("/field.png");
                messagePanelImages = new Image[3];
                for (int idx = 0; idx < 3; idx++) {
                    messagePanelImages[idx] = Image.createImage("/panel" + idx + ".png");
                }
                bowlerData = loadResourceBytes("/bowler.bin", 168);
                keeperFrames = new short[2][];
                keeperFrames[0] = loadResourceShorts("/keeper.bin", 396);
                // The mirrored keeper layout is built from a second, separate load, so
                // keeperFrames[0] and the mirrorShorts input are distinct arrays. It needs
                // keeperImages[1], which loadKeeper has just created.
                short[] keeperShorts = loadResourceShorts("/keeper.bin", 396);
                keeperFrames[1] = mirrorShorts(keeperImages[1], keeperShorts, 6, 33);
                System.gc();
                wicketsFrames = loadResourceBytes("/wickets.bin", 66);
                footmarksData = loadResourceBytes("/footmarks.bin", 12);
                arrowRects = loadResourceBytes("/bowlerarrows.bin", 12);
                ballIndicatorData = loadResourceBytes("/ballindicator.bin", 12);
                batsmanRunFrames = new byte[2][60];
                batsmanRunFrames[0] = loadResourceBytes("/batsmanrun.bin", 60);
                // As with the keeper, the run frames are mirrored from a second load, against
                // batsmanRunImages[1] created by loadBatsmanRun above.
                byte[] runBytes = loadResourceBytes("/batsmanrun.bin", 60);
                batsmanRunFrames[1] = mirrorBytes(batsmanRunImages[1], runBytes, 6, 10);
                System.gc();
                duckFrames = new byte[3][];
                duckFrames[0] = loadResourceBytes("/duckhead.bin", 24);
                duckFrames[1] = loadResourceBytes("/duckbody.bin", 24);
                duckFrames[2] = loadResourceBytes("/duckfeet.bin", 24);
                umpireFrames = loadResourceBytes("/umpire.bin", 16);
                topBarRects = loadResourceBytes("/gametopbar.bin", 12);
                scorePanelImages = new Image[3];

                // Each blank image is 240 wide and as tall as topBarRects[1], so topBarRects must be
                // loaded before this loop.
                for (int idx = 0; idx < 3; idx++) {
                    scorePanelImages[idx] = Image.createImage(240, topBarRects[1]);
                }

                System.gc();
            }

            fielderPositions = new int[11][2];
            short[] fielderShorts = loadResourceShorts("/fielderpos.bin", 252);
            // Slots 0 and 1 have fixed x of 0; slot 1 takes its y from bowlerRunUpY, shifted into 16.16
            // fixed point.
            fielderPositions[0][0] = 0;
            fielderPositions[0][1] = 127729664;
            fielderPositions[1][0] = 0;
            fielderPositions[1][1] = bowlerRunUpY << 16;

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

            // Must run after shuffleFielders has filled fielderPlayerIds and currentBowler is set, both
            // done in resetMatch.
            placeBowler();

            // Built once and kept across releaseResources unless userBattingInProgress and userBowlingInProgress are both
            // clear. The table holds 1032 entries: eight 128-entry blocks filled by decodeAngleBlock,
            // plus eight tail entries copied from atanShorts[24..31] into 1024..1031.
            if (angleTable == null) {
                angleTable = new short[1032];
                short[] atanShorts;
                System.arraycopy(atanShorts = loadResourceShorts("/atan.bin", 64), 24, angleTable, 1024, 8);
                int atanIndex = 0;
                int offset = 0;

                // Each pair in the atan data fills one 128-entry block of the table
                while (atanIndex < 16) {
                    int base = offset;
                    decodeAngleBlock(atanShorts, atanShorts[atanIndex], base, atanShorts[atanIndex + 1]);
                    atanIndex += 2;
                    offset = base + 128;
                }

                System.gc();
                loadSineTable();
            }
        } catch (Exception ex) {
            System.out.println("ERROR LOADING SOMETHING");
        }

        int[] ids;

        // Nineteen text ids, 29 to 47. Each id gets three 100-byte parts filled by
        // GameScreen.copyEntry, and wrap then writes that id's 3x12 commentaryLineLengths entry from those
        // parts.
        commentaryTexts = new byte[(ids = new int[]{29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47}).length][3][100];
        commentaryLineLengths = new int[ids.length][3][12];
        commentaryLineCounts = new byte[ids.length][3];

        for (int idx = 0; idx < ids.length; idx++) {
            for (int part = 0; part < 3; part++) {
                GameScreen.copyEntry(ids[idx], part, commentaryTexts[idx][part]);
            }

            wrap(commentaryLineLengths[idx], commentaryTexts[idx], idx);
        }

        ballPos = new int[12];
        flyingBails = new int[2][6];
        chaseTargets = new int[2][2];
        chasingFielders = new int[2];
        int[] batsmanPoint;
        // The lateral offset matches loadBatsman: +30 when battingStats column 0 is 1, otherwise
        // -30. batsmanScreenY is the projected y minus one.
        batsmanScreenX = (batsmanPoint = projectCamera(battingStats[batsmenAtCrease[strikerIndex]][0] == 1 ? 30 : -30, 884, 0))[0];
        batsmanScreenY = batsmanPoint[1] - 1;
        // Stores the projected y component of depth 1036 on the centre line.
        wicketsScreenY = projectCamera(0, 1036, 0)[1];
        int[] keeperPoint;
        // Fixed world point (-56, 1700, 0) projected to screen for keeperScreenX/keeperScreenY.
        keeperScreenX = (keeperPoint = projectCamera(-56, 1700, 0))[0];
        keeperScreenY = keeperPoint[1];
        footmarkScreenX = new int[2];
        footmarkScreenY = new int[2];

        // Example: bowlingEnd 1 projects footmarkPositions rows 2 and 3 into bowler slots 0 and 1.
        for (int idx = 0; idx < 2; idx++) {
            int[] point = projectCamera(footmarkPositions[(bowlingEnd << 1) + idx][0], footmarkPositions[(bowlingEnd << 1) + idx][1], 0);
            footmarkScreenX[idx] = point[0];
            footmarkScreenY[idx] = point[1];
        }

        GameScreen.particles = new int[10][4];

        // Same case as in chooseDeliveryStartState: an unbounced ball at ballsLeftInOver 6 starts with bowlerSide
        // -1.
        if (ballsLeftInOver == 6 && !lastBallWasExtra) {
            bowlerSide = -1;
        }

        // In mode 4 with a spin bowler as currentBowler, aim 0 is used even though
        // canSelectDirection(0)'s result is ignored. Otherwise, with userBatting 0, the loop picks
        // the lowest candidate that canSelectDirection accepts, which assumes some candidate
        // passes.
        if (GameScreen.gameMode == 4 && userBatting == 0 && !isPaceBowler(currentBowler)) {
            canSelectDirection(0);
            aimIndex = 0;
        } else if (userBatting == 0) {
            int candidate;
            for (candidate = 0; !canSelectDirection(candidate); candidate++) {
            }
            aimIndex = candidate;
        }
    }

    /**
     * Clears the old sheet before loading so both copies are never held at once. When battingStats
     * column 0 is 1 the sheet loads as stored; otherwise a flipped sheet and mirrored frame table
     * are used, and the sign of offsetX follows the same choice.
     */
    private static void loadBatsman() {
        batsmanImage = null;
        batsmanFrames = null;
        System.gc();
        byte[] batsmanPal = loadResourceBytes("/batsmanpal.bin", 808);
        int offsetX;

        if (battingStats[batsmenAtCrease[strikerIndex]][0] == 1) {
            batsmanImage = createSpriteImage(loadResourceBytes("/batsman.png", 246939), batsmanPal, 246939, sideTeams[battingSide]);
            batsmanFrames = loadResourceShorts("/batsman.bin", 840);
            offsetX = 30;
        } else {
            batsmanImage = loadFlippedImage("/batsman", 246939, batsmanPal, sideTeams[battingSide]);
            short[] batsmanShorts = loadResourceShorts("/batsman.bin", 840);
            batsmanFrames = mirrorShorts(batsmanImage, batsmanShorts, 6, 70);
            offsetX = -30;
        }

        batsmanScreenX = projectCamera(offsetX, 884, 0)[0];
        System.gc();
    }

    /**
     * Builds a normal and a flipped keeper image from one byte load, both recoloured with
     * sideTeams[1 - battingSide]. The batsman side uses sideTeams[battingSide] instead.
     */
    private static void loadKeeper() {
        if (keeperImages != null) {
            keeperImages[0] = null;
            keeperImages[1] = null;
        }

        keeperImages = null;
        System.gc();
        byte[] keeperBytes = loadResourceBytes("/keeper.png", 76853);
        byte[] keeperPal = loadResourceBytes("/keeperpal.bin", 808);
        keeperImages = new Image[2];
        keeperImages[0] = createSpriteImage(keeperBytes, keeperPal, 76853, sideTeams[1 - battingSide]);
        keeperImages[1] = loadFlippedImage("/keeper", 76853, keeperPal, sideTeams[1 - battingSide]);
        System.gc();
    }

    private static void loadBowler() {
        bowlerImage = null;
        System.gc();
        bowlerImage = createSpriteImage(loadResourceBytes("/bowler.png", 7149), loadResourceBytes("/bowlerpal.bin", 808), 7149, sideTeams[1 - battingSide]);
        System.gc();
    }

    /**
     * Same pattern as loadKeeper: index 0 is the sheet as stored and index 1 is the flipped copy,
     * which loadResources uses to mirror the run frames.
     */
    private static void loadBatsmanRun() {
        if (batsmanRunImages != null) {
            batsmanRunImages[0] = null;
            batsmanRunImages[1] = null;
        }

        batsmanRunImages = null;
        System.gc();
        byte[] runBytes = loadResourceBytes("/batsmanrun.png", 5550);
        byte[] runPal = loadResourceBytes("/batrunpal.bin", 640);
        batsmanRunImages = new Image[2];
        batsmanRunImages[0] = createSpriteImage(runBytes, runPal, 5550, sideTeams[battingSide]);
        batsmanRunImages[1] = loadFlippedImage("/batsmanrun", 5550, runPal, sideTeams[battingSide]);
        System.gc();
    }

    /**
     * Drops the shared sprites and data only when neither userBattingInProgress nor userBowlingInProgress is set, so
     * loadResources will reload them. The per-layout arrays below are always dropped because
     * loadResources reallocates them on every call.
     */
    private static void releaseResources() {
        if (!userBattingInProgress && !userBowlingInProgress) {
            batsmanImage = null;

            if (keeperImages != null) {
                keeperImages[0] = null;
                keeperImages[1] = null;
            }

            keeperImages = null;
            pitchBackgroundImage = null;
            mapPitchImage = null;
            bowlerImage = null;

            if (batsmanRunImages != null) {
                batsmanRunImages[0] = null;
                batsmanRunImages[1] = null;
            }

            batsmanRunImages = null;
            sidePitchImage = null;
            umpireImage = null;
            batsmanFrames = null;
            footmarksImage = null;

            if (duckImages != null) {
                duckImages[1] = null;
                duckImages[0] = null;
                duckImages[2] = null;
            }

            duckImages = null;
            wicketsImage = null;
            arrowImage = null;
            topBarImage = null;
            ballIndicatorImage = null;
            background = null;
            messagePanelImages = null;
            bowlerData = null;

            if (keeperFrames != null) {
                keeperFrames[0] = null;
                keeperFrames[1] = null;
            }

            keeperFrames = null;
            wicketsFrames = null;
            footmarksData = null;
            arrowRects = null;
            ballIndicatorData = null;

            if (batsmanRunFrames != null) {
                batsmanRunFrames[0] = null;
                batsmanRunFrames[1] = null;
            }

            batsmanRunFrames = null;

            if (duckFrames != null) {
                duckFrames[0] = null;
                duckFrames[1] = null;
                duckFrames[2] = null;
            }

            duckFrames = null;
            umpireFrames = null;
            topBarRects = null;

            if (scorePanelImages != null) {
                for (int idx = 0; idx < 3; idx++) {
                    scorePanelImages[idx] = null;
                }
            }

            scorePanelImages = null;
            bufferGraphics = null;
        }

        fielderPositions = null;
        basePositions = null;

        // Kept under the same condition as the sprites, because loadResources rebuilds angleTable
        // only when it is null.
        if (!userBattingInProgress && !userBowlingInProgress) {
            angleTable = null;
            sineTable = null;
        }

        commentaryTexts = null;
        commentaryLineLengths = null;
        commentaryLineCounts = null;
        ballPos = null;
        flyingBails = null;
        chaseTargets = null;
        chasingFielders = null;
        footmarkScreenX = null;
        footmarkScreenY = null;
        GameScreen.particles = null;
        System.gc();
    }

    public static void resetMatch() {
        if (userBatting == 0) {
            // With userBatting 0, the second lineup row becomes the identity order 0 to 13.
            for (int idx = 0; idx < 14; idx++) {
                GameScreen.battingOrders[1][idx] = idx;
            }
        }

        for (int idx = 0; idx < 14; idx++) {
            bowlerOvers[idx] = 0;
        }

        // Each point starts near x 100 and z 730, each moved by randomInRange(1, 60) - 30. Rows 0
        // and 2 then get negated x, so each pair used by loadResources has one point on each side.
        for (int idx = 0; idx < 4; idx++) {
            footmarkPositions[idx][0] = 100 + randomInRange(1, 60) - 30;
            footmarkPositions[idx][1] = 730 + randomInRange(1, 60) - 30;
        }

        for (int idx = 0; idx < 3; idx += 2) {
            footmarkPositions[idx][0] = -footmarkPositions[idx][0];
        }

        footmarkCounts[0][0] = 0;
        footmarkCounts[0][1] = 0;
        footmarkCounts[1][0] = 0;
        footmarkCounts[1][1] = 0;
        // userBatting 0 gives state 16, userBowlingInProgress true and battingSide 1; any other value gives
        // state 256, userBattingInProgress true and battingSide 0. Exactly one of userBowlingInProgress and userBattingInProgress is
        // set, so a releaseResources after this keeps the shared images.
        playState = userBatting == 0 ? 16 : 256;
        userBowlingInProgress = userBatting == 0;
        userBattingInProgress = userBatting != 0;
        battingSide = userBatting == 0 ? 1 : 0;
        ballsLeftInOver = 6;

        if (GameScreen.gameMode == 2) {
            currentOver = startingOver;
        }

        inningsCompleted = 0;
        strikerIndex = 0;
        teamWickets[0] = 0;
        teamWickets[1] = 0;
        // Batters are taken from the first two lineup entries of the current side; some scenario
        // cases below replace them.
        batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][0];
        batsmenAtCrease[1] = GameScreen.battingOrders[battingSide][1];
        teamRuns[0] = 0;
        teamRuns[1] = 0;
        lastScores[0] = 0;
        lastScores[1] = 0;
        hurtBallsLeft[0] = 0;
        hurtBallsLeft[1] = 0;
        batsmanBallsFaced[0] = 0;
        batsmanBallsFaced[1] = 0;
        ballIsExtra = false;
        lastBallWasExtra = false;
        batsmanOut = false;
        bowlingEnd = 0;
        sixesHit = 0;

        // Only the current side's fielder rows are reset; the other side keeps its values.
        for (int slot = 0; slot < batsmenNotOut[battingSide].length; slot++) {
            batsmenNotOut[battingSide][slot] = 1;
            dismissalTypes[battingSide][slot] = -1;
            batsmanRuns[battingSide][slot] = 0;
        }

        // In mode 0, challengeIndex picks a preset starting position. Each slot marked unavailable
        // also gets a random state of randomInRange(1, 4) - 1, and a run count in batsmanRuns.
        // Cases 3 and default keep the cleared state.
        if (GameScreen.gameMode == 0) {
            switch (challengeIndex) {
                case 1:
                    teamRuns[1] = 101;
                    batsmanRuns[1][0] = 60;
                    batsmanRuns[1][1] = 41;
                    break;
                case 2:
                    teamRuns[0] = 80;
                    teamWickets[0] = 1;
                    dismissalTypes[0][0] = randomInRange(1, 4) - 1;
                    batsmenNotOut[0][0] = 0;
                    break;
                case 3:
                default:
                    break;
                case 4:
                    teamRuns[0] = 76;
                    teamWickets[0] = 4;

                    for (int k = 0; k < 4; k++) {
                        dismissalTypes[0][k] = randomInRange(1, 4) - 1;
                        batsmenNotOut[0][k] = 0;
                    }

                    batsmanRuns[0][0] = 16;
                    batsmanRuns[0][1] = 19;
                    batsmanRuns[0][2] = 21;
                    batsmanRuns[0][3] = 20;
                    footmarkCounts[0][0] = 10;
                    footmarkCounts[0][1] = 13;
                    footmarkCounts[1][0] = 11;
                    footmarkCounts[1][1] = 15;
                    break;
                case 5:
                    batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][2];
                    batsmenAtCrease[1] = GameScreen.battingOrders[battingSide][3];
                    teamRuns[1] = 161;
                    teamWickets[1] = 2;

                    for (int k = 0; k < 2; k++) {
                        dismissalTypes[1][k] = randomInRange(1, 4) - 1;
                        batsmenNotOut[1][k] = 0;
                    }

                    batsmanRuns[1][0] = 37;
                    batsmanRuns[1][1] = 34;
                    batsmanRuns[1][2] = 80;
                    batsmanRuns[1][3] = 10;
                    break;
                case 6:
                    batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][5];
                    batsmenAtCrease[1] = GameScreen.battingOrders[battingSide][7];
                    teamWickets[0] = 6;
                    teamRuns[0] = 205;

                    for (int k = 0; k < 5; k++) {
                        batsmenNotOut[0][k] = 0;
                        dismissalTypes[0][k] = randomInRange(1, 4) - 1;
                    }

                    batsmenNotOut[0][6] = 0;
                    dismissalTypes[0][6] = randomInRange(1, 4) - 1;
                    batsmanRuns[0][0] = 30;
                    batsmanRuns[0][1] = 41;
                    batsmanRuns[0][2] = 34;
                    batsmanRuns[0][3] = 29;
                    batsmanRuns[0][4] = 36;
                    batsmanRuns[0][6] = 35;
                    // This preset also fixes currentBowler, which placeBowler later moves into
                    // fielderPlayerIds slot 1.
                    currentBowler = 10;
                    break;
                case 7:
                    teamRuns[1] = 45;
                    teamWickets[1] = 1;
                    batsmenNotOut[1][0] = 0;
                    dismissalTypes[1][0] = randomInRange(1, 4) - 1;
                    batsmanRuns[1][0] = 45;
                    batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][4];
            }
        } else if (GameScreen.gameMode == 4 && userBatting == 1) {
            batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][2];
        }

        recentBowlers[0] = -1;
        recentBowlers[1] = -1;
        recentBowlerSpells[0] = 1;
        recentBowlerSpells[1] = 1;

        // With userBatting 1, mode 5 fixes currentBowler at 12; other modes get it from
        // pickNextBowler.
        if (userBatting == 1) {
            if (GameScreen.gameMode == 5) {
                currentBowler = 12;
            } else {
                pickNextBowler();
            }
        }

        // Saved so loadResources can tell whether the batter's battingStats column 0 changed and
        // reload the batsman sheet.
        strikerHand = battingStats[batsmenAtCrease[strikerIndex]][0];
        shuffleFielders(sideTeams[1 - battingSide]);

        // Clear the recorded shot history
        for (int slot = 0; slot < cheatKeys.length; slot++) {
            cheatKeys[slot] = -1;
        }
        cheatKeyCount = 0;
        matchedCheatCode = 0;
    }

    private static void endMatch() {
        // checkCheatCode always runs first, so its teamRuns or challengeResult changes apply in every
        // mode. Only modes 1 and 2 then swap battingSide and set GameScreen.mode.
        if (checkCheatCode() && (GameScreen.gameMode == 1 || GameScreen.gameMode == 2)) {
            GameScreen.mode = GameScreen.compareResult();
            battingSide = 1 - battingSide;
            GameScreen.inningsOver = true;
        }

        userBowlingInProgress = false;
        userBattingInProgress = false;
        // Cleared flags make the next releaseResources drop the shared sprites.
        nextMode = 4;
        setState(2);
    }

    /**
     * Rows are checked in order, and the first row whose eight values all equal cheatKeys is stored
     * in matchedCheatCode. For example, cheatKeys {2,2,1,1,2,1,1,1} matches row 1 and sets teamRuns to
     * 50 and 100. With no match the result is false, and matchedCheatCode keeps its old value but is not
     * used.
     */
    private static boolean checkCheatCode() {
        boolean matched = true;
        for (int row = 0; row < cheatCodes.length; row++) {
            matched = true;
            for (int col = 0; col < cheatCodes[row].length; col++) {
                if (cheatCodes[row][col] != cheatKeys[col]) {
                    matched = false;
                    break;
                }
            }
            if (matched) { matchedCheatCode = row; break; }
        }
        if (matched) {
            switch (matchedCheatCode) {
                case 0: teamRuns[0] = 100; teamRuns[1] = 50; break;
                case 1: teamRuns[0] = 50;  teamRuns[1] = 100; break;
                case 2: challengeResult = 1; break;
            }
        }
        return matched;
    }

    /**
     * The draw pool is GameScreen.squadOrder when userBatting is 0, otherwise the identity 0 to
     * 10. A draw that equals slot 0 or any other slot is redrawn, and the scan restarts by setting
     * other to 0. The loop increment then resumes it at 1, while slot 0 is still covered by the
     * first test.
     */
    private static void shuffleFielders(int team) {
        if (userBatting == 0) {
            for (int idx = 0; idx < 11; idx++) {
                fieldingSquad[idx] = GameScreen.squadOrder[idx];
            }
        } else {
            for (int idx = 0; idx < 11; idx++) {
                fieldingSquad[idx] = idx;
            }
        }

        fielderPlayerIds[0] = keeperIds[team];

        for (int idx = 1; idx < 11; idx++) {
            fielderPlayerIds[idx] = fieldingSquad[randomInRange(1, 11) - 1];

            for (int other = 0; other < 11; other++) {
                if (idx != other && (fielderPlayerIds[idx] == fielderPlayerIds[0] || fielderPlayerIds[idx] == fielderPlayerIds[other])) {
                    fielderPlayerIds[idx] = fieldingSquad[randomInRange(1, 11) - 1];
                    other = 0;
                }
            }
        }
    }

    /**
     * Finds the first slot from 1 that holds currentBowler and swaps it with slot 1. Example: slot 1
     * holds 4 and currentBowler sits in slot 6, so slot 1 becomes currentBowler and slot 6 becomes 4. If
     * pos reaches 11 without a match, the restart with wrapped 1 treats slot 10 as found, and its
     * value is replaced by the old slot 1.
     */
    private static void placeBowler() {
        int saved = fielderPlayerIds[1];
        int pos = 1;
        int wrapped = 0;

        search:
        while (true) {
            int found = wrapped;
            while (found == 0) {
                if (fielderPlayerIds[pos] == currentBowler) {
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

            fielderPlayerIds[1] = currentBowler;
            fielderPlayerIds[pos] = saved;
            return;
        }
    }

    /**
     * Does nothing while playState is 8388608. With userBatting 0, the startState is 16 for an
     * unbounced ball once ballsLeftInOver reaches the threshold, otherwise 32. The threshold is 5 for
     * mode 0 with challengeIndex 7 and 6 in every other case.
     */
    private static void chooseDeliveryStartState() {
        if (playState != 8388608) {
            int startState;
            if (userBatting == 0) {
                startState = (GameScreen.gameMode == 0 && challengeIndex == 7 && ballsLeftInOver >= 5 && !lastBallWasExtra)
                        || ((GameScreen.gameMode != 0 || challengeIndex != 7) && ballsLeftInOver >= 6 && !lastBallWasExtra) ? 16 : 32;
            } else {
                // Any other userBatting always uses 256. At ballsLeftInOver 6 with no bounce, mode 4
                // forces bowlerSide -1, while other modes map randomInRange(1, 2) results 1 and 2
                // to -1 and +1.
                if (ballsLeftInOver == 6 && !lastBallWasExtra) {
                    bowlerSide = GameScreen.gameMode == 4 ? -1 : -1 + 2 * (randomInRange(1, 2) - 1);
                }

                startState = 256;
            }

            nextPlayState = startState;
        }
    }
    private static int pauseMenuRow;

    // Resets the ball, fielder and camera state before the next delivery
    private static void prepareNextDelivery() {
        // Besides clearing per-ball flags, this restores fielders from basePositions, picks pitch
        // constants for the cell, chooses the next screen state and always ends with
        // rebuildScorePanels(true). ballPos[2] here is 150<<16 in the 16.16 format.
        ballPos[2] = 9830400;
        ballPos[9] = 0;
        ballPos[10] = 0;
        ballPos[11] = 0;
        batsmanFrame = 0;
        batsmanFrameStep = 0;
        batsmanFrameTick = 1;
        chosenShot = -1;
        swingFinished = false;
        ballStruck = false;
        runProgress = 884;
        runSpeed = 0;
        runnerFrame = 9;
        runnerFrameTick = 2;
        runsThisBall = 0;
        keeperFrame = 24;
        keeperFrameStep = -1;
        fielderZone = -1;
        pitchTarget[0] = 0;
        pitchTarget[1] = 800;
        bowlerFrameTick = 3;

        // fielderPositions is a working copy, so the layout in basePositions survives changes
        // during play; both need 11 rows of at least two values.
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = basePositions[i][0];
            fielderPositions[i][1] = basePositions[i][1];
        }

        catchPossible = true;
        fielderHasBall = false;
        ballThrown = false;
        throwInFlight = false;
        wicketFrameStep = 10;
        wicketFrameTick = 2;
        wicketBroken = false;
        bailsFlying = false;
        wicketBreakBallY = -655360;
        bailFlipPhase = 0;
        highlightIndex = 1;
        // The two rows start mirrored across x = 0, at -10<<16 and 10<<16.
        flyingBails[0][0] = -655360;
        flyingBails[1][0] = 655360;
        for (int i = 0; i < 2; i++) {
            flyingBails[i][1] = 67895296;
            flyingBails[i][2] = 8323072;
            flyingBails[i][3] = 0;
            flyingBails[i][4] = 0;
            flyingBails[i][5] = 0;
        }

        // The two pitch setups differ in bowlerType, bowlerRunUpY and bowlerFrame; this choice must
        // precede the shift of bowlerRunUpY into ballPos[1] just below.
        if (isPaceBowler(currentBowler)) {
            bowlerType = 0;
            bowlerRunUpY = -3384;
            bowlerFrame = 4;
        } else {
            bowlerType = 1;
            bowlerRunUpY = -2256;
            bowlerFrame = 16;
        }
        ballPos[1] = bowlerRunUpY << 16;
        pauseMenuRow = 0;
        previousPlayState = 4096;
        fadeIn = false;
        catchChecked = false;
        boundaryType = 0;
        mapDrawn = 0;
        wicketCounted = false;
        cheerSoundDone = false;

        // When paused or already in the 1<<23 state, nextPlayState keeps its previous value.
        if (!paused && playState != 8388608) {
            if (userBatting == 0) {
                // nextPlayState becomes 16 on the first ball of an over (ballsLeftInOver 6, or 5 and 6 in
                // mode 0 with strategy 7) when the previous ball counted, and 32 otherwise;
                // ballsLeftInOver 6 with lastBallWasExtra true gives 32.
                if (((GameScreen.gameMode == 0 && challengeIndex == 7 && ballsLeftInOver >= 5 && !lastBallWasExtra) || (GameScreen.gameMode != 0 || challengeIndex != 7) && ballsLeftInOver >= 6 && !lastBallWasExtra)) {
                    nextPlayState = 16;
                } else {
                    nextPlayState = 32;
                }
            } else {
                if (ballsLeftInOver == 6 && !lastBallWasExtra) {
                    // If randomInRange(1, 2) returns 1 or 2, bowlerSide becomes -1 or +1; mode 4
                    // always uses -1.
                    bowlerSide = (GameScreen.gameMode == 4) ? -1 : -1 + 2 * (randomInRange(1, 2) - 1);
                }
                nextPlayState = 256;
            }
        }

        // These modes always keep the first player on strike.
        if ((GameScreen.gameMode == 0 && (challengeIndex == 5 || challengeIndex == 7)) || (GameScreen.gameMode == 4 && userBatting == 1))
            strikerIndex = 0;
        // A zero first stat for the player on strike moves the fielders to the other side by
        // negating every x; this must follow the copy loop above or the copy would undo it.
        if (battingStats[batsmenAtCrease[strikerIndex]][0] == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPositions[i][0] = -basePositions[i][0];
            }
        }


        panelSlideOffsets[0] = 0;
        panelSlideOffsets[1] = 0;
        panelSlidePhase = 0;
        announcementWidth = topBarRects[0];
        announcementPhase = userBatting == 0 ? -1 : 0;
        duckX = -duckFrames[1][4];
        duckFrame = 0;
        duckFrameTick = 2;
        // computeMarkerSpeed reads currentBowler and deliveryType, so both must already be current;
        // markerStep starts equal to markerSpeed.
        if (userBatting == 0) {
            markerSpeed = computeMarkerSpeed();
            markerStep = markerSpeed;
        }
        lastShotKey = 0;
        clock = 0;
        if (!paused) {
            scheduleNext();
        }
        rebuildScorePanels(true);
    }

    /**
     * A pending batsmanOut switches to the 1<<23 state and stamps waitStartClock with clock;
     * otherwise the nextPlayState chosen by prepareNextDelivery is used, and inside that state only the stamp
     * changes. batsmanOut is cleared on every path, so one delivered ball triggers the switch
     * once.
     */
    private static void scheduleNext() {
        if (playState != 8388608) {
            if (batsmanOut) {
                waitStartClock = clock;
                setPlayState(8388608);
            } else {
                setPlayState(nextPlayState);
            }
        } else {
            waitStartClock = clock;
        }
        batsmanOut = false;
    }

    /**
     * Fakes a whole innings for side battingSide. In the first innings (inningsCompleted 0) the total
     * is drawn from 200 to 350 when startingOver equals GameScreen.startingOvers[4], else 150 to 300; in the
     * second it is the other side's total less 10 to 15 or 20 to 25, so the simulated side
     * finishes below it.
     */
    public static void simulateInnings() {
        int sideIndex = battingSide;
        if (inningsCompleted == 0) {
            if (startingOver == GameScreen.startingOvers[4]) {
                teamRuns[sideIndex] = randomInRange(200, 350);
            } else {
                teamRuns[sideIndex] = randomInRange(150, 300);
            }
        } else {
            if (startingOver == GameScreen.startingOvers[4]) {
                teamRuns[sideIndex] = teamRuns[1 - sideIndex] - randomInRange(10, 15);
            } else {
                teamRuns[sideIndex] = teamRuns[1 - sideIndex] - randomInRange(20, 25);
            }
        }
        // teamWickets becomes 0 to 7, the number of slots the loop below closes.
        teamWickets[sideIndex] = randomInRange(1, 8) - 1;
        int runsLeft = teamRuns[sideIndex];
        int batterSlot = 0;
        for (; batterSlot <= teamWickets[sideIndex]; batterSlot++) {
            // Each slot takes about the remaining total divided by (slots still to fill + 2), give
            // or take 10. Example: total 240 with teamWickets 2: slot 0 centres on 240/4 = 60; if
            // 60 is drawn, slot 1 centres on 180/3 = 60; if 55 is drawn, slot 2 centres on 125/2 =
            // 62; after 62, 63 remains.
            int slotRuns = randomInRange(runsLeft / ((teamWickets[sideIndex] - batterSlot) + 2) - 10, runsLeft / ((teamWickets[sideIndex] - batterSlot) + 2) + 10);
            runsLeft -= slotRuns;
            batsmanRuns[sideIndex][batterSlot] = slotRuns;
            batsmenNotOut[sideIndex][batterSlot] = 0;
            dismissalTypes[sideIndex][batterSlot] = randomInRange(1, 4) - 1;
        }

        // The last slot the loop touched is reopened (available, state -1) and the next slot takes
        // the remainder, so these two are the pair in, and batsmenAtCrease receives their slot numbers.
        // With teamWickets 2, slots 0 and 1 stay closed and slots 2 and 3 are in.
        batsmenNotOut[sideIndex][batterSlot - 1] = 1;
        dismissalTypes[sideIndex][batterSlot - 1] = -1;
        batsmanRuns[sideIndex][batterSlot] = runsLeft;
        batsmenAtCrease[0] = batterSlot - 1;
        batsmenAtCrease[1] = batterSlot;
    }

    private static void advanceTurn() {
        // A ball flagged by ballIsExtra still counts for the player but leaves ballsLeftInOver unchanged,
        // so the over lasts one ball longer.
        lastBallWasExtra = ballIsExtra;
        if (!ballIsExtra) {
            ballsLeftInOver--;
        }
        ballIsExtra = false;
        batsmanBallsFaced[strikerIndex]++;
        if (GameScreen.gameMode != 4) {
            // Outside mode 4 at most one replacement happens per ball: the player on strike is
            // checked first, the other only if the first is still available.
            if (batsmenNotOut[battingSide][findSlot(batsmenAtCrease[strikerIndex])] == 0) {
                sendInNextBatsman(strikerIndex);
            } else if (batsmenNotOut[battingSide][findSlot(batsmenAtCrease[1 - strikerIndex])] == 0) {
                sendInNextBatsman(1 - strikerIndex);
            }
        }

        for (int i = 0; i < 2; i++) {
            if (hurtBallsLeft[i] > 0)
                hurtBallsLeft[i]--;
        }
        boolean challengeEnded = false;
        // Only mode 0 has strategy goals; when one ends the innings the over and innings block is
        // skipped, but the record below is still saved.
        if (GameScreen.gameMode == 0)
            challengeEnded = checkChallengeEnd();

        if (GameScreen.gameMode != 0 || !challengeEnded) {
            int firstBatterSlot = findSlot(batsmenAtCrease[0]);
            int secondBatterSlot = findSlot(batsmenAtCrease[1]);
            if (firstBatterSlot > secondBatterSlot) {
                deepestBatterSlot[battingSide] = firstBatterSlot;
            } else {
                deepestBatterSlot[battingSide] = secondBatterSlot;
            }
            // Over finished: reset to six balls, swap ends by flipping bowlingEnd and
            // strikerIndex, and count one more over for the current cell.
            if (ballsLeftInOver < 1) {
                ballsLeftInOver = 6;
                currentOver++;
                bowlingEnd = 1 - bowlingEnd;
                strikerIndex = 1 - strikerIndex;
                bowlerOvers[currentBowler]++;

                // currentOver now exceeds oversPerInnings, so every over is done. Modes 4 to 7 play one
                // innings; the others set up a second innings while inningsCompleted stays below 2, and
                // end the match after it.
                if (currentOver > oversPerInnings) {
                    if (GameScreen.gameMode == 4 || GameScreen.gameMode == 5 || GameScreen.gameMode == 6 || GameScreen.gameMode == 7) {
                        endMatch();
                    } else {
                        if (++inningsCompleted < 2) {
                            // Second-innings setup: the sides swap through userBatting and
                            // battingSide, and the per-innings counters, histories and the new
                            // side's slots are cleared before the first two lineup entries come
                            // in.
                            userBatting = 1 - userBatting;
                            battingSide = 1 - battingSide;
                            currentOver = 1;
                            strikerIndex = 0;
                            bowlingEnd = 0;
                            hurtBallsLeft[0] = 0;
                            hurtBallsLeft[1] = 0;
                            batsmanOut = false;
                            currentBowler = 0;
                            GameScreen.loadStats(sideTeams[battingSide], sideTeams[1 - battingSide]);
                            for (int l = 0; l < 2; l++) {
                                recentBowlers[l] = -1;
                                recentBowlerSpells[l] = 1;
                            }
                            for (int lineupSlot = 0; lineupSlot < batsmenNotOut[battingSide].length; lineupSlot++) {
                                batsmenNotOut[battingSide][lineupSlot] = 1;
                                dismissalTypes[battingSide][lineupSlot] = -1;
                                batsmanRuns[battingSide][lineupSlot] = 0;
                            }
                            // When userBatting becomes 0, lineup row 1 is reset to the order 0 to
                            // 13 before its first two entries are read.
                            if (userBatting == 0) {
                                for (int l = 0; l < 14; l++) {
                                    GameScreen.battingOrders[1][l] = l;
                                }
                            }

                            batsmenAtCrease[0] = GameScreen.battingOrders[battingSide][0];
                            batsmenAtCrease[1] = GameScreen.battingOrders[battingSide][1];
                            batsmanBallsFaced[0] = 0;
                            batsmanBallsFaced[1] = 0;
                            for (int i = 0; i < 14; i++) {
                                bowlerOvers[i] = 0;
                            }

                            // For these two limits the new side's innings is not played:
                            // currentOver jumps to startingOver and simulateInnings fills in its
                            // score.
                            if (startingOver == GameScreen.startingOvers[4] || startingOver == GameScreen.startingOvers[5]) {
                                currentOver = startingOver;
                                simulateInnings();
                            }


                            GameScreen.inningsOver = true;
                            // userBatting 0 skips the cell choice (state 16, userBowlingInProgress set);
                            // otherwise pickNextBowler picks a cell and state 256 follows. Both
                            // paths reload all four sprite sets after setState(2).
                            if (userBatting == 0) {
                                userBowlingInProgress = true;
                                userBattingInProgress = false;
                                playState = 16;
                            } else {
                                userBowlingInProgress = false;
                                userBattingInProgress = true;
                                ballsLeftInOver = 6;
                                pickNextBowler();
                                playState = 256;
                            }
                            nextMode = 4;
                            setState(2);
                            loadBatsman();
                            loadKeeper();
                            loadBowler();
                            loadBatsmanRun();
                        } else {
                            battingSide = 1 - battingSide;
                            GameScreen.inningsOver = true;
                            endMatch();
                        }
                    }
                } else if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || inningsCompleted != 1 || teamRuns[battingSide] <= teamRuns[1 - battingSide]) {
                    // Shift the two-over history: the new count is one more than the older count
                    // when this over's cell equals the cell two overs back (or that slot is still
                    // -1), else 1. From {-1,-1} and {1,1}, cells 7, 9, 7 give newest counts 2, 2,
                    // 3.
                    int olderSpellCount = recentBowlerSpells[1];
                    recentBowlerSpells[1] = recentBowlerSpells[0];
                    if (currentBowler == recentBowlers[1] || recentBowlers[1] == -1) {
                        recentBowlerSpells[0] = olderSpellCount;
                        recentBowlerSpells[0]++;
                    } else {
                        recentBowlerSpells[0] = 1;
                    }
                    recentBowlers[1] = recentBowlers[0];
                    recentBowlers[0] = currentBowler;

                    // After the fourth over the side's total is copied into lastScores.
                    if (currentOver == 4) {
                        lastScores[battingSide] = teamRuns[battingSide];
                    }
                    if (userBatting == 0) {
                        nextMode = 4;
                        setState(2);
                    } else {
                        // With userBatting 1 the over count restarts, the next cell is picked and
                        // chooseFieldSetting reruns with the new currentOver.
                        ballsLeftInOver = 6;
                        pickNextBowler();
                        chooseFieldSetting();
                        nextMode = 4;
                        setState(2);
                    }
                } else {
                    battingSide = 1 - battingSide;
                    GameScreen.inningsOver = true;
                    endMatch();
                }
            } else if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || inningsCompleted != 1 || teamRuns[battingSide] <= teamRuns[1 - battingSide]) {
                if (GameScreen.gameMode != 4 && batsmanOut && userBatting == 1) {
                    nextMode = 4;
                    setState(2);
                } else if ((GameScreen.gameMode != 0 || challengeIndex != 5 && challengeIndex != 7) && (GameScreen.gameMode != 4 || userBatting != 1) && strikerHand != battingStats[batsmenAtCrease[strikerIndex]][0]) {
                    loadBatsman();
                }
            } else {
                battingSide = 1 - battingSide;
                GameScreen.inningsOver = true;
                endMatch();
            }
        }
        // Runs on every path, including those that called endMatch, with gameMode + 1 as the
        // argument.
        GameScreen.saveRecord(GameScreen.gameMode + 1);
    }

    /**
     * Returns the position of lineup id playerId in the current side's GameScreen.battingOrders row. The loop has no
     * bound, so playerId must be present; otherwise the index runs past the row and
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static int findSlot(int playerId) {
        int i = 0;
        for (; ; i++) {
            if (GameScreen.battingOrders[battingSide][i] == playerId) {
                break;
            }
        }
        return i;
    }

    /**
     * Each row of preferences is a preference list chosen by sideTeams[1], which must be 0 to 7; -1 ends a
     * shorter row. A candidate is taken when columns 3 to 6 of its bowlingStats row are not all
     * zero, it differs from the current cell and canBowlAnotherOver allows it. Example: row 0 with currentBowler
     * 10 skips 10 and takes 8 if 8 passes.
     */
    private static void pickNextBowler() {
        int preferences[][] = {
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
        int choiceIndex = 0;
        int nextBowler;

        // Mode 0 with strategy 6 alternates between cells 10 and 7.
        if (GameScreen.gameMode == 0 && challengeIndex == 6) {
            if (currentBowler == 7) {
                nextBowler = 10;
            } else {
                nextBowler = 7;
            }
        } else if (GameScreen.gameMode != 0 || challengeIndex != 4) {
            // After the counts are zeroed canBowlAnotherOver passes any cell, so the retry ends only if some
            // entry in the row passes the first two tests.
            while (true) {
                nextBowler = preferences[sideTeams[1]][choiceIndex];
                if (((!(bowlingStats[nextBowler][3] == 0 && bowlingStats[nextBowler][4] == 0 && bowlingStats[nextBowler][5] == 0 && bowlingStats[nextBowler][6] == 0)) && nextBowler != currentBowler) && canBowlAnotherOver(nextBowler)) {
                    break;
                }
                choiceIndex++;
                if (choiceIndex <= preferences[sideTeams[1]].length - 1 && preferences[sideTeams[1]][choiceIndex] != -1)
                    continue;
                // No usable entry left in this row: clear the usage counts and start over
                for (int i = 0; i < 14; i++) {
                    bowlerOvers[i] = m;
                }
                choiceIndex = m;
            }
        } else {
            // Mode 0 with strategy 4 cycles through cells 7, 9, 12; any other current cell leads
            // to 7.
            if (currentBowler == 7) {
                nextBowler = 9;
            } else if (currentBowler == 9) {
                nextBowler = 12;
            } else {
                nextBowler = 7;
            }
        }
        currentBowler = nextBowler;
    }

    /**
     * A cell may be used for limits[j] overs, where j is the position of oversPerInnings in inningsLengths;
     * oversPerInnings must be one of those nine values or the search runs off the array. oversPerInnings 20
     * gives j 6 and a limit of 4, so the cell is refused once bowlerOvers[bowlerId] reaches 4; oversPerInnings
     * 6 allows one over.
     */
    public static boolean canBowlAnotherOver(int bowlerId) {
        int[] limits = {1, 1, 1, 1, 1, 2, 4, 4, 4};
        int[] inningsLengths = {1, 3, 4, 5, 6, 10, 20, 25, 50};
        int j = 0;
        for (; ; j++) {
            if (inningsLengths[j] == oversPerInnings)
                break;
        }

        if (bowlerOvers[bowlerId] >= limits[j]) {
            return false;
        }
        return true;
    }

    /**
     * Puts the first entry among slots 0 to 10 of the current side's lineup that is still
     * available and not already in batsmenAtCrease into batsmenAtCrease[player], and resets that player's
     * counters. If none qualifies the scan stops after slot 10 with nothing changed; mode 0 with
     * strategy 7 never replaces anyone.
     */
    private static void sendInNextBatsman(int player) {
        int lineupSlot = 0;
        if (GameScreen.gameMode != 0 || challengeIndex != 7) {
            boolean batsmanSent = false;
            boolean noneLeft = false;
            for (; ; ) {
                if (batsmanSent || noneLeft) {
                    break;
                }
                if (batsmenNotOut[battingSide][lineupSlot] != 1 || GameScreen.battingOrders[battingSide][lineupSlot] == batsmenAtCrease[0] || GameScreen.battingOrders[battingSide][lineupSlot] == batsmenAtCrease[1]) {
                    if (++lineupSlot > 10) {
                        noneLeft = true;
                    }
                } else {
                    batsmenAtCrease[player] = GameScreen.battingOrders[battingSide][lineupSlot];
                    hurtBallsLeft[player] = 0;
                    batsmanBallsFaced[player] = 0;
                    newBatsmanIndex = player;
                    batsmanSent = true;
                }
            }
        }
    }

    /**
     * Each case first tests a target (a total, a slot count or sixesHit), then a limit (too
     * many closed slots, or the last ball of the final over: ballsLeftInOver below 1 with currentOver
     * equal to oversPerInnings), setting challengeResult and calling endMatch. Which test yields 1 is
     * reversed in cases 3 and 5.
     */
    private static boolean checkChallengeEnd() {
        switch (challengeIndex) {
            case 0:
                if (teamRuns[battingSide] >= 30) {
                    challengeResult = 1;
                    endMatch();
                } else if (teamWickets[battingSide] > 9 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

            case 1:
                if (teamWickets[battingSide] > 0) {
                    challengeResult = 1;
                    endMatch();
                } else if (ballsLeftInOver < 1 && currentOver == oversPerInnings) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

            case 2:
                if (sixesHit == 1) {
                    challengeResult = 1;
                    endMatch();
                } else if (teamWickets[battingSide] > 1 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

            case 3:
                if (teamRuns[battingSide] >= 20) {
                    challengeResult = 2;
                    endMatch();
                } else if (teamWickets[battingSide] > 9 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 1;
                    endMatch();
                }
                break;

            case 4:
                if (teamRuns[battingSide] >= 101) {
                    challengeResult = 1;
                    endMatch();
                } else if (teamWickets[battingSide] > 6 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

            case 5:
                if (teamRuns[battingSide] >= 181) {
                    challengeResult = 2;
                    endMatch();
                } else if (teamWickets[battingSide] > 2 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 1;
                    endMatch();
                }
                break;

            case 6:
                if (teamRuns[battingSide] >= 255) {
                    challengeResult = 1;
                    endMatch();
                } else if (teamWickets[battingSide] > 9 || (ballsLeftInOver < 1 && currentOver == oversPerInnings)) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

            case 7:
                if (teamWickets[battingSide] == 4) {
                    challengeResult = 1;
                    endMatch();
                } else if (ballsLeftInOver < 1 && currentOver == oversPerInnings) {
                    challengeResult = 2;
                    endMatch();
                }
                break;

        }
        // True whenever challengeResult is nonzero, even from before this call, since nothing here clears
        // it; strategies outside 0 to 7 change nothing.
        if (challengeResult != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * deliveryType must be 1 to 12 to index penalties. The sum is clamped to 0..100 and a quarter of
     * it is taken from 55, giving 55 down to 30. Example: bowlingStats[currentBowler][1] = 80 at
     * deliveryType 2: 80 - 20 = 60, 60 >> 2 = 15, result 40.
     */
    private static int computeMarkerSpeed() {
        int[] penalties = {-10, -20, 0, 0, 0, -20, -10, -20, 0, -25, -20, -20};
        int value = bowlingStats[currentBowler][1] + penalties[deliveryType - 1] + 0;
        if (value > 100) {
            value = 100;
        } else if (value < 0) {
            value = 0;
        }
        return 55 - (value >> 2);
    }

    public static void chooseFieldSetting() {
        // The divisor is currentOver - 1 but at least 1, so the first over never divides by zero.
        // Example: total 45 with currentOver 6 gives 45 / 5 = 9, so fielderSet 5; integer division
        // truncates.
        int completedOvers = ((currentOver - 1) > 0) ? (currentOver - 1) : 1;
        int avgRunRate = (teamRuns[battingSide] / completedOvers);
        if (!isPaceBowler(currentBowler)) {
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
     * Writes 128 entries of angleTable from index tableStart. Starting at startValue, each entry stores the running
     * value masked to 0..511, then adds angleStep when the next mask bit in maskWords is set; bits are read most
     * significant first from maskWords[16], so maskWords needs at least 24 elements. Example: startValue 0, angleStep 3 and first
     * bits 1, 0, 1 give entries 0, 3, 3, 6.
     */
    private static void decodeAngleBlock(short[] maskWords, int startValue, int tableStart, int angleStep) {
        int runningValue = startValue;
        int wordIndex = 16;
        int bitIndex = 15;
        for (int blockEntry = 0; blockEntry < 128; blockEntry++) {
            angleTable[blockEntry + tableStart] = (short) (runningValue & 0x1ff);
            if ((maskWords[wordIndex] & (1 << bitIndex)) != 0) {
                runningValue += angleStep;
            }
            bitIndex--;
            if (bitIndex < 0) {
                bitIndex = 15;
                wordIndex++;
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
        int blockBase = 0;

        if (j < 0) {

            blockBase = 0x200;

            j = -j;

        }

        if (k < 0) {

            blockBase |= 0x100;

            k = -k;

        }

        if (j == k) {

            return angleTable[1024 + (blockBase >> 7)];

        }

        if (k < j) {

            blockBase |= 0x80;

            int swapValue = j;

            j = k;

            k = swapValue;

        }

        if (k == 0) {

            return angleTable[blockBase];

        } else {

            return angleTable[blockBase + ((j << 7) / k)];

        }

    }

    // Builds the 256-entry sine table from the quarter wave stored in /sin.bin
    private static void loadSineTable() {

        // /sin.bin supplies 64 little-endian unsigned 16-bit samples. Each pass reads them forward
        // for entries 0 to 63, stores 0x10000 (1.0 in 16.16, too large for 16 bits) at entry 64,
        // then reverses the step and reads back for 65 to 127; the second pass negates everything
        // for 128 to 255. Entries 63 and 65 both come from bytes 126 and 127.
        sineTable = new int[256];

        byte[] sineBytes = loadResourceBytes("/sin.bin", 128);

        int tableIndex = 0;

        for (int j = 0; j < 2; j++) {

            int byteStep = 2;

            int passEntry = 0;

            int nextOffset = 0;

            for (int byteOffset = nextOffset; passEntry < 128; byteOffset = nextOffset) {

                int sample;

                if (passEntry == 64) {

                    sample = 0x10000;

                    byteStep = -byteStep;

                } else {

                    sample = (sineBytes[byteOffset + 0] & 0xff) | ((sineBytes[byteOffset + 1] & 0xff) << 8);

                }

                if (j == 1) {

                    sample = -sample;

                }

                sineTable[tableIndex] = sample;

                tableIndex++;

                passEntry++;

                nextOffset = byteOffset + byteStep;

            }

        }

        // Requests collection once the temporary byte array is no longer referenced.
        System.gc();

    }

	// Odd indices are interpolated halfway between the neighbouring table entries.
	private static int lookupSine(int angleIndex) {
		// Only the odd path masks with 0xff, so its neighbours wrap at 256 entries; for angleIndex = 5 the
		// result is sineTable[2] plus half of (sineTable[3] - sineTable[2]), the halving
		// rounding toward zero.
		if ((angleIndex & 1) == 0)
			return sineTable[angleIndex >> 1];
		int lowerValue = sineTable[(angleIndex >> 1) & 0xff];
		return (sineTable[((angleIndex + 1) >> 1) & 0xff] - lowerValue) / 2 + lowerValue;
	}

	// The data is split into blocks, each preceded by a 5-byte header that is skipped here.
	private static byte readPixel(byte[] pixelData, int dataOffset, int x, int[] widths) {
		// widths holds cumulative block ends with a final value above any x, which stops the scan;
		// with widths {100, 200, MAX} and x = 150, blockIndex becomes 1 and the byte read is
		// pixelData[dataOffset + 155].
		int blockIndex = 0;
		while (x >= widths[blockIndex])
			blockIndex++;
		return pixelData[x + 5 * blockIndex + dataOffset];
	}

	/**
	 * Finds the block the same way readPixel does, so both need the same cumulative widths array.
	 */
	private static void writePixel(byte[] pixelData, int dataOffset, int x, byte pixelValue, int[] widths) {
		int blockIndex = 0;
		while (x >= widths[blockIndex])
			blockIndex++;
		pixelData[x + 5 * blockIndex + dataOffset] = pixelValue;
	}

	// Loads an image and mirrors every row of its raw data, using the offsets, size and
	// replacement bytes stored in the matching "flp.bin" file.
	private static Image loadFlippedImage(String resourceBase, int size, byte[] palette, int paletteIndex) {
		int w;
		int h;
		int offset, total;
		// Room for seven block ends plus the closing sentinel.
		int[] blockEnds = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		byte[] pixelData = loadResourceBytes(resourceBase + ".png", size);
		byte[] flipHeader;
		// Bytes 16–19 of the 20-byte header hold width and height as big-endian 16-bit values, and
		// bytes 0–3 an offset that gains 15 to reach the first block's data.
		w = ((flipHeader = loadResourceBytes(resourceBase + "flp.bin", 20))[16] & 255) << 8 | (flipHeader[17] & 255) << 0;
		h = (flipHeader[18] & 255) << 8 | (flipHeader[19] & 255) << 0;
		offset = ((flipHeader[0] & 255) << 24 | (flipHeader[1] & 255) << 16 | (flipHeader[2] & 255) << 8 | (flipHeader[3] & 255) << 0) + 15;
		total = 0;
		int block;
		// Walks blocks until they cover h rows of w + 1 bytes each, turning each stored length
		// into a running end position.
		for (block = 0; total < (w + 1) * h; block++) {
			// A block's length sits little-endian in the bytes four and three before its data.
			blockEnds[block] = (pixelData[offset - 3] & 255) << 8 | pixelData[offset - 4] & 255;
			total += blockEnds[block];
			// Skips this block's data and the next 5-byte header, landing on the next block's
			// data.
			offset += blockEnds[block] + 5;
			if (block > 0)
				blockEnds[block] += blockEnds[block - 1];
		}

		// Sentinel that ends the block scans in readPixel and writePixel.
		blockEnds[block] = 2147483647;
		offset = ((flipHeader[0] & 255) << 24 | (flipHeader[1] & 255) << 16 | (flipHeader[2] & 255) << 8 | (flipHeader[3] & 255) << 0) + 15;
		for (int j = 0; j < h; j++) {
			// Each row is one leading byte followed by w one-byte pixels, and the leading byte is
			// left untouched.
			int rowStart = j * (w + 1) + 1;
			// Swaps pixel k with pixel w-1-k; for w = 5 it swaps 0↔4 and 1↔3 and leaves 2 in
			// place.
			for (int pixelColumn = 0; pixelColumn < w / 2; pixelColumn++) {
				byte swapped = readPixel(pixelData, offset, rowStart + pixelColumn, blockEnds);
				writePixel(pixelData, offset, rowStart + pixelColumn, readPixel(pixelData, offset, rowStart + w - 1 - pixelColumn, blockEnds), blockEnds);
				writePixel(pixelData, offset, rowStart + w - 1 - pixelColumn, swapped, blockEnds);
			}

		}

		// Writes header bytes 8–15 over the png bytes at the first header integer plus the second
		// plus 4, since the +15 and -15 cancel.
		System.arraycopy(flipHeader, 8, pixelData, offset + (((flipHeader[4] & 255) << 24 | (flipHeader[5] & 255) << 16 | (flipHeader[6] & 255) << 8 | (flipHeader[7] & 255) << 0) - 15 + 4), 8);
		Image result = createSpriteImage(pixelData, palette, size, paletteIndex);
		// Asks for the large temporary byte arrays to be reclaimed once decoding is done.
		System.gc();
		return result;
	}

	/**
	 * Each record spans `recordSize` entries and `recordCount` records are processed; field 2 becomes width -
	 * field2 - field0 and field 4 becomes field0 - field4, with field 0 kept.
	 */
	private static byte[] mirrorBytes(Image source, byte[] data, int recordSize, int recordCount) {
		byte[] result = new byte[recordSize * recordCount];
		System.arraycopy(data, 0, result, 0, recordSize * recordCount);
		int imageWidth = source.getWidth();
		int pos = 2;
		for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
			// For width 100, field0 10 and field2 30, field2 becomes 60.
			result[pos] = (byte) (imageWidth - (result[pos] & 255) - (result[pos - 2] & 255));
			result[pos + 2] = (byte) ((result[pos - 2] & 255) - result[pos + 2]);
			pos += recordSize;
		}

		return result;
	}

	/**
	 * Same reflection as mirrorBytes but on signed shorts, so no 255 mask is applied.
	 */
	private static short[] mirrorShorts(Image source, short[] data, int recordSize, int recordCount) {
		short[] result = new short[recordSize * recordCount];
		System.arraycopy(data, 0, result, 0, recordSize * recordCount);
		int imageWidth = source.getWidth();
		int pos = 2;
		for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
			result[pos] = (short) (imageWidth - result[pos] - result[pos - 2]);
			result[pos + 2] = (short) (result[pos - 2] - result[pos + 2]);
			pos += recordSize;
		}

		return result;
	}

	public static boolean isPaceBowler(int bowlerId) {
		boolean pace = false;
		// Entries 3–6 of the row are the bowler's four delivery kinds; one kind equal to 4, 1, 2
		// or 8 is enough.
		for (int j = 0; j < 4; j++)
			if (bowlingStats[bowlerId][3 + j] == 4 || bowlingStats[bowlerId][3 + j] == 1 || bowlingStats[bowlerId][3 + j] == 2 || bowlingStats[bowlerId][3 + j] == 8) {
				pace = true;
				break;
			}

		return pace;
	}

	private static boolean canSelectDirection(int direction) {
		int[][] deliveriesByDirection;
		(deliveriesByDirection = new int[4][])[0] = new int[] { 4, 3, -1 };
		deliveriesByDirection[1] = new int[] { 2, 9, 6 };
		deliveriesByDirection[2] = new int[] { 8, 7, -1 };
		deliveriesByDirection[3] = new int[] { 1, 10, 5 };
		boolean found = false;
		int oldDeliveryType = deliveryType;
		// findSpecialDelivery's team-and-bowler rule wins over the bowler's delivery kinds when it
		// returns a value.
		deliveryType = findSpecialDelivery(direction, currentBowler);
		if (deliveryType != -1)
			found = true;
		if (!found)
			for (int kind = 0; kind < 4; kind++)
				for (int i = 0; i < 3; i++)
					if (bowlingStats[currentBowler][3 + kind] == deliveriesByDirection[direction][i]) {
						found = true;
						deliveryType = deliveriesByDirection[direction][i];
					}

		// A refused direction leaves the earlier aim unchanged.
		if (!found)
			deliveryType = oldDeliveryType;
		return found;
	}

	private static int findSpecialDelivery(int aimDirection, int bowlerId) {
		int res = -1;
		// Gives 11 or 12 only for given pairs of bowling team and bowler, else -1; direction 2
		// with team 3 and bowler 9 gives 12, and direction 1 always gives -1.
		switch (aimDirection) {
			case 3:
				if (sideTeams[1 - battingSide] == 0 && bowlerId == 7 || sideTeams[1 - battingSide] == 5 && bowlerId == 8 || sideTeams[1 - battingSide] == 6 && bowlerId == 8)
					res = 11;
				break;
			case 2:
				if (sideTeams[1 - battingSide] == 2 && bowlerId == 9)
					res = 11;
				if (sideTeams[1 - battingSide] == 3 && bowlerId == 9)
					res = 12;
				break;
			case 0:
				if (sideTeams[1 - battingSide] == 7 && bowlerId == 10) {
					res = 11;
					break;
				}
				if (sideTeams[1 - battingSide] == 1 && bowlerId == 7) {
					res = 12;
					break;
				}
				if (sideTeams[1 - battingSide] == 2 && bowlerId == 7) {
					res = 12;
					break;
				}
				break;
			default:
				break;
		}
		return res;
	}

	// Handles a key press according to the current game state.
	private static void handleKey(int actions) {
		switch (playState) {
			case 8:
				if (pausePanelStage == 3)
					switch (actions) {
						case 1:
							if (pauseMenuRow == 1 && cheatKeyCount < cheatKeys.length) {
								cheatKeys[cheatKeyCount++] = 1;
								pressedActions = 0;
							}
							break;
						case 2:
							if (pauseMenuRow == 1 && cheatKeyCount < cheatKeys.length) {
								cheatKeys[cheatKeyCount++] = 2;
								pressedActions = 0;
							}
							break;
						case 4:
							// Keys 4 and 8 step pauseMenuRow between 0 and 1, wrapping at each end.
							pauseMenuRow = pauseMenuRow > 0 ? pauseMenuRow - 1 : 1;
							pressedActions = 0;
							break;
						case 8:
							pauseMenuRow = pauseMenuRow < 1 ? pauseMenuRow + 1 : 0;
							pressedActions = 0;
							break;
						case 16:
						case 32:
						case 64:
							pressedActions = 0;
							if (pauseMenuRow == 0) {
								pausePanelStage = 4;
								paused = false;
							} 
							else if (pauseMenuRow == 1) {
								paused = false;
								endMatch();
								// Returning skips the key-32 check below, which could otherwise
								// reopen state 8 after endMatch.
								return;
							}
							break;
						default:
							break;
					}
				break;
			case 1:
			case 524288:
				if (userBatting == 1)
					switch (actions) {
						case 16:
						case 64:
							pressedActions = 0;
							runSpeed = runProgress == 884 ? -40 : 40;
							setPlayState(2);
							break;
						default:
							break;
					}
				break;
			case 16:
				switch (actions) {
					case 1:
						bowlerSide = -1;
						break;
					case 2:
						bowlerSide = 1;
						break;
					case 16:
					case 64:
						pressedActions = 0;
						setPlayState(32);
						break;
					default:
						break;
				}
				break;
			case 32:
				switch (actions) {
					case 1:
						// Key-to-direction and key-to-aimIndex pairings differ, and aimIndex
						// changes only when the direction is accepted.
						if (canSelectDirection(3))
							aimIndex = 1;
						break;
					case 2:
						if (canSelectDirection(1))
							aimIndex = 2;
						break;
					case 4:
						if (canSelectDirection(0))
							aimIndex = 0;
						break;
					case 8:
						if (canSelectDirection(2))
							aimIndex = 3;
						break;
					case 16:
					case 64:
						markerSpeed = computeMarkerSpeed();
						markerStep = markerSpeed;
						setPlayState(64);
						waitStartClock = clock;
						pressedActions = 0;
						announcementPhase = 0;
						break;
					default:
						break;
				}
				break;
			case 64:
				// Bit tests let a combined key mask count as fire.
				if ((actions & 64) != 0 || (actions & 16) != 0) {
					setPlayState(128);
					markerStep = markerSpeed;
					waitStartClock = clock;
				}
				break;
			case 128:
				if ((actions & 64) != 0 || (actions & 16) != 0) {
					// Fire counts only once more than 10 ticks have passed; with waitStartClock
					// 100, clock 111 advances and clock 110 does not.
					if (clock - waitStartClock > 10)
						setPlayState(512);
				}
				break;
			case 512:
				if (userBatting == 1 && actions == 64) {
					pressedActions = 0;
					setPlayState(262144);
				} else if (userBatting == 1 && actions == 16)
					lastShotKey = actions;
				break;
			case 1024:
				// The item is chosen at most once, only while chosenShot is -1, the projected
				// height is at most 320 and the ball's height is above 0.
				if (userBatting == 1 && chosenShot == -1 && projectCamera((new int[] { ballPos[0] >> 16 })[0], (new int[] { ballPos[1] >> 16 })[0], (new int[] { ballPos[2] >> 16 })[0])[1] <= 320 && (new int[] { ballPos[1] >> 16 })[0] > 0) {
					switch (actions) {
						case 1:
							batsmanFrame = 0;
							// battingStats[...][0] == 0 swaps which of keys 1 and 2 gives item 7.
							chosenShot = battingStats[batsmenAtCrease[strikerIndex]][0] == 0 ? 7 : 3;
							setPlayState(2048);
							lastShotKey = actions;
							batsmanFrameStep = 0;
							break;
						case 2:
							batsmanFrame = 0;
							chosenShot = battingStats[batsmenAtCrease[strikerIndex]][0] == 0 ? 3 : 7;
							setPlayState(2048);
							lastShotKey = actions;
							batsmanFrameStep = 0;
							break;
						case 4:
							batsmanFrame = 0;
							chosenShot = 4;
							setPlayState(2048);
							lastShotKey = actions;
							batsmanFrameStep = 0;
							break;
						case 8:
							batsmanFrame = 0;
							chosenShot = 6;
							setPlayState(2048);
							lastShotKey = actions;
							batsmanFrameStep = 0;
							break;
						case 16:
						case 53:
							setPlayState(2048);
							lastShotKey = actions;
							batsmanFrameStep = 0;
							break;
						default:
							break;
					}
					// These resets run on every call that passes the condition, whichever key it
					// carries.
					ticksSinceShotKey = 0;
					pressedActions = 0;
				}
				break;
			case 2048:
				// Counts calls, including those with no key, so the second press must arrive
				// within seven calls.
				ticksSinceShotKey++;
				if (userBatting == 1 && actions != 0)
					if (lastShotKey == actions && ticksSinceShotKey < 8) {
						switch (actions) {
							case 1:
								batsmanFrame = 0;
								chosenShot = battingStats[batsmenAtCrease[strikerIndex]][0] == 0 ? 2 : 1;
								if (lastShotKey == 16)
									batsmanFrameStep = 0;
								break;
							case 2:
								batsmanFrame = 0;
								chosenShot = battingStats[batsmenAtCrease[strikerIndex]][0] == 0 ? 1 : 2;
								if (lastShotKey == 16)
									batsmanFrameStep = 0;
								break;
							case 4:
								batsmanFrame = 0;
								chosenShot = 0;
								if (lastShotKey == 16)
									batsmanFrameStep = 0;
								break;
							case 8:
								batsmanFrame = 0;
								chosenShot = 5;
								if (lastShotKey == 16)
									batsmanFrameStep = 0;
								break;
							default:
								break;
						}
						pressedActions = 0;
					}
				break;
			case 262144:
				if (actions == 64) {
					pressedActions = 0;
					setPlayState(512);
				}
				break;
			default:
				break;
		}
		// Only an exact 32 opens state 8, and not during the first tick after entering state 64.
		if (actions == 32 && playState != 8) {
			int ticksWaited = 0;
			if (playState == 64)
				ticksWaited = clock - waitStartClock;
			if (playState != 64 || ticksWaited != 0) {
				setPlayState(8);
				pressedActions = 0;
				panelHalfWidth = 1;
				panelHalfHeight = frameRects[7];
				pausePanelStage = 1;
				for (int jj = 0; jj < cheatKeys.length; jj++)
					cheatKeys[jj] = -1;
				cheatKeyCount = 0;
				matchedCheatCode = 0;
			}
		}
	}
    // Advances the game state machine by one frame.
    private static void updateGame() {
        // Each case handles one state code and moves on through setPlayState; only the grouped labels
        // share code.
        switch (playState) {
            case 1:
                // Starts a run away from the current end: from 884 the speed is -40, from -884 it
                // is 40, and at exactly 0 runSpeed is left unchanged.
                if (userBatting == 0 && isBallOutOfReach()) {
                    int speed;
                    if (runProgress > 0) {
                        speed = -40;
                        runSpeed = speed;
                    } else if (runProgress < 0) {
                        speed = 40;
                        runSpeed = speed;
                    }
                    setPlayState(2);
                }
                // Same per-frame sequence as state 2, so fielders, batsmen and sprites keep moving
                // whether or not the batsmen are running.
                stepPhysics();
                checkBallAtRest();
                checkBoundary();
                if (clock - chasersAssignedAt > 1) {
                    assignChasingFielders();
                }
                for (int i = 0; i < 2; i++) {
                    moveFielder(chasingFielders[i], chaseTargets[i][0], chaseTargets[i][1]);
                }
                moveFielder(0, 0, 67895296);
                moveFielder(1, 0, -67895296);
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
                            teamRuns[battingSide]++;
                            batsmanRuns[battingSide][findSlot(batsmenAtCrease[hitterIndex])]++;
                            runsThisBall++;
                            // Swapping after every completed run means two runs leave the same
                            // batsman facing.
                            strikerIndex = 1 - strikerIndex;
                            rebuildScorePanels(false);
                        }
                    } else {
                        // Clamps an overshoot, for example -916 becomes -884, then returns to
                        // state 1 with runner frame runnerFrame 8.
                        runProgress = runProgress > 0 ? 884 : -884;
                        runSpeed = 0;
                        runnerFrame = 8;
                        waitStartClock = clock;
                        setPlayState(1);
                    }
                }
                stepPhysics();
                checkBallAtRest();
                checkBoundary();
                if (clock - chasersAssignedAt > 1) {
                    assignChasingFielders();
                }
                for (int i = 0; i < 2; i++) {
                    moveFielder(chasingFielders[i], chaseTargets[i][0], chaseTargets[i][1]);
                }
                moveFielder(0, 0, 67895296);
                moveFielder(1, 0, -67895296);
                break;
            case 4:
                {
                    // predicted peak height of the ball
                    int height = ballPos[2];
                    int velocity = ballPos[5];
                    // Adds the rising velocity, reduced by 32768 per step, into height until it is
                    // no longer positive; from 65536 height grows by 65536 then 32768 and the loop
                    // stops at 0, while a ball already falling keeps ballPos[2].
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
                    predictLanding(height > 200 ? 200 : 0);
                    assignChasingFielders();
                    setPlayState(1);
                    break;
                }
            case 16:
            case 32:
                updateSlide();
                break;
            case 64:
                updateSlide();
                advanceKeeperFrame();
                moveMarkerDuringRunUp(1, 884, 528);
                if (pitchTarget[1] > 884) {
                    pitchTarget[1] = 884;
                }
                break;
            case 128:
                updateSlide();
                advanceKeeperFrame();
                moveMarkerDuringRunUp(0, 157, -157);
                break;
            case 256:
                {
                    // Picks a random pitch unless GameScreen.gameMode is 4 or 5 with userBatting 1,
                    // which use fixed targets.
                    if (GameScreen.gameMode != 4 && GameScreen.gameMode != 5 || userBatting != 1) {
                        int[] pitchTypes = {0, 3, 1, 2};
                        // Draws at least once and keeps drawing a type from 0 to 3 until
                        // canSelectDirection accepts the mapped entry of pitchTypes.
                        for (boolean selected = false; !selected; selected = canSelectDirection(pitchTypes[aimIndex])) {
                            aimIndex = randomInRange(1, 4) - 1;
                        }
                        int targetIndex = randomInRange(1, 3) - 1;
                        for (int axis = 0; axis < 2; axis++) {
                            // The spread's size shrinks as bowlingStats[currentBowler][1] grows; a
                            // stat of 100 limits it to randomInRange(1, 11) minus 1. The factor
                            // (randomInRange(1, 2) << 1) - 3 gives -1 for 1 and +1 for 2, setting
                            // the sign.
                            int spread = (randomInRange(1, 110 - bowlingStats[currentBowler][1] + 1) - 1) * ((randomInRange(1, 2) << 1) - 3);
                            // The base target is looked up by deliveryType, the striker's side
                            // from battingStats and targetIndex.
                            pitchTarget[axis] = pitchTargetTable[deliveryType - 1][battingStats[batsmenAtCrease[strikerIndex]][0]][targetIndex][axis] + spread;
                        }
                        if (pitchTarget[1] < 500) {
                            pitchTarget[1] = 500;
                        }
                    } else {
                        aimIndex = 0;
                        canSelectDirection(aimIndex);
                        // GameScreen.gameMode 4 uses GameScreen.practiceChoice to pick one of eight
                        // fixed targets, the other case picks one at random; a value outside 0 to 7
                        // leaves pitchTarget unchanged.
                        switch (GameScreen.gameMode == 4 ? GameScreen.practiceChoice : randomInRange(1, 8) - 1) {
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
                        // GameScreen.gameMode 5 mirrors the x target for a striker on side 0.
                        if (GameScreen.gameMode == 5 && battingStats[batsmenAtCrease[strikerIndex]][0] == 0) {
                            pitchTarget[0] = -pitchTarget[0];
                        }
                    }
                    setPlayState(512);
                    break;
                }
            case 512:
                updateSlide();
                advanceKeeperFrame();
                bowlerRunUpY += 20;
                // The bowler's y and the ball's y both follow bowlerRunUpY, converted to 16.16
                // fixed point by the shift.
                fielderPositions[1][1] = bowlerRunUpY << 16;
                ballPos[1] = bowlerRunUpY << 16;
                if (bowlerRunUpY >= -1128) {
                    // strikerHand is copied from the striker's side before launchBall runs.
                    strikerHand = battingStats[batsmenAtCrease[strikerIndex]][0];
                    launchBall();
                    setPlayState(1024);
                }
                break;
            case 1024:
                {
                    int[] shotStartFrames = {0, 0, 0, 0, 0, 0, 0, 0};
                    updateSlide();
                    stepPhysics();
                    advanceBatsmanFrame();
                    updateBall();
                    checkBowled();
                    checkBallAtRest();
                    if (userBatting == 0) {
                        // In userBatting 0 a shot input clears ballPos[10] and switches to state
                        // 2048.
                        chosenShot = chooseComputerShot();
                        if (chosenShot != -1) {
                            ballPos[10] = 0;
                            batsmanFrame = shotStartFrames[chosenShot];
                            setPlayState(2048);
                        }
                    }
                    // Both are reset on every frame of this state, after the input check.
                    batsmanFrameStep = 0;
                    batsmanFrame = 0;
                    // The keeper's x follows bowlerSide in steps of 157 units in fixed point;
                    // bowlerType chooses between two y positions.
                    fielderPositions[1][0] = 157 * bowlerSide << 16;
                    if (bowlerType == 0) {
                        fielderPositions[1][1] = 0;
                    } else {
                        fielderPositions[1][1] = -36962304;
                    }
                    // An out goes to the wicket banner state 4194304, which later passes to
                    // 131072.
                    if (batsmanOut) {
                        waitStartClock = clock;
                        messageTitleEntry = -1;
                        messageBodyEntry = GameScreen.getItemOffset(16, 3);
                        setPlayState(4194304);
                        nextPlayState = 131072;
                        int tone;
                        // In userBatting 1 the commentary follows the striker's runs: up to 10
                        // gives type 5 and up to 30 type 6, both tone 2; up to 49 gives type 7 and
                        // more gives type 8, both tone 0. For example 35 runs gives type 7, tone 0.
                        // Other modes always use type 10, tone 1.
                        if (userBatting == 1) {
                            if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 10) {
                                commentaryIndex = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 30) {
                                commentaryIndex = 6;
                                tone = 2;
                            } else if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 49) {
                                commentaryIndex = 7;
                                tone = 0;
                            } else {
                                commentaryIndex = 8;
                                tone = 0;
                            }
                        } else {
                            commentaryIndex = 10;
                            tone = 1;
                        }
                        commentaryImage = tone;
                        // The variant is drawn from three choices.
                        commentaryVariant = randomInRange(1, 3) - 1;
                    }
                    break;
                }
            case 2048:
                {
                    stepPhysics();
                    advanceBatsmanFrame();
                    updateBall();
                    checkBowled();
                    advanceKeeperFrame();
                    checkKeeperTake();
                    // Same out handling as state 1024; the break skips the off-screen test and the
                    // batsman update for this frame.
                    if (batsmanOut) {
                        waitStartClock = clock;
                        messageTitleEntry = -1;
                        messageBodyEntry = GameScreen.getItemOffset(16, 3);
                        setPlayState(4194304);
                        nextPlayState = 131072;
                        int tone;
                        if (userBatting == 1) {
                            if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 10) {
                                commentaryIndex = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 30) {
                                commentaryIndex = 6;
                                tone = 2;
                            } else if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 49) {
                                commentaryIndex = 7;
                                tone = 0;
                            } else {
                                commentaryIndex = 8;
                                tone = 0;
                            }
                        } else {
                            commentaryIndex = 10;
                            tone = 1;
                        }
                        commentaryImage = tone;
                        commentaryVariant = randomInRange(1, 3) - 1;
                        break;
                    }
                    // Projects the ball's integer position to screen coordinates for a test
                    // against a 240 by 320 area.
                    int[] screen = projectCamera(ballPos[0] >> 16, ballPos[1] >> 16, ballPos[2] >> 16);
                    // a hit ball that leaves the screen
                    if (ballStruck && (screen[0] < 0 || screen[0] > 240 || screen[1] < 0 || screen[1] > 320)) {
                        // Clears the shot and goes to state 4, which predicts the ball's peak to
                        // set the camera before returning to state 1.
                        batsmanFrame = 0;
                        chosenShot = -1;
                        setPlayState(4);
                        break;
                    }
                    checkBallAtRest();
                    break;
                }
            // States 8192 and 4194304 share this code; 4194304 also counts the wicket and plays
            // its sound.
            case 8192:
            case 4194304:
                stepPhysics();
                // The bowler is animated here only while the ball has not been hit.
                if (!ballStruck) {
                    advanceKeeperFrame();
                }
                updateBrokenWicket();
                if (clock - waitStartClock >= 50) {
                    // The wicket is counted on the first frame of this state, so by frame 50
                    // teamWickets already includes it; going from 9 to 10 wickets ends the innings
                    // by setting nextPlayState to 16384.
                    if (playState == 4194304 && teamWickets[battingSide] > 9) {
                        currentOver = oversPerInnings;
                        ballsLeftInOver = 1;
                        nextPlayState = 16384;
                    }
                    int following;
                    // Goes to nextPlayState unless this is a counted wicket and the dismissed batsman
                    // has zero runs; that case first shows the scrolling banner of state 16777216,
                    // which then passes on to nextPlayState.
                    if (catchChecked && !catchSuccess || playState != 4194304 || batsmanRuns[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])] != 0) {
                        waitStartClock = clock;
                        following = nextPlayState;
                    } else {
                        following = 16777216;
                    }
                    setPlayState(following);
                }
                // A dropped catch, with catchChecked set but catchSuccess not, never increments the
                // wicket count.
                if (playState == 4194304 && !wicketCounted && (!catchChecked || catchSuccess)) {
                    teamWickets[battingSide]++;
                    wicketCounted = true;
                    cheerDelayStart = clock;
                    rebuildScorePanels(false);
                }
                // The sound waits six frames after cheerDelayStart.
                if (playState == 4194304 && !cheerSoundDone && clock - cheerDelayStart >= 6) {
                    SoundManager.playSound(2, false);
                    cheerSoundDone = true;
                }
                break;
            case 16384:
                {
                    waitStartClock = clock;
                    int following;
                    // For GameScreen.gameMode 4 to 7, and for gameMode 0 when ballsLeftInOver is 1 and
                    // currentOver equals oversPerInnings, play goes straight to 4096; otherwise the 8192
                    // banner is shown first and expires into 4096.
                    if (GameScreen.gameMode != 4 && GameScreen.gameMode != 5 && GameScreen.gameMode != 6 && GameScreen.gameMode != 7
                            && (GameScreen.gameMode != 0 || ballsLeftInOver != 1 || currentOver != oversPerInnings)) {
                        nextPlayState = 4096;
                        following = 8192;
                    } else {
                        following = 4096;
                    }
                    setPlayState(following);
                    // The messages are set after setPlayState in the same frame; messageTitleEntry is -1
                    // whenever no team name is shown.
                    if (currentOver < oversPerInnings) {
                        messageTitleEntry = -1;
                        messageBodyEntry = GameScreen.getItemOffset(16, 0);
                        break;
                    }
                    // In inningsCompleted 0 the title names the non-batting team through sideTeams.
                    if (inningsCompleted == 0) {
                        messageTitleEntry = GameScreen.getItemOffset(8, sideTeams[1 - battingSide]);
                        messageBodyEntry = GameScreen.getItemOffset(16, 1);
                        break;
                    }
                    messageTitleEntry = -1;
                    messageBodyEntry = GameScreen.getItemOffset(16, 2);
                    break;
                }
            case 32768:
                // An extra adds one run to the team and the striker, but unlike a run between the
                // wickets it changes neither runsThisBall nor strikerIndex.
                ballIsExtra = true;
                teamRuns[battingSide]++;
                batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])]++;
                messageTitleEntry = -1;
                messageBodyEntry = GameScreen.getItemOffset(16, 4);
                waitStartClock = clock;
                nextPlayState = 4096;
                setPlayState(8192);
                rebuildScorePanels(false);
                break;
            case 65536:
                advanceKeeperFrame();
                // Waits 50 frames while the chase continues.
                if (clock - waitStartClock >= 50) {
                    // With ballsLeftInOver 1, unless fadeIn is set, the innings ends through 16384;
                    // otherwise play goes to 4096.
                    if (ballsLeftInOver == 1 && !fadeIn) {
                        setPlayState(16384);
                        break;
                    }
                    setPlayState(4096);
                }
                break;
            case 131072:
                stepPhysics();
                advanceKeeperFrame();
                updateBrokenWicket();
                if (clock - waitStartClock >= 50) {
                    if (ballsLeftInOver == 1 && !fadeIn) {
                        setPlayState(16384);
                        break;
                    }
                    // In GameScreen.gameMode 1 or 2, ballsLeftInOver 1 with currentOver equal to
                    // oversPerInnings also ends the innings through 16384.
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 2 || currentOver != oversPerInnings || ballsLeftInOver != 1) {
                        setPlayState(4096);
                        break;
                    }
                    setPlayState(16384);
                }
                break;
            case 524288:
                // Same rule as state 65536 without the fadeIn check.
                if (clock - waitStartClock >= 50) {
                    if (ballsLeftInOver == 1) {
                        setPlayState(16384);
                        break;
                    }
                    setPlayState(4096);
                }
                break;
            case 1048576:
                stepPhysics();
                advanceKeeperFrame();
                // The catch sequence runs 80 frames before it is resolved.
                if (clock - waitStartClock >= 80) {
                    setPlayState(2097152);
                }
                break;
            case 2097152:
                waitStartClock = clock;
                // A catch puts the striker out, and dismissedBatsman records who so state 4194304 can
                // check his runs. userBatting 0 uses commentary type 9, tone 1; userBatting 1 uses
                // the runs thresholds; other modes only draw a new variant.
                if (catchSuccess) {
                    int outIndex = findSlot(batsmenAtCrease[strikerIndex]);
                    batsmenNotOut[battingSide][outIndex] = 0;
                    dismissalTypes[battingSide][outIndex] = 2;
                    dismissedBatsman = strikerIndex;
                    nextPlayState = 131072;
                    if (userBatting == 0) {
                        commentaryIndex = 9;
                        commentaryVariant = randomInRange(1, 3) - 1;
                        commentaryImage = 1;
                    } else {
                        if (userBatting == 1) {
                            int tone;
                            if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 10) {
                                commentaryIndex = 5;
                                tone = 2;
                            } else if (batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 30) {
                                commentaryIndex = 6;
                                tone = 2;
                            } else {
                                commentaryIndex = batsmanRuns[battingSide][findSlot(batsmenAtCrease[strikerIndex])] <= 49 ? 7 : 8;
                                tone = 0;
                            }
                            commentaryImage = tone;
                        }
                        commentaryVariant = randomInRange(1, 3) - 1;
                    }
                } else {
                    // Without a catch, nextPlayState ends the innings with ballsLeftInOver 1 and is 4096
                    // otherwise.
                    nextPlayState = ballsLeftInOver == 1 ? 16384 : 4096;
                }
                setPlayState(4194304);
                break;
            case 8388608:
                // The test is strictly greater, so this waits 51 frames.
                if (clock - waitStartClock > 50) {
                    setPlayState(nextPlayState);
                }
                break;
            case 16777216:
                {
                    stepPhysics();
                    advanceKeeperFrame();
                    updateBrokenWicket();
                    int textGroup;
                    int textId;
                    // The banner text is 16/8 or 16/9, chosen by the striker's batsmanBallsFaced.
                    if (batsmanBallsFaced[strikerIndex] == 0) {
                        textGroup = 16;
                        textId = 8;
                    } else {
                        textGroup = 16;
                        textId = 9;
                    }
                    // The width is measured on each frame, with 6 added.
                    int bannerWidth = GameScreen.measureEntry(0, GameScreen.getItemOffset(textGroup, textId)) + 6;
                    // wait until the banner has scrolled off the screen
                    if (duckX - duckFrames[1][4] - bannerWidth - 1 - 2 > 240) {
                        // Ends once duckX exceeds 243 plus duckFrames[1][4] plus
                        // bannerWidth; with a width of 100 and duckFrames[1][4] of 10 that is
                        // duckX 354 or more.
                        waitStartClock = clock;
                        setPlayState(nextPlayState);
                    }
                    break;
                }
            case 33554432:
                // After 50 frames endMatch hands the result on to the menus (47, then 61 or 62).
                if (clock - waitStartClock >= 50) {
                    endMatch();
                }
                break;
            default:
                break;
        }
        // clock does not advance in state 8, so no timeout measured from waitStartClock
        // can expire there.
        if (playState != 8) {
            clock++;
        }
    }

	/**
	 * Besides drawing, this mutates runnerFrame, runnerFrameTick, duckFrame and duckX and plays
	 * sounds, so each call is one animation step. State 4096 draws nothing: it ends the innings
	 * and resets the game instead.
	 */
	private static void drawState(Graphics graphics) {
		GameScreen.setFontIndex(1);
		switch (playState) {
		case 1:
		case 4:
		case 262144:
			drawMap(graphics);
			if (playState == 1) {
				// In state 1 the frame counts up once per paint and then holds at 9, so from 0 it
				// reaches 9 after nine paints.
				++runnerFrame;
				if (runnerFrame > 9) {
					runnerFrame = 9;
					break;
				}
			}
			break;
		case 2:
			drawMap(graphics);
			// runnerFrame moves once every third paint as runnerFrameTick runs 0, 1, 2 and wraps, looping
			// frames 4 to 7.
			++runnerFrameTick;
			if (runnerFrameTick > 2) {
				runnerFrameTick = 0;
				++runnerFrame;
				if (runnerFrame > 7) {
					runnerFrame = 4;
					break;
				}
			}
			break;
		case 8:
			// These four sub-states show the map. Any other sub-state shows the scene with an
			// overlay chosen by its value.
			if (previousPlayState == 1 || previousPlayState == 262144
					|| previousPlayState == 2 || previousPlayState == 524288) {
				drawMap(graphics);
			} else {
				drawScene(graphics);
				switch (previousPlayState) {
				case 16:
				case 32:
					drawDeliveryPanel(graphics, 270);
					break;
				case 64:
				case 128:
				case 512:
				case 1024:
					// The bowler panel shows only while bowlerFrame is within a limit set by bowlerType: 15
					// when bowlerType is 0 and 26 when it is 1. Any other bowlerType never shows it.
					if ((bowlerType == 0 && bowlerFrame <= 15)
							|| (bowlerType == 1 && bowlerFrame <= 26))
						drawBowlerAnim(graphics);
					break;
				}
			}
			paintPanelSlide(graphics);
			break;
		case 16:
		case 32:
			drawScene(graphics);
			if (mode != 2) {
				drawDeliveryPanel(graphics, 270);
				break;
			}
			break;
		case 64:
		case 128:
		case 512:
			drawScene(graphics);
			if (userBatting == 0) {
				drawPitchMarker(graphics);
			} else {
				drawDeliveryHint(graphics);
			}
			drawBowlerAnim(graphics);
			drawAnnouncement(graphics);
			break;
		case 1024:
			drawScene(graphics);
			drawAnnouncement(graphics);
			if ((bowlerType == 0 && bowlerFrame <= 15)
					|| (bowlerType == 1 && bowlerFrame <= 26)) {
				drawBowlerAnim(graphics);
			}
			if (userBatting == 1)
				drawDeliveryHint(graphics);
			break;
		case 2048:
		case 65536:
			drawScene(graphics);
			break;
		case 4096:
			// batsmanFrame and keeperFrame are saved before advanceTurn and prepareNextDelivery and put back
			// afterwards. They therefore survive the reset when a tour match goes on to the result
			// screen.
			int savedBatsmanFrame = batsmanFrame;
			int savedKeeperFrame = keeperFrame;
			advanceTurn();
			prepareNextDelivery();
			if (GameScreen.gameMode == 1
					|| GameScreen.gameMode == 2) {
				if (userBattingInProgress || userBowlingInProgress) {
					break;
				}
				batsmanFrame = savedBatsmanFrame;
				keeperFrame = savedKeeperFrame;
				setState(16);
				setPlayState(33554432);
				waitStartClock = clock;
				GameScreen.mode = GameScreen.compareResult();
				int panelIndex;
				if (GameScreen.mode == 0) {
					// The result animation depends on the winner and the run margin in teamRuns.
					// For example, if team 0 wins 120 to 105, the margin of 15 gives frames 14; at
					// 120 to 115 it gives 15.
					if (teamRuns[0] - teamRuns[1] >= 10) {
						commentaryIndex = 14;
						panelIndex = 1;
					} else {
						commentaryIndex = 15;
						panelIndex = 1;
					}
				} else if (teamRuns[1] - teamRuns[0] >= 10) {
					commentaryIndex = 16;
					panelIndex = 2;
				} else {
					commentaryIndex = 17;
					panelIndex = 2;
				}
				commentaryImage = panelIndex;
				// Shifts the draw of randomInRange(1, 3) down by one to pick one of three
				// variants.
				commentaryVariant = randomInRange(1, 3) - 1;
				break;
			} else {
				break;
			}
		case 8192:
			drawScene(graphics);
			drawDismissalCard(graphics);
			break;
		case 131072:
		case 33554432:
			if (previousPlayState == 1 || previousPlayState == 2) {
				drawMap(graphics);
				if (boundaryType != 0) {
					// boundaryType 1 uses the umpireFrames record at offset 0 and text entry 6, and
					// 2 uses offset 4 and entry 7. Each record is width, height and the cell's x
					// and y in umpireImage.
					int hintOffset = boundaryType == 1 ? 0 : 4;
					int labelEntry = GameScreen.getItemOffset(16, boundaryType == 1 ? 6 : 7);
					// The frame is right-aligned: it starts at 240 minus width minus 6 and is
					// width+6 wide. A 40-pixel cell gives x 194, width 46, ending at 240.
					int frameX = 240 - umpireFrames[hintOffset] - 6;
					drawFrame(graphics, frameX, 54, umpireFrames[hintOffset] + 6,
							umpireFrames[hintOffset + 1] + 6 + GameScreen.lineHeights[0]);
					graphics.setClip(frameX + 3, 59,
							umpireFrames[hintOffset], umpireFrames[hintOffset + 1]);
					graphics.drawImage(umpireImage,
							frameX + 3 - umpireFrames[hintOffset + 2],
							59 - umpireFrames[hintOffset + 3],
							Graphics.TOP | Graphics.LEFT);
					// The full clip is restored before the text so the label is not cut to the
					// sprite cell.
					graphics.setClip(0, 0, 240, 320);
					GameScreen.setFontIndex(0);
					GameScreen
							.drawEntryAt(graphics, labelEntry,
									frameX + (umpireFrames[hintOffset] >> 1) + 3,
									54 + umpireFrames[hintOffset + 1] + 3,
									17, false);
				}
			} else {
				drawScene(graphics);
				if (hurtBallsLeft[strikerIndex] == 4) {
					graphics.setColor(237, 247, 131);
					GameScreen.updateParticles(graphics, 10, 1);
				}
			}
			drawMessageBox(graphics, commentaryIndex, commentaryVariant, commentaryImage);
			break;
		case 1048576:
			drawScene(graphics);
			drawDismissalCard(graphics);
			break;
		case 4194304:
			drawScene(graphics);
			drawBottomBar(graphics);
			break;
		case 8388608:
			drawScene(graphics);
			// topBarRects[1] puts the panel top that far above the midline 160.
			int panelY = 160 - topBarRects[1];
			drawPanel(graphics, 2, panelY, 236);
			graphics.setClip(0, 0, 240, 320);
			GameScreen.drawEntryAt(
					graphics,
					GameScreen.getItemOffset(10,
							sideTeams[battingSide] * 14 + batsmenAtCrease[newBatsmanIndex]),
					6, panelY, 20, false);
			GameScreen.drawPlayerCard(graphics, 160, batsmenAtCrease[newBatsmanIndex]);
			break;
		case 16777216:
			drawScene(graphics);
			// duckFrame advances every third paint and cycles 0 to 3. It selects a six-byte
			// record in every duckFrames row: width, height, sheet x and y, then anchor x and y.
			++duckFrameTick;
			if (duckFrameTick > 2) {
				duckFrameTick = 0;
				++duckFrame;
				if (duckFrame == 4) {
					duckFrame = 0;
				}
			}
			int bannerEntry = GameScreen.getItemOffset(16,
					batsmanBallsFaced[strikerIndex] == 0 ? 8 : 9);
			int msgWidth = GameScreen.measureEntry(0, bannerEntry) + 6;
			int bannerFont = 0;
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(24, 65, 49);
			// The message box is a dark rectangle one pixel larger on each side with a lighter
			// fill inside. It is placed just left of sprite 1's left edge at duckX minus its
			// anchor.
			graphics.fillRect(
					duckX - duckFrames[1][4] - msgWidth - 1 - 2,
					280 - (GameScreen.lineHeights[bannerFont] >> 1) - 1,
					msgWidth + 2, GameScreen.lineHeights[bannerFont] + 2);
			graphics.setColor(83, 139, 106);
			graphics.fillRect(
					duckX - duckFrames[1][4] - msgWidth - 2,
					280 - (GameScreen.lineHeights[bannerFont] >> 1),
					msgWidth, GameScreen.lineHeights[bannerFont]);
			GameScreen.setFontIndex(0);
			GameScreen.drawEntryAt(graphics, bannerEntry,
					duckX - duckFrames[1][4] - msgWidth + 3 - 2,
					280 - (GameScreen.lineHeights[bannerFont] >> 1) - 1,
					20, false);
			int frameOffset = duckFrame * 6;
			for (int fc = 0; fc < 3; fc++) {
				graphics.setClip(duckX - duckFrames[fc][frameOffset + 4],
						280 - duckFrames[fc][frameOffset + 5],
						duckFrames[fc][frameOffset], duckFrames[fc][frameOffset + 1]);
				graphics.drawImage(duckImages[fc], duckX
						- duckFrames[fc][frameOffset + 4] - duckFrames[fc][frameOffset + 2],
						280 - duckFrames[fc][frameOffset + 5]
								- duckFrames[fc][frameOffset + 3], Graphics.TOP
								| Graphics.LEFT);

			}
			// The sprites slide right 3 pixels per paint. Sound 3 plays once, on the paint that
			// carries duckX from below 10 to 10 or more, for example 9 to 12. Sound 2 then
			// plays once, after more than 1000 ms, with cheerSoundDone stopping a repeat.
			int previousDuckX = duckX;
			duckX += 3;
			if (previousDuckX < 10 && duckX >= 10) {
				SoundManager.playSound(3, false);
				cheerDelayStart = (int) System.currentTimeMillis();
				cheerSoundDone = false;
				break;
			} else if (duckX > 10 && !cheerSoundDone) {
				if ((int) System.currentTimeMillis() - cheerDelayStart > 1000) {
					SoundManager.playSound(2, false);
					cheerSoundDone = true;
					break;
				}
			}
			break;
		}
	}

	private static void drawDeliveryHint(Graphics graphics) {
		// The ball and piece appear only once the ball's whole y passes a limit set by the batting
		// team's stat [2]. With no batter score and stat 5 the limit is 300-150=150; otherwise it
		// is -6 times the stat.
		int revealY = hurtBallsLeft[strikerIndex] == 0 ? 300 - battingStats[batsmenAtCrease[strikerIndex]][2] * 30
				: -(battingStats[batsmenAtCrease[strikerIndex]][2] * 6);
		if (ballPos[1] >> 16 > revealY) {
			drawPitchMarker(graphics);
			drawDeliveryIcon(graphics);
		}
	}

	/**
	 * Draws a 240x50 framed panel at y, with the ball picture at x 120, y+25 and four side arrows
	 * around it, marking the sides on which the current bowler has a delivery. ballArrowsRects rectangles are
	 * six bytes each: 0 to 3 are the sides, 4 to 7 are the aim highlights from byte 24, and 8 is
	 * the centre from byte 48.
	 */
	public static void drawDeliveryPanel(Graphics graphics, int y) {
		int i = 0;
		int cy = y + 25;
		// Top-left corners of the top, right, bottom and left side images, placed from the centre
		// image's half width and height.
		int[][] arrowPositions = {
				{
						120 - (ballArrowsRects[0] >> 1),
						cy - (ballArrowsRects[49] >> 1)
								- ballArrowsRects[1] },
				{
						120 + (ballArrowsRects[48] >> 1),
						cy - (ballArrowsRects[7] >> 1) },
				{
						120 - (ballArrowsRects[12] >> 1),
						cy + (ballArrowsRects[49] >> 1) },
				{ 120 - (ballArrowsRects[48] >> 1)
						- ballArrowsRects[18],
						cy - (ballArrowsRects[19] >> 1) } };
		int[] arrowMap = { 0, 3, 1, 2 };
		int[] pieceMap = { -1, 1, 2, 7, 0, 9, 10, 8, 3, 4, 5, 6, 11 };
		int[][] fieldPositions = { { 4, 3, -1 },
				{ 2, 9, 6 },
				{ 8, 7, -1 },
				{ 1, 10, 5 } };
		int[] sidePieces = { -1, -1, -1, -1 };
		int[] sideSlots = { 0, 2, 3, 1 };
		GameScreen.setFontIndex(1);
		drawFrame(graphics, 0, y, 240, 50);
		if (mode == 16) {
			graphics.setClip(0, 0, 240, 320);
			if (playState == 16
					|| (playState == 8 && previousPlayState == 16)) {
				// In mode 16, while the side is being picked, an arrow above the board marks the
				// bowlerSide: at x 60 for -1, otherwise at x 180.
				int arrowY = y - 5 - arrowRects[1];
				if (bowlerSide == -1) {
					graphics.setClip(60
                            - (arrowRects[6] >> 1), arrowY,
							arrowRects[6], arrowRects[7]);
					graphics.drawImage(arrowImage, 60
                            - (arrowRects[6] >> 1)
                            - arrowRects[8], arrowY - arrowRects[9],
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setClip(180
                            - (arrowRects[0] >> 1), arrowY,
							arrowRects[0], arrowRects[1]);
					graphics.drawImage(arrowImage, 180
                            - (arrowRects[0] >> 1)
                            - arrowRects[2], arrowY - arrowRects[3],
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		int yc = y + 25 + i;
		graphics.setClip(120 - (ballArrowsRects[48] >> 1),
				yc - (ballArrowsRects[49] >> 1),
				ballArrowsRects[48], ballArrowsRects[49]);
		graphics.drawImage(ballArrowsImage, 120 - (ballArrowsRects[48] >> 1)
                - ballArrowsRects[50], yc - (ballArrowsRects[49] >> 1) - ballArrowsRects[51], Graphics.TOP
				| Graphics.LEFT);
		// Each side checks the four slots bowlingStats[currentBowler][3..6] against the findSpecialDelivery
		// result or against that side's field positions. When a slot matches, k is left pointing
		// at it for the label below.
		for (i = 0; i < arrowPositions.length; i++) {
			boolean slotFound = false;
			int specialDelivery = findSpecialDelivery(i, currentBowler);
			int j = 0;
			int k = 0;
			// look for a fielder of this cell placed on one of the side's positions
			while (!slotFound && j < fieldPositions[i].length) {
				k = 0;
				while (!slotFound && k < 4) {
					if ((specialDelivery != -1 && bowlingStats[currentBowler][3 + k] == specialDelivery)
							|| (bowlingStats[currentBowler][3 + k] != 0 && bowlingStats[currentBowler][3 + k] == fieldPositions[i][j])) {
						slotFound = true;
					} else {
						k++;
					}
				}
				if (!slotFound) {
					j++;
				}
			}
			if (slotFound) {
				int rectOffset = i * 6;
				graphics.setClip(arrowPositions[i][0], arrowPositions[i][1]
						+ 0, ballArrowsRects[rectOffset], ballArrowsRects[rectOffset + 1]);
				graphics.drawImage(ballArrowsImage, arrowPositions[i][0]
						- ballArrowsRects[rectOffset + 2], arrowPositions[i][1]
						- ballArrowsRects[rectOffset + 3] + 0, Graphics.TOP
						| Graphics.LEFT);
				graphics.setClip(0, 0, 240, 320);
				int labelEntry = GameScreen.getItemOffset(17,
						pieceMap[bowlingStats[currentBowler][3 + k]]);
				// Stores the piece index in the slot sideSlots gives the side: top 0, left 1,
				// right 2, bottom 3. arrowMap maps aimIndex back to the same sides, so
				// sidePieces[aimIndex] is the piece on the highlighted side. For example, aimIndex
				// 1 is side 3, stored at slot 1.
				sidePieces[sideSlots[i]] = pieceMap[bowlingStats[currentBowler][3
						+ k]];
				int labelX = 0;
				int labelY = y + 25 + 0;
				// Labels sit centred above the top image, right of the right image, centred below
				// the bottom image and left of the left image, each 1 pixel clear.
				switch (i) {
				case 0:
					labelX = 120 - (GameScreen.measureEntry(1, labelEntry) >> 1);
					labelY = arrowPositions[0][1] - GameScreen.lineHeights[1] + 0;
					break;
				case 1:
					labelX = arrowPositions[1][0] + ballArrowsRects[rectOffset] + 1;
					labelY -= (GameScreen.lineHeights[1] >> 1);
					break;
				case 2:
					labelX = 120 - (GameScreen.measureEntry(1, labelEntry) >> 1);
					labelY = arrowPositions[2][1] + ballArrowsRects[rectOffset + 1] - 1;
					break;
				case 3:
					labelX = arrowPositions[3][0] - GameScreen.measureEntry(1, labelEntry) - 1;
					labelY -= (GameScreen.lineHeights[1] >> 1);
					break;
				}
				GameScreen
						.drawEntryAt(graphics, labelEntry, labelX, labelY, 20, false);
			}
		}
		if (mode == 16
				&& (playState == 32 || (playState == 8 && previousPlayState == 32))) {
			int rectOffset = 24 + arrowMap[aimIndex] * 6;
			graphics.setClip(
					arrowPositions[arrowMap[aimIndex]][0],
					arrowPositions[arrowMap[aimIndex]][1]
							+ 0, ballArrowsRects[rectOffset], ballArrowsRects[rectOffset + 1]);
			graphics.drawImage(ballArrowsImage, arrowPositions[arrowMap[aimIndex]][0]
					- ballArrowsRects[rectOffset + 2],
					arrowPositions[arrowMap[aimIndex]][1]
							- ballArrowsRects[rectOffset + 3] + 0, Graphics.TOP
							| Graphics.LEFT);
			rectOffset = sidePieces[aimIndex] * 6;
			int aimStackX = 0;
			// The aimed piece's card is drawn at the right screen edge when bowlerSide is 1 and at
			// the left edge otherwise, sitting on top of the board.
			if (bowlerSide == 1) {
				aimStackX = 240 - deliveryIconRects[rectOffset];
			} else {
				aimStackX = 0;
			}
			int aimStackY = y - deliveryIconRects[rectOffset + 1] + 0;
			graphics.setClip(aimStackX, aimStackY,
					deliveryIconRects[rectOffset],
					deliveryIconRects[rectOffset + 1]);
			graphics.drawImage(deliveryIconImage, aimStackX - deliveryIconRects[rectOffset + 2],
					aimStackY - deliveryIconRects[rectOffset + 3], Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Fills a dark box, then paints 7 top rows and 6 bottom rows from RGB triples, then clips four
	 * corner cells of deliveryBoxImage from frameRects. The bottom rows are painted later, so they win
	 * where a short frame overlaps the two bands.
	 */
	public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		int[] frameTopColors = { 90, 117, 125, 178, 211, 221,
				119, 149, 157, 60, 86, 93,
				42, 65, 71, 36, 60, 66,
				30, 54, 60 };
		int[] frameBottomColors = { 30, 54, 60, 30, 54, 60, 30, 54, 60, 30,
				54, 60, 17, 44, 32, 4, 32, 4 };
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(24, 48, 56);
		graphics.fillRect(x, y, w, h);
		for (int i = 0; i < 7; i++) {
			graphics.setColor(frameTopColors[i * 3], frameTopColors[i * 3 + 1],
					frameTopColors[i * 3 + 2]);
			graphics.fillRect(x, y + i, w, 1);
		}
		for (int i = 0; i < 6; i++) {
			graphics.setColor(frameBottomColors[i * 3],
					frameBottomColors[i * 3 + 1], frameBottomColors[i * 3 + 2]);
			graphics.fillRect(x, y + h - (6 - i), w, 1);
		}
		graphics.setClip(x, y, frameRects[0], frameRects[1]);
		graphics.drawImage(deliveryBoxImage, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(x + w - frameRects[6], y, frameRects[6],
				frameRects[7]);
		graphics.drawImage(deliveryBoxImage, x + w - frameRects[6] - frameRects[8], y
				- frameRects[9], Graphics.TOP | Graphics.LEFT);
		graphics.setClip(x, y + h - frameRects[13], frameRects[12],
				frameRects[13]);
		graphics.drawImage(deliveryBoxImage, x - frameRects[14], y + h
				- frameRects[13] - frameRects[15], Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(x + w - frameRects[18], y + h - frameRects[19],
				frameRects[18], frameRects[19]);
		graphics.drawImage(deliveryBoxImage, x + w - frameRects[18] - frameRects[20],
				y + h - frameRects[19] - frameRects[21], Graphics.TOP
						| Graphics.LEFT);
	}

	private static void drawPitchMarker(Graphics graphics) {
		int jitterX = 0;
		int jitterY = 0;
		// On userBatting 1, once the batter has scored, the drawn ball jitters by a random offset
		// in each axis every paint, making its path harder to read.
		if (userBatting == 1 && hurtBallsLeft[strikerIndex] > 0) {
			jitterX = randomInRange(1, 30) - 15;
			jitterY = randomInRange(1, 30) - 15;
		}
		// 16.16 scale factor shrinking the ball with distance
		int depthScale = 65536 - (pitchTarget[1] << 16) / 2256;
		int[] xy = projectCamera(pitchTarget[0] + jitterX, pitchTarget[1] + jitterY, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.setGrayScale(0);
		// The black ellipse is drawn 1 pixel larger on every side under the red one, forming an
		// outline.
		graphics.fillArc(xy[0] - (8 * depthScale >> 16) - 1, xy[1] - (4 * depthScale >> 16)
				- 1, (16 * depthScale >> 16) + 2, (8 * depthScale >> 16) + 2, 0, 360);
		graphics.setColor(255, 0, 0);
		graphics.fillArc(xy[0] - (8 * depthScale >> 16), xy[1] - (4 * depthScale >> 16),
				16 * depthScale >> 16, 8 * depthScale >> 16, 0, 360);
	}

	private static void drawDeliveryIcon(Graphics graphics) {
		// Same index table as pieceMap in drawDeliveryPanel; deliveryType picks a six-byte deliveryIconRects
		// record.
		int[] iconForDelivery = { -1, 1, 2, 7, 0, 9, 10, 8, 3, 4, 5, 6, 11 };
		int rectOffset = iconForDelivery[deliveryType] * 6;
		int pieceX = 0;
		if (bowlerSide == 1) {
			pieceX = 240 - deliveryIconRects[rectOffset];
		} else {
			pieceX = 0;
		}
		// The piece sits three times topBarRects[1] down from the top, at the right edge for
		// bowlerSide 1 and the left edge otherwise.
		int pieceY = topBarRects[1] * 3;
		graphics.setClip(pieceX, pieceY, deliveryIconRects[rectOffset], deliveryIconRects[rectOffset + 1]);
		graphics.drawImage(deliveryIconImage, pieceX - deliveryIconRects[rectOffset + 2], pieceY
				- deliveryIconRects[rectOffset + 3], Graphics.TOP | Graphics.LEFT);
	}

	private static void checkBoundary() {
		// ball has reached the boundary: award four, or six if it did not bounce
		if ((ballPos[0] >> 16)
				* (ballPos[0] >> 16)
				+ (ballPos[1] >> 16)
				* (ballPos[1] >> 16) >= 26853124) {
			// runsThisBall runs already credited for this ball are taken off the total and the team's
			// column, and 4 or 6 is then added. With runsThisBall 1 a four adds 3 overall.
			teamRuns[battingSide] -= runsThisBall;
			int index = findSlot(batsmenAtCrease[hitterIndex]);
			batsmanRuns[battingSide][index] -= runsThisBall;
			// An odd runsThisBall sets strikerIndex back to hitterIndex.
			if (runsThisBall % 2 == 1) {
				strikerIndex = hitterIndex;
			}
			if (ballPos[9] == 1) {
				teamRuns[battingSide] += 6;
				batsmanRuns[battingSide][index] += 6;
				++sixesHit;
				// boundaryType tells state 131072 in drawState which hint box and text to show, 1
				// for four and 2 for six.
				boundaryType = 2;
				SoundManager.playSound(2, false);
				int panelIndex;
				if (userBatting == 1) {
					commentaryIndex = 2;
					panelIndex = 1;
				} else {
					commentaryIndex = 4;
					panelIndex = 2;
				}
				commentaryImage = panelIndex;
			} else {
				teamRuns[battingSide] += 4;
				batsmanRuns[battingSide][index] += 4;
				boundaryType = 1;
				SoundManager.playSound(5, false);
				int panelIndex;
				if (userBatting == 1) {
					commentaryIndex = 1;
					panelIndex = 1;
				} else {
					commentaryIndex = 3;
					panelIndex = 2;
				}
				commentaryImage = panelIndex;
			}
			commentaryVariant = randomInRange(1, 3) - 1;
			waitStartClock = clock;
			// The screen change comes after the runs and animation fields are set, so the next
			// paint shows the new score and hint.
			nextPlayState = 4096;
			setPlayState(131072);
			rebuildScorePanels(false);
		}
	}

	/**
	 * The ball counts as at rest when all three whole velocity parts are zero and the whole part
	 * of ballPos[2]-8 is at most zero. ballPos[10] stamps the clock only once, so the 50-tick wait
	 * before leaving for 16384 or 4096 is not restarted every call.
	 */
	private static void checkBallAtRest() {
		if (ballPos[3] >> 16 == 0 && ballPos[4] >> 16 == 0
				&& ballPos[5] >> 16 == 0 && ballPos[2] - 8 >> 16 <= 0
				&& ballPos[10] == 0) {
			ballPos[10] = 1;
			waitStartClock = clock;
		}
		if (ballPos[10] == 1 && mapDrawn == 0
				&& clock - waitStartClock >= 50) {
			setPlayState(ballsLeftInOver == 1 ? 16384
					: 4096);
		}
	}

	/**
	 * Moves the marker on axis axisIndex by markerStep and reverses at upperLimit going up or lowerLimit
	 * going down, so it can overshoot by up to one step. bowlerRunUpY grows 20 per call into both 16.16 y
	 * values, so from -1140 the next call reaches -1120, launches the ball and moves to state
	 * 1024.
	 */
	private static void moveMarkerDuringRunUp(int axisIndex, int upperLimit, int lowerLimit) {
		int step = markerStep;
		pitchTarget[axisIndex] += step;
		if (step > 0 && pitchTarget[axisIndex] >= upperLimit) {
			markerStep = -markerSpeed;
		} else if (step < 0 && pitchTarget[axisIndex] <= lowerLimit) {
			markerStep = markerSpeed;
		}
		bowlerRunUpY += 20;
		fielderPositions[1][1] = bowlerRunUpY << 16;
		ballPos[1] = bowlerRunUpY << 16;
		if (bowlerRunUpY >= -1128) {
			launchBall();
			setPlayState(1024);
		}
	}

	private static void launchBall() {
		// Launch speed uses integer division: a cell value of 5 gives 13 + 10/4 = 15. deliveryType 8
		// cuts that to two-thirds, giving 10.
		int launchSpeed = 13 + (bowlingStats[currentBowler][0] * 2) / 4;
		if (deliveryType == 8) {
			launchSpeed = (launchSpeed << 1) / 3;
		}
		ballPos[0] = bowlerSide * 157 << 16;
		// Start y is -564 in 16.16, and the 36962304 added below is the same offset, giving the
		// marker's distance from the start.
		ballPos[1] = -36962304;
		// Differences are scaled down by 16 before lookupAngle. Angles live on a 512-step circle
		// masked with 511, and adding 128 is a quarter turn.
		int directionAngle = lookupAngle(((pitchTarget[0] << 16) - ballPos[0]) >> 4,
				((pitchTarget[1] << 16) + 36962304) >> 4) << 8;
		// The second angle sets elevation from the ground distance, which is the y gap divided by
		// the quarter-turn table value of the aim angle.
		int elevationAngle = lookupAngle(
				38400,
				((pitchTarget[1] << 16) + 36962304)
						/ lookupSine((directionAngle >> 8) + 128 & 511) << 8) << 8;
		ballPos[3] = launchSpeed * lookupSine(directionAngle >> 8 & 511);
		ballPos[5] = -(launchSpeed * lookupSine(elevationAngle >> 8 & 511));
		ballPos[4] = launchSpeed * lookupSine((elevationAngle >> 8) + 128 & 511);
		int[] counters;
		int column;
		// Both branches use row 1 - bowlingEnd; bowlerSide only picks the column, 1 for -1 and 0
		// otherwise, so each launch counts one ball for that side.
		if (bowlerSide == -1) {
			counters = footmarkCounts[1 - bowlingEnd];
			column = 1;
		} else {
			counters = footmarkCounts[1 - bowlingEnd];
			column = 0;
		}
		++counters[column];
	}
		
	private static int bailTimer;
    
	private static int bounceMode;
	
	/**
	 * Does nothing while ballPos[10] is non-zero; otherwise saves the previous position,
	 * integrates one step, and handles floor contact.
	 */
	private static void stepPhysics() {
		if (ballPos[10] == 0) {
			// Updates the ball's position and speeds.
			ballPos[6] = ballPos[0];
			ballPos[7] = ballPos[1];
			ballPos[8] = ballPos[2];
            
			if (!ballStruck) {
				// Lateral acceleration builds up each step once y passes 590 or 700, so drift
				// grows over time; e.g. bowlingStats value 10 with pitchType not 2 gives 6144 + 1280
				// = 7424 subtracted per step.
				if (deliveryType == 1 && (ballPos[1] >> 16) > 590) {
					ballPos[11] -= 6144 + (bowlingStats[currentBowler][2] << 7)
							+ (pitchType == 2 ? 1 << 12 : 0);
				} else if (deliveryType == 2 && (ballPos[1] >> 16) > 700) {
					ballPos[11] += 6144 + (bowlingStats[currentBowler][2] << 8)
							+ (pitchType == 2 ? 1 << 12 : 0);
				}
			}

			ballPos[3] += ballPos[11];
            
			// Acceleration is cancelled past y 1036 or whenever the ball is not moving forward in
			// y.
			if ((ballPos[1] >> 16) > 1036 || ballPos[4] <= 0) {
				ballPos[11] = 0;
			}

			ballPos[0] += ballPos[3]; // new coord X
			ballPos[1] += ballPos[4]; // new coord Y
			ballPos[2] += ballPos[5]; // new coord Z
            
			// Before the first floor contact, unless ballStruck, z speed is constant, so the ball
			// travels without falling.
			if (ballPos[9] > 0 || ballStruck) {
				ballPos[5] -= 0x8000; // gravity
			}
			if (ballPos[2] - 8 <= 0) { // the ball reaches the floor
				// Only the first contact changes direction; later contacts just clear
				// throwInFlight and are damped.
				if (ballPos[9] == 0) {
				    
					int footmarkBonus = 0;
					int row = ballPos[0] < 0 ? 0 : 1;
					// Zone size and bonus grow with the counter: 6–11 gives a half-width of 24
					// around centre 10, 12–17 gives 20, and 18 and up gives a half-width of 33
					// around 30; footmarkBonus is drawn within ±5 only if the ball lands inside.
					if (footmarkCounts[bowlingEnd][row] > 5) {
						int bonusCentre = 0;
						int leftEdge, rightEdge, topEdge, bottomEdge;
						if (footmarkCounts[bowlingEnd][row] < 12) {
							leftEdge = (footmarkPositions[bowlingEnd * 2 + row][0] - 24) << 16;
							rightEdge = (footmarkPositions[bowlingEnd * 2 + row][0] + 24) << 16;
							bottomEdge = (footmarkPositions[bowlingEnd * 2 + row][1] + 140) << 16;
							topEdge = (footmarkPositions[bowlingEnd * 2 + row][1] - 57) << 16;
							bonusCentre = 10;
						} else if (footmarkCounts[bowlingEnd][row] < 18) {
							leftEdge = (footmarkPositions[bowlingEnd * 2 + row][0] - 27) << 16;
							rightEdge = (footmarkPositions[bowlingEnd * 2 + row][0] + 35) << 16;
							bottomEdge = (footmarkPositions[bowlingEnd * 2 + row][1] + 140) << 16;
							topEdge = (footmarkPositions[bowlingEnd * 2 + row][1] - 42) << 16;
							bonusCentre = 20;
						} else {
							leftEdge = (footmarkPositions[bowlingEnd * 2 + row][0] - 33) << 16;
							rightEdge = (footmarkPositions[bowlingEnd * 2 + row][0] + 33) << 16;
							bottomEdge = (footmarkPositions[bowlingEnd * 2 + row][1] + 140) << 16;
							topEdge = (footmarkPositions[bowlingEnd * 2 + row][1] - 66) << 16;
							bonusCentre = 30;
						}
						// If the ball is inside the zone.
						if (ballPos[0] >= leftEdge && ballPos[0] <= rightEdge && ballPos[1] <= bottomEdge
								&& ballPos[1] >= topEdge) {
							footmarkBonus = randomInRange(bonusCentre - 5, bonusCentre + 5);
						}
					}
					int turnBonus = 0, paceBonus = 0;
					// turnBonus and paceBonus add fixed extras of 3 for particular pitchType,
					// deliveryType, bowlerType and aimIndex combinations.
					switch (pitchType) {
					case 0:
						switch (deliveryType) {
						case 1:
						case 2:
						case 5:
						case 6:
						case 9:
						case 10:
						case 11:
						case 12:
							turnBonus = 3;
						}
						break;
					case 1:
						if (deliveryType == 4) {
							paceBonus = 3;
						} else if (bowlerType == 1 && aimIndex != 3) {
							if ((aimIndex == 1 || aimIndex == 2)) {
								turnBonus = 3;
							}
							paceBonus = 3;
						}
						break;
					case 2:
					case 3:
						if (deliveryType == 4) {
							paceBonus = 3;
						}
					}
					// Vertical speed is multiplied by 8 before the damping below, giving the first
					// bounce its height.
					ballPos[5] = ballPos[5] << 3;
					// Cases 3, 4, 7 and 8 push y speed in whole units, while 5, 6 and 9 to 12 push
					// x speed in half units; e.g. case 6 with bowlingStats value 15, footmarkBonus 0 and
					// turnBonus 3 gives (-2+3+0+3)<<15 = 131072, i.e. 2.0 units per step.
					switch (deliveryType) {
					case 8:
						ballPos[4] += footmarkBonus << 16;
						break;
					case 7:
						ballPos[4] += (bowlingStats[currentBowler][2] >> 1 << 16) + (footmarkBonus << 16);
						ballPos[5] = ballPos[5] >> 1;
						break;
					case 6:
					case 9:
						ballPos[3] += (-2 + bowlingStats[currentBowler][2] / 5 + footmarkBonus + turnBonus) << 15;
						break;
					case 5:
					case 10:
						ballPos[3] -= (-2 + bowlingStats[currentBowler][2] / 5 + footmarkBonus + turnBonus) << 15;
						break;
					case 11:
						ballPos[3] += (-2 + (bowlingStats[currentBowler][2] >> 1) + footmarkBonus + turnBonus) << 15;
						break;
					case 12:
						ballPos[3] -= (-2 + (bowlingStats[currentBowler][2] >> 1) + footmarkBonus + turnBonus) << 15;
						break;
					case 3:
						ballPos[4] += (bowlingStats[currentBowler][2] >> 1 << 16) + (footmarkBonus << 16) + (paceBonus << 16);
						break;
					case 4:
						ballPos[4] += paceBonus << 16;
						break;
					}
				} else {
					throwInFlight = false;
				}
				ballPos[2] = 0;
				// Bounce damping.
				if (bounceMode == 0) {
					ballPos[5] = (-(ballPos[5] >> 1) * 179) >> 8;
				} else {
					ballPos[5] = (-ballPos[5] * 179) >> 8;
				}
				// Horizontal speeds keep direction but lose the same 179/256 share; the check
				// forces the scaled value back to the old speed's sign.
				int oldSpeed = ballPos[3];
				ballPos[3] = (ballPos[3] * 179) >> 8;
				if ((oldSpeed >= 0 && ballPos[3] < 0) || (oldSpeed < 0 && ballPos[3] >= 0)) {
					ballPos[3] = -ballPos[3];
				}
				oldSpeed = ballPos[4];
				ballPos[4] = (ballPos[4] * 179) >> 8;
				if ((oldSpeed >= 0 && ballPos[4] < 0) || (oldSpeed < 0 && ballPos[4] >= 0)) {
					ballPos[4] = -ballPos[4];
				}
				// Any speed within ±3.0 units (196608) snaps to zero, so the ball comes to rest
				// instead of creeping.
				for (int i = 0; i < 3; i++) {
					if (ballPos[3 + i] <= 196608 && ballPos[3 + i] >= -196608) {
						ballPos[3 + i] = 0;
					}
				}
				if (ballPos[4] == 0) {
					ballPos[11] = 0;
				}
				// ballPos[9] counts floor contacts; the catch check in advanceKeeperFrame reads
				// it.
				ballPos[9]++;
				predictLanding(0);
			}
		}
	}
	
	// Bowler animation.
	private static void drawBowlerAnim(Graphics g) {
		// Frames advance every third call except in state 8; while bowlerRunUpY is below -1428, playback
		// loops from frame 7 back to 4 (bowlerType 0) or from 19 back to 16 (bowlerType 1).
		if (playState != 8) {
			bowlerFrameTick++;
			if (bowlerFrameTick > 2) {
				bowlerFrameTick = 0;
				bowlerFrame++;
				if (bowlerType == 0 && bowlerRunUpY < -1428 && bowlerFrame > 7) {
					bowlerFrame = 4;
				} else if (bowlerType == 1 && bowlerRunUpY < -1428 && bowlerFrame > 19) {
					bowlerFrame = 16;
				}
			}
		}
		// The panel is bowlerData[0]+22 wide and sits on the right edge when bowlerSide is 1, on
		// the left otherwise, within a 240x320 area.
		int bowlerPanelX = bowlerSide == 1 ? 240 - (bowlerData[0] + 22 + 0) : 0;
		g.setClip(0, 0, 240, 320);
		g.setGrayScale(0);
		g.fillRect(bowlerPanelX, 254, bowlerData[0] + 22 + 0, 66);
		g.setColor(78, 141, 18);
		g.fillRect(bowlerPanelX + 1, 255, bowlerData[0] + 9 + 0, 64);
		int frameOffset = (bowlerFrame * 6);
		int yOffset = 5;
		if (bowlerType == 0) {
			yOffset = 7;
		}
		// Clipping to the frame rectangle and drawing the whole image shifted by the frame's
		// source offset shows one frame of the sheet; anchor 20 is TOP|LEFT.
		g.setClip(
				bowlerPanelX + 12
						- (bowlerData[frameOffset + 4] & 0xff),
				320
						- (bowlerData[frameOffset + 5] & 0xff)
						- yOffset,
				(bowlerData[frameOffset] & 0xff),
				(bowlerData[frameOffset + 1] & 0xff));
		g.drawImage(bowlerImage, bowlerPanelX + 12 - (bowlerData[frameOffset + 2] & 0xff)
				- (bowlerData[frameOffset + 4] & 0xff), 320 - yOffset
				- (bowlerData[frameOffset + 3] & 0xff)
				- (bowlerData[frameOffset + 5] & 0xff), 20);
		// Meter height in pixels; e.g. bowlerRunUpY -1848 with bowlerType 0 gives (-720)/(-36) = 20.
		int meterHeight = (bowlerType == 0 ? -36 : -18);
		meterHeight = (bowlerRunUpY + 1128) / meterHeight;
		int meterColors[][] = {
				{ 0, 128, 0 }, { 30, 135, 0 }, { 61, 142, 0 }, { 91, 149, 0 }, { 122, 156, 0 }, { 153, 163, 0 },
				{ 183, 170, 0 }, { 214, 177, 0 }, { 245, 185, 0 }, { 243, 159, 0 }, { 241, 133, 0 }, { 239, 106, 0 },
				{ 237, 80, 0 }, { 235, 53, 0 }, { 233, 27, 0 }, { 220, 0, 0 } };
		// Sixteen 4-pixel colour bands from y 255 are drawn, and the clip reveals only the bottom
		// meterHeight pixels of them.
		g.setClip(0, 320 - 1 - meterHeight, 240, meterHeight);
		for (int meterBand = 0; meterBand < 16; meterBand++) {
	    	g.setColor(meterColors[meterBand][0], meterColors[meterBand][1], meterColors[meterBand][2]);
	    	g.fillRect(bowlerPanelX + bowlerData[0] + 10 + 1 + 0, 255 + ( meterBand << 2 ), 10, 4);
	    }
	}

	private static void advanceBatsmanFrame() {
		batsmanFrameTick++;
		if (batsmanFrameTick > 0) {
			batsmanFrameTick = 0;
			// With no item chosen and a batter score of 4, the value is pinned to 30.
			if (chosenShot == -1 && hurtBallsLeft[strikerIndex] == 4) {
				batsmanFrame = 30;
			}
			switch (chosenShot) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Steps along shotFrames for the item until the value hits the shotEndFrames
				// target, then jumps to the curve's last entry; swingFinished is set for every item
				// except 4.
				if (batsmanFrame != shotEndFrames[chosenShot]) {
					batsmanFrameStep++;
				} else {
					batsmanFrameStep = shotFrames[chosenShot].length - 1;
					if (chosenShot != 4) {
						swingFinished = true;
					}
				}
				batsmanFrame = shotFrames[chosenShot][batsmanFrameStep];
				break;
			case -1:
				if (hurtBallsLeft[strikerIndex] == 4) {
					batsmanFrame = 30;
				} else {
					batsmanFrameStep++;
					if (batsmanFrameStep > idleFrames.length - 1) {
						batsmanFrameStep = 0;
					}
					batsmanFrame = idleFrames[batsmanFrameStep];
				}
				break;
			}
		}
	}

	/**
	 * Advances the fielder animation every second call; on reaching the zone's last frame it holds
	 * there and stops the ball.
	 */
	private static void advanceKeeperFrame() {
		// Six zones of eight frame indices each; zones 2 and 3, and 4 and 5, share the same
		// frames.
		int[][] fielderZones = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 16, 17, 18, 19, 20, 21, 22, 23 },
				{ 25, 26, 27, 28, 29, 30, 31, 32 }, { 25, 26, 27, 28, 29, 30, 31, 32 },
				{ 8, 9, 10, 11, 12, 13, 14, 15 }, { 8, 9, 10, 11, 12, 13, 14, 15 } };
		if (fielderZone != -1) {
			keeperFrameTick++;
			if (keeperFrameTick > 1) {
				keeperFrameTick = 0;
				keeperFrameStep++;
				if (keeperFrameStep > fielderZones[fielderZone].length - 1) {
					keeperFrameStep = fielderZones[fielderZone].length - 1;
					ballPos[3] = 0;
					ballPos[4] = 0;
					ballPos[5] = 0;
					// If the ball was caught.
					if (ballStruck && ballPos[9] == 1) {
						int batsmanSlot = findSlot(batsmenAtCrease[strikerIndex]);
						batsmenNotOut[battingSide][batsmanSlot] = 0;
						dismissalTypes[battingSide][batsmanSlot] = 1;
						dismissedBatsman = strikerIndex;
						markBatsmanOut();
						lastFielderToTouch = 0;
						waitStartClock = clock;
						setPlayState(0x400000);
						messageTitleEntry = -1;
						messageBodyEntry = GameScreen.getItemOffset(16, 3);
						nextPlayState = 131072;
						
						int panelIndex;
						// With userBatting 1 the frame count rises with batsmanRuns (up to 10
						// gives 5, up to 30 gives 6, up to 49 gives 7, above that 8); otherwise it
						// is always 11 with panelIndex 1.
						if (userBatting == 1) {
							if (batsmanRuns[battingSide][batsmanSlot] <= 10) {
								commentaryIndex = 5;
								panelIndex = 2;
							} else if (batsmanRuns[battingSide][batsmanSlot] <= 30) {
								commentaryIndex = 6;
								panelIndex = 2;
							} else if (batsmanRuns[battingSide][batsmanSlot] <= 49) {
								commentaryIndex = 7;
								panelIndex = 0;
							} else {
								commentaryIndex = 8;
								panelIndex = 0;
							}
						} else {
							commentaryIndex = 11;
							panelIndex = 1;
						}
						commentaryImage = panelIndex;
						// randomInRange(1, 3) shifted down by one so it starts at 0.
						commentaryVariant = randomInRange(1, 3) - 1;
					}
				}
				keeperFrame = fielderZones[fielderZone][keeperFrameStep];
			}
		}
	}

	private static void updateBrokenWicket() {
		if (wicketBroken && highlightIndex > 0) {
			// wicketFrameStep rises once every three calls, capped at 5, only when bowlerType is 0.
			if (bowlerType == 0) {
				wicketFrameTick++;
				if (wicketFrameTick > 2) {
					wicketFrameTick = 0;
					wicketFrameStep++;
					if (wicketFrameStep > 5) {
						wicketFrameStep = 5;
					}
				}
			}
			bailTimer++;
			if (bailTimer > 1) {
				bailTimer = 0;
				// Toggles between 0 and 1 every second call while bailsFlying, and is forced to 0
				// otherwise.
				bailFlipPhase = bailsFlying ? 1 - bailFlipPhase : 0;
			}
			// Each flyingBails row holds x, y, z then their speeds in 16.16 fixed point; gravity
			// takes one unit of z speed per step.
			for (int i = 0; i < 2; i++) {
				flyingBails[i][0] += flyingBails[i][3];
				flyingBails[i][1] += flyingBails[i][4];
				flyingBails[i][2] += flyingBails[i][5];
				flyingBails[i][5] -= 0x10000;
				if (flyingBails[i][2] < 0) {
					// Bounce damping.
					flyingBails[i][5] = -((flyingBails[i][5] * 3) >> 3);
					flyingBails[i][3] = (flyingBails[i][3] * 3) >> 2;
					flyingBails[i][4] = (flyingBails[i][4] * 3) >> 2;
					flyingBails[i][2] = 0;
				}
				// End of the bounces.
				if ((flyingBails[i][5] >> 16) <= 0 && (flyingBails[i][2] >> 16) <= 0) {
					bailsFlying = false;
					flyingBails[i][5] = 0;
					flyingBails[i][3] = 0;
					flyingBails[i][4] = 0;
					flyingBails[i][2] = 0;
				}
			}
		}
	}

	private static void launchBails() {
		for (int i = 0; i < 2; i++) {
			// Random x speed around zero and positive y and z speeds in whole units start both
			// objects; bailsFlying then lets updateBrokenWicket run them.
			flyingBails[i][3] = (randomInRange(1, 20) - 10) << 16;
			flyingBails[i][4] = randomInRange(5, 15) << 16;
			flyingBails[i][5] = randomInRange(5, 15) << 16;
		}
		bailsFlying = true;
	}
	
	private static int chooseComputerShot() {
		// Trigger line offset: 150 minus stat column 2, doubled once the batter has scored; e.g.
		// stat 100 puts the line at 834, or 784 after scoring.
		int lineOffset = +(hurtBallsLeft[strikerIndex] == 0 ? 150 - battingStats[batsmenAtCrease[strikerIndex]][2]
		        : (150 - battingStats[batsmenAtCrease[strikerIndex]][2]) << 1);
		int bestDistance = 1000000, nearestMark = -1, previousMark = -1;
		// Fires only on the step where y crosses the line, comparing the saved previous y with the
		// current y.
		if ((ballPos[7] >> 16) < 884 - lineOffset && (ballPos[1] >> 16) >= 884 - lineOffset) {
			for (int i = 0; i < shotBallPositions.length; i++) {
				if (battingStats[batsmenAtCrease[strikerIndex]][0] == 1) {
					// Squared x-z distance to each mark; nearestMark keeps the nearest, and previousMark keeps the
					// best one nearestMark replaced, which is not always the second nearest.
					if (((ballPos[0] >> 16) - shotBallPositions[i][0])
							* ((ballPos[0] >> 16) - shotBallPositions[i][0])
							+ ((ballPos[2] >> 16) - shotBallPositions[i][1])
									* ((ballPos[2] >> 16) - shotBallPositions[i][1]) < bestDistance) {
						previousMark = nearestMark;
						bestDistance = ((ballPos[0] >> 16) - shotBallPositions[i][0])
								* ((ballPos[0] >> 16) - shotBallPositions[i][0])
								+ ((ballPos[2] >> 16) - shotBallPositions[i][1])
										* ((ballPos[2] >> 16) - shotBallPositions[i][1]);
						nearestMark = i;
					}
				} else {
					if (((ballPos[0] >> 16) - (-shotBallPositions[i][0]))
							* ((ballPos[0] >> 16) - (-shotBallPositions[i][0]))
							+ ((ballPos[2] >> 16) - shotBallPositions[i][1])
									* ((ballPos[2] >> 16) - shotBallPositions[i][1]) < bestDistance) {
						previousMark = nearestMark;
						bestDistance = ((ballPos[0] >> 16) - (-shotBallPositions[i][0]))
								* ((ballPos[0] >> 16) - (-shotBallPositions[i][0]))
								+ ((ballPos[2] >> 16) - shotBallPositions[i][1])
										* ((ballPos[2] >> 16) - shotBallPositions[i][1]);
						nearestMark = i;
					}
				}
			}
		}
		int pickedShot = -1;
		// Marks 4 and 5 are treated as one target and picked between at random.
		if (nearestMark == 5 || nearestMark == 4) {
			if (randomInRange(1, 2) == 1) {
				pickedShot = 5;
			} else {
				pickedShot = 4;
			}
		} else {
			// 3 times in 4 the nearest mark is taken, otherwise the previous one.
			if (randomInRange(1, 4) <= 3) {
				pickedShot = nearestMark;
			} else {
				pickedShot = previousMark;
			}
		}
		// A 4 or 6 becomes 6 when the roll is below stat column 4, treated as a percentage; mark 0
		// turns into -1 when the roll reaches stat column 2.
		if (pickedShot == 4 || pickedShot == 6) {
			pickedShot = randomInRange(1, 100) < battingStats[batsmenAtCrease[strikerIndex]][4] ? 6 : 4;
		} else {
			if (pickedShot == 0 && randomInRange(1, 100) >= battingStats[batsmenAtCrease[strikerIndex]][2]) {
				pickedShot = -1;
			}
		}
		return pickedShot;
	}

	/**
	 * 734 << 16 and 884 << 16: the catch lines along ballPos[1], also used as zone lines on
	 * userBatting 1.
	 */
	private static final int boundary4 = 48103424;
	private static final int boundary6 = 57933824;

	
	private static void updateBall()
	{
		// Velocity templates per shot (row chosenShot - 1), rebuilt every call from the incoming
		// velocity; a played shot scales one row by the speed factor. Building it draws a
		// randomInRange value every call.
		final int shotVelocities[][] =
		{
				{ -(150 << 16) + ballPos[3] * 4, ballPos[4] >> 2,
						ballPos[5] - (4 << 16) },
				{ (150 << 16) - ballPos[3] * 4, ballPos[4] >> 2,
						ballPos[5] + ((randomInRange(1, 6) - 8) << 16) },
				{ -(60 << 16) + ballPos[3] * 4, -ballPos[4] * 3,
						-ballPos[5] - (0 << 16) },
				{ 0, -(ballPos[4] >> 2), (3 << 16) },
				{ ballPos[3] >> 1, -ballPos[4] * 3, (ballPos[5] << 1) + (1 << 16) },
				{ 20 << 16, -ballPos[4] * 4, -ballPos[5] - (0 << 16) },

				{ (100 << 16) + (ballPos[3] << 1), ballPos[4] + (30 << 16),
						-(ballPos[5] << 1) - (1 << 16) },

		};
		
		// Inclusive batsmanFrame window per shot; a crossing outside it is not played.
		final int swingFrameWindows[][] =
		{
		{ 10, 14 },
		{ 33, 37 },
		{ 3, 5 },
		{ 17, 23 },
		{ 55, 59 },
		{ 62, 67 }, { 48, 52 } };
		
		// Ball passed 884 this tick. The crossing point adds the overshoot fraction of this tick's
		// move to the previous position: previous 880, now 888, x moved 10 gives (4<<16)/(8<<8) =
		// 128, half in 8.8, times 10<<8 = 5<<16, so x is previous + 5.
		if (ballPos[1] >= boundary6 && ballPos[7] < boundary6)
		{
			int distToBoundaryZBall = ballPos[1] - boundary6;
			int distZBallLastTick = ballPos[1] - ballPos[7];
			
			// Keeps the 8.8 divisor nonzero when the ball barely moved along ballPos[1].
			if ((distZBallLastTick >> 8) == 0)
				distZBallLastTick = (1 << 8);
			
			int distXBall = ballPos[0] - ballPos[6];
			int crossingX = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distXBall >> 8)) + ballPos[6];
			int distYBall = ballPos[2] - ballPos[8];
			int crossingHeight = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
			// Outside -130..90 in x (mirrored for column-0 value 0) or above 186 ends the delivery
			// with screen 1<<15, unless a shot was already played.
			if (((battingStats[batsmenAtCrease[strikerIndex]][0]== 1 && (crossingX >> 16 < shotHitZones[0][0] || crossingX >> 16 > shotHitZones[6][2])) || (battingStats[batsmenAtCrease[strikerIndex]][0] == 0 && (crossingX >> 16 > -shotHitZones[0][0] || crossingX >> 16 < -shotHitZones[6][2])) || crossingHeight >> 16 > shotHitZones[0][1]) && (ballStruck == false))
			{
				setPlayState(1 << 15);
			}
			else 
			{

				if (chosenShot == -1)
				{
					// A missed ball that checkBatsmanHurt does not take becomes chosenShot 8, which
					// the shot block below skips.
					if (!checkBatsmanHurt(crossingX >> 16, crossingHeight >> 16))
					{
						batsmanFrame = 0;
						chosenShot = 8;
						batsmanFrameStep = 0;
						setPlayState(1 << 11);
					}
				}
				else if (chosenShot == 0 && crossingHeight >> 16 <= 120 && ((battingStats[batsmenAtCrease[strikerIndex]][0]== 1 && (crossingX >> 16 >= 0 && crossingX >> 16 <= 80)) || (battingStats[batsmenAtCrease[strikerIndex]][0] == 0 && (crossingX >> 16 >= -80 && crossingX >> 16 <= 0) )))
				
				{
					// With no shot chosen, a ball in the 0..80 band (mirrored) at height up to 120
					// keeps a quarter of its sideways and vertical speed and drifts back along
					// ballPos[1].
					ballPos[3] = ballPos[3] >> 2;
					ballPos[4] = -(1 << 16);
					ballPos[5] = ballPos[5] >> 2;
				}
			}
		}
		
		// Shot 4 is judged at the nearer 734 line; shots 3 and 7 are never judged for a catch.
		if (chosenShot == 4)
			checkCatch(4, boundary4);
		else if (chosenShot != 3 && chosenShot != 7)
			checkCatch(chosenShot, boundary6);
		
		if (chosenShot > 0 && swingFinished == false
		&& playState != (1 << 21))
		{

            int boundaryZ;
			// On userBatting 1 the decision line is closer for shots 1..6 (809 for 1 and 2, 734 for
			// 3..6); elsewhere it is 884.
			if (userBatting == 1)
			{
				switch (chosenShot)
				{
				case 1:
				case 2:
					boundaryZ = 53018624;
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					boundaryZ = boundary4;
					break;
				default:
					boundaryZ = boundary6;
					break;
				}
			}
			else
				boundaryZ = boundary6;
			
			// Checking starts 50 units before the line; the signed distance then places a ball
			// short of the line behind its previous position.
			if (ballPos[1] >= boundaryZ - ((40 + 10) << 16))
			{
				if (ballStruck == false && chosenShot != 8)
				{
					int distToBoundaryZBall = ballPos[1] - boundaryZ;
					int distZBallLastTick = ballPos[1] - ballPos[7];
					
					if ((distZBallLastTick >> 8) == 0)
						distZBallLastTick = (1 << 8);
					
					int distXBall = ballPos[0] - ballPos[6];
					int crossingX = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distXBall >> 8)) + ballPos[6];
					int distYBall = ballPos[2] - ballPos[8];
					int crossingHeight = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
					
					// The projected point must fall inside the shot's rectangle and batsmanFrame
					// inside its window; chosenShot is 1..7 here, since 8 is excluded and > 0
					// required.
					if (((battingStats[batsmenAtCrease[strikerIndex]][0]== 1 && (crossingX >> 16 >= shotHitZones[chosenShot - 1][0] && crossingX >> 16 <= shotHitZones[chosenShot - 1][2]) && (crossingHeight >> 16 <= shotHitZones[chosenShot - 1][1]) && crossingHeight >> 16 >= shotHitZones[chosenShot - 1][3]) || (battingStats[batsmenAtCrease[strikerIndex]][0] == 0 && (crossingX >> 16 >= -shotHitZones[chosenShot - 1][2] && crossingX >> 16 <= -shotHitZones[chosenShot - 1][0])&& (crossingHeight >> 16 <= shotHitZones[chosenShot - 1][1]) && crossingHeight >> 16 >= shotHitZones[chosenShot - 1][3]) ) && batsmanFrame >= swingFrameWindows[chosenShot - 1][0]
					&& batsmanFrame <= swingFrameWindows[chosenShot - 1][1])
					{
						int skillRoll = 0;
						
						if (userBatting == (0 << 0))
							skillRoll = randomInRange(1, 100);
						
						int skill = (hurtBallsLeft[strikerIndex] == 0)? battingStats[batsmenAtCrease[strikerIndex]][2] : battingStats[batsmenAtCrease[strikerIndex]][2] >> 1;
						
						// userBatting 1 always plays the shot; userBatting 0 plays it when skillRoll
						// <= skill + 10, so skill 50 gives 60 chances in 100; other values
						// never play it and fall to checkBatsmanHurt. A shot not played is not tried
						// again on a later tick.
						if (userBatting != 1
								&& (userBatting != (0 << 0) || skillRoll > skill + 10))
						{
							swingFinished = true;
							checkBatsmanHurt(crossingX >> 16,
									crossingHeight >> 16);
						}
						else
						{
							SoundManager.playSound(0,
									false);
							
							ballStruck = true;
							hitterIndex = strikerIndex;
							ballPos[9] = 1;
							ballPos[11] = 0;
							// Forward speed is raised to at least 90 per tick, except for shot 4.
							if (ballPos[4] < (90 << 16)
									&& chosenShot != 4)
								ballPos[4] = (90 << 16);
							
							// Speed factor in 16.16: (column 3 / 2 + 25..34) / 100, so column 3 =
							// 60 gives 0.56 to 0.65.
							int speedFactor = ((battingStats[batsmenAtCrease[strikerIndex]][3] >> 1) + 30 + randomInRange(1, 10) - 5) << 16;
							speedFactor /= 100;
							int zoneCentreX, zoneEdgeX;
							
							int zoneHalfWidth, hitReach;
							
							if (battingStats[batsmenAtCrease[strikerIndex]][0]== 1)
							{
								// zoneCentreX is the zone's centre and zoneEdgeX its right edge,
								// mirrored for the other side; zone 1 gives centre -60 and edge
								// 10.
								zoneCentreX = (shotHitZones[chosenShot - 1][0] << 16) + (((shotHitZones[chosenShot - 1][2] - shotHitZones[chosenShot - 1][0]) << 16) >> ((1 << 0)));
								zoneEdgeX = shotHitZones[chosenShot - 1][2] << 16;
							}
							else
							{
								zoneCentreX = -(shotHitZones[chosenShot - 1][2] << 16)+ (((shotHitZones[chosenShot - 1][2] - shotHitZones[chosenShot - 1][0]) << 16) >> ((1 << 0)));
								zoneEdgeX = -(shotHitZones[chosenShot - 1][0] << 16);
							}
							zoneHalfWidth = zoneEdgeX - zoneCentreX;
							// Reach is the zone half-width times column 1 / 50, made positive;
							// column 1 = 50 gives 70 for zone 1.
							hitReach = (((battingStats[batsmenAtCrease[strikerIndex]][1] << 16) / 50) >> 8)
									* (zoneHalfWidth >> 8);
							if (hitReach < 0)
								hitReach = -hitReach;
							
							if (chosenShot == 4 && hitReach < zoneHalfWidth)
								hitReach = zoneHalfWidth;
							
							int distance;
							distance = ballPos[0] - zoneCentreX;
							if (distance < 0)
								distance = -distance;
							
							// Ball too far from the centre: it is knocked sideways away from the
							// centre at 16..25 and up at 6..15, and no template velocity is used.
							if (distance >= hitReach)
							{
								ballPos[3] = ballPos[0] > zoneCentreX ? (15 + randomInRange(1, 10)) << 16 : -((15 + randomInRange(1, 10)) << 16);
								ballPos[5] = (5 + randomInRange(1, 10)) << 16;
								return;
							}
							// Speed falls with distance from the centre by 1 - distance / (2 ×
							// half-width): 35 of 70 gives 0.75.
							speedFactor = ((speedFactor >> 8) * (((256 << 8) - (((distance / (zoneHalfWidth >> 8)) << 8) >> 1)) >> 8));
							
							// Half again as fast off a spin bowler.
							if (!isPaceBowler(
									currentBowler))
								speedFactor = (speedFactor * 3) >> 1;
							
							// Each 8.8 × 8.8 product gives a 16.16 velocity.
							for (int velocityAxis = 0; velocityAxis < 3; velocityAxis++)

								ballPos[3 + velocityAxis] = (shotVelocities[chosenShot - 1][velocityAxis] >> 8)
								* (speedFactor >> 8);
							
							// Minimum rise of 3 per tick, except for shots 3 and 7.
							if ((chosenShot != 3 && chosenShot != 7) && ballPos[5] < (3 << 16))
								ballPos[5] = (3 << 16);
							
							// Off-centre contact pushes the ball further in the template's x
							// direction by the full distance, or back by distance / 16.
							if ((shotVelocities[chosenShot - 1][0])  > 0)
							{
								if (ballPos[0] > zoneCentreX)
									ballPos[3] += distance;
								else if (ballPos[0] < zoneCentreX)
									ballPos[3] -= distance >> 4;
							}
							else
							{
								if (ballPos[0] < zoneCentreX)
									ballPos[3] -= distance;
								else if (ballPos[0] > zoneCentreX)
									ballPos[3] += distance >> 4;
							}
							// Templates are written for column-0 value 1; the other side gets x
							// reversed.
							if (battingStats[batsmenAtCrease[strikerIndex]][0]== 0)
								ballPos[3] = -ballPos[3];
							
						}
					}
				}
			}
		}
	}

	/**
	 * Takes a missed ball at height 128..170 in the 0..80 x band (mirrored) for chosenShot -1, 1,
	 * 2 or 7: damps it, spawns particles at its screen position, queues an animation and sets
	 * screen 1<<17. Otherwise returns false with nothing changed.
	 */
	private static boolean checkBatsmanHurt(int crossingX, int crossingHeight)
	{
		if ((chosenShot == -1 || chosenShot == 1 || chosenShot == 2 || chosenShot == 7)
				&& crossingHeight <= 170 && crossingHeight > 127
				&& ((battingStats[batsmenAtCrease[strikerIndex]][0]== 1 && (crossingX >= 0 && crossingX <= 80)) || (battingStats[batsmenAtCrease[strikerIndex]][0] == 0 && (crossingX >= -80 && crossingX <= 0))))
		{
			ballPos[3] = ballPos[3] >> 2;
			ballPos[4] = -(1 << 16);
			ballPos[5] = (2 << 16);
			hurtBallsLeft[strikerIndex] = 4;
			ballPos[9] = (1 << 0);
			chosenShot = -1;
			// projectCamera takes whole units, hence the >> 16.
			int screenPos[] = projectCamera(
					ballPos[0] >> 16,
					ballPos[1] >> 16,
					ballPos[2] >> 16);
			GameScreen.startParticles(
					screenPos[0], screenPos[1], 10, 2, 5);
			// 138 - 120 = 18 frames; commentaryImage 2 on userBatting 1, else 1.
			commentaryIndex = 138 - 120;
			commentaryImage = (userBatting == 1) ? 2 : 1;
			commentaryVariant = randomInRange(1, 3) - 1;
			waitStartClock = clock;
			setPlayState(1 << 17);
			return true;
		}
		return false;
	}

	/**
	 * Judges one catch when the ball crosses boundaryZ this tick at height up to 127 in the 20..80
	 * x band (mirrored). The parameter shadows the field, so the caller's shot sets the odds.
	 */
	private static void checkCatch(int chosenShot, int boundaryZ)
	{
		if (catchChecked == false
				&& ballPos[7] < boundaryZ 
				&& ballPos[1] >= boundaryZ 
				&& (ballPos[2] >> 16) <= 127
				&& ((battingStats[batsmenAtCrease[strikerIndex]][0]== 1 && (ballPos[0] >> 16 >= 20 && ballPos[0] >> 16 <= 80)) 
						|| (battingStats[batsmenAtCrease[strikerIndex]][0] == 0 && (ballPos[0] >> 16 >= -80 && ballPos[0] >> 16 <= -20))))
		{
			int projectedY = ballPos[1];
			int projectedX = ballPos[0];
			
			catchChecked = true;
			// Advance the ball along its path until it reaches z = 1036
			for (;;)
			{
				// Only x and ballPos[1] are stepped; the loop ends only while ballPos[4] is
				// positive.
				if (projectedY >> 16 >= 1036)
					break;
				projectedX += ballPos[3];
				projectedY += ballPos[4];
			}
			
			// Damped even when the projection misses.
			ballPos[3] = ballPos[3] >> 2;
			ballPos[4] = -(1 << 16);
			ballPos[5] = ballPos[5] >> 2;
			
			// Same ±27 window checkBowled uses at 1036. Shot 4 is caught 1 time in 10, any other 9
			// in 20.
			if (projectedX >> 16 >= -27 && projectedX >> 16 <= 27)
			{
				catchSuccess = false;
				if (chosenShot == 4)
				{
					if (randomInRange(1, 10) == 1)
						catchSuccess = true;
				}
				else if (randomInRange(1, 20) <= 9)
					catchSuccess = true;
				
				messageTitleEntry = -1;
				messageBodyEntry = GameScreen.getItemOffset(16, 10);
				setPlayState(1 << 20);
				waitStartClock = clock;
				
				SoundManager.playSound(4, false);
				cheerSoundDone = true;
			}
			else
			{
				// Clearing the latch lets a later crossing be judged.
				catchChecked = false;
				return;
			}
		}
	}

	/**
	 * On the tick the ball crosses 1036, extrapolates x and height as updateBall does; inside ±27
	 * x and height up to 127 it ends the delivery, clears a slot of this side's team and resets
	 * the ball.
	 */
	private static void checkBowled()
	{
		// The + 8 is applied before the shift, since + binds tighter than >>.
		if (ballPos[1] + 8 >> 16 >= 1025 + 11 
		&& ballPos[7] + 8 >> 16 < 1025 + 11)
		{
			int distToBatterZBall = ballPos[1] - (1036 << 16);
			int distZBallLastTick = ballPos[1] - ballPos[7];
			
			if ((distZBallLastTick >> 8) == 0)
				distZBallLastTick = (1 << 8);
			
			int distXLastTick = ballPos[0] - ballPos[6];
			int crossingX = ((distToBatterZBall / (distZBallLastTick >> 8)) * (distXLastTick >> 8)) + ballPos[6];
			int distYBall = ballPos[2] - ballPos[8];
			int crossingHeight = ((distToBatterZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
			if (crossingX >> 16 >= -27 
			&& crossingX >> 16 <= 27 && crossingHeight >> 16 <= 127)
			{
				markBatsmanOut();
				wicketBroken = true;
				// Removes a fielder
				int batsmanSlot = findSlot(batsmenAtCrease[strikerIndex]);
				batsmenNotOut[battingSide][batsmanSlot] = 0;
				dismissalTypes[battingSide][batsmanSlot] = 0;
				dismissedBatsman = strikerIndex;
				wicketFrameStep = 0;
				launchBails();
			
				// Read after launchBails, so it records the reset position.
				wicketBreakBallY = ballPos[1];
				SoundManager.playSound(1, false);
			}
		}
	}
	
	
	/**
	 * Runs only while wicketBroken is false. outBatsman starts as the other side and becomes strikerIndex when
	 * ballPos[1] is positive; that side's slot is then cleared with state 3 and the shot animation
	 * chosen.
	 */
	private static void resolveRunOut()
	{
		if (wicketBroken == false)
		{
			if (runProgress != (884) && runProgress != -(884))
			
				markBatsmanOut();
			
			int outBatsman = 1 - strikerIndex;
			if (playState == 2)
			{
				wicketBroken = true;
				SoundManager.playSound(1, false);
				wicketBreakBallY = ballPos[1];
			}
			if (ballPos[1] > 0)
			{
				outBatsman = strikerIndex;
				wicketFrameStep = 0;
				launchBails();
			}
			if (runProgress != (884)&&runProgress != -(884))
				{
				int batsmanSlot = findSlot(batsmenAtCrease[outBatsman]);
				batsmenNotOut[battingSide][batsmanSlot] = 0;
				dismissalTypes[battingSide][batsmanSlot] = 3;
				dismissedBatsman = outBatsman;
				// On state 2, when runProgress and runSpeed share a sign (runProgress 0 counts
				// with either), one play and one count in the hitterIndex team's slot are taken back.
				if (playState == 2 && (((runProgress >= (0 << 0)) && (runSpeed > 0)) || (((runProgress <= (0 << 0)) && (runSpeed < 0)))))
				{
					
					teamRuns[battingSide]--;
					batsmanRuns[battingSide][findSlot(batsmenAtCrease[hitterIndex])]--;					
					rebuildScorePanels(false);
				}
				messageTitleEntry = -1;
				messageBodyEntry = GameScreen.getItemOffset(16, 3);
				setPlayState(1 << 22);
				nextPlayState = (2 << 16);
				// Otherwise 151 - 138 = 13 frames of type 1.
				if (userBatting == 1)
				{
					if (batsmanRuns[battingSide][batsmanSlot] <= 10)
					{
						commentaryIndex = 5;
						commentaryImage = 2;
					}
					else if (batsmanRuns[battingSide][batsmanSlot] <= 30)
					{
						commentaryIndex = 6;
						commentaryImage = 2;
					}
					else if (batsmanRuns[battingSide][batsmanSlot] <= 49)
					{
						commentaryIndex = 7;
						commentaryImage = (0 << 0);
					}
					else
					{
						commentaryIndex = 8;
						commentaryImage = (0 << 0);
					}
				}
				else
				{
					commentaryIndex = (151) - (138);
					commentaryImage = (1 << 0);
				}
				commentaryVariant = randomInRange(1, 3) - 1;
			}
			else
			{
				// At ±884 no slot changes; ballsLeftInOver 1 picks screen 1<<14, anything else 1<<12.
				setPlayState(ballsLeftInOver == (1) ? (1) << 14 : (1) << 12);
			}
		}
	}
	
	private static void markBatsmanOut()
	{
		batsmanOut = true;
	}
	
	/**
	 * When the ball passes 1550 this tick, an x from this tick's move scaled by its offset from
	 * 1700 selects a zoneRanges row, keeperFrame and screen 1<<16. An x below -556 or from 444 up changes
	 * nothing.
	 */
	private static void checkKeeperTake()
	{
		// Leading zeros make 00, 01 and 04 octal literals, with the same values.
		int[] zoneFrames =
		{ 00, 01, 04, 6, 8, 11 };
		// Half-open ranges [from, to) tested in order.
		int[][] zoneRanges =
		{
		{ -80, -32 },
		{ -32, -10 },
		{ -102, -80 },
		{ -10, 444 },
		{ -556, -102 } };
		if (ballPos[1] >> 16 >= 1550
		&& ballPos[7] >> 16 < 1550)
		{
			int distToRunZBall = ballPos[1] - 1700 * (1 << 16);
			int distZBallLastTick = ballPos[1] - ballPos[7];
			
			if ((distZBallLastTick >> 8) == 0)
				distZBallLastTick = (1 << 8);
			
			int distXLastTick = ballPos[0] - ballPos[6];
			int crossingX = ((distToRunZBall / (distZBallLastTick >> 8)) * (distXLastTick >> 8)) + ballPos[6];
			int i = 0;
			boolean foundZone = false;
			while (foundZone == false && i < zoneRanges.length)
			{
				if (crossingX >> 16 >= zoneRanges[i][0]
						&& crossingX >> 16 < zoneRanges[i][1])
				{
					foundZone = true;
				}
				i++;
			}
			if (foundZone)
			{
				// i is one past the matching zone here
				fielderZone = i;
				if (fielderZone == (1 << 0))
				{
					int distHeightLastTick = ballPos[2] - ballPos[8];
					int crossingHeight = ((distToRunZBall / (distZBallLastTick >> 8)) * (distHeightLastTick >> 8))
							+ ballPos[8];
					// The first range splits by height: below 70 uses zoneFrames[0], else
					// zoneFrames[1]. x = -50 at height 60 gives keeperFrame 0; x = 0 falls in [-10,
					// 444), so i is 4 and keeperFrame 8.
					fielderZone = crossingHeight >> 16 < (110 - (16 + 24)) ? 0
							: 1;
				}
				keeperFrame = zoneFrames[fielderZone];
				
				waitStartClock = clock;
				
				setPlayState(1 << 16
				);
			}
		}
	}
	
	/**
	 * Draws one frame of a panel centred on (120, 160) and advances its animation one step per
	 * call.
	 */
	private static void paintPanelSlide(Graphics g)
	{
		int lineHeight = GameScreen.lineHeights[2];
		int yText = 160 - 2 * lineHeight;
		// Half sizes make the box grow from the centre; the clip keeps text inside it while it
		// opens.
		drawFrame(g, 120- panelHalfWidth, 160- panelHalfHeight, (2 * panelHalfWidth), (2 * panelHalfHeight) );
		g.setClip(120 - panelHalfWidth, 160 - panelHalfHeight, 2 * panelHalfWidth, 2 * panelHalfHeight);
		
		yText += 12;
		// State 3 is the open panel; a grey bar marks row pauseMenuRow, one line height per row.
		if (pausePanelStage == (3))
		{
			g.setColor(100, 100, 100);
			g.fillRect(8, yText + lineHeight * (pauseMenuRow + 1) - 2, (240 - 16), lineHeight);
		}
		// The title is hidden while the panel widens (1) and narrows (5).
		if ((pausePanelStage != (1)) && pausePanelStage != (5))
		{
			GameScreen.setFontIndex((0 << 0));
			GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(87, 0), 240 / 2, yText, Graphics.TOP | Graphics.HCENTER, false);
		}
		yText += (lineHeight + 3);
		GameScreen.setFontIndex((1 << 0));
		GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(88, 0), 240 / 2,
				yText, Graphics.TOP | Graphics.HCENTER, false);
		GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(89, 0), 240 / 2,
				yText + lineHeight, Graphics.TOP | Graphics.HCENTER, false);
		// 1 widens by 8 to 110, 2 grows by 4 to two lines + 4, 4 shrinks to frameRects[7], 5
		// narrows to 1 or less and restores screen previousPlayState. Nothing here leaves state 3.
		switch (pausePanelStage)
		{
		case (1):
			if (panelHalfWidth < 110)
				panelHalfWidth += 8;
			else
				pausePanelStage = (1 << 1);
			break;
		case (1 << 1):
			if (panelHalfHeight < ((2 * lineHeight) + 4))
				panelHalfHeight += 4;
			else
				pausePanelStage = (3);
			break;
		case 4:
			if (panelHalfHeight > frameRects[7])
				panelHalfHeight -= 4;
			else
				pausePanelStage = (5);
			break;
		case (5):
			if (panelHalfWidth > 1)
				panelHalfWidth -= 8;
			else
			{
				pausePanelStage = 0;
				setPlayState(previousPlayState);
				pressedActions = 0;
			}
			break;
		}
	}




	/**
	 * Perspective projection of whole-unit points from a camera at (0, 299, 331), rotated by the cosT
	 * and sinT pair, onto a 240-pixel focal plane centred at (120, 160).
	 */
	private static int[] projectCamera(int x, int y_depth, int z_height) {
    int[] point = {0, 0};

    int[] camPos = {0, 299, 331};
    int  cosT  = 56981;
    int sinT = 32375;

	int relativeX = x - camPos[0];
	int relativeY = y_depth - camPos[1];
	int relativeZ = z_height - camPos[2];

	// relativeX << 8 gives u the same 2^8 scale that the >> 8 leaves on v and w, so u/v and w/v are plain
	// ratios.
	int u_cam = relativeX << 8;
	int v_cam = (relativeY * cosT - relativeZ * sinT) >> 8;

	int w_cam = -(relativeY * sinT + relativeZ * cosT) >> 8;
	// A point where v is 0 throws ArithmeticException. Example: (10, 0, 1036) gives v = -155710, u
	// = 2560, w = -119108, so the pixel is (117, 343).
	point[0] = ((u_cam * 240) / v_cam) + 120;
	point[1] = ((w_cam * 240) / v_cam) + 160;
	return point;
}

/**
 * Orthographic map with no divide by depth: the ground point is turned, squashed by tilt, scaled
 * by 116/5182 about (120, 160), and lifted z/32 pixels.
 */
public static int[] projectPoint(int x, int y, int z) {
	int[] point = {0, 0};
	int tilt = -42996;
	int rotA = -44695;
	int rotB = -47930;

	// Rotate in the ground plane, then scale the depth axis by the tilt (16.16 fixed point)
	int rotatedX = (x * rotB - -y * rotA) >> 16;
	// x*rotB + y*rotA must fit an int, which keeps both inputs under about 23,000 when both are
	// large.
	int rotatedY = (((x * rotA + -y * rotB) >> 16) * tilt) >> 16;
	// Screen x is negated, so larger rotatedX moves left.
	point[0] = ((-rotatedX * 116) / 5182) + 120;
	point[1] = ((rotatedY * 116) / 5182) + 160 - (z >> 5);
	return point;
}

    private static void drawScene(Graphics graphics) {
        // Reset at the start of every scene draw.
        mapDrawn = 0;
        graphics.setColor(0x85, 0xa5, 0x51);
        graphics.fillRect(0, 0, 0xf0, 320);
        graphics.drawImage(pitchBackgroundImage, 0x78, 320, Graphics.HCENTER | Graphics.BOTTOM);
        // Footmarks for the two positions appear only once their counter passes 5, and they grow
        // in three stages: a count under 12 picks entry 0, under 18 entry 4, otherwise entry 8.
        // For example, a count of 15 uses footmarksData[4..7] (width, height, sheet x, sheet y),
        // centred on footmarkScreenX/footmarkScreenY.
        for (int i = 0; i < 2; i++) {
            if (footmarkCounts[bowlingEnd][i] > 5) {
                int footSelector = footmarkCounts[bowlingEnd][i] < 12 ? 0 : footmarkCounts[bowlingEnd][i] < 18 ? 4 : 8;
                int markX = footmarkScreenX[i] - (footmarksData[footSelector] >>  1);
                int markY = footmarkScreenY[i] - (footmarksData[footSelector + 1] >>  1);
                graphics.setClip(markX, markY, footmarksData[footSelector], footmarksData[footSelector + 1]);
                graphics.drawImage(footmarksImage, markX - footmarksData[footSelector + 2], markY - footmarksData[footSelector + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        // Pass before the ball: this sprite is drawn here only while the ball's y is at most
        // 0x6a4, so the ball is painted over it; for larger y the matching block after the ball
        // draws it instead, and exactly one of the two blocks runs.
        if (GameScreen.gameMode != 4) {
            if ((ballPos[1] >> 0x10) <= 0x6a4) {
                int basePos = keeperFrame * 6;
                int selector = ballPos[0] >> 0x10;
                // Ball x below -0x38 selects the first image and layout table, otherwise the
                // second.
                selector = (selector < -0x38) ? 0 : 1;
                graphics.setClip(keeperScreenX - keeperFrames[selector][basePos + 4], keeperScreenY - keeperFrames[selector][basePos + 5], keeperFrames[selector][basePos], keeperFrames[selector][basePos + 1]);
                graphics.drawImage(keeperImages[selector], keeperScreenX - keeperFrames[selector][basePos + 4] - keeperFrames[selector][basePos + 2], keeperScreenY - keeperFrames[selector][basePos + 5] - keeperFrames[selector][basePos + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        // The track uses the same before/after split, with 0x40c as its y threshold.
        if ((ballPos[1] >> 0x10) <= 0x40c) drawWickets(graphics);
        // The batsman sprite is drawn only when runProgress is exactly +0x374 or -0x374, with the
        // before/after split at a y of 0x374.
        if (((ballPos[1] >> 0x10) <= 0x374) && ((runProgress == 0x374) || (runProgress == -0x374))) {
            int basePos = batsmanFrame * 6;
            graphics.setClip(batsmanScreenX - batsmanFrames[basePos + 4], batsmanScreenY - batsmanFrames[basePos + 5], batsmanFrames[basePos], batsmanFrames[basePos + 1]);
            graphics.drawImage(batsmanImage, batsmanScreenX - batsmanFrames[basePos + 4] - batsmanFrames[basePos + 2], batsmanScreenY - batsmanFrames[basePos + 5] - batsmanFrames[basePos + 3], Graphics.TOP | Graphics.LEFT);
        }
        // Ball and shadow are skipped while the ball's y is zero or below, or while fielderZone
        // holds a value other than -1.
        if (ballPos[1] > 0 && fielderZone == -1) {
            // 16.16 scale that shrinks as the ball moves away
            int scale = 0x10000 - (ballPos[1] / 0x8d0);
            // Ball width is 6 pixels times scale, with a floor of 3. For example, a y of 1000
            // units gives 65536000 / 0x8d0 = 29049, so scale = 36487 (about 0.56) and the width
            // comes out at 3.
            int ballWidth = ((6 * scale) >> 0x10);
            if (ballWidth < 3) ballWidth = 3;
            graphics.setClip(0, 0, 0xf0, 320);
            int xx = ballPos[0] >> 0x10;
            int yy = ballPos[1] >> 0x10;
            // Shadow is projected at height 0 and drawn black and flattened to 3*scale pixels
            // tall; the ball itself is then projected at its z and drawn white, so the vertical
            // gap between them shows height.
            int[] shadowCoords = projectCamera(xx, yy, 0);
            graphics.setGrayScale(0);
            graphics.fillArc(shadowCoords[0] - ((2 * scale) >> 0x10), shadowCoords[1] - ((2 * scale) >> 0x10), ballWidth, (3 * scale) >> 0x10, 0, 0x168);
            int zz = ballPos[2] >> 0x10;
            int[] projBallCoords = projectCamera(xx, yy, zz);
            graphics.setGrayScale(0xff);
            graphics.fillArc(projBallCoords[0] - ((2 * scale) >> 0x10), projBallCoords[1] - ((2 * scale) >> 0x10), ballWidth, ballWidth, 0, 0x168);
        }
        if (GameScreen.gameMode != 4) {
            if ((ballPos[1] >> 0x10) > 0x6a4) {
                int basePos = keeperFrame * 6;
                int selector = ballPos[0] >> 0x10;
                selector = (selector < -0x38) ? 0 : 1;
                graphics.setClip(keeperScreenX - keeperFrames[selector][basePos + 4], keeperScreenY - keeperFrames[selector][basePos + 5], keeperFrames[selector][basePos], keeperFrames[selector][basePos + 1]);
                graphics.drawImage(keeperImages[selector], keeperScreenX - keeperFrames[selector][basePos + 4] - keeperFrames[selector][basePos + 2], keeperScreenY - keeperFrames[selector][basePos + 5] - keeperFrames[selector][basePos + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        if ((ballPos[1] >> 0x10) > 0x40c) drawWickets(graphics);
        if (((ballPos[1] >> 0x10) > 0x374) && ((runProgress == 0x374) || (runProgress == -0x374))) {
            int basePos = batsmanFrame * 6;
            graphics.setClip(batsmanScreenX - batsmanFrames[basePos + 4], batsmanScreenY - batsmanFrames[basePos + 5], batsmanFrames[basePos], batsmanFrames[basePos + 1]);
            graphics.drawImage(batsmanImage, batsmanScreenX - batsmanFrames[basePos + 4] - batsmanFrames[basePos + 2], batsmanScreenY - batsmanFrames[basePos + 5] - batsmanFrames[basePos + 3], Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last so the score panels always cover the field.
        drawScorePanels(graphics);
    }

    /**
     * With fullRedraw, rebuilds all three panel images; otherwise only scorePanelImages[0], the top
     * bar, is repainted. unit, read from GameScreen, is the horizontal step that the numbers and
     * labels are spaced by.
     */
    private static void rebuildScorePanels(boolean fullRedraw) {
        int x;
        int entry;
        GameScreen.setFontIndex(1);
        int unit = GameScreen.measureEntry(1, GameScreen.getEntryOffset(0x5a, 0));
        if (fullRedraw) {
            bufferGraphics = scorePanelImages[2].getGraphics();
            drawPanel(bufferGraphics, 0, 0, 0xf0);
            // strikerIndex 0 puts this icon at the left edge and 1 at the right. For example, with
            // topBarRects[0] = 20, x is 1 or 220, and the second icon takes the other side.
            x = 1 + strikerIndex * (0xef - topBarRects[0]);
            bufferGraphics.setClip(x, 2, ballIndicatorData[6], ballIndicatorData[7]);
            bufferGraphics.drawImage(ballIndicatorImage, x, 2 - ballIndicatorData[9], Graphics.TOP | Graphics.LEFT);
            // In game mode 0 with challengeIndex 5 or 7, only one side's icon and name are drawn.
            if ((GameScreen.gameMode != 0) || ((challengeIndex != 5 && (challengeIndex != 7)))) {
                x = 1 + (1 - strikerIndex) * (0xef - topBarRects[0]);
                bufferGraphics.setClip(x, 2, ballIndicatorData[0], ballIndicatorData[1]);
                bufferGraphics.drawImage(ballIndicatorImage, x, 2 - ballIndicatorData[3], Graphics.TOP | Graphics.LEFT);
            }
            bufferGraphics.setClip(0, 0, 0xf0, topBarRects[1]);
            // Name entries are grouped 14 per sideTeams value, offset by team id.
            entry = GameScreen.getItemOffset(10, sideTeams[battingSide] * 0xe + batsmenAtCrease[0]);
            GameScreen.drawEntryAt(bufferGraphics, entry, 1 + topBarRects[0], 0, 0x14, false);
            if ((GameScreen.gameMode != 0) || ((challengeIndex != 5 && (challengeIndex != 7)))) {
                entry = GameScreen.getItemOffset(10, sideTeams[battingSide] * 0xe + batsmenAtCrease[1]);
                // Anchor 0x18 (TOP|RIGHT) right-aligns the second name against the far icon, while
                // 0x14 (TOP|LEFT) is used elsewhere.
                GameScreen.drawEntryAt(bufferGraphics, entry, 0xef - topBarRects[0], 0, 0x18, false);
            }
            bufferGraphics = scorePanelImages[1].getGraphics();
            drawPanel(bufferGraphics, 0, 0, 0xf0);
            bufferGraphics.setClip(1, 2, ballIndicatorData[0], ballIndicatorData[1]);
            bufferGraphics.drawImage(ballIndicatorImage, 1, 2 - ballIndicatorData[3], Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(0, 0, 0xf0, topBarRects[1]);
            x = ballIndicatorData[0] + 2;
            entry = GameScreen.getItemOffset(9, sideTeams[1 - battingSide]);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            // Moves 5.5 units right; the first number is right-aligned at this x, and the
            // separator and second number are left-aligned from it.
            x += (unit * 0xb) >> 1;
            GameScreen.drawNumber(bufferGraphics, teamRuns[1 - battingSide], x, 0, 0x18);
            entry = GameScreen.getEntryOffset(0x5b, 0);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            GameScreen.drawNumber(bufferGraphics, teamWickets[1 - battingSide], x + unit, 0, 0x14);
            // Right-hand fields are laid out leftwards from two units short of the screen edge.
            x = 0xf0 - (unit << 1);
            GameScreen.drawNumber(bufferGraphics, oversPerInnings, x, 0, 0x14);
            x -= unit;
            entry = GameScreen.getEntryOffset(0x71, 0);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            GameScreen.drawNumber(bufferGraphics, currentOver, x, 0, 0x18);
            // Backs off three units when currentOver has two digits and two units otherwise, so
            // the label clears the number.
            x -= (currentOver > 9) ? (unit << 1) + unit : unit << 1;
            entry = GameScreen.getItemOffset(0x10, 0xd);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x18, false);
        }

        bufferGraphics = scorePanelImages[0].getGraphics();
        drawPanel(bufferGraphics, 0, 0, 0xf0);
        bufferGraphics.setClip(1, 2, ballIndicatorData[6], ballIndicatorData[7]);
        bufferGraphics.drawImage(ballIndicatorImage, 1, 2 - ballIndicatorData[9], Graphics.TOP | Graphics.LEFT);
        // The top bar keeps a full-height clip here, while the other two panels clip text to
        // topBarRects[1] rows.
        bufferGraphics.setClip(0, 0, 0xf0, 0x140);
        x = ballIndicatorData[0] + 2;
        entry = GameScreen.getItemOffset(9, sideTeams[battingSide]);
        GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
        x += (unit * 0xb) >> 1;
        GameScreen.drawNumber(bufferGraphics, teamRuns[battingSide], x, 0, 0x18);
        entry = GameScreen.getEntryOffset(0x5b, 0);
        GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
        GameScreen.drawNumber(bufferGraphics, teamWickets[battingSide], x + unit, 0, 0x14);
        // Icon row starts five icon widths plus a cap width in from the right edge.
        int iconX = 0xf0 - ballIndicatorData[0] * 5 - topBarRects[0];
        // Draws 7 - ballsLeftInOver icons of the second kind and then ballsLeftInOver - 1 of the first, six in
        // total. For example, ballsLeftInOver 3 gives four of one kind followed by two of the other.
        for (int i = 0; i <= 6 - ballsLeftInOver; i++) {
            bufferGraphics.setClip(iconX, 2, ballIndicatorData[6],  ballIndicatorData[7]);
            bufferGraphics.drawImage(ballIndicatorImage, iconX, 2 - ballIndicatorData[9], Graphics.TOP | Graphics.LEFT);
            iconX += ballIndicatorData[6];
        }
        for (int i = 0; i < ballsLeftInOver - 1; i++) {
            bufferGraphics.setClip(iconX, 2, ballIndicatorData[0],  ballIndicatorData[1]);
            bufferGraphics.drawImage(ballIndicatorImage, iconX, 2 - ballIndicatorData[3], Graphics.TOP | Graphics.LEFT);
            iconX += ballIndicatorData[0];
        }
    }

    private static void drawScorePanels(Graphics drawer) {
        final int[] panelColors = {
                90, 117, 125,
                119, 149, 157,
                90, 117, 125,
                60, 86, 93,
                42, 65, 71,
                36, 60, 66,
                30, 54, 60,
                36, 60, 66,
                30, 54, 60,
                17, 44, 32,
                0, 0, 0
        };
        // scorePanelImages[2] is drawn only while its offset is below that of scorePanelImages[1], so it
        // stays hidden until it has slid out from under it.
        if (panelSlideOffsets[1] > panelSlideOffsets[0]) {
            int y = panelSlideOffsets[1];
            drawer.setClip(0, 0, 240, 320);
            drawer.drawImage(scorePanelImages[2], 0, y, Graphics.TOP | Graphics.LEFT);
        }
        if (panelSlideOffsets[0] > 0) {
            int y = panelSlideOffsets[0];
            drawer.setClip(0, 0, 240, 320);
            drawer.drawImage(scorePanelImages[1], 0, y, Graphics.TOP | Graphics.LEFT);
        }
        // The top bar goes last at y 0, covering whatever part of the sliding panels is still
        // tucked under it.
        drawer.setClip(0, 0, 240, 320);
        drawer.drawImage(scorePanelImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints an 11-row gradient band of width w, then the left end cap (topBarRects[0] by [1], at
     * sheet origin) and the right end cap (topBarRects[6] by [7], at sheet x topBarRects[8]). It
     * resets and then narrows the clip, so callers must set their own clip again afterwards.
     */
    private static void drawPanel(Graphics g, int x, int y, int w) {
        final int[] panelColors = {
                90, 117, 125,
                119, 149, 157,
                90, 117, 125,
                60, 86, 93,
                42, 65, 71,
                36, 60, 66,
                30, 54, 60,
                36, 60, 66,
                30, 54, 60,
                17, 44, 32,
                0, 0, 0
        };
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 11; i++) {
            g.setColor(panelColors[i * 3], panelColors[i * 3 + 1], panelColors[i * 3 + 2]);
            g.fillRect(x, y + i, w, 1);
        }
        g.setClip(x, y, topBarRects[0], topBarRects[1]);
        g.drawImage(topBarImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + w - topBarRects[6], y, topBarRects[6], topBarRects[7]);
        g.drawImage(topBarImage, x + w - topBarRects[6] - topBarRects[8], y, Graphics.TOP | Graphics.LEFT);
        return;
    }
    
    /**
     * Advances the panel slide by one step per call. Phase 0 lowers both panels until the first
     * reaches topBarRects[1]. Phase 1 lowers only the second to twice that depth. Phase 2 holds for
     * more than 40 clock ticks. Phases 3 and 4 retract the panels in reverse. Phase 5 does
     * nothing.
     */
    private static void updateSlide() {
        int nextSlidePhase   = -1;
        
        switch ( panelSlidePhase ) {
            case 0:
                panelSlideOffsets[0]++;
                panelSlideOffsets[1]++;
                // These equality tests only stop correctly if the offsets start at 0 and move by
                // exactly 1 per call. For example, with topBarRects[1] = 11, phase 0 takes 11 calls
                // and phase 1 another 11 to reach 22.
                if (panelSlideOffsets[0] == topBarRects[1]) {
                    nextSlidePhase   = 1;
                    // The mark taken here is overwritten when phase 2 starts; only phase 2 reads
                    // it.
                    waitStartClock = clock;
                }
                break;
            case 1:
                panelSlideOffsets[1]++;
                if (panelSlideOffsets[1] == (topBarRects[1] << 1)) {
                    nextSlidePhase   = 2;
                    waitStartClock = clock;
                }
                break;
            case 2:
                if ((clock - waitStartClock) > 40) {
                    nextSlidePhase   = 3;
                }
                break;
            case 3:
                panelSlideOffsets[1]--;
                if (panelSlideOffsets[1] == topBarRects[1]) nextSlidePhase   = 4;
                break;
            case 4:
                panelSlideOffsets[0]--;
                panelSlideOffsets[1]--;
                if (panelSlideOffsets[0] == 0) nextSlidePhase   = 5;
                break;
            default:
                nextSlidePhase   = -1;
                break;
        }
        // An unrecognised phase leaves panelSlidePhase unchanged.
        if (nextSlidePhase   >= 0) panelSlidePhase = nextSlidePhase;
        return;
    }

    /**
     * Draws and advances an announcement panel during phases 0 to 2. In phase 0 it widens by 4
     * pixels per call, in phase 1 it holds for more than 40 ticks, and in phase 2 it narrows by 4
     * until it is no wider than a cap. Phase 3 stops all drawing.
     */
    private static void drawAnnouncement(Graphics g) {
        int nextPhase = -1;
        if ((announcementPhase >= 0) && (announcementPhase < 3)) {
            int y = 0x140 - topBarRects[1];
            int entry = GameScreen.getItemOffset(0x0a, sideTeams[1 - battingSide] * 0xe + currentBowler);
            // With bowlerSide -1 the panel grows in from the right edge and the text is
            // left-aligned 8 pixels inside it; otherwise it grows from the left edge and the text
            // is right-aligned.
            if (bowlerSide == -1) {
                drawPanel(g, 240 - announcementWidth, y, announcementWidth);
                // drawPanel leaves the clip on its right cap, so the clip is reset before the text
                // is drawn.
                g.setClip(0, 0, 240, 320);
                GameScreen.drawEntryAt(g, entry, 240 - announcementWidth + 8, y, Graphics.TOP | Graphics.LEFT, false);
            } else {
                drawPanel(g, 0, y, announcementWidth);
                g.setClip(0, 0, 240, 320);
                GameScreen.drawEntryAt(g, entry, announcementWidth - 8, y, Graphics.TOP | Graphics.RIGHT, false);
            }
            switch ( announcementPhase ) {
                case 0:
                    announcementWidth += 4;
                    if (announcementWidth   >= (0xf0 - (bowlerData[0] + 0x16 + 0))) {
                        // Clamps the width so the panel stops bowlerData[0] + 22 pixels short of
                        // the full 240.
                        announcementWidth = 0xf0 - (bowlerData[0] + 0x16 + 0);
                        announcementHoldStart = clock;
                        nextPhase   = 1;
                    }
                    break;
                case 1:
                    if ((clock - announcementHoldStart) > 40) {
                        nextPhase   = 2;
                    }
                    break;
                case 2:
                    announcementWidth -= 4;
                    if (announcementWidth   <= topBarRects[0]) {
                        nextPhase   = 3;
                    }
                    break;
                default:
                    nextPhase   = -1;
                    break;
            }
            if (nextPhase   >= 0) announcementPhase = nextPhase;
        }
        return;
    }

    /**
     * Draws the markers for the two flyingBails entries, then up to three sprites from wicketsFrames (six
     * bytes per frame), centred at x 120 and anchored at y wicketsScreenY.
     */
    private static void drawWickets(Graphics graphics) {
        int i;
        // Rows of three sprite indices selected by wicketFrameStep, each multiplied by 6 to index
        // wicketsFrames. For example, wicketFrameStep 2 gives 0, 5, 4, which are frames 0, 30 and 24.
        final int[] wicketFrameRows = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};

        // Shadows and markers of both tracked entries
        if (wicketBroken && wicketBreakBallY > 0) {
            graphics.setClip(0, 0, 240, 320);
            for (i = 0; i < 2; ++i) {
                graphics.setGrayScale(0);
                int[] bailPoint = projectCamera((flyingBails[i][0] >> 16) - 2, (flyingBails[i][1] >> 16), 0);
                // Shadow at height 0 and coloured mark at the entry's z. The entry other than
                // bailFlipPhase, while bailsFlying, is drawn as a thin vertical tick shifted 2 pixels
                // right; otherwise it is a 4-pixel horizontal dash.
                graphics.fillRect(bailPoint[0] + ((bailFlipPhase != i && bailsFlying) ? 2 : 0), bailPoint[1], (bailFlipPhase != i && bailsFlying) ? 1 : 4, 1);
                graphics.setColor(212, 205, 97);
                bailPoint = projectCamera((flyingBails[i][0] >> 16) - 2, flyingBails[i][1] >> 16, flyingBails[i][2] >> 16);
                graphics.fillRect(bailPoint[0] + ((bailFlipPhase != i && bailsFlying) ? 2 : 0), bailPoint[1] - ((bailFlipPhase != i && bailsFlying) ? 2 : 0), (bailFlipPhase != i && bailsFlying) ? 1 : 4, (bailFlipPhase != i && bailsFlying) ? 4 : 1);
            }
        }

        for (i = 0; i < 3; ++i) {
            int frame;

            // Inactive or negative wicketBreakBallY draws frame 60 once and leaves the loop. bowlerType 1
            // draws frame 54 once and returns. bowlerType 0 draws all three frames of the row. Any
            // other bowlerType draws frame 54 three times.
            if (!wicketBroken || wicketBreakBallY < 0) {
                frame = 60;
            } else if (bowlerType == 0) {
                frame = wicketFrameRows[wicketFrameStep * 3 + i] * 6;
            } else {
                frame = 54;
            }

            int x = 120 - wicketsFrames[frame + 4];
            int y = wicketsScreenY - wicketsFrames[frame + 5];
            graphics.setClip(x, y, wicketsFrames[frame], wicketsFrames[frame + 1]);
            graphics.drawImage(wicketsImage, x - wicketsFrames[frame + 2], y - wicketsFrames[frame + 3], Graphics.TOP | Graphics.LEFT);

            if (!wicketBroken || wicketBreakBallY < 0) break;

            if (wicketBroken && bowlerType == 1) return;
        }

        return;
    }

    /**
     * messageTitleEntry and messageBodyEntry are text entry ids. messageTitleEntry -1 means a single line, which is centred
     * in the two-line frame. For example, with a line height of 12, the frame starts at y 291, two
     * lines sit at 293 and 305, and a single line at 299.
     */
    private static void drawBottomBar(Graphics g) {
        int lines = messageTitleEntry   == -1 ? 1 : 2;
        g.setClip(0, 0, 240, 320);
        drawFrame(g, 10, 320 - (GameScreen.lineHeights[0] << 1) - 5, 220, (GameScreen.lineHeights[0] << 1) + 3);
        g.setClip(0, 0, 240, 320);
        if (lines   == 2) {
            GameScreen.drawEntryAt(g, messageTitleEntry, 0x78, 320 - (GameScreen.lineHeights[0] << 1) - 3, Graphics.HCENTER | Graphics.TOP, false);
            GameScreen.drawEntryAt(g, messageBodyEntry, 0x78, 320 - GameScreen.lineHeights[0] - 3, Graphics.HCENTER | Graphics.TOP, false);
        } else {
            GameScreen.drawEntryAt(g, messageBodyEntry, 0x78, 320 - GameScreen.lineHeights[0] - (GameScreen.lineHeights[0] >> 1) - 3, Graphics.HCENTER | Graphics.TOP, false);
        }
        return;
    }
    
    /**
     * Draws a box four lines plus 10 pixels tall, centred on y 160. It holds a title, a name with
     * its count, and, unless a catch was checked and failed, up to two status lines. An image is
     * drawn bottom-aligned at the box's right.
     */
    private static void drawDismissalCard(Graphics g) {
        int umpireFrame = 0;
        int y;
        int textEntry;
        int boxHeight = (GameScreen.lineHeights[0] << 2) + 10;
        y = 160 - (boxHeight >> 1);
        drawFrame(g, 30, y, 180, boxHeight);
        g.setClip(0, 0, 240, 320);
        GameScreen.setFontIndex(0);
        // Title entry 3 and image frame 12 are used unless a catch was checked and failed, in
        // which case entry 11 and frame 8; umpireFrames holds four bytes per frame (width, height,
        // sheet x, sheet y).
        if ((!catchChecked) || (catchSuccess)) {
            textEntry = GameScreen.getItemOffset(0x10, 3);
            umpireFrame = 12;
        } else {
            textEntry = GameScreen.getItemOffset(0x10, 0xb);
            umpireFrame = 8;
        }
        int frame = umpireFrame;
        GameScreen.drawEntryAt(g, textEntry, 120, y + 5, 1 | 16, false);
        y += 5 + GameScreen.lineHeights[0];
        GameScreen.setFontIndex(1);
        textEntry = GameScreen.getItemOffset(0x0a, sideTeams[battingSide] * 0xe + batsmenAtCrease[dismissedBatsman]);
        GameScreen.drawEntryAt(g, textEntry, 30 + 5, y, 4 | 16, false);
        // The count is right-aligned 15 pixels left of the image.
        GameScreen.drawNumber(g, batsmanRuns[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])], 210 - (umpireFrames[frame] + 5) - 15, y, 8 | 16);
        y += GameScreen.lineHeights[0];
        if ((!catchChecked) || (catchSuccess)) {
            // States 1 and 3 are shown on this line as entry 0, with their own entry and the
            // fielderPlayerIds name moved to the next line.
            textEntry = GameScreen.getItemOffset(0x1b, (dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])] == 1 || dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])] == 3) ? 0 : dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])]);
            GameScreen.drawEntryAt(g, textEntry, 30 + 5, y, 4 | 16, false);
            textEntry = GameScreen.getItemOffset(0x0a, sideTeams[1 - battingSide] * 0xe + currentBowler);
            GameScreen.drawEntryAt(g, textEntry, 210 - (umpireFrames[frame] + 5) - 15, y, 8 | 16, false);
        }
        y += GameScreen.lineHeights[0];
        if (((!catchChecked) || (catchSuccess)) && ((dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])] == 1 || dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])] == 3))) {
            textEntry = GameScreen.getItemOffset(0x1b, dismissalTypes[battingSide][findSlot(batsmenAtCrease[dismissedBatsman])]);
            GameScreen.drawEntryAt(g, textEntry, 30 + 5, y, 4 | 16, false);
            textEntry = GameScreen.getItemOffset(0x0a, sideTeams[1 - battingSide] * 0xe + fielderPlayerIds[lastFielderToTouch]);
            GameScreen.drawEntryAt(g, textEntry, 210 - (umpireFrames[frame] + 5) - 15, y, 8 | 16, false);
        }
        int imageX = 210 - (umpireFrames[frame] + 5);
        // Aligns the image bottom with the box bottom.
        y = 160 + ((boxHeight >> 1) - umpireFrames[frame + 1]);
        g.setClip(imageX, y, umpireFrames[frame], umpireFrames[frame + 1]);
        g.drawImage(umpireImage, imageX - umpireFrames[frame + 2], y - umpireFrames[frame + 3], Graphics.TOP | Graphics.LEFT);
        return;
    }

    /**
     * For each of three strings, turns each backslash into a newline, then splits the text into
     * lines no wider than 238 pixels in font 0. Each line's length goes into dst[i] and the line
     * count into commentaryLineCounts[set][i]. src is changed in place; each src row needs at least 100
     * bytes and each dst row one slot per line.
     */
    private static void wrap(int[][] dst, byte[][] src, int set) {
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 100; l++) {
                if (src[i][l] == '\\') src[i][l] = '\n';
            }
            byte len = src[i][0];  // the first byte holds the text length
            int lineStart = 1;             // start index of the current line
            int breakIndex = -1;            // last break position that still fits on the line
            int linesFound = 0;             // number of lines found so far
            int breakNow = 0;
            for (int j = 1; j < len; j++) {
                char c = (char) (src[i][j] & 0xff);
                // At each space or newline, the text since the line start is measured; while it
                // fits, that position becomes the candidate break. At the last byte, only an
                // overflow forces a break.
                if ( ((j == (len - 1)) || ((c == ' ') || (c == '\n'))) ) {
                    int width = GameScreen.measureText(0, src[i], lineStart, j - lineStart);
                    if (j == (len - 1)) {
                        if (width >= 238) {
                            breakNow = 1;
                        }
                    } else if (width < 238) {
                        breakIndex = j;
                    } else {
                        breakNow = 1;
                    }
                }
                if (c == '\n') {
                    breakNow = 1;
                }
                if (breakNow != 0) {
                    // With no fitting space found, j is walked back until the text up to it fits,
                    // so one overlong word is cut mid-word.
                    if (breakIndex == -1) {
                        while (GameScreen.measureText(0, src[i], lineStart, j - lineStart + 1) >= 238) j--;
                        breakIndex = j;
                    }
                    // The stored length runs from the line start through the break byte. Scanning
                    // then resumes right after the break, because the loop increments j from breakIndex.
                    dst[i][linesFound] = (byte) (breakIndex - lineStart + 1);
                    if (c == '\n') dst[i][linesFound] |= (1) << 16;
                    lineStart = breakIndex + 1;
                    j = breakIndex;
                    linesFound++;
                    breakIndex = -1;
                    breakNow = 0;
                }
            }
            // Whatever follows the last break becomes the final line.
            if (len - lineStart > 0) {
                dst[i][linesFound] = (byte) (len - lineStart + 1);
                linesFound++;
            }
            commentaryLineCounts[set][i] = (byte) linesFound;
        }
        return;
    }

    /**
     * Draws a black box just above y 257, sized to the message's line count, with a panel image
     * anchored bottom-left at the screen bottom, and stacks the lines centred at x 120. For
     * example, 2 lines with a font height of 12 give y = 257 - 36 - 6 - 4 = 211.
     */
    private static void drawMessageBox(Graphics graphics, int group, int index, int imageIndex) {
        // Text reading starts at index 1, so character 0 of each message is never drawn.
        int textOffset = 1;
        int y = 257 - (commentaryLineCounts[group][index] * GameScreen.lineHeights[1] + GameScreen.lineHeights[1]) - (GameScreen.lineHeights[1] >> 1) - 4;
        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        graphics.fillRect(0, y, 240, 257 - y);
        graphics.drawImage(messagePanelImages[imageIndex], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        y += 2;
        for (int line = 0; line < commentaryLineCounts[group][index]; line++) {
            int length;
            // With info 0x10005, 4 characters are drawn but the offset still advances by 5, so the
            // last character of that line is skipped.
            if (((length = commentaryLineLengths[group][index][line]) & 0x10000) != 0) {
                length = (length & 0xffff) - 1;
            }
            GameScreen.setFontIndex(1);
            // Anchor 17 is TOP|HCENTER, so each line is centred on the screen.
            GameScreen.drawTextLine(graphics, commentaryTexts[group][index], textOffset, length, 120, y, 17, false);
            textOffset += commentaryLineLengths[group][index][line] & 0xffff;
            y += GameScreen.lineHeights[1] + 1;
        }
    }

    /**
     * Draws the whole field frame in layers: background, centred pitch, ball with shadow, fielder
     * dots, HUD, then the run strip with the two runners, and optionally a text hint. Later layers
     * overdraw earlier ones, so this order matters.
     */
    private static void drawMap(Graphics graphics) {
        int[] speedDivisors = {0, 0};
        int[] spans = {148, 170};
        mapDrawn = 1;
        graphics.setColor(32, 204, 48);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(mapPitchImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // The ball is skipped entirely in state 262144.
        if (playState != 262144) {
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
        graphics.setColor(palette[sideTeams[1 - battingSide]][0], palette[sideTeams[1 - battingSide]][1],
                palette[sideTeams[1 - battingSide]][2]);
        for (int fielder = 0; fielder < 11; fielder++) {
            int[] dot = projectPoint(fielderPositions[fielder][0] >> 16, fielderPositions[fielder][1] >> 16, 0);
            graphics.fillRect(dot[0] - 1, dot[1] - 1, 2, 2);
        }
        drawScorePanels(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 33 is BOTTOM|HCENTER; the strip sits one small-font line above the screen bottom.
        graphics.drawImage(sidePitchImage, 120, 320 - GameScreen.lineHeights[0], Graphics.HCENTER | Graphics.BOTTOM);
        for (int i = 0; i < 2; i++) {
            // Integer division gives 1768/148 = 11 and 1768/170 = 10, scaling runProgress into each
            // runner's pixel span.
            speedDivisors[i] = 1768 / spans[i];
        }
        // Sprite 1 faces the run when runSpeed is positive, or when it is zero and runProgress
        // is positive; otherwise sprite 0. The second runner always gets the other sprite.
        int sprite = runSpeed <= 0 && (runSpeed != 0 || runProgress <= 0) ? 0 : 1;
        int runner = 0;
        for (int side = -1; side < 2; side += 2) {
            // Side -1 puts the first runner left of centre and 5 px higher, side +1 the second to
            // the right and 5 px lower; runProgress 1100 gives x = 120 - 100 = 20 and x = 120 + 110
            // = 230.
            int x = 120 + side * (runProgress / speedDivisors[runner]);
            int y = 320 - GameScreen.lineHeights[0] - 7 + side * 5;
            // Each frame record is 6 unsigned bytes: clip width, clip height, sheet x, sheet y,
            // then the hotspot x and y subtracted from the draw point.
            int frame = runnerFrame * 6;
            // Clipping to one frame's rectangle and shifting the sheet by its sheet offset draws
            // just that frame out of the strip image.
            graphics.setClip(x - (batsmanRunFrames[sprite][frame + 4] & 0xff), y - (batsmanRunFrames[sprite][frame + 5] & 0xff),
                    batsmanRunFrames[sprite][frame] & 0xff, batsmanRunFrames[sprite][frame + 1] & 0xff);
            graphics.drawImage(batsmanRunImages[sprite], x - (batsmanRunFrames[sprite][frame + 4] & 0xff) - (batsmanRunFrames[sprite][frame + 2] & 0xff),
                    y - (batsmanRunFrames[sprite][frame + 5] & 0xff) - (batsmanRunFrames[sprite][frame + 3] & 0xff), 20);
            sprite = 1 - sprite;
            runner++;
        }
        // Anchor 36 is BOTTOM|LEFT, placing the hint in the bottom-left corner.
        if ((playState == 2 || playState == 1) && userBatting == 1) {
            graphics.setClip(0, 0, 240, 320);
            GameScreen.setFontIndex(0);
            GameScreen.drawEntryAt(graphics, GameScreen.getItemOffset(16, 12), 1, 319, 36, false);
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
        chaseTargets[0][0] = x;
        chaseTargets[0][1] = y;
        // Only one extra point is filled, ten steps beyond the landing point, for the second
        // chaser.
        for (int i = 1; i < 2; i++) {
            chaseTargets[i][0] = chaseTargets[i - 1][0] + 10 * ballPos[3];
            chaseTargets[i][1] = chaseTargets[i - 1][1] + 10 * ballPos[4];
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
                    int dx = (fielderPositions[fielder][0] >> 16) - (chaseTargets[point][0] >> 16);
                    int dy = (fielderPositions[fielder][1] >> 16) - (chaseTargets[point][1] >> 16);
                    int bestDx = bestX - (chaseTargets[point][0] >> 16);
                    int bestDy = bestY - (chaseTargets[point][1] >> 16);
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
        chasersAssignedAt = clock;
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
        // lookupAngle() to keep it in range.
        int heading = lookupAngle(targetX - fielderPositions[fielder][0] >> 4, targetY - fielderPositions[fielder][1] >> 4);
        fielderPositions[fielder][0] += 30 * lookupSine(heading & 0x1ff);
        // The heading is masked to 0 to 511; adding 128, a quarter of that range, gives the other
        // axis's component from the same sin table.
        fielderPositions[fielder][1] += 30 * lookupSine(heading + 128 & 0x1ff);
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
                int batsman = findSlot(batsmenAtCrease[hitterIndex]);
                batsmenNotOut[battingSide][batsman] = 0;
                dismissalTypes[battingSide][batsman] = 1;
                dismissedBatsman = hitterIndex;
                markBatsmanOut();
                waitStartClock = clock;
                lastFielderToTouch = fielder;
                teamRuns[battingSide] -= runsThisBall;
                batsmanRuns[battingSide][batsman] -= runsThisBall;
                rebuildScorePanels(false);
                messageTitleEntry = -1;
                messageBodyEntry = GameScreen.getItemOffset(16, 3);
                setPlayState(4194304);
                nextPlayState = 131072;
                int group;
                int panelIndex;
                // Commentary depends on the batsman's runs after the deduction: up to 10 gives
                // group 5, 11 to 30 group 6, 31 to 49 group 7, 50 and more group 8; with userBatting
                // 0 it is always group 12.
                if (userBatting == 1) {
                    if (batsmanRuns[battingSide][batsman] <= 10) {
                        group = 5;
                        commentaryIndex = group;
                        panelIndex = 2;
                    } else if (batsmanRuns[battingSide][batsman] > 30) {
                        if (batsmanRuns[battingSide][batsman] <= 49) {
                            commentaryIndex = 7;
                            panelIndex = 0;
                        } else {
                            commentaryIndex = 8;
                            panelIndex = 0;
                        }
                    } else {
                        group = 6;
                        commentaryIndex = group;
                        panelIndex = 2;
                    }
                } else {
                    group = 12;
                    commentaryIndex = group;
                    panelIndex = 2;
                }
                commentaryImage = panelIndex;
                // Picks one of three lines, as index 0 to 2.
                commentaryVariant = randomInRange(1, 3) - 1;
                return;
            }
            // A wicket fielder standing at its own wicket is not recorded as the last fielder to
            // touch the ball.
            if ((fielder != 0 || fielderPositions[fielder][1] >> 16 != 1036)
                    && (fielder != 1 || fielderPositions[fielder][1] >> 16 != -1036)) {
                lastFielderToTouch = fielder;
            }
            // The first touch only records the time; handling starts on the next call, but for a
            // wicket fielder standing at his wicket at once, as a throw may pass him in one frame.
            if (!fielderHasBall) {
                fielderHasBall = true;
                waitStartClock = clock;
                if (fielder > 1 || fielderPositions[fielder][1] != 67895296 && fielderPositions[fielder][1] != -67895296) {
                    return;
                }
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
                resolveRunOut();
                return;
            }
            // An outfielder freezes the ball in the air at 150 units (150 in 16.16 is 9830400) and
            // stays on the spot while holding it.
            if (!throwInFlight) {
                int elapsed = clock - waitStartClock;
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
     * re-predicts the landing and reassigns chasers from the ball's current position. throwInFlight
     * stops moveFielder from throwing again.
     */
    private static void throwBall(int targetX, int targetY) {
        int heading = lookupAngle(targetX - ballPos[0] >> 4, targetY - ballPos[1] >> 4);
        ballPos[3] = 100 * lookupSine(heading & 0x1ff);
        ballPos[4] = 100 * lookupSine(heading + 128 & 0x1ff);
        ballPos[5] = 0;
        ballPos[10] = 0;
        fielderHasBall = false;
        ballThrown = true;
        throwInFlight = true;
        predictLanding(0);
        assignChasingFielders();
    }

    /**
     * Reports true only while no throw is in flight and the first chaser is more than 1000 units
     * from the landing point (1000 squared is 1000000).
     */
    private static boolean isBallOutOfReach() {
        int landingX = chaseTargets[0][0] >> 16;
        int landingY = chaseTargets[0][1] >> 16;
        int fielderX = fielderPositions[chasingFielders[0]][0] >> 16;
        int fielderY = fielderPositions[chasingFielders[0]][1] >> 16;
        if (!ballThrown && (landingX - fielderX) * (landingX - fielderX) + (landingY - fielderY) * (landingY - fielderY) > 1000000) {
            return true;
        }
        return false;
    }

    /**
     * Reads the match record from data starting at offset and returns the offset just past it.
     * Fields are 4-byte ints via GameScreen.readIntBE, except three single-byte flags. The order must stay
     * identical to saveState.
     */
    public static int loadState(byte[] data, int offset) {
        strikerIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            batsmenAtCrease[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmenNotOut[i].length; j++) {
                batsmenNotOut[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissalTypes[i].length; j++) {
                dismissalTypes[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                batsmanRuns[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            deepestBatterSlot[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        strikerHand = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            hurtBallsLeft[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            batsmanBallsFaced[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        newBatsmanIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        currentBowler = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                footmarkCounts[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                footmarkPositions[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            recentBowlers[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            recentBowlerSpells[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < bowlerOvers.length; i++) {
            bowlerOvers[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        fielderSet = GameScreen.readIntBE(data, offset);
        offset += 4;
        mapHeight = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < fieldingSquad.length; i++) {
            fieldingSquad[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < fielderPlayerIds.length; i++) {
            fielderPlayerIds[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        userBatting = GameScreen.readIntBE(data, offset);
        offset += 4;
        inningsCompleted = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            sideTeams[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        startingOver = GameScreen.readIntBE(data, offset);
        offset += 4;
        oversPerInnings = GameScreen.readIntBE(data, offset);
        offset += 4;
        currentOver = GameScreen.readIntBE(data, offset);
        offset += 4;
        ballsLeftInOver = GameScreen.readIntBE(data, offset);
        offset += 4;
        battingSide = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamRuns[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            teamWickets[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            lastScores[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        // The three flags take one byte each, nonzero meaning true.
        lastBallWasExtra = data[offset] != 0;
        userBowlingInProgress = data[++offset] != 0;
        userBattingInProgress = data[++offset] != 0;
        offset++;
        pitchType = GameScreen.readIntBE(data, offset);
        offset += 4;
        bowlingEnd = GameScreen.readIntBE(data, offset);
        offset += 4;
        challengeIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        challengeResult = GameScreen.readIntBE(data, offset);
        offset += 4;
        return offset;
    }

    /**
     * Writes the same record loadState reads: with the arrays at their declared sizes this is 151
     * ints plus 3 flag bytes, 607 bytes, returning the offset after it. The caller's buffer must
     * have that room from offset.
     */
    public static int saveState(byte[] data, int offset) {
        int afterPlayers = GameScreen.writeIntBE(data, offset, strikerIndex);
        for (int i = 0; i < 2; i++) {
            afterPlayers = GameScreen.writeIntBE(data, afterPlayers, batsmenAtCrease[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmenNotOut[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, batsmenNotOut[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < dismissalTypes[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, dismissalTypes[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < batsmanRuns[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, batsmanRuns[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterPlayers = GameScreen.writeIntBE(data, afterPlayers, deepestBatterSlot[i]);
        }
        int afterTeams = GameScreen.writeIntBE(data, afterPlayers, strikerHand);
        for (int i = 0; i < 2; i++) {
            afterTeams = GameScreen.writeIntBE(data, afterTeams, hurtBallsLeft[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterTeams = GameScreen.writeIntBE(data, afterTeams, batsmanBallsFaced[i]);
        }
        // Nested writes store newBatsmanIndex then currentBowler, each call returning the next offset.
        int afterBowling = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterTeams, newBatsmanIndex), currentBowler);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = GameScreen.writeIntBE(data, afterBowling, footmarkCounts[i][j]);
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = GameScreen.writeIntBE(data, afterBowling, footmarkPositions[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, recentBowlers[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, recentBowlerSpells[i]);
        }
        for (int i = 0; i < bowlerOvers.length; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, bowlerOvers[i]);
        }
        int afterHistory = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterBowling, fielderSet), mapHeight);
        for (int i = 0; i < fieldingSquad.length; i++) {
            afterHistory = GameScreen.writeIntBE(data, afterHistory, fieldingSquad[i]);
        }
        for (int i = 0; i < fielderPlayerIds.length; i++) {
            afterHistory = GameScreen.writeIntBE(data, afterHistory, fielderPlayerIds[i]);
        }
        int afterSetup = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterHistory, userBatting), inningsCompleted);
        for (int i = 0; i < 2; i++) {
            afterSetup = GameScreen.writeIntBE(data, afterSetup, sideTeams[i]);
        }
        // The innermost call runs first, so the order is startingOver, oversPerInnings, currentOver,
        // ballsLeftInOver, battingSide, matching loadState.
        int afterScores = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data,
                GameScreen.writeIntBE(data, afterSetup, startingOver), oversPerInnings), currentOver), ballsLeftInOver), battingSide);
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, teamRuns[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, teamWickets[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, lastScores[i]);
        }
        byte[] inningsBuffer;
        int inningsIndex;
        byte inningsFlag;
        if (lastBallWasExtra) {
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
        if (userBowlingInProgress) {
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
        if (userBattingInProgress) {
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
        // Writes pitchType, bowlingEnd, challengeIndex, then challengeResult, ending the record.
        return GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterScores, pitchType),
                bowlingEnd), challengeIndex), challengeResult);
    }
}
