/*
 * Base diagram node holding a name, an optional display label and tooltip, an image, border and
 * text colours, and two relationship lists. References hold the relationships this node starts,
 * and referers hold those that end at it; the NodeRelationship constructor fills both lists.
 * Colour getters fall back to fixed draw2d colours when nothing was set, and the label falls back
 * to the name.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class Node implements IAdaptable
{
	private String _name;
	private NodeDiagramModel _nodeDiagramModel;
	protected String _displayLabel;
	protected String _tooltip;
	/**
	 * Relationships whose source is this node; getReferences returns this same live list, so
	 * changes made through it reach the node.
	 */
	private List<NodeRelationship> _references = new ArrayList<NodeRelationship>();
	/**
	 * Relationships whose target is this node, added by the NodeRelationship constructor.
	 */
	private List<NodeRelationship> _referers = new ArrayList<NodeRelationship>();
	private Image _image;
	private Color _selectedBorderColor;
	private Color _unselectedBorderColor;
	private Color _textColor;

	public Node()
	{
	}

	public Node(String name)
	{
		this();

		_name = name;
	}

	public Node(String name, Image image)
	{
		this(name);

		_image = image;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDisplayLabel()
	{
		// With no label set the name is shown instead, so a node named "a" with no label displays
		// "a".
		if (_displayLabel == null)
		{
			return _name;
		}
		return _displayLabel;
	}

	public void setDisplayLabel(String label)
	{
		_displayLabel = label;
	}

	public void setImage(Image image)
	{
		_image = image;
	}

	public Image getImage()
	{
		return _image;
	}

	public void setSelectedBorderColor(Color color)
	{
		_selectedBorderColor = color;
	}

	public Color getSelectedBorderColor()
	{
		// An unset selected border is drawn black.
		if (_selectedBorderColor == null)
		{
			return ColorConstants.black;
		}
		return _selectedBorderColor;
	}

	public void setUnselectedBorderColor(Color color)
	{
		_unselectedBorderColor = color;
	}

	public Color getUnselectedBorderColor()
	{
		// An unset unselected border falls back to blue, and so does an unset text colour.
		if (_unselectedBorderColor == null)
		{
			return ColorConstants.blue;
		}
		return _unselectedBorderColor;
	}

	public void setTextColor(Color color)
	{
		_textColor = color;
	}

	public Color getTextColor()
	{
		if (_textColor == null)
		{
			return ColorConstants.blue;
		}
		return _textColor;
	}

	/**
	 * Paints nothing here; subclasses can override it to draw behind the node.
	 */
	public void paintBackground(Graphics g, Rectangle bounds)
	{
	}

	/**
	 * Return the tooltip text associated with this node. Node never set the tooltip, subclasses must explicitly call
	 * setTooltip() to configure it.
	 * 
	 * @return The current tooltip text for this node.
	 */
	public String getTooltip()
	{
		return _tooltip;
	}

	public void setTooltip(String tooltip)
	{
		_tooltip = tooltip;
	}

	public void addReference(NodeRelationship relation)
	{
		_references.add(relation);
	}

	public boolean removeReference(NodeRelationship relation)
	{
		// Removes only the first matching entry and returns true only when the relation was in the
		// list.
		return _references.remove(relation);
	}

	public void removeAllReferences()
	{
		_references.clear();
	}

	public List<NodeRelationship> getReferences()
	{
		return _references;
	}

	public void addReferer(NodeRelationship relation)
	{
		_referers.add(relation);
	}

	public boolean removeReferer(NodeRelationship relation)
	{
		return _referers.remove(relation);
	}

	public void removeAllReferers()
	{
		_referers.clear();
	}

	public List<NodeRelationship> getReferers()
	{
		return _referers;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// No adapters are offered, so every request gets null.
		return null;
	}

	public void setNodeDiagramModel(NodeDiagramModel model)
	{
		_nodeDiagramModel = model;
	}

	public NodeDiagramModel getNodeDiagramModel()
	{
		return _nodeDiagramModel;
	}
}
