/*
 * Drives the project, package and overwrite-files dialogs with DialogDriver while the code under
 * test opens them. Most tests first register a handler with drive for a dialog class, then call
 * the API that opens the dialog, then call verify. The package test instead opens a dialog
 * instance itself with open and a handler. Projects made through the project helper are collected
 * in a list and deleted after each test, so each test starts with a workspace free of them.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.DialogDriver.*;
import static org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.ui.dialogs.*;
import oracle.eclipse.tools.common.ui.dialogs.internal.ProjectSelectionDialog;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.*;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * G5-G7: project, package and overwrite-files dialogs.
 */
@SuppressWarnings( "restriction" )
public class DialogSelectionTest
{
    /**
     * Every project made by the helper, in creation order; the after-each hook deletes all of
     * them.
     */
    private final List< IProject > projects = new ArrayList<>();

    @AfterEach
    public void deleteProjects() throws CoreException
    {
        for( final IProject project : projects )
        {
            // The first flag also deletes the contents on disk, and the second forces deletion
            // even if the workspace and file system are out of sync.
            project.delete( true, true, null );
        }
    }

    private IProject project( final String name ) throws CoreException
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        // The project is recorded before create and open, so it is still cleaned up if either of
        // them throws.
        projects.add( project );
        project.create( null );
        project.open( null );
        return project;
    }

    @Test
    public void projectDialogListsOnlyAcceptedProjectsAndReturnsTheChosenOne() throws CoreException
    {
        final IProject accepted = project( "DialogSelA" );
        project( "DialogSelB" );
        // The filter below accepts only DialogSelA, so the list must hold just that name. Pressing
        // OK with that one entry must make the call return its project.
        final DialogDriver driver = drive( ProjectSelectionDialog.class, w -> {
            assertEquals( List.of( "DialogSelA" ), items( w ) );
            press( w, OK );
        } );
        // The filter checks the name suffix: "DialogSelA" ends in "SelA" and passes, while
        // "DialogSelB" does not.
        assertEquals( accepted, CommonDialogs.showSelectProjectDialog( shell(), p -> p.getName().endsWith( "SelA" ),
            "Projects", "Pick one" ) );
        // Fails unless the handler actually ran, so the assertion inside it cannot be silently
        // skipped.
        driver.verify();
    }

    @Test
    public void packageDialogListsTheGivenRootAndCreatesAPackage() throws CoreException
    {
        final IProject project = project( "DialogPkg" );
        final IProjectDescription description = project.getDescription();
        // The Java nature lets JavaCore treat the project as a Java project with package fragment
        // roots.
        description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        project.setDescription( description, null );
        final List< IClasspathEntry > entries = new ArrayList<>();
        // Two source roots, each with one package folder ("one" under src, "two" under src2), show
        // whether the dialog lists only the root it was given.
        for( final String root : new String[] { "src", "src2" } )
        {
            project.getFolder( root ).create( true, true, null );
            entries.add( JavaCore.newSourceEntry( project.getFolder( root ).getFullPath() ) );
        }
        project.getFolder( "src/one" ).create( true, true, null );
        project.getFolder( "src2/two" ).create( true, true, null );
        final IJavaProject javaProject = JavaCore.create( project );
        // The raw classpath holds only the two source entries, with bin as the output folder.
        javaProject.setRawClasspath( entries.toArray( new IClasspathEntry[ 0 ] ), project.getFullPath().append( "bin" ),
            null );
        final IPackageFragmentRoot src2 = javaProject.getPackageFragmentRoot( project.getFolder( "src2" ) );
        final PackageSelectionDialog dialog = new PackageSelectionDialog( shell(), src2 );
        assertEquals( Window.OK, open( dialog, w -> {
            // Spins the event loop until the list has items, so the next assertion does not see a
            // list that is still empty.
            DialogDriver.spin( () -> ! items( w ).isEmpty() );
            // Seeing "two" but not "one" proves the listing is limited to src2. The item list is
            // used as the failure message.
            assertTrue( items( w ).contains( "two" ) && ! items( w ).contains( "one" ), items( w ).toString() );
            // Registered before the link is fired. The handler types "made" into the first empty
            // editable text field of the wizard and finishes it.
            final DialogDriver wizard = drive( WizardDialog.class, x -> {
                find( x.getShell(), Text.class, t -> t.getText().isEmpty() && t.getEditable() ).get( 0 ).setText( "made" );
                press( x, IDialogConstants.FINISH_LABEL );
            } );
            // Firing a selection on the link opens the new-package wizard, which the handler above
            // then completes.
            first( w, Link.class ).notifyListeners( SWT.Selection, new Event() );
            wizard.verify();
            final Table table = first( w, Table.class );
            // Waits until exactly one row is selected and it reads "made", meaning the new package
            // was listed and selected.
            DialogDriver.spin( () -> table.getSelectionCount() == 1 && table.getSelection()[ 0 ].getText().equals( "made" ) );
            press( w, OK );
        } ) );
        assertEquals( src2.getPackageFragment( "made" ), dialog.getFirstResult() );
    }

    @Test
    public void overwriteDialogListsOnlyExistingFiles() throws IOException
    {
        // createTempFile creates the file, so it exists when the dialog is asked about it.
        final File existing = File.createTempFile( "dialog", ".txt" );
        existing.deleteOnExit();
        final DialogDriver driver = drive( OverwriteFilesDialog.class, w -> {
            assertArrayEquals( new String[] { existing.getAbsolutePath() },
                first( w, org.eclipse.swt.widgets.List.class ).getItems() );
            press( w, OK );
        } );
        // One file that exists and one sibling that does not. Only the first may appear in the
        // list, and OK makes show return true.
        assertTrue( OverwriteFilesDialog.show( shell(), Set.of( existing, new File( existing + ".missing" ) ) ) );
        driver.verify();
    }

    @Test
    public void cancelOrNothingToChooseReturnsNoChoice() throws CoreException, IOException
    {
        final File existing = File.createTempFile( "dialog", ".txt" );
        existing.deleteOnExit();
        // Cancel on the dialog makes show return false.
        DialogDriver driver = drive( OverwriteFilesDialog.class, w -> press( w, CANCEL_LABEL ) );
        assertFalse( OverwriteFilesDialog.show( shell(), Set.of( existing ) ) );
        driver.verify();
        // With only a nonexistent file, show returns true without opening a dialog. verifyNone
        // confirms this close handler never ran.
        driver = drive( OverwriteFilesDialog.class, w -> w.getShell().close() );
        assertTrue( OverwriteFilesDialog.show( shell(), Set.of( new File( existing + ".missing" ) ) ) );
        driver.verifyNone();

        // A project exists but the filter rejects everything, so the list is empty, OK stays
        // disabled, and Cancel returns null. Null title and message are accepted.
        project( "DialogSelC" );
        driver = drive( ProjectSelectionDialog.class, w -> {
            assertEquals( List.of(), items( w ) );
            assertFalse( button( w.getShell(), OK ).isEnabled() );
            press( w, CANCEL_LABEL );
        } );
        assertNull( CommonDialogs.showSelectProjectDialog( shell(), p -> false, null, null ) );
        driver.verify();
    }
}
