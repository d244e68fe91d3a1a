/*
 * Holds per-device GATT session state: the device, its BluetoothGatt handle, connection and retry
 * flags, counters, timing values and a map of characteristics. Closing and timeout disconnects are
 * posted to the main looper rather than run on the caller's thread. Both check the handle first,
 * so calling them repeatedly or without a handle is harmless.
 */
package sdk.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

import keys.UuidKey;

public class GattConnection {
        public BluetoothDevice device;
        public BluetoothGatt gatt;
        public boolean connected;
        public int maxRetries = 10;
        public boolean retrying = false;
        public int lastStatus = -1;
        public Date lastConnectTime = null;
        public boolean autoReconnect = true;
        public int attempts = 0;
        public int errors = 0;
        public boolean active = true;
        public boolean gps = false;
        public long expiryDate = -1;
        public boolean connecting = false;
        public boolean closing = false;
        public long startTime = -1;
        /**
         * Nulls the handle after closing, so later close or timeout calls find null and do
         * nothing.
         */
        private void closeGatt() {
            try {
                Log.d("findairone","close gatt from device");
                if (gatt == null) return;
                gatt.close();
                gatt = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * The early return skips posting when there is no handle. closeGatt checks again because
         * the handle can change before the posted task runs.
         */
        public void close() {
            if (gatt == null) return;
            new Handler(Looper.getMainLooper()).post(this::closeGatt);
        }

        public GattConnection(BluetoothDevice device) {
            this.device = device;
            connected = false;
        }
        /**
         * Meant to be posted with a delay. It disconnects rather than closes, so the handle stays
         * set for a later close.
         */
        public Runnable timeoutTask = new Runnable() {
            private void disconnectGatt() {
                if (gatt != null) gatt.disconnect();
            }

            @Override
            public void run() {
                if (gatt != null) {
                    Log.d("findairone","connection Timeout disconnecting");
                    new Handler(Looper.getMainLooper()).post(this::disconnectGatt);
                }
            }
        };
        public HashMap<UuidKey, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    }
