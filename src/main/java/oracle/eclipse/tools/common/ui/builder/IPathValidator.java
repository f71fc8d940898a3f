package oracle.eclipse.tools.common.ui.builder;

import oracle.eclipse.tools.common.builder.IBuilderPrefs;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * The interface to support validation of paths.
 */
public interface IPathValidator {

    /**
     * Validation.
     * 
     * @param path The path
     * @param prefs Builder prefs
     * @return The status
     */
    IStatus validate(IPath path, IBuilderPrefs prefs);
}
