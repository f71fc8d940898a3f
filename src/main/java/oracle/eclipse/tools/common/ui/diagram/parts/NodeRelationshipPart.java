/*
 * Connection edit part for a node relationship. It draws with a NodeRelationshipFigure and
 * installs no edit policies. setLinkStyle picks a router from the requested style and from whether
 * the link loops back to its own node.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import oracle.eclipse.tools.common.ui.diagram.figures.NodeRelationshipFigure;
import oracle.eclipse.tools.common.ui.diagram.layout.DiagramLinkStyle;
import oracle.eclipse.tools.common.ui.diagram.model.NodeRelationship;
import oracle.eclipse.tools.common.ui.diagram.routers.SelfLoopConnectionRouter;
import oracle.eclipse.tools.common.ui.diagram.routers.SplineConnectionRouter;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public class NodeRelationshipPart extends AbstractConnectionEditPart 
{
  protected void createEditPolicies() 
  {
  }

  protected IFigure createFigure()
  {
    return (new NodeRelationshipFigure(this));
  }

  public NodeRelationship getNodeRelaionship()
  {
    return (NodeRelationship)getModel();
  }

  public void setLinkStyle(DiagramLinkStyle newStyle)
  {
    ConnectionRouter router = null;
    // Self-links have only two choices: the spline style gives a self-loop router, and every other
    // style falls back to orthogonal routing.
    if (NodePart.isSelfLink(this))
    {
      if (newStyle == DiagramLinkStyle.SplineLinkStyle)
      {
        router = new SelfLoopConnectionRouter();
      }
      else
      {
        router = new ManhattanConnectionRouter();
      }
    }
    else
    {
      switch (newStyle) 
      {
        case StraightLinkStyle:
          router = new BendpointConnectionRouter();
          break;
        case OrthogonalLinkStyle:
          router = new ManhattanConnectionRouter();
          break;
        case SplineLinkStyle:
        // SplineLinkStyle and any style not listed above share the spline router.
        default:
          router = new SplineConnectionRouter();
          break;
      }
    }
    // getFigure creates the figure if it does not exist yet, so the router is never set on a
    // missing figure.
    NodeRelationshipFigure fig = (NodeRelationshipFigure)getFigure();
    fig.setConnectionRouter(router);    
  }
}
