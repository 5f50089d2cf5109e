package candle.fw.pres;

/**
 * Activates an adapter of a push keyed context on a thread of its own, so that
 * waiting for the navigator's context switch does not hold the event thread.
 */
class PushKeyedContextActivationThread extends Thread
{
  private PushKeyedContext context;
  private Adapter adapter;

  PushKeyedContextActivationThread(PushKeyedContext context, Adapter adapter)
  {
    this.context = context;
    this.adapter = adapter;
  }

  public void run()
  {
    // This runs on this thread, so waiting for the navigator's context switch blocks only this
    // thread.
    context.activateAdapter(adapter);
  }
}
