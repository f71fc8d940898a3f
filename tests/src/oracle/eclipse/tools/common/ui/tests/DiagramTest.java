/*
 * Opens the node diagram editor in the workbench with a test Input, Model, Editor subclass and
 * Toolbar. It then exercises layout, link styles, zoom, image export, print mode dialogs,
 * printing, refresh, the outline and context menus. Before each test, open() builds four root
 * nodes A to D with child rows and five relationships. Afterwards all editors and the outline view
 * are closed. Tests drive SWT directly: they send synthetic mouse and selection events, pump
 * pending events with flush(), and answer modal dialogs with drive(), which is scheduled before
 * the dialog blocks. Edit parts are found through the viewer's registry by their model object.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import oracle.eclipse.tools.common.ui.diagram.actions.DiagramActionMessages;
import oracle.eclipse.tools.common.ui.diagram.actions.GraphEditorExportToImageAction;
import oracle.eclipse.tools.common.ui.diagram.actions.GraphEditorPrintGraphicalViewerOperation;
import oracle.eclipse.tools.common.ui.diagram.actions.PrintModeDialog;
import oracle.eclipse.tools.common.ui.diagram.actions.RefreshAction;
import oracle.eclipse.tools.common.ui.diagram.actions.SwitchLinkStyleAction;
import oracle.eclipse.tools.common.ui.diagram.actions.ZoomAction;
import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditorInput;
import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramToolbarPane;
import oracle.eclipse.tools.common.ui.diagram.layout.DiagramLinkStyle;
import oracle.eclipse.tools.common.ui.diagram.model.IMenuProvider;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;
import oracle.eclipse.tools.common.ui.diagram.model.NodeRelationship;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePart;
import oracle.eclipse.tools.common.ui.diagram.routers.SelfLoopConnectionRouter;
import oracle.eclipse.tools.common.ui.diagram.routers.SplineConnectionRouter;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * D1-D9: the node diagram editor, opened in the workbench on a model with three linked root nodes, child rows, a
 * long edge beside a chain, a self link and a node without relationships.
 */
public class DiagramTest
{
    /**
     * open() casts whatever opens under this id to Editor, so the id must resolve to that class.
     */
    static final String EDITOR_ID = "oracle.eclipse.tools.common.ui.tests.diagramEditor";

    /**
     * All of these fields are set anew by open() before each test.
     */
    private IWorkbenchPage page;
    private Input input;
    private Editor editor;
    private RootNode a, b, c, d;
    private Node a1;
    /**
     * These relationships are kept so tests can look up their connections. The B to C link is
     * created in open() but not stored.
     */
    private NodeRelationship ab, ac, a1b, cc;

    // ---- the caller's classes: editor, toolbar, input, model ----

    public static class Editor extends NodeDiagramEditor
    {
        /**
         * Receives one entry per canvas menu build, which lets contextMenuFromNodeOrCanvas tell a
         * node menu from a canvas menu.
         */
        final List<String> canvasMenus = new ArrayList<>();
        /**
         * Records every part passed to selectionOccurred, in order.
         */
        final List<NodePart> selections = new ArrayList<>();

        @Override
        public NodeDiagramToolbarPane createToolbarPane( final Composite parent )
        {
            return new Toolbar( parent );
        }

        @Override
        public void populateCanvasContextMenu( final IMenuManager menuMgr )
        {
            canvasMenus.add( "canvas" );
            // The zoom sub-menu is where menuAction looks for the "&50%" entry.
            addZoomSubMenu( menuMgr );
        }

        @Override
        public void selectionOccurred( final NodePart part )
        {
            selections.add( part );
        }
    }

    static class Toolbar extends NodeDiagramToolbarPane
    {
        Toolbar( final Composite parent )
        {
            // toolbarCanvas is assigned before the remaining setup calls, and the zoom combo is
            // created on it.
            toolbarCanvas = new Canvas( parent, SWT.NONE );
            toolbarCanvas.setLayout( new RowLayout() );
            toolbarCanvas.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
            setSizeVariables();
            createLinkStyleToolBar();
            createZoomCombo( toolbarCanvas );
            createRightToolBar();
        }

