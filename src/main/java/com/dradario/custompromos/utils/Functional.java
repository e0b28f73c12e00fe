/*
 * Builds small helpers over the RxJava functional interfaces: partial application that fixes
 * leading arguments, late-bound wrappers whose delegate is plugged in later through setImpl, and a
 * minimal Optional. The partial overloads that take a Callable call that provider on every
 * invocation of the returned function, not once, and rethrow any failure as it was thrown through
 * Lombok.sneakyThrow, even if it is checked. The wrappers let a caller hand out a function first
 * and supply its body afterwards, falling back to a no-op or a default until then.
 */
package com.dradario.custompromos.utils;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.concurrent.Callable;

import lombok.Lombok;

public class Functional {

    public static <I> Action partial(Consumer<I> action, I input) {
        return () -> action.accept(input);
    }

    public static <I1, I2, I3, O> BiFunction<I2, I3, O> partial(Function3<I1, I2, I3, O> fun, I1 input1) {
        return (i2, i3) -> fun.apply(input1, i2, i3);
    }

    public static <I1, I2, I3, O> Function<I3, O> partial(Function3<I1, I2, I3, O> fun, I1 input1, I2 input2) {
        return (i3) -> fun.apply(input1, input2, i3);
    }

    /**
     * Both providers are called in order on every apply, and the first one that fails stops the
     * call with its own exception.
     */
    public static <I1, I2, I3, O> Function<I3, O> partial(Function3<I1, I2, I3, O> fun, Callable<I1> provider1, Callable<I2> provider2) {
        return (i3) -> {
            try {
                return fun.apply(provider1.call(), provider2.call(), i3);
            } catch (Throwable throwable) {
                throw Lombok.sneakyThrow(throwable);
            }
        };
    }

    public static <I1, I2, O> Function<I2, O> partial(BiFunction<I1, I2, O> source, Callable<I1> provider) {
        return i2 -> {
            try {
                return source.apply(provider.call(), i2);
            } catch (Throwable throwable) {
                throw Lombok.sneakyThrow(throwable);
            }
        };
    }

    public static <I1, I2, O> Function<I2, O> partial(BiFunction<I1, I2, O> source, I1 input1) {
        return i2 -> source.apply(input1, i2);
    }

    public static <I1, I2> Consumer<I2> partial(BiConsumer<I1, I2> source, Callable<I1> provider) {
        return input -> {
            try {
                source.accept(provider.call(), input);
            } catch (Throwable throwable) {
                throw Lombok.sneakyThrow(throwable);
            }
        };
    }

    public static <I1, I2> Consumer<I2> partial(BiConsumer<I1, I2> source, I1 input1) {
        return input -> source.accept(input1, input);
    }

    /**
     * Fixes the only argument, turning a one-argument function into a Callable that is evaluated
     * again each time it is called.
     */
    public static <I, O> Callable<O> partial(Function<I, O> source, I input) {
        return () -> source.apply(input);
    }

    /**
     * Delegate holders implementing this replace their target on setImpl, and calls made
     * afterwards go to the new target.
     */
    public interface Wrapper<T> {
        void setImpl(T impl);
    }

    @SuppressWarnings("unchecked")
    public static class WrappedBiConsumer<I1, I2> implements Wrapper<BiConsumer<I1, I2>>, BiConsumer<I1, I2> {

        /**
         * Volatile so that an impl set on one thread is seen by calls on other threads; while it
         * is null, accept does nothing.
         */
        private volatile BiConsumer<I1, I2> wrapped;

        @Override
        public void accept(I1 i1, I2 i2) throws Exception {
            if(wrapped != null) wrapped.accept(i1, i2);
        }

        @Override
        public void setImpl(BiConsumer<I1, I2> wrapped) {
            this.wrapped = wrapped;
        }
    }

    public static class WrappedFunc2<I1, I2, O> implements Wrapper<BiFunction<I1, I2, O>>, BiFunction<I1, I2, O> {

        private volatile BiFunction<I1, I2, O> wrapped;
        /**
         * Returned by apply while no delegate is set.
         */
        private O defaultResult;
        private Exception e;

        public WrappedFunc2(O def) {
            this.defaultResult = def;
        }

        @Override
        public O apply(I1 i1, I2 i2) throws Exception {
            return wrapped != null ? wrapped.apply(i1, i2) : defaultResult;
        }

        @Override
        public void setImpl(BiFunction<I1, I2, O> wrapped) {
            this.wrapped = wrapped;
        }
    }

    public static class WrappedFunction<I, O> implements Wrapper<Function<I, O>>, Function<I, O> {

        private volatile Function<I, O> wrapped;
        private O defaultResult;

        public WrappedFunction(O def) {
            this.defaultResult = def;
        }

        @Override
        public O apply(I i) throws Exception {
            return wrapped != null ? wrapped.apply(i) : defaultResult;
        }

