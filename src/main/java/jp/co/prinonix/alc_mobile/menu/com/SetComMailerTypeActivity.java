/*
 * Lets the user pick the installed app that handles mail. onCreate asks the package manager for
 * activities that answer an ACTION_SENDTO mailto intent. It builds a list whose first row is the
 * no-specify choice, followed by each app found. If the stored mailer's package and class pair is
 * not among the results, onCreate resets it. Tapping a row stores that app's name, package and
 * class in settings, saves, and finishes.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetComMailerTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  private static final String CLASS_TAG = SetComMailerTypeActivity.class.getSimpleName();

  private ListView mailerListView = null;
  /**
   * Rows shown in the list; index 0 is the no-choice entry, so list position p maps to
   * mailerApps[p - 1].
   */
  private List<MailerApp> mailerItems = null;
  /**
   * Holds only the discovered apps, without the leading no-choice row; onItemClick relies on this
   * one-slot offset.
   */
  private MailerApp[] mailerApps = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logTag = CLASS_TAG;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_com_mailer_type_layout);

    currentId = R.string.title_set_com_mailer_type;
    setButtonClickListener(R.id.ButtonBack, this);

    mailerListView = (ListView) findViewById(R.id.ListViewMailer);

    mailerItems = new ArrayList<MailerApp>();
    int disResourceId = R.drawable.img_cross;
    // The no-choice row has null package and class and uses the cross drawable as its icon.
    mailerItems.add(new MailerApp(this, getString(R.string.no_specify), null, null, disResourceId));

    PackageManager pkgMgr = getPackageManager();

    // メール送信のような Intent を作成
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, "");
    intent.putExtra(Intent.EXTRA_TEXT, "");

    // 作成された Intent でメール送信できるアプリケーションを取り出す
    List<ResolveInfo> activities = pkgMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    ArrayList<MailerApp> mailApps = new ArrayList<MailerApp>();

    if (activities.size() > 0) {
      for (ResolveInfo resolveInfo : activities) {
        String labelName = (String) resolveInfo.loadLabel(pkgMgr);
        ActivityInfo componentInfo = resolveInfo.activityInfo;
        mailApps.add(new MailerApp(this, labelName, componentInfo.packageName, componentInfo.name, componentInfo
            .getIconResource()));
      }
    }

    boolean isAvailable = false;
    for (int i = 0; i < mailApps.size(); i++) {
      // Package and class must both match, so the same package with a different activity class
      // counts as not installed.
      if (settings.mailerPkg.equals(mailApps.get(i).packageName) && settings.mailerCls.equals(mailApps.get(i).className)) {
        isAvailable = true;
        break;
      }
    }

    // Also runs when no app answers the intent, clearing any stored mailer and saving.
    if (!isAvailable) {
      // 現在設定されているメーラーがインストールされていない
      settings.mailerName = "\t";
      settings.mailerPkg = "";
      settings.mailerCls = "";
      saveAllSettings();
    }

    // Copied to an array so onItemClick can index apps by list position.
    mailerApps = new MailerApp[mailApps.size()];
    mailApps.toArray(mailerApps);
    for (int i = 0; i < mailerApps.length; i++) {
      mailerItems.add(mailerApps[i]);
    }

    MailerTypeAdapter appAdapter = new MailerTypeAdapter(this, this, R.layout.row_mailer_type, mailerItems);

    mailerListView.setAdapter(appAdapter);
    mailerListView.setOnItemClickListener(this);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
      finish();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ButtonBack:
        finish();
        break;
    }
  }

  public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
    // Picking row 0 sets the mailer back to the tab marker with empty package and class.
    if (pos == 0) {
      settings.mailerName = "\t";
      settings.mailerPkg = "";
      settings.mailerCls = "";
    } else {
      if (mailerApps != null) {
        // For example, pos 3 selects mailerApps[2], the third discovered app.
        settings.mailerName = mailerApps[pos - 1].appName;
        settings.mailerPkg = mailerApps[pos - 1].packageName;
        settings.mailerCls = mailerApps[pos - 1].className;
      }
    }

    saveAllSettings();

    finish();
  }
}
