/*
 * Builds a modal two-list "shuttle" chooser: items move between an available table on the left and
 * a selected table on the right, and the selected table can optionally be reordered. The caller
 * configures inputs, providers, label texts and the two feature flags before the dialog area is
 * created; createDialogArea then builds the columns, attaches the prebuilt listeners and sets the
 * initial button states. The one mutable model is the _selectedItems list, which is the selected
 * table's input and the dialog result. The available list is never stored separately; it is always
 * recomputed as all items minus the selected ones. After each move or reorder, the viewer input,
 * the dialog result and the button enablement are brought back in line with that list.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A list shuttle dialog where user selects one or more items from an available item list and adds them
 * to a selected item list. This dialog also allows users to change the ordering of the selected items.
 * <p>
 * The availble items list content and label providers must be specified by the user through {@link #setAvailableItemsContentProvider(IStructuredContentProvider)}
 * and {@link #setAvailableItemsLabelProvider(ILabelProvider)} respectively.
 * </p>
 * <p>
 * The selected items list content and label providers must be specified by the user through {@link #setSelectedItemsContentProvider(IStructuredContentProvider)}
 * and {@link #setSelectedItemsLabelProvider(ILabelProvider)} respectively.
 * </p>
 */
public class ListShuttleDialog<T> extends SelectionDialog
{
    /**
     * Shared by all instances; it supplies the default table captions and every button tooltip by
     * resource key.
     */
    private static final ResourceLoader _resourceLoader = 
        new ResourceLoader(ListShuttleDialog.class);

    /**
     * When set this will allow ordering of selected items in the list.
     */
    private boolean _orderSelectedItems = true;
    
    /**
     * Read only while building the dialog area. When false, the move-all buttons, their spacer and
     * their listeners are never created, and every later use of those buttons is guarded by this
     * same flag.
     */
    private boolean _allowMoveAllItems = true;
    
    private String _availableItemsLabelText;
    private String _selectedItemsLabelText;
    private TableViewer _availableItemsViewer;
    private TableViewer _selectedItemsViewer;
    /**
     * Holds an unmodifiable view of whatever list the caller passed, so it is the full universe of
     * choices; the available table always shows this minus _selectedItems.
     */
    private List<T> _allItems;
    /**
     * Single source of truth for the chosen items and their order. The selected viewer,
     * getSelectedItems and the dialog result all read this same list, so every handler mutates it
     * in place rather than replacing it.
     */
    private final LinkedList<T> _selectedItems = new LinkedList<T>();
    private IStructuredContentProvider _availableItemsContentProvider; 
    private ILabelProvider _availableItemsLabelProvider;
    private IStructuredContentProvider _selectedItemsContentProvider; 
    private ILabelProvider _selectedItemsLabelProvider;
    private Button _rightBtn;
    private Button _leftBtn;
    private Button _rightAllBtn;
    private Button _leftAllBtn;
    private Button _upBtn;
    private Button _downBtn;
    private Button _topBtn;
    private Button _bottomBtn;
    /**
     * These listener fields are filled once by createListeners during construction, before any
     * widget exists, and are attached in addListeners once the widgets are built. The selection
     * listeners are kept as fields so each can be detached and reattached around programmatic
     * deselection.
     */
    private ISelectionChangedListener _availabeItemsSelectionListener;
    private ISelectionChangedListener _selectedItemsSelectionListener;
    private SelectionListener _rightBtnSelectionListener;
    private SelectionListener _leftBtnSelectionListener;
    private SelectionListener _rightAllBtnSelectionListener;
    private SelectionListener _leftAllBtnSelectionListener;
    private SelectionListener _upBtnSelectionListener;
    private SelectionListener _downBtnSelectionListener;
    private SelectionListener _topBtnSelectionListener;
    private SelectionListener _bottomBtnSelectionListener;
    private IDoubleClickListener _availabeItemsDoubleClickListener;
    private IDoubleClickListener _selectedItemsDoubleClickListener;
    
