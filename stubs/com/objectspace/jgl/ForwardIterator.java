// Stands in for ObjectSpace JGL's ForwardIterator, written from the calls this program makes.
package com.objectspace.jgl;

import java.util.Enumeration;

public interface ForwardIterator extends Enumeration
{
	boolean atEnd();

	Object get();

	void advance();

	Container getContainer();
}
