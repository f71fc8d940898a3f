package oracle.eclipse.tools.common.ui.systemresources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * SWT resources manager. It maintains a map of SWT resources object per key. If a
 * resource object is no longer used, it is disposed properly in the map.
 */
public abstract class ResourceKey< T extends Resource >
{
    // Map of SWT resources keyed by the Resource key
    private static Map<ResourceKey<? extends Resource>, Resource> _resources
        = new HashMap<ResourceKey<? extends Resource>, Resource>();

    // Add disposer method to be run before SWT device is disposed.
    // We need to make sure that all resources in the map are disposed
    // before SWT device is disposed.
    static 
    {
        // This runs on first use of any key class, so that first use needs a running workbench.
        // The Runnable runs when the display is disposed.
        getDisplay().disposeExec(new Runnable()
        {
            @Override
            public void run()
            {
                for( Resource r : _resources.values() )
                {
                    // Resources that callers already disposed are skipped. A failure from one
                    // dispose is swallowed so the remaining resources still get disposed.
                    if( r != null && ! r.isDisposed() )
                    {
                        try
                        {
                            r.dispose();
                        }
                        catch( Throwable t )
                        {
                            // Ignore
                        }
                    }
                }
            }
        }
        );
    }

    /**
     * Returns a Resource object for a given key. If it does not exist, create a 
     * new Resource SWT object. If it exists, it cannot be disposed.
     * @return The Resource SWT object.
     */
    @SuppressWarnings( "unchecked" )
    protected T getResource( ResourceKey<T> key )
    {
        assert( key != null );
        
        // One lock guards the single static map shared by every key type.
        synchronized( _resources )
        {
            T resource = (T) _resources.get( key );
            // A cached resource that has been disposed is recreated and replaces the stale entry.
            if( resource == null || resource.isDisposed() )
            {
                // Creation goes through the key passed in, which is also the map key.
                resource = key.getNewResource( );
                _resources.put( key, resource );
            }
            return resource;
        }
    }
    
    /**
     * Subclasses must define their own getNewResource implementation.
     * 
     * @return A new SWT resource object. The caller will add this object to the
     * registry.
     */
    abstract protected T getNewResource();
    
    /**
     * Return the workbench display singleton
     * 
     * @return workbench display
     */
    protected static Display getDisplay()
    {
        // Requires a running workbench.
        return PlatformUI.getWorkbench().getDisplay();
    }
}
