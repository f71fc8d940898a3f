package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import oracle.eclipse.tools.common.ui.widgets.CComboCellEditor;
import oracle.eclipse.tools.common.ui.widgets.DirectoryBrowserTextField;
import oracle.eclipse.tools.common.ui.widgets.EnhancedHyperlink;
import oracle.eclipse.tools.common.ui.widgets.FileBrowserTextField;
import oracle.eclipse.tools.common.ui.widgets.ModelBindingCheckbox;
import oracle.eclipse.tools.common.ui.widgets.ModelBindingText;
import oracle.eclipse.tools.common.ui.widgets.ProjectsDisplayPanel;
import oracle.eclipse.tools.common.ui.widgets.ProjectsSelectionPanel;
import oracle.eclipse.tools.common.ui.widgets.PropertyTable;
import oracle.eclipse.tools.common.ui.widgets.ToolTipTableViewer;
import oracle.eclipse.tools.common.util.IModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * W4 to W6: model-bound widgets, project panels and table widgets used by a caller on a shell.
 */
public class WidgetTest
{
    private Shell shell;

    @AfterEach
    public void cleanUp() throws CoreException
    {
        if( shell != null )
        {
            shell.dispose();
        }
        deleteProjects();
    }

    private Shell shell()
    {
        shell = new Shell( Display.getCurrent() );
        shell.setLayout( new GridLayout() );
        shell.setSize( 500, 400 );
        shell.open();
        return shell;
    }

    @Test
    public void boundWidgetsFollowTheModelBothWays()
    {
        final MapModel model = new MapModel();
        model.setProperty( "file", new File( "/opt/a.txt" ) );
        model.setProperty( "name", "first" );
        model.setProperty( "flag", Boolean.TRUE );
        final FileBrowserTextField file = new FileBrowserTextField( shell(), SWT.NONE );
        final DirectoryBrowserTextField dir = new DirectoryBrowserTextField( shell, SWT.NONE );
        final ModelBindingText text = new ModelBindingText( shell, SWT.BORDER );
        final ModelBindingCheckbox box = new ModelBindingCheckbox( shell );
        file.bind( model, "file" );
        dir.bind( model, "dir" );
        text.bind( model, "name" );
        box.bind( model, "flag" );

        assertEquals( "/opt/a.txt", find( file, Text.class, null ).getText() );
        assertEquals( "first", text.getText() );
        assertTrue( box.getSelection() );

        find( file, Text.class, null ).setText( "/opt/b.txt" );
        find( dir, Text.class, null ).setText( "/opt" );
        text.getTextWidget().setText( "second" );
        click( find( box, Button.class, null ) );
        assertEquals( new File( "/opt/b.txt" ), model.getProperty( "file" ) );
        assertEquals( new File( "/opt" ), model.getProperty( "dir" ) );
        assertEquals( "second", model.getProperty( "name" ) );
        assertEquals( Boolean.FALSE, model.getProperty( "flag" ) );

        model.setProperty( "name", "third" );
        model.setProperty( "flag", Boolean.TRUE );
        model.setProperty( "dir", new File( "/var" ) );
        assertEquals( "third", text.getText() );
        assertTrue( box.getSelection() );
        assertEquals( new File( "/var" ), dir.getFile() );
    }

    @Test
    public void emptyModelValueEmptiesTheFieldsAndAnEmptyFieldClearsTheModel()
    {
        final MapModel model = new MapModel();
        final FileBrowserTextField file = new FileBrowserTextField( shell(), SWT.NONE );
        final ModelBindingText text = new ModelBindingText( shell, SWT.BORDER );
        final ModelBindingText readOnly = new ModelBindingText( shell, SWT.READ_ONLY );
        file.bind( model, "file" );
        text.bind( model, "name" );
        readOnly.bind( model, "name" );
        assertEquals( "", text.getText() );
        assertEquals( "", find( file, Text.class, null ).getText() );

        model.setProperty( "file", new File( "/opt/a.txt" ) );
        find( file, Text.class, null ).setText( "  " );
        assertNull( model.getProperty( "file" ) );

        model.setProperty( "name", "shown" );
        readOnly.getTextWidget().setText( "typed" );
        assertEquals( "shown", model.getProperty( "name" ) );
        model.setProperty( "name", null );
        assertEquals( "", text.getText() );
    }

