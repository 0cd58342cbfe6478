/*
 * A plain Dialog subclass that stores the context and a TextView, starts selectedIndex at 0 and
 * turns off the title bar when created.
 */
package module.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

public class AddCommentDialog extends Dialog implements DialogInterface.OnDismissListener {
	Context context;
	int selectedIndex ;
	TextView button_filtrerby_academy;

	public AddCommentDialog(Context context, List<String> data, TextView button_filtrerby_academy) {
		super(context);
		this.context = context;
		this.button_filtrerby_academy = button_filtrerby_academy;
		selectedIndex = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content view is set, which is why it
		// sits in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
