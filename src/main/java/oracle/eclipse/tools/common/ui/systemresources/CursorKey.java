package oracle.eclipse.tools.common.ui.systemresources;

import org.eclipse.swt.graphics.Cursor;

/**
 * Cursor SWT resource manager. It maintains a map of SWT Cursor object per CursorKey. If a
 * cursor object is no longer used, it is disposed properly.
 */
public final class CursorKey extends ResourceKey<Cursor>
{
    private final int _cursorId;
    
    /**
     * Constructor for registry key.
     * 
     * @param cursorId SWT cursor constant, such as SWT.CURSOR_HAND
     */
    public CursorKey( int cursorId )
    {
        _cursorId = cursorId;
    }
    
    @Override
    public boolean equals( Object o )
    {
        if( o == this)
        {
            return true;
        }
        if( ! (o instanceof CursorKey ) )
        {
            return false;
        }
        return _cursorId == ( (CursorKey) o )._cursorId;
    }
    
    @Override
    public int hashCode()
    {
        return _cursorId;
    }
    
    /**
     * Get the cursor object. If it does not exist, create a new one.
     * 
     * @return Cursor SWT object
     */
    public Cursor getCursor()
    {
        return getResource( this );
    }
    
    /**
     * Create a new cursor SWT object
     */
    @Override
    protected Cursor getNewResource()
    {
        return new Cursor( getDisplay(), _cursorId );
    }
}
