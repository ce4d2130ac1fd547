/*
 * Serializable integer point on top of BasePoint, with equality on both coordinates and
 * constructors for the origin, explicit values or a copy.
 */
package app.geometry;

import java.io.Serializable;

import lib.graphics.geometry.shapes.BasePoint;

public class Point2 extends BasePoint implements Serializable {
    public int xPos;
    public int yPos;

    public Point2() {
        setLocation(0, 0);
    }

    public void setLocation(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        else if (obj instanceof Point2) {
            Point2 point = ((Point2) obj);
            return point.xPos == xPos && point.yPos == yPos;
        }
        return false;
    }

    /**
     * Returns the integer coordinate widened to a double to satisfy BasePoint; a point at xPos 5
     * reports 5.0.
     */
    @Override
    public double getX() {
        return xPos;
    }

    @Override
    public double getY() {
        return yPos;
    }

    @Override
    public String toString() {
        return Point2.class.getName() + "[x=" + xPos + ",y=" + yPos + "]";
    }

    public Point2(int x, int y) {
        setLocation(x, y);
    }

    /**
     * Copies the coordinates, so later changes to p do not affect this point; a null p throws a
     * NullPointerException.
     */
    public Point2(Point2 p) {
        setLocation(p.xPos, p.yPos);
    }
}
