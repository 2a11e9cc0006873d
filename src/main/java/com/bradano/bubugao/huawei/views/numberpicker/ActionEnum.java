/*
 * Tells listeners whether a change came from the minus button, the plus button or setValue.
 */
package com.bradano.bubugao.huawei.views.numberpicker;

/**
 * How a NumberPicker value changed.
 */
public enum ActionEnum {
    INCREMENT, DECREMENT, MANUAL
}
