package candle.fw.model;

import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A PBasedRequest is used to describe a retrieve or an update request.
 * <p>
 *
 *
 * @see PBased
 */

public class PBasedRequest extends PBasedModel implements FactoryBased,Operation
{
	public static final String copyright = "\nLicensed Materials - Property of Acme Systems\n5724-C04\nCopyright Acme Systems 2005 All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n";

	static Unit unit = null;
	static Unit unit2 = null;

	/**
	* Constant to specify forward cursor positioning.
	*/
	public static final int CURSOR_FORWARD   = 0;

	/**
	* Constant to specify backward cursor positioning.
	*/
	public static final int CURSOR_BACKWARD  = 1;

	/**
	* Constant to specify neutral cursor positioning.
	*/
	public static final int CURSOR_NEUTRAL   = 2;

	/**
	 * Shared counter for all instances. Each constructor bumps it before its null checks, so a
	 * constructor that throws still uses up a number.
	 */
	public static int REQUESTID = 0;
	/**
	 * Transient, so a deserialized request keeps the default 0 rather than its number.
	 */
	public transient int requestID;


	/**
	  * The RequestExemplar that created this request if one exists; null, otherwise.
	*/

	transient RequestExemplar creator;
	/**
	  * The RequestGroup that contains this request.
	*/
	private transient RequestGroup requestGroup;
	/**
	  * The Result of the request.
	*/

	private Object result;
	/**
	  * The Query for the request.
	*/

	private Object query;

	/**
	  * Indicates a retrieval operation can derive more data.
	*/

	private transient boolean dataForward;
	/**
	  * Indicates a retrieval operation can return previous data.
	*/

	private transient boolean dataBackward;
	/**
	  * Indicates cursor position is valid.
	*/

	private transient boolean cursorValid;
	/**
	  * Indicates cursor position is relative.
	*/

	private transient boolean cursorRelative;
	/**
	  * Indicates first result set has been primed.
	*/

	private transient boolean resultPrimed;
	/**
	  * Indicates the cursor direction has changed.
	*/

 	private transient boolean directionChanged;
	/**
	  * Indicates request has been canceled.
	*/

	private transient boolean requestCanceled;
	/**
	  * Current cursor position
	*/

	private transient int cursorPosition;
	/**
	  * Indicates direction cursor moved last time.
	*/

	private transient int cursorDirection;
	/**
	  * Total number of records in result set.
	*/

	private transient int totalResultRows;
	/**
	  * Number of rows on an individual page.
	*/

	private transient int pageSize = -1;
	/**
	  * User Context which makes request.
	  */

	private User userContext;
	/**
	  * Object that user wants notified of operation completion.
	*/

	private transient OperationObserver operationObserver;
	/**
	  * A reference to an Object which indicates the status of a request.
	*/

	private transient Object operationStatus;

	/**
	  * Exception created during execution of a request?
	*/

	private transient Exception requestException;

    private static final long serialVersionUID = 262144L;

/**
* Constructs an empty PBasedRequest with the given request type, operation, and object type.
* <p>
* @param requestType Type of request.
* @param operation Server operation identifier.
* @param objectType Type of object to be operated on.
* @param objectID Object representation of an object id to be operated on.
* @param creator RequestExemplar creating this PBasedRequest.
* @exception NullPointerException if requestType, objectType, objectID,
*            creator, or the default RequestGroup are null.
*/

	public PBasedRequest(String  requestType,
											 int     operation,
											 String  objectType,
											 Object  objectID,
											 RequestExemplar  creator)
	{
		// If no default group exists, the delegated constructor throws NullPointerException.
		this(requestType, operation, objectType, objectID, creator, RequestGroup.getDefaultRequestGroup());
	}


/**
* Constructs an empty PBasedRequest with the given request type, operation,
* and object type.
* <p>
* @param requestType Type of request.
* @param operation Server operation identifier.
* @param objectType Type of object to be operated on.
* @param objectID Object representation of an object id to be operated on.
* @param creator RequestExemplar creating this PBasedRequest.
* @param requestGroupName Name of RequestGroup to which the PBasedRequest will be added.
* @exception NullPointerException if requestType, objectType, objectID,
*            creator, or requestGroupName are null.
*/

	public PBasedRequest(String  requestType,
											 int     operation,
											 String  objectType,
											 Object  objectID,
											 RequestExemplar  creator,
											 String  requestGroupName)
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		if (requestType   == null ||
		    objectType    == null ||
		    objectID      == null ||
		    creator       == null ||
		    requestGroupName == null)
			throw new java.lang.NullPointerException();
		// Reuses the named group if one exists; otherwise a new group is made under that name.
		this.requestGroup = RequestGroup.getRequestGroup(requestGroupName);
		if(this.requestGroup == null)
			this.requestGroup = new RequestGroup(requestGroupName);
		this.init(requestType,
		          operation,
		          objectType,
		          objectID,
		          creator,
		          this.requestGroup);
	}

