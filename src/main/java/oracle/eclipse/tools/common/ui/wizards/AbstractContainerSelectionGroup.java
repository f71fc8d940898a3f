package oracle.eclipse.tools.common.ui.wizards;

import oracle.eclipse.tools.common.ui.wizards.model.ContainerSelectionModel;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * An abstract composite widget intended for selecting a container. Subclasses may use a more
 * sophisticated model by overriding createModel(). 
 *
 */
public abstract class AbstractContainerSelectionGroup extends Composite
	{
	
	/**
	 * Created by the field initializer, which runs before any subclass constructor body, so an
	 * override of createModel() sees its own class's fields still unset.
	 */
	private ContainerSelectionModel model = createModel();
	
	public AbstractContainerSelectionGroup(Composite parent)
		{
		super(parent, SWT.NONE);
		}
	
	/**
	 * Sets the initial focus for the contained UI control.
	 */
	public void setInitialFocus()
		{
		}
	
	/**
	 * Notification that the selected container has changed in the associated view control.
	 * @param container the new selection in the view control
	 */
	public void containerSelectionChanged(IContainer container)
		{
		model.setContainer(container);
		}
	
	/**
	 * Returns the full path of the container represented by this control.
	 * @return the chosen target container full path
	 */
	public IPath getContainerFullPath()
		{
		// With no container in the model the result is null rather than a path.
		IContainer container = model.getContainer();
		
		if( container == null )
			return null;
		
		return container.getFullPath();
		}
	
	/**
	 * Sets the selected container for this control.
	 * @param container the container to be set as this control's selection
	 */
	public void setSelectedContainer(IContainer container)
		{
		model.setContainer(container);
		}

	public ContainerSelectionModel getModel()
		{
		return model;
		}
	
	/**
	 * Called once per instance, from the field initializer; override to return a richer model.
	 */
	protected ContainerSelectionModel createModel()
		{
		return new ContainerSelectionModel();
		}
	}
