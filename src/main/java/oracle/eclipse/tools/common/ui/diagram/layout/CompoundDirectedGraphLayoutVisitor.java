package oracle.eclipse.tools.common.ui.diagram.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.ui.diagram.model.ChildNode;
import oracle.eclipse.tools.common.ui.diagram.model.RootNode;
import oracle.eclipse.tools.common.ui.diagram.parts.ChildNodePart;
import oracle.eclipse.tools.common.ui.diagram.parts.LeftAnchor;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeDiagramPart;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeRelationshipPart;
import oracle.eclipse.tools.common.ui.diagram.parts.RightAnchor;
import oracle.eclipse.tools.common.ui.diagram.parts.RootNodePart;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.CompoundDirectedGraphLayout;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * A builder that take a tree of RootNode and construct the DirectedGraph for the CompoundDirectedLayout algorithm;
 * after the call to applyResults() each RootNode has been moved to the proper location taken into account the values
 * returned by the layout algorithm. RootNode children are ignored for the purpose of the layout, and thus no location
 * is computed for them, but the root node is allocated vertical room to display its children
 */
public class CompoundDirectedGraphLayoutVisitor
{
	private Subgraph _parentSubGraph;

	private CompoundDirectedGraph _graph;

	/**
	 * Holds the diagram part's Subgraph, each RootNodePart's Node and each relationship part's
	 * Edge. The applyResults methods read them back, so an edge skipped in addEdges has no entry.
	 */
	private Map<AbstractGraphicalEditPart, Object> _partToNodesMap;

	static final Insets PADDING = new Insets(8, 6, 8, 6);
	static final Insets INNER_PADDING = new Insets(0);

	public void layoutDiagram(final NodeDiagramPart diagram)
	{
		// A new graph and map are built on each call, so nothing from an earlier layout carries
		// over.
		_graph = new CompoundDirectedGraph();
		_graph.setDirection(PositionConstants.EAST); // Layout from left to right

		_graph.setDefaultPadding(new Insets(8, 16, 8, 16));
		_graph.setMargin(new Insets(32, 32, 32, 32));

		_partToNodesMap = new HashMap<AbstractGraphicalEditPart, Object>();

		addNodes(diagram);

		// Only run layout if there are nodes
		if (_graph.nodes.size() > 0)
		{
			// Edges must be added after all nodes, because addEdges looks up both ends of each
			// edge in the map.
			addEdges(diagram);
			new CompoundDirectedGraphLayout().visit(_graph);
			applyResults(diagram);
		}
	}

	public DirectedGraph getGraph()
	{
		return _graph;
	}

	/**
	 * Add a Node to the graph for each RootNodePart without a parent. A subgraph is created as the parent of the created
	 * nodes.
	 */
	protected void addNodes(NodeDiagramPart diagram)
	{
		_parentSubGraph = new Subgraph(diagram, null);
		_parentSubGraph.outgoingOffset = 5;
		_parentSubGraph.incomingOffset = 5;
		_parentSubGraph.innerPadding = INNER_PADDING;
		_parentSubGraph.setPadding(PADDING);

		_partToNodesMap.put(diagram, _parentSubGraph);
		_graph.nodes.add(_parentSubGraph);

		List childParts = diagram.getChildren();
		for (int i = 0; i < childParts.size(); i++)
		{
			Object childPart = childParts.get(i);

			// Only RootNodePart children become layout nodes. Other children are neither placed
			// nor connected.
			if (childPart instanceof RootNodePart)
			{
				RootNodePart rp = (RootNodePart) childPart;
				addNodes(rp);
			}
		}
	}

	protected void addNodes(RootNodePart nodePart)
	{
		// The part builds its own node with the shared subgraph as parent, so every root node sits
		// in that one subgraph.
		Node n = nodePart.newNodeForEditPart(_parentSubGraph);

		_partToNodesMap.put(nodePart, n);
		_graph.nodes.add(n);
	}

	protected void addEdges(final NodeDiagramPart diagram)
	{
		List children = diagram.getChildren();

		for (int i = 0; i < children.size(); i++)
		{
			Object childPart = children.get(i);

			if (childPart instanceof RootNodePart)
			{
				RootNodePart rnPart = (RootNodePart) childPart;
				addEdges(rnPart);
			}
		}
	}

	protected void addEdges(RootNodePart rnPart)
	{
		List outgoing = rnPart.getSourceConnections();

		for (int i = 0; i < outgoing.size(); i++)
		{
			NodeRelationshipPart relationshipPart = (NodeRelationshipPart) outgoing.get(i);
			addEdges(relationshipPart);
		}

		List childOutgoings = rnPart.getChildrenSourceConnections();

		for (int i = 0; i < childOutgoings.size(); i++)
		{
			NodeRelationshipPart relationshipPart = (NodeRelationshipPart) childOutgoings.get(i);
			addEdges(relationshipPart);
		}
	}

