// Stand-in for Crashlytics 2.x's CrashlyticsCore, which is not served: keeps the disabled flag it is
// built with.
package com.crashlytics.android.core;

public class CrashlyticsCore {

  /**
   * Only stored; the real core turns reporting off.
   */
  public final boolean disabled;

  CrashlyticsCore(boolean disabled) {
    this.disabled = disabled;
  }

  public static class Builder {
    private boolean disabled;

    public Builder disabled(boolean disabled) {
      this.disabled = disabled;
      return this;
    }

    public CrashlyticsCore build() {
      return new CrashlyticsCore(disabled);
    }
  }
}
