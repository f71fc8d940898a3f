package oracle.eclipse.tools.common.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * Helpers for running code on the UI thread.
 */
public final class ThreadUtil
{
    private ThreadUtil()
    {
    }

    /**
     * Tells whether the calling thread is the thread of the default display.
     */
    public static boolean isMainDisplayThread()
    {
        final Display display = Display.getCurrent();
        return display != null && display == Display.getDefault();
    }

    /**
     * Runs the runnable on the UI thread and waits for it to finish. Runs it
     * directly when already called from the UI thread.
     */
    public static void ensureRunOnUIThread( final Runnable runnable )
    {
        if( isMainDisplayThread() )
        {
            runnable.run();
        }
        else
        {
            Display.getDefault().syncExec( runnable );
        }
    }
}