    @Test
    public void projectsSelectionPanelSelectsProjectsAndTheirReferences() throws CoreException
    {
        final IProject a = project( "A" ), b = project( "B" ), c = project( "C" );
        references( a, b );
        references( b, c );
        final MapModel model = new MapModel();
        model.setProperty( "projects", new HashSet< IProject >() );
        final ProjectsSelectionPanel panel = new ProjectsSelectionPanel( shell(), SWT.NONE );
        panel.bind( model, "projects" );
        final Tree tree = find( panel, Tree.class, null );
        assertEquals( 3, tree.getItemCount() );

        click( button( panel, "Select All" ) );
        assertEquals( Set.of( a, b, c ), model.getProperty( "projects" ) );
        click( button( panel, "Deselect All" ) );
        assertEquals( Set.of(), model.getProperty( "projects" ) );
        model.setProperty( "projects", Set.of( b ) );
        assertEquals( Set.of( b ), panel.getSelectedProjects() );

        click( button( panel, "Show project references" ) );
        assertTrue( button( panel, "Show project references" ).getSelection() );
        final TreeItem itemA = tree.getItem( 0 );
        assertEquals( "A", itemA.getText() );
        check( tree, itemA, true );
        assertEquals( Set.of( a, b, c ), model.getProperty( "projects" ) );
        assertEquals( "B", itemA.getItem( 0 ).getText() );
        assertEquals( "C", itemA.getItem( 0 ).getItem( 0 ).getText() );
        check( tree, tree.getItem( 1 ), false );
        assertEquals( Set.of( a ), model.getProperty( "projects" ) );
        assertFalse( itemA.getItem( 0 ).getItem( 0 ).getChecked() );
    }

    @Test
    public void referenceCycleShowsItsMessageAndKeepsTheFlatList() throws CoreException
    {
        final IProject a = project( "A" ), b = project( "B" );
        references( a, b );
        references( b, a );
        final ProjectsSelectionPanel panel = new ProjectsSelectionPanel( shell(), SWT.NONE );
        final Button show = button( panel, "Show project references" );
        final String[] seen = { "" };
        final Display display = Display.getCurrent();
        final long end = System.currentTimeMillis() + 10000;
        display.timerExec( 300, new Runnable()
        {
            public void run()
            {
                for( final Shell s : display.getShells() )
                {
                    final Label l = find( s, Label.class, x -> x.getText().contains( "circular references" ) );
                    final boolean late = System.currentTimeMillis() > end;
                    if( l != null || late && s.getParent() != null )
                    {
                        seen[ 0 ] = l == null ? "" : l.getText();
                        s.close();
                        return;
                    }
                }
                if( System.currentTimeMillis() < end + 5000 )
                {
                    display.timerExec( 200, this );
                }
            }
        } );
        click( show );
        assertTrue( seen[ 0 ].startsWith( "The projects have circular references." ) );
        assertFalse( show.getSelection() );
        final Tree tree = find( panel, Tree.class, null );
        assertEquals( 2, tree.getItemCount() );
        assertEquals( 0, tree.getItem( 0 ).getItemCount() );
    }

    @Test
    public void projectsDisplayPanelShowsOpenProjectsSorted() throws CoreException
    {
        final IProject a = project( "A" ), b = project( "B" ), c = project( "C" );
        c.close( null );
        final ProjectsDisplayPanel panel = new ProjectsDisplayPanel( shell(), SWT.NONE );
        panel.setLayoutData( new org.eclipse.swt.layout.GridData( SWT.FILL, SWT.FILL, true, true ) );
        panel.setProjects( new HashSet< IProject >( Arrays.asList( c, b, a ) ) );
        shell.layout( true, true );
        final Table table = find( panel, Table.class, null );
        assertEquals( 2, table.getItemCount() );
        assertEquals( "A", table.getItem( 0 ).getText().trim() );
        assertEquals( "B", table.getItem( 1 ).getText().trim() );
        assertEquals( Set.of( a, b ), panel.getProjects() );
        assertTrue( table.getSize().x > 100 && table.getSize().y > 50, table.getSize().toString() );

        panel.setProjects( Set.of() );
        assertEquals( 0, table.getItemCount() );
    }

