/*
 * Download confirmation dialog with a checkbox. The Builder takes a context and the text to
 * display, and create() inflates the layout and wires the title button, both action buttons and
 * the checkbox. The checkbox state is kept in isChecked_Tips and decides what the positive button
 * does: when ticked, it checks free storage and reports BUTTON_POSITIVE; when unticked, it reports
 * -100 without a storage check. create() returns null when the context is null, and each other
 * call builds a new dialog and overwrites the dialog and layout fields.
 */
package com.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetix.R;

import java.io.File;

import module.common.constants.AppConstants;

public class WifiDialog extends Dialog {
    public WifiDialog(Context context) {
        super(context);
    }

    public WifiDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String mDialogContent;
        private String name;
        TextView negativeButton;
        /**
         * Mirrors the checkbox and starts false, so the positive button takes the unticked path
         * until the user ticks it.
         */
        private boolean isChecked_Tips = false;
        private Toast toast;
        /**
         * 左右2个按钮 设置响应的点击事件
         */
        private android.content.DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        WifiDialog dialog;
        View layout;
        public Builder(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        /**
         * Set the positive button listener
         *
         * @param listener
         * @return
         */
        public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button listener
         *
         * @param listener
         * @return
         */
        public Builder setNegativeButton(android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setDialogContent(String content) {
            mDialogContent = content;
            return this;
        }

        public WifiDialog create() {
            if (context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // instantiate the dialog with the custom Theme
                dialog = new WifiDialog(context, R.style.Dialog);
                layout = inflater.inflate(R.layout.dialog_wifi1, null);
                CheckBox wifi_cb = (CheckBox) layout.findViewById(R.id.wifi_cb);
                /**
                 * 设置显示的内容
                 */
                TextView dialog_content = (TextView) layout.findViewById(R.id.tv_dialog_content);
                Button bt_dialog_title = (Button) layout.findViewById(R.id.bt_dialog_title);
                negativeButton = (TextView) layout.findViewById(R.id.btn_dialog_negative);
                // The title button shows the traffic notice through showToast.
                bt_dialog_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast(R.string.WifiDialog_traffic, Toast.LENGTH_LONG);
                    }
                });
                // The name passed to the constructor is what the content view displays.
                dialog_content.setText(name);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                // Cancelling by back press or an outside touch resets both AppConstants switches;
                // the button clicks below reset only boolean_dialog_widi_switch.
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppConstants.boolean_dialog_widi_switch = true;
                        AppConstants.boolean_dialog_switch = true;
                    }
                });
                /**
                 * set the confirm button
                 */
                if (positiveButtonClickListener != null) {
                    TextView positiveButton = (TextView) layout.findViewById(R.id.btn_dialog_positive);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // On the ticked path, free space must exceed 50 MB before the download
                            // toast and the listener run. Free space is available blocks times
                            // block size in whole MB, so exactly 50 MB is refused. When external
                            // storage is not mounted, the check is skipped.
                            if (isChecked_Tips) {
                                /**
                                 * 如果内存不足,则不能进行下载  点击即时下载之前,需要判断内存大小,  小于50M,就进行提示
                                 */
                                if (Environment.getExternalStorageState().equals("mounted")) {
                                    File path = Environment.getExternalStorageDirectory();
                                    StatFs stat = new StatFs(path.getPath());
                                    long blockSize = stat.getBlockSize();
                                    long availableBlocks = stat.getAvailableBlocks();
                                    if ((availableBlocks * blockSize) / (1024 * 1024) <= 50) {
                                        Toast.makeText(context, R.string.Fragment_Cache_list_memory, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.WifiDialog_download, Toast.LENGTH_SHORT).show();
                                        // Only the ticked branches send BUTTON_POSITIVE, which
                                        // DialogHelp's handler checks before storing
                                        // isShowWifiDialog as false. The unticked branch sends
                                        // -100, so nothing is stored and only download_sure runs.
                                        positiveButtonClickListener.onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                } else {
                                    Toast.makeText(context, R.string.WifiDialog_download, Toast.LENGTH_SHORT).show();
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            } else {
                                // checkbox not ticked: confirm without remembering the choice
                                positiveButtonClickListener.onClick(dialog,
                                        -100);
                            }
                            // Reset after every click, including when the low-space toast kept the
                            // listener from running.
                            AppConstants.boolean_dialog_widi_switch = true;
                        }
                    });
                }

                /**
                 * set the cancle button
                 */
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A null listener is tolerated here: the click still resets the switch,
                        // but nothing dismisses the dialog, so it stays open.
                        if (negativeButtonClickListener != null)
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        AppConstants.boolean_dialog_widi_switch = true;
                    }
                });

                // Only this checkbox updates isChecked_Tips, which the positive handler reads at
                // click time, so ticking the box after the dialog opens takes effect on the next
                // press.
                wifi_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.e("WifiDialog", "wifi_cb--->onCheckedChanged:=" + isChecked);
                        isChecked_Tips = isChecked;
                    }
                });

                dialog.setContentView(layout);

            }
            return dialog;
        }

        /**
         * Reuses one Toast per Builder and only replaces its text, so repeated presses of the
         * title button refresh one toast rather than queueing several; the length from later calls
         * is ignored.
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
