/*
 * Drives the builder property page of a real project through its source paths tab and checks both
 * what the page reports and what it writes to the project preferences. Each test builds a project
 * with builderProject, opens the properties dialog on PAGE_ID, works the controls with select and
 * press, and closes the dialog in a finally block; deleteProjects removes the projects after each
 * test. The first test follows one full edit down to the stored preference strings, and the second
 * checks the page's validity and messages.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.builder.BuilderPropertyPage.*;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.BUILDER_ID;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.ENABLE;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.PAGE_ID;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.eclipse.tools.common.builder.BuilderPathPrefs;
import oracle.eclipse.tools.common.ui.builder.BuilderUiResources;
import oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.Page;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B2: the source paths tab of the builder path page, its comparison rules and the stored prefs.
 */
public class BuilderPathPropertyPageTest
{
    /**
     * Label of the check button that switches between the Java source paths and the page's own
     * list.
     */
    private static final String USE_JAVA_PATHS = "Use the Java source paths for Test Builder";

    /**
     * A Java project with folders src and gen, the test builder on and the given stored prefs.
     */
    private static IProject builderProject( final String name, final String useJavaPaths, final String paths )
        throws Exception
    {
        final IProject project = project( name, true );
        project.getFolder( "src" ).create( true, true, null );
        project.getFolder( "gen" ).create( true, true, null );
        final IProjectDescription description = project.getDescription();
        final ICommand command = description.newCommand();
        command.setBuilderName( BUILDER_ID );
        // The build spec is replaced by this one command, so the test builder is the project's
        // only builder and the page opens with it enabled.
        description.setBuildSpec( new ICommand[] { command } );
        project.setDescription( description, null );
        final IEclipsePreferences node = new ProjectScope( project ).getNode( BUILDER_ID );
        node.put( BuilderPathPrefs.USE_JAVA_SRC_PATHS, useJavaPaths );
        node.put( BuilderPathPrefs.SOURCE_PATHS, paths );
        // Flushing stores the prefs before the page and the oldPrefs snapshot read them.
        node.flush();
        return project;
    }

    @AfterEach
    public void deleteProjects() throws Exception
    {
        PreferenceDialogs.deleteProjects();
    }

    private static void select( final Table table, final int index )
    {
        table.setSelection( index );
        // setSelection fires no selection event, so listeners are notified by hand to let the page
        // react to the new row.
        table.notifyListeners( SWT.Selection, new Event() );
    }

    @Test
    public void sourcePathsAreEditedComparedAndStored() throws Throwable
    {
        final IProject project = builderProject( "BuilderPaths", "true", "/src;/gen" );
        // Snapshot of the stored prefs, the baseline for every compareToOldPrefs call below.
        final BuilderPathPrefs oldPrefs = new BuilderPathPrefs( project, BUILDER_ID );
        final PreferenceDialog dialog = properties( project, PAGE_ID );
        try
        {
            final Page page = (Page) dialog.getSelectedPage();
            final Control control = page.getControl();
            final Table table = find( control, Table.class, null );
            assertEquals( PREFS_EQUAL, page.compareToOldPrefs( oldPrefs ) );

            // Row 1 is gen. Moving it up only reorders the list, which differs from the stored
            // prefs without needing a clean.
            select( table, 1 );
            press( control, "Up" );
            assertEquals( "BuilderPaths/gen", table.getItem( 0 ).getText() );
            assertEquals( DIFFER_NO_CLEAN, page.compareToOldPrefs( oldPrefs ) );

            press( control, USE_JAVA_PATHS );
            // Changing where the source paths come from is a difference that needs a clean.
            assertEquals( DIFFER_CLEAN_REQ, page.compareToOldPrefs( oldPrefs ) );
            // The table has zero width until it is laid out, so its size is only measured after
            // that.
            DialogDriver.spin( () -> table.getSize().x > 0 );
            final GC gc = new GC( table );
            // The client area must fit a typical nested path plus a 20 pixel margin.
            assertTrue( table.getClientArea().width > gc.textExtent( "MyProject/src/main/java" ).x + 20,
                table.getClientArea().toString() );
            gc.dispose();

            select( table, 1 );
            press( control, "Remove" );
            // The driver is registered before setSrcRoot is pressed, so it can press OK in the
            // container dialog that the press opens.
            PreferenceDialogs.drive( window -> window instanceof ContainerSelectionDialog,
                shell -> press( shell, IDialogConstants.OK_LABEL ) );
            press( control, BuilderUiResources.setSrcRoot );
            // A failure inside the driver surfaces here instead of being lost.
            PreferenceDialogs.rethrowDriverFailure();
            find( control, Text.class, null ).setText( "/BuilderPaths/gen" );
            press( dialog.getShell(), OK );
        }
        finally
        {
            // Closing in finally keeps a failed assertion from leaving a dialog open for the next
            // test.
            dialog.close();
        }
        PreferenceDialogs.waitForBuilderJobs();
        final IEclipsePreferences node = new ProjectScope( project ).getNode( BUILDER_ID );
        // Traced: /src;/gen becomes /gen;/src after Up, Remove on row 1 drops /src, and OK in the
        // container dialog appends "/".
        assertEquals( "/gen;/", node.get( BuilderPathPrefs.SOURCE_PATHS, null ) );
        // The typed /BuilderPaths/gen is stored relative to the project as /gen.
        assertEquals( "/gen", node.get( BuilderPathPrefs.DEFAULT_OUTPUT, null ) );
        // The setting started as "true" and was toggled once.
        assertEquals( "false", node.get( BuilderPathPrefs.USE_JAVA_SRC_PATHS, null ) );
    }

    @Test
    public void invalidPathsMakePageInvalidWhileBuilderEnabled() throws Throwable
    {
        // With the Java paths off, the page validates its own list, which holds only /src.
        final PreferenceDialog dialog = properties( builderProject( "BuilderBad", "false", "/src" ), PAGE_ID );
        try
        {
            final Page page = (Page) dialog.getSelectedPage();
            final Control control = page.getControl();
            assertTrue( page.isValid() );

            find( control, Text.class, null ).setText( "/Elsewhere" );
            assertFalse( page.isValid() );
            // The error names the path without its leading slash.
            assertEquals( "Elsewhere: " + BuilderUiResources.pathNotInProject, page.getErrorMessage() );

            find( control, Text.class, null ).setText( "/BuilderBad/src" );
            select( find( control, Table.class, null ), 0 );
            // Removing the only entry leaves no source paths.
            press( control, "Remove" );
            assertFalse( page.isValid() );
            assertEquals( BuilderUiResources.noSrcPaths, page.getErrorMessage() );

            // The builder starts on, so this press turns it off; then the empty list no longer
            // invalidates the page and the message shows the builder name.
            press( control, ENABLE );
            assertTrue( page.isValid() );
            assertNull( page.getErrorMessage() );
            assertEquals( "Test Builder", page.getMessage() );
        }
        finally
        {
            dialog.close();
        }
    }
}