/**
* Constructs an empty PBasedRequest with the given request type, operation, and object type.
* <p>
* @param requestType Type of request.
* @param operation Server operation identifier.
* @param objectType Type of object to be operated on.
* @param objectID Object representation of an object id to be operated on.
* @param creator RequestExemplar creating this PBasedRequest.
* @param requestGroup RequestGroup to which the PBasedRequest will be added.
* @exception NullPointerException if requestType, objectType, objectID,
*                                    creator, or requestGroup are null.
*/

	public PBasedRequest(String  requestType,
											 int     operation,
											 String  objectType,
											 Object  objectID,
											 RequestExemplar  creator,
											 RequestGroup  requestGroup)
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		if (requestType   == null ||
		    objectType    == null ||
		    objectID      == null ||
		    creator       == null ||
		    requestGroup == null)
			throw new java.lang.NullPointerException();
		this.init(requestType, operation, objectType, objectID, creator, requestGroup);
	}

/**
 * Constructs a PBasedRequest from the specified PBased.
  * <p>
  *	@param requestSpecifications PBased containing request specifications.
  * @param creator RequestExemplar managing this PBasedRequest.
  * @exception NullPointerException if requestSpecifications or creator are null.
*/

	public PBasedRequest(PBased requestSpecifications,
											 RequestExemplar  creator)
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		if (requestSpecifications == null || creator == null)
			throw new java.lang.NullPointerException();

		// The specification must hold a String request type, an Integer operation and a String
		// object type. A missing operation fails in intValue() and a wrong type fails in the cast.
		this.init((String)requestSpecifications.getProperty("-2001"),
		          ((Integer)requestSpecifications.getProperty("-2030")).intValue(),
		          (String)requestSpecifications.getProperty("-2002"),
		          requestSpecifications.getProperty("-2003"),
		          creator,
		          RequestGroup.getDefaultRequestGroup());
	}

/**
* Constructs a PBasedRequest from the specified PBased.
  * <p>
  *	@param requestSpecifications PBased containing request specifications.
  * @param creator RequestExemplar managing this PBasedRequest.
  * @param requestGroupName Name of RequestGroup to which the PBasedRequest will be added.
  * @exception NullPointerException if requestSpecifications, creator, or requestGroupName are null.
*/

	public PBasedRequest(PBased requestSpecifications,
											 RequestExemplar  creator,
											 String requestGroupName)
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		if (requestSpecifications == null || creator == null ||
		    requestGroupName == null)
			throw new java.lang.NullPointerException();
		this.requestGroup = RequestGroup.getRequestGroup(requestGroupName);
		if(this.requestGroup == null)
			this.requestGroup = new RequestGroup(requestGroupName);
		this.init((String)requestSpecifications.getProperty("-2001"),
		          ((Integer)requestSpecifications.getProperty("-2030")).intValue(),
		          (String)requestSpecifications.getProperty("-2002"),
		          requestSpecifications.getProperty("-2003"),
		          creator,
		          this.requestGroup);
	}

/**
* Constructs a PBasedRequest from the specified PBased.
  * <p>
  *	@param requestSpecifications PBased containing request specifications.
  * @param creator RequestExemplar managing this PBasedRequest.
  * @param requestGroup RequestGroup to which the PBasedRequest will be added.
  * @exception NullPointerException if requestSpecifications, creator, or requestGroup are null.
*/

	public PBasedRequest(PBased requestSpecifications,
											 RequestExemplar  creator,
											 RequestGroup  requestGroup)
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		if (requestSpecifications == null || creator == null ||
		    requestGroup == null)
			throw new java.lang.NullPointerException();
		this.init((String)requestSpecifications.getProperty("-2001"),
		          ((Integer)requestSpecifications.getProperty("-2030")).intValue(),
		          (String)requestSpecifications.getProperty("-2002"),
		          requestSpecifications.getProperty("-2003"),
		          creator,
		          requestGroup);
	}

/**
* Constructs an empty PBasedRequest for the default RequestGroup.
*/

	public PBasedRequest()
	{
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
		// Placeholder values: the operation is -1 and the creator stays null, so every execute
		// variant returns without doing anything. Unlike init, a missing default group is
		// tolerated here.
		this.putProperty("-2001","");
		this.putProperty("-2030",-1);
		this.putProperty("-2002","");
		this.putProperty("-2003","");
		this.requestGroup = RequestGroup.getDefaultRequestGroup();
		if (this.requestGroup != null)
			this.requestGroup.addRequest(this);
	}

/**
 * Constructs a PBasedRequest from the speified PBasedRequest.
  * <p>
  *	@param original Request to construct this one from.
*/

	public PBasedRequest(PBasedRequest original)
	{
		// The id is taken after copying, so a copy that throws does not use up a number. copy does
		// not set requestGroup, so the new request belongs to no group.
		this.copy(original, true);
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
 }

