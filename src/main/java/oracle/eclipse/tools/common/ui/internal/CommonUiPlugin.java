/*
 * Plug-in activator for the common UI bundle. It keeps a singleton instance set in the constructor
 * and cleared in stop, and registers diagram images under bundle-relative paths. It also offers
 * static helpers that build ERROR statuses and CoreExceptions tagged with PLUGIN_ID and write to
 * the bundle's platform log. Image access through the Images enum goes through getDefault, so it
 * works only while the plug-in instance exists. All logging helpers funnel into createErrorStatus(
 * String, Throwable ) and log( IStatus ).
 */
package oracle.eclipse.tools.common.ui.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class CommonUiPlugin extends AbstractUIPlugin
{
    /**
     * Set by the constructor and cleared by stop, so getDefault returns null before the activator
     * is built and after it stops.
     */
    private static CommonUiPlugin _plugin;
    
    public static final String PLUGIN_ID = "oracle.eclipse.tools.common.ui";

    /**
     * Icon paths are relative to the bundle root and share this prefix; for example PRINT_NAME is
     * "images/diagram/print.png".
     */
    public static final String DIAGRAM_ICON_DIR = "images/diagram/";    //$NON-NLS-1$
    public static final String HEADER_BKGND_CENTER_NAME
        = DIAGRAM_ICON_DIR + "header_mid_bg.png";
    public static final String HEADER_BKGND_LEFT_NAME
        = DIAGRAM_ICON_DIR + "header_left_bg.png";
    public static final String HEADER_BKGND_RIGHT_NAME
        = DIAGRAM_ICON_DIR + "header_right_bg.png";
    public static final String LINK_CURVED_NAME
        = DIAGRAM_ICON_DIR + "links-curved.png";
    public static final String LINK_CURVED_HOVER_NAME
        = DIAGRAM_ICON_DIR + "links-curved-hover.png";
    public static final String LINK_CURVED_ON_NAME
    = DIAGRAM_ICON_DIR + "links-curved-on.png";
    public static final String LINK_ORTHOGONAL_NAME
        = DIAGRAM_ICON_DIR + "links-orthogonal.png";
    public static final String LINK_ORTHOGONAL_HOVER_NAME
        = DIAGRAM_ICON_DIR + "links-orthogonal-hover.png";
    public static final String LINK_ORTHOGONAL_ON_NAME
        = DIAGRAM_ICON_DIR + "links-orthogonal-on.png";
    public static final String LINK_STRAIGHT_NAME
        = DIAGRAM_ICON_DIR + "links-straight.png";
    public static final String LINK_STRAIGHT_HOVER_NAME
    = DIAGRAM_ICON_DIR + "links-straight-hover.png";
    public static final String LINK_STRAIGHT_ON_NAME
    = DIAGRAM_ICON_DIR + "links-straight-on.png";
    public static final String EXPORT_NAME
        = DIAGRAM_ICON_DIR + "export-as-img.png";
    public static final String EXPORT_HOVER_NAME
        = DIAGRAM_ICON_DIR + "export-as-img-hover.png";
    public static final String PRINT_NAME
        = DIAGRAM_ICON_DIR + "print.png";
    public static final String PRINT_HOVER_NAME
    = DIAGRAM_ICON_DIR + "print-hover.png";
    public static final String REFRESH_NAME
        = DIAGRAM_ICON_DIR + "refresh.png";
    public static final String REFRESH_HOVER_NAME
        = DIAGRAM_ICON_DIR + "refresh-hover.png";
    public static final String TOOLBAR_BG_NAME
        = DIAGRAM_ICON_DIR + "toolbar_bg.png";
    public static final String SHADOW_BOTTOM_NAME
        = DIAGRAM_ICON_DIR + "shadow-bottom.png";
    public static final String SHADOW_SIDE_NAME
        = DIAGRAM_ICON_DIR + "shadow-side.png";
    public static final String SHADOW_LOWER_LEFT_NAME
        = DIAGRAM_ICON_DIR + "shadow-lower-left.png";
    public static final String SHADOW_LOWER_RIGHT_NAME
        = DIAGRAM_ICON_DIR + "shadow-lower-right.png";
    public static final String SHADOW_UPPER_RIGHT_NAME
        = DIAGRAM_ICON_DIR + "shadow-upper-right.png";
    /**
     * Each constant's path serves both as the file location inside the bundle and as its key in
     * the plug-in's image registry.
     */
    public static enum Images
    {
    	HEADER_BKGND_CENTER_IMAGE(HEADER_BKGND_CENTER_NAME),
    	HEADER_BKGND_LEFT_IMAGE(HEADER_BKGND_LEFT_NAME),
    	HEADER_BKGND_RIGHT_IMAGE(HEADER_BKGND_RIGHT_NAME),
        LINK_CURVED_IMAGE( LINK_CURVED_NAME),
        LINK_CURVED_HOVER_IMAGE ( LINK_CURVED_HOVER_NAME),
        LINK_CURVED_ON_IMAGE ( LINK_CURVED_ON_NAME ),
        LINK_STRAIGHT_IMAGE( LINK_STRAIGHT_NAME),
        LINK_STRAIGHT_HOVER_IMAGE ( LINK_STRAIGHT_HOVER_NAME),
        LINK_STRAIGHT_ON_IMAGE ( LINK_STRAIGHT_ON_NAME ),
        LINK_ORTHOGONAL_IMAGE( LINK_ORTHOGONAL_NAME),
        LINK_ORTHOGONAL_HOVER_IMAGE ( LINK_ORTHOGONAL_HOVER_NAME),
        LINK_ORTHOGONAL_ON_IMAGE ( LINK_ORTHOGONAL_ON_NAME),
        EXPORT_IMAGE( EXPORT_NAME),
        EXPORT_HOVER_IMAGE( EXPORT_HOVER_NAME),
        PRINT_IMAGE( PRINT_NAME) ,
        PRINT_HOVER_IMAGE( PRINT_HOVER_NAME) ,
        REFRESH_IMAGE ( REFRESH_NAME ),
        REFRESH_HOVER_IMAGE ( REFRESH_HOVER_NAME ),
        TOOLBAR_BG_IMAGE( TOOLBAR_BG_NAME ),
        SHADOW_BOTTOM_IMAGE( SHADOW_BOTTOM_NAME ),
        SHADOW_SIDE_IMAGE( SHADOW_SIDE_NAME ),
        SHADOW_LOWER_RIGHT_IMAGE( SHADOW_LOWER_RIGHT_NAME ),
        SHADOW_LOWER_LEFT_IMAGE( SHADOW_LOWER_LEFT_NAME ),
        SHADOW_UPPER_RIGHT_IMAGE( SHADOW_UPPER_RIGHT_NAME );
        
        Images( final String path )
        {
            _key = path;
        }
        
        /**
         * Stores a descriptor loaded from this bundle under the path key. The registry creates the
         * Image from it lazily on the first get.
         */
        private void init( final ImageRegistry reg )
        {
            final ImageDescriptor desc = CommonUiPlugin.imageDescriptorFromPlugin( PLUGIN_ID, _key );
            reg.put( _key, desc );
        }
        
        /**
         * The returned image belongs to the registry, which disposes it, so callers must not
         * dispose it themselves.
         */
        public Image getImage()
        {
            return getDefault().getImageRegistry().get( _key );
        }
        
        public ImageDescriptor getImageDescriptor()
        {
            return getDefault().getImageRegistry().getDescriptor( _key );
        }
        
        private String _key;
    }
    
    public CommonUiPlugin()
    {
        _plugin = this;
    }
    
    public static CommonUiPlugin getDefault()
    {
        return _plugin;
    }
    
    /**
     * Builds a descriptor for any bundle-relative path straight from the bundle, without going
     * through the image registry.
     */
    public static ImageDescriptor getImageDescriptor( String path )
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
    }
    
    @Override
    protected void initializeImageRegistry( final ImageRegistry reg )
    {
        // Runs when the registry is first requested. Looping over values() means a newly added
        // Images constant is registered without further changes.
        for( final Images image : Images.values() )
        {
            image.init( reg );
        }
    }
    
    @Override
    public void stop( BundleContext context ) throws Exception
    {
        // The singleton is cleared last, so getDefault still returns this instance during
        // super.stop and the preference save.
        super.stop( context );
        this.savePluginPreferences();
        _plugin = null;
    }
    
    /**
     * Resolved during class initialization, so the static log methods work without an activator
     * instance.
     */
    private final static Bundle bundle = Platform.getBundle( PLUGIN_ID );
    private static final ILog platformLog = Platform.getLog( bundle );
    
    /**
     * Logs an error with an empty status associated with this plugin's name.
     */
    public static void log( final Exception e )
    {
        // Concatenating with "" turns a null exception message into the text "null". The message
        // passed on is therefore never null, and createErrorStatus never replaces it with
        // e.getMessage().
        final String message = ( "" + e.getMessage() ); //$NON-NLS-1$
        log( createErrorStatus( message, e ) );
    }
    
    /**
     * Logs the specified status.
     */
    public static void log( final IStatus status )
    {
        platformLog.log( status );
    }
    
    /**
     * Logs an error with the given message associated with this plugin's name.
     */
    public static void logError( final String message )
    {
        log( createErrorStatus( message ) );
    }
    
    public static IStatus createErrorStatus( final String msg )
    {
        return createErrorStatus( msg, null );
    }
    
    public static IStatus createErrorStatus( Throwable e )
    {
        return createErrorStatus( null, e );
    }
    
    /**
     * When msg is null and e is not, the exception's own message is used. The status always has
     * ERROR severity, this plug-in's id and code 0.
     */
    public static IStatus createErrorStatus( String msg, Throwable e )
    {
        String message = msg;
        if( ( msg == null ) && ( e != null ) )
            message = e.getMessage();
        return new Status( IStatus.ERROR, PLUGIN_ID, 0, message, e );
    }
    
    /**
     * Utility method for creating a CoreException that includes this plugin ID.
     */
    public static CoreException createCoreException( final String msg )
    {
        return createCoreException( msg, null );
    }
    
    /**
     * Utility method for creating a CoreException that includes this plugin ID.
     */
    public static CoreException createCoreException( final String msg, final Throwable e )
    {
        // The CoreException carries that status, so code that catches it can read the plug-in id,
        // the message and the cause from getStatus().
        return new CoreException( createErrorStatus( msg, e ) );
    }
}
