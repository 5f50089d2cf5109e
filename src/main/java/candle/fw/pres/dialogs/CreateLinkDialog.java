/*
 * Edits the links of a workspace in a three-column modal dialog: a list of links with New and
 * Remove buttons, the link's name with a target item tree and target workspace list, and a formula
 * editor with a tree of insertable terms. Choosing a link in the list calls edit, which loads
 * link, isNew, target and expression; the trees, lists and buttons then change those fields. OK is
 * refused while target is null, and editApply writes the fields back into the link. The
 * constructor ends by editing a fresh link, so these fields are set before any event arrives.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.panel.CPanel;

import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The "Create Link" dialog: makes, changes and removes the links of a
 * workspace. A link opens a workspace ("TARGET" "-10105") of a navigator item:
 * the one its "EXPRESSION" gives, else its target item. Opened from a view, it
 * anchors the view's rows ("TBLROW") to the link made.
 */
public class CreateLinkDialog extends BasePropertiesDialog implements ListSelectionListener, TreeSelectionListener
{
	private Workspace workspace;
	private PresentationAdapter view;
	/**
	 * The link being edited: a fresh one from makeLink, or the one returned by getLink for the row
	 * chosen in the list.
	 */
	private Link link;
	/**
	 * Chooses between addLink and replaceLink in editApply.
	 */
	private boolean isNew;
	/**
	 * Set by edit and by a tree selection; null while no target item is chosen, which makes editOK
	 * refuse.
	 */
	private LinkTargetPeer target;
	/**
	 * Rebuilt by each edit; the term tree of the old one is freed before it is replaced.
	 */
	private ExpressionPeer expression;
	private JComponent information;
	private CPanel targetPanel;
	private JTree targetTree;
	/**
	 * The term tree now shown; showTerms compares against it so each tree gets only one mouse
	 * listener.
	 */
	private JTree termTree;
	private JList links;
	private JList targetViews = new JList();
	private JTextField name = new JTextField(16);
	private JTextField formula = new JTextField(20);
	private JLabel value = new JLabel(" ");
	private JScrollPane terms = new JScrollPane();

	public CreateLinkDialog(Workspace workspace, PresentationAdapter view)
	{
		// Modal, with OK and Cancel buttons, owned by the component of the workspace's parent
		// container.
		super((Container) workspace.getParentContainer().getComponent(), true, OK | CANCEL, false);
		this.workspace = workspace;
		this.view = view;
		setTitle(ResString.getString("LINKTITLE"));
		information = workspace.makeInformationPanel("kfw.dialog.createlink");
		// All three selection listeners are this object; valueChanged tells them apart by event
		// source.
		links = workspace.getLinkList(workspace);
		links.addListSelectionListener(this);
		targetPanel = workspace.getLinkTargetSelectorPanel(new Hashtable());
		targetTree = ((LinkTargetPanelHandler) targetPanel.getClassHandler()).getTree();
		targetTree.addTreeSelectionListener(this);
		targetViews.addListSelectionListener(this);

		JPanel linkList = titled("LINKS", new JScrollPane(links));
		JPanel buttons = new JPanel(new GridLayout(1, 2));
		buttons.add(button("LINKNEW"));
		buttons.add(button("LINKREMOVE"));
		linkList.add(buttons, BorderLayout.SOUTH);
		JPanel targets = new JPanel(new GridLayout(2, 1));
		targets.add(titled("LINKTARGET", targetPanel));
		targets.add(titled("LINKVIEW", new JScrollPane(targetViews)));
		JPanel linkPanel = new JPanel(new BorderLayout());
		linkPanel.add(titled("LINKNAME", name), BorderLayout.NORTH);
		linkPanel.add(targets, BorderLayout.CENTER);
		JPanel expressionPanel = titled("LINKEXPR", terms);
		JPanel entry = new JPanel(new BorderLayout());
		entry.add(formula, BorderLayout.CENTER);
		entry.add(button("LINKEVAL"), BorderLayout.EAST);
		entry.add(value, BorderLayout.SOUTH);
		expressionPanel.add(entry, BorderLayout.NORTH);
		JPanel main = new JPanel(new GridLayout(1, 3));
		main.add(linkList);
		main.add(linkPanel);
		main.add(expressionPanel);

		JPanel all = new JPanel(new BorderLayout());
		// The information panel's preferred width matches the dialog's 860-pixel width.
		information.setPreferredSize(new Dimension(860, 90));
		all.add(information, BorderLayout.NORTH);
		all.add(main, BorderLayout.CENTER);
		PanelAdapter panels = new PanelAdapter();
		panels.addComponent(all);
		setPresentationAdapter(panels, 0);
		dialog.setSize(860, 600);
		dialog.setLocationRelativeTo(dialog.getOwner());
		// Starts on a new, unsaved link, so link, expression and isNew are set before the user can
		// act.
		edit((Link) workspace.makeLink(), true);
	}

