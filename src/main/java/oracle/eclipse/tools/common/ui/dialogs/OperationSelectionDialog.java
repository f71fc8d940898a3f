/*
 * A list selection dialog over a compound operation's operation list. Its check marks start from
 * the compound's currently selected operations, and only an OK button is offered.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.operations.ICompoundOperation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class OperationSelectionDialog extends ListSelectionDialog
{
    private final ICompoundOperation compoundOperation;

    public OperationSelectionDialog( final Shell parentShell, final ICompoundOperation compoundOperation,
                                     final IStructuredContentProvider contentProvider,
                                     final ILabelProvider labelProvider, final String message )
    {
        super( parentShell, compoundOperation.getOperationList(), contentProvider, labelProvider, message );

        this.compoundOperation = compoundOperation;
        setHelpAvailable( false );
    }

    /**
     * Replacing the default button set drops Cancel, so the only button returns OK; closing the
     * window by other means still gives a non-OK code.
     */
    @Override
    protected void createButtonsForButtonBar( final Composite parent )
    {
        // create only the OK button
        createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
    }

    @Override
    public int open()
    {
        // The initial check marks are taken at open time rather than in the constructor, so they
        // match the compound's selection at the moment the dialog appears.
        this.setInitialElementSelections( compoundOperation.getSelectedOperationList() );
        return super.open();
    }
}
