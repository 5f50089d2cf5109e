/*
 * Fills a form from the target model's name, description, application and custom SQL flag, and
 * writes them back on apply before calling setModel with the target. The application combo holds
 * Pairs from the installed application map: a renderer shows each Pair's first, and its second is
 * stored. Cancel removes the name.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.util.AffinityHelper;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name ("-1022"), description ("-1023"), application ("-1032")
 * and kind (custom SQL, "-2505") of a new query, of type "QUERY" ("-1021").
 * Cancelled, the query has no name.
 */
public class CreateQueryDialog extends BasePropertiesDialog
{
	/**
	 * Read to prefill the form and written by editApply.
	 */
	private PBasedModel target;
	private JTextField name = new JTextField(32);
	private JTextField description = new JTextField(32);
	private JComboBox application;
	private JCheckBox customSQL = new JCheckBox(ResString.getString("CUSTOMSQL"));

	public CreateQueryDialog(Frame frame, PBasedModel target, String title)
	{
		super(frame, true, OK | CANCEL, false);
		this.target = target;
		setTitle(title);
		Array apps = AffinityHelper.getInstalledApplicationMap();
		Sorting.sort(apps, new LessString());
		application = new JComboBox();
		for (int i = 0; i < apps.size(); i++)
		{
			application.addItem(apps.at(i));
			// Preselects the application whose second equals the target's "-1032". With no match,
			// the combo keeps its default selection, the first sorted entry.
			if (((Pair) apps.at(i)).second.equals(target.getProperty("-1032")))
				application.setSelectedIndex(i);
		}
		application.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
														  boolean isSelected, boolean hasFocus)
			{
				// Values that are not Pairs are shown as they are.
				Object text = value instanceof Pair ? ((Pair) value).first : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
			}
		});

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		// Each addRow call takes the next row, so the order of the calls sets the order of the
		// rows.
		c.gridy = 0;
		name.setText((String) target.getProperty("-1022", ""));
		description.setText((String) target.getProperty("-1023", ""));
		customSQL.setSelected(Boolean.TRUE.equals(target.getProperty("-2505")));
		addRow(form, c, "NAME", name);
		addRow(form, c, "DESCRIPTION", description);
		addRow(form, c, "APPLICATION", application);
		c.gridx = 1;
		// The checkbox takes column 1 of the row after the fields and has no label.
		form.add(customSQL, c);
		contentPane.add(form, java.awt.BorderLayout.NORTH);
	}

	/**
	 * Label in column 0 without fill, field in column 1 filled horizontally; the shared
	 * constraints are left pointing at the next row.
	 */
	private void addRow(JPanel form, GridBagConstraints c, String label, Component field)
	{
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		form.add(new JLabel(ResString.getString(label) + ":"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(field, c);
		c.gridy++;
	}

	public void editApply(EditEvent event)
	{
		target.putProperty("-1021", "QUERY");
		// The name is trimmed; the description is stored as typed.
		target.putProperty("-1022", name.getText().trim());
		target.putProperty("-1023", description.getText());
		Pair app = (Pair) application.getSelectedItem();
		// With no application selected, any existing "-1032" is kept.
		if (app != null)
			target.putProperty("-1032", app.second);
		target.putProperty("-2505", new Boolean(customSQL.isSelected()));
		setModel(target);
	}

	public void editCancel(EditEvent event)
	{
		// The name is removed even if the target had one before the dialog opened.
		target.removeProperty("-1022");
		super.editCancel(event);
	}
}
