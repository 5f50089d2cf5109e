// Stands in for ObjectSpace JGL's Sorting: a stable sort over java.util.Arrays.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import java.util.Arrays;
import java.util.Comparator;

public class Sorting
{
	/** Sorts the array in place; the predicate says whether its first argument goes before its second. */
	public static void sort(Array array, final BinaryPredicate comparator)
	{
		Object[] items = new Object[array.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = array.at(i);
		Arrays.sort(items, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				return comparator.execute(first, second) ? -1 : comparator.execute(second, first) ? 1 : 0;
			}
		});
		for (int i = 0; i < items.length; i++)
			array.put(i, items[i]);
	}
}
