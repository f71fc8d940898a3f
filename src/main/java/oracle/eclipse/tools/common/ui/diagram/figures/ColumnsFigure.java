package oracle.eclipse.tools.common.ui.diagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.ToolbarLayout;

/**
 * The figure below the header of a RootNodeFigure that holds the child node rows, stacked in one column and
 * stretched to its full width.
 * 
 * @see {@link RootNodeFigure}, {@link ChildNodeFigure}
 */
public class ColumnsFigure extends Figure
{
    public ColumnsFigure()
    {
        ToolbarLayout layout = new ToolbarLayout();
        layout.setVertical(true);
        layout.setStretchMinorAxis(true);
        layout.setSpacing(0);
        setLayoutManager(layout);
        setOpaque(false);
    }
}
