package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * An adapter shown by a Swing component. It may hold child adapters, whose
 * layout components it places in its container component through the
 * addComponent and removeComponent hooks; a child's layout constraints
 * ("-4003") tell a container where it goes. It turns
 * the mouse and key input on its component into AdapterInputEvents for its
 * input listeners, and shows a popup menu of actions on request.
 */
public abstract class PresentationAdapter extends Adapter implements ActionAdapterListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Child adapters in the order they were added; null until the first one is added.
	 */
	private transient Vector adapters;
	/**
	 * Set by the parent's addAdapter and cleared by its removeAdapter.
	 */
	private transient PresentationAdapter parent;
	private transient Vector inputListeners;
	private transient AdapterMouseListener adapterMouseListener;
	private transient AdapterKeyListener adapterKeyListener;
	private transient boolean popupEnabled = true;

/**
 * The object under the cursor, for the views that mark it.
 */
	protected transient Object cursoredObject;

/**
 * Turns the mouse input on a component into AdapterInputEvents of this adapter.
 */
	public class AdapterMouseListener implements MouseListener
	{
		public void mouseClicked(MouseEvent event)
		{
			// Clicks on an adapter that isn't active are dropped before any listener hears them.
			if (incrementAndTestRogueMouseClickCount())
				return;
			// Only a count of exactly 2 is a double click, so a third click reports as a single
			// one.
			boolean twice = event.getClickCount() == 2;
			// Middle-button clicks fire nothing.
			if (SwingUtilities.isLeftMouseButton(event))
				fireInput(twice ? "leftMouseDoubleClick" : "leftMouseClick", event);
			else if (SwingUtilities.isRightMouseButton(event))
				fireInput(twice ? "rightMouseDoubleClick" : "rightMouseClick", event);
		}

		public void mousePressed(MouseEvent event)
		{
			// Every button except the right one reports as left, the middle one included.
			fireInput(SwingUtilities.isRightMouseButton(event) ? "rightMousePressed" : "leftMousePressed", event);
			// The popup trigger comes on press on some platforms and on release on others, so both
			// are tested.
			if (event.isPopupTrigger())
				requestPopup(event);
		}

		public void mouseReleased(MouseEvent event)
		{
			fireInput(SwingUtilities.isRightMouseButton(event) ? "rightMouseReleased" : "leftMouseReleased", event);
			if (event.isPopupTrigger())
				requestPopup(event);
		}

		public void mouseEntered(MouseEvent event)
		{
			// Entering makes this the workspace's cursored adapter. Exiting clears only the
			// cursored object.
			Workspace workspace = getWorkspace();
			if (workspace != null)
				workspace.setCursoredAdapter(PresentationAdapter.this);
		}

		public void mouseExited(MouseEvent event)
		{
			setCursoredObject(null);
		}

		private void requestPopup(MouseEvent event)
		{
			AdapterInputEvent input = new AdapterInputEvent(PresentationAdapter.this, event);
			// The adapter shows its own popup before the listeners hear of it.
			popupRequested(input);
			fireInput("popupRequested", input);
		}
	}

