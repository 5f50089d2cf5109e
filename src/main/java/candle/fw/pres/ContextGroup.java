package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Timed;
import candle.fw.util.Timer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

public final class ContextGroup implements AdapterLifecycleNotifier, OperationObserver, QueryListProvider, AppContextBindable {
	
public static final String copyright =
"\nLicensed Materials - Property of IBM\n"
+ "5724-C04\n"
+ "Copyright IBM Corp. 2005 All Rights Reserved\n"
+ "US Government Users Restricted Rights - Use, duplication or\n"
+ "disclosure restricted by GSA ADP Schedule Contract with\n"
+ "IBM Corp.\n";

	// special PropertyID used in postprocessing of context groups
	private static String LOGICALLY_DELETED = "*DELETED*";
	static Unit unit = null;;

public ContextGroup(CNPAppContext appContext){
	this(appContext,(Workspace)null);
}

public ContextGroup(CNPAppContext appContext, Workspace workspace) {
	super();
	this.instanceID = ++instanceCounter;
	this.workspace  = workspace;
	if (appContext!=null)
	{
		appContext.bindObject(this);
	}
	adapterDispatcher = new AdapterDispatcher();
	contextAdapterListener = 
		new AdapterLifecycleListener(){
			// forward adapter lifecycle events from the contexts to this group's listeners
			public void adapterCreated(AdapterEvent event) {
				// The null check is needed because cleanup removes the dispatcher while contexts
				// may still send events.
				synchronized (ContextGroup.this) {
					if (ContextGroup.this.adapterDispatcher != null) {					
						ContextGroup.this.adapterDispatcher.adapterCreated(event);
					}
				}
			}
			public void adapterDestroyed(AdapterEvent event) {
				synchronized (ContextGroup.this) {
					if (ContextGroup.this.adapterDispatcher != null) {
						ContextGroup.this.adapterDispatcher.adapterDestroyed(event);
					}
				}
			}
		};
	
	}

public ContextGroup() {
	this(null);
}

/** Add the specified Context object to this ContextGroup.
 * if <code>context</code> is null then an IllegalArgumentException is thrown.
 */
public void addContext(Context context) {

	if (context == null)
		throw new IllegalArgumentException();
	if (ctxList == null)
		ctxList = new PBasedList();
	// The listener is registered before the context joins the list. Its adapter events are
	// forwarded to this group's listeners.
	context.addAdapterLifecycleListener(contextAdapterListener);
	ctxList.add(context);
}

/** Remove the specified Context object from this ContextGroup.
 * if <code>Context</code> is null then an IllegalArgumentException is thrown.
 */
public void removeContext(Context context){

	if (context == null)
		throw new IllegalArgumentException();
	// The listener is removed even when the context is not in the list. List entries are matched
	// by identity.
	context.removeAdapterLifecycleListener(contextAdapterListener);
	if (ctxList != null && ctxList.size() > 0) {
		int i = 0;
		boolean found = false;
		while (i < ctxList.size() && !found) {
			if (context == ctxList.at(i))
				found = true;
			else
				i++;
		}
		if (found)
			ctxList.remove(i,i,context);
	}		
}

/** Create a Context instance from each one of the PBasedList elements specified
 * in the given list and attach these new instances to this ContextGroup 
 */
@SuppressWarnings("unchecked")
public Sequence createContexts(Sequence initList) {

Context ctx = null;
PBasedList ctxModelList = null;

	if (initList == null)
		throw new IllegalArgumentException();
	
	// Any Sequence that is not a PBasedList fails here with a ClassCastException.
	ctxModelList = (PBasedList)initList;

	boolean contextsOptimized = false;
	if (ctxModelList instanceof PBasedList){
		PBasedList initialList = ctxModelList;
		// The merge pairs travel with the list, so names of collapsed contexts still resolve after
		// a restore.
		collapsedContexts = (Array)initialList.getProperty("-4069");
		Boolean wasOptimized = (Boolean)initialList.getProperty("-4068");
		if (wasOptimized != null) {
			contextsOptimized = wasOptimized.booleanValue();
		}
		
		// A list already flagged as optimized is not merged again. Its stored pairs from "-4069"
		// are kept as they are.
		if (!contextsOptimized) {
			ctxModelList = optimizeContexts(ctxModelList);
			wasOptimized = (Boolean)ctxModelList.getProperty("-4068");			
		}			
	}

	Enumeration contextModelsItr = ctxModelList.elements();
	
	if(contextModelsItr != null){
		MutablePBased contextModel = null;
		String className = null;
		while (contextModelsItr.hasMoreElements()) {
			contextModel = (MutablePBased) contextModelsItr.nextElement();
			try {
				// Entries without a class name, or whose class cannot be made, create no context.
				if ((className = (String) contextModel.getProperty("-1021"))
					!= null) {
					ctx = (Context) ObjectFactory.make(className);
					if (ctx == null) {
						continue;
					}
					ctx.setContextGroup(this);
					ctx.initialize(contextModel);
				}
			} catch (Exception e) {	}
		}
	}
	
	// This may be a different list from initList when contexts were merged.
	return ctxModelList;
	
}

@SuppressWarnings("unchecked")
protected PBasedList optimizeContexts (PBasedList contextList) {
	PBasedList optimizedList = contextList;
	optimizedList.putProperty("-4068",false);
	
	int listSize = contextList.size();
	int copyOfListSize = listSize;
	if (listSize > 1) {
		boolean collapsed = false;
		
		//set a dummy property on each item in the original list so we can 
		//logically delete an item without removing the actual PBased from the list;
		//duplicate reference ids are made unique by appending the position
		MutablePBased compareContext;
		String compareReferenceId;
		for (int i = 0;i < listSize;i++){
			compareContext = (MutablePBased)contextList.at(i);
			compareContext.putProperty(LOGICALLY_DELETED,false);
			compareReferenceId = (String) compareContext.getProperty("-1020", "-");
			for (int j = 0;j < i;j++){
				MutablePBased context = (MutablePBased)contextList.at(j);
				String referenceId = (String) context.getProperty("-1020", "-");
				
				if (compareReferenceId.equals(referenceId)){
					compareContext.putProperty("-1020",compareReferenceId + "@" + i);
				}				
			}
			
		}		
		for (int i = 0; i < listSize-1;i++){
			MutablePBased context1 = (MutablePBased)contextList.at(i);
			Boolean supportsVoting = (Boolean)context1.getProperty("-8001",new Boolean(true));
			if (!supportsVoting)
				continue;
			String context1Name = (String)context1.getProperty("-1020","-");
			String className1 = (String)context1.getProperty("-1021","-");
			if ((Boolean)context1.getProperty(LOGICALLY_DELETED))
				continue;		
			Object subClass1Value = context1.getProperty("-2000");
			if (!(subClass1Value instanceof PBased))
				continue;
			PBased subClass1 = (PBased)subClass1Value;
			Object base1Value1 = subClass1.getProperty("-2003");
			Object base1Value2 = subClass1.getProperty("-2002");
			Object base1Value3 = subClass1.getProperty("-1021");
			Object base1Value4 = subClass1.getProperty("-2030");
			Object base1Value5 = subClass1.getProperty("-2508");
			if (base1Value5 == null)
				// a missing value defaults to (-1)
				base1Value5 = new Integer(-1); 			
			
			for (int j = i+1; j < listSize; j++){
				MutablePBased context2 = (MutablePBased)contextList.at(j);
				String context2Name = (String)context2.getProperty("-1020","-");
				
				String className2 = (String)context2.getProperty("-1021","-");
				if ((Boolean)context2.getProperty(LOGICALLY_DELETED))
					continue;
				
				Object subClass2Value = context2.getProperty("-2000");
				if (!(subClass2Value instanceof PBased))
					continue;
				PBased subClass2 = (PBased)subClass2Value;
				Object base2Value1 = subClass2.getProperty("-2003");
				Object base2Value2 = subClass2.getProperty("-2002");
				Object base2Value3 = subClass2.getProperty("-1021");
				Object base2Value4 = subClass2.getProperty("-2030");
				Object base2Value5 = subClass2.getProperty("-2508");
				if (base2Value5 == null)
					// a missing value defaults to (-1)
					base2Value5 = new Integer(-1); 			

				// Contexts match only when the class name and five subclass properties are equal.
				// A missing "-2508" counts as -1 on both sides, so two missing values match.
				if (className1.equals(className2)
					&& base1Value1.equals(base2Value1)
					&& base1Value2.equals(base2Value2)
					&& base1Value3.equals(base2Value3)
					&& base1Value4.equals(base2Value4)
					&& base1Value5.equals(base2Value5)) {
					PropertySet propSet1 = (PropertySet)subClass1.getProperty("-2006");
					PropertySet propSet2 = (PropertySet)subClass2.getProperty("-2006");
					boolean isEligible = true;
					//compare the list of name/value pairs
					if (propSet1 != null && propSet2 != null) {
						PropertyElement propElement1 = propSet1.getPropertyElement("-17007");
						PropertyElement propElement2 = propSet2.getPropertyElement("-17007");
						if (propElement1 != null && propElement2 != null){
							
							PBasedArray array1 = (PBasedArray)propElement1.getValue();
							PBasedArray array2 = (PBasedArray)propElement2.getValue();
							
							if (array1.size() ==
								array2.size()) { // same number of iterations
								int nbrOfIterations = array1.size();
								// Each element of p1 must have an equal value under the same name
								// in p2. Elements that exist only in p2 are not checked.
								for (int intItr = 0; intItr < nbrOfIterations; intItr++) {
									
									PropertySet p1 = (PropertySet)array1.at(intItr);
									PropertySet p2 = (PropertySet)array2.at(intItr);
									
									Enumeration e1 = p1.propertyElements();
									while(e1.hasMoreElements()) {
										PropertyElement element = (PropertyElement)e1.nextElement();
										if (!p2.getPropertyElement(element.getName()).getValue().equals(element.getValue())) {
											isEligible = false;
											break;
										}
									}
									if (!isEligible) {
										break;
									}
								}
							} else {
								isEligible = false;
							}	
						} else if (propElement1 != null || propElement2 != null) {
							isEligible = false;
						}
						if (isEligible) {
							// compare ordering of columns
							PropertyElement propElement3 = propSet1.getPropertyElement("-1043");
							PropertyElement propElement4 = propSet2.getPropertyElement("-1043");
							if (propElement3 != null && propElement4 != null){
								String[] customColumnOrder1 = (String[])propElement3.getValue();
								String[] customColumnOrder2 = (String[])propElement4.getValue();
								if (customColumnOrder1.length == customColumnOrder2.length) {
									for (int intItr = 0; intItr < customColumnOrder1.length;
										intItr++) {
										//if they're different then they're not same
										if (!customColumnOrder1[intItr].equals(customColumnOrder2[intItr]))
										{
											isEligible = false;
											break;
										}
									}
								} else
									isEligible = false;
							} else if (propElement3 != null || propElement4 != null) {
								isEligible = false;
							}
						}
					} else if (propSet1 != null || propSet2 != null) {
						isEligible = false;
					}												

					if (isEligible) {
						
						//append the second context's list to the first context's list
						PBasedList adapterList1 = (PBasedList)context1.getProperty("-1026");
						PBasedList adapterList2 = (PBasedList)context2.getProperty("-1026");
						Enumeration elements = adapterList2.elements();
						while (elements.hasMoreElements()) { 
							Object obj = elements.nextElement();
							adapterList1.add(obj); 
						}

						// On the first merge of this run, any pairs left from an earlier run are
						// cleared, so the array holds only this run's pairs.
						if (collapsedContexts == null)
							collapsedContexts = new Array();
						else 
							if (!collapsed)
								collapsedContexts.clear();
							
						collapsed = true;
						// Once marked, the context is skipped both as an outer and as an inner
						// candidate. Further matches are then compared against the surviving
						// context only.
						context2.putProperty(LOGICALLY_DELETED,true);
						collapsedContexts.add(new Pair(context2Name,context1Name));				
					}
				}
			}
		}
		
		if (collapsed) {
			optimizedList = new PBasedList();
			for (int i = 0; i < copyOfListSize;i++){
				MutablePBased context = (MutablePBased) contextList.at(i);
				if (!((Boolean)context.getProperty(LOGICALLY_DELETED)))
					optimizedList.add(context);				
			}			
			optimizedList.putProperty("-4068",true);
			optimizedList.putProperty("-4069",collapsedContexts);
		}		
					
	}
	
	optimizedList.size();
	return optimizedList;
}


/** Return a PBasedList with the saved state of every Context object owned by
 * this ContextGroup that has at least one adapter.
*/ 
public Sequence saveContexts() {

// Only contexts with at least one adapter are saved. The saved list is then merged the same way
// createContexts expects.
PBasedList saveList = new PBasedList();

	if(ctxList != null && ctxList.size() > 0){
		Enumeration ctxItr = ctxList.elements();

		while (ctxItr.hasMoreElements()) {
			Context ctx = (Context)ctxItr.nextElement();
			if (ctx.getAdapterListSize() > 0)
				saveList.add(ctx.saveContext());
		}
	}
	
	return optimizeContexts(saveList);
}


/** Restore each Context object associated with this ContextGroup using
 * the given filter specifications and request count.
 */
public void restoreModels(PropertyContextPool requestGroup, int reqCount){

	restoreModels(null, requestGroup, reqCount);
}

/** Restore each Context object associated with this ContextGroup using
 * the given filter specifications.
 * The Object list is a list of Object's which will be included as request
 * extents.
 */
public void restoreModels(PBased extentList,
						  PropertyContextPool reportFilter, int requestCount)
{
Context ctx = null;

	for (Enumeration elements = this.contexts(); elements != null && elements.hasMoreElements();)
	{
		ctx = (Context)elements.nextElement();
		restoreModel(ctx, extentList, reportFilter, requestCount);			
	}
}

/**
 * Restore the model for the given context by using the given filter.
 * @param ctx the context whose model should be restored.
 * @param reportFilter
 * @param requestCount
 */
public void restoreModel(Context ctx,
						 PropertyContextPool reportFilter, int requestCount) {

	restoreModel(ctx, null, reportFilter, requestCount);
}

/**
 * Restore the model for the given context by using the given filter.
 * A context without its own model request is only restored when an extent list is given.
 * @param ctx the context whose model should be restored.
 * @param extentList list of extents to restore model sizes by.
 * @param reportFilter contains the report query filters.
 * @param requestCount
 */
public void restoreModel(
	Context ctx,
	PBased extentList,
	PropertyContextPool reportFilter,
	int requestCount) {
	if (ctx.canModelBeRestored()) {
		if (ctx.getModelRequest() == null) {
			if (extentList != null) {
				// The count is raised before the request starts. The completion callback's
				// decrement can then never come before its increment.
				incrementRequestCount();
				ctx.restoreModel(extentList, reportFilter, requestCount);
			}
		} else { // allow the context to restore it's own model using it's own report request.
			// The context's own request is reset so it can be executed again.
			ctx.getModelRequest().reset();
			incrementRequestCount();
			ctx.restoreModel(reportFilter, requestCount);				
		}
	}
}

/**
 * Initializes the expected request counts and, during a workspace switch, the
 * expected votes for realization of this group and its contexts.
 */
public void initializeWorkspaceSwitchVoting(PBased extentList) {
	// This flag is cleared before the counts are set, so any waiter sees incomplete until the last
	// expected request finishes.
	setExpectedRequestsComplete(false);
	// set vote count for contexts in this group
	initRequestCounts(extentList);
	boolean allRequestsAlreadyCompleted = true;

	if (expectedRequestCount != 0) {
		allRequestsAlreadyCompleted = false;
	}

	if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext) == true) {
		initializeExpectedVoteCountForRealization();
		// set each context to expect a vote for realization
		for (Enumeration elements = this.contexts();
			elements != null && elements.hasMoreElements();
			) {
			Context context = (Context)elements.nextElement();
			context.initializeExpectedVoteCountForRealization();
		}
	}
	
	// With nothing to wait for, no completion callback would ever arrive, so waiters are released
	// right away.
	if (allRequestsAlreadyCompleted) {
		notifyExpectedRequestsComplete();
	}
}

