/*
 * A composite that shows string properties as key/value rows in a two-column table, where only the
 * value cell can be edited in place. Values live in an insertion-ordered map that the content
 * provider reads again on every refresh, so each change to the map is followed by a refresh. Edits
 * go back into that map, and then each registered modify listener is called with a null event. A
 * property can be locked with a message; trying to edit it shows that message, and a background
 * thread later clears it on the UI thread.
 */
package oracle.eclipse.tools.common.ui.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.ui.util.SwtUtil;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class PropertyTable extends Composite
{
    private TableViewer                table;
    private IMessageDisplay            msgdisplay        = null;
    private MessageResetter            msgresetter       = null;
    /**
     * Rows appear in the order keys were first added. Putting an existing key again changes its
     * value but keeps its row position.
     */
    private Map<String, String>        properties        = new LinkedHashMap<String, String>();
    /**
     * A key present here marks its value cell as locked, and the mapped string is the message
     * shown when someone tries to edit it.
     */
    private Map<String, String>        nonModifiableMsgs = new HashMap<String, String>();
    private List<ModifyListener>       listeners         = new ArrayList<ModifyListener>();
    
    public PropertyTable(final Composite parent)
    {
        super(parent, SWT.NONE);
        
        final GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);
        
        this.table = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
        this.table.getTable().setLayoutData(SwtUtil.gdfill());
        this.table.getTable().setHeaderVisible(false);
        this.table.getTable().setLinesVisible(true);
        // These names are the property strings that CellModifier receives, so they must match the
        // "value" checks below.
        this.table.setColumnProperties(new String[] {"key", "value"});
        // Both columns get a text editor, but canModify only ever allows the "value" column.
        this.table.setCellEditors(new CellEditor[] {new TextCellEditor(this.table.getTable()), new TextCellEditor(this.table.getTable())});
        this.table.setCellModifier(new CellModifier());
        
        TableColumn column = new TableColumn(this.table.getTable(), SWT.LEFT);
        column.setWidth(150);
        column.setResizable(false);
        
        column = new TableColumn(this.table.getTable(), SWT.LEFT);
        column.setWidth(200);
        
        final IStructuredContentProvider tableContentProvider = new IStructuredContentProvider()
        {
            public Object[] getElements(final Object element)
            {
                final Map<String, String> props = PropertyTable.this.properties;
                // The content provider ignores the viewer input and returns the live map entries.
                // CellModifier later casts row data back to Map.Entry to find the key.
                return props.entrySet().toArray(new Map.Entry[props.size()]);
            }
            
            public void dispose()
            {
            }
            
            public void inputChanged(final Viewer viewer, final Object o, final Object o1)
            {
            }
        };
        this.table.setContentProvider(tableContentProvider);
        
        final ITableLabelProvider tableLabelProvider = new ITableLabelProvider()
        {
            public String getColumnText(final Object element, final int col)
            {
                final Map.Entry entry = (Map.Entry)element;
                final String key = (String)entry.getKey();
                final String value = (String)entry.getValue();
                
                switch (col)
                {
                    case 0:
                        return key;
                    case 1:
                        return value;
                    default:
                        // Only two columns are created, so any other index means the column setup
                        // and this provider no longer agree.
                        throw new IllegalStateException();
                }
            }
            
            public Image getColumnImage(final Object o, final int i)
            {
                return null;
            }
            
            public boolean isLabelProperty(final Object obj, final String property)
            {
                return false;
            }
            
            public void addListener(final ILabelProviderListener listener)
            {
            }
            
            public void removeListener(final ILabelProviderListener listener)
            {
            }
            
            public void dispose()
            {
            }
        };
        this.table.setLabelProvider(tableLabelProvider);
        
        // The content provider never reads this input. It only gives the viewer a non-null input
        // so that it fills the table.
        this.table.setInput(5);
    }
    
    public void defineProperty(final String name)
    {
        // Defining a property that already exists resets its value to the empty string.
        this.properties.put(name, "");
        this.table.refresh();
    }
    
    public String getProperty(final String name)
    {
        // The name must already have been defined or set; otherwise get returns null and trim
        // throws. The value is trimmed, and a blank value comes back as null, so "  a " gives "a"
        // and "   " gives null.
        final String value = this.properties.get(name).trim();
        
        if (value.length() == 0)
        {
            return null;
        }
        
        return value;
    }
    
    public void setProperty(final String name, final String value)
    {
        // A null value is stored as "", so getProperty returns null for it again.
        this.properties.put(name, (value == null) ? "" : value);
        this.table.refresh();
    }
    
    public void setModifiable(final String property, final boolean modifiable, final String nonModifiableMsg)
    {
        if (modifiable)
        {
            this.nonModifiableMsgs.remove(property);
        }
        else
        {
            // Locking with a null message leaves the row editable, because canModify treats a null
            // lookup as unlocked.
            this.nonModifiableMsgs.put(property, nonModifiableMsg);
        }
    }
    
    public void setMessageDisplay(final IMessageDisplay msgdisplay)
    {
        // This may be called at most once; a second call throws, so only one reset thread is ever
        // started per table.
        if (this.msgdisplay != null)
        {
            throw new IllegalStateException();
        }
        
        this.msgdisplay = msgdisplay;
        this.msgresetter = new MessageResetter();
        // Disposing the composite stops the reset thread so it does not outlive the widget.
        this.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(final DisposeEvent event)
            {
                PropertyTable.this.msgresetter.dispose();
            }
        });
    }
    
    public void addModifyListener(final ModifyListener listener)
    {
        this.listeners.add(listener);
    }
    
    public void clearSelection()
    {
        this.table.setSelection(new StructuredSelection());
    }
    
    private void notifyListeners()
    {
        for (final ModifyListener listener : this.listeners)
        {
            // Listeners get a null event, so they must read the new values through getProperty
            // rather than from the event.
            listener.modifyText(null);
        }
    }
    
    @Override
    protected void finalize()
    {
        if (this.msgresetter != null)
        {
            // This also stops the reset thread when the object is collected without being
            // disposed.
            this.msgresetter.dispose();
        }
    }
    
    /**
     * The thread starts in its constructor and then sleeps until schedule or dispose interrupts
     * it.
     */
    private final class MessageResetter extends Thread
    {
        private boolean running = true;
        private int     delay   = 0;
        
        public MessageResetter()
        {
            this.start();
        }
        
        /**
         * Setting the delay and then interrupting either wakes the wait or cuts short a running
         * sleep, so each call restarts the countdown.
         */
        public synchronized void schedule(final int delay)
        {
            this.delay = delay;
            this.interrupt();
        }
        
        public void dispose()
        {
            this.running = false;
            this.interrupt();
        }
        
        @Override
        public void run()
        {
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    PropertyTable.this.msgdisplay.clearMessage();
                }
            };
            
            while (this.running)
            {
                synchronized (this)
                {
                    try
                    {
                        // The thread waits here until it is interrupted; there is no notify, so
                        // schedule and dispose are the only ways to wake it.
                        this.wait();
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
                
                // Each pass takes the pending delay and zeros it, and a schedule call during the
                // sleep supplies a new one. For example, schedule(3000) at 0 ms and again at 1000
                // ms makes the clear happen near 4000 ms.
                while (this.delay != 0)
                {
                    int d;
                    synchronized (this)
                    {
                        d = this.delay;
                        this.delay = 0;
                    }
                    
                    try
                    {
                        Thread.sleep(d);
                    }
                    catch (InterruptedException ex2)
                    {
                    }
                }
                // After dispose the delay is usually zero and running is false, so nothing is
                // posted and the outer loop ends.
                if (this.running)
                {
                    // SWT widgets may only be touched on the UI thread, so the clear is posted
                    // through asyncExec instead of run here.
                    Display.getDefault().asyncExec(r);
                }
            }
        }
    }
    
    private class CellModifier implements ICellModifier
    {
        /**
         * Any shown message is cleared first. The key column is never editable, and a locked value
         * shows its message and schedules a clear after 3000 ms.
         */
        public boolean canModify(final Object element, final String property)
        {
            if (PropertyTable.this.msgdisplay != null)
            {
                PropertyTable.this.msgdisplay.clearMessage();
            }

            if (property.equals("value"))
            {
                final Map.Entry entry = (Map.Entry)element;
                final String msg = PropertyTable.this.nonModifiableMsgs.get(entry.getKey());
                
                if (msg == null)
                {
                    return true;
                }
                if (PropertyTable.this.msgdisplay != null)
                {
                    PropertyTable.this.msgdisplay.displayMessage(msg);
                    PropertyTable.this.msgresetter.schedule(3000);
                }
            }
            
            return false;
        }
        
        @SuppressWarnings("unchecked")
		public Object getValue(final Object element, final String property)
        {
            if (property.equals("value"))
            {
                final Map.Entry entry = (Map.Entry)element;
                // The entry's current value becomes the text shown in the cell editor.
                return entry.getValue();
            }
            
            throw new IllegalStateException();
        }
        
        @SuppressWarnings("unchecked")
        public void modify(final Object element, final String property, final Object value)
        {
            if (property.equals("value"))
            {
                // JFace passes the TableItem here, not the element as in canModify and getValue,
                // so the entry is read from the item's data.
                final Map.Entry entry = (Map.Entry)((TableItem)element).getData();
                final String key = (String)entry.getKey();
                // The text cell editor supplies a String, which replaces the map value before the
                // refresh and the listener calls.
                PropertyTable.this.properties.put(key, (String)value);
                PropertyTable.this.table.refresh();
                PropertyTable.this.notifyListeners();
                return;
            }
            
            throw new IllegalStateException();
        }
    }
    
    /**
     * The table uses this interface to show and clear the locked-property messages.
     */
    public interface IMessageDisplay
    {
        void displayMessage(String message);
        
        void clearMessage();
    }
}
