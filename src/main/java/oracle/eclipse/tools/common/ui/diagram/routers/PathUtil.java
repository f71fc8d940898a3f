package oracle.eclipse.tools.common.ui.diagram.routers;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class PathUtil
{
  // maximum distance (in pixels) of the control points from the chord of a curve piece drawn as a line
  private static final double FLATNESS = 0.5;

  /**
   * Flattens the cubic Bezier curve (x1,y1) (x2,y2) (x3,y3) (x4,y4) into a polyline: adds x,y of its start point, then
   * of the end of every flat piece found by subdividing at most depth times.
   */
  public static void recursiveBezier(double x1, double y1, double x2, double y2,
                                     double x3, double y3, double x4, double y4,
                                     int depth, List<Double> out)
  {
    out.add(x1);
    out.add(y1);
    subdivide(x1, y1, x2, y2, x3, y3, x4, y4, depth, out);
  }

  private static void subdivide(double x1, double y1, double x2, double y2,
                                double x3, double y3, double x4, double y4,
                                int depth, List<Double> out)
  {
    if (depth <= 0 || isFlat(x1, y1, x2, y2, x3, y3, x4, y4))
    {
      out.add(x4);
      out.add(y4);
      return;
    }
    // de Casteljau split at t = 0.5
    double x12 = (x1 + x2) / 2, y12 = (y1 + y2) / 2;
    double x23 = (x2 + x3) / 2, y23 = (y2 + y3) / 2;
    double x34 = (x3 + x4) / 2, y34 = (y3 + y4) / 2;
    double x123 = (x12 + x23) / 2, y123 = (y12 + y23) / 2;
    double x234 = (x23 + x34) / 2, y234 = (y23 + y34) / 2;
    double xm = (x123 + x234) / 2, ym = (y123 + y234) / 2;

    subdivide(x1, y1, x12, y12, x123, y123, xm, ym, depth - 1, out);
    subdivide(xm, ym, x234, y234, x34, y34, x4, y4, depth - 1, out);
  }

  private static boolean isFlat(double x1, double y1, double x2, double y2,
                                double x3, double y3, double x4, double y4)
  {
    double dx = x4 - x1, dy = y4 - y1;
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0)
      return Math.abs(x2 - x1) + Math.abs(y2 - y1) + Math.abs(x3 - x1) + Math.abs(y3 - y1) <= FLATNESS;
    double d2 = Math.abs((x2 - x4) * dy - (y2 - y4) * dx) / len;
    double d3 = Math.abs((x3 - x4) * dy - (y3 - y4) * dx) / len;
    return d2 + d3 <= FLATNESS;
  }

  /**
   * Adds the four sides of the rectangle to the barriers.
   */
  public static void convertRectangleToBarrier(Rectangle r, List<Edge> barriers)
  {
    barriers.add(new Edge(r.x, r.y, r.right(), r.y));
    barriers.add(new Edge(r.right(), r.y, r.right(), r.bottom()));
    barriers.add(new Edge(r.right(), r.bottom(), r.x, r.bottom()));
    barriers.add(new Edge(r.x, r.bottom(), r.x, r.y));
  }
}
