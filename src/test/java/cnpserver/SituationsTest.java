package cnpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.StateEventObserver;
import candle.fw.pres.ClientTests;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.StateEventHandler;

import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Situations and their events in the portal-server stand-in, through the client's DataBus and
 * its state event feed.
 */
public class SituationsTest extends ClientTests
{
	@BeforeClass
	public static void connect() throws Exception
	{
		PortalServerTest.connect();
	}

	@AfterClass
	public static void disconnect()
	{
		PortalServerTest.disconnect();
	}

	// A situation on the Linux disks more used than the percentage, an event per mount point.
	private static PBasedModel diskSituation(String name, String percent)
	{
		PBasedModel sit = new PBasedModel("", "SITUATION", name);
		sit.putProperty("-17001", new Integer(1));
		sit.putProperty("-17005", "KLZDISK.MOUNTPT");
		PropertySet comparison = new PropertySet();
		comparison.putProperty("-17016", "VALUE");
		comparison.putProperty("-17017", "#'Linux_Disk.% Used'");
		comparison.putProperty("-17018", "*GT");
		comparison.putProperty("-17019", percent);
		PBasedArray formula = new PBasedArray();
		formula.add(comparison);
		sit.putProperty("-17007", formula);
		return sit;
	}

	private static Object situations() throws Exception
	{
		return execute("SITUATION", 0, "-17000", "", null).getResult();
	}

	// The context's open event of the situation, or null.
	private static PBasedArray event(PushKeyedContext context, String situation)
	{
		PBasedArray found = null;
		synchronized (context.getContextLock())
		{
			for (Enumeration e = context.getEvents().elements(); e.hasMoreElements();)
			{
				PBasedArray row = (PBasedArray) e.nextElement();
				if (situation.equals(row.getProperty("ISITSTSH.SITNAME")))
					found = row;
			}
		}
		return found;
	}

	// Waits for the event of the situation to be open, or closed.
	private static PBasedArray await(PushKeyedContext context, String situation, boolean open) throws Exception
	{
		while ((event(context, situation) != null) != open)
			Thread.sleep(100);
		return event(context, situation);
	}

	// Runs the request on the event of the situation on /home.
	private static PBasedRequest onHome(PBasedRequest request, String situation) throws Exception
	{
		PropertySet constraints = new PropertySet();
		constraints.putProperty("SITNAME", situation);
		constraints.putProperty("ATOMIZE", "/home");
		constraints.putProperty("ORIGINNODE", "LNXSRV1:LZ");
		request.addConstraints(constraints);
		request.execute();
		return request;
	}

