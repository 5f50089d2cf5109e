package candle.fw.util;

/**
 * An object that holds other objects, found by their ids.
 */
public interface ObjectContainer
{
	public Object getObject(Object id);

	public void getObjects(Tree tree, Object parentInstance);
}
