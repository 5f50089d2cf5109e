package candle.fw.corba.CTDataBus;

import candle.fw.FW_Utility;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.OperationType;
import candle.fw.corba.CTPublisherTypes.PingableHelper;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.CTUtility.OctetSequenceHolder;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.UnaryPredicate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

/**
 * <p>
 * Client side view of the DataBus server.
 * </p>
 * <p>
 * Clients invoke executeRequest to cause a search or query/monitor
 * operation to be initiated. To stop or cancel an outstanding search
 * requestDestroyed is invoked.
 * </p>
 * <p>
 * The unit of data pulled by a search is a page size in rows.
 * </p>
 *
 * @see Query
 */
public final class DataBus implements RequestEvaluator
{
	public static final String copyright = "\nLicensed Materials - Property of ACME\n5724-C04" + "\nCopyright ACME Corp. 2005 All Rights Reserved"
			+ "\nUS Government Users Restricted Rights - Use, duplication or"
			+ "\ndisclosure restricted by GSA ADP Schedule Contract with"
			+ "\nACME Corp.\n";

	static Unit unit = null;

	private static int pullSize = 100;

	/* HeartBeat monitor control parameters */

	private static int UNAVAILABLE_PING_DIVIDER = 3;

	private static int DEFAULT_PING_INTERVAL = 30;	// in seconds

	private static int MINIMUM_PING_INTERVAL = 30;	// in seconds

	private static int PIPELINE_TEST_FACTOR = 2;

	private static int DEFAULT_PIPELINE_TEST_FACTOR = 2;

	private static int MINIMUM_PIPELINE_TEST_FACTOR = 2;

	// ..The multiplier is applied to the normal pipeline cycle count to set
	// the interval at which pipeline testing is done while the server is
	// suspect.
	private static int DEGRADED_PIPELINE_MULTIPLIER = 2;

	public static final String CMS_AVAILABILITY_OBJECT_ID = "HEARTBEATSECONDS";

	public static final String HUB_TIME = "LOCALTIME.SYSTIME";

	static public DataBus singleton;

	private Manager server;
	private HeartBeatMonitor heartBeatMonitor;

	static public synchronized DataBus make() throws InstantiationException
	{
		// If the constructor throws, singleton stays null and the next make() tries again.
		if (singleton == null)
		{
			try
			{
				singleton = new DataBus();

				SingletonManager.add(singleton);
			}
			catch (Exception e)
			{
				throw new InstantiationException();
			}
		}
		return singleton;
	}

	public DataBus getDataBus()
	{
		return singleton;
	}

	/**
	 * <p>
	 * Cancels any current query resources of the request. The query is removed
	 * on the server side and detached from the request.
	 * </p>
	 * 
	 * @param request
	 *            the request whose query is killed
	 */
	public void killQuery(PBasedRequest request)
	{
		// Locking on the request serializes concurrent kills. The second caller finds the query
		// already null and does nothing.
		synchronized (request)
		{
			if (request.getQuery() != null)
			{
				try
				{
					((Query) request.getQuery()).remove(); // kills any query on
															// server side

					request.setQuery(null);
				}
				catch (Exception e)
				{} // ignore dyingness
			}
		}
	}

	/**
	 * RequestEvaluator interface. Initiates cleanup of the query resources
	 * associated with the request.
	 */
	public void requestDestroyed(PBasedRequest request) throws RequestException
	{
		killQuery(request);
	}

	/**
	 * Duplicates the query reference of a copied request so that remote
	 * reference counting stays correct.
	 */
	public void requestCopied(PBasedRequest request)
	{
		if (request.getQuery() != null)
		{
			((Query) request.getQuery())._duplicate();
		}
	}

	/**
	 * <p>
	 * Invokes <b>executeRequest( <code>boolean mapToModel</code>=true )</b>
	 * 
	 * @param request
	 *            The request object describes what type of CMS data
	 *            encapsulated in a PBasedModel object is to be retrieved.
	 * @exception RequestException
	 *                if the request fails.
	 * @see #executeRequest( PBasedRequest, boolean )
	 */
	public void executeRequest(PBasedRequest request) throws RequestException
	{
		executeRequest(request, true);
	}