    @Test
    public void propertyTableEditsValuesAndExplainsReadOnlyRows()
    {
        final PropertyTable props = new PropertyTable( shell() );
        final List< String > messages = new ArrayList< String >();
        final List< String > modified = new ArrayList< String >();
        props.setMessageDisplay( new PropertyTable.IMessageDisplay()
        {
            public void displayMessage( final String msg )
            {
                messages.add( msg );
            }

            public void clearMessage()
            {
                messages.add( null );
            }
        } );
        props.addModifyListener( e -> modified.add( props.getProperty( "host" ) ) );
        props.defineProperty( "host" );
        props.defineProperty( "id" );
        props.setProperty( "id", " 42 " );
        props.setModifiable( "id", false, "The id is fixed." );
        assertNull( props.getProperty( "host" ) );
        assertEquals( "42", props.getProperty( "id" ) );
        shell.layout( true, true );
        final Table table = find( props, Table.class, null );

        editCell( table, 0 );
        final Text editor = find( table, Text.class, Text::isVisible );
        editor.setText( " example.org " );
        editor.notifyListeners( SWT.DefaultSelection, new Event() );
        assertEquals( "example.org", props.getProperty( "host" ) );
        assertEquals( List.of( "example.org" ), modified );
        assertEquals( " example.org ", table.getItem( 0 ).getText( 1 ) );

        messages.clear();
        editCell( table, 1 );
        assertEquals( Arrays.asList( null, "The id is fixed." ), messages );
        assertNull( find( table, Text.class, Text::isVisible ) );
        spin( () -> messages.size() > 2, 6000 );
        assertEquals( Arrays.asList( null, "The id is fixed.", null ), messages );
    }

    private static void editCell( final Table table, final int row )
    {
        table.setSelection( row );
        final Rectangle cell = table.getItem( row ).getBounds( 1 );
        final Event e = new Event();
        e.button = 1;
        e.x = cell.x + 5;
        e.y = cell.y + cell.height / 2;
        table.notifyListeners( SWT.MouseDown, e );
    }

    @Test
    public void toolTipTableViewerShowsTheProvidersTipForTheHoveredCell()
    {
        final Table table = new Table( shell(), SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
        new TableColumn( table, SWT.LEFT ).setWidth( 100 );
        new TableColumn( table, SWT.LEFT ).setWidth( 100 );
        final ToolTipTableViewer viewer = new ToolTipTableViewer( table, ( element, col ) -> element + ":" + col );
        viewer.setContentProvider( ArrayContentProvider.getInstance() );
        viewer.setInput( new String[] { "r0", "r1" } );
        shell.layout( true, true );

        final Rectangle cell = table.getItem( 1 ).getBounds( 1 );
        final Event hover = new Event();
        hover.x = cell.x + 3;
        hover.y = cell.y + 2;
        table.notifyListeners( SWT.MouseHover, hover );
        Shell tip = null;
        for( final Shell s : table.getDisplay().getShells() )
        {
            if( ToolTipTableViewer.WIDGET_NAME_TOOLTIPSHELL.equals( s.getData( "name" ) ) && !s.isDisposed() )
            {
                tip = s;
            }
        }
        assertEquals( "r1:1", find( tip, Label.class, null ).getText() );
        viewer.closeToolTipShell();
        assertTrue( tip.isDisposed() );
    }

    @Test
    public void comboCellEditorTakesAndGivesItsItems()
    {
        final Object[] items = { Integer.valueOf( 10 ), Integer.valueOf( 20 ), Integer.valueOf( 30 ) };
        final CComboCellEditor editor = new CComboCellEditor( shell(), items );
        final CCombo combo = (CCombo) editor.getControl();
        editor.setValue( Integer.valueOf( 20 ) );
        assertEquals( "20", combo.getText() );
        combo.select( 2 );
        combo.notifyListeners( SWT.Selection, new Event() );
        assertEquals( items[ 2 ], editor.getValue() );
    }

    @Test
    public void disabledHyperlinkTurnsGrey()
    {
        final EnhancedHyperlink link = new EnhancedHyperlink( shell(), SWT.NONE );
        link.setEnabled( false );
        assertEquals( link.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ), link.getForeground() );
        link.setEnabled( true );
        assertEquals( link.getDisplay().getSystemColor( SWT.COLOR_DARK_BLUE ), link.getForeground() );
    }

