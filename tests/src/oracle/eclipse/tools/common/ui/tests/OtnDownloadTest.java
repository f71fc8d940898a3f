/*
 * Before each test, starts a separate HTTP server process that serves a 100000-byte file and
 * accepts one username and password, then downloads from it with OTNDownloadUIUtil,
 * OTNDownloadUtil and OTNLoginWizardPage. When dialogs must be answered, the download runs through
 * UtilJobRunner with a queue of answers, and seen collects one entry per dialog met. The
 * secure-storage node holding the saved sign-in is removed before and after each test, and the
 * downloaded file is deleted afterwards, so no test sees another's sign-in or file.
 */
package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.UtilJobRunner.answer;
import static oracle.eclipse.tools.common.ui.tests.UtilJobRunner.find;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.util.otn.*;

import org.eclipse.core.net.proxy.*;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * U3: OTN download from the server stand-in of stubs/otn-server (one file, for scott/tiger).
 */
public class OtnDownloadTest
{
    /**
     * Secure-storage node where the sign-in is saved; saved reads keys from it.
     */
    private static final String NODE = "/oracle/eclipse/tools/oepe/otn";
    /**
     * Start of the seen entry for the login dialog. In the second run of the login test, the text
     * after the bar is the prefilled username.
     */
    private static final String LOGIN = "Oracle Technology Network Login|";

    /**
     * 100000 bytes is about 97.66 KiB, which the progress text shows as 98 KB.
     */
    private final byte[] served = new byte[ 100000 ];
    private final List<String> seen = new ArrayList<>();
    private Process server;
    private int port;
    private String url;
    private File dest;

