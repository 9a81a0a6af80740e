package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics: a tracker. Each hit it sends is recorded with its fields, the
 * screen and the tracking id, as the analytics server would receive it.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;
    /** The hits sent: a test reads them. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Nothing leaves the process, unlike the library, which dispatches hits to the server.
     */
    public void send(Map<String, String> fields) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.put("trackingId", trackingId);
        hit.put("screen", screenName);
        hits.add(hit);
    }
}
