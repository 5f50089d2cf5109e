/*
 * Drives one desktop client, started once before all tests, through workspace jobs in name order,
 * so each test starts from what the one before left: a_ creates the Busy Now workspace that b_ and
 * d_ switch to and e_ deletes, and ka_ sorts between k_ and l_. Jobs are fired by numeric action
 * id through perform, performLater and action, dialogs are answered through dialog and press, and
 * each outcome is checked on screen and by reading the server with execute, whose second argument
 * is 0 to read and 1 to store. The helpers at the end read titles, names, views, popups and labels
 * from the window.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Client;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The workspace jobs of the CNP window, run one after the other in the one desktop client
 * started against the portal-server stand-in of this process, as CMWAppletTest starts them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkspaceJobsTest extends ClientTests
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Starts the single client all tests share; nothing restarts it between tests.
		startClient();
	}

	@Test
	public void a_saveAsAddsAWorkspaceToTheGroupOfTheItemOnTheServer() throws Exception
	{
		// Fired without waiting, so this thread stays free to fill in and confirm the dialog the
		// action opens.
		performLater(110);
		onEDT(() -> ((JTextField) find(dialog(), JTextField.class)).setText("Busy Now"));
		press(dialog(), "OK");
		waitFor("the new workspace", () -> title().startsWith("Busy Now"));
		// Reads the Enterprise group back from the server: the new workspace is listed after the
		// three existing ones.
		assertEquals("[Enterprise Status, Portal Home, Situation Events, Busy Now]", names((Sequence) execute("WSGROUP", 0, "ENTERPRISE", "ENTERPRISE", null).getResult()));
		// 114 is the delete that e_ uses; it becomes available for the new workspace.
		assertTrue(action(114).isEnabled());
	}

	@Test
	public void b_theWorkspaceMenuLoadsTheWorkspaceChosen() throws Exception
	{
		onEDT(() -> workspaceMenuItem("Enterprise Status").doClick());
		waitFor("the enterprise workspace", () -> title().startsWith("Enterprise Status"));
		// Only the loaded workspace's menu item is selected.
		assertTrue(workspaceMenuItem("Enterprise Status").isSelected() && !workspaceMenuItem("Busy Now").isSelected());
	}

	@Test
	public void c_saveStoresTheChangedWorkspace() throws Exception
	{
		// Action 60 changes the workspace and 105 saves it; the server copy then holds 60 as -2021
		// and the workspace no longer counts as changed.
		perform(60);
		perform(105);
		assertEquals(Long.valueOf(60), ((PBased) execute("WORKSPACE", 0, "ENTERPRISE", "ws.enterprise", null).getResult()).getProperty("-2021"));
		assertFalse(workspace().hasWorkspaceChanged());
	}

	@Test
	public void d_leavingAChangedWorkspaceAsksToSaveIt() throws Exception
	{
		// 325 removes the -2021 value saved by c_, leaving the workspace changed.
		perform(325);
		// Queued, as the save question is a dialog this thread has to answer.
		later(() -> workspaceMenuItem("Busy Now").doClick());
		assertTrue(text(dialog()).contains("Save the changes to workspace Enterprise Status?"));
		press(dialog(), "Yes");
		waitFor("the other workspace", () -> title().startsWith("Busy Now"));
		// The Yes saved the change before the switch: the server copy has lost -2021.
		assertNull(((PBased) execute("WORKSPACE", 0, "ENTERPRISE", "ws.enterprise", null).getResult()).getProperty("-2021"));
	}

	@Test
	public void e_deleteRemovesTheWorkspaceFromTheGroup() throws Exception
	{
		// Busy Now, the workspace d_ left shown, is the one deleted; the client then falls back to
		// Enterprise Status and its menu item disappears.
		performLater(114);
		press(dialog(), "Yes");
		waitFor("the default workspace", () -> title().startsWith("Enterprise Status"));
		assertEquals("[Enterprise Status, Portal Home, Situation Events]", names((Sequence) execute("WSGROUP", 0, "ENTERPRISE", "ENTERPRISE", null).getResult()));
		assertNull(workspaceMenuItem("Busy Now"));
	}

	/** A user's own copy (one he saved without the administrator's permission) of a workspace of the store. */
	@Test
	public void f_deleteServerCopyRestoresTheOriginal() throws Exception
	{
		onEDT(() -> workspaceMenuItem("Portal Home").doClick());
		waitFor("the portal home", () -> title().startsWith("Portal Home"));
		// The user's -12010 list is swapped for one holding only the workspace MODIFY entry while
		// the change is saved; the finally puts the old value back even when a step throws, as
		// later tests need it.
		PBasedModel user = (PBasedModel) UserManager.getCurrentUser();
		Object granted = user.getProperty("-12010");
		Array some = new Array();
		some.add("KFW/WORKSPACE/*/MODIFY");
		user.putProperty("-12010", some);
		try
		{
			perform(300);
			perform(105);
		}
		finally
		{
			user.putProperty("-12010", granted);
		}
		// With the copy saved, 113 is offered and the delete 114 is not.
		assertTrue(action(113).isEnabled() && !action(114).isEnabled());
		// 113 deletes the copy after a Yes.
		performLater(113);
		press(dialog(), "Yes");
		// The title alone would match the copy as well, so the wait also needs -1013 gone from the
		// workspace shown.
		waitFor("the original", () -> title().startsWith("Portal Home") && !workspace().containsProperty("-1013"));
		assertNull(workspace().getProperty("-2021"));
		assertTrue(action(325).isSelected() && !action(113).isEnabled());
		// The group is unchanged: the copy never became an entry of its own.
		assertEquals("[Enterprise Status, Portal Home, Situation Events]", names((Sequence) execute("WSGROUP", 0, "ENTERPRISE", "ENTERPRISE", null).getResult()));
		// Enterprise Status is shown again for the tests that follow.
		onEDT(() -> workspaceMenuItem("Enterprise Status").doClick());
		waitFor("the enterprise workspace", () -> title().startsWith("Enterprise Status"));
	}

	@Test
	public void g_workspacePropertiesChangeWhatTheWorkspaceKeeps() throws Exception
	{
		// 200 opens the workspace properties; the name and the check box are changed.
		performLater(200);
		onEDT(() -> {
			((JTextField) find(dialog(), JTextField.class)).setText("Enterprise Overview");
			((JCheckBox) find(dialog(), JCheckBox.class)).setSelected(true);
		});
		press(dialog(), "OK");
		// The rename shows in the title at once but is only pending until 105 saves it under the
		// same ws.enterprise id.
		assertTrue(title().startsWith("Enterprise Overview") && workspace().hasWorkspaceChanged());
		perform(105);
		assertEquals("Enterprise Overview", ((PBased) execute("WORKSPACE", 0, "ENTERPRISE", "ws.enterprise", null).getResult()).getProperty("-1022"));
	}

	@Test
	public void h_navigatorItemPropertiesRenameTheItemInItsView() throws Exception
	{
		JTree tree = (JTree) find(frame(), JTree.class);
		onEDT(() -> {
			// A right-button press inside row 1, flagged as a popup trigger, opens the item's
			// context menu.
			java.awt.Rectangle row = tree.getRowBounds(1);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// The popup's first item opens a dialog, so it is clicked without waiting.
		later(() -> ((JMenuItem) popup().getComponent(0)).doClick());
		onEDT(() -> ((JTextField) find(dialog(), JTextField.class)).setText("Windows Servers"));
		press(dialog(), "OK");
		// Read on the event thread, as the tree belongs to it.
		onEDT(() -> assertEquals("Windows Servers", ((PBased) tree.getPathForRow(1).getLastPathComponent()).getProperty("-1022")));
		PropertySet windows = new PropertySet();
		windows.putProperty("-1020", "WINDOWS");
		// The server's PHYSICAL topology holds the new name on the node whose -1020 is WINDOWS.
		assertEquals("Windows Servers", ((PBased) ((PBasedTree) execute("TOPOLOGY", 0, "STATEFUL", "PHYSICAL", null).getResult()).findFirstNode(windows))
				.getProperty("-1022"));
	}

	@Test
	public void i_editNavigatorViewsAddsRenamesAndRemovesViews() throws Exception
	{
		// The view added as Web is the third entry, index 2, and is renamed there before Apply.
		editViews(frame(), editor -> {
			onEDT(() -> ((JTextField) find(editor, JTextField.class)).setText("Web"));
			press(editor, "Add");
			onEDT(() -> {
				((JList) find(editor, JList.class)).setSelectedIndex(2);
				((JTextField) find(editor, JTextField.class)).setText("Web Servers");
			});
			press(editor, "Apply");
		});
		assertEquals("[Physical, Logical, Web Servers]", views());
		editViews(frame(), editor -> {
			onEDT(() -> ((JList) find(editor, JList.class)).setSelectedIndex(2));
			// Remove asks for a Yes in a dialog owned by the editor, so it is pressed without
			// waiting.
			later(() -> press(editor, "Remove"));
			press(dialog(editor), "Yes");
		});
		assertEquals("[Physical, Logical]", views());
	}

	@Test
	public void j_maximizesAViewAndRestoresIt() throws Exception
	{
		press(frame(), "Maximize");
		// While maximized the tree is gone and 365, which hides the navigator in k_, cannot be
		// used.
		assertFalse(shows(JTree.class) || action(365).isEnabled());
		assertTrue(shows(JTable.class));
		press(frame(), "Restore");
		assertTrue(shows(JTree.class) && shows(JTable.class) && action(365).isEnabled());
	}

	@Test
	public void k_hidesTheNavigatorAndShowsItAgain() throws Exception
	{
		// 365 hides the navigator; the SHOW_NAVIGATOR button brings it back and selects 365 again.
		perform(365);
		assertFalse(shows(JTree.class) || action(365).isSelected());
		press(frame(), ResString.getString("SHOW_NAVIGATOR"));
		assertTrue(shows(JTree.class) && action(365).isSelected());
	}

	/** The server fails the save: the user is told, the workspace stays changed and its navigator hidden. */
	@Test
	public void ka_aFailedSaveIsShownAndKeepsTheNavigatorHidden() throws Exception
	{
		// The navigator is hidden and the workspace changed with 325 before the save fails.
		perform(365);
		perform(325);
		// Every request passes to the data bus except a WORKSPACE store, the save, which fails
		// with -108.
		RequestFactory.setRequestEvaluator(new RequestEvaluator()
		{
			public void executeRequest(PBasedRequest request) throws RequestException
			{
				if (request.getRequestType().equals("WORKSPACE") && (request.getOperation() == 1))
					throw new RequestException(request, -108);
				DataBus.singleton.executeRequest(request);
			}

			public void requestDestroyed(PBasedRequest request) throws RequestException
			{
				DataBus.singleton.requestDestroyed(request);
			}

			public void requestCopied(PBasedRequest request)
			{
				DataBus.singleton.requestCopied(request);
			}
		});
		try
		{
			performLater(105);
			// The error dialog shows the KFWy0004a text.
			assertTrue(text(dialog()).contains(KfwBundle.getBundle().getString("KFWy0004a")));
			answer(null);
		}
		finally
		{
			// The data bus evaluates requests again even if a check above fails, so later tests
			// save normally.
			RequestFactory.setRequestEvaluator(DataBus.singleton);
		}
		assertTrue(workspace().hasWorkspaceChanged());
		assertFalse(shows(JTree.class) || action(365).isSelected());
		// Showing the navigator and saving leaves the state the later tests expect.
		press(frame(), ResString.getString("SHOW_NAVIGATOR"));
		perform(105);
	}

	@Test
	public void l_theBarsShownAreKeptInTheWorkplace() throws Exception
	{
		// 296, 310 and 305 each toggle one bar; three false values in the workplace's -19000 to
		// -19002 record them hidden, and the same three actions show them again.
		perform(296);
		perform(310);
		perform(305);
		PBased kept = (PBased) execute("WORKPLACE", 0, "WORKPLACE", "sysadmin", null).getResult();
		assertEquals("[false, false, false]", "[" + kept.getProperty("-19000") + ", " + kept.getProperty("-19001") + ", "
				+ kept.getProperty("-19002") + "]");
		assertFalse(((Component) workspaceFrame().buildToolBar().getComponent()).isShowing()
				|| workspaceFrame().statusBar().isShowing());
		perform(296);
		perform(310);
		perform(305);
		assertTrue(workspaceFrame().statusBar().isShowing()
				&& ((Component) workspaceFrame().buildToolBar().getComponent()).isShowing());
	}

	@Test
	public void m_placesAnAdapterTypeOnAView() throws Exception
	{
		TableAdapter before = table();
		// -1 arms an adapter type, which the button-1 release over the table then places on that
		// view.
		perform(-1);
		JTable table = (JTable) before.getComponent();
		onEDT(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false,
				MouseEvent.BUTTON1)));
		// A new TableAdapter replaces the old one, still showing a table, and the workspace counts
		// as changed.
		assertNotSame(before, table());
		assertTrue(table().getComponent() instanceof JTable && ((JTable) table().getComponent()).isShowing());
		assertTrue(workspace().hasWorkspaceChanged());
	}

	@Test
	public void n_previewsThePageAndPrintsItThroughTheJDK() throws Exception
	{
		perform(117);
		// The preview's label carries the rendered page as an icon wider than zero.
		assertTrue(((JLabel) find(dialog(), JLabel.class)).getIcon().getIconWidth() > 0);
		onEDT(() -> dialog().dispose());
		perform(116);
		Window printing = dialog();
		// The first button of the print dialog is clicked, and the test waits for that dialog to
		// close.
		onEDT(() -> ((AbstractButton) find(printing, AbstractButton.class)).doClick());
		waitFor("the print dialog closed", () -> !printing.isShowing());
	}

	/** Takes the interval, 30 s. */
	@Test(timeout = 90000)
	public void p_autoRefreshLoadsTheViewsOnItsIntervalUntilTurnedOff() throws Exception
	{
		// 30 starts the auto refresh: 325 is no longer selected and 335, the pause, can be used.
		perform(30);
		assertTrue(action(30).isSelected() && !action(325).isSelected() && action(335).isEnabled());
		PBasedModel before = table().getModel();
		// A new model object in the table shows the views were loaded again; the 90-second timeout
		// leaves room for the interval.
		waitFor("the views loaded again", () -> table().getModel() != before);
		// 325 turns it off again and removes -2021 from the workspace.
		perform(325);
		assertTrue(action(325).isSelected() && !action(335).isEnabled() && !workspace().containsProperty("-2021"));
	}

	@Test
	public void q_pausesAndResumesTheAutoRefresh() throws Exception
	{
		// At 3600 the interval is long enough that no refresh runs during the test.
		perform(3600);
		// in one go on the event thread: the end of a refresh still under way restarts the auto refresh
		onEDT(() -> {
			perform(335);
			assertFalse(workspace().isAutoRefreshActive());
			// While paused, 335 is named RESUME_REFRESH.
			assertEquals(ResString.getString("RESUME_REFRESH"), action(335).getValue(javax.swing.Action.NAME));
			perform(335);
			assertTrue(workspace().isAutoRefreshActive());
		});
		perform(325);
	}

	/** The stand-in may answer before the cancel is made: such a refresh is tried again. */
	@Test
	public void r_cancelStopsTheRequestsUnderWay() throws Exception
	{
		PBasedModel before = null;
		// Runs while the last try let the model change; before starts null, so the first try
		// always runs when the table has a model, and at most 10 tries are made.
		for (int tries = 0; (tries < 10) && (table().getModel() != before); tries++)
		{
			before = table().getModel();
			onEDT(() -> {
				// Refresh and cancel run in one event-thread task, so no event comes between them.
				perform(315);
				perform(355);
			});
			// Two seconds give a request that escaped the cancel time to replace the model.
			Thread.sleep(2000);
		}
		// The loop ended on an unchanged model, and refresh 315 can be used again.
		assertTrue(table().getModel() == before && action(315).isEnabled());
	}

	@Test
	public void s_showsTheHelpTopicsInAWindow() throws Exception
	{
		perform(400);
		// The help JFrame is found by its JEditorPane; the wait ends once it shows and its title
		// no longer begins with kfw.
		waitFor("the topic", () -> help() != null && help().isShowing() && !help().getTitle().startsWith("kfw."));
		onEDT(() -> help().dispose());
	}

	@Test
	public void u_mutesTheSound() throws Exception
	{
		perform(360);
		assertEquals(ResString.getString("SOUND_MUTED"), action(360).getValue(javax.swing.Action.NAME));
		// Muting is kept in the workplace on the server as -19004 true; 360 again restores the
		// MUTE_SOUND name.
		assertEquals(Boolean.TRUE, ((PBased) execute("WORKPLACE", 0, "WORKPLACE", "sysadmin", null).getResult()).getProperty("-19004"));
		perform(360);
		assertEquals(ResString.getString("MUTE_SOUND"), action(360).getValue(javax.swing.Action.NAME));
	}

	@Test
	public void v_traceOptionsSwitchTheTracing() throws Exception
	{
		boolean tracing = Client.isTracing();
		perform(126);
		// The dialog's check box is set to the opposite of the current tracing, and OK has to
		// apply it.
		onEDT(() -> ((JCheckBox) find(dialog(), JCheckBox.class)).setSelected(!tracing));
		press(dialog(), "OK");
		assertEquals(!tracing, Client.isTracing());
		// Puts the tracing back as it was.
		Client.setTracing(tracing);
	}

	@Test
	public void w_authorModeOffDisablesTheEditingActions() throws Exception
	{
		CNPGlobalAppContext.putProperty("cnp.authormode", "NO");
		// The workspace is told of a change on the event thread, after which every action listed
		// is disabled; each failure names its id.
		onEDT(() -> workspace().propertyChanged(null));
		int[] editing = {105, 110, 113, 114, 200, 260, 270, 280, -1};
		for (int i = 0; i < editing.length; i++)
			assertFalse(String.valueOf(editing[i]), action(editing[i]).isEnabled());
		// With YES back, the same notice enables editing again.
		CNPGlobalAppContext.putProperty("cnp.authormode", "YES");
		onEDT(() -> workspace().propertyChanged(null));
		assertTrue(action(105).isEnabled() && action(200).isEnabled() && action(260).isEnabled() && action(-1).isEnabled());
	}

	@Test
	public void x_aNewWindowOffersOnlyTheEditorsTheUserIsPermitted() throws Exception
	{
		// The grant is narrowed to workspace and query entries while a second window, CNP2, opens;
		// the finally restores it.
		PBasedModel user = (PBasedModel) UserManager.getCurrentUser();
		Object granted = user.getProperty("-12010");
		Array some = new Array();
		some.add("KFW/WORKSPACE/*/*");
		some.add("KFW/QUERY/*/*");
		user.putProperty("-12010", some);
		try
		{
			perform(0);
			// The wait needs the second window's workspace and its name, -1022, to exist.
			waitFor("the second window", () -> CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2")) != null
					&& CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2")).getProperty("-1022") != null);
			ActionDispatcher second = CNPClientMgr.getWorkspace(CNPAppContextMgr.getAppContext("CNP2")).getActionDispatcher();
			assertTrue(second.getAction(105).isEnabled() && second.getAction(260).isEnabled());
			// 240, 270 and 280 stay off under the narrowed grant while 105 and 260 are on.
			assertFalse(second.getAction(240).isEnabled() || second.getAction(270).isEnabled() || second.getAction(280).isEnabled());
			onEDT(() -> second.getAction(120).actionPerformed(new ActionEvent(frame(), 0, null)));
		}
		finally
		{
			user.putProperty("-12010", granted);
		}
	}

	/** The view is renamed in a second window first: the tab of this window still takes the name given here. */
	@Test
	public void xa_renamingTheCurrentViewRenamesItsTabAfterAnotherWindowRenamedIt() throws Exception
	{
		perform(0);
		// The current app context differs from this window's once the second window is current;
		// its workspace also has to be named.
		waitFor("the second window", () -> CNPAppContextMgr.getSafeAppContext() != window
				&& CNPClientMgr.getWorkspace(CNPAppContextMgr.getSafeAppContext()).getProperty("-1022") != null);
		Workspace second = CNPClientMgr.getWorkspace(CNPAppContextMgr.getSafeAppContext());
		// The second window renames the first view, then receives action 120, before this window
		// renames the same view.
		renameFirstView(WindowAdapter.getFrame((Component) second.getParentContainer().getComponent()), "Physical Systems");
		onEDT(() -> second.getActionDispatcher().getAction(120).actionPerformed(new ActionEvent(frame(), 0, null)));
		renameFirstView(frame(), "Physical Servers");
		JTabbedPane tabs = (JTabbedPane) workspace().getNavigator().getLayoutAdapter().getComponent();
		assertEquals("[Physical Servers, Logical]", views());
		// Both the view list and the selected tab take the name given in this window.
		assertEquals("Physical Servers", tabs.getTitleAt(tabs.getSelectedIndex()));
	}

	/** A workspace of no views (one saved so on the server): it opens, is saved, and names no context. */
	@Test
	public void y_aWorkspaceWithoutViewsOpensIsSavedAndNamesNoContext() throws Exception
	{
		// The Enterprise workspace read from the server is stored again, with operation 1, as
		// ws.empty named No Views and with an empty -13010 list.
		MutablePBased empty = (MutablePBased) execute("WORKSPACE", 0, "ENTERPRISE", "ws.enterprise", null).getResult();
		empty.putProperty("-1020", "ws.empty");
		empty.putProperty("-1022", "No Views");
		empty.putProperty("-13010", new PBasedList());
		execute("WORKSPACE", 1, "ENTERPRISE", "ws.empty", empty);
		PropertySet definition = new PropertySet();
		definition.putProperty("-1020", "ws.empty");
		definition.putProperty("-1021", "ENTERPRISE");
		Navigator navigator = CNPClientMgr.getNavigator(window);
		onEDT(() -> {
			// The changed flag is cleared so the switch asks nothing, and selectWorkspace opens
			// ws.empty by the definition of its id and ENTERPRISE group.
			workspace().setWorkspaceChanged(false);
			navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), navigator.getSelectedModel(),
					definition, false, true);
		});
		waitFor("the workspace without views", () -> title().startsWith("No Views"));
		// 60 and a save still store -2021 for it, and no -13010/busy object is left in the
		// workspace.
		perform(60);
		perform(105);
		assertEquals(Long.valueOf(60), ((PBased) execute("WORKSPACE", 0, "ENTERPRISE", "ws.empty", null).getResult()).getProperty("-2021"));
		assertNull(workspace().getObject("-13010/busy"));
	}

	/** Stop pressed while a workspace loads, before its views ask for their data: the switch still ends. */
	@Test
	public void z_stopWhileAWorkspaceLoadsStillEndsTheSwitch() throws Exception
	{
		// The context group before the switch; the loop below waits up to 10 s for a different,
		// non-null group.
		ContextGroup before = workspace().getContextGroup();
		later(() -> {
			workspace().setWorkspaceChanged(false);
			workspaceMenuItem("Portal Home").doClick();
		});
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (workspace().getContextGroup() == before || workspace().getContextGroup() == null);)
			Thread.sleep(10);
		ContextGroup loading = workspace().getContextGroup();
		onEDT(() -> {
			// the event thread is held from the start of the votes until the cancel is made
			for (long end = System.currentTimeMillis() + 10000; loading.isExpectedRequestsComplete() && System.currentTimeMillis() < end;)
				Thread.sleep(10);
			// After the expected requests stop being complete, or 10 s pass, another 200 ms pass
			// before the stop 355.
			Thread.sleep(200);
			perform(355);
		});
		// The switch to Portal Home still has to end with its title.
		waitFor("the portal home", () -> title().startsWith("Portal Home"));
	}

	/**
	 * The workspace's parent container, cast to WorkspaceFrame for its tool bar and status bar.
	 */
	private static candle.fw.pres.adapters.WorkspaceFrame workspaceFrame()
	{
		return (candle.fw.pres.adapters.WorkspaceFrame) workspace().getParentContainer();
	}

	/**
	 * The window's frame title without outer spaces; tests match it with startsWith.
	 */
	private static String title()
	{
		return frame().getTitle().trim();
	}

	/**
	 * Only the first component of the type that find returns is checked for being shown.
	 */
	private static boolean shows(Class type)
	{
		Component found = find(frame(), type);
		return found != null && found.isShowing();
	}

	/**
	 * Lists the -1022 names in sequence order as [a, b]; the bracket is added with the first name,
	 * so an empty sequence gives just ].
	 */
	private static String names(Sequence workspaces)
	{
		StringBuilder names = new StringBuilder();
		for (Enumeration e = workspaces.elements(); e.hasMoreElements();)
			names.append(names.length() == 0 ? "[" : ", ").append(((PBased) e.nextElement()).getProperty("-1022"));
		return names.append(']').toString();
	}

	/**
	 * Same form for the entries of the frame's first combo box, the view list; an empty list also
	 * gives just ].
	 */
	private static String views()
	{
		JComboBox list = (JComboBox) find(frame(), JComboBox.class);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getItemCount(); i++)
			names.append(i == 0 ? "[" : ", ").append(list.getItemAt(i));
		return names.append(']').toString();
	}

	/** Runs the edit in the navigator view editor of the window, then closes it with OK. */
	private static void editViews(Frame frame, Edit edit) throws Exception
	{
		// The editor is opened without waiting by the button whose tool tip is KFWc0500; the wait
		// at the end needs no dialog shown.
		later(() -> toolTipButton(frame, KfwBundle.getBundle().getString("KFWc0500")).doClick());
		Window editor = dialog();
		edit.run(editor);
		press(editor, "OK");
		waitFor("the editor closed", () -> shownDialog(null) == null);
	}

	/**
	 * The first view is selected and renamed; the OK of editViews commits it.
	 */
	private static void renameFirstView(Frame frame, String name) throws Exception
	{
		editViews(frame, editor -> onEDT(() -> {
			((JList) find(editor, JList.class)).setSelectedIndex(0);
			((JTextField) find(editor, JTextField.class)).setText(name);
		}));
	}

	/**
	 * Lets an edit throw, so lambdas can call press and onEDT directly.
	 */
	private interface Edit
	{
		void run(Window editor) throws Exception;
	}

	private static JPopupMenu popup()
	{
		// The first element of the selected menu path, the popup the right click opened.
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	private static JFrame help()
	{
		// The first JFrame holding a JEditorPane; null when none is open.
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && find(w, JEditorPane.class) != null)
				return (JFrame) w;
		return null;
	}

	private static String text(Container root)
	{
		// Each label's text followed by a newline, so tests can look for a message with contains.
		StringBuilder text = new StringBuilder();
		for (Object label : all(root, JLabel.class))
			text.append(((JLabel) label).getText()).append('\n');
		return text.toString();
	}
}
