/*
 * Lets the user choose which operations of a compound operation to keep, but only when dialogs are
 * enabled; otherwise the compound is returned unchanged. openDialog runs an
 * OperationSelectionDialog on the UI thread. It does this inline when the calling thread already
 * owns a Display, and through syncExec on the workbench display otherwise. The outcome comes back
 * through an AtomicReference. OK yields a new compound, titled with the original label, of the
 * checked operations; any other close yields an unnamed compound holding one NullOperation.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import java.util.concurrent.atomic.AtomicReference;

import oracle.eclipse.tools.common.operations.CompoundOperation;
import oracle.eclipse.tools.common.operations.ICompoundOperation;
import oracle.eclipse.tools.common.operations.ICompoundOperationConfigurator;
import oracle.eclipse.tools.common.operations.NullOperation;
import oracle.eclipse.tools.common.operations.OperationUtil;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class OperationDialogConfigurator implements ICompoundOperationConfigurator
{
    public ICompoundOperation configure( final ICompoundOperation compoundOperation )
    {
        // With dialogs disabled no UI is shown, and the same instance is handed back.
        if( OperationUtil.areDialogsEnabled() )
        {
            return openDialog( compoundOperation.getLabel(), Strings.dialogMessage, compoundOperation );
        }

        return compoundOperation;
    }

    private ICompoundOperation openDialog( final String title, final String description,
                                           final ICompoundOperation compoundOperation )
    {
        // The runnable cannot return a value, so the result is parked here. It is read only after
        // run or syncExec has returned, and both finish the dialog before that.
        final AtomicReference< ICompoundOperation > selectedOperationsCompositeRef =
            new AtomicReference< ICompoundOperation >();

        final Runnable dialogRunnable = new Runnable()
        {
            public void run()
            {
                final ListSelectionDialog dialog =
                    new OperationSelectionDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                                  compoundOperation, new ArrayContentProvider(),
                                                  new IOperationLabelProvider(), "" );

                dialog.setTitle( title );
                dialog.setMessage( description );

                switch( dialog.open() )
                {
                    case Window.OK:
                        selectedOperationsCompositeRef.set( new CompoundOperation( title, dialog.getResult() ) );
                        break;

                    // Any non-OK return code, such as closing the window, still stores a compound
                    // instead of leaving the reference null, so the caller always gets an object
                    // back.
                    default:
                        final ICompoundOperation operation = new CompoundOperation( "" );
                        operation.add( new NullOperation() );
                        selectedOperationsCompositeRef.set( operation );
                        break;
                }

            }
        };

        // Display.getCurrent is non-null only on a thread that owns a display, where the dialog
        // can open directly. Elsewhere the work goes to the workbench display, and syncExec blocks
        // until the dialog closes.
        Display display = Display.getCurrent();

        if( display != null )
        {
            dialogRunnable.run();
        }
        else
        {
            display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec( dialogRunnable );
        }

        return selectedOperationsCompositeRef.get();
    }

    /**
     * NLS fills dialogMessage from the message bundle named after OperationDialogConfigurator,
     * matching entries to field names.
     */
    private static final class Strings extends NLS
    {
        public static String dialogMessage;

        static
        {
            initializeMessages( OperationDialogConfigurator.class.getName(), Strings.class );
        }
    }
}
