/*
 * Runs a vertically scrolling shooter on a fixed 176 by 208 canvas. A background thread calls
 * repaint and serviceRepaints about frameRate times a second, and paint dispatches on the static
 * screenState byte to one draw method per screen: logo, menus, text pages, stage title, gameplay,
 * pause, game over, all clear and no save. Key events set lastKey and act directly for the main
 * menu, gameplay, pause, game over and all-clear screens; the other screens read lastKey while
 * drawing and then overwrite it. Each gameplay frame scrolls the map, moves and draws the ship,
 * launches and moves up to 30 shot slots in enemyTable, draws the HUD and the due SpriteGroup
 * waves, and checks for the end of the stage. Stage data is rebuilt lazily by reloadIfNeeded
 * whenever reloadPending is set, and progress goes to and from a one-record RecordStore named
 * "plane".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏主画布类 - 负责菜单、场景、战斗与绘制
 * Main game canvas - handles menus, gameplay, combat, and rendering.
 */
public final class PlaneGameCanvas extends FullCanvas implements Runnable {

	/**
	 * Created with this canvas as its Runnable. loadResources starts it as its very first step, so
	 * the frame loop is already calling repaint while the rest of loading, and the midlet
	 * assignment, are still in progress.
	 */
	public Thread gameThread = new Thread(this);

	/**
	 * Starts true, so the first paint after started becomes true goes through reloadIfNeeded.
	 * Setting it again makes the next paint, or a direct reloadIfNeeded call, release and rebuild
	 * all stage data.
	 */
	public static boolean reloadPending = true;
	/**
	 * Picks the screen paint draws: 0 logo, 1 main menu, 2 gameplay, 3 stage title, 4 help menu, 5
	 * intro text, 6 and 7 the scrolling introText and aboutText pages, 8 settings, 9 game over, 10
	 * stage restart, 11 pause, 12 all clear, 13 no save. loadStageImages and releaseStageImages
	 * read it too, so callers set it before reloading.
	 */
	public static byte screenState = 1;
	/**
	 * run waits 1000 / frameRate ms per frame, which is 83 ms for 12 after integer division.
	 */
	public static int frameRate = 12;
	/**
	 * Only slot 0 is filled, by loadStageImages, from the stage's map PNG. releaseStageImages and
	 * several state changes null it so the next load reads it again.
	 */
	public static Image[] mapImages;
	public static Image starImage;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Passed as the width argument to every TileMap.draw call in this class.
	 */
	public static int mapPixelWidth;
	/**
	 * Set back to 0, and scrollSpeed to 1, whenever reloadIfNeeded loads a stage.
	 */
	public static int scrollOffset; // 地图绘制起始点
	public static int scrollSpeed = 1; // 卷动速度
	/**
	 * drawScrollingBackground is the only place in this class that advances it, so it counts
	 * gameplay frames. Column 0 of levelTable is compared with it to decide when each wave
	 * appears, and a new game, a restart, a stage change and a loaded save each reset it to 0.
	 */
	public static int frameCounter; // 帧计时器
	/**
	 * In this class it rises by one each time a stage ends while it is at most 2, so stages 0 to 3
	 * are played in order. It selects the map, the music track, the wave table and the title name.
	 */
	public static byte stageIndex = 0;
	// 子弹表：0-x,1-y,2-是否已发射,3-子弹类型,4-子弹等级
	public int enemyTable[][];
	/**
	 * Set by the type of the bullet being drawn: 8 for type 0, 10 for types 1 and 2.
	 */
	public int moveStep = 10; // 子弹移动速度
	/**
	 * Recomputed from each slot's bullet type inside updateBullets before every launch test, so
	 * the initial 150 does not outlast the first gameplay frame that has a slot of type 0, 1 or 2.
	 */
	public int fireDelay = 150; // 发射间隔（毫秒）
	// 当前子弹类型
	public static int bulletType;
	// 各类型子弹的等级
	public static int[] bulletLevels;
	/**
	 * Pixel gap between parallel shots drawn from one slot, and part of every launch offset: (3 +
	 * 4 / 2) = 5 px for the 3-px-wide sprite 4.
	 */
	public static byte spacing = 4;

	// 子弹总数
	public static int maxBullets = 30;

	/**
	 * updateBullets launches only while it is true. With autoFire on it stays true; with autoFire
	 * off, pressing key 5 sets it and releasing the key clears it. drawSettings rewrites it every
	 * frame from autoFireOption.
	 */
	public static boolean fireEnabled = true; // 子弹发射开关

	// 智能导弹剩余数目
	public static int bombs = 3;
	/**
	 * Zeroed on a new game, on every game-over frame and on leaving the all-clear screen. drawHud
	 * draws it at the bottom left, and saveGame stores it.
	 */
	public static int score = 0;

	// 字体
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 字体宽度
	public static int charWidth = smallFont.stringWidth("她");
	// 行高
	public static int lineHeight = smallFont.getHeight();

	// 文字分行
	public static String[] textLines = new String[200]; // 文本行
	/**
	 * Number of filled entries in textLines. wrapText appends at this index, so a text screen
	 * needs it at 0 before wrapping new text.
	 */
	public static int textLineCount;

	// 游戏保存中的变量
	public static byte savedStageIndex;
	/**
	 * Copies taken by saveGame just before it writes the record; loadGame reads straight into the
	 * live fields instead.
	 */
	public static int savedScore;
	public static byte savedCredits;
	public static int savedBombs;
	public static int savedBulletType;
	public static int[] savedBulletLevels;

	// 精灵矩形数据表（x, y, 宽, 高），用于绘制图片时截取合适的区域显示
	public static int[][] spriteRects = {
			{ 0, 0, 49, 46 }, { 49, 0, 30, 29 }, { 68, 0, 34, 27 },
			{ 151, 27, 18, 15 }, { 52, 54, 3, 12 }, { 47, 54, 3, 12 },
			{ 56, 27, 5, 10 },

			{ 61, 27, 8, 8 }, { 0, 45, 34, 19 }, { 122, 27, 29, 30 },
			{ 103, 27, 19, 34 }, { 0, 109, 22, 19 }, { 22, 115, 28, 31 },

			{ 35, 27, 5, 26 }, { 40, 27, 7, 26 }, { 47, 27, 9, 26 },
			{ 105, 115, 7, 7 }, { 72, 130, 7, 7 },

			{ 98, 120, 7, 7 }, { 99, 129, 6, 6 }, { 89, 127, 8, 8 },
			{ 85, 119, 8, 8 }, { 72, 117, 9, 9 },

			{ 153, 43, 7, 29 }, { 0, 65, 40, 44 }, { 42, 64, 46, 51 },
			{ 88, 69, 39, 46 }, { 126, 72, 42, 47 },

			{ 37, 0, 28, 27 }, { 105, 0, 28, 27 }, { 24, 27, 5, 18 },
			{ 29, 27, 5, 12 }, { 122, 122, 17, 17 } };
	// UI图片矩形数据表，单位像素
	public static int[][] uiRects = {
			{ 82, 27, 13, 18 }, { 56, 37, 13, 18 }, { 69, 27, 13, 18 },
			{ 82, 45, 11, 16 }, { 49, 115, 20, 17 }, { 123, 47, 12, 14 },
			{ 79, 34, 8, 12 },

			{ 82, 45, 11, 16 }, { 0, 0, 7, 5 }, { 10, 0, 7, 5 },
			{ 158, 47, 18, 18 }, { 163, 68, 9, 9 } };

	// 游戏主类
	public pMidlet midlet;
	// Logo显示步骤
	public int introStep;
	// 游戏启动完成标志
	public boolean started;

	// 数字图片
	public static Image digitsImage;

	/**
	 * Frames since the stage end condition was first met. It is reset when the next stage
	 * starts and on the all-clear screen.
	 */
	public static int stageTimer = 0;

	/**
	 * Set true by every gameplay frame and never cleared in this class.
	 */
	public static boolean stageDrawn = false;
	// 飞机进入屏幕的闪烁标志
	public static boolean entering = false;
	// 飞机爆炸效果图片序号
	public int deathFrame;
	// 飞机尾焰图片序号
	public int flameFrame;

	/**
	 * Time in ms of the last launch from slots 0 to 9. Type 0 at levels 2 to 5 uses B for slots 10
	 * to 19 and C for slots 20 to 29, while type 0 at levels 0 and 1 and types 1 and 2 use only
	 * this timer.
	 */
	public long lastFireTimeA = 0;
	public long lastFireTimeB = 0;
	public long lastFireTimeC = 0;

	/**
	 * Cleared during the fly-out state 6 so that updateBullets stops drawing and moving shots. It
	 * is set true again on a stage change, on all clear and on game over.
	 */
	public boolean bulletsVisible = true;

	/**
	 * True while the five missile sprites are on screen. startOverlay sets it and spends a bomb
	 * only when it is false, and drawOverlay clears it, together with bombRequested, once every
	 * sprite has left the screen.
	 */
	public boolean overlayActive = false;

	// 智能导弹五个图片的坐标
	public int[][] overlayRects = new int[5][2];
	// 智能导弹显示计时器
	public int overlayTimer = 0;

	/**
	 * Set by key 0 when bombs > 0 and cleared only when the overlay ends, so startOverlay runs
	 * every frame in between.
	 */
	public boolean bombRequested = false;

	/**
	 * One SpriteGroup per row of SpawnGroup.levelTable, rebuilt by createStageObjects on every
	 * reload.
	 */
	public SpriteGroup[] stageObjects;

	// 动画帧计数器
	public int animCounter;
	// 图片资源
	public static Image logo1Image;
	public static Image logo2Image;
	public static Image logo2BackupImage;
	public static Image arrowImage;
	public static Image fireImage;
	public static Image frameImage;

	/**
	 * Last code passed to keyPressed. Screens that poll it overwrite it after handling with a
	 * value their checks do not match (0x63, or -99 in drawScrollingText), so one press acts on
	 * one frame only.
	 */
	public static int lastKey;
	/**
	 * The screen to return to from pause, settings and text screens while inMenus is false.
	 */
	public static byte previousState = 0;
	// 自动射击开关
	public boolean autoFire = true;
	/**
	 * Cycles 0, 1, 2 on the star key, mapping to bulletType 1, 2 and 0. drawHud also moves its
	 * selection frame 12 px per step.
	 */
	public int weaponIndex; // 武器切换序号
	/**
	 * Entry 0 is the main menu choice (0 to 5, wrapping) and entry 1 the help menu choice (0 to
	 * 2).
	 */
	public int menuSelections[] = { 0, 0, 0, 0 }; // 各级菜单选项索引
	/**
	 * True while the main menu is drawn and false once a gameplay frame is drawn. Resume, back and
	 * the settings exit use it to choose between the main menu and previousState.
	 */
	public static boolean inMenus = true;
	// 音乐开关
	public boolean musicEnabled = true;
	/**
	 * Lets one-shot tracks start once. stopStageMusic sets it, and the game over, stage change and
	 * all-clear code clear it after starting their track.
	 */
	public boolean soundStartPending = true;
	public int pauseSelection; // 暂停菜单选项索引
	/**
	 * Makes drawIntroText wrap its text only on the first frame of each visit; the back key sets
	 * it again.
	 */
	public boolean introTextPending = true;

	// 游戏简介文本
	public String introText = "[游戏简介]^主人公是W星人，因为地球探测器在该星球坠毁，砸死了很多W星球的人，所以他决定向地球人复仇 。于是来到了地球，准备消灭所有地球人，作为W星球死者的陪葬品。^^[操作方法]^１、移动^主人公在游戏中的四向移动,您可以使用数字键2、4、6、8或箭头键来实现。^2、武器^非自动射击情况下，按5键飞船将进行射击，而保护则由数字键0来投放,按*键子弹可以切换。^武器的切换，由飞船在空中捡取不同能量补充块来实现，每种武器有自身的攻击力与攻击范围。^3、道具^当主人公移动到空中漂浮的道具附近时便可取得。^4、菜单^游戏中按左软键弹出，可以进行保存及选项设置等操作。^";
	public String aboutText = "游戏关于^发行商：某游戏工作室^电话:000-0000-0000^邮箱:contact@publisher.example^";
	public static boolean textPending = true; // 文本分行标志

	/**
	 * Page shown by drawScrollingText, from 0 to its lastPage; each page is clipHeight pixels of
	 * text.
	 */
	public static int scrollPosition; // 卷动位置

	public int musicOption; // 音乐选项索引
	// 设置界面当前行：0-声音，1-子弹
	public int settingsRow = 1;
	/**
	 * settingsRow picks the settings row (0 music, 1 auto fire). autoFireOption is the auto fire
	 * choice and musicOption the music choice; 0 means on.
	 */
	public int autoFireOption;
	/**
	 * True until the first main menu frame; hideNotify does nothing while it is true.
	 */
	public boolean firstPaint = true;

	/**
	 * Column and row counts that loadMapData reads from the first two shorts of
	 * "/<stageIndex>.bin". mapData then holds mapRows rows of mapColumns bytes, in file order.
	 */
	public int mapColumns;

	public int mapRows;

	public byte[][] mapData;

	/**
	 * Tiles are 16 px square, so the 208-pixel screen is 13 whole tile rows. TileMap.load receives
	 * this value as both the tile width and the tile height.
	 */
	public static int tileSize = 16;

