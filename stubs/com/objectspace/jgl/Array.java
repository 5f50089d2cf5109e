// Stands in for ObjectSpace JGL's Array, written over java.util from the calls this program makes.
package com.objectspace.jgl;

public class Array extends AbstractSequence
{
	public Array()
	{
	}

	/** Makes size empty (null) slots, to be filled with put. */
	public Array(int size)
	{
		for (int i = 0; i < size; i++)
			items.add(null);
	}

	public void put(int index, Object object)
	{
		items.set(index, object);
	}

	public void insert(int index, Object object)
	{
		items.add(index, object);
	}

	public void pushBack(Object object)
	{
		items.add(object);
	}

	public boolean contains(Object object)
	{
		return items.contains(object);
	}

	public Object remove(int index)
	{
		return items.remove(index);
	}

	/** Makes this array hold the elements of the other. */
	public void copy(Array array)
	{
		if (array != this)
		{
			items.clear();
			items.addAll(array.items);
		}
	}

	public void ensureCapacity(int size)
	{
		items.ensureCapacity(size);
	}
}