/**
 * Turns the enter and escape keys on a component into AdapterInputEvents of this adapter.
 */
	class AdapterKeyListener extends KeyAdapter
	{
		public void keyPressed(KeyEvent event)
		{
			if (event.getKeyCode() == KeyEvent.VK_ENTER)
				fireInput("enterKeyPress", event);
			else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
				fireInput("escapeKeyPress", event);
		}
	}

	private void fireInput(String kind, java.awt.AWTEvent event)
	{
		fireInput(kind, new AdapterInputEvent(this, event));
	}

	private void fireInput(String kind, AdapterInputEvent input)
	{
		if (inputListeners == null)
			return;
		// Works on a copy, so a listener may add or remove listeners while the event is going out.
		Vector targets = (Vector) inputListeners.clone();
		for (int i = 0; i < targets.size(); i++)
		{
			AdapterInputListener l = (AdapterInputListener) targets.elementAt(i);
			// Any kind not named below, "popupRequested" included, goes to popupRequested.
			if (kind.equals("leftMouseClick"))
				l.leftMouseClick(input);
			else if (kind.equals("leftMouseDoubleClick"))
				l.leftMouseDoubleClick(input);
			else if (kind.equals("leftMousePressed"))
				l.leftMousePressed(input);
			else if (kind.equals("leftMouseReleased"))
				l.leftMouseReleased(input);
			else if (kind.equals("rightMouseClick"))
				l.rightMouseClick(input);
			else if (kind.equals("rightMouseDoubleClick"))
				l.rightMouseDoubleClick(input);
			else if (kind.equals("rightMousePressed"))
				l.rightMousePressed(input);
			else if (kind.equals("rightMouseReleased"))
				l.rightMouseReleased(input);
			else if (kind.equals("enterKeyPress"))
				l.enterKeyPress(input);
			else if (kind.equals("escapeKeyPress"))
				l.escapeKeyPress(input);
			else
				l.popupRequested(input);
		}
	}

	public synchronized void addAdapterInputListener(AdapterInputListener listener)
	{
		if (inputListeners == null)
			inputListeners = new Vector();
		// A listener is added at most once.
		if (!inputListeners.contains(listener))
			inputListeners.addElement(listener);
	}

	public synchronized void removeAdapterInputListener(AdapterInputListener listener)
	{
		if (inputListeners != null)
			inputListeners.removeElement(listener);
	}

/**
 * Tests a click of the user: a click on an adapter that is not active (not
 * realized yet) is a rogue one, and ignored.
 * @return true if the click is to be ignored.
 */
	protected boolean incrementAndTestRogueMouseClickCount()
	{
		// No count is kept here: clicks are dropped only while the adapter isn't active.
		return !isActive();
	}

/**
 * Listens to the mouse and keys on the component.
 */
	public void registerComponentListeners()
	{
		Object component = getComponent();
		// Listeners are added once, and a second call does nothing while they are registered. A
		// component that isn't an AWT Component gets none.
		if (component instanceof Component && adapterMouseListener == null)
		{
			adapterMouseListener = new AdapterMouseListener();
			adapterKeyListener = new AdapterKeyListener();
			((Component) component).addMouseListener(adapterMouseListener);
			((Component) component).addKeyListener(adapterKeyListener);
		}
	}

	public void deregisterComponentListeners()
	{
		Object component = getComponent();
		if (component instanceof Component && adapterMouseListener != null)
		{
			((Component) component).removeMouseListener(adapterMouseListener);
			((Component) component).removeKeyListener(adapterKeyListener);
		}
		// Cleared in every case, so the next registerComponentListeners adds listeners again.
		adapterMouseListener = null;
		adapterKeyListener = null;
	}

/**
 * Shows the state in the component: the base view lays itself out again.
 */
	public void updateComponentFromState()
	{
		// Passing false validates only what is invalid.
		layout(false);
	}

/**
 * Shows the model in the component: the base view paints itself again.
 */
	public void updateComponentFromModel()
	{
		repaintComponent();
	}

	public void repaintComponent()
	{
		Object component = getComponent();
		if (component instanceof Component)
			((Component) component).repaint();
	}

/**
 * Lays out the container component again.
 * @param force true to lay it out even if it seems valid.
 */
	public void layout(boolean force)
	{
		Object component = getContainerComponent();
		if (!(component instanceof Component))
			return;
		if (force)
			((Component) component).invalidate();
		((Component) component).validate();
		((Component) component).repaint();
	}

/**
 * @return the component that holds the layout components of the child adapters.
 */
	public Object getContainerComponent()
	{
		// Children go into the layout component unless a subclass names another container.
		return getLayoutComponent();
	}

	public Object getLayoutConstraints()
	{
		return getProperty("-4003");
	}

	public void setLayoutConstraints(Object constraints)
	{
		// A null value removes the constraints instead of storing null.
		if (constraints == null)
			removeProperty("-4003");
		else
			putProperty("-4003", constraints);
	}

/**
 * @return the container adapter that holds this one, or null.
 */
	public PresentationAdapter getParent()
	{
		return parent;
	}

