package candle.fw.pres.adapters;

import java.util.EventObject;
import java.util.Vector;

/**
 * A terminal script: its name, its text, the time each of its steps waits for
 * the host by default (ms) and the terminal type it was recorded on. Here
 * recording, playing and stopping only change its state and tell the
 * listeners; TerminalScriptHOD does them on a terminal.
 */
public class TerminalScript implements TerminalInterface {

  public final static int RECORDING = 1;
  public final static int PLAYING   = 2;
  public final static int STOPPED   = 3;

  /** told when a script starts recording or playing, and when it stops. */
  public interface RuntimeListener {
    public void scriptStateEvent(StateEvent tse);
  }

  public static class StateEvent extends EventObject {
    private int state;

    public StateEvent(TerminalScript source, int state) {
      super(source);
      this.state = state;
    }

    public int getState() {
      return state;
    }
  }

  private String name = "";
  private String text = "";
  /**
   * By default a step waits 60000 ms, one minute.
   */
  private int defaultTimeout = 60000;
  private String terminalType = "";
  private int state = STOPPED;
  private Vector listeners = new Vector();

  public void setName(String name) {
    this.name = name;
  }
  public String getName() {
    return name;
  }
  public void setText(String text) {
    this.text = text;
  }
  public String getText() {
    return text;
  }
  public void setDefaultTimeout(int timeout) {
    defaultTimeout = timeout;
  }
  public int getDefaultTimeout() {
    return defaultTimeout;
  }
  public void setScriptTerminalType(String type) {
    terminalType = type;
  }
  public String getScriptTerminalType() {
    return terminalType;
  }

  public void addRuntimeListener(RuntimeListener l) {
    // A listener added twice is still told only once.
    if (!listeners.contains(l))
      listeners.addElement(l);
  }
  public void removeRuntimeListener(RuntimeListener l) {
    listeners.removeElement(l);
  }

  /** starts a new recording: the text is emptied. */
  public void record() {
    text = "";
    setState(RECORDING);
  }

  public void play() {
    setState(PLAYING);
  }

  public void stop() {
    // Stopping a stopped script tells no listener.
    if (state != STOPPED)
      setState(STOPPED);
  }

  private void setState(int newState) {
    state = newState;
    StateEvent event = new StateEvent(this, newState);
    // The listeners are told from a copy, so one that adds or removes listeners while being told
    // does not upset the loop.
    Vector v = (Vector) listeners.clone();
    for (int i = 0; i < v.size(); i++)
      ((RuntimeListener) v.elementAt(i)).scriptStateEvent(event);
  }
}
