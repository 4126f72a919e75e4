import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts pMidlet once in MicroEmulator's headless device, in this JVM, and runs test steps on the
 * emulator's event thread. While steps run there the game's own loop waits in serviceRepaints, so
 * the frames a step paints are the only ones.
 */
final class Emulator {

	static pMidlet midlet;
	static PlaneGameCanvas canvas;
	/** The frame each paint draws into, the canvas's 176 x 208 play area. */
	static final Image screen;

	private static final BlockingQueue<Object> steps = new LinkedBlockingQueue<Object>();
	private static final SynchronousQueue<Throwable[]> results = new SynchronousQueue<Throwable[]>();
	private static final Object RELEASE = new Object();

	static {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "pMidlet" });
		long end = System.currentTimeMillis() + 20000;
		while ((midlet == null || midlet.canvas == null) && System.currentTimeMillis() < end) {
			if (MIDletBridge.getCurrentMIDlet() instanceof pMidlet) {
				midlet = (pMidlet) MIDletBridge.getCurrentMIDlet();
			}
			pause(10);
		}
		canvas = midlet.canvas;
		screen = Image.createImage(176, 208);
		capture();
	}

	private Emulator() {
	}

	/** Holds the event thread, running each step handed to it, until release. */
	static void capture() {
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				while (true) {
					Object step;
					try {
						step = steps.take();
					} catch (InterruptedException ex) {
						return;
					}
					if (step == RELEASE) {
						return;
					}
					Throwable[] result = new Throwable[1];
					try {
						((Step) step).run();
					} catch (Throwable t) {
						result[0] = t;
					}
					try {
						results.put(result);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		});
	}

	/** Lets the game's own loop and the emulator's events run again. */
	static void release() {
		steps.add(RELEASE);
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the event thread and rethrows its failure. */
	static void on(Step step) throws Exception {
		steps.add(step);
		Throwable[] result = results.poll(60, TimeUnit.SECONDS);
		if (result == null) {
			throw new AssertionError("the event thread did not answer");
		}
		if (result[0] instanceof Exception) {
			throw (Exception) result[0];
		}
		if (result[0] != null) {
			throw (Error) result[0];
		}
	}

	/** Paints n frames, one every 1000 / frameRate ms as the game's loop does. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			long start = System.currentTimeMillis();
			canvas.paint(screen.getGraphics());
			pause(1000 / PlaneGameCanvas.frameRate - (System.currentTimeMillis() - start));
		}
	}

	/** Paints n frames back to back, each with a new Graphics as the emulator gives paint. */
	static void fastFrames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(screen.getGraphics());
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static void pause(long ms) {
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
