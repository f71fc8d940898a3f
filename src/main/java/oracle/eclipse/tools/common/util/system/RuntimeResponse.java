package oracle.eclipse.tools.common.util.system;

/**
 * The outcome of a command started by {@link ExecHelper}: its output and exit code.
 */
public interface RuntimeResponse
{
    /**
     * @return true once the command has ended and all its output has been read
     */
    public boolean isDone();

    /**
     * Waits at most <code>millis</code> milliseconds for the command to be done; 0 waits for ever.
     */
    public void join( long millis ) throws InterruptedException;

    /**
     * @return the standard output read so far (also the error output when it is redirected)
     */
    public String getStdout();

    /**
     * @return the error output read so far
     */
    public String getStderr();

    /**
     * @return the exit code of the command, or -1 while it is not done
     */
    public int getExitCode();
}
