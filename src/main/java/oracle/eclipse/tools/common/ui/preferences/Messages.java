/*
 * Holds localized strings, filled from the resource bundle named after this class when the class
 * loads.
 */
package oracle.eclipse.tools.common.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    public static String OraclePreferencePage_Description;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages( Messages.class.getName(), Messages.class );
    }
}
