/*
 * Two-valued toggle in which each constant carries a persisted key, a localized display string, a
 * value index and a combo-box index. The three parse methods map a key or index back to a
 * constant. Each returns YES only on an exact match with YES's own value and NO for anything else.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public enum YesNoToggleValue implements IToggleValue
{
    /**
     * YES stores key "always", value index 2 and combo index 0; NO stores "never", 3 and 1.
     */
    YES( "always", Resources.fieldValueYes, 2, 0 ),
    NO( "never", Resources.fieldValueNo, 3, 1 );
    
    private YesNoToggleValue( final String key, final String displayString, final int index, final int comboIndex )
    {
        _comboIndex = comboIndex;
        _displayString = displayString;
        _index = index;
        _key = key;
    }
    
    public YesNoToggleValue[] allValues()
    {
        return values();
    }
    
    public String getTypeID()
    {
        return "_yesno_";
    }
    
    /**
     * Matches the key exactly, so "ALWAYS", " always" or "never" all return NO. The key must not
     * be null, since equals is called on it.
     */
    public YesNoToggleValue parse( final String key )
    {
        if( key.equals( YES._key ) )
        {
            return YES;
        }
        
        // if key isn't valid (typically a user error), give the safest option
        
        return NO;
    }

    /**
     * Combo index 0 gives YES; 1, -1 or 7 all give NO.
     */
    public YesNoToggleValue parseComboIndex( final int comboIndex )
    {
        if( comboIndex == YES._comboIndex )
        {
            return YES;
        }
        
        // if value isn't valid (typically a user error), give the safest option
        
        return NO;
    }
    
    /**
     * Value index 2 gives YES; 3 or any other number gives NO.
     */
    public YesNoToggleValue parseValueIndex( final int valueIndex )
    {
        if( valueIndex == YES._index )
        {
            return YES;
        }
        
        // if value isn't valid (typically a user error), give the safest option
        
        return NO;
    }

    public int toComboIndex()
    {
        return _comboIndex;
    }
    
    public String toDisplayString()
    {
        return _displayString;
    }
    
    /**
     * Returns the persisted key rather than the constant name, so parse( v.toString() ) returns v
     * for both constants.
     */
    @Override
    public String toString()
    {
        return _key;
    }
    
    private final int _comboIndex;
    private final String _displayString;
    private final int _index;
    private final String _key;
    
    /**
     * initializeMessages fills the public static String fields from the message bundle named after
     * YesNoToggleValue. This runs on first access, which the enum constants trigger when they are
     * built.
     */
    private static final class Resources extends NLS
    {
        public static String fieldValueYes;
        public static String fieldValueNo;
        
        static
        {
            initializeMessages( YesNoToggleValue.class.getName(), Resources.class );
        }
    }
}
