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
     * Frames left to wait on a loading screen; in drawResultScreen it goes below zero, and its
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
     * drawMenuScreen leaves out the hint text.
     */
    public static boolean firstRun;
    /**
     * Hint number chosen in setState; drawMenuScreen reads text entries animFrame3*7+1 to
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
    public static int homeScore;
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
    public static int gameMode;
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

    private static byte[][][] levelData;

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
        Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,0);
        keyMap  = new byte[256];
        readBuffer = new byte[4];

        new SoundManager(midlet);
        SoundManager.loadWav(soundNames, 6, 1);
        SoundManager.loadMidi(musicNames, 1, 6);

        gameState = new GameScreen();

        for(int i=0; i<256; ++i)
            keyMap[i] = 0;

        // key codes (low byte) mapped to action bits
        keyMap[0x32 & 0xFF] = 4;
        keyMap[0x38 & 0xFF] = 8;
        keyMap[0x34 & 0xFF] = 1;
        keyMap[0x36 & 0xFF] = 2;
        keyMap[0x35 & 0xFF] = 16;
        keyMap[0x23 & 0xFF] = 16;
        keyMap[0x2A & 0xFF] = 32;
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
        SoundManager.stop2();
    }

    /**
     * Called when the canvas comes back into view: input is cleared and GameScreen.animTimer is
     * set to 10.
     */
    public final void showNotify()
    {
        activeIndex =   0;

        if(gameState != null)
        {
            GameScreen.animTimer = 10;
        }

        // In mode 16 or 8, gameState2 is switched to 8 unless it already is, and the screen it
        // replaces is kept by setScreen. frameRects must be loaded by then, since entry 7 is read.
        if((mode==16||mode==8)&&gameState2!=8)
        {
            setScreen(8);
            activeIndex =   0;
            panelHalfWidth = 1;
            ballIndex = frameRects[7];
            bounceFlag = 1;

            if(mode==8)
            {
                updateBallSpeed();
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
        case 2: drawResultScreen(g);  break;
        // Mode 4 clears the key after passing it on, so one press acts once. Mode 16 keeps it, so
        // a held key acts on every frame.
        case 4: GameScreen.render(g, activeIndex); activeIndex =0; break;
        case 8: drawPlayScreen(g); break;
        case 16:
            {
                // Input is applied, then the state is advanced, then drawn, all once per frame.
                handleKey(activeIndex);
                stepState();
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
                // For example, a roll of 19 gives animFrame3 18, so drawMenuScreen shows entries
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
    private static void setScreen(int newScreen)
    {
        cameraY =  gameState2;
        gameState2=   newScreen;
    }

    /**
     * Shared by both loading screens; it draws into a fixed 240x320 area whatever the real display
     * size.
     */
    private static void drawMenuScreen(Graphics g)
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

        int wk  = GameScreen.getEntryOffset(32, 0);
        GameScreen.drawEntryAt(g, wk, 120, y2-1, 17, false);
    }

    /**
     * Mode 8 loading: after the countdown, it waits until 3 seconds have passed since setState,
     * then loads and switches to counter once.
     */
    private static void drawPlayScreen(Graphics g)
    {
        drawMenuScreen(g);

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
            resetGame();
            setState(counter);
        }
    }

    /**
     * Mode 2 loading: the countdown runs to 0, resources are released, and then each frame runs
     * one step of GameScreen.loadScreen, with step numbers 0, 1, 2 taken from -frameCountdown.
     */
    private static void drawResultScreen(Graphics g)
    {
        drawMenuScreen(g);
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
            backgroundImage = (Image)(cloudImage2 = titleImage = null);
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
            rnd =   (int)(random.nextInt()%(max+1));
            if(rnd<min||rnd>max)    continue;
            out =   true;
        }
        return rnd;
    }
      }
