/*
 * Exercises the generic property-based model classes. It covers a tree's child ordering, lookups
 * and removal, the events a model and a table send to their listeners, and what deep and shallow
 * clones share. Each test builds its own models.
 */
package candle.fw.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.predicates.LessString;

import java.util.Vector;

import org.junit.Test;

public class PBasedModelTest
{
	@Test
	public void treesKeepChildrenInOrderUnderOneParent()
	{
		PBasedTree tree = new PBasedTree();
		PBasedModel root = new PBasedModel("root", "NODE", "root");
		root.putProperty("-1032", "affinity");
		PBasedModel b = new PBasedModel("b", "NODE", "b");
		PBasedModel a = new PBasedModel("a", "NODE", "a");
		PBasedModel leaf = new PBasedModel("leaf", "NODE", "leaf");
		// Both children are added with a LessString comparator on -1022, so a is placed before b
		// even though b was added first.
		tree.addEdge(root, b, null, new LessString(), PBasedGraph.TO_NODE, "-1022");
		tree.addEdge(root, a, null, new LessString(), PBasedGraph.TO_NODE, "-1022");
		tree.addEdge(a, leaf, null);
		assertSame(a, tree.childNodeAt(root, 0));
		assertSame(root, tree.getRootNode());
		assertSame(a, tree.getParentNode(leaf));
		assertTrue(tree.isLeafNode(leaf));
		// -1032 is set only on root, so the lookup for leaf is expected to find the value on an
		// ancestor.
		assertEquals("affinity", tree.getPathPropertyForModel(leaf, "-1032"));

		PBasedArray path = new PBasedArray();
		PropertySet step = new PropertySet();
		step.putProperty("-1020", "a");
		path.add(step);
		step = new PropertySet();
		step.putProperty("-1020", "leaf");
		path.add(step);
		// Each step matches a child by its -1020 value, starting below the root, and the root
		// leads the result.
		assertArrayEquals(new Object[] { root, a, leaf }, tree.getPathForPropertyPath(path));

		tree.removeNode(a);
		// Removing a also takes its child leaf, leaving only root and b.
		assertEquals(2, tree.size());
		assertEquals(1, tree.childNodeCount(root));
		// step still holds -1020 leaf, which is gone after the removal.
		assertNull(tree.findFirstNode(step));
	}

	@Test
	public void listenersHearChanges()
	{
		final Vector heard = new Vector();
		PBasedModel model = new PBasedModel();
		model.addPBasedListener(new PBasedModel.Listener()
		{
			public void propertyAdded(PBasedEvent event)
			{
				heard.add("added " + event.getProperty("-15030"));
			}

			public void propertyChanged(PBasedEvent event)
			{
				heard.add("changed " + event.getProperty("-15030"));
			}

			public void propertyRemoved(PBasedEvent event)
			{
				heard.add("removed " + event.getProperty("-15030"));
			}
		});
		model.putProperty("-4301", "x");
		model.putProperty("-4301", "y");
		model.removeProperty("-4301");
		// The second removal of an absent property sends no event, so only three entries are
		// heard.
		model.removeProperty("-4301");
		assertEquals("[added -4301, changed -4301, removed -4301]", heard.toString());

		PBasedTable table = new PBasedTable();
		table.addPBasedTableListener(new PBasedTable.Listener()
		{
			public void columnAdded(PBasedEvent event)
			{
				heard.add(event.getProperty("-15000"));
			}

			public void columnRemoved(PBasedEvent event)
			{
				heard.remove(event.getProperty("-15000"));
			}
		});
		Array columns = new Array();
		columns.add("col");
		// Setting columns reports the new column col. Replacing them with an empty Array reports
		// col as removed, and the listener takes it out of heard, leaving the three model events.
		table.setColumns(columns);
		assertEquals("col", heard.lastElement());
		table.setColumns(new Array());
		assertEquals(3, heard.size());
	}

	@Test
	public void deepClonesShareNothingShallowOnesShareValues() throws Exception
	{
		PBasedList list = new PBasedList("id", "TYPE");
		PropertySet nested = new PropertySet();
		nested.putProperty("k", "v");
		list.putProperty("nested", nested);
		// nested is both a property and an element, so the clones are checked on both paths.
		list.add(nested);

		PBasedList deep = (PBasedList) list.cloneDeep();
		PBasedList shallow = (PBasedList) ObjectCloneHelper.cloneShallow(list);
		// Changing the original after cloning shows which copy still shares the object.
		nested.putProperty("k", "changed");
		assertEquals("v", ((PBased) deep.getProperty("nested")).getProperty("k"));
		assertEquals("v", ((PBased) deep.front()).getProperty("k"));
		assertSame(nested, shallow.getProperty("nested"));
		assertSame(nested, shallow.front());
		assertNotSame(list, shallow);
		// The type given to the constructor is read back under -1021, in the deep copy as well.
		assertEquals("TYPE", deep.getProperty("-1021"));

		PBasedTree tree = PBasedTree.createDummyTree("root", "NAVIGATOR");
		tree.addEdge(tree.getRootNode(), new PBasedModel("child", "NODE"), null);
		PBasedTree copy = (PBasedTree) ObjectCloneHelper.cloneDeep(tree);
		assertEquals("child", ((PBased) copy.childNodeAt(copy.getRootNode(), 0)).getProperty("-1020"));
		// The deep copy of the tree has its own root node but keeps the same child structure.
		assertNotSame(tree.getRootNode(), copy.getRootNode());
	}
}