        /** Clicks button i: 0 spline, 1 straight, 2 orthogonal, 3 export, 4 print, 5 refresh. */
        void click( final int i )
        {
            final Label b = button( i );
            // Buttons 0 to 2 sit on the link style bar and 3 to 5 on the right bar, so the event
            // goes to the canvas that holds the label.
            final FigureCanvas canvas = i < 3 ? linkStyleToolBarCanvas : rightToolBarCanvas;
            final Event e = new Event();
            // The event is aimed at the label's centre, in its canvas's coordinates, so draw2d
            // dispatches it to that figure. Button 1 is the left mouse button, and a press
            // followed by a release makes the click.
            e.x = b.getBounds().getCenter().x;
            e.y = b.getBounds().getCenter().y;
            e.button = 1;
            canvas.notifyListeners( SWT.MouseDown, e );
            canvas.notifyListeners( SWT.MouseUp, e );
        }

        Label button( final int i )
        {
            // The array order matches click's numbering. An index outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException.
            return new Label[] { splineLinkBtn, straightLinkBtn, orthogonalLinkBtn, exportBtn, printBtn, refreshBtn }[ i ];
        }

        /** Whether the middle pixel of button i's icon is opaque. */
        boolean visible( final int i )
        {
            final ImageData d = button( i ).getIcon().getImageData();
            // The check covers both alpha data and a transparent pixel value, since an icon may
            // mark transparency either way. For a 16 by 16 icon it samples pixel (8, 8).
            return d.getAlpha( d.width / 2, d.height / 2 ) > 0 && d.getPixel( d.width / 2, d.height / 2 ) != d.transparentPixel;
        }

        boolean iconOn( final DiagramLinkStyle style )
        {
            // The ordinal indexes both the buttons and the on-images, so the styles' declaration
            // order must line up with buttons 0, 1 and 2. The image is compared by identity.
            return button( style.ordinal() ).getIcon() == new Object[] { splineLinkOnImage, straightLinkOnImage,
                orthogonalLinkOnImage }[ style.ordinal() ];
        }

        CCombo combo()
        {
            return zoomCombo;
        }
    }

    static class Model extends NodeDiagramModel
    {
        /**
         * Compares target to node names with equals, so a String such as "C" finds that node. The
         * scan covers getAllNodes in order and returns null when nothing matches.
         */
        @Override
        public Node getModelObject( final Object target )
        {
            for( final Node n : getAllNodes() )
            {
                if( n.getName().equals( target ) )
                {
                    return n;
                }
            }
            return null;
        }
    }

    /**
     * model is what the editor opens. next is what refreshModel hands back, and while next is null
     * refreshModel throws InterruptedException; the refresh test relies on that to check that the
     * diagram stays.
     */
    static class Input implements NodeDiagramEditorInput
    {
        NodeDiagramModel model, next;

        public NodeDiagramModel getModel()
        {
            return model;
        }

        public NodeDiagramModel refreshModel() throws InterruptedException
        {
            if( next == null )
            {
                throw new InterruptedException();
            }
            return next;
        }

        public boolean exists()
        {
            return false;
        }

        public ImageDescriptor getImageDescriptor()
        {
            return null;
        }

        public String getName()
        {
            return "diagram";
        }

        public IPersistableElement getPersistable()
        {
            return null;
        }

        public String getToolTipText()
        {
            return "diagram";
        }

        public <T> T getAdapter( final Class<T> adapter )
        {
            return null;
        }
    }

