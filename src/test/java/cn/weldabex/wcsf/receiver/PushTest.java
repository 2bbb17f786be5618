/*
 * Exercises the app's push handling by sending the broadcasts that XGPushBaseReceiver dispatches.
 * Results are read as posted notifications from the shadow NotificationManager and as badge-count
 * broadcasts from the application's sent broadcasts. setUp makes the badge action resolve to a
 * launcher receiver. push builds the JSON content and idles the main looper so the app's receiver
 * has run before any assertion. The tests cover the registration and account entries in the
 * "XGPushStandIn" preferences, binding through both activities' "push" JavaScript interface, and
 * which message types notify or only count. They also cover the Xiaomi path and where a tapped
 * notification leads.
 */
package cn.weldabex.wcsf.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.StandIn;
import cn.weldabex.wcsf.activity.MainActivity;
import cn.weldabex.wcsf.activity.WebViewActivity;
import cn.weldabex.wcsf.constants.Constants;

import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * This is the badge-count action. badgeCounts picks out every sent broadcast with it, and
     * setUp registers a launcher receiver for it.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        StandIn.storage();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // a launcher that takes badge counts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
    }

    private void push(String type, boolean self, String title, int count) {
        // The content is built by string concatenation, so a title must not contain a quote or
        // backslash. For example, type text, self false, title "审批" and count 3 give
        // {"self":false,"title":"审批","content":"审批 content","count":3}. setPackage limits delivery
        // to this app.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "{\"self\":" + self + ",\"title\":\"" + title
                        + "\",\"content\":\"" + title + " content\",\"count\":" + count + "}"));
        // The receiver runs on the main looper, so its effects are visible only after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Lists, in send order, the badge_count extra of every BADGE broadcast so far, with -1 where
     * one lacks it. The list accumulates across pushes within one test.
     */
    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    @Test
    public void startRegistersTheDeviceWithDebugOn() {
        // The test itself registers nothing. The application exists before the test runs, so its
        // start-up must already have written debug and a token into these preferences.
        SharedPreferences store = app.getSharedPreferences("XGPushStandIn", Context.MODE_PRIVATE);
        assertTrue(store.getBoolean("debug", false));
        assertNotNull(store.getString("token", null));
    }

    @Test
    public void thePageBindsAndUnbindsTheAccountOnEitherActivity() throws Exception {
        StandIn.versionServer();
        SharedPreferences store = app.getSharedPreferences("XGPushStandIn", Context.MODE_PRIVATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each activity adds itself as the WebView's "push" JavaScript interface, so the cast
        // yields the activity. Its bind and unbind calls write to and clear the "account" entry.
        MainActivity mainPush = (MainActivity) shadowOf((WebView) main.findViewById(R.id.web)).getJavascriptInterface("push");
        mainPush.bindPushAccount("u1");
        assertEquals("u1", store.getString("account", null));
        // Unbinding the bound account removes the entry, so the read returns null.
        mainPush.unbindPushAccount("u1");
        assertNull(store.getString("account", null));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebViewActivity webPush = (WebViewActivity) shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("push");
        webPush.bindPushAccount("u2");
        assertEquals("u2", store.getString("account", null));
        webPush.unbindPushAccount("u2");
        assertNull(store.getString("account", null));
    }

    @Test
    public void aMessagePostsANotificationAndSetsTheCountASelfMessageOnlySetsTheCount() {
        // With self false, one notification is posted with the pushed title and content, and count
        // 3 becomes the first badge broadcast.
        push(XGPushBaseReceiver.TYPE_TEXT, false, "审批", 3);
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("审批", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("审批 content", posted.extras.getString(Notification.EXTRA_TEXT));

        // With self true, no notification is added, but count 2 is still broadcast, giving [3, 2].
        push(XGPushBaseReceiver.TYPE_TEXT, true, "已读", 2);
        assertEquals(1, notifications.size());
        assertEquals(List.of(3, 2), badgeCounts());

        // A showed result posts a notification even with self true, and its count 4 is broadcast
        // as well.
        push(XGPushBaseReceiver.TYPE_SHOWED, true, "已显示", 4);
        assertEquals(2, notifications.size());
        assertEquals("已显示", notifications.getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of(3, 2, 4), badgeCounts());
    }

    @Test
    public void onXiaomiTheCountTravelsInAShownNotification() {
        // Sets a manufacturer with surrounding spaces and reruns onCreate so the app derives
        // SYSTEM_NAME anew; the next line checks that it maps to SYSTEM_XIAOMI.
        ShadowBuild.setManufacturer(" Xiaomi ");
        app.onCreate();
        assertEquals(Constants.SYSTEM_XIAOMI, Constants.SYSTEM_NAME);

        push(XGPushBaseReceiver.TYPE_TEXT, false, "审批", 3);
        push(XGPushBaseReceiver.TYPE_TEXT, true, "已读", 2);
        // Only the first message notifies. Its notification must have a registered channel, and
        // neither count is sent as a badge broadcast.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("审批", posted.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(posted.getChannelId()));
        assertTrue(badgeCounts().isEmpty());
    }

    @Test
    public void tappingAnyPostedNotificationOpensMainActivity() throws Exception {
        push(XGPushBaseReceiver.TYPE_TEXT, false, "一", 1);
        push(XGPushBaseReceiver.TYPE_TEXT, false, "二", 2);
        // Fires each posted notification's contentIntent in turn, and every one must start
        // MainActivity.
        for (Notification notification : notifications.getAllNotifications()) {
            notification.contentIntent.send();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
