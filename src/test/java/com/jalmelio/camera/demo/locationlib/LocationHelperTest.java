/*
 * Tests the location helpers through one callback that records which event it received last. With
 * a GPS fix set on the shadow LocationManager, startLocation reports success and buildLocationJson
 * returns the coordinates. Without a fix, it reports an error and the JSON is "{}". A
 * network-exception result passed straight to LocationReceiver is also an error and stores no
 * location. Each test first sets the static LocationState.location to null, because it is shared.
 */
package com.jalmelio.camera.demo.locationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationHelperTest {
    /**
     * A one-element holder, because the anonymous callback can only write through a final
     * reference.
     */
    private final String[] seen = new String[1];
    private final LocationCallback callback = new LocationCallback() {
        @Override public void onStart() { seen[0] = "start"; }
        @Override public void onLocationSuccess(MxLocationPOJO location) { seen[0] = "success"; }
        @Override public void onLocationError(String error) { seen[0] = "error"; }
    };

    @Test
    public void aDeviceFixBecomesTheLocationJson() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // Sets the last known GPS fix that the helper reads.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The location is static state, so it is reset before init.
        LocationState.location = null;
        LocationState.init(app, callback);
        LocationHelper.startLocation();

        assertEquals("success", seen[0]);
        // The address and city code are the text "null" because the fix has neither; lat and lng
        // come straight from the fix.
        assertEquals("{\"addr\":\"null\",\"cityCode\":\"null\",\"lat\":31.5,\"lng\":121.25}", LocationHelper.buildLocationJson());
    }

    @Test
    public void withoutAFixTheCallbackHearsAnErrorAndTheJsonStaysEmpty() {
        LocationState.location = null;
        LocationState.init(RuntimeEnvironment.getApplication(), callback);
        // No last-known fix is set in this test, so the helper has nothing to report but an error.
        LocationHelper.startLocation();

        assertEquals("error", seen[0]);
        assertNull(LocationState.location);
        assertEquals("{}", LocationHelper.buildLocationJson());
    }

    @Test
    public void aNetworkFailureIsAnErrorAndKeepsNoLocation() {
        LocationState.location = null;
        // Calls the receiver directly with a network-exception result, without init or
        // startLocation.
        new LocationReceiver(callback).onReceiveLocation(new BDLocation(BDLocation.TypeNetWorkException, null));

        assertEquals("error", seen[0]);
        assertNull(LocationState.location);
    }
}