/**
 * @return the adapter shown by the "-5000" flag as the navigator's.
 */
	public boolean isNavigator()
	{
		// Only Boolean.TRUE counts; a missing or different value gives false.
		return Boolean.TRUE.equals(getProperty("-5000"));
	}

	public void addAdapter(Adapter adapter)
	{
		if (adapters == null)
			adapters = new Vector();
		// Adding a child twice does nothing: no second component is added and the parent is left
		// as it is.
		if (adapters.contains(adapter))
			return;
		adapters.addElement(adapter);
		// Only a PresentationAdapter child gets a parent link, and it is set before addComponent
		// runs.
		if (adapter instanceof PresentationAdapter)
			((PresentationAdapter) adapter).parent = this;
		addComponent(adapter);
	}

	public void addAdapter(Adapter adapter, Object constraints)
	{
		if (adapter instanceof PresentationAdapter)
			((PresentationAdapter) adapter).setLayoutConstraints(constraints);
		addAdapter(adapter);
	}

	public void removeAdapter(Adapter adapter)
	{
		// A child that isn't held is ignored, and its component isn't removed.
		if (adapters == null || !adapters.removeElement(adapter))
			return;
		removeComponent(adapter);
		// parent is cleared only if it still points here.
		if (adapter instanceof PresentationAdapter && ((PresentationAdapter) adapter).parent == this)
			((PresentationAdapter) adapter).parent = null;
	}

/**
 * Removes the child adapters and ends them; the navigator's adapters are only removed.
 */
	public void removeAndEndAllAdapters()
	{
		if (adapters == null)
			return;
		// Works on a copy, because removeAdapter changes adapters.
		Vector children = (Vector) adapters.clone();
		for (int i = 0; i < children.size(); i++)
		{
			Adapter child = (Adapter) children.elementAt(i);
			removeAdapter(child);
			// Navigator adapters leave the container but are not ended.
			if (!(child instanceof PresentationAdapter && ((PresentationAdapter) child).isNavigator()))
				child.end();
		}
	}

	public Enumeration getAdapters()
	{
		// Returns an empty enumeration when there are no children, never null.
		return (adapters == null) ? new Vector().elements() : adapters.elements();
	}

/**
 * @return the child adapter shown by the component, or null.
 */
	public Adapter getAdapter(Component component)
	{
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Adapter child = (Adapter) e.nextElement();
			// A child matches by its layout component or its component, both compared by identity.
			if (child.getLayoutComponent() == component || child.getComponent() == component)
				return child;
		}
		return null;
	}

/**
 * Places the layout component of a child adapter in the container component.
 */
	public void addComponent(Adapter adapter)
	{
		((Container) getContainerComponent()).add((Component) adapter.getLayoutComponent());
	}

	/**
	 * Both hooks throw ClassCastException unless the container is an AWT Container and the layout
	 * component is a Component.
	 */
	public void removeComponent(Adapter adapter)
	{
		((Container) getContainerComponent()).remove((Component) adapter.getLayoutComponent());
	}

/**
 * Brings a child adapter into view: the base container shows them all, and activates it.
 */
	public void selectAdapter(Adapter adapter)
	{
		adapter.activate();
	}

/**
 * Closes this adapter: it leaves its container and ends.
 * @return true if it was closed.
 */
	public boolean closeAdapter()
	{
		// An adapter without a parent isn't closed or ended.
		if (parent == null)
			return false;
		// The adapter leaves the container first and is ended after.
		parent.removeAdapter(this);
		end();
		return true;
	}

/**
 * Ends the adapter and its child adapters.
 */
	public void end()
	{
		// Children are ended before this adapter is.
		removeAndEndAllAdapters();
		super.end();
	}

	public void cleanup()
	{
		// Drops the listeners and the cursored object; children and parent are kept.
		deregisterComponentListeners();
		if (inputListeners != null)
			inputListeners.removeAllElements();
		cursoredObject = null;
	}

/**
 * @return the tool bar of the adapter, or null: the base view has none.
 */
	public ToolBarAdapter buildToolBar()
	{
		return null;
	}

	public void showToolBar(boolean show)
	{
		ToolBarAdapter toolBar = buildToolBar();
		// Does nothing when buildToolBar returns null.
		if (toolBar != null)
			((Component) toolBar.getComponent()).setVisible(show);
	}

	public void setPopupEnabled(boolean enabled)
	{
		popupEnabled = enabled;
	}

