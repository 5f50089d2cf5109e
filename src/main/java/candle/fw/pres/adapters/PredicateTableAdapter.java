package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedModel;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import javax.swing.JDialog;

/**
 * The grid of a situation's formula ("-17007"), on the attributes of its application ("-1032").
 */
public class PredicateTableAdapter extends BasicEditTableAdapter {
	private static final long serialVersionUID = 1L;

	public PredicateTableAdapter() {
		super(true, false, 0);
	}

	/**
	 * Shows the formula of the situation; editable while the situation is being edited ("-1036").
	 */
	public void setModel(PBasedModel situation) {
		definition = situation;
		// Editable unless "-1036" is exactly false; a missing property means editable.
		editable = !Boolean.FALSE.equals(situation.getProperty("-1036"));
		setValidAttributes(getApplicationAttributes((String) situation.getProperty("-1032")));
		// No attributes are shown ahead of the formula, so its conditions alone give the columns.
		showFormula(new Array(), (Sequence) situation.getProperty("-17007"));
	}

	/**
	 * Shows the grid lines in the colour of the state the situation raises.
	 */
	public void setSitState(Threshold state) {
		if (state != null)
			getTableComponent().setGridColor(state.backgroundColor());
	}

	/**
	 * @param parent the dialog over which the grid's own dialogs open.
	 */
	public void setParentContainer(JDialog parent) {
		parentContainer = parent;
	}

	/**
	 * @exception InvalidObjException if the formula has no condition, or a value
	 *            of a cell is marked in error.
	 */
	public void validate() throws InvalidObjException {
		// An edit in progress is ended first, so its value is in the cells checked.
		stopCellEditing();
		TableModelAdapter cells = (TableModelAdapter) getTableComponent().getModel();
		boolean marked = false;
		for (int r = 0; r < cells.getRowCount(); r++)
			for (int c = 0; c < cells.getColumnCount(); c++)
				marked |= cells.getCellThreshold(r, c) != null;
		// Every cell is scanned before throwing; a threshold on any cell counts as an error, as
		// does an empty definition.
		if (marked || buildDefinition(0, 0).isEmpty())
			throw new InvalidObjException(definition);
	}

	public void updateStateFromComponent() {
		stopCellEditing();
		definition.putProperty("-17007", buildFormula());
	}
}
