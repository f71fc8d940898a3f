package oracle.eclipse.tools.common.ui.selection;

import org.eclipse.core.runtime.IPath;

/**
 * Interface to listen for container selection changes
 */
public interface IContainerSelectionListener
{
    /**
     * Receives the chosen path, or null when the tree selection becomes empty.
     */
    void containerSelected( IPath containerPath );
}
