/*
 * Checks that ExecHelper.syncExec runs external commands from the UI thread and from a background
 * job, and that its timeout returns early. FAILING writes one line to each output stream and exits
 * with 3, while SLOW runs for three seconds. From the UI thread both streams come back merged into
 * stdout. From a job started through UtilJobRunner they stay apart, both for a direct call and for
 * one that starts with async.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;

import oracle.eclipse.tools.common.ui.util.ExecHelper;
import oracle.eclipse.tools.common.util.system.RuntimeResponse;

import org.junit.jupiter.api.Test;

/**
 * U1: ExecHelper.syncExec runs commands from the UI thread and from a job.
 */
public class UtilExecTest
{
    private static final String[] FAILING = { "sh", "-c", "echo out; echo err >&2; exit 3" };
    private static final String[] SLOW = { "sleep", "3" };
    /**
     * The system temporary directory serves as the working directory.
     */
    private static final File DIR = new File( System.getProperty( "java.io.tmpdir" ) );

    @Test
    public void uiThreadRunReturnsRedirectedOutputAndExitCode() throws Exception
    {
        final RuntimeResponse response = ExecHelper.syncExec( FAILING, DIR, "failing" );
        assertEquals( 3, response.getExitCode() );
        // Both lines are expected in stdout, out first, so on the UI thread error output is
        // redirected into it.
        assertEquals( "out\nerr\n", response.getStdout() );
    }

    @Test
    public void jobRunKeepsErrorOutputApart() throws Exception
    {
        final RuntimeResponse[] responses = UtilJobRunner.run( () -> new RuntimeResponse[] {
            ExecHelper.syncExec( FAILING, DIR, "failing", false, 0L ),
            ExecHelper.syncExec( ExecHelper.async( FAILING, DIR, "failing", false ) ) }, new ArrayList<>() );
        for( final RuntimeResponse response : responses )
        {
            // Both the direct call and the async-then-sync call must give the same split result.
            assertEquals( 3, response.getExitCode() );
            assertEquals( "out\n", response.getStdout() );
            assertEquals( "err\n", response.getStderr() );
        }
    }

    @Test
    public void timeoutReturnsBeforeTheCommandEnds() throws Exception
    {
        long start = System.currentTimeMillis();
        RuntimeResponse response = ExecHelper.syncExec( SLOW, DIR, "slow", 300L );
        // 2500 ms is well below the three-second sleep, so passing shows syncExec returned at the
        // 300 ms timeout instead of waiting.
        assertTrue( System.currentTimeMillis() - start < 2500 );
        assertFalse( response.isDone() );
        // A response cut off by the timeout reports -1 as its exit code.
        assertEquals( -1, response.getExitCode() );

        start = System.currentTimeMillis();
        // The same 300 ms timeout applied to an async start inside a job.
        response = UtilJobRunner.run( () -> ExecHelper.syncExec( ExecHelper.async( SLOW, DIR, "slow", true ), 300L ),
                                      new ArrayList<>() );
        assertTrue( System.currentTimeMillis() - start < 2500 );
        assertFalse( response.isDone() );
    }
}
