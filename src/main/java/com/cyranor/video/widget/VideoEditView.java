/*
 * Lays out three buttons above a Track view that draws video frames, the selected sticker's range
 * and a playback mark, and turns drags of the range ends into listener calls. totalTime, the
 * range, frames, stickers and selected are written by the outer methods and read by Track's
 * drawing and touch code, and each writer invalidates Track. A preview posts a ticker that polls
 * the listener's position every 100 ms until the range end; setSticker, removeSticker and a press
 * on Track stop it. With totalTime 0, every time maps to x 0 and every drag to time 0.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyranor.utilslibrary.view.BaseImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker time editor: a strip of video frames with the selected sticker's time range on it.
 * Dragging either end of the range changes it (the player follows the dragged end); "预览" plays
 * the range; "确定" confirms and "返回" closes the editor.
 */
public class VideoEditView extends LinearLayout {

    /**
     * getCurrentPosition is polled by the ticker while previewing and is compared with rangeEnd
     * and totalTime, so it is read as milliseconds.
     */
    public interface OnSelectTimeChangeListener {
        void onRangeChanged(long startTime, long endTime);

        void onTouchStateChanged(boolean isDragging);

        void onProgressChanged(long timeMs, boolean fromUser);

        void onConfirm();

        void onTimeEditClick();

        void onPreview();

        int getCurrentPosition();
    }

    private OnSelectTimeChangeListener listener;
    private final Track track;
    private long totalTime;
    /**
     * Range being edited, in ms, copied from the selected sticker; this view never writes it back
     * to the sticker, only reports it through onRangeChanged.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Thumbnails drawn across the track, replaced as a whole by the latest setFrames result.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * Stickers drawn as thin bars along the bottom of the track, all but the selected one.
     */
    private final List<BaseImageView> stickers = new ArrayList<>();
    private BaseImageView selected;
    /**
     * Keeps a second ticker chain from starting and makes stopPreview report only once.
     */
    private boolean previewing;
    /**
     * Raised by each setFrames call; a load whose number is no longer current drops its result, so
     * an older, slower load cannot overwrite a newer one.
     */
    private int frameRequest;