	/**
	 * 画布构造函数 - 初始化资源并启动计时器
	 */
	public PlaneGameCanvas(pMidlet midlet) {
		new Debug();
		// loadResources runs inside the try, before midlet is assigned. An exception from it is
		// printed, midlet is left unassigned, and the timer below is still started.
		try {
			loadResources();
			this.midlet = midlet;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// While started is false, paint draws the intro logos chosen by introStep instead of
		// dispatching on screenState.
		introStep = 0;
		started = false;
		// 启动时间控制计时器
		startTimer();
	}

	/**
	 * The steps run in this order: start the frame thread, call Player.init, fix the screen size,
	 * build the 30 by 5 shot table, then load the sound, map and digit resources.
	 */
	private void loadResources() throws Exception {
		// 启动游戏主线程
		gameThread.start();

		Player.init();

		mapImages = new Image[2];
		// Fixed at 176 by 208 rather than read from getWidth and getHeight; every layout, clamp
		// and scroll computation in this class uses these two values.
		screenWidth = 176;
		screenHeight = 208;
		enemyTable = new int[maxBullets][5];
		bulletType = 2;
		bulletLevels = new int[3];

		for (int i = 0; i < bulletLevels.length; i++) {
			bulletLevels[i] = 0;
		}

		for (int i = 0; i < enemyTable.length; i++) {
			// Every slot starts as type 2 level 0, matching bulletType = 2 and the zeroed
			// bulletLevels.
			enemyTable[i][3] = 2;
			enemyTable[i][4] = 0;
		}

		// 加载音乐
		for (int i = 0; i < SoundBank.players.length; i++) {
			// One resource per SoundBank.players slot, named by its index ("/0.mid", "/1.mid",
			// ...), goes to SoundBank.load. This class uses tracks 0 to 3 for stages, 4 for game
			// over, 5 for the menu and stage 4, and 6 for the stage end and all clear.
			SoundBank.load(getClass().getResourceAsStream("/" + i + ".mid"), i);
		}
		// 加载初始地图数据
		InputStream in = getClass().getResourceAsStream("/0.bin");
		DataInputStream dis = new DataInputStream(in);
		TileMap.load(dis, tileSize, tileSize, screenWidth, screenHeight, 0, "/map0.png");
		// 加载数字图片
		digitsImage = loadPngImage("0");
		// Same length as bulletLevels, because saveGame copies it element by element.
		savedBulletLevels = new int[3];

	}

	/**
	 * A java.util.Timer runs TickTask on its own thread, first after 1000 ms and then every 1000
	 * ms, separately from gameThread's frame loop.
	 */
	private void startTimer() {
		Timer timer = new Timer();
		TickTask task = new TickTask(this);
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Loads an image by its full resource path. Used for the intro logos, which paint loads again
	 * this way on every pre-start frame.
	 */
	private static Image loadImage(String name) {
		Image theImage = null;

		// The return sits in finally, so a failed createImage prints the name and yields null
		// instead of throwing.
		try {
			theImage = Image.createImage(name);
		} catch (Exception ex) {

			System.out.println("No pic" + name);
		} finally {
			return theImage;
		}

	}

	/**
	 * Reached through repaint and serviceRepaints from run.
	 */
	public final void paint(Graphics g) {
		// reloadIfNeeded runs before the state dispatch, so a reload requested on one frame is
		// done at the start of the next frame, whatever screen that frame shows. Any exception
		// from a screen is printed and ends only that frame.
		if (started) {
			try {
				g.setFont(smallFont);

				// 重新加载关卡资源（如果需要）
				reloadIfNeeded();

				// 根据当前状态选择绘制方法
				switch (screenState) {
				case 0:
					drawLogo(g);
					break;
				case 1:
					firstPaint = false;
					drawMainMenu(g);
					break;
				case 2:
					drawGameplay(g);
					break;
				case 3:
					drawStageTitle(g);
					break;
				case 4:
					drawHelpMenu(g);
					break;
				case 5:
					drawIntroText(g);
					break;
				case 6:
					drawScrollingText(g, introText, false);
					break;
				case 7:
					drawScrollingText(g, aboutText, false);
					break;
				case 8:
					drawSettings(g);
					break;
				case 9:
					drawGameOver(g);
					break;
				case 10:
					// State 10 draws nothing: restartStage reloads the next stage and switches to
					// the title screen 3.
					restartStage();
					break;
				case 11:
					drawPauseMenu(g);
					break;
				case 12:
					drawStageClear(g);
					break;
				case 13:
					drawNoSave(g);
					break;
				default:
					break;
				}
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		// Pre-start screen: introStep 0 to 3 shows logo1 at (20, 40) on white, 4 shows logo2 at
		// (5, 50), and other values draw nothing new.
		if (introStep >= 0 && introStep < 4) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(loadImage("/logo1.png"), 20, 40,
					Graphics.TOP | Graphics.LEFT);
		}
		if (introStep == 4) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(loadImage("/logo2.png"), 5, 50,
					Graphics.TOP | Graphics.LEFT);
		}

		if (introStep == 6)
			return;
	}

	/**
	 * 绘制游戏画面 - 背景、玩家、子弹、HUD、对象与UI的绘制
	 * 
	 * @param g 绘图上下文
	 */
	private void drawGameplay(Graphics g) {
		// Layers are drawn in order, each over the ones before: background, ship movement and
		// drawing, shots, HUD, waves and the missile overlay. The per-group updates and the stage
		// end check come after them.
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// inMenus false makes the pause, settings and text screens return to previousState rather
		// than to the main menu.
		stageDrawn = true;
		inMenus = false;
		// 绘制滚动背景
		drawScrollingBackground(g);
		// 根据状态移动玩家
		movePlayer();
		// 绘制玩家
		drawPlayer(g);
		// 更新并绘制子弹
		updateBullets(g);
		// 绘制HUD
		drawHud(g);
		// 绘制关卡对象
		drawStageObjects(g);

		// 处理智能导弹
		if (bombRequested) {
			// Runs every frame while a bomb is requested; startOverlay arms the missiles only on
			// the first of those frames.
			startOverlay(g);
		}
		// A group is processed only from the frame on which frameCounter reaches its spawn frame
		// in column 0, and from then on every frame, always in this order. Groups that are not yet
		// due are skipped entirely.
		for (int i = 0; i < stageObjects.length; i++) {
			// 检查是否满足生成时间
			if (frameCounter >= SpawnGroup.levelTable[i][0]) {
				stageObjects[i].drawBonus(g);
				stageObjects[i].paint(g);
				stageObjects[i].animateAll();
				stageObjects[i].collectBonus(g);
				stageObjects[i].restartSpecials();
				stageObjects[i].assignTargets();
				stageObjects[i].checkPlayerCollision();
			}
		}
		// 最后一组对象的首个精灵状态为0时关卡结束
		if (stageObjects[SpawnGroup.levelTable.length - 1].sprites[0].animFrame == 0) {
			// Counts frames while the end marker holds. From stageTimer 4 the ship switches to
			// fly-out, and track 6 is started every frame when music is on; the stage advances on
			// the 30th such frame. Until the marker appears, playStageMusic runs every frame
			// instead.
			stageTimer++;
			if (stageTimer > 3) {
				// 飞机向上飞出屏幕
				Player.state = 6;
				stopStageMusic();
				if (musicEnabled) {
					try {
						SoundBank.players[6].start();
					} catch (Exception ex) {
					}
				}
			}

			// 等待30帧后切换
			if (stageTimer >= 30) {
				// Stages 0 to 2 advance to the next stage through restartStage (state 10).
				// Reaching the end with stageIndex 3 or higher shows the all-clear screen 12
				// instead.
				if (stageIndex <= 2) {
					stageIndex++;
					// 进入下一关
					screenState = 10;
					bulletsVisible = true;
					return;
				}
				// 通关
				screenState = 12;
				stageTimer = 0;
				bulletsVisible = true;
				return;
			}
		} else {
			// 播放背景音乐
			playStageMusic();
		}
	}

	/**
	 * scrollOffset starts at 0 and only decreases. Scrolling stops once i is no more than
	 * screenHeight / tileSize + 2 = 13 + 2 = 15, until the next stage load sets scrollSpeed back.
	 * Division truncates toward zero: with 100 tiles entries and an offset of -1000, i = 99 - 62 =
	 * 37, so it keeps scrolling.
	 */
	private static void drawScrollingBackground(Graphics g) {
		int i = TileMap.tiles.length - 1 + scrollOffset / tileSize;
		TileMap.draw(g, 0, 0, mapPixelWidth, scrollOffset);
		// 地图未到顶时继续卷动
		if (i > screenHeight / tileSize + 2) {
			scrollOffset -= scrollSpeed;
		} else {
			scrollSpeed = 0;
		}
		// The only place in this class that advances frameCounter, so wave timing counts gameplay
		// frames and pauses on every other screen.
		frameCounter++;
	}

	/**
	 * Releases and loads images according to screenState and stageIndex. It then rebuilds the
	 * player, the wave table and the wave groups (createStageObjects needs the freshly loaded
	 * levelTable), parks all shots, reads the map grid and restarts scrolling. The flag is cleared
	 * last; callers that need gameplay images set screenState to 2 or 3 before calling.
	 */
	private void reloadIfNeeded() {
		if (reloadPending) {
			releaseStageImages(stageIndex);
			loadStageImages(stageIndex);
			Player.init();
			SpawnGroup.loadLevel(stageIndex);
			createStageObjects();
			resetBullets();
			loadMapData();
			scrollOffset = 0;
			scrollSpeed = 1;
			reloadPending = false;
			System.gc();
		}
	}

	// 各关卡背景音乐
	private void playStageMusic() {
		// Called on every gameplay frame until the stage end marker appears. Track 6, which is
		// started at a stage end, is stopped first on every call. Stage 4 uses track 5 and stage 5
		// reuses track 3.
		try {
			SoundBank.players[6].stop();
		} catch (Exception ex) {
		}

		if (musicEnabled) {
			try {
				switch (stageIndex) {
				case 0:
					SoundBank.players[0].setLoopCount(1);
					SoundBank.players[0].start();
					break;
				case 1:
					SoundBank.players[1].setLoopCount(1);
					SoundBank.players[1].start();
					break;
				case 2:
					SoundBank.players[2].setLoopCount(1);
					SoundBank.players[2].start();
					break;
				case 3:
					SoundBank.players[3].setLoopCount(1);
					SoundBank.players[3].start();
					break;
				case 4:
					// 关卡4使用索引5的音乐
					SoundBank.players[5].setLoopCount(1);
					SoundBank.players[5].start();
					break;
				case 5:
					// 与关卡3相同
					SoundBank.players[3].setLoopCount(1);
					SoundBank.players[3].start();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * soundStartPending is set before stopping so that the next one-shot track (game over, stage
	 * change or all clear) can start once. The stage-to-track mapping matches playStageMusic.
	 */
	private void stopStageMusic() {
		try {
			soundStartPending = true;
			switch (stageIndex) {
			case 0:
				SoundBank.players[0].stop();
				break;
			case 1:
				SoundBank.players[1].stop();
				break;
			case 2:
				SoundBank.players[2].stop();
				break;
			case 3:
				SoundBank.players[3].stop();
				break;
			case 4:
				SoundBank.players[5].stop();
				break;
			case 5:
				SoundBank.players[3].stop();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Parks every slot off screen at (-999, -999) as unfired. Type and level are left for
	 * updateBullets to refill. The inner loop repeats the same three writes once per column.
	 */
	private void resetBullets() {
		for (byte i = 0; i < enemyTable.length; i++) {
			for (byte j = 0; j < enemyTable[i].length; j++) {
				enemyTable[i][0] = -999;
				enemyTable[i][1] = -999;
				enemyTable[i][2] = 0;
			}
		}
	}

	/**
	 * 绘制玩家飞机/死亡动画/进入屏幕的闪烁动画，处理状态切换与生命数检查
	 * 
	 * @param g 绘图上下文
	 */
	private void drawPlayer(Graphics g) {
		// deathFrames lists spriteRects rows for the six explosion frames, and deathFrame steps
		// through them one per frame. States are 0 idle, 1 to 4 up, down, left, right, 5 dying,
		// and 6 flying out after the stage. While entering, the ship shows only on even blinkTimer
		// frames, and the blink ends once blinkTimer passes 20.
		byte[] deathFrames = { 11, 12, 24, 25, 26, 27 };
		switch (Player.state) {
		case 0: // 正常状态
		case 1: // 向上移动
		case 2: // 向下移动
			// States 0, 1 and 2 all draw the straight body from spriteRects[2]. While entering,
			// the ship and its flame are drawn only on frames with an even blinkTimer, and
			// flameFrame advances only on drawn frames.
			if (entering) {
				// 闪烁效果
				if (Player.blinkTimer % 2 == 0) {

					drawClipped(g, Player.playerImage, Player.x, Player.y,
							spriteRects[2][0], spriteRects[2][1], Player.width,
							Player.height);

					// 绘制尾焰1
					if (flameFrame % 2 == 0)
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[30][0],
								spriteRects[30][1], spriteRects[30][2],
								spriteRects[30][3]);
					// 绘制尾焰2
					else
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[31][0],
								spriteRects[31][1], spriteRects[31][2],
								spriteRects[31][3]);
					flameFrame++;
				}

				// Starting from 0, blinkTimer counts 21 frames before it resets. The ship shows on
				// the 11 frames with values 0, 2, ... 20, and entering is cleared after the frame
				// with value 20.
				Player.blinkTimer++;
				// 闪烁20帧后停止
				if (Player.blinkTimer > 20) {
					Player.blinkTimer = 0;
					entering = false;
				}
			} else {
				// The flame sits under the body at x + 34 / 2 - 2 = x + 15 and y + 27, from
				// spriteRects[2] = {68, 0, 34, 27}. flameFrame parity alternates rows 30 and 31.
				drawClipped(g, Player.playerImage, Player.x, Player.y,
						spriteRects[2][0], spriteRects[2][1], Player.width,
						Player.height);

				// 绘制尾焰1
				if (flameFrame % 2 == 0)
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[30][0],
							spriteRects[30][1], spriteRects[30][2],
							spriteRects[30][3]);
				// 绘制尾焰2
				else
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[31][0],
							spriteRects[31][1], spriteRects[31][2],
							spriteRects[31][3]);
				flameFrame++;
			}
			break;

		case 3: // 向左移动
			if (entering) {
				// 闪烁效果
				if (Player.blinkTimer % 2 == 0) {

					// The left-banked sprite 28, 28 px wide, uses its own width but the player's
					// height. Its flame is still placed from the straight sprite's width, at x +
					// 15.
					drawClipped(g, Player.playerImage, Player.x, Player.y,
							spriteRects[28][0], spriteRects[28][1],
							spriteRects[28][2], Player.height);

					// 绘制尾焰1
					if (flameFrame % 2 == 0)
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[30][0],
								spriteRects[30][1], spriteRects[30][2],
								spriteRects[30][3]);
					// 绘制尾焰2
					else
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[31][0],
								spriteRects[31][1], spriteRects[31][2],
								spriteRects[31][3]);
					flameFrame++;
				}

				Player.blinkTimer++;
				// 闪烁20帧后停止
				if (Player.blinkTimer > 20) {
					Player.blinkTimer = 0;
					entering = false;
				}
			} else {
				drawClipped(g, Player.playerImage, Player.x, Player.y,
						spriteRects[28][0], spriteRects[28][1],
						spriteRects[28][2], Player.height);

				// 绘制尾焰1
				if (flameFrame % 2 == 0)
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[30][0],
							spriteRects[30][1], spriteRects[30][2],
							spriteRects[30][3]);
				// 绘制尾焰2
				else
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[31][0],
							spriteRects[31][1], spriteRects[31][2],
							spriteRects[31][3]);
				flameFrame++;
			}
			break;

		case 4: // 向右移动
			if (entering) {
				// 闪烁效果
				if (Player.blinkTimer % 2 == 0) {

					// The right bank draws sprite 29, also 28 px wide, in the same way as the left
					// bank.
					drawClipped(g, Player.playerImage, Player.x, Player.y,
							spriteRects[29][0], spriteRects[29][1],
							spriteRects[29][2], Player.height);

					// 绘制尾焰1
					if (flameFrame % 2 == 0)
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[30][0],
								spriteRects[30][1], spriteRects[30][2],
								spriteRects[30][3]);
					// 绘制尾焰2
					else
						drawClipped(g, Player.playerImage, Player.x
								+ spriteRects[2][2] / 2 - 2, Player.y
								+ spriteRects[2][3], spriteRects[31][0],
								spriteRects[31][1], spriteRects[31][2],
								spriteRects[31][3]);
					flameFrame++;
				}

				Player.blinkTimer++;
				// 闪烁20帧后停止
				if (Player.blinkTimer > 20) {
					Player.blinkTimer = 0;
					entering = false;
				}
			} else {
				drawClipped(g, Player.playerImage, Player.x, Player.y,
						spriteRects[29][0], spriteRects[29][1],
						spriteRects[29][2], Player.height);

				// 绘制尾焰1
				if (flameFrame % 2 == 0)
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[30][0],
							spriteRects[30][1], spriteRects[30][2],
							spriteRects[30][3]);
				// 绘制尾焰2
				else
					drawClipped(g, Player.playerImage, Player.x
							+ spriteRects[2][2] / 2 - 2, Player.y
							+ spriteRects[2][3], spriteRects[31][0],
							spriteRects[31][1], spriteRects[31][2],
							spriteRects[31][3]);
				flameFrame++;
			}
			break;

		// Every dying frame zeroes the level of the current bullet type and pushes it into every
		// unfired slot, so shots launched after the death start at level 0.
		case 5: // 死亡状态
			// 绘制死亡动画帧
			drawClipped(

					g,
					Player.playerImage,
					Player.x,
					Player.y,
					spriteRects[deathFrames[deathFrame]][0],
					spriteRects[deathFrames[deathFrame]][1],
					spriteRects[deathFrames[deathFrame]][2],
					spriteRects[deathFrames[deathFrame]][3]

			);

			// 当前子弹类型的等级归零
			bulletLevels[bulletType] = 0;

			// 未发射的子弹同步为新等级
			for (int i = 0; i < enemyTable.length; i++) {
				if (enemyTable[i][2] == 0) {
					enemyTable[i][4] = bulletLevels[bulletType];
				}
			}
			// 死亡动画结束后重生
			if (deathFrame == deathFrames.length - 1) {
				// 重置玩家位置到屏幕底部中央
				Player.x = screenWidth / 2 - spriteRects[2][2] / 2;
				Player.y = screenHeight - spriteRects[2][3];
				Player.state = 0;
				// 开始进入动画
				entering = true;
				// 重置智能导弹数
				bombs = 3;

				// On the last explosion frame the ship respawns at the bottom centre, (176 / 2 -
				// 34 / 2, 208 - 27) = (71, 181), with state 0, a blink and 3 bombs. A credit is
				// spent if one is left; otherwise the screen switches to game over.
				if (Player.credits > 0) {

					Player.credits--;

				} else {
					// 游戏失败
					screenState = 9;
					soundStartPending = true;

					// On game over the current stage's map is reloaded from "/<stageIndex>.bin"
					// and "/map<stageIndex>.png" and drawn in full onto this frame's graphics.
					InputStream in = getClass().getResourceAsStream(
							"/" + String.valueOf(stageIndex) + ".bin");
					DataInputStream dis = new DataInputStream(in);
					TileMap.load(dis, tileSize, tileSize, screenWidth, screenHeight, 0, "/map"
							+ String.valueOf(stageIndex) + ".png");
					TileMap.drawAll(g);
				}

			}

			// 动画帧循环
			deathFrame = ((deathFrame < deathFrames.length - 1) ? deathFrame + 1
					: 0);

			// deathFrame wraps to 0 after the last frame, so the next death starts its animation
			// from the beginning.
			break;
		// Fly-out: the ship rises by Player.speed each frame with no clamp. Bullets are hidden
		// because bulletsVisible is false.
		case 6:
			bulletsVisible = false;
			Player.y -= Player.speed;

			// 向上飞出屏幕
			drawClipped(

					g,
					Player.playerImage,
					Player.x,
					Player.y,
					spriteRects[2][0],
					spriteRects[2][1],
					Player.width,
					Player.height

			);

			// 绘制尾焰1
			if (flameFrame % 2 == 0)
				drawClipped(g, Player.playerImage, Player.x
						+ spriteRects[2][2] / 2 - 2, Player.y
						+ spriteRects[2][3], spriteRects[30][0],
						spriteRects[30][1], spriteRects[30][2],
						spriteRects[30][3]);
			// 绘制尾焰2
			else
				drawClipped(g, Player.playerImage, Player.x
						+ spriteRects[2][2] / 2 - 2, Player.y
						+ spriteRects[2][3], spriteRects[31][0],
						spriteRects[31][1], spriteRects[31][2],
						spriteRects[31][3]);
			flameFrame++;
			break;

		default:
			break;
		}
	}

	/**
	 * Runs before drawPlayer on each gameplay frame. The bounds use the straight sprite's size of
	 * 34 by 27, so a clamped x stays within 0 to 142 and y within 0 to 181. Player.speed itself is
	 * set by drawBullets from the type of the shots in flight.
	 */
	private static void movePlayer() {
		switch (Player.state) {
		case 1:
			// The edge test comes before the step. With y = 5 and speed 8, one frame takes y to -3
			// and the next frame sets it to 0.
			if (Player.y > 0) {
				Player.y -= Player.speed;
			} else {
				Player.y = 0;
			}
			break;
		case 2:
			if ((Player.y + spriteRects[2][3]) < screenHeight) {
				Player.y += Player.speed;
			} else {
				Player.y = screenHeight - spriteRects[2][3];
			}
			break;
		case 3:
			if (Player.x > 0) {
				Player.x -= Player.speed;
			} else {
				Player.x = 0;
			}
			break;
		case 4:
			if ((Player.x + spriteRects[2][2]) < screenWidth) {
				Player.x += Player.speed;
			} else {
				Player.x = screenWidth - spriteRects[2][2];
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新子弹状态（回收 / 发射）并在需要时绘制
	 * 
	 * @param g 绘图上下文
	 */
	private void updateBullets(Graphics g) {

		// Each slot gets three passes in turn. First, a shot that has left the screen is recycled.
		// Second, an unfired slot takes the current type and level. Third, the slot may launch.
		// Type 0 shots are recycled when they leave the top or either side, because their outer
		// shots move diagonally; other types only when they leave the top.
		for (int i = 0; i < enemyTable.length; i++) {
			// 越界的子弹回收
			if ((enemyTable[i][3] == 0) ? (enemyTable[i][1] < 0
					|| enemyTable[i][0] < 0 || enemyTable[i][0] > screenWidth)
					: (enemyTable[i][1] < 0)

			) {
				enemyTable[i][0] = -999;
				enemyTable[i][1] = -999;
				// 标记为未发射
				enemyTable[i][2] = 0;
			}
			// 未发射的子弹使用当前类型和等级
			if (enemyTable[i][2] == 0) {
				// A fired slot keeps the type and level it was launched with, so switching weapons
				// changes only later shots.
				enemyTable[i][3] = bulletType;
				enemyTable[i][4] = bulletLevels[bulletType];
			}
			// 根据子弹类型设置发射间隔
			if (enemyTable[i][3] == 0) {
				// The delays chosen here are kept only for type 0, which fires every 350 ms. Types
				// 1 and 2 take 150 ms and 180 ms in the branch below.
				fireDelay = 350;
			} else if (enemyTable[i][3] == 1) {
				fireDelay = 260;
			} else if (enemyTable[i][3] == 2) {
				fireDelay = 80;
			}
			// Type 0 at levels 2 to 5 fires from three slot blocks, each with its own timer;
			// levels 0 and 1 use only slots 0 to 9. A launch updates the block's timer at once, so
			// at most one slot per block launches per delay.
			if (enemyTable[i][3] != 1 && enemyTable[i][3] != 2) {
				if (enemyTable[i][4] != 0 && enemyTable[i][4] != 1) {
					// 第一个发射器
					if (i >= 0 && i < 10 && fireEnabled
							&& enemyTable[i][2] == 0
							&& (System.currentTimeMillis() - lastFireTimeA) > fireDelay) {
						// Every offset starts from Player.x + 34 / 2 - (3 + 4 / 2) = Player.x +
						// 12. Here levels 4 and 5 place the left shot at Player.x - 11 and levels
						// 2 and 3 at Player.x - 1; y is Player.y - 12 for every shot.
						if (enemyTable[i][4] != 2 && enemyTable[i][4] != 3) {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 - 23;
						} else {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 - 13;
						}
						enemyTable[i][1] = Player.y - spriteRects[4][3];
						enemyTable[i][2] = 1;
						lastFireTimeA = System.currentTimeMillis();
					}
					// 第二个发射器
					if (i >= 10 && i < 20 && fireEnabled
							&& enemyTable[i][2] == 0
							&& (System.currentTimeMillis() - lastFireTimeB) > fireDelay) {
						// Middle block: levels 2 and 4 launch at Player.x + 14, levels 3 and 5 at
						// Player.x + 9.
						if (enemyTable[i][4] == 2 || enemyTable[i][4] == 4) {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 + 2;
						} else if (enemyTable[i][4] == 3 || enemyTable[i][4] == 5) {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 - 3;
						}
						enemyTable[i][1] = Player.y - spriteRects[4][3];
						enemyTable[i][2] = 1;
						lastFireTimeB = System.currentTimeMillis();
					}
					// 第三个发射器
					if (i >= 20 && i < 30 && fireEnabled
							&& enemyTable[i][2] == 0
							&& (System.currentTimeMillis() - lastFireTimeC) > fireDelay) {
						// Right block: levels 4 and 5 launch at Player.x + 27, levels 2 and 3 at
						// Player.x - 1. drawBullets then draws levels 2 and 3 a further (8 + 4) *
						// 2 = 24 px to the right.
						if (enemyTable[i][4] != 2 && enemyTable[i][4] != 3) {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 + 15;
						} else {
							enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
									- (spriteRects[4][2] + spacing / 2) * 1 - 13;
						}
						enemyTable[i][1] = Player.y - spriteRects[4][3];
						enemyTable[i][2] = 1;
						lastFireTimeC = System.currentTimeMillis();
					}
				} else if (i >= 0 && i < 10 && fireEnabled
						&& enemyTable[i][2] == 0
						&& (System.currentTimeMillis() - lastFireTimeA) > fireDelay) {
					// 低等级只使用第一个发射器
					switch (enemyTable[i][4]) {
					// Level 0 launches at Player.x + 10, level 1 at Player.x + 9.
					case 0:
						enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
								- (spriteRects[4][2] + spacing / 2) * 1 - 2;
						enemyTable[i][1] = Player.y - spriteRects[4][3];
						break;
					case 1:
						enemyTable[i][0] = Player.x + spriteRects[2][2] / 2
								- (spriteRects[4][2] + spacing / 2) * 1 - 3;
						enemyTable[i][1] = Player.y - spriteRects[4][3];
						break;
					default:
						break;
					}
					enemyTable[i][2] = 1;
					lastFireTimeA = System.currentTimeMillis();
				}
			} else {
				// 根据类型设置射击延迟
				if (enemyTable[i][3] == 1) {
					fireDelay = 150;
				} else if (enemyTable[i][3] == 2) {
					fireDelay = 180;
				}
				// All 30 slots share lastFireTimeA here, so type 1 launches at most one slot per
				// 150 ms and type 2 one per 180 ms.
				if (fireEnabled && enemyTable[i][2] == 0
						&& (System.currentTimeMillis() - lastFireTimeA) > fireDelay) {
					switch (enemyTable[i][3]) {
					case 1:
						switch (enemyTable[i][4]) {
						case 0:
							// Type 1 x is Player.x + 12 for level 0, + 10 for levels 1 and 2, + 5
							// for levels 3 and 4, and Player.x itself for level 5. Wider volleys
							// start further left because drawBullets draws more columns per slot.
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 1;
							enemyTable[i][1] = Player.y - spriteRects[4][3];
							break;
						case 1:
						case 2:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 2 + 3;
							enemyTable[i][1] = Player.y - spriteRects[4][3];
							break;
						case 3:
						case 4:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 4 + 8;
							enemyTable[i][1] = Player.y - spriteRects[4][3];
							break;
						case 5:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 6 + 13;
							enemyTable[i][1] = Player.y - spriteRects[4][3];
							break;
						}
						break;
					case 2:
						switch (enemyTable[i][4]) {
						case 0:
							// Type 2 starts 9 px higher, at Player.y - 21. Its x is Player.x + 15,
							// + 14, + 12 and + 7 for level 0, levels 1 and 2, levels 3 and 4, and
							// level 5.
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 1 + 3;
							enemyTable[i][1] = Player.y - spriteRects[4][3]
									- 9;
							break;
						case 1:
						case 2:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 2 + 3 + 4;
							enemyTable[i][1] = Player.y - spriteRects[4][3]
									- 9;
							break;
						case 3:
						case 4:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 4 + 8 + 7;
							enemyTable[i][1] = Player.y - spriteRects[4][3]
									- 9;
							break;
						case 5:
							enemyTable[i][0] = Player.x + spriteRects[2][2]
									/ 2
									- (spriteRects[4][2] + spacing / 2)
									* 6 + 13 + 7;
							enemyTable[i][1] = Player.y - spriteRects[4][3]
									- 9;
							break;

						}
						break;
					default:
						break;
					}
					// 标记子弹已发射
					enemyTable[i][2] = 1;
					lastFireTimeA = System.currentTimeMillis();
				}
			}
		}
		if (bulletsVisible) {
			drawBullets(g);
		}
	}

	private void drawBullets(Graphics g) {
		// Only slots with column 2 set are drawn and moved. Drawing a shot also sets Player.speed
		// and moveStep from its type (type 0: 8 and 8, type 1: 12 and 10, type 2: 9 and 10), so
		// the ship's speed follows the type of the shots in flight.
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][2] == 1) {
				switch (enemyTable[i][3]) {
				case 0:
					Player.speed = 8;
					moveStep = 8;
					switch (enemyTable[i][4]) {
					case 0:
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0] + spriteRects[6][2],
								enemyTable[i][1],
								spriteRects[6][0],
								spriteRects[6][1],
								spriteRects[6][2],
								spriteRects[6][3]

						);
						enemyTable[i][1] -= moveStep;
						break;
					// Two sprite 6 pieces, 5 + 4 = 9 px apart, moving up 8 px per frame.
					case 1:
						for (byte j = 0; j < 2; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0]
											+ (spriteRects[6][2] + spacing) * j,
									enemyTable[i][1],
									spriteRects[6][0],
									spriteRects[6][1],
									spriteRects[6][2],
									spriteRects[6][3]

							);
						}
						enemyTable[i][1] -= moveStep;
						break;
					// From level 2 each block moves its own way: slots 0 to 9 up and left, 10 to
					// 19 straight up, and 20 to 29 up and right. The outer blocks move 8 px on
					// both axes, and the right block draws sprite 7 mirrored.
					case 2:
						// 左
						if (i >= 0 && i <= 9) {
							drawClipped(g, Player.playerImage, enemyTable[i][0],
									enemyTable[i][1], spriteRects[7][0],
									spriteRects[7][1], spriteRects[7][2],
									spriteRects[7][3]);
						}
						// 中
						if (i >= 10 & i <= 19) {
							drawClipped(g, Player.playerImage, enemyTable[i][0],
									enemyTable[i][1], spriteRects[6][0],
									spriteRects[6][1], spriteRects[6][2],
									spriteRects[6][3]);
						}
						// 右
						if (i >= 20 & i <= 29) {
							drawClippedMirrored(g, Player.playerImage,
									enemyTable[i][0]
											+ (spriteRects[7][2] + spacing) * 2,
									enemyTable[i][1], spriteRects[7][0],
									spriteRects[7][1], spriteRects[7][2],
									spriteRects[7][3]);
						}

						if (i >= 0 && i <= 9) {
							enemyTable[i][0] -= moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 10 & i <= 19) {
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 20 && i <= 29) {
							enemyTable[i][0] += moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						break;
					case 3:
						// 左
						if (i >= 0 && i <= 9) {

							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0],
									enemyTable[i][1],
									spriteRects[7][0],
									spriteRects[7][1],
									spriteRects[7][2],
									spriteRects[7][3]

							);

						}
						// 中
						if (i >= 10 & i <= 19) {
							for (byte j = 0; j < 2; j++) {
								drawClipped(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[6][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[6][0], spriteRects[6][1],
										spriteRects[6][2], spriteRects[6][3]

								);

							}
						}
						// 右
						if (i >= 20 & i <= 29) {

							drawClippedMirrored(

									g,
									Player.playerImage,
									enemyTable[i][0]
											+ (spriteRects[7][2] + spacing) * 2,
									enemyTable[i][1], spriteRects[7][0],
									spriteRects[7][1], spriteRects[7][2],
									spriteRects[7][3]

							);

						}

						if (i >= 0 && i <= 9) {
							enemyTable[i][0] -= moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 10 & i <= 19) {
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 20 && i <= 29) {
							enemyTable[i][0] += moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						break;
					case 4:
						// 左
						if (i >= 0 && i <= 9) {
							for (byte j = 0; j < 2; j++) {
								drawClipped(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[7][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[7][0], spriteRects[7][1],
										spriteRects[7][2], spriteRects[7][3]

								);

							}
						}
						// 中
						if (i >= 10 & i <= 19) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0],
									enemyTable[i][1],
									spriteRects[6][0],
									spriteRects[6][1],
									spriteRects[6][2],
									spriteRects[6][3]

							);

						}
						// 右
						if (i >= 20 & i <= 29) {
							for (byte j = 0; j < 2; j++) {
								drawClippedMirrored(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[7][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[7][0], spriteRects[7][1],
										spriteRects[7][2], spriteRects[7][3]

								);

							}
						}
						if (i >= 0 && i <= 9) {
							enemyTable[i][0] -= moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 10 & i <= 19) {
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 20 && i <= 29) {
							enemyTable[i][0] += moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						break;

					case 5:
						// 左
						if (i >= 0 && i <= 9) {
							for (byte j = 0; j < 2; j++) {
								drawClipped(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[7][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[7][0], spriteRects[7][1],
										spriteRects[7][2], spriteRects[7][3]

								);

							}
						}
						// 中
						if (i >= 10 & i <= 19) {
							for (byte j = 0; j < 2; j++) {
								drawClipped(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[6][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[6][0], spriteRects[6][1],
										spriteRects[6][2], spriteRects[6][3]

								);

							}
						}
						// 右
						if (i >= 20 & i <= 29) {
							for (byte j = 0; j < 2; j++) {
								drawClippedMirrored(

										g,
										Player.playerImage,
										enemyTable[i][0]
												+ (spriteRects[7][2] + spacing)
												* j, enemyTable[i][1],
										spriteRects[7][0], spriteRects[7][1],
										spriteRects[7][2], spriteRects[7][3]

								);

							}
						}
						if (i >= 0 && i <= 9) {
							enemyTable[i][0] -= moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 10 & i <= 19) {
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						if (i >= 20 && i <= 29) {
							enemyTable[i][0] += moveStep;// 移动X
							enemyTable[i][1] -= moveStep;// 移动Y
						}
						break;

					default:
						break;
					}
					break;
				// Type 1 draws 2, 3, 3, 4, 4 and 5 columns for levels 0 to 5, 3 + 4 = 7 px apart.
				// Levels 1 and 3 use sprite row 4, and levels 2 and 4 use row 5.
				case 1:
					Player.speed = 12;
					moveStep = 10;
					switch (enemyTable[i][4]) {
					case 0:

						for (byte j = 0; j < 2; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + (spriteRects[4][2] + spacing)
											* j,
									enemyTable[i][1],
									spriteRects[4][0],
									spriteRects[4][1],
									spriteRects[4][2],
									spriteRects[4][3]

							);

						}
						break;
					case 1:
					case 2:
						for (byte j = 0; j < 3; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + (spriteRects[4][2] + spacing)
											* j,
									enemyTable[i][1],
									spriteRects[4 + enemyTable[i][4] - 1][0],
									spriteRects[4 + enemyTable[i][4] - 1][1],
									spriteRects[4 + enemyTable[i][4] - 1][2],
									spriteRects[4 + enemyTable[i][4] - 1][3]

							);

						}
						break;
					case 3:
					case 4:
						for (byte j = 0; j < 4; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + (spriteRects[4][2] + spacing)
											* j + 2,
									enemyTable[i][1],
									spriteRects[4 + enemyTable[i][4] - 3][0],
									spriteRects[4 + enemyTable[i][4] - 3][1],
									spriteRects[4 + enemyTable[i][4] - 3][2],
									spriteRects[4 + enemyTable[i][4] - 3][3]

							);

						}
						break;
					case 5:
						for (byte j = 0; j < 5; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + (spriteRects[4][2] + spacing)
											* j + 2,
									enemyTable[i][1],
									spriteRects[4][0],
									spriteRects[4][1],
									spriteRects[4][2],
									spriteRects[4][3]

							);

						}
						break;
					default:
						break;
					}
					enemyTable[i][1] -= moveStep;
					break;
				// Type 2 uses the tall sprites 13, 14 and 15, which are 5, 7 and 9 px wide. It
				// draws one piece at levels 0, 2 and 3, two at level 1, three at level 4 and five
				// at level 5, all moving up 10 px per frame.
				case 2:
					Player.speed = 9;
					moveStep = 10;
					switch (enemyTable[i][4]) {

					case 0:
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0],
								enemyTable[i][1],
								spriteRects[13][0],
								spriteRects[13][1],
								spriteRects[13][2],
								spriteRects[13][3]

						);

						break;
					case 1:
						for (byte j = 0; j < 2; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0]
											+ spriteRects[13][2] * j - 2,
									enemyTable[i][1],
									spriteRects[13][0],
									spriteRects[13][1],
									spriteRects[13][2],
									spriteRects[13][3]

							);

						}
						break;
					case 2:
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0],
								enemyTable[i][1],
								spriteRects[14][0],
								spriteRects[14][1],
								spriteRects[14][2],
								spriteRects[14][3]

						);

						break;
					case 3:
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0],
								enemyTable[i][1],
								spriteRects[15][0],
								spriteRects[15][1],
								spriteRects[15][2],
								spriteRects[15][3]

						);

						break;
					case 4:
						// 左
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0] - 4,
								enemyTable[i][1],
								spriteRects[13][0],
								spriteRects[13][1],
								spriteRects[13][2],
								spriteRects[13][3]

						);

						// 中间
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0] + spriteRects[13][2] - 4,
								enemyTable[i][1],
								spriteRects[15][0],
								spriteRects[15][1],
								spriteRects[15][2],
								spriteRects[15][3]

						);

						// 右
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0] + spriteRects[15][2]
										+ spriteRects[13][2] - 4,
								enemyTable[i][1],
								spriteRects[13][0],
								spriteRects[13][1],
								spriteRects[13][2],
								spriteRects[13][3]

						);

						break;
					case 5:
						for (byte j = 0; j < 2; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + spriteRects[13][2]
											* j - 3,
									enemyTable[i][1],
									spriteRects[13][0],
									spriteRects[13][1],
									spriteRects[13][2],
									spriteRects[13][3]

							);

						}
						drawClipped(

								g,
								Player.playerImage,
								enemyTable[i][0] + spriteRects[13][2] * 2 - 3,
								enemyTable[i][1],
								spriteRects[15][0],
								spriteRects[15][1],
								spriteRects[15][2],
								spriteRects[15][3]

						);

						for (byte j = 0; j < 2; j++) {
							drawClipped(

									g,
									Player.playerImage,
									enemyTable[i][0] + spriteRects[13][2] * 2
											+ spriteRects[15][2]
											+ spriteRects[13][2] * j - 3,
									enemyTable[i][1],
									spriteRects[13][0],
									spriteRects[13][1],
									spriteRects[13][2],
									spriteRects[13][3]

							);

						}

						break;
					default:
						break;
					}
					enemyTable[i][1] -= moveStep;
					break;

				default:
					break;
				}

			}
			// 子弹越出屏幕顶部时回收
			if (enemyTable[i][1] < 0) {
				// A shot above the top is parked at (999, 999) as unfired and refilled with the
				// current type and level, so the slot can launch again on the next updateBullets
				// pass.
				enemyTable[i][0] = 999;
				enemyTable[i][1] = 999;
				enemyTable[i][2] = 0;
			}

			if (enemyTable[i][2] == 0) {
				enemyTable[i][3] = bulletType;
				enemyTable[i][4] = bulletLevels[bulletType];
			}

		}
	}

	// 绘制智能导弹
	private void drawOverlay(Graphics g) {
		// Draws sprites 8, 9 and 10 on the left and centre, and 9 and 8 mirrored on the right,
		// then advances overlayTimer. Every group's updateSprites runs on each active frame, and
		// drainEnergy runs once, on the second frame.
		if (!overlayActive) {
			return;
		}

		// 左侧三个、右侧两个（右侧镜像绘制）
		drawClipped(

				g,
				Player.playerImage,
				overlayRects[0][0],
				overlayRects[0][1],
				spriteRects[8][0],
				spriteRects[8][1],
				spriteRects[8][2],
				spriteRects[8][3]

		);

		drawClipped(

				g,
				Player.playerImage,
				overlayRects[1][0],
				overlayRects[1][1],
				spriteRects[9][0],
				spriteRects[9][1],
				spriteRects[9][2],
				spriteRects[9][3]

		);
		drawClipped(

				g,
				Player.playerImage,
				overlayRects[2][0],
				overlayRects[2][1],
				spriteRects[10][0],
				spriteRects[10][1],
				spriteRects[10][2],
				spriteRects[10][3]

		);

		drawClippedMirrored(

				g,
				Player.playerImage,
				overlayRects[3][0],
				overlayRects[3][1],
				spriteRects[9][0],
				spriteRects[9][1],
				spriteRects[9][2],
				spriteRects[9][3]

		);

		drawClippedMirrored(

				g,
				Player.playerImage,
				overlayRects[4][0],
				overlayRects[4][1],
				spriteRects[8][0],
				spriteRects[8][1],
				spriteRects[8][2],
				spriteRects[8][3]

		);

		overlayTimer++;
		for (int i = 0; i < stageObjects.length; i++) {
			stageObjects[i].updateSprites();
		}

		// 第二帧时对所有对象扣血
		if (overlayTimer == 2) {
			for (int i = 0; i < stageObjects.length; i++) {
				stageObjects[i].drainEnergy();
			}
		}
		// 导弹向外飞出
		if (overlayTimer > 2) {
			// From the third frame the outer pair moves 30 px sideways, the second pair 30 px
			// sideways and up, and the centre 30 px up. With the ship at the respawn point (71,
			// 181), the centre starts at y 145 and needs six moves to pass -30, so the overlay
			// ends when overlayTimer reaches 8.
			overlayRects[0][0] -= 30;
			overlayRects[1][0] -= 30;
			overlayRects[1][1] -= 30;
			overlayRects[2][1] -= 30;
			overlayRects[3][0] += 30;
			overlayRects[3][1] -= 30;
			overlayRects[4][0] += 30;
			// 全部飞出屏幕后结束
			if (overlayRects[0][0] < -30 && overlayRects[1][0] < -30
					&& overlayRects[2][1] < -30
					&& overlayRects[3][0] > screenWidth + 30
					&& overlayRects[4][0] > screenWidth + 30) {
				overlayTimer = 0;
				overlayActive = false;
				bombRequested = false;
			}
		}
	}

	private void startOverlay(Graphics g) {
		// The first call of each request spends a bomb and places the five sprites around the
		// ship; later calls only draw. With the ship at (x, y), the sprites start at outer left (x
		// - 36, y + 4), second left (x - 31, y - 30), centre (x + 8, y - 36), second right (x +
		// 36, y - 30) and outer right (x + 36, y + 4).
		if (!overlayActive) {
			// 每次发射智能导弹数量减一
			bombs--;

			// 左一
			overlayRects[0][0] = Player.x - spriteRects[8][2] - 2;
			overlayRects[0][1] = Player.y + spriteRects[2][3] / 2
					- spriteRects[8][3] / 2;

			// 左二
			overlayRects[1][0] = Player.x - spriteRects[9][2] - 2;
			overlayRects[1][1] = Player.y - spriteRects[9][3];

			// 中间
			overlayRects[2][0] = Player.x + spriteRects[2][2] / 2
					- spriteRects[10][2] / 2;
			overlayRects[2][1] = Player.y - spriteRects[10][3] - 2;

			// 右二
			overlayRects[3][0] = Player.x + spriteRects[2][2] + 2;
			overlayRects[3][1] = Player.y - spriteRects[9][3];

			// 右一
			overlayRects[4][0] = Player.x + spriteRects[2][2] + 2;
			overlayRects[4][1] = Player.y + spriteRects[2][3] / 2
					- spriteRects[8][3] / 2;

			overlayActive = true;
		}
		drawOverlay(g);
	}

	// 创建场景对象
	private void createStageObjects() {
		// Columns: 0 spawn frame, 1 kind, 2 sprite count, 3 and 4 the x and y cell digits, 5
		// entry side, 6 move pattern, 7 units per sprite, 8 unit movement mode, 9 bonus. The
		// constructor takes the cell digits first, and the canvas between the side and the pattern.
		stageObjects = new SpriteGroup[SpawnGroup.levelTable.length];

		int kind = 0;
		int count = 0;
		int xCells = 0;
		int yCells = 0;
		int unitMode = 0;
		int side = 0;
		int pattern = 0;
		int unitCount = 0;
		int bonus = 0;
		for (int i = 0; i < stageObjects.length; i++) {

			kind = SpawnGroup.levelTable[i][1];
			count = SpawnGroup.levelTable[i][2];
			xCells = SpawnGroup.levelTable[i][3];
			yCells = SpawnGroup.levelTable[i][4];
			side = SpawnGroup.levelTable[i][5];
			pattern = SpawnGroup.levelTable[i][6];
			unitCount = SpawnGroup.levelTable[i][7];
			unitMode = SpawnGroup.levelTable[i][8];
			bonus = SpawnGroup.levelTable[i][9];
			stageObjects[i] = new SpriteGroup(xCells, yCells, kind,
					count, side, this, pattern, unitCount,
					unitMode, bonus);
		}

	}

	// 绘制场景对象
	private void drawStageObjects(Graphics g) {
		// Column 1 is the kind, as createStageObjects passes it.
		for (int i = 0; i < stageObjects.length; i++) {
			// Runs before the update loop in drawGameplay and uses the same spawn test, so a
			// group's wave is drawn from the frame its updates begin.
			if (frameCounter >= SpawnGroup.levelTable[i][0]) {
				stageObjects[i].drawWave(g, SpawnGroup.levelTable[i][1], stageIndex);
			}
		}

	}

	/**
	 * Shows the title for 10 frames (about 0.8 s at 83 ms a frame), then loads the stage map
	 * through TileMap and switches to gameplay. stageNames has six names, so stageIndex must
	 * stay 0 to 5.
	 */
	private void drawStageTitle(Graphics g) {
		String[] stageNames = { "一", "二", "三", "四", "五", "六" };

		animCounter++;
		// 显示关卡标题10帧
		if (animCounter <= 10) {
			g.setColor(0x0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xe100);
			g.drawString("第 " + stageNames[stageIndex] + " 关", screenWidth / 2,
					screenHeight / 2 - lineHeight,
					Graphics.TOP | Graphics.HCENTER);
		}
		// On the eleventh frame the stage map is loaded and fully rendered into
		// TileMap.mapGraphics. animCounter is reset for the next screen that counts with it, and
		// gameplay begins on the next frame.
		if (animCounter > 10) {
			InputStream in = getClass().getResourceAsStream(
					"/" + String.valueOf(stageIndex) + ".bin");
			DataInputStream dis = new DataInputStream(in);
			TileMap.load(dis, tileSize, tileSize, screenWidth, screenHeight, 0, "/map"
					+ String.valueOf(stageIndex) + ".png");
			TileMap.drawAll(TileMap.mapGraphics);
			TileMap.draw(TileMap.mapGraphics, 0, 0, mapPixelWidth, scrollOffset);
			animCounter = 0;
			screenState = 2;
		}

	}

	/**
	 * Runs every frame of state 9. The stage track stops and the game over track starts once,
	 * through soundStartPending, which drawPlayer sets on game over; weapon state resets to type 1
	 * level 0 each time. Keys are handled in keyPressed; here lastKey is only cleared.
	 */
	private void drawGameOver(Graphics g) {
		if (soundStartPending)
			stopStageMusic();
		// 游戏失败音乐
		if (musicEnabled && soundStartPending) {
			try {
				SoundBank.players[4].setLoopCount(1);
				SoundBank.players[4].start();
				soundStartPending = false;
			} catch (Exception ex) {
			}
		}

		// 初始化子弹状态
		bulletType = 1;
		weaponIndex = 0;
		for (int i = 0; i < bulletLevels.length; i++) {
			bulletLevels[i] = 0;
		}
		score = 0;
		bulletsVisible = true;
		for (int i = 0; i < enemyTable.length; i++) {
			enemyTable[i][3] = 1;
			enemyTable[i][4] = 0;
		}

		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xe100);
		g.drawString("游戏失败", screenWidth / 2, screenHeight / 2 - lineHeight,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString("请重新来过", screenWidth / 2, screenHeight / 2 - lineHeight
				+ lineHeight + 5, Graphics.TOP | Graphics.HCENTER);
		drawConfirmHint(g);
		drawBackHint(g);
		lastKey = 0x63;
	}

	private void restartStage() {

		// Runs as state 10 on the frame after a stage ends, when stageIndex has already been
		// advanced. screenState is set to 2 before reloadIfNeeded so the image release and load
		// take the gameplay branch, then set to 3 for the title. frameCounter and stageTimer
		// restart at 0.
		stopStageMusic();
		if (musicEnabled && soundStartPending) {
			try {
				SoundBank.players[6].setLoopCount(1);
				SoundBank.players[6].start();
				soundStartPending = false;
			} catch (Exception ex) {
			}
		}

		// 重新加载下一关资源
		reloadPending = true;
		// Clearing slot 0 makes loadStageImages read the new stage's map image instead of keeping
		// the old one.
		mapImages[0] = null;
		screenState = 2;
		reloadIfNeeded();

		frameCounter = 0;
		screenState = 3;
		animCounter = 0;
		frameCounter = 0;
		stageTimer = 0;
		Player.state = 0;
	}

	private void drawStageClear(Graphics g) {

		// 通关音乐
		if (musicEnabled && soundStartPending) {
			// The clear track starts only once, guarded by soundStartPending. The score is kept on
			// this screen (keyPressed zeroes it on confirm), and weapons reset to type 1 level 0
			// as on game over.
			try {
				SoundBank.players[6].setLoopCount(1);
				SoundBank.players[6].start();
				soundStartPending = false;
			} catch (Exception ex) {
			}
		}
		// 初始化子弹状态
		bulletType = 1;
		weaponIndex = 0;
		for (int i = 0; i < bulletLevels.length; i++) {
			bulletLevels[i] = 0;
		}
		for (int i = 0; i < enemyTable.length; i++) {
			enemyTable[i][3] = 1;
			enemyTable[i][4] = 0;
		}

		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xe100);
		g.drawString("恭喜通关", screenWidth / 2, screenHeight / 2 - lineHeight,
				Graphics.TOP | Graphics.HCENTER);

		drawConfirmHint(g);
		lastKey = 0x63;
	}

	// 判断两个矩形是否相交
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {

		// True when, on each axis, the start of one rectangle lies inside the other, so two
		// crossing bars overlap too. Inside the second rectangle excludes its far edge (x2 + w2 -
		// 1); inside the first includes it (x1 + w1).
		if (x1 >= x2 && x1 <= x2 + w2 - 1 && y1 >= y2 && y1 <= y2 + h2 - 1)
			return true; // 碰撞

		// Example: (0, 0, 10, 10) and (5, 5, 10, 10) fail the first test because x1 = 0 is less
		// than 5. They pass this one, since 5 lies within 0..10 on both axes.
		if (x2 >= x1 && x2 <= x1 + w1 && y2 >= y1 && y2 <= y1 + h1)
			return true; // 碰撞

		// 十字交叉
		if (x1 >= x2 && x1 <= x2 + w2 - 1 && y2 >= y1 && y2 <= y1 + h1)
			return true;
		// Crossing bars: a horizontal (0, 10, 50, 5) and a vertical (20, 0, 5, 40) pass here, with
		// x2 = 20 in 0..50 and y1 = 10 in 0..39, although neither rectangle's corner lies inside
		// the other.
		if (x2 >= x1 && x2 <= x1 + w1 && y1 >= y2 && y1 <= y2 + h2 - 1)
			return true;

		return false; // 无碰撞
	}

	// 加载PNG图片
	private static Image loadPngImage(String filename) {
		// The resource name gets a leading "/" and a ".png" suffix. Failures are silent and return
		// null.
		Image image = null;
		try {
			image = Image.createImage("/" + filename + ".png");
		} catch (Exception ex) {
		}
		return image;
	}

	// 加载当前场景所需图片
	private static void loadStageImages(byte stage) {
		// Chooses what to load by screenState and by stage. Each image is loaded only while its
		// field is null, so repeated calls reuse loaded images, and a forced reload needs the
		// field nulled first. The arrow image is loaded in every state.
		if (arrowImage == null)
			arrowImage = loadPngImage("jiantou");

		switch (screenState) {
		// Logo场景
		case 0:
			if (logo1Image == null)
				logo1Image = loadPngImage("logo1");
			if (logo2Image == null)
				logo2Image = loadPngImage("logo2");
			if (logo2BackupImage == null)
				logo2BackupImage = loadPngImage("logo2");
			break;

		// 主菜单
		case 1:
			if (starImage == null)
				starImage = loadPngImage("star");
			break;

		// 游戏场景
		case 2:
		case 3:
			if (fireImage == null) {
				fireImage = loadPngImage("fire1");
			}
			if (frameImage == null) {
				frameImage = loadPngImage("kuang");
			}
			// 根据stageIndex加载游戏资源
			switch (stage) {
			// The map file number does not follow the stage number: stage 0 uses map1, stage 1
			// map0, stage 2 map2, stages 3 and 4 map4, and stage 5 map3.
			case 0:
				if (mapImages[0] == null)
					mapImages[0] = loadPngImage("map1");
				if (Player.playerImage == null) {
					Player.playerImage = loadPngImage("play");
				}
				if (SpawnGroup.spriteImage == null) {
					SpawnGroup.spriteImage = loadPngImage("enemy01");
				}
				break;
			case 1:
				if (mapImages[0] == null)
					mapImages[0] = loadPngImage("map0");
				if (Player.playerImage == null) {
					Player.playerImage = loadPngImage("play");
				}
				if (SpawnGroup.spriteImage == null) {
					SpawnGroup.spriteImage = loadPngImage("enemy01");
				}
				break;
			case 2:
				if (mapImages[0] == null)
					mapImages[0] = loadPngImage("map2");
				if (Player.playerImage == null) {
					Player.playerImage = loadPngImage("play");
				}
				if (SpawnGroup.spriteImage == null) {
					SpawnGroup.spriteImage = loadPngImage("enemy01");
				}
				break;
			case 3:
			case 4:
				if (mapImages[0] == null)
					mapImages[0] = loadPngImage("map4");
				if (Player.playerImage == null) {
					Player.playerImage = loadPngImage("play");
				}
				if (SpawnGroup.spriteImage == null) {
					SpawnGroup.spriteImage = loadPngImage("enemy01");
				}
				break;
			case 5:
				if (mapImages[0] == null)
					mapImages[0] = loadPngImage("map3");
				if (Player.playerImage == null) {
					Player.playerImage = loadPngImage("play");
				}
				if (SpawnGroup.spriteImage == null) {
					SpawnGroup.spriteImage = loadPngImage("enemy01");
				}
				break;
			default:
				break;
			}
			break;
		}

		System.gc();
	}

	// 释放当前场景不需要的图片
	private static void releaseStageImages(byte stage) {
		// Counterpart of loadStageImages, also keyed on screenState. The main menu drops the logo,
		// player, wave and map images, gameplay drops the map images, and the title screen drops
		// the star background.
		switch (screenState) {
		// 主菜单
		case 1:
			logo1Image = null;
			logo2Image = null;
			logo2BackupImage = null;
			SpawnGroup.spriteImage = null;
			Player.playerImage = null;
			mapImages[0] = null;
			mapImages[1] = null;
			break;

		// 游戏场景
		case 2:
			switch (stage) {
			case 0:
				mapImages[0] = null;
				mapImages[1] = null;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				mapImages[0] = null;
				break;
			default:
				break;
			}
			break;
		case 3:
			starImage = null;
			break;
		default:
			break;
		}
		System.gc();
	}

	/**
	 * 按键处理 - 根据当前画布状态分流处理用户输入
	 */

	public final void keyPressed(int key) {
		// 存储最后按键，供各绘制方法处理
		lastKey = key;

		// The main menu, gameplay, pause, game over and all-clear screens act here directly; the
		// other screens poll lastKey in their draw methods.
		switch (screenState) {

		case 0: // 初始Logo
			break;
		case 1: // 主菜单
			switch (key) {
			case -1: // 上
			case Canvas.KEY_NUM2:
				// 切换菜单项 - 上一项
				if (menuSelections[0] > 0) {
					// The six main menu items wrap: up from 0 goes to 5, and down from 5 goes to
					// 0.
					menuSelections[0]--;
				} else {
					menuSelections[0] = 5;
				}
				break;
			case -2: // 下
			case Canvas.KEY_NUM8:
				// 切换菜单项 - 下一项
				if (menuSelections[0] < 5) {
					menuSelections[0]++;
				} else {
					menuSelections[0] = 0;
				}
				break;
			case -6: // 左软键
			case -5: // 确认键
			case Canvas.KEY_NUM5:
				// 处理菜单选择
				switch (menuSelections[0]) {
				case 0: // 开始游戏

					// 停止菜单音乐
					try {
						SoundBank.players[5].stop();
					} catch (Exception ex) {
					}
					// screenState 3 is set before reloadIfNeeded so the gameplay images and stage
					// 0 data load now. The weapon reset after it puts every slot at type 1 level
					// 0, matching weaponIndex 0.
					screenState = 3;
					reloadPending = true;
					frameCounter = 0;
					stageIndex = 0;
					Player.state = 0;
					Player.credits = 6;
					reloadPending = true;
					mapImages[0] = null;
					reloadIfNeeded();

					bombs = 3;
					score = 0;
					Player.credits = 6;
					bombs = 3;
					bulletType = 1;
					weaponIndex = 0;
					for (int i = 0; i < bulletLevels.length; i++) {
						bulletLevels[i] = 0;
					}
					for (int i = 0; i < enemyTable.length; i++) {
						enemyTable[i][3] = 1;
						enemyTable[i][4] = 0;
					}
					break;
				case 1: // 继续游戏
					// loadGame sets screenState to 3 with the saved values, or to 13 when no
					// record exists. reloadPending makes the next paint rebuild the stage from the
					// loaded stageIndex.
					loadGame();
					reloadPending = true;
					break;
				case 2: // 系统设置
					screenState = 8;
					break;
				case 3: // 游戏帮助
					screenState = 6;
					break;
				case 4: // 关于
					screenState = 7;
					break;
				case 5: // 退出游戏
					try {
						SoundBank.players[5].stop();
					} catch (Exception ex) {
					}
					midlet.notifyDestroyed();
					break;
				}
				break;
			}
			break;
		case 2: // 游戏进行中
			// 死亡或飞出屏幕时不响应
			if (Player.state != 5 && Player.state != 6) {
				// Ignored while dying or flying out. Only one direction applies at a time: each
				// press replaces Player.state, and keyReleased sets it back to 0.
				switch (key) {
				case -3:// 左
				case Canvas.KEY_NUM4:
					Player.state = 3;
					break;
				case -4:// 右
				case Canvas.KEY_NUM6:
					Player.state = 4;
					break;
				case -1:// 上
				case Canvas.KEY_NUM2:
					Player.state = 1;
					break;
				case -2:// 下
				case Canvas.KEY_NUM8:
					Player.state = 2;
					break;
				case -5:
				case Canvas.KEY_NUM5:
					// 非自动射击时按下开火
					if (!autoFire) {
						fireEnabled = true;
					}
					break;
				case -6: // 左软键暂停
					previousState = screenState;
					screenState = 11;
					break;
				case Canvas.KEY_NUM0:
					// bombs is the smart missile count. A press while one is flying only keeps
					// bombRequested set.
					if (bombs > 0) {
						bombRequested = true;
					}
					break;
				case Canvas.KEY_STAR:// 切换子弹
					// weaponIndex 0, 1 and 2 give bulletType 1, 2 and 0. Fired shots keep their
					// type, and unfired slots switch on the next updateBullets pass.
					weaponIndex = ((weaponIndex < 2) ? weaponIndex + 1 : 0);
					if (weaponIndex == 0) {
						bulletType = 1;
					} else if (weaponIndex == 1) {
						bulletType = 2;
					} else if (weaponIndex == 2) {
						bulletType = 0;
					}
					break;
				}
			}
			break;
		case 11:
			// The four pause items wrap from 0 to 3. Up and left select the previous item, down
			// and right the next.
			switch (key) {
			case -1:
			case -3:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM4:
				if (pauseSelection > 0) {
					pauseSelection--;
				} else {
					pauseSelection = 3;
				}
				break;
			case -2:
			case -4:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM8:
				if (pauseSelection < 3) {
					pauseSelection++;
				} else {
					pauseSelection = 0;
				}
				break;

			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (pauseSelection) {
				case 0: // 继续游戏
					System.out.println("=ffff");
					// Resume goes to gameplay when the pause came from a gameplay frame, otherwise
					// back to the screen saved in previousState.
					if (!inMenus) {
						screenState = 2;
					} else {
						screenState = previousState;
					}
					break;
				case 1: // 保存游戏
					// Saves, then returns to previousState, the screen that opened the pause.
					saveGame();
					screenState = previousState;
					break;
				case 2: // 系统设置
					screenState = 8;
					break;
				case 3: // 返回首页
					// screenState is set to 1 before the release and load, so the menu branch
					// frees the game images and loads the star background.
					stopStageMusic();
					screenState = 1;
					releaseStageImages(stageIndex);
					loadStageImages(stageIndex);
					break;

				}
				break;
			}
			break;

		case 9:
			// Confirm restarts from stage 0 with 6 credits and 3 bombs, going through the title
			// screen. Back (-7) returns to the main menu with a reload pending. drawGameOver has
			// already reset the score and the weapons.
			switch (key) {
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// 重玩游戏，停止失败音乐
				try {
					SoundBank.players[4].stop();
				} catch (Exception ex) {
				}
				screenState = 3;

				reloadPending = true;
				frameCounter = 0;
				scrollOffset = 0;
				stageIndex = 0;
				Player.state = 0;
				Player.credits = 6;
				reloadPending = true;
				mapImages[0] = null;
				bombs = 3;
				reloadIfNeeded();
				break;

			case -7: // 右软键返回主菜单
				try {
					SoundBank.players[4].stop();
				} catch (Exception ex) {
				}
				screenState = 1;
				reloadPending = true;
				frameCounter = 0;
				scrollOffset = 0;
				Player.state = 0;
				stageIndex = 0;
				break;
			}
			break;
		case 12:
			switch (key) {
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// With screenState 1 during reloadIfNeeded, the game images are freed and the menu
				// images loaded. The run then restarts from stage 0 with 6 credits, 3 bombs and a
				// score of 0.
				reloadPending = true;
				mapImages[0] = null;

				stageIndex = 0;
				screenState = 1;
				reloadIfNeeded();

				scrollOffset = 0;
				frameCounter = 0;
				animCounter = 0;

				frameCounter = 0;
				Player.state = 0;
				score = 0;
				Player.credits = 6;
				bombs = 3;
				stageIndex = 0;

				try {
					SoundBank.players[6].stop();
				} catch (Exception ex) {
				}

				break;
			}
			break;
		default:
			break;
		}

	}

	// 保存游戏到本地
	public static void saveGame() {
		// Record layout, in this order: int bombs, three ints of bulletLevels, int bulletType,
		// byte stageIndex, byte credits, int score. That is 4 + 12 + 4 + 1 + 1 + 4 = 26 bytes.
		// loadGame reads the same order, so changing one means changing both. The store holds one
		// record: the first save adds it, and later saves overwrite id 1, the id RMS gives the
		// first record in a new store.
		RecordStore record_store = null;

		savedBombs = bombs;
		for (int i = 0; i < bulletLevels.length; i++) {
			savedBulletLevels[i] = bulletLevels[i];
		}
		savedBulletType = bulletType;

		savedStageIndex = stageIndex;
		savedCredits = Player.credits;
		savedScore = score;

		try {
			// The store is opened with create set to true and, once opened, is closed in finally.
			// Any failure while writing is printed and no record is written.
			record_store = RecordStore.openRecordStore("plane", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(savedBombs);
			for (int i = 0; i < bulletLevels.length; i++) {
				dos.writeInt(savedBulletLevels[i]);
			}
			dos.writeInt(savedBulletType);
			dos.writeByte(savedStageIndex);
			dos.writeByte(savedCredits);
			dos.writeInt(savedScore);

			byte[] data = baos.toByteArray();
			// 没有记录时新增，否则覆盖第一条记录
			if (record_store.getNumRecords() == 0) {
				record_store.addRecord(data, 0, data.length);
			} else {
				record_store.setRecord(1, data, 0, data.length);
			}

		} catch (Exception error) {

			error.printStackTrace();
		} finally {
			if (record_store != null) {
				try {
					record_store.closeRecordStore();
				} catch (RecordStoreException ex) {
				}
			}
		}
	}

	// 从本地加载游戏进度
	private static void loadGame() {
		ByteArrayInputStream frameInputStream = null;
		DataInputStream dataInputStream = null;

		RecordStore record_store = null;
		try {
			// Opening with create set to true turns a missing store into an empty one, which leads
			// to the no-save screen 13.
			record_store = RecordStore.openRecordStore("plane", true);

			if (record_store.getNumRecords() != 0) {
				try {
					SoundBank.players[5].stop();
				} catch (Exception ex) {
				}

				// Reads record 1 in the same order saveGame writes it. A record shorter than 26
				// bytes throws from a read; the exception is printed, the fields read so far stay
				// changed and screenState is left as it was.
				byte[] data = record_store.getRecord(1);
				frameInputStream = new ByteArrayInputStream(data);
				dataInputStream = new DataInputStream(frameInputStream);

				// 读取顺序必须与写入顺序一致
				bombs = dataInputStream.readInt();

				for (int i = 0; i < bulletLevels.length; i++) {
					bulletLevels[i] = dataInputStream.readInt();
				}
				bulletType = dataInputStream.readInt();

				stageIndex = dataInputStream.readByte();
				Player.credits = dataInputStream.readByte();
				score = dataInputStream.readInt();
				// 进入存档关卡
				screenState = 3;
				frameCounter = 0;
			} else {
				// 没有存档
				screenState = 13;
			}
		} catch (Exception error) {
			error.printStackTrace();

		} finally {
			if (record_store != null) {
				try {
					record_store.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {

				} catch (RecordStoreException ex1) {

				}
			}
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException ex2) {

				}
			}
			if (frameInputStream != null) {
				try {
					frameInputStream.close();
				} catch (IOException ex3) {

				}
			}
		}
	}

	/**
	 * Only the back key (-7) leaves, returning to the main menu; every frame then overwrites
	 * lastKey.
	 */
	private void drawNoSave(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xe100);
		g.drawString("没有存档", screenWidth / 2, screenHeight / 2 - lineHeight / 2,
				Graphics.TOP | Graphics.HCENTER);
		drawBackHint(g);
		if (lastKey == -7) {
			screenState = 1;
		}
		lastKey = 0x63;
	}

	/**
	 * Each frame stops the stage track and, when music is on, starts the menu track 5. Only the
	 * selected item's text is shown, between the two arrows from uiRects 8 and 9, drawn at y 160
	 * and 183.
	 */
	private void drawMainMenu(Graphics g) {
		// 停止游戏音乐
		stopStageMusic();

		if (stageDrawn) {
		}
		String[] menuItems = { "开始游戏", "继续游戏", "系统设置", "游戏帮助", "关于",
				"退出游戏" };

		inMenus = true;

		// 绘制背景
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(starImage, 0, 0, 0);

		drawClipped(g, arrowImage, 83, 183, uiRects[9][0], uiRects[9][1],
				uiRects[9][2], uiRects[9][3]);

		drawClipped(g, arrowImage, 83, 160, uiRects[8][0], uiRects[8][1],
				uiRects[8][2], uiRects[8][3]);
		// 绘制菜单文字
		g.setColor(0xe100);
		g.drawString(menuItems[menuSelections[0]], screenWidth / 2,
				screenHeight - 40, Graphics.TOP | Graphics.HCENTER);

		drawConfirmHint(g);

		if (musicEnabled) {
			try {
				SoundBank.players[5].setLoopCount(1);
				SoundBank.players[5].start();

			} catch (Exception ex) {
			}
		}
	}

	// 画暂停菜单
	private void drawPauseMenu(Graphics g) {

		String[] itemName = { "继续游戏", "保存游戏", "系统设置", "返回首页" };
		// 菜单底色
		g.setColor(0x7acc);

		// The box fits four characters with 4 px padding on each side, and four rows of lineHeight
		// + 4 plus 4 px, centred on the screen. The screen is not cleared first, and the selected
		// item is drawn again in the highlight colour over its white copy.
		int menuWidth = charWidth * 4 + 8;
		int menuHeight = (lineHeight + 4) * 4 + 4;

		int startX = (screenWidth - menuWidth) / 2;
		int startY = (screenHeight - menuHeight) / 2;

		g.fillRect(startX, startY, menuWidth, menuHeight);

		g.setColor(0xffffff);
		for (int i = 0; i < itemName.length; i++) {
			g.drawString(itemName[i], startX + 4, startY + 4
					+ i * (lineHeight + 4), 0);
		}

		// 选中项颜色
		g.setColor(0xe100);
		g.drawString(itemName[pauseSelection], startX + 4, startY + 4
				+ pauseSelection * (lineHeight + 4), 0);
	}

	// 绘制帮助菜单
	private void drawHelpMenu(Graphics g) {
		// Rows are lineHeight + 10 apart, and top centres the three rows vertically: for
		// lineHeight 12, top = (208 - 66 + 10) / 2 = 76.
		int top = (screenHeight - (lineHeight + 10) * 3 + 10) / 2;

		String[] helpItems = { "游戏介绍", "按键信息", "关   于" };

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFFFFF);

		for (int i = 0; i < helpItems.length; i++) {
			g.drawString(helpItems[i], screenWidth / 2, top + i
					* (lineHeight + 10), Graphics.TOP | Graphics.HCENTER);
		}
		// 选中项高亮
		g.setColor(0xe100);
		g.drawString(helpItems[menuSelections[1]], screenWidth / 2, top
				+ menuSelections[1] * (lineHeight + 10), Graphics.TOP
				| Graphics.HCENTER);

		drawConfirmHint(g);
		drawBackHint(g);

		// Keys are read from lastKey on each frame. Up or left moves back and down or right moves
		// forward, wrapping over the three items. Confirm opens the chosen text screen, and back
		// (-7) returns to the main menu or to previousState.
		if (lastKey == -1 || lastKey == -3 || lastKey == Canvas.KEY_NUM2
				|| lastKey == Canvas.KEY_NUM4) {
			if (menuSelections[1] > 0) {
				menuSelections[1]--;
			} else {
				menuSelections[1] = helpItems.length - 1;
			}
		} else if (lastKey == -2 || lastKey == -4
				|| lastKey == Canvas.KEY_NUM6 || lastKey == Canvas.KEY_NUM8) {
			if (menuSelections[1] < helpItems.length - 1) {
				menuSelections[1]++;
			} else {
				menuSelections[1] = 0;
			}
		} else if (lastKey == -6 || lastKey == -5
				|| lastKey == Canvas.KEY_NUM5) {
			switch (menuSelections[1]) {
			case 0: // 游戏介绍
				screenState = 5;
				break;
			case 1: // 按键信息
				screenState = 6;
				break;
			case 2: // 关于
				screenState = 7;
				break;

			}
			// Setting reloadPending makes the next paint run a full reloadIfNeeded pass, including
			// Player.init and the wave rebuild, before the text screen draws.
			reloadPending = true;
		} else if (lastKey == -7) {
			screenState = inMenus ? 1 : previousState;
		}
		lastKey = 0x63;
	}

	// 绘制游戏简介
	private void drawIntroText(Graphics g) {

		// The text is wrapped once per visit, to 20 px less than the screen width (156 px), into
		// the shared textLines. Lines are drawn from y 20 at a pitch of lineHeight + 10, with no
		// scrolling.
		String lines = "主人公是W星人，因为地球探测器在该星球坠毁，砸死了很多W星球的人，所以他决定向地球人复仇 。于是来到了地球，准备消灭所有地球人，作为W星球死着的陪葬品。^";
		if (introTextPending) {
			wrapText(lines, screenWidth - 20);
			introTextPending = false;
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xe100);

		for (int i = 0; i < textLineCount; i++) {
			g.drawString(textLines[i], 10, 20 + i * (lineHeight + 10),
					Graphics.TOP | Graphics.LEFT);
		}

		drawBackHint(g);

		// Back returns to the help menu (4) when the game has not started, or to previousState
		// during a game.
		if (lastKey == -7) {
			screenState = inMenus ? 4 : previousState;

			introTextPending = true;

			for (int i = 0; i < textLineCount; i++) {
				textLines[i] = null;
				textLineCount = 0;

			}

		}
		lastKey = 0x63;

	}

	/**
	 * Shows text wrapped into lines of whole characters, in a window that holds whole line
	 * pitches, and pages through it clipHeight pixels at a time. For example, with lineHeight 12
	 * and charWidth 12, clipHeight = (208 - 30) / 22 * 22 = 176 and clipWidth = (176 - 25) / 12 *
	 * 12 = 144. Both callers pass center as false, so lines are left-aligned at x 18.
	 */
	private void drawScrollingText(Graphics g, String string, boolean center) {
		final int padding = 10;
		// 可显示区域高度（整行）与宽度（整字）
		int clipHeight = ((screenHeight - padding * 3) / (padding + lineHeight))
				* (padding + lineHeight);
		int clipWidth = ((screenWidth - 25) / charWidth) * charWidth;

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		drawBackHint(g);
		// lastPage: lines * pitch / clipHeight, one less for the about screen.
		// 可滚动的最大页数
		int lastPage = (screenState == 7) ? (((textLineCount) * (lineHeight + padding)) / clipHeight) - 1
				: (((textLineCount) * (lineHeight + padding)) / clipHeight);

		// For 20 lines at a pitch of 22, lastPage is 440 / 176 = 2. Page 0 shows only the
		// uiRects[9] arrow, the last page only uiRects[8], and the pages between show both, with
		// the [8] arrow stacked above.
		if (scrollPosition == 0) {
			drawClipped(g, arrowImage, screenWidth / 2 - uiRects[8][2] / 2,
					screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1],
					uiRects[9][2], uiRects[9][3]);
		} else if (scrollPosition == lastPage || scrollPosition == 0) {
			drawClipped(g, arrowImage, screenWidth / 2 - uiRects[8][2] / 2,
					screenHeight - uiRects[8][3], uiRects[8][0], uiRects[8][1],
					uiRects[8][2], uiRects[8][3]);
		} else {
			// 两个箭头
			drawClipped(g, arrowImage, screenWidth / 2 - uiRects[8][2] / 2,
					screenHeight - uiRects[8][3] * 2 - 2, uiRects[8][0],
					uiRects[8][1], uiRects[8][2], uiRects[8][3]);

			drawClipped(g, arrowImage, screenWidth / 2 - uiRects[8][2] / 2,
					screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1],
					uiRects[9][2], uiRects[9][3]);
		}

		g.setColor(0x000000);
		// 裁剪区
		g.setClip(10, 10, screenWidth, clipHeight);
		// Wrapping happens on the first frame after textPending is set, inside the clip set just
		// above, which stays in force while the text lines are drawn.
		if (textPending) {
			wrapText(string, clipWidth);
			textPending = false;
		}

		g.setColor(0xe100);
		for (int i = 0; i < textLineCount; i++) {
			g.drawString(textLines[i], center ? (screenWidth / 2 + 1) : 18,
					(10 + i * (lineHeight + padding) - clipHeight * scrollPosition),
					center ? Graphics.TOP | Graphics.HCENTER : 0);
		}

		if (lastKey == -1 || lastKey == Canvas.KEY_NUM2) {
			if (scrollPosition > 0) {
				scrollPosition--;
			}
		} else if (lastKey == -2 || lastKey == Canvas.KEY_NUM8) {
			if (scrollPosition < lastPage) {
				scrollPosition++;
			}
		} else if (lastKey == -7) {
			textPending = true;
			scrollPosition = 0;
			screenState = inMenus ? 1 : previousState;
			for (int i = 0; i < textLineCount; i++) {
				textLines[i] = null;
			}
			textLineCount = 0;
		}

		// -99 matches none of the checks above, so one press moves by only one page.
		lastKey = -99;

	}

	/**
	 * The music choice sets musicEnabled; the auto fire choice sets autoFire and fireEnabled.
	 * Both are re-applied every frame from the indices. Left and right change the choice on the
	 * active row, and up and down switch rows. drawBackHint runs before translate(0, -15), so the
	 * hint keeps its place.
	 */
	private void drawSettings(Graphics g) {
		String soundControl = "声音控制";
		String effectControl = "子弹控制";

		String[] options = { "开", "关" };

		// 背景
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		drawBackHint(g);

		// Everything after this point is drawn 15 px higher: the rows at 72 and 126 appear at 57
		// and 111.
		g.translate(0, -15);

		// 文字颜色
		g.setColor(0xffffff);

		// 选项
		for (int i = 0; i < options.length; i++) {
			// On both rows the two choices sit at x 36 and 36 + 87 = 123; the highlight redraws
			// the active row's choice at the same spot.
			g.drawString(options[i], 36 + i * 87, 72, 0);
			g.drawString(options[i], 36 + i * 87, 126, 0);
		}
		g.drawString(soundControl, screenWidth / 2, 46, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString(effectControl, screenWidth / 2, 102, Graphics.TOP
				| Graphics.HCENTER);

		// 高亮选项
		g.setColor(0xe100);
		if (settingsRow == 0) {
			g.drawString(options[musicOption], 36 + musicOption * 87,
					72, 0);
		} else {
			g.drawString(options[autoFireOption], 36 + autoFireOption * 87, 126, 0);
		}

		// 音乐开关
		switch (musicOption) {
		case 0:
			musicEnabled = true;
			break;
		case 1:
			musicEnabled = false;
			break;
		}
		// 自动射击开关
		switch (autoFireOption) {
		// Auto fire on: autoFire true makes key 5 ignored, and fire stays on.
		case 0:
			autoFire = true;
			fireEnabled = true;
			break;
		case 1:
			autoFire = false;
			fireEnabled = false;
			break;
		}

		if (lastKey == -3 || lastKey == Canvas.KEY_NUM4) {
			if (settingsRow == 0) {
				if (musicOption > 0) {
					musicOption--;
				} else {
					musicOption = options.length - 1;
				}
			} else {
				// With two choices, left and right both toggle. The music row wraps by index, and
				// the auto fire row flips between 0 and 1 directly.
				if (autoFireOption == 0) {
					autoFireOption = 1;
				} else {
					autoFireOption = 0;
				}
			}
		} else if (lastKey == -4 || lastKey == Canvas.KEY_NUM6) {
			if (settingsRow == 0) {
				if (musicOption < options.length - 1) {
					musicOption++;
				} else {
					musicOption = 0;
				}
			} else {
				if (autoFireOption == 0) {
					autoFireOption = 1;
				} else {
					autoFireOption = 0;
				}
			}
		} else if (lastKey == -1 || lastKey == Canvas.KEY_NUM2) {
			// With two rows, up and down both toggle settingsRow.
			settingsRow = (settingsRow == 0) ? 1 : 0;
		} else if (lastKey == -2 || lastKey == Canvas.KEY_NUM8) {
			settingsRow = (settingsRow == 0) ? 1 : 0;
		} else if (lastKey == -7) {
			// Back returns to the main menu or to previousState. When music is now off, it also
			// stops the menu track or the stage track.
			if (inMenus) {
				screenState = 1;
				if (!musicEnabled) {
					try {
						SoundBank.players[5].stop();
					} catch (Exception ex) {
					}
				}
			} else {
				screenState = previousState;
				if (!musicEnabled) {
					stopStageMusic();
				}
			}
		}
		lastKey = 0x63;
	}

	// 绘制确定提示
	private static void drawConfirmHint(Graphics g) {
		// Confirm label at the bottom left, with the text's bottom 1 px above the bottom edge.
		g.setColor(0xe100);
		g.drawString("确定", 1, screenHeight - lineHeight - 1, 0);
	}

	// 绘制返回提示
	private static void drawBackHint(Graphics g) {
		// The back label is two characters wide and ends 1 px from the screen's right edge.
		g.setColor(0xe100);
		g.drawString("返回", screenWidth - charWidth * 2 - 1, screenHeight
				- lineHeight - 1, 0);
	}

	// 绘制HUD
	private void drawHud(Graphics g) {
		// 左上：剩余机数图标
		drawClipped(g, Player.playerImage, 4, 3, spriteRects[3][0],
				spriteRects[3][1], spriteRects[3][2], spriteRects[3][3]);

		// Credits are drawn to the right of the 18-px life icon, at x 4 + 18 + 3 = 25, y 5. The
		// score sits at the bottom left, at y = 208 - lineHeight.
		drawNumber(g, Player.credits, 4 + spriteRects[3][2] + 3, 5);
		// 左下：分数
		drawNumber(g, score, 7, screenHeight - lineHeight - 3 + 3);
		// 右下：智能导弹图标与数量
		drawClipped(g, Player.playerImage, screenWidth - charWidth * 3
				- uiRects[7][2] - 3 + 5, screenHeight - uiRects[7][3] - 2,
				uiRects[7][0], uiRects[7][1], uiRects[7][2], uiRects[7][3]);
		// The bomb count starts three character widths, plus 5 px, from the right edge, and its
		// icon ends 3 px to the left of it.
		drawNumber(g, bombs, screenWidth - charWidth * 3 + 5, screenHeight
				- lineHeight - 3 + 3);

		// 右上：武器选择框
		g.drawImage(fireImage, screenWidth - fireImage.getWidth() - 3, 3, 0);
		// The selection frame moves 12 px right per weaponIndex step over fireImage, so steps 0, 1
		// and 2 sit at offsets 0, 12 and 24.
		g.drawImage(frameImage, screenWidth - fireImage.getWidth() - 3 + 12
				* weaponIndex, 3, 0);
	}

	/**
	 * Only gameplay reacts. Releasing a direction key returns the ship to state 0 even if another
	 * direction key is still held, and releasing 5 stops fire when auto fire is off. Releases are
	 * ignored in states 5 and 6, so they cannot reset death or fly-out to 0.
	 */
	public final void keyReleased(int keyCode) {
		switch (screenState) {
		case 0: // Logo场景
			break;
		case 1: // 主菜单
			break;
		case 2: // 游戏进行中
			if (Player.state != 5 && Player.state != 6) {
				switch (keyCode) {
				case -3:
				case Canvas.KEY_NUM4:
					Player.state = 0;
					break;
				case -4:
				case Canvas.KEY_NUM6:
					Player.state = 0;
					break;
				case -1:
				case Canvas.KEY_NUM2:
					Player.state = 0;
					break;
				case -2:
				case Canvas.KEY_NUM8:
					Player.state = 0;
					break;
				case -5:
				case Canvas.KEY_NUM5:
					// 非自动射击时松开停火
					if (!autoFire) {
						fireEnabled = false;
					}
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Frames 1 to 15 show logo1 and frames 16 to 28 show logo2, both centred using logo1's size.
	 * Frame 29 resets the counter and moves to the main menu with a reload pending, so the menu
	 * images load.
	 */
	private void drawLogo(Graphics g) {
		animCounter++;
		// 清屏
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (animCounter <= 15) {
			g.drawImage(logo1Image, screenWidth / 2 - logo1Image.getWidth() / 2,
					screenHeight / 2 - logo1Image.getHeight() / 2, 0);
		} else if (animCounter >= 16 && animCounter <= 28) {
			g.drawImage(logo2Image, screenWidth / 2 - logo1Image.getWidth() / 2,
					screenHeight / 2 - logo1Image.getHeight() / 2, 0);
		} else {
			animCounter = 0;
			reloadPending = true;
			screenState = 1;
		}
	}

	/**
	 * 裁剪绘制图片
	 */
	public static void drawClipped(Graphics g, Image image, int x, int y,
			int srcX, int srcY, int width, int height) {
		// 设置裁剪区域
		g.setClip(x, y, width, height);
		// (srcX, srcY) is the piece's corner in the sheet. The whole sheet is drawn shifted by
		// (-srcX, -srcY) so that corner lands on (x, y), and the clip keeps only a width by height
		// window. Example: spriteRects[2] = {68, 0, 34, 27} drawn at (71, 181)
		// puts the sheet at (3, 181) and shows x 71..104, y 181..207.
		g.clipRect(x, y, width, height);
		// 绘制图片
		g.drawImage(image, x - srcX, y - srcY, 0);

		// The clip goes back to the full screen, so later drawing is not confined to this sprite's
		// window.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * FLIP_HORIZONTAL mirrors the whole sheet, so the source column srcX of the given width sits
	 * at image width - srcX - width in the flipped image. The x offset below lines it up with x.
	 */
	private static void drawClippedMirrored(Graphics g, Image image, int x,
			int y, int srcX, int srcY, int width, int height) {

		// 保存原始裁剪区域
		int clipWidth = g.getClipWidth();
		// Only the clip's width and height are kept; afterwards the clip is set again from (0, 0)
		// with those sizes.
		int clipHeight = g.getClipHeight();
		// DirectGraphics supplies the drawImage call that takes a flip flag.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setClip(x, y, width, height);
		// Example: for spriteRects[7] = {61, 27, 8, 8} on a sheet W px wide, the flipped piece
		// starts at W - 69, so the sheet is drawn at x - (W - 69) and the piece lands on x.
		g.clipRect(x, y, width, height);
		// 水平翻转绘制
		dg.drawImage(image, x - (image.getWidth() - srcX - width), y - srcY, 0,
				DirectGraphics.FLIP_HORIZONTAL);
		// 恢复原始裁剪区域
		g.setClip(0, 0, clipWidth, clipHeight);

	}

	// 按宽度分行，'^' 为换行符
	private static void wrapText(String text, int maxWidth) {
		// Greedy wrap: a line grows one character at a time while the width of the characters from
		// start still fits maxWidth and the character is not '^'. A '^' ends the line and is
		// skipped. An overflow ends the line, and the character that did not fit starts the next
		// one. Lines are appended from textLineCount into the 200-entry textLines, so callers
		// clear the count before wrapping new text.
		int start = 0, end = 0;
		StringBuffer buffer = new StringBuffer();

		while (start + end < text.length()) {

			if (smallFont.substringWidth(text, start, end + 1) <= maxWidth
					&& text.charAt(start + end) != ('^')) {
				buffer.append(text.charAt(start + end));
				end++;
			} else {
				if (text.charAt(start + end) == '^') {

					textLines[textLineCount++] = buffer.toString();
					buffer.delete(0, buffer.length());

					end++; // 跳过换行符
				} else {

					// Text after the last '^' is never stored, so input must end with '^'; every
					// string passed to this method does.
					textLines[textLineCount++] = buffer.toString();
					buffer.delete(0, buffer.length());
				}
				start += end;
				end = 0;
			}
		}

	}

	public final void showNotify() {
		// Only prints a marker when Debug.enabled; it resumes nothing.
		if (Debug.enabled) {
			System.out.println("=rrrrrrrrrrrrrrrrr");
		}
	}

	public final void hideNotify() {
		// Acts only when Debug.enabled and after the first menu frame. It remembers the screen,
		// opens the pause menu, and stops the menu or stage track depending on inMenus.
		if (Debug.enabled && (!firstPaint)) {

			previousState = screenState;
			// 进入暂停菜单
			screenState = 11;

			if (inMenus) {
				try {
					SoundBank.players[5].stop();
				} catch (Exception ex) {
				}
			} else {
				stopStageMusic();
			}
		}
	}

	// 读取当前关卡地图数据
	private void loadMapData() {
		// Reads "/<stageIndex>.bin" as a big-endian short column count, a short row count, then
		// rows * columns bytes, row by row. Any read failure is printed and ends the load.
		try {
			String fileName = "/" + String.valueOf(stageIndex) + ".bin";
			DataInputStream dis = new DataInputStream(

			fileName.getClass().getResourceAsStream(fileName)

			);
			mapColumns = dis.readShort();
			mapRows = dis.readShort();

			mapData = new byte[mapRows][mapColumns];
			for (int i = 0; i < mapRows; i++) {
				for (int j = 0; j < mapColumns; j++) {
					mapData[i][j] = dis.readByte();
				}
			}
			dis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 使用数字图片绘制数字
	private static void drawNumber(Graphics g, int number, int x, int y) {
		// The digit count comes from the magnitude, up to six digits. Each digit is an 8 by 8 cell
		// taken from digitsImage at x = digit * 8 and drawn left to right at an 8 px pitch. For
		// 205, the cells at sheet x 16, 0 and 40 are drawn at x, x + 8 and x + 16. A negative
		// number matches no branch and draws nothing.
		int digitCount = 0;
		if (number >= 100000) {
			digitCount = 6;
		} else if (number >= 10000 & number < 1000000) {
			digitCount = 5;
		} else if (number >= 1000 & number < 10000) {
			digitCount = 4;
		} else if (number >= 100 & number < 1000) {
			digitCount = 3;
		} else if (number >= 10 & number < 100) {
			digitCount = 2;
		} else if (number >= 0 & number < 10) {
			digitCount = 1;
		}

		// 每个数字图片为8x8
		for (int i = 0; i < digitCount; i++) {
			// splitDigits is called again for each digit, so the whole array is rebuilt once per
			// digit.
			int digit = splitDigits(number)[i];
			drawClipped(g, digitsImage, x + i * 8, y, digit * 8, 0, 8, 8);
		}
	}

	// 拆分数字，返回一个包含每个数字的数组
	private static int[] splitDigits(int number) {

		int[] digits;
		int digitsIndex;
		int remainder;
		// Each magnitude branch fills the leading digits, and the last digit is stored after the
		// branch at digitsIndex. For example, 12345 takes the second branch, giving 1, 2, 3 and 4,
		// and then 5 at index 4. Values below 10, and negative values, give a one-element array
		// holding the number itself.
		if (number >= 100000) {
			digits = new int[6];
			digitsIndex = 0;
			digits[digitsIndex] = number / 100000;
			digits[1] = (number % 100000) / 10000;
			digits[2] = ((number % 100000) % 10000) / 1000;
			digits[3] = (((number % 100000) % 10000) % 1000) / 100;
			digits[4] = ((((number % 100000) % 10000) % 1000) % 100) / 10;
			digitsIndex = 5;
			remainder = ((((number % 100000) % 10000) % 1000) % 100) % 10;
		} else if (number >= 10000) {
			digits = new int[5];
			digitsIndex = 0;
			digits[digitsIndex] = number / 10000;
			digits[1] = (number % 10000) / 1000;
			digits[2] = ((number % 10000) % 1000) / 100;
			digits[3] = (((number % 10000) % 1000) % 100) / 10;
			digitsIndex = 4;
			remainder = (((number % 10000) % 1000) % 100) % 10;
		} else if (number >= 1000 & number < 10000) {
			digits = new int[4];
			digitsIndex = 0;
			digits[digitsIndex] = number / 1000;
			digits[1] = (number % 1000) / 100;
			digits[2] = ((number % 1000) % 100) / 10;
			digitsIndex = 3;
			remainder = ((number % 1000) % 100) % 10;
		} else if (number >= 100 & number < 1000) {
			digits = new int[3];
			digitsIndex = 0;
			digits[digitsIndex] = number / 100;
			digits[1] = (number % 100) / 10;
			digitsIndex = 2;
			remainder = ((number % 100) % 10) / 1;
		} else if (number >= 10 & number < 100) {
			digits = new int[2];
			digitsIndex = 0;
			digits[digitsIndex] = number / 10;
			digitsIndex = 1;
			remainder = (number % 10) / 1;
		} else {
			digits = new int[1];
			digitsIndex = 0;
			remainder = number;
		}

		// 赋值最低位
		digits[digitsIndex] = remainder;

		return digits;
	}

	/**
	 * Each frame repaints and waits for the paint with serviceRepaints, then yields in a busy loop
	 * until 1000 / frameRate ms have passed since the frame began. A frame that takes longer than
	 * that starts the next one at once. An exception ends the loop, and the thread, silently.
	 */
	public final void run() {
		try {
			while (true) {
				long startTime = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				// 控制帧率
				while (System.currentTimeMillis() - startTime < 1000
						/ frameRate) {
					Thread.yield();
				}
			}
		} catch (Exception ex) {
		}
	}
}
