// Stands in for IBM Host On-Demand's Session bean: the host connection settings
// and state of a Terminal.
package com.ibm.eNetwork.beans.HOD;

public class Session {

  int port = 23;
  boolean commReady = false;

  public void setPort(int port) {
    this.port = port;
  }

  public boolean isCommReady() {
    return commReady;
  }
}
