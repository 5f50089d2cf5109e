// Stands in for IBM Host On-Demand's ECLSession: reads a terminal's
// presentation space (the screen text) and its operator information area.
package com.ibm.eNetwork.ECL;

/**
 * GetPS and GetOIA return plain text in this stub, unlike the real ECLSession, which returns ECLPS
 * and ECLOIA objects.
 */
public abstract class ECLSession {

  /** the screen, one line per row, trailing blanks removed. */
  public abstract String GetPS();

  /** the operator information line: session type, host and connection state. */
  public abstract String GetOIA();
}
