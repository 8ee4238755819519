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
 * Same row rendering as SetAppLinkAdapter, with the gray taken from
 * SetCameraActivity.resolveColor.
 */
public class SetCameraAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
	final SetCameraActivity activity;

    public SetCameraAdapter(SetCameraActivity activity,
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
        // An empty value selects single_list, which is never searched for TextViewVal below.
        if (cred.value.length() > 0) {
            v = inflater.inflate(R.layout.setting_menu_list, null);
        } else {
            v = inflater.inflate(R.layout.single_list, null);
        }
        v.setClickable(false);

        TextView tv = (TextView) v.findViewById(R.id.TextViewItem);
        tv.setText(cred.label);
		// No else branch is needed: the row is inflated anew on each call, so enabled items
		// keep the layout color.
		if (cred.enabled == false) {
	        // 色をグレーに変更する。
	        tv.setTextColor(SetCameraActivity.resolveColor(activity, R.color.DKGRAY));
		}

		if (cred.value.length() > 0) {
            TextView tv2 = (TextView) v.findViewById(R.id.TextViewVal);
            // For example, value "ab" shows "- ab".
            String tv2str = new StringBuilder("- ").append(cred.value).toString();
            tv2.setText(tv2str);
        }

        return v;
    }
}
