// Stand-in for Fabric (io.fabric.sdk.android), which is not served: keeps the kits it is handed.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

  public static final List<Object> kits = new ArrayList<>();

  /**
   * Kits are only kept here and never started, unlike Fabric, which starts each one.
   */
  public static void with(Context context, Object... kits) {
    Fabric.kits.addAll(Arrays.asList(kits));
  }
}
