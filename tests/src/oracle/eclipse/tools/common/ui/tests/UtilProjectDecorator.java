package oracle.eclipse.tools.common.ui.tests;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.ui.util.AbstractProjectLabelDecorator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * U5: the smallest project decorator a caller registers: the warning overlay on Java projects.
 */
public class UtilProjectDecorator extends AbstractProjectLabelDecorator
{
    @Override
    protected ImageDescriptor getImageDescriptor()
    {
        return CommonImages.DESC_OVERLAY_WARNING;
    }

    @Override
    protected boolean shouldDoDecoration( final IProject project )
    {
        try
        {
            return project.hasNature( JavaCore.NATURE_ID );
        }
        catch( final CoreException e )
        {
            return false;
        }
    }
}
