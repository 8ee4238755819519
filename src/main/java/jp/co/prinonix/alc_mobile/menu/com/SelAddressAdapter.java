/*
 * Shows a plain list of address strings on SetComSelAddressActivity, one non-clickable single-line
 * row per item, with the row's text set from the item at that position.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;

public class SelAddressAdapter extends ArrayAdapter {
    private LayoutInflater inflater;

    public SelAddressAdapter(SetComSelAddressActivity uiActivity, Context context, int viewRowResourceId, List objects) {
        super(context, viewRowResourceId, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String address = (String) getItem(position);

        // Each call inflates a new row and does not reuse convertView.
        View view = inflater.inflate(R.layout.single_list, null);
        view.setClickable(false);

        TextView tv1 = (TextView)view.findViewById(R.id.TextViewItem);
        tv1.setText(address);

        return view;
    }
}
