/*
 * An error-style message dialog with an optional read-only text area that one button shows and
 * hides. The constructor stores the detail text and makes the shell modal and resizable, and open
 * builds the widgets before focusing the default button. buttonPressed sends the button whose id
 * equals detailButtonID to the toggle and closes on any other. The static openError overloads
 * choose the button labels and the detail button. The Throwable form first finds a message by
 * walking the cause chain and turns the stack trace into the detail text.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog with a message, a details button and a details text area.
 */
@SuppressWarnings("restriction")
public class DetailsDialog extends MessageDialog
{
    private final String detailMessage;

    /**
     * -1 matches no button, because MessageDialog gives each button its label index as id,
     * starting at 0, so nothing toggles until setDetailButton is called.
     */
    private int detailButtonID = -1;
    /**
     * Null while the details area is hidden; the toggle uses this null check as its only record of
     * which state it is in.
     */
    private Text text;
    private int defaultButtonIndex  = 0;

    /**
     * Height of the details area in text lines.
     */
    private static final int TEXT_LINE_COUNT = 15;

    private static final String [] NO_DETAIL_LABELS
                              = new String[]
                              {
                                  IDialogConstants.OK_LABEL,   // Index 0
                              };

    /**
     * Order matters: openError points the detail button at index 1, which is this Show Details
     * label.
     */
    private static final String [] DETAIL_LABELS
                              = new String[]
                              {
                                  IDialogConstants.OK_LABEL,          // Index 0
                                  IDialogConstants.SHOW_DETAILS_LABEL // Index 1
                              };

    public DetailsDialog( final Shell parentShell,
                          final String dialogTitle,
                          final Image dialogTitleImage,
                          final String dialogMessage,
                          final String detail,
                          final int dialogImageType,
                          final String [] dialogButtonLabels,
                          final int defaultIndex )
    {
        super( parentShell, dialogTitle, dialogTitleImage, dialogMessage,
                dialogImageType, dialogButtonLabels, defaultIndex );

        // Kept because open must look up this button again to focus it.
        this.defaultButtonIndex = defaultIndex;

        // RESIZE lets the user enlarge the window once the details area is shown.
        setShellStyle( getShellStyle() | SWT.APPLICATION_MODAL | SWT.RESIZE );

        this.detailMessage = detail;
    }

    @Override
    public int open( )
    {
        // Must come before getButton, since the buttons exist only after create and getButton
        // would otherwise return null; Window.open then skips creation because the shell already
        // exists.
        create(); // Create all of the buttons and widgets
        final Button b = getButton(this.defaultButtonIndex);
        b.setFocus();
        b.getShell().setDefaultButton(b);
        return super.open();
    }

    public void setDetailButton( final int index )
    {
        this.detailButtonID = index;
    }

    @Override
    protected void buttonPressed( final int buttonId )
    {
        // The detail button toggles the area and leaves the dialog open; every other button ends
        // it with its own id as the return code.
        if( buttonId == this.detailButtonID )
        {
            toggleDetailsArea();
        }
        else
        {
            setReturnCode( buttonId );
            close();
        }
    }

    private void toggleDetailsArea()
    {
        this.text = toggleTextDetailArea( this.text,
                                          getButton( this.detailButtonID ),
                                          this.detailMessage,
                                          (Composite) getContents(),
                                          getShell() );
    }

    public static Text toggleTextDetailArea( Text text,
                                             Button button,
                                             Throwable t,
                                             Composite composite,
                                             Shell shell )
    {
        return toggleTextDetailArea( text, button, dumpStackTrace(t), composite, shell );
    }

    public static Text toggleTextDetailArea( Text text,
                                             Button button,
                                             String message,
                                             Composite composite,
                                             Shell shell )
    {
        // The width is kept and the shell height changes by the change in the composite's
        // preferred height. For example, a 500x300 shell whose contents go from 200 to 440 pixels
        // high becomes 500x540, and hiding the area reverses this.
        final Point windowSize = shell.getSize();
        final Point oldSize = composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );

        if( text != null )
        {
            text.dispose();
            // Returning null tells the caller the area is hidden, so the next call builds a fresh
            // one.
            text = null;
            button.setText( IDialogConstants.SHOW_DETAILS_LABEL );
        }
        else
        {
            text = createMessageText( composite, message );
            button.setText( IDialogConstants.HIDE_DETAILS_LABEL );
        }

        final Point newSize = composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );

        // Resize the shell according to the change in the contents size
        shell.setSize( new Point( windowSize.x, windowSize.y + ( newSize.y - oldSize.y ) ) );

        return text;
    }

    private static Text createMessageText( final Composite parent, final String message )
    {
        final Text textfield = new Text( parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
        textfield.setFont( parent.getFont() );
        textfield.setText( message );
        final GridData data = new GridData( GridData.FILL_BOTH );
        // With a 16-pixel line height this gives 240 pixels; minimumHeight below adds the parent's
        // current height and 30 more.
        data.heightHint = textfield.getLineHeight() * TEXT_LINE_COUNT;
        // Spans both grid columns of the message area, the icon column and the text column.
        data.horizontalSpan = 2;
        data.minimumHeight = data.heightHint + parent.getSize().y + 30;
        textfield.setLayoutData( data );
        textfield.setEditable( false );
        return textfield;
    }

	public static void openError(
        				Shell parent, 
        				String title,
        				String message, Throwable detail, int defaultIndex) 
	{
		// A stack trace is always needed for the details, so a null Throwable is rejected at once.
		if (detail == null) 
		{
			throw new IllegalArgumentException(
				"DetailsDialog.openError: detail Throwable can not be null.");
		}

		if (message == null || message.length() == 0) 
		{
			Throwable cause = detail;
			// Walks the chain until a non-empty message turns up, following getTargetException for
			// InvocationTargetException. For example, a wrapper with no message around an
			// exception saying "disk full" yields "disk full".
			while ((message == null || message.length() == 0) && cause != null) {
				message = cause.getLocalizedMessage();
				if (cause instanceof InvocationTargetException) 
				{
					cause = ((InvocationTargetException)cause).getTargetException();
				} else {
					cause = cause.getCause();
				}
			}
		}

		// Nothing in the chain had a message, so the outer Throwable's toString is used.
		if (message == null || message.length() == 0) 
		{
			message = detail.toString();
		}

	    openError( parent, title, message, dumpStackTrace(detail), defaultIndex);
	}
	    
    public static void openError( final Shell parent,
                                  final String title,
                                  final String message,
                                  final String detail,
                                  final int defaultIndex)
    {
        final DetailsDialog dialog = new DetailsDialog( parent,
                                                        title,
                                                        null,
                                                        message,
                                                        detail,
                                                        MessageDialog.ERROR,
                                                        (detail != null) ? DETAIL_LABELS : NO_DETAIL_LABELS,
                                                        defaultIndex );

        if( detail != null )
        {
            dialog.setDetailButton( 1 );
        }

        dialog.open();
    }

    private static String dumpStackTrace(Throwable t) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoding and decoding both use UTF-8 so the trace text comes back unchanged; an
            // IOException from either step makes the method return null.
            PrintStream ps = new PrintStream(baos, false, "UTF-8");
            t.printStackTrace(ps);
            ps.flush();
            baos.flush();
            return baos.toString("UTF-8");
        } catch (IOException ioe) {
            return null;
        }
    } 
}
