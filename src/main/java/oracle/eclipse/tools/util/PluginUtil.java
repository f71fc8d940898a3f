package oracle.eclipse.tools.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public final class PluginUtil
{
    private PluginUtil()
    {
    }

    /**
     * @return the extensions of the extension point, none if the point is not declared
     */
    public static List< IExtension > findExtensions( final String pluginId, final String pointId )
    {
        final IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint( pluginId, pointId );

        if( point == null )
        {
            return Collections.emptyList();
        }

        final List< IExtension > extensions = new ArrayList< IExtension >();
        Collections.addAll( extensions, point.getExtensions() );
        return extensions;
    }

    public static List< IConfigurationElement > getTopLevelElements( final List< IExtension > extensions )
    {
        final List< IConfigurationElement > elements = new ArrayList< IConfigurationElement >();

        for( final IExtension extension : extensions )
        {
            Collections.addAll( elements, extension.getConfigurationElements() );
        }

        return elements;
    }

    /**
     * @return the value of the attribute
     * @throws InvalidExtensionException if the element lacks the attribute; the problem is logged
     */
    public static String findRequiredAttribute( final IConfigurationElement el, final String attribute )
        throws InvalidExtensionException
    {
        final String value = el.getAttribute( attribute );

        if( value == null )
        {
            final String pluginId = el.getContributor().getName();
            final String message = "Missing required attribute \"" + attribute + "\" of element \"" //$NON-NLS-1$ //$NON-NLS-2$
                + el.getName() + "\" in an extension of plug-in " + pluginId; //$NON-NLS-1$
            LoggingService.logError( pluginId, message );
            throw new InvalidExtensionException();
        }

        return value;
    }

    /**
     * Creates an instance of a class of the given bundle with its no-argument constructor.
     * 
     * @return the instance, or null (the problem is logged) if the class cannot be loaded or
     *         instantiated or is not of the expected type
     */
    public static < T > T instantiate( final String bundleId, final String className, final Class< T > type )
    {
        try
        {
            final Class< ? > cl = Platform.getBundle( bundleId ).loadClass( className );
            return type.cast( cl.getDeclaredConstructor().newInstance() );
        }
        catch( final Exception e )
        {
            LoggingService.logException( bundleId, e, "Could not instantiate " + className ); //$NON-NLS-1$
            return null;
        }
    }

    public static class InvalidExtensionException extends Exception
    {
        private static final long serialVersionUID = 1L;
    }
}
