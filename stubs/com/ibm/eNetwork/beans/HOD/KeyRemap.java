// Stands in for IBM Host On-Demand's KeyRemap bean: maps key strokes to keys in
// the terminal's mnemonic form and sends those to its terminals. A stroke is
// named by its modifiers (C control, A alt, S shift) and its key code, e.g. C67
// for control-C.
package com.ibm.eNetwork.beans.HOD;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

public class KeyRemap extends KeyAdapter {

  private Properties map = new Properties();
  private SendKeyTargets terminals = new SendKeyTargets();

  public void setProperties(Properties p) {
    map = p;
  }

  public void keyPressed(KeyEvent e) {
    String stroke = (e.isControlDown() ? "C" : "") + (e.isAltDown() ? "A" : "")
        + (e.isShiftDown() ? "S" : "") + e.getKeyCode();
    String keys = map.getProperty(stroke);
    if (keys == null)
      return;
    e.consume();
    terminals.sendKeys(keys);
  }

  public void addSendKeyListener(Terminal t) {
    terminals.addElement(t);
  }

  public void removeSendKeyListener(Terminal t) {
    terminals.removeElement(t);
  }

  public void dispose() {
    terminals.removeAllElements();
    map = new Properties();
  }
}
