/*
 * Shows a 3-2-1 countdown on the activity's count view, reposting itself to the timer handler once
 * a second. The activity's step counter picks the digit and is increased after each post. From
 * step 3 on, or once the activity is finishing, it returns without reposting, which ends the
 * chain.
 */
package jp.co.prinonix.alc_mobile;

import android.widget.TextView;

class CountdownRunnable implements Runnable {
    final SnapPhotoBaseActivity activity;

    CountdownRunnable(SnapPhotoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        switch (this.activity.countdownStep) {
            case 0:
                this.activity.countView.setText("3");
                break;
            case 1:
                this.activity.countView.setText("2");
                break;
            case 2:
                this.activity.countView.setText("1");
                break;
            default:
                return;
        }
        this.activity.timerHandler.postDelayed(this, 1000);
        this.activity.countdownStep++;
    }
}
