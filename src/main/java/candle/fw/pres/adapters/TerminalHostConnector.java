package candle.fw.pres.adapters;

import candle.fw.pres.UIFeedbackMgr;

import java.awt.Component;

/**
 * Connects a terminal view to its host away from the event thread, then plays
 * its startup script.
 */
class TerminalHostConnector extends Thread {

  private TerminalEmulatorAdapter adapter;

  TerminalHostConnector(TerminalEmulatorAdapter adapter) {
    this.adapter = adapter;
  }

  public void run() {
    // Shows the view as busy before the connect, which may block until the host answers.
    UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), true, true, false);
    adapter.running = adapter.connectToHost(adapter.host, adapter.port, adapter.terminalType);
    // Only a live connection plays the startup script; otherwise the toolbar is refreshed for the
    // failed connect.
    if (adapter.running)
      adapter.startPlayer(adapter.startupScriptName);
    else
      adapter.updateToolbar();
  }
}
