// Stands in for ObjectSpace JGL's LessCollator: orders objects by their strings under a Collator.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import java.text.Collator;

public class LessCollator implements BinaryPredicate
{
	private Collator collator;

	public LessCollator(Collator collator)
	{
		this.collator = collator;
	}

	public boolean execute(Object first, Object second)
	{
		return collator.compare(first.toString(), second.toString()) < 0;
	}
}
