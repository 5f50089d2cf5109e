package candle.fw.pres;

import candle.fw.model.PBasedRequest;

/**
 * Restores the model of a push keyed context on a thread of its own.
 */
class PushKeyedContextRestoreThread extends Thread
{
  private PushKeyedContext context;
  private PBasedRequest request;

  PushKeyedContextRestoreThread(PushKeyedContext context, PBasedRequest request)
  {
    this.context = context;
    this.request = request;
  }

  public void run()
  {
    // The restore runs here, off the thread that started this one.
    context.restoreModel(request);
  }
}
