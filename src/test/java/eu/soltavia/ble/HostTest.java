package eu.soltavia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import app.records.dao.BleDeviceManager;
import apiserver.FindAirApiServer;
import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.database.PuffsDatabase;
import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.managers.FindAirSDK;
import example.FlutterHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

// Each test starts with a fresh SDK, database and API replacement server, and the plug-in attached to the host.
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    public static final String KNOWN_MAC = "D1:94:D2:4C:B4:44"; // on MacFilter's list
    public static final String OTHER_MAC = "AA:BB:CC:DD:EE:01";
    protected FindAirApiServer server;
    protected FlutterHost host;

    @Before
    public void startHost() throws Exception {
        Field sdk = FindAirSDK.class.getDeclaredField("_instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        BleDeviceManager.instance = null;
        PuffsDatabase.instance = null;
        server = new FindAirApiServer();
        System.setProperty("findair.api.url", server.url());
        host = new FlutterHost().attach();
    }

    // the work a test set off on other threads ends within the test
    @After
    public void stopServer() {
        for (int quiet = 0; quiet < 3; quiet++) {
            FlutterHost.await(() -> databaseQuiet()
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
        }
        server.stop();
    }

    // the database thread has ended its work, such as the saved devices' load that initialize starts
    protected static boolean databaseQuiet() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) PuffsDatabase.executor;
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    // runs a database call on the database thread and waits for it
    protected static <T> T db(Supplier<T> work) {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(work, PuffsDatabase.executor);
        FlutterHost.await(result::isDone);
        return result.join();
    }

    protected PuffsDatabase database() {
        return PuffsDatabase.getDatabase(host.application);
    }

    protected SavedDevices saveDevice(String mac, boolean authorized, boolean gps) {
        SavedDevices device = new SavedDevices();
        device.setMacAddress(mac);
        device.setAuthorized(authorized);
        device.setGps(gps);
        device.setExpirytyDate(Long.MAX_VALUE);
        db(() -> database().savedDevicesDao().insert(device));
        return device;
    }

    protected List<Puffs> puffs() {
        return db(() -> database().puffsDao().getAll());
    }

    // one usage record as the inhaler sends it: counter state, device time, usage time (little-endian)
    public static byte[] record(int counterState, int deviceTime, int usageTime) {
        return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) counterState).putInt(deviceTime).putInt(usageTime).array();
    }

    // The FindAir ONE, played with Robolectric's Bluetooth shadows: it answers a GATT connection with its
    // service, whose characteristic A001 holds the stored usages, and can notify new ones.
    public static class Inhaler {
        public final BluetoothDevice device;
        public final BluetoothGattCharacteristic usages = new BluetoothGattCharacteristic(BleDeviceManager.characteristicA001,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        public BluetoothGatt gatt;
        public int connections;

        public Inhaler(String mac, byte[] storedUsages) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            ShadowBluetoothDevice shadow = shadowOf(device);
            shadow.setName("FindAir ONE");
            shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
            usages.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            usages.setValue(storedUsages);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(usages);
            shadow.setGattConnectionInterceptor(gatt -> {
                this.gatt = gatt;
                connections++;
                shadowOf(gatt).addDiscoverableService(service);
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(mac));
            });
        }

        public void notifyUsage(byte[] value) {
            usages.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, usages);
        }
    }
}
