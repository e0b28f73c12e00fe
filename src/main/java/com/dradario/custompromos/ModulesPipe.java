/*
 * Builds a chain of RxJava modules fed by config responses, publishes the chain's results and
 * keeps each module's latest payload keyed by module class. Builder.create starts the chain from a
 * BehaviorSubject entry point, and each with() flatMaps the previous stage through the next module
 * and records that module's output. build() hands the entry subject, the composed observable and
 * the shared dependency, memoization and error wrappers to the constructor, which subscribes once.
 * accept() then pushes each config response into the entry subject, getCompletion() exposes what
 * reaches the end, and getModuleOutput() reads the recorded payloads.
 */
package com.dradario.custompromos;

import android.util.Log;

import com.dradario.RetryResult;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.exceptions.ModuleNotFoundException;
import com.dradario.custompromos.exceptions.ModuleOutputNotValidated;
import com.dradario.custompromos.loader.LoadersUtils;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.utils.Functional;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ModulesPipe<O> implements Consumer<ConfigResponse> {

  private static final String TAG = "ModulesPipe";
  /**
   * A pipe with no modules: its composed observable is empty, so the constructor's subscription
   * completes at once and getCompletion() completes on the main thread. It is built during class
   * initialization, so this constructor runs on the first use of the class.
   */
  public static final ModulesPipe EMPTY = new ModulesPipe<>(BehaviorSubject.<ModuleData<Map<String, String>>>create(),
                                                            Observable.empty(),
                                                            Functional.WrappedFunc.memoized(),
                                                            new Functional.WrappedAction2<Class, ModuleData>(),
                                                            new Functional.WrappedFunc2<>(false));
  private final Functional.WrappedFunc<DependenciesProvider> mDependencies;
  private final BehaviorSubject<ModuleData<O>> mLastObservable = BehaviorSubject.create();
  /**
   * Holds the latest payload per module class, filled by the callback installed in setMemoizeImpl;
   * a class is absent until its module has emitted at least once.
   */
  private Map<Class, Object> mMemoized = new HashMap<>();
  private final Observer<ModuleData<Map<String, String>>> mFirstObservable;
  private final Functional.WrappedFunc2<Integer, Throwable, Boolean> mErrorHandler;

  public static class Builder<O> {

    private Functional.WrappedFunc2<Integer, Throwable, Boolean> errorStrategy;
    private Functional.WrappedAction2<Class,ModuleData> memoizationStrategy;
    private Functional.WrappedFunc<DependenciesProvider> dependencies;
    private Observable<ModuleData<O>> mappedObservable;
    private BehaviorSubject<ModuleData<Map<String, String>>> firstObservable;

    /**
     * Sets up the first stage: the entry subject logs each item, passes it through the module's
     * mapper, then hands the result with the module's class to the shared memoization action.
     */
    private Builder(Module<Map<String, String>,O,?> module){
      errorStrategy = new Functional.WrappedFunc2<>(false);
      memoizationStrategy = new Functional.WrappedAction2<>();
      dependencies = Functional.WrappedFunc.<DependenciesProvider>memoized();
      firstObservable = BehaviorSubject.<ModuleData<Map<String, String>>>create();
      mappedObservable = firstObservable.doOnNext(new Consumer<ModuleData<Map<String, String>>>() {
        @Override
        public void accept(ModuleData<Map<String, String>> moduleData) throws Exception {
          dependencies.call().getLogger().d(TAG, "ModulePipe onNext value : " + String.valueOf(moduleData));
        }
      })
          .flatMap(module.with(dependencies)) // add module
          .doOnNext(Functional.partial(memoizationStrategy, module.getClass()));
    }

    /**
     * Extends an earlier builder: the dependency, memoization and error wrappers and the entry
     * subject are taken over as is, so every stage and the final pipe share one instance of each.
     */
    private <I> Builder(Builder<I> builder, Module<I,O,?> module){
      dependencies = builder.dependencies;
      memoizationStrategy = builder.memoizationStrategy;
      errorStrategy = builder.errorStrategy;
      firstObservable = builder.firstObservable;
      Function<ModuleData<I>,Observable<ModuleData<O>>> mapper = module.with(dependencies);
      mappedObservable = builder.mappedObservable
          .flatMap(mapper)
          .doOnNext(Functional.partial(memoizationStrategy,module.getClass()));
    }

    public <O2> Builder<O2> with(Module<O,O2,?> module) {
      return new Builder<>(this,module);
    }

    /**
     * The pipe subscribes to the composed observable in its constructor, so modules start
     * processing from the first accept() call.
     */
    public ModulesPipe<O> build(){
      return new ModulesPipe<>(firstObservable,mappedObservable,dependencies,memoizationStrategy,errorStrategy);
    }
  }

  public static <O> Builder<O> create(Module<Map<String, String>,O,?> observableModule) {
    return new Builder<>(observableModule);
  }


  @Override
  public void accept(ConfigResponse configResponse) {
    Logger logger = mDependencies.call().getLogger();
    logger.d(TAG, "onConfigReceived input : "+configResponse);
    // Null and failed responses both enter the chain as error data, which the first module
    // rethrows, so the two retry predicates decide whether to resubscribe. The entry subject itself
    // never ends, so a later response still reaches the chain.
    if(configResponse == null || configResponse.hasError()){
      if(configResponse == null) {
        logger.e(TAG, "received null as config");
        mFirstObservable.onNext(new ModuleData<Map<String, String>>(new IllegalStateException("config is null")));
      } else {
        logger.e(TAG, "received config with error : " + configResponse.getError());
        mFirstObservable.onNext(new ModuleData<Map<String, String>>(configResponse.getError()));
      }
    }
    else {
      logger.d(TAG, "received valid config");
      mFirstObservable.onNext(new ModuleData<Map<String, String>>(configResponse.getHeaders(), configResponse));
    }
  }

  public Observable<ModuleData<O>> getCompletion(){
    return mLastObservable.hide();
  }

  private Logger getLogger() {
    return mDependencies.call().getLogger();
  }

  private <O> void setMemoizeImpl(Functional.WrappedAction2<Class, ModuleData> memoizeImpl) {
    memoizeImpl.setImpl(new BiConsumer<Class, ModuleData>() {
      @Override
      public void accept(Class clazz, ModuleData moduleData) {
        mDependencies.call().getLogger().d(TAG, "memoization class : "+clazz+" , "+moduleData);
        // A later emission from the same module overwrites its earlier payload.
        mMemoized.put(clazz, moduleData.payload);
      }
    });
  }

  private ModulesPipe(Observer<ModuleData<Map<String,String>>> first,
                      Observable<ModuleData<O>> last,
                      Functional.WrappedFunc<DependenciesProvider> dependencies,
                      Functional.WrappedAction2<Class, ModuleData> memoizeImpl,
                      Functional.WrappedFunc2<Integer, Throwable, Boolean> errorHandler) {
    LoadersUtils.ensureMainLooper();
    mErrorHandler = errorHandler;
    this.mDependencies = dependencies;
    this.mFirstObservable = first;

    // The first retry handles only a RuntimeException whose cause is ModuleOutputNotValidated:
    // NEED_TO_RETRY resubscribes, and resubscribing reaches the entry BehaviorSubject, which
    // replays its latest item into the chain. Any other resolving type makes the predicate throw,
    // ending this retry with an error; every other error returns false and passes on to the second
    // retry.
    last.retry(new BiPredicate<Integer, Throwable>() {
          @Override
          public boolean test(Integer integer, Throwable throwable) throws Exception {
            if (throwable instanceof RuntimeException &&
                throwable.getCause() instanceof ModuleOutputNotValidated) {
              getLogger().d(TAG, "process ModuleOutputNotValidated");
              RetryResult resolvingType = ((ModuleOutputNotValidated) throwable.getCause()).getResolvingType();
              switch (resolvingType) {
                case NEED_TO_RETRY:
                  return true;
              }
              throw ((RuntimeException) throwable);
            } else {
              getLogger().d(TAG,"propagate error to next retry");
              return false;
            }
          }
        }).retry(new BiPredicate<Integer, Throwable>() {
        @Override
        public boolean test(Integer retryCount, Throwable throwable) {
          try {
            getLogger().d(TAG,"error occurred "+throwable.getClass() + " trying to handle error");
            getLogger().d(TAG, "stackTrace:\n" + Log.getStackTraceString(throwable));
            // The second retry defers to the policy set through setErrorPolicy, given the retry
            // count and the error; if that policy throws, the error is logged and not retried.
            return mErrorHandler.apply(retryCount, throwable);
          } catch (Exception e) {
            getLogger().e(TAG,"error occurred in call of resolvingStrategy error : "+e);
            return false;
          }
        }
      }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new DisposableObserver<ModuleData<O>>() {
        @Override
        public void onComplete() {
          mLastObservable.onComplete();
        }

        @Override
        public void onError(Throwable e) {
          // An error that survives both retries is delivered as error data through onNext rather
          // than terminating the results subject, so getCompletion() subscribers stay attached
          // even though this internal subscription has ended.
          getLogger().e(TAG,"can't handle error "+e.getClass()+ " stackTrace:\n" + Log.getStackTraceString(e));
          mLastObservable.onNext(new ModuleData<O>(e));
        }

        @Override
        public void onNext(final ModuleData<O> moduleData) {
          mLastObservable.onNext(moduleData);
        }
      });

    // The wrapped action was bound into every stage through Functional.partial, so this single
    // implementation records output for all modules.
    setMemoizeImpl(memoizeImpl);
  }

  /**
   * The same wrapper was passed to every module's with() call and is used for logging here, so
   * replacing its implementation changes the provider behind all of them.
   */
  public void setDependenciesImpl(Callable< DependenciesProvider > callable) {
    mDependencies.setImpl(callable);
  }

  public void setErrorPolicy(BiFunction<Integer, Throwable, Boolean> errorPolicy) {
    mErrorHandler.setImpl(errorPolicy);
  }

  /**
   * Only modules whose output has been recorded are found; a recorded null payload returns null
   * instead of throwing, and the result is cast unchecked to the caller's type.
   */
  public <O> O getModuleOutput(Class<? extends Module<?, O, ?>> moduleClass) throws ModuleNotFoundException {
    if(!mMemoized.containsKey(moduleClass)) {
      mDependencies.call().getLogger().e(TAG, "pipe doesn't contains module : "+moduleClass);
      throw new ModuleNotFoundException(moduleClass);
    }

    Object result = mMemoized.get(moduleClass);
    mDependencies.call().getLogger().d(TAG, "getModuleOutput result : "+result);

    return (O) result;
  }

}