/**
 * Constructs a PBasedRequest from the speified PBasedRequest.
  * <p>
  *	@param original Request to construct this one from.
  * @param deep True if real copy of parms desired; false if shallow copy.
*/

	public PBasedRequest(PBasedRequest original, boolean deep)
	{
		this.copy(original, deep);
		this.REQUESTID++;
		this.requestID = this.REQUESTID;
	}
/**
 * Initialize a new PBased which has direct links to PBased properties.
  * <p>
  *	@param sourceObject from which new Object is to be developed.
  * @return Object based on sourceObject source Object.
*/

	public Object initialize(MutablePBased sourceObject) throws InvalidObjException
	{
		// This request leaves its group first and stays out of it even if building the replacement
		// fails. Only the constraints, the "-1027" parameters and the "-2021" value are carried
		// over. Any failure cleans up the partial request and is reported as InvalidObjException.
		PBasedRequest newRequest=null;
		try
		{
			if(this.requestGroup != null)
				this.requestGroup.removeRequest(this);
			newRequest = RequestFactory.makeRequest((String)sourceObject.getProperty("-2001"),
			                                        ((Number)sourceObject.getProperty("-2030")).intValue(),
			                                        (String)sourceObject.getProperty("-2002"),
			                                        sourceObject.getProperty("-2003"));
			PropertySet constraints = (PropertySet)sourceObject.getProperty("-2006");
			if (constraints != null) {newRequest.putProperty("-2006",constraints);}
			Array requestParms = (Array)sourceObject.getProperty("-1027");
			if (requestParms != null) {newRequest.putProperty("-1027",requestParms);}
			Long requestSessionId = (Long)sourceObject.getProperty("-2021");
			if (requestSessionId != null) {newRequest.putProperty("-2021",requestSessionId);}
		}
		catch(Exception ex)
		{
			if (newRequest != null)
				newRequest.cleanup();
			throw new InvalidObjException(sourceObject);
		}
		return newRequest;
	}
/**
* Retrieves the request type for this request.
* <p>
* @return Type of request.
*/

	public String getRequestType()
	{
		return (String) this.getProperty("-2001");
	}

/**
* Retrieves the object type for this request.
* <p>
* @return Object type for this request.
*/

	public String getObjectType()
	{
		return (String) this.getProperty("-2002");
	}

/**
* Retrieves the object id for this request.
* <p>
* @return Object which uniquely identifies the object being requested.
*/

	public Object getObjectID()
	{
		return this.getProperty("-2003");
	}

/**
* Retrieves the operation for this request.
* <p>
* @return Operation used by this request.
*/

	public int getOperation()
	{
		return ((Integer) this.getProperty("-2030")).intValue();
	}

/**
* Sets the operation for this request.
* <p>
* @param The operation used by this request.
*/

	public void setOperation(int operation)
	{
		this.putProperty("-2030", operation);
	}
/**
* Retrieves the object for this request.
* <p>
* @return The object for this request.
*/
	public Object getObject()
	{
		return this.getProperty("-2004");
	}
/**
*	Set the object for this request.
*
* @param object The object for this request.
*/


	public void setObject(Object object)
	{
		if (object == null)
			throw new java.lang.NullPointerException();
		this.putProperty("-2004", object);
	}

/**
* Retrieves the constraints for this request as a PropertySet.
* <p>
* @return PropertySet of constraints for this request.
*/

	public PropertySet getConstraints()
	{
		return (PropertySet) this.getProperty("-2006");
	}

/**
* Retrieves a PropertySet of the request's type, operation,
* object type, object id, parameters and constraints.
* <p>
* @return PropertySet containing the request's specification.
*/

	public PropertySet getRequestSpecification()
	{
		// The object id and parameters are deep-cloned, so callers can change the returned set
		// without affecting this request.
		PropertySet propset = new PropertySet(this.propertyCount());
		propset.putProperty("-2001", this.getRequestType());
		propset.putProperty("-2030", this.getOperation());
		propset.putProperty("-2002", this.getObjectType());
		propset.putProperty("-2003",   ObjectCloneHelper.cloneDeep(this.getObjectID()));
		Array parms = (Array) this.getProperty("-1027");
		if (parms != null)
			propset.putProperty("-1027", ObjectCloneHelper.cloneDeep(parms));
		PropertySet parameters = this.getConstraints();
		if (parameters != null)
			try
			{
				propset.putProperty("-2006", parameters.cloneDeep());
			}
			catch(CloneNotSupportedException ex)
			{
// Constraints that cannot be cloned are left out.
			}
		return propset;
	}

/**
* Assigns a name-value pair to be assumed a constraint for this request.
* <p>
* @param name Description of object playing specified role.
* @param parameter Object enacting specified role.
* @exception NullPointerException if name or parameter are null.
*/

	public void putConstraint(String name, Object parameter)
	{
		if (name == null || parameter == null)
			throw new java.lang.NullPointerException();
		this.putConstraintElement(new PropertyElement(name, parameter));
	}

