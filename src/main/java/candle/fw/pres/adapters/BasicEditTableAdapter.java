package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ResString;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A grid that edits a formula: a column for each attribute, a row for each list
 * of conditions joined by AND, the rows joined by OR, each cell edited by a
 * PredicateCellEditor; an empty row always follows the others. Rows before the
 * first row of conditions hold the columns' check boxes (FilterState).
 */
public abstract class BasicEditTableAdapter extends TableAdapter {
	private static final long serialVersionUID = 1L;

	/** The attributes the formula being edited may name, as the columns of a table. */
	private static PBasedTable validAttributes = null;

	/** The attributes of each application, by affinity. */
	private static Hashtable applicationAttributes = new Hashtable();

	protected transient PBasedModel definition = null;

	protected transient boolean editable = true;

	/** True to check the box of the columns added. */
	protected transient boolean showNewColumns = false;

	protected transient Component parentContainer = null;

	private transient boolean isSituation;

	private transient boolean isQuery;

	/**
	 * Rows 0 to filterRows-1 hold FilterState cells; the conditions start at row filterRows.
	 */
	private transient int filterRows;

	/**
	 * Copied before each notification, so a listener may remove itself while being told.
	 */
	private transient Vector attributeListeners = new Vector();

	/**
	 * @param filterRows the number of check box rows before the conditions.
	 */
	protected BasicEditTableAdapter(boolean isSituation, boolean isQuery, int filterRows) {
		super();
		this.isSituation = isSituation;
		this.isQuery = isQuery;
		this.filterRows = filterRows;
		setColumnLockingSupported(false);
		final JTable table = getTableComponent();
		table.setDefaultRenderer(Object.class, new GridCellRenderer());
		table.setRowHeight(24);
		// Same height as the main table, so the locked rows line up with its rows.
		getLockedTable().setRowHeight(24);
		// Every new column model gets fresh PredicateCellEditors for its columns.
		table.addPropertyChangeListener("columnModel", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				installEditors();
			}
		});
		// A click in the body tells the listeners the column's attribute, or null when the click
		// is outside every column (-1).
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				attributeSelected(table.columnAtPoint(e.getPoint()));
			}
		});
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// An edit in the last row may need a new empty row after it, which keeps one empty
				// row at the end. The grid is changed later, not while the edit's event is still
				// being handled.
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == table.getRowCount() - 1)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							PBasedTable grid = (PBasedTable) getModel();
							// No model gives -1, which always fails the filterRows test, so no row
							// is added.
							int last = (grid == null) ? -1 : grid.getRowCount() - 1;
							if (last >= filterRows && !isEmptyRow(grid.getRow(last)))
								addEmptyRow(grid);
						}
					});
			}
		});
		registerComponentListeners();
	}

	/**
	 * @return the attributes the formula being edited may name, or null.
	 */
	public static PBasedTable getValidAttributes() {
		return validAttributes;
	}

	protected static void setValidAttributes(Array attributes) {
		validAttributes = new PBasedTable(attributes);
	}

	/**
	 * @return the attributes of the application, read from the server once.
	 */
	public static synchronized Array getApplicationAttributes(String affinity) {
		// No affinity gives a new empty Array each time, which is not cached.
		if (affinity == null)
			return new Array();
		Array attributes = (Array) applicationAttributes.get(affinity);
		// Cached per affinity, so every caller gets the same Array.
		if (attributes != null)
			return attributes;
		attributes = new Array();
		try {
			Enumeration e = ((Sequence) RequestFactory.execute("REPORT", 0, "REPORT", "ATTRIBUTES", null, "-1032", affinity))
					.elements();
			while (e.hasMoreElements()) {
				Object definition = e.nextElement();
				try {
					// A definition that is neither an Attribute nor convertible into one is
					// skipped; the others are kept.
					attributes.add(definition instanceof Attribute ? definition
							: new Attribute().initialize((MutablePBased) definition));
				} catch (Exception ex) {
					// not an attribute of a table
				}
			}
			// Cached only when the whole request succeeds. After a failure the list read so far is
			// returned, possibly empty, and the next call asks the server again.
			applicationAttributes.put(affinity, attributes);
		} catch (Exception ex) {
			// no attributes
		}
		return attributes;
	}

	/**
	 * Shows the formula in the grid.
	 * @param columns the attributes shown first, their boxes checked, whether the formula names them or not.
	 */
	protected void showFormula(Array columns, Sequence formula) {
		// The grid is built apart and shown only at the end, so addEmptyRow does not refresh the
		// view while it is built.
		PBasedTable grid = new PBasedTable();
		// The filter rows come first, so that addColumn gives them FilterState cells.
		for (int r = 0; r < filterRows; r++)
			grid.add(new PBasedArray());
		for (int c = 0; c < columns.size(); c++)
			addColumn(grid, (Attribute) columns.at(c), c, true);
		if (formula != null) {
			// Each list of conditions becomes one row: AND inside the row, OR between the rows.
			Enumeration lists = ExpressionHelper.decomposeFormula(formula, false).elements();
			while (lists.hasMoreElements()) {
				PBasedArray row = addEmptyRow(grid);
				Enumeration preds = ((ExpressionList) lists.nextElement()).elements();
				while (preds.hasMoreElements()) {
					ExpressionPredicate pred = (ExpressionPredicate) preds.nextElement();
					Attribute attr = ExpressionHelper.getAttribute(pred.attribute());
					// A condition whose attribute ExpressionHelper cannot resolve is left out of
					// the grid.
					if (attr == null)
						continue;
					int c = 0;
					// Finds the first column of this attribute whose cell in this row is still
					// free. Matching is by identity, not equals. A second condition on one
					// attribute in the same row gets a further column: x>1 AND x<5 puts x in two
					// columns.
					while (c < grid.getColumnCount() && (grid.getColumn(c) != attr || row.at(c) instanceof ExpressionPredicate))
						c++;
					if (c == grid.getColumnCount())
						addColumn(grid, attr, c, showNewColumns);
					row.put(c, pred);
				}
			}
		}
		// The empty row at the end is always added, even with no formula.
		addEmptyRow(grid);
		super.setModel(grid);
		updateComponentFromModel();
	}

	/**
	 * Inserts an attribute's column at the index, its cells empty, its check boxes checked if shown.
	 */
	private void addColumn(PBasedTable grid, Attribute attr, int index, boolean shown) {
		grid.insertColumn(index, attr);
		for (int r = 0; r < grid.getRowCount(); r++)
			((PBasedArray) grid.getRow(r)).put(index, r < filterRows ? (Object) new FilterState(shown, true) : "");
	}

	private PBasedArray addEmptyRow(PBasedTable grid) {
		PBasedArray row = new PBasedArray();
		for (int c = 0; c < grid.getColumnCount(); c++)
			row.add("");
		grid.add(row);
		// Only the grid shown is refreshed, since showFormula builds its grid before setting it.
		if (grid == getModel())
			updateComponentFromModel();
		return row;
	}

	/**
	 * A row counts as empty when no cell is a condition; empty strings and FilterStates do not
	 * count.
	 */
	private static boolean isEmptyRow(Sequence row) {
		for (Enumeration e = row.elements(); e.hasMoreElements();)
			if (e.nextElement() instanceof ExpressionPredicate)
				return false;
		return true;
	}

	/**
	 * Gives each column of the grid its PredicateCellEditor.
	 */
	private void installEditors() {
		PBasedTable grid = (PBasedTable) getModel();
		JTable table = getTableComponent();
		TableColumnModel columns = table.getColumnModel();
		// Editors are keyed by model index, so a column moved in the view keeps its attribute.
		for (int c = 0; grid != null && c < columns.getColumnCount(); c++) {
			TableColumn column = columns.getColumn(c);
			PredicateCellEditor editor = new PredicateCellEditor(this, table,
					(Attribute) grid.getColumn(column.getModelIndex()), isSituation, isQuery);
			// The editor works as a filter editor only when the grid has check box rows.
			editor.setIsFilter(filterRows > 0);
			column.setCellEditor(editor);
			column.setPreferredWidth(150);
		}
	}

	public boolean isCellEditable(int row, int col) {
		Object cell = ((PBasedTable) getModel()).getCell(row, col);
		// Nothing is editable when editable is false; a disabled check box cell never is.
		return editable && !(cell instanceof FilterState && !((FilterState) cell).isEnabled());
	}

	/**
	 * The conditions of the grid, from the row and column given.
	 */
	protected ExpressionDefinition buildDefinition(int firstRow, int firstColumn) {
		ExpressionDefinition def = new ExpressionDefinition("");
		PBasedTable grid = (PBasedTable) getModel();
		// The filter rows are always skipped, whatever firstRow is.
		for (int r = Math.max(firstRow, filterRows); grid != null && r < grid.getRowCount(); r++) {
			ExpressionList list = new ExpressionList();
			for (int c = firstColumn; c < grid.getColumnCount(); c++) {
				Object cell = grid.getCell(r, c);
				// Conditions with a blank value are left out. The connector is set on the grid's
				// own predicate object.
				if (cell instanceof ExpressionPredicate && ((ExpressionPredicate) cell).rawValue().trim().length() > 0) {
					((ExpressionPredicate) cell).setConnector("AND");
					list.addPredicate((ExpressionPredicate) cell);
				}
			}
			// A row without conditions adds nothing, so the empty row at the end adds no empty OR
			// term.
			if (!list.isEmpty())
				def.addExpression(list, "OR");
		}
		return def;
	}

	/**
	 * @return the formula of the grid ("-17007").
	 */
	protected Sequence buildFormula() {
		return ExpressionHelper.createExpressionSet(buildDefinition(0, 0), false, true);
	}

	/**
	 * @return true if a condition of the grid uses the function.
	 */
	public boolean hasFunction(String functorId) {
		PBasedTable grid = (PBasedTable) getModel();
		for (int r = 0; grid != null && r < grid.getRowCount(); r++)
			for (int c = 0; c < grid.getColumnCount(); c++) {
				Object cell = grid.getCell(r, c);
				if (cell instanceof ExpressionPredicate && ((ExpressionPredicate) cell).function().equals(functorId))
					return true;
			}
		return false;
	}

	/**
	 * @return true if a condition of the grid uses a column function.
	 */
	public boolean hasColumnFunctions() {
		return columnFunction(-1) != null;
	}

	/**
	 * @return the column function a condition of the column (of any column if -1) uses, or null.
	 */
	protected String columnFunction(int column) {
		PBasedTable grid = (PBasedTable) getModel();
		for (int r = 0; grid != null && r < grid.getRowCount(); r++)
			for (int c = 0; c < grid.getColumnCount(); c++) {
				Object cell = grid.getCell(r, c);
				if ((column < 0 || c == column) && cell instanceof ExpressionPredicate) {
					String function = ((ExpressionPredicate) cell).function();
					// Only an AbstractFunctor can count as a column function.
					Object functor = FunctorMgr.getManager().getFunctor(function);
					if (functor instanceof AbstractFunctor && ((AbstractFunctor) functor).isColumnFunction())
						return function;
				}
			}
		return null;
	}

	/**
	 * Asks for attributes of the formula's table and adds their columns.
	 * @param atSelection true to insert them before the column selected, false after the others.
	 */
	public void insertTableCol(boolean atSelection) {
		PBasedTable grid = (PBasedTable) getModel();
		if (grid == null || !editable || validAttributes == null)
			return;
		Vector choices = new Vector();
		// Only attributes with the first column's "-16000" property are offered, or all when the
		// grid has no columns. Attributes already in the grid are never offered.
		Object table = grid.getColumnCount() > 0 ? ((PBased) grid.getColumn(0)).getProperty("-16000") : null;
		for (Enumeration e = validAttributes.columnElements(); e.hasMoreElements();) {
			Attribute attr = (Attribute) e.nextElement();
			if (!((Array) grid.getColumns()).contains(attr) && (table == null || table.equals(attr.getProperty("-16000"))))
				choices.addElement(attr);
		}
		JList list = new JList(choices);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected,
					boolean hasFocus) {
				PBased attr = (PBased) value;
				// Labelled by "-16009", or by "-1020" when that is missing.
				return super.getListCellRendererComponent(l, attr.getProperty("-16009", attr.getProperty("-1020")),
						index, isSelected, hasFocus);
			}
		});
		JTable view = getTableComponent();
		// Cancel or closing the dialog adds nothing.
		if (JOptionPane.showConfirmDialog(parentContainer != null ? parentContainer : view, new JScrollPane(list),
				ResString.getString("ADDATTR"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// Inserted at the selected column's model index, in the order chosen. With column 2
		// selected and two attributes chosen, they take 2 and 3 and the old column moves to 4.
		// With no selection they go after the others.
		int index = (atSelection && view.getSelectedColumn() >= 0) ? view.convertColumnIndexToModel(view.getSelectedColumn())
				: grid.getColumnCount();
		Object[] chosen = list.getSelectedValues();
		for (int i = 0; i < chosen.length; i++)
			addColumn(grid, (Attribute) chosen[i], index++, showNewColumns);
		updateComponentFromModel();
	}

	public JTable getMainTable() {
		return getTableComponent();
	}

	/**
	 * Lets the user select a column: its attribute is told to the attribute selection listeners.
	 */
	public void enableColumnSelection() {
		getTableComponent().setColumnSelectionAllowed(true);
	}

	protected void tableHeader_mouseClicked(MouseEvent mouseEvt) {
		JTable table = getTableComponent();
		int column = table.getTableHeader().columnAtPoint(mouseEvt.getPoint());
		// The whole column is selected only if there is a row. The listeners are told even for a
		// click outside every column, with a null attribute.
		if (column >= 0 && table.getColumnSelectionAllowed() && table.getRowCount() > 0) {
			table.setColumnSelectionInterval(column, column);
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
		}
		attributeSelected(column);
	}

	private void attributeSelected(int viewColumn) {
		PBasedTable grid = (PBasedTable) getModel();
		Attribute attr = (viewColumn < 0 || grid == null) ? null
				: (Attribute) grid.getColumn(getTableComponent().convertColumnIndexToModel(viewColumn));
		AttributeSelectionEvent event = new AttributeSelectionEvent(this, attr);
		Vector targets = (Vector) attributeListeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((AttributeSelectionListener) targets.elementAt(i)).attributeSelected(event);
	}

	public void addAttributeSelectionListener(AttributeSelectionListener listener) {
		if (!attributeListeners.contains(listener))
			attributeListeners.addElement(listener);
	}

	public void removeAttributeSelectionListener(AttributeSelectionListener listener) {
		attributeListeners.removeElement(listener);
	}

	/**
	 * Writes the grid's formula into the definition edited.
	 */
	public abstract void updateStateFromComponent();

	public void cleanup() {
		// Editing stops before the superclass cleans up.
		stopCellEditing();
		super.cleanup();
		attributeListeners.removeAllElements();
		definition = null;
		parentContainer = null;
	}

	/**
	 * Shows a condition by its function, operator and value, a check box cell as
	 * a check box, and a cell marked in error in the colours of its threshold.
	 */
	private class GridCellRenderer extends DefaultTableCellRenderer {
		private JCheckBox box = new JCheckBox();

		GridCellRenderer() {
			box.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// One shared check box renders every FilterState cell.
			if (value instanceof FilterState) {
				box.setSelected(((FilterState) value).isSelected());
				box.setEnabled(((FilterState) value).isEnabled());
				box.setBackground(isSelected ? t.getSelectionBackground() : t.getBackground());
				return box;
			}
			Object text = value;
			if (value instanceof ExpressionPredicate) {
				ExpressionPredicate pred = (ExpressionPredicate) value;
				// The function name is shown for every function but VALUE.
				text = pred.formPredicate(!pred.function().equals("VALUE"), false, true, true);
			}
			super.getTableCellRendererComponent(t, text, isSelected, hasFocus, row, column);
			// The threshold is looked up by model column. Without one, the plain colours are set
			// back, since this renderer is shared by all cells.
			Threshold threshold = ((TableModelAdapter) t.getModel()).getCellThreshold(row, t.convertColumnIndexToModel(column));
			if (threshold != null) {
				setBackground(threshold.backgroundColor());
				setForeground(threshold.foregroundColor());
			} else if (!isSelected) {
				setBackground(t.getBackground());
				setForeground(t.getForeground());
			}
			return this;
		}
	}
}
