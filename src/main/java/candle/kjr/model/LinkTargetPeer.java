package candle.kjr.model;

/**
 * The target of a link: a view and how the selection is carried to it.
 */
public interface LinkTargetPeer extends Identifiable
{
	public Object getView();

	/**
	 * The view is an untyped Object, so callers must know its kind.
	 */
	public void setView(Object view);

}
