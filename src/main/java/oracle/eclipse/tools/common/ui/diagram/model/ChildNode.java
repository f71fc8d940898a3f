/*
 * A node placed under another node, holding a link to that parent; the parent is set by a
 * constructor or by setParent, and stays null otherwise.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

import org.eclipse.swt.graphics.Image;

public class ChildNode extends Node
{
	private Node _parent;

	public ChildNode()
	{
		super();
	}

	public ChildNode(String name)
	{
		super(name);
	}

	public ChildNode(String name, Node parent)
	{
		super(name);

		_parent = parent;
	}

	public ChildNode(String name, Node parent, Image image)
	{
		this(name, parent);

		setImage(image);
	}

	public Node getParent()
	{
		return _parent;
	}

	public void setParent(Node parent)
	{
		_parent = parent;
	}
}
