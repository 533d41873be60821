/*
 * Converts strings between plain text and a backslash-escaped form, and splits or joins them.
 * escape turns chosen characters into backslash letters and, optionally, non-printable ones into
 * three-digit octal; unescape reverses both. join escapes the separator inside each element so
 * that split can tell boundaries from escaped separators, and the word-wrapping split unescapes
 * its text before breaking it into lines.
 */
package zenlavel;

import java.util.StringTokenizer;
import java.util.Vector;

public class TextTools {

  public static final String escapes = "\n\t\\";
  public static final String unescapes = "nt\\";

  public static String escape(String str)
  {
    return escape(str, escapes, true);
  }

  public static String escape(String str,String escapes,boolean alwaysInt)
  {
    if (str == null)
      return null;
    char[] charArray = str.toCharArray ();
    // Stays null until the first escaped character, then is seeded with the untouched prefix; an
    // input needing no escapes is returned as the same instance.
    StringBuffer result = null;
    byte bytes[] = null;
    boolean isEscaped = false;
    for (int i=0;i<charArray.length;i++)
    {
      boolean isSpecial = escapes.indexOf(charArray[i]) != -1;
      // A backslash outside the set that already precedes a set character is copied as a pair, so
      // an existing escape is not doubled: with set "," the text \, stays \, instead of becoming
      // \\,.
      if (charArray[i] == '\\' && i<charArray.length-1 && (!isSpecial) && escapes.indexOf(charArray[i+1]) != -1)
      {
        // skip this \, next char will be escaped
        if (result != null)
          result.append(charArray[i]).append(charArray[i+1]);
        i++;
      }
      else if ((alwaysInt && (charArray[i] < 32 || charArray[i] > 126)) || isSpecial )
      {
        // this is escaped
        if (result == null)
          result = new StringBuffer(str.substring(0,i));
        isEscaped = true;
        result.append('\\');

        if (isSpecial)
        {
          if (charArray[i] == '\n')
            result.append('n');
          else if (charArray[i] == '\t')
            result.append('t');
          else
            result.append(charArray[i]);
        }
        else
        {
          int c = charArray[i];
          if (c < 0 || c > 255)
          {
            // force unicode char to one byte
            if (bytes == null)
              bytes = str.getBytes();
            c = bytes[i] & 255;
          }
          // Writes c as three octal digits: 200 gives ones 0, tens 1, t2 3, so \310, and control
          // char 7 gives \007.
          int ones = c % 8;
          int t = c >> 3;
          int tens = t % 8;
          t = t >> 3;
          int t2 = t % 8;
          result.append(t2).append(tens).append(ones);
        }
      }
      else if (result != null)
      {
        // plain char
        result.append(charArray[i]);
      }
    }
    if (isEscaped)
      return result.toString();
    else
      return str;
  }

  /**
   * Escapes each element for the separator only, e.g. {"a,b","c"} with ',' gives a\,b,c; null or
   * empty input gives an empty string.
   */
  public static String join(String[] array,char separator)
  {
    if (array == null || array.length == 0)
      return "";
    StringBuffer sb = new StringBuffer (escape(array[0],String.valueOf(separator), false));
    for (int i = 1;i<array.length;i++)
      sb.append (separator).append (escape(array[i],String.valueOf(separator), false));
    return sb.toString();
  }

  public static String quote(String str)
  {
    return quote(str,'"');
  }

  /**
   * Escapes the quote character and, through alwaysInt, every char outside 32..126, so a newline
   * becomes \012; null or empty gives two quote chars.
   */
  public static String quote(String str, char quote)
  {
    if (str == null || str.equals(""))
      return (new StringBuffer().append(quote).append("").append(quote)).toString();
    else
      return (new StringBuffer().append(quote).append(escape(str,String.valueOf(quote),true)).append(quote)).toString();
  }

