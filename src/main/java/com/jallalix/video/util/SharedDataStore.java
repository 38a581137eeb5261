package com.jallalix.video.util;

import java.util.HashMap;
import java.util.Map;

/** In-memory values handed from one screen to the next (e.g. the video list to the player). */
public class SharedDataStore {

    private static final SharedDataStore INSTANCE = new SharedDataStore();
    private final Map<String, Object> values = new HashMap<>();

    public static SharedDataStore getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }
}