/**
* Assigns a PropertyElement to be assumed a constraint for this request.
* <p>
* @param propertyElement PropertyElement assumed a constraint for this request.
* @exception NullPointerException if propertyElement is null.
*/

	public void putConstraintElement(PropertyElement propertyElement)
	{
		if (propertyElement == null)
			throw new java.lang.NullPointerException();
		PropertySet propset = null;
		// The constraint set is created lazily on the first put.
		if ((propset = (PropertySet) this.getProperty("-2006")) == null)
		{
			propset = new PropertySet();
			this.putProperty("-2006", propset);
		}
		propset.putPropertyElement(propertyElement);
		return;
	}

/**
* Assigns a PBased to be assumed the constraint list for this request.
* <p>
* @param parameters PBased assumed the constraint list for this request.
* @exception NullPointerException if parameters are null.
*/

	public void putConstraints(PBased parameters)
	{
		if (parameters == null)
			throw new java.lang.NullPointerException();
		// Replaces any existing constraints, whereas addConstraints merges into them.
		PropertySet propset = new PropertySet();
		this.putProperty("-2006", propset);
		propset.setProperties(parameters);
		return;
	}

/**
* Adds the properties of a PBased to the constraints for this request.
* <p>
* @param parameters PBased added to the constraint list for this request.
* @exception NullPointerException if parameters are null.
*/

	public void addConstraints(PBased parameters)
	{
		if (parameters == null)
			throw new java.lang.NullPointerException();
		PropertySet propset = null;
		if ((propset = (PropertySet) this.getProperty("-2006")) == null)
		{
			propset = new PropertySet();
			this.putProperty("-2006", propset);
			propset.setProperties(parameters);
		}
		else
			propset.addProperties(parameters);
		return;
	}

/**
* Removes a named constraint from the constraint list for this request.
* <p>
* @param name The name of the constraint to be removed.
*/

	public void removeConstraint(String name)
	{
		PropertySet propset = null;
		if ((propset = (PropertySet) this.getProperty("-2006")) != null)
			propset.removeProperty(name);
		return;
	}

/**
* Removes all constraints for this request.
*/

	public void removeConstraints()
	{
		this.removeProperty("-2006");
	}

/**
* Retrieves constraint that has specified name.
* <p>
* @param name Name of constraint to be retrieved from the constraint list for this request.
* @return Constraint object assigned to the specified name for this request.
*/

	public Object getConstraint(String name)
	{
		PropertySet propset = null;
		if ((propset = (PropertySet) this.getProperty("-2006")) != null)
			return propset.getProperty(name);
		else
			return null;
	}

/**
* Retrieves constraint PropertyElement that has specified name.
* <p>
* @param name Name of PropertyElement to be retrieved from the constraint list for this request.
* @return PropertyElement assigned to the specified name for this request.
*/

	public PropertyElement getConstraintElement(String name)
	{
		PropertySet propset = null;
		if ((propset = (PropertySet) this.getProperty("-2006")) != null)
			return propset.getPropertyElement(name);
		else
			return null;
	}
/**
* Dispatch request for immediate execution.
* <p>
* @exception OperationException if execution fails.
*/

	public void execute() throws OperationException
	{
		// Without a creator, this and every other execute variant silently does nothing.
		if(creator != null)
		{
			creator.executeRequest(this);
		}
	}

/**
* Dispatch request for execution. The syncFlag indicates
* whether the request runs in the calling thread or asynchronously.
* <p>
* @param syncFlag 0 to execute in the calling thread; 1 to execute asynchronously.
* @exception OperationException if execution fails or syncFlag is invalid.
*/

	public void execute(int syncFlag) throws OperationException
	{
		if(creator != null)
		{
			// An invalid flag is rejected only when a creator is present; with no creator any
			// value passes unnoticed.
			switch (syncFlag)
			{
				case 0:
					creator.executeRequest(this);
					break;
				case 1:
					new RequestExecutionThread(this).start();
					break;
				default:
					throw new RequestException(this, "Invalid syncFlag: " + syncFlag);
			}
		}
	}

/**
* Dispatch request for immediate execution.
* <p>
* @param observer Object which will be sent request outcome when available.
* @exception OperationException if execution fails.
*/

	public void execute(OperationObserver observer) throws OperationException
	{
		if(observer == null)
			throw new IllegalArgumentException();
		// The observer is recorded even when there is no creator to run the request.
		this.operationObserver = observer;
		if(creator != null)
		{
			creator.executeRequest(this);
		}
	}

/**
* Dispatch request for execution. The syncFlag indicates
* whether the request runs in the calling thread or asynchronously.
* <p>
* @param observer Object which will be sent request outcome when available.
* @param syncFlag 0 to execute in the calling thread; 1 to execute asynchronously.
* @exception OperationException if execution fails or syncFlag is invalid.
*/

	public void execute(OperationObserver observer, int syncFlag) throws OperationException
	{
		if(observer == null)
			throw new IllegalArgumentException();
		this.operationObserver = observer;
		if(creator != null)
		{
			switch (syncFlag)
			{
				case 0:
					creator.executeRequest(this);
					break;
				case 1:
					new ObservedRequestExecutionThread(this).start();
					break;
				default:
					throw new RequestException(this, "Invalid syncFlag: " + syncFlag);
			}
		}
	}

