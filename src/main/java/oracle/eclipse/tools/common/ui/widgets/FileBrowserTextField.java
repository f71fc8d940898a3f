package oracle.eclipse.tools.common.ui.widgets;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A text field with a file browser button, for choosing files.
 */
public final class FileBrowserTextField extends AbstractFileBrowserTextField
{
    /**
     * Creates a file browser, based on given settings.
     * 
     * @param parent
     *            The parent composite for the file browser
     * @param style
     *            The SWT styles for the file browser
     */
    public FileBrowserTextField( final Composite parent, final int style )
    {
        super( parent, style );
    }
    
    /**
     * Sets the filter extensions used for choosing files.
     * 
     * @param filterExtensions
     *            the extensions used to filter files when searching, e.g.
     *            "*.html;*.HTML"
     */
    public void setFilterExtensions( final String[] filterExtensions )
    {
        this.filterExtensions = filterExtensions;
    }
    
    /**
     * Sets the names of the filter extensions, so that a user can choose by the
     * "common" names, rather than explicitly by extension regular expression.
     * 
     * @param filterNames
     *            the names of the filter extensions, e.g. {"HTML Files", "All
     *            Files (*)"}
     */
    public void setFilterNames( final String[] filterNames )
    {
        this.filterNames = filterNames;
    }

    @Override
    protected void browseButtonPressed()
    {
        final FileDialog dialog = new FileDialog( this.getShell() );
        dialog.setFilterExtensions( this.filterExtensions );
        dialog.setFilterNames( this.filterNames );
        final File f = this.getFile();
        
        // Any current path is split into the starting directory and the preselected file name. The
        // path does not have to exist.
        if( f != null )
        {
            dialog.setFilterPath( f.getParent() );
            dialog.setFileName( f.getName() );
        }
        
        // The dialog returns null when cancelled, and the text is then left unchanged.
        final String newValue = dialog.open();
        
        if( newValue != null )
        {
            this.text.setText( newValue );
        }
    }
    
    private String[] filterExtensions;
    private String[] filterNames;

}
