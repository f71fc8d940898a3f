package oracle.eclipse.tools.common.ui.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The expression builder dialog.
 */
public class ExpressionBuilderDialog extends TitleAreaDialog {

	/**
	 * Supported operators
	 */
	private enum Operator {

		/**
		 * Each symbol is padded with spaces so an inserted operator stays apart from the operands
		 * on either side; the unary NOT is padded too.
		 */
		AND(" && ", Messages.AndDescription), //$NON-NLS-1$
		OR(" || ", Messages.OrDescription), //$NON-NLS-1$
		GREATER(" > ", Messages.GreaterDescription), //$NON-NLS-1$
		LESS(" < ", Messages.LessDescription), //$NON-NLS-1$
		GREATER_OR_EQUALS(" >= ", Messages.GreaterOrEqualDescription), //$NON-NLS-1$
		LESS_OR_EQUAL(" <= ", Messages.LessOrEqualDescription), //$NON-NLS-1$
		EQUALS(" == ", Messages.EqualsDescription), //$NON-NLS-1$
		NOT_EQUALS(" != ", Messages.NotEqualsDescription), //$NON-NLS-1$
		NOT(" ! ", Messages.NotDescription), //$NON-NLS-1$
		PLUS(" + ", Messages.PlusDescription), //$NON-NLS-1$
		MINUS(" - ", Messages.MinusDescription), //$NON-NLS-1$
		MULTIPLY(" * ", Messages.MultiplyDescription), //$NON-NLS-1$
		DIVIDE(" / ", Messages.DivideDescription), //$NON-NLS-1$
		MODULO(" % ", Messages.ModuloDescription); //$NON-NLS-1$

		private final String symbol;

		private final String description;

		Operator(String symbol_, String description_) {
			symbol = symbol_;
			description = description_;
		}

