package oracle.eclipse.tools.common.builder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences of a builder working on source paths of a java project, kept in
 * a preference node of the project. Paths are stored relative to the project
 * (as "/folder").
 */
public class BuilderPathPrefs implements IBuilderPrefs {

    public static final String USE_JAVA_SRC_PATHS = "use_java_src_paths";
    public static final String DEFAULT_OUTPUT = "default_output";
    public static final String SOURCE_PATHS = "source_paths";

    private static final String PATH_SEPARATOR = ";";

    private final IProject _project;
    private final String _qualifier;
    private ScopedPreferenceStore _store;
    private List<IClasspathEntry> _sourcePaths;

    private boolean _cached;
    private boolean _cachedUseJavaSrcPaths;
    private IPath _cachedDefaultOutput;

    /**
     * @param project the project
     * @param qualifier the name of the preference node, usually the builder's
     *            plug-in id
     */
    public BuilderPathPrefs(IProject project, String qualifier) {
        _project = project;
        _qualifier = qualifier;
    }

    /**
     * Creates the store of the project preference node if not done yet.
     */
    public void ensurePrefsNode() {
        if (_store == null) {
            _store = new ScopedPreferenceStore(new ProjectScope(_project), _qualifier);
            _store.setDefault(USE_JAVA_SRC_PATHS, true);
        }
    }

    public IPreferenceStore getPrefsStore() {
        ensurePrefsNode();
        return _store;
    }

    public boolean useJavaSrcPaths() {
        return _cached ? _cachedUseJavaSrcPaths : getPrefsStore().getBoolean(USE_JAVA_SRC_PATHS);
    }

    /**
     * @return the full path of the default output folder; the project when
     *         none is set
     */
    public IPath getDefaultOutput() {
        return _cached ? _cachedDefaultOutput : getPathFromPref(DEFAULT_OUTPUT);
    }

    /**
     * @return the source entries; the list may be changed and is stored by
     *         {@link #save()}
     */
    public List<IClasspathEntry> getSourcePaths() {
        if (_sourcePaths == null) {
            _sourcePaths = new ArrayList<IClasspathEntry>();
            for (String path : getPrefsStore().getString(SOURCE_PATHS).split(PATH_SEPARATOR)) {
                if (path.length() > 0) {
                    _sourcePaths.add(JavaCore.newSourceEntry(_project.getFullPath()
                            .append(Path.fromPortableString(path))));
                }
            }
        }
        return _sourcePaths;
    }

    protected IPath getPathFromPref(String key) {
        return _project.getFullPath().append(Path.fromPortableString(getPrefsStore().getString(key)));
    }

    /**
     * Stores a workspace path under the key, relative to the project.
     */
    public void setPrefFromPath(String key, String path) {
        getPrefsStore().setValue(key, toProjectRelative(new Path(path)));
    }

    // "/" stands for the project itself
    private String toProjectRelative(IPath path) {
        IPath projectPath = _project.getFullPath();
        if (projectPath.isPrefixOf(path)) {
            path = path.makeRelativeTo(projectPath).makeAbsolute();
        }
        return path.toPortableString();
    }

    @Override
    public void cachePrefs() {
        _cachedUseJavaSrcPaths = useJavaSrcPaths();
        _cachedDefaultOutput = getDefaultOutput();
        getSourcePaths();
        _cached = true;
    }

    @Override
    public boolean save() {
        StringBuilder paths = new StringBuilder();
        for (IClasspathEntry entry : getSourcePaths()) {
            if (paths.length() > 0) {
                paths.append(PATH_SEPARATOR);
            }
            paths.append(toProjectRelative(entry.getPath()));
        }
        getPrefsStore().setValue(SOURCE_PATHS, paths.toString());
        try {
            _store.save();
            return true;
        } catch (IOException e) {
            LoggingService.logException("oracle.eclipse.tools.common.ui", e);
            return false;
        }
    }
}
