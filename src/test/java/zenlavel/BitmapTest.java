/*
 * Tests bitmaps on a copy of the example project, opened by starting the program with the copy's
 * path. Pixels are checked by painting the form into a white 160 x 160 image, the size of the
 * device screen. The Color Depth is chosen through the View menu, as a user would choose it. Edits
 * made in the bitmap frame and in the Properties rows are followed by saving the project, and the
 * text written to the copied .rcp file is then searched.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenlavel.control.FormBitmap;

/**
 * Bitmaps show on the form at the chosen depth, and the bitmap frame edits them.
 */
public class BitmapTest
{
	@Rule
	public Program.OnEventThread onEventThread = new Program.OnEventThread();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ZenlaVel program;
	Project project;
	Form form;
	File rcp;

	@Before
	public void setUp() throws Exception
	{
		rcp = Program.copyExample(folder.newFolder("example"));
		program = Program.start(new String[] {rcp.getPath()});
		project = program.project;
		form = program.editor.form;
		// Each test starts at 256 colours, whatever depth an earlier run left in the preferences.
		depth(3);
	}

	@After
	public void tearDown()
	{
		Program.stop();
	}

	/** Chooses a Color Depth in the View menu. */
	void depth(int depth)
	{
		// Menu 2 is View, the third menu createMenuBar adds. Its Color Depth items follow
		// DEPTH_NAMES in order, so item index equals depth.
		Menu menu = (Menu)StartTest.item(program.getMenuBar().getMenu(2), "Color Depth");
		StartTest.check((CheckboxMenuItem)menu.getItem(depth), true);
	}

