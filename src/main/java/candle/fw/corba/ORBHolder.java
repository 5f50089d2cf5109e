package candle.fw.corba;

import candle.fw.corba.CTPublisherTypes.Pingable;

import java.applet.Applet;
import java.util.Properties;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Holds the client's ORB, the POA its callback objects are activated on and
 * the client's Pingable object, which the server calls to see that the client is alive.
 */
public final class ORBHolder {

  /**
   * All of these stay null until initORB sets orb and eventConsumerPOA; Encoder and EventConsumer
   * read them.
   */
  public static ORB orb = null;
  public static POA eventConsumerPOA = null;
  public static Servant pingableObjectImpl = null;
  public static Pingable pingableObject = null;
  public static String pingableObjectIORString = null;

  public static void initORB(Object applet) {
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
    // one request at a time: the events of a feed are handled in the order they are pushed
    props.put("jacorb.poa.thread_pool_min", "1");
    props.put("jacorb.poa.thread_pool_max", "1");
    // An Applet initializes the ORB with its parameters; anything else gets no arguments.
    if (applet instanceof Applet)
      orb = ORB.init((Applet) applet, props);
    else
      orb = ORB.init((String[]) null, props);
    try {
      // The root POA itself serves as the event consumer POA.
      eventConsumerPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      eventConsumerPOA.the_POAManager().activate();
    } catch (Exception e) {
      // Failure becomes the unchecked INITIALIZE.
      throw new INITIALIZE("no root POA: " + e);
    }
  }
}
