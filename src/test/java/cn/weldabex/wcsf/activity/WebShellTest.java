/*
 * Checks the web shell behaviour that WebViewActivity and MainActivity share, running every test
 * over both. The tests drive the WebViewClient, the WebChromeClient and the push JavaScript
 * interface directly. They then read the results from Robolectric shadows: the last loaded URL,
 * the next started intent, toasts and the values handed to page callbacks. Covered are back
 * navigation through the page history, links that leave the WebView, attachment downloads, file
 * types by name, the file chooser and the camera.
 */
package cn.weldabex.wcsf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.StandIn;
import cn.weldabex.wcsf.utils.FileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * The shell activities under test, each run in turn inside every test.
     */
    private static final List<Class<? extends Activity>> SHELLS = Arrays.asList(WebViewActivity.class, MainActivity.class);

    @Before
    public void setUp() throws Exception {
        StandIn.storage();
        // An empty release list keeps the update dialog away.
        StandIn.releases("[]");
    }

    /**
     * Toasts are reset per start, because each test checks toasts once for each activity in the
     * loop.
     */
    private static Activity start(Class<? extends Activity> type, String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ShadowToast.reset();
        return Robolectric.buildActivity(type).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web);
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    @Test
    public void tabPagesReplaceTheTopOtherPagesArePushedAndBackPopsThenExitsOnASecondPress() {
        String page = "https://app.example/app/index.html#/";
        for (Class<? extends Activity> type : SHELLS) {
            Activity activity = start(type, StandIn.PERMISSIONS);
            WebViewClient client = shadowOf(web(activity)).getWebViewClient();
            // After these seven loads, back goes to notice, then to toHome, and a third press
            // gives the exit toast. So the duplicate notice and the later pages leave only toHome
            // and notice beneath the top.
            for (String url : new String[]{"start", "toHome", "notice", "notice", "toLogin", "detail", "toOffice"}) {
                client.onPageFinished(web(activity), page + url);
            }
            activity.onBackPressed();
            // The activity's simple name is the assertion message, telling the two loop passes
            // apart.
            assertEquals(type.getSimpleName(), page + "notice", loaded(activity));
            activity.onBackPressed();
            assertEquals(page + "toHome", loaded(activity));
            activity.onBackPressed();
            assertEquals("再次点击即可退出", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // idle() runs pending main-thread work without advancing the clock, and the next press
            // still finishes the activity.
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    private static void assertStarted(Activity activity, String action, String data) {
        // Consumes the queued intent, so each call checks the next activity start in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    @Test
    public void telAndSmsLinksAndTheBridgeStartCallsAndMessagesOnlyTheAppsOwnPagesLoadAndGetGeolocation() throws Exception {
        for (Class<? extends Activity> type : SHELLS) {
            Activity activity = start(type, StandIn.PERMISSIONS);
            WebViewClient client = shadowOf(web(activity)).getWebViewClient();
            // Returning true means the WebView does not load the tel link, and a call is started
            // instead.
            assertTrue(client.shouldOverrideUrlLoading(web(activity), "tel:10086"));
            assertStarted(activity, Intent.ACTION_CALL, "tel:10086");
            client.shouldOverrideUrlLoading(web(activity), "sms:10086");
            // The sms scheme is turned into smsto for ACTION_SENDTO.
            assertStarted(activity, Intent.ACTION_SENDTO, "smsto:10086");
            // The interface object's class is not visible to the test, so its tel and sms methods
            // are called by reflection.
            Object push = shadowOf(web(activity)).getJavascriptInterface("push");
            push.getClass().getMethod("tel", String.class).invoke(push, "10010");
            assertStarted(activity, Intent.ACTION_CALL, "tel:10010");
            push.getClass().getMethod("sms", String.class).invoke(push, "10010");
            assertStarted(activity, Intent.ACTION_SENDTO, "smsto:10010");
            // Each activity's own page: the remote web app for WebViewActivity and the bundled
            // asset for MainActivity.
            String own = type == WebViewActivity.class ? "https://app.example/app/index.html#/toMe" : "file:///android_asset/address.html#top";
            client.shouldOverrideUrlLoading(web(activity), own);
            assertEquals(own, loaded(activity));
            // This host begins with the same characters as the app's host but is a different host.
            // It goes to an outside viewer, and the WebView keeps the app page.
            client.shouldOverrideUrlLoading(web(activity), "https://app.example.other/");
            assertStarted(activity, Intent.ACTION_VIEW, "https://app.example.other/");
            assertEquals(own, loaded(activity));

            List<Boolean> allowed = new ArrayList<>();
            // The origin is everything up to the first slash after position 8. For the https page
            // that is scheme and host. For the asset page, searching from 8 skips the three
            // slashes after file: and stops after the asset folder.
            for (String origin : new String[]{own.substring(0, own.indexOf('/', 8) + 1), "https://other.example/"}) {
                shadowOf(web(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed.add(allow));
            }
            // Only the app's own origin is granted geolocation.
            assertEquals(Arrays.asList(true, false), allowed);
        }
    }

    @Test
    public void anAttachmentLinkDownloadsAndOpensTheFileOrToastsTheFailure() throws Exception {
        // The server holds the file in its data folder, and the link below reaches it under
        // /files.
        StandIn.file("uploaddir/report.pdf", "%PDF stand-in report");
        for (Class<? extends Activity> type : SHELLS) {
            Activity activity = start(type, StandIn.PERMISSIONS);
            WebViewClient client = shadowOf(web(activity)).getWebViewClient();
            client.shouldOverrideUrlLoading(web(activity), StandIn.base() + "/files/uploaddir/report.pdf");
            // Waits for the success toast first; the earlier in-progress toast is still in the
            // toast history checked next.
            StandIn.until(() -> ShadowToast.showedToast("下载成功"));
            assertTrue(ShadowToast.showedToast("正在下载，请稍后..."));
            // The download is saved under the app's download folder in external storage, keeping
            // the name from the link.
            File saved = new File(Environment.getExternalStorageDirectory(), "CloudNurse/download/report.pdf");
            assertEquals("%PDF stand-in report", FileUtils.readFileToString(saved, StandardCharsets.UTF_8));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertEquals("cn.weldabex.wcsf.fileprovider", view.getData().getAuthority());

            client.shouldOverrideUrlLoading(web(activity), StandIn.base() + "/files/uploaddir/missing.doc");
            // A name the server does not hold ends in the failure toast.
            StandIn.until(() -> ShadowToast.showedToast("下载失败，请联系管理员"));
        }
    }

    @Test
    public void anAttachmentOpensWithTheTypeItsNameGives() throws Exception {
        // Name to MIME type as FileManager assigns them. For example, docx opens as msword, zip as
        // x-gzip, and log as text/plain.
        String[][] types = {{"a.jpg", "image/*"}, {"b.docx", "application/msword"}, {"c.xls", "application/vnd.ms-excel"},
                {"d.pptx", "application/vnd.ms-powerpoint"}, {"e.mp4", "video/*"}, {"f.zip", "application/x-gzip"},
                {"g.pdf", "application/pdf"}, {"h.log", "text/plain"}};
        for (String[] type : types) {
            File file = new File(Environment.getExternalStorageDirectory(), "CloudNurse/download/" + type[0]);
            FileUtils.writeStringToFile(file, type[0], StandardCharsets.UTF_8);
            // The context is the application, so the started intent is read from the application's
            // shadow.
            FileManager.openFile(RuntimeEnvironment.getApplication(), file, FileManager.getSuffix(type[0]));
            assertEquals(type[0], type[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        }
    }

    /**
     * A chooser request with mode open, a single accept type and the capture flag; the other
     * members return null.
     */
    private static WebChromeClient.FileChooserParams params(boolean capture, String accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            @Override
            public boolean isCaptureEnabled() {
                return capture;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /** A picker's content provider: each uri's _data column is the file it names. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/Pictures/" + (selectionArgs == null ? uri.getLastPathSegment() : selectionArgs[0])});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theFileChooserStartsThePickerOrTheCameraAndHandsTheResultToThePage() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "picked.files";
        Robolectric.buildContentProvider(PickedFiles.class).create(info);
        // The same provider is also registered as media, so id lookups made through the media
        // provider resolve to a file path.
        Robolectric.buildContentProvider(PickedFiles.class).create("media");
        for (String documents : new String[]{"downloads", "media"}) {
            ComponentName provider = new ComponentName("android", documents);
            // A documents provider with these authorities and the PROVIDER_INTERFACE filter makes
            // the platform treat such URIs as document URIs.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addProviderIfNotPresent(provider).authority = "com.android.providers." + documents + ".documents";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        for (Class<? extends Activity> type : SHELLS) {
            Activity activity = start(type, StandIn.PERMISSIONS);
            WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
            List<Uri> received = new ArrayList<>();
            ValueCallback<Uri[]> page = uris -> received.addAll(Arrays.asList(uris));

            chrome.onShowFileChooser(web(activity), page, params(false, "image/*"));
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("image/*", picker.getType());
            // A file URI from the picker is passed to the page unchanged.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/a.png")));
            // An empty accept type makes the picker ask for any type.
            chrome.onShowFileChooser(web(activity), page, params(false, ""));
            picker = shadowOf(activity).getNextStartedActivity();
            assertEquals("*/*", picker.getType());
            // A content URI is resolved through the provider's _data column, so b.png becomes a
            // file URI in the Pictures folder.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.files/b.png")));
            // documents: a download by path or by media id, a media item that is not image, video or audio
            for (String[] document : new String[][]{{"downloads", "raw:/sdcard/Download/c.pdf"}, {"downloads", "msf:8"}, {"media", "document:7"}}) {
                chrome.onShowFileChooser(web(activity), page, params(false, "*/*"));
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers." + document[0] + ".documents", document[1])));
            }
            // Expected results: raw: gives the path after it; msf:8 and document:7 are looked up
            // by id, giving Pictures/8 and Pictures/7.
            assertEquals(Arrays.asList(Uri.parse("file:///sdcard/Download/a.png"), Uri.parse("file:///sdcard/Pictures/b.png"),
                    Uri.parse("file:///sdcard/Download/c.pdf"), Uri.parse("file:///sdcard/Pictures/8"), Uri.parse("file:///sdcard/Pictures/7")), received);

            received.clear();
            chrome.onShowFileChooser(web(activity), page, params(true, "image/*"));
            Intent camera = shadowOf(activity).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera writes to a FileProvider URI whose path starts with /media/. An OK result
            // with an empty intent hands that same URI to the page.
            Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("cn.weldabex.wcsf.fileprovider", photo.getAuthority());
            assertTrue(photo.getPath().startsWith("/media/"));
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
            assertEquals(Arrays.asList(photo), received);

            received.clear();
            chrome.onShowFileChooser(web(activity), page, params(true, "image/*"));
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            chrome.onShowFileChooser(web(activity), page, params(false, "*/*"));
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            // Each cancelled picker or camera still answers the page, with a single Uri.EMPTY each
            // time.
            assertEquals(Arrays.asList(Uri.EMPTY, Uri.EMPTY), received);
        }
    }

    @Test
    public void withoutTheCameraPermissionTheChooserToastsAndAnswersThePage() {
        for (Class<? extends Activity> type : SHELLS) {
            // Only storage is granted, so the capture request cannot start the camera.
            Activity activity = start(type, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<Uri> received = new ArrayList<>();
            shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> received.addAll(Arrays.asList(uris)), params(true, "image/*"));
            assertTrue(ShadowToast.showedToast("您当前没有授权相机权限"));
            // Besides the toast, the page is answered with a single Uri.EMPTY.
            assertEquals(Arrays.asList(Uri.EMPTY), received);
        }
    }
}
