/*
 * Tests that Decoder.anyToObject gives back what Encoder.objectToAny wrote, for boxed primitives,
 * strings, null, nested Arrays and the property-based models (sets, lists, tables, graphs and
 * trees). It also checks that Decoder refuses an Any of a type it does not handle, and property
 * sequences whose type marker it cannot build.
 */
package candle.fw.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTPublisherTypes.OperationType;
import candle.fw.corba.CTPublisherTypes.OperationTypeHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;

public class EncoderTest
{
	@BeforeClass
	public static void initORB()
	{
		// Starts the ORB only if it is not already running; decoderRefusesWhatItDoesNotKnow makes
		// its Any from this ORB.
		if (ORBHolder.orb == null)
			ORBHolder.initORB(null);
	}

	private static Object roundTrip(Object value)
	{
		return Decoder.anyToObject(Encoder.objectToAny(value));
	}

	private static Array array(Object a, Object b)
	{
		Array array = new Array();
		array.add(a);
		array.add(b);
		return array;
	}

	// the elements, nested sequences as Vectors too
	private static Vector list(Object sequence)
	{
		// Comparing Vectors checks the contents element by element, whatever Sequence class the
		// decoder returns.
		Vector list = new Vector();
		for (Enumeration e = ((Sequence) sequence).elements(); e.hasMoreElements();)
		{
			Object element = e.nextElement();
			list.addElement((element instanceof Sequence) ? list(element) : element);
		}
		return list;
	}

	@Test
	public void decoderGivesBackWhatEncoderWrote()
	{
		// Autoboxing makes these Integer, Long, Short, Float, Double, Character, Byte and Boolean
		// values, and each must come back equal, which for the boxed types also needs the same
		// class.
		Object[] values = { "h\u00e9", 7, 7L, (short) 7, 1.5f, 2.5, '\u20ac', (byte) 3, Boolean.TRUE };
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], roundTrip(values[i]));
		// null is encoded so that it decodes to Void.TYPE rather than to null.
		assertSame(Void.TYPE, roundTrip(null));

		// the sequences: Strings, Integers, Arrays, mixed values, models
		Array[] sequences = { array("a", "b"), array(1, 2), array(array("a", "b"), array(1, 2)), array("a", 1) };
		for (int i = 0; i < sequences.length; i++)
			assertEquals(list(sequences[i]), list(roundTrip(sequences[i])));

		PropertySet set = new PropertySet();
		set.putProperty("-1020", "id");
		set.putProperty("-2017", 1);
		PBasedModel model = new PBasedModel();
		model.putProperty("-1022", "name");
		Array models = (Array) roundTrip(array(set, model));
		PBased decodedSet = (PBased) models.at(0);
		// The decoded models keep their exact classes and properties: here 2 properties, with the
		// Integer 1 back under "-2017".
		assertSame(PropertySet.class, decodedSet.getClass());
		assertEquals(2, decodedSet.propertyCount());
		assertEquals(1, decodedSet.getProperty("-2017"));
		assertSame(PBasedModel.class, models.at(1).getClass());
		assertEquals("name", ((PBased) models.at(1)).getProperty("-1022"));

		PBasedList pList = new PBasedList("L", "LIST");
		pList.add(model);
		pList.add(set);
		PBasedList decodedList = (PBasedList) roundTrip(pList);
		assertEquals("L", decodedList.getProperty("-1020"));
		assertEquals("name", ((PBased) decodedList.at(0)).getProperty("-1022"));
		assertSame(PropertySet.class, decodedList.at(1).getClass());

		PBasedTable table = new PBasedTable(array(new PBasedModel("A", "COLUMN"), new PBasedModel("B", "COLUMN")));
		table.addRow(new PBasedArray(array("a0", 0)));
		table.addRow(new PBasedArray(array("a1", 1)));
		PBasedTable decodedTable = (PBasedTable) roundTrip(table);
		assertEquals("B", ((PBased) decodedTable.getColumn(1)).getProperty("-1020"));
		assertEquals(2, decodedTable.getRowCount());
		// getCell takes the row first: row 1, column 0 is "a1" and row 0, column 1 is 0.
		assertEquals("a1", decodedTable.getCell(1, 0));
		assertEquals(0, decodedTable.getCell(0, 1));

		PBasedGraph[] graphs = { new PBasedGraph(), new PBasedTree() };
		for (int i = 0; i < graphs.length; i++)
		{
			PBasedModel root = new PBasedModel("R", "AGENT", "root");
			graphs[i].addEdge(root, new PBasedModel("C1", "AGENT"), null);
			graphs[i].addEdge(root, new PBasedModel("C2", "AGENT"), null);
			graphs[i].putProperty("-1029", "data");
			PBasedGraph decoded = (PBasedGraph) roundTrip(graphs[i]);
			// Each graph, plain and tree, must come back as its own class with its property and
			// all 3 nodes, the root first and its children in the order added, so child 1 is C2.
			assertSame(graphs[i].getClass(), decoded.getClass());
			assertEquals("data", decoded.getProperty("-1029"));
			assertEquals(3, decoded.size());
			PBased decodedRoot = (PBased) decoded.at(0);
			assertEquals("root", decodedRoot.getProperty("-1022"));
			assertEquals("C2", ((PBased) decoded.childNodeAt(decodedRoot, 1)).getProperty("-1022"));
		}
	}

	@Test
	public void decoderRefusesWhatItDoesNotKnow()
	{
		Any operation = ORBHolder.orb.create_any();
		// An OperationType value is not a type the decoder handles, so it must throw BAD_TYPECODE.
		OperationTypeHelper.insert(operation, OperationType.from_int(0));
		try
		{
			Decoder.anyToObject(operation);
			fail();
		}
		catch (BAD_TYPECODE expected)
		{}

		// A marker naming PBasedMap, and a PBasedTable marker whose $COLUMNS$ holds a single
		// String; sequenceToPBased must refuse both with BAD_TYPECODE.
		Property[][] sequences = { { new Property("TYPE_MARKER", Encoder.objectToAny("PBasedMap")) },
			{ new Property("TYPE_MARKER", Encoder.objectToAny("PBasedTable")), new Property("$COLUMNS$", Encoder.objectToAny("A")) } };
		for (int i = 0; i < sequences.length; i++)
		{
			try
			{
				Decoder.sequenceToPBased(sequences[i]);
				fail();
			}
			catch (BAD_TYPECODE expected)
			{}
		}
	}
}
