/*
 * Drives the game's screens from one full-screen canvas, with all state held in static fields. A
 * background thread asks for a repaint about every 66 ms, and paint picks what to draw and update
 * from the value of mode: 1 splash, 2 and 8 loading, 4 handled by GameScreen, 16 play. Key presses
 * become action bits through keyMap and are stored in activeIndex, which paint reads. setState
 * switches mode and starts the timers the loading screens rely on. When loading finishes, the game
 * moves to the mode held in counter. Resources come from the jar through loadResourceBytes and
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
    public static int activeIndex;
    /**
     * Shared scratch buffer; loadResourceShorts uses its first two bytes for each value.
     */
    private static byte[] readBuffer;
    public static GameScreen gameState;
    /**
     * Time at which mode 1 began; drawSplashScreens measures its 2-second steps from it.
     */
    private static int runs;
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
    public static int counter;
    /**
     * While true, 3000 ms is added to the loading time so the first load does not wait, and
     * drawLoadingScreen leaves out the hint text.
     */
    public static boolean firstRun;
    /**
     * Hint number chosen in setState; drawLoadingScreen reads text entries animFrame3*7+1 to
     * animFrame3*7+6.
     */
    private static int animFrame3;
    /**
     * Time at which the current loading screen started, used for its 3-second minimum.
     */
    private static int menuCount;

    /**
     * Passed to SoundManager.loadWav together with a count of 6.
     */
    public static String[] soundNames = new String[]
    {
        "swing", "wickets", "cheer", "quack", "owzat", "clap"
    };

    public static String[] musicNames = {"music"};

    private static Image titleImage;
    private static Image cloudImage2;
    private static Image backgroundImage;

    public static boolean paused = false;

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
    public static Image backImage;
    public static byte[] levelData2;
    public static Image cloudImage;
    public static byte[] frameRects;
    public static Image imageLogo;
    public static byte[] pieceRects;
    private static Image arrowImage;
    private static byte[] arrowRects;
    private static Image bowlerImage;
    private static byte[] bowlerData;
    private static Image logoImage;

    public static Image fielderImages[];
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

    private static Random random = new Random();
    public static int gameState2;
    private static int cameraY;
    private static int midX;
    private static int ballSpeed2;
    private static int panelHalfWidth;
    private static int ballIndex;
    private static int bounceFlag;
    private static int bowlTimer;
    private static int animCounter;
    private static int[] ballPos;
    private static int batsmanOffset;
    private static int batsmanLimit;
    private static int playerIndex;
    private static int ilidx;
    public static int teamIds[] = {0, 1};

    public static int fieldersAvailable[][] = {
        {1,1,1,1,1,1,1,1,1,1,1},
        {1,1,1,1,1,1,1,1,1,1,1}
    };

    public static int fielderState[][] = {
        {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
    	{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1}
    };

    public static int fielderCount[][] = {
        {0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,0,0,0,0,0,0,0,0}
    };
    private static int lastSelection;
    private static int cameraMode;
    private static int aimX;
    private static int aimY;
    private static int chosenItem;
    private static boolean isBatting;
    private static boolean isOut;
    private static int boardWidth;
    private static int acceleration;
    private static int animFrame;
    private static int animTick;
    private static int baseIndex;
    private static int[] batterScores = {0,0};
    private static int markerIndex;
    private static int[] bowlerScores = {0,0};
    private static int carX;
    private static int carY;
    private static int carFrame;
    private static int menuIndex;
    private static int focusSlot;
    public static int[] fieldPositions = {6, 6, 6, 2, 6, 6, 7, 2};
    private static int dialogX;
    private static int dialogY;
    private static int dialogTimer;
    private static boolean active;
    private static int[][] matchLog;
    private static boolean ballHeld;
    private static int ballsBowled;
    private static int highlightIndex;
    private static int ballStartX;
    private static int direction;
    private static int aimIndex;
    private static int difficulty;
    private static int ballPos2[] = {0, 0};
    private static int flashTimer;
    private static int bounceTimer;
    private static int drift;
    public static int cellIndex;
    private static int delayA;
    private static int cellSize;
    private static int delayC;
    private static int ballCounters[][] = {{0, 0}, {0, 0}};
    private static int bowlTable[][] = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private static int bowlerX[];
    private static int bowlerY[];
    private static int dismissalIndex[] = {-1, -1};
    private static int ballDirection[] = {1, 1};
    public static int ballResults[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static int trajectoryTable[][][][] = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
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
    private static int batsmanScore[];
    private static int fieldMarkers[][];
    private static int basePositions[][];
    private static boolean actionPending;
    private static boolean bonusActive;
    private static int lastMovedId;
    private static int menuTimer;
    private static boolean gameOver;
    private static int bonusTable[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int batterStats[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static boolean awaitingInput;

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

    private static int fieldZones[][] = {
        {-130, 186, 10, 106}, {10, 186, 150, 116}, {-119, 122, 11, -20}, {-50, 102, 30, -20},
        {-60, 122, 30, 20}, {-30, 142, 70, -20}, {20, 120, 90, -20}
    };
    private static int[][] offsetTable = {
        {9, 170}, {-60, 126}, {50, 126}, {-19, 42}, {0, 42}, {0, 42}, {30, 42}, {55, 42}
    };

    public static int[][] playerStats;

    public static int[][] levelData3;

    public static int difficulty2;
    public static int awayScore;
    public static int[] bestScores = {0,0};
    public static int inningsLimit;
    public static int ballsFaced;
    public static int oversBowled;
    public static int batStyle;
    public static int currentPlayer;
    public static int[] playCounts = {0, 0};
    private static int ballSpeed;
    public static int[] roundCounts = {0, 0};
    private static boolean endRoundSent;
    public static int[] lastScores = {0, 0};
    private static int aimDelta;
    private static int cooldown;
    private static int fielderZone;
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
    private static int hintCounter;
    private static boolean catchChecked;
    private static boolean catchSuccess;
    private static int animStep;
    public static int[] sideMaxValue = {0, 0};
    private static int[] fieldingWickets = {0, 0};
    private static int leftTotal;
    private static int panelX;
    private static int animFrame2;
    private static int bowlSpin;
    private static int crowdNoise;
    private static int crowdLevel;
    private static int crowdDensity;
    private static byte[][] frameBuffer;

    private static int[][][] levelData;

    private static byte[][][] inputBuffers;

    private static boolean fadeIn;
    private static int animFrames;
    private static int animVariant;
    private static int animType;
    private static int clock;
    private static int animFrameMark;
    private static int lastTick;
    private static boolean catchDone;
    private static int[] hitOrder = {-1, -1, -1, -1, -1, -1, -1, -1};
    private static int comboCount;
    private static int comboTimer;

    private static int[][] fieldingPlan = {
        {1, 1, 2, 2, 1, 2, 2, 2},
        {2, 2, 1, 1, 2, 1, 1, 1},
        {1, 2, 1, 2, 2, 2, 1, 1}
    };

    public static int[][] scoreCurve = {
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
     * Each entry equals the last value in the matching scoreCurve row: row 0 ends at 31, row 3 at
     * 8 and row 5 at 61.
     */
    public static int[] animFrameLimits = {31, 15, 39, 8, 23, 61, 69, 53, 46};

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

        gameState = new GameScreen();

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

        playerStats  =   new int[ 14][5];
        levelData3    =	new int[14][7];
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
        byte[] b;

        try
        {
            InputStream is =    midlet.getClass().getResourceAsStream(name);
            b   =   new byte[len];
            readFully(is, b, 0, len);
            is.close();
        }
        catch(Exception ex)
        {
            b   =   null;
        }
        return b;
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
            InputStream f = midlet.getClass().getResourceAsStream(fileName);
            output = new short[len >> 1];

            // Each pair is read low byte first: bytes 0x34, 0x12 become 0x1234. If the stream ends
            // early, readBuffer keeps the last pair, so that value repeats.
            for(int i = 0; i < (len >> 1); ++i)
            {
                readFully(f, readBuffer, 0, 2);

                // little-endian 16-bit value
                output[i] = (short)((readBuffer[0] & 0xFF) | ((readBuffer[1] & 0xFF) << 8));
            }
            f.close();
        }
        catch(Exception ex)
        {
            output = null;
        }
        return output;
    }

    // Patches one entry of the sprite table into the image data, then decodes the image
    private static Image createSpriteImage(byte[] imageData, byte[] spriteTable, int listLen, int idx)
    {
        // Bytes 0-3 of the table hold, low byte first, the position in imageData where the patch
        // goes. Bytes 4-7 hold the length of each entry, and the entries start at byte 8.
        try
        {
            int count = (spriteTable[3] & 0xFF) << 24;
            count |= (spriteTable[2] & 0xFF) << 16;
            count |= (spriteTable[1] & 0xFF) << 8;
            count |= (spriteTable[0] & 0xFF);

            int ofs = (spriteTable[7] & 0xFF) << 24;
            ofs |= (spriteTable[6] & 0xFF) << 16;
            ofs |= (spriteTable[5] & 0xFF) << 8;
            ofs |= (spriteTable[4] & 0xFF);

            // Entry idx starts at byte 8 + length*idx. With length 48 and idx 2, 48 bytes from
            // byte 104 overwrite imageData at the stored position, replacing any earlier patch.
            System.arraycopy(spriteTable, 8 + (ofs * idx), imageData, count, ofs);
        }
        catch(Exception ex)
        {
            System.out.println("error2: "+ex);
        }
        // Runs even when the patch failed, so unpatched data is decoded then; only the first
        // listLen bytes are used.
        return Image.createImage(imageData, 0, listLen);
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
        activeIndex =   0;

        if(gameState != null)
        {
            GameScreen.redrawFrames = 10;
        }

        // In mode 16 or 8, gameState2 is switched to 8 unless it already is, and the screen it
        // replaces is kept by setPlayState. frameRects must be loaded by then, since entry 7 is read.
        if((mode==16||mode==8)&&gameState2!=8)
        {
            setPlayState(8);
            activeIndex =   0;
            panelHalfWidth = 1;
            ballIndex = frameRects[7];
            bounceFlag = 1;

            if(mode==8)
            {
                chooseDeliveryStartState();
                paused =   true;
            }
        }
    }

    /**
     * Repeats are ignored; a held key stays in activeIndex until it is released.
     */
    public final void keyRepeated(int idx)
    {

    }

    /**
     * Any release clears every bit, so only one action is held at a time.
     */
    public final void keyReleased(int idx)
    {
        activeIndex   =   0;
    }

    /**
     * Replaces rather than adds to the held action, so the last key pressed wins. Codes are masked
     * to a byte, so 0x132 reads the same entry as 0x32.
     */
    public final void keyPressed(int idx)
    {
        activeIndex  =   keyMap[idx&0xFF]&0xFF;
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
        case 4: GameScreen.render(g, activeIndex); activeIndex =0; break;
        case 8: drawMatchLoadingScreen(g); break;
        case 16:
            {
                // Input is applied, then the state is advanced, then drawn, all once per frame.
                handleKey(activeIndex);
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
    public static void setState(int val)
    {
        activeIndex  =   0;
        mode =   val;
        switch(val)
        {
        case 1:
            runs  =   (int)System.currentTimeMillis();
            break;

        case 8:
        case 2:
            {
                // Waits 10 frames when backImages exist and the match was aborted or finished,
                // otherwise 20.
                frameCountdown  =   (backImages !=  null && (abortFlag||finished)?10:20);
                menuCount   = (int)System.currentTimeMillis();
                int rand_min, rand_max;
                // Hint numbers 19-23 are used normally and 1-18 after an aborted or finished
                // match; subtracting 1 gives 18-22 or 0-17.
                if(!abortFlag&& !finished) {
                        rand_min=19; rand_max=23;
                }else{
                        rand_min = 1; rand_max = 18;
                }
                // For example, a roll of 19 gives animFrame3 18, so drawLoadingScreen shows entries
                // 127 to 132 of group 28.
                animFrame3    =   (randomInRange(rand_min, rand_max))-1;
                break;
            }
        case 32: break;
        default: break;
        }
    }

    /**
     * Saves the old value in cameraY before replacing it.
     */
    private static void setPlayState(int newScreen)
    {
        cameraY =  gameState2;
        gameState2=   newScreen;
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
        g.drawImage(GameScreen.background, 0, 0, 20);

        GameScreen.setFontIndex(0);

        // The hint block appears only after the first load, and only when GameScreen.gameMode is
        // 0, 1 or 2.
        if(!firstRun && (GameScreen.gameMode==0 || GameScreen.gameMode==1 || GameScreen.gameMode==2))
        {
            int entry  =   GameScreen.getItemOffset(28, 0);

            GameScreen.setFontIndex(2);
            GameScreen.drawEntryAt(g, entry, 1, 3, 20, false);
            int y2  =   0;

            // Three one-pixel lines of different greens form a ridge just below the title, placed
            // from the height of font 2.
            g.setColor(73, 108, 82);
            g.fillRect(0, 8+GameScreen.lineHeights[2], 240, 1);
            g.setColor(140, 170, 148);
            g.fillRect(0, 9+GameScreen.lineHeights[2], 240, 1);
            g.setColor(52, 123, 68);
            g.fillRect(0, 10+GameScreen.lineHeights[2], 240, 1);
            y2  =   GameScreen.lineHeights[0]*3;
            GameScreen.setFontIndex(0);

            // six lines of the randomly chosen hint text
            for(int k = 0; k< 6; k++)
            {
                entry = GameScreen.getItemOffset(28, animFrame3*7+k+1);
                GameScreen.drawEntryAt(g, entry, 120, y2, 17, false);
                y2 += GameScreen.lineHeights[0];
            }
        }
        // A bar one line high, three line heights above the bottom, framed by dark lines above and
        // below; the text of group 32 is centred on it.
        int y2  =   320 - GameScreen.lineHeights[0]*3;
        g.setColor(83, 139, 106);
        g.fillRect(0, y2, 240, GameScreen.lineHeights[0]);
        g.setColor(24, 65, 49);
        g.fillRect(0, y2-1, 240, 1);
        g.fillRect(0, y2+GameScreen.lineHeights[0], 240, 1);

        GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(32, 0), 120, y2-1, 17, false);
    }

    /**
     * Mode 8 loading: after the countdown, it waits until 3 seconds have passed since setState,
     * then loads and switches to counter once.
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

        int time    =   (int)System.currentTimeMillis()-menuCount;
        if(frameCountdown==0 && time>  3000)
        {
            // Going to -1 means this block never runs again, even if mode has not changed yet.
            frameCountdown--;
            GameScreen.releaseImages();
            loadResources();
            prepareNextDelivery();
            setState(counter);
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

        int time    =   (int)System.currentTimeMillis()-menuCount;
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
	        			time = (int)System.currentTimeMillis()-menuCount;
		                if(firstRun)    time    +=  3000;
	        		}
		            setState(counter);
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
        if((millis = (int)System.currentTimeMillis()-runs)  <   2000)   //2000 millis ~ 2 sec
        {
            if(backgroundImage   ==  null)
            {
                try
                {
                    backgroundImage  =   Image.createImage("/p1.png");
                }
                catch(Exception ex){}
                // Set only when the first image is loaded, so menuCount marks the start of the
                // splash.
                menuCount =   (int)System.currentTimeMillis();
            }
            g.drawImage(backgroundImage, 0, 0, 20);
        }
        else if(millis  <   4000)   //4000 millis ~ 4 sec
        {
            if(cloudImage2   ==  null)
            {
                try
                {
                    cloudImage2  =   Image.createImage("/ddl.png");
                }
                catch(Exception ex){}
            }
            g.drawImage(cloudImage2, 0, 0, 20);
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
            g.drawImage(titleImage, 0, 0, 20);
        }
        else
        {
            // All three images are dropped before the collection so their memory is freed before
            // loading begins.
            backgroundImage = cloudImage2 = titleImage = null;
            System.gc();
            // Loading goes through mode 2 and then switches to mode 4.
            counter  =   4;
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
        boolean out =   false;

        while(!out)
        {
            // nextInt() % (max+1) lies between -max and max, and values outside the range are
            // drawn again. With 19 and 23, only 19 to 23 out of -23 to 23 are kept.
            rnd =   random.nextInt()%(max+1);
            if(rnd<min||rnd>max)    continue;
            out =   true;
        }
        return rnd;
    }

    private static void loadResources() {
        System.gc();

        try {
            // baseIndex is captured by resetMatch, so the batsman sheet is reloaded when it is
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
                    footmarksImage = createSpriteImage(loadResourceBytes("/footmarks.png", 1304), loadResourceBytes("/footmarkspal.bin", 164), 1304, palette2 - 1);
                }
                batterImages = new Image[3];
                batterImages[1] = Image.createImage("/duckbody.png");
                batterImages[0] = Image.createImage("/duckhead.png");
                batterImages[2] = Image.createImage("/duckfeet.png");
                carImage = Image.createImage("/wickets.png");
                arrowImage = Image.createImage("/bowlerarrows.png");
                panelImage = Image.createImage("/gametopbar.png");
                background2 = Image.createImage("/ballindicator.png");
                background = Image.createImage("/field.png");
                fielderImages = new Image[3];
                for (int idx = 0; idx < 3; idx++) {
                    fielderImages[idx] = Image.createImage("/panel" + idx + ".png");
                }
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
            // done in resetMatch.
            placeBowler();

            // Built once and kept across releaseResources unless abortFlag and finished are both
            // clear. The table holds 1032 entries: eight 128-entry blocks filled by decodeAngleBlock,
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
                    decodeAngleBlock(atanShorts, atanShorts[n], base, atanShorts[n + 1]);
                    n += 2;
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
        // GameScreen.copyEntry, and wrap then writes that id's 3x12 levelData entry from those
        // parts.
        inputBuffers = new byte[(ids = new int[]{29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47}).length][3][100];
        levelData = new int[ids.length][3][12];
        frameBuffer = new byte[ids.length][3];

        for (int idx = 0; idx < ids.length; idx++) {
            for (int part = 0; part < 3; part++) {
                GameScreen.copyEntry(ids[idx], part, inputBuffers[idx][part]);
            }

            wrap(levelData[idx], inputBuffers[idx], idx);
        }

        ballPos = new int[12];
        matchLog = new int[2][6];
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

        // Same case as in chooseDeliveryStartState: an unbounced ball at batStyle 6 starts with direction
        // -1.
        if (batStyle == 6 && !ballBounced) {
            direction = -1;
        }

        // In mode 4 with no blocking tile at cellIndex, aim 0 is used even though
        // canSelectDirection(0)'s result is ignored. Otherwise, with difficulty2 0, the loop picks
        // the lowest candidate that canSelectDirection accepts, which assumes some candidate
        // passes.
        if (GameScreen.gameMode == 4 && difficulty2 == 0 && !isPaceBowler(cellIndex)) {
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
            background = null;
            fielderImages = null;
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
        matchLog = null;
        fieldMarkers = null;
        batsmanScore = null;
        bowlerX = null;
        bowlerY = null;
        GameScreen.particles = null;
        System.gc();
    }

    public static void resetMatch() {
        if (difficulty2 == 0) {
            // With difficulty2 0, the second lineup row becomes the identity order 0 to 13.
            for (int idx = 0; idx < 14; idx++) {
                GameScreen.battingOrders[1][idx] = idx;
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

        ballCounters[0][0] = 0;
        ballCounters[0][1] = 0;
        ballCounters[1][0] = 0;
        ballCounters[1][1] = 0;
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
        teamIds[0] = GameScreen.battingOrders[currentPlayer][0];
        teamIds[1] = GameScreen.battingOrders[currentPlayer][1];
        playCounts[0] = 0;
        playCounts[1] = 0;
        lastScores[0] = 0;
        lastScores[1] = 0;
        batterScores[0] = 0;
        batterScores[1] = 0;
        bowlerScores[0] = 0;
        bowlerScores[1] = 0;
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
                    ballCounters[0][0] = 10;
                    ballCounters[0][1] = 13;
                    ballCounters[1][0] = 11;
                    ballCounters[1][1] = 15;
                    break;
                case 5:
                    teamIds[0] = GameScreen.battingOrders[currentPlayer][2];
                    teamIds[1] = GameScreen.battingOrders[currentPlayer][3];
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
                    teamIds[0] = GameScreen.battingOrders[currentPlayer][5];
                    teamIds[1] = GameScreen.battingOrders[currentPlayer][7];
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
                    // This preset also fixes cellIndex, which placeBowler later moves into
                    // batterStats slot 1.
                    cellIndex = 10;
                    break;
                case 7:
                    playCounts[1] = 45;
                    roundCounts[1] = 1;
                    fieldersAvailable[1][0] = 0;
                    fielderState[1][0] = randomInRange(1, 4) - 1;
                    fielderCount[1][0] = 45;
                    teamIds[0] = GameScreen.battingOrders[currentPlayer][4];
            }
        } else if (GameScreen.gameMode == 4 && difficulty2 == 1) {
            teamIds[0] = GameScreen.battingOrders[currentPlayer][2];
        }

        dismissalIndex[0] = -1;
        dismissalIndex[1] = -1;
        ballDirection[0] = 1;
        ballDirection[1] = 1;

        // With difficulty2 1, mode 5 fixes cellIndex at 12; other modes get it from
        // pickNextBowler.
        if (difficulty2 == 1) {
            if (GameScreen.gameMode == 5) {
                cellIndex = 12;
            } else {
                pickNextBowler();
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

    private static void endMatch() {
        // checkCheatCode always runs first, so its playCounts or cpuCount changes apply in every
        // mode. Only modes 1 and 2 then swap currentPlayer and set choiceMode.
        if (checkCheatCode() && (GameScreen.gameMode == 1 || GameScreen.gameMode == 2)) {
            GameScreen.mode = GameScreen.compareResult();
            currentPlayer = 1 - currentPlayer;
            GameScreen.inningsOver = true;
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
    private static boolean checkCheatCode() {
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
     * The draw pool is GameScreen.squadOrder when difficulty2 is 0, otherwise the identity 0 to
     * 10. A draw that equals slot 0 or any other slot is redrawn, and the scan restarts by setting
     * other to 0. The loop increment then resumes it at 1, while slot 0 is still covered by the
     * first test.
     */
    private static void shuffleFielders(int team) {
        if (difficulty2 == 0) {
            for (int idx = 0; idx < 11; idx++) {
                bonusTable[idx] = GameScreen.squadOrder[idx];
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
    private static void placeBowler() {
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
    private static void chooseDeliveryStartState() {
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

            ballSpeed2 = interval;
        }
    }
    private static int batterY;

    // Resets the ball, fielder and camera state before the next delivery
    private static void prepareNextDelivery() {
        // Besides clearing per-ball flags, this restores fielders from basePositions, picks pitch
        // constants for the cell, chooses the next screen state and always ends with
        // rebuildScorePanels(true). ballPos[2] here is 150<<16 in the 16.16 format.
        ballPos[2] = 9830400;
        ballPos[9] = 0;
        ballPos[10] = 0;
        ballPos[11] = 0;
        cameraMode = 0;
        aimX = 0;
        aimY = 1;
        chosenItem = -1;
        isBatting = false;
        isOut = false;
        boardWidth = 884;
        acceleration = 0;
        animFrame = 9;
        animTick = 2;
        ballSpeed = 0;
        carFrame = 24;
        focusSlot = -1;
        fielderZone = -1;
        ballPos2[0] = 0;
        ballPos2[1] = 800;
        delayC = 3;

        // fielderPositions is a working copy, so the layout in basePositions survives changes
        // during play; both need 11 rows of at least two values.
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = basePositions[i][0];
            fielderPositions[i][1] = basePositions[i][1];
        }

        actionPending = true;
        bonusActive = false;
        gameOver = false;
        awaitingInput = false;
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

        // The two pitch setups differ in delayA, drift and cellSize; this choice must
        // precede the shift of drift into ballPos[1] just below.
        if (isPaceBowler(cellIndex)) {
            delayA = 0;
            drift = -3384;
            cellSize = 4;
        } else {
            delayA = 1;
            drift = -2256;
            cellSize = 16;
        }
        ballPos[1] = drift << 16;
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
                    // If randomInRange(1, 2) returns 1 or 2, direction becomes -1 or +1; mode 4
                    // always uses -1.
                    direction = (GameScreen.gameMode == 4) ? -1 : -1 + 2 * (randomInRange(1, 2) - 1);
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
        crowdDensity = 2;
        // computeMarkerSpeed reads cellIndex and difficulty, so both must already be current;
        // flashTimer starts equal to bounceTimer.
        if (difficulty2 == 0) {
            bounceTimer = computeMarkerSpeed();
            flashTimer = bounceTimer;
        }
        animCounter = 0;
        clock = 0;
        if (!paused) {
            scheduleNext();
        }
        rebuildScorePanels(true);
    }

    /**
     * A pending ballDelivered switches to the 1<<23 state and stamps animFrameMark with clock;
     * otherwise the ballSpeed2 chosen by prepareNextDelivery is used, and inside that state only the stamp
     * changes. ballDelivered is cleared on every path, so one delivered ball triggers the switch
     * once.
     */
    private static void scheduleNext() {
        if (gameState2 != 8388608) {
            if (ballDelivered) {
                animFrameMark = clock;
                setPlayState(8388608);
            } else {
                setPlayState(ballSpeed2);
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
    public static void simulateInnings() {
        int i = currentPlayer;
        if (awayScore == 0) {
            if (inningsLimit == GameScreen.startingOvers[4]) {
                playCounts[i] = randomInRange(200, 350);
            } else {
                playCounts[i] = randomInRange(150, 300);
            }
        } else {
            if (inningsLimit == GameScreen.startingOvers[4]) {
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
                sendInNextBatsman(playerIndex);
            } else if (fieldersAvailable[currentPlayer][findSlot(teamIds[1 - playerIndex])] == 0) {
                sendInNextBatsman(1 - playerIndex);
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
            b = checkChallengeEnd();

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
                        endMatch();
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
                                    GameScreen.battingOrders[1][l] = l;
                                }
                            }

                            teamIds[0] = GameScreen.battingOrders[currentPlayer][0];
                            teamIds[1] = GameScreen.battingOrders[currentPlayer][1];
                            bowlerScores[0] = 0;
                            bowlerScores[1] = 0;
                            for (int i = 0; i < 14; i++) {
                                ballResults[i] = 0;
                            }

                            // For these two limits the new side's innings is not played:
                            // oversBowled jumps to inningsLimit and simulateInnings fills in its
                            // score.
                            if (inningsLimit == GameScreen.startingOvers[4] || inningsLimit == GameScreen.startingOvers[5]) {
                                oversBowled = inningsLimit;
                                simulateInnings();
                            }


                            GameScreen.inningsOver = true;
                            // difficulty2 0 skips the cell choice (state 16, finished set);
                            // otherwise pickNextBowler picks a cell and state 256 follows. Both
                            // paths reload all four sprite sets after setState(2).
                            if (difficulty2 == 0) {
                                finished = true;
                                abortFlag = false;
                                gameState2 = 16;
                            } else {
                                finished = false;
                                abortFlag = true;
                                batStyle = 6;
                                pickNextBowler();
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
                            GameScreen.inningsOver = true;
                            endMatch();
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
                        // chooseFieldSetting reruns with the new oversBowled.
                        batStyle = 6;
                        pickNextBowler();
                        chooseFieldSetting();
                        counter = 4;
                        setState(2);
                    }
                } else {
                    currentPlayer = 1 - currentPlayer;
                    GameScreen.inningsOver = true;
                    endMatch();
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
                GameScreen.inningsOver = true;
                endMatch();
            }
        }
        // Runs on every path, including those that called endMatch, with gameMode + 1 as the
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
            if (GameScreen.battingOrders[currentPlayer][i] == b) {
                break;
            }
        }
        return i;
    }

    /**
     * Each row of n is a preference list chosen by bestScores[1], which must be 0 to 7; -1 ends a
     * shorter row. A candidate is taken when columns 3 to 6 of its levelData3 row are not all
     * zero, it differs from the current cell and canBowlAnotherOver allows it. Example: row 0 with cellIndex
     * 10 skips 10 and takes 8 if 8 passes.
     */
    private static void pickNextBowler() {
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
            // After the counts are zeroed canBowlAnotherOver passes any cell, so the retry ends only if some
            // entry in the row passes the first two tests.
            while (true) {
                j = n[bestScores[1]][k];
                if (((!(levelData3[j][3] == 0 && levelData3[j][4] == 0 && levelData3[j][5] == 0 && levelData3[j][6] == 0)) && j != cellIndex) && canBowlAnotherOver(j)) {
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
    public static boolean canBowlAnotherOver(int i) {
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
    private static void sendInNextBatsman(int player) {
        int i = 0;
        if (GameScreen.gameMode != 0 || aiStrategy != 7) {
            boolean b = false;
            boolean b2 = false;
            for (; ; ) {
                if (b || b2) {
                    break;
                }
                if (fieldersAvailable[currentPlayer][i] != 1 || GameScreen.battingOrders[currentPlayer][i] == teamIds[0] || GameScreen.battingOrders[currentPlayer][i] == teamIds[1]) {
                    if (++i > 10) {
                        b2 = true;
                    }
                } else {
                    teamIds[player] = GameScreen.battingOrders[currentPlayer][i];
                    batterScores[player] = 0;
                    bowlerScores[player] = 0;
                    markerIndex = player;
                    b = true;
                }
            }
        }
    }

    /**
     * Each case first tests a target (a total, a slot count or lastDecision), then a limit (too
     * many closed slots, or the last ball of the final over: batStyle below 1 with oversBowled
     * equal to ballsFaced), setting cpuCount and calling endMatch. Which test yields 1 is
     * reversed in cases 3 and 5.
     */
    private static boolean checkChallengeEnd() {
        switch (aiStrategy) {
            case 0:
                if (playCounts[currentPlayer] >= 30) {
                    cpuCount = 1;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endMatch();
                }
                break;

            case 1:
                if (roundCounts[currentPlayer] > 0) {
                    cpuCount = 1;
                    endMatch();
                } else if (batStyle < 1 && oversBowled == ballsFaced) {
                    cpuCount = 2;
                    endMatch();
                }
                break;

            case 2:
                if (lastDecision == 1) {
                    cpuCount = 1;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 1 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endMatch();
                }
                break;

            case 3:
                if (playCounts[currentPlayer] >= 20) {
                    cpuCount = 2;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 1;
                    endMatch();
                }
                break;

            case 4:
                if (playCounts[currentPlayer] >= 101) {
                    cpuCount = 1;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 6 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endMatch();
                }
                break;

            case 5:
                if (playCounts[currentPlayer] >= 181) {
                    cpuCount = 2;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 2 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 1;
                    endMatch();
                }
                break;

            case 6:
                if (playCounts[currentPlayer] >= 255) {
                    cpuCount = 1;
                    endMatch();
                } else if (roundCounts[currentPlayer] > 9 || (batStyle < 1 && oversBowled == ballsFaced)) {
                    cpuCount = 2;
                    endMatch();
                }
                break;

            case 7:
                if (roundCounts[currentPlayer] == 4) {
                    cpuCount = 1;
                    endMatch();
                } else if (batStyle < 1 && oversBowled == ballsFaced) {
                    cpuCount = 2;
                    endMatch();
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
    private static int computeMarkerSpeed() {
        int[] penalties = {-10, -20, 0, 0, 0, -20, -10, -20, 0, -25, -20, -20};
        int value = levelData3[cellIndex][1] + penalties[difficulty - 1] + 0;
        if (value > 100) {
            value = 100;
        } else if (value < 0) {
            value = 0;
        }
        return 55 - (value >> 2);
    }

    public static void chooseFieldSetting() {
        // The divisor is oversBowled - 1 but at least 1, so the first over never divides by zero.
        // Example: total 45 with oversBowled 6 gives 45 / 5 = 9, so fielderSet 5; integer division
        // truncates.
        int lowerBound = ((oversBowled - 1) > 0) ? (oversBowled - 1) : 1;
        int avgRunRate = (playCounts[currentPlayer] / lowerBound);
        if (!isPaceBowler(cellIndex)) {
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
    private static void decodeAngleBlock(short[] i, int k, int l, int i1) {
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
    private static void loadSineTable() {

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

	// Odd indices are interpolated halfway between the neighbouring table entries.
	private static int tableLookup(int i) {
		// Only the odd path masks with 0xff, so its neighbours wrap at 256 entries; for i = 5 the
		// result is cachedTable[2] plus half of (cachedTable[3] - cachedTable[2]), the halving
		// rounding toward zero.
		if ((i & 1) == 0)
			return cachedTable[i >> 1];
		int b = cachedTable[(i >> 1) & 0xff];
		return (cachedTable[((i + 1) >> 1) & 0xff] - b) / 2 + b;
	}

	// The data is split into blocks, each preceded by a 5-byte header that is skipped here.
	private static byte readPixel(byte[] pixelData, int dataOffset, int x, int[] widths) {
		// widths holds cumulative block ends with a final value above any x, which stops the scan;
		// with widths {100, 200, MAX} and x = 150, b becomes 1 and the byte read is
		// pixelData[dataOffset + 155].
		int b = 0;
		while (x >= widths[b])
			b++;
		return pixelData[x + 5 * b + dataOffset];
	}

	/**
	 * Finds the block the same way readPixel does, so both need the same cumulative widths array.
	 */
	private static void writePixel(byte[] pixelData, int dataOffset, int x, byte b, int[] widths) {
		int c = 0;
		while (x >= widths[c])
			c++;
		pixelData[x + 5 * c + dataOffset] = b;
	}

	// Loads an image and mirrors every row of its raw data, using the offsets, size and
	// replacement bytes stored in the matching "flp.bin" file.
	private static Image loadFlippedImage(String pattern, int size, byte[] palette, int mode) {
		int w;
		int h;
		int offset, total;
		// Room for seven block ends plus the closing sentinel.
		int[] blockEnds = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		byte[] pixelData = loadResourceBytes(pattern + ".png", size);
		byte[] dfib;
		// Bytes 16–19 of the 20-byte header hold width and height as big-endian 16-bit values, and
		// bytes 0–3 an offset that gains 15 to reach the first block's data.
		w = ((dfib = loadResourceBytes(pattern + "flp.bin", 20))[16] & 255) << 8 | (dfib[17] & 255) << 0;
		h = (dfib[18] & 255) << 8 | (dfib[19] & 255) << 0;
		offset = ((dfib[0] & 255) << 24 | (dfib[1] & 255) << 16 | (dfib[2] & 255) << 8 | (dfib[3] & 255) << 0) + 15;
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
		offset = ((dfib[0] & 255) << 24 | (dfib[1] & 255) << 16 | (dfib[2] & 255) << 8 | (dfib[3] & 255) << 0) + 15;
		for (int j = 0; j < h; j++) {
			// Each row is one leading byte followed by w one-byte pixels, and the leading byte is
			// left untouched.
			int rowStart = j * (w + 1) + 1;
			// Swaps pixel k with pixel w-1-k; for w = 5 it swaps 0↔4 and 1↔3 and leaves 2 in
			// place.
			for (int j2 = 0; j2 < w / 2; j2++) {
				byte swapped = readPixel(pixelData, offset, rowStart + j2, blockEnds);
				writePixel(pixelData, offset, rowStart + j2, readPixel(pixelData, offset, rowStart + w - 1 - j2, blockEnds), blockEnds);
				writePixel(pixelData, offset, rowStart + w - 1 - j2, swapped, blockEnds);
			}

		}

		// Writes header bytes 8–15 over the png bytes at the first header integer plus the second
		// plus 4, since the +15 and -15 cancel.
		System.arraycopy(dfib, 8, pixelData, offset + (((dfib[4] & 255) << 24 | (dfib[5] & 255) << 16 | (dfib[6] & 255) << 8 | (dfib[7] & 255) << 0) - 15 + 4), 8);
		Image result = createSpriteImage(pixelData, palette, size, mode);
		// Asks for the large temporary byte arrays to be reclaimed once decoding is done.
		System.gc();
		return result;
	}

	/**
	 * Each record spans `from` entries and `to` records are processed; field 2 becomes width -
	 * field2 - field0 and field 4 becomes field0 - field4, with field 0 kept.
	 */
	private static byte[] mirrorBytes(Image source, byte[] data, int from, int to) {
		byte[] result = new byte[from * to];
		System.arraycopy(data, 0, result, 0, from * to);
		int i = source.getWidth();
		int pos = 2;
		for (int y = 0; y < to; y++) {
			// For width 100, field0 10 and field2 30, field2 becomes 60.
			result[pos] = (byte) (i - (result[pos] & 255) - (result[pos - 2] & 255));
			result[pos + 2] = (byte) ((result[pos - 2] & 255) - result[pos + 2]);
			pos += from;
		}

		return result;
	}

	/**
	 * Same reflection as mirrorBytes but on signed shorts, so no 255 mask is applied.
	 */
	private static short[] mirrorShorts(Image source, short[] data, int from, int to) {
		short[] result = new short[from * to];
		System.arraycopy(data, 0, result, 0, from * to);
		int i = source.getWidth();
		int pos = 2;
		for (int y = 0; y < to; y++) {
			result[pos] = (short) (i - result[pos] - result[pos - 2]);
			result[pos + 2] = (short) (result[pos - 2] - result[pos + 2]);
			pos += from;
		}

		return result;
	}

	public static boolean isPaceBowler(int i) {
		boolean pace = false;
		// Entries 3–6 of the row are the bowler's four delivery kinds; one kind equal to 4, 1, 2
		// or 8 is enough.
		for (int j = 0; j < 4; j++)
			if (levelData3[i][3 + j] == 4 || levelData3[i][3 + j] == 1 || levelData3[i][3 + j] == 2 || levelData3[i][3 + j] == 8) {
				pace = true;
				break;
			}

		return pace;
	}

	private static boolean canSelectDirection(int direction) {
		int[][] moves;
		(moves = new int[4][])[0] = new int[] { 4, 3, -1 };
		moves[1] = new int[] { 2, 9, 6 };
		moves[2] = new int[] { 8, 7, -1 };
		moves[3] = new int[] { 1, 10, 5 };
		boolean found = false;
		int oldDifficulty = difficulty;
		// resolveMove's opponent-score rule wins over the tile table when it returns a value.
		difficulty = resolveMove(direction, cellIndex);
		if (difficulty != -1)
			found = true;
		if (!found)
			for (int tile = 0; tile < 4; tile++)
				for (int i = 0; i < 3; i++)
					if (levelData3[cellIndex][3 + tile] == moves[direction][i]) {
						found = true;
						difficulty = moves[direction][i];
					}

		// A refused direction leaves the earlier aim unchanged.
		if (!found)
			difficulty = oldDifficulty;
		return found;
	}

	private static int resolveMove(int i, int j) {
		int res = -1;
		// Gives 11 or 12 only for given pairs of opponent score and cell, else -1; direction 2
		// with score 3 and cell 9 gives 12, and direction 1 always gives -1.
		switch (i) {
			case 3:
				if (bestScores[1 - currentPlayer] == 0 && j == 7 || bestScores[1 - currentPlayer] == 5 && j == 8 || bestScores[1 - currentPlayer] == 6 && j == 8)
					res = 11;
				break;
			case 2:
				if (bestScores[1 - currentPlayer] == 2 && j == 9)
					res = 11;
				if (bestScores[1 - currentPlayer] == 3 && j == 9)
					res = 12;
				break;
			case 0:
				if (bestScores[1 - currentPlayer] == 7 && j == 10) {
					res = 11;
					break;
				}
				if (bestScores[1 - currentPlayer] == 1 && j == 7) {
					res = 12;
					break;
				}
				if (bestScores[1 - currentPlayer] == 2 && j == 7) {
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
	private static void handleKey(int i) {
		switch (gameState2) {
			case 8:
				if (bounceFlag == 3)
					switch (i) {
						case 1:
							if (batterY == 1 && comboCount < hitOrder.length) {
								hitOrder[comboCount++] = 1;
								activeIndex = 0;
							}
							break;
						case 2:
							if (batterY == 1 && comboCount < hitOrder.length) {
								hitOrder[comboCount++] = 2;
								activeIndex = 0;
							}
							break;
						case 4:
							// Keys 4 and 8 step batterY between 0 and 1, wrapping at each end.
							batterY = batterY > 0 ? batterY - 1 : 1;
							activeIndex = 0;
							break;
						case 8:
							batterY = batterY < 1 ? batterY + 1 : 0;
							activeIndex = 0;
							break;
						case 16:
						case 32:
						case 64:
							activeIndex = 0;
							if (batterY == 0) {
								bounceFlag = 4;
								paused = false;
							} 
							else if (batterY == 1) {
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
				if (difficulty2 == 1)
					switch (i) {
						case 16:
						case 64:
							activeIndex = 0;
							acceleration = boardWidth == 884 ? -40 : 40;
							setPlayState(2);
							break;
						default:
							break;
					}
				break;
			case 16:
				switch (i) {
					case 1:
						direction = -1;
						break;
					case 2:
						direction = 1;
						break;
					case 16:
					case 64:
						activeIndex = 0;
						setPlayState(32);
						break;
					default:
						break;
				}
				break;
			case 32:
				switch (i) {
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
						bounceTimer = computeMarkerSpeed();
						flashTimer = bounceTimer;
						setPlayState(64);
						animFrameMark = clock;
						activeIndex = 0;
						animFrame2 = 0;
						break;
					default:
						break;
				}
				break;
			case 64:
				// Bit tests let a combined key mask count as fire.
				if ((i & 64) != 0 || (i & 16) != 0) {
					setPlayState(128);
					flashTimer = bounceTimer;
					animFrameMark = clock;
				}
				break;
			case 128:
				if ((i & 64) != 0 || (i & 16) != 0) {
					// Fire counts only once more than 10 ticks have passed; with animFrameMark
					// 100, clock 111 advances and clock 110 does not.
					if (clock - animFrameMark > 10)
						setPlayState(512);
				}
				break;
			case 512:
				if (difficulty2 == 1 && i == 64) {
					activeIndex = 0;
					setPlayState(262144);
				} else if (difficulty2 == 1 && i == 16)
					animCounter = i;
				break;
			case 1024:
				// The item is chosen at most once, only while chosenItem is -1, the projected
				// height is at most 320 and the ball's height is above 0.
				if (difficulty2 == 1 && chosenItem == -1 && projectCamera((new int[] { ballPos[0] >> 16 })[0], (new int[] { ballPos[1] >> 16 })[0], (new int[] { ballPos[2] >> 16 })[0])[1] <= 320 && (new int[] { ballPos[1] >> 16 })[0] > 0) {
					switch (i) {
						case 1:
							cameraMode = 0;
							// playerStats[...][0] == 0 swaps which of keys 1 and 2 gives item 7.
							chosenItem = playerStats[teamIds[playerIndex]][0] == 0 ? 7 : 3;
							setPlayState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 2:
							cameraMode = 0;
							chosenItem = playerStats[teamIds[playerIndex]][0] == 0 ? 3 : 7;
							setPlayState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 4:
							cameraMode = 0;
							chosenItem = 4;
							setPlayState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 8:
							cameraMode = 0;
							chosenItem = 6;
							setPlayState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 16:
						case 53:
							setPlayState(2048);
							animCounter = i;
							aimX = 0;
							break;
						default:
							break;
					}
					// These resets run on every call that passes the condition, whichever key it
					// carries.
					bowlTimer = 0;
					activeIndex = 0;
				}
				break;
			case 2048:
				// Counts calls, including those with no key, so the second press must arrive
				// within seven calls.
				bowlTimer++;
				if (difficulty2 == 1 && i != 0)
					if (animCounter == i && bowlTimer < 8) {
						switch (i) {
							case 1:
								cameraMode = 0;
								chosenItem = playerStats[teamIds[playerIndex]][0] == 0 ? 2 : 1;
								if (animCounter == 16)
									aimX = 0;
								break;
							case 2:
								cameraMode = 0;
								chosenItem = playerStats[teamIds[playerIndex]][0] == 0 ? 1 : 2;
								if (animCounter == 16)
									aimX = 0;
								break;
							case 4:
								cameraMode = 0;
								chosenItem = 0;
								if (animCounter == 16)
									aimX = 0;
								break;
							case 8:
								cameraMode = 0;
								chosenItem = 5;
								if (animCounter == 16)
									aimX = 0;
								break;
							default:
								break;
						}
						activeIndex = 0;
					}
				break;
			case 262144:
				if (i == 64) {
					activeIndex = 0;
					setPlayState(512);
				}
				break;
			default:
				break;
		}
		// Only an exact 32 opens state 8, and not during the first tick after entering state 64.
		if (i == 32 && gameState2 != 8) {
			int timeUp = 0;
			if (gameState2 == 64)
				timeUp = clock - animFrameMark;
			if (gameState2 != 64 || timeUp != 0) {
				setPlayState(8);
				activeIndex = 0;
				panelHalfWidth = 1;
				ballIndex = frameRects[7];
				bounceFlag = 1;
				for (int jj = 0; jj < hitOrder.length; jj++)
					hitOrder[jj] = -1;
				comboCount = 0;
				comboTimer = 0;
			}
		}
	}
    public static int selectedIndex;
    public static int cursor;
    private static int offsetX;
    private static int offsetY;
    private static Image[] spriteImages;
    private static Image fieldImage;
    public static Image bufferImage;
    public static byte[] resourceData;
    public static Image overlayImage;
    private static int viewX;
    private static int viewY;
    private static int scrollX;
    private static int scrollY;
    private static int frameIndex;
    private static int stepCount;

    // Advances the game state machine by one frame.
    private static void updateGame() {
        // Each case handles one state code and moves on through setPlayState; only the grouped labels
        // share code.
        switch (gameState2) {
            case 1:
                // Starts a run away from the current end: from 884 the speed is -40, from -884 it
                // is 40, and at exactly 0 acceleration is left unchanged.
                if (difficulty2 == 0 && isBallOutOfReach()) {
                    int speed;
                    if (boardWidth > 0) {
                        speed = -40;
                        acceleration = speed;
                    } else if (boardWidth < 0) {
                        speed = 40;
                        acceleration = speed;
                    }
                    setPlayState(2);
                }
                // Same per-frame sequence as state 2, so fielders, batsmen and sprites keep moving
                // whether or not the batsmen are running.
                stepPhysics();
                checkHold();
                resolveHit();
                if (clock - menuTimer > 1) {
                    assignChasingFielders();
                }
                for (int i = 0; i < 2; i++) {
                    moveFielder(batsmanScore[i], fieldMarkers[i][0], fieldMarkers[i][1]);
                }
                moveFielder(0, 0, 67895296);
                moveFielder(1, 0, -67895296);
                break;
            case 2:
                if (acceleration != 0) {
                    // The limit is checked before the step, so the last step may overshoot and is
                    // clamped on the next frame.
                    if (boardWidth > -884 && acceleration < 0 || boardWidth < 884 && acceleration > 0) {
                        int previous = boardWidth;
                        boardWidth += acceleration;
                        // crossing the middle of the pitch completes a run
                        if (previous < 0 && boardWidth >= 0 || previous > 0 && boardWidth <= 0) {
                            // Trace from 884 at -40: after 22 frames boardWidth is 4, the next
                            // step gives -36 and credits one run, and running stops once
                            // boardWidth passes -884.
                            playCounts[currentPlayer]++;
                            fielderCount[currentPlayer][findSlot(teamIds[ilidx])]++;
                            ballSpeed++;
                            // Swapping after every completed run means two runs leave the same
                            // batsman facing.
                            playerIndex = 1 - playerIndex;
                            rebuildScorePanels(false);
                        }
                    } else {
                        // Clamps an overshoot, for example -916 becomes -884, then returns to
                        // state 1 with runner frame animFrame 8.
                        boardWidth = boardWidth > 0 ? 884 : -884;
                        acceleration = 0;
                        animFrame = 8;
                        animFrameMark = clock;
                        setPlayState(1);
                    }
                }
                stepPhysics();
                checkHold();
                resolveHit();
                if (clock - menuTimer > 1) {
                    assignChasingFielders();
                }
                for (int i = 0; i < 2; i++) {
                    moveFielder(batsmanScore[i], fieldMarkers[i][0], fieldMarkers[i][1]);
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
                advanceFielderFrame();
                moveBall(1, 884, 528);
                if (ballPos2[1] > 884) {
                    ballPos2[1] = 884;
                }
                break;
            case 128:
                updateSlide();
                advanceFielderFrame();
                moveBall(0, 157, -157);
                break;
            case 256:
                {
                    // Picks a random pitch unless GameScreen.gameMode is 4 or 5 with difficulty2 1,
                    // which use fixed targets.
                    if (GameScreen.gameMode != 4 && GameScreen.gameMode != 5 || difficulty2 != 1) {
                        int[] pitchTypes = {0, 3, 1, 2};
                        // Draws at least once and keeps drawing a type from 0 to 3 until
                        // canSelectDirection accepts the mapped entry of pitchTypes.
                        for (boolean selected = false; !selected; selected = canSelectDirection(pitchTypes[aimIndex])) {
                            aimIndex = randomInRange(1, 4) - 1;
                        }
                        int targetIndex = randomInRange(1, 3) - 1;
                        for (int axis = 0; axis < 2; axis++) {
                            // The spread's size shrinks as levelData3[cellIndex][1] grows; a
                            // stat of 100 limits it to randomInRange(1, 11) minus 1. The factor
                            // (randomInRange(1, 2) << 1) - 3 gives -1 for 1 and +1 for 2, setting
                            // the sign.
                            int spread = (randomInRange(1, 110 - levelData3[cellIndex][1] + 1) - 1) * ((randomInRange(1, 2) << 1) - 3);
                            // The base target is looked up by difficulty, the striker's side
                            // from playerStats and targetIndex.
                            ballPos2[axis] = trajectoryTable[difficulty - 1][playerStats[teamIds[playerIndex]][0]][targetIndex][axis] + spread;
                        }
                        if (ballPos2[1] < 500) {
                            ballPos2[1] = 500;
                        }
                    } else {
                        aimIndex = 0;
                        canSelectDirection(aimIndex);
                        // GameScreen.gameMode 4 uses GameScreen.practiceChoice to pick one of eight
                        // fixed targets, the other case picks one at random; a value outside 0 to 7
                        // leaves ballPos2 unchanged.
                        switch (GameScreen.gameMode == 4 ? GameScreen.practiceChoice : randomInRange(1, 8) - 1) {
                            case 0:
                                ballPos2[0] = -39;
                                ballPos2[1] = 784;
                                break;
                            case 1:
                                ballPos2[0] = 55;
                                ballPos2[1] = 734;
                                break;
                            case 2:
                                ballPos2[0] = 0;
                                ballPos2[1] = 784;
                                break;
                            case 3:
                                ballPos2[0] = 30;
                                ballPos2[1] = 684;
                                break;
                            case 4:
                                ballPos2[0] = -90;
                                ballPos2[1] = 584;
                                break;
                            case 5:
                                ballPos2[0] = 20;
                                ballPos2[1] = 534;
                                break;
                            case 6:
                                ballPos2[0] = -20;
                                ballPos2[1] = 504;
                                break;
                            case 7:
                                ballPos2[0] = 0;
                                ballPos2[1] = 604;
                                break;
                            default:
                                break;
                        }
                        // GameScreen.gameMode 5 mirrors the x target for a striker on side 0.
                        if (GameScreen.gameMode == 5 && playerStats[teamIds[playerIndex]][0] == 0) {
                            ballPos2[0] = -ballPos2[0];
                        }
                    }
                    setPlayState(512);
                    break;
                }
            case 512:
                updateSlide();
                advanceFielderFrame();
                drift += 20;
                // The bowler's y and the ball's y both follow drift, converted to 16.16
                // fixed point by the shift.
                fielderPositions[1][1] = drift << 16;
                ballPos[1] = drift << 16;
                if (drift >= -1128) {
                    // baseIndex is copied from the striker's side before resetPhysics runs.
                    baseIndex = playerStats[teamIds[playerIndex]][0];
                    resetPhysics();
                    setPlayState(1024);
                }
                break;
            case 1024:
                {
                    int[] strengths = {0, 0, 0, 0, 0, 0, 0, 0};
                    updateSlide();
                    stepPhysics();
                    advanceItemFrame();
                    updateBall();
                    checkBatHit();
                    checkHold();
                    if (difficulty2 == 0) {
                        // In difficulty2 0 a shot input clears ballPos[10] and switches to state
                        // 2048.
                        chosenItem = chooseAimIndex();
                        if (chosenItem != -1) {
                            ballPos[10] = 0;
                            cameraMode = strengths[chosenItem];
                            setPlayState(2048);
                        }
                    }
                    // Both are reset on every frame of this state, after the input check.
                    aimX = 0;
                    cameraMode = 0;
                    // The keeper's x follows direction in steps of 157 units in fixed point;
                    // delayA chooses between two y positions.
                    fielderPositions[1][0] = 157 * direction << 16;
                    if (delayA == 0) {
                        fielderPositions[1][1] = 0;
                    } else {
                        fielderPositions[1][1] = -36962304;
                    }
                    // An out goes to the wicket banner state 4194304, which later passes to
                    // 131072.
                    if (ballDelivered) {
                        animFrameMark = clock;
                        aimDelta = -1;
                        cooldown = GameScreen.getItemOffset(16, 3);
                        setPlayState(4194304);
                        ballSpeed2 = 131072;
                        int tone;
                        // In difficulty2 1 the commentary follows the striker's runs: up to 10
                        // gives type 5 and up to 30 type 6, both tone 2; up to 49 gives type 7 and
                        // more gives type 8, both tone 0. For example 35 runs gives type 7, tone 0.
                        // Other modes always use type 10, tone 1.
                        if (difficulty2 == 1) {
                            if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 10) {
                                animFrames = 5;
                                tone = 2;
                            } else if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 30) {
                                animFrames = 6;
                                tone = 2;
                            } else if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 49) {
                                animFrames = 7;
                                tone = 0;
                            } else {
                                animFrames = 8;
                                tone = 0;
                            }
                        } else {
                            animFrames = 10;
                            tone = 1;
                        }
                        animType = tone;
                        // The variant is drawn from three choices.
                        animVariant = randomInRange(1, 3) - 1;
                    }
                    break;
                }
            case 2048:
                {
                    stepPhysics();
                    advanceItemFrame();
                    updateBall();
                    checkBatHit();
                    advanceFielderFrame();
                    checkFielderZone();
                    // Same out handling as state 1024; the break skips the off-screen test and the
                    // batsman update for this frame.
                    if (ballDelivered) {
                        animFrameMark = clock;
                        aimDelta = -1;
                        cooldown = GameScreen.getItemOffset(16, 3);
                        setPlayState(4194304);
                        ballSpeed2 = 131072;
                        int tone;
                        if (difficulty2 == 1) {
                            if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 10) {
                                animFrames = 5;
                                tone = 2;
                            } else if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 30) {
                                animFrames = 6;
                                tone = 2;
                            } else if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 49) {
                                animFrames = 7;
                                tone = 0;
                            } else {
                                animFrames = 8;
                                tone = 0;
                            }
                        } else {
                            animFrames = 10;
                            tone = 1;
                        }
                        animType = tone;
                        animVariant = randomInRange(1, 3) - 1;
                        break;
                    }
                    // Projects the ball's integer position to screen coordinates for a test
                    // against a 240 by 320 area.
                    int[] screen = projectCamera(ballPos[0] >> 16, ballPos[1] >> 16, ballPos[2] >> 16);
                    // a hit ball that leaves the screen
                    if (isOut && (screen[0] < 0 || screen[0] > 240 || screen[1] < 0 || screen[1] > 320)) {
                        // Clears the shot and goes to state 4, which predicts the ball's peak to
                        // set the camera before returning to state 1.
                        cameraMode = 0;
                        chosenItem = -1;
                        setPlayState(4);
                        break;
                    }
                    checkHold();
                    break;
                }
            // States 8192 and 4194304 share this code; 4194304 also counts the wicket and plays
            // its sound.
            case 8192:
            case 4194304:
                stepPhysics();
                // The bowler is animated here only while the ball has not been hit.
                if (!isOut) {
                    advanceFielderFrame();
                }
                updateBounces();
                if (clock - animFrameMark >= 50) {
                    // The wicket is counted on the first frame of this state, so by frame 50
                    // roundCounts already includes it; going from 9 to 10 wickets ends the innings
                    // by setting ballSpeed2 to 16384.
                    if (gameState2 == 4194304 && roundCounts[currentPlayer] > 9) {
                        oversBowled = ballsFaced;
                        batStyle = 1;
                        ballSpeed2 = 16384;
                    }
                    int following;
                    // Goes to ballSpeed2 unless this is a counted wicket and the dismissed batsman
                    // has zero runs; that case first shows the scrolling banner of state 16777216,
                    // which then passes on to ballSpeed2.
                    if (catchChecked && !catchSuccess || gameState2 != 4194304 || fielderCount[currentPlayer][findSlot(teamIds[lastSelection])] != 0) {
                        animFrameMark = clock;
                        following = ballSpeed2;
                    } else {
                        following = 16777216;
                    }
                    setPlayState(following);
                }
                // A dropped catch, with catchChecked set but catchSuccess not, never increments the
                // wicket count.
                if (gameState2 == 4194304 && !endRoundSent && (!catchChecked || catchSuccess)) {
                    roundCounts[currentPlayer]++;
                    endRoundSent = true;
                    lastTick = clock;
                    rebuildScorePanels(false);
                }
                // The sound waits six frames after lastTick.
                if (gameState2 == 4194304 && !catchDone && clock - lastTick >= 6) {
                    SoundManager.playSound(2, false);
                    catchDone = true;
                }
                break;
            case 16384:
                {
                    animFrameMark = clock;
                    int following;
                    // For GameScreen.gameMode 4 to 7, and for gameMode 0 when batStyle is 1 and
                    // oversBowled equals ballsFaced, play goes straight to 4096; otherwise the 8192
                    // banner is shown first and expires into 4096.
                    if (GameScreen.gameMode != 4 && GameScreen.gameMode != 5 && GameScreen.gameMode != 6 && GameScreen.gameMode != 7
                            && (GameScreen.gameMode != 0 || batStyle != 1 || oversBowled != ballsFaced)) {
                        ballSpeed2 = 4096;
                        following = 8192;
                    } else {
                        following = 4096;
                    }
                    setPlayState(following);
                    // The messages are set after setPlayState in the same frame; aimDelta is -1
                    // whenever no team name is shown.
                    if (oversBowled < ballsFaced) {
                        aimDelta = -1;
                        cooldown = GameScreen.getItemOffset(16, 0);
                        break;
                    }
                    // In awayScore 0 the title names the non-batting team through bestScores.
                    if (awayScore == 0) {
                        aimDelta = GameScreen.getItemOffset(8, bestScores[1 - currentPlayer]);
                        cooldown = GameScreen.getItemOffset(16, 1);
                        break;
                    }
                    aimDelta = -1;
                    cooldown = GameScreen.getItemOffset(16, 2);
                    break;
                }
            case 32768:
                // An extra adds one run to the team and the striker, but unlike a run between the
                // wickets it changes neither ballSpeed nor playerIndex.
                ballInAir = true;
                playCounts[currentPlayer]++;
                fielderCount[currentPlayer][findSlot(teamIds[playerIndex])]++;
                aimDelta = -1;
                cooldown = GameScreen.getItemOffset(16, 4);
                animFrameMark = clock;
                ballSpeed2 = 4096;
                setPlayState(8192);
                rebuildScorePanels(false);
                break;
            case 65536:
                advanceFielderFrame();
                // Waits 50 frames while the chase continues.
                if (clock - animFrameMark >= 50) {
                    // With batStyle 1, unless fadeIn is set, the innings ends through 16384;
                    // otherwise play goes to 4096.
                    if (batStyle == 1 && !fadeIn) {
                        setPlayState(16384);
                        break;
                    }
                    setPlayState(4096);
                }
                break;
            case 131072:
                stepPhysics();
                advanceFielderFrame();
                updateBounces();
                if (clock - animFrameMark >= 50) {
                    if (batStyle == 1 && !fadeIn) {
                        setPlayState(16384);
                        break;
                    }
                    // In GameScreen.gameMode 1 or 2, batStyle 1 with oversBowled equal to
                    // ballsFaced also ends the innings through 16384.
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 2 || oversBowled != ballsFaced || batStyle != 1) {
                        setPlayState(4096);
                        break;
                    }
                    setPlayState(16384);
                }
                break;
            case 524288:
                // Same rule as state 65536 without the fadeIn check.
                if (clock - animFrameMark >= 50) {
                    if (batStyle == 1) {
                        setPlayState(16384);
                        break;
                    }
                    setPlayState(4096);
                }
                break;
            case 1048576:
                stepPhysics();
                advanceFielderFrame();
                // The catch sequence runs 80 frames before it is resolved.
                if (clock - animFrameMark >= 80) {
                    setPlayState(2097152);
                }
                break;
            case 2097152:
                animFrameMark = clock;
                // A catch puts the striker out, and lastSelection records who so state 4194304 can
                // check his runs. difficulty2 0 uses commentary type 9, tone 1; difficulty2 1 uses
                // the runs thresholds; other modes only draw a new variant.
                if (catchSuccess) {
                    int outIndex = findSlot(teamIds[playerIndex]);
                    fieldersAvailable[currentPlayer][outIndex] = 0;
                    fielderState[currentPlayer][outIndex] = 2;
                    lastSelection = playerIndex;
                    ballSpeed2 = 131072;
                    if (difficulty2 == 0) {
                        animFrames = 9;
                        animVariant = randomInRange(1, 3) - 1;
                        animType = 1;
                    } else {
                        if (difficulty2 == 1) {
                            int tone;
                            if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 10) {
                                animFrames = 5;
                                tone = 2;
                            } else if (fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 30) {
                                animFrames = 6;
                                tone = 2;
                            } else {
                                animFrames = fielderCount[currentPlayer][findSlot(teamIds[playerIndex])] <= 49 ? 7 : 8;
                                tone = 0;
                            }
                            animType = tone;
                        }
                        animVariant = randomInRange(1, 3) - 1;
                    }
                } else {
                    // Without a catch, ballSpeed2 ends the innings with batStyle 1 and is 4096
                    // otherwise.
                    ballSpeed2 = batStyle == 1 ? 16384 : 4096;
                }
                setPlayState(4194304);
                break;
            case 8388608:
                // The test is strictly greater, so this waits 51 frames.
                if (clock - animFrameMark > 50) {
                    setPlayState(ballSpeed2);
                }
                break;
            case 16777216:
                {
                    stepPhysics();
                    advanceFielderFrame();
                    updateBounces();
                    int textGroup;
                    int textId;
                    // The banner text is 16/8 or 16/9, chosen by the striker's bowlerScores.
                    if (bowlerScores[playerIndex] == 0) {
                        textGroup = 16;
                        textId = 8;
                    } else {
                        textGroup = 16;
                        textId = 9;
                    }
                    // The width is measured on each frame, with 6 added.
                    int bannerWidth = GameScreen.measureEntry(0, GameScreen.getItemOffset(textGroup, textId)) + 6;
                    // wait until the banner has scrolled off the screen
                    if (crowdNoise - batterFrames[1][4] - bannerWidth - 1 - 2 > 240) {
                        // Ends once crowdNoise exceeds 243 plus batterFrames[1][4] plus
                        // bannerWidth; with a width of 100 and batterFrames[1][4] of 10 that is
                        // crowdNoise 354 or more.
                        animFrameMark = clock;
                        setPlayState(ballSpeed2);
                    }
                    break;
                }
            case 33554432:
                // After 50 frames endMatch hands the result on to the menus (47, then 61 or 62).
                if (clock - animFrameMark >= 50) {
                    endMatch();
                }
                break;
            default:
                break;
        }
        // clock does not advance in state 8, so no timeout measured from animFrameMark
        // can expire there.
        if (gameState2 != 8) {
            clock++;
        }
    }

	/**
	 * Besides drawing, this mutates animFrame, animTick, crowdLevel and crowdNoise and plays
	 * sounds, so each call is one animation step. State 4096 draws nothing: it ends the innings
	 * and resets the game instead.
	 */
	private static void drawState(Graphics graphics) {
		GameScreen.setFontIndex(1);
		switch (gameState2) {
		case 1:
		case 4:
		case 262144:
			drawMap(graphics);
			if (gameState2 == 1) {
				// In state 1 the frame counts up once per paint and then holds at 9, so from 0 it
				// reaches 9 after nine paints.
				++animFrame;
				if (animFrame > 9) {
					animFrame = 9;
					break;
				}
			}
			break;
		case 2:
			drawMap(graphics);
			// animFrame moves once every third paint as animTick runs 0, 1, 2 and wraps, looping
			// frames 4 to 7.
			++animTick;
			if (animTick > 2) {
				animTick = 0;
				++animFrame;
				if (animFrame > 7) {
					animFrame = 4;
					break;
				}
			}
			break;
		case 8:
			// These four sub-states show the map. Any other sub-state shows the scene with an
			// overlay chosen by its value.
			if (cameraY == 1 || cameraY == 262144
					|| cameraY == 2 || cameraY == 524288) {
				drawMap(graphics);
			} else {
				drawScene(graphics);
				switch (cameraY) {
				case 16:
				case 32:
					drawBoard(graphics, 270);
					break;
				case 64:
				case 128:
				case 512:
				case 1024:
					// The bowler panel shows only while cellSize is within a limit set by delayA: 15
					// when delayA is 0 and 26 when it is 1. Any other delayA never shows it.
					if ((delayA == 0 && cellSize <= 15)
							|| (delayA == 1 && cellSize <= 26))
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
				drawBoard(graphics, 270);
				break;
			}
			break;
		case 64:
		case 128:
		case 512:
			drawScene(graphics);
			if (difficulty2 == 0) {
				drawBall(graphics);
			} else {
				drawTrajectory(graphics);
			}
			drawBowlerAnim(graphics);
			drawAnnouncement(graphics);
			break;
		case 1024:
			drawScene(graphics);
			drawAnnouncement(graphics);
			if ((delayA == 0 && cellSize <= 15)
					|| (delayA == 1 && cellSize <= 26)) {
				drawBowlerAnim(graphics);
			}
			if (difficulty2 == 1)
				drawTrajectory(graphics);
			break;
		case 2048:
		case 65536:
			drawScene(graphics);
			break;
		case 4096:
			// cameraMode and carFrame are saved before advanceTurn and prepareNextDelivery and put back
			// afterwards. They therefore survive the reset when a tour match goes on to the result
			// screen.
			int savedTourMode = cameraMode;
			int savedTourState = carFrame;
			advanceTurn();
			prepareNextDelivery();
			if (GameScreen.gameMode == 1
					|| GameScreen.gameMode == 2) {
				if (abortFlag || finished) {
					break;
				}
				cameraMode = savedTourMode;
				carFrame = savedTourState;
				setState(16);
				setPlayState(33554432);
				animFrameMark = clock;
				GameScreen.mode = GameScreen.compareResult();
				int animState;
				if (GameScreen.mode == 0) {
					// The result animation depends on the winner and the run margin in playCounts.
					// For example, if team 0 wins 120 to 105, the margin of 15 gives frames 14; at
					// 120 to 115 it gives 15.
					if (playCounts[0] - playCounts[1] >= 10) {
						animFrames = 14;
						animState = 1;
					} else {
						animFrames = 15;
						animState = 1;
					}
				} else if (playCounts[1] - playCounts[0] >= 10) {
					animFrames = 16;
					animState = 2;
				} else {
					animFrames = 17;
					animState = 2;
				}
				animType = animState;
				// Shifts the draw of randomInRange(1, 3) down by one to pick one of three
				// variants.
				animVariant = randomInRange(1, 3) - 1;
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
			if (cameraY == 1 || cameraY == 2) {
				drawMap(graphics);
				if (hintCounter != 0) {
					// hintCounter 1 uses the bowlerData2 record at offset 0 and text entry 6, and
					// 2 uses offset 4 and entry 7. Each record is width, height and the cell's x
					// and y in bowlerImage2.
					int hintOffset = hintCounter == 1 ? 0 : 4;
					int txt = GameScreen.getItemOffset(16, hintCounter == 1 ? 6 : 7);
					// The frame is right-aligned: it starts at 240 minus width minus 6 and is
					// width+6 wide. A 40-pixel cell gives x 194, width 46, ending at 240.
					int w = 240 - bowlerData2[hintOffset] - 6;
					drawFrame(graphics, w, 54, bowlerData2[hintOffset] + 6,
							bowlerData2[hintOffset + 1] + 6 + GameScreen.lineHeights[0]);
					graphics.setClip(w + 3, 59,
							bowlerData2[hintOffset], bowlerData2[hintOffset + 1]);
					graphics.drawImage(bowlerImage2,
							w + 3 - bowlerData2[hintOffset + 2],
							59 - bowlerData2[hintOffset + 3],
							Graphics.TOP | Graphics.LEFT);
					// The full clip is restored before the text so the label is not cut to the
					// sprite cell.
					graphics.setClip(0, 0, 240, 320);
					GameScreen.setFontIndex(0);
					GameScreen
							.drawEntryAt(graphics, txt,
									w + (bowlerData2[hintOffset] >> 1) + 3,
									54 + bowlerData2[hintOffset + 1] + 3,
									17, false);
				}
			} else {
				drawScene(graphics);
				if (batterScores[playerIndex] == 4) {
					graphics.setColor(237, 247, 131);
					GameScreen.updateParticles(graphics, 10, 1);
				}
			}
			drawMessageBox(graphics, animFrames, animVariant, animType);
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
			// crowdData[1] puts the panel top that far above the midline 160.
			int yc = 160 - crowdData[1];
			drawPanel(graphics, 2, yc, 236);
			graphics.setClip(0, 0, 240, 320);
			GameScreen.drawEntryAt(
					graphics,
					GameScreen.getItemOffset(10,
							bestScores[currentPlayer] * 14 + teamIds[markerIndex]),
					6, yc, 20, false);
			GameScreen.drawPlayerCard(graphics, 160, teamIds[markerIndex]);
			break;
		case 16777216:
			drawScene(graphics);
			// crowdLevel advances every third paint and cycles 0 to 3. It selects a six-byte
			// record in every batterFrames row: width, height, sheet x and y, then anchor x and y.
			++crowdDensity;
			if (crowdDensity > 2) {
				crowdDensity = 0;
				++crowdLevel;
				if (crowdLevel == 4) {
					crowdLevel = 0;
				}
			}
			int txt = GameScreen.getItemOffset(16,
					bowlerScores[playerIndex] == 0 ? 8 : 9);
			int msgWidth = GameScreen.measureEntry(0, txt) + 6;
			int y1 = 0;
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(24, 65, 49);
			// The message box is a dark rectangle one pixel larger on each side with a lighter
			// fill inside. It is placed just left of sprite 1's left edge at crowdNoise minus its
			// anchor.
			graphics.fillRect(
					crowdNoise - batterFrames[1][4] - msgWidth - 1 - 2,
					280 - (GameScreen.lineHeights[y1] >> 1) - 1,
					msgWidth + 2, GameScreen.lineHeights[y1] + 2);
			graphics.setColor(83, 139, 106);
			graphics.fillRect(
					crowdNoise - batterFrames[1][4] - msgWidth - 2,
					280 - (GameScreen.lineHeights[y1] >> 1),
					msgWidth, GameScreen.lineHeights[y1]);
			GameScreen.setFontIndex(0);
			GameScreen.drawEntryAt(graphics, txt,
					crowdNoise - batterFrames[1][4] - msgWidth + 3 - 2,
					280 - (GameScreen.lineHeights[y1] >> 1) - 1,
					20, false);
			int f = crowdLevel * 6;
			for (int fc = 0; fc < 3; fc++) {
				graphics.setClip(crowdNoise - batterFrames[fc][f + 4],
						280 - batterFrames[fc][f + 5],
						batterFrames[fc][f], batterFrames[fc][f + 1]);
				graphics.drawImage(batterImages[fc], crowdNoise
						- batterFrames[fc][f + 4] - batterFrames[fc][f + 2],
						280 - batterFrames[fc][f + 5]
								- batterFrames[fc][f + 3], Graphics.TOP
								| Graphics.LEFT);

			}
			// The sprites slide right 3 pixels per paint. Sound 3 plays once, on the paint that
			// carries crowdNoise from below 10 to 10 or more, for example 9 to 12. Sound 2 then
			// plays once, after more than 1000 ms, with catchDone stopping a repeat.
			int ptt = crowdNoise;
			crowdNoise += 3;
			if (ptt < 10 && crowdNoise >= 10) {
				SoundManager.playSound(3, false);
				lastTick = (int) System.currentTimeMillis();
				catchDone = false;
				break;
			} else if (crowdNoise > 10 && !catchDone) {
				if ((int) System.currentTimeMillis() - lastTick > 1000) {
					SoundManager.playSound(2, false);
					catchDone = true;
					break;
				}
			}
			break;
		}
	}

	private static void drawTrajectory(Graphics graphics) {
		// The ball and piece appear only once the ball's whole y passes a limit set by the batting
		// team's stat [2]. With no batter score and stat 5 the limit is 300-150=150; otherwise it
		// is -6 times the stat.
		int r2 = batterScores[playerIndex] == 0 ? 300 - playerStats[teamIds[playerIndex]][2] * 30
				: -(playerStats[teamIds[playerIndex]][2] * 6);
		if (ballPos[1] >> 16 > r2) {
			drawBall(graphics);
			drawPiece(graphics);
		}
	}

	/**
	 * Draws a 240x50 framed board at y, with a centre image at x 120, y+25 and four side slots
	 * around it, marking sides that hold a fielder in the current cell. levelData2 rectangles are
	 * six bytes each: 0 to 3 are the sides, 4 to 7 are the aim highlights from byte 24, and 8 is
	 * the centre from byte 48.
	 */
	public static void drawBoard(Graphics graphics, int y) {
		int i = 0;
		int cy = y + 25;
		// Top-left corners of the top, right, bottom and left side images, placed from the centre
		// image's half width and height.
		int[][] arrowPositions = {
				{
						120 - (levelData2[0] >> 1),
						cy - (levelData2[49] >> 1)
								- levelData2[1] },
				{
						120 + (levelData2[48] >> 1),
						cy - (levelData2[7] >> 1) },
				{
						120 - (levelData2[12] >> 1),
						cy + (levelData2[49] >> 1) },
				{ 120 - (levelData2[48] >> 1)
						- levelData2[18],
						cy - (levelData2[19] >> 1) } };
		int[] arrowMap = { 0, 3, 1, 2 };
		int[] pieceMap = { -1, 1, 2, 7, 0, 9, 10, 8, 3, 4, 5, 6, 11 };
		int[][] fieldPositions = { { 4, 3, -1 },
				{ 2, 9, 6 },
				{ 8, 7, -1 },
				{ 1, 10, 5 } };
		int[] imgrotmap = { -1, -1, -1, -1 };
		int[] insertmap = { 0, 2, 3, 1 };
		GameScreen.setFontIndex(1);
		drawFrame(graphics, 0, y, 240, 50);
		if (mode == 16) {
			graphics.setClip(0, 0, 240, 320);
			if (gameState2 == 16
					|| (gameState2 == 8 && cameraY == 16)) {
				// In mode 16, while the side is being picked, an arrow above the board marks the
				// direction: at x 60 for -1, otherwise at x 180.
				int yy = y - 5 - arrowRects[1];
				if (direction == -1) {
					graphics.setClip(60
                            - (arrowRects[6] >> 1), yy,
							arrowRects[6], arrowRects[7]);
					graphics.drawImage(arrowImage, 60
                            - (arrowRects[6] >> 1)
                            - arrowRects[8], yy - arrowRects[9],
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setClip(180
                            - (arrowRects[0] >> 1), yy,
							arrowRects[0], arrowRects[1]);
					graphics.drawImage(arrowImage, 180
                            - (arrowRects[0] >> 1)
                            - arrowRects[2], yy - arrowRects[3],
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		int yc = y + 25 + i;
		graphics.setClip(120 - (levelData2[48] >> 1),
				yc - (levelData2[49] >> 1),
				levelData2[48], levelData2[49]);
		graphics.drawImage(backImage, 120 - (levelData2[48] >> 1)
                - levelData2[50], yc - (levelData2[49] >> 1) - levelData2[51], Graphics.TOP
				| Graphics.LEFT);
		// Each side checks the four slots levelData3[cellIndex][3..6] against the resolveMove
		// result or against that side's field positions. When a slot matches, k is left pointing
		// at it for the label below.
		for (i = 0; i < arrowPositions.length; i++) {
			boolean f = false;
			int fielderToCheck = resolveMove(i, cellIndex);
			int j = 0;
			int k = 0;
			// look for a fielder of this cell placed on one of the side's positions
			while (!f && j < fieldPositions[i].length) {
				k = 0;
				while (!f && k < 4) {
					if ((fielderToCheck != -1 && levelData3[cellIndex][3 + k] == fielderToCheck)
							|| (levelData3[cellIndex][3 + k] != 0 && levelData3[cellIndex][3 + k] == fieldPositions[i][j])) {
						f = true;
					} else {
						k++;
					}
				}
				if (!f) {
					j++;
				}
			}
			if (f) {
				int yyc = i * 6;
				graphics.setClip(arrowPositions[i][0], arrowPositions[i][1]
						+ 0, levelData2[yyc], levelData2[yyc + 1]);
				graphics.drawImage(backImage, arrowPositions[i][0]
						- levelData2[yyc + 2], arrowPositions[i][1]
						- levelData2[yyc + 3] + 0, Graphics.TOP
						| Graphics.LEFT);
				graphics.setClip(0, 0, 240, 320);
				int txt = GameScreen.getItemOffset(17,
						pieceMap[levelData3[cellIndex][3 + k]]);
				// Stores the piece index in the slot insertmap gives the side: top 0, left 1,
				// right 2, bottom 3. arrowMap maps aimIndex back to the same sides, so
				// imgrotmap[aimIndex] is the piece on the highlighted side. For example, aimIndex
				// 1 is side 3, stored at slot 1.
				imgrotmap[insertmap[i]] = pieceMap[levelData3[cellIndex][3
						+ k]];
				int xx = 0;
				int yy = y + 25 + 0;
				// Labels sit centred above the top image, right of the right image, centred below
				// the bottom image and left of the left image, each 1 pixel clear.
				switch (i) {
				case 0:
					xx = 120 - (GameScreen.measureEntry(1, txt) >> 1);
					yy = arrowPositions[0][1] - GameScreen.lineHeights[1] + 0;
					break;
				case 1:
					xx = arrowPositions[1][0] + levelData2[yyc] + 1;
					yy -= (GameScreen.lineHeights[1] >> 1);
					break;
				case 2:
					xx = 120 - (GameScreen.measureEntry(1, txt) >> 1);
					yy = arrowPositions[2][1] + levelData2[yyc + 1] - 1;
					break;
				case 3:
					xx = arrowPositions[3][0] - GameScreen.measureEntry(1, txt) - 1;
					yy -= (GameScreen.lineHeights[1] >> 1);
					break;
				}
				GameScreen
						.drawEntryAt(graphics, txt, xx, yy, 20, false);
			}
		}
		if (mode == 16
				&& (gameState2 == 32 || (gameState2 == 8 && cameraY == 32))) {
			int yyc = 24 + arrowMap[aimIndex] * 6;
			graphics.setClip(
					arrowPositions[arrowMap[aimIndex]][0],
					arrowPositions[arrowMap[aimIndex]][1]
							+ 0, levelData2[yyc], levelData2[yyc + 1]);
			graphics.drawImage(backImage, arrowPositions[arrowMap[aimIndex]][0]
					- levelData2[yyc + 2],
					arrowPositions[arrowMap[aimIndex]][1]
							- levelData2[yyc + 3] + 0, Graphics.TOP
							| Graphics.LEFT);
			yyc = imgrotmap[aimIndex] * 6;
			int aimStackX = 0;
			// The aimed piece's card is drawn at the right screen edge when direction is 1 and at
			// the left edge otherwise, sitting on top of the board.
			if (direction == 1) {
				aimStackX = 240 - pieceRects[yyc];
			} else {
				aimStackX = 0;
			}
			int aimStackY = y - pieceRects[yyc + 1] + 0;
			graphics.setClip(aimStackX, aimStackY,
					pieceRects[yyc],
					pieceRects[yyc + 1]);
			graphics.drawImage(imageLogo, aimStackX - pieceRects[yyc + 2],
					aimStackY - pieceRects[yyc + 3], Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Fills a dark box, then paints 7 top rows and 6 bottom rows from RGB triples, then clips four
	 * corner cells of cloudImage from frameRects. The bottom rows are painted later, so they win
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
		graphics.drawImage(cloudImage, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(x + w - frameRects[6], y, frameRects[6],
				frameRects[7]);
		graphics.drawImage(cloudImage, x + w - frameRects[6] - frameRects[8], y
				- frameRects[9], Graphics.TOP | Graphics.LEFT);
		graphics.setClip(x, y + h - frameRects[13], frameRects[12],
				frameRects[13]);
		graphics.drawImage(cloudImage, x - frameRects[14], y + h
				- frameRects[13] - frameRects[15], Graphics.TOP
				| Graphics.LEFT);
		graphics.setClip(x + w - frameRects[18], y + h - frameRects[19],
				frameRects[18], frameRects[19]);
		graphics.drawImage(cloudImage, x + w - frameRects[18] - frameRects[20],
				y + h - frameRects[19] - frameRects[21], Graphics.TOP
						| Graphics.LEFT);
	}

	private static void drawBall(Graphics graphics) {
		int r6 = 0;
		int r7 = 0;
		// On difficulty2 1, once the batter has scored, the drawn ball jitters by a random offset
		// in each axis every paint, making its path harder to read.
		if (difficulty2 == 1 && batterScores[playerIndex] > 0) {
			r6 = randomInRange(1, 30) - 15;
			r7 = randomInRange(1, 30) - 15;
		}
		// 16.16 scale factor shrinking the ball with distance
		int zc = 65536 - (ballPos2[1] << 16) / 2256;
		int[] xy = projectCamera(ballPos2[0] + r6, ballPos2[1] + r7, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.setGrayScale(0);
		// The black ellipse is drawn 1 pixel larger on every side under the red one, forming an
		// outline.
		graphics.fillArc(xy[0] - (8 * zc >> 16) - 1, xy[1] - (4 * zc >> 16)
				- 1, (16 * zc >> 16) + 2, (8 * zc >> 16) + 2, 0, 360);
		graphics.setColor(255, 0, 0);
		graphics.fillArc(xy[0] - (8 * zc >> 16), xy[1] - (4 * zc >> 16),
				16 * zc >> 16, 8 * zc >> 16, 0, 360);
	}

	private static void drawPiece(Graphics graphics) {
		// Same index table as pieceMap in drawBoard; difficulty picks a six-byte pieceRects
		// record.
		int[] offsetmap = { -1, 1, 2, 7, 0, 9, 10, 8, 3, 4, 5, 6, 11 };
		int yyc = offsetmap[difficulty] * 6;
		int xx = 0;
		if (direction == 1) {
			xx = 240 - pieceRects[yyc];
		} else {
			xx = 0;
		}
		// The piece sits three times crowdData[1] down from the top, at the right edge for
		// direction 1 and the left edge otherwise.
		int yy = crowdData[1] * 3;
		graphics.setClip(xx, yy, pieceRects[yyc], pieceRects[yyc + 1]);
		graphics.drawImage(imageLogo, xx - pieceRects[yyc + 2], yy
				- pieceRects[yyc + 3], Graphics.TOP | Graphics.LEFT);
	}

	private static void resolveHit() {
		// ball has reached the boundary: award four, or six if it did not bounce
		if ((ballPos[0] >> 16)
				* (ballPos[0] >> 16)
				+ (ballPos[1] >> 16)
				* (ballPos[1] >> 16) >= 26853124) {
			// ballSpeed runs already credited for this ball are taken off the total and the team's
			// column, and 4 or 6 is then added. With ballSpeed 1 a four adds 3 overall.
			playCounts[currentPlayer] -= ballSpeed;
			int index = findSlot(teamIds[ilidx]);
			fielderCount[currentPlayer][index] -= ballSpeed;
			// An odd ballSpeed sets playerIndex back to ilidx.
			if (ballSpeed % 2 == 1) {
				playerIndex = ilidx;
			}
			if (ballPos[9] == 1) {
				playCounts[currentPlayer] += 6;
				fielderCount[currentPlayer][index] += 6;
				++lastDecision;
				// hintCounter tells state 131072 in drawState which hint box and text to show, 1
				// for four and 2 for six.
				hintCounter = 2;
				SoundManager.playSound(2, false);
				int animState;
				if (difficulty2 == 1) {
					animFrames = 2;
					animState = 1;
				} else {
					animFrames = 4;
					animState = 2;
				}
				animType = animState;
			} else {
				playCounts[currentPlayer] += 4;
				fielderCount[currentPlayer][index] += 4;
				hintCounter = 1;
				SoundManager.playSound(5, false);
				int animState;
				if (difficulty2 == 1) {
					animFrames = 1;
					animState = 1;
				} else {
					animFrames = 3;
					animState = 2;
				}
				animType = animState;
			}
			animVariant = randomInRange(1, 3) - 1;
			animFrameMark = clock;
			// The screen change comes after the runs and animation fields are set, so the next
			// paint shows the new score and hint.
			ballSpeed2 = 4096;
			setPlayState(131072);
			rebuildScorePanels(false);
		}
	}

	/**
	 * The ball counts as at rest when all three whole velocity parts are zero and the whole part
	 * of ballPos[2]-8 is at most zero. ballPos[10] stamps the clock only once, so the 50-tick wait
	 * before leaving for 16384 or 4096 is not restarted every call.
	 */
	private static void checkHold() {
		if (ballPos[3] >> 16 == 0 && ballPos[4] >> 16 == 0
				&& ballPos[5] >> 16 == 0 && ballPos[2] - 8 >> 16 <= 0
				&& ballPos[10] == 0) {
			ballPos[10] = 1;
			animFrameMark = clock;
		}
		if (ballPos[10] == 1 && animStep == 0
				&& clock - animFrameMark >= 50) {
			setPlayState(batStyle == 1 ? 16384
					: 4096);
		}
	}

	/**
	 * Moves the marker on axis i by flashTimer and reverses at endPosLeft going up or endPosRINGER
	 * going down, so it can overshoot by up to one step. drift grows 20 per call into both 16.16 y
	 * values, so from -1140 the next call reaches -1120, launches the ball and moves to state
	 * 1024.
	 */
	private static void moveBall(int i, int endPosLeft, int endPosRINGER) {
		int step = flashTimer;
		ballPos2[i] += step;
		if (step > 0 && ballPos2[i] >= endPosLeft) {
			flashTimer = -bounceTimer;
		} else if (step < 0 && ballPos2[i] <= endPosRINGER) {
			flashTimer = bounceTimer;
		}
		drift += 20;
		fielderPositions[1][1] = drift << 16;
		ballPos[1] = drift << 16;
		if (drift >= -1128) {
			resetPhysics();
			setPlayState(1024);
		}
	}

	private static void resetPhysics() {
		// Launch speed uses integer division: a cell value of 5 gives 13 + 10/4 = 15. difficulty 8
		// cuts that to two-thirds, giving 10.
		int v = 13 + (levelData3[cellIndex][0] * 2) / 4;
		if (difficulty == 8) {
			v = (v << 1) / 3;
		}
		ballPos[0] = direction * 157 << 16;
		// Start y is -564 in 16.16, and the 36962304 added below is the same offset, giving the
		// marker's distance from the start.
		ballPos[1] = -36962304;
		// Differences are scaled down by 16 before lookupAngle. Angles live on a 512-step circle
		// masked with 511, and adding 128 is a quarter turn.
		int angle1 = lookupAngle(((ballPos2[0] << 16) - ballPos[0]) >> 4,
				((ballPos2[1] << 16) + 36962304) >> 4) << 8;
		// The second angle sets elevation from the ground distance, which is the y gap divided by
		// the quarter-turn table value of the aim angle.
		int angle2 = lookupAngle(
				38400,
				((ballPos2[1] << 16) + 36962304)
						/ tableLookup((angle1 >> 8) + 128 & 511) << 8) << 8;
		ballPos[3] = v * tableLookup(angle1 >> 8 & 511);
		ballPos[5] = -(v * tableLookup(angle2 >> 8 & 511));
		ballPos[4] = v * tableLookup((angle2 >> 8) + 128 & 511);
		int[] counters;
		int column;
		// Both branches use row 1 - fielderStart; direction only picks the column, 1 for -1 and 0
		// otherwise, so each launch counts one ball for that side.
		if (direction == -1) {
			counters = ballCounters[1 - fielderStart];
			column = 1;
		} else {
			counters = ballCounters[1 - fielderStart];
			column = 0;
		}
		++counters[column];
	}
		
	public static int level;

	private static int runnerX;
	
	private static int actIndex;
	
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
            
			if (!isOut) {
				// Lateral acceleration builds up each step once y passes 590 or 700, so drift
				// grows over time; e.g. levelData3 value 10 with palette2 not 2 gives 6144 + 1280
				// = 7424 subtracted per step.
				if (difficulty == 1 && (ballPos[1] >> 16) > 590) {
					ballPos[11] -= 6144 + (levelData3[cellIndex][2] << 7)
							+ (palette2 == 2 ? 1 << 12 : 0);
				} else if (difficulty == 2 && (ballPos[1] >> 16) > 700) {
					ballPos[11] += 6144 + (levelData3[cellIndex][2] << 8)
							+ (palette2 == 2 ? 1 << 12 : 0);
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
            
			// Before the first floor contact, unless isOut, z speed is constant, so the ball
			// travels without falling.
			if (ballPos[9] > 0 || isOut) {
				ballPos[5] -= 0x8000; // gravity
			}
			if (ballPos[2] - 8 <= 0) { // the ball reaches the floor
				// Only the first contact changes direction; later contacts just clear
				// awaitingInput and are damped.
				if (ballPos[9] == 0) {
				    
					int rand2 = 0;
					int row = ballPos[0] < 0 ? 0 : 1;
					// Zone size and bonus grow with the counter: 6–11 gives a half-width of 24
					// around centre 10, 12–17 gives 20, and 18 and up gives a half-width of 33
					// around 30; rand2 is drawn within ±5 only if the ball lands inside.
					if (ballCounters[fielderStart][row] > 5) {
						int rand = 0;
						int leftEdge, rightEdge, topEdge, bottomEdge;
						if (ballCounters[fielderStart][row] < 12) {
							leftEdge = (bowlTable[fielderStart * 2 + row][0] - 24) << 16;
							rightEdge = (bowlTable[fielderStart * 2 + row][0] + 24) << 16;
							bottomEdge = (bowlTable[fielderStart * 2 + row][1] + 140) << 16;
							topEdge = (bowlTable[fielderStart * 2 + row][1] - 57) << 16;
							rand = 10;
						} else if (ballCounters[fielderStart][row] < 18) {
							leftEdge = (bowlTable[fielderStart * 2 + row][0] - 27) << 16;
							rightEdge = (bowlTable[fielderStart * 2 + row][0] + 35) << 16;
							bottomEdge = (bowlTable[fielderStart * 2 + row][1] + 140) << 16;
							topEdge = (bowlTable[fielderStart * 2 + row][1] - 42) << 16;
							rand = 20;
						} else {
							leftEdge = (bowlTable[fielderStart * 2 + row][0] - 33) << 16;
							rightEdge = (bowlTable[fielderStart * 2 + row][0] + 33) << 16;
							bottomEdge = (bowlTable[fielderStart * 2 + row][1] + 140) << 16;
							topEdge = (bowlTable[fielderStart * 2 + row][1] - 66) << 16;
							rand = 30;
						}
						// If the ball is inside the zone.
						if (ballPos[0] >= leftEdge && ballPos[0] <= rightEdge && ballPos[1] <= bottomEdge
								&& ballPos[1] >= topEdge) {
							rand2 = randomInRange(rand - 5, rand + 5);
						}
					}
					int rand3 = 0, difpitch = 0;
					// rand3 and difpitch add fixed extras of 3 for particular palette2,
					// difficulty, delayA and aimIndex combinations.
					switch (palette2) {
					case 0:
						switch (difficulty) {
						case 1:
						case 2:
						case 5:
						case 6:
						case 9:
						case 10:
						case 11:
						case 12:
							rand3 = 3;
						}
						break;
					case 1:
						if (difficulty == 4) {
							difpitch = 3;
						} else if (delayA == 1 && aimIndex != 3) {
							if ((aimIndex == 1 || aimIndex == 2)) {
								rand3 = 3;
							}
							difpitch = 3;
						}
						break;
					case 2:
					case 3:
						if (difficulty == 4) {
							difpitch = 3;
						}
					}
					// Vertical speed is multiplied by 8 before the damping below, giving the first
					// bounce its height.
					ballPos[5] = ballPos[5] << 3;
					// Cases 3, 4, 7 and 8 push y speed in whole units, while 5, 6 and 9 to 12 push
					// x speed in half units; e.g. case 6 with levelData3 value 15, rand2 0 and
					// rand3 3 gives (-2+3+0+3)<<15 = 131072, i.e. 2.0 units per step.
					switch (difficulty) {
					case 8:
						ballPos[4] += rand2 << 16;
						break;
					case 7:
						ballPos[4] += (levelData3[cellIndex][2] >> 1 << 16) + (rand2 << 16);
						ballPos[5] = ballPos[5] >> 1;
						break;
					case 6:
					case 9:
						ballPos[3] += (-2 + levelData3[cellIndex][2] / 5 + rand2 + rand3) << 15;
						break;
					case 5:
					case 10:
						ballPos[3] -= (-2 + levelData3[cellIndex][2] / 5 + rand2 + rand3) << 15;
						break;
					case 11:
						ballPos[3] += (-2 + (levelData3[cellIndex][2] >> 1) + rand2 + rand3) << 15;
						break;
					case 12:
						ballPos[3] -= (-2 + (levelData3[cellIndex][2] >> 1) + rand2 + rand3) << 15;
						break;
					case 3:
						ballPos[4] += (levelData3[cellIndex][2] >> 1 << 16) + (rand2 << 16) + (difpitch << 16);
						break;
					case 4:
						ballPos[4] += difpitch << 16;
						break;
					}
				} else {
					awaitingInput = false;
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
				int temp = ballPos[3];
				ballPos[3] = (ballPos[3] * 179) >> 8;
				if ((temp >= 0 && ballPos[3] < 0) || (temp < 0 && ballPos[3] >= 0)) {
					ballPos[3] = -ballPos[3];
				}
				temp = ballPos[4];
				ballPos[4] = (ballPos[4] * 179) >> 8;
				if ((temp >= 0 && ballPos[4] < 0) || (temp < 0 && ballPos[4] >= 0)) {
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
				// ballPos[9] counts floor contacts; the catch check in advanceFielderFrame reads
				// it.
				ballPos[9]++;
				predictLanding(0);
			}
		}
	}
	
	// Bowler animation.
	private static void drawBowlerAnim(Graphics g) {
		// Frames advance every third call except in state 8; while drift is below -1428, playback
		// loops from frame 7 back to 4 (delayA 0) or from 19 back to 16 (delayA 1).
		if (gameState2 != 8) {
			delayC++;
			if (delayC > 2) {
				delayC = 0;
				cellSize++;
				if (delayA == 0 && drift < -1428 && cellSize > 7) {
					cellSize = 4;
				} else if (delayA == 1 && drift < -1428 && cellSize > 19) {
					cellSize = 16;
				}
			}
		}
		// The panel is bowlerData[0]+22 wide and sits on the right edge when direction is 1, on
		// the left otherwise, within a 240x320 area.
		int c = direction == 1 ? 240 - (bowlerData[0] + 22 + 0) : 0;
		g.setClip(0, 0, 240, 320);
		g.setGrayScale(0);
		g.fillRect(c, 254, bowlerData[0] + 22 + 0, 66);
		g.setColor(78, 141, 18);
		g.fillRect(c + 1, 255, bowlerData[0] + 9 + 0, 64);
		int d = (cellSize * 6);
		int yOffset = 5;
		if (delayA == 0) {
			yOffset = 7;
		}
		// Clipping to the frame rectangle and drawing the whole image shifted by the frame's
		// source offset shows one frame of the sheet; anchor 20 is TOP|LEFT.
		g.setClip(
				c + 12
						- (bowlerData[d + 4] & 0xff),
				320
						- (bowlerData[d + 5] & 0xff)
						- yOffset,
				(bowlerData[d] & 0xff),
				(bowlerData[d + 1] & 0xff));
		g.drawImage(bowlerImage, c + 12 - (bowlerData[d + 2] & 0xff)
				- (bowlerData[d + 4] & 0xff), 320 - yOffset
				- (bowlerData[d + 3] & 0xff)
				- (bowlerData[d + 5] & 0xff), 20);
		// Meter height in pixels; e.g. drift -1848 with delayA 0 gives (-720)/(-36) = 20.
		int index = (delayA == 0 ? -36 : -18);
		index = (drift + 1128) / index;
		int c2[][] = {
				{ 0, 128, 0 }, { 30, 135, 0 }, { 61, 142, 0 }, { 91, 149, 0 }, { 122, 156, 0 }, { 153, 163, 0 },
				{ 183, 170, 0 }, { 214, 177, 0 }, { 245, 185, 0 }, { 243, 159, 0 }, { 241, 133, 0 }, { 239, 106, 0 },
				{ 237, 80, 0 }, { 235, 53, 0 }, { 233, 27, 0 }, { 220, 0, 0 } };
		// Sixteen 4-pixel colour bands from y 255 are drawn, and the clip reveals only the bottom
		// index pixels of them.
		g.setClip(0, 320 - 1 - index, 240, index);
		for (int c1 = 0; c1 < 16; c1++) {
	    	g.setColor(c2[c1][0], c2[c1][1], c2[c1][2]);
	    	g.fillRect(c + bowlerData[0] + 10 + 1 + 0, 255 + ( c1 << 2 ), 10, 4);
	    }
	}

	private static void advanceItemFrame() {
		aimY++;
		if (aimY > 0) {
			aimY = 0;
			// With no item chosen and a batter score of 4, the value is pinned to 30.
			if (chosenItem == -1 && batterScores[playerIndex] == 4) {
				cameraMode = 30;
			}
			switch (chosenItem) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Steps along scoreCurve for the item until the value hits the animFrameLimits
				// target, then jumps to the curve's last entry; isBatting is set for every item
				// except 4.
				if (cameraMode != animFrameLimits[chosenItem]) {
					aimX++;
				} else {
					aimX = scoreCurve[chosenItem].length - 1;
					if (chosenItem != 4) {
						isBatting = true;
					}
				}
				cameraMode = scoreCurve[chosenItem][aimX];
				break;
			case -1:
				if (batterScores[playerIndex] == 4) {
					cameraMode = 30;
				} else {
					aimX++;
					if (aimX > idleFrames.length - 1) {
						aimX = 0;
					}
					cameraMode = idleFrames[aimX];
				}
				break;
			}
		}
	}

	/**
	 * Advances the fielder animation every second call; on reaching the zone's last frame it holds
	 * there and stops the ball.
	 */
	private static void advanceFielderFrame() {
		// Six zones of eight frame indices each; zones 2 and 3, and 4 and 5, share the same
		// frames.
		int[][] fielderZones = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 16, 17, 18, 19, 20, 21, 22, 23 },
				{ 25, 26, 27, 28, 29, 30, 31, 32 }, { 25, 26, 27, 28, 29, 30, 31, 32 },
				{ 8, 9, 10, 11, 12, 13, 14, 15 }, { 8, 9, 10, 11, 12, 13, 14, 15 } };
		if (fielderZone != -1) {
			menuIndex++;
			if (menuIndex > 1) {
				menuIndex = 0;
				focusSlot++;
				if (focusSlot > fielderZones[fielderZone].length - 1) {
					focusSlot = fielderZones[fielderZone].length - 1;
					ballPos[3] = 0;
					ballPos[4] = 0;
					ballPos[5] = 0;
					// If the ball was caught.
					if (isOut && ballPos[9] == 1) {
						int id = findSlot(teamIds[playerIndex]);
						fieldersAvailable[currentPlayer][id] = 0;
						fielderState[currentPlayer][id] = 1;
						lastSelection = playerIndex;
						markBatsmanOut();
						lastMovedId = 0;
						animFrameMark = clock;
						setPlayState(0x400000);
						aimDelta = -1;
						cooldown = GameScreen.getItemOffset(16, 3);
						ballSpeed2 = 131072;
						
						int type;
						// With difficulty2 1 the frame count rises with fielderCount (up to 10
						// gives 5, up to 30 gives 6, up to 49 gives 7, above that 8); otherwise it
						// is always 11 with type 1.
						if (difficulty2 == 1) {
							if (fielderCount[currentPlayer][id] <= 10) {
								animFrames = 5;
								type = 2;
							} else if (fielderCount[currentPlayer][id] <= 30) {
								animFrames = 6;
								type = 2;
							} else if (fielderCount[currentPlayer][id] <= 49) {
								animFrames = 7;
								type = 0;
							} else {
								animFrames = 8;
								type = 0;
							}
						} else {
							animFrames = 11;
							type = 1;
						}
						animType = type;
						// randomInRange(1, 3) shifted down by one so it starts at 0.
						animVariant = randomInRange(1, 3) - 1;
					}
				}
				carFrame = fielderZones[fielderZone][focusSlot];
			}
		}
	}

	private static void updateBounces() {
		if (active && highlightIndex > 0) {
			// dialogY rises once every three calls, capped at 5, only when delayA is 0.
			if (delayA == 0) {
				dialogTimer++;
				if (dialogTimer > 2) {
					dialogTimer = 0;
					dialogY++;
					if (dialogY > 5) {
						dialogY = 5;
					}
				}
			}
			bailTimer++;
			if (bailTimer > 1) {
				bailTimer = 0;
				// Toggles between 0 and 1 every second call while ballHeld, and is forced to 0
				// otherwise.
				ballsBowled = ballHeld ? 1 - ballsBowled : 0;
			}
			// Each matchLog row holds x, y, z then their speeds in 16.16 fixed point; gravity
			// takes one unit of z speed per step.
			for (int i = 0; i < 2; i++) {
				matchLog[i][0] += matchLog[i][3];
				matchLog[i][1] += matchLog[i][4];
				matchLog[i][2] += matchLog[i][5];
				matchLog[i][5] -= 0x10000;
				if (matchLog[i][2] < 0) {
					// Bounce damping.
					matchLog[i][5] = -((matchLog[i][5] * 3) >> 3);
					matchLog[i][3] = (matchLog[i][3] * 3) >> 2;
					matchLog[i][4] = (matchLog[i][4] * 3) >> 2;
					matchLog[i][2] = 0;
				}
				// End of the bounces.
				if ((matchLog[i][5] >> 16) <= 0 && (matchLog[i][2] >> 16) <= 0) {
					ballHeld = false;
					matchLog[i][5] = 0;
					matchLog[i][3] = 0;
					matchLog[i][4] = 0;
					matchLog[i][2] = 0;
				}
			}
		}
	}

	private static void initBounce() {
		for (int i = 0; i < 2; i++) {
			// Random x speed around zero and positive y and z speeds in whole units start both
			// objects; ballHeld then lets updateBounces run them.
			matchLog[i][3] = (randomInRange(1, 20) - 10) << 16;
			matchLog[i][4] = randomInRange(5, 15) << 16;
			matchLog[i][5] = randomInRange(5, 15) << 16;
		}
		ballHeld = true;
	}
	
	private static int chooseAimIndex() {
		// Trigger line offset: 150 minus stat column 2, doubled once the batter has scored; e.g.
		// stat 100 puts the line at 834, or 784 after scoring.
		int rand = +(batterScores[playerIndex] == 0 ? 150 - playerStats[teamIds[playerIndex]][2]
		        : (150 - playerStats[teamIds[playerIndex]][2]) << 1);
		int x = 1000000, j = -1, j2 = -1;
		// Fires only on the step where y crosses the line, comparing the saved previous y with the
		// current y.
		if ((ballPos[7] >> 16) < 884 - rand && (ballPos[1] >> 16) >= 884 - rand) {
			for (int i = 0; i < offsetTable.length; i++) {
				if (playerStats[teamIds[playerIndex]][0] == 1) {
					// Squared x-z distance to each mark; j keeps the nearest, and j2 keeps the
					// best one j replaced, which is not always the second nearest.
					if (((ballPos[0] >> 16) - offsetTable[i][0])
							* ((ballPos[0] >> 16) - offsetTable[i][0])
							+ ((ballPos[2] >> 16) - offsetTable[i][1])
									* ((ballPos[2] >> 16) - offsetTable[i][1]) < x) {
						j2 = j;
						x = ((ballPos[0] >> 16) - offsetTable[i][0])
								* ((ballPos[0] >> 16) - offsetTable[i][0])
								+ ((ballPos[2] >> 16) - offsetTable[i][1])
										* ((ballPos[2] >> 16) - offsetTable[i][1]);
						j = i;
					}
				} else {
					if (((ballPos[0] >> 16) - (-offsetTable[i][0]))
							* ((ballPos[0] >> 16) - (-offsetTable[i][0]))
							+ ((ballPos[2] >> 16) - offsetTable[i][1])
									* ((ballPos[2] >> 16) - offsetTable[i][1]) < x) {
						j2 = j;
						x = ((ballPos[0] >> 16) - (-offsetTable[i][0]))
								* ((ballPos[0] >> 16) - (-offsetTable[i][0]))
								+ ((ballPos[2] >> 16) - offsetTable[i][1])
										* ((ballPos[2] >> 16) - offsetTable[i][1]);
						j = i;
					}
				}
			}
		}
		int k = -1;
		// Marks 4 and 5 are treated as one target and picked between at random.
		if (j == 5 || j == 4) {
			if (randomInRange(1, 2) == 1) {
				k = 5;
			} else {
				k = 4;
			}
		} else {
			// 3 times in 4 the nearest mark is taken, otherwise the previous one.
			if (randomInRange(1, 4) <= 3) {
				k = j;
			} else {
				k = j2;
			}
		}
		// A 4 or 6 becomes 6 when the roll is below stat column 4, treated as a percentage; mark 0
		// turns into -1 when the roll reaches stat column 2.
		if (k == 4 || k == 6) {
			k = randomInRange(1, 100) < playerStats[teamIds[playerIndex]][4] ? 6 : 4;
		} else {
			if (k == 0 && randomInRange(1, 100) >= playerStats[teamIds[playerIndex]][2]) {
				k = -1;
			}
		}
		return k;
	}

	/**
	 * 734 << 16 and 884 << 16: the catch lines along ballPos[1], also used as zone lines on
	 * difficulty 1.
	 */
	private static final int boundary4 = 48103424;
	private static final int boundary6 = 57933824;

	
	private static void updateBall()
	{
		// Velocity templates per shot (row chosenItem - 1), rebuilt every call from the incoming
		// velocity; a played shot scales one row by the speed factor. Building it draws a
		// randomInRange value every call.
		final int ballBounceyC[][] =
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
		
		final int shotC[] =
		{ 13, 36, 5, 22, 58, 65, 50 };
		
		// Inclusive cameraMode window per shot; a crossing outside it is not played.
		final int zoneC[][] =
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
			int newXBall = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distXBall >> 8)) + ballPos[6];
			int distYBall = ballPos[2] - ballPos[8];
			int newxyBall = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
			// Outside -130..90 in x (mirrored for column-0 value 0) or above 186 ends the delivery
			// with screen 1<<15, unless a shot was already played.
			if (((playerStats[teamIds[playerIndex]][0]== 1 && (newXBall >> 16 < fieldZones[0][0] || newXBall >> 16 > fieldZones[6][2])) || (playerStats[teamIds[playerIndex]][0] == 0 && (newXBall >> 16 > -fieldZones[0][0] || newXBall >> 16 < -fieldZones[6][2])) || newxyBall >> 16 > fieldZones[0][1]) && (isOut == false))
			{
				setPlayState(1 << 15);
			}
			else 
			{

				if (chosenItem == -1)
				{
					// A missed ball that checkStumped does not take becomes chosenItem 8, which
					// the shot block below skips.
					if (!checkStumped(newXBall >> 16, newxyBall >> 16))
					{
						cameraMode = 0;
						chosenItem = 8;
						aimX = 0;
						setPlayState(1 << 11);
					}
				}
				else if (chosenItem == 0 && newxyBall >> 16 <= 120 && ((playerStats[teamIds[playerIndex]][0]== 1 && (newXBall >> 16 >= 0 && newXBall >> 16 <= 80)) || (playerStats[teamIds[playerIndex]][0] == 0 && (newXBall >> 16 >= -80 && newXBall >> 16 <= 0) )))
				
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
		if (chosenItem == 4)
			checkCatch(4, boundary4);
		else if (chosenItem != 3 && chosenItem != 7)
			checkCatch(chosenItem, boundary6);
		
		if (chosenItem > 0 && isBatting == false
		&& gameState2 != (1 << 21))
		{

            int boundaryZ;
			// On difficulty 1 the decision line is closer for shots 1..6 (809 for 1 and 2, 734 for
			// 3..6); elsewhere it is 884.
			if (difficulty2 == 1)
			{
				switch (chosenItem)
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
				if (isOut == false && chosenItem != 8)
				{
					int distToBoundaryZBall = ballPos[1] - boundaryZ;
					int distZBallLastTick = ballPos[1] - ballPos[7];
					
					if ((distZBallLastTick >> 8) == 0)
						distZBallLastTick = (1 << 8);
					
					int distXBall = ballPos[0] - ballPos[6];
					int newXBall = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distXBall >> 8)) + ballPos[6];
					int distYBall = ballPos[2] - ballPos[8];
					int newxyBall = ((distToBoundaryZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
					
					// The projected point must fall inside the shot's rectangle and cameraMode
					// inside its window; chosenItem is 1..7 here, since 8 is excluded and > 0
					// required.
					if (((playerStats[teamIds[playerIndex]][0]== 1 && (newXBall >> 16 >= fieldZones[chosenItem - 1][0] && newXBall >> 16 <= fieldZones[chosenItem - 1][2]) && (newxyBall >> 16 <= fieldZones[chosenItem - 1][1]) && newxyBall >> 16 >= fieldZones[chosenItem - 1][3]) || (playerStats[teamIds[playerIndex]][0] == 0 && (newXBall >> 16 >= -fieldZones[chosenItem - 1][2] && newXBall >> 16 <= -fieldZones[chosenItem - 1][0])&& (newxyBall >> 16 <= fieldZones[chosenItem - 1][1]) && newxyBall >> 16 >= fieldZones[chosenItem - 1][3]) ) && cameraMode >= zoneC[chosenItem - 1][0]
					&& cameraMode <= zoneC[chosenItem - 1][1])
					{
						int penalty = 0;
						
						if (difficulty2 == (0 << 0))
							penalty = randomInRange(1, 100);
						
						int skill = (batterScores[playerIndex] == 0)? playerStats[teamIds[playerIndex]][2] : playerStats[teamIds[playerIndex]][2] >> 1;
						
						// Difficulty 1 always plays the shot; difficulty 0 plays it when penalty
						// <= skill + 10, so skill 50 gives 60 chances in 100; other difficulties
						// never play it and fall to checkStumped. A shot not played is not tried
						// again on a later tick.
						if (difficulty2 != 1
								&& (difficulty2 != (0 << 0) || penalty > skill + 10))
						{
							isBatting = true;
							checkStumped(newXBall >> 16,
									newxyBall >> 16);
						}
						else
						{
							SoundManager.playSound(0,
									false);
							
							isOut = true;
							ilidx = playerIndex;
							ballPos[9] = 1;
							ballPos[11] = 0;
							// Forward speed is raised to at least 90 per tick, except for shot 4.
							if (ballPos[4] < (90 << 16)
									&& chosenItem != 4)
								ballPos[4] = (90 << 16);
							
							// Speed factor in 16.16: (column 3 / 2 + 25..34) / 100, so column 3 =
							// 60 gives 0.56 to 0.65.
							int maxSpeed = ((playerStats[teamIds[playerIndex]][3] >> 1) + 30 + randomInRange(1, 10) - 5) << 16;
							maxSpeed /= 100;
							int xMinimumHit, xMaximumHit;
							
							int maxHitDistance, maxSpeedCalculated;
							
							if (playerStats[teamIds[playerIndex]][0]== 1)
							{
								// xMinimumHit is the zone's centre and xMaximumHit its right edge,
								// mirrored for the other side; zone 1 gives centre -60 and edge
								// 10.
								xMinimumHit = (fieldZones[chosenItem - 1][0] << 16) + (((fieldZones[chosenItem - 1][2] - fieldZones[chosenItem - 1][0]) << 16) >> ((1 << 0)));
								xMaximumHit = fieldZones[chosenItem - 1][2] << 16;
							}
							else
							{
								xMinimumHit = -(fieldZones[chosenItem - 1][2] << 16)+ (((fieldZones[chosenItem - 1][2] - fieldZones[chosenItem - 1][0]) << 16) >> ((1 << 0)));
								xMaximumHit = -(fieldZones[chosenItem - 1][0] << 16);
							}
							maxHitDistance = xMaximumHit - xMinimumHit;
							// Reach is the zone half-width times column 1 / 50, made positive;
							// column 1 = 50 gives 70 for zone 1.
							maxSpeedCalculated = (((playerStats[teamIds[playerIndex]][1] << 16) / 50) >> 8)
									* (maxHitDistance >> 8);
							if (maxSpeedCalculated < 0)
								maxSpeedCalculated = -maxSpeedCalculated;
							
							if (chosenItem == 4 && maxSpeedCalculated < maxHitDistance)
								maxSpeedCalculated = maxHitDistance;
							
							int distance;
							distance = ballPos[0] - xMinimumHit;
							if (distance < 0)
								distance = -distance;
							
							// Ball too far from the centre: it is knocked sideways away from the
							// centre at 16..25 and up at 6..15, and no template velocity is used.
							if (distance >= maxSpeedCalculated)
							{
								ballPos[3] = ballPos[0] > xMinimumHit ? (15 + randomInRange(1, 10)) << 16 : -((15 + randomInRange(1, 10)) << 16);
								ballPos[5] = (5 + randomInRange(1, 10)) << 16;
								return;
							}
							// Speed falls with distance from the centre by 1 - distance / (2 ×
							// half-width): 35 of 70 gives 0.75.
							maxSpeed = ((maxSpeed >> 8) * (((256 << 8) - (((distance / (maxHitDistance >> 8)) << 8) >> 1)) >> 8));
							
							// Half again as fast when the cell has no blocking tile.
							if (!isPaceBowler(
									cellIndex))
								maxSpeed = (maxSpeed * 3) >> 1;
							
							// Each 8.8 × 8.8 product gives a 16.16 velocity.
							for (int tmp = 0; tmp < 3; tmp++)

								ballPos[3 + tmp] = (ballBounceyC[chosenItem - 1][tmp] >> 8)
								* (maxSpeed >> 8);
							
							// Minimum rise of 3 per tick, except for shots 3 and 7.
							if ((chosenItem != 3 && chosenItem != 7) && ballPos[5] < (3 << 16))
								ballPos[5] = (3 << 16);
							
							// Off-centre contact pushes the ball further in the template's x
							// direction by the full distance, or back by distance / 16.
							if ((ballBounceyC[chosenItem - 1][0])  > 0)
							{
								if (ballPos[0] > xMinimumHit)
									ballPos[3] += distance;
								else if (ballPos[0] < xMinimumHit)
									ballPos[3] -= distance >> 4;
							}
							else
							{
								if (ballPos[0] < xMinimumHit)
									ballPos[3] -= distance;
								else if (ballPos[0] > xMinimumHit)
									ballPos[3] += distance >> 4;
							}
							// Templates are written for column-0 value 1; the other side gets x
							// reversed.
							if (playerStats[teamIds[playerIndex]][0]== 0)
								ballPos[3] = -ballPos[3];
							
						}
					}
				}
			}
		}
	}

	/**
	 * Takes a missed ball at height 128..170 in the 0..80 x band (mirrored) for chosenItem -1, 1,
	 * 2 or 7: damps it, spawns particles at its screen position, queues an animation and sets
	 * screen 1<<17. Otherwise returns false with nothing changed.
	 */
	private static boolean checkStumped(int newXBall, int newxyBall)
	{
		if ((chosenItem == -1 || chosenItem == 1 || chosenItem == 2 || chosenItem == 7)
				&& newxyBall <= 170 && newxyBall > 127
				&& ((playerStats[teamIds[playerIndex]][0]== 1 && (newXBall >= 0 && newXBall <= 80)) || (playerStats[teamIds[playerIndex]][0] == 0 && (newXBall >= -80 && newXBall <= 0))))
		{
			ballPos[3] = ballPos[3] >> 2;
			ballPos[4] = -(1 << 16);
			ballPos[5] = (2 << 16);
			batterScores[playerIndex] = 4;
			ballPos[9] = (1 << 0);
			chosenItem = -1;
			// projectCamera takes whole units, hence the >> 16.
			int tmpArr[] = projectCamera(
					ballPos[0] >> 16,
					ballPos[1] >> 16,
					ballPos[2] >> 16);
			GameScreen.startParticles(
					tmpArr[0], tmpArr[1], 10, 2, 5);
			// 138 - 120 = 18 frames; animType 2 on difficulty 1, else 1.
			animFrames = 138 - 120;
			animType = (difficulty2 == 1) ? 2 : 1;
			animVariant = randomInRange(1, 3) - 1;
			animFrameMark = clock;
			setPlayState(1 << 17);
			return true;
		}
		return false;
	}

	/**
	 * Judges one catch when the ball crosses boundaryZ this tick at height up to 127 in the 20..80
	 * x band (mirrored). The parameter shadows the field, so the caller's shot sets the odds.
	 */
	private static void checkCatch(int chosenItem, int boundaryZ)
	{
		if (catchChecked == false
				&& ballPos[7] < boundaryZ 
				&& ballPos[1] >= boundaryZ 
				&& (ballPos[2] >> 16) <= 127
				&& ((playerStats[teamIds[playerIndex]][0]== 1 && (ballPos[0] >> 16 >= 20 && ballPos[0] >> 16 <= 80)) 
						|| (playerStats[teamIds[playerIndex]][0] == 0 && (ballPos[0] >> 16 >= -80 && ballPos[0] >> 16 <= -20))))
		{
			int yTmp = ballPos[1];
			int xTmp = ballPos[0];
			
			catchChecked = true;
			// Advance the ball along its path until it reaches z = 1036
			for (;;)
			{
				// Only x and ballPos[1] are stepped; the loop ends only while ballPos[4] is
				// positive.
				if (yTmp >> 16 >= 1036)
					break;
				xTmp += ballPos[3];
				yTmp += ballPos[4];
			}
			
			// Damped even when the projection misses.
			ballPos[3] = ballPos[3] >> 2;
			ballPos[4] = -(1 << 16);
			ballPos[5] = ballPos[5] >> 2;
			
			// Same ±27 window checkBatHit uses at 1036. Shot 4 is caught 1 time in 10, any other 9
			// in 20.
			if (xTmp >> 16 >= -27 && xTmp >> 16 <= 27)
			{
				catchSuccess = false;
				if (chosenItem == 4)
				{
					if (randomInRange(1, 10) == 1)
						catchSuccess = true;
				}
				else if (randomInRange(1, 20) <= 9)
					catchSuccess = true;
				
				aimDelta = -1;
				cooldown = GameScreen.getItemOffset(16, 10);
				setPlayState(1 << 20);
				animFrameMark = clock;
				
				SoundManager.playSound(4, false);
				catchDone = true;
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
	private static void checkBatHit()
	{
		// The + 8 is applied before the shift, since + binds tighter than >>.
		if (ballPos[1] + 8 >> 16 >= 1025 + 11 
		&& ballPos[7] + 8 >> 16 < 1025 + 11)
		{
			int distToBatterZBall = ballPos[1] - (1036 << 16);
			int distZBallLastTick = ballPos[1] - ballPos[7];
			
			if ((distZBallLastTick >> 8) == 0)
				distZBallLastTick = (1 << 8);
			
			int distFromLastTickToHit = ballPos[0] - ballPos[6];
			int newXBall = ((distToBatterZBall / (distZBallLastTick >> 8)) * (distFromLastTickToHit >> 8)) + ballPos[6];
			int distYBall = ballPos[2] - ballPos[8];
			int newxyBall = ((distToBatterZBall / (distZBallLastTick >> 8)) * (distYBall >> 8)) + ballPos[8];
			if (newXBall >> 16 >= -27 
			&& newXBall >> 16 <= 27 && newxyBall >> 16 <= 127)
			{
				markBatsmanOut();
				active = true;
				// Removes a fielder
				int team = findSlot(teamIds[playerIndex]);
				fieldersAvailable[currentPlayer][team] = 0;
				fielderState[currentPlayer][team] = 0;
				lastSelection = playerIndex;
				dialogY = 0;
				initBounce();
			
				// Read after initBounce, so it records the reset position.
				ballStartX = ballPos[1];
				SoundManager.playSound(1, false);
			}
		}
	}
	
	
	/**
	 * Runs only while active is false. p starts as the other side and becomes playerIndex when
	 * ballPos[1] is positive; that side's slot is then cleared with state 3 and the shot animation
	 * chosen.
	 */
	private static void playShot()
	{
		if (active == false)
		{
			if (boardWidth != (884) && boardWidth != -(884))
			
				markBatsmanOut();
			
			int p = 1 - playerIndex;
			if (gameState2 == 2)
			{
				active = true;
				SoundManager.playSound(1, false);
				ballStartX = ballPos[1];
			}
			if (ballPos[1] > 0)
			{
				p = playerIndex;
				dialogY = 0;
				initBounce();
			}
			if (boardWidth != (884)&&boardWidth != -(884))
				{
				int team = findSlot(teamIds[p]);
				fieldersAvailable[currentPlayer][team] = 0;
				fielderState[currentPlayer][team] = 3;
				lastSelection = p;
				// On state 2, when boardWidth and acceleration share a sign (boardWidth 0 counts
				// with either), one play and one count in the ilidx team's slot are taken back.
				if (gameState2 == 2 && (((boardWidth >= (0 << 0)) && (acceleration > 0)) || (((boardWidth <= (0 << 0)) && (acceleration < 0)))))
				{
					
					playCounts[currentPlayer]--;
					fielderCount[currentPlayer][findSlot(teamIds[ilidx])]--;					
					rebuildScorePanels(false);
				}
				aimDelta = -1;
				cooldown = GameScreen.getItemOffset(16, 3);
				setPlayState(1 << 22);
				ballSpeed2 = (2 << 16);
				// Otherwise 151 - 138 = 13 frames of type 1.
				if (difficulty2 == 1)
				{
					if (fielderCount[currentPlayer][team] <= 10)
					{
						animFrames = 5;
						animType = 2;
					}
					else if (fielderCount[currentPlayer][team] <= 30)
					{
						animFrames = 6;
						animType = 2;
					}
					else if (fielderCount[currentPlayer][team] <= 49)
					{
						animFrames = 7;
						animType = (0 << 0);
					}
					else
					{
						animFrames = 8;
						animType = (0 << 0);
					}
				}
				else
				{
					animFrames = (151) - (138);
					animType = (1 << 0);
				}
				animVariant = randomInRange(1, 3) - 1;
			}
			else
			{
				// At ±884 no slot changes; batStyle 1 picks screen 1<<14, anything else 1<<12.
				setPlayState(batStyle == (1) ? (1) << 14 : (1) << 12);
			}
		}
	}
	
	private static void markBatsmanOut()
	{
		ballDelivered = true;
	}
	
	/**
	 * When the ball passes 1550 this tick, an x from this tick's move scaled by its offset from
	 * 1700 selects an adi range, carFrame and screen 1<<16. An x below -556 or from 444 up changes
	 * nothing.
	 */
	private static void checkFielderZone()
	{
		// Leading zeros make 00, 01 and 04 octal literals, with the same values.
		int[] animList =
		{ 00, 01, 04, 6, 8, 11 };
		// Half-open ranges [from, to) tested in order.
		int[][] adi =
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
			
			int distFromLastTickToBoundary = ballPos[0] - ballPos[6];
			int newXBall = ((distToRunZBall / (distZBallLastTick >> 8)) * (distFromLastTickToBoundary >> 8)) + ballPos[6];
			int i = 0;
			boolean foundAnim = false;
			while (foundAnim == false && i < adi.length)
			{
				if (newXBall >> 16 >= adi[i][0]
						&& newXBall >> 16 < adi[i][1])
				{
					foundAnim = true;
				}
				i++;
			}
			if (foundAnim)
			{
				// i is one past the matching zone here
				fielderZone = i;
				if (fielderZone == (1 << 0))
				{
					int distFromLastTickToBoundary1 = ballPos[2] - ballPos[8];
					int newZBall = ((distToRunZBall / (distZBallLastTick >> 8)) * (distFromLastTickToBoundary1 >> 8))
							+ ballPos[8];
					// The first range splits by height: below 70 uses animList[0], else
					// animList[1]. x = -50 at height 60 gives carFrame 0; x = 0 falls in [-10,
					// 444), so i is 4 and carFrame 8.
					fielderZone = newZBall >> 16 < (110 - (16 + 24)) ? 0
							: 1;
				}
				carFrame = animList[fielderZone];
				
				animFrameMark = clock;
				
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
		int alturaDaLinha = GameScreen.lineHeights[2];
		int yText = 160 - 2 * alturaDaLinha;
		// Half sizes make the box grow from the centre; the clip keeps text inside it while it
		// opens.
		drawFrame(g, 120- panelHalfWidth, 160- ballIndex, (2 * panelHalfWidth), (2 * ballIndex) );
		g.setClip(120 - panelHalfWidth, 160 - ballIndex, 2 * panelHalfWidth, 2 * ballIndex);
		
		yText += 12;
		// State 3 is the open panel; a grey bar marks row batterY, one line height per row.
		if (bounceFlag == (3))
		{
			g.setColor(100, 100, 100);
			g.fillRect(8, yText + alturaDaLinha * (batterY + 1) - 2, (240 - 16), alturaDaLinha);
		}
		// The title is hidden while the panel widens (1) and narrows (5).
		if ((bounceFlag != (1)) && bounceFlag != (5))
		{
			GameScreen.setFontIndex((0 << 0));
			GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(87, 0), 240 / 2, yText, Graphics.TOP | Graphics.HCENTER, false);
		}
		yText += (alturaDaLinha + 3);
		GameScreen.setFontIndex((1 << 0));
		GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(88, 0), 240 / 2,
				yText, Graphics.TOP | Graphics.HCENTER, false);
		GameScreen.drawEntryAt(g, GameScreen.getEntryOffset(89, 0), 240 / 2,
				yText + alturaDaLinha, Graphics.TOP | Graphics.HCENTER, false);
		// 1 widens by 8 to 110, 2 grows by 4 to two lines + 4, 4 shrinks to frameRects[7], 5
		// narrows to 1 or less and restores screen cameraY. Nothing here leaves state 3.
		switch (bounceFlag)
		{
		case (1):
			if (panelHalfWidth < 110)
				panelHalfWidth += 8;
			else
				bounceFlag = (1 << 1);
			break;
		case (1 << 1):
			if (ballIndex < ((2 * alturaDaLinha) + 4))
				ballIndex += 4;
			else
				bounceFlag = (3);
			break;
		case 4:
			if (ballIndex > frameRects[7])
				ballIndex -= 4;
			else
				bounceFlag = (5);
			break;
		case (5):
			if (panelHalfWidth > 1)
				panelHalfWidth -= 8;
			else
			{
				bounceFlag = 0;
				setPlayState(cameraY);
				activeIndex = 0;
			}
			break;
		}
	}




	/**
	 * Perspective projection of whole-unit points from a camera at (0, 299, 331), rotated by the f
	 * and sinT pair, onto a 240-pixel focal plane centred at (120, 160).
	 */
	private static int[] projectCamera(int x, int y_height, int z_depth) {
    int[] point = {0, 0};

    int[] camPos = {0, 299, 331};
    int  f  = 56981;
    int sinT = 32375;

	int a = x - camPos[0];
	int b = y_height - camPos[1];
	int c = z_depth - camPos[2];

	// a << 8 gives u the same 2^8 scale that the >> 8 leaves on v and w, so u/v and w/v are plain
	// ratios.
	int u_cam = a << 8;
	int v_cam = (b * f - c * sinT) >> 8;

	int w_cam = -(b * sinT + c * f) >> 8;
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
	int x1 = (x * rotB - -y * rotA) >> 16;
	// x*rotB + y*rotA must fit an int, which keeps both inputs under about 23,000 when both are
	// large.
	int y1 = (((x * rotA + -y * rotB) >> 16) * tilt) >> 16;
	// Screen x is negated, so larger x1 moves left.
	point[0] = ((-x1 * 116) / 5182) + 120;
	point[1] = ((y1 * 116) / 5182) + 160 - (z >> 5);
	return point;
}

    private static void drawScene(Graphics graphics) {
        // Reset at the start of every scene draw.
        animStep = 0;
        graphics.setColor(0x85, 0xa5, 0x51);
        graphics.fillRect(0, 0, 0xf0, 320);
        graphics.drawImage(boardImage, 0x78, 320, Graphics.HCENTER | Graphics.BOTTOM);
        // Footmarks for the two positions appear only once their counter passes 5, and they grow
        // in three stages: a count under 12 picks entry 0, under 18 entry 4, otherwise entry 8.
        // For example, a count of 15 uses footmarksData[4..7] (width, height, sheet x, sheet y),
        // centred on bowlerX/bowlerY.
        for (int i = 0; i < 2; i++) {
            if (ballCounters[fielderStart][i] > 5) {
                int footSelector = ballCounters[fielderStart][i] < 12 ? 0 : ballCounters[fielderStart][i] < 18 ? 4 : 8;
                int nfx = bowlerX[i] - (footmarksData[footSelector] >>  1);
                int nfy = bowlerY[i] - (footmarksData[footSelector + 1] >>  1);
                graphics.setClip(nfx, nfy, footmarksData[footSelector], footmarksData[footSelector + 1]);
                graphics.drawImage(footmarksImage, nfx - footmarksData[footSelector + 2], nfy - footmarksData[footSelector + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        // Pass before the ball: this sprite is drawn here only while the ball's y is at most
        // 0x6a4, so the ball is painted over it; for larger y the matching block after the ball
        // draws it instead, and exactly one of the two blocks runs.
        if (GameScreen.gameMode != 4) {
            if ((ballPos[1] >> 0x10) <= 0x6a4) {
                int basePos = carFrame * 6;
                int selector = ballPos[0] >> 0x10;
                // Ball x below -0x38 selects the first image and layout table, otherwise the
                // second.
                selector = (selector < -0x38) ? 0 : 1;
                graphics.setClip(carX - backLayouts[selector][basePos + 4], carY - backLayouts[selector][basePos + 5], backLayouts[selector][basePos], backLayouts[selector][basePos + 1]);
                graphics.drawImage(backImages[selector], carX - backLayouts[selector][basePos + 4] - backLayouts[selector][basePos + 2], carY - backLayouts[selector][basePos + 5] - backLayouts[selector][basePos + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        // The track uses the same before/after split, with 0x40c as its y threshold.
        if ((ballPos[1] >> 0x10) <= 0x40c) drawWickets(graphics);
        // The batsman sprite is drawn only when boardWidth is exactly +0x374 or -0x374, with the
        // before/after split at a y of 0x374.
        if (((ballPos[1] >> 0x10) <= 0x374) && ((boardWidth == 0x374) || (boardWidth == -0x374))) {
            int basePos = cameraMode * 6;
            graphics.setClip(batsmanOffset - batsmanFrames[basePos + 4], batsmanLimit - batsmanFrames[basePos + 5], batsmanFrames[basePos], batsmanFrames[basePos + 1]);
            graphics.drawImage(batsmanImage, batsmanOffset - batsmanFrames[basePos + 4] - batsmanFrames[basePos + 2], batsmanLimit - batsmanFrames[basePos + 5] - batsmanFrames[basePos + 3], Graphics.TOP | Graphics.LEFT);
        }
        // Ball and shadow are skipped while the ball's y is zero or below, or while fielderZone
        // holds a value other than -1.
        if (ballPos[1] > 0 && fielderZone == -1) {
            // 16.16 scale that shrinks as the ball moves away
            int scale = 0x10000 - (ballPos[1] / 0x8d0);
            // Ball width is 6 pixels times scale, with a floor of 3. For example, a y of 1000
            // units gives 65536000 / 0x8d0 = 29049, so scale = 36487 (about 0.56) and the width
            // comes out at 3.
            int dots = ((6 * scale) >> 0x10);
            if (dots < 3) dots = 3;
            graphics.setClip(0, 0, 0xf0, 320);
            int xx = ballPos[0] >> 0x10;
            int yy = ballPos[1] >> 0x10;
            // Shadow is projected at height 0 and drawn black and flattened to 3*scale pixels
            // tall; the ball itself is then projected at its z and drawn white, so the vertical
            // gap between them shows height.
            int[] projCoords = projectCamera(xx, yy, 0);
            graphics.setGrayScale(0);
            graphics.fillArc(projCoords[0] - ((2 * scale) >> 0x10), projCoords[1] - ((2 * scale) >> 0x10), dots, (3 * scale) >> 0x10, 0, 0x168);
            int zz = ballPos[2] >> 0x10;
            int[] projBallCoords = projectCamera(xx, yy, zz);
            graphics.setGrayScale(0xff);
            graphics.fillArc(projBallCoords[0] - ((2 * scale) >> 0x10), projBallCoords[1] - ((2 * scale) >> 0x10), dots, dots, 0, 0x168);
        }
        if (GameScreen.gameMode != 4) {
            if ((ballPos[1] >> 0x10) > 0x6a4) {
                int basePos = carFrame * 6;
                int selector = ballPos[0] >> 0x10;
                selector = (selector < -0x38) ? 0 : 1;
                graphics.setClip(carX - backLayouts[selector][basePos + 4], carY - backLayouts[selector][basePos + 5], backLayouts[selector][basePos], backLayouts[selector][basePos + 1]);
                graphics.drawImage(backImages[selector], carX - backLayouts[selector][basePos + 4] - backLayouts[selector][basePos + 2], carY - backLayouts[selector][basePos + 5] - backLayouts[selector][basePos + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        if ((ballPos[1] >> 0x10) > 0x40c) drawWickets(graphics);
        if (((ballPos[1] >> 0x10) > 0x374) && ((boardWidth == 0x374) || (boardWidth == -0x374))) {
            int basePos = cameraMode * 6;
            graphics.setClip(batsmanOffset - batsmanFrames[basePos + 4], batsmanLimit - batsmanFrames[basePos + 5], batsmanFrames[basePos], batsmanFrames[basePos + 1]);
            graphics.drawImage(batsmanImage, batsmanOffset - batsmanFrames[basePos + 4] - batsmanFrames[basePos + 2], batsmanLimit - batsmanFrames[basePos + 5] - batsmanFrames[basePos + 3], Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last so the score panels always cover the field.
        drawScorePanels(graphics);
    }

    /**
     * With fullRedraw, rebuilds all three panel images; otherwise only blankImages[0], the top
     * bar, is repainted. unit, read from GameScreen, is the horizontal step that the numbers and
     * labels are spaced by.
     */
    private static void rebuildScorePanels(boolean fullRedraw) {
        int x;
        int entry;
        GameScreen.setFontIndex(1);
        int unit = GameScreen.measureEntry(1, GameScreen.getEntryOffset(0x5a, 0));
        if (fullRedraw) {
            bufferGraphics = blankImages[2].getGraphics();
            drawPanel(bufferGraphics, 0, 0, 0xf0);
            // playerIndex 0 puts this icon at the left edge and 1 at the right. For example, with
            // crowdData[0] = 20, x is 1 or 220, and the second icon takes the other side.
            x = 1 + playerIndex * (0xef - crowdData[0]);
            bufferGraphics.setClip(x, 2, ballIndicatorData[6], ballIndicatorData[7]);
            bufferGraphics.drawImage(background2, x, 2 - ballIndicatorData[9], 0x14);
            // In game mode 0 with aiStrategy 5 or 7, only one side's icon and name are drawn.
            if ((GameScreen.gameMode != 0) || ((aiStrategy != 5 && (aiStrategy != 7)))) {
                x = 1 + (1 - playerIndex) * (0xef - crowdData[0]);
                bufferGraphics.setClip(x, 2, ballIndicatorData[0], ballIndicatorData[1]);
                bufferGraphics.drawImage(background2, x, 2 - ballIndicatorData[3], 0x14);
            }
            bufferGraphics.setClip(0, 0, 0xf0, crowdData[1]);
            // Name entries are grouped 14 per bestScores value, offset by team id.
            entry = GameScreen.getItemOffset(10, bestScores[currentPlayer] * 0xe + teamIds[0]);
            GameScreen.drawEntryAt(bufferGraphics, entry, 1 + crowdData[0], 0, 0x14, false);
            if ((GameScreen.gameMode != 0) || ((aiStrategy != 5 && (aiStrategy != 7)))) {
                entry = GameScreen.getItemOffset(10, bestScores[currentPlayer] * 0xe + teamIds[1]);
                // Anchor 0x18 (TOP|RIGHT) right-aligns the second name against the far icon, while
                // 0x14 (TOP|LEFT) is used elsewhere.
                GameScreen.drawEntryAt(bufferGraphics, entry, 0xef - crowdData[0], 0, 0x18, false);
            }
            bufferGraphics = blankImages[1].getGraphics();
            drawPanel(bufferGraphics, 0, 0, 0xf0);
            bufferGraphics.setClip(1, 2, ballIndicatorData[0], ballIndicatorData[1]);
            bufferGraphics.drawImage(background2, 1, 2 - ballIndicatorData[3], 0x14);
            bufferGraphics.setClip(0, 0, 0xf0, crowdData[1]);
            x = ballIndicatorData[0] + 2;
            entry = GameScreen.getItemOffset(9, bestScores[1 - currentPlayer]);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            // Moves 5.5 units right; the first number is right-aligned at this x, and the
            // separator and second number are left-aligned from it.
            x += (unit * 0xb) >> 1;
            GameScreen.drawNumber(bufferGraphics, playCounts[1 - currentPlayer], x, 0, 0x18);
            entry = GameScreen.getEntryOffset(0x5b, 0);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            GameScreen.drawNumber(bufferGraphics, roundCounts[1 - currentPlayer], x + unit, 0, 0x14);
            // Right-hand fields are laid out leftwards from two units short of the screen edge.
            x = 0xf0 - (unit << 1);
            GameScreen.drawNumber(bufferGraphics, ballsFaced, x, 0, 0x14);
            x -= unit;
            entry = GameScreen.getEntryOffset(0x71, 0);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
            GameScreen.drawNumber(bufferGraphics, oversBowled, x, 0, 0x18);
            // Backs off three units when oversBowled has two digits and two units otherwise, so
            // the label clears the number.
            x -= (oversBowled > 9) ? (unit << 1) + unit : unit << 1;
            entry = GameScreen.getItemOffset(0x10, 0xd);
            GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x18, false);
        }

        bufferGraphics = blankImages[0].getGraphics();
        drawPanel(bufferGraphics, 0, 0, 0xf0);
        bufferGraphics.setClip(1, 2, ballIndicatorData[6], ballIndicatorData[7]);
        bufferGraphics.drawImage(background2, 1, 2 - ballIndicatorData[9], 0x14);
        // The top bar keeps a full-height clip here, while the other two panels clip text to
        // crowdData[1] rows.
        bufferGraphics.setClip(0, 0, 0xf0, 0x140);
        x = ballIndicatorData[0] + 2;
        entry = GameScreen.getItemOffset(9, bestScores[currentPlayer]);
        GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
        x += (unit * 0xb) >> 1;
        GameScreen.drawNumber(bufferGraphics, playCounts[currentPlayer], x, 0, 0x18);
        entry = GameScreen.getEntryOffset(0x5b, 0);
        GameScreen.drawEntryAt(bufferGraphics, entry, x, 0, 0x14, false);
        GameScreen.drawNumber(bufferGraphics, roundCounts[currentPlayer], x + unit, 0, 0x14);
        // Icon row starts five icon widths plus a cap width in from the right edge.
        int iconX = 0xf0 - ballIndicatorData[0] * 5 - crowdData[0];
        // Draws 7 - batStyle icons of the second kind and then batStyle - 1 of the first, six in
        // total. For example, batStyle 3 gives four of one kind followed by two of the other.
        for (int i = 0; i <= 6 - batStyle; i++) {
            bufferGraphics.setClip(iconX, 2, ballIndicatorData[6],  ballIndicatorData[7]);
            bufferGraphics.drawImage(background2, iconX, 2 - ballIndicatorData[9], 0x14);
            iconX += ballIndicatorData[6];
        }
        for (int i = 0; i < batStyle - 1; i++) {
            bufferGraphics.setClip(iconX, 2, ballIndicatorData[0],  ballIndicatorData[1]);
            bufferGraphics.drawImage(background2, iconX, 2 - ballIndicatorData[3], 0x14);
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
        // blankImages[2] is drawn only while its offset is below that of blankImages[1], so it
        // stays hidden until it has slid out from under it.
        if (fieldingWickets[1] > fieldingWickets[0]) {
            int y = fieldingWickets[1];
            drawer.setClip(0, 0, 240, 320);
            drawer.drawImage(blankImages[2], 0, y, 20);
        }
        if (fieldingWickets[0] > 0) {
            int y = fieldingWickets[0];
            drawer.setClip(0, 0, 240, 320);
            drawer.drawImage(blankImages[1], 0, y, 20);
        }
        // The top bar goes last at y 0, covering whatever part of the sliding panels is still
        // tucked under it.
        drawer.setClip(0, 0, 240, 320);
        drawer.drawImage(blankImages[0], 0, 0, 20);
    }

    /**
     * Paints an 11-row gradient band of width w, then the left end cap (crowdData[0] by [1], at
     * sheet origin) and the right end cap (crowdData[6] by [7], at sheet x crowdData[8]). It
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
        g.setClip(x, y, crowdData[0], crowdData[1]);
        g.drawImage(panelImage, x, y, 0x14);
        g.setClip(x + w - crowdData[6], y, crowdData[6], crowdData[7]);
        g.drawImage(panelImage, x + w - crowdData[6] - crowdData[8], y, 0x14);
        return;
    }
    
    /**
     * Advances the panel slide by one step per call. Phase 0 lowers both panels until the first
     * reaches crowdData[1]. Phase 1 lowers only the second to twice that depth. Phase 2 holds for
     * more than 40 clock ticks. Phases 3 and 4 retract the panels in reverse. Phase 5 does
     * nothing.
     */
    private static void updateSlide() {
        int nextAnimFrame2   = -1;
        
        switch ( leftTotal ) {
            case 0:
                fieldingWickets[0]++;
                fieldingWickets[1]++;
                // These equality tests only stop correctly if the offsets start at 0 and move by
                // exactly 1 per call. For example, with crowdData[1] = 11, phase 0 takes 11 calls
                // and phase 1 another 11 to reach 22.
                if (fieldingWickets[0] == crowdData[1]) {
                    nextAnimFrame2   = 1;
                    // The mark taken here is overwritten when phase 2 starts; only phase 2 reads
                    // it.
                    animFrameMark = clock;
                }
                break;
            case 1:
                fieldingWickets[1]++;
                if (fieldingWickets[1] == (crowdData[1] << 1)) {
                    nextAnimFrame2   = 2;
                    animFrameMark = clock;
                }
                break;
            case 2:
                if ((clock - animFrameMark) > 40) {
                    nextAnimFrame2   = 3;
                }
                break;
            case 3:
                fieldingWickets[1]--;
                if (fieldingWickets[1] == crowdData[1]) nextAnimFrame2   = 4;
                break;
            case 4:
                fieldingWickets[0]--;
                fieldingWickets[1]--;
                if (fieldingWickets[0] == 0) nextAnimFrame2   = 5;
                break;
            default:
                nextAnimFrame2   = -1;
                break;
        }
        // An unrecognised phase leaves leftTotal unchanged.
        if (nextAnimFrame2   >= 0) leftTotal = nextAnimFrame2;
        return;
    }

    /**
     * Draws and advances an announcement panel during phases 0 to 2. In phase 0 it widens by 4
     * pixels per call, in phase 1 it holds for more than 40 ticks, and in phase 2 it narrows by 4
     * until it is no wider than a cap. Phase 3 stops all drawing.
     */
    private static void drawAnnouncement(Graphics g) {
        int nextPhase = -1;
        if ((animFrame2 >= 0) && (animFrame2 < 3)) {
            int y = 0x140 - crowdData[1];
            int entry = GameScreen.getItemOffset(0x0a, bestScores[1 - currentPlayer] * 0xe + cellIndex);
            // With direction -1 the panel grows in from the right edge and the text is
            // left-aligned 8 pixels inside it; otherwise it grows from the left edge and the text
            // is right-aligned.
            if (direction == -1) {
                drawPanel(g, 240 - panelX, y, panelX);
                // drawPanel leaves the clip on its right cap, so the clip is reset before the text
                // is drawn.
                g.setClip(0, 0, 240, 320);
                GameScreen.drawEntryAt(g, entry, 240 - panelX + 8, y, Graphics.TOP | Graphics.LEFT, false);
            } else {
                drawPanel(g, 0, y, panelX);
                g.setClip(0, 0, 240, 320);
                GameScreen.drawEntryAt(g, entry, panelX - 8, y, Graphics.TOP | Graphics.RIGHT, false);
            }
            switch ( animFrame2 ) {
                case 0:
                    panelX += 4;
                    if (panelX   >= (0xf0 - (bowlerData[0] + 0x16 + 0))) {
                        // Clamps the width so the panel stops bowlerData[0] + 22 pixels short of
                        // the full 240.
                        panelX = 0xf0 - (bowlerData[0] + 0x16 + 0);
                        bowlSpin = clock;
                        nextPhase   = 1;
                    }
                    break;
                case 1:
                    if ((clock - bowlSpin) > 40) {
                        nextPhase   = 2;
                    }
                    break;
                case 2:
                    panelX -= 4;
                    if (panelX   <= crowdData[0]) {
                        nextPhase   = 3;
                    }
                    break;
                default:
                    nextPhase   = -1;
                    break;
            }
            if (nextPhase   >= 0) animFrame2 = nextPhase;
        }
        return;
    }

    /**
     * Draws the markers for the two matchLog entries, then up to three sprites from carLayout (six
     * bytes per frame), centred at x 120 and anchored at y dialogX.
     */
    private static void drawWickets(Graphics graphics) {
        int i;
        // Rows of three sprite indices selected by dialogY, each multiplied by 6 to index
        // carLayout. For example, dialogY 2 gives 0, 5, 4, which are frames 0, 30 and 24.
        final int[] ts = {0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4};

        // Shadows and markers of both tracked entries
        if (active && ballStartX > 0) {
            graphics.setClip(0, 0, 240, 320);
            for (i = 0; i < 2; ++i) {
                graphics.setGrayScale(0);
                int[] p = projectCamera((matchLog[i][0] >> 16) - 2, (matchLog[i][1] >> 16), 0);
                // Shadow at height 0 and coloured mark at the entry's z. The entry other than
                // ballsBowled, while ballHeld, is drawn as a thin vertical tick shifted 2 pixels
                // right; otherwise it is a 4-pixel horizontal dash.
                graphics.fillRect(p[0] + ((ballsBowled != i && ballHeld) ? 2 : 0), p[1], (ballsBowled != i && ballHeld) ? 1 : 4, 1);
                graphics.setColor(212, 205, 97);
                p = projectCamera((matchLog[i][0] >> 16) - 2, matchLog[i][1] >> 16, matchLog[i][2] >> 16);
                graphics.fillRect(p[0] + ((ballsBowled != i && ballHeld) ? 2 : 0), p[1] - ((ballsBowled != i && ballHeld) ? 2 : 0), (ballsBowled != i && ballHeld) ? 1 : 4, (ballsBowled != i && ballHeld) ? 4 : 1);
            }
        }

        for (i = 0; i < 3; ++i) {
            int frame;

            // Inactive or negative ballStartX draws frame 60 once and leaves the loop. delayA 1
            // draws frame 54 once and returns. delayA 0 draws all three frames of the row. Any
            // other delayA draws frame 54 three times.
            if (!active || ballStartX < 0) {
                frame = 60;
            } else if (delayA == 0) {
                frame = ts[dialogY * 3 + i] * 6;
            } else {
                frame = 54;
            }

            int x = 120 - carLayout[frame + 4];
            int y = dialogX - carLayout[frame + 5];
            graphics.setClip(x, y, carLayout[frame], carLayout[frame + 1]);
            graphics.drawImage(carImage, x - carLayout[frame + 2], y - carLayout[frame + 3], Graphics.TOP | Graphics.LEFT);

            if (!active || ballStartX < 0) break;

            if (active && delayA == 1) return;
        }

        return;
    }

    /**
     * aimDelta and cooldown are text entry ids. aimDelta -1 means a single line, which is centred
     * in the two-line frame. For example, with a line height of 12, the frame starts at y 291, two
     * lines sit at 293 and 305, and a single line at 299.
     */
    private static void drawBottomBar(Graphics g) {
        int lines = aimDelta   == -1 ? 1 : 2;
        g.setClip(0, 0, 240, 320);
        drawFrame(g, 10, 320 - (GameScreen.lineHeights[0] << 1) - 5, 220, (GameScreen.lineHeights[0] << 1) + 3);
        g.setClip(0, 0, 240, 320);
        if (lines   == 2) {
            GameScreen.drawEntryAt(g, aimDelta, 0x78, 320 - (GameScreen.lineHeights[0] << 1) - 3, Graphics.HCENTER | Graphics.TOP, false);
            GameScreen.drawEntryAt(g, cooldown, 0x78, 320 - GameScreen.lineHeights[0] - 3, Graphics.HCENTER | Graphics.TOP, false);
        } else {
            GameScreen.drawEntryAt(g, cooldown, 0x78, 320 - GameScreen.lineHeights[0] - (GameScreen.lineHeights[0] >> 1) - 3, Graphics.HCENTER | Graphics.TOP, false);
        }
        return;
    }
    
    /**
     * Draws a box four lines plus 10 pixels tall, centred on y 160. It holds a title, a name with
     * its count, and, unless a catch was checked and failed, up to two status lines. An image is
     * drawn bottom-aligned at the box's right.
     */
    private static void drawDismissalCard(Graphics g) {
        int idx = 0;
        int y;
        int eid;
        int henta = (GameScreen.lineHeights[0] << 2) + 10;
        y = 160 - (henta >> 1);
        drawFrame(g, 30, y, 180, henta);
        g.setClip(0, 0, 240, 320);
        GameScreen.setFontIndex(0);
        // Title entry 3 and image frame 12 are used unless a catch was checked and failed, in
        // which case entry 11 and frame 8; bowlerData2 holds four bytes per frame (width, height,
        // sheet x, sheet y).
        if ((!catchChecked) || (catchSuccess)) {
            eid = GameScreen.getItemOffset(0x10, 3);
            idx = 12;
        } else {
            eid = GameScreen.getItemOffset(0x10, 0xb);
            idx = 8;
        }
        int frame = idx;
        GameScreen.drawEntryAt(g, eid, 120, y + 5, 1 | 16, false);
        y += 5 + GameScreen.lineHeights[0];
        GameScreen.setFontIndex(1);
        eid = GameScreen.getItemOffset(0x0a, bestScores[currentPlayer] * 0xe + teamIds[lastSelection]);
        GameScreen.drawEntryAt(g, eid, 30 + 5, y, 4 | 16, false);
        // The count is right-aligned 15 pixels left of the image.
        GameScreen.drawNumber(g, fielderCount[currentPlayer][findSlot(teamIds[lastSelection])], 210 - (bowlerData2[frame] + 5) - 15, y, 8 | 16);
        y += GameScreen.lineHeights[0];
        if ((!catchChecked) || (catchSuccess)) {
            // States 1 and 3 are shown on this line as entry 0, with their own entry and the
            // batterStats name moved to the next line.
            eid = GameScreen.getItemOffset(0x1b, (fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 1 || fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 3) ? 0 : fielderState[currentPlayer][findSlot(teamIds[lastSelection])]);
            GameScreen.drawEntryAt(g, eid, 30 + 5, y, 4 | 16, false);
            eid = GameScreen.getItemOffset(0x0a, bestScores[1 - currentPlayer] * 0xe + cellIndex);
            GameScreen.drawEntryAt(g, eid, 210 - (bowlerData2[frame] + 5) - 15, y, 8 | 16, false);
        }
        y += GameScreen.lineHeights[0];
        if (((!catchChecked) || (catchSuccess)) && ((fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 1 || fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 3))) {
            eid = GameScreen.getItemOffset(0x1b, fielderState[currentPlayer][findSlot(teamIds[lastSelection])]);
            GameScreen.drawEntryAt(g, eid, 30 + 5, y, 4 | 16, false);
            eid = GameScreen.getItemOffset(0x0a, bestScores[1 - currentPlayer] * 0xe + batterStats[lastMovedId]);
            GameScreen.drawEntryAt(g, eid, 210 - (bowlerData2[frame] + 5) - 15, y, 8 | 16, false);
        }
        int ix = 210 - (bowlerData2[frame] + 5);
        // Aligns the image bottom with the box bottom.
        y = 160 + ((henta >> 1) - bowlerData2[frame + 1]);
        g.setClip(ix, y, bowlerData2[frame], bowlerData2[frame + 1]);
        g.drawImage(bowlerImage2, ix - bowlerData2[frame + 2], y - bowlerData2[frame + 3], 0x14);
        return;
    }

    /**
     * For each of three strings, turns each backslash into a newline, then splits the text into
     * lines no wider than 238 pixels in font 0. Each line's length goes into dst[i] and the line
     * count into frameBuffer[set][i]. src is changed in place; each src row needs at least 100
     * bytes and each dst row one slot per line.
     */
    private static void wrap(int[][] dst, byte[][] src, int set) {
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 100; l++) {
                if (src[i][l] == '\\') src[i][l] = '\n';
            }
            byte len = src[i][0];  // the first byte holds the text length
            int n = 1;             // start index of the current line
            int k = -1;            // last break position that still fits on the line
            int m = 0;             // number of lines found so far
            int breakNow = 0;
            for (int j = 1; j < len; j++) {
                char c = (char) (src[i][j] & 0xff);
                // At each space or newline, the text since the line start is measured; while it
                // fits, that position becomes the candidate break. At the last byte, only an
                // overflow forces a break.
                if ( ((j == (len - 1)) || ((c == ' ') || (c == '\n'))) ) {
                    int width = GameScreen.measureText(0, src[i], n, j - n);
                    if (j == (len - 1)) {
                        if (width >= 238) {
                            breakNow = 1;
                        }
                    } else if (width < 238) {
                        k = j;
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
                    if (k == -1) {
                        while (GameScreen.measureText(0, src[i], n, j - n + 1) >= 238) j--;
                        k = j;
                    }
                    // The stored length runs from the line start through the break byte. Scanning
                    // then resumes right after the break, because the loop increments j from k.
                    dst[i][m] = (byte) (k - n + 1);
                    if (c == '\n') dst[i][m] |= (1) << 16;
                    n = k + 1;
                    j = k;
                    m++;
                    k = -1;
                    breakNow = 0;
                }
            }
            // Whatever follows the last break becomes the final line.
            if (len - n > 0) {
                dst[i][m] = (byte) (len - n + 1);
                m++;
            }
            frameBuffer[set][i] = (byte) m;
        }
        return;
    }
    public static int selectedItem;
    public static int lastKey;
    private static Image scoreboardImage;
    public static byte[] textData;
    public static Image fontImage;
    private static int menuCursor;
    private static int runTimer;

    /**
     * Draws a black box just above y 257, sized to the message's line count, with a panel image
     * anchored bottom-left at the screen bottom, and stacks the lines centred at x 120. For
     * example, 2 lines with a font height of 12 give y = 257 - 36 - 6 - 4 = 211.
     */
    private static void drawMessageBox(Graphics graphics, int group, int index, int imageIndex) {
        // Text reading starts at index 1, so character 0 of each message is never drawn.
        int textOffset = 1;
        int y = 257 - (frameBuffer[group][index] * GameScreen.lineHeights[1] + GameScreen.lineHeights[1]) - (GameScreen.lineHeights[1] >> 1) - 4;
        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        graphics.fillRect(0, y, 240, 257 - y);
        graphics.drawImage(fielderImages[imageIndex], 0, 320, 36);
        y += 2;
        for (int line = 0; line < frameBuffer[group][index]; line++) {
            int length;
            // With info 0x10005, 4 characters are drawn but the offset still advances by 5, so the
            // last character of that line is skipped.
            if (((length = levelData[group][index][line]) & 0x10000) != 0) {
                length = (length & 0xffff) - 1;
            }
            GameScreen.setFontIndex(1);
            // Anchor 17 is TOP|HCENTER, so each line is centred on the screen.
            GameScreen.drawTextLine(graphics, inputBuffers[group][index], textOffset, length, 120, y, 17, false);
            textOffset += levelData[group][index][line] & 0xffff;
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
        animStep = 1;
        graphics.setColor(32, 204, 48);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(background, 0, 0, 20);
        graphics.drawImage(backdrop, 120, 160, 3);
        // The ball is skipped entirely in state 262144.
        if (gameState2 != 262144) {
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
        graphics.setColor(palette[bestScores[1 - currentPlayer]][0], palette[bestScores[1 - currentPlayer]][1],
                palette[bestScores[1 - currentPlayer]][2]);
        for (int fielder = 0; fielder < 11; fielder++) {
            int[] dot = projectPoint(fielderPositions[fielder][0] >> 16, fielderPositions[fielder][1] >> 16, 0);
            graphics.fillRect(dot[0] - 1, dot[1] - 1, 2, 2);
        }
        drawScorePanels(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 33 is BOTTOM|HCENTER; the strip sits one small-font line above the screen bottom.
        graphics.drawImage(logoImage, 120, 320 - GameScreen.lineHeights[0], 33);
        for (int i = 0; i < 2; i++) {
            // Integer division gives 1768/148 = 11 and 1768/170 = 10, scaling boardWidth into each
            // runner's pixel span.
            speedDivisors[i] = 1768 / spans[i];
        }
        // Sprite 1 faces the run when acceleration is positive, or when it is zero and boardWidth
        // is positive; otherwise sprite 0. The second runner always gets the other sprite.
        int sprite = acceleration <= 0 && (acceleration != 0 || boardWidth <= 0) ? 0 : 1;
        int runner = 0;
        for (int side = -1; side < 2; side += 2) {
            // Side -1 puts the first runner left of centre and 5 px higher, side +1 the second to
            // the right and 5 px lower; boardWidth 1100 gives x = 120 - 100 = 20 and x = 120 + 110
            // = 230.
            int x = 120 + side * (boardWidth / speedDivisors[runner]);
            int y = 320 - GameScreen.lineHeights[0] - 7 + side * 5;
            // Each frame record is 6 unsigned bytes: clip width, clip height, sheet x, sheet y,
            // then the hotspot x and y subtracted from the draw point.
            int frame = animFrame * 6;
            // Clipping to one frame's rectangle and shifting the sheet by its sheet offset draws
            // just that frame out of the strip image.
            graphics.setClip(x - (batsmanRunFrames[sprite][frame + 4] & 0xff), y - (batsmanRunFrames[sprite][frame + 5] & 0xff),
                    batsmanRunFrames[sprite][frame] & 0xff, batsmanRunFrames[sprite][frame + 1] & 0xff);
            graphics.drawImage(tileImages[sprite], x - (batsmanRunFrames[sprite][frame + 4] & 0xff) - (batsmanRunFrames[sprite][frame + 2] & 0xff),
                    y - (batsmanRunFrames[sprite][frame + 5] & 0xff) - (batsmanRunFrames[sprite][frame + 3] & 0xff), 20);
            sprite = 1 - sprite;
            runner++;
        }
        // Anchor 36 is BOTTOM|LEFT, placing the hint in the bottom-left corner.
        if ((gameState2 == 2 || gameState2 == 1) && difficulty2 == 1) {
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
        fieldMarkers[0][0] = x;
        fieldMarkers[0][1] = y;
        // Only one extra point is filled, ten steps beyond the landing point, for the second
        // chaser.
        for (int i = 1; i < 2; i++) {
            fieldMarkers[i][0] = fieldMarkers[i - 1][0] + 10 * ballPos[3];
            fieldMarkers[i][1] = fieldMarkers[i - 1][1] + 10 * ballPos[4];
        }
    }

    // Picks the nearest free fielder (skipping the two at the wickets) for each predicted point
    private static void assignChasingFielders() {
        // The second point skips whichever fielder won the first, so the two chasers always differ
        // once enough outfielders exist.
        for (int point = 0; point < 2; point++) {
            // Falls back to fielder 2 if nobody is closer than the starting best.
            batsmanScore[point] = 2;
            // The best position starts at (6182, 6182) units, so a fielder only wins if it is
            // nearer to the point than that corner.
            int bestX = 6182;
            int bestY = 6182;
            for (int fielder = 2; fielder < fielderPositions.length; fielder++) {
                int taken = 0;
                for (int other = 0; other < point; other++) {
                    if (batsmanScore[other] == fielder) {
                        taken = 1;
                        break;
                    }
                }
                if (taken == 0) {
                    int dx = (fielderPositions[fielder][0] >> 16) - (fieldMarkers[point][0] >> 16);
                    int dy = (fielderPositions[fielder][1] >> 16) - (fieldMarkers[point][1] >> 16);
                    int bestDx = bestX - (fieldMarkers[point][0] >> 16);
                    int bestDy = bestY - (fieldMarkers[point][1] >> 16);
                    // Squared distances avoid a square root; the best one is recomputed against
                    // the current point from its stored coordinates.
                    if (dx * dx + dy * dy < bestDx * bestDx + bestDy * bestDy) {
                        batsmanScore[point] = fielder;
                        bestX = fielderPositions[fielder][0] >> 16;
                        bestY = fielderPositions[fielder][1] >> 16;
                    }
                }
            }
        }
        // Marks when the chase began, for code that times the chase.
        menuTimer = clock;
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
        fielderPositions[fielder][0] += 30 * tableLookup(heading & 0x1ff);
        // The heading is masked to 0 to 511; adding 128, a quarter of that range, gives the other
        // axis's component from the same sin table.
        fielderPositions[fielder][1] += 30 * tableLookup(heading + 128 & 0x1ff);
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
            if (ballPos[9] == 1 && actionPending) {
                actionPending = false;
                // A catch needs randomInRange(1, 4) to return 4; actionPending is already cleared,
                // so a missed chance is not rolled again.
                if (randomInRange(1, 4) == 4) {
                    caught = 1;
                }
            }
            if (caught != 0) {
                // The striker is out, caught (dismissal type 1), and the runs scored on this ball
                // are taken back from the team and the batsman.
                int batsman = findSlot(teamIds[ilidx]);
                fieldersAvailable[currentPlayer][batsman] = 0;
                fielderState[currentPlayer][batsman] = 1;
                lastSelection = ilidx;
                markBatsmanOut();
                animFrameMark = clock;
                lastMovedId = fielder;
                playCounts[currentPlayer] -= ballSpeed;
                fielderCount[currentPlayer][batsman] -= ballSpeed;
                rebuildScorePanels(false);
                aimDelta = -1;
                cooldown = GameScreen.getItemOffset(16, 3);
                setPlayState(4194304);
                ballSpeed2 = 131072;
                int group;
                int offset;
                // Commentary depends on the batsman's runs after the deduction: up to 10 gives
                // group 5, 11 to 30 group 6, 31 to 49 group 7, 50 and more group 8; with difficulty2
                // 0 it is always group 12.
                if (difficulty2 == 1) {
                    if (fielderCount[currentPlayer][batsman] <= 10) {
                        group = 5;
                        animFrames = group;
                        offset = 2;
                    } else if (fielderCount[currentPlayer][batsman] > 30) {
                        if (fielderCount[currentPlayer][batsman] <= 49) {
                            animFrames = 7;
                            offset = 0;
                        } else {
                            animFrames = 8;
                            offset = 0;
                        }
                    } else {
                        group = 6;
                        animFrames = group;
                        offset = 2;
                    }
                } else {
                    group = 12;
                    animFrames = group;
                    offset = 2;
                }
                animType = offset;
                // Picks one of three lines, as index 0 to 2.
                animVariant = randomInRange(1, 3) - 1;
                return;
            }
            // A wicket fielder standing at its own wicket is not recorded as the last fielder to
            // touch the ball.
            if ((fielder != 0 || fielderPositions[fielder][1] >> 16 != 1036)
                    && (fielder != 1 || fielderPositions[fielder][1] >> 16 != -1036)) {
                lastMovedId = fielder;
            }
            // The first touch only records the time; handling starts on the next call, but for a
            // wicket fielder standing at his wicket at once, as a throw may pass him in one frame.
            if (!bonusActive) {
                bonusActive = true;
                animFrameMark = clock;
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
                playShot();
                return;
            }
            // An outfielder freezes the ball in the air at 150 units (150 in 16.16 is 9830400) and
            // stays on the spot while holding it.
            if (!awaitingInput) {
                int elapsed = clock - animFrameMark;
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
     * re-predicts the landing and reassigns chasers from the ball's current position. awaitingInput
     * stops moveFielder from throwing again.
     */
    private static void throwBall(int targetX, int targetY) {
        int heading = lookupAngle(targetX - ballPos[0] >> 4, targetY - ballPos[1] >> 4);
        ballPos[3] = 100 * tableLookup(heading & 0x1ff);
        ballPos[4] = 100 * tableLookup(heading + 128 & 0x1ff);
        ballPos[5] = 0;
        ballPos[10] = 0;
        bonusActive = false;
        gameOver = true;
        awaitingInput = true;
        predictLanding(0);
        assignChasingFielders();
    }

    /**
     * Reports true only while no throw is in flight and the first chaser is more than 1000 units
     * from the landing point (1000 squared is 1000000).
     */
    private static boolean isBallOutOfReach() {
        int landingX = fieldMarkers[0][0] >> 16;
        int landingY = fieldMarkers[0][1] >> 16;
        int fielderX = fielderPositions[batsmanScore[0]][0] >> 16;
        int fielderY = fielderPositions[batsmanScore[0]][1] >> 16;
        if (!gameOver && (landingX - fielderX) * (landingX - fielderX) + (landingY - fielderY) * (landingY - fielderY) > 1000000) {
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
        playerIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            teamIds[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fieldersAvailable[i].length; j++) {
                fieldersAvailable[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fielderState[i].length; j++) {
                fielderState[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fielderCount[i].length; j++) {
                fielderCount[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            sideMaxValue[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        baseIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            batterScores[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            bowlerScores[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        markerIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        cellIndex = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                ballCounters[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                bowlTable[i][j] = GameScreen.readIntBE(data, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 2; i++) {
            dismissalIndex[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            ballDirection[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < ballResults.length; i++) {
            ballResults[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        fielderSet = GameScreen.readIntBE(data, offset);
        offset += 4;
        mapHeight = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < bonusTable.length; i++) {
            bonusTable[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < batterStats.length; i++) {
            batterStats[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        difficulty2 = GameScreen.readIntBE(data, offset);
        offset += 4;
        awayScore = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            bestScores[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        inningsLimit = GameScreen.readIntBE(data, offset);
        offset += 4;
        ballsFaced = GameScreen.readIntBE(data, offset);
        offset += 4;
        oversBowled = GameScreen.readIntBE(data, offset);
        offset += 4;
        batStyle = GameScreen.readIntBE(data, offset);
        offset += 4;
        currentPlayer = GameScreen.readIntBE(data, offset);
        offset += 4;
        for (int i = 0; i < 2; i++) {
            playCounts[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            roundCounts[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        for (int i = 0; i < 2; i++) {
            lastScores[i] = GameScreen.readIntBE(data, offset);
            offset += 4;
        }
        // The three flags take one byte each, nonzero meaning true.
        ballBounced = data[offset] != 0;
        finished = data[++offset] != 0;
        abortFlag = data[++offset] != 0;
        offset++;
        palette2 = GameScreen.readIntBE(data, offset);
        offset += 4;
        fielderStart = GameScreen.readIntBE(data, offset);
        offset += 4;
        aiStrategy = GameScreen.readIntBE(data, offset);
        offset += 4;
        cpuCount = GameScreen.readIntBE(data, offset);
        offset += 4;
        return offset;
    }

    /**
     * Writes the same record loadState reads: with the arrays at their declared sizes this is 151
     * ints plus 3 flag bytes, 607 bytes, returning the offset after it. The caller's buffer must
     * have that room from offset.
     */
    public static int saveState(byte[] data, int offset) {
        int afterPlayers = GameScreen.writeIntBE(data, offset, playerIndex);
        for (int i = 0; i < 2; i++) {
            afterPlayers = GameScreen.writeIntBE(data, afterPlayers, teamIds[i]);
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fieldersAvailable[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, fieldersAvailable[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fielderState[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, fielderState[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fielderCount[i].length; j++) {
                afterPlayers = GameScreen.writeIntBE(data, afterPlayers, fielderCount[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterPlayers = GameScreen.writeIntBE(data, afterPlayers, sideMaxValue[i]);
        }
        int afterTeams = GameScreen.writeIntBE(data, afterPlayers, baseIndex);
        for (int i = 0; i < 2; i++) {
            afterTeams = GameScreen.writeIntBE(data, afterTeams, batterScores[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterTeams = GameScreen.writeIntBE(data, afterTeams, bowlerScores[i]);
        }
        // Nested writes store markerIndex then cellIndex, each call returning the next offset.
        int afterBowling = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterTeams, markerIndex), cellIndex);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = GameScreen.writeIntBE(data, afterBowling, ballCounters[i][j]);
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                afterBowling = GameScreen.writeIntBE(data, afterBowling, bowlTable[i][j]);
            }
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, dismissalIndex[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, ballDirection[i]);
        }
        for (int i = 0; i < ballResults.length; i++) {
            afterBowling = GameScreen.writeIntBE(data, afterBowling, ballResults[i]);
        }
        int afterHistory = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterBowling, fielderSet), mapHeight);
        for (int i = 0; i < bonusTable.length; i++) {
            afterHistory = GameScreen.writeIntBE(data, afterHistory, bonusTable[i]);
        }
        for (int i = 0; i < batterStats.length; i++) {
            afterHistory = GameScreen.writeIntBE(data, afterHistory, batterStats[i]);
        }
        int afterSetup = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterHistory, difficulty2), awayScore);
        for (int i = 0; i < 2; i++) {
            afterSetup = GameScreen.writeIntBE(data, afterSetup, bestScores[i]);
        }
        // The innermost call runs first, so the order is inningsLimit, ballsFaced, oversBowled,
        // batStyle, currentPlayer, matching loadState.
        int afterScores = GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data,
                GameScreen.writeIntBE(data, afterSetup, inningsLimit), ballsFaced), oversBowled), batStyle), currentPlayer);
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, playCounts[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, roundCounts[i]);
        }
        for (int i = 0; i < 2; i++) {
            afterScores = GameScreen.writeIntBE(data, afterScores, lastScores[i]);
        }
        byte[] inningsBuffer;
        int inningsIndex;
        byte inningsFlag;
        if (ballBounced) {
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
        if (finished) {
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
        if (abortFlag) {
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
        // Writes palette2, fielderStart, aiStrategy, then cpuCount, ending the record.
        return GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, GameScreen.writeIntBE(data, afterScores, palette2),
                fielderStart), aiStrategy), cpuCount);
    }
}
