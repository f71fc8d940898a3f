/*
 * Adds a "Source paths" tab to the builder property page, where a checkbox chooses between the
 * Java project's own source paths and a custom list edited in a SourcePathsControl; subclasses add
 * their own tabs and settings through the abstract hooks. The checkbox value lives in the
 * BuilderPathPrefs preference store. updateFromUI writes the custom list and the default output
 * into the prefs object. compareToOldPrefs decides whether a change needs a clean build and merges
 * the subclass result by bitwise OR. Statuses reported for the source paths control are turned
 * into OK whenever the custom list is hidden.
 */
package oracle.eclipse.tools.common.ui.builder;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.builder.BuilderPathPrefs;
import oracle.eclipse.tools.common.builder.IBuilderPrefs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Base property page for builders that work on the source paths of java
 * projects.
 */
public abstract class BuilderPathPropertyPage extends BuilderPropertyPage {

    /**
     * Called after the source paths tab exists, so subclass tabs follow it in the folder; it
     * receives the same prefs the tab was filled from.
     */
    protected abstract void createSubclassControls(TabFolder folder, BuilderPathPrefs oldPrefs);

    /**
     * Decides whether SourcePathsControl offers output location editing and whether updateFromUI
     * copies its output location into the "default_output" preference.
     */
    protected abstract boolean enableSrcPathOutputs();

    protected abstract void updateSubclassPrefsFromUI(BuilderPathPrefs newPrefs);

    /**
     * Its result is ORed into compareToOldPrefs, so returning DIFFER_CLEAN_REQ (3) forces a clean
     * even when the path settings are equal.
     */
    public abstract int compareSubclassPrefs(BuilderPathPrefs oldPrefs);

    /**
     * Registry id for source path statuses; statusChanged here turns any status with this id into
     * OK while Java source paths are selected.
     */
    protected static final String SOURCE_PATHS = "source.paths";

    protected BooleanFieldEditor useJavaSrcPaths;
    protected SourcePathsControl sourcePathsControl;

    protected Composite srcPathsComposite;

    @Override
    protected void createBuilderControls(final TabFolder folder, IBuilderPrefs oldPrefs) {
        // Bound before the Java project check, so the page has a preference store even when it
        // returns early with only an error status.
        setPreferenceStore(((BuilderPathPrefs) fOldPrefs).getPrefsStore());

        if (getJavaProject() == null) {
            IStatus iStatus = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", 0,
                                         BuilderUiResources.notJavaProject, null);
            // Returning after this leaves the folder without the source paths tab and without any
            // subclass tabs.
            statusChanged("not-java-project", iStatus);
            return;
        }

