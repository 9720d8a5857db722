/*
 * Builds its whole view tree in code: an input row holding a phone field without a soft keyboard
 * and a delete button, then four rows of three equally weighted keys taken in order from KEYS. A
 * key's index picks both its character and, through the parallel TONES array, its DTMF tone, so
 * the two arrays must stay aligned. Each insertion or deletion edits the field's Editable, whose
 * watcher passes the whole number to the DialPadCallback. Only ordinary key presses reach the
 * DialNumberCallBack. The tone generator is made on the first press and freed by release.
 */
package com.jaltalin.linkus.libs.widget.Dialpad;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * A phone dial pad: the number typed so far on top (with a delete key), then the keys 1-9, *, 0
 * and #. A key press plays its tone, adds its character and is reported to the DialNumberCallBack
 * (as DTMF of a call in progress); every change of the number goes to the DialPadCallback. A long
 * press on 0 types '+'; a long press on delete clears the number.
 */
public class DialPadLayout extends LinearLayout {
    /**
     * Row-major order of the 4x3 grid: index = row * 3 + column, so row 3, column 1 is index 10,
     * the '0' key.
     */
    private static final String KEYS = "123456789*0#";
    /**
     * Same order as KEYS, so '*' plays TONE_DTMF_S and '#' plays TONE_DTMF_P.
     */
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P};
    /**
     * ToneGenerator stops each tone by itself after this many milliseconds.
     */
    private static final int TONE_LENGTH_MS = 150;

    private final EditText inputView;
    private ToneGenerator toneGenerator;
    private DialPadCallback dialPadCallback;
    private DialNumberCallBack dialNumberCallBack;

    /**
     * Hears every change of the typed number.
     */
    public interface DialPadCallback {
        void onInputChanged(String number);
    }

    /**
     * Hears each key pressed.
     */
    public interface DialNumberCallBack {
        void onDialNumber(String key);
    }

    public DialPadLayout(Context context) {
        this(context, null);
    }

    public DialPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputView = new EditText(context);
        inputView.setId(R.id.widget_dial_input);
        inputView.setGravity(Gravity.CENTER);
        inputView.setBackground(null);
        // Typed through the keys only: no soft keyboard, but the cursor may still move.
        inputView.setShowSoftInputOnFocus(false);
        inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        inputView.setTextColor(ContextCompat.getColor(context, R.color.widget_dial_text));
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_dial_input_text_size));
        // Zero width with weight 1 gives the field all the width the delete button leaves.
        inputRow.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView deleteView = new ImageView(context);
        deleteView.setId(R.id.widget_dial_delete);
        deleteView.setImageResource(R.drawable.widget_dial_delete);
        deleteView.setOnClickListener(v -> deleteLast());
        // Returning true consumes the long press, so no click follows and deleteLast is not also
        // run.
        deleteView.setOnLongClickListener(v -> {
            inputView.setText("");
            return true;
        });
        inputRow.addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int keyHeight = getResources().getDimensionPixelSize(R.dimen.widget_dial_key_height);
        for (int row = 0; row < 4; row++) {
            LinearLayout keyRow = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                // A per-key final copy, because the listeners capture it after row and column have
                // moved on.
                final int index = row * 3 + column;
                TextView key = new TextView(context);
                key.setText(String.valueOf(KEYS.charAt(index)));
                key.setGravity(Gravity.CENTER);
                key.setTextColor(ContextCompat.getColor(context, R.color.widget_dial_text));
                key.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_dial_key_text_size));
                key.setBackgroundResource(R.drawable.widget_dial_key_bg);
                key.setOnClickListener(v -> pressKey(index));
                // Only the 0 key has a long press; its '+' goes through type, so it plays no tone
                // and is not reported to the DialNumberCallBack.
                if (KEYS.charAt(index) == '0') {
                    key.setOnLongClickListener(v -> {
                        type("+");
                        return true;
                    });
                }
                // Each row is split into three equal keys of the fixed key height.
                keyRow.addView(key, new LayoutParams(0, keyHeight, 1));
            }
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every edit, including setInputNumber and the clear from a long press on
                // delete, not only for key presses.
                if (dialPadCallback != null) {
                    dialPadCallback.onInputChanged(s.toString());
                }
            }
        });
    }

    private void pressKey(int index) {
        String key = String.valueOf(KEYS.charAt(index));
        // Tone first, then insertion; because the watcher runs inside type, the DialPadCallback
        // hears the new number before the DialNumberCallBack hears the key.
        playTone(TONES[index]);
        type(key);
        if (dialNumberCallBack != null) {
            dialNumberCallBack.onDialNumber(key);
        }
    }

    /**
     * Inserts at the cursor (the end unless the user moved it).
     */
    private void type(String text) {
        Editable editable = inputView.getText();
        // Start may lie after end for a backward selection, hence min and max: start 5 and end 2
        // replace characters 2 to 5. A missing cursor (-1) is clamped to 0, which inserts at the
        // start.
        int start = Math.max(inputView.getSelectionStart(), 0);
        int end = Math.max(inputView.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void deleteLast() {
        Editable editable = inputView.getText();
        int start = inputView.getSelectionStart();
        int end = inputView.getSelectionEnd();
        // A selection is deleted whole; otherwise the character before the cursor goes. A cursor
        // at 0, or no cursor (-1), deletes nothing.
        if (start != end && start >= 0) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    private void playTone(int tone) {
        if (toneGenerator == null) {
            try {
                // Half volume on the DTMF stream; if construction throws, the field stays null and
                // the next press tries again.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME / 2);
            } catch (RuntimeException e) {
                // No tone generator on this device: the keys stay silent.
                return;
            }
        }
        toneGenerator.startTone(tone, TONE_LENGTH_MS);
    }

    public String getInputNumber() {
        return inputView.getText().toString();
    }

    public void setInputNumber(String number) {
        inputView.setText(number);
        // Moves the cursor to the end so that the next key appends.
        inputView.setSelection(inputView.getText().length());
    }

    public EditText getTabDialInputTv() {
        return inputView;
    }

    public void setDialPadCallBack(DialPadCallback callback) {
        this.dialPadCallback = callback;
    }

    public void setDialNumberCallBack(DialNumberCallBack callBack) {
        this.dialNumberCallBack = callBack;
    }

    /**
     * Frees the tone generator; the next key press makes a new one.
     */
    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Cleared so that playTone builds a fresh generator rather than reusing the released
            // one.
            toneGenerator = null;
        }
    }
}
