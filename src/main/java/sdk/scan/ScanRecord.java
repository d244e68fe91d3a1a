/*
 * Carries the values captured from one scan result: time, device address, counter state, device
 * time, usage time and signal strength. It also serves as the repository callback that decides
 * whether they become a new stored puff. The repository reports the matching stored record, or
 * null. Only the null case inserts a puff built from these values and hands it to the service for
 * sending.
 */
package sdk.scan;

import app.records.dao.PuffRepository;

import eu.soltavia.findairble.database.Puffs;

import eu.soltavia.findairble.services.MainService;

import java.util.Calendar;

public class ScanRecord implements PuffRepository.PuffCallback{
        public final MainService service;
        public final Calendar calendar;
        public final String macAddress;
        public final int counterState;
        public final int deviceTime;
        public final int usageTime;
        public final int rssi;

        public ScanRecord(MainService service, Calendar calendar, String macAddress,
                          int counterState, int deviceTime, int usageTime, int rssi){
            this.service = service;
            this.calendar = calendar;
            this.macAddress = macAddress;
            this.counterState = counterState;
            this.deviceTime = deviceTime;
            this.usageTime = usageTime;
            this.rssi = rssi;
        }

        // a record not stored yet is stored once and sent by the service (on the database thread)
        @Override
        public void onPuffChecked(Puffs stored) {
            // An existing record means this reading was already handled, so nothing is inserted or
            // sent twice.
            if (stored != null) return;
            // Stores the current time and the scan's zone ID and timestamp alongside the device
            // values; rssi is not stored.
            Puffs puff = new Puffs(System.currentTimeMillis(), calendar.getTimeZone().getID(), calendar.getTimeInMillis(), macAddress, deviceTime, usageTime, counterState);
            // The id comes from the insert's return value, so the puff passed to sendPuff already
            // carries it.
            puff.setId(service.repository.insertPuff(puff));
            service.sendPuff(puff);
        }
    }