/**
 * Returns true when all expected client model requests have been completed.
 * @return true when all expected requests are complete.
 */
public boolean isExpectedRequestsComplete() {
	return expectedRequestsComplete;
}

private void setExpectedRequestsComplete(boolean expectedRequestsComplete) {
	this.expectedRequestsComplete = expectedRequestsComplete;
}

private synchronized void notifyExpectedRequestsComplete() {
	// notify() needs this object's monitor, which is why the method is synchronized. It wakes a
	// single thread waiting on this group.
	setExpectedRequestsComplete(true);
	notify();
}

public void refreshAndActivateAdapters() {
	// voteRefreshAndActivation on all adapters within the context group
	for (Enumeration ctxItr = this.contexts(); ctxItr != null && ctxItr.hasMoreElements();) {

		Context ctx = (Context)ctxItr.nextElement();
		if (ctx != null) {

			// If the context provides a lock, adapters are changed while holding it, so they are
			// not updated at the same time as other users of that lock.
			Object contextLock = ctx.getContextLock();
			if (contextLock == null){
				refreshAndActivateAdaptersCommon(ctx);
			} else {
				synchronized (contextLock) {
					refreshAndActivateAdaptersCommon(ctx);
				}
			}

		}
	}	
}

/** Refreshes and activates all adapters in the given context */
public void refreshAndActivateAdaptersCommon(Context ctx) {
	if (ctx != null) {
		for (Enumeration adapterList = ctx.getAdapters();
			adapterList != null && adapterList.hasMoreElements();
			) {

			Adapter adapter = (Adapter)adapterList.nextElement();
			if (adapter != null) {
				adapter.votedRefreshAndActivate();
			}
		}
	}
}

