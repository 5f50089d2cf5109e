// Stands in for ObjectSpace JGL's BidirectionalIterator, written from the calls this program makes.
package com.objectspace.jgl;

public interface BidirectionalIterator extends ForwardIterator
{
	void retreat();
}
