/*
 * Adds a mode row above the base distribution panel: two radio buttons in one group and a
 * checkbox. setData first loads the base panel, then sets the buttons from "SYSTEM_DECIDES" and
 * "SHOW_ALL". getData writes both back as Booleans after the base data. actionPerformed tells
 * every registered QueryResultsPanelListener about each mode change. For events from the other
 * controls, it first lets the base class handle them, then reports getAssigned.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The handler of the query results source panel: the managed systems a query
 * reads, chosen by the system ("SYSTEM_DECIDES") or assigned explicitly, from
 * those of the current item or, with "SHOW_ALL", all those of the application.
 */
public class QueryResultsSourcePanelHandler extends DistributionPanelHandler
{
	private JRadioButton implicit;
	private JRadioButton explicit;
	private JCheckBox showAll;
	/**
	 * Registered listeners, each held once; cleanup removes all of them.
	 */
	private Vector listeners = new Vector();

	public void init(CPanel panel, Hashtable context)
	{
		super.init(panel, context);
		implicit = new JRadioButton(bundle.getString("KFWc0090d"));
		explicit = new JRadioButton(bundle.getString("KFWc0090e"));
		showAll = new JCheckBox(bundle.getString("KFWc0090f"));
		ButtonGroup group = new ButtonGroup();
		group.add(implicit);
		group.add(explicit);
		implicit.addActionListener(this);
		explicit.addActionListener(this);
		showAll.addActionListener(this);
		JPanel modes = new JPanel(new FlowLayout(FlowLayout.LEFT));
		modes.add(implicit);
		modes.add(explicit);
		modes.add(showAll);
		panel.add(modes, BorderLayout.NORTH);
	}

	public void setData(PBasedPanelDataPool pool)
	{
		super.setData(pool);
		// A missing or non-TRUE value counts as false, so explicit is selected and showAll is
		// enabled.
		boolean systemDecides = Boolean.TRUE.equals(pool.getInitialValue("SYSTEM_DECIDES"));
		implicit.setSelected(systemDecides);
		explicit.setSelected(!systemDecides);
		showAll.setSelected(Boolean.TRUE.equals(pool.getInitialValue("SHOW_ALL")));
		// The checkbox is enabled only when the managed systems are assigned explicitly.
		showAll.setEnabled(!systemDecides);
	}

	public void getData(PBasedPanelDataPool pool)
	{
		super.getData(pool);
		pool.setCurrentValue("SYSTEM_DECIDES", new Boolean(implicit.isSelected()));
		pool.setCurrentValue("SHOW_ALL", new Boolean(showAll.isSelected()));
	}

	public void cleanup()
	{
		implicit.removeActionListener(this);
		explicit.removeActionListener(this);
		showAll.removeActionListener(this);
		listeners.removeAllElements();
		super.cleanup();
	}

	public void addQueryResultPanelListener(QueryResultsPanelListener listener)
	{
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeQueryResultPanelListener(QueryResultsPanelListener listener)
	{
		listeners.removeElement(listener);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// The base class receives only the events that do not come from the three mode controls.
		if (source != implicit && source != explicit && source != showAll)
			super.actionPerformed(e);
		// Listeners are notified from a copy, so one may add or remove listeners during the loop.
		Vector targets = (Vector) listeners.clone();
		for (int i = 0; i < targets.size(); i++)
		{
			QueryResultsPanelListener listener = (QueryResultsPanelListener) targets.elementAt(i);
			if (source == implicit)
				listener.implicitSelectionMode(showAll.isSelected());
			else if (source == explicit)
				listener.explicitSelectionMode(showAll.isSelected());
			else if (source == showAll)
				listener.showAllForApplication(showAll.isSelected());
			else
				listener.assignedListModified(getAssigned());
		}
	}
}
