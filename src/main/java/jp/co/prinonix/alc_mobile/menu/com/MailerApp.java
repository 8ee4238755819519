package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Context;

/**
 * One installed mail app as a row of the mailer list: its label, package, activity class and icon
 * resource. Row 0 ("not specified") has no package or class and an icon of this app.
 */
class MailerApp {
  String appName;
  String packageName;
  String className;
  int iconId;

  MailerApp(Context context, String appName, String packageName, String className, int iconId) {
    this.appName = appName;
    this.packageName = packageName;
    this.className = className;
    this.iconId = iconId;
  }
}
