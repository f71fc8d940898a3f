/*
 * Tests whether a workspace project is an open Java project, as a plain boolean check.
 */
package oracle.eclipse.tools.common.util.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

public final class JavaProjectUtil
{
    private JavaProjectUtil()
    {
    }

    /**
     * Tells whether the project is open and has the Java nature.
     */
    public static boolean isJavaProject( final IProject project )
    {
        try
        {
            return project.isOpen() && project.hasNature( JavaCore.NATURE_ID );
        }
        catch( final CoreException e )
        {
            // A CoreException from the nature check counts as not a Java project, so callers never
            // see it.
            return false;
        }
    }
}
