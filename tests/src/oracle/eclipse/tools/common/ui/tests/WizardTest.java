/*
 * Drives wizards and container selection widgets inside the running workbench, one scenario per
 * test. The open helper shows each wizard in a non-blocking WizardDialog and keeps it in the
 * dialog field, so fileNameField and the Finish button lookups can search that dialog's shell
 * while the test thread keeps typing and clicking. SampleFileWizard and NamePage are small
 * subclasses whose overrides fix the names, contents and validation messages the assertions
 * expect. cleanUp hands shared teardown to WidgetTest.closeAll after every test.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.WidgetTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;

import oracle.eclipse.tools.common.ui.selection.ContainerSelectionGroup;
import oracle.eclipse.tools.common.ui.wizards.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jdt.core.*;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * W1 to W3: the new file wizard, an enhanced wizard page and the container selection groups.
 */
public class WizardTest
{
    /**
     * Set by open and read by fileNameField and the Finish lookups, so those helpers only work
     * after open has run in the current test.
     */
    private WizardDialog dialog;

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @AfterEach
    public void cleanUp() throws CoreException
    {
        WidgetTest.closeAll();
    }

    /** The smallest NewFileWizard with a page of its own. */
    static final class SampleFileWizard extends NewFileWizard
    {
        /**
         * Returns an anonymous page whose overrides fix the default name, extension, validation
         * rule and file contents that the tests assert on.
         */
        @Override
        protected NewFileWizardPage createFilePage()
        {
            return new NewFileWizardPage( "sample", getSelection() )
            {
                @Override
                public void createControl( final Composite parent )
                {
                    super.createControl( parent );
                    // This runs after super.createControl so the page's widgets already exist; the
                    // tests expect the name field to read sample.txt as soon as the dialog opens.
                    updateExtension( getDefaultFileExtension() );
                }

                @Override
                protected boolean validateFile( final IFile file )
                {
                    // Any name starting with bad, such as bad.txt, sets this error and fails
                    // validation, and every other name passes.
                    if( file.getName().startsWith( "bad" ) )
                    {
                        setErrorMessage( "No bad names." );
                        return false;
                    }
                    return true;
                }

                @Override
                protected String getDefaultFileName()
                {
                    return "sample";
                }

                @Override
                protected String getDefaultFileExtension()
                {
                    return "txt";
                }

                @Override
                protected InputStream getInitialContents( final IFile file )
                {
                    // The bytes come from the file name, so note.txt gets "content of note.txt";
                    // the test decodes them with the same UTF-8 charset.
                    return new ByteArrayInputStream( ( "content of " + file.getName() ).getBytes( StandardCharsets.UTF_8 ) );
                }
            };
        }
    }

    /**
     * With blocking turned off, dialog.open returns at once, so the test can drive the widgets
     * itself; the generic type gives callers back their concrete wizard.
     */
    private < W extends Wizard > W open( final W wizard )
    {
        dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        return wizard;
    }

    private SampleFileWizard openNewFileWizard( final IFolder folder )
    {
        final SampleFileWizard wizard = new SampleFileWizard();
        // The folder passed in the selection is where the tests expect the new file to be created.
        wizard.init( PlatformUI.getWorkbench(), new StructuredSelection( folder ) );
        return open( wizard );
    }

    private Text fileNameField()
    {
        // This matches only while the field still holds a default such as sample.txt or
        // sample1.txt, so each test looks the field up before it changes the text.
        return find( dialog.getShell(), Text.class, t -> t.getText().contains( "sample" ) );
    }

