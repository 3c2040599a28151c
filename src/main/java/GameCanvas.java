/*
 * A full-screen MIDP canvas that holds the game's shared input, drawing, text and save-data state,
 * mostly in static fields. Key presses become bits in keyFlags, and releases are queued until
 * consumeKeys reads them. paint only copies backBuffer; drawMenuBar and drawMessageBox draw the
 * soft-key boxes and a sliding menu from 8-pixel marker cells. Text comes from per-language
 * resource files and is wrapped with the bitmap fonts, so loadFonts must run before drawText or
 * wrapText. Settings go to a record store that must be opened with openRecordStore before any save
 * or load call, and closed afterwards.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas {

	// Key flag constants
	public static final int KEY_MENU_LEFT = 0x200000;
	/**
	 * The two soft-key bits sit above the digit bits (0x0001 to 0x0200) and the game-action bits
	 * (0x10000 to 0x100000), so all of them can be tested independently in keyFlags.
	 */
	public static final int KEY_MENU_RIGHT = 0x400000;
	/**
	 * Star and pound take the two bits just above the ten digit bits.
	 */
	private static final int FLAG_STAR = 0x0400;
	private static final int FLAG_POUND = 0x0800;

	public DataInputStream dataInput;
	public DataOutputStream dataOutput;
	public MidiPlayer soundPlayer;
	public String[] menuItems;
	/**
	 * Index into menuItems of the row marked with ">". Each row is drawn 12 pixels below the
	 * previous one.
	 */
	public int cursor;
	/**
	 * -1 means no slide is running. Values 0 to 6 are the slide's progress in sixths, and
	 * drawMessageBox advances it by slideSpeed on each call.
	 */
	public int slideStep = -1;
	/**
	 * A positive value opens the menu box and a negative value closes it. A closing slide clears
	 * menuItems when it ends.
	 */
	public int slideSpeed = 0;
	/**
	 * Read by bobOffset to animate the menu cursor.
	 */
	public static int frameTick = 0;
	public int soundMode;

	public static int screenWidth;
	public static int screenHeight;
	public static int lifeCount;
	public static int levelCount;
	public static int goldCount;
	public static int enemyCount;
	public static int score;
	public static int bonus;
	public static int gameState = 0;
	public static String[] messageLines;
	public static int messageIndex = 0;
	public static int messageCount;
	public static String[] gameTexts;
	public static String[] commandTexts;
	public static String[] helpLines;
	public static String[] aboutLines;
	public static String[] creditsLines;
	public static String[] demoTexts;
	/**
	 * paint copies this whole image to the screen. While it is null, nothing is drawn.
	 */
	public static Image backBuffer = null;
	public static Graphics backGraphics;

	public int pendingKey = -1;

	public Image[] logoImages = new Image[2];
	public Image[] frameImages;
	public static Image backgroundImage;
	public static Image wallTile;
	public static Image brickTile;
	public static Image ladderTile;
	public static Image groundTile;
	public static Image ropeTile;
	public static Image goldTile;
	public static Image playerImage;
	public static Image enemyImage;
	public static Image holeImage;
	public static Image[] altImages = new Image[2];
	public static Image markerImage;
	public static Image borderImage;
	public static Image digitImage;
	public static Image iconImage;

	/**
	 * drawMenuBar indexes palette with this value, so it must hold 0 to 4 before the bar is drawn.
	 */
	public static int colorIndex = -1;
	/**
	 * Height of the soft-key bar in pixels. The filled box is menuHeight - 5 tall, and its side
	 * markers repeat menuHeight / 8 times.
	 */
	public static int menuHeight = 22;

	// Color palette
	public static final int[] palette = {
		rgb(255, 255, 255), // white
		rgb(237, 190, 157), // sand
		rgb(148, 196, 218), // misty blue
		rgb(236, 202, 121), // gold
		rgb(182, 255, 222)  // mint
	};

	private int leftMargin = 3;
	private int rightMargin = 3;

	public Command leftCommand = null;
	public Command rightCommand = null;

	public static int keyFlags;
	public int[] keyHeld = new int[11];

	// Secret key sequences: #56* and #56#*
	public static final int[][] KEY_SEQUENCES = {
		{KEY_POUND, KEY_NUM5, KEY_NUM6, KEY_STAR},
		{KEY_POUND, KEY_NUM5, KEY_NUM6, KEY_POUND, KEY_STAR}
	};
	/**
	 * For each secret sequence, the number of its keys matched so far.
	 */
	public static int[] sequenceProgress = new int[KEY_SEQUENCES.length];
	/**
	 * Set once a sequence is completed. A done sequence no longer advances.
	 */
	public static boolean[] sequenceDone = new boolean[KEY_SEQUENCES.length];

	/**
	 * Up to three key releases that keyReleased queues and consumeKeys applies. This way a key
	 * pressed and released between two reads is still reported once.
	 */
	public int[] pendingReleases = new int[3];

	// Sound resource names
	public final String[] soundResourceNames = {"title_f", "title", "main_f", "main", "bonus_f", "bonus", "goal_f",
			"goal", "miss_f", "miss", "game_over_f", "game_over", "ending_f", "ending"};

	public static BitmapFont[] fonts;
	/**
	 * For each name, loadFonts reads "/name.png" and "/name.bin".
	 */
	public static String[] fontNames = new String[]{"font1", "font2", "font3"};
	public static int currentFont;
	/**
	 * Extra pixels added after each character, indexed like fonts.
	 */
	public static final int[] fontSpacing = new int[]{1, -2, -1};
	public static final int[] volumeLevels = new int[]{30, 60, 90};
	public static int languageCount;
	public static String[] languageCodes;
	public static String[] languageNames;
	public static boolean initialized;
	public static int currentLanguage = 0;
	public static TextResource textResource = null;
	public static boolean isDemo = false;
	public static String demoMessage;
	/**
	 * In demo mode, isStoreEmpty appends "demo", so demo data goes to a separate store.
	 */
	public static String recordStoreName = "lrdx";
	private static RecordStore recordStore = null;

	static {
		byte[][] tables = {null, null, {0, 0, 0, -1, -8, -98, -12, -30, 1, -55, -70, 1, -1, -1, -1},
				{0, 0, 0, 41, -42, -116, 33, -75, -124, 18, -116, 117, -1, -1, -1},
				{0, 0, 0, -5, -20, -58, -17, -50, -124, -50, -91, 123, -1, -1, -1}};
	}

	public GameCanvas() {
		resetKeyState();
	}

	/**
	 * Side 0 is the left (OK) command and side 1 is the right (BACK) command. A null label drops
	 * the command, an equal label keeps the existing Command, and a different label replaces it.
	 * drawMenuBar reads the labels back from these objects.
	 */
	public final void setCommandLabel(int side, String label) {
		if (side == 0) {
			if (label == null)
				leftCommand = null;
			else if (leftCommand == null)
				leftCommand = new Command(label, Command.OK, 0);
			else if (!leftCommand.getLabel().equals(label)) {
				this.removeCommand(leftCommand);
				leftCommand = new Command(label, Command.OK, 0);
			}
		}
		// For the right side, a null label also removes the command from the canvas and returns
		// early.
		if (side == 1) {
			if (label == null) {
				if (rightCommand != null)
					this.removeCommand(rightCommand);
				rightCommand = null;
				return;
			} else if (rightCommand == null)
				rightCommand = new Command(label, Command.BACK, 1);
			else if (!rightCommand.getLabel().equals(label)) {
				this.removeCommand(rightCommand);
				rightCommand = new Command(label, Command.BACK, 1);
			}
		}
	}

	/**
	 * Takes the snapshot before applying the queued releases, so the caller still sees keys
	 * released since the last call. The releases then clear their bits for the next call.
	 */
	public final int consumeKeys() {
		int flags = keyFlags;
		for (int i = 0; i < pendingReleases.length; i++) {
			if (pendingReleases[i] != 0)
				setKeyFlag(pendingReleases[i], false);
			pendingReleases[i] = 0;
		}
		// Soft-key bits are cleared on every read, so a menu key acts once even while it is held.
		if ((keyFlags & KEY_MENU_LEFT) != 0)
			keyFlags &= ~KEY_MENU_LEFT;
		if ((keyFlags & KEY_MENU_RIGHT) != 0)
			keyFlags &= ~KEY_MENU_RIGHT;
		return flags;
	}

	public final void resetKeyState() {
		keyFlags = 0;
		for (int i = 0; i < keyHeld.length; i++) {
			keyHeld[i] = 0;
		}
	}

	public void paint(Graphics g) {
		if (backBuffer == null)
			return;
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawMenuBar(Graphics g, int y, boolean pattern) {
		int pos;
		// Offsets the 16-pixel border pattern so a tile boundary falls on the screen's center. For
		// example, a width of 176 gives 88 % 16 - 16 = -8, so tiles start at -8, 8, ... and 88 is
		// a boundary.
		int tileOffset = (screenWidth / 2) % 16 - 16;
		if (pattern) {
			pos = tileOffset;
			while (pos < screenWidth) {
				g.drawImage(borderImage, pos, y, Graphics.TOP | Graphics.LEFT);
				pos += 16;
			}
		} else {
			// Aligns the 40x20 ground tiles to a 20-pixel grid counted from screenHeight -
			// menuHeight. For example, height 208, menuHeight 22 and y 186 give pos = 186 - 6 =
			// 180.
			pos = y - (screenHeight - menuHeight) % 20;
			// The extra +1 column covers a partial tile at the right edge.
			for (int x = 0; x < screenWidth / 40 + 1; x++) {
				g.drawImage(groundTile, x * 40, pos, Graphics.TOP | Graphics.LEFT);
				g.drawImage(groundTile, x * 40, pos + 20, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(palette[colorIndex]);
		int textY = y + 5 + 2;
		// One width is shared by both boxes, so the left and right boxes always match.
		int boxWidth = 0;
		if (leftCommand != null)
			boxWidth = stringWidth(leftCommand.getLabel());
		if (rightCommand != null)
			boxWidth = Math.max(boxWidth, stringWidth(rightCommand.getLabel()));
		boxWidth += 9;
		// Rounds the box edge up to the next border-tile boundary, adding a full 16 when already
		// aligned. For example, label 30 gives 39, and with tileOffset = -8, 39 + 1 = 40, which
		// ends at 32.
		if (pattern)
			boxWidth += 16 - (boxWidth + tileOffset) % 16;
		else
			boxWidth += 4;
		// While a menu list is set, it replaces both soft-key boxes.
		if (menuItems == null) {
			int i;
			if (leftCommand != null) {
				// Column 0 cells form the top edge. The test stops them before the corner cell at
				// boxWidth - 8. For example, a width of 40 draws cells at 0, 8, 16 and 24, and the
				// corner goes at 32.
				for (i = 0; i < boxWidth / 8; i++) {
					if (i * 8 <= boxWidth - 8 - 1)
						drawMarker(g, i * 8, y, 0);
				}
				for (i = 1; i <= menuHeight / 8; i++)
					drawMarker(g, boxWidth - 8, y + 8 * i, 3);
				drawMarker(g, boxWidth - 8, y, 1);
				// drawMarker leaves the clip on its last 8x8 cell, so the clip is reset before the
				// fill and the text.
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(0, y + 5, boxWidth - 5, menuHeight - 5);
				drawText(g, leftCommand.getLabel(), leftMargin, textY);
			}
			if (rightCommand != null) {
				// Mirrors the left box from the right screen edge, using corner column 2.
				for (i = 0; i < boxWidth / 8; i++) {
					if (i * 8 <= boxWidth - 8 - 1)
						drawMarker(g, screenWidth - 8 * (i + 1), y, 0);
				}
				for (i = 1; i <= menuHeight / 8; i++)
					drawMarker(g, screenWidth - boxWidth - 3, y + 8 * i, 3);
				drawMarker(g, screenWidth - boxWidth, y, 2);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(screenWidth - boxWidth + 5, y + 5, boxWidth - 5, menuHeight - 5);
				drawTextRight(g, rightCommand.getLabel(), screenWidth - rightMargin, textY);
			}
		} else
			drawMessageBox(g, y);
	}

	/**
	 * The width comes from the widest "> item" plus 13 pixels. The rows stack upward from y, so
	 * the last row ends up 7 pixels below y.
	 */
	public final void drawMessageBox(Graphics g, int y) {
		int boxWidth = 0;
		int i;
		for (i = 0; i < menuItems.length; i++)
			boxWidth = Math.max(boxWidth, stringWidth("> " + menuItems[i]));
		boxWidth += 8 + 5;
		int y0 = y - (menuItems.length - 1) * 12;
		if (slideStep >= 0) {
			// During a slide, the top moves from the screen bottom toward its target and the width
			// scales with the same fraction. For example, step 3, y0 100 and height 208 give y0 =
			// 100 + 108 * 3 / 6 = 154, at half the width.
			y0 += (screenHeight - y0) * (6 - slideStep) / 6;
			boxWidth = boxWidth * slideStep / 6;
			// Advances after this frame's geometry is computed, so each call draws one step.
			slideStep += slideSpeed;
		}
		int topY = y0 + 8;
		for (int x = 0; x < boxWidth / 8; x++) {
			if (x * 8 <= boxWidth - 8 - 1)
				drawMarker(g, x * 8, y0, 0);
		}
		int boxRight = boxWidth - 8;
		// The right edge runs down to the bottom of the screen, not just to the last row.
		for (; topY < screenHeight; topY += 8)
			drawMarker(g, boxRight, topY, 3);
		drawMarker(g, boxRight, y0, 1);
		// Clipping to the interior cuts off text that is wider than the box while it slides.
		g.setClip(0, y0 + 5, boxWidth - 5, screenHeight - y0 - 5);
		g.fillRect(0, y0 + 5, boxWidth - 5, screenHeight - y0 - 5);
		int textY = y0 + 5 + 2;
		for (i = 0; i < menuItems.length; i++)
			drawText(g, menuItems[i], leftMargin + 10, textY + i * 12);
		// With range 2 and speed 3, bobOffset switches between 1 and 0 every three ticks, so the
		// ">" nudges right and back.
		drawText(g, ">", leftMargin + bobOffset(2, 3), textY + cursor * 12);
		g.setClip(0, 0, screenWidth, screenHeight);
		// Ends the slide at 6 (fully open) or 0 (closed). With no slide running (-1) this branch
		// also runs, which simply keeps slideSpeed at 0.
		if (slideStep >= 6 || slideStep <= 0) {
			slideStep = -1;
			if (slideSpeed < 0)
				menuItems = null;
			slideSpeed = 0;
		}
	}

	/**
	 * Gives a triangle wave over frameTick. For range 4 and speed 1, ticks 0 to 3 give |0-2|-1,
	 * |1-2|-1, |2-2|-1, |3-2|-1 = 1, 0, -1, 0.
	 */
	public final int bobOffset(int range, int speed) {
		return Math.abs(frameTick / speed % range - range / 2) - range / 4;
	}

	/**
	 * Always draws with fonts[0], while stringWidth measures with currentFont. Widths match the
	 * drawn text only while currentFont is 0.
	 */
	public static void drawText(Graphics g, String text, int x, int y) {
		fonts[0].drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawTextRight(Graphics g, String text, int x, int y) {
		fonts[0].drawString(g, text, x, y, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Shows the given column of an 8-pixel-wide strip. The clip limits drawing to one cell, and the
	 * image is shifted left by column * 8.
	 */
	public static final void drawMarker(Graphics g, int x, int y, int column) {
		g.setClip(x, y, 8, 8);
		g.drawImage(markerImage, x - column * 8, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Each sequence advances only when the key equals its next expected key, and any other key
	 * resets its progress to 0. Finishing #56* or #56#* turns keyCode into 0, so the final star
	 * sets no flag.
	 */
	public void keyPressed(int keyCode) {
		for (int i = 0; i < KEY_SEQUENCES.length; i++) {
			if (!sequenceDone[i] && keyCode == KEY_SEQUENCES[i][sequenceProgress[i]]) {
				sequenceProgress[i]++;
				if (sequenceProgress[i] == KEY_SEQUENCES[i].length) {
					sequenceProgress[i] = 0;
					sequenceDone[i] = true;
					keyCode = 0;
				}
			} else
				sequenceProgress[i] = 0;
		}
		// A swallowed key (0) reaches the default branch of setKeyFlag and sets no bit.
		setKeyFlag(keyCode, true);
	}

	/**
	 * Soft keys are remapped away from -6 and -7, so their release never reaches the soft-key
	 * cases in setKeyFlag. consumeKeys clears those bits itself.
	 */
	public final void keyReleased(int keyCode) {
		// left soft key
		if (keyCode == -6)
			keyCode = 21;
		// right soft key
		if (keyCode == -7)
			keyCode = 22;
		// If all three slots are full, this release is dropped.
		for (int i = 0; i < pendingReleases.length; i++) {
			if (pendingReleases[i] == 0) {
				pendingReleases[i] = keyCode;
				return;
			}
		}
	}

	/**
	 * Known key codes (soft keys, star, pound, digits) are matched first. Only other codes are
	 * mapped through getGameAction, so a digit key never sets a direction or fire bit.
	 */
	private void setKeyFlag(int keyCode, boolean pressed) {
		int gameAction = 0;
		// getGameAction throws IllegalArgumentException for a code the device does not know, such
		// as 0. The action then stays 0 and no bit changes.
		try {
			gameAction = this.getGameAction(keyCode);
		} catch (Exception ex) {
		}
		switch (keyCode) {
		case -7: // right soft key
			if (pressed)
				keyFlags |= KEY_MENU_RIGHT;
			else
				keyFlags &= ~KEY_MENU_RIGHT;
			return;
		case -6: // left soft key
			if (pressed)
				keyFlags |= KEY_MENU_LEFT;
			else
				keyFlags &= ~KEY_MENU_LEFT;
			return;
		case KEY_POUND:
			if (pressed)
				keyFlags |= FLAG_POUND;
			else
				keyFlags &= ~FLAG_POUND;
			return;
		case KEY_STAR:
			if (pressed)
				keyFlags |= FLAG_STAR;
			else
				keyFlags &= ~FLAG_STAR;
			return;
		case KEY_NUM0:
			if (pressed)
				keyFlags |= 0x0001;
			else
				keyFlags &= ~0x0001;
			break;
		case KEY_NUM1:
			if (pressed)
				keyFlags |= 0x0002;
			else
				keyFlags &= ~0x0002;
			break;
		case KEY_NUM2:
			if (pressed)
				keyFlags |= 0x0004;
			else
				keyFlags &= ~0x0004;
			break;
		case KEY_NUM3:
			if (pressed)
				keyFlags |= 0x0008;
			else
				keyFlags &= ~0x0008;
			break;
		case KEY_NUM4:
			if (pressed)
				keyFlags |= 0x0010;
			else
				keyFlags &= ~0x0010;
			break;
		case KEY_NUM5:
			if (pressed)
				keyFlags |= 0x0020;
			else
				keyFlags &= ~0x0020;
			break;
		case KEY_NUM6:
			if (pressed)
				keyFlags |= 0x0040;
			else
				keyFlags &= ~0x0040;
			break;
		case KEY_NUM7:
			if (pressed)
				keyFlags |= 0x0080;
			else
				keyFlags &= ~0x0080;
			break;
		case KEY_NUM8:
			if (pressed)
				keyFlags |= 0x0100;
			else
				keyFlags &= ~0x0100;
			break;
		case KEY_NUM9:
			if (pressed)
				keyFlags |= 0x0200;
			else
				keyFlags &= ~0x0200;
			break;
		default:
			switch (gameAction) {
			case Canvas.UP:
				if (pressed)
					keyFlags |= 0x20000;
				else
					keyFlags &= ~0x20000;
				return;
			case Canvas.LEFT:
				if (pressed)
					keyFlags |= 0x10000;
				else
					keyFlags &= ~0x10000;
				return;
			case Canvas.RIGHT:
				if (pressed)
					keyFlags |= 0x40000;
				else
					keyFlags &= ~0x40000;
				return;
			case Canvas.DOWN:
				if (pressed)
					keyFlags |= 0x80000;
				else
					keyFlags &= ~0x80000;
				return;
			case Canvas.FIRE:
				if (pressed)
					keyFlags |= 0x100000;
				else
					keyFlags &= ~0x100000;
				return;
			}
			break;
		}
	}

	/**
	 * Masks each channel to 8 bits and packs the result as 0xRRGGBB. For example, rgb(237, 190,
	 * 157) gives 0xEDBE9D.
	 */
	public static final int rgb(int r, int g, int b) {
		return ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
	}

	public final void stopSound() {
		if (soundMode == 0)
			return;
		soundPlayer.stop();
	}

	/**
	 * A negative sound stops playback. Mode 1 loops and any other mode plays once. With soundMode
	 * 0, soundPlayer is never touched.
	 */
	public final void playSound(int sound, int mode) {
		if (soundMode == 0)
			return;
		if (sound < 0) {
			stopSound();
			return;
		}
		try {
			if (mode == 1)
				soundPlayer.playLoop(sound);
			else
				soundPlayer.playOnce(sound);
		} catch (Exception ex) {
		}
	}

	/**
	 * Failures are swallowed, leaving fonts as far as it was built.
	 */
	public static final void loadFonts() {
		try {
			fonts = new BitmapFont[fontNames.length];
			for (int i = 0; i < fonts.length; i++) {
				fonts[i] = new BitmapFont(null);
				fonts[i].load("/" + fontNames[i] + ".png", "/" + fontNames[i] + ".bin");
				fonts[i].spacing = fontSpacing[i];
			}
			currentFont = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns 0 before loadFonts has created the array.
	 */
	public static final int stringWidth(String text) {
		if (fonts == null)
			return 0;
		return fonts[currentFont].stringWidth(text);
	}

	public static final int fontHeight() {
		if (fonts == null)
			return 10;
		return fonts[currentFont].height;
	}

	// level is 1-based
	public final void applyVolume(int level) {
		int index = level - 1;
		if (soundPlayer != null && index >= 0 && index < volumeLevels.length) {
			soundPlayer.setVolume(volumeLevels[index]);
		}
	}

	public final void exit() {
		stopSound();
		// The flag is set before notifyDestroyed, so other code can see that the exit was
		// requested.
		GameEngine.exitState = 1;
		LodeRunner.getInstance().notifyDestroyed();
	}

	// Reads the language list and keeps only languages whose text file exists
	public final void loadLanguages() {
		try {
			textResource = new TextResource("lang.txt");
		} catch (Exception ex) {
			return;
		}
		try {
			String[] lines = textResource.getSection("lang");
			// The parsed entries are released right after the section is copied out.
			textResource.entries.clear();
			textResource = null;
			languageCodes = new String[lines.length];
			languageNames = new String[lines.length];
			int count = 0;
			Vector available = new Vector();
			// Reading stops at the first empty line. Each line has the form code,name.
			for (int i = 0; i < lines.length && lines[i].length() != 0; i++) {
				// A line without a comma makes substring throw. The outer catch then ends loading
				// and leaves languageCount unchanged.
				int comma = lines[i].indexOf(",");
				languageCodes[count] = lines[i].substring(0, comma);
				languageNames[count] = lines[i].substring(comma + 1, lines[i].length());
				try {
					// getResourceAsStream returns null for a missing file, and closing a stream
					// that wraps null throws. So a language without a text file is skipped, and
					// count does not advance.
					DataInputStream stream = new DataInputStream(getClass()
							.getResourceAsStream("/text__" + languageCodes[count] + ".txt"));
					stream.close();
				} catch (Exception ex) {
					continue;
				}
				available.addElement(languageNames[count]);
				// Because count only advances for kept languages, the next kept code overwrites a
				// skipped one. languageCodes therefore stays index-aligned with the rebuilt
				// languageNames.
				count++;
			}
			languageCount = count;
			// Rebuilt to exactly languageCount entries, whereas languageCodes keeps its longer
			// original length.
			languageNames = new String[languageCount];
			int n = 0;
			Enumeration names = available.elements();
			while (names.hasMoreElements()) {
				languageNames[n] = (String) names.nextElement();
				n++;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * index refers to the compacted lists built by loadLanguages. The help, about and credits
	 * sections are wrapped to 138 pixels, which needs the fonts loaded. The chosen index is saved
	 * as one byte in record 1, and a store failure is ignored.
	 */
	public final void selectLanguage(int index) {
		loadDemoMessage(index);
		String suffix = "__" + languageCodes[index];
		try {
			textResource = new TextResource("/text" + suffix + ".txt");
			currentFont = 0;
			gameTexts = textResource.getSection("game");
			commandTexts = textResource.getSection("cmd");
			helpLines = wrapText(138, textResource.getSection("help"));
			aboutLines = wrapText(138, textResource.getSection("about"));
			creditsLines = wrapText(138, textResource.getSection("credits"));
			demoTexts = textResource.getSection("demo");
			textResource.entries.clear();
			textResource = null;
			System.gc();
			try {
				openRecordStore();
				saveByte(1, (byte) index);
			} catch (Exception ex) {
			}
			closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Matches lines against the code of currentLanguage. Any matching line with a non-empty value
	 * switches isDemo on.
	 */
	public static final void loadDemoMessage(int language) {
		try {
			textResource = new TextResource("lang.txt");
		} catch (Exception ex) {
			return;
		}
		try {
			String[] lines = textResource.getSection("demo");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].indexOf("msg__" + languageCodes[currentLanguage]) != -1) {
					demoMessage = getValue(lines[i]);
					if (demoMessage.length() > 0)
						isDemo = true;
				}
			}
		} catch (Exception ex) {
			// The default message is used only when reading fails and no message was found
			// earlier.
			if (demoMessage == null)
				demoMessage = "Demo is over";
		}
		releaseTextResource();
	}

	public static final void releaseTextResource() {
		if (textResource != null) {
			textResource.entries.clear();
			textResource = null;
		}
	}

	// Returns the part after the first '='
	public static final String getValue(String line) {
		// Without an '=', indexOf gives -1 and the whole line is returned. For example,
		// "key=value" gives "value".
		return line.substring(line.indexOf("=") + 1, line.length());
	}

	public final String[] wrapString(int maxWidth, String text) {
		return wrapText(maxWidth, new String[]{text});
	}

	// Splits text into lines no wider than maxWidth; '|' forces a break,
	// '~' is replaced by the MIDlet version
	public final String[] wrapText(int maxWidth, String[] lines) {
		Vector result = new Vector(lines.length * 2);
		for (int n = 0; n < lines.length; n++) {
			String s = lines[n];
			// The version replaces the tilde and everything after it. If the property is missing,
			// the whole line becomes empty.
			if (s.indexOf('~') != -1) {
				String version = LodeRunner.getInstance().getAppProperty("MIDlet-Version");
				if (version == null)
					s = "";
				else
					s = s.substring(0, s.indexOf('~')) + version;
			}
			if (s.indexOf("Lode Runner") != -1 && isDemo)
				s = "Demo " + s;
			int lineStart = 0;
			int breakPos = 0;
			int lineWidth = 0;
			int length = s.length();
			int pos = 0;
			// Position length is treated as a '|', so the final line is always flushed.
			while (pos <= length) {
				boolean lineFull = false;
				char ch = '|';
				if (pos < length)
					ch = s.charAt(pos);
				// A space or hyphen becomes a break candidate unless it is near the end or
				// followed by ':', '?' or '!'. A hyphen breaks after itself, so it stays on the
				// first line.
				if ((ch == ' ' || ch == '-') && pos < length - 2 && s.charAt(pos + 1) != ':'
						&& s.charAt(pos + 1) != '?' && s.charAt(pos + 1) != '!') {
					breakPos = pos;
					if (ch == '-')
						breakPos = pos + 1;
				}
				if (ch == '|')
					lineFull = true;
				else if ((lineWidth += fonts[currentFont].charWidth(ch) + fontSpacing[currentFont]) > maxWidth)
					lineFull = true;
				if (lineFull) {
					// With no candidate in this line, the text is cut mid-word at pos.
					if (breakPos == lineStart || ch == '|')
						breakPos = pos;
					// Rewinds to the break, so the characters after it are measured again on the
					// next line.
					if (breakPos != lineStart)
						pos = breakPos;
					if (ch == '|' || ch == ' ')
						pos++;
					// For example, with maxWidth 20 and each character 5 pixels including spacing,
					// "ab cd ef" overflows on 'd'. Breaking at the space emits "ab", then "cd" and
					// "ef" follow.
					if (lineStart <= breakPos) {
						result.addElement(s.substring(lineStart, breakPos).trim());
						lineStart = pos;
						breakPos = pos;
					} else {
						lineStart = pos + 1;
						breakPos = pos + 1;
					}
					lineWidth = 0;
					continue;
				}
				pos++;
			}
		}
		String[] wrapped = new String[result.size()];
		for (int i = 0; i < wrapped.length; i++)
			wrapped[i] = (String) result.elementAt(i);
		return wrapped;
	}

	/**
	 * Creates the store if it is missing. This must precede every save or load call.
	 */
	public static final void openRecordStore() throws RecordStoreException {
		recordStore = RecordStore.openRecordStore(recordStoreName, true);
	}

	public static final void closeRecordStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}

	/**
	 * setRecord needs an existing id, so ids at or past the next free id are first padded with
	 * one-byte records.
	 */
	private static void writeRecord(int id, byte[] data) throws RecordStoreException {
		if (id >= recordStore.getNextRecordID())
			ensureRecords(id);
		recordStore.setRecord(id, data, 0, data.length);
	}

	public static final void saveByte(int id, byte value) throws RecordStoreException {
		byte[] data = new byte[1];
		data[0] = value;
		writeRecord(id, data);
	}

	/**
	 * Stored as decimal text, which loadInt parses back. Reading a record written by saveByte this
	 * way would throw NumberFormatException.
	 */
	public static final void saveInt(int id, int value) throws RecordStoreException {
		saveString(id, Integer.toString(value));
	}

	public static final void saveString(int id, String value) throws RecordStoreException {
		writeRecord(id, value.getBytes());
	}

	public static final void saveBytes(int id, byte[] data) throws RecordStoreException {
		writeRecord(id, data);
	}

	public static final byte[] readRecord(int id) throws RecordStoreException {
		return recordStore.getRecord(id);
	}

	public static final String loadString(int id) throws RecordStoreException {
		return new String(readRecord(id));
	}

	public static final byte[] loadBytes(int id) throws RecordStoreException {
		return readRecord(id);
	}

	public static final byte loadByte(int id) throws RecordStoreException {
		// Returns only the first byte of the record.
		return readRecord(id)[0];
	}

	public static final int loadInt(int id) throws RecordStoreException {
		return Integer.parseInt(loadString(id));
	}

	// Adds empty records until the store holds at least count records
	public static final void ensureRecords(int count) throws RecordStoreException {
		while (recordStore.getNumRecords() < count)
			recordStore.addRecord(new byte[1], 0, 1);
	}

	// Returns true when the record store has no saved data or cannot be read
	public static final boolean isStoreEmpty() {
		if (isDemo && !recordStoreName.endsWith("demo"))
			recordStoreName = recordStoreName + "demo";
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore == null || recordStore.getNumRecords() == 0) {
				closeRecordStore();
				return true;
			}
			// Reading record 1 confirms the first saved value exists. A failure counts as empty.
			recordStore.getRecord(1);
		} catch (Exception ex) {
			closeRecordStore();
			return true;
		}
		closeRecordStore();
		return false;
	}
}