public void deactivateAdapters() {
	// deactivate all adapters within the context group
	for (Enumeration ctxItr = this.contexts(); ctxItr != null && ctxItr.hasMoreElements();) {

		Context ctx = (Context)ctxItr.nextElement();
		if (ctx != null) {
			Object contextLock = ctx.getContextLock();
			if (contextLock == null){
				deactivateAdaptersCommon(ctx);
			} else {
				synchronized (contextLock) {
					deactivateAdaptersCommon(ctx);
				}
			}
		}
	}	
}

/** Deactivates all adapters in the given context */
public void deactivateAdaptersCommon(Context ctx) {
	if (ctx != null) {
		for (Enumeration adapterList = ctx.getAdapters();
			adapterList != null && adapterList.hasMoreElements();
			) {

			Adapter adapter = (Adapter)adapterList.nextElement();
			if (adapter != null) {
				adapter.deactivate();
			}
		}
	}
}

public void addAdapterLifecycleListener(AdapterLifecycleListener listener) {
	adapterDispatcher.addListener(listener);
}

public void removeAdapterLifecycleListener(AdapterLifecycleListener listener) {
	adapterDispatcher.removeListener(listener);
}

public void setRequiredVoteCountForRefresh(boolean adapterRealization) {

	for (Enumeration ctxItr = this.contexts();
		ctxItr != null && ctxItr.hasMoreElements();
		){
			Context context = (Context)ctxItr.nextElement();
			if (context != null) {
				for (Enumeration adapterList = context.getAdapters();
					adapterList != null && adapterList.hasMoreElements();
					) {
					Adapter adapter = (Adapter)adapterList.nextElement();
					if (adapter != null) {
						adapter.setRequiredVoteCountForRefresh(adapterRealization);
					}
				}
			}
		}
}

