/*
 * Two-way map between integer codes and keyword names, with names matched regardless of case.
 * Several names may share one code: get(int) gives the first name added for it and null for an
 * unknown code, while each name maps to its code and an unknown name gives -1.
 */
package zenlavel;

import java.util.Hashtable;

class ClassKeywords
{
	Hashtable	stringToInt;
	Hashtable	intToString;

	public ClassKeywords()
	{
		stringToInt = new Hashtable();
		intToString = new Hashtable();
	}

	public void add(int code, String name)
	{
		Integer num = new Integer(code);

		stringToInt.put(name.toLowerCase(), num);
		if (!intToString.containsKey(num))
			intToString.put(num, name);
	}

	public String get(int code)
	{
		return (String)intToString.get(new Integer(code));
	}

	public int get(String name)
	{
		Integer integer = (Integer)stringToInt.get(name.toLowerCase());

		if (integer != null)
			return integer.intValue();
		return -1;
	}
}
