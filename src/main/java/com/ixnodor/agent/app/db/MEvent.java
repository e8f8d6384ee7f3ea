package com.ixnodor.agent.app.db;

/**
 * One stored record: its row id, its type (the list it belongs to in the upload), its JSON and
 * its time.
 */
public class MEvent {
    private long _id;
    private String type;
    private String event;
    private long timestamp;

    public MEvent(long _id, String type, String event, long timestamp) {
        this._id = _id;
        this.type = type;
        this.event = event;
        this.timestamp = timestamp;
    }

    public long get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
