// Stands in for ObjectSpace JGL's Container, written from the calls this program makes.
package com.objectspace.jgl;

import java.io.Serializable;

public interface Container extends Serializable
{
	void clear();
}
