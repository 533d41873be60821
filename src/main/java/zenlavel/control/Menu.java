/*
 * Form object that uses font 0, reports its type as "Menu" and paints nothing; its item and count
 * fields keep fixed defaults.
 */
package zenlavel.control;

import java.awt.Graphics;

import zenlavel.FormObject;

public class Menu extends FormObject {

  int			numItems = 4;
  String[]		listItems = new String [] { "Item1", "Item2", "Item3", "Item4"};
  int			visibleItems = 4;
  String		visibleItemsSt;
  boolean		dropdown = false;

  public Menu() {
    setFont(0);
  }

  public String getObjectType() {
    return "Menu";
  }

  public void paint(Graphics g) {
  }

}
