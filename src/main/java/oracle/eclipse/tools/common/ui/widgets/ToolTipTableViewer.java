package oracle.eclipse.tools.common.ui.widgets;

import oracle.eclipse.tools.common.ui.util.ThreadUtil;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Extension of JFace TableViewer that supports context-specific tool tips
 * for the cell under the mouse cursor.  Tables in which the number of columns
 * can vary based on their input cannot use a static tool tip.  Tool tips also
 * can be used to show the full text contents of a cell.  Clicking on the tip
 * text will cause the containing item to be selected and the selection event 
 * notified.
 */
public class ToolTipTableViewer extends TableViewer
{
    private static final String TOOLTIP_ITEM_LINK = "_TABLEITEM"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    public static final String WIDGET_NAME_TOOLTIPSHELL = "ToolTipTableViewer.ToolTipShell";

    /**
	 * Listener for the table used to manage the tool tip display.
	 */
	private final TableListener _tableListener;
    /**
     * Supplies the tool tip text for a given value/column
     */
    private IToolTipProvider _provider;
    
    /**
     * Create the viewer.
     * @param table Required.
     * @param provider - Required to supply the context-specific tip text.
     */
    public ToolTipTableViewer(final Table table, final IToolTipProvider provider)
    {
        super(table);
        
        assert provider != null;

        _provider = provider;

        // Because Table defaults to use its own tool tip processing, we turn it off by
		// simply setting the tool tip text to zero-length.
		table.setToolTipText(""); //$NON-NLS-1$
		
		// Set listeners on the table
		_tableListener = new TableListener();
		// Dispose and KeyDown close any open tip. MouseMove and MouseHover drive hiding and
		// showing it.
		table.addListener(SWT.Dispose, _tableListener);
		table.addListener(SWT.KeyDown, _tableListener);
		table.addListener(SWT.MouseMove, _tableListener);
		table.addListener(SWT.MouseHover, _tableListener);
	}
    
    /**
     * Method to force tool tip closing.  Invoke when owner of this tool tip provides
     * some external way to close the tool tip.
     */
    public void closeToolTipShell()
    {
        // SWT widgets may only be touched on the UI thread, so the close is routed there when
        // called from another thread.
        ThreadUtil.ensureRunOnUIThread
        (
            new Runnable()
            {
                public void run()
                {
                    _tableListener.closeShell();
                }
            }
        );
    }

	/**
	 * Listener for the tip label.  As long as this label is visible, the
	 * column value is completely visible.  Clicking on the label will select
	 * the {@link org.eclipse.swt.widgets.Table table} item and notify the
	 * selection listeners so that the item can be processed.
	 */
	private class LabelListener implements Listener
	{
		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(final Event event)
		{
			final Label label = (Label)event.widget;
			final Shell shell = label.getShell();
			final Table table = ToolTipTableViewer.this.getTable();
			
			switch (event.type)
			{
				case SWT.MouseDown:
				{
					final Event e = new Event();
					e.item = (TableItem)label.getData(ToolTipTableViewer.TOOLTIP_ITEM_LINK);
					
					// Select the item the tip belongs to
					table.setSelection(new TableItem[] {(TableItem)e.item});
					
					// Fire selection event
					table.notifyListeners(SWT.Selection, e);
				}
					
				// There is no break above, so after the selection event fires, MouseDown continues
				// here and the tip shell is disposed.
				case SWT.MouseExit:
				{
					shell.dispose();
					break;
				}

				default:
					break;
			}
		}
	}
	
	private class TableListener implements Listener
	{
		private Shell _toolTipShell = null;
		private Label _toolTipLabel = null;
		private TableItem _currentItem = null;
		/**
		 * The column index is fixed when the hover happens. MouseMove uses it with _currentItem to
		 * test whether the cursor has left the cell.
		 */
		private int _currentColumn = 0;
		
