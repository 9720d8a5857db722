package com.jaltalin.linkus.business.call;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daren.ring.R;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.support.AppManager;

/**
 * The party block of the call screens: avatar, name, number line, and below them either the call
 * timer or a state text (calling, ringing, on hold, flipping).
 */
public class InCallContractItem extends LinearLayout {
    private final AvatarImageView avatarView;
    private final TextView nameView;
    private final TextView numberView;
    private final Chronometer timerView;
    private final TextView stateView;

    public InCallContractItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_incall_contact, this, true);
        avatarView = findViewById(R.id.iv_contact_avatar);
        nameView = findViewById(R.id.tv_contact_name);
        numberView = findViewById(R.id.tv_contact_number);
        timerView = findViewById(R.id.ch_contact_timer);
        stateView = findViewById(R.id.tv_contact_state);
    }

    /**
     * The call's party: its photo, its name (its number when it has none) and, when showNumber is
     * set and the name differs, its number.
     */
    public void setContact(InCallModel model, boolean showNumber) {
        setAvatar(AppManager.getPhotoJsonFor(model.getObject()), true, false);
        String number = model.getCallNumber();
        String name = TextUtils.isEmpty(model.getCallName()) ? number : model.getCallName();
        setContactInfo(name, number, null, null, showNumber, false, false);
    }

    /** The ring screen's party block, with its call timer or ringing state. */
    public void setCallInfo(InCallModel model, boolean showNumber) {
        setContact(model, showNumber);
        setTimerText(model);
    }

    /**
     * @param photo      the photo json of the party, or null for the default picture
     * @param showAvatar whether the avatar is shown at all when there is a photo
     * @param multiParty a conference of several parties: the group picture is shown
     */
    public void setAvatar(Object photo, boolean showAvatar, boolean multiParty) {
        if (multiParty) {
            avatarView.setVisibility(VISIBLE);
            avatarView.loadAvatar(AppManager.getMultiCallPhotoJson());
        } else if (photo instanceof String || showAvatar) {
            avatarView.setVisibility(VISIBLE);
            avatarView.loadAvatar(photo instanceof String ? (String) photo : null);
        } else {
            avatarView.setVisibility(GONE);
        }
    }

    /**
     * @param name       the first line
     * @param number     the second line, shown when showNumber is set and it differs from name
     * @param state      a state text replacing the timer, or null to keep it
     * @param extra      appended to the second line (e.g. the caller's company), or null
     * @param showNumber whether the second line is shown
     * @param showState  whether the state line (rather than the timer) is shown
     * @param multiLine  whether the name may wrap instead of scrolling in one line
     */
    public void setContactInfo(String name, String number, String state, String extra,
                               boolean showNumber, boolean showState, boolean multiLine) {
        nameView.setText(name);
        nameView.setSingleLine(!multiLine);
        String second = number;
        if (!TextUtils.isEmpty(extra)) {
            second = TextUtils.isEmpty(second) ? extra : second + "  " + extra;
        }
        boolean hasSecond = showNumber && !TextUtils.isEmpty(second) && !TextUtils.equals(name, second);
        numberView.setText(second);
        numberView.setVisibility(hasSecond ? VISIBLE : GONE);
        if (state != null) {
            stateView.setText(state);
        }
        if (showState) {
            showState();
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        nameView.setEllipsize(where);
        if (where == TextUtils.TruncateAt.MARQUEE) {
            nameView.setSelected(true);
        }
    }

    /**
     * A connected call shows its running time since it was answered, a held call its hold state,
     * a call not yet connected its calling or ringing state.
     */
    public void setTimerText(InCallModel model) {
        if (model.isHold()) {
            showHoldState();
        } else if (model.isAccept() && model.getStartTime() > 0) {
            startTimer(model.getStartTime());
        } else {
            stateView.setText(model.isCallOut() ? R.string.call_state_calling : R.string.call_state_ringing);
            showState();
        }
    }

    /** The running time of a conference, from its start (milliseconds since the epoch). */
    public void setMultiCallTimeText(long startTime) {
        startTimer(startTime > 0 ? startTime : System.currentTimeMillis());
    }

    /** The held party of a two-call screen: its name and the hold state. */
    public void setHoldContact(InCallModel model) {
        setContact(model, false);
        showHoldState();
    }

    /** The user's own extension, which the call is being flipped to. */
    public void setFlipContact(ExtensionModel extension) {
        if (extension == null) {
            return;
        }
        String name = TextUtils.isEmpty(extension.getName()) ? extension.getExtension() : extension.getName();
        setContactInfo(name, extension.getExtension(), null, null, true, false, false);
    }

    public void showHoldState() {
        stateView.setText(R.string.call_state_hold);
        showState();
    }

    public void showFlipState() {
        stateView.setText(R.string.call_state_flip);
        showState();
    }

    private void showState() {
        timerView.stop();
        timerView.setVisibility(GONE);
        stateView.setVisibility(VISIBLE);
    }

    private void startTimer(long startMillis) {
        timerView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startMillis));
        timerView.setVisibility(VISIBLE);
        stateView.setVisibility(GONE);
        timerView.start();
    }
}
