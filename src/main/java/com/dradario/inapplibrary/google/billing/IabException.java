/*
 * Checked exception that carries an IabResult and uses its message as the exception message; the
 * public constructors take a response code and text, and optionally a cause.
 */
package com.dradario.inapplibrary.google.billing;

public class IabException extends Exception {
  IabResult result;

  private IabException(IabResult iabResult) {
    this(iabResult, (Exception) null);
  }

  public IabException(int i, String str) {
    this(new IabResult(i, str));
  }

  private IabException(IabResult iabResult, Exception exc) {
    super(iabResult.message, exc);
    this.result = iabResult;
  }

  public IabException(int i, String str, Exception exc) {
    this(new IabResult(i, str), exc);
  }
}
