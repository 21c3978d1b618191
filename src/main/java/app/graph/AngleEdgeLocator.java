/*
 * Finds where a ray through (0,0) at a given angle meets the graph's left, right, top and bottom
 * bounds, and the signed distance to the bound on the opposite side. getEdgePoint projects onto a
 * bound with scaleX and scaleY. getShiftedPoint turns the shared angle field by half a circle,
 * calls getEdgePoint and turns it back, and getLength measures that shifted point. Because the
 * angle is changed in place, calls on one instance must not overlap.
 */
package app.graph;

import android.graphics.Point;

public final class AngleEdgeLocator {
    public final PolarGraphView graph;
    /**
     * In radians: getShiftedPoint adds Math.PI for a half turn.
     */
    public double angle;
    public double radius;
    public double zoom;
    public String label;

    public AngleEdgeLocator(PolarGraphView graph, double angle, double radius, String label) {
        this.graph = graph;
        this.angle = angle;
        this.radius = radius;
        zoom = 1.0d;
        this.label = label;
    }

    /**
     * Gives the x where the ray's line crosses height y, as y·cot(angle); at angle π/4 and y 100
     * it returns 100.
     */
    public final int scaleX(int y) {
        return (int) Math.round(y * Expression.cotangent(this.angle));
    }

    /**
     * Gives the y where the line crosses x, as x·tan(angle); at angle π/4 and x 50 it returns 50.
     */
    public final int scaleY(int x) {
        return (int) Math.round(x * (Expression.sine(this.angle) / Expression.cosine(this.angle)));
    }

    // Signed distance to the edge point in the opposite direction of the angle.
    public final int getLength() {
        // The distance is positive only when the angle is not vertical and the origin lies left of
        // 0 with a non-negative cosine, or right of width with a non-positive cosine; every other
        // case takes this negative branch.
        if ((this.graph.originX >= 0 && this.graph.originX <= this.graph.width) || Math.abs(Expression.sine(this.angle)) == 1.0d || ((this.graph.originX >= 0 || !(Expression.cosine(this.angle) >= 0.0d)) && (this.graph.originX <= this.graph.width || !(Expression.cosine(this.angle) <= 0.0d)))) {
            Point shifterPoint = getShiftedPoint();
            return -((int) Math.round(Math.sqrt((shifterPoint.x * shifterPoint.x) + (shifterPoint.y * shifterPoint.y))));
        }
        Point shifterPoint = getShiftedPoint();
        return (int) Math.round(Math.sqrt((shifterPoint.x * shifterPoint.x) + (shifterPoint.y * shifterPoint.y)));
    }

    // Edge point for the angle turned by half a circle.
    public final Point getShiftedPoint() {
        this.angle = this.angle + Math.PI;
        Point res = getEdgePoint();
        this.angle = this.angle - Math.PI;
        return res;
    }

    // Point where a ray at the current angle meets the graph bounds.
    public final Point getEdgePoint() {
        // Exact axis directions are matched first, so the tangent and cotangent projections are
        // used only for slanted rays.
        if (Expression.cosine(this.angle) == 1.0d) {
            return new Point(this.graph.right, 0);
        } else if (Expression.cosine(this.angle) == -1.0d) {
            return new Point(this.graph.left, 0);
        } else if (Expression.sine(this.angle) == 1.0d) {
            return new Point(0, this.graph.top);
        } else if (Expression.sine(this.angle) == -1.0d) {
            return new Point(0, this.graph.bottom);
        } else if (Expression.sine(this.angle) > 0.0d) {
            // A rising ray tries the top bound and moves to a side bound when the crossing x falls
            // outside (left, right). With top 100, left -50, right 50 and angle π/4, scaleX(100)
            // is 100, so the result is (50, 50).
            if (scaleX(this.graph.top) < this.graph.right) {
                if (scaleX(this.graph.top) > this.graph.left) {
                    return new Point(scaleX(this.graph.top), this.graph.top);
                }
                return new Point(this.graph.left, scaleY(this.graph.left));
            }
            return new Point(this.graph.right, scaleY(this.graph.right));
        } else if (scaleX(this.graph.bottom) < this.graph.right) {
            // A falling ray tests the bottom bound the same way.
            if (scaleX(this.graph.bottom) > this.graph.left) {
                return new Point(scaleX(this.graph.bottom), this.graph.bottom);
            }
            return new Point(this.graph.left, scaleY(this.graph.left));
        } else {
            return new Point(this.graph.right, scaleY(this.graph.right));
        }
    }
}
