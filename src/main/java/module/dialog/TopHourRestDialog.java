/*
 * A Dialog subclass whose nested Builder inflates a fixed layout into a new dialog using the app's
 * dialog style, and can show a reused toast. create() returns null when the Builder has no
 * context; otherwise it also stores the dialog and the inflated view in package-visible fields.
 */
package module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordetix.R;

public class TopHourRestDialog extends Dialog {

	public TopHourRestDialog(Context context) {
		super(context);
	}

	public TopHourRestDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String name;
		private Toast toast;
		View layout;
		TopHourRestDialog dialog;

		public Builder(Context context, String name) {
			this.context = context;
			this.name = name;
		}

		public TopHourRestDialog create() {
			TopHourRestDialog dialog = null;
			if (this.context != null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				dialog = new TopHourRestDialog(this.context, R.style.Dialog);
				this.dialog = dialog;

				layout = inflater.inflate(R.layout.dialog_wifi1, null);
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.setContentView(layout);
				// The cancel listener has an empty body, so cancelling only dismisses the dialog.
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
			return dialog;
		}

		/**
		 * One Toast is created and then reused, so repeated calls replace its text instead of
		 * stacking toasts; the length argument takes effect only on the first call.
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
