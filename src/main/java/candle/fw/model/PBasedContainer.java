package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A model that holds a sequence of elements besides its properties: the base of
 * lists, tables (whose elements are rows) and graphs (whose elements are nodes).
 */
public abstract class PBasedContainer extends PBasedModel implements Container
{
	private static final long serialVersionUID = 1L;

/**
 * A position in a container, moving forward.
 */
	public static class Iterator implements ForwardIterator, Serializable
	{
		private static final long serialVersionUID = 1L;

		private PBasedContainer container;
		private int index;

		Iterator(PBasedContainer container)
		{
			this.container = container;
		}

		public boolean hasMoreElements()
		{
			return index < container.size();
		}

		public Object nextElement()
		{
			return container.at(index++);
		}

		public boolean atEnd()
		{
			return index >= container.size();
		}

		public Object get()
		{
			return container.at(index);
		}

		public void advance()
		{
			index++;
		}

		public Container getContainer()
		{
			return container;
		}
	}

	/**
	 * Package visible so PBasedGraph can remove a node by index rather than by equality.
	 */
	Array items = new Array();

	protected PBasedContainer()
	{
		super();
	}

	protected PBasedContainer(Object id, String type)
	{
		super(id, type);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public Enumeration elements()
	{
		return items.elements();
	}

	public Iterator begin()
	{
		return new Iterator(this);
	}

	public Object at(int index)
	{
		return items.at(index);
	}

	public Object front()
	{
		return items.front();
	}

	public Object back()
	{
		return items.back();
	}

	public void put(int index, Object element)
	{
		items.put(index, element);
	}

	public void add(Object element)
	{
		items.add(element);
	}

	public void pushBack(Object element)
	{
		items.pushBack(element);
	}

	public void pushFront(Object element)
	{
		items.pushFront(element);
	}

	public Object popBack()
	{
		return items.popBack();
	}

	public boolean contains(Object element)
	{
		return items.contains(element);
	}

/**
 * Removes every element equal to the given one.
 * @return the number of elements removed.
 */
	public int remove(Object element)
	{
		// Matches by equals, so an equal but distinct element is removed too.
		return items.remove(element);
	}

/**
 * Removes the element at the position.
 */
	public void remove(ForwardIterator position)
	{
		// The position's element is found by identity, so an equal element elsewhere stays.
		items.remove(indexOf(position.get()));
	}

/**
 * Removes the elements equal to the given one between the indexes first and last, both included.
 * @return the number of elements removed.
 */
	public int remove(int first, int last, Object element)
	{
		return removeRange(items, first, last, element);
	}

	public void clear()
	{
		items.clear();
	}

/**
 * @return the index of the element itself (not of an equal one), or -1.
 */
	int indexOf(Object element)
	{
		// Compared by identity, not equals.
		for (int i = 0; i < items.size(); i++)
			if (items.at(i) == element)
				return i;
		return -1;
	}

/**
 * Copies the properties and the elements of the source, cloned deep if deep is true.
 * @exception candle.fw.util.FailedOperationException if an element cannot be cloned.
 */
	public void copy(PBased source, boolean deep)
	{
		// The elements are cleared even when the source is not a container, which leaves this one
		// empty.
		super.copy(source, deep);
		items.clear();
		if (source instanceof PBasedContainer)
		{
			Enumeration e = ((PBasedContainer) source).elements();
			while (e.hasMoreElements())
				items.add(ObjectCloneHelper.copyOf(e.nextElement(), deep));
		}
	}

/**
 * Removes the elements of the array equal to the given one between first and last.
 * @return the number of elements removed.
 */
	static int removeRange(Array array, int first, int last, Object element)
	{
		int removed = 0;
		// Walks down from last so that removing at i does not shift the indexes still to be
		// checked. For example, with first 0 and last 3, removing index 3 and then 1 leaves 0 and
		// 2 in place.
		for (int i = last; i >= first; i--)
		{
			Object at = array.at(i);
			// A null matches only a null.
			if ((element == null) ? at == null : element.equals(at))
			{
				array.remove(i);
				removed++;
			}
		}
		return removed;
	}
}
