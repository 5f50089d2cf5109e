/*
 * Checks the SQL text that the functors from FunctorMgr produce for VALUE, MIN and SCAN
 * predicates. Two attributes of table Functors are made first, one with type number 4 and one with
 * 2, and the expected quoting of values differs between them.
 */
package candle.fw.functions;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;

import org.junit.Test;

public class FunctorMgrTest
{
	private static void attribute(String name, int type) throws Exception
	{
		PBasedModel definition = new PBasedModel(name, "Attribute", name);
		definition.putProperty("-16000", "Functors");
		definition.putProperty("-16005", Integer.valueOf(type));
		Attribute.make(definition);
	}

	/**
	 * Looks the functor up by function name on the shared manager and lets its own predicate
	 * mapper build the text.
	 */
	private static String sql(String function, String attribute, String operator, String value)
	{
		AbstractFunctor functor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(function);
		return functor.getPredicateMapper().mapPredicateToSQL(functor, attribute, operator, value);
	}

	@Test
	public void functionsMapPredicatesToSQL() throws Exception
	{
		attribute("Text", 4);
		attribute("Count", 2);
		assertEquals("#'Functors.Text' EQ 'abc'", sql("VALUE", "#'Functors.Text'", "EQ", "abc"));
		assertEquals("#'Functors.Count' GT 5", sql("VALUE", "#'Functors.Count'", "GT", "5"));
		assertEquals("#'Functors.Text' NE $user$", sql("VALUE", "#'Functors.Text'", "NE", "$user$"));
		assertEquals("MIN(#'Functors.Count') LT 5", sql("MIN", "#'Functors.Count'", "LT", "5"));
		// Expected result: the given outer quotes are replaced, the inner quote is doubled to
		// 'it''s', and the attribute without # and quotes is added as third argument.
		assertEquals("SCAN(#'Functors.Text', 'it''s','Functors.Text') EQ 1",
			sql("SCAN", "#'Functors.Text'", "EQ", "'it's'"));
	}
}
