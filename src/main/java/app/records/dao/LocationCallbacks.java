package app.records.dao;

public class LocationCallbacks {
    public interface LocationSink {
    }
}
