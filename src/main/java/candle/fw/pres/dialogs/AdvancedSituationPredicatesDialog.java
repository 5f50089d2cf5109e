package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.PredicateTableAdapter;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the advanced options of a situation's formula: the number of samples
 * in a row its condition must be true for before it is raised ("-17004"), and
 * the attribute that tells its rows apart, the display item ("-17005"), one of
 * the attributes of the formula.
 */
public class AdvancedSituationPredicatesDialog extends BasePropertiesDialog
{
	private static final long serialVersionUID = 1L;

	private PBasedModel editModel;
	private JSpinner persistence;
	private JComboBox displayItem = new JComboBox();

	public AdvancedSituationPredicatesDialog(Frame frame, PredicateTableAdapter pta, PBasedModel editModel)
	{
		super(frame, true, OK | CANCEL, false);
		this.editModel = editModel;
		setTitle(ResString.getString("ADVANCED"));
		// A formula without "-17004" starts at 1 sample; a stored value outside 1 to 999 makes the
		// SpinnerNumberModel constructor throw.
		Number samples = (Number) editModel.getProperty("-17004", new Integer(1));
		persistence = new JSpinner(new SpinnerNumberModel(samples.intValue(), 1, 999, 1));
		// The empty first item stands for no display item and is stored as such.
		displayItem.addItem("");
		PBasedTable grid = (PBasedTable) pta.getModel();
		for (int c = 0; grid != null && c < grid.getColumnCount(); c++)
		{
			Object id = ((PBased) grid.getColumn(c)).getProperty("-1020");
			// A column id shared by several columns is offered once.
			if (((javax.swing.DefaultComboBoxModel) displayItem.getModel()).getIndexOf(id) < 0)
				displayItem.addItem(id);
		}
		// A display item not among the columns leaves the empty item selected, since an uneditable
		// JComboBox ignores it.
		displayItem.setSelectedItem(editModel.getProperty("-17005", ""));
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		form.add(new JLabel(ResString.getString("PERSISTENCE") + ":"));
		form.add(persistence);
		form.add(new JLabel(ResString.getString("DISPLAYITEM") + ":"));
		form.add(displayItem);
		contentPane.add(form, java.awt.BorderLayout.NORTH);
	}

	public void editApply(EditEvent event)
	{
		// The spinner holds an Integer, as its model was made with int bounds.
		editModel.putProperty("-17004", (Integer) persistence.getValue());
		editModel.putProperty("-17005", displayItem.getSelectedItem());
	}
}
