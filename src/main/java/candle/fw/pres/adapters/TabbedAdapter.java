package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Context;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResID;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presentation adapter that shows each child adapter as a tab and keeps one toolbar per child,
 * exposing the selected child's toolbar as its own.
 */
public class TabbedAdapter extends candle.fw.pres.PresentationAdapter {

  static Unit unit = null;

  //GUI Objects
  private transient JTabbedPane tabbedPane;
  private transient JPanel basePane;
  private transient TabbedPaneChangeListener changeListener;
  private transient PresentationAdapter initialAdapter, currentAdapter, previousAdapter;
  private transient HashMap toolBars;
  private transient ToolBarAdapter adapterToolBar;

  public static TabbedAdapter make() {

    final Unit unit = null;

    return new TabbedAdapter();
  }

  /**
   * default constructor needed for prototyping
   */
  public TabbedAdapter() {
    final Unit unit = null;

    tabbedPane = new JTabbedPane();

    //include the base Tabbed Pane and any other GUI
    //pieces within the basePane
    basePane = new JPanel( new BorderLayout() );
    basePane.add( tabbedPane, BorderLayout.CENTER );
  }

  public Object getComponent() { return tabbedPane; }

  public Object getLayoutComponent() { return basePane; }

  public void addComponent(Adapter adapterToBeAdded) {

    final Unit unit = null;

    //save the initial adapter so it can be used if we need it later
    if(initialAdapter == null) 
      initialAdapter = (PresentationAdapter) adapterToBeAdded;

    //fit the new adapter into the gui
    ResourceGroup rg = adapterToBeAdded.getResourceGroup();

    //manage the associated toolbars
    if( toolBars == null) 
      toolBars = new HashMap(new IdenticalTo());
    ToolBarAdapter tba = null;
    if(adapterToBeAdded instanceof PresentationAdapter)
        tba =((PresentationAdapter)adapterToBeAdded).buildToolBar();
    if( tba != null )
    toolBars.add( adapterToBeAdded, tba);

    //get the name and icon of the adapter so we can use them as for display
    String name = (String)adapterToBeAdded.getProperty("-1022");
    if((name == null || name.length() == 0) && rg != null)
      name = rg.getText();

    //set the tooltip
    String tip = (String)adapterToBeAdded.getProperty("-1023");
    // Tooltip falls back from the property to the group's "_L" text, then to the tab name; a blank
    // tooltip also becomes the name.
    if(tip == null || tip.length() ==0)
      if( (rg== null)||(tip= rg.getText("_L")) == null)
             tip= name; 
    if(tip==null)
      tip = name;
    else
      if(tip!=null && tip.trim().length()==0)
        tip = name;

    
    // get the icon set in the smart tree if any. 
    
    Icon    icon = null; 
    Image   ico = null;
    // The icon property may be a String or a ResID; without it the resource group icon is used.
    Object iconIdentifier =  adapterToBeAdded.getProperty("-3000");
    if (iconIdentifier == null) {
	if (rg != null) 
	    icon = rg.getIcon(); // get the icon associated with the resource group.
    } else {
	if(iconIdentifier instanceof String) {
	    ico = ResImage.getImage((String)iconIdentifier);
	} else  {
	    ico = ResImage.getImage((ResID)iconIdentifier);
	}
	if (ico != null)
	    icon = new ImageIcon(ico);
    }
    
    Integer index = (Integer)
    ( (candle.fw.pres.PresentationAdapter)
	adapterToBeAdded ).getLayoutConstraints();

    if(index != null) {
      int i = index.intValue();

      // insertTab throws IndexOutOfBoundsException when the index is outside 0 to the tab count;
      // the tab is then appended at the end.
      try{
        tabbedPane.insertTab(name, 
	       icon == null ? (new ImageIcon(ResImage.getImage("BLANK"))): icon,

	       (Component)((candle.fw.pres.PresentationAdapter)
			       adapterToBeAdded).getLayoutComponent(),
	       tip,
	       i);
      }catch(Exception e){
        tabbedPane.addTab(name, 
	       icon == null ? (new ImageIcon(ResImage.getImage("BLANK"))): icon,

	       (Component)((candle.fw.pres.PresentationAdapter)
			       adapterToBeAdded).getLayoutComponent(),
	       tip);
      }
    } else {
      tabbedPane.addTab(name, 
	     icon == null ? (new ImageIcon(ResImage.getImage("BLANK"))): icon,

	     (Component)((candle.fw.pres.PresentationAdapter)
			     adapterToBeAdded).getLayoutComponent(),
	     tip);
    }


  }

  public void registerComponentListeners() {

    final Unit unit = null;

    super.registerComponentListeners();
    changeListener = new TabbedPaneChangeListener();
    tabbedPane.addChangeListener(changeListener);
  }

  public void deregisterComponentListeners() {

    final Unit unit = null;

    super.deregisterComponentListeners();
    // Guarded so it can run after cleanup or more than once.
    if(tabbedPane !=null && changeListener != null) {
      tabbedPane.removeChangeListener(changeListener);
      changeListener = null;
    }
  }


