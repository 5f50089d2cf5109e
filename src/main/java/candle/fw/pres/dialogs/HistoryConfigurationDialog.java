/*
 * Lets the user view and change the history collection settings of attribute tables, one product
 * at a time, and saves the changed tables. The products, tables and CMS names come from the pool's
 * "PRODUCTS", "TABLES" and "CMS" sequences. Choosing a product lists the tables whose "-1032"
 * equals it, and choosing a table loads its "-16800" settings into the checkbox and the two combo
 * boxes. Before each switch, keepSettings writes the widgets back into the table shown, changing
 * that entry in place, and records it in edited. OK and Apply pass the edited tables to
 * saveEdited, and execute saves each one through HistoryConfiguration.saveSettings with the CMS
 * then selected.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.util.CNPAppContext;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the products and their attribute tables, with the history collection
 * settings of each, which HistoryConfiguration loaded into the data pool; the
 * settings changed are saved on the server by OK and Apply.
 */
public class HistoryConfigurationDialog extends BasePropertiesDialog implements ListSelectionListener {

	/**
	 * The interval box is editable, so getSelectedItem may return a typed string that is not in
	 * this list.
	 */
	private static final String[] INTERVALS = { "1", "5", "15", "30", "60" };
	private static final String[] LOCATIONS = { "TEMA", "TEMS" };

	/**
	 * All table entries from the pool, whatever their product.
	 */
	private Vector tables;
	/**
	 * Tables whose settings were written back, each held once, in the order they were first
	 * changed.
	 */
	private Vector edited = new Vector();
	/**
	 * Kept parallel to tableNames, so index i in tableList is entry i here.
	 */
	private Vector shown = new Vector();
	/**
	 * The table whose settings the widgets show; while it is null, keepSettings does nothing.
	 */
	private PBased current = null;
	private JComboBox cms;
	private JList products;
	private DefaultListModel tableNames = new DefaultListModel();
	private JList tableList = new JList(tableNames);
	private JCheckBox collect = new JCheckBox(ResString.getString("HISTCOLLECT"));
	private JComboBox interval = new JComboBox(INTERVALS);
	private JComboBox location = new JComboBox(LOCATIONS);

	public HistoryConfigurationDialog(Frame frame, String title, CNPAppContext appContext, PBasedPanelDataPool pool) {
		super(frame, true, OK | APPLY | CANCEL, false);
		setTitle(title != null ? title : ResString.getString("HISTCONFIG"));
		// The status line shows the server version only when one is known.
		if (HistoryConfiguration.hcServerVersion != null)
			setStatus(MessageFormat.format(ResString.getString("HISTVERSION"),
					new Object[] { HistoryConfiguration.hcServerVersion }));
		tables = toVector(pool.getInitialValue("TABLES"));
		cms = new JComboBox(toVector(pool.getInitialValue("CMS")));
		products = new JList(toVector(pool.getInitialValue("PRODUCTS")));
		products.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		products.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean hasFocus) {
				try {
					// A product string that Affinity can parse is shown by its application name;
					// the selected value stays the raw string, which is what showTables compares.
					String name = new Affinity((String) value).getApplicationName();
					if (name != null)
						value = name;
				} catch (AffinityException e) {
					// shown as it is
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			}
		});
		products.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showTables();
			}
		});
		tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableList.addListSelectionListener(this);
		interval.setEditable(true);

		JPanel lists = new JPanel(new GridLayout(1, 2));
		lists.add(new JScrollPane(products));
		lists.add(new JScrollPane(tableList));
		JPanel settings = new JPanel(new GridLayout(0, 2));
		settings.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		settings.add(new JLabel(ResString.getString("CMS")));
		settings.add(cms);
		settings.add(collect);
		settings.add(new JLabel());
		settings.add(new JLabel(ResString.getString("HISTINTERVAL")));
		settings.add(interval);
		settings.add(new JLabel(ResString.getString("HISTLOCATION")));
		settings.add(location);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(lists, BorderLayout.CENTER);
		panel.add(settings, BorderLayout.SOUTH);
		contentPane.add(panel, BorderLayout.NORTH);
		renderComponent();
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
	}

	/**
	 * A null sequence gives an empty vector, so a missing pool value leaves its list empty.
	 */
	private static Vector toVector(Object sequence) {
		Vector vector = new Vector();
		if (sequence != null) {
			Enumeration e = ((Sequence) sequence).elements();
			while (e.hasMoreElements())
				vector.addElement(e.nextElement());
		}
		return vector;
	}

	/**
	 * Lists the tables of the product selected.
	 */
	private void showTables() {
		// This must run before current is cleared, or the edits to the last table shown would be
		// lost.
		keepSettings();
		current = null;
		shown.removeAllElements();
		tableNames.removeAllElements();
		for (int i = 0; i < tables.size(); i++) {
			PBased table = (PBased) tables.elementAt(i);
			// With no product selected, getSelectedValue is null, equals fails for every table,
			// and the list stays empty.
			if (table.getProperty("-1032").equals(products.getSelectedValue())) {
				shown.addElement(table);
				// A table with no "-1022" is listed by its "-1020".
				tableNames.addElement(table.getProperty("-1022", table.getProperty("-1020")));
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int i = tableList.getSelectedIndex();
		// A negative index means no table is selected, so nothing is loaded and current keeps its
		// value.
		if (i < 0)
			return;
		keepSettings();
		current = (PBased) shown.elementAt(i);
		// A table without "-16800" shows collection off, interval "15" and location "TEMA".
		PBased settings = (PBased) current.getProperty("-16800", new PropertySet());
		collect.setSelected(settings.containsProperty("INTERVAL"));
		interval.setSelectedItem(settings.getProperty("INTERVAL", "15"));
		location.setSelectedItem(settings.getProperty("LOCATION", "TEMA"));
	}

	/**
	 * Puts the settings shown into the table entry shown.
	 */
	private void keepSettings() {
		if (current == null)
			return;
		// The set is rebuilt each time, so clearing the checkbox stores an empty set, which
		// valueChanged later reads as not collecting.
		PropertySet settings = new PropertySet();
		if (collect.isSelected()) {
			settings.putProperty("INTERVAL", interval.getSelectedItem());
			settings.putProperty("LOCATION", location.getSelectedItem());
		}
		((MutablePBased) current).putProperty("-16800", settings);
		// Saving a table twice in the same session still leaves one entry in edited.
		if (!edited.contains(current))
			edited.addElement(current);
	}

	public void editApply(EditEvent event) {
		// The settings of the table still shown are only kept by this call, so they would not be
		// saved without it.
		keepSettings();
		saveEdited(edited);
	}

	protected void execute(int operation, PBased table) throws Exception {
		// The operation is not used. The CMS sent is the one selected when the save runs, the same
		// for every table.
		HistoryConfiguration.saveSettings(table, cms.getSelectedItem());
	}
}
