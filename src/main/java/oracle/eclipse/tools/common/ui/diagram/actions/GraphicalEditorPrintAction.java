/*
 * Prints a diagram by asking first for a print mode and then for a printer, and hands both to a
 * print operation built over the part's graphical viewer.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Diagram print action.
 * </p>
 *
 */
@SuppressWarnings("restriction")
public class GraphicalEditorPrintAction extends PrintAction
{

    /**
     * <p>
     * Constructs new {@code GraphicalEditorPrintAction} object with specified workbench part.
     * </p>
     *
     * @param part workbench part.
     */
    public GraphicalEditorPrintAction ( IWorkbenchPart part )
    {
        super(part);
        this.setText(DiagramActionMessages.printContextMenuText);
        this.setImageDescriptor(CommonUiPlugin.Images.PRINT_IMAGE.getImageDescriptor());
    }

    /**
     * <p>
     * Runs print action.
     * </p>
     */
    public void run ()
    {
        // The viewer comes from the workbench part's adapter, so the part must adapt to
        // GraphicalViewer.
        GraphicalViewer viewer = getWorkbenchPart().getAdapter(GraphicalViewer.class);

        int style = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getStyle();
        // A temporary shell copies the right-to-left orientation of the active workbench window so
        // that the mode dialog follows it; the shell is disposed as soon as the dialog returns.
        Shell shell = new Shell((style & SWT.MIRRORED) != 0 ? SWT.RIGHT_TO_LEFT : SWT.NONE);
        
        PrintModeDialog dlg = new PrintModeDialog(shell);
        int printMode = dlg.open();
        shell.dispose();
        // A result of -1 ends the action before any printer is chosen.
        if (printMode == -1)
        {
            return;
        }

        PrintDialog dialog = new PrintDialog(viewer.getControl().getShell(), SWT.NULL);
        PrinterData data = dialog.open();
        // A null PrinterData means the print dialog was cancelled. Otherwise a Printer is created
        // from it, the chosen mode is set, and the part title is passed to run.
        if (data != null)
        {
            GraphEditorPrintGraphicalViewerOperation op = new GraphEditorPrintGraphicalViewerOperation(new Printer(data), viewer);
            op.setPrintMode(printMode);
            op.run(getWorkbenchPart().getTitle());
        }
    }
}
