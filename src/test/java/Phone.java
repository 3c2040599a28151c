import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the phone does, in MicroEmulator with no window, and presses its keys.
 * Each test class runs in a JVM of its own, so each starts the MIDlet once.
 */
public class Phone {

	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;

	public static Game game;

	// A first start: the test lang.txt offers more than one language, so its pop-up is up.
	public static Game boot() {
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "LodeRunner"});
		game = LodeRunner.gameLoop;
		frames(2);
		return game;
	}

	// Boots and chooses English, the first language, which brings up the title
	public static Game start() {
		boot();
		press(key(Canvas.FIRE));
		frames(8);
		return game;
	}

	public static int key(int gameAction) {
		return game.getKeyCode(gameAction);
	}

	// Waits until the loop has run n more frames, or a second has passed
	public static void frames(int n) {
		int end = GameCanvas.frameTick + n;
		long deadline = System.currentTimeMillis() + 1000;
		while (GameCanvas.frameTick < end && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
			}
		}
	}

	public static void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		frames(2);
	}
}
