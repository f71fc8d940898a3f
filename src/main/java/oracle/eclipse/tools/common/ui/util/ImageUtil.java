/*
 * Loads images from plug-in bundles and keeps them in a static map, so each bundle path becomes an
 * Image at most once and the same instance goes to every later caller. Both public entry points
 * reduce their input to a bundle plus a bundle-relative path and share the private lookup. That
 * lookup logs and returns null when the file cannot be found or opened.
 */
package oracle.eclipse.tools.common.ui.util;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class ImageUtil
{
    /**
     * Keyed by bundle symbolic name, a dot and the image path; for example, icons/a.gif in bundle
     * my.bundle is stored under "my.bundle.icons/a.gif".
     */
    private static Map<String, Image> images = new HashMap<String, Image>();
    
    /**
     * @param attributeName attribute to read icon location from. If null is passed,
     * the value of the configuration element is used
     * @param declaring the configuration element to get the attribute (or value) from
     * @return image or null.
     */
    
    public static Image getImageFromPlugin( String attributeName, IConfigurationElement declaring )
    {
        Image image = null;
        
        String icon;
        if( attributeName == null )
        {
            icon = declaring.getValue();
        }
        else
        {
            icon = declaring.getAttribute( attributeName );
        }
        
        if( icon != null )
        {
            // The icon path is resolved in the bundle that contributed the extension, whose
            // namespace identifier is used as the bundle id.
            String pluginId = declaring.getDeclaringExtension().getNamespaceIdentifier();
            Bundle bundle = Platform.getBundle( pluginId );
            image = getImageFromPlugin( bundle, new Path( icon ) );
        }
        return image;
    }
    
    /**
     * @param sourcePlugin
     * @param imagePath
     * @return image or null
     */
    
    public static Image getImageFromPlugin( Plugin sourcePlugin, IPath imagePath )
    {
        Bundle bundle = sourcePlugin.getBundle();
        return getImageFromPlugin( bundle, imagePath );
    }
    
    private static Image getImageFromPlugin( Bundle sourceBundle, IPath imagePath )
    {
        ImageDescriptor descriptor = null;
        
        // The location is resolved before the cache is checked, so a path that can no longer be
        // found in the bundle is logged and yields null even if it was cached earlier.
        URL iconURL = FileLocator.find( sourceBundle, imagePath, null );
        
        if( iconURL == null )
        {
            String message = String.format( "Failed to locate image <%s> in bundle <%s>",
                                            imagePath == null ? null : imagePath.toString(),
                                            sourceBundle.getBundleId() );
            LoggingService.logError( "oracle.eclipse.tools.common.ui", message );
            return null;
        }
        
        String fullPath = new StringBuilder( String.valueOf( sourceBundle.getSymbolicName() ) )
            .append( "." ).append( imagePath.toString() ).toString();
        Image image = images.get( fullPath );
        
        if( image != null )
        {
            return image;
        }
        
        try
        {
            // Use a URL that points to a local file, not in the jar
            URL localURL = FileLocator.toFileURL(iconURL);
            descriptor = ImageDescriptor.createFromURL( localURL );
            // Only a successfully created image is stored. On an IOException nothing is cached and
            // null is returned, so the next call tries again.
            image = descriptor.createImage();
            images.put( fullPath, image );
        }
        catch( IOException ioe )
        {
            String message = new StringBuilder(
                    "Failed to open icon <" ).append( imagePath ).append( "> in bundle : " )
                    .append( sourceBundle.getBundleId() ).toString();
            LoggingService.logException( "oracle.eclipse.tools.common.ui", ioe, message );
            // With assertions enabled, this turns the logged failure into an AssertionError.
            assert( false );
        }
        return image;
    }
}
