package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FilterSequencer;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.KeyedContext;
import candle.fw.pres.LinearCell;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class EventConsoleAdapter extends PushKeyedTableAdapter implements ChangeListener,
                                                                          AdjustmentListener,
                                                                          CellEditorListener
{
  static Unit unit = null;

  /**
   * Creates the event console adapter.
   */
  public EventConsoleAdapter()
  {
    super();

    cursoredObjectMouseListener =
      new CursoredObjectMouseListener();

    // Turn off and control these properties for the EventConsole
    // in order to prevent the split releasing actions from occurring.
    setColumnLockingSupported(false);
    setReorderingAllowed(false);
  }

  /**
   * Gets whether to expand a context when an adapter is contained in it.
   * Event Console adapter requires this.
   *
   * @return <code>false</code>
   */
  public boolean adapterAllowsNewContext()
  {
    return false;
  }

  /**
   * Initializes this adapter.
   */
  public Object initialize(MutablePBased customProps) throws InvalidObjException
  {
    // Any failure during restore is swallowed, and the adapter is still returned.
    try
    {
      if(customProps != null)
      {
        // Let my parent perform its (default init).
        super.initialize(customProps);

        // Add DnD properties
        putProperty("SR1-23739307",
                    "$kfw.EventConsoleAdapter:-1021A$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.1.-1021A$");

        /*
         * Setup a drag gesture for this adapter.  You need to
         * do this if any dropTarget helpers are going to participate
         * with this adapter
         */
        dndHelper = new EventConsoleAdapterDnDHelper(this,
                                                     false,
                                                     0,
                                                     true,
                                                     DnDConstants.ACTION_LINK);

        // Load in any configuration data.
        MutablePBased state = getState();
        if(state != null)
        {
          // Now get the filter that may exist.
          PBasedModel filter = (PBasedModel) (state.getProperty("EVENTCONSOLE_ITEMFILTER"));

          Navigator navigator = CNPClientMgr.getNavigator(appContext);

          if(navigator != null)
          {
            // With no saved filter, the navigator's selected node becomes the filter.
            if(filter == null)
            {
              PBasedModel selNode = navigator.getSelectedModel();
              if (selNode != null)
              {
                navFilterId = (String) selNode.getProperty("-1020");
                navFilterName = (String) selNode.getProperty("-1022");
              }
            }
            else
            {
              // Now try and find the node in the navigator tree.
              navFilterId = (String) filter.getProperty("-1020");

              // If the saved node is no longer in the navigator, the selected node is used
              // instead.
              MutablePBased navNode = navigator.getNode(navFilterId, true, false);
              if (navNode != null)
                navFilterName = (String) navNode.getProperty("-1022");

              // If the above didn't work, fall back to the selected node.
              else
              {
                PBasedModel selNode = navigator.getSelectedModel();
                if(selNode != null)
                {
                  navFilterId = (String)(selNode.getProperty("-1020"));
                  navFilterName = (String)(selNode.getProperty("-1022"));

                  // Now ask the navigator for the node.
                  navigator.getNode(selNode, true, false);
                }
              }
            }
          }

          //priority filters
          if (toolBarContainer == null)
            toolBarContainer = new ToolBarContainer(this);

          MutablePBased filterHolder = (MutablePBased)
            state.getProperty("-4050");

          // We found a custom state so reconstruct the filters.
          if (filterHolder != null)
          {
            ExpressionDefinition matchDef = (ExpressionDefinition) filterHolder.getProperty("-4051A");
            if (matchDef != null)
            {
              // Retrieve the enumerator.
              Enumeration expressionsEnum = matchDef.elements();

              // Enumerate through, processing any lists.
              if (expressionsEnum != null)
              {
                // Process as many lists as are in the expression.
                while (expressionsEnum.hasMoreElements())
                {
                  ExpressionList matchList = (ExpressionList) expressionsEnum.nextElement();

                  if (matchList != null)
                  {
                    // Grab the enumeration.
                    Enumeration compareEnum = matchList.elements();
                    if (compareEnum != null)
                    {
                      // Process every comparison in the list.
                      while (compareEnum.hasMoreElements())
                      {
                        // Each saved predicate turns its toolbar button on. OPEN, REOPENED and
                        // EXPIRED all select the Open button.
                        ExpressionPredicate compare = (ExpressionPredicate) compareEnum.nextElement();

                        // See which comparison it is and select its toolbar button.
                        if (compare.rawValue().equalsIgnoreCase("CRITICAL"))
                        {
                          toggleFilter(toolBarContainer.getCriticalButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("WARNING"))
                        {
                          toggleFilter(toolBarContainer.getWarningButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("INFORMATIONAL"))
                        {
                          toggleFilter(toolBarContainer.getInfoButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("OPEN") ||
                                 compare.rawValue().equalsIgnoreCase("REOPENED") ||
                                 compare.rawValue().equalsIgnoreCase("EXPIRED"))
                        {
                          toggleFilter(toolBarContainer.getOpenButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("STOPPED"))
                        {
                          toggleFilter(toolBarContainer.getStoppedButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("PROBLEM"))
                        {
                          toggleFilter(toolBarContainer.getProblemButton(), true);
                        }
                        else if (compare.rawValue().equalsIgnoreCase("ACKNOWLEDGED"))
                        {
                          toggleFilter(toolBarContainer.getAckButton(), true);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      // Initialization errors are ignored.
    }

    return this;
  }

  /**
   * Changes the button only when its state differs. The border is painted exactly when the button
   * is selected.
   */
  private void toggleFilter(JToggleButton button, boolean isSelected)
  {
    boolean selected = button.isSelected();
    if(selected && !isSelected)
    {
      button.setSelected(false);
      button.setBorderPainted(false);
    }
    else if(!selected && isSelected)
    {
      button.setSelected(true);
      button.setBorderPainted(true);
    }
  }

  /**
   * Applies the saved filter definition, if any, before the parent's filtering. FilterSequencer
   * expects it under -4051, not the state's -4051A.
   */
  public PBasedModel filterModel(PBasedModel cursor) throws FailedOperationException
  {
    // Retrieve the configuration data.
    MutablePBased rawConfig = getState();

    if(rawConfig != null)
    {
      // Now get the filter that may exist.
      MutablePBased filter = (MutablePBased)rawConfig.getProperty("-4050");

      // Now attempt to process filters.
      if(filter != null)
      {
        // Now get the definiton in question.
        ExpressionDefinition expDef = (ExpressionDefinition)filter.getProperty("-4051A");

        // If a definition was found.
        if(expDef != null)
        {
          // Create a new configuration and add the definition.
          PropertySet configuration = new PropertySet();

          // Add the definition to the configuration.
          configuration.putProperty("-4051", expDef);

          // Filter the source items.
          cursor = (PBasedModel)FilterSequencer.filter(cursor, configuration);
        }
      }
    }

    return super.filterModel(cursor);
  }

  public void updateComponentFromModel()
  {
    updateComponentFromModel(null);
  }

  /**
   * Rendering always runs on the event dispatch thread. Calls from other threads are queued rather
   * than run at once.
   */
  public void updateComponentFromModel(PBasedModel fm)
  {
    final PBasedModel finalModel = fm;

    if(SwingUtilities.isEventDispatchThread())
      runUpdateComponentFromModel(finalModel);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                   public void run()
                                   {
                                     runUpdateComponentFromModel(finalModel);
                                   }
                                 });
    }
  }

  /**
   * Replaces cacheModel with an empty table that has the same columns as eventTable. Rows go into
   * cacheMap keyed by UID, and cacheModel is only filled later. A null table leaves the cache
   * untouched.
   */
  public void populateCacheMap(PBasedTable eventTable)
  {
    if(eventTable != null)
    {
      // Create a new empty table.
      cacheModel = new PBasedTable(eventTable.getProperty("-1020"),
                                   (String)eventTable.getProperty("-1021"),
                                   eventTable.getColumns(),
                                   new DList());

      if(cacheMap != null)
      {
        // Clean the cacheMap.
        cacheMap.clear();

        // Going backwards only sets insertion order. The map sorts by UID whatever the order.
        for(int r = eventTable.getRowCount() - 1; r >= 0; r--)
        {
          PBasedArray tableRow = (PBasedArray)eventTable.getRow(r);

          Integer evUID = (Integer)tableRow.getProperty("-13026");

          setupRowHeaderProperties(tableRow);
          cacheMap.put(evUID, tableRow);
        }
      }
    }
  }

  private void runUpdateComponentFromModel(PBasedModel fm)
  {
    // Set the upper left corner to blank
     if((getLockedTableScrollPane()) != null)
       getLockedTableScrollPane().setCorner("UPPER_LEFT_CORNER",
                                            new JLabel(new ImageIcon(bundle.getImage("BLANK"))));

    // CAN'T VIEW!
    if(!(UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/" + "VIEW") ||
         UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/" + "MODIFY")))
    {
      // Create the event console default table.
      PBasedList columns = new PBasedList();
      PBasedModel column = new PBasedModel();

      String name = bundle.getString("KFWn0017");
      column.putProperty("-16009", name);
      column.putProperty("-1020", name);
      columns.add(column);

      PBasedTable eventsTable = new PBasedTable(columns);
      eventsTable.putProperty("-2103", new Boolean(true));

      PBasedArray row = new PBasedArray();
      row.add(bundle.getString("KFWn0018"));
      eventsTable.addRow(row);

      // Now cast it as a table.
      super.updateComponentFromModel(eventsTable);

      JComponent jc = (JComponent)(this.getComponent());

      jc.invalidate();
      jc.validate();
      jc.repaint();

      Workspace ws = getWorkspace();
      // Reset so that showing the placeholder does not mark the workspace as changed.
      ws.setWorkspaceChanged(false);
    }
    else
    {
      // If the console is paused AND event flow rows
      // alls said and done (from above).
      if(consolePaused && eventFlowRows)
      {
        // If updates are not currently queued.
        if(fm != null)
        {
          // Signal that updates are queued.
          updatesWhilePaused = true;
        }
      }
      // Otherwise, go ahead and update.
      else
      {
        // Make a local reference to the context.
        KeyedContext kc = (KeyedContext)getContext();

        // Only initialize the cache rows if there is no
        // cache model established.
        if(fm == null)
        {
          // Be sure the cacheModel exists.
          if(cacheModel == null)
          {
            if(kc != null)
            {
              // Grab all rows from the context.
              PBasedTable eventTable =
                keyedContext.getAllRows();

              if(eventTable != null)
              {
                // Now process the table.
                eventTable = (PBasedTable)filterModel(eventTable);

                // Now filter the model based on the navigator node
                eventTable = filterByNavItem(eventTable);

                // Create a new cacheMap with the supplied
                // event table.
                populateCacheMap(eventTable);

                // Collapse all the expanded nodes to start with.
                setEventsExpanded(false);
              }

            }
          }
          else
          {
            // Setup cacheModel header properties.
            setupRowHeaderProperties();
          }
        }
        // Otherwise, process updates.
        else
        {
          // Filter the rows by the current navigator item.
          PBasedTable updates = filterByNavItem(fm);

          // There is no cache model yet, so build the cache
          // from the updates.
          if(cacheModel == null)
          {
            // Create a new cacheMap with the supplied
            // event table.
            populateCacheMap(updates);
          }
          else
          {
            // Now process the individual entries inside the table.
            for(int z = 0; z < updates.getRowCount(); z++)
            {
              // ==============
              // = Fetch Data =
              // ==============
              // Extract a single row from the list of rows.
              PBasedArray row = (PBasedArray)updates.getRow(z);

              // Pull out the data.
              Boolean deleted =
                (Boolean)row.getProperty("-1017", new Boolean(false));

              // Grab the event UID from the table
              Integer evUID = (Integer)row.getProperty("-13026");

              // Get a count to determine table existence.
              int count = cacheMap.count(evUID);

              // ========
              // = Work =
              // ========
              // Handle the deletions.
              if(deleted)
              {
                // Remove the row from the table.
                cacheMap.remove(evUID);
              }
              // Just add the row
              else
              {
                // Now setup the row's properties.
                setupRowHeaderProperties(row);

                // If the insertion position is valid, replace the row, otherwise
                // just add it to the table.
                if(count > 0)
                {
                  // Replace the table.
                  cacheMap.remove(evUID);
                  cacheMap.put(evUID, row);

                  // Expand it, if it was expanded, and
                  // append it to the new updated table.
                  if(expandedEvents.contains(evUID))
                    expandEvent(evUID, false);
                }
                else
                {
                  cacheMap.put(evUID, row);
                }
              }
            }
          }
        }

        // =========================
        // = Cache Model to Table =
        // =========================
        // Fill the relational cacheModel's rows from the cacheMap.
        populateCacheModelFromCacheMap();

        // Start out counting only one
        int cTotal = 1;

        // If it is possible to get to the row count, then do it
        try
        {
          cTotal = ((PBasedTable)cacheModel).getRowCount();
        }
        catch(Exception ex){}

        // If we are at the EOF (0) OR have passed our threshold then initiate a refresh.
        if(cTotal == 0 || cTotal >= getEventThrottle())
        {
          // Now ask the super method to bring it into the fold.
          super.updateComponentFromModel(cacheModel);

          // Reset the EVENT_THROTTLE count.
          setEventThrottle(1);
        }
        else if(cTotal > 0 && cTotal < 50)
        {
          // Now ask the super method to bring it into the fold.
          super.updateComponentFromModel(cacheModel);
        }

        if(cacheModel != null)
        {
          // Now modify the type of cell renderer/editor we use for the impact column.
          setupImpactColumn();
        }
      }

      // Update the filtered count value.
      updateFilteredCount();

      // Any update should now process event context updates.
      eventFlowRows = true;
    }
  }

  /**
   * Flattens cacheMap into cacheModel in map order. A group contributes all its rows, newest
   * first, and a single row contributes itself. Values of any other type are skipped.
   */
  public void populateCacheModelFromCacheMap()
  {
    // Clear out the cached rows.
    if(cacheModel != null && ((PBasedTable)cacheModel).getRowCount() > 0)
    {
      ((PBasedTable)cacheModel).clear();
    }

    // Rebuild the rows from the cache map, including expanded entries.
    if(cacheMap != null)
    {
      Enumeration e = cacheMap.elements();
      while(e.hasMoreElements())
      {
        Object refObj = e.nextElement();

        if(refObj instanceof OrderedMap)
        {
          Enumeration subE = ((OrderedMap)refObj).elements();
          while(subE.hasMoreElements())
          {
            Object subRefObj = subE.nextElement();
            if(subRefObj instanceof PBasedArray)
              ((PBasedTable)cacheModel).addRow((PBasedArray)subRefObj);
          }
        }
        else if(refObj instanceof PBasedArray)
          ((PBasedTable)cacheModel).addRow((PBasedArray)refObj);
      }
    }
  }

  public void setupImpactColumn()
  {
    // Set up the editor for the impact column.
    EventConsoleImpactCellEditor impactEditor =
      new EventConsoleImpactCellEditor(this);
    impactEditor.addCellEditorListener(this);

    try
    {
      Pair tableAndColumn =
        getSplitTableColumn("EVENTCONSOLE.IMPACT");

      JTable  jt  = (JTable)tableAndColumn.first;
      TableColumn tc  = (TableColumn)tableAndColumn.second;

      tc.setCellEditor(impactEditor);

      // Now mark the table as editable.
      if(jt != null)
      {
        TableModel tm = jt.getModel();
        if(tm instanceof TableModelAdapter)
        {
          TableModelAdapter tma = (TableModelAdapter)tm;
          tma.setEditable(true);
          // The impact column index is looked up by its display name. If the column is missing,
          // the old index stays.
          impactIndex = tma.getColumnIndexUsingName(bundle.getString("KFWz001511"));
        }
      }
    }
    catch(IllegalArgumentException ex)
    {
    }
  }

  /**
   * Only the impact column is editable, except that any cell holding an impact tree is editable
   * exactly when its root has children.
   */
  public boolean isCellEditable(int row, int col)
  {
    int x = col;
    boolean editable = x == impactIndex;

    // Now get the cell in question from the table model.
    Object cell = ((TableModelAdapter)getTableComponent().getModel()).getValueAt(row, col);

    // If the cell is a tree model THEN see if there
    // are any children in the first level of nodes.
    if(cell instanceof EventConsoleImpactTreeModel)
    {
      // Now get at the root node.
      EventConsoleImpactTreeNode root = (EventConsoleImpactTreeNode)((EventConsoleImpactTreeModel)cell).getRoot();

      if(root != null)
      {
        // Now check for children.
        editable = root.hasChildren();
      }
    }

    return editable;
  }

  /**
   * Removes, in place, every row whose mapped-event path has no node id equal to navFilterId,
   * ignoring case. Rows with no mapped event are removed too. Nothing is filtered for the root
   * node or for an empty id.
   */
  public PBasedTable filterByNavItem(PBasedModel pbv)
  {
    PBasedTable aliasTable = (PBasedTable)pbv;
    if(!isRootFilter() &&
       navFilterId != null &&
       navFilterId.length() > 0 &&
       aliasTable != null)
    {
      // Filter the items in the list.
      for(int r = aliasTable.getRowCount() - 1; r >= 0; r--)
      {
        // Grab the row to be removed.
        Sequence row = aliasTable.getRow(r);

        // By default remove the row.
        boolean deleteRow = true;

        // Now flip the flag if the node is in question.
        if(row instanceof PBased)
        {
          PBased row2 = (PBased)row;
          MappedEvent me = (MappedEvent)row2.getProperty("-1025");

          if(me != null)
          {
            // Pull the tree path out.
            Array arr = (Array)(me.data);

            for(int i = 0; i < arr.size(); i++)
            {
              // Retrieve the node.
              Array treeNode = (Array)(arr.at(i));

              // Get the node id.
              String id = (String)(treeNode.at(2));

              // Now check to see if the id matches.
              if(id.equalsIgnoreCase(navFilterId))
              {
                // Signal to bypass the deletion.
                deleteRow = false;

                // Leave the loop now.
                break;
              }
            }
          }
        }

        // If the row is to be deleted.
        if(deleteRow)
        {
          // Remove the row.
          ((PBasedSequence)aliasTable).remove(r, r, row);
        }
      }
    }

    // Return the filtered table.
    return aliasTable;
  }

  /**
   * True when navFilterId equals the id of the navigator tree's root node. Case matters here.
   */
  public boolean isRootFilter()
  {
    // default return value.
    boolean isRoot = false;

    // Now get the sitgraph context.
    Navigator navigator =
      CNPClientMgr.getNavigator(getAppContext());

    if(navigator != null)
    {
      PBasedTree sgTree =
        (PBasedTree)((SGraphContext)navigator.getCurrentContext()).getModel();

      // Now get the root node.
      Object sgRoot =
        sgTree.getRootNode();

      if(sgRoot instanceof PBased)
      {
        // Grab a handle to the search string.
        String id =
          (String)(((PBased)sgRoot).getProperty("-1020"));

        // Now check its value istead.
        isRoot = id.equals(navFilterId);
      }
    }

    // Now return the value.
    return isRoot;
  }

  public String getNavFilterId()
  {
    return navFilterId;
  }

  /**
   * Saves the nav filter id and name under EVENTCONSOLE_ITEMFILTER, where initialize reads them
   * back, and marks the workspace changed.
   */
  public void updateStateFromComponent()
  {
    MutablePBased state = getState();

    if(state != null)
    {
      PBasedModel filter = new PBasedModel();
      filter.putProperty("-1020", navFilterId);
      filter.putProperty("-1022", navFilterName);

      state.putProperty("EVENTCONSOLE_ITEMFILTER",
                        filter);
    }

    setState(state);

    Workspace ws = getWorkspace();
    if(ws != null)
      ws.setWorkspaceChanged(true);
  }

  /**
   * Gets the layoutComponent.
   * @return Component layoutComponent.
   */
  public Object getLayoutComponent()
  {
    return super.getLayoutComponent();
  }

  /**
   * Registers appropriate component listeners for the
   * event.
   */
  public void registerComponentListeners()
  {
    // Let my parent do (registration).
    super.registerComponentListeners();

    // Grab the JTable for performing registration.
    Component jc = (Component)(super.getComponent());

    if(jc instanceof JTable)
    {
      if(mouseListener != null)
        jc.addMouseListener(mouseListener);

      // Register the keylistener, if one exists.
      if(keyListener != null)
      {
        jc.addKeyListener(keyListener);
      }

      if(getScrollPane() != null)
      {
        getScrollPane().getVerticalScrollBar().addAdjustmentListener(this);
        getScrollPane().getHorizontalScrollBar().addAdjustmentListener(this);
      }
    }
  }

  public void deregisterComponentListeners()
  {
    // Let my parent do (deregistration).
    super.deregisterComponentListeners();

    // Grab the JTable for performing deregistration.
    Component jc = (Component)(super.getComponent());

    if(jc instanceof JTable)
    {
      // JTable exists.
      JTable jt = (JTable)(jc);

      // JTable exists.
      if(jt != null)
      {
        if(mouseListener != null)
          jt.removeMouseListener(mouseListener);

        // Remove the keylistener, if one exists.
        if(keyListener != null)
        {
          jt.removeKeyListener(keyListener);
        }

        if(getScrollPane() != null)
        {
          getScrollPane().getVerticalScrollBar().removeAdjustmentListener(this);
          getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(this);
        }
      }
    }
  }

  /**
   * Uses the same VIEW or MODIFY rule as the placeholder check in runUpdateComponentFromModel.
   */
  public boolean requestIsAuthorized()
  {
    // The user is authorized only with view or modify permission on events.
    boolean isAuthorized = false;

    if (UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/" + "VIEW") ||
        UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/" + "MODIFY"))
      isAuthorized = true;

    return isAuthorized;
  }

  public PBasedRequest createModelRequest()
  {
    PBasedRequest recipe = null;

    try
    {
      recipe = RequestFactory.makeRequest(
        "REPORT", 0,
        "REPORT",
        "zkfw.ISITSTSH_EMPTY");

      // Set the pull size to the maximum size.
      recipe.setPullSize(Integer.MAX_VALUE - 1);
    }
    catch(Exception ex){}

    return recipe;
  }

  ////////////////////////
  //  Context handling  //
  ////////////////////////

  /**
   * Creates an appropriate context for the event (console).
   *
   * @return Context the customized context
   */
  public Context makeContext(ContextGroup cg)
  {
    return super.makeContext(cg);
  }

  //////////////////////////////
  //  Menu management for adapter //
  //////////////////////////////
  /**
   * Builds the pop-up menu using the MenuDefinition and Adapter input objects.
   *
   * @param menuDef MenuDefinition parameters for the menu.
   * @param dispatcher ActionDispatcher for executing methods upon actions.
   * @param inputEvent AdapterInputEvent to use as an argument of the action execution.
   */
  public void buildPopup(MenuDefinition menuDef,
                         ActionDispatcher dispatcher,
                         AdapterInputEvent inputEvent)
  {
    // It was a mouse event.
    if(inputEvent.getEvent() instanceof MouseEvent)
    {
      // Grab the mouse event.
      MouseEvent me = (MouseEvent)inputEvent.getEvent();

      int multipleSelections[] = null;
      boolean isMultipleSelection = false;

      Object src = me.getSource();
      if(src instanceof JTable)
      {
        multipleSelections = ((JTable)(me.getSource())).getSelectedRows();
      }

      if(multipleSelections != null)
      {
        isMultipleSelection = multipleSelections.length > 1;
      }

      // If multiple selection(s) exist then show the majority
      // of selectable actions.
      if(isMultipleSelection && multipleSelections != null)
      {
        // Call my ancestor to do the work.
        super.buildPopup(menuDef, dispatcher, inputEvent, getSelections(multipleSelections));
      }
      // A single selection exists therefore attempt to display
      // the result of the selection.
      else if(isRowHeaderClick(me))
      {
        // Determine the selected item.
        pureEventRow = (PBasedModel)(getObjectUnderMouse(me.getX(), me.getY()));

        // Require a valid item.
        // Note: this can fail when an event is being deleted.
        if(pureEventRow != null)
        {
          // Fetch the domain object.
          PBased pbased = (PBased)pureEventRow.getProperty("-1029");

          if(pbased != null)
          {
            Object exObj = pbased.getProperty("EVENTCONSOLE_EXPANDABLE") ;
            Object exExpObj = pbased.getProperty("EVENTCONSOLE_ISEXPANDED");
            Integer exIsObj = (Integer)pbased.getProperty("EVENTCONSOLE_EXPANDPARENT");

            boolean cursorRowExpandable = false;
            boolean cursorRowExpanded = false;
            boolean linkIn = false;

            PBased linkIs = getLinkAnchor(REGION_TABLE_ROW);
            if(linkIs != null && ((Boolean)linkIs.getProperty("-3010")).booleanValue())
              linkIn = true;

            if(exObj != null && exObj instanceof Boolean)
              cursorRowExpandable = ((Boolean)exObj).booleanValue();

            if(exExpObj != null && exExpObj instanceof Boolean)
              cursorRowExpanded = ((Boolean)exExpObj).booleanValue();

            // Expand and collapse are offered only for expandable rows while a row link is active.
            // History rows get no expand item.
            if(cursorRowExpandable && linkIn)
            {
              if(cursorRowExpanded)
              {
                ImageIcon ex = new ImageIcon(bundle.getImage("KFWz001501"));
                ActionAdapter collapse = new ActionAdapter(dispatcher, COLLAPSE_EVENT_MENU_ID, bundle.getString("KFWz001504"), ex);
                menuDef.addSelectableAction(COLLAPSE_EVENT_MENU_ID);
                dispatcher.addAction(collapse);
              }
              else
              {
                if(exIsObj == null)
                {
                  ImageIcon xp = new ImageIcon(bundle.getImage("KFWz001500"));
                  ActionAdapter expand = new ActionAdapter(dispatcher, EXPAND_EVENT_MENU_ID, bundle.getString("KFWz001503"), xp);
                  menuDef.addSelectableAction(EXPAND_EVENT_MENU_ID);
                  dispatcher.addAction(expand);
                }
              }

              menuDef.addSeparator();
            }

            // Reset so buildPopupPostProcess adds the status item once for this popup.
            menuPostProcessed = false;

            // On a row-header click with no active link, the parent builds no items.
            if(linkIn)
              // Call my ancestor to do the work.
              super.buildPopup(menuDef, dispatcher, inputEvent);
          }
        }
      }
      // A single selection exists therefore attempt to display
      // the result of the selection.
      else
      {
        menuPostProcessed = false;

        // Call my ancestor to do the work.
        super.buildPopup(menuDef, dispatcher, inputEvent);
      }
    }
  }

  // Override to customize any menu items not based on link symbols
  protected void buildPopupPostProcess(MenuDefinition menuDef,
                                       ActionDispatcher dispatcher,
                                       AdapterInputEvent inputEvent)
  {
    boolean itemIsSelected = (selectedRow != -1);
    boolean columnIsSelected = (selectedColumn != -1);
    boolean disableUntilSelection = !(itemIsSelected && columnIsSelected);

    // The status item is added once per popup, and only for events that are not closed (N),
    // deleted (D) or stopped (P).
    if(itemIsSelected && menuPostProcessed == false)
    {
      if(!isEventClosed(selectedRow) &&
         !isEventDeleted(selectedRow) &&
         !isEventStopped(selectedRow))
      {
        menuDef.addSeparator();
        ImageIcon statusIcon = getStatusIcon(selectedRow);
        ActionAdapter statusEvent = new ActionAdapter(dispatcher,
                                                      EVENT_RESULTS_MENU_ID,
                                                      bundle.getString("KFW00697"),
                                                      statusIcon);
        menuDef.addSelectableAction(EVENT_RESULTS_MENU_ID);
        dispatcher.addAction(statusEvent);
        menuDef.addSeparator();
      }

      menuPostProcessed = true;
    }
  }

  // Adds the workspace and the current user to the action context.
  public Hashtable getActionContext()
  {
    Hashtable actionContext = super.getActionContext();
    if(actionContext == null)
      actionContext = new Hashtable();

    actionContext.put("WORKSPACE", getWorkspace());
    actionContext.put("USER", UserManager.getCurrentUser());

    return actionContext;
  }

  /**
   * Finds the status column by the literal name "Status". It returns null when that column is
   * missing or the cell is empty.
   */
  public ImageIcon getStatusIcon(int row)
  {
    final String statusColName = "Status";
    ImageIcon icon = null;

    JTable table = getTableComponent();
    TableModelAdapter model =
      (TableModelAdapter)table.getModel();
    int colIndex = model.getColumnIndexUsingName(statusColName);

    if(colIndex != -1)
    {
      LinearCell cell = (LinearCell)model.getValueAt(row, colIndex);
      if(cell != null)
        icon = cell.getCellIcon();
    }

    return icon;
  }

  ///////////////////////////////
  // Override for PushKeyedAdapter
  ///////////////////////////////
  /**
   * Return the user object found from the given view coordinates,
   * or null if not found.
   */
  public Object getObjectUnderMouse(int x, int y)
  {
    // Returns null when the point is below the last row.
    PBasedModel returnModel = null;

    JTable table = getTableComponent();

    if(table != null)
    {
      int tableRow = table.rowAtPoint(new Point(x, y));

      if(tableRow != -1)
      {
        TableModelAdapter model =
          (TableModelAdapter)table.getModel();

        PBasedArray row =
          (PBasedArray)((model.getRow(tableRow, false)));

        returnModel = createEventEntry(row, tableRow);
      }
    }
    return returnModel;
  }

  // Builds a row object for each selected table row.
  private Typed[] getSelections(int[] selectedRows)
  {
    Typed[] ret = new Typed[selectedRows.length];

    for(int i = 0; i < selectedRows.length; i++)
    {
      EventConsoleRow row = createEventConsoleRow(getRow(selectedRows[i]));
      ret[i] = row;
    }

    return ret;
  }

  ///////////////////////////////
  // Action handling
  ///////////////////////////////
  /**
   * Perform an action.
   */
  public void actionPerformed(ActionAdapterEvent ae)
  {
    Object objSource = ae.getObjSource();

    // Is it a multiple selection that we are working with
    boolean multipleSelection = false;

    int multipleSelections[] =
      ((JTable)(getComponent())).getSelectedRows();

    if(multipleSelections != null)
    {
      multipleSelection = multipleSelections.length > 1;
    }

    // With more than one row selected, only menu actions, whose source is a Pair, are run, once
    // for all selected rows. Toolbar actions do nothing then.
    if(multipleSelection)
    {
      // Check to see if we ran through the menu system.
      if(objSource instanceof Pair)
      {
        PropertySet action =
          (PropertySet)(((Pair)objSource).first);
        ObjectTypeMgr.executeAction(getActionContext(),
                                    action,
                                    getSelections(multipleSelections));

        ((JTable)getComponent()).clearSelection();
      }
    }
    else
    {
      PushKeyedContext context = (PushKeyedContext)getContext();

      if(context == null)
        return;

      MutablePBased state = getState();
      if(state == null)
        return;

      int action = ae.getAction();

      // prepare for rows/columns and for toggling button state
      boolean isSelected = false;

      Object obj = ae.getActionEvent().getSource();
      // The border is set from the toggle's new state before filtering, to match toggleFilter's
      // convention.
      if(obj instanceof JToggleButton)
      {
        isSelected = ((JToggleButton)obj).isSelected();
        ((JToggleButton)obj).setBorderPainted(isSelected);
      }

      switch(action)
      {
        case EVENT_RESULTS_MENU_ID:
          eventResultsSelected(ae);
          break;

        case EXPAND_EVENT_MENU_ID:
          doExpand(pureEventRow, true);
          break;

        case COLLAPSE_EVENT_MENU_ID:
          doCollapse(pureEventRow, true);
          break;

        // Severity filters match the state-name column by label. Status filters below match the
        // status column by code.
        case Action.FILTER_CRITICAL :
          filterConsole(getFilterAttribute(true), "Critical", isSelected);
          break;
        case Action.FILTER_WARNING :
          filterConsole(getFilterAttribute(true), "Warning", isSelected);
          break;
        case Action.FILTER_INFO :
          filterConsole(getFilterAttribute(true), "Informational", isSelected);
          break;
        case Action.FILTER_OPEN :
          filterConsole(getFilterAttribute(false), "Y", isSelected);
          break;
        case Action.FILTER_STOPPED :
          filterConsole(getFilterAttribute(false), "P", isSelected);
          break;
        case Action.FILTER_PROBLEM :
          filterConsole(getFilterAttribute(false), "X", isSelected);
          break;
        case Action.FILTER_ACK :
          filterConsole(getFilterAttribute(false), "A", isSelected);
          break;
        case Action.FILTER_NONE :
          // No action.
          break;
         case Action.CONSOLE_PAUSE_RESUME :
          {
            // Toggle between pausing and resuming the console.
            if(toolBarContainer.getConsolePauseResume().getResourceGroup() ==
               toolBarContainer.getConsoleResume().getResourceGroup())
              consoleResume();
            else
              consolePause();
          }
          break;
         case Action.CONSOLE_RESUME :
          {
            // Resume the console.
            consoleResume();
          }
          break;
        default:
          // Ids from 2000 up that have no case above go to the parent. The source object is
          // swapped for an EventConsoleRow built from the selected row, and an expanded row is
          // collapsed first.
          if(action >= 2000)
          {
            final Object pureObjectInside;
            {
              Object holder = null;
              if(objSource instanceof Pair)
              {
                PropertySet action2 =
                  (PropertySet)(((Pair)objSource).first);

                holder = ((Pair)(objSource)).second;

                String actionClass =
                  (String)action2.getProperty("-18005");

                ae.setObjSource(new Pair(action2, createEventConsoleRow()));
              }

              pureObjectInside = holder;
            }

            if(pureObjectInside != null)
            {
              PBased pbased = (PBased)((PBased)pureObjectInside).getProperty("-1029");

              if(pbased != null)
              {
                Boolean exObj = (Boolean)pbased.getProperty("EVENTCONSOLE_ISEXPANDED");
                Integer exIsObj = (Integer)pbased.getProperty("EVENTCONSOLE_EXPANDPARENT");

                boolean cursorRowExpanded = false;

                KeyedContext currentContext = (KeyedContext)getContext();
                {
                  if(exObj != null && exObj.booleanValue())
                    cursorRowExpanded = true;

                  if(exIsObj != null)
                    cursorRowExpanded = true;

                  if(cursorRowExpanded)
                    doCollapse((PBasedModel)pureObjectInside, true);
                }
              }
            }
          }

          // Let the super class do its thing.
          super.actionPerformed(ae);

          // Action 2002 is followed by a full re-render from the cache.
          if(action == 2002)
          {
            updateComponentFromModel(null);
          }
          break;
      }
    }
  }

  private EventConsoleRow createEventConsoleRow()
  {
    return createEventConsoleRow(getSelectedRow());
  }

  /**
   * With no row given, falls back to the row under the last mouse press, which mousePressed
   * records. The row's local time stamp is stored under -16500, and an empty ATOMIZE value is
   * stored as "".
   */
  private EventConsoleRow createEventConsoleRow(PBasedArray selRow)
  {
    EventConsoleRow retRow = new EventConsoleRow(this);

    if(selRow == null)
      selRow = getRow(mousePressedRow);

    if(selRow != null)
    {
      String agent         = (String)(selRow.getProperty("-16500", ""));
      String site          = (String)(selRow.getProperty("ISITSTSH.SITNAME", ""));
      String hub           = (String)(selRow.getProperty("ISITSTSH.ORIGINNODE", ""));
      String siNode        = (String)(selRow.getProperty("ISITSTSH.NODE", ""));
      String ts            = (String)(selRow.getProperty("ISITSTSH.LCLTMSTMP", ""));
      String state         = (String)(selRow.getProperty("ISITSTSH.DELTASTAT", ""));
      String pdtObj        = (String)(selRow.getProperty("ISITSTSH.ATOMIZE", ""));
      Integer type         = (Integer)(selRow.getProperty("ISITSTSH.TYPE"));
      String gts           = (String)(selRow.getProperty("ISITSTSH.GBLTMSTMP", ""));
      String lts           = (String)(selRow.getProperty("ISITSTSH.LCLTMSTMP", ""));
      Integer expandParent = (Integer)(selRow.getProperty("EVENTCONSOLE_EXPANDPARENT"));

      // The situation id defaults to the site name when the row has no -13027.
      String objectId      = (String)(selRow.getProperty("-13027", site));

      PBasedModel eventDomainObject =
        new PBasedModel(objectId,
                        "SITUATION",
                        site);

      eventDomainObject.putProperty("-1036", new Boolean(true));

      eventDomainObject.putProperty("NAV_CTX_UNKNOWN", new Boolean(true));

      retRow.putProperty("-1020", site);
      retRow.putProperty("-16502", hub);
      retRow.putProperty("-16500", ts);
      retRow.putProperty("-16506", state);
      retRow.putProperty("ISITSTSH.TYPE", type);
      retRow.putProperty("ISITSTSH.GBLTMSTMP", gts);
      retRow.putProperty("ISITSTSH.LCLTMSTMP", lts);
      retRow.putProperty("ISITSTSH.ORIGINNODE", hub);
      retRow.putProperty("ISITSTSH.NODE", siNode);
      if(pdtObj != null && pdtObj.length() > 0)
        retRow.putProperty("-16503", pdtObj);
      else
        retRow.putProperty("-16503", "");

      if(expandParent != null)
        retRow.putProperty("EVENTCONSOLE_EXPANDPARENT", expandParent);

      retRow.putProperty("-13029", eventDomainObject);
    }

    return retRow;
  }

  /**
   * Uses the first row of the mapped event's data table. Column 2 gives the node id and column 3
   * its name.
   */
  public PBasedModel getTargetLocator(PBased domObj)
  {
    // Default to no nav item.
    PBasedModel target = null;

    // Extract the expand properties out of the event row property.
    MutablePBased prop = (MutablePBased)domObj.getProperty("-1029");

    if(prop != null)
    {
      // Process the data property into it's parts.
      MappedEvent mappedEvent = (MappedEvent)prop.getProperty("-1025");

      if(mappedEvent != null)
      {
        PBasedTable table =
          mappedEvent.dataTable;

        // Grab the grandparent id.
        String gParId =
          (String)(table.getCell(0,2));

        String gParNa =
          (String)(table.getCell(0,3));

        target = new PBasedModel(gParId, gParNa);
      }
    }

    return target;
  }

  private static class EventConsoleRow extends EventFlyoverRow
  {
    private final EventConsoleAdapter adapter;

    private EventConsoleRow(EventConsoleAdapter adapter)
    {
      this.adapter = adapter;
    }

    public String getType()
    {
      return "EventConsoleRow";
    }
  }

  public PBasedModel getTargetNode(PBased domObj)
  {
    // Default to no nav item.
    PBasedModel target = null;

    PBasedModel navLoc = getTargetLocator(domObj);
    if(navLoc != null)
    {
      Navigator navigator =
        CNPClientMgr.getNavigator(appContext);

      if(navigator != null)
        target =
          (PBasedModel)navigator.getNode(navLoc, true);
    }

    return target;
  }

  /**
   * Reads under the context lock and returns null for an index outside the cache.
   */
  public PBasedArray getCacheModelRow(int row)
  {
    PBasedArray returnRow = null;

    // Verify the cacheModel exists.
    if(cacheModel != null)
    {
      // Synchronize the thread.
      synchronized(keyedContext.getContextLock())
      {
        // Grab the row count from the table.
        int rc = ((PBasedTable)cacheModel).getRowCount();

        // Ensure the target row exists.
        if(row >= 0 && row < rc)
        {
          Object objectInsideRow = ((PBasedTable)cacheModel).getRow(row);
          if(objectInsideRow != null && objectInsideRow instanceof PBasedArray)
          {
            returnRow = (PBasedArray)objectInsideRow;
          }
        }
      }
    }

    return returnRow;
  }

  /**
   * A row outside the cache counts as closed, which keeps the status item off the menu. The same
   * default holds for deleted and stopped below.
   */
  public boolean isEventClosed(int row)
  {
    boolean isClosed = true;

    // Get the row from the cacheModel.
    PBasedArray tableRow = getCacheModelRow(row);

    // Is it closed?
    if(tableRow != null && !((String)tableRow.getProperty("ISITSTSH.DELTASTAT")).equals("N"))
      isClosed = false;

    return isClosed;
  }

  public boolean isEventDeleted(int row)
  {
    boolean isDeleted = true;

    // Get the row from the cacheModel.
    PBasedArray tableRow = getCacheModelRow(row);

    // Is it deleted?
    if(tableRow != null && !((String)tableRow.getProperty("ISITSTSH.DELTASTAT")).equals("D"))
      isDeleted = false;

    return isDeleted;
  }

  public boolean isEventStopped(int row)
  {
    boolean isStopped = true;

    // Get the row from the cacheModel.
    PBasedArray tableRow = getCacheModelRow(row);

    // Is it stopped?
    if(tableRow != null && !((String)tableRow.getProperty("ISITSTSH.DELTASTAT")).equals("P"))
      isStopped = false;

    return isStopped;
  }


  public void layout(boolean force)
  {
    super.layout(force);
  }

  /**
   * Callers of getModel get the cache, not the context's full table.
   */
  public final PBasedModel getModel()
  {
    // Override to use cached model
    return cacheModel;
  }

  //////////////////////////////
  //  Action methods for adapter //
  //////////////////////////////
  /**
   * Selects the navigator item of the selected event.
   */
  public void eventResultsSelected(ActionAdapterEvent ae)
  {
    // Ensure a selection has been made.
    if(selectedRow != -1)
    {
      // don't activate this adapter; just SELECT the correct item
      // in the only TreeAdapter in the navigator context, if it exists
      TreeAdapter treeAdapter =
        (TreeAdapter)getAdapterForEventResults();

      if(treeAdapter != null)
      {
        // Get the selected table row.
        PBasedArray historicRow = getSelectedRow();

        // If the row was expanded, respect that.
        Integer expandedIndex = (Integer)(historicRow.getProperty("EVENTCONSOLE_EXPANDPARENT"));

        PBasedTable table = null;
        if(expandedIndex != null)
        {
          // Obtain the mapped event of the row.
          MappedEvent mevent = (MappedEvent)historicRow.getProperty("-1025");

          // Now extract the extra information out of the mapped data set.
          Sequence extra = mevent.extra;

          // Build an event for this row.
          MappedEvent event = new MappedEvent();
          event.id = (String)historicRow.getProperty("ISITSTSH.SITNAME");
          event.CTtimeStamp = (String)historicRow.getProperty("ISITSTSH.LCLTMSTMP");
          Calendar cal = FW_Utility.calendarFromCTTimeStamp(event.CTtimeStamp.trim(), true);
          event.timeStamp = cal.getTime();
          event.type = mevent.type;
          event.supplierId = mevent.supplierId;
          event.sourceId = (String)historicRow.getProperty("ISITSTSH.ORIGINNODE");
          event.text = mevent.text;
          event.stateName = mevent.stateName;
          event.severity = mevent.severity;
          event.extraType = mevent.extraType;
          event.extraMap = mevent.extraMap;
          event.data = mevent.data;

          // The copy keeps the parent's extra data but puts this row's global and local time
          // stamps at positions 4 and 5. extra needs at least nine elements.
          Array rowExtra = new Array();
          rowExtra.add(extra.at(0));
          rowExtra.add(extra.at(1));
          rowExtra.add(extra.at(2));
          rowExtra.add(extra.at(3));
          rowExtra.add(historicRow.getProperty("ISITSTSH.GBLTMSTMP"));
          rowExtra.add(historicRow.getProperty("ISITSTSH.LCLTMSTMP"));
          rowExtra.add(extra.at(6));
          rowExtra.add(extra.at(7));
          rowExtra.add(extra.at(8));
          event.extra = rowExtra;

          PushKeyedContext cntx = (PushKeyedContext)getContext();
          cntx.getNavigatorContext().eventSelected(historicRow, event);
        }
        else
        {
          PropertySet properties = new PropertySet();
          properties.putProperty("-1020", historicRow.getProperty("ISITSTSH.SITNAME", ""));
          properties.putProperty("-16502", historicRow.getProperty("ISITSTSH.ORIGINNODE", ""));
          properties.putProperty("-16500", historicRow.getProperty("ISITSTSH.GBLTMSTMP", ""));
          properties.putProperty("-16505", historicRow.getProperty("-16505"));
          properties.putProperty("ISITSTSH.LCLTMSTMP", historicRow.getProperty("ISITSTSH.LCLTMSTMP"));
          properties.putProperty("ISITSTSH.GBLTMSTMP", historicRow.getProperty("ISITSTSH.GBLTMSTMP"));
          properties.putProperty("ISITSTSH.TYPE", historicRow.getProperty("ISITSTSH.TYPE"));

          // Build the tree path from the event's data table.
          MappedEvent smEvent = (MappedEvent)historicRow.getProperty("-1025");
          if(smEvent != null)
          {
            // create the tree node
            PBasedArray curPath = new PBasedArray();

            table = smEvent.dataTable;
            int lastRow = table.getRowCount();

            // The path is built from the last two rows of the data table, last first, or from the
            // last row alone when there is only one. For example, 5 rows give rows 4 and 3, and 1
            // row gives row 0.
            int finalItem = lastRow - 2;
            if(finalItem < 0)
              finalItem = lastRow - 1;

            for(int i = lastRow - 1; i >= finalItem; i--)
            {
              PropertySet curNode = new PropertySet(1);
              curNode.putProperty("-1020", (String)table.getCell(i, 2));
              curPath.add(curNode);
            }

            boolean selected = false;

            // ask the treeAdapter if that path is valid
            Object[] tp = ((PBasedTree)treeAdapter.getModel()).getPathForPropertyPath(curPath);

            if(tp != null && tp.length != 0)
              selected = true;
            else
            {
              // If the tree does not yet hold the path, the branch of the event's first data node
              // is expanded and the lookup retried once. Failures here leave nothing selected.
              Context currentContext =
                CNPClientMgr.getNavigator(getAppContext()).getCurrentContext();

              if(currentContext != null && currentContext instanceof SGraphContext)
              {
                try
                {
                  if(smEvent != null)
                  {
                    String parent = (String)((Array)((Array)(smEvent.data)).at(0)).at(2);
                    final String[] paths = new String[]{ parent };

                    // Expand the branch so the path can be resolved.
                    ((SGraphContext)currentContext).expandBranch(paths, true);

                    tp = ((PBasedTree)treeAdapter.getModel()).getPathForPropertyPath(curPath);

                    if(tp != null && tp.length > 0)
                      selected = true;
                  }
                }
                catch(Exception e){};
              }
            }

            // if valid, go through the adapter to do the selection
            if(selected)
              treeAdapter.eventSelected((PBased)(tp[tp.length -1]), properties);
          }
        }
      }
    }
  }

  public PBasedArray getSelectedRow()
  {
    PBasedArray pbasedArray = null;

    // Ensure a selection has been made.
    if(selectedRow != -1)
    {
      // Get the selected table row.
      pbasedArray = getRow(selectedRow);
    }

    return pbasedArray;
  }

  /**
   * Returns null for a negative or out-of-range index. Rows it returns are tagged with the
   * ISITSTSH type.
   */
  public PBasedArray getRow(int row)
  {
    PBasedArray pbasedArray = null;

    // Ensure something valid has been passed in.
    if(row >= 0)
    {
      JTable table = getTableComponent();

      if(table != null)
      {
        TableModelAdapter model =
          (TableModelAdapter)table.getModel();

        // Ensure row is valid.
        if(row < model.getRowCount())
        {
          pbasedArray = (PBasedArray)(model.getRow(row, false));

          if(pbasedArray != null)
            pbasedArray.putProperty("-1021A", "ISITSTSH");
        }
      }
    }

    return pbasedArray;
  }

  /**
   * Returns an adapter only when the navigator's current context is a situation graph with exactly
   * one adapter, and that adapter is a TreeAdapter.
   */
  public Adapter getAdapterForEventResults()
  {
    Adapter adapter = null;

    Navigator nav = CNPClientMgr.getNavigator(getAppContext());

    if(nav != null)
    {
      Context navCtx = nav.getCurrentContext();

      if(navCtx instanceof SGraphContext)
      {
        SGraphContext sgc = (SGraphContext)navCtx;
        if(sgc.getAdapterListSize() == 1)
        {
          // AdapterList is 1
          Adapter temp = sgc.getAdapter(0);
          if(temp instanceof TreeAdapter)
            adapter = temp;
        }
      }
    }

    return adapter;
  }

  public void cleanup()
  {
    // The bundle is released here, so nothing that uses it may run after cleanup.
    super.cleanup();
    pureEventRow = null;
    bundle = null;
  }

  public ToolBarAdapter buildToolBar()
  {
    if (toolBarContainer == null)
    {
      toolBarContainer = new ToolBarContainer(this);
    }

    return toolBarContainer.getToolBar();
  }

  private static class ToolBarContainer extends JPanel
  {
    /**
     * Each action carries this container as its object. The pause and resume actions are not
     * placed on the toolbar. Their resource groups supply the two faces of the toggle, which
     * starts with the pause face.
     */
    public ToolBarContainer(EventConsoleAdapter adapter)
    {
      this.adapter = adapter;

      CNPAppContext appContext =
        adapter.getAppContext();

      if (appContext == null)
        appContext = CNPAppContextMgr.getSafeAppContext();

      setName(adapter.getCurrentViewportId());

      toolBar = new ToolBarAdapter(appContext);

      // Critical filter
      if (filterCritical == null)
      {
        filterCritical = new ActionAdapter(
            adapter,
            Action.FILTER_CRITICAL,
            ResString.getString("FILTER_CRITICAL"),
            new ImageIcon(ResImage.getImage("FILTER_CRITICAL_ICON_S")));
      }
      filterCritical.setObject(this);
      buttonCritical = toolBar.addAction(filterCritical, true);

      // Warning filter
      if (filterWarning == null)
      {
        filterWarning = new ActionAdapter(
            adapter,
            Action.FILTER_WARNING,
            ResString.getString("FILTER_WARNING"),
            new ImageIcon(ResImage.getImage("FILTER_WARNING_ICON_S")));
      }
      filterWarning.setObject(this);
      buttonWarning = toolBar.addAction(filterWarning, true);

      // Informational filter
      if (filterInfo == null)
      {
        filterInfo = new ActionAdapter(
            adapter,
            Action.FILTER_INFO,
            ResString.getString("FILTER_INFO"),
            new ImageIcon(ResImage.getImage("FILTER_INFO_ICON_S")));
      }
      filterInfo.setObject(this);
      buttonInfo = toolBar.addAction(filterInfo, true);

      // Separator
      toolBar.addSeparator(null);

      // Open filter
      if (filterOpen == null)
      {
        filterOpen = new ActionAdapter(
            adapter,
            Action.FILTER_OPEN,
            ResString.getString("FILTER_OPEN"),
            new ImageIcon(ResImage.getImage("FILTER_OPEN_ICON_S")));
      }
      filterOpen.setObject(this);
      buttonOpen = toolBar.addAction(filterOpen, true);

      // Acknowledged filter
      if (filterAck == null)
      {
        filterAck = new ActionAdapter(
            adapter,
            Action.FILTER_ACK,
            ResString.getString("FILTER_ACK"),
            new ImageIcon(ResImage.getImage("FILTER_ACK_ICON_S")));
      }
      filterAck.setObject(this);
      buttonAck = toolBar.addAction(filterAck, true);

      // Stopped filter
      if (filterStopped == null)
      {
        filterStopped = new ActionAdapter(
            adapter,
            Action.FILTER_STOPPED,
            ResString.getString("FILTER_STOPPED"),
            new ImageIcon(ResImage.getImage("FILTER_STOPPED_ICON_S")));
      }
      filterStopped.setObject(this);
      buttonStopped = toolBar.addAction(filterStopped, true);

      // Problem filter
      if (filterProblem == null)
      {
        filterProblem = new ActionAdapter(
            adapter,
            Action.FILTER_PROBLEM,
            ResString.getString("FILTER_PROBLEM"),
            new ImageIcon(ResImage.getImage("FILTER_PROBLEM_ICON_S")));
      }
      filterProblem.setObject(this);
      buttonProblem = toolBar.addAction(filterProblem, true);

      // Separator
      toolBar.addSeparator(null);

      // Pause/Resume console toggle
      if (consolePauseResume == null)
      {
        consolePauseResume = new ActionAdapter(
            adapter,
            Action.CONSOLE_PAUSE_RESUME,
            new ResourceGroup("CONSOLE_PAUSE"));
      }
      consolePauseResume.setObject(this);
      consolePauseResume.setText(ResString.getString("CONSOLE_PAUSE"));
      buttonPauseResume = toolBar.addAction(consolePauseResume);

      // Pause
      if (consolePause == null)
      {
        consolePause = new ActionAdapter(
            adapter,
            Action.CONSOLE_PAUSE,
            new ResourceGroup("CONSOLE_PAUSE"));
      }
      consolePause.setObject(this);
      consolePauseResume.setResourceGroup(consolePause.getResourceGroup());
      consolePause.setText(ResString.getString("CONSOLE_PAUSE"));

      // Resume
      if (consoleResume == null)
      {
        consoleResume = new ActionAdapter(
            adapter,
            Action.CONSOLE_RESUME,
            new ResourceGroup("CONSOLE_RESUME"));
      }
      consoleResume.setObject(this);
      consoleResume.setText(ResString.getString("CONSOLE_RESUME"));

      // Separator
      toolBar.addSeparator(null);

      // Filtered count
      String fontString = adapter.bundle.getString("font0002");

      if (labelFilteredCount == null)
      {
        labelFilteredCount = new JLabel("");
        labelFilteredCount.setFont(new Font(fontString, Font.PLAIN, 12));
        labelFilteredCount.setForeground(Color.darkGray);
      }
      toolBar.addComponent(labelFilteredCount);

      // Filtered count value
      if (labelFilteredCountValue == null)
      {
        labelFilteredCountValue = new JLabel("");
        labelFilteredCountValue.setFont(new Font(fontString, Font.BOLD, 12));
        labelFilteredCountValue.setForeground(Color.darkGray);
      }
      toolBar.addComponent(labelFilteredCountValue);

      // Separator
      toolBar.addSeparator(null);

      // Name of the navigator item used to filter events
      if (labelFilteredName == null)
      {
        labelFilteredName = new JLabel("");
        labelFilteredName.setFont(new Font(fontString, Font.PLAIN, 12));
        labelFilteredName.setForeground(Color.blue);
      }
      toolBar.addComponent(labelFilteredName);
      if (labelFilteredNameValue == null)
      {
        labelFilteredNameValue = new JLabel("");
        labelFilteredNameValue.setFont(new Font(fontString, Font.BOLD, 12));
        labelFilteredNameValue.setForeground(Color.blue);
      }
      toolBar.addComponent(labelFilteredNameValue);
    }

    public ToolBarAdapter getToolBar()
    {
      return toolBar;
    }

    public void setToolBarAdapter(ToolBarAdapter toolBarAdapter)
    {
      toolBar = toolBarAdapter;
    }

    public ActionAdapter getFilterCritical()
    {
      return filterCritical;
    }

    public ActionAdapter getFilterWarning()
    {
      return filterWarning;
    }

    public ActionAdapter getFilterInfo()
    {
      return filterInfo;
    }

    public ActionAdapter getFilterOpen()
    {
      return filterOpen;
    }

    public ActionAdapter getFilterStopped()
    {
      return filterStopped;
    }

    public ActionAdapter getFilterProblem()
    {
      return filterProblem;
    }

    public ActionAdapter getFilterAck()
    {
      return filterAck;
    }

    public ActionAdapter getConsolePauseResume()
    {
      return consolePauseResume;
    }

    public ActionAdapter getConsolePause()
    {
      return consolePause;
    }

    public ActionAdapter getConsoleResume()
    {
      return consoleResume;
    }

    public JLabel getLabelFilteredCount()
    {
      return labelFilteredCount;
    }

    public JLabel getLabelFilteredCountValue()
    {
      return labelFilteredCountValue;
    }

    public JLabel getLabelFilteredName()
    {
      return labelFilteredName;
    }

    public JLabel getLabelFilteredNameValue()
    {
      return labelFilteredNameValue;
    }

    public JToggleButton getCriticalButton()
    {
      return buttonCritical;
    }

    public JToggleButton getWarningButton()
    {
      return buttonWarning;
    }

    public JToggleButton getInfoButton()
    {
      return buttonInfo;
    }

    public JToggleButton getOpenButton()
    {
      return buttonOpen;
    }

    public JToggleButton getStoppedButton()
    {
      return buttonStopped;
    }

    public JToggleButton getProblemButton()
    {
      return buttonProblem;
    }

    public JToggleButton getAckButton()
    {
      return buttonAck;
    }

    public JButton getPauseResumeButton()
    {
      return buttonPauseResume;
    }

    public void cleanup()
    {
      if (toolBar != null)
        toolBar.cleanup();
    }

    ToolBarAdapter toolBar;

    ActionAdapter
      filterCritical, filterWarning, filterInfo, filterOpen,
      filterStopped, filterProblem, filterAck,
      consolePauseResume, consolePause, consoleResume;

    JLabel
      labelFilteredCount, labelFilteredCountValue,
      labelFilteredName, labelFilteredNameValue;

    ActionListener actionListener;

    JToggleButton
      buttonCritical, buttonWarning, buttonInfo,
      buttonOpen, buttonStopped, buttonProblem, buttonAck;
    JButton buttonPauseResume;

    private final EventConsoleAdapter adapter;

  } // ToolBarContainer

  /**
   * The toggle shows the resume graphic while paused. CONSOLE_PAUSE_RESUME tests for this by
   * comparing resource groups.
   */
  public final void consolePause()
  {
    consolePaused = true;

    // Change the button's graphic.
    toolBarContainer.getConsolePauseResume().
      setResourceGroup(toolBarContainer.getConsoleResume().getResourceGroup());
  }

  public final void consoleResume()
  {
    if(SwingUtilities.isEventDispatchThread())
      _consoleResume();
    else
    {
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                   public void run()
                                   {
                                     _consoleResume();
                                   }
                                 });
    }
  }

  /**
   * Scrolling to the origin comes before the flag is cleared, so a pause fired by the scroll's own
   * adjustment events is overridden.
   */
  private final void _consoleResume()
  {
    // Get to the 0,0 anchor point.
    getTableComponent().scrollRectToVisible(new Rectangle(0, 0, 0, 0));

    consolePaused = false;

    // If the were updates during the pause then refresh the
    // console and reset the flag.
    if(updatesWhilePaused)
    {
      updatesWhilePaused = false;
      clearCache();
      updateComponentFromModel(null);
    }

    // Change the button's graphic.
    toolBarContainer.getConsolePauseResume().
      setResourceGroup(toolBarContainer.getConsolePause().getResourceGroup());
  }

  /**
   * The flag reaches doExpand as its refreshView argument, not as an expand or collapse choice.
   * False re-expands every tracked event without a refresh and scroll for each one.
   */
  public void setEventsExpanded(boolean expand)
  {
    if(expandedEvents != null)
    {
      for(int i = 0; i < expandedEvents.size(); i++)
      {
        Integer evUID =
          (Integer)expandedEvents.elementAt(i);

        expandEvent(evUID, expand);
      }
    }
  }

  /**
   * Rebuilds the domain object for a cached event and expands it again. For a group that is
   * already expanded, its first row in time order is used. The UID is passed on as the entry's id.
   */
  public void expandEvent(Integer evUID, boolean expand)
  {
    // Extract a row to use for expansion.
    PBasedModel row = null;

    Object objInside = cacheMap.get(evUID);

    if(objInside != null)
    {
      if(objInside instanceof OrderedMap)
      {
        // Define a row to hold the row.
        Object nextObject = ((OrderedMap)objInside).elements().nextElement();

        if(nextObject instanceof PBasedArray)
           row = createEventEntry((PBasedArray)nextObject, evUID.intValue());
      }
      else if(objInside instanceof PBasedArray)
      {
        row = createEventEntry((PBasedArray)objInside, evUID.intValue());
      }
    }

    // Expand the model, if possible.
    if(row != null)
      doExpand(row, expand);
  }

  /**
   * Wraps a table row in a domain object whose -1029 property holds the row itself. The title
   * falls back from -13022 to the site name, then to "UNNAMED". The expand depth defaults to -1.
   * The uid is stored as given: callers pass an event UID or a table row index.
   */
  public PBasedModel createEventEntry(PBasedArray row, int uid)
  {
    PBasedModel domainObject = null;

    if(row != null)
    {
      row.putProperty("-1021A", "ISITSTSH");

      // Attempt to extract a title.
      String title = (String)row.getProperty("-13022");
      if(title == null || title.length() == 0)
        title = (String)row.getProperty("ISITSTSH.SITNAME");

      // Default to unnamed
      if(title == null || title.length() == 0)
        title = "UNNAMED";

      // Determine the current default expand depth.
      int defaultExpandDepth = -1;

      Integer iObj =
        (Integer)row.getProperty("-4275");

      if(iObj != null)
        defaultExpandDepth = iObj.intValue();

      domainObject = new PBasedModel("EventConsoleRow");
      domainObject.putProperty("-1020", new Integer(uid));
      domainObject.putProperty("-1021", "EventConsoleRow");
      domainObject.putProperty("-1022", title);
      domainObject.putProperty("-1029", row);
      domainObject.putProperty("-2003",
                               row.getProperty("-2003", ""));
      domainObject.putProperty("-1036", new Boolean(true));
      domainObject.putProperty("-4275", new Integer(defaultExpandDepth));

      domainObject.putProperty("ISITSTSH.SITNAME", row.getProperty("ISITSTSH.SITNAME", ""));
      domainObject.putProperty("ISITSTSH.ORIGINNODE", row.getProperty("ISITSTSH.ORIGINNODE", ""));
      domainObject.putProperty("ISITSTSH.ATOMIZE", row.getProperty("ISITSTSH.ATOMIZE", ""));
      domainObject.putProperty("ISITSTSH.NODE", row.getProperty("ISITSTSH.NODE", ""));
    }

    return domainObject;
  }

  /**
   * Adds or updates the predicate for this column in the first quick list, then rebuilds the
   * definition through sortExpressions and saves it in the state. Predicates are keyed as "#" plus
   * the attribute id.
   */
  public void addConsoleFilter(Attribute attrib, String filterValue)
  {
    // Get the intended properties out of the attribute.
    String attrName = (String)attrib.getProperty("-1022");
    String attribId = (String)attrib.getProperty("-1020");
    Number attType  = (Number)attrib.getProperty("-16005");

    String formattedValue =
      attrib.format(filterValue, false);

    MutablePBased rawConfig = getState();
    MutablePBased filter = (MutablePBased)rawConfig.getProperty("-4050");

    ExpressionDefinition expDef = null;
    if(filter != null)
      expDef = (ExpressionDefinition)filter.getProperty("-4051A");

    if(expDef == null)
      expDef = new ExpressionDefinition("FilterExpression");

    ExpressionList good = null;
    ExpressionPredicate betterFoundItem = null;
    String currentColumnHint = "#" + attribId;

    // Now get an enumerator and process the looking for the special list.
    Enumeration e = expDef.elements();

    // Find the first quick list and look for this column's predicate in it.
    if(e != null)
    {
      while(e.hasMoreElements())
      {
        // Grab the expressionList.
        good = (ExpressionList)(e.nextElement());

        // If it is good then process it.
        if(good != null &&
           good.isQuick())
        {
          // Now that we have it enumerate its entrants.
          Enumeration f = good.elements();

          // Now enumerate through the possible situation filters.
          if(f != null)
          {
            betterFoundItem = null;

            // Now process through to find the site.
            while(f.hasMoreElements())
            {
              ExpressionPredicate ep =
                (ExpressionPredicate)f.nextElement();

              if(ep.id().equalsIgnoreCase(currentColumnHint))
              {
                betterFoundItem = ep;

                break;
              }
            }
          }

          break;
        }
      }

      // Without a quick list one is made below.
      if(good != null && !good.isQuick())
        good = null;
    }

    String ePred = "VALUE";
    // Attribute type 8 uses the DATE function, and every other type uses VALUE.
    if(attType != null && attType.longValue() == 8L)
      ePred = "DATE";

    // If the item was not found THEN place it in the expression.
    if(betterFoundItem == null)
    {
      betterFoundItem =
        new ExpressionPredicate(ePred,
                                currentColumnHint,
                                "EQ",
                                formattedValue,
                                "AND");

      betterFoundItem.setFormatter("{1} {2} {3}");

      String actSQL = null;
      AbstractFunctor functor;

      // The functor lookup is retried once. A second failure passes the exception to the caller.
      try
      {
        // Retrieve the functor for the predicate's function.
        functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(betterFoundItem.function());
      }
      catch(Exception ex)
      {
        // Retry the lookup once.
        functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(betterFoundItem.function());
      }

      // Now attempt to retrieve the predicate mapper. If it is null then it does
      // not have special SQL handling.
      FunctorEditor.PredicateMapper pMapper = ((FunctorEditor)functor).getPredicateMapper();

      // If a mapper was found then use a populate the parameter.
      if(pMapper != null)
      {
        // Get the string to fill in the SQL WHERE clause placeHolder.
        String realValue = ExpressionHelper.
          tryToConvertEnumerationToValue(betterFoundItem.attribute(),
                                         betterFoundItem.value());

        actSQL = pMapper.mapPredicateToSQL(functor,
                                           betterFoundItem.tableName(),
                                           betterFoundItem.visualOperator(),
                                           realValue);
      }

      // Set the value of the special sql.
      betterFoundItem.setSQL(actSQL);

      betterFoundItem.setTableName(betterFoundItem.attribute());
      ExpressionHelper.setCaptionNameFromTableName(betterFoundItem);

      if(good != null)
      {
        good.addPredicate(betterFoundItem);
      }
    }
    else
    {
      betterFoundItem.setFunction(ePred);
      betterFoundItem.setValue(formattedValue);

      if(good != null)
      {
        good.addPredicate(betterFoundItem);
      }
    }

    if(good == null)
    {
      good = new ExpressionList();
      good.setQuick(true);
      good.addPredicate(betterFoundItem);

      expDef.addExpression(good, "OR");
    }

    // Sort the expressions definition.
    ExpressionDefinition sorted = sortExpressions(expDef,
                                                  attribId);

    // Now place the definition back into the configuration data.
    if(filter != null)
    {
      filter.putProperty("-4051A", sorted);
      rawConfig.putProperty("-4050", filter);
    }
    else
    {
      filter = new PropertySet();
      filter.putProperty("-4051A", sorted);
      rawConfig.putProperty("-4050", filter);
    }

    // Cleared so the refresh that follows renders even while paused.
    eventFlowRows = false;
    setState(rawConfig);

    Workspace ws = getWorkspace();
    if(ws != null)
      ws.setWorkspaceChanged(true);
  }

  /**
   * Rebuilds the definition from quick lists only. Predicates whose id equals colId go into the
   * second list, all others into the first. Every connector becomes OR and the two lists are
   * joined with AND. Non-quick lists are not carried over, and either list may be empty.
   */
  public ExpressionDefinition sortExpressions(ExpressionDefinition possOld, String colId)
  {
    // Now sort the expression.
    Vector testItems = new Vector();
    Vector control = new Vector();

    // Now get an enumerator and process the looking for the special list.
    Enumeration e = possOld.elements();

    // Enumerate through the lists to find the site filter.
    if(e != null)
    {
      while(e.hasMoreElements())
      {
        // Grab the expressionList.
        ExpressionList list = (ExpressionList)e.nextElement();

        // If it is good then process it.
        if(list != null &&
           list.isQuick())
        {
          // Now that we have it enumerate its entrants.
          Enumeration f = list.elements();

          // Now enumerate through the possible situation filters.
          if(f != null)
          {
            // Now process through to find the site.
            while(f.hasMoreElements())
            {
              ExpressionPredicate ep =
                (ExpressionPredicate)f.nextElement();

              if(ep.id().equalsIgnoreCase(colId))
                testItems.add(ep);
              else
                control.add(ep);
            }
          }
        }
      }
    }

    // Now create good stuff.
    ExpressionList fullGood = new ExpressionList();
    fullGood.setQuick(true);

    for(int gP = 0; gP < testItems.size(); gP++)
    {
      ExpressionPredicate theRest = (ExpressionPredicate)testItems.elementAt(gP);
      theRest.setConnector("OR");
      fullGood.addPredicate(theRest);
    }

    // Now create control stuff.
    ExpressionList fullControl = new ExpressionList();
    fullControl.setQuick(true);

    for(int cP = 0; cP < control.size(); cP++)
    {
      ExpressionPredicate controlItem = (ExpressionPredicate)control.elementAt(cP);
      controlItem.setConnector("OR");
      fullControl.addPredicate(controlItem);
    }

    // Now create and return the new sorted expression definition.
    ExpressionDefinition sorted = new ExpressionDefinition("ExpressionDefinition");
    sorted.addExpression(fullControl, "AND");
    sorted.addExpression(fullGood, "AND");

    return sorted;
  }

  /**
   * Removes, from each quick list, the first predicate with this id and value, both compared
   * ignoring case, and drops any list left empty. Nothing changes when the state holds no filter
   * definition.
   */
  public void removeConsoleFilter(Attribute attrib, String filterValue)
  {
    // Get the current filter definition out of the state.
    MutablePBased rawConfig = getState();
    MutablePBased filter = (MutablePBased)rawConfig.getProperty("-4050");

    ExpressionDefinition expDef = null;
    if(filter != null)
      expDef = (ExpressionDefinition)filter.getProperty("-4051A");
    else
      return;

    if(expDef == null)
      return;

    // Now get an enumerator and process the looking for the special list.
    Enumeration e = expDef.elements();

    if(e != null)
    {
      String attribId =
        (String)(attrib.getProperty("-1020"));

      String formattedValue =
        attrib.format(filterValue, false);

      // Now get the lists and process them removing the good comparison.
      // Start by assuming no filters are in place.
      int filterCt = 0;

      // Calculate the currentColumnHint
      String currentColumnHint = "#" + attribId;

      // Now process through the items.
      while(e.hasMoreElements())
      {
        ExpressionList expressionList =
          (ExpressionList)e.nextElement();

        if(expressionList != null && expressionList.isQuick())
        {
          filterCt++;

          Enumeration expressionListEnum =
            expressionList.elements();

          if(expressionListEnum == null)
            continue;

          // Enumerate through the items that are there.
          while(expressionListEnum.hasMoreElements())
          {
            // Grab the expressionList.
            ExpressionPredicate ep =
              (ExpressionPredicate)expressionListEnum.nextElement();

            if(ep.id().equalsIgnoreCase(attribId) &&
               ep.value().equalsIgnoreCase(formattedValue))
            {
              // Remove the matching filter.
              expressionList.remove(ep);

              break;
            }
          }

          // Remove the entire alert definition.
          if(expressionList.size() == 0)
            expDef.removeExpression(expressionList);
        }
      }

      // Now place the definition back into the configuration data.
      if(filter != null)
      {
        filter.putProperty("-4051A", expDef);
        rawConfig.putProperty("-4050", filter);
      }
      else
      {
        filter = new PropertySet();
        filter.putProperty("-4051A", expDef);
        rawConfig.putProperty("-4050", filter);
      }

      eventFlowRows = false;
      setState(rawConfig);

      Workspace ws = getWorkspace();
      if(ws != null)
        ws.setWorkspaceChanged(true);
    }
  }

  /**
   * Selecting Open also adds codes E and F, and deselecting it removes them, so the three always
   * move together. Any change clears the cache and rebuilds from the context.
   */
  public void filterConsole(Attribute attrib, String filterValue, boolean isSelected)
  {
    if(attrib != null)
    {
      // If this is a selected state then add.
      if(isSelected)
      {
        addConsoleFilter(attrib, filterValue);

        // Add the intermediate states
        if(filterValue.equals("Y"))
        {
          addConsoleFilter(attrib, "E");
          addConsoleFilter(attrib, "F");
        }
      }
      // It is not now selected so remove it.
      else
      {
        removeConsoleFilter(attrib, filterValue);

        // Remove the intermediate states.
        if(filterValue.equals("Y"))
        {
          removeConsoleFilter(attrib, "E");
          removeConsoleFilter(attrib, "F");
        }
      }

      // Clear out the current events.
      clearCache();

      // Refresh the context.
      updateComponentFromModel(null);
    }
  }

  // Gets the state name or status column attribute from the context's rows.
  public Attribute getFilterAttribute(boolean stateIsSought)
  {
    // Returns the state-name column when stateIsSought is true and the status column otherwise, or
    // null when the context has no rows.
    KeyedContext context = (KeyedContext)getContext();

    Attribute a = null;

    if(context != null)
    {
      PBasedTable attributes = context.getAllRows();

      if(attributes != null)
      {
        if(stateIsSought)
          a = (Attribute)attributes.getColumn(context.ixColStateName);
        else
          a = (Attribute)attributes.getColumn(context.ixColStatus2);
      }
    }

    return a;
  }

  /**
   * Gets the current viewportId.
   * @return String viewportId
   */
  public String getCurrentViewportId()
  {
    return viewportId;
  }

  /**
   * Shows "all" when the context has no more events than the cache, and otherwise a blue "shown of
   * total". For example, 40 cached of 120 reads 40, then SHOWING_OF, then 120.
   */
  public void updateFilteredCount()
  {
    // Calculate the string.
    StringBuffer buffer = new StringBuffer("0");

    KeyedContext context = (KeyedContext)getContext();

    if(context != null && toolBarContainer != null)
    {
      JLabel countLabel = toolBarContainer.getLabelFilteredCount();
      JLabel valueLabel = toolBarContainer.getLabelFilteredCountValue();

      String showingOf = ResString.getString("SHOWING_OF");

      int itemCount = context.getTotalEventCount();
      int cacheCount = getCacheEventCount();

      // Show NOT FILTERED
      if(itemCount <= cacheCount)
        countLabel.setText(ResString.getString("SHOWING_ALL"));
      // Show SHOWING
      else
        countLabel.setText(ResString.getString("SHOWING_FILTERED"));

      buffer = new StringBuffer(Integer.toString(cacheCount));

      // More events exist than are shown -- filtered!
      if(itemCount > cacheCount)
      {
        countLabel.setForeground(Color.blue);
        valueLabel.setForeground(Color.blue);

        buffer.append(showingOf);
        buffer.append(Integer.toString(itemCount));
      }
      // Otherwise it is not filtered; use the default colour.
      else
      {
        countLabel.setForeground(Color.darkGray);
        valueLabel.setForeground(Color.darkGray);
      }

      // Set the text to the label.
      valueLabel.setText(buffer.toString());
    }

    // Calculate the navigator tree filter.
    if (toolBarContainer != null)
    {
      JLabel nameLabel = toolBarContainer.getLabelFilteredName();
      JLabel nameValue = toolBarContainer.getLabelFilteredNameValue();

      // if the navFilterName is set then configure the label for filtering based on the name.
      if(navFilterName != null && navFilterName.length() > 0)
      {
        nameLabel.setText(ResString.getString("ITEM_FILTER"));
        nameValue.setText(navFilterName);
      }
      // else hide the filter name and value.
      else
      {
        nameLabel.setText("");
        nameValue.setText("");
      }

      toolBarContainer.repaint();
    }
  }

  /**
   * The order matters: reInitialize rebuilds the events for the new filter before the refresh, and
   * the filter is saved to the state only after.
   */
  public void setNavFilter(String id, String name)
  {
    navFilterId = id;
    navFilterName = name;

    // Rebuild the cached events for the new filter.
    reInitialize();

    // Refresh the view.
    updateComponentFromModel(null);

    updateStateFromComponent();

    Workspace workspace = getWorkspace();

    if(workspace != null)
      workspace.setWorkspaceChanged(true);
  }

  // Clears the cache and reprocesses the initial event state.
  public void reInitialize()
  {
    // Mark the entire table as busy.
    UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), true);

    // Clear out the current items in the console.
    clearCache();

    // Process the initial event states again.
    PushKeyedContext keyedContext = (PushKeyedContext)getContext();

    if(keyedContext != null)
      keyedContext.processInitialEventState();

    // Done. Mark the entire table as not busy.
    UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), false);
  }

  /**
   * Models are tagged as EventConsoleRow before the parent stores them.
   */
  public void setModel(PBasedModel model)
  {
    if(model != null)
      model.putProperty("-1021A", "EventConsoleRow");

    // Pass along to parent so the model is set
    super.setModel(model);
  }

  /**
   * Replaces the event's cache entry with a time-ordered group of its history rows plus the row
   * itself. History is filtered by the saved console filter first. When no history rows remain,
   * the row is still marked expanded but its cache entry is left as it was.
   */
  public void doExpand(PBasedModel domObj, boolean refreshView)
  {
    if(refreshView)
      UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), true);

    if(domObj != null)
    {
      // Extract the expand properties out of the event row property.
      PBasedArray rowProp = (PBasedArray)(domObj.getProperty("-1029"));

      Integer evUID =
        (Integer)rowProp.getProperty("-13026");

      // Keep track of the timestamp for expansion placement.
      String timeStamp =
        (String)rowProp.getProperty("ISITSTSH.GBLTMSTMP");

      PBasedModel historyRows;

      historyRows = ((KeyedContext)getContext()).getExpandRows(domObj);

      // Now process the table.
      historyRows = (PBasedTable)filterModel(historyRows);

      OrderedMap replacements = null;

      int expandedRows = 0;

      // Expands only events still in the cache, so a row deleted meanwhile does not come back
      // through its history.
      if(historyRows != null && findCacheRow(evUID) != null)
      {
        // If the query found any rows.
        int dCount = ((PBasedTable)historyRows).getRowCount();
        if(dCount > 0)
        {
          // Define a table to associate the time stamp with the row located at that time in the table.
          replacements = new OrderedMap(new EventPredicateTime(), false);

          for(int r = 0; r < dCount; r++)
          {
            // Retrieve the row.
            PBasedArray insertedRow =
              (PBasedArray)((PBasedTable)historyRows).getRow(r);

            // Get at the row's uid
            Integer insertedUID = (Integer)insertedRow.getProperty("-13026");

            // Grab the row's time stamp.
            String insertedTimeStamp =
              (String)insertedRow.getProperty("ISITSTSH.GBLTMSTMP");

            // Grab a lock and load in the row.
            synchronized(keyedContext.getContextLock())
            {
              // Now prepare the table.
              setupRowHeaderProperties(insertedRow);

              // Add in the row to the replacements table.
              replacements.put(insertedTimeStamp, insertedRow);

              // Grab the count.
              expandedRows++;
            }
          }
        }
      }

      rowProp.putProperty("EVENTCONSOLE_ISEXPANDED", new Boolean(true));
      rowProp.putProperty("EVENTCONSOLE_EXPANDEDCOUNT", expandedRows);

      setupRowHeaderProperties(rowProp);

      // Add the selected parent row to the replacements list.
      if(replacements != null)
      {
        // The parent row goes into the group under its own global time stamp, so it sits among its
        // history rows in time order.
        replacements.put(timeStamp, rowProp);

        cacheMap.remove(evUID);
        cacheMap.put(evUID, replacements);

        // Tracked UIDs are re-expanded after a cache rebuild and after a pushed update replaces
        // the row.
        if(!expandedEvents.contains(evUID))
          expandedEvents.addElement(evUID);
      }

      if(refreshView)
      {
          eventFlowRows = false;
          updateComponentFromModel(null);

          scrollToRow(rowProp);
          UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), false);
      }
    }
  }

  /**
   * Accepts either the raw row or a domain object wrapping it under -1029. Putting back a single
   * row makes populateCacheModelFromCacheMap emit one line for the event again.
   */
  public void doCollapse(PBased row, boolean refreshView)
  {
    // Mark the table as busy.
    UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), true);

    // The row may be given directly or wrapped in a domain object.
    PBasedArray rowProp = null;
    if(row instanceof PBasedArray)
      rowProp = (PBasedArray)row;
    else
      rowProp = (PBasedArray)(row.getProperty("-1029"));

    // Attempt to grab the parent row.
    if(rowProp != null)
    {
      // Grab the uid
      Integer parRow =
        (Integer)rowProp.getProperty("-13026");

      rowProp.putProperty("EVENTCONSOLE_ISEXPANDED", new Boolean(false));
      rowProp.removeProperty("EVENTCONSOLE_EXPANDEDCOUNT");
      setupRowHeaderProperties(rowProp);

      // Remove the expanded item from the cacheMap and recache it
      // using a PBasedArray. This way the consolidated routine
      // will reprocess the items condensed.
      cacheMap.remove(parRow);
      cacheMap.put(parRow, rowProp);

      // Remove the item from the tracking mechanism
      expandedEvents.removeElement(parRow);

      if(refreshView)
      {
        eventFlowRows = false;
        updateComponentFromModel(null);

        scrollToRow(rowProp);
        UIFeedbackMgr.setForegroundBusy((Component)(getComponent()), false);
      }
    }
  }

  /**
   * Selects the row with this UID and scrolls so that it is at the top of the viewport.
   */
  public void scrollToRow(PBasedArray rowProp)
  {
    Integer evUID =
      (Integer)rowProp.getProperty("-13026");

    // Grab the index of the row
    int index = findRowIndex(evUID);

    JViewport port = getScrollPane().getViewport();
    if(port != null)
    {
      JTable table = getTableComponent();

      Rectangle rect =
        table.getCellRect(index, 0, true);

      Point pos =
        port.toViewCoordinates(rect.getLocation());

      // Update the location of the viewport to show the
      // conjugate node.
      int w = port.getSize().width;
      int h = port.getSize().height;

      // Scroll the view to the item and mark it as selected.
      table.scrollRectToVisible(new Rectangle(0, pos.y, w, h));
      table.setRowSelectionInterval(index, index);
    }
  }

  public boolean isReadyForQuickLink()
  {
      return readyForQuickLink;
  }

  public void setReadyForQuickLink(boolean isReady)
  {
      readyForQuickLink = isReady;
  }

  public boolean isConsolePaused()
  {
    return consolePaused;
  }

  private class EventPredicateUID implements BinaryPredicate
  {
    /**
     * True when the first UID is greater, which makes cacheMap run from the highest UID to the
     * lowest.
     */
    public boolean execute(Object object1, Object object2)
    {
      return ((Integer)object1).compareTo((Integer)object2)>0;
    }
  }

  private class EventPredicateTime implements BinaryPredicate
  {
    /**
     * True when the first time stamp sorts after the second, so an expanded event lists its newest
     * row first. The comparison is on strings, so it follows time order only while all stamps
     * share one fixed-width layout.
     */
    public boolean execute(Object object1, Object object2)
    {
      return ((String)object1).compareTo((String)object2) > 0;
    }
  }

  /**
   * Returns null instead of an end iterator when the UID is not cached.
   */
  public OrderedMapIterator findCacheRow(Integer uid)
  {
    OrderedMapIterator iter = null;

    if(cacheMap != null)
    {
      iter = cacheMap.find(uid);
      if(iter.atEnd())
        iter = null;
    }

    return iter;
  }

  /**
   * Recomputes the age column of every cached row under the context lock, then re-renders once.
   */
  public void agingTimerFired()
  {
    KeyedContext context = (KeyedContext)getContext();

    if(cacheModel != null)
    {
      synchronized(keyedContext.getContextLock())
      {
        // Grab the total row count.
        int rCount = ((PBasedTable)cacheModel).getRowCount();

         for(int r = 0; r < rCount; r++)
         {
          String state =
            ((LinearCell)(((PBasedTable)cacheModel).getCell(r, 0))).toString();

          // Rows whose first cell is empty are skipped.
          if(state == null || state.length() == 0)
            continue;

          // Now acquire the critical items, start with the age and it's assoc table.
          Calendar tStamp = null;
          int ageColumn = -1;
          int timeColumn = -1;

          JTable ageTable = null;
          JTable timeTable = null;

          try
          {
            Pair p = getSplitTableColumn("EVENTCONSOLE.AGE");
            JTable t = (JTable)p.first;
            TableColumn c = (TableColumn)p.second;

            ageTable = t;

            // Acquire the actual table based off of the table and column id.
            ageColumn = t.getColumnModel().getColumnIndex(c.getIdentifier());
          }
          catch(Exception ignore){}

          // Now acquire the time stamp.
          try
          {
            Pair p = getSplitTableColumn("ISITSTSH.GBLTMSTMP");
            JTable t = (JTable)p.first;
            TableColumn c = (TableColumn)p.second;

            timeTable = t;

            // Acquire the actual table based off of the table and column id.
            timeColumn = t.getColumnModel().getColumnIndex(c.getIdentifier());
          }
          catch(Exception ignore){}

          // Column indexes found in the main table are offset into cacheModel's columns by the
          // locked table's column count less one. For example, index 2 with 3 locked columns
          // becomes 4.
          if(getLockedTable() != null && getLockedTable().getColumnModel().getColumnCount() > 1)
          {
            // If the refresh table is the second then add the length of the locked table
            // to the ageColumn
            if(ageTable == getTableComponent())
              ageColumn += (getLockedTable().getColumnCount() - 1) ;

            if(timeTable == getTableComponent())
              timeColumn += (getLockedTable().getColumnCount() - 1) ;
          }

          // Perform individual processing of the row.
          if(state.equals(ResString.getString("Closed")))
          {
            if(ageColumn != -1)
              ((PBasedTable)cacheModel).setCell(r, ageColumn, new Integer(Integer.MIN_VALUE));
          }
          else if(timeColumn > -1)
          {
            Object timeCol = (((PBasedTable)cacheModel).getCell(r, timeColumn));

            if(timeCol instanceof String)
              tStamp = FW_Utility.calendarFromCTTimeStamp((String)timeCol, false);
            else if(timeCol instanceof Date)
              tStamp = FW_Utility.calendarFromCTTimeStamp(FW_Utility.ctTimeStampFromDate((Date)timeCol, false), false);
            else if(timeCol instanceof Calendar)
              tStamp = FW_Utility.calendarFromCTTimeStamp(FW_Utility.ctTimeStampFromCalendar((Calendar)timeCol, false), false);

            int hubDelta = 0;
            try
            {
              hubDelta = CNPGlobalAppContext.getHUBDelta() * 1000;
            }
            catch(IllegalStateException ise)
            {
              // Without a hub delta, every open row's age is set to Integer.MAX_VALUE.
              hubDelta = Integer.MAX_VALUE;
            }

            int age;
            if(hubDelta == Integer.MAX_VALUE)
              age = Integer.MAX_VALUE;
            else
            {
              Date now = Calendar.getInstance().getTime();
              Date tst = tStamp.getTime();

              // Calculate the age in minutes.
              long diff = now.getTime() - (tst.getTime() + hubDelta);
              age = (int)(diff / 60000);
              if(age < 0)
                age = 0;
            }

            // Set the current age.
            if(ageColumn != -1)
              ((PBasedTable)cacheModel).setCell(r, ageColumn, new Integer(age));
          }
        }
      }

      // Update the component.
      updateComponentFromModel(null);
    }
  }

  /**
   * Any scroll away from the top-left corner pauses the console, so new events do not move rows
   * under the reader. Reaching the origin does not resume it.
   */
  public void adjustmentValueChanged(AdjustmentEvent evt)
  {
      Point pos = getScrollPane().getViewport().getViewPosition();
      if(pos.x == 0 && pos.y == 0)
          return;

      if(!consolePaused)
          consolePause();
  }

  public void editingStopped(ChangeEvent evt){}

  public void editingCanceled(ChangeEvent evt){}

  /**
   * Commits any edit in progress through the editor of the column being edited.
   */
  public void stopCellEditing()
  {
      JTable table = getTableComponent();

      int row = table.getEditingRow();
      int col = table.getEditingColumn();

      if(col >= 0 && row >= 0)
      {
        TableColumn tc = table.getColumnModel().getColumn(col);
        if(tc != null)
        {
          TableCellEditor tce = tc.getCellEditor();
          if(tce != null)
            tce.stopCellEditing();
        }
      }
  }

  /**
   * Only clicks on the header itself are passed on. eventFlowRows is cleared so the re-sorted
   * table renders even while paused.
   */
  protected void tableHeader_mouseClicked(MouseEvent mouseEvt)
  {
      // Only clicks on the table header are processed.
      boolean triggeredFromTable = false;
      if(mouseEvt.getSource() == getTableComponent().getTableHeader())
        triggeredFromTable = true;

      if(triggeredFromTable)
      {
        eventFlowRows = false;
        super.tableHeader_mouseClicked(mouseEvt);
      }
  }


  public int findRowIndex(Integer uid)
  {
      int index = -1;

      if(cacheModel != null)
      {
          int rowCount = ((PBasedTable)cacheModel).getRowCount();

          for(int r = 0; r < rowCount; r++)
          {
              PBasedArray row =
                  ((PBasedArray)((PBasedTable)cacheModel).getRow(r));

              // Extract the uid.
              Integer rowUid =
                (Integer)row.getProperty("-13026");

              if(uid == rowUid)
              {
                  index = r;
                  break;
              }
          }
      }

      return index;
  }

  public void setupRowHeaderProperties()
  {
    for(int r = 0; r < ((PBasedTable)cacheModel).getRowCount(); r++)
    {
      setupRowHeaderProperties((PBasedArray)((PBasedTable)cacheModel).getRow(r));
    }
  }

  /**
   * Sets the row header icon, enabled flag and tooltip from three things: whether the row is
   * expandable, whether it is expanded, and whether it is a history row (EXPANDPARENT set). Each
   * case has a variant for when a row link is active.
   */
  public void setupRowHeaderProperties(PBasedArray row)
  {
    String tooltip = "";
    Boolean nE =
      (Boolean)row.getProperty("EVENTCONSOLE_EXPANDABLE", new Boolean(false));
    Boolean nEI =
      (Boolean)row.getProperty("EVENTCONSOLE_ISEXPANDED", new Boolean(false));
    Integer exp =
      (Integer)row.getProperty("EVENTCONSOLE_EXPANDPARENT");

    // Retrieve the instance.
    String linkLabel = null;
    PBased linkIs = getLinkAnchor(REGION_TABLE_ROW);
    boolean linkIn = false;

    if(linkIs != null && ((Boolean)linkIs.getProperty("-3010")).booleanValue())
    {
      Link linkInstance = getLink(linkIs.getProperty("-10108"));
      if(linkInstance != null)
        linkLabel = bundle.getString("KFWn0011", linkInstance.getName());
      else
        linkLabel = bundle.getString("KFWn0012");

      linkIn = true;
    }

    ImageIcon expandableIcon = null;
    boolean isEnabled = false;

    if(nE.booleanValue())
    {
      if(nEI.booleanValue())
      {
        if(linkIn)
        {
          expandableIcon = getImageIcon("KFWz001506");
          tooltip = bundle.getString("KFWz001504") + "/" + linkLabel;
        }
        else
        {
          expandableIcon = getImageIcon("KFWz001501");
          tooltip = bundle.getString("KFWz001504");
        }
      }
      else
      {
        if(linkIn)
        {
          expandableIcon = getImageIcon("KFWz001505");
          tooltip = bundle.getString("KFWz001503") + "/" + linkLabel;
        }
        else
        {
          expandableIcon = getImageIcon("KFWz001500");
          tooltip = bundle.getString("KFWz001503");
        }
      }
    }
    else if(exp == null)
    {
      if(linkIn)
      {
        expandableIcon = getImageIcon("KFWd042a");
        tooltip = linkLabel;
      }
      else
      {
        expandableIcon = getImageIcon("BLANK");
      }
    }
    else
    {
      isEnabled = true;

      if(linkIn)
      {
        expandableIcon = getImageIcon("KFWz001507");
        tooltip = linkLabel;
      }
      else
      {
        expandableIcon = getImageIcon("KFWz001502");
      }
    }

    // The header is enabled for expandable rows, history rows, or any row while a link is active.
    if(nE.booleanValue() || isEnabled)
    {
      isEnabled = true;
    }
    else
    {
      if(linkIn)
        isEnabled = true;
      else
        isEnabled = false;
    }

    row.putProperty("ROW_HEADER_ICON", expandableIcon);
    row.putProperty("ROW_HEADER_ENABLED", (isEnabled));

    // A tooltip is stored only when one was built, so rows without one keep whatever tooltip they
    // already had.
    if(tooltip != null && tooltip != "")
      row.putProperty("ROW_HEADER_TOOLTIP", tooltip);
  }

  /**
   * Uses the given context only if it is push-keyed and this adapter, or one marked -4064, is
   * among its adapters. Otherwise a push-keyed context of our own is made from the same group.
   */
  public void setContext(Context context)
  {
    if(bypassRecursion)
    {
      super.setContext(context);

      return;
    }

    // Are we doing a collection that needs an allowed adapter set
    if(context != null)
    {
      if(context.getAdapterListSize() > 0)
      {
        // Walk all the adapters and look at their allowed list
        boolean shouldCreateContext = true;
        Enumeration ctxEnum = context.getAdapters();
        while(ctxEnum.hasMoreElements())
        {
          Adapter cur = (Adapter)ctxEnum.nextElement();

          // Do we supply the context
          Boolean support = (Boolean)cur.getProperty("-4064");
          if(cur == this || (support != null && support.booleanValue() == true))
          {
            if(context instanceof PushKeyedContext)
            {
              shouldCreateContext = false;
              super.setContext(context);
            }

            break;
          }
        }

        // No usable push keyed context was found, so create our own
        if(shouldCreateContext)
        {
          // Clone the context. (and set it)
          ContextGroup cg = context.getContextGroup();

          // makeContext can come back into setContext. The flag sends that inner call straight to
          // the parent, so contexts are not created over and over.
          bypassRecursion = true;
          PushKeyedContext myCtx = (PushKeyedContext)makeContext(cg);
          bypassRecursion = false;

          // Bind the new context into the application context.
          appContext.bindObject(myCtx);
          super.setContext(myCtx);

          resetModelRequest();
          updateComponentFromState();

          registerComponentListeners();

          // Refresh
          updateComponentFromModel();
        }
      }
      else
        super.setContext(context);
    }
    else
      super.setContext(context);
  }

  public boolean isExportable()
  {
    return false;
  }

  class CursoredObjectMouseListener extends TableAdapter.CursoredObjectMouseListener implements MouseListener
  {
    /**
     * Remembers the pressed row for createEventConsoleRow when no row is selected.
     */
    public void mousePressed(MouseEvent me)
    {
      JTable jt = getTableComponent();
      mousePressedRow = jt.rowAtPoint(me.getPoint());

      super.mousePressed(me);
    }

    public void mouseClicked(MouseEvent me)
    {
        super.mouseClicked(me);
    }

    /**
     * Clicks that arrive through the locked scroll pane are re-targeted at the locked table in its
     * own coordinates. For example, a pane at (100,200) and a table at (110,230) turn (50,60) into
     * (40,30).
     */
    public void mouseReleased(MouseEvent me)
    {
      // May have come through the locked scroll pane.
      Component mouseTarget = (Component)me.getSource();
      if(mouseTarget instanceof AdapterExtender)
      {
        Point mousePanePoint = mouseTarget.getLocationOnScreen();
        Adapter adap = ((AdapterExtender)mouseTarget).getAdapter();
        if(adap instanceof TableAdapter)
        {
          // That is it. Get the JTable.
          mouseTarget = ((TableAdapter)adap).getLockedTable();
          if(mouseTarget != null)
          {
            // Derive the cell position.
            Point tcPoint = mouseTarget.getLocationOnScreen();

            // Calculate the offset between the two panes
            int tcX = (int)(tcPoint.getX() - mousePanePoint.getX());
            int tcY = (int)(tcPoint.getY() - mousePanePoint.getY());

            // Re-target the event at the locked table.
            me = new MouseEvent(mouseTarget,
                                me.getID(),
                                me.getWhen(),
                                me.getModifiers(),
                                me.getX() - tcX,
                                me.getY() - tcY,
                                me.getClickCount(),
                                me.isPopupTrigger());
          }
        }
      }

      // Determine if the row header was clicked.
      if(isRowHeaderClick(me))
      {
        // Mark the adapter as ready for a quick link.
        setReadyForQuickLink(true);

        // Now extract the object from the mouse location.
        PBasedModel actualObject = (PBasedModel)getObjectUnderMouse(me.getX(), me.getY());

        if(actualObject != null)
        {
          // Fetch the domain object.
          PBased pbased = (PBased)actualObject.getProperty("-1029");

          if(pbased != null)
          {
            Object exObj = pbased.getProperty("EVENTCONSOLE_EXPANDABLE");
            Object exExpObj = pbased.getProperty("EVENTCONSOLE_ISEXPANDED");
            Integer exIsObj = (Integer)pbased.getProperty("EVENTCONSOLE_EXPANDPARENT");

            boolean cursorRowExpandable = false;
            boolean cursorRowExpanded = false;
            boolean linkIn = false;

            if(exObj != null && exObj instanceof Boolean)
              cursorRowExpandable = ((Boolean)exObj).booleanValue();

            if(exExpObj != null && exExpObj instanceof Boolean)
              cursorRowExpanded = ((Boolean)exExpObj).booleanValue();

            PBased linkIs = getLinkAnchor(REGION_TABLE_ROW);
            if(linkIs != null && ((Boolean)linkIs.getProperty("-3010")).booleanValue())
              linkIn = true;

            // For an expandable row with a link, the parent is called with quick link turned off
            // and the popup is shown. Without a link, the click toggles expansion, and history
            // rows never expand.
            if(cursorRowExpandable)
            {
              if(linkIn)
              {
                // Reset the quick link cache.
                setReadyForQuickLink(false);

                // Fire the event to go forward.
                super.mouseReleased(me);

                // Force the current detached menu to be displayed.
                AdapterInputEvent ae = new AdapterInputEvent(EventConsoleAdapter.this, me);

                // Show the popup menu for this adapter.
                popupRequested(ae);

                // Done... Turn the cache on one more time.
                setReadyForQuickLink(true);
              }
              else if(cursorRowExpanded)
                doCollapse(actualObject, true);
              else if(exIsObj == null)
                doExpand(actualObject, true);
            }
            else if(linkIn)
                super.mouseReleased(me);
          }
        }
      }
      else
      {
          super.mouseReleased(me);
      }
    }

    public void mouseEntered(MouseEvent me)
    {
      super.mouseEntered(me);
    }

    public void mouseExited(MouseEvent me)
    {
      super.mouseExited(me);
    }
  }

  public int getEventThrottle()
  {
    return eventThrottle;
  }

  public void setEventThrottle(int throttle)
  {
    eventThrottle = throttle;
  }

  ////////////////////////////////
  // Fields                     //
  ////////////////////////////////
  private Bundle bundle = KfwBundle.getBundle();

  private static int throttle = 0;

  // Popup menu action ids
  private static final int EVENT_RESULTS_MENU_ID  = 201;

  private static final int EXPAND_EVENT_MENU_ID  = 202;
  private static final int COLLAPSE_EVENT_MENU_ID  = 203;

  private static final String REGION_TABLE_ROW = "TBLROW";

  private boolean menuPostProcessed = true;
  /**
   * Also used as the toolbar container's component name.
   */
  private String viewportId = "candleEventConsole";

  private ToolBarContainer toolBarContainer;

  private boolean consolePaused = false;

  private boolean readyForQuickLink = false;
  private PBasedModel pureEventRow = null;

  // navFilter id
  private String navFilterId = "";
  private String navFilterName = "";

  private int mousePressedRow = -1;

  private transient int impactIndex = -1;

  private JButton buttonCornerResume = null;

  /**
   * Keys sort by the event UID predicate, so the map is walked from the highest UID down. Each
   * value is either one row or, for an expanded event, an OrderedMap of that event's rows.
   */
  private OrderedMap cacheMap =
    new OrderedMap(new EventPredicateUID(), true);

  /**
   * Compared against the cache row count to decide when to render. A render resets it to 1.
   */
  private int eventThrottle = 1;

  private boolean updatesWhilePaused = false;

  private boolean bypassRecursion = false;

  /**
   * Action ids of the console toolbar.
   */
  public interface Action
  {
    // Filter by priority
    public static final int FILTER_CRITICAL        = 7000;
    public static final int FILTER_WARNING         = 7005;
    public static final int FILTER_INFO            = 7010;

    // Filter by state
    public static final int FILTER_OPEN            = 7015;
    public static final int FILTER_STOPPED         = 7021;
    public static final int FILTER_PROBLEM         = 7022;
    public static final int FILTER_ACK             = 7025;

    // No filter
    public static final int FILTER_NONE            = 7040;

    // Toggles between pause and resume
    public static final int CONSOLE_PAUSE_RESUME = 7045;

    // Pause console
    public static final int CONSOLE_PAUSE          = 7050;

    // Resume console
    public static final int CONSOLE_RESUME         = 7055;
  }
}
