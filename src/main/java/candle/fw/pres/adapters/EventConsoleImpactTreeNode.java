package candle.fw.pres.adapters;

import com.objectspace.jgl.Array;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the impact tree of an event. The root is the item the event happened
 * on; its children are the items above it in the event's path, which it impacts.
 * An item of the path is an Array whose element 2 is the display item, 3 the
 * cause and 4 the impact.
 */
public class EventConsoleImpactTreeNode extends DefaultMutableTreeNode
{
  /**
   * @param data the path of the event, from the item it happened on up; or null.
   */
  public EventConsoleImpactTreeNode(String impact, String cause, String dispItem, Array data)
  {
    this.impact = impact;
    this.cause = cause;
    this.dispItem = dispItem;

    if(data != null)
    {
      // Starts at 1 because element 0 is the item the event happened on, which is this root.
      for(int i = 1; i < data.size(); i++)
      {
        Array item = (Array)data.at(i);
        // Children get no path, so the tree has only two levels: the root and its direct children.
        add(new EventConsoleImpactTreeNode((String)item.at(4),
                                           (String)item.at(3),
                                           (String)item.at(2),
                                           null));
      }
    }
  }

  public boolean hasChildren()
  {
    return getChildCount() > 0;
  }

  /**
   * @return the impact, else the cause, else the display item.
   */
  public String toString()
  {
    // An empty impact or cause falls through just as null does. The display item is returned even
    // if null.
    if(impact != null && impact.length() > 0)
      return impact;
    if(cause != null && cause.length() > 0)
      return cause;
    return dispItem;
  }

  private String impact;
  private String cause;
  private String dispItem;
}
