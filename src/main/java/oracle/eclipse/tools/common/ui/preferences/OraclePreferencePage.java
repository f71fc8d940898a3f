/*
 * Shows a root preference page that has no settings of its own, only a localized description
 * label.
 */
package oracle.eclipse.tools.common.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preferences page for common settings (currently just a root shared by all
 * sub-pages).
 */
public class OraclePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    public OraclePreferencePage()
    {
        super();
        // With nothing to reset or apply, the Defaults and Apply buttons are removed from this
        // page.
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents( Composite parent )
    {
        Composite top = new Composite( parent, SWT.NONE );
        GridLayout layout = new GridLayout();
        // Zero margins keep the description flush with the page area.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        top.setLayout( layout );

        Label lblDescription = new Label( top, SWT.NONE );
        lblDescription.setText( Messages.OraclePreferencePage_Description );

        return top;
    }

    public void init( IWorkbench workbench )
    {
        // No workbench initialization needed at this time
    }
}
