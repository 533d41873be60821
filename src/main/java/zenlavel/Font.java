package zenlavel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A Palm OS font: 0 standard, 1 bold, 2 large, 3 symbol, 4 symbol 11, 5 symbol 7, 6 LED and
 * 7 large bold. Text is drawn with an AWT font of a Palm-like pixel size (1 form unit = 1 pixel);
 * the glyphs of the symbol fonts that the controls use are drawn as simple shapes.
 */
public class Font {
	/** The Palm font numbers in the order of the Font choice of the Properties window. */
	private static final int[] IDS = {0, 1, 2, 7, 3, 4, 5, 6};
	/** The names shown in the Font choice, in the same order as IDS. */
	private static final String[] NAMES = {"Standard", "Bold", "Large", "Large Bold",
		"Symbol", "Symbol 11", "Symbol 7", "LED"};

	/** One shared instance per Palm font number. */
	private static Font[] fonts = new Font[8];
	/** Measures without a display. */
	private static Graphics measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

	static {
		// number, AWT style and size, line height, baseline below the top
		new Font(0, java.awt.Font.PLAIN, 10, 11, 9);
		new Font(1, java.awt.Font.BOLD, 10, 11, 9);
		new Font(2, java.awt.Font.PLAIN, 12, 14, 11);
		new Font(3, java.awt.Font.PLAIN, 10, 10, 8);
		new Font(4, java.awt.Font.PLAIN, 10, 11, 9);
		new Font(5, java.awt.Font.PLAIN, 7, 8, 6);
		new Font(6, java.awt.Font.BOLD, 18, 19, 15);
		new Font(7, java.awt.Font.BOLD, 12, 14, 11);
	}

	private int id;
	private int index;
	private int height;
	private int ascent;
	private java.awt.Font awtFont;
	private FontMetrics metrics;

	private Font(int id, int style, int size, int height, int ascent) {
		this.id = id;
		this.height = height;
		this.ascent = ascent;
		awtFont = new java.awt.Font("SansSerif", style, size);
		metrics = measure.getFontMetrics(awtFont);
		for (int i = 0; i < IDS.length; i++)
			if (IDS[i] == id)
				index = i;
		fonts[id] = this;
	}

	/**
	 * Returns the font with the given Palm font number.
	 */
	public static Font getFont(int number) {
		return fonts[number];
	}

	/**
	 * Returns the font at the given index of getFontStrings.
	 */
	public static Font getFontAtIndex(int index) {
		return fonts[IDS[index]];
	}

	/**
	 * Returns the font names shown in the Properties window.
	 */
	public static String[] getFontStrings() {
		return NAMES;
	}

	/**
	 * Returns the index of this font in getFontStrings.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the Palm font number, as written after FONT.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns the line height in pixels.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the width in pixels of one character.
	 */
	private int charWidth(char c) {
		if (id == 3 && c == '\r')
			return 9;
		if (id == 3 && c == '\u0007')
			return 8;
		if (id == 4 && (c == 0 || c == 1))
			return 11;
		return metrics.charWidth(c);
	}

	/**
	 * Returns the width in pixels of the string.
	 */
	public int stringWidth(String s) {
		if (id < 3 || id > 5)
			return metrics.stringWidth(s);
		int w = 0;
		for (int i = 0; i < s.length(); i++)
			w += charWidth(s.charAt(i));
		return w;
	}

	/**
	 * Draws the string in the current color with its top at y.
	 */
	public void drawString(Graphics g, String s, int x, int y) {
		if (s == null)
			return;
		if (id < 3 || id > 5) {
			g.setFont(awtFont);
			g.drawString(s, x, y + ascent);
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			drawChar(g, c, x, y);
			x += charWidth(c);
		}
	}

	/**
	 * Draws the string with its top at y, in white when inverted (on a black bar), else in the
	 * current color.
	 */
	public void drawString(Graphics g, String s, int x, int y, boolean inverted) {
		Color old = g.getColor();
		if (inverted)
			g.setColor(Color.white);
		drawString(g, s, x, y);
		g.setColor(old);
	}

	/**
	 * Draws one character in the current color with its top at y. Font 3 draws '\r' as the
	 * Graffiti shift mark and '\u0007' as a small down arrow; font 4 draws 0 and 1 as an empty and
	 * a checked check box.
	 */
	public void drawChar(Graphics g, char c, int x, int y) {
		if (id == 3 && c == '\r') {
			// an outlined arrow pointing up
			int[] xs = {x + 4, x + 8, x + 6, x + 6, x + 2, x + 2, x};
			int[] ys = {y + 1, y + 5, y + 5, y + 9, y + 9, y + 5, y + 5};
			g.drawPolygon(xs, ys, 7);
		} else if (id == 3 && c == '\u0007') {
			// rows 7, 5, 3 and 1 pixels wide
			for (int i = 0; i < 4; i++)
				g.drawLine(x + i, y + 2 + i, x + 6 - i, y + 2 + i);
		} else if (id == 4 && (c == 0 || c == 1)) {
			g.drawRect(x + 1, y + 1, 9, 9);
			if (c == 1) {
				g.drawLine(x + 3, y + 5, x + 5, y + 7);
				g.drawLine(x + 3, y + 6, x + 5, y + 8);
				g.drawLine(x + 5, y + 7, x + 8, y + 4);
				g.drawLine(x + 5, y + 8, x + 8, y + 5);
			}
		} else {
			g.setFont(awtFont);
			g.drawString(String.valueOf(c), x, y + ascent);
		}
	}

}
