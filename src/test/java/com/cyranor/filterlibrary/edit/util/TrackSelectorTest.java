/*
 * Robolectric tests for TrackSelector against tracks registered with ShadowMediaExtractor for a
 * path. They check that the first video track and the first audio track are picked by index.
 * getMediaInfo and getVideoInfo must read size, rotation, duration, frame rate and audio presence
 * from the chosen tracks, including for a source with no picture and for a path with nothing
 * registered.
 */
package com.cyranor.filterlibrary.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackSelectorTest {

    /**
     * Builds an AVC track format with a duration in microseconds, a 90-degree rotation key and 25
     * fps.
     */
    private static MediaFormat video(int width, int height, long durationUs) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        format.setInteger("rotation-degrees", 90);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        return format;
    }

    @Test
    public void firstVideoAndAudioTracksAreChosen() throws Exception {
        String path = "/sdcard/clip.mp4";
        DataSource source = DataSource.toDataSource(path);
        // Track order is audio at 0, a 1280x720 video at 1 and a smaller video at 2; the later
        // video must be ignored.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[16]);
        ShadowMediaExtractor.addTrack(source, video(1280, 720, 4500000), new byte[16]);
        ShadowMediaExtractor.addTrack(source, video(640, 360, 1000000), new byte[16]);

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        TrackSelector.TrackInfo tracks = TrackSelector.selectTrack(extractor);
        assertEquals(1, tracks.videoTrackIndex);
        assertEquals(0, tracks.audioTrackIndex);
        // selectVideoTrack agrees with selectTrack on index 1.
        assertEquals(1, TrackSelector.selectVideoTrack(extractor).index);

        TrackSelector.MediaInfo info = TrackSelector.getMediaInfo(path);
        assertEquals(1280, info.width);
        assertEquals(720, info.height);
        assertEquals(90, info.rotation);
        // The 4,500,000 µs duration comes back as 4500, in milliseconds.
        assertEquals(4500, info.duration);
        assertEquals(25, info.frameRate);
        assertTrue(info.hasAudio);
        assertEquals(90, TrackSelector.getVideoInfo(path).rotation);
    }

    @Test
    public void sourceWithoutPictureHasNoVideoTrack() throws Exception {
        String path = "/sdcard/song.m4a";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[16]);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // With only an audio track there is no video track, so null is returned.
        assertNull(TrackSelector.selectVideoTrack(extractor));
        TrackSelector.MediaInfo info = TrackSelector.getMediaInfo(path);
        // getMediaInfo still returns an object here, with width left at 0. For a path with nothing
        // registered it reports no audio instead of throwing.
        assertEquals(0, info.width);
        assertTrue(info.hasAudio);
        assertFalse(TrackSelector.getMediaInfo("/sdcard/none.mp4").hasAudio);
    }
}
