package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.PushKeyedTableAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Keyed context that keeps its report model current through pushed state events.
 */
public  class PushKeyedContext extends KeyedContext
{
    static Unit unit=null;	
	

	public PushKeyedContext() {
	  	super();
	  	constructorCommon();
	}

	
	public PushKeyedContext(ContextGroup group) {
	  	super(group);
		constructorCommon();
	}
			  
	public PushKeyedContext(ContextGroup group, Adapter adapter) {
		super(group, adapter);
		constructorCommon();
  	}
  	
  	private void constructorCommon() {
  		putProperty("-1021", "candle.fw.pres.PushKeyedContext");
		putProperty("-8001", false);			
  	}
  	
  	
  	public void setDefaultKeyDefinition() {
		keyDefinition = new PBasedList();
		// Key columns in order: origin node, situation name, atomize value, then "-16504".
		keyDefinition.pushBack(ISITSTSH_ORIGINNODE);
		keyDefinition.pushBack(ISITSTSH_SITNAME);
		keyDefinition.pushBack(ISITSTSH_ATOMIZE);
		keyDefinition.pushBack("-16504");
	}

	
	/**
	 *@param events filtering criteria for the event observation request
	 */
	public void setEvents(Hashtable events) {
		super.setEvents(events);
	}

  /**
   * Replaces the MVC model for data (ISITSTSH) and report models. Report tables
   * are emptied before they are set; state event models are ignored.
   * @param model The new mvc model to associate with this context object
   */
	public void setModel(PBasedModel model) {
		if (model != null) {
			// The model must carry a "-1021" string. Types other than ISITSTSH and REPORT are
			// ignored.
			String tname = (String) model.getProperty("-1021");
			if (tname.equals("ISITSTSH")) {
				// Data model
				synchronized(contextLock) {
					super.setModel(model);
				} 
			} 
			else {
 				if (tname.equals("REPORT")) {
					if (model instanceof PBasedTable) {
						PBasedTable reportModel = (PBasedTable) model;
						// Rows are popped until the table is empty, so a report model is always
						// installed with no rows. An empty table skips the loop.
						while (reportModel.getRowCount() > 0) {
							reportModel.popBack();
						}
					}
					synchronized(contextLock) {
						super.setModel(model);
					}					
				} 
 				else if (tname.equals("STATEEVENT")) {
				}
			}
		}
	}




	public void setModelObjectState(PBasedModel esrc, MappedEvent eo, int tcod, int ecod, int fcod, int rindex, int eindex) {
	    if (true) {
			String sourceId = (String) esrc.getProperty("-1020");
			String mode = (String) esrc.getProperty("-1021");
			PBasedTable xtab = eo.extraTable;
			PBasedTable ntab = transformTable(eo.extraTable, eo, sourceId, true);
			// Only event models whose situation status maps to a known state replace the model
			if (ntab.getRow(0) != null && mapSituationStatus((String) xtab.getCell(0, 0)) != null
					&& mode.equals("EVENT")) {
				setModel(ntab);
			}
	    }
	}

	
	// Restores the model once; a delay of 1 restores it on a separate thread
	public void restoreModel(PBasedRequest request, int delay) {
		// Runs only while the request has no result and the context is not started.
		// restoreModel(request) sets started, so repeat calls do nothing until server loss clears
		// it. A delay of 1 uses a thread and any other value runs inline.
		if ((request.getResult() == null) && (!started)) {
            if (delay == 1) {
            	new PushKeyedContextRestoreThread(this, request).start();
            } 
			else {
				restoreModel(request);
			}
		}
	}
	
	protected void restoreModel(PBasedRequest request) {
		// The event list must be built before the superclass restore. The drain that follows turns
		// accumulation off on the observers created during restore.
		buildEventList();
		super.restoreModel(request);
		drainEventQueues();
		
		started = true;
	}
	


	/**
	 *@return SGraphContext The currently active navigator context object
	 *
	 *Returns the active navigator context object.
	 *
	 */
	public SGraphContext getNavigatorContext() {
		SGraphContext navigatorContext = null;
		Navigator navigator = CNPClientMgr.getNavigator(getAppContext());
		if (navigator != null) {
			Context context = navigator.getCurrentContext();
			if (context != null) {
				if (context instanceof SGraphContext) {
					navigatorContext = (SGraphContext) context;
				}
			}
		}
		return navigatorContext;
	}
	
