package candle.fw.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;

import com.objectspace.jgl.Array;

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
		assertEquals("SCAN(#'Functors.Text', 'it''s','Functors.Text') EQ 1",
			sql("SCAN", "#'Functors.Text'", "EQ", "'it's'"));
	}

	@Test
	public void functionsListTheirOperatorsTypesAndTexts()
	{
		FunctorMgr manager = FunctorMgr.getManager();
		AbstractFunctor value = (AbstractFunctor) manager.getFunctor("VALUE");
		Array operators = value.getSupportedOperators();
		assertEquals(6, operators.size());
		assertEquals(new Operator("OPER_EQ"), operators.at(0));
		Operator ge = (Operator) operators.at(3);
		assertEquals(">=", ge.symbol());
		assertEquals("GE", ge.symbolText());
		assertEquals("Greater than or equal", ge.getName());
		AbstractFunctor scan = (AbstractFunctor) manager.getFunctor("SCAN");
		assertEquals(2, scan.getSupportedOperators().size());
		assertEquals("Value of expression", value.getName());
		assertEquals("Compares the value of the attribute", value.getDescription());

		Array numeric = manager.getFunctorsByType("java.lang.Number");
		assertTrue(numeric.contains(value));
		assertTrue(numeric.contains(manager.getFunctor("MIN")));
		assertFalse(numeric.contains(scan));
		assertTrue(scan instanceof SituationFunctor);
		assertTrue(((AbstractFunctor) manager.getFunctor("MIN")).isColumnFunction());
		assertFalse(((AbstractFunctor) manager.getFunctor("SIT")).isSupportedByQueries());
		assertEquals(Boolean.TRUE, scan.getEvaluator().execute(new Object[] { "setup.exe", "*.exe" }));
		assertEquals(Boolean.FALSE, scan.getEvaluator().execute(new Object[] { "setup.exe", "*.bat" }));
	}
}
