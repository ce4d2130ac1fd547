/*
 * Stand-in for the base class of app.geometry.Point2 from the awt port the app was built with (the
 * role of java.awt.geom.Point2D), which no registry here serves. Only the members Point2
 * overrides are here.
 */
package lib.graphics.geometry.shapes;

public abstract class BasePoint {

    public abstract double getX();

    public abstract double getY();
}