/**
 * Sums the countable requests of all restorable contexts into the expected
 * request count and resets the completed request count.
 * NOTE: method is synchronized
 */
private synchronized void initRequestCounts(PBased extentList) {

		Context context;
		int requestCount = 0;
		
		if (ctxList != null)
			ctxList.size();

		for (Enumeration ctxItr = this.contexts(); ctxItr != null && ctxItr.hasMoreElements();) {
				context = (Context) ctxItr.nextElement();
				// Only contexts that restoreModel would actually restore are counted. Otherwise
				// the expected count could never be reached.
				if (context != null && context.canModelBeRestored()) {
					requestCount += context.getCountableRequestsCount(extentList);
 				}
 			}

		expectedRequestCount = requestCount;
		completedRequestCount = 0;
}

/**
 * Counts a completed request and notifies waiters once all expected
 * requests are complete.
 * NOTE: method is synchronized
 */
private synchronized void incrementCompletedRequestCountAndNotify() {

		// Completions are ignored while no count is expected. When the expected count is reached,
		// both counters return to zero, so extra completions cannot notify again. For example,
		// with 3 expected, the third completion notifies.
		if (this.expectedRequestCount != 0) {	
			completedRequestCount++;
			if (completedRequestCount <= expectedRequestCount && completedRequestCount == expectedRequestCount) {
				completedRequestCount = 0;
				expectedRequestCount = 0;
				notifyExpectedRequestsComplete();
			}
		}
}

