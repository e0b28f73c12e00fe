/*
 * Pairs a billing response code with a message; isSuccess treats a code of 0 as success.
 */
package com.dradario.inapplibrary.google.billing;

public final class IabResult {
  String message;
  int responseCode;

  public IabResult(int i, String str) {
    this.responseCode = i;
    // Null or blank text falls back to IabHelper.getResponseDesc(i) alone; otherwise the
    // description is appended, as in "text (response: desc)".
    if (str == null || str.trim().length() == 0) {
      this.message = IabHelper.getResponseDesc(i);
    } else {
      this.message = str + " (response: " + IabHelper.getResponseDesc(i) + ")";
    }
  }

  public final int getResponseCode() {
    return this.responseCode;
  }

  public final String getMessage() {
    return this.message;
  }

  public final boolean isSuccess() {
    return this.responseCode == 0;
  }

  @Override
  public final String toString() {
    return "IabResult: " + this.message;
  }
}
