// Stand-in for the device's GL surface and render thread where there is none (Robolectric): libGDX's
// own AndroidGraphics runs on the StandInGL driver, and its view drives it from the main thread as the
// GL thread would: once the view is laid out the surface is created and sized, then a frame is drawn
// every 16 ms while resumed and at once on request; events queued to the GL thread run at
// once, and a destroy is taken up by one more frame, as the GL thread takes it up. Surface creation
// skips what needs EGL.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StandInGraphics extends AndroidGraphics {
    private static final long FRAME_MS = 16;
    final Object gl = StandInGL.create();

    public StandInGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        super(application, config, resolutionStrategy);
        setGL20((GL20) gl);
    }

    @Override
    protected GLSurfaceView20 createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy) {
        return new Surface(application.getContext(), resolutionStrategy, this);
    }

    /** As libGDX's, less the EGL context and config it reads: there is no EGL here. */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        setupGL((GL10) gl);
        updatePpi();
        updateSafeAreaInsets();
        lastFrameTime = System.nanoTime();
    }

    @Override
    void destroy() {
        synchronized (synch) {
            running = false;
            destroy = true;
        }
        // The frame is drawn here on the calling thread; libGDX's destroy instead waits on synch
        // for the render thread to clear the flag.
        onDrawFrame((GL10) gl);
    }

    static class Surface extends GLSurfaceView20 implements Runnable {
        private final StandInGraphics graphics;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean resumed, continuous = true, scheduled, created, drawing;

        Surface(Context context, ResolutionStrategy resolutionStrategy, StandInGraphics graphics) {
            super(context, resolutionStrategy);
            this.graphics = graphics;
        }

        @Override public void onResume() { resumed = true; schedule(); }

        @Override public void onPause() { resumed = false; scheduled = false; handler.removeCallbacks(this); }

        /**
         * Any value other than continuous counts as when-dirty, whereas GLSurfaceView throws
         * IllegalArgumentException for a mode outside its two.
         */
        @Override public void setRenderMode(int renderMode) { continuous = renderMode == RENDERMODE_CONTINUOUSLY; }

        @Override public int getRenderMode() { return continuous ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY; }

        /** A request (a touch, a posted runnable) is drawn at the main looper's next turn. */
        @Override
        public void requestRender() {
            if (!resumed || drawing) {
                schedule();
                return;
            }
            handler.removeCallbacks(this);
            scheduled = true;
            handler.post(this);
        }

        @Override public void queueEvent(Runnable r) { r.run(); }

        private void schedule() {
            if (resumed && !scheduled) {
                scheduled = true;
                handler.postDelayed(this, FRAME_MS);
            }
        }

        @Override
        public void run() {
            scheduled = false;
            if (!resumed) return;
            GL10 gl = (GL10) graphics.gl;
            if (!created && getWidth() > 0 && getHeight() > 0) {
                graphics.onSurfaceCreated(gl, null);
                graphics.onSurfaceChanged(gl, getWidth(), getHeight());
                created = true;
            }
            drawing = true;
            if (created) graphics.onDrawFrame(gl);
            drawing = false;
            if (continuous || !created) schedule();
        }
    }
}