/**
* Cancels outstanding request.
* @exception OperationException if cancellation fails.
*/

	public void cancel() throws OperationException
	{
		this.cancel(0);
	}

/**
* Cancels outstanding request and notifies the operation observer.
* <p>
* @param syncFlag Synchronization flag; currently not used.
* @exception OperationException if cancellation fails.
*/

	public void cancel(int syncFlag) throws OperationException
	{
		// Only the flag is set and the observer told; nothing here stops work that was already
		// dispatched. After this, cleanup no longer calls requestDestroyed.
		this.requestCanceled = true;
		if(this.operationObserver != null)
			this.operationObserver.operationCanceled(this);
	}

/**
* Resets the status of this PBasedRequest for reuse -- the operation
* observer is notified, the cursor is reinitialized, and the creator
* is told the request was destroyed.
*/

	public void reset()
	{
		// The observer is told of a cancel before the state is cleared. The cursor returns to
		// position 0, going forward and invalid. Failures from requestDestroyed are ignored.
		// Result, status, exception and query are cleared only when a creator is set.
		if(operationObserver != null)
			operationObserver.operationCanceled(this);
		this.setCursor(false,false,0,CURSOR_FORWARD);
		this.requestCanceled = false;
		if(this.creator != null)
		{
			try
			{
				this.creator.requestDestroyed(this);
			}
			catch(RequestException ex) {}
			this.result          = null;
			this.operationStatus = null;
			this.requestException= null;
			this.query           = null;
		}
	}

/**
* Returns Exception from request execution.
* <p>
* @return Exception from request execution.
*/

	public Exception getRequestException()
	{
		return this.requestException;
	}

/**
* Sets Exception from request execution.
* <p>
* @param exception from request execution.
*/

	public void setRequestException(Exception ex)
	{
		this.requestException = ex;
	}

/**
* Returns reference to an Object indicating status of request.
* <p>
* @return status of a request.
*/

	public Object getOperationStatus()
	{
		return this.operationStatus;
	}

/**
* Sets reference to an Object indicating status of request.
* <p>
* @param oStatus status of a request.
*/

	public void setOperationStatus(Object oStatus)
	{
		this.operationStatus = oStatus;
	}

/**
* Retrieves operation observer interested in the outcome of this request.
* <p>
* @return Operation observer interested in the outcome of this request.
*/

	public OperationObserver getOperationObserver()
	{
		return this.operationObserver;
	}

/**
* Sets the operation observer interested in the outcome of this request.
* <p>
* @param OperationObserver Operation observer interested in the outcome of this request.
*/

	public void setOperationObserver(OperationObserver observer)
	{
		this.operationObserver = observer;
	}

/**
* Removes operation observer from association with this request.
*/

	public void removeOperationObserver()
	{
		this.operationObserver = null;
	}

/**
* Retrieves result. Note that this is valid only after return or notification
* of completion for request.
* <p>
* @return Result of this request.
*/

	public Object getResult()
	{
		return this.result;
	}

/**
* Sets result. Note that this is valid only before return or notification
* of completion for request.
* <p>
* @param result of this request.
*/

	public void setResult(Object result)
	{
		this.result = result;
	}

/**
* Retrieves request's Query.
* <p>
* @return request's Query.
*/

	public Object getQuery()
	{
		return this.query;
	}

/**
* sets request's Query.
* <p>
* @param query for this request.
*/

	public void setQuery(Object query)
	{
		this.query = query;
	}

/**
* Reference to a User Object for the request.
*/

	public User getUser()
	{
		return this.userContext;
	}

/**
* Reference to a User Object for the request.
*/

	public void setUser(User user)
	{
		this.userContext = user;
	}

/**
* Returns if request can have more data forward.
* <p>
* @return Any more data going forward?
*/

	public boolean hasDataForward()
	{
		return this.dataForward;
	}

/**
* Returns if request can have more data backward.
* <p>
* @return Any more data before current result set?
*/

	public boolean hasDataBackward()
	{
		return this.dataBackward;
	}

/**
* Set the dataForward indicator
* <p>
* @param True if there is more data forward.
*/

	public void setDataForward(boolean indicator)
	{
		this.dataForward = indicator;
	}

/**
* Set the dataBackward indicator
* <p>
* @param True if there is more data backward.
*/

	public void setDataBackward(boolean indicator)
	{
		this.dataBackward = indicator;
	}

/**
* Returns if the request has been canceled.
* <p>
* @return True if request canceled.
*/

	public boolean hasRequestBeenCanceled()
	{
		return this.requestCanceled;
	}

