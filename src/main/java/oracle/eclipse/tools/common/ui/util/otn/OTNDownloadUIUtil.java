/*
 * Downloads a file over HTTP, with a progress monitor, from a URL that needs an account login.
 * download first calls handleOTNLogin, which asks OTNDownloadUtil for a connection through the
 * proxy chosen by getProxy; on failure it shows an error dialog on the UI thread and throws
 * IOException. Once connected, download gives the content length to the monitor and skips the
 * transfer if the destination already has that length. Otherwise it copies the stream in 16 KB
 * chunks and refreshes the task name after each chunk, using formatDownloadProgressMessage and
 * formatByteCount.
 */
package oracle.eclipse.tools.common.ui.util.otn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;

import oracle.eclipse.tools.common.otn.OTNDownloadUtil;
import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.osgi.util.tracker.ServiceTracker;

public class OTNDownloadUIUtil {
	/**
	 * Looks up the workbench proxy service through an OSGi service tracker. It returns an HTTP
	 * proxy built from the first entry selected for the URL. It returns null when no entry comes
	 * back, when the first entry has no host, or when the URL cannot be parsed as a URI, which is
	 * logged. The tracker is closed in the finally block on every path.
	 */
	@SuppressWarnings("restriction")
	private static Proxy getProxy(String fileUrl) {
		ServiceTracker proxyTracker = null;
		try {
			proxyTracker = new ServiceTracker(CommonUiPlugin.getDefault().getBundle()
					.getBundleContext(), IProxyService.class.getName(), null);

			proxyTracker.open();
			IProxyService service = (IProxyService)proxyTracker.getService();
			IProxyData[] proxyDataForHost = service.select(new URI(fileUrl));
			if (proxyDataForHost != null && proxyDataForHost.length > 0) {
				// A null, blank or whitespace-only host counts as no proxy, and the method returns
				// null.
				if (proxyDataForHost[0].getHost() != null && !proxyDataForHost[0].getHost().trim().isEmpty()) {
					String proxyHost = proxyDataForHost[0].getHost();
					int proxyPort = proxyDataForHost[0].getPort();  
					return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				}
			}
		} catch (URISyntaxException e) {
			CommonUiPlugin.log(e);
		} finally {
			if (proxyTracker != null) {
				proxyTracker.close();
			}
		}
		return null;
	}

