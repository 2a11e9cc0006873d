/*
 * Callback from NumberPicker when a value is refused, with the crossed bound and the refused
 * value.
 */
package com.bradano.bubugao.huawei.views.numberpicker.interfaces;

/**
 * Told the bound (min or max) that a rejected value went past.
 */
public interface LimitExceededListener {
    void limitExceeded(int limit, int exceededValue);
}
