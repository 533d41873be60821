package zenlavel;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The device screen on which the Editor shows its form.  The form is drawn at its real size into
 * an off-screen image, which is shown enlarged by the zoom; the Editor's selection marks are drawn
 * on top in screen pixels.  The Editor adds its mouse and key listeners, cursor and popup menu
 * here.
 */
public class Screen extends Canvas {
	/** Width and height of the device screen in form units. */
	public static final int SIZE = 160;

	Editor editor;
	int zoom = 2;
	/** False while Space shows the form alone, as the device shows it. */
	boolean showMarks = true;
	/** The form at its real size, SIZE x SIZE. */
	Image formImage;
	/** What the screen shows: formImage at the zoom plus the marks. */
	Image view;

	/**
	 * Creates the screen.  It takes the keyboard focus when pressed, and Tab reaches the Editor
	 * instead of moving the focus.
	 */
	public Screen() {
		setBackground(Color.white);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}
		});
	}

	/**
	 * Creates the off-screen images when missing.
	 *
	 * @return (boolean) <code>false</code> while the screen cannot draw yet (not displayable).
	 */
	private boolean createImages() {
		if (formImage == null) {
			formImage = createImage(SIZE, SIZE);
		}
		if (view == null) {
			view = createImage(SIZE * zoom, SIZE * zoom);
		}
		return formImage != null && view != null;
	}

	/**
	 * Redraws an area of the form into the off-screen images.
	 *
	 * @param r (Rectangle) The area in form units, absolute.
	 */
	private void drawForm(Rectangle r) {
		Graphics g = formImage.getGraphics();
		g.clipRect(r.x, r.y, r.width, r.height);
		g.setColor(Color.white);
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(Color.black);
		if (editor != null && editor.form != null) {
			editor.form.paint(g);
		}
		g.dispose();
		Rectangle c = r.intersection(new Rectangle(0, 0, SIZE, SIZE));
		if (c.isEmpty()) {
			return;
		}
		// Every form unit becomes a zoom x zoom block of screen pixels.
		g = view.getGraphics();
		g.drawImage(formImage, c.x * zoom, c.y * zoom, (c.x + c.width) * zoom, (c.y + c.height) * zoom,
		  c.x, c.y, c.x + c.width, c.y + c.height, null);
		g.dispose();
	}

	/**
	 * Draws the Editor's selection marks onto the view, unless toggled off.  The Editor marks the
	 * area of the marks dirty again, so the next reblat removes them.
	 */
	private void drawMarks() {
		if (editor == null) {
			return;
		}
		editor.setDirty(null);
		if (showMarks) {
			Graphics g = view.getGraphics();
			editor.paint(g);
			g.dispose();
		}
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return new Dimension(SIZE * zoom, SIZE * zoom);
	}

	/**
	 * Gets the zoom.
	 *
	 * @return (int) Screen pixels per form unit.
	 */
	public int getZoom() {
		return zoom;
	}

	/**
	 * Paints the whole form and the selection marks.
	 *
	 * @param g (Graphics) The screen's Graphics.
	 */
	public void paint(Graphics g) {
		if (!createImages()) {
			return;
		}
		drawForm(new Rectangle(0, 0, SIZE, SIZE));
		drawMarks();
		g.drawImage(view, 0, 0, null);
	}

	/**
	 * Redraws just an area of the form at once, then the selection marks.
	 *
	 * @param r (Rectangle) The area in form units, absolute, as Editor.getDirty returns it, or
	 * <code>null</code> when nothing but the marks must be drawn.
	 */
	public void reblat(Rectangle r) {
		if (!createImages()) {
			return;
		}
		if (r != null) {
			// r may be the Editor's own dirty rectangle, which drawMarks clears. The marks reach 3
			// screen pixels beyond the bounds they were drawn for.
			int m = 3 / zoom + 1;
			drawForm(new Rectangle(r.x - m, r.y - m, r.width + 2 * m, r.height + 2 * m));
		}
		drawMarks();
		Graphics g = getGraphics();
		if (g != null) {
			g.drawImage(view, 0, 0, null);
			g.dispose();
		}
	}

	/**
	 * Sets the Editor that drives this screen: it gets the keys and the zoom.
	 *
	 * @param editor (Editor) The Editor.
	 */
	public void setEditor(Editor editor) {
		this.editor = editor;
		addKeyListener(editor);
		editor.zoomChanged(zoom);
	}

	/**
	 * Sets the zoom and hands it to the Editor.  The window holding the screen must be laid out
	 * again for the new size.
	 *
	 * @param zoom (int) Screen pixels per form unit.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		view = null;
		if (editor != null) {
			editor.zoomChanged(zoom);
		}
		setSize(getPreferredSize());
		invalidate();
		repaint();
	}

	/**
	 * Switches between the form with the Editor's marks and the form alone (Space).
	 */
	public void toggleBitmap() {
		showMarks = !showMarks;
		repaint();
	}

	/**
	 * Paints without clearing first, as the view covers the whole screen.
	 *
	 * @param g (Graphics) The screen's Graphics.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
