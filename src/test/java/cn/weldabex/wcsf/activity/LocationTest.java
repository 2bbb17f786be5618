/*
 * Checks how the two web activities hand the device location to the page as a javascript: URL
 * loaded into the WebView. MainActivity reads the last known fixes from LocationManager and sends
 * the most accurate one, or an empty object when location permission is missing. WebViewActivity
 * starts its AMap client and forwards only fixes whose error code is zero. The test finds, by
 * reflection, the listener that activity registered and calls it directly with hand-built fixes.
 */
package cn.weldabex.wcsf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.StandIn;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {


    @Before
    public void setUp() throws Exception {
        StandIn.storage();
        // An empty release list means the start-up version check finds no release and no update
        // dialog covers the activity.
        StandIn.releases("[]");
    }

    /**
     * Every location answer reaches the page as a loaded URL, so the last loaded URL is what the
     * page received.
     */
    private static String loaded(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /**
     * Longitude comes before latitude in the arguments, the reverse of the JSON the page receives.
     */
    private static Location location(String provider, float accuracy, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void mainActivitySendsTheMostAccurateLastKnownLocationToThePage() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 30f, 12.0, 30.5));
        // The GPS fix has an accuracy radius of 30 and the network fix 8. The smaller radius wins,
        // so the page must get the network coordinates 31.25 and 120.5.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 8f, 120.5, 31.25));
        // All six permissions are granted, so the start-up request has nothing left to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StandIn.PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getLoacation();
        // Latitude is written before longitude, so 31.25 precedes 120.5 in the expected string.
        assertEquals("javascript:getLocationCallBack({\"latitude\":31.25,\"longitude\":120.5})", loaded(activity));
        // getLoacation2 answers with the callback's own name as a quoted string, not with
        // coordinates.
        activity.getLoacation2();
        assertEquals("javascript:getLocationCallBack(\"getLocationCallBack\")", loaded(activity));
    }

    @Test
    public void withoutALocationPermissionThePageGetsAnEmptyObject() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 30f, 12.0, 30.5));
        // Only storage is granted, so neither location permission is held. The GPS fix above is
        // still present, yet the page gets {}.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getLoacation();
        assertEquals("javascript:getLocationCallBack({})", loaded(activity));
    }

    /** The listener that the activity registered with its AMap client. */
    private static AMapLocationListener listener(AMapLocationClient client) throws Exception {
        // Reads the client's field named b, then searches every declared field of that object and
        // of its superclasses for a collection holding a listener; the first match is returned.
        Field b = AMapLocationClient.class.getDeclaredField("b");
        b.setAccessible(true);
        Object inner = b.get(client);
        // Climbing to the top of the hierarchy also covers collections declared in a parent class.
        for (Class<?> type = inner.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(inner);
                if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof AMapLocationListener) {
                            return (AMapLocationListener) item;
                        }
                    }
                }
            }
        }
        // Fails the test when no collection holds a listener.
        throw new AssertionError("no listener");
    }

    @Test
    public void webViewActivityStartsAMapAndSendsAFixWithErrorCodeZero() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StandIn.PERMISSIONS);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The client is a private field of the activity, so reflection reads the instance the
        // activity created.
        Field field = WebViewActivity.class.getDeclaredField("mLocationClient");
        field.setAccessible(true);
        AMapLocationClient client = (AMapLocationClient) field.get(activity);
        // Recorded before any fix, so a rejected fix can be shown to load nothing new.
        String before = loaded(activity);
        activity.getLoacation();
        // getLoacation starts the client before any fix is delivered.
        assertTrue(client.isStarted());
        AMapLocationListener listener = listener(client);

        AMapLocation failed = new AMapLocation("lbs");
        // A nonzero error code, here 12, makes the activity drop the fix, and the last loaded URL
        // stays as recorded.
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        assertEquals(before, loaded(activity));

        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(0);
        fix.setAddress("北京市朝阳区");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        listener.onLocationChanged(fix);
        // With error code 0 the page gets address and coordinates as JSON inside single quotes,
        // keyed mLatitude and mLongitude. MainActivity instead sends a bare object keyed latitude
        // and longitude.
        assertEquals("javascript:getLocationCallBack('{\"address\":\"北京市朝阳区\",\"mLatitude\":39.9,\"mLongitude\":116.4}')", loaded(activity));
    }
}
