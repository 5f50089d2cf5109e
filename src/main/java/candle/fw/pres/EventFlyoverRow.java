package candle.fw.pres;

import candle.fw.model.PBasedModel;
import candle.kjr.util.Typed;

/**
 * The description of one event, as a set of properties, that the actions and
 * flyovers of an event row work on. Its subclasses name the type of the row.
 */
public abstract class EventFlyoverRow extends PBasedModel implements Typed
{
  /**
   * Kept fixed so that serialized rows still read after compatible changes.
   */
  private static final long serialVersionUID = 1L;
}