  /**
   * Update the icon of a child adapter and the tab placement. 
   * Updates the gui elements from the changed values in the current 
   * state of the adapter.
   */
  public void updateComponentFromState(){

    final Unit unit = null;

    MutablePBased state = getState();
    if (state != null) {
	// check for icon changes. 
	PBased sp = (PBased) state.getProperty("-4014");
	if (sp != null) {
	    PresentationAdapter adp = (PresentationAdapter) sp.getProperty("-4013");
	    Icon newIcon = (Icon)sp.getProperty("-3007");
	    if(adp!=null){
	      try{
                // Throws if the adapter has no tab; that is ignored so the tab placement below is
                // still updated.
                this.setIconForTab(adp,newIcon);
	      }catch(Exception ex){}
	    }
	    // Removed once handled so the same icon change is not applied again on the next update.
	    state.removeProperty("-4014");
	}
	
	// Update the tab placement. 
	int currentPlacement = tabbedPane.getTabPlacement();
	Number tabPlace = (Number) state.getProperty("-4300"); 
	// Placement is only set when it differs from the current one.
	if( tabPlace != null && tabPlace.intValue() != currentPlacement) {
	    tabbedPane.setTabPlacement(tabPlace.intValue()); 
	}
	
    }
  }

  public PBased getProperties() {

    final Unit unit = null;

    PBased p = super.getProperties();
    // These keys only pass transient notices through the state, so they are stripped from the
    // header before the properties are returned.
    MutablePBased headerP = (MutablePBased)p.getProperty("-1029");
    if(headerP != null) {
	headerP.removeProperty("-4301");
	headerP.removeProperty("-4014");
    }

    return p;
  }

  /**
   * @return ToolBarAdapter
   */
  public ToolBarAdapter buildToolBar() {

    final Unit unit = null;

    // This is the toolbar of the selected child, set when the selection changes; null before any
    // selection.
    return adapterToolBar;
  }

   /**
   * Deep clones this adapter and the child adapters it contains. Each cloned
   * child gets a newly generated name and ID from its context, and the clone
   * of the currently selected child is selected in the copy.
   *
   * @exception java.lang.CloneNotSupportedException if cloning of this adapter is not supported.
   */
  public Object cloneDeep() throws CloneNotSupportedException{

    final Unit unit = null;

    TabbedAdapter tbA = (TabbedAdapter)super.cloneDeep();
    if(tbA != null) {
      final Enumeration adapters = getAdapters();
      if(adapters != null) {
        Adapter origChild = null;
	Adapter selectedAdapterClone = null;
        while (adapters.hasMoreElements()) {
          try {
            Adapter oldAdapter = (Adapter)adapters.nextElement();
            Adapter newChild =
            (Adapter)oldAdapter.cloneDeep();
            newChild.setWorkspace(oldAdapter.getWorkspace());
            newChild.updateComponentFromModel();
            tbA.addAdapter(newChild );
            Context c = newChild.getContext();
            if (c != null) {
              newChild.putProperty("-1022", c.generateNewAdapterName(oldAdapter));
              newChild.putProperty("-1020", c.generateNewAdapterID(oldAdapter));
              c.addAdapter(newChild);
            }
	    // Compared by identity so the clone of the selected child is selected in the copy.
	    if(oldAdapter == currentAdapter) 
	      selectedAdapterClone = newChild;

          } catch (Exception ex) {

	    continue;}
        }
	if(selectedAdapterClone != null)
	  tbA.selectAdapter(selectedAdapterClone);

      }
    }
    return tbA;
  }


  /**
   * Free actual resources allocated or acquired by the instance of this class. Normally the ones required for
   * holding on to the state of the instance or the ones discovered through navigating the model graph structure
   * starting from this instance should not be freed and hence need not be freed in this method. Only the
   * resources acquired and actually needed only by the instance itself should be freed.
   */
  public void cleanup() {

    final Unit unit = null;

    // Children are removed while tabbedPane is still set; the fields are cleared after.
    removeAndEndAllAdapters();
    super.cleanup();
    if( toolBars != null) 
      toolBars.clear();
    if( basePane != null)
      basePane.removeAll();
    if(adapterToolBar != null)
      adapterToolBar.cleanup();

    toolBars = null;
    tabbedPane = null;
    changeListener = null;
    currentAdapter = null;
    initialAdapter = null;
    adapterToolBar = null;
    basePane = null;
  }

  /**
   *  Select the adapter ( or move it into an active, visible state ). 
   *
   */

  public void selectAdapter(Adapter a){

    final Unit unit = null;

    if(a == null)
      throw new IllegalArgumentException();
    tabbedPane.setSelectedComponent(
	(Component)((PresentationAdapter)a).getLayoutComponent());
  }

