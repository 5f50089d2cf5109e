/*
 * Converts CORBA Any values into Java objects: primitive kinds become wrapper objects, strings are
 * re-decoded with the configured code page, sequences become JGL Arrays or PBased model objects,
 * and structs become MappedEvent instances. anyToObject dispatches on the alias-stripped type kind
 * and recurses through extract_sequence, sequenceToPBased and the make and addElementsToPBased
 * methods, so nested sequences build nested models. A property sequence's TYPE_MARKER entry picks
 * the PBased subtype, and the $DATA$, $COLUMNS$, $NODES$ and $EDGES$ keys carry list elements,
 * table columns and graph parts. ORBHolder.orb must be set, since scratch Any values are created
 * from it.
 */
package candle.fw.corba;

import candle.fw.FW_Utility;
import candle.fw.FW_i18n;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTEvent.EventHelper;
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
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Calendar;
import java.util.Enumeration;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;

public final class Decoder {

  public static final String copyright = "\n" +
   "Licensed Materials - Property of Sample Vendor\n" +
   "5724-C04\n" +
   "Copyright Sample Vendor 2005 All Rights Reserved\n" +
   "US Government Users Restricted Rights - Use, duplication or\n" +
   "disclosure restricted by GSA ADP Schedule Contract with\n" +
   "Sample Vendor.\n";
  /** The unit variable, distinguished by the class. */
  static Unit unit = null;

  /**
   * TYPE_MARKER, marks the extraction type.
   */
  final static String TYPE_MARKER  = "TYPE_MARKER";

  /**
   * Labels recognized in the property keys:
   * <LI>$DATA$   - Used as a container to indicate raw data values.
   * <LI>$COLUMNS$ - Used to indicate the column labels for a data table.  
   * <LI>$NODES$  - Used to identify a list of nodes.
   * <LI>$EDGES$  - Used to identify a list of edges.
   */
  final static String DATA         = "$DATA$";
  final static String COLUMNS      = "$COLUMNS$";
  final static String NODES        = "$NODES$";
  final static String EDGES        = "$EDGES$";  

/**
   * Convert a <code>CORBA.Any</code> type to a <code>java.lang.Object</code>. Convert the CT client data structures to the corresponding polymorphic <code>PBased</code> data
   * structure.
   * 
   * @param any The value to convert.
   * @return java.lang.Object
   * @exception BAD_TYPECODE The corba types that are not supported or wrongly identified.
   * @exception NullPointerException If any is null.
   */

  public static Object anyToObject(Any any) throws BAD_TYPECODE {
    Object javaValue = null;
    if (any == null) {
      throw new NullPointerException();
    }
    Object java = null;
    TCKind anyType = null;
    // If getKind throws BadKind the exception is ignored, anyType stays null, matches no branch,
    // and the final else throws BAD_TYPECODE.
    try {
      anyType = getKind(any.type());
    } catch (BadKind b) {
    }

    if (anyType == TCKind.tk_string) {
	    String temp = any.extract_string();
	    // Narrow strings pass through reDecoder to apply the configured code page; wide strings
	    // below are returned as extracted.
	    java =new String(reDecoder(temp));
    } else if (anyType == TCKind.tk_long) {
	    java = new Integer(any.extract_long());

    } else if (anyType == TCKind.tk_boolean) {
	    java =(new Boolean(any.extract_boolean()));

    } else if (anyType == TCKind.tk_sequence) {
   
   
	    java = extract_sequence(any);

    }else if (anyType == TCKind.tk_longlong) {
      java =(new Long(any.extract_longlong()));

    } else if (anyType == TCKind.tk_ulonglong) {
	    // The unsigned 64-bit value arrives in a signed Java long with the same bits, so 2^64-1
	    // becomes -1; the ulong and ushort branches behave the same way for their widths.
	    java =(new Long(any.extract_ulonglong()));   
    } else if (anyType == TCKind.tk_ulong) {
	    java =(new Integer(any.extract_ulong()));

    } else if (anyType == TCKind.tk_short) {
      java =(new Short(any.extract_short()));     
    } else if (anyType == TCKind.tk_ushort) {
	    java =(new Short(any.extract_ushort()));
    } else if (anyType == TCKind.tk_float) {
	    java =(new Float(any.extract_float()));
    } else if (anyType == TCKind.tk_double) {
	    java =(new Double(any.extract_double()));
    } else if (anyType == TCKind.tk_char) {
	    java =(new Character(any.extract_char()));
    } else if (anyType == TCKind.tk_wchar) {
	    java =(new Character(any.extract_wchar()));

    } else if (anyType == TCKind.tk_wstring) {
	    java= any.extract_wstring();	

    } else if (anyType == TCKind.tk_octet) {
	    java =(new Byte(any.extract_octet()));

    } else if (anyType == TCKind.tk_null) {
	    // A null-kind Any yields the Void.TYPE class object rather than Java null.
	    java = Void.TYPE;
      
    } else if (anyType == TCKind.tk_objref) {
      java =(any.extract_Object());
    }else if (anyType == TCKind.tk_struct) {
	    // Every struct is handed to extract_struct, which reads it as an Event.
	    java = extract_struct(any);
      } else {
      // Kinds with no branch, such as enums, unions, arrays and nested anys, end here.
      throw new BAD_TYPECODE("Unable to convert CORBA.Any type to Java Object");
    }
    
    return  java;
  }
  
