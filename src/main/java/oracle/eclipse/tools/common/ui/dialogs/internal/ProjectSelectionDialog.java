/*
 * Modal dialog that lists accessible workspace projects, optionally filtered and sorted by name,
 * and lets the user pick one. createDialogArea builds a message label and a TableViewer. Its
 * content provider computes the project array when the workspace is set as input. Selection
 * changes copy the first selected element into selectedProject, which getSelectedProject returns
 * after open; a double click acts as OK and cancel clears the choice. The area's size is kept in a
 * dialog-settings section named after the class, and the OK button is enabled only when the table
 * has at least one row.
 */
package oracle.eclipse.tools.common.ui.dialogs.internal;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.common.util.resources.IProjectFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * <p>
 * The following example shows how to prompt the user for a project:
 * 
 * <pre>
 *   ProjectSelectionDialog d = new ProjectSelectionDialog( shell, null, null, null );
 *           
 *   if( Dialog.OK == d.open() )
 *   {
 *       IProject pr = d.getSelectedProject();
 *   }
 * </pre>
 * </p>
 * 
 */
public final class ProjectSelectionDialog extends Dialog
{
    /**
     * Creates an instance of this class.
     * 
     * @param filter an instance of project filter; can be null
     * @param dialogTitle the dialog title; default title is used when this argument is null
     * @param dialogMessage the message; default message is used when this argument is null
     */
    public ProjectSelectionDialog( final Shell parentShell, final IProjectFilter filter,
                                   final String dialogTitle, final String dialogMessage )
    {
        // Adding SWT.RESIZE lets the user resize the shell, which fires the composite's Resize
        // listener that records the new size.
        super( parentShell );
        setShellStyle( getShellStyle() | SWT.RESIZE );
        this.filter = filter;
        this.selectedProject = null;
        // A null title or message falls back to the NLS defaults, so both fields are non-null
        // after construction.
        this.dialogTitle = ( ( ( dialogTitle != null ) ? dialogTitle : Resources.defaultDialogTitle ) );
        this.dialogMessage = ( ( ( dialogMessage != null ) ? dialogMessage : Resources.defaultDialogMessage ) );
    }
    
    /**
     * Returns the selected project.
     * 
     * @return the selected project; can be null
     */
    public IProject getSelectedProject()
    {
        return this.selectedProject;
    }
    
    /**
     * Creates the dialog's contents.
     * 
     */
    @Override
    protected Control createDialogArea( final Composite parent )
    {
        // The settings section is keyed by the class name and created on first use.
        final IDialogSettings root = CommonUiPlugin.getDefault().getDialogSettings();
        final String clname = this.getClass().getName();
        final IDialogSettings settings = ( ( ( root.getSection( clname ) != null ) ) ? root.getSection( clname )
                : root.addNewSection( clname ) );
        
        // The 300 by 150 defaults are written only when no size is stored yet; later openings read
        // the size saved by the resize listener.
        if( settings.get( WIDTH ) == null )
        {
            settings.put( WIDTH, 300 );
        }
        
        if( settings.get( HEIGHT ) == null )
        {
            settings.put( HEIGHT, 150 );
        }
        
        final Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayout( new GridLayout( 1, false ) );
        
        // getInt can rely on both keys being present because of the defaults written just above.
        final int width = settings.getInt( WIDTH );
        final int height = settings.getInt( HEIGHT );
        composite.setLayoutData( SwtUtil.gdhhint( SwtUtil.gdwhint( SwtUtil.gdfill(), width ), height ) );
        // Each resize writes the composite's current size back into the section, so the last size
        // before closing is what the next dialog reads.
        composite.addListener( SWT.Resize, new Listener()
        {
            public void handleEvent( final Event event )
            {
                final Point compositeSize = composite.getSize();
                settings.put( WIDTH, compositeSize.x );
                settings.put( HEIGHT, compositeSize.y );
            }
        } );
        
        // Create a label to contain the message text.
        
        this.label = new Label( composite, SWT.NONE );
        this.label.setText( this.dialogMessage );
        this.label.setLayoutData( SwtUtil.gdhfill() );
        
        // Create the project table.
        
        this.table = new TableViewer( composite );
        this.table.getTable().setLayoutData( SwtUtil.gdfill() );
        this.table.setContentProvider( new ContentProvider() );
        this.table.setLabelProvider( new LabelProvider() );
        this.table.setSorter( new Sorter() );
        // setInput makes the viewer call ContentProvider.inputChanged with the workspace, which
        // builds the project array that getElements returns. The content provider must therefore
        // be set before this line.
        this.table.setInput( ResourcesPlugin.getWorkspace() );
        
        this.table.addSelectionChangedListener( new ISelectionChangedListener()
        {
            public void selectionChanged( final SelectionChangedEvent event )
            {
                // Keeps selectedProject in step with the table, including the programmatic
                // selection made below.
                handleSelectionChanged( event );
            }
        } );
        
        this.table.addDoubleClickListener( new IDoubleClickListener()
        {
            public void doubleClick( final DoubleClickEvent event )
            {
                // A double click closes the dialog as if OK were pressed, so open returns OK with
                // the current selectedProject.
                okPressed();
            }
        } );
        
        // Initialize default selection.
        
        final IProject firstProject = (IProject) this.table.getElementAt( 0 );
        
        if( firstProject != null )
        {
            // setSelection fires the selection-changed listener, so selectedProject holds the
            // first project even if the user never clicks.
            this.table.setSelection( new StructuredSelection( firstProject ) );
        }
        
        return composite;
    }
    
