/*
 * Fills the list of sender addresses on SetComSendFromActivity. Each row shows one address string,
 * and the row whose text equals the address that SettingsStore resolves from the activity's
 * settings is highlighted. Only the row at position 0 keeps its change button, which is wired to
 * ChangeButtonListener so that a tap reopens the input dialog through the shared activity field.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.SettingsStore;

public class FromAddressAdapter extends ArrayAdapter {
    /**
     * Read by ChangeButtonListener to reach the dialog on the owning activity.
     */
    final SetComSendFromActivity activity;
    private LayoutInflater inflater = null;

    public FromAddressAdapter(SetComSendFromActivity uiActivity, Context context, int viewRowResourceId, List objects) {
        super(context, viewRowResourceId, objects);

        this.activity = uiActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String fromAddress = (String) getItem(position);

        // A new row is inflated on every call and convertView is never reused, so each row's state
        // is set from scratch.
        View view = inflater.inflate(R.layout.row_from_address, null);

        // Resolved again for every row, so the highlight follows the current settings each time
        // the list is invalidated.
        String validAddress = SettingsStore.resolveFromAddress(activity.getApplicationContext(), activity.settings);

        if (validAddress.equals(fromAddress)) {
            view.setBackgroundResource(R.drawable.sel_list_back);
        } else {
            // Rows that are not the resolved sender lose their check mark, so at most the matching
            // rows show one.
            CheckedTextView ctv1 = (CheckedTextView)view.findViewById(R.id.CheckedTextViewChk);

            if (ctv1 != null) { ctv1.setVisibility(View.GONE); }
        }

        Button bt1 = (Button)view.findViewById(R.id.ButtonChange);

        // Position 0 is the editable address, so only that row gets a working change button and
        // all other rows hide it.
        if (position == 0) {
            bt1.setOnClickListener(new ChangeButtonListener(this));
        } else {
            bt1.setVisibility(View.GONE);
        }

        TextView tv1 = (TextView)view.findViewById(R.id.TextViewItem);
        tv1.setText(fromAddress);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
