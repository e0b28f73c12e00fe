/*
 * Marker interface with no methods for implementers to provide.
 */
package com.flurry.core;

public interface EventListener { }
