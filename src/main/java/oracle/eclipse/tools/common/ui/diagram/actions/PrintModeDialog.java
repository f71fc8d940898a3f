/*
 * Asks the user to pick one of four print modes with radio buttons, starting from the mode passed
 * in. It reports the choice through the dialog return code, which the blocking open() call
 * returns. OK yields a PrintFigureOperation constant. Cancel, ESC and closing the window all yield
 * -1.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import org.eclipse.draw2d.PrintFigureOperation;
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
    /**
     * Only decides which radio button starts selected; the user's choice is passed back as the
     * return code, not stored here.
     */
    private int printMode;

    public PrintModeDialog(Shell shell) {
        this(shell, PrintFigureOperation.TILE);
    }

    public PrintModeDialog(Shell shell, int printMode) {
        super(shell);
        this.printMode = printMode;
    }

    @Override
    protected void cancelPressed() {
        // Dialog's own cancel code is 1, the same value as TILE, so -1 is used to keep a cancel
        // apart from a tile choice.
        setReturnCode(-1);
        close();
    }

    @Override
    protected void handleShellCloseEvent() {
        // Sends the window close button down the same -1 path as Cancel.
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

        // All four radio buttons share one composite, so they form a single group and selecting
        // one clears the others.
        tile = new Button(composite, SWT.RADIO);
        tile.setText(DiagramActionMessages.printTile);

        fitPage = new Button(composite, SWT.RADIO);
        fitPage.setText(DiagramActionMessages.printFitPage);

        fitWidth = new Button(composite, SWT.RADIO);
        fitWidth.setText(DiagramActionMessages.printFitWidth);

        fitHeight = new Button(composite, SWT.RADIO);
        fitHeight.setText(DiagramActionMessages.printFitHeight);

        // If the mode matches no case and assertions are off, no button starts selected.
        switch (printMode) {
        case PrintFigureOperation.TILE:
            tile.setSelection(true);
            break;
        case PrintFigureOperation.FIT_PAGE:
            fitPage.setSelection(true);
            break;
        case PrintFigureOperation.FIT_WIDTH:
            fitWidth.setSelection(true);
            break;
        case PrintFigureOperation.FIT_HEIGHT:
            fitHeight.setSelection(true);
            break;
        default:
            assert false : "Wrong print mode: " + printMode;
        }

        // ESC cancels with -1 instead of going through the default traversal.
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
        // Stays -1 only if no button is selected, which can happen after an unmatched initial
        // mode.
        int returnCode = -1;

        if (tile.getSelection()) {
            returnCode = PrintFigureOperation.TILE;
        } else if (fitPage.getSelection()) {
            returnCode = PrintFigureOperation.FIT_PAGE;
        } else if (fitHeight.getSelection()) {
            returnCode = PrintFigureOperation.FIT_HEIGHT;
        } else if (fitWidth.getSelection()) {
            returnCode = PrintFigureOperation.FIT_WIDTH;
        }

        // For example, picking fit width makes open() return FIT_WIDTH.
        setReturnCode(returnCode);
        close();
    }
}
