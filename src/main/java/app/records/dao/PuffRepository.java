package app.records.dao;

import android.content.Context;

import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.database.PuffsDatabase;
import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.entities.Usage;
import eu.soltavia.findairble.managers.FindAirSDK;

import sdk.internal.storage.dao.DeviceDao;
import sdk.internal.storage.dao.PuffDao;

import java.util.ArrayList;
import java.util.List;

// Stored devices and puffs; the work, and the callbacks, run on PuffsDatabase.executor.
public class PuffRepository {

    public interface DeviceCallback {
        // device is null when none is stored under the MAC
        void onDeviceFound(SavedDevices device);
    }

    public interface DevicesListener {
        void onComplete(List<SavedDevices> devices);
    }

    public interface PuffCallback {
        // stored is the puff already stored for the same record, or null
        void onPuffChecked(Puffs stored);
    }

    private final PuffDao puffDao;
    private final DeviceDao deviceDao;

    public PuffRepository(Context context) {
        PuffsDatabase database = PuffsDatabase.getDatabase(context);
        puffDao = database.puffsDao();
        deviceDao = database.savedDevicesDao();
    }

    public void insertDevice(SavedDevices device) {
        PuffsDatabase.executor.execute(() -> deviceDao.insert(device));
    }

    public void updateDevice(SavedDevices device) {
        PuffsDatabase.executor.execute(() -> deviceDao.update(device));
    }

    public void deleteDevice(SavedDevices device) {
        if (device != null) PuffsDatabase.executor.execute(() -> deviceDao.delete(device));
    }

    public void getDeviceByMac(String mac, DeviceCallback callback) {
        PuffsDatabase.executor.execute(() -> callback.onDeviceFound(deviceDao.getByMac(mac)));
    }

    public void getAllDevices(DevicesListener listener) {
        PuffsDatabase.executor.execute(() -> listener.onComplete(deviceDao.getAll()));
    }

    public void updatePuff(Puffs puff) {
        PuffsDatabase.executor.execute(() -> puffDao.update(puff));
    }

    // The callback is answered one record at a time, so that it can store the puff before the next check.
    public void checkPuff(String mac, long counterState, int usageTime, PuffCallback callback) {
        PuffsDatabase.executor.execute(() -> {
            synchronized (PuffRepository.class) {
                callback.onPuffChecked(puffDao.getPuff(mac, counterState, usageTime));
            }
        });
    }

    // on the database thread only, e.g. from PuffCallback
    public long insertPuff(Puffs puff) {
        return puffDao.insert(puff);
    }

    public void getUsageHistory(FindAirSDK.OnGetHistory callback) {
        PuffsDatabase.executor.execute(() -> {
            List<Usage> usages = new ArrayList<>();
            for (Puffs puff : puffDao.getAll()) {
                usages.add(toUsage(puff));
            }
            callback.onComplete(usages);
        });
    }

    public static Usage toUsage(Puffs puff) {
        Usage usage = new Usage(puff.getMacAddress(), puff.getDate(), puff.getTimezone(), puff.getCounterState(),
                puff.getDeviceTime(), puff.getUsageTime());
        usage.setEnvironmentalData(puff.getEnvironmentalData());
        return usage;
    }

    // every puff the API has not accepted yet is sent again
    public void sendPendingPuffs(Context context) {
        PuffsDatabase.executor.execute(() -> {
            for (Puffs puff : puffDao.getPending()) {
                UsageClient.send(context, puff, response -> {
                    if (response.getStatus() == null) return;
                    puff.setToSend(false);
                    updatePuff(puff);
                });
            }
        });
    }
}
