// Part of the stand-in for ObjectSpace JGL: what Array, DList and SList share, over java.util.ArrayList.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

abstract class AbstractSequence implements Sequence
{
	ArrayList items = new ArrayList();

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
		return new ArrayIterator(this, 0);
	}

	public void clear()
	{
		items.clear();
	}

	public Object at(int index)
	{
		return items.get(index);
	}

	public Object front()
	{
		return items.get(0);
	}

	public Object back()
	{
		return items.get(items.size() - 1);
	}

	public void add(Object object)
	{
		items.add(object);
	}

	public void pushFront(Object object)
	{
		// Shifts every element along; JGL's linked DList and SList don't.
		items.add(0, object);
	}

	public Object popBack()
	{
		return items.remove(items.size() - 1);
	}

	/** Removes every element equal to the object; returns how many went. */
	public int remove(Object object)
	{
		int count = items.size();
		items.removeAll(Collections.singleton(object));
		return count - items.size();
	}

	public void remove(ForwardIterator position)
	{
		items.remove(((ArrayIterator) position).index);
	}
}
