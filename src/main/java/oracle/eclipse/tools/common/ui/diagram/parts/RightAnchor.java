package oracle.eclipse.tools.common.ui.diagram.parts;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchors a connection at the middle of the right edge of its owner.
 */
public class RightAnchor extends AbstractConnectionAnchor
{
  public RightAnchor(IFigure owner)
  {
    super(owner);
  }

  public Point getLocation(Point reference)
  {
    Rectangle r = getOwner().getBounds().getCopy();
    getOwner().translateToAbsolute(r);
    return r.getRight();
  }
}
