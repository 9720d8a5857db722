package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A "send again" link that counts down: while counting it shows the counting text with the
 * seconds left and cannot be clicked; when done it shows the finish (normal) text again and tells
 * its finish listener. The setters return the view so they can be chained.
 */
public class CountDownTextView extends AppCompatTextView {
    private String finishText = "";
    private int finishTextColor;
    /** A format with the time left (%d or %s), or a prefix before it. */
    private String countingText = "";
    private String countingSuffix = "";
    private int countingTextColor;
    /** Show the time left as mm:ss instead of seconds. */
    private boolean formatTime = false;
    private boolean autoStart = true;
    private OnFinishListener onFinishListener;
    private CountDownTimer timer;
    private long remainTime = 0;
    /** Length in seconds of the last count started, for a restart on click. */
    private long lastLength = 0;
    private boolean keepOnClose = false;

    public interface OnFinishListener {
        void onFinish();
    }

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishTextColor = getCurrentTextColor();
        countingTextColor = getCurrentTextColor();
    }

    public CountDownTextView setNormalText(String text) {
        return setFinishText(text);
    }

    public CountDownTextView setFinishText(String text) {
        this.finishText = text;
        if (timer == null) {
            setText(text);
        }
        return this;
    }

    public CountDownTextView setNormalTextColor(int color) {
        return setFinishTextColor(color);
    }

    public CountDownTextView setFinishTextColor(int color) {
        this.finishTextColor = color;
        if (timer == null) {
            setTextColor(color);
        }
        return this;
    }

    public CountDownTextView setCountingText(String text) {
        this.countingText = text;
        this.countingSuffix = "";
        return this;
    }

    public CountDownTextView setCountDownText(String prefix, String suffix) {
        this.countingText = prefix;
        this.countingSuffix = suffix;
        return this;
    }

    public CountDownTextView setCountingTextColor(int color) {
        this.countingTextColor = color;
        return this;
    }

    public CountDownTextView setCountDownTextColor(int color) {
        return setCountingTextColor(color);
    }

    /**
     * With keep=false the count stops when the screen goes away (detach).
     */
    public CountDownTextView setKeepCountDownOnClose(boolean keep) {
        this.keepOnClose = keep;
        return this;
    }

    public CountDownTextView setShowFormatTime(boolean formatTime) {
        this.formatTime = formatTime;
        return this;
    }

    /**
     * A block lasts minutes: its time left is shown as mm:ss.
     */
    public CountDownTextView setBlockMode(boolean blockMode) {
        this.formatTime = blockMode;
        return this;
    }

    /**
     * With autoStart, a click on the finished link starts a new count of the last length.
     */
    public CountDownTextView setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public CountDownTextView setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnFinishListener listener) {
        return setOnFinishListener(listener);
    }

    public void startCountDown(int seconds) {
        start(seconds);
    }

    /**
     * Counts down the given seconds.
     */
    public void start(long seconds) {
        cancel();
        lastLength = seconds;
        remainTime = seconds * 1000;
        setEnabled(false);
        setTextColor(countingTextColor);
        showRemain();
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTime = millisUntilFinished;
                showRemain();
            }

            @Override
            public void onFinish() {
                remainTime = 0;
                timer = null;
                setEnabled(true);
                setTextColor(finishTextColor);
                setText(finishText);
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        }.start();
    }

    /**
     * Milliseconds left of the running count; 0 when none runs.
     */
    public long getRemainTime() {
        return remainTime;
    }

    private void showRemain() {
        long seconds = (remainTime + 999) / 1000;
        String time = formatTime
                ? String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
                : String.valueOf(seconds);
        if (countingText.contains("%")) {
            setText(String.format(Locale.getDefault(), countingText.replace("%d", "%s"), time));
        } else {
            setText(countingText + time + countingSuffix);
        }
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (autoStart && timer == null && isEnabled() && remainTime == 0 && lastLength > 0) {
            start(lastLength);
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!keepOnClose && timer != null) {
            cancel();
            remainTime = 0;
            setEnabled(true);
            setTextColor(finishTextColor);
            setText(finishText);
        }
    }
}
