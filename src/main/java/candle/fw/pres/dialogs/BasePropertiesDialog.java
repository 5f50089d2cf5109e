package candle.fw.pres.dialogs;

import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.help.HelpManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A properties dialog: an optional navigator tree of the objects edited, the
 * presentation panels of the one selected, a status line and the OK, Cancel,
 * Apply and Help buttons, which call editOK, editCancel, editApply and editHelp.
 */
public abstract class BasePropertiesDialog extends WindowAdapter implements ModelSelectListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bit flags, or'ed for the constructor: OK | CANCEL is 3, all four 15.
	 */
	public static final int OK = 1;
	public static final int CANCEL = 2;
	public static final int APPLY = 4;
	public static final int HELP = 8;

	protected JDialog dialog;
	protected Container contentPane;
	/** The model the dialog gives back from run(); null once ended. */
	protected PBasedModel model = null;

	private Container container;
	private ButtonPanel buttonPanel;
	/**
	 * A single space keeps the status line one text line high while it is empty.
	 */
	private JLabel status = new JLabel(" ");
	private JComponent clientPane;
	private JPanel navigatorPane = null;
	private JPanel presentationPane = new JPanel(new GridLayout(0, 1));
	private TreeAdapter navigatorAdapter = null;
	private ToolBarAdapter navigatorToolBar = null;
	private PBasedTree navigatorModel = null;
	private Vector presentationAdapters = new Vector();
	private TreeSelectionListener selectionListener = null;

	/**
	 * @param buttons the buttons shown: OK, CANCEL, APPLY and HELP or'ed.
	 * @param navigator true to show a navigator tree.
	 */
	public BasePropertiesDialog(Container container, boolean modal, int buttons, boolean navigator)
	{
		this.container = container;
		// The owner is the container itself when it is a Window, else its window; a null container
		// gives an unowned dialog.
		Window owner = (container == null || container instanceof Window) ? (Window) container
			: SwingUtilities.getWindowAncestor(container);
		dialog = new JDialog(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		// The close box does not hide the dialog itself; it acts as Cancel, so run gives back
		// null.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				editCancel(new EditEvent(BasePropertiesDialog.this));
			}
		});
		contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		if (navigator)
		{
			navigatorPane = new JPanel(new BorderLayout());
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigatorPane, presentationPane);
			// With a navigator the dialog gets a fixed starting size; without one run packs it,
			// since its width is still 0.
			split.setDividerLocation(240);
			clientPane = split;
			dialog.setSize(860, 620);
		}
		else
		{
			clientPane = presentationPane;
		}
		buttonPanel = new ButtonPanel(buttons);
		JPanel south = new JPanel(new BorderLayout());
		status.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		south.add(status, BorderLayout.CENTER);
		south.add(buttonPanel, BorderLayout.EAST);
		contentPane.add(clientPane, BorderLayout.CENTER);
		contentPane.add(south, BorderLayout.SOUTH);
	}

	/**
	 * The buttons of the dialog, by their id (OK, CANCEL, APPLY, HELP).
	 */
	public class ButtonPanel extends JPanel implements ActionListener
	{
		private Hashtable buttons = new Hashtable();

		ButtonPanel(int ids)
		{
			super(new FlowLayout(FlowLayout.RIGHT));
			addButton(ids, OK, "OK");
			addButton(ids, CANCEL, "Cancel");
			addButton(ids, APPLY, "Apply");
			addButton(ids, HELP, "Help");
		}

		private void addButton(int ids, int id, String key)
		{
			if ((ids & id) != 0)
			{
				JButton button = new JButton(ResString.getString(key));
				// The id is the button's action command, read back in actionPerformed; any id
				// other than OK, APPLY and HELP acts as Cancel.
				button.setActionCommand(String.valueOf(id));
				button.addActionListener(this);
				buttons.put(new Integer(id), button);
				add(button);
			}
		}

		public Component getButton(int id)
		{
			// null for a button not among the ids the panel was made with; setEnabled then does
			// nothing.
			return (Component) buttons.get(new Integer(id));
		}

		public void setEnabled(int id, boolean enabled)
		{
			Component button = getButton(id);
			if (button != null)
				button.setEnabled(enabled);
		}

		public void actionPerformed(ActionEvent e)
		{
			EditEvent event = new EditEvent(BasePropertiesDialog.this);
			switch (Integer.parseInt(e.getActionCommand()))
			{
				case OK :
					editOK(event);
					break;
				case APPLY :
					editApply(event);
					break;
				case HELP :
					editHelp(event);
					break;
				default :
					editCancel(event);
			}
		}
	}

	/**
	 * Applies the changes and closes the dialog.
	 */
	public void editOK(EditEvent event)
	{
		// Applied before close, whose cleanup disposes the dialog.
		editApply(event);
		close();
	}

	/**
	 * Puts the values edited into the model.
	 */
	public abstract void editApply(EditEvent event);

	public void editCancel(EditEvent event)
	{
		// end clears the model first, so run returns null for a cancelled dialog.
		end();
		close();
	}

	public void editHelp(EditEvent event)
	{
		// The topic is the class's simple name behind "kfw.dialog.", e.g.
		// "kfw.dialog.AdvancedQueryOptionsDialog".
		HelpManager.loadTopic("kfw.dialog." + getClass().getSimpleName(), null);
	}

	/**
	 * A node of the navigator was selected: it becomes the model.
	 */
	public void modelSelected(ModelEvent event)
	{
		setModel((PBasedModel) event.getModel());
	}

	public void modelOpened(ModelEvent event)
	{
		// Opening a node of the navigator does the same as selecting it.
		modelSelected(event);
	}

	/**
	 * Shows the dialog and, when it is modal, waits until it is closed.
	 * @return the model the dialog gives back, null if it was cancelled.
	 */
	public PBasedModel run()
	{
		renderComponent();
		// A width of 0 means no size was set, so the dialog takes its preferred size.
		if (dialog.getWidth() == 0)
			dialog.pack();
		dialog.setLocationRelativeTo(container);
		// A modal dialog returns from here only once it is hidden; a modeless one returns at once
		// with the model it has now.
		dialog.setVisible(true);
		return model;
	}

	public void renderComponent()
	{
		layout(true);
	}

	public void setModel(PBasedModel model)
	{
		super.setModel(model);
		this.model = model;
	}

	/**
	 * Ends the edit: the dialog gives no model back.
	 */
	public void end()
	{
		model = null;
	}

	public void close()
	{
		// dialog is null after cleanup, so a second close does nothing.
		if (dialog != null)
		{
			dialog.setVisible(false);
			cleanup();
		}
	}

	public void cleanup()
	{
		super.cleanup();
		if (navigatorAdapter != null)
		{
			((JTree) navigatorAdapter.getComponent()).removeTreeSelectionListener(selectionListener);
			navigatorAdapter.cleanup();
			navigatorAdapter = null;
		}
		if (navigatorToolBar != null)
		{
			navigatorToolBar.cleanup();
			navigatorToolBar = null;
		}
		presentationAdapters.removeAllElements();
		navigatorModel = null;
		if (dialog != null)
		{
			dialog.dispose();
			dialog = null;
		}
	}

	public Object getComponent()
	{
		return dialog;
	}

	public Object getLayoutComponent()
	{
		return dialog;
	}

	public Component getClientPane()
	{
		return clientPane;
	}

	public ButtonPanel getButtonPanel()
	{
		return buttonPanel;
	}

	public void setVisible(boolean visible)
	{
		dialog.setVisible(visible);
	}

	public void setTitle(String title)
	{
		dialog.setTitle(title);
	}

	public void setStatus(String text)
	{
		status.setText(text);
	}

	public void setResizable(boolean resizable)
	{
		dialog.setResizable(resizable);
	}

	/**
	 * Shows the error in a message box over the parent.
	 */
	public static void showError(Component parent, Exception e)
	{
		JOptionPane.showMessageDialog(parent, e.getMessage(), KfwBundle.getBundle().getString("KFWa0001"),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Saves (1) or deletes (2) the object on the server through execute; a failure is shown.
	 * @return true if it was done.
	 */
	protected boolean request(int operation, PBased object)
	{
		try
		{
			// Any exception, the UnsupportedOperationException of a dialog that does not override
			// execute too, is shown and gives false.
			execute(operation, object);
			return true;
		}
		catch (Exception e)
		{
			showError(dialog, e);
			return false;
		}
	}

	/**
	 * Executes the request that saves (1) or deletes (2) the object, in a dialog
	 * that keeps objects on the server.
	 */
	protected void execute(int operation, PBased object) throws Exception
	{
		// Dialogs that save or delete on the server override this.
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Saves the objects edited, in their order, each removed once saved, up to the first that fails.
	 */
	protected void saveEdited(Vector edited)
	{
		// Stops at the first failure and leaves it and those after it in the vector: [a, b, c]
		// with b failing leaves [b, c].
		while (!edited.isEmpty() && request(1, (PBased) edited.firstElement()))
			edited.removeElementAt(0);
	}

	/**
	 * @return the items, one a line.
	 */
	protected static String toLines(Sequence items)
	{
		StringBuffer text = new StringBuffer();
		Enumeration e = items.elements();
		while (e.hasMoreElements())
			text.append(e.nextElement()).append('\n');
		return text.toString();
	}

	/**
	 * @return the lines of the text that are not blank, trimmed.
	 */
	protected static Array fromLines(String text)
	{
		Array items = new Array();
		// Lines are split on '\n' only; blank lines and surrounding spaces are dropped, a '\r'
		// too: "a\n\n b \n" gives [a, b].
		StringTokenizer lines = new StringTokenizer(text, "\n");
		while (lines.hasMoreTokens())
		{
			String item = lines.nextToken().trim();
			if (item.length() > 0)
				items.add(item);
		}
		return items;
	}

	/**
	 * @return the navigator of the window the dialog belongs to: of the window
	 *         last opened when the dialog does not know its own.
	 */
	public Navigator getNavigator()
	{
		return CNPClientMgr.getNavigator(appContext != null ? appContext : CNPAppContextMgr.getSafeAppContext());
	}

	/**
	 * Shows the tree of the adapter, with its tool bar, as the navigator; a node
	 * selected in it is passed to modelSelected.
	 */
	public void setNavigatorAdapter(TreeAdapter adapter)
	{
		// Needs a dialog made with navigator true, as navigatorPane exists only then.
		navigatorAdapter = adapter;
		navigatorToolBar = adapter.buildToolBar();
		if (navigatorToolBar != null)
			navigatorPane.add((Component) navigatorToolBar.getComponent(), BorderLayout.NORTH);
		navigatorPane.add((Component) adapter.getLayoutComponent(), BorderLayout.CENTER);
		// A listener of the dialog's own, besides the TreeAdapter's, so every PBased node selected
		// becomes the dialog's model.
		selectionListener = new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = e.getNewLeadSelectionPath();
				if (path != null && path.getLastPathComponent() instanceof PBased)
					modelSelected(new ModelEvent(BasePropertiesDialog.this, (PBased) path.getLastPathComponent()));
			}
		};
		((JTree) adapter.getComponent()).addTreeSelectionListener(selectionListener);
	}

	public TreeAdapter getNavigatorAdapter()
	{
		return navigatorAdapter;
	}

	public void setNavigatorModel(PBasedTree tree)
	{
		navigatorModel = tree;
		// setNavigatorAdapter must come first, as it sets navigatorAdapter.
		navigatorAdapter.setModel(tree);
	}

	public PBasedTree getNavigatorModel()
	{
		return navigatorModel;
	}

	/**
	 * Shows a text while the panel of that index is being prepared.
	 */
	public void setPleaseWaitPanel(String text, int index)
	{
		JPanel wait = new JPanel(new BorderLayout());
		wait.add(new JLabel(text, SwingConstants.CENTER), BorderLayout.CENTER);
		// The wait panel takes the slot of the index, in place of any panel there.
		PanelAdapter adapter = new PanelAdapter();
		adapter.addComponent(wait);
		setPresentationAdapter(adapter, index);
		layout(true);
	}

	/**
	 * @return a panel of that title that shows the help page.
	 */
	public PanelAdapter createHelperPanel(String title, String helpUrl)
	{
		JPanel help = new JPanel(new BorderLayout());
		help.setBorder(BorderFactory.createTitledBorder(title));
		BrowserAdapter browser = new BrowserAdapter(helpUrl);
		browser.setPopupEnabled(false);
		browser.updateComponentFromState();
		help.add((Component) browser.getComponent(), BorderLayout.CENTER);
		PanelAdapter adapter = new PanelAdapter();
		adapter.addComponent(help);
		return adapter;
	}

	/**
	 * Shows the adapter as the page of index 1, in place of the one shown.
	 */
	protected void showPage(PanelAdapter adapter)
	{
		// Page 1 is the slot after the first; the panel there is taken out by identity before the
		// new one is put in.
		removePresentationAdapter(getPresentationAdapter(1));
		setPresentationAdapter(adapter, 1);
		layout(true);
	}

	public PanelAdapter getPresentationAdapter(int index)
	{
		// null for an index past the end, as for an empty slot.
		return index < presentationAdapters.size() ? (PanelAdapter) presentationAdapters.elementAt(index) : null;
	}

	public void setPresentationAdapter(PanelAdapter adapter, int index)
	{
		// The Vector grows with empty slots: index 3 on an empty Vector gives size 4, slots 0 to 2
		// null.
		if (presentationAdapters.size() <= index)
			presentationAdapters.setSize(index + 1);
		presentationAdapters.setElementAt(adapter, index);
	}

	public void removePresentationAdapter(PanelAdapter adapter)
	{
		int index = presentationAdapters.indexOf(adapter);
		// Only the slot is emptied, so the indexes of later panels stay.
		if (index >= 0)
			presentationAdapters.setElementAt(null, index);
	}

	/**
	 * Shows the panels of the presentation adapters, in the order of their index.
	 * @param repaint true to repaint the dialog at once.
	 */
	public void layout(boolean repaint)
	{
		// GridLayout(0, 1) stacks the panels in one column, each of equal height; null slots are
		// skipped.
		presentationPane.removeAll();
		for (int i = 0; i < presentationAdapters.size(); i++)
		{
			PanelAdapter adapter = (PanelAdapter) presentationAdapters.elementAt(i);
			if (adapter != null)
				presentationPane.add((Component) adapter.getLayoutComponent());
		}
		// revalidate lays the pane out anew after the panels changed; the repaint can wait when
		// more changes follow.
		presentationPane.revalidate();
		if (repaint)
			presentationPane.repaint();
	}
}
