/*
 * Carries one reply from the update server in public fields and classifies it by its type string;
 * toString serialises the object to JSON with Gson.
 */
package com.jallalix.video.misc.downapp.pojo;

import com.google.gson.Gson;

public class DownAppPOJO {

    public static final String TYPE_FORCE = "force";
    public static final String TYPE_FORCE2 = "force2";
    public static final String TYPE_MANUAL = "manual";

    public String file;
    public String notification;
    public String type;
    public String md5;
    public int version_code;//版本号
    public String version_name;//版本号
    public String url;
    public long ctime;
    public boolean third;
    public String markets;
    public String AppName = "额外app";

    /**
     * This is a prefix match, so "force" and "force2" both count as forced; callers that must tell
     * them apart test isForce2 first. All three checks need type to be non-null.
     */
    public boolean isForce() {
        return this.type.startsWith(TYPE_FORCE);
    }

    public boolean isForce2() {
        return this.type.equals(TYPE_FORCE2);
    }

    public boolean isManual() {
        return this.type.equals(TYPE_MANUAL);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
