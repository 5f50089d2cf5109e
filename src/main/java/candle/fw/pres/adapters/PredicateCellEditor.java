/*
 * Provides a JTable cell editor for predicate and filter cells. Boolean and FilterState values get
 * a centred check box, and other values get a PredicateCellComposite built around an
 * ExpressionPredicate. The component last handed out is kept in _ctrl and is shared by
 * getCellEditorValue, isCellEditable, validateCell, setHorizontalAlignment and setBounds. JTable
 * first asks isCellEditable, then getTableCellEditorComponent, and finally stopCellEditing.
 * stopCellEditing runs validateCell, which records errors through the TableModelAdapter's
 * threshold properties, and it notifies listeners only when the value passes.
 */
package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class PredicateCellEditor implements TableCellEditor
{

  public static final String copyright = 
            "\nLicensed Materials - Property of Northwind Systems\n"
          + "5724-C04\n"
          + "Copyright Northwind Systems 2005 All Rights Reserved\n"
          + "US Government Users Restricted Rights - Use, duplication or\n"
          + "disclosure restricted by GSA ADP Schedule Contract with\n"
          + "Northwind Systems.\n";
  static Unit unit = null;

  /**
   * The table this editor serves; validateCell and isCellEditable read its editing row and column
   * and its cell values, not the table passed to getTableCellEditorComponent.
   */
  private JTable	 _myTable;
  /**
   * Registered listeners in the order they were added; duplicates are allowed and are kept.
   */
  private Vector	 _cellEditListeners;
  private Attribute	 _attr;
  /**
   * The component created by the most recent getTableCellEditorComponent call, or null before the
   * first call.
   */
  private JComponent	 _ctrl;
  private boolean        _isFilter;
  /**
   * True once the operator part of the current composite has been sized to a cell rectangle;
   * handleExpression clears it for each new composite.
   */
  private boolean        _fixedOp;
  private boolean        _isSituation;
  private boolean        _isQuery;
  /**
   * Passed on to each PredicateCellComposite; it stays null when the four-argument constructor is
   * used.
   */
  private BasicEditTableAdapter      _context=null;
  
  public PredicateCellEditor(JTable table, Attribute a, boolean isSituation, boolean isQuery )
  {
      this (null,table, a,isSituation,isQuery);
  }
  public PredicateCellEditor(BasicEditTableAdapter context, JTable table, Attribute a, boolean isSituation, boolean isQuery )
  {
    _myTable = table;
    _attr = a;
    _isSituation = isSituation;
    _isQuery     = isQuery;
    _context = context;
    _isFilter = false;
    _fixedOp = false;
    _cellEditListeners = new Vector();
  }

  /**
   * Sizes the operator only when comp is the current editor component. The flag is set even for a
   * check box, so later check box edits skip this call.
   */
  void fixOpSize(JComponent comp, Rectangle r)
  {
    if ( _ctrl!=null && comp==_ctrl )
    {
      if ( _ctrl instanceof PredicateCellComposite )
        ((PredicateCellComposite)_ctrl).fixOpSize(r);
      _fixedOp = true;
    }
  }

  /**
   * The column is widened when it is narrower than the sum of the children's preferred widths plus
   * 10. For example, children of 40, 60 and 30 pixels need 140, so a 120-pixel column is set to
   * 140. A component with no children needs only 10.
   */
  public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) 
  { 
        if ( (value instanceof Boolean) || (value instanceof FilterState))
          _ctrl = handleBoolean(table, row, column, value);
        else
          _ctrl = handleExpression(table, row, column, value);
        // The call to handleExpression has just cleared the flag, so each new composite is sized
        // to this cell's rectangle.
        if ( ! _fixedOp )
        {
          Rectangle r = table.getCellRect( row, column, false);
          fixOpSize(_ctrl,r);
        }
        
        TableColumn tcol = table.getColumnModel().getColumn(column);
        int width = tcol.getWidth();
        int min = 0;
        int j_sz = _ctrl.getComponentCount();
        for (int count = 0; count<j_sz; count++) 
          min += _ctrl.getComponent(count).getPreferredSize().width;
        min += 10;
        
        if( min > width )
        {
           tcol.setWidth(min);
           tcol.setPreferredWidth(min);
        }       
        return _ctrl;
  }

  /**
   * A plain Boolean only sets the selection. A FilterState also carries the enabled state, so a
   * disabled filter shows a greyed check box.
   */
  private JComponent handleBoolean(JTable table, int row, int column, Object value)
  {
        JCheckBox op = new JCheckBox();
        op.setOpaque(true);
        op.setHorizontalAlignment(SwingConstants.CENTER);
        if ( value instanceof Boolean )
        {
          op.setSelected(((Boolean)value).booleanValue());
        }
                else if(value instanceof FilterState)
                {
                    
                   op.setSelected(((FilterState)value).isSelected()); 
                   op.setEnabled(((FilterState)value).isEnabled());
                    
                }
        return op;
  }

  /**
   * A String value is discarded and replaced by a blank predicate on the attribute named by "#"
   * plus its -1020 property. Any other value must be an ExpressionPredicate, or the cast fails.
   */
  private JComponent handleExpression(JTable table, int row, int column, Object value)
  {
		int bIncorrectValue=0;
        ExpressionPredicate expressionPredObj=null;
        if ( value instanceof String) {
			String strAttr="#"+(String)_attr.getProperty("-1020");
			/**
                         * we just have caption name for attribute, value is not converted
                         */
			expressionPredObj = new ExpressionPredicate("",strAttr.trim(),"","","AND");
                                                // The table name is taken from the attribute text so
                                                // that ExpressionHelper can derive the caption name
                                                // from it.
                                                expressionPredObj.setTableName(expressionPredObj.attribute());
                                                ExpressionHelper.setCaptionNameFromTableName(expressionPredObj);
                        }
        else
        {
          expressionPredObj = (ExpressionPredicate) value;
        }

		/*
		 * An empty value gets the DATE function for date attributes, otherwise VALUE.
		 */
			if(expressionPredObj.rawValue().trim().length()==0){
			if(((Number)_attr.getProperty("-16005")).intValue()==8){
						expressionPredObj.setFunction("DATE");
					}else{
						expressionPredObj.setFunction("VALUE");
					}
                  // Remembers that the function was forced, so the adjusted predicate is written
                  // back to the model after the composite is built from it.
                  bIncorrectValue=1;
                }
		
        PredicateCellComposite op1 = new PredicateCellComposite(_context, _attr, expressionPredObj, _isSituation, _isQuery, _myTable);
        _fixedOp = false;
		if(bIncorrectValue==1){
			table.setValueAt(expressionPredObj, row, column);
		}
        return op1;
  }

  //=====================================================================
 
  public Object getCellEditorValue()
  {
    // A check box is always read back as a FilterState, even when it was opened for a plain
    // Boolean. Without a current component, or with an unknown one, the result is an empty String.
    Object	val;
    if (_ctrl != null ) {
      if ( _ctrl instanceof JCheckBox ) {
        JCheckBox op = (JCheckBox)_ctrl;
        val = new FilterState(op.isSelected(), op.isEnabled());
      }
      else if ( _ctrl instanceof PredicateCellComposite ) {
        PredicateCellComposite op = (PredicateCellComposite) _ctrl;
        val = op.getExpressionPredicate();
      }
      else {
        val = new String();
      }
    }
    else {
      val = new String();
    }
	
    return val;
  }

  //=====================================================================
  
  public boolean isCellEditable(EventObject event) 
  { 
    // Starts as true, so a null event, or any case not rejected below, allows editing.
    boolean			rt = true;
        
	if ( event != null ) {
		Object src = event.getSource();
        // Situation tables allow at most 10 non-blank cells. Once the scan counts the tenth,
        // editing is refused unless the target cell already holds text. Any event other than a
        // mouse event keeps limit true, so such an event is refused whenever 10 cells are filled.
        if (_isSituation) { 
            // limit the number of filled cells; only a cell that is still empty counts against the limit
            boolean limit=true;
            if (event instanceof MouseEvent) {
              MouseEvent me = (MouseEvent)event;
              Point pt = me.getPoint();
              int row = _myTable.rowAtPoint(pt);
              int col = _myTable.columnAtPoint(pt);
              Object tmp = _myTable.getValueAt(row, col);
              if (tmp!=null) {
                String ttt=tmp.toString();
                if (ttt.trim().length()!=0) {
                  limit=false;
                }
              }
               
            }
          int rows = _myTable.getRowCount();
          int cols = _myTable.getColumnCount();
          int fill=0;
          for (int z=0; z<rows; z++) {
            for (int i=0; i<cols; i++) {
              Object tmp = _myTable.getValueAt(z, i);
              if (tmp!=null) {
                String ttt=tmp.toString();
                if (ttt.trim().length()==0) {
                  continue;
                }
                ++fill;
                if (fill>=10) {
                  if (limit) {
                    return false;
                  }
                }
              }
            }
          }
        }
     	// This reads the composite from the most recent getTableCellEditorComponent call. When its
     	// current function exists, that function decides whether the cell may be edited.
     	if ( _ctrl != null && event!=null &&src!=null && event instanceof MouseEvent 
                && src instanceof JTable && _ctrl instanceof PredicateCellComposite)
	    {
		    PredicateCellComposite composite = (PredicateCellComposite)_ctrl;
                    if (composite!=null) {
                        AbstractFunctor function = composite.getCurrentFunction();
                        if (function!=null){
                            rt = function.isEditable();
                        }else rt = true;
                    }
                    else rt = true;
	    }
		// The attribute flags are checked last, so a write-only filter or a read-only value cell
		// is refused even when the function allows editing.
		if(_attr != null) {
			if(getIsFilter() && _attr.containsProperty("-16041")) {
			  /*
			  	Disables the filter cells when the attribute is Write Only(-16041).
			  */
			  boolean bWriteOnly = ((Boolean)_attr.getProperty("-16041")).booleanValue();
			  if(bWriteOnly) {
				rt = false;
			  }
			}else if(!getIsFilter() && !_isSituation && !_isQuery && _attr.containsProperty("-16042")) {
                          /*
			  	Disables the NVPair cells when the attribute is Read Only(-16042).
			  */
			  boolean bReadOnly = ((Boolean)_attr.getProperty("-16042")).booleanValue();
			  if(bReadOnly) {
				rt = false;
			  }
			}
		}
    }
    
	return rt;
  }

  /**
   * Returns true at once when the model is not a TableModelAdapter. Otherwise it converts the raw
   * value, checks its length and range, and stores the value and its SQL on the predicate. Every
   * failure goes through validationError, which marks the row and sets the tooltip.
   */
  public boolean validateCell() {
    boolean valid=true;
    int er = _myTable.getEditingRow();
    int ec = _myTable.getEditingColumn();
    /** Filter cell val not to be validated */
    if (_isFilter && er==0)
      return true;
    if ( _myTable.getModel() instanceof TableModelAdapter) {
      TableModelAdapter myModel = (TableModelAdapter)_myTable.getModel();

      // Assumes the current editor is a composite. The converted value is blanked first, so a
      // stale one never survives a failed pass.
      Object op1 = getCellEditorValue();
      ((ExpressionPredicate)op1).setConvertedValue("");
      boolean isValue = ((ExpressionPredicate)op1).function().equals("VALUE");
      boolean isMissing = ((ExpressionPredicate)op1).function().equals("MISSING");

      String inValue = ((ExpressionPredicate)op1).rawValue();
      String outValue = null;
      /*
        When the predicate cell var value contains $ symbols then no conversion is required.
      */
      if ( inValue != null && inValue.startsWith("$") && inValue.endsWith("$"))
      {
            outValue = inValue;
            valid = true;
      }
      else
      {
            PropertySet myTreePS ;
            myTreePS = (PropertySet) _attr.getProperty("-16016A");
            if (myTreePS != null)
            {
                String sAttrType = (String)myTreePS.getProperty("TYPE");
                if (sAttrType!=null) {
                  // Unsigned integer types are unformatted and all other types are formatted. Both
                  // happen only for the VALUE function with non-empty input; otherwise outValue
                  // stays null when a TYPE is present.
                  boolean isUnsigned = ((sAttrType!=null)&&(sAttrType.endsWith("UnsignedInteger") )?true:false);
                  if (isValue && inValue.length()>0) {
                    PropertySet fatt = new PropertySet();
		    fatt.putProperty("-1021A", "-1027");
		    fatt.putProperty("ATTRIBUTE_TYPE", _attr);
                    if ( isUnsigned )
                      outValue = (String)_attr.unFormat( inValue, fatt );
                    else
                      outValue = _attr.format( inValue, true, fatt );

                    // A null result from the formatter is taken to mean the text could not be
                    // converted.
                    if ( outValue == null )
                    {
                      validationError(inValue, new NumberFormatException(), myModel);
                      valid = false;
                    }
                  }
                }
                else {
                  outValue = inValue;
                }
            }
            else {
              outValue = inValue;
            }
            
            if ( (isValue || isMissing) && outValue != null && outValue.length() > 0)
            {
              // Only VALUE and MISSING values that are not empty reach these checks. Situation
              // string attributes are checked against the -16006 length with their quotes
              // stripped; all other cases go straight to the attribute's validate.
              if (_isSituation) {
                // check the length with beginning and ending quotes removed,
                // only when data type of situation attribute is string
                if (((Number)_attr.getProperty("-16005")).longValue()==4L) {
                  Number maxLength = (Number)_attr.getProperty("-16006");
                  // A parenthesised MISSING list is checked item by item. For example, "('ab',
                  // 'cde')" with a maximum length of 2 splits into "'ab'" and " 'cde'", which trim
                  // and strip to "ab" and "cde". The second item is 3 characters long, so the cell
                  // is invalid.
                  if (isMissing && outValue.startsWith("(") && outValue.endsWith(")")) {
                    String ValLen = null;
                    ValLen = outValue.substring(1,outValue.length()-1).trim();
                    if(ValLen.indexOf(",")>0) {
                      Array valArr = new Array();
                      int cpos=0, lpos=0, sos=0;
                      // The loop stops at a comma at index 0, because indexOf must return a
                      // position greater than zero.
                      while ( (cpos=ValLen.indexOf(",",lpos)) > 0 ) {
                        valArr.add(ValLen.substring(lpos,cpos));
                        lpos = cpos+1;
                      }
                      if (lpos < ValLen.length()) {
                        valArr.add(ValLen.substring(lpos));
                      }
                      for (int i=0;i<valArr.size();i++) {
                        String val = ((String)valArr.at(i)).trim();
                        if (val.startsWith("'")) {
                          val = val.substring(1);
                        }
                        if (val.endsWith("'")) {
                          val = val.substring(0,val.length()-1);
                        }
                        if (val.length() > maxLength.intValue()) {
                          valid = false;
                          validationError(val, new Exception("Value: " + val + ", Exceeds maximum length for attribute"), myModel);
                        } else {
                          try {
                            // Once one item has failed, validate is skipped for the rest of the
                            // items, but every item is still length-checked and reported.
                            if (valid) {
                              valid = _attr.validate(val);
                            }
                          } catch (Exception e) {
                            valid = false;
                              validationError(val, new NumberFormatException("Value: " + val + ", failed validation."), myModel);
                          }
                        }
                      }
                    }
                    else {
                      String val = ValLen;
                      if (val.startsWith("'")) {
                        val = val.substring(1);
                      }
                      if (val.endsWith("'")) {
                        val = val.substring(0,val.length()-1);
                      }
                      if (val.length() > maxLength.intValue()) {
                        valid = false;
                          validationError(outValue, new Exception("Value: " + val + ", Exceeds maximum length for attribute"), myModel);
                      } else {
                        try {
                          if (valid) {
                            valid = _attr.validate(val);
                          }
                        } catch (Exception e) {
                          valid = false;
                          validationError(val, new NumberFormatException("Value: " + val + ", failed validation."), myModel);
                        }
                      }
                    }
                  }
                  else if (outValue.startsWith("'")) {
                    String tempVal = outValue.substring(1);
                    if (tempVal.endsWith("'")) {
                      tempVal = tempVal.substring(0,tempVal.length()-1);
                    }
                    if (tempVal.length() > maxLength.intValue()) {
                      valid = false;
                      validationError(outValue, new Exception("Value: " + tempVal + ", Exceeds maximum length for attribute"), myModel);
                    }
                  }
                  else {
                    if (outValue.length() > maxLength.intValue()) {
                      valid = false;
                      validationError(outValue, new Exception("Value: " + outValue + ", Exceeds maximum length for attribute"), myModel);
                    } else {
                      try {
                        valid = _attr.validate(outValue);
                      } catch ( Exception e ) {
                        valid = false;
                        validationError(outValue, new NumberFormatException("Value: " + outValue + ", failed validation."), myModel);
                      }
                    }
                  }
                } else {
                  // Only InvalidObjException is caught here, so other exceptions from validate
                  // propagate to stopCellEditing.
                  try {
                    valid = _attr.validate(outValue);
                  } catch(InvalidObjException exception) {
                    valid = false;
                    validationError(outValue, new NumberFormatException("Value: " + outValue + ", not within specified range"), myModel);
                  }
                }
              } else {
                try {
                    valid = _attr.validate(outValue);
                    // The tooltip is cleared whenever validate returns without throwing, even when
                    // it returns false.
                    _myTable.setToolTipText("");
                } catch ( Exception e ) {
                  valid = false;
                  validationError(outValue, new NumberFormatException("Value: " + outValue + ", not within specified range"), myModel);
                }
              }
            }
        }
        // The errors have already been recorded, so the predicate is left without the new value.
        if (!valid) {
          return false;
        }
        clearCellError(outValue, myModel);
        ((ExpressionPredicate)op1).setValue(outValue);
        String val;
        val = ( (ExpressionPredicate)op1 ).formSQL();
        String attr = (String)_attr.getProperty("-1020");
        // An empty SQL text means the predicate is blank. The cell is then reset to an empty
        // String and its row's threshold entry is removed.
        if (val.length()>0) {
          PBasedTable ptblobj = myModel.getTable();
          
          // The SQL text is rewritten from attribute names to ids for the column being edited
          // before it is validated.
          val = myModel.convertNameToIdInPredicate( (PBased)ptblobj.getColumn(ec), val );
          try {
		  	ExpressionPredicate exp=((ExpressionPredicate)op1);    
			String strTmp=exp.rawValue();// empty if the user did not enter any value
			// A predicate with no typed value is reset to VALUE and written back, so the table
			// shows the normalised predicate.
			if(strTmp==null || strTmp.trim().length()==0){
				exp.setFunction("VALUE");
				_myTable.setValueAt(exp, er, ec);
			}
              // Checks the whole SQL text against the valid attribute list and the function
              // manager. Any exception from here on is reported as a validation error for this
              // cell.
              Expression.validate(BasicEditTableAdapter.getValidAttributes(), val, FunctorMgr.getManager());
              myModel.removeThresholdProperty(er, new Pair(attr,new Pair(new Integer(0),new String())));
              // Enumeration names are turned into their values before the converted value and the
              // SQL are stored in id form.
              String strTmp1= ExpressionHelper.tryToConvertEnumerationToValue(exp.attribute(),exp.value());
              exp.setConvertedValue(myModel.convertNameToIdInPredicate( (PBased)ptblobj.getColumn(ec),strTmp1 ));
			String convertedString=exp.SQL();
			if(convertedString.length()>0){
			  exp.setSQL(myModel.convertNameToIdInPredicate( (PBased)ptblobj.getColumn(ec), exp.SQL() ));
			}
          }
          catch (Exception e) {
              validationError(val, e, myModel);
              valid = false;
          }
        }
        else {
          myModel.removeThresholdProperty(er, new Pair(attr,new Pair(new Integer(0),new String(""))));
          _myTable.setValueAt("", er, ec);
        }
      }
      return valid;
    }
    
    /**
     * Removes the threshold property for the whole editing row; both arguments are ignored.
     */
    private void clearCellError(Object val, TableModelAdapter myModel) {
      String attr = (String)_attr.getProperty("-1020");
      int er = _myTable.getEditingRow();
      myModel.removeThresholdProperty(er);
    }
    
    /**
     * Marks the editing row with a pair of the attribute's -1020 property and the pair (90, val),
     * and shows the exception text as the table tooltip. val must be a String, or the cast fails.
     */
    private void validationError(Object val, Exception e, TableModelAdapter myModel) {
      String attr = (String)_attr.getProperty("-1020");
      int er = _myTable.getEditingRow();
      myModel.setThresholdProperty(er, new Pair(attr,new Pair(new Integer(90),new String((String)val))));
      _myTable.setToolTipText(e.toString());
    }

  //=====================================================================

  public boolean stopCellEditing()
  {
        boolean valid = true;

        // Any exception thrown during validation counts as invalid input.
        try{
          valid = validateCell();
        } catch (Exception ex) {
          valid = false;
        }
		// When validation fails, listeners are not told and false is returned, so JTable keeps the
		// editor open.
		if ( _myTable != null && valid )
		{
		  int i, sz = _cellEditListeners.size();
		  if ( sz > 0 )
		  {
			CellEditorListener	opi = null;
			// the index only advances once the listener at it has been notified,
			// so a listener that removes itself does not make the next one get skipped
			i = 0;
			while ( i < sz )
			{
			  CellEditorListener cp = (CellEditorListener) _cellEditListeners.elementAt(i);
			  // For listeners A, B: A is notified, then A is seen again at index 0 and skipped,
			  // then B is notified. A listener added twice in a row is therefore called once. A
			  // duplicate further down the list is called again.
			  if ( cp == opi )	// make sure if a duplicate listener is registered we don't call it twice
			  {
				i++;
				continue;
			  }
	  
			  opi = cp;
			  opi.editingStopped(new ChangeEvent(this));
			  // If a listener removed itself, the next listener has moved into index i and is
			  // notified on the next pass.
			  sz = _cellEditListeners.size();		// there may be fewer listeners now
			}
		  }
		}
		return valid;
  }

  //=====================================================================
 
  public boolean shouldSelectCell(EventObject event)
  {
	return true;		// just start editing
  }

  //=====================================================================
  
  public void cancelCellEditing()
  {
		// Listeners are notified even when no component has been created yet.
		int i, sz = _cellEditListeners.size();
		if ( sz > 0 )
		{
		  CellEditorListener opi = null;
		  // the index only advances once the listener at it has been notified
		  i = 0;
		  while ( i < sz )
		  {
	        // A listener that removes itself during notification leaves the next listener at index
	        // i, so no listener is skipped.
	        CellEditorListener cp = (CellEditorListener) _cellEditListeners.elementAt(i);
	        if ( cp == opi )	// make sure if a duplicate listener is registered we don't call it twice
	        {
			  i++;
			  continue;
	        }
  
	        opi = cp;
	        opi.editingCanceled(new ChangeEvent(this));
	        sz = _cellEditListeners.size();		// there may be fewer listeners now
		  }
		}
  }

  //=====================================================================
  
  public void addCellEditorListener(CellEditorListener l)
  {
	_cellEditListeners.addElement(l);
  }

  //=====================================================================
  
  public void removeCellEditorListener(CellEditorListener l)
  {
	_cellEditListeners.removeElement(l);
  }


  /**
   * A check box is always centred, whatever align is; only a composite receives the requested
   * alignment.
   */
  public void setHorizontalAlignment(int align)
  {
    if ( _ctrl != null ) {
      if ( _ctrl instanceof JCheckBox ) {
        ((JCheckBox)_ctrl).setHorizontalAlignment(SwingConstants.CENTER);
      }
      else if ( _ctrl instanceof PredicateCellComposite ) {
        ((PredicateCellComposite)_ctrl).setHorizontalAlignment(align);
      }
    }
  }

    /**
     * Filter mode makes validateCell accept row 0 unchecked, and makes isCellEditable apply the
     * write-only rule in place of the read-only rule.
     */
    public final void setIsFilter(boolean isFilter) {
        _isFilter = isFilter;
    }

    public final boolean getIsFilter() {
        return _isFilter;
    }
    
    /**
     * Does nothing until a component has been created; only the two known component kinds are
     * resized.
     */
    public void setBounds(Rectangle r){
      if ( _ctrl != null ){
        if (_ctrl instanceof JCheckBox){
            ((JCheckBox)_ctrl).setBounds(r);
        }else if (_ctrl instanceof PredicateCellComposite){
            ((PredicateCellComposite)_ctrl).setBounds(r);
        }
      }
    }
}
