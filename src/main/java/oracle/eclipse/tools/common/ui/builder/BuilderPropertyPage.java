/*
 * Provides a property page that turns a project builder on or off and applies its settings.
 * createContents shows a plain label for closed or non-Java projects. For an open Java project it
 * loads the stored prefs into fOldPrefs and builds an enable checkbox, or subclass instructions,
 * above a tab folder that createBuilderControls fills. Control statuses pass through statusChanged
 * into a StatusListener that decides page validity, and the apply button follows
 * compareToOldPrefs. performOk writes the UI into fresh prefs and schedules a workspace job that
 * runs each BuilderEnabler to add, update or remove the builder under the build scheduling rule.
 */
package oracle.eclipse.tools.common.ui.builder;

import oracle.eclipse.tools.common.builder.BuilderEnabler;
import oracle.eclipse.tools.common.builder.BuilderUtils;
import oracle.eclipse.tools.common.builder.IBuilderPrefs;
import oracle.eclipse.tools.common.util.jdt.JavaProjectUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base property page for enabling, disabling and configuring a project
 * builder.
 */
public abstract class BuilderPropertyPage extends PropertyPage implements IStatusListener {

    /**
     * Result codes of compareToOldPrefs; DIFFER_CLEAN_REQ (binary 11) includes the DIFFER_NO_CLEAN
     * bit, so results can be combined with bitwise OR.
     */
    public static final int PREFS_EQUAL = 0;
    public static final int DIFFER_NO_CLEAN = 1;
    public static final int DIFFER_CLEAN_REQ = 3;

    protected abstract String getBuilderId();

    /**
     * Method to get the name used to present the builder in the UI.
     * 
     * @return name
     */
    protected abstract String getBuilderName();

    /**
     * Called in createContents to take the stored settings as fOldPrefs, and again in performOk
     * for the object the UI values are written into before saving.
     */
    protected abstract IBuilderPrefs getPreferences();

    protected Button fEnableDisableButton;
    protected TabFolder fFolder;

    /**
     * Whether the project has the builder, as last read by checkForBuilder or set by performOk
     * after scheduling a job; it keeps its previous value if the check throws.
     */
    protected boolean fHasBuilder;

    private IProject fProject;
    /**
     * The prefs the UI is compared against; set only for open Java projects and replaced by the
     * saved prefs after each applied change.
     */
    protected IBuilderPrefs fOldPrefs;

    protected abstract void createBuilderControls(final TabFolder folder, IBuilderPrefs oldPrefs);

    protected abstract void updateFromUI(IBuilderPrefs newPrefs);

    protected abstract BuilderEnabler[] getBuilderEnablers();

    /**
     * Fixed at construction; the same array goes to every enable and disable job.
     */
    protected final BuilderEnabler[] enablers;
    /**
     * Set by setVisible once the controls reflect the project; after that, later displays keep the
     * user's checkbox state instead of syncing it to the project.
     */
    protected boolean controlsLoaded = false;

    /**
     * Method to determine whether the builder should be enabled/disabled via
     * the checkbox in the Preference pane. Return <code>true</code> if you want
     * to auto-enable/auto-disable the builder, Otherwise get the user to do
     * this via the GUI.
     * 
     * @see BuilderPropertyPage#createBuilderEnableInstructionsControl(Composite)
     */
    public abstract boolean supportBuilderEnableDisable();

    /**
     * If {@link #supportBuilderEnableDisable()} will return <code>false</code>
     * then override this method to create your control with instructions on how
     * the user should manually enable/disable the builder. This method is only
     * called if the builder is being controlled manually i.e.: if
     * {@link #supportBuilderEnableDisable()} returns <code>false</code>. If
     * {@link #supportBuilderEnableDisable()} returns <code>true</code> then
     * this method doesn't affect the process.
     * 
     * @param parent
     */
    public void createBuilderEnableInstructionsControl(Composite parent) {
    }

    /**
     * Must return PREFS_EQUAL, DIFFER_NO_CLEAN or DIFFER_CLEAN_REQ; performOk skips saving on
     * PREFS_EQUAL and cleans only on DIFFER_CLEAN_REQ.
     */
    public abstract int compareToOldPrefs(IBuilderPrefs oldPrefs);


    /**
     * Keeps enableApplyButton from calling compareToOldPrefs while the controls are still being
     * created.
     */
    private boolean contentsCreated = false;
    protected final StatusListener statusListener;

    /**
     * Default constructor.
     *
     */
    public BuilderPropertyPage() {
        statusListener = new StatusListener(this);
        // Runs in the superclass constructor, so a subclass implementation executes before that
        // subclass's own field initialisers and constructor body.
        enablers = getBuilderEnablers();
    }

