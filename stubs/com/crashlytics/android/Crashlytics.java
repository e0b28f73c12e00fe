// Stand-in for Crashlytics 2.x (com.crashlytics.android), which is not served: keeps the core it is
// built with and every exception and log line handed to it.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

  /**
   * These are only kept in the lists; Crashlytics itself sends them with its crash reports.
   */
  public static final List<Throwable> loggedExceptions = new ArrayList<>();
  public static final List<String> logLines = new ArrayList<>();

  public final CrashlyticsCore core;

  Crashlytics(CrashlyticsCore core) {
    this.core = core;
  }

  public static void logException(Throwable throwable) {
    loggedExceptions.add(throwable);
  }

  public static void log(String message) {
    logLines.add(message);
  }

  public static class Builder {
    private CrashlyticsCore core;

    public Builder core(CrashlyticsCore core) {
      this.core = core;
      return this;
    }

    public Crashlytics build() {
      return new Crashlytics(core);
    }
  }
}
