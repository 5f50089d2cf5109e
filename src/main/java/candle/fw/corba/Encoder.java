package candle.fw.corba;

import static candle.fw.corba.Decoder.COLUMNS;
import static candle.fw.corba.Decoder.DATA;
import static candle.fw.corba.Decoder.EDGES;
import static candle.fw.corba.Decoder.NODES;
import static candle.fw.corba.Decoder.TYPE_MARKER;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTPublisherTypes.GraphEdgeDef;
import candle.fw.corba.CTPublisherTypes.GraphEdgeSequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphNodeDef;
import candle.fw.corba.CTPublisherTypes.GraphNodeSequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceListHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;

/**
 * The reverse of <code>Decoder</code>: converts Java values and the <code>PBased</code> data
 * structures to <code>CORBA.Any</code>s and property sequences, in the forms the Decoder reads.
 */
public final class Encoder {

  /**
   * Convert a <code>java.lang.Object</code> to a <code>CORBA.Any</code>. A model becomes a
   * property sequence, except a table: an AnySequence of its properties followed by its rows.
   * A JGL Sequence becomes a PropertySequenceList, StringSequence, IntegerSequence or
   * AnySequenceList when all its elements are models, Strings, Integers or Arrays, else an
   * AnySequence.
   *
   * @param object The value to convert; null gives an Any of tk_null.
   * @return org.omg.CORBA.Any
   * @exception BAD_TYPECODE For the values that have no CORBA form.
   */
  public static Any objectToAny(Object object) throws BAD_TYPECODE {
    // Needs ORBHolder.initORB first; orb is null until then.
    Any any = ORBHolder.orb.create_any();
    // Void.TYPE, like null, leaves the Any at tk_null.
    if (object == null || object == Void.TYPE) {
      return any;
    } else if (object instanceof String) {
      any.insert_string((String) object);
    } else if (object instanceof Integer) {
      any.insert_long(((Integer) object).intValue());
    } else if (object instanceof Long) {
      any.insert_longlong(((Long) object).longValue());
    } else if (object instanceof Short) {
      any.insert_short(((Short) object).shortValue());
    } else if (object instanceof Float) {
      any.insert_float(((Float) object).floatValue());
    } else if (object instanceof Double) {
      any.insert_double(((Double) object).doubleValue());
    } else if (object instanceof Character) {
      // Sent as wchar, not char, so characters outside Latin-1 go through.
      any.insert_wchar(((Character) object).charValue());
    } else if (object instanceof Byte) {
      any.insert_octet(((Byte) object).byteValue());
    } else if (object instanceof Boolean) {
      any.insert_boolean(((Boolean) object).booleanValue());
    } else if (object instanceof org.omg.CORBA.Object) {
      any.insert_Object((org.omg.CORBA.Object) object);
    } else if (object instanceof PBasedTable) {
      // the first value is the table, the remaining ones its rows
      Any[] rows = toAnys((PBasedTable) object, 1);
      // toAnys left rows[0] empty by its skip of 1; the table's own properties go there, before
      // the rows.
      PropertySequenceHelper.insert(rows[0], mapPBasedToPropertySequence((PBased) object));
      AnySequenceHelper.insert(any, rows);
    } else if (object instanceof PBased && !(object instanceof Array)) {
      PropertySequenceHelper.insert(any, mapPBasedToPropertySequence((PBased) object));
    } else if (object instanceof Sequence) {
      insertSequence(any, (Sequence) object);
    } else {
      throw new BAD_TYPECODE("Unable to convert " + object.getClass().getName() + " to CORBA.Any");
    }
    return any;
  }

