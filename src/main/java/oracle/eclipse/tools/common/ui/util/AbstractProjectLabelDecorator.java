package oracle.eclipse.tools.common.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jdt.ui.ProblemsLabelDecorator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Point;

/**
 * Abstract project label decorator to put a new icon to eligible projects. 
 * This new icon is an overlay to the standard java project icon. More than 
 * one label decorator can be registered.
 */
public abstract class AbstractProjectLabelDecorator extends ProblemsLabelDecorator
{
    private final ImageDescriptor _iconImageDescriptor;

    /**
     * Default constructor.
     */
    public AbstractProjectLabelDecorator()
    {
        // An abstract method is called from the constructor, so subclass fields are not yet set
        // when getImageDescriptor runs. It must not depend on them.
        _iconImageDescriptor = getImageDescriptor();
    }
    
    /**
     * Provides the image descriptor associated with the icon.
     * @return image descriptor
     */
    protected abstract ImageDescriptor getImageDescriptor();
    
    /**
     * Method to determine if a project icon should be decorated.
     * @return true if yes, otherwise false
     */
    protected abstract boolean shouldDoDecoration( IProject project );
    
    /**
     * Label decorator interface implementation. 
     */
    public void decorate( Object element, IDecoration decoration )
    {
        // The cast means every element given to this decorator must be an IProject.
        if( shouldDoDecoration( (IProject) element ))
        {
            ImageDescriptor overlay = _iconImageDescriptor;
            // Nonzero adornment flags wrap the icon in a JavaElementImageDescriptor sized to the
            // icon's own image data, so the adornments draw over it.
            int adornmentFlags = computeAdornmentFlags( element );
            if( adornmentFlags != 0 )
            {
                overlay = new JavaElementImageDescriptor( _iconImageDescriptor, adornmentFlags,
                                                  new Point(
                                                          _iconImageDescriptor.getImageData().width,
                                                          _iconImageDescriptor.getImageData().height ) );
            }
            decoration.addOverlay( overlay );
        }
    }

}
