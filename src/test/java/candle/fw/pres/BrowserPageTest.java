package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import browser.AppletPage;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;

import cnpserver.PortalServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The client started as an applet by a browser page, whose URL asks for the Portal Home
 * workspace of the enterprise, against the portal-server stand-in started in this process:
 * the browser view, the links between workspaces and the navigation they ask for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserPageTest
{
	private static PortalServer server;
	private static AppletPage page;
	private static CNPAppContext window;

	@BeforeClass
	public static void start() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new PortalServer(port);
		Hashtable parameters = new Hashtable();
		parameters.put("cnp.http.url.host", "localhost");
		parameters.put("cnp.http.url.port", String.valueOf(port));
		parameters.put("USER", "sysadmin");
		page = new AppletPage(new URL("http://localhost:" + port
				+ "/cnp/cnp.html?-5001=PHYSICAL&-1021A=ENTERPRISE&-1020=ENTERPRISE&-2400=%3C%3E&-10105=ws.home"), parameters);
		window = page.getApplet().getAppContext();
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void a_thePageStartsTheAppletWhichOpensTheWorkspaceTheUrlAsksFor() throws Exception
	{
		waitFor("the portal home", () -> title().equals("Portal Home")
				&& page().getText().contains("The portal server watches the systems"));
		assertTrue(CNPGlobalAppContext.isBrowserClient());
		assertEquals("[0, _Total, 1]", rows());
	}

	@Test
	public void b_theBrowserViewShowsThePageOfItsUrlAndFollowsItsLinks() throws Exception
	{
		onEDT(() -> page().fireHyperlinkUpdate(new HyperlinkEvent(page(), HyperlinkEvent.EventType.ACTIVATED,
				new URL(page().getPage(), "systems.html"))));
		waitFor("the second page", () -> page().getText().contains("WINSRV1 and WINSRV2: Windows"));
		JTextField location = (JTextField) find(browser(), JTextField.class, 0);
		assertTrue(location.getText(), location.getText().endsWith("/cnp/systems.html"));
	}

	@Test
	public void c_theCreateLinkDialogMakesChangesAndRemovesTheLinks() throws Exception
	{
		JDialog dialog = openLinkDialog();
		assertTrue(((JEditorPane) find(dialog, JEditorPane.class, 0)).getText().contains("Create Link"));
		onEDT(() -> {
			((JTextField) find(dialog, JTextField.class, 0)).setText("To the system");
			select((JTree) find(dialog, JTree.class, 0), "LNXSRV1");
			((JList) find(dialog, JList.class, 1)).setSelectedIndex(0);
			JTree terms = (JTree) find(dialog, JTree.class, 1);
			TreePath value = select(terms, "NTPROCSSR.ORIGINNODE = Primary:WINSRV1:NT");
			Rectangle r = terms.getPathBounds(value);
			terms.dispatchEvent(new MouseEvent(terms, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false,
					MouseEvent.BUTTON1));
			assertEquals("Operators", label(terms.getModel().getChild(terms.getModel().getRoot(), 0)));
			button(dialog, "Evaluate").doClick();
		});
		assertEquals("$NTPROCSSR.ORIGINNODE$", ((JTextField) find(dialog, JTextField.class, 1)).getText());
		assertTrue(texts(dialog, JLabel.class).contains("= Primary:WINSRV1:NT"));
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		waitFor("the link made", () -> links().equals("[System Status, To the system]") && !dialog.isShowing());
		Link made = (Link) ((PBasedList) workspace().getProperty("-10103")).back();
		assertEquals(made.getId(), ((PBased) table().getState().getProperty("TBLROW")).getProperty("-10108"));

		JDialog change = openLinkDialog();
		onEDT(() -> ((JList) find(change, JList.class, 0)).setSelectedIndex(1));
		assertEquals("To the system", ((JTextField) find(change, JTextField.class, 0)).getText());
		onEDT(() -> ((JTextField) find(change, JTextField.class, 0)).setText("To the row's system"));
		SwingUtilities.invokeLater(() -> button(change, "OK").doClick());
		waitFor("the link changed", () -> links().equals("[System Status, To the row's system]"));

		JDialog remove = openLinkDialog();
		onEDT(() -> {
			((JList) find(remove, JList.class, 0)).setSelectedIndex(0);
			button(remove, "Remove").doClick();
		});
		SwingUtilities.invokeLater(() -> button(remove, "Cancel").doClick());
		waitFor("the link removed", () -> links().equals("[To the row's system]") && !remove.isShowing());
	}

	@Test
	public void d_aRowsLinkOpensTheWorkspaceOfTheItemItsExpressionGivesForTheRow() throws Exception
	{
		JTable header = table().getLockedTable();
		Rectangle cell = header.getCellRect(2, 0, true);
		SwingUtilities.invokeLater(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0,
				InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
		answer("Save the changes to workspace Portal Home?", "No");
		waitFor("the system workspace", () -> title().equals("System Status") && rows().equals("[1][]"));
		assertEquals("WINSRV2", label(CNPClientMgr.getNavigator(window).getSelectedModel()));
	}

	@Test
	public void e_anItemThatIsNotFoundIsAnError() throws Exception
	{
		boolean[] failed = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			try
			{
				CNPClientMgr.getNavigator(window).selectWorkspace("PHYSICAL", "AGENT", "NOSUCH", "WINDOWS", "ws.system");
			}
			catch (FailedOperationException e)
			{
				failed[0] = true;
			}
		});
		answer("The requested workspace was not found. Contact your administrator.", "OK");
		waitFor("the failure", () -> failed[0]);
		assertTrue(title().equals("System Status"));
	}

	@Test
	public void f_leavingThePageStopsAndDestroysTheApplet() throws Exception
	{
		Frame frame = frame();
		page.leave();
		assertFalse(frame.isShowing());
		assertTrue(page.getApplet().isWindowTerminated());
		assertEquals(null, CNPClientMgr.getWorkspace(window));
	}

	private static Workspace workspace()
	{
		return CNPClientMgr.getWorkspace(window);
	}

	private static String title()
	{
		return (String) workspace().getProperty("-1022");
	}

	private static Frame frame()
	{
		return WindowAdapter.getFrame((Component) workspace().getParentContainer().getComponent());
	}

	private static Container browser()
	{
		BrowserAdapter view = (BrowserAdapter) workspace().findAdapters(BrowserAdapter.class.getName()).nextElement();
		return (Container) view.getComponent();
	}

	private static JEditorPane page()
	{
		return (JEditorPane) find(browser(), JEditorPane.class, 0);
	}

	private static TableAdapter table()
	{
		return (TableAdapter) workspace().findAdapters(TableAdapter.class.getName()).nextElement();
	}

	/** The second column of each table shown, from left to right. */
	private static String rows()
	{
		StringBuilder rows = new StringBuilder();
		List models = new ArrayList();
		walk(frame(), c -> {
			if (c instanceof JTable && c.isShowing() && !models.contains(((JTable) c).getModel()))
			{
				models.add(((JTable) c).getModel());
				rows.append('[');
				for (int r = 0; r < ((JTable) c).getModel().getRowCount(); r++)
					rows.append(r > 0 ? ", " : "").append(((JTable) c).getModel().getValueAt(r, 1));
				rows.append(']');
			}
		});
		return rows.toString();
	}

	private static String links()
	{
		List names = new ArrayList();
		for (Enumeration e = ((PBasedList) workspace().getProperty("-10103")).elements(); e.hasMoreElements();)
			names.add(((Link) e.nextElement()).getName());
		return names.toString();
	}

	/** @return the texts of the labels or buttons of the container. */
	private static List texts(Container c, Class type)
	{
		List texts = new ArrayList();
		walk(c, t -> {
			if (type.isInstance(t))
				texts.add((t instanceof JLabel) ? ((JLabel) t).getText() : ((AbstractButton) t).getText());
		});
		return texts;
	}

	/** Opens the link dialog from the popup of the first row of the table. */
	private static JDialog openLinkDialog() throws Exception
	{
		onEDT(() -> {
			JTable rows = table().getTableComponent();
			Rectangle cell = rows.getCellRect(0, 1, true);
			table().popupRequested(new AdapterInputEvent(table(), new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, 0, 0,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
		});
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (MenuElement item : path[path.length - 1].getSubElements())
			if (((JMenuItem) item).getText().equals("Create Link..."))
				SwingUtilities.invokeLater(() -> ((JMenuItem) item).doClick());
		JDialog[] dialog = new JDialog[1];
		waitFor("the link dialog", () -> (dialog[0] = dialog("Create Link")) != null);
		return dialog[0];
	}

	/** Waits for the message dialog and presses its button. */
	private static void answer(String message, String button) throws Exception
	{
		waitFor(message, () -> dialog(message) != null);
		SwingUtilities.invokeLater(() -> button(dialog(message), button).doClick());
	}

	/** @return the dialog showing whose title is the text, or whose message is. */
	private static JDialog dialog(String text)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && (text.equals(((JDialog) w).getTitle())
					|| (find(w, JOptionPane.class, 0) != null && text.equals(((JOptionPane) find(w, JOptionPane.class, 0))
							.getMessage()))))
				return (JDialog) w;
		return null;
	}

	private static AbstractButton button(Container c, String text)
	{
		return (AbstractButton) find(c, AbstractButton.class, texts(c, AbstractButton.class).indexOf(text));
	}

	/** Selects the node of that label, expanding the tree down to it. */
	private static TreePath select(JTree tree, String label)
	{
		for (int r = 0; r < tree.getRowCount(); r++)
		{
			tree.expandRow(r);
			if (label(tree.getPathForRow(r).getLastPathComponent()).equals(label))
			{
				tree.setSelectionRow(r);
				return tree.getPathForRow(r);
			}
		}
		throw new AssertionError("no node " + label);
	}

	private static String label(Object node)
	{
		return (String) ((PBased) node).getProperty("-1022", ((PBased) node).getProperty("-1020"));
	}

	/** @return the n-th component of the type, in the order of the tree of components, or null. */
	private static Component find(Component root, Class type, int n)
	{
		List found = new ArrayList();
		walk(root, c -> {
			if (type.isInstance(c))
				found.add(c);
		});
		return (n < found.size()) ? (Component) found.get(n) : null;
	}

	private interface Visitor
	{
		void visit(Component c);
	}

	private static void walk(Component c, Visitor visitor)
	{
		visitor.visit(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				walk(child, visitor);
	}

	private interface Job
	{
		void run() throws Exception;
	}

	private static void onEDT(Job job) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (RuntimeException | Error e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits for the condition, the window's workspace switch done. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
		{
			Boolean[] met = new Boolean[1];
			try
			{
				onEDT(() -> met[0] = condition.call() && !CNPClientMgr.isWorkspaceSwitchInProgress(window));
				if (met[0])
					return;
			}
			catch (Exception e)
			{
				// not yet
			}
		}
		fail("timed out waiting for " + what);
	}
}
