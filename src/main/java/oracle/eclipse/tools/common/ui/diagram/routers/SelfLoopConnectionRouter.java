package oracle.eclipse.tools.common.ui.diagram.routers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Routes a link from a node to itself as a loop out to the right of the node: it leaves the source anchor to the
 * upper right, turns down and comes back to the target anchor from the lower right.
 */
public class SelfLoopConnectionRouter extends AbstractRouter
{
  protected static final int LOOP_WIDTH = 60;
  protected static final int LOOP_HEIGHT = 60;

  @Override
  public void route(Connection conn)
  {
    PointList points = conn.getPoints();
    points.removeAllPoints();

    PrecisionPoint start = new PrecisionPoint(getStartPoint(conn));
    conn.translateToRelative(start);
    PrecisionPoint end = new PrecisionPoint(getEndPoint(conn));
    conn.translateToRelative(end);

    // one cubic curve whose control points lie to the right of the ends
    int h = start.y <= end.y ? LOOP_HEIGHT : -LOOP_HEIGHT;
    List<Double> doubles = new ArrayList<Double>();
    PathUtil.recursiveBezier(start.preciseX, start.preciseY,
                             start.preciseX + LOOP_WIDTH, start.preciseY - h,
                             end.preciseX + LOOP_WIDTH, end.preciseY + h,
                             end.preciseX, end.preciseY, 4, doubles);

    points.addPoint(start);
    for (int i = 2; i < doubles.size() - 2; i += 2)
      points.addPoint(new PrecisionPoint(doubles.get(i), doubles.get(i + 1)));
    points.addPoint(end);

    conn.setPoints(points);
  }
}
