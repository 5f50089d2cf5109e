package candle.fw.pres;

import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;

import cnpserver.PortalServer;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;

/**
 * What the tests of the client share: the portal-server stand-in started in the test's process on
 * a free port, the desktop client started against it as its main does, and the ways a test works
 * the client's windows on the event thread. Each test class runs in a process of its own.
 */
public abstract class ClientTests
{
	protected static int port;
	protected static PortalServer server;
	protected static CNPAppContext window;
	/** The status System.exit was called with, once catchExit is in force. */
	protected static Integer exitStatus;

	public static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port; it is closed again so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	public static void startServer() throws Exception
	{
		port = freePort();
		server = new PortalServer(port);
	}

	/** Starts the stand-in and the client with the settings added, and waits for its first workspace. */
	public static void startClient(String... settings) throws Exception
	{
		startServer();
		// The three fixed settings come first, followed by the caller's settings in order.
		String[] arguments = new String[3 + settings.length];
		arguments[0] = "cnp.http.url.port=" + port;
		arguments[1] = "cnp.http.url.host=localhost";
		arguments[2] = "USER=sysadmin";
		System.arraycopy(settings, 0, arguments, 3, settings.length);
		CMWApplet.main(arguments);
		window = CNPAppContextMgr.getAppContext("CNP1");
		// The first workspace is shown only once main has built the window, so it is waited for
		// here.
		waitFor("the first workspace", () -> frame().getTitle().startsWith("  Enterprise Status"));
	}

	@AfterClass
	public static void stopServer()
	{
		// server is null when startServer never ran for the class.
		if (server != null)
			server.stop();
	}

	/** Makes System.exit keep its status in exitStatus and throw a SecurityException "exit STATUS". */
	public static void catchExit()
	{
		System.setSecurityManager(new SecurityManager()
		{
			// Granting every permission means only exit is refused, and it lets the tests set the
			// manager back to null.
			public void checkPermission(Permission permission)
			{
			}

			public void checkExit(int status)
			{
				exitStatus = Integer.valueOf(status);
				// Status 0 gives "exit 0", the message the tests match.
				throw new SecurityException("exit " + status);
			}
		});
	}

	public static Workspace workspace()
	{
		return CNPClientMgr.getWorkspace(window);
	}

	public static Frame frame()
	{
		return WindowAdapter.getFrame((Component) workspace().getParentContainer().getComponent());
	}

	public static ActionAdapter action(int id)
	{
		return workspace().getActionDispatcher().getAction(id);
	}

	/** Performs the workspace's action on the event thread, waiting until it is done. */
	public static void perform(int id) throws Exception
	{
		onEDT(() -> action(id).actionPerformed(new ActionEvent(frame(), 0, null)));
	}

	/** Performs the action later on the event thread: it shows a modal dialog. */
	public static void performLater(int id)
	{
		// perform calls onEDT, which runs the job directly when already on the event thread, so
		// nothing waits here.
		later(() -> perform(id));
	}

	/** The first table view of the workspace. */
	public static TableAdapter table()
	{
		return (TableAdapter) workspace().findAdapters(TableAdapter.class.getName()).nextElement();
	}

