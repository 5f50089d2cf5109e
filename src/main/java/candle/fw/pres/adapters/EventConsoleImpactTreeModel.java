package candle.fw.pres.adapters;

import javax.swing.tree.DefaultTreeModel;

/**
 * The impact tree of an event, as the impact cell of an event row holds it.
 */
public class EventConsoleImpactTreeModel extends DefaultTreeModel
{
  public EventConsoleImpactTreeModel(EventConsoleImpactTreeNode root)
  {
    super(root);
  }

  /**
   * @return the text of the root, as the cell shows it when it is not edited.
   */
  public String toString()
  {
    // The text of the root: its impact, else its cause, else its display item.
    return getRoot().toString();
  }
}
