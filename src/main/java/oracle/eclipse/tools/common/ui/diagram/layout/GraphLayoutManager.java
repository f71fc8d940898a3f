package oracle.eclipse.tools.common.ui.diagram.layout;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.parts.NodeDiagramPart;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The layout manager of the diagram figure: places the root node figures (and the bend points of the links) with a
 * directed graph layout of the diagram part.
 */
public class GraphLayoutManager extends AbstractLayout
{
	private NodeDiagramPart _diagram;

	public GraphLayoutManager(NodeDiagramPart diagram)
	{
		_diagram = diagram;
	}

	/**
	 * The preferred size is the area covered by the laid out children.
	 */
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint)
	{
		container.validate();
		Rectangle result = new Rectangle(container.getClientArea().getLocation(), new Dimension());
		List children = container.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			result.union(((IFigure) children.get(i)).getBounds());
		}
		result.resize(container.getInsets().getWidth(), container.getInsets().getHeight());
		return result.getSize();
	}

	public void layout(IFigure container)
	{
		new CompoundDirectedGraphLayoutVisitor().layoutDiagram(_diagram);
	}
}
