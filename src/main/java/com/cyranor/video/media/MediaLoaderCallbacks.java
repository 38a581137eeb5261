/*
 * Connects an activity's LoaderManager to MediaFilesLoader and forwards the resulting Cursor to a
 * CursorListener. startLoading registers this object under loader id 2, after which the
 * LoaderManager calls onCreateLoader, onLoadFinished and onLoaderReset. release destroys that same
 * id and drops the listener, so later callbacks reach nothing.
 */
package com.cyranor.video.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

/**
 * 多媒体数据加载回调
 */
public class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Held weakly so the callbacks do not keep a finished activity alive; once it is cleared,
     * onCreateLoader returns no loader and onLoadFinished delivers nothing.
     */
    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private CursorListener listener;

    public MediaLoaderCallbacks(FragmentActivity activity, CursorListener listener) {
        contextRef = new WeakReference<>(activity);
        loaderManager = activity.getSupportLoaderManager();
        this.listener = listener;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return MediaFilesLoader.create(context);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (listener != null) {
            listener.onCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (listener != null) {
            listener.onCursorReset();
        }
    }

    public void release() {
        if (loaderManager != null) {
            // Must use the same id as startLoading, otherwise the media loader stays registered.
            loaderManager.destroyLoader(2);
        }
        listener = null;
    }

    public void startLoading() {
        loaderManager.initLoader(2, null, this);
    }

    /**
     * Cursor加载结果回调
     */
    public interface CursorListener {
        void onCursorReset();
        void onCursorLoaded(Cursor data);
    }
}
