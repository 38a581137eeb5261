/*
 * Lets the user pick a start and an end time on two seek bars beside a preview, then cuts that
 * range from the video into a new mp4 on a background thread and toasts the outcome. The path
 * comes from setVideoPath, kept both in a field and in the fragment arguments; onViewCreated reads
 * it back from the arguments when the field is empty, reads the duration once and sizes both bars
 * to it. Both bars share one listener that only rewrites the range label; nothing keeps the start
 * below the end until the button is pressed, where cut rejects such a range.
 */
package com.cyranor.video.edit;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.utilslibrary.utils.TimeFormatter;
import com.cyranor.video.R;
import com.hw.videoprocessor.VideoProcessor;

/**
 * Cuts the video at videoPath: the two bars choose the start and the end, and the button writes
 * that range to a new mp4 in the app's output folder.
 */
public class CutFragment extends Fragment {

    private String videoPath;
    /**
     * Milliseconds from the file's metadata; 0 when it can't be read, which gives both bars a zero
     * range.
     */
    private int durationMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    public static CutFragment newInstance() {
        return new CutFragment();
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        // The arguments copy lets onViewCreated recover the path when the framework recreates the
        // fragment with the field null; setArguments has to run before the fragment is added and
        // its state saved.
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cut, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (videoPath == null && getArguments() != null) {
            videoPath = getArguments().getString("path");
        }
        // Must come before the bars are set up, since their max and the end bar's starting
        // position come from it.
        durationMs = readDuration(videoPath);
        rangeText = view.findViewById(R.id.video_cut_range);
        startBar = view.findViewById(R.id.video_cut_start);
        endBar = view.findViewById(R.id.video_cut_end);
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        // Start at 0 and end at the full duration, so an untouched pair selects the whole video.
        endBar.setProgress(durationMs);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // Needed once here because the progress above was set before the listener was attached, so
        // the label was never written.
        showRange();
        VideoView player = view.findViewById(R.id.video_cut_player);
        // With no path the player stays empty, but the button still works and cut rejects the
        // request.
        if (videoPath != null) {
            player.setVideoPath(videoPath);
            player.start();
        }
        view.findViewById(R.id.video_cut_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cut(startBar.getProgress(), endBar.getProgress());
            }
        });
    }

    private void showRange() {
        rangeText.setText(TimeFormatter.formatDuration(startBar.getProgress()) + " - " + TimeFormatter.formatDuration(endBar.getProgress()));
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null or unreadable path makes setDataSource throw a RuntimeException, which the
            // catch turns into a 0 duration.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key holds milliseconds as decimal text, e.g. "83450" gives 83450; text
            // that isn't a number throws NumberFormatException, also caught as 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Runs whether or not reading succeeded; a failure here is ignored so it can't
                // replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void cut(final int startMs, final int endMs) {
        // Equal bars are rejected too: start 5000 with end 5000, or start 8000 with end 3000, both
        // show the toast and start no work.
        if (videoPath == null || endMs <= startMs) {
            Toast.makeText(getContext(), "请选择剪切范围", Toast.LENGTH_SHORT).show();
            return;
        }
        // The application context is taken on the UI thread, since requireContext would throw if
        // the fragment were detached while the worker runs.
        final android.content.Context context = requireContext().getApplicationContext();
        final String output = FileUtils.getOutputPath(context, ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    VideoProcessor.cutVideo(context, videoPath, output, startMs, endMs, null);
                    // Success is judged by the output file existing afterwards, not by the call
                    // merely returning.
                    done = FileUtils.fileExists(output);
                } catch (Exception e) {
                    e.printStackTrace();
                    done = false;
                }
                final String message = done ? "已保存到 " + output : "剪切失败";
                // getActivity is null once the fragment is detached, and then the result toast is
                // dropped.
                final android.app.Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
