package oracle.eclipse.tools.common.util.resources;

import org.eclipse.core.resources.IProject;

/**
 * Decides which projects are accepted, e.g. by a project selection dialog.
 */
public interface IProjectFilter
{
    public boolean check( IProject project );
}
