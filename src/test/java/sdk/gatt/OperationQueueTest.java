/*
 * Runs OperationQueue against three Robolectric devices, two with a GATT and one without, and
 * checks which operation is current as timeouts fire and operations complete, fail to start or are
 * removed per device. Time moves only through idle, so the test drives every timeout.
 */
package sdk.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import sdk.gatt.operation.DiscoverServicesOperation;
import sdk.gatt.operation.GattOperation;
import sdk.gatt.operation.OperationQueue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

// The GATT operations of all inhalers run one at a time through the queue, each with its timeout.
@RunWith(RobolectricTestRunner.class)
public class OperationQueueTest {
    private static final String A = "AA:BB:CC:DD:EE:01", B = "AA:BB:CC:DD:EE:02", NO_GATT = "AA:BB:CC:DD:EE:03";
    private final Map<String, GattConnection> connections = new HashMap<>();
    /**
     * The queue is given this map, which connect fills before each test.
     */
    private final OperationQueue queue = new OperationQueue(connections);

    @Before
    public void connect() {
        for (String mac : new String[]{A, B, NO_GATT}) {
            GattConnection connection = new GattConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
            // NO_GATT is left without a gatt; the tests use it for operations that fail to start.
            if (!mac.equals(NO_GATT)) {
                connection.gatt = connection.device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {});
            }
            connections.put(mac, connection);
        }
    }

    /**
     * Moves the main looper's clock on and runs every task that falls due meanwhile.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTimeoutEndsOnlyItsOwnOperation() {
        queue.enqueue(new DiscoverServicesOperation(A));
        idle(3);
        queue.operationCompleted();
        GattOperation next = new DiscoverServicesOperation(A);
        queue.enqueue(next);
        idle(4);
        // Seven seconds after the first operation began, the second is still current, so the first
        // one's timer did not end it; three seconds later the second's own timeout has emptied the
        // queue.
        assertSame(next, queue.current);
        idle(3);
        assertNull(queue.current);
    }

    @Test
    public void removingADevicesOperationsLeavesTheQueueToTheOthers() {
        queue.enqueue(new DiscoverServicesOperation(A));
        queue.enqueue(new DiscoverServicesOperation(A));
        GattOperation other = new DiscoverServicesOperation(B);
        queue.enqueue(other);
        queue.removeOperations(A);
        // Removing A drops its running and queued operations and lets B's start; a second removal,
        // with nothing of A left, keeps B current.
        assertSame(other, queue.current);
        queue.removeOperations(A);
        assertSame(other, queue.current);
    }

    @Test
    public void anOperationThatFailsToStartMakesWayForTheNext() {
        queue.enqueue(new DiscoverServicesOperation(NO_GATT));
        GattOperation next = new DiscoverServicesOperation(A);
        queue.enqueue(next);
        // The NO_GATT operation fails at once, so next becomes current without any time passing.
        assertSame(next, queue.current);
        queue.enqueue(new DiscoverServicesOperation(NO_GATT));
        GattOperation last = new DiscoverServicesOperation(B);
        queue.enqueue(last);
        queue.operationCompleted();
        // Completing next skips the second failing operation straight to last.
        assertSame(last, queue.current);
        idle(10);
    }

    @Test
    public void aConnectionTimeoutAfterACloseLeavesTheClosedGatt() {
        GattConnection connection = connections.get(A);
        connection.close();
        connection.timeoutTask.run();
        // idle(0) runs the tasks already posted without moving the clock, before gatt is checked
        // to have stayed null.
        idle(0);
        assertNull(connection.gatt);
    }
}
