/*
 * Single-method callback taking opaque user info, as flushToDatabase in MOIMerVideoEdit accepts.
 */
package com.dalnefen.merlin.core.jni;

interface MOIIdler {
	boolean doIdle(Object userInfo);
}
