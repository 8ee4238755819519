package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Opens the settings menu when the typed password matches the stored one; otherwise only the
 * dialog closes.
 */
class PasswordCheckClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    PasswordCheckClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.passwordInput.getText().toString().equals(this.activity.settings.password)) {
            this.activity.goToScreen(R.string.title_menu);
        }
    }
}
