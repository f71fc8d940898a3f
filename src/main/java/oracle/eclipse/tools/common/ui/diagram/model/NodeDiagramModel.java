/*
 * Abstract diagram model keeping every node in one list, which getAllNodes returns directly, plus
 * a model name; subclasses map an arbitrary object to its node through getModelObject.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeDiagramModel
{
	private List<Node> _allNodes = new ArrayList<Node>();
	private String _modelName;

	/**
	 * Add a node to the model object
	 */
	public void addNode(Node node)
	{
		_allNodes.add(node);
	}

	public boolean removeNode(Node node)
	{
		return _allNodes.remove(node);
	}

	public List<Node> getAllNodes()
	{
		return _allNodes;
	}

	public String getModelName()
	{
		return _modelName;
	}

	public void setModelName(String name)
	{
		_modelName = name;
	}

	public abstract Node getModelObject(Object target);
}
