/*
 * Base for modal dialogs that show a validation status in the button bar, which is a three-column
 * grid of status icon, wrapping message and the standard buttons. open creates the controls, calls
 * the subclass's validate, then opens the dialog. validate reports through setStatus, which
 * updates the icon and text, re-lays out when either changed, and enables OK only for a null
 * status. Static helpers build Status objects for this plug-in's id.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.jface.util.Util;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Modal dialog that wraps a custom dialog page with standard OK and Cancel buttons as well as a platform-style button bar
 * that is suitable for a status line (e.g. icon + short error message).
 * <p>
 * To display a modal dialog, use {@link #open()} and to query the return code, use {@link #getReturnCode()}.
 * </p>
 */
public abstract class StatusDialog
    extends Dialog
{
    private String _title;
    private IStatus _status;
    private Label _statusMessageImage;
    private Label _statusMessageText;
    private Composite _buttonBar;

    public StatusDialog( String title )
    {
        // The parent is the active workbench window's shell, so construction needs an active
        // workbench window. The style replaces the default with close, title, resize and
        // application-modal.
        super( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() );
        setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.TITLE);

        _title = title;
    }

    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );

        // A null title leaves the shell text unset.
        if( _title != null )
        {
            shell.setText( _title );
        }
    }

    public int open()
    {
        // create builds the labels and OK button before validate calls setStatus, which uses them.
        // Window.open then skips creation because the shell already exists.
        create();
        validate();
        return super.open();
    }

    /**
     * To be implemented by subclasses: validate current state and report status by calling {@link #setStatus(IStatus)}.
     */

    protected abstract void validate();

    @Override
    protected Control createButtonBar( final Composite parent )
    {
        _buttonBar = new Composite( parent, SWT.NONE );

        // The three columns hold the icon, the message, and the composite that
        // super.createButtonBar adds.
        GridLayout layout = new GridLayout( 3, false );
        layout.marginHeight = 0;
        layout.marginWidth = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_MARGIN );
        _buttonBar.setLayout( layout );

        GridData layoutData = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING );
        _buttonBar.setLayoutData( layoutData );

        _statusMessageImage = new Label( _buttonBar, SWT.NONE );
        _statusMessageImage.setSize( 30, 30 );

        GridData imageLayoutData = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
        imageLayoutData.minimumWidth = 150;
        _statusMessageImage.setLayoutData( imageLayoutData );

        _statusMessageText = new Label( _buttonBar, SWT.WRAP );
        _statusMessageText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        applyDialogFont( _statusMessageText );

        // Passing _buttonBar as the parent places the standard buttons in the third column.
        super.createButtonBar( _buttonBar );

        return _buttonBar;
    }

    public IStatus getStatus()
    {
        return _status;
    }

    /**
     * Sets the status and refreshes the various controls that reflect the status. The OK button is enabled only when
     * the status is null.
     * 
     * @param status
     *            the new status, or null if there is nothing to report
     */

    public void setStatus( final IStatus status )
    {
        _status = status;

        final Image newImage = getImage( status );
        // Icon and text are compared first so that an unchanged status causes no relayout;
        // Util.equals accepts nulls.
        final boolean hasNewImage = ! Util.equals( newImage, _statusMessageImage.getImage() );
        // A null status clears the message to an empty string.
        final String newMessage = status != null ? status.getMessage() : "";
        final boolean hasNewMessage = ! Util.equals( newMessage, _statusMessageText.getText() );

        if( hasNewImage )
        {
            _statusMessageImage.setImage( newImage );
        }

        if( hasNewMessage )
        {
            _statusMessageText.setText( newMessage );
        }

        if( hasNewMessage || hasNewImage )
        {
            // The parent is laid out as well, because a new icon or a longer wrapped message can
            // change the bar's height.
            _buttonBar.getParent().layout();
            _buttonBar.layout();
        }
        
        final Button okButton = getButton( IDialogConstants.OK_ID );
        assert okButton != null : "null okButton";
        // Any non-null status disables OK, even an INFO status: makeInfoStatus("x") passed here
        // turns OK off.
        okButton.setEnabled( status == null );
    }

    /**
     * Keeps the old status's severity and replaces its message.
     */
    public static IStatus makeStatus( final IStatus oldStatus, final String message )
    {
        return makeStatus( oldStatus.getSeverity(), message );
    }

    public static IStatus makeInfoStatus( final String message )
    {
        return makeStatus( IStatus.INFO, message );
    }

    public static IStatus makeWarningStatus( final String message )
    {
        return makeStatus( IStatus.WARNING, message );
    }

    public static IStatus makeErrorStatus( final String message )
    {
        return makeStatus( IStatus.ERROR, message );
    }

    public static IStatus makeStatus( final int severity, final String message )
    {
        assert message != null : "null status message";
        // Uses this plug-in's id, code 0 and no exception.
        return new Status( severity, "oracle.eclipse.tools.common.ui", 0, message, null );
    }

    /**
     * Only ERROR and WARNING get icons, with ERROR checked first; INFO, OK or a null status return
     * null, which clears the icon.
     */
    private static Image getImage( final IStatus status )
    {
        String imageName = null;

        if( status != null )
        {
            if( status.matches( IStatus.ERROR ) )
            {
                imageName = ISharedImages.IMG_OBJS_ERROR_TSK;
            }
            else if( status.matches( IStatus.WARNING ) )
            {
                imageName = ISharedImages.IMG_OBJS_WARN_TSK;
            }
        }

        return imageName == null ? null : getWorkbenchImage( imageName );
    }

    private static Image getWorkbenchImage( final String imageName )
    {
        return PlatformUI.getWorkbench().getSharedImages().getImage( imageName );
    }
}
