/*
 * Holds a line segment as two DoublePoint ends, a and b. The int constructor widens its arguments
 * into the same double form.
 */
package oracle.eclipse.tools.common.ui.diagram.routers;

public class Edge
{

  public Edge(double a1, double a2, double b1, double b2)
  {
    a = new DoublePoint(a1, a2);
    b = new DoublePoint(b1, b2);
  }

  public Edge(int a1, int a2, int b1, int b2)
  {
    a = new DoublePoint(a1, a2);
    b = new DoublePoint(b1, b2);
  }

  /**
   * start and end points
   */
  public DoublePoint a, b;
}
