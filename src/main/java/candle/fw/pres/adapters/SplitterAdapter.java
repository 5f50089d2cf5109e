package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A view split in two panes, each showing a child adapter under its tool bar:
 * pane 0 left (or top), pane 1 right (or bottom); a child's layout constraints
 * (an Integer) tell its pane. Its state keeps "-4060" the orientation
 * (JSplitPane's, 1 side by side, 0 one above the other) and "-4061" the
 * divider location.
 */
public class SplitterAdapter extends PresentationAdapter
{
	private static final long serialVersionUID = 1L;

	private transient JPanel[] panes = { new JPanel(new BorderLayout()), new JPanel(new BorderLayout()) };
	private transient Adapter[] children = new Adapter[2];
	/**
	 * It starts side by side; continuous layout redraws the panes while the divider is dragged.
	 */
	private transient JSplitPane splitPane =
		new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panes[0], panes[1]);

	public SplitterAdapter()
	{
		splitPane.setBorder(null);
	}

	public Object getComponent()
	{
		return splitPane;
	}

/**
 * Takes the orientation and divider location of the state.
 */
	public void updateComponentFromState()
	{
		Number orientation = (Number) getState().getProperty("-4060");
		Number location = (Number) getState().getProperty("-4061");
		if (orientation != null)
			setOrientation(orientation.intValue());
		if (location != null)
			setDividerLocation(location.intValue());
		// Orientation is set before the location, which counts along the orientation's axis.
		super.updateComponentFromState();
	}

/**
 * @return the properties, the state holding the present orientation and divider location.
 */
	public PBased getProperties()
	{
		MutablePBased state = getState();
		// Written into the state before super.getProperties, so the properties returned carry the
		// present layout.
		state.putProperty("-4060", new Integer(splitPane.getOrientation()));
		state.putProperty("-4061", new Integer(splitPane.getDividerLocation()));
		return super.getProperties();
	}

	public void setOrientation(int orientation)
	{
		splitPane.setOrientation(orientation);
	}

	public void setDividerSize(int size)
	{
		splitPane.setDividerSize(size);
	}

	public int getDividerLocation()
	{
		return splitPane.getDividerLocation();
	}

	public void setDividerLocation(int location)
	{
		splitPane.setDividerLocation(location);
	}

/**
 * @return the adapter of the pane, or null.
 */
	public Adapter getAdapter(int pane)
	{
		// pane must be 0 or 1.
		return children[pane];
	}

/**
 * Shows the child in the pane its layout constraints tell, else in the first free one.
 */
	public void addComponent(Adapter adapter)
	{
		Object constraints = ((PresentationAdapter) adapter).getLayoutConstraints();
		// A Number must be 0 or 1. Otherwise pane 0 is taken if free, else pane 1, replacing
		// whatever it holds.
		int pane = (constraints instanceof Number) ? ((Number) constraints).intValue() : (children[0] == null ? 0 : 1);
		// A different child in that pane is removed first; adding the same adapter again only
		// rebuilds its pane.
		if (children[pane] != null && children[pane] != adapter)
			removeAdapter(children[pane]);
		children[pane] = adapter;
		// removeAll drops the old header as well; placeToolBar puts a new one in.
		panes[pane].removeAll();
		panes[pane].add((Component) adapter.getLayoutComponent(), BorderLayout.CENTER);
		placeToolBar(pane);
		panes[pane].revalidate();
	}

/**
 * Shows the component in the pane in place of its adapter; null empties it.
 */
	public void addComponent(Component component, int pane)
	{
		if (children[pane] != null)
			removeAdapter(children[pane]);
		panes[pane].removeAll();
		if (component != null)
			panes[pane].add(component, BorderLayout.CENTER);
		panes[pane].revalidate();
	}

	public void removeComponent(Adapter adapter)
	{
		for (int pane = 0; pane < 2; pane++)
		{
			// The match is by identity, so only the pane holding this very adapter is emptied.
			if (children[pane] == adapter)
			{
				children[pane] = null;
				panes[pane].removeAll();
				panes[pane].revalidate();
				panes[pane].repaint();
			}
		}
	}

/**
 * Puts at the top of the pane the tool bar of its child, shown if the workplace
 * shows the views' tool bars, and for a view of the workspace the button that
 * maximizes it, or that restores it when this splitter holds it maximized ("-4065").
 */
	private void placeToolBar(int pane)
	{
		BorderLayout layout = (BorderLayout) panes[pane].getLayout();
		// Without this the old header would stay a child of the pane even though BorderLayout no
		// longer lays it out.
		Component old = layout.getLayoutComponent(BorderLayout.NORTH);
		if (old != null)
			panes[pane].remove(old);
		// An empty pane, or one holding a plain component, keeps no header.
		if (!(children[pane] instanceof PresentationAdapter))
			return;
		final PresentationAdapter child = (PresentationAdapter) children[pane];
		JPanel header = new JPanel(new BorderLayout());
		ToolBarAdapter toolBar = child.buildToolBar();
		if (toolBar != null)
		{
			Component component = (Component) toolBar.getComponent();
			// Shown unless the workplace's "-19002" is exactly false; a missing value means shown.
			component.setVisible(!Boolean.FALSE.equals(Workplace.getWorkplace().getProperty("-19002")));
			header.add(component, BorderLayout.CENTER);
		}
		final Workspace workspace = child.getWorkspace();
		// Navigators, nested splitters and place holders get no maximize button.
		if (workspace != null && !child.isNavigator() && !(child instanceof SplitterAdapter)
			&& !(child instanceof DummyAdapter))
		{
			// Read when the header is built: the button's label and action keep that state until
			// the header is built again.
			final boolean maximized = containsProperty("-4065");
			JButton button = new JButton(ResString.getString(maximized ? "RESTORE_VIEW" : "MAXIMIZE_VIEW"));
			button.setMargin(new Insets(0, 2, 0, 2));
			button.setFocusable(false);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					if (maximized)
						workspace.restoreAdapter(child, true);
					else
						workspace.maximizeAdapter(child);
				}
			});
			header.add(button, BorderLayout.EAST);
		}
		panes[pane].add(header, BorderLayout.NORTH);
	}

/**
 * Shows the present tool bars of the children, as the workplace wants them.
 */
	public void updateToolBarOptions()
	{
		for (int pane = 0; pane < 2; pane++)
			placeToolBar(pane);
		layout(true);
	}

/**
 * Lays out the children and this view, each pane showing its child's present tool bar.
 */
	public void layout(boolean force)
	{
		for (int pane = 0; pane < 2; pane++)
		{
			if (children[pane] instanceof PresentationAdapter)
				((PresentationAdapter) children[pane]).layout(force);
			// Placed after the child's own layout, so the header holds the child's present tool
			// bar; every layout rebuilds the headers.
			placeToolBar(pane);
		}
		super.layout(force);
	}

/**
 * @return an empty view, with a new context of the group, to hold the place of a view.
 * @param activate true to activate it at once.
 */
	public PresentationAdapter createDummyAdapter(ContextGroup group, boolean activate)
	{
		PresentationAdapter dummy = new DummyAdapter();
		// It is dropped on this splitter before its context is made, and is activated only after
		// that.
		dummy.justDroppedOnWorkspace(this);
		dummy.makeContext(group);
		if (activate)
			dummy.activate();
		return dummy;
	}

/**
 * An empty view.
 */
	static class DummyAdapter extends PresentationAdapter
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The dummy's component is an empty panel.
		 */
		private transient JPanel panel = new JPanel();

		public Object getComponent()
		{
			return panel;
		}
	}
}