/**
 * Called when a model request is completed
 */
public void operationCompleted(Operation op) {
	decrementRequestCount();
}

/**
 * Called when a model request is canceled
 */
public void operationCanceled(Operation op) {
	decrementRequestCount();
}

/**
 * Called when a model request has failed
 */
public void operationFailed(Operation op) {
	decrementRequestCount();
}

/**
 * Called when a model request status occurs
 */
public void operationStatus(Operation op) {

}

/**
 * Increments the outstanding request count and returns the new value.
 * NOTE: method is synchronized
 */
private synchronized int incrementRequestCount() {
	outstandingRequestCount += 1;
	return outstandingRequestCount;
}

/**
 * Decrements the outstanding request count and returns the new value.
 * NOTE: method is synchronized
 */
private synchronized int decrementRequestCount() {
	
	outstandingRequestCount -= 1;
	
	incrementCompletedRequestCountAndNotify();
	// The count is clamped at zero in case a completion arrives without a matching increment. The
	// busy state is left alone during a workspace switch.
	if (outstandingRequestCount <= 0) {
		outstandingRequestCount = 0;
		// clear the busy state of the contexts in the group
		if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)) {			
			Context ctx;
			for (Enumeration ctxItr = this.contexts();
				ctxItr != null && ctxItr.hasMoreElements();
				){
					ctx = (Context)ctxItr.nextElement();
	
					if (ctx.canModelBeRestored()) {
						ctx.setUIBusy(false, false);
					}	
				}
		}
	}
	return outstandingRequestCount;
}

public synchronized void voteContextGroupRealized(Context context) {

	boolean notifyRealized = false;
	if (!SwingUtilities.isEventDispatchThread()) {		
	}
	if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext) && (realizedExpectedVotes != 0)) {
		boolean eligibleVote = false;
		// A null context always counts as a vote. A named context counts only once, and only if it
		// belongs to this group or the group has no list. Both checks compare by identity. If no
		// voting round is set up, the voted list is null and named votes are ignored.
		if (context == null) {
			eligibleVote = true;
		} else if (ctxList == null || ctxList.contains(context,new IdenticalTo())) {
			if (votedRealizedContextList != null && !votedRealizedContextList.contains(context,new IdenticalTo())) {
				eligibleVote = true;			
			}
		}
		if (eligibleVote) {	
			realizedCurrentVotes++;
			if (context != null) {
				// remember the context so it cannot vote twice
				votedRealizedContextList.add(context);
			}
			// The round is closed by setting the expected votes to zero, so late votes are ignored
			// until voting is initialized again.
			if (realizedCurrentVotes == realizedExpectedVotes) {
				setExpectedVotesForRealization(0);
				notifyRealized = true;
			}
		}
	}
	if (notifyRealized) {
		notifyContextGroupRealized();
	}
}

