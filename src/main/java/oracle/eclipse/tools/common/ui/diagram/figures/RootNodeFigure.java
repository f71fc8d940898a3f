/*
 * Draws a root node as a box holding a header label above a column of child rows, stacked by a
 * vertical ToolbarLayout that stretches each child to the full width. After the children are
 * painted, the box gets a 2-pixel highlight outline when selected, or else a grey outline with
 * shadow images along the bottom and right. HeaderLabel and ChildNodeFigure read isSelected to
 * trim their own backgrounds, which is why setSelected repaints. updateConstraints gives every
 * child row the box's width, but at least MIN_NODE_WIDTH.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A figure for a root node.
 * 
 */
public class RootNodeFigure extends Figure implements INodeFigure
{
    public static Color tableColor = new Color(null, 255, 255, 206);

    /**
     * the minimum width of a node figure.
     */
    public static final int MIN_NODE_WIDTH = 160;

    private Node _rootNode;

    private HeaderLabel _nameLabel;

    /**
     * Holds the child rows; updateConstraints casts each of its children to ChildNodeFigure.
     */
    private ColumnsFigure _columnsFigure = new ColumnsFigure();

    private boolean _selected;

    private boolean _hasFocus;

    public RootNodeFigure(RootNode node)
    {
        _rootNode = node;

        ToolbarLayout layout = new ToolbarLayout();
        layout.setVertical(true);
        layout.setStretchMinorAxis(true);
        setLayoutManager(layout);
        setBackgroundColor(ColorConstants.white);
        setForegroundColor(ColorConstants.black);
        // Not opaque, so the box background is not filled and the layer behind shows wherever
        // children and the outline leave gaps.
        setOpaque(false);

        _nameLabel = new HeaderLabel(_rootNode.getDisplayLabel(), _rootNode.getImage());

        if (node.getTooltip() != null)
        {
            Label tooltip = new Label(node.getTooltip());
            tooltip.setBorder(TOOL_TIP_BORDER);
            _nameLabel.setToolTip(tooltip);
        }

        add(_nameLabel);
        add(_columnsFigure);
    }

    @Override
    protected void paintClientArea(Graphics graphics)
    {
        // Children are painted first, so the outline and shadows are drawn over them.
        super.paintClientArea(graphics);

        graphics.pushState();
        Rectangle r = getBounds().getCopy();

        if (_selected)
        {
            graphics.setForegroundColor(NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_HILITE_COLOR);
            graphics.setLineWidth(2);
            
            // Insets (-1, -1, -4, -2) turn bounds (0, 0, 160, 100) into a rounded outline at (1,
            // 1, 157, 95). This call changes r itself.
            graphics.drawRoundRectangle(r.expand(new Insets(-1, -1, -4, -2)), NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_CORNER_RADIUS, NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_CORNER_RADIUS);
        }
        else
        {
            Image bottomImage = CommonUiPlugin.Images.SHADOW_BOTTOM_IMAGE.getImage();
            Image sideImage = CommonUiPlugin.Images.SHADOW_SIDE_IMAGE.getImage();
            Image lowerRightImage = CommonUiPlugin.Images.SHADOW_LOWER_RIGHT_IMAGE.getImage();
            Image lowerLeftImage = CommonUiPlugin.Images.SHADOW_LOWER_LEFT_IMAGE.getImage();
            Image upperRightImage = CommonUiPlugin.Images.SHADOW_UPPER_RIGHT_IMAGE.getImage();

            // Edge strips start and end cr pixels in from the corners so they meet the corner
            // images; with cr 6 and width 160 the bottom strip is 148 pixels wide and starts at x
            // + 6.
            int cr = NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_CORNER_RADIUS;
            org.eclipse.swt.graphics.Rectangle imageRect = lowerLeftImage.getBounds();
            // Corner images are drawn at their natural size; the bottom and side strips are
            // stretched along one axis only.
            graphics.drawImage(lowerLeftImage, 0, 0, imageRect.width, imageRect.height, r.x, r.bottom()
                    - imageRect.height, imageRect.width, imageRect.height);

            imageRect = bottomImage.getBounds();
            graphics.drawImage(bottomImage, 0, 0, imageRect.width, imageRect.height, r.x + cr, r.bottom()
                    - imageRect.height, r.width - (cr * 2), imageRect.height);

            imageRect = upperRightImage.getBounds();
            graphics.drawImage(upperRightImage, 0, 0, imageRect.width, imageRect.height, r.right() - imageRect.width,
                    r.y, imageRect.width, imageRect.height);

            imageRect = sideImage.getBounds();
            graphics.drawImage(sideImage, 0, 0, imageRect.width, imageRect.height, r.right() - imageRect.width, r.y + cr,
                    imageRect.width, r.height - (cr * 2));

            imageRect = lowerRightImage.getBounds();
            graphics.drawImage(lowerRightImage, 0, 0, imageRect.width, imageRect.height, r.right() - imageRect.width,
                    r.bottom() - imageRect.height, imageRect.width, imageRect.height);

            graphics.setForegroundColor(NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_COLOR);
            // Leaves a 5-pixel band on the right and bottom for the shadow: bounds (0, 0, 160,
            // 100) give an outline of 155 by 95.
            Insets inset = new Insets(0, 0, -5, -5);
            graphics.drawRoundRectangle(r.getCopy().expand(inset), NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_CORNER_RADIUS, NodeDiagramStyleSheets.ROOT_NODE_OUTLINE_CORNER_RADIUS);
        }

        graphics.popState();
    }

    public ColumnsFigure getColumnsFigure()
    {
        return _columnsFigure;
    }

    /**
     * Sets the preferred width of every child node figure to this figure's width,
     * but at least MIN_NODE_WIDTH.
     */
    public void updateConstraints()
    {
        List children = _columnsFigure.getChildren();

        // Uses the bounds from the last layout; before any layout the width is 0, so every row
        // gets 160. A box 200 wide gives 200, and one 120 wide gives 160.
        int width = getBounds().width;
        width = width > MIN_NODE_WIDTH ? width : MIN_NODE_WIDTH;

        for (Object obj : children)
        {
            // Checked only when assertions are enabled; otherwise a child of another type fails at
            // the cast.
            assert obj instanceof ChildNodeFigure;
            ChildNodeFigure child = (ChildNodeFigure) obj;
            // Only the width is replaced; each row keeps its own preferred height.
            Dimension preferredSize = child.getPreferredSize().getCopy();
            preferredSize.width = width;
            child.setPreferredSize(preferredSize);
        }
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
        repaint();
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
}
