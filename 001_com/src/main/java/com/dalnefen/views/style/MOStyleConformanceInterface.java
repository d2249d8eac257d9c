/*
 * Lets a component apply a style itself: MOStyle calls conformToStyle instead of setting bean
 * properties reflectively.
 */
package com.dalnefen.views.style;

public interface MOStyleConformanceInterface {

    public abstract void conformToStyle(MOStyleInterface style);

}
