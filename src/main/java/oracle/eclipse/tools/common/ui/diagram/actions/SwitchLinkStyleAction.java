/*
 * Bound to one fixed link style; running it passes that style to the editor, which restyles the
 * diagram's connections and does nothing if the style is already current.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramEditor;
import oracle.eclipse.tools.common.ui.diagram.layout.DiagramLinkStyle;

import org.eclipse.jface.action.Action;

public class SwitchLinkStyleAction extends Action {

    private NodeDiagramEditor editor;
    private DiagramLinkStyle linkStyle;

    public SwitchLinkStyleAction(NodeDiagramEditor editor, DiagramLinkStyle linkStyle) {
        this.editor = editor;
        this.linkStyle = linkStyle;
    }

    @Override
    public void run() {
        editor.setLinkStyle(linkStyle);
    }
}
