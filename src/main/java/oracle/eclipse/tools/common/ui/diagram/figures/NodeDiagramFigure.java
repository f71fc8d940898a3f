/*
 * Opaque white freeform layer that forms the diagram's background, given initial bounds of 500 by
 * 500 pixels at the origin.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The opaque white background layer of the node diagram.
 * 
 */
public class NodeDiagramFigure extends FreeformLayer
{
    public NodeDiagramFigure()
    {
        setBackgroundColor(ColorConstants.white);
        setOpaque(true);
        setBounds(new Rectangle(new Point(0,0), new Dimension(500, 500)));
    }
}
