/*
 * A wizard page base that runs an optional one-shot initializer when the page is first shown, and
 * turns the outcome of the subclass's validatePage into page messages and completion state.
 */
package oracle.eclipse.tools.common.ui.wizards;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;

public abstract class EnhancedWizardPage extends WizardPage {
	
	private Runnable _initializer = null;

	protected EnhancedWizardPage(String pageName) {
		super(pageName);
	}
	
	public void setInitializer(Runnable initializer) { 
		_initializer = initializer;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	    if (visible) {
	    	if (_initializer != null) {
	    		_initializer.run();
	    		// Cleared after running, so hiding and reshowing the page never runs it again.
	    		_initializer = null;
	    	}
	    }
	}

    protected void setPageStatus()
		{
		try
			{
			validatePage();
			}
		catch( ValidationException ve )
			{
			// only show the message once the page's control has been created
			if( getControl() != null )
				{
				if( ve.getMessageType() == DialogPage.ERROR )
					setErrorMessage(ve.getMessage());
				else
					setMessage(ve.getMessage(),ve.getMessageType());
				}
			
			// Any ValidationException leaves the page incomplete, even when its message type is
			// not ERROR and no message is shown.
			setPageComplete(false);
			return;
			}
		
		// On success, both the normal message and the error message are cleared.
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
		}

	protected abstract void validatePage() throws ValidationException;

	}