  /**
   * Maps the properties of a model to a property sequence. TYPE_MARKER names the class that
   * the Decoder makes (none for a PropertySet); a list carries its elements in $DATA$, a table
   * its columns in $COLUMNS$, a graph or tree its nodes and edges in $NODES$ and $EDGES$ and its
   * "-1029" in $DATA$. A table's rows are not in the sequence.
   */
  public static Property[] mapPBasedToPropertySequence(PBased pBased) throws BAD_TYPECODE {
    Vector properties = new Vector();
    // Tree is tested before Graph and Table before List, so an object of both kinds gets the first
    // marker.
    String marker = (pBased instanceof PropertySet) ? null
        : (pBased instanceof PBasedTree) ? "PBasedTree"
        : (pBased instanceof PBasedGraph) ? "PBasedGraph"
        : (pBased instanceof PBasedTable) ? "PBasedTable"
        : (pBased instanceof PBasedList) ? "PBasedList" : "PBasedModel";
    if (marker != null)
      properties.addElement(new Property(TYPE_MARKER, objectToAny(marker)));

    for (Enumeration e = pBased.propertyElements(); e.hasMoreElements(); ) {
      PropertyElement p = (PropertyElement) e.nextElement();
      String key = p.getName();
      // Any stored marker is dropped, so only the computed one is sent.
      if (key.equals(TYPE_MARKER))
        continue;
      // A graph's "-1029" is sent under the name $DATA$.
      if (pBased instanceof PBasedGraph && key.equals("-1029"))
        key = DATA;
      properties.addElement(new Property(key, objectToAny(p.getValue())));
    }

    // Only the branch that runs fills this Any.
    Any any = ORBHolder.orb.create_any();
    if (pBased instanceof PBasedList) {
      AnySequenceHelper.insert(any, toAnys((PBasedList) pBased, 0));
      properties.addElement(new Property(DATA, any));
    } else if (pBased instanceof PBasedTable) {
      properties.addElement(new Property(COLUMNS, objectToAny(((PBasedTable) pBased).getColumns())));
    } else if (pBased instanceof PBasedGraph) {
      PBasedGraph graph = (PBasedGraph) pBased;
      GraphNodeDef[] nodes = new GraphNodeDef[graph.size()];
      // Keyed by identity, so two equal but distinct nodes keep their own indexes.
      IdentityHashMap index = new IdentityHashMap();
      for (int i = 0; i < nodes.length; i++) {
        PBased node = (PBased) graph.at(i);
        // A missing "-1021" is sent as an empty string.
        nodes[i] = new GraphNodeDef(objectToAny(node.getProperty("-1020")), (String) node.getProperty("-1021", ""),
            objectToAny(node.getProperties()));
        index.put(node, new Integer(i));
      }
      Vector edges = new Vector();
      for (int i = 0; i < nodes.length; i++) {
        for (Enumeration c = graph.childNodes(graph.at(i)); c.hasMoreElements(); )
          edges.addElement(new GraphEdgeDef(i, ((Integer) index.get(c.nextElement())).intValue()));
      }
      GraphNodeSequenceHelper.insert(any, nodes);
      properties.addElement(new Property(NODES, any));
      Any edgeAny = ORBHolder.orb.create_any();
      GraphEdgeDef[] edgeDefs = new GraphEdgeDef[edges.size()];
      edges.copyInto(edgeDefs);
      GraphEdgeSequenceHelper.insert(edgeAny, edgeDefs);
      properties.addElement(new Property(EDGES, edgeAny));
    }

    Property[] sequence = new Property[properties.size()];
    properties.copyInto(sequence);
    return sequence;
  }

  // The elements as Anys, behind skip empty ones (a null sequence has none).
  private static Any[] toAnys(Sequence sequence, int skip) throws BAD_TYPECODE {
    // The skip slots come first and hold empty Anys. A null sequence yields only those slots.
    Any[] anys = new Any[((sequence == null) ? 0 : sequence.size()) + skip];
    for (int i = 0; i < anys.length; i++)
      anys[i] = (i < skip) ? ORBHolder.orb.create_any() : objectToAny(sequence.at(i - skip));
    return anys;
  }

  private static void insertSequence(Any any, Sequence sequence) throws BAD_TYPECODE {
    int size = sequence.size();
    // An empty sequence passes every allOf test, so it is sent as an empty AnySequenceList. An
    // element that is both an Array and a PBased goes to the nested list.
    if (allOf(sequence, Array.class)) {
      Any[][] list = new Any[size][];
      for (int i = 0; i < size; i++)
        list[i] = toAnys((Sequence) sequence.at(i), 0);
      AnySequenceListHelper.insert(any, list);
    } else if (allOf(sequence, PBased.class)) {
      Property[][] list = new Property[size][];
      for (int i = 0; i < size; i++)
        list[i] = mapPBasedToPropertySequence((PBased) sequence.at(i));
      PropertySequenceListHelper.insert(any, list);
    } else if (allOf(sequence, String.class)) {
      String[] list = new String[size];
      for (int i = 0; i < size; i++)
        list[i] = (String) sequence.at(i);
      StringSequenceHelper.insert(any, list);
    } else if (allOf(sequence, Integer.class)) {
      int[] list = new int[size];
      for (int i = 0; i < size; i++)
        list[i] = ((Integer) sequence.at(i)).intValue();
      IntegerSequenceHelper.insert(any, list);
    } else {
      // Mixed or other element types are converted one by one; any element with no CORBA form
      // throws BAD_TYPECODE.
      AnySequenceHelper.insert(any, toAnys(sequence, 0));
    }
  }

  /**
   * True for an empty sequence. A null element matches no type, which sends the sequence as an
   * AnySequence.
   */
  private static boolean allOf(Sequence sequence, Class type) {
    for (Enumeration e = sequence.elements(); e.hasMoreElements(); ) {
      if (!type.isInstance(e.nextElement()))
        return false;
    }
    return true;
  }
}
