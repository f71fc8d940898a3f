/*
 * Base edit part for diagram nodes. It wraps a model Node, installs selection feedback, and
 * exposes the node's references as outgoing connections and its referers as incoming ones.
 * Outgoing links leave from a right-side anchor and incoming ones arrive at a left-side anchor.
 * Self-links are the exception: they are switched to a self-loop router and land on the right side
 * too. isSelfLink treats a child node part as its parent, so a link between two children of one
 * parent, or between a parent and its own child, counts as a self-link.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.figures.INodeFigure;
import oracle.eclipse.tools.common.ui.diagram.figures.NodeRelationshipFigure;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.policies.NodeSelectionEditPolicy;
import oracle.eclipse.tools.common.ui.diagram.routers.SelfLoopConnectionRouter;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class NodePart extends AbstractGraphicalEditPart
  implements NodeEditPart
{
  private NodeDiagramEditor _diagramEditor;

  public NodePart(NodeDiagramEditor diagramEditor)
  {
    _diagramEditor = diagramEditor;
  }

  public Node getNode()
  {
    return (Node)getModel();
  }

  public NodeDiagramEditor getDiagramEditor()
  {
    return _diagramEditor;
  }

  protected IFigure createFigure()
  {
    // Returns no figure; subclasses supply the real one, and getNodeFigure and the anchors rely on
    // them doing so.
    return null;
  }

  protected void createEditPolicies()
  {
    installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, 
                      new NodeSelectionEditPolicy());
  }

  protected List getModelSourceConnections()
  {
    // An empty reference list is reported as null instead of the list itself; the referers below
    // follow the same rule.
    if (getNode().getReferences().size() > 0)
    {
      return getNode().getReferences();
    }
    return null;
  }
 
  protected List getModelTargetConnections()
  {
    if (getNode().getReferers().size() > 0)
    {
      return getNode().getReferers();
    }
    return null;
  }

  public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart cep)
  {
    return new RightAnchor(getFigure());
  }

  public ConnectionAnchor getSourceConnectionAnchor(Request request)
  {
    return new RightAnchor(getFigure());
  }

  public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart cep)
  {
    boolean isSelfLink = isSelfLink(cep);
    // The router is set each time GEF asks for this anchor, so a self-link's router becomes the
    // self-loop router even if another style was set earlier.
    if (isSelfLink)
    {
      NodeRelationshipFigure conn = (NodeRelationshipFigure)cep.getFigure();
      conn.setConnectionRouter(new SelfLoopConnectionRouter());      
      return new RightAnchor(getFigure());
    }
    else
    {
      return new LeftAnchor(getFigure());
    }
  }

  public ConnectionAnchor getTargetConnectionAnchor(Request request)
  {
    return new LeftAnchor(getFigure());
  }
  
  public INodeFigure getNodeFigure()
  {
    IFigure fig = getFigure();
    assert (fig instanceof INodeFigure);
    return (INodeFigure)fig;
  }

  /**
   * Example: for a link from child part C of root part R to R itself, C maps to R, so source
   * equals target and this returns true.
   */
  public static boolean isSelfLink(ConnectionEditPart connection)
  {
    boolean isSelfLink = false;
    assert (connection instanceof NodeRelationshipPart);
    NodeRelationshipPart relationshipPart = (NodeRelationshipPart)connection;
    EditPart sourcePart = relationshipPart.getSource();
    if (sourcePart instanceof ChildNodePart)
    {
      sourcePart = sourcePart.getParent();
    }
    EditPart targetPart = relationshipPart.getTarget();
    if (targetPart instanceof ChildNodePart)
    {
      targetPart = targetPart.getParent();
    }
    if (sourcePart == targetPart)
    {
      isSelfLink = true;
    }
    return isSelfLink;
  }
}
