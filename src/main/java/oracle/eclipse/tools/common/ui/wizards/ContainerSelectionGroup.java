package oracle.eclipse.tools.common.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

/**
 *	The ContainerSelectionGroup is a Composite widget comprising a label,
 *	an optional text field and a tree widget that allows the user to select
 *	or enter a container destination.
 */
public class ContainerSelectionGroup extends AbstractContainerSelectionGroup 
	{
	/**
	 * Key used with setData on the name field and the tree; the values below are the class name
	 * plus a suffix, e.g. "...ContainerSelectionGroup.containerTree".
	 */
	private static final String _WIDGET_NAME = "name";
	private static final String _WIDGET = ContainerSelectionGroup.class.getName() + ".";

	public static final String WIDGET_CONTAINER_NAME = _WIDGET + "containerName";
	public static final String WIDGET_CONTAINER_TREE = _WIDGET + "containerTree";

	// A boolean indicating if the user is allowed to enter a new container name in the text field
	private boolean _allowNewContainerName = true;

	// we collaborate with ContainerContentProvider
	private IContentProvider _containerContentProvider; 

	// Our TreeViewer
	TreeViewer _treeViewer;

	// Our text field for the name of the container.
	private Text _containerNameField;

	private static final String DEFAULT_MSG_NEW_ALLOWED = IDEWorkbenchMessages.ContainerGroup_message;
	private static final String DEFAULT_MSG_SELECT_ONLY = IDEWorkbenchMessages.ContainerGroup_selectFolder;
	
	private static final int SIZING_SELECTION_PANE_WIDTH=320;
	private static final int SIZING_SELECTION_PANE_HEIGHT=300;
	
	/**
	 * Creates a new instance of the widget.
	 * 
	 * @param parent
	 *            The parent widget of the group.
	 * @param allowNewContainerName
	 *            Specifies whether or not the user can type a new container name into the entry
	 *            field. If false, the user can only select from existing containers.
	 * @param message
	 *            A text message for the group
	 * @param containerContentProvider
	 * 			  An IContentProvider for the IContainer objects to be populated in the tree.
	 */
	public ContainerSelectionGroup(Composite parent, boolean allowNewContainerName, String message, IContentProvider containerContentProvider) 
		{
		this(parent, allowNewContainerName, message, containerContentProvider, SIZING_SELECTION_PANE_HEIGHT);
		}

	/**
	 * Creates a new instance of the widget.
	 * 
	 * @param parent
	 *            The parent widget of the group.
	 * @param allowNewContainerName
	 *            Specifies whether or not the user can type a new container name into the entry
	 *            field. If false, the user can only select from existing containers.
	 * @param message
	 *            A text message for the group
	 * @param containerContentProvider
	 * 			  An IContentProvider for the IContainer objects to be populated in the tree.
	 * @param heightHint
	 *            The height hint for the tree area.
	 */
	public ContainerSelectionGroup(Composite parent, boolean allowNewContainerName, String message, IContentProvider containerContentProvider, int heightHint ) 
		{
		super(parent);

		// Both fields must be set before createContents, which reads _allowNewContainerName and
		// hands _containerContentProvider to the tree. The model already exists here, since
		// super(parent) ran first.
		_allowNewContainerName = allowNewContainerName;
		_containerContentProvider = containerContentProvider;
		
		// An explicit message wins; otherwise the default text depends on whether new names may be
		// typed.
		if (message != null)
			createContents(message, heightHint);
		
		else if (allowNewContainerName)
			createContents(DEFAULT_MSG_NEW_ALLOWED, heightHint);
		
		else
			createContents(DEFAULT_MSG_SELECT_ONLY, heightHint);
		}

	
	/**
	 * The text field is only present when new names are allowed. A selected folder /proj/web is
	 * shown as "proj/web"; an empty selection clears the field. setText fires any Modify listeners
	 * before the model is updated.
	 */
	public void containerSelectionChanged(IContainer container) 
		{
		if (_allowNewContainerName)
			{
			if (container == null) 	{ _containerNameField.setText(""); }
			else { _containerNameField.setText(container.getFullPath().makeRelative().toString()); }
			}
		
		super.containerSelectionChanged(container);
		}
		

	/**
	 * Creates the contents of the composite using the default tree height.
	 * 
	 * @param message A message for the group
	 */

	public void createContents(String message) 
		{
		createContents(message, SIZING_SELECTION_PANE_HEIGHT);
		}

	/**
	 *	Creates the contents of the composite.
	 *
	 * @param message the message to be displayed at the top of this composite
	 */
	public void createContents(String message, int heightHint) 
		{
		// define layout for the composite
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;

		setLayout(layout);
		// One-column grid: label, then the name field or an empty placeholder label, then the
		// tree, so the tree keeps the same row either way.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// add text label to this composite
		Label label = new Label(this, SWT.WRAP);
		label.setText(message);
		label.setFont(getFont());

		// create the entry field for the container.
		if (_allowNewContainerName)
			{
			_containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
			_containerNameField.setData(_WIDGET_NAME, WIDGET_CONTAINER_NAME);
			_containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_containerNameField.setFont(getFont());
			}
		else { new Label(this, SWT.NONE); }

		createTreeViewer(heightHint);
		// Runs after all children exist so the dialog font reaches every one of them.
		Dialog.applyDialogFont(this);
		}

	/**
	 * Add the listener to the container name field. Generally, clients of this container group will want to listen
	 * to changes in the container name field that results in a changed path (new folder). Be aware that the container 
	 * name will contain an absolute path, starting with the project name. 
	 * @param listener Listener to be called on updates to the container name field
	 */
	public void addContainerNameModifyListener(Listener listener)
		{
		// Only valid when new names are allowed; otherwise the field was never created and this
		// throws NullPointerException.
		_containerNameField.addListener(SWT.Modify, listener);
		}
	
	/**
	 * Create this group's tree viewer
	 */
	protected void createTreeViewer(int heightHint) 
		{
		DrillDownComposite drillDown = new DrillDownComposite(this, SWT.BORDER);
		GridData spec = new GridData(SWT.FILL, SWT.FILL, true, true);
		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		spec.heightHint = heightHint;
		drillDown.setLayoutData(spec);
		
		_treeViewer = new TreeViewer(drillDown, SWT.NONE);
		// Binds the tree to the drill-down toolbar so it can navigate into and back out of
		// containers.
		drillDown.setChildTree(_treeViewer);
		
		_treeViewer.setContentProvider(_containerContentProvider);
		_treeViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		// Sorts siblings by their label.
		_treeViewer.setSorter(new ViewerSorter());
		_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() 
			{
			public void selectionChanged(SelectionChangedEvent event) 
				{
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				
				// Assumes the content provider yields only IContainer elements; an empty selection
				// passes null and clears the name field.
				containerSelectionChanged((IContainer) selection.getFirstElement()); // allow null
				}
			});
		
		// When double-clicking on the tree, expand or collapse node
		_treeViewer.addDoubleClickListener(new IDoubleClickListener() 
			{
			public void doubleClick(DoubleClickEvent event) 
				{
				ISelection selection = event.getSelection();

				if (selection instanceof IStructuredSelection) 
					{
					Object item = ((IStructuredSelection) selection).getFirstElement();

					// Toggles just one level under the clicked node.
					if( _treeViewer.getExpandedState(item) )
						_treeViewer.collapseToLevel(item,1); 
					else
						_treeViewer.expandToLevel(item,1); 
					}
				}
			});
		// The workspace is the tree's input, so the content provider receives IWorkspace as its
		// root element.
		_treeViewer.setInput(ResourcesPlugin.getWorkspace());
		_treeViewer.getTree().setData(_WIDGET_NAME,WIDGET_CONTAINER_TREE);
		}

	/**
	 * Returns the full path of the container represented by this control.
	 * @return the chosen target container full path
	 */
	public IPath getContainerFullPath() 
		{
		// With typed names allowed, the field text is the answer, so a folder that does not exist
		// yet can be returned; e.g. "proj/new" gives "/proj/new". Empty text gives null.
		if (_allowNewContainerName) 
			{
			String pathName = _containerNameField.getText();

			if (pathName == null || pathName.length() < 1)
				return null;
			else 
				{
				// The user may not have made this absolute so do it for them
				return new Path(pathName).makeAbsolute();
				}
			} 
		else { return super.getContainerFullPath(); }
		}

	/**
	 * Sets the initial focus for the contained UI control.
	 */
	public void setInitialFocus() 
		{
		if (_allowNewContainerName) { _containerNameField.setFocus(); }
		else { _treeViewer.getTree().setFocus(); }
		}

	/**
	 * Sets the selected container for this control.
	 * @param container the container to be set as this control's selection
	 */
	public void setSelectedContainer(IContainer container) 
		{
		// let the model know
		super.setSelectedContainer(container);
		
		// expand tree to the container path
		List<IContainer> itemsToExpand = new ArrayList<IContainer>();

		// Collects ancestors root-first, workspace root included; for /p/a/b this yields [root, p,
		// a]. container must not be null.
		for (IContainer parent = container.getParent(); parent != null; parent = parent.getParent()) 
			{
			itemsToExpand.add(0, parent);
			}
		
		// Replaces the whole expanded set, so branches opened earlier collapse. If the container
		// is shown, the following setSelection also fires the selection listener, which refills
		// the name field.
		_treeViewer.setExpandedElements(itemsToExpand.toArray());
		
		// select the container in the tree
		_treeViewer.setSelection(new StructuredSelection(container), true);
		}

	}