	/**
	 *@return PBasedRequest The model request of the active navigator context, or null
	 *if there is no navigator context.
	 */
	public PBasedRequest getNavigatorTopologyRequest() {
		PBasedRequest result = null;
		SGraphContext navigatorContext = getNavigatorContext();
		if (navigatorContext != null) {
			result = navigatorContext.getModelRequest();
		}
		return result;
	}
	
	public String getNodeName(PBasedModel msrc) {
		String topoRow = null;
		SGraphContext sctx = getNavigatorContext();
		if (sctx != null && sctx.getNode(msrc) != null) {
			topoRow = "NodeName";
		}
		return topoRow;
	}
	
	

	/**
	 * Replays the navigator's current event state into this context and restarts
	 * the event consoles.
	 */
	public void processInitialEventState() {
		SGraphContext sctx = getNavigatorContext();
		
		// Wait for a navigator context switch to finish
		while (sctx != null && sctx.isContextSwitchInProgress()) {
			try {
				Thread.currentThread().sleep(500L);
			}
			catch (Exception e) {
			}
		}
		clearHashtable();
		
		Sequence eventState = null;
		
		int cnt = 0;
		//Get the current event state from the navigator for each event console
		Enumeration ee = getAdapters();
		// With several event consoles, only the last one's event state is kept. With none, or no
		// navigator context, nothing is dispatched.
		if (ee != null) {
			while (ee.hasMoreElements()) {
				Adapter adp = (Adapter) ee.nextElement();
				if (adp instanceof EventConsoleAdapter && sctx != null){
  					eventState = sctx.getCurrentEventState(((EventConsoleAdapter) adp).getNavFilterId());
				}
			}
		}
		
		//Replace the table mvc model data with the new event data
		if (eventState != null) {
			dispatchAccumulatedEvents(eventState);
		}
		
		ee = getAdapters();
		if (ee != null) {
			while (ee.hasMoreElements()) {
				Adapter adp = (Adapter) ee.nextElement();
				if (adp instanceof EventConsoleAdapter){
					EventConsoleAdapter eca = (EventConsoleAdapter) adp;
					// After the replay, each console is paused and then resumed.
					eca.consolePause();
					eca.consoleResume();
				}
			}
		}
	}
	
	

	public void dispatchAccumulatedEvents(Sequence seq) {

		//Replace the table mvc model data with the new event data
		if (eventRequestList != null && eventRequestList.size() != 0) {			
			if (seq != null && seq.size() > 0) {
				
				EventObserver eobs;
				// Only the first event request entry is used. Its observer receives every event in
				// the sequence, so that entry must carry a request under "-2010".
				PBasedRequest erqs = (PBasedRequest) ((PBased) eventRequestList.front()).getProperty("-2010");
				eobs = (EventObserver) erqs.getOperationObserver();
				Enumeration eev = seq.elements();
				
				
				//Throttle the event consoles for a backlog of more than 10 events
				if (seq.size() > 10) {
					Enumeration adps = getAdapters();
					if (adps != null) {
						while (adps.hasMoreElements()) {
							Adapter adp = (Adapter)adps.nextElement();
							if (adp instanceof EventConsoleAdapter) {
								EventConsoleAdapter ecadp = (EventConsoleAdapter)adp;
								ecadp.setEventThrottle(seq.size());
							}
						}
					}					
				}
				while (eev.hasMoreElements()) {
					MappedEvent eo = (MappedEvent) eev.nextElement();
					// Each event is dispatched under contextLock so it cannot interleave with
					// setModel replacing the model.
					synchronized(contextLock) {

						// Events that already carry a data table are dispatched as is,
						// others are mapped into a table first
						if (eo.dataTable != null) {
							((EventObserver)erqs.getOperationObserver()).dispatchEvents(eo.dataTable);
						}
						else {
							((EventObserver)erqs.getOperationObserver()).dispatchEvents(eo.mapDataToTable());
						}
					}
				}
				
				
				//Reset the throttle after more than 50 events
				if (seq.size() > 50) {
					Enumeration adps = getAdapters();
					if (adps != null) {
						while (adps.hasMoreElements()) {
							Adapter adp = (Adapter)adps.nextElement();
							if (adp instanceof EventConsoleAdapter) {
								EventConsoleAdapter ecadp = (EventConsoleAdapter)adp;
								ecadp.setEventThrottle(1);
							}
						}
					}					
				}
			}
		}
	}
	
	
	
