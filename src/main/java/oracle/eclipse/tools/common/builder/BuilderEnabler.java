package oracle.eclipse.tools.common.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds a builder to or removes it from the build spec of a project.
 */
public abstract class BuilderEnabler {

    private final String _builderId;

    protected BuilderEnabler(String builderId) {
        _builderId = builderId;
    }

    /**
     * Removes what the builder produced with the old preferences; called
     * before a clean build when the preferences changed.
     */
    public abstract void cleanOldData(IBuilderPrefs oldPrefs, IProgressMonitor monitor) throws CoreException;

    /**
     * Adds the builder to the project if it is not there yet.
     */
    public void updateBuilder(IProject project,
                              IBuilderPrefs oldPrefs,
                              IBuilderPrefs newPrefs,
                              IProgressMonitor monitor) throws CoreException {
        if (BuilderUtils.hasBuilder(project, _builderId)) {
            return;
        }
        IProjectDescription description = project.getDescription();
        ICommand[] commands = description.getBuildSpec();
        ICommand command = description.newCommand();
        command.setBuilderName(_builderId);

        ICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
        newCommands[commands.length] = command;
        description.setBuildSpec(newCommands);
        project.setDescription(description, monitor);
    }

    /**
     * Removes the builder from the project.
     */
    public void removeBuilder(IProject project, IBuilderPrefs oldPrefs, IProgressMonitor monitor)
            throws CoreException {
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = new ArrayList<ICommand>();
        for (ICommand command : description.getBuildSpec()) {
            if (!command.getBuilderName().equals(_builderId)) {
                commands.add(command);
            }
        }
        description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
        project.setDescription(description, monitor);
    }
}
