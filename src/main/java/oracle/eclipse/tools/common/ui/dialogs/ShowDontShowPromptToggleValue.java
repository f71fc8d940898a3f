/*
 * A three-state setting (always show, never show, prompt) that maps between a stored key, a
 * localized label, a combo box position and a separate value index. The parse methods ignore the
 * receiver and map their input to a constant, falling back to PROMPT for anything unrecognised.
 * toString returns the stored key, so parse(toString()) gives back the same constant.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public enum ShowDontShowPromptToggleValue implements IToggleValue
{
    /**
     * The arguments are key, label, value index and combo index. For example, DONTSHOW is stored
     * as "never", sits at combo position 1 and has value index 3; PROMPT's value index is -1.
     */
    SHOW( "always", Resources.fieldValueAlwaysShow, 2, 0 ),
    DONTSHOW( "never", Resources.fieldValueNeverShow, 3, 1 ),
    PROMPT( "prompt", Resources.fieldValuePrompt, -1, 2 );

    private static final class Resources extends NLS
    {
        public static String fieldValueAlwaysShow;
        public static String fieldValueNeverShow;
        public static String fieldValuePrompt;

        static
        {
            initializeMessages( ShowDontShowPromptToggleValue.class.getName(), Resources.class );
        }
    }

    private final int _comboIndex;
    private final String _displayString;
    private final int _index;
    private final String _key;

    private ShowDontShowPromptToggleValue( final String key, final String displayString, final int index,
                                           final int comboIndex )
    {
        _comboIndex = comboIndex;
        _displayString = displayString;
        _index = index;
        _key = key;
    }

    public ShowDontShowPromptToggleValue[] allValues()
    {
        return values();
    }

    @Override
    public String getTypeID()
    {
        return "_yesnoprompt_";
    }

    public ShowDontShowPromptToggleValue parse( final String key )
    {
        // The key is compared with equals, so a null key throws; any other unknown key, such as
        // "ask", maps to PROMPT.
        if( key.equals( SHOW._key ) )
        {
            return SHOW;
        }
        else if( key.equals( DONTSHOW._key ) )
        {
            return DONTSHOW;
        }
        else
        {
            return PROMPT;
        }
    }

    /**
     * Combo index 0 gives SHOW and 1 gives DONTSHOW; 2 or any out-of-range value, such as -1,
     * gives PROMPT.
     */
    public ShowDontShowPromptToggleValue parseComboIndex( final int comboIndex )
    {
        if( comboIndex == SHOW._comboIndex )
        {
            return SHOW;
        }
        else if( comboIndex == DONTSHOW._comboIndex )
        {
            return DONTSHOW;
        }
        else
        {
            return PROMPT;
        }
    }

    /**
     * Value index 2 gives SHOW and 3 gives DONTSHOW; everything else, including -1, gives PROMPT.
     */
    public ShowDontShowPromptToggleValue parseValueIndex( final int valueIndex )
    {
        if( valueIndex == SHOW._index )
        {
            return SHOW;
        }
        else if( valueIndex == DONTSHOW._index )
        {
            return DONTSHOW;
        }
        else
        {
            return PROMPT;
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
