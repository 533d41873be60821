package zenlavel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The keywords of the resource language and the display names, one table per class, read from
 * keywords.txt. A lookup searches the table of the object's class and then those of its
 * superclasses. Loading the tables also sets the UI strings from strings.properties.
 */
public class Keywords
{
	private static Hashtable tables = new Hashtable();
	private static Class defaultClass;
	private static int letterCase = 1;

	static
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(
				Keywords.class.getResourceAsStream("keywords.txt"), "UTF-8"));
			ClassKeywords table = null;
			String line;

			// "[Class]" starts the table of a class, "code name" lines fill it.
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '[')
				{
					table = new ClassKeywords();
					tables.put(line.substring(1, line.length() - 1), table);
				}
				else
				{
					int space = line.indexOf(' ');
					table.add(Integer.parseInt(line.substring(0, space)), line.substring(space + 1).trim());
				}
			}
			in.close();
			loadStrings();
		}
		catch (Exception e)
		{
			Debug.debug(e);
		}
	}

	/**
	 * Sets each "class.FIELD" of strings.properties; String[] fields take a comma list.
	 */
	private static void loadStrings() throws Exception
	{
		java.util.Properties strings = new java.util.Properties();
		InputStream in = Keywords.class.getResourceAsStream("strings.properties");

		strings.load(new InputStreamReader(in, "UTF-8"));
		in.close();
		for (Enumeration e = strings.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			String value = strings.getProperty(key);
			int dot = key.lastIndexOf('.');
			Field field = Class.forName(key.substring(0, dot)).getField(key.substring(dot + 1));

			if (field.getType() == String[].class)
				field.set(null, TextTools.split(value, ','));
			else
				field.set(null, value);
		}
	}

	private static String applyCase(String name)
	{
		if (name == null)
			return null;
		switch (letterCase)
		{
			case 2:
				return name.toLowerCase();
			case 3:
				return name.toUpperCase();
			default:
				return name;
		}
	}

	private static Class classOf(Object o)
	{
		return (o instanceof Class) ? (Class)o : o.getClass();
	}

	private static ClassKeywords tableOf(Class c)
	{
		String name = c.getName();

		return (ClassKeywords)tables.get(name.substring(name.lastIndexOf('.') + 1));
	}

	/**
	 * The name of code in the table of o's class (o may be a Class) or of a superclass, or null.
	 */
	public static String get(Object o, int code)
	{
		for (Class c = classOf(o); c != null; c = c.getSuperclass())
		{
			ClassKeywords table = tableOf(c);
			String name = (table == null ? null : table.get(code));

			if (name != null)
				return applyCase(name);
		}
		return null;
	}

	/**
	 * The code of name, in any letter case, or -1 when no table of o's classes knows it.
	 */
	public static int get(Object o, String name)
	{
		for (Class c = classOf(o); c != null; c = c.getSuperclass())
		{
			ClassKeywords table = tableOf(c);
			int code = (table == null ? -1 : table.get(name));

			if (code != -1)
				return code;
		}
		return -1;
	}

	/**
	 * The name of code for the class given to setDefault.
	 */
	public static String get(int code)
	{
		return get(defaultClass, code);
	}

	/**
	 * The letter case of the names returned: 1 as the table spells them, 2 lower, 3 upper case.
	 */
	public static void setCase(int letterCase)
	{
		Keywords.letterCase = letterCase;
	}

	public static void setDefault(Object o)
	{
		defaultClass = classOf(o);
	}
}
