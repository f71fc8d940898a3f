package oracle.eclipse.tools.common.ui.util;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/**
 * Paints a shaped squiggly line under a decorated label
 *
 * 
 */
public class SquiggleLabelPainter 
{

    /**
     * Pixel heights above y, repeated every four columns. The array is shared by every call that
     * uses the default.
     */
    private static int[] DEFAULT_SQUIGGLY_LINE_BUMPS = { 2, 1, 2, 1 };
    private static final Color DEFAULT_SQUIGGLE_COLOR = ColorConstants.red;
            
    /**
     * Paints the specified squiggly line using the default color.
     * 
     * @param g the graphics object to use for painting
     * @param x the x coordinate where the squiggle should start 
     * @param y the y coordinate where the squiggle should be positioned
     * @param width the width of the squiggle in pixels
     */

    public static void paintHorizontalBumpyLine(Graphics g, int x, int y,
                                                int width)
    {
        paintHorizontalBumpyLine(g, x, y, width, DEFAULT_SQUIGGLE_COLOR);
    }

    /**
     * Paints the specified squiggly line using the default bump structure.
     * 
     * @param g the graphics object to use for painting
     * @param x the x coordinate where the squiggle should start 
     * @param y the y coordinate where the squiggle should be positioned
     * @param width the width of the squiggle in pixels
     * @param color the color of the squiggle
     */

    public static void paintHorizontalBumpyLine(Graphics g, int x, int y, int width, Color color)
    {
        paintHorizontalBumpyLine(g, x, y, width, color, DEFAULT_SQUIGGLY_LINE_BUMPS);
    }

    /**
     * Paints the specified squiggly line using the provided bump structure.
     * 
     * @param g the graphics object to use for painting
     * @param x the x coordinate where the squiggle should start 
     * @param y the y coordinate where the squiggle should be positioned
     * @param width the width of the squiggle in pixels
     * @param color the color of the squiggle
     * @param bumps the bump structure to use for painting the squiggle
     */

    public static void paintHorizontalBumpyLine(Graphics g, int x, int y, int width,
                                                Color color, int[] bumps)
    {
        // The caller's foreground color is saved here and restored after drawing.
        Color curColor = g.getForegroundColor();
        g.setForegroundColor(color);
        int lastX = x + width;

        // Columns left of 0 are skipped, and the end is inclusive, so width + 1 points are drawn.
        // The bump index uses the absolute column, so adjacent calls line up. An empty bumps array
        // fails on the modulo.
        for (int xinc = Math.max(0, x); xinc <= lastX; xinc++)
        {
            int bump = bumps[xinc % bumps.length];
            g.drawPoint(xinc, y - bump);
        }

        g.setForegroundColor(curColor);
    }

}
