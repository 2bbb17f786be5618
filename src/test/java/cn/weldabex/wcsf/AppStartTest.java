/*
 * Runs the app's start end to end under Robolectric. The launcher activity loads the web app, the
 * version check against the StandIn server opens the update dialog, and a push broadcast raises a
 * notification whose tap intent starts MainActivity on its bundled page. Storage and the server
 * are prepared before any activity starts. Each later stage is awaited with StandIn.until, because
 * the work behind it finishes off the main thread.
 */
package cn.weldabex.wcsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.weldabex.wcsf.activity.MainActivity;
import cn.weldabex.wcsf.activity.WebViewActivity;
import cn.weldabex.wcsf.constants.Constants;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, as the README's start command runs it: prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLoadsTheWebAppAndOffersTheUpdateAndANotificationOpensMainActivity() throws Exception {
        // This must run before any activity starts, because the app captures storage paths once in
        // static fields.
        StandIn.storage();
        // The server starts once per JVM and publishes its address in the wcsf.app.url property;
        // here the returned address is only printed.
        String server = StandIn.versionServer();
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the activity asks for storage with request code 1 and opens no
        // dialog until answered, as VersionUpdateTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("cn.weldabex.wcsf", Constants.PACKAGE_NAME);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visible, so the first page load has already
        // happened when get() returns.
        WebViewActivity launcher = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        String url = shadowOf((WebView) launcher.findViewById(R.id.web)).getLastLoadedUrl();
        System.out.println("version server: " + server);
        System.out.println("WebViewActivity loaded " + url);
        assertEquals("https://app.example/app/index.html", url);

        // The dialog appears only after the version answer arrives, so the main looper is pumped
        // until a dialog exists.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label text depends on the releases in the copied server data, so it is printed
        // rather than compared.
        String version = ((TextView) dialog.findViewById(R.id.album_dialog_updata_ver)).getText().toString();
        System.out.println("dialog: " + version + " / " + ((TextView) dialog.findViewById(R.id.album_dialog_updata_des)).getText());
        assertNotNull(version);

        // The broadcast is limited to this app by setPackage. The JSON content has the Push
        // fields, with self false, so a full notification is expected rather than a badge update.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_TEXT)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "{\"self\":false,\"title\":\"通知\",\"content\":\"您有新消息\",\"count\":1}"));
        // Wait until the shadow NotificationManager holds at least one notification.
        StandIn.until(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // getSavedIntent gives the Intent the PendingIntent was built from, which is what a tap
        // would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        String mainUrl = shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl();
        System.out.println("notification tapped: MainActivity loaded " + mainUrl);
        // Started from that intent, MainActivity loads its asset page rather than the remote web
        // app.
        assertEquals("file:///android_asset/address.html", mainUrl);
    }
}
