import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet: one row of glyphs, left to right. The metrics file holds a
 * pair of bytes for each glyph, its character and its width in pixels.
 */
public class BitmapFont {

	public int height;
	public int spacing;

	private Image glyphs;
	private int[] widths = new int[256];
	private int[] offsets = new int[256];

	// The tables are not used: GameCanvas passes null.
	public BitmapFont(byte[][] tables) {
	}

	public void load(String image, String metrics) throws IOException {
		glyphs = Image.createImage(image);
		height = glyphs.getHeight();
		InputStream in = getClass().getResourceAsStream(metrics);
		try {
			int x = 0;
			int ch;
			while ((ch = in.read()) != -1) {
				offsets[ch] = x;
				widths[ch] = in.read();
				x += widths[ch];
			}
		} finally {
			in.close();
		}
	}

	// 0 for a character that the font lacks
	public int charWidth(char ch) {
		return ch < widths.length ? widths[ch] : 0;
	}

	public int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += charWidth(text.charAt(i)) + spacing;
		return width;
	}

	// anchor is TOP with LEFT or RIGHT; the caller's clip is kept around each glyph
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int w = charWidth(ch);
			if (w > 0) {
				g.clipRect(x, y, w, height);
				g.drawImage(glyphs, x - offsets[ch], y, Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			x += w + spacing;
		}
	}
}
