/*
 * Tests the controls without a window. Each resource line is read with a StreamTokenizer that
 * Resource.setSyntax prepares. Each control is written back, and the written line is read again to
 * check that the round trip holds. The tests then check how positions, named constants from an
 * included header, the type factory, fonts and drawing work out.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenlavel.control.Checkbox;
import zenlavel.control.List;

/**
 * The controls read their resource lines, write them back, place and draw themselves.
 */
public class ControlsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Project project;
	Form form;

	@Before
	public void setUp()
	{
		// Stores the Color Depth preference with its default, as ZenlaVel.main does, before
		// anything reads it without one.
		Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH, 3);
		project = new Project();
		form = new Form(project);
	}

	static StreamTokenizer tokenizer(String text)
	{
		StreamTokenizer st = new StreamTokenizer(new StringReader(text));
		Resource.setSyntax(st);
		return st;
	}

	FormObject parse(String line) throws Exception
	{
		// The last object is passed as the previous one so that PREV names resolve, but the form
		// is left as it is.
		return FormObject.parseObject(form, form.getLastObject(), tokenizer(line));
	}

	/** Reads a line onto the form, as a form body does. */
	FormObject add(String line) throws Exception
	{
		return form.parseControl(tokenizer(line), form.getLastObject(), true);
	}

	static String bounds(FormObject fo)
	{
		// Gives "x y width height" in form units.
		return fo.x + " " + fo.y + " " + fo.width + " " + fo.height;
	}

	@Test
	public void everyControlTypeReadsAndWritesItsLine() throws Exception
	{
		// Written back with options in a fixed order; FONT 0 is written once a size was measured.
		String[][] lines = {
			{"BUTTON \"Say \\\"Hi\\\"\" ID 1001 AT (10 140 AUTO AUTO) BOLDFRAME FONT 1",
				"BUTTON \"Say \\\"Hi\\\"\" ID 1001 AT (10 140 AUTO AUTO) FONT 1 BOLDFRAME"},
			{"FIELD ID 1002 AT (PREVRIGHT+2 PREVTOP 50 AUTO) EDITABLE UNDERLINED MAXCHARS 20",
				"FIELD ID 1002 AT (PREVRIGHT+2 PREVTOP 50 AUTO) FONT 0 UNDERLINED MAXCHARS 20"},
			{"LIST \"One\" \"Two\" \"Three\" ID 1003 AT (10 20 40 AUTO) VISIBLEITEMS 2",
				"LIST \"One\" \"Two\" \"Three\" ID 1003 AT (10 20 40 AUTO) FONT 0 VISIBLEITEMS 2"},
			{"TABLE ID 1004 AT (CENTER 60 50 22) ROWS 2 COLUMNS 2 COLUMNWIDTHS 20 30", null},
			{"FORMBITMAP AT (RIGHT@150 BOTTOM@150) BITMAP 2000", null},
			{"GRAFFITISTATEINDICATOR AT (140 148)", null},
			{"LABEL \"Hello  World\" AUTOID AT (CENTER@80 10) FONT 2", null},
			{"CHECKBOX \"Check\" ID 1005 AT (PREVLEFT PREVBOTTOM+2 AUTO AUTO) CHECKED GROUP 3",
				"CHECKBOX \"Check\" ID 1005 AT (PREVLEFT PREVBOTTOM+2 AUTO AUTO) FONT 0 CHECKED GROUP 3"},
			{"PUSHBUTTON \"P\" ID 1006 AT (10 10 PREVWIDTH PREVHEIGHT) GROUP 1 DISABLED",
				"PUSHBUTTON \"P\" ID 1006 AT (10 10 PREVWIDTH PREVHEIGHT) DISABLED GROUP 1"},
			{"REPEATBUTTON \"R\" ID 1007 AT (10 30 20 12) NOFRAME NONUSABLE",
				"REPEATBUTTON \"R\" ID 1007 AT (10 30 20 12) NONUSABLE NOFRAME"},
			{"POPUPTRIGGER \"Pop\" ID 1008 AT (10 50 AUTO AUTO) RIGHTANCHOR",
				"POPUPTRIGGER \"Pop\" ID 1008 AT (10 50 AUTO AUTO) FONT 0 RIGHTANCHOR"},
			{"SELECTORTRIGGER \"Sel\" ID 1009 AT (10 70 AUTO AUTO) LEFTANCHOR",
				"SELECTORTRIGGER \"Sel\" ID 1009 AT (10 70 AUTO AUTO) FONT 0 LEFTANCHOR"},
			{"GADGET ID 1010 AT (10 90 20*2 10+5)", null},
			{"SCROLLBAR ID 1011 AT (150 10 7 100) VALUE 1 MIN 0 MAX 10 PAGESIZE 2", null},
		};
		for (int i = 0; i < lines.length; i++)
		{
			String expected = lines[i][1] == null ? lines[i][0] : lines[i][1];
			FormObject fo = add(lines[i][0]);
			assertEquals(expected, Program.written(fo).trim());
			// What is written reads back to the same line.
			assertEquals(expected, Program.written(parse(expected)).trim());
			// Entry 6 is the LABEL, whose two spaces must survive the quoting.
			if (i == 6)
				assertEquals("Hello  World", fo.label);
		}
	}

	@Test
	public void positionsEvaluateAsTheResourceCompilerMeansThem() throws Exception
	{
		FormObject button = add("BUTTON \"OK\" ID 1 AT (10 140 40 12)");
		assertEquals("10 140 40 12", bounds(button));
		// The previous button is 10 140 40 12. PREVRIGHT+2 is 10+40+2 = 52, PREVTOP-2 is 138, and
		// PREVHEIGHT+2 is 14.
		assertEquals("52 138 40 14", bounds(add("BUTTON \"A\" ID 2 AT (PREVRIGHT+2 PREVTOP-2 PREVWIDTH PREVHEIGHT+2)")));
		// PREVBOTTOM is 138+14 = 152.
		assertEquals("52 152 30 14", bounds(add("BUTTON \"B\" ID 3 AT (PREVLEFT PREVBOTTOM 30 PREVHEIGHT)")));
		// CENTER gives (160-30)/2 = 65.
		assertEquals("65 0 30 10", bounds(add("GADGET ID 4 AT (CENTER 0 30 10)")));
		// CENTER@80 gives 80-30/2 = 65, and CENTER for y gives (160-10)/2 = 75.
		assertEquals("65 75 30 10", bounds(add("GADGET ID 5 AT (CENTER@80 CENTER 30 10)")));
		// RIGHT@156 gives 156-30 = 126, and BOTTOM@150 gives 150-10 = 140.
		assertEquals("126 140 30 10", bounds(add("GADGET ID 6 AT (RIGHT@156 BOTTOM@150 30 10)")));
		// The previous gadget is 126 140 30 10. The width is 30*4-60 = 60, and RIGHT@(126+30+2)
		// gives 158-60 = 98.
		assertEquals("98 130 60 5", bounds(add("GADGET ID 7 AT (RIGHT@PREVRIGHT+2 PREVTOP-10 (PREVWIDTH*4)-60 20-15)")));
		// Products bind tighter than sums, and only parentheses that pair are dropped.
		assertEquals("14 21 4 7", bounds(add("GADGET ID 9 AT (2+3*4 (1+2)*(3+4) 10-2*3 10-2-1)")));
		FormObject label = add("LABEL \"Name\" ID 8 AT (0 0)");
		assertEquals(Font.getFont(0).stringWidth("Name"), label.width);
		assertEquals(Font.getFont(0).getHeight() + 1, label.height);
		// The label's position names no PREV value, so the control before it has no dependent.
		assertTrue(label.prev().hasDependent() == false);

		// A move of the previous control carries its dependents along.
		button.setDimensions("20", null, null, null);
		// The button's x is now 20, so its follower's PREVRIGHT+2 gives 20+40+2 = 62. The next
		// control's PREVLEFT follows that value.
		assertEquals(62, button.next().x);
		assertEquals(62, button.next().next().x);

		// A move that takes the leading number to zero keeps the minus before the name.
		Preferences.setPref("Autolink", false);
		FormObject gadget = add("GADGET ID 10 AT (40-PREVWIDTH 100 10 10)");
		gadget.transform(-40, 0, 0, 0);
		// 40-PREVWIDTH moved by -40 leaves only the name, with its sign kept.
		assertEquals("-PREVWIDTH", gadget.xExp.getExpression());
		gadget.setDimensions(null, "90", null, null);
		// Setting only y evaluates x again against the label, the previous control, and gives
		// minus its width.
		assertEquals(-label.width, gadget.x);
	}

	@Test
	public void namedConstantsEvaluateAndUnknownNamesAreRefused() throws Exception
	{
		File header = folder.newFile("ids.h");
		FileWriter w = new FileWriter(header);
		// The header defines LeftEdge 12 and OkButton 1200; the .rcp file includes it, so the
		// Project reads both names.
		w.write("#define LeftEdge 12\n#define OkButton 1200\n");
		w.close();
		File rcp = folder.newFile("a.rcp");
		w = new FileWriter(rcp);
		w.write("#include \"ids.h\"\n");
		w.close();
		project = new Project(rcp);
		form = new Form(project);
		// x is LeftEdge+2 = 14; y centres on LeftEdge*10 = 120.
		FormObject fo = add("BUTTON \"OK\" ID OkButton AT (LeftEdge+2 CENTER@LeftEdge*10 AUTO AUTO)");
		assertEquals(14, fo.x);
		assertEquals(1200, fo.id.getValue());
		try
		{
			add("BUTTON \"OK\" ID 2 AT (Nowhere 10 AUTO AUTO)");
			fail("an unknown name was taken");
		}
		catch (IllegalArgumentException e)
		{
		}
		try
		{
			// A name that is not defined is refused when set as a property too, not only while
			// parsing.
			fo.setProperty(FormObject.PROP_LEFT, "Missing+1", -1);
			fail("an unknown name was taken");
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	@Test
	public void theNewMenuCreatesEachOfTheFourteenTypes()
	{
		String[] names = FormObject.getObjectTypes();
		// Each display name converts to a type name that the factory builds; the built object
		// gives the same display and type names back.
		assertEquals(14, names.length);
		for (int i = 0; i < names.length; i++)
		{
			String type = FormObject.convertDisplayNameToObjectType(names[i]);
			FormObject fo = FormObject.createObjectByName(type);
			assertNotNull(names[i], fo);
			assertEquals(names[i], fo.getDisplayName());
			assertEquals(type, fo.getObjectType());
		}
		assertNull(FormObject.createObjectByName("nothing"));
	}

	static BufferedImage draw(FormObject fo)
	{
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 160, 160);
		// Controls draw in the black foreground set here.
		g.setColor(Color.black);
		fo.paint(g);
		return image;
	}

	static int black(BufferedImage image, int x0, int y0, int x1, int y1)
	{
		// Counts pure black pixels in the half-open area [x0,x1) x [y0,y1).
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0)
					n++;
		return n;
	}

	@Test(timeout = 20000)
	public void fontsMeasureAndDraw() throws Exception
	{
		for (int i = 0; i < 8; i++)
		{
			Font f = Font.getFont(i);
			// Looking a font up by its index returns the same object; IDs 0 to 7 match the
			// requested numbers.
			assertSame(f, Font.getFontAtIndex(f.getIndex()));
			assertEquals(i, f.getID());
			assertTrue(f.getHeight() > 0);
		}
		assertTrue(Font.getFont(1).stringWidth("Hello") >= Font.getFont(0).stringWidth("Hello"));
		assertTrue(Font.getFont(2).getHeight() > Font.getFont(0).getHeight());

		// A label draws its text inside its bounds.
		FormObject label = add("LABEL \"Hello\" ID 1 AT (10 10) FONT 7");
		assertTrue(black(draw(label), 10, 10, 10 + label.width, 10 + label.height) > 10);

		// The check box glyph shows whether it is checked.
		Checkbox box = (Checkbox)add("CHECKBOX \"\" ID 2 AT (10 30 AUTO AUTO)");
		// The glyph area is 12 x 12 at the box's corner; checking it must add black pixels.
		int unchecked = black(draw(box), 10, 30, 22, 42);
		box.setProperty(Checkbox.PROP_CHECKED, "", 0);
		assertTrue(unchecked > 0 && black(draw(box), 10, 30, 22, 42) > unchecked);

		// The list's first row is white text on a black bar; more items than rows add an arrow.
		List list = (List)add("LIST \"Item\" \"Two\" ID 3 AT (10 50 40 AUTO) VISIBLEITEMS 1");
		BufferedImage image = draw(list);
		int bar = Font.getFont(0).getHeight();
		// The bar is one font-0 row high and 40 wide. White text keeps it below fully black, while
		// its left half is at least half black.
		assertTrue(black(image, 10, 50, 50, 50 + bar) < 40 * bar);
		assertTrue(black(image, 10, 50, 30, 50 + bar) > 20 * bar / 2);
		// The 10 right-hand pixels hold the arrow that appears because 2 items exceed 1 visible
		// row.
		assertTrue(black(image, 40, 50, 50, 50 + bar) > 0);

		// A scroll bar at its minimum has its thumb at the top; a table too low for its rows draws.
		FormObject scrollBar = add("SCROLLBAR ID 4 AT (10 80 7 60) VALUE 50 MIN 50 MAX 150 PAGESIZE 10");
		// VALUE equals MIN, so exactly three pixels across x 12 to 14 on y 86 are black where the
		// thumb sits.
		assertEquals(3, black(draw(scrollBar), 12, 86, 15, 87));
		assertTrue(black(draw(add("TABLE ID 5 AT (30 80 50 2) ROWS 3")), 30, 80, 81, 83) > 0);

		// The Graffiti shift mark is drawn.
		FormObject shift = add("GRAFFITISTATEINDICATOR AT (100 100)");
		assertTrue(black(draw(shift), 100, 100, 100 + shift.width, 100 + shift.height) > 0);
		// The GRAFFITISTATEINDICATOR line gives only a position, and the control still has a size
		// to draw in.
		assertFalse(shift.hasWidthAndHeight());
	}
}
