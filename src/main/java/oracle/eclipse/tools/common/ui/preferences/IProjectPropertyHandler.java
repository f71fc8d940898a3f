/*
 * Lets a project page read and store whether a given project overrides workspace settings.
 */
package oracle.eclipse.tools.common.ui.preferences;

import org.eclipse.core.resources.IProject;

public interface IProjectPropertyHandler
{
    boolean setUseProjectSettings(IProject project, boolean value);
    boolean usesProjectProperties(IProject project);
}
