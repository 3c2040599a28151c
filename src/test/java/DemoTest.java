import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DemoTest {

	@Test
	public void nonEmptyDemoMessageMakesADemo() {
		Game game = Phone.start();
		assertFalse(GameCanvas.isDemo);
		assertEquals("Lode Runner", game.wrapString(170, "Lode Runner")[0]);
		// The test lang.txt has a message for fr, the third language.
		Phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.FIRE));
		Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.DOWN));
		Phone.press(Phone.key(Canvas.FIRE));
		assertEquals(2, GameCanvas.currentLanguage);
		assertTrue(GameCanvas.isDemo);
		assertEquals("Demo", GameCanvas.demoMessage);
		assertEquals("Demo Lode Runner", game.wrapString(170, "Lode Runner")[0]);
		// Demo saves go to a store of their own.
		assertTrue(GameCanvas.isStoreEmpty());
		assertEquals("lrdxdemo", GameCanvas.recordStoreName);
		// A saved choice is found again by a later check, in the same store.
		game.selectLanguage(2);
		assertFalse(GameCanvas.isStoreEmpty());
		assertEquals("lrdxdemo", GameCanvas.recordStoreName);
	}
}
