package candle.fw.corba.CTDataBus;

import candle.fw.corba.CTPublisherTypes.PingablePOA;

/**
 * The client's Pingable object: the server pings it to see that the client is alive.
 */
class PingableImpl extends PingablePOA
{
	/**
	 * Does nothing on purpose: returning normally is the sign of life.
	 */
	public void ping()
	{
		// the reply itself tells the server that this client is alive
	}
}
