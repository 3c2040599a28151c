import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LanguageTest {

	private static int savedLanguage() throws Exception {
		GameCanvas.openRecordStore();
		int index = GameCanvas.loadByte(1);
		GameCanvas.closeRecordStore();
		return index;
	}

	@Test
	public void chosenLanguageIsSavedAndReadAtTheNextStart() throws Exception {
		Game game = Phone.boot();
		// Only languages whose text file exists are offered, and codes stay aligned with names.
		assertEquals(Game.STATE_LANGUAGE, GameCanvas.gameState);
		assertArrayEquals(new String[]{"English", "Deutsch", "Francais"}, game.menuItems);
		assertEquals("de", GameCanvas.languageCodes[1]);
		assertNull(GameCanvas.gameTexts);
		// The first language must be chosen: the right soft key leaves the pop-up up.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(Game.STATE_LANGUAGE, GameCanvas.gameState);

		Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.FIRE));
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
		assertEquals(1, GameCanvas.currentLanguage);
		assertEquals("Ton", GameCanvas.gameTexts[1]);
		assertEquals("Menü", GameCanvas.commandTexts[0]);
		assertEquals(1, savedLanguage());

		// A later start: the loop ends, and the phone starts the MIDlet anew.
		GameEngine.exitState = 1;
		Phone.frames(2);
		GameEngine.exitState = 0;
		LodeRunner.display = null;
		GameCanvas.currentLanguage = 0;
		GameCanvas.gameTexts = null;
		LodeRunner.instance.startApp();
		game = Phone.game = LodeRunner.gameLoop;
		Phone.frames(3);
		assertNull(game.menuItems);
		assertEquals(Game.STATE_TITLE, GameCanvas.gameState);
		assertEquals(1, GameCanvas.currentLanguage);
		assertEquals("Ton", GameCanvas.gameTexts[1]);

		// The Language menu item switches later.
		Phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.FIRE));
		assertEquals(Game.STATE_LANGUAGE, GameCanvas.gameState);
		Phone.press(Phone.key(Canvas.FIRE));
		assertEquals(0, GameCanvas.currentLanguage);
		assertEquals("Sound", GameCanvas.gameTexts[1]);
		assertEquals(0, savedLanguage());
	}
}
