/*
 * Reads track formats with MediaExtractor to describe a media file, and builds the H.264 and AAC
 * formats used for encoding. selectTrack takes the first video and first audio track by MIME
 * prefix. getMediaInfo and readVideoFormat each open the file, run selectTrack and release the
 * extractor in a finally block. getVideoInfo combines the two and falls back to an estimated bit
 * rate. Read failures are logged or swallowed, leaving zero or null values instead of exceptions.
 */
package com.cyranor.filterlibrary.edit.util;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

/** Finds a media file's video and audio tracks and reads their properties. */
public class TrackSelector {
    private static final String TAG = "TrackSelector";
    /** Bit rate used when the file does not state one: 4 bits per pixel per frame at 30 fps. */
    private static final int BITS_PER_PIXEL = 4;

    /**
     * selectTrack fills the two index and format pairs; index stays -1 except in selectVideoTrack.
     */
    public static class TrackInfo {
        public MediaFormat videoFormat;
        public MediaFormat audioFormat;
        public int videoTrackIndex = -1;
        public int audioTrackIndex = -1;
        /** The track a single-track search found. */
        public int index = -1;
    }

    public static class VideoInfo {
        public int bitRate;
        public int frameRate;
        public int rotation;
    }

    public static class MediaInfo {
        public int width;
        public int height;
        public int rotation;
        public boolean hasAudio;
        /** Milliseconds. */
        public long duration;
        public int frameRate;
    }

    /** The first video and first audio track; null when the source has neither. */
    public static TrackInfo selectTrack(MediaExtractor extractor) {
        TrackInfo info = new TrackInfo();
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks with no MIME type are skipped rather than matched.
            if (mime == null) {
                continue;
            }
            // The index checks keep only the first track of each kind; later ones are ignored.
            if (info.videoTrackIndex < 0 && mime.startsWith("video/")) {
                info.videoTrackIndex = i;
                info.videoFormat = format;
            } else if (info.audioTrackIndex < 0 && mime.startsWith("audio/")) {
                info.audioTrackIndex = i;
                info.audioFormat = format;
            }
        }
        if (info.videoTrackIndex < 0 && info.audioTrackIndex < 0) {
            return null;
        }
        return info;
    }

    /** The first video track (index and format), or null when there is none. */
    public static TrackInfo selectVideoTrack(MediaExtractor extractor) {
        TrackInfo info = selectTrack(extractor);
        if (info == null || info.videoTrackIndex < 0) {
            return null;
        }
        info.index = info.videoTrackIndex;
        return info;
    }

    /** Bit rate, frame rate and rotation of the file's video; zeros when it cannot be read. */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        MediaInfo media = getMediaInfo(path);
        info.rotation = media.rotation;
        info.frameRate = media.frameRate;
        // Opens the file a second time, for the bit rate that MediaInfo does not hold.
        MediaFormat format = readVideoFormat(path);
        if (format != null && format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            info.bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        } else {
            // For 1280x720 with no stated rate: 1280 * 720 * 4 * 30 = 110,592,000 bit/s. When the
            // file cannot be read, width and height are 0, so the rate is 0 too.
            info.bitRate = media.width * media.height * BITS_PER_PIXEL * 30;
        }
        return info;
    }

    public static MediaInfo probe(String path) {
        return getMediaInfo(path);
    }

    /** Size, rotation, duration, frame rate and whether there is sound; zeros when unreadable. */
    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            TrackInfo tracks = selectTrack(extractor);
            if (tracks == null) {
                return info;
            }
            info.hasAudio = tracks.audioFormat != null;
            MediaFormat video = tracks.videoFormat;
            // Duration comes from video when present, else from audio; selectTrack returned
            // non-null, so one of them exists. KEY_DURATION is in microseconds and is divided by
            // 1000 for milliseconds.
            MediaFormat timed = video != null ? video : tracks.audioFormat;
            if (timed.containsKey(MediaFormat.KEY_DURATION)) {
                info.duration = timed.getLong(MediaFormat.KEY_DURATION) / 1000;
            }
            if (video != null) {
                info.width = video.getInteger(MediaFormat.KEY_WIDTH);
                info.height = video.getInteger(MediaFormat.KEY_HEIGHT);
                // Absent keys give 0 through the getInteger helper below instead of failing.
                info.rotation = getInteger(video, "rotation-degrees", 0);
                info.frameRate = getInteger(video, MediaFormat.KEY_FRAME_RATE, 0);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + path, e);
        } finally {
            extractor.release();
        }
        return info;
    }

    private static MediaFormat readVideoFormat(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            TrackInfo tracks = selectTrack(extractor);
            return tracks == null ? null : tracks.videoFormat;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private static int getInteger(MediaFormat format, String key, int def) {
        return format.containsKey(key) ? format.getInteger(key) : def;
    }

    /** H.264 encoder input: surface colour format, one key frame a second, 30 fps unless set later. */
    public static MediaFormat createVideoFormat(int width, int height, int bitRate, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // KEY_I_FRAME_INTERVAL is in seconds, so 1 asks for a key frame each second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /** AAC-LC encoder format at 128 kbit/s. */
    public static MediaFormat createAudioFormat(int sampleRate, int channelMask, int channelCount) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        return format;
    }
}
