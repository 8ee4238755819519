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
 * Renders rows like the measure menu adapter, but grays the label when enabled is false.
 */
public class SetAppLinkAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
	final SetAppLinkActivity activity;

    public SetAppLinkAdapter(SetAppLinkActivity activity,
            Context context, int resourceId, List data) {
        super(context, resourceId, data);
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Credential cred = (Credential) getItem(position);
        View v = null;
        // The layout depends on whether value is empty; the value view is filled only for the
        // two-text layout.
        if (cred.value.length() > 0) {
            v = inflater.inflate(R.layout.setting_menu_list, null);
        } else {
            v = inflater.inflate(R.layout.single_list, null);
        }
        v.setClickable(false);

        TextView tv = (TextView) v.findViewById(R.id.TextViewItem);
        tv.setText(cred.label);
		// No else branch is needed: each row is freshly inflated, so rows with enabled true keep
		// the layout's default color.
		if (!cred.enabled) {
	        // 色をグレーに変更する。
	        tv.setTextColor(SetAppLinkActivity.resolveColor(activity, R.color.DKGRAY));
		}

		if (cred.value.length() > 0) {
            TextView tv2 = (TextView) v.findViewById(R.id.TextViewVal);
            // For example, value "5" displays as "- 5".
            String tv2str = new StringBuilder("- ").append(cred.value).toString();
            tv2.setText(tv2str);
        }

        return v;
    }
}
