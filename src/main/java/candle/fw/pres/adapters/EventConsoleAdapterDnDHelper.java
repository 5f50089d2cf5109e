package candle.fw.pres.adapters;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

/**
 * Makes the event console a drag source: a drag started on an event row carries
 * the row's event entry (a PBasedModel, see EventConsoleAdapter.createEventEntry)
 * inside this program.
 */
public class EventConsoleAdapterDnDHelper implements DragGestureListener
{
  /**
   * @param dropTarget true if the console takes drops (with dropActions); it takes none
   * @param dragSource true if rows can be dragged from the console, with dragActions
   */
  public EventConsoleAdapterDnDHelper(EventConsoleAdapter adapter,
                                      boolean dropTarget,
                                      int dropActions,
                                      boolean dragSource,
                                      int dragActions)
  {
    this.adapter = adapter;

    // Drags are recognised on the adapter's component, with the given actions.
    if(dragSource)
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
        (Component)adapter.getComponent(), dragActions, this);
  }

  public void dragGestureRecognized(DragGestureEvent dge)
  {
    Point origin = dge.getDragOrigin();
    // A drag that starts where there is no entry starts nothing.
    Object entry = adapter.getObjectUnderMouse(origin.x, origin.y);

    if(entry != null)
      dge.startDrag(DragSource.DefaultLinkDrop, new EntryTransferable(entry));
  }

  private static class EntryTransferable implements Transferable
  {
    EntryTransferable(Object entry)
    {
      this.entry = entry;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[] { ENTRY_FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return ENTRY_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
      // Only ENTRY_FLAVOR is given out; any other flavor throws.
      if(!isDataFlavorSupported(flavor))
        throw new UnsupportedFlavorException(flavor);
      return entry;
    }

    private Object entry;
  }

  /**
   * A JVM-local flavor hands over the entry object itself, and only within this program; other
   * programs cannot take it.
   */
  private static final DataFlavor ENTRY_FLAVOR =
    new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=candle.fw.model.PBasedModel", "Event");

  private EventConsoleAdapter adapter;
}
