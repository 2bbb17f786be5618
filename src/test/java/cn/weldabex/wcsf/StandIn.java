package cn.weldabex.wcsf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowEnvironment;

import versionserver.VersionServer;

/** The run's own stand-in servers and the waiting that the app's background work needs. */
public final class StandIn {

    /** The permissions that both activities ask for at start. */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE};
    public static final File DATA = new File("target/stand-in-data");
    private static final File STORAGE = new File("target/external-storage").getAbsoluteFile();
    private static VersionServer server;

    /** The stand-in version server, started once for the JVM on a copy of stubs/server/data, unless wcsf.app.url names one. */
    public static synchronized String versionServer() throws IOException {
        if (System.getProperty("wcsf.app.url") == null) {
            FileUtils.copyDirectory(new File("stubs/server/data"), DATA);
            server = new VersionServer(DATA, 0);
            System.setProperty("wcsf.app.url", "http://127.0.0.1:" + server.port() + "/awpcs/");
        }
        return System.getProperty("wcsf.app.url");
    }

    /**
     * External storage as a device gives it to an app that targets SDK 28: one folder, the public
     * folders in it, legacy access. One for the whole run, as the app keeps paths under it in static
     * fields (VersionUpdateModel.APK_PATH, FileProvider's roots) and Robolectric makes one per test.
     */
    public static void storage() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /** The server's base address, http://127.0.0.1:port */
    public static String base() throws IOException {
        return versionServer().replace("/awpcs/", "");
    }

    public static void releases(String json) throws IOException {
        versionServer();
        Files.write(new File(DATA, "releases.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static void file(String name, String content) throws IOException {
        versionServer();
        FileUtils.writeStringToFile(new File(DATA, name), content, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, while background threads work; fails after 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