    protected IJavaProject getJavaProject() {
        // JavaCore.create gives null for a null project, and the path page treats null as "not a
        // Java project".
        return JavaCore.create(getProject());
    }

    /**
     * Creates the UI controls for the PropertyPage
     */
    @Override
    protected Control createContents(final Composite parent) {
        IProject project = getProject();
        Control result;
        if ((project != null) && (project.isOpen())) {
            if (!JavaProjectUtil.isJavaProject(project)) {
                result = createForNonJavaProject(parent);
            } else {
                // Initializes preferences before showing the builder property
                // pages
                fOldPrefs = getPreferences();
                result = createForOpenProject(parent);
            }
        } else {
            result = createForClosedProject(parent);
        }
        // Applies the dialog font to whichever of the three controls was built.
        Dialog.applyDialogFont(result);
        contentsCreated = true;

        return result;
    }

    protected Control createForClosedProject(Composite composite) {
        Label noJavaProjectLabel = new Label(composite, SWT.LEFT);
        noJavaProjectLabel.setText(BuilderUiResources.closedProject);
        return noJavaProjectLabel;
    }

    protected Control createForNonJavaProject(Composite composite) {
        Label noJavaProjectLabel = new Label(composite, SWT.LEFT);
        noJavaProjectLabel.setText(BuilderUiResources.nonJavaProject);
        return noJavaProjectLabel;
    }

