/*
 * Drives the title's main menu with key presses and checks the state fields after each press. It
 * covers the soft key labels, cursor steps, a help page, the slide-out of a closed pop-up, and the
 * key flags of the two secret sequences.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	/**
	 * All tests share one started MIDlet, so each one expects the title on entry and leaves the
	 * game there.
	 */
	static Game game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	@Test
	public void titleShowsBarLabelsAndLoopsTitleTrack() {
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
		assertEquals(GameCanvas.commandTexts[0], game.leftCommand.getLabel());
		assertEquals(GameCanvas.commandTexts[1], game.rightCommand.getLabel());
		// The ground tiles of the bar are drawn into the back buffer.
		int[] pixel = new int[1];
		GameCanvas.backBuffer.getRGB(pixel, 0, 1, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 2, 1, 1);
		// The mid-screen pixel two rows above the bottom must have the ground tile's colour, with
		// the alpha byte masked off.
		assertEquals(0x8B4A1C, pixel[0] & 0xFFFFFF);
		assertEquals(1, MidiPlayer.currentTrack);
		assertEquals(Player.STARTED, game.soundPlayer.getState());
	}

	@Test
	public void menuMovesOneStepPerPressAndOpensHelp() {
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(Game.STATE_MENU, GameCanvas.gameState);
		assertArrayEquals(new String[]{"Sound", "Help", "About", "Credits", "Language"}, game.menuItems);
		assertEquals(0, game.cursor);
		// KEY_NUM8 counts as down and moves the cursor from 0 to 1. The held DOWN then makes it 2
		// once, not once per frame.
		Phone.press(Canvas.KEY_NUM8);
		// A key held for several frames moves the cursor once.
		game.keyPressed(Phone.key(Canvas.DOWN));
		Phone.frames(3);
		game.keyReleased(Phone.key(Canvas.DOWN));
		Phone.frames(2);
		assertEquals(2, game.cursor);
		// KEY_NUM2 counts as up, giving 1. The second UP press below is clamped at 0.
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(1, game.cursor);
		Phone.press(Phone.key(Canvas.UP));
		Phone.press(Phone.key(Canvas.UP));
		assertEquals(0, game.cursor);
		Phone.press(Phone.key(Canvas.DOWN));
		// From cursor 1, KEY_NUM5 selects Help.
		Phone.press(Canvas.KEY_NUM5);

		assertEquals(Game.STATE_PAGE, GameCanvas.gameState);
		assertSame(GameCanvas.helpLines, GameCanvas.messageLines);
		assertNull(game.menuItems);
		assertEquals("Back", game.rightCommand.getLabel());
		Phone.press(Phone.key(Canvas.DOWN));
		assertEquals(1, GameCanvas.messageIndex);
		Phone.press(Phone.key(Canvas.UP));
		Phone.press(Phone.key(Canvas.UP));
		assertEquals(0, GameCanvas.messageIndex);

		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
		assertEquals("Exit", game.rightCommand.getLabel());
	}

	@Test
	public void rightSoftKeySlidesTheMenuOut() {
		Phone.press(Phone.LEFT_SOFT);
		// Eight frames let the slide-in finish before the pop-up is closed.
		Phone.frames(8);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
		// The items stay set while the pop-up slides out. Only after the slide are they null and
		// slideStep -1.
		assertNotNull(game.menuItems);
		Phone.frames(8);
		assertNull(game.menuItems);
		assertEquals(-1, game.slideStep);
	}

	@Test
	public void lastKeyOfASecretSequenceSetsNoBit() {
		int[] first = {Canvas.KEY_POUND, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_STAR};
		for (int i = 0; i < first.length; i++)
			game.keyPressed(first[i]);
		assertTrue(GameCanvas.sequenceDone[0]);
		// After the four keys of the first sequence, three of the masked bits are set and the
		// star's bit 0x0400 is not.
		assertEquals(0x0800 | 0x0020 | 0x0040, GameCanvas.keyFlags & 0x0C60);
		for (int i = 0; i < first.length; i++)
			game.keyReleased(first[i]);
		Phone.frames(2);
		// Once all keys are released, no flag is left set.
		assertEquals(0, GameCanvas.keyFlags);

		int[] second = {Canvas.KEY_POUND, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_POUND, Canvas.KEY_STAR};
		for (int i = 0; i < second.length; i++)
			game.keyPressed(second[i]);
		assertTrue(GameCanvas.sequenceDone[1]);
		assertEquals(0, GameCanvas.keyFlags & 0x0400);
		// Once done, the first sequence no longer swallows the star.
		game.keyPressed(Canvas.KEY_STAR);
		assertEquals(0x0400, GameCanvas.keyFlags & 0x0400);
		// This clears any key still held so that later tests start with no keys down.
		game.resetKeyState();
	}
}
