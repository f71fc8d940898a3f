/*
 * Maps each model object GEF asks about to its edit part. A diagram model gets a NodeDiagramPart,
 * a RootNode a RootNodePart, any other Node a ChildNodePart, and a NodeRelationship a
 * NodeRelationshipPart. Node parts share the editor given to the factory.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;
import oracle.eclipse.tools.common.ui.diagram.model.NodeRelationship;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class NodePartFactory implements EditPartFactory 
{
  protected NodeDiagramEditor _diagramEditor;

  public NodePartFactory(NodeDiagramEditor diagramEditor)
  {
    _diagramEditor = diagramEditor;
  }

  public EditPart createEditPart(EditPart context, Object model) 
  {
    Object o = null;

    if (model instanceof NodeDiagramModel) 
    {
      o = new NodeDiagramPart();
    }
    else if (model instanceof Node) 
    {
      // RootNode is checked before the plain child case because it also passes the Node test
      // above.
      if (model instanceof RootNode)
      {
        o = new RootNodePart(_diagramEditor);
      }
      else
      {
        o = new ChildNodePart(_diagramEditor);
      }
    }
    else if (model instanceof NodeRelationship) 
    {
      o = new NodeRelationshipPart();
    }
   
    // NOTE: each edit part must have the model element 
    // for updating the edit part's content and figure.   
    if (o != null) 
    {
      ((EditPart)o).setModel(model);
    }
    
    // Any other model type yields null, with no model set.
    return (EditPart)o;
  }

  public NodeDiagramEditor getNodeDiagramEditor()
  {
    return _diagramEditor;
  }
}
