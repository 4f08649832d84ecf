/*
 * Runs one ball-game screen whose entire state lives in static fields shared by every method.
 * stepPhysics advances the ball in ballPos in 16.16 fixed point, adding lateral drift and a
 * first-bounce kick, then damping speed on each floor contact. advanceFielderFrame plays a fielder
 * animation and, on a catch, marks the batter slot as used and picks a follow-up animation.
 * updateBounces and initBounce run a separate two-object bounce in matchLog. advanceItemFrame
 * steps a value counter, and chooseAimIndex picks the offsetTable mark nearest the ball at a
 * trigger line. drawBowlerAnim draws the bowler sprite panel and a coloured meter.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
		
	public static int level;
	public static int counter = 0;
	private static Image cloudImage2;

	private static Image boardImage;
	public static Image backImage;
	// рисунок боулера
	private static Image bowlerImage;
	/**
	 * Per-frame records of 6 bytes read unsigned: clip width, clip height, two source offsets into
	 * bowlerImage and two anchor offsets; byte 0 also sets the side panel width.
	 */
	private static byte[] bowlerData;

	public static int gameState2;
	
	private static int ballSpeed2;

	private static int runnerX;
	private static int batterY;

	private static int panelHalfWidth;

	private static int ballIndex;
	
	private static int actIndex;

	/** массив для хранения координат и скоростей мяча,
	 * 0,1,2 - координаты точки, 3,4,5 - скорости в x,y,z 6,7,8 - предыдущие координаты точки,
	 * 9 - количество коллизий, 10 - если не 0, мяч не обновляется, 11 - ускорение по оси X */
	private static int[] ballPos;

	private static int playerIndex;
	
	/**
	 * Indexed by playerIndex; the value selects the row of playerStats used for batting decisions.
	 */
	public static int[] teamIds = { 0, 1 };
	/**
	 * Rows are selected by currentPlayer with 11 slots each; a catch sets the slot here to 0 and
	 * its fielderState entry to 1.
	 */
	public static int[][] fieldersAvailable = { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1} };
	public static int[][] fielderState = { {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1} };
	/**
	 * Compared against 10, 30 and 49 after a catch to choose how many frames the follow-up
	 * animation has.
	 */
	public static int[][] fielderCount = { {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0} };
	                                        
	private static int lastSelection;
	private static int itemValue;
	
	private static int animIndex;
	private static int itemTick;
	
	private static int chosenItem;
	private static boolean isBatting, isOut;
	
	private static int[] batterScores = { 0, 0 };

	private static int carFrame;

	private static int animSubTick;

	private static int animFrameIndex;

	private static int dialogY;

	private static int animSubTickTwo;

	private static boolean active;

	private static int[][] matchLog;
	
	private static boolean ballHeld;

	private static int balls_bowled_;
	
	private static int dialogTimer;
	
	private static int highlightIndex;

	private static int direction;

	private static int aimIndex;

	private static int difficulty, drift;

	public static int cellIndex;

	private static int delayA;

	private static int bowlerFrame;

	private static int animStep2;
	
	/**
	 * Indexed [fielderStart][row], where row is 0 for negative ball x and 1 otherwise; values
	 * above 5 open a bonus zone at the first bounce.
	 */
	private static int[][] ballCounters = { { 0, 0 }, { 0, 0 } };

	/**
	 * Row fielderStart*2+row gives the x,y centre, in whole units, of the bonus zone tested at the
	 * first bounce.
	 */
	private static int[][] bowlTable = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

	private static int lastMovedId;

	private static boolean awaitingInput;

	/**
	 * Marks as (x, z) pairs in whole units, matched against ballPos x and z shifted down by 16; x
	 * is mirrored when playerStats column 0 is not 1.
	 */
	private static int[][] offsetTable = {
	            { 9, 170 },
	            { -60, 126 },
	            { 50, 126 },
	            { -19, 42 },
	            { 0, 42 },
	            { 0, 42 },
	            { 30, 42 },
	            { 55, 42 } };
	
	public static int[][] playerStats;
	
	public static int[][] levelData3;
	
	public static int difficulty2;
	
	public static int currentPlayer;
	
	private static int aimDelta;
	
	private static int cooldown;
	
	private static int fielderZone;

	public static int palette2;
    
	private static int fielderStart;
    
	private static int bounceFlag;

	private static int animFrames;

	private static int animVariant;

	private static int animType;

	private static int clock;

	private static int animFrameMark;
	
	/**
	 * Target value for each chosenItem 0..8; advanceItemFrame stops stepping once itemValue equals
	 * the entry.
	 */
	public static int[] ballOutcomes = { 31, 15, 39, 8, 23, 61, 69, 53, 46 };
	
	/**
	 * Cycled through in order, wrapping to 0, while chosenItem is -1.
	 */
	public static int[] bowlOutcomes = 
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	        54, 54, 54, 54, 54, 54, 0, 0, 0, 0, 
	        54, 54, 54, 54 };
	
	/**
	 * Does nothing while ballPos[10] is non-zero; otherwise saves the previous position,
	 * integrates one step, and handles floor contact.
	 */
	private static void stepPhysics() {
		if (ballPos[10] == 0) {
			// процедура изменения координат и скоростей мяча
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
			if (ballPos[2] - 8 <= 0) { // ball_reach_floor_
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
						// если мяч внутри зоны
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
					ballPos[5] = ballPos[5] << 3; // get_more_force_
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
				// коэффициент упругости
				if (bounceFlag == 0) {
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
				advanceTrack(0);
			}
		}
	}
	
	// анимация подающего
	private static void drawBowlerAnim(Graphics g) {
		int e = 0;
		// Frames advance every third call except in state 8; while drift is below -1428, playback
		// loops from frame 7 back to 4 (delayA 0) or from 19 back to 16 (delayA 1).
		if (gameState2 != 8) {
			animStep2++;
			if (animStep2 > 2) {
				animStep2 = 0;
				bowlerFrame++;
				if (delayA == 0 && drift < -1428 && bowlerFrame > 7) {
					bowlerFrame = 4;
				} else if (delayA == 1 && drift < -1428 && bowlerFrame > 19) {
					bowlerFrame = 16;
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
		int d = (bowlerFrame * 6);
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
		itemTick++;
		if (itemTick > 0) {
			itemTick = 0;
			// With no item chosen and a batter score of 4, the value is pinned to 30.
			if (chosenItem == -1 && batterScores[playerIndex] == 4) {
				itemValue = 30;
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
				// Steps along scoreCurve for the item until the value hits the ballOutcomes
				// target, then jumps to the curve's last entry; isBatting is set for every item
				// except 4.
				if (itemValue != ballOutcomes[chosenItem]) {
					animIndex++;
				} else {
					animIndex = scoreCurve[chosenItem].length - 1;
					if (chosenItem != 4) {
						isBatting = true;
					}
				}
				itemValue = scoreCurve[chosenItem][animIndex];
				break;
			case -1:
				if (batterScores[playerIndex] == 4) {
					itemValue = 30;
				} else {
					animIndex++;
					if (animIndex > bowlOutcomes.length - 1) {
						animIndex = 0;
					}
					itemValue = bowlOutcomes[animIndex];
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
			animSubTick++;
			if (animSubTick > 1) {
				animSubTick = 0;
				animFrameIndex++;
				if (animFrameIndex > fielderZones[fielderZone].length - 1) {
					animFrameIndex = fielderZones[fielderZone].length - 1;
					ballPos[3] = 0;
					ballPos[4] = 0;
					ballPos[5] = 0;
					// если мяч поймали
					if (isOut && ballPos[9] == 1) {
						int id = findSlot(teamIds[playerIndex]);
						fieldersAvailable[currentPlayer][id] = 0;
						fielderState[currentPlayer][id] = 1;
						lastSelection = playerIndex;
						markBallDelivered();
						lastMovedId = 0;
						animFrameMark = clock;
						setScreen(0x400000);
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
				carFrame = fielderZones[fielderZone][animFrameIndex];
			}
		}
	}

	private static void updateBounces() {
		if (active && highlightIndex > 0) {
			// dialogY rises once every three calls, capped at 5, only when delayA is 0.
			if (delayA == 0) {
				animSubTickTwo++;
				if (animSubTickTwo > 2) {
					animSubTickTwo = 0;
					dialogY++;
					if (dialogY > 5) {
						dialogY = 5;
					}
				}
			}
			dialogTimer++;
			if (dialogTimer > 1) {
				dialogTimer = 0;
				// Toggles between 0 and 1 every second call while ballHeld, and is forced to 0
				// otherwise.
				balls_bowled_ = ballHeld ? 1 - balls_bowled_ : 0;
			}
			// Each matchLog row holds x, y, z then their speeds in 16.16 fixed point; gravity
			// takes one unit of z speed per step.
			for (int i = 0; i < 2; i++) {
				matchLog[i][0] += matchLog[i][3];
				matchLog[i][1] += matchLog[i][4];
				matchLog[i][2] += matchLog[i][5];
				matchLog[i][5] -= 0x10000;
				if (matchLog[i][2] < 0) {
					// коэф упругости
					matchLog[i][5] = -((matchLog[i][5] * 3) >> 3);
					matchLog[i][3] = (matchLog[i][3] * 3) >> 2;
					matchLog[i][4] = (matchLog[i][4] * 3) >> 2;
					matchLog[i][2] = 0;
				}
				// конец отскоков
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
			// в 3 случаях из 4 берется ближайшая отметка, иначе предыдущая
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

}
