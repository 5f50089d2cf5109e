/*
 * Runs the query editor end to end against the portal server, with the tests in name order sharing
 * the server's queries. Queries created in c and d are selected, deleted or edited by later tests,
 * and m stops the server and starts it again. The editor opens from performLater(260) and is found
 * as the modal "Query Editor" dialog. Helpers then walk its tree by labels, pick the grid out from
 * the row-header table, and read its status label. Results on the server are checked through
 * execute("REPORT", ...) requests, and query() turns a failed read into null.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.ClientTests;
import candle.fw.pres.Context;
import candle.fw.pres.adapters.FilterState;
import candle.fw.pres.adapters.TreeAdapter;

import cnpserver.PortalServer;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The query editor, opened by the Queries action of the desktop client's workspace, against the
 * portal-server stand-in started in this process.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuerySelectionDialogTest extends ClientTests
{
	@BeforeClass
	public static void start() throws Exception
	{
		startClient();
	}

	@Test
	public void a_listsTheApplicationsAndReadsTheirQueriesWhenOpened() throws Exception
	{
		Dialog editor = open();
		// The tree is loaded from the server, so the test waits until the root's three
		// applications appear in order.
		waitFor("the applications", () -> children(tree(editor), root(editor)).equals("[Candle Management Server, Linux OS, Windows OS]"));
		onEDT(() -> {
			Object linux = tree(editor).getModel().getChild(root(editor), 1);
			// An unexpanded application holds a dummy child. The path calls below expand each node
			// on the way, so their children are the real ones.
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
			// Every JTable in the editor, the row header included, must place row 1 at the same y,
			// so the labels line up with the grid.
			for (Object labels : all(editor, JTable.class))
				assertEquals(grid.getCellRect(1, 0, true).y, ((JTable) labels).getCellRect(1, 0, true).y);
			// Writes a FilterState into the grid's first cell.
			grid.setValueAt(new FilterState(false, true), 0, 0);
			// Edits row 1, column 2 ("% Used") to 91. stopCellEditing commits the value to the
			// grid.
			assertTrue(grid.editCellAt(1, 2));
			((JTextField) find((Container) grid.getEditorComponent(), JTextField.class)).setText("91");
			grid.getCellEditor().stopCellEditing();
		});
		press(editor, "OK");
		assertFalse(editor.isShowing());
		// After OK, the saved specification's column list ("-16003") is expected to hold only the
		// mount point and the percent used.
		PBased spec = (PBased) query("klz.Linux_Disk").getProperty("-1039");
		assertEquals("[KLZDISK.MOUNTPT, KLZDISK.PCTUSED]", text(spec.getProperty("-16003")));
		// Selecting LNXSRV1 in the navigator opens its table view. That view must show /home at
		// 91, the row the edited specification gives.
		onEDT(() -> select((JTree) find((Container) CNPClientMgr.getNavigator(window).getLayoutAdapter().getComponent(), JTree.class),
				"LNXSRV1"));
		waitFor("the disks of LNXSRV1", () -> frame().getTitle().startsWith("  System Status") && shownTables().contains("[Mount Point, % Used, /home, 91]"));
	}

	@Test
	public void c_createsAQueryFromTheAttributesOfATableAndAppliesIt() throws Exception
	{
		Dialog editor = open();
		// The tool bar enables Create only once the editor has loaded, so the click waits for
		// that.
		waitFor("the tool bar", () -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = dialog("Create Query");
		onEDT(() -> {
			// The first field takes the name and the second the description. Combo index 1 chooses
			// the second entry.
			List fields = all(create, JTextField.class);
			((JTextField) fields.get(0)).setText("Full_Disks");
			((JTextField) fields.get(1)).setText("Disks almost full");
			((JComboBox) find(create, JComboBox.class)).setSelectedIndex(1);
		});
		press(create, "OK");
		// A new query shows a grid with no columns.
		waitFor("the new query", () -> grid(editor) != null && columns(grid(editor)).equals("[]"));
		later(() -> button(editor, "Add Attributes...").doClick());
		Dialog add = dialog("Add Attributes...");
		// Attribute indices 1 and 3 are expected to add the Mount Point and % Used columns.
		onEDT(() -> ((JList) find(add, JList.class)).setSelectedIndices(new int[] {1, 3}));
		press(add, "OK");
		waitFor("the columns added", () -> columns(grid(editor)).equals("[Mount Point, % Used]"));
		// Apply rebuilds the tree, so a change in the root object's identity shows that the tree
		// was read again.
		Object before = root(editor);
		press(editor, "Apply");
		waitFor("the tree read again", () -> root(editor) != before && tree(editor).getModel().getChildCount(root(editor)) == 3);
		onEDT(() -> assertEquals("[Disk Usage, Full_Disks]", children(tree(editor), path(editor, "Linux OS", "Linux_Disk").getLastPathComponent())));
		PBased created = (PBased) path(editor, "Linux OS", "Linux_Disk", "Full_Disks").getLastPathComponent();
		// The node's "-1020" value is the id used to read the saved query back from the server.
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
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATEANOTHER).doClick());
		Dialog prompt = dialog("Create Another Query");
		onEDT(() -> ((JTextField) find(prompt, JTextField.class)).setText("Busy_Copy"));
		press(prompt, "OK");
		// After OK, the editor selects the copy, and its label identifies it.
		waitFor("the copy selected", () -> tree(editor).getSelectionPath() != null
				&& label(tree(editor).getSelectionPath().getLastPathComponent()).equals("Busy_Copy"));
		PBasedModel copy = query((String) ((PBased) tree(editor).getSelectionPath().getLastPathComponent()).getProperty("-1020"));
		assertEquals("The processors more than half busy", copy.getProperty("-1023"));
		// The copy keeps the original's description, "P" under "-2026", no "-1036" value and the
		// original's three columns.
		assertEquals("P", ((PBased) copy.getProperty("-1039")).getProperty("-2026"));
		assertNull(((PBased) copy.getProperty("-1039")).getProperty("-1036"));
		assertEquals("[ORIGINNODE, PROCESSOR, PCTPROCTM]", text(((PBased) copy.getProperty("-1039")).getProperty("-16003")));
		press(editor, "Cancel");
	}

	@Test
	public void e_deletesTheSelectedQueryOnlyWhenTheUserConfirms() throws Exception
	{
		Dialog editor = open();
		// Busy_Copy was made by test d, so this test depends on running after it.
		select(editor, "Windows OS", "NT_Processor", "Busy_Copy");
		String id = (String) ((PBased) tree(editor).getSelectionPath().getLastPathComponent()).getProperty("-1020");
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYDELETE).doClick());
		// Answering No must leave the query on the server.
		press(dialog("Delete Query"), "No");
		assertNotNull(query(id));
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYDELETE).doClick());
		press(dialog("Delete Query"), "Yes");
		waitFor("the query deleted", () -> status(editor).equals("Deleted query: Busy_Copy"));
		onEDT(() -> assertEquals("[Busy Processors]", children(tree(editor), path(editor, "Windows OS", "NT_Processor").getLastPathComponent())));
		assertNull(query(id));
		press(editor, "Cancel");
	}

	@Test
	public void f_savesACustomSqlQueryThatTheServerRuns() throws Exception
	{
		Dialog editor = open();
		waitFor("the tool bar", () -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = dialog("Create Query");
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
		// The custom query is filed under a "Custom SQL" node of its application, not under a
		// table.
		onEDT(() -> assertEquals("[Big_Disks]", children(tree(editor), path(editor, "Linux OS", "Custom SQL").getLastPathComponent())));
		PBased created = (PBased) path(editor, "Linux OS", "Custom SQL", "Big_Disks").getLastPathComponent();
		// Runs the saved query by its id. The server answers with one row of two cells, "/" and
		// 20480.
		PBasedTable rows = (PBasedTable) execute("REPORT", 0, "REPORT", created.getProperty("-1020"), null).getResult();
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
			// A read-only query disables Apply, Add Attributes, the grid's cells and the text
			// area.
			assertEquals("This query is read only", status(editor));
			assertFalse(button(editor, "Apply").isEnabled());
			assertFalse(button(editor, "Add Attributes...").isEnabled());
			assertFalse(grid(editor).isCellEditable(1, 2));
			assertFalse(((JTextArea) find(editor, JTextArea.class)).isEditable());
		});
		press(editor, "OK");
		assertFalse(editor.isShowing());
		// OK on a read-only query writes nothing, so "-1040" stays null.
		assertNull(query("knt.NT_Processor_Busy").getProperty("-1040"));
	}

	@Test
	public void h_cancelLeavesTheQueryAsItWas() throws Exception
	{
		Dialog editor = open();
		select(editor, "Linux OS", "Linux_Disk", "Disk Usage");
		// The description is changed in the text area only. Cancel must leave the server's "-1023"
		// text as it was.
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
		// Help opens a separate frame titled "Query Editor". It is disposed so that later
		// shownFrame lookups cannot find it.
		waitFor("the help window", () -> shownFrame("Query Editor") != null);
		onEDT(() -> shownFrame("Query Editor").dispose());
		press(editor, "Cancel");
	}

	@Test
	public void j_assignsTheManagedSystemsTheQueryResultsComeFrom() throws Exception
	{
		// The context's request limits "-1043" to one managed system, which the editor's
		// results-source tab must show.
		Context context = new Context();
		PBasedRequest request = new PBasedRequest();
		request.putConstraint("-1043", new String[] {"LNXSRV1:LZ"});
		context.setModelRequest(request, false);
		PBasedModel[] result = new PBasedModel[1];
		// run() blocks until the dialog closes, so it is called through later, and its result is
		// passed out through the one-slot array.
		later(() -> result[0] = new QuerySelectionDialog(frame(), workspace().getContextGroup(), null, context, frame()).run());
		Dialog editor = dialog("Query Editor");
		select(editor, "Linux OS", "Linux_Disk", "Disk Usage");
		onEDT(() -> {
			JTabbedPane tabs = (JTabbedPane) find(editor, JTabbedPane.class);
			assertEquals("Query Results Source", tabs.getTitleAt(1));
			tabs.setSelectedIndex(1);
			assertEquals("[LNXSRV1:LZ]", items((JList) all(editor, JList.class).get(1)));
			// "Let the system decide" keeps the same list but disables it. "Assign explicitly"
			// then restores the explicit choice.
			button(editor, "Let the system decide").doClick();
			assertEquals("[LNXSRV1:LZ]", items((JList) all(editor, JList.class).get(1)));
			assertFalse(((JList) all(editor, JList.class).get(1)).isEnabled());
			button(editor, "Assign explicitly").doClick();
		});
		later(() -> button(editor, "Edit Managed System Lists...").doClick());
		press(dialog("Managed System Lists"), "Cancel");
		press(editor, "OK");
		waitFor("the dialog's result", () -> result[0] != null);
		PBasedRequest source = (PBasedRequest) result[0].getProperty("-2006");
		assertEquals("[LNXSRV1:LZ]", java.util.Arrays.toString((String[]) source.getConstraint("-1043")));
		// The returned request must carry the chosen managed system and this fixed constraint
		// string under "-1032".
		assertEquals("2000000000000000000000000000000000000000000", source.getConstraint("-1032"));
	}

	@Test
	public void k_refusesAnInvalidQueryNameAndCustomSqlThatIsNotASelect() throws Exception
	{
		Dialog editor = open();
		waitFor("the tool bar", () -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).isEnabled());
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATE).doClick());
		Dialog create = dialog("Create Query");
		onEDT(() -> {
			((JTextField) find(create, JTextField.class)).setText("2_Disks");
			((JTextField) all(create, JTextField.class).get(1)).setText("Disks to drop");
			((JComboBox) find(create, JComboBox.class)).setSelectedIndex(1);
			((JCheckBox) find(create, JCheckBox.class)).setSelected(true);
		});
		press(create, "OK");
		press(dialog("Error"), "OK");
		Dialog again = dialog("Create Query");
		onEDT(() -> {
			assertEquals("Disks to drop", ((JTextField) all(again, JTextField.class).get(1)).getText());
			assertTrue(((JComboBox) find(again, JComboBox.class)).getSelectedIndex() == 1
					&& ((JCheckBox) find(again, JCheckBox.class)).isSelected());
			((JTextField) find(again, JTextField.class)).setText("Drop_Disks");
		});
		press(again, "OK");
		waitFor("the SQL area", () -> find(editor, JTextArea.class, "SQL") != null);
		// A statement other than a select is refused on Apply with a Query Error dialog, and the
		// status says the query was not saved.
		onEDT(() -> ((JTextArea) find(editor, JTextArea.class, "SQL")).setText("delete from KLZDISK"));
		later(() -> button(editor, "Apply").doClick());
		press(dialog("Query Error"), "OK");
		waitFor("the refusal", () -> status(editor).equals("The query was not saved."));
		// Lists every query on the server and checks that none is labelled Drop_Disks.
		for (java.util.Enumeration e = ((Sequence) execute("REPORT", 0, "-1023", "", null).getResult()).elements(); e.hasMoreElements();)
			assertFalse(label(e.nextElement()).equals("Drop_Disks"));
		press(editor, "Cancel");
	}

	@Test
	public void l_findsTheFirstOrLastFunctionWithinAGroupOfTheFormula() throws Exception
	{
		// Builds a formula as an Array of rows. Each row holds a group Array under "-17007", and
		// each group entry holds function text under "-17017", which extractFirstLastFunction
		// returns.
		PropertySet first = new PropertySet();
		first.putProperty("-17017", "FIRST(#'Linux_Disk.Mount Point')");
		Array group = new Array();
		group.add(first);
		PropertySet row = new PropertySet();
		row.putProperty("-17007", group);
		Array formula = new Array();
		formula.add(row);
		assertEquals("FIRST(#'Linux_Disk.Mount Point')", QuerySelectionDialog.extractFirstLastFunction(formula));
	}

	/** Takes a heartbeat interval (30 s at least) to bind again to the server started anew. */
	@Test(timeout = 180000)
	public void m_keepsTheQueriesAsTheyWereWhenTheServerFails() throws Exception
	{
		Dialog editor = open();
		select(editor, "Linux OS", "Linux_Disk", "Full_Disks");
		onEDT(() -> ((JTextArea) find(editor, JTextArea.class)).setText("changed"));
		// With the server stopped, OK must keep the editor open and report that nothing was saved.
		// A delete must fail, and a copy must not reach the tree.
		server.stop();
		press(editor, "OK");
		assertTrue(editor.isShowing());
		assertEquals("The query was not saved.", status(editor));
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYDELETE).doClick());
		press(dialog("Delete Query"), "Yes");
		waitFor("the refusal", () -> all(editor, JLabel.class).stream().anyMatch(l -> ((JLabel) l).getText().endsWith(" failed")));
		later(() -> toolButton(editor, QuerySelectionDialog.Action.QUERYCREATEANOTHER).doClick());
		Dialog prompt = dialog("Create Another Query");
		onEDT(() -> ((JTextField) find(prompt, JTextField.class)).setText("Full_Copy"));
		press(prompt, "OK");
		onEDT(() -> assertEquals("[Disk Usage, Full_Disks]", children(tree(editor), path(editor, "Linux OS", "Linux_Disk").getLastPathComponent())));
		press(editor, "Cancel");
		// Starts a server again on the same port. The wait below lasts until requests succeed and
		// the state manager reports 0, within the 180-second timeout.
		server = new PortalServer(port);
		waitFor("the server bound again", () -> execute("REPORT", 0, "-1023", "", null) != null && SystemStateMgr.getServerState() == 0);
	}

	private static Dialog open() throws Exception
	{
		// Opening the editor is modal, so the action is performed later and the dialog is awaited.
		performLater(260);
		return dialog("Query Editor");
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
		// Waits until the root has children before walking the path.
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

	/** The grid of the specification: its table of the columns, not that of the row header. */
	private static JTable grid(Dialog editor)
	{
		// The row-header table's viewport sits in a LockedScrollPane, so the first table not
		// inside one is the grid. The method gives null when there is none, as before a query is
		// chosen.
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
		for (Object shown : shownModels())
		{
			TableModel model = (TableModel) shown;
			List cells = new ArrayList();
			for (int c = 0; c < model.getColumnCount(); c++)
				cells.add(model.getColumnName(c));
			for (int r = 0; r < model.getRowCount(); r++)
				for (int c = 0; c < model.getColumnCount(); c++)
					cells.add(model.getValueAt(r, c));
			text.append(cells);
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
		// Returns the first label that starts with one of the three status openings. It gives ""
		// when there is none, so equals checks on the result do not throw.
		for (Object label : all(editor, JLabel.class))
			if (((JLabel) label).getText().matches("(Deleted|This query|The query).*"))
				return ((JLabel) label).getText();
		return "";
	}

	/** Reads a query from the server, null if it has none of that id. */
	private static PBasedModel query(String id) throws Exception
	{
		try
		{
			// Any failure of the request becomes null, which is how the deleted query in test e
			// reads as absent.
			return (PBasedModel) execute("REPORT", 0, "-1039", id, null).getResult();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Frame shownFrame(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	/** The text area within a titled panel of that title. */
	private static Component find(Container root, Class type, String title)
	{
		// Climbs each component's JPanel ancestors until one has a TitledBorder of that title.
		// Returns the first component found inside such a panel, or null when there is none.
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
}