    protected Control createForOpenProject(Composite composite) {
        fHasBuilder = false;

        // Must run before the checkbox and folder are created, because both take their initial
        // state from fHasBuilder.
        checkForBuilder();
        Composite builderPropComp = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        builderPropComp.setLayout(layout);

        if (supportBuilderEnableDisable() == true) {
            fEnableDisableButton = new Button(builderPropComp, SWT.CHECK);
            fEnableDisableButton.setText(NLS.bind(BuilderUiResources.enableBuilder, getBuilderName()));
            fEnableDisableButton.setSelection(fHasBuilder);
            fEnableDisableButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        } else {
            createBuilderEnableInstructionsControl(builderPropComp);
        }

        fFolder = new TabFolder(builderPropComp, SWT.LEFT);
        fFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        fFolder.setFont(builderPropComp.getFont());
        // The folder is filled even while it is hidden, so ticking the box only has to show it.
        fFolder.setVisible(fHasBuilder);
        // Delegates down to subclass
        createBuilderControls(fFolder, fOldPrefs);
        // Selects the first tab; for path pages this is the source paths tab, which is created
        // before any subclass tab.
        fFolder.setSelection(0);

        if (fEnableDisableButton != null) {
            fEnableDisableButton.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent event) {
                }

                public void widgetSelected(SelectionEvent event) {
                    // Both branches send an OK status with a null id, so statusChanged
                    // re-evaluates validity for the new selection and refreshes the apply button.
                    if (fEnableDisableButton.getSelection()) {
                        fFolder.setVisible(true);
                        statusChanged(null, Status.OK_STATUS);
                    } else {
                        statusChanged(null, Status.OK_STATUS);
                        fFolder.setVisible(false);
                    }
                }
            });
        }
        return builderPropComp;
    }


    /**
     * A CoreException is logged and fHasBuilder keeps its last value, which is then returned.
     */
    protected boolean checkForBuilder() {
        try {
            fHasBuilder = BuilderUtils.hasBuilder(getProject(), getBuilderId());
        } catch (CoreException ce) {
            LoggingService.logException("oracle.eclipse.tools.common.ui",
                                        ce,
                                        BuilderUiResources.errorCheckingBuilder);
        }
        return fHasBuilder;
    }

    protected boolean isBuilderSelected() {
        // Without a checkbox, the builder counts as selected exactly when the project already has
        // it.
        return fEnableDisableButton != null ? fEnableDisableButton.getSelection() : fHasBuilder;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The builder is re-read from the project each time the page appears, since it may
            // have been added or removed elsewhere.
            checkForBuilder();
            if (fEnableDisableButton != null) {
                if (!controlsLoaded) {
                    // On the first display the checkbox and folder follow the project; on later
                    // displays the folder follows the user's pending checkbox state.
                    fEnableDisableButton.setSelection(fHasBuilder);
                    if (fFolder != null) {
                        fFolder.setVisible(fHasBuilder);
                    }
                } else {
                    if (fFolder != null) {
                        fFolder.setVisible(fEnableDisableButton.getSelection());
                    }
                }
                controlsLoaded = true;
            } else if (fFolder != null) {
                fFolder.setVisible(fHasBuilder);
                if (fHasBuilder) {
                    // With manual enabling, the page counts as loaded only once the builder is
                    // present, so until then the folder keeps following the project.
                    controlsLoaded = true;
                }
            }
        }
        if (fHasBuilder == false) {
            // Sends an OK status through statusChanged so validity and the apply button are
            // recomputed while the project has no builder.
            statusChanged(null, Status.OK_STATUS);
        }
    }

    @Override
    public boolean performOk() {
        // If there are no controls to manipulate, just return OK.
        if (fFolder == null) {
            return true;
        }
        boolean currentHasBuilder = fHasBuilder;

        // If the builder state of the project changed since this page was
        // created, leave the rest to the user.
        if (checkForBuilder() != currentHasBuilder) {
            return true;
        }
        boolean hasBuilder = isBuilderSelected();

        if (hasBuilder) {
            // Save the new preferences and create and kick off our builder
            // manipulation job.
            int result = compareToOldPrefs(fOldPrefs);

            // PREFS_EQUAL means nothing to save, so no job is scheduled and the page closes
            // normally.
            if (result == PREFS_EQUAL) {
                return true;
            }

            IBuilderPrefs newPrefs = getPreferences();
            // Called on the old prefs before updateFromUI and save run on the new ones.
            fOldPrefs.cachePrefs();

            // Updates the new prefs based on UI
            updateFromUI(newPrefs);

            // If save reports failure, the method still returns true, leaves fOldPrefs,
            // fHasBuilder and the apply button as they were, and schedules no job.
            if (newPrefs.save() == false) {
                return true;
            }

            // A clean is requested only when the builder already existed; newly enabling it
            // schedules updates without cleaning, even when the result is DIFFER_CLEAN_REQ.
            boolean requiresClean = fHasBuilder && (result == DIFFER_CLEAN_REQ);

            // create and kick off a job to manipulate the builder
            EnableBuilderJob enableBuilderJob =
                    new EnableBuilderJob(getProject(), getBuilderName(), requiresClean, newPrefs,
                                         fOldPrefs, enablers);
            enableBuilderJob.setUser(true);
            // The workspace build rule keeps this job from running at the same time as a workspace
            // build.
            enableBuilderJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
            enableBuilderJob.schedule();

            // From here on, comparisons run against the prefs just saved, even if the job has not
            // run yet.
            fOldPrefs = newPrefs;
            fHasBuilder = true;
        } else if (fHasBuilder) {
            DisableBuilderJob disableBuilderJob =
                    new DisableBuilderJob(getProject(), getBuilderName(), fOldPrefs, enablers);
            disableBuilderJob.setUser(true);
            disableBuilderJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
            disableBuilderJob.schedule();
            fHasBuilder = false;
        }

        // Disable the apply button after the changes were applied.
        getApplyButton().setEnabled(false);
        return super.performOk();
    }

    /**
     * A job to enable the builder and apply the related properties
     */
    private static final class EnableBuilderJob extends WorkspaceJob {
        private final IProject _project;
        private final String _builderName;
        private final IBuilderPrefs _newPrefs;
        private final IBuilderPrefs _oldPrefs;
        private final BuilderEnabler[] _enablers;
        /**
         * Sets both the total work and whether cleanOldData and clean builds run.
         */
        private final boolean _requiresClean;

        EnableBuilderJob(IProject project,
                         String builderName,
                         boolean requiresClean,
                         IBuilderPrefs newPrefs,
                         IBuilderPrefs oldPrefs,
                         BuilderEnabler[] enablers) {
            super(NLS.bind(BuilderUiResources.addOrUpdateBuilder, builderName));
            _project = project;
            _builderName = builderName;
            _newPrefs = newPrefs;
            _oldPrefs = oldPrefs;
            _enablers = enablers;
            _requiresClean = requiresClean;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            // If the user canceled before our job started, just return
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            try {
                monitor.beginTask(NLS.bind(BuilderUiResources.addOrUpdateBuilder, _builderName),
                                  _requiresClean ? 3 * _enablers.length : _enablers.length);
                try {
                    // Cleans up if doing a full clean
                    if (_requiresClean) {
                        for (BuilderEnabler enabler : _enablers) {
                            // All cleanOldData calls finish before the first updateBuilder call.
                            enabler.cleanOldData(_oldPrefs, new SubProgressMonitor(monitor, 1));
                        }
                    }
                    for (BuilderEnabler enabler : _enablers) {
                        // update the builder with the new prefs
                        enabler.updateBuilder(_project,
                                              _oldPrefs,
                                              _newPrefs,
                                              new SubProgressMonitor(monitor, 1));
                        // The clean build runs inside the loop, so the project is clean-built once
                        // after each enabler's update, not once in total.
                        if (_requiresClean) {
                            // clean build of the project
                            _project.build(IncrementalProjectBuilder.CLEAN_BUILD,
                                           new SubProgressMonitor(monitor, 1));
                        }
                    }

                } catch (CoreException ce) {
                    // A CoreException from any enabler stops the loop; the remaining enablers are
                    // skipped and an error status is returned in its place.
                    String msg =
                            NLS.bind(BuilderUiResources.errorAddingOrUpdatingBuilder, _builderName);
                    return new LoggingService.WlwStatus(IStatus.ERROR,
                                                        "oracle.eclipse.tools.common.ui",
                                                        0,
                                                        msg,
                                                        ce,
                                                        false);
                }

            } finally {
                // Runs on every exit path, including the error return.
                monitor.done();
            }
            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family) {
            // Belonging to the manual build family lets code that waits for or cancels manual
            // builds treat this job as one of them.
            if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
                return true;
            }
            return false;
        }
    }

    /**
     * A job to remove the builder from the project
     */

    private static final class DisableBuilderJob extends WorkspaceJob {

        private final IProject _project;
        private final String _builderName;
        private final IBuilderPrefs _oldPrefs;
        private final BuilderEnabler[] _enablers;


        DisableBuilderJob(IProject project,
                          String builderName,
                          IBuilderPrefs oldPrefs,
                          BuilderEnabler[] enablers) {
            super(NLS.bind(BuilderUiResources.disableBuilder, builderName));
            _project = project;
            _builderName = builderName;
            _oldPrefs = oldPrefs;
            _enablers = enablers;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            monitor.beginTask(NLS.bind(BuilderUiResources.disableBuilder, _builderName),
                              _enablers.length);
            try {
                for (BuilderEnabler enabler : _enablers) {
                    // Enablers are removed in array order; the first CoreException stops the rest
                    // and becomes an error status.
                    enabler.removeBuilder(_project, _oldPrefs, new SubProgressMonitor(monitor, 1));
                }

            } catch (CoreException ce) {
                String msg = NLS.bind(BuilderUiResources.errorRemovingBuilder, _builderName);
                return new LoggingService.WlwStatus(IStatus.ERROR,
                                                    "oracle.eclipse.tools.common.ui",
                                                    0,
                                                    msg,
                                                    ce,
                                                    false);
            } finally {
                monitor.done();
            }

            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family) {
            if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean statusChanged(String controlId, IStatus status) {
        // Same test as isBuilderSelected: while the builder is unselected, the status is only
        // stored in the listener, and the page shows OK and stays valid.
        if (!(fEnableDisableButton != null ? fEnableDisableButton.getSelection() : fHasBuilder)) {
            statusListener.storeStatus(controlId, status);

            IStatus statusChanged =
                    new Status(IStatus.OK, "oracle.eclipse.tools.common.ui", 0, getBuilderName(), null);

            StatusUtil.applyToStatusLine(this, statusChanged);
            setValid(true);
            enableApplyButton();
            return true;
        } else {
            // With the builder selected, the listener's answer decides validity; the apply button
            // is refreshed only when the page is valid.
            boolean valid = statusListener.statusChanged(controlId, status);
            setValid(valid);
            if (valid == true) {
                enableApplyButton();
            }
            return valid;
        }
    }

    /**
     * Enable apply button if values have changed from oldPrefs
     */
    protected void enableApplyButton() {
        if (contentsCreated == true) {
            Button applyButton = getApplyButton();
            if (applyButton != null) {
                // Enabled exactly when compareToOldPrefs reports any difference.
                if (compareToOldPrefs(fOldPrefs) == PREFS_EQUAL) {
                    applyButton.setEnabled(false);
                } else {
                    applyButton.setEnabled(true);
                }
            }
        }
    }



    /**
     * Get the project from the element of this page
     * 
     * @return IProject
     */
    protected IProject getProject() {
        // The project is cached after the first successful lookup.
        if (fProject != null) {
            return fProject;
        }
        IAdaptable adaptable = getElement();
        if (adaptable != null) {
            IJavaElement elem = adaptable.getAdapter(IJavaElement.class);
            if (elem != null) {
                // An element that adapts to a Java element other than a project gives null here,
                // without trying the IProject adapter.
                if (elem instanceof IJavaProject) {
                    fProject = ((IJavaProject) elem).getProject();
                    return fProject;
                }
            } else {
                // Elements with no Java adapter fall back to the IProject adapter.
                fProject = adaptable.getAdapter(IProject.class);
                if (fProject != null) {
                    return fProject;
                }
            }


        }

        return null;
    }
}