    /**
     * Creates a list shuttle dialog instance.
     * 
     * @param parentShell the parent shell
     */
    public ListShuttleDialog(final Shell parentShell)
    {
        // The superclass must be constructed first; init then only loads strings and builds
        // listener objects, which touch no widgets until events fire.
        super(parentShell);
        
        init();
    }
    
    private void init()
    {
        // Default captions loaded from the resource bundle; the setters below can override them,
        // but only before the dialog area is created.
        _availableItemsLabelText = _resourceLoader.resource("availableItemsLabel");
        _selectedItemsLabelText = _resourceLoader.resource("selectedItemsLabel");
        
        createListeners();
    }
    
    protected String getAvailableItemsLabelText() 
    {
        return _availableItemsLabelText;
    }
    
    /**
     * Takes effect only if called before the dialog is opened, because the caption is read once
     * when the available-items column is built.
     */
    public void setAvailableItemsLabelText(final String text)
    {
        _availableItemsLabelText = text;
    }
    
    protected String getSelectedItemsLabelText() 
    {
        return _selectedItemsLabelText;
    }

    /**
     * Same timing rule as the available caption: the text is copied into the label only when the
     * selected-items column is created.
     */
    public void setSelectedItemsLabelText(final String text)
    {
        _selectedItemsLabelText = text;
    }

    /**
     * Allow user to order the selected items in the list. By default, this is enabled.
     * 
     * @param orderSelected
     */
    public void setOrderSelectedItems(final boolean orderSelected)
    {
        // Changes the grid from 3 to 4 columns and decides whether the ordering buttons exist, so
        // it must be called before the dialog is opened.
        _orderSelectedItems = orderSelected;
    }
    
    /**
     * Allow user to move all items (either selected or unselected) between the lists.
     * 
     * @param allowMoveAll
     */
    public void setAllowMoveAllItems(final boolean allowMoveAll)
    {
        // Like the ordering flag, this is consulted only when the dialog area and listeners are
        // set up, so setting it later has no effect.
        _allowMoveAllItems = allowMoveAll;
    }
    
    /**
     * Sets the items that will be available for the user to select.
     * 
     * @param input list of items that will be available in the 'Available Items' list.
     */
    public void setAllItemsInput(final List<? extends T> input)
    {
        // Must be called before the dialog is opened, since getAvailableItems copies _allItems
        // when the available table is first filled.
        _allItems = Collections.unmodifiableList(input);
    }

    /**
     * Applied only when the available table is created; if it is left null the viewer gets no
     * content provider from this class.
     */
    public void setAvailableItemsContentProvider(final IStructuredContentProvider sp)
    {
        _availableItemsContentProvider = sp;
    }

    public void setAvailableItemsLabelProvider(final ILabelProvider lp)
    {
        _availableItemsLabelProvider = lp;
    }

    /**
     * Sets the list of pre selected items.
     * 
     * @param input list of items that will be pre loaded in the 'Selected Items' list.
     */
    public void setInitiallySelectedItemsInput(final List<? extends T> input)
    {
        // Replaces the contents of the existing list rather than the list itself, so references
        // already handed out (viewer input, getSelectedItems views) keep pointing at the same
        // object.
        _selectedItems.clear();
        _selectedItems.addAll(input);
    }
    
    /**
     * Returns a read-only view of the live list, so it reflects any moves or reorders made after
     * the call.
     */
    public List<T> getSelectedItems()
    {
        return Collections.unmodifiableList(_selectedItems);
    }
    
    /**
     * Computed fresh on each call: e.g. all items [A,B,C,D] with selected [C,A] gives [B,D], in
     * the order of the full list. removeAll matches by equals, so every copy of a selected value
     * is dropped.
     */
    public List<T> getAvailableItems()
    {
    	final List<T> newList = new LinkedList<T>( _allItems );
    	newList.removeAll( _selectedItems );
    	
    	return Collections.unmodifiableList( newList );
    }

