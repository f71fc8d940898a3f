/*
 * Supplies the diagram model to the editor: getModel for the first load and refreshModel on each
 * refresh.
 */
package oracle.eclipse.tools.common.ui.diagram.editor;

import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;

import org.eclipse.ui.IEditorInput;

public interface NodeDiagramEditorInput extends IEditorInput {

    NodeDiagramModel getModel() throws InterruptedException;

    NodeDiagramModel refreshModel() throws InterruptedException;
}
