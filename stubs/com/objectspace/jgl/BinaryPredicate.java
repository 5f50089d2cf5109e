// Stands in for ObjectSpace JGL's BinaryPredicate.
package com.objectspace.jgl;

import java.io.Serializable;

public interface BinaryPredicate extends Serializable
{
	boolean execute(Object first, Object second);
}
