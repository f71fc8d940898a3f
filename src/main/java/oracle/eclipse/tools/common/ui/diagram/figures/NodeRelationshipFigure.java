/*
 * Draws one relationship between nodes as a routed line with an arrowhead at the target, a second
 * one at the source when the relationship is bidirectional, optional labels near either end and an
 * optional tooltip. Line width and color show state: selection gives width 2, hovering gives width
 * 2 in the hover color, and leaving restores the width that matches the selection. These setters
 * are called both by the figure's own mouse listener and by ChildNodeFigure when its row is
 * hovered or selected.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import oracle.eclipse.tools.common.ui.diagram.model.NodeRelationship;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeRelationshipPart;
import oracle.eclipse.tools.common.ui.diagram.routers.SplineConnectionRouter;

import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.SWT;

/**
 * A figure for a node relationship.
 * 
 */

public class NodeRelationshipFigure extends PolylineConnection implements INodeFigure
{
    private NodeRelationshipPart relationPart;

    private boolean selected;

    /**
     * Target arrowhead, created for every relationship.
     */
    PolygonDecoration targetDecoration;

    /**
     * Stays null unless the relationship is bidirectional.
     */
    PolygonDecoration srcDecoration;

    /**
     * A polygon decoration that renders with antialiasing on, to match connections
     * that are rendered with antialiasing.
     */
    public static class SmoothPolygonDecoration extends PolygonDecoration
    {
        @Override
        public void paintFigure(Graphics graphics)
        {
            // Restores the previous antialias setting so the change does not reach figures painted
            // later.
            int savedAntialias = graphics.getAntialias();
            graphics.setAntialias(SWT.ON);
            super.paintFigure(graphics);
            graphics.setAntialias(savedAntialias);
        }
    }

    /**
     * Creates a representation figure.
     * 
     */
    public NodeRelationshipFigure(NodeRelationshipPart relationPart)
    {
        this.relationPart = relationPart;

        NodeRelationship relation = relationPart.getNodeRelaionship();

        // The overridable factory runs inside the constructor, so a subclass override sees its own
        // fields before they are initialized.
        setConnectionRouter(createConnectionRouter());

        targetDecoration = new SmoothPolygonDecoration();
        setTargetDecoration(targetDecoration);

        if (relation.isBidirectional())
        {
            srcDecoration = new SmoothPolygonDecoration();
            setSourceDecoration(srcDecoration);
        }

        setForegroundColor(NodeDiagramStyleSheets.LINK_COLOR);

        if (relation.getTooltip() != null)
        {
            Label tooltip = new Label(relation.getTooltip());
            tooltip.setBorder(INodeFigure.TOOL_TIP_BORDER);
            setToolTip(tooltip);
        }

        createLinkLabels();
        addListeners();
    }

    /**
     * Creates the connection router for this figure. By default, this method returns
     * a new SplineConnectionRouter.
     * 
     * @return the ConnectionRouter
     */
    protected ConnectionRouter createConnectionRouter()
    {
        return new SplineConnectionRouter();
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Focus is not tracked for links.
     */
    public void setFocus(boolean focus)
    {
    }

    public void setSelected(boolean selected)
    {
        // Changes only the line width; the color is left to setMouseOver.
        this.selected = selected;
        if (this.selected)
        {
            setLineWidth(2);
        }
        else
        {
            setLineWidth(1);
        }
    }
    
    /**
     * Set to true, if the link is being hovered over.
     * @param mouseOver
     */
    public void setMouseOver(boolean mouseOver)
    {
        if (mouseOver)
        {
            setLineWidth(2);
            setForegroundColor(NodeDiagramStyleSheets.LINK_MOUSE_OVER_COLOR);
        }
        else
        {
            setForegroundColor(NodeDiagramStyleSheets.LINK_COLOR);
            // Calling setSelected with the stored state restores width 2 for a selected link and
            // width 1 otherwise once the hover ends.
            setSelected(selected);
        }
    }

    /**
     * Creates link labels such as for source and target multiplicities.
     * <p/>
     */
    private void createLinkLabels()
    {
        NodeRelationship relation = relationPart.getNodeRelaionship();

        // A null label adds no figure for that end.
        if (relation.getSrcLabel() != null)
        {
            // false binds the locator to the source end and true, below, to the target end; each
            // label sits 10 pixels along the line from its endpoint.
            ConnectionEndpointLocator sourceEndpointLocator = new ConnectionEndpointLocator(this, false);
            sourceEndpointLocator.setUDistance(10);
            Label sourceMultiplicityLabel = new Label(relation.getSrcLabel());
            add(sourceMultiplicityLabel, sourceEndpointLocator);
        }

        if (relation.getTargetLabel() != null)
        {
            ConnectionEndpointLocator targetEndpointLocator = new ConnectionEndpointLocator(this, true);
            targetEndpointLocator.setUDistance(10);
            Label targetMultiplicityLabel = new Label(relation.getTargetLabel());
            add(targetMultiplicityLabel, targetEndpointLocator);
        }
    }

    private void addListeners()
    {
        // Hovering a link affects only that link; the rows at its ends are not changed.
        addMouseMotionListener(new MouseMotionListener()
        {

            public void mouseDragged(MouseEvent me)
            {
            }

            public void mouseEntered(MouseEvent me)
            {
                setMouseOver(true);
            }

            public void mouseExited(MouseEvent me)
            {
                setMouseOver(false);
            }

            public void mouseHover(MouseEvent me)
            {
            }

            public void mouseMoved(MouseEvent me)
            {
            }
        });
    }
    
    public NodeRelationshipPart getRelationshipPart()
    {
        return relationPart;
    }
}