	protected void addEdges(NodeRelationshipPart relationshipPart)
	{
		EditPart sourcePart = relationshipPart.getSource();
		int sourceOffset = -1;
		int targetOffset = -1;

		if (sourcePart instanceof ChildNodePart)
		{
			// handle the case where the source is a child node: offset the edge by the child's row
			ChildNode srcNode = (ChildNode) sourcePart.getModel();
			RootNode parentNode = (RootNode) srcNode.getParent();
			int index = parentNode.indexOf(srcNode);
			int h = ((ChildNodePart) sourcePart).getFigure().getPreferredSize().height;
			// Offsets the edge by the child's row, assuming every row has the same preferred
			// height. For example, index 2 with height 20 gives 60.
			sourceOffset = (index + 1) * h;
			// adjust the source part to be the parent of the child node
			sourcePart = sourcePart.getParent();
		}

		EditPart targetPart = relationshipPart.getTarget();

		if (targetPart instanceof ChildNodePart)
		{
			// handle the case where the target is a child node: offset the edge by the child's row
			ChildNode targetNode = (ChildNode) targetPart.getModel();
			RootNode parentNode = (RootNode) targetNode.getParent();
			int index = parentNode.indexOf(targetNode);
			int h = ((ChildNodePart) targetPart).getFigure().getPreferredSize().height;
			targetOffset = (index + 1) * h;
			// adjust the target part to be the parent of the child node
			targetPart = targetPart.getParent();
		}

		// skip edges whose ends lie in the same root node.
		if (sourcePart == targetPart)
			return;

		// Both ends must be parts registered in addNodes, that is RootNodeParts directly under the
		// diagram, or the lookup yields null.
		Node source = (Node) _partToNodesMap.get(sourcePart);
		Node target = (Node) _partToNodesMap.get(targetPart);

		Edge e = new Edge(relationshipPart, source, target);
		e.weight = 2;
		// -1 means no offset was computed. An edge that ends on the root node itself keeps the
		// default attachment point.
		if (sourceOffset != -1)
			e.setSourceOffset(sourceOffset);
		if (targetOffset != -1)
			e.setTargetOffset(targetOffset);

		_graph.edges.add(e);

		// Registered so that applyResults can later read this edge's virtual nodes.
		_partToNodesMap.put(relationshipPart, e);
	}

	protected void applyResults(NodeDiagramPart diagram)
	{
		applyChildrenResults(diagram);
	}

	protected void applyChildrenResults(NodeDiagramPart diagram)
	{
		List children = diagram.getChildren();

		for (int i = 0; i < children.size(); i++)
		{
			Object childPart = children.get(i);

			if (childPart instanceof RootNodePart)
			{
				applyResults((RootNodePart) childPart);
			}
		}
	}

	public void applyResults(RootNodePart rnPart)
	{
		Node n = (Node) _partToNodesMap.get(rnPart);

		IFigure rnFigure = rnPart.getFigure();

		// The size also comes from the layout, so the height the part gave its node is the room
		// reserved for its children.
		Rectangle bounds = new Rectangle(n.x, n.y, n.width, n.height);
		rnFigure.setBounds(bounds);

		// Runs after setBounds so the constraints use the new location and size.
		rnPart.updateConstraints();

		for (int i = 0; i < rnPart.getSourceConnections().size(); i++)
		{
			NodeRelationshipPart relationship = (NodeRelationshipPart) rnPart.getSourceConnections().get(i);
			applyResults(relationship);
		}
		
		for (int i = 0; i < rnPart.getChildrenSourceConnections().size(); i++)
		{
			NodeRelationshipPart relationship = (NodeRelationshipPart) rnPart.getChildrenSourceConnections().get(i);
			applyResults(relationship);
		}
	}

	protected void applyResults(NodeRelationshipPart relationshipPart)
	{
		Edge e = (Edge) _partToNodesMap.get(relationshipPart);

		// The edge is null for connections whose two ends resolve to the same root node, since
		// addEdges skips them.
		if (e == null)
		{
			return;
		}

		NodeList nodes = e.vNodes;
		PolylineConnection conn = (PolylineConnection) relationshipPart.getConnectionFigure();

		// Virtual nodes exist only when an edge crosses intermediate ranks. Each one adds two
		// bends at the same y, on its left and right side, so 2 virtual nodes give 4 bendpoints.
		if (nodes != null)
		{
			List<AbsoluteBendpoint> bends = new ArrayList<AbsoluteBendpoint>();

			for (int i = 0; i < nodes.size(); i++)
			{
				Node vn = nodes.getNode(i);
				int x = vn.x;
				int y = vn.y;
				bends.add(new AbsoluteBendpoint(x, y));
				bends.add(new AbsoluteBendpoint(x + vn.width, y));
			}

			conn.setRoutingConstraint(bends);

		}
		else
		// A reversed (feedback) edge without bend points: swap a right-to-left anchor pair.
		if (e.isFeedback() && conn.getTargetAnchor().getReferencePoint().x != 0)
		{
			ConnectionAnchor srcAnchor = conn.getSourceAnchor();
			ConnectionAnchor targetAnchor = conn.getTargetAnchor();

			if (srcAnchor instanceof RightAnchor && targetAnchor instanceof LeftAnchor)
			{
				conn.setSourceAnchor(new LeftAnchor(srcAnchor.getOwner()));
				conn.setTargetAnchor(new RightAnchor(targetAnchor.getOwner()));
			}
		}
	}
}
