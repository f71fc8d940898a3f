/*
 * Edit part for a node that is not a root. It builds its figure from the model node's display
 * label and image, and otherwise keeps NodePart's policies, connections and anchors.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.figures.ChildNodeFigure;
import oracle.eclipse.tools.common.ui.diagram.model.Node;

import org.eclipse.draw2d.IFigure;

public class ChildNodePart extends NodePart
{
  public ChildNodePart(NodeDiagramEditor diagramEditor)
  {
    super(diagramEditor);
  }

  protected IFigure createFigure()
  {
    Node node = getNode();
    return new ChildNodeFigure(this, node.getDisplayLabel(), 
                               node.getImage());
  }
}
