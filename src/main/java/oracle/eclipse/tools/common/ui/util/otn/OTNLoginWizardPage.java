/*
 * A wizard page that shows a license in an embedded browser, with Accept and Decline radio
 * buttons, user name and password fields, a save-login checkbox, and a sign-up link that opens the
 * system browser through BrowserLauncher. Stored credentials are read from Eclipse secure storage
 * while the controls are built. persistLoginInfo later either writes the entered values back or
 * removes the stored node, depending on the checkbox. validate needs non-blank credentials and an
 * accepted license, and each radio change or text edit asks the wizard container to refresh its
 * buttons. The getters and validate read widgets, so they work only after createControl.
 */
package oracle.eclipse.tools.common.ui.util.otn;

import java.io.IOException;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.util.SwtUtil;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OTNLoginWizardPage extends WizardPage 
{
	boolean isLicenseAccepted = false;	
	private Text userText;
	private Text passwordText;
	private Button savePasswdCheckbox;
	/**
	 * Only Accept's state is read later, so Decline stays a local in createControl.
	 */
	private Button acceptLicense;

	private static final String OTN_SIGNUP_URL=
			"https://myprofile.oracle.com/EndUser/faces/profile/createUser.jspx";

	/**
	 * Sets the page name, title, description and banner image; the widgets are built later in
	 * createControl.
	 */
	public OTNLoginWizardPage() 
	{
		super("OTN Login Page"); 
		setTitle(Resources.OTN);
		setDescription(Resources.loginPromptText);
		setImageDescriptor(CommonImages.DESC_WIZBAN_ORACLE);
	}

	public void createControl(Composite parent) 
	{
		// Two-column grid where widgets fill cells in the order they are created, so adding or
		// moving one shifts every later row.
		Composite composite = new Composite(parent, SWT.NONE);
      	GridLayout gridLayout = new GridLayout();
      	gridLayout.numColumns = 2;
      	gridLayout.marginHeight = 10;
      	gridLayout.verticalSpacing = 10;
      	gridLayout.marginWidth = 10;
      	gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);

		// The license browser spans both columns with an 800 by 300 size hint.
		Browser otnLicensePage = new Browser(composite, SWT.BORDER);
		otnLicensePage.setUrl("http://www.oracle.com/technetwork/licenses/standard-license-152015.html"); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 2, 1);
		gd.widthHint = 800;
		gd.heightHint = 300;
	    otnLicensePage.setLayoutData(gd);
		
		Composite radioGrp = new Composite(composite, SWT.NONE);
		radioGrp.setLayout(SwtUtil.glayout(2));		
		gd = SwtUtil.gdhfill();
		gd.horizontalSpan = 2;
		radioGrp.setLayoutData(gd);
	
		// Both radios share radioGrp as parent, so SWT lets only one be selected. Accept starts
		// unselected, so validate fails until the user picks it.
		acceptLicense = new Button(radioGrp, SWT.RADIO);
		acceptLicense.setText("&Accept");  //$NON-NLS-1$
		acceptLicense.setSelection(false);

	    Button declineLicense = new Button(radioGrp, SWT.RADIO);
	    declineLicense.setText("&Decline"); //$NON-NLS-1$
		
		// Empty label spanning both columns, used as a vertical gap.
		Label sep = new Label(composite, SWT.NONE);
		gd = SwtUtil.gdhfill();
		gd.horizontalSpan = 2;
		sep.setLayoutData(gd);

		//row: user name 		
		
		Label userLabel = new Label(composite, SWT.NONE);
		userLabel.setText(Resources.userName);
		userLabel.setLayoutData(new GridData());
		
		userText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = 200;
		userText.setLayoutData(gd);
		
		//row: password
		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Resources.password);
		passwordLabel.setLayoutData(new GridData());

		passwordText = new Text(composite, SWT.BORDER|SWT.PASSWORD);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		passwordText.setLayoutData(gd);
		
		// Fills the first column so the checkbox lines up under the text fields.
		Label space = new Label(composite, SWT.NONE);
		space.setLayoutData(new GridData());
		
		savePasswdCheckbox = new Button(composite, SWT.CHECK); 
		savePasswdCheckbox.setText(Resources.saveLoginInfo);
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1);
		savePasswdCheckbox.setLayoutData(gd);
		// Checked by default, so persistLoginInfo saves the credentials unless the user clears it.
		savePasswdCheckbox.setSelection(true);
		
		// Another first-column filler, so the sign-up link sits in the second column.
		space = new Label(composite, SWT.NONE);
		space.setLayoutData(new GridData());

		//row: sign up		
		String signUpLink = Resources.signUpLink;
	
		Hyperlink signUpPrompt = new Hyperlink(composite, SWT.WRAP);
		signUpPrompt.setText(signUpLink);
		signUpPrompt.setForeground(SwtUtil.color(SWT.COLOR_BLUE));
		signUpPrompt.setUnderlined(true);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = 300;
		signUpPrompt.setLayoutData(gd);
		
		signUpPrompt.addHyperlinkListener(new IHyperlinkListener() {
			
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
					BrowserLauncher.displayURL(OTN_SIGNUP_URL);
				} catch (IOException e) {
					DialogService.showErrorDialog(e);
				}
			}	
		});
		
		// Runs before the modify listeners below are attached, so filling in stored values does
		// not reach updateButtons through them while the page is still being built.
		retrieveSavedLoginInfo();
		
		
		SelectionListener listener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// This will cause the finish button to respond immediately
				getWizard().getContainer().updateButtons();				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing	
			}};
					
		// One listener for both radios, since selecting either one changes the license condition
		// in validate.
		acceptLicense.addSelectionListener(listener);
		declineLicense.addSelectionListener(listener);
		
		userText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				// This will cause the finish button to respond immediately
				getWizard().getContainer().updateButtons();				
			}});
		
		passwordText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				// This will cause the finish button to respond immediately
				getWizard().getContainer().updateButtons();		
			}});
		
		setControl(composite);
	}
	
	public String getUserName()
	{
		return userText.getText();
	}
	
	public String getPassword() {
		return passwordText.getText();
	}
	
	/**
	 * Because of trim, whitespace-only input fails, while the getters still return the untrimmed
	 * text.
	 */
	public boolean validate() {
		return userText.getText().trim().length() > 0 && passwordText.getText().trim().length() > 0 && acceptLicense.getSelection();
	}
	
	public boolean isSaveLoginInfo() {
		return savePasswdCheckbox.getSelection();
	}
	
	/**
	 * Fills the fields only when both a user name and a password are stored under the node. Any
	 * exception is printed, and the fields stay as they were.
	 */
	private void retrieveSavedLoginInfo() {
		try {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn");
			if (node != null) {
			    String name = node.get("username", null);
			    String passwd = node.get("password", null);
			    if (name != null && passwd != null) {
			    	userText.setText(name);
			    	passwordText.setText(passwd);		    	
			    				    				    	
					// asyncExec queues validate to run on the display thread after the current
					// event processing finishes.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							validate();
						}
					});
			    }
			}
		} 
		catch(Exception e)  {
			e.printStackTrace();
		}

	}
		
	/**
	 * With the checkbox cleared, this removes earlier stored credentials instead of leaving them
	 * in place.
	 */
	public void persistLoginInfo() {
		if (isSaveLoginInfo()) {
			saveLoginInfo(getUserName(), getPassword());
		}
		else {
			clearSavedLoginInfo();
		}
	}
	
	void saveLoginInfo(String userName, String password) {
		try {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn");
		    
		    // The third argument true asks secure storage to encrypt the value.
		    node.put("username", userName, true);
		    node.put("password", password, true);
		    
		    // Flushing the root writes the change to secure storage. Exceptions here and above are
		    // printed, not rethrown, so callers get no failure signal.
		    root.flush();
		} catch( Exception e )
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Removes the whole node with both keys; it is static, so it needs no page instance.
	 */
	static void clearSavedLoginInfo() {
		try {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn");
		    if (node != null) {
		    	node.removeNode();
		    }
		    root.flush();
		} catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
