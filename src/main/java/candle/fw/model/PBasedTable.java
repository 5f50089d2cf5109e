package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A table: a sequence of rows (PBasedArrays of cells) under a sequence of column
 * descriptors (PBased, with the column id in "-1020").
 */
public class PBasedTable extends PBasedContainer implements PBasedSequence
{
	private static final long serialVersionUID = 1L;

/**
 * Receives the column changes of a PBasedTable. The event's "-15000" is the column.
 */
	public interface Listener
	{
		public void columnAdded(PBasedEvent event);

		public void columnRemoved(PBasedEvent event);
	}

	private Array columns = new Array();
	/**
	 * This is not serialized: a deserialized table has no listeners until they are added again.
	 */
	private transient Vector listeners;

	public PBasedTable()
	{
		super();
	}

	public PBasedTable(Sequence columns)
	{
		setColumns(columns);
	}

/**
 * @param rows the rows the table starts with.
 */
	public PBasedTable(Object id, String type, Sequence columns, Sequence rows)
	{
		super(id, type);
		setColumns(columns);
		Enumeration e = rows.elements();
		while (e.hasMoreElements())
			add(e.nextElement());
	}

	public Sequence getColumns()
	{
		return columns;
	}

	public Enumeration columnElements()
	{
		return columns.elements();
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public Object getColumn(int index)
	{
		return columns.at(index);
	}

/**
 * Replaces the columns, telling the listeners of each column removed and added.
 */
	public void setColumns(Sequence newColumns)
	{
		// The old columns are swapped out before their removal is told, so a listener reading
		// getColumns no longer finds them.
		Array oldColumns = columns;
		columns = new Array();
		Enumeration e = oldColumns.elements();
		while (e.hasMoreElements())
			fireColumnEvent(e.nextElement(), false);
		e = newColumns.elements();
		while (e.hasMoreElements())
		{
			Object column = e.nextElement();
			// The column is added before its event, so a listener sees it in getColumns and the
			// earlier new columns with it.
			columns.add(column);
			fireColumnEvent(column, true);
		}
	}

/**
 * Inserts a column before the one at the index, with an empty cell in every row.
 */
	public void insertColumn(int index, Object column)
	{
		// Every row must be an Array. Each row is padded first, so it has a cell for the new
		// column before the listeners hear of it.
		for (int i = 0; i < size(); i++)
			((Array) at(i)).insert(index, null);
		columns.insert(index, column);
		fireColumnEvent(column, true);
	}

	public int getRowCount()
	{
		return size();
	}

/**
 * @return the row, or null if there is none at that index.
 */
	public Sequence getRow(int index)
	{
		return (index < size()) ? (Sequence) at(index) : null;
	}

	public void addRow(PBasedArray row)
	{
		add(row);
	}

	public Object getCell(int row, int column)
	{
		return getRow(row).at(column);
	}

	public void setCell(int row, int column, Object value)
	{
		((PBasedSequence) getRow(row)).put(column, value);
	}

	public void ensureRowCapacity(int rows)
	{
		items.ensureCapacity(rows);
	}

	public void copy(PBased source, boolean deep)
	{
		super.copy(source, deep);
		// Columns are copied only from another table. From any other source, this table's columns
		// stay as they were.
		if (source instanceof PBasedTable)
			columns = (Array) ObjectCloneHelper.copyOf(((PBasedTable) source).columns, deep);
	}

	public synchronized void addPBasedTableListener(Listener listener)
	{
		if (listeners == null)
			listeners = new Vector();
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removePBasedTableListener(Listener listener)
	{
		if (listeners != null)
			listeners.removeElement(listener);
	}

	private void fireColumnEvent(Object column, boolean added)
	{
		Vector targets;
		synchronized (this)
		{
			if (listeners == null)
				return;
			// Listeners are called on a copy, outside the lock, so one of them may add or remove
			// listeners while it handles the event.
			targets = (Vector) listeners.clone();
		}
		PBasedEvent event = new PBasedEvent(this, "-15000", column);
		for (int i = 0; i < targets.size(); i++)
		{
			if (added)
				((Listener) targets.elementAt(i)).columnAdded(event);
			else
				((Listener) targets.elementAt(i)).columnRemoved(event);
		}
	}
}
