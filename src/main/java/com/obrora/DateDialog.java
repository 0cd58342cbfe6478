/*
 * Builds a popup list of twelve month labels, newest first, computed once in the constructor from
 * the device clock and default time zone. Tapping a row copies its label into tvDate and closes
 * the popup; where and when it is shown is left to the caller.
 */
package com.obrora;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month picker dropped under an anchor: the current month and the eleven before it, as
 * "yyyy年MM月". The month tapped is written into the given TextView.
 */
public class DateDialog extends PopupWindow {

    public DateDialog(Context context, final TextView tvDate) {
        super(context);
        // Only ASCII letters are pattern letters, so 年 and 月 appear as written and just the year
        // and month digits vary.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        final List<String> months = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            months.add(sdf.format(calendar.getTime()));
            // Calendar.add clamps the day when needed, so 31 March goes to the end of February and
            // no month is skipped or repeated.
            calendar.add(Calendar.MONTH, -1);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, months) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.BLACK); // the theme's colour may be light on this white
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes months directly, as the adapter was built over the same list in
                // the same order.
                tvDate.setText(months.get(position));
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With focusable set, a tap outside the popup closes it.
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