	/**
	 * Returns a connection for the URL with the given credentials, or throws. If
	 * OTNDownloadUtil.getConnection returns null, a modal error dialog appears with a link to the
	 * download page. Since retry is cleared after the dialog, the loop body runs once, and a
	 * failed connection always ends in the IOException below.
	 */
	private static HttpURLConnection handleOTNLogin(final String fileUrl, String username, String passwd) throws IOException
	{
		boolean retry = true;
		while(retry) {
			HttpURLConnection urlConnection = OTNDownloadUtil.getConnection(fileUrl, getProxy(fileUrl), username, passwd);
			if (urlConnection != null) {
				return urlConnection;
			}
			
			//unable to connect: either OTN is down or the username, password is incorrect
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							WorkbenchMessages.Error, null, Resources.errInvalidLoginInfo,
							MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0) {
						@Override
						protected int getShellStyle() {
							// SWT.SHEET is added to the default style so that, where the platform
							// supports it, the dialog appears as a sheet attached to the parent
							// shell.
							return super.getShellStyle() | SWT.SHEET;
						}
						
						@Override
						protected Control createCustomArea(Composite parent) {
							Composite comp = new Composite(parent, SWT.NONE);
							// Two columns. The first label spans both; the second row puts the
							// try-download label beside the link.
							comp.setLayout(new GridLayout(2, false));
					
							Label label1 = new Label(comp, SWT.NONE);
							label1.setText(Resources.checkUsernamePassword);
							GridData gd = new GridData();
							gd.horizontalIndent = 40;
							gd.horizontalSpan = 2;
							label1.setLayoutData(gd);						
							
							Label label2 = new Label(comp, SWT.NONE);
							label2.setText(Resources.tryDownload);
							gd = new GridData();
							gd.horizontalIndent = 40;
							label2.setLayoutData(gd);
							
							Hyperlink link = new Hyperlink(comp, SWT.WRAP);
							link.setUnderlined(true);
							link.setForeground(SwtUtil.color(SWT.COLOR_BLUE));
							link.setText(Resources.OTN);
							link.setToolTipText(fileUrl);
							gd = new GridData();
							link.setLayoutData(gd);
							link.addHyperlinkListener(new IHyperlinkListener() {									
								@Override
								public void linkExited(HyperlinkEvent arg0) {
									// do nothing
								}

								@Override
								public void linkEntered(HyperlinkEvent arg0) {
									// do nothing
								}

								@Override
								public void linkActivated(HyperlinkEvent arg0) {
									try {
										BrowserLauncher.displayURL("http://www.oracle.com/technetwork/developer-tools/adf/downloads/index.html");
									} catch (IOException e) {
										DialogService.showErrorDialog(e);
									}
								}									
							});
																					
							return link;
						}
					};
					dialog.open();
				}
			});
			
			//retry(true) until the user enables/disables a proxy setting and clicks ok.
			retry = false;
		}
		
		// Reached only after the error dialog has closed; the message is the resource text, a
		// space, then the URL.
		String msg = Resources.errorConnectToOTN + " " + fileUrl;
		throw new IOException(msg);
	}
	
	
	/**
	 * Returns true both when the file is already complete and after a full transfer. Cancelling
	 * through the monitor throws InterruptedException, and a failed connection throws IOException
	 * from handleOTNLogin.
	 */
	public static boolean download(String fileUrl, File destFile, String userName, String passwd, IProgressMonitor monitor) throws IOException, InterruptedException {		
		monitor.setTaskName(Resources.progressConnecting);				
		HttpURLConnection urlConnection = null; 
		{
			urlConnection = handleOTNLogin(fileUrl, userName, passwd);
		}
		
		monitor.worked(20);
		
		int size = urlConnection.getContentLength();
		String totalSizeString;
		// getContentLength returns -1 when the server sends no length. The monitor then gets an
		// UNKNOWN total, and the progress text leaves out the total.
		if( size == -1 )
		{
			totalSizeString = null;
			monitor.beginTask(Resources.progressTransferStarted, IProgressMonitor.UNKNOWN);
		}
		else
		{
			totalSizeString = formatByteCount(size);
			monitor.beginTask(Resources.progressTransferStarted, size);				
		}
		
		//if exists and the file is complete,no need to download again.
		if (destFile.exists()) {
			if (destFile.length() == size) {
				return true;
			}
		}
						
		try(InputStream in = urlConnection.getInputStream();
				OutputStream out = new FileOutputStream(destFile);)
		{
			byte[] buffer = new byte[1024 * 16];
			int count = 0;
			int bytesTransfered = 0;
			long t0 = System.currentTimeMillis();
			
			// read returns -1 at end of stream. Each chunk is at most 16384 bytes and counts as
			// that many work units, matching the byte total given to beginTask.
			while ((count = in.read(buffer)) != -1)
			{
				if( monitor.isCanceled() )
				{
					throw new InterruptedException();
				}
				out.write(buffer, 0, count);
				bytesTransfered += count;
				monitor.worked(count);
				
				String msg = formatDownloadProgressMessage(bytesTransfered, totalSizeString);
				
				long t1 = System.currentTimeMillis();
				
				// Skips the rate while no whole millisecond has passed, which avoids dividing by
				// zero on a fast first chunk.
				if((t1 - t0) > 0)
				{
					// Bytes divided by milliseconds, i.e. thousands of bytes per second: 320000
					// bytes after 2000 ms shows " (160KB/Sec)".
					msg += " (" + (bytesTransfered / (t1 - t0)) + "KB/Sec)";	
				}

				monitor.setTaskName(msg);															
			}
		}
		finally
		{
			// Runs whether the copy finishes, fails or is cancelled.
			monitor.done();		
		}
		return true;
	}
	
	/**
	 * Below 1048576 bytes the value is shown as whole KB, rounded, in a field three wide: 1536
	 * bytes gives "  2 KB". From 1048576 up it is MB with one decimal: 5242880 gives "5.0 MB".
	 */
	private static String formatByteCount(int byteCount)
	{
		if( byteCount < 1024 * 1024 )
		{
			// KB
			
			return String.format("%3.0f KB", ( ( float ) byteCount ) / 1024 );
		}
		
		// MB
		
		return String.format("%.1f MB", ( ( float ) byteCount ) / ( 1024 * 1024 ) );
	}

	/**
	 * When a total is known, binds both strings into the two-argument text, e.g. "500 KB" and "5.0
	 * MB". When the total is null, it uses the one-argument text.
	 */
	private static String formatDownloadProgressMessage(int bytesTransfered, String totalSizeString)
	{
		String bytesTransferedString = formatByteCount( bytesTransfered );
	
		if( totalSizeString != null )
		{
			return NLS.bind(Resources.progressTransferred, bytesTransferedString, totalSizeString);
		}
		
		return NLS.bind(Resources.progressTransferredNoTotalSize, bytesTransferedString);	
	}

}
