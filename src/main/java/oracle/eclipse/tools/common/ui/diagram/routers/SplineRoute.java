package oracle.eclipse.tools.common.ui.diagram.routers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits a piecewise cubic Bezier curve through a polyline so that the curve does not cross any barrier edge. Each
 * piece is a least squares fit (with fixed end tangents) through a run of polyline points; a piece that crosses a
 * barrier is retried with shorter tangents, then split at the worst fitted point, and a single polyline segment that
 * still crosses is drawn straight.
 */
public class SplineRoute
{
  private static final double[] TANGENT_SCALES = { 1, 0.5, 0.25 };

  private List<Edge> barriers;
  private List<DoublePoint> points;
  private List<DoublePoint> spline;

  /**
   * @return the control points p0, c1, c2, p1, c1, c2, p2 ... of the curves (3n+1 points for n curves); a straight
   *         curve from p to q is given as p, p, q, q.
   */
  public List<DoublePoint> routespline(List<Edge> barriers, List<DoublePoint> polyline,
                                       DoublePoint slope0, DoublePoint slope1)
  {
    this.barriers = barriers;
    points = polyline;
    spline = new ArrayList<DoublePoint>();

    int last = polyline.size() - 1;
    DoublePoint ev0 = normalize(slope0 != null ? slope0 : sub(polyline.get(1), polyline.get(0)));
    DoublePoint ev1 = normalize(slope1 != null ? slope1 : sub(polyline.get(last), polyline.get(last - 1)));

    spline.add(polyline.get(0));
    fit(0, last, ev0, ev1);
    return spline;
  }

  private void fit(int first, int last, DoublePoint ev0, DoublePoint ev1)
  {
    DoublePoint p0 = points.get(first);
    DoublePoint p3 = points.get(last);
    int n = last - first + 1;

    // chord length parameterization of the points
    double[] t = new double[n];
    for (int i = 1; i < n; i++)
      t[i] = t[i - 1] + dist(points.get(first + i - 1), points.get(first + i));
    double total = t[n - 1];
    for (int i = 1; i < n; i++)
      t[i] = total > 0 ? t[i] / total : 0;

    // least squares tangent lengths m0, m1 for c1 = p0 + m0 * ev0, c2 = p3 - m1 * ev1
    double c00 = 0, c01 = 0, c11 = 0, x0 = 0, x1 = 0;
    for (int i = 0; i < n; i++)
    {
      double s = t[i], r = 1 - s;
      double b1 = 3 * r * r * s, b2 = 3 * r * s * s;
      double b01 = r * r * r + b1, b23 = b2 + s * s * s;
      DoublePoint p = points.get(first + i);
      double rx = p.x - b01 * p0.x - b23 * p3.x;
      double ry = p.y - b01 * p0.y - b23 * p3.y;
      double ax = ev0.x * b1, ay = ev0.y * b1, bx = -ev1.x * b2, by = -ev1.y * b2;
      c00 += ax * ax + ay * ay;
      c01 += ax * bx + ay * by;
      c11 += bx * bx + by * by;
      x0 += ax * rx + ay * ry;
      x1 += bx * rx + by * ry;
    }
    double m0 = dist(p0, p3) / 3, m1 = m0;
    double det = c00 * c11 - c01 * c01;
    if (Math.abs(det) > 1e-12)
    {
      double a0 = (x0 * c11 - x1 * c01) / det;
      double a1 = (c00 * x1 - c01 * x0) / det;
      if (a0 > 0 && a1 > 0)
      {
        m0 = a0;
        m1 = a1;
      }
    }

    for (double scale : TANGENT_SCALES)
    {
      DoublePoint c1 = new DoublePoint(p0.x + ev0.x * m0 * scale, p0.y + ev0.y * m0 * scale);
      DoublePoint c2 = new DoublePoint(p3.x - ev1.x * m1 * scale, p3.y - ev1.y * m1 * scale);
      if (isClear(p0, c1, c2, p3))
      {
        spline.add(c1);
        spline.add(c2);
        spline.add(p3);
        return;
      }
    }

    if (n == 2)
    {
      // no curve fits along this segment: draw it straight
      spline.add(p0);
      spline.add(p3);
      spline.add(p3);
      return;
    }

    // split at the inner point farthest from the fitted curve
    DoublePoint c1 = new DoublePoint(p0.x + ev0.x * m0, p0.y + ev0.y * m0);
    DoublePoint c2 = new DoublePoint(p3.x - ev1.x * m1, p3.y - ev1.y * m1);
    int split = first + 1;
    double maxDist = -1;
    for (int i = 1; i < n - 1; i++)
    {
      double d = dist(points.get(first + i), bezier(p0, c1, c2, p3, t[i]));
      if (d > maxDist)
      {
        maxDist = d;
        split = first + i;
      }
    }
    DoublePoint evm = normalize(sub(points.get(split + 1), points.get(split - 1)));
    fit(first, split, ev0, evm);
    fit(split, last, evm, ev1);
  }