	/**
	 * Builds the state event request specification once and stores it as the
	 * event request list property.
	 */
	protected void buildEventList() {
		// Built once per context. Later calls reuse the same array stored under "-2013".
		if (eventRequests == null) {
			eventRequests = new PBasedArray();
			PropertySet eventRequestSpecs = new PropertySet();
			eventRequestSpecs.putProperty("-1021", "candle.fw.model.PBasedRequest");
			eventRequestSpecs.putProperty("-1021A", "kfw.PBasedRequest");
			eventRequestSpecs.putProperty("-2001", "EVENT");
			String erv = "STATEEVENT";
			eventRequestSpecs.putProperty("-2002", erv);
			eventRequestSpecs.putProperty("-2003", "");    	   
			eventRequestSpecs.putProperty("-2030", 5);
			eventRequestSpecs.putProperty("-2014", "candle.fw.model.StateEventObserver");
			eventRequestSpecs.putProperty("-2015", "candle.fw.pres.StateEventHandler");
			eventRequests.add(eventRequestSpecs);
			putProperty("-2013", eventRequests);
		}
	}



	/**
	* Stops event accumulation on the observers of all non-staging event requests.
	*/
	protected void drainEventQueues() {
		if (eventRequestList != null) {
			Enumeration ee = null;
			ee = eventRequestList.elements();
			if (ee != null) {
				while (ee.hasMoreElements()) {
					PBased prec = (PBased) ee.nextElement();
					PBasedRequest erqs = (PBasedRequest) prec.getProperty("-2010");
					if (erqs != null) {
						boolean state = ((Boolean) prec.getProperty("-2016", new Boolean(false))).booleanValue();
						// Only entries whose "-2016" flag is missing or false have accumulation
						// turned off. Entries without an observer are skipped.
						if (!state) {
							EventObserver eobs = (EventObserver) erqs.getOperationObserver();
							if (eobs != null) {
								eobs.accumulateEvents(false);
							}
							else {
								continue;
							}
						}
					}
				}
			}		
		}
	}

	
	/**
	 * Used to reconstruct the channelId value assigned to a space state
	 * event subscription.
	 * 
	 * @return the channel id of the navigator's state event request, or null
	 */
	protected String getStateEventChannelId() {
		SGraphContext sctx = getNavigatorContext();
		String channelId = null;
		if (sctx != null) {
			Sequence reqs = sctx.getEventRequestList();
			if (reqs != null) {
				if (reqs.size() > 0) {
					Enumeration ee = reqs.elements();
	  				PBasedRequest preq = null;
					while (ee.hasMoreElements()) {
						MutablePBased eventSpec = (MutablePBased) ee.nextElement();
						preq = (PBasedRequest) eventSpec.getProperty("-2010");
						// The first STATEEVENT request in the list supplies the channel id.
						if (preq != null && preq.getObjectType().equals("STATEEVENT")) {
							channelId = (String) preq.getConstraint("-2040");
							break;
						}
					}
				}
			}
		}
		return channelId;
	}

	public Object cloneDeep()
		throws CloneNotSupportedException {
		PushKeyedContext cobj = new PushKeyedContext();
	
		try {
			cobj.initialize((MutablePBased) getProperties());
			cobj.setEvents(getEvents());
		
			// The clone starts its feeds without accumulation. On any failure it is cleaned up and
			// CloneNotSupportedException is thrown.
			if (cobj.eventRequestList != null) {
				Enumeration ee = cobj.eventRequestList.elements();
				if (ee != null) {
					while (ee.hasMoreElements()) {
						cobj.startEventFeed((PBased) ee.nextElement(), false);
					}
				}
			}
		}
		catch (Exception e) {
			if (cobj != null) {
				cobj.cleanup();
				cobj = null;
			}
			throw new CloneNotSupportedException(getClass().getName());
		}
		return cobj;
	}