    // helpers shared with WizardTest

    static < T extends Widget > T find( final Widget root, final Class< T > type, final Predicate< T > test )
    {
        if( type.isInstance( root ) && ( test == null || test.test( type.cast( root ) ) ) )
        {
            return type.cast( root );
        }
        if( root instanceof Composite )
        {
            for( final Widget child : ( (Composite) root ).getChildren() )
            {
                final T found = find( child, type, test );
                if( found != null )
                {
                    return found;
                }
            }
        }
        return null;
    }

    static Button button( final Widget root, final String label )
    {
        return find( root, Button.class, b -> b.getText().replace( "&", "" ).equals( label ) );
    }

    static void click( final Button button )
    {
        if( ( button.getStyle() & ( SWT.CHECK | SWT.RADIO ) ) != 0 )
        {
            button.setSelection( !button.getSelection() );
        }
        button.notifyListeners( SWT.Selection, new Event() );
    }

    private static void check( final Tree tree, final TreeItem item, final boolean checked )
    {
        item.setChecked( checked );
        final Event e = new Event();
        e.item = item;
        e.detail = SWT.CHECK;
        tree.notifyListeners( SWT.Selection, e );
    }

    static void spin( final BooleanSupplier until, final long millis )
    {
        final Display display = Display.getCurrent();
        final long end = System.currentTimeMillis() + millis;
        while( !until.getAsBoolean() && System.currentTimeMillis() < end )
        {
            if( !display.readAndDispatch() )
            {
                display.timerExec( 50, () -> {} );
                display.sleep();
            }
        }
    }

    static IProject project( final String name, final String... folders ) throws CoreException
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        project.create( null );
        project.open( null );
        for( final String folder : folders )
        {
            project.getFolder( folder ).create( true, true, null );
        }
        return project;
    }

    private static void references( final IProject project, final IProject referenced ) throws CoreException
    {
        final IProjectDescription description = project.getDescription();
        description.setReferencedProjects( new IProject[] { referenced } );
        project.setDescription( description, null );
    }

    static void deleteProjects() throws CoreException
    {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors( false );
        for( final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            project.delete( IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null );
        }
    }

    /** The smallest model a caller binds the widgets to. */
    static final class MapModel implements IModel
    {
        private final Map< String, Object > values = new HashMap< String, Object >();
        private final Map< IListener, List< String > > listeners = new LinkedHashMap< IListener, List< String > >();

        public void addListener( final IListener listener )
        {
            addListener( listener, new String[ 0 ] );
        }

        public void addListener( final IListener listener, final String[] properties )
        {
            listeners.put( listener, Arrays.asList( properties ) );
        }

        public void removeListener( final IListener listener )
        {
            listeners.remove( listener );
        }

        public Object getProperty( final String property )
        {
            return values.get( property );
        }

        public void setProperty( final String property, final Object value )
        {
            final Object old = values.put( property, value );
            if( !Objects.equals( old, value ) )
            {
                for( final Map.Entry< IListener, List< String > > e : new ArrayList<>( listeners.entrySet() ) )
                {
                    if( e.getValue().isEmpty() || e.getValue().contains( property ) )
                    {
                        e.getKey().propertyChanged( property, old, value );
                    }
                }
            }
        }
    }
}
