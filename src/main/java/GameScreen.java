import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen
{
    public static Image background;
    private static Image[] itemIcons;
    private static Image scrollIndicatorImage;
    public static byte[] menuData;
    /**
     * Holds option values by list row index, and from index 2 on also wrapped line lengths, with
     * bit 16 marking a newline.
     */
    private static int[] lineLengths;
    private static Image[] fontImages;
    private static byte[][] fontData;
    private static int fontIndex;
    private static int[] fontSpacing;
    public static int[] lineHeights;
    private static int screenId;
    private static int scrollOffset;
    private static int scrollMax;
    private static int firstVisible;
    private static int selectedIndex;
    private static int subScroll;
    private static int showScrollIndicator;
    public static int nextScreen;
    private static boolean selectionWraps;
    private static boolean highlightSelected;
    private static boolean startPlayPending;
    private static boolean dataLoaded;
    private static int itemCount;
    private static int itemsOffset;
    private static int listColumn;
    private static int listColumnOffset;
    /**
     * The y of each list row within its column, plus the total height at index itemCount.
     */
    private static short[] rowStarts;
    private static int tableItemCount;
    private static int tableOffset;
    private static int scrollRow;
    private static int lineCount;
    public static int redrawFrames;
    private static int squeezeHalfHeight;
    private static int squeezeStep;
    private static int squeezeHeight;
    private static int pressedLabel;
    /**
     * Saved options. Bit 0 of the first value clear means sound on.
     */
    public static int[] saveValues = new int[] { 1, 1 };
    private static Image cursorImage;
    private static byte[] cursorBounds;
    private static Image arrowImage;
    private static byte[] arrowBounds;
    private static Image tableBarImage;
    private static byte[] tableBarBounds;
    private static Image mapImage;
    private static Image markerImage;
    private static byte[] markerBounds;
    private static short[] fielderPositions;
    private static Image pitchImage;
    private static Image coinImage;
    private static byte[] coinBounds;
    private static Image popupImage;
    private static Image[] menuFrames;
    private static Image panelImage;
    private static Graphics panelGraphics;
    public static String[] recordNames = { "mvc_opt", "mvc_chal", "mvc_ltd", "mvc_tour" };
    public static int[] squadOrder;
    private static int[] availableBowlers;
    public static int[][] battingOrders;
    private static int swapSource;
    private static int swapState;
    private static int oversChoice;
    public static int gameMode;
    public static int practiceChoice;
    private static int hostTeam;
    private static int coinFrame;
    private static int coinFrameTimer;
    private static int coinY;
    private static int coinPhase;
    private static int coinCall;
    private static boolean rightPageShown;
    /**
     * Challenges 0 to unlockedCount - 1 can be started.
     */
    private static int unlockedCount = 2;
    /**
     * 1 marks a challenge that has been won.
     */
    private static int[] challengesWon = { 0, 0, 0, 0, 0, 0, 0, 0 };
    private static int lastSelected;
    private static int markerFrame;
    private static int markerFrameTimer;
    private static int tieBreakReason;
    public static int panelX;
    private static int transitionIndex;
    private static int transitionX;
    private static int transitionVel;
    private static int transitionAccel;
    private static int transitionState;
    private static int shakeOffset;
    private static int shakeDir = 1;
    private static int blinkFrame;
    private static int blinkTimer;
    private static int menuScroll;
    public static int mode;
    public static int[] startingOvers = new int[] { 1, 1, 1, 1, 46, 41 };
    public static boolean inningsOver;
    /**
     * Team draw for mode 2, with -1 for an empty slot.
     */
    private static int[] tournamentTeams = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
    private static int winCount;
    private static int teamsLeft;
    private static int creditsOffset;
    /**
     * Each particle holds x, y, x speed and y speed in 16.16 fixed point.
     */
    public static int[][] particles;
    private static int particleTimer;
    private static int particleColor;
    // Accented letters: pairs of base letter and accent glyph index
    private static byte[] charMap = new byte[] { 65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, 0, 69, 1, 69, 0, 69, 2, 69, 4, 73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 0, 0, 79, 1, 79, 0, 79, 2, 79, 3, 79, 4, 0, 0, 0, 0, 85, 1, 85, 0, 85, 2, 85, 4 };
    
    /**
     * Loads the fonts first because the text measuring calls below need fontData and lineHeights.
     * Then it resets both card orders to identity, reads the options record, and loads the shared
     * menu data and images. Any resource that fails to load is skipped silently and its field
     * stays null.
     */
    public GameScreen() {
        loadFonts();
        GameScreen.lineLengths = new int[150];
        System.gc();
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
        // Needs loadRecord(0) above to have filled saveValues first.
        SoundManager.setSoundEnabled((GameScreen.saveValues[0] & 0x1) == 0x0);
    }
    
    /**
     * Loads one step of screen resources, chosen by i. Returns 1 on success and 0 when the step
     * threw. Step 8 chooses and enters the first screen. Assets a loaded match or innings does not
     * use are skipped.
     */
    public static int loadScreen(final int i) {
        boolean b = true;
        try {
            switch (i) {
                case 0: {
                    System.gc();
                    if (!GameCanvas.userBattingInProgress && !GameCanvas.userBowlingInProgress) {
                        GameScreen.menuFrames = new Image[3];
                        GameScreen.menuFrames[0] = Image.createImage("/menu_mv_3.png");
                        GameScreen.coinImage = Image.createImage("/coin.png");
                        GameScreen.mapImage = Image.createImage("/map.png");
                    }
                    if (!GameCanvas.userBattingInProgress) {
                        GameScreen.pitchImage = Image.createImage("/isoPitch.png");
                        break;
                    }
                    break;
                }
                case 1: {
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
                    GameScreen.particles = new int[50][4];
                    GameScreen.rowStarts = new short[150];
                    break;
                }
                case 6: {
                    GameScreen.availableBowlers = new int[8];
                    GameScreen.swapSource = -1;
                    GameScreen.swapState = 0;
                    break;
                }
            }
        }
        catch (Exception ex) {
            b = false;
        }
        if (i == 8) {
            int v1 = 0;
            if (GameScreen.gameMode == 0 && GameCanvas.challengeResult == 1) {
                // The next challenge unlocks only when the one just won is the newest unlocked
                // one, and challenge 7 unlocks nothing further.
                if (GameScreen.unlockedCount - 1 == GameCanvas.challengeIndex && GameCanvas.challengeIndex != 7) {
                    ++GameScreen.unlockedCount;
                }
                if (GameScreen.challengesWon[GameCanvas.challengeIndex] == 0) {
                    GameScreen.challengesWon[GameCanvas.challengeIndex] = 1;
                }
                saveRecord(0);
                v1 = 59;
            }
            else if (GameScreen.gameMode == 0 && GameCanvas.challengeResult == 2) {
                v1 = 60;
            }
            else if (GameScreen.gameMode == 4) {
                v1 = 56;
            }
            else if (GameScreen.gameMode == 5 && !GameCanvas.userBattingInProgress) {
                v1 = 23;
            }
            else if (GameScreen.gameMode == 6) {
                v1 = 32;
            }
            else if (GameScreen.gameMode == 7) {
                v1 = 39;
            }
            else if (GameCanvas.userBowlingInProgress && !GameScreen.inningsOver) {
                buildAvailableBowlers();
                v1 = 51;
            }
            else if (GameCanvas.userBattingInProgress || GameScreen.inningsOver) {
                if (GameScreen.inningsOver) {
                    GameCanvas.battingSide = 1 - GameCanvas.battingSide;
                }
                v1 = 47;
            }
            else {
                v1 = (GameCanvas.firstRun ? 0 : 1);
            }
            enterScreen(v1, 0);
            System.gc();
        }
        // Runs after every step and needs menuData. For example, a tallest glyph of 11 gives
        // squeezeHeight 13 and squeezeHalfHeight 6, the rest position of the squeeze.
        GameScreen.squeezeHeight = measureEntryHeight(2, getEntryOffset(34, 0)) + 2;
        GameScreen.squeezeHalfHeight = GameScreen.squeezeHeight >> 1;
        GameScreen.pressedLabel = 0;
        GameScreen.transitionIndex = 0;
        GameScreen.transitionX = 128;
        return b ? 1 : 0;
    }
    
    /**
     * Drops resource references so memory can be reclaimed. Any exception stops the clearing at
     * that point and is ignored.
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
     * Total pixel width of n2 bytes starting at n in font i: each glyph's width plus the font's
     * spacing. For example, three glyphs 5 wide in font 1, which has spacing 1, give 18.
     */
    public static int measureText(final int i, final byte[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i2 = 0; i2 < n2; ++i2) {
            int n4;
            // Folds bytes 224 to 252 down by 32 onto 192 to 220, so both ranges share one charMap
            // pair.
            if ((n4 = (array[i2 + n] & 0xFF)) >= 224 && n4 <= 252) {
                n4 += -32;
            }
            if (n4 >= 192 && n4 <= 220) {
                // The shift binds after the subtraction, so this is charMap[(n4 - 192) * 2], the
                // base-letter half of the pair. For example, byte 194 reads charMap[4].
                n4 = GameScreen.charMap[n4 - 192 << 1];
            }
            int n5;
            // The first 256 bytes of a font map byte codes to glyph numbers, and 255 means the
            // code has no glyph. For measuring, codes 255, 32 and 46 all use glyph 0.
            if ((n5 = (GameScreen.fontData[i][n4] & 0xFF)) == 255 || n5 == 32 || n5 == 46) {
                n5 = 0;
            }
            // Glyph records are 6 bytes each and start at offset 256. Byte 0 is the width, 1 the
            // height, 2 and 3 the source x and y in the font image, and 5 the offset above the
            // baseline.
            n3 += (GameScreen.fontData[i][n5 * 6 + 0 + 256] + GameScreen.fontSpacing[i]);
        }
        return n3;
    }
    
    /**
     * Returns the greatest glyph height (record byte 1) among the n2 bytes,
     * or -1 when n2 is 0.
     */
    private static int maxGlyphHeight(final int i, final byte[] array, final int n, final int n2) {
        byte b = -1;
        for (int i2 = 0; i2 < n2; ++i2) {
            int n4;
            if ((n4 = (array[i2 + n] & 0xFF)) >= 224 && n4 <= 252) {
                n4 += -32;
            }
            if (n4 >= 192 && n4 <= 220) {
                n4 = GameScreen.charMap[n4 - 192 << 1];
            }
            int n5;
            if ((n5 = (GameScreen.fontData[i][n4] & 0xFF)) == 255 || n5 == 32 || n5 == 46) {
                n5 = 0;
            }
            final byte b2;
            if ((b2 = GameScreen.fontData[i][n5 * 6 + 1 + 256]) > b) {
                b = b2;
            }
        }
        return b;
    }
    
    /**
     * Draws the bytes glyph by glyph, clipping the font image to each glyph's rectangle. n5 takes
     * Graphics anchor bits. When b is set, glyphs are squeezed to a band 2 * squeezeHalfHeight pixels high
     * around their middle, which gives the press animation.
     */
    private static void drawText(final int i, final Graphics graphics, final byte[] array, final int n, final int n2, int n3, int n4, final int n5, boolean b) {
        // These screens never use the squeeze, whatever b says.
        if (GameScreen.screenId == 42 || GameScreen.screenId == 43 || GameScreen.screenId == 44) {
            b = false;
        }
        else if (GameScreen.screenId == 52) {
            b = false;
        }
        else if (GameScreen.screenId == 46) {
            b = false;
        }
        else if (GameScreen.screenId == 53) {
            b = false;
        }
        else if (GameScreen.screenId == 54) {
            b = false;
        }
        else if (GameScreen.screenId == 49) {
            b = false;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // 20 is TOP|LEFT and needs no measuring. RIGHT (8) and HCENTER (1) shift x by the full or
        // half width, and BOTTOM (32) lifts y by one line height.
        if (n5 != 20) {
            final int measureText = measureText(i, array, n, n2);
            if ((n5 & 0x8) != 0x0) {
                n3 -= measureText;
            }
            else if ((n5 & 0x1) != 0x0) {
                n3 -= measureText >> 1;
            }
            if ((n5 & 0x20) != 0x0) {
                n4 -= GameScreen.lineHeights[i];
            }
        }
        // From here on, y is the baseline, and each glyph is placed by subtracting its record byte
        // 5.
        n4 += GameScreen.lineHeights[i];
        int n6 = 256;
        int length = GameScreen.fontData[i].length;
        for (int i2 = 0; i2 < n2; ++i2) {
            int n7;
            if ((n7 = (array[i2 + n] & 0xFF)) >= 224 && n7 <= 252) {
                n7 += -32;
            }
            // Byte pairs for 199 and 209 in charMap are zero, so those two codes skip the accent
            // overlay and are looked up by their own code. The accent glyphs are the last five
            // records of the font, and the pair's second byte picks one of them. For example, a
            // 574-byte font has 53 records, so accent 0 is record 48.
            if (n7 >= 192 && n7 <= 220 && n7 != 199 && n7 != 209) {
                // draw the accent glyph first, then fall back to the base letter
                n6 = ((length - 256) / 6 - 5 + GameScreen.charMap[n7 - 192 << 1 | 0x1]) * 6 + 256;
                final int n8 = n4 - GameScreen.fontData[i][n6 + 5];
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // The squeeze applies only while 2 * squeezeHalfHeight fits within the glyph height. Taller
                // bands draw the whole glyph.
                if (b && GameScreen.squeezeHalfHeight * 2 <= (GameScreen.fontData[i][n6 + 1] & 0xFF)) {
                    graphics.clipRect(n3, n8 + ((GameScreen.fontData[i][n6 + 1] & 0xFF) >> 1) - GameScreen.squeezeHalfHeight, GameScreen.fontData[i][n6 + 0] & 0xFF, GameScreen.squeezeHalfHeight * 2);
                }
                else {
                    graphics.clipRect(n3, n8, GameScreen.fontData[i][n6 + 0], GameScreen.fontData[i][n6 + 1]);
                }
                graphics.drawImage(GameScreen.fontImages[i], n3 - (GameScreen.fontData[i][n6 + 2] & 0xFF), n8 - (GameScreen.fontData[i][n6 + 3] & 0xFF), 20);
                n7 = GameScreen.charMap[n7 - 192 << 1];
            }
            final int n9;
            if ((n9 = (GameScreen.fontData[i][n7] & 0xFF)) == 255) {
                n6 = 256;
            }
            else {
                n6 = n9 * 6 + 256;
                final int n8 = n4 - (GameScreen.fontData[i][n6 + 5] & 0xFF);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                if (b && GameScreen.squeezeHalfHeight * 2 <= (GameScreen.fontData[i][n6 + 1] & 0xFF)) {
                    graphics.clipRect(n3, n8 + ((GameScreen.fontData[i][n6 + 1] & 0xFF) >> 1) - GameScreen.squeezeHalfHeight, GameScreen.fontData[i][n6 + 0] & 0xFF, GameScreen.squeezeHalfHeight * 2);
                }
                else {
                    graphics.clipRect(n3, n8, GameScreen.fontData[i][n6 + 0] & 0xFF, GameScreen.fontData[i][n6 + 1] & 0xFF);
                }
                graphics.drawImage(GameScreen.fontImages[i], n3 - (GameScreen.fontData[i][n6 + 2] & 0xFF), n8 - (GameScreen.fontData[i][n6 + 3] & 0xFF), 20);
            }
            // The advance always comes from the base glyph record, or from glyph 0 when the code
            // has no glyph, never from the accent. So an accented letter is exactly as wide as its
            // base letter.
            n3 += ((GameScreen.fontData[i][n6 + 0] & 0xFF) + GameScreen.fontSpacing[i]);
        }
        // Restores the caller's clip, which each glyph replaced.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Fills three font slots: 0 small, 1 table, 2 big. Line height is the height of the glyph
     * mapped from code 65 plus i + 2. For example, height 7 in font 1 gives 10. Font 0 is drawn
     * with no spacing, and the other two with 1 pixel.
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
     * Formats n as ASCII digits in a new array and draws it with the current font. Negative values
     * get a leading '-' (45).
     */
    public static void drawNumber(final Graphics graphics, int n, final int n2, final int n3, final int n4) {
        int n5 = 0;
        if (n < 0) {
            n = -n;
            n5 = 1;
        }
        int n6 = 0;
        for (int i = n; i > 0; i /= 10) {
            ++n6;
        }
        // Zero has no digits in the loop above, yet must still print as "0".
        if (n6 == 0) {
            n6 = 1;
        }
        int n7;
        byte[] array;
        if (n5 != 0) {
            array = new byte[n6 + 1];
            array[0] = 45;
            n7 = 1;
        }
        else {
            array = new byte[n6];
            n7 = 0;
        }
        for (int j = 0; j < n6; ++j) {
            // Fills from the right, after the optional sign. For example, -305 gives the bytes
            // '-','3','0','5'.
            array[n6 - 1 - j + n7] = (byte)(n % 10 + 48);
            n /= 10;
        }
        drawTextLine(graphics, array, 0, n6 + n7, n2, n3, n4, false);
    }
    
    public static void drawTextLine(final Graphics graphics, final byte[] array, final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        drawText(GameScreen.fontIndex, graphics, array, n, n2, n3, n4, n5, b);
    }
    
    private static int measureWithFont(final int n, final byte[] array, final int n2, final int n3) {
        return measureText(n, array, n2, n3);
    }
    
    private static int maxGlyphHeightWithFont(final int n, final byte[] array, final int n2, final int n3) {
        return maxGlyphHeight(n, array, n2, n3);
    }
    
    // Splits a menu string into lines no wider than the given width; lengths go to lineLengths[2..]
    private static void wrapText(final int n, final int n2, final int n3) {
        // Keeps a 2-pixel margin, so a line must measure strictly less than the given width minus
        // 2.
        final int n4 = n3 - 2;
        // Menu strings begin with a 2-byte little-endian length, and the text follows at offset +
        // 2.
        final int n5 = (GameScreen.menuData[n2 + 0] & 0xFF) | (GameScreen.menuData[n2 + 1] & 0xFF) << 8;
        final int n6 = n2 + 2;
        int n7 = 0;
        int n8 = -1;
        int n9 = 2;
        boolean b = false;
        for (int i = 0; i < n5; ++i) {
            char c = (char)(GameScreen.menuData[n6 + i] & 0xFF);
            // Candidate break points are spaces, newlines and the final byte. A segment that still
            // fits records its space as the current break.
            if (i == n5 - 1 || c == ' ' || c == '\n') {
                final int measureText = measureText(n, GameScreen.menuData, n6 + n7, i - n7);
                if (i == n5 - 1) {
                    if (measureText >= n4) {
                        b = true;
                    }
                }
                else if (measureText < n4) {
                    n8 = i;
                }
                else {
                    b = true;
                }
            }
            if (c == '\n') {
                b = true;
            }
            if (!b) {
                continue;
            }
            // When no break fits, this backs off one byte at a time until the prefix fits, which
            // splits inside a word.
            if (n8 == -1) {
                while (measureText(n, GameScreen.menuData, n6 + n7, i - n7 + 1) >= n4) {
                    --i;
                    c = '\0';
                }
                n8 = i;
            }
            // Stored lengths include the space or newline that ended the line, so the next line
            // starts right after it. Entries 0 and 1 are left for option values.
            GameScreen.lineLengths[n9] = n8 - n7 + 1;
            // Bit 16 marks a line ended by a newline. drawScreen drops that byte when drawing and
            // masks the bit off when advancing.
            if (c == '\n') {
                GameScreen.lineLengths[n9] |= 0x10000;
            }
            n7 = n8 + 1;
            i = n8;
            ++n9;
            n8 = -1;
            b = false;
        }
        // Text after the last break becomes a final line of its own.
        if (n5 - n7 > 0) {
            GameScreen.lineLengths[n9] = n5 - n7;
            ++n9;
        }
        // The number of wrapped lines. At most 148 fit, because lineLengths holds 150 entries.
        GameScreen.lineCount = n9 - 2;
    }
    
    /**
     * Copies menu string n2 of list n into array with its length in byte 0. The array must hold
     * length + 1 bytes, and lengths above 255 do not fit in byte 0.
     */
    public static void copyEntry(final int n, final int n2, final byte[] array) {
        int n3 = getItemOffset(n, n2);
        final int n4 = (GameScreen.menuData[n3 + 0] & 0xFF) | (GameScreen.menuData[n3 + 1] & 0xFF) << 8;
        n3 += 2;
        System.arraycopy(GameScreen.menuData, n3, array, 1, n4);
        array[0] = (byte)n4;
    }
    
    /**
     * Reads a little-endian int from menuData, the byte order used throughout the menu file. For
     * example, bytes 2C 01 00 00 give 300. This differs from readIntBE, which is used for the save
     * records.
     */
    private static int readInt(final int n) {
        return (GameScreen.menuData[n] & 0xFF) | (GameScreen.menuData[n + 1] & 0xFF) << 8 | (GameScreen.menuData[n + 2] & 0xFF) << 16 | (GameScreen.menuData[n + 3] & 0xFF) << 24;
    }
    
    /**
     * The menu file starts with a group count at offset 0, followed by 8-byte pairs of group key
     * and group offset. Returns the offset stored for key n, or -1 when no pair matches.
     */
    private static int findGroup(final int n) {
        final int n2 = readInt(0);
        int n3 = 0;
        int n4 = 4;
        while (n3 < n2) {
            if (readInt(n4) == n) {
                return readInt(n4 + 4);
            }
            ++n3;
            n4 += 8;
        }
        return -1;
    }
    
    /**
     * A group holds a count and then one 4-byte offset per entry. Returns the offset of entry n in
     * group n2, or -1 when n is not below that count.
     */
    public static int getEntryOffset(final int n, final int n2) {
        final int entry = findGroup(n2);
        if (n < readInt(entry + 0)) {
            return readInt(entry + (n << 2) + 4);
        }
        return -1;
    }
    
    /**
     * Entry n of group 1 is itself a list with a count and 4-byte offsets. Returns the offset of
     * item n2 in that list, or -1 when n2 is out of range.
     */
    public static int getItemOffset(final int n, final int n2) {
        final int entryOffset = getEntryOffset(n, 1);
        if (n2 < readInt(entryOffset + 0)) {
            return readInt(entryOffset + (n2 << 2) + 4);
        }
        return -1;
    }
    
    /**
     * Number of items in list n of group 1. This is the number of choices that an option row of
     * type 4 or 9 cycles through.
     */
    private static int getItemCount(final int n) {
        return readInt(getEntryOffset(n, 1) + 0);
    }
    
    /**
     * Scans the screen's table items, 4 bytes each, column by column, using the per-column counts
     * at bytes 6 to 9 of the screen record. For an item of type 1, which is wrapped text, the
     * column's 18-byte layout record offset goes in the low 16 bits and the item's table index in
     * the high 16 bits. A later match replaces an earlier one, and -1 means the screen has no such
     * item. The offset must stay below 65536 to fit the low half.
     */
    private static int findWrappedText(final int n) {
        int n2 = -1;
        int i = 0;
        int n3 = 0;
        while (i < 4) {
            final int n4 = GameScreen.menuData[n + 6 + i] & 0xFF;
            int j = 0;
            while (j < n4) {
                if ((GameScreen.menuData[GameScreen.tableOffset + (n3 << 2) + 1] & 0xFF) == 0x1) {
                    // The column records start 8 bytes after the layout entry in group 4 and are
                    // 18 bytes each.
                    n2 = (getEntryOffset(GameScreen.menuData[n + 2] & 0xFF, 4) + 8 + i * 18 | n3 << 16);
                }
                ++j;
                ++n3;
            }
            ++i;
        }
        return n2;
    }
    
    /**
     * Switches to screen n, coming back-linked from screen n2. It keeps the old screen's
     * selection, decodes the new screen's record, and resets all scrolling.
     */
    private static void enterScreen(final int n, final int n2) {
        // Byte 5 of a screen record keeps the last selection of that screen.
        int entryOffset = getEntryOffset(n2, 2);
        GameScreen.menuData[entryOffset + 5] = (byte)GameScreen.selectedIndex;
        entryOffset = getEntryOffset(n, 2);
        // Byte 4 holds the screen to return to. It is left unchanged when state was just restored.
        if (!GameScreen.dataLoaded) {
            GameScreen.menuData[entryOffset + 4] = (byte)n2;
        }
        GameScreen.screenId = n;
        GameScreen.selectedIndex = 0;
        GameScreen.scrollRow = 0;
        GameScreen.firstVisible = 0;
        GameScreen.subScroll = 0;
        GameScreen.scrollOffset = 0;
        GameScreen.scrollMax = 0;
        GameScreen.showScrollIndicator = 0;
        GameScreen.lineCount = 0;
        entryOffset = getEntryOffset(n, 2);
        // Screen record: byte 0 holds the count of table items, byte 1 the count of list items,
        // byte 2 the layout id in group 4, and byte 3 the column that shows the list. The 4-byte
        // table items start at byte 18, and the list items follow them.
        GameScreen.tableItemCount = (GameScreen.menuData[entryOffset + 0] & 0xFF);
        GameScreen.tableOffset = entryOffset + 18;
        GameScreen.itemCount = (GameScreen.menuData[entryOffset + 1] & 0xFF);
        GameScreen.itemsOffset = entryOffset + 18 + GameScreen.tableItemCount * 4;
        GameScreen.listColumn = (GameScreen.menuData[entryOffset + 3] & 0xFF);
        final int n3 = getEntryOffset(GameScreen.menuData[entryOffset + 2] & 0xFF, 4) + 8;
        GameScreen.selectionWraps = true;
        GameScreen.highlightSelected = true;
        // The layout flags sit 4 bytes before the first column record. Bit 0 turns off wrap-around
        // of the list selection, and bit 1 turns off the highlight colour for the selected row.
        if ((GameScreen.menuData[n3 - 4] & 0x1) != 0x0) {
            GameScreen.selectionWraps = false;
        }
        if ((GameScreen.menuData[n3 - 4] & 0x2) != 0x0) {
            GameScreen.highlightSelected = false;
        }
        // The column numbered listColumn is the list column. Its record gives the list font (byte
        // 13) and height (byte 17).
        GameScreen.listColumnOffset = n3 + GameScreen.listColumn * 18;
        // Four frames of redraw after a screen change.
        GameScreen.redrawFrames = 4;
        // Every row's option value and wrapped length starts at 0 before the entry hook sets
        // values.
        for (int i = 0; i < 150; ++i) {
            GameScreen.lineLengths[i] = 0;
        }
        // Must run before initRows, because wrapText overwrites lineLengths from index 2 after the
        // hook has set its values.
        applyScreenState(n, 2);
        initRows();
        GameScreen.dataLoaded = false;
    }
    
    /**
     * Wraps the screen's text item, if any, and lays out the list rows. showScrollIndicator is set when
     * either does not fit its column, which turns on the scroll indicator.
     */
    private static void initRows() {
        final int n;
        if ((n = findWrappedText(getEntryOffset(GameScreen.screenId, 2))) >= 0) {
            final int n2 = n >> 16;
            final int n3 = n & 0xFFFF;
            wrapText(GameScreen.menuData[n3 + 13], getEntryOffset(GameScreen.menuData[GameScreen.tableOffset + (n2 << 2) + 0] & 0xFF, 0), GameScreen.menuData[n3 + 16] & 0xFF);
            // The number of whole lines that fit: column height divided by line height plus 1. For
            // example, 40 / 10 gives 4.
            final int n4 = (GameScreen.menuData[n3 + 17] & 0xFF) / (GameScreen.lineHeights[GameScreen.menuData[n3 + 13]] + 1);
            if (GameScreen.lineCount > n4) {
                GameScreen.showScrollIndicator = 1;
            }
        }
        int n2 = 0;
        final byte b = GameScreen.menuData[GameScreen.listColumnOffset + 13];
        int n5 = 0;
        for (int i = 0; i < GameScreen.itemCount; ++i) {
            // rowStarts[i] is the y of list row i within the list column. Rows of type 4 take an
            // extra line for their option value. For example, with line height 9 and row types 0,
            // 4, 0, the starts are 0, 10, 29 and 39.
            GameScreen.rowStarts[n5++] = (short)n2;
            if ((GameScreen.menuData[GameScreen.itemsOffset + (i << 2) + 1] & 0xFF) == 0x4) {
                n2 += GameScreen.lineHeights[b];
            }
            n2 += GameScreen.lineHeights[b] + 1;
        }
        if (n2 > (GameScreen.menuData[GameScreen.listColumnOffset + 17] & 0xFF) + 1) {
            GameScreen.showScrollIndicator = 1;
        }
        // The extra entry holds the total height, which the selection scroll reads at
        // selectedIndex + 1. itemCount must stay below 150.
        GameScreen.rowStarts[GameScreen.itemCount] = (short)n2;
    }
    
    private static void drawEntry(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
        drawEntryAt(graphics, getEntryOffset(n, 0), n2, n3, n4, b);
    }
    
    public static void drawEntryAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
        final int n5 = (GameScreen.menuData[n + 0] & 0xFF) | (GameScreen.menuData[n + 1] & 0xFF) << 8;
        drawTextLine(graphics, GameScreen.menuData, n + 2, n5, n2, n3, n4, b);
    }
    
    public static int measureEntry(final int n, final int n2) {
        final int n3 = (GameScreen.menuData[n2 + 0] & 0xFF) | (GameScreen.menuData[n2 + 1] & 0xFF) << 8;
        return measureWithFont(n, GameScreen.menuData, n2 + 2, n3);
    }
    
    private static int measureEntryHeight(final int n, final int n2) {
        final int n3 = (GameScreen.menuData[n2 + 0] & 0xFF) | (GameScreen.menuData[n2 + 1] & 0xFF) << 8;
        return maxGlyphHeightWithFont(n, GameScreen.menuData, n2 + 2, n3);
    }
    
    /**
     * A positive n3 draws the arrow whose left edge is at n. Otherwise it draws the other arrow
     * with its right edge at n. Both use 10-byte bounds records from menuarrows.bin.
     */
    private static void drawArrow(final Graphics graphics, final int n, final int n2, final int n3) {
        if (n3 > 0) {
            graphics.setClip(n, n2, GameScreen.arrowBounds[0], GameScreen.arrowBounds[1]);
            graphics.drawImage(GameScreen.arrowImage, n - GameScreen.arrowBounds[4], n2 - GameScreen.arrowBounds[5], 20);
        }
        else {
            graphics.setClip(n - GameScreen.arrowBounds[6], n2, GameScreen.arrowBounds[6], GameScreen.arrowBounds[7]);
            graphics.drawImage(GameScreen.arrowImage, n - GameScreen.arrowBounds[6] - GameScreen.arrowBounds[8], n2 - GameScreen.arrowBounds[9], 20);
        }
    }
    
    /**
     * Draws only while redrawFrames is positive. enterScreen sets 4, and anything animated sets 1
     * each frame to request another frame.
     */
    private static void drawScreen(final Graphics graphics) {
        if (GameScreen.redrawFrames > 0) {
            --GameScreen.redrawFrames;
            int n = 0;
            int n2 = 0;
            final int entryOffset = getEntryOffset(GameScreen.screenId, 2);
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
                graphics.drawImage(GameScreen.background, 0, 0, 20);
            }
            graphics.setColor(73, 108, 82);
            graphics.fillRect(0, 6 + GameScreen.lineHeights[2], 128, 1);
            graphics.setColor(140, 170, 148);
            graphics.fillRect(0, 7 + GameScreen.lineHeights[2], 128, 1);
            graphics.setColor(52, 123, 68);
            graphics.fillRect(0, 8 + GameScreen.lineHeights[2], 128, 1);
            drawScreenContent(graphics, GameScreen.screenId);
            int n3 = getEntryOffset(GameScreen.menuData[entryOffset + 2] & 0xFF, 4);
            final int count = readInt(n3);
            n3 += 8;
            // The byte 2 before the column records names the column that scrolls by scrollOffset
            // and subScroll.
            final byte n4 = GameScreen.menuData[n3 - 2];
            int n5 = GameScreen.tableOffset;
            for (int i = 0; i < count; ++i) {
                // Column record: bytes 0 to 3 hold the background colour (negative means no fill),
                // bytes 4 to 7 the text colour, bytes 8 to 11 the selected colour, byte 12 the
                // anchor, byte 13 the font, and bytes 14 to 17 x, y, width and height.
                final int n6 = GameScreen.menuData[n3 + 12] & 0xFF;
                final int n7 = GameScreen.menuData[n3 + 13] & 0xFF;
                final int n8 = GameScreen.menuData[n3 + 14] & 0xFF;
                final int n9 = GameScreen.menuData[n3 + 15] & 0xFF;
                final int n10 = GameScreen.menuData[n3 + 16] & 0xFF;
                final int n11 = GameScreen.menuData[n3 + 17] & 0xFF;
                graphics.setClip(n8, n9, n10, n11);
                final int readInt;
                if ((readInt = readInt(n3 + 0)) >= 0) {
                    graphics.setColor(readInt);
                    graphics.fillRect(n8, n9, n10, n11);
                }
                graphics.setColor(readInt(n3 + 4));
                setFontIndex(n7);
                int n12 = n8;
                // Anchor 17 (TOP|HCENTER) starts at the centre and anchor 24 (TOP|RIGHT) at the
                // right edge. Any other anchor starts 1 pixel in from the left.
                if (n6 == 17) {
                    n12 += n10 >> 1;
                }
                else if (n6 == 24) {
                    n12 += n10;
                }
                else {
                    ++n12;
                }
                int n13 = n9 + 1;
                final int n14 = GameScreen.menuData[entryOffset + 6 + i] & 0xFF;
                if (i == n4) {
                    n12 -= GameScreen.scrollOffset;
                }
                for (int j = 0; j < n14; ++j, n5 += 4) {
                    // Content running past the column bottom turns the scroll indicator on.
                    if (n13 > n9 + n11) {
                        GameScreen.showScrollIndicator = 1;
                    }
                    if (i != n4 || j >= GameScreen.subScroll) {
                        final int n16 = GameScreen.menuData[n5 + 1] & 0xFF;
                        final int n17 = GameScreen.menuData[n5 + 2] & 0xFF;
                        int entryOffset2 = getEntryOffset(GameScreen.menuData[n5 + 0] & 0xFF, 0);
                        // Table item bytes: 0 is the string entry, 1 the type, 2 a parameter, and
                        // 3 a custom draw id. drawScreenItem always returns 0, so the default
                        // drawing below always runs as well.
                        final int drawScreenItem = drawScreenItem(graphics, GameScreen.screenId, GameScreen.menuData[n5 + 3] & 0xFF, n12, n13, false);
                        if (n16 == 1) {
                            if (drawScreenItem == 0) {
                                for (int k = 0; k < GameScreen.scrollRow; ++k) {
                                    // Skips the bytes of the wrapped lines above scrollRow.
                                    entryOffset2 += (GameScreen.lineLengths[2 + k] & 0xFFFF);
                                }
                                int n18 = n11 / (GameScreen.lineHeights[n7] + 1);
                                // n and n2 record whether the first and the last content are on
                                // screen. They choose which part of the indicator is shown.
                                if (GameScreen.scrollRow == 0) {
                                    n = 1;
                                }
                                if (GameScreen.lineCount - GameScreen.scrollRow <= n18) {
                                    n2 = 1;
                                }
                                for (int l = GameScreen.scrollRow; l < GameScreen.lineCount && n18 != 0; ++l, --n18) {
                                    int n19;
                                    // A line ended by a newline is drawn without that byte.
                                    if (((n19 = GameScreen.lineLengths[2 + l]) & 0x10000) != 0x0) {
                                        n19 = (n19 & 0xFFFF) - 1;
                                    }
                                    drawTextLine(graphics, GameScreen.menuData, entryOffset2 + 2, n19, n12, n13, n6, true);
                                    entryOffset2 += (GameScreen.lineLengths[2 + l] & 0xFFFF);
                                    n13 += GameScreen.lineHeights[n7] + 1;
                                }
                            }
                        }
                        else if (n16 == 2) {
                            if (drawScreenItem == 0) {
                                graphics.drawImage(GameScreen.itemIcons[n17], n12, n13, n6);
                            }
                        }
                        else {
                            if (drawScreenItem == 0) {
                                graphics.setColor(readInt(n3 + 4));
                                drawEntryAt(graphics, entryOffset2, n12, n13, n6, true);
                            }
                            // Screens 47 and 63 pack rows 2 pixels tighter.
                            if (GameScreen.screenId != 47 && GameScreen.screenId != 63) {
                                n13 += GameScreen.lineHeights[n7] + 1;
                            }
                            else {
                                n13 += GameScreen.lineHeights[n7] - 1;
                            }
                        }
                        graphics.setClip(n8, n9, n10, n11);
                    }
                }
                if (i == GameScreen.listColumn) {
                    int n20 = GameScreen.itemsOffset + (GameScreen.firstVisible << 2);
                    for (int n21 = GameScreen.firstVisible; n21 < GameScreen.itemCount; ++n21, n20 += 4) {
                        if (n21 == 0) {
                            n = 1;
                        }
                        if (n21 == GameScreen.itemCount - 1) {
                            n2 = 1;
                        }
                        final int n22 = GameScreen.menuData[n20 + 1] & 0xFF;
                        final int n23 = GameScreen.menuData[n20 + 0] & 0xFF;
                        final int n24 = GameScreen.menuData[n20 + 2] & 0xFF;
                        // The selected row uses the colour at column bytes 8 to 11 unless
                        // highlighting is off.
                        final int n25 = (n21 == GameScreen.selectedIndex && GameScreen.highlightSelected) ? 8 : 4;
                        if (drawScreenItem(graphics, GameScreen.screenId, GameScreen.menuData[n20 + 3] & 0xFF, n12, n13, n21 == GameScreen.selectedIndex) == 0 && n22 != 9 && n22 != 10) {
                            graphics.setColor(readInt(n3 + n25));
                            drawEntry(graphics, n23, n12 + 1, n13 + 1, n6, true);
                        }
                        if (n22 == 4 || n22 == 9) {
                            if (n22 == 4) {
                                n13 += GameScreen.lineHeights[n7] + 6;
                            }
                            graphics.setColor(readInt(n3 + n25));
                            // lineLengths[n21] is the chosen option of list row n21, and the row's
                            // byte 2 names the list of choices.
                            final int itemOffset = getItemOffset(n24, GameScreen.lineLengths[n21]);
                            // The width includes 8 pixels so the arrows sit clear of the text.
                            final int n26 = measureEntry(((GameScreen.menuData[n5 + 3] & 0xFF) == 88) ? 1 : n7, itemOffset) + 8;
                            final int n27 = (n6 == 17) ? n12 : (n12 + 4 + n26 / 2);
                            drawEntryAt(graphics, itemOffset, n27, n13 + 1, 17, true);
                            if (n21 == GameScreen.selectedIndex) {
                                updateShake();
                                // The arrows shake in opposite directions around the selected
                                // value.
                                drawArrow(graphics, n27 - n26 / 2 - 1 + GameScreen.shakeOffset, n13 + (GameScreen.lineHeights[n7] - 7) / 2 + 1, -1);
                                drawArrow(graphics, n27 + n26 / 2 + 3 - GameScreen.shakeOffset, n13 + (GameScreen.lineHeights[n7] - 7) / 2 + 1, 1);
                            }
                        }
                        graphics.setClip(n8, n9, n10, n11);
                        if (GameScreen.screenId != 51 && GameScreen.screenId != 46 && GameScreen.screenId != 47) {
                            n13 += GameScreen.lineHeights[n7] + 6;
                        }
                        else {
                            n13 += GameScreen.lineHeights[n7] - 1;
                        }
                        // Stops at the first row that starts below the column. Clearing n2 shows
                        // that more rows follow.
                        if (n13 > n9 + n11) {
                            n2 = 0;
                            break;
                        }
                    }
                }
                n3 += 18;
            }
            graphics.setClip(0, 0, 128, 128);
            // The indicator sits at the bottom centre. The 10-pixel strip shows all of it, the
            // 6-pixel strip from y 118 the upper part, and the strip from y 123 the lower part.
            // Screen 9 decides by menuScroll at 0 or 10 instead of by the rows.
            if (GameScreen.showScrollIndicator != 0) {
                if (n == 0 && (GameScreen.screenId != 9 || GameScreen.menuScroll != 0)) {
                    if (n2 == 0 && (GameScreen.screenId != 9 || GameScreen.menuScroll != 10)) {
                        graphics.setClip(61, 118, 7, 10);
                    }
                    else {
                        graphics.setClip(61, 118, 7, 6);
                    }
                }
                else {
                    graphics.setClip(61, 123, 7, 5);
                }
                graphics.drawImage(GameScreen.scrollIndicatorImage, 64, 119, 17);
                graphics.setClip(0, 0, 128, 128);
            }
            // The two bottom labels, at screen record bytes 10 and 14, anchor to the bottom-left
            // and bottom-right corners. Negative means no label. Screen 49 shows them only once
            // coinPhase reaches 2.
            if (GameScreen.screenId != 49 || GameScreen.coinPhase == 2) {
                graphics.setColor(255, 255, 255);
                setFontIndex(0);
                for (int n26 = 0; n26 < 2; ++n26) {
                    final byte b;
                    if ((b = GameScreen.menuData[entryOffset + 10 + (n26 << 2)]) >= 0) {
                        if (n26 == 0) {
                            drawEntry(graphics, b, 1, 127, 36, false);
                        }
                        else {
                            drawEntry(graphics, b, 127, 127, 40, false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Bounces shakeOffset between 0 and 4, one pixel per call.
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
     * Runs the action at n2, either a label record or a table item: byte 1 is the type, byte 2 the
     * target, and byte 3 the command. Screen 46 skips the press animation and acts at once.
     */
    private static void handleInput(final int n, int n2) {
        byte b = GameScreen.menuData[n2 + 1];
        if (n != 46) {
            if (GameScreen.pressedLabel != 0) {
                GameScreen.redrawFrames = 1;
                // Press animation: squeezeHalfHeight falls one step per frame from squeezeHeight / 2 to 0, then
                // climbs back, and pressedLabel clears at the top. With squeezeHeight 13, it takes 6
                // frames down and 6 back.
                if (GameScreen.squeezeHalfHeight == GameScreen.squeezeHeight >> 1 && GameScreen.squeezeStep == 0) {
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
            GameScreen.squeezeHalfHeight = GameScreen.squeezeHeight >> 1;
            GameScreen.pressedLabel = 0;
        }
        if (b >= 0) {
            // Type 8 acts for the currently selected list row instead.
            if (b == 8) {
                n2 = GameScreen.itemsOffset + (GameScreen.selectedIndex << 2);
                b = GameScreen.menuData[n2 + 1];
            }
            final int n3 = GameScreen.menuData[n2 + 3] & 0xFF;
            if (b == 3) {
                if (n == 46) {
                    GameScreen.squeezeHalfHeight = 0;
                }
                // Navigation (type 3) waits until the squeezed text reaches zero height. Then it
                // leaves through the exit hook and enters the target screen.
                if (GameScreen.squeezeHalfHeight == 0) {
                    GameScreen.nextScreen = GameScreen.menuData[n2 + 2];
                    handleCommand(n, n3, 0);
                    applyScreenState(n, 3);
                    enterScreen(GameScreen.nextScreen, n);
                }
            }
            else {
                // Other types run their command on every call while the press is in progress.
                handleCommand(n, n3, 0);
                GameScreen.redrawFrames = 1;
            }
        }
    }
    
    /**
     * Input for one frame. Bits 0x4 and 0x8 move the selection, bits 0x1 and 0x2 step option
     * values and the horizontal scroll, bits 0x10 and 0x40 use the bottom-left label, and bit 0x20
     * uses the bottom-right label.
     */
    private static void handleKeys(final int n) {
        applyScreenState(GameScreen.screenId, 5);
        final int n2 = getEntryOffset(GameScreen.screenId, 2);
        // Screen-specific keys come first. A true result means the key was fully handled.
        if (handleScreenKeys(GameScreen.screenId, n)) {
            return;
        }
        // The label's action byte is checked, so only a real action starts the press. Once
        // started, the press keeps calling handleInput on later frames even with no key held.
        if ((n & 0x50) != 0x0 || GameScreen.pressedLabel == 1) {
            if (GameScreen.menuData[n2 + 10 + 1] >= 0) {
                GameScreen.pressedLabel = 1;
            }
            handleInput(GameScreen.screenId, n2 + 10);
        }
        if ((n & 0x20) != 0x0 || GameScreen.pressedLabel == 2) {
            if (GameScreen.menuData[n2 + 14 + 1] >= 0) {
                GameScreen.pressedLabel = 2;
            }
            handleInput(GameScreen.screenId, n2 + 14);
        }
        final int n3 = getEntryOffset(GameScreen.screenId, 2);
        // Horizontal scroll moves 64 pixels per press and is clamped to the range 0 to scrollMax.
        if (GameScreen.scrollMax > 0) {
            if ((n & 0x1) != 0x0) {
                GameScreen.scrollOffset -= 64;
                if (GameScreen.scrollOffset < 0) {
                    GameScreen.scrollOffset = 0;
                }
                GameScreen.redrawFrames = 1;
            }
            if ((n & 0x2) != 0x0) {
                GameScreen.scrollOffset += 64;
                if (GameScreen.scrollOffset > GameScreen.scrollMax) {
                    GameScreen.scrollOffset = GameScreen.scrollMax;
                }
                GameScreen.redrawFrames = 1;
            }
        }
        if (GameScreen.itemCount != 0) {
            final int n4 = GameScreen.itemsOffset + (GameScreen.selectedIndex << 2);
            // Option rows of type 4 or 9 step their value with wrap-around. For example, with 3
            // choices, 0 stepped down becomes 2. The command is then told which way it moved: 1
            // for down, 4 for up.
            if ((GameScreen.menuData[n4 + 1] & 0xFF) == 0x4 || (GameScreen.menuData[n4 + 1] & 0xFF) == 0x9) {
                final int n5 = getItemCount(GameScreen.menuData[n4 + 2] & 0xFF);
                final int n6 = GameScreen.menuData[n4 + 3] & 0xFF;
                if ((n & 0x1) != 0x0) {
                    --GameScreen.lineLengths[GameScreen.selectedIndex];
                    if (GameScreen.lineLengths[GameScreen.selectedIndex] < 0) {
                        GameScreen.lineLengths[GameScreen.selectedIndex] = n5 - 1;
                    }
                    handleCommand(GameScreen.screenId, n6, 1);
                    GameScreen.redrawFrames = 1;
                }
                if ((n & 0x2) != 0x0) {
                    ++GameScreen.lineLengths[GameScreen.selectedIndex];
                    if (GameScreen.lineLengths[GameScreen.selectedIndex] >= n5) {
                        GameScreen.lineLengths[GameScreen.selectedIndex] = 0;
                    }
                    handleCommand(GameScreen.screenId, n6, 4);
                    GameScreen.redrawFrames = 1;
                }
            }
            int n7;
            int n8;
            // When this is true, the selection wraps past either end. When false, it stops at the
            // ends.
            if (GameScreen.selectionWraps) {
                n7 = GameScreen.itemCount - 1;
                n8 = 0;
            }
            else {
                n7 = 0;
                n8 = GameScreen.itemCount - 1;
            }
            if ((n & 0xC) != 0x0) {
                if ((n & 0x4) != 0x0) {
                    --GameScreen.selectedIndex;
                    if (GameScreen.selectedIndex < 0) {
                        GameScreen.selectedIndex = n7;
                    }
                }
                else {
                    ++GameScreen.selectedIndex;
                    if (GameScreen.selectedIndex > GameScreen.itemCount - 1) {
                        GameScreen.selectedIndex = n8;
                    }
                }
                // keep the selected row inside the visible list area
                if (GameScreen.selectedIndex < GameScreen.firstVisible) {
                    GameScreen.firstVisible = GameScreen.selectedIndex;
                }
                // Advances the top row until the selected row's bottom fits within the list height
                // + 1. For example, with rows 10 high and a height of 40, selecting row 4 gives 50
                // > 41, so firstVisible becomes 1 and 40 fits.
                while (GameScreen.rowStarts[GameScreen.selectedIndex + 1] - GameScreen.rowStarts[GameScreen.firstVisible] > (GameScreen.menuData[GameScreen.listColumnOffset + 17] & 0xFF) + 1) {
                    ++GameScreen.firstVisible;
                }
                GameScreen.redrawFrames = 1;
            }
            return;
        }
        final int wrappedText;
        // With no wrapped text, up and down scroll the scrolling column by its step (byte 3 before
        // the columns), within its items minus the lines that fit.
        if ((wrappedText = findWrappedText(n3)) < 0) {
            int n9 = 0;
            int n10 = getEntryOffset(GameScreen.menuData[n3 + 2] & 0xFF, 4);
            final int n11 = readInt(n10);
            n10 += 8;
            final byte n12 = GameScreen.menuData[n10 - 3];
            final byte n13 = GameScreen.menuData[n10 - 2];
            for (int i = 0; i < n11; ++i, n10 += 18) {
                final int n14 = GameScreen.menuData[n10 + 13] & 0xFF;
                final int n15 = GameScreen.menuData[n10 + 17] & 0xFF;
                final int n16 = GameScreen.menuData[n3 + 6 + i] & 0xFF;
                if (i == n13 && (n9 = n16 - n15 / (GameScreen.lineHeights[n14] + 1)) < 0) {
                    n9 = 0;
                }
            }
            if ((n & 0x4) != 0x0) {
                GameScreen.subScroll -= n12;
                GameScreen.redrawFrames = 1;
            }
            if ((n & 0x8) != 0x0) {
                GameScreen.subScroll += n12;
                GameScreen.redrawFrames = 1;
            }
            if (GameScreen.subScroll < 0) {
                GameScreen.subScroll = 0;
            }
            if (GameScreen.subScroll > n9) {
                GameScreen.subScroll = n9;
            }
            return;
        }
        final int n17 = wrappedText & 0xFFFF;
        // Wrapped text scrolls one full page of lines at a time. It stops once the last page
        // starts on screen.
        final int n18 = (GameScreen.menuData[n17 + 17] & 0xFF) / (GameScreen.lineHeights[GameScreen.menuData[n17 + 13]] + 1);
        if ((n & 0x4) != 0x0 && GameScreen.scrollRow > 0) {
            GameScreen.scrollRow -= n18;
            GameScreen.redrawFrames = 1;
        }
        if ((n & 0x8) == 0x0 || GameScreen.scrollRow >= GameScreen.lineCount - n18) {
            return;
        }
        GameScreen.scrollRow += n18;
        GameScreen.redrawFrames = 1;
    }
    
    /**
     * Drawing comes before input, so a key's effect shows on the next frame. A pending state
     * change is applied last.
     */
    public static void render(final Graphics graphics, final int n) {
        drawScreen(graphics);
        handleKeys(n);
        if (GameScreen.startPlayPending) {
            startPlay();
        }
    }
    
    /**
     * Reads four bytes as a big-endian int, the byte order used in the save records. For example,
     * bytes 00 00 01 2C give 300.
     */
    public static int readIntBE(final byte[] array, final int n) {
        return (array[n + 0] & 0xFF) << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] << 0 & 0xFF);
    }
    
    /**
     * Writes n2 as four big-endian bytes at n and returns n + 4, so calls can be chained to lay
     * out consecutive fields.
     */
    public static int writeIntBE(final byte[] array, int n, final int n2) {
        array[n + 0] = (byte)(n2 >> 24 & 0xFF);
        array[n + 1] = (byte)(n2 >> 16 & 0xFF);
        array[n + 2] = (byte)(n2 >> 8 & 0xFF);
        array[n + 3] = (byte)(n2 >> 0 & 0xFF);
        n += 4;
        return n;
    }
    
    private static void startPlay() {
        GameCanvas.nextMode = 16;
        GameCanvas.setState(8);
        GameScreen.startPlayPending = false;
    }
    
    /**
     * Screen hook: n2 == 2 on entering screen n, and n2 == 3 on leaving it.
     */
    private static void applyScreenState(final int n, final int n2) {
        if (n2 == 2) {
            switch (n) {
                // Without a break, entering screens 0 and 4 also runs the help panel set-up below.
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
                    GameScreen.panelX = 128;
                    buildPanel(n, 0);
                    break;
                }
                case 9:
                case 29: {
                    GameScreen.menuScroll = 0;
                    break;
                }
                case 41: {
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
                    GameScreen.selectedIndex = 1;
                    GameScreen.lineLengths[0] = GameCanvas.sideTeams[0];
                    GameScreen.lineLengths[1] = GameCanvas.sideTeams[1];
                    // The two team pickers must differ. A clash moves the second to the next team
                    // and wraps 7 to 0, so there are 8 teams.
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
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[0]);
                    GameScreen.rightPageShown = false;
                    GameScreen.pressedLabel = 0;
                    break;
                }
                case 48: {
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
                    // Credits start one small line above the bottom edge.
                    GameScreen.creditsOffset = 128 - GameScreen.lineHeights[0];
                    break;
                }
            }
            // The screens listed here slide the frame image out when entered.
            switch (n) {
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
        // Leaving the options screens saves the first two option values. Value 0 of option 0 means
        // sound on.
        if (n2 == 3) {
            switch (n) {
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
     * Runs command n2 from screen n. n3 is 0 for an action, and 1 or 4 when an option value moved
     * down or up.
     */
    private static void handleCommand(final int n, final int n2, final int n3) {
        // Overs for each length choice. startingOvers at the same index gives the first over.
        final int[] array = { 5, 10, 20, 50, 50, 50 };
        if (n3 == 0 && n2 == 26) {
            GameCanvas.setState(64);
        }
        switch (n2) {
            case 21:
            case 22:
            case 23:
            case 103:
            case 105: {
                resetGame();
                if (n2 == 105) {
                    GameCanvas.sideTeams[0] = 2;
                }
                else {
                    GameCanvas.sideTeams[0] = 0;
                }
                GameCanvas.sideTeams[1] = 1;
                GameCanvas.oversPerInnings = 1;
                GameCanvas.currentOver = 1;
                GameCanvas.currentBowler = 0;
                if (n2 == 21) {
                    GameScreen.gameMode = 5;
                }
                else if (n2 == 22) {
                    GameScreen.gameMode = 6;
                    GameCanvas.sideTeams[0] = 2;
                }
                else if (n2 == 23) {
                    GameScreen.gameMode = 7;
                    GameCanvas.sideTeams[0] = 2;
                }
                else {
                    GameScreen.gameMode = 4;
                }
                // Commands 103 and 21 have the user batting, and the rest have the user bowling
                // from the list built here.
                if (n2 != 103 && n2 != 21) {
                    GameCanvas.userBatting = 0;
                    loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                    buildAvailableBowlers();
                }
                else {
                    GameCanvas.userBatting = 1;
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                    GameScreen.startPlayPending = true;
                }
                if (n2 == 103 || n2 == 105) {
                    GameScreen.practiceChoice = GameScreen.lineLengths[0];
                    if (n2 == 105) {
                        // Option 0 picks the bowler from slots 1, 2 or 0 of availableBowlers.
                        byte b;
                        if (GameScreen.practiceChoice == 0) {
                            b = 1;
                        }
                        else if (GameScreen.practiceChoice == 1) {
                            b = 2;
                        }
                        else {
                            b = 0;
                        }
                        GameCanvas.currentBowler = GameScreen.availableBowlers[b];
                        GameCanvas.ballsLeftInOver = 6;
                        GameScreen.startPlayPending = true;
                    }
                }
                GameCanvas.resetMatch();
                break;
            }
            case 1: {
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
                GameScreen.gameMode = ((n2 == 2) ? 1 : 2);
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
                if (GameCanvas.userBatting == 1) {
                    loadStats(GameCanvas.sideTeams[0], GameCanvas.sideTeams[1]);
                }
                else {
                    loadStats(GameCanvas.sideTeams[1], GameCanvas.sideTeams[0]);
                }
                if ((GameScreen.gameMode != 1 && GameScreen.gameMode != 2) || GameCanvas.userBatting != 0 || GameCanvas.ballsLeftInOver != 6) {
                    GameScreen.startPlayPending = true;
                    break;
                }
                buildAvailableBowlers();
                GameScreen.nextScreen = 51;
                break;
            }
            case 5: {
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
                // Only challenges up to unlockedCount - 1 start. Choosing a locked one stays on
                // screen 41 and keeps the choice.
                if (GameScreen.lineLengths[0] <= GameScreen.unlockedCount - 1) {
                    resetGame();
                    GameCanvas.oversPerInnings = array[0];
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
                    // Recorded so that loadScreen step 8 can unlock the next challenge after a
                    // win.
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
                    GameCanvas.challengeResult = 0;
                    break;
                }
                GameScreen.lastSelected = GameScreen.lineLengths[0];
                GameScreen.nextScreen = 41;
                break;
            }
            case 95:
            case 38: {
                GameScreen.oversChoice = GameScreen.lineLengths[GameScreen.itemCount - 1];
                break;
            }
            case 94: {
                int n4 = 0;
                boolean b2 = false;
                // The option of the last list row indexes both the overs table and startingOvers, so
                // it must stay within 0 to 5.
                GameCanvas.oversPerInnings = array[GameScreen.lineLengths[GameScreen.itemCount - 1]];
                GameCanvas.currentOver = GameScreen.startingOvers[GameScreen.lineLengths[GameScreen.itemCount - 1]];
                GameCanvas.startingOver = GameCanvas.currentOver;
                GameScreen.oversChoice = GameScreen.lineLengths[GameScreen.itemCount - 1];
                for (int i = 0; i < 8; ++i) {
                    GameScreen.tournamentTeams[i] = -1;
                }
                // pick 8 distinct random teams
                for (int j = 0; j < 8; ++j, b2 = false) {
                    // Draws until a value from 0 to 7 not used yet comes up. The 8 slots end up
                    // holding a random order of all 8 teams.
                    while (!b2) {
                        n4 = (GameCanvas.randomInRange(1, 8) - 1);
                        boolean b3 = false;
                        // Stops at the first empty slot, which always comes before index 8 because
                        // at most 7 slots are filled here.
                        for (int k = 0; GameScreen.tournamentTeams[k] != -1 && k < 8; ++k) {
                            if (GameScreen.tournamentTeams[k] == n4) {
                                b3 = true;
                            }
                        }
                        if (!b3) {
                            b2 = true;
                        }
                    }
                    GameScreen.tournamentTeams[j] = n4;
                }
                break;
            }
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
                GameCanvas.sideTeams[0] = GameScreen.lineLengths[0];
                GameCanvas.sideTeams[1] = GameScreen.lineLengths[1];
                break;
            }
            case 37: {
                GameCanvas.oversPerInnings = array[GameScreen.lineLengths[2]];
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
                // The first press marks the row to move, and the second press swaps it with the
                // row now selected.
                if (GameScreen.swapState == 0) {
                    GameScreen.swapSource = GameScreen.selectedIndex;
                    GameScreen.swapState = 1;
                    break;
                }
                if (GameScreen.swapState == 1) {
                    // Both squadOrder and row 0 of battingOrders are swapped, so they stay equal when
                    // they were equal before.
                    final int n6 = GameScreen.squadOrder[GameScreen.swapSource];
                    GameScreen.squadOrder[GameScreen.swapSource] = GameScreen.squadOrder[GameScreen.selectedIndex];
                    GameScreen.battingOrders[0][GameScreen.swapSource] = GameScreen.battingOrders[0][GameScreen.selectedIndex];
                    GameScreen.squadOrder[GameScreen.selectedIndex] = n6;
                    GameScreen.battingOrders[0][GameScreen.selectedIndex] = n6;
                    GameScreen.swapSource = -1;
                    GameScreen.swapState = 0;
                    break;
                }
                break;
            }
            case 56: {
                GameScreen.coinFrame = 0;
                GameScreen.coinFrameTimer = 1;
                GameScreen.coinY = 64;
                GameScreen.coinPhase = 0;
                break;
            }
            case 71: {
                GameScreen.startPlayPending = true;
                if (GameScreen.inningsOver) {
                    if (!GameCanvas.userBowlingInProgress && !GameCanvas.userBattingInProgress) {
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
                // Challenge 7 in mode 0 keeps its own match state.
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
                    GameScreen.nextScreen = 49;
                    break;
                }
            }
            case 76: {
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
                if (GameScreen.mode == 1) {
                    GameScreen.nextScreen = 62;
                    break;
                }
                break;
            }
        }
        // On the options screens, option 0 of row 0 turns sound off at value 1 and on at value 0.
        // This matches bit 0 of saveValues[0] at start-up.
        if ((n3 == 1 || n3 == 4) && (n == 4 || n == 0)) {
            if (GameScreen.lineLengths[0] == 1 && GameScreen.selectedIndex == 0) {
                SoundManager.setSoundEnabled(false);
            }
            else if (GameScreen.lineLengths[0] == 0 && GameScreen.selectedIndex == 0) {
                SoundManager.setSoundEnabled(true);
            }
        }
    }
    
    /**
     * Restores the identity card orders, clears overs bowled and resets the teams. Mode 2 also
     * restarts its 8-team draw.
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
        int n = 0;
        // Modes 1 and 2 consider only the first 11 entries of squadOrder.
        final int n2 = (GameScreen.gameMode == 1 || GameScreen.gameMode == 2) ? 11 : GameScreen.squadOrder.length;
        for (int j = 0; j < n2; ++j) {
            final int n3 = GameScreen.squadOrder[j];
            if ((GameCanvas.bowlingStats[n3][3] != 0 || GameCanvas.bowlingStats[n3][4] != 0 || GameCanvas.bowlingStats[n3][5] != 0 || GameCanvas.bowlingStats[n3][6] != 0) && n3 != GameCanvas.currentBowler) {
                if (GameCanvas.canBowlAnotherOver(n3)) {
                    GameScreen.availableBowlers[n] = n3;
                    ++n;
                }
            }
        }
        // When nobody qualifies, overs bowled are cleared and the scan runs again.
        if (n == 0) {
            for (int k = 0; k < GameCanvas.bowlerOvers.length; ++k) {
                GameCanvas.bowlerOvers[k] = 0;
            }
            for (int l = 0; l < n2; ++l) {
                final int n4 = GameScreen.squadOrder[l];
                if ((GameCanvas.bowlingStats[n4][3] != 0 || GameCanvas.bowlingStats[n4][4] != 0 || GameCanvas.bowlingStats[n4][5] != 0 || GameCanvas.bowlingStats[n4][6] != 0) && n4 != GameCanvas.currentBowler) {
                    if (GameCanvas.canBowlAnotherOver(n4)) {
                        GameScreen.availableBowlers[n] = n4;
                        ++n;
                    }
                }
            }
        }
    }
    
    /**
     * Reads team n's batting and team n2's bowling. stats.bin holds 8 teams of 14 players with 9
     * bytes each: 8 × 14 × 9 = 1008.
     */
    public static void loadStats(final int n, final int n2) {
        final byte[] a = GameCanvas.loadResourceBytes("/stats.bin", 1008);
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
            // The high bit of byte 0 is clear when batting flag 0 is set to 1, and its low 7 bits
            // give batting value 1.
            if (a[n * 14 * 9 + i * 9 + 0] < 0) {
                GameCanvas.battingStats[i][0] = 0;
            }
            else {
                GameCanvas.battingStats[i][0] = 1;
            }
            GameCanvas.battingStats[i][1] = (a[n * 14 * 9 + i * 9 + 0] & 0x7F);
            for (int j = 2; j < GameCanvas.battingStats[i].length; ++j) {
                GameCanvas.battingStats[i][j] = (a[n * 14 * 9 + i * 9 + j - 1] & 0xFF);
            }
        }
        for (int i = 0; i < GameCanvas.bowlingStats.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                GameCanvas.bowlingStats[i][j] = (a[n2 * 14 * 9 + i * 9 + 4 + j] & 0xFF);
            }
            for (int j = 0; j < 2; ++j) {
                // Bytes 7 and 8 each hold two 4-bit values, low nibble first. For example, 0x3A
                // gives 10 and 3.
                GameCanvas.bowlingStats[i][3 + j * 2] = (a[n2 * 14 * 9 + i * 9 + 7 + j] >> 0 & 0xF);
                GameCanvas.bowlingStats[i][4 + j * 2] = (a[n2 * 14 * 9 + i * 9 + 7 + j] >> 4 & 0xF);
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
        int n = -1;
        for (int j = 0; j < GameScreen.teamsLeft; ++j) {
            if (GameScreen.tournamentTeams[j] != GameCanvas.sideTeams[0] && GameScreen.tournamentTeams[j] != -1) {
                if (n == -1) {
                    n = j;
                }
                else {
                    int n2;
                    if ((GameCanvas.randomInRange(1, 2) & 0x1) == 0x0) {
                        n2 = n;
                    }
                    else {
                        n2 = j;
                    }
                    GameScreen.tournamentTeams[n2] = -1;
                    n = -1;
                }
            }
        }
        final int[] array = new int[GameScreen.teamsLeft];
        for (int k = 0; k < GameScreen.teamsLeft; ++k) {
            array[k] = GameScreen.tournamentTeams[k];
        }
        int n3 = 0;
        for (int l = 0; l < GameScreen.teamsLeft; ++l) {
            if (array[l] != -1) {
                GameScreen.tournamentTeams[n3] = array[l];
                ++n3;
            }
        }
        for (int n4 = GameScreen.teamsLeft / 2; n4 < GameScreen.teamsLeft; ++n4) {
            GameScreen.tournamentTeams[n4] = -1;
        }
        GameScreen.teamsLeft /= 2;
    }
    
    /**
     * Returns 0 when side 0 wins and 1 otherwise. Level runs go to fewer wickets, then more
     * boundaries, then a random pick. tieBreakReason is set only for level runs.
     */
    public static int compareResult() {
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
                final int n = GameCanvas.randomInRange(1, 2) - 1;
                GameScreen.tieBreakReason = 2 + n;
                return n;
            }
        }
        return 0;
    }
    
    /**
     * Screen-specific keys. Returns true when handleKeys should stop. Setting n2 to 0 also skips
     * the help panel rebuild at the end.
     */
    private static boolean handleScreenKeys(final int n, int n2) {
        boolean b = false;
        switch (n2) {
            case 4: {
                if (n == 43 || n == 44 || n == 54) {
                    handleInput(GameScreen.screenId, getEntryOffset(GameScreen.screenId, 2) + 14);
                    b = true;
                }
                GameScreen.panelX = 128;
                break;
            }
            case 8: {
                if (n == 42 || n == 43 || n == 53) {
                    handleInput(GameScreen.screenId, getEntryOffset(GameScreen.screenId, 2) + 10);
                    b = true;
                }
                GameScreen.panelX = 128;
                break;
            }
        }
        switch (n) {
            case 9:
            case 29: {
                if (n2 == 4) {
                    if (--GameScreen.menuScroll < 0) {
                        GameScreen.menuScroll = 0;
                    }
                }
                else if (n2 == 8) {
                    if (++GameScreen.menuScroll > 10) {
                        GameScreen.menuScroll = 10;
                    }
                }
                else {
                    break;
                }
                GameScreen.redrawFrames = 1;
                n2 = 0;
                b = true;
                break;
            }
            case 40: {
                if (n2 == 16) {
                    GameScreen.nextScreen = 40;
                    b = true;
                }
                break;
            }
            case 43: {
                switch (n2) {
                    case 1: {
                        // Pre-steps past the other picker's team, so the generic step in
                        // handleKeys never lands on it. For example, with the other picker on 7, 0
                        // becomes 7 here and then 6.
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
                        n2 = 0;
                        b = true;
                        break;
                    }
                }
                break;
            }
            case 44:
            case 53:
            case 54: {
                switch (n2) {
                    case 4:
                    case 8: {
                        n2 = 0;
                        b = true;
                        break;
                    }
                }
                break;
            }
            case 46: {
                switch (n2) {
                    case 1: {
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
                        // Steps over the row of the team's keeper, because handleKeys then moves
                        // one more row.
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
                if (GameScreen.gameMode != 6 && GameScreen.gameMode != 7 && GameScreen.gameMode != 4) {
                    if (n2 == 8) {
                        // Wraps from the last filled slot back to slot 0.
                        if (GameScreen.selectedIndex < GameScreen.availableBowlers.length - 1 && GameScreen.availableBowlers[GameScreen.selectedIndex + 1] == -1) {
                            GameScreen.selectedIndex = 0;
                            n2 = 0;
                            GameScreen.redrawFrames = 1;
                            b = true;
                        }
                    }
                    else if (n2 == 4 && GameScreen.selectedIndex == 0) {
                        int j;
                        // Finds the last slot that is not -1.
                        for (j = GameScreen.availableBowlers.length - 1; GameScreen.availableBowlers[j] == -1; --j) {}
                        GameScreen.selectedIndex = j;
                        n2 = 0;
                        GameScreen.redrawFrames = 1;
                        b = true;
                    }
                    break;
                }
                if (n2 == 4) {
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
                    b = true;
                }
                else if (n2 == 8) {
                    ++GameScreen.selectedIndex;
                    while (true) {
                        // At the end of the filled slots it wraps to 0, then skips bowlers the
                        // mode does not allow.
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
                    b = true;
                }
                break;
            }
            case 63: {
                if (n2 == 1) {
                    GameCanvas.battingSide = 0;
                    GameScreen.rightPageShown = false;
                    GameScreen.redrawFrames = 1;
                }
                else if (n2 == 2) {
                    GameCanvas.battingSide = 1;
                    GameScreen.rightPageShown = true;
                    GameScreen.redrawFrames = 1;
                }
                break;
            }
        }
        // Rebuilds the help panel for the row the selection is about to reach, using the same wrap
        // rule as handleKeys.
        if (n2 == 4 || n2 == 8) {
            int n3;
            if (n2 == 4) {
                if ((n3 = GameScreen.selectedIndex - 1) < 0) {
                    n3 = GameScreen.itemCount - 1;
                }
            }
            else if ((n3 = GameScreen.selectedIndex + 1) >= GameScreen.itemCount) {
                n3 = 0;
            }
            buildPanel(n, n3);
        }
        return b;
    }
    
    // Renders the scrolling help text of the highlighted menu item into an off-screen image
    private static void buildPanel(final int n, final int n2) {
        int n3 = 0;
        switch (n) {
            case 0:
            case 4: {
                n3 = getItemOffset(49, n2);
                break;
            }
            case 1: {
                n3 = getItemOffset(48, n2);
                break;
            }
            case 2: {
                n3 = getItemOffset(2, n2);
                break;
            }
            case 5: {
                n3 = getItemOffset(0, n2);
                break;
            }
            case 6: {
                n3 = getItemOffset(1, n2);
                break;
            }
            case 56: {
                n3 = getItemOffset(3, n2);
                break;
            }
        }
        final int measureEntry = measureEntry(0, n3);
        GameScreen.panelImage = null;
        // Image.createImage throws for zero width, so the help text must not be empty. It is drawn
        // 2 pixels up to fit the shorter image.
        GameScreen.panelImage = Image.createImage(measureEntry, GameScreen.lineHeights[0] - 2);
        GameScreen.panelGraphics = GameScreen.panelImage.getGraphics();
        GameScreen.panelGraphics.setColor(83, 139, 106);
        GameScreen.panelGraphics.fillRect(0, 0, measureEntry, GameScreen.lineHeights[0] - 2);
        drawEntryAt(GameScreen.panelGraphics, n3, 0, -2, 20, false);
    }
    
    private static void drawScreenContent(final Graphics graphics, final int n) {
        // The frame image is drawn only while it is at least partly on screen.
        if (GameScreen.transitionX < 128) {
            graphics.drawImage(GameScreen.menuFrames[GameScreen.transitionIndex], GameScreen.transitionX, 128, 36);
        }
        switch (n) {
            case 46:
            case 63: {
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
                // Fireworks are not shown on screen 61 in mode 2.
                if (n == 61 && GameScreen.gameMode == 2) {
                    return;
                }
                final int[][] array = { { 236, 255, 25 }, { 246, 0, 232 }, { 238, 45, 0 }, { 63, 221, 1 }, { 255, 132, 33 } };
                // A new burst starts from a random point each time the timer runs out.
                if (GameScreen.particleTimer <= 0) {
                    final int n2 = GameCanvas.randomInRange(20, 88);
                    final int n3 = GameCanvas.randomInRange(32, 108);
                    GameScreen.particleColor = GameCanvas.randomInRange(1, 5) - 1;
                    startParticles(n2, n3, 50, 3, 50);
                }
                graphics.setColor(array[GameScreen.particleColor][0], array[GameScreen.particleColor][1], array[GameScreen.particleColor][2]);
                updateParticles(graphics, 50, 2);
                break;
            }
            default: {
                return;
            }
        }
        // Only the animated screens ask for another frame.
        GameScreen.redrawFrames = 1;
    }
    
    /**
     * Starts n3 particles at (n, n2) in 16.16 fixed point. Horizontal speed is about ±3 pixels per
     * frame. With n4 = 3, vertical speed ranges from about 8 pixels up to 2 pixels down per frame.
     * n5 frames is the burst's life.
     */
    public static void startParticles(final int n, final int n2, final int n3, final int n4, final int n5) {
        GameScreen.particleTimer = n5;
        for (int i = 0; i < n3; ++i) {
            GameScreen.particles[i][0] = n << 16;
            GameScreen.particles[i][1] = n2 << 16;
            GameScreen.particles[i][2] = GameCanvas.randomInRange(256, 1792) - 1024 << 8;
            GameScreen.particles[i][3] = -GameCanvas.randomInRange(n4 - 5 << 8, n4 + 5 << 8) << 8;
        }
    }
    
    public static void updateParticles(final Graphics graphics, final int i, final int n) {
        if (GameScreen.particleTimer > 0) {
            graphics.setClip(0, 0, 128, 128);
            for (int j = 0; j < i; ++j) {
                // Gravity adds 12288 / 65536, about 0.19 pixels per frame to vertical speed.
                GameScreen.particles[j][3] += 12288;
                GameScreen.particles[j][0] += GameScreen.particles[j][2];
                GameScreen.particles[j][1] += GameScreen.particles[j][3];
                graphics.fillRect((GameScreen.particles[j][0] >> 16) - (n >> 1), (GameScreen.particles[j][1] >> 16) - (n >> 1), n, n);
            }
        }
        // Counts below zero, which triggers the next burst in drawScreenContent.
        --GameScreen.particleTimer;
    }
    
    /**
     * Extra drawing for a table item, by its draw id n2, at (n3, n4). b marks the selected row and
     * adds the blinking cursor. The result is always 0.
     */
    private static int drawScreenItem(final Graphics graphics, final int n, final int n2, final int n3, int n4, final boolean b) {
        // Corner positions of the four arrows around the picture centred at (64, 64).
        final int[][] array = { { 64 - (GameCanvas.ballArrowsRects[0] >> 1), 64 - (GameCanvas.ballArrowsRects[49] >> 1) - GameCanvas.ballArrowsRects[1] }, { 64 + (GameCanvas.ballArrowsRects[48] >> 1), 64 - (GameCanvas.ballArrowsRects[7] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[12] >> 1), 64 + (GameCanvas.ballArrowsRects[49] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[48] >> 1) - GameCanvas.ballArrowsRects[18], 64 - (GameCanvas.ballArrowsRects[19] >> 1) } };
        final int entryOffset = getEntryOffset(91, 0);
        final int measureEntry = measureEntry(GameScreen.fontIndex, entryOffset);
        switch (n2) {
            case 6: {
                final int n5 = GameScreen.lineHeights[0] << 1;
                drawBallArrows(graphics, n5);
                setFontIndex(0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(18, 0), 64, array[0][1] - 5 + n5, 33, true);
                drawEntryAt(graphics, getItemOffset(18, 1), array[1][0] + GameCanvas.ballArrowsRects[6] + 5, array[1][1] + n5, 20, true);
                drawEntryAt(graphics, getItemOffset(18, 2), 64, array[2][1] + n5 + GameCanvas.ballArrowsRects[13] + 5, 17, true);
                drawEntryAt(graphics, getItemOffset(18, 3), array[3][0] - GameCanvas.ballArrowsRects[18] - 5, array[3][1] + n5, 10, true);
                break;
            }
            case 7: {
                final int n8 = GameScreen.lineHeights[0] * 3 + 2;
                drawBallArrows(graphics, n8);
                setFontIndex(0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(18, 4), 64, array[0][1] - 3 - GameScreen.lineHeights[0] + n8, 33, true);
                drawEntryAt(graphics, getItemOffset(18, 5), 64, array[0][1] - 3 + n8, 33, true);
                drawEntryAt(graphics, getItemOffset(19, 5), array[1][0] + GameCanvas.ballArrowsRects[6] + 3 + 2, array[1][1] + n8, 20, true);
                drawEntryAt(graphics, getItemOffset(19, 6), 64, array[2][1] + GameCanvas.ballArrowsRects[13] + 3 + n8, 17, true);
                drawEntryAt(graphics, getItemOffset(19, 4), array[3][0] - GameCanvas.ballArrowsRects[18] - 3, array[3][1] + n8, 24, true);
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
                // Rows 8 to 19 are a list of 12 icons scrolled by menuScroll. Each row moves down
                // by its icon height plus 5 pixels for each slot. For example, height 10 puts slot
                // 3 45 pixels lower.
                final int n6 = n2 - 8 + GameScreen.menuScroll;
                if (n6 < 12) {
                    final int n7 = n6 * 6;
                    n4 += (GameCanvas.deliveryIconRects[n7 + 1] + 5) * n6 - (GameCanvas.deliveryIconRects[n7 + 1] + 5) * GameScreen.menuScroll;
                    // Rows that would reach y 116 are not drawn.
                    if (n4 + GameCanvas.deliveryIconRects[n7 + 1] < 116) {
                        graphics.setClip(10, n4, GameCanvas.deliveryIconRects[n7], GameCanvas.deliveryIconRects[n7 + 1]);
                        graphics.drawImage(GameCanvas.deliveryIconImage, 10 - GameCanvas.deliveryIconRects[n7 + 2], n4 - GameCanvas.deliveryIconRects[n7 + 3], 20);
                        graphics.setClip(0, 0, 128, 128);
                        drawEntryAt(graphics, getItemOffset(17, n6), 10 + GameCanvas.deliveryIconRects[n7] + 5, n4 + (GameCanvas.deliveryIconRects[n7 + 1] >> 1), 36, true);
                        drawEntryAt(graphics, getItemOffset(23, array2[n6] - 1), 10 + GameCanvas.deliveryIconRects[n7] + 5, n4 + (GameCanvas.deliveryIconRects[n7 + 1] >> 1), 20, true);
                    }
                }
                GameScreen.showScrollIndicator = 1;
                break;
            }
            case 20: {
                // Leaves GameCanvas.currentBowler at 11 after drawing.
                GameCanvas.currentBowler = 6;
                for (int l = 0; l < 2; ++l) {
                    setFontIndex(0);
                    drawEntryAt(graphics, getItemOffset(5, l), n3, n4, 20, true);
                    GameCanvas.drawDeliveryPanel(graphics, n4 + GameScreen.lineHeights[GameScreen.fontIndex]);
                    n4 += GameScreen.lineHeights[0] + 37;
                    GameCanvas.currentBowler = 11;
                }
                break;
            }
            case 25: {
                final int entryOffset2 = getEntryOffset(76, 0);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, entryOffset2, 64, n4, 17, true);
                break;
            }
            case 27: {
                GameCanvas.drawFrame(graphics, 10, n4 - GameScreen.lineHeights[GameScreen.fontIndex] * 2, 108, GameScreen.lineHeights[GameScreen.fontIndex] * 13);
                graphics.setClip(0, 0, 128, 128);
                for (int k = 0; k < 9; ++k) {
                    drawEntryAt(graphics, getItemOffset(7, GameScreen.lineLengths[0] * 10 + k), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex] * k, 17, false);
                }
                // The banner is shown for challenges that are still locked or already won. It uses
                // entry 114 for a won challenge and 101 otherwise.
                if (GameScreen.lineLengths[0] >= GameScreen.unlockedCount || GameScreen.challengesWon[GameScreen.lineLengths[0]] == 1) {
                    final int n10 = n4 + GameScreen.lineHeights[1] * 9 + 1;
                    graphics.setColor(83, 139, 106);
                    graphics.fillRect(0, n10, 128, GameScreen.lineHeights[0]);
                    graphics.setColor(24, 65, 49);
                    graphics.fillRect(0, n10 - 1, 128, 1);
                    graphics.fillRect(0, n10 + GameScreen.lineHeights[0], 128, 1);
                    setFontIndex(0);
                    drawEntryAt(graphics, getEntryOffset((GameScreen.challengesWon[GameScreen.lineLengths[0]] == 1) ? 114 : 101, 0), 64, n4 + GameScreen.lineHeights[1] * 9, 17, false);
                }
                GameScreen.redrawFrames = 1;
                break;
            }
            case 39: {
                final int[][] array10 = { { 54, 13 }, { 102, 40 }, { 80, 24 }, { 77, 22 }, { 31, 23 }, { 65, 36 }, { 110, 41 }, { 82, 27 } };
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[0]), 64, n4, 17, true);
                final int n11 = n4 + GameScreen.lineHeights[GameScreen.fontIndex];
                drawEntryAt(graphics, getEntryOffset(90, 0), 64, n11, 17, true);
                final int n12 = n11 + GameScreen.lineHeights[GameScreen.fontIndex];
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[1]), 64, n12, 17, true);
                final int n13 = n12 + GameScreen.lineHeights[GameScreen.fontIndex];
                graphics.setColor(73, 108, 82);
                graphics.fillRect(0, n13, 128, 1);
                graphics.setColor(140, 170, 148);
                graphics.fillRect(0, n13 + 1, 128, 1);
                graphics.setColor(52, 123, 68);
                graphics.fillRect(0, n13 + 2, 128, 1);
                int n14 = n13 + ((GameScreen.lineHeights[GameScreen.fontIndex] >> 1) - 2);
                graphics.drawImage(GameScreen.mapImage, 64, n14, 17);
                // The marker cycles through 4 frames, changing every 4 calls.
                final int n15 = GameScreen.markerFrame * 6;
                final int n16 = 6 + array10[GameScreen.hostTeam][0] - (GameScreen.markerBounds[n15] >> 1);
                final int n17 = n14 + array10[GameScreen.hostTeam][1] - (GameScreen.markerBounds[n15 + 1] >> 1);
                graphics.setClip(n16, n17, GameScreen.markerBounds[n15], GameScreen.markerBounds[n15 + 1]);
                graphics.drawImage(GameScreen.markerImage, n16 - GameScreen.markerBounds[n15 + 2], n17 - GameScreen.markerBounds[n15 + 3], 20);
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
                final int n18 = n14 + ((GameScreen.lineHeights[GameScreen.fontIndex] >> 1) - 4);
                final int entryOffset3 = getEntryOffset(94, 0);
                drawEntryAt(graphics, entryOffset3, 0, n18, 20, true);
                final int measureEntry2 = measureEntry(GameScreen.fontIndex, entryOffset3);
                drawEntryAt(graphics, getItemOffset(24, GameScreen.hostTeam), measureEntry2, n18, 20, true);
                n4 = n18 + (GameScreen.lineHeights[GameScreen.fontIndex] - 2);
                final int entryOffset4 = getEntryOffset(95, 0);
                drawEntryAt(graphics, entryOffset4, 0, n4, 20, true);
                final int measureEntry3 = measureEntry(GameScreen.fontIndex, entryOffset4);
                drawEntryAt(graphics, getItemOffset(25, GameCanvas.pitchType), measureEntry3, n4, 20, true);
                break;
            }
            case 41: {
                drawTableBar(graphics, 0, n4 + 1, 64, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(13, 0), 5, n4 - 1, 20, false);
                for (int n59 = 0; n59 < 2; ++n59) {
                    final int n60 = 64 + 32 * n59;
                    drawTableBar(graphics, n60, n4 + 1, 32, 2);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(12, n59), n60 + 16, n4 - 1, 17, false);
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
                n4 -= 2;
                // Bar style 3 marks the row being moved, 5 the selected row, and 0 or 1 the other
                // rows depending on the draw id.
                final int n61 = (n2 - 42 == GameScreen.swapSource) ? 3 : ((n2 - 42 == GameScreen.selectedIndex) ? 5 : ((n2 - 53 >= 0) ? 0 : 1));
                drawTableBar(graphics, 0, n4 + 1, 64, n61);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[0] * 14 + GameScreen.squadOrder[n2 - 42]), 5, n4 - 1, 20, false);
                for (int n62 = 0; n62 < 2; ++n62) {
                    final int n63 = 64 + 32 * n62;
                    drawTableBar(graphics, n63, n4 + 1, 32, n61);
                    int n64;
                    int[] stats;
                    int n65;
                    if (n62 == 0) {
                        n64 = GameCanvas.battingStats[GameScreen.squadOrder[n2 - 42]][1] + GameCanvas.battingStats[GameScreen.squadOrder[n2 - 42]][2];
                        stats = GameCanvas.battingStats[GameScreen.squadOrder[n2 - 42]];
                        n65 = 3;
                    }
                    else {
                        n64 = GameCanvas.bowlingStats[GameScreen.squadOrder[n2 - 42]][0] + GameCanvas.bowlingStats[GameScreen.squadOrder[n2 - 42]][1];
                        stats = GameCanvas.bowlingStats[GameScreen.squadOrder[n2 - 42]];
                        n65 = 2;
                    }
                    // rounded average of the three ratings
                    final int n66 = n64 + stats[n65] << 1;
                    int n67;
                    // The shift binds after the sum, so n66 is twice the sum s. This rounds s / 3
                    // to the nearest integer: 23 gives 8, 22 gives 7, 20 gives 7.
                    if ((n66 / 3 & 0x1) == 0x1) {
                        n67 = (n66 >> 1) / 3;
                        ++n67;
                    }
                    else {
                        n67 = (n66 >> 1) / 3;
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawNumber(graphics, n67, n63 + 16, n4 - 1, 17);
                }
                break;
            }
            case 58: {
                drawTableBar(graphics, 0, n4 + 1, 96, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[GameCanvas.battingSide]), 5, n4 - 1, 20, false);
                drawTableBar(graphics, 96, n4 + 1, 32, 2);
                graphics.setClip(0, 0, 128, 128);
                --n4;
                drawEntryAt(graphics, getEntryOffset(91, 0), 112, n4, 17, false);
                drawNumber(graphics, GameCanvas.teamRuns[GameCanvas.battingSide], 112 - measureEntry + (measureEntry >> 1) + 1, n4, 24);
                drawNumber(graphics, GameCanvas.teamWickets[GameCanvas.battingSide], 112 + measureEntry - (measureEntry >> 1), n4, 20);
                break;
            }
            case 59: {
                drawTableBar(graphics, 0, n4 + 1, 96, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(14, 0), 5, n4 - 1, 20, false);
                drawTableBar(graphics, 96, n4 + 1, 32, 2);
                final int itemOffset = getItemOffset(14, 5);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, itemOffset, 112, n4 - 1, 17, false);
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
                // Screen 47 numbers these rows from 60, and other screens from 109.
                final int n13 = n2 - ((n == 47) ? 60 : 109);
                drawTableBar(graphics, 0, n4 + 1, 96, (!GameScreen.inningsOver && (n13 == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]) || n13 == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]))) ? 5 : ((GameCanvas.batsmenNotOut[GameCanvas.battingSide][n13] == 0) ? 0 : 1));
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[GameCanvas.battingSide] * 14 + GameScreen.battingOrders[GameCanvas.battingSide][n13]), 5, n4 - 1, 20, false);
                drawTableBar(graphics, 96, n4 + 1, 32, (!GameScreen.inningsOver && (n13 == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]) || n13 == GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]))) ? 5 : ((GameCanvas.batsmenNotOut[GameCanvas.battingSide][n13] == 0) ? 4 : 3));
                final int a_16 = GameCanvas.findSlot(GameCanvas.batsmenAtCrease[0]);
                final int a_17 = GameCanvas.findSlot(GameCanvas.batsmenAtCrease[1]);
                // Scores are shown down to the later of the two batters at the crease, or to
                // deepestBatterSlot once inningsOver is set.
                final int n15 = (a_16 > a_17) ? a_16 : a_17;
                int n16 = 0;
                try {
                    if (GameScreen.inningsOver) {
                        n16 = GameCanvas.deepestBatterSlot[GameCanvas.battingSide];
                    }
                    else {
                        n16 = n15;
                    }
                }
                catch (Exception ex) {
                    n16 = n15;
                }
                if (n13 <= n16) {
                    --n4;
                    final int n17 = GameCanvas.batsmanRuns[GameCanvas.battingSide][n13];
                    graphics.setClip(0, 0, 128, 128);
                    drawNumber(graphics, n17, 123, n4, 24);
                    if (GameCanvas.dismissalTypes[GameCanvas.battingSide][n13] >= 0) {
                        drawEntryAt(graphics, getItemOffset(27, GameCanvas.dismissalTypes[GameCanvas.battingSide][n13]), 101, n4, 20, false);
                    }
                }
                break;
            }
            case 74: {
                // coin toss animation
                final int n20 = GameScreen.coinFrame * 6;
                final int n21 = 64 - (GameScreen.coinBounds[n20 + 4] & 0xFF);
                final int n22 = GameScreen.coinY - 10 - (GameScreen.coinBounds[n20 + 5] & 0xFF);
                graphics.setClip(n21, n22, GameScreen.coinBounds[n20] & 0xFF, GameScreen.coinBounds[n20 + 1] & 0xFF);
                graphics.drawImage(GameScreen.coinImage, n21 - (GameScreen.coinBounds[n20 + 2] & 0xFF), n22 - (GameScreen.coinBounds[n20 + 3] & 0xFF), 20);
                // Phase 0 rises 5 pixels per frame until off the top, phase 1 falls back to y 64,
                // and phase 2 is settled.
                if (GameScreen.coinPhase < 2) {
                    --GameScreen.coinFrameTimer;
                    if (GameScreen.coinFrameTimer == 0) {
                        GameScreen.coinFrameTimer = 1;
                        ++GameScreen.coinFrame;
                        if (GameScreen.coinPhase == 0) {
                            GameScreen.coinY -= 5;
                            if (GameScreen.coinY + (GameScreen.coinBounds[1] & 0xFF) <= 0) {
                                GameScreen.coinPhase = 1;
                                // Restarts on frame 5 or 11, one step before a face frame.
                                GameScreen.coinFrame = GameCanvas.randomInRange(1, 2) * 6 - 1;
                                GameScreen.coinY = 0;
                            }
                        }
                        else if (GameScreen.coinPhase == 1) {
                            GameScreen.coinY += 5;
                            if (GameScreen.coinY >= 64) {
                                // Lands only on face frame 0 or 6.
                                if (GameScreen.coinFrame == 0 || GameScreen.coinFrame == 6 || GameScreen.coinFrame > 11) {
                                    GameScreen.coinPhase = 2;
                                }
                                GameScreen.coinY = 64;
                            }
                        }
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
                // The user's call matched, so the user chooses on screen 50. Otherwise the
                // opponent's choice is shown.
                if ((GameScreen.coinFrame == 0 && GameScreen.coinCall == 0) || (GameScreen.coinFrame == 6 && GameScreen.coinCall == 1)) {
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getEntryOffset(96, 0), 64, n4, 17, false);
                    drawEntryAt(graphics, getEntryOffset(97, 0), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex], 17, false);
                    GameScreen.nextScreen = 50;
                    break;
                }
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[1]), 64, n4, 17, false);
                drawEntryAt(graphics, getEntryOffset(104, 0), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex], 17, false);
                drawEntryAt(graphics, getEntryOffset(105, 0), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex] * 2, 17, false);
                drawEntryAt(graphics, getEntryOffset((GameCanvas.userBatting == 1) ? 82 : 83, 0), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex] * 3, 17, false);
                break;
            }
            case 78: {
                drawTableBar(graphics, 0, n4 + 1, 64, 2);
                graphics.setClip(0, 0, 128, 128);
                drawEntryAt(graphics, getItemOffset(13, 0), 5, n4 - 1, 20, false);
                for (int n23 = 0; n23 < 4; ++n23) {
                    final int n24 = 64 + 16 * n23;
                    drawTableBar(graphics, n24, n4 + 1, 16, 2);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(13, n23 + 1), n24 + 8, n4 - 1, 17, false);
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
                if (GameScreen.availableBowlers[n2 - 79] != -1) {
                    n4 -= 2;
                    final int n25 = ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[n2 - 79])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[n2 - 79]))) ? 3 : ((n2 - 79 == GameScreen.selectedIndex) ? 5 : ((n2 - 79) % 2));
                    drawTableBar(graphics, 0, n4 + 1, 64, n25);
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(10, GameCanvas.sideTeams[0] * 14 + GameScreen.availableBowlers[n2 - 79]), 5, n4 - 1, 20, false);
                    for (int n26 = 0; n26 < 3; ++n26) {
                        final int n27 = 64 + 16 * n26;
                        drawTableBar(graphics, n27, n4 + 1, 16, n25);
                        graphics.setClip(0, 0, 128, 128);
                        drawNumber(graphics, GameCanvas.bowlingStats[GameScreen.availableBowlers[n2 - 79]][0 + n26], n27 + 8, n4 - 1, 17);
                    }
                    drawTableBar(graphics, 112, n4 + 1, 16, ((GameScreen.gameMode == 6 && !GameCanvas.isPaceBowler(GameScreen.availableBowlers[n2 - 79])) || (GameScreen.gameMode == 7 && GameCanvas.isPaceBowler(GameScreen.availableBowlers[n2 - 79]))) ? 3 : ((n2 - 79 == GameScreen.selectedIndex) ? 5 : (4 - (n2 - 79) % 2)));
                    final int n28 = GameCanvas.bowlingStats[GameScreen.availableBowlers[n2 - 79]][0] + GameCanvas.bowlingStats[GameScreen.availableBowlers[n2 - 79]][1] + GameCanvas.bowlingStats[GameScreen.availableBowlers[n2 - 79]][2] << 1;
                    int n29;
                    if ((n28 / 3 & 0x1) == 0x1) {
                        n29 = (n28 >> 1) / 3;
                        ++n29;
                    }
                    else {
                        n29 = (n28 >> 1) / 3;
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawNumber(graphics, n29, 120, n4 - 1, 17);
                }
                break;
            }
            case 88: {
                graphics.drawImage(GameScreen.pitchImage, 64, 64, 3);
                GameCanvas.fielderSet = GameScreen.lineLengths[0];
                final int[] project = GameCanvas.projectPoint(0, 1949, 0);
                graphics.setColor(GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][0], GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][1], GameCanvas.palette[GameCanvas.sideTeams[1 - GameCanvas.battingSide]][2]);
                graphics.fillRect(project[0] - 1, project[1] - 1 + 10, 2, 2);
                final int[] project2 = GameCanvas.projectPoint(0, GameCanvas.isPaceBowler(GameCanvas.currentBowler) ? -3384 : -2256, 0);
                graphics.fillRect(project2[0] - 1, project2[1] - 1 + 10, 2, 2);
                for (int index = 0; index < 9; ++index) {
                    // 9 fielders per formation with an x,y pair each, x mirrored. The 252 shorts
                    // hold 14 formations.
                    final int[] project3 = GameCanvas.projectPoint(-GameScreen.fielderPositions[GameCanvas.fielderSet * 9 * 2 + index * 2], GameScreen.fielderPositions[GameCanvas.fielderSet * 9 * 2 + index * 2 + 1], 0);
                    graphics.fillRect(project3[0] - 1, project3[1] - 1 + 10, 2, 2);
                }
                GameScreen.redrawFrames = 1;
                setFontIndex(1);
                break;
            }
            case 97:
            case 98:
            case 99:
            case 100: {
                final int n11 = n2 - 97;
                if (GameScreen.tournamentTeams[n11 * 2] != -1) {
                    // The opponent is whichever team shares a pair with the user's team.
                    if (GameScreen.tournamentTeams[n11 * 2] == GameCanvas.sideTeams[0] || GameScreen.tournamentTeams[n11 * 2 + 1] == GameCanvas.sideTeams[0]) {
                        if (GameScreen.tournamentTeams[n11 * 2] == GameCanvas.sideTeams[0]) {
                            GameCanvas.sideTeams[1] = GameScreen.tournamentTeams[n11 * 2 + 1];
                        }
                        else {
                            GameCanvas.sideTeams[1] = GameScreen.tournamentTeams[n11 * 2];
                        }
                    }
                    graphics.setClip(0, 0, 128, 128);
                    drawEntryAt(graphics, getItemOffset(9, GameScreen.tournamentTeams[n11 * 2]), 44, n4, 24, true);
                    drawEntryAt(graphics, getEntryOffset(90, 0), 64, n4, 17, true);
                    drawEntryAt(graphics, getItemOffset(9, GameScreen.tournamentTeams[n11 * 2 + 1]), 84, n4, 20, true);
                }
                break;
            }
            case 102: {
                n4 += GameScreen.lineHeights[GameScreen.fontIndex] * 4;
                for (int n18 = 0; n18 < 5; ++n18) {
                    drawEntryAt(graphics, getItemOffset(20, GameScreen.lineLengths[0] * 5 + n18), 64, n4 + GameScreen.lineHeights[GameScreen.fontIndex] * n18, 17, true);
                }
                GameScreen.redrawFrames = 1;
                break;
            }
            case 104: {
                n4 += GameScreen.lineHeights[GameScreen.fontIndex] * 4;
                drawEntryAt(graphics, getItemOffset(22, GameScreen.lineLengths[0]), 64, n4, 17, true);
                GameScreen.redrawFrames = 1;
                break;
            }
            case 106: {
                for (int n19 = 0; n19 < 2; ++n19) {
                    drawEntryAt(graphics, getItemOffset(8, GameCanvas.sideTeams[n19]), 64, n4, 17, false);
                    final int n20 = n4 + (GameScreen.lineHeights[0] + 3);
                    drawSideScore(graphics, n19, n20 - 2);
                    n4 = n20 + GameScreen.lineHeights[0];
                }
                if (GameCanvas.teamRuns[0] == GameCanvas.teamRuns[1]) {
                    drawEntryAt(graphics, getItemOffset(26, GameScreen.tieBreakReason), 64, n4, 17, true);
                }
                break;
            }
            case 121: {
                graphics.setClip(0, GameScreen.lineHeights[2] + 10, 128, 128 - (GameScreen.lineHeights[2] << 1) - 10);
                for (int n30 = 0; n30 < 9; ++n30) {
                    drawEntryAt(graphics, getItemOffset(50, n30), 64, GameScreen.creditsOffset + GameScreen.lineHeights[0] * n30, 17, false);
                }
                --GameScreen.creditsOffset;
                // Credits scroll up one pixel per frame and stop once the block's middle reaches y
                // 64.
                if (GameScreen.creditsOffset + (GameScreen.lineHeights[0] * 9 >> 1) <= 64) {
                    ++GameScreen.creditsOffset;
                }
                break;
            }
        }
        switch (n) {
            case 46: {
                if (GameScreen.rightPageShown) {
                    drawPlayerCard(graphics, 27, GameScreen.squadOrder[GameScreen.selectedIndex]);
                }
                break;
            }
        }
        // The selection cursor has 3 frames and changes every second call.
        if (b && n != 41 && n != 51 && n != 57 && n != 58 && n != 46 && n != 52 && n != 47) {
            --GameScreen.blinkTimer;
            if (GameScreen.blinkTimer < 0) {
                GameScreen.blinkTimer = 1;
                ++GameScreen.blinkFrame;
                if (GameScreen.blinkFrame > 2) {
                    GameScreen.blinkFrame = 0;
                }
            }
            final int n31 = GameScreen.blinkFrame * 4;
            graphics.setClip(6, n4 + 3, GameScreen.cursorBounds[n31], GameScreen.cursorBounds[n31 + 1]);
            graphics.drawImage(GameScreen.cursorImage, 6 - GameScreen.cursorBounds[n31 + 2], n4 + 3 - GameScreen.cursorBounds[n31 + 3], 20);
            GameScreen.redrawFrames = 1;
            graphics.setClip(0, 0, 128, 128);
        }
        if (b || n == 40 || n == 7 || n == 8 || n == 9 || n == 10 || n == 14 || n == 11 || n == 12 || n == 13 || n == 41 || n == 42 || n == 53 || n == 57 || n == 58) {
            int n104 = 0;
            switch (GameScreen.transitionIndex) {
                case 0: {
                    n104 = 64;
                    break;
                }
            }
            // Frame slide: state 3 moves out 30 pixels per frame to x 160. State 0 moves in by 30
            // per frame, and state 1 brakes by 20 per frame until it rests at x 59 in state 2. For
            // example, from 160: 130, 100, 70, 40, then 30, 40, 70, clamped to 59.
            switch (GameScreen.transitionState) {
                case 0: {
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
                    GameScreen.transitionX += (GameScreen.transitionVel = 30);
                    // Only these screens slide back in. The others leave the frame off screen.
                    if (GameScreen.transitionX > 160) {
                        switch (n) {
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
                        if (n == 42 || n == 1 || n == 4 || n == 0 || n == 2 || n == 5 || n == 6 || n == 56) {
                            GameScreen.transitionState = 0;
                        }
                    }
                    break;
                }
            }
        }
        if (b && (n == 1 || n == 4 || n == 0 || n == 2 || n == 5 || n == 6 || n == 56)) {
            final int n105 = 128 - GameScreen.lineHeights[0] * 3 + 5;
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(83, 139, 106);
            graphics.fillRect(0, n105, 128, GameScreen.lineHeights[0]);
            graphics.setColor(24, 65, 49);
            graphics.fillRect(0, n105 - 1, 128, 1);
            graphics.fillRect(0, n105 + GameScreen.lineHeights[0], 128, 1);
            graphics.drawImage(GameScreen.panelImage, GameScreen.panelX, n105 + 1, 20);
            GameScreen.panelX -= 2;
            // The help text scrolls 2 pixels left per frame and restarts from the right edge once
            // it has fully left.
            if (GameScreen.panelX + GameScreen.panelImage.getWidth() <= 0) {
                GameScreen.panelX = 128;
            }
            GameScreen.redrawFrames = 1;
        }
        return 0;
    }
    
    // Draws a table bar from a left cap, repeated middle pieces and a right cap
    private static void drawTableBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int n5 = n;
        // Style n4 has three 6-byte records (left cap, middle, right cap), so 108 bytes hold 6
        // styles.
        final int n6 = n4 * 3 * 6;
        graphics.setClip(n5, n2, GameScreen.tableBarBounds[n6], GameScreen.tableBarBounds[n6 + 1]);
        graphics.drawImage(GameScreen.tableBarImage, n5 - GameScreen.tableBarBounds[n6 + 2], n2 - GameScreen.tableBarBounds[n6 + 3], 20);
        final int n7 = n4 * 3 * 6 + 6;
        int n8;
        // The middle piece repeats for as long as it stays clear of the right cap.
        for (int n9 = n; (n8 = n9 + GameScreen.tableBarBounds[n7]) < n + n3 - GameScreen.tableBarBounds[n7 + 6]; n9 = n8) {
            graphics.setClip(n8, n2, GameScreen.tableBarBounds[n7], GameScreen.tableBarBounds[n7 + 1]);
            graphics.drawImage(GameScreen.tableBarImage, n8 - GameScreen.tableBarBounds[n7 + 2], n2 - GameScreen.tableBarBounds[n7 + 3], 20);
        }
        final int n10 = n4 * 3 * 6 + 12;
        final int n11 = n + n3 - GameScreen.tableBarBounds[n10];
        graphics.setClip(n11, n2, GameScreen.tableBarBounds[n10], GameScreen.tableBarBounds[n10 + 1]);
        graphics.drawImage(GameScreen.tableBarImage, n11 - GameScreen.tableBarBounds[n10 + 2], n2 - GameScreen.tableBarBounds[n10 + 3], 20);
    }
    
    /**
     * Player card at y n for player n2. GameCanvas.mode 16 shows the short batting card, and mode 4
     * adds the bowling line.
     */
    public static void drawPlayerCard(final Graphics graphics, int n, final int n2) {
        graphics.setGrayScale(0);
        if (GameCanvas.mode == 16) {
            graphics.fillRect(9, n + 3, 116, 29);
            graphics.setClip(6, n, 116, 29);
            graphics.drawImage(GameScreen.popupImage, 5, n - 8, 20);
            n -= 8;
            graphics.setClip(0, 0, 128, 128);
        }
        else {
            graphics.fillRect(8, n + 3, 118, 74);
            graphics.drawImage(GameScreen.popupImage, 5, n, 20);
        }
        for (int i = 0; i < 3; ++i) {
            drawNumber(graphics, GameCanvas.battingStats[n2][1 + i], 33 + i * 39, n + 24, 20);
        }
        if (GameCanvas.mode == 4) {
            for (int j = 0; j < 3; ++j) {
                drawNumber(graphics, GameCanvas.bowlingStats[n2][0 + j], 33 + j * 39, n + 60, 20);
            }
        }
    }
    
    private static void drawBallArrows(final Graphics graphics, final int n) {
        final int n3 = 64 - (GameCanvas.ballArrowsRects[48] >> 1);
        final int n2 = 64 - (GameCanvas.ballArrowsRects[49] >> 1) + n;
        graphics.setClip(n3, n2, GameCanvas.ballArrowsRects[48], GameCanvas.ballArrowsRects[49]);
        graphics.drawImage(GameCanvas.ballArrowsImage, n3 - GameCanvas.ballArrowsRects[50], n2 - GameCanvas.ballArrowsRects[51], 20);
        final int[][] array = { { 64 - (GameCanvas.ballArrowsRects[0] >> 1), 64 - (GameCanvas.ballArrowsRects[49] >> 1) - GameCanvas.ballArrowsRects[1] }, { 64 + (GameCanvas.ballArrowsRects[48] >> 1), 64 - (GameCanvas.ballArrowsRects[7] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[12] >> 1), 64 + (GameCanvas.ballArrowsRects[49] >> 1) }, { 64 - (GameCanvas.ballArrowsRects[48] >> 1) - GameCanvas.ballArrowsRects[18], 64 - (GameCanvas.ballArrowsRects[19] >> 1) } };
        for (int i = 0; i < 4; ++i) {
            final int n4 = (4 + i) * 6;
            graphics.setClip(array[i][0], array[i][1] + n, GameCanvas.ballArrowsRects[n4], GameCanvas.ballArrowsRects[n4 + 1]);
            graphics.drawImage(GameCanvas.ballArrowsImage, array[i][0] - GameCanvas.ballArrowsRects[n4 + 2], array[i][1] + n - GameCanvas.ballArrowsRects[n4 + 3], 20);
        }
    }
    
    /**
     * Centres side n's score on x 64. The layout width is counted in separator widths from the
     * digit count of the runs. With more than 9 wickets, entry 112 replaces the wickets.
     */
    private static void drawSideScore(final Graphics graphics, final int n, final int n2) {
        final int entryOffset = getEntryOffset(91, 0);
        final int measureEntry = measureEntry(GameScreen.fontIndex, entryOffset);
        int n3;
        if (GameCanvas.teamRuns[n] >= 100) {
            n3 = 3;
        }
        else if (GameCanvas.teamRuns[n] >= 10) {
            n3 = 2;
        }
        else {
            n3 = 1;
        }
        int n4;
        if (GameCanvas.teamWickets[n] <= 9) {
            n4 = (n3 + 10) * measureEntry;
        }
        else {
            n4 = n3 * measureEntry + measureEntry(GameScreen.fontIndex, getEntryOffset(112, 0)) + measureEntry * 3;
        }
        final int n5 = 64 - (n4 >> 1);
        drawNumber(graphics, GameCanvas.teamRuns[n], n5, n2, 20);
        final int n6 = n5 + (n3 * measureEntry + (measureEntry << 1));
        if (GameCanvas.teamWickets[n] <= 9) {
            final int n7 = n6 + measureEntry;
            drawEntryAt(graphics, getEntryOffset(111, 0), n7, n2, 20, false);
            drawNumber(graphics, GameCanvas.teamWickets[n], n7 + measureEntry * 6, n2, 20);
            return;
        }
        drawEntryAt(graphics, getEntryOffset(112, 0), n6 + measureEntry, n2, 20, false);
    }
    
    /**
     * Reads store n into the fields: store 0 holds the options and challenge progress, and the
     * others hold a saved game. Returns 1 if the store opened, even if a later read failed. Values
     * read before a failure are kept.
     */
    private static int loadRecord(final int n) {
        RecordStore openRecordStore = null;
        try {
            if (n >= 0) {
                openRecordStore = RecordStore.openRecordStore(GameScreen.recordNames[n], false);
                final byte[] array = new byte[1024];
                // Uses the first record the enumeration returns. saveRecord leaves exactly one.
                openRecordStore.getRecord(openRecordStore.enumerateRecords(null, null, false).nextRecordId(), array, 0);
                int n2 = 0;
                if (n == 0) {
                    for (int i = 0; i < 2; ++i, n2 += 4) {
                        GameScreen.saveValues[i] = readIntBE(array, n2);
                    }
                    GameScreen.unlockedCount = readIntBE(array, n2);
                    n2 += 4;
                    for (int j = 0; j < 8; ++j, n2 += 4) {
                        GameScreen.challengesWon[j] = readIntBE(array, n2);
                    }
                }
                else {
                    for (int k = 0; k < GameScreen.squadOrder.length; ++k, n2 += 4) {
                        GameScreen.squadOrder[k] = readIntBE(array, n2);
                    }
                    for (int l = 0; l < 2; ++l) {
                        for (int index = 0; index < GameScreen.battingOrders[l].length; ++index, n2 += 4) {
                            GameScreen.battingOrders[l][index] = readIntBE(array, n2);
                        }
                    }
                    GameScreen.gameMode = readIntBE(array, n2);
                    n2 += 4;
                    for (int n3 = 0; n3 < GameScreen.tournamentTeams.length; ++n3, n2 += 4) {
                        GameScreen.tournamentTeams[n3] = readIntBE(array, n2);
                    }
                    GameScreen.winCount = readIntBE(array, n2);
                    n2 += 4;
                    GameScreen.teamsLeft = readIntBE(array, n2);
                    n2 += 4;
                    GameCanvas.loadState(array, n2);
                }
            }
        }
        catch (Exception ex) {}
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
    public static void saveRecord(final int n) {
        RecordStore openRecordStore = null;
        System.gc();
        final byte[] array = new byte[1024];
        int n2 = 0;
        if (n < 0) {
            return;
        }
        if (n == 0) {
            for (int i = 0; i < 2; ++i) {
                n2 = writeIntBE(array, n2, GameScreen.saveValues[i]);
            }
            int writeIntBE = writeIntBE(array, n2, GameScreen.unlockedCount);
            for (int j = 0; j < 8; ++j) {
                writeIntBE = writeIntBE(array, writeIntBE, GameScreen.challengesWon[j]);
            }
        }
        else if (n > 0) {
            for (int k = 0; k < GameScreen.squadOrder.length; ++k) {
                n2 = writeIntBE(array, n2, GameScreen.squadOrder[k]);
            }
            for (int l = 0; l < 2; ++l) {
                for (int index = 0; index < GameScreen.battingOrders[l].length; ++index) {
                    n2 = writeIntBE(array, n2, GameScreen.battingOrders[l][index]);
                }
            }
            int writeIntBE2 = writeIntBE(array, n2, GameScreen.gameMode);
            for (int n3 = 0; n3 < GameScreen.tournamentTeams.length; ++n3) {
                writeIntBE2 = writeIntBE(array, writeIntBE2, GameScreen.tournamentTeams[n3]);
            }
            GameCanvas.saveState(array, writeIntBE(array, writeIntBE(array, writeIntBE2, GameScreen.winCount), GameScreen.teamsLeft));
        }
        try {
            // Deletes the store first so that the recreated store holds a single record. Failures
            // are ignored, and nothing is saved if creation fails.
            RecordStore.deleteRecordStore(GameScreen.recordNames[n]);
        }
        catch (Exception ex) {}
        try {
            openRecordStore = RecordStore.openRecordStore(GameScreen.recordNames[n], true);
            // The record is always the full 1024 bytes, including unused zero padding.
            openRecordStore.addRecord(array, 0, 1024);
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
