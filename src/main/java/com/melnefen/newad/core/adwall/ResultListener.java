/*
 * Same single-method shape as ResultCallback, but a separate type, so neither can stand in for the
 * other.
 */
package com.melnefen.newad.core.adwall;

public interface ResultListener {
    public void onResult(boolean result, CheckButton checkButton);
}
