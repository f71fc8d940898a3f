/*
 * Lets the user pick a draw2d print mode (tile, fit page, fit width or fit height) with radio
 * buttons, preselecting the mode given to the constructor, which is tile when none is given. open
 * returns the chosen PrintFigureOperation constant as the dialog's return code. Cancelling,
 * closing the shell or pressing Escape returns -1 instead. Texts come from a ResourceLoader keyed
 * by this class.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PrintModeDialog
    extends Dialog 
{
    /**
     * This loader supplies the title and radio labels under the keys "dlg-title", "tile",
     * "fit-page", "fit-width" and "fit-height".
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader( PrintModeDialog.class );
    
    public PrintModeDialog(Shell shell)
    {
        this(shell, PrintFigureOperation.TILE);
    }
    
    public PrintModeDialog(Shell shell, int printMode)
    {
        super(shell);
        
        _printMode = printMode;
    }

    /**
     * Cancel reports -1 instead of Window.CANCEL, so callers compare the result with -1 to detect
     * it.
     */
    protected void cancelPressed()
    {
        setReturnCode(-1);
        close();
    }

    /**
     * Closing the window is routed through cancel so it also returns -1.
     */
    protected void handleShellCloseEvent()
    {
        cancelPressed();
    }

    protected void configureShell(Shell newShell)
    {
        newShell.setText(_resourceLoader.resource("dlg-title"));
        super.configureShell(newShell);
    }
    
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
       
        // Radio Buttons
        
        _tile = new Button(composite, SWT.RADIO);
        _tile.setText(_resourceLoader.resource("tile"));
        
        _fitPage = new Button(composite, SWT.RADIO);
        _fitPage.setText(_resourceLoader.resource("fit-page"));
        
        _fitWidth = new Button(composite, SWT.RADIO);
        _fitWidth.setText(_resourceLoader.resource("fit-width"));
        
        _fitHeight = new Button(composite, SWT.RADIO);
        _fitHeight.setText(_resourceLoader.resource("fit-height"));
        
        // Set the state of the radio buttons based on the given print mode
        switch (_printMode)
        {
            case PrintFigureOperation.TILE:
                _tile.setSelection(true);
                break;
            case PrintFigureOperation.FIT_PAGE:
                _fitPage.setSelection(true);
                break;
            case PrintFigureOperation.FIT_WIDTH:
                _fitWidth.setSelection(true);
                break;
            case PrintFigureOperation.FIT_HEIGHT:
                _fitHeight.setSelection(true);
                break;
            default:
                assert false : "Wrong print mode: " + _printMode;
        }
        
        // End Radio Buttons
        
        composite.addTraverseListener( new TraverseListener() {            
            @Override
            public void keyTraversed( TraverseEvent e )
            {
              // Escape while focus is in the composite cancels with -1.
              if ( e.keyCode == SWT.ESC )
              {
                  cancelPressed();
              }
              
            }
        });
                
        return composite;
    }
    
    protected void okPressed() 
    {
        // The code starts at -1, so OK with no radio selected, which can follow an unknown initial
        // mode, also returns -1.
        int returnCode = -1;
        if (_tile.getSelection())
        {
            returnCode = PrintFigureOperation.TILE;
        }
        else if (_fitPage.getSelection())
        {
            returnCode = PrintFigureOperation.FIT_PAGE;
        }
        else if (_fitHeight.getSelection())
        {
            returnCode = PrintFigureOperation.FIT_HEIGHT;
        }
        else if (_fitWidth.getSelection())
        {
            returnCode = PrintFigureOperation.FIT_WIDTH;
        }
        
        setReturnCode(returnCode);
        close();
    }
    
    private Button _tile;
    private Button _fitPage;
    private Button _fitWidth;
    private Button _fitHeight;
    /**
     * Holds only the initial mode; the user's choice is read from the buttons in okPressed and
     * never written back here.
     */
    private int _printMode;

}