    public void setSelectedItemsContentProvider(final IStructuredContentProvider sp)
    {
        _selectedItemsContentProvider = sp;
    }

    public void setSelectedItemsLabelProvider(final ILabelProvider lp)
    {
        _selectedItemsLabelProvider = lp;
    }

    /**
     * Builds the shuttle layout after the superclass supplies the dialog-area composite. The order
     * of steps matters: widgets first, then listeners, then enablement, because the last two
     * dereference the buttons and viewers.
     */
    @Override
    protected Control createDialogArea(final Composite container)
    {
        final Composite parent = (Composite) super.createDialogArea(container);
        // One grid column per child composite: available, move buttons, selected, and optionally
        // the ordering buttons.
        final GridLayout layout = new GridLayout(_orderSelectedItems? 4 : 3, false);
        parent.setLayout(layout);
        
        // Creation order fixes the left-to-right placement, because GridLayout fills its cells in
        // the order children are added.
        this.createAvailableItemsComposite(parent);
        this.createMoveItemsButtonComposite(parent);
        this.createSelectedItemsComposite(parent);
        
        if(_orderSelectedItems)
        {
            this.createOrderSelectedItemsButtonComposite(parent);
        }
        
        // Lets the dialog area grow with the shell while keeping at least 520 by 280 pixels, so
        // both tables stay usable in a small window.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.minimumHeight = 280;
        data.minimumWidth = 520;
        parent.setLayoutData(data);
        
        // addListeners must come after all column builders, because it attaches to buttons and
        // viewers those builders create.
        this.addListeners();
        // No row is selected yet, so this leaves only the move-all buttons possibly enabled,
        // depending on whether each list has content.
        this.resetButtonEnablement();
        
        return parent;
    }
    
    private void createAvailableItemsComposite(final Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        composite.setLayout(layout);
        
        final Label availableItemsLabel = new Label(composite, SWT.LEFT);
        availableItemsLabel.setText(this.getAvailableItemsLabelText());
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        availableItemsLabel.setLayoutData(data);
        
        // The content and label providers are applied only if they were set beforehand; the viewer
        // is then filled with the computed available list.
        _availableItemsViewer = new TableViewer(composite);
        
        if(_availableItemsContentProvider != null)
        {
            _availableItemsViewer.setContentProvider(_availableItemsContentProvider);
        }
        
        if(_availableItemsLabelProvider != null)
        {
            _availableItemsViewer.setLabelProvider(_availableItemsLabelProvider);
        }
        
        // The input is a fresh unmodifiable list; later moves replace it with a newly computed
        // list rather than changing this one.
        _availableItemsViewer.setInput(this.getAvailableItems());
        // Double-clicking an available row moves the current selection to the selected list, the
        // same as pressing the right-arrow button.
        _availableItemsViewer.addDoubleClickListener(new IDoubleClickListener()
        {
			public void doubleClick(final DoubleClickEvent event)
            {
				handleAddSelected();				
			}
		});
        
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        
        final Table table = _availableItemsViewer.getTable();
        table.setLayoutData(data);
        composite.setLayoutData(data);
    }
    
