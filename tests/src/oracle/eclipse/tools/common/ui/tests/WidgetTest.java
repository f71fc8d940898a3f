/*
 * Checks model-bound widgets, project panels and table widgets that a caller places on a plain
 * shell. Each test gets a fresh open shell from the field initializer. cleanUp disposes every
 * shell except the workbench window, closes editors and deletes all workspace projects. The
 * bound-widget tests use MapModel, a map whose listeners can be limited to named properties. The
 * project tests build reference chains through project descriptions. The table tests send
 * synthetic mouse, key and selection events at computed cell bounds. The static helpers find,
 * button, click, select and spin drive widgets without a real mouse.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.*;
import java.util.List;
import java.util.function.*;

import oracle.eclipse.tools.common.ui.widgets.*;
import oracle.eclipse.tools.common.util.IModel;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * W4 to W6: model-bound widgets, project panels and table widgets placed by a caller on a shell.
 */
public class WidgetTest
{
    /**
     * An instance field, so JUnit's new instance per test gives each test its own open shell.
     */
    private final Shell shell = openShell();

    @AfterEach
    public void cleanUp() throws CoreException
    {
        // Also disposes this test's shell, since it is not the workbench window.
        closeAll();
    }

    @Test
    public void boundWidgetsFollowTheModelBothWays()
    {
        final MapModel model = new MapModel();
        // The file property holds a File, which the field shows as its path text.
        model.setProperty( "file", new File( "/opt/a.txt" ) );
        model.setProperty( "flag", true );
        final FileBrowserTextField file = new FileBrowserTextField( shell, SWT.NONE );
        final ModelBindingText text = new ModelBindingText( shell, SWT.BORDER );
        final ModelBindingText readOnly = new ModelBindingText( shell, SWT.READ_ONLY );
        final ModelBindingCheckbox box = new ModelBindingCheckbox( shell );
        file.bind( model, "file" );
        // The plain and read-only texts share the unset "name" property, so both start empty.
        text.bind( model, "name" );
        readOnly.bind( model, "name" );
        box.bind( model, "flag" );
        final Text fileText = find( file, Text.class, null );
        assertEquals( "/opt/a.txt", fileText.getText() );
        // An unset property shows as empty text.
        assertEquals( "", text.getText() );
        assertTrue( box.getSelection() );

        fileText.setText( "/opt/b.txt" );
        text.getTextWidget().setText( "typed" );
        // click clears a check box that was selected, so flag becomes false.
        click( find( box, Button.class, null ) );
        // Each edit reaches the model in its own type: the path text as a File, the plain text as
        // a String, the box as a Boolean.
        assertEquals( List.of( new File( "/opt/b.txt" ), "typed", false ),
                      List.of( model.getProperty( "file" ), model.getProperty( "name" ), model.getProperty( "flag" ) ) );
        // A read-only text does not write back, so the model keeps "typed".
        readOnly.getTextWidget().setText( "not written" );
        assertEquals( "typed", model.getProperty( "name" ) );

        // flag goes from false to true, so listeners fire and the box follows; a null name shows
        // as empty text.
        model.setProperty( "flag", true );
        model.setProperty( "name", null );
        assertTrue( box.getSelection() );
        assertEquals( "", text.getText() );
        // A blank path, here a single space, becomes null in the model rather than a File.
        fileText.setText( " " );
        assertNull( model.getProperty( "file" ) );
    }

