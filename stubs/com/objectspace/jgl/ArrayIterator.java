// Stands in for ObjectSpace JGL's ArrayIterator: a position, by index, in a Sequence. Every sequence
// of this stand-in (Array, DList, SList, Stack) hands these out.
package com.objectspace.jgl;

import java.io.Serializable;

public class ArrayIterator implements BidirectionalIterator, Serializable
{
	private Sequence sequence;
	int index;

	ArrayIterator(Sequence sequence, int index)
	{
		this.sequence = sequence;
		this.index = index;
	}

	public boolean hasMoreElements()
	{
		return index < sequence.size();
	}

	public Object nextElement()
	{
		return sequence.at(index++);
	}

	public boolean atEnd()
	{
		return index >= sequence.size();
	}

	public Object get()
	{
		return sequence.at(index);
	}

	public void advance()
	{
		index++;
	}

	public void retreat()
	{
		index--;
	}

	public Container getContainer()
	{
		return sequence;
	}
}
