package oracle.eclipse.tools.common.ui.util;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

/**
 * An image descriptor that draws an error or a warning overlay at the
 * bottom-left corner of a base image.
 */
public final class ProblemOverlayImageDescriptor extends CompositeImageDescriptor
{
    private static final ImageDescriptor ERROR_OVERLAY
        = CommonUiPlugin.getImageDescriptor( "images/overlays/error.gif" ); //$NON-NLS-1$
    private static final ImageDescriptor WARNING_OVERLAY
        = CommonUiPlugin.getImageDescriptor( "images/overlays/warning.png" ); //$NON-NLS-1$

    private final ImageDescriptor base;
    private final ImageDescriptor overlay;

    /**
     * @param base the image to decorate
     * @param severity IStatus.ERROR for the error overlay, any other severity
     *            for the warning overlay
     */
    public ProblemOverlayImageDescriptor( final ImageDescriptor base, final int severity )
    {
        this.base = base;
        this.overlay = ( severity == IStatus.ERROR ? ERROR_OVERLAY : WARNING_OVERLAY );
    }

    @Override
    protected void drawCompositeImage( final int width, final int height )
    {
        drawImage( createCachedImageDataProvider( this.base ), 0, 0 );
        final CachedImageDataProvider overlayData = createCachedImageDataProvider( this.overlay );
        drawImage( overlayData, 0, height - overlayData.getHeight() );
    }

    @Override
    protected Point getSize()
    {
        final CachedImageDataProvider baseData = createCachedImageDataProvider( this.base );
        return new Point( baseData.getWidth(), baseData.getHeight() );
    }
}