  /**
   *
	 *Extracts an event struct and maps it to a MappedEvent.
	 */
	 public static Object extract_struct(Any any) throws BAD_TYPECODE {
		 Object java =null; 
     MappedEvent response =null;
		 try   {
       // A null Event gives a null result; a BAD_TYPECODE from mapEvent, such as one for an
       // unparseable time stamp, is rethrown unchanged.
       Event event = EventHelper.extract(any);
       if(event != null)
        response =mapEvent(event);
       return response;
     } catch (BAD_TYPECODE b) {
           throw b;
     }
 }
 /**
  * Strips typedef aliases recursively, so an alias of an alias of string still reports tk_string
  * and reaches the string branch.
  */
 static TCKind getKind(TypeCode t) throws BadKind{
	  TCKind java =null; 
    java = t.kind();

    if( java == TCKind.tk_alias)
      java = getKind(t.content_type());

    return java;           
  }

  /**
   * The type code only says tk_sequence, so each known sequence helper is tried in turn until one
   * returns non-null, and a SystemException from a mismatch moves on to the next try. BAD_TYPECODE
   * is itself a SystemException, so a nested conversion failure inside one attempt also falls
   * through to the next shape. Any sequences are tried before property sequences and strings, and
   * integer sequences last.
   */
  public static Object extract_sequence(Any any) throws BAD_TYPECODE {
    Object result =null; 
    Sequence sequence =null;
    try {
      result =  extractAnySequence(any); 
      if (result != null) return result;
    }catch (SystemException s) {
      /*Nothing,*/   
    }
    try {
      result = extractAnySequenceList(any); 
      if (result != null) return result;
    }catch (SystemException s) {
      /*Nothing,*/   
    }
    try {
      result = extractPropertySequence(any); 
      if (result != null) return result;
    }catch (SystemException s) {
      /*Nothing,*/
    }
    try {
      result = extractPropertySequenceList(any) ; 
      if (result != null) return result;
    }catch (SystemException s) {
      /*Nothing,*/
    }
    try {
      result = extractStringSequence(any); 
      if (result != null) return result;
    }catch (SystemException s) {
      /*Nothing,*/    
    }
    // As the last attempt, an integer-sequence failure is rethrown and becomes the failure of the
    // whole conversion.
    try {
      result = extractIntegerSequence(any); 
      if (result != null) return result;
    }
    catch (SystemException s) {
      throw s;
    }    
    return result;
  }
  
