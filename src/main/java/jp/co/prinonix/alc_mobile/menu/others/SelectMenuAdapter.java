package jp.co.prinonix.alc_mobile.menu.others;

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
 * Lists Credential items. A row with a non-empty value uses setting_menu_list, and one with an
 * empty value uses single_list.
 */
public class SelectMenuAdapter extends ArrayAdapter {
	public SelectMenuAdapter(QrCodeSelectActivity activity, Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View v;
        Credential item = (Credential) this.getItem(position);
        // value must be non-null. An empty one selects single_list, where TextViewVal is never
        // looked up.
        if (item.value.length() > 0) {
            v = this.inflater.inflate(R.layout.setting_menu_list, null);
        }
        else {
            v = this.inflater.inflate(R.layout.single_list, null);
        }
        v.setClickable(false);

        TextView textView;

        textView = (TextView)v.findViewById(R.id.TextViewItem);
        textView.setText(item.label);

        if (item.value.length() > 0) {
            textView = (TextView)v.findViewById(R.id.TextViewVal);
            // Shown with a "- " prefix, so "abc" becomes "- abc".
            textView.setText(new StringBuilder("- ").append(item.value).toString());
        }

		return v;
	}

    private LayoutInflater inflater;
}
