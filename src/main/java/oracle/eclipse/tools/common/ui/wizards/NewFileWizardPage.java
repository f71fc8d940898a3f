package oracle.eclipse.tools.common.ui.wizards;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Wizard page to create a new file.
 */
@SuppressWarnings({"unchecked"})
public abstract class NewFileWizardPage extends WizardNewFileCreationPage 
	{
    protected NewFileWizardPage(final String pageName, final IStructuredSelection selection) 
    	{
        this(pageName, selection, null);
    	}

    protected NewFileWizardPage(final String pageName,
        final IStructuredSelection selection, final String helpContextID) 
    	{
        super(pageName, selection);
        // Runs during construction, before subclass fields are initialized, so overrides of
        // getDefaultFileName() must not depend on them.
        setFileName(getDefaultFileName());
    	}

    /**
	 * Validates the file to be created. Users may override this method to do some additional validation after this dialog validates the file
	 * name. NOTE, when subclassing, it is possible that your UI controls on this page are not be created yet when this method is called. You
	 * need to add a check to avoid null pointer exceptions.
	 * 
	 * @param aFile -
	 *            The file to be validated.
	 * @return boolean -
	 *         Returns true if file is acceptable for creation, false otherwise.
	 */
	protected abstract boolean validateFile(IFile aFile);

    protected String getDefaultFileName() 
		{
    	return "";
		}
    
	protected String getDefaultFileExtension() 
    	{
		return "xml";
    	}

    @Override
    public String getFileName() 
		{
		String result = super.getFileName();
		
		// Adds the default extension only when the name has no dot: "beans" becomes "beans.xml",
		// "beans.txt" is unchanged.
		if (result.indexOf('.') < 0)
			result += "." + getDefaultFileExtension();
		
		return result;
		}
    
    public IFile getFile() 
		{
    	// returns a workspace handle only; the file itself is not created here
		IPath containerPath = getContainerFullPath();
		
		if (containerPath == null)
			return null;
		
		// Uses getFileName(), so the handle already carries the default extension; nothing is
		// created on disk.
		IPath filePath = containerPath.append(getFileName());
		
		return ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		}

    /**
	 * Gets the initial contents of a new file. This method may be overridden by clients. It simply returns null and is provided as a hook to
	 * allow users to initialize file content in their classes derived from <code>NewFileWizardPage<code>.
	 * 
	 * @param aFile -
	 *            The file
	 * @return InputStream -
	 *         Specifies file contents.
	 */
    protected InputStream getInitialContents(IFile aFile) 
		{
        return null;
		}
    
    @Override
    protected InputStream getInitialContents() 
		{
		// getFile() returns null without a container path, so overrides must accept a null file.
		return getInitialContents(this.getFile());
		}    
    
	/**
	 * Validates the page's options, including the file returned by {@link #getFile()} via {@link #validateFile(IFile)}.
	 * 
	 * @return true if the page is valid, false otherwise.
	 */
    @Override
		protected boolean validatePage()
		{
		// call parent
		if (!super.validatePage())
			return false;
		
		IFile file = getFile();
		
		// ensure the full path is valid
		if( !super.validatePage() )
			return false;
		
		// evaluate the file object
		if( !validateFile(file) )
			return false;
		
		// Clears messages left by earlier failed checks.
		setMessage(null);
		setErrorMessage(null);
		
		return true;
		}

    protected boolean hasValidExtension(IFile aFile)
	    {
	    String extension = aFile.getFileExtension();
	    if (extension == null)
	        return true;
	      
	    // A file without an extension is accepted; the comparison is case-sensitive, so "XML" does
	    // not match "xml".
	    return extension.equals(this.getDefaultFileExtension());
	    }

    // Swaps or adds the extension: "a.xml" with "xsd" becomes "a.xsd", then the name is made
    // unique in the container.
    protected void updateExtension(String ext)
		{
		String currentExtension = getFile() == null ? null : getFile().getFileExtension();
		String name = getFile() == null ? null : getFile().getName();
	
		if(currentExtension != null && name != null && !"".equals(currentExtension))
			{
			 //substring old extension
			 //append new ext
			if (!ext.equals(currentExtension))
				{
				name = name.substring(0, name.length()-currentExtension.length()-1);
				name += "." + ext;
				}
			}
		else
			{
			 //append ext
			if (name == null)
				{
				name = getFileName();
				// getFileName() always contains a dot, so lastIndexOf cannot return -1 here.
				name = name.substring(0, name.lastIndexOf("."));
				}
			
			name += "."+ext;
			}
		
		// make the name unique within the container
		name = fixTheNameIfExist(name);
		
		setFileName(name);
		}

	// Splits at the last dot only when it is not the first character; ".cfg" keeps the whole text
	// as base and gets the default extension, giving ".cfg.xml". Without a container path only the
	// extension is normalized.
	protected String fixTheNameIfExist(String anOldName) 
		{
		IPath path = getContainerFullPath();	
		String name = anOldName;
		
		// use extension from given name first
		String ext = getDefaultFileExtension();
		if (name.indexOf('.') > 0) 
			{
			ext = name.substring(name.lastIndexOf('.') + 1, name.length());
			name = name.substring(0, name.lastIndexOf('.'));
			}
		
		// get the workspace roots
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		if (path != null) 
			{
			IFile cpFile = root.getFile(path.append(name + '.' + ext));
	
			String tmp = null;
			int ctr = 1;
			// Appends 1, 2, ... to the base until no file exists: with "a.xml" taken, "a1.xml" is
			// tried next.
			while (cpFile.exists()) 
				{
				path.removeLastSegments(1);
				tmp = name + ctr++;
				cpFile = root.getFile(path.append(tmp + '.' + ext));
				}
	
			if (tmp != null)
				name = tmp;
		}

		return name + '.' + ext;
	}
}
