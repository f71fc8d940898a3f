package oracle.eclipse.tools.common.ui.diagram.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.swt.printing.Printer;

/**
 * <p>
 * Prints the diagram of a graphical viewer. The print mode chosen in the {@link PrintModeDialog}
 * (1 = tile, 2 = fit page, 3 = fit width, 4 = fit height) is passed on unchanged with
 * {@link #setPrintMode(int)}: it uses the same values as {@link org.eclipse.draw2d.PrintFigureOperation}.
 * </p>
 */
public class GraphEditorPrintGraphicalViewerOperation extends PrintGraphicalViewerOperation
{

    public GraphEditorPrintGraphicalViewerOperation ( Printer printer, GraphicalViewer viewer )
    {
        super(printer, viewer);
    }
}