	public void cleanup() {
		if (eventRequestList != null) {
			Enumeration ee = eventRequestList.elements();
			if (ee != null) {
				while (ee.hasMoreElements()) {
					PBased preq = (PBased) ee.nextElement();
					PBasedRequest mreq = (PBasedRequest) preq.getProperty("-2010");
					if (mreq != null) {
						// Each feed is stopped before its request is cleaned up. The list is then
						// nulled, so a second cleanup skips this block.
						stopEventFeed(preq);
						mreq.cleanup();
					}
				}
			}		
			eventRequestList.clear();
			eventRequestList = null;
		}
		super.cleanup();
		return;
	}
	
	/**
	 * Checks whether an activating adapter may take up this context; only
	 * push keyed table adapters can.
	  */
	public boolean isAdapterOkForDrop(Adapter adp) {
		boolean result = false;
		if (adp != null) {
			if (adp instanceof PushKeyedTableAdapter) {
				result = true;
			}
		}
		return result;
	}
	

	public void bindAdapter(PushKeyedTableAdapter adapter) {
		if ((adapter != null) && (adapter instanceof PushKeyedTableAdapter)) {
			try {
				// The adapter stays added even if building the model request fails, since
				// exceptions are swallowed.
				addAdapter(adapter);
				PBasedRequest request = createModelRequest();
				setModelRequest(request, true);
			}
			catch (InvalidObjException ie) {
			}
			catch (Exception e) {
			}

		}
	}

	protected PBasedRequest createModelRequest()
	throws InvalidObjException {
		PBasedRequest request = super.createModelRequest();
       	if (request == null) {
       		try {
       			// Used only when the superclass returns no request. A failure here returns null.
       			request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_EMPTY");
       			request.setPullSize(Integer.MAX_VALUE - 1);
       		}
    		catch (Exception e) {
        	}
    	}
		
		buildEventList();
		eventRequestList = (PBasedArray) getProperty("-2013");
		if (eventRequestList != null) {
			if (eventRequestList.size() > 0) {
				try {
					// The shared "-2013" list is deep-cloned so that this context's requests are
					// not stored into the service definition. Each entry then gets a new request
					// under "-2010" built from its "-2001", "-2030", "-2002" and "-2003" values.
					eventRequestList = (PBasedArray) ((PBasedArray) getProperty("-2013")).cloneDeep();
				}
				catch (CloneNotSupportedException ce) {
					throw new InvalidObjException(-102, this, "-2013");
				}
				MutablePBased erqs = null;
				try {
					Enumeration ee = eventRequestList.elements();
					if (ee != null) {
						while (ee.hasMoreElements()) {
							erqs = (MutablePBased) ee.nextElement();
							erqs.putProperty("-2010", RequestFactory.makeRequest((String) erqs.getProperty("-2001"), ((Number) erqs.getProperty("-2030")).intValue(), (String) erqs.getProperty("-2002"), erqs.getProperty("-2003")));
						}
					}
				}
				catch (RequestNotSupportedException ue) {
					// An unsupported request aborts with the failing entry. Other exceptions stop
					// the loop silently, leaving later entries without a request.
					throw new InvalidObjException(erqs);
				}
				catch (Exception e) {
				}
			}
		}
		
		return request;
	}

	

	public void addAdapter(Adapter adapter) {
		super.addAdapter(adapter);
	}   

	
	
	/**
	 * Activates the adapter; on the event dispatch thread during a navigator
	 * context switch this is done on a separate thread.
	 */
	public void adapterActivated(Adapter adapter) {
		SGraphContext sctx = getNavigatorContext();
		// Activation moves off the event dispatch thread during a navigator context switch,
		// because processInitialEventState sleeps until that switch ends and would block Swing
		// there.
		if (SwingUtilities.isEventDispatchThread() && 
		        (sctx != null && sctx.isContextSwitchInProgress())) {
			new PushKeyedContextActivationThread(this, adapter).start();
		}
		else {
			activateAdapter(adapter);
		}
	}

	public void activateAdapter(Adapter adapter) {
		if (adapter instanceof PushKeyedTableAdapter)  {
			Boolean csw = (Boolean) adapter.getProperty("-4064");
			
			// The busy indicator is not touched during a workspace switch. Otherwise it is set
			// here and cleared after the context is voted realized.
			if (!CNPClientMgr.isWorkspaceSwitchInProgress(adapter.getAppContext())) {
				UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), true, true);
			}
			
