/*
 * Checks the SDK's background side through the plug-in host: the foreground service and its
 * notification, connection of saved inhalers, device states on device_state_stream, storing and
 * uploading usages, and reconnecting by call or by DeviceSearchService. Most tests start from
 * connectSaved, then disconnect the simulated GATT or feed it usage records.
 */
package eu.soltavia.ble;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.managers.FindAirSDK;
import eu.soltavia.findairble.services.DeviceSearchService;
import example.FlutterHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends HostTest {

    /**
     * The device is saved before create and initialize so that initialize finds it; waiting for
     * the first state 6 gives every caller the same starting point.
     */
    private Inhaler connectSaved(String mac, boolean authorized, boolean gps) {
        Inhaler inhaler = new Inhaler(mac, record(1, 1000, 900));
        saveDevice(mac, authorized, gps);
        host.call("create", null);
        host.call("initialize", null);
        FlutterHost.await(() -> states(mac).contains(6));
        return inhaler;
    }

    private List<Integer> states(String mac) {
        List<Integer> states = new ArrayList<>();
        for (Object event : host.events.get("device_state_stream")) {
            String json = event.toString();
            int at = json.indexOf("\"mac\":\"" + mac + "\",\"state\":");
            // The state digit follows the prefix: 7 characters of "mac":", the MAC, then 10 of
            // ","state":, so for a 17-character MAC such as AA:BB:CC:DD:EE:01 it sits at at + 34.
            // Only that one character is read, so states are taken as single digits 0 to 9.
            if (at >= 0) states.add(Character.getNumericValue(json.charAt(at + mac.length() + 17)));
        }
        return states;
    }

    @Test
    public void initializeStartsTheForegroundServiceAndConnectsTheSavedDevices() {
        Inhaler inhaler = connectSaved(KNOWN_MAC, true, false);
        assertNotNull(host.service);
        // The service's foreground notification must be the very one the SDK holds as its custom
        // notification.
        assertEquals(FindAirSDK.getInstance(host.application).getCustomNotification(), shadowOf(host.service).getLastForegroundNotification());
        assertTrue(shadowOf(inhaler.gatt).isConnected());
        assertNotNull(shadowOf(host.service).getLastForegroundNotification().getSmallIcon());
        // Exactly one receiver for Bluetooth state changes, so a second registration would fail
        // here.
        assertEquals(1, shadowOf(host.application).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size());
    }

    @Test
    public void withoutBluetoothLeTheCallsDoNotStopTheApp() {
        // Robolectric's package manager then reports no Bluetooth LE; every call below must return
        // without throwing, and no device state may be listed.
        shadowOf(host.application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        host.call("create", null);
        host.call("initialize", null);
        host.call("connect", OTHER_MAC);
        host.call("search_for_device", null);
        host.call("stop_scan", null);
        FindAirSDK.getInstance(host.application).disconnect(OTHER_MAC);
        assertEquals("[]", host.call("get_devices_state", null));
    }

    @Test
    public void deviceStatesGoThroughConnectingConnectedSyncedAndDisconnected() {
        Inhaler inhaler = connectSaved(KNOWN_MAC, true, false);
        List<Integer> states = states(KNOWN_MAC);
        // indexOf gives the first occurrence of each state, so only the first 1, 2 and 6 are
        // ordered; the list doubles as the failure message.
        assertTrue(states.toString(), states.indexOf(1) < states.indexOf(2) && states.indexOf(2) < states.indexOf(6));
        assertEquals("[{\"mac\":\"" + KNOWN_MAC + "\",\"state\":6}]", host.call("get_devices_state", null));
        shadowOf(inhaler.gatt).notifyDisconnection(KNOWN_MAC);
        FlutterHost.await(() -> states(KNOWN_MAC).get(states(KNOWN_MAC).size() - 1) == 0);
    }

    @Test
    public void eachUsageRecordIsStoredAndStreamedOnce() {
        Inhaler inhaler = connectSaved(KNOWN_MAC, true, false);
        FlutterHost.await(() -> host.events.get("new_puff_stream").size() == 1);
        // A second record with counter 1, though its other values differ, must not add a puff: the
        // stream and the table both end with two entries, the second being counter 2.
        inhaler.notifyUsage(record(1, 1010, 900));
        inhaler.notifyUsage(record(2, 1020, 1015));
        FlutterHost.await(() -> host.events.get("new_puff_stream").size() == 2);
        List<Puffs> puffs = puffs();
        assertEquals(2, puffs.size());
        assertEquals(2, puffs.get(1).getCounterState());
        assertEquals(1015, (int) puffs.get(1).getUsageTime());
        assertEquals(puffs.get(1).getDateAdded() - 5000, puffs.get(1).getDate(), 1000);
        assertTrue(host.events.get("new_puff_stream").get(1).toString().contains("\"counterState\":2"));
        // Each of the two puffs must also have reached the server once.
        assertEquals(2, server.usages.size());
    }

    @Test
    public void aPuffOfAGpsDeviceCarriesTheFallbackLocationAndARefusedDeviceIsForbidden() {
        // Stored as the raw bits of the doubles because the preferences hold longs; 52.2 and 21.0
        // are then expected in the upload and in the stored puff.
        host.application.getSharedPreferences("findAirSDKPrefs", Context.MODE_PRIVATE).edit()
                .putLong("lat", Double.doubleToLongBits(52.2)).putLong("long", Double.doubleToLongBits(21.0)).apply();
        connectSaved(OTHER_MAC, true, true);
        FlutterHost.await(() -> { // the clock runs on to the location's fallback
            // Each poll moves the main looper's clock on a second, so delayed tasks fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return states(OTHER_MAC).contains(3);
        });
        assertEquals(52.2, server.usages.get(0).get("latitude").getAsDouble(), 0);
        FlutterHost.await(() -> !puffs().get(0).isToSend());
        assertEquals(21.0, puffs().get(0).getLongitude(), 0);
        // No puff of this device may reach Dart.
        assertTrue(host.events.get("new_puff_stream").isEmpty());
    }

    @Test
    public void reconnectToDevicesConnectsTheSavedDevicesAgain() {
        Inhaler inhaler = connectSaved(KNOWN_MAC, true, false);
        shadowOf(inhaler.gatt).notifyDisconnection(KNOWN_MAC);
        FlutterHost.await(() -> states(KNOWN_MAC).get(states(KNOWN_MAC).size() - 1) == 0);
        host.call("reconnect_to_devices", null);
        // connections counts the simulated inhaler's connections; the first came from
        // connectSaved, so 2 means the call connected it again, and the last state must be back at
        // 6.
        FlutterHost.await(() -> inhaler.connections == 2 && states(KNOWN_MAC).get(states(KNOWN_MAC).size() - 1) == 6);
    }

    @Test
    public void deviceSearchServiceReconnectsOnlyWhenADeviceIsNotConnected() {
        Inhaler inhaler = connectSaved(KNOWN_MAC, true, false);
        JobScheduler jobs = host.application.getSystemService(JobScheduler.class);
        assertEquals(1, jobs.getAllPendingJobs().size());
        Robolectric.buildService(DeviceSearchService.class).create().get().onStartJob(null);
        // With the device still connected, running the job must leave no job pending.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        shadowOf(inhaler.gatt).notifyDisconnection(KNOWN_MAC);
        FlutterHost.await(() -> states(KNOWN_MAC).get(states(KNOWN_MAC).size() - 1) == 0);
        Robolectric.buildService(DeviceSearchService.class).create().get().onStartJob(null);
        // After a disconnection the same job run must connect the inhaler a second time.
        FlutterHost.await(() -> inhaler.connections == 2);
    }
}
