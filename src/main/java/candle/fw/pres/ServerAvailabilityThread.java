package candle.fw.pres;

import candle.fw.model.SystemStateMgr;

/**
 * Lets the navigator handle a change of the server's availability, off the
 * thread that reported it.
 */
class ServerAvailabilityThread extends Thread
{
	private Navigator navigator;

	ServerAvailabilityThread(Navigator navigator)
	{
		this.navigator = navigator;
	}

	public void run()
	{
		// Availability is read when the thread runs, not when it was created.
		navigator.handleServerAvailability(SystemStateMgr.isServerAvailable());
	}
}
