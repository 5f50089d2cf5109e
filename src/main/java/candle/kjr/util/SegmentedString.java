/*
 * Holds a path as an ordered list of segments that can be added at the back and removed from
 * either end; two paths are equal when their lists match in order.
 */
package candle.kjr.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A path of string segments, written with "/" between them, such as "-13021/3".
 */
public class SegmentedString implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector segments = new Vector();

	public SegmentedString()
	{
	}

	public SegmentedString(String path)
	{
		// StringTokenizer skips empty segments, so "/a//b/" gives just a and b.
		StringTokenizer tokens = new StringTokenizer(path, "/");
		while (tokens.hasMoreTokens())
			segments.addElement(tokens.nextToken());
	}

	public void pushBack(String segment)
	{
		segments.addElement(segment);
	}

	public String popFront()
	{
		// Throws ArrayIndexOutOfBoundsException when no segments are left, and popBack does too.
		return (String) segments.remove(0);
	}

	public String popBack()
	{
		return (String) segments.remove(segments.size() - 1);
	}

	public boolean equals(Object o)
	{
		return o instanceof SegmentedString && segments.equals(((SegmentedString) o).segments);
	}

	public int hashCode()
	{
		return segments.hashCode();
	}
}
