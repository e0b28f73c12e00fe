/*
 * Hosts a libGDX game inside a support FragmentActivity. initializeForView has to run before the
 * activity pauses or resumes, because those callbacks use graphics and input. It builds graphics
 * first, then input over the graphics view, then audio, files, net and clipboard, and points
 * libGDX's Gdx globals at them. The activity lifecycle is then passed on: onPause pauses graphics
 * and input and tears graphics down when finishing, and onResume points the globals back here and
 * resumes. Runnables and lifecycle listeners are shared with the render thread and are guarded by
 * locking on their arrays.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * libGDX's Android application on a support-library FragmentActivity (its own AndroidApplication
 * extends android.app.Activity, and its fragment form needs AndroidX), so the game screen can use
 * fragments: initializeForView builds libGDX's graphics, input, audio, files and net for this
 * activity and the lifecycle is passed on to them.
 */
public class FragmentActivityApplication extends FragmentActivity implements AndroidApplicationBase {
    static {
        // Runs once when the class loads, so libGDX's native libraries are in place before any
        // graphics or input object is made.
        GdxNativesLoader.load();
    }

    protected AndroidGraphics graphics;
    protected AndroidInput input;
    protected AndroidAudio audio;
    protected AndroidFiles files;
    protected AndroidNet net;
    protected AndroidClipboard clipboard;
    protected ApplicationListener listener;
    protected Handler handler;
    /**
     * postRunnable fills this under a lock on this array, and the graphics code reads it through
     * getRunnables.
     */
    protected final Array<Runnable> runnables = new Array<>();
    protected final Array<Runnable> executedRunnables = new Array<>();
    /**
     * SnapshotArray lets the listeners be iterated while an add or remove runs, because a change
     * made during an open snapshot works on a copy.
     */
    protected final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    protected int logLevel = LOG_INFO;
    protected ApplicationLogger applicationLogger = new AndroidApplicationLogger();
    /**
     * The first onResume clears this flag, so only later resumes call graphics.resume.
     */
    private boolean firstResume = true;

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        graphics = createGraphics(config);
        // createInput builds from this activity and graphics.view, so graphics has to be set
        // before this line.
        input = createInput(this, this, graphics.view, config);
        audio = createAudio(this, config);
        files = new DefaultAndroidFiles(getAssets(), this, true);
        net = new AndroidNet(this, config);
        clipboard = new AndroidClipboard(this);
        this.listener = listener;
        // The Handler binds to the looper of the calling thread, and exit later posts finish onto
        // it.
        handler = new Handler();
        useAsGdxApp();
        // useWakelock keeps the screen on while this window shows, and nothing here ever clears
        // the flag.
        if (config.useWakelock) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return graphics.getView();
    }

    /** Makes this activity the one libGDX's globals point at. */
    private void useAsGdxApp() {
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
    }

    /** The graphics that own the render thread; Robolectric has no GPU, so there the stand-in in stubs/ drives libGDX. */
    protected AndroidGraphics createGraphics(AndroidApplicationConfiguration config) {
        // A config without its own strategy gets FillResolutionStrategy.
        ResolutionStrategy resolutionStrategy = config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy;
        // Only the exact fingerprint "robolectric" selects StandInGraphics; every other device
        // gets AndroidGraphics.
        if ("robolectric".equals(Build.FINGERPRINT)) return new StandInGraphics(this, config, resolutionStrategy);
        return new AndroidGraphics(this, config, resolutionStrategy);
    }

    @Override
    protected void onPause() {
        // Both settings are saved here and restored after the pause, so pausing does not change
        // how the app renders afterwards.
        boolean isContinuous = graphics.isContinuousRendering();
        boolean isContinuousEnforced = AndroidGraphics.enforceContinuousRendering;
        AndroidGraphics.enforceContinuousRendering = true;
        // Forcing continuous rendering keeps the render thread drawing, so the pause gets handled
        // even when the app renders on demand.
        graphics.setContinuousRendering(true);
        graphics.pause();
        input.onPause();
        // Only a finishing activity clears managed caches and destroys graphics; an ordinary pause
        // keeps them for the next resume.
        if (isFinishing()) {
            graphics.clearManagedCaches();
            graphics.destroy();
        }
        AndroidGraphics.enforceContinuousRendering = isContinuousEnforced;
        graphics.setContinuousRendering(isContinuous);
        graphics.onPauseGLSurfaceView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Another libGDX activity may have taken the globals in the meantime, so they are pointed
        // back here before anything resumes.
        useAsGdxApp();
        input.onResume();
        graphics.onResumeGLSurfaceView();
        // The first onResume follows creation, not a pause. The sequence runs: create, resume
        // (skipped), pause, resume (graphics.resume runs).
        if (!firstResume) graphics.resume(); else firstResume = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override public Context getContext() { return this; }
    @Override public Array<Runnable> getRunnables() { return runnables; }
    @Override public Array<Runnable> getExecutedRunnables() { return executedRunnables; }
    @Override public AndroidInput getInput() { return input; }
    @Override public SnapshotArray<LifecycleListener> getLifecycleListeners() { return lifecycleListeners; }
    @Override public Window getApplicationWindow() { return getWindow(); }
    @Override public void useImmersiveMode(boolean use) {}
    @Override public Handler getHandler() { return handler; }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidInput createInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
        return new DefaultAndroidInput(this, this, graphics.view, config);
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return net; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    /**
     * Used Java heap in bytes, found as total minus free; for example, 64 MB total with 20 MB free
     * gives 44 MB.
     */
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return android.os.Debug.getNativeHeapAllocatedSize(); }
    /**
     * Each call builds a new wrapper over the private SharedPreferences of that name.
     */
    @Override public Preferences getPreferences(String name) { return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE)); }
    @Override public Clipboard getClipboard() { return clipboard; }

    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
            // Requesting a render wakes an on-demand render loop, so the runnable runs on the next
            // frame.
            Gdx.graphics.requestRendering();
        }
    }

    /**
     * finish runs on the handler's thread, not the caller's, so the render thread can call exit.
     */
    @Override public void exit() { handler.post(this::finish); }

    @Override public void addLifecycleListener(LifecycleListener listener) { synchronized (lifecycleListeners) { lifecycleListeners.add(listener); } }
    /**
     * With identity set to true, only the same object is removed, not an equal one.
     */
    @Override public void removeLifecycleListener(LifecycleListener listener) { synchronized (lifecycleListeners) { lifecycleListeners.removeValue(listener, true); } }

    /**
     * libGDX orders the levels none, error, info, debug. At LOG_INFO, for example, log and error
     * write and debug is skipped.
     */
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable exception) { if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception); }
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) applicationLogger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable exception) { if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable exception) { if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger applicationLogger) { this.applicationLogger = applicationLogger; }
    @Override public ApplicationLogger getApplicationLogger() { return applicationLogger; }
}
