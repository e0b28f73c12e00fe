/*
 * Runs a Runnable once after a delay given in seconds, on one lazily created java.util.Timer;
 * cancel drops every pending task, and the next schedule call creates a new timer.
 */
package com.dradario.ads3;

import java.util.Timer;
import java.util.TimerTask;

public final class AdTimer {
  private Timer timer;

  public final void schedule(final Runnable runnable, float delaySeconds) {
    if (this.timer == null) {
      this.timer = new Timer();
    }
    // Seconds become milliseconds by truncation, so 1.5 gives 1500 and 0.0004 gives 0.
    this.timer.schedule(new TimerTask() {
      @Override
      public final void run() {
        runnable.run();
      }
    }, (long) (delaySeconds * 1000.0f));
  }

  public final void cancel() {
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
  }
}
