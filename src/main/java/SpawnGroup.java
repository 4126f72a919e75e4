/*
 * Runs one group of up to ten enemy units and, for kinds 6, 8 and 9, their paired shots. Each unit
 * and shot lives in a row of a fixed-size slot array, and an x and y of -999 with a 0 flag mark a
 * free slot. The constructor sets hit points, points, speed column and spawn delay from the kind,
 * and spawnUnits fills free slots at the group origin, spaced out in time. renderUnits moves the
 * units through moveUnits, draws them and frees any that leave the bottom or a side, and
 * renderShots advances, draws and frees shots the same way. checkHits tests units and shots
 * against the player's box, and resetUnits clears the unit slots in a two-call cycle.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpawnGroup {

	/**
	 * originX and originY anchor where units and shots appear. patternIndex picks both the
	 * speedTable column and the sprite rectangle used in the render methods.
	 */
	public int originX, originY, patternTicks, kind, movePattern, mode, patternIndex, variant;
	/**
	 * Every array has ten rows, one per slot. enemyState holds x, y, a flag (0 free, 1 active, -1
	 * held by resetUnits) and the mode 4 lane. The shot arrays hold x, y and an active flag.
	 * pathState keeps the spawn point and a flag, and targetState keeps the player position
	 * captured at spawn.
	 */
	public int[][] enemyState, shotStateA, shotStateB, pathState, targetState;
	public static int bonusFallSpeed = 4;
	public int direction, hitPoints, groupSize, spawnDelay, hitX, hitY,points;
	/**
	 * spawnEnabled set to false stops spawnUnits from starting any unit or shot. retarget starts
	 * true so movement mode 1 draws a target on its first pass.
	 */
	public boolean bonusActive, spawnEnabled, paused,retarget;
	public byte animFrame, stage;
	public int width, height, aimY, aimX, velocityY, velocityX, bonusY, bonusX;
	/**
	 * A counter shared by all slots of this group. Movement mode 4 uses it to hand out lanes and
	 * to set spawnDelay.
	 */
	public int step=0;
	// The slot that movement mode 1 steers, kept from call to call until that slot is free.
	public int target;

	public Random random;
	public static Image spriteImage;
	/**
	 * Shared by every group and filled by loadLevel. Each row holds ten values, and the first
	 * column rises from row to row.
	 */
	public static int[][] levelTable;

	/**
	 * Timestamps from System.currentTimeMillis for the last unit spawn and the last A and B shots.
	 * spawnUnits measures its gaps against them.
	 */
	public long lastSpawnTime, lastShotATime, lastShotBTime;
	public int tickCounter;
	/**
	 * Replaces the shared levelTable with the table for key 0 to 5 (22 rows for key 0, 21 for the
	 * others). Any other key returns and keeps the current table, which stays null until a valid
	 * key has been loaded.
	 */
	public static void loadLevel(byte key) {
		switch (key) {
		case 0:
			levelTable = new int[][] { { 20, 0, 3, 345, 242, 2, 0, 1, 0, 0 }, { 70, 0, 4, 1456, 2342, 2, 0, 0, 2, 2 },
					{ 100, 2, 3, 134, 222, 0, 1, 2, 0, 0 }, { 140, 3, 4, 1234, 1111, 1, 2, 0, 2, 1 },
					{ 180, 5, 4, 1367, 1223, 1, 0, 1, 0, 3 }, { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 2 },
					{ 280, 4, 4, 1346, 4434, 1, 4, 0, 0, 5 }, { 340, 0, 2, 48, 11, 0, 1, 1, 0, 2 },
					{ 350, 10, 1, 3, 2, 2, 5, 10, 4, 1 }, 
					
					{ 390, 0, 1, 2, 1, 2, 0, 1, 2, 2 },{ 410, 1, 1, 2, 2, 2, 0, 1, 0, 0 }, { 430, 0, 3, 234, 234, 2, 3, 0, 2, 2 },
					{ 450, 2, 3, 134, 222, 1, 0, 1, 0, 1 }, { 460, 7, 1, 2, 3, 2, 0, 1, 0, 1 }, { 490, 5, 2, 12, 12, 0, 0, 1, 0, 4 },
					{ 520, 0, 3, 345, 333, 0, 2, 1, 0, 5 }, { 540, 1, 1, 2, 2, 2, 0, 1, 0, 3 }, { 560, 4, 3, 234, 234, 2, 3, 1, 2, 1 },
					{ 600, 2, 3, 134, 222, 1, 0, 1, 0, 2 }, { 630, 5, 2, 48, 11, 0, 1, 1, 0, 3 }, { 660, 0, 2, 12, 12, 0, 0, 1, 0, 4 }, { 700, 6, 1, 3, 2, 2, 5, 3, 2, 6 },};break;
		
		case 1: levelTable = new int[][] {
	        { 20, 0, 3, 345, 242, 2, 0, 1, 0, 0 },
	        { 70, 1, 4, 1456, 2342, 2, 0, 1, 2, 3 },
	        { 100, 3, 3, 134, 222, 0, 1, 2, 0, 5 },
	        { 140, 2, 4, 1234, 1111, 1, 2, 0, 2, 0 },
	        { 180, 4, 4, 1367, 1223, 0, 1, 1, 0, 4 },
	        { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 5 },
	        { 280, 0, 4, 1346, 4434, 1, 4, 0, 0, 3 },
	        { 350, 5, 2, 48, 11, 0, 1, 1, 0, 6 },
	        { 390, 4, 1, 2, 1, 2, 0, 1, 2, 1 },
	        { 420, 1, 1, 2, 2, 2, 0, 1, 0, 0 },
	        { 450, 3, 3, 234, 234, 2, 3, 0, 2, 2 },
	        { 480, 2, 3, 134, 222, 1, 0, 1, 0, 3 },
	        { 500, 10, 1, 3, 2, 2, 5, 10, 4, 1 },
	        { 550, 3, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 570, 0, 3, 345, 333, 0, 2, 1, 0, 5 },
	        { 600, 1, 1, 2, 2, 2, 0, 1, 0, 1 },
	        { 630, 0, 3, 234, 234, 2, 3, 1, 2, 1 },

	        { 660, 2, 3, 134, 222, 1, 0, 1, 0, 0 },
	        { 700, 0, 2, 48, 11, 0, 1, 1, 0, 3 },
	        { 720, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 750, 9, 1, 3, 2, 2, 5, 4, 2, 6 }
	    };break;
	    
	    
	    case 2: levelTable = new int[][] {
	        { 20, 3, 3, 123, 242, 2, 0, 1, 0, 1 },
	        { 70, 0, 4, 1456, 2342, 2, 0, 0, 2, 2 },
	        { 100, 2, 3, 134, 222, 0, 1, 2, 0, 1 },
	        { 140, 2, 4, 1234, 1111, 1, 2, 0, 2, 0 },
	        { 180, 0, 4, 1367, 1223, 1, 0, 1, 0, 3 },
	        { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 1 },
	        { 280, 0, 4, 1346, 4434, 1, 4, 0, 0, 3 },
	        { 350, 5, 2, 48, 11, 0, 1, 1, 0, 0 },
	        { 390, 0, 1, 2, 1, 2, 0, 1, 2, 2 },
	        { 420, 1, 1, 2, 2, 2, 0, 1, 0, 0 },
	        { 450, 4, 3, 234, 234, 2, 3, 0, 2, 1 },
	        { 480, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 500, 7, 1, 2, 3, 2, 0, 1, 0, 1 },
	        { 550, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 570, 0, 3, 345, 333, 0, 2, 1, 0, 1 },
	        { 600, 1, 1, 2, 2, 2, 0, 1, 0, 1 },
	        { 630, 0, 3, 234, 234, 2, 3, 1, 2, 1 },
	        { 660, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 700, 0, 2, 48, 11, 0, 1, 1, 0, 3 },
	        { 720, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 780, 8, 1, 3, 2, 2, 5, 5, 2, 6 }
	    };break;
	    
	    // Tables 3, 4 and 5 hold the same rows except for the eighth value of the last row, which
	    // is 6, 7 and 8 respectively.
	    case 3: levelTable = new int[][] {
	        { 20, 0, 3, 123, 242, 2, 0, 1, 0, 2 },
	        { 70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1 },
	        { 100, 2, 3, 134, 222, 0, 1, 2, 0, 3 },
	        { 140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3 },
	        { 180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2 },
	        { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3 },
	        { 280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6 },
	        { 350, 1, 2, 48, 11, 0, 1, 1, 0, 4 },
	        { 390, 0, 1, 2, 1, 2, 0, 1, 2, 2 },
	        { 420, 1, 1, 2, 2, 2, 0, 1, 0, 0 },
	        { 450, 0, 3, 234, 234, 2, 3, 0, 2, 2 },
	        { 480, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 500, 7, 1, 2, 3, 2, 0, 1, 0, 1 },
	        { 550, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 570, 5, 3, 345, 333, 0, 2, 1, 0, 5 },
	        { 600, 1, 1, 2, 2, 2, 0, 1, 0, 1 },
	        { 630, 0, 3, 234, 234, 2, 3, 1, 2, 1 },
	        { 660, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 700, 0, 2, 48, 11, 0, 1, 1, 0, 3 },
	        { 720, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 780, 6, 1, 3, 2, 2, 5, 6, 2, 6 }
	    };break;
	    
	    
	    case 4: levelTable = new int[][] {
	        { 20, 0, 3, 123, 242, 2, 0, 1, 0, 2 },
	        { 70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1 },
	        { 100, 2, 3, 134, 222, 0, 1, 2, 0, 3 },
	        { 140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3 },
	        { 180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2 },
	        { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3 },
	        { 280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6 },
	        { 350, 1, 2, 48, 11, 0, 1, 1, 0, 4 },
	        { 390, 0, 1, 2, 1, 2, 0, 1, 2, 2 },
	        { 420, 1, 1, 2, 2, 2, 0, 1, 0, 0 },
	        { 450, 0, 3, 234, 234, 2, 3, 0, 2, 2 },
	        { 480, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 500, 7, 1, 2, 3, 2, 0, 1, 0, 1 },
	        { 550, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 570, 5, 3, 345, 333, 0, 2, 1, 0, 5 },
	        { 600, 1, 1, 2, 2, 2, 0, 1, 0, 1 },
	        { 630, 0, 3, 234, 234, 2, 3, 1, 2, 1 },
	        { 660, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 700, 0, 2, 48, 11, 0, 1, 1, 0, 3 },
	        { 720, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 780, 6, 1, 3, 2, 2, 5, 7, 2, 6 }
	    };break;
	    
	    
	    case 5: levelTable = new int[][] {
	        { 20, 0, 3, 123, 242, 2, 0, 1, 0, 2 },
	        { 70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1 },
	        { 100, 2, 3, 134, 222, 0, 1, 2, 0, 3 },
	        { 140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3 },
	        { 180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2 },
	        { 240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3 },
	        { 280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6 },
	        { 350, 1, 2, 48, 11, 0, 1, 1, 0, 4 },
	        { 390, 0, 1, 2, 1, 2, 0, 1, 2, 2 },
	        { 420, 1, 1, 2, 2, 2, 0, 1, 0, 0 },
	        { 450, 0, 3, 234, 234, 2, 3, 0, 2, 2 },
	        { 480, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        { 500, 7, 1, 2, 3, 2, 0, 1, 0, 1 },
	        { 550, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 570, 5, 3, 345, 333, 0, 2, 1, 0, 5 },
	        { 600, 1, 1, 2, 2, 2, 0, 1, 0, 1 },
	        { 630, 0, 3, 234, 234, 2, 3, 1, 2, 1 },
	        { 660, 2, 3, 134, 222, 1, 0, 1, 0, 2 },
	        {700,0,2,48,11,0,1,1,0,3},
	        { 720, 0, 2, 12, 12, 0, 0, 1, 0, 4 },
	        { 780, 6, 1, 3, 2, 2, 5, 8, 2, 6 }
	    };break;
	    
	    
	   
	    default:
			return;
		}
		
	}

	/**
	 * Six rows of eleven values, the same shape as speedTable.
	 */
	public
	static int[][] statTable = {
	    { 4, 4, 6, 6, 4, 4, 3, 2, 3, 3, 3 },
	    { 6, 6, 5, 8, 6, 6, 3, 2, 3, 3, 3 },
	    { 8, 8, 5, 10, 8, 8, 3, 2, 3, 3, 3 },
	    { 8, 10, 5, 10, 12, 6, 3, 2, 3, 3, 3 },
	    { 8, 8, 5, 10, 14, 6, 3, 2, 3, 3, 3 },
	    { 8, 8, 5, 10, 15, 6, 3, 2, 3, 3, 3 }
	};
	
	 /**
	  * The amount added to a coordinate on each move, read as
	  * speedTable[PlaneGameCanvas.stageIndex][patternIndex]. stageIndex must stay within 0 to 5,
	  * and the eleven columns cover patternIndex 0 to 10. For example, stage 3 with patternIndex 6
	  * gives 5.
	  */
	 public static byte[][] speedTable= {
		      { 6, 6, 6, 6, 6, 6, 4, 3, 4, 5, 4 },
		      { 6, 6, 6, 6, 6, 6, 4, 3, 4, 5, 4 },
		      { 6, 6, 6, 6, 6, 6, 4, 3, 4, 5, 4 },
		      { 7, 7, 7, 7, 7, 7, 5, 3, 4, 5, 4 },
		      { 7, 7, 7, 7, 7, 7, 5, 3, 4, 5, 4 },
		      { 7, 7, 7, 7, 7, 7, 5, 3, 4, 5, 4 }
		    };
	

	/**
	 * count becomes groupSize and must not exceed 10, the row count of every slot array, or the
	 * slot loops throw ArrayIndexOutOfBoundsException. side becomes direction, which only movement
	 * mode 3 reads.
	 */
	public SpawnGroup(int x, int y, int kind, int side, int movePattern,  int count, int mode,int variant) {
		direction = 0;
		bonusActive = false;
		  retarget=true;
		spawnDelay = 300;  
		patternIndex = 1;
		spawnEnabled=true;
		groupSize=0;
		
		// These start at zero so the first unit and the first shots pass their time checks on the
		// very first call.
		lastSpawnTime=lastShotATime = lastShotBTime=0;
		random=new Random();
		this.originX = x;
		this.originY = y;
		
		this.kind = kind;
		this.direction = side;
		this.movePattern = movePattern;
		// mode selects the movement mode that moveUnits reads (0 to 4). Any other value leaves
		// the units still.
		this.mode = mode;
		this.groupSize = count;
		this.variant=variant;

		// The kind picks the speed column (patternIndex) and the spawn delay. Kinds 8 and 9 reuse
		// kind 6's values, including patternIndex 6. A kind outside 0 to 10 keeps the defaults
		// above: patternIndex 1, spawnDelay 300, and hitPoints and points 0.
		switch (kind) {
		
		case 0:
			hitPoints = 1;
			points = 25;
			patternIndex=0;
			spawnDelay=600;
			break;
		case 1:
			hitPoints = 1;
			points = 50;
			patternIndex=1;
			spawnDelay=600;
			break;
		case 2:
			hitPoints = 2;
			points =75;
			patternIndex=2;
			spawnDelay=400;
			break;
		case 3:
			hitPoints = 2;
			points = 100;
			patternIndex=3;
			spawnDelay=600;
			break;
		case 4:
			hitPoints = 2;
			points = 125;
			patternIndex=4;
			spawnDelay=600;
			break;
		case 5:
			hitPoints = 2;
			points = 150;
			patternIndex=5;
			spawnDelay=600;
			break;
		case 6:
			hitPoints = 70;
			points = 175;
			patternIndex=6;
			spawnDelay=800;
			break;
		case 7:
			hitPoints = 40;
			points =200;
			patternIndex=7;
			spawnDelay=600;
			break;
		case 8:
			hitPoints = 70;
			points = 175;
			patternIndex=	6;
			spawnDelay=800;
			
			break;
		case 9:
			hitPoints = 70;
			points = 175;
			patternIndex=6;
			spawnDelay=800;
			
			break;
		// Kind 10 has the shortest delay, 200 ms. Its patternIndex of 10 makes its units draw
		// rectangle 17 and move by speedTable column 10.
		case 10:
			hitPoints = 40;
			points = 175;
			patternIndex=10;
			spawnDelay=200;
			
			break;
		
		}
		
		
		
		// All arrays are sized 10 whatever count is, so checkHits and resetUnits, which walk every
		// row, also touch slots above groupSize.
		enemyState=new int[10][4];
		shotStateA=new int[10][3];
		shotStateB=new int[10][3];
		pathState=new int[10][3];
		targetState=new int[10][2];
			// -999 marks an empty slot
			for (byte i = 0; i < enemyState.length; i++) {
		// A lane of 0 means the slot has not yet been given a movement mode 4 lane.
		enemyState[i][3] = 0;
		enemyState[i][1] = enemyState[i][0] = -999;
		shotStateA[i][1] = shotStateA[i][0] = -999;
		shotStateB[i][1] = shotStateB[i][0] = -999;
		pathState[i][1] = pathState[i][0] = -999;
		pathState[i][2] = 0;
		targetState[i][1] = targetState[i][0] = -999;
		enemyState[i][2] = 0;
		shotStateA[i][2] = 0;
		shotStateB[i][2] = 0;
	}
	}

	/**
	 * Fills free slots below groupSize with new units, then arms free shot slots for kinds 6, 8
	 * and 9. lastSpawnTime is reset inside the loop, so the elapsed time seen by any later slot in
	 * the same call is near zero. As a result at most one unit starts per call, and units start
	 * more than spawnDelay ms apart: with a delay of 600, a group of 4 needs over 1.8 s to fill.
	 */
	public final void spawnUnits() {
		for(int i=0;i<groupSize;i++)
		{
		// A slot is reused only once its flag is back to 0. That happens when renderUnits sees it
		// leave the screen, when checkHits hits it, or when resetUnits clears it.
		if(spawnEnabled==true && enemyState[i][2]==0&&(System.currentTimeMillis()-lastSpawnTime>spawnDelay))
		{
		// x starts at the origin shifted by half the kind's frame width. y starts at the origin
		// plus the frame height, raised by 30 for kinds 6 and 9 and by 12 for kind 8.
		// SpriteGroup.frameRects is indexed by kind here, so it needs a row for every kind in use.
		enemyState[i][0]=originX+SpriteGroup.frameRects[kind][2]/2;
		 if(kind==6)enemyState[i][1]=originY+SpriteGroup.frameRects[kind][3]-30;
		 
		else if(kind==9)enemyState[i][1]=originY+SpriteGroup.frameRects[kind][3]-30;
		
		 else if(kind==8)enemyState[i][1]=originY+SpriteGroup.frameRects[kind][3]-12;
			 else enemyState[i][1]=originY+SpriteGroup.frameRects[kind][3];
		// The spawn point and the player's position at this moment (20 above Player.y) are stored
		// for steering modes 1 and 2, which pass them to SpriteGroup.computeVelocity on every
		// move.
		pathState[i][0]=enemyState[i][0];
		pathState[i][1]=enemyState[i][1];
		targetState[i][0]=Player.x;targetState[i][1]=Player.y-20;
		enemyState[i][2]=1;
		pathState[i][2]=1;
		lastSpawnTime=System.currentTimeMillis(); 
		}
		}
			// Shot start points are fixed offsets from the group origin and frame size, not from a
			// unit's current position. A sits near the left and B near the right: for kind 6, A's
			// x is originX+9 and B's x is originX plus the frame width minus 15. Each pair uses a
			// fixed gap of more than 4500 ms, under the same one-per-call rule as units.
			if(kind==6||kind==9||kind==8){
		for(int i=0;i<groupSize;i++)
		{
		if(spawnEnabled==true && shotStateA[i][2]==0&&(System.currentTimeMillis()-lastShotATime>4500))
		{
		
	
			if(kind==6){shotStateA[i][0]=originX+9;shotStateA[i][1]=originY+SpriteGroup.frameRects[kind][3]-5;}
			else if(kind==9){shotStateA[i][0]=originX+31;shotStateA[i][1]=originY+SpriteGroup.frameRects[kind][3]-20;}
			else if(kind==8){shotStateA[i][0]=originX+42;shotStateA[i][1]=originY+SpriteGroup.frameRects[kind][3]-14;}
		 
		
		shotStateA[i][2]=1;
		lastShotATime=System.currentTimeMillis(); 
		}
		}
		
		for(int i=0;i<groupSize;i++)
		{
		if(spawnEnabled==true && shotStateB[i][2]==0&&(System.currentTimeMillis()-lastShotBTime>4500))
		{
		
		
			if(kind==6){shotStateB[i][0]=originX+SpriteGroup.frameRects[kind][2]-15;shotStateB[i][1]=originY+SpriteGroup.frameRects[kind][3]-5;}
			else if(kind==9){shotStateB[i][0]=originX+SpriteGroup.frameRects[kind][2]-31;shotStateB[i][1]=originY+SpriteGroup.frameRects[kind][3]-20;}
			else if(kind==8){shotStateB[i][0]=originX+SpriteGroup.frameRects[kind][2]-41;shotStateB[i][1]=originY+SpriteGroup.frameRects[kind][3]-14;}
		
		shotStateB[i][2]=1;
		lastShotBTime=System.currentTimeMillis(); 
		}
		}
		}
	}

	/**
	 * Moves every shot slot below groupSize down by the unit step before drawing, so each call
	 * both advances and draws the shots. Parked slots move too, but their x of -999 fails the
	 * left-edge test below, which parks them again.
	 */
	public final void renderShots(Graphics g) {
		
		for(int i=0;i<groupSize;i++)
		{
			shotStateA[i][1]+=SpawnGroup.speedTable[PlaneGameCanvas.stageIndex][patternIndex];  shotStateB[i][1]+=SpawnGroup.speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		}
		for(int i=0;i<groupSize;i++)
		{
			if(shotStateA[i][2]==1)
			{ 
				// The rectangle follows patternIndex: 0 uses rectangle 17, 1 uses 16, and 2 to 7
				// use patternIndex+16 (18 to 23). Shots come only from kinds 6, 8 and 9, whose
				// patternIndex is 6, so they draw rectangle 22.
				switch (patternIndex) {
				case 0:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateA[i][0], shotStateA[i][1], PlaneGameCanvas.spriteRects[17][0], PlaneGameCanvas.spriteRects[17][1], PlaneGameCanvas.spriteRects[17][2], PlaneGameCanvas.spriteRects[17][3]);
					break;
				case 1:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateA[i][0], shotStateA[i][1], PlaneGameCanvas.spriteRects[16][0], PlaneGameCanvas.spriteRects[16][1], PlaneGameCanvas.spriteRects[16][2], PlaneGameCanvas.spriteRects[16][3]);
					break;
				case 2:
					case 3:
						case 4:
							case 5:
								case 6:
									case 7:
											PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateA[i][0], shotStateA[i][1], PlaneGameCanvas.spriteRects[patternIndex+16][0], PlaneGameCanvas.spriteRects[patternIndex+16][1], PlaneGameCanvas.spriteRects[patternIndex+16][2], PlaneGameCanvas.spriteRects[patternIndex+16][3]);
										
										
					break;
				
				}
	    	} 
			// A shot is freed once it is more than 20 past the bottom or either side.
			if(shotStateA[i][1]>PlaneGameCanvas.screenHeight+20||shotStateA[i][0]<-20||shotStateA[i][0]>PlaneGameCanvas.screenWidth+20)
			{
				shotStateA[i][0]=shotStateA[i][1]=-999;shotStateA[i][2]=0;
			}
		}
		
		for(int i=0;i<groupSize;i++)
		{
			if(shotStateB[i][2]==1)
			{  
				switch (patternIndex) {
				case 0:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateB[i][0], shotStateB[i][1], PlaneGameCanvas.spriteRects[17][0], PlaneGameCanvas.spriteRects[17][1], PlaneGameCanvas.spriteRects[17][2], PlaneGameCanvas.spriteRects[17][3]);
					break;
				case 1:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateB[i][0], shotStateB[i][1], PlaneGameCanvas.spriteRects[16][0], PlaneGameCanvas.spriteRects[16][1], PlaneGameCanvas.spriteRects[16][2], PlaneGameCanvas.spriteRects[16][3]);
					break;
				case 2:
					case 3:
						case 4:
							case 5:
								case 6:
									case 7:
											PlaneGameCanvas.drawClipped(g, Player.playerImage, shotStateB[i][0], shotStateB[i][1], PlaneGameCanvas.spriteRects[patternIndex+16][0], PlaneGameCanvas.spriteRects[patternIndex+16][1], PlaneGameCanvas.spriteRects[patternIndex+16][2], PlaneGameCanvas.spriteRects[patternIndex+16][3]);
										
										
					break;
				
				}
			}
			if(shotStateB[i][1]>PlaneGameCanvas.screenHeight+20||shotStateB[i][0]<-20||shotStateB[i][0]>PlaneGameCanvas.screenWidth+20)
			{
				shotStateB[i][0]=shotStateB[i][1]=-999;shotStateB[i][2]=0;
			}
		}
		

	}

	

	 /**
	  * Moves the units first, then draws and culls them, so the drawn position is the one after
	  * this call's move. Every slot below groupSize faces the edge test, active or not. In modes
	  * 0, 3 and 4 a parked slot's x stays within a few pixels of -999, so the test sets its flag
	  * to 0 on each call, which also ends a -1 hold set by resetUnits.
	  */
	 public final void renderUnits(Graphics g) {
		moveUnits();
		for(int i=0;i<groupSize;i++){
			if(enemyState[i][2]==1)
			{
				// patternIndex 0 and 8 to 10 use rectangle 17, 1 uses 16, and 2 to 7 use
				// patternIndex+16. So kinds 6, 8 and 9, which share patternIndex 6, all draw
				// rectangle 22.
				switch(patternIndex)
				{
				case 0:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, enemyState[i][0], enemyState[i][1], PlaneGameCanvas.spriteRects[17][0], PlaneGameCanvas.spriteRects[17][1], PlaneGameCanvas.spriteRects[17][2], PlaneGameCanvas.spriteRects[17][3]);
					break;
				case 1:
					PlaneGameCanvas.drawClipped(g, Player.playerImage, enemyState[i][0], enemyState[i][1], PlaneGameCanvas.spriteRects[16][0], PlaneGameCanvas.spriteRects[16][1], PlaneGameCanvas.spriteRects[16][2], PlaneGameCanvas.spriteRects[16][3]);
					break;
				case 2:
					case 3:
						case 4:
							case 5:
								case 6:
									case 7:
											PlaneGameCanvas.drawClipped(g, Player.playerImage, enemyState[i][0], enemyState[i][1], PlaneGameCanvas.spriteRects[patternIndex+16][0], PlaneGameCanvas.spriteRects[patternIndex+16][1], PlaneGameCanvas.spriteRects[patternIndex+16][2], PlaneGameCanvas.spriteRects[patternIndex+16][3]);
											break;
								case 8:
								case 9:
								case 10:
								PlaneGameCanvas.drawClipped(g, Player.playerImage, enemyState[i][0], enemyState[i][1], PlaneGameCanvas.spriteRects[17][0], PlaneGameCanvas.spriteRects[17][1], PlaneGameCanvas.spriteRects[17][2], PlaneGameCanvas.spriteRects[17][3]);
									  break;
							
				
				}
							}
			// Freeing a slot also clears pathState's flag. The mode 4 lane in enemyState[i][3] is
			// kept, so a reused slot moves in its old lane.
			if(enemyState[i][1]>PlaneGameCanvas.screenHeight+20||enemyState[i][0]<-20||enemyState[i][0]>PlaneGameCanvas.screenWidth+20)
			{
				enemyState[i][0]=enemyState[i][1]=-999;enemyState[i][2]=0;pathState[i][2]=0;
			}
		}
		}

	/**
	 * Applies one move to every slot below groupSize, active or parked, according to mode. The
	 * step is speedTable[stageIndex][patternIndex].
	 */
	private void moveUnits() {
		  for (int i = 0; i < groupSize; i++) {
		        switch (mode) {
		        case 0:
		            // Mode 0 moves each unit straight down by one step.
		            enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		           
		            break;
		        case 1: 
		        	// In mode 1, only the slot held in target steers toward its captured player
		        	// position, and the rest fall straight down. retarget is tested on each loop
		        	// pass, so when the target slot is found free, the very next slot in the same
		        	// call draws a new target. With groupSize 0 the loop never runs, so the modulo
		        	// never divides by zero.
		        	if(retarget)
		        	 { target=Math.abs(random.nextInt())%groupSize;
		        	 retarget=false;}
		        	 if(enemyState[target][2]==0)retarget=true;
		        	 if(i==target){
		           	// computeVelocity is called once per axis with the same inputs: index 0 gives
		           	// the x change and index 1 the y change. Its inputs are the spawn point, the
		           	// step passed as both speeds, and the captured target, and this class never
		           	// changes any of them after spawn.
		           	enemyState[target][0] +=SpriteGroup.computeVelocity(pathState[target][0], pathState[target][1], speedTable[PlaneGameCanvas.stageIndex][patternIndex], speedTable[PlaneGameCanvas.stageIndex][patternIndex], targetState[target][0], targetState[target][1])[0]; 
		        	enemyState[target][1] +=SpriteGroup.computeVelocity(pathState[target][0], pathState[target][1], speedTable[PlaneGameCanvas.stageIndex][patternIndex], speedTable[PlaneGameCanvas.stageIndex][patternIndex], targetState[target][0],targetState[target][1])[1];
		            } else enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		            break;
		        case 2:
		            // Mode 2 steers every slot the way mode 1 steers its single target.
		            enemyState[i][0] += SpriteGroup.computeVelocity(pathState[i][0], pathState[i][1], speedTable[PlaneGameCanvas.stageIndex][patternIndex], speedTable[PlaneGameCanvas.stageIndex][patternIndex], targetState[i][0], targetState[i][1])[0];
		            enemyState[i][1] += SpriteGroup.computeVelocity(pathState[i][0], pathState[i][1], speedTable[PlaneGameCanvas.stageIndex][patternIndex], speedTable[PlaneGameCanvas.stageIndex][patternIndex], targetState[i][0], targetState[i][1])[1];
		            break;
		        case 3:
		        	  // In mode 3, direction 0 moves right and down by one step per axis,
		        	  // directions 1 and 2 both move left and down, and any other direction leaves
		        	  // the unit still. With a step of 6, a direction 0 unit moves 6 right and 6
		        	  // down each call.
		        	  if(direction==0){enemyState[i][0]+= speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		              enemyState[i][1]+= speedTable[PlaneGameCanvas.stageIndex][patternIndex];}
		            else if(direction==1){enemyState[i][0]-=  speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		              enemyState[i][1]+= speedTable[PlaneGameCanvas.stageIndex][patternIndex];}
		            else if(direction==2){enemyState[i][0]-=  speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		              enemyState[i][1]+= speedTable[PlaneGameCanvas.stageIndex][patternIndex];	}      
		            break;
		        case 4:
		        	
		        	// In mode 4, a slot without a lane takes lane step+1 from the shared counter.
		        	// On the first call with groupSize 10, slots 0 to 4 take lanes 1 to 5, then
		        	// step wraps and slots 5 to 9 take lanes 1 to 5 again. Every lane moves down:
		        	// 1 right by a full step, 2 right by half, 3 straight, 4 left by half, 5 left
		        	// by a full step. With a step of 7, the half step is 3 by integer division.
		        	if(enemyState[i][3]==0)
		        	{
		        		if(step==0)enemyState[i][3]=1;
		                else if(step==1)enemyState[i][3]=2;
		                else if(step==2)enemyState[i][3]=3;
		                else if(step==3)enemyState[i][3]=4;
		                else if(step==4)enemyState[i][3]=5;
		            
		        	}
		        	if(enemyState[i][3]==1){enemyState[i][0] += speedTable[PlaneGameCanvas.stageIndex][patternIndex];
		        							enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]; 
		        	}
		        	else if(enemyState[i][3]==2){enemyState[i][0] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]/2;
			        							enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]; 
			        	}
		        	else if(enemyState[i][3]==3){
			        							enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]; 
			        	}
		        	else if(enemyState[i][3]==4){enemyState[i][0] -= speedTable[PlaneGameCanvas.stageIndex][patternIndex]/2;
			        							enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]; 
			        	}
		        	else if(enemyState[i][3]==5){enemyState[i][0] -= speedTable[PlaneGameCanvas.stageIndex][patternIndex];
			        							enemyState[i][1] += speedTable[PlaneGameCanvas.stageIndex][patternIndex]; 
			        	}
		        	// step advances for every slot processed, free or not. Counting up from 0 it
		        	// reaches 5, and the final branch then resets it, so this code alone never
		        	// takes it above 5. The 900000 ms branch therefore applies only if step is set
		        	// higher from outside. Each pass with step below 5 forces spawnDelay to 200
		        	// ms, replacing the delay set by kind.
		        	step++;

		        	if(step<5)spawnDelay=200;
		        	else if(step>5&&step<100)spawnDelay=900000;
		        	else step=0;
		        	break;
		            
		    }
		        }
		       
		        
		  }

	 

	
	
	
	

	/**
	 * id chooses the size used for both units and shots: 0 uses rectangle 17, 1 uses 16, and 2 to
	 * 7 use id+16. Any other id leaves the size at 0 by 0. The player's box is shifted 12 to the
	 * right of Player.x.
	 */
	public final void checkHits(int id) {
		int spriteW=0,spriteH=0;
		switch(id)
		{
		case 0:	spriteW=PlaneGameCanvas.spriteRects[17][2];
		spriteH=PlaneGameCanvas.spriteRects[17][3];
		break;
	case 1:	spriteW=PlaneGameCanvas.spriteRects[16][2];
	spriteH=PlaneGameCanvas.spriteRects[16][3];
	break;
	case 2:	spriteW=PlaneGameCanvas.spriteRects[18][2];
	spriteH=PlaneGameCanvas.spriteRects[18][3];
	break;
	case 3:	spriteW=PlaneGameCanvas.spriteRects[19][2];
	spriteH=PlaneGameCanvas.spriteRects[19][3];
	break;
	case 4:	spriteW=PlaneGameCanvas.spriteRects[20][2];
	spriteH=PlaneGameCanvas.spriteRects[20][3];
	break;
	case 5:	spriteW=PlaneGameCanvas.spriteRects[21][2];
	spriteH=PlaneGameCanvas.spriteRects[21][3];
	break;
	case 6:	spriteW=PlaneGameCanvas.spriteRects[22][2];
	spriteH=PlaneGameCanvas.spriteRects[22][3];
	break;
	case 7:	spriteW=PlaneGameCanvas.spriteRects[23][2];
	spriteH=PlaneGameCanvas.spriteRects[23][3];
	break;
	}
		// All ten slots are tested, not just groupSize. A hit frees the unit and sets
		// Player.state to 5.
		for(int i=0;i<enemyState.length;i++)
		{ 
		if(PlaneGameCanvas.rectsOverlap(enemyState[i][0], enemyState[i][1],spriteW, spriteH,Player.x+12, Player.y, Player.width, Player.height)==true)
		{
			enemyState[i][0]=enemyState[i][1]=-999;enemyState[i][2]=0;
			Player.state=5;
		 }
		}
		
		// Shots can hit only once PlaneGameCanvas.frameCounter is above 700; before that, only
		// contact with a unit counts. All ten shot slots are tested, and each hit parks the shot
		// and sets Player.state to 5.
		if(PlaneGameCanvas.frameCounter>700)
		{
		for(int i=0;i<shotStateA.length;i++)
		{
		if(PlaneGameCanvas.rectsOverlap(shotStateA[i][0], shotStateA[i][1],spriteW, spriteH,Player.x+12, Player.y, Player.width, Player.height)==true)
		{
			shotStateA[i][0]=shotStateA[i][1]=-999;shotStateA[i][2]=0;
			Player.state=5;
		 }
		}
		
		for(int i=0;i<shotStateB.length;i++)
		{ 
		if(PlaneGameCanvas.rectsOverlap(shotStateB[i][0], shotStateB[i][1],spriteW, spriteH,Player.x+12, Player.y, Player.width, Player.height)==true)
		{
			shotStateB[i][0]=shotStateB[i][1]=-999;shotStateB[i][2]=0;
			Player.state=5;
		 }
		}
		}
		}
			
		

	/**
	 * Parks every unit slot and alternates its flag from call to call. The first call sets -1,
	 * which spawnUnits will not fill and the render code will not draw. The second sets 0 and
	 * resets tickCounter, so calls 1, 2, 3 and 4 give -1, 0, -1 and 0. Shots, pathState and the
	 * mode 4 lanes are left unchanged.
	 */
	public final void resetUnits() {
		tickCounter++;
		  if(tickCounter < 2) {
		        for(int i = 0; i < enemyState.length; i++) {
		            enemyState[i][0] = enemyState[i][1] = -999;
		            enemyState[i][2] = -1;
		        }
		    } else {
		        for(int i = 0; i < enemyState.length; i++) {
		            enemyState[i][0] = enemyState[i][1] = -999;
		            enemyState[i][2] = 0;
		        }
		        tickCounter = 0;
		    }
	}

}
