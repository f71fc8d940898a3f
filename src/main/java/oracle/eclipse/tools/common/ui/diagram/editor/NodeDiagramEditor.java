package oracle.eclipse.tools.common.ui.diagram.editor;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.actions.DiagramActionMessages;
import oracle.eclipse.tools.common.ui.diagram.actions.GraphicalEditorPrintAction;
import oracle.eclipse.tools.common.ui.diagram.actions.ZoomAction;
import oracle.eclipse.tools.common.ui.diagram.layout.DiagramLinkStyle;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeDiagramPart;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePart;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePartFactory;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeRelationshipPart;
import oracle.eclipse.tools.common.ui.diagram.parts.RootNodePart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.tools.PanningSelectionTool;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * This class represents a GEF implementation for node diagrams.
 * It is responsible for populating and updating the canvas and the outline page.
 * It also supports the printing function.
 * Subclasses can have additional functionality specific to the requirements of each node diagram type.
 */
public abstract class NodeDiagramEditor extends GraphicalEditor {

    private ScrollingGraphicalViewer viewer;
    private NodeDiagramModel model;
    private NodeDiagramToolbarPane toolbarPane;
    private DiagramOutlinePage outlinePage;
    private GraphicalEditorPrintAction printAction;
    private DiagramLinkStyle linkStyle;

    public NodeDiagramEditor() {
        // Panning selection is both the default and the active tool. The viewer gets its own
        // domain in createGraphicalViewer.
        DefaultEditDomain ded = new DefaultEditDomain(null);

        final PanningSelectionTool pst = new PanningSelectionTool();
        ded.setDefaultTool(pst);
        ded.setActiveTool(pst);
        setEditDomain(ded);

        printAction = new GraphicalEditorPrintAction(this);
        // Initial link style. refresh() reapplies whatever style is current at that point.
        linkStyle = DiagramLinkStyle.SplineLinkStyle;
    }

    @Override
    protected void initializeGraphicalViewer() {
        // Sets the contents of this editor.
        if (getEditorInput() instanceof NodeDiagramEditorInput) {
            // If loading is interrupted, the model stays as it was, null on first open, and that
            // value becomes the viewer contents.
            try {
                setModel(((NodeDiagramEditorInput)getEditorInput()).getModel());
            }
            catch (InterruptedException e) {
                // Do nothing
            }
        }
        getGraphicalViewer().setContents(model);
        // Needs the ScalableFreeformRootEditPart installed in createGraphicalViewer and a live
        // editor site.
        enableZoomKeyBindings();
    }

    @Override
    public void doSave(final IProgressMonitor monitor) {
    }

