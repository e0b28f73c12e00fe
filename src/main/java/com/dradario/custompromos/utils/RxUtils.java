/*
 * Forwards values and errors from an observer into a subject but drops completion, so the subject
 * stays open after the source ends.
 */
package com.dradario.custompromos.utils;

import io.reactivex.observers.DisposableObserver;

public class RxUtils {

	private RxUtils(){}
	
	public static <T> DisposableObserver<T> withoutCompletion(final io.reactivex.subjects.Subject<T> subject) {
		return new DisposableObserver<T>() {

			@Override
			public void onComplete() {}

			@Override
			public void onError(final Throwable e) {
				subject.onError(e);
			}

			@Override
			public void onNext(final T value) {
				subject.onNext(value);
			}
		};
	}
}
