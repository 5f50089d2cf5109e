// Stands in for ObjectSpace JGL's Pair.
package com.objectspace.jgl;

import java.io.Serializable;

public class Pair implements Serializable
{
	public Object first;
	public Object second;

	public Pair()
	{
	}

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	/** Pairs are ordered by this under LessString: by first, then by second. */
	public String toString()
	{
		return "Pair( " + first + ", " + second + " )";
	}
}