	private JPanel titled(String key, JComponent content)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(ResString.getString(key)));
		panel.add(content, BorderLayout.CENTER);
		return panel;
	}

	private JButton button(String key)
	{
		JButton button = new JButton(ResString.getString(key));
		// The resource key, not the localized label, is the action command, so buttonPressed can
		// dispatch on the key in any language.
		button.setActionCommand(key);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPressed(e.getActionCommand());
			}
		});
		return button;
	}

/**
 * Shows the link in the fields: its name, target item and workspace, and expression.
 */
	private void edit(Link link, boolean isNew)
	{
		this.link = link;
		this.isNew = isNew;
		name.setText(link.getName());
		// TARGET holds a PBasedArray: its "-10105" is the stored workspace, and its last element's
		// "-1020" presets the target selector panel.
		PBasedArray id = (PBasedArray) link.getProperty("TARGET");
		// target is reset from the id even when the link has none.
		target = workspace.getLinkTarget(id);
		if (id != null)
		{
			Object view = id.getProperty("-10105");
			PBasedPanelDataPool pool = new PBasedPanelDataPool();
			pool.setInitialValue("-1020", ((PBased) id.back()).getProperty("-1020"));
			targetPanel.setData(pool);
			ListModel views = targetViews.getModel();
			// Selects each view entry whose "-1020" equals the stored view's, so with duplicates
			// the last one stays selected. Each selection fires valueChanged, which sets that view
			// on target when target is not null.
			for (int i = 0; i < views.getSize(); i++)
				if (views.getElementAt(i) instanceof Workspace.ListElement && view instanceof PBased
					&& ((PBased) view).getProperty("-1020").equals(
						((Workspace.ListElement) views.getElementAt(i)).getValue().getProperty("-1020")))
					targetViews.setSelectedIndex(i);
		}
		else
			targetTree.clearSelection();
		// Null only on the first call, from the constructor.
		if (expression != null)
			expression.freeNextTermTree();
		expression = workspace.makeExpression(link);
		// A link without an EXPRESSION starts with an empty formula.
		expression.setFromInternalString((String) link.getProperty("EXPRESSION", ""));
		formula.setText(expression.toInternalString());
		// A blank rather than empty text keeps the result label's height.
		value.setText(" ");
		showTerms();
	}

/**
 * Shows the tree of the terms that can follow in the expression.
 */
	private void showTerms()
	{
		JTree tree = expression.getNextTermTree();
		// A null tree, or the tree already shown, leaves the view and its listener unchanged.
		if (tree != null && tree != termTree)
		{
			termTree = tree;
			terms.setViewportView(tree);
			tree.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Only a double-click on a leaf inserts; clicks on branches or empty space do
					// nothing.
					TreePath path = termTree.getPathForLocation(e.getX(), e.getY());
					if (e.getClickCount() == 2 && path != null
						&& termTree.getModel().isLeaf(path.getLastPathComponent()))
						insertTerm(path.getLastPathComponent());
				}
			});
		}
	}

