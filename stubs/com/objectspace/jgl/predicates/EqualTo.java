// Stands in for ObjectSpace JGL's EqualTo: true when the objects are equal.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class EqualTo implements BinaryPredicate
{
	public boolean execute(Object first, Object second)
	{
		return first.equals(second);
	}
}
