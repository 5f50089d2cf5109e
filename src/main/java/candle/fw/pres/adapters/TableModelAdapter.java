package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ThresholdMap;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * The Swing table model of a table adapter, over a PBasedTable: a column per
 * column descriptor of the table (an Attribute, or a PBased with a caption in
 * "-16009", a name in "-1022" and an id in "-1020"), a row per row of the table,
 * shown sorted by a column when the adapter asks for it. A cell can carry a
 * threshold, shown in the colours of its severity (a validation error).
 */
public class TableModelAdapter extends AbstractTableModel
{
  public TableModelAdapter(TableAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * Shows the table, sorted as before if it has the same columns.
   */
  public void setTable(PBasedTable newTable)
  {
    boolean sameColumns = table != null && newTable != null &&
      table.getColumnCount() == newTable.getColumnCount();
    for(int c = 0; sameColumns && c < table.getColumnCount(); c++)
      sameColumns = Objects.equals(((PBased)table.getColumn(c)).getProperty("-1020"),
                                   ((PBased)newTable.getColumn(c)).getProperty("-1020"));

    table = newTable;
    if(!sameColumns)
      sortColumn = -1;
    sort();

    if(sameColumns)
      fireTableDataChanged();
    else
      fireTableStructureChanged();
  }

  public PBasedTable getTable()
  {
    return table;
  }

  public Enumeration getColumnElements()
  {
    return table == null ? new Array().elements() : table.columnElements();
  }

  public int getRowCount()
  {
    return table == null ? 0 : table.getRowCount();
  }

  public int getColumnCount()
  {
    return table == null ? 0 : table.getColumnCount();
  }

  /**
   * @return the column's caption, else its name, else its id.
   */
  public String getColumnName(int col)
  {
    PBased column = (PBased)table.getColumn(col);
    Object name = column.getProperty("-16009");
    if(name == null)
      name = column.getProperty("-1022");
    if(name == null)
      name = column.getProperty("-1020");
    return String.valueOf(name);
  }

  /**
   * @return the index of the column of that name (see getColumnName), or -1.
   */
  public int getColumnIndexUsingName(String name)
  {
    for(int c = 0; c < getColumnCount(); c++)
    {
      if(getColumnName(c).equals(name))
        return c;
    }
    return -1;
  }

  /**
   * @return the id of the column ("-1020").
   */
  public Object getColumnId(int col)
  {
    return ((PBased)table.getColumn(col)).getProperty("-1020");
  }

  /**
   * @return the cell, null for the row header of a table without columns.
   */
  public Object getValueAt(int row, int col)
  {
    return (col < getColumnCount()) ? table.getCell(tableRow(row), col) : null;
  }

  public void setValueAt(Object value, int row, int col)
  {
    table.setCell(tableRow(row), col, value);
    fireTableCellUpdated(row, col);
  }

  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  public boolean isEditable()
  {
    return editable;
  }

  public boolean isCellEditable(int row, int col)
  {
    return adapter.isCellEditable(row, col);
  }

  /**
   * @param unsorted true if row is the index of the row in the table, false if
   *                 it is its index as shown
   * @return the row (a PBasedArray), or null if there is none at that index
   */
  public Object getRow(int row, boolean unsorted)
  {
    if(row < 0 || row >= getRowCount())
      return null;
    return table.getRow(unsorted ? row : tableRow(row));
  }

  /**
   * Sorts the rows by the column, ascending; descending if they already were so.
   */
  public void sortByColumn(int col)
  {
    ascending = col != sortColumn || !ascending;
    sortColumn = col;
    sort();
    fireTableDataChanged();
  }

  private int tableRow(int row)
  {
    return order == null ? row : order[row];
  }

  private void sort()
  {
    order = null;
    if(sortColumn < 0 || table == null)
      return;

    int count = table.getRowCount();
    Integer[] rows = new Integer[count];
    for(int r = 0; r < count; r++)
      rows[r] = new Integer(r);

    Arrays.sort(rows, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        int c = compareCells(table.getCell(((Integer)o1).intValue(), sortColumn),
                             table.getCell(((Integer)o2).intValue(), sortColumn));
        return ascending ? c : -c;
      }
    });

    order = new int[count];
    for(int r = 0; r < count; r++)
      order[r] = rows[r].intValue();
  }

  private int compareCells(Object a, Object b)
  {
    if(a == null || b == null)
      return (a == null ? 0 : 1) - (b == null ? 0 : 1);
    if(a instanceof Number && b instanceof Number)
      return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
    return collator.compare(a.toString(), b.toString());
  }

  /**
   * Marks a cell of the row.
   * @param threshold Pair(column id, Pair(Integer severity, String value))
   */
  public void setThresholdProperty(int row, Pair threshold)
  {
    Object key = getRow(row, false);
    Hashtable cells = (Hashtable)thresholds.get(key);
    if(cells == null)
    {
      cells = new Hashtable();
      thresholds.put(key, cells);
    }
    cells.put(threshold.first, threshold.second);
    fireTableRowsUpdated(row, row);
  }

  /**
   * Clears the mark of the cell of the row whose column id is threshold.first.
   */
  public void removeThresholdProperty(int row, Pair threshold)
  {
    Hashtable cells = (Hashtable)thresholds.get(getRow(row, false));
    if(cells != null)
    {
      cells.remove(threshold.first);
      fireTableRowsUpdated(row, row);
    }
  }

  public void removeThresholdProperty(int row)
  {
    if(thresholds.remove(getRow(row, false)) != null)
      fireTableRowsUpdated(row, row);
  }

  /**
   * @return the threshold the cell is marked with, or null.
   */
  public Threshold getCellThreshold(int row, int col)
  {
    Hashtable cells = (Hashtable)thresholds.get(getRow(row, false));
    Object id = getColumnId(col);
    if(cells == null || id == null || !cells.containsKey(id))
      return null;
    Integer severity = (Integer)((Pair)cells.get(id)).first;
    return ThresholdMap.getThreshold(severity.intValue());
  }

  /**
   * Writes the references to the column in a predicate by the column's id
   * (#Table.Name) instead of its alternate name (#'AltTable.AltName').
   */
  public String convertNameToIdInPredicate(PBased column, String predicate)
  {
    String name = "#'" + column.getProperty("-16002") + "." + column.getProperty("-16003") + "'";
    String id = "#" + column.getProperty("-16000") + "." + column.getProperty("-1022");
    return predicate.replace(name, id);
  }

  private TableAdapter adapter;
  private PBasedTable table = null;
  private boolean editable = false;
  private int sortColumn = -1;
  private boolean ascending = true;
  private int[] order = null;
  private IdentityHashMap thresholds = new IdentityHashMap();
  private Collator collator = Collator.getInstance();
}