    @Test
    public void projectsSelectionPanelSelectsProjectsAndTheirReferences() throws CoreException
    {
        // A references B and B references C, a chain of three.
        final IProject a = project( "A" ), b = project( "B" ), c = project( "C" );
        references( a, b );
        references( b, c );
        final MapModel model = new MapModel();
        // The panel writes its selection into this set-valued property.
        model.setProperty( "projects", new HashSet< IProject >() );
        final ProjectsSelectionPanel panel = new ProjectsSelectionPanel( shell, SWT.NONE );
        panel.bind( model, "projects" );
        click( button( panel, "Select All" ) );
        // Select All puts every open workspace project in the model; cleanUp leaves only these
        // three.
        assertEquals( Set.of( a, b, c ), model.getProperty( "projects" ) );
        click( button( panel, "Deselect All" ) );
        assertEquals( Set.of(), model.getProperty( "projects" ) );
        // A model change replaces the panel's selection.
        model.setProperty( "projects", Set.of( b ) );
        assertEquals( Set.of( b ), panel.getSelectedProjects() );

        // Showing references turns the list into a tree with each project's references nested
        // beneath it.
        click( button( panel, "Show project references" ) );
        final Tree tree = find( panel, Tree.class, null );
        final TreeItem itemA = tree.getItem( 0 );
        // Checking A also checks what it references, B and then C, down the chain.
        select( tree, itemA, SWT.CHECK );
        assertEquals( Set.of( a, b, c ), model.getProperty( "projects" ) );
        // The nesting follows the chain: A's child is B, and B's child is C.
        assertEquals( "A B C", itemA.getText() + " " + itemA.getItem( 0 ).getText() + " " + itemA.getItem( 0 ).getItem( 0 ).getText() );
        // select flips the second top-level item, which was checked, so it and what it references
        // leave the model, and only A remains.
        select( tree, tree.getItem( 1 ), SWT.CHECK );
        assertEquals( Set.of( a ), model.getProperty( "projects" ) );
        // The C nested under A follows that change and ends unchecked.
        assertFalse( itemA.getItem( 0 ).getItem( 0 ).getChecked() );
    }

    @Test
    public void referenceCycleShowsItsMessageAndKeepsTheFlatList() throws CoreException
    {
        // A and B reference each other, which forms a cycle.
        references( project( "A" ), project( "B" ) );
        references( project( "B" ), project( "A" ) );
        final ProjectsSelectionPanel panel = new ProjectsSelectionPanel( shell, SWT.NONE );
        final String[] seen = { "" };
        final Display display = shell.getDisplay();
        final long end = System.currentTimeMillis() + 10000;
        // Showing references with a cycle opens a message in a modal loop, so this timer is set
        // first to find and close it. It runs every 200 ms, closes any shell with a label
        // containing "circular" and saves that label's text.
        display.timerExec( 300, new Runnable()
        {
            public void run()
            {
                for( final Shell s : display.getShells() )
                {
                    final Label l = find( s, Label.class, x -> x.getText().contains( "circular" ) );
                    // After 10 seconds, any shell with a parent is closed instead, so an
                    // unexpected dialog cannot block the test; seen then stays empty and the
                    // assertion fails.
                    if( l != null || System.currentTimeMillis() > end && s.getParent() != null )
                    {
                        seen[ 0 ] = l == null ? "" : l.getText();
                        s.close();
                        return;
                    }
                }
                // Stops rescheduling five seconds after the deadline.
                if( System.currentTimeMillis() < end + 5000 )
                {
                    display.timerExec( 200, this );
                }
            }
        } );
        click( button( panel, "Show project references" ) );
        assertTrue( seen[ 0 ].startsWith( "The projects have circular references." ) );
        // After the cycle the toggle is reset and the tree keeps the flat list, so A has no child
        // items.
        assertFalse( button( panel, "Show project references" ).getSelection() );
        assertEquals( 0, find( panel, Tree.class, null ).getItem( 0 ).getItemCount() );
    }

