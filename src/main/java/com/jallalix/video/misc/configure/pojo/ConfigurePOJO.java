/*
 * Plain data holder for a configuration payload: an md5 string, a timestamp and a map of raw JSON
 * values keyed by name.
 */
package com.jallalix.video.misc.configure.pojo;

import com.google.gson.JsonElement;

import java.util.HashMap;

public class ConfigurePOJO {
    public String md5;
    public long timestamp;
    public HashMap<String, JsonElement> data;
}
