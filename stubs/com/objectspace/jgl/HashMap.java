// Stands in for ObjectSpace JGL's HashMap: pairs of key and value, keys matched by a BinaryPredicate.
// It keeps its pairs in a list in the order they were added; there is no hashing.
package com.objectspace.jgl;

import com.objectspace.jgl.predicates.EqualTo;
import java.io.Serializable;
import java.util.Enumeration;

public class HashMap implements Serializable
{
	private Array pairs = new Array();
	private BinaryPredicate comparator;
	private boolean allowDuplicates;

	public HashMap()
	{
		this(new EqualTo());
	}

	public HashMap(BinaryPredicate comparator)
	{
		this(comparator, false, 0, 0);
	}

	/** capacity and loadRatio tune hashing, which this stand-in does not do. */
	public HashMap(BinaryPredicate comparator, boolean allowDuplicates, int capacity, float loadRatio)
	{
		this.comparator = comparator;
		this.allowDuplicates = allowDuplicates;
	}

	private Pair find(Object key)
	{
		for (Enumeration e = pairs.elements(); e.hasMoreElements(); )
		{
			Pair pair = (Pair) e.nextElement();
			if (comparator.execute(pair.first, key))
				return pair;
		}
		return null;
	}

	public Object get(Object key)
	{
		Pair pair = find(key);
		return (pair == null) ? null : pair.second;
	}

	/** Adds the pair, unless the key is there and duplicates are not allowed. */
	public void add(Object key, Object value)
	{
		if (allowDuplicates || find(key) == null)
			pairs.add(new Pair(key, value));
	}

	/** Removes every pair with the key. */
	public void remove(Object key)
	{
		for (int i = pairs.size() - 1; i >= 0; i--)
			if (comparator.execute(((Pair) pairs.at(i)).first, key))
				pairs.remove(i);
	}

	public void clear()
	{
		pairs.clear();
	}

	/** The values. */
	public Enumeration elements()
	{
		Array values = new Array();
		for (Enumeration e = pairs.elements(); e.hasMoreElements(); )
			values.add(((Pair) e.nextElement()).second);
		return values.elements();
	}

	/** The pairs of key and value. */
	public Enumeration begin()
	{
		return pairs.elements();
	}
}
