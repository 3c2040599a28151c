/*
 * Starts the game on the MIDlet's first start by binding the display, creating a Game, showing it
 * and running it on its own thread; destroying the MIDlet asks that game to exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class LodeRunner extends MIDlet {

	public static Display display = null;
	public static LodeRunner instance;
	public static Game gameLoop;

	public final void pauseApp() { }

	public static final LodeRunner getInstance() { return instance; }

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		gameLoop.exitGame();
	}

	public final void startApp() {
            // startApp runs again on each resume from pause, so this check keeps a second Game and
            // thread from being created.
            if(display != null) return;
            display=Display.getDisplay(this);
            instance = this;
            gameLoop = new Game();
            display.setCurrent(gameLoop);
            new Thread(gameLoop).start();
	}

}
