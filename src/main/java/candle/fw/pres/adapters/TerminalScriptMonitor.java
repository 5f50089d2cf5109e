package candle.fw.pres.adapters;

import java.awt.Container;

/**
 * What a running terminal script asks of the view it runs in.
 */
public interface TerminalScriptMonitor {

  /** true once the script is to end. */
  public boolean checkAbort();

  /** the container the script's dialogs belong to, or null. */
  public Container contentPane();
}
