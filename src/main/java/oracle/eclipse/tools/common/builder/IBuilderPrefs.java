package oracle.eclipse.tools.common.builder;

/**
 * The preferences of a project builder.
 */
public interface IBuilderPrefs {

    /**
     * Reads and keeps the current values, so that this object still reports
     * them after other prefs objects have changed the stored preferences.
     */
    void cachePrefs();

    /**
     * Stores the values.
     * 
     * @return false if the preferences could not be saved
     */
    boolean save();
}
