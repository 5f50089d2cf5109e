// Stands in for IBM Host On-Demand's CommListener: told as a terminal's host
// connection starts, is ready and stops.
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventListener;

public interface CommListener extends EventListener {

  public void CommEvent(CommEvent event);
}
