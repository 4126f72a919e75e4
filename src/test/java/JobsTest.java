/*
 * Drives the running game through its screens and checks each result on the shared canvas, its
 * statics and the painted frame. Each test body runs inside Emulator.on, so it runs on the event
 * thread while the game's loop waits, and frames advance only through frames or fastFrames. Tests
 * run in name order and share all state. The tests that play first call newGame or toMenu to reach
 * a known screen. Helpers such as choose, touchShip and settings press keys and paint frames so
 * the game reacts to them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of ../shared/JOBS.md, in its order, each through the running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	/**
	 * The colour the tests read at ship pixels. It is also checked at the credits icon, the bomb
	 * icon and bullet pixels.
	 */
	static final int SHIP = 0x00ccff; // play.png

	static PlaneGameCanvas canvas() {
		return Emulator.canvas;
	}

	/** Back to the main menu, as the game over screen's right soft key leaves it. */
	static void toMenu() {
		// Forcing the menu state this way skips every screen the game was on. The frame painted
		// next draws the menu before any key is pressed, and it is the frame job02 checks the menu
		// track against.
		PlaneGameCanvas.screenState = 1;
		PlaneGameCanvas.reloadPending = true;
		Emulator.fastFrames(1);
	}

	/** Moves the main menu to item and selects it. */
	static void choose(int item) {
		// Presses down until the selection equals item. The cap of six covers items 0 to 5, which
		// wrap as job02 shows, so an item that is never reached ends the loop instead of hanging.
		for (int i = 0; i < 6 && canvas().menuSelections[0] != item; i++) {
			Emulator.press(-2);
		}
		// -5 selects the highlighted item; for item 0 the state is already 3 when this returns, as
		// job03 checks.
		Emulator.press(-5);
	}

	/** 开始游戏 from the menu, through the stage title, to the first gameplay frame. */
	static void newGame() {
		toMenu();
		choose(0);
		// Twelve frames carry the stage title (state 3) into play (state 2). job03 still finds 3
		// after ten frames and 2 after twelve.
		Emulator.fastFrames(12);
		assertEquals(2, PlaneGameCanvas.screenState);
	}

	/** The track's player is started and its MIDI sequencer really runs. */
	static boolean started(int track) throws Exception {
		// A null slot makes getClass throw NullPointerException, and a player class without this
		// field makes getDeclaredField throw.
		javax.microedition.media.Player player = SoundBank.players[track];
		java.lang.reflect.Field field = player.getClass().getDeclaredField("sequencer");
		field.setAccessible(true);
		javax.sound.midi.Sequencer sequencer = (javax.sound.midi.Sequencer) field.get(player);
		// The STARTED state alone is not taken as proof; the private sequencer read above must
		// also exist and be running.
		return player.getState() == javax.microedition.media.Player.STARTED && sequencer != null
				&& sequencer.isRunning();
	}

	static SpawnGroup lastGroupFirstSprite() {
		// levelTable has one row per spawn group, so length - 1 picks the last group. Setting this
		// sprite's animFrame to 0 is what jobs 12 and 19 use to end a stage.
		return canvas().stageObjects[SpawnGroup.levelTable.length - 1].sprites[0];
	}

	@Test
	public void job01StartShowsBothLogosThenTheMenu() throws Exception {
		// seen[0] is set once logo1's colour appears, and seen[1] only after that, so the two
		// logos must show in order.
		final boolean[] seen = new boolean[2];
		Emulator.on(() -> {
			assertTrue(Display.getDisplay(Emulator.midlet).getCurrent() == canvas());
			// TickTask raises introStep once a second and sets started at step 6, so about six
			// seconds pass; 15 seconds is the limit before the loop gives up.
			long end = System.currentTimeMillis() + 15000;
			while (!canvas().started && System.currentTimeMillis() < end) {
				Emulator.frames(1);
				seen[0] |= Emulator.pixel(21, 41) == 0x3366cc; // logo1
				seen[1] |= seen[0] && Emulator.pixel(6, 51) == 0xcc3333; // then logo2
			}
			// One more frame after started flips, so paint draws the menu that the colour check
			// below reads.
			Emulator.frames(1);
		});
		assertTrue(seen[0]);
		assertTrue(seen[1]);
		assertEquals(1, PlaneGameCanvas.screenState);
		assertEquals(0x101040, Emulator.pixel(5, 5)); // star.png
	}

	@Test
	public void job02MainMenuWrapsAndPlaysTheMenuTrack() throws Exception {
		Emulator.on(() -> {
			toMenu();
			// Starting from 0 makes the wrap checks fixed: up (-1) from 0 wraps to 5, and KEY_NUM8
			// (down) wraps back to 0.
			canvas().menuSelections[0] = 0;
			Emulator.press(-1);
			assertEquals(5, canvas().menuSelections[0]);
			Emulator.press(Canvas.KEY_NUM8);
			assertEquals(0, canvas().menuSelections[0]);
			for (int i = 0; i < 5; i++) {
				// Five presses of down from 0 reach 5, the last item.
				Emulator.press(-2);
			}
			assertEquals(5, canvas().menuSelections[0]);
			Emulator.press(Canvas.KEY_NUM2);
			assertEquals(4, canvas().menuSelections[0]);
			// This frame is the one that must start track 5.
			Emulator.fastFrames(1);
			assertTrue(started(5));
			assertEquals(0xffcc00, Emulator.pixel(84, 161)); // the arrows
		});
	}

	@Test
	public void job03NewGameShowsTitleThenScrollingPlay() throws Exception {
		Emulator.on(() -> {
			toMenu();
			choose(0);
			// Choosing item 0 leaves state 3 at once, before any frame is painted.
			assertEquals(3, PlaneGameCanvas.screenState);
			Emulator.fastFrames(10);
			assertEquals(3, PlaneGameCanvas.screenState);
			assertEquals(0, Emulator.pixel(5, 5)); // the title's black screen
			Emulator.fastFrames(2);
			assertEquals(2, PlaneGameCanvas.screenState);
			int offset = PlaneGameCanvas.scrollOffset;
			Emulator.fastFrames(5);
			// Each frame lowers scrollOffset by 1, so five frames take it from offset to offset -
			// 5.
			assertEquals(offset - 5, PlaneGameCanvas.scrollOffset);
			// where 0.bin's rows 391 and 392 meet; the frame is drawn before the offset moves on
			int edge = 80 - (PlaneGameCanvas.scrollOffset + 1);
			assertEquals(0x205020, Emulator.pixel(60, edge - 1)); // map0.png's two tiles
			assertEquals(0x50a050, Emulator.pixel(60, edge));
			// The ship starts at (71, 181) and is 34 x 27, so (88, 191) lies inside it.
			assertEquals(SHIP, Emulator.pixel(71 + 17, 181 + 10)); // the ship
			assertEquals(SHIP, Emulator.pixel(5, 4)); // credits icon
			// The weapon box is placed from the right edge. Its fill is at 3 px in and its green
			// frame starts 36 + 3 px in.
			assertEquals(0xff8000, Emulator.pixel(176 - 3 - 1, 4)); // weapon box
			assertEquals(0x00ff00, Emulator.pixel(176 - 36 - 3 + 1, 4)); // its frame
			assertEquals(SHIP, Emulator.pixel(176 - PlaneGameCanvas.charWidth * 3 - 11 - 3 + 5 + 1, 208 - 16 - 2 + 1)); // bomb icon
		});
	}

	@Test
	public void job04ShipMovesWhileHeldAndStopsAtTheEdges() throws Exception {
		Emulator.on(() -> {
			newGame();
			// The speed is read from Player, because drawBullets sets it by the bullet type on
			// screen.
			int speed = Player.speed;
			canvas().keyPressed(-3);
			Emulator.fastFrames(2);
			// State 3 is moving left. Two frames at speed 12 take x from 71 to 47.
			assertEquals(3, Player.state);
			assertEquals(71 - 2 * speed, Player.x);
			canvas().keyReleased(-3);
			// Releasing the key goes back to idle at once, without a frame; the two frames after
			// it leave x where it was.
			assertEquals(0, Player.state);
			Emulator.fastFrames(2);
			assertEquals(71 - 2 * speed, Player.x);
			canvas().keyPressed(Canvas.KEY_NUM4);
			// Ten frames at 12 px would pass the left edge, but x stops at 0.
			Emulator.fastFrames(10);
			assertEquals(0, Player.x);
			canvas().keyReleased(Canvas.KEY_NUM4);
			canvas().keyPressed(-4);
			Emulator.fastFrames(20);
			// Twenty frames right stop at 176 - 34 = 142, where the ship's right side meets the
			// screen edge.
			assertEquals(176 - 34, Player.x);
			canvas().keyReleased(-4);
			canvas().keyPressed(Canvas.KEY_NUM2);
			Emulator.fastFrames(1);
			// KEY_NUM2 moves up: one frame takes y from 181 to 169.
			assertEquals(181 - speed, Player.y);
			canvas().keyReleased(Canvas.KEY_NUM2);
			canvas().keyPressed(-2);
			Emulator.fastFrames(3);
			// Three frames down from 169 would reach 205, but y stops at 181 = 208 - 27, the
			// bottom row the ship fits in.
			assertEquals(181, Player.y);
			canvas().keyReleased(-2);
		});
	}

	/** The type 1 slot fired in this frame, 12 px above the ship and moved once, or -1. */
	static int firedNow() {
		// enemyTable holds the ship's bullet slots: [0] x, [1] y, [2] the 1 that marks a fired
		// bullet, [3] type, [4] level, the layout RulesTest.bullet fills.
		int[][] slots = canvas().enemyTable;
		for (int i = 0; i < slots.length; i++) {
			// A bullet fired this frame starts 12 px above the ship and has already moved one
			// moveStep. Older bullets are higher, so they do not match.
			if (slots[i][2] == 1 && slots[i][1] == Player.y - 12 - canvas().moveStep) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void job05AutoFireStarCyclesWeaponsAndLevelsWidenTheShot() throws Exception {
		Emulator.on(() -> {
			newGame();
			// Presses star at most three times, until weaponIndex is 0, so the cycle below always
			// starts from the same weapon.
			for (int i = 0; i < 3 && canvas().weaponIndex != 0; i++) {
				Emulator.press(Canvas.KEY_STAR);
			}
			// From weapon 0, each star press gives bullet types 2, 0 and 1 in turn.
			int[] types = { 2, 0, 1 };
			for (int i = 0; i < 3; i++) {
				Emulator.press(Canvas.KEY_STAR);
				assertEquals(types[i], PlaneGameCanvas.bulletType);
				Emulator.fastFrames(1);
				// The green frame is drawn at the selected weapon, 12 px further right for each
				// index.
				assertEquals(0x00ff00, Emulator.pixel(176 - 36 - 3 + 12 * canvas().weaponIndex + 1, 4));
			}
			// type 1, level 0: two bullets side by side; level 1: three
			for (int level = 0; level < 2; level++) {
				PlaneGameCanvas.bulletLevels[1] = level;
				int slot = -1;
				// Timed frames, because auto fire depends on time; ten frames are allowed for a
				// new shot.
				for (int i = 0; i < 10 && slot < 0; i++) {
					Emulator.frames(1);
					slot = firedNow();
				}
				assertTrue(slot >= 0);
				int[] bullet = canvas().enemyTable[slot];
				assertEquals(1, bullet[3]);
				assertEquals(level, bullet[4]);
				// The frame was painted before the bullet moved, so moveStep is added back to find
				// where it was drawn; the + 1 reads a pixel just inside it.
				int y = bullet[1] + canvas().moveStep + 1;
				assertEquals(SHIP, Emulator.pixel(bullet[0] + 1, y));
				assertEquals(SHIP, Emulator.pixel(bullet[0] + 7 + 1, y));
				// Bullets sit 7 px apart. A third one at + 14 appears only at level 1.
				assertEquals(level == 1, Emulator.pixel(bullet[0] + 14 + 1, y) == SHIP);
				int before = bullet[1];
				Emulator.frames(1);
				// Each frame moves a bullet up by moveStep.
				assertEquals(before - canvas().moveStep, bullet[1]);
			}
		});
	}

	@Test
	public void job06WavesEnterAtTheirFrameMoveByPatternAndCarriersDrop() throws Exception {
		Emulator.on(() -> {
			newGame();
			SpawnGroup first = canvas().stageObjects[0].sprites[0];
			SpawnGroup second = canvas().stageObjects[1].sprites[0];
			// Paints until frameCounter reaches 19, at most 19 frames, so both groups are checked
			// just before they enter.
			for (int i = 0; i < 19 && PlaneGameCanvas.frameCounter < 19; i++) {
				Emulator.fastFrames(1);
			}
			assertEquals(-30, first.originY);
			// Two frames later the first group has entered and moved twice. The second group still
			// waits at (1, -30).
			Emulator.fastFrames(2);
			// row 0: pattern 0 from the top, straight down at speedTable[0][0] = 6
			assertEquals(61, first.originX);
			assertEquals(-30 + 2 * 6, first.originY);
			assertEquals(1, second.originX);
			assertEquals(-30, second.originY);
			// the last row's carrier (kind 6) enters at frame 700
			PlaneGameCanvas.frameCounter = 699;
			SpawnGroup carrier = lastGroupFirstSprite();
			boolean units = false;
			boolean shots = false;
			// Up to 60 timed frames, until the carrier has dropped at least one unit and both of
			// one unit's shots are live.
			for (int i = 0; i < 60 && !(units && shots); i++) {
				Emulator.frames(1);
				for (int n = 0; n < carrier.groupSize; n++) {
					units |= carrier.enemyState[n][2] == 1;
					shots |= carrier.shotStateA[n][2] == 1 && carrier.shotStateB[n][2] == 1;
				}
			}
			assertTrue(units);
			assertTrue(shots);
		});
	}

	@Test
	public void job07BulletsFlashThenKillAndScoreThePoints() throws Exception {
		Emulator.on(() -> {
			newGame();
			// row 0's first sprite falls into the ship's fire; two hit points make it flash first
			SpawnGroup target = canvas().stageObjects[0].sprites[0];
			// With two hit points the first hit only flashes the sprite (animFrame 2); a later hit
			// explodes it (3). animFrame ends at 0 once the explosion is over.
			target.hitPoints = 2;
			boolean flashed = false;
			boolean exploded = false;
			// The loop stops at the frame the kill adds its score, which is 25 for this sprite.
			for (int i = 0; i < 120 && PlaneGameCanvas.score == 0; i++) {
				Emulator.frames(1);
				flashed |= target.animFrame == 2;
				exploded |= flashed && target.animFrame == 3;
			}
			assertTrue(flashed);
			assertTrue(exploded);
			assertEquals(0, target.animFrame);
			assertEquals(25, PlaneGameCanvas.score);
		});
	}

	@Test
	public void job08LastSpriteDropsItsBonusAndTouchingItApplies() throws Exception {
		Emulator.on(() -> {
			newGame();
			PlaneGameCanvas.frameCounter = 70;
			// row 1's last sprite carries bonus 2, the type 2 weapon level; it is put in the line
			// of fire, left of the ship so that its own units miss
			SpawnGroup last = canvas().stageObjects[1].sprites[3];
			// variant is the bonus the sprite drops; 2 raises the type 2 weapon's level, read from
			// bulletLevels[2].
			assertEquals(2, last.variant);
			last.originX = Player.x - 11;
			last.originY = 90;
			boolean dropped = false;
			// Stops as soon as the type 2 level rises, which only collecting the bonus does here.
			for (int i = 0; i < 60 && PlaneGameCanvas.bulletLevels[2] == 0; i++) {
				Emulator.frames(1);
				// bonusActive is true while the dropped bonus is on screen. Once it is collected
				// it is false again, as checked below.
				dropped |= last.bonusActive;
			}
			assertTrue(dropped);
			assertFalse(last.bonusActive);
			assertEquals(1, PlaneGameCanvas.bulletLevels[2]);
		});
	}

	@Test
	public void job09SmartBombHitsEveryEnemyOnScreen() throws Exception {
		Emulator.on(() -> {
			newGame();
			// At frame 30 sprite 2 of row 0 is on screen and sprite 1 is still above it, which the
			// next two asserts confirm.
			for (int i = 0; i < 30 && PlaneGameCanvas.frameCounter < 30; i++) {
				Emulator.fastFrames(1);
			}
			SpawnGroup[] row = canvas().stageObjects[0].sprites;
			assertTrue(row[2].originY > 0); // on screen
			assertTrue(row[1].originY < 0); // not yet
			int bombs = PlaneGameCanvas.bombs;
			// KEY_NUM0 drops a smart bomb, which uses up one bomb.
			canvas().keyPressed(Canvas.KEY_NUM0);
			Emulator.fastFrames(2);
			assertEquals(bombs - 1, PlaneGameCanvas.bombs);
			// The bomb explodes the on-screen sprite (3) and leaves the one above the screen alive
			// (1).
			assertEquals(3, row[2].animFrame);
			assertEquals(1, row[1].animFrame);
			// The bomb's overlay ends within 20 frames, and the bomb count does not change when it
			// ends.
			for (int i = 0; i < 20 && canvas().overlayActive; i++) {
				Emulator.fastFrames(1);
			}
			assertFalse(canvas().overlayActive);
			assertEquals(bombs - 1, PlaneGameCanvas.bombs);
		});
	}

	/** Puts a live sprite of row 0 on the ship; the next frame's collision test explodes it. */
	static void touchShip() {
		// Waits until the ship is done entering and frame 20 has passed, so row 0 has a live
		// sprite and the ship can be hit; at most 30 frames.
		for (int i = 0; i < 30 && (PlaneGameCanvas.entering || PlaneGameCanvas.frameCounter < 20); i++) {
			Emulator.fastFrames(1);
		}
		for (SpawnGroup s : canvas().stageObjects[0].sprites) {
			// animFrame 1 marks a live sprite. Sprites flashing, exploding or gone are skipped.
			if (s.animFrame == 1) {
				s.originX = Player.x;
				s.originY = Player.y;
				break;
			}
		}
		Emulator.fastFrames(1);
		// State 5 is dying.
		assertEquals(5, Player.state);
	}

	@Test
	public void job10TouchExplodesTheShipWhichRespawnsForACredit() throws Exception {
		Emulator.on(() -> {
			newGame();
			// Seven frames left take the ship to x 0, so the respawn at 71 is a change the asserts
			// below can see.
			canvas().keyPressed(-3);
			Emulator.fastFrames(7);
			canvas().keyReleased(-3);
			assertEquals(0, Player.x);
			// Sets a level above 0 so the reset to 0 on respawn can be seen.
			PlaneGameCanvas.bulletLevels[PlaneGameCanvas.bulletType] = 2;
			int credits = Player.credits;
			touchShip();
			// Six frames of dying end in a respawn at the start position, entering, one credit
			// fewer.
			Emulator.fastFrames(6);
			assertEquals(0, Player.state);
			assertEquals(71, Player.x);
			assertEquals(181, Player.y);
			assertTrue(PlaneGameCanvas.entering);
			assertEquals(credits - 1, Player.credits);
			assertEquals(0, PlaneGameCanvas.bulletLevels[PlaneGameCanvas.bulletType]);
		});
	}

	@Test
	public void job11NoCreditLeftIsGameOverWithRestartOrMenu() throws Exception {
		Emulator.on(() -> {
			newGame();
			// A score above 0 shows that game over sets it back to 0.
			PlaneGameCanvas.score = 500;
			Player.credits = 0;
			touchShip();
			Emulator.fastFrames(7);
			assertEquals(9, PlaneGameCanvas.screenState);
			assertEquals(0, PlaneGameCanvas.score);
			// On the game over screen (state 9), -5 starts stage 0 again with 6 credits, beginning
			// with its title.
			Emulator.press(-5);
			assertEquals(3, PlaneGameCanvas.screenState);
			assertEquals(0, PlaneGameCanvas.stageIndex);
			assertEquals(6, Player.credits);
			Emulator.fastFrames(12);
			assertEquals(2, PlaneGameCanvas.screenState);
			Player.credits = 0;
			touchShip();
			Emulator.fastFrames(7);
			assertEquals(9, PlaneGameCanvas.screenState);
			// -7 leaves game over for the main menu after one frame.
			Emulator.press(-7);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.screenState);
		});
	}

	@Test
	public void job12StagesEndWhenTheLastGroupIsGoneThenAllClear() throws Exception {
		Emulator.on(() -> {
			newGame();
			// The frame each stage's last group enters, read from column 0 of levelTable's last
			// row, which shows the table was loaded for that stage.
			int[] lastEntry = { 700, 750, 780, 780 };
			for (int stage = 0; stage < 4; stage++) {
				assertEquals(stage, PlaneGameCanvas.stageIndex);
				assertEquals(lastEntry[stage], SpawnGroup.levelTable[SpawnGroup.levelTable.length - 1][0]);
				// Clearing the last group's sprite ends the stage. Within five frames the ship is
				// flying out (state 6) and moves up by its speed each frame.
				lastGroupFirstSprite().animFrame = 0;
				Emulator.fastFrames(5);
				assertEquals(2, PlaneGameCanvas.screenState);
				assertEquals(6, Player.state); // flying out
				int y = Player.y;
				Emulator.fastFrames(1);
				assertEquals(y - Player.speed, Player.y);
				// Waits while the game is in play or state 10, at most 40 frames. For the first
				// three stages the next stage's title follows.
				for (int i = 0; i < 40 && (PlaneGameCanvas.screenState == 2 || PlaneGameCanvas.screenState == 10); i++) {
					Emulator.fastFrames(1);
				}
				if (stage < 3) {
					assertEquals(3, PlaneGameCanvas.screenState); // the next stage's title
					Emulator.fastFrames(11);
					assertEquals(2, PlaneGameCanvas.screenState);
				}
			}
			// After the fourth stage the game shows all clear (state 12). -5 there returns to the
			// menu with stageIndex back at 0.
			assertEquals(12, PlaneGameCanvas.screenState);
			Emulator.fastFrames(1);
			Emulator.press(-5);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.screenState);
			assertEquals(0, PlaneGameCanvas.stageIndex);
		});
	}

	@Test
	public void job13PauseMenuWrapsAndResumesOrLeaves() throws Exception {
		Emulator.on(() -> {
			newGame();
			// -6 opens the pause menu (state 11). While it is open, frames do not advance
			// frameCounter.
			Emulator.press(-6);
			assertEquals(11, PlaneGameCanvas.screenState);
			int frame = PlaneGameCanvas.frameCounter;
			Emulator.fastFrames(3);
			assertEquals(frame, PlaneGameCanvas.frameCounter);
			for (int i = 0; i < 4 && canvas().pauseSelection != 0; i++) {
				Emulator.press(-2);
			}
			// The pause menu has items 0 to 3: up from 0 wraps to 3 and down wraps back to 0.
			Emulator.press(-1);
			assertEquals(3, canvas().pauseSelection);
			Emulator.press(-2);
			assertEquals(0, canvas().pauseSelection);
			Emulator.press(-5); // 继续游戏
			assertEquals(2, PlaneGameCanvas.screenState);
			Emulator.fastFrames(1);
			// Play goes on from the same frame, one frame later.
			assertEquals(frame + 1, PlaneGameCanvas.frameCounter);
			Emulator.press(-6);
			// The selection is 0 when the menu opens again here, so two presses of KEY_NUM6 reach
			// item 2.
			Emulator.press(Canvas.KEY_NUM6);
			Emulator.press(Canvas.KEY_NUM6);
			Emulator.press(-5); // 系统设置
			assertEquals(8, PlaneGameCanvas.screenState);
			Emulator.press(-7);
			Emulator.fastFrames(1);
			// -7 from settings opened in the pause menu goes back to play, not to the main menu.
			assertEquals(2, PlaneGameCanvas.screenState); // back to the game
			Emulator.press(-6);
			Emulator.press(Canvas.KEY_NUM6);
			// The menu opens on item 2 again, left from before, so one more press reaches item 3.
			assertEquals(3, canvas().pauseSelection);
			Emulator.press(-5); // 返回首页
			assertEquals(1, PlaneGameCanvas.screenState);
			Emulator.fastFrames(1);
			choose(0); // the new game's map starts again at its bottom
			Emulator.fastFrames(12);
			// After 12 frames a new game's scrollOffset is -1: the map starts again from its
			// bottom.
			assertEquals(-1, PlaneGameCanvas.scrollOffset);
		});
	}

	@Test
	public void job14SaveThenContinueRestoresTheGame() throws Exception {
		Emulator.on(() -> {
			toMenu();
			choose(1);
			// State 13 is shown when no game is saved. -5 keeps it and -7 goes back to the menu.
			assertEquals(13, PlaneGameCanvas.screenState); // 没有存档
			Emulator.press(-5);
			Emulator.fastFrames(1);
			assertEquals(13, PlaneGameCanvas.screenState);
			Emulator.press(-7);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.screenState);

			newGame();
			PlaneGameCanvas.stageIndex = 2;
			PlaneGameCanvas.score = 1234;
			PlaneGameCanvas.bombs = 2;
			Player.credits = 4;
			Emulator.press(Canvas.KEY_STAR); // another weapon
			int type = PlaneGameCanvas.bulletType;
			PlaneGameCanvas.bulletLevels[type] = 3;
			Emulator.press(-6);
			// Moves to pause item 1, at most four presses.
			for (int i = 0; i < 4 && canvas().pauseSelection != 1; i++) {
				Emulator.press(-2);
			}
			Emulator.press(-5); // 保存游戏
			assertEquals(2, PlaneGameCanvas.screenState);
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore
					.openRecordStore("plane", false);
			assertEquals(1, store.getNumRecords());
			// 26 bytes: five ints (bombs, three weapon levels, bullet type) make 20, then a byte
			// for the stage, a byte for credits and a 4-byte score, the layout RulesTest reads.
			assertEquals(26, store.getRecord(1).length);
			store.closeRecordStore();

			newGame();
			// A new game clears the score, so the values checked after continuing come from the
			// record.
			assertEquals(0, PlaneGameCanvas.score);
			toMenu();
			choose(1); // 继续游戏
			assertEquals(3, PlaneGameCanvas.screenState);
			Emulator.fastFrames(12);
			assertEquals(2, PlaneGameCanvas.screenState);
			assertEquals(2, PlaneGameCanvas.stageIndex);
			// Row 0 of levelTable holds 123 in column 3 only for stage index 2, so continuing also
			// loaded that stage's table.
			assertEquals(123, SpawnGroup.levelTable[0][3]); // stage 3's table
			assertEquals(1234, PlaneGameCanvas.score);
			assertEquals(2, PlaneGameCanvas.bombs);
			assertEquals(4, Player.credits);
			assertEquals(type, PlaneGameCanvas.bulletType);
			assertEquals(3, PlaneGameCanvas.bulletLevels[type]);
		});
	}

	/** From the main menu, sets music and auto fire (true is on) and goes back. */
	static void settings(boolean music, boolean autoFire) {
		toMenu();
		choose(2);
		assertEquals(8, PlaneGameCanvas.screenState);
		// An option of 0 means on. The row is changed only when the current value differs from the
		// wanted one.
		if ((canvas().musicOption == 0) != music) {
			if (canvas().settingsRow != 0) {
				// Up selects row 0 (music) and -4 toggles it; down selects row 1 (auto fire) and
				// -3 toggles it below.
				Emulator.press(-1);
				Emulator.fastFrames(1);
			}
			Emulator.press(-4);
			Emulator.fastFrames(1);
		}
		if ((canvas().autoFireOption == 0) != autoFire) {
			if (canvas().settingsRow != 1) {
				Emulator.press(-2);
				Emulator.fastFrames(1);
			}
			Emulator.press(-3);
			Emulator.fastFrames(1);
		}
		Emulator.fastFrames(1);
		Emulator.press(-7);
		Emulator.fastFrames(1);
		assertEquals(1, PlaneGameCanvas.screenState);
	}

	static int firedSlots() {
		int fired = 0;
		for (int[] slot : canvas().enemyTable) {
			// Adds up the fired flags, giving the number of live bullets.
			fired += slot[2];
		}
		return fired;
	}

	@Test
	public void job15SettingsTurnMusicAndAutoFireOff() throws Exception {
		Emulator.on(() -> {
			settings(false, false);
			assertFalse(canvas().musicEnabled);
			// Turning music off stops the menu track, and painting a frame does not start it
			// again.
			assertFalse(started(5));
			Emulator.fastFrames(1);
			assertFalse(started(5));
			newGame();
			// Twenty frames let bullets fired before this leave the screen. The timed frames after
			// show that nothing fires on its own.
			Emulator.fastFrames(20);
			assertEquals(0, firedSlots());
			Emulator.frames(3);
			assertEquals(0, firedSlots());
			// With auto fire off, holding KEY_NUM5 fires.
			canvas().keyPressed(Canvas.KEY_NUM5);
			Emulator.frames(3);
			assertTrue(firedSlots() > 0);
			canvas().keyReleased(Canvas.KEY_NUM5);
			Emulator.fastFrames(20);
			Emulator.frames(3);
			assertEquals(0, firedSlots());
			// Turns both options back on so the tests after this one play with the usual settings.
			settings(true, true);
			assertTrue(canvas().musicEnabled);
			assertTrue(PlaneGameCanvas.fireEnabled);
		});
	}

	@Test
	public void job16HelpShowsTheWrappedTextInPages() throws Exception {
		Emulator.on(() -> {
			toMenu();
			choose(3);
			assertEquals(6, PlaneGameCanvas.screenState);
			Emulator.fastFrames(1);
			assertEquals("[游戏简介]", PlaneGameCanvas.textLines[0]);
			// The text width is rounded down to whole characters: (176 - 25) / charWidth cells of
			// charWidth each. No wrapped line may be wider.
			int width = ((176 - 25) / PlaneGameCanvas.charWidth) * PlaneGameCanvas.charWidth;
			for (int i = 0; i < PlaneGameCanvas.textLineCount; i++) {
				assertTrue(PlaneGameCanvas.smallFont.stringWidth(PlaneGameCanvas.textLines[i]) <= width);
			}
			assertEquals(0xffcc00, Emulator.pixel(86, 204)); // the down arrow
			Emulator.press(-2);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.scrollPosition);
			// Twenty presses down stop at the last page, so the final position is above 1 and
			// below 20.
			for (int i = 0; i < 20; i++) {
				Emulator.press(Canvas.KEY_NUM8);
				Emulator.fastFrames(1);
			}
			int last = PlaneGameCanvas.scrollPosition;
			assertTrue(last > 1);
			assertTrue(last < 20);
			Emulator.press(-1);
			Emulator.fastFrames(1);
			assertEquals(last - 1, PlaneGameCanvas.scrollPosition);
			Emulator.press(-7);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.screenState);
			// Leaving help clears the text buffer and the scroll position.
			assertEquals(0, PlaneGameCanvas.textLineCount);
			assertEquals(0, PlaneGameCanvas.scrollPosition);
		});
	}

	@Test
	public void job17AboutShowsTheAboutText() throws Exception {
		Emulator.on(() -> {
			toMenu();
			choose(4);
			assertEquals(7, PlaneGameCanvas.screenState);
			Emulator.fastFrames(1);
			assertEquals("发行商：某游戏工作室", PlaneGameCanvas.textLines[1]);
			assertEquals("游戏关于", PlaneGameCanvas.textLines[0]);
			Emulator.press(-7);
			Emulator.fastFrames(1);
			assertEquals(1, PlaneGameCanvas.screenState);
		});
	}

	static void stopAll() throws Exception {
		for (javax.microedition.media.Player track : SoundBank.players) {
			// Stops all seven tracks so the next started checks see only what the game starts. An
			// empty slot makes this throw.
			track.stop();
		}
	}

	@Test
	public void job19MusicFollowsTheScreenAndTheSetting() throws Exception {
		Emulator.on(() -> {
			stopAll();
			toMenu();
			assertTrue(started(5));
			newGame();
			assertFalse(started(5));
			assertTrue(started(0));
			// Changing stageIndex and painting one frame switches the music to that stage's track.
			for (byte stage = 1; stage < 4; stage++) {
				PlaneGameCanvas.stageIndex = stage;
				Emulator.fastFrames(1);
				assertTrue(started(stage));
			}
			PlaneGameCanvas.stageIndex = 0;
			lastGroupFirstSprite().animFrame = 0;
			Emulator.fastFrames(5);
			// Ending a stage plays track 6.
			assertTrue(started(6)); // next stage
			stopAll();
			newGame();
			Player.credits = 0;
			touchShip();
			// Eight frames take the dying ship to game over, which plays track 4.
			Emulator.fastFrames(8);
			assertEquals(9, PlaneGameCanvas.screenState);
			assertTrue(started(4)); // game over
			stopAll();
			// With music off, a new game starts no track at all.
			settings(false, true);
			Emulator.fastFrames(1);
			newGame();
			for (int track = 0; track < SoundBank.players.length; track++) {
				assertFalse(started(track));
			}
			settings(true, true);
		});
	}

	@Test
	public void job20HidingTheCanvasOpensThePauseMenu() throws Exception {
		Emulator.on(() -> {
			newGame();
			assertTrue(started(0));
		});
		// Hands the event thread back, so the emulator can hide the canvas when another screen is
		// set.
		Emulator.release();
		Display display = Display.getDisplay(Emulator.midlet);
		display.setCurrent(new javax.microedition.lcdui.Form("call"));
		// Waits up to 100 × 50 ms for hiding the canvas to open the pause menu, as Debug.enabled
		// allows.
		for (int i = 0; i < 100 && PlaneGameCanvas.screenState != 11; i++) {
			Emulator.pause(50);
		}
		display.setCurrent(canvas());
		// Takes the event thread again before the last checks.
		Emulator.capture();
		Emulator.on(() -> {
			assertEquals(11, PlaneGameCanvas.screenState);
			// previousState keeps the play screen that was hidden, and the stage track is stopped.
			assertEquals(2, PlaneGameCanvas.previousState);
			assertFalse(started(0));
		});
	}
}
