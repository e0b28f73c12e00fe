/*
 * Abstract integer counter: subclasses supply storage through get and set, and increment and check
 * are built on those two.
 */
package com.dradario.custompromos;

import com.dradario.custompromos.utils.Functional;

/**
 * Base class of counters
 */
public abstract class Counter {

    public abstract int get();

    public abstract void set(int value);

    /**
     * Increasing count
     */
    public void increment() {
        set(get() + 1);
    }

    /**
     * Checking Condition
     */
    public boolean check(Functional.Comparator checker, int number) {
        return checker.invoke(get(), number);
    }
}
