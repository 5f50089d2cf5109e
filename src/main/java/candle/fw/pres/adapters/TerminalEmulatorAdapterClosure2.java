package candle.fw.pres.adapters;

import candle.fw.pres.UIFeedbackMgr;

import java.awt.Component;

/**
 * Connects a terminal view to its host away from the event thread, then plays
 * its startup script.
 */
class TerminalEmulatorAdapterClosure2 extends Thread {

  private TerminalEmulatorAdapter adapter;

  TerminalEmulatorAdapterClosure2(TerminalEmulatorAdapter adapter, TerminalEmulatorAdapter monitor) {
    this.adapter = adapter;
  }

  public void run() {
    UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), true, true, false);
    adapter.running = adapter.connectToHost(adapter.host, adapter.port, adapter.terminalType);
    if (adapter.running)
      adapter.startPlayer(adapter.startupScriptName);
    else
      adapter.updateToolbar();
  }
}