  /**
   * Uses the first TYPE_MARKER entry to pick the model class: no marker or "PropertySet" builds a
   * PropertySet, and a name outside the six handled ones throws BAD_TYPECODE. Example: entries
   * {TYPE_MARKER="PBasedTable", $COLUMNS$=[...], title="x"} go to makePBasedTable. The marker
   * entry is not removed, so the builders also store it as an ordinary property.
   */
  public static PBased sequenceToPBased(Property[] sequence) throws BAD_TYPECODE {
    PBased response = null;
    String className = null;
    for (int i = 0; i < sequence.length; i++) {
      if (sequence[i].key.equals(TYPE_MARKER)) {
         // The marker value must be a string Any; it is read directly rather than through
         // anyToObject, so it is not re-decoded.
         className = sequence[i].value.extract_string();
         break; 
      } 
    }
 
    if (className == null || className.equals("PropertySet")) {       
      response = makePropertySet(sequence);
    } else if (className.equals("PBasedModel")) {
      response = makePBasedModel(sequence);
    }else if (className.equals("PBasedList")) {
      response = makePBasedList(sequence);
    } else if (className.equals("PBasedTable")){
      response = makePBasedTable(sequence);
    } else if (className.equals("PBasedGraph")) {
      response = makePBasedGraph(sequence);
    } else if (className.equals("PBasedTree")) {
      response = makePBasedTree(sequence);
    } else {
      throw new BAD_TYPECODE();
    }

    return response;
  }

  public static PBased sequenceToPBased(Property[][] sequence) throws BAD_TYPECODE {
    // ..the properties of all the sequences, a later one's over an earlier one's
    PropertySet response = new PropertySet();
    // Each inner sequence is merged into the same PropertySet regardless of its TYPE_MARKER; any
    // substitute object addPropertiesToPBased returns is discarded, so the result stays a plain
    // PropertySet.
    for(int i = 0; i < sequence.length; i++)
      addPropertiesToPBased(response, sequence[i]);
    return response;
  }

  /**
   * Sends trailing sequence values to the list or table overload by runtime type; a PropertySet or
   * any other PBased takes no elements, so those values are dropped without error.
   */
  public static void addElementsToPBased(PBased pBased, Any[] any, int startHere) throws BAD_TYPECODE {
    PBasedList asList =null;
    PBasedTable asTable =null;

     if (pBased instanceof PropertySet) {
       return;
         }else if (pBased instanceof PBasedList) {
       asList = (PBasedList) pBased;
           // Because asList has static type PBasedList, Java picks the PBasedList overload here
           // rather than recursing into this method; the table case below works the same way.
           addElementsToPBased(asList, any, startHere);
         } else if (pBased instanceof PBasedTable) {
       asTable = (PBasedTable) pBased;
           addElementsToPBased(asTable, any, startHere);
         } else if (pBased instanceof PBased) { 
           return;
         }
     
  }
 
  public static PBased makePropertySet(Property[] dataProperties) throws BAD_TYPECODE {
   PropertySet builtPBased =null;
    // Presizes the set with one slot per incoming property; an empty input uses the default
    // constructor.
    if (dataProperties.length > 0) {
      builtPBased = new PropertySet(dataProperties.length);
    } else {
      builtPBased = new PropertySet();
    }
      
      return addPropertiesToPBased(builtPBased,  dataProperties);
  }
    
  public static PBased makePBasedModel(Property[] dataProperties) throws BAD_TYPECODE {
    PBasedModel builtPBased = new PBasedModel();
      return addPropertiesToPBased(builtPBased, dataProperties);
 
  }
  
