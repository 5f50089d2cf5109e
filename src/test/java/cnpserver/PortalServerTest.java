/*
 * Checks the client's DataBus against a portal server started in this process. connect starts the
 * server, points the client at its port and makes the DataBus, which disconnect shuts down. The
 * tests page through a query result two rows at a time, check the error code and properties of
 * failed requests, and call DataBus's private pipeline test through reflection while every request
 * fails.
 */
package cnpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ClientTests;
import candle.fw.util.CNPGlobalAppContext;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's DataBus against the portal-server stand-in, started in this process on a free port.
 */
public class PortalServerTest extends ClientTests
{
	@BeforeClass
	public static void connect() throws Exception
	{
		startServer();
		CNPGlobalAppContext.setBrowserClient(false);
		CNPGlobalAppContext.putProperty("cnp.http.url.port", String.valueOf(port));
		DataBus.make();
	}

	@AfterClass
	public static void disconnect()
	{
		DataBus.shutDownDataBus();
	}

	private static String row(PBasedTable table, int r)
	{
		return table.getCell(r, 0) + " " + table.getCell(r, 1) + " " + table.getCell(r, 2);
	}

	@Test
	public void runsAQueryPageByPage() throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "knt.NT_Processor_Busy");
		// With a pull size of 2, the three rows come in two pages. The first page has 2 rows, and
		// the second has 1 once the cursor moves forward, after which no data is left forward.
		request.setPullSize(2);
		request.execute();
		PBasedTable rows = (PBasedTable) request.getResult();
		assertEquals(3, rows.getColumnCount());
		assertEquals("NTPROCSSR.PCTPROCTM", ((PBased) rows.getColumn(2)).getProperty("-1020"));
		assertEquals(2, request.getTotalPages());
		assertTrue(request.hasDataForward());
		assertEquals("Primary:WINSRV1:NT 0 85", row(rows, 0));
		assertEquals("Primary:WINSRV1:NT _Total 52", row(rows, 1));

		request.setCursor(true, true, -1, PBasedRequest.CURSOR_FORWARD);
		request.execute();
		rows = (PBasedTable) request.getResult();
		assertEquals(1, rows.getRowCount());
		assertEquals("Primary:WINSRV2:NT 1 71", row(rows, 0));
		assertFalse(request.hasDataForward());
	}

	@Test
	public void failedRequestsGiveTheServersError() throws Exception
	{
		try
		{
			execute("REPORT", 0, "REPORT", "no.such.query", null);
			fail("unknown query ran");
		}
		catch (RequestException e)
		{
			// An unknown query gives -108 and carries the server's NOT_FOUND code and message as
			// properties. An unknown request type gives -103.
			assertEquals(-108, e.getErrorCode());
			assertEquals(Integer.valueOf(ManagerImpl.NOT_FOUND), e.getProperty("-2101a"));
			assertEquals("no object no.such.query", e.getProperty("-2105"));
		}
		try
		{
			execute("NO_SUCH_TYPE", 0, "REPORT", "", null);
			fail("unknown request type answered");
		}
		catch (RequestException e)
		{
			assertEquals(-103, e.getErrorCode());
		}
	}

	@Test
	public void aPipelineTestOfAnUnavailableServerWithoutItsOwnCodeKeepsRebinding() throws Exception
	{
		// testRequestPipeline is private, so it is made accessible before it is invoked on the
		// singleton.
		Method test = DataBus.class.getDeclaredMethod("testRequestPipeline");
		test.setAccessible(true);
		// as DataBus answers when the server reports itself unavailable
		RequestFactory.setRequestEvaluator(new RequestEvaluator()
		{
			// Every request fails with -108, and with that the pipeline test is expected to return
			// 1.
			public void executeRequest(PBasedRequest request) throws RequestException
			{
				throw new RequestException(request, -108);
			}

			public void requestDestroyed(PBasedRequest request)
			{
			}

			public void requestCopied(PBasedRequest request)
			{
			}
		});
		try
		{
			assertEquals(1, test.invoke(DataBus.singleton));
		}
		finally
		{
			// The singleton is put back as evaluator even if the assertion fails, so later
			// requests reach the server again.
			RequestFactory.setRequestEvaluator(DataBus.singleton);
		}
	}
}
