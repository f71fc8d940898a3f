package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.WidgetTest.button;
import static oracle.eclipse.tools.common.ui.tests.WidgetTest.click;
import static oracle.eclipse.tools.common.ui.tests.WidgetTest.find;
import static oracle.eclipse.tools.common.ui.tests.WidgetTest.project;
import static oracle.eclipse.tools.common.ui.tests.WidgetTest.spin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.selection.ContainerSelectionGroup;
import oracle.eclipse.tools.common.ui.wizards.ContainerContentProvider;
import oracle.eclipse.tools.common.ui.wizards.ContainerContentProviderForJava;
import oracle.eclipse.tools.common.ui.wizards.EnhancedWizardPage;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizard;
import oracle.eclipse.tools.common.ui.wizards.NewFileWizardPage;
import oracle.eclipse.tools.common.ui.wizards.ValidationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * W1 to W3: the new file wizard, an enhanced wizard page and the container selection groups.
 */
public class WizardTest
{
    private WizardDialog dialog;
    private Shell shell;

    @AfterEach
    public void cleanUp() throws CoreException
    {
        if( dialog != null )
        {
            dialog.close();
        }
        if( shell != null )
        {
            shell.dispose();
        }
        WidgetTest.deleteProjects();
    }

    /** The smallest caller of NewFileWizard: a page with its name, extension, check and contents. */
    static final class SampleFileWizard extends NewFileWizard
    {
        @Override
        protected NewFileWizardPage createFilePage()
        {
            return new NewFileWizardPage( "sample", getSelection() )
            {
                @Override
                public void createControl( final Composite parent )
                {
                    super.createControl( parent );
                    updateExtension( getDefaultFileExtension() );
                }

                @Override
                protected boolean validateFile( final IFile file )
                {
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
                    return new ByteArrayInputStream( ( "content of " + file.getName() ).getBytes( StandardCharsets.UTF_8 ) );
                }
            };
        }
    }

    private SampleFileWizard openNewFileWizard( final IFolder folder )
    {
        final SampleFileWizard wizard = new SampleFileWizard();
        wizard.init( PlatformUI.getWorkbench(), new StructuredSelection( folder ) );
        dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        return wizard;
    }

    private Text fileNameField()
    {
        return find( dialog.getShell(), Text.class, t -> t.getText().contains( "sample" ) );
    }

    @Test
    public void finishCreatesTheFileWithItsContentsAndOpensIt() throws Exception
    {
        final IFolder folder = project( "P", "f" ).getFolder( "f" );
        final SampleFileWizard wizard = openNewFileWizard( folder );
        assertEquals( "sample.txt", fileNameField().getText() );

        fileNameField().setText( "note" );
        assertEquals( folder.getFile( "note.txt" ), wizard.getFilePage().getFile() );
        click( button( dialog.getShell(), "Finish" ) );

        final IFile file = folder.getFile( "note.txt" );
        assertTrue( file.exists(), "created: " + List.of( folder.members() ) );
        assertEquals( file, wizard.getFile() );
        try( InputStream in = file.getContents() )
        {
            assertEquals( "content of note.txt", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
        }
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        spin( () -> page.getActiveEditor() != null, 5000 );
        final IEditorPart editor = page.getActiveEditor();
        assertNotNull( editor );
        assertEquals( file, editor.getEditorInput().getAdapter( IFile.class ) );
    }

    @Test
    public void existingNameIsMadeUniqueAndRejectedNameBlocksFinish() throws Exception
    {
        final IFolder folder = project( "P", "f" ).getFolder( "f" );
        folder.getFile( "sample.txt" ).create( new ByteArrayInputStream( new byte[ 0 ] ), true, null );
        final SampleFileWizard wizard = openNewFileWizard( folder );
        assertEquals( "sample1.txt", fileNameField().getText() );
        assertTrue( wizard.getFilePage().isPageComplete() );

        fileNameField().setText( "bad.txt" );
        assertEquals( "No bad names.", wizard.getFilePage().getErrorMessage() );
        assertFalse( wizard.getFilePage().isPageComplete() );
        assertFalse( button( dialog.getShell(), "Finish" ).isEnabled() );
    }

    /** The smallest EnhancedWizardPage: one text field that must be filled, a space only warns. */
    static final class NamePage extends EnhancedWizardPage
    {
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
            name.addModifyListener( e -> setPageStatus() );
            setControl( name );
        }

        @Override
        protected void validatePage() throws ValidationException
        {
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
        final NamePage first = new NamePage( "first" ), second = new NamePage( "second" );
        final Wizard wizard = new Wizard()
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
        };
        dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        assertEquals( 1, first.initialized );
        assertEquals( 0, second.initialized );

        first.name.setText( "a b" );
        assertEquals( "The name has a space.", first.getMessage() );
        assertEquals( IMessageProvider.WARNING, first.getMessageType() );
        assertFalse( first.isPageComplete() );
        first.name.setText( "" );
        assertEquals( "Enter a name.", first.getErrorMessage() );
        assertFalse( first.isPageComplete() );
        first.name.setText( "ab" );
        assertNull( first.getErrorMessage() );
        assertNull( first.getMessage() );
        assertTrue( first.isPageComplete() );

        dialog.showPage( second );
        dialog.showPage( first );
        assertEquals( 1, first.initialized );
        assertEquals( 1, second.initialized );
    }

