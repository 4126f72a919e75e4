/*
 * Runs one wave of enemy sprites held as SpawnGroup entries. The constructor places them off one
 * screen edge from digit-coded cell positions. Each call to drawWave loads the frame size and
 * speed for a kind, lets moveSprites turn the group's movement pattern into per-sprite velocities,
 * then draws and moves each sprite by its animFrame state. assignTargets, drainEnergy and
 * checkPlayerCollision move sprites into the hit or exploding states, using entries from
 * canvas.enemyTable, a flat 5-point drain, or contact with the player. When the last sprite
 * finishes exploding, its position becomes a falling bonus that drawBonus draws and collectBonus
 * applies, and collectBonus then plays a short effect near the player through drawEffect.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {

    /**
     * One entry per sprite, sized once by the constructor. drawWave, drawBonus and collectBonus
     * read sprites[0] or sprites[length - 1], so a group built with count 0 throws
     * ArrayIndexOutOfBoundsException there.
     */
    public SpawnGroup[] sprites;
    /**
     * Read only in assignTargets, for enemyTable. Every other use of the canvas class in this file
     * goes through its static members.
     */
    public PlaneGameCanvas canvas;
    /**
     * Grid spacing in pixels for the constructor's digit positions: a digit d shifts a sprite by
     * (d - 1) cells of 30 px.
     */
    public int cellWidth;
    public int cellHeight;
    /**
     * One frame counter for the whole group, not for each sprite. drawWave steps it through the
     * six explosion frames and drawEffect through the six pickup frames, and both wrap it to 0
     * after index 5.
     */
    public byte animFrame;
    /**
     * One row per kind, chosen by drawWave's kind argument. Values [0] and [1] are passed to
     * drawClipped after the sprite's position, and [2] and [3] become the sprite's width and
     * height, which also serve as its hit box.
     */
    public static int[][] frameRects = new int[][] {
     {   138 ,155, 31, 23 }  
   , {   138 ,155, 31, 23}   
   , {  227, 46,  29, 25} 
   , {  79,   69, 23, 26} 
   , { 170, 155,  27, 19} 
   , {  114 ,155, 23, 20} 
   , {  0,    99, 114, 76} 
   , {  196,  0,  45 ,37} 
   , {  79,   0,  118, 69} 
   , {  112, 68,  117, 87} 
   , {  0,    175, 91, 39} 
  };              



    /**
     * Feeds pattern 1's choice of which sprite aims and pattern 5's left-or-right choice.
     */
    public Random random;
    /**
     * Pattern 5's step counter, shared by all sprites. At 17 a new heading may be picked, 0 to 3
     * move, and 4 to 16 stop. It rises once for each live sprite visited, not once per call.
     */
    public int moveStep;
    /**
     * Pattern 5's shared heading, copied straight into a stage: 0 moves left and 1 moves right. -1
     * means no heading yet, or a heading just reset after a wander ended.
     */
    public int direction;
    /**
     * The sprite pattern 1 picks to aim at the player, kept from tick to tick.
     */
    public int picked;
    /**
     * Set by a bonus pickup and cleared by drawEffect on its last frame. While it is true, each
     * collectBonus call draws one more effect frame.
     */
    public boolean effectActive;

    /**
     * Builds count sprites outside the edge chosen by side: 0 is left, 1 is right, 2 is top.
     * xCells and yCells are read one decimal digit per sprite, so each needs at least count digits or
     * the digit lookup throws ArrayIndexOutOfBoundsException. Any other side leaves the slot
     * null, and the animFrame assignment below throws NullPointerException.
     */
    public SpriteGroup(int xCells, int yCells, int kind, int count, int side, PlaneGameCanvas canvas, int pattern, int unitCount, int unitMode, int bonus) {
        // Starting at 17 lets pattern 5 pick a heading as soon as a sprite is below y 5.
        this.moveStep = 17;
        this.direction = -1;
        this.random = new Random();
        this.effectActive = false;
        this.cellWidth = 30;
        this.cellHeight = 30;
        this.sprites = new SpawnGroup[count];
        this.canvas = canvas;
        // Digit i of xCells and of yCells belongs to sprite i, so 123 with count 3 gives digits 1,
        // 2 and 3. toDigits is recomputed on each pass.
        for (int i = 0; i < count; ++i) {
            if (side == 0) {
                // From the left, digit d puts x at -(d - 1) * 30, so 1 gives 0 and 3 gives -60. A
                // digit 0 gives x = 30, already on screen. The y digit gives (d - 1) * 30 + 1, so
                // 1 gives 1.
                this.sprites[i] = new SpawnGroup((toDigits(xCells)[i] - 1) * -this.cellWidth, (toDigits(yCells)[i] - 1) * this.cellHeight + 1, kind, side, pattern, unitCount, unitMode, bonus);
            } else if (side == 1) {
                // From the right, x starts at screenWidth + (d - 1) * 30, so digit 1 sits on the
                // right edge and each higher digit starts one cell further out.
                this.sprites[i] = new SpawnGroup(PlaneGameCanvas.screenWidth + (toDigits(xCells)[i] - 1) * this.cellWidth, (toDigits(yCells)[i] - 1) * this.cellHeight + 1, kind, side, pattern, unitCount, unitMode, bonus);
            } else if (side == 2) {
                // From the top, xCells sets the column and yCells sets how far above the screen the
                // sprite starts; digit 3 gives y = -60.
                this.sprites[i] = new SpawnGroup((toDigits(xCells)[i] - 1) * this.cellWidth + 1, (toDigits(yCells)[i] - 1) * -this.cellHeight, kind, side, pattern, unitCount, unitMode, bonus);
            }
            // Every sprite starts in state 1, drawn and moving by its velocity.
            this.sprites[i].animFrame = 1;
        }
    }

    /**
     * Sets each sprite's stage from the group pattern in state, then turns the stage into
     * velocity, with velocityX as x and velocityY as y. Stages are 0 left, 1 right, 2 down, 3
     * stop, 4 aimed, 5 right-down, 6 left-down, 7 right-up, 8 left-up. Removed sprites (animFrame
     * 0) keep their stage but still get a velocity.
     */
    private void moveSprites(final int pattern, final int speed) {
        // Holds the stage pattern 1 gave the sprite visited just before, starting at 0. After the
        // hold, every sprite except picked copies it. With three sprites and picked 1, sprite 0
        // copies 0 and moves left, sprite 1 aims, and sprite 2 copies 4 and aims as well.
        byte previousStage = 0;
        for (byte n = 0; n < this.sprites.length; ++n) {
            if (this.sprites[n].animFrame != 0) {
                switch (pattern) {
                    case 0: {
                        // Pattern 0 flies straight: direction 0 goes right (stage 1), 1 goes left,
                        // 2 goes down, and any other direction keeps the stage the sprite already
                        // had.
                        if (this.sprites[n].direction == 0) {
                            this.sprites[n].stage = 1;
                        } else if (this.sprites[n].direction == 1) {
                            this.sprites[n].stage = 0;
                        } else if (this.sprites[n].direction == 2) {
                            this.sprites[n].stage = 2;
                        }
                        break;
                    }
                    // Pattern 1 flies in until the last sprite is 30 px inside the side, or at y
                    // 50 from the top. The group then holds while patternTicks is below 3, records
                    // the player's position, and picks a sprite to aim there.
                    case 1: {
                        if (this.sprites[n].paused) {
                            // patternTicks counts only this sprite's paused ticks, so its ticks 0,
                            // 1 and 2 hold. Each of those ticks, for each paused sprite, picks
                            // again and records a fresh aim.
                            if (this.sprites[n].patternTicks < 3) {
                                this.sprites[n].stage = 3;
                                // The last pick of the hold is the sprite that aims after it.
                                picked = Math.abs(this.random.nextInt()) % this.sprites.length;
                                // Player.prevX and prevY are static fields, so this recorded
                                // target is shared with every other group that records one.
                                Player.prevX = Player.x;
                                Player.prevY = Player.y;
                                // The aim starts from the picked sprite's position during the
                                // hold, not from wherever it is later. Stage 4 measures from this
                                // point to Player.prevX, prevY.
                                this.sprites[picked].aimX = this.sprites[picked].originX;
                                this.sprites[picked].aimY = this.sprites[picked].originY;
                            }
                            else {
                                if (n != picked) {
                                    this.sprites[n].stage = previousStage;
                                }
                                this.sprites[picked].stage = 4;
                            }
                            // This counter rises only while paused, so the hold lasts three paused
                            // ticks for each sprite.
                            ++this.sprites[n].patternTicks;
                        }
                        else if (this.sprites[n].direction == 0) {
                            this.sprites[n].stage = 1;
                            // paused comes from the last sprite's position, so every sprite pauses
                            // once the group's last member is 30 px in. Nothing in this method
                            // clears paused again for patterns 1 or 3.
                            this.sprites[n].paused = (this.sprites[this.sprites.length - 1].originX >= 30);
                        }
                        else if (this.sprites[n].direction == 1) {
                            this.sprites[n].stage = 0;
                            this.sprites[n].paused = (this.sprites[this.sprites.length - 1].originX <= PlaneGameCanvas.screenWidth - 30);
                        }
                        else if (this.sprites[n].direction == 2) {
                            this.sprites[n].stage = 2;
                            this.sprites[n].paused = (this.sprites[this.sprites.length - 1].originY >= 50);
                        }
                        previousStage = this.sprites[n].stage;
                        break;
                    }
                    // Pattern 2 flies in sideways until it is 10 px past the side edge, then dives
                    // on a diagonal. From the left, x at or below 10 keeps stage 1, and above 10
                    // gives stage 5, right and down. From the right it mirrors this with stage 6.
                    // Sprites from the top just fall.
                    case 2: {
                        if (this.sprites[n].direction == 0) {
                            if (this.sprites[n].originX <= 10) {
                                this.sprites[n].stage = 1;
                            }
                            else {
                                this.sprites[n].stage = 5;
                            }
                            break;
                        }
                        if (this.sprites[n].direction == 1) {
                            if (this.sprites[n].originX >= PlaneGameCanvas.screenWidth - 10) {
                                this.sprites[n].stage = 0;
                            }
                            else {
                                this.sprites[n].stage = 6;
                            }
                            break;
                        }
                        if (this.sprites[n].direction == 2) {
                            this.sprites[n].stage = 2;
                            break;
                        }
                        break;
                    }
                    // Pattern 3 lets each sprite fly in on its own until it is 10 px inside, then
                    // aims it. The aim start and Player.prevX, prevY are refreshed on every call
                    // for every live sprite, paused or not, so an aiming sprite turns toward the
                    // player's current position each tick.
                    case 3: {
                        if (this.sprites[n].paused) {
                            this.sprites[n].stage = 4;
                        }
                        else if (this.sprites[n].direction == 0) {
                            this.sprites[n].stage = 1;
                            this.sprites[n].paused = (this.sprites[n].originX >= 10);
                        }
                        else if (this.sprites[n].direction == 1) {
                            this.sprites[n].stage = 0;
                            this.sprites[n].paused = (this.sprites[n].originX <= PlaneGameCanvas.screenWidth - 10);
                        }
                        else if (this.sprites[n].direction == 2) {
                            this.sprites[n].stage = 2;
                            this.sprites[n].paused = (this.sprites[n].originY >= 10);
                        }
                        Player.prevX = Player.x;
                        Player.prevY = Player.y;
                        this.sprites[n].aimX = this.sprites[n].originX;
                        this.sprites[n].aimY = this.sprites[n].originY;
                        break;
                    }
                    // Pattern 4 moves straight in while x is at or below -10, then climbs: stage 7
                    // is right and up. From the right, x at or beyond screenWidth moves left, and
                    // anything less gives stage 8, left and up.
                    case 4: {
                        if (this.sprites[n].direction == 0) {
                            if (this.sprites[n].originX <= -10) {
                                this.sprites[n].stage = 1;
                            }
                            else {
                                this.sprites[n].stage = 7;
                            }
                            break;
                        }
                        if (this.sprites[n].direction == 1) {
                            if (this.sprites[n].originX >= PlaneGameCanvas.screenWidth) {
                                this.sprites[n].stage = 0;
                            }
                            else {
                                this.sprites[n].stage = 8;
                            }
                            break;
                        }
                        if (this.sprites[n].direction == 2) {
                            this.sprites[n].stage = 2;
                            break;
                        }
                        break;
                    }
                    // Pattern 5 wanders. Until some sprite below y 5 has picked a heading,
                    // direction is -1, and a sprite above y 5 uses its own direction value as its
                    // stage, so direction 2 falls. Once a heading exists, it and moveStep override
                    // that stage for every sprite.
                    case 5: {
                        if (this.sprites[n].originY < 5) {
                            this.sprites[n].stage = (byte) this.sprites[n].direction;
                        }
                        // The pick resets moveStep to 0. With heading 1, the next four sprite
                        // visits move right, visits 4 through 16 stop, and at 17 a sprite below y
                        // 5 picks again.
                        if (this.moveStep == 17 && this.sprites[n].originY > 5) {
                            this.moveStep = 0;
                            // Random 0 or 1 means left or right. Heading left with x below 10
                            // flips to right, and heading right with x above screenWidth - 112
                            // flips to left.
                            this.direction = Math.abs(this.random.nextInt()) % 2;
                            if (this.direction == 0) {
                                if (this.sprites[n].originX < 10) {
                                    this.direction = 1;
                                }
                            }
                            else if (this.direction == 1 && this.sprites[n].originX > PlaneGameCanvas.screenWidth - 112) {
                                this.direction = 0;
                            }
                        }
                        if (this.direction == 0 || this.direction == 1 || this.direction == 2) {
                            if (this.moveStep < 4) {
                                this.sprites[n].stage = (byte) this.direction;
                            }
                            else {
                                this.sprites[n].stage = 3;
                            }
                            ++this.moveStep;
                        }
                        // After 450 ticks of a sprite's own patternTicks, the wander ends: the
                        // shared heading resets and the sprite falls downward.
                        if (this.sprites[n].patternTicks < 450) {
                            ++this.sprites[n].patternTicks;
                            break;
                        }
                        // Resetting direction and moveStep affects the whole group, so the next
                        // sprite visited below y 5 starts a fresh pick.
                        this.direction = -1;
                        this.moveStep = 17;
                        this.sprites[n].stage = 2;
                        break;
                    }
                }
            }
            // Turns the stage into a velocity using one speed for the whole group. For example,
            // speed 4 with stage 6 gives (-4, 4). A stage outside 0 to 8 leaves the velocity
            // drawWave loaded.
            switch (this.sprites[n].stage) {
                case 0: {
                    this.sprites[n].velocityX = -speed;
                    this.sprites[n].velocityY = 0;
                    break;
                }
                case 1: {
                    this.sprites[n].velocityX = speed;
                    this.sprites[n].velocityY = 0;
                    break;
                }
                case 2: {
                    this.sprites[n].velocityX = 0;
                    this.sprites[n].velocityY = speed;
                    break;
                }
                case 3: {
                    this.sprites[n].velocityX = 0;
                    this.sprites[n].velocityY = 0;
                    break;
                }
                case 4: {
                    // Both components come from one aim at the table speed drawWave loaded.
                    final int[] aim = computeVelocity(this.sprites[n].aimX, this.sprites[n].aimY, this.sprites[n].velocityX, this.sprites[n].velocityY, Player.prevX, Player.prevY);
                    this.sprites[n].velocityX = aim[0];
                    this.sprites[n].velocityY = aim[1];
                    break;
                }
                case 5: {
                    this.sprites[n].velocityX = speed;
                    this.sprites[n].velocityY = speed;
                    break;
                }
                case 6: {
                    this.sprites[n].velocityX = -speed;
                    this.sprites[n].velocityY = speed;
                    break;
                }
                case 7: {
                    this.sprites[n].velocityX = speed;
                    this.sprites[n].velocityY = -speed;
                    break;
                }
                case 8: {
                    this.sprites[n].velocityX = -speed;
                    this.sprites[n].velocityY = -speed;
                    break;
                }
            }
        }
    }

    /**
     * Runs one frame of the group. The kind argument, not each sprite's own kind field, picks the
     * frame and speed for every sprite alike. A kind outside 0 to 10 leaves fx and fy at 0 and
     * keeps each sprite's width, height and velocity as they were.
     */
    public final void drawWave(final Graphics g, final int kind, final int stage) {
        int fx = 0;
        int fy = 0;
        // Indexes into PlaneGameCanvas.spriteRects for the six explosion frames, stepped by
        // this.animFrame.
        final byte[] impact = { 11, 12, 24, 25, 26, 27 };
        for (byte n = 0; n < this.sprites.length; ++n) {
            switch (kind) {
                case 0: {
                    fx = SpriteGroup.frameRects[0][0];
                    fy = SpriteGroup.frameRects[0][1];
                    // From here on, width and height hold the frame's size, and the collision
                    // tests use them as the hit box.
                    this.sprites[n].width = SpriteGroup.frameRects[0][2];
                    this.sprites[n].height = SpriteGroup.frameRects[0][3];
                    // Both components get speedTable[stage][kind], so stage picks a row and kind a
                    // column. moveSprites then reads sprites[0].velocityX as the group's speed and
                    // rewrites each velocity from the stage.
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][0]);
                    break;
                }
                case 1: {
                    fx = SpriteGroup.frameRects[1][0];
                    fy = SpriteGroup.frameRects[1][1];
                    this.sprites[n].width = SpriteGroup.frameRects[1][2];
                    this.sprites[n].height = SpriteGroup.frameRects[1][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][1]);
                    break;
                }
                case 2: {
                    fx = SpriteGroup.frameRects[2][0];
                    fy = SpriteGroup.frameRects[2][1];
                    this.sprites[n].width = SpriteGroup.frameRects[2][2];
                    this.sprites[n].height = SpriteGroup.frameRects[2][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][2]);
                    break;
                }
                case 3: {
                    fx = SpriteGroup.frameRects[3][0];
                    fy = SpriteGroup.frameRects[3][1];
                    this.sprites[n].width = SpriteGroup.frameRects[3][2];
                    this.sprites[n].height = SpriteGroup.frameRects[3][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][3]);
                    break;
                }
                case 4: {
                    fx = SpriteGroup.frameRects[4][0];
                    fy = SpriteGroup.frameRects[4][1];
                    this.sprites[n].width = SpriteGroup.frameRects[4][2];
                    this.sprites[n].height = SpriteGroup.frameRects[4][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][4]);
                    break;
                }
                case 5: {
                    fx = SpriteGroup.frameRects[5][0];
                    fy = SpriteGroup.frameRects[5][1];
                    this.sprites[n].width = SpriteGroup.frameRects[5][2];
                    this.sprites[n].height = SpriteGroup.frameRects[5][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][5]);
                    break;
                }
                case 6: {
                    fx = SpriteGroup.frameRects[6][0];
                    fy = SpriteGroup.frameRects[6][1];
                    this.sprites[n].width = SpriteGroup.frameRects[6][2];
                    this.sprites[n].height = SpriteGroup.frameRects[6][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][6]);
                    break;
                }
                case 7: {
                    fx = SpriteGroup.frameRects[7][0];
                    fy = SpriteGroup.frameRects[7][1];
                    this.sprites[n].width = SpriteGroup.frameRects[7][2];
                    this.sprites[n].height = SpriteGroup.frameRects[7][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][7]);
                    break;
                }
                case 8: {
                    fx = SpriteGroup.frameRects[8][0];
                    fy = SpriteGroup.frameRects[8][1];
                    this.sprites[n].width = SpriteGroup.frameRects[8][2];
                    this.sprites[n].height = SpriteGroup.frameRects[8][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][8]);
                    break;
                }
                case 9: {
                    fx = SpriteGroup.frameRects[9][0];
                    fy = SpriteGroup.frameRects[9][1];
                    this.sprites[n].width = SpriteGroup.frameRects[9][2];
                    this.sprites[n].height = SpriteGroup.frameRects[9][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][9]);
                    break;
                }
                case 10: {
                    fx = SpriteGroup.frameRects[10][0];
                    fy = SpriteGroup.frameRects[10][1];
                    this.sprites[n].width = SpriteGroup.frameRects[10][2];
                    this.sprites[n].height = SpriteGroup.frameRects[10][3];
                    this.sprites[n].velocityX = (this.sprites[n].velocityY = SpawnGroup.speedTable[stage][10]);
                    break;
                }
            }
        }
        // The whole group moves by sprites[0]'s movePattern and the speed just loaded into it. The
        // other sprites' movePattern values are not read here.
        this.moveSprites(this.sprites[0].movePattern, this.sprites[0].velocityX);
        for (byte n = 0; n < this.sprites.length; ++n) {
            // animFrame is each sprite's state: 0 is gone, 1 is flying, 2 is hit for one frame,
            // and 3 is exploding.
            switch (this.sprites[n].animFrame) {
                case 0: {
                    // A removed sprite only has spawnEnabled cleared each frame. It is neither
                    // drawn nor moved.
                    this.sprites[n].spawnEnabled = false;
                    continue;
                }
                case 1: {
                    PlaneGameCanvas.drawClipped(g, SpawnGroup.spriteImage, this.sprites[n].originX, this.sprites[n].originY, fx, fy, this.sprites[n].width, this.sprites[n].height);
                    // A sprite is removed only once it is more than 200 px beyond an edge. It is
                    // still drawn on that frame and does not move. A constructor digit of 8 or
                    // more gives an offset of 210 px or beyond, so such a sprite is removed on its
                    // first frame.
                    if (this.sprites[n].originX < -200 || this.sprites[n].originX > PlaneGameCanvas.screenWidth + 200 || this.sprites[n].originY > PlaneGameCanvas.screenHeight + 200 || this.sprites[n].originY < -200) {
                        this.sprites[n].animFrame = 0;
                    }
                    else {
                        this.sprites[n].originX += this.sprites[n].velocityX;
                        this.sprites[n].originY += this.sprites[n].velocityY;
                        continue;
                    }
                    break;
                }
                case 2: {
                    PlaneGameCanvas.drawClipped(g, SpawnGroup.spriteImage, this.sprites[n].originX, this.sprites[n].originY, fx, fy, this.sprites[n].width, this.sprites[n].height);
                    // The flash is drawn at hitX, hitY, which assignTargets sets to the hitting
                    // entry's position. A flash started by checkPlayerCollision reuses whatever
                    // hitX and hitY last held. The sprite goes back to state 1 on the next frame.
                    PlaneGameCanvas.drawClipped(g, Player.playerImage, this.sprites[n].hitX, this.sprites[n].hitY, PlaneGameCanvas.spriteRects[32][0], PlaneGameCanvas.spriteRects[32][1], PlaneGameCanvas.spriteRects[32][2], PlaneGameCanvas.spriteRects[32][3]);
                    this.sprites[n].originX += this.sprites[n].velocityX;
                    this.sprites[n].originY += this.sprites[n].velocityY;
                    this.sprites[n].animFrame = 1;
                    continue;
                }
                case 3: {
                    // Exploding sprites don't move. The frame is impact[this.animFrame], the group
                    // counter, so sprites exploding together share one sequence, and the counter
                    // advances once for each exploding sprite in the same call.
                    PlaneGameCanvas.drawClipped(g, Player.playerImage, this.sprites[n].originX, this.sprites[n].originY, PlaneGameCanvas.spriteRects[impact[this.animFrame]][0], PlaneGameCanvas.spriteRects[impact[this.animFrame]][1], PlaneGameCanvas.spriteRects[impact[this.animFrame]][2], PlaneGameCanvas.spriteRects[impact[this.animFrame]][3]);
                    // A sprite ends only when the shared counter is at 5 as it is visited. It then
                    // goes to state 0, sets bonusActive and adds its points to the score.
                    if (this.animFrame == impact.length - 1) {
                        this.sprites[n].animFrame = 0;
                        this.sprites[n].bonusActive = true;
                        // Only the last sprite's death position becomes the bonus position
                        // (bonusX, bonusY) used by drawBonus and collectBonus.
                        if (n == this.sprites.length - 1) {
                            this.sprites[this.sprites.length - 1].bonusX = this.sprites[this.sprites.length - 1].originX;
                            this.sprites[this.sprites.length - 1].bonusY = this.sprites[this.sprites.length - 1].originY;
                        }
                        PlaneGameCanvas.score += this.sprites[n].points;
                    }
                    this.animFrame = ((this.animFrame < impact.length - 1) ? ((byte)(this.animFrame + 1)) : 0);
                    continue;
                }
            }
        }
    }

    /**
     * Calls spawnUnits only for sprites more than 10 px inside both side edges and strictly
     * between the top and bottom. renderUnits and renderShots run for every sprite, whatever its
     * animFrame.
     */
    public final void paint(final Graphics g) {
        for (byte n = 0; n < this.sprites.length; ++n) {
            if (this.sprites[n].originX > 10 && this.sprites[n].originX < PlaneGameCanvas.screenWidth - 10 && this.sprites[n].originY > 0 && this.sprites[n].originY < PlaneGameCanvas.screenHeight) {
                this.sprites[n].spawnUnits();
            }
            this.sprites[n].renderUnits(g);
            this.sprites[n].renderShots(g);
        }
    }

    /**
     * Tests each live entry of canvas.enemyTable against every sprite. [0] and [1] are x and y, [2]
     * is 1 while live, and [3] and [4] choose the box size fw x fh and the damage stage.
     */
    public final void assignTargets() {
        int fw = 0;
        int fh = 0;
        int stage = 0;
        // For each entry, [3] picks the spriteRects frame that sizes the box (6, 4, or 13 to 15),
        // and [4], from 0 to 5, widens it and raises stage. fw, fh and stage carry over from the
        // previous entry when [3] or [4] holds any other value.
        for (int n = 0; n < this.canvas.enemyTable.length; ++n) {
            switch (this.canvas.enemyTable[n][3]) {
                case 0: {
                    switch (this.canvas.enemyTable[n][4]) {
                        case 0: {
                            fw = PlaneGameCanvas.spriteRects[6][2];
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 1;
                            break;
                        }
                        case 1: {
                            fw = PlaneGameCanvas.spriteRects[6][2] * 2;
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 1;
                            break;
                        }
                        case 2: {
                            fw = PlaneGameCanvas.spriteRects[6][2];
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 2;
                            break;
                        }
                        case 3: {
                            // At level 3 only rows 10 to 19 get the double width. At level 4 those
                            // rows get the single width while the other rows get the double.
                            fw = ((n >= 10 && n <= 19) ? (PlaneGameCanvas.spriteRects[6][2] * 2) : PlaneGameCanvas.spriteRects[6][2]);
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 2;
                            break;
                        }
                        case 4: {
                            fw = ((n >= 10 && n <= 19) ? PlaneGameCanvas.spriteRects[6][2] : (PlaneGameCanvas.spriteRects[6][2] * 2));
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 3;
                            break;
                        }
                        case 5: {
                            fw = PlaneGameCanvas.spriteRects[6][2] * 2;
                            fh = PlaneGameCanvas.spriteRects[6][3];
                            stage = 3;
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (this.canvas.enemyTable[n][4]) {
                        case 0: {
                            // Type 1 widths are whole multiples of the spriteRects[4] width, from
                            // 2 times at level 0 up to 5 times at level 5.
                            fw = PlaneGameCanvas.spriteRects[4][2] * 2;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 1;
                            break;
                        }
                        case 1: {
                            fw = PlaneGameCanvas.spriteRects[4][2] * 3;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 1;
                            break;
                        }
                        case 2: {
                            fw = PlaneGameCanvas.spriteRects[4][2] * 3;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 2;
                            break;
                        }
                        case 3: {
                            fw = PlaneGameCanvas.spriteRects[4][2] * 4;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 2;
                            break;
                        }
                        case 4: {
                            fw = PlaneGameCanvas.spriteRects[4][2] * 4;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 3;
                            break;
                        }
                        case 5: {
                            fw = PlaneGameCanvas.spriteRects[4][2] * 5;
                            fh = PlaneGameCanvas.spriteRects[4][3];
                            stage = 3;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (this.canvas.enemyTable[n][4]) {
                        case 0: {
                            fw = PlaneGameCanvas.spriteRects[13][2];
                            fh = PlaneGameCanvas.spriteRects[13][3];
                            stage = 1;
                            break;
                        }
                        case 1: {
                            fw = PlaneGameCanvas.spriteRects[13][2] * 2;
                            fh = PlaneGameCanvas.spriteRects[13][3];
                            stage = 1;
                            break;
                        }
                        case 2: {
                            fw = PlaneGameCanvas.spriteRects[14][2];
                            fh = PlaneGameCanvas.spriteRects[14][3];
                            stage = 1;
                            break;
                        }
                        case 3: {
                            fw = PlaneGameCanvas.spriteRects[15][2];
                            fh = PlaneGameCanvas.spriteRects[15][3];
                            stage = 2;
                            break;
                        }
                        case 4: {
                            // Levels 4 and 5 add two and four spriteRects[13] widths to the
                            // spriteRects[15] frame.
                            fw = PlaneGameCanvas.spriteRects[15][2] + PlaneGameCanvas.spriteRects[13][2] * 2;
                            fh = PlaneGameCanvas.spriteRects[15][3];
                            stage = 2;
                            break;
                        }
                        case 5: {
                            fw = PlaneGameCanvas.spriteRects[15][2] + PlaneGameCanvas.spriteRects[13][2] * 4;
                            fh = PlaneGameCanvas.spriteRects[15][3];
                            stage = 3;
                            break;
                        }
                    }
                    break;
                }
            }
            byte n2 = 0;
            // Tests this entry against each sprite in order. A hit sets [2] to 0, so an entry hits
            // at most one sprite and later sprites skip it.
            while (n2 < this.sprites.length) {
                // Kind 6 takes damage 2 per hit once bulletLevels[bulletType] exceeds 3.
                if (this.sprites[n2].kind == 6 && PlaneGameCanvas.bulletLevels[PlaneGameCanvas.bulletType] > 3) {
                    // The raised stage stays set for the rest of the sprites tested against this
                    // entry.
                    stage = 2;
                }
                // Kinds 6 and 8 ignore width and height. Their boxes are 30x75 at +0, 51x52 at +30
                // and 30x75 at +81, 111 px wide in all.
                if (this.sprites[n2].kind == 6 || this.sprites[n2].kind == 8) {
                    // large sprites are tested as three separate hit boxes
                    if (this.sprites[n2].animFrame != 0 && this.canvas.enemyTable[n][2] == 1 && this.sprites[n2].originX > 0 && this.sprites[n2].originX < PlaneGameCanvas.screenWidth && this.sprites[n2].originY > 0 && this.sprites[n2].originY < PlaneGameCanvas.screenHeight && (PlaneGameCanvas.rectsOverlap(this.canvas.enemyTable[n][0], this.canvas.enemyTable[n][1], fw, fh, this.sprites[n2].originX, this.sprites[n2].originY, 30, 75) || PlaneGameCanvas.rectsOverlap(this.canvas.enemyTable[n][0], this.canvas.enemyTable[n][1], fw, fh, this.sprites[n2].originX + 30, this.sprites[n2].originY, 51, 52) || PlaneGameCanvas.rectsOverlap(this.canvas.enemyTable[n][0], this.canvas.enemyTable[n][1], fw, fh, this.sprites[n2].originX + 30 + 51, this.sprites[n2].originY, 30, 75))) {
                        this.sprites[n2].hitX = this.canvas.enemyTable[n][0];
                        this.sprites[n2].hitY = this.canvas.enemyTable[n][1];
                        // Moving the entry to 999, 999 and clearing [2] takes it out of play.
                        this.canvas.enemyTable[n][1] = 999;
                        this.canvas.enemyTable[n][0] = 999;
                        this.canvas.enemyTable[n][2] = 0;
                        // With hitPoints above 1 and at least stage left, the
                        // sprite loses stage and flashes, so 5 with damage 2 leaves 3. Reaching
                        // exactly 0 still flashes, and the next hit explodes it because 0 is not
                        // above 1. Every other case explodes.
                        if (this.sprites[n2].hitPoints > 1) {
                            if (this.sprites[n2].hitPoints >= stage) {
                                this.sprites[n2].hitPoints -= stage;
                                this.sprites[n2].animFrame = 2;
                            }
                            else {
                                this.sprites[n2].hitPoints = 0;
                                this.sprites[n2].animFrame = 3;
                            }
                        }
                        else {
                            this.sprites[n2].hitPoints = 0;
                            this.sprites[n2].animFrame = 3;
                        }
                    }
                }
                else if (this.sprites[n2].animFrame != 0 && this.canvas.enemyTable[n][2] == 1 && this.sprites[n2].originX > 0 && this.sprites[n2].originX < PlaneGameCanvas.screenWidth && this.sprites[n2].originY > 0 && this.sprites[n2].originY < PlaneGameCanvas.screenHeight && PlaneGameCanvas.rectsOverlap(this.canvas.enemyTable[n][0], this.canvas.enemyTable[n][1], fw, fh, this.sprites[n2].originX, this.sprites[n2].originY, this.sprites[n2].width, this.sprites[n2].height)) {
                    this.sprites[n2].hitX = this.canvas.enemyTable[n][0];
                    this.sprites[n2].hitY = this.canvas.enemyTable[n][1];
                    this.canvas.enemyTable[n][1] = 999;
                    this.canvas.enemyTable[n][0] = 999;
                    this.canvas.enemyTable[n][2] = 0;
                    if (this.sprites[n2].hitPoints > 1) {
                        if (this.sprites[n2].hitPoints >= stage) {
                            this.sprites[n2].hitPoints -= stage;
                            this.sprites[n2].animFrame = 2;
                        }
                        else {
                            this.sprites[n2].hitPoints = 0;
                            this.sprites[n2].animFrame = 3;
                        }
                    }
                    else {
                        this.sprites[n2].hitPoints = 0;
                        this.sprites[n2].animFrame = 3;
                    }
                }
                ++n2;
            }
        }
    }

    /**
     * Hits every live sprite that is strictly on screen for 5. A sprite with more than 5 hitPoints
     * loses 5 and flashes, so 12 leaves 7. A sprite with 5 or fewer explodes with hitPoints 0.
     * Off-screen sprites are untouched, and no kind is treated differently here.
     */
    public final void drainEnergy() {
        for (byte n = 0; n < this.sprites.length; ++n) {
            if (this.sprites[n].animFrame != 0 && this.sprites[n].originX > 0 && this.sprites[n].originX < PlaneGameCanvas.screenWidth && this.sprites[n].originY > 0 && this.sprites[n].originY < PlaneGameCanvas.screenHeight) {
                if (this.sprites[n].hitPoints > 1) {
                    if (this.sprites[n].hitPoints > 5) {
                        this.sprites[n].hitPoints -= 5;
                        this.sprites[n].animFrame = 2;
                    }
                    else {
                        this.sprites[n].hitPoints = 0;
                        this.sprites[n].animFrame = 3;
                    }
                }
                else {
                    this.sprites[n].hitPoints = 0;
                    this.sprites[n].animFrame = 3;
                }
            }
        }
    }

    /**
     * Calls resetUnits on every sprite, live or not.
     */
    public final void updateSprites() {
        for (byte n = 0; n < this.sprites.length; ++n) {
            this.sprites[n].resetUnits();
        }
    }

    /**
     * Only kind 6 sprites that are in state 3, exploding, get resetUnits.
     */
    public final void restartSpecials() {
        for (byte n = 0; n < this.sprites.length; ++n) {
            if (this.sprites[n].kind == 6 && this.sprites[n].animFrame == 3) {
                this.sprites[n].resetUnits();
            }
        }
    }

    /**
     * Skipped while the player is entering or in state 5 or 6, and a touch puts the player in
     * state 5. Kinds 6 and 7 only flash and lose no hitPoints; other kinds explode.
     */
    public final void checkPlayerCollision() {
        for (byte n = 0; n < this.sprites.length; ++n) {
            // Player.state becomes 5 on the first overlap, and the test requires a state other
            // than 5, so at most one sprite reacts per call.
            if (this.sprites[n].animFrame != 0 && Player.state != 6 && Player.state != 5 && !PlaneGameCanvas.entering && PlaneGameCanvas.rectsOverlap(this.sprites[n].originX, this.sprites[n].originY, this.sprites[n].width, this.sprites[n].height, Player.x, Player.y, Player.width, Player.height)) {
                Player.state = 5;
                if (this.sprites[n].kind == 6 || this.sprites[n].kind == 7) {
                    this.sprites[n].animFrame = 2;
                }
                else {
                    this.sprites[n].animFrame = 3;
                }
            }
        }
    }

    /**
     * While the player is not entering and not in state 5, each sprite runs checkHits with its own
     * patternIndex, whether or not it is live.
     */
    public final void animateAll() {
        if (!PlaneGameCanvas.entering && Player.state != 5) {
            for (byte n = 0; n < this.sprites.length; ++n) {
                this.sprites[n].checkHits(this.sprites[n].patternIndex);
            }
        }
    }

    /**
     * The bonus belongs to the last sprite. Variant 0 means no bonus; variant v draws uiRects[v -
     * 1] and falls SpawnGroup.bonusFallSpeed px per call.
     */
    public final void drawBonus(final Graphics g) {
        // In this class, bonusActive is set on the last sprite only when that sprite's own
        // explosion ends in drawWave. The bonus therefore appears only once the last sprite is
        // shot down, not when earlier ones are.
        if (this.sprites[this.sprites.length - 1].variant != 0 && this.sprites[this.sprites.length - 1].bonusActive) {
            PlaneGameCanvas.drawClipped(g, Player.playerImage, this.sprites[this.sprites.length - 1].bonusX, this.sprites[this.sprites.length - 1].bonusY, PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][0], PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][1], PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][2], PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][3]);
            // The bonus moves down after it is drawn, so the next collectBonus test uses the new
            // position.
            this.sprites[this.sprites.length - 1].bonusY += SpawnGroup.bonusFallSpeed;
        }
    }

    public final void collectBonus(final Graphics g) {
        // The bonus box is the variant's uiRects frame size, placed at bonusX, bonusY and tested
        // against the player's box.
        if (this.sprites[this.sprites.length - 1].variant != 0 && this.sprites[this.sprites.length - 1].bonusActive && PlaneGameCanvas.rectsOverlap(this.sprites[this.sprites.length - 1].bonusX, this.sprites[this.sprites.length - 1].bonusY, PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][2], PlaneGameCanvas.uiRects[this.sprites[this.sprites.length - 1].variant - 1][3], Player.x, Player.y, Player.width, Player.height)) {
            // Clearing bonusActive makes the pickup count once.
            this.sprites[this.sprites.length - 1].bonusActive = false;
            // effectActive starts the pickup animation, and later calls keep drawing it through
            // drawEffect.
            this.effectActive = true;
            // Variants 1 and 2 raise bulletLevels[variant] up to 5 and 4, and at the cap give
            // 1000 points instead. Variant 3 raises bulletLevels[0] up to 5 and always adds a
            // bomb.
            switch (this.sprites[this.sprites.length - 1].variant) {
                case 1: {
                    if (PlaneGameCanvas.bulletLevels[this.sprites[this.sprites.length - 1].variant] < 5) {
                        ++PlaneGameCanvas.bulletLevels[this.sprites[this.sprites.length - 1].variant];
                        break;
                    }
                    PlaneGameCanvas.score += 1000;
                    break;
                }
                case 2: {
                    if (PlaneGameCanvas.bulletLevels[this.sprites[this.sprites.length - 1].variant] < 4) {
                        ++PlaneGameCanvas.bulletLevels[this.sprites[this.sprites.length - 1].variant];
                        break;
                    }
                    PlaneGameCanvas.score += 1000;
                    break;
                }
                case 3: {
                    if (PlaneGameCanvas.bulletLevels[0] < 5) {
                        ++PlaneGameCanvas.bulletLevels[0];
                        ++PlaneGameCanvas.bombs;
                        break;
                    }
                    PlaneGameCanvas.score += 1000;
                    ++PlaneGameCanvas.bombs;
                    break;
                }
                // Variant 4 only adds a bomb, 5 raises Player.powerLevel with no cap here, and 6
                // gives 1000 points. Any other variant changes nothing but still starts the
                // effect.
                case 4: {
                    ++PlaneGameCanvas.bombs;
                    break;
                }
                case 5: {
                    ++Player.powerLevel;
                    break;
                }
                case 6: {
                    PlaneGameCanvas.score += 1000;
                    break;
                }
            }
        }
        // The effect is drawn whether or not a pickup happened on this call, until drawEffect
        // clears the flag.
        if (this.effectActive) {
            this.drawEffect(g);
        }
    }

    /**
     * Draws one frame of the pickup effect near the player: uiRects index 10 at offset (5, 2) and
     * index 11 at (8, 4), chosen by impact[this.animFrame]. The offset depends only on the current
     * frame, not on the loop index. Because this.animFrame is also drawWave's explosion counter,
     * the effect starts at whatever value that counter holds. It ends when the counter reaches 5,
     * then the counter wraps to 0.
     */
    private void drawEffect(final Graphics g) {
        int fx = 0;
        int fy = 0;
        final int[] impact = { 11, 11, 10, 10, 11, 11 };
        for (int n = 0; n < impact.length; ++n) {
            if (impact[this.animFrame] == 10) {
                fx = Player.x + 5;
                fy = Player.y + 2;
            }
            else {
                fx = Player.x + 8;
                fy = Player.y + 4;
            }
        }
        PlaneGameCanvas.drawClipped(g, Player.playerImage, fx, fy, PlaneGameCanvas.uiRects[impact[this.animFrame]][0], PlaneGameCanvas.uiRects[impact[this.animFrame]][1], PlaneGameCanvas.uiRects[impact[this.animFrame]][2], PlaneGameCanvas.uiRects[impact[this.animFrame]][3]);
        if (this.animFrame == impact.length - 1) {
            this.effectActive = false;
        }
        this.animFrame = ((this.animFrame < impact.length - 1) ? ((byte)(this.animFrame + 1)) : 0);
    }

    // Velocity pointing from the origin toward the target, scaled by the larger of the current speeds.
    public static int[] computeVelocity(final int originX, final int originY, int velocityX, int velocityY, final int targetX, final int targetY) {
        int dx = targetX - originX;
        int dy = targetY - originY;
        final int[] velXY = new int[2];
        // Straight vertical and horizontal targets take the speed as it is, before the zero check
        // below, so a zero speed here gives a zero velocity.
        if (dx == 0) {
            final int value = max(abs(velocityX), abs(velocityY));
            velXY[0] = 0;
            velXY[1] = (dy < 0) ? (-value) : value;
            return velXY;
        }
        if (dy == 0) {
            final int value = max(abs(velocityX), abs(velocityY));
            velXY[0] = (dx < 0) ? (-value) : value;
            velXY[1] = 0;
            return velXY;
        }
        // If either component is 0, both become 6, so the speed used below is 6 even when the
        // other component was larger. This also keeps uX or uY from being 0 as a divisor.
        if (velocityX == 0 || velocityY == 0) {
            velocityX = (velocityY = 6);
        }
        int uX = 0;
        int uY = 0;
        // When |dx| is greater than |dy|, x moves at full speed and y is scaled by how many speed
        // steps fit in dx. For example, dx 100, dy 40 and speed 5 give uX 5, 100 / 5 = 20 steps,
        // and uY 40 / 20 = 2.
        if (dx * dx - dy * dy > 0) {
            uX = ((dx > 0) ? max(abs(velocityX), abs(velocityY)) : (-max(abs(velocityX), abs(velocityY))));
            // A gap shorter than one step counts as one step, so the step count is at least 1. For
            // example, dx 3 with speed 5 becomes dx 5, and then uY equals dy.
            if (abs(dx) < abs(uX)) {
                dx = uX;
            }
            uY = dy / abs(dx / uX);
        }
        else {
            // The steeper case, which also covers |dx| equal to |dy|, mirrors this with y at full
            // speed. For example, dx 3, dy -40 and speed 5 give uY -5 and 8 steps, and integer
            // division gives uX 3 / 8 = 0, so the result is (0, -5).
            uY = ((dy > 0) ? max(abs(velocityX), abs(velocityY)) : (-max(abs(velocityX), abs(velocityY))));
            if (abs(dy) < abs(uY)) {
                dy = uY;
            }
            uX = dx / abs(dy / uY);
        }
        velXY[0] = uX;
        velXY[1] = uY;
        return velXY;
    }

    private static int abs(final int n) {
        return (n > 0) ? n : (-n);
    }

    private static int max(final int n, final int n2) {
        return (n > n2) ? n : n2;
    }

    // Splits a number of up to four decimal digits into its digits, most significant first.
    private static int[] toDigits(final int n) {
        int[] digits;
        int index;
        int value;
        // 1234 gives {1, 2, 3, 4} and 305 gives {3, 0, 5}. Five or more digits still give four
        // entries, with n / 1000 first, so 12345 gives {12, 3, 4, 5}. Zero or a negative n gives
        // one entry holding n itself.
        if (n >= 1000) {
            digits = new int[4];
            digits[0] = n / 1000;
            digits[1] = n % 1000 / 100;
            digits[2] = n % 1000 % 100 / 10;
            index = 3;
            value = n % 1000 % 100 % 10;
        }
        else if (n >= 100 && n < 1000) {
            digits = new int[3];
            digits[0] = n / 100;
            digits[1] = n % 100 / 10;
            index = 2;
            value = n % 100 % 10 / 1;
        }
        else if (n >= 10 && n < 100) {
            digits = new int[2];
            digits[0] = n / 10;
            index = 1;
            value = n % 10 / 1;
        }
        else {
            digits = new int[1];
            index = 0;
            value = n;
        }
        // Each branch leaves its last digit for this line, at the index that branch chose.
        digits[index] = value;
        return digits;
    }
}