/**
* Is the cursor valid?
* <p>
* @return cursor valid?
*/

	public boolean isCursorValid()
	{
		return this.cursorValid;
	}

/**
* Does the cursor specify a relative position?
* <p>
* @return cursor specifes a relative position?
*/

	public boolean isCursorRelative()
	{
		return this.cursorRelative;
	}

/**
* What is the cursor position?
* <p>
* @return cursor position.
*/

	public int getCursorPosition()
	{
		return this.cursorPosition;
	}

	/**
	 * Zero-based page index: position 250 with a page size of 100 gives page 2. A page size of -1
	 * means the pull size is used instead, and a size of 0 gives page 0.
	 */
	public int getCurrentPage()
	{
		int pgSize = 0;

		// Get current pageSize
		if(this.pageSize == -1)
			pgSize = this.getPullSize();
		else
			pgSize = this.pageSize;

		int currPos = getCursorPosition();

		// Determine current page
		int currPage = 0;
		if (pgSize != 0)
			currPage = (currPos / pgSize);

		// Past the last row, the page count is returned instead; a total of -1 means unknown and
		// skips this check.
		if(currPos > this.totalResultRows && this.totalResultRows != -1)
			currPage = getTotalPages();

		return currPage;
	}

/**
* Set the cursor position.
* <p>
* @param new cursor position.
*/

	public void setCursorPosition(int position)
	{
		// Negative positions are clamped to 0, unlike setCursor, which leaves the position
		// unchanged.
		if(position >= 0)
				this.cursorPosition = position;
		else
			this.cursorPosition = 0;
	}

	/**
	 * A total of -1 means the row count is unknown. Both branches round up, so 250 rows with a
	 * page size of 100 gives 3 pages.
	 */
	public int getTotalPages()
	{
		// If total result rows is not available, return -1
		if(this.totalResultRows == -1)
			return -1;

		// Without a page size, pages are counted by pull size; otherwise
		// by the page size.
		if(this.pageSize == -1)
		{
			int pageSize = getPullSize();
			int totalPgs = this.totalResultRows / pageSize;
			if(this.totalResultRows % pageSize > 0)
				totalPgs++;
			return totalPgs;
		}
		else
			return (this.totalResultRows + this.pageSize - 1) / this.pageSize;
	}

/**
* Set the total result rows.
* <p>
* @param totalResultRows
*/

	public void setTotalResultRows(int totalResultRows)
	{
		this.totalResultRows = totalResultRows;
	}

/**
* Retrieve current request pull size.
* <p>
* @return pull size
*/

	public int getPullSize()
	{
		// Precedence: this request's "-2508" override, then the global cnp.databus.pageSize
		// setting, then 100. A non-numeric global setting throws NumberFormatException.
		Number userPullSize = (Number) getProperty("-2508");
		if(userPullSize == null)
		{
			String pageSizeProp = CNPGlobalAppContext.getProperty("cnp.databus.pageSize");
			if(pageSizeProp != null)
				userPullSize = new Integer(pageSizeProp);
		}
		if(userPullSize == null)
			userPullSize = new Integer(100);
		return userPullSize.intValue();
	}

	public void setPullSize(int pullSize)
	{
		// -1 removes the override, so getPullSize falls back to the global setting or 100.
		if(pullSize != -1)
			putProperty("-2508", new Integer(pullSize));
		else
			removeProperty("-2508");
	}

	public void setPageSize(int pageSize)
	{
		// -1 means no page size is set, and page arithmetic uses the pull size instead.
		this.pageSize = pageSize;
	}

/**
* Bump the cursor position by the given increment, not going below zero.
*/
	public void bumpCursorPosition(int bumpValue)
	{
		// The position never goes below 0; bumping 30 by -50 gives 0.
		this.cursorPosition += bumpValue;
		if (this.cursorPosition < 0)
			this.cursorPosition = 0;
	}

/**
* Retrieve current request cursor direction.
* <p>
* @return direction
*/

	public int getCursorDirection()
	{
		return this.cursorDirection;
	}

/**
* Set the cursor direction.
* <p>
* @param direction
*/
	public void setCursorDirection(int direction)
	{
		// The flag reflects only the most recent call, so setting the same direction again clears
		// it. setCursor and reset also go through here.
		this.directionChanged =
			(this.cursorDirection != direction);

		this.cursorDirection = direction;
	}

/**
* Indicates whether the first result set has been primed?
* <p>
* @return resultPrimed
*/

	public boolean isResultPrimed()
	{
		return this.resultPrimed;
	}

/**
* Sets whether the first result set has been primed.
* <p>
* @param resultPrimed?
*/
	public void setResultPrimed(boolean indicator)
	{
		this.resultPrimed = indicator;
	}

/**
* Indicates if the cursor direction changed on the last direction update?
* <p>
* @return indication
*/
	public boolean hasDirectionChanged()
	{
		return this.directionChanged;
	}

