package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.HistoryConfiguration;
import candle.fw.pres.dialogs.HistoryConfigurationDialog;
import candle.fw.pres.dialogs.ManagedSystemListDialog;
import candle.fw.pres.dialogs.NavigatorItemPropertiesDialog;
import candle.fw.pres.dialogs.QuerySelectionDialog;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.pres.dialogs.UserAdministrationDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.pres.dialogs.WorkspaceSaveDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ListenerEvent;
import candle.fw.util.ObjectContainer;
import candle.fw.util.ParserErrorException;
import candle.fw.util.Timed;
import candle.fw.util.Tree;
import candle.fw.util.VPYaccClass;
import candle.fw.util.VParseEvaluator;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.model.AttributePeer;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.FilterPeer;
import candle.kjr.model.Identifiable;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ControlFactory;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.TraceOptionsDialog;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This class represents the workspace. The workspace
 * controls the organization of data display within the window. The workspace
 * maintains a workspace model which describes its configuration and content.
 * The workspace builds the user interface (using the specified adapter types) and
 * the data elements specified in the workspace model.
 */
public class Workspace
    extends PBasedModel 
	implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener,
               PBasedModel.Listener, Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer,
               AppContextBindable
{
    public static final String copyright =
        "\nLicensed Materials - Property of Sample Vendor Inc.\n" +
        "5724-C04\n" +
        "Copyright Sample Vendor Inc. 2005 All Rights Reserved\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Sample Vendor Inc.\n";


/****************************************************************************
 * C O N S T A N T   D E C L A R A T I O N S                                *
 ****************************************************************************/

    /**
     * The tag used for the ID of the maximized adapter.
     */
    private static final String MAXIMIZED_ADAPTER_ID = "MaxAdapterId";
    /**
     * The tag used for the layout of the maximized adapter.
     */
    private static final String MAXIMIZED_ADAPTER_LAYOUT = "MaxAdapterLayout";
    /**
     * The tag used for the parent of the maximized adapter.
     */
    private static final String MAXIMIZED_ADAPTER_PARENT = "MaxAdapterParent";
    
    /**
     * The tag used for the states of the menu items of the 
     * New Window option.
     */
    private static final String MAXIMIZED_MENU_STATE_NEW_WINDOW = "MaxAdapterMenuNW";
    
    /**
     * The tag used for the states of the menu items of the 
     * Save option.
     */
    private static final String MAXIMIZED_MENU_STATE_SAVE  = "MaxAdapterMenuSave";
    
    /**
     * The tag used for the states of the menu items of the 
     * SaveAs option.
     */
    private static final String MAXIMIZED_MENU_STATE_SAVE_AS  = "MaxAdapterMenuSaveAs";

    /**
     * The tag used for the states of the menu items of the 
     * Delete option.
     */
    private static final String MAXIMIZED_MENU_STATE_DELETE  = "MaxAdapterMenuDelete";
    
    /**
     * The tag used for the states of the menu items of the 
     * Forward option.
     */
    private static final String MAXIMIZED_MENU_STATE_FWD  = "MaxAdapterMenuFwd";
    
    /**
     * The tag used for the states of the menu items of the 
     * ForwardList option.
     */
    private static final String MAXIMIZED_MENU_STATE_FWDLIST  = "MaxAdapterMenuFwdL";
    
    /**
     * The tag used for the states of the menu items of the 
     * Back option.
     */
    private static final String MAXIMIZED_MENU_STATE_BACK  = "MaxAdapterMenuBack";

    /**
     * The tag used for the states of the menu items of the 
     * BackList option.
     */
    private static final String MAXIMIZED_MENU_STATE_BACKLIST  = "MaxAdapterMenuBackL";
    
    private static final String AMPER = "&";

    private static final String QM = "?";

    private static final String EQUALS = "=";
        
    /**
     * -1 means not yet resolved; setParametersFromEnvironment fills it in.
     */
    static int workspacePostRenderDelay = -1;
    
    private static final int workspacePostRenderDelayDefault = 500;
    
	/**
	 * Default divider location used when the navigator is restored.
	 */
	private static final int DEFAULT_SIZE = 220;
    
    static Unit unit = null;
    static Unit unit2 = null;
    static Unit unit3 = null;
    /**
     * Loaded once, at class initialization, and shared by the workspace menu items of every
     * workspace.
     */
    private static ImageIcon workspaceIcon = new ImageIcon(KfwBundle.getBundle().getImage("KFWi014"));

/****************************************************************************
 * P R I V A T E   I N S T A N C E   V A R I A B L E S                      *
 ****************************************************************************/

	/**
	 * The frame displaying this adapter.
	 */
    private transient WorkspaceFrame wsF = null;

	/**
	 * The frame containing this workspace.
	 */
    private transient PresentationAdapter parentContainer;
    
	/**
	 * Interface to the application context.
	 */
    private transient CNPAppContext appContext;

    /**
     * The navigator of this workspace.
     * @see Navigator
     */
    private transient Navigator navigator;

	/**
	 * The toolbar definition.
	 */
	private transient ActionListDefinition toolBarDefinition;

	/**
	 * The menu bar definition.
	 */
	private transient MenuDefinition menuBarDefinition; 

	/**
	 * The menu definition for the main Workspace submenu on the menubar
	 */
	private transient MenuDefinition workspaceMenuDef; 

	/**
	 * The menu definition for the submenu actions associated with
	 * those workspaces aligned to the workspace group for the selected
	 * navigator item
	 */
	private transient MenuDefinition workspaceSubmenuDef = null; 

    /**
     * A message bundle for getting resources.
     */
    private static Bundle bundle = KfwBundle.getBundle();

	/**
	 * The adapter that currently has the mouse cursor over it.
	 */
	private transient PresentationAdapter cursoredAdapter;

	/**
	 * The workspace group of the selected navigator item.
	 */
	private transient PBasedSequence workspaces;

    /**
     * Object encapsulating the layout for a workspace. 
     * @see Workplace
     */
    private transient Workplace wkplace; 

	/**
	 * Manages laying out windows (adapters).
	 */
	private transient AdapterLayoutMgr layoutMgr;

    /**
     * The previous root adapter.
     */
    private transient Adapter oldRootAdapter;
    
	/**
	 * Null when the definition has no "-13010" context list.
	 */
	private transient ContextGroup ctxGroup;

	public PropertyContextPool propertyPool;
	
    /**
     * The segmented name of the object that the "setProperty" 
     * method is to associate a property with.
     */
    private SegmentedString setPropertyTargetName;

    /**
     * The object that the "setProperty" method is to
     * associate a property with.
     */
    private Typed setPropertyTargetInstance;
    
	private PBased requestDef;
	
    /**
     * Set by renderWorkspace when the searchable URL does not match; the layout is then not built.
     */
    private transient boolean skiprender ;

	/**
	 * True when renderWorkspace's skipped branch has already restored the models.
	 * activateWorkspace reads it and clears it.
	 */
	private transient boolean skiprestore;
	
    /**
     * Indicator to whether the workspace definition was changed
     */
	private transient boolean workspaceChanged = false;

    /**
     * Indicator to whether the restore adapter function is executing
     */
    private transient boolean restoreAdapterInProgress = false;
    
    /**
     * Indicator to whether the navigator was hidden by way of the split pane options
     */
    private transient boolean skipCollapseNavigator = false;

    /**
     * Indicator to whether a maximized adapter was restored default by way of the split pane options
     */
    private transient boolean skipMaxAdapter = false;
    
	/**
	 * Integer for the number of adapters that complete a workspace switch
	 */
	private transient int wsSwitchCompleted = 0;

	/**
	 * Integer for the expecting number of adapters that complete a workspace switch
	 */
	private transient int wsSwitchExpectedVotes = 0;
	
    /**
     * Object for dispatching workspace layout notifications
     * @see          WorkspaceLayoutListener, WorkspaceLayoutNotifier
     */
    private transient WorkspaceLayoutDispatcher workspaceLayoutDispatcher;

    /**
     * The adapter lifecycle listener to be used for adapters that are not created
     * during the layout of the workspace but instead by a context.
     */
    private transient AdapterLifecycleListener ctxAdapterListener;

    /**
     * The action dispatcher.
     */
    private transient ActionDispatcher actionDispatcher;

    /**
     * The input listener for events occurring against the adapters
     * owned by this workspace. This is used during the adapter placing
     * dialog.
     */
    private transient AdapterInputListener wsAdapterInputListener;

    /**
     * The adapter type the user selected.
     */
    private transient AdapterType selectAndPlaceAdapterType;    

    /* Not copied or serialized */
    private transient Object slot;
    private transient JLabel title;

	/**
	 * Link targets created for this workspace.
	 */
	private transient PBasedList linkTargets = new PBasedList();	

    /**
     * Tree adapter for potential link targets; released on cleanup.
     */
    private transient TreeAdapter potentialLinkTargetTreeAdapter;

    /**
     * Tree adapter used in displaying potential terms that can be selected to
     * to form an expression in the expression builder panel during authoring.
     */
    private transient TreeAdapter nextTermTreeAdapter;
 
 	/**
	 * Defines the counter for the unique workspace ID.
	 */
	private static int workspaceCounter = 0;
	
   /**
    * The unique workspace ID
    */
    public transient int workspaceID = 0;

    /**
     * The selected divider location.
     */
    private transient int dividerLocation = -1;

/****************************************************************************
 * C O N S T R U C T O R   A N D   I N I T I A L I Z A T I O N  M E T H O D S*
 ****************************************************************************/

	/**
	 * Constructs a workspace.
	 */
    public Workspace()
    {
		// Every construction takes the next number, starting at 1. The counter is static and never
		// reset.
		workspaceCounter++;
		workspaceID = workspaceCounter;
    }

	/**
	 * Constructs a workspace and binds it to the given application context.
	 */
    public Workspace(CNPAppContext appContext)
    {
		workspaceCounter++;
		workspaceID = workspaceCounter;
		appContext.bindObject(this);
    }

    /**
     * Initializes a workspace model.
     * @param obj The workspace definition defining the workspace views and data.
	 * @return       This workspace.
     * @exception    IllegalArgumentException If the argument is <code>null</code>.
     * @exception    InvalidObjException Not thrown by this implementation.
     */
    public Object initialize(MutablePBased obj) throws InvalidObjException 
    {
		// Requires that createFrame has run and a navigator is set. decorateFrame and updateMenu
		// use the frame, the action dispatcher, the menu definition and the navigator's selected
		// model.
		if (obj == null) 
		{
		    throw new IllegalArgumentException();
		}

        /**
         * Extract the properties of the topmost object.
         */
        setProperties(obj.getProperties());
        
        /* 
         * do set up that is independent of instance data 
         */
        setParametersFromEnvironment();
        
        decorateFrame(); 

        updateMenu();
                
        SystemStateMgr.getManager();

        // The listener is called only for state events whose "-15030" is "-918"; a missing value
        // is rejected. cleanup removes the listener, and each later initialize adds it again.
        SystemStateMgr.addStateListener(this, new UnaryPredicate()
        {
            /* @see UnaryPredicate#execute(Object)
             */
            public boolean execute(Object arg) 
            {
                String s=(String)((PBasedEvent)arg).getProperty("-15030");
                
                if (s!= null && s.equals("-918")) return true;
                else return false;
            }
        });

        /**
         * Create the context group.
         */
		Sequence ctxList = (Sequence) getProperty("-13010");
        
        // Without "-13010" there is no context group, and every later use of ctxGroup must allow
        // for null.
        if (ctxList != null)
        {
            ctxGroup = new ContextGroup(appContext, this);
            
            /**
             * Add the adapters created by the group to the shared adapter listener.
             */
            ctxAdapterListener = new ContextAdapterListener(this);
            // wsAdapterInputListener exists only when there are context definitions.
            // ContextAdapterListener attaches it to every adapter the group creates.
            wsAdapterInputListener = new WorkspaceAdapterInputListener(this);
            ctxGroup.addAdapterLifecycleListener(ctxAdapterListener);
            
            /**
             * Pass the window name to every context definition before
             * the contexts are created.
             */
            String windowName = appContext.getWindowName();
            
            // Each context definition gets the window name under "-20002" before createContexts
            // runs. A null or empty name leaves the definitions untouched.
            if ((windowName != null) && (windowName.length() > 0))
            {
            	Enumeration contextDefs = ctxList.elements();
            	MutablePBased elt = null;
            	
            	if (contextDefs != null)
            	{
            		while (contextDefs.hasMoreElements())
            		{
            			elt = (MutablePBased) contextDefs.nextElement();
            			elt.putProperty("-20002", windowName);
            		}
            	}
            }

            ctxGroup.createContexts(ctxList);
        }
        else
            ctxGroup = null;

        /**
         * Initialize the layout manager.
         */
		MutablePBased layout = (MutablePBased) getProperty("-4001");

		if (layout != null)
		{
		    layoutMgr = new AdapterLayoutMgr((PBasedTree) layout);
		    // Each presentation adapter the contexts created is put into its slot of the restored
		    // graph. setAdapter returns the containing adapter, or null, in which case the adapter
		    // is not added anywhere.
		    layoutMgr.restoreGraph(this);
		    
		    if (ctxGroup != null)
		    {
		    	Enumeration adapters = ctxGroup.findAllAdapters();
                
		    	if (adapters != null)
		    	{
                    Adapter adapter = null;
                    
		    		while (adapters.hasMoreElements())
		    		{
                        adapter = (Adapter)adapters.nextElement();
                  
                        if (adapter instanceof PresentationAdapter)
                        {
			        		PresentationAdapter ca =
								layoutMgr.setAdapter((PresentationAdapter)adapter);

			        		if (ca != null)
			        		    ca.addAdapter(adapter);
                        }
		    	  }
		    	}
			 }
		}

		return this;
    }

	/**
	 * Callback that indicates that a property has been deleted.
	 */
	public void propertyRemoved(PBasedEvent event)
	{
	}

	/**
	 * Callback that indicates that a property has been added.
	 */
	public void propertyAdded(PBasedEvent event)
	{
	    decorateFrame();
	    updateMenu();
	    updateAdapterTools();
	}

	/**
	 * Callback that indicates that a property has been changed.
	 */
	public void propertyChanged(PBasedEvent event)
	{
	    decorateFrame();
	    updateMenu();
	    updateAdapterTools();
	}

    
	/* Determine values of parameters based on runtime environment
	 * (do set up that is independent of instance data)
	 */
	private void setParametersFromEnvironment() {
		// Resolved once per class load and shared by all workspaces. A missing property gives 500,
		// and a value such as "250" is used as it is. A negative or non-numeric value leaves -1,
		// so the next workspace to initialize reads the property again.
		if (workspacePostRenderDelay < 0) {
			String render = CNPGlobalAppContext.getProperty("cnp.workspacerender.delay");
			if(render == null) {
				workspacePostRenderDelay = workspacePostRenderDelayDefault;
			} else {
				try {
					int delay = new Integer(render).intValue();
					if(delay >= 0)
						workspacePostRenderDelay = delay;
				} catch (NumberFormatException nfExc) {
					// an invalid value leaves the delay unchanged
				}
			}
		}
		
	}
	
    /**
     * Opens and prepares a detached workspace window.
     * @return     The workspace frame.
     */
	public WorkspaceFrame openWorkspaceFrame() 
	{
    	// createFrame also builds the action dispatcher and menus, so opening the frame must come
    	// before initialize.
    	wsF = createFrame();
    	wsF.setTitle(ResString.getString("CNP"));
    	wsF.setImage(ResImage.getImage("CNP_ICON"));
    	/*
		 * Size the frame like the workplace.
		 */
    	Dimension size = Workplace.getWorkplace().getSize();
    	Point origin = new Point();	
		/*
		 * Only center the workspace in the desktop client.
		 */
    	if(CNPGlobalAppContext.isDesktopClient()) {	 
			origin = FW_Utility.getCenteredDialogOrigin(
				DeviceMap.deviceToWorld(
					Toolkit.getDefaultToolkit().getScreenSize()), size);
			wsF.setSize(size);
		}
    	wsF.setPosition(origin);
    	wsF.run();

    	return wsF;
    }

    /**
     * Opens and prepares a detached workspace window.
     * 
     * @param obj  The model definition of the model to be initialized in the
	 * workspace
     * @return     The workspace frame.
     */
	public WorkspaceFrame openWorkspaceFrame(PBased obj) 
	{
    	// The field wsF is already set by this call; the local only carries the return value.
    	WorkspaceFrame wsF = openWorkspaceFrame();
		decorateFrame(obj);
    	return wsF;
    }
	
    /**
     * Opens and prepares a detached workspace window cascaded in relation to 
	 * the given adapter.
     * 
     * @return     The workspace frame.
     */
	public WorkspaceFrame openWorkspaceFrameCascaded(FrameAdapter adapter) 
	{
    	
    	if(adapter == null) 
    	{
    		throw new NullPointerException();
    	}
    	wsF = createFrame();
    	wsF.setTitle(ResString.getString("CNP"));
    	wsF.setImage(ResImage.getImage("CNP_ICON"));
    	wsF.setCascadeFramePosition(adapter);
    	wsF.run();

    	return wsF;
    }

    /**
     * Starts a workspace operation for the given navigator properties.
     * @param obj navigator properties to be loaded into workspace
     * @return     A workspace object, or <code>null</code> if the switch could not start.
     */
    public Workspace openWorkspace(PBased obj)
    {
        // A switch may go ahead when one is already marked in progress, or when this call manages
        // to mark it. Only when neither holds is the pending switch recovered and null returned.
        // The same test guards both switchWorkspace methods and openWorkspace(Navigator), so a
        // switch already in progress passes through each nested call instead of being refused.
        if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)
        	&& !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true))
        {
            CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return null;    
	    }

        // The navigator is created once and kept across switches.
        if (navigator == null)
            navigator = createNewNavigator();

        requestDef = obj; 
        // switchWorkspace replaces requestDef with a copy built by buildRequestDef.
        switchWorkspace(requestDef, true);

        return this;
    }

    /**
     * Switches open workspace with the navigator object.
     * @param nav a Navigator object
     * @return     A workspace object.
     */
    public Workspace openWorkspace(Navigator nav)
    {
        if (nav == null)
        	throw new NullPointerException();
			
        if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)
        	&& !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true))
        {
            CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return null;    
	    }
		
		decorateFrame(ResString.getString("CNP"), 
						ResImage.getImage("CNP_ICON"));

        setNavigator(nav);

        /* The layout tree holds only the navigator placeholder node.
         */
        PBasedTree ptree = new PBasedTree();
		// The layout holds only the navigator placeholder, so the workspace shows just the
		// navigator. It is initialized directly, with no server request, and layoutNavigator then
		// fills the slot.
		PropertySet pset = new PropertySet();

		pset.putProperty("-1020", "-5000");		
		ptree.addNode(pset);

        pset = new PropertySet();
        pset.putProperty("-4001", ptree);
				
        switchWorkspace(pset);

        layoutNavigator();

        return this;
    }
    
    /**
     * Returns the id of the adapter to maximize: the workspace's "-10110" first, otherwise the
     * MAXIMIZED_ADAPTER_ID kept on a maximizing root splitter. Any failure, such as a root that is
     * not a splitter, returns whatever was found so far.
     */
    private Object isMaximized()
    {
    	Object maximized = null;
		
		try {
			if (containsProperty("-10110"))
				maximized = getProperty("-10110");
			
			SplitterAdapter root = (SplitterAdapter) layoutMgr.getGraph().getRootNode();
			if (maximized == null && root.containsProperty("-4065"))
				maximized = root.getProperty(Workspace.MAXIMIZED_ADAPTER_ID);
		} catch (Exception e) { 
		}
		
		return maximized;
    }
    
    private void maximize(Object maximized) 
    {
    	if (maximized != null)
    	{
            boolean match = false;

            MutablePBased ptree = (MutablePBased)getNavigator().getCurrentWorkspaceDef();
            Adapter adapterCandidate = null;
            if (ctxGroup != null)
            {
                // find the adapter with the maximized id
                Enumeration elemList = ctxGroup.findAdapters(null);
                // The first adapter whose "-1020" equals the id is maximized, and only if it is a
                // PresentationAdapter.
                while (elemList.hasMoreElements())
                {
                    adapterCandidate = (Adapter)elemList.nextElement();
                    if (adapterCandidate.getProperty("-1020").equals(maximized))
                    {
                        match = true;
                        break;
                    }
                }
            }
    		if (match && adapterCandidate != null && adapterCandidate instanceof PresentationAdapter)
            {
            	maximizeAdapter((PresentationAdapter)adapterCandidate);
            }
    	}
    }
    
    /**
     * Switches workspace displayed to the workspace defined by the
     * requestDef argument.
     * @param requestDef the definition of the workspace model to be loaded.
     * @param wsFlag if true the request definition is rebuilt from the argument.
     * @return Workspace
     */
    public Workspace switchWorkspace(PBased requestDef, boolean wsFlag)
    {
    	
    	if (requestDef==null)
    		throw new NullPointerException();
    	if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)
        	&& !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true))
        {
            CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return null;    
	    }
    	

        // With wsFlag set, only the keys that buildRequestDef copies survive in requestDef.
        if (wsFlag)
            this.requestDef = buildRequestDef(requestDef);
        else 
            this.requestDef = requestDef;

        // cleanup(false) drops the context group but keeps the navigator, menus and dispatcher,
        // which the rest of the switch still needs.
        cleanup(false);

        // The load is asynchronous; SwitchObserver applies the result later on the event thread.
        loadWorkspace(this.requestDef, new SwitchObserver(), 1);
        
		// Action 355, which cancels requests, stays available while the load runs.
		actionDispatcher.getAction(355).setEnabled(true);
		
        return this;
    }

    private Workspace switchWorkspace(MutablePBased tree)
    {
    	Workspace ws = null;
    	
    	if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)
        	&& !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true))
        {
            CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return ws;    
	    }
        try
        {
            // Any failure of initialize reaches the caller only as FailedOperationException.
            ws = (Workspace)initialize(tree);
        }
        catch (Exception e)
        {
            throw new FailedOperationException();
        }

        return ws;
    }

    /**
     * This method relates to "Special Properties".
     */
	private void performPropertyAssigns()
	{
	    if (propertyPool != null)
	    {
            // apply all the PROPERTY_ASSIGNS pairs of the current frame
            // to their target objects
            SList pItms = new SList();
            // Only the first "PROPERTY_ASSIGNS" context of the top frame is applied. Each of its
            // pairs goes through setProperty as a String key and a String value.
            propertyPool.peekFrame(pItms);
            
            if (!pItms.isEmpty())
            {
                PropertyContextPool.PropertyContext pitem;
                PBasedList pitems = null;
                
                Enumeration e = pItms.elements();

                while(e.hasMoreElements())
                {
                    pitem = (PropertyContextPool.PropertyContext) (e.nextElement());
                    
                    if ((pitem.getName()).equals("PROPERTY_ASSIGNS"))
                    {
                        pitems = (PBasedList) (pitem.getProperties());
                        break;
                    }
                }    

    	        if (pitems != null)
                {
                    PBasedContainer.Iterator iterator = pitems.begin();
                    Pair p;
                    
                    while (iterator.hasMoreElements())
                    {
                        p = (Pair) (iterator.nextElement());
                        setProperty((String)(p.first), (String)(p.second));
                    }
                }
            }
        }
	}

    /**
     * This method relates to "Special Properties".
     */
	public void setProperty(String key, String value)
	{
	    // Null keys and values are ignored. The key is a segmented path: its last segment names
	    // the property, and the rest names the target, which getObject resolves.
	    if ((key == null) || (value == null))
	        return;
        
        Object val = value;
        
        SegmentedString p = new SegmentedString(key);
        key = p.popBack();
        // The last resolved target is cached by its path. A failed lookup clears the cache, so the
        // next call with the same path looks the target up again.
        if (!p.equals(setPropertyTargetName))
        {
            setPropertyTargetInstance = (Typed) getObject(p);
            setPropertyTargetName = null;
            if (setPropertyTargetInstance != null)
                setPropertyTargetName = p;
        }
        if (setPropertyTargetInstance != null)
        {
            // The value is first evaluated through the property pool. If evaluation throws or
            // yields null, the literal string is set.
            if (propertyPool != null)
            {
                try
                {
                    Object temp = propertyPool.evaluate(value);
                    if (temp != null)
                        val = temp;
                }
                catch (Exception e)
                {}
            }
            
            // Everything up to and including the first colon is dropped from the property name, so
            // "x:Color" sets "Color".
            int i = key.indexOf(':');
            
            if (i != -1)
                key = key.substring(i+1);
            
            ObjectTypeMgr.setProperty(setPropertyTargetInstance, key, val);
        }
	}

    /**
     * Gets the tree of contained objects; only the root is set up currently.
     */
	public Tree getObjects()
	{
        PBasedTree tree = new PBasedTree();
        
		PropertySet parent = new PropertySet();
        parent.putProperty("-1021", parent.getClass().getName());
        parent.putProperty("-1021A" , "kfw.CtxPoolRoot");
		
		getObjects(tree, parent);

		return tree;
	}

    /**
     * Currently unimplemented method for getting all contexts and adapters.
     * @param parentInstance the parent context.
     */
	public void getObjects(Tree t, Object parentInstance)
    {
	}

    /**
     * Get a context or adapter.
     * @param id the name of the context or adapter.
     * @return the context or adapter object
     */
	public Object getObject(Object id)
    {
        PBasedModel object = null;
        
        if (ctxGroup != null)
        {
            SegmentedString ssID = null;
            
            // Only String and SegmentedString ids are accepted. Any other type throws, but only
            // while a context group exists.
            if (id instanceof SegmentedString)
                ssID = (SegmentedString)id;
            else
            {
                if (id instanceof String)
                    ssID = new SegmentedString((String)id);
            }
            
            if (ssID != null)
            {
                // Two id forms are understood: "-13010" followed by a context name, and "-13021"
                // followed by an adapter id. The adapter id is matched against the toString of
                // each adapter's "-1020". Any other leading segment yields null, as does a missing
                // context group. Proxy.getProperties builds adapter ids of the second form.
                String tag = ssID.popFront();
            
                if (tag.equals("-13010"))
                {
                    tag = ssID.popFront();
                    object = ctxGroup.getContext(tag);
                }
                else
                {
                    if (tag.equals("-13021"))
                    {
                        tag = ssID.popFront();
                        object = null;
                        Adapter adapter = null;
                        
                        if (ctxGroup != null)
                        {
                            Enumeration elements = ctxGroup.findAdapters(null);
                     
                            while (elements.hasMoreElements())
                            {
                                adapter = (Adapter)(elements.nextElement());
                            
                                if (adapter.getProperty("-1020").toString().equals(tag))
                                {
                                    object = adapter;
                                    break;
                                }
                            }
                        }
                    }
                }
                
            }
            else
                throw new NullPointerException("Object id is of unsupported type: " + 
                                                id.getClass().toString());
        }

        return object;
    }

    /**
     * Adds a listener to the Workspace Layout Dispatcher.
     * @param listener the listener to be added to the dispatcher.
     */
	public void addWorkspaceLayoutListener(WorkspaceLayoutListener listener)
	{
        // The dispatcher is created by the first added listener. Remove, suspend and resume do
        // nothing before that.
        if (workspaceLayoutDispatcher == null)
            workspaceLayoutDispatcher = new WorkspaceLayoutDispatcher();
	    
	    workspaceLayoutDispatcher.addListener(listener);
	}

    /**
     * Removes a listener from the Workspace Layout Dispatcher.
     * @param listener the listener to be removed from the dispatcher.
     */
	public void removeWorkspaceLayoutListener(WorkspaceLayoutListener listener)
	{
        if (workspaceLayoutDispatcher != null)
            workspaceLayoutDispatcher.removeListener(listener);
	}

    /**
     * Suppresses the firing of events to all listeners on the Workspace Layout Dispatcher.
     */
	public void suspendListenerNotification()
	{
        if (workspaceLayoutDispatcher != null)
            workspaceLayoutDispatcher.suspend();
	}

    /**
     * Enables the firing of events to all listeners on the Workspace Layout Dispatcher.
     */
	public void resumeListenerNotification()
	{
        if (workspaceLayoutDispatcher != null)
            workspaceLayoutDispatcher.resume();
	}
    
    private class SwitchObserver implements OperationObserver {
        public void operationCompleted(candle.fw.model.Operation op) {
			op.removeOperationObserver();
			if (layoutMgr != null) {
				// The root is captured before the new definition replaces the layout manager, so
				// renderWorkspace can remove and end the previous layout.
				oldRootAdapter = layoutMgr.rootAdapter();
			}
			final Object result = ((PBasedRequest) op).getResult();
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run() {
					try {
						// The new definition is applied on the event thread while holding the
						// workspace monitor. notifyAll then wakes any thread waiting on this
						// workspace for the switch. render(0) runs outside the lock, and on the
						// event thread it renders directly.
						synchronized(Workspace.this) {
							switchWorkspace((MutablePBased) result);
							layoutNavigator();
							performPropertyAssigns();
							Workspace.this.notifyAll();
						}
						if (ctxGroup != null)
								ctxGroup.setRequiredVoteCountForRefresh(true);
						render(0);
					}
					catch (Exception e)	{
						// On any failure the switch state is recovered and waiters are still
						// woken. The request is cleaned up and memory collected in every case.
						CNPClientMgr.recoverWorkspaceSwitch(appContext);
						synchronized(Workspace.this) {
							Workspace.this.notifyAll();
						}
					} finally {
						if (op != null) {
						    ((PBasedRequest)op).cleanup();
						}
						JR_Utility.gc();
					}
				}
			});
        }
        public void operationStatus(candle.fw.model.Operation op) {
        } 
        public void operationFailed(candle.fw.model.Operation op) {
            postRequestProcessing(op);
        } 
        public void operationCanceled(candle.fw.model.Operation op) {
            postRequestProcessing(op);
        }
        /**
         * Failure and cancellation clear the background busy indicator set by loadWorkspace, and
         * wake waiters from the event thread.
         */
        private void postRequestProcessing(candle.fw.model.Operation op)
        {
        	if (op != null) {
				((PBasedRequest)op).cleanup();
        	}
       		SwingUtilities.invokeLater (
				new Runnable() {
					public void run() {
						UIFeedbackMgr.setBackgroundBusy((Component)parentContainer.getComponent(), false);
						synchronized(Workspace.this) {
							Workspace.this.notifyAll();
						}
					}
				}
       		  );
        }	
    }

	/**
	 * Renders the workspace on the event dispatch thread. With mode 0 the
	 * caller waits for the rendering to finish.
	 */
	public void render(int renderMode) {
		// On the event thread rendering always happens at once, whatever the mode, because
		// SwingUtilities.invokeAndWait must not be called from that thread. Mode 0 waits; if
		// waiting is interrupted or the render throws, the render is queued once more with
		// invokeLater. Any other mode only queues it.
		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable renderRunnable = new Runnable() {
				public void run() {
					renderWorkspace();
				}
			};
			if (renderMode == 0) {
				try {
					SwingUtilities.invokeAndWait(renderRunnable);
				}
				catch(Exception e) {
					SwingUtilities.invokeLater(renderRunnable);
				}
			}
			else {
				SwingUtilities.invokeLater(renderRunnable);
			} 
		}
		else {
			renderWorkspace();
		}
	}
    private void renderWorkspace(){
		skiprender = false;
		// In the URL-enabled browser client the layout is rendered only when the page's searchable
		// URL equals the one built from requestDef. A missing or empty URL on either side, or any
		// difference between them, takes the skipped-render branch below.
		if (CNPGlobalAppContext.isURLEnabledBrowserClient())
			{
			    String searchableURL;
				String constructedURL;
				searchableURL = appContext.getSearchableURL();
				if (searchableURL == null || searchableURL.length()==0) 
					skiprender = true;
				else 
					{
			       		constructedURL = createSearchableURL(requestDef);
			       		if (constructedURL == null || constructedURL.length()==0) 
							skiprender = true;
			       		else if (!searchableURL.equals(constructedURL))
							skiprender = true;
					}
			}
	   		
    	if (parentContainer != null && layoutMgr != null) {
			// In the skipped branch the old non-navigator root is removed and ended, the new URL
			// is published, and the models are restored without building the layout. skiprestore
			// tells activateWorkspace that the restore has already run.
			if (skiprender){
				if (oldRootAdapter != null) {
					if (!((PresentationAdapter)oldRootAdapter).isNavigator()) {
						((PresentationAdapter)oldRootAdapter).removeAndEndAllAdapters();
						parentContainer.removeAdapter(oldRootAdapter);
						oldRootAdapter.end();
						oldRootAdapter = null;
					}
				}
				createAndPublishSearchableURL(requestDef);
				if (ctxGroup != null) {
					ctxGroup.initializeWorkspaceSwitchVoting(requestDef);
					ctxGroup.restoreModels(requestDef, propertyPool, 1);
				}
				skiprestore = true;
			}
			else {
				try
				{
					UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);

					if (oldRootAdapter != null) {
						if (!((PresentationAdapter)oldRootAdapter).isNavigator()) {
							((PresentationAdapter)oldRootAdapter).removeAndEndAllAdapters();
							parentContainer.removeAdapter(oldRootAdapter);
							oldRootAdapter.end();
							oldRootAdapter = null;
						}
					}
					PBasedTree ptree = layoutMgr.getGraph();
					PresentationAdapter empty = null;
					PresentationAdapter parent = null;			
					PropertySet filter = new PropertySet();

					filter.putProperty("-1020", "-5000");
					// The navigator placeholder is the graph node whose "-1020" is "-5000".
					// layoutNavigator stamps this value on the navigator adapter, and
					// openWorkspace(Navigator) puts it on its single layout node. The placeholder
					// is added back to its parent before the root is shown.
					empty = (PresentationAdapter) ptree.findFirstNode(filter);

					if (empty != null)
					{
						parent = (PresentationAdapter) ptree.getParentNode(empty);

						if (parent != null)
							parent.addAdapter(empty);
					}
					parent = null;
					// The root is attached before it is laid out. The container is then laid out,
					// invalidated, validated and repainted so the new adapters appear at once.
					parentContainer.addAdapter(layoutMgr.rootAdapter());
					layoutMgr.rootAdapter().layout(true);
					Component c = (Component) parentContainer.getContainerComponent();
					c.doLayout();
					c.invalidate();
					c.validate();
					c.repaint();

					if (!actionDispatcher.getAction(365).isEnabled()) {
					}
					actionDispatcher.getAction(365).setEnabled(true);
					// skipCollapseNavigator and skipMaxAdapter are one-shot flags set by the tool
					// bar, status bar and split-pane toggles. They keep a re-render from
					// reapplying the saved navigator and maximize state, and each is cleared the
					// first time it is consumed here.
					if (!skipCollapseNavigator) {
						if (containsProperty("-10111"))
						{
							hideNavigator();
						} else {
							// The navigator adapter outlives workspace switches. A "-10111" mark
							// left by a previous workspace is therefore undone when the new
							// workspace does not ask for a hidden navigator.
							if (navigator.getLayoutAdapter().containsProperty("-10111"))
							{
								restoreNavigator();
							}
							if (!actionDispatcher.getAction(365).isSelected())
							{
								actionDispatcher.getAction(365).setSelected(true);
							}
						}
						updateRestoreButtonArea();
					} else {
						skipCollapseNavigator = false;
                    }
					if (!skipMaxAdapter) {
							Object maximized = isMaximized();
							if (maximized != null) {
								maximize(maximized);
							}
					} else {
						skipMaxAdapter = false;
					}
					updateMenu();
					// A fresh render starts with no unsaved changes.
					setWorkspaceChanged(false);
				} 
				catch (Exception ex)
				{}
				finally { 
					// Runs even when the rendering above throws, so every full render leads to
					// activation and switch voting.
					renderWorkspaceComplete();
				}
			}
		}
	}
    
    /**
     * Shows or hides the restore button area depending on whether the
     * navigator is hidden.
     */
    private void updateRestoreButtonArea() {
		try {
			if (containsProperty("-10111"))
			{
				if (wsF != null && !wsF.isRestoreButtonVisible()) {
					wsF.createRestoreButtonArea();
				}
			} else {
				if (wsF != null && wsF.isRestoreButtonVisible()) {
					wsF.removeRestoreButtonArea();
				}
			}
		} catch (Exception e) {
		}
    }
    
    /**
     * Activation runs on a WorkspaceActivationThread rather than on the event thread. The browser
     * client switches its content pane first.
     */
    private void renderWorkspaceComplete() {
		if (CNPGlobalAppContext.systemOutEnabled)
		{
			System.out.println("WorkspaceRender Complete " + appContext.getAppletID());
		}
		if (CNPGlobalAppContext.isURLEnabledBrowserClient())
		{
			 CNPClientMgr.switchContentPane(appContext);
		}
		final Workspace thisWS = this;
		final CNPAppContext appCtx = appContext;
		Runnable activateTask = new Runnable() {
				public void run() {
					activateWorkspace(thisWS, appCtx);
				}
		};
		// activation is run by a separate helper task
		new WorkspaceActivationThread(this, activateTask).start();
	}
    
   /**
    * This method activates the workspace, calling the activate method for all the Adapters
    */
    private void activateWorkspace(Workspace ws, CNPAppContext ctx)
	{
		ContextGroup ctxGroup = ws.getContextGroup();
		// Without a context group no votes can arrive, so the switch is ended here directly: the
		// vote count is reset and the in-progress flag cleared.
		if (ctxGroup == null) {
			wsSwitchCompleted = 0;
			CNPClientMgr.setWorkspaceSwitchInProgress(ctx, false);
			skiprestore = false;
		}
		
		try {
			if (ctxGroup != null) {
				// When skiprestore is set, the skipped-render branch of renderWorkspace has
				// already started the voting and restored the models. Voting is then not started
				// again, and only the layout-rendered event and this workspace's vote are issued.
				if (skiprestore == false)
					ctxGroup.initializeWorkspaceSwitchVoting(requestDef);
				ctxGroup.refreshAndActivateAdapters();
				if (skiprestore == false) {
					final PBased def = requestDef;
					final PropertyContextPool pool = propertyPool;
					final ContextGroup grp = ws.getContextGroup();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Model restore runs on the event thread. Only after it returns is the
							// layout-rendered event fired and this workspace's own vote cast.
							grp.restoreModels(def, pool, 1);
							WorkspaceLayoutDispatcher wsLayoutDispatcher = ws.getLayoutDispatcher();
							if (wsLayoutDispatcher != null && wsLayoutDispatcher.listenerCount() > 0)
							wsLayoutDispatcher.workspaceLayoutRendered(new ListenerEvent(ws)); 
							voteWorkspaceSwitchCompleted(ws);
						}
					});
				} else {
					WorkspaceLayoutDispatcher wsLayoutDispatcher = getLayoutDispatcher();
					if (wsLayoutDispatcher != null && wsLayoutDispatcher.listenerCount() > 0)
						wsLayoutDispatcher.workspaceLayoutRendered(new ListenerEvent(ws));
					voteWorkspaceSwitchCompleted(ws); 
				}
			}
		} catch (Exception ex) {
			// A failure during activation is reported to the group as a realized vote with no
			// source.
			ctxGroup.voteContextGroupRealized(null);
		} 
		// Cleared on every path, so the next activation does a full restore unless renderWorkspace
		// sets the flag again.
		skiprestore = false;
	}
    
	public synchronized void voteWorkspaceSwitchCompleted(Object adapter) {
		if (adapter == null)
			return;
		boolean doRestore = false;
		// Votes count only when they come from this workspace's own context group, from the
		// workspace itself or from its own navigator. A vote from any other object, including a
		// group of another workspace, is dropped without effect.
		if (adapter instanceof ContextGroup) {
			ContextGroup ctxG = (ContextGroup) adapter;
			if (ctxG == getContextGroup())
				doRestore = true;
		}
		else if (adapter instanceof Workspace) {
			Workspace ws = (Workspace) adapter;
			if (ws == this)
				doRestore = true;
		}
		else if (adapter instanceof Navigator) {
			Navigator nav = (Navigator) adapter;
			if (this.navigator == nav)
				doRestore = true;
		}
		
		if (doRestore) {
			wsSwitchCompleted++;
			// Completion fires only when the count equals the expected number exactly, so
			// setWorkspaceSwitchExpectedVotes has to run before the first vote arrives. With three
			// expected votes, for example from the context group, the navigator and this
			// workspace, the third vote posts workspaceSwitchCompleted to the event thread. The
			// count is reset to zero by workspaceSwitchCompleted and by cleanup.
			if (wsSwitchCompleted==wsSwitchExpectedVotes) {
				Runnable utilityTask = new Runnable() {
					public void run() { workspaceSwitchCompleted(); } };
				try { 
					SwingUtilities.invokeLater(utilityTask); }
				catch (Exception e) {}
			}
		} 
	}
	
    public void workspaceSwitchCompleted() {
		// Ends the switch: the vote count is reset, the in-progress flag cleared, the navigator's
		// other views enabled, and auto refresh set from "-2021".
		wsSwitchCompleted = 0;
		CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
		CNPClientMgr.getNavigator(appContext).enableNonSelectedViews(true);
	    startStopAutoRefresh();
	}
	
	public void startStopAutoRefresh() {
	    // set up refresh 
	    Number refreshInterval = (Number) getProperty("-2021");
	    // startAutoRefresh selects the action whose id equals the interval. A stored interval is
	    // therefore expected to be one of the interval actions handled in actionPerformed: 30, 60,
	    // 300, 900 or 3600. A missing, zero or negative value stops refresh.
	    if (refreshInterval != null && refreshInterval.longValue() > 0) {
			long interval = refreshInterval.longValue();
			startAutoRefresh(interval);
	    }
	    else {
			stopAutoRefresh();
	    }
	} 
	
	public synchronized void setWorkspaceSwitchExpectedVotes(int intVal){
		this.wsSwitchExpectedVotes = intVal;
	}

    /*
     * Loads the workspace definition through a WORKSPACE read request.
     * @param wrkspcDef The workspace definition.
     * @param input The operation observer; without one the request runs and
     *  its result is returned.
     * @return the loaded workspace, or null when an observer is given
     * @throw FailedOperationException if the request cannot be made or executed.
     */
    private MutablePBased loadWorkspace(PBased wrkspcDef, OperationObserver input, int operationMode)
        throws FailedOperationException
    {
    	MutablePBased result = null;
		
		try
		{
			UIFeedbackMgr.setBackgroundBusy((Component)parentContainer.getComponent(), true);
			
			// The request type is "-2002", falling back to "-1021", and the request id is "-1020".
			// Constraints come from "-2006" when present.
			PBasedRequest rq = RequestFactory.makeRequest("WORKSPACE",
			                    								0,
			                    								(String) wrkspcDef.getProperty(
                                                    			"-2002",
																wrkspcDef.getProperty("-1021")
															   ),
																wrkspcDef.getProperty("-1020")
				                                                );
																	   
			PBased constraints = (PBased) wrkspcDef.getProperty("-2006");
			
			if (constraints != null)
                rq.addConstraints(constraints);

            // With an observer the request is started and null is returned; the result arrives at
            // the observer. Without one, the request runs to completion here and its result is
            // returned. In both cases it is started while holding the workspace monitor.
            synchronized (this)
			{                                         
                if (input != null)
                {
    				rq.execute(input, operationMode);
                    
                }
    			else
    			{
    				rq.execute(operationMode);
                    
                    result = (MutablePBased) (rq.getResult());
                }
            }

		}
		catch (Exception ex)
		{
			// Any failure clears the background busy indicator and reaches the caller only as
			// FailedOperationException.
			UIFeedbackMgr.setBackgroundBusy((Component)parentContainer.getComponent(), false);
		    throw new FailedOperationException();
		}
		return result;
    }

	
	private void createAndPublishSearchableURL(PBased wrkspcDef) {
		// Any failure, including a malformed code base, leaves the URL unpublished.
		try {
			String switchURLString = createSearchableURL(wrkspcDef);
			if (switchURLString==null || switchURLString.length()==0)
				return;

			String codeBase;
			codeBase = CNPGlobalAppContext.getCodeBase() + "";
			URL cn = new URL(codeBase);
			codeBase = cn.toString();
			String slashStr = "/";
			if (codeBase.indexOf("//cnp/") >= 0){
				if (codeBase.indexOf("///cnp/") >= 0){
					slashStr = "///";
				}else{
					slashStr = "//";
				}
			}
			// The code base is rebuilt without its last path segment, and cnp.html takes its
			// place. For example, the tokens scheme:, host, cnp and app are joined as scheme: plus
			// "//", host plus "/", "cnp/" and then cnp.html; app is dropped. After the host, "//"
			// or "///" is kept when the code base has that many slashes before cnp/; otherwise a
			// single slash is used.
			StringTokenizer st = new StringTokenizer(codeBase, "/");
			int counter = 0;
			
			String newURLString = "";
			while (st.hasMoreTokens()) {
				String currentToken = st.nextToken();
				if (st.hasMoreTokens() && counter==0)
					newURLString += currentToken+"//";
	            else if(st.hasMoreElements() && counter == 1)
	            	newURLString += currentToken + slashStr;
				else if (st.hasMoreTokens())
					newURLString += currentToken+"/";
	            
				counter += 1;
			}
			newURLString += "cnp.html";

			URL switchURL = new URL(newURLString + switchURLString);
			CNPClientMgr.publishURL(switchURL, appContext);
		} catch (Exception ex) {
		}

		return;
	}


	/**
	 * Builds the query string of the searchable URL for the given workspace
	 * definition. Returns <code>null</code> if it cannot be built.
	 */
	private String createSearchableURL(PBased wrkspcDef) {
		User user;
		StringBuffer newURLSBuffer = null;
		
		try {
			user = UserManager.getCurrentUser();
			// Null is returned unless a current user, navigator, current context, selected model
			// and context model all exist. Any exception also yields null.
			if (navigator != null && user != null) {
				Context currContext =  navigator.getCurrentContext();
				PBasedModel selectedModel = navigator.getSelectedModel();
				
				if (currContext != null && selectedModel != null) {
					PBasedModel navModel =  currContext.getModel();
					if (navModel!=null) {
						String userId = user.getUserId();
						String contextId = (String)currContext.getProperty("-1020");
						String workspaceType = (String)wrkspcDef.getProperty("-2002", wrkspcDef.getProperty("-1021"));
						String modelId = (String)selectedModel.getProperty("-1020");
						// "<>" stands in when the selected model has no parent, or when the parent
						// has no "-1020".
						String parentId = "<>";
						// The context model is cast to PBasedTree, so only tree-shaped navigator
						// models can produce a URL.
						PBased parentNode = (PBased)((PBasedTree)navModel).getParentNode(selectedModel);
						if (parentNode != null)
							parentId = (String)parentNode.getProperty("-1020", "<>");
						String workspaceId = (String)wrkspcDef.getProperty("-1020");
						String workspaceName = (String)wrkspcDef.getProperty("-1022");
						if (workspaceName == null)
							workspaceName = (String)selectedModel.getProperty("-1022");

						// renderWorkspace compares this string character for character with the
						// application's searchable URL. The key order, the separators and the
						// UTF-8 encoding must therefore stay the same on both sides.
						// String.valueOf turns a missing value into the text "null" instead of
						// leaving it out.
						newURLSBuffer = new StringBuffer(QM);
						newURLSBuffer.append("-12000");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(userId), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-5001");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(contextId), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-1021A");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(workspaceType), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-1020");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(modelId), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-2400");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(parentId), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-10105");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(workspaceId), StandardCharsets.UTF_8));
						newURLSBuffer.append(AMPER);
						newURLSBuffer.append("-1022");
						newURLSBuffer.append(EQUALS);
						newURLSBuffer.append(URLEncoder.encode(String.valueOf(workspaceName), StandardCharsets.UTF_8));
					}
				}
			}
		} 
		catch (Exception ex) {
		}

		return newURLSBuffer != null ? newURLSBuffer.toString() : null;
	}
	
    public void refreshModels(int operationMode) throws FailedOperationException
    {
		// Nothing happens without a context group, or while the group does not allow refresh.
		if (ctxGroup == null || !ctxGroup.isRefreshAllowed())
		    return;
		
        // Mode 0 shows the foreground busy indicator for the whole refresh; the finally block
        // clears it.
        if (operationMode == 0)
        	UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
            
		clearCurrentSelection(null);
	    
		// pause refresh
		if (isAutoRefreshStarted())
		    ctxGroup.pauseAllRefresh();
		// disable buttons
	    enableRefreshOptions(false);
		
		try
		{
			ctxGroup.initializeWorkspaceSwitchVoting(requestDef);
			ctxGroup.restoreModels(getModelContext(), operationMode);
		}
    	catch (Exception ex)
		{
            if (operationMode == 0)
            	UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
		} finally {
            // Refresh options come back, and auto refresh resumes if it is active, even after a
            // failed restore.
            if (operationMode == 0)
            	UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
			enableRefreshOptions(true);
			if (isAutoRefreshActive())
			    ctxGroup.resumeAllRefresh();
		}
    }
    
    private void processPropertiesAction(ActionAdapterEvent aae)
    {
        WorkspacePropertiesDialog wd = null;
        NavigatorItemPropertiesDialog ed = null;
        
        Object candidateObj = aae.getObjSource();

        if ((candidateObj != null) && (candidateObj instanceof PresentationAdapter))
        {
            PresentationAdapter adapter = (PresentationAdapter)candidateObj;

            // For the navigator, the dialog depends on what is under the mouse. A real navigator
            // item (not a more, error, dummy or event node) opens its item dialog. Anything else,
            // or an input event that is not a mouse event, opens the workspace dialog. Any other
            // adapter opens the workspace dialog for that adapter.
            if (adapter.isNavigator())
            {
                AdapterInputEvent me = ((ActionAdapter)aae.getSource()).getInputEvent();
                if (me != null)
                {
                    if (me.getEvent() != null)
                    {
                        if (me.getEvent() instanceof MouseEvent)
                        {
                            candidateObj = adapter.getObjectUnderMouse
                            						(((MouseEvent)me.getEvent()).getX(),
                            						((MouseEvent)me.getEvent()).getY());
                        }
                        else
                        {
                            candidateObj = null;
                        }

                        if ((candidateObj != null) 
                        	&& (candidateObj instanceof PBased)
                             && !TreeAdapter.isMoreNode(candidateObj) 
                             && !TreeAdapter.isErrorNode(candidateObj)
                             && !TreeAdapter.isDummyNode(candidateObj)
                             && !SGraphContext.isEventNode((PBased)candidateObj))
                        {
                            PBased vd = null;
                            String ctxID = 
								(String) CNPClientMgr.getNavigator(appContext).
                            		getCurrentContext().getProperty("-1020");
                            vd = Navigator.locateNavigatorViewDef(ctxID);

							String titleString = 
								bundle.getString("KFWz0103");
                            String dialogTitle = MessageFormat.format(titleString, 
									new String[] { bundle.getString("KFWc0508") });

							/*
							 * The flag is cleared when the user may edit
							 * the defined topologies.
							 */
							boolean enableSection = true; 
							if(UserManager.getCurrentUser().isPermitted(
								   "KFW/FEATURE/DE/ENABLE"))
								if(UserManager.getCurrentUser().isPermitted(
									"KFW/USER_DEFINED_TOPOLOGY/*/MODIFY"))
								enableSection = false;

                            ed = NavigatorItemPropertiesDialog.
                                    make(WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
                                         dialogTitle, (PBased) candidateObj, 
                                         vd,
										 enableSection);
                        }
                        else
                        {
                            wd = WorkspacePropertiesDialog.
									make(this);
                        }
                    }
                    else
                    {
                        wd = WorkspacePropertiesDialog.
								 make(this);
                    }
                }
                else
                {
                    wd = WorkspacePropertiesDialog.
							make(this);
                }
            }
            else
            {
                wd = WorkspacePropertiesDialog.make(this, adapter);
            }
        }
        else
        {
            wd = WorkspacePropertiesDialog.
					make(this);
        }
        
        // Only one of the two dialogs is ever made.
        if (wd != null)
        {
            wd.init();
            wd.run();
        }
        else
        {
            if (ed != null)
            {
                ed.run();
                ed.end();
            }
        }

        JR_Utility.gc();
            
    }
	
    /**
     * Gets the restoreAdapterInProgress indicator.
     * @return boolean the setting of whether or not the the window adapter restore function is executing.
     */
	public boolean isRestoreAdapterInProgress() {
		return restoreAdapterInProgress;
	}
	
	/**
	 * Sets the restoreAdapterInProgress.
	 * @param restoreAdapterInProgress The restoreAdapterInProgress to set
	 */
	public void setRestoreAdapterInProgress(boolean restoreAdapterInProgress) {
		this.restoreAdapterInProgress = restoreAdapterInProgress;
	}
	
    /**
     * Gets the workspace change indicator.
     * @return boolean the setting of whether or not the the workspace definition is changed.
     */
	public boolean hasWorkspaceChanged() {
		return workspaceChanged;
	}

	/**
	 * Sets the workspaceChanged.
	 * @param workspaceChanged The workspaceChanged to set
	 */
	public void setWorkspaceChanged(boolean workspaceChanged) {
		this.workspaceChanged = workspaceChanged;
	} 
	
	public boolean handleSwitchWorkspace() {
			// A "-1036" of false that carries attribute 7 is treated as true once. The attribute
			// is removed, so the next check sees the plain value.
			PropertyElement pElement = getPropertyElement("-1036");
			boolean ret = false;
			boolean saveChanges = true;
			
			if (pElement != null) 
			{
				saveChanges = ((Boolean)pElement.getValue()).booleanValue();
				if (!saveChanges && pElement.hasAttribute(7)) {
					saveChanges = true;
					pElement.removeAttribute(7);
				}
			}
			// Outside author mode, or with no changes, nothing is saved and nothing is asked.
			// Returns true only when the user chose to save; the change flag is cleared in every
			// case.
			if ((hasWorkspaceChanged()) && CNPGlobalAppContext.isAuthorModeEnabled()) {
				if (saveChanges) {
						ret = promptToSaveWorkspace((String)getProperty("-1022"));
						if (ret) {
							setWorkspaceChanged(false);
							saveWorkspace(true);
							updateMenu();
							JR_Utility.gc();
						}
				}
				else{
					checkReadOnlyWorkspaceSave();
				}
			}
			setWorkspaceChanged(false);
			return ret;
	}
    
	private boolean promptToSaveWorkspace(String wkSpacename) {
		String PROMPT = "KFWy0009a";
		String TITLE = "KFWy0009b";
		int result;
		String message;

		boolean save = false;
		message = MessageFormat.format(bundle.getString(PROMPT), new String[] {wkSpacename });
		Toolkit.getDefaultToolkit().beep();

		result = JOptionPane.showOptionDialog(
			WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
				message, 
				bundle.getString(TITLE), 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				null);
			
		// Only Yes saves. No, or closing the dialog, leaves the workspace unsaved.
		switch (result) {
			case JOptionPane.YES_OPTION:
			   save = true;
			   break;
			default:
		}
		return save;
	}
    /**
     * Create the frame used for the window
     * @return Frame
     */
    private WorkspaceFrame createFrame()
    {

    	// The dispatcher must exist before initAdapterTools adds the adapter actions to it, and
    	// before any menu update. parentContainer is set here and used by every later frame and
    	// busy-indicator call.
    	initActions();

    	menuBarDefinition = WorkspaceActions.getBaseMenuDefinition();
    	toolBarDefinition = WorkspaceActions.getBaseToolBarDefinition();
    	
    	initAdapterTools();
               
		WorkspaceFrame wF = WorkspaceFrame.make(this);
		parentContainer = wF;
		// workspaceMenuDef is the "KFW014" menu that updateMenu clears and refills.
		workspaceMenuDef = menuBarDefinition.getMenu("KFW014"); 

    	return wF;
    }

    /**
     * The title starts with the workspace name. Failing that, it uses the selected model's name,
     * which is stored back as "-1022" and so saved with the workspace. Failing both, it uses the
     * "CNP" resource string. Then follow " - ", the host, " - " and the user id. For name Ops,
     * host h and user u the title is "  Ops - h - u"; users in admin mode get an extra marker.
     */
    public void decorateFrame() {
        User user;
		StringBuffer sbuffer = new StringBuffer("  ");
		String header = (String) getProperty("-1022");
		
		if (header != null)
	        sbuffer.append((String) getProperty("-1022"));

        if ((sbuffer == null) || (sbuffer.toString().equals("  ")))
        {
			PBased nModel = navigator.getSelectedModel();
			if (nModel != null) {
				sbuffer.append((String) nModel.getProperty("-1022"));
				putProperty("-1022", sbuffer.toString().trim());
			}
			if ((sbuffer == null) || (sbuffer.toString().equals("  ")))
			{
				sbuffer.append(ResString.getString("CNP"));
				sbuffer.toString().trim();
			}
		}
        user = UserManager.getCurrentUser();
        sbuffer.append(" - ");
        sbuffer.append(appContext.getProperty("cnp.http.url.host"));
        sbuffer.append(" - ");
        sbuffer.append(user.getUserId());
        if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
        {
            sbuffer.append("   ");
            sbuffer.append(bundle.getString("ADMIN_MODE"));
        }
		decorateFrame(sbuffer.toString());
		// The frame icon is set only in the desktop client. Its source, in order, is the
		// workspace's "-3000", the selected model's typed property, the model's plain property,
		// and finally the default icon. A String is looked up as an image name, and a failed
		// lookup falls back to the default.
		if(CNPGlobalAppContext.isDesktopClient()){
        	Image icon = ResImage.getImage("CNP_ICON");	
        	Object obj = getProperty("-3000");
			
        	if (obj == null) {
				PBased nModel = navigator.getSelectedModel();
				if (nModel != null) {
					obj = ObjectTypeMgr.getProperty((Typed) nModel, "-3000");
					if (obj == null) {
						obj= nModel.getProperty("-3000",
							ResImage.getImage("CNP_ICON"));  // default icon
					}
				}
				else {
					obj = ResImage.getImage("CNP_ICON");
				}
        	}
			if (obj == null) {
				obj = icon;
			} else if (obj instanceof String) {
				try {
					obj= ResImage.getImage((String) obj);
				} catch (Exception ex) {
				   obj=icon; 
				}
			 }
	    	decorateFrame((Image)obj);
		}
	}
    
    
    /**
     * Title and icon come from the given definition instead of this workspace. A "-3000" that is
     * neither a String nor an Image gives the default icon.
     */
    void decorateFrame(PBased obj) 
    {
    	Object value;
    	if ((value = obj.getProperty("-1022")) != null) {
    		decorateFrame((String) value);
    	} else {
    		decorateFrame(ResString.getString("CNP"));
    	}

    	Image icon = ResImage.getImage("CNP_ICON");	
    	Image frameIcon = null;
    	if ((value=obj.getProperty("-3000")) != null) {
    		if (value instanceof String) {
    			try {	
    				frameIcon = ResImage.getImage((String) value);
    			} catch (Exception ex) {
    			}
    		}
    		else if (value instanceof Image) {
    			frameIcon = (Image) value;
    		}
    	}	
    	if (frameIcon == null) {
    		frameIcon = icon;
    	}
    	decorateFrame(frameIcon);
    }
        
	void decorateFrame(String title) 
    {
		// The frame title is set only in the desktop client; the status bar label is updated in
		// every client.
		if(CNPGlobalAppContext.isDesktopClient()) {
			((WorkspaceFrame)parentContainer).setTitle(title);
		}
		setTitleStatus(title);
    }

	private void setTitleStatus(String title) 
	{  	
    	Adapter adapter = getParentContainer();  	
    	if (adapter != null && adapter instanceof WorkspaceFrame)  		
    	{  		
    		StatusBar statusBar = ((WorkspaceFrame)adapter).statusBar();  		
    		if (statusBar != null)  		
    		{  		
    			// Exactly one title label stays in status bar slot 0. The old label and its slot
    			// are removed before the label is added again, so repeated calls do not stack
    			// labels.
    			if (this.title != null) 	
    			{  		
    				statusBar.removeComponent(this.title, 0);  	
				} 	
				else 	
				{  		
					this.title = new JLabel();  	
				}		
				if (slot != null)    		
					statusBar.removeComponent(slot);  		
				this.title.setFont(statusBar.getFont());  		
				this.title.setText(title + " ");				
				this.title.setToolTipText(title);  		
				slot = statusBar.addComponent(this.title, 0);  		
				statusBar.setSlotSize(slot, this.title.getPreferredSize(), 1);
			}  	
		}
	}
	    
   	void decorateFrame(Image icon) 
    {
    	// parentContainer must be a WorkspaceFrame here.
    	WorkspaceFrame ctx = (WorkspaceFrame) parentContainer;
		ctx.setImage(icon);
    }

	void decorateFrame(String title, Image icon) 
    {
    	WorkspaceFrame ctx = (WorkspaceFrame) parentContainer;
		ctx.setTitle(title);
		ctx.setImage(icon);
    }
	/**
	 * Updates the menu options for the workspace window.
	 */
	private void updateMenu()
	{
		updateDeleteOptions();
		updateAuthorModeOptions();
		
        actionDispatcher.getAction(0).setEnabled(true);

		// The menu is rebuilt from scratch each time. The overflow submenu is dropped, so
		// buildSubmenuAction starts adding to the top menu again.
		workspaceMenuDef.clear();
		if (workspaceSubmenuDef != null) {
			workspaceSubmenuDef.clear(); 
			workspaceSubmenuDef = null;
		}
		PBased clientObject = null;
		int counter =1;
		
		PBasedModel curr = navigator.getSelectedModel();
		int size = 1;
		int maxsize;
		
		if (curr != null) 
			{
				// A model without a workspace group gets a one-entry group holding its default
				// definition. The group is stored on the model under "WSGROUP", so later calls and
				// saveWorkspace find the same list.
				workspaces = Navigator.getWorkspaceGroup(curr);
				if (workspaces == null || workspaces.size() == 0) {
					workspaces = new PBasedList(curr.getProperty("-2003", curr.
																	getProperty("-1020")),
																(String) curr.getProperty("-2002", curr.
																	getProperty("-1021")));
					workspaces.add(Navigator.createDefaultWorkspaceDef(curr));
					curr.putProperty("WSGROUP", workspaces );
				}
		Enumeration e = workspaces.elements();

		/* 
		 * Estimated number of actions that can be fitted on the screen,
		 * based on the height of a menu line. One line is left for the
		 * menu bar.
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		JLabel label = new JLabel("A");
		Font font = label.getFont();
		if (font == null)
			font = new Font(bundle.getString("font0005"), Font.PLAIN, 20);
		int lineHeight = 24;
		FontMetrics metrics = label.getFontMetrics(font);
		if (metrics != null)
			lineHeight = metrics.getHeight() + 5;
		// One line is left for the menu bar. With a 768-pixel screen and a 15-pixel font height, a
		// line is 20 pixels and maxsize is 768 / 20 - 1 = 37. The first 37 workspaces go into the
		// menu, and the 38th opens a nested "MORE" submenu. That submenu again takes 37 entries
		// before nesting once more.
		maxsize = (screenSize.height / lineHeight) - 1;

			while (e.hasMoreElements()) {
				clientObject = (PBased) (e.nextElement());
				if (size > maxsize) {
					buildSubmenuAction(null, 0);
					size = 1;
				}
				// Action ids are -2000 minus the position, so the first definition gets -2001.
				// actionPerformed treats every id at or below -2000 as a workspace selection. A
				// definition hidden by buildSubmenuAction still uses up its id and its menu line.
				ActionAdapter action = buildSubmenuAction(clientObject, counter);
				if (action != null) {
					actionDispatcher.addAction(action);
				}
				counter++;	
				size++;
			}
		}
		((WorkspaceFrame)parentContainer).getMenuBar().updateMenu(workspaceMenuDef);

	}

    protected ActionAdapter buildSubmenuAction(PBased workspaceObj, int actionOffset) {
		int offset = actionOffset;
		boolean select = false;
		ActionAdapter aa = null;
		MenuDefinition menu =

			(workspaceSubmenuDef != null) ? workspaceSubmenuDef
										: workspaceMenuDef;
		if (workspaceObj == null) {
			// A null definition opens a "MORE" submenu inside the current menu. Later items go
			// there because workspaceSubmenuDef now points to it.
			workspaceSubmenuDef = menu.addMenu("MORE");
		}
		else {
			PBased clientObject = workspaceObj;
			Object selectedName = getProperty("-1020");
			Object defaultName = requestDef.getProperty("-1020");
			Object clientObjectName;

            // Users without admin mode see a definition carrying "-10107" only when it is the
            // current workspace. For any other such definition null is returned and no action is
            // made.
            if (!UserManager.getCurrentUser().
                            isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
			{		
				if (clientObject.containsProperty("-10107")) {
					if (clientObject.getProperty("-1020").
						equals(getProperty("-1020"))) 
					{}
					else	
						return null;
				}
			}
			ResourceGroup menuitem = new ResourceGroup ("KFW014");
			menuitem.setText((String)clientObject.getProperty("-1022"));
			menuitem.setIcon(workspaceIcon);
			menu.addSelectableAction(-2000 - offset);
			aa = new ActionAdapter(actionDispatcher, -2000 - offset, menuitem);
			if (!select) {
				// A single-entry group is always shown selected. Otherwise the entry whose "-1020"
				// matches the current workspace or the loaded request definition is selected.
				if (workspaces.size() == 1) {
					aa.setSelected(true);
					select =true;
				}
				else {
				clientObjectName = clientObject.getProperty("-1020");
					if (clientObjectName.equals(selectedName)
						 || ((defaultName != null)
						&& clientObjectName.equals(defaultName)))
						{
								aa.setSelected(true);
								select =true;
						}
					}
			}	
			aa.setObject(clientObject);
		}
		return aa;
    }
   
    protected PBasedSequence getWorkspaceGroupElements() {
		return workspaces;
    }
	

	private void updateDeleteOptions()
	{
	
	    // Both delete actions start disabled, and stay disabled when "-1036" is false. With
	    // "-1013" present, 114 is enabled when neither "-1014" nor "-1012" is set, and 113 when
	    // either is. With only "-1012", 114 needs isCandleModeEnabled and admin mode; with only
	    // "-1014", 114 needs admin mode. In actionPerformed, 114 deletes with delFromClient true
	    // and 113 with false.
	    actionDispatcher.getAction(114).setEnabled(false);
		actionDispatcher.getAction(113).setEnabled(false);
	
		boolean delVisible = true;
		
		Object obj = getProperty("-1036", new Boolean(true));

		delVisible = ((Boolean)obj).booleanValue();
		if (!delVisible)
			return;
		
		boolean isAdminMode = UserManager.getCurrentUser().
										 isPermitted("KFW/WORKSPACE/*/ADMINMODE");

		if (containsProperty("-1013")) {
			if (!containsProperty("-1014")
				&& !containsProperty("-1012"))
			{
				actionDispatcher.getAction(114).setEnabled(true);
			}
			else{
				actionDispatcher.getAction(113).setEnabled(true);

			}
		}
		else if (containsProperty("-1012")) {
                if (CNPGlobalAppContext.isCandleModeEnabled())
                {
					if (isAdminMode)
						actionDispatcher.getAction(114).setEnabled(true);
				}	
		}
		else if (containsProperty("-1014")) {
			if (isAdminMode) 
					actionDispatcher.getAction(114).setEnabled(true);	
		}
	}

	private void updateAuthorModeOptions()
	{
	    // Runs after updateDeleteOptions, so outside author mode both delete actions end disabled
	    // whatever that method decided.
	    if (!CNPGlobalAppContext.isAuthorModeEnabled())
    	{
			actionDispatcher.getAction(105).setEnabled(false);
			actionDispatcher.getAction(110).setEnabled(false);
			actionDispatcher.getAction(114).setEnabled(false);
			actionDispatcher.getAction(113).setEnabled(false);
			actionDispatcher.getAction(200).setEnabled(false);
			if (UserManager.getCurrentUser().isPermitted("KFW/HISTORY/*/CONFIGURE"))
			{
				actionDispatcher.getAction(240).setEnabled(false);
				
				if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"))
				    actionDispatcher.getAction(260).setEnabled(false);

                if (UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")
                		|| UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"))
				    actionDispatcher.getAction(280).setEnabled(false);
			}

			// workflow editor
			actionDispatcher.getAction(270).setEnabled(false);
		}
		else 
	    {
		    actionDispatcher.getAction(110).setEnabled(true);
		    actionDispatcher.getAction(105).setEnabled(true);
		    actionDispatcher.getAction(110).setEnabled(true);
		    actionDispatcher.getAction(200).setEnabled(true);

			if (UserManager.getCurrentUser().isPermitted("KFW/HISTORY/*/CONFIGURE"))
				actionDispatcher.getAction(240).setEnabled(true);

			if (UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"))
				actionDispatcher.getAction(260).setEnabled(true);

			if (UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")
					|| UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"))
					actionDispatcher.getAction(280).setEnabled(true);
			
			// workflow editor
			if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE")
			    && (UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/VIEW")
			        || UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/MODIFY") 
			    	|| UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/START_STOP")))
					actionDispatcher.getAction(270).setEnabled(true);
	    }
	
	}
		
	/**
	 * Duplicates current workspace definition and saves it as defined
	 * by arguement
	 */
	public void saveAsNewWorkspace(PBased workspaceProps) {
		// The new definition is a deep copy of requestDef with a fresh id: the current time in
		// hexadecimal. For example, 1700000000000 ms gives "18bcfe56800".
		MutablePBased wspaceInformation = (MutablePBased) ObjectCloneHelper.cloneDeep(requestDef);
		String tempStr = Long.toHexString(System.currentTimeMillis());
		wspaceInformation.putProperty("-1020", tempStr);
		wspaceInformation.putProperty("-1022", 
			workspaceProps.getProperty("-1022", "***************"));
		putProperty("-1022", wspaceInformation.getProperty("-1022"));
		wspaceInformation.putProperty("-1023", workspaceProps.getProperty("-1023", ""));
		putProperty("-1023", wspaceInformation.getProperty("-1023"));
		Object id = navigator.getSelectedModel().getProperty("-2002",
			navigator.getSelectedModel().getProperty("-1021"));
		wspaceInformation.putProperty("-2002", id);
		wspaceInformation.putProperty("-1021", id);
		// Flags and owner keys are cleared on both the copy and this workspace, then set again
		// only from the dialog values. The owner key on the copy is "-1014" in admin mode and
		// "-1013" otherwise.
		wspaceInformation.removeProperty("-10101");
		wspaceInformation.removeProperty("-10106");
		wspaceInformation.removeProperty("-1036");
		wspaceInformation.removeProperty("-10107");
		wspaceInformation.removeProperty("-1012");
		wspaceInformation.removeProperty("-1014");
		removeProperty("-1014");
		removeProperty("-1012");
		removeProperty("-1013");

		Boolean tempBool;
		tempBool = (Boolean)workspaceProps.getProperty("-10101");
		if (tempBool != null) {
			// "-10101" is kept on at most one definition of the group: it is removed from all of
			// them before the copy gets it.
			removeWorkspaceGroupProperty("-10101");
		    wspaceInformation.putProperty("-10101", tempBool);
		}
		tempBool = (Boolean)workspaceProps.getProperty("-10106");
		if (tempBool != null) {
			putProperty("-10106", tempBool);
		}
		tempBool = (Boolean)workspaceProps.getProperty("-1036");
		if (tempBool != null) {
			putProperty("-1036", tempBool);
		}
		tempBool = (Boolean)workspaceProps.getProperty("-10107");
		if (tempBool != null) {
			wspaceInformation.putProperty("-10107", tempBool);
			putProperty("-10107", tempBool);
		}
		tempBool = (Boolean)workspaceProps.getProperty("-1012");
		if (tempBool != null) {
			putProperty("-1012", tempBool);
		}
		User user = UserManager.getCurrentUser();
		if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
			wspaceInformation.putProperty("-1014", user.getUserId());
		} else {
			wspaceInformation.putProperty("-1013", user.getUserId());
		}
		String contextProperty = (String)getProperty("-4012");
		if (contextProperty != null) {
			wspaceInformation.putProperty("-4012", contextProperty);
		} else {
			wspaceInformation.removeProperty("-4012");
		}
		// The copy joins the group and becomes requestDef before saving, so the save request
		// carries its id. saveWorkspace gets false because the navigator's current definition is
		// set to the copy only afterwards.
		Navigator.getWorkspaceGroup(navigator.getSelectedModel()).add(wspaceInformation);
		requestDef = wspaceInformation;
		decorateFrame();
		saveWorkspace(false);
		navigator.setCurrentWorkspaceDef(requestDef);
		updateMenu();
		JR_Utility.gc();
	}
	
     public PBased getRequestDef() {
     	return requestDef;
     }
     
     public Navigator getNavigator() {
        
        return navigator;
    }

    public void setNavigator(Navigator n) {
        
        navigator = n;
    }    

	public void setSkipRestoreCondition(boolean skip){
		skiprestore = skip ;
    }
	
    private Navigator createNewNavigator()
    {
        Navigator  nav = null;
        
        try
        {
            // Called only when navigator is null, so the old navigator passed here is null. Any
            // failure during construction yields null.
            nav = new Navigator (navigator, appContext );
        }
        catch (Exception e)
        {
        }

        return nav;
    }
	
    private void layoutNavigator()
    {
        PresentationAdapter layoutParent;
        PresentationAdapter layout = 
        	navigator.getLayoutAdapter();
      
        // The navigator adapter is marked as the placeholder node, with "-1020" set to "-5000",
        // which renderWorkspace looks for. It is detached from any earlier parent and then placed
        // by layoutMgr.setAdapter into that slot of the new graph. The first adapter of the
        // current navigator context gets the same marks.
        layout.setWorkspace(this);
        layout.putProperty("-5000", true);
 		layout.putProperty("-1020", "-5000");

        if (navigator != null) 
        {
            layoutParent = layout.getParent();
            if (layoutParent != null)
            {
                layoutParent.removeAdapter(layout);
            }

            Enumeration e = navigator.getCurrentContext().getAdapters();
            if (e != null && e.hasMoreElements())
            {
                PresentationAdapter ca = 
                	(PresentationAdapter)e.nextElement();
                ca.putProperty("-5000", true);
				ca.putProperty("-1020", "-5000");
                ca.setWorkspace(this);
            }
        }
        
        layoutMgr.setAdapter(layout);
    }

    /**
     * Stores the adapter on which the cursor is currently.
     * @param adapter  The adapter on which the cursor is currently.
     */
    public void setCursoredAdapter(PresentationAdapter adapter)
    {
        cursoredAdapter = adapter;
    }

    /**
     * Gets the adapter over which the mouse cursor was last positioned.
     * @return The adapter over which the mouse cursor was last positioned.
     * <code>null</code> is returned if none.
     */
    public PresentationAdapter getCursoredAdapter()
    {
        return cursoredAdapter;
    }

    /**
     * Selects a model in the current navigator context.
     * @param model The model to be selected.
     */
    public void selectModel(Object model)
    {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(model);
    }

    /**
     * Selects a model in the current navigator context.
     *     
     * @param model The model to be selected.
     */
    public void selectModel(PBasedArray model)
    {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(model);
    }

    /**
     * @see ActionAdapter
     */
    private void initActions()
    {
        actionDispatcher = new ActionDispatcher();
        actionDispatcher.addListener(this);
        WorkspaceActions.initBaseActions(actionDispatcher);
    }
    
    /**
     * Gets the menu bar definition.
     */
    public final MenuDefinition getMenuBarDefinition()
    {
        return menuBarDefinition;
    }

    /**
     * Gets the tool bar definition.
     * This is the set of actions that will be displayed by the workspace
     * window.
     */

    public final ActionListDefinition getToolBarDefinition()
    {
        return toolBarDefinition;
    }
    
    /**
     * Adds the adapters to the action dispatcher and toolbar definitions
     * if they are permitted to be shown on the toolbar.
     */
    private void initAdapterTools()
    {
        // Tool actions get keys -1, -2 and so on, one per adapter type that passes every
        // permission in "-2012" and is not hidden by a "-3010" of false. Each action reports
        // command 505 to actionPerformed, carries its adapter type, and is enabled only in author
        // mode.
        int actionKey = -1;
        toolBarDefinition.addSeparator();
        Enumeration e = AdapterTypeTable.elements();
        if (e != null)
        {
            while (e.hasMoreElements())
            {
                boolean addActionToToolbar = true;
                AdapterType adptTyp = (AdapterType)e.nextElement();
                // Check permission
                Array permissionArray = (Array) adptTyp.getProperty("-2012");
                if (permissionArray != null)
                {
                    Enumeration pe = permissionArray.elements();
                    String currentPermission = null;
                    while (pe.hasMoreElements())
                    {
                        currentPermission = (String) pe.nextElement();
                        if (!UserManager.getCurrentUser().isPermitted(currentPermission)){
                            addActionToToolbar = false;
                            break;
                        }
                    }
                }
                boolean shownOnToolbar = true;
                if (adptTyp.containsProperty("-3010"))
                    shownOnToolbar = ((Boolean)adptTyp.getProperty("-3010")).booleanValue();
                if (addActionToToolbar && shownOnToolbar)
                {
                    // Add action to toolbar
                    ActionAdapter action = new ActionAdapter(actionDispatcher, 505, adptTyp);
                    actionDispatcher.addAction(actionKey, action);
                    action.setEnabled (CNPGlobalAppContext.isAuthorModeEnabled());
                    toolBarDefinition.addAction(actionKey);
                    actionKey--;
                }
            }
        }
    }
    
    /**
     * Update the adapter button states.
     */
    public void updateAdapterTools()
    {
        // Keys are walked once per adapter type, starting at -1 and counting down. Types skipped
        // by initAdapterTools used no key, so the trailing keys have no action, which the null
        // check covers.
        int actionKey = -1;
        Enumeration e = AdapterTypeTable.elements();
        if (e != null)
        {
            while (e.hasMoreElements())
            {
                AdapterType adptTyp = (AdapterType)e.nextElement();
                ActionAdapter action = actionDispatcher.getAction(actionKey);
                if (action != null)
                	action.setEnabled (CNPGlobalAppContext.isAuthorModeEnabled());
                actionKey--;
            }
        }
    }
    
    /**
     * Returns true only when "-1036" is false and attribute 7 is absent. The user is then offered
     * a save as a new workspace, and true tells the caller to skip the normal save whatever the
     * answer. If attribute 7 is present it is consumed and false is returned. A "-1036" of true is
     * removed and false is returned.
     */
    private boolean checkReadOnlyWorkspaceSave() 
	{
		String PROMPT = "KFWy0005";
		String TITLE = "KFWy0004";
		int result;
		
		PropertyElement pElement = getPropertyElement("-1036");
		
		if (pElement != null) 
		{
			if (!((Boolean)pElement.getValue()).booleanValue()) 
			{
				if (!pElement.hasAttribute(7)) 
				{
					result = JOptionPane.showOptionDialog(
						WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
							bundle.getString(PROMPT), 
							bundle.getString(TITLE), 
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
			
					switch (result) 
					{
						case JOptionPane.YES_OPTION:
						   saveNewWorkspace();
						   updateMenu();
						   JR_Utility.gc();
						   break;
						default:
					}
					return true;
				}
				else 
					pElement.removeAttribute(7);
			}
			else
				removeProperty("-1036");
		}
		return false;
	}
    
    public void actionPerformed(ActionAdapterEvent aae)
    {
    	wkplace = Workplace.getWorkplace();
        // actions at or below -2000 select a workspace of the workspace group
        if (aae.getAction() <= -2000)
        {
         	// Workspace-group selections reset the pool to the navigator context and offer to save
         	// changes before the navigator loads the chosen definition.
         	resetPropertyPool(this.navigator.getLayoutAdapter());
            handleSwitchWorkspace();
			this.navigator.selectWorkspace (
				(String)this.navigator.getCurrentContext().getProperty("-1020"),
				this.navigator.getSelectedModel(),
				(PBased)aae.getObjSource() );
        }
        else
        {
            switch (aae.getAction())
            {
                // new window
                case 0:
                {
					CNPClientMgr.openCNPWindow(this);
                    break;
                }
                // save
                case 105:
                {
                    // A read-only workspace is routed to save-as by checkReadOnlyWorkspaceSave,
                    // and the normal save is skipped.
                    if(checkReadOnlyWorkspaceSave())
                  		break;
				   	saveWorkspace(true);
					updateMenu();
					JR_Utility.gc();
                    break;
                }
                // save as
                case 110:
                {
                    saveNewWorkspace();
				     // In the browser client, save-as also deactivates the adapters and publishes
				     // the searchable URL for the new definition.
				     if (CNPGlobalAppContext.isURLEnabledBrowserClient()){
				        // refresh the searchable URL
				        if(ctxGroup != null)
				            ctxGroup.deactivateAdapters();
				        
						createAndPublishSearchableURL(requestDef);
				     }
                    break;
                }
                // print
                case 116:
                {
                    // The component is taken now; printing runs later on the event thread.
                    Component comp = (Component)layoutMgr.rootAdapter().getComponent();
                    Runnable rp = new Runnable() {
                        public void run() {
                            layoutMgr.rootAdapter().print(comp, true/*hardcopy*/);
                        }
                    };
                    SwingUtilities.invokeLater(rp);
                    break;
                }
                case 114:
                {
                    int result = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
							bundle.getString("KFWy0007"), 
							bundle.getString("KFWy0006"), 
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
						
					switch (result) 
					{
						case JOptionPane.YES_OPTION:
							deleteWorkspace(true);
						   	break;
						default:
					}

                    break;
                }
                case 113:
                {
					int result = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
						bundle.getString("KFWy0009"), 
							bundle.getString("KFWy0008"), 
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
						
					switch (result)
					{
						case JOptionPane.YES_OPTION:
							deleteWorkspace(false);
						   	break;
						default:
					}

                    break;
                }  
                // print preview
                case 117:
                {
                    Component comp = (Component)layoutMgr.rootAdapter().getComponent();
                    Runnable rp = new Runnable() {
                        public void run() {
                            layoutMgr.rootAdapter().print(comp, false/*preview*/);
                        }
                    };
                    SwingUtilities.invokeLater(rp);
                    break;
                }
                // situations
                case 280:
                {
                	// the dialog is given a blank model
                    CNPClientMgr.getNavigator(appContext);
                    SituationPropertiesDialog dlg = SituationPropertiesDialog.make(
                      (Container)parentContainer.getComponent(), new PBasedModel(), this, true);
                 	dlg.init();
                 	dlg.run();
                	break;
                }
                // properties
                case 200:
                {
					UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
					// While the properties dialog is open, this action and history configuration
					// are disabled and auto refresh is paused. All of them come back afterwards,
					// and auto refresh resumes only when it is active.
					actionDispatcher.getAction(200).setEnabled(false);
                    ActionAdapter history = actionDispatcher.getAction(240);
                    if (history != null)
                        history.setEnabled(false);
                    if(ctxGroup != null)
                        ctxGroup.pauseAutoRefresh();
                    enableRefreshOptions(false);
                    processPropertiesAction(aae);
					actionDispatcher.getAction(200).setEnabled(true);
			        if (history != null)
			            history.setEnabled(true);
			        UIFeedbackMgr.refreshForegroundBusy((Component)parentContainer.getComponent(), false);
                    enableRefreshOptions(true);
                    if(isAutoRefreshActive() && ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                    break;
                }
                // close window
                case 120:
                {
					handleSwitchWorkspace();	
					// The save prompt comes first. The frame is closed and ended only when the
					// window can be detached.
					if (CNPClientMgr.detachCNPWindow(appContext))
					{
			        	((WindowAdapter)parentContainer).close();
						((WindowAdapter)parentContainer).end();
					}
                    break;
                }
                // exit
                case 125:
                {
					handleSwitchWorkspace();	
                    CNPClientMgr.terminate(appContext);
                    break;
                }
                // trace options
                case 126:
                {
					TraceOptionsDialog tod = new TraceOptionsDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), false);
					tod.show();
					break;
				}
                // refresh
                case 315:
                {
					refreshModels(1);
                    JR_Utility.gc();
                    break;
                }
                // pause or resume the auto refresh
                case 335:
                {
						 // Action 335's resource group records the refresh state: it holds 345's
						 // group while paused and 340's while running. Showing the paused group
						 // means this click resumes.
						 if (actionDispatcher.getAction(335).getResourceGroup() == 
							actionDispatcher.getAction(345).getResourceGroup() )
							resumeAutoRefresh();
						 else
							pauseAutoRefresh();
                    break;
                }
                // auto refresh intervals; 325 turns auto refresh off
                case 30:
                case 60:
                case 300:
                case 325:
                case 900:
                case 3600:
                {
                    // The action id is the interval itself and is stored in "-2021"; for example,
                    // 300 stores 300. 325 stands for off. Either choice marks the workspace
                    // changed.
                    long requestInterval = aae.getAction();
                    
                    /* Stop the refresh ticker */
                    if (requestInterval == 325)
                    {
						removeProperty("-2021");
                        stopAutoRefresh();
                        setWorkspaceChanged(true);
                    }
                    else
                    {
					    putProperty("-2021", new Long(requestInterval));
                        startAutoRefresh(requestInterval);
                        setWorkspaceChanged(true);
                    }
                    break;
                }
                // queries
                case 260:
                {
   					try
   					{
						new QuerySelectionDialog(
							WindowAdapter.getFrame(
								(Container)parentContainer.getComponent()),
							ctxGroup,
							null,
							null,
							(Window)SwingUtilities.getAncestorOfClass(
									Class.forName("java.awt.Window"),
										(Container)parentContainer.getComponent()),
						false,
						true).run();
					}
					catch (Exception ex)
					{}
					finally 
					{ 
						UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false); 
					}
                    break;
                }
                // workflow editor
                case 270:
                {
                	
                    new WorkflowEditorDialog
						(WindowAdapter.getFrame
						 (	(Container)parentContainer.getComponent()), 
							null, 
							null,
							this);
                    break;
                }
                // history configuration
                case 240:
                {
					UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
					actionDispatcher.getAction(240).setEnabled(false);
					actionDispatcher.getAction(200).setEnabled(false);
                    if(ctxGroup != null)
                        ctxGroup.pauseAutoRefresh();
                    enableRefreshOptions(false);
					PBasedPanelDataPool dataPool = new PBasedPanelDataPool();
					try{
                        // get the History server configuration from the server
						PBased attdscrReq = HistoryConfiguration.makeRequest("HISTORY", 
                            0, "-16800", null);
						HistoryConfiguration.setHCServerVersion(attdscrReq);
						// load the lists
						HistoryConfiguration.addCMSListToPool(attdscrReq, dataPool);
						HistoryConfiguration.addProductListToPool(attdscrReq, dataPool);
						HistoryConfiguration.addTableListToPool(attdscrReq, dataPool);
					}
					catch(Exception exc){}
					HistoryConfigurationDialog hcd =
						new HistoryConfigurationDialog(
								WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
								null, appContext, dataPool);
					hcd.setVisible(true);
					JR_Utility.gc();
					actionDispatcher.getAction(240).setEnabled(true);
					actionDispatcher.getAction(200).setEnabled(true);
			        UIFeedbackMgr.refreshForegroundBusy((Component)parentContainer.getComponent(), false);
                    enableRefreshOptions(true);
                    if(isAutoRefreshActive() && ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                    break;
                }
                // user administration
                case 250:
                {
                    UserAdministrationDialog.
                        make( WindowAdapter.getFrame
							  ((Container)parentContainer.getComponent()));

                    break;
                }

                // back
                case 25:
                {	
						this.navigator.goBack();

                    break;
                }
                // back history list
                case 26:
                {
					Component comp = (Component)aae.getActionEvent().getSource();					
					// The history list is shown at x equal to minus the parent's height and y
					// equal to the button's height. A 30-high parent and a 24-high button give
					// (-30, 24).
					this.navigator.showBackHistory((Component)aae.getActionEvent().getSource(),
							 new Point(0 - (comp.getParent().getSize().height),comp.getSize().height));

                    break;
                }
                // forward
                case 50:
                {
						this.navigator.goForward();
                    break;
                }
                // forward history list
                case 51:
                {
					Component comp = (Component)aae.getActionEvent().getSource();					
					this.navigator.showForwardHistory((Component)aae.getActionEvent().getSource(),
							 new Point(0 - (comp.getParent().getSize().height),comp.getSize().height));
                    break;
                }

                // managed system list
                case 285:
                {
					ManagedSystemListDialog managedSystemListDialog = 
						ManagedSystemListDialog.make((Container)parentContainer.getComponent(), this);
					managedSystemListDialog.init();
					managedSystemListDialog.run();
                    break;
                }

                // Help Menu Options
                case 400:                    
                {
                    HelpManager.loadTopic("kfw.menu.contents", null);
                    break;
                }
                case 405:
                {
                    HelpManager.loadTopic("kfw.menu.index", null);
                    break;
                }
                
                case 410:
                {
					HelpManager.loadTopic("kfw.menu.tour", null);
					break;
                }
                
                case 415:
                {
					HelpManager.loadTopic("kfw.menu.cmwusers", null);
				    break;
                }
                
                case 420:
                {
					HelpManager.loadTopic("kfw.menu.productinfo", null);
				    break;
				}
				case 431:
				{
					HelpManager.loadTopic("kfw.menu.faq", null);
				    break;
                }
                    
                case 432:
                {
					HelpManager.loadTopic("kfw.menu.support", null);
				    break;
                }
                    
                case 433:
                {
					HelpManager.loadTopic("kfw.menu.candle", null);
				    break;
                }
                
                case 434:
                {
					HelpManager.loadTopic("kfw.menu.elearning", null);
			       	break;
                }
                
                // splash screen
                case 450:
                {
					CNPClientMgr.showSplash(10);
                	break;
                }
                
                // show tool bar
                case 296:
                {
					ActionAdapter aa = (ActionAdapter) aae.getSource();
					boolean changeTo = !aa.isSelected();
					aa.setSelected(changeTo);
					wsF.showToolBar(changeTo);	
					
					wkplace.putProperty("-19000", new Boolean(
						changeTo));
					// The toggle is saved in the workplace. The re-render uses the one-shot skip
					// flags so the current navigator and maximize state are not reapplied.
					skipCollapseNavigator = true;
					skipMaxAdapter = true;
					renderWorkspace();
					wkplace.saveWorkplace(1, null);

					break;
                }
                // show split pane tool bars
                case 305:
                {
                	ActionAdapter aa = (ActionAdapter) aae.getSource();
                	boolean changeTo = !aa.isSelected();
                	aa.setSelected(changeTo);
                	// Sets the tool bar visibility of all adapters in the workspace.
					updateSplitPaneToolbarOptions(changeTo);
					break;              	
                }
                // show status bar
                case 310:
                {
                	ActionAdapter aa = (ActionAdapter) aae.getSource();
					boolean changeTo = !aa.isSelected();
					aa.setSelected(changeTo);
					wsF.showStatusBar(changeTo);

					wkplace.putProperty("-19001", new Boolean(
								changeTo));
					// Same one-shot flags as the tool bar toggle.
					skipCollapseNavigator = true;
					skipMaxAdapter = true;
					renderWorkspace();
	                wkplace.saveWorkplace(1, null);
					
	                break;
                }
                // show navigator
                case 365:
                {
                	ActionAdapter aa = (ActionAdapter) aae.getSource();
                	boolean changeTo = !aa.isSelected();
                	aa.setSelected(changeTo);
                	if (changeTo) {
						restoreNavigator();
                	}
                	else {
						hideNavigator();
                	}
					
                	break;
                }
				// mute sound
				case 360: 
				{ 
					ActionAdapter aa = (ActionAdapter) aae.getSource(); 
					boolean changeTo= !aa.isSelected(); 
					aa.setSelected(changeTo); 
					SoundManager.setMuteSound(changeTo);
					updateMuteOptions(changeTo);
					
					wkplace.putProperty("-19004", new Boolean( 
						changeTo)); 
					wkplace.saveWorkplace(1, null);
					break; 
				} 
				// cancel requests
				case 355:
                {
					if(ctxGroup != null)
						ctxGroup.cancelAllRequests();
					break;
                }
                default:
                {
                	break;
                }
                // adapter tool selected
                case 505:
                {
                    /*
                     * Show a hand cursor while 
                     * the user selects where he wants the Adapter
                     * placed.
                     */
                    UIFeedbackMgr.setForegroundBusyCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    // The hand cursor and busy state stay until the next left click on an adapter.
                    // WorkspaceAdapterInputListener turns that click into placeAdapter with this
                    // type.
                    UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(),true, false, false);
                    
                    /*
                     * Remember the ADAPTER type selected.
                     */
                    selectAndPlaceAdapterType = (AdapterType)aae.getObjSource();
                     break;
                }
            }
       	}


    }
    /**
     * Update the mute button options for the toolbar.
     * @param mutedBoolean true if the sound is muted.
     */
    public void updateMuteOptions(boolean mutedBoolean)
    {
		ResourceGroup rg = null;
		String resource = null;

		if (mutedBoolean)
		{
			resource = "SOUND_MUTED";
		}
		else
		{
			resource = "MUTE_SOUND";
		}

		// Set menu option.
		rg = new ResourceGroup(resource);
		actionDispatcher.getAction(360).setResourceGroup(rg);
    }

    /**
     * Update the show split pane toolbar enablement options for the 
     * action dispatcher defined by the Workplace.
     * @param actionToolbarHidden a boolean that reflects the action toolbars.
     */
    public void updateSplitPaneToolbarOptions(boolean actionToolbarHidden)
    {
    	// Set wkplace property 
        wkplace = Workplace.getWorkplace();
        // Stored in the workplace as "-19002", and applied to every PresentationAdapter in the
        // graph. The workplace is saved even without a layout manager.
        wkplace.putProperty("-19002", new Boolean(actionToolbarHidden));
        
        // Process all adapters in the current workspace (layoutMgr) if they are
        // instances of PresentationAdapter
        if (layoutMgr != null)
        {
        	PBasedTree pbt = layoutMgr.getGraph();
        	if (pbt != null)
        	{
	        	Object adapterObject = null;
	        	Enumeration pbtEnumeration = pbt.elements();
	        	while(pbtEnumeration.hasMoreElements())
	        	{
	        		// Set toolbar visibility
	        		adapterObject = pbtEnumeration.nextElement();
	        		if (adapterObject instanceof PresentationAdapter)
	        		{
	        			((PresentationAdapter)adapterObject).showToolBar(actionToolbarHidden);
	        		}
	        	}
        	}
        	skipCollapseNavigator = true;
        	skipMaxAdapter = true;
        	renderWorkspace();
        }    	
        wkplace.saveWorkplace(1, null);
    }
    
    /**
     * Update the SplitterAdapters up to a change in Author Mode state.
     * Hiding/showing of the actions that effect the SplitterAdapter
     * toolbars are to be adjusted within the Adapter.
     */
    public void updateSplitOptionsForAuthorMode()
    {
        wkplace = Workplace.getWorkplace();
        
        // Process all adapters in the current workspace (layoutMgr) if they are
        // instances of SplitterAdapter
        if (layoutMgr != null)
        {
        	PBasedTree pbt = layoutMgr.getGraph();
        	if (pbt != null)
        	{
	        	Object adapterObject = null;
	        	Enumeration pbtEnumeration = pbt.elements();
	        	while(pbtEnumeration.hasMoreElements())
	        	{
	        		adapterObject = pbtEnumeration.nextElement();
	        		if (adapterObject instanceof SplitterAdapter)
	        		{
	        			((SplitterAdapter)adapterObject).updateToolBarOptions();
	        		}
	        	}
        	}
        	skipCollapseNavigator = true;
        	skipMaxAdapter = true;
        	renderWorkspace();
        }    	
    }           	
    
    /**
     * Get the LayoutDispatcher for the Workspace.
     */
	public final WorkspaceLayoutDispatcher getLayoutDispatcher()
	{
		return workspaceLayoutDispatcher;    
	}
    
    /**
     * Get the ActionDispatcher of the Workspace.
     */
	public final ActionDispatcher getActionDispatcher()
	{
		return actionDispatcher;   
	}

	/**
	 * Maximizes the given adapter in the current workspace.
	 * @param adapter  The adapter to be maximized.
	 */
	public void maximizeAdapter(PresentationAdapter adapter)
	{
		// Does nothing for a null adapter.
		if (adapter != null)
		{
			SplitterAdapter splitter = new SplitterAdapter();
   			splitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
   			splitter.setDividerSize(0);
   			// The maximized state lives entirely on this splitter: the full layout graph under
   			// "-4065", plus the adapter's constraints, former parent and id. The graph is then
   			// replaced by a one-node tree holding the splitter. A root carrying "-4065" is how
   			// isMaximized, saveWorkspace and restoreNavigator recognize a maximized workspace.
   			splitter.putProperty("-4065", layoutMgr.getGraph());
   			
   			PresentationAdapter adapterParent =
   					adapter.getParent();
   			
   			splitter.putProperty(MAXIMIZED_ADAPTER_LAYOUT, adapter.getLayoutConstraints());
   			splitter.putProperty(MAXIMIZED_ADAPTER_PARENT, adapterParent);
   			splitter.putProperty(MAXIMIZED_ADAPTER_ID, adapter.getProperty("-1020"));
   			
   			adapterParent.removeAdapter(adapter);
   			// The adapter goes to index 1, with nothing in slot 0 and a divider of zero size, so
   			// it fills the frame. restoreNavigator and saveWorkspace read it back from index 1.
   			splitter.addAdapter(adapter, new Integer(1));
   			splitter.addComponent(null, 0);
   			splitter.layout(false);
   			
   			parentContainer.removeAdapter(layoutMgr.rootAdapter());
   			parentContainer.addAdapter(splitter);
   			
   			PBasedTree tree = new PBasedTree();
   			layoutMgr.setGraph(tree);
   			tree.addNode(splitter);
			
   			boolean newWindowEnabled = actionDispatcher.getAction(0).isEnabled();
   			boolean saveEnabled = actionDispatcher.getAction(105).isEnabled();
   			boolean saveAsEnabled = actionDispatcher.getAction(110).isEnabled();
   			boolean deleteEnabled = actionDispatcher.getAction(114).isEnabled();
   			boolean forwardEnabled = actionDispatcher.getAction(50).isEnabled();
   			boolean forwardListEnabled = actionDispatcher.getAction(51).isEnabled();
   			boolean backEnabled = actionDispatcher.getAction(25).isEnabled();
   			boolean backListEnabled = actionDispatcher.getAction(26).isEnabled();
   			// The enabled state of these eight actions is kept as Booleans on the splitter.
   			// restoreAdapter casts them back without a null check, so all eight must be stored.
   			splitter.putProperty(MAXIMIZED_MENU_STATE_NEW_WINDOW, newWindowEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_SAVE, saveEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_SAVE_AS, saveAsEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_DELETE, deleteEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_FWD, forwardEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_FWDLIST, forwardListEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_BACK, backEnabled);
   			splitter.putProperty(MAXIMIZED_MENU_STATE_BACKLIST, backListEnabled);
			// Showing the navigator is disabled while an adapter is maximized; restoreAdapter
			// enables it again.
			if (actionDispatcher.getAction(365).isSelected())
			{
				actionDispatcher.getAction(365).setEnabled(false);
			}
   			Component c = (Component) parentContainer.getContainerComponent();
   			c.doLayout();
   			c.invalidate();
   			c.validate();
   			c.repaint();
		}
	}
	
	private void removeNavigator(SplitterAdapter splitter)
	{
		Adapter adapter;
		
		// The navigator is searched along the first child of nested splitters. Once found, it is
		// replaced by a dummy adapter with the same constraints and a zero divider. The current
		// divider location is kept for restoring, the dummy's context is removed from the group,
		// and the navigator adapter is marked "-10111". Without a context group nothing changes.
		PresentationAdapter firstAdapter = (PresentationAdapter) splitter.getAdapter(0);
		if (firstAdapter != null && firstAdapter.isNavigator())
		{
			if (ctxGroup != null)
			{	
				dividerLocation = splitter.getDividerLocation();
				PresentationAdapter adptr = splitter.createDummyAdapter(ctxGroup, false);
				adptr.setLayoutConstraints(firstAdapter.getLayoutConstraints());
					
				splitter.removeAdapter(firstAdapter); 
				splitter.addAdapter(adptr,0);
				splitter.setDividerLocation(0);
				ctxGroup.removeContext(adptr.getContext());
				navigator.getLayoutAdapter().putProperty("-10111", true);
			}

		}
		else {
			adapter = splitter.getAdapter(0);
			if (adapter instanceof SplitterAdapter)
			   removeNavigator((SplitterAdapter)adapter);
		}
	}
	
	public void hideNavigator() {
		Adapter root = (Adapter) (layoutMgr.getGraph().getRootNode());
		if (root != null && root instanceof SplitterAdapter) {
			if (wsF != null) {
				if (!wsF.isRestoreButtonVisible()) {
					wsF.createRestoreButtonArea();
				}
			}
			removeNavigator((SplitterAdapter)root);
		}
		// Deselected even when the root is not a splitter and nothing was hidden.
		actionDispatcher.getAction(365).setSelected(false);

		return;
	}

	private void updateDivider(SplitterAdapter adpt) {
		// -1 keeps the splitter's own divider, and a stored 0 becomes DEFAULT_SIZE, i.e. 220.
		if (dividerLocation != -1) {
			if (dividerLocation == 0) dividerLocation = DEFAULT_SIZE;
			adpt.setDividerLocation(dividerLocation);
		}
	}

	private void addNavigator(SplitterAdapter splitter)
	{
		Adapter firstAdapter = splitter.getAdapter(0);
		
		// The navigator goes into slot 0 of a splitter marked "-10111". Otherwise it goes into
		// slot 0 of the first splitter down the first-child chain whose first child is not a
		// splitter. Exceptions there are ignored.
		if (splitter.containsProperty("-10111"))
		{
			splitter.addComponent(null, 0);
			updateDivider(splitter);
			splitter.addAdapter(this.navigator.getLayoutAdapter(), 0);
			this.navigator.getLayoutAdapter().removeProperty("-10111");
		}
		else	{
			try {
				if (firstAdapter instanceof SplitterAdapter) {
					addNavigator((SplitterAdapter) firstAdapter);
				}
				else {
						splitter.addComponent(null, 0);
						updateDivider(splitter);
						splitter.addAdapter(this.navigator.getLayoutAdapter(), 0);
						this.navigator.getLayoutAdapter().removeProperty("-10111");
				}
				}
			catch(Exception exc) {}
		}
	}
	
	public void restoreNavigator() 
	{
		Adapter root = (Adapter) (layoutMgr.getGraph().getRootNode());
		if (root != null && root instanceof SplitterAdapter) {
			// A maximized adapter is restored first, without layout, because the navigator slot
			// exists only in the original graph.
			if (root.containsProperty("-4065")) {
				restoreAdapter((PresentationAdapter) (((SplitterAdapter)root).getAdapter(1)), true);
			}
			if (wsF != null) {
				if (wsF.isRestoreButtonVisible()) {
						wsF.removeRestoreButtonArea();
				}
			}
			// The root is read again because restoreAdapter above has swapped the original graph
			// back in, replacing the maximizing splitter.
			addNavigator((SplitterAdapter) (layoutMgr.getGraph().getRootNode()));
		}
		actionDispatcher.getAction(365).setSelected(true);
		return;
	}

	/**
	 * Restores the given maximized adapter in the current workspace.
	 * @param adapter  The adapter to be restored.
	 * @param doLayout  The boolean indicate if it need layout.
	 */   
	public void restoreAdapter(PresentationAdapter adapter, boolean doLayout)
	{
		// saveWorkspace calls this with doLayout false because it maximizes the same adapter again
		// right after saving.
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
        
        setRestoreAdapterInProgress(true);
        
        // Remove tree
		PBasedTree tree = layoutMgr.getGraph();
		Adapter root = (Adapter) tree.getRootNode();
		// The one-node maximized tree is emptied; the original graph comes back from the root's
		// "-4065" property.
		tree.removeAllNodes();
		
		// Get original tree and set it
		PBasedTree originalTree = (PBasedTree)root.getProperty("-4065");
		if (originalTree != null)
		{
			PresentationAdapter adapterParent =
						(PresentationAdapter) root.getProperty(MAXIMIZED_ADAPTER_PARENT);
					
			layoutMgr.setGraph(originalTree);
			PresentationAdapter nRoot = layoutMgr.rootAdapter();
			
			parentContainer.removeAdapter(root);
			parentContainer.addAdapter(nRoot);
			
			Object layoutConstraint = root.getProperty(MAXIMIZED_ADAPTER_LAYOUT);
			// The adapter gets back its saved id and constraints and returns to its former parent.
			// layoutMgr.setAdapter then registers it in the reinstated graph.
			adapter.putProperty("-1020", root.getProperty(MAXIMIZED_ADAPTER_ID));
			adapter.putProperty("-4003", layoutConstraint);
			adapter.getParent().removeAdapter(adapter);
			adapterParent.addAdapter(adapter, layoutConstraint);
			layoutMgr.setAdapter(adapter);
			
			boolean newWindowEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_NEW_WINDOW)).booleanValue();
			boolean saveEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_SAVE)).booleanValue();
			boolean saveAsEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_SAVE_AS)).booleanValue();
			boolean deleteEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_DELETE)).booleanValue();
			boolean forwardEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_FWD)).booleanValue();
			boolean forwardListEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_FWDLIST)).booleanValue();
			boolean backEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_BACK)).booleanValue();
			boolean backListEnabled = ((Boolean)root.getProperty(MAXIMIZED_MENU_STATE_BACKLIST)).booleanValue();
   			actionDispatcher.getAction(0).setEnabled(newWindowEnabled);
   			actionDispatcher.getAction(105).setEnabled(saveEnabled);
   			actionDispatcher.getAction(110).setEnabled(saveAsEnabled);
   			actionDispatcher.getAction(114).setEnabled(deleteEnabled);
   			actionDispatcher.getAction(50).setEnabled(forwardEnabled);
   			actionDispatcher.getAction(51).setEnabled(forwardListEnabled);
   			actionDispatcher.getAction(25).setEnabled(backEnabled);
   			actionDispatcher.getAction(26).setEnabled(backListEnabled);
			if (!actionDispatcher.getAction(365).isEnabled())
			{
				actionDispatcher.getAction(365).setEnabled(true);
			}
			
			// Only calls this if needed to save time
			if (doLayout)
			{
				adapterParent.layout(true);
				Component c = (Component) parentContainer.getContainerComponent();
				c.doLayout();
				c.invalidate();
				c.validate();
				c.repaint();
			}
		}
		setRestoreAdapterInProgress(false);
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false,false);
	}
	
    public final ContextGroup getContextGroup()
	{
		return ctxGroup;    
	}
    
    public final PropertyContextPool getPropertyPool()
	{
		return propertyPool;    
	}
    /**
     * Gets the parent container for this adapter.
     *
     * @return The parent container for this adapter. <code>null</code>
     * is returned if there is no parent.
     */
	public final Adapter getParentContainer()
	{
		return parentContainer;
	}
    
    
    /**
     * Removes the current selection from the current context.
     */
    public void clearCurrentSelection(PresentationAdapter adapter)
    {
        PropertyContextPool currCtx = getModelContext();
        
        if (currCtx != null)
        {
            // The pool is popped back to the "kfw.CurrentSelection" bookmark and that bookmark is
            // pushed again, under the pool's lock. Only entries added since the selection bookmark
            // are dropped.
            synchronized (currCtx)
            {
                //   remove all contexts since the initial bookmark
                currCtx.popContexts("kfw.CurrentSelection");
                
                //   set a bookmark in current selection
                currCtx.pushBookmark("kfw.CurrentSelection");
            }
        }
        
        // The cursored object is cleared on the remembered adapter when that adapter differs from
        // the argument, and on the argument otherwise. The remembered adapter is forgotten in
        // every case.
        if((adapter != cursoredAdapter) && (cursoredAdapter != null))
        {
            cursoredAdapter.setCursoredObject(null);
        }
        else if(adapter != null)
        {
            adapter.setCursoredObject(null);
        }
        cursoredAdapter = null;
    }
    
    /**
     * Clears the property pool.
     * Pops the property pool contexts back to the bookmark
     * at the end of the Navigator context and pushes the bookmarks
     * for the end of the Navigator context and the current selection.                                           
     */
    public void resetPropertyPool(PresentationAdapter adapter)
    {
        PropertyContextPool currCtx = getModelContext();
        
        if (currCtx != null)
        {
            // Popping to the navigator bookmark also drops the selection bookmark above it, so
            // both are pushed again in this order. clearCurrentSelection later pops only back to
            // the selection bookmark, leaving the navigator context in place.
            synchronized (currCtx)
            {
                //   remove all contexts since the initial bookmark
                currCtx.popContexts("kfw.EndNavigatorContext");
                
                //   set a bookmark at the end of the Navigator context
                currCtx.pushBookmark("kfw.EndNavigatorContext");
                
                //   set a bookmark in current selection
                currCtx.pushBookmark("kfw.CurrentSelection");
            }
        }
        if(adapter != null)
            adapter.setCursoredObject(null);
        
    }
    
     /**
     * Inner class to handle new adapter processed during the layout of the workspace.
     */
    private class ContextAdapterListener
        implements AdapterLifecycleListener
    {
        private Workspace workspace;
                
        public ContextAdapterListener(Workspace ws)
        {
            workspace = ws;                
        }
        
        /**
         * Called when an adapter is being created by this context group.
         * @param event The event containing information about the new adapter.
         */
        public void adapterCreated(AdapterEvent event)
        {
            Adapter adapter = null;
            
            adapter = event.getAdapter();
            
            // Adapters made by the context group get the shared input listener and this workspace;
            // adapterDestroyed undoes both.
            if ((adapter != null) && (adapter instanceof PresentationAdapter))
            {
                ((PresentationAdapter)adapter).addAdapterInputListener(wsAdapterInputListener);
                ((PresentationAdapter)adapter).setWorkspace(workspace);
            }
        }
        
        /**
         * Called when an adapter is being destroyed by this context group.
         * @param event The event containing information about the adapter being destroyed.
         */
        public void adapterDestroyed(AdapterEvent event)
        {
            Adapter adapter = null;
            
            adapter = event.getAdapter();
            
            if ((adapter != null) && (adapter instanceof PresentationAdapter))
            {
                ((PresentationAdapter)adapter).removeAdapterInputListener(wsAdapterInputListener);
                ((PresentationAdapter)adapter).setWorkspace(null);
            }
        }
    }
	
	/**
     * Inner class to handle input events occurring stemming from the adapters owned by this workspace.
     */
    private class WorkspaceAdapterInputListener
        implements AdapterInputListener
    {
        private Workspace workspace;
        private boolean placeInProgress;
        
        public WorkspaceAdapterInputListener(Workspace ws)
        {
            workspace = ws;
        }

        public Workspace getWorkspace()
        {
            return workspace;
        }
		
		 /**
         * The event issued when a left mouse-click occurs.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void leftMouseClick(AdapterInputEvent event)
        {
        	
            // Process the event only if an add is in progress.
            if (!(selectAndPlaceAdapterType == null) && placeInProgress == false)
            {
                // placeInProgress stops a second placement while one is running. leftMouseReleased
                // also calls this method, and since the type is cleared afterwards, only the first
                // of click and release places an adapter.
                placeInProgress = true;
                
                // Restore normal cursor
                UIFeedbackMgr.setForegroundBusyCursor(null);
                UIFeedbackMgr.refreshForegroundBusy((Component)parentContainer.getComponent(), false);
        
                // Place the Adapter
                PresentationAdapter adapter = (PresentationAdapter)event.getAdapter();
                placeAdapter(selectAndPlaceAdapterType, adapter);
		      
                // Reset place flags
                selectAndPlaceAdapterType = null;
                placeInProgress = false;
		      
                // Take out the trash
                JR_Utility.gc();
            }	   
        }
        
        /**
         * The event issued when a left mouse-button is double clicked.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void leftMouseDoubleClick(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when a left mouse-button is pressed.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void leftMousePressed(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when a left mouse-button is released.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void leftMouseReleased(AdapterInputEvent event)
        {
            leftMouseClick(event); // click specific
        }
        
        /**
         * The event issued when a right mouse-button is clicked.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void rightMouseClick(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when a right mouse-button is double-clicked.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void rightMouseDoubleClick(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when a right mouse-button is pressed.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void rightMousePressed(AdapterInputEvent event)
        {
        }
        /**
         * The event issued when a right mouse-button is released.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void rightMouseReleased(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when an enter key is pressed.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void enterKeyPress(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when an escape key is pressed.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void escapeKeyPress(AdapterInputEvent event)
        {
        }
        
        /**
         * The event issued when a popup is requested.
         * @param event  The event passed to the listener as a result of 
         *               some action having occurred on the adapter.
         */
        public void popupRequested(AdapterInputEvent event)
        {
        }
    }
    
    /**
     * Places a new adapter of the given type in place of an existing one.
     * @param adapterType  The type of adapter to be placed.
     * @param existingAdapter  The adapter to be replaced.
     */
    private void placeAdapter(AdapterType adapterType, PresentationAdapter existingAdapter)
    {
        if ((adapterType == null) || (existingAdapter == null))
        {
            throw new NullPointerException();
        }   
        
        PresentationAdapter newAdapter = null;
                
        try 
        {
            UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true);
            
            /*
             * Get the topmost context of the adapter.
             */
            Context context = existingAdapter.getContext();

            // A clone of the context's default adapter of this type is reused when one exists;
            // otherwise a fresh adapter is made.
            PresentationAdapter contextAdapter = 
            	(PresentationAdapter)context.findDefaultAdapter(adapterType.getAdapterType());
            
            /*
             * See if we have to make a new adapter or reuse an existing one.
             */
            if (contextAdapter == null)
            {
                newAdapter = (PresentationAdapter)adapterType.createAdapter(appContext);
            }
            else 
            {
                newAdapter = (PresentationAdapter)contextAdapter.cloneDeep();
            }
            
            if (newAdapter != null)
            {
                /*
                 * Set the new adapters name and ID.
                 */
                String name = context.generateNewAdapterName(newAdapter);
                Object id = context.generateNewAdapterID(newAdapter);
                newAdapter.putProperty("-1022", name);
                newAdapter.putProperty("-1020", id);
                newAdapter.setWorkspace(this);
                
                /*
                 * See if the new adapter is compatible with the containing adapter 
                 * context. If so then share it, otherwise give the new adapter
                 * its own context.
                 */
                if (newAdapter.isCompatibleWithContext(existingAdapter))
                {
					// A compatible adapter shares the existing context and model. Otherwise it
					// gets a new context in the same group, and the old context is reset and
					// removed when the replaced adapter was its only user.
					appContext.bindObject(context);
                    newAdapter.setModel(existingAdapter.getModel());
                    newAdapter.setContext(context);
                }
                else
                {
                    /*
                     * Get the parent context of the present context.
                     */
                    ContextGroup parentContext = context.getContextGroup();
                    
                    /*
                     * Add a new context for the dropped adapter.
                     */
					Context newContext = 
						newAdapter.makeContext(parentContext);
					appContext.bindObject(newContext);
                    newContext.setContextGroup(parentContext);
                    
                    /*
                     * Associate the new adapter to the new context.
                     */
                    newAdapter.setContext(newContext);
                    
                    /*
                     * If no other adapter uses the existing context, clear and 
                     * remove it.
                     */
                    if (context.getAdapterListSize() <= 1)
                    {
                        context.reset();
                        parentContext.removeContext(context);
                    }
                }
                
                /*
                 * Set the position of the new adapter in relation to the existing one.
                 */
                PresentationAdapter parent = existingAdapter.getParent();
                newAdapter.justDroppedOnWorkspace(parent);
                
                /*
                 * Update and render the new adapter.
                 */
                newAdapter.updateComponentFromState();
                newAdapter.registerComponentListeners();
                newAdapter.updateComponentFromModel();
      
                /*
                 * Finally position the new adapter in the parent frame.
                 * This is done using the layout constraints of the existing adapter.
                 */ 
                if (parent != null)
                {
                    // The new adapter takes the old one's layout constraints and its place in the
                    // parent. The context and the layout manager's graph are updated to match.
                    Object constraints = existingAdapter.getLayoutConstraints();
		      		parent.removeAdapter(existingAdapter);
		      		newAdapter.setLayoutConstraints(constraints);
		      		parent.addAdapter(newAdapter);
		      		parent.layout(true);
                    
                    /*
                     * Update the layout tree and context data objects.
                     */
					newAdapter.getContext().addAdapter(newAdapter);
		      		context.removeAdapter(existingAdapter);
                    layoutMgr.removeAdapter(existingAdapter);
                    layoutMgr.addAdapter(newAdapter, parent);
        		}
        		/*
                 * Remove the existing adapter completely
                 */
                existingAdapter.end();
                
                /*
                 * Set the newly created adapter as active
                 */
                context.adapterActivated(newAdapter);

                setWorkspaceChanged(true);
            }
		}
		catch (FailedOperationException foe)
		{
            // On failure newAdapter is null, so focus is not requested, but the container is still
            // laid out again.
            newAdapter = null;
		}
		catch (Exception ex)
		{
            newAdapter = null;
        }
		finally
		{ 		  
			UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false);
			Component c = (Component) parentContainer.getContainerComponent();
			c.doLayout();
			c.invalidate();
			c.validate();
			c.repaint();
            if(newAdapter != null)
				((Component)newAdapter.getComponent()).requestFocus();
		}
    }
	 
    /*
     * Builds the request definition used to load a workspace from the
     * given workspace definition.
     * @param wrkspDef The workspace definition.
     * @return the request definition.
     */
    static PBased buildRequestDef(PBased wrkspDef)
    {
        MutablePBased msg = new PropertySet();
        Object o;
        
        // Only these keys are copied: "-2001", "-1021", "-2002", "-1027", and an id. The id is
        // "-2003" when present, else "-1020". All other properties are dropped.
        String user = (String) wrkspDef.getProperty("-2001");
        if (user != null)
            msg.putProperty("-2001", user);

        msg.putProperty("-1021", wrkspDef.getProperty("-1021"));

        String uowType = (String) wrkspDef.getProperty("-2002");
		if (uowType != null)
		    msg.putProperty("-2002", uowType);
        
        if ((o = wrkspDef.getProperty("-2003")) != null)
            msg.putProperty("-1020", o);
        else
            msg.putProperty("-1020", wrkspDef.getProperty("-1020"));

        // Add contraints, if present
        Array constraintsList = (Array)wrkspDef.getProperty("-1027");
        if (constraintsList != null)
            msg.putProperty("-1027", constraintsList);
        
        return msg;
    }

	/**
	 * Retrieves the adapters with the given name. 
	 * @param adapterId  The adapter ID.
	 * @return           An enumeration of Adapter objects or <code>null</code> 
	 *                   if there is no context group.
	 * @exception NullPointerException If parameter is <code>null</code>.
	 */
	public Enumeration findAdapters(String adapterId)
	{
	    // A null id is rejected; without a context group, null is returned.
	    if (adapterId == null)
	        throw new NullPointerException();
	        
	    Enumeration e = null;
	    
	    if (ctxGroup != null)
	        e = ctxGroup.findAdapters(adapterId);
	        
	    return e;
	}
    
    public PBasedModel getModel() {
        if(navigator != null) {
            return navigator.getSelectedModel();
        }
        return null;
    }
    
    public final PropertyContextPool getModelContext()
    {
    	return propertyPool;
    }
   
    private void saveNewWorkspace(){
		new WorkspaceSaveDialog(WindowAdapter.getFrame(
					(Container)parentContainer.getComponent()), 
									bundle.getString("KFWy0002"), this).run();
		JR_Utility.gc();
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false);
			
    }

    void saveWorkspace(boolean saveCurrentHeader){
   		PBasedTree layoutTree; 
   		// The layout is saved in its normal form. A maximized adapter is restored first and its id
   		// recorded under "-10110", and a hidden navigator is recorded under "-10111" and shown
   		// again. The finally block hides the navigator and maximizes the adapter again, so the
   		// screen looks as it did before. The root must be a SplitterAdapter.
   		SplitterAdapter root = (SplitterAdapter) layoutMgr.getGraph().getRootNode();
   		PresentationAdapter pAdapter = null;
   		if (root.containsProperty("-4065")) {
			 putProperty("-10110",	root.getProperty(Workspace.MAXIMIZED_ADAPTER_ID) );
			 pAdapter = (PresentationAdapter) root.getAdapter(1);
			 restoreAdapter(pAdapter, false);
   		} 
		else {
			 if (containsProperty("-10110"))
				removeProperty("-10110");
		}

		if (navigator.getLayoutAdapter().containsProperty("-10111")) {
	 		 putProperty("-10111", true);
			 restoreNavigator();
		}
		else	
		 removeProperty("-10111");

		// The graph is serialized only after both restores, so the stored layout holds the
		// navigator and every adapter in place.
		layoutTree = layoutMgr.saveGraph();

		if (layoutTree != null) 
	   		putProperty("-4001", layoutTree);

		if (ctxGroup != null)
		{
	    	Sequence contextList = ctxGroup.saveContexts();
	    	if (contextList != null)
	    	    putProperty("-13010", contextList);
		}

	   // prepare server request object and set properties to the object
		PBasedRequest req = null;

		try {
			req = RequestFactory.makeRequest("WORKSPACE",
												1,
													(String) requestDef.getProperty(
															"-2002",
																requestDef.getProperty("-1021"))
																	, requestDef.getProperty("-1020"));

			String usr = UserManager.getCurrentUser().getUserId();
			// The saved object takes requestDef's id, the saving user, the save time in
			// milliseconds and an owner key. The owner key is "-1014" in admin mode and "-1013"
			// otherwise.
			putProperty("-1020", requestDef.getProperty("-1020"));
			putProperty("-1041", usr);
			putProperty("-1040", new Date().getTime());

			if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
				putProperty("-1014", usr);
			else
				 putProperty("-1013", usr);  

			// "-10101" is not kept on the saved workspace. It lives only on the group entries,
			// where the block below keeps it on at most one definition.
			removeProperty("-10101");

			req.setObject(getProperties());
			OperationObserver input = new OperationObserver()  {
				public void operationCompleted(candle.fw.model.Operation op) {} 
				public void operationStatus(candle.fw.model.Operation op) {
				} 
				public void operationFailed(candle.fw.model.Operation op) {
				} 
				public void operationCanceled(candle.fw.model.Operation op) {
				}
			};

			/* Disable the refresh ticker */
			if(ctxGroup != null)
				ctxGroup.pauseAutoRefresh();
			enableRefreshOptions(false);
			UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true);
			
			req.execute(input);

			PBasedSequence workspaceGroupList;

			// With saveCurrentHeader set, the navigator's current definition also takes the new
			// name, description, owner and flags. saveAsNewWorkspace passes false because its new
			// definition becomes the navigator's current one only afterwards.
			if (saveCurrentHeader) {
				MutablePBased ptree = (MutablePBased) navigator.getCurrentWorkspaceDef();
				ptree.putProperty("-1022", getProperty("-1022")); 
				ptree.putProperty("-1023", getProperty("-1023", ""));
				User usercfg;
				usercfg = UserManager.getCurrentUser();
				if (usercfg.isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
					ptree.putProperty("-1014", usercfg.getUserId());
				else
					ptree.putProperty("-1013",
									   usercfg.getUserId());

				Boolean wskHidden = (Boolean)ptree.getProperty("-10101");
				if (wskHidden != null && wskHidden.booleanValue()) {
						removeWorkspaceGroupProperty("-10101");
						ptree.putProperty("-10101", true);
					}
				else {
					ptree.removeProperty("-10101");
				}
					
				Boolean refreshable = (Boolean)getProperty("-10107");
				if (refreshable != null && refreshable.booleanValue()) {
						ptree.putProperty("-10107", true);
					}
				else {
					ptree.removeProperty("-10107");
				}
				String contextPath = (String)getProperty("-4012");
				if (contextPath != null) 
					ptree.putProperty("-4012",contextPath); 
				else 
					ptree.removeProperty("-4012");
					
			}
			
	   		workspaceGroupList = (PBasedSequence) (navigator.getSelectedModel()).getProperty("WSGROUP");	
	   		
	   		Navigator.saveWorkspaceGroup(workspaceGroupList);

            Workplace.getWorkplace().saveWorkplace(1,
												   null);
			setWorkspaceChanged(false);
       } catch (Exception ex) {
			JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()),
					bundle.getString("KFWy0004a"), bundle.getString("KFWy0004"), JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs even after a failed save, so the display returns to its hidden-navigator and
			// maximized state. Auto refresh resumes only if it is active.
			if (containsProperty("-10111")) {
				hideNavigator();
			}

			if (pAdapter != null) {
				 	maximizeAdapter(pAdapter);	
			}
			if (req != null) { 
                req.cleanup();
            }
			UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false);
	    	/* Resume the refresh ticker */
			enableRefreshOptions(true);
			if(isAutoRefreshActive() && ctxGroup != null)
				ctxGroup.resumeAutoRefresh();
		}
    }
  
  private void deleteWorkspace(boolean delFromClient) {
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true);

		MutablePBased workspaceDef;
		
		// The maximize and hidden-navigator marks are cleared first.
		workspaceDef = (MutablePBased) navigator.getCurrentWorkspaceDef();	
		if (containsProperty("-10110")) {
			 removeProperty("-10110");
		}
		if (containsProperty("-10111")) {
			 removeProperty("-10111");
		}
		if (this.navigator.getLayoutAdapter().containsProperty("-10111"))
			this.navigator.getLayoutAdapter().removeProperty("-10111");
		
		try {
			setWorkspaceChanged( false);
			// The server copy is deleted first. With delFromClient the definition also leaves the
			// back and forward history and the group. A positive count from removeWorkspaceDef
			// keeps and saves the group; otherwise the group itself is removed. The default
			// definition is then selected. Without delFromClient, the current definition is
			// selected again.
			removeWorkspaceDef(requestDef);	 
			if (delFromClient) {
				Object defaultWorkspaceDefId = requestDef.getProperty("-1020");
				navigator.removeFromBackHistory (defaultWorkspaceDefId);	
				navigator.removeFromForwardHistory(defaultWorkspaceDefId);	
				if (this.navigator.removeWorkspaceDef(defaultWorkspaceDefId) > 0) 
					 Navigator.saveWorkspaceGroup((PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP"));
				else
					 Navigator.removeWorkspaceGroup((PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP"));
				navigator.selectWorkspace (
					(String)this.navigator.getCurrentContext().getProperty("-1020"),
					this.navigator.getSelectedModel(),
					Navigator.getDefaultWorkspaceDef(navigator.getSelectedModel()), 
					false, false);
			}
			else {
				navigator.selectWorkspace (
					(String)this.navigator.getCurrentContext().getProperty("-1020"),
					this.navigator.getSelectedModel(),
					this.navigator.getCurrentWorkspaceDef(),
					false, false);
			}
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()),
					bundle.getString("KFWy0007a"), bundle.getString("KFWy0006"), JOptionPane.ERROR_MESSAGE);
		}
		finally  { 	
			UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false);
		}
		JR_Utility.gc();
	}

  private static void removeWorkspaceDef(PBased wrkspcDef)
  {
	  try
	  {
		  PBasedRequest rq = RequestFactory.makeRequest("WORKSPACE",
		                    								2,
		                    								(String) wrkspcDef.getProperty(
                                                    			"-2002",
																wrkspcDef.getProperty("-1021")
															   ),
																wrkspcDef.getProperty("-1020")
			                                                );
		  // Runs synchronously; any failure is rethrown as FailedOperationException.
		  rq.execute();                        
	  }
	  catch(Exception ex)
	  {
		  throw new FailedOperationException();
	  }
  }
	
	private void removeWorkspaceGroupProperty(String attrname) {
		// Removes the attribute from every definition in the selected model's workspace group.
		PBasedSequence workspaceGroupList = Navigator.getWorkspaceGroup(navigator.getSelectedModel());	
		if (workspaceGroupList != null) {
			Enumeration e = workspaceGroupList.elements();
			while (e.hasMoreElements()) {
				MutablePBased ptree = (MutablePBased) e.nextElement();
				ptree.removeProperty(attrname);
			}
		}
	}

    public void timerExpired(long timeStamp, long changedInterval, Object state)
    {
		// Ticks that arrive while earlier requests are still outstanding are dropped rather than
		// queued.
		if (ctxGroup != null && ctxGroup.isExpectedRequestsComplete())
            refreshModels(1);
    }

	public final boolean isAutoRefreshStarted()
	{ 
		// Auto refresh counts as started whenever the off action 325 is not selected. It is active
		// when it is also not paused, that is, when 335 shows 340's resource group.
		if (!actionDispatcher.getAction(325).isSelected())
			return true;
		return false;
	}
	
	public final boolean isAutoRefreshActive()
	{ 
		boolean result = false;
		
		if (isAutoRefreshStarted()
			 && actionDispatcher.getAction(335).getResourceGroup() == 
			 actionDispatcher.getAction(340).getResourceGroup() )
			result = true;
		
		return result;
	}
	
	public final void startAutoRefresh(long interval)
	{ 
		// The interval must be positive, and it also names the action to select; for example, 900
		// selects action 900. All interval actions are cleared first, so only one stays selected.
		if (interval > 0)
		{
			/* Request the refresh ticker */
			if(ctxGroup != null) {
				ctxGroup.startAutoRefresh(interval, this);
			}
			deselectAutoRefresh();
			actionDispatcher.getAction((int)interval).setSelected(true);
			actionDispatcher.getAction(335).
				setResourceGroup(actionDispatcher.getAction(340).getResourceGroup());
			actionDispatcher.getAction(335).setEnabled(true);
		}
		else
			throw new IllegalArgumentException("Request interval is invalid; " +
												"must be a non-zero, positive value");
	}
	
	public final void stopAutoRefresh()
	{ 
		/* Disable the refresh ticker */
		if(ctxGroup != null) {
			ctxGroup.stopAutoRefresh();
		}
		deselectAutoRefresh();
		// Off is shown by selecting action 325.
		actionDispatcher.getAction(325).setSelected(true);
		enableRefreshOptions(true);
	}

	public final void pauseAutoRefresh()
	{ 
		/* Pause the refresh ticker */
		if(ctxGroup != null)
			ctxGroup.pauseAutoRefresh();
		actionDispatcher.getAction(335).setResourceGroup(
			actionDispatcher.getAction(345).getResourceGroup());
	}

	public final void resumeAutoRefresh()
	{ 
		/* Resume the refresh ticker */
		if(ctxGroup != null)
			ctxGroup.resumeAutoRefresh();
		actionDispatcher.getAction(335).
			setResourceGroup(actionDispatcher.getAction(340).getResourceGroup());
	}

	public final void enableRefreshOptions(boolean showMenu)
	{
		if (actionDispatcher != null)
		{
			/* Enable refresh menu/toolbar options */
			actionDispatcher.getAction(315).setEnabled(showMenu);
			actionDispatcher.getAction(30).
				setEnabled(showMenu);
			actionDispatcher.getAction(60).
				setEnabled(showMenu);
			actionDispatcher.getAction(300).
				setEnabled(showMenu);
			actionDispatcher.getAction(900).
				setEnabled(showMenu);
			actionDispatcher.getAction(3600).
				setEnabled(showMenu);
			actionDispatcher.getAction(325).
				setEnabled(showMenu);
			if (showMenu)
			{
			// The pause action 335 is enabled only when the options are shown and auto refresh is
			// not off.
			if (!actionDispatcher.getAction(325).isSelected())
					actionDispatcher.getAction(335).setEnabled(showMenu);
				else 
					actionDispatcher.getAction(335).setEnabled(false);
				}
			else
					actionDispatcher.getAction(335).setEnabled(showMenu);
			}
	}

	
	public final void deselectAutoRefresh()
	{
		if (actionDispatcher != null)
		{
			actionDispatcher.getAction(30).setSelected(false);
			actionDispatcher.getAction(60).setSelected(false);
			actionDispatcher.getAction(300).setSelected(false);
			actionDispatcher.getAction(900).setSelected(false);
			actionDispatcher.getAction(3600).setSelected(false);
			actionDispatcher.getAction(325).setSelected(false);
		}
	}

    /**
     * Unloads any data, releases connections and clean up all resources.
     */
    public void cleanup(boolean initialized)
    {
	    // cleanup(false) is used between workspace switches. The navigator, frame decorations,
	    // menus and dispatcher stay, while the context group, listeners and tree adapters go. The
	    // state listener is removed until initialize adds it again. cleanup(true) also tears down
	    // the frame side.
	    SystemStateMgr.getManager();
    	SystemStateMgr.removeStateListener(this);
	    wsSwitchCompleted = 0;

	    if (initialized) 
	    {
            if (navigator != null)
            {
                navigator.cleanup();
                navigator = null;
            }

			if (workspaceMenuDef != null) 
			{
				workspaceMenuDef.clear();		   		
				workspaceMenuDef =  null; 
			}
			if (workspaceSubmenuDef != null) 
			{
				workspaceSubmenuDef.clear();		   		
				workspaceSubmenuDef =  null; 
			}
			parentContainer = null;
			toolBarDefinition = null;
			menuBarDefinition = null;		   		
			layoutMgr = null;
			slot = null;
			if (title != null) {
				title.removeAll(); 
				title = null;
			}
            if (actionDispatcher != null)
    	    {
				actionDispatcher.removeListener();
				actionDispatcher.cleanup();
				actionDispatcher = null;
			}
        }
        if (ctxGroup != null)
        {
            ctxGroup.cleanup();
            ctxGroup = null;
        }

        ctxAdapterListener = null;
        wsAdapterInputListener = null;
        
        if (potentialLinkTargetTreeAdapter != null)
        {
            potentialLinkTargetTreeAdapter.cleanup();
            potentialLinkTargetTreeAdapter = null;
        }
        
        if (nextTermTreeAdapter != null)
        {
            nextTermTreeAdapter.cleanup();
            nextTermTreeAdapter = null;
        }
    }

    /**
     * Breaks the binding between an object and the current application context.
     *
     * @param appContext The application context that the object is currently bound too.
     * @return The result being a boolean indication that the object was successfully
     * detached from the application context. This method returns <b>true</b> if 
     * successful. <b>false</b> otherwise.
     */
    public boolean detachAppContext(CNPAppContext appContext)
	{ 
	    // appContext is assigned only in bindAppContext and cleared here. The argument is ignored,
	    // and true is always returned.
	    this.appContext = null;
        return true;
	}
	
    /**
     * The method allows the caller to bind an object with an application context object.
     * @param appContext The application context to bind with the object.
     * @return The result being a boolean indication that the object was successfully
     * bound to the application context. This method returns <b>true</b> if 
     * successful. <b>false</b> otherwise.
     */
    public boolean bindAppContext(CNPAppContext appContext) 
	{ 
		this.appContext = appContext;
		return true;
	}
	
    /**
     * The method allows the caller to change bind an object with an application context object.
     * This implementation keeps the current context.
     * @param appContext The application context to bind with the object.
     * @return Always <b>true</b>.
     */
    public boolean updateAppContext(CNPAppContext appContext) 
	{ 
		return true;
	}
	
    /**
     * Return the application context object bound to this object.
     * @return The application context object bound to this object. If no object is 
     * bound to this object <b>NULL</b> is returned. 
     */
    public CNPAppContext getAppContext() 
	{ 
		return appContext;
	}
	
    /**
     * Retrieves the identifiable object with the given key ID. This
     * implementation always returns <b>NULL</b>.
     *
     * @param key The object key.
     * @return <b>NULL</b>.   
     */
	public Identifiable getIdentifiableObject(Object key)
	{
		return null;
	}
	
    /**
     * Returns the link source interface for this object. This
     * object represents the key point at which a link is originated.
     *
     * @param id (Optional) The ID for which this source is currently bound.
     * @return A LinkSourcePeer interface.
     */
	public LinkSourcePeer getLinkSource(Object id)
	{
		return this;
	}
	
    /**
     * Returns the link target interface for this object. This
     * object represents one point in a path between a link and the link targets.
     *
     * @param id The ID that is to represent this target.
     * @return A LinkTargetPeer interface.
     */
	public LinkTargetPeer getLinkTarget(Object id)
	{
		Proxy lt = null;
		// An existing target with an equal id is returned. Otherwise a new Proxy is made, without
		// being added to linkTargets. That constructor casts id to PBasedArray, so any other id
		// type throws. A null id returns null.
		if (id != null)
		{
			Object val = null;
			Enumeration e = linkTargets.elements();
	
			while (e.hasMoreElements())
			{
				lt = (Proxy)e.nextElement();
				val = lt.getId();
				if (val.equals(id))
					break;
				else
					lt = null;
			}
			if (lt == null)
				lt = new Proxy(id);
		}
		return lt;
	}

	public FilterPeer makeFilter()
	{
		return null;
	}

	/**
	 * Return a list of the links registered with this object whose
	 * context is available.
	 * 
	 * @param source The source that is trying to find all of the links
	 * for this object. 
	 * @return A list of the links for this object.   
	 */
    public JList getLinkList(LinkSourcePeer source)
	{
		Link aLink;
		
      PBasedList actLinkList = 
         (PBasedList) getProperty("-10103");
      PBasedList availableLinks = new PBasedList();		   
		if(actLinkList != null)
		{
			PropertyContextPool currCtx = getModelContext();
			Enumeration linkEnum = actLinkList.elements();
			while (linkEnum.hasMoreElements())
			{
				Object element = linkEnum.nextElement();

				if (element instanceof Link)
				{
					aLink = (Link) element;
					// Each link's context is pushed only for the availability test and popped
					// right after, leaving the pool as it was.
					aLink.pushLinkContext(currCtx, true);
					if (aLink.contextIsAvailable(getModelContext()))
						availableLinks.add(element);
					aLink.popLinkContext(currCtx);
				}	
			}
		}
		
		return ControlFactory.makeJList(availableLinks.elements());
	}
	
	/**
	 * Returns a copy of the selected link.
	 * 
	 * @param linkset The list of links for the source id.
	 * @param linkObj The link selected from the list.
	 * @return A copy of the Link. <b>NULL</b> is returned if the object
	 * is not a link.   
	 */
	public LinkPeer getLink(JList linkset, Object linkObj)
	{
		Link linkCopy=null;
		
		if (linkObj instanceof Link)
		{
	        try 
	        {
	            linkCopy = (Link) ((Link)linkObj).cloneDeep();
			}
	        catch (CloneNotSupportedException cnse)
	        {
			}
			// A source context is recorded only when the copy lacks one.
			if (linkCopy.getProperty("SOURCE_CONTEXT") == null)
				linkCopy.saveSourceContext(getModelContext());
			
	       return linkCopy;
		}	
		else  {
		 return null;
		}
	}
	
    public void insertElementAt(JList list, Object obj, int index) 
	{
	  	ControlFactory.insertElementAt(list, obj, index);
    }
	
	/**
	 * Makes a new link whose source context is the current model context.
	 * 
	 * @return A new link object.
	 */
	public LinkPeer makeLink()
	{
		Link oLink = new Link();
		
		if (oLink != null)
	  {	  	
			oLink.saveSourceContext(getModelContext());
		}
		
		return oLink;
	}

	/**
     * Add the link to this object.
     * 
     * @param lObject The link object to be added. 
	 * @return 1 if the link was added, 2 if it was already present.
     */
  	public int addLink(LinkPeer lObject)
	{
		int result = 1;
      PBasedList actLinkList = 
         (PBasedList) getProperty("-10103");

      // The list is created on the first add and stored back. 2 means the link was already there
      // and nothing changed.
      if(actLinkList == null)
      {
      		actLinkList = new PBasedList();
		}
      	if(!actLinkList.contains(lObject))
      	{		
			actLinkList.add(lObject);
			putProperty("-10103", actLinkList);
			result = 1;
			setWorkspaceChanged(true);
		}
		else
		{
			result = 2;
		}
		
		return result;
	}

    /**
     * Replace the link in this object.
     * 
     * @param lObject The link object to be replaced. 
	 * @return 1 if the link was replaced, 3 otherwise.
     */
	public int replaceLink (LinkPeer lObject)
	{
		int result = 3;
        PBasedList actLinkList = 
         (PBasedList) getProperty("-10103");

        // The stored link is found by a "-1020" equal to the given link's id, and only the first
        // match is replaced. 3 is returned when there is no list, no match, or the argument is not
        // a Link.
        if(actLinkList != null && 
			lObject instanceof Link)
        { 		
    		PropertySet prop = new PropertySet();
          	prop.putProperty("-1020" , ((Link) lObject).getId());
			Link link;
            Enumeration found = actLinkList.find(prop);
            link = found.hasMoreElements() ? (Link) found.nextElement() : null;

            if(link != null)
      		{
				actLinkList.replace(link, lObject);
				result = 1;
				setWorkspaceChanged(true);
			}
		}
		
		return result;
		
	}

	/**
	 * Remove the link from this object.
	 * 
	 * @param linkObj The link object to be removed. 
	 * @return 1 if the link was removed or there are no links, 3 if the
	 * link was not found.
	 */
	public int removeLink(LinkPeer linkObj)
	{
		int result = 1;
		
      PBasedList actLinkList = 
         (PBasedList) getProperty("-10103");

		// With no list at all, 1 is returned as if the link had been removed.
		if(actLinkList != null)
		{
			if(actLinkList.contains(linkObj))
			{
				actLinkList.remove(linkObj);
				putProperty("-10103", actLinkList);
				result = 1;
				setWorkspaceChanged(true);
			}
			else
			{
				result = 3;
			}
		}
		
		return result;
	}

	/**
	 * Return the expression peer for the given link.
	 * 
	 * @param source The link the expression belongs to.
	 * @return The expression, or <b>NULL</b> if the source is not a link.  
	 */
	public ExpressionPeer makeExpression(Object source)
	{
		Expression ret = null;
		if (source instanceof Link)
		{
			ret = new Expression((Link)source);
		}
		return ret;
	}
	
	/**
	 * Gets the information panel used in the "Create Link" dialog.
	 * 
	 * @return A JComponent object.
	 */
	public JComponent makeInformationPanel(String panelID)
	{
		JPanel tla = new JPanel(new BorderLayout());
		String navParams = HelpManager.idToURL(panelID);	
		BrowserAdapter ba = new BrowserAdapter(navParams);			
		try
		{
			// Initialization failures are ignored, and the panel is still built.
			ba.initialize(null);
		}
		catch (Exception e)
		{
		}
		// Try disabling the popup menu.
	    ba.setPopupEnabled(false);	

		ba.registerComponentListeners();
		ba.updateComponentFromState();
		tla.add((Component)ba.getComponent(), BorderLayout.CENTER);		
		
		return tla;
	}
	
	/**
	 * Stop using the information panel used in the "Create Link" dialog.
	 */
	public void destroyInformationPanel(JComponent container)
	{
		BrowserAdapter.BrowserPanel bPanel;
		BrowserAdapter bAdapter;
		
		// The container must be a panel from makeInformationPanel, whose first child is the
		// browser panel. Its adapter is detached from the application context before it is
		// deactivated and ended.
		bPanel = 
			(BrowserAdapter.BrowserPanel) container.getComponent(0);
		bAdapter = bPanel.getAdapter();
		appContext.detachObject(bAdapter);
		bAdapter.deactivate();
		bAdapter.end();
	}

    /**
     * Gets the ID of this object.
     * 
     * @return The ID.
     */
	public Object getId()
	{
		// "-1020" must hold a String, or the cast fails.
		return (String)getProperty("-1020");
	}
	
    public void setId(int id)
	{
		// Not used.
	}

    /**
     * Gets the name of this object. This name is displayed to the user.
     * 
     * @return A displayable name.
     */
	public String getName()
	{
		String name = (String)getProperty("-1022");
		if (name == null || name.equals(""))
		{
			name = (String) getModel().getProperty("-1022");
		}
		
		return name;
	}
	
    /**
     * Sets the name of this object.
     * 
     * @param name The name to be associated with this object.
     */
	public void setName(String name)
	{
		if (name != null) {
			putProperty("-1022", name);
		}
	}
	
    /**
     * Gets the description of this object. This name is displayed to the user.
     * 
     * @return A displayable description.
     */
	public String getDescription()
	{
		return (String)getProperty("-1023");
	}

    /**
     * Sets the description of this object.
     * 
     * @param description The description to be associated with this object.
     */
	public void setDescription(String description)
	{
		if (description != null) {
			putProperty("-1023", description);
		}
	}

	/* Gets the link target selector panel; the navigator is passed
	 * to it under the key "navigator".
	 */
    public CPanel getLinkTargetSelectorPanel(Hashtable ht)
    {
		CPanel aPanel = null;
		
		// The navigator is put into the caller's table. Hashtable rejects null values, so a null
		// navigator throws here.
		ht.put("navigator", navigator);
		aPanel = KfwBundle.getBundle().getPanel("KFWz0120", ht, false);
		if(aPanel != null)
		{
			aPanel.getClassHandler();
		}
		
		return aPanel;
    }

    public LinkTargetPeer getLinkTarget(Object id, JTree jTree, TreePath tp)
    {
		LinkTargetPeer link = null;
		Object view = null;
		PBasedModel selView = null;
				
		if (tp != null)
		{
			view = tp.getLastPathComponent();
			if (view instanceof PBasedModel) 
			{ 
				selView = (PBasedModel) view;
			}
			// Only a PBasedModel at the end of the path makes a target; otherwise null is
			// returned. A target with an equal id is replaced, so at most one target per id is
			// kept.
			if (selView != null)
			{
				/*  
				 *  1. Find existing LinkTargetPeer object that contains id, if
				 *  found then remove from list
				 *  2. Add LinkTargetPeer to list and return
				 */
				link = new Proxy(id, selView, tp);
				
				Object val = null;
				Enumeration e = linkTargets.elements();
		
				while (e.hasMoreElements())
				{
					Proxy lt = (Proxy)e.nextElement();
					val = lt.getId();
					if (val.equals(link.getId()))
					{
						linkTargets.remove(lt);	
						break;
					}
				}
				linkTargets.add(link);
			}
		}
		return link;
	}
	
	public ListModel getPotentialTargetViews(Object target)
	{
	    DefaultListModel dlm = new DefaultListModel();
	    
	    PBased elt = null;
	    PBasedSequence workspaceDefinitionList = null;
	    
	    if (target instanceof PBasedModel)
	    {
	        PBasedModel targetModel = (PBasedModel) target;
	    	PBasedTree wsHier = null;	        
	        String defAff = (Affinity.globalAffinity().systems()).toString();	        
			String targetPathAff = null;
			String currentPathAff = null;
			boolean topologyEnabled = UserManager.getCurrentUser().
											isPermitted("KFW/FEATURE/DE/ENABLE");
			// Without the topology feature, definitions are filtered by path affinity. The current
			// path comes from "-4012" or the hierarchy's "-1032", the target's path from the
			// hierarchy, and either one defaults to the global affinity. Values are normalized
			// through Affinity.systems(); values that cannot be parsed stay as they are.
			if (!topologyEnabled) {
				if (navigator != null) {
					wsHier = (PBasedTree) ((SGraphContext)navigator.getCurrentContext()).getModel(); 
				}
				String currentPathAffinity = (String)getProperty("-4012"); 
				if ((wsHier != null)) {
					if (currentPathAffinity == null) {
						currentPathAffinity = (String) wsHier.getPathPropertyForModel(getModel(), "-1032");
					}
					targetPathAff = (String) wsHier.getPathPropertyForModel(targetModel, "-1032");
				}
				currentPathAff = (currentPathAffinity!=null ? currentPathAffinity:defAff);
				targetPathAff = (targetPathAff!=null ? targetPathAff:defAff);
				
				try {
					currentPathAff = (new Affinity(currentPathAff)).systems().toString();
					targetPathAff = (new Affinity(targetPathAff)).systems().toString();
				}
				catch (Exception af) 

				{
				}
			}
			workspaceDefinitionList = Navigator.getWorkspaceGroup(targetModel);
			if (workspaceDefinitionList != null && workspaceDefinitionList.size() != 0) {
				Enumeration workspaceDefs = workspaceDefinitionList.elements(); 
				while (workspaceDefs.hasMoreElements()) {
					if (!topologyEnabled) {
						elt = (PBased) workspaceDefs.nextElement();
						String currPathAffinity = (String)elt.getProperty("-4012");
						String viewPathAff = (currPathAffinity!=null ? currPathAffinity:targetPathAff);
						try {
							viewPathAff = (new Affinity(viewPathAff)).systems().toString();
						}
						catch (Exception af) 
						{
						}
						// A definition is offered when the current path is the default, when it
						// equals the definition's path, or when the definition's path is the
						// default. A definition without "-4012" takes the target's path.
						if(currentPathAff.equals(defAff) //current path default
							|| viewPathAff.equals(currentPathAff) //same paths
							|| viewPathAff.equals(defAff) //view path default
							){
							dlm.addElement(new ListElement(elt));
						}
					}
					else {
						dlm.addElement(new ListElement((PBased) workspaceDefs.nextElement()));
					}
				}
			}
			else if (topologyEnabled 
			|| (!topologyEnabled && 
				(currentPathAff.equals(defAff) ||
				targetPathAff.equals(currentPathAff) ||
				targetPathAff.equals(defAff)))) {
				// A target without a workspace group is offered its default definition, under the
				// same test applied to the target's path.
				PBased newWs = Navigator.createDefaultWorkspaceDef(targetModel);
				dlm.addElement(new ListElement(newWs));
			}

	    	
	    }
	    return dlm;
	}
	

	/**
	 * Return the value associated with given key in the model context.
	 * 
	 * @param key The key of the value.
	 * @return The data object of <b>NULL</b> if no object is found.
	 */
    public Object getValue(String key)
	{
		Object val = null;
		
        PropertyContextPool currCtx = getModelContext();

		// Null when the key is null or there is no pool.
		if (currCtx != null && key != null)
			val = currCtx.getProperty(key);
			
		return val;
	}
	
	
	
	public class Expression implements ExpressionPeer
	{
		public Expression(Link link)
		{
			super();
			this.link = link;
			terms = "";
			currentTerm=0;
			isNewToken = true;
		}
		
		public JTree getNextTermTree()
		{
			JTree tree = null;
			
			// isNewToken starts true, so the first call builds a list. After that, a new list is
			// built only when selectTermAt moved the cursor onto a new token.
			if (!isNewToken)
				return null;
				
            PropertyContextPool currCtx = getModelContext();
			if (currCtx != null)
			{
				link.pushLinkContext(currCtx, false);
				// category of the next token; 1 lists the operators first
				int type = 2;
				// Without a prior token the default 2 stands, which lists values and functions
				// before operators.
				if (priorToken != null)
					type = VPYaccClass.getNextTokenCategory(priorToken.type);
            
				PBasedTree nTermTree = new PBasedTree();
				
				PBasedModel rootNode = new PBasedModel();
				rootNode.putProperty("-1020" , "ContextPoolRoot");
				rootNode.putProperty("-1021" , rootNode.getClass().getName());
				rootNode.putProperty("-1021A" , "kfw.CtxPoolRoot");
				PBasedModel node = null;
				if (type != 1)
				{
					node = new PBasedModel();
					node.putProperty("-1020" , "Values");
					node.putProperty("-1021" , node.getClass().getName());
					node.putProperty("-1021A" , "kfw.ValGrp");
					nTermTree.addEdge(rootNode, node, null, null, null, null);
					currCtx.getProperties(nTermTree, node, null, null);
					
					node = new PBasedModel();
					node.putProperty("-1020" , "Functions");
					node.putProperty("-1021" , node.getClass().getName());
					node.putProperty("-1021A" , "kfw.FuncGrp");
					nTermTree.addEdge(rootNode, node, null, null, null, null);
					getFunctions(nTermTree, node, null);
					node = null;
				}
				node = new PBasedModel();
				node.putProperty("-1020" , "Operators");
				node.putProperty("-1021" , node.getClass().getName());
				node.putProperty("-1021A" , "kfw.OpGrp");
				nTermTree.addEdge(rootNode, node, null, null, null, null);
				getOperators(nTermTree, node, null);
				node = null;
			
				if (type == 1)
				{	
					node = new PBasedModel();
					node.putProperty("-1020" , "Values");
					node.putProperty("-1021" , node.getClass().getName());
					node.putProperty("-1021A" , "kfw.ValGrp");
					nTermTree.addEdge(rootNode, node, null, null, null, null);
					currCtx.getProperties(nTermTree, node , null, null);
					
					node = new PBasedModel();
					node.putProperty("-1020" , "Functions");
					node.putProperty("-1021" , node.getClass().getName());
					node.putProperty("-1021A" , "kfw.FuncGrp");
					nTermTree.addEdge(rootNode, node, null, null, null, null);
					getFunctions(nTermTree, node, null);
					node = null;
				}
				// The tree adapter is made once and reused; freeNextTermTree or cleanup releases
				// it.
				if (nextTermTreeAdapter == null)
				{
					nextTermTreeAdapter = 
						TreeAdapter.make(getAppContext());
					nextTermTreeAdapter.registerComponentListeners();
		    		// Try disabling the popup menu.
					nextTermTreeAdapter.setPopupEnabled(false);
				}
				nextTermTreeAdapter.setModel(nTermTree);
				tree = (JTree)nextTermTreeAdapter.getComponent();
			      
				link.popLinkContext(currCtx);	
			}
			return tree;
		}
		
		private void getOperators(PBasedTree tree, PBased rootPBased, BinaryPredicate choiceFilter)
		{
			// operator, token key, name key, icon key
			String sList[][] = {
				{"=", "KFWk025", "KFWf035", "KFWd034"},
				{";", "KFWk026", "KFWf036", "KFWd035"},
				{"?:", "KFWk001", "KFWf011", "KFWd010"},
				{"+", "KFWk002", "KFWf012", "KFWd011"},
				{"-", "KFWk003", "KFWf013", "KFWd012"},
				{"*", "KFWk004", "KFWf014", "KFWd013"},
				{"/", "KFWk005", "KFWf015", "KFWd014"},
				{"()", "KFWk006", "KFWf016", "KFWd015"},
				{",", "KFWk007", "KFWf017", "KFWd016"},
				{"%", "KFWk008", "KFWf018", "KFWd017"},
				{"**", "KFWk009", "KFWf019", "KFWd018"},
				{">>", "KFWk010", "KFWf020", "KFWd019"},
				{"<<", "KFWk011", "KFWf021", "KFWd020"},
				{"^", "KFWk012", "KFWf022", "KFWd021"},
				{"|", "KFWk013", "KFWf023", "KFWd022"},
				{"&", "KFWk014", "KFWf024", "KFWd023"},
				{"NOT", "KFWk015", "KFWf025", "KFWd024"},
				{"IN", "KFWk016", "KFWf026", "KFWd025"},
				{"&&", "KFWk017", "KFWf027", "KFWd026"},
				{"||", "KFWk018", "KFWf028", "KFWd027"},
				{"<", "KFWk019", "KFWf029", "KFWd028"},
				{">", "KFWk020", "KFWf030", "KFWd029"},
				{"==", "KFWk021", "KFWf031", "KFWd030"},
				{">=", "KFWk022", "KFWf032", "KFWd031"},
				{"<=", "KFWk023", "KFWf033", "KFWd032"},
				{"!=", "KFWk024", "KFWf034", "KFWd033"}
				};
			for(int i = 0; i<sList.length; i++) 
			{
				PBasedModel node = new PBasedModel();
				node.putProperty("-1020" , sList[i][0]);
				node.putProperty("-17511" , bundle.getString(sList[i][1]));
				node.putProperty("-1022" , bundle.getString(sList[i][2]));
				node.putProperty("-3000" , bundle.getImage(sList[i][3]));
				node.putProperty("-1021" , node.getClass().getName());
				node.putProperty("-1021A" , "kfw.OpDesc");
				tree.addEdge(rootPBased, node, null, choiceFilter, null, null);
			}
			sList = null;
		}
		
		private void getFunctions(PBasedTree tree, PBased rootPBased, BinaryPredicate choiceFilter)
		{
			Enumeration e = FunctorMgr.getManager().getFunctors().elements();
			while (e.hasMoreElements())
			{
				PBased functor = (PBased)e.nextElement();

				String token = (String)functor.getProperty("-17511");
				// Functors without a "-17511" token are not listed.
				if (token != null)
				{
					PBasedModel node = new PBasedModel();
					ResourceGroup rg = new ResourceGroup((String)functor.getProperty("-1022"));
					node.putProperty("-1020" , functor.getProperty("-1020"));
					node.putProperty("-1022" , rg.getText("_S"));
					node.putProperty("-3000" , bundle.getImage((String)functor.getProperty("-3000")));
					node.putProperty("-17511" , bundle.getString(token));
					node.putProperty("-1021" , node.getClass().getName());
					node.putProperty("-1021A" , "kfw.FuncDesc");
					tree.addEdge(rootPBased , node, null, choiceFilter, null, null);
				}
			}
		}
		
		public void freeNextTermTree()
		{
			if (nextTermTreeAdapter != null)
			{
				nextTermTreeAdapter.cleanup();
				nextTermTreeAdapter = null;
			}	
		}
		
		public void selectTermAt(int cursorPosition)
		{
			currentTerm = cursorPosition;
			
			String buffer = terms;
			if (buffer == null)
				return;
			// Replace all line feeds as the 'Token Cursor Position' 
			// can not be kept corrected for multi-line strings.
			buffer = buffer.replace( '\n', ' ' );
			
			parser.setExpression( buffer );
			try
			{
				Array token_list = parser.tokenize();
				int priorTokenCtr = -1;
				if (currentToken != null)
					priorTokenCtr = currentToken.offset;
				int tSize = token_list.size();
				currentToken = null;
				int i = 0;
				for (i = 0; i< tSize; i++)
				{
					// currentToken becomes the first token that ends after the cursor, and
					// priorToken the one before it. Take "a + b", with tokens at offsets 0, 2 and
					// 4, each one character long, and the cursor at 3. The tokens ending at 1 and
					// 3 are skipped, so the current token is b and the prior one is +. With the
					// cursor past the last token the loop ends without a break, and both end up as
					// the last token.
					currentToken = (VParseEvaluator.Token) token_list.at(i);
					if ((currentToken.offset + currentToken.length) <= currentTerm)
					{
						continue;
					}
					break;
				}
				if (i == 0)
					priorToken = null;
				else
					priorToken = (VParseEvaluator.Token)token_list.at(i-1);
				// isNewToken is true only when the cursor has moved onto a different token than on
				// the last call; otherwise getNextTermTree returns null. An empty expression
				// leaves no current token and sets isNewToken to false.
				if (currentToken!=null)
					isNewToken = (currentToken.offset != priorTokenCtr);
				else
					isNewToken = false;
			}
			catch (Exception pee)
			{
				ParserErrorException pe = (ParserErrorException)pee;
			}
		}
		
		public Pair insertTerm(Object term)
		{
			String newTerm = null;
			Pair termInfo = null;
			
			if (term instanceof PBased)
			{
				Object val = ((PBased)term).getProperty("-1021A");
				if (val != null)
				{
					if (val.equals("kfw.OpDesc"))
					{
						newTerm = (String)(((PBased)term).getProperty("-17511"));
					}	
					else if(val.equals("kfw.FuncDesc"))
					{
						newTerm = (String)(((PBased)term).getProperty("-17511"));
					}
					else
					{
						// Nodes other than operator and function descriptions are referenced by
						// their id between dollar signs, as in "$x$". A PBased term without
						// "-1021A" inserts nothing.
						String id = (String)((((PBased)term)).getProperty("-1020"));
						newTerm = "$"+id+"$";
					}
				}
			}
			else if (term!= null)
			{
				newTerm = term.toString();
			}
			
			// The term is inserted at the cursor, and the cursor moves past it. With terms "a+",
			// cursor 2 and a value node whose id is x, the text becomes "a+$x$" and the cursor 5.
			// A cursor at or past the end appends the term.
			if (newTerm != null)
			{
				String beforeTerm = "";
				String afterTerm = "";
				
				if(currentTerm < terms.length())
				{
					beforeTerm = terms.substring(0,currentTerm);
					afterTerm = terms.substring(currentTerm);
					terms = beforeTerm + newTerm + afterTerm;
				}
				else {
					terms = terms + newTerm;
				}
				currentTerm = currentTerm + newTerm.length();
			}
			// Only Typed terms return an icon and name pair. Other terms return null even when
			// text was inserted.
			if (term instanceof Typed)
			{
				termInfo = new Pair();
				termInfo.first = new ImageIcon((Image)ObjectTypeMgr.getProperty((Typed)term, "-3000"));
				termInfo.second = (String)ObjectTypeMgr.getProperty((Typed)term, "-1022");
			}
			
			return termInfo;
		}
		
		public void setFromInternalString(String expression)
		{
			terms = expression;
		}
		
		public void setFromExternalString(String expression)
		{
			terms = expression;
		}
		
		public String toInternalString()
		{
			return terms.toString();
		}
		
		public Pair toExternalString()
		{
			return new Pair(terms.toString(), new Integer(currentTerm));
		}
		
		public Object evaluate() throws ParseException
		{
			Object value = null;
			
			PropertyContextPool currCtx = getModelContext();
			if (currCtx != null)
			{
				// The link's source context is pushed for the evaluation and popped in every case,
				// also after a parse error, which is rethrown. Null is returned when there is no
				// pool.
				link.pushLinkSourceContext(currCtx);
				try
				{
					value = currCtx.evaluate(terms.toString());
				}
				catch (ParseException pe)
				{
					throw pe;
				}
				finally
				{
					link.popLinkContext(currCtx);
				} 
			}
			
			return value;
		}
		
		private transient Link link;
		private VParseEvaluator parser = new VParseEvaluator(null, null);
		private transient String terms;
		private transient int currentTerm;
		private transient boolean isNewToken;
		private transient VParseEvaluator.Token currentToken, priorToken;
	}
	
	public class Proxy implements LinkTargetPeer
	{
		public Proxy(Object id, PBasedModel view, TreePath path)
		{
			if (id == null || view == null ||  path == null)
				throw new NullPointerException("EXCEPTION: required argument null");
			this.model = view;
			this.id = new PBasedArray();
			// The id array holds the original id under "-5001" and a view that defaults to
			// "-10101". It also holds one element per path component, with that component's
			// "-1020", "-1021" and the non-null properties named in its "-1045" list.
			this.id.putProperty("-5001", id);
			this.id.putProperty("-10105", "-10101");
			
			for (int i = 0; i < path.getPathCount(); i++)
			{
				PBasedModel comp = (PBasedModel) path.getPathComponent(i);

				Array pList = (Array) comp.getProperty("-1045"); 
				PropertySet list = new PropertySet();
				if (pList != null)
				{
					Enumeration e = pList.elements();
					while (e.hasMoreElements())
					{
						String p = (String) e.nextElement();
						Object data = comp.getProperty(p);
						if (data != null)
							list.putProperty(p, data);
					}
				}
				PropertySet pathElement = new PropertySet(3);
				pathElement.putProperty("-1020", comp.getProperty("-1020"));
				pathElement.putProperty("-1021", comp.getProperty("-1021"));
				pathElement.putProperty("-1045", list);
				this.id.add(pathElement);
			}
		}
		
		public Proxy(Object id)
		{
			if (id == null)
				throw new NullPointerException("EXCEPTION: required argument null");
			this.model = new PBasedModel();
			this.model.putProperty("-1020", id);
			this.model.putProperty("-1022", "TestLinkTarget_NAME");
			this.model.putProperty("-1021", "TestLinkTarget_TYPE");
			// For ids already built by the other constructor, so id must be a PBasedArray. The
			// model carries only a placeholder name and type.
			this.id  = (PBasedArray)id;
		}
		
		public Object getView()
		{
			return id.getProperty("-10105");
		}
		public void setView(Object view)
		{
			// A ListElement is unwrapped to its definition before it is stored.
			if (view instanceof  ListElement)
				id.putProperty("-10105", 
								((ListElement)view).getValue());
			else
				id.putProperty("-10105", view);
		}
		
		public Object getSelectionMode()
		{
			return (String) id.getProperty("SELECTION_MODE", "RELATIVE");
		}
		
		public void setSelectionMode( Object mode)
		{
			// Null stands for "RELATIVE", the default that getSelectionMode reports.
			if (mode == null)
				mode =  "RELATIVE";
			id.putProperty("SELECTION_MODE", mode);
		}
		
		public Object getId()
		{
			return id;
		}
		
		public void setId(int id)
		{
			// Not used currently.
		}

		public String getName()
		{
			return (String) model.getProperty("-1022");
		}
		
		public void setName(String name)
		{
		}
		
		public String getDescription()
		{
			return "";
		}
		
		public void setDescription(String description)
		{
		}

    public Vector getAttributeList(Object context)
    {
        return null;
    }
    
    /*
     * Adds the contexts and adapters of the target view's workspace to the tree.
     */
	  public PBased getProperties(PBasedTree tree, Object object, BinaryPredicate choiceFilter, UnaryPredicate outputFilter)
    {
         Object data = getView();

         if (data instanceof PBased)
           {
                 PropertyContextPool pool = null;
                 if (appContext!=null)
                   {
                           Navigator nav = 
                           	CNPClientMgr.getNavigator(appContext);
                           if (nav != null)
                                   pool = nav.getPropertyPool();
                   }
                   // The view must be a PBased workspace definition, and it is loaded
                   // synchronously on the calling thread. Each context gets the navigator's pool
                   // under "kfw.CtxPoolRoot". A context with no "-2000" request gets one built
                   // from this proxy's model.
                   PBasedSequence cGrp = (PBasedSequence) loadWorkspace((PBased)data, null, 0).getProperty("-13010");

					         if (cGrp != null)
                   {
                          Enumeration contexts = cGrp.elements();
                          while (contexts.hasMoreElements())
                          {
                              Object cntxt = contexts.nextElement();
                              if (cntxt instanceof MutablePBased)
                              {
                                      if (pool != null)
                                              ((MutablePBased)cntxt).putProperty("kfw.CtxPoolRoot",
										pool);
                                      Object workspaceRequest = ((MutablePBased)cntxt).getProperty("-2000");
                                      if (workspaceRequest == null)
                                      {
                                              ((MutablePBased)cntxt).putProperty("-2000", Workspace.buildRequestDef(model));
                                      }  
                                      Object result = ObjectTypeMgr.getProperties(tree, object, (Typed)cntxt, choiceFilter, outputFilter);
                                      
                                      PBasedList adp = (PBasedList) ((MutablePBased) cntxt).getProperty("-1026");
                                      if (adp != null)
                                      {
                                             Enumeration adapters = adp.elements();
                                             while (adapters.hasMoreElements())
                                             {
                                                    MutablePBased adapter = (MutablePBased)adapters.nextElement();
                                                    Object origObjId =  adapter.getProperty("-1020");
                                                    SegmentedString vid = new SegmentedString();
                                                    // Adapter entries get a "-1020A" path of "-13021"
                                                    // followed by the adapter id, the form getObject
                                                    // resolves to an adapter.
                                                    vid.pushBack("-13021");
                                                    vid.pushBack(origObjId.toString());

                                                    adapter.putProperty("-1020A", vid);

                                                    ObjectTypeMgr.getProperties(tree, result, (Typed)adapter, choiceFilter, outputFilter);

                                             }
                                      }
                              }
                          }
                          // The loaded context list is cleared once the tree is filled.
                          cGrp.clear();
                   }
		   		}

        return (PBased) object;
    }

		public JTree getAttributeTree(Object context)
		{
			return null;
		}
		public  AttributePeer getAttribute(String id)
		{
			return null;
		}
		
		private PBasedModel model;
		private PBasedArray id;
	}
	
	public class ListElement
	{
		public ListElement(PBased value)
		{
			this.value = value;
		}
		public String toString()
		{
    		// Lists show the definition's "-1022" name.
    		return (String) value.getProperty("-1022");
		}
		public PBased getValue()
		{
			return value;
		}
		
		private transient PBased value;
	}
}