  /**
   * Converts every value with anyToObject and stores it on the given object, which is filled in
   * place and returned unless a substitute is built below.
   */
  public static PBased addPropertiesToPBased(MutablePBased builtPBased, Property[] dataProperties) throws BAD_TYPECODE {
    PBased result  =null;

    for (int i = 0; i < dataProperties.length; i++) {
      builtPBased.putProperty(dataProperties[i].key, anyToObject(dataProperties[i].value));
    }
    result = builtPBased;
    // Property "-1021" must hold a String, since it is cast. A name containing candle.fw.model is
    // cut to its simple name, then any name other than the six built-in model classes is
    // instantiated as candle.fw.model.<name> from the filled object. Example:
    // "candle.fw.model.Foo" becomes "Foo" and ObjectFactory.make("candle.fw.model.Foo",
    // builtPBased) is called; a bare "Foo" skips the cut and gives the same call.
    String userClass = (String) builtPBased.getProperty("-1021");
    if (userClass != null) {
      if (userClass.indexOf("candle.fw.model",0) > -1)
        userClass = userClass.substring(userClass.lastIndexOf('.') + 1);
      
      // Without braces this condition guards only the try statement; any exception from
      // ObjectFactory, or a non-PBased result, leaves the filled object as the result.
      if (!userClass.equals("PropertySet") && !userClass.equals("PBasedModel") 
              && !userClass.equals("PBasedList") && !userClass.equals("PBasedTable") 
              && !userClass.equals("PBasedGraph")&& !userClass.equals("PBasedTree"))
      try   {        
        Object pBasedModel = ObjectFactory.make("candle.fw.model." + userClass, builtPBased);
        if (pBasedModel instanceof PBased) {
          result = (PBased)pBasedModel;
        }
      }
      catch(Exception exception) {
      }
    }
    return result;
  }

  public static PBasedList makePBasedList(Property[] dataProperties) throws BAD_TYPECODE {
    PBasedList builtPBased = new PBasedList();
    Any data = null;
    // $DATA$ is held back while every other entry becomes a property, so elements are added only
    // after the properties are set.
    for (int i = 0; i < dataProperties.length; i++) {
      if (dataProperties[i].key.equals(DATA))
        data = dataProperties[i].value;
      else 
        builtPBased.putProperty(dataProperties[i].key, anyToObject(dataProperties[i].value));          
    }
  
    if (data != null) {
      Object asObject =null;

      try   {
        
        // startHere is 0 because $DATA$ holds only elements, unlike extractAnySequence where index
        // 0 is the container; the PBasedList overload throws BAD_TYPECODE at the first non-PBased
        // element.
        Any[] data1 = AnySequenceHelper.extract(data);
        if(data1 != null)
          addElementsToPBased(builtPBased, data1, 0);

      } 
      catch (BAD_TYPECODE b) {
        // ..not all PBased: start again, each element as it is
        builtPBased.clear();
        // A BAD_TYPECODE from an element that cannot be converted at all also reaches this branch,
        // and the second pass throws it again from anyToObject.
        Any[] data1 = AnySequenceHelper.extract(data);
        for (int i = 0; i < data1.length; i++)
          builtPBased.add(anyToObject(data1[i]));
      }
  
    }
    return builtPBased;
  }

  /**
   * Elements before the first failing one are already added when BAD_TYPECODE is thrown, so a
   * caller that recovers must clear the list, as makePBasedList does.
   */
  public static void addElementsToPBased(PBasedList pBasedList, Any[] list, int startHere) throws BAD_TYPECODE {
   
    for (int i = startHere; i < list.length; i++) {
        Object elem =anyToObject(list[i]); 
      if (elem instanceof PBased) {
        pBasedList.add(elem);
      }
      else {
        throw new BAD_TYPECODE();
      }
    }
  }

  /**
   * Ignores startHere and appends every element of the JGL Sequence in enumeration order,
   * converting nothing.
   */
  public static void addElementsToPBased(PBasedList pBasedList, Sequence list, int startHere) {
    Object value = null;
    Enumeration e = list.elements();
    while (e.hasMoreElements()) {
      value = e.nextElement();
      pBasedList.add(value);
    }
  }
  
  /**
   * Rows are not read here; in the shown flow they arrive later through addElementsToPBased, from
   * the values that follow this table in an Any sequence.
   */
  public static PBasedTable makePBasedTable(Property[] dataProperties) throws BAD_TYPECODE {
    PBasedTable builtPBased = new PBasedTable();
    Any columns = null;
    for (int i = 0; i < dataProperties.length; i++) {
      if (dataProperties[i].key.equals(COLUMNS))
        columns = dataProperties[i].value;
      else
        builtPBased.putProperty(dataProperties[i].key, anyToObject(dataProperties[i].value));
   }

    if (columns != null) {
      // $COLUMNS$ must convert to a JGL Sequence, such as the Array built from a string sequence;
      // any other result throws BAD_TYPECODE.
      Object columnsObject = anyToObject(columns);
      if (columnsObject instanceof Sequence)
        builtPBased.setColumns((Sequence)columnsObject);
      else
        throw new BAD_TYPECODE();
    } 
    return builtPBased;
  }

