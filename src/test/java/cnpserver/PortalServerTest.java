package cnpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ClientTests;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.util.CNPGlobalAppContext;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's DataBus against the portal-server stand-in, started in this process on a free port.
 */
public class PortalServerTest extends ClientTests
{
	private static final String WINDOWS = "8000000000000000000000000000000000000000000";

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

	private static Array array(String[] values)
	{
		Array array = new Array();
		for (int i = 0; i < values.length; i++)
			array.add(values[i]);
		return array;
	}

	@Test
	public void bindsToTheManagerAndReadsTheHubTime() throws Exception
	{
		PBasedTable time = (PBasedTable) execute("REPORT", 0, "REPORT", "HEARTBEATSECONDS", null).getResult();
		assertEquals("LOCALTIME.SYSTIME", ((PBased) time.getColumn(0)).getProperty("-1020"));
		long hub = FW_Utility.calendarFromCTTimeStamp((String) time.getCell(0, 0), true).getTimeInMillis();
		assertTrue(Math.abs(System.currentTimeMillis() - hub) < 10000);
	}

	@Test
	public void runsAQueryPageByPage() throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "knt.NT_Processor_Busy");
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
	public void savesReadsAndDeletesAWorkspace() throws Exception
	{
		PropertySet workspace = new PropertySet();
		workspace.putProperty("-1022", "Processors");
		execute("WORKSPACE", 1, "AGENT", "ws.processors", workspace);
		assertEquals("Processors", ((PBased) execute("WORKSPACE", 0, "AGENT", "ws.processors", null).getResult())
				.getProperty("-1022"));
		execute("WORKSPACE", 2, "AGENT", "ws.processors", null);
		try
		{
			execute("WORKSPACE", 0, "AGENT", "ws.processors", null);
			fail("deleted workspace read");
		}
		catch (RequestException e)
		{
			assertEquals(-108, e.getErrorCode());
		}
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

	/** Takes a heartbeat interval (30 s at least) to see the loss, and a third of it to bind again. */
	@Test(timeout = 120000)
	public void heartbeatReportsTheServerLostAndBack() throws Exception
	{
		assertTrue(SystemStateMgr.isServerAvailable());
		server.stop();
		while (SystemStateMgr.getServerState() != 2)
			Thread.sleep(200);
		server = new PortalServer(port);
		while (!SystemStateMgr.isServerAvailable())
			Thread.sleep(200);
	}

	@Test
	public void attributesOfAnApplicationAreFoundByTheirNames() throws Exception
	{
		Array attributes = BasicEditTableAdapter.getApplicationAttributes(WINDOWS);
		assertEquals(4, attributes.size());
		Attribute busy = Attribute.getAttribute("NTPROCSSR.PCTPROCTM");
		assertSame(busy, Attribute.getAttribute("NT_Processor.% Processor Time"));
		assertEquals("% Processor Time", busy.getProperty("-16009"));
		assertEquals(WINDOWS, busy.getProperty("-16004"));
		assertEquals(2L, ((Number) busy.getProperty("-16005")).longValue());
	}

	/** A view created is assigned to the user who creates it; a user and a view deleted are gone. */
	@Test
	public void userAndViewAreSavedAndDeleted() throws Exception
	{
		PropertySet user = new PropertySet();
		user.putProperty("-12000", "operator");
		user.putProperty("-12010", array(new String[] {"KFW/WORKSPACE/*/VIEW"}));
		user.putProperty("-12011", array(new String[] {"PHYSICAL"}));
		execute("USER", 1, "USER", "operator", user);
		PBased read = (PBased) execute("USER", 0, "USER", "operator", null).getResult();
		assertEquals("KFW/WORKSPACE/*/VIEW", ((Sequence) read.getProperty("-12010")).front());
		assertEquals(1, ((Sequence) read.getProperty("-12011")).size());

		PropertySet view = new PropertySet();
		view.putProperty("-1020", "v1");
		view.putProperty("-1022", "Mine");
		view.putProperty("-5003", "STATEFUL");
		view.putProperty("-5004", "v1");
		execute("TOPOLOGY", 1, "-1023", "v1", view);
		assertTrue(find(execute("TOPOLOGY", 0, "-1023", "", null).getResult(), "-1020", "v1") != null);
		assertEquals("Mine", ((PBased) execute("TOPOLOGY", 0, "STATEFUL", "v1", null).getResult()).getProperty("-1022"));
		execute("TOPOLOGY", 2, "-1023", "v1", null);
		assertNull(find(execute("TOPOLOGY", 0, "-1023", "", null).getResult(), "-1020", "v1"));

		execute("USER", 2, "USER", "operator", null);
		try
		{
			execute("USER", 0, "USER", "operator", null);
			fail("deleted user read");
		}
		catch (RequestException e)
		{
			assertEquals(-108, e.getErrorCode());
		}
	}
}
