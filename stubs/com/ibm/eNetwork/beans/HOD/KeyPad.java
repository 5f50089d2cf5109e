// Stands in for IBM Host On-Demand's KeyPad bean: a row of host keys (Enter,
// Clear, PF1 to PF12, PA1 to PA3) that sends the key pressed to its terminals.
package com.ibm.eNetwork.beans.HOD;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class KeyPad extends Panel implements ActionListener {

  private SendKeyTargets terminals = new SendKeyTargets();

  public KeyPad() {
    super(new GridLayout(2, 0, 2, 2));
    setBackground(SystemColor.control);
    addKey("Enter", "[enter]");
    for (int i = 1; i <= 12; i++)
      addKey("PF" + i, "[pf" + i + "]");
    addKey("Clear", "[clear]");
    for (int i = 1; i <= 3; i++)
      addKey("PA" + i, "[pa" + i + "]");
  }

  private void addKey(String label, String keys) {
    Button b = new Button(label);
    b.setActionCommand(keys);
    b.setFocusable(false);
    b.addActionListener(this);
    add(b);
  }

  public void actionPerformed(ActionEvent e) {
    terminals.sendKeys(e.getActionCommand());
  }

  public void addSendKeyListener(Terminal t) {
    terminals.addElement(t);
  }

  public void removeSendKeyListener(Terminal t) {
    terminals.removeElement(t);
  }

  public void dispose() {
    terminals.removeAllElements();
    removeAll();
  }
}
