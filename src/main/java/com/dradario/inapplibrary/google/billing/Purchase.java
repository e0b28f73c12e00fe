/*
 * Immutable purchase record. The package-private constructor lets only this billing package create
 * one.
 */
package com.dradario.inapplibrary.google.billing;

/**
 * A purchase the store reports as owned, with its SKU and order id.
 */
public final class Purchase {
  public final String sku;
  public final String orderId;

  Purchase(String sku, String orderId) {
    this.sku = sku;
    this.orderId = orderId;
  }
}
