/*
 * Checks how the browser launcher finds a browser command on the PATH. install copies an
 * executable under a browser's name into the test bin directory and returns the log file path
 * beside it; the assertions expect the executable to write its arguments there. removeBrowsers
 * empties the directory after each test, so every test sees only the commands it installed.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import oracle.eclipse.tools.common.ui.util.otn.BrowserLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * U2: BrowserLauncher.displayURL on Linux; the stand-in of stubs/browser goes under a browser's name into
 * target/bin, which is on the test runtime's PATH.
 */
public class UtilBrowserTest
{
    private static final String URL = "http://127.0.0.1/otn/page.html";
    /**
     * Taken from the test.bin system property supplied by the test launch.
     */
    private static final Path BIN = Path.of( System.getProperty( "test.bin" ) );

    @AfterEach
    public void removeBrowsers() throws IOException
    {
        for( final File file : BIN.toFile().listFiles() )
        {
            Files.delete( file.toPath() );
        }
    }

    @Test
    public void netscapeRemoteGetsTheUrl() throws Exception
    {
        final Path log = install( "netscape" );
        BrowserLauncher.displayURL( URL );
        // The log is read at once with no polling, so displayURL is expected to wait for this
        // command, which receives the remote openURL arguments.
        assertEquals( "-remote openURL(" + URL + ")\n", Files.readString( log ) );
    }

    @Test
    public void htmlviewIsTriedWhenNetscapeIsMissing() throws Exception
    {
        final Path log = install( "htmlview" );
        BrowserLauncher.displayURL( URL );
        // This command is not awaited, so the test polls up to 50 times at 100 ms until the log
        // ends with a newline, meaning the line is complete.
        for( int i = 0; i < 50 && !( Files.exists( log ) && Files.readString( log ).endsWith( "\n" ) ); i++ )
        {
            Thread.sleep( 100 );
        }
        assertEquals( URL + "\n", Files.readString( log ) );
    }

    @Test
    public void noBrowserCommandThrows() throws Exception
    {
        // An empty bin directory leaves no browser command to find.
        Files.createDirectories( BIN );
        try
        {
            BrowserLauncher.displayURL( URL );
            fail( "no IOException" );
        }
        catch( final IOException expected )
        {
            assertEquals( "Could not locate a web browser.", expected.getMessage() );
        }
    }

    private static Path install( final String name ) throws IOException
    {
        Files.createDirectories( BIN );
        final Path command = BIN.resolve( name );
        Files.copy( Path.of( System.getProperty( "stubs.dir" ), "browser", "browser" ), command,
                    StandardCopyOption.COPY_ATTRIBUTES );
        // The log sits next to the command as its path plus ".log", for example BIN/name.log.
        return Path.of( command + ".log" );
    }
}
