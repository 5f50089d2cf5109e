package candle.fw.pres.adapters;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeModel;

/**
 * Edits the impact cell of an event row as a tree that can be expanded. The row
 * grows to the height of the tree while it is edited; expanding the tree pauses
 * the console, so that no update takes the tree away while it is looked at.
 */
public class EventConsoleImpactCellEditor extends AbstractCellEditor
  implements TableCellEditor, TreeExpansionListener
{
  public EventConsoleImpactCellEditor(EventConsoleAdapter adapter)
  {
    this.adapter = adapter;
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    // The table and row are kept so that the row height can be set back when editing ends.
    this.table = table;
    this.row = row;

    // The value must be a TreeModel, such as an EventConsoleImpactTreeModel.
    tree = new JTree((TreeModel)value);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    // Starts collapsed with only the root showing, so the row keeps its normal height.
    tree.collapseRow(0);
    tree.setBackground(table.getSelectionBackground());
    tree.setFont(table.getFont());
    tree.addTreeExpansionListener(this);

    return tree;
  }

  public Object getCellEditorValue()
  {
    return tree == null ? null : tree.getModel();
  }

  public boolean stopCellEditing()
  {
    restoreRowHeight();
    return super.stopCellEditing();
  }

  public void cancelCellEditing()
  {
    restoreRowHeight();
    super.cancelCellEditing();
  }

  public void treeExpanded(TreeExpansionEvent evt)
  {
    fitRowHeight();

    // Pauses the console only if it is running. Collapsing the tree never resumes it.
    if(!adapter.isConsolePaused())
      adapter.consolePause();
  }

  public void treeCollapsed(TreeExpansionEvent evt)
  {
    fitRowHeight();
  }

  private void fitRowHeight()
  {
    // Never lower than the table's standard row height.
    table.setRowHeight(row, Math.max(table.getRowHeight(), tree.getPreferredSize().height));
  }

  private void restoreRowHeight()
  {
    // The row may have been removed while it was being edited, so a row past the end is left
    // alone.
    if(table != null && row < table.getRowCount())
      table.setRowHeight(row, table.getRowHeight());
  }

  private EventConsoleAdapter adapter;
  private JTable table;
  private JTree tree;
  private int row;
}
