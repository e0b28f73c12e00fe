package com.dradario.custompromos.helper;

import io.reactivex.f.d;

/**
 * onComplete is final and empty, so subclasses handle only items and errors.
 */
public abstract class Callback<T> extends d<T> {

    @Override
    public final void onComplete() {}

}
