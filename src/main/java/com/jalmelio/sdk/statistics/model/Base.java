/*
 * Carries an int status that Gson writes under the key "a".
 */
package com.jalmelio.sdk.statistics.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base implements Serializable {
    @SerializedName("a")
    public int status;
}
