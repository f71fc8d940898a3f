package oracle.eclipse.tools.common.ui.wizards.model;

import org.eclipse.core.resources.IContainer;

/**
 * Holds the container selected in a container selection group.
 */
public class ContainerSelectionModel
	{
	private IContainer _container;
	
	public IContainer getContainer()
		{
		return _container;
		}
	
	public void setContainer(IContainer container)
		{
		_container = container;
		}
	}
