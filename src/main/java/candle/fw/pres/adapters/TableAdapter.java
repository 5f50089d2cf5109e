package candle.fw.pres.adapters;

import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.FilterSequencer;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.LinearCell;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.CreateLinkDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.FailedOperationException;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A view of a table model (a PBasedTable) as a table split in two: the locked
 * table on the left, which holds the row header and, when column locking is
 * supported, the first column; and the main table, which holds the other
 * columns and scrolls. Both show the same TableModelAdapter. A column whose
 * "-16026" is true is hidden. A click on a column header sorts the rows by it.
 * The row header shows a row's "ROW_HEADER_ICON", "ROW_HEADER_TOOLTIP" and
 * "ROW_HEADER_ENABLED". The link anchors of the view's regions (such as
 * "TBLROW", the rows) are kept in its state under the region's name: "-3010"
 * true if a link is anchored there, "-10108" the id of the link: a click on
 * a row's header follows it. The popup of a row lists the workspace's links,
 * and in author mode offers to make one.
 */
public class TableAdapter extends PresentationAdapter implements ChangeListener
{
  private static final long serialVersionUID = 1L;

  private static final String ROW_HEADER = "ROW_HEADER";

  /** The popup's actions: make a link, and follow the links of the workspace from the first one on. */
  private static final int CREATE_LINK_MENU_ID = 1800;
  /**
   * Link items take ids 1801, 1802 and so on, in the order of the workspace's link list, after the
   * id for making a link.
   */
  private static final int LINK_MENU_ID = 1801;