/**
 * Starting a round always discards the current votes and the record of which contexts have voted.
 */
public synchronized void setExpectedVotesForRealization(int expectedVotes) {
	if (!SwingUtilities.isEventDispatchThread()) {		
	}
	realizedExpectedVotes = expectedVotes;
	realizedCurrentVotes = 0;
	votedRealizedContextList = new PBasedList(); 
}

public void initializeExpectedVoteCountForRealization() {
	if (ctxList != null) {
		setExpectedVotesForRealization(ctxList.size());
	}
}

private synchronized void notifyContextGroupRealized() {

	Navigator navigator = getNavigator();

	if (navigator != null) {
		Workspace currentWorkspace = navigator.getCurrentWorkspace();
		if (currentWorkspace != null) {
			currentWorkspace.voteWorkspaceSwitchCompleted(this);
		}
	}
}

public void cleanup() {
	// Stop any auto-refresh timer pending for this context group
	stopAutoRefresh();
	
	// The dispatcher is cleared under the same lock the forwarding listener takes. Events that
	// arrive afterwards are then dropped instead of failing.
	synchronized(this) {
		expectedRequestCount = 0;
		expectedRequestsComplete = true;
		if (adapterDispatcher != null) {
			adapterDispatcher.removeAllListeners();
			adapterDispatcher = null;
		}
	}
	Enumeration ctxListItr = contexts();
	
		if(ctxListItr != null){
			// copy the contexts to an array first so that cleaning up a context
			// does not modify the list being iterated.
			Array contexts = new Array();
			
			for (Enumeration elements = ctxListItr; elements != null && elements.hasMoreElements(); ) {
				contexts.add(elements.nextElement());
			}
			
			for (Enumeration itr = contexts.elements();itr.hasMoreElements();){

				Context ctx = (Context)itr.nextElement();
				ctx.cleanup();
			}
		}
	if (ctxList != null) {
		ctxList.clear();
		ctxList = null;
	}
	this.workspace = null;

	// The voted list is kept while votes are still expected, so voteContextGroupRealized can keep
	// checking it.
	if (realizedExpectedVotes == 0 && votedRealizedContextList != null) {
		votedRealizedContextList.clear();
		votedRealizedContextList = null;
	}
	if (this.appContext !=null)
	{
		this.appContext.detachObject(this);
	}
}
/** Cancel the request of each Context object which has a model request,
 * then reset the expected votes for realization.
 */
public void cancelAllRequests() {
Context ctx;

	Enumeration ctxListItr = contexts();
	if(ctxListItr != null){
		
		while (ctxListItr.hasMoreElements()){
			ctx = (Context)ctxListItr.nextElement();

			if (ctx.getModelRequest() != null)
				ctx.cancelRequest();
		}
	}
	// The pending count is saved before the reset. If votes were still expected, the workspace is
	// told the group is done so a switch is not left waiting.
	int pendingVotes = realizedExpectedVotes;
	setExpectedVotesForRealization(0);

	if (pendingVotes > 0) {
		notifyContextGroupRealized();
	}	
	
}

/** Return an enumeration of the Adapter objects of all
 * Context objects in this ContextGroup.
 */
public Enumeration findAllAdapters() {
	return findAdapters(null);
}

/** Return an enumeration of the Adapter objects of all Context objects
 * in this ContextGroup which match the specified className.
 */
public Enumeration findAdapters(String className) {
Enumeration ctxItr = null;
// Results are copied into a new Array, so the returned enumeration does not change when contexts
// or adapters change later.
Array adapterList = new Array();

	if(ctxList != null){
		ctxItr = ctxList.elements();
		
		if (ctxItr != null)
			while (ctxItr.hasMoreElements()){
				Context context = (Context)ctxItr.nextElement();
				
				Enumeration adapterItr = null;
				if (className == null)
					adapterItr = context.getAdapters();
				else
					adapterItr = context.findAdapters(className);
	
				if (adapterItr != null)
					while (adapterItr.hasMoreElements())
						adapterList.add((Adapter)adapterItr.nextElement());
			}
	}
	return adapterList.elements();
}

