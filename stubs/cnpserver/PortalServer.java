// Stands in for the CNP portal server, the hub's front end that commands the monitoring
// agents: a small CORBA server whose CTDataBus::Manager answers the client's requests from
// an in-memory store, seeded at start from cnpserver.xml, and whose IOR is published over HTTP.
package cnpserver;

import candle.fw.corba.ORBHolder;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Sequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The portal-server stand-in: <code>java cnpserver.PortalServer [port]</code> (port 1920 by
 * default) serves the Manager's IOR at
 * <code>http://localhost:port///cnp/client/ior/CTDataBus::Manager</code>, and the pages of
 * its store ("PAGE", by path) as HTML.
 */
public class PortalServer
{
	static final String IOR_PATH = "///cnp/client/ior/CTDataBus::Manager";

	private ORB orb;
	private ServerSocket http;

	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 1920;
		PortalServer server = new PortalServer(port);
		System.out.println("CNP portal server stand-in: http://localhost:" + port + IOR_PATH);
		server.orb.run();
	}

	public PortalServer(int port) throws Exception
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		orb = ORB.init((String[]) null, props);
		// Encoder and Decoder make their Anys with the ORB held there
		if (ORBHolder.orb == null)
		{
			ORBHolder.orb = orb;
		}
		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		PropertySet store = (PropertySet) read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(PortalServer.class.getResourceAsStream("cnpserver.xml")).getDocumentElement(), null);
		final byte[] ior = orb.object_to_string(poa.servant_to_reference(new ManagerImpl(store))).getBytes("UTF-8");
		final PropertySet pages = (PropertySet) store.getProperty("PAGE");

		http = new ServerSocket(port);
		new Thread("IOR publisher") {
			public void run()
			{
				publish(ior, pages);
			}
		}.start();
	}

	/**
	 * Answers an HTTP GET of the IOR path with the IOR, of a page's path with the page, any
	 * other with 404, until stopped. (The JDK's HTTP server refuses the request paths that
	 * begin with "//".)
	 */
	private void publish(byte[] ior, PropertySet pages)
	{
		while (!http.isClosed())
		{
			try (Socket socket = http.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				String[] request = in.readLine().split(" ");
				for (String header = in.readLine(); (header != null) && (header.length() > 0); header = in.readLine())
					;
				String path = (request.length > 1) ? request[1] : "";
				String page = (pages == null) ? null : (String) pages.getProperty(path);
				byte[] body = path.equals(IOR_PATH) ? ior : (page == null) ? null : page.getBytes("UTF-8");
				OutputStream out = socket.getOutputStream();
				out.write(((body != null ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
						+ ((page != null) ? "\r\nContent-Type: text/html; charset=UTF-8" : "") + "\r\nContent-Length: "
						+ (body != null ? body.length : 0) + "\r\n\r\n").getBytes("ISO-8859-1"));
				if (body != null)
				{
					out.write(body);
				}
			}
			catch (Exception e)
			{} // a broken request, or stopped
		}
	}

	public void stop()
	{
		try
		{
			http.close();
		}
		catch (IOException e)
		{}
		orb.shutdown(true);
	}

	/**
	 * Reads an element of the data file: s, i, l, b a String, Integer, Long or Boolean; set,
	 * model, list, table, tree, array, link a PropertySet, PBasedModel, PBasedList, PBasedTable,
	 * PBasedTree, PBasedArray or Link. A child with an id is a property of that id (a table's
	 * "$COLUMNS$" its columns); one without is an element: a row of a table, a node of a tree,
	 * a child node of a tree's node.
	 * @param graph the tree whose node the element is, or null
	 */
	static Object read(Element e, PBasedGraph graph)
	{
		String tag = e.getTagName();
		String text = e.getTextContent();
		if (tag.equals("s"))
			return text;
		if (tag.equals("i"))
			return Integer.valueOf(text.trim());
		if (tag.equals("l"))
			return Long.valueOf(text.trim());
		if (tag.equals("b"))
			return Boolean.valueOf(text.trim());
		Object o = tag.equals("set") ? new PropertySet() : tag.equals("model") ? new PBasedModel()
				: tag.equals("list") ? new PBasedList() : tag.equals("table") ? new PBasedTable()
				: tag.equals("tree") ? new PBasedTree() : tag.equals("array") ? (Object) new PBasedArray()
				: tag.equals("link") ? new Link() : null;
		if (o == null)
			throw new IllegalArgumentException("cnpserver.xml: unknown element " + tag);
		if (o instanceof PBasedGraph)
			graph = (PBasedGraph) o;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			String id = ((Element) n).getAttribute("id");
			Object v = read((Element) n, (id.length() == 0) ? graph : null);
			if (id.equals("$COLUMNS$"))
				((PBasedTable) o).setColumns((Sequence) v);
			else if (id.length() > 0)
				((MutablePBased) o).putProperty(id, v);
			else if (o == graph)
				graph.addNode(v);
			else if (graph != null)
				graph.addEdge(o, v, null);
			else
				((Sequence) o).add(v);
		}
		return o;
	}
}
