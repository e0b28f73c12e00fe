/*
 * Rx observer whose onComplete is a final no-op, so subclasses supply only onNext and onError.
 */
package com.dradario.custompromos.helper;

import io.reactivex.observers.DisposableObserver;

public abstract class Callback<T> extends DisposableObserver<T> {

    @Override
    public final void onComplete() {}

}