    public VideoEditView(Context context) {
        this(context, null);
    }

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTimeEditClick();
            }
        }));
        buttons.addView(button(context, "预览", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPreview();
            }
        }));
        buttons.addView(button(context, "确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        }));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        track = new Track(context);
        // Track height is 56 dp in pixels.
        addView(track, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density)));
    }

    private static TextView button(Context context, String text, OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 16, 24, 16);
        view.setOnClickListener(click);
        // Width 0 with weight 1 splits the row evenly among the three buttons.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    public void setOnSelectTimeChangeListener(OnSelectTimeChangeListener listener) {
        this.listener = listener;
    }

    public void setTotalTime(int totalTimeMs) {
        this.totalTime = totalTimeMs;
        track.invalidate();
    }

    /** The sticker whose range is edited. */
    public void setSticker(BaseImageView sticker) {
        // Ends any preview first so the ticker stops checking the old sticker's range.
        stopPreview();
        selected = sticker;
        // With null the old range values stay, but Track hides the range and ignores touches.
        if (sticker != null) {
            rangeStart = sticker.getStartTime();
            rangeEnd = sticker.getEndTime();
        }
        track.invalidate();
    }

    /** Takes the sticker off the timeline (the video keeps it). */
    public void removeSticker(BaseImageView sticker) {
        stopPreview();
        stickers.remove(sticker);
        if (selected == sticker) {
            selected = null;
        }
        track.invalidate();
    }

    /**
     * selectedSticker may also be in list; Track skips it in the bar pass and draws it as the
     * editable range instead.
     */
    public void setStickers(List<BaseImageView> list, BaseImageView selectedSticker, boolean refresh) {
        stickers.clear();
        stickers.addAll(list);
        setSticker(selectedSticker);
    }

    /** Loads the frames at the given times (microseconds) of the video at path, off the UI thread. */
    public void setFrames(final List<Long> frameTimesUs, final String path) {
        // Taken on the UI thread before the worker starts, so the posted check compares against
        // the newest request.
        final int request = ++frameRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (Long time : frameTimesUs) {
                        // OPTION_CLOSEST_SYNC takes the nearest key frame, which may be a little
                        // off the asked time; null frames are skipped, so fewer frames may come
                        // back and each is then drawn wider.
                        Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            loaded.add(frame);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // The result is handed back through post so frames is only touched on the UI
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != frameRequest) {
                            return;
                        }
                        frames.clear();
                        frames.addAll(loaded);
                        track.invalidate();
                    }
                });
            }
        }).start();
    }

    /** Plays the selected range, telling the listener the position until the range end. */
    public void previewStickers(List<BaseImageView> list) {
        if (listener == null || previewing) {
            return;
        }
        previewing = true;
        // Seeks to the range start and marks the touch state active until stopPreview clears it.
        listener.onProgressChanged(rangeStart, false);
        listener.onTouchStateChanged(true);
        post(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!previewing || listener == null) {
                return;
            }
            long position = listener.getCurrentPosition();
            listener.onProgressChanged(position, true);
            track.progress = position;
            track.invalidate();
            // Stops at the range end or the video end, otherwise polls again in 100 ms; with
            // rangeEnd 5000 and ticks at 4950 and 5050, the second tick stops.
            if (position >= rangeEnd || position >= totalTime) {
                stopPreview();
            } else {
                postDelayed(this, 100);
            }
        }
    };

    /**
     * Drops any pending tick and reports the touch state as ended; does nothing when no preview
     * runs.
     */
    private void stopPreview() {
        if (previewing) {
            previewing = false;
            removeCallbacks(ticker);
            if (listener != null) {
                listener.onTouchStateChanged(false);
            }
        }
    }

    /**
     * Range handles sit outside the range, the start handle left of x(rangeStart) and the end
     * handle right of x(rangeEnd); the handle-wide margin on each side keeps them on screen.
     */
    private class Track extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Handle width, 12 dp in pixels, also used as the track's side margin.
         */
        private final float handle;
        /**
         * 0 none, 1 dragging the start, 2 dragging the end.
         */
        private int dragging;
        /**
         * Last preview position in ms; -1 draws no mark.
         */
        long progress = -1;

        Track(Context context) {
            super(context);
            handle = 12 * context.getResources().getDisplayMetrics().density;
        }

        private float x(long time) {
            // A view 1024 wide with handle 12 leaves 1000 px, so 30000 of 60000 ms maps to 12 +
            // 500 = 512.
            return totalTime <= 0 ? 0 : handle + (getWidth() - 2 * handle) * time / (float) totalTime;
        }

        private long time(float x) {
            float width = getWidth() - 2 * handle;
            // Inverse of x, clamped to 0..totalTime: with the same numbers x 512 gives 30000 and x
            // 0 gives 0.
            return width <= 0 ? 0 : Math.max(0, Math.min(totalTime, (long) ((x - handle) / width * totalTime)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float left = handle, right = getWidth() - handle;
            if (!frames.isEmpty()) {
                float w = (right - left) / frames.size();
                for (int i = 0; i < frames.size(); i++) {
                    canvas.drawBitmap(frames.get(i), null, new RectF(left + i * w, 0, left + (i + 1) * w, getHeight()), null);
                }
            } else {
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(left, 0, right, getHeight(), paint);
            }
            paint.setColor(0x66FFFFFF);
            for (BaseImageView sticker : stickers) {
                if (sticker != selected) {
                    canvas.drawRect(x(sticker.getStartTime()), getHeight() - 8, x(sticker.getEndTime()), getHeight(), paint);
                }
            }
            if (selected != null) {
                paint.setColor(0x55FF4191);
                canvas.drawRect(x(rangeStart), 0, x(rangeEnd), getHeight(), paint);
                paint.setColor(Color.parseColor("#FF4191"));
                canvas.drawRect(x(rangeStart) - handle, 0, x(rangeStart), getHeight(), paint);
                canvas.drawRect(x(rangeEnd), 0, x(rangeEnd) + handle, getHeight(), paint);
            }
            if (progress >= 0) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(x(progress) - 2, 0, x(progress) + 2, getHeight(), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (selected == null || listener == null) {
                return false;
            }
            float ex = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    stopPreview();
                    // The start is tested first, so when both ends lie within two handle widths
                    // the start wins; a press elsewhere is not taken.
                    if (Math.abs(ex - x(rangeStart)) <= handle * 2) {
                        dragging = 1;
                    } else if (Math.abs(ex - x(rangeEnd)) <= handle * 2) {
                        dragging = 2;
                    } else {
                        return false;
                    }
                    listener.onTouchStateChanged(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    long t = time(ex);
                    if (dragging == 1) {
                        // Keeps the range at least 1000 ms long: dragging the start to 9500 with
                        // the end at 10000 leaves it at 9000, then it is clamped at 0.
                        rangeStart = Math.min(t, rangeEnd - 1000);
                        rangeStart = Math.max(0, rangeStart);
                    } else if (dragging == 2) {
                        rangeEnd = Math.max(t, rangeStart + 1000);
                        rangeEnd = Math.min(totalTime, rangeEnd);
                    }
                    listener.onRangeChanged(rangeStart, rangeEnd);
                    // The player is sent to the dragged end so the frame there is shown.
                    listener.onProgressChanged(dragging == 1 ? rangeStart : rangeEnd, false);
                    invalidate();
                    return true;
                default:
                    // Up, cancel or any other action ends the drag.
                    dragging = 0;
                    listener.onTouchStateChanged(false);
                    return true;
            }
        }
    }
}
