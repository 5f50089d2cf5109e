package candle.kjr.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The status bar of a window: a row of slots, each holding components.
 */
public class StatusBar extends JPanel
{
	private Vector slots = new Vector();

	public StatusBar()
	{
		super(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

/**
 * Puts the component in a new slot at the given position.
 * @return the slot, for removeComponent and setSlotSize.
 */
	public Object addComponent(Component component, int position)
	{
		JPanel slot = new JPanel(new BorderLayout());
		slot.setBorder(BorderFactory.createLoweredBevelBorder());
		slot.add(component, BorderLayout.CENTER);
		// A position past the end appends the slot.
		slots.insertElementAt(slot, Math.min(position, slots.size()));
		layoutSlots();
		// The slot panel is the handle callers pass back to removeComponent and setSlotSize.
		return slot;
	}

/**
 * Takes the component out of the slot at the given position.
 */
	public void removeComponent(Component component, int position)
	{
		// A position past the last slot is ignored.
		if (position < slots.size())
		{
			((JPanel) slots.elementAt(position)).remove(component);
			revalidate();
		}
	}

/**
 * Removes the slot and what it holds.
 */
	public void removeComponent(Object slot)
	{
		// An unknown slot leaves the slots as they are, but the bar is still laid out again.
		slots.removeElement(slot);
		layoutSlots();
	}

/**
 * @param weight the share of the extra width the slot takes, 0 for none.
 */
	public void setSlotSize(Object slot, Dimension size, int weight)
	{
		((JPanel) slot).setPreferredSize(size);
		((JPanel) slot).putClientProperty("weight", new Integer(weight));
		layoutSlots();
	}

	private void layoutSlots()
	{
		// Every slot is added again in order, so gridx always equals the slot's index.
		removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		for (int i = 0; i < slots.size(); i++)
		{
			JPanel slot = (JPanel) slots.elementAt(i);
			Integer weight = (Integer) slot.getClientProperty("weight");
			c.gridx = i;
			// Only setSlotSize sets a weight; slots without one get no extra width.
			c.weightx = weight == null ? 0 : weight.intValue();
			add(slot, c);
		}
		revalidate();
		repaint();
	}
}
