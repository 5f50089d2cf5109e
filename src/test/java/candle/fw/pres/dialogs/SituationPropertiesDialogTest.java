/*
 * Drives the situation editor through the desktop client, with the tests run in name order so each
 * one starts from the state the one before left. Test a opens an existing situation, b to ba build
 * a new one on Linux OS, and c and d set its advanced predicates, description, interval, startup
 * state and sound. Test e saves it and waits for its event, f deletes it, and g reopens the editor
 * on another situation. The static editor is shared by all tests and replaced in g. The helpers
 * find Swing components by type, button or label text and condition, and most reads and changes go
 * through onEDT or the press and perform helpers.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ClientTests;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The situation editor, opened by the workspace's action 280 in the desktop client started
 * against the portal-server stand-in in this process; the jobs run one after the other in it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SituationPropertiesDialogTest extends ClientTests
{
	/**
	 * Static because JUnit makes a new instance for each test. It is replaced in g when the editor
	 * is reopened.
	 */
	private static JDialog editor;

	@BeforeClass
	public static void open() throws Exception
	{
		startClient();
		performLater(280);
		// dialogWith skips the dialog held in editor, which is still null here, and waits for a
		// shown dialog with a SITCREATE button or label.
		editor = dialogWith(ResString.getString("SITCREATE"));
	}

	@Test
	public void a_listsTheSituationsByApplicationAndOpensOne() throws Exception
	{
		JTree tree = (JTree) find(editor, JTree.class, null);
		// Expanding a row adds rows below it, so the loop reads getRowCount again on each pass and
		// also reaches the rows added by earlier expansions.
		onEDT(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
		});
		// The rows are read back as one bracketed list: the root, then each application followed
		// by its situations.
		assertEquals("[Situations, Linux OS, Linux_Disk_Full, Windows OS, NT_Processor_Busy]", onEDT(() -> {
			String rows = "";
			for (int r = 0; r < tree.getRowCount(); r++)
				rows += (r == 0 ? "[" : ", ") + label(tree.getPathForRow(r).getLastPathComponent());
			return rows + "]";
		}));
		// In the order just asserted, row 2 is Linux_Disk_Full. Selecting it fills the grid,
		// description, state combo and interval that are checked next.
		onEDT(() -> tree.setSelectionRow(2));
		assertEquals("% Used GT 90", cells());
		assertEquals("A file system is more than 90% used", ((JTextComponent) find(editor, FixedLengthTextArea.class, null)).getText());
		// The first shown JComboBox is the state combo, whose items are Threshold objects rather
		// than strings.
		assertEquals(60, ((Threshold) ((JComboBox) find(editor, JComboBox.class, null)).getSelectedItem()).severityLevel().intValue());
		assertEquals(60, ((DurationSpinner) find(editor, DurationSpinner.class, null)).getDuration());
	}

	@Test
	public void b_createsASituationOnTheAttributesOfATableCheckingTheValues() throws Exception
	{
		pressLater(editor, ResString.getString("SITCREATE"));
		JDialog form = dialogWith(ResString.getString("APPLICATION") + ":");
		onEDT(() -> {
			((JTextField) find(form, JTextField.class, null)).setText("Home Scan");
			((JComboBox) find(form, JComboBox.class, null)).setSelectedItem("Linux OS");
		});
		pressLater(form, "OK");
		// A new situation shows a grid of one row and no columns until attributes are added.
		// Before that grid() is null, so it is checked first.
		waitFor("the new situation", () -> grid() != null && grid().getRowCount() == 1 && grid().getColumnCount() == 0);

		pressLater(editor, ResString.getString("ADDATTR"));
		// With null text, dialogWith takes any new dialog that holds a JOptionPane. Indices 1 and
		// 3 give the two columns waited for below.
		JDialog attributes = dialogWith(null);
		onEDT(() -> ((JList) find(attributes, JList.class, null)).setSelectedIndices(new int[] {1, 3}));
		pressLater(attributes, "OK");
		waitFor("the attributes' columns", () -> grid().getColumnCount() == 2);

		// "abc" is not a number for % Used, so the cell is marked and Apply shows SITINVALID
		// instead of saving.
		edit(0, 0, "SCAN", "EQ", "/ho");
		edit(0, 1, "VALUE", "GT", "abc");
		assertTrue("the number not valid is marked", onEDT(() -> marked(0, 1)));
		pressLater(editor, ResString.getString("Apply"));
		waitFor("the situation refused", () -> status().equals(ResString.getString("SITINVALID")));
		edit(0, 1, "VALUE", "GT", "80");
		// The second row's value is a comma list, which cells() shows in parentheses.
		edit(1, 0, "MISSING", "EQ", "/home, /var");
		assertFalse(onEDT(() -> marked(0, 1)));
		// cells() reads row by row and then column by column, so the two conditions of row 0 come
		// before the one of row 1.
		assertEquals("Mount Point SCAN EQ /ho, % Used GT 80, Mount Point MISSING EQ ( /home, /var )", cells());
	}

	@Test
	public void ba_keepsAnInvalidValueInTheEditorAndCommitsAValidOneWithItsConvertedValue() throws Exception
	{
		// The edit of "abc" is refused, so the editor stays open and the committed cells still
		// hold the 80 from b.
		edit(0, 1, "VALUE", "GT", "abc");
		assertTrue(onEDT(() -> grid().isEditing()));
		assertEquals("Mount Point SCAN EQ /ho, % Used GT 80, Mount Point MISSING EQ ( /home, /var )", cells());
		edit(0, 1, "VALUE", "GT", "80");
		// A committed value also carries its converted form, here "80".
		assertEquals("80", onEDT(() -> ((ExpressionPredicate) grid().getValueAt(0, 1)).convertedValue()));
	}

	@Test
	public void bb_assistsTheEntryOfAValueOfAnAttributeWithoutAType() throws Exception
	{
		// The first JTextField of a PredicateCellComposite built with null and false arguments
		// provides the EntryAssist action, which opens the ATTRSELECT window.
		JTextField value = onEDT(() -> (JTextField) all(new PredicateCellComposite(null, null, false, false), JTextField.class).get(0));
		later(() -> value.getActionMap().get("EntryAssist").actionPerformed(new ActionEvent(value, 0, null)));
		Window assist = dialog(ResString.getString("ATTRSELECT"));
		pressLater(assist, "Cancel");
		waitFor("the assistant closed", () -> !assist.isShowing());
	}

	@Test
	public void c_editsTheAdvancedPredicates() throws Exception
	{
		pressLater(editor, ResString.getString("ADVANCED"));
		// The advanced dialog is found by its "DISPLAYITEM:" label. The spinner value 1 and the
		// item KLZDISK.MOUNTPT come back among the properties saved in e.
		JDialog advanced = dialogWith(ResString.getString("DISPLAYITEM") + ":");
		onEDT(() -> {
			((JSpinner) find(advanced, JSpinner.class, null)).setValue(new Integer(1));
			((JComboBox) find(advanced, JComboBox.class, null)).setSelectedItem("KLZDISK.MOUNTPT");
		});
		pressLater(advanced, "OK");
		waitFor("the advanced predicates closed", () -> !advanced.isShowing());
	}

	@Test
	public void d_setsTheDescriptionIntervalStartupStateAndSound() throws Exception
	{
		// All fields are set in one EDT task. The state is chosen by Threshold id, and if more
		// than one item matched, the last one would win.
		onEDT(() -> {
			((JTextComponent) find(editor, FixedLengthTextArea.class, null)).setText("The home file system fills up");
			((DurationSpinner) find(editor, DurationSpinner.class, null)).setDuration(30);
			((JCheckBox) find(editor, JCheckBox.class, ResString.getString("SITAUTOSTART"))).setSelected(true);
			JComboBox state = (JComboBox) find(editor, JComboBox.class, null);
			for (int i = 0; i < state.getItemCount(); i++)
				if (((Threshold) state.getItemAt(i)).id().equals("Critical"))
					state.setSelectedIndex(i);
		});
		// The sound button and the sound dialog's checkbox are found by resource bundle texts, so
		// their labels must match the bundle.
		pressLater(editor, KfwBundle.getBundle().getString("KFWz002007"));
		JDialog sound = dialogWith(ResString.getString("BROWSE"));
		onEDT(() -> {
			((JTextField) find(sound, JTextField.class, null)).setText("alarm.wav");
			((JCheckBox) find(sound, JCheckBox.class, KfwBundle.getBundle().getString("KFWz002006"))).setSelected(true);
		});
		pressLater(sound, "OK");
		waitFor("the sound chosen", () -> !sound.isShowing());
		// After OK the editor shows the chosen file as a label, and its own checkbox follows the
		// one ticked in the sound dialog.
		assertTrue(onEDT(() -> ((JCheckBox) find(editor, JCheckBox.class, KfwBundle.getBundle().getString("KFWz002006"))).isSelected()));
		assertNotNull(onEDT(() -> find(editor, JLabel.class, "alarm.wav")));
	}

	@Test(timeout = 60000)
	public void e_savesTheSituationAndTheStandInRaisesItsEvent() throws Exception
	{
		pressLater(editor, ResString.getString("Apply"));
		// Apply has finished once the status label reads the Ready text again.
		waitFor("the situation saved", () -> status().equals(ResString.getString("Ready")));
		PBased saved = situation("Home_Scan");
		assertEquals("The home file system fills up 30 true 90 1 KLZDISK.MOUNTPT", saved.getProperty("-1023") + " "
				+ saved.getProperty("-17001") + " " + saved.getProperty("-17002") + " " + saved.getProperty("-17003") + " "
				+ saved.getProperty("-17004") + " " + saved.getProperty("-17005"));
		// The first record of the sound sequence keeps the state, file and flag chosen in d.
		PBased sound = (PBased) ((Sequence) saved.getProperty("-10600")).front();
		assertEquals("Critical alarm.wav true", sound.getProperty("-17003") + " " + sound.getProperty("-10601") + " "
				+ sound.getProperty("-10602"));
		// the formula holds for /home only: its % used is 91, and the mount points listed are there
		while (!history().equals("Y /home"))
			Thread.sleep(200);
	}

	@Test(timeout = 60000)
	public void f_deletesASituation() throws Exception
	{
		// Deleting asks for confirmation in a dialog found by its SITDELETE text. grid() turns
		// null once no situation grid is shown.
		pressLater(editor, ResString.getString("SITDELETEBUTTON"));
		pressLater(dialogWith(ResString.getString("SITDELETE")), "Yes");
		waitFor("the situation gone", () -> grid() == null);
		assertNull(situation("Home_Scan"));
		// The history gains an N event after the Y one. The loop polls every 200 ms and is ended
		// only by the 60 s timeout if that event never comes.
		while (!history().equals("Y /home N /home"))
			Thread.sleep(200);
	}

	@Test
	public void g_keepsTheSoundRecordOfTheStatePicked() throws Exception
	{
		// The sound records are written straight to the store with a save request (op 1). The
		// editor is then reopened so that it reads them.
		MutablePBased busy = (MutablePBased) situation("NT_Processor_Busy");
		Array sounds = new Array();
		sounds.add(sound("Critical", "crit.wav", false));
		sounds.add(sound("Warning", null, true));
		busy.putProperty("-10600", sounds);
		execute("SITUATION", 1, "-17000", "NT_Processor_Busy", busy);
		// Cancelling and performing action 280 again gives a new dialog, which replaces editor for
		// every later lookup.
		pressLater(editor, "Cancel");
		performLater(280);
		editor = dialogWith(ResString.getString("SITCREATE"));
		onEDT(() -> select((JTree) find(editor, JTree.class, null), "NT_Processor_Busy"));
		waitFor("its sound", () -> find(editor, JLabel.class, "crit.wav") != null);
		onEDT(() -> {
			JComboBox state = (JComboBox) find(editor, JComboBox.class, null);
			for (int i = 0; i < state.getItemCount(); i++)
				if (((Threshold) state.getItemAt(i)).id().equals("Warning"))
					state.setSelectedIndex(i);
		});
		pressLater(editor, ResString.getString("Apply"));
		// The wait ends once the stored state of the situation reads 60.
		waitFor("the state saved", () -> Integer.valueOf(60).equals(situation("NT_Processor_Busy").getProperty("-17003")));
		// The Warning record is last in the sequence, and its missing file and true last flag
		// survive the save.
		PBased warning = (PBased) ((Sequence) situation("NT_Processor_Busy").getProperty("-10600")).back();
		assertEquals("Warning null true", warning.getProperty("-17003") + " " + warning.getProperty("-10601") + " "
				+ warning.getProperty("-10603"));
	}

	/**
	 * Builds one sound record for NT_Processor_Busy. The file key is left out when name is null,
	 * so it reads back as null.
	 */
	private static PropertySet sound(String state, String name, boolean protect)
	{
		PropertySet sound = new PropertySet();
		sound.putProperty("-1022", "NT_Processor_Busy");
		sound.putProperty("-1032", "8000000000000000000000000000000000000000000");
		sound.putProperty("-17003", state);
		if (name != null)
			sound.putProperty("-10601", name);
		sound.putProperty("-10602", Boolean.TRUE);
		sound.putProperty("-10603", Boolean.valueOf(protect));
		return sound;
	}

	private static PBased situation(String id) throws Exception
	{
		// Lists every situation (op 0, empty key) and returns the one whose -1020 equals id. f
		// relies on this being null when the situation is absent.
		return find(execute("SITUATION", 0, "-17000", "", null).getResult(), "-1020", id);
	}

	/** The statuses and display items of the events of Home_Scan, oldest first. */
	private static String history() throws Exception
	{
		// Each row contributes its cells 0 and 2, so one event gives "Y /home" and two events give
		// "Y /home N /home".
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_PURE");
		request.putConstraint("SITNAME", "Home_Scan");
		request.execute();
		PBasedTable rows = (PBasedTable) request.getResult();
		String history = "";
		for (int r = 0; r < rows.getRowCount(); r++)
			history += (r == 0 ? "" : " ") + rows.getCell(r, 0) + " " + rows.getCell(r, 2);
		return history;
	}

	/** The grid of the situation shown: its main table, whose columns can be selected; null if none. */
	private static JTable grid() throws Exception
	{
		// Allowing column selection tells the situation grid apart from any other JTable in the
		// dialog.
		return (JTable) find(editor, JTable.class, null, c -> ((JTable) c).getColumnSelectionAllowed());
	}

	private static boolean marked(int row, int column) throws Exception
	{
		// A cell counts as marked while the model holds a threshold for it, as with the invalid
		// "abc".
		return ((TableModelAdapter) grid().getModel()).getCellThreshold(row, column) != null;
	}

	private static String status() throws Exception
	{
		// The status label is the first shown JLabel whose parent has the dialog's ButtonPanel as
		// its second child.
		return ((JLabel) find(editor, JLabel.class, null,
				c -> c.getParent().getComponent(1) instanceof BasePropertiesDialog.ButtonPanel)).getText();
	}

	/** The conditions of the grid, row by row. */
	private static String cells() throws Exception
	{
		// Each predicate cell gives its column name and its predicate text with a leading "VALUE "
		// removed, for example "% Used GT 80".
		return onEDT(() -> {
			String cells = "";
			for (int r = 0; r < grid().getRowCount(); r++)
				for (int c = 0; c < grid().getColumnCount(); c++)
					if (grid().getValueAt(r, c) instanceof ExpressionPredicate)
						cells += (cells.length() == 0 ? "" : ", ") + grid().getColumnName(c) + " "
								+ ((ExpressionPredicate) grid().getValueAt(r, c)).formPredicate(true, false, true, true)
										.replaceFirst("^VALUE ", "");
			return cells;
		});
	}

	/**
	 * Edits the cell as the user does: the function and the operator picked from the menus of
	 * their buttons, the value typed, the editing stopped.
	 */
	private static void edit(int row, int column, String function, String operator, String value) throws Exception
	{
		// editCellAt starts the edit, and the editor component it installs is returned so it can
		// be driven.
		PredicateCellComposite cell = onEDT(() -> {
			grid().editCellAt(row, column);
			return (PredicateCellComposite) grid().getEditorComponent();
		});
		onEDT(() -> {
			// the buttons' menus are there once the value has had the focus
			Component field = find(cell, JTextComponent.class, null);
			// Dispatching the event calls the field's focus listeners without moving real focus.
			field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
			pick((AbstractButton) find(cell, AbstractButton.class, null),
					((AbstractFunctor) FunctorMgr.getManager().getFunctor(function)).getDescription());
			// The operator button is the first one with text. The trailing space stops the
			// operator from matching a longer item that starts with the same letters.
			pick((AbstractButton) find(cell, AbstractButton.class, null, c -> ((AbstractButton) c).getText().length() > 0),
					operator + " ");
			((JTextComponent) find(cell, JTextComponent.class, null)).setText(value);
			// stopCellEditing commits the value or, if the value is refused, leaves the editor
			// open, as ba checks.
			return grid().getCellEditor().stopCellEditing();
		});
	}

	private static void pick(AbstractButton button, String item)
	{
		// doClick shows the button's popup, which becomes the last element of the selected menu
		// path. The first item whose text starts with item is clicked, and the test fails if none
		// does.
		button.doClick();
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (MenuElement e : ((JPopupMenu) path[path.length - 1]).getSubElements())
			if (((JMenuItem) e).getText().startsWith(item))
			{
				((JMenuItem) e).doClick();
				return;
			}
		fail("no " + item);
	}

	/** Waits for the dialog shown last that has a button or label of that text (any dialog for null). */
	private static JDialog dialogWith(String text) throws Exception
	{
		// A one-element array lets the lambda pass the dialog out. The loop keeps the last match
		// in Window.getWindows() and skips editor, so the editor's own buttons with the same text
		// never match.
		JDialog[] found = new JDialog[1];
		waitFor("a dialog with " + text, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w != editor && (text == null ? find(w, JOptionPane.class, null)
						: find(w, Component.class, text)) != null)
					found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	private interface Condition
	{
		/**
		 * An extra test applied to a component after its type and text have matched.
		 */
		boolean holds(Component c);
	}

	private static Component find(Container root, Class type, String text)
	{
		return find(root, type, text, c -> true);
	}

	/** The first component shown of the type, the text (if not null) and the condition, or null. */
	private static Component find(Container root, Class type, String text, Condition condition)
	{
		// The search is depth-first in child order, and each child is checked before its children,
		// so an outer match wins. A non-null text can match only a button or label.
		for (Component c : root.getComponents())
		{
			Object label = (c instanceof AbstractButton) ? ((AbstractButton) c).getText()
					: (c instanceof JLabel) ? ((JLabel) c).getText() : null;
			if (c.isShowing() && type.isInstance(c) && (text == null || text.equals(label)) && condition.holds(c))
				return c;
			Component inner = (c instanceof Container) ? find((Container) c, type, text, condition) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}
}
