package oracle.eclipse.tools.common.ui.builder;

import org.eclipse.core.runtime.IStatus;

/**
 * Notified when an error status changes.
 */
public interface IStatusListener {

    /**
     * Indicates that the error status has changed for the specified field.
     * 
     * @param fieldID Unique identifier for the field
     * @param newStatus The new status of the field
     * @return TRUE if the page can be completed based on this item's status
     */
    boolean statusChanged(String fieldID, IStatus newStatus);
}
