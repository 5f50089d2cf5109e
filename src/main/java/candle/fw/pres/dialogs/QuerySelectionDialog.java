/*
 * Runs a properties dialog in which the user browses saved queries in a tree, inspects or edits
 * one, and creates, copies, deletes or saves queries through REPORT requests built by
 * RequestFactory. The tree starts with one node per installed application whose affinity the
 * workspace's allowed list covers. Each such node carries a dummy child that willExpand swaps for
 * a branch grouped by managed system, node type and list name. Selecting a query in modelSelected
 * loads its definition, snapshots it with setServerProps and builds the description, specification
 * or custom-SQL, and distribution tabs. On OK or Apply, editApply stores the result-source
 * constraints on the selected query, then saveQuery compares the edits with the snapshot,
 * validates them and writes a new or updated definition; state is shared in fields such as
 * queryDefinition, isEditable, rawSQL, editGrid and the assigned-node arrays.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.QueryListProvider;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.FilterState;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Colors;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 
 * This class is used to show the Query Selection Dialog and manage the
 * contents and actions.
 */
public class QuerySelectionDialog extends BasePropertiesDialog
		implements
			QueryResultsPanelListener,
			ChangeListener,
			ActionListener,
			CollapseExpandEventListener {

	public static final String copyright = "\nLicensed Materials - Property of Example Vendor"
			+ "\n5724-C04"
			+ "\nCopyright Example Vendor Corp. 2005 All Rights Reserved"
			+ "\nUS Government Users Restricted Rights - Use, duplication or"
			+ "\ndisclosure restricted by GSA ADP Schedule Contract with"
			+ "\nExample Vendor Corp.\n";

	static Unit unit = null;

	/**
	 * Zero size set as the minimum of whichever panel modelSelected installs in presentation slot
	 * 1, so the layout can shrink that panel without limit.
	 */
	private static Dimension minimumDim = new Dimension(0, 0);

	/**
	 * Flag set given to every PropertyElement that saveQueryResultSource stores; only bit 6 is
	 * set, in the static block below.
	 */
	private final static BitSet PERSISTED = new BitSet();
	static {
		PERSISTED.set(6);
	}
	/**
	 * Type tags stored as the second half of each (name, type) Pair in assignedNodes and
	 * heldImplicitNodes: MS_TYPE for plain names, MSL_TYPE for names that start with '*' or appear
	 * in the cached NODELIST.
	 */
	private final static Integer MS_TYPE = new Integer(0);
	private final static Integer MSL_TYPE = new Integer(1);
	/**
	 * Key under which getActionContext places the owning dialog, so handlers working from that
	 * context can reach it.
	 */
	protected static String CONTEXT_DIALOG = "fw.pres.dialogs.QUERY_SELECT_DIALOG";

	/**
	 * Predicate Lexicon and comparison strings
	 */
	private static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String NUMERIC = "0123456789";
	private static final String SPECIAL = "_ ";
	/**
	 * Character sets used by validateQueryName: the first character must be in ALPHA, inner
	 * characters in ALPHA_NUMERIC_SPECIAL (letters, digits, underscore, space) and the last in
	 * ALPHA_NUMERIC; names are upper-cased first, so lower-case letters pass too.
	 */
	private static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
	private static final String ALPHA_NUMERIC_SPECIAL = ALPHA + NUMERIC
			+ SPECIAL;
	/**
	 * Query name sent with a TABLENAME constraint by getDefaultParmaConstraint to fetch default
	 * constraint values for one table.
	 */
	private static final String PARMA_DEFAULT_QUERY = "PARMA_DEFAULT_QUERY";
	/**
	 * Keywords matched by isCustomSQLValid and extractTableName against lower-cased SQL text, so
	 * the user's own case does not matter.
	 */
	private static final String SELECT_CLAUSE = "select";
	private static final String FROM_CLAUSE = "from";
	private static final String JOIN_CLAUSE = "join";
	/**
	 * DELIM also splits on commas, so 'a,b' yields separate tokens; WHITE_SPACE_DELIM keeps a lone
	 * comma as its own token, which extractTableName uses to spot a second table after FROM.
	 */
	private static final String DELIM = " \t\n\r\f,";
	private static final String WHITE_SPACE_DELIM = " \t\n\r\f";
	/**
	 * Searched for as 'FIRST(' and 'LAST(' in decomposed formulas and predicate text to detect a
	 * first/last function.
	 */
	private static final String FIRST_FUNCTION = "FIRST";
	private static final String LAST_FUNCTION = "LAST";
	/**
	 * Affinity string compared with the selected node's -1032 value; a match sets the *HUB option
	 * in modelSelected and drops the assigned list in saveQueryResultSource.
	 */
	private static final String AFF_CMS = "0000000080000000000000000000000000000000000";
	/**
	 * Sentinel category that buildQueryMap gives queries without a -16031 value;
	 * buildQueryTreeBranch then hangs their list folders straight under the application node
	 * instead of under a category node.
	 */
	private static final String NO_TYPE_GROUP = "*No*Node*Type*Present*";

	/**
	 * GUI related variables
	 */
	private static Bundle bundle = KfwBundle.getBundle();
	/**
	 * Fonts are resolved from the shared bundle once at class load and reused by the SQL area, the
	 * specification grid and every titled border.
	 */
	private static Font dialogFont = new java.awt.Font(bundle
			.getString("font0001"), Font.PLAIN, 12);
	private static Font borderFont = new java.awt.Font(bundle
			.getString("font0007"), Font.PLAIN, 12);

	/**
	 * selectedQuery is the tree node of the current query, null while a non-query node is
	 * selected; queryDefinition is the full definition loaded in modelSelected; newQuery holds a
	 * query made by createQuery that has not been saved yet.
	 */
	private PBasedModel selectedQuery = null;
	private PBasedModel queryDefinition = null;
	private PBasedModel newQuery = null;
	/**
	 * Only one of these fills presentation slot 1: the helper panel for non-query nodes, the
	 * description panel for queries; modelSelected cleans up the old description panel before
	 * building a new one.
	 */
	private PanelAdapter queryHelperPanel = null;
	private PanelAdapter queryDescPanel = null;

	/**
	 * Replaced by queryDefinition after each successful apply.
	 */
	PBasedModel theModel = null;

	/**
	 * Snapshot of the loaded values, built by setServerProps on each query selection; saveQuery
	 * compares a freshly built set against it to decide whether anything changed.
	 */
	private PropertySet serverProps = null;

	/**
	 * The dialog's content pane, captured at the end of the constructor and used as the parent for
	 * busy cursors and child dialogs.
	 */
	Component panel;
	private JTextArea queryDesc = null;
	/**
	 * Non-null only while a custom-SQL query is shown; saveQuery takes a non-null rawSQL as the
	 * signal to validate and store SQL text.
	 */
	private JTextArea rawSQL = null;
	private JLabel lastModDate = null;
	private JLabel lastModUser = null;
	private JLabel dataSource = null;
	private JButton addAttr;

	private JButton advanced;

	// new tab data
	private JPanel queryResultsSourceArea = null;
	/**
	 * Rebuilt on each query selection; stateChanged hides the Add attribute and Advanced buttons
	 * while the results-source tab is showing.
	 */
	private JTabbedPane tabbedPane = null;
	/**
	 * Distribution panel loaded from the bundle; its handler reports assigned-list edits back
	 * through assignedListModified.
	 */
	private CPanel queryDistributionPanel = null;

	/**
	 * Last node reported by modelSelected, query or not; prepAssignedList, getImplicitNodes and
	 * saveQueryResultSource read its -1032 affinity.
	 */
	private PBased selectedNode;

	/**
	 * Context the dialog was opened from; getCurrentAssignedList reads the -1043 constraint of its
	 * model request.
	 */
	private Context momsContext;

	/**
	 * Convenience constructor that shows the query-results panel and passes showAllAllowedQueries
	 * as false, which createQueryByAppTree hands to ContextGroup.getQueryAppList.
	 */
	public QuerySelectionDialog(Container container,
			QueryListProvider qlProvider, PBasedModel model, Context context,
			Window parent) {
		this(container, qlProvider, model, context, parent, true, false);
	}

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	public QuerySelectionDialog(Container container,
			QueryListProvider qlProvider, PBasedModel model, Context context,
			Window parent, boolean showQueryResultPanelIn,
			boolean showAllAllowedQueries) {

		// Builds the dialog with OK, Cancel, Apply and Help buttons, then a navigator tree holding
		// only a Queries root until populateQueriesTree runs from renderComponent.
		super(container, true, OK | CANCEL | APPLY | HELP, true);

		this.provider = qlProvider;
		this.theModel = model;
		this.momsContext = context;
		this.showQueryResultPanel = showQueryResultPanelIn;
		this.showAllAllowedQueries = showAllAllowedQueries;

		// assignedNodes must exist before any distribution call, because prepAssignedList,
		// explicitSelectionMode and assignedListModified fill it in place.
		this.assignedNodes = new Array();

		// Installed applications as Pairs whose second element is an affinity string; sorted once
		// here with LessString and walked in that order by createQueryByAppTree.
		this.appMap = AffinityHelper.getInstalledApplicationMap();
		LessString ls = new LessString();
		Sorting.sort(this.appMap, ls);

		this.setTitle(bundle.getString("KFWc0098aa"));

		setStatus(" ");
		setResizable(true);
		// When the results panel is shown, the Apply button is hidden, leaving OK as the button
		// that saves.
		if (showQueryResultPanel == true) {

			getButtonPanel().getButton(APPLY)
					.setVisible(false);
		}

		// Pool shared by implicitSelectionMode, explicitSelectionMode and showAllForApplication to
		// push values into the distribution panel, and read back in saveQueryResultSource.
		queryDataPool = new PBasedPanelDataPool();

		// make sure this guy is centered
		Dimension d = ((Component) this.getLayoutComponent())
				.getSize();

		// Centres the dialog on screen: with a 1280x1024 screen and a 600x400 dialog the location
		// is ((1280-600)/2, (1024-400)/2) = (340, 312).
		Dimension d2 = this.dialog.getToolkit()
				.getScreenSize();
		this.dialog
				.setLocation((d2.width - d.width) / 2, (d2.height - d.height)
						/ 2);

		// The same dialog is passed as both the owner and the action target of the tree adapter.
		setNavigatorAdapter(new QueryTreeAdapter(this, this));
		getNavigatorAdapter().setPopupEnabled(false);

		// Placeholder tree with a single Queries root tagged QUERYSELECT under -3000;
		// createQueryByAppTree builds the real tree later.
		PBasedTree tree = new PBasedTree();
		MutablePBased node = new PBasedModel(
				ResString.getString("Queries"),
				ResString.getString("Queries"),
				ResString.getString("Queries"));
		node.putProperty("-3000",
				"QUERYSELECT");
		tree.add(node);
		setNavigatorModel(tree);

		setPleaseWaitPanel(bundle.getString("KFWn0015"), 1);
		
		// panel must be set here, since createQuery, deleteQuery, populateQueriesTree and
		// modelSelected use it as a parent or busy target.
		panel = contentPane;		

	}

	/**
	 * 
	 * This class is used for the Query Selection Dialog tree.
	 */
	static class QueryTreeAdapter extends TreeAdapter
			implements
				ActionAdapterListener,
				KfwIds {

		/**
		 * qsd receives every toolbar action and is dropped in cleanup; owner stays set so cleanup
		 * can still detach the owner's pull-size listeners.
		 */
		private QuerySelectionDialog qsd = null;

		private ToolBarAdapter tba = null;

		private final QuerySelectionDialog owner;

		/**
		 * 
		 * This class is used to create a Typed class to identify a menu for the
		 * Query Selection Dialog.
		 */
		private class QueryMngmt implements Typed {
			/**
			 * Type string of the object handed to ObjectTypeMgr.addObjectActions when the popup
			 * menu is built.
			 */
			public String getType() {
				return "kfw.QueryMngmt";
			}
		}

		/**
		 * Constructor
		 */
		QueryTreeAdapter(QuerySelectionDialog owner,
				QuerySelectionDialog qsd) {

			super();
			this.owner = owner;

			this.qsd = null;
			this.tba = null;
			this.qsd = qsd;

			// Removes the tree component from the shared ToolTipManager, so its nodes show no
			// tooltips.
			ToolTipManager.sharedInstance()
					.unregisterComponent(
							(JComponent) getComponent());

		}

		/**
		 * buildPopup
		 * 
		 * @param popup
		 * @param dispatcher
		 * @param event
		 */
		protected void buildPopup(MenuDefinition popup,
				ActionDispatcher dispatcher, AdapterInputEvent event) {

			// We are here because the right mouse button is pressed...

			ObjectTypeMgr.addObjectActions(
					getActionContext(), popup, dispatcher,
					new QueryMngmt(), false);
		}

		/**
		 * showContextMenu
		 * 
		 * @param mouseevent
		 */
		private void showContextMenu(MouseEvent mouseevent) {

			// Wraps the mouse event so popupRequested receives this adapter as the event source.
			AdapterInputEvent so = new AdapterInputEvent(
					this, mouseevent);

			popupRequested(so);

		}

		/**
		 * Adds the owning dialog to the inherited action context under CONTEXT_DIALOG, so handlers
		 * of the popup actions can reach the dialog.
		 */
		public Hashtable getActionContext() {

			Hashtable table = super.getActionContext();

			table.put(CONTEXT_DIALOG, owner);

			return table;
		}

		/**
		 * Builds a toolbar with Create new, Create another and Delete actions, stores each on the
		 * owner so modelSelected can toggle them, and starts all three disabled; horizontal glue
		 * follows them.
		 */
		public ToolBarAdapter buildToolBar() {

			tba = new ToolBarAdapter(getAppContext());

			((JToolBar) tba.getComponent())
					.setBorderPainted(true);

			// Add the Create New menu selection button...

			ImageIcon icon = new ImageIcon(
					ResImage.getImage("QUERYCREATE"));

			// The '...' suffix on the label marks that the action opens a further dialog before
			// doing anything.
			owner.createNew = new ActionAdapter(
					this, QuerySelectionDialog.Action.QUERYCREATE,
					ResString
							.getString("QUERYCREATE")
							+ "...", icon);
			owner.createNew.setEnabled(false);
			tba.addAction(owner.createNew);

			// Add the Create Another menu selection button...

			icon = new ImageIcon(ResImage
					.getImage("QUERYCREATEANOTHER "));

			owner.createAnother = new ActionAdapter(
					this,
					QuerySelectionDialog.Action.QUERYCREATEANOTHER,
					ResString
							.getString("QUERYCREATEANOTHER ")
							+ "...", icon);
			owner.createAnother.setEnabled(false);
			tba.addAction(owner.createAnother);

			// Add the Delete Query menu selection button...

			icon = new ImageIcon(ResImage
					.getImage("QUERYDELETE"));

			owner.deleteQuery = new ActionAdapter(
					this,
					QuerySelectionDialog.Action.QUERYDELETE,
					ResString.getString("QUERYDELETE"),
					icon);
			owner.deleteQuery.setEnabled(false);
			tba.addAction(owner.deleteQuery);

			((JToolBar) tba.getComponent()).add(Box
					.createHorizontalGlue());
			((JToolBar) tba.getComponent())
					.setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 4));

			return tba;

		}

		/**
		 * Only right clicks are acted on here; they open the context menu.
		 */
		public void mouseClicked(MouseEvent mouseevent) {

			// if it is an RMB, then show the context menu.
			if (SwingUtilities.isRightMouseButton(mouseevent)) {
				showContextMenu(mouseevent);
			}
		}

		/**
		 * The base adapter handles the event first, then the dialog's switch runs create, copy or
		 * delete.
		 */
		public void actionPerformed(ActionAdapterEvent event) {

			super.actionPerformed(event);
			qsd.actionPerformed(event);

		}

		/**
		 * Invalidate, validate and repaint in that order, so a changed layout is recomputed before
		 * it is painted.
		 */
		public void repaintComponent() {

			Component component = (Component) getLayoutComponent();

			if (component != null) {

				component.invalidate();
				component.validate();
				component.repaint();

			}

		}

		/**
		 * Breaks links to the dialog and toolbar and detaches the owner's pull-size listeners
		 * before the base cleanup; the dialog's own cleanup checks pullSizeListener for null too,
		 * so whichever runs first does that work once.
		 */
		public void cleanup() {

			qsd = null;

			if (tba != null) {
				tba.cleanup();
				tba = null;
			}

			if (owner.pullSizeListener != null) {
				owner.rowSpec
						.removeActionListener(owner.pullSizeListener);
				owner.allRows
						.removeActionListener(owner.pullSizeListener);
				owner.dfltRows
						.removeActionListener(owner.pullSizeListener);
				owner.rowSpec = null;
				owner.allRows = null;
				owner.dfltRows = null;
				owner.pullSizeListener = null;
				owner.queryValueScrubber = null;
				owner.localPullSize
						.removeKeyListener(owner.pullSizeKeyListener);
				owner.localPullSize = null;
				owner.pullSizeKeyListener = null;
				owner.pullDefault = null;
			}

			super.cleanup();

		}

	} // end QueryTreeAdapter class

	/**
	 * Writes the status line from permission and editability; it reads the isEditable field, so it
	 * must run after isQueryEditable(PBasedModel) has evaluated the current definition.
	 */
	public void setQueryStatus() {

		int editState = -1;

		MutablePBased query = null;

		// Without modify permission, the not-permitted text is shown and no other status is
		// considered.
		if (UserManager.getCurrentUser()
				.isPermitted("KFW/QUERY/*/MODIFY") == false) {
			setStatus(ResString.getString("QUERYNOTPERM"));
			return;
		}

		if (this.isQueryEditable() == false) {

			if (this.queryDefinition != null) {
				query = (MutablePBased) this.queryDefinition
						.getProperty("-1039");
			}

			// A stored -1036A value of 0 shows the not-editable message; any other value, or none
			// (editState left at -1), shows read-only.
			if (query != null) {
				if (query.containsProperty("-1036A")) {
					editState = ((Integer) query
							.getProperty("-1036A"))
							.intValue();
				}

			}

			if (editState == 0) {
				setStatus(ResString.getString("QUERYNOTEDIT"));

			} else {
				setStatus(ResString.getString("QUERYREADONLY"));
			}

		} else {

			setStatus(" ");

		}

	}

	/**
	 * Walks each element of seq, converting a nested -17007 Array on that element into a
	 * PBasedArray in place, recursively, then wraps seq itself when it is an Array; any other
	 * Sequence comes back as it was. For a formula holding one group of two predicates, both the
	 * group's inner Array and the outer Array become PBasedArrays.
	 */
	private Sequence mapFormulaToPBasedArray(Sequence seq) {
		Sequence formula1 = null;
		MutablePBased query;

		Enumeration e2 = seq.elements();
		if (e2 != null) {
			while (e2.hasMoreElements()) {
				query = (MutablePBased) e2
						.nextElement();
				formula1 = (Sequence) query
						.getProperty("-17007");
				if (formula1 != null && formula1 instanceof Array) {
					query.putProperty("-17007",
							mapFormulaToPBasedArray(formula1));
				}
			}

		}
		if (seq instanceof Array) {
			return new PBasedArray((Array) seq);
		}
		return seq;

	}

	/**
	 * createAnotherQuery
	 * 
	 * This routine will setup a new query from the existing user-selected one.
	 */
	public void createAnotherQuery() {
		// Copies the current definition under a new name, saves it at once through
		// createQueryDefinition and inserts it beside the selected query in the tree.
		Sequence formula1;

		String queryName = null;
		PBasedModel newQuery = null;
		MutablePBased qSpec = null;
		boolean repeat = true;

		// Asks until the name is valid or the user cancels; cancel returns null, which ends both
		// the loop and the method, while an empty string fails validation and asks again.
		while (repeat == true) {

			queryName = JOptionPane.showInputDialog(null,
					bundle.getString("KFWf003"), bundle
							.getString("KFWc0097"),
					JOptionPane.QUESTION_MESSAGE);

			repeat = false;
			if (this.validateQueryName(queryName) == false
					&& queryName != null) {

				JOptionPane.showMessageDialog(null,
						bundle.getString("KFW0061a"),
						bundle.getString("KFWa0001"),
						JOptionPane.ERROR_MESSAGE);
				repeat = true;
			}
		}

		if (queryName == null) {
			return;
		}

		// Create a new tree node...
		newQuery = new PBasedModel(queryName, ResString
				.getString("Queries"), queryName);

		// Now set the required properties for the new tree
		// node...

		try {

			// The deep clone of the current definition replaces the bare model built just above;
			// if cloning throws, that bare model is used instead.
			newQuery = (PBasedModel) queryDefinition
					.cloneDeep();

		} catch (Exception ex) {
		}

		newQuery.putProperty("-1022",
				queryName);
		newQuery.putProperty("-3000", "Query");

		qSpec = (MutablePBased) newQuery
				.getProperty("-1039");
		// Editability of the copy: a read-only source whose -1036A is not 2 loses both flags,
		// making the copy editable; an editable source only loses -1036A; a source with -1036A
		// equal to 2 keeps its read-only flags.
		if (qSpec != null) {

			Integer myInt = (Integer) qSpec.getProperty(
					"-1036A", new Integer(0));
			boolean editable = ((Boolean) qSpec.getProperty(
					"-1036", new Boolean(true)))
					.booleanValue();

			if (editable == false) {
				if (myInt.intValue() != 2) {
					newQuery
							.removeProperty("-1036");
					qSpec
							.removeProperty("-1036");
					qSpec
							.removeProperty("-1036A");

				}
			} else {
				qSpec
						.removeProperty("-1036A");
			}

			// The formula and the -17025 Array are rewrapped as PBasedArrays, nested groups
			// through mapFormulaToPBasedArray.
			formula1 = (Sequence) qSpec
					.getProperty("-17007");
			if (formula1 != null) {

				qSpec.putProperty("-17007",
						mapFormulaToPBasedArray(formula1));
			}

			Array array = (Array) qSpec
					.getProperty("-17025");
			if (array != null) {
				qSpec.putProperty("-17025",
						new PBasedArray(array));
			}

			// set command type for create
			qSpec.putProperty("-2026", "P");
		}
		newQuery.putProperty("-1039", qSpec);

		// Saving before the tree update gives the copy its server-assigned -1020, -1040 and -1041
		// values before it is inserted.
		createQueryDefinition(
				(String) newQuery
						.getProperty("-1022"),
				newQuery);

		TreeAdapter v = this.getNavigatorAdapter();

		PBasedTree visObject = this.getNavigatorModel();
		// The copy becomes a sibling of the selected query, under that query's parent node.
		visObject.addEdge(visObject.getParentNode(this.selectedQuery),
				newQuery, null);
		this.setNavigatorModel(visObject);

		// Select the newly generated object...

		v.selectObject(newQuery, true);

	} // end newQuery code

	/**
	 * createQuery
	 * 
	 * This routine will allow the user to define a new query.
	 */
	public void createQuery() {

		// Opens CreateQueryDialog to fill newQuery and adds the result to the tree without saving
		// it; saveQuery later stores it, since it treats a non-null newQuery as pending. Any
		// exception is swallowed and ends the method.
		try {
			newQuery = new PBasedModel();
			MutablePBased qSpec = null;
			boolean repeat = true;
			while (repeat == true) {

				// Each pass reopens the dialog on the same newQuery, so values entered before an
				// invalid name are kept.
				CreateQueryDialog ncd = new CreateQueryDialog(
						WindowAdapter.getFrame((Container) panel),
						newQuery, bundle.getString("KFWc0093"));

				ncd.run();

				String queryName = (String) newQuery
						.getProperty("-1022");

				repeat = false;
				if (this.validateQueryName(queryName) == false
						&& queryName != null) {

					JOptionPane.showMessageDialog(null,
							bundle.getString("KFW0061a"),
							bundle.getString("KFWa0001"),
							JOptionPane.ERROR_MESSAGE);
					repeat = true;
				}

			}

			// No name means the dialog was cancelled; newQuery is cleared so saveQuery and
			// modelSelected do not pick it up.
			if (newQuery.getProperty("-1022") == null) {
				newQuery = null;
				return;
			}

			// Two branches follow: a grid query gets an empty -17007 formula, a custom-SQL query
			// gets the -2505 flag and an empty -2506 text; both get an empty -1020, a creation
			// timestamp and the current user id.
			Boolean useCustomSQL = (Boolean) newQuery
					.getProperty("-2505",
							new Boolean(false));

			if (useCustomSQL == false) {
				// An empty -1020 marks the query as not yet on the server; saveQuery checks it to
				// choose create over update.
				newQuery.putProperty("-1020",
						"");
				newQuery
						.putProperty("-3000", "Query");

				newQuery.putProperty("-1040",
						FW_Utility
								.ctTimeStampFromDate(new Date()));
				newQuery.putProperty("-1041",
						UserManager.getCurrentUser().getUserId());

				qSpec = new PropertySet();

				qSpec
						.putProperty(
								"-1023",
								newQuery
										.getProperty("-1023"));
				qSpec.putProperty("-17007",
						new PBasedArray());

				// set command type for create
				qSpec.putProperty("-2026", "P");

				PropertySet ps = new PropertySet();
				ps.putProperty("-1021A",
						"kfw.TableRow");
				qSpec.putProperty("-2022", ps);

				newQuery.putProperty("-1039", qSpec);

				// Now update the tree model.

				TreeAdapter v = this
						.getNavigatorAdapter();

				PBasedTree visObject = this
						.getNavigatorModel();

				// child is built in both branches, but only the custom-SQL branch adds it to the
				// tree.
				PBasedModel child = new PBasedModel();
				child.putProperty("-1022",
						bundle.getString("KFWc0098e"));
				child.putProperty("-3000", "-16002");

				PBased parent = null;
				String type = null;

				// Finds the AGENT node whose -1020 equals the new query's -1032; if several match,
				// the last one wins, and if none match, parent stays null.
				Enumeration iterator = visObject.elements();
				if (iterator != null) {
					while (iterator.hasMoreElements()) {
						PBased pbasedobject = (PBased) iterator
								.nextElement();
						type = (String) pbasedobject
								.getProperty("-1021");
						if (type != null && type.equals("AGENT")) {
							if (pbasedobject.getProperty(
									"-1020")
									.equals(
											newQuery
													.getProperty("-1032"))) {

								parent = pbasedobject;

							}
						}
					}
				}

				visObject.addEdge(parent, newQuery, null);

				this.setNavigatorModel(visObject);

				v.selectObject(newQuery, true);

			} else {
				newQuery.putProperty("-1020",
						"");
				newQuery
						.putProperty("-3000", "Query");

				newQuery.putProperty("-1040",
						FW_Utility
								.ctTimeStampFromDate(new Date()));
				newQuery.putProperty("-1041",
						UserManager.getCurrentUser().getUserId());

				qSpec = new PropertySet();
				qSpec
						.putProperty(
								"-2505",
								newQuery
										.getProperty("-2505"));
				qSpec
						.putProperty(
								"-1023",
								newQuery
										.getProperty("-1023"));
				qSpec.putProperty("-2506", "");

				// set command type for create
				qSpec.putProperty("-2026", "P");

				PropertySet ps = new PropertySet();
				ps.putProperty("-1021A",
						"kfw.TableRow");
				qSpec.putProperty("-2022", ps);

				newQuery.putProperty("-1039", qSpec);

				// Now update the tree model.

				TreeAdapter v = this
						.getNavigatorAdapter();

				PBasedTree visObject = this
						.getNavigatorModel();

				PBasedModel child = new PBasedModel();
				child.putProperty("-1022",
						bundle.getString("KFWc0098e"));
				child.putProperty("-3000", "-16002");

				PBased parent = null;
				PBased gparent = null;
				String type = null;

				// Besides the AGENT match, looks for an existing node whose -1020 contains the
				// KFWc0098e folder text and whose parent is that same agent, so custom-SQL queries
				// of one agent share one folder.
				Enumeration iterator = visObject.elements();
				if (iterator != null) {
					while (iterator.hasMoreElements()) {
						PBased pbasedobject = (PBased) iterator
								.nextElement();
						type = (String) pbasedobject
								.getProperty("-1021");
						if (type != null && type.equals("AGENT")) {
							if (pbasedobject.getProperty(
									"-1020")
									.equals(
											newQuery
													.getProperty("-1032"))) {

								parent = pbasedobject;

							}
						}
						String dsName = (String) pbasedobject
								.getProperty("-1020");
						if (dsName.indexOf(bundle
								.getString("KFWc0098e")) > -1) {
							PBased agent = (PBased) visObject
									.getParentNode(pbasedobject);
							if (agent.getProperty("-1020").equals(newQuery
									.getProperty("-1032"))) {
								gparent = pbasedobject;
							}
						}

					}
				}

				// The existing folder is reused when found; otherwise the new folder goes under
				// the agent and the query under the folder.
				if (gparent != null) {
					visObject.addEdge(gparent, newQuery, null);
				} else {
					if (parent != null) {
						visObject.addEdge(parent, child, null);
					}
					if (child != null) {
						visObject.addEdge(child, newQuery, null);
					}
				}

				this.setNavigatorModel(visObject);

				v.selectObject(newQuery, true);
			}
		} catch (Exception ex) {
		}

	} // end createNew

	/**
	 * deleteQuery
	 * 
	 * This routine will allow the user to delete an existing query.
	 */
	public void deleteQuery() {
		// After a Yes answer, sends a REPORT request made with the value 2 for the selected
		// query's -1020 id, then removes the node and selects its parent.
		int answer = JOptionPane.showConfirmDialog(WindowAdapter
				.getFrame((Container) panel), bundle
				.getString("KFWc0095"), bundle
				.getString("KFWc0094"), JOptionPane.YES_NO_OPTION);

		if (answer == JOptionPane.YES_OPTION) {

			PBasedTree visObject = this
					.getNavigatorModel();

			TreeAdapter v = this
					.getNavigatorAdapter();

			PBasedModel targetObject = (PBasedModel) visObject
					.getParentNode(this.selectedQuery);

			PBasedRequest request = null;

			// Remove the query from the database

			String queryId = this.selectedQuery.getProperty(
					"-1020").toString();
			try {
				request = RequestFactory
						.makeRequest("REPORT",
								2,
								"-1039", queryId);
				request.execute();

				String queryName = this.selectedQuery.getProperty(
						"-1022").toString();

				setStatus(ResString.getString("QUERYDELETED")
						+ queryName);

			} catch (RequestException rqex) {
				// a query not yet saved has no id, and none on the server
				if (queryId.length() > 0) {
					request.cleanup();
					Toolkit.getDefaultToolkit().beep();
					setStatus(rqex.getMessage());
					return;
				}
			} catch (Exception ex) {
				if (request != null) {
					request.cleanup();
				}
				// Any other failure aborts before the tree is touched.
				throw new FailedOperationException();
			} // end try

			if (request != null) {
				request.cleanup();
			}

			// The tree changes only after a server delete succeeded, or for a query that never had
			// an id.
			visObject.removeNode(this.selectedQuery);
			this.setNavigatorModel(visObject);

			v.selectObject(targetObject, true);

		}

	} // end deleteQuery

	/**
	 * Starts loading the query tree before the base class renders the dialog.
	 */
	public void renderComponent() {
		populateQueriesTree();
		super.renderComponent();
	}

	/**
	 * Each action disables its button for the length of the call, so the button cannot be used
	 * again while that operation, including any prompt it shows, is still running.
	 */
	public void actionPerformed(ActionAdapterEvent event) {

		switch (event.getAction()) {
			case QuerySelectionDialog.Action.QUERYCREATE :

				((AbstractAction) event.getSource())
						.setEnabled(false);
				this.createQuery();
				((AbstractAction) event.getSource())
						.setEnabled(true);
				break;

			case QuerySelectionDialog.Action.QUERYCREATEANOTHER :

				((AbstractAction) event.getSource())
						.setEnabled(false);
				this.createAnotherQuery();
				((AbstractAction) event.getSource())
						.setEnabled(true);
				break;

			case QuerySelectionDialog.Action.QUERYDELETE :
				((AbstractAction) event.getSource())
						.setEnabled(false);
				this.deleteQuery();
				((AbstractAction) event.getSource())
						.setEnabled(true);

				break;

			default :
				;
		}

	}

	/**
	 * populateQueriesTree
	 * 
	 * This routine will go into a background mode and collect all of the queries
	 * that are associated with a user.
	 */
	public void populateQueriesTree() {
		// Marks the dialog and the tree busy, then starts a QueryTreeLoader for this dialog and
		// the tree adapter.
		TreeAdapter v = this
				.getNavigatorAdapter();

		UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
		UIFeedbackMgr.setForegroundBusy((Component) v
				.getComponent(), true, true, false);
		new QueryTreeLoader(this, v).start();

	}

	/**
	 * Builds an AGENT node for one application affinity; features and versions are cleared first
	 * so getApplicationName works from the application part alone. Returns null for a null
	 * affinity or one that cannot be parsed, and uses '???' as the name when no application name
	 * is found.
	 */
	private PBasedModel createAppNode(String aff) {

		PBasedModel rc = null;

		if (aff != null) {

			Affinity afftemp;

			try {

				afftemp = new Affinity(aff);
				afftemp.clearAllFeatures();
				afftemp.clearAllVersions();

				String temp = afftemp.getApplicationName();

				if (temp != null) {
					rc = new PBasedModel(aff, "AGENT", temp);
				} else {
					rc = new PBasedModel(aff, "AGENT", "???");
				}

				rc.putProperty("-3000", "AGENT");
				rc.putProperty("-1032", aff);
			} catch (Exception ex) {
			}
		}

		return rc;
	}

	/**
	 * Builds a fresh tree: a Queries root plus one child per installed application whose affinity
	 * the workspace's list is a superset of, each with a dummy child so the tree shows an expand
	 * handle. The dialog registers for expand events, which willExpand uses to load the real
	 * branch only when a node is opened.
	 */
	PBasedTree createQueryByAppTree() {

		Function function = new Function();

		PBasedTree visObject = new PBasedTree();
		this.getNavigatorAdapter()
				.addCollapseExpandEventListener(this);

		MutablePBased node = new PBasedModel(
				ResString.getString("Queries"),
				ResString.getString("Queries"),
				ResString.getString("Queries"));
		node.putProperty("-3000",
				"QUERYSELECT");
		visObject.addNode(node);

		Workspace currwk = this.getNavigator()
				.getCurrentWorkspace();
		String aff = ContextGroup.getQueryAppList(currwk,
				this.showAllAllowedQueries);

		// An application whose affinity fails to parse is skipped; a workspace list that fails to
		// parse ends the walk and leaves only the root.
		Affinity mtemp, sstemp;

		try {
			mtemp = new Affinity(aff);

			Enumeration e = appMap.elements();
			while (e.hasMoreElements()) {

				Pair pair = (Pair) e.nextElement();
				String temp = (String) pair.second;

				try {
					sstemp = new Affinity(temp);

					if (mtemp.superSetOf(sstemp) == true) {

						MutablePBased nodek = createAppNode(temp);

						visObject.addEdge(node, nodek, null, ignoreCase,
								PBasedGraph.TO_NODE, "-1022");

						// Placeholder child; the real branch is built when
						// the node is expanded.
						visObject.addEdge(nodek, TreeAdapter
								.createDummyNode(), null, ignoreCase,
								PBasedGraph.TO_NODE, "-1022");
					}

				} catch (Exception ex2) {
				}

			} // end while

		} catch (Exception ex) {
			function.print("Exception: " + ex);
		}

		return visObject;
	}

	/**
	 * Runs before a node opens: if its first child is the dummy, the dummy is removed and the
	 * node's -1032 affinity is used to fetch query descriptions from the provider and build the
	 * branch; later expansions find real children and do nothing.
	 */
	public void willExpand(CollapseExpandEvent event)
			throws ExpandVetoException {

		// Targets other than a TreePath are ignored.
		Object nodePath = event.getTarget();

		if (nodePath instanceof TreePath) {

			PBasedTree visObject = (PBasedTree) ((TreeAdapter) event
					.getAdapter()).getModel();
			visObject.getRootNode();

			Object firstChild = ((TreePath) nodePath)
					.getLastPathComponent();

			if (firstChild instanceof PBased) {

				Object dummy = visObject.childNodeAt(firstChild, 0);
				boolean isDummy = TreeAdapter.isDummyNode(dummy);

				if (isDummy == true) {

					UIFeedbackMgr.setForegroundBusy(getClientPane(),
							true, true, false);

					// The dummy is removed before building, so the node ends up with only real
					// children.
					visObject.removeNode(dummy);
					String affinityDescriptor = (String) ((PBased) firstChild)
							.getProperty("-1032");

					this.buildQueryTreeBranch(provider
							.getQueryDescriptions(affinityDescriptor),
							visObject, (MutablePBased) firstChild);

					UIFeedbackMgr.setForegroundBusy(getClientPane(),
							false, true, false);
				}

			} // end if

		}
	}

	public void willCollapse(CollapseExpandEvent event) {
		;
	}

	public void hasExpanded(CollapseExpandEvent event) {
		;
	}

	public void hasCollapsed(CollapseExpandEvent event) {
		;
	}

	public void moreSelected(CollapseExpandEvent event) {
		;
	}

	// ==== This section holds ModelListener interface methods ====

	public void modelSelected(ModelEvent event) {

		// Main selection handler. A query node (has -1032 and -1021, with -1021 not AGENT) gets a
		// rebuilt description panel with tabs loaded from its definition; any other node gets the
		// help panel and disables the copy, delete and Apply controls. The chosen panel replaces
		// presentation slot 1 and the busy state is cleared.
		TreeAdapter v = null;

		this.selectedNode = event.getModel();

		v = this.getNavigatorAdapter();
		// The popup stays off unless the node is a query and the user may modify queries.
		v.setPopupEnabled(false);

		UIFeedbackMgr.setForegroundBusy((Component) v
				.getComponent(), true, true, false);
		UIFeedbackMgr.setForegroundBusy(this.panel, true, true,
				false);

		if (this.selectedNode != null) {
			PanelAdapter adapter = null;

			if (this.selectedNode
					.containsProperty("-1032")
					&& this.selectedNode
							.containsProperty("-1021")
					&& !this.selectedNode
							.getProperty("-1021")
							.equals("AGENT")) {

				if (UserManager.getCurrentUser()
						.isPermitted(
								"KFW/QUERY/*/MODIFY") == true) {
					this.createAnother.setEnabled(true);
					this.deleteQuery.setEnabled(true);

					v.setPopupEnabled(true);

				}

				if (this.queryDescPanel != null) {
					this.queryDescPanel.cleanup();
				}

				// A new description panel is built for every selection, after the previous one is
				// cleaned up.
				this.queryDescPanel = new PanelAdapter();
				this.queryDescPanel.setSplittable(false);

				JPanel piv = new JPanel();

				piv.setLayout(new BoxLayout(piv, BoxLayout.Y_AXIS));
				piv.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

				this.queryDescPanel.addComponent(piv);

				piv.add(this.createDescriptionArea());
				piv.add(this.createLastModArea());

				// Custom-SQL queries (-2505 true) get the SQL text area as the specification tab;
				// others get the grid, and rawSQL is set to null so saveQuery does not handle them
				// as SQL queries.
				this.tabbedPane = new JTabbedPane();

				Boolean customSql = null;
				if (selectedNode != null) {
					customSql = (Boolean) selectedNode.getProperty(
							"-2505", new Boolean(false));
				}

				if (customSql != null && customSql) {
					tabbedPane.addTab(ResString.getString("SPECIFICATION"),
							createCustomSQLArea());
				} else {
					tabbedPane.addTab(ResString.getString("SPECIFICATION"),
							createSpecificationArea());
					if (rawSQL != null) {
						rawSQL = null;
					}
				}

				String qd = "";
				if (this.selectedNode != null) {
					qd = (this.selectedNode
							.getProperty("-1020")).toString();
				}

				// Loads the definition by the node's -1020 id; on failure or a null result the
				// unsaved newQuery is used, which is how a query made by createQuery is shown.
				try {
					try {
						queryDefinition = QueryPanel
								.getQuery(piv, qd, "-1039");
					} catch (Exception ex) {
						queryDefinition = null;
					}

					if (queryDefinition == null) {
						queryDefinition = newQuery;
					}

					// scrub the query values
					MutablePBased qSpec = (MutablePBased) queryDefinition
							.getProperty("-1039");
					// Formula values are scaled here without quote stripping; saveQuery reverses
					// this with unscale and quote stripping before sending, so the two scrubber
					// calls must stay paired.
					if (qSpec != null) {
						Object formula = qSpec
								.getProperty("-17007");
						if (formula != null && formula instanceof Sequence) {
							queryValueScrubber.doScale(true);
							queryValueScrubber.doQuoteStrip(false);

							qSpec.putProperty("-17007",
									ExpressionHelper.scrubFormula(
											queryValueScrubber,
											(Sequence) formula));
							queryDefinition.putProperty(
									"-1039", qSpec);
						}
					}

					// Snapshot taken after scrubbing and before any edits, so saveQuery compares
					// against the same scaled formula the user sees.
					setServerProps(queryDefinition);

					// The grid is editable only with modify permission and an editable definition;
					// isQueryEditable also records its result in the isEditable field.
					if (this.editGrid != null && customSql == false) {

						if (UserManager
								.getCurrentUser()
								.isPermitted(
										"KFW/QUERY/*/MODIFY") == true
								&& isQueryEditable(this.queryDefinition) == true) {

							this.editGrid.setModel(queryDefinition, true);
						} else {

							this.editGrid.setModel(queryDefinition, false);

						}

						this.gridPane
								.setEditingObjectName(queryDefinition
										.getProperty("-1022",
												"-1020").toString());

						this.gridPane.setGridRowHeader(
								2, true);

						this.editGrid.render();

					}
					// For custom SQL, the stored -2506 text fills the area, which is made
					// read-only without permission or when the definition is not editable.
					if (customSql == true) {
						MutablePBased sqlSpec = null;
						if (this.queryDefinition != null) {
							sqlSpec = (MutablePBased) this.queryDefinition
									.getProperty("-1039");
						}
						if (sqlSpec != null) {
							String sql = (String) sqlSpec
									.getProperty("-2506");
							if (sql != null) {
								rawSQL.setText(sql);
							}
							if (UserManager
									.getCurrentUser()
									.isPermitted(
											"KFW/QUERY/*/MODIFY") == false
									|| isQueryEditable(this.queryDefinition) == false) {
								rawSQL.setEditable(false);
							}
						}
					}

				}

				catch (Exception ex) {
				}

				// Two similar names are in play: customSQL comes from -2018 on the node, customSql
				// from -2505.
				boolean customSQL = ((Boolean) selectedNode.getProperty(
						"-2018", new Boolean(false)))
						.booleanValue();

				// For the AFF_CMS affinity, a grid definition gets -2019 '*HUB' and -2018 true;
				// for any other affinity a grid query without -2019 gets '$THRUNODE$'. For AFF_CMS
				// customSQL always ends true, which keeps the results-source tab out below.
				if (((String) this.selectedNode
						.getProperty("-1032"))
						.equals(AFF_CMS)) {

					if (customSQL == false) {
						customSQL = new Boolean(true);
						if (this.queryDefinition != null
								&& customSql == false) {
							MutablePBased hubSpec = (MutablePBased) this.queryDefinition
									.getProperty("-1039");
							hubSpec.putProperty("-2019",
									"*HUB");
							hubSpec.putProperty("-2018",
									customSQL);

							this.queryDefinition.putProperty(
									"-1039", hubSpec);
						}

					}
				} else if (customSql == null || customSql == false) {
					MutablePBased autoSpec = (MutablePBased) this.queryDefinition
							.getProperty("-1039");
					String str = (String) autoSpec
							.getProperty("-2019");
					if (str == null || str.length() == 0) {
						str = "$THRUNODE$";
						autoSpec.putProperty("-2019",
								str);
						this.queryDefinition.putProperty(
								"-1039", autoSpec);
					}
				}

				// The results-source tab appears only when the panel is wanted, customSQL is false
				// and the query uses the default data source; prepDistribution then fills it.
				if (customSQL == false && showQueryResultPanel == true) {
					if (isDefaultDataSource(queryDefinition) == true) {
						this.queryResultsSourceArea = this.createQueryResultsSourceArea();
						tabbedPane.addTab(bundle.getString("KFWc0091"),
								this.queryResultsSourceArea);
						prepDistribution();
					}

				}
				tabbedPane.addChangeListener(this);
				piv.add(tabbedPane);

				this.updateDatasourceLabel();

				this.queryDesc
						.setText((String) this.selectedNode
								.getProperty("-1023", ""));

				if (UserManager.getCurrentUser()
						.isPermitted(
								"KFW/QUERY/*/MODIFY") == true
						&& isQueryEditable(this.queryDefinition) == true) {
					this.queryDesc.setEditable(true);
				} else {
					this.queryDesc.setEditable(false);

				}

				// A definition whose -2026 is 'D' cannot be deleted, even with permission.
				if (isAllowedForDeletion() == false) {
					this.deleteQuery.setEnabled(false);
				}

				JPanel buttons = new JPanel();
				buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
				buttons.setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 4));

				this.addAttr = new JButton(ResString.getString("ADDATTR"));
				this.advanced = new JButton(ResString.getString("ADVANCED"));

				// Add attribute and Advanced work only for grid queries that are editable with
				// modify permission; the button row itself is added only for non-SQL queries.
				if (UserManager.getCurrentUser()
						.isPermitted(
								"KFW/QUERY/*/MODIFY") == true
						&& customSql == false) {

					if (isQueryEditable(this.queryDefinition) == true) {
						this.addAttr.setEnabled(true);
						this.advanced.setEnabled(true);
					} else {
						this.addAttr.setEnabled(false);
						this.advanced.setEnabled(false);
					}

				} else {
					this.addAttr.setEnabled(false);
					this.advanced.setEnabled(false);
				}
				if (UserManager.getCurrentUser()
						.isPermitted(
								"KFW/QUERY/*/MODIFY") == true
						&& isQueryEditable(this.queryDefinition) == true) {
					this.getButtonPanel().setEnabled(
							APPLY, true);
				} else {
					this.getButtonPanel().setEnabled(
							APPLY, false);
				}

				buttons.add(Box.createHorizontalGlue());
				buttons.add(this.addAttr);
				buttons.add(Box.createHorizontalStrut(6));
				buttons.add(this.advanced);
				buttons.add(Box.createVerticalGlue());

				if (customSql == false) {
					piv.add(buttons);

				}

				// New listeners are attached each time because the buttons themselves are
				// recreated on each selection.
				this.addAttr.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addAttribute();
					}
				});

				this.advanced.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						advancedOptions();
					}
				});

				// Runs after the isQueryEditable calls above, which set the field it reads.
				setQueryStatus();

				// Fixes the description area's minimum to its three-row preferred size so the
				// layout cannot squeeze it smaller.
				this.queryDesc.setRows(3);
				Dimension dim = this.queryDesc
						.getPreferredScrollableViewportSize();
				this.queryDesc.setMinimumSize(dim);
				this.queryDesc.setSize(dim);
				this.lastModUser.setText((String) this.selectedNode
						.getProperty("-1041", ""));
				// -1040 is parsed as a timestamp and shown in the day-of-week format; if parsing
				// fails, the raw trimmed text is shown.
				String timeString = ((String) this.selectedNode
						.getProperty("-1040", "")).trim();
				if (timeString.length() > 0) {
					StringBuffer sb = new StringBuffer();
					try {
						Date d = FW_Utility
								.calendarFromCTTimeStamp(timeString, false).getTime();
						sb.append(FW_Utility.dFormatDOW.format(d));
						timeString = sb.toString();
					} catch (Exception ex) {
						// ok
					}

				}
				this.lastModDate.setText(timeString);

				PBasedModel nonGridModel = queryDefinition;

				if (this.editGrid != null) {
					PBasedModel testModel = editGrid.getModel();
					if (testModel != null && nonGridModel != null) {

						testModel.putProperty("-1001",
								nonGridModel);

					}
				}

				this.selectedQuery = (PBasedModel) this.selectedNode;

				adapter = this.queryDescPanel;
				this.queryHelperPanel = null; // remove the helper panel...

			} else {

				this.createAnother.setEnabled(false);
				this.deleteQuery.setEnabled(false);

				this.getButtonPanel().setEnabled(APPLY,
						false);

				this.queryHelperPanel = createHelperPanel(
						ResString.getString("QUERYHELPER"),
						HelpManager.idToURL("kfw.dialog.selectquery"));

				this.selectedQuery = null;

				adapter = this.queryHelperPanel;

			}

			// Replaces whatever is in presentation slot 1 and lays the dialog out again.
			this.removePresentationAdapter(this.getPresentationAdapter(1));
			this.setPresentationAdapter(adapter, 1);
			((JComponent) adapter.getLayoutComponent())
					.setMinimumSize(QuerySelectionDialog.minimumDim);
			this.layout(true);

		} // end if selectedNode

		UIFeedbackMgr.setForegroundBusy((Component) v
				.getComponent(), false, true, false);
		UIFeedbackMgr.setForegroundBusy(this.panel, false, true,
				false);
	}

	/**
	 * Chooses implicit or explicit distribution from the context's assigned list: no list, or
	 * exactly one '*IMPLICIT' entry, means implicit; anything else is explicit followed by a Show
	 * All refresh. The cached implicit nodes are dropped first so the next getImplicitNodes call
	 * asks the server again. Example: ['SYS_A', 'SYS_B'] has size 2, so explicit mode is used.
	 */
	private void prepDistribution() {

		if (this.queryDistributionPanel != null) {

			boolean implicitUsed = false;
			Array tempAssigned = this.getCurrentAssignedList();
			if (this.heldImplicitNodes != null) {
				this.heldImplicitNodes.clear();
				this.heldImplicitNodes = null;
			}

			if (tempAssigned == null) {

				implicitUsed = true;

			} else {

				if (tempAssigned.size() != 1) {

					implicitUsed = false;

				} else {

					if (tempAssigned.front().equals("*IMPLICIT")) {

						implicitUsed = true;

					} else {

						implicitUsed = false;

					}
				}
			}

			if (implicitUsed == true) {

				implicitSelectionMode(false);

			} else {

				explicitSelectionMode(tempAssigned, false);

				// After creating the query with the explicit lists, need
				// to update the CPanel with the
				// proper state -- Show All.

				showAllForApplication(true);

			}

		}

	}

	//	 ******* handle tab changes *****************************
	public void stateChanged(ChangeEvent event) {

		// Identity check against the tab panel made by createQueryResultsSourceArea.
		if (tabbedPane.getSelectedComponent() == queryResultsSourceArea) {
			addAttr.setVisible(false);
			advanced.setVisible(false);
		} else {
			addAttr.setVisible(true);
			advanced.setVisible(true);
		}
	}

	// ************* Add attribute button
	// ***********************************************************
	private void addAttribute() {
		// The button stays disabled while the column is inserted, and any open cell edit is
		// stopped before the grid changes.
		addAttr.setEnabled(false);
		editGrid.stopCellEditing();
		editGrid.addAttInProgress(true);
		editGrid.insertTableCol(false);
		editGrid.addAttInProgress(false);
		addAttr.setEnabled(true);
	}

	// ************* Advanced button
	// ***********************************************************
	private void advancedOptions() {

		// Before opening the advanced dialog, a definition without -1028 gets -16002 built from
		// the grid attribute matching its -1032 affinity: 'SCHEMA.attr' when a -16030 value
		// exists, else the bare -16002 value, so -16030 'abc' and -16002 'TABLE1' give
		// 'ABC.TABLE1'. A default data source also gets default constraints, and -1028 becomes the
		// upper-cased -16030 value. Any failure skips the dialog.
		try {

			if (queryDefinition
					.getProperty("-1028") == null) {
				Vector vtemp = editGrid.getAttributes();
				String temp = (String) queryDefinition
						.getProperty("-1032");
				String str = (String) getAttributeProperty(
						"-16030", vtemp, temp);
				String attr = (String) getAttributeProperty(
						"-16002", vtemp, temp);

				Array array = new Array();
				if (str != null && str.length() > 0) {
					array.add(str.toUpperCase() + "." + attr);
				} else {
					array.add(attr);
				}
				MutablePBased qSpec = (MutablePBased) queryDefinition
						.getProperty("-1039");
				if (array != null && qSpec != null) {

					qSpec.putProperty("-16002", array);
				}

				if (isDefaultDataSource(queryDefinition)) {
					String name = (String) array.at(0);
					if (name == null) {
						name = attr;
					}
					Array pConstraints = getDefaultParmaConstraint(name);
					if (pConstraints != null) {
						qSpec.putProperty("-17025",
								pConstraints);
					}
				}

				queryDefinition.putProperty("-1039", qSpec);
			}

			if (queryDefinition
					.getProperty("-1028") == null) {
				String str = (String) getAttributeProperty(
						"-16030", editGrid
								.getAttributes(), (String) queryDefinition
								.getProperty("-1032"));
				if (str != null) {
					queryDefinition.putProperty("-1028", str
							.toUpperCase());
				}
			}

			AdvancedQueryOptionsDialog cqao = new AdvancedQueryOptionsDialog(
					WindowAdapter.getFrame((Container) panel),
					queryDefinition, bundle.getString("KFWc0098k"));

			cqao.run();

		} catch (Exception ex) {
		}
	}

	/**
	 * Action codes of the query tool bar buttons.
	 */
	public interface Action {

		/**
		 * Codes compared in actionPerformed(ActionAdapterEvent) and given to the toolbar actions
		 * in buildToolBar.
		 */
		final static int QUERYCREATE = 5000;
		final static int QUERYCREATEANOTHER = 5005;
		final static int QUERYDELETE = 5010;

	} // end interface Action

	/**
	 * Static, so it is shared by every dialog instance; cleanup clears and drops it.
	 */
	static PBasedTree treeModel = null;

	private PBasedPanelDataPool queryDataPool = null;

	public static PBasedTree getTreeModel() {
		return treeModel;
	}

	/**
	 * Decides editability and stores it in the isEditable field, which isQueryEditable() and
	 * saveQuery read. The result is false when -1036 is false, when the decomposed formula is not
	 * editable, or when a non-default data source is used without custom SQL. As a side effect, a
	 * formula using FIRST( or LAST( gets its function predicate saved under -17032 if not already
	 * there.
	 */
	public boolean isQueryEditable(PBasedModel queryD) {

		Object formula = null;
		ExpressionDefinition def;

		MutablePBased qSpec = (MutablePBased) queryD
				.getProperty("-1039");
		if (qSpec.containsProperty("-1036")) {
			isEditable = ((Boolean) qSpec
					.getProperty("-1036"))
					.booleanValue();

		} else {
			isEditable = true;
		}
		if (isEditable == false) {
			return isEditable;
		}

		formula = qSpec.getProperty("-17007");
		if (formula != null && formula instanceof Sequence) {

			def = ExpressionHelper.decomposeFormula((Sequence) formula,
					false);

			if (def.isEditable() == false) {
				isEditable = false;
			}

			if (((def != null && def.toString().indexOf(LAST_FUNCTION + "(") > -1) || (def != null && def
					.toString().indexOf(FIRST_FUNCTION + "(") > -1))
					&& qSpec
							.containsProperty("-17032") == false) {
				qSpec.putProperty("-17032",
						extractFirstLastFunction((Sequence) formula));
			}

		}

		if (isDefaultDataSource(queryD) == false) {
			Boolean customSQL = (Boolean) queryD.getProperty(
					"-2505", new Boolean(false));
			if (customSQL != null && customSQL.booleanValue() == false) {
				isEditable = false;
			}
		}

		return isEditable;
	}

	/**
	 * Depth-first search of a formula for predicate text under -17017 containing 'LAST(' or
	 * 'FIRST(', descending into nested -17007 groups; the last match found wins and null means
	 * none. Example: predicates 'A', 'LAST(B)' and a group holding 'FIRST(C)' give 'FIRST(C)'.
	 */
	public static String extractFirstLastFunction(Sequence formula) {

		String temp = null;
		String attribute = null;

		MutablePBased query;

		Enumeration e2 = formula.elements();
		if (e2 != null) {
			while (e2.hasMoreElements()) {

				query = (MutablePBased) e2
						.nextElement();

				Sequence tempFormula = (Sequence) query
						.getProperty("-17007");
				if (tempFormula != null) {
					temp = extractFirstLastFunction(tempFormula);
					if (temp != null) {
						attribute = temp;
					}

				} else {

					temp = (String) query
							.getProperty("-17017");

					if (temp != null
							&& ((temp.indexOf(LAST_FUNCTION + "(") > -1) || (temp
									.indexOf(FIRST_FUNCTION + "(") > -1))) {

						attribute = temp;
					}

				}

			}
		}

		return attribute;
	}

	/**
	 * Appends an AND predicate comparing columnName EQ to the STRING value '1' to queryD's -17007
	 * formula, after every existing leaf predicate has been given a connector, and stores the
	 * result rewrapped through mapFormulaToPBasedArray. saveQuery uses it to put the -17032
	 * first/last function back into the formula before sending.
	 */
	public void addFunctionToFormula(PBasedModel queryD, String columnName) {

		PropertySet elem = new PropertySet();
		Sequence formula = null;

		elem.putProperty("-17008", "AND");
		elem.putProperty("-17016", "VALUE");
		elem.putProperty("-17017", columnName);
		elem.putProperty("-17018", "EQ");
		elem.putProperty("-17024", "STRING");
		elem.putProperty("-17019", "1");

		// When queryD has no formula, addPredicateConnector fails on null; that is ignored and a
		// new one-element Array is used below.
		try {
			formula = (Sequence) queryD
					.getProperty("-17007");
			addPredicateConnector(formula);

		} catch (Exception ex) {
		}

		if (formula != null) {
			formula.add(elem);
		} else {

			formula = new Array();
			formula.add(elem);
		}

		queryD.putProperty("-17007", mapFormulaToPBasedArray(formula));

	}

	/**
	 * Gives every leaf predicate without -17008 the connector AND, descending into nested -17007
	 * groups; existing connectors are kept.
	 */
	public void addPredicateConnector(Sequence formula) {

		MutablePBased query;
		Sequence tempFormula = null;

		Enumeration e2 = formula.elements();
		if (e2 != null) {
			while (e2.hasMoreElements()) {

				query = (MutablePBased) e2.nextElement();

				tempFormula = (Sequence) query
						.getProperty("-17007");
				if (tempFormula != null) {
					addPredicateConnector(tempFormula);
				} else {

					if (query.containsProperty("-17008") == false) {
						query.putProperty(
								"-17008", "AND");

					}

				}

			}

		}
	}

	/**
	 * mustSave records whether the last saveQuery found changes; isEditable holds the last result
	 * of isQueryEditable(PBasedModel); isSuccessful is saveQuery's result.
	 */
	private boolean mustSave;
	private boolean isEditable;
	private boolean isSuccessful;
	private boolean showQueryResultPanel;
	private boolean showAllAllowedQueries;
	private GridCellComposite gridPane;
	private QueryTableAdapter editGrid;
	ActionAdapter createNew;
	private ActionAdapter createAnother;
	private ActionAdapter deleteQuery;
	/**
	 * Handler of queryDistributionPanel; the dialog registers as its listener and removes itself
	 * before the panel is replaced or cleaned up.
	 */
	private QueryResultsSourcePanelHandler qrsPanelHandler;
	private QueryListProvider provider;

	/**
	 * Shared scrubber reconfigured before each use: scale on load in modelSelected, unscale with
	 * quote stripping in saveQuery.
	 */
	private QueryValueScrubber queryValueScrubber = new QueryValueScrubber();

	// pull size components
	private JRadioButton allRows;
	private JRadioButton rowSpec;
	private JRadioButton dfltRows;
	private JTextField localPullSize;
	private JLabel pullDefault;
	private JButton editList;

	// Listeners for PullSize
	private PullSizeListener pullSizeListener = null;
	private PullSizeKeyListener pullSizeKeyListener = null;
	private Array appMap = null;
	/**
	 * Collator comparison passed with the -1022 key to the addEdge calls that build the query
	 * tree.
	 */
	private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

	/**
	 * Reports the flag from the last saveQuery; it is set true on entry, so it is also true when
	 * the custom-SQL checks reject the save before any comparison.
	 */
	public boolean isQueryChanged() {
		return mustSave;
	}

	/**
	 * Returns the value recorded by the last isQueryEditable(PBasedModel) call, not a fresh check.
	 */
	public boolean isQueryEditable() {
		return isEditable;
	}

	public void modelOpened(ModelEvent event) {
	}

	// Upper and lower case are allowed.
	public boolean isCustomSQLValid(String rawSQL) {
		// Accepts text whose trimmed, lower-cased form starts with 'select': '  Select * from t'
		// passes, 'with x as (...)' does not.
		return rawSQL.toLowerCase().trim().startsWith(SELECT_CLAUSE);
	}

	/**
	 * True as soon as any column name contains '(': ['A', 'COUNT(B)'] gives true, ['A', 'B']
	 * false, and an empty array false.
	 */
	public boolean isColumnFunctionUsed(Array columns) {

		boolean isUsed = false;
		int index = -1;
		Enumeration e = columns.elements();
		while (e.hasMoreElements()) {
			String column = (String) e.nextElement();

			// check if there are functions
			index = column.indexOf("(");
			if (index >= 0) {
				isUsed = true;
				break;
			}
		}
		return isUsed;
	}

	// Upper and lower case are allowed.
	public String extractTableName(String rawSQL) {
		// Returns the single table named after FROM, in its original case, or null when the
		// statement has a JOIN token, has no FROM, or lists a second table. The first pass scans
		// for 'join'; the second tracks where each token ends so the table token is found after
		// FROM in the lower-cased text and cut from rawSQL. Example: 'SELECT a, b FROM Sch.Tab
		// WHERE x = 1' gives 'Sch.Tab'; 'select a from t1 , t2' gives null.
		String str = rawSQL.toLowerCase();
		String tableName = null;

		// Joins are not supported

		StringTokenizer st = new StringTokenizer(str);
		while (st.hasMoreTokens()) {
			if ((st.nextToken(DELIM)).equals(JOIN_CLAUSE) == true) {
				return tableName;
			}
		}

		// do a second pass to retrieve the tableName if no joins
		st = new StringTokenizer(str);
		int from = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken(DELIM);
			// where the token ends: the table name is looked for after the FROM
			from = str.indexOf(token, from) + token.length();
			if (token.equals(FROM_CLAUSE) == true) {
				// Passing a delimiter set to nextToken also makes it the tokenizer's set for later
				// calls, so the WHITE_SPACE_DELIM call below returns a comma as its own token.
				String temp = st.nextToken(DELIM);
				int index = str.indexOf(temp, from);
				tableName = rawSQL.substring(index, index + temp.length());

				// check for more tables
				if (st.hasMoreTokens()
						&& st.nextToken(WHITE_SPACE_DELIM).equals(",")) {
					tableName = null;
				}
				break;
			}
		}

		return tableName;
	}

	/**
	 * False only when the definition's spec has -2026 equal to 'D'; a missing definition or spec
	 * allows deletion.
	 */
	public boolean isAllowedForDeletion() {

		boolean isAllowed = true;

		MutablePBased qSpec = null;

		if (this.queryDefinition != null) {
			qSpec = (MutablePBased) this.queryDefinition
					.getProperty("-1039");

			if (qSpec != null) {

				if (qSpec.getProperty("-2026").equals("D")) {

					isAllowed = false;
				}
			}
		}

		return isAllowed;
	}

	/**
	 * Accepts 1 to 32 characters; after upper-casing, the first must be a letter, inner ones
	 * letters, digits, underscore or space, and the last a letter or digit. 'my query_1' passes,
	 * 'Q_' fails on its last character, '1Q' on its first, and 'Q' passes because the inner loop
	 * is empty. Null or empty names fail.
	 */
	private boolean validateQueryName(String queryName) {

		boolean isValid = false;
		if (queryName != null && queryName.length() > 0
				&& queryName.length() <= 32) {

			// convert all alpha to upper case in order to simplify search
			String str = queryName.toUpperCase();
			int len = str.length();
			if (ALPHA.indexOf(str.charAt(0)) >= 0) {
				isValid = true;
				for (int i = 1; i < len - 1; i++) {
					if (ALPHA_NUMERIC_SPECIAL.indexOf(str.charAt(i)) < 0) {
						isValid = false;
						break;
					}
				}
				// the last character may not be a special character
				if (ALPHA_NUMERIC.indexOf(str.charAt(len - 1)) < 0) {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Builds serverProps from the definition as loaded: description, the expression string from a
	 * throwaway QueryTableAdapter, the first/last function, the -17025, -2550 and -2552 arrays
	 * rewrapped, the -16003 sequence and the -2506 and -2019 strings. saveQuery builds newProps
	 * with matching keys; a key present only in newProps always counts as a change, so both lists
	 * must stay aligned.
	 */
	private void setServerProps(PBasedModel queryModel) {

		Object formula = null;
		Array temp = null;
		Sequence obj = null;
		ExpressionDefinition def;
		String expression = null;
		String str = null;
		QueryTableAdapter qta = null;

		serverProps = new PropertySet();
		MutablePBased qSpec = (MutablePBased) queryModel
				.getProperty("-1039");
		serverProps.putProperty("-1023", queryModel
				.getProperty("-1023"));

		// Failures in the expression or formula part are ignored, leaving those keys out of the
		// snapshot.
		try {
			qta = (QueryTableAdapter) QueryTableAdapter.make();
			qta.setModel(queryModel, false);

			expression = qta.buildExpressionString(true,
					0, 0);
			if (expression != null && expression.toString().length() > 0) {
				serverProps.putProperty("-17013",
						expression);
			}

			formula = qSpec
					.getProperty("-17007");
			if (formula != null && formula instanceof Sequence) {

				def = ExpressionHelper.decomposeFormula((Sequence) formula,
						false);

				if ((def != null && def.toString().indexOf(LAST_FUNCTION + "(") > -1)
						|| def.toString().indexOf(
								FIRST_FUNCTION + "(") > -1) {
					serverProps.putProperty("-17032",
							extractFirstLastFunction((Sequence) formula));
				} else {
					serverProps.putProperty("-17032", "");
				}
			}

		} catch (Exception ex) {
		}

		temp = (Array) qSpec
				.getProperty("-17025");
		if (temp != null) {
			serverProps.putProperty("-17025",
					new PBasedArray(temp));
		}

		temp = (Array) qSpec
				.getProperty("-2550");
		if (temp != null) {
			serverProps.putProperty("-2550",
					new PBasedArray(temp));
		}

		temp = (Array) qSpec
				.getProperty("-2552");
		if (temp != null) {
			serverProps.putProperty("-2552",
					new PBasedArray(temp));
		}

		obj = (Sequence) qSpec
				.getProperty("-16003");

		if (obj != null) {

			serverProps.putProperty("-16003",
					obj);
		}

		str = (String) qSpec.getProperty("-2506");
		if (str != null) {
			serverProps.putProperty("-2506", str);
		}

		str = (String) qSpec.getProperty("-2019");
		if (str != null) {
			serverProps.putProperty("-2019", str);
		}

	} // end setServerProps

	/**
	 * Validates and sends the edited definition. It first rejects empty or non-SELECT custom SQL,
	 * then builds newProps from the current edits and compares it with the serverProps snapshot; a
	 * save runs when something differs, when a grid query's snapshot lacked an expression string,
	 * or when an unsaved newQuery exists. The spec is then normalised and checked, and, only when
	 * isEditable, written by createQueryDefinition for an empty -1020 or putQueryDefinition
	 * otherwise, with the stored description's -1027 copied onto this.model. Returns false on a
	 * failed check or an exception.
	 */
	public boolean saveQuery(PBasedModel newQueryIn) {

		MutablePBased formula = null;
		PropertySet newProps = null;
		String attribute = null;
		Array array = null;

		if (newQueryIn == null) {
			throw new NullPointerException();
		}
		mustSave = true;
		isSuccessful = true;

		UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true,
				false);

		// check the following conditions for custom sql
		if (this.rawSQL != null) {
			if (this.rawSQL.getText().trim().length() == 0) {
				isSuccessful = false;
				return isSuccessful;
			} else {
				if (isCustomSQLValid(this.rawSQL.getText()) == false) {
					JOptionPane.showMessageDialog(null, bundle
							.getString("KFWc0098r"), bundle
							.getString("KFWc0098s"),
							JOptionPane.ERROR_MESSAGE);
					isSuccessful = false;
					return isSuccessful;
				}
			}
		}
		try {
			newProps = new PropertySet();

			try {

				if (this.editGrid != null) {
					this.editGrid.updateStateFromComponent();
				}

				MutablePBased qSpec = (MutablePBased) newQueryIn
						.getProperty("-1039");
				if (qSpec != null) {

					// A stored first/last function is moved into the formula through
					// addFunctionToFormula and recorded in newProps; without one, newProps gets an
					// empty string, matching a snapshot that holds ''.
					if (qSpec
							.containsProperty("-17032")) {
						// move the first/last function into the formula
						// before the server call
						attribute = (String) qSpec
								.getProperty("-17032");
						if (attribute != null) {

							this.addFunctionToFormula(newQueryIn, attribute);
							qSpec
									.removeProperty("-17032");
							newProps.putProperty(
									"-17032", attribute);
						}
					} // end if

					else {
						newProps.putProperty("-17032",
								"");
					}
					String tableDef;

					if (this.editGrid != null) {
						tableDef = editGrid.buildExpressionString(true,
								0, 0);
						if (tableDef != null) {
							newProps.putProperty(
									"-17013", tableDef);
						}

					} // end if tableDef

					array = (Array) qSpec
							.getProperty("-17025");
					if (array != null) {
						newProps.putProperty(
								"-17025",
								new PBasedArray(array));
					}

					array = (Array) qSpec
							.getProperty("-2550");
					if (array != null) {
						newProps.putProperty("-2550",
								new PBasedArray(array));
					}

					array = (Array) qSpec
							.getProperty("-2552");
					if (array != null) {
						newProps.putProperty("-2552",
								new PBasedArray(array));
					}

					// Visible columns from the grid, compared with the snapshot's -16003 sequence.
					array = buildVisibilityArray();
					if (array != null) {

						newProps.putProperty(
								"-16003", array);

					}

					if (this.rawSQL != null) {

						newProps
								.putProperty("-2506", this.rawSQL
										.getText().trim());

					}

					String autoTemp = (String) qSpec
							.getProperty("-2019");
					if (autoTemp != null) {
						newProps
								.putProperty(
										"-2019",
										autoTemp);
					}

				}

				newProps
						.putProperty(
								"-1023",
								this.queryDesc
										.getText());

				// checkPropertySet walks the keys of newProps, so every value built above is
				// compared with the snapshot.
				mustSave = checkPropertySet(serverProps, newProps);

				// A grid query whose snapshot had no expression string is always saved.
				if (((serverProps.getProperty("-17013") == null) && (this.rawSQL == null))) {
					mustSave = true;
				}

			} catch (Exception ex) {
			}

			if ((mustSave == true) || (newQuery != null)) {

				Boolean customSQL = (Boolean) newQueryIn.getProperty(
						"-2505", new Boolean(false));

				MutablePBased qSpec = (MutablePBased) newQueryIn
						.getProperty("-1039");

				if (qSpec != null) {

					if (qSpec
							.containsProperty("-17032")) {
						// move the first/last function into the formula
						// before the server call
						attribute = (String) qSpec
								.getProperty("-17032");
						if (attribute != null) {

							this.addFunctionToFormula(newQueryIn, attribute);
							qSpec
									.removeProperty("-17032");

						}
					} // end if

					// Copies the formula that addFunctionToFormula wrote onto the model itself
					// into the spec.
					formula = (MutablePBased) newQueryIn
							.getProperty("-17007");
					if (formula != null) {
						qSpec.putProperty("-17007", formula);
					}

					if (qSpec
							.getProperty("-17025") instanceof Array) {
						array = (Array) qSpec
								.getProperty("-17025");
						if (array != null) {
							qSpec
									.putProperty(
											"-17025",
											new PBasedArray(array));
						}
					}

					// Empty -2550 and -2552 arrays are removed from the spec rather than stored.
					array = (Array) qSpec
							.getProperty("-2550");
					if (array != null && !array.isEmpty()) {
						qSpec.putProperty("-2550", array);
					} else {
						if (qSpec.containsProperty("-2550")) {
							qSpec.removeProperty("-2550");
						}

					}

					Array groupArray = (Array) qSpec
							.getProperty("-2552");
					if (groupArray != null && !groupArray.isEmpty()) {
						qSpec.putProperty("-2552", groupArray);
					} else {
						if (qSpec.containsProperty("-2552")) {
							qSpec.removeProperty("-2552");
						}

					}

					// syncHistoryOption must run after -2552 has been cleaned, because it checks
					// whether that key exists.
					if (isDefaultDataSource(newQueryIn)) {
						syncHistoryOption(qSpec);
					}

					array = buildVisibilityArray();
					if (array != null) {

						qSpec.putProperty(
								"-16003", array);

					}

					// Two checks for editable grid queries: at least one visible column is
					// required, and with a non-empty -2552 group array at least one column must
					// use a function, while without grouping none may. Example: columns ['A',
					// 'SUM(B)'] without grouping fail; the same columns with grouping pass.
					if (customSQL == false && array.isEmpty()
							&& isEditable == true) {

						JOptionPane.showMessageDialog(null, bundle
								.getString("KFWc0098u"), bundle
								.getString("KFWc0098s"),
								JOptionPane.ERROR_MESSAGE);
						isSuccessful = false;
						return isSuccessful;
					} else {

						if (customSQL == false && isEditable == true) {
							boolean error = true;

							if (groupArray != null && !groupArray.isEmpty()) {
								if (isColumnFunctionUsed(array) == true) {
									error = false;
								}

							} else {
								if (isColumnFunctionUsed(array) == false) {
									error = false;
								}

							}

							if (error == true) {
								JOptionPane.showMessageDialog(null, bundle
										.getString("KFWc0098v"), bundle
										.getString("KFWc0098s"),
										JOptionPane.ERROR_MESSAGE);
								isSuccessful = false;
								return isSuccessful;
							}

						}
					}

					// For custom SQL, the trimmed text is stored, the single table from
					// extractTableName becomes -16002 (an empty string when none) and its schema
					// prefix goes to -1028; -16003 is reset to an empty array. 'Sch.Tab' gives
					// schema 'Sch' and table 'Tab'; 'Tab' gives schema ''.
					if (rawSQL != null) {

						String tableName = null;
						String schemaName = null;
						String sqlText = this.rawSQL.getText().trim();
						if (sqlText != null) {

							qSpec.putProperty("-2506", sqlText);

						} else {
							qSpec.putProperty("-2506", " ");
						}

						array = new Array();

						try {
							tableName = extractTableName(sqlText);
						} catch (Exception ex) {
						}

						schemaName = new String("");

						// split a qualified name into schema and table
						if (tableName != null) {

							if (tableName.indexOf(".") >= 0) {

								schemaName = tableName.substring(0, tableName
										.indexOf("."));
								tableName = tableName.substring(tableName
										.indexOf(".") + 1, tableName.length());

							}
						}

						if (tableName != null) {
							array.add(tableName);
						} else {
							array.add("");
						}

						newQueryIn.putProperty("-1028",
								schemaName);
						qSpec.putProperty("-16002", array);

						qSpec.putProperty("-16003",
								new Array());
					}

					// A grid query without -1028 gets -16002 built from the grid attribute that
					// matches its -1032 affinity, as in advancedOptions, plus default constraints
					// when it uses the default data source.
					if (newQueryIn.getProperty("-1028") == null
							&& customSQL == false) {
						Vector vtemp = editGrid.getAttributes();
						String temp = (String) newQueryIn
								.getProperty("-1032");
						String str = (String) getAttributeProperty(
								"-16030", vtemp, temp);
						String attr = (String) getAttributeProperty(
								"-16002", vtemp, temp);

						array = new Array();
						if (str != null && str.length() > 0) {
							array.add(str.toUpperCase() + "." + attr);
						} else {
							array.add(attr);
						}

						qSpec.putProperty("-16002", array);

						if (isDefaultDataSource(newQueryIn)) {
							String name = (String) array.at(0);
							if (name == null) {
								name = attr;
							}
							Array pConstraints = getDefaultParmaConstraint(name);
							if (pConstraints != null) {

								qSpec.putProperty(
										"-17025",
										new PBasedArray(pConstraints));
							}
						}

					} // end if schema is null
				} // qSpec

				// applies to save and create query
				if (newQueryIn
						.getProperty("-1028") == null
						&& customSQL == false) {
					String str = (String) getAttributeProperty(
							"-16030", editGrid
									.getAttributes(), (String) newQueryIn
									.getProperty("-1032"));
					if (str != null) {
						newQueryIn.putProperty("-1028", str
								.toUpperCase());
					}
				}

				// The first visible column's attribute -16031 value, when present, is stored as a
				// one-element -2023 array.
				if (customSQL == false) {
					Array visibility = (Array) qSpec.getProperty("-16003");
					if (visibility != null && !visibility.isEmpty()) {
						Enumeration e = visibility.elements();
						if (e != null && e.hasMoreElements()) {
							String nodeType = (String) Attribute.getAttribute(
									(String) e.nextElement()).getProperty("-16031");
							if (nodeType != null && nodeType.length() > 0) {
								Array typeArray = new Array();
								typeArray.add(nodeType);
								qSpec.putProperty("-2023", typeArray);
							}
						}
					}
				}

				// Reverses the scaling done in modelSelected and strips quotes before the formula
				// is sent.
				Object obj = qSpec
						.getProperty("-17007");
				if (obj != null && obj instanceof Sequence) {
					queryValueScrubber.doUnscale(true);
					queryValueScrubber.doQuoteStrip(true);
					qSpec.putProperty(
							"-17007", ExpressionHelper.scrubFormula(
									queryValueScrubber, (Sequence) obj));
				}

				newQueryIn
						.putProperty("-1039", qSpec);

				newQueryIn
						.putProperty(
								"-1023",
								this.queryDesc
										.getText());

				if (isEditable == true) {

					// An empty -1020, as set by createQuery, means the query was never stored, so
					// it is created; otherwise the stored one is replaced.
					if (newQueryIn.getProperty("-1020") == "") {
						this.createQueryDefinition(
								(String) newQueryIn
										.getProperty("-1022"),
								newQueryIn);

					} else {
						this.putQueryDefinition((String) newQueryIn
								.getProperty("-1022"),
								newQueryIn);

					}

					PBasedModel model2 = this
							.getQueryDescription((String) newQueryIn
									.getProperty("-1020"));

					this.model.putProperty("-1027", model2
							.getProperty("-1027"));

				}

			} // end if

			isSuccessful = true;

		} catch (Exception ex) {

			isSuccessful = false;
			Toolkit.getDefaultToolkit().beep();
			if (ex instanceof IllegalStateException) {
				setStatus(ex.getMessage());
			} else {
				setStatus(ResString.getString("Ready"));
			}

		} // end main try block
		finally {

			UIFeedbackMgr.setForegroundBusy(getClientPane(),
					false, true, false);

		} // end finally

		return isSuccessful;

	} // end saveQuery

	/**
	 * Sends the whole model in a REPORT request made with the value 1 and keyed by its -1020 id;
	 * any failure cleans up the request and surfaces as FailedOperationException.
	 */
	private void putQueryDefinition(String queryDescriptor, PBasedModel newModel) {
		PBasedRequest request = null;
		String queryId;

		if (newModel == null) {
			throw new NullPointerException();
		}

		queryId = (String) newModel
				.getProperty("-1020");

		try {
			request = RequestFactory
					.makeRequest("REPORT",
							1,
							"-1039", queryId);
			request.setObject(newModel);
			request.execute();
		} catch (Exception ex) {
			if (request != null) {
				request.cleanup();
			}
			throw new FailedOperationException();
		} // end try

		if (request != null) {
			request.cleanup();
		}

	}

	/**
	 * Fetches one query description by id with a REPORT request made with the value 0 on -1023 and
	 * returns its result; the inherited model must be set, and any failure becomes
	 * FailedOperationException after cleanup.
	 */
	private PBasedModel getQueryDescription(String queryId) {
		if (model == null) {
			throw new NullPointerException();
		}

		PBasedRequest request = null;
		PBasedModel queryModel = null;

		try {
			request = RequestFactory
					.makeRequest("REPORT",
							0,
							"-1023", queryId);
			request.execute();

			queryModel = ((PBasedModel) request.getResult());

		} catch (Exception ex) {
			if (request != null) {
				request.cleanup();
			}
			throw new FailedOperationException();
		}

		if (request != null) {
			request.cleanup();
		}

		return queryModel;
	} // end getQueryDescription

	/**
	 * 
	 * This routine will create an entry into the appropriate query table, using
	 * the specified query model.
	 */

	private void createQueryDefinition(String queryDescriptor, PBasedModel newModel) {
		// Creates a query on the server with a REPORT request made with the value 10; -1040 is
		// removed before sending, and the -1020 id, -1040 and -1041 values of a PropertySet result
		// are copied back onto newModel, which gives it an id for later updates.
		PBasedRequest request = null;

		if (newModel == null) {
			throw new NullPointerException();
		}

		try {
			request = RequestFactory
					.makeRequest("REPORT",
							10,
							"-1039", "");
			newModel.removeProperty("-1040");
			request.setObject(newModel);
			request.execute();

		} catch (RequestException rqex) {
			request.cleanup();
			throw new FailedOperationException();
		} catch (Exception ex) {
			if (request != null) {
				request.cleanup();
			}
			throw new FailedOperationException();

		} // end try

		Object obj = null;

		if (request != null) {
			obj = request.getResult();
		} else {
			return;
		}

		if (obj != null && obj instanceof PropertySet) {

			PropertySet ps = (PropertySet) obj;
			ps.propertyElements();
			String port = (String) ps.getProperty("-1020");
			String cTime = (String) ps
					.getProperty("-1040");
			String creator = (String) ps
					.getProperty("-1041");

			newModel.putProperty("-1020", port);
			newModel.putProperty("-1040",
					cTime);
			newModel.putProperty("-1041",
					creator);

		}
		if (request != null) {
			request.cleanup();
		}

	}

	/**
	 * Returns attrName's value from the first attribute that has it and whose -16004 affinity
	 * names the same systems as aff; null when none matches, and an unparsable aff throws
	 * IllegalArgumentException.
	 */
	private Object getAttributeProperty(String attrName, Vector attributes, String aff) {

		Affinity affRet = null;
		Affinity affSrc = null;

		try {
			affSrc = new Affinity(aff);
		} catch (Exception ex) {
			throw new IllegalArgumentException(
					"Unable to construct affinity object from specified argument");

		}

		Enumeration e = attributes.elements();
		if (e != null) {
			while (e.hasMoreElements()) {
				PBased model = (PBased) e
						.nextElement();
				if (model.containsProperty(attrName)) {
					String affInfo = (String) model
							.getProperty("-16004");

					if (affInfo != null) {

						try {
							affRet = new Affinity(affInfo);
						} catch (Exception ex2) {
							// continue
						}

						if (affRet != null
								&& affRet.systems()
										.equals(affSrc.systems())) {

							return model
									.getProperty(attrName);

						}

					} // end if
				}
			}
		}

		return null;
	}

	/**
	 * Runs the PARMA_DEFAULT_QUERY report for one table and turns the returned table into
	 * predicates with buildDefaultParmaValue; any failure yields null, which callers take as no
	 * defaults.
	 */
	public Array getDefaultParmaConstraint(String table) {
		PBasedRequest request = null;
		PBasedTable value = null;

		try {
			request = RequestFactory.makeRequest(
					"REPORT", 0, "REPORT",
					PARMA_DEFAULT_QUERY);
			request.putConstraint("TABLENAME", table);

			request.execute();
			value = (PBasedTable) request.getResult();

		} catch (Exception ex) {
			// If the operation fails for any reason the result
			// returned will be a null array.
		} // end try

		Array defaults = null;

		if (value != null) {

			defaults = buildDefaultParmaValue(value, table);

		}
		return defaults;
	}

	/**
	 * Sets -2027 to 'Z' when the spec groups (-2552 present) or uses a first/last function;
	 * otherwise a missing or 'Z' value becomes 'F' and any other value is kept. Example: no -2552,
	 * no FIRST( or LAST(, and -2027 'Z' gives 'F'.
	 */
	public static void syncHistoryOption(MutablePBased qSpec) {

		if (!qSpec.containsProperty("-2552") && !isFirstLastFunctionUsed(qSpec)) {
			String option = (String) qSpec.getProperty("-2027");
			if (option == null || option.equals("Z")) {
				qSpec.putProperty("-2027", "F");
			}
		} else {
			qSpec.putProperty("-2027", "Z");
		}
	}

	/**
	 * True when the decomposed -17007 formula text contains 'LAST(' or 'FIRST('; a spec without a
	 * formula gives false.
	 */
	public static boolean isFirstLastFunctionUsed(MutablePBased qSpec) {

		boolean isUsed = false;
		Sequence formula = (Sequence) qSpec.getProperty("-17007");
		if (formula != null) {
			ExpressionDefinition def = ExpressionHelper.decomposeFormula(formula, false);
			if ((def != null && def.toString().indexOf(LAST_FUNCTION + "(") > -1)
					|| def.toString().indexOf(FIRST_FUNCTION + "(") > -1) {
				isUsed = true;
			}
		}
		return isUsed;
	}

	/**
	 * Splits the second column of the row whose first column equals defaultTableName on spaces
	 * into VALUE predicates of type String, the first with an empty connector and the rest with
	 * AND. Example: value 'A B' gives two predicates with values 'A' and 'B' and connectors '' and
	 * 'AND'. An empty table gives an empty array.
	 */
	private Array buildDefaultParmaValue(PBasedTable table, String defaultTableName) {
		Array array = new Array();
		String table2;

		if (table.getRowCount() < 1) {

			return array;
		}

		String defaultTableValue = null;
		for (int i = 0; i < table.getRowCount(); i++) {
			table2 = (String) table.getRow(i).at(0);

			defaultTableValue = (String) table.getRow(i).at(1);

			if (table2.equals(defaultTableName)) {
				break;
			}

		}

		StringTokenizer defTokens = new StringTokenizer(defaultTableValue, " ");
		PropertySet predicate = null;
		int token = 0;
		while (defTokens.hasMoreTokens() == true) {
			predicate = new PropertySet();
			predicate.putProperty("-17019", defTokens.nextToken().toString());
			predicate.putProperty("-17024", "String");
			predicate.putProperty("-17018", "");
			predicate.putProperty("-17017", "");
			predicate.putProperty("-17016", "VALUE");
			if (token > 0) {
				predicate.putProperty("-17008",
						"AND");
			} else {
				predicate.putProperty("-17008",
						"");
			}
			array.add(predicate);
			token++;

		}

		return array;

	} // end buildDefaultParmaValue

	/**
	 * A model with no -2504 data source on itself or its spec uses the default; otherwise the
	 * source is the default when its -2507 text equals the bundle's KFWc0098m string.
	 */
	protected static boolean isDefaultDataSource(PBasedModel modelIn) {

		PropertySet dataSrc = (PropertySet) modelIn
				.getProperty("-2504");

		if (dataSrc == null) {
			MutablePBased qSpec = (MutablePBased) modelIn
					.getProperty("-1039");
			if (qSpec != null) {

				dataSrc = (PropertySet) qSpec
						.getProperty("-2504");
			}
		}

		if (dataSrc == null) {

			return true;

		}
		return ((String) dataSrc
				.getProperty("-2507"))
				.equals(KfwBundle.getBundle().getString(
						"KFWc0098m"));

	}

	/**
	 * Sequences of different size differ; otherwise elements are compared pairwise, PropertySets
	 * and Sequences recursively and anything else with checkObject, stopping at the first
	 * difference. Two empty sequences count as equal.
	 */
	private boolean checkPropertySequence(Sequence seq1, Sequence seq2) {

		boolean isDifferent = true;

		if (seq1.size() == seq2.size()) {

			isDifferent = false;
			Object elem1 = null;
			Object elem2 = null;

			Enumeration e1 = seq1.elements();
			Enumeration e2 = seq2.elements();
			while (e1.hasMoreElements()) {

				elem1 = e1.nextElement();
				elem2 = e2.nextElement();

				if (elem1 instanceof PropertySet
						&& elem2 instanceof PropertySet) {
					isDifferent = checkPropertySet((PropertySet) elem1,
							(PropertySet) elem2);

				} else if (elem1 instanceof Sequence
						&& elem2 instanceof Sequence) {
					isDifferent = checkPropertySequence((Sequence) elem1,
							(Sequence) elem2);

				} else {
					isDifferent = checkObject(elem1, elem2);

				}

				if (isDifferent == true) {
					break;
				}
			}
		}

		return isDifferent;
	}

	/**
	 * Walks the properties of model2: a name missing from model1, or a differing value, makes the
	 * sets different and stops the walk. Names present only in model1 are not examined.
	 */
	private boolean checkPropertySet(PropertySet model1, PropertySet model2) {

		boolean isDifferent = false;
		PropertyElement elem2 = null;
		PropertyElement elem1 = null;
		Object obj1 = null;
		Object obj2 = null;

		Enumeration e = model2.propertyElements();
		while (e.hasMoreElements()) {

			elem2 = (PropertyElement) e.nextElement();

			// if a property with the same name occurs in both
			// sets, compare it for changes.
			if (model1.containsProperty(elem2.getName()) == true) {

				elem1 = model1
						.getPropertyElement(elem2.getName());
				// get the actual object from the respected
				// containers
				obj1 = elem2.getValue();
				obj2 = elem1.getValue();

				if (obj1 instanceof Sequence && obj2 instanceof Sequence) {
					isDifferent = checkPropertySequence((Sequence) obj2,
							(Sequence) obj1);

				} else if (obj1 instanceof PropertySet
						&& obj2 instanceof PropertySet) {
					isDifferent = checkPropertySet((PropertySet) obj2,
							(PropertySet) obj1);

				} else {
					isDifferent = checkObject(elem1.getValue(), elem2
							.getValue());

				} // end if

			} // containsProperty
			else {

				isDifferent = true;
			}

			if (isDifferent == true) {
				break;
			}
		}

		return isDifferent;
	}

	/**
	 * Values of different classes are treated as equal; strings compare after trimming, so ' a'
	 * and 'a ' match, and other values use equals. Both arguments must be non-null.
	 */
	private boolean checkObject(Object obj1, Object obj2) {

		boolean isDifferent = false;

		if (obj1.getClass().equals(obj2.getClass())) {
			if (obj1 instanceof String) {
				isDifferent = !((String) obj1).trim().equals(
						((String) obj2).trim());

			} else {
				isDifferent = !obj1.equals(obj2);

			} // end if

		}
		return isDifferent;
	}

	/**
	 * Collects the -1020 ids of the columns whose row-0 FilterState is true, in view order, each
	 * passed through updateVisRowWithFunctions and falling back to the raw id if that throws.
	 * Returns an empty array when there is no grid or its component is not a JTable.
	 */
	public Array buildVisibilityArray() {

		PBasedTable model = null;
		JTable table = null;

		FilterState cell = null;
		PBased column = null;
		Array array = new Array();
		int numCol, j;
		boolean anUpdate = false;
		int cellVisibility = 0;

		if (this.editGrid == null) {

			return array;
		}

		model = (PBasedTable) this.editGrid.getModel();
		Object comp = this.editGrid.getComponent();
		if (comp instanceof JTable) {
			table = (JTable) comp;
		}

		if (model instanceof PBasedTable && table != null) {

			// get number of columns in viewport portion of view
			numCol = table.getColumnCount();

			int visColNum = 0;
			for (j = 0; j < numCol; j++) {

				cell = (FilterState) model
						.getCell(0, j);

				anUpdate = false;
				// Maps the view column to its model column, so a column the user has moved is
				// still read from the right model position.
				cellVisibility = table.convertColumnIndexToModel(j);

				if (cellVisibility != j) {

					anUpdate = true;
				}
				if (cell != null) {

					if (cell.booleanValue() == true) {

						column = (PBased) model
								.getColumn(cellVisibility);

						try {

							array.add(this.editGrid
									.updateVisRowWithFunctions((String) column
											.getProperty("-1020")));
						} catch (Exception ex) {
							array.add(column
									.getProperty("-1020"));

						}

						visColNum++;

					}
				} // end if cell

			}

		} // end if model and table

		return array;

	}

	public void editHelp(EditEvent event) {
		HelpManager.loadTopic("kfw.dialog.selectquery", null);

	}

	/**
	 * Saves without refreshing the tree and closes only on success; otherwise the dialog stays
	 * open with an error status.
	 */
	public void editOK(EditEvent event) {

		if (editApply(event, false) == true) {

			close();
		} else {

			setStatus(bundle.getString("KFWc0098n"));
		}
	} // end EditOK

	public void editApply(EditEvent event) {
		editApply(event, true);
	}

	/**
	 * Stores the result-source constraints first, so they are kept even when the user may not
	 * modify queries; saveQuery then runs only with modify permission, and rc stays true without
	 * it. On success the definition becomes theModel and, for Apply, the tree is reloaded.
	 */
	public boolean editApply(EditEvent event, boolean updateTree) {
		boolean rc = true;

		UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true,
				false);

		try {

			if (this.selectedQuery != null) {

				setStatus(" ");

				// call here to update on an apply as well as OK
				saveQueryResultSource();

				if (UserManager.getCurrentUser()
						.isPermitted(
								"KFW/QUERY/*/MODIFY") == true) {
					rc = saveQuery(this.queryDefinition);
				}

				if (rc == true) {

					this.theModel = this.queryDefinition;

					if (updateTree) {
						populateQueriesTree();

					}
				} else {
					setStatus(bundle.getString("KFWc0098n"));
				}

			}

		} catch (Exception ex) {

			rc = false;
			Toolkit.getDefaultToolkit().beep();
			if (ex instanceof IllegalStateException) {
				setStatus(ex.getMessage());
			} else {

				setStatus(ResString.getString("Ready"));

			}
			;

		} // end main try block
		finally {

			UIFeedbackMgr.setForegroundBusy(getClientPane(),
					false, true, false);

		} // end finally

		return rc;
	}

	/**
	 * Ends the edit and closes without saving anything.
	 */
	public void editCancel(EditEvent event) {
		end();
		close();
	}

	/**
	 * Builds a request whose PERSISTED constraints describe the result source and stores it on the
	 * selected query under -2006, then calls setModel with that query. It copies -2002 and -2003
	 * from the navigator's current request, the selected tree model's -1020 and the node's -1032,
	 * and adds -1043 as a String[]: {'*IMPLICIT'} when SYSTEM_DECIDES is true, otherwise the names
	 * of the assigned pairs. selectedQuery must be set, which editApply checks.
	 */
	public void saveQueryResultSource() {

		PBasedRequest queryPersistInfo = new PBasedRequest();
		String currentAgAffString = "", currentManSysString = "", selectedQueryIdent = "";
		String newQueryAfString = "";
		String tempAssignedList[] = null;
		Navigator nav = null;

		nav = this.getNavigator();
		if (nav != null) {
			PBasedRequest pbreq = nav
					.getCurrentContext().getModelRequest();
			if (pbreq != null) {
				currentAgAffString = (String) pbreq
						.getProperty("-2002");
				PropertyElement newe = new PropertyElement(
						"-2002", currentAgAffString, PERSISTED);
				queryPersistInfo.putConstraintElement(newe);

				currentManSysString = (String) pbreq
						.getProperty("-2003");
				newe = new PropertyElement(
						"-2003", currentManSysString, PERSISTED);
				queryPersistInfo.putConstraintElement(newe);
			}

			PBasedModel treeModel = nav
					.getSelectedModel();
			if (treeModel != null) {
				selectedQueryIdent = (String) treeModel
						.getProperty("-1020");
				PropertyElement newe = new PropertyElement(
						"-1020", selectedQueryIdent, PERSISTED);
				queryPersistInfo.putConstraintElement(newe);
			}
		}

		if (this.queryDistributionPanel != null) {

			queryDistributionPanel.getData();

			Boolean autoFlag = (Boolean) this.queryDataPool
					.getCurrentValue("SYSTEM_DECIDES");

			// Example: assigned pairs (SYS_A, MS_TYPE) and (*L1, MSL_TYPE) give the array
			// {'SYS_A', '*L1'}.
			if (autoFlag != null && autoFlag.booleanValue() == true) {

				tempAssignedList = new String[1];
				tempAssignedList[0] = new String("*IMPLICIT");

			} else {

				Array tempAssigned = (Array) this.queryDataPool
						.getCurrentValue("ASSIGNED_LIST");
				if (tempAssigned != null) {

					tempAssignedList = new String[tempAssigned.size()];
					Enumeration e = tempAssigned.elements();
					int index = 0;
					while (e.hasMoreElements()) {
						Pair pair = (Pair) e.nextElement();
						tempAssignedList[index++] = (String) pair.first;
					}
				}

			}
		}

		if (selectedNode != null) {

			newQueryAfString = (String) selectedNode
					.getProperty("-1032");
			if (newQueryAfString != null) {
				PropertyElement newe = new PropertyElement(
						"-1032", newQueryAfString, PERSISTED);
				queryPersistInfo.putConstraintElement(newe);
			}

			// No -1043 list is stored for the AFF_CMS affinity.
			if (newQueryAfString != null
					&& newQueryAfString.equals(AFF_CMS)) {
				tempAssignedList = null;
			}

		}

		if (tempAssignedList != null) {
			PropertyElement newe = new PropertyElement(
					"-1043",
					tempAssignedList, PERSISTED);
			queryPersistInfo.putConstraintElement(newe);
		}

		selectedQuery.putProperty("-2006",
				queryPersistInfo);

		setModel(selectedQuery);

	} // end saveQueryResultSource

	/**
	 * Clean up the dialog.
	 */
	public void cleanup() {

		// Skipped when there is no component. Hides the dialog, releases listeners, panels,
		// actions and cached arrays, then runs the base cleanup and closes.
		if (this.getComponent() != null) {

			this.setVisible(false);

			selectedQuery = null;
			queryDefinition = null;
			newQuery = null;

			queryDesc = null;
			rawSQL = null;
			lastModDate = null;
			lastModUser = null;
			momsContext = null;
			provider = null;
			theModel = null;
			addAttr = null;
			advanced = null;
			appMap = null;

			// treeModel is static, so this also clears it for any other instance.
			if (treeModel != null) {
				treeModel.clear();
				treeModel = null;

			}

			if (queryHelperPanel != null) {
				queryHelperPanel.cleanup();
				queryHelperPanel = null;
			}

			if (queryDescPanel != null) {
				queryDescPanel.cleanup();
				queryDescPanel = null;
			}

			if (heldImplicitNodes != null) {
				heldImplicitNodes.clear();
				heldImplicitNodes = null;
			}

			if (assignedNodes != null) {
				assignedNodes.clear();
				assignedNodes = null;
			}

			// The change listener is removed before the tabs, since removing a selected tab fires
			// a change event and stateChanged would then touch buttons already set to null.
			if (tabbedPane != null) {
				tabbedPane.removeChangeListener(this);
				tabbedPane.remove(queryResultsSourceArea);
				tabbedPane.removeAll();
				queryResultsSourceArea = null;
				tabbedPane = null;

			}
			if (queryDistributionPanel != null) {

				qrsPanelHandler.removeQueryResultPanelListener(this);
				queryDistributionPanel.cleanup();
				queryDistributionPanel = null;
				qrsPanelHandler = null;
				queryDataPool = null;

			}
			if (createNew != null) {
				createNew.cleanup();
				createNew = null;
			}

			if (createAnother != null) {
				createAnother.cleanup();
				createAnother = null;
			}

			if (deleteQuery != null) {
				deleteQuery.cleanup();
				deleteQuery = null;
			}

			if (pullSizeListener != null) {
				rowSpec.removeActionListener(pullSizeListener);
				allRows.removeActionListener(pullSizeListener);
				dfltRows.removeActionListener(pullSizeListener);
				rowSpec = null;
				allRows = null;
				dfltRows = null;
				pullSizeListener = null;
				localPullSize.removeKeyListener(pullSizeKeyListener);
				localPullSize = null;
				pullSizeKeyListener = null;
				pullDefault = null;
			}

			// The edit-list button's listener is this dialog, added in
			// createQueryResultsSourceArea.
			if (editList != null) {
				editList.removeActionListener(this);
				editList = null;
			}
			super.cleanup();

			close();
		}

	} // end cleanup

	protected PBasedTree buildQueryTreeBranch(Array entities,
			PBasedTree treeMode, MutablePBased parentNode) {

		HashMap qryAppMap = buildQueryMap(entities);

		// Walk the map: managed system, then node type, then list name.
		Enumeration appIterator = qryAppMap.begin();
		while (appIterator.hasMoreElements()) {

			MutablePBased tempNode = parentNode;
			Pair appPair = (Pair) appIterator.nextElement();
			HashMap nodeTypeMap = (HashMap) appPair.second;
			Enumeration nodeTypeIterator = nodeTypeMap.begin();
			while (nodeTypeIterator.hasMoreElements() == true) {

				MutablePBased agentParent = tempNode;

				Pair nodeTypePair = (Pair) nodeTypeIterator
						.nextElement();
				if (((String) nodeTypePair.first)
						.equals(NO_TYPE_GROUP)) {
					agentParent = null;
				} else {
					// Create a new node type node
					agentParent = new PBasedModel(
							(String) nodeTypePair.first, "-16002",
							(String) nodeTypePair.first);
					agentParent.putProperty("-3000",
							"AGENT");
					treeMode.addEdge(tempNode, agentParent, null,
							ignoreCase, null, "-1022");

				}

				HashMap listMap = (HashMap) nodeTypePair.second;
				Enumeration listIterator = listMap.begin();
				while (listIterator.hasMoreElements() == true) {
					MutablePBased listOwner = (agentParent == null)
							? tempNode
							: agentParent;
					Pair listPair = (Pair) listIterator
							.nextElement();

					// Create a new list folder node
					StringBuffer sb = new StringBuffer("@");
					sb.append((String) listPair.first).append(
							listOwner.getProperty("-1020"));
					MutablePBased listParent = new PBasedModel(sb.toString(), "-16002",
							(String) listPair.first);
					listParent.putProperty("-3000",
							"TABLEFOLDER_ICON");
					treeMode.addEdge(listOwner, listParent, null,
							ignoreCase, null, "-1022");

					// Now merge the query list into the tree.
					Enumeration e4 = ((SList) listPair.second).elements();

					while (e4.hasMoreElements()) {

						MutablePBased node = (MutablePBased) e4
								.nextElement();
						node.putProperty(
								"-3000", "Query");

						treeMode.addEdge(listParent, node, null, ignoreCase,
								null, "-1022");
					}
				}
			}
		}

		return treeMode;
	}

	/**
	 * 
	 * buildQueryMap
	 * 
	 * This routine groups the queries by managed system, then by node type
	 * and then by list name; each list name maps to the list of its queries.
	 */
	protected HashMap buildQueryMap(Array objects) {

		// Top-level keys are the systems of each query's -1032 affinity, or the raw -1032 value
		// when it does not parse. The list name falls back from -16032 to -16000 to -16002; an
		// empty result, or any custom-SQL query, uses the KFWc0098e bundle text. Example: a query
		// with -16031 'Unix', an empty -16032 and -16000 'Disk' lands in
		// map[systems]['Unix']['Disk'].
		HashMap applicationMap = new HashMap();
		Enumeration e3 = objects.elements();
		while (e3.hasMoreElements()) {

			PBased query = (PBased) e3
					.nextElement();

			Object temp = null;
			Affinity affi = null;

			try {
				affi = new Affinity((String) query
						.getProperty("-1032"));
				temp = affi.systems().toString();
			} catch (AffinityException ae) {
				temp = query
						.getProperty("-1032");
			}

			Object category = query
					.getProperty("-16031");
			if (category == null) {
				category = NO_TYPE_GROUP;
			}

			Object listName = query
					.getProperty("-16032");
			if (listName == null || listName.equals("")) {
				listName = query
						.getProperty("-16000");
			}

			if (listName == null || listName.equals("")) {
				listName = query
						.getProperty("-16002");
			}
			if (listName != null && listName.equals("")) {
				listName = bundle.getString("KFWc0098e");
			}

			Boolean isCustom = (Boolean) query.getProperty(
					"-2505", new Boolean(false));

			if (isCustom == true) {
				listName = bundle.getString("KFWc0098e");
			}

			HashMap agentMap = (HashMap) applicationMap.get(temp);
			if (agentMap == null) {
				agentMap = new HashMap();
				applicationMap.add(temp, agentMap);

			}

			HashMap listMap = (HashMap) agentMap.get(category);

			if (listMap == null) {

				listMap = new HashMap();

				agentMap.add(category, listMap);

			}

			SList queryList = (SList) listMap.get(listName);
			if (queryList == null) {

				queryList = new SList();
				listMap.add(listName, queryList);

			}

			queryList.add(query);

		}

		return applicationMap;
	}

	/**
	 * Builds the results-source tab: the bundle panel KFWc0090 in the centre and an edit-list
	 * button below it, which needs view permission for managed systems. Any earlier distribution
	 * panel is cleaned up and its listener removed first, because modelSelected calls this on each
	 * selection.
	 */
	private JPanel createQueryResultsSourceArea() {

		JPanel queryResultSourcePanel = new JPanel(new BorderLayout());
		queryResultSourcePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), bundle
						.getString("KFWc0091"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_JUSTIFICATION, borderFont, Colors
						.borderTextForeground()));

		if (this.queryDistributionPanel != null) {
			qrsPanelHandler.removeQueryResultPanelListener(this);
			queryDistributionPanel.cleanup();

		}

		queryDistributionPanel = bundle.getPanel("KFWc0090", false);
		queryDistributionPanel.setMinimumSize(new Dimension(0, 0));
		qrsPanelHandler = (QueryResultsSourcePanelHandler) queryDistributionPanel
				.getClassHandler();
		queryResultSourcePanel.add(queryDistributionPanel,
				BorderLayout.CENTER);

		JPanel editPanel = new JPanel();
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.X_AXIS));
		this.editList = new JButton(ResString.getString("EDITMSYSLIST"));

		this.editList.addActionListener(this);
		if (UserManager.getCurrentUser()
				.isPermitted(
						"KFW/MANSYSTEM/*/VIEW") == false) {
			editList.setEnabled(false);

		}
		editPanel.add(Box.createGlue());
		editPanel.add(editList);
		queryResultSourcePanel.add(editPanel, BorderLayout.SOUTH);
		qrsPanelHandler.addQueryResultPanelListener(this);

		return queryResultSourcePanel;

	}

	/**
	 * Handles the edit-list button: opens ManagedSystemListDialog for the current workspace, then
	 * reruns prepDistribution so the tab reflects any list changes; without a workspace nothing
	 * happens.
	 */
	public void actionPerformed(ActionEvent event) {

		Workspace currWs = getNavigator().getCurrentWorkspace();
		if (currWs != null) {
			ManagedSystemListDialog psd = ManagedSystemListDialog
					.make(this.queryResultsSourceArea, currWs, true);
			psd.init();
			psd.run();
			prepDistribution();
		}

	}

	/**
	 * Puts the distribution panel in system-decides mode: read-only, Show All off, empty
	 * managed-system lists, and the nodes from getImplicitNodes as the assigned list. The flag it
	 * sets makes the next explicitSelectionMode start from an empty assigned list.
	 */
	public void implicitSelectionMode(boolean showAllNodes) {

		Array topologyNodesArray = null;
		topologyNodesArray = new Array();

		getImplicitNodes(topologyNodesArray);

		queryDataPool.setInitialValue("SYSTEM_DECIDES",
				new Boolean(true));
		queryDataPool.setInitialValue("SHOW_ALL", new Boolean(false));
		queryDataPool.setInitialValue("READ_ONLY", new Boolean(true));
		queryDataPool.setInitialValue("ASSIGNED_LIST",
				topologyNodesArray);
		queryDataPool.setInitialValue("MS_LIST", new Array());
		queryDataPool.setInitialValue("MSL_LIST", new Array());
		queryDistributionPanel.setData(queryDataPool);

		// cleanup
		topologyNodesArray.clear();

		implicitWasSelected = true;
	}

	public void explicitSelectionMode(boolean showAllNodes) {

		explicitSelectionMode(null, showAllNodes);
	}

	public PBased getQueryDefinition() {
		return this.queryDefinition;
	}

	/**
	 * Switches to explicit mode: after implicit mode the assigned list is emptied, otherwise
	 * listIn, when given, is converted into it; prepExplicitLists then fills the managed-system
	 * and list arrays, which go into the pool with SHOW_ALL as requested and editing enabled.
	 */
	private void explicitSelectionMode(Array listIn, boolean showAllNodes) {

		Array manSysNodes = null;
		Array treeListNodes = null;

		if (implicitWasSelected == true) {
			assignedNodes.clear();

		} else {
			if (listIn != null) {
				prepAssignedList(listIn, assignedNodes);
			} // end if
		}

		manSysNodes = new Array();
		treeListNodes = new Array();

		prepExplicitLists(assignedNodes, manSysNodes, treeListNodes);

		implicitWasSelected = false;

		queryDataPool.setInitialValue("SYSTEM_DECIDES",
				new Boolean(false));
		queryDataPool.setInitialValue("SHOW_ALL", new Boolean(
				showAllNodes));
		queryDataPool.setInitialValue("READ_ONLY", new Boolean(
				false));
		queryDataPool.setInitialValue("ASSIGNED_LIST",
				assignedNodes);
		queryDataPool.setInitialValue("MS_LIST", manSysNodes);
		queryDataPool.setInitialValue("MSL_LIST", treeListNodes);
		queryDistributionPanel.setData(queryDataPool);

		// cleanup
		manSysNodes.clear();
		treeListNodes.clear();

	}

	/**
	 * Refreshes the explicit lists. With showAll, the available lists are filled from the cached
	 * managed-system data's -1043 and NODELIST sequences against assignedNodes; without it,
	 * prepExplicitLists rebuilds them. With showAll and no cache, both lists stay empty.
	 */
	public void showAllForApplication(boolean showAll) {
		Array currAssigned = null;
		Array managedSysNodes = null;
		Array treeListNodes = null;

		currAssigned = this.getCurrentAssignedList();

		if (currAssigned == null) {
			currAssigned = new Array();
		}

		managedSysNodes = new Array();
		treeListNodes = new Array();

		PBased privManagedSysNodes = prepAssignedList(currAssigned,
				assignedNodes);
		if (showAll == true) {

			if (privManagedSysNodes != null) {
				// managed system
				DistributionPanelHandler.populateAvailableList(
						managedSysNodes, (Sequence) privManagedSysNodes
								.getProperty("-1043"),
						assignedNodes, true);

				// managed system list
				DistributionPanelHandler.populateAvailableList(
						treeListNodes, (Sequence) privManagedSysNodes
								.getProperty("NODELIST"),
						assignedNodes, false);
			} else {
				managedSysNodes.clear();
				treeListNodes.clear();
			}

		} // end showAll status_changed

		else
		{

			prepExplicitLists(assignedNodes, managedSysNodes,
					treeListNodes);
		}

		queryDataPool.setInitialValue("SYSTEM_DECIDES",
				new Boolean(false));
		queryDataPool.setInitialValue("SHOW_ALL", new Boolean(
				showAll));
		queryDataPool.setInitialValue("ASSIGNED_LIST",
				assignedNodes);
		queryDataPool.setInitialValue("MS_LIST", managedSysNodes);
		queryDataPool.setInitialValue("MSL_LIST", treeListNodes);
		queryDistributionPanel.setData(queryDataPool);

		// cleanup
		currAssigned.clear();
		managedSysNodes.clear();
		treeListNodes.clear();

	}

	/**
	 * Listener callback from the distribution panel; replaces assignedNodes' contents with the
	 * panel's list while keeping the same Array object that the pool was given.
	 */
	public void assignedListModified(Array assignedList) {

		assignedNodes.copy(assignedList);

	}

	// Builds the <name, type> pairs of outAssignedList from assignedList when
	// it is empty, then refills assignedList with the names.
	private PBased prepAssignedList(Array assignedList, Array outAssignedList) {

		// Always fetches the managed-system cache for the node's affinity and returns it; a single
		// '*IMPLICIT' entry returns at once and leaves both lists alone. Otherwise, only when
		// outAssignedList is empty, each trimmed name becomes a Pair typed MSL_TYPE when it starts
		// with '*' or is in the cache's NODELIST, else MS_TYPE. Example: ['*L1', ' SYS_A '] with
		// SYS_A not listed gives (*L1, MSL_TYPE) and (SYS_A, MS_TYPE), and assignedList is
		// refilled with '*L1' and 'SYS_A'.
		PBased manSysCache = ManagedSystemListHelper
				.GetManagedSystemLists("-16600",
						(String) this.selectedNode
								.getProperty("-1032"));

		if (assignedList.size() == 1){
			if (assignedList.front().equals("*IMPLICIT")) {
				return manSysCache;
			}
		}

		if (outAssignedList.size() == 0) {
			Array hubSystems = null;

			hubSystems = new Array();
			if (manSysCache != null) {
				Sequence managedSystems = (Sequence) manSysCache
						.getProperty("NODELIST");
				for (Enumeration e = managedSystems.elements(); e
						.hasMoreElements(); ) {
					String name = (String) ((PBased) e.nextElement())
							.getProperty("-1020");
					hubSystems.add(name.trim());
				}
			}

			outAssignedList.clear();
			int size = assignedList.size();
			Pair assignedNode;
			Integer myType;
			String nodeName;

			if (size > 0) {

				for (int i = 0; i < size; i++) {
					nodeName = ((String) assignedList.at(i)).trim();
					if (nodeName.charAt(0) == '*') {

						myType = MSL_TYPE;

					} else {

						if (hubSystems.contains(nodeName) == true) {

							myType = MSL_TYPE;

						} else {

							myType = MS_TYPE;

						}
					}

					assignedNode = new Pair(nodeName, myType);

					outAssignedList.add(assignedNode);

				}

			} // end if assignedList non-empty

		}

		assignedList.clear();
		Enumeration e = outAssignedList.elements();
		while (e.hasMoreElements()) {

			assignedList
					.add(((Pair) e.nextElement()).first);

		}

		return manSysCache;
	}

	/**
	 * Empties both output lists, syncs assignedList from the context's current list, then loads
	 * the implicit nodes into assignedList after implicit mode or into MS_list otherwise. Names
	 * already in the current list are then removed from MS_list; MSL_list stays empty here.
	 */
	private void prepExplicitLists(Array assignedList, Array MS_list, Array MSL_list) {

		MS_list.clear();
		MSL_list.clear();

		Array currentList = this.getCurrentAssignedList();
		if (currentList == null) {
			currentList = new Array();
		}
		prepAssignedList(currentList, assignedList);

		if (implicitWasSelected == true) {
			getImplicitNodes(assignedList);
		} else {
			getImplicitNodes(MS_list);
		}

		int size = MS_list.size();
		if (size > 0) {

			// iteration will start from last elem going to
			// first to accommodate the removing operation.
			for (int i = size - 1; i >= 0; i--) {

				Object name = ((Pair) MS_list
						.at(i)).first;
				if (currentList.contains(name) == true) {

					MS_list.remove(i);

				}

			}

		} // end for

	}

	/**
	 * Fetches the implicit node set once per cache life with a TOPOLOGY request built from the
	 * navigator's -2002 and -2003 values, with NODE set to the selected tree model's -1020, -2017
	 * set to 1 and -1032 taken from the selected node. Each returned -1043 entry becomes a (-1020,
	 * MS_TYPE) pair. A failed request leaves the cache empty but non-null, so no retry happens
	 * until prepDistribution clears it; the cache is then copied into implicitOut.
	 */
	private void getImplicitNodes(Array implicitOut) {

		if (this.heldImplicitNodes == null) {

			this.heldImplicitNodes = new Array();

			PBasedRequest kdsReq = null;
			String qId = "";
			String aff = "";
			String manSysAff = "";

			Navigator nav = this.getNavigator();
			if (nav != null) {
				PBasedRequest pbreq = nav
						.getCurrentContext().getModelRequest();
				if (pbreq != null) {
					aff = (String) pbreq
							.getProperty("-2002");
					manSysAff = (String) pbreq
							.getProperty("-2003");
				}

				PBasedModel treeModel = nav
						.getSelectedModel();
				if (treeModel != null) {
					qId = (String) treeModel
							.getProperty("-1020");
				}
			}

			try {
				kdsReq = RequestFactory.makeRequest(
						"TOPOLOGY", 0, aff,
						manSysAff);
			} catch (Exception ex) {
			}

			if (kdsReq != null) {

				kdsReq.putConstraint("NODE", qId);

				kdsReq.putConstraint("-2017", new Integer(1));

				if (this.selectedNode != null) {
					String temp = (String) this.selectedNode
							.getProperty("-1032");
					if (temp != null) {
						 kdsReq.putConstraint("-1032", temp);
					}
				}

				try {
					kdsReq.execute();
					PBased servers = (PBased) kdsReq.getResult();

					if (servers != null) {
						Enumeration e1 = ((Sequence) servers
								.getProperty("-1043"))
								.elements();

						while (e1.hasMoreElements()) {
							PBased node = (PBased) e1
									.nextElement();
							this.heldImplicitNodes.add(new Pair(node
									.getProperty("-1020"),
									MS_TYPE));
						}
					}

				} catch (Exception ex) {
				}

			} // end if

		}
		implicitOut.copy(this.heldImplicitNodes);

	}

	/**
	 * Returns the -1043 constraint of the opening context's request as an Array, so {'A', 'B'}
	 * becomes [A, B]; null when there is no context, no request or no String[] constraint.
	 */
	private Array getCurrentAssignedList() {

		PBasedRequest origRequest = null;
		String[] objNamesTemp = null;
		Array objNames = null;

		if (this.momsContext != null) {

			origRequest = this.momsContext
					.getModelRequest();

			if (origRequest != null) {

				Object obj = origRequest
						.getConstraint("-1043");
				if (obj != null && obj instanceof String[]) {
					objNamesTemp = (String[]) obj;
					objNames = new Array();
					for (int i = 0; i < objNamesTemp.length; i++) {
						objNames.add(objNamesTemp[i]);
					}
				} // end if Obj
			} // end if req

		}

		return objNames;

	}

	/**
	 * Two GridBag rows: a label with the description text area, then a label with the data-source
	 * label. GridBagLayout clones the constraints, insets included, on each add, so changing the
	 * shared Insets affects only components added afterwards.
	 */
	private JPanel createDescriptionArea() {

		JPanel descriptionPanel = new JPanel(new GridBagLayout());

		descriptionPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), ResString
						.getString("DESCRIPTION"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_JUSTIFICATION, borderFont, Colors
						.borderTextForeground()));

		GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = new Insets(2, 10, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = insets;

		descriptionPanel.add(new JLabel(ResString.getString("DESCRIPTION")
				+ ":"), gbc);

		// add the query-description text area
		gbc.weightx = 1;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		insets.left = 12;
		insets.right = 4;
		this.queryDesc = new JTextArea(2, 0);
		this.queryDesc.setBackground(SystemColor.window);
		this.queryDesc.setBorder(BorderFactory.createLineBorder(Color.gray));
		this.queryDesc.setLineWrap(true);
		this.queryDesc.setWrapStyleWord(true);
		descriptionPanel.add(this.queryDesc, gbc);

		gbc.gridy++;
		// datasource
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.NONE;
		insets.top = 9;
		insets.left = 10;
		insets.right = 0;
		insets.bottom = 4;
		descriptionPanel.add(new JLabel(bundle
				.getString("KFWc0098l")
				+ ":"), gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		insets.left = 12;
		insets.right = 4;
		this.dataSource = new JLabel();
		this.dataSource.setForeground(Color.blue);
		descriptionPanel.add(this.dataSource, gbc);

		return descriptionPanel;

	}

	/**
	 * The same two-row layout for the last-modified date and user, with an empty centre panel
	 * below taking the spare height.
	 */
	private Component createLastModArea() {

		JPanel panelIn = new JPanel(new BorderLayout());

		JPanel innerPanel = new JPanel(new GridBagLayout());
		innerPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), ResString
						.getString("LASTMOD"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_JUSTIFICATION, borderFont, Colors
						.borderTextForeground()));

		GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = new Insets(2, 10, 0, 0);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = insets;

		innerPanel.add(new JLabel(ResString.getString("LASTMODDATE")
				+ ":"), gbc);

		// add the last-mod-date label
		gbc.weightx = 1;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		insets.left = 12;
		insets.right = 4;
		this.lastModDate = new JLabel();
		this.lastModDate.setForeground(Color.blue);
		innerPanel.add(this.lastModDate, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.NONE;
		insets.top = 9;
		insets.left = 10;
		insets.right = 0;
		insets.bottom = 4;
		innerPanel.add(new JLabel(ResString.getString("LASTMODUSER")
				+ ":"), gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		insets.left = 12;
		insets.right = 4;
		this.lastModUser = new JLabel();
		this.lastModUser.setForeground(Color.blue);
		innerPanel.add(this.lastModUser, gbc);

		panelIn.add(innerPanel, BorderLayout.NORTH);
		panelIn.add(new JPanel(), BorderLayout.CENTER);

		return panelIn;

	}

	/**
	 * Builds the pull-size group: three radio buttons with the default one selected, all sharing
	 * PullSizeListener, a six-column field filtered by PullSizeKeyListener, and a label whose
	 * initial text is then replaced with the all-rows text. A blank label with weight 1 in column
	 * 2 takes the spare width.
	 */
	private JPanel createPullsizeArea() {

		JPanel outerPanel = new JPanel(new GridBagLayout());
		outerPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), bundle
						.getString("PULLQUERYSIZETITLE"),
				TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION,
				borderFont, Colors.borderTextForeground()));

		this.rowSpec = new JRadioButton(bundle.getString("NROWSRADIO"));
		this.allRows = new JRadioButton(
				bundle.getString("ALLROWSRADIO"));
		this.dfltRows = new JRadioButton(bundle.getString("DFLTRADIO"));
		this.dfltRows.setSelected(true);

		ButtonGroup rowSelectGroup = new ButtonGroup();
		rowSelectGroup.add(this.rowSpec);
		rowSelectGroup.add(this.allRows);
		rowSelectGroup.add(this.dfltRows);

		this.pullSizeListener = new PullSizeListener();

		this.rowSpec.setActionCommand("rowspec");
		this.allRows.setActionCommand("allrows");
		this.dfltRows.setActionCommand("dfltrows");
		this.rowSpec.addActionListener(this.pullSizeListener);
		this.allRows.addActionListener(this.pullSizeListener);
		this.dfltRows.addActionListener(this.pullSizeListener);
		this.localPullSize = new JTextField(6);

		this.pullDefault = new JLabel(bundle
				.getString("PULLSIZETEXT"));

		JLabel lbl = new JLabel("             ");
		this.pullSizeKeyListener = new PullSizeKeyListener(this);
		this.localPullSize.addKeyListener(this.pullSizeKeyListener);

		this.pullDefault.setText(bundle.getString("ALLROWSRADIO"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 6, 0, 6);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		gbc.gridx = 0;
		gbc.gridy = 0;
		outerPanel.add(this.dfltRows, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		outerPanel.add(this.pullDefault, gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		outerPanel.add(lbl, gbc);

		gbc.weightx = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 1;
		outerPanel.add(this.allRows, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		outerPanel.add(this.rowSpec, gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		outerPanel.add(this.localPullSize, gbc);

		return outerPanel;
	}

	/**
	 * Creates a fresh grid adapter and its composite for each selected query; editGrid is what
	 * saveQuery, buildVisibilityArray, advancedOptions and addAttribute work on.
	 */
	private Component createSpecificationArea() {

		this.editGrid = (QueryTableAdapter) QueryTableAdapter.make();
		this.gridPane = new GridCellComposite(this.editGrid, "SPECIFICATION",
				dialogFont, true);
		this.gridPane.setGridRowHeader(2,
				true);

		this.editGrid.enableColumnSelection();
		JPanel specPanel = new JPanel(new BorderLayout(0, 2));
		specPanel.add(this.gridPane, BorderLayout.CENTER);

		return specPanel;
	}

	/**
	 * Finds the query's data source on the definition or its spec; with none, the list entry whose
	 * -2507 equals the default text is used, otherwise the list entry with the same -1022 replaces
	 * it. The label shows -2507, -1022 and, when present, -1023 separated by two spaces; nothing
	 * changes when no source is found.
	 */
	private void updateDatasourceLabel() {

		PropertySet dataSource = (PropertySet) this.queryDefinition
				.getProperty("-2504");

		if (dataSource == null) {
			MutablePBased qSpec = (MutablePBased) this.queryDefinition
					.getProperty("-1039");
			if (qSpec != null) {
				dataSource = (PropertySet) qSpec
						.getProperty("-2504");
			}
		}

		// without a data source of its own the query uses the
		// default data source
		if (dataSource == null) {

			Sequence list = CreateQueryHandler.getDataSources(panel);
			if (list != null) {

				Enumeration sourceEnumeration = list.elements();
				if (sourceEnumeration != null) {
					while (sourceEnumeration.hasMoreElements()) {

						PropertySet dsElement = (PropertySet) sourceEnumeration
								.nextElement();

						if (((String) dsElement
								.getProperty("-2507"))
								.equals(bundle
										.getString("KFWc0098m"))) {
							dataSource = dsElement;

						}

					}

				}

			}
		} else {

			Sequence list = CreateQueryHandler.getDataSources(panel);
			if (list != null) {

				Enumeration sourceEnumeration = list.elements();
				if (sourceEnumeration != null) {
					while (sourceEnumeration.hasMoreElements()) {

						PropertySet dsElement = (PropertySet) sourceEnumeration
								.nextElement();

						if (((String) dsElement
								.getProperty("-1022"))
								.equals((String) dataSource
										.getProperty("-1022"))) {
							dataSource = dsElement;

						}

					}

				}

			}

		}

		if (dataSource != null) {
			StringBuffer sb = new StringBuffer();
			sb
					.append((String) dataSource
							.getProperty("-2507"));
			sb.append("  ");
			sb
					.append((String) dataSource
							.getProperty("-1022"));
			sb.append("  ");
			String temp = (String) dataSource
					.getProperty("-1023");
			if (temp != null) {
				sb.append(temp);
			}
			this.dataSource.setText(sb.toString());

		}

	}

	/**
	 * Builds the 13-row wrapping SQL editor in a scroll pane; creating it sets rawSQL, which
	 * switches saveQuery into custom-SQL handling.
	 */
	private JPanel createCustomSQLArea() {

		JPanel sqlPanel = new JPanel(new GridBagLayout());

		sqlPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), bundle
						.getString("KFWc0098d"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_JUSTIFICATION, borderFont, Colors
						.borderTextForeground()));

		GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = new Insets(4, 20, 0, 0);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		insets.left = 12;
		insets.right = 4;
		this.rawSQL = new JTextArea(13, 0);
		this.rawSQL.setBackground(SystemColor.window);
		this.rawSQL.setBorder(BorderFactory.createLineBorder(Color.gray));
		this.rawSQL.setLineWrap(true);
		this.rawSQL.setWrapStyleWord(true);
		this.rawSQL.setFont(dialogFont);

		sqlPanel.add(new JScrollPane(this.rawSQL), gbc);

		return sqlPanel;

	}

	// Inner Classes
	private class PullSizeListener implements ActionListener {

		/**
		 * The count field is enabled only for the row-count choice and the default label only for
		 * the default choice; invokeLater moves focus to the field after the current event has
		 * finished.
		 */
		public void actionPerformed(ActionEvent ae) {

			localPullSize.setEnabled(rowSpec.isSelected());
			pullDefault.setEnabled(dfltRows.isSelected());

			if (rowSpec.isSelected()) {

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						localPullSize.requestFocus();
					}

				});
			}

		}

	}

	/**
	 * Static, so it reaches the dialog only through owner; it filters typing in the row-count
	 * field.
	 */
	private static class PullSizeKeyListener extends KeyAdapter {
		private final QuerySelectionDialog owner;

		private PullSizeKeyListener(QuerySelectionDialog owner) {
			super();
			this.owner = owner;
		}

		/**
		 * Editing keys and control characters pass untouched; of the remaining characters only 0
		 * to 9 are accepted, and any other beeps and is consumed so the field never receives it.
		 * Typing 'a' beeps and inserts nothing; typing '7' inserts it.
		 */
		public void keyTyped(KeyEvent e) {
			char ch = e.getKeyChar();
			boolean keyEaten = false;
			switch (e.getKeyCode()) {
				case KeyEvent.VK_BACK_SPACE :
				case KeyEvent.VK_CLEAR :
				case KeyEvent.VK_HOME :
				case KeyEvent.VK_LEFT :
				case KeyEvent.VK_RIGHT :
				case KeyEvent.VK_DELETE :
				case KeyEvent.VK_INSERT :
					keyEaten = true;
					break;
				default :
					if (Character.getType(ch) == Character.CONTROL) {
						keyEaten = true;
					}
			}

			if (keyEaten) {
				// do nothing
			} else {

				switch (ch) {
					case '0' :
					case '1' :
					case '2' :
					case '3' :
					case '4' :
					case '5' :
					case '6' :
					case '7' :
					case '8' :
					case '9' :
						break;
					default :
						Toolkit tk = ((JTextField) e.getSource())
								.getToolkit();
						tk.beep();
						e.consume();
				}
			}
		}
	}

	/**
	 * Cached (name, MS_TYPE) pairs from the last TOPOLOGY request; null means the next
	 * getImplicitNodes call fetches again.
	 */
	private Array heldImplicitNodes = null;
	/**
	 * Current (name, type) pairs of the assigned list; the same object is given to the pool as
	 * ASSIGNED_LIST.
	 */
	private Array assignedNodes = null;

	/**
	 * True after implicitSelectionMode; explicitSelectionMode and prepExplicitLists branch on it,
	 * and explicitSelectionMode resets it.
	 */
	private boolean implicitWasSelected = false;

}
