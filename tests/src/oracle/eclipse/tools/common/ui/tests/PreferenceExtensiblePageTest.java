/*
 * Checks that a section contributed to an extensible preference page is created with the page,
 * joins its validation, and receives defaults, cancel and OK calls. Page ties itself to a page id,
 * and Section records each callback in a shared static buffer. closeWith opens the page, makes it
 * invalid through the section's text, restores defaults, and then presses the given dialog button.
 * The test runs closeWith first with Cancel and then with OK, and compares the recorded call
 * sequence.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.eclipse.tools.common.ui.preferences.ExtensiblePreferencePage;
import oracle.eclipse.tools.common.ui.preferences.PreferencePageSection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * B3: sections contributed to an extensible preference page through the tests bundle's plugin.xml.
 */
public class PreferenceExtensiblePageTest
{
    public static class Page extends ExtensiblePreferencePage
    {
        public Page()
        {
            // This is the same id that closeWith opens the dialog on.
            super( "oracle.eclipse.tools.common.ui.tests.extensiblePage" );
        }
    }

    /** Contributed to the page above and to another page id. */
    public static class Section extends PreferencePageSection
    {
        /**
         * The field is static because the page creates its section instances itself. The buffer is
         * shared by both dialog runs and is reset at the start of the test.
         */
        static final StringBuilder CALLS = new StringBuilder();
        /**
         * Holds the field of the most recently created section, so each new dialog replaces it.
         */
        static Text text;

        public Control createContents( final Composite parent )
        {
            CALLS.append( "create " );
            return text = new Text( parent, SWT.BORDER );
        }

        public IStatus validate()
        {
            // Only the exact text "bad" is an error; empty text, as left by defaults, is OK.
            return "bad".equals( text.getText() ) ? Status.error( "bad" ) : Status.OK_STATUS;
        }

        public boolean performOk()
        {
            CALLS.append( "ok " );
            return true;
        }

        public boolean performCancel()
        {
            CALLS.append( "cancel " );
            return true;
        }

        public void performDefaults()
        {
            CALLS.append( "defaults " );
            text.setText( "" );
        }
    }

    @Test
    public void contributedSectionIsCreatedValidatedAndNotified()
    {
        // Clears calls left by any earlier run in the same JVM.
        Section.CALLS.setLength( 0 );
        closeWith( IDialogConstants.CANCEL_LABEL );
        closeWith( OK );
        // In each dialog the section is created once and defaults run before the closing button;
        // only the pressed button's callback follows. Validation calls are not logged.
        assertEquals( "create defaults cancel create defaults ok ", Section.CALLS.toString() );
    }

    private static void closeWith( final String button )
    {
        final PreferenceDialog dialog = preferences( "oracle.eclipse.tools.common.ui.tests.extensiblePage" );
        try
        {
            final PreferencePage page = (PreferencePage) dialog.getSelectedPage();
            Section.text.setText( "bad" );
            // Setting the text is expected to revalidate the page through the section, making it
            // invalid.
            assertFalse( page.isValid() );
            // Defaults clear the text through the section, so the page must be valid again.
            press( page.getControl(), DEFAULTS );
            assertTrue( page.isValid() );
            // The pressed button is expected to reach the section as performCancel or performOk.
            press( dialog.getShell(), button );
        }
        finally
        {
            // Also closes the dialog when an assertion failed before a button was pressed.
            dialog.close();
        }
    }
}
