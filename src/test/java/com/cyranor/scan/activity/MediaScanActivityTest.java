/*
 * Robolectric tests for the media picker. A fake content provider under the media authority serves
 * three rows. open() starts the picker through ScanRequest from a host activity, grid() waits for
 * the album page's grid to show every row, and tap() clicks a thumbnail. The picker's result
 * listener adds to the uris, paths and videos fields. The tests check album listing, returning a
 * picked video, the preview's check result, and how a video's length decides which slot, if any,
 * it fills.
 */
package com.cyranor.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.scan.R;
import com.cyranor.scan.model.MediaItem;
import com.cyranor.scan.model.MimeType;
import com.cyranor.scan.model.MultipleSelectInfo;
import com.cyranor.scan.picker.ScanRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaScanActivityTest {

    /** A MediaStore with two albums: an image and a video in "Camera", one image in "Shots". */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so setUp clears it before each test; each row lists its values in COLUMNS order.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        static final String[] COLUMNS = {"_id", "mime_type", "_size", "duration", "bucket_id", "bucket_display_name", "_data", "date_modified", "media_type"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String last = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                if (last.matches("\\d+") && !last.equals(String.valueOf(row[0]))) {
                    continue;
                }
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    out[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Filled by the result listener set in open(); they stay empty when the picker returns
     * nothing.
     */
    private final List<Uri> uris = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Boolean> videos = new ArrayList<>();
    /**
     * Absolute path of the video row's file, compared with the returned path.
     */
    private String videoPath;

    @Before
    public void setUp() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // Real temporary files back the _data paths; the gif row reuses the jpeg's file.
        String image = File.createTempFile("img", ".jpg", dir).getAbsolutePath();
        videoPath = File.createTempFile("vid", ".mp4", dir).getAbsolutePath();
        FakeMediaStore.ROWS.clear();
        FakeMediaStore.ROWS.add(new Object[]{1L, "image/jpeg", 10L, 0L, "b1", "Camera", image, 3L, 1});
        // The video row has a duration of 5000, 5 s, which the slot tests compare with their
        // minimum times.
        FakeMediaStore.ROWS.add(new Object[]{2L, "video/mp4", 10L, 5000L, "b1", "Camera", videoPath, 2L, 3});
        FakeMediaStore.ROWS.add(new Object[]{3L, "image/gif", 10L, 0L, "b2", "Shots", image, 1L, 1});
        // Registers the fake under the authority media, which MediaStore content URIs use.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private MediaScanActivity open(MultipleSelectInfo selection) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanRequest.fromActivity(host).withMimeTypes(MimeType.all()).setSpanCount(4)
                .setSelectedItems(selection)
                .setResultListener((u, p, v) -> {
                    uris.addAll(u);
                    paths.addAll(p);
                    videos.addAll(v);
                })
                .start();
        // The intent ScanRequest started on the host is read back and must target
        // MediaScanActivity; that intent then builds the picker, which is made visible.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaScanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MediaScanActivity.class, next).setup().visible().get();
    }

    /**
     * Polls up to 100 rounds, each draining the main looper and sleeping 20 ms, until the grid has
     * at least three child views, one per row. Each round forces a 480 by 800 measure and layout
     * so the grid creates its item views. Returns null if the page never appears.
     */
    private RecyclerView grid(MediaScanActivity activity) throws InterruptedException {
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (page != null && !page.getChildFragmentManager().getFragments().isEmpty()) {
                grid = page.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.media_view);
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 800);
            }

            Thread.sleep(20);
        }
        return grid;
    }

    private void tap(RecyclerView grid, int position) {
        // Lays out again so the holder for the position exists; findViewHolderForAdapterPosition
        // gives null otherwise, and the click line would throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumbnail).performClick();
    }

    @Test
    public void listsAlbumsAndReturnsThePickedVideoAsVideo() throws Exception {
        MediaScanActivity activity = open(null);
        RecyclerView grid = grid(activity);
        // All three rows show in the grid, and the album list holds three entries for the two
        // buckets in the store.
        assertEquals(3, grid.getAdapter().getItemCount());
        ListView albums = activity.findViewById(R.id.lv_albums);
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("所有照片", ((TextView) activity.findViewById(R.id.txt_main_title)).getText().toString());

        // The second row is the video: tapping it fills the only slot, then the check returns it.
        tap(grid, 1);
        View check = activity.findViewById(R.id.btn_check);
        // The check button turns selected once the slot is filled.
        assertTrue(check.isSelected());
        check.performClick();

        assertEquals(1, uris.size());
        assertEquals(videoPath, paths.get(0));
        assertTrue(videos.get(0));
        // Pressing check hands the video back through the listener with isVideo true and closes
        // the picker.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewReturnsTheItemWhenItsCheckChanges() {
        // One empty slot; ScanRequest is configured with it but not started, because the preview
        // is opened directly.
        MultipleSelectInfo selection = new MultipleSelectInfo();
        selection.items.add(new MultipleSelectInfo.SelectItem());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanRequest.fromActivity(host).withMimeTypes(MimeType.all()).setSelectedItems(selection);
        MediaItem item = new MediaItem(1, "image/jpeg", 10, 0);
        Intent intent = new Intent(host, MediaPreviewActivity.class).putExtra("current_media", item);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        // The check starts unselected; clicking the check area ends the preview with RESULT_OK and
        // the same MediaItem under the extra MediaItem.
        assertEquals(false, preview.findViewById(R.id.btn_check).isSelected());
        preview.findViewById(R.id.ll_checklayout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(item, shadowOf(preview).getResultIntent().getParcelableExtra("MediaItem"));
    }

    @Test
    public void slotWithTimeTextRejectsShorterVideo() throws Exception {
        MultipleSelectInfo selection = new MultipleSelectInfo();
        MultipleSelectInfo.SelectItem slot = new MultipleSelectInfo.SelectItem();
        // This slot asks for at least 6.0 s, so the 5 s video falls short.
        slot.timeText = "6.0S";
        selection.items.add(slot);
        selection.title = "请选择不少于6.0S的1段视频";
        MediaScanActivity activity = open(selection);
        RecyclerView grid = grid(activity);
        // The selection's title is shown as the picker's media title.
        assertEquals("请选择不少于6.0S的1段视频", ((TextView) activity.findViewById(R.id.tv_media_title)).getText().toString());

        tap(grid, 1);
        activity.findViewById(R.id.btn_check).performClick();
        // The rejected video leaves the slot empty, and pressing check returns nothing.
        assertEquals(null, selection.items.get(0).media);
        assertTrue(uris.isEmpty());
        // An image fits any slot.
        tap(grid, 0);
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals(1, uris.size());
        assertEquals(false, videos.get(0));
    }

    @Test
    public void tappingAPickedVideoAgainRemovesItEvenWhenNoEmptySlotFitsIt() throws Exception {
        // Slot 0 needs 1.0 s, which the 5 s video meets; slot 1 needs 100 s.
        MultipleSelectInfo selection = slots("1.0S", "100S");
        RecyclerView grid = grid(open(selection));
        tap(grid, 1);
        assertTrue(selection.items.get(0).media != null);
        // The second tap on the same video clears its slot, even though no remaining empty slot
        // would fit it.
        tap(grid, 1);
        assertEquals(null, selection.items.get(0).media);
    }

    @Test
    public void aPickedVideoGoesToTheEmptySlotItIsLongEnoughFor() throws Exception {
        MultipleSelectInfo selection = slots("100S", "1.0S");
        RecyclerView grid = grid(open(selection));
        // The 5 s video is too short for the first slot's 100 s, so it fills the second.
        tap(grid, 1);
        assertEquals(null, selection.items.get(0).media);
        assertTrue(selection.items.get(1).media != null);
    }

    /** A selection of empty slots, each asking for at least the given time. */
    private static MultipleSelectInfo slots(String... times) {
        // Slots keep argument order, so slots("100S", "1.0S") puts the 100 s slot at index 0.
        MultipleSelectInfo selection = new MultipleSelectInfo();
        for (String time : times) {
            MultipleSelectInfo.SelectItem slot = new MultipleSelectInfo.SelectItem();
            slot.timeText = time;
            selection.items.add(slot);
        }
        return selection;
    }
}
