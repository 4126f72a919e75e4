import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 18, run last: it ends the MIDlet.
 */
public class ExitTest {

	@Test
	public void job18ExitStopsTheMenuTrackAndEndsTheMidlet() throws Exception {
		Emulator.on(() -> {
			JobsTest.toMenu();
			JobsTest.choose(4);
			Emulator.press(-7);
			Emulator.fastFrames(1);
		});
		// notifyDestroyed hands the device back to the emulator, which needs its event thread
		Emulator.release();
		JobsTest.choose(5);
		assertFalse(JobsTest.started(5));
		assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
