/*
 * Holds one image resource with up to four source files indexed by depth, 0 for black and white
 * through 3 for color, plus compression, color table and transparency settings. parse and write
 * share a keyword code that packs kind and style as kind times NUM_TYPES plus style, so ICON_COLOR
 * is 10*7+3 = 73. getImage picks the best loadable file for the preferred depth. Changes to files,
 * color16 or transparency fire IMAGE_CHANGED to listeners.
 */
package zenlavel;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

public class Bitmap extends Resource {
  public final static int IMAGE_CHANGED = 100, PARENT_DIR_CHANGED = 101; 

  public final static int  ICON = 10, SMALLICON = 11, BITMAP = 12;
  // bitmap styles
  public final static int BW = 0, GREY = 1, GREY16 = 2, COLOR = 3, COLOR16 = 4, FAMILY = 5, FAMILYSPECIAL = 6; 
  public  final static int NUM_TYPES = 7; 

  /**
   * Each code is kind*NUM_TYPES+style: SMALLICON_GREY is 11*7+1 = 78 and BITMAP_FAMILY is 12*7+5 =
   * 89.
   */
  public final static int     ICON_BW = 70, ICON_GREY = 71, ICON_GREY16 = 72, ICON_COLOR = 73, 
                              ICON_FAMILY = 75;
  public final static int SMALLICON_BW = 77, SMALLICON_GREY = 78, SMALLICON_GREY16 = 79, SMALLICON_COLOR = 80, 
                              SMALLICON_FAMILY = 82;
  public final static int   BITMAP_BW = 84, BITMAP_GREY = 85, BITMAP_GREY16 = 86, BITMAP_COLOR = 87, BITMAP_COLOR16 = 88,
                              BITMAP_FAMILY = 89, BITMAP_FAMILYSPECIAL = 90;
  // bitmap compression scheme
  public final static int NOCOMPRESS = 0, COMPRESS = 1, FORCECOMPRESS = 2;
  // bitmap colortable
  public final static int NOCOLORTABLE = 3, COLORTABLE = 4;
  // bitmap transparency
  public final static int TRANSPARENT = 5, TRANSPARENTINDEX = 6; 
  
  Project project;
  int   type;
  int compress = NOCOMPRESS;
  /**
   * Indexed like the BW to COLOR styles; null or empty means no file at that depth.
   */
  String[] files = new String[4];
  /**
   * When set, the depth 2 slot holds a COLOR16 image rather than a GREY16 one.
   */
  boolean color16;
  boolean colorTable;
  /**
   * -1 here and in transR each mean unset; transG and transB count only while transR is not -1,
   * and the setters keep at most one form set.
   */
  int transparentIndex = -1;
  int transR = -1, transG, transB;

  public final static String PREF_COLOR_DEPTH = "Color Depth";
  public final static String PREF_BGCOLOR = "Background Color";

  
  public Bitmap(int type) {    
    project = Project.getProject();
    this.type = type;
  }
  
  public Bitmap(Project project, StreamTokenizer in) throws IOException {
    this.project = project;
    parse(in);
  }
  
  public int getCompression() {
    return compress;
  }
  
  /**
   * depth must be 0 to 3, the size of files.
   */
  public File getFile(int depth) {
    return project.makeRelativeFile(files[depth]);
  }
  
  /**
   * Tries the preferred depth, then each lower one, until a file loads. Depth 2 is skipped when it
   * is 16-color and the preference is not 3, and depth-- runs on every pass despite its
   * indentation. With preference 3 and only a grey file, depths 3 and 2 give null and depth 1 is
   * returned; null comes back if nothing loads.
   */
  public Image getImage() {
    Image img = null;
    int bestDepth = Preferences.getIntPref(PREF_COLOR_DEPTH);
    int depth = bestDepth;
    while (depth >= 0 && img == null) {
      if (depth == 2 && color16 && bestDepth != 3) { // skip color16 if not desired
      } else
        img = getImage(depth);
        depth--;
    }
    return img;
  }
  
