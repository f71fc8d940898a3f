/*
 * A list dialog of the packages under one package fragment root, labelled with JDT's Java element
 * label provider, with a "New Java Package" link under the list. The root is stored at
 * construction and its children become the initial elements. createDialogArea adds the link and
 * reloads the list. Clicking the link runs the JDT new-package wizard with the root as its
 * selection; after OK, the children are reloaded and the created package is selected.
 */
package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.NewPackageCreationWizard;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.j2ee.internal.plugin.J2EEUIMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PackageSelectionDialog extends ElementListSelectionDialog {
	/**
	 * This is the root whose children are listed; when it is null the list is empty.
	 */
	IPackageFragmentRoot packageFragmentRoot = null;
	public PackageSelectionDialog(Shell parent, IPackageFragmentRoot packRoot) {
		super(parent, new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
		setTitle(J2EEUIMessages.PACKAGE_SELECTION_DIALOG_TITLE);
		setMessage(J2EEUIMessages.PACKAGE_SELECTION_DIALOG_DESC);
		setEmptyListMessage(J2EEUIMessages.PACKAGE_SELECTION_DIALOG_MSG_NONE);
		setPackageFragmentRoot(packRoot);
	}

	private void setPackageFragmentRoot(IPackageFragmentRoot packageFragmentRoot){
		this.packageFragmentRoot = packageFragmentRoot;
		// setElements runs before the dialog is created, so it supplies the initial content.
		this.setElements(getJavaElements());
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Control contents = super.createDialogArea(parent);
		createCreatePackageLink(parent);
		// This comes after super.createDialogArea because setListElements updates the list widget
		// built there.
		refreshList();
		return contents;
	}

	protected Link createCreatePackageLink(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalIndent = 10;
		data.widthHint = 200;
		link.setLayoutData(data);
		link.setText("<a>New Java Package</a>");
		link.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				NewPackageCreationWizard wizard = new NewPackageCreationWizard(); 
				// The root is passed to the wizard as its current selection.
				wizard.init(JavaPlugin.getDefault().getWorkbench(), new StructuredSelection(packageFragmentRoot));
				WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
				dialog.create();
				int ret = dialog.open();
				// On OK the list is reloaded before the new package is selected, so the element
				// being selected is already among the list's elements.
				if (ret == WizardDialog.OK){
					//enable refresh
					refreshList();
					IJavaElement newPackage = wizard.getCreatedElement();
					setSelection(new Object[]{newPackage});
				}
			}});
		return link;
	}

	private void refreshList(){
		this.setListElements(getJavaElements());
	}
	/**
	 * Returns the root's children, or an empty array when the root is null or reading fails. A
	 * JavaModelException from getChildren is ignored and leaves an empty result. One from the
	 * project lookup is printed and also gives an empty array.
	 */
	private IJavaElement[] getJavaElements(){
		IJavaElement[] packages = null;
		if (packageFragmentRoot == null) return new IJavaElement[0];
		try {
			IJavaProject javaProj = this.packageFragmentRoot.getJavaProject();
			IPackageFragmentRoot[] roots = javaProj.getPackageFragmentRoots();
			IPackageFragmentRoot packRoot = this.packageFragmentRoot;
			if (packRoot == null) return new IJavaElement[0];
			try {
				packages = packRoot.getChildren();
			} catch (JavaModelException e1) {
			}
			if (packages ==null ) packages = new IJavaElement[0];

		} catch (JavaModelException e) {
			e.printStackTrace();
			packages = new IJavaElement[0];
		}
		return packages;
	}
}