  /**
   * Reserves room for the rows after startHere and converts each value, using a PBased value's
   * $DATA$ property instead; only values that are JGL Arrays become rows, and anything else is
   * skipped without error.
   */
  public static void addElementsToPBased(PBasedTable pBasedTable, Any[] sequence, int startHere) throws BAD_TYPECODE {
   
    pBasedTable.ensureRowCapacity(sequence.length - startHere);
    for (int i = startHere; i < sequence.length; i++) {
        Object value = anyToObject(sequence[i]);
      if (value != null) {
        if (value instanceof PBased)
          value = ((PBased)value).getProperty(DATA);
        if (value != null && value instanceof Array) {
          // Keys end at Integer.MAX_VALUE and rise with i, so they stay unique and never overflow.
          // Example: 4 values with startHere 1 give i = 1, 2, 3 and keys MAX_VALUE-2, MAX_VALUE-1,
          // MAX_VALUE.
          Integer key = new Integer(Integer.MAX_VALUE - (sequence.length - 1) + i);
          pBasedTable.add(new PBasedArray(key, "candle.fw.model.PBasedArray", (Array)value));
        } 
      }
    }
  }
  public static PBasedGraph makePBasedGraph(Property[] dataProperties) throws BAD_TYPECODE {
   
    PBasedGraph builtPBased = new PBasedGraph();
    initPBasedGraph(builtPBased, dataProperties);
    return builtPBased;
   
  }

  public static PBasedTree makePBasedTree(Property[] dataProperties) throws BAD_TYPECODE {

    PBasedTree builtPBased = new PBasedTree();
    // PBasedTree is passed where a PBasedGraph is expected, so trees are filled exactly like
    // graphs.
    initPBasedGraph(builtPBased, dataProperties);
    return builtPBased;

  }

  /**
   * $NODES$ and $EDGES$ are held back, $DATA$ is stored under property "-1029", and every other
   * entry becomes a property; an exception while converting or storing one entry skips only that
   * entry. Nodes are built before edges because edges refer to nodes by position.
   */
  public static void initPBasedGraph(PBasedGraph pAssoc, Property[] dataProperties) throws BAD_TYPECODE {

    Any nodes = null;
    Any edges = null;
    PBasedModel assocAgent = null;
    for (int i = 0; i < dataProperties.length; i++) {
      if (dataProperties[i].key.equals(NODES))
        nodes = dataProperties[i].value;
     else if (dataProperties[i].key.equals(EDGES))
        edges = dataProperties[i].value;
     else  
      try   {
      if (dataProperties[i].key.equals(DATA))
        pAssoc.putProperty("-1029", anyToObject(dataProperties[i].value));
      else 
          pAssoc.putProperty(dataProperties[i].key, anyToObject(dataProperties[i].value));
      } 
      catch(Exception e) {
      }

    }
    Array pnodes = null;
    if (nodes != null) {
      // Each node becomes a PBasedModel with its id, trimmed when it is a string, and its type;
      // properties from its data, when that converts to a PBased, are copied across with string
      // values trimmed.
      GraphNodeDef[] list = GraphNodeSequenceHelper.extract(nodes);
    pnodes = new Array(list.length);
      for (int i = 0; i < list.length; i++) {
        Object id = anyToObject(list[i].id);
      if(id instanceof String)
     id = ((String)id).trim();
      assocAgent = new PBasedModel(id, list[i].type);
        Object elem = anyToObject(list[i].data);
        if (elem instanceof PBased) {
          for (Enumeration e = ((PBased)elem).propertyElements(); e.hasMoreElements(); ) {
            PropertyElement p = (PropertyElement) e.nextElement();
          if(p.getValue() instanceof String){
                        // setValue trims the element in place, so the element put into the node
                        // carries the trimmed value.
                        p.setValue(((String)p.getValue()).trim());
                }
          assocAgent.putPropertyElement(p);
          } 
        }
        assocAgent.putProperty("-3000", assocAgent.getProperty("-1021","AGENT"));
      
      // "-1022" is filled from "-1020" only when the node data did not already supply it.
      if(!assocAgent.containsProperty("-1022"))
      assocAgent.putProperty("-1022", assocAgent.getProperty("-1020") );
      

        pAssoc.addNode(assocAgent);
        // pnodes keeps each node at its position in $NODES$, which is how edges find it.
        pnodes.put(i, assocAgent);
      }
    }
    if (edges != null) {
      GraphEdgeDef[] list = GraphEdgeSequenceHelper.extract(edges);
      // fromNode and toNode are indexes into the $NODES$ list, so an edge {fromNode 0, toNode 2}
      // links the first and third nodes; edges require $NODES$ in the same sequence, since pnodes
      // is otherwise null.
      for (int i = 0; i < list.length; i++) {
        pAssoc.addEdge(pnodes.at(list[i].fromNode), pnodes.at(list[i].toNode), null);
      }
    }
    assocAgent = null;
  }


 

   
 
