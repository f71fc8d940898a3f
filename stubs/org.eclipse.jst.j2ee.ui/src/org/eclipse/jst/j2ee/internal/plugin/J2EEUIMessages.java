/*
 * Stand-in for org.eclipse.jst.j2ee.internal.plugin.J2EEUIMessages of the Eclipse WTP bundle org.eclipse.jst.j2ee.ui,
 * which no Maven registry serves. Only the strings this plug-in reads, loaded from J2EEUIMessages.properties.
 */

package org.eclipse.jst.j2ee.internal.plugin;

import org.eclipse.osgi.util.NLS;

public class J2EEUIMessages extends NLS
{
    public static String PACKAGE_SELECTION_DIALOG_TITLE;
    public static String PACKAGE_SELECTION_DIALOG_DESC;
    public static String PACKAGE_SELECTION_DIALOG_MSG_NONE;

    static
    {
        NLS.initializeMessages( J2EEUIMessages.class.getName(), J2EEUIMessages.class );
    }
}
