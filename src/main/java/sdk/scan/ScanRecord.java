package sdk.scan;

import app.records.dao.PuffRepository;

import eu.soltavia.findairble.database.Puffs;

import eu.soltavia.findairble.services.MainService;

import java.util.Calendar;

public class ScanRecord implements PuffRepository.PuffCallback{
        public final MainService service;
        public final Calendar calendar;
        public final String name;
        public final int major;
        public final int minor;
        public final int txPower;
        public final int rssi;

        public ScanRecord(MainService service, Calendar calendar, String name,
                          int major, int minor, int txPower, int rssi){
            this.service = service;
            this.calendar = calendar;
            this.name = name;
            this.major = major;
            this.minor = minor;
            this.txPower = txPower;
            this.rssi = rssi;
        }

        // a record not stored yet is stored once and sent by the service (on the database thread)
        @Override
        public void onPuffChecked(Puffs stored) {
            if (stored != null) return;
            Puffs puff = new Puffs(System.currentTimeMillis(), calendar.getTimeZone().getID(), calendar.getTimeInMillis(), name, minor, txPower, major);
            puff.setId(service.repository.insertPuff(puff));
            service.sendPuff(puff);
        }
    }
