/*
 * Shared static colors, the outline corner radius and the two label fonts used by the diagram
 * figures. The fonts come from a JFace font registry filled once when the class loads: the child
 * font is the system font, and the header font is the same face and height in bold.
 */
package oracle.eclipse.tools.common.ui.diagram.figures;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * NodeDiagramStyleSheets defines the colors, fonts and line widths used while drawing the
 * node diagram.
 * 
 */
public class NodeDiagramStyleSheets
{
    public static final Color HEADER_LABEL_COLOR = new Color(null, 14, 66, 115);

    /**
     * Aliases share one Color instance with the constant they name, so changing that constant
     * changes each alias too.
     */
    public static final Color CHILD_LABEL_COLOR = HEADER_LABEL_COLOR;

    public static final Color ROOT_NODE_OUTLINE_COLOR = new Color(null, 204, 204, 204);

    public static final Color ROOT_NODE_OUTLINE_HILITE_COLOR = new Color(null, 0, 74, 149);

    public static final Color CHILD_NODE_OUTLINE_COLOR = ROOT_NODE_OUTLINE_COLOR;

    public static final Color CHILD_NODE_OUTLINE_HILITE_COLOR = ROOT_NODE_OUTLINE_HILITE_COLOR;

    public static final Color CHILD_NODE_FILL_HILITE_COLOR = new Color(null, 212, 227, 243);

    public static final Color LINK_COLOR = HEADER_LABEL_COLOR;

    public static final Color LINK_MOUSE_OVER_COLOR = new Color(null, 58, 158, 214);

    public static final Color TOOLBAR_SEPARATOR_COLOR = new Color(null, 191, 191, 197);

    public static final int ROOT_NODE_OUTLINE_CORNER_RADIUS = 6;

    private static final String HEADER_LABEL = "header-label";
    private static final String CHILD_LABEL = "child-label";

    private static FontRegistry fontRegistry = new FontRegistry();

    /**
     * Display.getCurrent() returns null off the SWT UI thread, so the class must first be touched
     * on that thread or its initialization fails.
     */
    static
    {
        Font defaultLabelFont = Display.getCurrent().getSystemFont();
        FontData[] fontData = defaultLabelFont.getFontData();

        // ORs the bold bit into the system font's style, keeping any italic.
        FontData fd = new FontData(fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);

        fontRegistry.put(HEADER_LABEL, new FontData[] { fd });
        fontRegistry.put(CHILD_LABEL, fontData);
    }

    public static Font getHeaderLabelFont()
    {
        // The registry creates and owns these fonts; callers should not dispose them.
        return fontRegistry.get(HEADER_LABEL);
    }

    public static Font getChildLabelFont()
    {
        return fontRegistry.get(CHILD_LABEL);
    }
}
