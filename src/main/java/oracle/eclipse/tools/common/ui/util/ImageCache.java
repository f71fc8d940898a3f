package oracle.eclipse.tools.common.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * A simple cache of problem decorated images.
 */
public final class ImageCache 
{

    /**
     * Styles are bit flags; 3 combines both overlays.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_ERROR = 1;
    public static final int STYLE_WARNING = 2;
    
    /**
     * Maps undecorated images to maps of decorated images based on the decoration style.
     */
    private final Map<ImageDescriptor, Map<Integer, Image>> cache
        = new HashMap<ImageDescriptor, Map<Integer, Image>>();

    /**
     * Retrieves the specified image with no decorations.
     */
    
    public Image getImage( ImageDescriptor imageDescriptor )
    {
        return getImage( imageDescriptor, STYLE_NONE );
    }
    
    /**
     * Retrieves the specified image with specified decorations.
     */
    
    public Image getImage( ImageDescriptor imageDescriptor,
                                                      int style )
    {
        // Descriptors are matched by their own equals and hashCode. There is no locking, so access
        // belongs on one thread.
        Map<Integer, Image> derivativeImages = this.cache.get( imageDescriptor );
        
        if( derivativeImages == null )
        {
            derivativeImages = new HashMap<Integer, Image>();
            this.cache.put( imageDescriptor, derivativeImages );
        }
        
        Image image = derivativeImages.get( style );
        
        if( image == null )
        {
            ImageDescriptor result = imageDescriptor;
            
            // The error overlay is applied first and the warning wraps it. With both bits set, the
            // warning is drawn on top.
            if( ( style & STYLE_ERROR ) != 0 )
            {
                result = new ProblemOverlayImageDescriptor( result, IStatus.ERROR );
            }
            
            if( ( style & STYLE_WARNING ) != 0 )
            {
                result = new ProblemOverlayImageDescriptor( result, IStatus.WARNING );
            }
            
            // The image belongs to this cache until dispose.
            image = result.createImage();
            derivativeImages.put( style, image );
        }
        
        return image;
    }
    
    /**
     * Determines the style to use when retrieving images based on the specified IStatus severity code.
     */
    
    public static int getStyle( int statusSeverity )
    {
        // Only WARNING and ERROR map to overlays; every other severity gives no decoration.
        switch( statusSeverity )
        {
        case IStatus.WARNING:
            return STYLE_WARNING;
        case IStatus.ERROR:
            return STYLE_ERROR;
        default:
            return STYLE_NONE;
        }
    }
    
    /**
     * Disposes of the decorated images that are currently cached.
     */
    
    public void dispose()
    {
        // Undecorated images are disposed too. Every image handed out earlier becomes invalid, and
        // later calls create fresh ones.
        for( Map<Integer, Image> derivativeImages : this.cache.values() )
        {
            for( Image image : derivativeImages.values() )
            {
                image.dispose();
            }
        }
        
        this.cache.clear();
    }

}
