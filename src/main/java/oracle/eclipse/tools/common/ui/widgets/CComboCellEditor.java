/*
 * Turns a non-editable CCombo into a JFace cell editor over arbitrary objects: items are shown by
 * their toString(), and the combo's selection index maps back to the object at the same position
 * in the item array.
 */
package oracle.eclipse.tools.common.ui.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A custom combo editor, suitable for use with elements such as tables or trees.
 */
public class CComboCellEditor extends CellEditor
{
    private CCombo _fCombo;

    private Object[] _fItems;

    public CComboCellEditor(Composite pParent, Object[] pItems)
    {
        // The CellEditor constructor calls createControl, so _fCombo is already set by the time
        // the loop below uses it; the field has no initializer, so that value is kept after super
        // returns.
        super(pParent);
        _fItems = pItems;
        String[] itemNames = new String[_fItems.length];
        for (int i = 0; i < pItems.length; i++)
        {
            itemNames[i] = _fItems[i].toString();
        }
        _fCombo.setItems(itemNames);
    }

    protected Control createControl(Composite pParent)
    {
        _fCombo = new CCombo(pParent, SWT.NONE);
        _fCombo.setEditable(false);
        _fCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent pEvent)
            {
                int index = _fCombo.getSelectionIndex();
                setValue(_fItems[index]);
                // Choosing an entry applies the value at once, with no separate confirm step.
                fireApplyEditorValue();
            }

            public void widgetDefaultSelected(SelectionEvent pEvent)
            {
                // noop
            }
        });
        return _fCombo;
    }

    public void setEditable(boolean pEditable)
    {
        _fCombo.setEditable(pEditable);
    }

    protected Object doGetValue()
    {
        int index = _fCombo.getSelectionIndex();
        return index < 0 ? null : _fItems[index];
    }

    protected void doSetFocus()
    {
        _fCombo.setFocus();
    }

    protected void doSetValue(Object pValue)
    {
        // Clearing first means a value equal to no item, null included, leaves nothing selected,
        // so doGetValue then returns null; with duplicate items the last matching index stays
        // selected.
        _fCombo.deselectAll();
        for (int i = 0; i < this._fItems.length; i++)
        {
            if (_fItems[i].equals(pValue))
            {
                _fCombo.select(i);
            }
        }
    }
}
