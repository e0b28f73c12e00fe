// Stand-in for the Play In-app Billing v3 helper and the Play billing service behind it, which
// cannot run here. It answers unpaid: no SKU is owned and a purchase flow ends canceled by the
// user. Only a test may put SKUs in ownedSkus or set purchasesPaid. Answers arrive later on the
// main looper, as the service's would.
package com.dradario.inapplibrary.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

  public static final int IABHELPER_USER_CANCELLED = -1005;
  static final int REQUEST_CODE = 5446;

  public static final Set<String> ownedSkus = new LinkedHashSet<>();
  public static boolean purchasesPaid = false;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Context context;
  /**
   * Stored but never read; the real helper verifies each purchase's signature against this key.
   */
  private final String signatureBase64;
  private boolean debugLog;
  private boolean setupDone;
  private Inventory inventory;
  private OnIabPurchaseFinishedListener purchaseListener;
  private String purchaseSku;

  public IabHelper(Context context, String signatureBase64) {
    this.context = context.getApplicationContext();
    this.signatureBase64 = signatureBase64;
  }

  public void enableDebugLogging() {
    debugLog = true;
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    // Always reports success; the real helper binds to the Play billing service and can report it
    // unavailable.
    handler.post(() -> {
      setupDone = true;
      listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    });
  }

  public void checkSetupDone() {
    if (!setupDone) throw new IllegalStateException("IAB helper is not set up.");
  }

  public Inventory getInventory() {
    return inventory;
  }

  public void queryInventoryAsync(final List<String> inAppSkus, final List<String> subsSkus,
                                  final QueryInventoryFinishedListener listener) {
    handler.post(() -> {
      Inventory inv = new Inventory();
      for (String sku : ownedSkus) {
        if (inAppSkus.contains(sku) || (subsSkus != null && subsSkus.contains(sku))) {
          inv.addPurchase(new Purchase(sku, "order." + sku));
        }
      }
      inventory = inv;
      listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    });
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    handler.post(() -> {
      // Any owned SKU is removed; the real helper throws for items of the subscription type.
      ownedSkus.remove(purchase.sku);
      listener.onConsumeFinished(new IabResult(0, "Successful consume of sku " + purchase.sku));
    });
  }

  public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
    handler.post(() -> {
      List<IabResult> results = new ArrayList<>();
      if (purchases != null) {
        for (Purchase purchase : purchases) {
          ownedSkus.remove(purchase.sku);
          results.add(new IabResult(0, "Successful consume of sku " + purchase.sku));
        }
      }
      listener.onConsumeMultiFinished(results);
    });
  }

  /**
   * Play's purchase screen would answer through the activity result of request code 5446.
   */
  public void launchPurchaseFlow(Activity activity, String sku, String itemType,
                                 OnIabPurchaseFinishedListener listener, String extraData) {
    purchaseListener = listener;
    purchaseSku = sku;
    // The outcome rests on purchasesPaid alone. The activity, itemType and extraData are ignored,
    // whereas the real helper starts Play's buy screen from the activity.
    final int resultCode = purchasesPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    handler.post(() -> handleActivityResult(REQUEST_CODE, resultCode, null));
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE || purchaseListener == null) return false;
    OnIabPurchaseFinishedListener listener = purchaseListener;
    purchaseListener = null;
    if (resultCode == Activity.RESULT_OK) {
      ownedSkus.add(purchaseSku);
      listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseSku, "order." + purchaseSku));
    } else {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    }
    return true;
  }

  public static String getResponseDesc(int code) {
    if (code == 0) return "OK";
    if (code == IABHELPER_USER_CANCELLED) return "User canceled";
    return "Unknown response " + code;
  }

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(IabResult result);
  }

  public interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<IabResult> results);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }
}
