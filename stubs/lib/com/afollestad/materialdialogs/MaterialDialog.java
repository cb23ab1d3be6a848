package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for Material Dialogs' MaterialDialog (the library is served only built on android.support): a dialog with a
 * title, a custom view and a positive and a negative button, built on the framework's AlertDialog. A button calls its
 * callback, then the dialog dismisses itself.
 */
public class MaterialDialog extends AlertDialog {

    public final View customView;

    protected MaterialDialog(final Builder builder) {
        super(builder.context, builder.theme == Theme.DARK ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        customView = builder.customViewRes == 0 ? null : LayoutInflater.from(getContext()).inflate(builder.customViewRes, null);
        if (builder.titleRes != 0) {
            setTitle(builder.titleRes);
        }
        if (customView != null) {
            setView(customView);
        }
        if (builder.positiveRes != 0) {
            setButton(BUTTON_POSITIVE, builder.context.getString(builder.positiveRes), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.callback != null) {
                        builder.callback.onPositive(MaterialDialog.this);
                    }
                }
            });
        }
        if (builder.negativeRes != 0) {
            setButton(BUTTON_NEGATIVE, builder.context.getString(builder.negativeRes), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.callback != null) {
                        builder.callback.onNegative(MaterialDialog.this);
                    }
                }
            });
        }
        if (builder.showListener != null) {
            setOnShowListener(builder.showListener);
        }
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return customView != null && customView.findViewById(id) != null ? customView.findViewById(id) : super.findViewById(id);
    }

    public abstract static class ButtonCallback {

        public ButtonCallback() {
        }

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        protected final Context context;
        protected int titleRes, customViewRes, positiveRes, negativeRes;
        protected ButtonCallback callback;
        protected Theme theme = Theme.LIGHT;
        protected DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /**
         * wrapInScrollView is ignored here, while the library puts the custom view inside a
         * ScrollView when it is true.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveRes = textRes;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeRes = textRes;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
