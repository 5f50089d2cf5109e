package candle.fw.pres.adapters;

import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.CommEvent;
import com.ibm.eNetwork.beans.HOD.event.CommListener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A terminal script recorded and played on a Host On-Demand terminal. Its
 * text holds a step a line:
 * <pre>
 *   wait TEXT     wait, up to the default timeout, until the last line the screen shows is TEXT
 *   keys KEYS     send keys, in the terminal's form ("[enter]", "[pf3]", "[[" for "[")
 *   prompt LABEL  ask the user for a value and type it
 * </pre>
 * The recorder writes, for each line typed, a wait for the last line the host
 * showed, then the keys typed up to the key that sends them to the host.
 * Playing ends at the last step, at a wait that times out, at a prompt the
 * user cancels, or when the connection stops.
 */
public class TerminalScriptHOD extends TerminalScript
    implements PropertyChangeListener, CommListener, Runnable {

  /**
   * A key ends a step only if it is exactly one of these, such as "[enter]" or "[pf3]"; matches()
   * needs the whole keys value to match.
   */
  private static final Pattern SEND_KEY = Pattern.compile("\\[(enter|clear|pf\\d+|pa\\d+)\\]");

  private Terminal terminal;
  private TerminalScriptMonitor monitor;
  private volatile Thread player = null;
  private boolean stepOpen = false;

  public TerminalScriptHOD(Terminal terminal, TerminalScriptMonitor monitor) {
    this.terminal = terminal;
    this.monitor = monitor;
  }

  public void record() {
    super.record();
    // A new recording starts with no keys step open.
    stepOpen = false;
    terminal.addPropertyChangeListener("keys", this);
  }

  public void play() {
    super.play();
    // The thread is set before the comm listener is added, so a stop event during startup finds
    // player set and stops the play.
    player = new Thread(this, "Terminal script " + getName());
    terminal.addCommListener(this);
    player.start();
  }

  public void stop() {
    terminal.removePropertyChangeListener("keys", this);
    terminal.removeCommListener(this);
    // Clearing player ends the run loop and any wait at their next check.
    player = null;
    // An open keys step is ended with a newline, so the text always ends on a whole step.
    if (stepOpen) {
      setText(getText() + "\n");
      stepOpen = false;
    }
    super.stop();
  }

  /** records the keys sent to the terminal. */
  public void propertyChange(PropertyChangeEvent e) {
    String keys = (String) e.getNewValue();
    StringBuffer text = new StringBuffer(getText());
    if (!stepOpen) {
      String line = lastLine();
      // A blank screen gives no wait step, only keys.
      if (line.length() > 0)
        text.append("wait ").append(line).append('\n');
      text.append("keys ");
      stepOpen = true;
    }
    text.append(keys);
    if (SEND_KEY.matcher(keys).matches()) {
      text.append('\n');
      stepOpen = false;
    }
    setText(text.toString());
  }

  public void CommEvent(CommEvent ce) {
    if (ce.getCommStatus() == CommEvent.STOPPED && player != null)
      stop();
  }

  /** plays the steps. */
  public void run() {
    Thread me = Thread.currentThread();
    String[] steps = getText().split("\n");
    // Playing stops once player is no longer this thread, whether because of stop() or a newer
    // play().
    for (int i = 0; i < steps.length && player == me && !monitor.checkAbort(); i++) {
      String step = steps[i];
      int sp = step.indexOf(' ');
      // A line with no space is a verb with an empty argument; blank lines and unknown verbs are
      // skipped.
      String verb = (sp < 0) ? step.trim() : step.substring(0, sp);
      String arg = (sp < 0) ? "" : step.substring(sp + 1);
      if (verb.equals("wait")) {
        if (!waitFor(arg.trim()))
          break;
      } else if (verb.equals("keys")) {
        terminal.sendKeys(arg);
      } else if (verb.equals("prompt")) {
        String value = ask(arg);
        if (value == null)
          break;
        // Doubling "[" makes the typed value go as text rather than as key names.
        terminal.sendKeys(value.replace("[", "[["));
      }
    }
    // A play that was already stopped, or replaced by a newer one, is not stopped here.
    if (player == me)
      stop();
  }

  private boolean waitFor(String line) {
    // Checks the screen every 100 ms; with the default of 60000 ms it gives up after about a
    // minute.
    long end = System.currentTimeMillis() + getDefaultTimeout();
    while (player == Thread.currentThread() && !monitor.checkAbort() && terminal.isCommStarted()) {
      if (lastLine().equals(line))
        return true;
      if (System.currentTimeMillis() >= end)
        return false;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        return false;
      }
    }
    // An abort, a lost connection or a replaced player counts as a failed wait and ends the play.
    return false;
  }

  /** the last line on the screen that is not blank, trimmed. */
  private String lastLine() {
    String[] lines = terminal.getECLSession().GetPS().split("\n");
    for (int i = lines.length - 1; i >= 0; i--)
      if (lines[i].trim().length() > 0)
        return lines[i].trim();
    return "";
  }

  /** asks the user for a value, on the event thread; null when cancelled. */
  private String ask(final String label) {
    final String[] value = new String[1];
    try {
      // Blocks the player thread until the dialog closes; a failure leaves the value null, which
      // is read as a cancel.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          Component owner = monitor.contentPane();
          value[0] = JOptionPane.showInputDialog(owner != null ? owner : terminal, label, getName(), JOptionPane.QUESTION_MESSAGE);
        } });
    } catch (Exception e) {}
    return value[0];
  }
}