/**
 * Shows the popup menu of the adapter at the mouse (buildPopup fills it).
 */
	public void popupRequested(AdapterInputEvent event)
	{
		if (!popupEnabled || !(event.getEvent() instanceof MouseEvent))
			return;
		// A new menu and dispatcher are made on each request, and this adapter hears their
		// actions.
		MenuDefinition menuDef = new MenuDefinition();
		ActionDispatcher dispatcher = new ActionDispatcher();
		dispatcher.addListener(this);
		buildPopup(menuDef, dispatcher, event);
		JPopupMenu popup = new JPopupMenu();
		menuDef.fill(popup, dispatcher);
		// An empty menu isn't shown.
		if (popup.getComponentCount() > 0)
		{
			MouseEvent me = (MouseEvent) event.getEvent();
			// The position is in the coordinates of the component that got the event.
			popup.show(me.getComponent(), me.getX(), me.getY());
		}
	}

/**
 * Fills the popup menu: the actions of the type of the object under the
 * mouse, and the workspace's properties action for this adapter.
 */
	protected void buildPopup(MenuDefinition menuDef, ActionDispatcher dispatcher, AdapterInputEvent inputEvent)
	{
		MouseEvent me = (MouseEvent) inputEvent.getEvent();
		Object target = getObjectUnderMouse(me.getX(), me.getY());
		if (target instanceof Typed)
			ObjectTypeMgr.addObjectActions(getActionContext(), menuDef, dispatcher, (Typed) target, true);
		// The workspace's properties action (200) is copied only if it exists and is enabled, with
		// this adapter as its object.
		ActionDispatcher workspaceActions = (getWorkspace() == null) ? null : getWorkspace().getActionDispatcher();
		ActionAdapter properties = (workspaceActions == null) ? null : workspaceActions.getAction(200);
		if (properties != null && properties.isEnabled())
		{
			ActionAdapter action = new ActionAdapter(dispatcher, 200, (String) properties.getValue(Action.NAME),
				(ImageIcon) properties.getValue(Action.SMALL_ICON));
			action.setObject(this);
			action.setInputEvent(inputEvent);
			dispatcher.addAction(action);
			menuDef.addAction(200);
		}
	}

/**
 * @return what the actions of the adapter work in: "ADAPTER" this adapter, and "CONTEXT" its context.
 */
	public Hashtable getActionContext()
	{
		Hashtable actionContext = new Hashtable();
		actionContext.put("ADAPTER", this);
		if (getContext() != null)
			actionContext.put("CONTEXT", getContext());
		return actionContext;
	}

/**
 * Runs an action of the adapter's popup: an object type action (its source a
 * Pair of the action definition and the object), or else the workspace's.
 */
	public void actionPerformed(ActionAdapterEvent event)
	{
		Object source = event.getObjSource();
		// Only a Pair whose first element is a PropertySet is an object type action, as
		// addObjectActions makes them. Everything else goes to the workspace, if there is one.
		if (source instanceof Pair && ((Pair) source).first instanceof PropertySet)
		{
			Pair pair = (Pair) source;
			ObjectTypeMgr.executeAction(getActionContext(), (PropertySet) pair.first,
				new Typed[] {(Typed) pair.second});
		}
		else if (getWorkspace() != null)
			getWorkspace().actionPerformed(event);
	}

/**
 * @return the object the view shows at the point: the base view shows its model all over.
 */
	public Object getObjectUnderMouse(int x, int y)
	{
		return getModel();
	}

	public void setCursoredObject(Object object)
	{
		cursoredObject = object;
		Workspace workspace = getWorkspace();
		if (object != null && workspace != null)
			workspace.setCursoredAdapter(this);
	}

/**
 * @return the request of the model that a context made for this adapter
 *         loads: the one of the adapter's definition "-2000", or null.
 */
	public PBasedRequest createModelRequest() throws InvalidObjException
	{
		// With no definition, the result is null.
		MutablePBased definition = (MutablePBased) getProperty("-2000");
		return (definition == null) ? null : (PBasedRequest) new PBasedRequest().initialize(definition);
	}

