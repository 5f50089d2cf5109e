package candle.fw.model;

import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Sequence;

import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Helper class to provide methods to convert between ExpressionPredicates and
 * PropertySets.
 */

public class ExpressionHelper
{
	public static final String  copyright =
		  "\nLicensed Materials - Property of Examplesoft"
		+ "\n5724-C04"
		+ "\nCopyright Examplesoft Ltd. 2005 All Rights Reserved"
		+ "\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with"
		+ "\nExamplesoft Ltd.\n";



	/**
	 * The public interface for the scrubber.
	 */
	public interface ExpressionScrubber
	{
		public Object scrubValue( Attribute attribute, Object value);
	}

	/**
	 * origTokens and repTokens are parallel: index i of one maps to index i of the other. Keep
	 * both the same length and order.
	 */
	final static String origTokens[] = {"AND", "OR",
		"EQ", "NE", "LT", "LE", "GT", "GE", "==", "!=", "<", "<=", ">", ">=",
		"VALUE", "MIN", "MAX", "AVG", "SUM", "COUNT", "DATE", "SCAN", "MISSING", "TIME", "STR"};
	final static String repTokens[] = {"*AND", "*OR",
		"*EQ", "*NE", "*LT", "*LE", "*GT", "*GE", "*EQ", "*NE", "*LT", "*LE", "*GT", "*GE",
		"*VALUE", "*MIN", "*MAX", "*AVG", "*SUM", "*COUNT", "*DATE", "*SCAN", "*MISSING", "*TIME", "*STR"};
	final static String funcTokens[] = {"VALUE", "MIN", "MAX", "AVG",
		"SUM", "COUNT", "SCAN", "MISSING", "TIME", "STR"};
	final static String connectorTokens[] = {"AND", "OR"};

	final static String 	ellipsis = "...";
	final static ExpressionGraphNode IF_NODE = new ExpressionGraphNode(0, true);
	final static ExpressionGraphNode TRUE_NODE = new ExpressionGraphNode(2, true);
	static Unit		unit = null;

	/**
	 *  Sets the caption name from table name.
	 *  If a new predicate is created from another predicate, set
	 *  the caption name when the table name is changed.
	 *  Call this method after setTableName().
	 */
	public static void setCaptionNameFromTableName(ExpressionPredicate expression)
	{
		Attribute attr = null;

		expression.setCaptionName(convertToCaptionName(expression.tableName()));
	}


	public static ExpressionDefinition decomposeFormula(Sequence expSrcList)
	{
		return decomposeFormula(null, expSrcList, true);
	}

	public static ExpressionDefinition decomposeFormula(Sequence expSrcList, boolean stopAtToplevelOR)
	{
		return decomposeFormula(null, expSrcList, stopAtToplevelOR);
	}

	public static ExpressionGraphNode decomposeFormulaToGraph( PBasedGraph graph, ExpressionGraphNode rootNode, Sequence expSrcList)
	{
		return decomposeFormulaToGraph(  graph, rootNode, expSrcList, 0 );
	}

	/**
	 * Builds a graph from a nested formula sequence. Each element that holds a nested sequence
	 * under "-17007" becomes a type 3 node and is expanded recursively. Every other element
	 * becomes a type 1 node carrying its predicate. Only an AND connector makes the new node the
	 * parent of the next element, so AND runs form a chain while OR siblings hang off the same
	 * parent. Returns the closing node that every path of this level ends at.
	 */
	public static ExpressionGraphNode decomposeFormulaToGraph( PBasedGraph graph, ExpressionGraphNode root, Sequence expSrcList, int level )
	{
		boolean newRoot = ( root == null );
		ExpressionGraphNode graphNode = null;
		ExpressionPredicate expNew = null;
		// A null root starts a new graph on the shared IF_NODE and resets the node counter, so
		// numbering restarts for each top-level build.
		if( newRoot ) {
			root = IF_NODE;
			ExpressionGraphNode.resetUniqueCounter();
			graph.add(root);
		}
		ExpressionGraphNode parentNode = root;

		PropertySet propSet = null;
		PBased property = null;
		ExpressionPredicate expDef = null;
		Enumeration e = expSrcList.elements();
		while (e.hasMoreElements()) {
			property = (PBased)e.nextElement();

			Sequence expArray =
				(Sequence)property.getProperty("-17007");
			if (expArray != null) {
				graphNode = new ExpressionGraphNode(3, level);
				graph.add(graphNode);
				graph.addEdge(parentNode,graphNode,null);
				level++;
				graphNode = decomposeFormulaToGraph(graph,graphNode, expArray, level);
				// The connector of the returned closing node's target decides whether the whole
				// nested group chains with AND to what follows.
				if( ((ExpressionPredicate)graphNode.target()).connector().equals("AND")) {
					parentNode = graphNode;
				}
			} else {
				expDef = _createSimplePredicate(property);
				graphNode = new ExpressionGraphNode(1, expDef); // link expDef to node
				expNew = expDef;
				graph.add(graphNode);
				graph.addEdge(parentNode,graphNode,null);
				if( expDef.connector().equals("AND")) {
					parentNode = graphNode;
				}
			}
		}

		ExpressionGraphNode targetExpNode = null;
		// The top level always ends on the shared TRUE_NODE. A nested level ends on a type 4 node
		// holding its last simple predicate, which is null if it had none.
		if( newRoot ) {
			targetExpNode = TRUE_NODE;
		} else {
			targetExpNode = new ExpressionGraphNode(4, expNew, level-1);
		}

		// Leaves must be gathered before any edge to the target node is added. After that the
		// target would be the only leaf. Closing nodes of inner groups have no children here, so
		// they are gathered too.
		Array leafNodes = new Array();
		// Get all leaf nodes
		getLeafNodes( graph, root, leafNodes );

		graph.add(targetExpNode);
		// Collect together all final predicate members;
		java.util.Enumeration  le = leafNodes.elements();
		while( le.hasMoreElements()) {
			graph.addEdge((ExpressionGraphNode)(le.nextElement()), targetExpNode,null);
		}

		// An empty list leaves the root with no children, so link it straight to the target to
		// keep a path through the graph.
		if( graph.childNodeCount(root) == 0 ) {
			graph.addEdge(root, targetExpNode, null);
		}
		return targetExpNode;
	}

