/*
 * Disables the button and runs a 60-second countdown that shows the seconds left as its text; when
 * the countdown finishes or resetCountdown is called, the button is enabled again and gets back
 * its original text.
 */
package com.jalmelio.authlib.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Send-code button that is disabled and counts down the seconds until a new code may be asked for.
 */
@SuppressLint("AppCompatCustomView")
public class TimerButton extends Button {
    private CharSequence idleText;
    private CountDownTimer timer;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the text set from the layout so that resetCountdown can put it back after the
        // countdown labels.
        idleText = getText();
    }

    public void startCountdown() {
        // Cancels any running timer first, so calling this twice restarts the count instead of
        // leaving two timers writing the label.
        resetCountdown();
        setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                // left is in milliseconds and integer division drops the fraction: 59,400 ms left
                // shows "59s".
                setText((left / 1000) + "s");
            }

            @Override
            public void onFinish() {
                resetCountdown();
            }
        }.start();
    }

    public void resetCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(idleText);
    }
}