    @BeforeEach
    public void startServer() throws Exception
    {
        // A fixed seed gives the same non-zero content on every run, so it differs from the
        // all-zero file written later.
        new Random( 5 ).nextBytes( served );
        // The test.bin and stubs.dir system properties must be set for the file and the server
        // source to be found.
        final Path file = Files.write( Path.of( System.getProperty( "test.bin" ), "..", "served.zip" ), served );
        dest = file.resolveSibling( "got.zip" ).toFile();
        // Runs OtnServer.java directly with the java launcher's single-file source mode, passing
        // the file to serve and the accepted username and password.
        server = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
            Path.of( System.getProperty( "stubs.dir" ), "otn-server", "OtnServer.java" ).toString(),
            file.toString(), "scott", "tiger" ).start();
        // Blocks until the server prints its first line, then drops the line's first five
        // characters and parses the rest as the port.
        port = Integer.parseInt( new BufferedReader( new InputStreamReader( server.getInputStream() ) ).readLine()
            .substring( 5 ) );
        url = "http://127.0.0.1:" + port + "/served.zip";
        SecurePreferencesFactory.getDefault().node( NODE ).removeNode();
    }

    @AfterEach
    public void stopServer() throws Exception
    {
        // waitFor makes sure the process has exited before the next test starts another one.
        server.destroy();
        server.waitFor();
        SecurePreferencesFactory.getDefault().node( NODE ).removeNode();
        dest.delete();
    }

    @Test
    public void downloadWithCredentialsReportsProgressAndSkipsACompleteFile() throws Exception
    {
        final List<String> tasks = new ArrayList<>();
        // The monitor records each task name so the first and last progress messages can be
        // checked.
        assertTrue( OTNDownloadUIUtil.download( url, dest, "scott", "tiger", new NullProgressMonitor()
        {
            @Override
            public void setTaskName( final String name )
            {
                tasks.add( name );
            }
        } ) );
        assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        assertEquals( "Connecting to Oracle Technology Network...", tasks.get( 0 ) );
        // The double space is part of the expected progress text, and 98 KB of 98 KB means the
        // whole file arrived.
        assertTrue( tasks.get( tasks.size() - 1 ).startsWith( "Downloaded  98 KB of  98 KB" ) );

        final byte[] complete = new byte[ served.length ];
        // A file of the same length but all zero bytes is left untouched: download still returns
        // true, and the zeros remain.
        Files.write( dest.toPath(), complete );
        assertTrue( OTNDownloadUIUtil.download( url, dest, "scott", "tiger", new NullProgressMonitor() ) );
        assertArrayEquals( complete, Files.readAllBytes( dest.toPath() ) );
    }

    @Test
    public void refusedCredentialsShowTheErrorThenThrow() throws Exception
    {
        try
        {
            // A wrong password makes the server refuse. The runner answers the error dialog with
            // OK, and download must then throw an IOException whose message ends with the URL.
            UtilJobRunner.run( () -> OTNDownloadUIUtil.download( url, dest, "scott", "wrong", new NullProgressMonitor() ),
                               seen, answer( null, "OK" ) );
            // fail throws an assertion error, not an IOException, so it escapes the catch below.
            fail();
        }
        catch( final IOException expected )
        {
            assertTrue( expected.getMessage().endsWith( url ) );
        }
        assertEquals( List.of( "Error|" ), seen );
        // Nothing is left at the destination after a refused download.
        assertFalse( dest.exists() );
    }

    @Test
    public void redirectToAnotherHostGetsNoCredentials() throws Exception
    {
        // Port 0 picks a free port for a one-shot server that answers a single request with a 302
        // to the real URL.
        try( ServerSocket redirect = new ServerSocket( 0 ) )
        {
            new Thread( () -> {
                try( Socket s = redirect.accept() )
                {
                    final BufferedReader request = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
                    // Reads request header lines until the blank line that ends them.
                    while( !request.readLine().isEmpty() )
                    {
                    }
                    s.getOutputStream().write( ( "HTTP/1.1 302 Found\r\nLocation: " + url
                        + "\r\nContent-Length: 0\r\n\r\n" ).getBytes() );
                }
                catch( final IOException e )
                {
                }
            } ).start();
            final String from = "http://localhost:" + redirect.getLocalPort() + "/served.zip";
            UtilJobRunner.run( () -> OTNDownloadUIUtil.download( from, dest, "scott", "tiger", new NullProgressMonitor() ),
                               seen, answer( null, "OK" ) );
            fail();
        }
        catch( final IOException expected )
        {
        }
        assertEquals( List.of( "Error|" ), seen );
        assertFalse( dest.exists() );
    }

    @Test
    public void proxyOfTheProxyServiceIsUsed() throws Exception
    {
        final BundleContext context = CommonUiPlugin.getDefault().getBundle().getBundleContext();
        // The proxy service is taken from this plugin's bundle context.
        final IProxyService proxies = context.getService( context.getServiceReference( IProxyService.class ) );
        final IProxyData data = proxies.getProxyData( IProxyData.HTTP_PROXY_TYPE );
        final String[] direct = proxies.getNonProxiedHosts();
        // The current proxy settings are captured so the finally block can restore them.
        final boolean enabled = proxies.isProxiesEnabled(), system = proxies.isSystemProxiesEnabled();
        try
        {
            // Routes HTTP through the local server as a proxy, with system proxies off and no host
            // bypassing it.
            data.setHost( "127.0.0.1" );
            data.setPort( port );
            proxies.setSystemProxiesEnabled( false );
            proxies.setProxyData( new IProxyData[] { data } );
            proxies.setNonProxiedHosts( new String[ 0 ] );
            proxies.setProxiesEnabled( true );
            // A host under the reserved .invalid domain never resolves, so the file can only
            // arrive through the proxy.
            assertTrue( OTNDownloadUIUtil.download( "http://otn.invalid/served.zip", dest, "scott", "tiger",
                                                    new NullProgressMonitor() ) );
            assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        }
        finally
        {
            // Clears the host and applies the original lists and flags again.
            data.setHost( null );
            proxies.setProxyData( new IProxyData[] { data } );
            proxies.setNonProxiedHosts( direct );
            proxies.setProxiesEnabled( enabled );
            proxies.setSystemProxiesEnabled( system );
        }
    }

    @Test
    public void loginDialogSavesTheSignInAndPrefillsIt() throws Exception
    {
        // The first answer argument is the save choice: with it true, the sign-in is stored and
        // saved returns the username.
        assertTrue( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                       answer( true, "OK", "scott", "tiger" ) ) );
        assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        assertEquals( "scott", saved( "username" ) );

        // Deleted so the second call downloads again and asks for a login.
        dest.delete();
        assertTrue( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                       answer( false, "OK" ) ) );
        // The second login dialog comes prefilled with the saved username, and answering with save
        // off removes it from storage.
        assertEquals( List.of( LOGIN, LOGIN + "scott" ), seen );
        assertNull( saved( "username" ) );
    }

    @Test
    public void refusedLoginAsksAgainAndCancelReturnsFalse() throws Exception
    {
        // Wrong password, then the error dialog, then a second login answered with Cancel, which
        // makes download return false.
        assertFalse( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                        answer( true, "OK", "scott", "wrong" ), answer( null, "OK" ),
                                        answer( null, "Cancel" ) ) );
        assertEquals( List.of( LOGIN, "Error|", LOGIN ), seen );
        assertFalse( dest.exists() );
        assertNull( saved( "username" ) );
    }

    @Test
    public void loginWizardPageNeedsLicenceAndCredentialsAndPersistsThem() throws Exception
    {
        final OTNLoginWizardPage page = new OTNLoginWizardPage();
        // A wizard whose finish always succeeds, holding only the login page.
        final Wizard wizard = new Wizard()
        {
            @Override
            public boolean performFinish()
            {
                return true;
            }
        };
        wizard.addPage( page );
        final WizardDialog dialog = new WizardDialog( Display.getCurrent().getActiveShell(), wizard );
        // Non-blocking, so open returns and the test can drive the dialog.
        dialog.setBlockOnOpen( false );
        try
        {
            dialog.open();
            assertEquals( 1, find( dialog.getShell(), Browser.class ).size() );
            final List<Text> texts = find( dialog.getShell(), Text.class );
            // The first two text fields, in widget order, take the username and password.
            texts.get( 0 ).setText( "scott" );
            texts.get( 1 ).setText( "tiger" );
            // Credentials alone do not validate the page; the Accept checkbox must also be
            // selected.
            assertFalse( page.validate() );
            UtilJobRunner.select( button( dialog, "&Accept" ), true );
            assertTrue( page.validate() );

            // With save on, persisting stores the username; after unticking save, persisting
            // removes it.
            page.persistLoginInfo();
            assertEquals( "scott", saved( "username" ) );
            UtilJobRunner.select( button( dialog, "Save login information" ), false );
            page.persistLoginInfo();
            assertNull( saved( "username" ) );
            // The secure_storage file next to test.bin must no longer contain the node path once
            // the sign-in is removed.
            assertFalse( Files.readString( Path.of( System.getProperty( "test.bin" ), "..", "secure_storage" ) )
                .contains( "oepe/otn" ) );
        }
        finally
        {
            dialog.close();
        }
    }

    private static Button button( final WizardDialog dialog, final String text )
    {
        // Matches the label exactly, mnemonic ampersand included, and takes the first match; get
        // throws if there is none.
        return find( dialog.getShell(), Button.class ).stream().filter( b -> text.equals( b.getText() ) ).findFirst().get();
    }

    private static String saved( final String key ) throws Exception
    {
        // Returns null when the key is absent.
        return SecurePreferencesFactory.getDefault().node( NODE ).get( key, null );
    }
}