/**
* Update request's cursor-related attributes.
* <p>
* @param valid   Is the cursor valid?
* @param relative Does the cursor specify a relative position?
* @param position What is the cursor position? Negative values leave it unchanged.
* @param direction Cursor direction.
*/

	public void setCursor(boolean valid,
												boolean relative,
												int position,
								        int direction)
	{
		this.cursorValid = valid;
		this.cursorRelative = relative;
		// Negative positions leave the current position unchanged.
		if(position >= 0)
			this.cursorPosition = position;
		this.setCursorDirection(direction);
	}

/**
* Set the cursor to the first row of the given page.
* <p>
*/

	public void setCursorToPage(int pgNum)
	{
		// Get current pageSize
		int pgSize;
		if(this.pageSize == -1) pgSize = getPullSize();
		else pgSize = this.pageSize;

		// Page numbers here start at 1, and 0 or 1 both mean the first page. With a page size of
		// 100, page 3 gives position 201 and page 1 gives position 1. The direction is kept.
		if(pgNum > 1)
			pgNum--;
		else
			pgNum = 0;

		int endPosition = (pgNum * pgSize) + 1;

		// Set current cursor to point to that position
		setCursor(true, false, endPosition, this.cursorDirection);
	}

/**
* Reference the RequestExemplar managing this request.
* <p>
* @return The RequestExemplar managing this request.
*/

	public RequestExemplar getRequestExemplar()
	{
		return this.creator;
	}

/**
* Reference the RequestGroup managing this request.
* <p>
* @return reference the RequestGroup managing this request.
*/

	public RequestGroup getRequestGroup()
	{
		return this.requestGroup;
	}

/**
* Discard request from consideration.
*/

	public void cleanup( )
	{
		// Returns early once everything has been released, so repeated calls, including the one
		// from finalize, are harmless. requestDestroyed is skipped for cancelled requests and its
		// failures are ignored.
		if (this.creator == null && this.result == null && this.query == null && this.requestGroup == null)
			return;
		if(this.creator != null && ! this.requestCanceled)
			try
			{
				this.creator.requestDestroyed(this);
			}
			catch(RequestException ex) {}
		if (this.requestGroup != null)
			this.requestGroup.removeRequest(this);
		this.creator = null;
		this.requestGroup = null;
		this.result = null;
		this.operationObserver = null;
		this.operationStatus = null;
		this.requestException= null;
		this.query = null;
	}

/**
* Discard request from consideration.
*/

	public void finalize( )
	{
		this.cleanup();
	}

/**
* Compares this PBasedRequest to the specified object.
* <p>
* @return True if this PBasedRequest is the same as the o argument; false otherwise.
*/

	public boolean equals(Object o)
	{
		// Adds constraint comparison to isSimilar. Two missing constraint sets are equal, and one
		// missing set is unequal. Otherwise the counts must match and this request's constraints
		// must match the other's.
		if (!this.isSimilar(o))
			return false;

		PBasedRequest pbo = (PBasedRequest)o;
		PBased object1 = (PBased)this.getProperty("-2006");
		PBased object2 = (PBased)pbo.getProperty("-2006");

		boolean isEqual = false;
		if (object1 != null)
		{
			if (object2 != null)
			{
				if (object1.propertyCount() == object2.propertyCount())
				{
					if (object1.propertyCount() > 0)
					{
						PBasedMatchPredicate pmp = new PBasedMatchPredicate(object1);
						isEqual  = pmp.execute(object2);
					}
					else
						isEqual = true;
				}
				else
					isEqual = false;
			}
			else
				isEqual = false;
		}
		else
		{
			if (object2 != null)
				isEqual = false;
			else
				isEqual = true;
		}
		return isEqual;
	}

	public boolean isSimilar(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof PBasedRequest))
			return false;

		PBasedRequest pbo = (PBasedRequest)o;

		// Request type, operation, object type and object id must be equal.
		boolean isEqual = pbo.getProperty("-2001").equals(this.getProperty("-2001")) &&
						       pbo.getProperty("-2030").equals(this.getProperty("-2030")) &&
							   pbo.getProperty("-2002").equals(this.getProperty("-2002")) &&
							   pbo.getProperty("-2003").equals(this.getProperty("-2003"));

		if(isEqual)
		{
			Object pullSizeObj1 = pbo.getProperty("-2508");
			Object pullSizeObj2 = this.getProperty("-2508");
			// Both pull-size overrides must be absent, or both present and equal. An explicit 100
			// is therefore unlike an absent override, even though getPullSize returns 100 for
			// both.
			if(pullSizeObj1 != null && pullSizeObj2 != null)
				isEqual = pullSizeObj1.equals(pullSizeObj2);
			else
				isEqual = (pullSizeObj1 == pullSizeObj2);
		}
		return isEqual;
	}

/**
* Generates clone of object.
* <p>
* @return shallow clone of object.
*/

	public Object cloneShallow() throws CloneNotSupportedException
	{
		PBasedRequest pbr = null;
		try
		{
			pbr = new PBasedRequest(this, false);
		}
		catch(Exception ex)
		{
			throw new CloneNotSupportedException();
		}
		return pbr;
	}

