// Stands in for IBM Host On-Demand's CommEvent: a change of a terminal's host
// connection (starting, ready, stopped).
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventObject;

public class CommEvent extends EventObject {

  public static final int STARTING = 1;
  public static final int READY    = 2;
  public static final int STOPPED  = 3;

  private int status;

  public CommEvent(Object source, int status) {
    super(source);
    this.status = status;
  }

  public int getCommStatus() {
    return status;
  }
}
