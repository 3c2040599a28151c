/*
 * Runs the whole program on one thread: run loads images, fonts, languages and sound, then either
 * restores the saved language or puts up the language pop-up, and loops until GameEngine.exitState
 * turns non-zero. Each frame turns the held keys into fresh presses and hands them to handleKeys,
 * which acts by gameState. In a pop-up, choose acts on the cursor, and openPopup and closePopup
 * set the slide fields. draw then paints the page or the title and the menu bar into the back
 * buffer before it is shown. The state it works on lives in GameCanvas fields, which the tests
 * read directly.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * The game loop and its screens: the title, the pop-up menus (main menu, sound, language) and the
 * text pages (help, about, credits).
 */
public class Game extends GameCanvas implements Runnable {

	// gameState values
	public static final int STATE_TITLE = 0;
	public static final int STATE_PAGE = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_SOUND = 3;
	public static final int STATE_LANGUAGE = 4;

	// keyFlags bits: up or 2, down or 8, and fire, 5 or the left soft key
	private static final int KEYS_UP = 0x20000 | 0x0004;
	private static final int KEYS_DOWN = 0x80000 | 0x0100;
	/**
	 * Because KEY_MENU_LEFT is in the select set, the left soft key inside a pop-up picks the
	 * highlighted item just as fire does.
	 */
	private static final int KEYS_SELECT = 0x100000 | 0x0020 | KEY_MENU_LEFT;

	/**
	 * Keys held in the previous frame, so that only newly pressed keys count as presses.
	 */
	private int lastKeys = 0;

