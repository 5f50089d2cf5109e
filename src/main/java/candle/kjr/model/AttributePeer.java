package candle.kjr.model;

/**
 * An attribute of a link target, as the link model sees it.
 */
public interface AttributePeer
{
}
