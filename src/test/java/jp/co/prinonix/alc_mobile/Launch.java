package jp.co.prinonix.alc_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches ALC_MobileActivity on Android under Robolectric, as the launcher (or, with a URL such as
 * alc-mobile://open?id=123&appName=App&flag=1, a VIEW intent) would, lets the screens that it starts come up,
 * and prints the screen that the app reached and the texts that it shows.
 * Run: mvn -q test-compile exec:exec [-Durl=alc-mobile://open?id=123]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        System.setProperty("launch.url", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        String url = System.getProperty("launch.url", "");
        Host.phone(Host.PERMISSIONS);
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity screen = Host.start(ALC_MobileActivity.class, intent);
        for (int step = 0; step < 5; step++) {
            Activity next = Host.next();
            if (next == null) {
                break;
            }
            screen = next;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        System.out.print(Host.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + (message != null ? message.getText() : ""));
        }
    }
}
