package oracle.eclipse.tools.common.ui.systemresources;

import org.eclipse.swt.graphics.Color;

/**
 * Color SWT resource manager. It maintains a map of SWT Color object per ColorKey. If a
 * color object is no longer used, it is disposed properly.
 *   
 *
 */
public final class ColorKey extends ResourceKey<Color>
{
    private final int _hashCode;
    private final int _red;
    private final int _green;
    private final int _blue;
    
    /**
     * Constructor for registry key.
     * 
     * @param red red color value
     * @param blue blue color value
     * @param green green color value
     */
    public ColorKey( int red, int green, int blue )
    {
        _red = red;
        _green = green;
        _blue = blue;
        // Masks each channel to one byte and packs them into an int. For example (0, 85, 171)
        // gives 0x02AB5500. Channels outside 0-255 wrap.
        _hashCode = 0x02000000 | ( red & 0xff ) | ( ( green & 0xff) << 8 ) | ( ( blue & 0xff ) << 16 );
    }
    
    /**
     * Compare to self if both color is the same.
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
        if( ! (o instanceof ColorKey ) )
        {
            return false;
        }
        // Equality rests on the packed value alone, so keys whose channels agree modulo 256 share
        // one Color.
        if( _hashCode == o.hashCode() )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Implement the hashcode
     * 
     * @overrides Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return _hashCode;
    }
    
    /**
     * Get the color object. If it does not exist, create a new one.
     * 
     * @return new Color SWT object
     */
    public Color getColor()
    {
        return getResource( this );
    }
    
    /**
     * Create a new color SWT object
     */
    @Override
    protected Color getNewResource()
    {
        // The Color is built from the unmasked channel values on the workbench display.
        return new Color( getDisplay(), _red, _green, _blue );
    }
}
