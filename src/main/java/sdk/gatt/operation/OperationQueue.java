/*
 * Runs GATT operations one at a time across all connections. A new operation starts only when none
 * is current. Each one gets a watchdog timeout on the main-looper handler. operationCompleted,
 * called by whoever sees the result or by the watchdog, clears current and starts the next queued
 * entry. Addresses are resolved to BluetoothGatt handles through the shared connections map at
 * execution time, so a connection must be in the map before its operations run. Every method that
 * touches queue or current holds the queue's monitor, including the timeout runnable.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import sdk.gatt.GattConnection;

public class OperationQueue{
        public GattOperation current;
        public final Queue<GattOperation> queue = new LinkedList<>();
        public final Handler handler = new Handler(Looper.getMainLooper());

        // reads get a longer timeout than the other operations
        public final synchronized void scheduleTimeout(final GattOperation operation){
            // A timeout acts only if its operation is still current. Timeouts left behind by
            // operations that finished normally are never cancelled; they fire later and only log.
            Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (OperationQueue.this) {
                        if(operation != null && current == operation){
                            Log.d("operationmanager","Error timeout:" + operation.getClass().getName()
                                    + " mac: " + operation.address);
                            // Disconnects the stalled device and then advances the queue, so one
                            // unresponsive device cannot block the others. It throws if the
                            // address is absent from the map.
                            connections.get(operation.address).gatt.disconnect();
                            operationCompleted();
                        } else {
                            if(operation != null){
                                Log.d("operationmanager", "Normal timeout:" + operation.getClass().getName());
                            } else {
                                Log.d("operationmanager","Normal timeout");
                            }
                        }
                    }
                }
            };
            if(operation instanceof ReadCharacteristicOperation){
                // 120 000 ms for reads, 6 000 ms for everything else.
                handler.postDelayed(timeoutTask, 1000*120);
            } else {
                handler.postDelayed(timeoutTask, 1000*6);
            }
        }
        public Map<String,GattConnection> connections;
        public final BluetoothGatt getGatt(String address) {
            // Throws NullPointerException when the address has no entry. The callers catch that
            // and skip the operation.
            return connections.get(address).gatt;
        }

        /**
         * Drops every queued operation for the address. If the current one also targets it, the
         * queue advances at once.
         */
        public synchronized void removeOperations(String address){
            Iterator<GattOperation> iterator = queue.iterator();
            while(iterator.hasNext()){
                if(iterator.next().address.equals(address)){
                    iterator.remove();
                }
            }
            if(current != null && current.address.equals(address)){
                // Clears every pending task on this handler. This includes the current operation's
                // timeout, and also stale ones belonging to other operations.
                handler.removeCallbacksAndMessages(null);
                operationCompleted();
            }
        }

        public synchronized void operationCompleted() {
            Log.d("operationmanager", "Operation completed");
            current = null;
            if(queue.peek() == null){
                return;
            }
            // The timeout is scheduled before execute, so an operation that never reports back is
            // still cut off.
            current = queue.poll();
            BluetoothGatt gatt = getGatt(current.address);
            try{
                scheduleTimeout(current);
                current.execute(gatt);
            } catch(NullPointerException e){
                Log.e("operationmanager",e.getMessage());
                // Skips an operation whose gatt or connection is missing by recursing to the next
                // one. A run of such operations recurses once per entry.
                operationCompleted();
            }
        }

        public OperationQueue(Map<String,GattConnection> connections){
            this.connections = connections;
        }

        public void enqueue(GattOperation operation) {
            synchronized (this){
                // A read is dropped when one for the same address and the same characteristic
                // object (compared by reference) is already waiting. For example, two reads of one
                // characteristic queued while another operation runs leave one entry.
                if(operation instanceof ReadCharacteristicOperation){
                    boolean addable = true;
                    for(GattOperation op : queue){
                        if(op instanceof ReadCharacteristicOperation
                                && op.address.matches(operation.address)
                                && ((ReadCharacteristicOperation) op).characteristic
                                == ((ReadCharacteristicOperation) operation).characteristic){
                            addable = false;
                            break;
                        }
                    }
                    if(addable){
                        queue.add(operation);
                        Log.d("operationmanager","Operation requested");
                    } else {
                        Log.d("operationmanager","Skipped adding read");
                    }
                }
                else if(operation instanceof WriteCharacteristicOperation){
                    // A newer write replaces the first waiting write for the same address. It goes
                    // to the tail, not the old position. Breaking right after the remove avoids
                    // continuing the for-each over a modified list.
                    for(GattOperation op : queue){
                        if(op instanceof WriteCharacteristicOperation
                                && op.address.matches(operation.address)){
                            Log.d("operationmanager", "Removed write from queue");
                            queue.remove(op);
                            break;
                        }
                    }
                    queue.add(operation);
                    Log.d("operationmanager","Operation requested");
                } else {
                    queue.add(operation);
                    Log.d("operationmanager", "Discover Operation requested");
                }

                // Starts work immediately only when the queue was idle. Otherwise the new entry
                // waits for operationCompleted.
                if (current == null) {
                    current = queue.poll();
                    if (current == null) return;
                    BluetoothGatt gatt = getGatt(current.address);
                    try{
                        scheduleTimeout(current);
                        current.execute(gatt);
                    } catch(NullPointerException e){
                        Log.e("operationmanager",e.getMessage());
                        operationCompleted();
                    }
                }
            }
        }
    }
