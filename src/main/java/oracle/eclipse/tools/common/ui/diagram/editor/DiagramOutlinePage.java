/*
 * Shows a scrollable thumbnail of a diagram's printable layers inside an outline view. The page is
 * built lazily: createControl makes the canvas and thumbnail, setFocus and dispose cope with it
 * not having run, and dispose detaches the thumbnail before the page is torn down.
 */
package oracle.eclipse.tools.common.ui.diagram.editor;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The outline page of a node diagram editor: a scrollable thumbnail of the whole diagram.
 * The page has no selection of its own.
 */
public class DiagramOutlinePage extends Page implements IContentOutlinePage {

    private ScalableFreeformRootEditPart rootEditPart;
    private Canvas overview;
    private ScrollableThumbnail thumbnail;

    public DiagramOutlinePage(ScalableFreeformRootEditPart rootEditPart) {
        this.rootEditPart = rootEditPart;
    }

    @Override
    public void createControl(Composite parent) {
        overview = new Canvas(parent, SWT.NONE);
        LightweightSystem lws = new LightweightSystem(overview);
        // The thumbnail tracks the scroll position of the root edit part's viewport, so the root
        // figure must be a Viewport or this cast fails.
        thumbnail = new ScrollableThumbnail((Viewport)rootEditPart.getFigure());
        thumbnail.setBorder(new MarginBorder(3));
        // Only the printable layers are drawn, so the thumbnail shows what printing would show.
        thumbnail.setSource(rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS));
        // The lightweight system paints the draw2d thumbnail onto the SWT canvas.
        lws.setContents(thumbnail);
    }

    @Override
    public Control getControl() {
        return overview;
    }

    @Override
    public void setFocus() {
        // The canvas exists only after createControl has run.
        if (overview != null) {
            overview.setFocus();
        }
    }

    @Override
    public void dispose() {
        if (thumbnail != null) {
            // Deactivating stops the thumbnail from following the viewport and source figure,
            // which outlive this page.
            thumbnail.deactivate();
        }
        super.dispose();
    }

    /**
     * Listeners are dropped, since the selection never changes from empty.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public ISelection getSelection() {
        return StructuredSelection.EMPTY;
    }

    public void setSelection(ISelection selection) {
    }
}
