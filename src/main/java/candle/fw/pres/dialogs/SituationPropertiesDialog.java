/*
 * Runs the situation editor. init reads the situations with a SITUATION request and files each one
 * under a navigator node for its "-1032" value, making that node the first time it is needed.
 * Selecting a situation node tears down the previous page, puts the edit-only properties and
 * defaults onto the node and builds a SituationConditionPanel page for it. apply validates the
 * panel, copies its state back and saves a copy of the node stripped of those properties. The
 * toolbar's create action adds a node with no "-1020", so its first save creates it; delete
 * removes the situation on the server and from the tree.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AffinityHelper;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The situation editor: the situations by application in the navigator, and
 * the pages of the one selected (its condition, SituationConditionPanel).
 * Situations are read, created ("SITUATION" operation 10), updated (1) and
 * deleted (2) on the server, their id in "-1020".
 */
public class SituationPropertiesDialog extends BasePropertiesDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Action ids that actionPerformed uses to route the two toolbar actions.
	 */
	private static final int CREATE = 5100;
	private static final int DELETE = 5110;
	/**
	 * Properties a situation carries only while it is shown. endPage strips them from the node and
	 * save strips them from the copy it sends.
	 */
	private static final String[] EDIT_ONLY = { "-17022", "-17023", "-1036",
		"SituationPropertiesDialog.situationModifyAllowed" };

	/**
	 * The model the editor was opened for. Its "-1000" and "-1029", when present, are copied onto
	 * each situation selected.
	 */
	private PBasedModel launchModel;
	private boolean modifyAllowed;
	/**
	 * The situation, panel and page shown. All three are null when no situation is shown, and
	 * endPage resets them.
	 */
	private PBasedModel situation = null;
	private SituationConditionPanel condition = null;
	private PanelAdapter page = null;
	/**
	 * Made in SituationTreeAdapter.buildToolBar, so they exist only once the navigator has built
	 * its toolbar.
	 */
	private ActionAdapter createAction;
	private ActionAdapter deleteAction;

	/**
	 * @param model the object the editor is opened for: its "-1000" parent and "-1029" standalone launch pass to the situations.
	 * @param modifyAllowed false to only show the situations.
	 */
	public static SituationPropertiesDialog make(Container container, PBasedModel model, Workspace workspace,
		boolean modifyAllowed)
	{
		SituationPropertiesDialog dialog = new SituationPropertiesDialog(container, model, modifyAllowed);
		dialog.setWorkspace(workspace);
		return dialog;
	}

	private SituationPropertiesDialog(Container container, PBasedModel model, boolean modifyAllowed)
	{
		super(container, true, OK | CANCEL | APPLY | HELP, true);
		this.launchModel = model;
		this.modifyAllowed = modifyAllowed && UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
		setTitle(ResString.getString("SITLIST"));
		setResizable(true);
	}

	/**
	 * Reads the situations and shows them in the navigator.
	 */
	public void init()
	{
		setNavigatorAdapter(new SituationTreeAdapter());
		PBasedModel root = new PBasedModel("SITUATIONS", "SITUATIONS", ResString.getString("SITLIST"));
		PBasedTree tree = new PBasedTree();
		tree.add(root);
		Sequence situations = null;
		try
		{
			// A failed read only shows in the status line, and the navigator then holds the root
			// alone.
			situations = (Sequence) RequestFactory.execute("SITUATION", 0, "-17000", "", null);
		}
		catch (Exception ex)
		{
			setStatus(ex.toString());
		}
		for (int i = 0; situations != null && i < situations.size(); i++)
		{
			PBasedModel sit = new PBasedModel();
			// Each returned element's properties go onto a new PBasedModel, which becomes the tree
			// node.
			sit.setProperties((PBased) situations.at(i));
			addSituation(tree, sit);
		}
		setNavigatorModel(tree);
		showHelp();
	}

	/**
	 * Adds the situation under the node of its application, made if needed.
	 */
	private void addSituation(PBasedTree tree, PBasedModel sit)
	{
		Object root = tree.getRootNode();
		String aff = (String) sit.getProperty("-1032", "");
		PBased app = null;
		// Scans the root's children for one whose "-1032" equals the situation's. The loop stops
		// at the first match.
		for (int i = 0; app == null && i < tree.childNodeCount(root); i++)
			if (aff.equals(((PBased) tree.childNodeAt(root, i)).getProperty("-1032")))
				app = (PBased) tree.childNodeAt(root, i);
		if (app == null)
		{
			String name = null;
			try
			{
				// If the application name can't be found, name stays null and the node is labelled
				// with the raw "-1032" string instead.
				name = new Affinity(aff).getApplicationName();
			}
			catch (Exception ex)
			{
			}
			PBasedModel node = new PBasedModel(aff, "AGENT", name != null ? name : aff);
			node.putProperty("-1032", aff);
			node.putProperty("-3000", "AGENT");
			tree.addEdge(root, node, null, new LessString(), null, "-1022");
			app = node;
		}
		// "-1021" set to "SITUATION" is how modelSelected tells situation nodes from application
		// nodes.
		sit.putProperty("-1021", "SITUATION");
		tree.addEdge(app, sit, null, new LessString(), null, "-1022");
	}

	/**
	 * A situation selected is shown in the pages; any other node shows the help.
	 */
	public void modelSelected(ModelEvent event)
	{
		PBased node = event.getModel();
		// The old page is ended first, so its panel is cleaned up and its edit-only properties are
		// removed before another node takes over.
		endPage();
		if (node instanceof PBasedModel && "SITUATION".equals(node.getProperty("-1021")))
		{
			situation = (PBasedModel) node;
			situation.putProperty("-17022", dialog);
			situation.putProperty("-1036", new Boolean(modifyAllowed));
			situation.putProperty("SituationPropertiesDialog.situationModifyAllowed", new Boolean(modifyAllowed));
			// The same defaults createSituation sets, 900 and 90, are filled in only when the
			// value is missing.
			if (situation.getProperty("-17001") == null)
				situation.putProperty("-17001", new Integer(900));
			if (situation.getProperty("-17003") == null)
				situation.putProperty("-17003", new Integer(90));
			// These are copied from the launch model for editing only; save removes them from what
			// it sends.
			if (launchModel.containsProperty("-1000"))
				situation.putProperty("-1000", launchModel.getProperty("-1000"));
			if (launchModel.containsProperty("-1029"))
				situation.putProperty("-1029", launchModel.getProperty("-1029"));
			condition = new SituationConditionPanel();
			condition.setEditModel(situation);
			ResourceGroup rg = condition.createResourceGroup();
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(rg.getText(), (Component) condition.getComponent());
			JPanel holder = new JPanel(new BorderLayout());
			holder.add(tabs, BorderLayout.CENTER);
			condition.activate();
			page = new PanelAdapter();
			page.addComponent(holder);
			showPage(page);
			// The superclass hears of the selection only for situations; other nodes just get the
			// help page.
			super.modelSelected(event);
		}
		else
		{
			showHelp();
		}
		// Delete and Apply are enabled only while a situation page is shown and changes are
		// allowed. Selecting an application node leaves condition null, which disables both.
		deleteAction.setEnabled(condition != null && modifyAllowed);
		getButtonPanel().setEnabled(APPLY, condition != null && modifyAllowed);
	}

	private void showHelp()
	{
		showPage(createHelperPanel(ResString.getString("SITLIST"), HelpManager.idToURL("kfw.dialog.situation")));
	}

	private void endPage()
	{
		if (condition != null)
		{
			condition.cleanup();
			condition = null;
		}
		if (page != null)
		{
			page.cleanup();
			page = null;
		}
		if (situation != null)
		{
			// Strips the edit-only properties from the tree node as it stops being the one shown.
			for (int i = 0; i < EDIT_ONLY.length; i++)
				situation.removeProperty(EDIT_ONLY[i]);
			situation = null;
		}
	}

	public void editOK(EditEvent event)
	{
		// OK closes at once when nothing can be saved. Otherwise it closes only when apply
		// succeeds, so a failed save keeps the dialog open with its status message.
		if (condition == null || !modifyAllowed || apply())
			close();
	}

	public void editApply(EditEvent event)
	{
		if (condition != null && modifyAllowed)
			apply();
	}

	/**
	 * Validates the situation shown and saves it.
	 * @return true if it was saved.
	 */
	private boolean apply()
	{
		try
		{
			// validate throws InvalidObjException before anything is copied. Only then is the
			// panel written into the node and sent.
			condition.validate();
			condition.updateStateFromComponent();
			save(situation);
			setModel(situation);
			setStatus(ResString.getString("Ready"));
			return true;
		}
		catch (InvalidObjException ex)
		{
			Toolkit.getDefaultToolkit().beep();
			setStatus(ResString.getString("SITINVALID"));
		}
		catch (FailedOperationException ex)
		{
			Toolkit.getDefaultToolkit().beep();
			setStatus(ResString.getString("SITNOTSAVED"));
		}
		return false;
	}

	/**
	 * Creates the situation on the server if it has no id yet, else updates it.
	 */
	private void save(PBasedModel sit)
	{
		// Saves a copy, so stripping properties never touches the node still shown.
		PBasedModel saved = new PBasedModel();
		saved.setProperties(sit);
		for (int i = 0; i < EDIT_ONLY.length; i++)
			saved.removeProperty(EDIT_ONLY[i]);
		saved.removeProperty("-1000");
		saved.removeProperty("-1029");
		// A missing "-1020" reads as "", which means the situation has not been created on the
		// server yet.
		String id = (String) sit.getProperty("-1020", "");
		try
		{
			// An empty id selects operation 10, which creates; otherwise operation 1 updates. The
			// "-1020" returned is written onto the node, so a second Apply after a create updates
			// rather than creating again.
			Object result = RequestFactory.execute("SITUATION", id.length() == 0 ? 10 : 1, "-17000", id, saved);
			if (result instanceof PBased && ((PBased) result).getProperty("-1020") != null)
				sit.putProperty("-1020", ((PBased) result).getProperty("-1020"));
		}
		catch (Exception ex)
		{
			// Any failure becomes FailedOperationException, which apply reports as SITNOTSAVED.
			throw new FailedOperationException();
		}
	}

	/**
	 * Asks for the name and application of a new situation, and shows it.
	 */
	private void createSituation()
	{
		JTextField name = new JTextField(32);
		// Pairs whose first element is shown in the combo box and whose second is stored as
		// "-1032". The combo items are added in the same order, so the selected index picks the
		// matching pair.
		Array apps = AffinityHelper.getInstalledApplicationMap();
		JComboBox application = new JComboBox();
		for (int i = 0; i < apps.size(); i++)
			application.addItem(((Pair) apps.at(i)).first);
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		form.add(new JLabel(ResString.getString("NAME") + ":"));
		form.add(name);
		form.add(new JLabel(ResString.getString("APPLICATION") + ":"));
		form.add(application);
		// Cancelling, a blank name or no application selected makes nothing.
		if (JOptionPane.showConfirmDialog(dialog, form, ResString.getString("SITCREATE"), JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || name.getText().trim().length() == 0
			|| application.getSelectedIndex() < 0)
			return;
		// The new node has no "-1020", so its first save creates it on the server.
		PBasedModel sit = new PBasedModel("", "SITUATION", name.getText().trim());
		sit.putProperty("-1023", "");
		sit.putProperty("-1032", ((Pair) apps.at(application.getSelectedIndex())).second);
		sit.putProperty("-17001", new Integer(900));
		sit.putProperty("-17002", Boolean.TRUE);
		sit.putProperty("-17003", new Integer(90));
		sit.putProperty("-17007", new PBasedArray());
		sit.putProperty("-10600", new PBasedArray());
		PBasedTree tree = getNavigatorModel();
		addSituation(tree, sit);
		setNavigatorModel(tree);
		// Selecting the new node in the navigator is what shows its page.
		getNavigatorAdapter().selectObject(sit, true);
	}

	/**
	 * Deletes the situation shown, once the user confirms it.
	 */
	private void deleteSituation()
	{
		if (JOptionPane.showConfirmDialog(dialog, ResString.getString("SITDELETE"), ResString.getString("SITLIST"),
			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		PBasedModel sit = situation;
		String id = (String) sit.getProperty("-1020", "");
		// A situation with no id was never saved, so it is only taken out of the tree. If the
		// server delete fails, the node stays.
		if (id.length() > 0)
		{
			try
			{
				RequestFactory.execute("SITUATION", 2, "-17000", id, null);
			}
			catch (Exception ex)
			{
				Toolkit.getDefaultToolkit().beep();
				setStatus(ResString.getString("SITNOTSAVED"));
				return;
			}
		}
		PBasedTree tree = getNavigatorModel();
		// The parent is read before removal and then selected, so the application node is shown in
		// place of the deleted situation.
		Object parent = tree.getParentNode(sit);
		tree.removeNode(sit);
		setNavigatorModel(tree);
		getNavigatorAdapter().selectObject(parent, true);
	}

	public void actionPerformed(ActionAdapterEvent event)
	{
		if (event.getAction() == CREATE)
			createSituation();
		else if (event.getAction() == DELETE)
			deleteSituation();
	}

	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.situation", null);
	}

	public void cleanup()
	{
		// The page and its edit-only properties are cleared before the superclass cleans up.
		endPage();
		super.cleanup();
	}

	/**
	 * @return a PBasedArray of the elements of the array.
	 */
	public static PBasedArray toPBasedArray(Array array)
	{
		return new PBasedArray(array);
	}

	/**
	 * The navigator tree of the situations, with the tools to create and delete one.
	 */
	private class SituationTreeAdapter extends TreeAdapter
	{
		private static final long serialVersionUID = 1L;

		private ToolBarAdapter tools;

		public ToolBarAdapter buildToolBar()
		{
			// Delete starts disabled and is enabled by modelSelected once a situation is shown.
			// Create follows modifyAllowed.
			tools = new ToolBarAdapter(getAppContext());
			createAction = new ActionAdapter(SituationPropertiesDialog.this, CREATE, ResString.getString("SITCREATE"));
			deleteAction = new ActionAdapter(SituationPropertiesDialog.this, DELETE, ResString.getString("SITDELETEBUTTON"));
			createAction.setEnabled(modifyAllowed);
			deleteAction.setEnabled(false);
			tools.addAction(createAction);
			tools.addAction(deleteAction);
			return tools;
		}
	}
}
