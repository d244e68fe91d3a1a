package eu.soltavia.ble;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.soltavia.findairble.database.SavedDevices;
import example.FlutterHost;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiTest extends HostTest {
    private ConnectivityManager connectivity;

    @Before
    public void createSdk() {
        connectivity = host.application.getSystemService(ConnectivityManager.class);
        host.call("create", null);
    }

    private SavedDevices saved(String mac) {
        FlutterHost.await(() -> db(() -> database().savedDevicesDao().getByMac(mac)) != null);
        return db(() -> database().savedDevicesDao().getByMac(mac));
    }

    @Test
    public void anUnknownDeviceIsRefusedByTheApiAndForbidden() {
        host.call("initialize", null);
        host.call("connect", OTHER_MAC);
        assertFalse(saved(OTHER_MAC).isAuthorized());
        assertEquals(Collections.singletonList(OTHER_MAC), server.authorizations);
        assertEquals("[{\"mac\":\"" + OTHER_MAC + "\",\"state\":3}]", host.call("get_devices_state", null));
    }

    @Test
    public void aMacFilterDeviceIsSavedAuthorizedWithoutTheApi() {
        host.call("initialize", null);
        host.call("connect", KNOWN_MAC);
        SavedDevices device = saved(KNOWN_MAC);
        assertTrue(device.isAuthorized());
        assertTrue(device.getExpirytyDate() > System.currentTimeMillis() + 9L * 365 * 24 * 3600 * 1000);
        assertTrue(server.authorizations.isEmpty());
    }

    @Test
    public void withNoNetworkTheDeviceIsSavedUnauthorized() {
        host.call("initialize", null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.call("connect", OTHER_MAC);
        assertFalse(saved(OTHER_MAC).isAuthorized());
        assertTrue(server.authorizations.isEmpty());
    }

    @Test
    public void aPuffThatCouldNotBeSentStaysPendingUntilANetworkIsAvailable() {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new Inhaler(OTHER_MAC, record(3, 500, 400));
        saveDevice(OTHER_MAC, true, false);
        host.call("initialize", null);
        FlutterHost.await(() -> host.events.get("new_puff_stream").size() == 1);
        assertTrue(puffs().get(0).isToSend());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        FlutterHost.await(() -> !puffs().get(0).isToSend());
        assertEquals(OTHER_MAC, server.usages.get(0).get("key").getAsString());
    }
}
