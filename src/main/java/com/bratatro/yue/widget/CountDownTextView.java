/*
 * A TextView that runs an Android CountDownTimer ticking once a second and rewrites its own text
 * on each tick, formatted by MineTimeUtils. Set millisInFuture, timeFormat and the listener first,
 * then call start. At most one timer is live, held in countDown, and cancel or detaching from the
 * window stops it.
 */
package com.bratatro.yue.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bratatro.yue.utilitie.utils.MineTimeUtils;

/**
 * Counts down from millisInFuture once a second, showing the time left in timeFormat
 * ("dd天 HH：mm：ss": dd, HH, mm and ss are replaced), and tells its listener when it ends.
 */
public class CountDownTextView extends AppCompatTextView {
    private CountDownListener countDownListener;
    /**
     * Read on every tick, so a new format shows from the next second onwards.
     */
    private String timeFormat = "HH:mm:ss";
    /**
     * Read only when start is called; changing it during a count does not change the running
     * timer.
     */
    private long millisInFuture;
    private CountDownTimer countDown;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountDownListener getCountDownListener() {
        return countDownListener;
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    /** Starts again from millisInFuture; a running count is dropped. */
    public void start() {
        cancel();
        // Shows the full time at once, so the old text does not stay until the timer's first tick.
        setText(MineTimeUtils.Companion.getCountDownTimeString(millisInFuture, timeFormat));
        countDown = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(MineTimeUtils.Companion.getCountDownTimeString(millisUntilFinished, timeFormat));
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a listener that calls start or cancel finds
                // no finished timer in the field.
                countDown = null;
                setText(MineTimeUtils.Companion.getCountDownTimeString(0, timeFormat));
                if (countDownListener != null) {
                    countDownListener.onFinish(CountDownTextView.this);
                }
            }
        }.start();
    }

    public void cancel() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks before the view leaves the window; otherwise the timer's callbacks keep
        // a reference to this view and go on setting its text.
        cancel();
        super.onDetachedFromWindow();
    }
}
