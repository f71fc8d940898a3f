package oracle.eclipse.tools.common.util.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Collects the output of a running process on two daemon threads. The standard output thread,
 * once its stream ends, also waits for the error output and the exit code, so the response is
 * done when that thread ends.
 */
public class RuntimeResponseImpl implements RuntimeResponse
{
    private final Process _process;
    private final StringBuffer _stdout = new StringBuffer();
    private final StringBuffer _stderr = new StringBuffer();
    private final Thread _stderrReader;
    private final Thread _stdoutReader;
    private volatile int _exitCode = -1;

    public RuntimeResponseImpl( final Process process, final String name )
    {
        _process = process;

        _stderrReader = new Thread( name + " stderr" ) //$NON-NLS-1$
        {
            @Override
            public void run()
            {
                read( _process.getErrorStream(), _stderr );
            }
        };

        _stdoutReader = new Thread( name + " stdout" ) //$NON-NLS-1$
        {
            @Override
            public void run()
            {
                read( _process.getInputStream(), _stdout );

                try
                {
                    _stderrReader.join();
                    _exitCode = _process.waitFor();
                }
                catch( final InterruptedException e )
                {
                    /* end without an exit code */
                }
            }
        };

        _stderrReader.setDaemon( true );
        _stdoutReader.setDaemon( true );
        _stderrReader.start();
        _stdoutReader.start();
    }

    public boolean isDone()
    {
        return !_stdoutReader.isAlive();
    }

    public void join( final long millis ) throws InterruptedException
    {
        _stdoutReader.join( millis );
    }

    public String getStdout()
    {
        return _stdout.toString();
    }

    public String getStderr()
    {
        return _stderr.toString();
    }

    public int getExitCode()
    {
        return _exitCode;
    }

    private static void read( final InputStream in, final StringBuffer buffer )
    {
        try( Reader reader = new InputStreamReader( in ) )
        {
            final char[] chars = new char[ 4096 ];

            for( int count; ( count = reader.read( chars ) ) != -1; )
            {
                buffer.append( chars, 0, count );
            }
        }
        catch( final IOException e )
        {
            /* the stream was closed along with the process */
        }
    }
}