	/**
	 * <p>
	 * Performs a synchronous data pull for a maximum of a single page worth of
	 * CMS data. If the request has a valid cursor its query is reused,
	 * otherwise a new query is started on the server.
	 * </p>
	 * 
	 * @param request
	 *            The request object describes what type of CMS data
	 *            encapsulated in a PBasedModel object is to be retrieved.
	 * @param mapToModel
	 *            True indicates that this result is intended to be mapped into
	 *            the model.
	 * @exception RequestException
	 *                if the request fails.
	 * 
	 * @see Query
	 */
	public void executeRequest(PBasedRequest request, boolean mapToModel) throws RequestException
	{
		boolean failed = false;

		try
		{
			Query myQuery;		// the serverside query
			Object or = null;
			// A valid cursor reuses the existing query. Parameters and user are only built when a
			// new query is started.
			if (request.isCursorValid()) // implies a primed request
			{
				myQuery = (Query) request.getQuery();
			} else
			{
				// build the extended property parm sequence
				Property[] parmAnys = buildParmSequence(request);
				User rqstUser = request.getUser();
				// The user comes from the request, else the current user, else the USER property.
				// It may still be null, and then execute sends no user properties.
				if (rqstUser == null)
				{
					rqstUser = UserManager.getCurrentUser();
					if (rqstUser == null)
					{
						String userId = CNPGlobalAppContext.getProperty("USER");
						if (userId != null)
						{
							rqstUser = new User(userId, null);
						}
					}
				}
				myQuery = execute(request, rqstUser, parmAnys);
				request.setQuery(myQuery);
			}

			// Only operations 0, 3 and 10 pull a page. Operation 1 marks the call as failed, so
			// the finally block resets the cursor and drops the query.
			switch (request.getOperation())
			{
				case 0 :
				case 3 :
				case 10 :
					if (myQuery != null)
					{
						// ..Do not clear any model just yet.
						or = getResult(myQuery, request, false, mapToModel);
						// A null result means either a cancel or a count-only pull after an empty
						// page. For an empty page, an existing container result is cleared so old
						// rows are not shown.
						if (or == null)
						{
							if (request.hasRequestBeenCanceled())
							{
								request.setResult(null);
								break;
							}

							or = request.getResult();

							if ((or != null) && (or instanceof PBasedContainer))
							{
								((PBasedContainer) or).clear();
								break;
							}
						}

						request.setResult(or);

					} else
					{
						request.setResult(null);
					}

					break;

				case 1 :
					failed = true;
					break;

				default :
					break;
			}
		}
		catch (RequestException dbe)
		{
			request.setResult(null);
			failed = true;

			// -109 is only set by execute() for a PropertyBasedException, which has already moved
			// the server's own code into "-2101a". Callers get -108 with that code attached, and
			// testRequestPipeline reads it back from "-2101a".
			if (dbe.getErrorCode() == -109)
			{
				// ..Remap the extended error properties into a new exception.
				MutablePBased errBody = dbe.getProperties();
				Number nativeErrorCode = (Number) errBody.getProperty("-2101a");
				String propertyReference = (String) errBody.getProperty("-2102", "");
				String requestId = (String) errBody.getProperty("-2104", "");
				String addnlMessage = (String) errBody.getProperty("-2105", "");

				if (requestId.length() > 0)
				{
					// A property reference held on the request object named by "-2104" replaces
					// the one from the error body.
					PBased requestObject = (PBased) dbe.getProperty(requestId);
					if (requestObject != null)
					{
						propertyReference = (String) requestObject.getProperty("-2102");
					}
				}

				RequestException sbe = new RequestException(request, -108, errBody);

				if (nativeErrorCode != null)
				{
					sbe.putProperty("-2101a", nativeErrorCode);
				}
				if (propertyReference != null)
				{
					sbe.putProperty("-2102", propertyReference);
				}
				if (requestId != null)
				{
					sbe.putProperty("-2104", requestId);
				}
				if (addnlMessage != null)
				{
					sbe.putProperty("-2105", addnlMessage);
				}

				throw sbe;
			} else
			{
				throw dbe;
			}
		}
		catch (Exception jbe)
		{
			failed = true;
			throw new RequestException(request, -103);
		}
		finally
		{
			// ..On error or a single page result reset the cursor and drop
			// the query.
			if ((request.getTotalPages() == 1) || (failed))
			{
				request.setCursor(false, false, 0, PBasedRequest.CURSOR_FORWARD);
				// The cursor is reset before the query is removed. killQuery only acts when a
				// query is still attached.
				killQuery(request);
			}
		}
	}

	// ..services---------------------------------------------------
	private void addSystemListener()
	{
		try
		{
			SystemStateMgr.getManager();
			SystemStateMgr.addStateListener(new PBasedModel.Listener() {
				public void propertyRemoved(PBasedEvent pe)
				{}

				public void propertyAdded(PBasedEvent pe)
				{
					if (pe != null)
					{
						handleShutdown();
					}
				}

				public void propertyChanged(PBasedEvent pe)
				{
					if (pe != null)
					{
						handleShutdown();
					}
				}
			},

			// filters the state events passed to the listener

			new UnaryPredicate() {
				public boolean execute(Object subject)
				{
					String propValue = (String) ((PBasedEvent) subject).getProperty("-15030");

					// Only state events whose "-15030" is "-916" reach the listener. The release
					// itself happens only while shutdown is in progress.
					if ((propValue != null) && (propValue.equals("-916")))
					{
						return true;
					} else
					{
						return false;
					}
				}
			});

		}
		catch (Exception mse)
		{}
	}

