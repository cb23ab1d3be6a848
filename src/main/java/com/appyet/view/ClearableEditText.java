/*
 * Shows a close icon as a compound drawable on the left or right of the field, but only while the
 * text is non-empty. The icon is refreshed after every text change and whenever its side changes.
 * A touch that ends within the icon's reach from that edge empties the field, tells the optional
 * listener and is consumed. Every other touch goes to the normal EditText handling.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field with a clear icon on one side while it holds text; tapping the icon clears the text.
 */
public class ClearableEditText extends AppCompatEditText {

    public enum Location {
        LEFT,
        RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    public Location clearIconLocation = Location.RIGHT;
    public Listener listener;
    public final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setCompoundDrawables needs explicit bounds, so the icon keeps its intrinsic size; the
        // width of these bounds also sizes the tap area in onTouchEvent.
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including the setText("") from a tap on the icon, so the
                // icon goes away as soon as the field is empty.
                updateClearIcon();
            }
        });
    }

    public void setClearIconLocation(Location location) {
        clearIconLocation = location;
        updateClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void updateClearIcon() {
        Drawable icon = length() > 0 ? clearIcon : null;
        // The unused side, the top and the bottom all get null, which removes any drawable set on
        // them earlier.
        setCompoundDrawables(clearIconLocation == Location.LEFT ? icon : null, null, clearIconLocation == Location.RIGHT ? icon : null, null);
    }

    /**
     * Clears the text when the touch ends on the clear icon.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            // The hit width is the icon width plus the left padding, used for either side. For
            // example, a 48px icon and 12px padding on the right of a 400px-wide field make
            // touches ending at x ≥ 340 clear the text.
            int iconWidth = clearIcon.getBounds().width() + getPaddingLeft();
            boolean onIcon = clearIconLocation == Location.LEFT ? event.getX() <= iconWidth : event.getX() >= getWidth() - iconWidth;
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                // Returning here keeps super.onTouchEvent from handling this touch.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
