/*
 * Asks the given editor to refresh, which reloads the model from its input and shows it again.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;

import org.eclipse.jface.action.Action;

public class RefreshAction extends Action {
    private NodeDiagramEditor editor;

    public RefreshAction(NodeDiagramEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.refresh();
    }
}
