/*
 * Holds the localised UI texts of the builder pages as public static fields. The static block has
 * NLS fill each field from the message bundle named after this class, matching property keys to
 * field names, before any field can be read.
 */
package oracle.eclipse.tools.common.ui.builder;

import org.eclipse.osgi.util.NLS;

/**
 * Builder controls NLSable properties.
 */
public final class BuilderUiResources extends NLS {
    public static String errorCheckingBuilder;
    public static String closedProject;
    public static String nonJavaProject;
    public static String propPageOverview;
    public static String enableBuilder;
    public static String errorCheckingJavaProject;
    public static String errorCleaning;
    public static String errorAddingOrUpdatingBuilder;
    public static String errorRemovingBuilder;
    public static String sourcePaths;
    public static String useJavaSrcPath;
    public static String pathNotInProject;
    public static String srcRoot;
    public static String setSrcRoot;
    public static String outputRoot;
    public static String setOutputRoot;
    public static String settingsInvalid;
    public static String notJavaProject;
    public static String multipleErrors;
    public static String noSrcPaths;
    public static String disableBuilder;
    public static String addOrUpdateBuilder;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BuilderUiResources.class.getName(), BuilderUiResources.class);
    }
}
