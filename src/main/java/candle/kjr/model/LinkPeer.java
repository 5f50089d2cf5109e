package candle.kjr.model;

/**
 * A link from a source to a target, as the link model sees it.
 */
public interface LinkPeer
{
	/**
	 * A link shows the model only its id and its name.
	 */
	public Object getId();

	public String getName();
}
