/*
 * Checks a page that serves as both the workspace preference page and a project property page for
 * one setting. Page stores its single field in an instance-scope node named after the page id, and
 * its handler keeps each project's choice in a shared static map. The first test types into the
 * workspace page and reads the stored value back from the node. The second opens the page on a
 * project and finds the field disabled. It then follows the workspace-settings link into a second
 * dialog, enables project settings, and checks the handler recorded the choice.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.common.ui.preferences.IProjectPropertyHandler;
import oracle.eclipse.tools.common.ui.preferences.ProjectPropertyAndPreferencesPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B4: a page that is both the workspace preference page and the project property page of a setting.
 */
public class PreferenceProjectPageTest
{
    static final String PAGE_ID = "oracle.eclipse.tools.common.ui.tests.projectPage";
    /**
     * Written by the handler when a project's settings are switched; cleanUp does not clear it,
     * and each test uses its own project.
     */
    static final Map< IProject, Boolean > USE_PROJECT_SETTINGS = new HashMap< IProject, Boolean >();

    public static class Page extends ProjectPropertyAndPreferencesPage
    {
        public Page()
        {
            super( PAGE_ID, new IProjectPropertyHandler()
            {
                public boolean setUseProjectSettings( final IProject project, final boolean value )
                {
                    USE_PROJECT_SETTINGS.put( project, value );
                    return true;
                }

                public boolean usesProjectProperties( final IProject project )
                {
                    // A project with no recorded choice counts as using workspace settings.
                    return USE_PROJECT_SETTINGS.getOrDefault( project, false );
                }
            } );
            // Instance scope under the page id, so the test can read the stored value back from
            // that same node.
            setPreferenceStore( new ScopedPreferenceStore( InstanceScope.INSTANCE, PAGE_ID ) );
        }

        protected void buildFieldEditors()
        {
            addField( new StringFieldEditor( "name", "Name:", getFieldEditorParent() ) );
        }

        protected void initializeProjectSettings()
        {
        }
    }

    @AfterEach
    public void cleanUp() throws Exception
    {
        // Drops the value stored by the workspace test, so later runs start without it.
        InstanceScope.INSTANCE.getNode( PAGE_ID ).removeNode();
        PreferenceDialogs.deleteProjects();
    }

    @Test
    public void workspacePageStoresItsFieldEditors()
    {
        final PreferenceDialog dialog = preferences( PAGE_ID );
        try
        {
            // The page's only Text belongs to the name field editor, so a search for any Text
            // finds it.
            find( page( dialog ), Text.class, null ).setText( "stored" );
            press( dialog.getShell(), OK );
        }
        finally
        {
            dialog.close();
        }
        // Read after the dialog has closed, so the value must have been written when OK was
        // pressed.
        assertEquals( "stored", InstanceScope.INSTANCE.getNode( PAGE_ID ).get( "name", null ) );
    }

    @Test
    public void projectPageTogglesEditorsOpensWorkspacePageAndReportsChoice() throws Throwable
    {
        final IProject project = project( "PreferenceProject", false );
        final PreferenceDialog dialog = properties( project, PAGE_ID );
        try
        {
            final Control page = page( dialog );
            final Text field = find( page, Text.class, null );
            // A project with no recorded choice uses workspace settings, so its editors start
            // disabled.
            assertFalse( field.isEnabled() );

            final Object[] opened = new Object[ 1 ];
            // Set before the link is activated, because activation opens the second dialog and may
            // block in its loop. The predicate leaves out the property dialog that is already
            // open.
            PreferenceDialogs.drive( window -> window instanceof PreferenceDialog && window != dialog,
                shell -> opened[ 0 ] = ( (PreferenceDialog) shell.getData() ).getSelectedPage() );
            final Event enter = new Event();
            // A carriage-return key-down activates a forms hyperlink, so no mouse coordinates are
            // needed.
            enter.character = '\r';
            find( page, Hyperlink.class, "Configure Workspace Settings..." ).notifyListeners( SWT.KeyDown, enter );
            // Fails here if the second dialog never appeared or the action threw.
            PreferenceDialogs.rethrowDriverFailure();
            // The second dialog opened on this same page class, showing its workspace side.
            assertTrue( opened[ 0 ] instanceof Page );

            // Toggling the check box enables the editors at once, before OK is pressed.
            press( page, "Enable project specific settings" );
            assertTrue( field.isEnabled() );
            press( dialog.getShell(), OK );
        }
        finally
        {
            dialog.close();
        }
        // OK on the property page reports the choice to the handler for this project.
        assertEquals( Boolean.TRUE, USE_PROJECT_SETTINGS.get( project ) );
    }
}