    @Test
    public void finishCreatesTheFileWithItsContentsAndOpensIt() throws Exception
    {
        final IFolder folder = project( "P", "f" ).getFolder( "f" );
        openNewFileWizard( folder );
        assertEquals( "sample.txt", fileNameField().getText() );
        // The name is typed without an extension; the later lookup of note.txt shows the page adds
        // the default txt.
        fileNameField().setText( "note" );
        click( button( dialog.getShell(), "Finish" ) );

        final IFile file = folder.getFile( "note.txt" );
        // Comparing the whole member list checks that Finish created exactly one file in the
        // folder.
        assertEquals( List.of( file ), List.of( folder.members() ) );
        try( InputStream in = file.getContents() )
        {
            assertEquals( "content of note.txt", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
        }
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The editor may not be active the moment Finish returns, so the test waits on this
        // condition, with a limit of 5000, before it reads the editor.
        spin( () -> page.getActiveEditor() != null, 5000 );
        assertEquals( file, page.getActiveEditor().getEditorInput().getAdapter( IFile.class ) );
    }

    @Test
    public void existingNameIsMadeUniqueAndRejectedNameBlocksFinish() throws Exception
    {
        final IFolder folder = project( "P", "f" ).getFolder( "f" );
        // An existing sample.txt makes the wizard move its default on to sample1.txt.
        folder.getFile( "sample.txt" ).create( new ByteArrayInputStream( new byte[ 0 ] ), true, null );
        final SampleFileWizard wizard = openNewFileWizard( folder );
        assertEquals( "sample1.txt", fileNameField().getText() );

        fileNameField().setText( "bad.txt" );
        // Setting the text is enough to run validateFile; no button press is needed to see the
        // error.
        assertEquals( "No bad names.", wizard.getFilePage().getErrorMessage() );
        assertFalse( wizard.getFilePage().isPageComplete() );
        assertFalse( button( dialog.getShell(), "Finish" ).isEnabled() );
    }

    /** A name is required; a space only warns. */
    static final class NamePage extends EnhancedWizardPage
    {
        /**
         * Counts runs of the initializer set in the constructor; the test expects 1 both after
         * opening and after switching pages.
         */
        int initialized;
        Text name;

        NamePage( final String pageName )
        {
            super( pageName );
            setInitializer( () -> initialized++ );
        }

        public void createControl( final Composite parent )
        {
            name = new Text( parent, SWT.BORDER );
            // The page is revalidated on every change to the text, so its message and completion
            // follow what is typed.
            name.addModifyListener( e -> setPageStatus() );
            setControl( name );
        }

        @Override
        protected void validatePage() throws ValidationException
        {
            // An empty name is checked first, so "" reports only the error, while a name such as
            // "a b" reaches the space check and gets the warning.
            if( name.getText().isEmpty() )
            {
                throw new ValidationException( "Enter a name.", IMessageProvider.ERROR );
            }
            if( name.getText().contains( " " ) )
            {
                throw new ValidationException( "The name has a space.", IMessageProvider.WARNING );
            }
        }
    }

    @Test
    public void enhancedPageShowsValidationAndInitializesOnce()
    {
        // Two pages, so the test can move away from first and back again.
        final NamePage first = new NamePage( "first" ), second = new NamePage( "second" );
        open( new Wizard()
        {
            @Override
            public void addPages()
            {
                addPage( first );
                addPage( second );
            }

            @Override
            public boolean performFinish()
            {
                return true;
            }
        } );
        assertEquals( 1, first.initialized );

        first.name.setText( "a b" );
        // The warning still leaves the page incomplete, so here a warning blocks the page just as
        // an error does.
        assertEquals( IMessageProvider.WARNING, first.getMessageType() );
        assertFalse( first.isPageComplete() );
        first.name.setText( "" );
        assertEquals( "Enter a name.", first.getErrorMessage() );
        assertFalse( first.isPageComplete() );
        first.name.setText( "ab" );
        // A valid name such as ab clears the message and completes the page.
        assertNull( first.getMessage() );
        assertTrue( first.isPageComplete() );

        // Showing second and then first again checks that coming back to a page does not rerun its
        // initializer, and that second ran its own initializer once.
        dialog.showPage( second );
        dialog.showPage( first );
        assertEquals( 1, first.initialized );
        assertEquals( 1, second.initialized );
    }

    @Test
    public void wizardsContainerGroupKeepsItsModelWithTreeAndText() throws CoreException
    {
        final IProject p = project( "P", "f" );
        final IProject q = project( "Q" );
        // The full name tells this group apart from the imported selection.ContainerSelectionGroup
        // used in the next test.
        final oracle.eclipse.tools.common.ui.wizards.ContainerSelectionGroup group =
            new oracle.eclipse.tools.common.ui.wizards.ContainerSelectionGroup( openShell(), true, null, new ContainerContentProvider() );
        final Tree tree = find( group, Tree.class, null );
        final Text text = find( group, Text.class, null );

        // Item 1 is Q, as the assertion below shows, with P at index 0.
        select( tree, tree.getItem( 1 ), SWT.NONE );
        assertEquals( "Q", text.getText() );
        assertEquals( q, group.getModel().getContainer() );

        group.setSelectedContainer( p.getFolder( "f" ) );
        assertEquals( p.getFolder( "f" ), group.getModel().getContainer() );
        // The text shows the path without a leading slash, while getContainerFullPath below
        // returns the absolute /P/new.
        assertEquals( "P/f", text.getText() );

        // The typed folder does not exist, yet its path is still reported.
        text.setText( "P/new" );
        assertEquals( new Path( "/P/new" ), group.getContainerFullPath() );
    }

    @Test
    public void selectionContainerGroupTellsItsListenerThePath() throws CoreException
    {
        project( "P" );
        final List< IPath > heard = new ArrayList< IPath >();
        // heard::add records every path the group reports, in order.
        final ContainerSelectionGroup group =
            new ContainerSelectionGroup( openShell(), new ContainerContentProvider(), heard::add, SWT.NONE );
        final Tree tree = find( group, Tree.class, null );
        select( tree, tree.getItem( 0 ), SWT.NONE );
        find( group, Text.class, null ).setText( "P/sub" );
        // The last two reports are the tree selection, given as the absolute /P, and the typed
        // text, given as the relative P/sub exactly as typed.
        assertEquals( new Path( "/P" ), heard.get( heard.size() - 2 ) );
        assertEquals( new Path( "P/sub" ), heard.get( heard.size() - 1 ) );
    }

    @Test
    public void javaContentProviderShowsOnlyContainersHoldingPackages() throws CoreException
    {
        final IProject java = project( "J", "src", "src/com", "src/com/acme", "docs" );
        project( "P", "f" );
        final IProjectDescription description = java.getDescription();
        // The Java nature plus a source entry for src make J a Java project, while P stays a plain
        // project.
        description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        java.setDescription( description, null );
        JavaCore.create( java ).setRawClasspath( new IClasspathEntry[] { JavaCore.newSourceEntry( java.getFullPath().append( "src" ) ) },
                                                 java.getFullPath().append( "bin" ), null );

        final ContainerContentProviderForJava provider = new ContainerContentProviderForJava() {};
        // Only J is listed, and P, which has no Java packages, is left out.
        assertEquals( List.of( java ), List.of( provider.getElements( ResourcesPlugin.getWorkspace() ) ) );
        // docs is dropped and only the source folder src remains.
        assertEquals( List.of( java.getFolder( "src" ) ), List.of( provider.getChildren( java ) ) );
        // src/com holds the package com.acme, so it reports children.
        assertTrue( provider.hasChildren( java.getFolder( "src/com" ) ) );
    }
}
