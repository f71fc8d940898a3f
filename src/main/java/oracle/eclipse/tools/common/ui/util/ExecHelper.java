package oracle.eclipse.tools.common.ui.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.common.util.system.RuntimeResponse;
import oracle.eclipse.tools.common.util.system.RuntimeResponseImpl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/*
 *
 * ExecHelper - Helper class to handle running exec commands synchronously, and asynchronously, returns response via the
 * RuntimeResponse class.
 * 
 *              Helpful SDK core class to startup SDK commands that you want to listen to, find out if they finished
 *              successfully or on error, and grab the output and error streams for analysis along the way.
 */
public class ExecHelper extends oracle.eclipse.tools.common.util.system.ExecHelper
{
    /**
     * Synchronously execute cmd string array with no timeout.
     */
    public static RuntimeResponse syncExec( String[] cmd, File dir, String name ) throws IOException
    {
        return syncExec( cmd, dir, name, 0L );
    }
    
    /**
     * Synchronously execute cmd string array with optional timeout (0L specifies no timeout)
     */
    public static RuntimeResponse syncExec( String[] cmd, File dir, String name, long timeoutMilli ) throws IOException
    {
        // Error-stream redirection is on by default.
        return syncExec( cmd, dir, name, true, timeoutMilli );
    }
    
    /**
     * Synchronously execute cmd string array with a redirect error stream option with optional timeout (0L specifies no
     * timeout)
     */
    public static RuntimeResponse syncExec( String[] cmd, File dir, String name, boolean redirectErrorStream,
                                            long timeoutMilli ) throws IOException
    {
        // The cast assumes async always returns a RuntimeResponseImpl.
        RuntimeResponseImpl response = (RuntimeResponseImpl) async( cmd, dir, name, redirectErrorStream );
        return syncExec( response, timeoutMilli );
    }
    
    /**
     * Synchronously wait for the response with no timeout.
     */
    public static RuntimeResponse syncExec( final RuntimeResponse response )
    {
        return syncExec( response, 0L );
    }
    
    /**
     * Synchronously wait for the response with optional timeout (0L specifies no timeout)
     */
    public static RuntimeResponse syncExec( final RuntimeResponse response, final long timeoutMilli )
    {
        // Waits in slices until the response is done or timeLeft goes negative. Interrupts are
        // ignored and the wait resumes.
        IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run( IProgressMonitor monitor ) throws InvocationTargetException
                {
                    long waitMilli = timeoutMilli;
                    long start = System.currentTimeMillis();
                    
                    while( !response.isDone() )
                    {
                        try
                        {
                            response.join( waitMilli );
                        }
                        catch( InterruptedException unexpected )
                        {
                            /* continue */
                        }
                        waitMilli = timeLeft( start, timeoutMilli );
                        if( waitMilli < 0L )
                        {
                            break;
                        }
                    }
                }
            };
        
        // Busy cursor while waiting
        if( ThreadUtil.isMainDisplayThread() && PlatformUI.isWorkbenchRunning() )
        {
            final IProgressService ps = PlatformUI.getWorkbench().getProgressService();
            
            try
            {
                ps.busyCursorWhile( runnable );
            }
            catch( final Exception e )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.ui", e );
            }
        }
        else
        {
            try
            {
                runnable.run( null );
            }
            catch( final Exception e )
            {
                LoggingService.logException( "oracle.eclipse.tools.common.ui", e );
            }
        }
        // Returned whether the command finished or timed out, so callers must check isDone
        // themselves.
        return response;
    }
    
    /**
     * Returns 0 for no timeout and passes a negative duration straight back. Once elapsed time
     * reaches the duration it returns -1. Otherwise it returns the remainder plus one, e.g.
     * duration 1000 and elapsed 400 give 601.
     */
    private static long timeLeft( long start, long duration )
    {
        // this is a little complex, but it's done to avoid
        // confusion over how to specify no timeout, how to
        // specify timeout before we've started, and how
        // to deal with future calling conventions.
        if( duration == 0L )
        {
            return 0L; // 0 means wait forever
        }
        
        if( duration < 0L )
        {
            return duration; // no remaining time
        }
        
        long elapsed = System.currentTimeMillis() - start;
        
        if( elapsed >= duration )
        {
            return -1L;
        }
        
        return ( duration - elapsed ) + 1;
    }
}