    @Test
    public void projectsDisplayPanelShowsOpenProjectsSorted() throws CoreException
    {
        final IProject a = project( "A" ), b = project( "B" ), c = project( "C" );
        // C is closed, so it must be left out of the table.
        c.close( null );
        final ProjectsDisplayPanel panel = new ProjectsDisplayPanel( shell, SWT.NONE );
        panel.setProjects( new HashSet< IProject >( Arrays.asList( c, b, a ) ) );
        shell.layout( true, true );
        final Table table = find( panel, Table.class, null );
        // Items are sorted by name and each text begins with a space, although the set was built
        // from C, B, A.
        assertEquals( List.of( " A", " B" ), Arrays.stream( table.getItems() ).map( TableItem::getText ).toList() );
        // getProjects returns only the open projects that are shown.
        assertEquals( Set.of( a, b ), panel.getProjects() );
        // After layout the table must have a positive width; the size is the failure message.
        assertTrue( table.getSize().x > 0, table.getSize().toString() );
        panel.setProjects( Set.of() );
        // An empty set clears every row.
        assertEquals( 0, table.getItemCount() );
    }

    @Test
    public void propertyTableEditsValuesAndExplainsReadOnlyRows() throws InterruptedException
    {
        // Snapshot of live threads, so the thread the PropertyTable starts can be told apart from
        // them.
        final Set< Thread > threads = Thread.getAllStackTraces().keySet();
        final PropertyTable props = new PropertyTable( shell );
        final List< String > messages = new ArrayList< String >(), modified = new ArrayList< String >();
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
        // The thread that is new since the snapshot and whose class name ends in MessageResetter;
        // it must end once the table is disposed.
        final Thread resetter = Thread.getAllStackTraces().keySet().stream()
            .filter( t -> !threads.contains( t ) && t.getClass().getName().endsWith( "MessageResetter" ) ).findFirst().get();
        // Each modify event reads host back, recording the committed value.
        props.addModifyListener( e -> modified.add( props.getProperty( "host" ) ) );
        props.defineProperty( "host" );
        props.defineProperty( "id" );
        props.setModifiable( "id", false, "The id is fixed." );
        // A defined property with no value reads as null.
        assertNull( props.getProperty( "host" ) );
        shell.layout( true, true );
        final Table table = find( props, Table.class, null );

        // Clicking column 1 of row 0, the host value cell, opens its editor.
        editCell( table, 0 );
        // The visible Text is the cell editor; hidden Texts are skipped.
        final Text editor = find( table, Text.class, Text::isVisible );
        editor.setText( " example.org " );
        // DefaultSelection commits the edit, and the surrounding spaces are trimmed to
        // "example.org".
        editor.notifyListeners( SWT.DefaultSelection, new Event() );
        assertEquals( List.of( "example.org" ), modified );

        messages.clear();
        editCell( table, 1 );
        // Clicking the read-only id row first clears the message, logged as null, and then shows
        // its reason.
        assertEquals( Arrays.asList( null, "The id is fixed." ), messages );
        // Waits up to six seconds for a third entry, in which the resetter clears the message.
        spin( () -> messages.size() > 2, 6000 );
        assertEquals( Arrays.asList( null, "The id is fixed.", null ), messages );

        props.dispose();
        // Disposing the table must end the resetter thread within five seconds.
        resetter.join( 5000 );
        assertFalse( resetter.isAlive() );
    }

    private static void editCell( final Table table, final int row )
    {
        // The row is selected first, so the click lands on a selected row.
        table.setSelection( row );
        final Rectangle cell = table.getItem( row ).getBounds( 1 );
        final Event e = new Event();
        e.button = 1;
        e.x = cell.x + 5;
        // For example, a cell at y 40 with height 20 gets the click at y 50, mid-height, and 5
        // pixels in from its left edge.
        e.y = cell.y + cell.height / 2;
        table.notifyListeners( SWT.MouseDown, e );
    }

