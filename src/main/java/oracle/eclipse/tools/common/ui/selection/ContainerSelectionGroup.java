/*
 * Lets the user pick a workspace container either by typing a path into a text field or by
 * selecting it in a drill-down tree rooted at the workspace. Both routes report an IPath to the
 * IContainerSelectionListener given at construction. Typing passes the raw text, while tree
 * selection goes through containerSelectionChanged, which writes the portable path into the field
 * and then notifies. The field text, mirrored in _lastKnownPathText, is what
 * getSelectedContainerPath later normalizes, so the path can still be read after the widgets are
 * disposed.
 */
package oracle.eclipse.tools.common.ui.selection;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

public class ContainerSelectionGroup extends Composite
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader( ContainerSelectionGroup.class );

    /**
     * Supplied by the caller and decides which children of the workspace appear; every element it
     * yields must be an IContainer, because the tree's selection listener casts to that type.
     */
    private ITreeContentProvider _containerModel;
    private Text _containerNameField;
    /**
     * Copy of the field text, kept so getSelectedContainerPath still has a value once the Text
     * widget is disposed.
     */
    private String _lastKnownPathText;
    private DrillDownComposite _drillDown;
    private TreeViewer _treeViewer;
    private IContainerSelectionListener _selectionListener;

    public ContainerSelectionGroup( Composite parent, ITreeContentProvider containerModel, IContainerSelectionListener selectionListener, int style )
    {
        super( parent, style );

        _containerModel = containerModel;
        _selectionListener = selectionListener;

        final FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.HORIZONTAL | SWT.VERTICAL;
        setLayout( fillLayout );

        final Composite mainPanel = new Composite( this, SWT.NONE );
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        mainPanel.setLayout( layout );
        final Label label = new Label( mainPanel, SWT.WRAP );
        label.setText( _resourceLoader.resource( "label.selectFolder" ) ); //$NON-NLS-1$

        _containerNameField = new Text( mainPanel, SWT.SINGLE | SWT.BORDER );
        _containerNameField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        _containerNameField.addModifyListener( new ModifyListener()
        {
            @Override
            public void modifyText( ModifyEvent e )
            {
                String containerText = _containerNameField.getText();
                // Recorded before notifying. The path is passed on unnormalized, so typing
                // "proj/src/" reports a relative path with a trailing separator.
                _lastKnownPathText = containerText;
                IPath containerPath = new Path( containerText );
                _selectionListener.containerSelected( containerPath );
            }
        } );

        _drillDown = new DrillDownComposite( mainPanel, SWT.BORDER );
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        _drillDown.setLayoutData( gd );

        _treeViewer = new TreeViewer( _drillDown, SWT.NONE );

        _drillDown.setChildTree( _treeViewer );
        _treeViewer.setContentProvider( _containerModel );
        _treeViewer.setLabelProvider( WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider() );
        _treeViewer.setSorter( new ViewerSorter() );

        _treeViewer.addSelectionChangedListener( new ISelectionChangedListener()
        {
            public void selectionChanged( SelectionChangedEvent event )
            {
                final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // An empty selection yields null here, which becomes a null path and clears the
                // field.
                final IContainer selectedContainer = (IContainer) selection.getFirstElement();
                final IPath selectedPath = selectedContainer == null ? null : selectedContainer.getFullPath();

                containerSelectionChanged( selectedPath );
            }
        }
        );

        _treeViewer.addDoubleClickListener( new IDoubleClickListener()
        {
            public void doubleClick( DoubleClickEvent event )
            {
                ISelection selection = event.getSelection();

                if( selection instanceof IStructuredSelection )
                {
                    Object item = ( (IStructuredSelection) selection ).getFirstElement();

                    // Double-click toggles the item open or closed by one level only, leaving
                    // deeper expansion states as they were.
                    if( _treeViewer.getExpandedState( item ) )
                    {
                        _treeViewer.collapseToLevel( item, 1 );
                    }
                    else
                    {
                        _treeViewer.expandToLevel( item, 1 );
                    }
                }
            }
        }
        );

        // The workspace is the tree's root input; it is set last so the providers and listeners
        // are already in place for the first load.
        _treeViewer.setInput( ResourcesPlugin.getWorkspace() );
    }

    /**
     * Shows a path in the field and then notifies the listener; a null path clears the field.
     * Setting the field text also runs the field's modify listener, which updates
     * _lastKnownPathText.
     */
    public void containerSelectionChanged( IPath containerPath )
    {
        String containerName = ""; //$NON-NLS-1$
        if( containerPath != null )
        {
            containerName = containerPath.toPortableString();
        }
        _containerNameField.setText( containerName );
        _selectionListener.containerSelected( containerPath );
    }

    public IPath getSelectedContainerPath()
    {
        // The live field wins; the stored copy is used only once the field is disposed.
        String pathText = _lastKnownPathText;
        if( ! _containerNameField.isDisposed() )
        {
            pathText = _containerNameField.getText();
        }
        IPath returnPath = new Path( pathText );
        // Normalizes the text, so "proj/src/" becomes "/proj/src", matching the absolute form that
        // tree selections produce.
        returnPath = returnPath.makeAbsolute();
        return returnPath.removeTrailingSeparator();
    }

    @Override
    public void setEnabled( boolean enable )
    {
        super.setEnabled( enable );
        _containerNameField.setEnabled( enable );
        // The tree lives inside the drill-down composite, so disabling that composite also covers
        // the tree.
        _drillDown.setEnabled( enable );
    }

    public void setExpandedElements( Object[] elements )
    {
        if( elements != null )
        {
            _treeViewer.setExpandedElements( elements );

            // Only the first element is scrolled into view; an empty array expands and reveals
            // nothing.
            if( elements.length > 0 )
            {
                _treeViewer.reveal( elements[ 0 ] );
            }
        }
    }

    @Override
    public boolean setFocus()
    {
        // Focus goes to the path field, and success is reported whatever the field's own result
        // is.
        _containerNameField.setFocus();
        return true;
    }

    public void setSelectedContainer( IContainer container )
    {
        assert( container != null );

        _containerNameField.setText( container.getFullPath().toPortableString() );
        _lastKnownPathText = container.getFullPath().toPortableString();
        // Selecting with reveal set scrolls the container into view; the tree's selection listener
        // then passes its full path through containerSelectionChanged as well.
        _treeViewer.setSelection( new StructuredSelection( container ), true );
    }
}
