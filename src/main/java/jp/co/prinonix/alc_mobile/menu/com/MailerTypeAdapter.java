/*
 * Builds the rows of the mailer-app choice list on SetComMailerTypeActivity from MailerApp items.
 * A row is marked as chosen by comparing it with the mailer name and package stored in the
 * activity's settings, and its icon comes from this app's resources for row 0 or from the named
 * app's own package for the rest. A fresh row is inflated for every position.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import jp.co.prinonix.alc_mobile.R;

public class MailerTypeAdapter extends ArrayAdapter {
    final SetComMailerTypeActivity activity;
    private LayoutInflater inflater = null;

    public MailerTypeAdapter(SetComMailerTypeActivity activity, Context context, int resId, List objects) {
        super(context, resId, objects);

        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailerApp mailerApp = (MailerApp) getItem(position);

        View view = inflater.inflate(R.layout.row_mailer_type, null);
        // The row itself is made non-clickable here.
        view.setClickable(false);

        CheckedTextView ctv1 = (CheckedTextView)view.findViewById(R.id.TextViewItem);
        ctv1.setText(mailerApp.appName);

        // The stored mailer name is read through the activity's valueOrResource together with the
        // no_specify string resource.
        String mailerName = activity.valueOrResource(
                activity.settings.mailerName, R.string.no_specify);

        // A row counts as chosen when its name matches the stored name and either that name is the
        // no_specify label or the stored package also matches. For example, two apps both named
        // "Mail" are told apart by packageName, while the no_specify row matches on its name
        // alone.
        if ((mailerName.equals(mailerApp.appName) && mailerName.equals(activity.getString(R.string.no_specify))) ||
                (mailerName.equals(mailerApp.appName) && activity.settings.mailerPkg.equals(mailerApp.packageName))) {
            view.setBackgroundResource(R.drawable.sel_list_back);
            ctv1.setChecked(true);
        } else {
            // Removing the check-mark drawable keeps unchosen rows from showing an unchecked box.
            ctv1.setCheckMarkDrawable(0);
        }

        // An iconId of 0 leaves the icon view untouched.
        if (mailerApp.iconId != 0) {
            try {
                ImageView iv1 = (ImageView)view.findViewById(R.id.ImageViewIcon);

                // Row 0's icon id is resolved against this app's resources, while the other rows'
                // ids belong to their own packages.
                if (position == 0) {
                    iv1.setImageResource(mailerApp.iconId);
                } else {
                    // Icons of other apps are loaded from their own package
                    Context context1 = activity.createPackageContext(mailerApp.packageName, Context.CONTEXT_RESTRICTED);
                    Drawable drawable1 = ContextCompat.getDrawable(context1, mailerApp.iconId);
                    iv1.setImageDrawable(drawable1);
                }
            } catch (Exception exception1) {
                // If the package context or drawable cannot be obtained, the exception is
                // swallowed and the row is still returned without its icon being set.
                ;
            }
        }
        return view;
    }
}
