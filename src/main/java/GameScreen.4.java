import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
public byte status = 0;

public short tileSize = 10;

public byte[][] chunkTableA;
public byte[][] chunkTableB;
public byte[][] levelData;

public int counter;

public byte flag;

public byte mapShift;

public int timer;

public Level level;

public Image background;

public byte stage = 4;

public TileMap renderer;

public int delay;

public int offset;

/**
 * Loads the packed tables from "/ossb" and the sprite frames from "/spr". Each part is skipped
 * once its target is non-null, so repeated calls read each resource only once.
 */
private void loadData() {
		try {
			if (chunkTableA == null) {
				DataInputStream dataInputStream = new DataInputStream(
						getClass().getResourceAsStream("/ossb"));
				// Every table is a count byte followed by that many entries, each a length byte
				// and then that many bytes. read() gives 0..255, so a table holds at most 255
				// entries of at most 255 bytes. The four tables must stay in this order to match
				// the file.
				chunkTableA = new byte[dataInputStream.read()][];
				for (int i = 0; i < chunkTableA.length; i++) {
					chunkTableA[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(chunkTableA[i]);
				}
				chunkTableB = new byte[dataInputStream.read()][];
				for (int i = 0; i < chunkTableB.length; i++) {
					chunkTableB[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(chunkTableB[i]);
				}
				// The third table goes to the static Level.stageData, so it is shared by every
				// Level instance.
				Level.stageData = new byte[dataInputStream.read()][];
				for (int i = 0; i < Level.stageData.length; i++) {
					Level.stageData[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(Level.stageData[i]);
				}
				levelData = new byte[dataInputStream.read()][];
				for (int i = 0; i < levelData.length; i++) {
					levelData[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(levelData[i]);
				}
				dataInputStream.close();
				dataInputStream = null;
				System.gc();
			}
			// "/spr" holds exactly 156 sprites. Each is a signed frame-count byte followed by six
			// big-endian shorts per frame.
			if (TileMap.sprites == null) {
				TileMap.sprites = new short[156][][];
				DataInputStream dataInputStream = new DataInputStream(
						getClass().getResourceAsStream("/spr"));
				for (short i = 0; i < 156; i++) {
					// readByte is signed, so a count of 128 or more becomes negative and throws
					// NegativeArraySizeException, which the handler below catches.
					byte b = dataInputStream.readByte();
					TileMap.sprites[i] = new short[b][];
					for (short j = 0; j < b; j++) {
						TileMap.sprites[i][j] = new short[6];
						for (short m = 0; m < 6; m++) {
							TileMap.sprites[i][j][m] = dataInputStream
									.readShort();
						}
					}
				}
				dataInputStream.close();
				dataInputStream = null;
				System.gc();
			}
		} catch (Exception e) {
			// Any failure ends loading at that point. Tables assigned before the failure stay as
			// they are.
			System.out.println("b data " + e + "which map " + stage);
		}
	}

/**
 * Fills the object, spawn, pickup and block tables for stages 1 to 3. For any other stage these
 * fields are left unchanged. Row lengths differ by type, and readers index only the fields their
 * type uses.
 */
private void loadLevelTables() {
		if (stage == 1) {
			level.spawns = new short[][] { { 1, -1000, 216, 0, 232, 0, 0, 0 },
					{ 1, -1000, 176, 0, 128, 0, 0, 1 } };
		} else if (stage == 2) {
			level.spawns = new short[][] { { 8, 984, 196, 0, 0, 0, 0, 0 },
					{ 7, 464, 184, 0, 125, 100, 0, 0 },
					{ 7, 528, 56, 0, 225, 0, 0, 0 },
					{ 7, 600, 56, 0, 150, 100, 0, 0 } };
		} else if (stage == 3) {
			level.spawns = new short[0][];
		}
		if (stage == 1) {
			level.objects = new short[][] { { 4, -1000, 0, 4 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 131, -1000, 224, 0, 0, 0, 0, 0 },
					{ 101, -1000, 224 },
					{ 131, -1000, 224 },
					{ 101, 1600, 224, 0 },
					{ 101, 1168, 224, 0 },
					{ 5, 764, 147, 0, 0 },
					{ 5, 828, 147, 0, 0 },
					{ 5, 892, 147, 0, 0 },
					{ 10, 744, 200, 0, 0 },
					{ 10, 1016, 200, 0, 0 },
					{ 10, 1520, 24, 0, 4 },
					{ 15, 752, 88, 2 },
					{ 15, 1128, 216, 3 },
					{ 15, 1624, 40, 4 },
					{ 9, 2020, 16, 50, 50 },
					{ 16, 88, 194, 30, 1, 0, 1, 48 },
					{ 16, 900, 144, 74, 2, 0, 1, 10 },
					{ 16, 200, 92, 70, 3, 0, 11, 48 },
					{ 16, 680, 144, 30, 4, 0, 10, 10 },
					{ 16, 1224, 120, 50, 6, 0, 131, 10 },
					{ 16, 1140, 216, 80, 24, 0, 132, 10 },
					{ 16, 1232, 216, 124, 23, 0, 1, 10 },
					{ 16, 752, 88, 50, 25, 0, 0, 10 },
					{ 16, 568, 88, 100, 7, 0, 1, 10 },
					{ 16, 1824, 224, 24, 8, 0, 1, 10 },
					{ 16, 768, 216, 100, 26, 0, -1, 10, 75 },
					{ 16, 608, 216, 50, 29, 0, -1, 10, 75 },
					{ 16, 138, 134, 30, 5, 0, 1, 48},
					{ 16, 444, 88, 32, 1, 0, 1, 10 },
					{ 16, -1000, 188, 60, 30, 2, 1, 48 },
					{ 12, 1290, 236, 1, 0, 0, 12, 0 },
					{ 16, -1000, -1000, 150, 15, 0, 4, 10, 75 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 19, 0, 1, 10, -1 },

			};
		} else if (stage == 2) {
			level.objects = new short[][] { { 8, 710, 193, 0, 0, 1866, 83, 0, 0,
					0, 0, 0, 0, 6 },

			{ 4, -1000, 0, 1 }, { 4, -1000, 0, 3 }, { 4, 440, 120, 2 },
					{ 4, -1000, 0, 4 },
					{ 131, -1000, 224 },
					{ 101, 872, 192, 0, 0, 0, 0, 0 },
					{ 101, 680, 432, 0, 0, 0, 0, 0 },
					{ 101, 32, 384, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 5, 356, 108, 0, 0 }, { 5, 404, 108, 0, 0 },

					{ 10, 144, 210, 0, 4 }, { 10, 328, 208, 0, 2 },
					{ 10, 820, 290, 0, 3 }, { 10, 992, 410, 0, 1 },

					{ 15, 384, 224, 1 }, { 15, 696, 184, 1 },
					{ 15, 768, 304, 1 },

					{ 9, 1004, 400, 50, 50 },
					{ 16, 434, 184, 44, 9, 0, 35, 160 },
					{ 16, -1000, -1000, 50, 13, 0, 1, 10 },
					{ 16, -1000, -1000, 100, 7, 0, 4, 10, 75 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 22, 0, 1, 10, -1 }, };
		} else if (stage == 3) {
			level.objects = new short[][] { { 8, 1900, 56, 0, 0, 1660, 56, 0, 0,
					0, 0, 21, 0, 7 }, { 4, -1000, 0, 1 }, { 4, -1000, 0, 2 },
					{ 4, -1000, 0, 3 }, { 4, -1000, 0, 4 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 101, 868, 66 },
					{ 131, -1000, 240 },
					{ 101, 1912, 144 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 10, 578, 208, 0, 1 }, { 10, 1016, 208, 0, 2 },
					{ 10, 1352, 120, 0, 4 }, { 10, 860, 208, 0, 3 },
					{ 15, 520, 224, 2 }, { 15, 1384, 136, 3 },
					{ 15, 1888, 224, 4 },
					{ 13, 1780, 140, 0, 1, 0, 0, 0 },
					{ 9, 2012, 8, 20, 50 },
					{ 8, 1970, 232, 0, 0, 1940, 0, 0, 0, 0, 0, 24, 0, 15 },
					{ 13, 1965, 52, 0, 1, 0, 0, 23 },
					{ 5, 1756, 52, 0, 0 },
					{ 5, 1804, 52, 0, 0 },
					{ 16, -1000, -1000, 100, 7, 0, 4, 10, 50 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 5, 0, 1, 10, 50, -1 }, };
		}
		if (stage == 1) {
			level.pickups = new short[][] { { 0, 354, 96, 0, 30, 0, 0, 0, 0, 1,
					0, 0, 15, 0, 0 }, { 0, 640, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 830, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 }, { 0, 1328, 224, 0, 100, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 1854, 224, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1600, 48, 0, 50, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 1680, 128, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 800, 96, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 2, 1111, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 } };
		} else if (stage == 2) {
			level.pickups = new short[][] { { 0, 104, 104, 0, 50, 0, 0, 0, 0, 1,
					0, 0, 7, 0, 0 }, { 0, 284, 104, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 896, 432, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },  { 0, 88, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 176, 422, 0, 50, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 }, { 2, 720, 312, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 256, 232, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 840, 190, 0, 20, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, 
					{ 2, 696, 431, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, 
					{ 3, 872, 312, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 } };
		} else if (stage == 3) {
			level.pickups = new short[][] { { 0, 525, 224, 0, 30, 0, 0, 0, 0, 1,
					0, 0, 7, 0, 0 },
					{ 0, 1100, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 0, 1440, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1364, 54, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 0, 777, 144, 0, 80, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1336, 232, 0, 40, 0, 0, 0, 0, 1, 0, 0, 3, 0, 0 },
					{ 0, 280, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 500, 64, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 },
					{ 3, 1300, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0 },
					{ 3, 1590, 54, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0 },
					{ 3, 1552, 144, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 3, 1172, 54, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 485, 160, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 },
					{ 2, 1520, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 700, 72, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 952, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 1920, 144, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0}
					};
		}

		if (stage == 1) {
			// placeObjects reads block rows as follows: [0] is x, [14] is the tile row's y, [1] is
			// the box y, and [6..10] and [12..13] are tile ids. It stamps a block only when [0] is
			// negative.
			level.blocks = new short[][] { { 1052, 122, 0, 0, 0, 1, 14, 14, 14, 14, 14, 0, 14, 14, 122 }, { 1052, 98, 0, 0, 0, 0, 14, 14, 14, 14, 14, 0, 14, 14, 98 },
			{ 676, 146, 1, 0, 0, 3, 70, 106, 70, 106, 106, 0, 70, 70, 146 }, { 676, 122, 1, 0, 0, 2, 70, 106, 70, 106, 106, 0, 70, 70, 122 }, { 1236, 122, 4, 0, 0, 4, 14, 14, 14, 14, 14, 0, 14, 14, 122 },
{ 1812, 186, 4, 0, 0, 5, 64, 64, 64, 64, 64, 0, 64, 64, 186 }, { 260, 122, -1, 0, 0, 6, 14, 14, 14, 14, 14, 0, 14, 14, 122 } };
		} else if (stage == 2) {
			level.blocks = new short[][] { { 20, 106, 4, 0, 0, 0, 129, 97, 129, 129, 129, 0, 129, 129, 106 },
					{ 108, 410, 12, 0, 0, 1, 97, 129, 97, 97, 97, 0, 97, 97, 410 }, { 220, 106, 5, 0, 0, 2, 97, 129, 97, 97, 97, 0, 97, 97, 106 }, { 924, 306, 11, 0, 0, 3, 487, 487, 487, 98, 99, 0, 130, 131, 306 },
			{ 692, 306, 1, 0, 0, 4, 36, 36, 36, 36, 36, 0, 36, 36, 306 }, };
		} else if (stage == 3) {
			level.blocks = new short[][] { { 20, 226, 8, 0, 0, 0, 239, 239, 239, 239, 98, 0, 239, 130, 226 },
					{ 468, 226, 2, 0, 0, 1, 2, 2, 2, 2, 2, 0, 2, 2, 226 }, { 444, 154, 13, 0, 0, 2, 293, 293, 293, 293, 293, 0, 293, 293, 154 }, { 676, 226, 1, 0, 0, 3, 235, 235, 235, 235, 235, 0, 235, 235, 226 }, { 764, 226, 4, 0, 0, 4, 236, 236, 2, 2, 2, 0, 2, 2, 226 },
					{ 1044, 50, 6, 0, 0, 5, 6, 6, 6, 79, 79, 0, 79, 79, 50 }, { 1044, 138, 5, 0, 0, 6, 6, 6, 6, 79, 79, 0, 79, 79, 138 },
					{ 1420, 226, 3, 0, 0, 7, 239, 239, 239, 239, 239, 0, 239, 239, 226 }, { 1820, 226, 12, 0, 0, 8, 239, 239, 239, 239, 239, 0, 239, 239, 226 }, };
		}
	}

	// Stamps object and block tiles into the tile map and registers their boxes.
private void placeObjects() {
		// This read is outside the try, so a null objects table (as after unloadLevel) throws
		// NullPointerException to the caller.
		int i = level.objects.length;
		// A tile index is ((y >> 3) << mapShift) + (x >> 3): 8-pixel tiles in rows 2^mapShift
		// wide. For example, y=200, x=744 with mapShift 8 gives (25 << 8) + 93 = 6493. An index
		// out of range ends all remaining placement silently.
		try {
			for (int j = 0; j < i; j++) {
				short[] tt = level.objects[j];
				// Variant 2 of type 10 is a 3-wide, 5-tall tile column at x-8..x+8, shifted right
				// by tt[4] pixels.
				if (tt[0] == 10) {
					if (tt[3] == 2) {
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] - 8 + tt[4]) >> 3)] = 65;
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] + tt[4]) >> 3)] = 66;
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] + 8 + tt[4]) >> 3)] = 67;

						for (int z = 1; z <= 3; z++) {
							TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
									+ ((tt[1] - 8 + tt[4]) >> 3)] = 74;
							TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
									+ ((tt[1] + tt[4]) >> 3)] = 75;
							if ((z == 2 && tt[4] > 0)) {
								TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
										+ ((tt[1] + 8 + tt[4]) >> 3)] = 288;
							}
							TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
									+ ((tt[1] + 8 + tt[4]) >> 3)] = 238;
						}
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] - 8 + tt[4]) >> 3)] = 32;
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] + tt[4]) >> 3)] = 33;
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] + 8 + tt[4]) >> 3)] = 34;
						// Box height 10+10+12+8 = 40 covers the five 8-pixel tile rows.
						renderer.addBox(tt[1] - 8 + tt[4], tt[2], 24,
								10 + 10 + 12 + 8);
					}
				} else if (tt[0] == 13) {
					// Variant 6 writes one column of five tiles from y-16 to y+16.
					if (tt[3] == 6) {
						for (int z = -2; z < 3; z++) {
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ (tt[1] >> 3)] = 139;
						}
					}
				} else if (tt[0] == 3 && tt[6] == 3) {

					// Seven rows, three columns wide. Row 0 uses its own top tiles.
					for (byte z = 0; z <= 6; z++) {
						if (z == 0) {

							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] - 8) >> 3)] = 455;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1]) >> 3)] = 461;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] + 8) >> 3)] = 457;
						} else {
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] - 8) >> 3)] = 453;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1]) >> 3)] = 456;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] + 8) >> 3)] = 454;
						}
					}
					// The box starts 16 left and 8 above the anchor, and its height grows by 8 for
					// each step of tt[4].
					renderer
							.addBox(tt[1] - 16, tt[2] - 8, 24, (tt[4] + 1) * 8);
				}
			}
			for (int j = 0; j < level.blocks.length; j++) {
				// A negative x encodes the real x as -1000 - x. For example, -2052 decodes to
				// 1052.
				if (level.blocks[j][0] < 0) {
					level.blocks[j][0] = (short) (-level.blocks[j][0] - 1000);
					TileMap.tiles[(((level.blocks[j][14]) >> 3) << mapShift)
							+ ((level.blocks[j][0] - 8) >> 3)] = level.blocks[j][6];
					TileMap.tiles[(((level.blocks[j][14]) >> 3) << mapShift)
							+ ((level.blocks[j][0]) >> 3)] = level.blocks[j][7];
					TileMap.tiles[(((level.blocks[j][14]) >> 3) << mapShift)
							+ ((level.blocks[j][0] + 8) >> 3)] = level.blocks[j][8];

					// The centre cells of rows two and three are not written, and field [11] is
					// never used here.
					TileMap.tiles[(((level.blocks[j][14] + 8) >> 3) << mapShift)
							+ ((level.blocks[j][0] - 8) >> 3)] = level.blocks[j][9];
					TileMap.tiles[(((level.blocks[j][14] + 8) >> 3) << mapShift)
							+ ((level.blocks[j][0] + 8) >> 3)] = level.blocks[j][10];

					TileMap.tiles[(((level.blocks[j][14] + 16) >> 3) << mapShift)
							+ ((level.blocks[j][0] - 8) >> 3)] = level.blocks[j][12];
					TileMap.tiles[(((level.blocks[j][14] + 16) >> 3) << mapShift)
							+ ((level.blocks[j][0] + 8) >> 3)] = level.blocks[j][13];
					// Box width and offsets come from metrics entry 94. The height is fixed at 24,
					// three tile rows.
					renderer.addBox(
							level.blocks[j][0] - TileMap.metrics[94][2],
							level.blocks[j][1] - TileMap.metrics[94][3],
							TileMap.metrics[94][0], 24);
					// Re-encodes x so the row stays negative and is stamped again on the next
					// call.
					level.blocks[j][0] = (short) (-1000 - level.blocks[j][0]);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The index order of the five images is fixed. A failed load stops the rest, leaving later
	 * slots and background or tileSheet unset.
	 */
	private void loadImages() {
		try {

			TileMap.images = new Image[5];

			TileMap.images[0] = Image.createImage("/lee");
			TileMap.images[1] = Image.createImage("/lee_f");
			TileMap.images[2] = Image.createImage("/el");
		
			TileMap.images[3] = Image.createImage("/E");
			TileMap.images[4] = Image.createImage("/E_f");
			background = Image.createImage("/h");
			TileMap.tileSheet = Image.createImage("/T1");
		} catch (Exception e) {
			System.out.println("error creating images in load Engine data " + e);
		}
	}

	/**
	 * Drops the per-stage tables so their arrays can be reclaimed. loadLevelTables must run again
	 * before placeObjects.
	 */
	public void unloadLevel() {
		System.gc();
		if (level.objects != null) {
			level.objects = null;
		}
		if (level.spawns != null) {
			level.spawns = null;
		}
		if (level.pickups != null) {
			level.pickups = null;
		}
		if (level.blocks != null) {
			level.blocks = null;
		}
		System.gc();
		System.gc();
	}

}
