/*
 * Checks what each web activity does when every runtime permission it asks for at start is denied.
 * denyAll starts the activity and waits for the permission library to launch its BridgeActivity.
 * It then builds that activity from the captured intent, answers its request with all denials and
 * waits for a toast. MainActivity toasts once per denied permission, while WebViewActivity toasts
 * only the first one still denied.
 */
package cn.weldabex.wcsf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.weldabex.wcsf.StandIn;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * AndPermission asks on one thread of its own, which waits for each answer before the next request;
 * the build runs each test class in a JVM of its own, and this class answers every prompt it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {

    @Before
    public void setUp() throws Exception {
        StandIn.storage();
        // Empty releases keep the update dialog out of these runs.
        StandIn.releases("[]");
    }

    /** Starts the activity and denies every permission that AndPermission asks for; returns how many it asked. */
    private static int denyAll(Class<? extends Activity> type) throws Exception {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The prompt is started from the library's own thread, so the looper is pumped until an
        // activity start is queued. peek leaves it queued for getNextStartedActivity below.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), prompt.getComponent().getClassName());
        // Building the bridge from that intent makes it request the permissions, which the shadow
        // records instead of showing a system prompt.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, prompt).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        // One denial per requested permission, so both arrays passed to the result callback have
        // the same length.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The toasts follow the answer on the library's thread, so the test waits for at least one
        // before counting.
        StandIn.until(() -> ShadowToast.shownToastCount() > 0);
        return request.requestedPermissions.length;
    }

    @Test
    public void mainActivityToastsEachDeniedPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera is granted beforehand, so five of the six permissions in StandIn.PERMISSIONS are
        // asked for: 6 - 1 = 5.
        assertEquals(5, denyAll(MainActivity.class));
        assertEquals(5, ShadowToast.shownToastCount());
        // Five distinct toast texts, one for each permission that was asked for and denied.
        for (String toast : new String[]{"您已拒绝文件写入权限", "您已拒绝文件访问权限", "您已拒绝定位权限", "您已拒绝短信权限", "您已拒绝电话权限"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
    }

    @Test
    public void webViewActivityToastsTheFirstPermissionStillDenied() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write storage is granted, so five are asked again. Read storage is next in the list, so
        // its toast is the only one shown.
        assertEquals(5, denyAll(WebViewActivity.class));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("您已拒绝文件访问权限", ShadowToast.getTextOfLatestToast());
    }
}
