package candle.fw.pres.adapters;

import candle.fw.pres.UIFeedbackMgr;

import java.awt.Component;

/**
 * Connects a terminal view to its host away from the event thread, then plays
 * its startup script. The view's script is made here for a new session.
 */
class TerminalEmulatorAdapterClosure2 extends Thread {

  private TerminalEmulatorAdapter adapter;
  private TerminalScriptMonitor monitor;

  TerminalEmulatorAdapterClosure2(TerminalEmulatorAdapter adapter, TerminalEmulatorAdapter monitor) {
    this.adapter = adapter;
    this.monitor = monitor;
  }

  public void run() {
    if (adapter.mTerminalScript == null) {
      adapter.mTerminalScript = new TerminalScriptHOD(adapter.mTerminal, monitor);
      adapter.mTerminalScript.setDefaultTimeout(adapter.defaultWaitTimeout.intValue());
      adapter.mTerminalScript.setScriptTerminalType(adapter.terminalType);
      adapter.mTerminalScript.addRuntimeListener(adapter);
    }
    UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(), true, true, false);
    adapter.running = adapter.connectToHost(adapter.host, adapter.port, adapter.terminalType);
    if (adapter.running)
      adapter.startPlayer(adapter.startupScriptName);
    else
      adapter.updateToolbar();
  }
}
