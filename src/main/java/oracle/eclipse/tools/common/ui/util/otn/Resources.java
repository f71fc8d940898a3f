/*
 * Message strings for this package, loaded by NLS into the static fields below.
 */
package oracle.eclipse.tools.common.ui.util.otn;

import org.eclipse.osgi.util.NLS;

class Resources extends NLS {
	
	static {
		// NLS fills each field from the properties bundle whose base name is OTNDownloadUIUtil's
		// full class name, matching keys to field names.
		initializeMessages( OTNDownloadUIUtil.class.getName(), Resources.class);
	}
	
	static public String loginDialogTitle;
	static public String loginPromptText;
	static public String userName;
	static public String password;
    static public String signUpLink;	   

    static public String progressConnecting;
    static public String progressTransferStarted;
    static public String progressTransferred;	
    static public String progressTransferredNoTotalSize;
    static public String errInvalidLoginInfo;
    static public String saveLoginInfo;
    static public String errorConnectToOTN;
    static public String checkUsernamePassword;
    static public String tryDownload;
    static public String OTN;
} 

//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:
