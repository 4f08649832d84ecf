/*
 * Draws every screen of the cricket match on a 240x320 canvas and moves the ball through a
 * delivery, with all state held in static fields. drawState picks what to paint from gameState2,
 * whose values are single bits, and subState for the in-between state 8. Painting also advances
 * animation counters, so each paint is one animation step. ballPos holds 16.16 fixed-point ball
 * values. moveBall swings the aim marker in ballPos2 and calls resetPhysics to launch the ball,
 * and resolveHit and checkHold end the ball by calling setScreen. Sprites are drawn by clipping to
 * a rectangle and shifting the whole sheet so the wanted cell lands inside it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private static boolean running;
	private static Thread gameThread;
	public static int activeIndex;
	public static GameScreen gameState;
	public static int mode;
	public static int counter;
	private static int menuCount;
	private static Image cloudImage2;
	private static Image backgroundImage;
	public static boolean paused = false;
	private static Image batsmanImage;
	private static Image boardImage;
	private static Image backdrop;
	private static Image carImage;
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
	private static Image logoImage;
	private static Image footmarksImage;
	private static Image bowlerImage2;
	private static byte[] bowlerData2;
	private static Image[] batterImages;
	private static byte[][] batterFrames;
	public static int gameState2;
	private static int subState;
	private static int cooldown;
	/**
	 * Fixed-point ball state: indices 0 and 1 are ground position, 2 is height and 3 to 5 are the
	 * velocity set by resetPhysics. Index 9 picks six or four in resolveHit, and index 10 is the
	 * rest flag set by checkHold.
	 */
	private static int[] ballPos;
	private static int playerIndex;
	private static int innings;
	public static int[] teamIds = { 0, 1 };
	public static int fielderCount[][] = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	private static int cameraMode;
	private static int animFrame;
	private static int animTick;
	private static int[] batterScores = { 0, 0 };
	private static int teamSlot;
	private static int[] bowlerScores = { 0, 0 };
	private static int carFrame;
	private static int direction;
	private static int aimIndex;
	private static int difficulty;
	/**
	 * Aim marker position in whole units, shifted left by 16 before it is compared with ballPos.
	 */
	private static int[] ballPos2 = { 0, 0 };
	private static int flashTimer;
	private static int bounceTimer;
	private static int drift;
	public static int cellIndex;
	private static int delayA;
	private static int cellSize;
	private static int[][] ballCounters = { { 0, 0 }, { 0, 0 } };
	private static int[][] fielderPositions;
	public static int[][] playerStats;
	public static int[][] levelData3;
	public static int difficulty2;
	public static int[] bestScores = { 0, 0 };
	public static int batStyle;
	public static int currentPlayer;
	public static int[] playCounts = { 0, 0 };
	private static int ballSpeed;
	public static boolean finished;
	public static boolean abortFlag;
	private static int fielderStart;
	private static int lastDecision;
	private static int hintCounter;
	private static int animStep;
	private static int crowdNoise;
	private static int crowdLevel;
	private static int crowdDensity;
	private static int animFrames;
	private static int animVariant;
	private static int animType;
	private static int clock;
	private static int animFrameMark;
	private static int lastSendTick;
	private static boolean catchDone;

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
			if (subState == 1 || subState == 262144
					|| subState == 2 || subState == 524288) {
				drawMap(graphics);
			} else {
				drawScene(graphics);
				switch (subState) {
				case 16:
				case 32:
					drawBoard(graphics, 270);
					break;
				case 64:
				case 128:
				case 512:
				case 1024:
					// Fielders show only while cellSize is within a limit set by delayA: 15 when
					// delayA is 0 and 26 when it is 1. Any other delayA never shows them.
					if ((delayA == 0 && cellSize <= 15)
							|| (delayA == 1 && cellSize <= 26))
						drawFielders(graphics);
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
			drawFielders(graphics);
			drawAnnouncement(graphics);
			break;
		case 1024:
			drawScene(graphics);
			drawAnnouncement(graphics);
			if ((delayA == 0 && cellSize <= 15)
					|| (delayA == 1 && cellSize <= 26)) {
				drawFielders(graphics);
			}
			if (difficulty2 == 1)
				drawTrajectory(graphics);
			break;
		case 2048:
		case 65536:
			drawScene(graphics);
			break;
		case 4096:
			// cameraMode and carFrame are saved before finishInnings and resetGame and put back
			// afterwards. They therefore survive the reset when a tour match goes on to the result
			// screen.
			int savedTourMode = cameraMode;
			int savedTourState = carFrame;
			finishInnings();
			resetGame();
			if (GameScreen.gameMode == 1
					|| GameScreen.gameMode == 2) {
				if (abortFlag || finished) {
					break;
				}
				cameraMode = savedTourMode;
				carFrame = savedTourState;
				setState(16);
				setScreen(33554432);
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
			drawOptions(graphics);
			break;
		case 131072:
		case 33554432:
			if (subState == 1 || subState == 2) {
				drawMap(graphics);
				if (hintCounter != 0) {
					// hintCounter 1 uses the bowlerData2 record at offset 0 and text entry 6, and
					// 2 uses offset 4 and entry 7. Each record is width, height and the cell's x
					// and y in bowlerImage2.
					int hintOffset = hintCounter == 1 ? 0 : 4;
					int hintOffsetTemp = 16;
					int hintIndex = hintCounter == 1 ? 6 : 7;
					int txt = GameScreen.getItemOffset(hintOffsetTemp,
							hintIndex);
					// The frame is right-aligned: it starts at 240 minus width minus 6 and is
					// width+6 wide. A 40-pixel cell gives x 194, width 46, ending at 240.
					int w = 240 - bowlerData2[hintOffset] - 6;
					int h = 0;
					drawFrame(graphics, w, 54, bowlerData2[hintOffset] + 6,
							bowlerData2[hintOffset + 1] + 6 + GameScreen.lineHeights[h]);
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
			drawStack(graphics, animFrames, animVariant, animType);
			break;
		case 1048576:
			drawScene(graphics);
			drawOptions(graphics);
			break;
		case 4194304:
			drawScene(graphics);
			drawPanelSlideOrMenu(graphics);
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
							bestScores[currentPlayer] * 14 + teamIds[teamSlot]),
					6, yc, 20, false);
			GameScreen.drawBox(graphics, 160, teamIds[teamSlot]);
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
				lastSendTick = (int) System.currentTimeMillis();
				catchDone = false;
				break;
			} else if (crowdNoise > 10 && !catchDone) {
				if ((int) System.currentTimeMillis() - lastSendTick > 1000) {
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
					|| (gameState2 == 8 && subState == 16)) {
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
				&& (gameState2 == 32 || (gameState2 == 8 && subState == 32))) {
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
			int aimStackY = y - pieceRects[1] + 0;
			graphics.setClip(aimStackX, aimStackY,
					pieceRects[0],
					pieceRects[1]);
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
		int yg = r7;
		// 16.16 scale factor shrinking the ball with distance
		int zc = 65536 - (ballPos2[1] << 16) / 2256;
		int[] xy = projectCamera(ballPos2[0] + r6, ballPos2[1] + yg, 0);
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
			int index = findSlot(teamIds[innings]);
			fielderCount[currentPlayer][index] -= ballSpeed;
			// An odd ballSpeed sets playerIndex back to innings.
			if (ballSpeed % 2 == 1) {
				playerIndex = innings;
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
			cooldown = 4096;
			setScreen(131072);
			renderBoard(false);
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
			setScreen(batStyle == 1 ? 16384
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
			setScreen(1024);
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
}