public Enumeration contexts() {
	// This returns null when no context was ever added or after cleanup. Callers check for null.
	if (ctxList != null) return ctxList.elements();

	return null;
}

public final Array collapsedContexts() {
	return this.collapsedContexts;
}

/** Return the Context from the ContextGroup at the given position
 */

public Context getContext(int index) {

	if((index >= 0) && (ctxList != null) && (ctxList.size() > index)){

		return (Context)ctxList.at(index);
	}
	else{
		throw new IndexOutOfBoundsException(
			"Context object not available at requested index position");
	}
}

/* retrieves a context based on it's name
 */
public Context getContext(String name) {
	// A name that was collapsed into another context resolves to the surviving context. The first
	// matching pair wins, and only one level of mapping is followed.
	if (collapsedContexts != null){
		boolean found = false;
		for (Enumeration e = collapsedContexts.elements();e.hasMoreElements() && !found;){
			Pair ref = (Pair)e.nextElement();
			if (name.equals(ref.first)){
				found = true;
				name = (String)ref.second;
			}		
		}
	}
	
	boolean found = false;
	Context context = null;
	for (Enumeration e  = contexts();e != null && e.hasMoreElements() && !found;){
		context = (Context)e.nextElement();
		if (context.getProperty("-1020").equals(name)){
			found = true;
		}
	}
	if (!found){
		// This returns null when no context has the name.
		context = null;
	}
	
	return context;
}

 /** Return an Array of query descriptors for the given type of query
 */
public Array getQueryDescriptions(String queryType){
	return getQueryDescriptions(queryType,"");
}

@SuppressWarnings("unchecked")
private static Array getQueryDescriptions(String queryType,String contentFilter){
	
	PBasedRequest req;
	Array queryDescrs = null;
		try {
				req = RequestFactory.makeRequest("REPORT",
					0, "-1023", "");
		
			req.putConstraint("-1032",queryType);
			req.putConstraint("-16002",contentFilter);
			req.execute();
		
			//parse response...
				queryDescrs = (Array)req.getResult();

			req.cleanup();
		} catch (Exception e) {
			// Any failure building or running the request is reported as a
			// FailedOperationException.
			throw new FailedOperationException();
		}

	return queryDescrs;			
	
}

public static String getQueryAppList(Workspace workspace,boolean onlyUserDefined){
	String queryAppList = null;
	PropertyContextPool allowedGroup = null;
	if (workspace != null) 
		allowedGroup = workspace.getModelContext();
	// The result is null without a workspace or a model context. A permitted user always gets the
	// user's allowed applications. Other users get the workspace's "-4012" list only when more
	// than one adapter is eligible for the affinity filter. Otherwise they get the group's
	// "-1032", falling back to the user's allowed applications.
	if (allowedGroup != null) {
		String reportAppList = null;
		User user = UserManager.getCurrentUser();
		boolean permitted = user.isPermitted("KFW/FEATURE/DE/ENABLE");
		
		if (!permitted) {
			// report app list is defined for the workspace; it is only used
			// when more than one adapter is eligible for the affinity filter
			reportAppList = (String)workspace.getProperty("-4012");
			if (reportAppList != null && getAffinityFilterEligibleAdapterCount(workspace) <= 1) {
				reportAppList = null;
			}
		}
		
		if (reportAppList == null) {
			if (permitted) {
				reportAppList = user.getAllowedApplications();
			} else {
				reportAppList = (String)allowedGroup.getProperty("-1032", user.getAllowedApplications());
			}
		}
		
		// With onlyUserDefined, the user's own "-1032" is returned, whatever the workspace allows.
		if (onlyUserDefined) {
			queryAppList = (String) user.getProperty("-1032");
		} else {
			queryAppList = reportAppList;
		}
	}
	return queryAppList;
}

/** This method is intended to be used by an external method to determine
	@return number of adapters which are elgibile to participate in affinity filters

 */
public static int getAffinityFilterEligibleAdapterCount(Workspace workspace) {
	int eligibleAdapters = 0;
	if (workspace != null) {
		ContextGroup contextGroup = workspace.getContextGroup();  
		
		if (contextGroup != null) {
			Enumeration allAdapters = contextGroup.findAllAdapters();
			if (allAdapters != null) {
				AdapterType adapterType;
				while (allAdapters.hasMoreElements()) {
					adapterType = ((Adapter)allAdapters.nextElement()).getAdapterType();
					if (adapterType != null) {
						Boolean mixModeEligible = (Boolean)adapterType.getProperty("-4011");						
						if (mixModeEligible != null && mixModeEligible.booleanValue()) {
							eligibleAdapters++;
						}
					}
				}
			}
		}
	}
	return eligibleAdapters;
}


/** Returns true if any context is auto-refreshed.
 */
