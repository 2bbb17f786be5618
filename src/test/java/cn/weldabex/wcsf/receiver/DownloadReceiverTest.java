/*
 * Drives the download receiver and Utils.download under Robolectric. One test broadcasts a
 * finished download and expects an install intent for wcsf.apk through a content URI. The other
 * enqueues a download with the install right granted, then retries without it. The retry must add
 * no request, show a toast and open the unknown-sources settings screen. LegacyStorageRequest
 * replaces Robolectric's request shadow so the "wcsf" public folder is accepted, and only the
 * second test opts into it through @Config.
 */
package cn.weldabex.wcsf.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import cn.weldabex.wcsf.StandIn;
import cn.weldabex.wcsf.utils.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        StandIn.storage();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCompletedDownloadOpensTheInstallerForTheApk() {
        // The broadcast carries no download id; the test only expects the receiver to start the
        // installer for wcsf.apk.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Broadcasts are delivered through the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.parse("content://cn.weldabex.wcsf.fileprovider/wcsf/wcsf.apk"), installer.getData());
    }

    /**
     * The framework lets an app that targets SDK 28 (legacy storage) download into any public
     * folder; Robolectric's request takes only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the public folder for the given type, for example "wcsf" under external
            // storage, and creates it. setDestinationFromBase then records folder/subPath as the
            // request's destination, which the test compares against.
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadEnqueuesTheApkOrAsksForTheInstallRight() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Utils.INSTANCE.download(app, "http://127.0.0.1/wcsf.apk");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first call, made with the install right, must enqueue exactly one request, saved at
        // wcsf/wcsf.apk in public storage.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory("wcsf"), "wcsf.apk")),
                shadowOf(shadowOf(manager).getRequest(0)).getDestination());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Utils.INSTANCE.download(app, "http://127.0.0.1/wcsf.apk");
        // The count is still 1. Without the install right, download enqueues nothing and instead
        // shows the toast and opens the settings screen.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(ShadowToast.showedToast("您当前是8.0系统，需要手动设置\"允许安装未知应用\""));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
    }
}
