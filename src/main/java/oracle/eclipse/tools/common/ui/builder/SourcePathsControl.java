/*
 * Keeps a working copy of a builder's source entries in _entries, which is also the table's input,
 * so every edit changes the list and then refreshes the table. Each edit goes through
 * entriesChanged, which redraws, selects the touched entry, enables the buttons for the new
 * selection and sends findMostSevereStatus to the listener. The output folder row is built only
 * when the constructor gets enableOutputs, and typing in it revalidates too. Callers fill the
 * control with init and read the result back with getRawClassPath and getOutputLocation.
 */
package oracle.eclipse.tools.common.ui.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.common.ui.util.SwtUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Edits the ordered list of source folders of a builder and, optionally, its
 * output folder. Every change is validated and reported to the status listener
 * under {@link BuilderPathPropertyPage#SOURCE_PATHS}.
 */
public class SourcePathsControl extends Composite {

    private final IProject _project;
    private final IStatusListener _statusListener;
    /**
     * Ordered source entries, and the table's input; the table shows changes only after
     * _viewer.refresh().
     */
    private final List<IClasspathEntry> _entries = new ArrayList<IClasspathEntry>();

    private final TableViewer _viewer;
    private final Button _removeButton;
    private final Button _upButton;
    private final Button _downButton;
    /**
     * Stays null unless the constructor was given enableOutputs.
     */
    private Text _outputText;

    public SourcePathsControl(IJavaProject javaProject,
                              IStatusListener statusListener,
                              Composite parent,
                              boolean enableOutputs) {
        super(parent, SWT.NONE);
        _project = javaProject.getProject();
        _statusListener = statusListener;
        setLayout(SwtUtil.glayout(2, 0, 0));
        setLayoutData(SwtUtil.gdfill());

        Label srcLabel = new Label(this, SWT.NONE);
        srcLabel.setText(BuilderUiResources.srcRoot);
        srcLabel.setLayoutData(SwtUtil.gdhfill());
        // Empty filler for the second column of the two-column grid, so the table starts on a new
        // row with the buttons beside it.
        new Label(this, SWT.NONE);

        _viewer = new TableViewer(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        _viewer.getTable().setLayoutData(SwtUtil.gdwhint(SwtUtil.gdhhint(SwtUtil.gdfill(), 150), 300));
        _viewer.setContentProvider(ArrayContentProvider.getInstance());
        _viewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                // makeRelative drops the leading slash, so the full path "/proj/src" shows as
                // "proj/src".
                return ((IClasspathEntry) element).getPath().makeRelative().toString();
            }

            @Override
            public Image getImage(Object element) {
                return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
            }
        });
        _viewer.setInput(_entries);
        _viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(SwtUtil.glayout(1, 0, 0));
        buttons.setLayoutData(SwtUtil.valign(SwtUtil.gd(), SWT.TOP));

        createButton(buttons, BuilderUiResources.setSrcRoot).addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                IPath path = chooseFolder(_project);
                if (path != null) {
                    IClasspathEntry entry = JavaCore.newSourceEntry(path);
                    // An entry equal to one in the list is not added again, but entriesChanged
                    // still selects it and revalidates.
                    if (!_entries.contains(entry)) {
                        _entries.add(entry);
                    }
                    entriesChanged(entry);
                }
            }
        });
        _removeButton = createButton(buttons, NewWizardMessages.SourceContainerWorkbookPage_folders_remove_button);
        _removeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only reachable with a selection, since updateButtons disables this button when
                // getSelectedIndex is -1.
                _entries.remove(getSelectedIndex());
                entriesChanged(null);
            }
        });
        _upButton = createButton(buttons, NewWizardMessages.BuildPathsBlock_classpath_up_button);
        _upButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                move(-1);
            }
        });
        _downButton = createButton(buttons, NewWizardMessages.BuildPathsBlock_classpath_down_button);
        _downButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                move(1);
            }
        });

        if (enableOutputs) {
            Label outputLabel = new Label(this, SWT.NONE);
            outputLabel.setText(BuilderUiResources.outputRoot);
            outputLabel.setLayoutData(SwtUtil.gdhfill());
            // Filler again, so the output text starts a row and its button sits in the second
            // column.
            new Label(this, SWT.NONE);

            _outputText = new Text(this, SWT.SINGLE | SWT.BORDER);
            _outputText.setLayoutData(SwtUtil.gdwhint(SwtUtil.gdhfill(), 300));
            _outputText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    validate();
                }
            });
            createButton(this, BuilderUiResources.setOutputRoot).addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The text is read as a workspace path; if it names no existing container,
                    // chooseFolder starts from the project. Setting the text fires the modify
                    // listener, which revalidates.
                    IPath path = chooseFolder(ResourcesPlugin.getWorkspace().getRoot()
                            .findMember(_outputText.getText()));
                    if (path != null) {
                        _outputText.setText(path.toString());
                    }
                }
            });
        }
        updateButtons();
    }

    /**
     * Shows the given output folder and source entries.
     */
    public void init(IPath defaultOutput, IClasspathEntry[] entries) {
        // Copies the given entries, so later edits in the control leave the caller's array
        // unchanged.
        _entries.clear();
        _entries.addAll(Arrays.asList(entries));
        if (_outputText != null) {
            _outputText.setText(defaultOutput.toString());
        }
        // Passing null refreshes and validates without selecting any entry.
        entriesChanged(null);
    }

    public IClasspathEntry[] getRawClassPath() {
        return _entries.toArray(new IClasspathEntry[_entries.size()]);
    }

    /**
     * @return the full path of the output folder as entered
     */
    public String getOutputLocation() {
        return _outputText.getText();
    }

    /**
     * Revalidates the paths, e.g. after folders were created or deleted.
     */
    public void refresh() {
        _viewer.refresh();
        validate();
    }

    /**
     * @return the first error found in the source paths and the output
     *         folder, or an OK status
     */
    public IStatus findMostSevereStatus() {
        // An empty list is an error before any path is checked.
        if (_entries.isEmpty()) {
            return error(BuilderUiResources.noSrcPaths);
        }
        List<IPath> paths = new ArrayList<IPath>();
        for (IClasspathEntry entry : _entries) {
            paths.add(entry.getPath());
        }
        // Source paths come first and the output folder last, so the error reported is for the
        // first bad source path if there is one.
        if (_outputText != null) {
            paths.add(new Path(_outputText.getText()));
        }
        for (IPath path : paths) {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
            // A path fails if it names nothing, names a file, or names a container in another
            // project; for example, with project "p", the entry "/q/src" gives "q/src: " followed
            // by the pathNotInProject text.
            if (!(resource instanceof IContainer) || !_project.equals(resource.getProject())) {
                return error(path.makeRelative() + ": " + BuilderUiResources.pathNotInProject);
            }
        }
        return new Status(IStatus.OK, "oracle.eclipse.tools.common.ui", "");
    }

    private static IStatus error(String message) {
        return new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", message);
    }

    private void validate() {
        _statusListener.statusChanged(BuilderPathPropertyPage.SOURCE_PATHS, findMostSevereStatus());
    }

    private Button createButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(SwtUtil.gdhfill());
        return button;
    }

    /**
     * Lets the user choose a folder, starting from the given one.
     * 
     * @return the full path of the chosen folder or null
     */
    private IPath chooseFolder(IResource initial) {
        // A null or non-container start, such as an output text naming nothing, falls back to the
        // project.
        ContainerSelectionDialog dialog =
                new ContainerSelectionDialog(getShell(), initial instanceof IContainer ? (IContainer) initial
                        : _project, false, null);
        if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
            // The dialog's results are the full workspace paths of the chosen containers; only the
            // first is used.
            return (IPath) dialog.getResult()[0];
        }
        return null;
    }

    private int getSelectedIndex() {
        // With nothing selected getFirstElement is null, and indexOf gives -1.
        return _entries.indexOf(((IStructuredSelection) _viewer.getSelection()).getFirstElement());
    }

    /**
     * The offset must keep the index in range; updateButtons enables up only for index > 0 and
     * down only below the last index. For index 1 and offset -1, entries 1 and 0 swap and the
     * moved entry, now at 0, stays selected.
     */
    private void move(int offset) {
        int index = getSelectedIndex();
        Collections.swap(_entries, index, index + offset);
        entriesChanged(_entries.get(index + offset));
    }

    /**
     * Shows the changed list, selecting the given entry, and revalidates.
     */
    private void entriesChanged(IClasspathEntry selected) {
        _viewer.refresh();
        if (selected != null) {
            _viewer.setSelection(new StructuredSelection(selected), true);
        }
        updateButtons();
        validate();
    }

    private void updateButtons() {
        int index = getSelectedIndex();
        _removeButton.setEnabled(index >= 0);
        _upButton.setEnabled(index > 0);
        // For three entries with index 2 selected: remove and up are on, down is off.
        _downButton.setEnabled(index >= 0 && index < _entries.size() - 1);
    }
}
