package com.dratelio.caiyaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Scroll wheel of one price digit or of a list of given strings. Until given strings it offers
 * the digits 0 to 9.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(9);
        // Values are picked on the wheel only; no keyboard edits them.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Offers the given strings instead, as values 0 to length - 1. */
    public void refreshByNewDisplayedValues(String[] values) {
        // The old strings are dropped first: the picker never holds a range its strings don't cover.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    /** The text of the value picked now. */
    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        return values == null ? String.valueOf(getValue()) : values[getValue() - getMinValue()];
    }
}