    @Test
    public void toolTipTableViewerShowsTheProvidersTipForTheHoveredCell()
    {
        final Table table = new Table( shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
        new TableColumn( table, SWT.LEFT ).setWidth( 100 );
        new TableColumn( table, SWT.LEFT ).setWidth( 100 );
        // The tip provider gets the element and the column index, so row r1 in column 1 gives
        // "r1:1".
        final ToolTipTableViewer viewer = new ToolTipTableViewer( table, ( element, col ) -> element + ":" + col );
        viewer.setContentProvider( ArrayContentProvider.getInstance() );
        viewer.setInput( new String[] { "r0", "r1" } );
        shell.layout( true, true );

        final Rectangle cell = table.getItem( 1 ).getBounds( 1 );
        final Event hover = new Event();
        hover.x = cell.x + 3;
        hover.y = cell.y + 2;
        // Hovers just inside the top-left of row 1, column 1.
        table.notifyListeners( SWT.MouseHover, hover );
        final Shell tip = Arrays.stream( shell.getDisplay().getShells() )
            .filter( s -> ToolTipTableViewer.WIDGET_NAME_TOOLTIPSHELL.equals( s.getData( "name" ) ) ).findFirst().get();
        assertEquals( "r1:1", find( tip, Label.class, null ).getText() );
        // A one-pixel move within the same cell must keep the tip open.
        hover.x++;
        table.notifyListeners( SWT.MouseMove, hover );
        assertFalse( tip.isDisposed() );
        // An explicit close disposes the tip shell.
        viewer.closeToolTipShell();
        assertTrue( tip.isDisposed() );
    }

    @Test
    public void comboCellEditorEditsATableCell()
    {
        final Object[] items = { 10, 20, 30 };
        final Object[] row = { 20 };
        final TableViewer viewer = new TableViewer( shell );
        new TableColumn( viewer.getTable(), SWT.NONE ).setWidth( 100 );
        // The items are Integers, which the combo shows as their string forms.
        final CComboCellEditor editor = new CComboCellEditor( viewer.getTable(), items );
        viewer.setContentProvider( ArrayContentProvider.getInstance() );
        viewer.setColumnProperties( new String[] { "value" } );
        viewer.setCellEditors( new CellEditor[] { editor } );
        viewer.setCellModifier( new ICellModifier()
        {
            public boolean canModify( final Object element, final String property ) { return true; }
            // All cell state lives in row[0], read and written here.
            public Object getValue( final Object element, final String property ) { return row[ 0 ]; }
            public void modify( final Object element, final String property, final Object value ) { row[ 0 ] = value; }
        } );
        viewer.setInput( new Object[] { row } );
        // Editing loads getValue, 20, which shows as "20".
        viewer.editElement( row, 0 );
        final CCombo combo = (CCombo) editor.getControl();
        assertTrue( combo.isVisible() );
        assertEquals( "20", combo.getText() );
        combo.select( 2 );
        // Selecting index 2 and sending Selection applies the value at once: the row becomes 30
        // and the editor hides.
        combo.notifyListeners( SWT.Selection, new Event() );
        assertEquals( 30, row[ 0 ] );
        assertFalse( combo.isVisible() );

        // 99 is not among the items, so the combo shows empty text.
        row[ 0 ] = 99;
        viewer.editElement( row, 0 );
        assertEquals( "", combo.getText() );
        // Applying while no item is chosen writes null into the row.
        viewer.applyEditorValue();
        assertNull( row[ 0 ] );
    }

    @Test
    public void disabledHyperlinkTurnsGrey()
    {
        final EnhancedHyperlink link = new EnhancedHyperlink( shell, SWT.NONE );
        link.setEnabled( false );
        // A disabled link is dark grey, and an enabled one is dark blue.
        assertEquals( shell.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ), link.getForeground() );
        link.setEnabled( true );
        assertEquals( shell.getDisplay().getSystemColor( SWT.COLOR_DARK_BLUE ), link.getForeground() );
    }

    // helpers, also used by WizardTest

    static < T extends Widget > T find( final Widget root, final Class< T > type, final Predicate< T > test )
    {
        // A null test matches any widget. root must be a Control for the cast; the first match in
        // search order is returned, or null.
        final List< T > found = DialogDriver.find( (Control) root, type, test == null ? t -> true : test );
        return found.isEmpty() ? null : found.get( 0 );
    }

    static Button button( final Widget root, final String label )
    {
        // Ampersands are dropped from the button's text only, so the label passed must be plain.
        return find( root, Button.class, b -> b.getText().replace( "&", "" ).equals( label ) );
    }

