/*
 * Gives read access to two extra references carried by the routed key, mouse and wheel events.
 */
package com.dalnefen.views;

public interface MORoutedEventInterface {
    
    public Object getRoutedFrom();

    public Object getRoutedBy();
}
