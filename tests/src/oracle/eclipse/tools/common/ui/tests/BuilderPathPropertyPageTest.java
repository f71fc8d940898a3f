package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.builder.BuilderPropertyPage.DIFFER_CLEAN_REQ;
import static oracle.eclipse.tools.common.ui.builder.BuilderPropertyPage.DIFFER_NO_CLEAN;
import static oracle.eclipse.tools.common.ui.builder.BuilderPropertyPage.PREFS_EQUAL;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.BUILDER_ID;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.ENABLE;
import static oracle.eclipse.tools.common.ui.tests.BuilderPropertyPageTest.PAGE_ID;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.OK;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.find;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.press;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.project;
import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    private static final String USE_JAVA_PATHS = "Use the Java source paths for Test Builder"; //$NON-NLS-1$

    /**
     * A Java project with folders src and gen, the test builder on and the given stored prefs.
     */
    private static IProject builderProject( final String name, final String useJavaPaths, final String paths )
        throws Exception
    {
        final IProject project = project( name, true );
        project.getFolder( "src" ).create( true, true, null ); //$NON-NLS-1$
        project.getFolder( "gen" ).create( true, true, null ); //$NON-NLS-1$
        final IProjectDescription description = project.getDescription();
        final ICommand command = description.newCommand();
        command.setBuilderName( BUILDER_ID );
        description.setBuildSpec( new ICommand[] { command } );
        project.setDescription( description, null );
        final IEclipsePreferences node = new ProjectScope( project ).getNode( BUILDER_ID );
        node.put( BuilderPathPrefs.USE_JAVA_SRC_PATHS, useJavaPaths );
        node.put( BuilderPathPrefs.SOURCE_PATHS, paths );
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
        table.notifyListeners( SWT.Selection, new Event() );
    }

    @Test
    public void sourcePathsAreEditedComparedAndStored() throws Throwable
    {
        final IProject project = builderProject( "BuilderPaths", "true", "/src;/gen" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final BuilderPathPrefs oldPrefs = new BuilderPathPrefs( project, BUILDER_ID );
        final PreferenceDialog dialog = properties( project, PAGE_ID );
        try
        {
            final Page page = (Page) dialog.getSelectedPage();
            final Control control = page.getControl();
            final Table table = find( control, Table.class, null );
            assertEquals( PREFS_EQUAL, page.compareToOldPrefs( oldPrefs ) );

            select( table, 1 );
            press( control, "Up" ); //$NON-NLS-1$
            assertEquals( "BuilderPaths/gen", table.getItem( 0 ).getText() ); //$NON-NLS-1$
            assertEquals( DIFFER_NO_CLEAN, page.compareToOldPrefs( oldPrefs ) );

            press( control, USE_JAVA_PATHS );
            assertEquals( DIFFER_CLEAN_REQ, page.compareToOldPrefs( oldPrefs ) );

            select( table, 1 );
            press( control, "Remove" ); //$NON-NLS-1$
            PreferenceDialogs.drive( window -> window instanceof ContainerSelectionDialog,
                shell -> press( shell, IDialogConstants.OK_LABEL ) );
            press( control, BuilderUiResources.setSrcRoot );
            PreferenceDialogs.rethrowDriverFailure();
            find( control, Text.class, null ).setText( "/BuilderPaths/gen" ); //$NON-NLS-1$
            press( dialog.getShell(), OK );
        }
        finally
        {
            dialog.close();
        }
        PreferenceDialogs.waitForBuilderJobs();
        final IEclipsePreferences node = new ProjectScope( project ).getNode( BUILDER_ID );
        assertEquals( "/gen;/", node.get( BuilderPathPrefs.SOURCE_PATHS, null ) ); //$NON-NLS-1$
        assertEquals( "/gen", node.get( BuilderPathPrefs.DEFAULT_OUTPUT, null ) ); //$NON-NLS-1$
        assertEquals( "false", node.get( BuilderPathPrefs.USE_JAVA_SRC_PATHS, null ) ); //$NON-NLS-1$
    }

    @Test
    public void invalidPathsMakePageInvalidWhileBuilderEnabled() throws Throwable
    {
        final PreferenceDialog dialog = properties( builderProject( "BuilderBad", "false", "/src" ), PAGE_ID ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try
        {
            final Page page = (Page) dialog.getSelectedPage();
            final Control control = page.getControl();
            assertTrue( page.isValid() );

            find( control, Text.class, null ).setText( "/Elsewhere" ); //$NON-NLS-1$
            assertFalse( page.isValid() );
            assertEquals( "Elsewhere: " + BuilderUiResources.pathNotInProject, page.getErrorMessage() ); //$NON-NLS-1$

            find( control, Text.class, null ).setText( "/BuilderBad/src" ); //$NON-NLS-1$
            select( find( control, Table.class, null ), 0 );
            press( control, "Remove" ); //$NON-NLS-1$
            assertFalse( page.isValid() );
            assertEquals( BuilderUiResources.noSrcPaths, page.getErrorMessage() );

            press( control, ENABLE );
            assertTrue( page.isValid() );
            assertEquals( null, page.getErrorMessage() );
            assertEquals( "Test Builder", page.getMessage() ); //$NON-NLS-1$
        }
        finally
        {
            dialog.close();
        }
    }
}
