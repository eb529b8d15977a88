/*
 * Builds a dialog from the dialog_progress_new layout, with one message line and the chosen cancel
 * settings. The Builder keeps the last dialog it created, so setMessage can change its text while
 * it shows.
 */
package com.quateza.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

/**
 * The loading dialog of the base activities, made once by its Builder and shown and dismissed
 * as they load. A message set on the Builder after create() shows in the dialog it made.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    /**
     * The constructor is private, so dialogs are made only by Builder.create().
     */
    private LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
    }

    public static class Builder {

        private final Context context;
        private String message;
        /**
         * Both cancel options default to true. Changing either after create() leaves a dialog that
         * has already been made as it was.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;
        private LoadingDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            // Only the latest dialog from create() is updated. Before create() the message is just
            // stored.
            if (dialog != null) {
                dialog.messageView.setText(message);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            // Each call inflates a fresh view and dialog and replaces the one the Builder tracks.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_new, null);
            dialog = new LoadingDialog(context);
            dialog.messageView = (TextView) view.findViewById(R.id.id_tv_loading_dialog_text);
            dialog.messageView.setText(message);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