  /**
   * Copies the event's scalar fields, re-decoding only sourceId, parses the trimmed time stamp
   * into a Date, and converts the extra, extraMap and data payloads through anyToObject; a time
   * stamp that cannot be parsed becomes BAD_TYPECODE.
   */
  public static MappedEvent mapEvent(Event d) throws BAD_TYPECODE {
    
    MappedEvent m = new MappedEvent();
    Object returnValue = null;
    Any any =null;

    m.id = d.id;
    m.CTtimeStamp = d.timeStamp;   
    m.type = d.type;
    m.supplierId = d.supplierId;
    m.sourceId = reDecoder(d.sourceId);
    m.text = d.text;
    m.stateName = d.stateName;
    m.severity = d.severity;
    m.extraType = d.extraType;

    try {  
      Calendar cal = FW_Utility.calendarFromCTTimeStamp(d.timeStamp.trim(), true);
      m.timeStamp = cal.getTime();
    }catch (Exception exception) {
        throw new BAD_TYPECODE("Unable to map CT time stamp to Java Date object");
    }

    // One scratch Any is refilled for each payload; each insert replaces the previous content, and
    // each conversion finishes before the next insert.
    any = ORBHolder.orb.create_any();
    // extra is converted only when both extraType and extra are non-empty, and extraMap only when
    // non-empty; otherwise those fields are left unassigned here.
    if (d.extraType != null && d.extraType.length() > 0 && d.extra.length > 0)  { 
      AnySequenceHelper.insert(any, d.extra);
      m.extra = (Sequence) anyToObject(any);
    }

    if (d.extraMap != null && d.extraMap.length > 0) {
      AnySequenceHelper.insert(any, d.extraMap);
      m.extraMap = (Sequence) anyToObject(any);
    }
    
    // data is inserted and converted unconditionally, as a list of Any sequences.
    AnySequenceListHelper.insert(any, d.data);
    
    m.data = (Sequence) anyToObject(any);
    return m;
  }
  
  private static PBased extractPropertySequence(Any any) throws BAD_TYPECODE {
    
    Object result = null;
    Property[] seq = null;

      seq = PropertySequenceHelper.extract(any);
      if (seq != null) {
        // An empty property sequence yields an empty PropertySet directly, without looking for a
        // TYPE_MARKER.
        result = (seq.length > 0) ? sequenceToPBased(seq) : new PropertySet();
      }
    
    return (PBased) result;
  }
  
  /**
   * Each inner property sequence becomes its own PBased, chosen by its own TYPE_MARKER, unlike the
   * Property[][] overload of sequenceToPBased, which merges them into one set.
   */
  private static Array extractPropertySequenceList(Any any) throws BAD_TYPECODE {
    Object result = null;
    Property[][] seq = null;

      seq = PropertySequenceListHelper.extract(any);
      if (seq != null) {
        if (seq.length > 0) {
          Array elements = new Array();
          for (int i = 0; i < seq.length; i++) {
           elements.add(sequenceToPBased(seq[i]));
          }
          result = elements;
        } else
          result = new Array();
      }
    
    return (Array) result;
  }
  
