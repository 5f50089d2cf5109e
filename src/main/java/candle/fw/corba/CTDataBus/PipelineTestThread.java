package candle.fw.corba.CTDataBus;

import candle.fw.model.SystemStateMgr;

/**
 * Tests the request pipeline in a thread of its own: a degraded server (state 1)
 * whose pipeline works again is available (state 0).
 */
class PipelineTestThread extends Thread
{
	private final DataBus owner;

	PipelineTestThread(DataBus owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		// Only a degraded server moves back to available. A failed test or any other state leaves
		// the state unchanged.
		if ((owner.testRequestPipeline() == 0) && (SystemStateMgr.getServerState() == 1))
		{
			SystemStateMgr.setServerState(0);
		}
	}
}
