package oracle.eclipse.tools.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads the strings of a class from the <code>.properties</code> file of the same name beside it.
 */
public class ResourceLoader
{
    private final ResourceBundle _bundle;

    public ResourceLoader( final Class<?> cls )
    {
        _bundle = ResourceBundle.getBundle( cls.getName(), Locale.getDefault(), cls.getClassLoader() );
    }

    public String resource( final String key )
    {
        return _bundle.getString( key );
    }

    public String resource( final String key, final Object[] args )
    {
        return MessageFormat.format( resource( key ), args );
    }
}
