package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CMWApplet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Context;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.FilterState;
import candle.fw.pres.adapters.TreeAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The query editor, opened by the Queries action of the desktop client's workspace, against the
 * portal-server stand-in started in this process.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuerySelectionDialogTest
{
	private static PortalServer server;
	private static CNPAppContext window;

	@BeforeClass
	public static void start() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new PortalServer(port);
		CMWApplet.main(new String[] {"cnp.http.url.port=" + port, "cnp.http.url.host=localhost", "USER=sysadmin"});
		window = CNPAppContextMgr.getAppContext("CNP1");
		waitFor("the first workspace", () -> frame() != null && frame().getTitle().startsWith("  Enterprise Status")
				&& !CNPClientMgr.isWorkspaceSwitchInProgress(window));
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void a_listsTheApplicationsAndReadsTheirQueriesWhenOpened() throws Exception
	{
		Dialog editor = open();
		waitFor("the applications", () -> children(tree(editor), root(editor)).equals("[Candle Management Server, Linux OS, Windows OS]"));
		onEDT(() -> {
			Object linux = tree(editor).getModel().getChild(root(editor), 1);
			assertTrue(TreeAdapter.isDummyNode(tree(editor).getModel().getChild(linux, 0)));
			assertEquals("[Busy Processors]", children(tree(editor), path(editor, "Windows OS", "NT_Processor").getLastPathComponent()));
			assertEquals("[Disk Usage]", children(tree(editor), path(editor, "Linux OS", "Linux_Disk").getLastPathComponent()));
		});
		press(editor, "Cancel");
		assertFalse(editor.isShowing());
	}

	@Test
	public void b_savesTheColumnsAndFormulaOfTheGridOnOkAndTheTableViewRunsThem() throws Exception
	{
		Dialog editor = open();
		select(editor, "Linux OS", "Linux_Disk", "Disk Usage");
		onEDT(() -> {
			JTable grid = grid(editor);
			assertEquals("[System Name, Mount Point, % Used]", columns(grid));
			grid.setValueAt(new FilterState(false, true), 0, 0);
			assertTrue(grid.editCellAt(1, 2));
			((JTextField) find((Container) grid.getEditorComponent(), JTextField.class)).setText("91");
			grid.getCellEditor().stopCellEditing();
		});
		press(editor, "OK");
		assertFalse(editor.isShowing());
		PBased spec = (PBased) query("klz.Linux_Disk").getProperty("-1039");
		assertEquals("[KLZDISK.MOUNTPT, KLZDISK.PCTUSED]", text(spec.getProperty("-16003")));
		onEDT(() -> {
			JTree navigator = (JTree) find((Container) CNPClientMgr.getNavigator(window).getLayoutAdapter().getComponent(), JTree.class);
			for (int r = 0; r < navigator.getRowCount(); r++)
				navigator.expandRow(r);
			for (int r = 0; r < navigator.getRowCount(); r++)
				if (label(navigator.getPathForRow(r).getLastPathComponent()).equals("LNXSRV1"))
					navigator.setSelectionRow(r);
		});
		waitFor("the disks of LNXSRV1", () -> frame().getTitle().startsWith("  System Status") && shownTables().contains("[Mount Point, % Used, /home, 91]"));
	}

	@Test
	public void c_createsAQueryFromTheAttributesOfATableAndAppliesIt() throws Exception
	{
		Dialog editor = open();
		waitFor("the tool bar", () -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = showing("Create Query");
		onEDT(() -> {
			List fields = all(create, JTextField.class);
			((JTextField) fields.get(0)).setText("Full_Disks");
			((JTextField) fields.get(1)).setText("Disks almost full");
			((JComboBox) find(create, JComboBox.class)).setSelectedIndex(1);
		});
		press(create, "OK");
		waitFor("the new query", () -> grid(editor) != null && columns(grid(editor)).equals("[]"));
		later(() -> button(editor, "Add Attributes...").doClick());
		Dialog add = showing("Add Attributes...");
		onEDT(() -> ((JList) find(add, JList.class)).setSelectedIndices(new int[] {1, 3}));
		press(add, "OK");
		waitFor("the columns added", () -> columns(grid(editor)).equals("[Mount Point, % Used]"));
		Object before = root(editor);
		press(editor, "Apply");
		waitFor("the tree read again", () -> root(editor) != before && tree(editor).getModel().getChildCount(root(editor)) == 3);
		onEDT(() -> assertEquals("[Disk Usage, Full_Disks]", children(tree(editor), path(editor, "Linux OS", "Linux_Disk").getLastPathComponent())));
		PBased created = (PBased) path(editor, "Linux OS", "Linux_Disk", "Full_Disks").getLastPathComponent();
		PBasedModel saved = query((String) created.getProperty("-1020"));
		assertEquals("Disks almost full", saved.getProperty("-1023"));
		assertEquals("[KLZDISK.MOUNTPT, KLZDISK.PCTUSED]", text(((PBased) saved.getProperty("-1039")).getProperty("-16003")));
		press(editor, "Cancel");
	}

	@Test
	public void d_createsAnotherQueryFromTheSelectedOne() throws Exception
	{
		Dialog editor = open();
		select(editor, "Windows OS", "NT_Processor", "Busy Processors");
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYCREATEANOTHER).doClick());
		Dialog prompt = showing("Create Another Query");
		onEDT(() -> ((JTextField) find(prompt, JTextField.class)).setText("Busy_Copy"));
		press(prompt, "OK");
		waitFor("the copy selected", () -> tree(editor).getSelectionPath() != null
				&& label(tree(editor).getSelectionPath().getLastPathComponent()).equals("Busy_Copy"));
		PBasedModel copy = query((String) ((PBased) tree(editor).getSelectionPath().getLastPathComponent()).getProperty("-1020"));
		assertEquals("The processors more than half busy", copy.getProperty("-1023"));
		assertEquals("P", ((PBased) copy.getProperty("-1039")).getProperty("-2026"));
		assertNull(((PBased) copy.getProperty("-1039")).getProperty("-1036"));
		assertEquals("[ORIGINNODE, PROCESSOR, PCTPROCTM]", text(((PBased) copy.getProperty("-1039")).getProperty("-16003")));
		press(editor, "Cancel");
	}

	@Test
	public void e_deletesTheSelectedQueryOnlyWhenTheUserConfirms() throws Exception
	{
		Dialog editor = open();
		select(editor, "Windows OS", "NT_Processor", "Busy_Copy");
		String id = (String) ((PBased) tree(editor).getSelectionPath().getLastPathComponent()).getProperty("-1020");
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYDELETE).doClick());
		press(showing("Delete Query"), "No");
		assertNotNull(query(id));
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYDELETE).doClick());
		press(showing("Delete Query"), "Yes");
		waitFor("the query deleted", () -> status(editor).equals("Deleted query: Busy_Copy"));
		onEDT(() -> assertEquals("[Busy Processors]", children(tree(editor), path(editor, "Windows OS", "NT_Processor").getLastPathComponent())));
		assertNull(query(id));
		press(editor, "Cancel");
	}

	@Test
	public void f_savesACustomSqlQueryThatTheServerRuns() throws Exception
	{
		Dialog editor = open();
		waitFor("the tool bar", () -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = showing("Create Query");
		onEDT(() -> {
			((JTextField) find(create, JTextField.class)).setText("Big_Disks");
			((JComboBox) find(create, JComboBox.class)).setSelectedIndex(1);
			((JCheckBox) find(create, JCheckBox.class)).setSelected(true);
		});
		press(create, "OK");
		waitFor("the SQL area", () -> find(editor, JTextArea.class, "SQL") != null);
		onEDT(() -> ((JTextArea) find(editor, JTextArea.class, "SQL")).setText("select MOUNTPT, SIZE from KLZDISK where SIZE > 15000 and PCTUSED < 90"));
		Object before = root(editor);
		press(editor, "Apply");
		waitFor("the tree read again", () -> root(editor) != before && tree(editor).getModel().getChildCount(root(editor)) == 3);
		onEDT(() -> assertEquals("[Big_Disks]", children(tree(editor), path(editor, "Linux OS", "Custom SQL").getLastPathComponent())));
		PBased created = (PBased) path(editor, "Linux OS", "Custom SQL", "Big_Disks").getLastPathComponent();
		PBasedTable rows = (PBasedTable) run("REPORT", 0, "REPORT", created.getProperty("-1020"), null, null);
		assertEquals(2, rows.getColumnCount());
		assertEquals(1, rows.getRowCount());
		assertEquals("/ 20480", rows.getCell(0, 0) + " " + rows.getCell(0, 1));
		press(editor, "Cancel");
	}

	@Test
	public void g_refusesToEditAReadOnlyQuery() throws Exception
	{
		Dialog editor = open();
		select(editor, "Windows OS", "NT_Processor", "Busy Processors");
		onEDT(() -> {
			assertEquals("This query is read only", status(editor));
			assertFalse(button(editor, "Apply").isEnabled());
			assertFalse(button(editor, "Add Attributes...").isEnabled());
			assertFalse(grid(editor).isCellEditable(1, 2));
			assertFalse(((JTextArea) find(editor, JTextArea.class)).isEditable());
		});
		press(editor, "OK");
		assertFalse(editor.isShowing());
		assertNull(query("knt.NT_Processor_Busy").getProperty("-1040"));
	}

	@Test
	public void h_cancelLeavesTheQueryAsItWas() throws Exception
	{
		Dialog editor = open();
		select(editor, "Linux OS", "Linux_Disk", "Disk Usage");
		onEDT(() -> ((JTextArea) find(editor, JTextArea.class)).setText("changed"));
		press(editor, "Cancel");
		assertFalse(editor.isShowing());
		assertEquals("The use of each file system", query("klz.Linux_Disk").getProperty("-1023"));
	}

	@Test
	public void i_helpShowsTheTopicOfTheEditor() throws Exception
	{
		Dialog editor = open();
		press(editor, "Help");
		waitFor("the help window", () -> window("Query Editor", Frame.class) != null);
		onEDT(() -> window("Query Editor", Frame.class).dispose());
		press(editor, "Cancel");
	}

	@Test
	public void j_assignsTheManagedSystemsTheQueryResultsComeFrom() throws Exception
	{
		Context context = new Context();
		PBasedRequest request = new PBasedRequest();
		request.putConstraint("-1043", new String[] {"LNXSRV1:LZ"});
		context.setModelRequest(request, false);
		PBasedModel[] result = new PBasedModel[1];
		later(() -> {
			Workspace workspace = CNPClientMgr.getWorkspace(window);
			result[0] = new QuerySelectionDialog(frame(), workspace.getContextGroup(), null, context, frame()).run();
		});
		Dialog editor = showing("Query Editor");
		select(editor, "Linux OS", "Linux_Disk", "Disk Usage");
		onEDT(() -> {
			JTabbedPane tabs = (JTabbedPane) find(editor, JTabbedPane.class);
			assertEquals("Query Results Source", tabs.getTitleAt(1));
			tabs.setSelectedIndex(1);
			assertEquals("[LNXSRV1:LZ]", items((JList) all(editor, JList.class).get(1)));
			button(editor, "Let the system decide").doClick();
			assertEquals("[LNXSRV1:LZ]", items((JList) all(editor, JList.class).get(1)));
			assertFalse(((JList) all(editor, JList.class).get(1)).isEnabled());
			button(editor, "Assign explicitly").doClick();
		});
		later(() -> button(editor, "Edit Managed System Lists...").doClick());
		press(showing("Managed System Lists"), "Cancel");
		press(editor, "OK");
		waitFor("the dialog's result", () -> result[0] != null);
		PBasedRequest source = (PBasedRequest) result[0].getProperty("-2006");
		assertEquals("[LNXSRV1:LZ]", java.util.Arrays.toString((String[]) source.getConstraint("-1043")));
		assertEquals("2000000000000000000000000000000000000000000", source.getConstraint("-1032"));
	}

	@Test
	public void k_refusesAnInvalidQueryNameAndCustomSqlThatIsNotASelect() throws Exception
	{
		Dialog editor = open();
		waitFor("the tool bar", () -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> tool(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = showing("Create Query");
		onEDT(() -> ((JTextField) find(create, JTextField.class)).setText("2_Disks"));
		press(create, "OK");
		press(showing("Error"), "OK");
		Dialog again = showing("Create Query");
		onEDT(() -> {
			((JTextField) find(again, JTextField.class)).setText("Drop_Disks");
			((JComboBox) find(again, JComboBox.class)).setSelectedIndex(1);
			((JCheckBox) find(again, JCheckBox.class)).setSelected(true);
		});
		press(again, "OK");
		waitFor("the SQL area", () -> find(editor, JTextArea.class, "SQL") != null);
		onEDT(() -> ((JTextArea) find(editor, JTextArea.class, "SQL")).setText("delete from KLZDISK"));
		later(() -> button(editor, "Apply").doClick());
		press(showing("Query Error"), "OK");
		waitFor("the refusal", () -> status(editor).equals("The query was not saved."));
		for (java.util.Enumeration e = ((Sequence) run("REPORT", 0, "-1023", "", null, null)).elements(); e.hasMoreElements();)
			assertFalse(label(e.nextElement()).equals("Drop_Disks"));
		press(editor, "Cancel");
	}

	private static Dialog open() throws Exception
	{
		later(() -> CNPClientMgr.getWorkspace(window).getActionDispatcher().getAction(260).actionPerformed(new ActionEvent(frame(), 0, null)));
		return showing("Query Editor");
	}

	private static Frame frame()
	{
		Workspace workspace = CNPClientMgr.getWorkspace(window);
		return (workspace == null) ? null : WindowAdapter.getFrame((Component) workspace.getParentContainer().getComponent());
	}

	private static JTree tree(Dialog editor)
	{
		return (JTree) find(editor, JTree.class);
	}

	private static Object root(Dialog editor)
	{
		return tree(editor).getModel().getRoot();
	}

	/** The path of the nodes of those labels below the root, each expanded on the way. */
	private static TreePath path(Dialog editor, String... labels)
	{
		JTree tree = tree(editor);
		TreeModel model = tree.getModel();
		TreePath path = new TreePath(model.getRoot());
		for (String label : labels)
		{
			tree.expandPath(path);
			Object parent = path.getLastPathComponent();
			for (int i = 0; i < model.getChildCount(parent); i++)
				if (label.equals(label(model.getChild(parent, i))))
					path = path.pathByAddingChild(model.getChild(parent, i));
			assertEquals(label, label(path.getLastPathComponent()));
		}
		return path;
	}

	private static void select(Dialog editor, String... labels) throws Exception
	{
		waitFor("the applications", () -> tree(editor).getModel().getChildCount(root(editor)) > 0);
		onEDT(() -> tree(editor).setSelectionPath(path(editor, labels)));
	}

	private static String children(JTree tree, Object node)
	{
		List labels = new ArrayList();
		for (int i = 0; i < tree.getModel().getChildCount(node); i++)
			labels.add(label(tree.getModel().getChild(node, i)));
		return labels.toString();
	}

	private static String label(Object node)
	{
		return String.valueOf(((PBased) node).getProperty("-1022"));
	}

	/** The grid of the specification: its table of the columns, not that of the row header. */
	private static JTable grid(Dialog editor)
	{
		for (Object table : all(editor, JTable.class))
			if (!((JTable) table).getParent().getParent().getClass().getSimpleName().equals("LockedScrollPane"))
				return (JTable) table;
		return null;
	}

	private static String columns(JTable table)
	{
		List names = new ArrayList();
		for (int c = 0; c < table.getColumnCount(); c++)
			names.add(table.getColumnName(c));
		return names.toString();
	}

	/** The columns and rows of each table shown in the window. */
	private static String shownTables()
	{
		StringBuilder text = new StringBuilder();
		List models = new ArrayList();
		for (Object table : all(frame(), JTable.class))
		{
			TableModel model = ((JTable) table).isShowing() ? ((JTable) table).getModel() : null;
			if (model != null && !models.contains(model))
			{
				models.add(model);
				List cells = new ArrayList();
				for (int c = 0; c < model.getColumnCount(); c++)
					cells.add(model.getColumnName(c));
				for (int r = 0; r < model.getRowCount(); r++)
					for (int c = 0; c < model.getColumnCount(); c++)
						cells.add(model.getValueAt(r, c));
				text.append(cells);
			}
		}
		return text.toString();
	}

	private static String text(Object sequence)
	{
		List items = new ArrayList();
		for (java.util.Enumeration e = ((Sequence) sequence).elements(); e.hasMoreElements();)
			items.add(e.nextElement());
		return items.toString();
	}

	private static String items(JList list)
	{
		List names = new ArrayList();
		for (int i = 0; i < list.getModel().getSize(); i++)
			names.add(((com.objectspace.jgl.Pair) list.getModel().getElementAt(i)).first);
		return names.toString();
	}

	private static String status(Dialog editor)
	{
		for (Object label : all(editor, JLabel.class))
			if (((JLabel) label).getText().matches("(Deleted|This query|The query).*"))
				return ((JLabel) label).getText();
		return "";
	}

	private static AbstractButton tool(Dialog editor, int action)
	{
		for (Object button : all(editor, AbstractButton.class))
			if (((AbstractButton) button).getAction() instanceof candle.fw.pres.ActionAdapter
					&& ((candle.fw.pres.ActionAdapter) ((AbstractButton) button).getAction()).getAction() == action)
				return (AbstractButton) button;
		return null;
	}

	private static AbstractButton button(Container root, String text)
	{
		for (Object button : all(root, AbstractButton.class))
			if (text.equals(((AbstractButton) button).getText()))
				return (AbstractButton) button;
		return null;
	}

	/** Presses the button and waits for what it does, its dialog closed. */
	private static void press(Container root, String text) throws Exception
	{
		waitFor("the button " + text, () -> button(root, text) != null && button(root, text).isEnabled());
		onEDT(() -> button(root, text).doClick());
	}

	/** Reads a query from the server, null if it has none of that id. */
	private static PBasedModel query(String id) throws Exception
	{
		try
		{
			return (PBasedModel) run("REPORT", 0, "-1039", id, null, null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Object run(String type, int op, String objectType, Object id, String constraint, Object value) throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest(type, op, objectType, id);
		if (constraint != null)
			request.putConstraint(constraint, value);
		request.execute();
		return request.getResult();
	}

	/** Waits for the window of that title, of a dialog shown modally or a JOptionPane's. */
	private static Dialog showing(String title) throws Exception
	{
		waitFor(title, () -> window(title, Dialog.class) != null);
		return (Dialog) window(title, Dialog.class);
	}

	private static Window window(String title, Class type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()
					&& title.equals((w instanceof Dialog) ? ((Dialog) w).getTitle() : ((Frame) w).getTitle()))
				return w;
		return null;
	}

	private static Component find(Container root, Class type)
	{
		List found = all(root, type);
		return found.isEmpty() ? null : (Component) found.get(0);
	}

	/** The text area within a titled panel of that title. */
	private static Component find(Container root, Class type, String title)
	{
		for (Object c : all(root, type))
		{
			Container panel = SwingUtilities.getAncestorOfClass(javax.swing.JPanel.class, (Component) c);
			while (panel != null && !(((javax.swing.JPanel) panel).getBorder() instanceof javax.swing.border.TitledBorder
					&& title.equals(((javax.swing.border.TitledBorder) ((javax.swing.JPanel) panel).getBorder()).getTitle())))
				panel = SwingUtilities.getAncestorOfClass(javax.swing.JPanel.class, panel);
			if (panel != null)
				return (Component) c;
		}
		return null;
	}

	private static List all(Container root, Class type)
	{
		List found = new ArrayList();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(c);
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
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

	/** Runs the job on the event thread without waiting: it opens a modal dialog. */
	private static void later(Job job)
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				job.run();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			Boolean[] met = new Boolean[1];
			try
			{
				onEDT(() -> met[0] = condition.call());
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