        createSourcePathsTab(folder, (BuilderPathPrefs) oldPrefs);
        createSubclassControls(folder, (BuilderPathPrefs) oldPrefs);
    }

    /**
     * Creates the tab holding the source path settings.
     * 
     * @param folder
     * @param oldPrefs
     */
    protected void createSourcePathsTab(final TabFolder folder, BuilderPathPrefs oldPrefs) {
        Composite container = new Composite(folder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        container.setLayout(layout);

        final Composite composite = new Composite(container, SWT.NONE);

        TabItem srcPathsItem = new TabItem(folder, SWT.NONE);
        srcPathsItem.setControl(container);
        srcPathsItem.setText(BuilderUiResources.sourcePaths);

        layout = new GridLayout(1, false);
        composite.setLayout(layout);

        IJavaProject javaProject = getJavaProject();

        // A project with no stored value therefore starts on the Java source paths, with the
        // custom list hidden.
        getPreferenceStore().setDefault("use_java_src_paths", true);
        useJavaSrcPaths = new BooleanFieldEditor("use_java_src_paths",
                                                 NLS.bind(BuilderUiResources.useJavaSrcPath, getBuilderName()),
                                                 composite);
        useJavaSrcPaths.setPreferenceStore(getPreferenceStore());
        useJavaSrcPaths.setPage(this);
        useJavaSrcPaths.load();

        srcPathsComposite = new Composite(composite, SWT.NONE);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        srcPathsComposite.setLayout(layout);

        sourcePathsControl =
                new SourcePathsControl(javaProject, this, srcPathsComposite, enableSrcPathOutputs());
        // The control is filled from the stored custom list and output even when Java source paths
        // are in use, so unticking the box shows the last saved list.
        sourcePathsControl.init(oldPrefs.getDefaultOutput(),
                                oldPrefs.getSourcePaths().toArray(new IClasspathEntry[] {}));
        srcPathsComposite.setVisible(!(useJavaSrcPaths.getBooleanValue()));

        useJavaSrcPaths.setPropertyChangeListener(new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {

                // Hide the custom list whenever Java paths are chosen, then resend the control's
                // most severe status so statusChanged can mask it (ticked) or let it through again
                // (unticked).
                boolean newValue = (Boolean) event.getNewValue();
                srcPathsComposite.setVisible(!newValue);
                statusChanged(SOURCE_PATHS, sourcePathsControl.findMostSevereStatus());

            }

        });
    }

    @Override
    protected void updateFromUI(IBuilderPrefs prefs) {
        BuilderPathPrefs newPrefs = (BuilderPathPrefs) prefs;
        // Writes the checkbox into the preference store first, so the flag is saved even when the
        // custom list is left untouched.
        useJavaSrcPaths.store();
        boolean useJavaPaths = useJavaSrcPaths.getBooleanValue();

        // With Java source paths selected, the custom list and output in the prefs keep their
        // previous values.
        if (!useJavaPaths) {
            // get list of classpath entries
            List<IClasspathEntry> classpath = newPrefs.getSourcePaths();

            // Clear the current list of source paths and re-add
            classpath.clear();

            // Re-add paths from UI, Order may have changed
            for (IClasspathEntry entry : sourcePathsControl.getRawClassPath()) {
                classpath.add(entry);
            }

            if (enableSrcPathOutputs()) {
                String outloc = sourcePathsControl.getOutputLocation();
                newPrefs.setPrefFromPath("default_output", outloc);
            }
        }

        updateSubclassPrefsFromUI(newPrefs);
    }

    @Override
    public int compareToOldPrefs(IBuilderPrefs oldPrefs) {
        boolean cleanRequired = false;
        boolean performComparison = false;
        BuilderPathPrefs oldPathPrefs = (BuilderPathPrefs) oldPrefs;

        // validation UI is not complete or is being shutdown
        if (useJavaSrcPaths == null) {
            return PREFS_EQUAL;
        }
        boolean useJavaPaths = useJavaSrcPaths.getBooleanValue();
        if (fHasBuilder != isBuilderSelected()) {
            performComparison = true;
            cleanRequired = true;
        }

        // Makes sure the old prefs' preference node exists before its stored list is read.
        oldPathPrefs.ensurePrefsNode();
        List<IClasspathEntry> oldClassPath = oldPathPrefs.getSourcePaths();

        // Copied into an ArrayList so List.equals compares entries one by one and in order; a
        // reordered list therefore counts as a change.
        List<IClasspathEntry> currentClasspath = new ArrayList<IClasspathEntry>();

        if (sourcePathsControl == null) {
            return PREFS_EQUAL;
        }

        for (IClasspathEntry entry : sourcePathsControl.getRawClassPath()) {
            currentClasspath.add(entry);

        }

        // Example: with Java paths selected, editing the hidden list sets only performComparison
        // and yields DIFFER_NO_CLEAN (1); toggling the checkbox or the builder yields
        // DIFFER_CLEAN_REQ (3).
        if (!currentClasspath.equals(oldClassPath)) {
            performComparison = true;

            // Changed source paths require a clean unless the java source
            // paths are used.
            if (!useJavaPaths) {
                cleanRequired = true;
            }
        }

        boolean oldUseJavaPaths = oldPathPrefs.useJavaSrcPaths();
        if (useJavaPaths != oldUseJavaPaths) {
            performComparison = true;
            cleanRequired = true;
        }

        int result = getResult(performComparison, cleanRequired);

        // OR keeps the stronger result because 3 contains the bit of 1: 0|1 is 1, 1|3 is 3, and
        // 0|0 stays PREFS_EQUAL.
        return result | compareSubclassPrefs(oldPathPrefs);

    }

    /**
     * A difference that needs a clean gives DIFFER_CLEAN_REQ, a difference alone gives
     * DIFFER_NO_CLEAN, and no difference gives PREFS_EQUAL.
     */
    private int getResult(boolean performComparison, boolean cleanRequired) {
        if (performComparison && cleanRequired) {
            return DIFFER_CLEAN_REQ;
        }

        int result = PREFS_EQUAL;

        if (performComparison) {
            if (cleanRequired) {
                result = DIFFER_CLEAN_REQ;
            }

            result = DIFFER_NO_CLEAN;
        }

        return result;
    }

    @Override
    public void performDefaults() {
        // Only recomputes the apply button state from compareToOldPrefs; no control is changed
        // here.
        enableApplyButton();

    }

    @Override
    public void setVisible(boolean visible) {

        // If we're made visible ensure that the controls are loaded and
        // the source path selection reflects the stored selection.
        if (visible && useJavaSrcPaths != null) {

            if (!controlsLoaded) {
                // super.setVisible sets controlsLoaded only after this point, so the editor
                // reloads from the store only on the first display, and later displays keep the
                // user's unsaved choice.
                useJavaSrcPaths.load();
            }

            boolean javaSrcPathsSelected = false;

            // keep the default if the editor cannot report its value
            try {
                javaSrcPathsSelected = useJavaSrcPaths.getBooleanValue();
            } catch (NullPointerException ne) {

            }
            srcPathsComposite.setVisible(!(javaSrcPathsSelected));
            sourcePathsControl.refresh();
        }
        super.setVisible(visible);

    }

    @Override
    public boolean statusChanged(String registryId, IStatus status) {

        if (registryId != null && registryId.equals(SOURCE_PATHS)) {
            // A null editor means the tab was never built, so there is no source path list whose
            // errors could block the page.
            if ((useJavaSrcPaths == null) || useJavaSrcPaths.getBooleanValue()) {
                status = new Status(IStatus.OK, "oracle.eclipse.tools.common.ui", 0, getBuilderName(), null);
            }
        }

        return super.statusChanged(registryId, status);

    }
}