/**
 * Inserts the term into the expression at the caret.
 */
	public void insertTerm(Object term)
	{
		// Parses the text first, so edits typed since the last insert are kept, then selects the
		// term at the caret as the insertion point.
		expression.setFromExternalString(formula.getText());
		expression.selectTermAt(formula.getCaretPosition());
		expression.insertTerm(term);
		// The Pair holds the new text and, as an Integer, the caret position after the inserted
		// term; reselecting there makes the next insert follow this one.
		Pair text = expression.toExternalString();
		formula.setText((String) text.first);
		formula.setCaretPosition(((Integer) text.second).intValue());
		expression.selectTermAt(formula.getCaretPosition());
		// The terms that may follow can change after an insert, so the tree is fetched again.
		showTerms();
	}

	private void buttonPressed(String key)
	{
		if (key.equals("LINKNEW"))
		{
			// Clearing fires valueChanged with no selected value, which the null check there
			// skips.
			links.clearSelection();
			edit((Link) workspace.makeLink(), true);
		}
		else if (key.equals("LINKREMOVE") && links.getSelectedValue() != null)
		{
			// Removed from the workspace first, then from the list model; removing the row also
			// drops the selection.
			workspace.removeLink((LinkPeer) links.getSelectedValue());
			((DefaultListModel) links.getModel()).removeElement(links.getSelectedValue());
			edit((Link) workspace.makeLink(), true);
		}
		else if (key.equals("LINKEVAL"))
		{
			// Evaluates the text as typed; a ParseException shows its message in place of a
			// result.
			expression.setFromExternalString(formula.getText());
			try
			{
				value.setText("= " + expression.evaluate());
			}
			catch (ParseException e)
			{
				value.setText(e.getMessage());
			}
		}
	}

/**
 * A link of the list, a target item or a target workspace was chosen.
 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events are skipped, so a drag across the list loads only the row where it
		// ends.
		if (e.getSource() == links && links.getSelectedValue() != null && !e.getValueIsAdjusting())
			edit((Link) workspace.getLink(links, links.getSelectedValue()), false);
		else if (e.getSource() == targetViews && target != null && targetViews.getSelectedValue() != null)
			target.setView(targetViews.getSelectedValue());
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		TreePath path = targetTree.getSelectionPath();
		// The target is resolved from the navigator's current context "-1020" and the chosen path;
		// a null path clears target and empties the view list.
		target = (path == null) ? null : workspace.getLinkTarget(
			workspace.getNavigator().getCurrentContext().getProperty("-1020"), targetTree, path);
		targetViews.setModel((path == null) ? new DefaultListModel()
			: workspace.getPotentialTargetViews(path.getLastPathComponent()));
	}

/**
 * Keeps the link once a target item is chosen.
 */
	public void editOK(EditEvent event)
	{
		// With no target, the status shows the LINKNOTARGET text and the base OK handling is
		// skipped.
		if (target == null)
			setStatus(ResString.getString("LINKNOTARGET"));
		else
			super.editOK(event);
	}

/**
 * Puts the name, target and expression into the link, and adds it to the
 * workspace or replaces the one it was copied from.
 */
	public void editApply(EditEvent event)
	{
		link.putProperty("-1022", name.getText());
		link.putProperty("TARGET", target.getId());
		// Parses the formula text again, so edits typed since the last insert or evaluation are
		// saved.
		expression.setFromExternalString(formula.getText());
		link.putProperty("EXPRESSION", expression.toInternalString());
		if (isNew)
		{
			// A new link's "-1020" is the current time in milliseconds in hex; for example, 255000
			// becomes "3e418".
			link.putProperty("-1020", Long.toHexString(System.currentTimeMillis()));
			workspace.addLink(link);
		}
		else
			workspace.replaceLink(link);
		// When a view opened the dialog, that view's "TBLROW" state gets "-3010" TRUE and the
		// saved link's id under "-10108".
		if (view != null)
		{
			PropertySet anchor = new PropertySet();
			anchor.putProperty("-3010", Boolean.TRUE);
			anchor.putProperty("-10108", link.getId());
			view.getState().putProperty("TBLROW", anchor);
		}
	}

	public void cleanup()
	{
		// Resources are released only when the dialog exists.
		if (dialog != null)
		{
			expression.freeNextTermTree();
			workspace.destroyInformationPanel(information);
			targetPanel.cleanup();
		}
		super.cleanup();
	}
}