    @BeforeEach
    public void open() throws Exception
    {
        final Model m = new Model();
        m.setModelName( "folder/diagram.xml" );
        // Only A answers IMenuProvider, adding a "Node A" action, which lets the context menu test
        // recognise a node menu.
        a = new RootNode( "A" )
        {
            @Override
            public Object getAdapter( final Class adapter )
            {
                return adapter == IMenuProvider.class ? (IMenuProvider) mgr -> mgr.add( new Action( "Node A" ) {} )
                                : null;
            }
        };
        b = new RootNode( "B" );
        c = new RootNode( "C" );
        d = new RootNode( "D" );
        // a1 is kept for the a1 to B link and for checking that child rows sit below the header.
        a1 = a.addChild( "a1" );
        a.addChild( "a2" );
        b.addChild( "b1" );
        // c1 is the source of the c1 to C link, which the tests treat as a self link routed by
        // SelfLoopConnectionRouter.
        final Node c1 = c.addChild( "c1" );
        // Only the root nodes are added to the model; children are reached through their parents.
        for( final Node n : new Node[] { a, b, c, d } )
        {
            m.addNode( n );
        }
        ab = new NodeRelationship( a, b );
        new NodeRelationship( b, c );
        // The A to C link runs beside the A to B to C chain, and the layout test expects it to
        // bend.
        ac = new NodeRelationship( a, c );
        a1b = new NodeRelationship( a1, b );
        cc = new NodeRelationship( c1, c );
        input = new Input();
        input.model = m;
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Opening through IDE gives the editor a workbench site, and the zoom test needs that
        // site's handler service. flush() then runs pending UI events before the test starts.
        editor = (Editor) IDE.openEditor( page, input, EDITOR_ID );
        flush();
    }

    @AfterEach
    public void close()
    {
        // false closes the editors without prompting to save.
        page.closeAllEditors( false );
        // The outline is hidden only when it is open, so a test that showed it does not leave it
        // for the next one.
        if( page.findView( IPageLayout.ID_OUTLINE ) != null )
        {
            page.hideView( page.findView( IPageLayout.ID_OUTLINE ) );
        }
        flush();
    }

    // ---- one test per job ----

    @Test
    public void opensAndLaysOutLeftToRight()
    {
        // B must start at or after A's right edge, and C at or after B's. D, which has no
        // relationships, is only checked for the 160 pixel minimum width.
        final Rectangle ra = bounds( a ), rb = bounds( b ), rc = bounds( c ), rd = bounds( d );
        assertTrue( rb.x >= ra.right(), ra + " " + rb );
        assertTrue( rc.x >= rb.right(), rb + " " + rc );
        for( final Rectangle r : new Rectangle[] { ra, rb, rc, rd } )
        {
            assertTrue( r.width >= 160, r.toString() );
        }
        // a1's figure starts below A's top edge, so child rows are laid out under the node header.
        assertTrue( ( (IFigure) part( a1 ).getFigure() ).getBounds().y > ra.y );
        // A to C passes B, so its routing constraint must hold bend points and its route must have
        // more than two points.
        assertFalse( ( (List<?>) conn( ac ).getRoutingConstraint() ).isEmpty() );
        assertTrue( conn( ac ).getPoints().size() > 2 );
        // Each of the six toolbar icons must have an opaque centre pixel.
        for( int i = 0; i < 6; i++ )
        {
            assertTrue( toolbar().visible( i ), "button " + i );
        }
    }

    @Test
    public void switchesLinkStyles()
    {
        // Spline is the starting style. The c1 to C loop must reach more than 20 pixels past C's
        // right edge.
        assertInstanceOf( SplineConnectionRouter.class, conn( ab ).getConnectionRouter() );
        assertInstanceOf( SelfLoopConnectionRouter.class, conn( cc ).getConnectionRouter() );
        final Rectangle rc = bounds( c );
        assertTrue( conn( cc ).getPoints().getBounds().right() > rc.right() + 20 );
        editor.setLinkStyle( DiagramLinkStyle.StraightLinkStyle );
        // Comparing getClass with assertSame accepts BendpointConnectionRouter itself and rejects
        // any subclass. In the same style the self link switches to Manhattan routing.
        assertSame( BendpointConnectionRouter.class, conn( ab ).getConnectionRouter().getClass() );
        assertInstanceOf( ManhattanConnectionRouter.class, conn( cc ).getConnectionRouter() );
        // The action and the toolbar click both switch the style. Clicking button 0 must also turn
        // orthogonal's on-icon off.
        new SwitchLinkStyleAction( editor, DiagramLinkStyle.OrthogonalLinkStyle ).run();
        assertInstanceOf( ManhattanConnectionRouter.class, conn( a1b ).getConnectionRouter() );
        assertTrue( toolbar().iconOn( DiagramLinkStyle.OrthogonalLinkStyle ) );
        toolbar().click( 0 );
        assertSame( DiagramLinkStyle.SplineLinkStyle, editor.getLinkStyle() );
        assertInstanceOf( SplineConnectionRouter.class, conn( ac ).getConnectionRouter() );
        assertTrue( toolbar().iconOn( DiagramLinkStyle.SplineLinkStyle ) );
        assertFalse( toolbar().iconOn( DiagramLinkStyle.OrthogonalLinkStyle ) );
    }

