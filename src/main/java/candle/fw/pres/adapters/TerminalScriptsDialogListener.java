package candle.fw.pres.adapters;

import candle.fw.model.PropertySet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frees the script manager of a terminal view once its dialog is closed, and
 * marks the workspace changed when the scripts were.
 */
class TerminalScriptsDialogListener extends WindowAdapter {

  private TerminalEmulatorAdapter adapter;
  /**
   * The scripts as they were when the dialog opened, compared on close to tell whether they
   * changed.
   */
  private PropertySet initialScripts;

  TerminalScriptsDialogListener(TerminalEmulatorAdapter adapter, PropertySet initialScripts) {
    this.adapter = adapter;
    this.initialScripts = initialScripts;
  }

  /**
   * windowClosed comes only once the dialog is disposed; the reference is dropped first so the
   * adapter no longer counts it as open.
   */
  public void windowClosed(WindowEvent e) {
    adapter.scriptsDlg = null;
    adapter.handleScriptsDlgClosing(initialScripts);
  }
}