  /**
   * Tokenizes on backslash and separator, keeping both as tokens: a backslash before the separator
   * yields the bare separator, and before anything else the backslash is kept. Empty fields
   * survive ("a,,b" gives a, empty, b), but a trailing separator adds no field and empty input
   * gives a zero-length array.
   */
  public static String[] split(String str, char separator)
  {
    Vector v = new Vector();
    String separators = (new StringBuffer("\\")).append(separator).toString();
    StringTokenizer st = new StringTokenizer(str,separators,true);
    StringBuffer currentString = null;
    // Holds a lone token; currentString is built only once a second token joins it.
    String current = null;
    String nextToken = null;
    char tokenStart;
    while (st.hasMoreTokens())
    {
      nextToken = st.nextToken();
      tokenStart = nextToken.charAt(0);
      if (tokenStart == separator)
      {
        // new string complete
	if (currentString != null)
	  v.addElement(currentString.toString());
	else if (current != null)
	  v.addElement(current);
	else
	  v.addElement("");
	currentString = null;
	current = null;
	continue;
      }
      else if (tokenStart == '\\' && st.hasMoreTokens())
      {
        // escaped char
	nextToken = st.nextToken();
	if (nextToken.charAt(0) != separator)
	  nextToken = (new StringBuffer("\\")).append(nextToken).toString();
      }
      // append token
      if (currentString != null)
	currentString.append(nextToken);
      else if (current != null)
      {
        currentString = new StringBuffer(current);
	currentString.append(nextToken);
      }
      else
	current = nextToken;
    }
    if (currentString != null)
      v.addElement(currentString.toString());
    else if (current != null)
      v.addElement(current);
    String[] result = new String[v.size()];
    for (int i = 0;i<result.length;i++)
      result[i] = (String) v.elementAt(i);
    return result;
  }

  /**
   * Split text at word boundaries.
   * @param maxChars maximum length of a line.
   */
  public static String[] split(String text,int maxChars,boolean newLines)
  {
    return split(null,text,maxChars,newLines);
  }

  public static String[] split(Font font,String text,int maxChars)
  {
    return split(font,text,maxChars,false);
  }

  /**
   * Greedy word wrap: space runs collapse, and a word joins the line while the result fits
   * maxLength, counted in chars with a null font and in pixels otherwise. A word longer than the
   * limit sits alone. E.g. "aa bb cc" with 5 chars gives "aa bb", "cc". A newline ends the line
   * (empty if none), adding '\n' when splitOnNL.
   */
  public static String[] split(Font font,String text,int maxLength,boolean splitOnNL)
  {
    Vector v = new Vector();
    text = unescape(text);
    StringTokenizer st = new StringTokenizer(text," \n",true);
    String previousWord = null;
    // the current line with the next word appended
    String str = null;
    while (st.hasMoreTokens())
    {
      String nextWord = st.nextToken();
      // skip spaces, newlines end the current line
      if (nextWord.charAt(0) == ' ')
        continue;
      else if (nextWord.charAt(0) == '\n')
      {
	// a newline after no word ends an empty line
	if (previousWord == null)
	  previousWord = "";
	if (splitOnNL)
	  previousWord = "" + previousWord + '\n';
        v.addElement(previousWord);
	previousWord = null;
        continue;
      }

      if (previousWord == null)
        str = nextWord;
      else
        str = "" + previousWord + " " + nextWord;

      if (previousWord != null && ((font == null && str.length() > maxLength) || (font != null && font.stringWidth(str) > maxLength)))
      {
        v.addElement(previousWord);
        previousWord = nextWord;
      }
      else
        previousWord = str;
    }
    // The last line is always added, so the result has at least one element and text ending in a
    // newline gets a final empty line.
    v.addElement(previousWord == null ? "" : previousWord);
    String[] result = new String[v.size()];
    for (int i = 0;i<result.length;i++)
      result[i] = (String) v.elementAt(i);
    return result;
  }

  public static String unescape(String str)
  {
    return unescape(str,unescapes,true);
  }

  /**
   * A backslash before a listed char is replaced: \n and \t by newline and tab, \\ by one
   * backslash. Otherwise, with octals on and three more chars present, those are read as octal,
   * e.g. \101 gives A; if they are not octal the backslash is copied as an ordinary char.
   */
  public static String unescape(String str,String unescapes,boolean octals)
  {
    if (str == null)
      return null;
    char[] charArray = str.toCharArray ();
    StringBuffer result = null;
    boolean foundEscape = false;
    for (int i=0;i<charArray.length;i++)
    {
      boolean isString = (i<charArray.length-1) && unescapes.indexOf (charArray[i+1]) != -1;
      if (charArray[i] == '\\'
        && (isString || (octals && i<charArray.length-3)
	))
      {
	  // text escape
          if (result == null)
	      result = new StringBuffer(str.substring(0,i));
          foundEscape = true;
	  if (isString)
	  {
	      char c = charArray[i];
	      if (charArray[i+1] == 'n')
		  c = '\n';
	      else if (charArray[i+1] == 't')
		  c = '\t';
	      result.append (c);
	      i++;
	      continue;
	  }
	  else
	  {
              try
	      {
	          if (result == null)
		     result = new StringBuffer(str.substring(0,i));
	          result.append ((char)Integer.parseInt(new String(charArray,i+1,3),8));
                  i+=3;
		  continue;
	      }
	      catch (NumberFormatException nfx)
	      {
	      }
          }
      }
      // ordinary char
      if (result != null)
        result.append (charArray[i]);
    }
    if (foundEscape)
      return result.toString ();
    else
      return str;
  }

}
