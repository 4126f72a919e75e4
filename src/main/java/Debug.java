/**
 * 调试开关 - Read by PlaneGameCanvas.showNotify and hideNotify. While enabled, hiding the canvas
 * opens the pause menu.
 */
public class Debug {

	public static boolean enabled = true;
}
