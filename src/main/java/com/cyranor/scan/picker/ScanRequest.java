/*
 * Records the activity, and optionally the fragment, that launches the picker, and hands itself to
 * MediaScanBuilder. Getters return null once the host has been collected, and start() then returns
 * without launching.
 */
package com.cyranor.scan.picker;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.cyranor.scan.model.MimeType;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 扫描媒体库
 */
public final class ScanRequest {

    /**
     * Weak references keep a pending request from holding the host alive.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    private ScanRequest(Activity activity){
        this(activity, null);
    }

    private ScanRequest(Fragment fragment) {
        // getActivity() gives null for an unattached fragment, which later makes start() do
        // nothing.
        this(fragment.getActivity(), fragment);
    }

    private ScanRequest(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        // For activity requests this wraps null, so getFragment returns null and start launches
        // from the activity.
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     *
     * 从Activity中构建ScanRequest
     * @param activity context
     * @return ScanRequest
     */
    public static ScanRequest fromActivity(Activity activity) {
        return new ScanRequest(activity);
    }

    /**
     *
     * 从Fragment中构建ScanRequest
     * @param fragment context
     * @return ScanRequest
     */
    public static ScanRequest fromFragment(Fragment fragment) {
        return new ScanRequest(fragment);
    }

    public MediaScanBuilder withMimeTypes(Set<MimeType> mimeTypes){
        // Creating the builder replaces the MIME types and clears the shared selection in
        // ScanConfig.
        return new MediaScanBuilder(this, mimeTypes);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public Fragment getFragment() {
        return fragmentRef.get();
    }

}
