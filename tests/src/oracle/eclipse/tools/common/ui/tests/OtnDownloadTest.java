package oracle.eclipse.tools.common.ui.tests;

import static oracle.eclipse.tools.common.ui.tests.UtilJobRunner.answer;
import static oracle.eclipse.tools.common.ui.tests.UtilJobRunner.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.util.otn.OTNDownloadUIUtil;
import oracle.eclipse.tools.common.ui.util.otn.OTNDownloadUtil;
import oracle.eclipse.tools.common.ui.util.otn.OTNLoginWizardPage;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * U3: OTN download through the sign-in server stand-in of stubs/otn-server, which serves one file to one
 * user name and password.
 */
public class OtnDownloadTest
{
    private static final String NODE = "/oracle/eclipse/tools/oepe/otn";
    private static final String LOGIN = "Oracle Technology Network Login|";

    private final byte[] served = new byte[ 100000 ];
    private final List<String> seen = new ArrayList<>();
    private Process server;
    private int port;
    private String url;
    private File dest;

    @BeforeEach
    public void startServer() throws Exception
    {
        new Random( 5 ).nextBytes( served );
        final Path dir = Files.createTempDirectory( "otn" );
        final Path file = Files.write( dir.resolve( "served.zip" ), served );
        dest = dir.resolve( "got.zip" ).toFile();
        server = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
            Path.of( System.getProperty( "stubs.dir" ), "otn-server", "OtnServer.java" ).toString(),
            file.toString(), "scott", "tiger" ).redirectError( ProcessBuilder.Redirect.INHERIT ).start();
        port = Integer.parseInt( new BufferedReader( new InputStreamReader( server.getInputStream() ) ).readLine()
            .substring( 5 ) );
        url = "http://127.0.0.1:" + port + "/served.zip";
        storage().removeNode();
    }

    @AfterEach
    public void stopServer() throws Exception
    {
        server.destroy();
        server.waitFor();
        storage().removeNode();
        dest.delete();
        new File( dest.getParentFile(), "served.zip" ).delete();
        dest.getParentFile().delete();
    }

    @Test
    public void downloadWithCredentialsReportsProgressAndSkipsACompleteFile() throws Exception
    {
        final List<String> tasks = new ArrayList<>();
        final IProgressMonitor monitor = new NullProgressMonitor()
        {
            @Override
            public void setTaskName( final String name )
            {
                tasks.add( name );
            }
        };
        assertTrue( OTNDownloadUIUtil.download( url, dest, "scott", "tiger", monitor ) );
        assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        assertEquals( "Connecting to Oracle Technology Network...", tasks.get( 0 ) );
        assertTrue( tasks.get( tasks.size() - 1 ).startsWith( "Downloaded  98 KB of  98 KB" ), tasks.toString() );

        final byte[] complete = new byte[ served.length ];
        Files.write( dest.toPath(), complete );
        assertTrue( OTNDownloadUIUtil.download( url, dest, "scott", "tiger", new NullProgressMonitor() ) );
        assertArrayEquals( complete, Files.readAllBytes( dest.toPath() ) );
    }

    @Test
    public void refusedCredentialsShowTheErrorThenThrow() throws Exception
    {
        try
        {
            UtilJobRunner.run( () -> OTNDownloadUIUtil.download( url, dest, "scott", "wrong", new NullProgressMonitor() ),
                               seen, answer( null, "OK" ) );
            fail( "no IOException" );
        }
        catch( final IOException expected )
        {
            assertTrue( expected.getMessage().endsWith( url ) );
        }
        assertEquals( List.of( "Error|" ), seen );
        assertFalse( dest.exists() );
    }

    @Test
    public void proxyOfTheProxyServiceIsUsed() throws Exception
    {
        final BundleContext context = CommonUiPlugin.getDefault().getBundle().getBundleContext();
        final IProxyService proxies = context.getService( context.getServiceReference( IProxyService.class ) );
        final IProxyData data = proxies.getProxyData( IProxyData.HTTP_PROXY_TYPE );
        final String[] direct = proxies.getNonProxiedHosts();
        final boolean system = proxies.isSystemProxiesEnabled();
        final boolean enabled = proxies.isProxiesEnabled();
        try
        {
            data.setHost( "127.0.0.1" );
            data.setPort( port );
            proxies.setSystemProxiesEnabled( false );
            proxies.setProxyData( new IProxyData[] { data } );
            proxies.setNonProxiedHosts( new String[ 0 ] );
            proxies.setProxiesEnabled( true );
            assertTrue( OTNDownloadUIUtil.download( "http://otn.invalid/served.zip", dest, "scott", "tiger",
                                                    new NullProgressMonitor() ) );
            assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        }
        finally
        {
            data.setHost( null );
            data.setPort( -1 );
            proxies.setProxyData( new IProxyData[] { data } );
            proxies.setNonProxiedHosts( direct );
            proxies.setProxiesEnabled( enabled );
            proxies.setSystemProxiesEnabled( system );
        }
    }

    @Test
    public void loginDialogSavesTheSignInAndPrefillsIt() throws Exception
    {
        assertTrue( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                       answer( true, "OK", "scott", "tiger" ) ) );
        assertArrayEquals( served, Files.readAllBytes( dest.toPath() ) );
        assertEquals( "scott", storage().get( "username", null ) );
        assertEquals( "tiger", storage().get( "password", null ) );

        dest.delete();
        assertTrue( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                       answer( false, "OK" ) ) );
        assertEquals( List.of( LOGIN, LOGIN + "scott" ), seen );
        assertNull( storage().get( "username", null ) );
    }

    @Test
    public void refusedLoginAsksAgainAndCancelReturnsFalse() throws Exception
    {
        assertFalse( UtilJobRunner.run( () -> OTNDownloadUtil.download( url, dest, new NullProgressMonitor() ), seen,
                                        answer( true, "OK", "scott", "wrong" ), answer( null, "OK" ),
                                        answer( null, "Cancel" ) ) );
        assertEquals( List.of( LOGIN, "Error|", LOGIN ), seen );
        assertFalse( dest.exists() );
        assertNull( storage().get( "username", null ) );
    }

    @Test
    public void loginWizardPageNeedsLicenceAndCredentialsAndPersistsThem() throws Exception
    {
        final OTNLoginWizardPage page = new OTNLoginWizardPage();
        final Wizard wizard = new Wizard()
        {
            @Override
            public void addPages()
            {
                addPage( page );
            }

            @Override
            public boolean canFinish()
            {
                return page.validate();
            }

            @Override
            public boolean performFinish()
            {
                page.persistLoginInfo();
                return true;
            }
        };
        final WizardDialog dialog = new WizardDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        try
        {
            dialog.open();
            final List<Text> texts = find( dialog.getShell(), Text.class );
            assertEquals( 2, texts.size(), find( dialog.getShell(), org.eclipse.swt.widgets.Control.class ).toString() );
            texts.get( 0 ).setText( "scott" );
            texts.get( 1 ).setText( "tiger" );
            assertFalse( page.validate() );
            final Button finish = button( dialog, "&Finish" );
            assertFalse( finish.isEnabled() );
            select( button( dialog, "&Accept" ), true );
            assertTrue( page.validate() );
            assertTrue( finish.isEnabled() );

            page.persistLoginInfo();
            assertEquals( "scott", storage().get( "username", null ) );
            select( button( dialog, "Save login information" ), false );
            page.persistLoginInfo();
            assertNull( storage().get( "username", null ) );
        }
        finally
        {
            dialog.close();
        }
    }

    private static Button button( final WizardDialog dialog, final String text )
    {
        return find( dialog.getShell(), Button.class ).stream().filter( b -> text.equals( b.getText() ) ).findFirst()
            .get();
    }

    private static void select( final Button button, final boolean selected )
    {
        button.setSelection( selected );
        button.notifyListeners( SWT.Selection, new Event() );
    }

    private static ISecurePreferences storage()
    {
        return SecurePreferencesFactory.getDefault().node( NODE );
    }
}