	public void run() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		try {
			groundTile = Image.createImage("/ground.png");
			borderImage = Image.createImage("/border.png");
			markerImage = Image.createImage("/marker.png");
		} catch (IOException ex) {
		}
		colorIndex = 3;
		loadFonts();
		loadLanguages();
		// A demo build is known before isStoreEmpty picks the store's name.
		loadDemoMessage(currentLanguage);
		soundMode = 1;
		soundPlayer = new MidiPlayer(soundResourceNames);
		// A non-empty store holds the language chosen before, in record 1. With no store and a
		// single language there is nothing to choose, so it is selected at once. Otherwise
		// gameTexts stays null until the pop-up's choice.
		if (!isStoreEmpty()) {
			try {
				openRecordStore();
				currentLanguage = loadByte(1);
			} catch (RecordStoreException ex) {
			}
			closeRecordStore();
			selectLanguage(currentLanguage);
		} else if (languageCount > 1)
			openPopup(STATE_LANGUAGE, languageNames);
		else
			selectLanguage(currentLanguage);
		playSound(1, 1);
		while (GameEngine.exitState == 0) {
			int keys = consumeKeys();
			// If DOWN is held for three frames, pressed has its bit only in the first frame and is
			// 0 in the others, so the cursor moves one step.
			int pressed = keys & ~lastKeys;
			lastKeys = keys;
			if (pressed != 0)
				handleKeys(pressed);
			draw(backGraphics);
			repaint();
			serviceRepaints();
			// The tests wait on this count to know that frames have run.
			frameTick++;
			try {
				// A 50 ms pause per frame gives at most 20 frames a second.
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
	}

	public void exitGame() {
		stopSound();
		GameEngine.exitState = 1;
	}

	private void handleKeys(int pressed) {
		if (gameState == STATE_TITLE) {
			// Keys wait while a closing pop-up slides out.
			if (menuItems != null)
				return;
			if ((pressed & KEY_MENU_LEFT) != 0)
				openPopup(STATE_MENU, new String[]{gameTexts[1], gameTexts[2], gameTexts[3], gameTexts[4], gameTexts[5]});
			else if ((pressed & KEY_MENU_RIGHT) != 0)
				exit();
		} else if (gameState == STATE_PAGE) {
			// Down stops once the last line is in view: with 20 lines and 10 visible, messageIndex
			// goes no higher than 10. messageCount is set by draw, so it is one frame old here.
			if ((pressed & KEYS_UP) != 0 && messageIndex > 0)
				messageIndex--;
			if ((pressed & KEYS_DOWN) != 0 && messageIndex + messageCount < messageLines.length)
				messageIndex++;
			if ((pressed & KEY_MENU_RIGHT) != 0)
				gameState = STATE_TITLE;
		} else {
			if ((pressed & KEYS_UP) != 0 && cursor > 0)
				cursor--;
			// The cursor is clamped at both ends, so extra presses past the first or last item do
			// nothing.
			if ((pressed & KEYS_DOWN) != 0 && cursor < menuItems.length - 1)
				cursor++;
			if ((pressed & KEYS_SELECT) != 0)
				choose();
			// The first language must be chosen, not closed.
			else if ((pressed & KEY_MENU_RIGHT) != 0 && gameTexts != null)
				closePopup();
		}
	}

	private void choose() {
		if (gameState == STATE_MENU) {
			if (cursor == 0)
				openPopup(STATE_SOUND, new String[]{gameTexts[6], gameTexts[7], gameTexts[8], gameTexts[9]});
			else if (cursor == 4)
				openPopup(STATE_LANGUAGE, languageNames);
			else {
				// Cursor 1, 2 and 3 pick help, about and credits, which are items 2 to 4 of the
				// main menu.
				messageLines = cursor == 1 ? helpLines : cursor == 2 ? aboutLines : creditsLines;
				messageIndex = 0;
				menuItems = null;
				// The pop-up is removed at once with no slide-out, so the page is not covered.
				slideStep = -1;
				gameState = STATE_PAGE;
			}
			// A main menu choice never closes the pop-up here, because it either opens another one
			// or the page.
			return;
		}
		if (gameState == STATE_SOUND) {
			if (cursor == 0) {
				stopSound();
				soundMode = 0;
			} else {
				soundMode = 1;
				// Cursor 1 to 3 are Low, Medium and High, and that level is passed to applyVolume.
				applyVolume(cursor);
				playSound(1, 1);
			}
		} else {
			// The menu items are languageNames, so the cursor is the language index.
			currentLanguage = cursor;
			selectLanguage(cursor);
		}
		closePopup();
	}

	private void openPopup(int state, String[] items) {
		gameState = state;
		menuItems = items;
		cursor = 0;
		// Starting at step 0 with speed 1 slides the pop-up in.
		slideStep = 0;
		slideSpeed = 1;
	}

	private void closePopup() {
		gameState = STATE_TITLE;
		// A negative step is replaced by 6 so that counting down with speed -1 has steps to run. A
		// pop-up still sliding in keeps its current step.
		if (slideStep < 0)
			slideStep = 6;
		slideSpeed = -1;
	}

	private void draw(Graphics g) {
		// The clip is reset so that the fill covers the whole buffer, whatever clip the last
		// drawing left.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(palette[0]);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int barY = screenHeight - menuHeight;
		int lineHeight = fontHeight();
		if (gameState == STATE_PAGE) {
			// This recomputes the number of lines that fit above the bar, which handleKeys uses as
			// its scroll limit.
			messageCount = barY / lineHeight;
			// Lines sit in a 138-pixel column centred on the screen; a 176-pixel screen puts its
			// left edge at 19.
			for (int i = 0; i < messageCount && messageIndex + i < messageLines.length; i++)
				drawText(g, messageLines[messageIndex + i], (screenWidth - 138) / 2, i * lineHeight);
			// A null label leaves the left soft key with no label on a page.
			setCommandLabel(0, null);
			setCommandLabel(1, commandTexts[2]);
			drawMenuBar(g, barY, true);
			return;
		}
		// gameTexts is null until the first language is chosen, so only the bar and any pop-up are
		// drawn then.
		if (gameTexts != null) {
			String[] title = wrapString(screenWidth - 8, gameTexts[0]);
			for (int i = 0; i < title.length; i++)
				drawText(g, title[i], (screenWidth - stringWidth(title[i])) / 2, screenHeight / 3 + i * lineHeight);
			setCommandLabel(0, commandTexts[0]);
			setCommandLabel(1, commandTexts[1]);
		}
		drawMenuBar(g, barY, false);
	}
}
