/*
 * Edit part for a root node. Its figure holds the child parts, built from getAllChildren, inside a
 * columns figure that serves as the content pane. It can gather the source and target connections
 * of its child node parts. It also produces a draw2d graph node, sized from its figure, for graph
 * layout.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.figures.RootNodeFigure;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;

public class RootNodePart extends NodePart
{
  public RootNodePart(NodeDiagramEditor diagramEditor)
  {
    super(diagramEditor);
  }

  public RootNode getRootNode()
  {
    return (RootNode)getModel();
  }

  protected IFigure createFigure()
  {
    RootNode node = getRootNode();
    return new RootNodeFigure(node);
  }

  protected List getModelChildren()
  {
    return getRootNode().getAllChildren();
  }
  
  /**
   * Child figures are added to the columns figure instead of to the root figure itself.
   */
  public IFigure getContentPane()
  {
    RootNodeFigure figure = (RootNodeFigure)getFigure();
    return figure.getColumnsFigure();
  }

  public List getChildrenSourceConnections()
  {
    List list = new ArrayList();
    Iterator children = getChildren().iterator();
    while (children.hasNext())
    {
      Object child = children.next();
      if (child instanceof NodePart)
      {
        List srcConnections = ((NodePart)child).getSourceConnections();
        list.addAll(srcConnections);
      }
    }
    return list;
  }

  public List getChildrenTargetConnections()
  {
    List list = new ArrayList();
    Iterator children = getChildren().iterator();
    while (children.hasNext())
    {
      Object child = children.next();
      if (child instanceof NodePart)
      {
        List targetConnections = ((NodePart)child).getTargetConnections();
        list.addAll(targetConnections);
      }
    }
    return list;
  }
  
  /**
   * Worked sizing: a preferred size of 120x40 gives a node 160 wide, the minimum, and 45 tall; a
   * size of 200x40 keeps the width at 200.
   */
  public Node newNodeForEditPart(Subgraph parent)
  {
    Node n = new Node(this, parent);
    Dimension nodeD = getFigure().getPreferredSize(-1, -1);
    n.width = nodeD.width > 160 ? nodeD.width : 160;
    n.height = nodeD.height + 5;
    n.setPadding(new Insets(16, 24, 16, 24));
    // Links leaving any child count as leaving this node, so a root whose columns have outgoing
    // references gets row constraint 0.
    int nConnections = getSourceConnections().size() + getChildrenSourceConnections().size();
    if (nConnections == 0)
    {
      // Nodes without outgoing connections get a high row constraint.
      n.setRowConstraint(100);
    }
    else
    {
      n.setRowConstraint(0);
    }
    return n;
  }  

  public void updateConstraints()
  {
    // Only a RootNodeFigure is asked to update; any other figure is left as it is.
    IFigure figure = getFigure();
    if (figure instanceof RootNodeFigure)
    {
      ((RootNodeFigure)figure).updateConstraints();
    } 
  }
}