	/**
	 * Collects each childless node that the graph calls a leaf. A node reached by more than one
	 * path is added once.
	 */
	private static void getLeafNodes( PBasedGraph graph, ExpressionGraphNode root, Array leafNodes )
	{
		java.util.Enumeration e = graph.childNodes(root);
		if( e != null ) {
			while( e.hasMoreElements() ) {
				ExpressionGraphNode node = (ExpressionGraphNode)e.nextElement();
				if( graph.childNodeCount(node) > 0 ) {
					getLeafNodes(graph,node,leafNodes);
				} else {
					if( graph.isLeafNode(node) ) {
						if( !leafNodes.contains(node) ) {
							leafNodes.add(node);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills an ExpressionDefinition with ExpressionLists joined by OR. Simple predicates are added
	 * to the open list. A new list is opened whenever the previous predicate's final connector is
	 * OR, so each list holds one AND run. A nested sequence met before any list is open is
	 * decomposed into the same definition. Once a list is open, a nested sequence becomes one
	 * complex predicate.
	 */
	public static ExpressionDefinition decomposeFormula(ExpressionDefinition expDef, Sequence expInfo,
		boolean stopAtToplevelOR)
	{
		PropertySet propSet = null;
		PBased property = null;
		ExpressionPredicate currentDef = null;
		boolean isNew = (expDef == null);

		if (expDef == null) {
			// If expDef is null, create a new ExpressionDef.
			expDef = new ExpressionDefinition("");
		}

		ExpressionList expList = null;

		Enumeration e = expInfo.elements();
		// Starting at OR makes the first simple predicate open the first list.
		String lastConnector = "OR"; // First list will be top level list
		boolean first = true;
		while (e.hasMoreElements()) {
			property = (PBased)e.nextElement();

			Sequence expArray =
				(Sequence)property.getProperty("-17007");
			if (expArray != null && expList == null) {
				// This is a subsection of the logic so process all as a subset
				expDef = decomposeFormula(expDef, expArray, stopAtToplevelOR);

				Boolean skip = null;
				// SKIP is read only when the sequence itself is a PBased. Otherwise it counts as
				// false.
				if( expInfo instanceof PBased ) {
					skip = (Boolean)((PBased)expInfo).getProperty("SKIP");
				}
				boolean bSkip = (skip != null) ? skip.booleanValue() : false;

				// If this is a new definition (not fired in a recursive loop)
				// and the first ExpressionList is an OR list, stop
				// processing afterwards.
				if( !bSkip )
				if (isNew && first)
					if (((ExpressionPredicate)((ExpressionList)expDef.elements().nextElement()).at(0))
							.connector().equals("OR")) {
						if (stopAtToplevelOR) {
							expDef.setEditable(false); // Lock it out now
							return expDef;
						}
					}
			} else {
				// Is this a change in list status?? Rebuild connector logic if OR found
				if (lastConnector.equals("OR"))
				{
					if (expList != null)
						expDef.addExpression(expList, "OR");
					expList = new ExpressionList();
				}

				currentDef = null;
				try {
					currentDef = createExpressionPredicate(property);
				}
				catch (Exception pbasedE)
				{
				}

				// A predicate that fails to build is dropped and leaves lastConnector as it was.
				if (currentDef == null)
					continue;
				expList.addPredicate(currentDef);

				// Remember most recent connector
				lastConnector = currentDef.finalConnector();
			}
			first = false;
		}
		// The last open list is added here. An empty list is never added.
		if (expList != null && !expList.isEmpty())
			expDef.addExpression(expList, "OR");
		return expDef;
	}

	/**
	 * Create an ExpressionPredicate from the given PBased object.  The ExpressionPredicate
	 * contains properties from the given PBased object.
	 * @param propSet <code>PBased</code> object contains properties for an ExpressionPredicate.
	 * @return ExpressionPredicate which contains property for the given PBased object.
	 * @throws NullPointerException if the property set is null.
	 * @throws IllegalArgumentException if the property set is empty.
	 */
	public static ExpressionPredicate createExpressionPredicate(PBased propSet)
		throws NullPointerException, IllegalArgumentException
	{
		if (propSet == null)
			throw(new NullPointerException("Null property set"));
		if (propSet.propertyCount() == 0)
			throw(new IllegalArgumentException("empty property set passed") );

		// Create an expression predicate and add it to the list
		ExpressionPredicate expDef = null;
		Sequence expArray = (Sequence)propSet.getProperty("-17007");

		// If it is a simple predicate, create it.
		if (expArray == null) {
			expDef = _createSimplePredicate(propSet);
		} else{
		// If it is a complex predicate,
		// create all inside it and return it.

			expDef = new ExpressionPredicate();
			_createExpressionPredicate(expArray, expDef);
		}
		return expDef;
	}

	/**
	 * This methods returns a Sequence object which stores
	 * nested PBased works.
	 */
	public static Sequence createExpressionSet(ExpressionDefinition expDef,
		boolean useAltNames, boolean convertEnumsToValue)
		throws NullPointerException, IllegalArgumentException
	{
		if (expDef == null)
			throw(new NullPointerException("Null ExpressionPredicate"));


		//
		// Create master properties.
		//
		// Top most-level:  OR (or AND)
		// Flat list levels: OR
		// Flat list items:  normal
		//
		PBasedArray outerArray = new PBasedArray();
		PropertySet tmpProp = null;
		PropertySet masterProp = null;
		PBasedArray innerArray = null;
		PropertySet lastProp = null;

		//Iterate thru the list of ExpressionLists
		ExpressionList expList = null;
		ExpressionPredicate expPred ;
		ArrayIterator aI = (ArrayIterator)expDef.elements();
		while (aI.hasMoreElements()) {
			innerArray = new PBasedArray();
			ArrayIterator elI = (ArrayIterator)((ExpressionList)aI.get()).elements();
			while (elI.hasMoreElements()) {
				expPred = (ExpressionPredicate)elI.get();
				// One predicate gives a flat set. More give a nested set.
				if (expPred.predicateCount() == 1)
					tmpProp = _createSimpleSet(expPred, useAltNames, convertEnumsToValue);
				else
					tmpProp = _createComplexSet(expPred,
						useAltNames, convertEnumsToValue);
				innerArray.add(tmpProp);
				elI.advance();
			}
			//
			// Dummy last link to prevent bad logic
			//
			((PropertySet)innerArray.back()).putProperty("-17008",
				"OR");
			masterProp = new PropertySet();
			masterProp.putProperty("-17007", innerArray);
			outerArray.add(masterProp);
			aI.advance();
		}

		// Walk down through the last element of each nested level. Only the innermost simple set
		// loses its connector, so the formula does not end on a dangling connector.
		if (masterProp != null) {
			Sequence expArray =
				(Sequence)masterProp.getProperty("-17007");
			while (expArray != null)
			{
				lastProp = ((PropertySet)expArray.back());
				expArray = (Sequence)lastProp.getProperty("-17007");

				if (expArray == null)
					lastProp.removeProperty("-17008");
			}

			// If the last is and AND, it was blanked. To pass back a valid structure which can
			// resolve the connector here.
			masterProp.removeProperty("-17008");
		}

		// Unwrap a single nested list
		if (outerArray.size() == 1) {
			Sequence check =
				(Sequence)((PropertySet)outerArray.front()).getProperty("-17007");
			if (check != null)
				outerArray = (PBasedArray)check;
		}

		return outerArray;
	}

	public static void DumpFormula( String header, Sequence expInfo )
	{
		DumpFormula(header, expInfo, 0);
	}

	/**
	 * Prints one "..." per level, plus one, before each line.
	 */
	private static void DumpFormula( String header, Sequence expInfo, int level )
	{
		Function trace = new Function();
		PropertySet set = null;
		String space = ellipsis;
		for (int i = 0; i < level; i++) { space +=	ellipsis; }

		if( header != null ) {
			if( header.length()>0 ) {
				trace.print(space+header);
			}
		}
		if( expInfo == null ) { return; }

		Enumeration e = expInfo.elements();
		while (e.hasMoreElements()) {
			set = (PropertySet)e.nextElement();

			Sequence expArray =	(Sequence)set.getProperty("-17007");
			if (expArray != null) {
				trace.print(space + " FORMULA PROPERTY FOUND, break-down follows");
				level++;
				DumpFormula(">>> Inner Formula Breakdown <<<", expArray, level);
			} else {
				trace.print(space+"Expression found: ");
				trace.print(space+" Function..: " + set.getProperty("-17016","n/a"));
				trace.print(space+" Attribute.: " + set.getProperty("-17017","n/a"));
				trace.print(space+" Operator..: " + set.getProperty("-17018","n/a"));
				trace.print(space+" Value.....: " + set.getProperty("-17019","n/a"));
				trace.print(space+" Connector.: " + set.getProperty("-17008","n/a"));
			}
		}

	}
	/**
	 * creates a PropertySet for simple case (i.e. one predicate per connector).
	 * @param predicate Simple ExpressionPredicate.
	 * @return PropertySet for the given simple predicate.
	 */
	private static PropertySet _createSimpleSet(ExpressionPredicate predicate,
		boolean useAltNames, boolean convertEnumsToValue)
	{
		PropertySet propSet = new PropertySet();

		//
		// Adjust function of public/private attributes
		//
		Attribute attr = getAttribute(predicate.attribute());
		StringBuffer attrStr = new StringBuffer();
		// Without alt names the attribute is written as "#group.name". With alt names the alt pair
		// is used with no hash. An unknown attribute falls back to the table name.
		if (attr != null)
		{
			if (!useAltNames)
				attrStr.append("#").append((String)attr.getProperty("-16000"))
					.append(".").append((String)attr.getProperty("-1022"));
			else
				attrStr.append((String)attr.getProperty("-16002"))
					.append(".").append((String)attr.getProperty("-16003"));
		} else
			attrStr.append(predicate.tableName());

		// Detect Date Function.  Change to Value if necessary
		boolean formatDate = false;
		// DATE and VALUE are both written as VALUE. This changes the caller's predicate. The value
		// is then reformatted as a timestamp below.
		if (predicate.function().equals("DATE") ||
			predicate.function().equals("VALUE"))
		{
			predicate.setFunction("VALUE");
			formatDate = true;
		}

		propSet.putProperty("-17016", predicate.function());
		propSet.putProperty("-17017", attrStr.toString());
		// Change the comparator to a visual
		propSet.putProperty("-17018",
			predicate.visualOperator());

		// Special case Trap for Situation.  Don't do the rest if SIT
		if (!predicate.function().equals("SIT"))
		{
			//
			// Always drop in datatype.
			//
			String predAttrName = predicate.attribute();
			Attribute attrTmp = getAttribute(predAttrName);

			if (attrTmp != null)
			{
				String dataType = (String)attrTmp.getProperty("-16004");
				if (dataType != null)
					propSet.putProperty("-1032", dataType);
			}

			// Build the tables/attributes
			String twsValue = (predicate.convertedValue().length() > 0) ?
				predicate.convertedValue() : predicate.rawValue();

			//
			// Special unFormat trap for unsigned integers
			//
			PropertySet pSet = (attrTmp != null) ? (PropertySet)attrTmp.getProperty("-16016A") : null;
			// An unsigned-integer TYPE is formatted. Any other non-empty TYPE is unformatted. Both
			// use a fresh argument set.
			if (pSet != null)
			{
				String unformatType = (String)pSet.getProperty("TYPE");
				if ((unformatType != null) && (unformatType.length() > 0))
				{
					pSet = new PropertySet();
					pSet.putProperty("-1021A", "-1027");
					// Check for "UnsignedInteger"
					if (unformatType.endsWith("UnsignedInteger"))
						twsValue = attrTmp.format(twsValue, false, pSet);
					else
						twsValue = attrTmp.unFormat(twsValue, pSet).toString();
				}
			}


			String tableStr = "";
			if ((attrStr.charAt(0) == '#') && (attrStr.toString().indexOf(".") > 0))
				tableStr = attrStr.toString().substring(1);
			else
				tableStr = attrStr.toString();

			StringBuffer twsBuff = null;

			if (convertEnumsToValue)
				twsBuff = new StringBuffer(ExpressionHelper.tryToConvertValueToEnumeration(
					tableStr, twsValue, true, true));
			else
				twsBuff = new StringBuffer(twsValue);

			Number attrType = (attrTmp != null) ? (Number)attrTmp.getProperty("-16005") : null;
			if ((attrType != null) && (attrType.intValue() == 2))
			{
				Number trimValue =
					(Number)attrTmp.getProperty("-16006");

				if ((trimValue != null) && (trimValue.intValue() == 1))
				{
					String tmp = twsBuff.toString();
					twsBuff = new StringBuffer(attrTmp.format(tmp, false));
				}
			}

			// Replaces each "#" attribute reference in the value. The quoted form #'x.y' takes the
			// name up to the closing quote and drops the hash and quotes even when the name is
			// unknown. The plain form #x.y ends at a space and is replaced only for a known
			// attribute. Example: "#'A.B' + 1", with A.B known as group G, name N, and no alt
			// names, gives "G.N + 1". The loop runs only while the value has a '.' past position
			// 0.
			int pIndex = twsBuff.toString().indexOf("#");
			StringBuffer tmpTwsBuff = null;
			while ((pIndex >= 0) && (twsBuff.toString().indexOf(".") > 0) )
			{
				// Check for alt names
				if (twsBuff.charAt(pIndex + 1) == '\'')
				{
					tmpTwsBuff = new StringBuffer(twsBuff.toString().substring(pIndex + 2));
					StringBuffer attrName = new StringBuffer();
					int len2 = tmpTwsBuff.length();
					int lIndex = 0;
					while (lIndex < len2)
					{
						char ch = tmpTwsBuff.charAt(lIndex);
						// closing single quote
						if (ch == '\'')
							break;
						else
							attrName.append(ch);
						++lIndex;
					}

					// Check for alt names and swap out if we find one.
					attr = getAttribute(attrName.toString());
					if (attr != null)
					{
						if (!useAltNames)
						{
							attrName = new StringBuffer();
							attrName.append((String)attr.getProperty("-16000"));
							attrName.append(".");
							attrName.append((String)attr.getProperty("-1022"));
						}
						else
						{
							attrName = new StringBuffer();
							attrName.append((String)attr.getProperty("-16002"));
							attrName.append(".");
							attrName.append((String)attr.getProperty("-16003"));
						}
					}

					// Assemble the buffer.
					twsBuff = new StringBuffer(twsBuff.toString().substring(0, pIndex));
					twsBuff.append(attrName.toString());
					if (tmpTwsBuff.length() > lIndex)
						twsBuff.append(tmpTwsBuff.toString().substring(lIndex + 1));

					tmpTwsBuff = null;
					attrName = null;
				}
				else    // Old-style
				{
					StringBuffer attrName = new StringBuffer();
					int tmpval = twsBuff.toString().indexOf(' ', pIndex);
					if ( tmpval >= 0)
						attrName.append(twsBuff.toString().substring(pIndex+1, tmpval));
					else
						attrName.append(twsBuff.toString().substring(pIndex+1));

					// Check for alt names and swap out if we find one.
					attr = getAttribute(attrName.toString());
					if (attr != null)
					{
						attrName = new StringBuffer();
						attrName.append((String)attr.getProperty("-16000"));
						attrName.append(".");
						attrName.append((String)attr.getProperty("-1022"));
						String rest = (tmpval >= 0) ? twsBuff.toString().substring(tmpval) : "";
						twsBuff = new StringBuffer(twsBuff.toString().substring(0, pIndex));
						twsBuff.append(attrName.toString()).append(rest);
					}
					tmpTwsBuff = null;
					attrName = null;
				}

				// Searching on from pIndex + 1 skips the reference just handled.
				pIndex = twsBuff.toString().indexOf("#", pIndex + 1);
			}

			// Values not starting with a quote are tokenized with the delimiters kept. The first
			// token and tokens inside quotes are copied as they are. Others are mapped to starred
			// forms, and " *VALUE" is inserted after a connector that is not followed by a
			// function. Example: "A AND B" becomes "A *AND *VALUE B".
			if (!twsBuff.toString().startsWith("'"))
			{
				StringTokenizer st =
					new StringTokenizer(twsBuff.toString(), " ()'", true);

				String currToken;
				String lastToken = "";
				String pushedToken = "";
				StringBuffer exprValue = new StringBuffer();
				boolean parenOn = false, inString = false;

				while (st.hasMoreTokens() || (pushedToken != "")) {
					currToken = (pushedToken == "") ? st.nextToken() : pushedToken;
					pushedToken = "";
					if (currToken.equals("'"))
						inString = !inString;
					if (currToken.equals(")") && parenOn)
					{
						exprValue.append(" ");
						parenOn = false;
					}
					if (!lastToken.equals("") && !inString)
					{
						// Insert a VALUE function after a connector not followed by a function
						if (ISCONNECTOR(lastToken) && !ISFUNCTION(currToken))
						{
							// Because spaces come back as tokens, this look-ahead usually takes
							// the word after the space. It is replayed as the next current token.
							if (st.hasMoreTokens())
								pushedToken = st.nextToken();
							// An opening paren after a connector is written before *VALUE and
							// skipped when replayed. A space is then written before the matching
							// ")".
							if (pushedToken.equals("("))
							{
								exprValue.append(" (");
								parenOn = true;
							}
							exprValue.append(" *VALUE");
						}

						// The opening paren was already emitted above
						if (currToken.equals("(") && parenOn)
							continue;
						exprValue.append(REPTOKENS(currToken, true));
					}
					else
					{
						exprValue.append(currToken);
					}
					lastToken = new String(currToken);
				}   // end while

				// If the value does not parse as a short date it is left as built.
				if (formatDate)
				{
					try {
						String result = FW_Utility.ctTimeStampFromDate(
							(FW_Utility.dFormatShort).parse(exprValue.toString()));
						exprValue.setLength(0);
						exprValue.append(result);
					} catch (Exception e) {}
				}
				propSet.putProperty("-17019", exprValue.toString());
			}
			else
			{
				propSet.putProperty("-17019", twsBuff.toString());
			}//end !startsWithQTMark
		} // end Not SIT

		// An empty connector is not written at all.
		if (predicate.connector().length() > 0)
			propSet.putProperty("-17008",
				predicate.connector());
		return propSet;
	}

	/**
	 * creates a PropertySet for complex case (i.e. one or more predicate per set)
	 * @param predicate Complex ExpressionPredicate.
	 * @return PropertySet for the given complex predicate.
	 */
	private static PropertySet _createComplexSet(ExpressionPredicate predicate,
		boolean useAltNames, boolean convertEnumsToValue)
	{
		ExpressionPredicate tmpPred;
		PropertySet tmpProp;
		PBasedArray innerArray = new PBasedArray();

		innerArray.add( (_createSimpleSet(predicate, useAltNames, convertEnumsToValue)) );

		Enumeration aI = predicate.complexPredList().elements();
		while (aI.hasMoreElements()) {
			tmpPred = (ExpressionPredicate)aI.nextElement();
			if (tmpPred.predicateCount() == 1)
				tmpProp = _createSimpleSet(tmpPred, useAltNames, convertEnumsToValue);
			else
				tmpProp = _createComplexSet(tmpPred,
					useAltNames, convertEnumsToValue);
			innerArray.add(tmpProp);
		}

		PropertySet masterProp = new PropertySet();
		masterProp.putProperty("-17007", innerArray);
		if (predicate.finalConnector().length() > 0)
			masterProp.putProperty("-17008",
				predicate.finalConnector());
		PropertySet lastProp = ((PropertySet)innerArray.back());
		if (lastProp != null)
			lastProp.removeProperty("-17008");
		innerArray = null;

		return masterProp;
	}

	/**
	 * creates a ExpressionPredicate from given PBased object.
	 * @param propSet PBased object.
	 * @return ExpressionPredicate.
	 */
	private static ExpressionPredicate _createSimplePredicate(PBased propSet)
	{
		//
		// This is a simple expression predicate
		//
		String currFunction = (String)propSet.getProperty("-17016"),
			currAttr = (String)propSet.getProperty("-17017"),
			currComp = (String)propSet.getProperty("-17018"),
			currValue = (String)propSet.getProperty("-17019"),
			currConn = (String)propSet.getProperty("-17008");
		Number datatype = null;
		boolean isSIT = currFunction.equals("SIT");
		boolean isVAL = currFunction.equals("VALUE");

		//
		// Public Functor checks
		//
		String predValue, predTable;
		// SIT always gets the value "*TRUE". Its table is the attribute without its first
		// character.
		if (isSIT)
		{
			predValue = "*TRUE";
			predTable = currAttr.substring(1);
			isSIT = true;
		}
		else
		{
			Attribute attr = ExpressionHelper.getAttribute(currAttr);
			if (attr != null)
			{
				datatype = (Number)attr.getProperty("-16005");
				if (datatype != null)
				{
					String convValue ;
					long datatypeL = datatype.longValue();
					//	See if we have a value functor for a string or time
					if (datatypeL == 4L && isVAL)
					{
						convValue = currValue.trim();
						char firstChar = convValue.charAt(0);
						if( ( convValue.startsWith("$") && convValue.endsWith("$") ) ||
							( firstChar == '\'' || firstChar == '"' ) )
						{
							;
						} else {
							StringBuffer strBuff = new StringBuffer("'");
							strBuff.append(convValue).append("'");
							currValue = strBuff.toString();
							convValue = null;
							strBuff = null;
						}
					}
					else if (datatypeL == 8L && isVAL)
					{
						try {
							// First check to see if this is a Clock Time
							Date time = (
								FW_Utility.calendarFromCTTimeStamp(currValue.trim(), false)
									).getTime();
							currValue = (FW_Utility.dFormatShort).format(time);
							currFunction = new String("DATE");
						} catch (Exception teccexc) {
							try {
								// See if it parses as a date
								FW_Utility.toDate(currValue.trim());
								currFunction = new String("DATE");
							} catch (Exception e) { }
						}
					}
					convValue = null;
				}
			}

			predValue = tryToConvertEnumerationToValue(currAttr, currValue, true);
			predTable = convertToTableName(currAttr);
		}//end not SIT


		//
		// Create the predicate we are going to pass back
		//
		ExpressionPredicate predicate = new ExpressionPredicate(currFunction, predTable,
			currComp, predValue, currConn);


		if (!isSIT)
		{
			// Set the caption name
			predicate.setCaptionName(
			ExpressionHelper.convertToCaptionName(predTable));
			predicate.setTableName(convertToTableName(predTable));

			// Build the value
			StringBuffer predRhsValue = new StringBuffer();

			// Check old table format
			String tmpPredTable = new String(predicate.tableName());
			if (tmpPredTable.startsWith("#"))
				tmpPredTable = tmpPredTable.substring(1);

			//
			// Loose the quotes, which will all get reapplied on the save process
			//
			if (tmpPredTable.startsWith("'"))
				tmpPredTable = tmpPredTable.substring(1);
			if (tmpPredTable.endsWith("'"))
				tmpPredTable = tmpPredTable.substring(0, tmpPredTable.length() - 1);

			int pIndex = tmpPredTable.indexOf(".");
			String groupStr = (pIndex >= 0) ? tmpPredTable.substring(0, pIndex) : "";

			StringTokenizer st = new StringTokenizer(predValue, " ");

			String currToken;
			char currTokenCh;
			boolean hasGroup = false;
			Attribute attr = null;

			// Rebuilds the value with references in the #'group.name' form. *VALUE tokens are
			// dropped and starred operators are mapped back.
			while (st.hasMoreTokens()) {
				currToken = st.nextToken();
				if (currToken.equals("*VALUE"))
					continue;

				currToken = REPTOKENS(currToken, false);
				currTokenCh = currToken.charAt(0);

				// Add the leading quoting mark if relevant
				if ((currTokenCh == '\'') && (currToken.length() > 1))
				{
					predRhsValue.append("'");
					currToken = currToken.substring(1);
					currTokenCh = currToken.charAt(0);
				}

				if ((currTokenCh != '\'') && !Character.isDigit(currTokenCh) &&
					(currToken.indexOf('.') >= 0))
				{
					// Strip off the hash
					if (currTokenCh == '#')
						currToken = currToken.substring(1);
					currToken = currToken.replace('\'', ' ').trim();

					attr = (currToken.charAt(0) != '*') ? getAttribute(currToken) : null;

					if (attr != null)
					{
						predRhsValue.append("#'").append(attr.getProperty(
							"-16000"))
							.append(".")
							.append(attr.getProperty("-1022"))
							.append("' ");
						hasGroup = true;
					}
				}
				else
					predRhsValue.append(currToken).append(" ");
			}

			// The value is replaced only if at least one reference resolved. The converted value
			// then keeps the original text.
			if (hasGroup)
			{
				predicate.setConvertedValue(predValue.trim());
				predicate.setValue(predRhsValue.toString());
			}

			if (datatype != null)
			{
				long datatypeL = datatype.longValue();
				//
				// Dump out SQL single quotes on the predicate so
				// that the formatter can work correctly
				//
				if (datatypeL == 2L ||
					datatypeL == 16L)
				{
					String value = predicate.value().trim();
					if (value.startsWith("'"))
					{
						value = value.substring(1);
						if (value.endsWith("'"))
							value = value.substring(0, value.length() - 1);
						predicate.setValue(value.trim());
					}
				}
			}

			//
			// Look for formatter and SQL mapping from the functor
			//
			AbstractFunctor f = (AbstractFunctor)FunctorMgr.getManager().getFunctor(currFunction);
			String fmat = null;
			if ((f != null) && (f instanceof AbstractFunctor))
			{
				fmat = (String)f.getProperty("-17509");
				if (fmat != null)
					predicate.setFormatter(fmat);

				fmat = null;

				FunctorEditor.PredicateMapper pMap =
					f.getPredicateMapper();
				if (pMap != null)
				{
					String mappedValue = ExpressionHelper.tryToConvertEnumerationToValue(predicate.attribute(), predicate.value());
					fmat = pMap.mapPredicateToSQL(f, predicate.tableName(),
						predicate.visualOperator(), mappedValue);
				}

				if (fmat != null)
					predicate.setSQL(fmat);
			}
		}

		//Get visual operator for comparator and set it on the predicate
		String currOper = currComp.trim();
		String visOper = currOper;

		if( currOper.equals( "==" ) )
			visOper = "EQ";
		else if( currOper.equals( "!=" ) )
			visOper = "NE";
		else if( currOper.equals( ">" ) )
			visOper = "GT";
		else if( currOper.equals( ">=" ) )
			visOper = "GE";
		else if( currOper.equals( "<" ) )
			visOper = "LT";
		else if( currOper.equals( "<=" ) )
			visOper = "LE";
		predicate.setVisualOperator(visOper);
		return predicate;
	}

	//
	// Recursive Call.  Be VERY careful if you attempt to modify this
	// method.
	//
	private static void _createExpressionPredicate(Sequence expArray,
		ExpressionPredicate expDef)
	{
		PropertySet propSet = null;
		PBased property = null;

		Enumeration e = expArray.elements();
		while (e.hasMoreElements()) {
			property = (PBased)e.nextElement();

			Sequence tmpArray =
				(Sequence)property.getProperty("-17007");

			// If it is a simple predicate, create it.
			if (tmpArray == null) {
				// Create the predicate and add it to
				expDef.addExpressionPredicate(_createSimplePredicate(property));
			} else {
			// If it is a complex predicate, assemble it
				_createExpressionPredicate(tmpArray, expDef);
			}
		}
	}


	/**
	 * Takes the passed attribute name and returns the converted tableName suitable
	 * for evaluation in a datamodel.
	 */
	public static String convertToTableName(String attributeName)
	{
		StringBuffer tableBuff = new StringBuffer();
		// Check the alt names.
		Attribute atr = getAttribute(attributeName);
		if (atr != null)
			tableBuff.append("#'")
				.append((String)atr.getProperty("-16002"))
				.append(".")
				.append((String)atr.getProperty("-16003"))
				.append("'");
		else
			tableBuff.append(attributeName);
		return tableBuff.toString();
	}

	/**
	 * Takes the passed attributeName  and returns the Alternate Caption Name convrted
	 * for display purposes.
	 */
	public static String convertToCaptionName(String attributeName)
	{
		Attribute atr = getAttribute(attributeName);
		String cap = ExpressionHelper.convertToCaptionName(atr);
		if (cap.length() == 0)
			cap = attributeName;
		return cap;
	}

	/**
	 * Runs the formula object through a processor which
	 * scrubs the values against known types of formats
	 * @param scrubber the scrubber applied to each value
	 * @param formula the formula to scrub
	 * @return the scrubbed formula
	 */
	public static Sequence scrubFormula(ExpressionScrubber scrubber, Sequence formula)
	{
		Enumeration 		e = formula.elements();
		MutablePBased  		prop;
		Sequence			expArray;
		while (e.hasMoreElements()) {
			prop = (MutablePBased)e.nextElement();
			expArray = (Sequence) prop.getProperty("-17007");
			if( expArray != null ) {
				prop.putProperty("-17007", scrubFormula(scrubber, expArray) );
			} else {
				String attribute  = (String)prop.getProperty("-17017");
				Object value = prop.getProperty("-17019");
				Attribute attr = getAttribute(attribute);
				if( attr != null ) {
					Object formatedValue = scrubber.scrubValue(attr, value);
					if( formatedValue != null ) {
						prop.putProperty("-17019", formatedValue);
					}
				}
			}
		}
		return formula;
	}

	/**
	 * Takes the passed value and attribute name and converts
	 * the value into a display string for use in building an
	 * expression list or any editor that displays enumerated
	 * attributes in Long Value.  Checks datatypes like Dates and
	 * Long Values and ultimately relies on tryToConvertValueToEnumeration()
	 */
	public static String convertValueToDisplayString(String attributeName, Object value)
	{
		String displayValue = "";

		// First process time/date
		if( value instanceof Date ) {
			displayValue = FW_Utility.ctTimeStampFromDate((Date)value);
		} else {
			displayValue = value.toString();
		}

		// Process for Enumerations
		if( attributeName != null ) {
			displayValue = tryToConvertValueToEnumeration(attributeName, displayValue);
		}
		return displayValue;
	}

	/**
	 * Returns a name suitable for display on a
	 * GUI.  This is the attribute group plus the display
	 * name.
	 */
	public static String convertToCaptionName(Attribute attr)
	{
		StringBuffer saveBuff = new StringBuffer();
		if (attr != null)
		{
			saveBuff.append( (String)attr.getProperty("-16000") );
			saveBuff.append( "." );
			saveBuff.append( (String)attr.getProperty("-16009") );
		}
		return saveBuff.toString();
	}

	/**
	 * Takes the passed attribute name and value and converts
	 * the incoming value into whatever is there for a Long Value string
	 * coming out.  This only happens on Strings and numbers.
	 */
	public static String tryToConvertValueToEnumeration(String attributeName, String value)
	{
		return tryToConvertValueToEnumeration(attributeName, value, false);
	}

	/**
	 * Takes the passed attribute name and value with a flag
	 * indicating if to quote up the RHS or leave the value
	 * naked.
	 *
	 * The flag is necessary as we use the routine to pull up values
	 * for editing and, through a manipulation of the RHS, chop off
	 * the quotes on numbers but preserve them on strings.
	 */
	public static String tryToConvertValueToEnumeration(String attributeName, String value, boolean quote)
	{
		return tryToConvertValueToEnumeration(attributeName, value, quote, false);
	}

	/**
	 * Takes the passed attribute name and value with a flag
	 * indicating if to quote up the RHS or leave the value
	 * naked.
	 *
	 * The flag is necessary as we use the routine to pull up values
	 * for editing and, through a manipulation of the RHS, chop off
	 * the quotes on numbers but preserve them on strings.
	 *
	 * & the strict flag.  This is used when we find that we do not have a value which is
	 * 'safe' and we wish to make sure we do not work with a bogus value.
	 */
	public static String tryToConvertValueToEnumeration(String attributeName, String value, boolean quote, boolean strict)
	{
		String translatedValue = value;  // default to value in
		Attribute attr = null;
		try {
			attr = getAttribute(attributeName);
		} catch (FailedOperationException exc) { attr = null; }
		if( attr != null ) {
			boolean walkBack = false;
			String check = value;
			if (check.startsWith("'") && check.endsWith("'"))
			{
				check = check.substring(1, check.length() - 1);
				walkBack = true;
			}

			if (!check.startsWith("*") && !check.startsWith("0X"))
			{

				if (check.indexOf(',') >= 0)
					translatedValue = check;
				else if (check.startsWith("$") && check.endsWith("$"))
					translatedValue = check;
				else {

					PropertySet arg = new PropertySet();
					arg.putProperty("-1021A", "-1027");

					// Check for unsigned types via the argtype property of the method
					boolean isUnsigned = false;
					PropertySet method = (PropertySet)attr.getProperty("-16016A");
					if (method != null)
					{
						String attrArgType = (String)method.getProperty("TYPE");
						if (attrArgType != null)
							isUnsigned = attrArgType.endsWith("UnsignedInteger");
					}

					// if Unsigned do the sophisticated unFormat
					String newTranslatedValue = "";
					if (isUnsigned)
						newTranslatedValue = attr.unFormat(check, arg, strict).toString();

					else
						newTranslatedValue = attr.format(check, false, arg, false, quote, strict);

					// A null conversion result keeps the unquoted input.
					translatedValue = (newTranslatedValue != null) ? newTranslatedValue : check;

				}

			}
			else
				translatedValue = check;

			if (walkBack)
			{
				StringBuffer strBuff = new StringBuffer("'");
				strBuff.append(translatedValue).append("'");
				translatedValue = strBuff.toString();
			}
		}
		return translatedValue;
	}

	/**
	 * Takes the passed attribute name and value and converts
	 * the incoming value into whatever is there for a Long Value string
	 * coming out.  This only happens on Strings and numbers.
	 */
	public static String tryToConvertEnumerationToValue(String attributeName, String value)
	{
		return tryToConvertEnumerationToValue(attributeName, value, false);
	}

	/**
	 * Takes the passed attribute name and value and converts
	 * the incoming value into whatever is there for a Long Value string
	 * coming out.  This only happens on Strings and numbers.
	 */
	public static String tryToConvertEnumerationToValue(String attributeName, String value, boolean strict)
	{
		String translatedValue = value.trim();
		Attribute attr = null;
		try {
			attr = getAttribute(attributeName);
		} catch (FailedOperationException exc) { attr = null; }
		if( attr != null ) {
			boolean walkBack = false;

			//Handle possably Quoted ORIgnal value
			if( value.startsWith("'") && value.endsWith("'") ) {
				String temp = value.substring(1, value.length()-1 );
				if( temp.indexOf("'") == 0 ) { // check for leading alt char
					walkBack = true;
				}
			}
			String check = value;
			if( walkBack ) {
				if( check.startsWith("'") ) {
					check = check.substring(1);
				}
				if( value.startsWith("'") && check.endsWith("'") ) {
					check = check.substring(0, check.length()-1);
				}
			}

			// Command, hex and $...$ values are returned as found, without the trim.
			if( check.startsWith("*") || check.startsWith("0X")  ) {
				return check; // No Op as we have a command already
			}else if(  check.startsWith("$") && check.endsWith("$")  ) {
				return check; // No OP as we have a variable watch
			}
			PropertySet arg = new PropertySet();

			arg.putProperty("-1021A", "-1027");
			Object newTranslatedValue = attr.unFormat(check, arg, strict);

			if( newTranslatedValue != null ) {
				translatedValue = newTranslatedValue.toString();
			}
		}
		return translatedValue;
	}

	/**
	 * Returns null for null, for the text "null", and for any failed lookup. A name starting with
	 * '#' that has a '.' past position 0 loses the hash, surrounding spaces and one quote at each
	 * end. For example "#'G.N'" is looked up as "G.N".
	 */
	public static Attribute getAttribute(String attribute)
	{
		Attribute foundAttr = null;
		if (attribute == null || attribute.equals("null"))
			return null;
		String useAttr = null;
		if( attribute.charAt(0) == '#' && attribute.indexOf(".") > 0 )
		{
			// Chop leading # and quote marks
			useAttr = new String(attribute.substring(1).trim());
			if (useAttr.startsWith("'"))
				useAttr = useAttr.substring(1);
			if (useAttr.endsWith("'"))
				useAttr = useAttr.substring(0, useAttr.length() - 1);
		}
		else
			useAttr = new String(attribute.trim());

		try {
			foundAttr = Attribute.getAttribute(useAttr);
		} catch (Exception exc) { foundAttr = null; }
		return foundAttr;
	}

	/**
	 * Forward maps a token case-insensitively to its starred form, for example "==" and "EQ" both
	 * become "*EQ". Reverse returns the first match in origTokens, so "*EQ" always comes back as
	 * "EQ", never "==". Unmatched tokens are returned unchanged.
	 */
	private static String REPTOKENS(String currToken, boolean newTokens)
	{
		String retVal = currToken;

		if (newTokens)
		{
			for (int i=0; (i < origTokens.length); ++i)
			{
				if (currToken.equalsIgnoreCase(origTokens[i]))
					return (repTokens[i]);
			}
		}
		else
		{
			for (int i=0; (i < repTokens.length); ++i)
			{
				if (currToken.equalsIgnoreCase(repTokens[i]))
				{
					retVal = origTokens[i];
					break;
				}
			}
		}
		return retVal;
	}

	private static boolean ISFUNCTION(String token)
	{
		boolean isFn = false;
		for (int i=0; (i < funcTokens.length); ++i)
		{
			if (token.equalsIgnoreCase(funcTokens[i]))
			{
				isFn = true;
				break;
			}
		}

		return isFn;
	}

	private static boolean ISCONNECTOR(String token)
	{
		boolean isCon = false;
		for (int i=0; (i < connectorTokens.length); ++i)
		{
			if (token.equalsIgnoreCase(connectorTokens[i]))
			{
				isCon = true;
				break;
			}
		}
		return isCon;
	}


}
