package eu.soltavia.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import example.FlutterHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneStateTest extends HostTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    private String locationPermission() {
        String json = host.call("get_phone_state", null).toString();
        return json.substring(json.indexOf("\"locationPermission\":") + 21, json.length() - 1);
    }

    private void requested() {
        for (String permission : new String[]{FINE, COARSE, BACKGROUND}) {
            host.application.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
        }
    }

    @Test
    public void phoneStateFollowsTheLocationPermissions() {
        host.call("create", null);
        assertEquals("1", locationPermission()); // never requested
        requested();
        assertEquals("2", locationPermission()); // denied for good: no rationale to show
        shadowOf(host.application.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        assertEquals("1", locationPermission()); // denied, may be asked again
        shadowOf(host.application).grantPermissions(FINE, COARSE);
        assertEquals("3", locationPermission()); // only while the app is used
        shadowOf(host.application).grantPermissions(BACKGROUND);
        assertEquals("0", locationPermission());
        assertEquals("{\"bluetoothOn\":true,\"bluetoothPermission\":true,\"locationOn\":true,\"locationPermission\":0}",
                host.events.get("phone_state_stream").get(4));
    }

    @Test
    public void permissionRequestsAskForTheRightPermissionsAndTheResultPushesThePhoneState() {
        host.call("create", null);
        host.call("check_location_permission", null);
        assertArrayEquals(new String[]{FINE, COARSE}, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(host.application.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE).getBoolean(COARSE, false));
        host.call("request_background_location_permission", null);
        assertArrayEquals(new String[]{FINE, COARSE, BACKGROUND}, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        host.call("request_foreground_location_permission", null);
        assertArrayEquals(new String[]{FINE, COARSE}, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        host.binding.onRequestPermissionsResult(0, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        FlutterHost.await(() -> host.events.get("phone_state_stream").size() == 1);
        host.call("check_location_permission", null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void enableLocationAsksTheUserWhenLocationIsOff() {
        host.call("enable_location", null);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        shadowOf(host.application.getSystemService(LocationManager.class)).setLocationEnabled(false);
        host.call("enable_location", null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothIsTurnedOn() {
        BluetoothAdapter.getDefaultAdapter().disable();
        host.call("android_turn_on_bluetooth", null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private void found(String mac, String name, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (ScanCallback callback : new ArrayList<>(scanner().getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0L));
        }
        FlutterHost.await(() -> true);
    }

    private boolean saved(String mac) {
        return db(() -> database().savedDevicesDao().getByMac(mac)) != null;
    }

    @Test
    public void searchStreamsNearAndFarInhalersAndConnectsTheNearOne() {
        host.call("create", null);
        host.call("initialize", null);
        FlutterHost.await(HostTest::databaseQuiet);
        host.call("search_for_device", null);
        found("AA:BB:CC:DD:EE:02", "Other", -40);
        found(OTHER_MAC, "FindAir ONE", -90);
        found(KNOWN_MAC, "FindAir ONE", -50);
        assertEquals(Arrays.asList("[{\"mac\":\"" + OTHER_MAC + "\",\"state\":5}]",
                "[{\"mac\":\"" + OTHER_MAC + "\",\"state\":5},{\"mac\":\"" + KNOWN_MAC + "\",\"state\":1}]"), host.events.get("scan_result_stream"));
        FlutterHost.await(() -> saved(KNOWN_MAC));
        assertFalse(saved(OTHER_MAC));
    }

    @Test
    public void scanAndConnectConnectsTheFirstNearInhaler() {
        host.call("create", null);
        host.call("initialize", null);
        FlutterHost.await(HostTest::databaseQuiet);
        host.call("scan_and_connect", null);
        found(OTHER_MAC, "FindAir ONE", -90);
        found(KNOWN_MAC, "FindAir ONE", -50);
        FlutterHost.await(() -> saved(KNOWN_MAC));
        assertFalse(saved(OTHER_MAC));
    }

    @Test
    public void stopScanStopsTheScanner() {
        host.call("create", null);
        host.call("initialize", null);
        FlutterHost.await(HostTest::databaseQuiet);
        host.call("search_for_device", null);
        assertNotNull(scanner().getScanCallbacks().iterator().next());
        host.call("stop_scan", null);
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }
}
