package oracle.eclipse.tools.common.ui.widgets;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A text field with a directory browser button, for choosing directories.
 */
public final class DirectoryBrowserTextField extends AbstractFileBrowserTextField
{
        /**
         * Creates a file browser, based on given settings.
         * 
         * @param parent
         *            The parent composite for the file browser
         * @param style
         *            The SWT styles for the file browser
         */
        public DirectoryBrowserTextField( final Composite parent, final int style )
        {
            super( parent, style );
        }
        
        /**
         * Gets the message that is displayed in the directory dialog to the
         * user.
         * 
         * @return the message that is displayed to the user to help choose a
         *         directory
         */
        public String getMessage()
        {
            return this.message;
        }
        
        /**
         * Sets the message that is displayed in the directory dialog to the
         * user.
         * 
         * @param message
         *            the message to be displayed to the user to help choose a
         *            directory
         */
        public void setMessage( final String message )
        {
            this.message = message;
        }

        @Override
        protected void browseButtonPressed()
        {
            // The dialog starts in the current directory only when that path exists on disk.
            final DirectoryDialog dialog = new DirectoryDialog( this.getShell() );
            final File f = this.getFile();
            
            if( ( f != null ) && f.exists() )
            {
                dialog.setFilterPath( f.getAbsolutePath() );
            }
            
            dialog.setMessage( this.message );
            // The dialog returns null when it is cancelled. In that case the text, and through it
            // the bound model, is left unchanged.
            final String newValue = dialog.open();
            
            if( newValue != null )
            {
                // Setting the text fires the modify listeners, just as typing would.
                this.text.setText( newValue );
            }
        }
        
        private String message = ""; //$NON-NLS-1$

}