	/** The item of the Workspace menu, or null. */
	public static JMenuItem workspaceMenuItem(String name)
	{
		// The fourth menu of the bar (index 3) is taken as the Workspace menu; reordering the
		// menus breaks this.
		JMenu menu = ((JFrame) frame()).getJMenuBar().getMenu(3);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getText().equals(name))
				return menu.getItem(i);
		return null;
	}

	/** The models of the tables shown in the window, from left to right. */
	public static List shownModels()
	{
		return shownModels(frame());
	}

	/** The models of the tables shown in the component, from left to right. */
	public static List shownModels(Component root)
	{
		List models = new ArrayList();
		// Only showing tables count, and a model shown by two tables counts once.
		for (Object table : all(root, JTable.class))
			if (((JTable) table).isShowing() && !models.contains(((JTable) table).getModel()))
				models.add(((JTable) table).getModel());
		return models;
	}

	/** The second column of each table shown in the window, from left to right. */
	public static String shownRows()
	{
		return shownRows(frame());
	}

	/** The second column of each table shown in the component, from left to right. */
	public static String shownRows(Component root)
	{
		StringBuilder rows = new StringBuilder();
		for (Object model : shownModels(root))
		{
			rows.append('[');
			for (int r = 0; r < ((TableModel) model).getRowCount(); r++)
				rows.append(r > 0 ? ", " : "").append(((TableModel) model).getValueAt(r, 1));
			rows.append(']');
		}
		return rows.toString();
	}

	/** The name of the node, its id if it has none. */
	public static String label(Object node)
	{
		// Property -1022 is used when present, otherwise -1020.
		return String.valueOf(((PBased) node).getProperty("-1022", ((PBased) node).getProperty("-1020")));
	}

	/** Selects the node of that label, expanding the tree down to it. */
	public static TreePath select(JTree tree, String label)
	{
		for (int r = 0; r < tree.getRowCount(); r++)
		{
			// Expanding grows getRowCount while the loop runs, so nested nodes are reached in the
			// same pass, top-down.
			tree.expandRow(r);
			if (label(tree.getPathForRow(r).getLastPathComponent()).equals(label))
			{
				tree.setSelectionRow(r);
				return tree.getPathForRow(r);
			}
		}
		throw new AssertionError("no node " + label);
	}

	public static PBasedRequest execute(String type, int op, String objectType, Object id, Object object) throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest(type, op, objectType, id);
		if (object != null)
			request.setObject(object);
		request.execute();
		return request;
	}

	/** The entry of the sequence whose property has the value, or null. */
	public static PBased find(Object sequence, String property, Object value)
	{
		for (Enumeration e = ((Sequence) sequence).elements(); e.hasMoreElements();)
		{
			PBased p = (PBased) e.nextElement();
			// Calling value.equals means value must not be null; entries without the property
			// never match.
			if (value.equals(p.getProperty(property)))
				return p;
		}
		return null;
	}

	/** The components of the type in the tree of components, the root's first. */
	public static List all(Component root, Class type)
	{
		List found = new ArrayList();
		// The search is depth-first with the parent before its children, so find returns the
		// outermost match first.
		if (type.isInstance(root))
			found.add(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	/** The first component of the type, or null. */
	public static Component find(Component root, Class type)
	{
		List found = all(root, type);
		return found.isEmpty() ? null : (Component) found.get(0);
	}

	/** The first button of the text, or null. */
	public static AbstractButton button(Component root, String text)
	{
		for (Object button : all(root, AbstractButton.class))
			if (text.equals(((AbstractButton) button).getText()))
				return (AbstractButton) button;
		return null;
	}

	public static AbstractButton toolTipButton(Component root, String tip)
	{
		for (Object button : all(root, AbstractButton.class))
			if (tip.equals(((AbstractButton) button).getToolTipText()))
				return (AbstractButton) button;
		return null;
	}

	/** The first button of an action of that id, or null. */
	public static AbstractButton toolButton(Component root, int action)
	{
		for (Object button : all(root, AbstractButton.class))
			if (((AbstractButton) button).getAction() instanceof ActionAdapter
					&& ((ActionAdapter) ((AbstractButton) button).getAction()).getAction() == action)
				return (AbstractButton) button;
		return null;
	}

	/** Presses the button, waited for until enabled, and waits for what it does, its dialog closed. */
	public static void press(Component root, String text) throws Exception
	{
		// The button is looked up again on each poll, since dialogs may rebuild their buttons.
		waitFor("the button " + text, () -> button(root, text) != null && button(root, text).isEnabled());
		onEDT(() -> button(root, text).doClick());
	}

	/** Presses the button later on the event thread: it may open a modal dialog. */
	public static void pressLater(Component root, String text)
	{
		later(() -> button(root, text).doClick());
	}

	/** The dialog shown last other than the one given, or null. */
	public static Window shownDialog(Window besides)
	{
		Window shown = null;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && w != besides)
				shown = w;
		return shown;
	}

	/** The dialog shown last, waited for. */
	public static Window dialog() throws Exception
	{
		return dialog((Window) null);
	}

	/** The dialog shown last other than the one given, waited for. */
	public static Window dialog(Window besides) throws Exception
	{
		waitFor("a dialog", () -> shownDialog(besides) != null);
		return shownDialog(besides);
	}

	/** The dialog shown of that title, waited for. */
	public static Dialog dialog(String title) throws Exception
	{
		Dialog[] found = new Dialog[1];
		// The last showing dialog with the title wins, and once one is found the wait ends.
		waitFor(title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found[0] = (Dialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** The option pane of the dialog shown last that holds one, or null. */
	public static JOptionPane optionPane()
	{
		JOptionPane pane = null;
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class) != null)
				pane = (JOptionPane) find(w, JOptionPane.class);
		return pane;
	}

	/** Answers the option pane shown with yes, giving the input when one is asked, and waits for it to close. */
	public static void answer(Object input) throws Exception
	{
		waitFor("a question", () -> optionPane() != null);
		onEDT(() -> {
			JOptionPane pane = optionPane();
			if (input != null)
				pane.setInputValue(input);
			pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
		});
		// Setting the value closes the pane's dialog; the next question can only be answered once
		// this one is gone.
		waitFor("the question answered", () -> optionPane() == null);
	}

	public interface Job
	{
		void run() throws Exception;
	}

	public static void onEDT(Job job) throws Exception
	{
		onEDT(() -> {
			job.run();
			return null;
		});
	}

	/** Runs the job on the event thread, waiting for its result; what it throws is thrown. */
	public static <T> T onEDT(Callable<T> job) throws Exception
	{
		// invokeAndWait throws an Error when called on the event thread, so the job runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread())
			return job.call();
		Object[] result = new Object[1];
		Throwable[] failed = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = job.call();
			}
			catch (Throwable e)
			{
				failed[0] = e;
			}
		});
		// Errors such as AssertionError are rethrown as they are, so an assert inside the job
		// fails the test.
		if (failed[0] instanceof Error)
			throw (Error) failed[0];
		if (failed[0] != null)
			throw (Exception) failed[0];
		return (T) result[0];
	}

	/** Runs the job on the event thread without waiting: it opens a modal dialog. */
	public static void later(Job job)
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				job.run();
			}
			catch (Exception e)
			{
				// Runnable cannot throw checked exceptions; the wrapped one goes to the event
				// thread's handler, not to the test.
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits for the condition, the window's workspace switch done. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// This polls every 100 ms for up to 60 s, and each check runs on the event thread.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100))
			try
			{
				// A condition that holds in the middle of a workspace switch is not accepted.
				if (onEDT(() -> condition.call() && !CNPClientMgr.isWorkspaceSwitchInProgress(window)))
					return;
			}
			catch (Exception | Error e)
			{
				// not yet
			}
		fail("timed out waiting for " + what);
	}
}
