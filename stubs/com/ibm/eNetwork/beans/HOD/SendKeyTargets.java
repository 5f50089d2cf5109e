// Part of the Host On-Demand stand-in: the terminals a KeyPad or KeyRemap
// sends its keys to.
package com.ibm.eNetwork.beans.HOD;

import java.util.Vector;

class SendKeyTargets extends Vector {

  void sendKeys(String keys) {
    Vector v = (Vector) clone();
    for (int i = 0; i < v.size(); i++)
      ((Terminal) v.elementAt(i)).sendKeys(keys);
  }
}
