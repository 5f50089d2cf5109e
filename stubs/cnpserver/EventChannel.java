// Stands in for the portal server's CTEvent::Channel of a client's state event feed: the
// client gives it its PushConsumer, to which the situation events are then pushed.
package cnpserver;

import candle.fw.corba.CTEvent.ChannelPOA;
import candle.fw.corba.CTEvent.PushConsumer;
import candle.fw.corba.CTEvent.PushConsumerHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;

class EventChannel extends ChannelPOA
{
	private final Situations situations;
	private final String id;
	private final POA poa;
	private PushConsumer consumer;

	/** The IOR of the Pingable of the client whose feed this is. */
	final String client;

	EventChannel(Situations situations, String id, String client, POA poa)
	{
		this.situations = situations;
		this.id = id;
		this.client = client;
		this.poa = poa;
	}

	/**
	 * Connects the client's consumer: the events open now are pushed to it first.
	 */
	public void setPushConsumer(String consumerIOR)
	{
		synchronized (situations.lock())
		{
			consumer = PushConsumerHelper.narrow(_orb().string_to_object(consumerIOR));
			situations.connected(this);
		}
	}

	/**
	 * Pushes an event to the consumer, if it is connected: one that cannot be reached ends the feed.
	 */
	public void push(Any data)
	{
		try
		{
			if (consumer != null)
				consumer.push(data);
		}
		catch (SystemException e)
		{
			destroy();
		}
	}

	/**
	 * Ends the feed: the consumer is told, on a thread of its own that holds no lock of the store
	 * (the client may be waiting for that lock), and the channel goes.
	 */
	public void destroy()
	{
		synchronized (situations.lock())
		{
			situations.channels.remove(id);
			final PushConsumer told = consumer;
			if (told != null)
				new Thread("disconnect " + id) {
					public void run()
					{
						try
						{
							told.disconnect_push_consumer();
						}
						catch (SystemException e)
						{} // the client is gone
					}
				}.start();
			consumer = null;
			try
			{
				poa.deactivate_object(poa.servant_to_id(this));
			}
			catch (UserException e)
			{} // no longer active
		}
	}
}