/**
 * Gives the context the request that this adapter's model needs.
 */
	public void resetModelRequest()
	{
		if (getContext() == null)
			return;
		try
		{
			PBasedRequest request = createModelRequest();
			// A null request leaves the context's request in place.
			if (request != null)
				getContext().setModelRequest(request, true);
		}
		catch (InvalidObjException ex)
		{
			// the context keeps its request
		}
	}

/**
 * @return a new context of the group for this adapter, holding it.
 */
	public Context makeContext(ContextGroup group)
	{
		Context newContext = new Context(group, this);
		try
		{
			// Unlike resetModelRequest, this passes on a null request.
			newContext.setModelRequest(createModelRequest(), true);
		}
		catch (InvalidObjException ex)
		{
			// the context has no request
		}
		return newContext;
	}

/**
 * @return true if this adapter can show the model of the existing adapter's context.
 */
	public boolean isCompatibleWithContext(PresentationAdapter existing)
	{
		Context existingContext = existing.getContext();
		// The existing adapter's context decides; without one, the answer is false.
		return existingContext != null && existingContext.isAdapterOkForDrop(this);
	}

/**
 * Tells a new adapter the container it is dropped into: it takes the window
 * and workspace of the container when it has none.
 */
	public void justDroppedOnWorkspace(PresentationAdapter parent)
	{
		if (parent == null)
			return;
		// Only a missing app context or workspace is taken from the parent; values already set are
		// kept.
		if (appContext == null)
			appContext = parent.getAppContext();
		if (getWorkspace() == null)
			setWorkspace(parent.getWorkspace());
	}

/**
 * @return true if the adapter's component can be printed.
 */
	public boolean isPrintable()
	{
		return getComponent() instanceof Component;
	}

/**
 * Prints the component on one page, or shows a preview of the page.
 * @param hardcopy true to print, false to preview.
 */
	public void print(final Component component, boolean hardcopy)
	{
		// isPrintable tests this adapter's component, not the one passed in.
		if (!isPrintable() || component == null)
			return;
		final PrinterJob job = PrinterJob.getPrinterJob();
		Printable page = new Printable()
		{
			public int print(Graphics g, PageFormat format, int index)
			{
				// There is a single page, index 0.
				if (index > 0)
					return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(format.getImageableX(), format.getImageableY());
				// The component is shrunk to fit but never enlarged. A 1000x500 component on a
				// 500x700 printable area prints at 0.5. A side of zero length gives an infinite
				// ratio and doesn't limit the scale.
				double scale = Math.min(1.0, Math.min(format.getImageableWidth() / component.getWidth(),
					format.getImageableHeight() / component.getHeight()));
				g2.scale(scale, scale);
				component.printAll(g2);
				return PAGE_EXISTS;
			}
		};
		if (hardcopy)
		{
			job.setPrintable(page);
			// Printing happens only if the user accepts the dialog.
			if (job.printDialog())
			{
				try
				{
					job.print();
				}
				catch (PrinterException ex)
				{
					// A failed print is shown in a dialog, not thrown.
					JOptionPane.showMessageDialog(component, ex.getMessage(), ResString.getString("CNP"),
						JOptionPane.ERROR_MESSAGE);
				}
			}
			return;
		}
		// The image has one pixel per point of the default page, so a 612x792 letter page gives
		// 612x792 pixels.
		PageFormat format = job.defaultPage();
		BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.white);
		// Filled with white because a new TYPE_INT_RGB image starts black.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		try
		{
			page.print(g, format, 0);
		}
		catch (PrinterException ex)
		{
			// the preview stays blank
		}
		g.dispose();
		// The dialog is modal, so setVisible blocks until the preview closes.
		JDialog preview = new JDialog(JOptionPane.getFrameForComponent(component), ResString.getString("CNP"), true);
		preview.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))));
		// Leaves 40 extra pixels of width and 60 of height, with the height capped at 700. A
		// 612x792 page gives 652x700.
		preview.setSize(new Dimension(image.getWidth() + 40, Math.min(image.getHeight() + 60, 700)));
		preview.setLocationRelativeTo(component);
		preview.setVisible(true);
	}
}
