package candle.fw.model;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of elements (usually PBased ones) that carries properties.
 */
public class PBasedList extends PBasedContainer implements PBasedSequence
{
	private static final long serialVersionUID = 1L;

	public PBasedList()
	{
		super();
	}

	public PBasedList(Object id, String type)
	{
		super(id, type);
	}

/**
 * @return true if the predicate holds between an element and the object.
 */
	public boolean contains(Object object, BinaryPredicate predicate)
	{
		for (int i = 0; i < size(); i++)
			if (predicate.execute(at(i), object))
				return true;
		return false;
	}

/**
 * @return the elements whose properties match those of the filter.
 */
	public Enumeration find(PBased filter)
	{
		// The result is a snapshot: later changes to the list do not show in it.
		PBasedMatchPredicate match = new PBasedMatchPredicate(filter);
		Vector found = new Vector();
		for (int i = 0; i < size(); i++)
			if (match.execute(at(i)))
				found.addElement(at(i));
		return found.elements();
	}

/**
 * Replaces every element equal to oldElement with newElement.
 * @return the number of elements replaced.
 */
	public int replace(Object oldElement, Object newElement)
	{
		int replaced = 0;
		for (int i = 0; i < size(); i++)
			if ((oldElement == null) ? (at(i) == null) : oldElement.equals(at(i)))
			{
				// The element is replaced in place, so the list keeps its order.
				put(i, newElement);
				replaced++;
			}
		return replaced;
	}
}
