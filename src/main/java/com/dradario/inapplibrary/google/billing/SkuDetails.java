/*
 * Immutable store details of a SKU, holding its price both as a String and as a number. The
 * package-private constructor limits creation to this billing package.
 */
package com.dradario.inapplibrary.google.billing;

/**
 * Store details of a SKU; priceAmount is in micros.
 */
public final class SkuDetails {
  public final String sku;
  public final String price;
  public final float priceAmount;
  public final String currencyCode;
  public final long trialDays;

  SkuDetails(String sku, String price, float priceAmount, String currencyCode, long trialDays) {
    this.sku = sku;
    this.price = price;
    this.priceAmount = priceAmount;
    this.currencyCode = currencyCode;
    this.trialDays = trialDays;
  }
}
