package candle.fw.pres;

import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Shows that the client is busy: a busy cursor over a component, or over its
 * whole window while an operation runs in the foreground (the user waits for it)
 * or in the background; the window's input can be blocked meanwhile.
 */
public class UIFeedbackMgr
{
	private static final String FOREGROUND = "UIFeedbackMgr.foreground";
	private static final String BACKGROUND = "UIFeedbackMgr.background";

	private static Cursor foregroundBusyCursor;

/**
 * @param cursor the cursor shown while busy in the foreground, null for the wait cursor.
 */
	public static void setForegroundBusyCursor(Cursor cursor)
	{
		// A change shows at the next busy update of a window.
		foregroundBusyCursor = cursor;
	}

	public static void setForegroundBusy(Component component, boolean busy)
	{
		setForegroundBusy(component, busy, false, false);
	}

	public static void setForegroundBusy(Component component, boolean busy, boolean local)
	{
		setForegroundBusy(component, busy, local, false);
	}

/**
 * @param local true to show the busy cursor over the component only, false over its window.
 * @param blockInput true to ignore the mouse input of the window while it is busy.
 */
	public static void setForegroundBusy(Component component, boolean busy, boolean local, boolean blockInput)
	{
		if (component == null)
			return;
		if (local)
		{
			// Local busy sets the component's own cursor and leaves the window's busy states
			// alone. A null cursor returns it to the inherited one.
			component.setCursor(busy ? getForegroundBusyCursor() : null);
			return;
		}
		JRootPane root = SwingUtilities.getRootPane(component);
		if (root == null)
			return;
		// Foreground and background busy are kept apart on the root pane, and showCursor picks
		// between them.
		root.putClientProperty(FOREGROUND, Boolean.valueOf(busy));
		Component glass = root.getGlassPane();
		// The glass pane covers the window only while it is busy with blocked input; every other
		// call hides it.
		if (busy && blockInput)
		{
			// A visible glass pane with a mouse listener takes the window's mouse events. The
			// listener is added once and stays.
			if (glass.getMouseListeners().length == 0)
				glass.addMouseListener(new MouseAdapter() {});
			glass.setVisible(true);
		}
		else
			glass.setVisible(false);
		showCursor(root);
	}

/**
 * Shows the busy state of the component's window again, with the present busy cursor.
 */
	public static void refreshForegroundBusy(Component component, boolean busy)
	{
		// Input blocking is passed as false, so this also hides the glass pane.
		setForegroundBusy(component, busy, false, false);
	}

	public static void setBackgroundBusy(Component component, boolean busy)
	{
		JRootPane root = component == null ? null : SwingUtilities.getRootPane(component);
		if (root != null)
		{
			root.putClientProperty(BACKGROUND, Boolean.valueOf(busy));
			showCursor(root);
		}
	}

/**
 * Marks the CNP window of the context busy or, with false, clears all its busy states.
 * @param reason printed when the system output is enabled.
 */
	public static void setCNPWindowBusy(String reason, CNPAppContext appContext, boolean busy)
	{
		if (CNPGlobalAppContext.systemOutEnabled)
			System.out.println("UIFeedbackMgr.setCNPWindowBusy " + busy + " " + reason);
		Workspace workspace = CNPClientMgr.getWorkspace(appContext);
		if (workspace == null || workspace.getParentContainer() == null)
			return;
		Component component = (Component) workspace.getParentContainer().getComponent();
		// Background busy is cleared first so that the foreground update leaves no busy cursor.
		if (!busy)
			setBackgroundBusy(component, false);
		setForegroundBusy(component, busy);
	}

	private static Cursor getForegroundBusyCursor()
	{
		return foregroundBusyCursor != null ? foregroundBusyCursor : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	}

	private static void showCursor(JRootPane root)
	{
		Cursor cursor = null;
		// Foreground busy wins over background busy. With neither, the cursor is null, which is
		// the inherited one.
		if (Boolean.TRUE.equals(root.getClientProperty(FOREGROUND)))
			cursor = getForegroundBusyCursor();
		else if (Boolean.TRUE.equals(root.getClientProperty(BACKGROUND)))
			cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		root.setCursor(cursor);
		// The glass pane gets the cursor too, since when visible it covers the window.
		root.getGlassPane().setCursor(cursor);
	}
}
