package candle.kjr.trace;

/**
 * A trace unit: the component a trace line belongs to.
 */
public class Unit
{
}