			if (eventRequestList != null) {
				Enumeration ee = eventRequestList.elements();
				PBased erqs = null;
				while (ee.hasMoreElements()) {
					erqs = (PBased) ee.nextElement();
					// Feeds are restarted only when the adapter's "-4064" flag is missing or
					// false. The initial event state is replayed once per event request whatever
					// the flag.
					if (csw == null || !csw.booleanValue()) {
						stopEventFeed(erqs);
						startEventFeed(erqs, false);
					}
					processInitialEventState();
				}
			}
		    voteContextRealized(adapter);
			if (!CNPClientMgr.isWorkspaceSwitchInProgress(adapter.getAppContext())) {
				UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), false, true);
			}
		}
	}
	


	/**
	 * Stops all event feeds of this context when a push keyed table adapter
	 * deactivates, unless the adapter reports a context switch in progress.
	 */
	public void adapterDeactivated(Adapter adapter) {
		if (adapter instanceof PushKeyedTableAdapter) {
						
			//Stop all event streams active on this context
			Boolean csw = (Boolean) adapter.getProperty("-4064");
			// The same "-4064" flag keeps feeds running when the adapter deactivates with it set.
			if (csw == null || !csw.booleanValue()) {
				if (eventRequestList != null) {
					Enumeration ee = eventRequestList.elements();
					int offs = 0;
					while (ee.hasMoreElements()) {
						stopEventFeed((PBased) ee.nextElement());
						offs++;
					}
				}
			}
		}
	}
	
	/**
	 * Start an event feed.
	 * @param eventSpec PBased representation of the event feed and observation criteria
	 * associated with that feed
	 * @param accumulate set to TRUE to have the event observer only accumulate events
	 *
	 */
	protected void startEventFeed(PBased eventSpec, boolean accumulate) {
		if (eventSpec != null) {
			PBasedRequest erqs = (PBasedRequest) eventSpec.getProperty("-2010");
			if (erqs != null) {
				erqs.setOperation(5);
				
				String type = erqs.getObjectType();
				if (type.equals("STATEEVENT")) {
					//Reuse the channel of the navigator's state event subscription
					String channelId = getStateEventChannelId();
					if ((channelId != null) && (channelId.length() > 0)) {
						erqs.putConstraint("-2040", channelId);
					}
				}
				
				String eobc = (String) eventSpec.getProperty("-2014");
				// Without an observer class no feed is started. A handler that fails to build is
				// skipped, and the feed still executes without it.
				if (eobc != null) {
					MutablePBased mapt = new PropertySet();
					mapt.putProperty("-1021", eobc);
					mapt.putProperty("-2016", accumulate);
					mapt.putProperty("-2010", eventSpec);
					PBasedRequest modelRequest = getModelRequest();
					if (modelRequest != null) {
						mapt.putProperty("-2000", modelRequest);
					}
				    try {
						EventObserver eobs = (EventObserver) ObjectFactory.make(eobc);
						if (eobs != null) {
							String ehand = (String) eventSpec.getProperty("-2015");
							if (ehand != null) {
								try {
                   					EventHandler ehdl = (EventHandler) ObjectFactory.make(ehand);
									setEventHandler(ehdl);
				                    ehdl.setContext(this);
									eobs.setHandler(ehdl);
									eobs.accumulateEvents(accumulate);
								}
								catch (Exception he) {
								}								
							}
							try {
								erqs.execute(eobs, 1);
							}
							catch (OperationException oe) {
							}
						}						
					}
				    catch (Exception ce) {
				    }
				}
			}
		}
	}		


	/**
	 * Stop the event feed described by the argument, disabling state event
	 * processing for state event feeds.
	 *
	 * @param eventSpec PBased entity that is the source of the active subscription
	 */
	protected void stopEventFeed(PBased eventSpec) {
		if (eventSpec != null) {
			PBasedRequest erqs = (PBasedRequest) eventSpec.getProperty("-2010");
			if (erqs != null) {
				String vtyp = (String) erqs.getProperty("-2002");
				if (vtyp != null) {
					// State event processing is disabled before unsubscribing, so events arriving
					// during the stop are not handled.
					if (vtyp.equals("STATEEVENT") && stateeventhandler != null) {
						stateeventhandler.enableEventProcessing(false);
					}
				}
				// The stop operation runs only for requests that have an observer, that is, feeds
				// that were started.
				if (erqs.getOperationObserver() != null) {
					erqs.setOperation(6);
					try {
						erqs.execute();
					}
					catch (OperationException e) {
					}
				}
			}	
		}
	}
	
	/**
	 * Keeps the handler if it is a state event handler
	 * @param ehandler the event handler
	 */
	public void setEventHandler(EventHandler ehandler) {
		if (ehandler != null) {
			// Only StateEventHandler instances are kept. Other handlers and null leave the current
			// one in place.
			if (ehandler instanceof StateEventHandler) {
				stateeventhandler = (StateEventHandler) ehandler;
			}
		}
	}

	
	/**
	 * @return the current state event handler, or null
	 */
	public StateEventHandler getStateEventHandler() {
		if (stateeventhandler == null) {
		}
		return stateeventhandler;
	}

	
	public String mapSituationStatus(String scod) {
		String stat = null;
		if (scod != null) {
			// Null or unlisted codes return null, which setModelObjectState treats as no update.
			if (scod.equals("Y") || scod.equals("E") || scod.equals("F")) {
				stat = ResString.getString("Open");
			}
			else if (scod.equals("N")) {
				stat = ResString.getString("Closed");
			}
			else if (scod.equals("A")) {
				stat = ResString.getString("Acknowledged");
			}
			else if (scod.equals("X")) {
				stat = ResString.getString("Problem");
			}
			else if (scod.equals("D")) {
				stat = ResString.getString("_D");
			}
			else if (scod.equals("P")) {
				stat = ResString.getString("_P");
			}
		}
		return stat;
	}
	
	public Object getContextLock() {
		return contextLock;
	}
	
	public void dumpEventInfo(String cnam, MappedEvent eo) {
		if (cnam != null && (cnam.length() > 0)) {
		}
		
		PBasedTable xtab = eo.extraTable;
		if (xtab != null) {
			String namx = (String) xtab.getProperty("-1021");
			int rct = xtab.getRowCount();
			int cct = xtab.getColumnCount();
			for (int row = 0; row < rct; row ++) {			
				for (int col = 0; col < cct; col++) {
					xtab.getCell(row, col);
				}
			}		
		}
		
		PBasedTable tabs = eo.dataTable;
		if (tabs != null) {
			int rct = tabs.getRowCount();
			int cct = tabs.getColumnCount();
			for (int row = 0; row < rct; row ++) {			
				for (int col = 0; col < cct; col++) {
					tabs.getCell(row, col);
				}
			}		
		}
	}
	
	
	protected void handleServerAvailability(boolean av) {
		synchronized(contextLock) {
			// A loss is handled only when started, and a return is handled only when not started,
			// so repeated notices of the same state are ignored. On loss, eventsNonClosed is
			// cleared and set to null and all feeds are stopped.
			if (!av ) {
				if (!started) {
					return;
				}
				super.handleServerAvailability(av);
				stopAgingTimer();
				eventsNonClosed.clear();
				eventsNonClosed = null;
				started = false;		
				if (eventRequestList != null) {
					Enumeration ee = eventRequestList.elements();
					while (ee.hasMoreElements()) {
						stopEventFeed((PBased) ee.nextElement());
					}
				}
			}
			else {
				if (started) {
					return;
				}
				PBasedRequest request = getModelRequest();
				if (request == null) {
					try {
						request = createModelRequest();
					}
					catch (Exception e) {
					}
				}
				if (request != null) {
					// The result is cleared so the null-result check in restoreModel passes. Delay
					// 0 restores inline while contextLock is held.
					request.setResult(null);
					restoreModel(request, 0);
				}
			}
		}
		return;
	}

	private transient PBasedArray eventRequestList = null;					//List of current event requests in the model

	private transient PBasedArray eventRequests = null;						//List of event requests in the service definition

	private static int maxRows = 50;

	private transient boolean started = false;

	private transient int eventQueueDepth = 0;

	private transient StateEventHandler stateeventhandler = null;

	private transient Object contextLock = new Object();

}
