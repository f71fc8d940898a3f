package oracle.eclipse.tools.common.ui.diagram.figures;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.MarginBorder;

/**
 * Interface implemented by diagram figures that can be selected and focused.
 * 
 */
public interface INodeFigure
{
    /**
     * The standard tool tip border.
     */
    Border TOOL_TIP_BORDER = new MarginBorder(2, 4, 2, 4);

    /**
     * Sets the figure's selection state.
     * 
     * @param selected
     *            the selection state.
     */
    public void setSelected(boolean selected);

    /**
     * Sets the figure's focus state.
     * 
     * @param focus
     *            the focus state.
     */
    public void setFocus(boolean focus);

    /**
     * @return true, if the figure is selected.
     */
    public boolean isSelected();

    /**
     * @return true, if the figure has focus.
     */
    public boolean hasFocus();

}
