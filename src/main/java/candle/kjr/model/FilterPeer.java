package candle.kjr.model;

/**
 * A filter of the objects a link source offers, as the link model sees it.
 */
public interface FilterPeer
{
}
