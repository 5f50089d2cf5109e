/*
 * Drives the client through an AppletPage opened on a URL served by the server started in this
 * process, and checks in name order that the workspace the URL names opens, that the browser view
 * follows links and typed locations, that the link dialog creates, changes and removes links, that
 * a row's link and the navigator open other workspaces, and that closing the browser frame ends
 * the program with status 0. The tests share one window context and build on one another: c leaves
 * the link that d follows, and e and ea start from the System Status workspace d opened. Each wait
 * polls on the event thread until its condition holds and no workspace switch is in progress.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import browser.AppletPage;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreePath;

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
public class BrowserPageTest extends ClientTests
{
	/**
	 * Set once by start before any test runs.
	 */
	private static AppletPage page;

	@BeforeClass
	public static void start() throws Exception
	{
		// The server comes first so that its free port is known before the URL and the parameters
		// are built from it.
		startServer();
		// Settings handed to the page with its URL: the host and port of the server just started,
		// and the user. These are the same three that startClient passes to main as arguments.
		Hashtable parameters = new Hashtable();
		parameters.put("cnp.http.url.host", "localhost");
		parameters.put("cnp.http.url.port", String.valueOf(port));
		parameters.put("USER", "sysadmin");
		// The query string selects the workspace the first test expects; its values are passed as
		// they stand.
		page = new AppletPage(new URL("http://localhost:" + port
				+ "/cnp/cnp.html?-5001=PHYSICAL&-1021A=ENTERPRISE&-1020=ENTERPRISE&-2400=%3C%3E&-10105=ws.home"), parameters);
		// The page's client registers its window context under CNP1, the name startClient also
		// uses; every helper of ClientTests reads the current workspace through this field.
		window = CNPAppContextMgr.getAppContext("CNP1");
	}

	@Test
	public void a_thePageStartsTheAppletWhichOpensTheWorkspaceTheUrlAsksFor() throws Exception
	{
		// The condition holds only once both the workspace title and the browser view's text are
		// in place.
		waitFor("the portal home", () -> title().equals("Portal Home")
				&& page().getText().contains("The portal server watches the systems"));
		assertTrue(CNPGlobalAppContext.isBrowserClient());
		// shownRows lists the second column of each shown table, here one table of three rows.
		assertEquals("[0, _Total, 1]", shownRows());
	}

	@Test
	public void b_theBrowserViewShowsThePageOfItsUrlAndFollowsItsLinks() throws Exception
	{
		// The link is followed by firing an ACTIVATED HyperlinkEvent at the page itself, with the
		// URL resolved against the current page so that systems.html comes from the same /cnp/
		// directory.
		onEDT(() -> page().fireHyperlinkUpdate(new HyperlinkEvent(page(), HyperlinkEvent.EventType.ACTIVATED,
				new URL(page().getPage(), "systems.html"))));
		waitFor("the second page", () -> page().getText().contains("WINSRV1 and WINSRV2: Windows"));
		// The first text field inside the browser view is its location field, which must show the
		// URL just followed.
		JTextField location = (JTextField) find(browser(), JTextField.class);
		assertTrue(location.getText(), location.getText().endsWith("/cnp/systems.html"));
		// postActionEvent fires the field's action listeners as Enter would, loading the typed
		// URL; for a page the server lacks, the pane shows the exception's text.
		onEDT(() -> {
			location.setText(new URL(page().getPage(), "nothere.html").toString());
			location.postActionEvent();
		});
		assertTrue(page().getText(), page().getText().contains("java.io.FileNotFoundException"));
	}

	/** The Browser tool placed on the page of the browser view, which covers the view. */
	@Test
	public void b_toolsArePlacedOnTheBrowserView() throws Exception
	{
		// The component from before is kept so that the check afterwards can tell it was replaced
		// by a new one that is showing.
		Container before = browser();
		// perform waits until the action is done on the event thread, so the click that follows
		// comes after it.
		perform(-2);
		// A single MOUSE_CLICKED event at 5,5 with button 1 is dispatched straight to the page,
		// with no pressed or released events before it.
		onEDT(() -> page().dispatchEvent(new MouseEvent(page(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false,
				MouseEvent.BUTTON1)));
		assertTrue(browser() != before && browser().isShowing());
	}

	@Test
	public void c_theCreateLinkDialogMakesChangesAndRemovesTheLinks() throws Exception
	{
		// openLinkDialog returns once a showing dialog titled Create Link is found.
		JDialog dialog = openLinkDialog();
		assertTrue(((JEditorPane) find(dialog, JEditorPane.class)).getText().contains("Create Link"));
		onEDT(() -> {
			((JTextField) find(dialog, JTextField.class)).setText("To the system");
			// The first tree picks the target LNXSRV1 and the first entry of the second list is
			// chosen; the lists and trees are told apart only by their order in the component
			// tree.
			select((JTree) find(dialog, JTree.class), "LNXSRV1");
			((JList) all(dialog, JList.class).get(1)).setSelectedIndex(0);
			// The second tree holds the terms. A double click (click count 2) on the chosen term
			// puts it into the expression, which is read back below as $NTPROCSSR.ORIGINNODE$.
			JTree terms = (JTree) all(dialog, JTree.class).get(1);
			TreePath value = select(terms, "NTPROCSSR.ORIGINNODE = Primary:WINSRV1:NT");
			// getPathBounds gives the row's rectangle in tree coordinates, so a point 5 pixels in
			// lands inside the node.
			Rectangle r = terms.getPathBounds(value);
			terms.dispatchEvent(new MouseEvent(terms, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false,
					MouseEvent.BUTTON1));
			assertEquals("Operators", label(terms.getModel().getChild(terms.getModel().getRoot(), 0)));
			// Evaluate fills the second text field and a label with the term's value, both checked
			// right after this job.
			button(dialog, "Evaluate").doClick();
		});
		assertEquals("$NTPROCSSR.ORIGINNODE$", ((JTextField) all(dialog, JTextField.class).get(1)).getText());
		assertTrue(texts(dialog).contains("= Primary:WINSRV1:NT"));
		// OK is pressed later, off this thread. The wait then sees the new name added after System
		// Status and the dialog closed.
		pressLater(dialog, "OK");
		waitFor("the link made", () -> links().equals("[System Status, To the system]") && !dialog.isShowing());
		// back() takes the last link of the workspace's list, the one just made; the table state's
		// current row must carry that link's id.
		Link made = (Link) ((PBasedList) workspace().getProperty("-10103")).back();
		assertEquals(made.getId(), ((PBased) table().getState().getProperty("TBLROW")).getProperty("-10108"));

		// Reopening the dialog lists the existing links. Index 1 is the one made above, and
		// selecting it fills the name field with its name.
		JDialog change = openLinkDialog();
		onEDT(() -> ((JList) find(change, JList.class)).setSelectedIndex(1));
		assertEquals("To the system", ((JTextField) find(change, JTextField.class)).getText());
		onEDT(() -> ((JTextField) find(change, JTextField.class)).setText("To the row's system"));
		pressLater(change, "OK");
		waitFor("the link changed", () -> links().equals("[System Status, To the row's system]"));

		// Removing the first link, System Status, leaves only the renamed one; the wait shows that
		// Cancel after Remove keeps the removal.
		JDialog remove = openLinkDialog();
		onEDT(() -> {
			((JList) find(remove, JList.class)).setSelectedIndex(0);
			button(remove, "Remove").doClick();
		});
		pressLater(remove, "Cancel");
		waitFor("the link removed", () -> links().equals("[To the row's system]") && !remove.isShowing());
	}

	@Test
	public void d_aRowsLinkOpensTheWorkspaceOfTheItemItsExpressionGivesForTheRow() throws Exception
	{
		// The cell at row 2, column 0 of the locked table is the one whose link is followed.
		JTable header = table().getLockedTable();
		Rectangle cell = header.getCellRect(2, 0, true);
		// The release is sent later because it leads to a modal question about saving Portal Home,
		// which answer then closes with No.
		later(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0,
				InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
		answer("Save the changes to workspace Portal Home?", "No");
		// [1][] is two tables: the first has one row whose second column is 1, and the second
		// table is empty. WINSRV2 is then the navigator's selection.
		waitFor("the system workspace", () -> title().equals("System Status") && shownRows().equals("[1][]"));
		assertEquals("WINSRV2", label(CNPClientMgr.getNavigator(window).getSelectedModel()));
	}

	@Test
	public void e_anItemThatIsNotFoundIsAnError() throws Exception
	{
		// A one-element array lets the job on the event thread report the failure to this thread.
		boolean[] failed = new boolean[1];
		later(() -> {
			try
			{
				// NOSUCH names no item. The message is modal, so the call stays blocked until it
				// is answered, and failed is set only after OK is pressed.
				CNPClientMgr.getNavigator(window).selectWorkspace("PHYSICAL", "AGENT", "NOSUCH", "WINDOWS", "ws.system");
			}
			catch (FailedOperationException e)
			{
				failed[0] = true;
			}
		});
		answer("The requested workspace was not found. Contact your administrator.", "OK");
		waitFor("the failure", () -> failed[0]);
		// The workspace that d opened is still current.
		assertTrue(title().equals("System Status"));
	}

	@Test
	public void ea_anItemOfAViewNotYetOpenIsFoundOnceTheViewIsLoaded() throws Exception
	{
		// The logical view has not been opened yet; selectWorkspace must load it and then find the
		// item in it.
		Navigator navigator = CNPClientMgr.getNavigator(window);
		later(() -> navigator.selectWorkspace("LOGICAL", "AGENT", "Primary:WINSRV2:NT", "DATABASE", "ws.system"));
		// The current context's id, the property label falls back to, reads LOGICAL once the
		// switch to that view is done.
		waitFor("the system in the logical view", () -> "LOGICAL".equals(navigator.getCurrentContext().getProperty("-1020"))
				&& shownRows().equals("[1][]"));
		PBasedTree tree = (PBasedTree) navigator.getCurrentContext().getModel();
		assertEquals("Database Servers", label(tree.getParentNode(navigator.getSelectedModel())));
		// No option pane is left showing, so no error was reported.
		assertEquals(null, optionPane());
	}

	@Test
	public void f_closingThePageStopsAndDestroysTheAppletAndEndsTheBrowser() throws Exception
	{
		// The frame is taken before closing, because afterwards the window has no workspace and
		// frame() can no longer reach it.
		Frame frame = frame();
		CMWApplet applet = (CMWApplet) window.getApplet();
		// The browser window is the frame that holds the applet, not the client's frame.
		Frame browser = (Frame) SwingUtilities.getWindowAncestor(applet);
		// With catchExit in force, System.exit throws a SecurityException inside the dispatch, and
		// onEDT rethrows it here.
		catchExit();
		try
		{
			onEDT(() -> browser.dispatchEvent(new WindowEvent(browser, WindowEvent.WINDOW_CLOSING)));
			// Reached only if closing did not call System.exit.
			fail("no exit");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removing the manager stops it from intercepting later exits and permission checks.
			System.setSecurityManager(null);
		}
		assertFalse(frame.isShowing());
		// The applet's window is terminated and the window context no longer has a workspace.
		assertTrue(applet.isWindowTerminated());
		assertEquals(null, CNPClientMgr.getWorkspace(window));
	}

	private static String title()
	{
		// The workspace's name, held in the property that label reads first for nodes.
		return (String) workspace().getProperty("-1022");
	}

	private static Container browser()
	{
		// This is the first BrowserAdapter of the workspace. nextElement throws if there is none,
		// and waitFor counts that as not yet.
		BrowserAdapter view = (BrowserAdapter) workspace().findAdapters(BrowserAdapter.class.getName()).nextElement();
		return (Container) view.getComponent();
	}

	private static JEditorPane page()
	{
		// Looked up anew on each call, since the view's component can be replaced, as the tool
		// test shows.
		return (JEditorPane) find(browser(), JEditorPane.class);
	}

	private static String links()
	{
		// Names are in list order, so a new link comes last, as in [System Status, To the system].
		List names = new ArrayList();
		for (Enumeration e = ((PBasedList) workspace().getProperty("-10103")).elements(); e.hasMoreElements();)
			names.add(((Link) e.nextElement()).getName());
		return names.toString();
	}

	/** @return the texts of the labels of the container. */
	private static List texts(Container c)
	{
		List texts = new ArrayList();
		for (Object label : all(c, JLabel.class))
			texts.add(((JLabel) label).getText());
		return texts;
	}

	/** Opens the link dialog from the popup of the first row of the table. */
	private static JDialog openLinkDialog() throws Exception
	{
		// A right-button press at row 0, column 1, marked as a popup trigger, goes straight to
		// popupRequested, which opens the table's popup menu.
		onEDT(() -> {
			JTable rows = table().getTableComponent();
			Rectangle cell = rows.getCellRect(0, 1, true);
			table().popupRequested(new AdapterInputEvent(table(), new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, 0, 0,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
		});
		// The popup is the last element of the selected menu path. Its Create Link... item is
		// clicked later because the dialog it opens is modal.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (MenuElement item : path[path.length - 1].getSubElements())
			if (((JMenuItem) item).getText().equals("Create Link..."))
				later(() -> ((JMenuItem) item).doClick());
		return (JDialog) dialog("Create Link");
	}

	/** Waits for the message dialog and presses its button. */
	private static void answer(String message, String button) throws Exception
	{
		// The pane's own message must match, so a different message keeps the wait going until it
		// times out.
		waitFor(message, () -> message.equals(optionPane().getMessage()));
		pressLater(optionPane(), button);
	}
}
