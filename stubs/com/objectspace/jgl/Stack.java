// Stands in for ObjectSpace JGL's Stack: a stack kept on the back of a Sequence.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

public class Stack implements Serializable
{
	private Sequence sequence;

	public Stack(Sequence sequence)
	{
		this.sequence = sequence;
	}

	/** A copy, kept in a DList of its own. */
	public Stack(Stack stack)
	{
		this(new DList());
		for (Enumeration e = stack.elements(); e.hasMoreElements(); )
			sequence.add(e.nextElement());
	}

	public void push(Object object)
	{
		sequence.add(object);
	}

	public Object pop()
	{
		ForwardIterator last = new ArrayIterator(sequence, sequence.size() - 1);
		Object top = last.get();
		sequence.remove(last);
		return top;
	}

	public Object top()
	{
		return sequence.back();
	}

	public int size()
	{
		return sequence.size();
	}

	public void clear()
	{
		sequence.clear();
	}

	/** From the bottom up; a ForwardIterator on the underlying sequence. */
	public Enumeration elements()
	{
		return sequence.elements();
	}

	public ForwardIterator start()
	{
		return new ArrayIterator(sequence, 0);
	}

	public ForwardIterator finish()
	{
		return new ArrayIterator(sequence, sequence.size());
	}
}
