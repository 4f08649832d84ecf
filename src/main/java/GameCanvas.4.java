/*
 * A Canvas game screen whose state lives entirely in static fields shared by every method.
 * handleKey is a state machine on gameState2: each state accepts certain key codes, records
 * choices in fields such as difficulty, aimIndex and chosenItem, and moves on through enterState.
 * It times steps with clock and animFrameMark and clears gameState after most handled keys.
 * canSelectDirection and resolveMove check the current levelData3 row and the opponent's
 * bestScores entry to accept an aim. The image helpers mirror raw png row data byte by byte and
 * reflect rectangle tables against an image's width.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private static boolean running;

	public static int gameState;

	public static int counter;

	public static boolean enabled;

	public static boolean paused = false;

	private static Image[] images;

	private static Image[] flippedImages;

	private static Image image;

	/**
	 * Entry 7 is copied into pauseFrame whenever the key-32 branch at the end of handleKey opens
	 * state 8.
	 */
	public static byte[] frameRects;

	private static int[] cachedTable;

	public static int gameState2;

	private static int batterY;

	private static int ballIndex;

	private static int pauseFrame;

	private static int bounceFlag;

	private static int bowlTimer;

	private static int animCounter;

	/**
	 * Values carry 16 fraction bits; handleKey shifts each right by 16 before projecting, so
	 * 0x30000 counts as 3.
	 */
	private static int[] ballPos;

	private static int playerIndex;

	public static int[] teamIds = { 0, 1 };

	private static int cameraMode;

	private static int aimX;

	private static int chosenItem;

	private static int boardWidth;

	private static int acceleration;

	private static int direction;

	private static int aimIndex;

	private static int difficulty;

	private static int flashTimer;

	private static int bounceTimer;

	public static int cellIndex;

	public static int[][] playerStats;

	public static int[][] levelData3;

	public static int difficulty2;

	public static int[] bestScores = { 0, 0 };

	public static int currentPlayer;

	private static int animFrame2;

	private static int clock;

	private static int animFrameMark;

	/**
	 * Eight slots where -1 marks an empty slot; state 8 fills them in order, and opening state 8
	 * resets them all to -1.
	 */
	private static int[] hitOrder = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Index of the next free hitOrder slot, so it never passes hitOrder.length.
	 */
	private static int comboCount;

	private static int comboTimer;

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
		Image result = decodeImage(pixelData, palette, size, mode);
		// Asks for the large temporary byte arrays to be reclaimed once decoding is done.
		System.gc();
		return result;
	}

	/**
	 * Each record spans `from` entries and `to` records are processed; field 2 becomes width -
	 * field2 - field0 and field 4 becomes field0 - field4, with field 0 kept.
	 */
	private static byte[] mirrorBytes(Image source, byte[] data, int from, int to) {
		int bytes = 1;
		byte[] result = new byte[bytes * from * to];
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
		int bytes = 1;
		short[] result = new short[bytes * from * to];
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

	public static boolean hasBlockingTile(int i) {
		boolean blocked = false;
		// Entries 3–6 of the row are the four tile values; one tile equal to 4, 1, 2 or 8 is
		// enough.
		for (int j = 0; j < 4; j++)
			if (levelData3[i][3 + j] == 4 || levelData3[i][3 + j] == 1 || levelData3[i][3 + j] == 2 || levelData3[i][3 + j] == 8) {
				blocked = true;
				break;
			}

		return blocked;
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
								gameState = 0;
							}
							break;
						case 2:
							if (batterY == 1 && comboCount < hitOrder.length) {
								hitOrder[comboCount++] = 2;
								gameState = 0;
							}
							break;
						case 4:
							// Keys 4 and 8 step batterY between 0 and 1, wrapping at each end.
							batterY = batterY > 0 ? batterY - 1 : 1;
							gameState = 0;
							break;
						case 8:
							batterY = batterY < 1 ? batterY + 1 : 0;
							gameState = 0;
							break;
						case 16:
						case 32:
						case 64:
							gameState = 0;
							if (batterY == 0) {
								bounceFlag = 4;
								paused = false;
							} 
							else if (batterY == 1) {
								paused = false;
								endInnings();
								// Returning skips the key-32 check below, which could otherwise
								// reopen state 8 after endInnings.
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
							gameState = 0;
							acceleration = boardWidth == 884 ? -40 : 40;
							enterState(2);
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
						gameState = 0;
						enterState(32);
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
						bounceTimer = computeStartValue();
						flashTimer = bounceTimer;
						enterState(64);
						animFrameMark = clock;
						gameState = 0;
						animFrame2 = 0;
						break;
					default:
						break;
				}
				break;
			case 64:
				// Bit tests let a combined key mask count as fire.
				if ((i & 64) != 0 || (i & 16) != 0) {
					enterState(128);
					flashTimer = bounceTimer;
					animFrameMark = clock;
				}
				break;
			case 128:
				if ((i & 64) != 0 || (i & 16) != 0) {
					// Fire counts only once more than 10 ticks have passed; with animFrameMark
					// 100, clock 111 advances and clock 110 does not.
					int time = clock - animFrameMark;
					if (time > 10)
						enterState(512);
				}
				break;
			case 512:
				if (difficulty2 == 1 && i == 64) {
					gameState = 0;
					enterState(262144);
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
							enterState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 2:
							cameraMode = 0;
							chosenItem = playerStats[teamIds[playerIndex]][0] == 0 ? 3 : 7;
							enterState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 4:
							cameraMode = 0;
							chosenItem = 4;
							enterState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 8:
							cameraMode = 0;
							chosenItem = 6;
							enterState(2048);
							animCounter = i;
							aimX = 0;
							break;
						case 16:
						case 53:
							enterState(2048);
							animCounter = i;
							aimX = 0;
							break;
						default:
							break;
					}
					// These resets run on every call that passes the condition, whichever key it
					// carries.
					bowlTimer = 0;
					gameState = 0;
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
						gameState = 0;
					}
				break;
			case 262144:
				if (i == 64) {
					gameState = 0;
					enterState(512);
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
				enterState(8);
				gameState = 0;
				ballIndex = 1;
				pauseFrame = frameRects[7];
				bounceFlag = 1;
				for (int jj = 0; jj < hitOrder.length; jj++)
					hitOrder[jj] = -1;
				comboCount = 0;
				comboTimer = 0;
			}
		}
	}

}
