package jp.co.prinonix.alc_mobile.menu.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Credential;

/**
 * Row adapter for Credential items: label is the label and value the optional value.
 */
public class MenuListMeasureAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public MenuListMeasureAdapter(
            MenuListMeasureActivity menuListMeasureActivity, Context context,
            int resourceId, List data) {
        super(context, resourceId, data);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Credential cred = (Credential) getItem(position);
        View v = null;
        // A non-empty value picks the two-text layout; an empty one picks the single layout. A
        // null value throws.
        if (cred.value.length() > 0) {
            v = inflater.inflate(R.layout.setting_menu_list, null);
        } else {
            v = inflater.inflate(R.layout.single_list, null);
        }
        // Keeps the row from consuming touches, so the list's item clicks still fire.
        v.setClickable(false);

        TextView tv = (TextView) v.findViewById(R.id.TextViewItem);
        tv.setText(cred.label);

        if (cred.value.length() > 0) {
            TextView tv2 = (TextView) v.findViewById(R.id.TextViewVal);
            // For example, value "3" shows as "- 3".
            String tv2str = new StringBuilder("- ").append(cred.value).toString();
            tv2.setText(tv2str);
        }

        return v;
    }
}