	static BufferedImage draw(Form form)
	{
		// Pixels the form does not paint stay 0xFFFFFF, which the checks for transparency rely on.
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 160, 160);
		form.paint(g);
		return image;
	}

	static int rgb(Image image, int x, int y)
	{
		// Drops the alpha byte so that colours compare as 0xRRGGBB.
		return ((BufferedImage)image).getRGB(x, y) & 0xFFFFFF;
	}

	FormBitmap formBitmap()
	{
		FormObject fo = form.getFirstObject();
		// Walks the form's linked objects from the first one. The form must hold a FormBitmap.
		while (!(fo instanceof FormBitmap))
			fo = fo.next();
		return (FormBitmap)fo;
	}

	@Test
	public void aFormBitmapShowsItsBitmapAtTheChosenDepth()
	{
		FormBitmap fb = formBitmap();
		BufferedImage image = draw(form);
		assertEquals(24, fb.getBounds().width - 5);
		// 256 colours, palette index 0 transparent.
		assertEquals(0xFFFFFF, rgb(image, 88, 114));
		// One pixel to the left, at x 88, is transparent and shows the white background; x 89 is
		// painted.
		assertEquals(0x728E12, rgb(image, 89, 114));
		depth(2);
		assertEquals(0xEEEEEE, rgb(draw(form), 90, 114));
		// No 4 grey file: the black and white one is shown.
		depth(1);
		assertEquals(0x000000, rgb(draw(form), 89, 114));
		// Switching back shows that the depth is read again at each paint, not kept from the first
		// draw.
		depth(3);
		assertEquals(0x728E12, rgb(draw(form), 89, 114));

		// A bitmap whose file is missing shows the crossed placeholder.
		program.editor.processExternalInput("FORMBITMAP AT (10 10) BITMAP LogoBitmap");
		// File slot 0 of the bitmap the new line names is pointed at a file that does not exist.
		project.getBitmap(2000).setFile(0, "missing.bmp");
		image = draw(form);
		assertEquals(0x000000, rgb(image, 15, 15));
		assertEquals(0xFFFFFF, rgb(image, 12, 14));
	}

	@Test
	public void everyFileFormatAndTheAlertIconsLoad()
	{
		Bitmap icon = (Bitmap)project.getBitmaps().getResourceAt(0);
		Image color = icon.getImage(3);
		assertEquals(32, color.getWidth(null));
		assertEquals(0xFFFFFF, rgb(color, 0, 0));
		assertEquals(0x0028B9, rgb(color, 10, 5));
		assertEquals(0x000000, rgb(icon.getImage(0), 0, 0));
		Image small = ((Bitmap)project.getBitmaps().getResourceAt(1)).getImage();
		assertEquals(15, small.getWidth(null));
		assertEquals(0x000000, rgb(small, 2, 2));
		assertEquals(0xFFFFFF, rgb(small, 1, 2));
		Image grey = project.getBitmap(2001).getImage(2);
		assertEquals(16, grey.getHeight(null));
		for (int i = 0; i < Alert.IMAGE_FILES.length; i++)
			assertEquals(16, BitmapLoader.loadBWImage("images/" + Alert.IMAGE_FILES[i]).getWidth(null));
	}

	@Test
	public void theBitmapFrameEditsEverySetting() throws Exception
	{
		// A double click on a form bitmap opens the frame of its bitmap.
		FormBitmap fb = formBitmap();
		program.editor.setSelected(fb);
		// The seventh argument is the click count, 2, so the Editor treats this as a double click
		// on the selected FormBitmap.
		program.editor.mouseClicked(new MouseEvent(program.screen, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false));
		assertTrue(((BitmapFrame)program.bitmapFrames.get(project.getBitmap(2001))).isShowing());

		Bitmap logo = project.getBitmap(2000);
		// isNew false: opening the frame alone leaves the project clean, so the dirty flag checked
		// below comes from the edits.
		program.openBitmapFrame(logo, false);
		BitmapFrame frame = (BitmapFrame)program.bitmapFrames.get(logo);
		frame.fileFields[2].setText("logo4.bmp");
		// Events are built by hand and handed straight to the frame's listeners; the field or box
		// is set first because the handler reads its state.
		frame.actionPerformed(new ActionEvent(frame.fileFields[2], ActionEvent.ACTION_PERFORMED, ""));
		frame.color16.setState(true);
		frame.itemStateChanged(new ItemEvent(frame.color16, ItemEvent.ITEM_STATE_CHANGED, frame.color16, ItemEvent.SELECTED));
		frame.colorTable.setState(true);
		frame.itemStateChanged(new ItemEvent(frame.colorTable, ItemEvent.ITEM_STATE_CHANGED, frame.colorTable, ItemEvent.SELECTED));
		frame.compression.select(Bitmap.FORCECOMPRESS);
		frame.itemStateChanged(new ItemEvent(frame.compression, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
		frame.transparent.setText("1,2,3");
		frame.actionPerformed(new ActionEvent(frame.transparent, ActionEvent.ACTION_PERFORMED, ""));
		// The same value written otherwise keeps it.
		frame.transparent.setText("01,2,3");
		frame.actionPerformed(new ActionEvent(frame.transparent, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(project.isDirty());
		project.save();
		String text = Program.read(rcp);
		// Slot 1 stays empty and slot 3 is written as "" after slot 2's new file, before the
		// options.
		assertTrue(text, text.indexOf("BITMAPFAMILYSPECIAL ID LogoBitmap" + Preferences.newLine
			+ "  \"logo1.bmp\" \"\" \"logo4.bmp\"" + Preferences.newLine
			+ "  \"\" TRANSPARENT 1 2 3 FORCECOMPRESS COLORTABLE") != -1);
	}

	@Test
	public void theNewBitmapChoiceCreatesABitmapThatTheFormBitmapUses() throws Exception
	{
		program.editor.processExternalInput("FORMBITMAP AT (10 10) BITMAP LogoBitmap");
		FormBitmap fb = (FormBitmap)form.getLastObject();
		// The first selection listener is the Properties window, which now shows the FORMBITMAP
		// just added.
		Properties props = (Properties)program.editor.listeners.elementAt(0);
		assertSame(fb, props.object);
		Properties.Row row = null;
		for (Enumeration e = props.rows.elements(); e.hasMoreElements(); )
		{
			row = (Properties.Row)e.nextElement();
			// Keys are compared by identity, so the row must hold the same PROP_BITMAP constant.
			if (row.key == FormBitmap.PROP_BITMAP)
				break;
		}
		row.choice.select(0);
		// The item is FormBitmap.NEW_BITMAP, the choice that creates a bitmap and opens its frame.
		row.itemStateChanged(new ItemEvent(row.choice, ItemEvent.ITEM_STATE_CHANGED, FormBitmap.NEW_BITMAP, ItemEvent.SELECTED));
		assertEquals(5, project.getBitmaps().size());
		Bitmap b = (Bitmap)project.getBitmaps().getResourceAt(4);
		assertEquals("2002", b.getID());
		BitmapFrame frame = (BitmapFrame)program.bitmapFrames.get(b);
		assertNotNull(frame);
		frame.fileFields[0].setText("logo1.bmp");
		frame.actionPerformed(new ActionEvent(frame.fileFields[0], ActionEvent.ACTION_PERFORMED, ""));
		draw(form);
		// Once the new bitmap has the logo file, the form bitmap is measured as 24 wide, as in the
		// first test.
		assertEquals(24, fb.getBounds().width - 5);
		project.save();
		String text = Program.read(rcp);
		assertTrue(text.indexOf("BITMAP ID 2002 \"logo1.bmp\"") != -1);
		// The line added as BITMAP LogoBitmap now names the new bitmap's ID, 2002.
		assertTrue(text.indexOf("FORMBITMAP AT (10 10) BITMAP 2002") != -1);
	}
}
