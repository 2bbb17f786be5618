/*
 * Drives WebViewActivity's update flow against the StandIn server. It covers the check at start,
 * the dialog it opens, the download behind the left button, the installer start, and the right
 * button's dismiss or force-quit. Each test rewrites releases.json before the activity starts, so
 * the check sees a chosen newest release. Background work is awaited through StandIn.until,
 * watching dialog text, dialog presence or the presenter's log lines. Robolectric shadows record
 * the permission request, the process kill and the started intents.
 */
package cn.weldabex.wcsf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.StandIn;
import cn.weldabex.wcsf.bean.ClientVersion;
import cn.weldabex.wcsf.model.VersionUpdateModel;

import com.google.gson.Gson;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    /**
     * These are the exact bytes the server holds as wcsf-1.0.5.apk; the download test compares the
     * saved file against them.
     */
    private static final String APK = "stand-in APK 1.0.5: the bytes that the update downloads\n";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.storage();
        app = RuntimeEnvironment.getApplication();
        // The server's data folder lasts for the whole JVM, so each test writes the file it
        // downloads itself.
        StandIn.file("wcsf-1.0.5.apk", APK);
    }

    /**
     * Writes two releases, 1.0.3 first and the chosen one last. For example, releases("1.1",
     * "wcsf-1.0.5.apk", "0") makes the dialog offer V1.1 while the download fetches the 1.0.5
     * bytes.
     */
    private static void releases(String version, String file, String forceupdate) throws Exception {
        StandIn.releases("[{\"version\":\"1.0.3\",\"name\":\"1.0.3\",\"vdescribe\":\"旧版\",\"forceupdate\":\"0\",\"file\":\"old.apk\"},"
                + "{\"version\":\"" + version + "\",\"name\":\"" + version + "\",\"vdescribe\":\"修复已知问题\",\"forceupdate\":\""
                + forceupdate + "\",\"file\":\"" + file + "\"}]");
    }

    /**
     * Storage is granted before setup, so the check runs without the permission request seen in
     * the first test.
     */
    private WebViewActivity startWithStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /**
     * Waits for any dialog to exist. Tests that open a second dialog call ShadowDialog.reset
     * first, so the old one is not returned.
     */
    private static Dialog dialog() throws Exception {
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Compares the whole content label, so it waits for a final state, not just any change.
     */
    private static void waitFor(Dialog dialog, String content) throws Exception {
        StandIn.until(() -> content.equals(text(dialog, R.id.album_dialog_updata_content)));
    }

    @Test
    public void withoutStoragePermissionTheAppAsksAndGrantingOpensTheDialog() throws Exception {
        releases("1.1", "wcsf-1.0.5.apk", "0");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The activity asks for storage with request code 1, and no dialog exists before the
        // answer.
        StandIn.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant makes later permission checks pass, and the manual result call delivers
        // the answer the activity waits for; both are needed.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = dialog();
        // The label joins a fixed prefix, a V and the release version, giving V1.1 here.
        assertEquals("发现新版本 V1.1", text(dialog, R.id.album_dialog_updata_ver));
        assertEquals("修复已知问题", text(dialog, R.id.album_dialog_updata_des));
    }

    @Test
    public void theInstalledVersionOpensNoDialog() throws Exception {
        // 1.0.4 is the newest release listed, and by the test's name it is the installed one, so
        // nothing is offered.
        releases("1.0.4", "wcsf-1.0.5.apk", "0");
        startWithStorage();
        // With no dialog to wait for, the test waits for the presenter's onComplete log, which
        // marks the check as finished.
        StandIn.until(() -> ShadowLog.getLogsForTag("CheckVersionPresenter").stream().anyMatch(log -> log.msg.equals("onComplete")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLeftButtonDownloadsTheApkThenStartsTheInstaller() throws Exception {
        releases("1.0.5", "wcsf-1.0.5.apk", "0");
        WebViewActivity activity = startWithStorage();
        Dialog dialog = dialog();
        click(dialog, R.id.album_dialog_leftView);
        waitFor(dialog, "已下载完成，是否立即安装");
        // Progress is read after the completion text appears, when it must be 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.album_dialog_updata_prosbar)).getProgress());
        // The file at APK_PATH holds exactly the served bytes, with nothing cut off or repeated.
        assertEquals(APK, new String(Files.readAllBytes(new File(VersionUpdateModel.APK_PATH).toPath()), StandardCharsets.UTF_8));
        // After a finished download, the left button's label turns to install, and its next click
        // installs.
        assertEquals("立即安装", text(dialog, R.id.album_dialog_leftbtn));

        // Starting the installer ends the process with System.exit(0). A manager that allows every
        // permission but throws on exit turns that into a catchable exception instead of ending
        // the test JVM.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog, R.id.album_dialog_leftView);
            fail("the installer ends the process");
        } catch (SecurityException expected) {
            // The status in the message shows that the app exits with 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so later tests get the previous manager even when an assertion
            // fails.
            System.setSecurityManager(before);
        }
        // The installer intent was recorded before exit was called, so it is still queued on the
        // shadow activity.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK goes to the installer through the app's FileProvider authority.
        assertEquals("cn.weldabex.wcsf.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void aServerErrorFailsTheDownloadAndTheLeftButtonDownloadsAgain() throws Exception {
        releases("1.0.6", "wcsf-1.0.6.apk", "0");
        // With the named file gone, the server answers the download with an error, and the dialog
        // shows the failure text.
        new File(StandIn.DATA, "wcsf-1.0.6.apk").delete();
        startWithStorage();
        Dialog dialog = dialog();
        click(dialog, R.id.album_dialog_leftView);
        waitFor(dialog, "下载失败，是否重新下载");
        // After a failure the left button is labelled to download again.
        assertEquals("立即下载", text(dialog, R.id.album_dialog_leftbtn));

        // Putting the file back lets the retry succeed, so a second click sends a fresh request.
        StandIn.file("wcsf-1.0.6.apk", "1.0.6");
        click(dialog, R.id.album_dialog_leftView);
        waitFor(dialog, "已下载完成，是否立即安装");
    }

    @Test
    public void aUrlThatIsNotAUrlOrALengthThatDoesNotMatchFailsTheDownloadAChunkedAnswerDoesNot() throws Exception {
        // 1.0.4 opens no dialog at start, so every dialog below comes from doUpdataVersion alone.
        releases("1.0.4", "wcsf-1.0.5.apk", "0");
        WebViewActivity activity = startWithStorage();
        // A loopback socket with a backlog of 1. The thread below accepts two connections in
        // order, one for each answer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // The first answer claims 100 bytes but sends 10 and closes. The second is
                // chunked: one chunk of hex size a, that is 10 bytes, then a zero-size chunk that
                // ends the body.
                for (String answer : new String[]{"Content-Length: 100\r\n\r\nten bytes.", "Transfer-Encoding: chunked\r\n\r\na\r\nten bytes.\r\n0\r\n\r\n"}) {
                    try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                        // One read takes in the request before answering; its content is not
                        // checked.
                        socket.getInputStream().read(new byte[4096]);
                        out.write(("HTTP/1.1 200 OK\r\n" + answer).getBytes(StandardCharsets.UTF_8));
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            String base = "http://127.0.0.1:" + server.getLocalPort();
            // notUrl cannot reach the socket. So the short answer goes to the second URL and the
            // chunked answer to the third, matching the thread's order.
            for (String[] url : new String[][]{{"notUrl", "下载失败，是否重新下载"}, {base + "/short.apk", "下载失败，是否重新下载"}, {base + "/chunked.apk", "已下载完成，是否立即安装"}}) {
                // Cleared so dialog() waits for the dialog this pass opens.
                ShadowDialog.reset();
                // The update method is called directly with a parsed ClientVersion whose
                // enclosureUrl is the URL under test.
                activity.doUpdataVersion(new Gson().fromJson("{\"version\":\"1.0.5\",\"name\":\"1.0.5\",\"enclosureUrl\":\"" + url[0] + "\"}", ClientVersion.class));
                Dialog dialog = dialog();
                click(dialog, R.id.album_dialog_leftView);
                waitFor(dialog, url[1]);
            }
        }
    }

    @Test
    public void theRightButtonHidesTheDialogOrWithForceUpdateEndsTheApp() throws Exception {
        releases("1.0.5", "wcsf-1.0.5.apk", "0");
        startWithStorage();
        Dialog dialog = dialog();
        click(dialog, R.id.album_dialog_rightView);
        // With forceupdate 0, the right button only hides the dialog.
        assertFalse(dialog.isShowing());

        // Reset so dialog() returns the second activity's dialog, not the first one.
        ShadowDialog.reset();
        releases("1.0.5", "wcsf-1.0.5.apk", "1");
        startWithStorage();
        dialog = dialog();
        click(dialog, R.id.album_dialog_rightView);
        // With forceupdate 1 the kill is delayed: the process is not killed at once, but is killed
        // within 300 ms of main-looper time.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anAnswerWithACodeOtherThan200OrAServerErrorReachesOnFailureAndOpensNoDialog() throws Exception {
        // An empty list gives an answer with a code other than 200. The presenter logs it as
        // onFailure followed by the server's message.
        StandIn.releases("[]");
        startWithStorage();
        StandIn.until(() -> ShadowLog.getLogsForTag("CheckVersionPresenter").stream().anyMatch(log -> log.msg.equals("onFailure:no release")));
        // Without releases.json the server answers HTTP 500, which also reaches onFailure.
        new File(StandIn.DATA, "releases.json").delete();
        startWithStorage();
        StandIn.until(() -> ShadowLog.getLogsForTag("CheckVersionPresenter").stream().anyMatch(log -> log.msg.startsWith("onFailure:HTTP 500")));
        // Neither failure opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
