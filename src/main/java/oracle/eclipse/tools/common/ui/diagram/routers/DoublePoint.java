/*
 * Holds a 2D point with double coordinates that can act as a hash key, since equality and hash
 * both follow the exact x and y values.
 */
package oracle.eclipse.tools.common.ui.diagram.routers;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A point with double precision coordinates, compared by value.
 */
public class DoublePoint
{
  public double x, y;

  public DoublePoint(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public DoublePoint(PrecisionPoint p)
  {
    this(p.preciseX, p.preciseY);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof DoublePoint))
      return false;
    DoublePoint p = (DoublePoint)o;
    return x == p.x && y == p.y;
  }

  @Override
  public int hashCode()
  {
    // Adding 0.0 turns -0.0 into 0.0, so points that equals treats as the same, such as (0.0, 1)
    // and (-0.0, 1), also get the same hash.
    return Double.valueOf(x + 0.0).hashCode() * 31 + Double.valueOf(y + 0.0).hashCode();
  }
}
