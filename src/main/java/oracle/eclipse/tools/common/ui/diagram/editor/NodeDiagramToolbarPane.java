/*
 * Builds and runs the toolbar strip of a node diagram editor: a zoom combo, a group of three
 * link-style buttons, and a group of export, print and refresh buttons. Each button group is a
 * Draw2D figure tree on its own FigureCanvas inside toolbarCanvas, with the buttons as Label
 * figures placed by XYLayout over a stretched background image. Pressing a button builds an action
 * against the editor, runs it, and hands keyboard focus back to the diagram viewer, while hover
 * listeners swap icons and updateToolbar marks the active link style. The zoom combo and the
 * viewer's ZoomManager stay in step through runZoomAction and a zoom listener. toolbarCanvas must
 * be set and setSizeVariables called before either toolbar is built, and setGraphicalEditor must
 * run before any button is pressed.
 */
package oracle.eclipse.tools.common.ui.diagram.editor;

import oracle.eclipse.tools.common.ui.diagram.actions.DiagramActionMessages;
import oracle.eclipse.tools.common.ui.diagram.actions.GraphEditorExportToImageAction;
import oracle.eclipse.tools.common.ui.diagram.actions.GraphicalEditorPrintAction;
import oracle.eclipse.tools.common.ui.diagram.actions.RefreshAction;
import oracle.eclipse.tools.common.ui.diagram.actions.SwitchLinkStyleAction;
import oracle.eclipse.tools.common.ui.diagram.actions.ZoomAction;
import oracle.eclipse.tools.common.ui.diagram.figures.NodeDiagramStyleSheets;
import oracle.eclipse.tools.common.ui.diagram.layout.DiagramLinkStyle;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeDiagramPart;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomListener;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class NodeDiagramToolbarPane
{
    /**
     * Both are set together in setGraphicalEditor, and every button handler and zoom path
     * dereferences them, so they must be set before user input arrives.
     */
    protected NodeDiagramEditor editor;
    protected GraphicalViewer viewer;
    
    /**
     * This is the parent SWT canvas for both FigureCanvas toolbars and the font source for
     * setSizeVariables. Nothing here assigns it, so it must be set before those methods run.
     */
    protected Canvas toolbarCanvas;
    
    /**
     * This background image is shared by every ToolBarFigure and is stretched by paintBackground
     * to fill each one.
     */
    protected Image toolbarBgImage = CommonUiPlugin.Images.TOOLBAR_BG_IMAGE.getImage();
    
    /**
     * Each group pairs an SWT FigureCanvas with the root figure it shows; the buttons are children
     * of the figure, not SWT widgets.
     */
    protected FigureCanvas linkStyleToolBarCanvas;
    protected Figure linkStyleToolBarBGFigure;
    
    protected FigureCanvas rightToolBarCanvas;
    protected Figure rightToolBarBGFigure;
    
    /**
     * This canvas holds the zoom combo at its top-left corner and is returned from createZoomCombo
     * for the caller to place.
     */
    protected Canvas comboParent;
    
    protected CCombo zoomCombo;

    protected Label splineLinkBtn; 
    protected Label straightLinkBtn;
    protected Label orthogonalLinkBtn;
    protected Label exportBtn;
    protected Label printBtn;
    protected Label refreshBtn;
       
    /**
     * Each link-style button has three icons: plain, hover, and "on" for the style currently in
     * use. updateToolbar chooses between plain and on, and the hover listener chooses between
     * plain and hover.
     */
    protected Image splineLinkImage = CommonUiPlugin.Images.LINK_CURVED_IMAGE.getImage();
    protected Image splineLinkHoverImage = CommonUiPlugin.Images.LINK_CURVED_HOVER_IMAGE.getImage();
    protected Image splineLinkOnImage = CommonUiPlugin.Images.LINK_CURVED_ON_IMAGE.getImage();
    
    protected Image straightLinkImage = CommonUiPlugin.Images.LINK_STRAIGHT_IMAGE.getImage();
    protected Image straightLinkHoverImage = CommonUiPlugin.Images.LINK_STRAIGHT_HOVER_IMAGE.getImage();
    protected Image straightLinkOnImage = CommonUiPlugin.Images.LINK_STRAIGHT_ON_IMAGE.getImage();

    protected Image orthogonalLinkImage = CommonUiPlugin.Images.LINK_ORTHOGONAL_IMAGE.getImage();
    protected Image orthogonalLinkHoverImage = CommonUiPlugin.Images.LINK_ORTHOGONAL_HOVER_IMAGE.getImage();
    protected Image orthogonalLinkOnImage = CommonUiPlugin.Images.LINK_ORTHOGONAL_ON_IMAGE.getImage();

    /**
     * Export, print and refresh have no "on" state, only plain and hover.
     */
    protected Image exportImage = CommonUiPlugin.Images.EXPORT_IMAGE.getImage();
    protected Image exportHoverImage = CommonUiPlugin.Images.EXPORT_HOVER_IMAGE.getImage();

    protected Image printImage = CommonUiPlugin.Images.PRINT_IMAGE.getImage();
    protected Image printHoverImage = CommonUiPlugin.Images.PRINT_HOVER_IMAGE.getImage();

    protected Image refreshImage = CommonUiPlugin.Images.REFRESH_IMAGE.getImage();
    protected Image refreshHoverImage = CommonUiPlugin.Images.REFRESH_HOVER_IMAGE.getImage();

    public static final int PANE_PADDING = 9;
    public static final int DEFAULT_PANE_HEIGHT = 27;
    /**
     * paneHeight stays -1 until setSizeVariables runs. Both toolbar builders use it for figure
     * height and button centring, so building first would size figures at -1 and put buttons at
     * y=(-1-22)/2=-11.
     */
    protected int paneHeight = -1;
    
    protected static final int ZOOM_COMBO_WIDTH = 95;
    protected static final int ZOOM_COMBO_HEIGHT = 16;
    
    /**
     * Three 24-pixel buttons with 5-pixel gaps end at x=87, which leaves room for the right-hand
     * separator drawn at 98-6=92.
     */
    protected static final int LINK_STYLE_TOOLBAR_WIDTH = 98;
    
    /**
     * The right-hand buttons start at x=10 and end at x=92, just inside this 95-pixel width.
     */
    protected static final int RIGHT_TOOLBAR_WIDTH = 95;

    /**
     * Every button gets exactly this cell size in XYLayout, whatever the real size of its icon.
     */
    protected static final int IMAGE_WIDTH = 24;
    protected static final int IMAGE_HEIGHT = 22;

    
    /**
     * Grows the pane to fit the canvas font with 9 pixels of padding, but never below 27. For
     * example, a font 15 pixels high gives 15+9=24, so the floor of 27 wins; a font 20 pixels high
     * gives 29.
     */
    protected void setSizeVariables()
    {
        FontMetrics fm = FigureUtilities.getFontMetrics(toolbarCanvas.getFont());
        paneHeight = Math.max(DEFAULT_PANE_HEIGHT, fm.getHeight() + PANE_PADDING);
    }
    
    protected void createLinkStyleToolBar()
    {
        linkStyleToolBarCanvas = new FigureCanvas(toolbarCanvas);
        // Scroll bars are hidden, so only the fixed-size figure shows.
        linkStyleToolBarCanvas.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        linkStyleToolBarCanvas.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
        // false puts the separator on the right edge of this group instead of the left.
        linkStyleToolBarBGFigure = new ToolBarFigureWithSeparator(false);
        linkStyleToolBarBGFigure.setLayoutManager(new XYLayout());
        
        // Minimum and preferred size are both pinned to the group width and the pane height.
        linkStyleToolBarBGFigure.setMinimumSize(new Dimension(LINK_STYLE_TOOLBAR_WIDTH, paneHeight));
        linkStyleToolBarBGFigure.setPreferredSize(new Dimension(LINK_STYLE_TOOLBAR_WIDTH, paneHeight));
     
        linkStyleToolBarCanvas.setContents(linkStyleToolBarBGFigure);
        
        // The layout step reads the button fields directly, so the buttons must be created before
        // they are laid out.
        createLinkStyleToolBarButtons();
        
        layoutLinkStyleToolBarButtons();
    }

    
    protected void createLinkStyleToolBarButtons()
    {
        createSplineLinkToolItem();
        createStraightLinkToolItem();
        createOrthogonalLinkToolItem();
    }
 
    
    /**
     * Places the buttons left to right with 5-pixel gaps and centres them vertically. With the
     * default height 27, y=(27-22)/2=2 by integer division, and x runs 5, 34, 63.
     */
    protected void layoutLinkStyleToolBarButtons()
    {
    	Rectangle r;
        int y, xinset;
        int nextX;
        
        xinset = 5;
        y = (paneHeight - IMAGE_HEIGHT)/2;
        
        nextX = xinset;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        linkStyleToolBarBGFigure.add(splineLinkBtn, r);
        
        nextX += IMAGE_WIDTH + xinset;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        linkStyleToolBarBGFigure.add(straightLinkBtn, r);
        
        nextX += IMAGE_WIDTH + xinset;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        linkStyleToolBarBGFigure.add(orthogonalLinkBtn, r);
    }
    
    
    protected void createRightToolBar()
    {
        rightToolBarCanvas = new FigureCanvas(toolbarCanvas);
        rightToolBarCanvas.setHorizontalScrollBarVisibility(FigureCanvas.NEVER);
        rightToolBarCanvas.setVerticalScrollBarVisibility(FigureCanvas.NEVER);
        // The no-argument constructor draws the separator on the left edge of this group.
        rightToolBarBGFigure = new ToolBarFigureWithSeparator();
        rightToolBarBGFigure.setLayoutManager(new XYLayout());
        
        rightToolBarBGFigure.setMinimumSize(new Dimension(RIGHT_TOOLBAR_WIDTH, paneHeight));
        rightToolBarBGFigure.setPreferredSize(new Dimension(RIGHT_TOOLBAR_WIDTH, paneHeight));
     
        rightToolBarCanvas.setContents(rightToolBarBGFigure);
        
        createRightToolBarButtons();
        
        layoutRightToolBarButtons();
    }
    
    
    protected void createRightToolBarButtons()
    {
        createExportToImageToolItem();
        createPrintGraphToolItem();
        createRefreshToolItem();
    }
    
    
    /**
     * Uses the same spacing as the link-style group but starts 5 pixels further in, so the first
     * button clears the left separator drawn at x+5. The buttons land at x=10, 39 and 68.
     */
    protected void layoutRightToolBarButtons()
    {
    	Rectangle r;
        int y, xinset;
        int nextX;
        
        xinset = 5;
        y = (paneHeight - IMAGE_HEIGHT)/2;
        
        nextX = xinset + 5;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        rightToolBarBGFigure.add(exportBtn, r);
        
        nextX += IMAGE_WIDTH + xinset;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        rightToolBarBGFigure.add(printBtn, r);
        
        nextX += IMAGE_WIDTH + xinset;
        r = new Rectangle(nextX, y, IMAGE_WIDTH, IMAGE_HEIGHT);
        rightToolBarBGFigure.add(refreshBtn, r);
    }
    
    
    /**
     * Unlike the other two link buttons, this one starts with its "on" icon. Spline therefore
     * shows as active until updateToolbar sets the icons from the editor's actual style.
     */
    protected Figure createSplineLinkToolItem()
    {
        splineLinkBtn = new Label(splineLinkOnImage);
        splineLinkBtn.setToolTip(new Label(DiagramActionMessages.splineLinkText));
        splineLinkBtn.setOpaque(false);
        splineLinkBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        // With no model edit part the press does nothing, so no action is built.
                        if (getGraphicalEditor().getModelEditPart() == null)
                        {
                            return;
                        }

                        // A fresh action is built for each press. forceFocus then returns keyboard
                        // focus to the diagram viewer's control.
                        SwitchLinkStyleAction action = new SwitchLinkStyleAction(editor, DiagramLinkStyle.SplineLinkStyle);
                        action.run();
                        viewer.getControl().forceFocus();
                   }
                });
        
        // Hover swapping is blocked for the button of the style in use, so entering or leaving the
        // active button leaves its "on" icon in place. The other buttons swap between plain and
        // hover.
        HoverCondition splineHoverCondition = new HoverCondition()
        {
            @Override
            public boolean enableHover()
            {
                if (editor.getLinkStyle() != DiagramLinkStyle.SplineLinkStyle)
                    return true;
                
                return false;
            }
        };
        
        splineLinkBtn.addMouseMotionListener(new ToolBarMouseMotionListener(splineLinkBtn, splineLinkImage, splineLinkHoverImage, splineHoverCondition));
        
        return splineLinkBtn;
    }
    

    protected Figure createStraightLinkToolItem()
    {
        straightLinkBtn = new Label(straightLinkImage);
        straightLinkBtn.setToolTip(new Label(DiagramActionMessages.straightLinkText));
        straightLinkBtn.setOpaque(false);
        straightLinkBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        if (getGraphicalEditor().getModelEditPart() == null)
                        {
                            return;
                        }

                        // Follows the same flow as the spline button, but selects the straight
                        // style.
                        SwitchLinkStyleAction action = new SwitchLinkStyleAction(editor, DiagramLinkStyle.StraightLinkStyle);
                        action.run();
                        viewer.getControl().forceFocus();
                   }
                });

        // Hover is blocked only while straight is the editor's current style.
        HoverCondition straightHoverCondition = new HoverCondition()
        {
            @Override
            public boolean enableHover()
            {
                if (editor.getLinkStyle() != DiagramLinkStyle.StraightLinkStyle)
                    return true;
                
                return false;
            }
        };
        
        straightLinkBtn.addMouseMotionListener(new ToolBarMouseMotionListener(straightLinkBtn, straightLinkImage, straightLinkHoverImage, straightHoverCondition));
        
        return straightLinkBtn;
    }
    
    
    protected Figure createOrthogonalLinkToolItem()
    {
        orthogonalLinkBtn = new Label(orthogonalLinkImage);
        orthogonalLinkBtn.setToolTip(new Label(DiagramActionMessages.orthogonalLinkText));
        orthogonalLinkBtn.setOpaque(false);
        orthogonalLinkBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        if (getGraphicalEditor().getModelEditPart() == null)
                        {
                            return;
                        }
                        
                        // Follows the same flow as the other link buttons, with the orthogonal
                        // style.
                        SwitchLinkStyleAction action = new SwitchLinkStyleAction(editor, DiagramLinkStyle.OrthogonalLinkStyle);
                        action.run();
                        viewer.getControl().forceFocus();
                   }
                });
        
        HoverCondition orthogonalHoverCondition = new HoverCondition()
        {
            @Override
            public boolean enableHover()
            {
                if (editor.getLinkStyle() != DiagramLinkStyle.OrthogonalLinkStyle)
                    return true;
                
                return false;
            }
        };
        
        orthogonalLinkBtn.addMouseMotionListener(new ToolBarMouseMotionListener(orthogonalLinkBtn, orthogonalLinkImage, orthogonalLinkHoverImage, orthogonalHoverCondition));
    
        return orthogonalLinkBtn;
    }
    
    
    protected Figure createExportToImageToolItem()
    {
        exportBtn = new Label(exportImage);
        exportBtn.setToolTip(new Label(DiagramActionMessages.exportText));
        exportBtn.setOpaque(false);
        exportBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        // Export keeps the model part, rather than only null-checking it, because
                        // both the figure to render and the model name come from it.
                        NodeDiagramPart modelPart = getGraphicalEditor().getModelEditPart();
                        
                        if (modelPart == null)
                        {
                            return;
                        }

                        // The cast expects the part's model to be a NodeDiagramModel; any other
                        // model type throws ClassCastException here.
                        NodeDiagramModel model = (NodeDiagramModel)(modelPart.getModel());
                        // The editor derives the suggested file name from the model's name.
                        String defaultImageName = getGraphicalEditor().getDefaultImageName(model.getModelName());
                        // The model part's figure is what gets rendered, with the viewer passed
                        // alongside it.
                        GraphEditorExportToImageAction egvAction = new GraphEditorExportToImageAction(viewer, modelPart.getFigure(), null, defaultImageName);
                        egvAction.run();
                        viewer.getControl().forceFocus();
                   }
                });
        
        // A plain HoverCondition always returns true, so this icon always swaps on enter and exit.
        exportBtn.addMouseMotionListener(new ToolBarMouseMotionListener(exportBtn, exportImage, exportHoverImage, new HoverCondition()));
        
        return exportBtn;
    }

    
    protected Figure createPrintGraphToolItem()
    {
        printBtn = new Label(printImage);
        printBtn.setToolTip(new Label(DiagramActionMessages.printText));
        printBtn.setOpaque(false);
        printBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        if (getGraphicalEditor().getModelEditPart() == null)
                        {
                            return;
                        }
                        
                        // Printing works from the editor rather than from the model part, so only
                        // the null check is needed first.
                        GraphicalEditorPrintAction printAction = new GraphicalEditorPrintAction(editor);
                        printAction.run();
                        viewer.getControl().forceFocus();
                   }
                });
        
        printBtn.addMouseMotionListener(new ToolBarMouseMotionListener(printBtn, printImage, printHoverImage, new HoverCondition()));
        
        return printBtn;
    }
    
    
    protected Figure createRefreshToolItem()
    {
        refreshBtn = new Label(refreshImage);
        refreshBtn.setToolTip(new Label(DiagramActionMessages.refreshText));
        refreshBtn.setOpaque(false);
        refreshBtn.addMouseListener(
                new MouseListener.Stub() 
                {
                    public void mousePressed(MouseEvent me) 
                    {
                        if (getGraphicalEditor().getModelEditPart() == null)
                        {
                            return;
                        }

                        // Like print, refresh is driven by the editor and runs only when a model
                        // part exists.
                        RefreshAction refreshAction = new RefreshAction(editor);
                        refreshAction.run();
                        viewer.getControl().forceFocus();
                   }
                });
        
        refreshBtn.addMouseMotionListener(new ToolBarMouseMotionListener(refreshBtn, refreshImage, refreshHoverImage, new HoverCondition()));
        
        return refreshBtn;
    }
    
    
    /**
     * Stores the editor and its viewer, then registers a zoom listener. Zoom changes from any
     * source, not only the combo, are then echoed into the combo text. The viewer's root part must
     * be a ScalableFreeformRootEditPart, or the cast throws ClassCastException.
     */
    public void setGraphicalEditor(NodeDiagramEditor editor) 
    {
        this.editor = editor;
        viewer = editor.getViewer();
        
        // set zoom listener
        ScalableFreeformRootEditPart rootEditPart = (ScalableFreeformRootEditPart) viewer.getRootEditPart();
        final ZoomManager zoomManager = rootEditPart.getZoomManager();
        zoomManager.addZoomListener(new ZoomListener() 
        {
            public void zoomChanged(double zoom) 
            {
                // setCurrentZoomLevel writes to zoomCombo, so createZoomCombo must have run before
                // the first zoom change fires.
                String zoomLevel = zoomManager.getZoomAsText();
                setCurrentZoomLevel(zoomLevel);
            }
        });
    }

    
    public NodeDiagramEditor getGraphicalEditor() 
    {
        return editor;
    }
    
    
    public GraphicalViewer getGraphicalViewer() 
    {
        return viewer;
    }

    
    /**
     * Only sets the combo text; it does not call runZoomAction.
     */
    public void setCurrentZoomLevel(String zoom) 
    {
        zoomCombo.setText(zoom);
    }

    
    /**
     * Returns the text as shown, which may be typed by the user and not yet applied.
     */
    public String getCurrentZoomLevel() 
    {
        return zoomCombo.getText();
    }
    
    
    /**
     * Builds the zoom combo inside its own canvas and wires the paths that apply a zoom: item
     * selection, default selection, losing focus, and Enter. Each path ends in runZoomAction,
     * followed by forceFocus back to the viewer.
     */
    protected Canvas createZoomCombo(Composite parent) 
    {
        comboParent = new Canvas(parent, SWT.NONE);
        zoomCombo = new CCombo(comboParent, SWT.FLAT | SWT.BORDER | SWT.DROP_DOWN);

        zoomCombo.setToolTipText(DiagramActionMessages.zoomText);
        // Index 2 is 100%, the preset selected at start. Six visible items show the whole list
        // without scrolling.
        zoomCombo.add("200%");
        zoomCombo.add("150%");
        zoomCombo.add("100%");
        zoomCombo.add("75%");
        zoomCombo.add("50%");
        zoomCombo.add(ZoomAction.FIT_TO_WINDOW);
        zoomCombo.setVisibleItemCount(6);
        zoomCombo.select(2);
        
        // Use a font one point smaller than the default combo font
        Font oldFont = zoomCombo.getFont();
        // Only the first FontData entry is used. The assert runs only when assertions are enabled;
        // otherwise an empty array fails on the index with ArrayIndexOutOfBoundsException.
        FontData[] fdarray = oldFont.getFontData();
        assert(fdarray.length > 0) : "empty font data";
        FontData fd = fdarray[0];  
        // A 9-point default font becomes 8 point, for example. A Font created in code is not freed
        // with the widget, so the dispose listener below releases it when the combo goes away.
        final Font font = new Font(zoomCombo.getDisplay(), fd.getName(), fd.getHeight() - 1, fd.getStyle());
        zoomCombo.setFont(font);
        zoomCombo.addDisposeListener(
                new DisposeListener()
                {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        font.dispose();
                    }
                });
        
        // Bounds are relative to comboParent, so the combo sits at its top-left corner, 95 by 16
        // pixels.
        zoomCombo.setBounds(0, 0, ZOOM_COMBO_WIDTH, ZOOM_COMBO_HEIGHT);
        zoomCombo.addSelectionListener(
                new SelectionListener() 
                {
                    public void widgetSelected(SelectionEvent e) 
                    {
                        String zoomStr = null;
                        // getSelectionIndex is -1 when the text matches no list item, such as a
                        // typed "120%". In that case the raw text is used instead.
                        int index = zoomCombo.getSelectionIndex();
                        
                        if (index > -1)
                        {
                            zoomStr = zoomCombo.getItem(index);
                        }
                        else
                        {
                            zoomStr = zoomCombo.getText();
                        }
                        
                        runZoomAction(zoomStr);
                        viewer.getControl().forceFocus();                    
                    }
                    
                    // Default selection takes the same path as a normal selection.
                    public void widgetDefaultSelected(SelectionEvent e) 
                    {
                        widgetSelected(e);
                    }
                });
        
        zoomCombo.addFocusListener(
                new FocusListener() 
                {
                    public void focusGained(FocusEvent e) 
                    {
                    }
                    
                    // Leaving the combo applies whatever is typed, so an edit takes effect even if
                    // the user clicks elsewhere without pressing Enter.
                    public void focusLost(FocusEvent e) 
                    {
                        String zoomStr = zoomCombo.getText();
                        runZoomAction(zoomStr);
                        viewer.getControl().forceFocus();
                    }
                });

        zoomCombo.addTraverseListener(
                new TraverseListener() 
                {
                    public void keyTraversed(TraverseEvent e) 
                    {
                        // Enter seen as a traversal key also applies the typed zoom.
                        if (e.keyCode == SWT.CR) 
                        {
                            String zoomStr = zoomCombo.getText();
                            runZoomAction(zoomStr);
                            viewer.getControl().forceFocus();
                        }
                    }
                });

        // Apply the typed zoom level when Enter is released
        zoomCombo.addKeyListener(
                new KeyListener() 
                {
                    public void keyPressed(KeyEvent e) 
                    {
                    }

                    public void keyReleased(KeyEvent e) 
                    {
                        if (e.keyCode == SWT.CR) 
                        {
                            String zoomStr = zoomCombo.getText();
                            runZoomAction(zoomStr);
                            viewer.getControl().forceFocus();
                        }
                    }
                });

        return comboParent;
    }

    
    /**
     * Trims the text, runs a ZoomAction built on the viewer and this pane, then rewrites the combo
     * with the level now in effect. For fit-to-window the entry itself is kept, rather than the
     * percentage it produced. Otherwise the zoom manager's text replaces the input, so a typed "
     * 150% " is shown as the manager's own text for the applied zoom.
     */
    protected void runZoomAction(String zoomStr) 
    {
        if (zoomStr != null) 
        {
            zoomStr = zoomStr.trim();
        }

        // A null string is passed on unchanged; only the trim and the fit-to-window test guard
        // against null.
        ZoomAction zoomAction = new ZoomAction(viewer, this, zoomStr);
        zoomAction.run();
        String zoomLevel = null;

        if (zoomStr != null && zoomStr.equals(ZoomAction.FIT_TO_WINDOW)) 
        {
            zoomLevel = zoomStr;
        } 
        else 
        {
            // This needs the same ScalableFreeformRootEditPart root that setGraphicalEditor casts
            // to.
            ScalableFreeformRootEditPart rootEditPart = (ScalableFreeformRootEditPart) viewer.getRootEditPart();
            ZoomManager zoomManager = rootEditPart.getZoomManager();
            zoomLevel = zoomManager.getZoomAsText();
        }

        setCurrentZoomLevel(zoomLevel);
    }
    
    
    /**
     * Sets each link button to its "on" or plain icon from the editor's current link style,
     * overwriting any hover icon shown at the time. Buttons not yet created are skipped. editor
     * must be set, because each existing button reads its link style.
     */
    public void updateToolbar()
    {
        if(splineLinkBtn != null)
        {
            if(editor.getLinkStyle() == DiagramLinkStyle.SplineLinkStyle)
                splineLinkBtn.setIcon(splineLinkOnImage);
            else
                splineLinkBtn.setIcon(splineLinkImage);
        }
        
        if(straightLinkBtn != null)
        {
            if(editor.getLinkStyle() == DiagramLinkStyle.StraightLinkStyle)
                straightLinkBtn.setIcon(straightLinkOnImage);
            else
                straightLinkBtn.setIcon(straightLinkImage);
        }
        
        if(orthogonalLinkBtn != null)
        {
            if(editor.getLinkStyle() == DiagramLinkStyle.OrthogonalLinkStyle)
                orthogonalLinkBtn.setIcon(orthogonalLinkOnImage);
            else
                orthogonalLinkBtn.setIcon(orthogonalLinkImage);
        }
    }
    
    
    /**
     * Paints a figure with the toolbar background image stretched over its bounds, then paints its
     * children, the button labels, on top.
     */
    public class ToolBarFigure extends Figure 
    {    
        public void paint(Graphics g) 
        {
            bounds = getBounds();
            
            // Local colours are applied before pushState, so the saved state carries them.
            // restoreState later brings them back for the children after paintBackground has
            // changed the foreground for the separator.
            Color localBg = getLocalBackgroundColor();
            if(localBg != null)
                g.setBackgroundColor(localBg);
            
            Color localFg = getLocalForegroundColor();            
            if(localFg != null)
                g.setForegroundColor(localFg);
            
            // Order matters. The background image is drawn after paintFigure, so it covers
            // whatever paintFigure drew. restoreState then resets the graphics before
            // paintClientArea draws the buttons over the image, and popState in finally balances
            // pushState even if painting throws.
            g.pushState();
    
            try {
                paintFigure(g);
                paintBackground(g);
                g.restoreState();
                paintClientArea(g);
            } finally {
                g.popState();
            }
        }
    
        protected void paintBackground(Graphics g)
        {
            // drawImage scales the whole image, taken from 0,0 at its own size, onto the figure
            // bounds, whatever the figure width is.
            org.eclipse.swt.graphics.Rectangle imageRect = toolbarBgImage.getBounds();
            g.drawImage(toolbarBgImage, 0, 0, imageRect.width, imageRect.height, bounds.x, bounds.y, bounds.width, bounds.height);    
        }
    }
    
    
    /**
     * Draws a vertical separator line over the background, inset 5 pixels at the top and bottom,
     * on the left or right edge.
     */
    public class ToolBarFigureWithSeparator extends ToolBarFigure
    {   
        private boolean leftSeparator;
        
        public ToolBarFigureWithSeparator()
        {
            this(true);
        }
        
        public ToolBarFigureWithSeparator(boolean leftSeparator)
        {
            super();
            this.leftSeparator = leftSeparator;
        }
        
        protected void paintBackground(Graphics g)
        {   
            super.paintBackground(g);
            
            // The colour is set after the image is drawn, so the line sits on top of it. For the
            // 98-wide link group at x=0 with height 27, a right separator runs from (92,5) to
            // (92,22).
            g.setForegroundColor(NodeDiagramStyleSheets.TOOLBAR_SEPARATOR_COLOR);
            
            if(leftSeparator)
                g.drawLine(bounds.x + 5, bounds.y + 5, bounds.x + 5, bounds.y + bounds.height - 5); // reserve spaces at the top and bottom
            else
                g.drawLine(bounds.x + bounds.width - 6, bounds.y + 5, bounds.x + bounds.width - 6, bounds.y + bounds.height - 5);
        }
    }
    
    
    /**
     * The base condition always allows hover; the link buttons override enableHover to block it
     * for the active style. Because it is an inner class, each instance belongs to an enclosing
     * pane.
     */
    protected class HoverCondition
    {
        public HoverCondition()
        {
            
        }
        
        public boolean enableHover()
        {
            return true;
        }
    }
    
    /**
     * Swaps a label's icon on enter and exit, asking the condition each time, and ignores the
     * other motion events. When the condition is false, the icon is left unchanged, which is how
     * the active link button keeps its "on" icon under the mouse.
     */
    protected static class ToolBarMouseMotionListener implements MouseMotionListener
    {
        private Label _button;
        private Image _image;
        private Image _hoverImage;
        HoverCondition _hoverCondition;
        
        public ToolBarMouseMotionListener(Label button, Image image, Image hoverImage, HoverCondition hoverCondition)
        {
            _button = button;
            _image = image;
            _hoverImage = hoverImage;
            _hoverCondition = hoverCondition;
        }
        
        public void mouseDragged(MouseEvent me)
        {
        }
        
        public void mouseEntered(MouseEvent me)
        {
            if(_hoverCondition.enableHover())
                _button.setIcon(_hoverImage);
        }
        
        public void mouseExited(MouseEvent me)
        {
            if(_hoverCondition.enableHover())
                _button.setIcon(_image);
        }
        
        public void mouseHover(MouseEvent me)
        {
        }
        
        public void mouseMoved(MouseEvent me)
        {
        }
    }
}