	private void handleShutdown()
	{
		try
		{
			if (SystemStateMgr.isShutdownInProgress())
			{
				server.release(ORBHolder.pingableObjectIORString);
			}

		}
		catch (Exception mse)
		{}
	}

	private Property[] buildParmSequence(PBasedRequest request) throws RequestException
	{
		// At most the constraints ("-2006") and the object ("-2004") are sent. With neither
		// present, a zero-length array is returned.
		Property propertySeq[] = new Property[2];	// at most two properties
		Property constraints;
		Property workset;
		int propCount = 0;

		// ..Grab the constraint body
		PropertySet rqstConstraints = request.getConstraints();
		if ((rqstConstraints != null) && (!rqstConstraints.isEmpty()))
		{
			constraints = new Property("-2006", Encoder.objectToAny(rqstConstraints));
			propertySeq[propCount++] = constraints;
		}

		PBased o = (PBased) request.getObject();
		if (o != null)
		{
			org.omg.CORBA.Any any = null;
			if ((request.getRequestType().equals("WORKSPACE"))
					|| (request.getRequestType().equals("WSGROUP"))
					|| (request.getRequestType().equals("WORKPLACE"))
					|| (request.getRequestType().equals("FUNCTOR"))
					|| (request.getRequestType().equals("ADAPTER_TYPES"))
					|| (request.getRequestType().equals("OBJECT_TYPES")))
			{
				// ..Compress outbound workspace, functors, workgroups, etc.
				// and send them as an octet sequence.
				ObjectOutputStream objStream = null;
				// Level 9 with nowrap writes raw deflate data with no zlib header. getResult reads
				// it with Inflater(true), so both settings must change together.
				Deflater deflater = new Deflater(9, true);
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater, 4096);
					objStream = new ObjectOutputStream(dos);
					objStream.writeObject(o);
					// Closing finishes the deflate stream. Without it, baos would not yet hold the
					// trailing compressed bytes when toByteArray is called.
					objStream.close(); // implied flush
					byte[] cno = baos.toByteArray();

					OctetSequenceHolder anyO = new OctetSequenceHolder(cno);
					any = ORBHolder.orb.create_any();
					any.insert_Streamable(anyO);
				}
				catch (Exception ioe)
				{
					throw new RequestException(request, -103);
				}
				finally
				{
					if (objStream != null)
					{
						try
						{
							objStream.close();
						}
						catch (IOException ioe)
						{}
						objStream = null;

					}
					deflater.end(); // closing the stream ends only a deflater of its own
				}
			} else
			{
				any = Encoder.objectToAny(o);
			}
			workset = new Property("-2004", any);
			propertySeq[propCount++] = workset;
		}

		// Now squeeze the array down to the used size and return it.
		Property[] tmp = new Property[propCount];

		for (int i = 0; i < propCount; i++)
		{
			tmp[i] = propertySeq[i];
		}

		propertySeq = tmp;
		return propertySeq;
	}

	// Sends the request to the server manager and returns its query.
	private Query execute(PBasedRequest request, User user, Property[] myParmAnys) throws RequestException
	{
		Query myQuery = null;

		PropertySet extendedProps = new PropertySet();
		// The pingable reference goes with every request; handleShutdown releases it on the
		// server.
		extendedProps.putProperty("-12001", ORBHolder.pingableObjectIORString);

		if (user != null)
		{
			extendedProps.putProperty("-12000", user.getProperty("-12000"));

			// "-12002" falls back to the user id when the user lacks that property.
			extendedProps.putProperty("-12002", user.getProperty("-12002", user.getUserId()));

			if (user.containsProperty("-1032"))
			{
				extendedProps.putProperty("-1032", user.getProperty("-1032"));
			}

			// are they a settings admin? tell the server if so
			if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
			{
				extendedProps.putProperty("-12104", true);
			}
		}

		try
		{
			Request aRequest = new Request(request.getRequestType(), Encoder.objectToAny(request.getObjectID()),
					Encoder.mapPBasedToPropertySequence(extendedProps), OperationType.from_int(request.getOperation()),
					request.getObjectType(), myParmAnys);
			myQuery = server.executeRequest(aRequest);
		}
		catch (PropertyBasedException pe) // it's the server.executeRequest.
		{
			// The server's code is kept under "-2101a" before "-2101" is overwritten with -109.
			// executeRequest relies on both keys.
			RequestException rqstException = new RequestException(request, (MutablePBased) Decoder.sequenceToPBased(pe.errorProperties));
			rqstException.putProperty("-2101a", rqstException.getProperty("-2101"));
			rqstException.putProperty("-2101", new Integer(-109));
			throw rqstException;
		}
		catch (candle.fw.corba.CTProperty.ProcessingError e)
		{
			throw new RequestException(request, (MutablePBased) Decoder.sequenceToPBased(e.stack));
		}
		catch (InvalidRequest ie)
		{
			throw new RequestException(request, -103);
		}
		catch (PublisherNotFound pe)
		{
			throw new RequestException(request, -103);
		}
		catch (ProcessingError pe)
		{
			throw new RequestException(request, -103);
		}
		catch (NoMoreData nmd)
		{
			// When the server is still available, NoMoreData yields a null query. executeRequest
			// then sets a null result for operations 0, 3 and 10.
			if (!SystemStateMgr.isServerAvailable())
			{
				throw new RequestException(request, -108);
			}
		}
		catch (org.omg.CORBA.NO_IMPLEMENT e)
		{
			throw new RequestException(request, -107);
		}
		catch (ServerUnavailable e)
		{
			throw new RequestException(request, -108);
		}
		catch (org.omg.CORBA.SystemException e) 
		{
			throw new RequestException(request, -103);
		}
		catch (Exception e)
		{
			throw new RequestException(request, -103);
		}

		return myQuery;
	}

	private Object getResult(Query query, PBasedRequest rqst) throws RequestException
	{
		return getResult(query, rqst, false, true);
	}

	private Object getResult(Query query, PBasedRequest request, boolean calculateTotalOnly, boolean mapToModel)
			throws RequestException
	{
		Object or = null;
		boolean noMoreData = false;

		try
		{
			Any[] resultAnys;
			IntHolder possibleResultCount = new IntHolder();
			BooleanHolder haveMore = new BooleanHolder();

			// ..Build and set the pull params
			int cursor = 0;
			// The local value shadows the static page size. A request's own size of 1 or more wins
			// and is stored back, so later pages keep the same size.
			int pullSize = DataBus.pullSize;

			if (request.getPullSize() >= 1)
			{
				pullSize = request.getPullSize();	// ie. pull size is sticky
													// for pull operation set.
			}
			boolean directionForward = true;

			boolean cursorRelative = request.isCursorRelative();
			request.setPullSize(pullSize); // this in case it wasn't set the
											// first time round

			if (request.isCursorValid())
			{
				cursor = request.getCursorPosition();	// get cursor position
				if (cursorRelative && (request.getCursorDirection() == PBasedRequest.CURSOR_BACKWARD))
				{
					pullSize = -pullSize;	// negative --> this goes backwards
					directionForward = false;
				}

			}
			// After a change of direction, the cursor moves by one page in the new direction. For
			// example, position 200 with a backward pull of 100 (pullSize -100) pulls from 100.
			if (cursorRelative && request.hasDirectionChanged())
			{
				cursor += pullSize;
			}
			if (cursorRelative && (!directionForward) && (cursor <= pullSize))
			{
				cursor = pullSize;
			}

			// ..cancel out of here prior to pulling
			if (request.hasRequestBeenCanceled())
			{
				// Canceling before the pull returns null. executeRequest then sees the canceled
				// flag and sets a null result.
				return or;
			}

			if (calculateTotalOnly)
			{
				// -1, -1 asks only for the total row count. The rows returned are never read,
				// because the method returns right after storing the total.
				resultAnys = query.pullSequence(-1, -1, possibleResultCount, haveMore);
			} else
			{
				resultAnys = query.pullSequence(cursor, pullSize, possibleResultCount, haveMore);
			}

			request.setTotalResultRows(possibleResultCount.value);

			int count = resultAnys.length;

			// now check cancel condition before heading in out of here
			if ((calculateTotalOnly) || (request.hasRequestBeenCanceled()))
			{
				return or;
			}

			// Cursor position after this pull. Forward: cursor 0, 100 rows returned gives 100.
			// Backward: cursor 300, 100 rows returned gives 200.
			int actualBatchStart = cursor + (directionForward ? count : -count);
			// Signify that this result is primed!
			if (!request.isResultPrimed())
			{
				request.setResultPrimed(true);
			}
			request.setCursorPosition(actualBatchStart);
			request.setDataForward(haveMore.value);
			if (directionForward)
			{
				// Forward, a position up to pullSize + 1 means only the first page has been read.
				// With pullSize 100, position 100 gives no backward data and position 200 does.
				request.setDataBackward(actualBatchStart > (pullSize + 1));
			} else
			{
				request.setDataBackward(actualBatchStart > 1);
			}

			// ..gotta catch the empty ones
			if ((resultAnys == null) || (resultAnys.length == 0))
			{
				// The cursor, primed flag and data-direction flags are already updated when an
				// empty page arrives. The catch below then turns it into a count-only pull.
				throw new NoMoreData();
			}

			if ((request.getRequestType().equals("WORKSPACE"))
					|| (request.getRequestType().equals("WSGROUP"))
					|| (request.getRequestType().equals("WORKPLACE"))
					|| (request.getRequestType().equals("FUNCTOR"))
					|| (request.getRequestType().equals("ADAPTER_TYPES"))
					|| (request.getRequestType().equals("OBJECT_TYPES")))
			{
				// resultAnys[ 0] holds an octet sequence with the serialized,
				// possibly compressed, result object.
				ObjectInputStream objectStream = null;
				Inflater inflater = new Inflater(true);
				try
				{
					byte[] cno = OctetSequenceHelper.extract(resultAnys[0]);
					try
					{
						ByteArrayInputStream is = new ByteArrayInputStream(cno);
						// The input buffer is 20 times the payload size. An empty payload makes
						// that size 0, which InflaterInputStream rejects; that error drops into
						// the plain-serialization fallback below.
						InflaterInputStream dis = new InflaterInputStream(is, inflater, 20 * cno.length);
						objectStream = new ObjectInputStream(dis);

						or = objectStream.readObject();
						objectStream.close();
					}
					catch (Exception ie)
					{
						// ..not compressed, try the plain serialized version
						ByteArrayInputStream is = new ByteArrayInputStream(cno);
						objectStream = new ObjectInputStream(is);
						or = objectStream.readObject();
						objectStream.close();
					}
				}
				catch (Exception ioe)
				{
					throw new RequestException(request, -103);
				}
				finally
				{
					if (objectStream != null)
					{
						try
						{
							objectStream.close();
						}
						catch (IOException ioe)
						{}
						objectStream = null;
					}
					inflater.end(); // closing the stream ends only an inflater of its own
				}
			} else
			{
				boolean clearFirst = true;

				if (mapToModel)
				{
					// A null model on the request makes mapResult decode a new object instead of
					// filling a model.
					or = mapResult(resultAnys, (PBasedModel) request.getResult(), clearFirst);
				} else
				{
					or = resultAnys;
				}

				// ..Tag the result with the request's object id and type if
				// it has none.
				if (or != null)
				{
					if (or instanceof MutablePBased)
					{
						if (((MutablePBased) or).getProperty("-1020") == null)
						{
							((MutablePBased) or).putProperty("-1020", request.getObjectID());
						}

						if (((MutablePBased) or).getProperty("-1021") == null)
						{
							((MutablePBased) or).putProperty("-1021", request.getObjectType());
						}
					}
				}
			}
		}

		catch (NoMoreData ndf)
		{
			noMoreData = true;
		}
		catch (NoDataReady dwbc)
		{
			throw new RequestException(request, -105);
		}
		catch (org.omg.CORBA.BAD_TYPECODE btce)
		{
			// BAD_TYPECODE is a SystemException; catching it first sends it up unchanged and skips
			// the pipeline test below.
			throw btce;
		}
		catch (org.omg.CORBA.OBJECT_NOT_EXIST nee)
		{
			throw new RequestException(request, -108);
		}
		catch (org.omg.CORBA.SystemException se)
		{
			// Any other CORBA failure during a pull starts a background pipeline test before
			// reporting -103.
			asyncPipelineTest();
			throw new RequestException(request, -103);
		}
		catch (Exception jbe)
		{
			throw new RequestException(request, -103);
		}

		// ..no data: pull again only to get the total row count
		if ((noMoreData) && (!calculateTotalOnly))
		{
			// Recursion stops after one level because the nested call passes calculateTotalOnly =
			// true.
			or = getResult(query, request, true, mapToModel);
		}

		return or;

	}

	/**
	 * Return a mapping out of the Anys into a PBasedModel.
	 * 
	 * @param resultAnys
	 *            the pulled result data
	 * @param jmbrResultModel
	 *            the model to fill, or null to decode a new object
	 * @param clearFirst
	 *            clears a container model before adding the elements
	 * @return the filled model or the decoded object
	 * @throws BAD_TYPECODE
	 */
	private Object mapResult(Any[] resultAnys, PBasedModel jmbrResultModel, boolean clearFirst) throws BAD_TYPECODE
	{
		Object or = null;

		if (jmbrResultModel == null)
		{
			// ..the first Any holds the base object, the rest its elements
			or = Decoder.anyToObject(resultAnys[0]);
			// Only a PBased base object gets the remaining Anys, from index 1, added as elements.
			if (or instanceof PBased)
			{
				Decoder.addElementsToPBased((PBased) or, resultAnys, 1);
			}

		} else
		{
			or = jmbrResultModel;
			// clean any previous results before
			if (clearFirst)
			{
				if (jmbrResultModel instanceof Container)
				{
					((Container) jmbrResultModel).clear();
				}
			}
			// When filling an existing model, every Any from index 0 becomes an element.
			Decoder.addElementsToPBased(jmbrResultModel, resultAnys, 0);
		}

		return or;
	}

	// ============================================

	private DataBus() throws ConnectException
	{
		if (CNPGlobalAppContext.isDesktopClient())
		{
			ORBHolder.initORB(null);
		} else
		{
			ORBHolder.initORB(CNPAppContextMgr.getSafeAppletIfBrowserClient());
		}

		// ..set a pull that is different from default
		String databusPageSize = null;

		// A non-numeric page size is ignored and 100 stays. The value is static, so it applies to
		// every request without its own size.
		if ((databusPageSize = CNPGlobalAppContext.getProperty("cnp.databus.pageSize")) != null)
		{
			try
			{
				pullSize = new Integer(databusPageSize);
			}
			catch (NumberFormatException nfe)
			{}
		}

		try
		{
			// Failures here are ignored, so requests may go out without a pingable reference.
			ORBHolder.pingableObjectImpl = new PingableImpl();

			ORBHolder.pingableObject = PingableHelper.narrow(ORBHolder.eventConsumerPOA.id_to_reference(ORBHolder.eventConsumerPOA
					.activate_object(ORBHolder.pingableObjectImpl)));

			ORBHolder.pingableObjectIORString = ORBHolder.orb.object_to_string(ORBHolder.pingableObject);

		}
		catch (Exception e)
		{}

		// The monitor is given the server bound here, so binding must come before the monitor
		// starts.
		bindToManager();
		RequestFactory.setRequestEvaluator(this);

		// ..start up automatic heart beat verifier
		heartBeatMonitor = new HeartBeatMonitor(this, server);
		heartBeatMonitor.start();

		// ..wire the DB into system state propagator
		addSystemListener();
	}

	Manager bindToManager() throws ConnectException
	{
		String errorHead = "EXCEPTION: ";
		final String failString = "http bind to DataBus failed, ";
		String protocol = null;
		String host = null;
		String portNumber = null;
		String pathname = null;

		if ((protocol = CNPGlobalAppContext.getProperty("cnp.http.url.protocol")) == null)
		{
			protocol = "http";
		}

		if ((host = CNPGlobalAppContext.getProperty("cnp.http.url.host")) == null)
		{
			host = "localhost";
		}

		if ((portNumber = CNPGlobalAppContext.getProperty("cnp.http.url.port")) == null)
		{
			portNumber = "1920";
		}

		if ((pathname = CNPGlobalAppContext.getProperty("cnp.http.url.path")) == null)
		{
			pathname = "///cnp/client/ior/";
		}

		String dbServerIORUrl = null;

		if ((dbServerIORUrl = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus")) == null)
		{
			// Gotta assemble one
			StringBuffer dbServerUrl = new StringBuffer();

			dbServerUrl.append(protocol);
			dbServerUrl.append("://");
			dbServerUrl.append(host);
			dbServerUrl.append(":");
			dbServerUrl.append(portNumber);
			dbServerUrl.append(pathname);
			dbServerUrl.append("CTDataBus::Manager");

			dbServerIORUrl = dbServerUrl.toString();
		}

		String securedDatabusServerRef = null;

		// A reference in cnp.ior.DataBus takes precedence over the URL. The URL path does not
		// store the reference it reads, so each rebind reads the URL again.
		if ((securedDatabusServerRef = CNPGlobalAppContext.getProperty("cnp.ior.DataBus")) == null)
		{
			// read the IOR string from the url
			CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", dbServerIORUrl);
			URL myBURL = null;
			InputStream stream = null;

			try
			{
				myBURL = new URL(dbServerIORUrl);
			}
			catch (Exception tmpUrlProblem)
			{
				throw new ConnectException(failString + "URL is bad.");
			}

			try
			{
				stream = myBURL.openStream();
			}
			catch (Exception urlProblem)
			{
				throw new ConnectException(failString + "URL open error.");
			}

			byte[] urlString = new byte[0];
			byte[] readBuffer = new byte[4096];
			try
			{
				int bytes = 0;
				// The buffer is grown until end of stream, so the whole reference is read whatever
				// its length.
				while ((bytes = stream.read(readBuffer)) >= 0)
				{
					byte[] newBytes = new byte[urlString.length + bytes];
					System.arraycopy(urlString, 0, newBytes, 0, urlString.length);
					System.arraycopy(readBuffer, 0, newBytes, urlString.length, bytes);
					urlString = newBytes;
				}
			}
			catch (Exception badIO)
			{
				throw new ConnectException(failString + "URL read error.");
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (IOException ioe)
				{}
			}

			try
			{
				securedDatabusServerRef = new String(urlString, "UTF8");
			}
			catch (Exception badString)
			{
				throw new ConnectException(failString + "unable to allocate UTF8 string.");
			}
		} else
		{
			// I have the reference from the global app context in the string
			CNPGlobalAppContext.putProperty("cnp.ior.DataBus", securedDatabusServerRef);
		}

		try
		{
			server = ManagerHelper.narrow(ORBHolder.orb.string_to_object(securedDatabusServerRef));

		}
		catch (Exception e)
		{
			throw new ConnectException(failString + "unable to narrow.");
		}

		return server;
	}

	public static void shutDownDataBus()
	{
		if (singleton != null)
		{
			singleton.cleanup();
		}
	}

	/**
	 * <p>
	 * Releases the ORB, stops the heart beat monitor and drops the server and
	 * singleton references.
	 * </p>
	 */
	public void cleanup()
	{
		ORBHolder.orb = null;
		if (heartBeatMonitor != null)
		{
			heartBeatMonitor.stopMonitor();
			// Stopping the monitor alone would wait out the current sleep; the interrupt ends it
			// immediately.
			heartBeatMonitor.interrupt();
			heartBeatMonitor = null;
		}
		server = null;
		singleton = null;
	}

	public void finalize()
	{
		if (heartBeatMonitor != null)
		{
			heartBeatMonitor.stopMonitor();
			heartBeatMonitor = null;
		}
	}

	// ------------------- inner classes -----------------------------

	// ..Pings the manager periodically, tests the request pipeline and
	// rebinds to the manager when it is not reachable.

	private static class HeartBeatMonitor extends Thread
	{
		private Manager server;

		private boolean alive;

		private int heartbeatInterval;

		private int normalInterval;

		private int retryInterval;

		private int pipelineCycle;

		private int normalPipelineCycle;

		private int retryPipelineCycle;

		private int cycleCounter;

		private final DataBus owner;

		public HeartBeatMonitor(DataBus owner, Manager server)
		{
			this.owner = owner;

			this.server = null;
			this.alive = true;
			heartbeatInterval = DEFAULT_PING_INTERVAL;
			pipelineCycle = DEFAULT_PIPELINE_TEST_FACTOR;
			this.cycleCounter = 0;
			String stringInterval = null;
			Function function = null;

			this.server = server;

			if ((stringInterval = CNPGlobalAppContext.getProperty("cnp.heartbeat.interval")) != null)
			{
				try
				{
					int interval = new Integer(stringInterval).intValue();
					if (interval >= MINIMUM_PING_INTERVAL)
					{
						heartbeatInterval = interval;
					} else
					{
						heartbeatInterval = MINIMUM_PING_INTERVAL;
						if (function != null)
						{
							function.print("Databus Hearbeat Interval specified: " + interval + " seconds is belown the "
									+ "implemetation minimum: " + MINIMUM_PING_INTERVAL + " seconds.");
							function.print("...The implementation minimum interval will be used.");
						}
					}
				}
				catch (NumberFormatException mailformed)
				{}
			}

			if ((stringInterval = CNPGlobalAppContext.getProperty("cnp.pipeline.factor")) != null)
			{
				try
				{
					int factor = new Integer(stringInterval).intValue();
					if (factor >= MINIMUM_PIPELINE_TEST_FACTOR)
					{
						pipelineCycle = factor;
					} else
					{
						pipelineCycle = MINIMUM_PIPELINE_TEST_FACTOR;
						if (function != null)
						{
							function.print("Databus Pipeline Test Factor specified: " + factor + " cycles is belown the "
									+ "implemetation minimum: " + MINIMUM_PIPELINE_TEST_FACTOR + ".");
							function.print("...The implementation minimum factor will be used.");
						}
					}
				}
				catch (NumberFormatException mailformed)
				{}
			}

			normalInterval = heartbeatInterval;
			// With the default 30 seconds, rebinding is retried every 10 seconds. The degraded
			// pipeline cycle is 2 * 2 = 4 cycles.
			retryInterval = heartbeatInterval / UNAVAILABLE_PING_DIVIDER;
			normalPipelineCycle = pipelineCycle;
			retryPipelineCycle = normalPipelineCycle * DEGRADED_PIPELINE_MULTIPLIER;
		}

		public void run()
		{
			// The first pipeline test runs at once, without waiting one interval.
			owner.asyncPipelineTest(); // get the ball rolling out of the gate
										// asynchronously

			while (alive)
			{
				try
				{
					// The interval is in seconds. The sleep uses milliseconds.
					Thread.sleep(heartbeatInterval * 1000);
				}
				catch (InterruptedException ie)
				{
					// cleanup() interrupts the sleep, so the thread ends at once instead of after
					// a full interval.
					return;
				}

				boolean ping = true;
				cycleCounter++;

				try
				{
					if (!server._non_existent())
					{
						// In state 1 the pipeline is tested only every retryPipelineCycle cycles.
						// Resetting the counter also skips the normal-cycle test below.
						if (SystemStateMgr.getServerState() == 1)
						{
							if (cycleCounter >= retryPipelineCycle)
							{
								cycleCounter = 0;
								owner.asyncPipelineTest(); // do it async in this case

							}
						} else if (SystemStateMgr.getServerState() == 2)
						{
							// In state 2 the normal interval is restored and the pipeline is
							// tested synchronously. Status 0 moves the state to 0.
							heartbeatInterval = normalInterval;
							int pipelineStatus = owner.testRequestPipeline();
							if (pipelineStatus == 0)
							{
								SystemStateMgr.setServerState(0);
							} else if (pipelineStatus == 1)
							{
								// Status 1 skips the normal-cycle test for this round.
								continue;
							}
						}

						if (cycleCounter >= normalPipelineCycle)
						{
							cycleCounter = 0;
							owner.asyncPipelineTest(); // do it async in this
														// case

						}
					} else
					// the server is gone --> rebind
					{
						ping = false;
					}
				}
				catch (Exception sse)
				{
					ping = false;
				}

				if (!ping)
				{
					try
					{
						// ..retry the bind at the shorter interval
						heartbeatInterval = retryInterval;
						// State 2 is set before rebinding. After a successful bind, the next cycle
						// runs the synchronous test that restores the normal interval.
						SystemStateMgr.setServerState(2);
						// bindToManager also sets the owner's server field; the monitor keeps its
						// own copy.
						server = owner.bindToManager();
					}
					catch (Exception cfe)
					{}
				}
			}

			server = null;
		}

		public void stopMonitor()
		{
			alive = false;
		}
	}

	// Pulls the HEARTBEATSECONDS report to test the request pipeline and to
	// compute the time delta to the HUB.
	final int testRequestPipeline()
	{

		int retCondition = 0;
		MutablePBased report = null;

		try {
            PBasedRequest rqstHeartBeat = RequestFactory.makeRequest(
                    "REPORT", 0, "REPORT",
                    CMS_AVAILABILITY_OBJECT_ID);
            rqstHeartBeat.execute();
            PBasedSequence result = (PBasedSequence) rqstHeartBeat
                    .getResult();

			if ((result == null) || (result.size() == 0))
			{
				// With no report rows, the no-argument form is used instead of a computed delta.
				CNPGlobalAppContext.setHUBDelta();

				// An empty report on the very first test marks the report as missing for good.
				// After that, empty reports no longer raise -108.
				if (firstTest)
				{
					reportQueryMissing = true;
				}

				if (!reportQueryMissing)
				{
					firstTest = false;
					// Once a report has been seen, an empty one is treated as the server being
					// unavailable.
					throw new RequestException(rqstHeartBeat, -108);
				}

			} else if (result instanceof PBasedTable)
			{
				PBasedTable table = (PBasedTable) result;

				PBased aTime = (PBased) table.getColumn(0); // database time is
															// always at 0
				if (aTime.getProperty("-1020").equals(HUB_TIME))
				{
					// delta = current local time - database time
					int delta = (int) (Calendar.getInstance().getTime().getTime() - FW_Utility
							.calendarFromCTTimeStamp((String) table.getCell(0, 0), true).getTime().getTime()) / 1000;

					CNPGlobalAppContext.setHUBDelta(delta);

				} else
				{
					CNPGlobalAppContext.setHUBDelta();
				}
			} else
			{
				CNPGlobalAppContext.setHUBDelta();
			}

		}
		catch (RequestException sbe)
		{
			switch (sbe.getErrorCode())
			{
				case -108 :
					// ..the server's own code, else unavailable (as rebinding)
					Number nativeErrorCode = (Number) sbe.getProperty("-2101a");
					// Without "-2101a" on the exception, -108 maps to 1, the status the monitor
					// treats by skipping its normal-cycle test.
					retCondition = (nativeErrorCode != null) ? nativeErrorCode.intValue() : 1;
                    report = sbe.getProperties();
					break;
				case -107 :
					// -107 comes from NO_IMPLEMENT in execute(). Only this status moves the server
					// state to 1 with the error report.
					retCondition = 3;
					break;
				default :
					retCondition = 0;
					break;
			}

		}
		catch (Exception ex)
		{
			retCondition = 0;
		}

		if (retCondition == 3)
		{
            SystemStateMgr.setServerState(1,
                    report);
		}

		firstTest = false;
		return retCondition;
	}

	private boolean firstTest = true;

	private boolean reportQueryMissing = false;

	private void asyncPipelineTest()
	{
		new PipelineTestThread(this).start();
	}
}
