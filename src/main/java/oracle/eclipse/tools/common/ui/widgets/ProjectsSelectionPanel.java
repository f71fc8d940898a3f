/*
 * Shows the workspace's projects in a checkbox tree, with buttons that check or uncheck everything
 * and a checkbox that switches between a flat list of accessible projects and a project reference
 * hierarchy. Each tree element is a node that wraps a project, and one project can be held by more
 * than one node, so every check operation works through projects and then re-checks every node
 * that matches. The nested ContentProvider owns the node model and its child-to-parent map, and
 * rebuilds both when the input or the display mode changes. LabelProvider turns nodes back into
 * projects for workbench labels and decorators. The panel reports check changes made by the user
 * to its registered listeners, and bind() uses those listeners to keep a model property in step
 * with the tree in both directions.
 */
package oracle.eclipse.tools.common.ui.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.util.SwtUtil;
import oracle.eclipse.tools.common.util.IModel;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lightweight panel with Eclipse projects list and selection capablities.
 */
@SuppressWarnings("restriction")
public final class ProjectsSelectionPanel extends AbstractComposite implements
    IModelBindingWidget {

  /**
   * Order matters here: the content provider and sorter are installed before setInput, because
   * setInput calls ContentProvider.inputChanged, which stores the workspace and builds the first,
   * flat model. Until that happens the provider's model is null. The tree takes the first of two
   * grid columns, the button column takes the second, and the references checkbox spans both
   * columns.
   */
  public ProjectsSelectionPanel(Composite parent, int style) {
    super(parent, style);

    // Content of the panel: A tree with projects, 'select all' and 'deselect
    // all' buttons and a 'show references' checkbox. The 'select' and
    // 'deselect' buttons will be placed at the right side of the pane, while
    // the 'show references' checkbox will be placed at the bottom of the pane.

    GridLayout layout = new GridLayout(2, false);
    // Zero margins let the children sit flush with the panel's own edges.
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);

    // Projects tree
    projectsTree = new CheckboxTreeViewer(this);
    projectsTree.getTree().setLayoutData(SwtUtil.gdfill());

    contentProvider = new ContentProvider();
    projectsTree.setContentProvider(contentProvider);

    projectsTree.setLabelProvider(new LabelProvider(contentProvider));

    projectsTree.setSorter(new Sorter());

    // Passing the workspace here triggers the first model build.
    projectsTree.setInput(ResourcesPlugin.getWorkspace());
    projectsTree.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        handleCheckStateChangedEvent(event);
      }
    });

    // Buttons
    Composite buttons = new Composite(this, SWT.NONE);
    // The button column is aligned to the top, so the buttons stay next to the first rows of the
    // tree however tall the tree grows.
    buttons.setLayoutData(SwtUtil.valign(new GridData(), SWT.TOP));
    GridLayout buttonsCompositeLayout = new GridLayout(1, false);
    buttonsCompositeLayout.marginHeight = 0;
    buttonsCompositeLayout.marginWidth = 0;
    buttons.setLayout(buttonsCompositeLayout);

    selectAllButton = new Button(buttons, SWT.PUSH);
    selectAllButton.setText(Resources.selectAllLabel);
    setButtonLayoutData(selectAllButton);
    selectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        handleSelectAllPressed();
      }
    });

    deselectAllButton = new Button(buttons, SWT.PUSH);
    deselectAllButton.setText(Resources.deselectAllLabel);
    setButtonLayoutData(deselectAllButton);
    deselectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        handleDeselectAllPressed();
      }
    });

    // 'Show references' checkbox
    showReferencesCheckbox = new Button(this, SWT.CHECK);
    // Spans both grid columns so the checkbox sits below the tree and the buttons.
    showReferencesCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
    showReferencesCheckbox.setText(Resources.showReferencesCheckboxLabel);
    // Starts unchecked to match the content provider's default of showReferences = false, so the
    // checkbox state and the flat list agree.
    showReferencesCheckbox.setSelection(false);
    showReferencesCheckbox.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        handleShowReferencesCheckbox();
      }
    });
  }

  /**
   * Returns all projects checked in the tree.
   * 
   * @return The subset of projects that are checked in the projects tree.
   */
  public Set<IProject> getSelectedProjects() {

    // A project that is checked in several nodes is added to the set only once, so the result
    // holds distinct projects, not nodes.
    Set<IProject> projects = new HashSet<IProject>();

    for (Object obj : projectsTree.getCheckedElements()) {
      projects.add(toProjectNode(obj).getElement());
    }

    return projects;
  }

  /**
   * Sets (i.e. checks in the tree) the given projects.
   * 
   * @param projects
   *        the set of projects to be checked in the projects tree.
   */
  public void setSelectedProjects(Set<IProject> projects) {

    // Each project is turned into every node that represents it. A project that has no node in the
    // current model, such as an inaccessible project in flat mode, adds nothing and stays
    // unchecked. setCheckedElements unchecks every node that is not in the array. This method does
    // not notify the selection listeners.
    List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();

    for (IProject project : projects) {
      nodes.addAll(this.contentProvider.getNodesForProject(project));
    }

    this.projectsTree.setCheckedElements(nodes.toArray());
    // The grayed state depends on which nodes are checked, so it must be recomputed after every
    // change to the checked nodes.
    refreshGrayedState();
  }

  /**
   * Adds the given listener to this panel's internal listeners list. These listeners will receive
   * notifications every time the set of selected projects changes.
   * 
   * @param listener
   *        the listener to be added.
   */
  public void addSelectedProjectsListener(IListener listener) {
    // The listeners are held in a HashSet, so adding the same listener twice registers it once,
    // and the order of notification is not defined.
    this.listeners.add(listener);
  }

  /**
   * Removes the given listener from this panel's internal listeners list.
   * 
   * @param listener
   *        the listener to be removed.
   */
  public void removeSelectedProjectsListener(IListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Called only after the user changes checks or presses a button. Programmatic calls to
   * setSelectedProjects do not notify, which keeps bind() from echoing a model value back into the
   * model.
   */
  private void notifySelectedProjectsListeners() {
    for (IListener listener : this.listeners) {
      listener.handleEvent();
    }
  }

  /**
   * Links the checked projects to a model property in both directions. The flag is a one-element
   * array so the anonymous listeners can change it. When the panel writes to the model, the flag
   * is true, so a property-change event fired back by the model is ignored and the check states
   * are not reset in the middle of the update. Java monitors are reentrant, so a synchronous
   * callback on the same thread can enter the block and still sees the flag.
   */
  public void bind(final IModel model, final String property) {

    final Object monitor = new Object();
    final boolean[] settingSelectedProjects = new boolean[1];

    // Add model change listener
    final IModel.IListener modelListener = new IModel.IListener() {
      public void propertyChanged(String prop, Object oldValue, Object newValue) {
        if (prop.equals(property)) {
          synchronized (monitor) {
            if (!settingSelectedProjects[0]) {
              // The cast is unchecked, so the property must hold a Set of IProject.
              setSelectedProjects((Set<IProject>) newValue);
            }
          }
        }
      }
    };
    model.addListener(modelListener);

    addSelectedProjectsListener(new IListener() {
      public void handleEvent() {
        synchronized (monitor) {
          // The flag is raised before setProperty, because the model may call the listener above
          // while setProperty is still running.
          settingSelectedProjects[0] = true;
          model.setProperty(property, getSelectedProjects());
          settingSelectedProjects[0] = false;
        }
      }
    });

    // Unregisters from the model when the panel is disposed, so later property changes are not
    // pushed into disposed widgets.
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
        model.removeListener(modelListener);
      }
    });

    // Initial sync: the tree starts with the model's current value checked.
    setSelectedProjects((Set<IProject>) model.getProperty(property));
  }

  /**
   * Collects the clicked node's project and the projects of the nodes that getAllChildren returns,
   * then applies the new state to every node of those projects anywhere in the tree. Example: if
   * project A appears under both X and Y and has child B, then checking A under X also checks A
   * under Y and B under both copies of A. Duplicate nodes of one project therefore never disagree.
   */
  private void handleCheckStateChangedEvent(CheckStateChangedEvent event) {

    // Obtain all nodes associated to the checked element, and all its children (if any)
    ProjectUtil.Node<IProject> node = toProjectNode(event.getElement());
    List<IProject> projects = new ArrayList<IProject>();
    projects.add(node.getElement());

    for (ProjectUtil.Node<IProject> n : node.getAllChildren()) {
      projects.add(n.getElement());
    }

    List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();

    for (IProject project : projects) {
      nodes.addAll(contentProvider.getNodesForProject(project));
    }

    // Check every element in nodes
    for (ProjectUtil.Node<IProject> n : nodes) {
      projectsTree.setChecked(n, event.getChecked());
    }

    // Grayed state is recomputed before listeners are told, so listeners that read the tree see it
    // fully updated.
    refreshGrayedState();
    notifySelectedProjectsListeners();
  }

  private void handleSelectAllPressed() {
    this.projectsTree.setAllChecked(true);
    refreshGrayedState();
    notifySelectedProjectsListeners();
  }

  private void handleDeselectAllPressed() {
    this.projectsTree.setAllChecked(false);
    refreshGrayedState();
    notifySelectedProjectsListeners();
  }

  /**
   * The selection is saved as projects rather than nodes, because rebuilding the model creates new
   * node objects and the old nodes' check states cannot carry over. The sequence is rebuild,
   * refresh, restore, and then reveal the checked nodes that may now sit in collapsed branches.
   */
  private void handleShowReferencesCheckbox() {

    // Save selection
    Set<IProject> selectedProjects = getSelectedProjects();
    boolean showReferences = this.showReferencesCheckbox.getSelection();

    // Set new 'showReferences' value to the content provider.
    // Will return false if the new projects hierarchy contains circular references.
    boolean success = this.contentProvider.setShowProjectReferenceHierarchy(showReferences);

    // On a circular reference, rebuildModel has already shown an error and fallen back to the flat
    // model. Unticking the box keeps the checkbox in line with what the tree now shows.
    if (showReferences && !success) {
      this.showReferencesCheckbox.setSelection(false);
    }

    // Refresh the tree
    this.projectsTree.refresh();

    // Restore selection
    setSelectedProjects(selectedProjects);

    // Reveal all checked elements
    for (Object element : this.projectsTree.getCheckedElements()) {
      // reveal expands the ancestors of each checked node so that nested checked projects are
      // visible after the switch.
      this.projectsTree.reveal(element);
    }
  }

  /**
   * Rebuilds the grayed set from scratch, starting at the roots. setGrayedElements replaces the
   * whole set, so nodes that are no longer partial lose their gray state.
   */
  private void refreshGrayedState() {

    List<ProjectUtil.Node<IProject>> nodesToBeGrayed = new ArrayList<ProjectUtil.Node<IProject>>();

    // Refresh grayed state recursively, starting at root elements
    for (Object node : this.contentProvider.getElements(null)) {
      refreshGrayedState(toProjectNode(node), nodesToBeGrayed);
    }

    this.projectsTree.setGrayedElements(nodesToBeGrayed.toArray());
  }

  /**
   * Post-order walk that returns true only when this node and its whole subtree are checked. A
   * checked node that has any unchecked node below it is grayed. Example: A is checked, child B is
   * checked and child C is not. C returns false, so A is grayed and returns false, and A's parent
   * is then grayed too if it is checked. A checked leaf returns true because the flag starts true.
   * An unchecked node is never grayed, even if some of its children are checked.
   */
  private boolean refreshGrayedState(ProjectUtil.Node<IProject> node,
      List<ProjectUtil.Node<IProject>> nodesToBeGrayed) {

    boolean allChildrenChecked = true;

    // Refresh child nodes first
    for (ProjectUtil.Node<IProject> n : node.getChildren()) {

      // If not all children are checked, raise the flag
      if (!refreshGrayedState(n, nodesToBeGrayed)) {
        allChildrenChecked = false;
      }
    }

    boolean isThisNodeChecked = this.projectsTree.getChecked(node);

    // If this node is checked but not all children are checked, add this node to the grayed nodes
    // list
    if (isThisNodeChecked) {
      if (!allChildrenChecked) {
        nodesToBeGrayed.add(node);
      }
    }

    // Return true if every element under the current node is checked, false otherwise
    if (isThisNodeChecked && allChildrenChecked) {
      return true;
    }
    return false;
  }

  /**
   * Unchecked cast: every element the viewer holds is a node, so any other object throws
   * ClassCastException.
   */
  private static ProjectUtil.Node<IProject> toProjectNode(Object object) {
    return (ProjectUtil.Node<IProject>) object;
  }

  // ///////////////////////////////////////////////////////////////////////
  // //////////// CONTENT PROVIDER /////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  static final class ContentProvider implements ITreeContentProvider {

    /**
     * The private constructor means only the enclosing panel can create the provider.
     */
    private ContentProvider() {
      // Constructor available only for outer type
    }

    // //// CONTENT PROVIDER FIELDS

    private IWorkspace ws = null;
    /**
     * Defaults to the flat project list.
     */
    private boolean showReferences = false;

    /**
     * The root nodes shown by the tree. It stays null until the first input arrives and is
     * replaced, never mutated, on each rebuild.
     */
    private List<ProjectUtil.Node<IProject>> model = null;
    /**
     * Reverse links for getParent(). It is rebuilt whenever the model is rebuilt successfully.
     */
    private Map<ProjectUtil.Node<IProject>, ProjectUtil.Node<IProject>> childToParentMap = null;

    // //// CONTENT PROVIDER PUBLIC METHODS

    /**
     * Sets whether the content provider will return a projects hierarchy that contains elements and
     * their references, or will just return the workspace projects.
     * 
     * @param showReferences
     *        true to return a hierarchical structure for projects, false otherwise.
     * 
     * @return True if the resulting hierarchy is valid, false otherwise. When 'showReferences' is
     *         set to false, this method will always return true. However, if 'showReferences' is
     *         set to true and the set of workspace projects contains circular references, this
     *         method will not be able to create a hierarchical structure and will return false.
     */
    public synchronized boolean setShowProjectReferenceHierarchy(boolean showReferences) {
      // rebuildModel can call back into this method to fall back to flat mode. The lock is
      // reentrant, so that nested call does not block.
      this.showReferences = showReferences;
      return rebuildModel();
    }

    // //// ITreeContentProvider IMPLEMENTATION

    public synchronized Object[] getElements(Object input) {
      // Ignores the argument and returns the current roots. refreshGrayedState depends on this
      // when it passes null.
      return this.model.toArray();
    }

    public synchronized Object[] getChildren(Object o) {
      ProjectUtil.Node<IProject> parent = (ProjectUtil.Node<IProject>) o;
      return parent.getChildren().toArray();
    }

    @SuppressWarnings("synthetic-access")
    public synchronized Object getParent(Object object) {
      // Root nodes have no entry in the map, so they get null, meaning top level.
      return this.childToParentMap.get(object);
    }

    public synchronized boolean hasChildren(Object object) {
      ProjectUtil.Node<IProject> node = (ProjectUtil.Node<IProject>) object;
      return node.hasChildren();
    }

    public synchronized void inputChanged(Viewer viewer, Object o, Object n) {
      // Only the new input is kept. A null input leaves ws null, and rebuildModel then returns
      // without touching the model.
      this.ws = (IWorkspace) n;
      rebuildModel();
    }

    public void dispose() {
    }

    // //// CONTENT PROVIDER HELPER METHODS

    public synchronized Set<ProjectUtil.Node<IProject>> getNodesForProject(IProject project) {

      // Does a full depth-first search of the current model and matches projects with equals. It
      // returns a fresh set, which is empty when the project has no node. Each call costs time in
      // proportion to the total number of nodes.
      Set<ProjectUtil.Node<IProject>> nodes = new HashSet<ProjectUtil.Node<IProject>>();

      getNodesForProject(project, this.model, nodes);

      return nodes;
    }

    private synchronized void getNodesForProject(IProject project,
        List<ProjectUtil.Node<IProject>> graph, Set<ProjectUtil.Node<IProject>> result) {

      for (ProjectUtil.Node<IProject> node : graph) {

        if (node.getElement().equals(project)) {
          result.add(node);
        }

        getNodesForProject(project, node.getChildren(), result);
      }
    }

    private boolean rebuildModel() {

      // Set new model root elements (projects)
      try {
        // Before any input arrives there is nothing to build, so this counts as success and the
        // model stays as it was.
        if (this.ws == null) {
          return true;
        }

        if (!this.showReferences) {
          this.model = new ArrayList<ProjectUtil.Node<IProject>>();

          for (IProject project : this.ws.getRoot().getProjects()) {
            // Closed or missing projects are left out of the flat list.
            if (project.isAccessible()) {
              ProjectUtil.Node<IProject> node = new ProjectUtil.Node<IProject>();
              node.setElement(project);
              this.model.add(node);
            }
          }

        } else {
          // The graph is put under a throwaway root so convertDagToTree can work on a single node;
          // the root's children then become the tree's roots.
          List<ProjectUtil.Node<IProject>> graph = ProjectUtil.getProjectReferenceGraph();
          // Wrap the graph under a single root node
          ProjectUtil.Node<IProject> root = new ProjectUtil.Node<IProject>();
          root.setChildren(graph);
          root = root.convertDagToTree();
          this.model = root.getChildren();
        }

      } catch (ProjectUtil.CircularReferencesException e) {
        // Reports the cycle, rebuilds the flat model and its parent map through the nested call,
        // and then reports failure. Returning here skips building the map a second time.
        DialogService.showErrorDialog(Resources.circularReferencesMessage);
        setShowProjectReferenceHierarchy(false);

        return false;

      } catch (CoreException e) {
        LoggingService.logException("oracle.eclipse.tools.common.ui", e);
        // A workspace error leaves an empty tree instead of keeping the previous model. The parent
        // map below is then rebuilt empty.
        this.model = Collections.emptyList();
      }

      // Build reverse graph, used by getParent()
      this.childToParentMap = new HashMap<ProjectUtil.Node<IProject>, ProjectUtil.Node<IProject>>();

      // Only non-root nodes get entries; each one maps to the parent it was found under.
      for (ProjectUtil.Node<IProject> node : this.model) {
        rebuildChildToParentMap(node);
      }

      return true;
    }

    private void rebuildChildToParentMap(ProjectUtil.Node<IProject> node) {
      for (ProjectUtil.Node<IProject> child : node.getChildren()) {
        this.childToParentMap.put(child, node);
        rebuildChildToParentMap(child);
      }
    }
  }

  // ///////////////////////////////////////////////////////////////////////
  // //////////// PROJECTS SORTER //////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  private static final class Sorter extends ViewerSorter {
    @Override
    public int compare(Viewer viewer, Object a, Object b) {
      // Sorting uses String.compareTo, so it is case-sensitive: "Zeta" sorts before "alpha"
      // because upper-case letters have lower code points.
      String aName = toProjectNode(a).getElement().getName();
      String bName = toProjectNode(b).getElement().getName();
      return aName.compareTo(bName);
    }
  }

  // ///////////////////////////////////////////////////////////////////////
  // //////////// LABEL PROVIDER ///////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  static final class LabelProvider extends DecoratingLabelProvider {

    /**
     * Uses the standard workbench labels and icons, wrapped by the workbench decorator manager, so
     * a running workbench is needed.
     */
    public LabelProvider(ContentProvider contentProvider) {
      super(new WorkbenchLabelProvider(),
          PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
      this.contentProvider = contentProvider;
      this.listenerToAdapterMap = new HashMap<ILabelProviderListener, ILabelProviderListener>();
    }

    private final ContentProvider contentProvider;
    /**
     * Maps each caller's listener to the adapter that was actually registered, so removeListener
     * can find the adapter.
     */
    private final Map<ILabelProviderListener, ILabelProviderListener> listenerToAdapterMap;

    public ContentProvider getContentProvider() {
      return this.contentProvider;
    }

    @Override
    public void addListener(final ILabelProviderListener listener) {

      // Decorator events name projects or objects that adapt to projects, but the tree holds
      // nodes, so each element is mapped to all of its project's nodes. Elements that do not
      // resolve to a project are dropped. A null element array means every label changed and is
      // passed on unchanged.
      final ILabelProviderListener adapter = new ILabelProviderListener() {

        public void labelProviderChanged(LabelProviderChangedEvent event) {
          Object[] elements = event.getElements();

          if (elements == null) {
            listener.labelProviderChanged(event);
            return;
          }

          List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();

          for (Object element : event.getElements()) {

            IProject pj = null;

            if (element instanceof IProject) {
              pj = (IProject) element;
            } else if (element instanceof IAdaptable) {
              pj = ((IAdaptable) element).getAdapter(IProject.class);
            }

            if (pj != null) {
              nodes.addAll(getContentProvider().getNodesForProject(pj));
            }
          }

          // Keeps the original source and carries the nodes in place of the projects.
          LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent((IBaseLabelProvider)
              event.getSource(), nodes.toArray());

          listener.labelProviderChanged(newEvent);
        }
      };

      super.addListener(adapter);
      this.listenerToAdapterMap.put(listener, adapter);
    }

      @Override
      public void removeListener(ILabelProviderListener listener)
      {
        // Unregisters the adapter recorded for this listener and forgets the mapping.
        super.removeListener(this.listenerToAdapterMap.remove(listener));
      }

      @Override
      public Image getImage(Object element)
      {
        // Each label query unwraps a node to its project, so the workbench provider and the
        // decorators see the same objects they see elsewhere in the workbench.
        return super.getImage(adapt(element));
      }

      @Override
      public String getText(Object element)
      {
        return super.getText(adapt(element));
      }

      @Override
      public boolean isLabelProperty(Object element, String property)
      {
        return super.isLabelProperty(adapt(element), property);
      }

      @Override
      public void updateLabel(ViewerLabel settings, Object element)
      {
        super.updateLabel(settings, adapt(element));
      }

      @Override
      public Color getBackground(Object element)
      {
        return super.getBackground(adapt(element));
      }

      @Override
      public Font getFont(Object element)
      {
        return super.getFont(adapt(element));
      }

      @Override
      public Color getForeground(Object element)
      {
        return super.getForeground(adapt(element));
      }

      @Override
      public void updateLabel(ViewerLabel settings, TreePath elementPath)
      {
        // Each segment of the path is unwrapped, so the decorating provider receives a path made
        // of projects rather than nodes.
        Object[] newSegments = new Object[elementPath.getSegmentCount()];

        for (int i = 0, n = elementPath.getSegmentCount(); i < n; ++i)
        {
          newSegments[i] = adapt(elementPath.getSegment(i));
        }

        super.updateLabel(settings, new TreePath(newSegments));
      }

      @SuppressWarnings("synthetic-access")
      private static IProject adapt(Object obj)
      {
        // Projects pass through unchanged; any other object must be a node, or the cast fails.
        if (obj instanceof IProject)
        {
          return (IProject) obj;
        }

        return toProjectNode(obj).getElement();
      }

    }

  // ///////////////////////////////////////////////////////////////////////
  // //////////// INSTANCE VARIABLES ///////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  private final ContentProvider contentProvider;
  /**
   * Its elements are always nodes produced by contentProvider.
   */
  private final CheckboxTreeViewer projectsTree;
  private final Button selectAllButton, deselectAllButton;
  private final Button showReferencesCheckbox;

  /**
   * Notified by notifySelectedProjectsListeners after each change made by the user.
   */
  private final Set<IListener> listeners = new HashSet<IListener>();

  // ///////////////////////////////////////////////////////////////////////
  // //////////// VISIBLE STRINGS //////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  private static final class Resources extends NLS {

    static {
      // NLS fills the public static String fields below, by field name, from the message bundle
      // named after the panel class.
      initializeMessages(ProjectsSelectionPanel.class.getName(), Resources.class);
    }

    public static String selectAllLabel;
    public static String deselectAllLabel;
    public static String showReferencesCheckboxLabel;
    public static String circularReferencesMessage;
  }

  // ///////////////////////////////////////////////////////////////////////
  // //////////// LISTENER ////////////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  public interface IListener {
    /**
     * Takes no arguments; listeners call getSelectedProjects() to read the new set of checked
     * projects.
     */
    public void handleEvent();
  }
}
