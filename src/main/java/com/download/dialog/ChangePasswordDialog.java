/*
 * Builds a plain dialog whose only content is the inflated change-password layout. The Builder
 * holds the context, creates the dialog and keeps one Toast that showToast reuses. No buttons or
 * listeners are wired here, so the dialog closes only through the platform's default cancel
 * handling.
 */
package com.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordetix.R;

public class ChangePasswordDialog extends Dialog {
    public ChangePasswordDialog(Context context) {
        super(context);
    }
    public static class Builder {
        private Context context;
        private Toast toast;
        ChangePasswordDialog dialog;
        View layout;
        public Builder(Context context) {
            this.context = context;
        }
        public ChangePasswordDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ChangePasswordDialog(context);
            layout = inflater.inflate(R.layout.dialog_change_password, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            return dialog;
        }
        /**
         * Reuses the first Toast created for this Builder and only replaces its text, so repeated
         * calls update one toast instead of stacking new ones; the length passed on later calls is
         * ignored.
         */
        protected void showToast(int msg, int length) {
            if (toast == null) {
                toast = Toast.makeText(context, msg, length);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }


    }
}
