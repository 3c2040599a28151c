/*
 * Opens the Sound pop-up from the main menu and checks the mode and player state for Off and a
 * volume level. It also calls playSound and stopSound directly to start and stop the track.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

	static Game game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	/**
	 * The level is how many downs are pressed from cursor 0: 0 is Off and 2 is Medium. The eight
	 * frames let the pop-up slide out.
	 */
	private static void chooseSound(int level) {
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.key(Canvas.FIRE));
		assertEquals(Game.STATE_SOUND, GameCanvas.gameState);
		assertArrayEquals(new String[]{"Off", "Low", "Medium", "High"}, game.menuItems);
		for (int i = 0; i < level; i++)
			Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.FIRE));
		Phone.frames(8);
	}

	@Test
	public void soundMenuMutesAndPlaysAtALevel() {
		chooseSound(0);
		assertEquals(0, game.soundMode);
		assertEquals(0, game.soundPlayer.getState());
		// Muted: nothing plays.
		game.playSound(1, 1);
		assertEquals(0, game.soundPlayer.getState());

		// Medium must start track 1 again and return to the title.
		chooseSound(2);
		assertTrue(game.soundMode != 0);
		assertEquals(1, MidiPlayer.currentTrack);
		assertEquals(Player.STARTED, game.soundPlayer.getState());
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
	}

	@Test
	public void playerStartsAndStopsTracks() {
		game.soundMode = 1;
		game.playSound(1, 0);
		assertEquals(Player.STARTED, game.soundPlayer.getState());
		// A track of -1 stops the player.
		game.playSound(-1, 0);
		assertEquals(0, game.soundPlayer.getState());
		game.playSound(1, 1);
		assertEquals(1, MidiPlayer.currentTrack);
		assertEquals(Player.STARTED, game.soundPlayer.getState());
		game.stopSound();
		assertEquals(0, game.soundPlayer.getState());
	}
}