public boolean isAutoRefreshSpecified() {

Context ctx = null;
boolean isAutoRefreshOn = false;

    Enumeration eles = contexts();
	if(eles != null){
		while(eles.hasMoreElements() && !isAutoRefreshOn){
			ctx = (Context)eles.nextElement();
			if (ctx.getModelRequestInterval() > 0)
			    isAutoRefreshOn = true;
		}
	}
	return isAutoRefreshOn;
}

/** Method starts a timer for auto-refreshing the model. 
 * param reqInterval - interval for refreshing model
 */
public void startAutoRefresh(long reqInterval, Timed client) {
	if (reqInterval > 0) {
		// An existing timer is reused with the new interval and resumed. Zero or negative
		// intervals are rejected.
		if (requestTimer > 0) {
			Timer.setTimerInterval(requestTimer,reqInterval);							
			Timer.resumeTimer(requestTimer);
		} else {
			requestTimer = Timer.makeTimer(client, reqInterval,this);
			Timer.startTimer(requestTimer);
		}
	} else {
        throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");
    }
}

/** Method stops the any auto-refresh already set for this context.
 */
public void stopAutoRefresh() {
	if (requestTimer > 0) {
		Timer.destroyTimer(requestTimer);
		requestTimer = 0;
	}
}

/** Method will pause the current auto-refresh.
 */
public void pauseAutoRefresh() {
	if (requestTimer > 0) {
		// Only an active timer is suspended.
		if (Timer.isTimerActive(requestTimer))
			Timer.suspendTimer(requestTimer);	
	}
}

/** Method resumes a paused auto-refresh.
 */
public void resumeAutoRefresh() {
	if (requestTimer > 0) {
		Timer.resumeTimer(requestTimer);
	}
}

private boolean refreshAllowed = true;

public boolean isRefreshAllowed(){
	return refreshAllowed;
}

public void pauseAllRefresh(){
	// The flag is set before the timer is paused, so callers checking isRefreshAllowed see the
	// pause at once.
	refreshAllowed = false;
	pauseAutoRefresh();
}

public void resumeAllRefresh(){
	refreshAllowed = true;
	resumeAutoRefresh();
}

public Navigator getNavigator() {
	
	Navigator navigator = null;

	if (appContext != null) {
		navigator = CNPClientMgr.getNavigator(appContext);		
	}
	
	if (navigator == null) {
		navigator = Workplace.getWorkplace().getNavigator();
	}
	return navigator;
}



private transient PBasedList ctxList;

/**
 * Dispatcher that will notify AdapterLifecycleListeners of adapter creation & destruction in the contexts of this contextGroup
 */
private transient AdapterDispatcher adapterDispatcher;

/**
 * Listens for adapter creation & destruction in the contexts of this contextGroup.
 * This listener will notify Adapter Lifecycle listeners of such events on this contextGroup.
 */
private transient AdapterLifecycleListener contextAdapterListener;

/* Timer ID used for starting and stopping auto-refresh.  An ID > 0 denotes
 * that the timer has been created.
 */
private transient long requestTimer;

/** Number of model requests issued by the contexts that have not yet
 * completed, been canceled or failed.
 */
private transient int outstandingRequestCount;

transient public int instanceID;
private transient CNPAppContext appContext = null;

private transient int expectedRequestCount = 0;
private transient int completedRequestCount = 0;
private transient boolean expectedRequestsComplete = true;
private static int instanceCounter = 0;
private transient int realizedCurrentVotes = 0;
private transient int realizedExpectedVotes = 0;
private transient PBasedList votedRealizedContextList = null;
private transient Workspace workspace = null;

// pairs of collapsed context name and the name of the context it was merged into
private transient Array collapsedContexts = null;

/* (non-Javadoc)
 * @see candle.fw.util.AppContextBindable#bindAppContext(candle.fw.util.CNPAppContext)
 */
public boolean bindAppContext(CNPAppContext app) {
	this.appContext = app;
	this.appContext.getWindowName();
	return true;
}

/* (non-Javadoc)
 * @see candle.fw.util.AppContextBindable#detachAppContext(candle.fw.util.CNPAppContext)
 */
public boolean detachAppContext(CNPAppContext app) {
	// check the owner vs appContext
	boolean detached = true;
	// Only the context this group is bound to can detach it. Any other context leaves the binding
	// unchanged and gets false.
	if (app==appContext)
	{
		appContext = null;
	} else
	{
		detached = false;
	}
	return detached;
}

/* (non-Javadoc)
 * @see candle.fw.util.AppContextBindable#updateAppContext(candle.fw.util.CNPAppContext)
 */
public boolean updateAppContext(CNPAppContext app) {
	// Nothing to do in this case.
	return true;
}

public CNPAppContext getAppContext() {
	return appContext;
}


}
