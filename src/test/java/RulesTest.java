/*
 * Checks the rules the jobs rest on, one method at a time. The tests build their own SpriteGroup,
 * SpawnGroup, bullet-slot and TileMap data, and call private statics by reflection. @Before starts
 * a new game before every test, so the shared statics and the ship at (71, 181) start from the
 * same point. Most bodies run inside Emulator.on because they draw or read the canvas. A few
 * checks call static methods directly on the JUnit thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, each run on the emulator's event thread during a new game.
 */
public class RulesTest {

	@Before
	public void play() throws Exception {
		// newGame runs on the event thread, as every play step must.
		Emulator.on(JobsTest::newGame);
	}

	static Object call(Class<?> type, String name, Class<?>[] params, Object... args) throws Exception {
		// getDeclaredMethod needs the exact parameter types, so primitives are passed as
		// int.class. invoke with a null receiver works only for static methods.
		Method method = type.getDeclaredMethod(name, params);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	@Test
	public void computeVelocityAimsAlongTheMajorAxisAtTheLargerSpeed() {
		// The larger distance picks the major axis (x here, 60 > 20), which moves at the larger
		// speed, 6. The minor step is 20 × 6 / 60 = 2.
		assertArrayEquals(new int[] { 6, 2 }, SpriteGroup.computeVelocity(0, 0, 6, 4, 60, 20));
		assertArrayEquals(new int[] { 2, 6 }, SpriteGroup.computeVelocity(0, 0, 6, 6, 20, 60));
		// The signs follow the direction to the target.
		assertArrayEquals(new int[] { -6, -2 }, SpriteGroup.computeVelocity(0, 0, 6, 6, -60, -20));
		// axis-aligned targets, zero speeds included
		assertArrayEquals(new int[] { 0, 7 }, SpriteGroup.computeVelocity(5, 0, 3, 7, 5, 90));
		assertArrayEquals(new int[] { 7, 0 }, SpriteGroup.computeVelocity(0, 5, 7, 3, 90, 5));
		assertArrayEquals(new int[] { 0, 0 }, SpriteGroup.computeVelocity(5, 0, 0, 0, 5, 90));
		// a zero speed becomes 6
		assertArrayEquals(new int[] { 6, 2 }, SpriteGroup.computeVelocity(0, 0, 0, 4, 60, 20));
		// the minor step truncates, and a target nearer than one step is reached in one
		assertArrayEquals(new int[] { 6, 0 }, SpriteGroup.computeVelocity(0, 0, 6, 6, 100, 5));
		// The minor step is 1 × 6 / 4 = 1.5, which truncates to 1.
		assertArrayEquals(new int[] { 6, 1 }, SpriteGroup.computeVelocity(0, 0, 6, 6, 4, 1));
	}

	@Test
	public void rectsOverlapWhenACornerLiesInsideOrTheyCross() {
		// Each rectangle is given as x, y, width, height. The first overlap is found by a corner
		// of the first lying inside the second.
		assertTrue(PlaneGameCanvas.rectsOverlap(5, 5, 10, 10, 0, 0, 10, 10));
		assertTrue(PlaneGameCanvas.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10));
		assertFalse(PlaneGameCanvas.rectsOverlap(20, 0, 5, 5, 0, 0, 10, 10));
		// the first corner test leaves out the far edge, the second keeps it
		assertFalse(PlaneGameCanvas.rectsOverlap(10, 0, 5, 5, 0, 0, 10, 10));
		assertTrue(PlaneGameCanvas.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
		// a cross overlaps, though no corner lies inside the other bar
		assertTrue(PlaneGameCanvas.rectsOverlap(0, 10, 30, 5, 10, 0, 5, 30));
	}

	static String[] wrap(String text, int width) throws Exception {
		// Clears the shared line count before and after, so wrapText starts with an empty buffer
		// and later screens find none of these lines.
		PlaneGameCanvas.textLineCount = 0;
		call(PlaneGameCanvas.class, "wrapText", new Class<?>[] { String.class, int.class }, text, width);
		String[] lines = new String[PlaneGameCanvas.textLineCount];
		// Copies only the lines counted, because textLines can hold older entries past the count.
		System.arraycopy(PlaneGameCanvas.textLines, 0, lines, 0, lines.length);
		PlaneGameCanvas.textLineCount = 0;
		return lines;
	}

	@Test
	public void wrapTextBreaksAtCaretsAndAtTheWidth() throws Exception {
		Emulator.on(() -> {
			// w is the width of two characters, so each wrapped line holds exactly two.
			int w = PlaneGameCanvas.smallFont.stringWidth("一二");
			// "^^" makes an empty line. A width of 1000 never breaks a line.
			assertArrayEquals(new String[] { "ab", "", "cd" }, wrap("ab^^cd^", 1000));
			assertArrayEquals(new String[] { "一二", "三四", "五" }, wrap("一二三四五^", w));
			// text after the last caret is not stored
			assertArrayEquals(new String[] { "ab" }, wrap("ab^cd", 1000));
		});
	}

	@Test
	public void numbersDrawOneDigitCellEachMostSignificantFirst() throws Exception {
		Class<?>[] one = { int.class };
		// splitDigits returns the digits most significant first; 305 gives 3, 0, 5, and the zero
		// is kept.
		assertArrayEquals(new int[] { 7 }, (int[]) call(PlaneGameCanvas.class, "splitDigits", one, 7));
		assertArrayEquals(new int[] { 3, 0, 5 }, (int[]) call(PlaneGameCanvas.class, "splitDigits", one, 305));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 },
				(int[]) call(PlaneGameCanvas.class, "splitDigits", one, 12345));
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 },
				(int[]) call(PlaneGameCanvas.class, "splitDigits", one, 100000));
		Emulator.on(() -> {
			// Each count of digits from 1 to 6, checked at both ends of its range.
			int[] numbers = { 0, 9, 10, 99, 100, 999, 1000, 9999, 10000, 99999, 100000 };
			for (int number : numbers) {
				Image image = Image.createImage(80, 8);
				Graphics g = image.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, 80, 8);
				call(PlaneGameCanvas.class, "drawNumber",
						new Class<?>[] { Graphics.class, int.class, int.class, int.class }, g, number, 0, 0);
				int[] row = new int[80];
				// Reads row 4 of the strip. Every digit cell is 8 px wide, and the count below
				// goes up by one for each cell whose middle pixel is white, stopping at the first
				// one that is not.
				image.getRGB(row, 0, 80, 0, 4, 80, 1);
				int cells = 0;
				while (cells < 10 && (row[cells * 8 + 4] & 0xffffff) == 0xffffff) {
					cells++;
				}
				assertEquals(String.valueOf(number).length(), cells);
			}
		});
	}

	/** One sprite of the kind, alive on screen at (50, 50) with a 31 x 23 box. */
	static SpriteGroup target(int kind, int hitPoints) {
		// After construction the position, box and hit points are set by hand, so every case
		// starts from the same known sprite.
		SpriteGroup group = new SpriteGroup(1, 1, kind, 1, 0, Emulator.canvas, 0, 1, 0, 0);
		SpawnGroup sprite = group.sprites[0];
		sprite.originX = 50;
		sprite.originY = 50;
		sprite.width = 31;
		sprite.height = 23;
		sprite.hitPoints = hitPoints;
		return group;
	}

	/** Leaves one fired bullet at (x, y), every slot holding the type and level as in play. */
	static int[] bullet(int x, int y, int type, int level) {
		for (int[] slot : Emulator.canvas.enemyTable) {
			// Every slot is cleared and given the type and level, as in play. Only slot 0 is then
			// fired.
			slot[2] = 0;
			slot[3] = type;
			slot[4] = level;
		}
		int[] slot = Emulator.canvas.enemyTable[0];
		slot[0] = x;
		slot[1] = y;
		slot[2] = 1;
		return slot;
	}

	@Test
	public void assignTargetsTakesTheBulletsDamageFlashingOrExploding() throws Exception {
		Emulator.on(() -> {
			// { hit points, bullet type, level, hit points after, state after }: type 0 level 2
			// deals 2, type 1 level 0 deals 1, type 2 level 5 deals 3
			int[][] cases = { { 5, 0, 2, 3, 2 }, { 2, 0, 2, 0, 2 }, { 0, 0, 2, 0, 3 }, { 1, 1, 0, 0, 3 },
					{ 2, 2, 5, 0, 3 }, { 4, 2, 5, 1, 2 } };
			// Each bullet at (55, 55) lies inside the 31 x 23 box at (50, 50). Case one: 5 hit
			// points less 2 leave 3, and the sprite flashes (2).
			for (int[] c : cases) {
				SpriteGroup group = target(0, c[0]);
				int[] slot = bullet(55, 55, c[1], c[2]);
				group.assignTargets();
				assertEquals(c[3], group.sprites[0].hitPoints);
				assertEquals(c[4], group.sprites[0].animFrame);
				assertEquals(0, slot[2]);
				// A bullet that hits is taken out of play: its fired flag is cleared and its x is
				// set to 999.
				assertEquals(999, slot[0]);
			}
			// each bullet deals its own type's damage, whatever the table's last slot holds
			SpriteGroup mixed = target(0, 4);
			bullet(55, 55, 2, 5);
			// Slot 29 gets type 1, level 0, yet 4 hit points less type 2's 3 leave 1, so only the
			// fired slot's own type counts.
			Emulator.canvas.enemyTable[29][3] = 1;
			Emulator.canvas.enemyTable[29][4] = 0;
			mixed.assignTargets();
			assertEquals(1, mixed.sprites[0].hitPoints);
			// off screen nothing is hit
			SpriteGroup away = target(0, 5);
			away.sprites[0].originX = -5;
			// With the sprite at x -5 the bullet lies inside its box, yet it stays fired and deals
			// nothing.
			int[] slot = bullet(-3, 55, 1, 0);
			away.assignTargets();
			assertEquals(5, away.sprites[0].hitPoints);
			assertEquals(1, slot[2]);
			// kind 6 is three boxes 111 px wide, and takes 2 once the weapon passes level 3
			SpriteGroup carrier = target(6, 10);
			// x 136 lies in the carrier's box, which reaches 50 + 111 = 161. A hit at level 0
			// takes 10 to 9.
			bullet(50 + 81 + 5, 55, 1, 0);
			carrier.assignTargets();
			assertEquals(9, carrier.sprites[0].hitPoints);
			// At level 4 a hit takes 2: 9 to 7.
			PlaneGameCanvas.bulletLevels[PlaneGameCanvas.bulletType] = 4;
			bullet(50 + 81 + 5, 55, 1, 0);
			carrier.assignTargets();
			assertEquals(7, carrier.sprites[0].hitPoints);
			// x 166 lies past 161: no hit, and the bullet stays fired.
			slot = bullet(50 + 111 + 5, 55, 1, 0);
			carrier.assignTargets();
			assertEquals(7, carrier.sprites[0].hitPoints);
			assertEquals(1, slot[2]);
		});
	}

	@Test
	public void drainEnergyTakesFiveFromLivingSpritesOnScreen() throws Exception {
		Emulator.on(() -> {
			// { hit points, after, state }: 8 less 5 leaves 3 and flashes (2); exactly 5 reaches 0
			// and explodes (3); 1 stops at 0 rather than going negative.
			int[][] cases = { { 8, 3, 2 }, { 6, 1, 2 }, { 5, 0, 3 }, { 1, 0, 3 } };
			for (int[] c : cases) {
				SpriteGroup group = target(0, c[0]);
				group.drainEnergy();
				assertEquals(c[1], group.sprites[0].hitPoints);
				assertEquals(c[2], group.sprites[0].animFrame);
			}
			SpriteGroup away = target(0, 8);
			// At y 0 the sprite counts as off screen and loses nothing.
			away.sprites[0].originY = 0;
			away.drainEnergy();
			assertEquals(8, away.sprites[0].hitPoints);
			SpriteGroup gone = target(0, 8);
			// A sprite whose animFrame is 0 is gone and loses nothing.
			gone.sprites[0].animFrame = 0;
			gone.drainEnergy();
			assertEquals(8, gone.sprites[0].hitPoints);
		});
	}

	/** Drops bonus variant on the ship and collects it. */
	static SpawnGroup collect(int variant) {
		SpriteGroup group = target(0, 1);
		SpawnGroup last = group.sprites[0];
		last.variant = variant;
		last.bonusActive = true;
		// Placing the bonus on the ship makes collectBonus take it in this call.
		last.bonusX = Player.x;
		last.bonusY = Player.y;
		group.collectBonus(Emulator.screen.getGraphics());
		return last;
	}

	@Test
	public void collectBonusAppliesTheVariantOnce() throws Exception {
		Emulator.on(() -> {
			// schedule is the game's own bulletLevels array, not a copy, so writing to it sets the
			// levels collectBonus reads.
			int[] schedule = PlaneGameCanvas.bulletLevels;
			// weapon levels rise to their cap, then each bonus is worth 1000
			int[][] caps = { { 1, 1, 5 }, { 2, 2, 4 }, { 3, 0, 5 } };
			for (int[] c : caps) {
				schedule[c[1]] = c[2] - 1;
				int bombs = PlaneGameCanvas.bombs;
				collect(c[0]);
				assertEquals(c[2], schedule[c[1]]);
				int score = PlaneGameCanvas.score;
				collect(c[0]);
				assertEquals(c[2], schedule[c[1]]);
				assertEquals(score + 1000, PlaneGameCanvas.score);
				// Variant 3 also adds a bomb each time, two over the two collects. The other
				// weapon bonuses leave the bomb count alone.
				assertEquals(c[0] == 3 ? bombs + 2 : bombs, PlaneGameCanvas.bombs);
			}
			int bombs = PlaneGameCanvas.bombs;
			// Variant 4 adds one bomb, variant 5 one power level and variant 6 1000 points.
			collect(4);
			assertEquals(bombs + 1, PlaneGameCanvas.bombs);
			int power = Player.powerLevel;
			collect(5);
			assertEquals(power + 1, Player.powerLevel);
			int score = PlaneGameCanvas.score;
			SpawnGroup bonus = collect(6);
			assertEquals(score + 1000, PlaneGameCanvas.score);
			assertFalse(bonus.bonusActive);
			// a bonus away from the ship stays
			SpriteGroup group = target(0, 1);
			group.sprites[0].variant = 6;
			group.sprites[0].bonusActive = true;
			// 40 px right of the ship the bonus is not collected: it stays active and the score
			// stays the same.
			group.sprites[0].bonusX = Player.x + 40;
			group.sprites[0].bonusY = Player.y;
			group.collectBonus(Emulator.screen.getGraphics());
			assertTrue(group.sprites[0].bonusActive);
			assertEquals(score + 1000, PlaneGameCanvas.score);
		});
	}

	@Test
	public void saveAndLoadShareOneRecordLayout() throws Exception {
		Emulator.on(() -> {
			PlaneGameCanvas.bombs = 1;
			PlaneGameCanvas.bulletLevels = new int[] { 2, 3, 4 };
			PlaneGameCanvas.bulletType = 0;
			PlaneGameCanvas.stageIndex = 3;
			Player.credits = 5;
			PlaneGameCanvas.score = 70000;
			PlaneGameCanvas.saveGame();
			// Saving twice still leaves one record, so a save replaces the record.
			PlaneGameCanvas.saveGame();
			RecordStore store = RecordStore.openRecordStore("plane", false);
			assertEquals(1, store.getNumRecords());
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// The record starts with bombs 1, the levels 2, 3 and 4 and bullet type 0, then the
			// stage and credits bytes and the score.
			int[] ints = { 1, 2, 3, 4, 0 };
			for (int value : ints) {
				assertEquals(value, in.readInt());
			}
			assertEquals(3, in.readByte());
			assertEquals(5, in.readByte());
			assertEquals(70000, in.readInt());
			// Nothing follows the score.
			assertEquals(-1, in.read());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Different values in the same layout show that loadGame reads each field from its
			// place.
			int[] written = { 2, 1, 0, 5, 2 };
			for (int value : written) {
				out.writeInt(value);
			}
			out.writeByte(1);
			out.writeByte(3);
			out.writeInt(4321);
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
			call(PlaneGameCanvas.class, "loadGame", new Class<?>[0]);
			assertEquals(2, PlaneGameCanvas.bombs);
			assertArrayEquals(new int[] { 1, 0, 5 }, PlaneGameCanvas.bulletLevels);
			assertEquals(2, PlaneGameCanvas.bulletType);
			assertEquals(1, PlaneGameCanvas.stageIndex);
			assertEquals(3, Player.credits);
			assertEquals(4321, PlaneGameCanvas.score);
			// Loading goes to the saved stage's title (state 3).
			assertEquals(3, PlaneGameCanvas.screenState);
		});
	}

	static int colour(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off, so the colours compare as plain RGB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void tileMapLoadsTheLayoutAndScrollsUpItsRows() throws Exception {
		Emulator.on(() -> {
			// 3 columns, 5 rows: row r holds tile r % 2; tiles.png has cell 0 then cell 1
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(3);
			out.writeShort(5);
			for (int r = 0; r < 5; r++) {
				out.write(new byte[] { (byte) (r % 2), (byte) (r % 2), (byte) (r % 2) });
			}
			// Tiles are 16 x 16 and the view is 48 x 32, three columns by two rows.
			TileMap.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 16, 16, 48, 32,
					0, "/tiles.png");
			assertEquals(5, TileMap.tiles.length);
			assertEquals(3, TileMap.tiles[4].length);
			assertEquals(1, TileMap.tiles[3][2]);
			// 3 columns × 16 px = 48.
			assertEquals(48, PlaneGameCanvas.mapPixelWidth);
			int[] cell = { 0x112233, 0x445566 };
			Image view = Image.createImage(48, 32);
			// at offset 0 the last row is at the bottom; -16 climbs one row, -8 half a row
			int[][] offsets = { { 0, 4, 3 }, { -16, 3, 2 }, { -8, 4, 2 } };
			for (int[] o : offsets) {
				TileMap.draw(view.getGraphics(), 0, 0, 48, o[0]);
				assertEquals(cell[o[1] % 2], colour(view, 40, 31));
				assertEquals(cell[o[2] % 2], colour(view, 40, 0));
			}
			// a short file leaves what was read
			TileMap.load(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 2, 0, 2, 1 })), 16, 16,
					48, 32, 0, "/tiles.png");
			assertEquals(1, TileMap.tiles[0][0]);
			assertEquals(0, TileMap.tiles[1][1]);
		});
	}

	@Test
	public void backgroundStopsScrollingNearTheMapTop() throws Exception {
		Emulator.on(() -> {
			// 400 rows: the row at the bottom is 399 + offset / 16, and scrolling stops at 15
			PlaneGameCanvas.scrollOffset = -6143;
			Emulator.fastFrames(1);
			assertEquals(-6144, PlaneGameCanvas.scrollOffset);
			Emulator.fastFrames(2);
			assertEquals(-6144, PlaneGameCanvas.scrollOffset);
			assertEquals(0, PlaneGameCanvas.scrollSpeed);
			// the next stage's map starts again at its bottom and scrolls
			JobsTest.lastGroupFirstSprite().animFrame = 0;
			// Waits for the next stage's title, then 12 frames into play, where the map restarts
			// at -1.
			for (int i = 0; i < 40 && PlaneGameCanvas.screenState != 3; i++) {
				Emulator.fastFrames(1);
			}
			Emulator.fastFrames(12);
			assertEquals(1, PlaneGameCanvas.stageIndex);
			assertEquals(-1, PlaneGameCanvas.scrollOffset);
		});
	}

	@Test
	public void unitsAlwaysAndShotsAfterFrame700KillTheShip() throws Exception {
		Emulator.on(() -> {
			SpawnGroup carrier = new SpawnGroup(0, 0, 6, 0, 0, 1, 0, 0);
			// A live unit 12 px into the ship's box. Touching it kills the ship (5) and clears the
			// unit.
			carrier.enemyState[0] = new int[] { Player.x + 12, Player.y, 1, 0 };
			carrier.checkHits(6);
			assertEquals(5, Player.state);
			assertEquals(0, carrier.enemyState[0][2]);
			Player.state = 0;
			carrier.shotStateA[0] = new int[] { Player.x + 12, Player.y, 1 };
			// At frame 700 the shot does not hit; from 701 it kills the ship and is cleared.
			PlaneGameCanvas.frameCounter = 700;
			carrier.checkHits(6);
			assertEquals(0, Player.state);
			PlaneGameCanvas.frameCounter = 701;
			carrier.checkHits(6);
			assertEquals(5, Player.state);
			assertEquals(0, carrier.shotStateA[0][2]);
			// Puts the ship back to idle for the tests after this one.
			Player.state = 0;
		});
	}

	@Test
	public void inModeOneOnlyThePickedUnitSteersUntilItIsFree() throws Exception {
		Emulator.on(() -> {
			// three units at speed 4; the first pick is slot 2, the next slot 1
			SpawnGroup units = new SpawnGroup(0, 0, 6, 0, 0, 3, 1, 0);
			int[] picks = { 2, 1 };
			// The stub's nextInt returns 2, then 1, setting which unit is picked.
			units.random = new Random() {
				int next;

				public int nextInt() {
					return picks[next++];
				}
			};
			for (int i = 0; i < 3; i++) {
				units.enemyState[i] = new int[] { 40 + 30 * i, 50, 1, 0 };
				units.pathState[i] = new int[] { 40 + 30 * i, 50, 1 };
				units.targetState[i] = new int[] { 80 + 30 * i, 130 };
			}
			Graphics g = Emulator.screen.getGraphics();
			units.renderUnits(g);
			units.renderUnits(g);
			// the picked unit steers (2, 4) a call, once a call; the others fall 4
			assertArrayEquals(new int[] { 40, 58 }, new int[] { units.enemyState[0][0], units.enemyState[0][1] });
			assertArrayEquals(new int[] { 70, 58 }, new int[] { units.enemyState[1][0], units.enemyState[1][1] });
			assertArrayEquals(new int[] { 104, 58 }, new int[] { units.enemyState[2][0], units.enemyState[2][1] });
			// Freeing unit 2 lets the next pick, unit 1, steer: (70, 58) becomes (72, 62). Unit 0
			// falls to 62.
			units.enemyState[2][2] = 0;
			units.renderUnits(g);
			assertArrayEquals(new int[] { 72, 62 }, new int[] { units.enemyState[1][0], units.enemyState[1][1] });
			assertArrayEquals(new int[] { 40, 62 }, new int[] { units.enemyState[0][0], units.enemyState[0][1] });
		});
	}

	@Test
	public void onlyALivingCarrierOnScreenDropsUnitsAndShots() throws Exception {
		Emulator.on(() -> {
			Graphics g = Emulator.screen.getGraphics();
			for (int alive = 0; alive < 2; alive++) {
				SpriteGroup group = target(6, 70);
				SpawnGroup carrier = group.sprites[0];
				// animFrame 0 is a dead carrier and 1 a living one. Only the living one drops a
				// unit and a shot.
				carrier.animFrame = (byte) alive;
				group.drawWave(g, 6, 0);
				group.paint(g);
				assertEquals(alive == 1, carrier.enemyState[0][2] == 1);
				assertEquals(alive == 1, carrier.shotStateA[0][2] == 1);
			}
		});
	}

	@Test
	public void drawWaveMovesTheGroupByItsMovePattern() throws Exception {
		Emulator.on(() -> {
			Graphics g = Emulator.screen.getGraphics();
			// { pattern, x, velocity x, velocity y } for a kind 0 sprite entering from the left
			int[][] cases = { { 0, 20, 6, 0 }, { 2, 5, 6, 0 }, { 2, 20, 6, 6 }, { 4, -20, 6, 0 }, { 4, 0, 6, -6 } };
			for (int[] c : cases) {
				SpriteGroup group = target(0, 1);
				SpawnGroup sprite = group.sprites[0];
				sprite.movePattern = c[0];
				sprite.originX = c[1];
				group.drawWave(g, 0, 0);
				assertEquals(c[1] + c[2], sprite.originX);
				assertEquals(50 + c[3], sprite.originY);
			}
			// pattern 1 holds, then only the sprite picked in the hold aims at the ship
			SpriteGroup pair = new SpriteGroup(11, 11, 0, 2, 0, Emulator.canvas, 1, 1, 0, 0);
			pair.random = new Random() {
				// Always returns 1, so sprite 1 is the one picked during the hold.
				public int nextInt() {
					return 1;
				}
			};
			for (SpawnGroup sprite : pair.sprites) {
				// Both sprites start paused with two ticks of the hold left, at (11, 1).
				sprite.paused = true;
				sprite.patternTicks = 2;
				sprite.originX = 11;
				sprite.originY = 1;
			}
			pair.drawWave(g, 0, 0);
			pair.drawWave(g, 0, 0);
			assertTrue(pair.sprites[0].stage != 4);
			// After two calls only the picked sprite is aiming (stage 4).
			assertEquals(4, pair.sprites[1].stage);
			// from (11, 1) toward the ship at (71, 181): (2, 6)
			assertEquals(13, pair.sprites[1].originX);
			assertEquals(7, pair.sprites[1].originY);
		});
	}

	@Test
	public void aFailedTrackLeavesItsSlotEmpty() throws Exception {
		// Keeps the real track 6 and puts it back after, so later tests still find it. This check
		// runs on the JUnit thread.
		javax.microedition.media.Player kept = SoundBank.players[6];
		SoundBank.players[6] = null;
		// When load cannot build a player from the stream, the slot must stay null, as the next
		// assert expects.
		SoundBank.load(RulesTest.class.getResourceAsStream("/7.mid"), 6);
		assertNull(SoundBank.players[6]);
		SoundBank.players[6] = kept;
	}
}
