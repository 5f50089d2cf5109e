package candle.kjr.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * A popup menu that shows a given number of its items and scrolls to the others.
 */
public class ScrollablePopupMenu extends JPopupMenu
{
	/* the items, in a menu that is never shown on its own: it is visible where this one shows it */
	private JPopupMenu items = new JPopupMenu()
	{
		public boolean isVisible()
		{
			return true;
		}
	};
	private JScrollPane scroller = new JScrollPane(items);
	private int visibleElementCount = 0;
	private Frame owner;

/**
 * @param owner the frame the menu must fit in, or null.
 */
	public ScrollablePopupMenu(Frame owner)
	{
		this.owner = owner;
		items.setBorder(null);
		scroller.setBorder(null);
		// super.add, so the scroller is this menu's only child; add(JMenuItem) sends items to the
		// inner menu.
		super.add(scroller);
	}

	public void setVisibleElementCount(int count)
	{
		visibleElementCount = count;
	}

	public JMenuItem add(JMenuItem item)
	{
		return items.add(item);
	}

	public void removeAll()
	{
		items.removeAll();
	}

	public void show(Component invoker, int x, int y)
	{
		Dimension size = items.getPreferredSize();
		int count = items.getComponentCount();
		// The height is cut only when there are more items than should show: 20 items of 18 pixels
		// with a count of 8 give 144 pixels, plus the scrollbar's width.
		if (count > 0 && visibleElementCount > 0 && visibleElementCount < count)
		{
			// Assumes every item is as tall as the first.
			size.height = visibleElementCount * items.getComponent(0).getPreferredSize().height;
			size.width += scroller.getVerticalScrollBar().getPreferredSize().width;
		}
		if (owner != null)
			size.height = Math.min(size.height, owner.getHeight());
		scroller.setPreferredSize(size);
		pack();
		super.show(invoker, x, y);
		// the items' menu belongs to the selection so that pointing at an item keeps this one open
		MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { this, items });
	}
}