    private Shell shell()
    {
        shell = new Shell( Display.getCurrent() );
        shell.setLayout( new GridLayout() );
        shell.setSize( 400, 500 );
        shell.open();
        return shell;
    }

    private static void select( final Tree tree, final String text )
    {
        for( final TreeItem item : tree.getItems() )
        {
            if( item.getText().equals( text ) )
            {
                tree.setSelection( item );
                final Event e = new Event();
                e.item = item;
                tree.notifyListeners( SWT.Selection, e );
            }
        }
    }

    @Test
    public void wizardsContainerGroupKeepsItsModelWithTreeAndText() throws CoreException
    {
        final IProject p = project( "P", "f" );
        project( "Q" );
        final oracle.eclipse.tools.common.ui.wizards.ContainerSelectionGroup group =
            new oracle.eclipse.tools.common.ui.wizards.ContainerSelectionGroup( shell(), true, null, new ContainerContentProvider() );
        final Tree tree = find( group, Tree.class, null );
        final Text text = find( group, Text.class, null );

        select( tree, "Q" );
        assertEquals( "Q", text.getText() );
        assertEquals( "Q", group.getModel().getContainer().getName() );

        group.setSelectedContainer( p.getFolder( "f" ) );
        assertEquals( p.getFolder( "f" ), group.getModel().getContainer() );
        assertEquals( "P/f", text.getText() );
        assertEquals( "f", tree.getSelection()[ 0 ].getText() );

        text.setText( "P/new" );
        assertEquals( new Path( "/P/new" ), group.getContainerFullPath() );
    }

    @Test
    public void selectionContainerGroupTellsItsListenerThePath() throws CoreException
    {
        project( "P" );
        final List< IPath > heard = new ArrayList< IPath >();
        final ContainerSelectionGroup group =
            new ContainerSelectionGroup( shell(), new ContainerContentProvider(), heard::add, SWT.NONE );
        select( find( group, Tree.class, null ), "P" );
        find( group, Text.class, null ).setText( "P/sub" );
        assertEquals( new Path( "/P" ), heard.get( heard.size() - 2 ) );
        assertEquals( new Path( "P/sub" ), heard.get( heard.size() - 1 ) );
        assertEquals( new Path( "/P/sub" ), group.getSelectedContainerPath() );
    }

    @Test
    public void javaContentProviderShowsOnlyContainersHoldingPackages() throws CoreException
    {
        final IProject java = project( "J", "src", "src/com", "src/com/acme", "docs" );
        project( "P", "f" );
        final IProjectDescription description = java.getDescription();
        description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        java.setDescription( description, null );
        JavaCore.create( java ).setRawClasspath( new IClasspathEntry[] { JavaCore.newSourceEntry( java.getFullPath().append( "src" ) ) },
                                                 java.getFullPath().append( "bin" ), null );

        final ContainerContentProviderForJava provider = new ContainerContentProviderForJava()
        {
        };
        assertEquals( List.of( java ), List.of( provider.getElements( ResourcesPlugin.getWorkspace() ) ) );
        assertEquals( List.of( java.getFolder( "src" ) ), List.of( provider.getChildren( java ) ) );
        assertTrue( provider.hasChildren( java.getFolder( "src/com" ) ) );
    }
}
