package candle.fw.model;

import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;

/**
 * An indexed sequence of elements that also carries properties.
 */
public interface PBasedSequence extends Sequence, MutablePBased
{
	public ForwardIterator begin();

	/**
	 * Sets the element at the index. PBasedTable.setCell writes its cells through this.
	 */
	public void put(int index, Object element);

/**
 * Removes the elements equal to the given one between the indexes first and last, both included.
 * @return the number of elements removed.
 */
	public int remove(int first, int last, Object element);
}