    static void click( final Button button )
    {
        // A push button always ends unselected, while a check box is flipped, selected to cleared
        // or cleared to selected; the listeners then run as on a click.
        button.setSelection( ( button.getStyle() & SWT.CHECK ) != 0 && !button.getSelection() );
        button.notifyListeners( SWT.Selection, new Event() );
    }

    static void select( final Tree tree, final TreeItem item, final int detail )
    {
        tree.setSelection( item );
        // With CHECK detail the item's check state flips; with any other detail it stays as it is.
        // The event carries the item and detail, as a real click would.
        item.setChecked( ( detail == SWT.CHECK ) != item.getChecked() );
        final Event e = new Event();
        e.item = item;
        e.detail = detail;
        tree.notifyListeners( SWT.Selection, e );
    }

    static void spin( final BooleanSupplier until, final long millis )
    {
        final long end = System.currentTimeMillis() + millis;
        // Dispatches events without sleeping until the condition holds or time runs out; it
        // returns either way, so callers assert afterwards.
        while( !until.getAsBoolean() && System.currentTimeMillis() < end )
        {
            Display.getCurrent().readAndDispatch();
        }
    }

    static Shell openShell()
    {
        // 500 by 400 with a grid layout, opened so child widgets get real sizes and visibility.
        final Shell shell = new Shell( Display.getCurrent() );
        shell.setLayout( new GridLayout() );
        shell.setSize( 500, 400 );
        shell.open();
        return shell;
    }

    static IProject project( final String name, final String... folders ) throws CoreException
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        // An existing project is reused as it is, so the cycle test can ask for A and B twice.
        if( !project.exists() )
        {
            project.create( null );
            project.open( null );
        }
        for( final String folder : folders )
        {
            // Each folder is created with force; a folder that already exists makes create throw.
            project.getFolder( folder ).create( true, true, null );
        }
        return project;
    }

    private static void references( final IProject project, final IProject referenced ) throws CoreException
    {
        final IProjectDescription description = project.getDescription();
        // Replaces the project's referenced list with just this one project.
        description.setReferencedProjects( new IProject[] { referenced } );
        project.setDescription( description, null );
    }

    /** Closes the shells, editors and projects a test left. */
    static void closeAll() throws CoreException
    {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        for( final Shell s : Display.getCurrent().getShells() )
        {
            // Every other shell is disposed, including ones opened by timers or left by failed
            // tests.
            if( s != window.getShell() )
            {
                s.dispose();
            }
        }
        // Closes editors without saving or prompting.
        window.getActivePage().closeAllEditors( false );
        for( final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            // Every workspace project is deleted, contents and all, with force.
            project.delete( IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null );
        }
    }

    /** The smallest model a caller binds the widgets to. */
    static final class MapModel implements IModel
    {
        /**
         * Property values; an unset property reads as null.
         */
        private final Map< String, Object > values = new HashMap<>();
        /**
         * Maps each listener to the properties it watches, where an empty list means all of them;
         * adding a listener again replaces its list.
         */
        private final Map< IListener, List< String > > listeners = new HashMap<>();

        public void addListener( final IListener listener )
        {
            addListener( listener, new String[ 0 ] );
        }

        public void addListener( final IListener listener, final String[] properties )
        {
            listeners.put( listener, List.of( properties ) );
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
            // put returns the previous value, which decides below whether anything changed.
            final Object old = values.put( property, value );
            // Iterates a copy, so a listener that adds or removes listeners during its callback
            // does not disturb the loop.
            new HashMap<>( listeners ).forEach( ( l, props ) -> {
                // Only real changes notify: setting flag from false to true fires, but setting
                // true over true does not.
                if( !Objects.equals( old, value ) && ( props.isEmpty() || props.contains( property ) ) )
                {
                    l.propertyChanged( property, old, value );
                }
            } );
        }
    }
}
