package oracle.eclipse.tools.common.util.system;

import java.io.File;
import java.io.IOException;

/**
 * Starts commands and returns at once; the {@link RuntimeResponse} collects their output and exit code.
 */
public class ExecHelper
{
    /**
     * Starts <code>cmd</code> in <code>dir</code>; <code>name</code> names the threads that read its output.
     */
    public static RuntimeResponse async( final String[] cmd, final File dir, final String name,
                                         final boolean redirectErrorStream ) throws IOException
    {
        final ProcessBuilder builder = new ProcessBuilder( cmd );
        builder.directory( dir );
        builder.redirectErrorStream( redirectErrorStream );
        return new RuntimeResponseImpl( builder.start(), name );
    }
}
