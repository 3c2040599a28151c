/*
 * A first start must show the Game and run its loop. A second startApp, as on resume, must keep
 * the same Game on the display.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsOneGameWhoseLoopRuns() {
		Game game = Phone.boot();
		assertSame(game, Display.getDisplay(LodeRunner.instance).getCurrent());
		int tick = GameCanvas.frameTick;
		Phone.frames(3);
		assertTrue(GameCanvas.frameTick > tick);
		// A resume calls startApp again and keeps the same Game.
		LodeRunner.instance.startApp();
		assertSame(game, LodeRunner.gameLoop);
		assertSame(game, Display.getDisplay(LodeRunner.instance).getCurrent());
	}
}
