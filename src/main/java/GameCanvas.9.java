/*
 * Draws a 240 by 320 playing scene with its score panels and pop-ups, using static state that all
 * the helpers below share. drawScene paints the ground and footmarks. It then draws each sprite
 * either before or after the ball, depending on the ball's y, so the ball passes in front of or
 * behind each one. It finishes with drawLayers. renderBoard paints three offscreen panel images,
 * and drawLayers stacks them at offsets that updateSlide moves one pixel per call, so renderBoard
 * must run before the panels are shown. Sprites are cut from sheets by clipping to a frame
 * rectangle from a layout table and drawing the whole sheet shifted by that frame's sheet offset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all scene, score and animation state in static fields, so every helper reads and writes
 * the same values and no helper takes the state as arguments.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int level;
    public static int counter;
    private static Image[] backImages;
    /**
     * Two layout tables of six shorts per frame (width, height, sheet x, sheet y, anchor x, anchor
     * y); drawScene picks table 0 or 1 from the ball's x.
     */
    private static short[][] backLayouts;
    private static Image batsmanImage;
    /**
     * Same six-value-per-frame layout as backLayouts, indexed by cameraMode.
     */
    private static short[] batsmanFrames;
    private static Image boardImage;
    private static Image carImage;
    private static byte[] carLayout;
    private static Image background2;
    private static byte[] ballIndicatorData;
    private static Image panelImage;
    private static byte[] crowdData;
    private static Image arrowImage;
    private static Image shadowImage;
    private static byte[] spriteData;
    private static Image logoImage;
    private static Image footmarksImage;
    private static byte[] footmarksData;
    private static Image bowlerImage2;
    private static byte[] bowlerData2;
    private static Image[] blankImages;
    private static Graphics bufferGraphics;
    /**
     * Ball position as x, y, z in 16.16 fixed point; the integer part is taken with a 16-bit shift
     * wherever it is used.
     */
    private static int[] ballPos;
    private static int batsmanOffset;
    private static int batsmanLimit;
    private static int playerIndex;
    public static int[] teamIds = {0, 1};
    /**
     * One row per player, one slot per fielder; -1 marks an unset slot, and drawOptions treats the
     * values 1 and 3 specially.
     */
    public static int[][] fielderState = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static int[][] fielderCount = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int lastSelection;
    private static int cameraMode;
    private static int boardWidth;
    private static int carX;
    private static int carY;
    private static int carFrame;
    private static int dialogX;
    private static int dialogY;
    private static boolean active;
    private static int[][] matchLog;
    private static boolean ballHeld;
    private static int ballsBowled;
    private static int ballStartX;
    private static int direction;
    public static int cellIndex;
    private static int delayA;
    private static int[][] ballCounters = {{0, 0}, {0, 0}};
    private static int[] bowlerX;
    private static int[] bowlerY;
    private static int lastMovedId;
    private static int[] batterStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] bestScores = {0, 0};
    public static int ballsFaced;
    public static int oversBowled;
    public static int batStyle;
    public static int currentPlayer;
    public static int[] playCounts = {0, 0};
    public static int[] roundCounts = {0, 0};
    private static int aimDelta;
    private static int cooldown;
    private static int fielderZone;
    private static int fielderStart;
    public static int aiStrategy;
    private static boolean catchChecked;
    private static boolean catchSuccess;
    private static int animStep;
    /**
     * Vertical offsets of the two lower panel images; drawLayers uses them as y positions and
     * updateSlide steps them.
     */
    private static int[] fieldingWickets = {0, 0};
    private static int animFrame2;
    private static int panelX;
    private static int announcePhase;
    private static int bowlSpin;
    /**
     * Line counts written by wrap, indexed by set and then string number.
     */
    private static byte[][] frameBuffer;
    private static int clock;
    /**
     * Value of clock saved when updateSlide enters a timed phase, so the hold can be measured
     * against it.
     */
    private static int animFrameMark;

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
            int ballY = ballPos[1] >> 0x10;
            if (ballY <= 0x6a4) {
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
        if ((ballPos[1] >> 0x10) <= 0x40c) drawTrack(graphics);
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
            int ballY = ballPos[1] >> 0x10;
            if (ballY > 0x6a4) {
                int basePos = carFrame * 6;
                int selector = ballPos[0] >> 0x10;
                selector = (selector < -0x38) ? 0 : 1;
                graphics.setClip(carX - backLayouts[selector][basePos + 4], carY - backLayouts[selector][basePos + 5], backLayouts[selector][basePos], backLayouts[selector][basePos + 1]);
                graphics.drawImage(backImages[selector], carX - backLayouts[selector][basePos + 4] - backLayouts[selector][basePos + 2], carY - backLayouts[selector][basePos + 5] - backLayouts[selector][basePos + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
        if ((ballPos[1] >> 0x10) > 0x40c) drawTrack(graphics);
        if (((ballPos[1] >> 0x10) > 0x374) && ((boardWidth == 0x374) || (boardWidth == -0x374))) {
            int basePos = cameraMode * 6;
            graphics.setClip(batsmanOffset - batsmanFrames[basePos + 4], batsmanLimit - batsmanFrames[basePos + 5], batsmanFrames[basePos], batsmanFrames[basePos + 1]);
            graphics.drawImage(batsmanImage, batsmanOffset - batsmanFrames[basePos + 4] - batsmanFrames[basePos + 2], batsmanLimit - batsmanFrames[basePos + 5] - batsmanFrames[basePos + 3], Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last so the score panels always cover the field.
        drawLayers(graphics);
    }

    /**
     * With fullRedraw, rebuilds all three panel images; otherwise only blankImages[0], the top
     * bar, is repainted. unit, read from GameScreen, is the horizontal step that the numbers and
     * labels are spaced by.
     */
    private static void renderBoard(boolean fullRedraw) {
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
            bufferGraphics.drawImage(background2, iconX, 2, 0x14);
            iconX += ballIndicatorData[0];
        }
    }

    private static void drawLayers(Graphics drawer) {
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
        
        switch ( animFrame2 ) {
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
        // An unrecognised phase leaves animFrame2 unchanged.
        if (nextAnimFrame2   >= 0) animFrame2 = nextAnimFrame2;
        return;
    }

    /**
     * Draws and advances an announcement panel during phases 0 to 2. In phase 0 it widens by 4
     * pixels per call, in phase 1 it holds for more than 40 ticks, and in phase 2 it narrows by 4
     * until it is no wider than a cap. Phase 3 stops all drawing.
     */
    private static void drawAnnouncement(Graphics g) {
        int nextPhase = -1;
        if ((announcePhase >= 0) && (announcePhase < 3)) {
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
            switch ( announcePhase ) {
                case 0:
                    panelX += 4;
                    if (panelX   >= (0xf0 - (spriteData[0] + 0x16 + 0))) {
                        // Clamps the width so the panel stops spriteData[0] + 22 pixels short of
                        // the full 240.
                        panelX = 0xf0 - (spriteData[0] + 0x16 + 0);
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
            if (nextPhase   >= 0) announcePhase = nextPhase;
        }
        return;
    }

    /**
     * Draws the markers for the two matchLog entries, then up to three sprites from carLayout (six
     * bytes per frame), centred at x 120 and anchored at y dialogX.
     */
    private static void drawTrack(Graphics graphics) {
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
    private static void drawOptions(Graphics g) {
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
        GameScreen.drawNumber(g, fielderCount[currentPlayer][findSlot(teamIds[lastSelection])], 210 - ((int) bowlerData2[frame] + 5) - 15, y, 8 | 16);
        y += GameScreen.lineHeights[0];
        if ((!catchChecked) || (catchSuccess)) {
            // States 1 and 3 are shown on this line as entry 0, with their own entry and the
            // batterStats name moved to the next line.
            eid = GameScreen.getItemOffset(0x1b, (fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 1 || fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 3) ? 0 : fielderState[currentPlayer][findSlot(teamIds[lastSelection])]);
            GameScreen.drawEntryAt(g, eid, 30 + 5, y, 4 | 16, false);
            eid = GameScreen.getItemOffset(0x0a, bestScores[1 - currentPlayer] * 0xe + cellIndex);
            GameScreen.drawEntryAt(g, eid, 210 - ((int) bowlerData2[frame] + 5) - 15, y, 8 | 16, false);
        }
        y += GameScreen.lineHeights[0];
        if (((!catchChecked) || (catchSuccess)) && ((fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 1 || fielderState[currentPlayer][findSlot(teamIds[lastSelection])] == 3))) {
            eid = GameScreen.getItemOffset(0x1b, fielderState[currentPlayer][findSlot(teamIds[lastSelection])]);
            GameScreen.drawEntryAt(g, eid, 30 + 5, y, 4 | 16, false);
            eid = GameScreen.getItemOffset(0x0a, bestScores[1 - currentPlayer] * 0xe + batterStats[lastMovedId]);
            GameScreen.drawEntryAt(g, eid, 210 - ((int) bowlerData2[frame] + 5) - 15, y, 8 | 16, false);
        }
        int ix = 210 - ((int) bowlerData2[frame] + 5);
        // Aligns the image bottom with the box bottom.
        y = 160 + ((henta >> 1) - (int) bowlerData2[frame + 1]);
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
    private static void wrap(byte[][] dst, byte[][] src, int set) {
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

}
