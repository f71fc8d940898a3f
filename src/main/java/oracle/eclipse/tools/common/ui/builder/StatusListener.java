/*
 * Keeps the most recent status reported for each control id on a dialog page and shows one summary
 * status on that page's status line. statusChanged stores the new status and then recomputes the
 * summary. An error is preferred, then a warning, then any stored status, and a second error adds
 * a multiple-errors suffix to the shown message.
 */
package oracle.eclipse.tools.common.ui.builder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jface.dialogs.DialogPage;

public class StatusListener implements IStatusListener
{
	private DialogPage fPage;
	private Map<String,IStatus> codeToStatus = new HashMap<String,IStatus>();
	
	public StatusListener( DialogPage page )
	{
		fPage = page;
	}
	
	public boolean currentStatus()
	{
		IStatus statusToDisplay = null;
		boolean error = false;
		boolean multiple_errors = false;
		for( IStatus s : codeToStatus.values() )
		{
			if( s.matches( IStatus.ERROR ) )
			{
				if( error )
				{
					multiple_errors = true;
					break;
				}
				error = true;
				statusToDisplay = s;
			}
			else
			{
				if( s.matches( IStatus.WARNING ) )
				{
					if( statusToDisplay == null )
						statusToDisplay = s;
				}
			}
		}
		
		// Reached when only OK or info statuses are stored, and it shows one of them; with a
		// HashMap, which one is unspecified.
		if( statusToDisplay == null && codeToStatus.size() > 0 )
			statusToDisplay = codeToStatus.values().iterator().next();

		if( multiple_errors )
		{
			StringBuffer sb = new StringBuffer( statusToDisplay.getMessage() );
			sb.append( ", " ); //$NON-NLS-1$
			sb.append( BuilderUiResources.multipleErrors );
			
			statusToDisplay = new Status( statusToDisplay.getSeverity(), statusToDisplay.getPlugin(), statusToDisplay.getCode(), sb.toString(), statusToDisplay.getException() );
		}
			
		if( statusToDisplay != null )
			StatusUtil.applyToStatusLine( fPage, statusToDisplay );

		// False as soon as one stored status is an error; warnings alone still give true.
		return !error;
	}

	protected void storeStatus( String controlId, IStatus status )
	{
		if( controlId != null )
			codeToStatus.put( controlId, status );
	}
	
	@Override
	public boolean statusChanged( String controlId, IStatus status )
	{
		storeStatus( controlId, status );
		return currentStatus();
	} 
}
