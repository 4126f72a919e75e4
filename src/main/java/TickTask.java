import java.util.TimerTask;

/**
 * 启动计时任务 - Scheduled once a second by PlaneGameCanvas.startTimer. Each tick advances the
 * intro step; once both logos have shown (step 6, where paint's intro branch ends) the game is
 * started.
 */
public class TickTask extends TimerTask {

	private PlaneGameCanvas canvas;

	public TickTask(PlaneGameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.introStep++;
		if (canvas.introStep >= 6) {
			canvas.started = true;
		}
	}
}
