package oracle.eclipse.tools.common.ui.util.otn;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;

/**
 * Opens a URL in an external browser by launching an OS command. Windows, macOS and other systems
 * each use a different command.
 */
public class BrowserLauncher {
	private static final String WIN_ID = "Windows"; //$NON-NLS-1$
	private static final String WIN_PATH = "rundll32"; //$NON-NLS-1$
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler"; //$NON-NLS-1$
	private static final String UNIX_PATH = "netscape"; //$NON-NLS-1$
	private static final String UNIX_FLAG = "-remote openURL"; //$NON-NLS-1$

	/**
	 * Display a file in the system browser. If you want to display a file,
	 * you must include the absolute path name.
	 *
	 * @param url The URL of the file to be displayed.
	 */
	public static void displayURL(String url) throws IOException {
		boolean windows = isWindowsPlatform();
		String cmd = null;
		if (windows) {
			// cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
			cmd = WIN_PATH + " " + WIN_FLAG + " " + url; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The single-string exec splits the command at whitespace, so a URL containing spaces
			// reaches the handler as several arguments.
			Runtime.getRuntime().exec(cmd);
		} else {

			// Determine the platform
			final boolean IS_MACOSX = Platform.OS_MACOSX.equals(Platform.getOS());
			if (IS_MACOSX) {
				// The array form passes the URL to open as one unsplit argument.
				Runtime.getRuntime().exec(new String[] { "open", url });
			} else {
				// cmd = 'netscape -remote openURL(http://www.javaworld.com)'
				cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$	//$NON-NLS-4$
				// Only this attempt waits for the exit code, so a nonzero exit moves on to the
				// next command.
				boolean ok = tryLinuxBrowser(cmd, true);
				if (ok) return;  // worked

				// 'netscape'
				cmd = UNIX_PATH + " " + url; //$NON-NLS-1$  //$NON-NLS-2$
				// Without waiting, success only means the process started. A later browser failure
				// goes unnoticed.
				ok = tryLinuxBrowser(cmd, false);
				if (ok) return;  // worked

				// 'htmlview'
				cmd = "htmlview " + url; //$NON-NLS-1$
				ok = tryLinuxBrowser(cmd, false);
				if (ok) return;

				throw new IOException("Could not locate a web browser."); //$NON-NLS-1$
			} // linux
		}
	}


	/**
	 * Try to start the browser.
	 *
	 * @return true if successful
	 */
	private static boolean tryLinuxBrowser(String cmd, boolean waitFor) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			if (!waitFor)
				return true;
			int exitCode = p.waitFor();
			if (exitCode == 0)
				return true;
			else
				return false;
		} catch (Throwable e) {
			// Any failure, including a missing executable, counts as not launched, so the next
			// command is tried.
			return false;
		}
	}

	/**
	 * Parse the operating system name, and determine
	 * whether it's a windows system.
	 *
	 * @return Returns true if the operating system is Windows-based.
	 */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name"); //$NON-NLS-1$
		// A missing os.name property counts as not Windows.
		if (os != null && os.startsWith(WIN_ID))
			return true;
		else
			return false;
	}


}
