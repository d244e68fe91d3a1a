/*
 * Covers what the SDK keeps on the device: stored puffs read back as history, the research terms
 * of a saved device, forgetting a device on disconnect, and starting the SDK from BootReceiver.
 * Tests fill the database directly before create, so the plug-in reads what is already stored.
 */
package eu.soltavia.ble;

import android.content.Intent;

import eu.soltavia.findairble.api.AuthAPIResponse;
import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.managers.FindAirSDK;
import eu.soltavia.findairble.receivers.BootReceiver;
import eu.soltavia.findairble.utils.EnvironmentalData;
import example.FlutterHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorageTest extends HostTest {

    @Test
    public void historyGivesTheStoredUsagesWithTheirEnvironmentalData() {
        Puffs puff = new Puffs(2000L, "Europe/Warsaw", 1500L, KNOWN_MAC, 60, 30, 4L);
        EnvironmentalData environmentalData = new EnvironmentalData();
        environmentalData.setTemp(21.5);
        puff.setEnvironmentalData(environmentalData);
        db(() -> database().puffsDao().insert(puff));
        host.call("create", null);
        // The constructor's 1500 comes back as date while its 2000 appears nowhere, and
        // environmentalData lists only the temperature that was set.
        assertEquals("[{\"date\":1500,\"macAddress\":\"" + KNOWN_MAC + "\",\"timezone\":\"Europe/Warsaw\",\"counterState\":4,"
                + "\"faTime\":60,\"faUsageTime\":30,\"environmentalData\":{\"temp\":21.5}}]", host.callForResult("get_history_for_device", KNOWN_MAC));
    }

    @Test
    public void termsAreThoseOfTheDeviceOrNull() {
        SavedDevices device = new SavedDevices();
        device.setMacAddress(OTHER_MAC);
        device.setResearchInformation(new AuthAPIResponse(true, 1L, false, "Dr Nowak", "Asthma at night", "study@example.org", "privacy", "terms"));
        db(() -> database().savedDevicesDao().insert(device));
        saveDevice(KNOWN_MAC, true, false);
        host.call("create", null);
        // The five strings of the research information come back reordered under these keys: the
        // first as researcherName, the second as researchName, the third as researchContact, then
        // privacyPolicy and terms.
        assertEquals("{\"researchName\":\"Asthma at night\",\"researchContact\":\"study@example.org\",\"terms\":\"terms\","
                + "\"privacyPolicy\":\"privacy\",\"researcherName\":\"Dr Nowak\"}", host.callForResult("get_terms", OTHER_MAC));
        // A device saved without research information answers null.
        assertNull(host.callForResult("get_terms", KNOWN_MAC));
    }

    @Test
    public void disconnectForgetsTheDevice() {
        saveDevice(KNOWN_MAC, true, false);
        host.call("create", null);
        host.call("initialize", null);
        FindAirSDK.getInstance(host.application).disconnect(KNOWN_MAC);
        // Disconnecting must empty the saved-devices table.
        FlutterHost.await(() -> db(() -> database().savedDevicesDao().getAll()).isEmpty());
    }

    /**
     * True once the application has sent any broadcast with the SDK's boot-received action.
     */
    private boolean bootBroadcastSent() {
        return shadowOf(host.application).getBroadcastIntents().stream()
                .anyMatch(intent -> "eu.soltavia.sdk.ACTION_BOOT_RECEIVED".equals(intent.getAction()));
    }

    @Test
    public void bootWithSavedDevicesStartsTheSdk() {
        saveDevice(KNOWN_MAC, true, false);
        // TIME_SET must not start the SDK even with a device saved.
        new BootReceiver().onReceive(host.application, new Intent("android.intent.action.TIME_SET"));
        FlutterHost.await(() -> true);
        assertFalse(FindAirSDK.isInitialized());
        new BootReceiver().onReceive(host.application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast marks that the start has run, so the checks below wait for it.
        FlutterHost.await(this::bootBroadcastSent);
        assertTrue(FindAirSDK.isInitialized());
        assertEquals("eu.soltavia.findairble.services.MainService", shadowOf(host.application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootWithoutSavedDevicesDoesNothing() {
        // Without a saved device, a package-replaced intent must neither start the SDK nor send
        // the boot broadcast.
        new BootReceiver().onReceive(host.application, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        db(() -> database().savedDevicesDao().getAll());
        FlutterHost.await(() -> true);
        assertFalse(FindAirSDK.isInitialized());
        assertFalse(bootBroadcastSent());
    }
}
