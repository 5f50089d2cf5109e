// Stands in for ObjectSpace JGL's OrderedMap: a map whose keys are kept in the order of a BinaryPredicate,
// over java.util.TreeMap. Keys that neither precedes are the same key.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.TreeMap;

public class OrderedMap implements Serializable
{
	private TreeMap map;

	/** allowDuplicates matters only to JGL's add, which this program does not call: put replaces. */
	public OrderedMap(BinaryPredicate comparator, boolean allowDuplicates)
	{
		map = new TreeMap(new Order(comparator));
	}

	public Object get(Object key)
	{
		return map.get(key);
	}

	/** Gives the key the value, in place of the one it had. */
	public void put(Object key, Object value)
	{
		map.put(key, value);
	}

	public int count(Object key)
	{
		return map.containsKey(key) ? 1 : 0;
	}

	public void remove(Object key)
	{
		map.remove(key);
	}

	public void clear()
	{
		map.clear();
	}

	/** The values, in the order of their keys. */
	public Enumeration elements()
	{
		return Collections.enumeration(map.values());
	}

	public OrderedMapIterator find(Object key)
	{
		return new OrderedMapIterator(map.containsKey(key) ? map.ceilingEntry(key) : null);
	}

	private static class Order implements Comparator, Serializable
	{
		private BinaryPredicate comparator;

		Order(BinaryPredicate comparator)
		{
			this.comparator = comparator;
		}

		public int compare(Object first, Object second)
		{
			return comparator.execute(first, second) ? -1 : comparator.execute(second, first) ? 1 : 0;
		}
	}
}
