/*
 * Lays out a minus button, a numeric EditText and a plus button in a row. The buttons step the
 * value by one, and the Done key parses the typed text and passes it to setValue. Every accepted
 * change passes the same range check against minValue and maxValue, rewrites the text and notifies
 * the ValueChangedListener. A refused change goes to the LimitExceededListener and leaves
 * currentValue alone. setMin and setMax move the value into the new bounds without telling either
 * listener.
 */
package com.bradano.bubugao.huawei.views.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradano.bubugao.huawei.views.numberpicker.interfaces.LimitExceededListener;
import com.bradano.bubugao.huawei.views.numberpicker.interfaces.ValueChangedListener;

/**
 * A count between min and max: "-" button, editable number, "+" button. A value outside the bounds
 * is refused and reported to the LimitExceededListener with the bound it went past.
 */
public class NumberPicker extends LinearLayout {

    private int minValue = 0;
    private int maxValue = 999999;
    private int currentValue = 1;
    private final EditText displayEditText;
    private ValueChangedListener valueChangedListener;
    private LimitExceededListener limitExceededListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each button is a 36 dp square and the field is 1.6 times as wide; at density 2 that
        // gives 72 px and 115 px.
        int size = (int) (36 * getResources().getDisplayMetrics().density);

        Button decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(v -> changeValueBy(-1, ActionEnum.DECREMENT));
        addView(decrement, new LayoutParams(size, size));

        displayEditText = new EditText(context);
        displayEditText.setGravity(Gravity.CENTER);
        displayEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        displayEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        displayEditText.setText(String.valueOf(currentValue));
        displayEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String text = getText();
                // An empty field is skipped, so currentValue keeps its value while the field stays
                // empty.
                if (!text.isEmpty()) {
                    setValue(Integer.parseInt(text));
                }
            }
            // Returning false leaves the Done action unconsumed, so the default handling, such as
            // closing the keyboard, still runs.
            return false;
        });
        addView(displayEditText, new LayoutParams((int) (size * 1.6), size));

        Button increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(v -> changeValueBy(1, ActionEnum.INCREMENT));
        addView(increment, new LayoutParams(size, size));
    }

    private void changeValueBy(int unit, ActionEnum action) {
        // The buttons step by one, so at the default max of 999999 the plus button reports 1000000
        // to the limit listener and changes nothing.
        int newValue = currentValue + unit;
        if (newValue < minValue || newValue > maxValue) {
            limitExceeded(newValue);
            return;
        }
        currentValue = newValue;
        displayEditText.setText(String.valueOf(currentValue));
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(currentValue, action);
        }
    }

    private void limitExceeded(int value) {
        if (limitExceededListener != null) {
            // The limit passed is the bound that was crossed: with bounds 0..10, a value of -1
            // reports (0, -1) and 11 reports (10, 11).
            limitExceededListener.limitExceeded(value < minValue ? minValue : maxValue, value);
        }
    }

    public int getValue() {
        return currentValue;
    }

    public void setValue(int value) {
        if (value < minValue || value > maxValue) {
            limitExceeded(value);
            // Refused input puts the current value back in the field, so the typed number does not
            // stay on screen.
            displayEditText.setText(String.valueOf(currentValue));
            return;
        }
        currentValue = value;
        displayEditText.setText(String.valueOf(currentValue));
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(currentValue, ActionEnum.MANUAL);
        }
    }

    public int getMin() {
        return minValue;
    }

    public void setMin(int min) {
        minValue = min;
        // Raising min above the value moves the value up to min; for example, value 1 with
        // setMin(5) becomes 5. No listener is told.
        if (currentValue < min) {
            currentValue = min;
            displayEditText.setText(String.valueOf(currentValue));
        }
    }

    public int getMax() {
        return maxValue;
    }

    public void setMax(int max) {
        maxValue = max;
        if (currentValue > max) {
            currentValue = max;
            displayEditText.setText(String.valueOf(currentValue));
        }
    }

    /** The number as typed, not yet taken as the value. */
    public String getText() {
        return displayEditText.getText().toString();
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public LimitExceededListener getLimitExceededListener() {
        return limitExceededListener;
    }

    public void setLimitExceededListener(LimitExceededListener limitExceededListener) {
        this.limitExceededListener = limitExceededListener;
    }
}
