/*
 * Drives the menu screens of a 128 by 128 pixel cricket game from a binary menu file. It draws
 * screens with three bitmap fonts, reads keys, runs menu commands that set up matches in
 * GameCanvas, and keeps options and saved games in record stores. The constructor loads fonts,
 * menu data and the options record. loadScreen then loads images one step at a time, and its step
 * 8 enters the first screen. Each frame, render draws the screen while redrawFrames is positive,
 * handles keys, and hands over to play once a command has set startPlayPending. enterScreen
 * decodes each screen from menuData into offsets and counts that the drawing, key and command
 * methods share through static fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state is static. Creating one instance fills the shared fields that every other method
 * reads, so the constructor must run before loadScreen or render.
 */
public final class GameScreen
{
    /**
     * Drawn at the top-left of every screen except screen 52, which fills two flat green bands
     * instead.
     */
    public static Image background;
    /**
     * Created as three empty slots by loadScreen step 1. A table item of type 2 draws the slot
     * named by its byte 2.
     */
    private static Image[] itemIcons;
    /**
     * drawScreen clips this image to its upper part, its lower part or both, depending on whether
     * the first and last content are on screen.
     */
    private static Image scrollIndicatorImage;
    /**
     * The whole menu file. Group 0 holds strings (16-bit little-endian length, then bytes), group
     * 1 holds lists of strings, group 2 holds screen records and group 4 holds column layouts.
     * enterScreen also writes bytes 4 and 5 of screen records, so this array holds state as well
     * as data.
     */
    public static byte[] menuData;
    /**
     * 150 ints with two uses. Index r holds the chosen value of option row r on the current
     * screen, and wrapText stores wrapped line lengths from index 2 up. Bit 16 of a line length
     * marks a line that ended at a newline.
     */
    private static int[] lineLengths;
    /**
     * One image per font. A glyph is drawn by clipping to its rectangle and offsetting this image.
     */
    private static Image[] fontImages;
    /**
     * Each font's data starts with a 256-byte table that maps a character code to a glyph index,
     * followed by 6-byte glyph records at offset 256. Record byte 0 is the width, 1 the height, 2
     * and 3 the source x and y in the font image, and 5 the glyph's rise above the baseline.
     */
    private static byte[][] fontData;
    /**
     * Font used by drawTextLine and drawNumber. drawScreen switches it per column, and
     * drawScreenItem sets it before some drawing.
     */
    private static int fontIndex;
    /**
     * Extra pixels added after every glyph: 0 for font 0 and 1 for fonts 1 and 2.
     */
    private static int[] fontSpacing;
    /**
     * Row pitch of each font, from the height of the glyph mapped to code 65 plus 2, 3 or 4 for
     * fonts 0, 1 and 2.
     */
    public static int[] lineHeights;
    /**
     * Index of the current screen's record in group 2 of menuData.
     */
    private static int screenId;
    /**
     * Horizontal pixel scroll of the scroll column. handleKeys moves it in steps of 64 and clamps
     * it to 0..scrollMax, and only when scrollMax is positive.
     */
    private static int scrollOffset;
    private static int scrollMax;
    /**
     * First list row drawn. handleKeys moves it so that the selected row stays inside the list
     * column's height.
     */
    private static int firstVisible;
    /**
     * Selected list row. enterScreen stores it in the old screen's record byte 5 before resetting
     * it to 0.
     */
    private static int selectedIndex;
    /**
     * Number of items skipped at the top of the scroll column on screens that have neither list
     * rows nor wrapped text.
     */
    private static int subScroll;
    /**
     * Set to 1 whenever content does not fit its column. enterScreen clears it.
     */
    private static int showScrollIndicator;
    /**
     * Screen entered after a navigation action. handleInput loads it from the action record, and
     * the command that runs next may replace it.
     */
    public static int nextScreen;
    /**
     * From bit 0 of the layout flags: while set, moving up from row 0 goes to the last row, and
     * down from the last row goes to row 0.
     */
    private static boolean selectionWraps;
    /**
     * From bit 1 of the layout flags: while set, the selected row is drawn in the column's colour
     * at record bytes 8 to 11.
     */
    private static boolean highlightSelected;
    /**
     * Set by commands that start play. render calls startPlay after the frame, and startPlay
     * clears it.
     */
    private static boolean startPlayPending;
    /**
     * While true, enterScreen does not write the back link into the new screen's record.
     * enterScreen clears it at the end.
     */
    private static boolean dataLoaded;
    /**
     * Number of list rows. Each row is 4 bytes: string entry, row type, choice list, and draw id
     * or command.
     */
    private static int itemCount;
    /**
     * Offset of the first list row, which comes right after the table items.
     */
    private static int itemsOffset;
    /**
     * Index of the column that holds the list rows.
     */
    private static int listColumn;
    /**
     * Offset of the list column's 18-byte layout record.
     */
    private static int listColumnOffset;
    /**
     * Top of each list row relative to the list's top, plus one entry after the last row that
     * holds the total height.
     */
    private static short[] rowStarts;
    /**
     * Number of table items in the screen record. Each is 4 bytes: string entry, type, parameter,
     * draw id.
     */
    private static int tableItemCount;
    /**
     * Table items start 18 bytes into the screen record.
     */
    private static int tableOffset;
    /**
     * Index of the first wrapped line drawn. It pages by whole screens of lines.
     */
    private static int scrollRow;
    /**
     * Number of wrapped lines that wrapText stored in lineLengths from index 2.
     */
    private static int lineCount;
    /**
     * Frames still to draw. enterScreen sets 4, and any animation or key change sets 1 to ask for
     * one more frame.
     */
    public static int redrawFrames;
    /**
     * Half height of the visible band of squeezed text. It rests at squeezeHeight / 2 and falls to
     * 0 during a press.
     */
    private static int squeezeHalfHeight;
    /**
     * Direction of the squeeze: 0 idle, -1 closing, 1 opening.
     */
    private static int squeezeStep;
    /**
     * Height of the tallest glyph in font 2 of string entry 34 in group 0, plus 2.
     */
    private static int squeezeHeight;
    /**
     * Label being pressed: 0 none, 1 the label at record byte 10, 2 the label at byte 14. It keeps
     * the press animation running until it clears.
     */
    private static int pressedLabel;
    /**
     * Two option values stored in record store 0. If bit 0 of the first value is clear, the
     * constructor turns sound on. The default {1, 1} therefore starts with sound off.
     */
    public static int[] saveValues = new int[] { 1, 1 };
    /**
     * Cursor image with 4-byte frame records, three frames in all.
     */
    private static Image cursorImage;
    private static byte[] cursorBounds;
    /**
     * Arrows for option values and pages. Bytes 0 to 5 describe the arrow drawn for a positive
     * direction, and bytes 6 to 9 the other arrow.
     */
    private static Image arrowImage;
    private static byte[] arrowBounds;
    /**
     * Table bar pieces. Each style has three 6-byte records (left cap, middle, right cap).
     */
    private static Image tableBarImage;
    private static byte[] tableBarBounds;
    /**
     * Map shown on screen item 39, with an animated marker at the host team's venue.
     */
    private static Image mapImage;
    private static Image markerImage;
    private static byte[] markerBounds;
    /**
     * 252 shorts: 14 sets of 9 fielders, each fielder an x and y pair, so a set takes 18 shorts.
     */
    private static short[] fielderPositions;
    /**
     * Drawn at the centre for the field diagram (draw id 88).
     */
    private static Image pitchImage;
    /**
     * Coin animation frames as 6-byte records. Frames 0 and 6 are the two faces.
     */
    private static Image coinImage;
    private static byte[] coinBounds;
    /**
     * Background of the player card. drawPlayerCard draws all of it or only its top part.
     */
    private static Image popupImage;
    /**
     * Three slots, of which loadScreen fills only slot 0. transitionIndex picks the one that
     * slides in and out at the bottom of the screen.
     */
    private static Image[] menuFrames;
    /**
     * Off-screen strip that buildPanel renders with the help text of a main-menu row. It is drawn
     * at panelX in drawScreenItem.
     */
    private static Image panelImage;
    private static Graphics panelGraphics;
    /**
     * Record store names indexed by loadRecord and saveRecord. Index 0 holds options and challenge
     * progress. The commands use index gameMode + 1 for saved games, that is 1, 2 and 3 for modes
     * 0, 1 and 2.
     */
    public static String[] recordNames = { "mvc_opt", "mvc_chal", "mvc_ltd", "mvc_tour" };
    /**
     * Player ids in squad display order, 14 entries. Swap commands reorder it, and resetGame
     * restores 0 to 13.
     */
    public static int[] squadOrder;
    /**
     * Up to 8 bowler ids offered on screen 51. Unused slots hold -1.
     */
    private static int[] availableBowlers;
    /**
     * Batting order of each side, 14 player ids per side.
     */
    public static int[][] battingOrders;
    /**
     * Squad row chosen by the first swap press, or -1. drawScreenItem draws that row with bar
     * style 3.
     */
    private static int swapSource;
    private static int swapState;
    /**
     * Index 0 to 5 into the overs table in handleCommand and into startingOvers.
     */
    private static int oversChoice;
    /**
     * Game type. Mode 0 uses the challenge screens, mode 2 runs the knockout rounds with winCount
     * and teamsLeft, and modes 4 to 7 come from commands 103/105, 21, 22 and 23.
     */
    public static int gameMode;
    public static int practiceChoice;
    /**
     * Team whose venue hosts the match. Screen 45 picks it at random from the two sides, and it
     * sets pitchType and the map marker.
     */
    private static int hostTeam;
    /**
     * Current coin frame and the number of frames it is held, which is 1, so the frame changes
     * every frame.
     */
    private static int coinFrame;
    private static int coinFrameTimer;
    /**
     * Coin y in pixels. 64 is the resting height.
     */
    private static int coinY;
    /**
     * 0 while the coin rises, 1 while it falls, and 2 once it has landed on a face.
     */
    private static int coinPhase;
    /**
     * Face called by the user: 0 from command 72 and 1 from command 73.
     */
    private static int coinCall;
    /**
     * Which page screens 46 and 63 show. On screen 46 the right page adds the player card.
     */
    private static boolean rightPageShown;
    /**
     * Number of challenges that can be played. It starts at 2 and grows by one when the newest
     * unlocked challenge is won, so it stops at 8 after challenge 6.
     */
    private static int unlockedCount = 2;
    /**
     * 1 for each of the 8 challenges once won. Saved in store 0.
     */
    private static int[] challengesWon = { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Challenge last picked but still locked. Screen 41 shows it again when entered.
     */
    private static int lastSelected;
    /**
     * Marker frame 0 to 3, advanced every 4 frames by markerFrameTimer.
     */
    private static int markerFrame;
    private static int markerFrameTimer;
    /**
     * Item of list 26 shown under a tied score: 0 or 1 for the wickets rule, 2 or 3 for the later
     * rules and the random pick.
     */
    private static int tieBreakReason;
    /**
     * X of the help strip image. It falls 2 pixels per frame and restarts at 128 once the image
     * has left the screen.
     */
    public static int panelX;
    /**
     * Sliding menu frame: x position, velocity, the acceleration used when easing back, and the
     * state (0 slide in, 1 ease back, 2 rest, 3 slide out).
     */
    private static int transitionIndex;
    private static int transitionX;
    private static int transitionVel;
    private static int transitionAccel;
    private static int transitionState;
    /**
     * Arrow shake of 0 to 4 pixels. updateShake moves it one step per call and reverses at the
     * ends.
     */
    private static int shakeOffset;
    private static int shakeDir = 1;
    /**
     * Cursor frame 0 to 2. It advances when blinkTimer drops below 0, so each frame shows for two
     * calls.
     */
    private static int blinkFrame;
    private static int blinkTimer;
    /**
     * Scroll position 0 to 10 of the list of 12 delivery icons on screens 9 and 29.
     */
    private static int menuScroll;
    /**
     * Read only when choosing the result screen (61 when 0, 62 otherwise) and by tournament
     * commands 107 and 120.
     */
    public static int mode;
    /**
     * First over for each overs choice. Choices 4 and 5 start at overs 46 and 41 of a 50-over
     * innings, and commands 75, 76 and 77 call GameCanvas.simulateInnings for those starts.
     */
    public static int[] startingOvers = new int[] { 1, 1, 1, 1, 46, 41 };
    /**
     * Set when an innings has finished. It decides the screen picked by loadScreen step 8 and the
     * work done by command 71.
     */
    public static boolean inningsOver;
    /**
     * Tournament draw. Slots 2k and 2k+1 play each other, and -1 marks an empty slot.
     */
    private static int[] tournamentTeams = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Tournament wins. Command 107 stops the rounds at 3.
     */
    private static int winCount;
    /**
     * Teams still in the tournament: 8 after resetGame in mode 2, halved by each knockout round.
     */
    private static int teamsLeft;
    /**
     * Y of the first credits line. It starts just above the bottom edge and falls by 1 per frame.
     */
    private static int creditsOffset;
    /**
     * 50 particles of {x, y, vx, vy}, all in 16.16 fixed point.
     */
    public static int[][] particles;
    /**
     * Frames left in the current burst. When it reaches 0, drawScreenContent starts a new burst.
     */
    private static int particleTimer;
    private static int particleColor;
    // Accented letters: pairs of base letter and accent glyph index
    private static byte[] charMap = new byte[] { 65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, 0, 69, 1, 69, 0, 69, 2, 69, 4, 73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 0, 0, 79, 1, 79, 0, 79, 2, 79, 3, 79, 4, 0, 0, 0, 0, 85, 1, 85, 0, 85, 2, 85, 4 };
    
    /**
     * Fonts load first because lineHeights, built by loadFonts, is read by all later layout code.
     */
    public GameScreen() {
        loadFonts();
        GameScreen.lineLengths = new int[150];
        System.gc();
        // Both orders start as the identity 0 to 13, the same state resetGame restores.
        GameScreen.squadOrder = new int[14];
        GameScreen.battingOrders = new int[2][14];
        for (int i = 0; i < 14; ++i) {
            GameScreen.squadOrder[i] = i;
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 14; ++j) {
                GameScreen.battingOrders[i][j] = j;
            }
        }
        loadRecord(0);
        // One try covers all these loads, so an exception leaves every later field of the block
        // unset.
        try {
            GameScreen.menuData = GameCanvas.loadResourceBytes("/menu.bin", 21484);
            GameCanvas.deliveryIconImage = Image.createImage("/deliveryicons.png");
            GameScreen.popupImage = Image.createImage("/popup.png");
            GameCanvas.ballArrowsImage = Image.createImage("/ballarrows.png");
            GameCanvas.deliveryBoxImage = Image.createImage("/deliverybox.png");
            GameCanvas.deliveryIconRects = GameCanvas.loadResourceBytes("/deliveryicons.bin", 72);
            GameCanvas.ballArrowsRects = GameCanvas.loadResourceBytes("/ballarrows.bin", 54);
            GameCanvas.frameRects = GameCanvas.loadResourceBytes("/deliverybox.bin", 24);
        }
        catch (Exception ex) {
        }
        // Sound is on when bit 0 of the first option value is clear. handleCommand uses the same
        // rule when the option changes.
        SoundManager.setSoundEnabled((GameScreen.saveValues[0] & 0x1) == 0x0);
    }
    
