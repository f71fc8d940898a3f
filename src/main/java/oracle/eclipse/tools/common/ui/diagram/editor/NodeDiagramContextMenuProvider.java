/*
 * Builds the diagram's right-click menu each time it opens. When exactly one node part is
 * selected, the node's IMenuProvider adapter fills the menu. Any other selection lets the editor
 * fill the canvas menu.
 */
package oracle.eclipse.tools.common.ui.diagram.editor;

import java.util.List;

import oracle.eclipse.tools.common.ui.diagram.model.IMenuProvider;
import oracle.eclipse.tools.common.ui.diagram.model.Node;
import oracle.eclipse.tools.common.ui.diagram.parts.NodePart;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.jface.action.IMenuManager;

/**
 * Context menu provider for node diagrams.
 */
public class NodeDiagramContextMenuProvider extends ContextMenuProvider {

    private NodeDiagramEditor editor;

    /**
     * Creates a new instance of this class.
     * @param editor the graphical editor
     */
    public NodeDiagramContextMenuProvider(final NodeDiagramEditor editor) {
        // The editor's viewer must already exist; the editor creates this provider after building
        // its viewer.
        super(editor.getViewer());
        this.editor = editor;
    }

    /**
     * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(IMenuManager)
     */
    @Override
    public void buildContextMenu(final IMenuManager menu) {
        List selEditParts = getViewer().getSelectedEditParts();
        if (selEditParts != null &&
            selEditParts.size() == 1 &&
            (selEditParts.get(0) instanceof NodePart)) {
            NodePart nodePart = (NodePart)selEditParts.get(0);
            // Assumes every NodePart's model is a Node.
            Node node = (Node)nodePart.getModel();
            Object menuObj = node.getAdapter(IMenuProvider.class);
            // A node without the adapter gets an empty menu; the canvas menu is not used instead.
            if (menuObj != null) {
                assert menuObj instanceof IMenuProvider;
                ((IMenuProvider)menuObj).buildContextMenu(menu);
            }
        }
        else {
            // Reached for an empty selection, several selected parts, or one part that is not a
            // node.
            editor.populateCanvasContextMenu(menu);
        }
    }
}