    @Test
    public void zoomsByActionComboMenuAndCommands() throws Exception
    {
        final ZoomManager zm = ( (ScalableFreeformRootEditPart) editor.getViewer().getRootEditPart() )
            .getZoomManager();
        // The "&150%" label gives a zoom of 1.5, and the combo shows it without the mnemonic sign.
        new ZoomAction( editor.getViewer(), toolbar(), "&150%" ).run();
        assertEquals( 1.5, zm.getZoom() );
        assertEquals( "150%", toolbar().combo().getText() );
        // Selecting combo entry 0 and firing Selection gives 2.0, so the first entry is 200%.
        toolbar().combo().select( 0 );
        toolbar().combo().notifyListeners( SWT.Selection, new Event() );
        assertEquals( 2.0, zm.getZoom() );
        // Zoom commands run through the editor site's handler service. Zooming out and then back
        // in returns to exactly 2.0.
        final IHandlerService hs = editor.getSite().getService( IHandlerService.class );
        hs.executeCommand( GEFActionConstants.ZOOM_OUT, null );
        assertTrue( zm.getZoom() < 2.0 );
        hs.executeCommand( GEFActionConstants.ZOOM_IN, null );
        assertEquals( 2.0, zm.getZoom() );
        // Each menuAction call rebuilds the menu, so the second lookup sees the entry's checked
        // state after the zoom is at 0.5.
        menuAction( true, "&50%" ).run();
        assertEquals( 0.5, zm.getZoom() );
        assertTrue( menuAction( true, "&50%" ).isChecked() );
        // Fit to window is looked up in the top-level menu, not the zoom sub-menu. Afterwards the
        // combo shows FIT_TO_WINDOW and the zoom has moved off 0.5.
        menuAction( false, ZoomAction.FIT_TO_WINDOW_CONTEXT_MENU ).run();
        assertEquals( ZoomAction.FIT_TO_WINDOW, toolbar().combo().getText() );
        assertFalse( zm.getZoom() == 0.5 );
    }

