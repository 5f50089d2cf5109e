package candle.fw.pres;

import candle.fw.model.PBasedRequest;

/**
 * Restores the model of a keyed context on a thread of its own.
 */
class KeyedContextRestoreThread extends Thread
{
  private KeyedContext context;
  private PBasedRequest modelRequest;

  KeyedContextRestoreThread(KeyedContext context, PBasedRequest modelRequest)
  {
    this.context = context;
    this.modelRequest = modelRequest;
  }

  public void run()
  {
    // This runs apart from the thread that starts it; calling run() directly keeps it on the
    // caller's thread.
    context.restoreModel(modelRequest);
  }
}
