/*
 * Draws one child-node row inside a root node box and keeps its connection figures in step with
 * its own hover and selection state. The constructor takes the model from the NodePart, which must
 * be a ChildNode whose parent is a RootNode, and lays out a single padded label with an optional
 * tooltip. paintFigure picks one of three looks: a hover fill, a selection fill with a thick
 * outline, or the model's own background topped by a separator line that is dashed for every row
 * but the first. Selection changes and mouse enter or exit are passed on to every
 * NodeRelationshipFigure that getAllLinks collects from the part's source and target connections.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.model.ChildNode;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePart;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeRelationshipPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * A figure for a child node.
 *
 */
public class ChildNodeFigure extends Figure implements INodeFigure
{
    /**
     * Source of the connection lists walked by getAllLinks.
     */
    private NodePart nodePart;
    
    private Node node;
    
    /**
     * Parent model, asked in paintFigure whether this node is its first child.
     */
    private RootNode parentNode;

    private Label _nodeLabel;

    private boolean _selected;
    
    private boolean _hasFocus;
    
    /** true, if the mouse is over this node. */
    private boolean _mouseOver;
    
    public ChildNodeFigure(NodePart part, String text, Image image)
    {
        nodePart = part;
        node = ( Node ) part.getModel();
        // Checked only when assertions are enabled; otherwise a model that is not a ChildNode
        // fails with ClassCastException on the next line, as does a parent that is not a RootNode.
        assert node instanceof ChildNode;
        parentNode = ( RootNode ) (( ChildNode ) node).getParent();

        // Pads the label by 4 pixels above and below and 12 pixels left and right.
        GridLayout gl = new GridLayout();
        gl.marginHeight = 4;
        gl.marginWidth = 12;
        setLayoutManager(gl);

        _nodeLabel = new Label(text, image);

        // With no image a 16x16 icon slot is still reserved, so the text keeps the offset it would
        // have next to a 16x16 icon.
        if (image == null)
        {
            _nodeLabel.setIconDimension(new Dimension(16, 16));
        }
        _nodeLabel.setTextPlacement(PositionConstants.EAST);
        _nodeLabel.setFont(NodeDiagramStyleSheets.getChildLabelFont());
        _nodeLabel.setLabelAlignment(128);
        _nodeLabel.setForegroundColor(NodeDiagramStyleSheets.CHILD_LABEL_COLOR);

        if (node.getTooltip() != null)
        {
            Label tooltip = new Label(node.getTooltip());
            tooltip.setBorder(TOOL_TIP_BORDER);
            _nodeLabel.setToolTip(tooltip);
        }

        add(_nodeLabel);
        
        addListeners();
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        graphics.pushState();

        Rectangle r = getBounds().getCopy();

        // Hover wins over selection: a selected row under the mouse shows only the hover fill.
        if (_mouseOver)
        {
            graphics.setBackgroundColor(NodeDiagramStyleSheets.LINK_MOUSE_OVER_COLOR);
            // expand(-1, 0) moves the left edge in by one pixel and shrinks the width by two;
            // bounds (0, 0, 100, 20) give a fill at (1, 0, 98, 20).
            graphics.fillRectangle(r.getCopy().expand(-1, 0));
        }
        else if (_selected)
        {
            graphics.setBackgroundColor(NodeDiagramStyleSheets.CHILD_NODE_FILL_HILITE_COLOR);
            graphics.fillRectangle(r.getCopy().expand(-1, 0));

            graphics.setForegroundColor(NodeDiagramStyleSheets.CHILD_NODE_OUTLINE_HILITE_COLOR);
            graphics.setLineWidth(2);
            // Insets are top, left, bottom, right, and negative values shrink; bounds (0, 0, 100,
            // 20) give an outline at (1, 1, 93, 18). This call changes r itself, which is why the
            // fill above used a copy.
            Insets insets = new Insets(-1, -1, -1, -6);
            graphics.drawRectangle(r.expand(insets));
        }
        else
        {  
            Insets insets = null;
            // Assumes this figure sits two levels below a RootNodeFigure, with the columns figure
            // in between; any other nesting fails with ClassCastException.
            RootNodeFigure parentNodeFigure = (RootNodeFigure) getParent().getParent();

            // A selected parent draws its own 2-pixel outline, so the background is trimmed 3
            // pixels on the right instead of 5; bounds (0, 0, 100, 20) become (1, 1, 96, 19) or
            // (1, 1, 94, 19).
            if (parentNodeFigure.isSelected())
            {
                insets = new Insets(-1, -1, 0, -3);
            }
            else
            {
                insets = new Insets(-1, -1, 0, -5);
            }

            node.paintBackground(graphics, r.getCopy().expand(insets));

            graphics.setForegroundColor(NodeDiagramStyleSheets.CHILD_NODE_OUTLINE_COLOR);

            // Rows after the first get a dashed separator, the first row a solid one.
            if (!parentNode.isFirstChild(node))
            {
                graphics.setLineDash(new int[]{2, 2});
            }

            // only draw a line at the top
            graphics.drawLine(r.x + 1, r.y, r.x + r.width - 5, r.y);
        }

        // Restores colors, line width and dash before the label is painted, so none of them leak
        // into it.
        graphics.popState();
        super.paintFigure(graphics);
    }
    
