/*
 * Downloads a file from a URL that needs a login and reports progress on an IProgressMonitor.
 * download first calls handleOTNLogin, which shows LoginDialog on the UI thread and asks the
 * connection helper for a connection with the entered credentials. After each failed attempt it
 * shows an error dialog and asks again. On success it saves or clears the stored login according
 * to the dialog's checkbox. download then copies the response into destFile in 16 KB chunks,
 * checking for cancellation before each write.
 */
package oracle.eclipse.tools.common.ui.util.otn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.util.SwtUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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

/**
 * Utility methods for downloading file from OTN
 * 
 */
public class OTNDownloadUtil
{
	/**
	 * Written inside the UI-thread runnable and read afterwards by handleOTNLogin on the calling
	 * thread, carrying the dialog's checkbox value across.
	 */
	private static boolean savePassword = true;

	static class LoginInfo
	{
		public String userName;
		public String password;
	}

	private static HttpURLConnection handleOTNLogin(final String fileUrl) throws IOException
	{
		boolean retry = true;

		while (true)
		{
			if (!retry)
			{
				String msg = Resources.errorConnectToOTN + " " + fileUrl; //$NON-NLS-1$
				throw new IOException(msg);
			}

			// The array lets the runnable hand back the entered credentials; both entries stay
			// null when the dialog is cancelled.
			final String[] login = new String[2];

			// syncExec blocks the calling thread until the dialog closes, so the login result is
			// ready on the next line whatever thread calls this.
			Display.getDefault().syncExec(new Runnable()
			{

				@Override
				public void run()
				{
					LoginDialog dlg = new LoginDialog(Display.getDefault().getActiveShell());
					int ret = dlg.open();
					if (ret == Window.OK)
					{
						login[0] = dlg.getUserName();
						login[1] = dlg.getPassword();
						savePassword = dlg.isSaveLoginInfo();
					}
				}
			});

			// OTN login cancelled
			if (login[0] == null)
			{
				return null;
			}

			// A null connection is treated as rejected credentials.
			HttpURLConnection urlConnection = oracle.eclipse.tools.common.otn.OTNDownloadUtil.getConnection(fileUrl, null, login[0], login[1]);
			// error occurred
			if (urlConnection == null)
			{
				Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), WorkbenchMessages.Error, null, Resources.errInvalidLoginInfo,
								MessageDialog.ERROR, new String[]
								{ IDialogConstants.OK_LABEL }, 0)
						{
							@Override
							protected int getShellStyle()
							{
								return super.getShellStyle() | SWT.SHEET;
							}

							@Override
							protected Control createCustomArea(Composite parent)
							{
								Composite comp = new Composite(parent, SWT.NONE);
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
								link.addHyperlinkListener(new IHyperlinkListener()
								{

									@Override
									public void linkExited(HyperlinkEvent arg0)
									{
									}

									@Override
									public void linkEntered(HyperlinkEvent arg0)
									{
									}

									@Override
									public void linkActivated(HyperlinkEvent arg0)
									{
										try
										{
											BrowserLauncher.displayURL(fileUrl);
										}
										catch (IOException e)
										{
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
				// Goes back to the login dialog, so a rejected login never ends the loop by
				// itself.
				retry = true;
				continue;
			}
			else
			{
				// Uses the checkbox from this latest dialog: saving stores both values under the
				// node LoginDialog reads, otherwise that node is removed.
				if (savePassword)
					saveLoginInfo(login[0], login[1]);
				else
					clearSavedLoginInfo();

				return urlConnection;
			}
		}

	}

	public static boolean download(String fileUrl, File destFile, IProgressMonitor monitor) throws IOException,
			InterruptedException
	{

		monitor.setTaskName(Resources.progressConnecting);

		HttpURLConnection urlConnection = null;

		urlConnection = handleOTNLogin(fileUrl);
		
		//user may cancel OTN Login
		if(urlConnection==null)
			return false;

		// A length of -1 means the server sent none, so the task becomes indeterminate and
		// progress messages leave out the total.
		int size = urlConnection.getContentLength();
		String totalSizeString;
		if (size == -1)
		{
			totalSizeString = null;
			monitor.beginTask(Resources.progressTransferStarted, IProgressMonitor.UNKNOWN);
		}
		else
		{
			totalSizeString = formatByteCount(size);
			monitor.beginTask(Resources.progressTransferStarted, size);
		}

		// A file already of the reported length counts as complete and is kept without reading the
		// response; an existing 5,242,880-byte file with that Content-Length returns true at once.
		// With length -1 this never matches, since File.length is never negative.
		if (destFile.exists() && destFile.length() == size)
		{
			return true;
		}

		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = urlConnection.getInputStream();
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[16 * 1024];

			int count = 0;
			int bytesTransfered = 0;
			long t0 = System.currentTimeMillis();
			// Cancelling throws InterruptedException from inside the loop, and the partly written
			// file stays on disk after the streams close.
			while ((count = in.read(buffer)) != -1)
			{
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				out.write(buffer, 0, count);
				bytesTransfered += count;

				monitor.worked(count);

				String msg = formatDownloadProgressMessage(bytesTransfered, totalSizeString);

				long t1 = System.currentTimeMillis();
				if (t1 - t0 > 0)
				{
					// Bytes per millisecond, shown as KB/s: 2,048,000 bytes after 1,000 ms shows
					// 2048KB/Sec. The t1 - t0 > 0 check avoids dividing by zero when no
					// millisecond has passed yet.
					msg += " (" + (bytesTransfered / (t1 - t0)) + "KB/Sec)"; //$NON-NLS-1$ //$NON-NLS-2$
				}

				monitor.setTaskName(msg);
			}
			return true;
		}
		finally
		{
			// Closes both streams and ends the monitor on every path out of the try, including
			// cancellation; close failures are only printed, so they do not replace the result or
			// the thrown exception.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			monitor.done();
		}
	}

	private static String formatByteCount(int byteCount)
	{
		// Below 1,048,576 bytes the count shows as whole KB, otherwise in MB with one decimal:
		// 1,536 gives "  2 KB" and 3,145,728 gives "3.0 MB".
		if (byteCount < 1024 * 1024)
		{
			return String.format("%3.0f KB", byteCount / 1024f); //$NON-NLS-1$
		}
		else
		{
			return String.format("%.1f MB", byteCount / (1024f * 1024f)); //$NON-NLS-1$
		}
	}

	private static String formatDownloadProgressMessage(int bytesTransfered, String totalSizeString)
	{
		String bytesTransferedString = formatByteCount(bytesTransfered);
		if (totalSizeString != null)
			return NLS.bind(Resources.progressTransferred, bytesTransferedString, totalSizeString);
		else
			return NLS.bind(Resources.progressTransferredNoTotalSize, bytesTransferedString);
	}

	private static void saveLoginInfo(String userName, String password)
	{
		try
		{
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn"); //$NON-NLS-1$
			// The third argument asks secure storage to encrypt each value.
			node.put("username", userName, true); //$NON-NLS-1$
			node.put("password", password, true); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void clearSavedLoginInfo()
	{
		try
		{
			System.err.println();
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn"); //$NON-NLS-1$
			if (node != null)
			{
				// Removes the whole node, and the flush below writes the removal out to storage.
				node.removeNode();
			}
			root.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
