/*
 * Modal login dialog that asks for a user name and password and offers a sign-up hyperlink and a
 * save-login checkbox. It prefills both fields from Eclipse secure storage when a saved pair
 * exists. The OK button starts disabled and is enabled only while both fields hold non-blank text.
 * On OK the typed values are copied into fields that the getters return after the dialog has
 * closed, and isSaveLoginInfo reports the checkbox state.
 */
package oracle.eclipse.tools.common.ui.util.otn;

import java.io.IOException;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

class LoginDialog extends TrayDialog
{

	private Text userText;
	private Text passwordText;
	private Button savePasswdCheckbox;
	/**
	 * Set only in okPressed, so both stay null when the dialog is cancelled; they keep their
	 * values after the text widgets are disposed.
	 */
	private String userName;
	private String password;

	public LoginDialog(Shell shell)
	{
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Resources.loginDialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);

		Label loginPrompt = new Label(composite, SWT.WRAP);
		loginPrompt.setText(Resources.loginPromptText);

		GridData gd = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 2, 1);
		// The width hint makes the wrapping prompt break into lines at 300 pixels instead of
		// widening the dialog.
		gd.widthHint = 300;
		loginPrompt.setLayoutData(gd);

		Label userLabel = new Label(composite, SWT.NULL);
		userLabel.setText(Resources.userName);
		userLabel.setLayoutData(new GridData());

		userText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = 200;
		userText.setLayoutData(gd);

		Label passwordLabel = new Label(composite, SWT.NULL);
		passwordLabel.setText(Resources.password);
		passwordLabel.setLayoutData(new GridData());

		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		passwordText.setLayoutData(gd);

		// Empty filler for the first column, so the checkbox lines up under the text fields in the
		// second.
		Label space = new Label(composite, SWT.NULL);
		space.setLayoutData(new GridData());

		savePasswdCheckbox = new Button(composite, SWT.CHECK);
		savePasswdCheckbox.setText(Resources.saveLoginInfo);
		gd = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 1, 1);
		savePasswdCheckbox.setLayoutData(gd);
		// Starts checked to agree with savePassword's initial true; the listener keeps that field
		// in step with later clicks.
		savePasswdCheckbox.setSelection(true);
		savePasswdCheckbox.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				savePassword = savePasswdCheckbox.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}
		});

		space = new Label(composite, SWT.NULL);
		space.setLayoutData(new GridData());

		// Now "Sign up for an account"
		String signUpLink = Resources.signUpLink;
		Hyperlink signUpPrompt = new Hyperlink(composite, SWT.WRAP);
		signUpPrompt.setText(signUpLink);
		signUpPrompt.setForeground(BLUE);
		signUpPrompt.setUnderlined(true);

		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = 300;

		signUpPrompt.setLayoutData(gd);
		signUpPrompt.addHyperlinkListener(new IHyperlinkListener()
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
					BrowserLauncher.displayURL(OTN_SIGNUP_URL);
				}
				catch (IOException e)
				{
					DialogService.showErrorDialog(e);
				}
			}
		});

		// Runs before the modify listeners are attached, so prefilling the fields does not call
		// validate while the OK button is still missing, because JFace builds the dialog area
		// before the button bar.
		retrieveSavedLoginInfo();

		userText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				validate();
			}
		});

		passwordText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				validate();
			}
		});

		return composite;
	}

	private void retrieveSavedLoginInfo()
	{
		try
		{
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			// The same node and keys that OTNDownloadUtil writes and clears.
			ISecurePreferences node = root.node("/oracle/eclipse/tools/oepe/otn"); //$NON-NLS-1$
			if (node != null)
			{
				String name = node.get("username", null); //$NON-NLS-1$
				String passwd = node.get("password", null); //$NON-NLS-1$
				// Only a complete pair is prefilled; a stored user name without a password leaves
				// both fields empty.
				if (name != null && passwd != null)
				{
					userText.setText(name);
					passwordText.setText(passwd);

					// Deferred so that validate runs after the button bar exists, enabling OK for
					// the prefilled credentials.
					Display.getDefault().asyncExec(new Runnable()
					{

						@Override
						public void run()
						{
							validate();
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			// A failure reading secure storage is only printed, and the dialog still opens.
			e.printStackTrace();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);

		// OK starts disabled; validate is the only code here that enables it.
		super.getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	private void validate()
	{
		// The blank check uses trimmed text, so a field holding only spaces keeps OK disabled,
		// while okPressed still returns the untrimmed text.
		boolean valid = userText.getText().trim().length() > 0 && passwordText.getText().trim().length() > 0;
		getButton(IDialogConstants.OK_ID).setEnabled(valid);
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		return super.createButtonBar(parent);
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	@Override
	protected void okPressed()
	{
		userName = userText.getText();
		password = passwordText.getText();
		super.okPressed();
	}

	public boolean isSaveLoginInfo()
	{
		return savePassword;
	}

	private boolean savePassword = true;
	private static final String OTN_SIGNUP_URL = "https://signup.example/EndUser/faces/profile/createUser.jspx"; //$NON-NLS-1$
	private static Color BLUE = new Color(Display.getDefault(), 0, 0, 255);
}
