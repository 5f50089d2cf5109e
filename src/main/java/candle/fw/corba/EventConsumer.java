package candle.fw.corba;

import candle.fw.corba.CTDataBus.Query;
import candle.fw.corba.CTEvent.ChannelHelper;
import candle.fw.corba.CTEvent.PushConsumerPOA;
import candle.fw.model.EventObserver;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedRequest;

import com.objectspace.jgl.Array;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.UserException;

/**
 * The client's end of an event feed: a CTEvent::PushConsumer on the event consumer POA. The
 * EVENT start (operation 5) answers with the CTEvent::Channel of the feed and its id; the
 * consumer is given to the channel, and each CTEvent::Event pushed reaches the feed's observer
 * as the table of its path, the MappedEvent in "-1025".
 */
public class EventConsumer extends PushConsumerPOA {

  private EventObserver observer;

  private EventConsumer(EventObserver observer) {
    this.observer = observer;
  }

  /**
   * Connects the observer to the feed that the request started. The channel id goes into the
   * request's constraint "-2040", which its stop (operation 6) names.
   */
  public static void connect(PBasedRequest request, EventObserver observer) throws UserException {
    Query query = (Query) request.getQuery();
    // The start's single answer is an Array: [0] is the channel, [1] is the feed id.
    Array answer = (Array) Decoder.anyToObject(query.pullSequence(0, 1, new IntHolder(), new BooleanHolder())[0]);
    // The query is finished once its answer is read; the events come through the channel.
    query.remove();
    request.setQuery(null);
    request.putConstraint("-2040", answer.at(1));
    // Activated on eventConsumerPOA, whose single thread keeps pushes in order.
    org.omg.CORBA.Object consumer = ORBHolder.eventConsumerPOA.servant_to_reference(new EventConsumer(observer));
    // The channel is handed the consumer as a stringified reference.
    ChannelHelper.narrow((org.omg.CORBA.Object) answer.at(0)).setPushConsumer(ORBHolder.orb.object_to_string(consumer));
  }

  /**
   * Synchronized, so one consumer hands its events to the observer one at a time.
   */
  public synchronized void push(Any event) {
    observer.dispatchEvents(((MappedEvent) Decoder.anyToObject(event)).mapDataToTable());
  }

  /**
   * The feed ended: the consumer goes.
   */
  public void disconnect_push_consumer() {
    try {
      // A UserException here, such as an object no longer active, is ignored.
      _poa().deactivate_object(_object_id());
    } catch (UserException e) {
    } // no longer active
  }
}