    @Override
    protected Control createButtonBar( final Composite parent )
    {
        // Dialog builds the button bar after the dialog area, so the table already exists here.
        // The OK button is enabled only when the table has a first row; with no matching projects
        // OK stays disabled.
        final Control buttonBar = super.createButtonBar( parent );
        
        // Enable/disable the OK button.
        
        setOkButtonEnabled( this.table.getElementAt( 0 ) != null );
        
        return buttonBar;
    }
    
    @Override
    protected void configureShell( final Shell shell )
    {
        super.configureShell( shell );
        shell.setText( this.dialogTitle );
    }
    
    @Override
    protected void cancelPressed()
    {
        // Clears the choice so getSelectedProject returns null after cancel, even if a row was
        // selected.
        this.selectedProject = null;
        super.cancelPressed();
    }
    
    private void handleSelectionChanged( final SelectionChangedEvent event )
    {
        final IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
        // getFirstElement returns null for an empty selection, so clearing the table selection
        // also clears selectedProject. Only the first element is kept.
        this.selectedProject = (IProject) ssel.getFirstElement();
    }
    
    /**
     * Enables the OK button directly when it exists. Otherwise a background thread polls getButton
     * every 50 ms until the button appears, then applies the change on the UI thread.
     */
    private void setOkButtonEnabled( final boolean enabled )
    {
        final Button button = this.getButton( IDialogConstants.OK_ID );
        
        if( button != null )
        {
            button.setEnabled( enabled );
        }
        else
        {
            // The button has not been created yet so create a thread checking for its availability.
            
            final Display display = Display.getCurrent();
            
            // The display is captured before starting the thread because Display.getCurrent
            // returns null on a non-UI thread.
            final Thread t = new Thread()
            {
                public void run()
                {
                    Button b = getButton( IDialogConstants.OK_ID );
                    
                    while( b == null )
                    {
                        try
                        {
                            Thread.sleep( 50 );
                        }
                        catch( final InterruptedException e )
                        {
                            // ignore
                        }
                        
                        b = getButton( IDialogConstants.OK_ID );
                    }
                    
                    final Button finalButton = b;
                    
                    // SWT widgets may only be touched on their display's thread, so the enable
                    // call is posted with asyncExec rather than made from the polling thread.
                    display.asyncExec( new Runnable()
                    {
                        public void run()
                        {
                            finalButton.setEnabled( enabled );
                        }
                    } );
                }
            };
            
            t.start();
        }
    }
    
    private final class ContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements( final Object input )
        {
            // Returns the array built by inputChanged, or null once the input has been set to
            // null.
            return this.projects;
        }
        
        public void dispose()
        {
        }
        
        /**
         * Collects the workspace root's projects that are accessible and pass the filter. A null
         * filter accepts every accessible project, and a closed project is skipped before the
         * filter is consulted.
         */
        public synchronized void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput )
        {
            if( newInput != null )
            {
                final IProjectFilter filter = ProjectSelectionDialog.this.filter;
                final IWorkspace ws = (IWorkspace) newInput;
                final List< IProject > projectsList = new ArrayList< IProject >();
                
                for( final IProject project : ws.getRoot().getProjects() )
                {
                    if( project.isAccessible() && ( ( filter == null ) || filter.check( project ) ) )
                    {
                        projectsList.add( project );
                    }
                }
                
                this.projects = projectsList.toArray( new IProject[ projectsList.size() ] );
            }
            else
            {
                this.projects = null;
            }
        }
        
        private IProject[] projects = null;
    }
    
    private static final class Sorter extends ViewerSorter
    {
        /**
         * Case-sensitive String.compareTo on project names, so "Zeta" sorts before "alpha" because
         * uppercase letters have lower code points.
         */
        public int compare( final Viewer viewer, final Object first, final Object second )
        {
            final String firstName = ( (IProject) first ).getName();
            final String secondName = ( (IProject) second ).getName();
            return firstName.compareTo( secondName );
        }
    }
    
    /**
     * Shows workbench labels and icons for each project, decorated by the workbench decorator
     * manager's label decorator.
     */
    private static final class LabelProvider extends DecoratingLabelProvider
    {
        public LabelProvider()
        {
            super( new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager()
                    .getLabelDecorator() );
        }
    }
    
    /**
     * initializeMessages fills the default title and message fields from the bundle named after
     * ProjectSelectionDialog.
     */
    private static final class Resources extends NLS
    {
        // Dialog labels. ----------------------------------------------------------------------
        
        public static String defaultDialogTitle;
        public static String defaultDialogMessage;
        
        static
        {
            initializeMessages( ProjectSelectionDialog.class.getName(), Resources.class );
        }
    }
    
    /**
     * Keys within the class-named settings section; they hold the dialog area's last width and
     * height in pixels.
     */
    private static final String WIDTH = "width"; //$NON-NLS-1$
    private static final String HEIGHT = "height"; //$NON-NLS-1$
    
    private String dialogTitle;
    private String dialogMessage;
    private IProjectFilter filter;
    /**
     * Null until a row is selected, and reset to null by cancel.
     */
    private IProject selectedProject;
    private Label label;
    private TableViewer table;
}
