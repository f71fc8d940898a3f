/*
 * Node that owns an ordered list of child nodes, which getAllChildren returns directly; a child's
 * position in that list is what indexOf, isFirstChild and isLastChild report.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class RootNode extends Node
{
	private List<Node> _children;

	public RootNode()
	{
		super();
		_children = new ArrayList<Node>();
	}

	public RootNode(String name)
	{
		super(name);

		_children = new ArrayList<Node>();
	}

	public RootNode(String name, Image image)
	{
		this(name);

		setImage(image);
	}

	public void addChild(Node child)
	{
		_children.add(child);
	}

	public void addChild(int index, Node child)
	{
		_children.add(index, child);
	}

	public Node addChild(String name)
	{
		// The new child records this node as its parent, while addChild(Node) leaves the child's
		// parent untouched.
		ChildNode node = new ChildNode(name, this);
		_children.add(node);

		return node;
	}

	public List<Node> getAllChildren()
	{
		return _children;
	}

	public int indexOf(Node child)
	{
		return _children.indexOf(child);
	}

	public boolean isFirstChild(Node child)
	{
		if (_children.indexOf(child) == 0)
			return true;
		return false;
	}

	public boolean isLastChild(Node child)
	{
		// An absent child gives -1, so on an empty list isLastChild is true for any node.
		if (_children.indexOf(child) == _children.size() - 1)
			return true;
		return false;
	}

	/**
	 * Find in the direct children one with the given name
	 * 
	 * @param name
	 * @return The found child, otherwise null
	 */
	public Node findChild(String name)
	{
		Node child = null;

		for (Node candidate : _children)
		{
			// Every child must have a non-null name; the first match wins, and null is returned
			// when none matches.
			if (candidate.getName().equals(name))
			{
				child = candidate;
				break;
			}
		}

		return child;
	}
}
