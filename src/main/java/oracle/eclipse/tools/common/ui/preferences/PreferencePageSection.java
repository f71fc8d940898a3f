/*
 * Base for one contributed section of an extensible page: subclasses must build their controls,
 * while validation and the OK, cancel and defaults hooks default to accepting everything and doing
 * nothing.
 */
package oracle.eclipse.tools.common.ui.preferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class PreferencePageSection
{
    public abstract Control createContents( Composite parent );
    
    public IStatus validate()
    {
        return Status.OK_STATUS;
    }
    
    public boolean performOk()
    {
        return true;
    }
    
    public boolean performCancel()
    {
        return true;
    }
    
    public void performDefaults()
    {
    }
    
}
