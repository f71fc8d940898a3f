/*
 * Top-level edit part for a whole diagram model. A GraphLayoutManager given this part lays out its
 * figure, and its child parts come from every node the model returns from getAllNodes.
 */
package oracle.eclipse.tools.common.ui.diagram.parts;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.figures.NodeDiagramFigure;
import oracle.eclipse.tools.common.ui.diagram.layout.GraphLayoutManager;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class NodeDiagramPart extends AbstractGraphicalEditPart
{
  static final Insets PADDING = new Insets(8, 6, 8, 6);
  static final Insets INNER_PADDING = new Insets(0);

  public NodeDiagramPart()
  {
    super();
  }

  /**
   * Create root figure
   */
  protected IFigure createFigure()
  {
    NodeDiagramFigure figure = new NodeDiagramFigure();
    figure.setLayoutManager(new GraphLayoutManager(this));
    return figure;
  }

  protected void createEditPolicies()
  {
    // Installing a null policy leaves the layout role empty, so this part offers no layout
    // editing.
    installEditPolicy(EditPolicy.LAYOUT_ROLE, null);
  }

  public NodeDiagramModel getNodeDiagramModel()
  {
    return (NodeDiagramModel)getModel();
  }

  /**
   * GEF creates one child part for each element of this list, through the part factory.
   */
  protected List getModelChildren()
  {
    return getNodeDiagramModel().getAllNodes();
  }
}
