/*
 * Supplies a string array to an adapter view, one row per element, showing each element's text in
 * the textView_alpha view of the item_alphabets layout.
 */
package module.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordetix.R;

public class UnitsAdapter extends BaseAdapter{
    String[] alphabets;
    private Context mContext;

    public UnitsAdapter(Context context, String[] _alphabets ){
        mContext = context;
        this.alphabets = _alphabets;
    }

    @Override
    public int getCount() {
        // The array is held by reference, so a null array throws here, and later edits to it show
        // once the view refreshes.
        return alphabets.length;
    }
    public int getPosition(String name){
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return alphabets[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they stay stable only while the array order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while returning it unattached, as an adapter must.
        row = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_alphabets, parent, false);
        TextView textview = (TextView)row.findViewById(R.id.textView_alpha);
        String data = alphabets[position];
        textview.setText(data);
        return row;
    }
}
