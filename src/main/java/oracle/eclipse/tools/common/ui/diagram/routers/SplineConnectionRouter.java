/*
 * Routes a connection as a smooth curve. With no bendpoints it draws one straight segment between
 * the anchors. Otherwise it builds a polyline from shifted anchor points and thinned bendpoints,
 * and passes SplineRoute the outline edges of each diagram child figure as obstacles. The returned
 * cubic Bezier control points are flattened into points, and the exact anchor points are placed at
 * both ends before everything is stored back on the connection.
 */
package oracle.eclipse.tools.common.ui.diagram.routers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.ui.diagram.figures.NodeRelationshipFigure;
import oracle.eclipse.tools.common.ui.diagram.model.NodeDiagramModel;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeDiagramPart;
import oracle.eclipse.tools.common.ui.diagram.parts.NodeRelationshipPart;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public class SplineConnectionRouter extends BendpointConnectionRouter
{
  protected static final Insets padding = new Insets(24, 24, 24, 24);
  /**
   * Zero insets make the obstacles follow each figure's bounds exactly; larger values would keep
   * curves farther from nodes.
   */
  protected static final Insets innerpadding = new Insets(0, 0, 0, 0);

  @Override
  public void route(Connection conn)
  {
    PointList points = conn.getPoints();
    // The connection's own point list is cleared, refilled, and then handed back through
    // setPoints.
    points.removeAllPoints();

    List bendpoints = (List)getConstraint(conn);
    if (bendpoints == null)
      bendpoints = Collections.EMPTY_LIST;
    Point ref1, ref2;

    // With no bendpoints, each anchor aims at the opposite anchor's reference point. Otherwise the
    // first bendpoint steers the source anchor and the last bendpoint steers the target anchor.
    if (bendpoints.isEmpty())
    {
      ref1 = conn.getTargetAnchor().getReferencePoint();
      ref2 = conn.getSourceAnchor().getReferencePoint();
    }
    else
    {
      ref1 = new Point(((Bendpoint)bendpoints.get(0)).getLocation());
      // Bendpoint locations are in connection coordinates, but anchors work in absolute
      // coordinates.
      conn.translateToAbsolute(ref1);
      ref2 = new Point(((Bendpoint)bendpoints.get(bendpoints.size() - 1)).getLocation());
      conn.translateToAbsolute(ref2);
    }

    PrecisionPoint startPoint =
      new PrecisionPoint(conn.getSourceAnchor().getLocation(ref1));
    // The anchor result is absolute, so it is converted back to the connection's coordinates.
    conn.translateToRelative(startPoint);

    PrecisionPoint endPoint =
      new PrecisionPoint(conn.getTargetAnchor().getLocation(ref2));
    conn.translateToRelative(endPoint);

    if (bendpoints.size() == 0)
    {
      points.addPoint(startPoint);
      points.addPoint(endPoint);
      conn.setPoints(points);
      return;
    }

    // The spline runs between points shifted 2 units inward. For example, a source at (100,50)
    // gives a spline start of (102,50); the exact anchors replace these ends later.
    PrecisionPoint startPoint1 = (new PrecisionPoint(startPoint.preciseX + 2, startPoint.preciseY));
    PrecisionPoint endPoint1 = (new PrecisionPoint(endPoint.preciseX - 2, endPoint.preciseY));

    List<Point> convertedBPs = convertBendPoint(bendpoints);
    DoublePoint slope0 = null;
    DoublePoint slope1 = null;
    List<DoublePoint> polyline = new ArrayList<DoublePoint>();
    polyline.add(new DoublePoint(startPoint1));
    for (int i = 0; i < convertedBPs.size(); i++)
    {
      PrecisionPoint curBP = new PrecisionPoint(convertedBPs.get(i));
      polyline.add(new DoublePoint(curBP));

      // slope0 points from the spline start to the first bendpoint, and slope1 points from the
      // last bendpoint to the spline end. With a single bendpoint, both are computed from that
      // same point.
      if (i == 0) // first
        slope0 = new DoublePoint(curBP.preciseX - startPoint1.preciseX,
                                 curBP.preciseY - startPoint1.preciseY);

      if (i == convertedBPs.size() - 1)
        slope1 = new DoublePoint(endPoint1.preciseX - curBP.preciseX,
                                 endPoint1.preciseY - curBP.preciseY);
    }
    polyline.add(new DoublePoint(endPoint1));

    // Process a polyline with obstacles in the list and obtain a spline.
    List<Edge> edges = getSplineObstacles(conn);

    List<DoublePoint> splinePoints =
      new SplineRoute().routespline(edges, polyline, slope0, slope1);

    // compute bezier curves

    List<Double> doubles = new ArrayList<Double>();

    int depth = 4;
    // Consecutive cubic segments share their end points, so n segments take 3n+1 points. For
    // example, 7 points give 2 segments, at indices 0–3 and 3–6.
    int nCurves = (splinePoints.size() - 1) / 3;
    for (int i = 0; i < nCurves; i++)
    {
      int pIndex = i * 3;
      DoublePoint p1 = splinePoints.get(pIndex);
      DoublePoint p2 = splinePoints.get(pIndex + 1);
      DoublePoint p3 = splinePoints.get(pIndex + 2);
      DoublePoint p4 = splinePoints.get(pIndex + 3);

      // When each control point equals its end point, the segment is a straight line, so only its
      // two ends are added instead of subdividing it.
      if (p1.equals(p2) && p3.equals(p4))
      {
        doubles.add(p1.x);
        doubles.add(p1.y);
        doubles.add(p3.x);
        doubles.add(p3.y);
      }
      else
      {
        PathUtil.recursiveBezier(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y, depth, doubles);
      }
    }

    points.addPoint(startPoint);
    // Values are read as x,y pairs. Starting at index 2 and stopping before the last pair drops
    // the first and last flattened points, which the exact start and end points replace.
    for (int i = 2; i < doubles.size() - 2; i += 2)
    {
      PrecisionPoint p =
        new PrecisionPoint(doubles.get(i), doubles.get(i + 1));
      points.addPoint(p);
    }
    points.addPoint(endPoint);

    conn.setPoints(points);
    return;
  }

  /**
   * Always keeps the first and last bendpoints, and drops a middle one only when both neighbours
   * share its y. For example, y values 10,10,10,20 keep indices 0, 2 and 3.
   */
  private List<Point> convertBendPoint(List bendpoints)
  {
    List<Point> convertedPts = new ArrayList<Point>();
    Point prevP = null;
    for (int i = 0; i < bendpoints.size(); i++)
    {
      Bendpoint bp = (Bendpoint)bendpoints.get(i);
      Point p = bp.getLocation();
      if (prevP == null)
      {
        convertedPts.add(p);
      }
      else
      {
        if (i == bendpoints.size() - 1)
        {
          convertedPts.add(p);
        }
        else
        {
          if (prevP.y != p.y)
          {
            convertedPts.add(p);
          }
          else
          {
            //check if next bendpoint y is same, no add
            Bendpoint nextBP = (Bendpoint)bendpoints.get(i + 1);
            Point nextP = nextBP.getLocation();
            if (nextP.y != p.y)
              convertedPts.add(p);
          }
        }
      }
      prevP = p;
    }

    return convertedPts;
  }

  protected NodeDiagramPart getDiagramPart(Connection conn)
  {
    // The cast requires conn to be a NodeRelationshipFigure. The diagram part is found by looking
    // up the viewer's contents model in the edit part registry.
    NodeRelationshipFigure relationFig = (NodeRelationshipFigure)conn;
    NodeRelationshipPart relationPart = relationFig.getRelationshipPart();
    NodeDiagramModel diagramModel =
      (NodeDiagramModel)relationPart.getViewer().getContents().getModel();
    Map partRegistry = relationPart.getViewer().getEditPartRegistry();
    NodeDiagramPart diagramPart =
      (NodeDiagramPart)partRegistry.get(diagramModel);
    return diagramPart;
  }

  protected List<Edge> getSplineObstacles(Connection conn)
  {
    List<Edge> edges = new ArrayList<Edge>();

    NodeDiagramPart diagramPart = getDiagramPart(conn);

    List parts = diagramPart.getChildren();
    Iterator iter = parts.iterator();
    while (iter.hasNext())
    {
      // Each child edit part whose figure is not null contributes its bounds as obstacle edges.
      GraphicalEditPart part = (GraphicalEditPart)iter.next();
      IFigure fig = part.getFigure();
      if (fig == null)
        continue;

      // The bounds are copied so that growing them by innerpadding never alters the figure itself.
      Rectangle o = fig.getBounds().getCopy();
      o.width += innerpadding.right + innerpadding.left;
      o.x -=  innerpadding.left;
      o.height += innerpadding.top + innerpadding.bottom;
      o.y -=  innerpadding.top;

      // Barrier edges for this rectangle are appended to the list shared across all children.
      PathUtil.convertRectangleToBarrier(o, edges);
    }

    return edges;
  }
}
