package oracle.eclipse.tools.common.otn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Opens connections to files on OTN with the user's sign-in.
 */
public final class OTNDownloadUtil
{
	private static final int MAX_REDIRECTS = 10;

	private OTNDownloadUtil()
	{
	}

	/**
	 * Connects to <code>url</code> with HTTP Basic authentication, following redirects with the same
	 * credentials while they stay on the host of <code>url</code> and do not go from https to http.
	 * 
	 * @param proxy the proxy to go through, or null for the platform's default proxy selection
	 * @return a connection ready to read (response 200), or null when the sign-in is refused
	 * @throws IOException when the server cannot be reached or answers with another error
	 */
	public static HttpURLConnection getConnection(String url, Proxy proxy, String user, String password)
			throws IOException
	{
		String credentials = user + ":" + password; //$NON-NLS-1$
		String authorization = "Basic " //$NON-NLS-1$
				+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		URL location = new URL(url);
		final URL start = location;

		// The loop makes at most MAX_REDIRECTS + 1 requests: the first one and up to 10 redirects.
		// An eleventh redirect ends the loop and throws.
		for (int i = 0; i <= MAX_REDIRECTS; i++)
		{
			HttpURLConnection connection = (HttpURLConnection) (proxy == null ? location.openConnection()
					: location.openConnection(proxy));
			// redirects are followed here so that the credentials go along on the same host, also from http to https
			connection.setInstanceFollowRedirects(false);
			// The sign-in goes only to the start host, compared without case and ignoring the
			// port. It is withheld after a step down from https to http, but it is kept from http
			// to https.
			if (location.getHost().equalsIgnoreCase(start.getHost())
					&& !(location.getProtocol().equals("http") && start.getProtocol().equals("https"))) //$NON-NLS-1$ //$NON-NLS-2$
				connection.setRequestProperty("Authorization", authorization); //$NON-NLS-1$

			int code = connection.getResponseCode();
			switch (code)
			{
				case HttpURLConnection.HTTP_OK:
					return connection;

				// A refused sign-in gives null rather than an exception, so callers can tell it
				// apart from a network failure.
				case HttpURLConnection.HTTP_UNAUTHORIZED:
				case HttpURLConnection.HTTP_FORBIDDEN:
					connection.disconnect();
					return null;

				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case 307:
				case 308:
					// A relative Location is resolved against the current URL. The header is read
					// before disconnect.
					location = new URL(location, connection.getHeaderField("Location")); //$NON-NLS-1$
					connection.disconnect();
					break;

				default:
					String message = "HTTP " + code + " " + connection.getResponseMessage() + ": " + location; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					connection.disconnect();
					throw new IOException(message);
			}
		}

		throw new IOException("Too many redirects: " + url); //$NON-NLS-1$
	}
}