    @Override
    public void setFocus() {
        super.setFocus();
        // Registers this editor's print action as the global print handler.
        IActionBars bars = getEditorSite().getActionBars();
        // Runs on every focus gain, so the global Print command targets the editor that was
        // focused last.
        bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), getPrintAction());
        bars.updateActionBars();
    }

    /**
     * @return Returns the GraphicalEditorPrintAction
     */
    public PrintAction getPrintAction() {
        return printAction;
    }

    /**
     * This method needs to be overridden if the Node Diagram editor supports
     * a "toolbar".
     * @param parent
     * @return
     */
    public NodeDiagramToolbarPane createToolbarPane(final Composite parent) {
        // Null means no toolbar. createGraphicalViewer then skips wiring one.
        return null;
    }

    /**
     * @return the toolbarPane
     */
    public NodeDiagramToolbarPane getToolbarPane() {
        return toolbarPane;
    }

    /**
     * Returns an instance of NodePartFactory. Derived classes can override this
     * method.
     * @return an instance of NodePartFactory
     */
    public NodePartFactory getNodePartFactory() {
        return new NodePartFactory(this);
    }

    /**
     * Returns an instance of a ContextMenuProvider. Derived classes can override
     * this method if necessary.
     * @return an instance of ContextMenuProvider
     */
    public MenuManager getContextMenuManager() {
        return new NodeDiagramContextMenuProvider(this);
    }

    /**
     * Returns the main edit part (the diagram part)
     * @return the main edit part
     */
    public NodeDiagramPart getModelEditPart() {
        // Null until contents have been set on the viewer.
        EditPart ep = getViewer().getRootEditPart().getContents();
        if (ep == null) {
            return null;
        }
        
        assert ep instanceof NodeDiagramPart;
        return (NodeDiagramPart)ep;
    }

    /**
     * Returns the default image name for this diagram. Derived classes can override
     * this method if necessary.
     * @return the default image name
     */
    public String getDefaultImageName(String modelName) {
        // Strips the last extension, then everything up to the last '/'. For example,
        // "models/flow.xml" becomes "models/flow", then "flow". Only '/' counts as a separator.
        int lastDot = modelName.lastIndexOf('.');
        if(lastDot != -1) {
            modelName = modelName.substring(0, lastDot);
        }

        int lastSeparator = modelName.lastIndexOf('/');
        if(lastSeparator != -1) {
            modelName = modelName.substring(lastSeparator + 1, modelName.length());
        }

        return modelName;
    }

    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#createGraphicalViewer(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createGraphicalViewer(final Composite parent) {

        // Single-column grid with all spacing and margins at zero, so the toolbar sits directly
        // above the diagram control.
        Canvas main = new Canvas(parent, SWT.NONE);

        GridLayout gl = new GridLayout(1,false);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginTop = 0;
        main.setLayout(gl);
        main.setBackground(ColorConstants.white);

        // Created before the viewer control so it takes the first grid row.
        toolbarPane = createToolbarPane(main);
        viewer = new ScrollingGraphicalViewer();
        ScalableFreeformRootEditPart ep = new ScalableFreeformRootEditPart();
        viewer.setRootEditPart(ep);

        DefaultEditDomain ded = new DefaultEditDomain(null);

        final PanningSelectionTool pst = new PanningSelectionTool();
        ded.setDefaultTool(pst);
        ded.setActiveTool(pst);
        viewer.setEditDomain(ded);

        viewer.createControl(main);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        viewer.getControl().setLayoutData(gd);

        // The factory must be set before initializeGraphicalViewer calls setContents, which
        // creates the edit parts.
        viewer.setEditPartFactory(getNodePartFactory());
        setGraphicalViewer(viewer); 
        viewer.setContextMenu(getContextMenuManager());

        KeyHandler keyHandler = new GraphicalViewerKeyHandler(viewer);
        viewer.setKeyHandler(keyHandler);

        if (toolbarPane != null) {
            toolbarPane.setGraphicalEditor(this);
        }

        // Contents are set last, after the factory, context menu, key handler and toolbar are all
        // in place.
        hookGraphicalViewer();
        initializeGraphicalViewer();
    }

    /**
     * Returns this editor's zoomable viewer.
     * @return this editor's zoomable viewer
     */
    public GraphicalViewer getViewer() {
        return viewer;
    }

    /**
     * Returns the model associated with this editor.
     * @return the diagram model
     */
    public NodeDiagramModel getModel() {
        return model;
    }

    /**
     * Sets the model associated with this editor.
     * @param model
     */
    public void setModel(NodeDiagramModel model) {
        this.model = model;
    }

    /**
     * Selects the specified model object.
     * @param obj the object to be selected
     */
    public void selectObject(final Object obj) {
        if (obj == null) {
            return;
        }
        
        /*
         * Please note that this pre-selection of an EditPart is only possible
         * if the "setRootEditPart()" method (and thus the EditPartRegistry) 
         * was correcty initialized, otherwise we'll get a null editPart.
         */
        Node node = model.getModelObject(obj);
        assert(node != null);

        Object editpart = getViewer().getEditPartRegistry().get((node));
        if (editpart instanceof EditPart) {
            getViewer().select((EditPart)editpart);
            getViewer().reveal((EditPart)editpart);
        }
    }

    @Override
    public Object getAdapter(final Class type) {
        if (type == IContentOutlinePage.class) {
            // Null until the viewer exists.
            return getDiagramOutlinePage();
        }
        return super.getAdapter(type);
    }

    public void selectionOccurred(NodePart part) {
        // Do nothing.
    }

    public void populateCanvasContextMenu(IMenuManager menuMgr) {
        // Do nothing.
    }

    /**
     * <p>This method populates the zoom sub-menu of the context menu.</p>
     * @param menuMgr
     */
    public void addZoomSubMenu(IMenuManager menuMgr) {
        MenuManager zoomMenuMgr = new MenuManager(DiagramActionMessages.zoomContextMenuText);
        zoomMenuMgr.setParent(menuMgr);
        menuMgr.add(zoomMenuMgr);

        ScalableFreeformRootEditPart rootPart = 
            (ScalableFreeformRootEditPart)getViewer().getRootEditPart();
        ZoomManager zoomMgr = rootPart.getZoomManager();
        // Exact == comparisons work below because 2, 1.5, 1, 0.75 and 0.5 are exactly
        // representable as doubles.
        double zoomVal = zoomMgr.getZoom();

        // Fit-to-window is tracked by the toolbar label, because the fitted zoom can be any value.
        // While it is on, no percentage is checked.
        boolean isFitToWindow = 
            ZoomAction.FIT_TO_WINDOW.equals(getToolbarPane().getCurrentZoomLevel());
        
        ZoomAction za = new ZoomAction(getViewer(), getToolbarPane(), "&200%"); //$NON-NLS-1$
        za.setChecked(!isFitToWindow && (zoomVal == 2));
        zoomMenuMgr.add(za);

        za = new ZoomAction(getViewer(), getToolbarPane(), "&150%"); //$NON-NLS-1$
        za.setChecked(!isFitToWindow && (zoomVal == 1.5));
        zoomMenuMgr.add(za);

        za = new ZoomAction(getViewer(), getToolbarPane(), "1&00%"); //$NON-NLS-1$
        za.setChecked(!isFitToWindow && (zoomVal == 1));
        zoomMenuMgr.add(za);

        za = new ZoomAction(getViewer(), getToolbarPane(), "&75%"); //$NON-NLS-1$
        za.setChecked(!isFitToWindow && (zoomVal == 0.75));
        zoomMenuMgr.add(za);

        za = new ZoomAction(getViewer(), getToolbarPane(), "&50%"); //$NON-NLS-1$
        za.setChecked(!isFitToWindow && (zoomVal == 0.5));
        zoomMenuMgr.add(za);

        // Added to the parent menu, not to the zoom submenu.
        za = new ZoomAction(getViewer(), getToolbarPane(), ZoomAction.FIT_TO_WINDOW_CONTEXT_MENU);
        za.setChecked(isFitToWindow);
        menuMgr.add(za);
    }

    /**
     * Creates, if necessary, the Diagram Outline page.
     * @return The Outline page for this editor.
     */
    protected DiagramOutlinePage getDiagramOutlinePage() {
        // Created once. Stays null before the viewer exists or if the root part is not scalable.
        if (outlinePage == null && getGraphicalViewer() != null) {
            RootEditPart rootEditPart = getGraphicalViewer().getRootEditPart();
            if (rootEditPart instanceof ScalableFreeformRootEditPart) {
                outlinePage = 
                    new DiagramOutlinePage((ScalableFreeformRootEditPart)rootEditPart);
            }
        }
        return outlinePage;
    }

    /**
     * All this code does is to bind the "zoom in" and "zoom out" commands with
     * handlers for the corresponding zoom actions.
     */
    protected void enableZoomKeyBindings() {
        RootEditPart root = getViewer().getRootEditPart();
        ScalableFreeformRootEditPart rootPart = (ScalableFreeformRootEditPart)root;
        ZoomManager zoomManager = rootPart.getZoomManager();
        ZoomInAction zoomInAction = new ZoomInAction(zoomManager);
        ZoomOutAction zoomOutAction = new ZoomOutAction(zoomManager);
        // We need to register the handlers for the zoom actions.
        IHandlerService service = getEditorSite().getService(IHandlerService.class);
        // Binds each action to its command id through the editor site's handler service.
        service.activateHandler(zoomInAction.getActionDefinitionId(), 
                                new ActionHandler(zoomInAction));
        service.activateHandler(zoomOutAction.getActionDefinitionId(), 
                                new ActionHandler(zoomOutAction));
    }

    /**
     * @return the linkStyle
     */
    public DiagramLinkStyle getLinkStyle() {
        return linkStyle;
    }

    public void setLinkStyle(DiagramLinkStyle newLinkStyle) {
        // Same style returns early. refresh() clears the field first to get past this check.
        if(linkStyle == newLinkStyle) {
            return;
        }
        linkStyle = newLinkStyle;
        EditPart ep = getViewer().getRootEditPart().getContents();
        assert ep instanceof NodeDiagramPart;
        NodeDiagramPart diagramPart = (NodeDiagramPart)ep;
        List childParts = diagramPart.getChildren();
        // Every diagram child must be a RootNodePart. Only connections sourced at root parts or
        // their children are restyled.
        for (Object obj : childParts) {
            assert obj instanceof RootNodePart;
            RootNodePart rootPart = (RootNodePart)obj;
            for (Object obj2 : rootPart.getSourceConnections()) {
                NodeRelationshipPart relationPart = (NodeRelationshipPart)obj2;
                relationPart.setLinkStyle(newLinkStyle);
            }
            for (Object obj3 : rootPart.getChildrenSourceConnections()) {
                NodeRelationshipPart relationPart = (NodeRelationshipPart)obj3;
                relationPart.setLinkStyle(newLinkStyle);
            }
        }
        // Invalidate then validate forces an immediate relayout, so the new routes are drawn now.
        diagramPart.getFigure().invalidate();
        diagramPart.getFigure().validate();
        if (getToolbarPane() != null) {
            getToolbarPane().updateToolbar();
        }
    }

    public void refresh() {
        IEditorInput editorInput = getEditorInput();
        if(editorInput instanceof NodeDiagramEditorInput) {
            NodeDiagramEditorInput diagramInput = (NodeDiagramEditorInput)editorInput;
            try {
                NodeDiagramModel model = diagramInput.refreshModel();
                setModel(model);
                // New contents rebuild the connection parts, which start with the default router.
                getGraphicalViewer().setContents(model);
                // New connections get the spline router: apply the current link style to them.
                DiagramLinkStyle style = linkStyle;
                // Clearing the field makes setLinkStyle treat the unchanged style as new and
                // restyle every connection.
                linkStyle = null;
                setLinkStyle(style);
            }
            catch (InterruptedException e) {
                // Do nothing
            }
        }
    }
}
