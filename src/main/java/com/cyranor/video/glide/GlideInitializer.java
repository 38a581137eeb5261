/*
 * Teaches Glide to turn a VideoFrame model into a Bitmap by prepending a model loader to the
 * registry of the Glide instance for the given context. init is synchronized and guarded by a
 * flag, so repeated calls from any thread register only once per process; it must run before any
 * Glide request uses a VideoFrame. Each load opens the video with MediaMetadataRetriever, takes
 * the frame near the model's time and releases the retriever, reporting the bitmap or the error
 * through Glide's callback.
 */
package com.cyranor.video.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Registers with Glide, once per process, the loader that decodes VideoFrame models into bitmaps.
 */
public final class GlideInitializer {

    private static final GlideInitializer INSTANCE = new GlideInitializer();
    /**
     * Read and written only inside synchronized init, under the single instance's monitor.
     */
    private boolean initialized;

    public static GlideInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // prepend puts this loader ahead of any other registered for the same model and data
        // classes, so Glide tries it first.
        Glide.get(context).getRegistry().prepend(VideoFrame.class, Bitmap.class, new ModelLoaderFactory<VideoFrame, Bitmap>() {
            @NonNull
            @Override
            public ModelLoader<VideoFrame, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
                return new FrameLoader();
            }

            @Override
            public void teardown() {
            }
        });
        initialized = true;
    }

    static class FrameLoader implements ModelLoader<VideoFrame, Bitmap> {
        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull final VideoFrame model, int width, int height, @NonNull Options options) {
            // ObjectKey relies on VideoFrame's equals and hashCode, so requests with the same path
            // and time share cache entries.
            return new LoadData<>(new ObjectKey(model), new DataFetcher<Bitmap>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(model.videoPath);
                        // OPTION_CLOSEST_SYNC picks the sync frame nearest the time, so the bitmap
                        // can come from slightly before or after frameTimeUs.
                        Bitmap frame = retriever.getFrameAtTime(model.frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            // A missing frame, e.g. a time past the end, is reported as a load
                            // failure rather than handed on as null.
                            callback.onLoadFailed(new IllegalStateException("no frame at " + model));
                        } else {
                            callback.onDataReady(frame);
                        }
                    } catch (RuntimeException e) {
                        callback.onLoadFailed(e);
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<Bitmap> getDataClass() {
                    return Bitmap.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    return DataSource.LOCAL;
                }
            });
        }

        @Override
        public boolean handles(@NonNull VideoFrame model) {
            // Every VideoFrame is accepted; one whose file can't be opened ends in onLoadFailed
            // instead.
            return true;
        }
    }
}
