/*
 * Holder for a raw Gson JSON payload in adapter data.
 */
package com.jallalix.video.common.adapter.pojo;

import com.google.gson.JsonElement;

public class AdapterEntity {
    public JsonElement data;
}
