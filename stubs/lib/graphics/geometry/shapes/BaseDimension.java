/*
 * Stand-in for the base class of app.geometry.Dimension from the awt port the app was built with
 * (the role of java.awt.geom.Dimension2D), which no registry here serves. Dimension overrides
 * nothing of it, so it has no members.
 */
package lib.graphics.geometry.shapes;

public abstract class BaseDimension {
}
