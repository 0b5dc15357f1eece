/*
 * Extends an MIDP List so that each row carries a tag object, kept in the items Vector at the same
 * index as its row. Lookups by tag use indexOf on that Vector, so adding or removing a row must
 * change both in step.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** List with tagged items */
public final class TaggedList extends List
{
  private void initItems()
  {
    items = new Vector(100);
  }

  Object defaultTag;
  Vector items;
 
  public Object getItem(int index)
  {
    return items.elementAt(index);
  }
  
  public TaggedList(String title, int listType, Object defaultTag)
  {
    // The listType argument is not used; the list is always IMPLICIT.
    super(title, List.IMPLICIT);

    this.defaultTag = defaultTag;
    initItems();
  }
  
  public int append(String stringPart, Image imagePart)
  {
    // A row added this way gets a null tag, which keeps the indexes aligned.
    items.addElement(null);

    return super.append(stringPart, imagePart);
  }

  public void insertItem(int elementNum, String stringPart, Image imagePart, Object tag)
  {
    // The tag and the row both go to position 0 whatever elementNum holds, so new items appear at
    // the top.
    items.insertElementAt(tag, 0);
    
    if (size() == 0)
      super.append(stringPart, imagePart);
    else
      super.insert(0, stringPart, imagePart);
  }

  public void setItemImage(Object tag, Image image)
  {
    int index = items.indexOf(tag);
    super.set(index, super.getString(index), image);
  }
  
  public Image getItemImage(Object tag)
  {
    return super.getImage(items.indexOf(tag));
  }
  
  public void deleteItem(Object tag)
  {
    try
    {
      int index = items.indexOf(tag);
      // The row is deleted before the tag, so a failed delete leaves the Vector unchanged; an
      // unknown tag gives index -1 and ends up here as an undeclared checked Exception.
      super.delete(index);
      items.removeElementAt(index);
    }
    catch (Exception e)
    {
      // The checked exception is thrown without being declared
      throw sneakyThrow(new Exception("Invalid list item tag"));
    }
  }
  
  public Object getSelectedItem()
  {
    return items.elementAt(getSelectedIndex());
  }

  public String[] getItemStrings()
  {
    Enumeration list = items.elements();
    String[] s = new String[items.size()];
    int i = 0;

    while (list.hasMoreElements())
      s[i++] = (String) list.nextElement();

    return s;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