        /**
         * Leaves _currentColumn unchanged, since it is only read while _currentItem is set.
         */
        private void closeShell()
        {
            if (_toolTipShell != null)
            {
                _toolTipShell.dispose();
                _toolTipShell = null;
                _toolTipLabel = null;
                _currentItem = null;
            }
        }
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(final Event event)
		{
			final Table table = getTable();
			switch (event.type)
			{
				case SWT.KeyDown:
				case SWT.MouseDown:
                case SWT.Dispose:
				{
					if (_toolTipShell != null)
						closeShell();
                    break;
				}
				
                case SWT.MouseMove:
                {
                    // MouseExit does not always fire, so we mimic it by checking
                    // every MouseMove to see if the cursor is outside the bounds of
                    // the current table cell.  If it is, we close the tool tip.
                    if (_toolTipShell != null && !_toolTipShell.isDisposed())
                    {
                        if (_currentItem == null || _currentItem.isDisposed())
                            closeShell();
                        else
                        {
                            final Rectangle rect = _currentItem.getBounds(_currentColumn);
                            if (!rect.contains(event.x, event.y))
                                closeShell();
                        }
                    }
                    break;
                }

				case SWT.MouseHover:
				{
					// We want to position the tip label just below the point 
					// where the mouse is hovering, then make it visible.
					
					// Determine what item is under the cursor
					_currentItem = table.getItem(new Point(event.x, event.y));
					
					// If there's an item there, attempt getting the column value
					if (_currentItem != null)
					{
						// Only one tip shell exists at a time; the previous one is discarded
						// before the next is built.
						if (_toolTipShell != null && !_toolTipShell.isDisposed())
							_toolTipShell.dispose();

						_toolTipShell = new Shell(table.getDisplay(), SWT.ON_TOP | SWT.TOOL);
						final FillLayout fillLayout = new FillLayout();
						_toolTipShell.setLayout(fillLayout);
					
					    // Tags the shell with a fixed value under the "name" key so the tip shell
					    // can be identified by that data.
					    _toolTipShell.setData(ToolTipTableViewer.NAME, ToolTipTableViewer.WIDGET_NAME_TOOLTIPSHELL);
                        
						final Display tableDisplay = table.getDisplay();
						
						_toolTipLabel = new Label(_toolTipShell, SWT.NONE);
						final Color infoForeground = tableDisplay.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
						_toolTipLabel.setForeground(infoForeground);
						final Color infoBackground = tableDisplay.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
						_toolTipLabel.setBackground(infoBackground);
						// Links the label to its row so LabelListener can select that item when
						// the tip is clicked.
						_toolTipLabel.setData(ToolTipTableViewer.TOOLTIP_ITEM_LINK, _currentItem);

						// Get the column that the mouse is over. We must consider the
						// scrollbar offset in this calculation.  If the scrollbar
						// is disabled, table.getHorizontalBar().getSelection() will
						// return zero, so we can ignore this value.
						final ScrollBar hBar = table.getHorizontalBar();
						final int hOffset = hBar.getSelection();
						final int tableRelativeX = event.x + hOffset;
						
						int columnNumber = 0;
						int nextMin = 0;
						for (final TableColumn nextCol: table.getColumns())
						{
							final int nextMax = nextMin + nextCol.getWidth();
							// The comparison is strict, so a point exactly on a column's right
							// edge counts as that column. With widths 150 and 200 and hOffset 0, x
							// 160 gives column 1 and x 150 gives column 0. Past the last column,
							// the index equals the column count.
							if (nextMax < tableRelativeX)
							{
								nextMin = nextMax;
								columnNumber++;
							}
							else
								// Found it
								break;
						}

						_currentColumn = columnNumber;
						final Object data = _currentItem.getData();
                        // The provider gets the row's element and the computed index, which may be
                        // one past the last column.
                        String toolTipText = _provider.getToolTipText(data, columnNumber);
						_toolTipLabel.setText(toolTipText);
						final LabelListener labelListener = new LabelListener();
						_toolTipLabel.addListener (SWT.MouseExit, labelListener);
						_toolTipLabel.addListener (SWT.MouseDown, labelListener);

						// Convert mouse event location to screen location and shift below it
						final Point size = _toolTipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						final Point pt = table.toDisplay(event.x, event.y);
						// The shell is sized to fit the label text and placed 14 pixels right of
						// and below the cursor, in screen coordinates.
						_toolTipShell.setBounds(pt.x + 14, pt.y + 14, size.x, size.y);
						_toolTipShell.setVisible(true);
					}
					
					break;
				}

				default:
					break;
			}
		}
	}
}
