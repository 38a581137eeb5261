/*
 * Immutable value naming a video file and a time in microseconds, built through Builder and used
 * as a Glide model whose equality drives caching. equals and hashCode read the same two fields, so
 * they stay consistent as a cache key.
 */
package com.cyranor.video.glide;

/**
 * A Glide model: the frame of the video at videoPath nearest to frameTime (microseconds). Glide
 * loads it once GlideInitializer has registered its loader.
 */
public final class VideoFrame {

    public final String videoPath;
    public final long frameTimeUs;

    private VideoFrame(String videoPath, long frameTimeUs) {
        this.videoPath = videoPath;
        this.frameTimeUs = frameTimeUs;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf lets a null path be compared without a null check; two null paths are
        // equal.
        return o instanceof VideoFrame && ((VideoFrame) o).frameTimeUs == frameTimeUs
                && String.valueOf(videoPath).equals(String.valueOf(((VideoFrame) o).videoPath));
    }

    @Override
    public int hashCode() {
        return String.valueOf(videoPath).hashCode() * 31 + Long.valueOf(frameTimeUs).hashCode();
    }

    @Override
    public String toString() {
        return videoPath + "@" + frameTimeUs;
    }

    public static class Builder {
        private String videoPath;
        private long frameTimeUs;

        public Builder videoPath(String path) {
            this.videoPath = path;
            return this;
        }

        public Builder frameTime(long timeUs) {
            this.frameTimeUs = timeUs;
            return this;
        }

        /**
         * Unset fields leave a null path and time 0, the start of the video.
         */
        public VideoFrame build() {
            return new VideoFrame(videoPath, frameTimeUs);
        }
    }
}