  /**
   * Only .bmp or .pbm names, in any case, that exist relative to the project are loaded.
   */
  public Image getImage(int depth) {
    if (!isValid(files[depth]))
      return null;
    return BitmapLoader.loadImage(this, depth);
  }

  /**
   * An index wins over RGB; transR 255, transG 0, transB 255 with no index gives "255,0,255".
   */
  public String getTransparentString() {
    if (transparentIndex == -1 && transR == -1)
      return "";
    if (transparentIndex != -1)
      return String.valueOf(transparentIndex);
    return transR+","+transG+","+transB;
  }
  
  public int getType() {
    return type;
  }
  
  public boolean isValid(String name) {
    if (name == null || name.equals(""))
      return false;
    String lowerName = name.toLowerCase();
    return (lowerName.endsWith(".bmp") || lowerName.endsWith(".pbm")) && 
      project.makeRelativeFile(name).exists();
  }
  
  /**
   * Re-derives each set filename through convertToRelativeFilename for the project's current
   * directory, then notifies listeners.
   */
  public void parentDirChanged() {
    for (int i = 0; i < 4; i++) 
      if (files[i] != null && !files[i].equals("")) 
        files[i] = project.convertToRelativeFilename(files[i]);
    fireObjectChanged(PARENT_DIR_CHANGED);
  }
  
  /**
   * Splits the code back into kind and style, storing COLOR16 in the depth 2 slot with color16
   * set. Only plain BITMAP entries carry an id. Family styles read four names, one per depth, and
   * FAMILYSPECIAL marks depth 2 as 16-color. The option loop stops at a non-word token or pushes
   * back the first unknown keyword for the caller.
   */
  public void parse(StreamTokenizer in) throws IOException {
    int typeSpecifier = Keywords.get(this, in.sval);
    type = typeSpecifier / NUM_TYPES;
    typeSpecifier = typeSpecifier % NUM_TYPES;
    if (typeSpecifier == COLOR16) {
      color16 = true;
      typeSpecifier = GREY16;
    } else
      color16 = false;
    if (type == BITMAP)  // readID only if it's a plain BITMAP
      readID(in);
    if (typeSpecifier >= FAMILY) {
      color16 = (typeSpecifier == FAMILYSPECIAL);
      for (int i = 0; i < 4; i++)
        files[i] = readQuotedString(in);
    } else
       files[typeSpecifier] = readQuotedString(in);

    in.nextToken();
    while (in.sval != null) {
      int keyword = Keywords.get(this, in.sval);
      switch (keyword) {
        case NOCOMPRESS:
        case COMPRESS:
        case FORCECOMPRESS: compress = keyword; break;
        case NOCOLORTABLE: colorTable = false; break;
        case COLORTABLE: colorTable = true; break;
        case TRANSPARENT: 
          // Case is kept while the three color values are read and evaluated as expressions, then
          // lower-casing is restored.
          in.lowerCaseMode(false);
          in.nextToken();
          transR = Expression.evaluate(in.sval);
          in.nextToken();
          transG = Expression.evaluate(in.sval);
          in.nextToken();
          transB = Expression.evaluate(in.sval);
          in.lowerCaseMode(true);
          break;
        case TRANSPARENTINDEX:
          in.lowerCaseMode(false);
          in.nextToken();
          transparentIndex = Expression.evaluate(in.sval);
          in.lowerCaseMode(true);
          break;
        default: in.pushBack(); return;
      }
      in.nextToken();
    }
  }

  public void setColor16(boolean setting) {
    if (setting != color16) {
      color16 = setting;
      fireObjectChanged(IMAGE_CHANGED);
    }
  }
  
  public void setColorTable(boolean setting) {
    colorTable = setting;
  }
  
  public void setCompression(int compress) {
    this.compress = compress;
  }
  
  public void setFile(int depth, String filename) {
    files[depth] = filename;
    fireObjectChanged(IMAGE_CHANGED);
  }
  
