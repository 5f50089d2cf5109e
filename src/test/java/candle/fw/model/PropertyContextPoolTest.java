/*
 * Tests expression evaluation and context frames in PropertyContextPool, Link's handling of its
 * context, and the parse errors of VParseEvaluator. pool() stacks a global frame under a node
 * frame and pushes two bookmarks. A name found in both frames gets the node frame's value, so
 * -1020 yields abc.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.util.ParserErrorException;
import candle.fw.util.VPYaccClass;
import candle.fw.util.VParseEvaluator;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.SList;

import java.text.ParseException;

import org.junit.Test;

public class PropertyContextPoolTest
{
	private static PropertyContextPool pool()
	{
		PropertySet global = new PropertySet();
		global.putProperty("-1020", "root");
		global.putProperty("count", Integer.valueOf(3));
		PropertySet node = new PropertySet();
		node.putProperty("-1020", "abc");
		node.putProperty("-1022", "Node");
		SList frames = new SList();
		frames.add(global);
		frames.add(node);
		// The frames are given in the order global, then node, and the node frame is searched
		// first.
		PropertyContextPool pool = new PropertyContextPool(frames);
		pool.pushBookmark("kfw.EndNavigatorContext");
		pool.pushBookmark("kfw.CurrentSelection");
		return pool;
	}

	@Test
	public void expressionsEvaluateAgainstThePool() throws Exception
	{
		PropertyContextPool pool = pool();
		// Worked: -1020 is abc, and 3 * 2 + 1 = 7 > 6, so the result is TRUE.
		assertEquals(Boolean.TRUE, pool.evaluate("$-1020$ == 'abc' && $count$ * 2 + 1 > 6"));
		// Worked: -1020 is abc rather than root, and 3 ** 2 = 9 is not below 9, so the result is
		// FALSE.
		assertEquals(Boolean.FALSE, pool.evaluate("$-1020$ EQ 'root' OR $count$ ** 2 < 9"));
		assertEquals("Node-3", pool.evaluate("$-1022$ + '-' + $count$"));
		// $n$ becomes 5, and 5 > 4 picks 5 * 2 = 10, so the 10 / 0 branch is never evaluated.
		assertEquals(Long.valueOf(10), pool.evaluate("$n$ = $count$ + 2; $n$ > 4 ? $n$ * 2 : 10 / 0"));
		// An undefined variable counts as false, so NOT $missing$ is true.
		assertEquals(Boolean.TRUE, pool.evaluate("$count$ IN (1, 2, 3) AND NOT $missing$"));
		// Worked: 1 << 3 = 8, 8 | 1 = 9, 9 % 4 = 1 and 1 + 5 = 6.
		assertEquals(Long.valueOf(6), pool.evaluate("(1 << 3 | 1) % 4 + 5"));
		assertEquals(Boolean.TRUE, pool.evaluate("SCAN($-1022$, 'od')"));
	}

	@Test
	public void linkContextsArePushedAndPoppedByBookmark()
	{
		PropertyContextPool pool = pool();
		Link link = new Link();
		link.putProperty("-1020", "xyz");
		link.putProperty("-10104", "$-1022$ == 'Node'");
		// The link's condition under -10104 is checked against the pool, where -1022 is Node.
		link.saveSourceContext(pool);
		assertTrue(link.contextIsAvailable(pool));
		link.pushLinkContext(pool, true);
		// The pushed frame holds the link's own properties, so -1020 becomes xyz while -1022 still
		// comes from the node frame below.
		assertEquals("xyz", pool.getProperty("-1020"));
		assertEquals("Node", pool.getProperty("-1022"));
		SList frame = new SList();
		pool.peekFrame(frame);
		assertEquals(1, frame.size());
		// Popping restores the node frame's -1020.
		link.popLinkContext(pool);
		assertEquals("abc", pool.getProperty("-1020"));
		SList links = new SList();
		pool.peekContexts(links, "kfw.EndNavigatorContext");
		assertEquals(2, links.size());

		link.putProperty("-10104", "$nosuch$ == 1");
		// A condition on an undefined variable is not met.
		assertFalse(link.contextIsAvailable(pool));
		pool.popContexts("kfw.EndNavigatorContext");
		links.clear();
		pool.peekContexts(links, "kfw.EndNavigatorContext");
		assertTrue(links.isEmpty());
		// A name found in no frame returns the given default.
		assertEquals("dflt", pool.getProperty("nosuch", "dflt"));
	}

	@Test
	public void malformedExpressionsRaiseParseErrors() throws Exception
	{
		PropertyContextPool pool = pool();
		String[] bad = { "$-1020 == 1", "1 +", "(1, 2", "'abc' - 1", "NOSUCH(1)", "VALUE(1)", "1 @ 2", "1 2" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				pool.evaluate(bad[i]);
				fail(bad[i]);
			}
			catch (ParseException ex)
			{
				assertTrue(bad[i], ex instanceof ParserErrorException);
			}
		}
		// the link dialog's expression builder reads what is typed so far
		VParseEvaluator parser = new VParseEvaluator(null, null);
		parser.setExpression("$a$ == 'x");
		try
		{
			parser.tokenize();
			fail();
		}
		catch (ParserErrorException ex)
		{
			// Worked: in $a$ == 'x, the unclosed quote starts at offset 7.
			assertEquals(7, ex.getErrorOffset());
		}
		parser.setExpression("$a$ == ");
		Array tokens = parser.tokenize();
		// The trailing space gives no token, so only the variable and the operator remain.
		assertEquals(2, tokens.size());
		assertEquals(1, VPYaccClass.getNextTokenCategory(((VParseEvaluator.Token) tokens.at(0)).type));
		assertEquals(2, VPYaccClass.getNextTokenCategory(((VParseEvaluator.Token) tokens.at(1)).type));
		// without functions to call, a call is an unknown function
		parser.setExpression("VALUE(1)");
		try
		{
			parser.evaluate();
			fail();
		}
		catch (ParserErrorException ex)
		{
			assertEquals(0, ex.getErrorOffset());
		}
	}
}
