/*
 * Checks fonts, text wrapping and record storage through GameCanvas helpers. Text is drawn into
 * fresh images, which start white, and the dark columns are measured to see where the glyphs
 * landed and whether the clip held. Records are written and read back, with record numbers chosen
 * so that the gaps get filled.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

	static Game game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	// The columns in which the image has dark (glyph) pixels: first and last
	private static int[] inkColumns(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		// The starting values are {w, -1}, so an image with no ink returns a first column past its
		// last.
		int[] columns = {w, -1};
		for (int i = 0; i < rgb.length; i++) {
			// Only the low byte is tested: a value below 0x80 counts as ink.
			if ((rgb[i] & 0xFF) < 0x80) {
				columns[0] = Math.min(columns[0], i % w);
				columns[1] = Math.max(columns[1], i % w);
			}
		}
		return columns;
	}

	@Test
	public void fontsLoadAndDrawAnchoredLeftOrRight() {
		assertEquals(12, GameCanvas.fontHeight());
		int width = GameCanvas.stringWidth("Exit");
		// The expected width is the four glyph widths plus 4, one pixel of spacing per character.
		assertEquals(GameCanvas.fonts[0].charWidth('E') + GameCanvas.fonts[0].charWidth('x')
				+ GameCanvas.fonts[0].charWidth('i') + GameCanvas.fonts[0].charWidth('t') + 4, width);
		Image image = Image.createImage(100, 20);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 90, 20);
		// Anchored right at 80, the ink must lie between 80 minus the width and column 79, and the
		// caller's 90-pixel clip must survive.
		GameCanvas.drawTextRight(g, "Exit", 80, 2);
		int[] ink = inkColumns(image);
		assertTrue(ink[0] >= 80 - width && ink[1] < 80);
		assertEquals(90, g.getClipWidth());

		image = Image.createImage(100, 20);
		g = image.getGraphics();
		GameCanvas.drawText(g, "Exit", 10, 2);
		ink = inkColumns(image);
		assertTrue(ink[0] >= 10 && ink[1] < 10 + width);
		// A clip cuts the glyphs and is left as it was.
		image = Image.createImage(100, 20);
		g = image.getGraphics();
		// With a clip 12 wide and the text at 10, only columns 10 and 11 may take ink.
		g.setClip(0, 0, 12, 20);
		GameCanvas.drawText(g, "Exit", 10, 2);
		assertTrue(inkColumns(image)[1] < 12);
		assertEquals(12, g.getClipWidth());
	}

	@Test
	public void wrapTextBreaksAtBarsSpacesAndHyphens() {
		// Every wrapped line must fit in 60 pixels, and joined with single spaces the lines must
		// give back the original text.
		String[] lines = game.wrapText(60, new String[]{"one two three four five six seven eight"});
		assertTrue(lines.length > 1);
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], GameCanvas.stringWidth(lines[i]) <= 60);
		assertEquals("one two three four five six seven eight", join(lines));

		// A bar forces a break even when the whole string would fit.
		assertArrayEquals(new String[]{"one", "two"}, game.wrapString(138, "one|two"));
		// The width of "well-know" is too narrow for "well-known", so the break falls after the
		// hyphen.
		lines = game.wrapString(GameCanvas.stringWidth("well-know"), "well-known word");
		assertEquals("well-", lines[0]);
		// A word longer than the width is split where it is full.
		lines = game.wrapString(30, "abcdefghijkl");
		assertTrue(lines.length > 1);
		assertEquals("abcdefghijkl", join(lines).replace(" ", ""));
		// Started by class name, the MIDlet has no MIDlet-Version, so a line with '~' is empty.
		assertArrayEquals(new String[]{""}, game.wrapString(138, "Version ~"));
		assertArrayEquals(new String[]{""}, game.wrapString(138, ""));
	}

	private static String join(String[] lines) {
		StringBuffer text = new StringBuffer(lines[0]);
		for (int i = 1; i < lines.length; i++)
			text.append(' ').append(lines[i]);
		return text.toString();
	}

	@Test
	public void recordsComeBackAndMissingOnesAreFilled() throws Exception {
		GameCanvas.openRecordStore();
		// Records 4, 5, 6 and 1 are written with gaps before them, which checks that the missing
		// lower records are created.
		GameCanvas.saveInt(4, -1234);
		GameCanvas.saveString(5, "name");
		GameCanvas.saveBytes(6, new byte[]{1, 2, 3});
		GameCanvas.saveByte(1, (byte) 7);
		assertEquals(-1234, GameCanvas.loadInt(4));
		assertEquals("name", GameCanvas.loadString(5));
		assertArrayEquals(new byte[]{1, 2, 3}, GameCanvas.loadBytes(6));
		assertEquals(7, GameCanvas.loadByte(1));
		// Records 2 and 3 were filled in with one byte each.
		assertArrayEquals(new byte[1], GameCanvas.loadBytes(2));
		assertArrayEquals(new byte[1], GameCanvas.loadBytes(3));
		GameCanvas.closeRecordStore();
		assertFalse(GameCanvas.isStoreEmpty());

		// A name with no store must read as empty. The old name is put back afterwards.
		GameCanvas.recordStoreName = "new";
		assertTrue(GameCanvas.isStoreEmpty());
		GameCanvas.recordStoreName = "lrdx";
	}
}