  /**
   * RGB input needs three integers in 0..255, and index input one in 0..255; a valid new value
   * replaces the other form. Re-entering the current value returns false and changes nothing, for
   * example "12" when the index is already 12.
   */
  public boolean setTransparentString(String text) {
    if (text.indexOf(',') != -1) {
      String[] rgb = TextTools.split(text, ',');
      if (rgb.length == 3) {
        try {
          int r = Integer.parseInt(rgb[0]);
          int g = Integer.parseInt(rgb[1]);
          int b = Integer.parseInt(rgb[2]);          
          if (transR != r || transG != g || transB != b) {
            if (r >= 0 && g >= 0 && b >= 0 && r < 256 && g < 256 && b < 256) {
              transR = r; transG = g; transB = b;
              transparentIndex = -1;
              fireObjectChanged(IMAGE_CHANGED);
              return true;
            }
          } else if (transR != -1)
            return false;
        } catch (NumberFormatException e) {
        }
      }      
    } else {
      try {
        int i = Integer.parseInt(text);
        if (i != transparentIndex && i >= 0 && i < 256) {
          transR = -1;
          transparentIndex = i;
          fireObjectChanged(IMAGE_CHANGED);
          return true;
        } else if (i == transparentIndex && i != -1)
          return false;
      } catch (NumberFormatException e) {
      }
    }
    // The current value is kept, and other input that sets nothing new clears any transparency;
    // true is returned only when something changed.
    if (transparentIndex != -1 || transR != -1) {
      transparentIndex = -1;
      transR = -1;
      fireObjectChanged(IMAGE_CHANGED);
      return true;
    }
    return false;
  }
  
  public boolean useColorTable() {
    return colorTable;
  }
  
  public void write(PrintStream out) {
    // style ends as the single used depth, or FAMILY or FAMILYSPECIAL when two or more files are
    // set; with no files nothing is written.
    int lastDepth = -1, style = -1;
    for (int i = 0; i < 4; i++) {
      if (files[i] != null && !files[i].equals("")) {
        if (lastDepth == -1)
          style = i;
        else if (color16)
          style = FAMILYSPECIAL;
        else           
          style = FAMILY;
        lastDepth = i;
      }
    }
    if (lastDepth == -1)  // no files?
      return;
    StringBuffer line = new StringBuffer();
    // COLOR16 is a keyword only for plain bitmaps and is turned back to GREY16 to index files. A
    // bitmap with only a color file writes code 12*7+3 = 87.
    if (type == BITMAP && style == GREY16 && color16)
      style = COLOR16;
    int typeSpec = type * NUM_TYPES + style;
    if (style == COLOR16)
      style = GREY16;
    line.append(Keywords.get(this, typeSpec));
    if (type == BITMAP)
      line.append(id.toOutputString());
    if (style >= FAMILY) {
      for (int i = 0; i < 4; i++) {
        // Family names are spread over continued lines, breaking before the first and the fourth
        // name.
        if (i == 0 || i == 3)
            line.append(Preferences.newLine).append(' ');
        line.append(' ').append(TextTools.quote(files[i])); 
      }
    } else
      line.append(' ').append(TextTools.quote(files[style]));
    if (transparentIndex != -1) {
      line.append(' ').append(Keywords.get(this, TRANSPARENTINDEX));
      line.append(' ').append(transparentIndex);
    } else if (transR != -1) {
      line.append(' ').append(Keywords.get(this, TRANSPARENT)).append(' ');
      line.append(transR).append(' ').append(transG).append(' ').append(transB);
    }
    if (compress != NOCOMPRESS)
      line.append(' ').append(Keywords.get(this, compress));
    if (colorTable)
      line.append(' ').append(Keywords.get(this, COLORTABLE));
    out.println(line.toString());
    // Icons and family bitmaps are followed by a blank line.
    if (type != BITMAP || style >= FAMILY)
      out.println();
  }
}
