package candle.fw.pres;

import candle.kjr.util.Threshold;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The states a situation event can be in, by name ("Critical", as the events'
 * state names give them) and by severity level, with the colours they are shown in.
 */
public class ThresholdMap
{
  public static Threshold defThreshold =
    new Threshold("Unknown", 0, Color.lightGray, Color.black);

  private static Vector thresholds = new Vector();

  static
  {
    thresholds.addElement(new Threshold("Critical", 90, Color.red, Color.white));
    thresholds.addElement(new Threshold("Warning", 60, Color.yellow, Color.black));
    thresholds.addElement(new Threshold("Informational", 20, Color.blue, Color.white));
    // Unknown comes last, so it is found by the name "Unknown" or by severity 0.
    thresholds.addElement(defThreshold);
  }

  public static Threshold getThreshold(String stateName)
  {
    return getThresholdForID(stateName);
  }

  /**
   * @return the threshold of the name, or null if there is none.
   */
  public static Threshold getThresholdForID(String id)
  {
    for(int i = 0; i < thresholds.size(); i++)
    {
      Threshold threshold = (Threshold)thresholds.elementAt(i);
      // The match ignores case, so "critical" finds Critical. A null id matches none.
      if(threshold.id().equalsIgnoreCase(id))
        return threshold;
    }
    return null;
  }

  /**
   * @return the threshold of the severity level, or null if there is none.
   */
  public static Threshold getThreshold(int severity)
  {
    for(int i = 0; i < thresholds.size(); i++)
    {
      Threshold threshold = (Threshold)thresholds.elementAt(i);
      // Only an exact level matches: 75 gives null, not Warning.
      if(threshold.severityLevel().intValue() == severity)
        return threshold;
    }
    return null;
  }

  public static Enumeration thresholdElements()
  {
    // Lists the thresholds in their order above, Unknown last.
    return thresholds.elements();
  }
}
