/*
 * Tests PBasedRequest against an evaluator that RequestFactory is given before each test. It
 * covers building from a specification and giving it back, running in the calling or another
 * thread, observer notifications, cancel and reset, deep copies, paging and equality. Evaluator
 * answers with a result naming the object ID, fails object type FAIL with code -103, and counts
 * destroyed and copied requests. Executing threads and observer outcomes go into blocking queues,
 * so the test thread can wait with a timeout for work done elsewhere. JUnit builds a new instance
 * per test method, so each test gets a fresh Evaluator with zeroed counters.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.objectspace.jgl.Array;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class PBasedRequestTest
{
	/** Executes in the calling thread; requests on object type FAIL fail. */
	static class Evaluator implements RequestEvaluator
	{
		BlockingQueue threads = new LinkedBlockingQueue();
		/**
		 * These counts are raised by requestDestroyed and requestCopied, and the tests read them
		 * after the call that triggers them has returned.
		 */
		int destroyed;
		int copied;

		public void executeRequest(PBasedRequest request) throws RequestException
		{
			threads.add(Thread.currentThread());
			if ("FAIL".equals(request.getObjectType()))
				throw new RequestException(request, -103);
			request.setResult("result of " + request.getObjectID());
		}

		public void requestDestroyed(PBasedRequest request)
		{
			destroyed++;
		}

		public void requestCopied(PBasedRequest request)
		{
			copied++;
		}
	}

	static class Observer implements OperationObserver
	{
		/**
		 * Each callback queues one word, so the order of notifications can be checked and a timed
		 * poll can wait for asynchronous ones.
		 */
		BlockingQueue outcomes = new LinkedBlockingQueue();

		public void operationCompleted(Operation operation)
		{
			outcomes.add("completed");
		}

		public void operationFailed(Operation operation)
		{
			outcomes.add("failed");
		}

		public void operationCanceled(Operation operation)
		{
			outcomes.add("canceled");
		}
	}

	private Evaluator evaluator = new Evaluator();

	@Before
	public void registerEvaluator()
	{
		// The evaluator is set through a static call, so registering it again here also undoes the
		// null that refusesRequestsWithoutAnEvaluator sets.
		RequestFactory.setRequestEvaluator(evaluator);
	}

	@Test
	public void buildsFromItsDefinitionAndGivesItBack() throws Exception
	{
		PropertySet constraints = new PropertySet();
		constraints.putProperty("SITNAME", "Disk_Full");
		Array parms = new Array();
		parms.add("p1");
		PropertySet definition = new PropertySet();
		definition.putProperty("-2001", "REPORT");
		definition.putProperty("-2030", new Integer(0));
		definition.putProperty("-2002", "REPORT");
		definition.putProperty("-2003", "zkfw.ISITSTSH_PURE");
		definition.putProperty("-2006", constraints);
		definition.putProperty("-1027", parms);

		PBasedRequest request = (PBasedRequest) new PBasedRequest().initialize(definition);
		// The specification read back holds the same values, and -2006 is a different object
		// holding the same constraint.
		PropertySet back = request.getRequestSpecification();

		assertEquals("REPORT", back.getProperty("-2001"));
		assertEquals(0, ((Number) back.getProperty("-2030")).intValue());
		assertEquals("zkfw.ISITSTSH_PURE", back.getProperty("-2003"));
		assertEquals("Disk_Full", ((PBased) back.getProperty("-2006")).getProperty("SITNAME"));
		assertNotSame(constraints, back.getProperty("-2006"));
		assertEquals("p1", ((Array) back.getProperty("-1027")).at(0));
		request.execute();
		// The value given under -2003 is what the evaluator sees as the object ID.
		assertEquals("result of zkfw.ISITSTSH_PURE", request.getResult());
	}

	@Test
	public void executesInTheCallingThreadOrInANewOne() throws Exception
	{
		// The fourth argument becomes the object ID and the third the object type, as the results
		// and the FAIL cases show.
		PBasedRequest request = RequestFactory.makeRequest("WSGROUP", 0, "ENTERPRISE", "node");
		request.execute(0);
		// With mode 0, the entry was already added by the test thread itself, so take returns at
		// once.
		assertSame(Thread.currentThread(), evaluator.threads.take());
		assertEquals("result of node", request.getResult());
		request.execute(1);
		// Mode 1 returns before the work is done, and poll waits up to 5 seconds for the other
		// thread's entry.
		Object thread = evaluator.threads.poll(5, TimeUnit.SECONDS);
		assertTrue(thread != null && thread != Thread.currentThread());
		try
		{
			// Mode 2 is expected to end in a RequestException with code -103.
			request.execute(2);
			fail();
		}
		catch (RequestException expected)
		{
			assertEquals(-103, expected.getErrorCode());
		}
	}

	@Test
	public void tellsItsObserverOfCompletionAndFailure() throws Exception
	{
		Observer observer = new Observer();
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		// The request runs in another thread and reports through the observer. The failing request
		// keeps its exception, which is then read from getRequestException.
		request.execute(observer, 1);
		assertEquals("completed", observer.outcomes.poll(5, TimeUnit.SECONDS));
		assertEquals("result of q", request.getResult());

		PBasedRequest failing = RequestFactory.makeRequest("REPORT", 0, "FAIL", "q");
		failing.execute(observer, 1);
		assertEquals("failed", observer.outcomes.poll(5, TimeUnit.SECONDS));
		assertEquals(-103, ((RequestException) failing.getRequestException()).getErrorCode());
	}

	@Test
	public void cancelAndResetTellTheObserverAndReleaseTheQuery() throws Exception
	{
		Observer observer = new Observer();
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		request.execute(observer);
		request.setQuery("query");
		request.cancel();
		// poll has no timeout here, so the cancel notification must already be queued when cancel
		// returns.
		assertEquals("canceled", observer.outcomes.poll());
		assertTrue(request.hasRequestBeenCanceled());

		// reset notifies the observer again, tells the evaluator the request is destroyed, and
		// clears the result, the query and the canceled flag.
		request.reset();
		assertEquals("canceled", observer.outcomes.poll());
		assertEquals(1, evaluator.destroyed);
		assertNull(request.getResult());
		assertNull(request.getQuery());
		assertFalse(request.hasRequestBeenCanceled());
	}

	@Test
	public void copiesShareTheQueryAndCopyTheResult() throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		request.execute();
		request.setQuery("query");
		PBasedRequest copy = (PBasedRequest) request.cloneDeep();
		// The copy shares the same query object, while the result is only equal, and the evaluator
		// hears of the copy once.
		assertSame("query", copy.getQuery());
		assertEquals("result of q", copy.getResult());
		assertEquals(1, evaluator.copied);
		copy.execute();
		// There is one entry for each execution: the original's and the copy's.
		assertEquals(2, evaluator.threads.size());
	}

	@Test
	public void pagesAreCountedByThePageSize() throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		request.setTotalResultRows(25);
		request.setPageSize(10);
		// 25 rows in pages of 10 need 3 pages, with the last holding 5 rows.
		assertEquals(3, request.getTotalPages());
		request.setCursorPosition(30);
		// Cursor position 30 with page size 10 gives page 3.
		assertEquals(3, request.getCurrentPage());
	}

	@Test
	public void requestsOfOneSpecificationAreEqual() throws Exception
	{
		PBasedRequest one = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		PBasedRequest other = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
		assertTrue(one.isSimilar(other));
		assertTrue(one.equals(other));
		// A different pull size makes the two requests no longer similar.
		other.setPullSize(10);
		assertFalse(one.isSimilar(other));
	}

	@Test
	public void refusesRequestsWithoutAnEvaluator() throws Exception
	{
		RequestFactory.setRequestEvaluator(null);
		try
		{
			RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
			fail();
		}
		catch (RequestNotSupportedException expected)
		{
		}
	}
}
