package oracle.eclipse.tools.common.builder;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for project builders.
 */
public final class BuilderUtils {

    private BuilderUtils() {
    }

    /**
     * Tells whether the build spec of the project holds the builder.
     */
    public static boolean hasBuilder(IProject project, String builderId) throws CoreException {
        if (!project.isOpen()) {
            return false;
        }
        for (ICommand command : project.getDescription().getBuildSpec()) {
            if (command.getBuilderName().equals(builderId)) {
                return true;
            }
        }
        return false;
    }
}
