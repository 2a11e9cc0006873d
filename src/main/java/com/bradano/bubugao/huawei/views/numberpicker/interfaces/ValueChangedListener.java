/*
 * Callback from NumberPicker after each accepted value, with what caused the change.
 */
package com.bradano.bubugao.huawei.views.numberpicker.interfaces;

import com.bradano.bubugao.huawei.views.numberpicker.ActionEnum;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
