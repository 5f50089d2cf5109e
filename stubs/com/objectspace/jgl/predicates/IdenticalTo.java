// Stands in for ObjectSpace JGL's IdenticalTo: true when both are the same object.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class IdenticalTo implements BinaryPredicate
{
	public boolean execute(Object first, Object second)
	{
		return first == second;
	}
}
