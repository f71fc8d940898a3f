package oracle.eclipse.tools.common.ui.systemresources;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Font SWT resource manager. It maintains a map of SWT Font object per FontKey. If a
 * font object is no longer used, it is disposed properly.
 *   
 *
 */
public final class FontKey extends ResourceKey<Font>
{
    private FontData _fontData;
    
    /**
     * Constructor for registry key
     * 
     * @param fontData font data object
     */
    public FontKey( FontData fontData )
    {
        // The FontData is kept by reference. Changing it after the key is cached changes the key's
        // hash and can strand its map entry.
        _fontData = fontData;
    }
    
    /**
     * Compare to self if both font is the same.
     * 
     * @overrides Object#equals()
     */
    @Override
    public boolean equals( Object o )
    {
        if( o == this)
        {
            return true;
        }
        if( ! (o instanceof FontKey ) )
        {
            return false;
        }
        FontKey fk = (FontKey) o;
        // Equality and hash delegate to FontData, so keys made from equal font data share one
        // Font.
        return _fontData.equals( fk._fontData );
    }
    
    /**
     * Implement the hashcode
     * 
     * @overrides Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return _fontData.hashCode();
    }
    
    /**
     * Get the font object. If it does not exist, create a new one.
     * 
     * @return new Font SWT object
     */
    public Font getFont()
    {
        return getResource( this );
    }
    
    /**
     * Create a new font SWT object
     */
    @Override
    protected Font getNewResource()
    {
        // The font belongs to the shared registry and is disposed with the display.
        return new Font( getDisplay(), _fontData );
    }
}
