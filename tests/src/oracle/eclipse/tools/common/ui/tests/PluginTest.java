/*
 * Checks that the plugin bundle runs in the workbench and that its root preference page opens and
 * renders. The first test asks the plugin for an image and its default instance, then reads the
 * bundle's state from the platform. The second opens the preference dialog on the root page
 * without blocking, looks in the dialog shell for a label carrying the page's description, and
 * always closes the dialog.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * P1 and P2: the bundle starts in the workbench and its root preference page opens.
 */
public class PluginTest
{
    @Test
    public void bundleStartsAndServesDiagramImages()
    {
        assertNotNull( CommonUiPlugin.Images.PRINT_IMAGE.getImage() );
        assertNotNull( CommonUiPlugin.getDefault() );
        assertEquals( Bundle.ACTIVE, Platform.getBundle( CommonUiPlugin.PLUGIN_ID ).getState() );
    }

    @Test
    public void oraclePreferencePageShowsItsDescription()
    {
        final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            "oracle.eclipse.tools.common.ui.preferences.OraclePreferencePage", null, null );
        // Without this, open() would run the dialog's own event loop until it was dismissed, and
        // the assertion would never be reached.
        dialog.setBlockOnOpen( false );
        dialog.open();
        try
        {
            assertTrue( hasLabel( dialog.getShell(), "Preferences for Oracle tools." ) );
        }
        finally
        {
            // Closing in finally keeps a failed assertion from leaving the dialog open for the
            // tests that follow.
            dialog.close();
        }
    }

    static boolean hasLabel( final Control control, final String text )
    {
        // True when at least one Label anywhere under the control has exactly this text;
        // ampersands are not stripped here.
        return !DialogDriver.find( control, Label.class, label -> text.equals( label.getText() ) ).isEmpty();
    }
}
