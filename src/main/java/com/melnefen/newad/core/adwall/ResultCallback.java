/*
 * Callback that carries a boolean result and the CheckButton it relates to.
 */
package com.melnefen.newad.core.adwall;

/**
 * 定义回调接口
 * 
 */
public interface ResultCallback {
    public void onResult(boolean result, CheckButton checkButton);
}
