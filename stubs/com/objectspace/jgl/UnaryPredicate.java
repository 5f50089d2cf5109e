// Stands in for ObjectSpace JGL's UnaryPredicate.
package com.objectspace.jgl;

import java.io.Serializable;

public interface UnaryPredicate extends Serializable
{
	boolean execute(Object object);
}
