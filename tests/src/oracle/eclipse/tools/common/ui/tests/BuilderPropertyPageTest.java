/*
 * Tests the builder property page through the small Page subclass opened under PAGE_ID. One test
 * opens a project's properties dialog twice, pressing ENABLE and then OK each time, and reads the
 * build spec after each round: the BUILDER_ID command must be there after the first round and gone
 * after the second. The other test opens the page on a closed project and on a project made with
 * false, and expects only an explanatory label with no ENABLE button. While the closed project's
 * page is shown, nothing may reach the platform log. Projects come from the PreferenceDialogs
 * helpers and are deleted after each test.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.PreferenceDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.builder.BuilderEnabler;
import oracle.eclipse.tools.common.builder.BuilderPathPrefs;
import oracle.eclipse.tools.common.builder.IBuilderPrefs;
import oracle.eclipse.tools.common.ui.builder.BuilderPathPropertyPage;
import oracle.eclipse.tools.common.ui.builder.BuilderUiResources;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B1: the builder property page enables and disables a builder on a Java project.
 */
public class BuilderPropertyPageTest
{
    /**
     * PAGE_ID picks this page in the properties dialog. BUILDER_ID is both the id Page reports and
     * the name hasBuilderCommand looks for in the build spec.
     */
    static final String PAGE_ID = "oracle.eclipse.tools.common.ui.tests.builderPage";
    static final String BUILDER_ID = "oracle.eclipse.tools.common.ui.tests.builder";
    /**
     * ENABLE is the button text toggleBuilder presses, and the text assertShowsLabel requires to
     * be absent.
     */
    static final String ENABLE = "Enable Test Builder";

    /** The smallest builder page a caller writes, registered as a project property page. */
    public static class Page extends BuilderPathPropertyPage
    {
        protected String getBuilderId() { return BUILDER_ID; }
        protected String getBuilderName() { return "Test Builder"; }
        /**
         * Each call builds a new preferences object bound to the page's current project and
         * BUILDER_ID.
         */
        protected IBuilderPrefs getPreferences() { return new BuilderPathPrefs( getProject(), BUILDER_ID ); }
        public boolean supportBuilderEnableDisable() { return true; }
        protected boolean enableSrcPathOutputs() { return true; }
        protected void createSubclassControls( TabFolder folder, BuilderPathPrefs oldPrefs ) {}
        protected void updateSubclassPrefsFromUI( BuilderPathPrefs newPrefs ) {}
        /**
         * The subclass keeps no settings of its own, so its part of the comparison always reports
         * equal.
         */
        public int compareSubclassPrefs( BuilderPathPrefs oldPrefs ) { return PREFS_EQUAL; }

        /**
         * Returns one enabler for BUILDER_ID, whose cleanOldData is empty, so switching the
         * builder has no old data to clean.
         */
        protected BuilderEnabler[] getBuilderEnablers()
        {
            return new BuilderEnabler[] { new BuilderEnabler( BUILDER_ID )
            {
                public void cleanOldData( IBuilderPrefs oldPrefs, IProgressMonitor monitor ) {}
            } };
        }
    }

    /**
     * Runs after every test, so projects created by one test never carry over into the next.
     */
    @AfterEach
    public void deleteProjects() throws CoreException
    {
        PreferenceDialogs.deleteProjects();
    }

    /**
     * Reads the description fresh on each call, so it sees changes applied by OK. Returns true on
     * the first command named BUILDER_ID, and false for an empty build spec.
     */
    static boolean hasBuilderCommand( final IProject project ) throws CoreException
    {
        for( final ICommand command : project.getDescription().getBuildSpec() )
        {
            if( BUILDER_ID.equals( command.getBuilderName() ) )
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enableThenDisableBuilderOnJavaProject() throws Throwable
    {
        final IProject project = project( "BuilderJava", true );
        // Each toggle flips the page's enable state: the first round adds the builder command and
        // the second removes it.
        toggleBuilder( project );
        assertTrue( hasBuilderCommand( project ) );
        toggleBuilder( project );
        assertFalse( hasBuilderCommand( project ) );
    }

    /**
     * Opens a new dialog each time, presses ENABLE and applies with OK. The close sits in finally
     * so a failed press cannot leave a modal dialog open. Waiting for builder jobs afterwards lets
     * the change settle before callers inspect the build spec.
     */
    private static void toggleBuilder( final IProject project ) throws Throwable
    {
        final PreferenceDialog dialog = properties( project, PAGE_ID );
        try
        {
            press( page( dialog ), ENABLE );
            press( dialog.getShell(), OK );
        }
        finally
        {
            dialog.close();
        }
        PreferenceDialogs.waitForBuilderJobs();
    }

    @Test
    public void closedAndNonJavaProjectsShowTheirMessage() throws Throwable
    {
        final IProject closed = project( "BuilderClosed", true );
        // The project is created open and then closed, so the page meets a project that exists but
        // is closed.
        closed.close( null );
        // Collects every status logged while the closed project's page is shown. The list must be
        // empty afterwards, so any logged error fails the test.
        final List< IStatus > logged = new ArrayList<>();
        final ILogListener listener = ( status, plugin ) -> logged.add( status );
        Platform.addLogListener( listener );
        try
        {
            assertShowsLabel( closed, BuilderUiResources.closedProject );
        }
        finally
        {
            // Removed in finally so a failing assertion does not leave the listener on the
            // platform log for later tests.
            Platform.removeLogListener( listener );
        }
        assertEquals( List.of(), logged );
        // A project created with false is expected to get the non-Java message.
        assertShowsLabel( project( "BuilderPlain", false ), BuilderUiResources.nonJavaProject );
    }

    /**
     * Passes when the page holds a Label with exactly this text and no ENABLE button. The dialog
     * is closed in finally either way.
     */
    private static void assertShowsLabel( final IProject project, final String text )
    {
        final PreferenceDialog dialog = properties( project, PAGE_ID );
        try
        {
            assertNotNull( find( page( dialog ), Label.class, text ) );
            assertNull( find( page( dialog ), Button.class, ENABLE ) );
        }
        finally
        {
            dialog.close();
        }
    }
}