		/**
		 * @return the symbol
		 */
		public String getSymbol() {
			return symbol;
		}

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}
	}

	/**
	 * NLS support for the dialog.
	 */
	private static class Messages extends NLS {

		public static String AndDescription;

		public static String OrDescription;

		public static String LessDescription;

		public static String GreaterDescription;

		public static String LessOrEqualDescription;

		public static String GreaterOrEqualDescription;

		public static String EqualsDescription;

		public static String NotEqualsDescription;

		public static String NotDescription;

		public static String PlusDescription;

		public static String MinusDescription;

		public static String MultiplyDescription;

		public static String DivideDescription;

		public static String ModuloDescription;

		public static String expressionBuilderTitle;

		public static String expressionBuilderDescription;

		public static String expressionBuilderMessage;

		public static String expressionLabel;

		public static String variablesLabel;

		public static String operatorsLabel;

		static {
			// initialize resource bundle
			NLS.initializeMessages(ExpressionBuilderDialog.class
					.getName(), Messages.class);
		}
	}

	/**
	 * Pattern filter that records the parent links seen while filtering, so that parent matching
	 * stops searching more than getMaxDepth() levels below a root.
	 */
	private static class MaxDepthPatternFilter extends PatternFilter {

		private int maxDepth = 20;

		private Map<Object, Set<Object>> childParentsMap;

		public int getMaxDepth() {
			return maxDepth;
		}

		/**
		 * Root elements arrive with a null parent and are never recorded, so they have no entry
		 * and count as depth 0. An element reached through several parents keeps all of them.
		 */
		private void cacheElementPath(Object parent, Object element) {
			if (parent == null || element == null) {
				return;
			}
			if (childParentsMap == null) {
				childParentsMap = new HashMap<>();
			}
			Set<Object> parents = childParentsMap.get(element);
			if (parents == null) {
				parents = new HashSet<>();
				childParentsMap.put(element, parents);
			}

			parents.add(parent);
		}

		/**
		 * Returns the longest recorded parent chain above the element, plus counter. Example: for
		 * root R, child A and grandchild B, the depth of B is 2 and the depth of R is 0.
		 */
		private int computeElementDepth(Object element, int counter) {
			assert (element != null);
			int maxCounter = -1;
			Set<Object> parents = childParentsMap.get(element);
			if (parents == null) {
				return counter;
			}
			for (Object parent : parents) {
				int parentCounter = computeElementDepth(parent, counter + 1);
				if (maxCounter < parentCounter) {
					maxCounter = parentCounter;
				}
			}

			return maxCounter;
		}

		/**
		 * The cached links belong to one filtering pass, so they are dropped whenever the pattern
		 * changes and rebuilt by the next pass.
		 */
		@Override
		public void setPattern(String patternString) {
			if (childParentsMap != null) {
				childParentsMap.clear();
				childParentsMap = null;
			}
			super.setPattern(patternString);
		}

		@Override
		public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
			// Records the parent of every element before delegating, so depths are known when
			// isParentMatch is asked about these elements.
			if (elements != null && elements.length != 0) {
				for (Object element : elements) {
					cacheElementPath(parent, element);
				}
			}
			return super.filter(viewer,
					parent,
					elements);
		}

		/**
		 * Past the depth limit an element never counts as a parent match, which stops the search
		 * into its children. A leaf also returns false here. The children are recorded before
		 * super.isParentMatch searches them, so their own depth check sees this element as their
		 * parent.
		 */
		@Override
		protected boolean isParentMatch(Viewer viewer, Object element) {
			// Check if we are going too deep
			if (computeElementDepth(element, 0) >= getMaxDepth()) {
				return false;
			}
			Object[] children = ((ITreeContentProvider) ((AbstractTreeViewer) viewer).getContentProvider())
					.getChildren(element);
			if (children != null && children.length != 0) {
				for (Object child : children) {
					cacheElementPath(element, child);
				}
				return super.isParentMatch(viewer, element);
			}

			return false;
		}
	}

	private static final GridDataFactory GDF_GRAB_HORIZONTAL = GridDataFactory
			.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false);

	private static final GridDataFactory GDF_GRAB_VERTICAL = GridDataFactory
			.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(false, true);

	private static final GridDataFactory GDF_GRAB_ALL = GridDataFactory
			.fillDefaults().grab(true, true);

	/**
	 * The minimum height of the dialog
	 */
	private static final int MIN_HEIGHT = 400;

	/**
	 * The minimum width of the dialog
	 */
	private static final int MIN_WIDTH = 400;

	/**
	 * The text field for the EL expression
	 */
	private Text elText;

	/**
	 * The current el expression
	 */
	private String currentTextValue;

	/**
	 * The dialog initialization data
	 */
	private InitializationData initializationData;

	/**
	 * The cast holds because the factory has just set a GridData on the control.
	 */
	private static GridData applyGrabHorizontallyGridData(Control control) {
		GDF_GRAB_HORIZONTAL.applyTo(control);
		return (GridData) control.getLayoutData();
	}

	private static GridData applyGrabVerticalGridData(Control control) {
		GDF_GRAB_VERTICAL.applyTo(control);
		return (GridData) control.getLayoutData();
	}

	private static GridData applyGrabAllGridData(Control control) {
		GDF_GRAB_ALL.applyTo(control);
		return (GridData) control.getLayoutData();
	}

	/**
	 * Defines the initialization data for the dialog.
	 */
	public static class InitializationData {

		/**
		 * The content provider used to obtain the tree structure.
		 */
		private ITreeContentProvider treeContentProvider;

		/**
		 * The label provider used to describe the tree elements.
		 */
		private ILabelProvider labelProvider;

		/**
		 * The EL generator.
		 */
		private IELGenerator elGenerator;

		/**
		 * The tree-view wide input to provide to the content provider.
		 */
		private Object input;

		/**
		 * A list of viewer filters to use.
		 */
		private List<ViewerFilter> filters;

		/**
		 * A viewer comparator to use or {@code null} if no comparator is
		 * required.
		 */
		private ViewerComparator comparator;

		/**
		 * The action provider to use for the context menu.
		 */
		private IActionProvider actionProvider;

		/**
		 * The initial EL expression value.
		 */
		private String initialTextValue;

		/**
		 * Select the current value on open.
		 */
		private boolean selectExpressionTextOnOpen;

		/**
		 * The filter list always exists, so createDialogArea can iterate it without a null check.
		 */
		public InitializationData() {
			filters = new ArrayList<>();
		}

		/**
		 * Disposes all of the data.
		 */
		void dispose() {
			// Releases the caller-supplied providers, generator and input once the dialog closes.
			treeContentProvider = null;
			labelProvider = null;
			elGenerator = null;
			input = null;

		}

		/**
		 * Validates the data.
		 */
		final void validate() {
			// Fails with IllegalArgumentException on the first required piece that is missing.
			// After this returns, initialTextValue is never null, which createDialogArea and
			// handleEnablement rely on.
			if (treeContentProvider == null) {
				throw new IllegalArgumentException(
						"The tree content provider is not set."); //$NON-NLS-1$
			}
			if (labelProvider == null) {
				throw new IllegalArgumentException(
						"The label provider is not set."); //$NON-NLS-1$
			}
			if (elGenerator == null) {
				throw new IllegalArgumentException(
						"The el generator is not set."); //$NON-NLS-1$
			}
			if (input == null) {
				throw new IllegalArgumentException("The input is not set."); //$NON-NLS-1$
			}
			// Make sure we have an initial text value
			if (initialTextValue == null) {
				initialTextValue = ""; //$NON-NLS-1$ 
			}
			else {
				// Replace tabs new lines and carriage returns
				initialTextValue = sanitize(initialTextValue);
			}
		}

		/**
		 * Sets the {@link #treeContentProvider}.
		 * 
		 * @param treeContentProvider
		 *            the tree content provider to use.
		 * @see #treeContentProvider
		 */
		final public void setTreeContentProvider(
				ITreeContentProvider treeContentProvider) {
			this.treeContentProvider = treeContentProvider;
		}

		/**
		 * Sets the {@link #labelProvider}.
		 * 
		 * @param labelProvider
		 *            the label provider to use.
		 */
		final public void setLabelProvider(ILabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}

		/**
		 * Sets the {@link #elGenerator}.
		 * 
		 * @param elGenerator
		 *            the el generator to use.
		 */
		final public void setElGenerator(IELGenerator elGenerator) {
			this.elGenerator = elGenerator;
		}

		/**
		 * Sets the {@link #input}.
		 * 
		 * @param input
		 *            the input to set.
		 * @see #input
		 */
		final public void setInput(Object input) {
			this.input = input;
		}

		/**
		 * Sets the initial text value
		 * 
		 * @param initialTextValue
		 *            -the EL expression to start with.
		 * 
		 */
		public void setInitialTextValue(String initialTextValue) {
			// Null becomes the empty string, so later calls to length() and equals() always have a
			// value.
			this.initialTextValue = initialTextValue != null ? sanitize(initialTextValue)
					: ""; //$NON-NLS-1$
		}

		/**
		 * Changes the select on open state of the value text
		 * 
		 * @param selectExpressionTextOnOpen
		 *            -if {@code true} the text is selected upon opening the
		 *            dialog, otherwise, the cursor is placed at the end of the
		 *            text.
		 * 
		 */
		public void setSelectExpressionTextOnOpen(
				boolean selectExpressionTextOnOpen) {
			this.selectExpressionTextOnOpen = selectExpressionTextOnOpen;
		}

		/**
		 * Adds the given filters to the {@link #filters} used in the tree
		 * viewer. {@code null} entries are ignored.
		 * 
		 * @param filters
		 *            to use.
		 * @see #filters
		 */
		public void setFilters(List<ViewerFilter> filters) {
			if (filters != null) {
				for (ViewerFilter filter : filters) {
					if (filter != null) {
						this.filters.add(filter);
					}
				}
			}
		}

		/**
		 * Sets the {@link #comparator} to be used in the tree viewer.
		 * 
		 * @param comparator
		 *            to use.
		 * @see #comparator
		 */
		public void setComparator(ViewerComparator comparator) {
			this.comparator = comparator;
		}

		/**
		 * Sets the {@link #actionProvider} to use for creating actions for this
		 * dialog.
		 * 
		 * @param actionProvider
		 *            to use.
		 * @see #actionProvider
		 */
		public void setActionProvider(IActionProvider actionProvider) {
			this.actionProvider = actionProvider;
		}

		/**
		 * Turns each tab, newline and carriage return into a space, then makes one pass over
		 * double spaces. Example: "a\t\tb" becomes "a  b" and then "a b". The pass does not
		 * repeat, so four spaces become two.
		 */
		private String sanitize(String text) {
			return (text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ')
					.replace("  ", " ")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The expression generator. This generator is used to generate the string
	 * representation, of the EL expression corresponding to the selected path.
	 */
	public interface IELGenerator {

		/**
		 * Converts the given path into a EL expression.
		 * 
		 * @param path
		 *            to "simplify".
		 * @return The EL expression for the given path or {@code null} if cannot
		 *         be determined.
		 */
		String generateEL(Object[] path);
	}

	/**
	 * The action provider to populate the context menu for a given selection.
	 */
	public interface IActionProvider {

		/**
		 * Retrieves the actions to populate the context menu.
		 * 
		 * @param paths
		 *            that are selected.
		 * @param treeViewer
		 *            to use.
		 * @return the set of IAction instances to display in the context menu.
		 */
		List<IAction> getActions(TreePath[] paths, TreeViewer treeViewer);
	}

	@Override
	public boolean close() {
		// The references are released before the shell closes. currentTextValue is kept, so
		// getELExpression still works after close.
		dispose();
		return super.close();
	}

	private void dispose() {
		if (initializationData != null) {
			initializationData.dispose();
			initializationData = null;
		}
		elText = null;
	}

	/**
	 * Creates an instance for the dialog.
	 * 
	 * @param parentShell
	 *            for the dialog.
	 * @param expressionBuilderData
	 *            used for the dialog.
	 */
	public ExpressionBuilderDialog(Shell parentShell,
			InitializationData expressionBuilderData) {
		super(parentShell);
		// With assertions off, a null argument fails with a NullPointerException at validate().
		setShellStyle(SWT.WRAP | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
				| SWT.RESIZE | SWT.MAX | getDefaultOrientation());
		// Validate the given data before continuing
		assert (expressionBuilderData != null);
		// Validating here makes incomplete data fail when the dialog is built, not later while its
		// controls are created.
		expressionBuilderData.validate();
		initializationData = expressionBuilderData;
	}

	/**
	 * The resulting EL expression from the builder.
	 * 
	 * @return the EL expression or {@code null} if cancelled.
	 */
	public String getELExpression() {
		return currentTextValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite dialogContent = (Composite) super.createDialogArea(parent);

		Composite outerComposite = new Composite(dialogContent, SWT.NONE);
		applyGrabAllGridData(outerComposite);
		GridLayoutFactory.swtDefaults().applyTo(outerComposite);

		// Create a sash for the top to separate the el text field
		// from the pane containing the variables and the operators
		SashForm sash1 = new SashForm(outerComposite, SWT.VERTICAL | SWT.SMOOTH);
		applyGrabAllGridData(sash1);
		GridLayoutFactory.fillDefaults().applyTo(sash1);

		Composite contentsComposite = new Composite(sash1, SWT.NONE);
		applyGrabAllGridData(contentsComposite);
		GridLayoutFactory.swtDefaults().applyTo(contentsComposite);
		Label elLabel = new Label(contentsComposite, SWT.NONE);
		elLabel.setText(Messages.expressionLabel);
		applyGrabHorizontallyGridData(elLabel);

		// el Text
		elText = new Text(contentsComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		applyGrabAllGridData(elText);
		elText.setText(initializationData.initialTextValue);
		// When selectExpressionTextOnOpen is set, the whole text is selected (0 to length).
		// Otherwise the caret goes to the end (length to length).
		elText.setSelection((initializationData.selectExpressionTextOnOpen) ? 0
				: initializationData.initialTextValue.length(),
				initializationData.initialTextValue.length());
		elText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Only Ctrl+Enter with no other modifier acts as OK. It notifies the OK button's
				// listeners, so it takes the same path as a click. Any other key release rechecks
				// the OK enablement.
				if (e.keyCode == '\r' && e.stateMask == SWT.CTRL) {
					// Fire the event as if it was pressed on the OK button
					getButton(OK).notifyListeners(SWT.Selection, new Event());
					e.doit = false;
				}
				else {
					handleEnablement();
				}
			}
		});

		Composite composite = new Composite(sash1, SWT.NONE);
		applyGrabAllGridData(composite);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(composite);
		SashForm sash2 = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		applyGrabAllGridData(sash2);
		GridLayoutFactory.fillDefaults().applyTo(sash2);
		// Create the left side with the tree
		Composite treeComposite = new Composite(sash2, SWT.NONE);
		applyGrabAllGridData(treeComposite);
		GridLayoutFactory.fillDefaults().applyTo(treeComposite);

		// Variables
		Label treeLabel = new Label(treeComposite, SWT.NONE);
		treeLabel.setText(Messages.variablesLabel);
		applyGrabHorizontallyGridData(treeLabel);

		// SWT.SINGLE keeps the selection to one path, which is what getSelectionPath accepts.
		final FilteredTree filteredTree = new FilteredTree(treeComposite, SWT.SINGLE
				| SWT.BORDER, new MaxDepthPatternFilter(),
				true);
		TreeViewer treeViewer = filteredTree.getViewer();
		applyGrabAllGridData(treeViewer.getControl());
		// Set the parameters
		treeViewer.setAutoExpandLevel(2);
		treeViewer.setLabelProvider(initializationData.labelProvider);
		treeViewer.setContentProvider(initializationData.treeContentProvider);

		if (initializationData.filters.size() > 0) {
			for (ViewerFilter filter : initializationData.filters) {
				treeViewer.addFilter(filter);
			}
		}
		if (initializationData.comparator != null) {
			treeViewer.setComparator(initializationData.comparator);
		}

		if (initializationData.actionProvider != null) {
			MenuManager menuMgr = new MenuManager();
			Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
			// Because setRemoveAllWhenShown is true, the menu is emptied and refilled from the
			// action provider each time it opens. An empty selection gives an empty menu.
			menuMgr.addMenuListener(new IMenuListener() {

				public void menuAboutToShow(IMenuManager manager) {
					if (treeViewer.getSelection() instanceof ITreeSelection) {
						ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
						if (selection.isEmpty()) {
							return;
						}

						for (IAction action : initializationData.actionProvider.getActions(selection.getPaths(),
								treeViewer)) {
							menuMgr.add(action);
						}
					}
				}
			});
			menuMgr.setRemoveAllWhenShown(true);
			treeViewer.getControl().setMenu(menu);
		}

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				// The generator receives the full path from the top-level element down to the
				// clicked one. When it returns null, nothing is inserted.
				Object[] objects = getSelectionPath(event.getSelection());
				if (objects != null) {
					// Generate the el expression for the selected value
					String elString = initializationData.elGenerator.generateEL(objects);
					if (elString != null) {
						handleText(elString);
					}
				}
			}
		});
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		// Set the input
		treeViewer.setInput(initializationData.input);

		// The right part with
		// the list of operations
		Composite operatorsComposite = new Composite(sash2, SWT.NONE);
		applyGrabVerticalGridData(operatorsComposite);
		GridLayoutFactory.fillDefaults().applyTo(operatorsComposite);

		// Label
		Label operatorsLabel = new Label(operatorsComposite, SWT.NONE);
		operatorsLabel.setText(Messages.operatorsLabel);
		applyGrabHorizontallyGridData(operatorsLabel);

		final TableViewer operatorsViewer = new TableViewer(operatorsComposite,
				SWT.BORDER);
		applyGrabAllGridData(operatorsViewer.getControl());
		// Set the labels
		operatorsViewer.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((Operator) element).getSymbol();
			}

			@Override
			public String getToolTipText(Object element) {
				return ((Operator) element).getDescription();
			}
		});
		operatorsViewer.setContentProvider(new ArrayContentProvider());
		operatorsViewer.setInput(Operator.values());

		operatorsViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The operator table's selection is always structured, since its content is the
				// Operator array.
				StructuredSelection sel = (StructuredSelection) event.getSelection();

				if (sel != null && sel.getFirstElement() instanceof Operator) {
					String selectedOperator = ((Operator) sel.getFirstElement()).getSymbol();
					handleText(selectedOperator);
				}
			}
		});
		ColumnViewerToolTipSupport.enableFor(operatorsViewer);

		// The expression field gets a quarter of the height. The variable tree gets 85 percent of
		// the width and the operators the rest.
		sash1.setWeights(new int[] {25, 75});
		sash2.setWeights(new int[] {85, 15});

		setTitle(Messages.expressionBuilderDescription);
		setMessage(Messages.expressionBuilderMessage);
		return dialogContent;
	}

	/**
	 * Returns the segments of the selected tree path, top-level element first. It returns null
	 * unless exactly one non-empty path is selected.
	 */
	private Object[] getSelectionPath(ISelection selection) {
		Object[] path = null;
		if (selection != null && selection instanceof ITreeSelection) {
			ITreeSelection treeSelection = (ITreeSelection) selection;
			TreePath[] paths = treeSelection.getPaths();
			if (paths != null && paths.length == 1 && paths[0].getSegmentCount() > 0) {
				path = new Object[paths[0].getSegmentCount()];

				for (int i = 0; i < path.length; i++) {
					path[i] = paths[0].getSegment(i);
				}
			}
		}
		return path;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button only exists after the superclass has created the buttons, so enablement
		// can only be set after this call.
		super.createButtonsForButtonBar(parent);
		handleEnablement();
	}

	/**
	 * Enables or disables the OK (insert) button, depending on whether the
	 * el expression is changed
	 */
	private void handleEnablement() {
		// OK stays disabled while the trimmed text equals the sanitized initial value, which means
		// an unchanged expression cannot be confirmed.
		getButton(OK).setEnabled(
				!elText.getText().trim().equals(initializationData.initialTextValue));

	}

	@SuppressWarnings({"synthetic-access"})
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.expressionBuilderTitle);

		// Open the dialog centered on the shell's monitor
		Point size = new Point(700, 580);

		newShell.setSize(size);
		Monitor monitor = newShell.getMonitor();
		Rectangle bounds = monitor.getBounds();

		// Centers the shell on its monitor. Example: on a 1920-pixel-wide monitor at x 0, the
		// shell goes to x = (1920 - 700) / 2 = 610.
		int x = bounds.x + ((bounds.width - size.x) / 2);
		int y = bounds.y + ((bounds.height - size.y) / 2);

		newShell.setLocation(x, y);

		newShell.addControlListener(new ControlListener() {

			// Keeps the shell at least MIN_WIDTH by MIN_HEIGHT. The setBounds call fires this
			// handler again, but the second pass changes nothing.
			public void controlResized(ControlEvent e) {
				Rectangle bounds = getShell().getBounds();
				int width = bounds.width < MIN_WIDTH ? MIN_WIDTH : bounds.width;
				int height = bounds.height < MIN_HEIGHT ? MIN_HEIGHT : bounds.height;
				getShell().setBounds(bounds.x, bounds.y, width, height);
			}

			public void controlMoved(ControlEvent e) {
				// No-op
			}
		});
	}

	@Override
	protected void okPressed() {
		// Set the currentTextValue to the el text
		// field
		currentTextValue = ((elText != null && !elText.isDisposed()) ? initializationData.sanitize(elText.getText()
				.trim()) : null);
		super.okPressed();
	}

	/**
	 * Replaces the current selection with the text, or inserts it at the caret, then leaves the
	 * caret just after it. Example: in "a b" with characters 2 to 3 selected, inserting " && "
	 * gives "a  && " with the caret at 6.
	 */
	private void handleText(String textToAdd) {
		// Insert the text at the current position
		String currentText = elText.getText();
		Point selectedText = elText.getSelection();
		int cursorPosition = elText.getCaretPosition();
		if (selectedText != null) {
			// Handling replacement text
			currentText = currentText.substring(0, selectedText.x) + textToAdd
					+ currentText.substring(selectedText.y);
			cursorPosition = selectedText.x + textToAdd.length();
		}
		else {
			currentText = currentText.substring(0, cursorPosition) + textToAdd
					+ currentText.substring(cursorPosition);

			cursorPosition += textToAdd.length();
		}
		// Add the text
		elText.setText(currentText);
		// Set the cursor at the end of the
		// inserted text
		elText.setSelection(cursorPosition, cursorPosition);
		// Set the focus at the final
		// position
		elText.setFocus();
		// Handle OK button enablement
		handleEnablement();

	}
}