    private void createSelectedItemsComposite(final Composite parent)
    {
        // Create a composite for the selected items
        final Composite composite = new Composite(parent, SWT.NONE);
        // Same single-column, no-side-margin layout as the available column, so the two tables
        // line up.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        composite.setLayout(layout);
        
        final Label selectedItemsLabel = new Label(composite, SWT.LEFT);
        selectedItemsLabel.setText(this.getSelectedItemsLabelText());
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        selectedItemsLabel.setLayoutData(data);
        
        _selectedItemsViewer = new TableViewer(composite);
        
        if(_selectedItemsContentProvider != null)
        {
            _selectedItemsViewer.setContentProvider(_selectedItemsContentProvider);
        }
        
        if(_selectedItemsLabelProvider != null)
        {
            _selectedItemsViewer.setLabelProvider(_selectedItemsLabelProvider);    
        }
        
        // The input is the live _selectedItems list, so handlers only need to refresh after
        // changing it; they also reset the input to the same list each time.
        _selectedItemsViewer.setInput(_selectedItems);
        // Double-clicking a selected row returns the current selection to the available list,
        // matching the left-arrow button.
        _selectedItemsViewer.addDoubleClickListener(new IDoubleClickListener()
        {
			public void doubleClick(final DoubleClickEvent event)
			{
				handleRemoveSelected();				
			}
		});
        
        // Seeds the dialog result with the initially selected items, so a dialog closed without
        // any changes still reports them.
        this.setResult(_selectedItems);
        
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        
        final Table table = _selectedItemsViewer.getTable();
        table.setLayoutData(data);
        composite.setLayoutData(data);
    }    
    
