package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;

import cnpserver.PortalServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop client started as its main does, against the portal-server stand-in started in
 * this process; the jobs run one after the other in the one window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CMWAppletTest
{
	private static int port;
	private static PortalServer server;
	private static CNPAppContext window;

	@BeforeClass
	public static void start() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		server = new PortalServer(port);
		CMWApplet.main(new String[] {"cnp.http.url.port=" + port, "cnp.http.url.host=localhost", "USER=sysadmin"});
		window = CNPAppContextMgr.getAppContext("CNP1");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void a_startShowsTheWindowWithTheNavigatorAndTheFirstWorkspace() throws Exception
	{
		waitFor("the enterprise workspace", () -> frame().getTitle().startsWith("  Enterprise Status"));
		assertTrue(frame().isShowing());
		assertTrue(frame().getTitle(), frame().getTitle().contains(" - localhost - sysadmin"));
		assertEquals("Enterprise", label(tree().getPathForRow(0).getLastPathComponent()));
		waitFor("the busy processors", () -> rows().equals("[0, _Total, 1]"));
	}

	@Test
	public void b_selectingANodeLoadsItsDefaultWorkspace() throws Exception
	{
		onEDT(() -> {
			for (int r = 0; r < tree().getRowCount(); r++)
				tree().expandRow(r);
			for (int r = 0; r < tree().getRowCount(); r++)
				if (label(tree().getPathForRow(r).getLastPathComponent()).equals("WINSRV1"))
					tree().setSelectionRow(r);
		});
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && rows().equals("[0, _Total][]"));
	}

	@Test
	public void c_switchesTheNavigatorViewByDropListAndByTab() throws Exception
	{
		onEDT(() -> ((JComboBox) find(frame(), JComboBox.class)).setSelectedIndex(1));
		waitFor("the logical view", () -> tabs().getTabCount() == 2 && tabs().getSelectedIndex() == 1 && tabs().isEnabledAt(0)
				&& label(tree().getPathForRow(1).getLastPathComponent()).equals("Web Servers")
				&& frame().getTitle().startsWith("  Enterprise Status"));
		onEDT(() -> tabs().setSelectedIndex(0));
		waitFor("the bookmarked system workspace", () -> frame().getTitle().startsWith("  System Status")
				&& "Physical".equals(((JComboBox) find(frame(), JComboBox.class)).getSelectedItem().toString()));
	}

	@Test
	public void d_goesBackAndForwardByButtonsAndHistoryLists() throws Exception
	{
		click(26);
		assertEquals("[Enterprise Status, System Status, Enterprise Status]", history());
		onEDT(() -> ((AbstractButton) popup().getSubElements()[1]).doClick());
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && action(50).isEnabled());
		click(25);
		waitFor("the enterprise workspace", () -> frame().getTitle().startsWith("  Enterprise Status") && !action(25).isEnabled());
		click(51);
		assertEquals("[System Status, Enterprise Status, System Status]", history());
		onEDT(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		click(50);
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && rows().equals("[0, _Total][]"));
	}

	@Test
	public void e_opensASecondWindowAndClosesIt() throws Exception
	{
		click(0);
		waitFor("the second window", () -> CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2")) != null);
		Workspace second = CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2"));
		Frame frame = WindowAdapter.getFrame((Component) second.getParentContainer().getComponent());
		waitFor("its system workspace", () -> frame.getTitle().startsWith("  System Status") && frame.isShowing());
		onEDT(() -> second.getActionDispatcher().getAction(120).actionPerformed(new ActionEvent(frame, 0, null)));
		assertFalse(frame.isShowing());
		assertNotNull(CNPClientMgr.getWorkspace(window));
		assertTrue(frame().isShowing());
	}

	/** Takes a heartbeat interval (30 s at least) to see the loss, and a third of it to bind again. */
	@Test(timeout = 120000)
	public void f_clearsTheNavigatorWhenTheServerIsLostAndReloadsItWhenBack() throws Exception
	{
		server.stop();
		waitFor("the server lost", () -> !tabs().isEnabled() && !action(25).isEnabled());
		server = new PortalServer(port);
		waitFor("the navigator reloaded", () -> tabs().isEnabled() && frame().getTitle().startsWith("  Enterprise Status")
				&& rows().equals("[0, _Total, 1]"));
	}

	@Test
	public void g_exitEndsTheProgram() throws Exception
	{
		Frame frame = frame();
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			onEDT(() -> action(125).actionPerformed(new ActionEvent(frame(), 0, null)));
			fail("no exit");
		}
		catch (Exception e)
		{
			assertEquals("exit 0", e.getCause().getMessage());
		}
		finally
		{
			System.setSecurityManager(null);
		}
		assertFalse(frame.isShowing());
	}

	private static Frame frame()
	{
		return WindowAdapter.getFrame((Component) navigator().getLayoutAdapter().getComponent());
	}

	private static Navigator navigator()
	{
		return CNPClientMgr.getNavigator(window);
	}

	private static JTabbedPane tabs()
	{
		return (JTabbedPane) navigator().getLayoutAdapter().getComponent();
	}

	private static JTree tree()
	{
		return (JTree) find((Container) tabs().getSelectedComponent(), JTree.class);
	}

	private static String label(Object node)
	{
		return (String) ((PBased) node).getProperty("-1022");
	}

	private static ActionAdapter action(int id)
	{
		return CNPClientMgr.getWorkspace(window).getActionDispatcher().getAction(id);
	}

	/** Clicks the tool bar button of the action. */
	private static void click(int id) throws Exception
	{
		onEDT(() -> walk(frame(), c -> {
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == action(id))
				((AbstractButton) c).doClick();
		}));
	}

	/** The second column of each table shown (the first one is the system's), from left to right. */
	private static String rows()
	{
		StringBuilder rows = new StringBuilder();
		List models = new ArrayList();
		walk(frame(), c -> {
			TableModel model = (c instanceof JTable && c.isShowing()) ? ((JTable) c).getModel() : null;
			if (model != null && !models.contains(model))
			{
				models.add(model);
				rows.append('[');
				for (int r = 0; r < model.getRowCount(); r++)
					rows.append(r > 0 ? ", " : "").append(model.getValueAt(r, 1));
				rows.append(']');
			}
		});
		return rows.toString();
	}

	private static JPopupMenu popup()
	{
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		return (JPopupMenu) path[path.length - 1];
	}

	private static String history()
	{
		StringBuilder labels = new StringBuilder();
		for (MenuElement item : popup().getSubElements())
		{
			assertTrue(((JMenuItem) item).isShowing());
			labels.append(labels.length() == 0 ? "[" : ", ").append(((JMenuItem) item).getText());
		}
		return labels.append(']').toString();
	}

	private static Component find(Container root, Class type)
	{
		Component[] found = new Component[1];
		walk(root, c -> {
			if (found[0] == null && type.isInstance(c))
				found[0] = c;
		});
		return found[0];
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

	interface Job
	{
		void run() throws Exception;
	}

	static void onEDT(Job job) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (RuntimeException e)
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
