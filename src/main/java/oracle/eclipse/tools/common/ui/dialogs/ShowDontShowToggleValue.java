/*
 * A two-state show or don't-show setting that maps between a stored key, a localized label, a
 * combo box position and a value index. Each parse method tests only DONTSHOW's value and returns
 * SHOW for anything else, and toString returns the stored key.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public enum ShowDontShowToggleValue implements IToggleValue
{
    /**
     * SHOW is stored as "never" and DONTSHOW as "always", which is the reverse of the three-state
     * enum. parse reads stored values through these keys, so changing them changes how saved
     * settings load.
     */
    SHOW( "never", Resources.fieldValueShow, 2, 0 ),
    DONTSHOW( "always", Resources.fieldValueDoNotShow, 3, 1 );

    private static final class Resources extends NLS
    {
        public static String fieldValueShow;
        public static String fieldValueDoNotShow;

        static
        {
            initializeMessages( ShowDontShowToggleValue.class.getName(), Resources.class );
        }
    }

    private final int _comboIndex;
    private final String _displayString;
    private final int _index;
    private final String _key;

    private ShowDontShowToggleValue( final String key, final String displayString, final int index,
                                     final int comboIndex )
    {
        _comboIndex = comboIndex;
        _displayString = displayString;
        _index = index;
        _key = key;
    }

    public ShowDontShowToggleValue[] allValues()
    {
        return values();
    }

    public String getTypeID()
    {
        return "_showdontshow_";
    }

    /**
     * Only "always" gives DONTSHOW; "never", any unknown string and the three-state "prompt" give
     * SHOW. A null key throws.
     */
    public ShowDontShowToggleValue parse( final String key )
    {
        if( key.equals( DONTSHOW._key ) )
        {
            return DONTSHOW;
        }
        else
        {
            return SHOW;
        }
    }

    /**
     * Combo index 1 gives DONTSHOW; 0 or any other value gives SHOW.
     */
    public ShowDontShowToggleValue parseComboIndex( final int comboIndex )
    {
        if( comboIndex == DONTSHOW._comboIndex )
        {
            return DONTSHOW;
        }
        else
        {
            return SHOW;
        }
    }

    /**
     * Value index 3 gives DONTSHOW; every other value gives SHOW.
     */
    public ShowDontShowToggleValue parseValueIndex( final int valueIndex )
    {
        if( valueIndex == DONTSHOW._index )
        {
            return DONTSHOW;
        }
        else
        {
            return SHOW;
        }
    }

    public int toComboIndex()
    {
        return _comboIndex;
    }

    public String toDisplayString()
    {
        return _displayString;
    }

    public String toString()
    {
        return _key;
    }
}
