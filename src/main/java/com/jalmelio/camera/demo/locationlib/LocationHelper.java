/*
 * Static entry points that start and stop the shared location client and turn the last stored fix
 * into a JSON string.
 */
package com.jalmelio.camera.demo.locationlib;

public class LocationHelper {
    /**
     * The receiver's onStart runs before the client is started, so the callback sees the start
     * signal first.
     */
    public static void startLocation() {
        LocationState.receiver.onStart();
        LocationState.client.start();

    }

    public static void stopLocation() {
        LocationState.client.stop();
    }

    /**
     * 构建一个json方便使用
     */
    public static String buildLocationJson() {
        // Returns an empty object until a successful fix is stored. The addr key carries the name
        // field. For example, lat 31.2 and lng 121.4 end the string with "lat":31.2,"lng":121.4}.
        if (LocationState.location == null) {
            return "{}";
        }
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("{");

        buffer.append("\"addr\":\"").append(LocationState.location.name).append("\"");
        buffer.append(",\"cityCode\":\"").append(LocationState.location.cityCode).append("\"");
        buffer.append(",\"lat\":").append(LocationState.location.lat);
        buffer.append(",\"lng\":").append(LocationState.location.lng);
        buffer.append("}");
        return buffer.toString();
    }
}
