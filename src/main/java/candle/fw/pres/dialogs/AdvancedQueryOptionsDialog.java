/*
 * Builds two multi-selection lists of column names for a query specification and writes the chosen
 * names back to it. The constructor takes the specification from the query definition and keeps
 * only the application's attributes that belong to its first listed table. In each list it
 * preselects the columns already stored under that list's property. Nothing changes the
 * specification until editApply, which the base class's OK button calls before closing; Cancel
 * leaves it as it was.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.BasicEditTableAdapter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Edits the advanced options of a query's specification ("-1039"): the columns
 * its rows are sorted by ("-2550") and grouped by ("-2552"), chosen among the
 * attributes of its table ("-16002").
 */
public class AdvancedQueryOptionsDialog extends BasePropertiesDialog
{
	private MutablePBased qSpec;
	private JList sortBy;
	private JList groupBy;

	public AdvancedQueryOptionsDialog(Frame frame, PBasedModel queryDefinition, String title)
	{
		super(frame, true, OK | CANCEL, false);
		setTitle(title);
		qSpec = (MutablePBased) queryDefinition.getProperty("-1039");
		Vector columns = new Vector();
		Sequence tables = (Sequence) qSpec.getProperty("-16002");
		String table = (tables == null || tables.size() == 0) ? null : (String) tables.at(0);
		// The table name keeps what follows its first dot, so "a.b" gives "b"; a name with no dot
		// stays whole, since indexOf returns -1. With no table, every attribute becomes a column.
		if (table != null)
			table = table.substring(table.indexOf('.') + 1);
		Enumeration e = BasicEditTableAdapter.getApplicationAttributes(
			(String) queryDefinition.getProperty("-1032")).elements();
		while (e.hasMoreElements())
		{
			PBased attr = (PBased) e.nextElement();
			// An attribute matches through either of its two table properties.
			if (table == null || table.equals(attr.getProperty("-16002")) || table.equals(attr.getProperty("-16000")))
				columns.addElement(attr.getProperty("-1020"));
		}
		// Both lists share one column vector, so an index means the same column in each.
		sortBy = makeList(columns, "-2550");
		groupBy = makeList(columns, "-2552");
		JPanel form = new JPanel(new GridLayout(1, 2, 8, 0));
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		form.add(titled(sortBy, "SORTBY"));
		form.add(titled(groupBy, "GROUPBY"));
		contentPane.add(form, java.awt.BorderLayout.NORTH);
	}

	private JList makeList(Vector columns, String property)
	{
		JList list = new JList(columns);
		list.setVisibleRowCount(10);
		Sequence chosen = (Sequence) qSpec.getProperty(property);
		// A column is preselected when the stored sequence holds an equal value; with nothing
		// stored, none is.
		for (int i = 0; chosen != null && i < columns.size(); i++)
			if (contains(chosen, columns.elementAt(i)))
				list.addSelectionInterval(i, i);
		return list;
	}

	private static boolean contains(Sequence list, Object value)
	{
		for (Enumeration e = list.elements(); e.hasMoreElements(); )
			if (e.nextElement().equals(value))
				return true;
		return false;
	}

	private JPanel titled(JList list, String key)
	{
		JPanel p = new JPanel(new java.awt.BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(ResString.getString(key)));
		p.add(new JScrollPane(list));
		return p;
	}

	public void editApply(EditEvent event)
	{
		// Each property is replaced by a new Array of the selected names in list order; an empty
		// selection stores an empty Array, not null.
		qSpec.putProperty("-2550", selected(sortBy));
		qSpec.putProperty("-2552", selected(groupBy));
	}

	private static Array selected(JList list)
	{
		Array values = new Array();
		Object[] chosen = list.getSelectedValues();
		for (int i = 0; i < chosen.length; i++)
			values.add(chosen[i]);
		return values;
	}
}
