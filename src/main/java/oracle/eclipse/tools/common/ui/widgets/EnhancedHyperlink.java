package oracle.eclipse.tools.common.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Improved hyperlink with color control upon enabling or disabling.
 */
public class EnhancedHyperlink extends Hyperlink
{
    /**
     * Creates a hyperlink, given a parent and a SWT style.
     * @param parent The parent of the hyperlink
     * @param style The SWT style of the hyperlink
     */
    public EnhancedHyperlink( final Composite parent,
                              final int style )
    {
        super( parent, style );
        this.setUnderlined( true );
        // Starts in the enabled color. setEnabled switches to gray when disabled. System colors
        // belong to the display and are not disposed here.
        this.setForeground( this.getDisplay().getSystemColor( SWT.COLOR_DARK_BLUE ) );
    }

    /* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
    @Override
	public void setEnabled(boolean enabled) 
	{
        super.setEnabled(enabled);
        // Dark gray marks the link as disabled, and dark blue restores the normal link color.
        int c = (enabled ? SWT.COLOR_DARK_BLUE : SWT.COLOR_DARK_GRAY);
        setForeground(getDisplay().getSystemColor(c));
	}
    
}
