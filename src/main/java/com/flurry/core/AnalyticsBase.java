/*
 * Empty abstract base class with no members of its own.
 */
package com.flurry.core;

public abstract class AnalyticsBase { }
