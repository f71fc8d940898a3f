/*
 * Paints the header strip of a root node box behind a bold label, stretching left-cap, center and
 * right-cap images to the strip's height. It must be a direct child of a RootNodeFigure, whose
 * selection state decides how far the strip is pulled in from the box outline.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * HeaderLabel is the figure used for the label at the top of a RootNodeFigure.
 * <br/>
 * It wraps a Label and paints a background made of left, center and right images.
 * 
 * @see {@link RootNodeFigure}
 * 
 */
public class HeaderLabel extends Figure
{
    private Label _headerLabel;

    public HeaderLabel(String text, Image image)
    {
        // Gives 3 pixels of padding above and below the label and 12 at the sides.
        GridLayout gl = new GridLayout();
        gl.marginHeight = 3;
        gl.marginWidth = 12;

        setLayoutManager(gl);

        _headerLabel = new Label(text, image);

        _headerLabel.setFont(NodeDiagramStyleSheets.getHeaderLabelFont());
        _headerLabel.setTextPlacement(PositionConstants.EAST);
        _headerLabel.setLabelAlignment(PositionConstants.LEFT);
        _headerLabel.setForegroundColor(NodeDiagramStyleSheets.HEADER_LABEL_COLOR);
        
        add(_headerLabel);
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        graphics.pushState();

        Rectangle rect = getBounds().getCopy();

        // When selected, the strip shrinks to clear the 2-pixel outline: bounds (0, 0, 200, 24)
        // become (2, 2, 197, 22); unselected they become (1, 1, 196, 23).
        if (((RootNodeFigure)getParent()).isSelected())
        {
            rect.expand(new Insets(-2, -2, 0, -1));
        }
        else
        {
            rect.expand(new Insets(-1, -1, 0, -3));
        }

        Image leftImage = CommonUiPlugin.Images.HEADER_BKGND_LEFT_IMAGE.getImage();
        Image rightImage = CommonUiPlugin.Images.HEADER_BKGND_RIGHT_IMAGE.getImage();
        Image centerImage = CommonUiPlugin.Images.HEADER_BKGND_CENTER_IMAGE.getImage();

        org.eclipse.swt.graphics.Rectangle imageRect = leftImage.getBounds();
        // Each image is drawn from its full source size into a target of its own width and the
        // strip's height, so only the height is stretched.
        graphics.drawImage(leftImage, 0, 0, imageRect.width, imageRect.height, rect.x, rect.y, imageRect.width,
                rect.height);

        imageRect = rightImage.getBounds();
        // The right cap is placed flush with the strip's right edge but drawn 2 pixels narrower
        // than the image.
        graphics.drawImage(rightImage, 0, 0, imageRect.width, imageRect.height, rect.x + rect.width - imageRect.width,
                rect.y, imageRect.width - 2, rect.height);

        imageRect = centerImage.getBounds();
        // The center fills what the caps leave: a 196-pixel strip with 5-pixel caps gets a
        // 186-pixel center starting 5 pixels in.
        int centerW = rect.width - leftImage.getBounds().width - rightImage.getBounds().width;
        graphics.drawImage(centerImage, 0, 0, imageRect.width, imageRect.height, rect.x + leftImage.getBounds().width,
                rect.y, centerW, rect.height);

        graphics.popState();
        
        super.paintFigure(graphics);
    }
}
