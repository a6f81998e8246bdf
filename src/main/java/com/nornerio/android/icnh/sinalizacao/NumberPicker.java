/*
 * Extends the platform NumberPicker to restyle its text field and selection divider. The three
 * addView overrides catch the EditText the superclass adds to itself and set its size and color as
 * it is attached. setDividerColor stores the drawable and writes it into the superclass's private
 * mSelectionDivider field by reflection. If the class or field cannot be found or set, the error
 * is printed, and getDividerColor still returns the stored drawable.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {
    private ColorDrawable dividerColor;
    private Field selectionDivider = null;

    /**
     * Only the constructor that takes an AttributeSet is provided, so the view must be created
     * with attributes, as from a layout file.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    private void updateView(View view) {
        if (view instanceof EditText) {
            // Only an EditText child is styled; other children are added unchanged. The
            // one-argument setTextSize works in scaled pixels, so 28 means 28sp.
            EditText editText = ((EditText) view);
            // Set NumberPicker's text size
            editText.setTextSize(28);
            // Set NumberPicker's text color
            editText.setTextColor(Color.parseColor("#333333"));
        }
    }

    public ColorDrawable getDividerColor() {
        return this.dividerColor;
    }

    // Replaces the private selection divider drawable through reflection
    public void setDividerColor(ColorDrawable color) {
        this.dividerColor = color;
        Class<?> numberPickerClass = null;
        try {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (numberPickerClass != null) {
            try {
                // The field is looked up again on every call and kept in selectionDivider.
                selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        try {
            if (selectionDivider != null) {
                // Needed because the field is private to the superclass; without it, set would
                // throw IllegalAccessException.
                selectionDivider.setAccessible(true);
                selectionDivider.set(this, getDividerColor());
            }
        } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
