/*
 * Sets one zoom level on the viewer's zoom manager and copies it to the toolbar pane when there is
 * one. Both fit-to-window labels map to ZoomManager.FIT_ALL. Any other label has its first '&'
 * mnemonic marker removed before it is used as zoom text.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import oracle.eclipse.tools.common.ui.diagram.editor.NodeDiagramToolbarPane;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;

/**
 * This class is responsible for changing the zoom level of the diagram.
 */
public class ZoomAction extends Action {

    public static final String FIT_TO_WINDOW = DiagramActionMessages.fitToWindow;
    public static final String FIT_TO_WINDOW_CONTEXT_MENU = DiagramActionMessages.fitToWindowContextMenu;

    private final ZoomManager zoomManager;
    private final String zoomLevel;
    private final NodeDiagramToolbarPane toolbarPane;

    public ZoomAction(GraphicalViewer viewer, NodeDiagramToolbarPane toolbarPane, String zoomLevel) {
        super();
        assert(viewer != null);
        assert(zoomLevel != null);

        // Assumes the viewer's root is a ScalableFreeformRootEditPart; any other root type throws
        // ClassCastException.
        ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)viewer.getRootEditPart();
        zoomManager = root.getZoomManager();
        this.toolbarPane = toolbarPane;
        this.zoomLevel = zoomLevel;

        // The label keeps its '&', so the menu shows the mnemonic.
        setText(zoomLevel);
    }

    @Override
    public void run() {
        if (zoomLevel.equals(FIT_TO_WINDOW) ||
            zoomLevel.equals(FIT_TO_WINDOW_CONTEXT_MENU))
        {
            zoomManager.setZoomAsText(ZoomManager.FIT_ALL);
            if(toolbarPane != null) {
                // The toolbar always gets FIT_TO_WINDOW, even when the context menu label was
                // used, so the editor's check against that constant finds a match.
                toolbarPane.setCurrentZoomLevel(FIT_TO_WINDOW);
            }
        }
        else {
            String zoomLevelNoAmp;
            int ampIndex = zoomLevel.indexOf('&');
            if(ampIndex == -1) {
                zoomLevelNoAmp = zoomLevel;
            }
            else {
                // For example, "1&00%" becomes "100%"; only the first '&' is removed.
                zoomLevelNoAmp = zoomLevel.substring(0, ampIndex) + zoomLevel.substring(ampIndex + 1);
            }
            zoomManager.setZoomAsText(zoomLevelNoAmp);
            if(toolbarPane != null) {
                toolbarPane.setCurrentZoomLevel(zoomLevelNoAmp);
            }
        }
    }
}
