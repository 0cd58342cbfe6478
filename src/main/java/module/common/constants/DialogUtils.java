/*
 * Builds three themed dialogs: a message alert with HTML text that only its confirm button closes,
 * a loading dialog with a frame animation, and a bottom grade picker. The picker fills a ListView
 * through GradeAdapter with a fresh list from getGradeList, and marks the tapped row by flipping
 * status flags on the beans. lastIndex is the state shared between the picker's click handler and
 * the list.
 */
package module.common.constants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetix.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import module.vocabulary.GradeBean;

public class DialogUtils {

    /**
     * Position of the row last marked in the grade picker. It is static, so one value serves every
     * picker, and showGradeDialog resets it to 0.
     */
    private static  int lastIndex;

    public static void showMemoryTestResult(Activity activity, String msg) {

        //示用软引用来保存Activity对象
        SoftReference<Activity> softReference = new SoftReference<>(activity);
        Activity targetActivty = softReference.get();
        if (targetActivty != null) {
            final Dialog d = new Dialog(targetActivty, R.style.style_dialog);
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            Window window = d.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            DisplayMetrics dm = targetActivty.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            // The dialog is 80% of the screen width, truncated: a 1080-pixel-wide screen gives 864
            // pixels.
            lp.width = (int) (width * 0.8);
            d.setContentView(R.layout.dialog_word_memory_submit_alert);

            // Showing on a finishing activity's window can fail, so it is skipped then. The
            // lookups below still work because setContentView already inflated the layout.
            if (!targetActivty.isFinishing()) {
                d.show();
            }


            TextView dialog_confirm = (TextView) d.findViewById(R.id.dialog_confirm);


            TextView tv_dialog_msg = (TextView) d.findViewById(R.id.tv_dialog_msg);
            // The message is parsed as HTML, so tags in msg become styling and a literal < must be
            // escaped.
            tv_dialog_msg.setText(Html.fromHtml(msg));


            dialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });


        }

    }

    /**
     * Returns the dialog unshown and non-cancelable; the caller shows and dismisses it. The
     * layout's image background must be an AnimationDrawable, or the cast fails.
     */
    public static Dialog showLoadDialog(Context context){
        final Dialog dialog = new Dialog(context, R.style.load_style_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView iv_loading = (ImageView)dialog.findViewById(R.id.iv_loading);

        final AnimationDrawable animationDrawable= (AnimationDrawable) iv_loading.getBackground();
        // Start is posted to the view instead of called at once, so it runs on a later UI-thread
        // pass.
        iv_loading.post(new Runnable(){
            @Override
            public void run() {
                animationDrawable.start();
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                animationDrawable.stop();
            }
        });
        return dialog;
    }


    public interface ClickListener {
        public void OnItemClick(int gradeId);
    }

    /**
     * Returns a cancelable, full-width picker anchored to the screen bottom, unshown. Each tap
     * reports a grade id to clickListener and moves the highlight to that row.
     */
    public static Dialog showGradeDialog(Context context, final ClickListener clickListener) {
        final Dialog dialog = new Dialog(context, R.style.style_dialog);
        dialog.setContentView(R.layout.dialog_grade);
        lastIndex = 0;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;

        ListView lv_grades = (ListView) dialog.findViewById(R.id.lv_grades);
        // A new list per dialog, so flags set by taps never carry over to another picker.
        final ArrayList<GradeBean> gradeList = getGradeList();
        final GradeAdapter gradeAdapter = new GradeAdapter(gradeList, context);
        lv_grades.setAdapter(gradeAdapter);


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        lv_grades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                GradeBean gradeBean = gradeList.get(position);


                // The listener hears the id before the highlight moves, and it gets getGradeId,
                // not the position: tapping position 2 reports 3.
                clickListener.OnItemClick(gradeBean.getGradeId());

                // Clears the previous row, then marks this one. On a fresh picker lastIndex is 0,
                // so a first tap on position 4 clears row 0, marks row 4 and stores 4. Tapping the
                // marked row again clears it and then re-marks it.
                gradeList.get(lastIndex).setStatus(false);
                gradeBean.setStatus(true);

                lastIndex = position;



                gradeAdapter.notifyDataSetChanged();


            }
        });


        return dialog;
    }


    /**
     * Returns twelve new beans with ids 1 to 12, for six primary, three junior middle and three
     * senior high school years in order, so a row's position is its id minus one.
     */
    public static ArrayList<GradeBean> getGradeList() {


        ArrayList<GradeBean> gradeList = new ArrayList<>();
        gradeList.add(new GradeBean(1, "小学一年级"));
        gradeList.add(new GradeBean(2, "小学二年级"));
        gradeList.add(new GradeBean(3, "小学三年级"));
        gradeList.add(new GradeBean(4, "小学四年级"));
        gradeList.add(new GradeBean(5, "小学五年级"));
        gradeList.add(new GradeBean(6, "小学六年级"));
        gradeList.add(new GradeBean(7, "初中一年级"));
        gradeList.add(new GradeBean(8, "初中二年级"));
        gradeList.add(new GradeBean(9, "初中三年级"));
        gradeList.add(new GradeBean(10, "高中一年级"));
        gradeList.add(new GradeBean(11, "高中二年级"));
        gradeList.add(new GradeBean(12, "高中三年级"));

        return gradeList;
    }


    /**
     * Colours each row by its bean's status flag; the list is the same one the click handler
     * mutates.
     */
    static class GradeAdapter extends BaseAdapter {

        private ArrayList<GradeBean> mGradeList = null;
        private Context mContext = null;

        public GradeAdapter(ArrayList<GradeBean> gradeList, Context context) {
            this.mGradeList = gradeList;
            this.mContext = context;
        }


        @Override
        public int getCount() {
            return mGradeList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGradeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder mHolder;

            // Inflates only when there is no row to recycle, and caches the TextView in the tag
            // for reuse.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grade_pop, null);
                mHolder.tv_gradeName = (TextView) convertView.findViewById(R.id.tv_gradeName);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            GradeBean gradeBean = mGradeList.get(position);
            // Both colours are set in each branch because a recycled row keeps the colours of
            // whatever grade it showed before.
            if (gradeBean.isStatus()) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.vocabulary_main_color));
                mHolder.tv_gradeName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                mHolder.tv_gradeName.setTextColor(mContext.getResources().getColor(R.color.gray_line));
            }
            mHolder.tv_gradeName.setText(gradeBean.getGradeName());


            return convertView;

        }


        class ViewHolder {
            TextView tv_gradeName;
        }
    }


}
