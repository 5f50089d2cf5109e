/*
 * Starts the desktop client through its main against a server in this process and checks, in name
 * order: the first workspace, selecting in the navigator, switching views, back and forward with
 * history popups, a second window, losing and regaining the server, and exit. The tests share one
 * window and build on each other; the System Status workspace reached in b is the one c returns to
 * and d steps through. The helpers find the navigator's tabbed pane and the tree of its selected
 * tab, click tool bar buttons by their action, and read the history popup from the menu selection
 * manager.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.util.CNPAppContextMgr;

import cnpserver.PortalServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop client started as its main does, against the portal-server stand-in started in
 * this process; the jobs run one after the other in the one window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CMWAppletTest extends ClientTests
{
	@BeforeClass
	public static void start() throws Exception
	{
		startClient();
	}

	@Test
	public void a_startShowsTheWindowWithTheNavigatorAndTheFirstWorkspace() throws Exception
	{
		// The title starts with two spaces before the workspace name and also carries the host and
		// the user.
		waitFor("the enterprise workspace", () -> frame().getTitle().startsWith("  Enterprise Status"));
		assertTrue(frame().isShowing());
		assertTrue(frame().getTitle(), frame().getTitle().contains(" - localhost - sysadmin"));
		assertEquals("Enterprise", label(tree().getPathForRow(0).getLastPathComponent()));
		// The table's rows can arrive after the title, so they get a wait of their own.
		waitFor("the busy processors", () -> shownRows().equals("[0, _Total, 1]"));
	}

	@Test
	public void b_selectingANodeLoadsItsDefaultWorkspace() throws Exception
	{
		// select expands rows as it goes, so a nested WINSRV1 is still found.
		onEDT(() -> select(tree(), "WINSRV1"));
		// [0, _Total][] is two tables shown, the second one empty.
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && shownRows().equals("[0, _Total][]"));
	}

	@Test
	public void c_switchesTheNavigatorViewByDropListAndByTab() throws Exception
	{
		// Index 1 of the drop list picks the second view, which adds a second tab and selects it
		// while the first tab stays enabled.
		onEDT(() -> ((JComboBox) find(frame(), JComboBox.class)).setSelectedIndex(1));
		waitFor("the logical view", () -> tabs().getTabCount() == 2 && tabs().getSelectedIndex() == 1 && tabs().isEnabledAt(0)
				&& label(tree().getPathForRow(1).getLastPathComponent()).equals("Web Servers")
				&& frame().getTitle().startsWith("  Enterprise Status"));
		// Going back to the first tab brings back the workspace last shown in that view, and the
		// drop list follows with Physical.
		onEDT(() -> tabs().setSelectedIndex(0));
		waitFor("the bookmarked system workspace", () -> frame().getTitle().startsWith("  System Status")
				&& "Physical".equals(((JComboBox) find(frame(), JComboBox.class)).getSelectedItem().toString()));
	}

	@Test
	public void d_goesBackAndForwardByButtonsAndHistoryLists() throws Exception
	{
		// The button of action 26 opens a popup; history reads its items, each of which must be
		// showing.
		click(26);
		assertEquals("[Enterprise Status, System Status, Enterprise Status]", history());
		// Item 1 of that popup is System Status, and picking it moves there and enables action 50.
		onEDT(() -> ((AbstractButton) popup().getSubElements()[1]).doClick());
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && action(50).isEnabled());
		click(25);
		waitFor("the enterprise workspace", () -> frame().getTitle().startsWith("  Enterprise Status") && !action(25).isEnabled());
		// The popup of action 51 lists the history as seen from the new position.
		click(51);
		assertEquals("[System Status, Enterprise Status, System Status]", history());
		// Clearing the selected menu path closes the open popup before the next click.
		onEDT(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		click(50);
		waitFor("the system workspace", () -> frame().getTitle().startsWith("  System Status") && shownRows().equals("[0, _Total][]"));
	}

	@Test
	public void e_opensASecondWindowAndClosesIt() throws Exception
	{
		// Action 0 opens a second window whose context is registered as CNP2.
		click(0);
		waitFor("the second window", () -> CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2")) != null);
		Workspace second = CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2"));
		Frame frame = WindowAdapter.getFrame((Component) second.getParentContainer().getComponent());
		waitFor("its system workspace", () -> frame.getTitle().startsWith("  System Status") && frame.isShowing());
		// Action 120 runs from the second window's own dispatcher and closes only that window; the
		// first window and its workspace stay.
		onEDT(() -> second.getActionDispatcher().getAction(120).actionPerformed(new ActionEvent(frame, 0, null)));
		assertFalse(frame.isShowing());
		assertNotNull(CNPClientMgr.getWorkspace(window));
		assertTrue(frame().isShowing());
	}

	/** Takes a heartbeat interval (30 s at least) to see the loss, and a third of it to bind again. */
	@Test(timeout = 120000)
	public void f_clearsTheNavigatorWhenTheServerIsLostAndReloadsItWhenBack() throws Exception
	{
		// Once the client notices the stop, it disables the navigator's tabs and action 25.
		server.stop();
		waitFor("the server lost", () -> !tabs().isEnabled() && !action(25).isEnabled());
		// A new server on the same port is the one the client binds to again.
		server = new PortalServer(port);
		waitFor("the navigator reloaded", () -> tabs().isEnabled() && frame().getTitle().startsWith("  Enterprise Status")
				&& shownRows().equals("[0, _Total, 1]"));
	}

	@Test
	public void g_exitEndsTheProgram() throws Exception
	{
		Frame frame = frame();
		catchExit();
		try
		{
			// With catchExit in force, the System.exit(0) that action 125 leads to comes back as a
			// SecurityException whose message is exit 0.
			perform(125);
			fail("no exit");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removes the manager so it stops intercepting checks.
			System.setSecurityManager(null);
		}
		assertFalse(frame.isShowing());
	}

	private static JTabbedPane tabs()
	{
		// The navigator's layout component is the tabbed pane of its views.
		return (JTabbedPane) CNPClientMgr.getNavigator(window).getLayoutAdapter().getComponent();
	}

	private static JTree tree()
	{
		// The first tree in the selected tab, so it follows view switches.
		return (JTree) find((Container) tabs().getSelectedComponent(), JTree.class);
	}

	/** Clicks the tool bar button of the action. */
	private static void click(int id) throws Exception
	{
		// Clicks every button bound to that action, on the event thread, and returns once the
		// clicks' work is done.
		onEDT(() -> {
			for (Object c : all(frame(), AbstractButton.class))
				if (((AbstractButton) c).getAction() == action(id))
					((AbstractButton) c).doClick();
		});
	}

	private static JPopupMenu popup()
	{
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// Throws when no menu is open, since the path is then empty.
		return (JPopupMenu) path[path.length - 1];
	}

	private static String history()
	{
		StringBuilder labels = new StringBuilder();
		for (MenuElement item : popup().getSubElements())
		{
			assertTrue(((JMenuItem) item).isShowing());
			// Builds the same [a, b] form as List.toString, so the result compares with a literal.
			labels.append(labels.length() == 0 ? "[" : ", ").append(((JMenuItem) item).getText());
		}
		return labels.append(']').toString();
	}
}
