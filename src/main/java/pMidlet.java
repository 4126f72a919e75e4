import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口 - MIDlet that creates the game canvas once and shows it.
 */
public class pMidlet extends MIDlet {

	public PlaneGameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new PlaneGameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