    /**
     * Builds the middle column of transfer buttons. Right and left are always present; the
     * move-all pair appears below them only when _allowMoveAllItems is set.
     */
    private void createMoveItemsButtonComposite(final Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        composite.setLayout(layout);
        
        _rightBtn = new Button(composite, SWT.PUSH);
        _rightBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_RIGHT));
        _rightBtn.setToolTipText(_resourceLoader.resource("rightButtonToolTip"));
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        _rightBtn.setLayoutData(data);
        
        _leftBtn = new Button(composite, SWT.PUSH);
        _leftBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_LEFT));
        _leftBtn.setToolTipText(_resourceLoader.resource("leftButtonToolTip"));
        _leftBtn.setLayoutData(data);
        
        if( _allowMoveAllItems )
        {
	        // An empty label acts as a vertical gap between the single-item and all-items button
	        // pairs.
	        Label spacer = new Label(composite, SWT.LEFT);
	        spacer.setText("");
	        spacer.setLayoutData(data);
	        
	        _rightAllBtn = new Button(composite, SWT.PUSH);
	        _rightAllBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_ALL_RIGHT));
	        _rightAllBtn.setToolTipText(_resourceLoader.resource("rightAllButtonToolTip"));
	        _rightAllBtn.setLayoutData(data);
	        
	        _leftAllBtn = new Button(composite, SWT.PUSH);
	        _leftAllBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_ALL_LEFT));
	        _leftAllBtn.setToolTipText(_resourceLoader.resource("leftAllButtonToolTip"));
	        _leftAllBtn.setLayoutData(data);
        }
    }
    
    /**
     * Builds the optional fourth column in the order top, up, gap, down, bottom. It runs only when
     * _orderSelectedItems is true, which is why every later use of these buttons checks that flag.
     */
    private void createOrderSelectedItemsButtonComposite(final Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        composite.setLayout(layout);
        
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        _topBtn = new Button(composite, SWT.PUSH);
        _topBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_TO_TOP));
        _topBtn.setToolTipText(_resourceLoader.resource("topButtonToolTip"));
        _topBtn.setLayoutData(data);
                
        _upBtn = new Button(composite, SWT.PUSH);
        _upBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_UP));
        _upBtn.setToolTipText(_resourceLoader.resource("upButtonToolTip"));
        _upBtn.setLayoutData(data);
        
        Label spacer = new Label(composite, SWT.LEFT);
        spacer.setText("");
        spacer.setLayoutData(data);
        
        _downBtn = new Button(composite, SWT.PUSH);
        _downBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_DOWN));
        _downBtn.setToolTipText(_resourceLoader.resource("downButtonToolTip"));
        _downBtn.setLayoutData(data);
        
        _bottomBtn = new Button(composite, SWT.PUSH);
        _bottomBtn.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_MOVE_TO_BOTTOM));
        _bottomBtn.setToolTipText(_resourceLoader.resource("bottomButtonToolTip"));
        _bottomBtn.setLayoutData(data);
    }

    /**
     * Moves whatever is highlighted in the available table into the selected list, appending it
     * after the existing entries. Enablement is then reset because the moved rows disappear and no
     * selection remains.
     */
    private void handleAddSelected() 
    {
        final IStructuredSelection selection = (IStructuredSelection) _availableItemsViewer.getSelection();

        if(selection != null)
        {
        	this.moveItemsToSelected( selection.toList() );
        }
        
        this.resetButtonEnablement();
    }
    
    /**
     * Mirror of handleAddSelected: the highlighted selected rows are removed by equals and
     * reappear in the available table in their original full-list order.
     */
    private void handleRemoveSelected() 
    {
        final IStructuredSelection selection = (IStructuredSelection) _selectedItemsViewer.getSelection();

        if(selection != null)
        {
        	this.removeItemsFromSelected( selection.toList() );
        }
        
        this.resetButtonEnablement();
    }
    
    private void createListeners()
    {
        // Each button listener routes widgetDefaultSelected to widgetSelected, so default
        // selection triggers the same action as a click.
        _rightBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                handleAddSelected();
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        _leftBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                handleRemoveSelected();
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        // Moves everything still available. The available viewer's input is always the list from
        // getAvailableItems, so the cast matches what was set.
        _rightAllBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                final List<T> items = (List<T>) _availableItemsViewer.getInput();
                
                moveItemsToSelected(items);
                resetButtonEnablement();
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        // Passing _selectedItems itself to removeAll empties the list, so every item returns to
        // the available table.
        _leftAllBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                removeItemsFromSelected( _selectedItems );
                resetButtonEnablement();
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        // Moves each highlighted row up by one. Nothing happens if the first selected element is
        // already at the top, because no row could then move without breaking the block.
        _upBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                final IStructuredSelection selection = (IStructuredSelection) _selectedItemsViewer.getSelection();
                
                if (selection != null && ! selection.isEmpty())
                {
                    final List<T> itemsToMove = selection.toList();
                    
                    if (! _selectedItems.get(0).equals(itemsToMove.get(0)))
                    {
                        // The loop tests membership against a snapshot but mutates the live list
                        // by index. This works because each swap only changes positions i-1 and i,
                        // and the scan moves forward past them.
                        final List<T> items = new ArrayList<T>(_selectedItems);
                        
                        // Example: list [A,B,C,D] with B and C selected. At i=1 B swaps with A,
                        // giving [B,A,C,D]; at i=2 C swaps with A, giving [B,C,A,D]. The selected
                        // block keeps its internal order.
                        for (int i = 1; i < items.size(); i++)
                        {
                            if (itemsToMove.contains(items.get(i)))
                            {
                                final T item = _selectedItems.remove(i);
                                _selectedItems.add(i - 1, item);
                            }
                        }
                        
                        // The viewer is reset to the same list and refreshed, and the result is
                        // updated, so the table and the dialog result reflect the new order.
                        _selectedItemsViewer.setInput(_selectedItems);
                        _selectedItemsViewer.refresh();
                        setResult(_selectedItems);
                    }
                }
                
                // Recomputes up/down/top/bottom from the still-current selection; e.g. a block
                // that has just reached the top disables up and top.
                setOrderSelectedItemsButtonEnablement(selection);
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        _downBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                final IStructuredSelection selection = (IStructuredSelection) _selectedItemsViewer.getSelection();
                
                if (selection != null && ! selection.isEmpty())
                {
                    final List<T> itemsToMove = selection.toList();
                    
                    // Mirror of the up action: it is skipped when the last selected element is
                    // already at the bottom of the list.
                    if (! _selectedItems.get(_selectedItems.size() - 1).equals(itemsToMove.get(itemsToMove
                        .size() - 1)))
                    {
                        final List<T> items = new ArrayList<T>(_selectedItems);
                        
                        // Scans backward so each swap pushes an item toward the end. Example:
                        // [A,B,C,D] with B and C selected: at i=2 C swaps with D, giving
                        // [A,B,D,C]; at i=1 B swaps with D, giving [A,D,B,C].
                        for (int i = items.size() - 2; i >= 0; i--)
                        {
                            if (itemsToMove.contains(items.get(i)))
                            {
                                final T item = _selectedItems.remove(i);
                                _selectedItems.add(i + 1, item);
                            }
                        }
                        
                        _selectedItemsViewer.setInput(_selectedItems);
                        _selectedItemsViewer.refresh();
                        setResult(_selectedItems);
                    }
                }
                
                setOrderSelectedItemsButtonEnablement(selection);
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        _topBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                final IStructuredSelection selection = (IStructuredSelection) _selectedItemsViewer.getSelection();
                
                if (selection != null && ! selection.isEmpty())
                {
                    final List<T> itemsToMove = selection.toList();
                    
                    // Moving to the top uses the same guard as moving up: a selection whose first
                    // element is already first is left alone.
                    if (! _selectedItems.get(0).equals(itemsToMove.get(0)))
                    {
                        // Removing first and then prepending in reverse keeps the selection's own
                        // order at the head. Example: [A,B,C,D] with C and D selected becomes
                        // [A,B], then [D,A,B], then [C,D,A,B].
                        _selectedItems.removeAll(itemsToMove);
                        
                        for (int i = itemsToMove.size() - 1; i >= 0; i--)
                        {
                            _selectedItems.addFirst(itemsToMove.get(i));
                        }
                        
                        _selectedItemsViewer.setInput(_selectedItems);
                        _selectedItemsViewer.refresh();
                        setResult(_selectedItems);
                    }
                }
                
                setOrderSelectedItemsButtonEnablement(selection);
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        _bottomBtnSelectionListener = new SelectionListener()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                final IStructuredSelection selection = (IStructuredSelection) _selectedItemsViewer.getSelection();
                
                if (selection != null && ! selection.isEmpty())
                {
                    final List<T> itemsToMove = selection.toList();
                    
                    // Moving to the bottom is skipped when the last selected element is already
                    // last in the list.
                    if (! _selectedItems.get(_selectedItems.size() - 1).equals(itemsToMove.get(itemsToMove
                        .size() - 1)))
                    {
                        // Removes the selected items, then appends them in selection order.
                        // Example: [A,B,C,D] with A and B selected becomes [C,D,A,B].
                        _selectedItems.removeAll(itemsToMove);
                        
                        for(int i = 0; i < itemsToMove.size(); i++)
                        {
                            _selectedItems.addLast(itemsToMove.get(i));
                        }
                        
                        _selectedItemsViewer.setInput(_selectedItems);
                        _selectedItemsViewer.refresh();
                        setResult(_selectedItems);
                    }
                }
                
                setOrderSelectedItemsButtonEnablement(selection);
            }
            
            public void widgetDefaultSelected(final SelectionEvent e)
            {
                this.widgetSelected(e);
            }
        };
        
        // Fires when the available table's highlight changes. It enables the right arrow whenever
        // the available list has content, disables every action that needs a selected-list
        // highlight, and clears the selected table so only one side is ever highlighted.
        _availabeItemsSelectionListener = new ISelectionChangedListener()
        {
            public void selectionChanged(final SelectionChangedEvent event)
            {
                // Enablement is based on whether the input list has items, not on the size of the
                // new selection.
                final List<T> items = (List<T>) _availableItemsViewer.getInput();
                
                if (items == null || items.isEmpty() )
                {
                    _rightBtn.setEnabled(false);
                }
                else
                {
                    _rightBtn.setEnabled(true);
                }
                
                // Left and the ordering buttons act on highlighted selected rows, which are about
                // to be cleared below, so they are disabled here.
                _leftBtn.setEnabled(false);
                setMoveAllItemsButtonEnablement();
                
                if (_orderSelectedItems)
                {
                    _upBtn.setEnabled(false);
                    _downBtn.setEnabled(false);
                    _topBtn.setEnabled(false);
                    _bottomBtn.setEnabled(false);
                }
                
                // The other table's listener is detached while its rows are cleared, so clearing
                // does not run its handler and overwrite the button states just set.
                _selectedItemsViewer.removeSelectionChangedListener(_selectedItemsSelectionListener);          

                final Table table = _selectedItemsViewer.getTable();
                table.deselectAll();
                
                _selectedItemsViewer.addSelectionChangedListener(_selectedItemsSelectionListener);
            }
        };
        
        // Counterpart for the selected table: it disables the right arrow, enables the left arrow
        // when the selected list is non-empty, refreshes the ordering buttons and clears the
        // available table's highlight.
        _selectedItemsSelectionListener = new ISelectionChangedListener()
        {
            public void selectionChanged(final SelectionChangedEvent event)
            {
                _rightBtn.setEnabled(false);
                
                if(_selectedItems.isEmpty() )
                {
                    _leftBtn.setEnabled(false);
                }
                else
                {
                    _leftBtn.setEnabled(true);    
                }
                
                setMoveAllItemsButtonEnablement();
                
                // Ordering buttons are updated only for a non-empty structured selection;
                // otherwise they keep their previous state.
                if(_orderSelectedItems )
                {
                    final ISelection sel = event.getSelection();
                    
                    if( ! sel.isEmpty() && sel instanceof IStructuredSelection )
                    {
                        setOrderSelectedItemsButtonEnablement( (IStructuredSelection) sel );
                    }    
                }
                
                // Same detach, clear and reattach pattern as above, so clearing the available
                // table does not trigger its handler and disable the left arrow just enabled.
                _availableItemsViewer.removeSelectionChangedListener( _availabeItemsSelectionListener );
                
                final Table table = _availableItemsViewer.getTable();
                table.deselectAll();
                
                _availableItemsViewer.addSelectionChangedListener(_availabeItemsSelectionListener);
            }
        };
        
        // Same actions as the viewer double-click handlers; these instances are the ones attached
        // in addListeners.
        _availabeItemsDoubleClickListener = new IDoubleClickListener()
        {
			public void doubleClick(final DoubleClickEvent event) 
			{
				handleAddSelected();				
			}
		};
		
		_selectedItemsDoubleClickListener = new IDoubleClickListener()
		{
			public void doubleClick(final DoubleClickEvent event) 
			{
				handleRemoveSelected();				
			}
		};
    }

    /**
     * Attaches each prebuilt listener to its widget. The flag checks mirror the ones used when
     * building the buttons, so no listener is added to a button that was never created.
     */
    private void addListeners()
    {
        _rightBtn.addSelectionListener(_rightBtnSelectionListener);
        _leftBtn.addSelectionListener(_leftBtnSelectionListener);
        
        if( _allowMoveAllItems )
        {
        	_rightAllBtn.addSelectionListener(_rightAllBtnSelectionListener);
        	_leftAllBtn.addSelectionListener(_leftAllBtnSelectionListener);    
        }
        
        if(_orderSelectedItems)
        {
            _upBtn.addSelectionListener(_upBtnSelectionListener);
            _downBtn.addSelectionListener(_downBtnSelectionListener);
            _topBtn.addSelectionListener(_topBtnSelectionListener);
            _bottomBtn.addSelectionListener(_bottomBtnSelectionListener);
        }
        
        _availableItemsViewer.addSelectionChangedListener(_availabeItemsSelectionListener);
        _availableItemsViewer.addDoubleClickListener(_availabeItemsDoubleClickListener);
        
        _selectedItemsViewer.addSelectionChangedListener(_selectedItemsSelectionListener);
        _selectedItemsViewer.addDoubleClickListener(_selectedItemsDoubleClickListener);
    }

    /**
     * Appends the given items to the end of the selected list, then rebuilds the available input.
     * Null or empty input does nothing, so an empty highlight leaves both tables untouched.
     */
    private void moveItemsToSelected(final List<T> items) 
    {
    	if( items != null && ! items.isEmpty() )
    	{
	    	// Items added here come from the available list, which already excludes selected
	    	// values by equals, so a normal move adds no duplicates.
	    	_selectedItems.addAll(items);
	    	
	        _selectedItemsViewer.setInput(_selectedItems);
	        _selectedItemsViewer.refresh();
	        this.setResult(_selectedItems);
	        
	        // The available viewer gets a newly computed list rather than an edited one, because
	        // the earlier input is unmodifiable.
	        _availableItemsViewer.setInput(this.getAvailableItems());
	        _availableItemsViewer.refresh();
    	}
    }
    
    /**
     * Removes by equals, then updates the selected viewer, the dialog result and the available
     * list in the same order as moveItemsToSelected.
     */
    private void removeItemsFromSelected(final List<T> items )
    {
        if( items != null && ! items.isEmpty() )
        {
        	_selectedItems.removeAll(items);
        	
            _selectedItemsViewer.setInput(_selectedItems);
            _selectedItemsViewer.refresh();
            this.setResult(_selectedItems);
            
            _availableItemsViewer.setInput( this.getAvailableItems());
            _availableItemsViewer.refresh();
        }
    }
    
    /**
     * Resets the enablement of buttons. Subclasses can override this method to add additional conditions
     * when buttons are enabled/disabled
     */
    protected void resetButtonEnablement()
    {
        // After any move neither table keeps a usable highlight, so the single-item and ordering
        // buttons start disabled until the user selects again.
        _rightBtn.setEnabled(false);
        _leftBtn.setEnabled(false);
        this.setMoveAllItemsButtonEnablement();
        
        if(_orderSelectedItems)
        {
            _upBtn.setEnabled(false);
            _downBtn.setEnabled(false);
            _topBtn.setEnabled(false);
            _bottomBtn.setEnabled(false);
        }
    }
    
    /**
     * Enables move-all-right when the available input is non-empty and move-all-left when the
     * selected list is non-empty. It relies on the available viewer already having its input, so
     * it must run after that viewer is created.
     */
    protected void setMoveAllItemsButtonEnablement()
    {
        if( _allowMoveAllItems )
        {
	        List<T> availableItems = (List<T>) _availableItemsViewer.getInput();
	        
	        _rightAllBtn.setEnabled( ! availableItems.isEmpty() );
	        _leftAllBtn.setEnabled( ! _selectedItems.isEmpty() );
        }
    }
    
    /**
     * Enables up/top unless the first selected element is already first in the list, and
     * down/bottom unless the last selected element is already last. Example: list [A,B,C] with
     * selection [A,C] disables all four; selection [B] enables all four.
     */
    protected void setOrderSelectedItemsButtonEnablement(final IStructuredSelection selection)
    {
        if(_orderSelectedItems && selection != null)
        {
            if (selection.size() == 0)
            {
                // Disable the up/down/top/bottom buttons
                _upBtn.setEnabled(false);
                _topBtn.setEnabled(false);
                _downBtn.setEnabled(false);
                _bottomBtn.setEnabled(false);
            }
            else
            {
                // Only the first and last elements of the selection are compared, so a selection
                // that includes the top row blocks upward moves even if other selected rows could
                // still move.
                final List<T> items = selection.toList();
                
                // Set the enablement of up/top button
                if (_selectedItems.get(0).equals(items.get(0)))
                {
                    _upBtn.setEnabled(false);
                    _topBtn.setEnabled(false);
                }
                else
                {
                    _upBtn.setEnabled(true);
                    _topBtn.setEnabled(true);
                }
                
                // Set the enablement of down/bottom button
                if (_selectedItems.get(_selectedItems.size() - 1).equals(items.get(items
                    .size() - 1)))
                {
                    _downBtn.setEnabled(false);
                    _bottomBtn.setEnabled(false);
                }
                else
                {
                    _downBtn.setEnabled(true);
                    _bottomBtn.setEnabled(true);    
                }
            }
        }
    }
}
