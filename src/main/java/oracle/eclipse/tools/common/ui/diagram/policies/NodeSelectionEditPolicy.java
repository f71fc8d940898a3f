/*
 * Drives a node figure's selected and focus flags from the GEF selection callbacks, always
 * reaching the figure through the host NodePart. Only primary selection also reports to the
 * diagram editor. Drag feedback is an empty figure.
 */
package oracle.eclipse.tools.common.ui.diagram.policies;

import oracle.eclipse.tools.common.ui.diagram.figures.INodeFigure;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

public class NodeSelectionEditPolicy extends NonResizableEditPolicy
{

  @Override
  protected IFigure createDragSourceFeedbackFigure()
  {
    // The empty figure goes onto the feedback layer, so the superclass has a drag feedback figure
    // to work with.
    Figure f = new Figure();
    addFeedback(f);
    return f;
  }

  @Override
  protected void hideFocus()
  {
    getNodeFigure().setFocus(false);
  }

  @Override
  protected void hideSelection()
  {
    NodePart part = getNodePart();
    part.getNodeFigure().setSelected(false);
    // Focus is cleared together with selection, so a deselected node never keeps its focused look.
    part.getNodeFigure().setFocus(false);
  }

  @Override
  protected void showFocus()
  {
    getNodeFigure().setFocus(true);
  }

  @Override
  protected void showPrimarySelection()
  {
    NodePart part = getNodePart();
    part.getNodeFigure().setSelected(true);
    part.getNodeFigure().setFocus(true);
    // Only primary selection notifies the editor, so secondary members of a multi-selection do not
    // trigger selectionOccurred.
    part.getDiagramEditor().selectionOccurred(part);
  }

  @Override
  protected void showSelection()
  {
    NodePart part = getNodePart();
    part.getNodeFigure().setSelected(true);
  }

  private NodePart getNodePart()
  {
    // If the policy is installed on a host that is not a NodePart, the cast below throws
    // ClassCastException when assertions are off.
    assert getHost() instanceof NodePart;
    return (NodePart)getHost();
  }

  private INodeFigure getNodeFigure()
  {
    NodePart part = getNodePart();
    return part.getNodeFigure();
  }
}
