/*
 * Implements a string-scan function in two forms. Mapper turns a predicate on an attribute into
 * call text of the form id(attr, 'value','attrId') operator 1, with single quotes stripped and
 * embedded quotes doubled. Evaluator converts two operands to display strings and tests them for a
 * substring or, when the pattern starts with '*', a suffix.
 */
package candle.fw.functions;

import candle.fw.model.ExpressionHelper;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

public class StringScan extends AbstractSituationFunctor
{
	public static final String copyright = "\nLicensed Materials - Property of Acme Systems\n5724-C04\nCopyright Acme Systems 2005 All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n";
	static Unit unit = null;

	public static class Mapper extends AbstractFunctor.Mapper
{
	public String mapPredicateValueToArgument(AbstractFunctor functor,
			String predicateValue) {
		String str = predicateValue.trim();
		// The length > 1 check keeps a lone "'" intact; "'abc'" becomes abc.
		if (str.length() > 1 && str.startsWith("'") && str.endsWith("'"))
			str = str.substring(1, str.length() - 1);
		return str;
	}

	public String mapFunctionArgumentToPredicate(AbstractFunctor functor,
			String functorArgument) {
		return super.mapFunctionArgumentToPredicate(functor, functorArgument);
	}

	public String mapPredicateToSQL(AbstractFunctor functor, String attrName,
			String operator, String operand) {
		String predicateValue = mapPredicateValueToArgument(functor, operand);
		// The first character of attrName is dropped before any enclosing quotes are removed.
		String attrId = attrName.substring(1, attrName.length());
		if (attrId.startsWith("'") && attrId.endsWith("'"))
			attrId = attrId.substring(1, attrId.length() - 1);
		StringBuffer qualifier = new StringBuffer((String) functor.getId());
		// An empty value yields only the functor id, with no call or comparison.
		if (predicateValue.length() > 0)
			qualifier.append("(").append(attrName).append(", '").append(
					escapeLiteral(predicateValue)).append("','").append(escapeLiteral(attrId)).append("') ")
					.append(operator).append(" ").append(1);
		return qualifier.toString();
	}

	private static String escapeLiteral(String value) {
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each quote is doubled, so O'Neil becomes O''Neil.
			if (c == '\'')
				buf.append('\'');
			buf.append(c);
		}
		return buf.toString();
	}
}

	public static class Evaluator implements Functor.Evaluator
		{
			public Evaluator()
			{

			}

			public Object execute(Object object)
			{
				Object obj = null;
				if( object == null ||
				    !(object.getClass().isArray()) ||
				    ((Object[])object).length < 2 )
				    throw new IllegalArgumentException();
				Object ops[] = (Object[])object;
				String stPat  = null;
				int len = ops.length;
				// An optional third element gives the display pattern; otherwise it stays null.
				if( len == 3)
					stPat = (String) ops[2];
				String a = ExpressionHelper.convertValueToDisplayString(stPat, ops[0]);
				String b = ExpressionHelper.convertValueToDisplayString(stPat, ops[1]);
				if(a == null || b == null)
					throw new IllegalArgumentException();
				int lenA = a.length();
				int lenB = b.length();
				// Two empty strings match, but exactly one empty string does not.
				if(lenA == 0 && lenB == 0)
					obj = Boolean.TRUE;
				else
				if(lenA > 0 && lenB > 0)
				{
					// For a="report.log" and b="*.log", the suffix ".log" matches and the result
					// is TRUE. A bare "*" matches any non-empty a.
					if(b.charAt(0) == '*')
					{
						if( a.endsWith(b.substring(1) ) )
								obj =  Boolean.TRUE;
							else
								obj =  Boolean.FALSE;
					}
					else
					if(a.indexOf(b) != -1)
						obj =  Boolean.TRUE;
					else
						obj = Boolean.FALSE;
				}
				else
					obj =  Boolean.FALSE;
				return obj;
			}
		}




}
