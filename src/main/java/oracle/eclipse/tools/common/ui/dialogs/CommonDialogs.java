/*
 * Shows a project-picker dialog and returns the project it reports as selected. The shorter
 * overloads pass null for the filter, title and message, and all of them end in the four-argument
 * form, which builds the dialog, opens it, then reads the selection back.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.ui.dialogs.internal.ProjectSelectionDialog;
import oracle.eclipse.tools.common.util.resources.IProjectFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Common dialogs 
 *
 */
@SuppressWarnings("restriction")
public final class CommonDialogs {

    public static IProject showSelectProjectDialog(final Shell shell)
    {
    	return showSelectProjectDialog(shell, null, null, null);
    }

    public static IProject showSelectProjectDialog(final Shell shell, IProjectFilter filter)
    {
    	return showSelectProjectDialog(shell, filter, null, null);
    }
    
    public static IProject showSelectProjectDialog( final Shell shell, 
    		                                        IProjectFilter filter,
    		                                        String dialogTitle,
    		                                        String dialogMessage)
    {
        ProjectSelectionDialog dialog = new ProjectSelectionDialog( shell, filter, dialogTitle, dialogMessage );

        dialog.open();

        // The return value of open is ignored, so the result comes only from what
        // getSelectedProject reports after the dialog closes.
        return dialog.getSelectedProject();
    }
}
