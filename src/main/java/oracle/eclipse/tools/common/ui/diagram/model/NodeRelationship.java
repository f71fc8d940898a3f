/*
 * Directed link between two nodes, with optional end labels, a tooltip and a bidirectional flag.
 * Building one registers it on both ends, so the source lists it under references and the target
 * lists it under referers.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

public class NodeRelationship
{

	private NodeDiagramModel nodeDiagramModel;
	private boolean bidirectional;
	private Node src;
	private Node target;
	private String srcLabel;
	private String targetLabel;

	private String tooltip;

	public NodeRelationship(Node src, Node target)
	{
		this(src, target, false);
	}

	/**
	 * A labelled link is never bidirectional.
	 */
	public NodeRelationship(Node src, Node target, String srcLabel, String targetLabel)
	{
		this(src, target, false);
		this.srcLabel = srcLabel;
		this.targetLabel = targetLabel;
	}

	public NodeRelationship(Node src, Node target, boolean bidirectional)
	{
		this.src = src;
		this.target = target;
		// Both nodes must be non-null because each is called here; two relationships built for the
		// same pair both appear in each node's list.
		src.addReference(this);
		target.addReferer(this);
		this.bidirectional = bidirectional;
	}

	public boolean isBidirectional()
	{
		return bidirectional;
	}

	public String getSrcLabel()
	{
		return srcLabel;
	}

	public void setSrcLabel(String srcLabel)
	{
		this.srcLabel = srcLabel;
	}

	public String getTargetLabel()
	{
		return targetLabel;
	}

	public void setTargetLabel(String targetLabel)
	{
		this.targetLabel = targetLabel;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;

	}

	public String getTooltip()
	{
		return tooltip;
	}

	public Node getSrc()
	{
		return src;
	}

	public Node getTarget()
	{
		return target;
	}

	public void setNodeDiagramModel(NodeDiagramModel nodeDiagramModel)
	{
		this.nodeDiagramModel = nodeDiagramModel;
	}

	public NodeDiagramModel getNodeDiagramModel()
	{
		return nodeDiagramModel;
	}
}
