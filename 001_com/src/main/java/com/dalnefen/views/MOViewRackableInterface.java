package com.dalnefen.views;

import java.awt.Dimension;

/*
 * MOViewRackableInterface
 * ... collapse and resize behaviour of a component held in a view rack.
 */
public interface MOViewRackableInterface
{
	/**
	 * Contract for components held in a view rack: whether they may collapse or resize, their
	 * collapse state and size, and their resize priority.
	 */
	boolean canCollapse();
	boolean canResize();
	boolean isCollapsed();
	void setCollapsed(boolean flag);
	Dimension uncollapsedSize();
	int resizePriority();
}
