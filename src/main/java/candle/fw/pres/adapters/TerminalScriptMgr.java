package candle.fw.pres.adapters;

import candle.fw.model.PropertySet;

import java.util.Enumeration;

/**
 * The scripts of a terminal view, as the script dialogs manage them: kept by
 * name in the user's workplace, one of them the view's startup script.
 */
public interface TerminalScriptMgr {

  public PropertySet getGlobalScripts();
  public void putGlobalScripts(PropertySet scripts);

  /**
   * Enumerates the scripts kept; getScript and removeScript take a script's name.
   */
  public Enumeration scripts();
  public TerminalScript getScript(String name);
  public boolean putScript(TerminalScript script);
  public boolean removeScript(String name);

  /**
   * The name of the view's startup script; setStartupScript names another one.
   */
  public String getStartupScript();
  public boolean setStartupScript(String name);

  public boolean startPlayer(String name);
  public boolean stopPlayer();
  public boolean isPlayerActive();
  public void addScriptListener(TerminalScript.RuntimeListener listener);
  public void removeScriptListener(TerminalScript.RuntimeListener listener);

  public String getActiveTerminalType();
}
