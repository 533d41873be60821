/*
 * Mirrors a linked TextField in an editable TextArea and keeps the two in step both ways: field
 * text is unescaped into the area, and area edits are escaped back into the field. The cached
 * editText and areaText let textValueChanged skip events whose text is unchanged, which stops each
 * setText from echoing back to the other component.
 */
package zenlavel;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class TextEditor extends Frame implements TextListener {

  TextField edit;
  TextArea area;
  String editText;
  String areaText;
  /**
   * When true, comma-separated field text maps to one item per area line.
   */
  boolean listMode = false;

  public TextEditor()
  {
    if (! Preferences.registerFrame("TextEditor",this))
      setSize(200,200);
    area=new TextArea(null,0,0,TextArea.SCROLLBARS_VERTICAL_ONLY);
    add(area);
    area.addTextListener(this);
  }

  /**
   * The argument is not used; the result is the linked field's current text.
   */
  public String getText(String orig)
  {
      return edit.getText();
  }

  public static void main(String[] args)
  {
    Frame frame = new TextEditor();
    frame.setVisible(true);
  }
  
  public void setListMode(boolean b)
  {
    listMode = b;
  }

  public void setTextField(String title,TextField edit)
  {
    setTitle(title);
    if (this.edit != null)
      this.edit.removeTextListener(this);
    this.edit = edit;
    this.edit.addTextListener(this);
    this.edit.setText (this.edit.getText());
  }

  public void textValueChanged(TextEvent ev)
  {
   if (ev.getSource() == edit)
    {
      String newEditText = edit.getText();
      if (!newEditText.equals(editText))
      {
        editText = newEditText;
	if (listMode)
          areaText = TextTools.unescape(TextTools.join(TextTools.split(editText,','),'\n'));
        else
	  areaText = TextTools.unescape(editText);
        area.setText(areaText);
      }
    }
    else if (ev.getSource() == area)
    {
      String newAreaText = area.getText();
      if (!newAreaText.equals(areaText))
      {
        areaText = newAreaText;
        if (edit != null)
	{
          if (listMode)
	    editText = TextTools.join(TextTools.split(TextTools.escape(areaText, "\t\\", false),'\n'),',');
          else
	    editText = TextTools.escape(areaText);
	  edit.setText(editText);
	}
      }
    }
  }

}
