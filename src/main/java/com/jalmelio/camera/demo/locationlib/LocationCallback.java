/*
 * Callback contract through which location results reach the caller: a start signal, then success
 * or error.
 */
package com.jalmelio.camera.demo.locationlib;

public interface LocationCallback {
    public void onStart();

    public void onLocationSuccess(MxLocationPOJO locationPOJO);

    public void onLocationError(String errorMsg);
}
