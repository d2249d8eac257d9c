package com.dalnefen.merlin.client.imagetools;

import java.awt.geom.Dimension2D;

//This abstract implementation of the Dimension2D abstract class provides methods that emulate the java.awt
// DimensionClass for non-integer values
public abstract class MOMCDimension2D extends Dimension2D {
    //This static class provides an "Equivalent" to the AWT Dimension class, but this implementation works
    // on double values instead of integer.
    public static class Double extends MOMCDimension2D {
        /**
         * These public fields are what setSize, the getters and clone all read and write, so
         * assigning them directly changes the size too.
         */
        public double width;
        public double height;

        //Constructor for this Dimension Class
        public Double(double inWidth, double inHeight) {
            //Simply assign the input values as the width and height values
            this.setSize(inWidth, inHeight);
        }

        //Constructor for this Dimension Class
        public Double(Dimension2D inDimension) {
            //Simply assign the input values as the width and height values
            this.setSize(inDimension.getWidth(), inDimension.getHeight());
        }

        //Returns a clone of this dimension object.
        public Object clone() {
            // The clone is a new instance built from the two doubles, not a call to Object.clone.
            return new Double(this.width, this.height);
        }

        //This returns the height value for this Dimension class
        public double getHeight() {
            return this.height;
        }

        //This returns the width value for this Dimension class
        public double getWidth() {
            return this.width;
        }

        //This sets the width and height values for this instance
        public void setSize(double inWidth, double inHeight) {
            this.width = inWidth;
            this.height = inHeight;
        }
    }

    /**
     * The constructor is protected so that only subclasses such as Double can create instances.
     */
    protected MOMCDimension2D() {
    }
}
