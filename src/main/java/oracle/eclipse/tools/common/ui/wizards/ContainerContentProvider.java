package oracle.eclipse.tools.common.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Provides the tree of containers of a workspace: its open projects and their
 * folders. Subclasses restrict the tree by overriding isValidContainer().
 *
 */
public class ContainerContentProvider implements ITreeContentProvider
	{
	
	/**
	 * Tells whether the container is shown in the tree. All containers are shown by default.
	 */
	protected boolean isValidContainer(IContainer container)
		{
		return true;
		}
	
	public Object[] getChildren(Object element)
		{
		List<IContainer> children = new ArrayList<IContainer>();
		
		if( element instanceof IWorkspace )
			{
			for (IProject project : ((IWorkspace) element).getRoot().getProjects())
				{
				if( project.isOpen() && isValidContainer(project) )
					children.add(project);
				}
			}
		else if( element instanceof IContainer && ((IContainer) element).isAccessible() )
			{
			try
				{
				for (IResource member : ((IContainer) element).members())
					{
					if( member instanceof IContainer && isValidContainer((IContainer) member) )
						children.add((IContainer) member);
					}
				}
			catch (CoreException e)
				{
				LoggingService.logException("oracle.eclipse.tools.common.ui", e);
				}
			}
		
		return children.toArray();
		}
	
	public Object[] getElements(Object element)
		{
		return getChildren(element);
		}
	
	public Object getParent(Object element)
		{
		if( element instanceof IResource )
			return ((IResource) element).getParent();
		
		return null;
		}
	
	public boolean hasChildren(Object element)
		{
		return getChildren(element).length > 0;
		}
	}
