/*
 * A button click that opens DiscontinuedActivity and finishes the current activity, so the user
 * cannot return to it with the back button.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;

class DiscontinuedClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    DiscontinuedClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, DiscontinuedActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
