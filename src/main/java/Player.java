import javax.microedition.lcdui.Image;

/**
 * 玩家飞机 - The ship: position, size, speed, state, credits and its sprite sheet (play.png).
 */
public final class Player {

	public static int x;
	public static int y;
	public static int width;
	public static int height;
	/**
	 * Pixels per frame. drawBullets sets it again by the type of the bullets on screen.
	 */
	public static int speed;
	/**
	 * 0 idle, 1 to 4 up, down, left, right, 5 dying, 6 flying out after the stage.
	 */
	public static int state;
	public static int blinkTimer;
	// 剩余机数
	public static byte credits;
	public static int powerLevel;
	// 瞄准用的玩家位置
	public static int prevX;
	public static int prevY;
	public static Image playerImage;

	/**
	 * Puts the ship at the bottom centre, x = 176 / 2 - 34 / 2 = 71 and y = 208 - 27 = 181, the
	 * place the respawn code uses, idle with the speed of type 1 bullets. Credits are left as
	 * they are.
	 */
	public static void init() {
		width = 34;
		height = 27;
		x = 176 / 2 - width / 2;
		y = 208 - height;
		speed = 12;
		state = 0;
		blinkTimer = 0;
	}
}
