/*
 * Pressing the right soft key on the title must set exitState to 1 and stop the player, and after
 * one frame no more frames may run.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class ExitTest {

	@Test
	public void rightSoftKeyOnTitleEndsTheLoopAndTheMusic() {
		Game game = Phone.start();
		assertEquals(Player.STARTED, game.soundPlayer.getState());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, GameEngine.exitState);
		Phone.frames(1);
		int tick = GameCanvas.frameTick;
		Phone.frames(3);
		assertEquals(tick, GameCanvas.frameTick);
		assertEquals(0, game.soundPlayer.getState());
	}
}
