package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors and warnings to the platform log of a plug-in.
 */
public final class LoggingService
{
    private LoggingService()
    {
    }

    public static void logException( final String pluginId, final Throwable e )
    {
        logException( pluginId, e, e.getMessage() );
    }

    public static void logException( final String pluginId, final Throwable e, final String message )
    {
        log( new Status( IStatus.ERROR, pluginId, 0, message == null ? e.toString() : message, e ) );
    }

    public static void logError( final String pluginId, final String message )
    {
        log( new Status( IStatus.ERROR, pluginId, message ) );
    }

    public static void logWarning( final Plugin plugin, final String message )
    {
        plugin.getLog().log( new Status( IStatus.WARNING, plugin.getBundle().getSymbolicName(), message ) );
    }

    private static void log( final IStatus status )
    {
        Platform.getLog( Platform.getBundle( status.getPlugin() ) ).log( status );
    }

    /**
     * A status that can write itself to the platform log when it is created. Callers that hand the
     * status to the platform (e.g. as the result of a job, which the platform logs itself) pass
     * <code>false</code>.
     */
    public static class WlwStatus extends Status
    {
        public WlwStatus( final int severity, final String pluginId, final int code, final String message,
                          final Throwable exception, final boolean log )
        {
            super( severity, pluginId, code, message, exception );

            if( log )
            {
                LoggingService.log( this );
            }
        }
    }
}