/**
* Generates deep clone of object.
* <p>
* @return deep clone of object.
*/

	public Object cloneDeep() throws CloneNotSupportedException
	{
		PBasedRequest pbr = null;
		try
		{
			pbr = new PBasedRequest(this, true);
		}
		catch(Exception ex)
		{
			throw new CloneNotSupportedException();
		}
		return pbr;
	}

/**
 * Return copy of object.
  * <p>
  *	@param source request from which new object is to be initialized.
  * @param deep True if real copy of parms desired; false if shallow copy.
*/

	public void copy(PBasedRequest source, boolean deep)
	{
		if (source == null)
			throw new java.lang.IllegalArgumentException();
		// requestID, requestGroup, observer, status, exception, the cancel flag and the
		// direction-changed flag are not copied.
		super.copy(source, deep);
		this.creator         = source.creator;
		this.cursorValid     = source.cursorValid;
		this.cursorRelative  = source.cursorRelative;
		this.cursorPosition  = source.cursorPosition;
		this.cursorDirection = source.cursorDirection;
		this.resultPrimed    = source.resultPrimed;
		this.totalResultRows = source.totalResultRows;
		this.pageSize			 = source.pageSize;
		this.dataForward     = source.dataForward;
		this.dataBackward    = source.dataBackward;
		if (source.result != null)
		{
			if (deep)
				this.result = ObjectCloneHelper.cloneDeep(source.result);
			else
				this.result = ObjectCloneHelper.cloneShallow(source.result);
			// A result that cannot be cloned fails the whole copy.
			if (this.result == null)
				throw new FailedOperationException();
		}
		if (source.query != null)
		{
			// The query is shared, not cloned, and the creator is told of the copy only when a
			// query exists.
			this.query = source.query;
			if (this.creator != null)
				this.creator.requestCopied(this);
		}
	}

/**
 * Initializeconstruction variables.
*/

	private void init(String  requestType,
                   int     operation,
				           String  objectType,
				           Object  objectID,
				           RequestExemplar  creator,
				           RequestGroup  requestGroup)
	{
		this.putProperty("-2001", requestType);
		this.putProperty("-2030", new Integer(operation));
		this.putProperty("-2002", objectType);
		this.putProperty("-2003", objectID);
		this.creator = creator;
		// This dereferences the group, so callers must pass a non-null group.
		requestGroup.addRequest(this);
		this.requestGroup = requestGroup;
	}

	public String toString()
	{
		final String TAB = "\n ";
		StringBuffer retValue = new StringBuffer("\n PBasedRequest ")
		.append("ID.: ").append(this.requestID)
	    .append( TAB ).append("Type.............: ").append(getRequestType())
	    .append( TAB ).append("Object Type......: ").append(getObjectType())
	    .append( TAB ).append("Object Id........: ").append(getObjectID())
	    .append( TAB ).append("Operation........: ").append(getOperation())
	    .append( TAB ).append("cursorValid......: ").append(this.cursorValid)
	    .append( TAB ).append("cursorPosition...: ").append(this.cursorPosition)
	    .append( TAB ).append("cursorDirection..: ").append(this.cursorDirection == CURSOR_FORWARD ? "Forward" : (this.cursorDirection == CURSOR_BACKWARD ? "Backward" : "Neutral"))
			.append( TAB ).append("Request pull size: ").append(getPullSize())
			.append( TAB ).append("Total result rows: ").append(this.totalResultRows)
			.append( TAB ).append("Page size........: ").append(this.pageSize)
	    .append( TAB ).append("hasDataForward...: ").append(this.dataForward)
	    .append( TAB ).append("hasDataBackward..: ").append(this.dataBackward);

	    String tempTab = "\n ...";

			Object parms = getProperty("-1027");
			if(parms != null)
			{
				retValue.append(TAB).append("request parms....: ");
				if(parms instanceof Sequence)
				{
					Enumeration e = ((Sequence)parms).elements();
					while ( e.hasMoreElements() )
					{
						retValue.append(tempTab).append(e.nextElement());
					}
				}
				else
					retValue.append(parms);
			}
			Object constraints = getProperty("-2006");
			if(constraints != null)
			{
				retValue.append(TAB).append("request constraints....: ");
				if(constraints instanceof PropertySet)
				{
					Enumeration names = ((PropertySet)constraints).propertyNames();
					while(names.hasMoreElements())
						{
						String key = (String)names.nextElement();
						Object o = ((PropertySet)constraints).getValue(key);
			    	retValue.append(tempTab).append("Property name: ").append(key);
			    	retValue.append(tempTab+ "...").append("Property Object Class: ").append(o.getClass().getName());
			    	retValue.append(tempTab+ "...").append("Property Object Value: ").append(o);
					}
				}
				else
					retValue.append(constraints);
			}
	    return retValue.toString();
	}
}