        @Override
        public void setImpl(Function<I, O> wrapped) {
            this.wrapped = wrapped;
        }
    }

    public static class WrappedFunc<O> implements Wrapper<Callable<O>>, Callable<O> {

        private volatile Callable<O> mImpl;
        /**
         * When true, each successful impl result is stored; that stored value is returned only
         * while the impl is null, for example after setImpl(null).
         */
        private boolean isMemoized = false;
        private O memoizedResult;

        private WrappedFunc() {
        }

        public static <O> WrappedFunc<O> memoized() {
            WrappedFunc<O> func = new WrappedFunc<>();
            func.isMemoized = true;
            return func;
        }

        /**
         * The given value is returned by calls made before an impl is set; a null value leaves
         * those calls failing.
         */
        public static <O> WrappedFunc<O> withDefault(O memoized) {
            WrappedFunc<O> func = new WrappedFunc<>();
            func.memoizedResult = memoized;
            return func;
        }

        @Override
        public O call() {
            // Before setImpl, a call returns the withDefault value and fails when there is none.
            // Checked exceptions from the impl are wrapped in RuntimeException.
            if (mImpl == null) {
                if (memoizedResult != null) return memoizedResult;
                throw new IllegalStateException("WrappedFunction doesn't have impl");
            }
            try {
                // Every call with an impl invokes it again; memoization never skips the impl.
                O o = mImpl.call();
                if (isMemoized) {
                    memoizedResult = o;
                }
                return o;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setImpl(Callable<O> impl) {
            this.mImpl = impl;
        }
    }

    public static class WrappedAction<I> implements Wrapper<Consumer<I>>, Consumer<I> {

        /**
         * A null impl makes accept a no-op.
         */
        private Consumer<I> mImpl;

        @Override
        public void accept(I input) throws Exception {
            if (mImpl != null) mImpl.accept(input);

        }

        @Override
        public void setImpl(Consumer<I> impl) {
            this.mImpl = impl;
        }
    }

    public static class WrappedAction2<I1, I2> implements Wrapper<BiConsumer<I1, I2>>, BiConsumer<I1, I2> {

        private BiConsumer<I1, I2> mImpl;

        public WrappedAction2() {
        }

        @Override
        public void accept(I1 i1, I2 i2) throws Exception {
            // setImpl must be called first, because with no impl this call throws
            // NullPointerException.
            mImpl.accept(i1, i2);
        }

        @Override
        public void setImpl(BiConsumer<I1, I2> impl) {
            this.mImpl = impl;
        }
    }

    public interface Comparator {
        boolean invoke(int i1, int i2);
    }

    public interface Predicate<T> {
        boolean invoke(T... t);
    }

    public interface Named {

        String getName();
    }

    /**
     * Holds a value, nothing, or a stored error; the error is wrapped in IllegalStateException
     * when created and is thrown only by get.
     */
    public static final class Optional<T> {

        /**
         * Shared empty instance returned by nil and by map on an empty or failed Optional, so a
         * failed Optional loses its error once mapped.
         */
        public static Optional NULL = new Optional<>(null);
        private T value;
        private RuntimeException error;

        public static final <T> Optional<T> nil() {
            return NULL;
        }

        public static final <T> Optional<T> error(Throwable error) {
            return new Optional<>(new IllegalStateException(error));
        }

        public static <T> Optional<T> opt(T value) {
            return new Optional<>(value);
        }

        private Optional(RuntimeException error) {
            this.error = error;
        }

        private Optional(T t) {
            value = t;
        }

        /**
         * Runs the action only when a value is present; nothing happens in the empty or error
         * cases.
         */
        public final void let(Consumer<T> action) throws Exception {
            if (action == null) throw new IllegalArgumentException();

            if (value != null) {
                action.accept(value);
            }
        }

        /**
         * For an error Optional this throws the stored IllegalStateException; for an empty one it
         * returns null.
         */
        public final T get() {
            if (value == null && error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Turns the error case into null, so callers cannot tell an error from an empty Optional.
         */
        public final T getSilently() {
            try {
                return get();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the fallback in both the empty and the error case; the fallback itself must be
         * non-null.
         */
        public final T withDefault(T value) {
            if (value == null) throw new IllegalArgumentException("Default value can't be null");
            return this.value != null ? this.value : value;
        }

        public final <V> Optional<V> map(Function<T, V> map) {
            if (map == null) throw new IllegalArgumentException();

            if (value != null) {
                try {
                    // A mapper that returns null yields a new empty Optional rather than the
                    // shared NULL; checked exceptions from the mapper surface wrapped in
                    // RuntimeException.
                    return Optional.opt(map.apply(value));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                return NULL;
            }
        }
    }

    public interface Disposable {

        /**
         * A dispose that does nothing, for callers that must return a Disposable but have nothing
         * to release.
         */
        Disposable EMPTY = () -> {
        };

        void dispose();
    }
}
