package candle.fw.pres.adapters;

/**
 * Plays the workspace entry script of a terminal view whose live session is
 * shown again.
 */
class TerminalEntryScriptPlayer extends Thread {

  private TerminalEmulatorAdapter adapter;

  TerminalEntryScriptPlayer(TerminalEmulatorAdapter adapter) {
    this.adapter = adapter;
  }

  public void run() {
    // Plays the entry script on this thread, away from the caller's.
    adapter.startPlayer(adapter.workspaceEntryScriptName);
  }
}