    @Test
    public void exportsToBmpAndJpgAndCancels() throws Exception
    {
        final File dir = Files.createTempDirectory( "diagram" ).toFile();
        final Rectangle size = editor.getModelEditPart().getFigure().getBounds();
        // SWT reports resources that are garbage collected without being disposed to this handler.
        // The test keeps those reports so it can look for export images.
        final List<Error> leaks = new CopyOnWriteArrayList<>();
        Resource.setNonDisposeHandler( leaks::add );
        try
        {
            // Each drive is scheduled before the click or run that opens the dialog. Type 0 saves
            // a .bmp and type 1 a .jpg, so the four rounds give one.bmp and two.jpg, a cancelled
            // "three", and four.bmp.
            drive( "Export Diagram to Image", s -> fillExport( s, dir, "one", 0, true ) );
            toolbar().click( 3 );
            drive( "Export Diagram to Image", s -> fillExport( s, dir, "two", 1, true ) );
            toolbar().click( 3 );
            drive( "Export Diagram to Image", s -> fillExport( s, dir, "three", 1, false ) );
            toolbar().click( 3 );
            drive( "Export Diagram to Image", s -> fillExport( s, dir, "four", 0, true ) );
            // Building the action directly, with nulls for the last two arguments, opens the same
            // dialog without the toolbar.
            new GraphEditorExportToImageAction( editor.getViewer(), editor.getModelEditPart().getFigure(), null, null ).run();
            // Every saved image must match the diagram figure's size, and the directory must hold
            // exactly the three saved files.
            for( final String f : new String[] { "one.bmp", "two.jpg", "four.bmp" } )
            {
                final ImageLoader loader = new ImageLoader();
                loader.load( new File( dir, f ).getPath() );
                assertEquals( size.width, loader.data[ 0 ].width, f );
                assertEquals( size.height, loader.data[ 0 ].height, f );
            }
            assertEquals( 3, dir.list().length );
            // Twenty collections 50 ms apart give SWT time to report undisposed resources. Any
            // report whose stack contains exportToFile then fails the test.
            for( int i = 0; i < 20; i++ )
            {
                System.gc();
                Thread.sleep( 50 );
            }
            assertFalse( leaks.stream().anyMatch( e -> Arrays.stream( e.getStackTrace() )
                .anyMatch( t -> t.getMethodName().equals( "exportToFile" ) ) ), "undisposed export image" );
        }
        finally
        {
            // The handler is cleared and the files are deleted before the directory, since
            // File.delete fails on a directory that still has files.
            Resource.setNonDisposeHandler( null );
            for( final File f : dir.listFiles() )
            {
                f.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void printModeDialogsCancelOnEscapeAndCloseBox()
    {
        final Shell parent = editor.getSite().getShell();
        // Escape and the close box must each give -1 for both PrintModeDialog classes, including
        // the constructor that takes an int.
        drive( "Print Mode", s -> s.traverse( SWT.TRAVERSE_ESCAPE ) );
        assertEquals( -1, new PrintModeDialog( parent ).open() );
        drive( "Print Mode", Shell::close );
        assertEquals( -1, new PrintModeDialog( parent ).open() );
        drive( "Print Mode", s -> s.traverse( SWT.TRAVERSE_ESCAPE ) );
        assertEquals( -1, new oracle.eclipse.tools.common.ui.dialogs.PrintModeDialog( parent ).open() );
        drive( "Print Mode", Shell::close );
        assertEquals( -1, new oracle.eclipse.tools.common.ui.dialogs.PrintModeDialog( parent, 2 ).open() );
    }

    @Test
    public void printsChosenModeToFilePrinter() throws Exception
    {
        // The local press clears the radio buttons beside "Fit &Width" before selecting it, and
        // the test then expects mode 3 from the dialog.
        drive( "Print Mode", s -> {
            press( s, "Fit &Width" );
            press( s, "OK" );
        } );
        final int mode = new PrintModeDialog( editor.getSite().getShell() ).open();
        assertEquals( 3, mode );
        PrinterData data = null;
        // The loop keeps the last printer whose name contains "File".
        for( final PrinterData pd : Printer.getPrinterList() )
        {
            data = pd.name.contains( "File" ) ? pd : data;
        }
        assertNotNull( data, "GTK's Print to File printer" );
        // The temporary file is deleted straight away, so a non-zero length can only come from the
        // print job.
        final File out = File.createTempFile( "diagram", ".pdf" );
        out.delete();
        data.printToFile = true;
        data.fileName = out.getPath();
        final Printer printer = new Printer( data );
        try
        {
            final GraphEditorPrintGraphicalViewerOperation op = new GraphEditorPrintGraphicalViewerOperation(
                printer, editor.getViewer() );
            op.setPrintMode( mode );
            op.run( editor.getTitle() );
            // Waits at most 100 times 50 ms, about 5 s, pumping events meanwhile, then checks for
            // the PDF header.
            for( int i = 0; i < 100 && out.length() == 0; i++ )
            {
                flush();
                Thread.sleep( 50 );
            }
            assertTrue( new String( Files.readAllBytes( out.toPath() ) ).startsWith( "%PDF" ) );
        }
        finally
        {
            printer.dispose();
            out.delete();
        }
    }

    @Test
    public void refreshesFromInputKeepingLinkStyle()
    {
        editor.setLinkStyle( DiagramLinkStyle.StraightLinkStyle );
        // With next still null, refreshModel throws, and the editor keeps input.model.
        new RefreshAction( editor ).run(); // interrupted: the diagram stays
        assertSame( input.model, editor.getModelEditPart().getModel() );
        final Model m = new Model();
        final RootNode x = new RootNode( "X" ), y = new RootNode( "Y" );
        m.addNode( x );
        m.addNode( y );
        final NodeRelationship xy = new NodeRelationship( x, y );
        // Once next is set, the refresh button (5) shows the new model, laid out left to right and
        // still in the straight style set before.
        input.next = m;
        toolbar().click( 5 );
        flush();
        assertSame( m, editor.getModelEditPart().getModel() );
        assertTrue( bounds( y ).x >= bounds( x ).right() );
        assertSame( BendpointConnectionRouter.class, conn( xy ).getConnectionRouter().getClass() );
    }

    @Test
    public void outlinePageShowsThumbnail() throws Exception
    {
        final ContentOutline view = (ContentOutline) page.showView( IPageLayout.ID_OUTLINE );
        // The editor is activated after the view is shown, so the outline view shows the page the
        // editor adapts to.
        page.activate( editor );
        flush();
        final IContentOutlinePage outline = (IContentOutlinePage) editor.getAdapter( IContentOutlinePage.class );
        assertSame( outline, view.getCurrentPage() );
        assertFalse( outline.getControl().isDisposed() );
    }

    @Test
    public void contextMenuFromNodeOrCanvas()
    {
        // Selecting A gives the node menu, with "Node A" and no canvas menu call. With nothing
        // selected, the canvas menu holds the zoom sub-menu and records exactly one call.
        editor.selectObject( "A" );
        assertNotNull( find( showMenu().getItems(), "Node A" ) );
        assertTrue( editor.canvasMenus.isEmpty() );
        editor.getViewer().deselectAll();
        assertNotNull( find( showMenu().getItems(), DiagramActionMessages.zoomContextMenuText ) );
        assertEquals( 1, editor.canvasMenus.size() );
    }

    @Test
    public void selectObjectSelectsAndNotifies()
    {
        // Selecting by name must select only C's part and notify selectionOccurred once with it.
        editor.selectObject( "C" );
        assertEquals( List.of( part( c ) ), editor.getViewer().getSelectedEditParts() );
        assertEquals( List.of( part( c ) ), editor.selections );
    }

    // ---- helpers ----

    private Toolbar toolbar()
    {
        return (Toolbar) editor.getToolbarPane();
    }

    private GraphicalEditPart part( final Object model )
    {
        // The registry maps model objects, both nodes and relationships, to their parts. An
        // unregistered object gives null, and callers then fail when they read its figure.
        return (GraphicalEditPart) editor.getViewer().getEditPartRegistry().get( model );
    }

    private Rectangle bounds( final Node node )
    {
        return part( node ).getFigure().getBounds();
    }

    private Connection conn( final NodeRelationship r )
    {
        // Events are flushed and the connection validated so its router has computed points before
        // the caller reads them.
        flush();
        final Connection conn = (Connection) part( r ).getFigure();
        conn.validate();
        return conn;
    }

    private MenuManager showMenu()
    {
        // Sending Show makes the JFace MenuManager refill its items, as opening the menu would.
        // Hide ends that cycle, and the items are then read from the manager.
        final MenuManager mgr = (MenuManager) editor.getViewer().getContextMenu();
        final Menu menu = editor.getViewer().getControl().getMenu();
        menu.notifyListeners( SWT.Show, new Event() );
        menu.notifyListeners( SWT.Hide, new Event() );
        return mgr;
    }

    private IAction menuAction( final boolean inZoomMenu, final String text )
    {
        final MenuManager menu = showMenu();
        final IContributionItem[] items = inZoomMenu
                        ? ( (MenuManager) find( menu.getItems(), DiagramActionMessages.zoomContextMenuText ) ).getItems()
                        : menu.getItems();
        // Throws if no item matches, because find returns null and the cast result is
        // dereferenced.
        return ( (ActionContributionItem) find( items, text ) ).getAction();
    }

    /**
     * Matches sub-menus by menu text and action items by action text, exactly, including any "&".
     * Returns the first match, or null.
     */
    private static IContributionItem find( final IContributionItem[] items, final String text )
    {
        for( final IContributionItem item : items )
        {
            if( item instanceof MenuManager && text.equals( ( (MenuManager) item ).getMenuText() )
                || item instanceof ActionContributionItem
                    && text.equals( ( (ActionContributionItem) item ).getAction().getText() ) )
            {
                return item;
            }
        }
        return null;
    }

    /**
     * The text fields are found by their "name" data key. Every Combo in the dialog gets the index
     * type, then OK or Cancel is pressed.
     */
    private static void fillExport( final Shell s, final File dir, final String name, final int type, final boolean ok )
    {
        for( final Control c : all( s ) )
        {
            if( "LocationText".equals( c.getData( "name" ) ) )
            {
                ( (Text) c ).setText( dir.getPath() );
            }
            else if( "FileNameText".equals( c.getData( "name" ) ) )
            {
                ( (Text) c ).setText( name );
            }
            else if( c instanceof Combo )
            {
                ( (Combo) c ).select( type );
            }
        }
        press( s, ok ? "OK" : "Cancel" );
    }

    /**
     * Looks for a button whose text matches exactly, including "&". Setting a radio button's
     * selection in code does not clear its siblings, so each radio in the same parent is cleared
     * first. Throws AssertionError when no button matches.
     */
    static void press( final Shell s, final String text )
    {
        for( final Control c : all( s ) )
        {
            if( c instanceof Button && text.equals( ( (Button) c ).getText() ) )
            {
                for( final Control sibling : c.getParent().getChildren() )
                {
                    if( ( sibling.getStyle() & SWT.RADIO ) != 0 )
                    {
                        ( (Button) sibling ).setSelection( false );
                    }
                }
                ( (Button) c ).setSelection( true );
                c.notifyListeners( SWT.Selection, new Event() );
                return;
            }
        }
        throw new AssertionError( "no button " + text );
    }

    /**
     * Returns the control itself and every descendant, depth first, parents before their children.
     */
    static List<Control> all( final Control control )
    {
        return DialogDriver.find( control, Control.class, c -> true );
    }

    /** Runs the action on the shell with the title once it is open; closes it if the action fails. */
    static void drive( final String title, final Consumer<Shell> action )
    {
        // The single-slot array lets the lambda reschedule itself, and tries is a counter the
        // lambda can change. The check runs every 100 ms: tries[0]++ < 100 allows 100 reschedules,
        // so 101 checks over about 10 s. The action runs at most once, and the finally closes the
        // shell whenever the action leaves it undisposed.
        final Display display = Display.getCurrent();
        final Runnable[] driver = new Runnable[ 1 ];
        final int[] tries = { 0 };
        driver[ 0 ] = () -> {
            for( final Shell s : display.getShells() )
            {
                if( title.equals( s.getText() ) && s.isVisible() )
                {
                    try
                    {
                        action.accept( s );
                    }
                    finally
                    {
                        if( !s.isDisposed() )
                        {
                            s.close();
                        }
                    }
                    return;
                }
            }
            if( tries[ 0 ]++ < 100 )
            {
                display.timerExec( 100, driver[ 0 ] );
            }
        };
        display.timerExec( 100, driver[ 0 ] );
    }

    /**
     * Dispatches events until none are queued. It never sleeps, so timers that fire later are not
     * waited for.
     */
    static void flush()
    {
        final Display display = Display.getCurrent();
        while( display.readAndDispatch() )
        {
        }
    }
}
