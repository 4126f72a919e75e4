import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * 音乐 - One MIDI player per track: 0 to 3 stages, 4 game over, 5 menu and stage 4, 6 next stage
 * and all clear.
 */
public final class SoundBank {

	public static javax.microedition.media.Player[] players = new javax.microedition.media.Player[7];

	/**
	 * Makes slot index a realized and prefetched MIDI player from the stream. A failure is printed
	 * and leaves the slot empty.
	 */
	public static void load(InputStream in, int index) {
		try {
			javax.microedition.media.Player player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			players[index] = player;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
