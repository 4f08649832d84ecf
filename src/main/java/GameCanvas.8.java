/*
 * Moves and judges a ball held in 16.16 fixed point against lines along ballPos[1]. checkBatHit
 * watches 1036, checkCatch the lines at 734 and 884, updateBall decides at the zone lines whether
 * a shot is played, and checkFielderZone acts when the ball passes 1550. Each crossing test pairs
 * the current position with the previous one in ballPos[6..8] and extrapolates from it, so that
 * copy must be made before every move. chosenItem, isOut and catchChecked decide which checks
 * still apply, and results leave through setScreen codes and the fielder tables. paintPanelSlide
 * animates a centred panel, and projectCamera and projectPoint map world points to pixels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This file shows one section of the GameCanvas class. The section covers ball
 * movement, batting and catch checks, fielder zones, and projecting world
 * coordinates onto the screen. Members declared in other sections that this
 * code uses:
 *
 *   private static void resetBallState()
 *   private static void setScreen(int screen)
 *   public static int randomInRange(int min, int max)
 *   public static int findSlot(int team)
 *   public static boolean hasBlockingTile(int cell)
 *   drawFrame(Graphics, int, int, int, int)
 *   renderBoard(boolean)
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static int activeIndex;

	public static int gameMode;

    public static String[] soundNames = {
        "swing",
        "wickets",
        "cheer",
        "quack",
	"owzat",
        "clap",
    };

	private static Image[] backImages;
	private static short[][] backLayouts;
	private static byte[][] batsmanRunFrames;

	private static Image backdrop;

	/**
	 * Entry 7 is the height paintPanelSlide shrinks the panel to before it starts narrowing.
	 */
	public static byte[] frameRects;

	public static int gameState2;

	/**
	 * Screen code that paintPanelSlide passes to setScreen once the panel has fully closed.
	 */
	private static int cameraY;

	private static int ballSpeed2;
	
	private static int batterY;
	
	private static int panelHalfWidth;
	
	/**
	 * Half height of the panel in pixels, not an index into ballPos.
	 */
	private static int ballIndex;
	
	/**
	 * State of the paintPanelSlide animation: 0 idle, 1 to 5 the opening and closing steps.
	 */
	private static int bounceFlag;
	
	private static int bowlTimer;
	
	private static int animCounter;
	
	/**
	 * Ball state in 16.16 fixed point: 0..2 position, 3..5 per-tick velocity on the same axes,
	 * 6..8 the previous tick's position. Index 1 is the axis every line test uses; 9 and 11 are
	 * set when the ball is struck.
	 */
	private static int[] ballPos;
	
	private static int batsmanOffset;
	
	private static int batsmanLimit;
	
	/**
	 * Side, 0 or 1, whose team drives the checks; it also indexes batterScores.
	 */
	private static int playerIndex;
	
	/**
	 * Set to playerIndex when a shot is played; playShot uses teamIds[innings] to pick the
	 * fielderCount slot to decrement.
	 */
	private static int innings;
	
	/**
	 * Maps side 0 and 1 to the team number used for playerStats rows and findSlot.
	 */
	public static int teamIds[] = { 0, 1 };
	
	
	/**
	 * One flag per slot from findSlot, per currentPlayer; playShot and checkBatHit clear a slot to
	 * 0.
	 */
	public static int fieldersAvailable[][] =
	{
	{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, };
	/**
	 * -1 until a slot is used; checkBatHit writes 0 and playShot writes 3.
	 */
	public static int fielderState[][] =
	{
	{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
	{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, };
	
	/**
	 * On difficulty 1 playShot maps a slot's count to animation length: up to 10 gives 5 frames,
	 * up to 30 gives 6, up to 49 gives 7, else 8.
	 */
	public static int fielderCount[][] =
	{
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, };
	private static int lastSelection;
	
	private static int cameraMode;
	
	private static int aimX;
	
	/**
	 * Selected shot: 1..7 index fieldZones and zoneC, -1 and 8 mark a ball that will not be
	 * played, 0 only damps the ball at the 884 line.
	 */
	private static int chosenItem;
	
	private static boolean isBatting;
	
	/**
	 * Once true, the shot block and the out-of-bounds screen in updateBall no longer run.
	 */
	private static boolean isOut;
	
	/**
	 * playShot treats 884 and -884 as the case with no fielder change.
	 */
	private static int boardWidth;
	
	private static int acceleration;
	
	/**
	 * Per side; a nonzero score halves the hit skill, and checkStumped sets it to 4.
	 */
	private static int[] batterScores = { 0, 0 };
	
	private static int carFrame;

	private static int dialogY;

	private static boolean active;

	private static int ballStartX;
	
	public static int cellIndex;
	
	/**
	 * Shot rectangles indexed by chosenItem - 1, each {left x, top of ballPos[2], right x, bottom
	 * of ballPos[2]}; when playerStats column 0 is 0 the x range becomes [-right, -left].
	 */
	private static int[][] fieldZones = { { -130, 186, 10, 106 },
	{ 10, 186, 150, 116 },
	{ -119, 122, 11, -20 },
	{ -50, 102, 30, -20 },
	{ -60, 122, 30, 20 },
	{ -30, 142, 70, -20, }, { 20, 120, 90, -20 } };
	
	/**
	 * Rows indexed through teamIds. Column 0 (1 or 0) picks normal or mirrored x, 1 scales shot
	 * reach, 2 is the hit-roll skill and 3 sets shot speed.
	 */
	public static int[][] playerStats;
	
	public static int difficulty2;
	
	public static int batStyle;

	/**
	 * 734 << 16 and 884 << 16: the catch lines along ballPos[1], also used as zone lines on
	 * difficulty 1.
	 */
	private static final int boundary4 = 48103424;
	private static final int boundary6 = 57933824;

	public static int currentPlayer;
	
	public static int playCounts[] = { 0, 0 };
	
	private static int aimDelta;
	private static int cooldown;
	
	private static int fielderZone;
	
	private static boolean ballDelivered;
	
	/**
	 * Latch so a crossing is judged once; checkCatch clears it only when the projection misses.
	 */
	private static boolean catchChecked;
	
	private static boolean catchSuccess;
	
	private static int animFrames;
	
	private static int animVariant;
	
	private static int animType;
	
	private static int clock;
	
	private static int animFrameMark;
	
	private static boolean catchDone;

	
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
				setScreen(1 << 15);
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
						setScreen(1 << 11);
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
			checkCatch(4, 48103424);
		else if (chosenItem != 3 && chosenItem != 7)
			checkCatch(chosenItem, 57933824);
		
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
				boundaryZ = 57933824;
			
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
						// never play it and fall to checkStumped.
						if (difficulty2 != 1
								&& (difficulty2 != (0 << 0) || penalty > skill + 10))
						{
							checkStumped(newXBall >> 16,
									newxyBall >> 16);
						}
						else
						{
							SoundManager.playSound(0,
									false);
							
							isOut = true;
							innings = playerIndex;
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
								xMaximumHit = -(fieldZones[chosenItem - 1][2] << 16);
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
							if (!hasBlockingTile(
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
			setScreen(1 << 17);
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
				int chance = 9;
				catchSuccess = false;
				if (chosenItem == 4)
				{
					if (randomInRange(1, 10) == 1)
						catchSuccess = true;
				}
				else if (randomInRange(1, 20) <= chance)
					catchSuccess = true;
				
				aimDelta = -1;
				cooldown = GameScreen.getItemOffset(16, 10);
				setScreen(1 << 20);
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
				markBallDelivered();
				active = true;
				// Removes a fielder
				int team = findSlot(teamIds[playerIndex]);
				fieldersAvailable[currentPlayer][team] = 0;
				fielderState[currentPlayer][team] = 0;
				lastSelection = playerIndex;
				dialogY = 0;
				resetBallState();
			
				// Read after resetBallState, so it records the reset position.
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
			
				markBallDelivered();
			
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
				resetBallState();
			}
			if (boardWidth != (884)&&boardWidth != -(884))
				{
				int team = findSlot(teamIds[p]);
				fieldersAvailable[currentPlayer][team] = 0;
				fielderState[currentPlayer][team] = 3;
				lastSelection = p;
				// On state 2, when boardWidth and acceleration share a sign (boardWidth 0 counts
				// with either), one play and one count in the innings team's slot are taken back.
				if (gameState2 == 2 && (((boardWidth >= (0 << 0)) && (acceleration > 0)) || (((boardWidth <= (0 << 0)) && (acceleration < 0)))))
				{
					
					playCounts[currentPlayer]--;
					fielderCount[currentPlayer][findSlot(teamIds[innings])]--;					
					renderBoard(false);
				}
				aimDelta = -1;
				cooldown = GameScreen.getItemOffset(16, 3);
				setScreen(1 << 22);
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
				setScreen(batStyle == (1) ? (1) << 14 : (1) << 12);
			}
		}
	}
	
	private static void markBallDelivered()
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
				
				setScreen(1 << 16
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
				setScreen(cameraY);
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

	}
