/*
 * Keeps an event console's view of situation status rows. transformTable reshapes each incoming
 * table into a row layout of up to fifteen columns, adding a status cell, an impact tree and an
 * age, and copies the raw values into row properties. updateModel then merges those rows into
 * eventsNonClosed, keyed by composeKey, and records each addition and removal in deltaModel, which
 * setModel hands to the superclass. removeAtomized drops entries tied to an event row whose status
 * turns P, D or N. A repeating Swing timer recomputes the ages of open rows, and the shared tables
 * are touched under getContextLock().
 */
package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.EventConsoleImpactTreeModel;
import candle.fw.pres.adapters.EventConsoleImpactTreeNode;
import candle.fw.pres.adapters.KeyedTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class KeyedContext extends Context
{

  static Unit unit=null;
  static Unit unit2=null;
  /**
   * Separator that composeKey and removeAtomized both use between key parts, so keys built in the
   * two places can be compared by prefix.
   */
  private static final String PLUS = "+";

  public KeyedContext()
  {
    super();
    constructorCommon();
  }

  public KeyedContext(ContextGroup group)
  {
    super(group);
    constructorCommon();
  }

  public KeyedContext(ContextGroup group, Adapter adapter)
  {
    super(group, adapter);
    constructorCommon();
  }

  /**
   * Each constructor runs this after the superclass constructor. The scope property and the
   * default key list are therefore in place before setModel or composeKey can run.
   */
  private void constructorCommon()
  {
    // setModel compares this same property key with "REPORT", and initializeDeltaModel copies it
    // into the delta table.
    putProperty("-1021", "candle.fw.pres.KeyedContext");
    setDefaultKeyDefinition();
  }

  /**
   * Builds the columns of the reused output table. It is called only while transformTable is null,
   * from the first transformTable call. Columns are inserted in ascending ixCol order, 0 through
   * 14, so each one lands at the index that transformTable later fills. When a column cannot be
   * built it is skipped, and no column is inserted at its index.
   */
  private void createTransformTable ( PBasedTable table )
  {
    // initialize internal table for transformed data
    transformTable = new PBasedTable();
    transformTable.putProperty("-1021", "ISITSTSH");

    // Clone the original columns
    Attribute attrTEMPStatus = (Attribute)
                                                                     ObjectCloneHelper.cloneDeep(
                                                                       table.getColumn(0));
    Attribute attrTEMPSitName = (Attribute)
                         ObjectCloneHelper.cloneDeep(
                           table.getColumn(1));
    Attribute attrTEMPDispItem = (Attribute)
                          ObjectCloneHelper.cloneDeep(
                            table.getColumn(2));
    Attribute attrTEMPOrigin = (Attribute)
                      ObjectCloneHelper.cloneDeep(
                        table.getColumn(3));
    Attribute attrTEMPGlobalTime = (Attribute)
                        ObjectCloneHelper.cloneDeep(
                          table.getColumn(4));
    Attribute attrTEMPLocalTime = (Attribute)
                         ObjectCloneHelper.cloneDeep(
                           table.getColumn(5));
    Attribute attrTEMPOriginNode = (Attribute)
                          ObjectCloneHelper.cloneDeep(
                            table.getColumn(6));
    Attribute attrTEMPNote = (Attribute)
                  ObjectCloneHelper.cloneDeep(
                    table.getColumn(7));
    Attribute attrTEMPEventType = null;

    String strModelName = "";

    // Transformed or computed columns
    String strDomain = "EVENTCONSOLE";
    String strScopeName = "candle.fw.model.Attribute";

    // Status 1 column
    if (attrStatus == null)
    {
      String strName = "STATUS";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "Status");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(4)); // String
      model.putProperty("-16006", new Integer(16));
      model.putProperty("-16009", bundle.getString("KFWz001508"));
      model.putProperty("-16026", new Boolean(false));
      model.putProperty("-16041", new Boolean(true));
      model.putProperty("-16042", new Boolean(true));

      // If Attribute.make throws, the exception is swallowed and attrStatus stays null, so the
      // guard below leaves the Status 1 column out.
      try
      {
        attrStatus = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrStatus != null)
    {
      // Index 0 comes first, which is why each later insertColumn call can append at its own
      // index.
      transformTable.insertColumn(ixColStatus1, attrStatus);
    }

    // SitName column
    if (attrTEMPSitName != null)
    {
      attrTEMPSitName.putProperty("-16009", bundle.getString("KFWz001509"));
      attrTEMPSitName.putProperty("-16006", new Integer(32));
      transformTable.insertColumn(ixColSitName, attrTEMPSitName);
    }

    // DispItem column
    if (attrTEMPDispItem != null)
    {
      attrTEMPDispItem.putProperty("-16009", bundle.getString("KFWz001515"));
      attrTEMPDispItem.putProperty("-16006", new Integer(32));
      transformTable.insertColumn(ixColDispItem, attrTEMPDispItem);
    }

    // Source column
    if (attrSource == null)
    {
      String strName = "SOURCE";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "Source");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(4)); // String
      model.putProperty("-16009", bundle.getString("KFWz001510"));
      model.putProperty("-16006", new Integer(32));
      model.putProperty("-16026", new Boolean(false));

      try
      {
        attrSource = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrSource != null)
    {
      transformTable.insertColumn(ixColOrigin1, attrSource);
    }

    // Impact column
    if (attrImpact == null)
    {
      String strName = "IMPACT";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "Impact");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(4)); // String
      model.putProperty("-16009", bundle.getString("KFWz001511"));
      model.putProperty("-16006", new Integer(32));
      model.putProperty("-16026", new Boolean(false));

      try
      {
        attrImpact = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrImpact != null)
    {
      transformTable.insertColumn(ixColImpact, attrImpact);
    }

    // Global time column
    if (attrTEMPGlobalTime != null)
    {
      attrTEMPGlobalTime.putProperty("-16009", bundle.getString("KFWz001512"));
      attrTEMPGlobalTime.putProperty("-16006", new Integer(28));
      transformTable.insertColumn(ixColGlobalTime, attrTEMPGlobalTime);
    }

    // Age column
    if (attrAge == null)
    {
      String strName = "AGE";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "Age");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(2)); // Integer
      model.putProperty("-16009", bundle.getString("KFWz001513"));
      model.putProperty("-16006", new Integer(28));
      model.putProperty("-16026", new Boolean(false));
      // The age column carries an extra property set whose TYPE entry is kfw.Age, attached under
      // its own key.
      PropertySet ageType = new PropertySet();
      ageType.putProperty("TYPE", "kfw.Age");
      model.putProperty("-16016A", ageType);

      try
      {
        attrAge = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrAge != null)
    {
      transformTable.insertColumn(ixColAge, attrAge);
    }

    // Message column
    if (attrMessage == null)
    {
      String strName = "MESSAGE";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "Message");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(4)); // String
      model.putProperty("-16009", bundle.getString("KFWz001514"));
      model.putProperty("-16006", new Integer(64));
      model.putProperty("-16016D", new Integer(48));
      model.putProperty("-16026", new Boolean(true));

      try
      {
        attrMessage = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrMessage != null)
    {
      transformTable.insertColumn(ixColMessage, attrMessage);
    }

    // Event Id column
    if (attrEventID == null)
    {
      String strName = "EVENTID";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "EventID");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(2)); // Integer
      model.putProperty("-16009", bundle.getString("KFWz001516"));
      model.putProperty("-16006", new Integer(12));
      model.putProperty("-16011", new Long(2)); // Integer
      model.putProperty("-16026", new Boolean(true));

      try
      {
        attrEventID = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrEventID != null)
    {
      transformTable.insertColumn(ixColEventID, attrEventID);
    }

    // StateName column
    if (attrStateName == null)
    {
      String strName = "STATENAME";
      strModelName = strDomain + "." + strName;
      PBasedModel model = new PBasedModel(strModelName, strScopeName,
                                          "StateName");
      model.putProperty("-16002", strDomain);
      model.putProperty("-16000", strDomain);
      model.putProperty("-16003", strName);
      model.putProperty("-16005", Long.valueOf(4)); // String
      model.putProperty("-16006", new Integer(32));
      model.putProperty("-16009", bundle.getString("KFWz001517"));
      model.putProperty("-16026", new Boolean(true));

      try
      {
        attrStateName = (Attribute) Attribute.make(model);
      }
      catch (InvalidObjException io)
      {
      }
      catch (Exception ex)
      {
      }
    }
    if (attrStateName != null)
    {
      transformTable.insertColumn(ixColStateName, attrStateName);
    }


    // Source column 0 holds the raw delta status. It is kept as a second status column at
    // ixColStatus2, after all the computed columns.
    if (attrTEMPStatus != null)
    {
      // Status 2 column
      attrTEMPStatus.putProperty("-16009", bundle.getString("KFWz001518"));
      attrTEMPStatus.putProperty("-16006", new Integer(28));
      attrTEMPStatus.putProperty("-16026", new Boolean(true));
      transformTable.insertColumn(ixColStatus2, attrTEMPStatus);
    }

    // Source column 3, the origin node, becomes the second origin column. Origin 1 is filled per
    // row with the same value.
    if (attrTEMPOrigin != null)
    {
      // Origin 2 column
      attrTEMPOrigin.putProperty("-16009", bundle.getString("KFWz001519"));
      attrTEMPOrigin.putProperty("-16006", new Integer(32));
      attrTEMPOrigin.putProperty("-16026", new Boolean(true));
      transformTable.insertColumn(ixColOrigin2, attrTEMPOrigin);
    }

    if (attrTEMPLocalTime != null)
    {
      // LocalTime column
      attrTEMPLocalTime.putProperty("-16009", bundle.getString("KFWz001521"));
      attrTEMPLocalTime.putProperty("-16006", new Integer(28));
      transformTable.insertColumn(ixColLocalTime, attrTEMPLocalTime);
    }

    if (attrTEMPOriginNode != null)
    {
      // Origin Node column
      attrTEMPOriginNode.putProperty("-16009", bundle.getString("KFWz001522"));
      attrTEMPOriginNode.putProperty("-16026", new Boolean(true));
      transformTable.insertColumn(ixColOriginHub, attrTEMPOriginNode);
    }

    if (attrTEMPNote != null)
    {
      // Note column
      attrTEMPNote.putProperty("-16009", bundle.getString("KFWz001524"));
      transformTable.insertColumn(ixColNote, attrTEMPNote);
    }
  }

  /**
   * Sets the row key to origin node, situation name and atomize value, in that order. The list is
   * replaced rather than extended. For example, properties n1, Sit1 and disk give the key
   * "n1+Sit1+disk".
   */
  public void setDefaultKeyDefinition()
  {
    keyDefinition = new PBasedList();
    keyDefinition.pushBack(ISITSTSH_ORIGINNODE);
    keyDefinition.pushBack(ISITSTSH_SITNAME);
    keyDefinition.pushBack(ISITSTSH_ATOMIZE);
  }

  /**
   * A null model is ignored, and the model must be a PBasedTable. The model is transformed unless
   * it already carries the transformed flag. A fresh delta table is then built and, unless the
   * model's -1021 property is "REPORT", its rows are merged into the open events. The property
   * must be present, because its value is cast and compared directly. The superclass receives
   * deltaModel, not the full table.
   */
  public void setModel(PBasedModel model)
  {
    if (model == null)
    {
      return;
    }
    synchronized (getContextLock())
    {
      PBasedTable modelTable = null;
      // A table returned by transformTable is flagged "Y" by setModelTransformed, so passing it
      // back in does not transform it a second time.
      if (isModelTransformed(model))
      {
        modelTable = (PBasedTable) model;
      }
      else
      {
        modelTable = transformTable((PBasedTable) model, null, null, true);
      }

      // The delta table starts empty on each setModel call, so afterwards it holds only the rows
      // this call added or removed.
      initializeDeltaModel(modelTable);
      // The open-event hashtable is created only once, so events survive from one setModel call to
      // the next. 250 is only its initial capacity.
      if (eventsNonClosed == null)
      {
        eventsNonClosed = new Hashtable(250);
      }
      if (!((String) model.getProperty("-1021")).equals("REPORT"))
      {
        int iRowCount = modelTable.getRowCount();
        if (iRowCount > 0)
        {
          updateModel(modelTable, iRowCount);
        }
      }
      super.setModel(deltaModel);

      // Only the first setModel call starts the timer; a timer that is already running is left
      // alone.
      if (agingTimer == null)
      {
        startAgingTimer();
      }
    }
  }

  /**
   * getAllRows empties the delta table here before refilling it with every open row.
   */
  private void clearDeltaModel()
  {
    if (deltaModel != null)
    {
      deltaModel.clear();
    }
  }

  /**
   * Empties the open events but keeps the same Hashtable object. cleanup, by contrast, sets the
   * field to null.
   */
  protected void clearHashtable()
  {
    if (eventsNonClosed != null)
    {
      eventsNonClosed.clear();
    }
  }

  /**
   * Takes its type, scope and columns from modelTable and starts with an empty DList, so it holds
   * no rows until updateDeltaModel or getAllRows adds them.
   */
  private void initializeDeltaModel(PBasedTable modelTable)
  {
    deltaModel = new PBasedTable(modelTable.getProperty("-1020"),
                                 (String) modelTable.getProperty("-1021"),
                                 modelTable.getColumns(),
                                 new DList());
  }

  /**
   * Created lazily by startAgingTimer and set back to null by stopAgingTimer, so each restart gets
   * a new listener.
   */
  private transient ActionListener agingActionListener = null;
  /**
   * Period in seconds; startAgingTimer multiplies it by 1000, giving 60000 ms.
   */
  private transient int agingTimePeriod = 60;

  /**
   * Stops and replaces any running timer. Starting the new timer is posted to the Swing event
   * thread through invokeLater.
   */
  public void startAgingTimer()
  {
    if (agingTimer != null)
    {
      stopAgingTimer();
      agingTimer = null;
    }

    if (agingActionListener == null)
    {
      agingActionListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          agingTimerFired();
        }
      };
    }

    // With the 60-second period this fires every 60000 ms. A Swing Timer repeats by default and
    // delivers actionPerformed on the event thread.
    agingTimer = new javax.swing.Timer(agingTimePeriod * 1000,
                                       agingActionListener);

    // The Runnable captures this local copy, so it starts the timer made here even if agingTimer
    // has been replaced before the Runnable runs.
    final javax.swing.Timer ageTimer = agingTimer;
    SwingUtilities.invokeLater(new Runnable()
                       {
                         public void run()
                         {
                           ageTimer.start();
                         }
                       });
  }

  /**
   * agingTimer must not be null here, or the first call throws NullPointerException; cleanup
   * checks it first. The listener is detached and cleared so that startAgingTimer builds a fresh
   * one.
   */
  public void stopAgingTimer()
  {
    agingTimer.stop();

    if (agingActionListener != null)
    {
      agingTimer.removeActionListener(agingActionListener);
      agingActionListener = null;
    }

    agingTimer = null;
  }

  /**
   * Runs on each timer tick while holding the context lock. Each EventConsoleAdapter ages its own
   * rows first, and then the age cell of each open row is recomputed from its global timestamp.
   */
  public void agingTimerFired()
  {
    synchronized (getContextLock())
    {
      Enumeration e = getAdapters();
      if (e != null)
      {
        while (e.hasMoreElements())
        {
          Adapter adapter = (Adapter) e.nextElement();
          if (adapter instanceof EventConsoleAdapter)
          {
            EventConsoleAdapter ecad =
                (EventConsoleAdapter) adapter;
            ecad.agingTimerFired();
          }
        }
      }

      if (eventsNonClosed != null)
      {
        Enumeration ex = eventsNonClosed.elements();
        while (ex.hasMoreElements())
        {
          PBasedArray arr = (PBasedArray) ex.nextElement();
          if (arr != null)
          {
            // A row with no delta status property is skipped, just like an N row.
            String strDeltaStat = (String) arr.getProperty(ISITSTSH_DELTASTAT);

            // rows with status N keep their age
            if (strDeltaStat != null && strDeltaStat.length() != 0)
            {
              if (!strDeltaStat.equals("N"))
              {
                updateAge(arr);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Posts the refresh to the Swing event thread. Every registered adapter must be a
   * PresentationAdapter, because the cast below is not checked.
   */
  public void requestAdapterComponentUpdateFromModel()
  {
    SwingUtilities.invokeLater(new Runnable()
                       {
                         public void run()
                         {
                           Enumeration e = getAdapters();
                           if (e != null)
                           {
                             while (e.hasMoreElements())
                             {
                               PresentationAdapter adapter = (PresentationAdapter) e.nextElement();
                               adapter.updateComponentFromModel();
                             }
                           }
                         }
                       });
  }

  /**
   * Inputs that are not PBasedSequence are ignored. The per-context counter is incremented before
   * use, so the first row gets 1, the next 2, and so on. The counter is never reset while this
   * context exists.
   */
  public String assignNewRowUID(Sequence seq)
  {
    String strUID = null;
    if (seq != null && seq instanceof PBasedSequence)
    {
      PBasedSequence obj = (PBasedSequence) seq;
      rowUID++;

      Integer uid = new Integer(rowUID);
      // set user-friendly row UID (to be shown in the table)
      obj.put(ixColEventID, uid);
      // set actual row UID (to be kept in hidden property)
      obj.putProperty("-13026", uid);
    }
    return strUID;
  }

  /**
   * Reuses an existing UID: the event-id cell and the hidden UID property both take uid, and the
   * previous hidden value, possibly null, is returned. A null uid or one below -1 changes nothing
   * and returns null; -1 itself is accepted.
   */
  public Integer assignRowUID(Sequence obj, Integer uid)
  {
    Integer oldUID = null;
    if (obj != null && uid != null && uid.intValue() >= -1 &&
        obj instanceof PBasedSequence)
    {
      PBasedSequence seq = (PBasedSequence) obj;

      oldUID = (Integer) seq.getProperty("-13026");
      seq.put(ixColEventID, uid);
      seq.putProperty("-13026", uid);
    }
    return oldUID;
  }

  /**
   * Every call fills and returns the same transformTable object. The first call builds its columns
   * from pb, and later calls clear its rows first, so a table returned earlier is emptied by the
   * next call. Each output row is a new PBasedArray, so rows already stored in eventsNonClosed
   * remain as they were. A null pb returns the current table, which is null before the first call.
   */
  public PBasedTable transformTable(PBasedTable pb, MappedEvent anEvent,
                                    String strRowKey, boolean bAsync)
  {
    if (pb != null)
    {
      synchronized (getContextLock())
      {
        if ( transformTable == null )
             createTransformTable( pb );
        else
             transformTable.clear();

        // Get State Name, which is needed to know how to turn the state into an image
        MappedEvent anEventTemp = anEvent;
        // Without an explicit event, the MappedEvent stored on the source table under -1025 is
        // used, if there is one.
        if ( anEventTemp == null )
        {
          anEventTemp = (MappedEvent)pb.getProperty("-1025");
        }

        // Local variable for rows in table
        PBasedArray row;
        int i, iRowCount;

        iRowCount = pb.getRowCount();

        // Status text cell
        LinearCell statusCell = null;

        // Fixed source positions, the same eight columns that createTransformTable copied: 0 delta
        // status, 1 situation name, 2 atomize, 3 origin node, 4 and 5 timestamps, 6 node, 7 type.
        int iColDeltaStat = 0;
        int iColSitName = 1;
        int iColAtomize = 2;
        int iColOriginNode = 3;
        int iColGlobalTime = 4;
        int iColLocalTime = 5;
        int iColNode = 6;
        int iColType = 7;

        for (i = 0; i < iRowCount; i++)
        {
          row = (PBasedArray) pb.getRow(i);
          PBasedArray rowNew = new PBasedArray();
          // Cells go in ascending ixCol order. Computed columns get "" placeholders here and are
          // overwritten with put below once the status is known.
          rowNew.insert( ixColStatus1, "" );
          Object objTemp = pb.getCell( i, iColSitName );
          if ( objTemp != null )
            rowNew.insert( ixColSitName, objTemp );
          objTemp = pb.getCell( i, iColAtomize );
          if ( objTemp != null )
            rowNew.insert( ixColDispItem, objTemp );
          rowNew.insert( ixColOrigin1, "" );
          rowNew.insert( ixColImpact, "" );
          objTemp = pb.getCell( i, iColGlobalTime );
          if ( objTemp != null )
            rowNew.insert( ixColGlobalTime, objTemp );
          rowNew.insert( ixColAge, "" );
          rowNew.insert( ixColMessage, "" );
          rowNew.insert( ixColEventID, "" );
          rowNew.insert( ixColStateName, "" );
          objTemp = pb.getCell( i, iColDeltaStat );
          if ( objTemp != null )
            rowNew.insert( ixColStatus2, objTemp );
          objTemp = pb.getCell( i, iColOriginNode );
          if ( objTemp != null )
            rowNew.insert( ixColOrigin2, objTemp );
          objTemp = pb.getCell( i, iColLocalTime );
          if ( objTemp != null )
            rowNew.insert( ixColLocalTime, objTemp );
          objTemp = pb.getCell( i, iColNode );
          if ( objTemp != null )
            rowNew.insert( ixColOriginHub, objTemp );
          objTemp = pb.getCell( i, iColType );
          if ( objTemp != null )
          {
            // Add expand-specific information
            rowNew.insert( ixColNote, objTemp );
            // The type cell must be an Integer; only the value 1 marks the row expandable, and
            // every row starts collapsed.
            rowNew.putProperty( "EVENTCONSOLE_EXPANDABLE", new Boolean(((Integer)objTemp).intValue() == 1) );
            rowNew.putProperty( "EVENTCONSOLE_ISEXPANDED", new Boolean(false) );
          }

          // Get the actual status
          String rValue = (String)pb.getCell( i, iColDeltaStat );


          // Get the possibly mapped status
          String rValueMapped = mapSituationStatus(rValue);


          String sitName = (String)pb.getCell(i,iColSitName);

          // Determine if we should suppress the status column
          boolean bSuppressStatusColumn = false;
          // A row whose mapped status is null is dropped and never added to the output table. With
          // the base mapSituationStatus, that means a null delta status.
          if ( rValueMapped != null )
          {
            // Set the basic background/foreground based on the severity of event
            if (anEventTemp == null)
              statusCell = new LinearCell(rValueMapped);
            else
            {
              // The target name is the event's state name plus "_Event"; a state named Critical,
              // for example, gives Critical_Event.
              String strTarget = anEventTemp.stateName + "_Event";
              statusCell = new LinearCell(rValueMapped,strTarget);
              // Statuses A, E and F also pass the raw status letter to the cell as an icon
              // augmenter.
              if ( rValue.equals("A") || rValue.equals("E") ||
                   rValue.equals("F") )
                 statusCell.setCellIconAugmenter( rValue );

              // Status N suppresses the status column. N, D and P rows get the default colours and
              // lose expandability. X keeps default colours but stays expandable. Any other status
              // takes the colours of its state's threshold, or of ThresholdMap.defThreshold when
              // none is mapped, in bold.
              bSuppressStatusColumn = rValue.equals("N");
              boolean bIsClosed = rValue.equals("D");
              boolean bIsPhantom = rValue.equals("P");
              boolean bIsStatusX = rValue.equals("X");

              if ( !bSuppressStatusColumn && !bIsClosed && !bIsPhantom )
              {
                if ( bIsStatusX )
                {
                  statusCell.setCellBackground(LinearCell.cellDefaultBackground);
                  statusCell.setCellForeground(LinearCell.cellDefaultForeground);
                  statusCell.setCellFont(LinearCell.cellDefaultFont);
                }
                else
                {
                  // Take the background and foreground from the threshold of the state
                  String strMask = anEventTemp.stateName;
                  Threshold threshold =
                      ThresholdMap.getThreshold(strMask);
                  if (threshold == null)
                  {
                    threshold =
                        ThresholdMap.defThreshold;
                  }
                  statusCell.setCellBackground(threshold.backgroundColor());
                  statusCell.setCellForeground(threshold.foregroundColor());
                  statusCell.setCellFont(LinearCell.cellDefaultBoldFont);
                }
              }
              else
              {
                // New, closed and phantom rows cannot be expanded
                rowNew.putProperty( "EVENTCONSOLE_EXPANDABLE", Boolean.FALSE );
                statusCell.setCellBackground(LinearCell.cellDefaultBackground);
                statusCell.setCellForeground(LinearCell.cellDefaultForeground);
                statusCell.setCellFont(LinearCell.cellDefaultFont);
              }
            }
            rowNew.put(ixColStatus1, statusCell);

            String originNode = (String) pb.getCell(i, iColOriginNode);
            rowNew.put(ixColOrigin1, originNode);

            // Set the object in the impact column
            Array impact = anEventTemp == null ? null : (Array) anEventTemp.data;
            // With no event the impact array is null, so getImpactTree returns null and the impact
            // cell holds null.
            EventConsoleImpactTreeModel entry = getImpactTree(impact, bSuppressStatusColumn);
            rowNew.put(ixColImpact, entry);

            if (anEventTemp != null)
              rowNew.put(ixColStateName, anEventTemp.stateName);

            String atomName = (String) pb.getCell(i, iColAtomize);
            String cmsHub = (String) pb.getCell(i, iColNode);
            String tstampGlobal = (String) pb.getCell(i, iColGlobalTime);
            String tstampLocal = (String) pb.getCell(i, iColLocalTime);
            Integer crossSubOrigins = (Integer) pb.getCell(i, iColType);


            // With these defaults, composeKey renders a missing atomize value as an empty part. A
            // missing origin node, which gets no default, would appear as the text null.
            if (atomName == null)
              atomName = "";
            if (cmsHub == null)
              cmsHub = "";

            // Add the row to the table
            transformTable.addRow( rowNew );

            // Set the age
            if( bSuppressStatusColumn == false )
            {
              updateAge( rowNew );
            }
            else
            {
              // N rows get Integer.MIN_VALUE instead of a computed age, and agingTimerFired also
              // never ages N rows.
              transformTable.setCell(i,ixColAge, new Integer(Integer.MIN_VALUE));
            }

            // The raw source values are copied into properties so that composeKey, removeAtomized
            // and getExpandRows can read them without depending on the column layout.
            rowNew.putProperty("-2003", sitName);
            rowNew.putProperty(ISITSTSH_SITNAME, sitName);
            rowNew.putProperty(ISITSTSH_ORIGINNODE, originNode);
            rowNew.putProperty(ISITSTSH_ATOMIZE, atomName);
            rowNew.putProperty(ISITSTSH_DELTASTAT, rValue);
            rowNew.putProperty(ISITSTSH_NODE, cmsHub);
            rowNew.putProperty(ISITSTSH_GBLTMSTMP, tstampGlobal);
            rowNew.putProperty(ISITSTSH_LCLTMSTMP, tstampLocal);
            rowNew.putProperty(ISITSTSH_TYPE, crossSubOrigins);

            // Severity is -1 when there is no event. Otherwise it is stored as an Integer and as
            // text, together with the state name and the event itself.
            if (anEventTemp == null)
            {
              rowNew.putProperty("-4275", new Integer(-1));
            }
            else
            {
              rowNew.putProperty("-4275",
                                 new Integer(anEventTemp.severity));

              rowNew.putProperty("-16505",
                                 Integer.toString(anEventTemp.severity));

              rowNew.putProperty("-16504",
                                 anEventTemp.stateName);

              rowNew.putProperty("-1025", anEventTemp);
            }

            // Set the row key
            if (strRowKey != null)
            {
              rowNew.putProperty("-13027", strRowKey);
            }
          }
        } // end of for ( index )

        // Set the internal model to be transformed
        setModelTransformed(transformTable, true);
      }  //END OF SYNCHRONIZED
    }
    return transformTable;
  }


  // Create the aggregated event information in the format which the table will use
  public EventConsoleImpactTreeModel
      getImpactTree(Array data, boolean bSuppressColumn)
  {
    EventConsoleImpactTreeModel model = null;
    if (data != null)
    {
      Array arrayRoot = (Array) data.at(0);
      String cause = (String) arrayRoot.at(3);
      String imp = (String) arrayRoot.at(4);
      String dispItem = (String) arrayRoot.at(2);
      EventConsoleImpactTreeNode root = new
          EventConsoleImpactTreeNode(imp, cause, dispItem, data);
      model = new EventConsoleImpactTreeModel(root);
      JTree tree = new JTree();
      tree.setRootVisible(false);
      tree.setModel(model);
    }
    return model;
  }

  /**
   * Converts the hub delta from seconds to milliseconds. If CNPGlobalAppContext throws
   * IllegalStateException, Integer.MAX_VALUE ms, about 24.8 days, is returned instead. getAge then
   * reports 0 for any event younger than that.
   */
  public int getHubDelta()
  {
    try
    {
      return CNPGlobalAppContext.getHUBDelta() * 1000;
    }
    catch (IllegalStateException e)
    {
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Computes now minus (event time plus hub delta), in ms, and divides by 60000 with integer
   * truncation; negative results clamp to 0. For example, an event at 10:00:00 with a 30000 ms
   * delta, checked at 10:05:00, gives 270000 ms, which is 4 minutes.
   */
  public int getAge(String timeString, int iHUBDelta)
  {
    Calendar cc = FW_Utility.calendarFromCTTimeStamp(timeString, false);
    Date dtCal;
    Date dtNow = Calendar.getInstance().getTime();
    long lngNow = dtNow.getTime();
    dtCal = cc.getTime();
    long lngCal = dtCal.getTime();

    // age in minutes, the event time being shifted by the hub delta
    long age = 0;
    int ageInMinutes = 0;
    age = lngNow - (lngCal + iHUBDelta);   // in milliseconds
    ageInMinutes = (int) (age / (1000 * 60));
    if (ageInMinutes < 0)
    {
      return 0;
    }
    else
      return ageInMinutes;
  }

  /**
   * Ignores null. Reads the global timestamp from the row's ixColGlobalTime cell, which must hold
   * a String, and writes the age in minutes as an Integer into the age cell.
   */
  public void updateAge(PBasedArray arrRow)
  {
    if (arrRow != null)
    {
      int delta = getHubDelta();
      int num = getAge((String) arrRow.at(ixColGlobalTime), delta);
      arrRow.put(ixColAge, new Integer(num));
    }
  }

  /**
   * Identity mapping. transformTable drops any row for which this returns null.
   */
  public String mapSituationStatus(String incomingStatus)
  {
    return incomingStatus;
  }

  public String transformOriginNode(String strOriginNode)
  {
    return strOriginNode;
  }

  public String transformImpactNode(String strImpactNode)
  {
    return strImpactNode;
  }

  public String transformSituationName(String strSitName)
  {
    return strSitName;
  }

  /**
   * Returns the situation name unchanged and ignores the display item.
   */
  public String transformSituationNameAndDisplayItem(String strSitName,
      String strDispItem)
  {
    return strSitName;
  }

  /**
   * For each property name in keyDefinition, in order, reads that property from seq, which must be
   * a PBasedArray, and joins the values with "+". String.valueOf turns a missing value into
   * "null". Null seq or a null keyDefinition gives null, and an empty list gives "".
   */
  public String composeKey(Sequence seq)
  {
    String strKey = null;
    Object objectTemp = null;
    if (seq != null)
    {
      StringBuffer buf = new StringBuffer();
      if (keyDefinition != null)
      {
        for (Enumeration e = keyDefinition.elements(); e.hasMoreElements(); )
        {
          String strProperty = (String) e.nextElement();
          objectTemp = ((PBasedArray) seq).getProperty(strProperty);
          String strTemp = String.valueOf(objectTemp);
          if (buf.length() > 0)
          {
            buf.append(PLUS);
          }
          buf.append(strTemp);
        }
        strKey = buf.toString();
      }
    }
    return strKey;
  }

  /**
   * Acts only while the request has no result and this context has not yet started. Option 1
   * restores on a KeyedContextRestoreThread, and any other value restores on the calling thread.
   */
  public void restoreModel(PBasedRequest modelRequest, int iOption)
  {
    if (modelRequest.getResult() == null && started == false)
    {
      // option 1 restores on a separate thread
      if (iOption == 1)
      {
        new KeyedContextRestoreThread(this, modelRequest).start();
      }
      else
      {
        restoreModel(modelRequest);
      }
    }
  }

  /**
   * Calls the superclass's two-argument version directly, with option 0, so this class's guard is
   * not re-entered; started is set only after that call returns.
   */
  protected void restoreModel(PBasedRequest modelRequest)
  {
    super.restoreModel(modelRequest, 0);
    started = true;
  }

  /**
   * The clone gets the same property set and, through setEvents, the same eventsNonClosed
   * Hashtable object, so the two contexts share open events. Any failure cleans up the partly
   * built clone and throws CloneNotSupportedException with this class's name.
   */
  public Object cloneDeep() throws CloneNotSupportedException
  {
    KeyedContext newCX;

    newCX = null;

    newCX = new KeyedContext();
    try
    {
      newCX.initialize((MutablePBased) getProperties());

      newCX.setEvents(getEvents());
    }
    catch (Exception e)
    {
      if (newCX != null)
      {
        newCX.cleanup();
        newCX = null;
      }
      throw new CloneNotSupportedException(getClass().getName());
    }
    return newCX;

  }

  /**
   * Only the exact string "Y" under -20003 counts as transformed; a null model or any other value
   * gives false.
   */
  public boolean isModelTransformed(PBasedModel model)
  {
    boolean bTransformed = false;
    if (model != null)
    {
      String strTransformed = (String)
                              model.getProperty("-20003");
      if (strTransformed != null && strTransformed.equals("Y"))
      {
        bTransformed = true;
      }
    }
    return bTransformed;
  }

  public void setModelTransformed(PBasedModel model, boolean bTransformed)
  {
    if (model != null)
    {
      if (bTransformed)
        model.putProperty("-20003", "Y");
      else
        model.putProperty("-20003", "N");
    }
  }

  /**
   * Stops the timer if one is running, then clears and drops the events hashtable. A clone sharing
   * that same Hashtable sees it emptied.
   */
  public void cleanup()
  {
    if (agingTimer != null)
      stopAgingTimer();

    if (eventsNonClosed != null)
    {
      eventsNonClosed.clear();
      eventsNonClosed = null;
    }

    super.cleanup();
  }

  /**
   * Restoring is allowed only while there is no events hashtable.
   */
  protected boolean canModelBeRestored()
  {
    boolean bCanBeRestored = false;
    if (getEvents() == null)
      bCanBeRestored = true;
    return bCanBeRestored;
  }

  /**
   * Only KeyedTableAdapter instances may be dropped onto this context; null gives false.
   */
  public boolean isAdapterOkForDrop(Adapter adapter)
  {
    boolean bOk = false;
    if (adapter != null)
    {
      if (adapter instanceof KeyedTableAdapter)
      {
        bOk = true;
      }
    }
    return bOk;
  }

  /**
   * Any exception from the superclass becomes a null return, so callers must check for null.
   */
  protected PBasedRequest createModelRequest() throws InvalidObjException
  {
    PBasedRequest modelRequest = null;
    try
    {
      modelRequest = super.createModelRequest();
    }
    catch (Exception e)
    {
      modelRequest = null;
    }
    return modelRequest;
  }

  public void adapterActivated(Adapter adp)
  {
  }

  public void adapterDeactivated(Adapter adp)
  {
  }

  /**
   * The argument must be a PBasedArray. Returns the hidden UID, or null if none has been assigned.
   */
  public Integer getRowUID(Sequence ob)
  {
    PBasedArray obj = (PBasedArray) ob;
    return (Integer) obj.getProperty("-13026");
  }

  /**
   * Counts open events, keyed by composeKey, and returns 0 before setModel has created the table.
   */
  public int getTotalEventCount()
  {
    int iCount = 0;
    if (eventsNonClosed != null)
    {
      iCount = eventsNonClosed.size();
    }
    return iCount;
  }

  /**
   * Reads the duplicate count stored under -13025 and returns 0 for a null object or a missing
   * value.
   */
  public static int getDuplicatesCount(PBased pbased)
  {
    int iCount = 0;
    if (pbased != null)
    {
      Integer duplicates = (Integer) pbased.getProperty("-13025");
      if (duplicates != null)
      {
        iCount = duplicates.intValue();
      }
    }
    return iCount;
  }

  /**
   * The model's -1029 property is the parent row. A REPORT request for zkfw.ISITSTSH_PURE,
   * constrained by the parent's situation name, atomize value and origin node, fetches the
   * history. That history is transformed with the parent's event, trimmed, and copied into a new
   * table. A missing parent or a result that is not a table gives null. Any exception returns
   * whatever expandTable holds so far.
   */
  public PBasedTable getExpandRows(PBasedModel model)
  {
    PBasedArray parentRow = (PBasedArray) model.getProperty("-1029");
    PBasedTable expandTable = null;
    if (parentRow != null)
    {
      Integer parentUID = (Integer) parentRow.getProperty("-13026");
      String strSitName = (String) parentRow.getProperty(ISITSTSH_SITNAME);
      String strAtomize = (String) parentRow.getProperty(ISITSTSH_ATOMIZE);
      String strOriginNode = (String) parentRow.getProperty(ISITSTSH_ORIGINNODE);
      String strGlobalTime = (String) parentRow.getProperty(ISITSTSH_GBLTMSTMP);
      Object parentEvent = parentRow.getProperty("-1025");
      try
      {
        PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_PURE");
        PropertySet constraints = new PropertySet();
        constraints.putProperty("SITNAME", strSitName);
        constraints.putProperty("ATOMIZE", strAtomize);
        constraints.putProperty("ORIGINNODE", strOriginNode);
        request.addConstraints(constraints);
        request.execute();
        Object result = request.getResult();
        if (result instanceof PBasedTable)
        {
          PBasedTable historyTable = transformTable((PBasedTable) result, (MappedEvent) parentEvent, null, true);
          int iRowCount = historyTable.getRowCount();
          PBasedArray arr = null;
          // Walking from the end, A, E and F rows are removed. Other rows stay only if they are
          // older than the parent. The first P, S or N row met is removed together with every row
          // before it. For example, statuses Y, N, Y, A, Y keep at most the rows at indices 2 and
          // 4. A row with no delta status throws NullPointerException, and the catch turns that
          // into a null result.
          int i = iRowCount - 1;
          // Walk back from the last row; everything from the last P, S or N row on is dropped
          while (i >= 0)
          {
            arr = (PBasedArray) historyTable.getRow(i);
            String strDeltaStat = (String) arr.getProperty(ISITSTSH_DELTASTAT);
            if (!strDeltaStat.equals("P") && !strDeltaStat.equals("S") && !strDeltaStat.equals("N"))
            {
              if (!strDeltaStat.equals("A") && !strDeltaStat.equals("E") && !strDeltaStat.equals("F"))
              {
                // keep only rows older than the parent row
                String strRowTime = (String) historyTable.getCell(i, ixColGlobalTime);
                Calendar parentTime = FW_Utility.calendarFromCTTimeStamp(strGlobalTime, true);
                if (!FW_Utility.calendarFromCTTimeStamp(strRowTime, true).before(parentTime))
                {
                  historyTable.remove(i, i, arr);
                }
              }
              else
              {
                historyTable.remove(i, i, arr);
              }
              i--;
              continue;
            }
            for (int j = i; j >= 0; j--)
            {
              arr = (PBasedArray) historyTable.getRow(j);
              historyTable.remove(j, j, arr);
            }
            break;
          }
          if (historyTable != null)
          {
            // A separate table is built here because historyTable is the shared transformTable,
            // whose rows the next transformTable call clears.
            expandTable = new PBasedTable(historyTable.getProperty("-1020"),
                                          (String) historyTable.getProperty("-1021"),
                                          historyTable.getColumns(),
                                          new DList());
            int iExpandCount = historyTable.getRowCount();
            for (int j = 0; j < iExpandCount; j++)
            {
              PBasedArray expandRow = (PBasedArray) historyTable.getRow(j);
              expandRow.putProperty("EVENTCONSOLE_EXPANDPARENT", parentUID);
              // Each history row gets its key from its own properties and a fresh UID from the
              // shared counter. It is tagged with the parent's UID and is never expandable.
              expandRow.putProperty("-13022", composeKey(expandRow));
              expandRow.putProperty("EVENTCONSOLE_EXPANDABLE", new Boolean(false));
              expandRow.removeProperty("EVENTCONSOLE_ISEXPANDED");
              expandRow.removeProperty("EVENTCONSOLE_EXPANDEDCOUNT");
              assignNewRowUID(expandRow);
              expandTable.addRow(expandRow);
            }
          }
          return expandTable;
        }
      }
      catch (Exception e)
      {
      }
    }
    return expandTable;
  }

  // walks the table without producing any output
  public void dumpTable(String strTitle, PBasedTable table)
  {
    if (strTitle != null && strTitle.length() > 0)
    {
    }
    if (table == null)
    {
      return;
    }
    int iRowCount = table.getRowCount();
    int iColumnCount = table.getColumnCount();
    for (int i = 0; i < iRowCount; i++)
    {
      if ((String) ((PBasedArray) table.getRow(i)).getProperty("-13022") == null)
      {
      }
      for (int j = 0; j < iColumnCount; j++)
      {
        table.getCell(i, j);
      }
    }
  }

  /**
   * Supplies the localized column titles that createTransformTable reads.
   */
  private transient Bundle bundle = KfwBundle.getBundle();

  private static final int MAX_COLUMNS = 14;
  /**
   * Property names under which transformTable stores raw source values on each row. The first
   * three form the default row key.
   */
  public static final String ISITSTSH_SITNAME = "ISITSTSH.SITNAME";
  public static final String ISITSTSH_ORIGINNODE = "ISITSTSH.ORIGINNODE";
  public static final String ISITSTSH_ATOMIZE = "ISITSTSH.ATOMIZE";
  public static final String ISITSTSH_NODE = "ISITSTSH.NODE";
  public static final String ISITSTSH_DELTASTAT = "ISITSTSH.DELTASTAT";
  public static final String ISITSTSH_GBLTMSTMP = "ISITSTSH.GBLTMSTMP";
  public static final String ISITSTSH_LCLTMSTMP = "ISITSTSH.LCLTMSTMP";
  public static final String ISITSTSH_TYPE = "ISITSTSH.TYPE";

  /**
   * Output column positions, inserted in ascending order by createTransformTable and
   * transformTable. ixColEventID receives row UIDs, and ixColGlobalTime and ixColAge are read and
   * written by the aging code.
   */
  public transient int ixColStatus1 = 0;
  public transient int ixColSitName = 1;
  public transient int ixColDispItem = 2;
  public transient int ixColOrigin1 = 3;
  public transient int ixColImpact = 4;
  public transient int ixColGlobalTime = 5;
  public transient int ixColAge = 6;
  public transient int ixColMessage = 7;
  public transient int ixColEventID = 8;
  public transient int ixColStateName = 9;
  public transient int ixColStatus2 = 10;
  public transient int ixColOrigin2 = 11;
  public transient int ixColLocalTime = 12;
  public transient int ixColOriginHub = 13;
  public transient int ixColNote = 14;

  /**
   * Computed column attributes, built once by createTransformTable and reused while this context
   * exists.
   */
  public transient Attribute attrStatus = null;
  public transient Attribute attrMessage = null;
  public transient Attribute attrSource = null;
  public transient Attribute attrImpact = null;
  public transient Attribute attrGlobalTime = null;
  public transient Attribute attrAge = null;
  public transient Attribute attrSitName = null;
  public transient Attribute attrDispItem = null;
  public transient Attribute attrEventID = null;
  public transient Attribute attrStateName = null;
  public transient Attribute attrDeltaStat = null;
  public transient Attribute attrOriginNode = null;
  public transient Attribute attrLocalTime = null;
  public transient Attribute attrCMSHub = null;
  public transient Attribute attrEventType = null;

  private static int maxRows = 50;
  /**
   * Set by restoreModel(PBasedRequest). Once true, restoreModel(PBasedRequest, int) does nothing.
   */
  private transient boolean started = false;

  /**
   * Names of the row properties whose values composeKey joins into the row key.
   */
  protected PBasedList keyDefinition;
  private Timer agingTimer = null;

  /**
   * Last UID handed out by assignNewRowUID; it starts at 0, so the first row gets 1.
   */
  private transient int rowUID = 0;
  /**
   * Reused output table of transformTable, emptied at the start of each later call.
   */
  private PBasedTable transformTable = null;
  /**
   * Rows changed since the last setModel. Removals are flagged under -1017 and pushed to the
   * front, additions are appended; getAllRows refills it with every open row.
   */
  private PBasedTable deltaModel = null;
  /**
   * Maps each composed key to the current row of an open event. setEvents and cloneDeep can make
   * several contexts share it.
   */
  protected Hashtable eventsNonClosed = null;

  private class ConsoleRow
  {
  }

  /**
   * Delegates to getAllRows, so after this call deltaModel holds all open rows rather than only
   * the changes.
   */
  public PBasedModel getModel()
  {
    return getAllRows();
  }

  /**
   * Each row is merged first and then checked by removeAtomized, so entries tied to a P, D or N
   * event row are removed after that row's own key is handled. eventsNonClosed must already exist,
   * because removeAtomized reads it without a null check.
   */
  public void updateModel(PBasedTable modelTable, int iRowCount)
  {
    if (iRowCount > 0)
    {
      for (int i = 0; i < iRowCount; i++)
      {
        PBasedArray rowOld = (PBasedArray) modelTable.getRow(i);
        updateModel(rowOld);
        removeAtomized(rowOld);
      }
    }
  }

  /**
   * Does nothing if there is no events table or the row is null. The row's delta status property
   * must be present. A known key with status N removes the earlier row. A known key with another
   * status gives the new row the earlier row's UID, type and scope, then swaps the rows. An
   * unknown key is added with a new UID, unless its status is N.
   */
  public void updateModel(Sequence model)
  {
    if (eventsNonClosed != null && model != null)
    {
      synchronized (getContextLock())
      {
        Object strDeltaStatNew =
            ((PBasedArray) model).getProperty(ISITSTSH_DELTASTAT);

        // get row key
        String strKey = composeKey(model);

        if (eventsNonClosed.containsKey(strKey))
        {

          PBasedArray rowAddedEarlier =
              (PBasedArray) eventsNonClosed.get(strKey);

          if (strDeltaStatNew.equals("N"))
          {
            updateDeltaModel(rowAddedEarlier, true);
          }
          else
          {
            // For example, with "n1+S1+d" open under UID 7 and a new Y row arriving, the new row
            // takes UID 7. The delta then holds the old row at the front, marked removed, and the
            // new row at the back.
            updateNewRow((PBasedArray) model, rowAddedEarlier);
            updateDeltaModel(rowAddedEarlier, true);
            updateDeltaModel((PBasedArray) model, false);
          }
        }
        else
        {
          if (!strDeltaStatNew.equals("N"))
          {
            assignNewRowUID(model);
            updateDeltaModel((PBasedArray) model, false);
          }
        }
      }
    }
  }


  /**
   * Applies only to rows that carry an event and whose status is P, D or N. Builds the prefix
   * sourceId+"+"+id+"+" and removes each open entry whose key starts with it, unless that entry's
   * own status is P or D. Under the default key, that prefix is compared with the origin node and
   * situation name parts.
   */
  public void removeAtomized(Sequence model)
  {
    String deltaStat = (String) ((PBasedArray) model).getProperty(ISITSTSH_DELTASTAT);
    String nDeltaStat =  (String) ((PBasedArray) model).getProperty(
          ISITSTSH_DELTASTAT);
    if (((PBasedArray) model).getProperty("-1025") != null &&
        (deltaStat.equals("P") ||
        deltaStat.equals("D") ||
        (deltaStat.equals("N") && nDeltaStat.length() >= 0)))
    {

      String key = null;

      MappedEvent me = (MappedEvent) ( (PBasedArray) model).getProperty(
          "-1025");
      // For example, sourceId n1 and id Sit1 give the prefix "n1+Sit1+".
      StringBuffer sb = new StringBuffer();
      sb.append(me.sourceId);
      if (sb.length() > 0)
        sb.append(PLUS);

      sb.append(me.id);
      if (sb.length() > 0)
        sb.append(PLUS);

      key = sb.toString();

      Enumeration en = eventsNonClosed.keys();
      for (; en.hasMoreElements(); )
      {
        String keyOld = (String) en.nextElement();
        if (keyOld.startsWith(key))
        {
          PBasedArray oldArr = (PBasedArray) eventsNonClosed.get(keyOld);
          if (oldArr != null)
          {
            String dStat =  (String) oldArr.getProperty(
                ISITSTSH_DELTASTAT);
            // atomized parents should not be removed
            if (!(dStat.equals("P") ||
                  dStat.equals("D")))
            {
              updateDeltaModel(oldArr, true);
              eventsNonClosed.remove(keyOld);
            }
          }
        }
      }
    }
  }

  /**
   * Recomputes the key from arr's current properties, so the properties used in the key must not
   * change between adding a row and removing it. Adding replaces any entry with the same key and
   * appends the row. Removing deletes the entry, flags the row and puts it at the front.
   */
  public void updateDeltaModel(PBasedArray arr, boolean bRemove)
  {
    synchronized (getContextLock())
    {
      if (arr != null)
      {
        String strKey = composeKey(arr);
        if (bRemove)
        {
          eventsNonClosed.remove(strKey);
          arr.putProperty("-1017", new Boolean(true));
          deltaModel.pushFront(arr);
        }
        else
        {
          eventsNonClosed.put(strKey, arr);
          deltaModel.pushBack(arr);
        }
      }
    }
  }

  /**
   * The replacement row inherits the earlier row's type and scope properties, where present, and
   * its UID. If the earlier row has no UID, a new one is assigned.
   */
  public void updateNewRow(PBasedArray newModel,
                           PBasedArray rowAddedEarlier)
  {
    Integer uidOld = getRowUID(rowAddedEarlier);
    Object tableTypeOld = rowAddedEarlier.getProperty(
        "-1020");
    String scopeNameOld = (String) rowAddedEarlier.getProperty(
        "-1021");

    if (tableTypeOld != null)
      newModel.putProperty("-1020", tableTypeOld);

    if (scopeNameOld != null)
      newModel.putProperty("-1021", scopeNameOld);

    // Set the unique identifier for the new row to be equal to the old row
    if (uidOld == null)
    {
      assignNewRowUID(newModel);
    }
    else
    {
      assignRowUID(newModel, uidOld);
    }
  }

  /**
   * Stores the given Hashtable itself, not a copy, so later changes through either reference
   * affect both.
   */
  public void setEvents(Hashtable model)
  {
    this.eventsNonClosed = model;
  }

  public Hashtable getEvents()
  {
    return eventsNonClosed;
  }

  /**
   * Rebuilds the delta table from every open row, in the hashtable's enumeration order, which is
   * unspecified. Returns null if setModel has not yet created deltaModel.
   */
  public PBasedTable getAllRows()
  {
    synchronized (getContextLock())
    {
      if (deltaModel != null)
      {
        clearDeltaModel();
        if (eventsNonClosed != null)
        {
          Enumeration en = eventsNonClosed.elements();
          for (; en.hasMoreElements(); )
          {
            PBasedArray arr = (PBasedArray) en.nextElement();
            deltaModel.addRow(arr);
          }
        }
      }
    }
    return deltaModel;
  }
}
