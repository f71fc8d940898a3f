package oracle.eclipse.tools.common.ui.wizards;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Customized wizard derived classes can use this class to start customized new resource wizard that is instantiated from New context menu in
 * Project Explorer.
 */
@SuppressWarnings({"unchecked", "restriction"})
public abstract class NewFileWizard extends Wizard implements INewWizard, IExecutableExtension {

	private NewFileWizardPage _filePage;
	private IStructuredSelection _selection;
	protected IFile _file;
	private IPath _initialPath;
	private IConfigurationElement _configurationElement;

	/**
	 * Gets the created page to create a new file.
	 * 
	 * @return Instance or null in case a file wizard page is not yet created.
	 */
	public NewFileWizardPage getFilePage() {
		return _filePage;
	}

	/**
	 * Gets the selection made in Project Explorer to instantiate the wizard, maybe null.
	 * 
	 * @return May be null.
	 */
	public IStructuredSelection getSelection() {
		return _selection;
	}

	/**
	 * Gets the created file.
	 * 
	 * @return May be null.
	 */
	public IFile getFile() {
		return _file;
	}

    public void init(IWorkbench workbench, IStructuredSelection selection) 
		{
    	// May be null.
    	_selection = selection;
		}

	@Override
	public void addPages() {
        
		// A path given earlier through setInitialContainerFullPath is applied once the page
		// exists.
		_filePage = createFilePage();
		if (_initialPath != null)
			_filePage.setContainerFullPath(_initialPath);
		
		addPage(_filePage);
	}

	/**
	 * Creates a new file when the Finish button is clicked; opens it in the edtior.
	 * 
	 * @return true if the file was created; false otherwise.
	 */
    @Override
    public boolean performFinish() 
		{
		// Stores back the name with the default extension added, e.g. "beans" becomes "beans.xml",
		// so the created file carries it.
		_filePage.setFileName(_filePage.getFileName());
		_file = _filePage.createNewFile();
		if (_file == null)
			return false; // file creation was unsuccessful, or canceled by the user
		
		// The editor opens asynchronously, after performFinish has returned.
		openEditor(getShell(), _file);
		updatePerspective();
		// new file created and opened in editor
		return true;
		}

	// Without a shell or display nothing is opened. The loop sits inside one try, so a
	// PartInitException on one file skips the files after it.
	protected static void openEditor(final Shell shell, final IFile... files)
		{
		assert files != null;
		
		if (shell == null || shell.getDisplay() == null)
			return;
		
		shell.getDisplay().asyncExec(new Runnable() 
			{
			public void run() 
				{
				try 
					{
					// Needs an active workbench window at the time the runnable runs.
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					
					for (IFile file : files) 
						{
						IDE.openEditor(page, file, true);
						}
					} 
				catch (PartInitException e) 
					{
					LoggingService.logException("oracle.eclipse.tools.common.ui", e);
					}
				}
			});
		}

	/**
	 * This method may be overridden to return a customized instance of the wizard page dervired from the class NewFileWizardPage.
	 * 
	 * @return A newly created instance of a file creation wizard page given the file name.
	 */
	protected NewFileWizardPage createFilePage() {
		// Default page accepts any file and starts with an empty name; override to add validation
		// or a default name.
		return new NewFileWizardPage("FilePage", this.getSelection()) {
			
			@Override
			protected boolean validateFile(IFile aFile) { return true; }
			
			@Override
			protected String getDefaultFileName() { return ""; }
		};
	}

	// May be called before or after addPages; the path is kept and applied to the page either way.
	public void setInitialContainerFullPath(final IPath aPath) {
		_initialPath = aPath;
		
		if (_filePage != null)
			_filePage.setContainerFullPath(aPath);
	}
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String,
     * java.lang.Object)
     */
    public void setInitializationData(final IConfigurationElement config, final String propertyName, final Object data) 
		throws CoreException 
		{
        _configurationElement = config;
		}
	
    protected void updatePerspective()
		{
        // Only a wizard created from an extension has a configuration element; otherwise the
        // perspective stays as is.
        if (_configurationElement != null)
        	BasicNewProjectResourceWizard.updatePerspective(_configurationElement);
		}
}
