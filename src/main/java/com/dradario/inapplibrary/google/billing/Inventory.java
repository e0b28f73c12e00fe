package com.dradario.inapplibrary.google.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases are keyed by SKU, so a second purchase of the same SKU replaces the first.
 */
public final class Inventory {
  Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
  Map<String, Purchase> purchaseMap = new HashMap<>();

  Inventory() {
  }

  public final SkuDetails getSkuDetails(String str) {
    return this.skuDetailsMap.get(str);
  }

  /**
   * Takes a SKU, because purchases are keyed by SKU.
   */
  public final Purchase getPurchase(String str) {
    return this.purchaseMap.get(str);
  }

  /**
   * Returns the order ids of the purchases whose SKU matches, or an empty list.
   */
  public final List<String> getOwnedSkus(String str) {
    List<String> arrayList = new ArrayList<>();
    for (Purchase purchase : this.purchaseMap.values()) {
      if (purchase.sku.equals(str)) {
        arrayList.add(purchase.orderId);
      }
    }
    return arrayList;
  }

  /**
   * Returns a new list, so changing it does not change the inventory.
   */
  public final List<Purchase> getAllPurchases() {
    return new ArrayList<>(this.purchaseMap.values());
  }

  final void addSkuDetails(SkuDetails skuDetails) {
    this.skuDetailsMap.put(skuDetails.sku, skuDetails);
  }

  final void addPurchase(Purchase purchase) {
    this.purchaseMap.put(purchase.sku, purchase);
  }
}