    public void setSelected(boolean selected)
    {
        // No repaint here; the row shows its new state at its next paint, while the links change
        // their line width at once.
        _selected = selected;
        
        List<NodeRelationshipFigure> allLinks = getAllLinks();
        for (NodeRelationshipFigure relationFigure : allLinks)
        {
            relationFigure.setSelected(selected);
        }
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setFocus(boolean focus)
    {
        _hasFocus = focus;
        repaint();
    }

    public boolean hasFocus()
    {
        return _hasFocus;
    }
    
    /**
     * Set to true, if the mouse is over this node.
     * 
     * @param mouseOver
     *            true, if the mouse is over this node.
     */
    public void setMouseOver(boolean mouseOver)
    {
        _mouseOver = mouseOver;

        // White text is used on the hover fill. This method does not repaint; the mouse listener
        // calls repaint after it.
        if (!_mouseOver)
        {
            _nodeLabel.setForegroundColor(NodeDiagramStyleSheets.CHILD_LABEL_COLOR);
        }
        else
        {
            _nodeLabel.setForegroundColor(ColorConstants.white);
        }
    }

    /**
     * @return true, if the mouse is over this node.
     */
    public boolean isMouseOver()
    {
        return _mouseOver;
    }
    
    private void addListeners()
    {
        addMouseMotionListener(new MouseMotionListener()
        {

            public void mouseDragged(MouseEvent me)
            {
            }

            // Hovering the row also highlights each link attached to it.
            public void mouseEntered(MouseEvent me)
            {
                setMouseOver(true);
                List<NodeRelationshipFigure> allLinks = getAllLinks();
                for (NodeRelationshipFigure relationFigure : allLinks)
                {
                    relationFigure.setMouseOver(true);
                }
                repaint();
            }
            
            public void mouseExited(MouseEvent me)
            {
                setMouseOver(false);
                List<NodeRelationshipFigure> allLinks = getAllLinks();
                for (NodeRelationshipFigure relationFigure : allLinks)
                {
                    relationFigure.setMouseOver(false);
                }
                repaint();
             }
            
            public void mouseHover(MouseEvent me)
            {
            }
            
            public void mouseMoved(MouseEvent me)
            {
            }
        });
    }
    
    private List<NodeRelationshipFigure> getAllLinks()
    {
        // Builds a new list on each call. A connection whose source and target are both this part
        // is added twice; calling the setters twice with the same value gives the same result.
        List<NodeRelationshipFigure> allLinks = new ArrayList<NodeRelationshipFigure>();        
        List srcConns = nodePart.getSourceConnections();
        for (Object srcConnObj : srcConns)
        {
            // These assertions run only when enabled; with them off a connection of another type
            // fails at the cast.
            assert srcConnObj instanceof NodeRelationshipPart;
            NodeRelationshipPart relationPart = (NodeRelationshipPart)srcConnObj;
            assert relationPart.getFigure() instanceof NodeRelationshipFigure;
            NodeRelationshipFigure relationFigure = (NodeRelationshipFigure)relationPart.getFigure();
            allLinks.add(relationFigure);
        }
        List targetConns = nodePart.getTargetConnections();
        for (Object targetConnObj : targetConns)
        {
            assert targetConnObj instanceof NodeRelationshipPart;
            NodeRelationshipPart relationPart = (NodeRelationshipPart)targetConnObj;
            assert relationPart.getFigure() instanceof NodeRelationshipFigure;
            NodeRelationshipFigure relationFigure = (NodeRelationshipFigure)relationPart.getFigure();
            allLinks.add(relationFigure);
        }        
        
        return allLinks;
    }
}
