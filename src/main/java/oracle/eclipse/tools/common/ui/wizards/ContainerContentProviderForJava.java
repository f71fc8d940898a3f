package oracle.eclipse.tools.common.ui.wizards;

import oracle.eclipse.tools.common.util.jdt.JavaUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A container content provider that only accepts containers which
 * contain a Java package somewhere in their hierarchy.
 *
 */
public abstract class ContainerContentProviderForJava extends ContainerContentProvider
	{

	// We override the default isValidContainer() to return true if the container contains
	// a Java Package. This allows the Project selection tree to show any container that 
	// contains a Java Package anywhere in its hierarchy.
	
	protected boolean isValidContainer(IContainer container)
		{
		// The whole subtree may be searched for each container asked about, so cost grows with the
		// number of non-derived folders below it.
		return containsPackages(container);
		}
	
	/**
	 * Depth-first, stopping at the first package found. A derived container passed in directly is
	 * not itself accepted, but its non-derived children are still searched.
	 */
	private boolean containsPackages(IContainer container)
		{
		// first check if the container is a package
		if( !container.isDerived() && JavaUtil.isJavaPackage(container) )
			return true;
		
		// recurse
		try 
			{
			for (IResource child : container.members()) 
				{
				// ignore derived resources
				if( !child.isDerived() && child instanceof IContainer )
					if( containsPackages((IContainer) child) )
						return true;
				}
			} 
		catch (CoreException e) 
			{
			// A container whose members cannot be read is logged and treated as holding no
			// package.
			LoggingService.logException("oracle.eclipse.tools.common.ui", e); 
			}
		
		// didn't find any packages
		return false;
		}
	}
