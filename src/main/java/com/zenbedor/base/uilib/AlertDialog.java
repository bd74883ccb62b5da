/*
 * Collects a title, message, custom view, icon and up to three buttons in a Builder. show() then
 * creates a new dialog, copies across only the parts that were set, displays it and returns it.
 * Each call to show() makes a separate dialog from the same stored settings.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog, built with its own Builder; show() returns the dialog shown.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Protected, so code outside this package and its subclasses gets dialogs through
     * Builder.show().
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private int mIconId;
        /**
         * Slot 0 is positive, slot 1 negative and slot 2 neutral; show() maps each slot through
         * its which array in that same order.
         */
        private final CharSequence[] mButtonText = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListener = new DialogInterface.OnClickListener[3];

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        /**
         * Calling the same kind of button again replaces both its text and its listener.
         */
        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonText[index] = text;
            mButtonListener[index] = listener;
            return this;
        }

        /**
         * Every button closes the dialog after its listener, if any, has run.
         */
        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null)
                dialog.setTitle(mTitle);
            if (mMessage != null)
                dialog.setMessage(mMessage);
            if (mView != null)
                dialog.setView(mView);
            // An icon id of 0 counts as no icon, so setIcon is skipped.
            if (mIconId != 0)
                dialog.setIcon(mIconId);
            // This order must match the slot indices used by setPositiveButton, setNegativeButton
            // and setNeutralButton; reordering it would swap the buttons.
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                // A slot whose text is null gets no button, even if a listener was stored for it.
                if (mButtonText[i] != null)
                    dialog.setButton(which[i], mButtonText[i], mButtonListener[i]);
            }
            dialog.show();
            return dialog;
        }
    }
}