  public TableAdapter()
  {
    super();

    // One model serves both tables, so a row has the same index in each.
    tableModel = new TableModelAdapter(this);

    table = new JTable(tableModel);
    lockedTable = new JTable(tableModel);
    // Columns come from buildColumns, not the model, because they are split between the two
    // tables.
    table.setAutoCreateColumnsFromModel(false);
    lockedTable.setAutoCreateColumnsFromModel(false);
    // With no auto resizing, columns keep their widths and the main table scrolls sideways.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    lockedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // A shared selection model selects a row in both tables at once.
    lockedTable.setSelectionModel(table.getSelectionModel());
    table.setDefaultRenderer(Object.class, new CellRenderer());
    lockedTable.setDefaultRenderer(Object.class, new CellRenderer());

    scrollPane = new JScrollPane(table);
    lockedScrollPane = new LockedScrollPane(lockedTable);
    // The locked table follows the main one's scrolling through stateChanged.
    scrollPane.getViewport().addChangeListener(this);

    panel = new JPanel(new BorderLayout());
    panel.add(lockedScrollPane, BorderLayout.WEST);
    panel.add(scrollPane, BorderLayout.CENTER);

    tableModel.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        // Only a change of structure rebuilds the columns; changes of rows keep them.
        if(e.getFirstRow() == TableModelEvent.HEADER_ROW)
          buildColumns();
      }
    });

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // The index is in the view, as shown, and -1 when nothing is selected.
        selectedRow = table.getSelectedRow();
      }
    });

    cursoredObjectMouseListener = new CursoredObjectMouseListener();
    headerMouseListener = new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        tableHeader_mouseClicked(e);
      }
    };

    // Built here so the locked table holds at least the row header before any model is set.
    buildColumns();
  }

  /**
   * The pane of the locked table.
   */
  private class LockedScrollPane extends JScrollPane implements AdapterExtender
  {
    LockedScrollPane(JTable view)
    {
      // The locked pane has no scroll bars of its own; stateChanged sets its horizontal policy.
      super(view, VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_NEVER);
    }

    public Adapter getAdapter()
    {
      return TableAdapter.this;
    }
  }

  /**
   * Keeps the cursored object and the selection of the view as the mouse goes:
   * the row under the mouse is the cursored object, a click selects it.
   */
  public class CursoredObjectMouseListener implements MouseListener
  {
    public void mousePressed(MouseEvent me)
    {
      // Points from either table or the locked pane are converted to the main table's coordinates,
      // where the row is looked up.
      Point p = tablePoint(me);
      int row = table.rowAtPoint(p);
      // The column index belongs to the table pressed; a press on the locked pane leaves it
      // unchanged.
      if(me.getSource() instanceof JTable)
        selectedColumn = ((JTable)me.getSource()).columnAtPoint(me.getPoint());

      // A right press on an unselected row selects that row alone so the popup acts on it; a
      // selected row keeps the selection.
      if(row != -1 && SwingUtilities.isRightMouseButton(me) && !table.isRowSelected(row))
        table.setRowSelectionInterval(row, row);

      setCursoredObject(getObjectUnderMouse(p.x, p.y));
    }

    public void mouseClicked(MouseEvent me)
    {
      Point p = tablePoint(me);
      Object row = getObjectUnderMouse(p.x, p.y);
      if(row != null && SwingUtilities.isLeftMouseButton(me))
        selectObject(row, true);
    }

    public void mouseReleased(MouseEvent me)
    {
      Point p = tablePoint(me);
      Object row = getObjectUnderMouse(p.x, p.y);
      // A link is followed only on a left release over the row header, when "TBLROW" has a link
      // anchored whose id the workspace knows.
      PBased anchor = getLinkAnchor("TBLROW");
      if(row != null && anchor != null && Boolean.TRUE.equals(anchor.getProperty("-3010")) &&
         SwingUtilities.isLeftMouseButton(me) && isRowHeaderClick(me))
      {
        Link link = getLink(anchor.getProperty("-10108"));
        if(link != null)
          followLink(link, row);
      }
    }

    public void mouseEntered(MouseEvent me)
    {
      Point p = tablePoint(me);
      setCursoredObject(getObjectUnderMouse(p.x, p.y));
    }

    public void mouseExited(MouseEvent me)
    {
      setCursoredObject(null);
    }

    private Point tablePoint(MouseEvent me)
    {
      return SwingUtilities.convertPoint((Component)me.getSource(), me.getPoint(), table);
    }
  }

  /**
   * Shows a LinearCell with its colours, font and icon, and a cell marked with
   * a threshold in the threshold's colours.
   */
  private class CellRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
      // This one renderer serves every cell, so the icon and tool tip of the last cell are
      // cleared.
      super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
      setIcon(null);
      setToolTipText(null);

      if(value instanceof LinearCell)
      {
        LinearCell cell = (LinearCell)value;
        setIcon(cell.getCellIcon());
        setFont(cell.getCellFont());
        if(!isSelected)
        {
          setBackground(cell.getCellBackground());
          setForeground(cell.getCellForeground());
        }
      }
      else if(!isSelected)
      {
        setBackground(t.getBackground());
        setForeground(t.getForeground());
      }

      // Looked up by model column, as view columns can be reordered; a threshold overrides even
      // the selection colours.
      Threshold threshold = tableModel.getCellThreshold(row, t.convertColumnIndexToModel(column));
      if(threshold != null)
      {
        setBackground(threshold.backgroundColor());
        setForeground(threshold.foregroundColor());
      }
      return this;
    }
  }

  /**
   * Shows the row header of a row.
   */
  private class RowHeaderRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
      // The header cell shows no text; its icon, tool tip and enabled state come from the row's
      // properties.
      super.getTableCellRendererComponent(t, null, isSelected, false, row, column);
      PBased header = (PBased)tableModel.getRow(row, false);
      setIcon(header == null ? null : (ImageIcon)header.getProperty("ROW_HEADER_ICON"));
      setToolTipText(header == null ? null : (String)header.getProperty("ROW_HEADER_TOOLTIP"));
      setEnabled(header == null || !Boolean.FALSE.equals(header.getProperty("ROW_HEADER_ENABLED")));
      return this;
    }
  }

  /**
   * Makes the columns of the two tables: the row header and the locked column
   * in the locked table, the others in the main table.
   */
  private void buildColumns()
  {
    TableColumnModel lockedColumns = new DefaultTableColumnModel();
    TableColumnModel mainColumns = new DefaultTableColumnModel();
    // The new main column model keeps the table's column selection setting.
    mainColumns.setColumnSelectionAllowed(table.getColumnSelectionAllowed());

    // Model index 0, 20 pixels wide; its identifier tells header clicks apart from data columns.
    TableColumn header = new TableColumn(0, 20, new RowHeaderRenderer(), null);
    header.setIdentifier(ROW_HEADER);
    header.setHeaderValue(" ");
    lockedColumns.addColumn(header);

    // Only the first visible column is locked when locking is on; hidden columns are skipped
    // before the count.
    int locked = columnLockingSupported ? 1 : 0;
    for(int c = 0; c < tableModel.getColumnCount(); c++)
    {
      PBased column = (PBased)tableModel.getTable().getColumn(c);
      if(Boolean.TRUE.equals(column.getProperty("-16026")))
        continue;

      TableColumn tc = new TableColumn(c);
      tc.setIdentifier(tableModel.getColumnId(c));
      tc.setHeaderValue(tableModel.getColumnName(c));
      Number width = (Number)column.getProperty("-16006");
      if(width != null)
        tc.setPreferredWidth(width.intValue() * 7);

      // locked falls below zero after the first visible column, so every later one goes to the
      // main table.
      if(locked-- > 0)
        lockedColumns.addColumn(tc);
      else
        mainColumns.addColumn(tc);
    }

    table.setColumnModel(mainColumns);
    lockedTable.setColumnModel(lockedColumns);
    table.getTableHeader().setReorderingAllowed(reorderingAllowed);
    lockedTable.getTableHeader().setReorderingAllowed(reorderingAllowed);
    // The locked pane is as wide as its columns, and as high as the main table's viewport.
    lockedTable.setPreferredScrollableViewportSize(
      new Dimension(lockedColumns.getTotalColumnWidth(), table.getPreferredScrollableViewportSize().height));
    panel.revalidate();
  }

  /**
   * The main table's view moved or was resized: the locked table follows it.
   */
  public void stateChanged(ChangeEvent evt)
  {
    Point position = scrollPane.getViewport().getViewPosition();
    // Only the vertical position is copied, because the locked table never scrolls sideways.
    lockedScrollPane.getViewport().setViewPosition(new Point(0, position.y));

    // The locked pane shows a horizontal bar whenever the main one does, so both viewports have
    // the same height and the rows stay level.
    int policy = scrollPane.getHorizontalScrollBar().isVisible() ?
      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    // Set only when it differs, so the pane is not laid out again on every scroll.
    if(lockedScrollPane.getHorizontalScrollBarPolicy() != policy)
      lockedScrollPane.setHorizontalScrollBarPolicy(policy);
  }

  /**
   * @param supported true to lock the first column of the table on the left.
   */
  public void setColumnLockingSupported(boolean supported)
  {
    columnLockingSupported = supported;
    buildColumns();
  }

  public void setReorderingAllowed(boolean allowed)
  {
    reorderingAllowed = allowed;
    table.getTableHeader().setReorderingAllowed(allowed);
    lockedTable.getTableHeader().setReorderingAllowed(allowed);
  }

  /**
   * @return the main table.
   */
  public Object getComponent()
  {
    return table;
  }

  public JTable getTableComponent()
  {
    return table;
  }

  public JTable getLockedTable()
  {
    return lockedTable;
  }

  public Object getLayoutComponent()
  {
    return panel;
  }

  public JScrollPane getScrollPane()
  {
    return scrollPane;
  }

  public JScrollPane getLockedTableScrollPane()
  {
    return lockedScrollPane;
  }

  /**
   * @return the table that shows the column of that id, and the column.
   * @exception IllegalArgumentException if neither table shows it.
   */
  public Pair getSplitTableColumn(String colId)
  {
    // The locked table is searched first; it holds the row header and the locked column.
    JTable[] tables = new JTable[] { lockedTable, table };
    for(int t = 0; t < tables.length; t++)
    {
      TableColumnModel columns = tables[t].getColumnModel();
      for(int c = 0; c < columns.getColumnCount(); c++)
      {
        if(colId.equals(columns.getColumn(c).getIdentifier()))
          return new Pair(tables[t], columns.getColumn(c));
      }
    }
    throw new IllegalArgumentException(colId);
  }

  /**
   * @return true if the mouse event is on the row header.
   */
  public boolean isRowHeaderClick(MouseEvent me)
  {
    // Only presses on the locked table itself count, not presses on its pane outside the rows.
    if(me.getSource() != lockedTable)
      return false;
    int column = lockedTable.columnAtPoint(me.getPoint());
    return column != -1 && ROW_HEADER.equals(lockedTable.getColumnModel().getColumn(column).getIdentifier());
  }

  /**
   * Shows the model of the adapter, filtered.
   */
  public void updateComponentFromModel()
  {
    PBasedModel model = getModel();
    if(model != null)
      updateComponentFromModel(filterModel(model));
  }

  /**
   * Shows the model (a PBasedTable) in the tables.
   */
  public void updateComponentFromModel(final PBasedModel model)
  {
    // Off the event thread the update is queued for it, so the table model is set only on the
    // event thread.
    if(!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                   public void run()
                                   {
                                     updateComponentFromModel(model);
                                   }
                                 });
      return;
    }
    // A model that is not a PBasedTable empties the view.
    tableModel.setTable(model instanceof PBasedTable ? (PBasedTable)model : null);
  }

  /**
   * @return the table with only the rows that the filter of the view's state
   *         ("-4050"."-4051A", an ExpressionDefinition) keeps, or the model if it has none.
   */
  public PBasedModel filterModel(PBasedModel model) throws FailedOperationException
  {
    MutablePBased holder = (MutablePBased)getState().getProperty("-4050");
    ExpressionDefinition definition =
      holder == null ? null : (ExpressionDefinition)holder.getProperty("-4051A");
    // Without a filter, or for a model that is not a table, the same model is returned.
    if(definition == null || !(model instanceof PBasedTable))
      return model;

    PropertySet configuration = new PropertySet();
    configuration.putProperty("-4051", definition);
    return (PBasedModel)FilterSequencer.filter(model, configuration);
  }

  /**
   * @return the row (a PBasedArray) at the point of the main table, or null.
   */
  public Object getObjectUnderMouse(int x, int y)
  {
    // rowAtPoint uses only y, so any point along a row's line gives that row.
    return tableModel.getRow(table.rowAtPoint(new Point(x, y)), false);
  }

  /**
   * Asks whether a cell can be edited: it can if the table model is editable.
   */
  public boolean isCellEditable(int row, int col)
  {
    // Every cell gets the same answer.
    return tableModel.isEditable();
  }

  /**
   * Ends the editing of a cell, keeping the value edited.
   */
  public void stopCellEditing()
  {
    // The editor may refuse the value and keep editing.
    if(table.isEditing())
      table.getCellEditor().stopCellEditing();
  }

  /**
   * Sorts the rows by the column whose header was clicked.
   */
  protected void tableHeader_mouseClicked(MouseEvent mouseEvt)
  {
    JComponent header = (JComponent)mouseEvt.getSource();
    // A click on the locked table's header sorts by its column too; a click on the row header
    // sorts nothing.
    JTable source = header == lockedTable.getTableHeader() ? lockedTable : table;
    int column = source.getTableHeader().columnAtPoint(mouseEvt.getPoint());
    if(column == -1)
      return;

    TableColumn tc = source.getColumnModel().getColumn(column);
    if(!ROW_HEADER.equals(tc.getIdentifier()))
      tableModel.sortByColumn(tc.getModelIndex());
  }

  /**
   * Fills the popup for a row: the actions of its type and the links of the
   * workspace whose context is there with the row's.
   */
  protected void buildPopup(MenuDefinition menuDef, ActionDispatcher dispatcher, AdapterInputEvent inputEvent)
  {
    super.buildPopup(menuDef, dispatcher, inputEvent);
    Object row = rowOf(inputEvent);
    Workspace workspace = getWorkspace();
    if(row != null && workspace != null)
    {
      // The row under the mouse becomes the workspace's selection before the link items are
      // listed.
      pushSelection(row);
      JList links = workspace.getLinkList(workspace);
      for(int i = 0; i < links.getModel().getSize(); i++)
      {
        Link link = (Link)links.getModel().getElementAt(i);
        // The separator appears only when there is at least one link.
        if(i == 0)
          menuDef.addSeparator();
        ActionAdapter action = new ActionAdapter(dispatcher, LINK_MENU_ID + i,
          KfwBundle.getBundle().getString("KFWn0011", link.getName()), getImageIcon("KFWd042a"));
        // The link goes with the row as a pair, which is how actionPerformed tells a link's item
        // apart.
        action.setObject(new Pair(link, row));
        dispatcher.addAction(action);
        menuDef.addAction(LINK_MENU_ID + i);
      }
    }
    buildPopupPostProcess(menuDef, dispatcher, inputEvent);
  }

  /**
   * Fills the popup for several rows: the actions of the type of the rows.
   */
  protected void buildPopup(MenuDefinition menuDef, ActionDispatcher dispatcher,
                            AdapterInputEvent inputEvent, Typed[] targets)
  {
    // Only the first target's type gives the actions; an empty array gives none.
    if(targets.length > 0)
      ObjectTypeMgr.addObjectActions(getActionContext(), menuDef, dispatcher, targets[0], true);
    buildPopupPostProcess(menuDef, dispatcher, inputEvent);
  }

  /**
   * Adds the items of the popup that are not the actions of an object type.
   */
  protected void buildPopupPostProcess(MenuDefinition menuDef, ActionDispatcher dispatcher,
                                       AdapterInputEvent inputEvent)
  {
    if(getWorkspace() != null && CNPGlobalAppContext.isAuthorModeEnabled())
    {
      ActionAdapter action = new ActionAdapter(dispatcher, CREATE_LINK_MENU_ID, ResString.getString("LINKCREATE"));
      // Null when the popup is not over a row; no selection is pushed then.
      action.setObject(rowOf(inputEvent));
      dispatcher.addAction(action);
      menuDef.addSeparator();
      menuDef.addAction(CREATE_LINK_MENU_ID);
    }
  }

  private Object rowOf(AdapterInputEvent inputEvent)
  {
    // The input event must be a mouse event; its point is taken as a point of the main table.
    MouseEvent me = (MouseEvent)inputEvent.getEvent();
    return getObjectUnderMouse(me.getX(), me.getY());
  }

  /**
   * Follows a link of the popup, or makes one for the row of the popup.
   */
  public void actionPerformed(ActionAdapterEvent event)
  {
    Object source = event.getObjSource();
    if(event.getAction() == CREATE_LINK_MENU_ID)
    {
      if(source != null)
        pushSelection(source);
      new CreateLinkDialog(getWorkspace(), this).run();
    }
    else if(source instanceof Pair && ((Pair)source).first instanceof Link)
      followLink((Link)((Pair)source).first, ((Pair)source).second);
    else
      super.actionPerformed(event);
  }

  /**
   * Makes the row the current selection of the workspace's property pool: its
   * cells by column id, or the properties of a row object.
   */
  private void pushSelection(Object row)
  {
    Workspace workspace = getWorkspace();
    // The current selection is replaced, not added to.
    workspace.clearCurrentSelection(this);
    SList frames = new SList();
    if(row instanceof Array)
    {
      PropertySet cells = new PropertySet();
      // Cells are paired with column ids up to the shorter of the two: 5 cells and 3 columns give
      // 3.
      for(int c = 0; c < tableModel.getColumnCount() && c < ((Array)row).size(); c++)
        cells.putProperty((String)tableModel.getColumnId(c), ((Array)row).at(c));
      frames.add(cells);
    }
    else
      frames.add(((PBased)row).getProperties());
    workspace.getModelContext().pushContexts(frames, "TBLROW");
  }

  /**
   * Opens the link's target for the row: the link's workspace ("-10105" of its
   * "TARGET") of the navigator item that its "EXPRESSION" gives from the row's
   * cells, or else of the target's item. The row goes with the link to the
   * target workspace.
   */
  private void followLink(Link link, Object row)
  {
    // Pushed first so the link's expression can read the row's cells.
    pushSelection(row);
    PBasedArray target = (PBasedArray)link.getProperty("TARGET");
    PBased item = (PBased)target.back();
    // The parent is the element before the last one; in a one-element target, index max(0, -1) = 0
    // makes the item its own parent.
    PBased parent = (PBased)target.at(Math.max(0, target.size() - 2));
    Object view = target.getProperty("-10105");
    String expression = (String)link.getProperty("EXPRESSION");
    try
    {
      Object name = item.getProperty("-1020");
      // An expression gives the name from the row pushed; without one the item's own id is used.
      if(expression != null && expression.length() > 0)
        name = getWorkspace().getModelContext().evaluate(expression);
      // String.valueOf passes a missing name or view as the text "null".
      getWorkspace().getNavigator().selectWorkspace((String)target.getProperty("-5001"),
        (String)item.getProperty("-1021"), String.valueOf(name), (String)parent.getProperty("-1020"),
        String.valueOf(view instanceof PBased ? ((PBased)view).getProperty("-1020") : view));
    }
    catch(ParseException e)
    {
      // A bad expression is reported over the table, and nothing is opened.
      JOptionPane.showMessageDialog(table, e.getMessage(), KfwBundle.getBundle().getString("KFWy0100"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    catch(FailedOperationException e)
    {
      // the navigator has told the user
    }
  }

  /**
   * @return the link anchor of the region, or null.
   */
  public PBased getLinkAnchor(String region)
  {
    return (PBased)getState().getProperty(region);
  }

  /**
   * @return the link of the workspace ("-10103") with that id, or null.
   */
  public Link getLink(Object id)
  {
    Workspace workspace = getWorkspace();
    PBasedList links = workspace == null ? null : (PBasedList)workspace.getProperty("-10103");
    if(links != null && id != null)
    {
      for(Enumeration e = links.elements(); e.hasMoreElements(); )
      {
        Object link = e.nextElement();
        // Entries that are not links are skipped, and the first match wins.
        if(link instanceof Link && id.equals(((Link)link).getId()))
          return (Link)link;
      }
    }
    return null;
  }

  /**
   * @return the icon of the framework's image of that key, or null.
   */
  public ImageIcon getImageIcon(String key)
  {
    Image image = KfwBundle.getBundle().getImage(key);
    return image == null ? null : new ImageIcon(image);
  }

  /**
   * Listens to the mouse on the tables (before the adapter's input listeners,
   * so that a popup is built for the row pressed) and on their headers.
   */
  public void registerComponentListeners()
  {
    // The guard keeps the listeners from being added twice, while the superclass registration runs
    // on every call.
    if(!listenersRegistered)
    {
      listenersRegistered = true;

      table.addMouseListener(cursoredObjectMouseListener);
      lockedTable.addMouseListener(cursoredObjectMouseListener);
      // The locked pane listens too, so presses beside the rows still update the cursored object.
      lockedScrollPane.addMouseListener(cursoredObjectMouseListener);
      table.getTableHeader().addMouseListener(headerMouseListener);
      lockedTable.getTableHeader().addMouseListener(headerMouseListener);
    }
    super.registerComponentListeners();
  }

  public void deregisterComponentListeners()
  {
    super.deregisterComponentListeners();
    listenersRegistered = false;

    table.removeMouseListener(cursoredObjectMouseListener);
    lockedTable.removeMouseListener(cursoredObjectMouseListener);
    lockedScrollPane.removeMouseListener(cursoredObjectMouseListener);
    table.getTableHeader().removeMouseListener(headerMouseListener);
    lockedTable.getTableHeader().removeMouseListener(headerMouseListener);
  }

  public void cleanup()
  {
    super.cleanup();
    // The superclass cleans up first; after that the tables show no rows.
    tableModel.setTable(null);
  }

  /**
   * The listener of the mouse on the tables that keeps the cursored object.
   */
  protected transient CursoredObjectMouseListener cursoredObjectMouseListener;

  /**
   * Listeners of the mouse and keys on the main table that a subclass adds, or null.
   */
  protected transient MouseListener mouseListener;
  protected transient KeyListener keyListener;

  /**
   * The row selected (as shown), and the column last pressed; -1 if none.
   */
  protected transient int selectedRow = -1;
  protected transient int selectedColumn = -1;

  private transient TableModelAdapter tableModel;
  private transient JTable table;
  private transient JTable lockedTable;
  private transient JScrollPane scrollPane;
  private transient JScrollPane lockedScrollPane;
  private transient JPanel panel;
  private transient MouseListener headerMouseListener;
  private transient boolean columnLockingSupported = true;
  private transient boolean reorderingAllowed = true;
  private transient boolean listenersRegistered = false;
}
