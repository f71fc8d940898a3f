package oracle.eclipse.tools.common.ui.diagram.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides dialog box which allows the user interactively specify a print mode.
 * Print modes: 1 = tile, 2 = fit page, 3 = fit width, 4 = fit height.
 */
public class PrintModeDialog extends Dialog {

    private Button tile;
    private Button fitPage;
    private Button fitWidth;
    private Button fitHeight;
    private int printMode;

    public PrintModeDialog(Shell shell) {
        this(shell, 1);
    }

    public PrintModeDialog(Shell shell, int printMode) {
        super(shell);
        this.printMode = printMode;
    }

    @Override
    protected void cancelPressed() {
        setReturnCode(-1);
        close();
    }

    @Override
    protected void handleShellCloseEvent() {
        cancelPressed();
    }

    @Override
    protected void configureShell(final Shell newShell) {
        newShell.setText(DiagramActionMessages.printModeDlgTitle);
        super.configureShell(newShell);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        tile = new Button(composite, SWT.RADIO);
        tile.setText(DiagramActionMessages.printTile);

        fitPage = new Button(composite, SWT.RADIO);
        fitPage.setText(DiagramActionMessages.printFitPage);

        fitWidth = new Button(composite, SWT.RADIO);
        fitWidth.setText(DiagramActionMessages.printFitWidth);

        fitHeight = new Button(composite, SWT.RADIO);
        fitHeight.setText(DiagramActionMessages.printFitHeight);

        switch (printMode) {
        case 1:
            tile.setSelection(true);
            break;
        case 2:
            fitPage.setSelection(true);
            break;
        case 3:
            fitWidth.setSelection(true);
            break;
        case 4:
            fitHeight.setSelection(true);
            break;
        default:
            assert false : "Wrong print mode: " + printMode;
        }

        composite.addTraverseListener(new TraverseListener() {

            @Override
            public void keyTraversed(final TraverseEvent e) {
                if (e.keyCode == SWT.ESC) {
                    cancelPressed();
                }
            }
        });
        return composite;
    }

    @Override
    protected void okPressed() {
        int returnCode = -1;

        if (tile.getSelection()) {
            returnCode = 1;
        } else if (fitPage.getSelection()) {
            returnCode = 2;
        } else if (fitHeight.getSelection()) {
            returnCode = 4;
        } else if (fitWidth.getSelection()) {
            returnCode = 3;
        }

        setReturnCode(returnCode);
        close();
    }
}