	// The statuses of the events of the situation on /home, oldest first.
	private static String history(String situation) throws Exception
	{
		PBasedRequest request = onHome(RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_PURE"), situation);
		PBasedTable rows = (PBasedTable) request.getResult();
		String statuses = "";
		for (int r = 0; r < rows.getRowCount(); r++)
			statuses += rows.getCell(r, 0);
		return statuses;
	}

	// Whether the comparison holds for the row of the disk in the disk usage query.
	private static boolean holds(String disk, String function, String attribute, String operator, String value)
			throws Exception
	{
		PBasedTable usage = (PBasedTable) execute("REPORT", 0, "REPORT", "klz.Linux_Disk", null).getResult();
		PropertySet comparison = new PropertySet();
		comparison.putProperty("-17016", function);
		comparison.putProperty("-17017", "#KLZDISK." + attribute);
		comparison.putProperty("-17018", operator);
		comparison.putProperty("-17019", value);
		PBasedArray formula = new PBasedArray();
		formula.add(comparison);
		int r = 0;
		while (!disk.equals(usage.getCell(r, 1)))
			r++;
		return ManagerImpl.satisfies(usage, usage.getRow(r), formula);
	}

	@Test
	public void evaluatesTheFunctionsOfTheComparisonsOnTheSampleOfTheNode() throws Exception
	{
		assertTrue(holds("/home", "SCAN", "MOUNTPT", "EQ", "/ho"));
		assertFalse(holds("/var", "SCAN", "MOUNTPT", "EQ", "/ho"));
		assertTrue(holds("/var", "SCAN", "MOUNTPT", "EQ", "*ar"));
		assertTrue(holds("/tmp", "MISSING", "MOUNTPT", "EQ", "( /home, /opt )"));
		assertFalse(holds("/tmp", "MISSING", "MOUNTPT", "EQ", "( '/home', '/var' )"));
		assertTrue(holds("/tmp", "MAX", "PCTUSED", "GE", "91"));
		assertFalse(holds("/tmp", "AVG", "PCTUSED", "GT", "60"));
		assertTrue(holds("/tmp", "COUNT", "MOUNTPT", "EQ", "4"));
		assertTrue(holds("/tmp", "VALUE", "MOUNTPT", "EQ", "KLZDISK.MOUNTPT"));
		assertFalse(holds("/tmp", "VALUE", "MOUNTPT", "EQ", "'KLZDISK.MOUNTPT'"));
	}

	@Test
	public void savesReadsAndDeletesASituation() throws Exception
	{
		PBasedModel sit = diskSituation("Disk Almost Full", "95");
		String id = (String) ((PBased) execute("SITUATION", 10, "-17000", "", sit).getResult()).getProperty("-1020");
		assertEquals("Disk_Almost_Full", id);
		sit.putProperty("-1023", "More than 95% used");
		execute("SITUATION", 1, "-17000", id, sit);
		assertEquals("More than 95% used", find(situations(), "-1020", id).getProperty("-1023"));
		assertNotNull(find(situations(), "-1020", "Linux_Disk_Full"));
		execute("SITUATION", 2, "-17000", id, null);
		assertNull(find(situations(), "-1020", id));
	}

	@Test(timeout = 30000)
	public void aFeedPushesTheOpenEventsAndTheirClosingUntilItStops() throws Exception
	{
		PBasedModel sit = diskSituation("Home Full", "80");
		String id = (String) ((PBased) execute("SITUATION", 10, "-17000", "", sit).getResult()).getProperty("-1020");

		// the event console's context, and its feed as PushKeyedContext starts it
		PushKeyedContext context = new PushKeyedContext();
		context.setModel((PBasedModel) execute("REPORT", 0, "REPORT", "zkfw.ISITSTSH_EMPTY", null).getResult());
		StateEventHandler handler = new StateEventHandler();
		handler.setContext(context);
		StateEventObserver observer = new StateEventObserver();
		observer.setHandler(handler);
		PBasedRequest feed = RequestFactory.makeRequest("EVENT", 5, "STATEEVENT", "");
		feed.execute(observer, 1);

		PBasedArray home = await(context, id, true);
		assertEquals("LNXSRV1:LZ /home Y", home.getProperty("ISITSTSH.ORIGINNODE") + " "
				+ home.getProperty("ISITSTSH.ATOMIZE") + " " + home.getProperty("ISITSTSH.DELTASTAT"));
		assertEquals("Critical", ((MappedEvent) home.getProperty("-1025")).stateName);
		assertEquals("Warning", ((MappedEvent) await(context, "Linux_Disk_Full", true).getProperty("-1025")).stateName);

		// acknowledged, then closed: the formula no longer holds for /home
		onHome(RequestFactory.makeRequest("EVENT", 1, "STATEEVENT", id), id);
		while (!"A".equals(event(context, id).getProperty("ISITSTSH.DELTASTAT")))
			Thread.sleep(100);
		((PropertySet) ((PBasedArray) sit.getProperty("-17007")).at(0)).putProperty("-17019", "95");
		execute("SITUATION", 1, "-17000", id, sit);
		await(context, id, false);
		assertEquals("YAN", history(id));

		// stopped: the event that opens again is not pushed
		feed.setOperation(6);
		feed.execute();
		((PropertySet) ((PBasedArray) sit.getProperty("-17007")).at(0)).putProperty("-17019", "80");
		execute("SITUATION", 1, "-17000", id, sit);
		while (!history(id).equals("YANY"))
			Thread.sleep(100);
		Thread.sleep(500);
		assertNull(event(context, id));
		execute("SITUATION", 2, "-17000", id, null);
	}
}