  /**
   * @return true if the curve p0 c1 c2 p3 crosses no barrier.
   */
  private boolean isClear(DoublePoint p0, DoublePoint c1, DoublePoint c2, DoublePoint p3)
  {
    // power basis: B(t) = a t^3 + b t^2 + c t + p0
    double ax = -p0.x + 3 * c1.x - 3 * c2.x + p3.x, ay = -p0.y + 3 * c1.y - 3 * c2.y + p3.y;
    double bx = 3 * (p0.x - 2 * c1.x + c2.x), by = 3 * (p0.y - 2 * c1.y + c2.y);
    double cx = 3 * (c1.x - p0.x), cy = 3 * (c1.y - p0.y);
    double[] coeff = new double[4];
    double[] roots = new double[3];

    for (Edge e : barriers)
    {
      double len = dist(e.a, e.b);
      double dx = (e.b.x - e.a.x) / len, dy = (e.b.y - e.a.y) / len;
      // signed distance of B(t) from the barrier's line (unit normal (-dy, dx))
      coeff[3] = -dy * ax + dx * ay;
      coeff[2] = -dy * bx + dx * by;
      coeff[1] = -dy * cx + dx * cy;
      coeff[0] = -dy * (p0.x - e.a.x) + dx * (p0.y - e.a.y);

      int count = Solver.solve3(coeff, roots);
      if (count == 4)
      {
        // the curve lies on the line: it crosses if its control hull overlaps the barrier
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        for (DoublePoint p : new DoublePoint[] { p0, c1, c2, p3 })
        {
          double s = dx * (p.x - e.a.x) + dy * (p.y - e.a.y);
          lo = Math.min(lo, s);
          hi = Math.max(hi, s);
        }
        if (hi >= 0 && lo <= len)
          return false;
        continue;
      }
      for (int i = 0; i < count; i++)
      {
        double t = roots[i];
        if (t < 0 || t > 1)
          continue;
        double s = dx * (((ax * t + bx) * t + cx) * t + p0.x - e.a.x)
          + dy * (((ay * t + by) * t + cy) * t + p0.y - e.a.y);
        if (s >= 0 && s <= len)
          return false;
      }
    }
    return true;
  }

  private static DoublePoint bezier(DoublePoint p0, DoublePoint c1, DoublePoint c2, DoublePoint p3, double t)
  {
    double r = 1 - t;
    double b0 = r * r * r, b1 = 3 * r * r * t, b2 = 3 * r * t * t, b3 = t * t * t;
    return new DoublePoint(b0 * p0.x + b1 * c1.x + b2 * c2.x + b3 * p3.x,
                           b0 * p0.y + b1 * c1.y + b2 * c2.y + b3 * p3.y);
  }

  private static DoublePoint sub(DoublePoint p, DoublePoint q)
  {
    return new DoublePoint(p.x - q.x, p.y - q.y);
  }

  private static double dist(DoublePoint p, DoublePoint q)
  {
    return Math.sqrt((p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y));
  }

  private static DoublePoint normalize(DoublePoint v)
  {
    double len = Math.sqrt(v.x * v.x + v.y * v.y);
    return len > 0 ? new DoublePoint(v.x / len, v.y / len) : v;
  }
}