    /**
     * Loads one step of screen resources, chosen by loadStep. Returns 1 on success and 0 when the step
     * threw. Step 8 chooses and enters the first screen. Assets a loaded match or innings does not
     * use are skipped.
     */
    public static int loadScreen(final int loadStep) {
        // An exception in any step only turns the result to 0. Step 8 and the squeeze set-up below
        // still run.
        boolean succeeded = true;
        try {
            switch (loadStep) {
                case 0: {
                    System.gc();
                    // Menu art is skipped while a user innings is being resumed, since loadScreen
                    // step 8 then goes straight to a match screen.
                    if (!GameCanvas.userBattingInProgress && !GameCanvas.userBowlingInProgress) {
                        GameScreen.menuFrames = new Image[3];
                        GameScreen.menuFrames[0] = Image.createImage("/menu_mv_3.png");
                        GameScreen.coinImage = Image.createImage("/coin.png");
                        GameScreen.mapImage = Image.createImage("/map.png");
                    }
                    // The pitch image serves the field diagram, which is not needed while the user
                    // is batting.
                    if (!GameCanvas.userBattingInProgress) {
                        GameScreen.pitchImage = Image.createImage("/isoPitch.png");
                        break;
                    }
                    break;
                }
                case 1: {
                    // Steps 3, 7 and 8 load nothing in this switch. Callers still run them,
                    // because step 8 enters the first screen.
                    GameScreen.itemIcons = new Image[3];
                    GameScreen.tableBarImage = Image.createImage("/tablebars.png");
                    if (!GameCanvas.userBattingInProgress && !GameCanvas.userBowlingInProgress) {
                        GameScreen.markerImage = Image.createImage("/mapmarker.png");
                    }
                    if (!GameCanvas.userBattingInProgress) {
                        GameScreen.fielderPositions = GameCanvas.loadResourceShorts("/fielderpos.bin", 252);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (!GameCanvas.userBattingInProgress) {
                        GameScreen.arrowImage = Image.createImage("/menuarrows.png");
                    }
                    if (!GameCanvas.userBattingInProgress && !GameCanvas.userBowlingInProgress) {
                        GameScreen.cursorImage = Image.createImage("/selection.png");
                    }
                    GameScreen.scrollIndicatorImage = Image.createImage("/mys.png");
                    break;
                }
                case 4: {
                    // Bounds tables load in a later step than their images. Drawing needs both, so
                    // every step up to 6 must run before a screen is drawn.
                    GameScreen.tableBarBounds = GameCanvas.loadResourceBytes("/tablebars.bin", 108);
                    if (!GameCanvas.userBattingInProgress && !GameCanvas.userBowlingInProgress) {
                        GameScreen.coinBounds = GameCanvas.loadResourceBytes("/coin.bin", 72);
                        GameScreen.markerBounds = GameCanvas.loadResourceBytes("/mapmarker.bin", 24);
                        GameScreen.cursorBounds = GameCanvas.loadResourceBytes("/selection.bin", 12);
                    }
                    if (!GameCanvas.userBattingInProgress) {
                        GameScreen.arrowBounds = GameCanvas.loadResourceBytes("/menuarrows.bin", 12);
                        break;
                    }
                    break;
                }
                case 5: {
                    // Working arrays for particles and row positions are recreated on every load
                    // and dropped again by releaseImages.
                    GameScreen.particles = new int[50][4];
                    GameScreen.rowStarts = new short[150];
                    break;
                }
                case 6: {
                    // Swap state is reset so that no squad row stays marked as the swap source.
                    GameScreen.availableBowlers = new int[8];
                    GameScreen.swapSource = -1;
                    GameScreen.swapState = 0;
                    break;
                }
            }
        }
        catch (Exception ex) {
            succeeded = false;
        }
        // Step 8 picks the first screen from the result of the match just played and the saved
        // flags. The checks run in order, and the first match wins.
        if (loadStep == 8) {
            int startScreen = 0;
            // A won challenge (result 1) unlocks the next one only if it was the newest unlocked
            // one. For example, with unlockedCount 3, winning challenge 2 makes it 4, while
            // winning challenge 0 again leaves it at 3.
            if (GameScreen.gameMode == 0 && GameCanvas.challengeResult == 1) {
                if (GameScreen.unlockedCount - 1 == GameCanvas.challengeIndex && GameCanvas.challengeIndex != 7) {
                    ++GameScreen.unlockedCount;
                }
                if (GameScreen.challengesWon[GameCanvas.challengeIndex] == 0) {
                    GameScreen.challengesWon[GameCanvas.challengeIndex] = 1;
                }
                // Progress is saved before screen 59 is shown, so a win counts even if the game
                // stops there.
                saveRecord(0);
                startScreen = 59;
            }
            else if (GameScreen.gameMode == 0 && GameCanvas.challengeResult == 2) {
                startScreen = 60;
            }
            else if (GameScreen.gameMode == 4) {
                startScreen = 56;
            }
            else if (GameScreen.gameMode == 5 && !GameCanvas.userBattingInProgress) {
                startScreen = 23;
            }
            else if (GameScreen.gameMode == 6) {
                startScreen = 32;
            }
            else if (GameScreen.gameMode == 7) {
                startScreen = 39;
            }
            else if (GameCanvas.userBowlingInProgress && !GameScreen.inningsOver) {
                buildAvailableBowlers();
                startScreen = 51;
            }
            else if (GameCanvas.userBattingInProgress || GameScreen.inningsOver) {
                // At the end of an innings, battingSide flips before the scorecard (screen 47), so
                // it shows the side now batting.
                if (GameScreen.inningsOver) {
                    GameCanvas.battingSide = 1 - GameCanvas.battingSide;
                }
                startScreen = 47;
            }
            else {
                startScreen = (GameCanvas.firstRun ? 0 : 1);
            }
            // Screen 0 is passed as the screen being left, so the current selectedIndex is stored
            // in screen 0's record byte 5.
            enterScreen(startScreen, 0);
            System.gc();
        }
        // Runs after every step and needs menuData. For example, a tallest glyph of 11 gives
        // squeezeHeight 13 and squeezeHalfHeight 6, the rest position of the squeeze.
        GameScreen.squeezeHeight = measureEntryHeight(2, getEntryOffset(34, 0)) + 2;
        GameScreen.squeezeHalfHeight = GameScreen.squeezeHeight >> 1;
        // Clears any unfinished press and parks the menu frame just off the right edge at x 128.
        GameScreen.pressedLabel = 0;
        GameScreen.transitionIndex = 0;
        GameScreen.transitionX = 128;
        return succeeded ? 1 : 0;
    }
    
    /**
     * Drops everything loadScreen steps 0 to 6 created. Fonts, menuData, popupImage and the
     * delivery art from the constructor stay. loadScreen must run again before another menu is
     * drawn.
     */
    public static void releaseImages() {
        try {
            if (GameScreen.menuFrames != null) {
                GameScreen.menuFrames[1] = null;
                GameScreen.menuFrames[0] = null;
                GameScreen.menuFrames[2] = null;
            }
            GameScreen.menuFrames = null;
            GameScreen.coinImage = null;
            GameScreen.mapImage = null;
            GameScreen.markerImage = null;
            GameScreen.pitchImage = null;
            GameScreen.itemIcons = null;
            GameScreen.tableBarImage = null;
            GameScreen.cursorImage = null;
            GameScreen.fielderPositions = null;
            GameScreen.arrowImage = null;
            GameScreen.cursorImage = null;
            GameScreen.scrollIndicatorImage = null;
            GameScreen.panelImage = null;
            GameScreen.panelGraphics = null;
            GameScreen.tableBarBounds = null;
            GameScreen.coinBounds = null;
            GameScreen.markerBounds = null;
            GameScreen.cursorBounds = null;
            GameScreen.arrowBounds = null;
            GameScreen.particles = (int[][])null;
            GameScreen.rowStarts = null;
            GameScreen.availableBowlers = null;
            System.gc();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Total pixel width of textLength bytes starting at textOffset in font fontNumber: each glyph's width plus the font's
     * spacing. For example, three glyphs 5 wide in font 1, which has spacing 1, give 18.
     */
    public static int measureText(final int fontNumber, final byte[] text, final int textOffset, final int textLength) {
        // Accented bytes are measured by their base letter alone, while drawText also draws the
        // accent glyph.
        int totalWidth = 0;
        for (int i2 = 0; i2 < textLength; ++i2) {
            int charCode;
            // Bytes 224 to 252 fold down by 32 onto 192 to 220, so both ranges share the charMap
            // pairs.
            if ((charCode = (text[i2 + textOffset] & 0xFF)) >= 224 && charCode <= 252) {
                charCode += -32;
            }
            if (charCode >= 192 && charCode <= 220) {
                // The shift binds after the subtraction, so this is charMap[(charCode - 192) * 2], the
                // base-letter half of the pair. For example, byte 194 reads charMap[4].
                charCode = GameScreen.charMap[charCode - 192 << 1];
            }
            int glyphIndex;
            // Glyph index 255 (no glyph) and indices 32 and 46 are measured as glyph 0.
            if ((glyphIndex = (GameScreen.fontData[fontNumber][charCode] & 0xFF)) == 255 || glyphIndex == 32 || glyphIndex == 46) {
                glyphIndex = 0;
            }
            // Width is byte 0 of the glyph's 6-byte record. For example, glyph 10 has its width at
            // offset 10 * 6 + 256 = 316.
            totalWidth += (GameScreen.fontData[fontNumber][glyphIndex * 6 + 0 + 256] + GameScreen.fontSpacing[fontNumber]);
        }
        return totalWidth;
    }
    
    /**
     * Returns the greatest glyph height (record byte 1) among the textLength bytes,
     * or -1 when textLength is 0.
     */
    private static int maxGlyphHeight(final int fontNumber, final byte[] text, final int textOffset, final int textLength) {
        // Starts at -1 so that any glyph height, including 0, replaces it.
        byte maxHeight = -1;
        for (int i2 = 0; i2 < textLength; ++i2) {
            int charCode;
            if ((charCode = (text[i2 + textOffset] & 0xFF)) >= 224 && charCode <= 252) {
                charCode += -32;
            }
            if (charCode >= 192 && charCode <= 220) {
                charCode = GameScreen.charMap[charCode - 192 << 1];
            }
            int glyphIndex;
            if ((glyphIndex = (GameScreen.fontData[fontNumber][charCode] & 0xFF)) == 255 || glyphIndex == 32 || glyphIndex == 46) {
                glyphIndex = 0;
            }
            final byte glyphHeight;
            // Heights are read as signed bytes, so they are compared as values from -128 to 127.
            if ((glyphHeight = GameScreen.fontData[fontNumber][glyphIndex * 6 + 1 + 256]) > maxHeight) {
                maxHeight = glyphHeight;
            }
        }
        return maxHeight;
    }
    
    /**
     * Draws the bytes glyph by glyph, clipping the font image to each glyph's rectangle. anchorBits takes
     * Graphics anchor bits. When useSqueeze is set, glyphs are squeezed to a band 2 * squeezeHalfHeight pixels high
     * around their middle, which gives the press animation.
     */
    private static void drawText(final int fontNumber, final Graphics graphics, final byte[] text, final int textOffset, final int textLength, int textX, int textY, final int anchorBits, boolean useSqueeze) {
        // These screens never use the squeeze, whatever useSqueeze says.
        if (GameScreen.screenId == 42 || GameScreen.screenId == 43 || GameScreen.screenId == 44) {
            useSqueeze = false;
        }
        else if (GameScreen.screenId == 52) {
            useSqueeze = false;
        }
        else if (GameScreen.screenId == 46) {
            useSqueeze = false;
        }
        else if (GameScreen.screenId == 53) {
            useSqueeze = false;
        }
        else if (GameScreen.screenId == 54) {
            useSqueeze = false;
        }
        else if (GameScreen.screenId == 49) {
            useSqueeze = false;
        }
        // The caller's clip is saved because every glyph narrows it with clipRect. It is restored
        // before each glyph and at the end.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Anchor 20 is TOP | LEFT and needs no measuring. Otherwise, bit 8 (RIGHT) moves x left by
        // the full width, bit 1 (HCENTER) by half of it, and bit 32 (BOTTOM) moves y up one line.
        // For example, anchor 17 with a text width of 18 starts 9 pixels left of x.
        if (anchorBits != 20) {
            final int measureText = measureText(fontNumber, text, textOffset, textLength);
            if ((anchorBits & 0x8) != 0x0) {
                textX -= measureText;
            }
            else if ((anchorBits & 0x1) != 0x0) {
                textX -= measureText >> 1;
            }
            if ((anchorBits & 0x20) != 0x0) {
                textY -= GameScreen.lineHeights[fontNumber];
            }
        }
        // textY becomes the baseline one line below the top. Each glyph then rises from it by its
        // record byte 5.
        textY += GameScreen.lineHeights[fontNumber];
        // The record offset starts at glyph 0, so a first character with no glyph still advances x
        // by glyph 0's width.
        int recordOffset = 256;
        // The length of the font data locates the accent glyphs, which are the last five glyph
        // records.
        int length = GameScreen.fontData[fontNumber].length;
        for (int i2 = 0; i2 < textLength; ++i2) {
            int charCode;
            if ((charCode = (text[i2 + textOffset] & 0xFF)) >= 224 && charCode <= 252) {
                charCode += -32;
            }
            // Bytes 199 and 209 skip the accent step and are looked up directly in the glyph
            // table.
            if (charCode >= 192 && charCode <= 220 && charCode != 199 && charCode != 209) {
                // draw the accent glyph first, then fall back to the base letter
                recordOffset = ((length - 256) / 6 - 5 + GameScreen.charMap[charCode - 192 << 1 | 0x1]) * 6 + 256;
                // recordOffset now names one of the last five records. For example, a 574-byte
                // font has (574 - 256) / 6 = 53 records, and byte 194 reads accent 2 from
                // charMap[5], so it uses record 48 + 2 = 50 at offset 556.
                final int glyphY = textY - GameScreen.fontData[fontNumber][recordOffset + 5];
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // The squeeze applies only while 2 * squeezeHalfHeight fits within the glyph height. Taller
                // bands draw the whole glyph.
                if (useSqueeze && GameScreen.squeezeHalfHeight * 2 <= (GameScreen.fontData[fontNumber][recordOffset + 1] & 0xFF)) {
                    graphics.clipRect(textX, glyphY + ((GameScreen.fontData[fontNumber][recordOffset + 1] & 0xFF) >> 1) - GameScreen.squeezeHalfHeight, GameScreen.fontData[fontNumber][recordOffset + 0] & 0xFF, GameScreen.squeezeHalfHeight * 2);
                }
                else {
                    graphics.clipRect(textX, glyphY, GameScreen.fontData[fontNumber][recordOffset + 0], GameScreen.fontData[fontNumber][recordOffset + 1]);
                }
                graphics.drawImage(GameScreen.fontImages[fontNumber], textX - (GameScreen.fontData[fontNumber][recordOffset + 2] & 0xFF), glyphY - (GameScreen.fontData[fontNumber][recordOffset + 3] & 0xFF), Graphics.TOP | Graphics.LEFT);
                // The base letter replaces the code, so the block below draws it at the same x,
                // and x advances once, by the base letter's width.
                charCode = GameScreen.charMap[charCode - 192 << 1];
            }
            final int glyphIndex;
            // A code with no glyph draws nothing but still advances x by glyph 0's width, because
            // recordOffset is set to 256.
            if ((glyphIndex = (GameScreen.fontData[fontNumber][charCode] & 0xFF)) == 255) {
                recordOffset = 256;
            }
            else {
                recordOffset = glyphIndex * 6 + 256;
                final int glyphY = textY - (GameScreen.fontData[fontNumber][recordOffset + 5] & 0xFF);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                if (useSqueeze && GameScreen.squeezeHalfHeight * 2 <= (GameScreen.fontData[fontNumber][recordOffset + 1] & 0xFF)) {
                    graphics.clipRect(textX, glyphY + ((GameScreen.fontData[fontNumber][recordOffset + 1] & 0xFF) >> 1) - GameScreen.squeezeHalfHeight, GameScreen.fontData[fontNumber][recordOffset + 0] & 0xFF, GameScreen.squeezeHalfHeight * 2);
                }
                else {
                    graphics.clipRect(textX, glyphY, GameScreen.fontData[fontNumber][recordOffset + 0] & 0xFF, GameScreen.fontData[fontNumber][recordOffset + 1] & 0xFF);
                }
                graphics.drawImage(GameScreen.fontImages[fontNumber], textX - (GameScreen.fontData[fontNumber][recordOffset + 2] & 0xFF), glyphY - (GameScreen.fontData[fontNumber][recordOffset + 3] & 0xFF), Graphics.TOP | Graphics.LEFT);
            }
            // Every glyph advances x by its width plus the font's spacing, the same sum
            // measureText adds up.
            textX += ((GameScreen.fontData[fontNumber][recordOffset + 0] & 0xFF) + GameScreen.fontSpacing[fontNumber]);
        }
        // Leaves the caller's clip as it was before the call.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Builds the three fonts: 0 small, 1 table, 2 big. It must run before any text is measured or
     * drawn.
     */
    private static void loadFonts() {
        GameScreen.lineHeights = new int[3];
        GameScreen.fontImages = new Image[3];
        GameScreen.fontData = new byte[3][];
        GameScreen.fontSpacing = new int[3];
        try {
            GameScreen.fontImages[0] = Image.createImage("/smallfont.png");
            GameScreen.fontData[0] = GameCanvas.loadResourceBytes("/smallfont.bin", 574);
            GameScreen.fontImages[1] = Image.createImage("/tablefont.png");
            GameScreen.fontData[1] = GameCanvas.loadResourceBytes("/tablefont.bin", 568);
            GameScreen.fontImages[2] = Image.createImage("/bigfont.png");
            GameScreen.fontData[2] = GameCanvas.loadResourceBytes("/bigfont.bin", 514);
        }
        catch (Exception ex) {}
        for (int i = 0; i < 3; ++i) {
            // Each line height is the height of the glyph mapped to code 65, plus i + 2. For
            // example, a height of 7 gives line heights 9, 10 and 11 for fonts 0, 1 and 2.
            GameScreen.lineHeights[i] = GameScreen.fontData[i][GameScreen.fontData[i][65] * 6 + 256 + 1];
            GameScreen.lineHeights[i] += i + 2;
        }
        GameScreen.fontSpacing[0] = 0;
        GameScreen.fontSpacing[1] = 1;
        GameScreen.fontSpacing[2] = 1;
        GameScreen.fontIndex = 0;
    }
    
    public static void setFontIndex(final int fontIndex) {
        GameScreen.fontIndex = fontIndex;
    }
    
    /**
     * Formats value as ASCII digits in a new array and draws it with the current font. Negative values
     * get a leading '-' (45).
     */
    public static void drawNumber(final Graphics graphics, int value, final int x, final int y, final int anchor) {
        int negative = 0;
        if (value < 0) {
            value = -value;
            negative = 1;
        }
        int digitCount = 0;
        // Counting digits by division gives 0 for the value 0, so the digit count is forced to 1
        // below and "0" is drawn.
        for (int i = value; i > 0; i /= 10) {
            ++digitCount;
        }
        if (digitCount == 0) {
            digitCount = 1;
        }
        int signLength;
        byte[] array;
        if (negative != 0) {
            array = new byte[digitCount + 1];
            array[0] = 45;
            signLength = 1;
        }
        else {
            array = new byte[digitCount];
            signLength = 0;
        }
        for (int j = 0; j < digitCount; ++j) {
            // Digits are written from the right, after the sign if there is one. For example, -407
            // becomes the four bytes '-', '4', '0', '7'.
            array[digitCount - 1 - j + signLength] = (byte)(value % 10 + 48);
            value /= 10;
        }
        // Numbers are never squeezed, so they stay readable while a label's press animation runs.
        drawTextLine(graphics, array, 0, digitCount + signLength, x, y, anchor, false);
    }
    
    /**
     * Draws with the current fontIndex, so callers set the font first with setFontIndex.
     */
    public static void drawTextLine(final Graphics graphics, final byte[] text, final int textOffset, final int textLength, final int x, final int y, final int anchor, final boolean useSqueeze) {
        drawText(GameScreen.fontIndex, graphics, text, textOffset, textLength, x, y, anchor, useSqueeze);
    }
    
    private static int measureWithFont(final int fontNumber, final byte[] text, final int textOffset, final int textLength) {
        return measureText(fontNumber, text, textOffset, textLength);
    }
    
    private static int maxGlyphHeightWithFont(final int fontNumber, final byte[] text, final int textOffset, final int textLength) {
        return maxGlyphHeight(fontNumber, text, textOffset, textLength);
    }
    
    // Splits a menu string into lines no wider than the given width; lengths go to lineLengths[2..]
    private static void wrapText(final int fontNumber, final int stringOffset, final int maxWidth) {
        // Lines are kept 2 pixels narrower than the column.
        final int widthLimit = maxWidth - 2;
        final int textLength = (GameScreen.menuData[stringOffset + 0] & 0xFF) | (GameScreen.menuData[stringOffset + 1] & 0xFF) << 8;
        final int textStart = stringOffset + 2;
        int lineStart = 0;
        int breakIndex = -1;
        // Lengths go from index 2 up, leaving lineLengths[0] and [1] to the option rows.
        int lineSlot = 2;
        boolean endLine = false;
        for (int i = 0; i < textLength; ++i) {
            char c = (char)(GameScreen.menuData[textStart + i] & 0xFF);
            // Spaces, newlines and the last byte are the only break candidates. Each measures the
            // text from the line start up to, but not including, byte i.
            if (i == textLength - 1 || c == ' ' || c == '\n') {
                final int measureText = measureText(fontNumber, GameScreen.menuData, textStart + lineStart, i - lineStart);
                if (i == textLength - 1) {
                    if (measureText >= widthLimit) {
                        endLine = true;
                    }
                }
                else if (measureText < widthLimit) {
                    breakIndex = i;
                }
                else {
                    // The text no longer fits, so the line ends at the latest break that fitted.
                    endLine = true;
                }
            }
            if (c == '\n') {
                endLine = true;
            }
            if (!endLine) {
                continue;
            }
            // No break fitted, so the line is cut inside a word: i backs off one byte at a time
            // until the prefix fits. Clearing c keeps the cut line from being marked as ending at
            // a newline.
            if (breakIndex == -1) {
                while (measureText(fontNumber, GameScreen.menuData, textStart + lineStart, i - lineStart + 1) >= widthLimit) {
                    --i;
                    c = '\0';
                }
                breakIndex = i;
            }
            // The stored length includes the break byte. For example, with 5-pixel glyphs and
            // maxWidth 22, "ab cd" gives a line of 3 ("ab ") and a tail of 2, so lineCount is 2.
            GameScreen.lineLengths[lineSlot] = breakIndex - lineStart + 1;
            if (c == '\n') {
                // The newline flag lets drawScreen drop the newline byte when drawing, while the
                // full length still advances to the next line.
                GameScreen.lineLengths[lineSlot] |= 0x10000;
            }
            lineStart = breakIndex + 1;
            // The loop's ++i resumes the scan right after the break.
            i = breakIndex;
            ++lineSlot;
            breakIndex = -1;
            endLine = false;
        }
        // Text after the last break becomes one more line without the newline flag.
        if (textLength - lineStart > 0) {
            GameScreen.lineLengths[lineSlot] = textLength - lineStart;
            ++lineSlot;
        }
        GameScreen.lineCount = lineSlot - 2;
    }
    
    /**
     * Copies menu string itemIndex of list listIndex into buffer with its length in byte 0. The buffer must hold
     * length + 1 bytes, and lengths above 255 do not fit in byte 0.
     */
    public static void copyEntry(final int listIndex, final int itemIndex, final byte[] buffer) {
        // Reads the string's 16-bit little-endian length prefix, then copies the bytes that follow
        // it.
        int stringOffset = getItemOffset(listIndex, itemIndex);
        final int textLength = (GameScreen.menuData[stringOffset + 0] & 0xFF) | (GameScreen.menuData[stringOffset + 1] & 0xFF) << 8;
        stringOffset += 2;
        System.arraycopy(GameScreen.menuData, stringOffset, buffer, 1, textLength);
        buffer[0] = (byte)textLength;
    }
    
    /**
     * Little-endian 32-bit read, the byte order of every offset and count in menuData.
     */
    private static int readInt(final int offset) {
        return (GameScreen.menuData[offset] & 0xFF) | (GameScreen.menuData[offset + 1] & 0xFF) << 8 | (GameScreen.menuData[offset + 2] & 0xFF) << 16 | (GameScreen.menuData[offset + 3] & 0xFF) << 24;
    }
    
    /**
     * The menu file starts with a group count at offset 0, followed by 8-byte pairs of group key
     * and group offset. Returns the offset stored for key groupKey, or -1 when no pair matches.
     */
    private static int findGroup(final int groupKey) {
        final int groupCount = readInt(0);
        int pairIndex = 0;
        int pairOffset = 4;
        while (pairIndex < groupCount) {
            if (readInt(pairOffset) == groupKey) {
                return readInt(pairOffset + 4);
            }
            ++pairIndex;
            pairOffset += 8;
        }
        return -1;
    }
    
    /**
     * A group holds a count and then one 4-byte offset per entry. Returns the offset of entry entryIndex in
     * group groupKey, or -1 when entryIndex is not below that count.
     */
    public static int getEntryOffset(final int entryIndex, final int groupKey) {
        final int groupOffset = findGroup(groupKey);
        if (entryIndex < readInt(groupOffset + 0)) {
            return readInt(groupOffset + (entryIndex << 2) + 4);
        }
        return -1;
    }
    
    /**
     * Entry listIndex of group 1 is itself a list with a count and 4-byte offsets. Returns the offset of
     * item itemIndex in that list, or -1 when itemIndex is out of range.
     */
    public static int getItemOffset(final int listIndex, final int itemIndex) {
        final int entryOffset = getEntryOffset(listIndex, 1);
        if (itemIndex < readInt(entryOffset + 0)) {
            return readInt(entryOffset + (itemIndex << 2) + 4);
        }
        return -1;
    }
    
    /**
     * Number of items in list listIndex of group 1. This is the number of choices that an option row of
     * type 4 or 9 cycles through.
     */
    private static int getItemCount(final int listIndex) {
        return readInt(getEntryOffset(listIndex, 1) + 0);
    }
    
    /**
     * Scans the table items of up to four columns, in column order and counted by screen record
     * bytes 6 to 9. It returns the last item of type 1 (wrapped text), packing the column's layout
     * offset into the low 16 bits and the item index into the high bits, or -1 if there is none.
     */
    private static int findWrappedText(final int screenOffset) {
        int result = -1;
        int i = 0;
        int itemIndex = 0;
        while (i < 4) {
            final int columnItems = GameScreen.menuData[screenOffset + 6 + i] & 0xFF;
            int j = 0;
            while (j < columnItems) {
                if ((GameScreen.menuData[GameScreen.tableOffset + (itemIndex << 2) + 1] & 0xFF) == 0x1) {
                    // For example, item 3 in column 1 with layout entry 900 gives (900 + 8 + 18) |
                    // 3 << 16 = 197534.
                    result = (getEntryOffset(GameScreen.menuData[screenOffset + 2] & 0xFF, 4) + 8 + i * 18 | itemIndex << 16);
                }
                ++j;
                ++itemIndex;
            }
            ++i;
        }
        return result;
    }
    
    /**
     * Switches to screen targetScreen, coming back-linked from screen fromScreen. It keeps the old screen's
     * selection, decodes the new screen's record, and resets all scrolling.
     */
    private static void enterScreen(final int targetScreen, final int fromScreen) {
        // The old screen keeps its selection in byte 5 of its record.
        int entryOffset = getEntryOffset(fromScreen, 2);
        GameScreen.menuData[entryOffset + 5] = (byte)GameScreen.selectedIndex;
        entryOffset = getEntryOffset(targetScreen, 2);
        // Byte 4 of the new screen's record is the back link to the screen that was left.
        if (!GameScreen.dataLoaded) {
            GameScreen.menuData[entryOffset + 4] = (byte)fromScreen;
        }
        GameScreen.screenId = targetScreen;
        GameScreen.selectedIndex = 0;
        GameScreen.scrollRow = 0;
        GameScreen.firstVisible = 0;
        GameScreen.subScroll = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.scrollMax = 0;
        GameScreen.showScrollIndicator = 0;
        GameScreen.lineCount = 0;
        entryOffset = getEntryOffset(targetScreen, 2);
        // Screen record: byte 0 is the table item count, 1 the list row count, 2 the layout entry
        // in group 4, 3 the list column, 4 the back link, 5 the saved selection, 6 to 9 the items
        // per column, 10 to 13 the left label action, 14 to 17 the right label action, then the
        // table items and the list rows.
        GameScreen.tableItemCount = (GameScreen.menuData[entryOffset + 0] & 0xFF);
        GameScreen.tableOffset = entryOffset + 18;
        GameScreen.itemCount = (GameScreen.menuData[entryOffset + 1] & 0xFF);
        GameScreen.itemsOffset = entryOffset + 18 + GameScreen.tableItemCount * 4;
        GameScreen.listColumn = (GameScreen.menuData[entryOffset + 3] & 0xFF);
        // A layout entry holds its column count at +0, flags at +4, the scroll step at +5, the
        // scroll column at +6, and 18-byte column records from +8. A column record holds the fill
        // colour at 0 (negative means no fill), the text colour at 4, the selected colour at 8,
        // then anchor, font, x, y, width and height at 12 to 17.
        final int columnsOffset = getEntryOffset(GameScreen.menuData[entryOffset + 2] & 0xFF, 4) + 8;
        GameScreen.selectionWraps = true;
        GameScreen.highlightSelected = true;
        if ((GameScreen.menuData[columnsOffset - 4] & 0x1) != 0x0) {
            GameScreen.selectionWraps = false;
        }
        if ((GameScreen.menuData[columnsOffset - 4] & 0x2) != 0x0) {
            GameScreen.highlightSelected = false;
        }
        // The column numbered listColumn is the list column. Its record gives the list font (byte
        // 13) and height (byte 17).
        GameScreen.listColumnOffset = columnsOffset + GameScreen.listColumn * 18;
        // Draws 4 frames after each change of screen.
        GameScreen.redrawFrames = 4;
        // Every option value restarts at 0, so the entry hook below sees a cleared array and fills
        // in only the rows it knows.
        for (int i = 0; i < 150; ++i) {
            GameScreen.lineLengths[i] = 0;
        }
        // The entry hook runs before initRows, which then writes any wrapped line lengths from
        // index 2 up.
        applyScreenState(targetScreen, 2);
        initRows();
        GameScreen.dataLoaded = false;
    }
    
    /**
     * Wraps the screen's text item, if any, and lays out the list rows. showScrollIndicator is set when
     * either does not fit its column, which turns on the scroll indicator.
     */
    private static void initRows() {
        final int wrappedText;
        if ((wrappedText = findWrappedText(getEntryOffset(GameScreen.screenId, 2))) >= 0) {
            final int itemIndex = wrappedText >> 16;
            final int columnOffset = wrappedText & 0xFFFF;
            // The text is wrapped in the column's font (byte 13) to the column's width (byte 16).
            wrapText(GameScreen.menuData[columnOffset + 13], getEntryOffset(GameScreen.menuData[GameScreen.tableOffset + (itemIndex << 2) + 0] & 0xFF, 0), GameScreen.menuData[columnOffset + 16] & 0xFF);
            // Lines per page are the column height over the line pitch, the line height plus 1.
            // For example, a height of 60 with line height 9 shows 6 lines, so 7 wrapped lines
            // turn on the indicator.
            final int visibleLines = (GameScreen.menuData[columnOffset + 17] & 0xFF) / (GameScreen.lineHeights[GameScreen.menuData[columnOffset + 13]] + 1);
            if (GameScreen.lineCount > visibleLines) {
                GameScreen.showScrollIndicator = 1;
            }
        }
        int rowY = 0;
        final byte listFont = GameScreen.menuData[GameScreen.listColumnOffset + 13];
        int n5 = 0;
        for (int i = 0; i < GameScreen.itemCount; ++i) {
            GameScreen.rowStarts[n5++] = (short)rowY;
            // Rows of type 4 take an extra line, because their value is drawn below the label.
            if ((GameScreen.menuData[GameScreen.itemsOffset + (i << 2) + 1] & 0xFF) == 0x4) {
                rowY += GameScreen.lineHeights[listFont];
            }
            rowY += GameScreen.lineHeights[listFont] + 1;
        }
        // The list scrolls when its total height exceeds the column height by more than 1 pixel.
        if (rowY > (GameScreen.menuData[GameScreen.listColumnOffset + 17] & 0xFF) + 1) {
            GameScreen.showScrollIndicator = 1;
        }
        // The end entry lets handleKeys read the bottom of the last row as rowStarts[selectedIndex
        // + 1].
        GameScreen.rowStarts[GameScreen.itemCount] = (short)rowY;
    }
    
    /**
     * Draws string entryIndex of group 0 in the current font.
     */
    private static void drawEntry(final Graphics graphics, final int entryIndex, final int x, final int y, final int anchor, final boolean useSqueeze) {
        drawEntryAt(graphics, getEntryOffset(entryIndex, 0), x, y, anchor, useSqueeze);
    }
    
    /**
     * stringOffset points at the 2-byte length, and the text starts 2 bytes later.
     */
    public static void drawEntryAt(final Graphics graphics, final int stringOffset, final int x, final int y, final int anchor, final boolean useSqueeze) {
        final int textLength = (GameScreen.menuData[stringOffset + 0] & 0xFF) | (GameScreen.menuData[stringOffset + 1] & 0xFF) << 8;
        drawTextLine(graphics, GameScreen.menuData, stringOffset + 2, textLength, x, y, anchor, useSqueeze);
    }
    
    public static int measureEntry(final int fontNumber, final int stringOffset) {
        final int textLength = (GameScreen.menuData[stringOffset + 0] & 0xFF) | (GameScreen.menuData[stringOffset + 1] & 0xFF) << 8;
        return measureWithFont(fontNumber, GameScreen.menuData, stringOffset + 2, textLength);
    }
    
    /**
     * Used once, to size the squeeze from the tallest glyph of one string.
     */
    private static int measureEntryHeight(final int fontNumber, final int stringOffset) {
        final int textLength = (GameScreen.menuData[stringOffset + 0] & 0xFF) | (GameScreen.menuData[stringOffset + 1] & 0xFF) << 8;
        return maxGlyphHeightWithFont(fontNumber, GameScreen.menuData, stringOffset + 2, textLength);
    }
    
    /**
     * A positive direction draws the arrow whose left edge is at x. Otherwise it draws the other arrow
     * with its right edge at x. Both use 10-byte bounds records from menuarrows.bin.
     */
    private static void drawArrow(final Graphics graphics, final int x, final int y, final int direction) {
        if (direction > 0) {
            graphics.setClip(x, y, GameScreen.arrowBounds[0], GameScreen.arrowBounds[1]);
            graphics.drawImage(GameScreen.arrowImage, x - GameScreen.arrowBounds[4], y - GameScreen.arrowBounds[5], Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.setClip(x - GameScreen.arrowBounds[6], y, GameScreen.arrowBounds[6], GameScreen.arrowBounds[7]);
            graphics.drawImage(GameScreen.arrowImage, x - GameScreen.arrowBounds[6] - GameScreen.arrowBounds[8], y - GameScreen.arrowBounds[9], Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Draws only while redrawFrames is positive. enterScreen sets 4, and anything animated sets 1
     * each frame to request another frame.
     */
    private static void drawScreen(final Graphics graphics) {
        // Each call uses up one frame of redrawFrames. Animations keep it going by setting it back
        // to 1 while they draw.
        if (GameScreen.redrawFrames > 0) {
            --GameScreen.redrawFrames;
            int firstShown = 0;
            int lastShown = 0;
            final int entryOffset = getEntryOffset(GameScreen.screenId, 2);
            // Clears to black over the full 128 by 128 screen before the background.
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            if (GameScreen.screenId == 52) {
                graphics.setColor(16, 104, 40);
                graphics.fillRect(0, 0, 128, 101);
                graphics.setColor(16, 140, 48);
                graphics.fillRect(0, 100, 128, 27);
            }
            else {
                graphics.drawImage(GameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(73, 108, 82);
            // Three 1-pixel lines in shades of green, just below a band as tall as one line of the
            // big font.
            graphics.fillRect(0, 6 + GameScreen.lineHeights[2], 128, 1);
            graphics.setColor(140, 170, 148);
            graphics.fillRect(0, 7 + GameScreen.lineHeights[2], 128, 1);
            graphics.setColor(52, 123, 68);
            graphics.fillRect(0, 8 + GameScreen.lineHeights[2], 128, 1);
            // Screen-wide extras are drawn before the columns, so column text appears on top of
            // them.
            drawScreenContent(graphics, GameScreen.screenId);
            int columnOffset = getEntryOffset(GameScreen.menuData[entryOffset + 2] & 0xFF, 4);
            final int columnCount = readInt(columnOffset);
            columnOffset += 8;
            // Byte 6 of the layout entry names the column that scrolls horizontally and by
            // subScroll.
            final byte scrollColumn = GameScreen.menuData[columnOffset - 2];
            // One running offset walks the table items of all columns in order, matching the order
            // used by findWrappedText.
            int tableItemOffset = GameScreen.tableOffset;
            for (int i = 0; i < columnCount; ++i) {
                final int columnAnchor = GameScreen.menuData[columnOffset + 12] & 0xFF;
                final int fontNumber = GameScreen.menuData[columnOffset + 13] & 0xFF;
                final int columnX = GameScreen.menuData[columnOffset + 14] & 0xFF;
                final int columnY = GameScreen.menuData[columnOffset + 15] & 0xFF;
                final int columnWidth = GameScreen.menuData[columnOffset + 16] & 0xFF;
                final int columnHeight = GameScreen.menuData[columnOffset + 17] & 0xFF;
                graphics.setClip(columnX, columnY, columnWidth, columnHeight);
                final int readInt;
                // A negative fill colour leaves the column unfilled.
                if ((readInt = readInt(columnOffset + 0)) >= 0) {
                    graphics.setColor(readInt);
                    graphics.fillRect(columnX, columnY, columnWidth, columnHeight);
                }
                graphics.setColor(readInt(columnOffset + 4));
                setFontIndex(fontNumber);
                int textX = columnX;
                // Anchor 17 (TOP | HCENTER) puts text at the column's centre, and 24 (TOP | RIGHT)
                // at its right edge. Any other anchor starts 1 pixel in from the left.
                if (columnAnchor == 17) {
                    textX += columnWidth >> 1;
                }
                else if (columnAnchor == 24) {
                    textX += columnWidth;
                }
                else {
                    ++textX;
                }
                int textY = columnY + 1;
                final int columnItems = GameScreen.menuData[entryOffset + 6 + i] & 0xFF;
                // Only the scroll column is shifted by the horizontal scroll.
                if (i == scrollColumn) {
                    textX -= GameScreen.scrollOffset;
                }
                for (int j = 0; j < columnItems; ++j, tableItemOffset += 4) {
                    if (textY > columnY + columnHeight) {
                        GameScreen.showScrollIndicator = 1;
                    }
                    // Items above subScroll in the scroll column are skipped without moving y, so
                    // the next item takes the top line. The item offset still advances.
                    if (i != scrollColumn || j >= GameScreen.subScroll) {
                        final int itemType = GameScreen.menuData[tableItemOffset + 1] & 0xFF;
                        final int itemParam = GameScreen.menuData[tableItemOffset + 2] & 0xFF;
                        int entryOffset2 = getEntryOffset(GameScreen.menuData[tableItemOffset + 0] & 0xFF, 0);
                        // Byte 3 of the item is its draw id. The item's own text is drawn as well,
                        // because drawScreenItem returns 0.
                        final int drawScreenItem = drawScreenItem(graphics, GameScreen.screenId, GameScreen.menuData[tableItemOffset + 3] & 0xFF, textX, textY, false);
                        if (itemType == 1) {
                            if (drawScreenItem == 0) {
                                // Skips the bytes of the lines above scrollRow, masking off the
                                // newline flag. For example, lines of 12 and 0x10008 with
                                // scrollRow 2 skip 20 bytes.
                                for (int k = 0; k < GameScreen.scrollRow; ++k) {
                                    entryOffset2 += (GameScreen.lineLengths[2 + k] & 0xFFFF);
                                }
                                int linesLeft = columnHeight / (GameScreen.lineHeights[fontNumber] + 1);
                                // firstShown and lastShown record whether the first and the last content are on
                                // screen. They choose which part of the indicator is shown.
                                if (GameScreen.scrollRow == 0) {
                                    firstShown = 1;
                                }
                                if (GameScreen.lineCount - GameScreen.scrollRow <= linesLeft) {
                                    lastShown = 1;
                                }
                                for (int l = GameScreen.scrollRow; l < GameScreen.lineCount && linesLeft != 0; ++l, --linesLeft) {
                                    int lineLength;
                                    // A line that ended at a newline drops its last byte, so the
                                    // newline is not drawn.
                                    if (((lineLength = GameScreen.lineLengths[2 + l]) & 0x10000) != 0x0) {
                                        lineLength = (lineLength & 0xFFFF) - 1;
                                    }
                                    // lineLength bytes are drawn from entryOffset2 + 2, past the
                                    // string's 2-byte length prefix.
                                    drawTextLine(graphics, GameScreen.menuData, entryOffset2 + 2, lineLength, textX, textY, columnAnchor, true);
                                    entryOffset2 += (GameScreen.lineLengths[2 + l] & 0xFFFF);
                                    textY += GameScreen.lineHeights[fontNumber] + 1;
                                }
                            }
                        }
                        else if (itemType == 2) {
                            if (drawScreenItem == 0) {
                                graphics.drawImage(GameScreen.itemIcons[itemParam], textX, textY, columnAnchor);
                            }
                        }
                        else {
                            if (drawScreenItem == 0) {
                                graphics.setColor(readInt(columnOffset + 4));
                                drawEntryAt(graphics, entryOffset2, textX, textY, columnAnchor, true);
                            }
                            // Screens 47 and 63 space items 2 pixels closer than other screens.
                            if (GameScreen.screenId != 47 && GameScreen.screenId != 63) {
                                textY += GameScreen.lineHeights[fontNumber] + 1;
                            }
                            else {
                                textY += GameScreen.lineHeights[fontNumber] - 1;
                            }
                        }
                        graphics.setClip(columnX, columnY, columnWidth, columnHeight);
                    }
                }
                // List rows follow the column's table items, starting at the y where those items
                // ended.
                if (i == GameScreen.listColumn) {
                    int rowOffset = GameScreen.itemsOffset + (GameScreen.firstVisible << 2);
                    for (int rowIndex = GameScreen.firstVisible; rowIndex < GameScreen.itemCount; ++rowIndex, rowOffset += 4) {
                        if (rowIndex == 0) {
                            firstShown = 1;
                        }
                        if (rowIndex == GameScreen.itemCount - 1) {
                            lastShown = 1;
                        }
                        final int rowType = GameScreen.menuData[rowOffset + 1] & 0xFF;
                        final int rowEntry = GameScreen.menuData[rowOffset + 0] & 0xFF;
                        final int choiceList = GameScreen.menuData[rowOffset + 2] & 0xFF;
                        // The selected row takes the colour at record byte 8 when highlighting is
                        // on. Other rows take byte 4.
                        final int colorOffset = (rowIndex == GameScreen.selectedIndex && GameScreen.highlightSelected) ? 8 : 4;
                        // Rows of types 9 and 10 draw no label, only their value or extras.
                        if (drawScreenItem(graphics, GameScreen.screenId, GameScreen.menuData[rowOffset + 3] & 0xFF, textX, textY, rowIndex == GameScreen.selectedIndex) == 0 && rowType != 9 && rowType != 10) {
                            graphics.setColor(readInt(columnOffset + colorOffset));
                            drawEntry(graphics, rowEntry, textX + 1, textY + 1, columnAnchor, true);
                        }
                        // Type 4 draws the value on the next line and type 9 on the row's own
                        // line. Both show the choice stored in lineLengths for this row.
                        if (rowType == 4 || rowType == 9) {
                            if (rowType == 4) {
                                textY += GameScreen.lineHeights[fontNumber] + 6;
                            }
                            graphics.setColor(readInt(columnOffset + colorOffset));
                            // lineLengths[rowIndex] is the chosen option of list row rowIndex, and the row's
                            // byte 2 names the list of choices.
                            final int itemOffset = getItemOffset(choiceList, GameScreen.lineLengths[rowIndex]);
                            // The 8 extra pixels leave 4 on each side of the value for the arrows.
                            final int valueWidth = measureEntry(((GameScreen.menuData[tableItemOffset + 3] & 0xFF) == 88) ? 1 : fontNumber, itemOffset) + 8;
                            final int valueX = (columnAnchor == 17) ? textX : (textX + 4 + valueWidth / 2);
                            drawEntryAt(graphics, itemOffset, valueX, textY + 1, 17, true);
                            if (rowIndex == GameScreen.selectedIndex) {
                                updateShake();
                                // The arrows sit at the value's edges and shake inward by
                                // shakeOffset. For example, a valueWidth of 40 at x 64 puts the
                                // left arrow's right edge at 43 + shake and the right arrow's left
                                // edge at 87 - shake.
                                drawArrow(graphics, valueX - valueWidth / 2 - 1 + GameScreen.shakeOffset, textY + (GameScreen.lineHeights[fontNumber] - 7) / 2 + 1, -1);
                                drawArrow(graphics, valueX + valueWidth / 2 + 3 - GameScreen.shakeOffset, textY + (GameScreen.lineHeights[fontNumber] - 7) / 2 + 1, 1);
                            }
                        }
                        graphics.setClip(columnX, columnY, columnWidth, columnHeight);
                        // Screens 51, 46 and 47 use tight rows, 1 pixel less than the line height.
                        // Other screens leave 6 pixels.
                        if (GameScreen.screenId != 51 && GameScreen.screenId != 46 && GameScreen.screenId != 47) {
                            textY += GameScreen.lineHeights[fontNumber] + 6;
                        }
                        else {
                            textY += GameScreen.lineHeights[fontNumber] - 1;
                        }
                        // Stops at the first row that starts below the column. Clearing lastShown shows
                        // that more rows follow.
                        if (textY > columnY + columnHeight) {
                            lastShown = 0;
                            break;
                        }
                    }
                }
                columnOffset += 18;
            }
            graphics.setClip(0, 0, 128, 128);
            // Hidden content above and below shows the whole indicator. Hidden content above only
            // shows its upper part, and otherwise its lower part is shown. Screen 9 judges its
            // ends by menuScroll 0 and 10 instead.
            if (GameScreen.showScrollIndicator != 0) {
                if (firstShown == 0 && (GameScreen.screenId != 9 || GameScreen.menuScroll != 0)) {
                    if (lastShown == 0 && (GameScreen.screenId != 9 || GameScreen.menuScroll != 10)) {
                        graphics.setClip(61, 118, 7, 10);
                    }
                    else {
                        graphics.setClip(61, 118, 7, 6);
                    }
                }
                else {
                    graphics.setClip(61, 123, 7, 5);
                }
                graphics.drawImage(GameScreen.scrollIndicatorImage, 64, 119, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip(0, 0, 128, 128);
            }
            // The two bottom labels, at screen record bytes 10 and 14, anchor to the bottom-left
            // and bottom-right corners. Negative means no label. Screen 49 shows them only once
            // coinPhase reaches 2.
            if (GameScreen.screenId != 49 || GameScreen.coinPhase == 2) {
                graphics.setColor(255, 255, 255);
                setFontIndex(0);
                for (int n26 = 0; n26 < 2; ++n26) {
                    final byte labelEntry;
                    // Labels are drawn in white with font 0. Anchor 36 is BOTTOM | LEFT and 40 is
                    // BOTTOM | RIGHT.
                    if ((labelEntry = GameScreen.menuData[entryOffset + 10 + (n26 << 2)]) >= 0) {
                        if (n26 == 0) {
                            drawEntry(graphics, labelEntry, 1, 127, 36, false);
                        }
                        else {
                            drawEntry(graphics, labelEntry, 127, 127, 40, false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Moves 0, 1, 2, 3, 4, then back down to 0, one step per call. Every arrow drawn in a frame
     * calls it, so more arrows on screen shake faster.
     */
    private static void updateShake() {
        GameScreen.shakeOffset += GameScreen.shakeDir;
        if (GameScreen.shakeOffset > 4) {
            GameScreen.shakeDir = -1;
            GameScreen.shakeOffset = 4;
        }
        else if (GameScreen.shakeOffset < 0) {
            GameScreen.shakeDir = 1;
            GameScreen.shakeOffset = 0;
        }
    }
    
    /**
     * Runs the action at actionOffset, either a label record or a table item: byte 1 is the type, byte 2 the
     * target, and byte 3 the command. Screen 46 skips the press animation and acts at once.
     */
    private static void handleInput(final int currentScreen, int actionOffset) {
        // A negative type means the label or row has no action. The squeeze still runs for a press
        // in progress.
        byte actionType = GameScreen.menuData[actionOffset + 1];
        if (currentScreen != 46) {
            // handleKeys keeps calling here every frame while pressedLabel is set, which drives
            // the squeeze without further key presses.
            if (GameScreen.pressedLabel != 0) {
                GameScreen.redrawFrames = 1;
                // Press animation: squeezeHalfHeight falls one step per frame from squeezeHeight / 2 to 0, then
                // climbs back, and pressedLabel clears at the top. With squeezeHeight 13, it takes 6
                // frames down and 6 back.
                if (GameScreen.squeezeHalfHeight == GameScreen.squeezeHeight >> 1 && GameScreen.squeezeStep == 0) {
                    // A new press also sends the menu frame sliding out, through transitionState
                    // 3.
                    GameScreen.transitionState = 3;
                    GameScreen.squeezeStep = -1;
                }
                else if (GameScreen.squeezeHalfHeight == 0 && GameScreen.squeezeStep == -1) {
                    GameScreen.squeezeStep = 1;
                }
                else if (GameScreen.squeezeHalfHeight == GameScreen.squeezeHeight >> 1 && GameScreen.squeezeStep == 1) {
                    GameScreen.pressedLabel = (GameScreen.squeezeStep = 0);
                }
                GameScreen.squeezeHalfHeight += GameScreen.squeezeStep;
            }
        }
        else {
            // On screen 46 the squeeze is reset and the press ends at once, so its actions happen
            // without the animation.
            GameScreen.squeezeHalfHeight = GameScreen.squeezeHeight >> 1;
            GameScreen.pressedLabel = 0;
        }
        if (actionType >= 0) {
            // Type 8 means "act on the selected list row": the row's 4-byte record replaces the
            // label's.
            if (actionType == 8) {
                actionOffset = GameScreen.itemsOffset + (GameScreen.selectedIndex << 2);
                actionType = GameScreen.menuData[actionOffset + 1];
            }
            final int commandId = GameScreen.menuData[actionOffset + 3] & 0xFF;
            // Type 3 changes screen. It acts on the call where the squeeze reaches 0, so the
            // switch happens while the text is fully squeezed, and the new screen's labels open
            // back out.
            if (actionType == 3) {
                if (currentScreen == 46) {
                    GameScreen.squeezeHalfHeight = 0;
                }
                if (GameScreen.squeezeHalfHeight == 0) {
                    // Byte 2 gives the target screen, which the command below may replace. The
                    // leave hook runs before enterScreen, so options on screens 0 and 4 are saved
                    // first.
                    GameScreen.nextScreen = GameScreen.menuData[actionOffset + 2];
                    handleCommand(currentScreen, commandId, 0);
                    applyScreenState(currentScreen, 3);
                    enterScreen(GameScreen.nextScreen, currentScreen);
                }
            }
            else {
                // Other action types run their command at once and ask for a redraw, with no
                // change of screen.
                handleCommand(currentScreen, commandId, 0);
                GameScreen.redrawFrames = 1;
            }
        }
    }
    
    /**
     * Key bits: 0x1 and 0x2 step option values and the horizontal scroll down and up, 0x4 and 0x8
     * move up and down, 0x10 or 0x40 trigger the label at record byte 10, and 0x20 the label at
     * byte 14.
     */
    private static void handleKeys(final int keyBits) {
        applyScreenState(GameScreen.screenId, 5);
        final int screenOffset = getEntryOffset(GameScreen.screenId, 2);
        // Screen-specific handling comes first and may consume the key completely.
        if (handleScreenKeys(GameScreen.screenId, keyBits)) {
            return;
        }
        // The press flag is set only when the label has an action, which keeps the squeeze running
        // on later frames. A label without an action still reaches handleInput once.
        if ((keyBits & 0x50) != 0x0 || GameScreen.pressedLabel == 1) {
            if (GameScreen.menuData[screenOffset + 10 + 1] >= 0) {
                GameScreen.pressedLabel = 1;
            }
            handleInput(GameScreen.screenId, screenOffset + 10);
        }
        if ((keyBits & 0x20) != 0x0 || GameScreen.pressedLabel == 2) {
            if (GameScreen.menuData[screenOffset + 14 + 1] >= 0) {
                GameScreen.pressedLabel = 2;
            }
            handleInput(GameScreen.screenId, screenOffset + 14);
        }
        final int screenRecord = getEntryOffset(GameScreen.screenId, 2);
        // Horizontal scroll works only when scrollMax is positive, and then in steps of 64 pixels.
        if (GameScreen.scrollMax > 0) {
            if ((keyBits & 0x1) != 0x0) {
                GameScreen.scrollOffset -= 64;
                if (GameScreen.scrollOffset < 0) {
                    GameScreen.scrollOffset = 0;
                }
                GameScreen.redrawFrames = 1;
            }
            if ((keyBits & 0x2) != 0x0) {
                GameScreen.scrollOffset += 64;
                if (GameScreen.scrollOffset > GameScreen.scrollMax) {
                    GameScreen.scrollOffset = GameScreen.scrollMax;
                }
                GameScreen.redrawFrames = 1;
            }
        }
        // Screens with list rows return at the end of this block, so subScroll and wrapped-text
        // paging only apply to screens without rows.
        if (GameScreen.itemCount != 0) {
            final int rowOffset = GameScreen.itemsOffset + (GameScreen.selectedIndex << 2);
            // Option rows cycle their value with wrap-around. For example, with 3 choices, left
            // from 0 gives 2 and right from 2 gives 0. The row's command then runs with step 1 or
            // 4.
            if ((GameScreen.menuData[rowOffset + 1] & 0xFF) == 0x4 || (GameScreen.menuData[rowOffset + 1] & 0xFF) == 0x9) {
                final int choiceCount = getItemCount(GameScreen.menuData[rowOffset + 2] & 0xFF);
                final int commandId = GameScreen.menuData[rowOffset + 3] & 0xFF;
                if ((keyBits & 0x1) != 0x0) {
                    --GameScreen.lineLengths[GameScreen.selectedIndex];
                    if (GameScreen.lineLengths[GameScreen.selectedIndex] < 0) {
                        GameScreen.lineLengths[GameScreen.selectedIndex] = choiceCount - 1;
                    }
                    handleCommand(GameScreen.screenId, commandId, 1);
                    GameScreen.redrawFrames = 1;
                }
                if ((keyBits & 0x2) != 0x0) {
                    ++GameScreen.lineLengths[GameScreen.selectedIndex];
                    if (GameScreen.lineLengths[GameScreen.selectedIndex] >= choiceCount) {
                        GameScreen.lineLengths[GameScreen.selectedIndex] = 0;
                    }
                    handleCommand(GameScreen.screenId, commandId, 4);
                    GameScreen.redrawFrames = 1;
                }
            }
            int upWrapTarget;
            int downWrapTarget;
            // Without wrapping, the targets swap, so moving past either end stays on that end.
            if (GameScreen.selectionWraps) {
                upWrapTarget = GameScreen.itemCount - 1;
                downWrapTarget = 0;
            }
            else {
                upWrapTarget = 0;
                downWrapTarget = GameScreen.itemCount - 1;
            }
            if ((keyBits & 0xC) != 0x0) {
                if ((keyBits & 0x4) != 0x0) {
                    --GameScreen.selectedIndex;
                    if (GameScreen.selectedIndex < 0) {
                        GameScreen.selectedIndex = upWrapTarget;
                    }
                }
                else {
                    ++GameScreen.selectedIndex;
                    if (GameScreen.selectedIndex > GameScreen.itemCount - 1) {
                        GameScreen.selectedIndex = downWrapTarget;
                    }
                }
                // keep the selected row inside the visible list area
                if (GameScreen.selectedIndex < GameScreen.firstVisible) {
                    GameScreen.firstVisible = GameScreen.selectedIndex;
                }
                // For example, with rowStarts 0, 10, 20, 30, 40 and a height of 35, selecting row
                // 3 (bottom 40) gives 40 - 0 > 36, so firstVisible becomes 1, and 40 - 10 fits.
                while (GameScreen.rowStarts[GameScreen.selectedIndex + 1] - GameScreen.rowStarts[GameScreen.firstVisible] > (GameScreen.menuData[GameScreen.listColumnOffset + 17] & 0xFF) + 1) {
                    ++GameScreen.firstVisible;
                }
                GameScreen.redrawFrames = 1;
            }
            return;
        }
        final int wrappedText;
        if ((wrappedText = findWrappedText(screenRecord)) < 0) {
            // Only the scroll column sets the limit: its item count minus the items that fit. For
            // example, 12 items in 60 pixels at a pitch of 10 give a limit of 6.
            int maxSubScroll = 0;
            int columnOffset = getEntryOffset(GameScreen.menuData[screenRecord + 2] & 0xFF, 4);
            final int columnCount = readInt(columnOffset);
            columnOffset += 8;
            // Byte 5 of the layout entry is how many items one up or down key moves.
            final byte scrollStep = GameScreen.menuData[columnOffset - 3];
            final byte scrollColumn = GameScreen.menuData[columnOffset - 2];
            for (int i = 0; i < columnCount; ++i, columnOffset += 18) {
                final int fontNumber = GameScreen.menuData[columnOffset + 13] & 0xFF;
                final int columnHeight = GameScreen.menuData[columnOffset + 17] & 0xFF;
                final int columnItems = GameScreen.menuData[screenRecord + 6 + i] & 0xFF;
                if (i == scrollColumn && (maxSubScroll = columnItems - columnHeight / (GameScreen.lineHeights[fontNumber] + 1)) < 0) {
                    maxSubScroll = 0;
                }
            }
            if ((keyBits & 0x4) != 0x0) {
                GameScreen.subScroll -= scrollStep;
                GameScreen.redrawFrames = 1;
            }
            if ((keyBits & 0x8) != 0x0) {
                GameScreen.subScroll += scrollStep;
                GameScreen.redrawFrames = 1;
            }
            if (GameScreen.subScroll < 0) {
                GameScreen.subScroll = 0;
            }
            if (GameScreen.subScroll > maxSubScroll) {
                GameScreen.subScroll = maxSubScroll;
            }
            return;
        }
        // Wrapped text pages by whole screens. For example, 15 lines at 6 per page go 0, 6, 12 and
        // then stop, because 12 is not below 15 - 6.
        final int textColumnOffset = wrappedText & 0xFFFF;
        final int linesPerPage = (GameScreen.menuData[textColumnOffset + 17] & 0xFF) / (GameScreen.lineHeights[GameScreen.menuData[textColumnOffset + 13]] + 1);
        if ((keyBits & 0x4) != 0x0 && GameScreen.scrollRow > 0) {
            GameScreen.scrollRow -= linesPerPage;
            GameScreen.redrawFrames = 1;
        }
        if ((keyBits & 0x8) == 0x0 || GameScreen.scrollRow >= GameScreen.lineCount - linesPerPage) {
            return;
        }
        GameScreen.scrollRow += linesPerPage;
        GameScreen.redrawFrames = 1;
    }
    
    /**
     * Drawing comes before keys, so a key's effect shows on the next frame, which the key handling
     * requests by setting redrawFrames.
     */
    public static void render(final Graphics graphics, final int keys) {
        drawScreen(graphics);
        handleKeys(keys);
        if (GameScreen.startPlayPending) {
            startPlay();
        }
    }
    
    /**
     * Big-endian read, the byte order of the record store data. This differs from menuData's
     * little-endian order.
     */
    public static int readIntBE(final byte[] data, final int offset) {
        return (data[offset + 0] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] << 0 & 0xFF);
    }
    
    /**
     * Writes value as four big-endian bytes at offset and returns offset + 4, so calls can be chained to lay
     * out consecutive fields.
     */
    public static int writeIntBE(final byte[] data, int offset, final int value) {
        data[offset + 0] = (byte)(value >> 24 & 0xFF);
        data[offset + 1] = (byte)(value >> 16 & 0xFF);
        data[offset + 2] = (byte)(value >> 8 & 0xFF);
        data[offset + 3] = (byte)(value >> 0 & 0xFF);
        offset += 4;
        return offset;
    }
    
    /**
     * Hands control to GameCanvas with next mode 16 and state 8, and clears the flag so this
     * happens only once.
     */
    private static void startPlay() {
        GameCanvas.nextMode = 16;
        GameCanvas.setState(8);
        GameScreen.startPlayPending = false;
    }
    
    /**
     * Screen hook: phase == 2 on entering screen screenId, and phase == 3 on leaving it.
     */
    private static void applyScreenState(final int screenId, final int phase) {
        if (phase == 2) {
            switch (screenId) {
                // Screens 0 and 4 load the two option values and then fall through into the
                // help-panel set-up without a break.
                case 0:
                case 4: {
                    GameScreen.lineLengths[0] = GameScreen.saveValues[0];
                    GameScreen.lineLengths[1] = GameScreen.saveValues[1];
                }
                case 1:
                case 2:
                case 5:
                case 6:
                case 56: {
                    // The help strip starts off the right edge and shows the text of row 0.
                    GameScreen.panelX = 128;
                    buildPanel(screenId, 0);
                    break;
                }
                case 9:
                case 29: {
                    GameScreen.menuScroll = 0;
                    break;
                }
                case 41: {
                    // Screen 41 reopens on the challenge last picked.
                    GameScreen.lineLengths[0] = GameScreen.lastSelected;
                    break;
                }
                case 42: {
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameCanvas.sideTeams[1];
                    GameScreen.lineLengths[2] = GameScreen.oversChoice;
                    break;
                }
                case 43: {
                    // Screen 43 starts on row 1. If both sides are the same team, side 1 moves to
                    // the next team, wrapping 7 to 0, so the two always differ on entry. For
                    // example, 7 against 7 becomes 7 against 0.
                    GameScreen.selectedIndex = 1;
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameCanvas.sideTeams[1];
                    if (GameCanvas.sideTeams[0] == GameCanvas.sideTeams[1]) {
                        ++GameScreen.lineLengths[1];
                        if (GameScreen.lineLengths[1] > 7) {
                            GameScreen.lineLengths[1] = 0;
                        }
                        GameCanvas.sideTeams[1] = GameScreen.lineLengths[1];
                    }
                    GameScreen.lineLengths[2] = GameScreen.oversChoice;
                    break;
                }
                case 44: {
                    GameScreen.selectedIndex = 2;
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameCanvas.sideTeams[1];
                    GameScreen.lineLengths[2] = GameScreen.oversChoice;
                    break;
                }
                case 45: {
                    GameScreen.markerFrameTimer = 4;
                    GameScreen.markerFrame = 0;
                    // One of the two sides hosts the match, and the host's team number sets
                    // pitchType through the same table command 101 uses.
                    GameScreen.hostTeam = GameCanvas.sideTeams[GameCanvas.randomInRange(1, 2) - 1];
                    switch (GameScreen.hostTeam) {
                        case 0:
                        case 6: {
                            GameCanvas.pitchType = 2;
                            break;
                        }
                        case 1:
                        case 7: {
                            GameCanvas.pitchType = 1;
                            break;
                        }
                        case 2:
                        case 5: {
                            GameCanvas.pitchType = 0;
                            break;
                        }
                        case 3:
                        case 4: {
                            GameCanvas.pitchType = 3;
                            break;
                        }
                    }
                    break;
                }
                case 46: {
                    // Both batting and bowling stats come from the user's team, so the squad
                    // screen rates the user's own players.
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[0]);
                    GameScreen.rightPageShown = false;
                    GameScreen.pressedLabel = 0;
                    break;
                }
                case 48: {
                    // Screen 48 starts with the squeeze at rest.
                    GameScreen.squeezeHalfHeight = GameScreen.squeezeHeight >> 1;
                    break;
                }
                case 51: {
                    // Starts on the first bowler allowed by mode 6 (only pace bowlers)
                    // or mode 7 (only the others).
                    while ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex]))) {
                        ++GameScreen.selectedIndex;
                    }
                    break;
                }
                case 52: {
                    GameScreen.lineLengths[0] = GameCanvas.chosenFormation;
                    break;
                }
                case 53: {
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameScreen.oversChoice;
                    break;
                }
                case 54: {
                    GameScreen.selectedIndex = 1;
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameScreen.oversChoice;
                    break;
                }
                case 61: {
                    GameScreen.particleTimer = 0;
                    break;
                }
                case 64: {
                    GameScreen.particleTimer = 0;
                    // Credits start one font-0 line above the bottom edge.
                    GameScreen.creditsOffset = 128 - GameScreen.lineHeights[0];
                    break;
                }
            }
            // Entering these screens starts the menu frame's slide out. drawScreenItem slides it
            // back in for the main menus.
            switch (screenId) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 40:
                case 41:
                case 42:
                case 53:
                case 56:
                case 57:
                case 58: {
                    GameScreen.transitionState = 3;
                    break;
                }
            }
        }
        // Leaving screen 0 or 4 saves both option values to store 0, so changes survive even
        // without a separate save.
        if (phase == 3) {
            switch (screenId) {
                case 0:
                case 4: {
                    GameScreen.saveValues[0] = GameScreen.lineLengths[0];
                    GameScreen.saveValues[1] = GameScreen.lineLengths[1];
                    saveRecord(0);
                    break;
                }
            }
        }
    }
    
    /**
     * Runs command commandId from screen screenId. optionStep is 0 for an action, and 1 or 4 when an option value moved
     * down or up.
     */
    private static void handleCommand(final int screenId, final int commandId, final int optionStep) {
        // Overs for each length choice. startingOvers at the same index gives the first over.
        final int[] oversTable = { 5, 10, 20, 50, 50, 50 };
        // Command 26 switches GameCanvas to state 64 only for an action, not for an option step.
        if (optionStep == 0 && commandId == 26) {
            GameCanvas.setState(64);
        }
        switch (commandId) {
            // Commands 21, 22, 23, 103 and 105 set up a one-over session. Side 0 is team 0, or
            // team 2 for 22, 23 and 105, against team 1. The mode comes from the command: 21 gives
            // 5, 22 gives 6, 23 gives 7, and 103 and 105 give 4.
            case 21:
            case 22:
            case 23:
            case 103:
            case 105: {
                resetGame();
                if (commandId == 105) {
                    GameCanvas.sideTeams[0] = 2;
                }
                else {
                    GameCanvas.sideTeams[0] = 0;
                }
                GameCanvas.sideTeams[1] = 1;
                GameCanvas.oversPerInnings = 1;
                GameCanvas.currentOver = 1;
                GameCanvas.currentBowler = 0;
                if (commandId == 21) {
                    GameScreen.gameMode = 5;
                }
                else if (commandId == 22) {
                    GameScreen.gameMode = 6;
                    GameCanvas.sideTeams[0] = 2;
                }
                else if (commandId == 23) {
                    GameScreen.gameMode = 7;
                    GameCanvas.sideTeams[0] = 2;
                }
                else {
                    GameScreen.gameMode = 4;
                }
                // With 21 and 103 the user bats and play starts straight away. With 22, 23 and 105
                // the user bowls, so stats are loaded with the user's team bowling and the bowler
                // list is built.
                if (commandId != 103 && commandId != 21) {
                    GameCanvas.userBatting = 0;
                    loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                    buildAvailableBowlers();
                }
                else {
                    GameCanvas.userBatting = 1;
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                    GameScreen.startPlayPending = true;
                }
                if (commandId == 103 || commandId == 105) {
                    // Option row 0 of the screen chooses the session variant.
                    GameScreen.practiceChoice = GameScreen.lineLengths[0];
                    if (commandId == 105) {
                        // Option 0 picks the bowler from slots 1, 2 or 0 of availableBowlers.
                        byte bowlerSlot;
                        if (GameScreen.practiceChoice == 0) {
                            bowlerSlot = 1;
                        }
                        else if (GameScreen.practiceChoice == 1) {
                            bowlerSlot = 2;
                        }
                        else {
                            bowlerSlot = 0;
                        }
                        GameCanvas.currentBowler = GameScreen.availableBowlers[bowlerSlot];
                        GameCanvas.ballsLeftInOver = 6;
                        GameScreen.startPlayPending = true;
                    }
                }
                // resetMatch runs after teams, overs and bowler are set, so it starts from these
                // values.
                GameCanvas.resetMatch();
                break;
            }
            case 1: {
                // Command 1 opens the challenge game. The in-progress flags are cleared first, so
                // after loadRecord(1) they reflect only what the saved store restored.
                GameScreen.lastSelected = 0;
                GameCanvas.userBattingInProgress = false;
                GameCanvas.userBowlingInProgress = false;
                GameScreen.gameMode = 0;
                GameCanvas.currentBowler = -1;
                loadRecord(1);
                if (GameCanvas.userBowlingInProgress || GameCanvas.userBattingInProgress) {
                    GameScreen.nextScreen = 3;
                    break;
                }
                break;
            }
            case 2:
            case 3: {
                // Command 2 selects mode 1 and store 2, and command 3 selects mode 2 and store 3.
                // A saved game in progress goes to screen 3. Otherwise the squads and teams are
                // reset.
                GameScreen.gameMode = ((commandId == 2) ? 1 : 2);
                GameCanvas.userBattingInProgress = false;
                GameCanvas.userBowlingInProgress = false;
                loadRecord(GameScreen.gameMode + 1);
                if (!GameCanvas.userBowlingInProgress && !GameCanvas.userBattingInProgress) {
                    resetGame();
                    break;
                }
                GameScreen.nextScreen = 3;
                break;
            }
            case 4: {
                // Stats are loaded with the user's side batting or bowling, as userBatting says.
                if (GameCanvas.userBatting == 1) {
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                }
                else {
                    loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                }
                // In modes 1 and 2, a user bowling at the start of an over (6 balls left) picks a
                // bowler on screen 51 first. Every other case starts play.
                if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || GameCanvas.userBatting != 0 || GameCanvas.ballsLeftInOver != 6) {
                    GameScreen.startPlayPending = true;
                    break;
                }
                buildAvailableBowlers();
                GameScreen.nextScreen = 51;
                break;
            }
            case 5: {
                // The set-up screen depends on the mode: 41 for challenges, 42 for mode 1 and 53
                // for mode 2. The empty state is saved at once, replacing any saved game of that
                // mode.
                if (GameScreen.gameMode == 0) {
                    GameScreen.nextScreen = 41;
                }
                else if (GameScreen.gameMode == 1) {
                    GameScreen.nextScreen = 42;
                }
                else if (GameScreen.gameMode == 2) {
                    GameScreen.nextScreen = 53;
                }
                resetGame();
                GameCanvas.userBowlingInProgress = false;
                GameCanvas.userBattingInProgress = false;
                saveRecord(GameScreen.gameMode + 1);
                break;
            }
            case 28: {
                // A locked challenge is remembered and screen 41 is shown again instead of
                // starting it.
                if (GameScreen.lineLengths[0] <= GameScreen.unlockedCount - 1) {
                    resetGame();
                    // Each challenge starts from the first overs choice and then overrides the
                    // opponent, overs, start over, batting side, fielding set and pitch.
                    GameCanvas.oversPerInnings = oversTable[0];
                    GameCanvas.currentOver = GameScreen.startingOvers[0];
                    GameCanvas.startingOver = GameCanvas.currentOver;
                    switch (GameScreen.lineLengths[0]) {
                        case 0: {
                            GameCanvas.userBatting = 1;
                            GameCanvas.sideTeams[1] = 6;
                            GameCanvas.fielderSet = 2;
                            GameCanvas.pitchType = 1;
                            break;
                        }
                        case 1: {
                            GameCanvas.oversPerInnings = 20;
                            GameCanvas.currentOver = 18;
                            GameCanvas.userBatting = 0;
                            GameCanvas.sideTeams[1] = 7;
                            GameCanvas.pitchType = 0;
                            break;
                        }
                        case 2: {
                            GameCanvas.userBatting = 1;
                            GameCanvas.sideTeams[1] = 3;
                            GameCanvas.fielderSet = 1;
                            GameCanvas.pitchType = 1;
                            break;
                        }
                        case 3: {
                            GameCanvas.oversPerInnings = 4;
                            GameCanvas.userBatting = 0;
                            GameCanvas.sideTeams[1] = 5;
                            GameCanvas.pitchType = 3;
                            break;
                        }
                        case 4: {
                            GameCanvas.oversPerInnings = 4;
                            GameCanvas.currentBowler = 12;
                            GameCanvas.userBatting = 1;
                            GameCanvas.sideTeams[1] = 2;
                            GameCanvas.fielderSet = 4;
                            GameCanvas.pitchType = 2;
                            break;
                        }
                        case 5: {
                            GameCanvas.sideTeams[1] = 4;
                            GameCanvas.currentOver = 6;
                            GameCanvas.oversPerInnings = 10;
                            GameCanvas.userBatting = 0;
                            GameCanvas.pitchType = 3;
                            break;
                        }
                        case 6: {
                            GameCanvas.oversPerInnings = 6;
                            GameCanvas.userBatting = 1;
                            GameCanvas.pitchType = 0;
                            GameCanvas.oversPerInnings = 50;
                            GameCanvas.currentOver = 45;
                            break;
                        }
                        case 7: {
                            GameCanvas.sideTeams[1] = 3;
                            GameCanvas.oversPerInnings = 1;
                            GameCanvas.userBatting = 0;
                            GameCanvas.pitchType = 0;
                            break;
                        }
                    }
                    // loadScreen step 8 reads this index when the challenge ends to mark it won
                    // and unlock the next one.
                    GameCanvas.challengeIndex = GameScreen.lineLengths[0];
                    if (GameCanvas.userBatting == 1) {
                        loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                        GameScreen.startPlayPending = true;
                    }
                    else {
                        loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                        buildAvailableBowlers();
                    }
                    GameCanvas.resetMatch();
                    // A result of 0 makes step 8 take the normal path until the match sets 1 or 2.
                    GameCanvas.challengeResult = 0;
                    break;
                }
                GameScreen.lastSelected = GameScreen.lineLengths[0];
                GameScreen.nextScreen = 41;
                break;
            }
            case 95:
            case 38: {
                // The last list row holds the overs choice.
                GameScreen.oversChoice = GameScreen.lineLengths[GameScreen.itemCount - 1];
                break;
            }
            case 94: {
                int team = 0;
                boolean teamIsNew = false;
                // The option of the last list row indexes both the overs table and startingOvers, so
                // it must stay within 0 to 5.
                GameCanvas.oversPerInnings = oversTable[GameScreen.lineLengths[GameScreen.itemCount - 1]];
                GameCanvas.currentOver = GameScreen.startingOvers[GameScreen.lineLengths[GameScreen.itemCount - 1]];
                GameCanvas.startingOver = GameCanvas.currentOver;
                GameScreen.oversChoice = GameScreen.lineLengths[GameScreen.itemCount - 1];
                for (int i = 0; i < 8; ++i) {
                    GameScreen.tournamentTeams[i] = -1;
                }
                // pick 8 distinct random teams
                for (int j = 0; j < 8; ++j, teamIsNew = false) {
                    while (!teamIsNew) {
                        team = (GameCanvas.randomInRange(1, 8) - 1);
                        boolean alreadyDrawn = false;
                        // Only filled slots are compared, because the scan stops at the first -1.
                        // Slots fill in order, so each draw is checked against every earlier team.
                        for (int k = 0; GameScreen.tournamentTeams[k] != -1 && k < 8; ++k) {
                            if (GameScreen.tournamentTeams[k] == team) {
                                alreadyDrawn = true;
                            }
                        }
                        if (!alreadyDrawn) {
                            teamIsNew = true;
                        }
                    }
                    GameScreen.tournamentTeams[j] = team;
                }
                break;
            }
            // After a tournament match, with mode 0 and fewer than 3 wins, the next round is
            // drawn, bowler overs are cleared and the draw (screen 55) is shown. At 3 wins the
            // screen goes to 64.
            case 107: {
                if (GameScreen.gameMode == 2) {
                    if (GameScreen.mode == 0 && GameScreen.winCount < 3) {
                        runKnockoutRound();
                        for (int l = 0; l < 14; ++l) {
                            GameCanvas.bowlerOvers[l] = 0;
                        }
                        GameScreen.nextScreen = 55;
                        enterScreen(55, 0);
                        GameCanvas.currentBowler = 0;
                    }
                    else if (GameScreen.mode == 0 && GameScreen.winCount == 3) {
                        GameScreen.nextScreen = 64;
                    }
                }
                GameScreen.inningsOver = false;
                break;
            }
            case 108: {
                GameScreen.inningsOver = false;
                break;
            }
            case 30:
            case 33:
            case 34: {
                // Commands 30, 33 and 34 copy the two team options into the sides.
                GameCanvas.sideTeams[0] = GameScreen.lineLengths[0];
                GameCanvas.sideTeams[1] = GameScreen.lineLengths[1];
                break;
            }
            case 37: {
                // Option row 2 sets the overs per innings and the first over.
                GameCanvas.oversPerInnings = oversTable[GameScreen.lineLengths[2]];
                GameCanvas.currentOver = GameScreen.startingOvers[GameScreen.lineLengths[2]];
                GameCanvas.startingOver = GameCanvas.currentOver;
                GameScreen.oversChoice = GameScreen.lineLengths[2];
                break;
            }
            case 40: {
                if (GameScreen.gameMode == 2) {
                    GameScreen.nextScreen = 55;
                    break;
                }
                break;
            }
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55: {
                // Swapping takes two presses: the first marks the selected row as the source, and
                // the second swaps it with the row selected then.
                if (GameScreen.swapState == 0) {
                    GameScreen.swapSource = GameScreen.selectedIndex;
                    GameScreen.swapState = 1;
                    break;
                }
                if (GameScreen.swapState == 1) {
                    // Both squadOrder and row 0 of battingOrders are swapped, so they stay equal when
                    // they were equal before.
                    final int sourcePlayer = GameScreen.squadOrder[GameScreen.swapSource];
                    GameScreen.squadOrder[GameScreen.swapSource] = GameScreen.squadOrder[GameScreen.selectedIndex];
                    GameScreen.battingOrders[0][GameScreen.swapSource] = GameScreen.battingOrders[0][GameScreen.selectedIndex];
                    GameScreen.squadOrder[GameScreen.selectedIndex] = sourcePlayer;
                    GameScreen.battingOrders[0][GameScreen.selectedIndex] = sourcePlayer;
                    GameScreen.swapSource = -1;
                    GameScreen.swapState = 0;
                    break;
                }
                break;
            }
            case 56: {
                // Starts the toss: face frame 0, coin at y 64, rising.
                GameScreen.coinFrame = 0;
                GameScreen.coinFrameTimer = 1;
                GameScreen.coinY = 64;
                GameScreen.coinPhase = 0;
                break;
            }
            case 71: {
                // Play starts unless the branches below cancel it.
                GameScreen.startPlayPending = true;
                if (GameScreen.inningsOver) {
                    if (!GameCanvas.userBowlingInProgress && !GameCanvas.userBattingInProgress) {
                        // With no user innings in progress, modes 1 and 2 switch sides, count a
                        // tournament win in mode 2, and show the result screen chosen by mode.
                        // Play does not start.
                        if (GameScreen.gameMode == 2 || GameScreen.gameMode == 1) {
                            GameCanvas.battingSide = 1 - GameCanvas.battingSide;
                            if (GameScreen.gameMode == 2) {
                                ++GameScreen.winCount;
                            }
                            GameScreen.nextScreen = ((GameScreen.mode == 0) ? 61 : 62);
                            GameScreen.rightPageShown = false;
                        }
                        GameScreen.startPlayPending = false;
                    }
                    else {
                        // Mid-match, the sides switch. If side 1 now bats, a bowler is chosen on
                        // screen 51 before play.
                        GameCanvas.battingSide = 1 - GameCanvas.battingSide;
                        GameScreen.inningsOver = false;
                        if (GameCanvas.battingSide == 1) {
                            buildAvailableBowlers();
                            GameScreen.nextScreen = 51;
                            GameScreen.startPlayPending = false;
                        }
                    }
                }
                break;
            }
            case 72: {
                GameScreen.coinCall = 0;
                break;
            }
            case 73: {
                GameScreen.coinCall = 1;
                break;
            }
            case 87: {
                GameCanvas.currentBowler = GameScreen.availableBowlers[GameScreen.selectedIndex];
                break;
            }
            case 89: {
                // A new over starts unless this is challenge 7 in mode 0. With a full over ahead,
                // the scorecard (screen 47) comes first. Otherwise play resumes at once.
                if (GameScreen.gameMode != 0 || GameCanvas.challengeIndex != 7) {
                    GameCanvas.ballsLeftInOver = 6;
                }
                GameCanvas.chosenFormation = GameScreen.lineLengths[0];
                if (GameCanvas.ballsLeftInOver == 6) {
                    GameScreen.nextScreen = 47;
                    break;
                }
                GameScreen.startPlayPending = true;
                break;
            }
            case 90: {
                GameCanvas.chooseFieldSetting();
                // The automatic field choice becomes the chosen formation.
                GameCanvas.chosenFormation = GameCanvas.fielderSet;
                break;
            }
            case 92: {
                GameCanvas.sideTeams[0] = GameScreen.lineLengths[0];
                break;
            }
            case 75: {
                if (GameScreen.coinPhase == 2) {
                    // coinCall holds the user's call (0 from command 72, 1 from 73), and coin
                    // frames 0 and 6 are the two faces. A mismatch means the opponent chooses, and
                    // play starts here. The other outcome is handled on screen 74.
                    if ((GameScreen.coinFrame == 0 && GameScreen.coinCall == 1) || (GameScreen.coinFrame == 6 && GameScreen.coinCall == 0)) {
                        if (GameCanvas.userBatting == 1) {
                            loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                            GameScreen.nextScreen = 47;
                        }
                        else {
                            loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                            buildAvailableBowlers();
                            GameScreen.nextScreen = 51;
                        }
                        GameCanvas.resetMatch();
                        // Starting lengths equal to startingOvers[4] or [5] get the extra set-up for
                        // long matches.
                        if (GameCanvas.startingOver == GameScreen.startingOvers[4] || GameCanvas.startingOver == GameScreen.startingOvers[5]) {
                            GameCanvas.simulateInnings();
                        }
                        break;
                    }
                    break;
                }
                else {
                    // Before the coin has landed, this action goes to screen 49.
                    GameScreen.nextScreen = 49;
                    break;
                }
            }
            case 76: {
                // Command 76 makes the user bowl and command 77 makes the user bat. The stats
                // order matches, and late starts get the simulated innings as with command 75.
                GameCanvas.userBatting = 0;
                loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                GameCanvas.resetMatch();
                buildAvailableBowlers();
                if (GameCanvas.startingOver == GameScreen.startingOvers[4] || GameCanvas.startingOver == GameScreen.startingOvers[5]) {
                    GameCanvas.simulateInnings();
                    break;
                }
                break;
            }
            case 77: {
                GameCanvas.userBatting = 1;
                loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                GameCanvas.resetMatch();
                if (GameCanvas.startingOver == GameScreen.startingOvers[4] || GameCanvas.startingOver == GameScreen.startingOvers[5]) {
                    GameCanvas.simulateInnings();
                    break;
                }
                break;
            }
            case 101: {
                // Pitch type follows side 1's team, with the same table used for the host team on
                // screen 45.
                switch (GameCanvas.sideTeams[1]) {
                    case 0:
                    case 6: {
                        GameCanvas.pitchType = 2;
                        break;
                    }
                    case 1:
                    case 7: {
                        GameCanvas.pitchType = 1;
                        break;
                    }
                    case 2:
                    case 5: {
                        GameCanvas.pitchType = 0;
                        break;
                    }
                    case 3:
                    case 4: {
                        GameCanvas.pitchType = 3;
                        break;
                    }
                }
                break;
            }
            case 120: {
                // In tournament mode 1 the result continues to screen 62.
                if (GameScreen.mode == 1) {
                    GameScreen.nextScreen = 62;
                    break;
                }
                break;
            }
        }
        // On screens 0 and 4, moving row 0's value turns sound off at 1 and on at 0, the same rule
        // the constructor applies to saveValues[0].
        if ((optionStep == 1 || optionStep == 4) && (screenId == 4 || screenId == 0)) {
            if (GameScreen.lineLengths[0] == 1 && GameScreen.selectedIndex == 0) {
                SoundManager.setSoundEnabled(false);
            }
            else if (GameScreen.lineLengths[0] == 0 && GameScreen.selectedIndex == 0) {
                SoundManager.setSoundEnabled(true);
            }
        }
    }
    
    /**
     * Restores squad and batting orders to 0 to 13, clears bowler overs, and puts team 0 against
     * team 1 with overs choice 0. Tournament counters are reset only in mode 2.
     */
    private static void resetGame() {
        for (int i = 0; i < 14; ++i) {
            GameScreen.squadOrder[i] = i;
        }
        for (int j = 0; j < 2; ++j) {
            for (int k = 0; k < 14; ++k) {
                GameScreen.battingOrders[j][k] = k;
            }
        }
        for (int l = 0; l < 14; ++l) {
            GameCanvas.bowlerOvers[l] = 0;
        }
        GameCanvas.sideTeams[0] = 0;
        GameCanvas.sideTeams[1] = 1;
        GameScreen.oversChoice = 0;
        GameCanvas.currentBowler = 0;
        GameScreen.inningsOver = false;
        if (GameScreen.gameMode == 2) {
            GameScreen.teamsLeft = 8;
            GameScreen.winCount = 0;
        }
    }
    
    /**
     * Lists up to 8 bowlers, padded with -1. A bowler must have a nonzero value in bowling fields
     * 3 to 6, must not be the current bowler, and must pass GameCanvas.canBowlAnotherOver.
     */
    private static void buildAvailableBowlers() {
        for (int i = 0; i < GameScreen.availableBowlers.length; ++i) {
            GameScreen.availableBowlers[i] = -1;
        }
        int bowlerCount = 0;
        // Modes 1 and 2 consider only the first 11 entries of squadOrder.
        final int candidateCount = (GameScreen.gameMode == 1 || GameScreen.gameMode == 2) ? 11 : GameScreen.squadOrder.length;
        for (int j = 0; j < candidateCount; ++j) {
            final int player = GameScreen.squadOrder[j];
            // A player is a candidate only if some bowling field from 3 to 6 (the nibbles unpacked
            // by loadStats) is nonzero.
            if ((GameCanvas.bowlingStats[player][3] != 0 || GameCanvas.bowlingStats[player][4] != 0 || GameCanvas.bowlingStats[player][5] != 0 || GameCanvas.bowlingStats[player][6] != 0) && player != GameCanvas.currentBowler) {
                if (GameCanvas.canBowlAnotherOver(player)) {
                    GameScreen.availableBowlers[bowlerCount] = player;
                    ++bowlerCount;
                }
            }
        }
        // If nobody can bowl, every bowler's overs count is cleared and the scan repeats, so the
        // limit starts over.
        if (bowlerCount == 0) {
            for (int k = 0; k < GameCanvas.bowlerOvers.length; ++k) {
                GameCanvas.bowlerOvers[k] = 0;
            }
            for (int l = 0; l < candidateCount; ++l) {
                final int player = GameScreen.squadOrder[l];
                if ((GameCanvas.bowlingStats[player][3] != 0 || GameCanvas.bowlingStats[player][4] != 0 || GameCanvas.bowlingStats[player][5] != 0 || GameCanvas.bowlingStats[player][6] != 0) && player != GameCanvas.currentBowler) {
                    if (GameCanvas.canBowlAnotherOver(player)) {
                        GameScreen.availableBowlers[bowlerCount] = player;
                        ++bowlerCount;
                    }
                }
            }
        }
    }
    
    /**
     * Reads team battingTeam's batting and team bowlingTeam's bowling. stats.bin holds 8 teams of 14 players with 9
     * bytes each: 8 × 14 × 9 = 1008.
     */
    public static void loadStats(final int battingTeam, final int bowlingTeam) {
        // The stats file is read again on every call, and all stats start at -1 before being
        // filled.
        final byte[] statsData = GameCanvas.loadResourceBytes("/stats.bin", 1008);
        for (int i = 0; i < GameCanvas.battingStats.length; ++i) {
            for (int j = 0; j < GameCanvas.battingStats[i].length; ++j) {
                GameCanvas.battingStats[i][j] = -1;
            }
        }
        for (int i = 0; i < GameCanvas.bowlingStats.length; ++i) {
            for (int j = 0; j < GameCanvas.bowlingStats[i].length; ++j) {
                GameCanvas.bowlingStats[i][j] = -1;
            }
        }
        for (int i = 0; i < GameCanvas.battingStats.length; ++i) {
            // Byte 0 packs a flag in its top bit, stored in field 0, and a value in its low 7
            // bits, stored in field 1. Batting fields from 2 up come from bytes 1 and on. For
            // example, team 3, player 2 starts at byte 3 * 126 + 18 = 396.
            if (statsData[battingTeam * 14 * 9 + i * 9 + 0] < 0) {
                GameCanvas.battingStats[i][0] = 0;
            }
            else {
                GameCanvas.battingStats[i][0] = 1;
            }
            GameCanvas.battingStats[i][1] = (statsData[battingTeam * 14 * 9 + i * 9 + 0] & 0x7F);
            for (int j = 2; j < GameCanvas.battingStats[i].length; ++j) {
                GameCanvas.battingStats[i][j] = (statsData[battingTeam * 14 * 9 + i * 9 + j - 1] & 0xFF);
            }
        }
        for (int i = 0; i < GameCanvas.bowlingStats.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                // Bowling fields 0 to 2 come from bytes 4 to 6.
                GameCanvas.bowlingStats[i][j] = (statsData[bowlingTeam * 14 * 9 + i * 9 + 4 + j] & 0xFF);
            }
            for (int j = 0; j < 2; ++j) {
                // Bytes 7 and 8 each hold two 4-bit fields, low nibble first. For example, byte 7
                // = 0x52 gives field 3 = 2 and field 4 = 5.
                GameCanvas.bowlingStats[i][3 + j * 2] = (statsData[bowlingTeam * 14 * 9 + i * 9 + 7 + j] >> 0 & 0xF);
                GameCanvas.bowlingStats[i][4 + j * 2] = (statsData[bowlingTeam * 14 * 9 + i * 9 + 7 + j] >> 4 & 0xF);
            }
        }
    }
    
    /**
     * One knockout round: drops the team in teams[1], drops one team at random from each other
     * pair, packs the survivors to the front and halves teamsLeft. The user's team (teams[0]) is
     * never dropped here.
     */
    private static void runKnockoutRound() {
        for (int i = 0; i < GameScreen.teamsLeft; ++i) {
            if (GameScreen.tournamentTeams[i] == GameCanvas.sideTeams[1]) {
                GameScreen.tournamentTeams[i] = -1;
            }
        }
        int firstOfPair = -1;
        // Teams pair up in order, skipping the user's team and empty slots, and one random team of
        // each pair is dropped. For example, [4,1,7,2,0,5,3,6] with the user 4 against 1 drops 1,
        // one of 7/2, one of 0/5 and one of 3/6, leaving four teams.
        for (int j = 0; j < GameScreen.teamsLeft; ++j) {
            if (GameScreen.tournamentTeams[j] != GameCanvas.sideTeams[0] && GameScreen.tournamentTeams[j] != -1) {
                if (firstOfPair == -1) {
                    firstOfPair = j;
                }
                else {
                    int droppedSlot;
                    if ((GameCanvas.randomInRange(1, 2) & 0x1) == 0x0) {
                        droppedSlot = firstOfPair;
                    }
                    else {
                        droppedSlot = j;
                    }
                    GameScreen.tournamentTeams[droppedSlot] = -1;
                    firstOfPair = -1;
                }
            }
        }
        // The survivors are packed from a copy, so slots are not overwritten while they are still
        // being read.
        final int[] teamsCopy = new int[GameScreen.teamsLeft];
        for (int k = 0; k < GameScreen.teamsLeft; ++k) {
            teamsCopy[k] = GameScreen.tournamentTeams[k];
        }
        int survivorCount = 0;
        for (int l = 0; l < GameScreen.teamsLeft; ++l) {
            if (teamsCopy[l] != -1) {
                GameScreen.tournamentTeams[survivorCount] = teamsCopy[l];
                ++survivorCount;
            }
        }
        // Slots from the new count up are cleared to -1.
        for (int slot = GameScreen.teamsLeft / 2; slot < GameScreen.teamsLeft; ++slot) {
            GameScreen.tournamentTeams[slot] = -1;
        }
        GameScreen.teamsLeft /= 2;
    }
    
    /**
     * Returns 0 when side 0 wins and 1 otherwise. Level runs go to fewer wickets, then more
     * boundaries, then a random pick. tieBreakReason is set only for level runs.
     */
    public static int compareResult() {
        // Runs decide first. Wickets and lastScores are compared only when the runs are level.
        if (GameCanvas.teamRuns[0] > GameCanvas.teamRuns[1]) {
            return 0;
        }
        if (GameCanvas.teamRuns[0] < GameCanvas.teamRuns[1]) {
            return 1;
        }
        if (GameCanvas.teamRuns[0] == GameCanvas.teamRuns[1]) {
            if (GameCanvas.teamWickets[0] < GameCanvas.teamWickets[1]) {
                GameScreen.tieBreakReason = 0;
                return 0;
            }
            if (GameCanvas.teamWickets[0] > GameCanvas.teamWickets[1]) {
                GameScreen.tieBreakReason = 1;
                return 1;
            }
            if (GameCanvas.teamWickets[0] == GameCanvas.teamWickets[1]) {
                if (GameCanvas.lastScores[0] > GameCanvas.lastScores[1]) {
                    GameScreen.tieBreakReason = 2;
                    return 0;
                }
                if (GameCanvas.lastScores[0] < GameCanvas.lastScores[1]) {
                    GameScreen.tieBreakReason = 3;
                    return 1;
                }
                // Equal on every measure: a random side wins, with reason 2 or 3 to match.
                final int winningSide = GameCanvas.randomInRange(1, 2) - 1;
                GameScreen.tieBreakReason = 2 + winningSide;
                return winningSide;
            }
        }
        return 0;
    }
    
    /**
     * Screen-specific keys. Returns true when handleKeys should stop. Setting key to 0 also skips
     * the help panel rebuild at the end.
     */
    private static boolean handleScreenKeys(final int screen, int key) {
        boolean handled = false;
        switch (key) {
            // On screens 43, 44 and 54, the up key triggers the right label, and on 42, 43 and 53
            // the down key triggers the left label. Any up or down restarts the help strip.
            case 4: {
                if (screen == 43 || screen == 44 || screen == 54) {
                    handleInput(GameScreen.screenId, getEntryOffset(GameScreen.screenId, 2) + 14);
                    handled = true;
                }
                GameScreen.panelX = 128;
                break;
            }
            case 8: {
                if (screen == 42 || screen == 43 || screen == 53) {
                    handleInput(GameScreen.screenId, getEntryOffset(GameScreen.screenId, 2) + 10);
                    handled = true;
                }
                GameScreen.panelX = 128;
                break;
            }
        }
        switch (screen) {
            case 9:
            case 29: {
                // Screens 9 and 29 scroll the delivery list between 0 and 10 and consume the key,
                // so the selection does not move.
                if (key == 4) {
                    if (--GameScreen.menuScroll < 0) {
                        GameScreen.menuScroll = 0;
                    }
                }
                else if (key == 8) {
                    if (++GameScreen.menuScroll > 10) {
                        GameScreen.menuScroll = 10;
                    }
                }
                else {
                    break;
                }
                GameScreen.redrawFrames = 1;
                key = 0;
                handled = true;
                break;
            }
            case 40: {
                // Key 16 on screen 40 only sets nextScreen to 40 and ends key handling.
                if (key == 16) {
                    GameScreen.nextScreen = 40;
                    handled = true;
                }
                break;
            }
            case 43: {
                switch (key) {
                    case 1: {
                        // These steps prepare the generic decrement or increment in handleKeys so
                        // that it skips the other side's team. For example, with sides 3 and 2,
                        // left on row 0 moves 3 to 2 here, and handleKeys then moves it to 1.
                        if (GameScreen.lineLengths[GameScreen.selectedIndex] == 0 && GameScreen.lineLengths[1 - GameScreen.selectedIndex] == 7) {
                            GameScreen.lineLengths[GameScreen.selectedIndex] = 7;
                        }
                        else if (GameScreen.lineLengths[GameScreen.selectedIndex] - 1 == GameScreen.lineLengths[1 - GameScreen.selectedIndex]) {
                            GameScreen.lineLengths[GameScreen.selectedIndex] = GameScreen.lineLengths[GameScreen.selectedIndex] - 1;
                        }
                        break;
                    }
                    case 2: {
                        if (GameScreen.lineLengths[GameScreen.selectedIndex] == 7 && GameScreen.lineLengths[1 - GameScreen.selectedIndex] == 0) {
                            GameScreen.lineLengths[GameScreen.selectedIndex] = 0;
                        }
                        else if (GameScreen.lineLengths[GameScreen.selectedIndex] + 1 == GameScreen.lineLengths[1 - GameScreen.selectedIndex]) {
                            GameScreen.lineLengths[GameScreen.selectedIndex] = GameScreen.lineLengths[GameScreen.selectedIndex] + 1;
                        }
                        break;
                    }
                    case 4:
                    case 8: {
                        // Up and down are consumed, so the selection stays on the row chosen on
                        // entry.
                        key = 0;
                        handled = true;
                        break;
                    }
                }
                break;
            }
            case 44:
            case 53:
            case 54: {
                switch (key) {
                    case 4:
                    case 8: {
                        key = 0;
                        handled = true;
                        break;
                    }
                }
                break;
            }
            case 46: {
                switch (key) {
                    case 1: {
                        // Left and right switch between the squad list and the player card.
                        GameScreen.rightPageShown = false;
                        GameScreen.redrawFrames = 1;
                        break;
                    }
                    case 2: {
                        GameScreen.rightPageShown = true;
                        GameScreen.redrawFrames = 1;
                        break;
                    }
                    case 4: {
                        // Moving onto the team's keeper row is stepped over: this moves one row,
                        // and the generic move in handleKeys moves one more. For example, row 5
                        // with the keeper at row 4 ends on row 3.
                        if (GameScreen.selectedIndex > 0 && GameScreen.squadOrder[GameScreen.selectedIndex - 1] == GameCanvas.keeperIds[GameCanvas.sideTeams[0]]) {
                            GameScreen.selectedIndex = GameScreen.selectedIndex - 1;
                        }
                        break;
                    }
                    case 8: {
                        if (GameScreen.selectedIndex < GameScreen.itemCount - 1 && GameScreen.squadOrder[GameScreen.selectedIndex + 1] == GameCanvas.keeperIds[GameCanvas.sideTeams[0]]) {
                            GameScreen.selectedIndex = GameScreen.selectedIndex + 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 51: {
                // Outside modes 4, 6 and 7, moves wrap around only the filled bowler slots: down
                // from the last filled slot goes to 0, and up from 0 goes to the last filled slot.
                if (GameScreen.gameMode != 6 && GameScreen.gameMode != 7 && GameScreen.gameMode != 4) {
                    if (key == 8) {
                        if (GameScreen.selectedIndex < GameScreen.availableBowlers.length - 1 && GameScreen.availableBowlers[GameScreen.selectedIndex + 1] == -1) {
                            GameScreen.selectedIndex = 0;
                            key = 0;
                            GameScreen.redrawFrames = 1;
                            handled = true;
                        }
                    }
                    else if (key == 4 && GameScreen.selectedIndex == 0) {
                        int j;
                        for (j = GameScreen.availableBowlers.length - 1; GameScreen.availableBowlers[j] == -1; --j) {}
                        GameScreen.selectedIndex = j;
                        key = 0;
                        GameScreen.redrawFrames = 1;
                        handled = true;
                    }
                    break;
                }
                // In modes 4, 6 and 7 the move is done here, stepping over bowlers not allowed by
                // the pace rule of mode 6 or 7, and wrapping around the filled slots.
                if (key == 4) {
                    --GameScreen.selectedIndex;
                    if (GameScreen.selectedIndex < 0) {
                        int i;
                        for (i = GameScreen.availableBowlers.length; GameScreen.availableBowlers[GameScreen.selectedIndex = (i - 1)] == -1; --i) {}
                    }
                    if ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex]))) {
                        --GameScreen.selectedIndex;
                        if (GameScreen.selectedIndex < 0) {
                            int n4;
                            for (n4 = GameScreen.availableBowlers.length; GameScreen.availableBowlers[GameScreen.selectedIndex = (n4 - 1)] == -1; --n4) {}
                        }
                    }
                    GameScreen.redrawFrames = 1;
                    handled = true;
                }
                else if (key == 8) {
                    ++GameScreen.selectedIndex;
                    while (true) {
                        if (!(GameScreen.selectedIndex != GameScreen.availableBowlers.length && GameScreen.availableBowlers[GameScreen.selectedIndex] != -1)) {
                            GameScreen.selectedIndex = 0;
                        }
                        if ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[GameScreen.selectedIndex]))) {
                            ++GameScreen.selectedIndex;
                            continue;
                        }
                        break;
                    }
                    GameScreen.redrawFrames = 1;
                    handled = true;
                }
                break;
            }
            case 63: {
                // Screen 63 chooses which side's card to show with left and right.
                if (key == 1) {
                    GameCanvas.battingSide = 0;
                    GameScreen.rightPageShown = false;
                    GameScreen.redrawFrames = 1;
                }
                else if (key == 2) {
                    GameCanvas.battingSide = 1;
                    GameScreen.rightPageShown = true;
                    GameScreen.redrawFrames = 1;
                }
                break;
            }
        }
        // The help strip is rebuilt for the row the selection is about to reach, with the same
        // wrap-around. For example, up from row 0 of 4 rows builds row 3.
        if (key == 4 || key == 8) {
            int nextRow;
            if (key == 4) {
                if ((nextRow = GameScreen.selectedIndex - 1) < 0) {
                    nextRow = GameScreen.itemCount - 1;
                }
            }
            else if ((nextRow = GameScreen.selectedIndex + 1) >= GameScreen.itemCount) {
                nextRow = 0;
            }
            buildPanel(screen, nextRow);
        }
        return handled;
    }
    
    // Renders the scrolling help text of the highlighted menu item into an off-screen image
    private static void buildPanel(final int screenId, final int row) {
        int textOffset = 0;
        switch (screenId) {
            case 0:
            case 4: {
                // Each main menu screen takes its help texts from its own list in group 1, one
                // item per row.
                textOffset = getItemOffset(49, row);
                break;
            }
            case 1: {
                textOffset = getItemOffset(48, row);
                break;
            }
            case 2: {
                textOffset = getItemOffset(2, row);
                break;
            }
            case 5: {
                textOffset = getItemOffset(0, row);
                break;
            }
            case 6: {
                textOffset = getItemOffset(1, row);
                break;
            }
            case 56: {
                textOffset = getItemOffset(3, row);
                break;
            }
        }
        final int panelWidth = measureEntry(0, textOffset);
        GameScreen.panelImage = null;
        // The strip is exactly as wide as the text and 2 pixels shorter than a font-0 line. The
        // text is drawn 2 pixels up, so its top rows are cut off.
        GameScreen.panelImage = Image.createImage(panelWidth, GameScreen.lineHeights[0] - 2);
        GameScreen.panelGraphics = GameScreen.panelImage.getGraphics();
        GameScreen.panelGraphics.setColor(83, 139, 106);
        GameScreen.panelGraphics.fillRect(0, 0, panelWidth, GameScreen.lineHeights[0] - 2);
        drawEntryAt(GameScreen.panelGraphics, textOffset, 0, -2, 20, false);
    }
    
    private static void drawScreenContent(final Graphics graphics, final int screenId) {
        // The menu frame is drawn only while its left edge is on screen.
        if (GameScreen.transitionX < 128) {
            graphics.drawImage(GameScreen.menuFrames[GameScreen.transitionIndex], GameScreen.transitionX, 128, Graphics.BOTTOM | Graphics.LEFT);
        }
        switch (screenId) {
            case 46:
            case 63: {
                // Screens 46 and 63 show one shaking arrow pointing to the page not shown.
                updateShake();
                if (GameScreen.rightPageShown) {
                    drawArrow(graphics, 64 + GameScreen.shakeOffset - 10, 128 - GameScreen.arrowBounds[1], -1);
                }
                else {
                    drawArrow(graphics, 67 - GameScreen.shakeOffset + 7, 128 - GameScreen.arrowBounds[1], 1);
                }
                break;
            }
            case 61:
            case 64: {
                // On screen 61, tournament mode shows no particle bursts.
                if (screenId == 61 && GameScreen.gameMode == 2) {
                    return;
                }
                final int[][] burstColors = { { 236, 255, 25 }, { 246, 0, 232 }, { 238, 45, 0 }, { 63, 221, 1 }, { 255, 132, 33 } };
                // When the burst ends, a new one starts at a random point with one of five
                // colours: 50 particles living 50 frames.
                if (GameScreen.particleTimer <= 0) {
                    final int burstX = GameCanvas.randomInRange(20, 88);
                    final int burstY = GameCanvas.randomInRange(32, 108);
                    GameScreen.particleColor = GameCanvas.randomInRange(1, 5) - 1;
                    startParticles(burstX, burstY, 50, 3, 50);
                }
                graphics.setColor(burstColors[GameScreen.particleColor][0], burstColors[GameScreen.particleColor][1], burstColors[GameScreen.particleColor][2]);
                updateParticles(graphics, 50, 2);
                break;
            }
            default: {
                return;
            }
        }
        // Cases that animate ask for another frame. Other screens have already returned.
        GameScreen.redrawFrames = 1;
    }
    
    /**
     * Starts particleCount particles at (x, y) in 16.16 fixed point. Horizontal speed is about ±3 pixels per
     * frame. With riseSpeed = 3, vertical speed ranges from about 8 pixels up to 2 pixels down per frame.
     * lifeFrames frames is the burst's life.
     */
    public static void startParticles(final int x, final int y, final int particleCount, final int riseSpeed, final int lifeFrames) {
        GameScreen.particleTimer = lifeFrames;
        for (int i = 0; i < particleCount; ++i) {
            GameScreen.particles[i][0] = x << 16;
            GameScreen.particles[i][1] = y << 16;
            GameScreen.particles[i][2] = GameCanvas.randomInRange(256, 1792) - 1024 << 8;
            GameScreen.particles[i][3] = -GameCanvas.randomInRange(riseSpeed - 5 << 8, riseSpeed + 5 << 8) << 8;
        }
    }
    
    public static void updateParticles(final Graphics graphics, final int particleCount, final int particleSize) {
        if (GameScreen.particleTimer > 0) {
            graphics.setClip(0, 0, 128, 128);
            for (int j = 0; j < particleCount; ++j) {
                // Each frame adds 12288 (0.1875 pixel) to the vertical speed, so every particle
                // falls back after rising.
                GameScreen.particles[j][3] += 12288;
                GameScreen.particles[j][0] += GameScreen.particles[j][2];
                GameScreen.particles[j][1] += GameScreen.particles[j][3];
                // Particles are squares of particleSize centred on their point.
                graphics.fillRect((GameScreen.particles[j][0] >> 16) - (particleSize >> 1), (GameScreen.particles[j][1] >> 16) - (particleSize >> 1), particleSize, particleSize);
            }
        }
        // The timer keeps counting below 0, which drawScreenContent reads as time for a new burst.
        --GameScreen.particleTimer;
    }
    
    /**
     * Extra drawing for a table item, by its draw id drawId, at (itemX, itemY). isSelected marks the selected row and
     * adds the blinking cursor. The result is always 0.
     */
    private static int drawScreenItem(final Graphics graphics, final int screenId, final int drawId, final int itemX, int itemY, final boolean isSelected) {
        // Corners of the four arrows around the central picture (top, right, bottom, left),
        // centred on (64, 64). Sizes come from records 0 to 3 and the picture's from bytes 48 and
        // 49.
        final int[][] arrowCorners = { { 64 - (GameCanvas.ballArrowsRects[0] >> 1), 64 - (GameCanvas.ballArrowsRects[49] >> 1) - GameCanvas.ballArrowsRects[1] }, { 64 + (GameCanvas.ballArrowsRects[48] >> 1), 64 - (GameCanvas.ballArrowsRects[7] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[12] >> 1), 64 + (GameCanvas.ballArrowsRects[49] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[48] >> 1) - GameCanvas.ballArrowsRects[18], 64 - (GameCanvas.ballArrowsRects[19] >> 1) } };
        final int entryOffset = getEntryOffset(91, 0);
        // Width of string entry 91 in the current font. Case 58 centres the runs and wickets on
        // it.
        final int scoreSeparatorWidth = measureEntry(GameScreen.fontIndex, entryOffset);
        switch (drawId) {
            case 6: {
                // The ball picture is lowered by two font-0 lines, and the four labels of list 18
                // go above, right, below and left of it.
                final int yOffset = GameScreen.lineHeights[0] << 1;
                drawBallArrows(graphics, yOffset);
                setFontIndex(0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(18, 0), 64, arrowCorners[0][1] - 5 + yOffset, 33, true);
                drawEntryAt(graphics, getItemOffset(18, 1), arrowCorners[1][0] + GameCanvas.ballArrowsRects[6] + 5, arrowCorners[1][1] + yOffset, 20, true);
                drawEntryAt(graphics, getItemOffset(18, 2), 64, arrowCorners[2][1] + yOffset + GameCanvas.ballArrowsRects[13] + 5, 17, true);
                drawEntryAt(graphics, getItemOffset(18, 3), arrowCorners[3][0] - GameCanvas.ballArrowsRects[18] - 5, arrowCorners[3][1] + yOffset, 10, true);
                break;
            }
            case 7: {
                // Same picture, three lines lower, with two lines above and three more labels from
                // list 19 around it.
                final int yOffset = GameScreen.lineHeights[0] * 3 + 2;
                drawBallArrows(graphics, yOffset);
                setFontIndex(0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(18, 4), 64, arrowCorners[0][1] - 3 - GameScreen.lineHeights[0] + yOffset, 33, true);
                drawEntryAt(graphics, getItemOffset(18, 5), 64, arrowCorners[0][1] - 3 + yOffset, 33, true);
                drawEntryAt(graphics, getItemOffset(19, 5), arrowCorners[1][0] + GameCanvas.ballArrowsRects[6] + 3 + 2, arrowCorners[1][1] + yOffset, 20, true);
                drawEntryAt(graphics, getItemOffset(19, 6), 64, arrowCorners[2][1] + GameCanvas.ballArrowsRects[13] + 3 + yOffset, 17, true);
                drawEntryAt(graphics, getItemOffset(19, 4), arrowCorners[3][0] - GameCanvas.ballArrowsRects[18] - 3, arrowCorners[3][1] + yOffset, 24, true);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                final int[] array2 = { 1, 2, 3, 3, 1, 3, 3, 1, 2, 1, 3, 3 };
                // Twelve delivery icons scrolled by menuScroll. Each row is the icon height plus 5
                // pixels, and rows that would reach below y 116 are skipped. For example, draw id
                // 10 with menuScroll 1 shows icon 3.
                final int iconIndex = drawId - 8 + GameScreen.menuScroll;
                if (iconIndex < 12) {
                    final int iconRecord = iconIndex * 6;
                    itemY += (GameCanvas.deliveryIconRects[iconRecord + 1] + 5) * iconIndex - (GameCanvas.deliveryIconRects[iconRecord + 1] + 5) * GameScreen.menuScroll;
                    if (itemY + GameCanvas.deliveryIconRects[iconRecord + 1] < 116) {
                        graphics.setClip(10, itemY, GameCanvas.deliveryIconRects[iconRecord], GameCanvas.deliveryIconRects[iconRecord + 1]);
                        graphics.drawImage(GameCanvas.deliveryIconImage, 10 - GameCanvas.deliveryIconRects[iconRecord + 2], itemY - GameCanvas.deliveryIconRects[iconRecord + 3], Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, 128, 128);
                        // The name (list 17) sits just above the icon's middle, and a category
                        // from list 23, chosen by array2, just below it.
                        drawEntryAt(graphics, getItemOffset(17, iconIndex), 10 + GameCanvas.deliveryIconRects[iconRecord] + 5, itemY + (GameCanvas.deliveryIconRects[iconRecord + 1] >> 1), 36, true);
                        drawEntryAt(graphics, getItemOffset(23, array2[iconIndex] - 1), 10 + GameCanvas.deliveryIconRects[iconRecord] + 5, itemY + (GameCanvas.deliveryIconRects[iconRecord + 1] >> 1), 20, true);
                    }
                }
                // The delivery list is always treated as scrollable.
                GameScreen.showScrollIndicator = 1;
                break;
            }
            case 20: {
                // Leaves GameCanvas.currentBowler at 11 after drawing.
                GameCanvas.currentBowler = 6;
                for (int l = 0; l < 2; ++l) {
                    setFontIndex(0);
                    drawEntryAt(graphics, getItemOffset(5, l), itemX, itemY, 20, true);
                    GameCanvas.drawDeliveryPanel(graphics, itemY + GameScreen.lineHeights[GameScreen.fontIndex]);
                    itemY += GameScreen.lineHeights[0] + 37;
                    GameCanvas.currentBowler = 11;
                }
                break;
            }
            case 25: {
                final int entryOffset2 = getEntryOffset(76, 0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, entryOffset2, 64, itemY, 17, true);
                break;
            }
            case 27: {
                // Challenge description: a frame, then 9 lines of list 7 from item choice * 10.
                // For example, choice 3 shows items 30 to 38.
                GameCanvas.drawFrame(graphics, 10, itemY - GameScreen.lineHeights[GameScreen.fontIndex] * 2, 108, GameScreen.lineHeights[GameScreen.fontIndex] * 13);
                graphics.setClip(0, 0, 128, 128);
                for (int k = 0; k < 9; ++k) {
                    drawEntryAt(graphics, getItemOffset(7, GameScreen.lineLengths[0] * 10 + k), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex] * k, 17, false);
                }
                // A locked or already won challenge gets a banner: entry 114 if won, otherwise
                // entry 101.
                if (GameScreen.lineLengths[0] >= GameScreen.unlockedCount || GameScreen.challengesWon[GameScreen.lineLengths[0]] == 1) {
                    final int bannerY = itemY + GameScreen.lineHeights[1] * 9 + 1;
                    graphics.setColor(83, 139, 106);
                    graphics.fillRect(0, bannerY, 128, GameScreen.lineHeights[0]);
                    graphics.setColor(24, 65, 49);
                    graphics.fillRect(0, bannerY - 1, 128, 1);
                    graphics.fillRect(0, bannerY + GameScreen.lineHeights[0], 128, 1);
                    setFontIndex(0);
                    drawEntryAt(graphics, getEntryOffset((GameScreen.challengesWon[GameScreen.lineLengths[0]] == 1) ? 114 : 101, 0), 64, itemY + GameScreen.lineHeights[1] * 9, 17, false);
                }
                GameScreen.redrawFrames = 1;
                break;
            }
            case 39: {
                final int[][] venueMapPoints = { { 54, 13 }, { 102, 40 }, { 80, 24 }, { 77, 22 }, { 31, 23 }, { 65, 36 }, { 110, 41 }, { 82, 27 } };
                // Match preview: both team names with entry 90 between them, then the map with the
                // host's marker, then the venue and pitch names.
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[0]), 64, itemY, 17, true);
                final int teamSeparatorY = itemY + GameScreen.lineHeights[GameScreen.fontIndex];
                drawEntryAt(graphics, getEntryOffset(90, 0), 64, teamSeparatorY, 17, true);
                final int secondTeamY = teamSeparatorY + GameScreen.lineHeights[GameScreen.fontIndex];
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[1]), 64, secondTeamY, 17, true);
                final int dividerY = secondTeamY + GameScreen.lineHeights[GameScreen.fontIndex];
                graphics.setColor(73, 108, 82);
                graphics.fillRect(0, dividerY, 128, 1);
                graphics.setColor(140, 170, 148);
                graphics.fillRect(0, dividerY + 1, 128, 1);
                graphics.setColor(52, 123, 68);
                graphics.fillRect(0, dividerY + 2, 128, 1);
                int n14 = dividerY + ((GameScreen.lineHeights[GameScreen.fontIndex] >> 1) - 2);
                graphics.drawImage(GameScreen.mapImage, 64, n14, Graphics.TOP | Graphics.HCENTER);
                final int markerRecord = GameScreen.markerFrame * 6;
                // The marker is centred on the host team's point, 6 pixels right of the map's left
                // reference.
                final int markerX = 6 + venueMapPoints[GameScreen.hostTeam][0] - (GameScreen.markerBounds[markerRecord] >> 1);
                final int markerY = n14 + venueMapPoints[GameScreen.hostTeam][1] - (GameScreen.markerBounds[markerRecord + 1] >> 1);
                graphics.setClip(markerX, markerY, GameScreen.markerBounds[markerRecord], GameScreen.markerBounds[markerRecord + 1]);
                graphics.drawImage(GameScreen.markerImage, markerX - GameScreen.markerBounds[markerRecord + 2], markerY - GameScreen.markerBounds[markerRecord + 3], Graphics.TOP | Graphics.LEFT);
                --GameScreen.markerFrameTimer;
                if (GameScreen.markerFrameTimer == 0) {
                    GameScreen.markerFrameTimer = 4;
                    ++GameScreen.markerFrame;
                    if (GameScreen.markerFrame > 3) {
                        GameScreen.markerFrame = 0;
                    }
                }
                GameScreen.redrawFrames = 1;
                graphics.setClip(0, 0, 128, 128);
                n14 += 48;
                graphics.setColor(73, 108, 82);
                graphics.fillRect(0, n14, 128, 1);
                graphics.setColor(140, 170, 148);
                graphics.fillRect(0, n14 + 1, 128, 1);
                graphics.setColor(52, 123, 68);
                graphics.fillRect(0, n14 + 2, 128, 1);
                final int venueY = n14 + ((GameScreen.lineHeights[GameScreen.fontIndex] >> 1) - 4);
                final int venueLabelOffset = getEntryOffset(94, 0);
                drawEntryAt(graphics, venueLabelOffset, 0, venueY, 20, true);
                final int venueLabelWidth = measureEntry(GameScreen.fontIndex, venueLabelOffset);
                drawEntryAt(graphics, getItemOffset(24, GameScreen.hostTeam), venueLabelWidth, venueY, 20, true);
                itemY = venueY + (GameScreen.lineHeights[GameScreen.fontIndex] - 2);
                final int pitchLabelOffset = getEntryOffset(95, 0);
                drawEntryAt(graphics, pitchLabelOffset, 0, itemY, 20, true);
                final int pitchLabelWidth = measureEntry(GameScreen.fontIndex, pitchLabelOffset);
                drawEntryAt(graphics, getItemOffset(25, GameCanvas.pitchType), pitchLabelWidth, itemY, 20, true);
                break;
            }
            case 41: {
                // Header of the squad table: a 64-pixel name column and two 32-pixel columns.
                drawTableBar(graphics, 0, itemY + 1, 64, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(13, 0), 5, itemY - 1, 20, false);
                for (int n59 = 0; n59 < 2; ++n59) {
                    final int columnX = 64 + 32 * n59;
                    drawTableBar(graphics, columnX, itemY + 1, 32, 2);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(12, n59), columnX + 16, itemY - 1, 17, false);
                }
                break;
            }
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55: {
                itemY -= 2;
                // Row drawId - 42 of the squad. Bar style 3 marks the swap source and 5 the
                // selection. Rows 11 and later (draw id 53 and up) use style 0, earlier rows style
                // 1.
                final int barStyle = (drawId - 42 == GameScreen.swapSource) ? 3 : ((drawId - 42 == GameScreen.selectedIndex) ? 5 : ((drawId - 53 >= 0) ? 0 : 1));
                drawTableBar(graphics, 0, itemY + 1, 64, barStyle);
                graphics.setClip(0, 0, 128, 128);
                // Player names are item team * 14 + player of list 10. For example, team 2, player
                // 5 is item 33.
                drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[0] * 14 + GameScreen.squadOrder[drawId - 42]), 5, itemY - 1, 20, false);
                for (int n62 = 0; n62 < 2; ++n62) {
                    final int columnX = 64 + 32 * n62;
                    drawTableBar(graphics, columnX, itemY + 1, 32, barStyle);
                    int partialSum;
                    int[] stats;
                    int thirdRatingIndex;
                    if (n62 == 0) {
                        // The batting rating averages fields 1 to 3, and the bowling rating fields
                        // 0 to 2.
                        partialSum = GameCanvas.battingStats[GameScreen.squadOrder[drawId - 42]][1] + GameCanvas.battingStats[GameScreen.squadOrder[drawId - 42]][2];
                        stats = GameCanvas.battingStats[GameScreen.squadOrder[drawId - 42]];
                        thirdRatingIndex = 3;
                    }
                    else {
                        partialSum = GameCanvas.bowlingStats[GameScreen.squadOrder[drawId - 42]][0] + GameCanvas.bowlingStats[GameScreen.squadOrder[drawId - 42]][1];
                        stats = GameCanvas.bowlingStats[GameScreen.squadOrder[drawId - 42]];
                        thirdRatingIndex = 2;
                    }
                    // rounded average of the three ratings
                    final int doubledSum = partialSum + stats[thirdRatingIndex] << 1;
                    int averageRating;
                    // The shift binds after the sum, so doubledSum is twice the sum s. This rounds s / 3
                    // to the nearest integer: 23 gives 8, 22 gives 7, 20 gives 7.
                    if ((doubledSum / 3 & 0x1) == 0x1) {
                        averageRating = (doubledSum >> 1) / 3;
                        ++averageRating;
                    }
                    else {
                        averageRating = (doubledSum >> 1) / 3;
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawNumber(graphics, averageRating, columnX + 16, itemY - 1, 17);
                }
                break;
            }
            case 58: {
                drawTableBar(graphics, 0, itemY + 1, 96, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[GameCanvas.battingSide]), 5, itemY - 1, 20, false);
                drawTableBar(graphics, 96, itemY + 1, 32, 2);
                graphics.setClip(0, 0, 128, 128);
                --itemY;
                drawEntryAt(graphics, getEntryOffset(91, 0), 112, itemY, 17, false);
                drawNumber(graphics, GameCanvas.teamRuns[GameCanvas.battingSide], 112 - scoreSeparatorWidth + (scoreSeparatorWidth >> 1) + 1, itemY, 24);
                drawNumber(graphics, GameCanvas.teamWickets[GameCanvas.battingSide], 112 + scoreSeparatorWidth - (scoreSeparatorWidth >> 1), itemY, 20);
                break;
            }
            case 59: {
                drawTableBar(graphics, 0, itemY + 1, 96, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(14, 0), 5, itemY - 1, 20, false);
                drawTableBar(graphics, 96, itemY + 1, 32, 2);
                final int itemOffset = getItemOffset(14, 5);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, itemOffset, 112, itemY - 1, 17, false);
                break;
            }
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119: {
                // The batting slot is the draw id minus 60 on screen 47, and minus 109 elsewhere.
                final int battingSlot = drawId - ((screenId == 47) ? 60 : 109);
                // Bar style 5 marks the two batters at the crease while the innings runs. Other
                // rows use 0 or 1 by their not-out flag, and the right column 4 or 3.
                drawTableBar(graphics, 0, itemY + 1, 96, (!GameScreen.inningsOver && (battingSlot == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]) || battingSlot == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]))) ? 5 : ((GameCanvas.batsmenNotOut[GameCanvas.battingSide][battingSlot] == 0) ? 0 : 1));
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[GameCanvas.battingSide] * 14 + GameScreen.battingOrders[GameCanvas.battingSide][battingSlot]), 5, itemY - 1, 20, false);
                drawTableBar(graphics, 96, itemY + 1, 32, (!GameScreen.inningsOver && (battingSlot == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]) || battingSlot == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]))) ? 5 : ((GameCanvas.batsmenNotOut[GameCanvas.battingSide][battingSlot] == 0) ? 4 : 3));
                final int firstCreaseSlot = GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]);
                final int secondCreaseSlot = GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]);
                // Scores are shown down to the later of the two batters at the crease, or to
                // deepestBatterSlot once inningsOver is set.
                final int laterCreaseSlot = (firstCreaseSlot > secondCreaseSlot) ? firstCreaseSlot : secondCreaseSlot;
                int lastShownSlot = 0;
                try {
                    if (GameScreen.inningsOver) {
                        lastShownSlot = GameCanvas.deepestBatterSlot[GameCanvas.battingSide];
                    }
                    else {
                        lastShownSlot = laterCreaseSlot;
                    }
                }
                catch (Exception ex) {
                    lastShownSlot = laterCreaseSlot;
                }
                if (battingSlot <= lastShownSlot) {
                    --itemY;
                    final int runs = GameCanvas.batsmanRuns[GameCanvas.battingSide][battingSlot];
                    graphics.setClip(0, 0, 128, 128);
                    // Runs are right-aligned at x 123, and the dismissal text from list 27 starts
                    // at x 101 when the type is not negative.
                    drawNumber(graphics, runs, 123, itemY, 24);
                    if (GameCanvas.dismissalTypes[GameCanvas.battingSide][battingSlot] >= 0) {
                        drawEntryAt(graphics, getItemOffset(27, GameCanvas.dismissalTypes[GameCanvas.battingSide][battingSlot]), 101, itemY, 20, false);
                    }
                }
                break;
            }
            case 74: {
                // coin toss animation
                final int coinRecord = GameScreen.coinFrame * 6;
                final int coinLeft = 64 - (GameScreen.coinBounds[coinRecord + 4] & 0xFF);
                final int coinTop = GameScreen.coinY - 10 - (GameScreen.coinBounds[coinRecord + 5] & 0xFF);
                graphics.setClip(coinLeft, coinTop, GameScreen.coinBounds[coinRecord] & 0xFF, GameScreen.coinBounds[coinRecord + 1] & 0xFF);
                graphics.drawImage(GameScreen.coinImage, coinLeft - (GameScreen.coinBounds[coinRecord + 2] & 0xFF), coinTop - (GameScreen.coinBounds[coinRecord + 3] & 0xFF), Graphics.TOP | Graphics.LEFT);
                // While the coin rises, it moves 5 pixels up per frame with a new frame each time.
                // Once its top leaves the screen, it falls from y 0, starting on frame 5 or 11,
                // one step before a face.
                if (GameScreen.coinPhase < 2) {
                    --GameScreen.coinFrameTimer;
                    if (GameScreen.coinFrameTimer == 0) {
                        GameScreen.coinFrameTimer = 1;
                        ++GameScreen.coinFrame;
                        if (GameScreen.coinPhase == 0) {
                            GameScreen.coinY -= 5;
                            if (GameScreen.coinY + (GameScreen.coinBounds[1] & 0xFF) <= 0) {
                                GameScreen.coinPhase = 1;
                                GameScreen.coinFrame = GameCanvas.randomInRange(1, 2) * 6 - 1;
                                GameScreen.coinY = 0;
                            }
                        }
                        else if (GameScreen.coinPhase == 1) {
                            GameScreen.coinY += 5;
                            // At y 64 the coin lands only on frame 0, 6 or past 11. Otherwise it
                            // keeps spinning at the bottom until a face comes up.
                            if (GameScreen.coinY >= 64) {
                                if (GameScreen.coinFrame == 0 || GameScreen.coinFrame == 6 || GameScreen.coinFrame > 11) {
                                    GameScreen.coinPhase = 2;
                                }
                                GameScreen.coinY = 64;
                            }
                        }
                        // userBatting is drawn again at random each time frame 6 is reached and
                        // each time the frames wrap past 11.
                        if (GameScreen.coinFrame != 6) {
                            if (GameScreen.coinFrame > 11) {
                                GameScreen.coinFrame = 0;
                                GameCanvas.userBatting = GameCanvas.randomInRange(1, 2) - 1;
                            }
                        }
                        else {
                            GameCanvas.userBatting = GameCanvas.randomInRange(1, 2) - 1;
                        }
                    }
                    GameScreen.redrawFrames = 1;
                    break;
                }
                // When the call matches the face shown, entries 96 and 97 are shown and the next
                // screen becomes 50. Otherwise the opponent's name and their choice follow.
                if ((GameScreen.coinFrame == 0 && GameScreen.coinCall == 0) || (GameScreen.coinFrame == 6 && GameScreen.coinCall == 1)) {
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getEntryOffset(96, 0), 64, itemY, 17, false);
                    drawEntryAt(graphics, getEntryOffset(97, 0), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex], 17, false);
                    GameScreen.nextScreen = 50;
                    break;
                }
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[1]), 64, itemY, 17, false);
                drawEntryAt(graphics, getEntryOffset(104, 0), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex], 17, false);
                drawEntryAt(graphics, getEntryOffset(105, 0), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex] * 2, 17, false);
                drawEntryAt(graphics, getEntryOffset((GameCanvas.userBatting == 1) ? 82 : 83, 0), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex] * 3, 17, false);
                break;
            }
            case 78: {
                // Header of the bowler table: a 64-pixel name column and four 16-pixel columns.
                drawTableBar(graphics, 0, itemY + 1, 64, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(13, 0), 5, itemY - 1, 20, false);
                for (int n23 = 0; n23 < 4; ++n23) {
                    final int columnX = 64 + 16 * n23;
                    drawTableBar(graphics, columnX, itemY + 1, 16, 2);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(13, n23 + 1), columnX + 8, itemY - 1, 17, false);
                }
                break;
            }
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86: {
                if (GameScreen.availableBowlers[drawId - 79] != -1) {
                    itemY -= 2;
                    // Slot drawId - 79 of availableBowlers. Style 3 marks a bowler not allowed in
                    // mode 6 or 7, 5 the selection, and other rows alternate 0 and 1.
                    final int barStyle = ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[drawId - 79])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[drawId - 79]))) ? 3 : ((drawId - 79 == GameScreen.selectedIndex) ? 5 : ((drawId - 79) % 2));
                    drawTableBar(graphics, 0, itemY + 1, 64, barStyle);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[0] * 14 + GameScreen.availableBowlers[drawId - 79]), 5, itemY - 1, 20, false);
                    for (int n26 = 0; n26 < 3; ++n26) {
                        final int columnX = 64 + 16 * n26;
                        drawTableBar(graphics, columnX, itemY + 1, 16, barStyle);
                        graphics.setClip(0, 0, 128, 128);
                        drawNumber(graphics, GameCanvas.bowlingStats[GameScreen.availableBowlers[drawId - 79]][0 + n26], columnX + 8, itemY - 1, 17);
                    }
                    drawTableBar(graphics, 112, itemY + 1, 16, ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[drawId - 79])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[drawId - 79]))) ? 3 : ((drawId - 79 == GameScreen.selectedIndex) ? 5 : (4 - (drawId - 79) % 2)));
                    // Averages bowling fields 0 to 2 with the same rounding as the squad table.
                    final int doubledSum = GameCanvas.bowlingStats[GameScreen.availableBowlers[drawId - 79]][0] + GameCanvas.bowlingStats[GameScreen.availableBowlers[drawId - 79]][1] + GameCanvas.bowlingStats[GameScreen.availableBowlers[drawId - 79]][2] << 1;
                    int averageRating;
                    if ((doubledSum / 3 & 0x1) == 0x1) {
                        averageRating = (doubledSum >> 1) / 3;
                        ++averageRating;
                    }
                    else {
                        averageRating = (doubledSum >> 1) / 3;
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawNumber(graphics, averageRating, 120, itemY - 1, 17);
                }
                break;
            }
            case 88: {
                graphics.drawImage(GameScreen.pitchImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                // Draw id 88 draws the field diagram. Option row 0 picks the fielding set, and
                // each set is 18 shorts of fielderPositions, with x negated before projection.
                GameCanvas.fielderSet = GameScreen.lineLengths[0];
                final int[] keeperPoint = GameCanvas.projectPoint(0, 1949, 0);
                // Keeper, bowler and fielders are 2-pixel dots in the fielding side's colour,
                // moved 10 pixels down. A pace bowler's dot is placed farther back.
                graphics.setColor(GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][0], GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][1], GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][2]);
                graphics.fillRect(keeperPoint[0] - 1, keeperPoint[1] - 1 + 10, 2, 2);
                final int[] bowlerPoint = GameCanvas.projectPoint(0, GameCanvas.isPaceBowler(GameCanvas.currentBowler) ? -3384 : -2256, 0);
                graphics.fillRect(bowlerPoint[0] - 1, bowlerPoint[1] - 1 + 10, 2, 2);
                for (int index = 0; index < 9; ++index) {
                    final int[] fielderPoint = GameCanvas.projectPoint(-GameScreen.fielderPositions[GameCanvas.fielderSet * 9 * 2 + index * 2], GameScreen.fielderPositions[GameCanvas.fielderSet * 9 * 2 + index * 2 + 1], 0);
                    graphics.fillRect(fielderPoint[0] - 1, fielderPoint[1] - 1 + 10, 2, 2);
                }
                GameScreen.redrawFrames = 1;
                // Later text on this screen is drawn in font 1.
                setFontIndex(1);
                break;
            }
            case 97:
            case 98:
            case 99:
            case 100: {
                // Pair drawId - 97 of the draw. Drawing the pair that holds the user's team also
                // sets sideTeams[1] to its opponent.
                final int pairIndex = drawId - 97;
                if (GameScreen.tournamentTeams[pairIndex * 2] != -1) {
                    if (GameScreen.tournamentTeams[pairIndex * 2] == GameCanvas.sideTeams[0] || GameScreen.tournamentTeams[pairIndex * 2 + 1] == GameCanvas.sideTeams[0]) {
                        if (GameScreen.tournamentTeams[pairIndex * 2] == GameCanvas.sideTeams[0]) {
                            GameCanvas.sideTeams[1] = GameScreen.tournamentTeams[pairIndex * 2 + 1];
                        }
                        else {
                            GameCanvas.sideTeams[1] = GameScreen.tournamentTeams[pairIndex * 2];
                        }
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(9, GameScreen.tournamentTeams[pairIndex * 2]), 44, itemY, 24, true);
                    drawEntryAt(graphics, getEntryOffset(90, 0), 64, itemY, 17, true);
                    drawEntryAt(graphics, getItemOffset(9, GameScreen.tournamentTeams[pairIndex * 2 + 1]), 84, itemY, 20, true);
                }
                break;
            }
            case 102: {
                // Five lines of list 20 from item choice * 5, starting four lines lower.
                itemY += GameScreen.lineHeights[GameScreen.fontIndex] * 4;
                for (int n18 = 0; n18 < 5; ++n18) {
                    drawEntryAt(graphics, getItemOffset(20, GameScreen.lineLengths[0] * 5 + n18), 64, itemY + GameScreen.lineHeights[GameScreen.fontIndex] * n18, 17, true);
                }
                GameScreen.redrawFrames = 1;
                break;
            }
            case 104: {
                itemY += GameScreen.lineHeights[GameScreen.fontIndex] * 4;
                drawEntryAt(graphics, getItemOffset(22, GameScreen.lineLengths[0]), 64, itemY, 17, true);
                GameScreen.redrawFrames = 1;
                break;
            }
            case 106: {
                // Both sides' names and scores. A tied run total adds the tie-break reason from
                // list 26.
                for (int n19 = 0; n19 < 2; ++n19) {
                    drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[n19]), 64, itemY, 17, false);
                    final int scoreY = itemY + (GameScreen.lineHeights[0] + 3);
                    drawSideScore(graphics, n19, scoreY - 2);
                    itemY = scoreY + GameScreen.lineHeights[0];
                }
                if (GameCanvas.teamRuns[0] == GameCanvas.teamRuns[1]) {
                    drawEntryAt(graphics, getItemOffset(26, GameScreen.tieBreakReason), 64, itemY, 17, true);
                }
                break;
            }
            case 121: {
                // Credits are clipped between the title band and the bottom labels.
                graphics.setClip(0, GameScreen.lineHeights[2] + 10, 128, 128 - (GameScreen.lineHeights[2] << 1) - 10);
                for (int n30 = 0; n30 < 9; ++n30) {
                    drawEntryAt(graphics, getItemOffset(50, n30), 64, GameScreen.creditsOffset + GameScreen.lineHeights[0] * n30, 17, false);
                }
                --GameScreen.creditsOffset;
                // Scrolling stops when the middle of the 9 lines reaches y 64. For example, with a
                // line height of 9 it stops at offset 24.
                if (GameScreen.creditsOffset + (GameScreen.lineHeights[0] * 9 >> 1) <= 64) {
                    ++GameScreen.creditsOffset;
                }
                break;
            }
        }
        switch (screenId) {
            case 46: {
                // On screen 46, the right page overlays the selected player's card at y 27.
                if (GameScreen.rightPageShown) {
                    drawPlayerCard(graphics, 27, GameScreen.squadOrder[GameScreen.selectedIndex]);
                }
                break;
            }
        }
        // Selected rows on most screens get the blinking cursor at x 6.
        if (isSelected && screenId != 41 && screenId != 51 && screenId != 57 && screenId != 58 && screenId != 46 && screenId != 52 && screenId != 47) {
            --GameScreen.blinkTimer;
            if (GameScreen.blinkTimer < 0) {
                GameScreen.blinkTimer = 1;
                ++GameScreen.blinkFrame;
                if (GameScreen.blinkFrame > 2) {
                    GameScreen.blinkFrame = 0;
                }
            }
            final int cursorRecord = GameScreen.blinkFrame * 4;
            graphics.setClip(6, itemY + 3, GameScreen.cursorBounds[cursorRecord], GameScreen.cursorBounds[cursorRecord + 1]);
            graphics.drawImage(GameScreen.cursorImage, 6 - GameScreen.cursorBounds[cursorRecord + 2], itemY + 3 - GameScreen.cursorBounds[cursorRecord + 3], Graphics.TOP | Graphics.LEFT);
            GameScreen.redrawFrames = 1;
            graphics.setClip(0, 0, 128, 128);
        }
        // The menu frame slide runs only for selected rows and on the listed screens. With frame 0
        // it rests 64 + 5 pixels from the right edge.
        if (isSelected || screenId == 40 || screenId == 7 || screenId == 8 || screenId == 9 || screenId == 10 || screenId == 14 || screenId == 11 || screenId == 12 || screenId == 13 || screenId == 41 || screenId == 42 || screenId == 53 || screenId == 57 || screenId == 58) {
            int n104 = 0;
            switch (GameScreen.transitionIndex) {
                case 0: {
                    n104 = 64;
                    break;
                }
            }
            switch (GameScreen.transitionState) {
                case 0: {
                    // Sliding in: 30 pixels per frame until x passes 54, then easing back at 20
                    // pixels per frame per frame. From 160 that gives 130, 100, 70, 40, then 30,
                    // 40, and a stop at 59.
                    GameScreen.transitionX += (GameScreen.transitionVel = -30);
                    if (GameScreen.transitionX < 128 - n104 - 10) {
                        GameScreen.transitionAccel = 20;
                        GameScreen.transitionState = 1;
                        break;
                    }
                    break;
                }
                case 1: {
                    GameScreen.transitionVel += GameScreen.transitionAccel;
                    GameScreen.transitionX += GameScreen.transitionVel;
                    if (GameScreen.transitionX >= 128 - n104 - 5) {
                        GameScreen.transitionX = 128 - n104 - 5;
                        GameScreen.transitionVel = 0;
                        GameScreen.transitionState = 2;
                        break;
                    }
                    break;
                }
                case 3: {
                    // Sliding out: 30 pixels per frame to 160. Main menu screens then slide the
                    // frame back in.
                    GameScreen.transitionX += (GameScreen.transitionVel = 30);
                    if (GameScreen.transitionX > 160) {
                        switch (screenId) {
                            case 0:
                            case 4:
                            case 5: {
                                GameScreen.transitionIndex = 0;
                                break;
                            }
                            case 1:
                            case 42:
                            case 56: {
                                GameScreen.transitionIndex = 0;
                                break;
                            }
                            case 2:
                            case 6: {
                                GameScreen.transitionIndex = 0;
                                break;
                            }
                        }
                        GameScreen.transitionX = 160;
                        if (screenId == 42 || screenId == 1 || screenId == 4 || screenId == 0 || screenId == 2 || screenId == 5 || screenId == 6 || screenId == 56) {
                            GameScreen.transitionState = 0;
                        }
                    }
                    break;
                }
            }
        }
        // Main menu screens show the scrolling help strip on the selected row, three font-0 lines
        // above the bottom, plus 5 pixels.
        if (isSelected && (screenId == 1 || screenId == 4 || screenId == 0 || screenId == 2 || screenId == 5 || screenId == 6 || screenId == 56)) {
            final int helpStripY = 128 - GameScreen.lineHeights[0] * 3 + 5;
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(83, 139, 106);
            graphics.fillRect(0, helpStripY, 128, GameScreen.lineHeights[0]);
            graphics.setColor(24, 65, 49);
            graphics.fillRect(0, helpStripY - 1, 128, 1);
            graphics.fillRect(0, helpStripY + GameScreen.lineHeights[0], 128, 1);
            graphics.drawImage(GameScreen.panelImage, GameScreen.panelX, helpStripY + 1, Graphics.TOP | Graphics.LEFT);
            GameScreen.panelX -= 2;
            if (GameScreen.panelX + GameScreen.panelImage.getWidth() <= 0) {
                GameScreen.panelX = 128;
            }
            GameScreen.redrawFrames = 1;
        }
        return 0;
    }
    
    // Draws a table bar from a left cap, repeated middle pieces and a right cap
    private static void drawTableBar(final Graphics graphics, final int x, final int y, final int width, final int barStyle) {
        final int leftCapX = x;
        // Style barStyle has three 6-byte records (left cap, middle, right cap), so 108 bytes hold 6
        // styles.
        final int leftCapRecord = barStyle * 3 * 6;
        graphics.setClip(leftCapX, y, GameScreen.tableBarBounds[leftCapRecord], GameScreen.tableBarBounds[leftCapRecord + 1]);
        graphics.drawImage(GameScreen.tableBarImage, leftCapX - GameScreen.tableBarBounds[leftCapRecord + 2], y - GameScreen.tableBarBounds[leftCapRecord + 3], Graphics.TOP | Graphics.LEFT);
        final int middleRecord = barStyle * 3 * 6 + 6;
        int middleX;
        // Middle pieces start one middle width in and repeat until the next one would reach the
        // right cap. For example, a width of 32 with 4-pixel middles and a 4-pixel right cap draws
        // middles at 4 to 24 and the cap at 28.
        for (int n9 = x; (middleX = n9 + GameScreen.tableBarBounds[middleRecord]) < x + width - GameScreen.tableBarBounds[middleRecord + 6]; n9 = middleX) {
            graphics.setClip(middleX, y, GameScreen.tableBarBounds[middleRecord], GameScreen.tableBarBounds[middleRecord + 1]);
            graphics.drawImage(GameScreen.tableBarImage, middleX - GameScreen.tableBarBounds[middleRecord + 2], y - GameScreen.tableBarBounds[middleRecord + 3], Graphics.TOP | Graphics.LEFT);
        }
        final int rightCapRecord = barStyle * 3 * 6 + 12;
        final int rightCapX = x + width - GameScreen.tableBarBounds[rightCapRecord];
        graphics.setClip(rightCapX, y, GameScreen.tableBarBounds[rightCapRecord], GameScreen.tableBarBounds[rightCapRecord + 1]);
        graphics.drawImage(GameScreen.tableBarImage, rightCapX - GameScreen.tableBarBounds[rightCapRecord + 2], y - GameScreen.tableBarBounds[rightCapRecord + 3], Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Player card at y cardY for player playerId. GameCanvas.mode 16 shows the short batting card, and mode 4
     * adds the bowling line.
     */
    public static void drawPlayerCard(final Graphics graphics, int cardY, final int playerId) {
        graphics.setGrayScale(0);
        // Mode 16 shows only the top of the popup: y moves up 8 and the clip keeps 29 rows.
        if (GameCanvas.mode == 16) {
            graphics.fillRect(9, cardY + 3, 116, 29);
            graphics.setClip(6, cardY, 116, 29);
            graphics.drawImage(GameScreen.popupImage, 5, cardY - 8, Graphics.TOP | Graphics.LEFT);
            cardY -= 8;
            graphics.setClip(0, 0, 128, 128);
        }
        else {
            graphics.fillRect(8, cardY + 3, 118, 74);
            graphics.drawImage(GameScreen.popupImage, 5, cardY, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 3; ++i) {
            // Stats go in three columns 39 pixels apart from x 33: batting fields 1 to 3 at y + 24
            // and bowling fields 0 to 2 at y + 60.
            drawNumber(graphics, GameCanvas.battingStats[playerId][1 + i], 33 + i * 39, cardY + 24, 20);
        }
        if (GameCanvas.mode == 4) {
            for (int j = 0; j < 3; ++j) {
                drawNumber(graphics, GameCanvas.bowlingStats[playerId][0 + j], 33 + j * 39, cardY + 60, 20);
            }
        }
    }
    
    private static void drawBallArrows(final Graphics graphics, final int yOffset) {
        // The central picture (record at bytes 48 to 51) is centred on x 64 and moved down by
        // yOffset.
        final int pictureX = 64 - (GameCanvas.ballArrowsRects[48] >> 1);
        final int pictureY = 64 - (GameCanvas.ballArrowsRects[49] >> 1) + yOffset;
        graphics.setClip(pictureX, pictureY, GameCanvas.ballArrowsRects[48], GameCanvas.ballArrowsRects[49]);
        graphics.drawImage(GameCanvas.ballArrowsImage, pictureX - GameCanvas.ballArrowsRects[50], pictureY - GameCanvas.ballArrowsRects[51], Graphics.TOP | Graphics.LEFT);
        final int[][] arrowCorners = { { 64 - (GameCanvas.ballArrowsRects[0] >> 1), 64 - (GameCanvas.ballArrowsRects[49] >> 1) - GameCanvas.ballArrowsRects[1] }, { 64 + (GameCanvas.ballArrowsRects[48] >> 1), 64 - (GameCanvas.ballArrowsRects[7] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[12] >> 1), 64 + (GameCanvas.ballArrowsRects[49] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[48] >> 1) - GameCanvas.ballArrowsRects[18], 64 - (GameCanvas.ballArrowsRects[19] >> 1) } };
        for (int i = 0; i < 4; ++i) {
            // The four arrows use records 4 to 7, each placed at its corner.
            final int arrowRecord = (4 + i) * 6;
            graphics.setClip(arrowCorners[i][0], arrowCorners[i][1] + yOffset, GameCanvas.ballArrowsRects[arrowRecord], GameCanvas.ballArrowsRects[arrowRecord + 1]);
            graphics.drawImage(GameCanvas.ballArrowsImage, arrowCorners[i][0] - GameCanvas.ballArrowsRects[arrowRecord + 2], arrowCorners[i][1] + yOffset - GameCanvas.ballArrowsRects[arrowRecord + 3], Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Centres side sideIndex's score on x 64. The layout width is counted in separator widths from the
     * digit count of the runs. With more than 9 wickets, entry 112 replaces the wickets.
     */
    private static void drawSideScore(final Graphics graphics, final int sideIndex, final int scoreY) {
        final int entryOffset = getEntryOffset(91, 0);
        // All horizontal spacing is counted in widths of string entry 91.
        final int measureEntry = measureEntry(GameScreen.fontIndex, entryOffset);
        int runDigits;
        if (GameCanvas.teamRuns[sideIndex] >= 100) {
            runDigits = 3;
        }
        else if (GameCanvas.teamRuns[sideIndex] >= 10) {
            runDigits = 2;
        }
        else {
            runDigits = 1;
        }
        int layoutWidth;
        if (GameCanvas.teamWickets[sideIndex] <= 9) {
            // For example, 145 runs, 3 wickets and a separator width of 4 give a layout width of
            // 52. The runs start at 38, entry 111 at 62 and the wickets at 86.
            layoutWidth = (runDigits + 10) * measureEntry;
        }
        else {
            layoutWidth = runDigits * measureEntry + measureEntry(GameScreen.fontIndex, getEntryOffset(112, 0)) + measureEntry * 3;
        }
        final int scoreX = 64 - (layoutWidth >> 1);
        drawNumber(graphics, GameCanvas.teamRuns[sideIndex], scoreX, scoreY, 20);
        final int n6 = scoreX + (runDigits * measureEntry + (measureEntry << 1));
        if (GameCanvas.teamWickets[sideIndex] <= 9) {
            final int n7 = n6 + measureEntry;
            drawEntryAt(graphics, getEntryOffset(111, 0), n7, scoreY, 20, false);
            drawNumber(graphics, GameCanvas.teamWickets[sideIndex], n7 + measureEntry * 6, scoreY, 20);
            return;
        }
        drawEntryAt(graphics, getEntryOffset(112, 0), n6 + measureEntry, scoreY, 20, false);
    }
    
    /**
     * Reads store storeIndex into the fields: store 0 holds the options and challenge progress, and the
     * others hold a saved game. Returns 1 if the store opened, even if a later read failed. Values
     * read before a failure are kept.
     */
    private static int loadRecord(final int storeIndex) {
        RecordStore openRecordStore = null;
        try {
            if (storeIndex >= 0) {
                // The store is opened without being created. If it is missing, the call throws,
                // nothing changes, and 0 is returned.
                openRecordStore = RecordStore.openRecordStore(GameScreen.recordNames[storeIndex], false);
                final byte[] recordData = new byte[1024];
                // Only the first record is read, into a 1024-byte buffer, which saveRecord always
                // fills completely.
                openRecordStore.getRecord(openRecordStore.enumerateRecords(null, null, false).nextRecordId(), recordData, 0);
                int offset = 0;
                if (storeIndex == 0) {
                    // Store 0 holds 11 big-endian ints: two option values, unlockedCount and the
                    // eight challenge flags.
                    for (int i = 0; i < 2; ++i, offset += 4) {
                        GameScreen.saveValues[i] = readIntBE(recordData, offset);
                    }
                    GameScreen.unlockedCount = readIntBE(recordData, offset);
                    offset += 4;
                    for (int j = 0; j < 8; ++j, offset += 4) {
                        GameScreen.challengesWon[j] = readIntBE(recordData, offset);
                    }
                }
                else {
                    // Game stores hold, in order, the squad order, side 0's then side 1's batting
                    // order, the mode, the draw, winCount and teamsLeft, 53 ints in all.
                    // GameCanvas reads the rest.
                    for (int k = 0; k < GameScreen.squadOrder.length; ++k, offset += 4) {
                        GameScreen.squadOrder[k] = readIntBE(recordData, offset);
                    }
                    for (int l = 0; l < 2; ++l) {
                        for (int index = 0; index < GameScreen.battingOrders[l].length; ++index, offset += 4) {
                            GameScreen.battingOrders[l][index] = readIntBE(recordData, offset);
                        }
                    }
                    GameScreen.gameMode = readIntBE(recordData, offset);
                    offset += 4;
                    for (int n3 = 0; n3 < GameScreen.tournamentTeams.length; ++n3, offset += 4) {
                        GameScreen.tournamentTeams[n3] = readIntBE(recordData, offset);
                    }
                    GameScreen.winCount = readIntBE(recordData, offset);
                    offset += 4;
                    GameScreen.teamsLeft = readIntBE(recordData, offset);
                    offset += 4;
                    GameCanvas.loadState(recordData, offset);
                }
            }
        }
        catch (Exception ex) {}
        // The store is closed whether or not the reads succeeded.
        if (openRecordStore != null) {
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
            return 1;
        }
        return 0;
    }
    
    /**
     * Writes the same fields in the order loadRecord reads them. Store 0 uses 44 bytes. Stores 1
     * to 3 use 212 bytes before GameCanvas.saveState's own state, all within one 1024-byte record.
     */
    public static void saveRecord(final int storeIndex) {
        RecordStore openRecordStore = null;
        System.gc();
        final byte[] recordData = new byte[1024];
        int offset = 0;
        // A negative index returns before anything is written.
        if (storeIndex < 0) {
            return;
        }
        if (storeIndex == 0) {
            for (int i = 0; i < 2; ++i) {
                offset = writeIntBE(recordData, offset, GameScreen.saveValues[i]);
            }
            int writeIntBE = writeIntBE(recordData, offset, GameScreen.unlockedCount);
            for (int j = 0; j < 8; ++j) {
                writeIntBE = writeIntBE(recordData, writeIntBE, GameScreen.challengesWon[j]);
            }
        }
        else if (storeIndex > 0) {
            for (int k = 0; k < GameScreen.squadOrder.length; ++k) {
                offset = writeIntBE(recordData, offset, GameScreen.squadOrder[k]);
            }
            for (int l = 0; l < 2; ++l) {
                for (int index = 0; index < GameScreen.battingOrders[l].length; ++index) {
                    offset = writeIntBE(recordData, offset, GameScreen.battingOrders[l][index]);
                }
            }
            int writeIntBE2 = writeIntBE(recordData, offset, GameScreen.gameMode);
            for (int n3 = 0; n3 < GameScreen.tournamentTeams.length; ++n3) {
                writeIntBE2 = writeIntBE(recordData, writeIntBE2, GameScreen.tournamentTeams[n3]);
            }
            // winCount and teamsLeft are chained, and GameCanvas.saveState receives the offset
            // just past them.
            GameCanvas.saveState(recordData, writeIntBE(recordData, writeIntBE(recordData, writeIntBE2, GameScreen.winCount), GameScreen.teamsLeft));
        }
        try {
            // The store is deleted and recreated so that it holds one record, the one loadRecord
            // reads first. A missing store makes the delete fail harmlessly.
            RecordStore.deleteRecordStore(GameScreen.recordNames[storeIndex]);
        }
        catch (Exception ex) {}
        try {
            // If the store cannot be created or written, nothing is saved and no error reaches the
            // caller.
            openRecordStore = RecordStore.openRecordStore(GameScreen.recordNames[storeIndex], true);
            openRecordStore.addRecord(recordData, 0, 1024);
        }
        catch (Exception ex2) {}
        if (openRecordStore != null) {
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex3) {}
        }
    }
}
