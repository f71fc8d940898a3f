package oracle.eclipse.tools.common.ui.util;

/**
 * Class to represent the message, marker type and validation state.
 */
public class ValidationMarker
{
    public enum MarkerType
    {
        MESSAGE_TYPE,
        ERROR_TYPE,
        WARNING_TYPE;
    }
    
    private final boolean _isValid;
    private final String _message;
    private final MarkerType _type;

    /**
     * Constructor
     * 
     * @param isValid decorator validation flag.
     * @param message message message to display on the marker.
     * @param type marker type
     */
    public ValidationMarker( boolean isValid, String message, MarkerType type )
    {
        // Error markers must be invalid; message and warning markers may be either. This is
        // checked only with assertions enabled.
        assert( ( type == MarkerType.ERROR_TYPE && ! isValid ) || 
                type != MarkerType.ERROR_TYPE );

        _isValid = isValid;
        _message = message;
        _type = type;
    }

    /**
     * Get the message
     * 
     * @return message
     */
    public String getMessage()
    {
        return _message;
    }

    /**
     * Is this marker a message
     * 
     * @return true if yes, otherwise false
     */
    public boolean isMessage()
    {
        if( _type == MarkerType.MESSAGE_TYPE )
        {
            return true;
        }
        return false;
    }

    /**
     * Is this marker an error. If it is, the state of validation flag
     * should be false
     * 
     * @return true if yes, otherwise false
     */
    public boolean isError()
    {
        if( _type == MarkerType.ERROR_TYPE )
        {
            return true;
        }
        return false;
    }

    /**
     * Is the validation state a success. It may still be valid even 
     * if there is a warning marker.
     * 
     * @return true if yes, otherwise false
     */
    public boolean isValid()
    {
        return _isValid;
    }

    /**
     *  Is this marker a warning
     * 
     * @return true if yes, otherwise false
     */
    public boolean isWarning()
    {
        if( _type == MarkerType.WARNING_TYPE )
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the marker type and message string
     */
    @Override
    public String toString()
    {
        // Produces "TYPE:message", e.g. "ERROR_TYPE:Name missing". A null message prints as
        // "null".
        StringBuilder buffer = new StringBuilder();
        buffer.append( _type.name() );
        buffer.append( ":" );
        buffer.append( _message );
        return buffer.toString();
    }

}
