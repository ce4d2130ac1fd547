/*
 * Serializable integer width and height pair on top of BaseDimension, with equality and hashing
 * based on both fields.
 */
package app.geometry;

import java.io.Serializable;

import lib.graphics.geometry.shapes.BaseDimension;

import org.apache.harmony.misc.HashCode;

public class Dimension extends BaseDimension implements Serializable {

    public int width;
    public int height;

    public Dimension() {
        this(0, 0);
    }

    public Dimension(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public Dimension(Dimension d) {
        this(d.width, d.height);
    }

    @Override
    public boolean equals(Object obj) {

        // Any Dimension, including a subclass instance, is equal when both width and height match:
        // for example, 3x4 equals 3x4 but not 4x3.
        if (obj == this) {
            return true;
        } else if (obj instanceof Dimension) {
            Dimension dim = ((Dimension) obj);
            return (dim.width == width) &&
                    (dim.height == height);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes width and then height in that order, so equal dimensions always produce equal
        // hash codes, as equals requires.
        HashCode code = new HashCode();
        code.append(width);
        code.append(height);
        return code.hashCode();
    }

    @Override
    public String toString() {
        return Dimension.class.getName() + "[width=" + width + ",height=" + height + "]";
    }

}
