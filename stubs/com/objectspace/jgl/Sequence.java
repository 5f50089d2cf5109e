// Stands in for ObjectSpace JGL's Sequence, written from the calls this program makes.
package com.objectspace.jgl;

import java.util.Enumeration;

public interface Sequence extends Container
{
	int size();

	boolean isEmpty();

	Enumeration elements();

	Object at(int index);

	Object front();

	Object back();

	void add(Object object);

	int remove(Object object);

	void remove(ForwardIterator position);
}