    /** 
      * Remove an Adapter from the tabbed pane.
      */
    public void removeComponent(Adapter a) {

      final Unit unit = null;

     int index = tabbedPane.indexOfComponent(
	(Component)a.getLayoutComponent());

       // Falls back to the adapter's own component when its layout component is not a tab.
       if (index == -1) {
          index = tabbedPane.indexOfComponent((Component)a.getComponent());   
      }
      tabbedPane.remove(index);

      if( toolBars != null)
	toolBars.remove(a);
    }


  /**
   * Method used to request that the closeable adapter 
   * kept in this container adapter be closed. 
   */
  public boolean closeAdapter(){

    final Unit unit = null;

    // With one tab or none, nothing is removed and the result is just whether this is a navigator.
    boolean success = isNavigator();

    if (tabbedPane.getTabCount() > 1){
      int curTab = tabbedPane.getSelectedIndex();
      // Selects the tab to the left of the closed one, or tab 0 when closing the first; closing
      // tab 3 selects tab 2.
      int newTab = curTab > 0 ? (curTab - 1):  0;
      Adapter curAda =
        getAdapter(
        tabbedPane.getComponentAt(
        tabbedPane.getSelectedIndex()));
      if( curAda != null) {
	removeAdapter(curAda);
      	if( toolBars != null) 
	  toolBars.remove(curAda);
      }

      // Closing tab 0 keeps index 0, so the selection index does not move and the listener is
      // called directly to pick up the adapter now at tab 0.
      if(curTab == newTab) {
	if(changeListener != null)
          changeListener.stateChanged(
	  new javax.swing.event.ChangeEvent(tabbedPane));
      } else {
        tabbedPane.setSelectedIndex(newTab);
      }
      success = true;
    }
    return success;
  }

 /** Set the icon for the adapter shown in the tab.
   * <p>
   * @throws IllegalArgumentException if the adapter is null or is not
   *   shown in a tab.
   * 
   */
  public void setIconForTab(PresentationAdapter a, Icon ico){

    final Unit unit = null;

    if(a == null)
      throw new IllegalArgumentException();
    int i = tabbedPane.indexOfComponent(
	(Component)a.getLayoutComponent());
    if(i == -1) {
      i = tabbedPane.indexOfComponent((Component)a.getComponent());
      if(i == -1) 
        throw new IllegalArgumentException();
    } 
    tabbedPane.setIconAt(i, ico);
  }

  /**
   * Used to indicate whether the action
   * with the specified identifier should be enabled in the GUI.
   * The close action is disabled for a navigator showing
   * at most one tab.
   */
  public boolean shouldActionBeEnabled(int actionID){

    boolean bRet = true;
    if( actionID == 1010 && isNavigator() &&
	tabbedPane.getTabCount() <= 1) 
        bRet = false;
    return bRet;
  }

  public void enableNonSelectedTabs( boolean enabled ){

    final Unit unit = null;

    if( tabbedPane != null ){
      // With no selection (-1), every tab is changed.
      int selIndex = tabbedPane.getSelectedIndex();
      int tabCount = tabbedPane.getTabCount();
      for( int i = 0 ; i < tabCount ; i++ ){
        if( i != selIndex ){
          tabbedPane.setEnabledAt( i, enabled );
        }
      }
    }
  } 
  protected boolean incrementAndTestRogueMouseClickCount(){

    final Unit unit = null;

    boolean bRet = false;
    // take care of workspace switch...
    if( ! CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext()) ){
      bRet = super.incrementAndTestRogueMouseClickCount();
    }
    return bRet;
  }

  // class that helps you change adapters.
  class TabbedPaneChangeListener implements ChangeListener {
	// This method is called whenever the selected tab changes

    public void stateChanged(ChangeEvent evt) {
      final Unit unit = null;

      int numTabs;
      numTabs = tabbedPane.getTabCount();
      if (numTabs > 0) {
        int index;
        index = tabbedPane.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected.
        if(index>=0 && index < numTabs){
          previousAdapter = currentAdapter;
          Component c = tabbedPane.getComponentAt(index);
          // Adapter shown in that tab.
          currentAdapter = (PresentationAdapter)(getAdapter(c));
          if(currentAdapter == null) {
            currentAdapter = initialAdapter; 
          }
          // The previous adapter is deactivated before the new one is activated.
          if (previousAdapter != null)
            previousAdapter.deactivate();
            if (currentAdapter != null) {
              try {
                // The finally block clears busy even if activation throws; such exceptions are
                // dropped.
                UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true, false); // set to busy
                if( toolBars != null)  //manage the associated button bars.
                  adapterToolBar = (ToolBarAdapter)toolBars.get(currentAdapter);
                // During a workspace switch the toolbar still follows the selection but the
                // adapter is not activated.
                if (!CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext())) {
                  currentAdapter.activate();
                }
              } catch (Exception e) {
              } finally{
                UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true, false);// clear the busy.
		// set the current adapter as the property for state tree listeners. 
		getState().putProperty("-4301",currentAdapter);
		// The property is removed right after it is set, so it never stays in the state or ends up
		// in saved properties.
		getState().removeProperty("-4301");
	      }
            }
        }
      }
    }
  } 
}
