package oracle.eclipse.tools.common.ui.widgets;

/**
 * An interface for content providers capable of creating tooltips for table or
 * tree rows.
 */
public interface IToolTipProvider
{
    /**
     * Gets a tooltip for a row element, given its model object and an optional
     * data column.
     * 
     * @param element
     *            The model object that the tooltip should describe
     * @param columnIndex
     *            An optional column index, allowing a tooltip to be specified
     *            for a particular cell in a row
     */
    public String getToolTipText( final Object element, final int columnIndex );
}
