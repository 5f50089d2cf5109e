// Stands in for ObjectSpace JGL's OrderedMapIterator: the place of a key found in an OrderedMap.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Map;

public class OrderedMapIterator implements Serializable
{
	private Map.Entry entry;

	OrderedMapIterator(Map.Entry entry)
	{
		this.entry = entry;
	}

	/** True when the key was not found. */
	public boolean atEnd()
	{
		return entry == null;
	}
}
