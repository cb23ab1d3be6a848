/*
 * Gives the button a solid background in the chosen colour with 4dp rounded corners, and a text
 * colour that contrasts with it; until setButtonColor is called, it keeps the plain
 * AppCompatButton look.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.ColorUtils;
import app.util.DimensionUtils;

/**
 * A flat button in one colour, its text in the contrasting colour.
 */
public class FButton extends AppCompatButton {

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(DimensionUtils.dpToPxFloat(getContext(), 4));
        setBackground(background);
        setTextColor(ColorUtils.getContrastColor(color));
    }
}
