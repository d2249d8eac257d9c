package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A shape icon whose form is that of a circle.
 *
 **/
public class MOMCCircleIcon extends MOMCShapeIcon {

    //*****************************  Constructors  ***************************

    /**
     * Constructs an instance of MOMCCircleIcon.
     **/
    public MOMCCircleIcon() {
        super(_createCircleShape(), MOMCShapeIcon.createDefaultStroke());
        this._init();
    }

    /**
     * Constructs an instance of MOMCCircleIcon with the specified colors.
     **/
    public MOMCCircleIcon(Color foreground, Color background) {
        super(_createCircleShape(), MOMCShapeIcon.createDefaultStroke());
        this._init();
        this.setForeground(foreground);
        this.setBackground(background);
    }

    //******************************  Methods  *******************************

    /**
     * Returns the name of the shape represented by this icon.
     * @return the name of the shape represented by this icon.
     **/
    public String shapeName() {
        return "circle";
    }


    /**
     * Returns a new MOMCShapeIcon which is a copy of this shape icon.
     * @return a new MOMCShapeIcon which is a copy of this shape icon.
     **/
    protected MOMCShapeIcon createNewInstance() {
        // The copy is built with the no-argument constructor, so it does not carry over this
        // icon's foreground and background colors.
        return new MOMCCircleIcon();
    }

    private static Shape _createCircleShape() {
        // The circle is defined in a 900 by 900 space. Any scaling to the icon size depends on
        // MOMCShapeIcon.
        final int max = 900;
        return new Ellipse2D.Float(0, 0, max, max);
    }


    /** Initializes this icon. */
    private void _init() {

    }


}
