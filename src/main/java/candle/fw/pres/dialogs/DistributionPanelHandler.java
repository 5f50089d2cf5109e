/*
 * Lets the user move managed systems and lists between an available list and an assigned list.
 * init builds both lists, their shared renderer and the arrow buttons. setData reloads both models
 * from the pool, and the buttons move the selected Pairs between the models. getData hands a copy
 * of the assigned Pairs back to the pool. The static populateAvailableList lets callers build the
 * available arrays with the names already assigned left out.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The handler of a distribution panel: the managed systems and managed system
 * lists available (pool "MS_LIST" and "MSL_LIST") and those assigned
 * ("ASSIGNED_LIST"), as Pairs (name, Integer type: 0 managed system, 1 list);
 * "READ_ONLY" locks them.
 */
public class DistributionPanelHandler implements CPanel.Handler, ActionListener
{
	private static final Integer MS_TYPE = new Integer(0);
	private static final Integer MSL_TYPE = new Integer(1);

	protected static Bundle bundle = KfwBundle.getBundle();

	protected CPanel panel;
	/**
	 * The handler owns both models, and move edits them directly; the JLists only show them.
	 */
	private DefaultListModel available = new DefaultListModel();
	private DefaultListModel assigned = new DefaultListModel();
	private JList availableList = new JList(available);
	private JList assignedList = new JList(assigned);
	private JButton assign = new JButton(">");
	private JButton unassign = new JButton("<");

	public void init(CPanel panel, Hashtable context)
	{
		this.panel = panel;
		DefaultListCellRenderer renderer = new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
														  boolean isSelected, boolean hasFocus)
			{
				Pair pair = (Pair) value;
				// Every element must be a Pair. A list entry such as ("X", 1) shows as "X"
				// followed by the "KFWc0090c" text in parentheses; a managed system shows only its
				// name.
				String text = MSL_TYPE.equals(pair.second) ? pair.first + " (" + bundle.getString("KFWc0090c") + ")"
														  : String.valueOf(pair.first);
				return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
			}
		};
		availableList.setCellRenderer(renderer);
		assignedList.setCellRenderer(renderer);
		assign.addActionListener(this);
		unassign.addActionListener(this);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		buttons.add(Box.createVerticalGlue());
		buttons.add(assign);
		buttons.add(Box.createVerticalStrut(6));
		buttons.add(unassign);
		buttons.add(Box.createVerticalGlue());

		JPanel right = new JPanel(new BorderLayout(4, 0));
		right.add(buttons, BorderLayout.WEST);
		right.add(titled(assignedList, "KFWc0090b"), BorderLayout.CENTER);
		JPanel lists = new JPanel(new GridLayout(1, 2, 4, 0));
		lists.add(titled(availableList, "KFWc0090a"));
		lists.add(right);

		panel.setLayout(new BorderLayout());
		panel.add(lists, BorderLayout.CENTER);
	}

	private JPanel titled(JList list, String key)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(bundle.getString(key)));
		p.add(new JScrollPane(list), BorderLayout.CENTER);
		return p;
	}

	public void setData(PBasedPanelDataPool pool)
	{
		// The assigned list is replaced. The available list is rebuilt with managed systems before
		// lists; a missing array adds nothing.
		fill(assigned, (Array) pool.getInitialValue("ASSIGNED_LIST"));
		available.clear();
		addAll(available, (Array) pool.getInitialValue("MS_LIST"));
		addAll(available, (Array) pool.getInitialValue("MSL_LIST"));
		Boolean readOnly = (Boolean) pool.getInitialValue("READ_ONLY");
		// Editable unless "READ_ONLY" is TRUE; a missing value leaves the lists editable.
		boolean enabled = readOnly == null || !readOnly.booleanValue();
		availableList.setEnabled(enabled);
		assignedList.setEnabled(enabled);
		assign.setEnabled(enabled);
		unassign.setEnabled(enabled);
	}

	public void getData(PBasedPanelDataPool pool)
	{
		// getAssigned builds a new Array, so later moves don't change what the pool holds.
		pool.setCurrentValue("ASSIGNED_LIST", getAssigned());
	}

	public void cleanup()
	{
		assign.removeActionListener(this);
		unassign.removeActionListener(this);
		available.clear();
		assigned.clear();
		panel = null;
	}

	/**
	 * @return the Pairs assigned.
	 */
	protected Array getAssigned()
	{
		Array list = new Array();
		for (int i = 0; i < assigned.size(); i++)
			list.add(assigned.elementAt(i));
		return list;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any source other than the assign button is taken as the unassign button, the only other
		// one registered.
		if (e.getSource() == assign)
			move(availableList, available, assigned);
		else
			move(assignedList, assigned, available);
	}

	private void move(JList from, DefaultListModel fromModel, DefaultListModel toModel)
	{
		// The selection is copied before any removal. Moved items go to the end of the other list,
		// so a Pair moved out and back loses its place.
		Object[] selected = from.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
		{
			fromModel.removeElement(selected[i]);
			toModel.addElement(selected[i]);
		}
	}

	private static void fill(DefaultListModel model, Array values)
	{
		model.clear();
		addAll(model, values);
	}

	private static void addAll(DefaultListModel model, Array values)
	{
		if (values != null)
			for (Enumeration e = values.elements(); e.hasMoreElements(); )
				model.addElement(e.nextElement());
	}

	/**
	 * Adds to out a Pair (name, type) for each entry of the source (a PBased
	 * with its name in "-1020", or a name) that is not assigned yet.
	 * @param assigned the Pairs, or names, assigned.
	 * @param isManagedSystem true if the source holds managed systems, false if lists.
	 */
	public static void populateAvailableList(Array out, Sequence source, Array assigned, boolean isManagedSystem)
	{
		// A null source adds nothing to out.
		if (source == null)
			return;
		Enumeration e = source.elements();
		while (e.hasMoreElements())
		{
			Object entry = e.nextElement();
			// The name is the trimmed string form; if a PBased's "-1020" is null, the name becomes
			// "null".
			String name = String.valueOf(entry instanceof PBased ? ((PBased) entry).getProperty("-1020") : entry).trim();
			boolean found = false;
			// Stops at the first match; assigned Pairs match on their first, other entries on
			// themselves.
			for (Enumeration a = assigned.elements(); !found && a.hasMoreElements(); )
			{
				Object item = a.nextElement();
				found = name.equals(item instanceof Pair ? ((Pair) item).first : item);
			}
			if (!found)
				out.add(new Pair(name, isManagedSystem ? MS_TYPE : MSL_TYPE));
		}
	}
}
