/*
 * Defines a typed processing step over config data. apply rejects error input by throwing, runs
 * the abstract process on the response JSON and input payload, and wraps the output with the same
 * ConfigResponse. with turns a module into an RxJava function: it resolves module dependencies on
 * the Android main thread, then runs apply and the registered validators on the io scheduler. Any
 * validator result other than PASS ends the stream with ModuleOutputNotValidated.
 */
package com.dradario.custompromos;

import com.dradario.RetryResult;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.di.ModuleDependencies;
import com.dradario.custompromos.exceptions.ModuleOutputNotValidated;
import com.dradario.custompromos.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class Module<I, O, D extends ModuleDependencies> implements BiFunction<D, ModuleData<I>, ModuleData<O>> {


    private static final String TAG = "Module";

    /**
     * Validators of the module output
     */
    private Set<ModuleOutputValidator<O, D>> mValidators = new HashSet<>();

    @Override
    public ModuleData<O> apply(D dependencies, ModuleData<I> data)
    {

        final Logger logger = dependencies.getUpper().getLogger();

        // Error input is thrown as a RuntimeException wrapping the original, so the step fails
        // instead of processing missing data.
        if (data.hasError())
        {
            logger.v(TAG, "input contains error : " + data.getError());
            throw new RuntimeException(data.getError());
        }
        logger.v(TAG, "call method input : " + data);
        O output = process(data.getJSON(), dependencies, data.payload);
        // The original response is carried along unchanged, so the next step reads the same JSON.
        return new ModuleData<>(
                output, data.getResponse()
        );
    }

    /**
     * Adding validator
     */
    public Module<I, O, D> validateWith(ModuleOutputValidator<O, D> validator)
    {
        // Validators live in a HashSet, so adding the same validator twice keeps one copy, and
        // they run in no fixed order.
        mValidators.add(validator);
        return this;
    }

    /**
     * Getting function that runs the module and validates its output
     */
    public Function<ModuleData<I>, Observable<ModuleData<O>>> with(final Callable<DependenciesProvider> dependencies)
    {
        final Module<I, O, D> module = this;
        return new Function<ModuleData<I>, Observable<ModuleData<O>>>() {
            @Override
            public Observable<ModuleData<O>> apply(final ModuleData<I> input) {
                // mapDependencies runs as soon as the function is applied, but the Callable it
                // returns is only called on the main thread.
                return Observable.just(mapDependencies(dependencies))
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Callable<D>, D>() {
                            @Override
                            public D apply(Callable<D> v) {
                                try {
                                    return v.call();
                                } catch (Throwable throwable) {
                                    // Rethrows checked throwables without wrapping them, using an
                                    // unchecked generic cast.
                                    throw sneakyThrow(throwable);
                                }
                            }

                            // rethrows the original throwable without wrapping it
                            @SuppressWarnings("unchecked")
                            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }
                        })
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(new Function<D, ModuleData<O>>() {
                            @Override
                            public ModuleData<O> apply(D dependencies) {
                                ModuleData<O> output = module.apply(dependencies, input);
                                // Validators run one by one on the output payload; the first
                                // result other than PASS stops processing.
                                for (ModuleOutputValidator<O, D> validator : mValidators) {
                                    RetryResult result = validator.validateOutput(output.payload, dependencies);
                                    if (result != RetryResult.PASS) {
                                        // propagate throws the exception as is if it is unchecked,
                                        // and otherwise wraps it in a RuntimeException.
                                        throw Exceptions.propagate(new ModuleOutputNotValidated(validator.getClass(), result));
                                    }
                                }
                                return output;
                            }
                        })
                        ;
            }
        };
    }

    /**
     * Mapping dependencies
     */
    protected abstract Callable<D> mapDependencies(Callable<DependenciesProvider> dependencies);

    /**
     * The method to work with inputs
     */
    protected abstract O process(JSONObject json, D dependencies, I payload);
}