  /**
   * Copies the strings into a JGL Array as they are, without reDecoder; an empty sequence gives an
   * empty Array.
   */
  private static Array extractStringSequence(Any any) throws BAD_TYPECODE {
    
    Object result = null;
    String[] seq = null;
          
    seq = StringSequenceHelper.extract(any);
      if (seq != null) {
        if (seq.length > 0) {
          Array array = new Array();
          for (int i = 0; i < seq.length; i++) {
            array.add(seq[i]);
          }
          result = array;
        } else
          result = new Array();
      }
    
    return (Array) result;

  }

  

  /**
   * Boxes each int into an Integer inside a JGL Array; an empty sequence gives an empty Array.
   */
  private static Array extractIntegerSequence(Any any) throws BAD_TYPECODE {
 
    Object result = null;
    int[] seq = null;
         
    seq = IntegerSequenceHelper.extract(any);
      if (seq != null) {
        if (seq.length > 0) {
          Array array = new Array();
          for (int i = 0; i < seq.length; i++) {
            array.add(new Integer(seq[i]));
          }
          result = array;
        } else
          result = new Array();
      }
  
    return (Array) result;

  }

  /**
   * When the first value converts to a PBased, it acts as the container and values from index 1 on
   * become its elements; otherwise all values are converted into an Array. Example: [a PBasedList
   * property sequence, P1, P2] returns that list holding P1 and P2, while [1, "x"] returns an
   * Array of Integer 1 and "x".
   */
  private static Object extractAnySequence(Any any) throws BAD_TYPECODE {

    Object result = null;
    Any[] seq = null;
        
    seq = AnySequenceHelper.extract(any);
      if (seq != null) {
        if (seq.length > 0) {
          //Recursive call to determine the type of the first value.
          Object type = anyToObject(seq[0]);

          if (type instanceof PBased) {
            // The remaining values are elements of the first one.
            addElementsToPBased((PBased)type, seq, 1);
            result = type;

          } else {
            Array array = new Array();
            
            // Recursively apply the anyToObject() method to every value.
            for (int i = 0; i < seq.length; i++) {
               // The loop starts at 0, so the first value, already converted above, is converted
               // again and included.
               array.add(anyToObject(seq[i]));
            }
            
            result = array;
          }
        } else
          result = new Array();
      }
   
    return result;

  }

  /**
   * Each inner Any sequence is put into one reused Any and run through the full extract_sequence,
   * so each entry can become a PBased, an Array or another recognized shape.
   */
  private static Array extractAnySequenceList(Any any) throws BAD_TYPECODE {
    Object result = null;
    Any[][] seq = null;
     seq = AnySequenceListHelper.extract(any);
      if (seq != null) {
        if (seq.length > 0) {
          Array x = new Array();
          Any a2 = ORBHolder.orb.create_any();
          for (int i = 0; i < seq.length; i++) {
            AnySequenceHelper.insert(a2, seq[i]);           
            x.add(extract_sequence(a2));
          }
          result = x;
        } else
          result = new Array();
      }
    
    return (Array) result;

  }
  
  // Re-reads the marshalled bytes of the string and decodes them with the configured code page.
  static String reDecoder(String orig){
    String result = null;
    
    // Created outside the try, so ORBHolder.orb must be set before any string is decoded.
    Any any = ORBHolder.orb.create_any();
    try{
      any.insert_string(orig);

      InputStream ins = any.create_input_stream();

      // CDR marshals a string as a long length that counts the trailing NUL, followed by the
      // bytes; for "ab" the length is 3 and two bytes are read.
      int len = ins.read_long();
      len = len - 1; // remove null
      byte buf[] = new byte[len];
      ins.read_octet_array(buf, 0, len);
      // Any failure here, such as an unsupported code page, returns the original string unchanged.
      result = new String(buf, FW_i18n.getDecodeCPId());

    }catch (Exception ex){
      result = orig;
    }
    return result;
  }
 
 
 }
