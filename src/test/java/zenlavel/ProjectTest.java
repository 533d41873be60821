/*
 * Loads, saves and reloads resource files from a copy of the examples folder placed in a temporary
 * folder for each test, so the originals are never written. Tests open a Project from an .rcp
 * file, check the parsed forms, alerts, controls and bitmaps, then save with save or saveAs and
 * compare texts or reopen. Further tests cover new IDs written to constant files in three
 * syntaxes, a file that ends inside an alert, and projects with no include or no file. No window
 * is opened, so no event-thread rule is used.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenlavel.control.List;
import zenlavel.control.PopupTrigger;

/**
 * Resource files open, save and open again to the same content.
 */
public class ProjectTest
{
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File dir;

	@Before
	public void setUp() throws IOException
	{
		Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH, 3);
		dir = folder.newFolder("example");
		// Every file in examples is copied flat into dir, and the tests open hello.rcp from there.
		Program.copyExample(dir);
	}

	/**
	 * FileWriter uses the platform's default encoding; the texts written here are plain ASCII.
	 */
	static void write(File f, String text) throws IOException
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void theExampleOpensSavesAndOpensAgainToTheSameContent() throws IOException
	{
		Project project = new Project(new File(dir, "hello.rcp"));
		assertEquals(3, project.getForms().size());
		Form main = (Form)project.getForms().getResourceAt(0);
		// The title keeps the backslash escapes exactly as they appear in the file; the Java
		// literal reads Hello \"World\".
		assertEquals("Hello \\\"World\\\"", main.title);
		assertEquals(1000, main.id.getValue());
		assertEquals(16, Program.count(main));
		FormObject table = main.getFirstObject();
		// Walks the chain to the first TABLE; without one the walk reaches null and throws.
		while (!table.getObjectType().equals("TABLE"))
			table = table.next();
		assertEquals(55, table.x);
		assertTrue(main.saveBehind);
		assertEquals("MainMenu", main.menu);
		Alert alert = (Alert)project.getForms().getResourceAt(1);
		assertEquals(Alert.CONFIRMATION, alert.type);
		assertEquals(2, Program.count(alert));
		Form debug = (Form)project.getForms().getResourceAt(2);
		assertEquals("DEBUG", debug.ifdef);
		assertTrue(debug.modal);
		assertFalse(debug.frame);

		// The popup trigger comes linked to its list, which is hidden until it pops up.
		FormObject trigger = main.getFirstObject();
		while (!(trigger instanceof PopupTrigger))
			trigger = trigger.next();
		assertTrue(trigger.next() instanceof List);
		assertFalse(trigger.next().isVisible());
		assertTrue(Program.written(main).indexOf("POPUPLIST ID MainKindTrigger MainKindList") != -1);

		// Icons and bitmaps, with their options.
		assertEquals(4, project.getBitmaps().size());
		Bitmap icon = (Bitmap)project.getBitmaps().getResourceAt(0);
		assertEquals("icon24.bmp", icon.files[3]);
		assertEquals("255,0,255", icon.getTransparentString());
		Bitmap picture = project.getBitmap(2001);
		assertEquals(Bitmap.COMPRESS, picture.getCompression());
		assertTrue(picture.useColorTable());
		assertEquals("0", picture.getTransparentString());

		// Saves, reopens the saved file and saves again. The second save is compared with the
		// first, not with hello.rcp, because only the first save puts the text into the program's
		// own format.
		File saved = new File(dir, "saved.rcp");
		project.saveAs(saved);
		String first = Program.read(saved);
		Project again = new Project(saved);
		File savedAgain = new File(dir, "again.rcp");
		again.saveAs(savedAgain);
		assertEquals(first, Program.read(savedAgain));
		for (int i = 0; i < 3; i++)
			assertEquals(Program.written(project.getForms().getResourceAt(i)), Program.written(again.getForms().getResourceAt(i)));
		assertTrue(first.startsWith("#include \"ids.h\""));
		// The saved text uses plain \n line ends, and an #ifdef line directly precedes the form it
		// guards.
		assertTrue(first.indexOf("#ifdef DEBUG\nFORM ID DebugForm AT (2 40 156 118) NOFRAME USABLE MODAL") != -1);
		assertTrue(first.indexOf("BITMAP ID LogoBitmap \"logo1.bmp\"") != -1);
	}

	@Test
	public void saveAsIntoAnotherFolderKeepsIncludesAndBitmapsReachable() throws IOException
	{
		Project project = new Project(new File(dir, "hello.rcp"));
		File other = new File(folder.newFolder("other"), "moved.rcp");
		project.saveAs(other);
		String text = Program.read(other);
		// other and example are sibling folders, so include and bitmap paths are rewritten
		// relative to the new file as ../example/.
		assertTrue(text.startsWith("#include \"../example/ids.h\""));
		assertTrue(text.indexOf("SMALLICON \"../example/small.pbm\"") != -1);

		Project moved = new Project(other);
		assertEquals(1000, ((Form)moved.getForms().getResourceAt(0)).id.getValue());
		// Reopening from the other folder still finds the constants and loads both bitmaps through
		// the rewritten paths.
		assertNotNull(moved.getBitmap(2000).getImage());
		assertNotNull(((Bitmap)moved.getBitmaps().getResourceAt(1)).getImage());
	}

	@Test
	public void newIdsGoToTheConstantFileInItsOwnFormat() throws IOException
	{
		// Each row holds a constant file's name, its starting text defining OldID as 1500, and the
		// expected new line, with %; marking where the value goes.
		String[][] formats = {
			{"ids.inc", "OldID equ 1500\n", "NewID equ %;"},
			{"Ids.java", "package demo.ids;\n\npublic class Ids\n{\n  public static final short OldID=1500;\n}\n",
				"  public static final short NewID=%;"},
			{"ids.h", "#define OldID 1500\n", "#define NewID %;"},
		};
		for (int i = 0; i < formats.length; i++)
		{
			write(new File(dir, formats[i][0]), formats[i][1]);
			File rcp = new File(dir, "c" + i + ".rcp");
			write(rcp, "#include \"" + formats[i][0] + "\"\nFORM ID OldID AT (0 0 160 160)\nBEGIN\nEND\n");
			Project project = new Project(rcp);
			Form form = (Form)project.getForms().getResourceAt(0);
			assertEquals(1500, form.id.getValue());
			// Naming an unknown constant assigns it a value above the existing 1500.
			assertTrue(form.setProperty(FormObject.PROP_ID, "NewID", -2));
			int value = form.id.getValue();
			assertTrue(value > 1500);
			project.save();
			String constants = Program.read(new File(dir, formats[i][0]));
			// If value were 1501, the .h row would expect "#define NewID 1501\n", and the Java row
			// keeps its trailing semicolon.
			String line = formats[i][2].replace("%;", value + (i == 1 ? ";" : "")) + "\n";
			assertTrue(constants, constants.indexOf(line) != -1);
			// Only the header file may contain #define; the other two must keep their own syntax.
			assertEquals(constants, i == 2, constants.indexOf("#define") != -1);
			if (i == 1)
			{
				// The package and the class name stay, also after Save As into another folder.
				project.saveAs(new File(folder.newFolder("moved"), "c1.rcp"));
				assertTrue(form.setProperty(FormObject.PROP_ID, "OtherID", -2));
				project.save();
				constants = Program.read(new File(dir, formats[i][0]));
				assertTrue(constants, constants.startsWith("package demo.ids;\n\npublic class Ids\n"));
			}
			// Reopening from disk resolves NewID to the same value, which shows the constant was
			// written.
			assertEquals(value, ((Form)new Project(rcp).getForms().getResourceAt(0)).id.getValue());
		}
	}

	/**
	 * The timeout fails the test if opening a file that stops before END does not return within 20
	 * seconds.
	 */
	@Test(timeout = 20000)
	public void aFileThatEndsInsideAnAlertOpens() throws IOException
	{
		File rcp = new File(dir, "early.rcp");
		write(rcp, "ALERT ID 1100\nINFORMATION\nBEGIN\n  TITLE \"About\"\n  MESSAGE \"Hi\"\n");
		Alert alert = (Alert)new Project(rcp).getForms().getResourceAt(0);
		assertEquals("About", alert.title);
		assertEquals("Hi", alert.text);
	}

	@Test
	public void withoutAnIncludeIdsAreGeneratedAndNewProjectsHaveTheirDefaults() throws IOException
	{
		File rcp = new File(dir, "plain.rcp");
		write(rcp, "FORM ID SomeForm AT (0 0 160 160)\nBEGIN\n BUTTON \"B\" ID SomeButton AT (1 1 AUTO AUTO)\nEND\n");
		Project project = new Project(rcp);
		// With no #include the constant file is a generated one, and names get generated numbers,
		// distinct for the form and its button.
		assertTrue(project.getCurrentConstantFile().isPilRCGenerated());
		Form form = (Form)project.getForms().getResourceAt(0);
		assertTrue(form.getFirstObject().id.getValue() != form.id.getValue());
		project.save();
		assertTrue(Program.read(rcp).indexOf("BUTTON \"B\" ID SomeButton AT (1 1 AUTO AUTO)") != -1);

		// A new project has no file and no forms. A default alert holds one control, with x 2,
		// width 156 and its bottom at 158.
		Project empty = new Project();
		assertNull(empty.getFile());
		assertEquals(0, empty.getForms().size());
		empty.addForm(new Form(empty), false);
		empty.addForm(new Alert(empty), true);
		assertTrue(empty.isDirty());
		Alert alert = (Alert)empty.getForms().getResourceAt(1);
		assertEquals(Alert.DEFAULT_TITLE, alert.title);
		assertEquals(1, Program.count(alert));
		assertEquals(2, alert.x);
		assertEquals(156, alert.width);
		assertEquals(158, alert.y + alert.height);
	}
}
