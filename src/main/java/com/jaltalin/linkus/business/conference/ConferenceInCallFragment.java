/*
 * Runs the conference room screen, with two fields shared by all its methods: conference and
 * returning. findView wires the controls and registers on the bus. It then decides whether the
 * screen is going back into a dropped room, loads the room, asks for a rejoin when needed, starts
 * the timer from the first call's start time and draws with refresh(). refresh() redraws the name,
 * the member tiles and the button states from CallManager's first call and the loaded room. It
 * runs after each local tap and on conference status and audio route events. Member operations go
 * through runMemberAction on a background task and only show a toast on failure; their effect
 * comes back later as a ConferenceStatusEvent, which reloads the room and redraws.
 */
package com.jaltalin.linkus.business.conference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.audio.AudioRouteManager;
import app.directory.ExtensionManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.SdkApiHolder;
import event.ActivityResultEvent;
import event.AudioRouteEvent;
import event.ConferenceStatusEvent;
import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;
import log.Logger;

/**
 * The conference room during its call: the members as tiles with their state (ringing, in the
 * room, muted, gone), the running time, and mute / speaker / hang-up. The organiser adds members
 * (the add tile), mutes or unmutes all the others, and mutes, re-invites or removes a member from its tile.
 */
public class ConferenceInCallFragment extends InCallRelatedFragment implements ConferenceMemberHolder.OnMemberActionListener {
    private TextView nameView;
    private Chronometer timerView;
    private ImageView muteButton;
    private ImageView speakerButton;
    private TextView muteAllView;
    private CommonAdapter<ConferenceMemberModel> adapter;
    /**
     * Null when neither ConferenceManager nor the intent supplied a room; the screen then shows
     * the call's name, no tiles and no organiser tools.
     */
    private ConferenceModel conference;
    /** Opened to go back into a room whose call dropped: the PBX calls the user in again. */
    private boolean returning;

    public ConferenceInCallFragment() {
        super(R.layout.fragment_conference_incall);
    }

    @Override
    public void findView(View view) {
        nameView = view.findViewById(R.id.tv_conference_name);
        timerView = view.findViewById(R.id.ch_conference_timer);
        muteButton = view.findViewById(R.id.iv_conference_mute);
        speakerButton = view.findViewById(R.id.iv_conference_speaker);
        muteAllView = view.findViewById(R.id.tv_conference_mute_all);
        GridView grid = view.findViewById(R.id.gv_conference_members);
        // Every tile is a ConferenceMemberHolder reporting to this fragment, so add-tile and
        // member taps arrive in onAddClick and onMemberClick.
        adapter = new CommonAdapter<ConferenceMemberModel>(new ArrayList<>(), 1) {
            @Override
            public AdapterItem createItem(Object type) {
                return new ConferenceMemberHolder(ConferenceInCallFragment.this);
            }
        };
        grid.setAdapter(adapter);
        muteButton.setOnClickListener(v -> toggleMute());
        speakerButton.setOnClickListener(v -> switchSpeaker());
        muteAllView.setOnClickListener(v -> muteAll());
        view.findViewById(R.id.iv_conference_hangup).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                hangUp();
            }
        });
        // Registers after the views are bound, since sticky events are delivered during
        // registration and their handlers redraw or hang up.
        super.findView(view);
        // Returning needs both the intent flag and no existing call; if a call is already up, the
        // screen opens as an ordinary room.
        returning = activity.getIntent() != null && activity.getIntent().getBooleanExtra("isReturnException", false)
                && !CallManager.getInstance().hasCalls();
        // Must follow the returning decision, because loadConference skips ConferenceManager's
        // current room when returning.
        loadConference();
        if (returning) {
            // A missing or non-zero result code shows a toast and closes the screen; on success
            // the user's call comes in as an ordinary call event.
            rejoin(conference.getConferenceId());
        }
        // Starts from zero when no call has started yet.
        timerView.setBase(SystemClock.elapsedRealtime());
        InCallModel call = CallManager.getInstance().getFirstCall();
        if (call != null && call.getStartTime() > 0) {
            // Moves the base back by the wall-clock time since the call started: a call started
            // 90000 ms ago gives base = now - 90000, and the timer shows 01:30.
            timerView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - call.getStartTime()));
        }
        timerView.start();
        refresh();
    }

    /** Going back into a room, the room asked for; in its call, the current one. */
    private void loadConference() {
        // When returning, only the room passed in the intent extra is used.
        conference = returning ? null : ConferenceManager.getInstance().getCurrentConference();
        if (conference == null && activity != null && activity.getIntent() != null) {
            conference = CompatUtils.getSerializableExtraCompat(activity.getIntent(), "conference", ConferenceModel.class);
        }
    }

    private void rejoin(String confId) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return SdkApiHolder.getInstance().getSdkApi()
                        .returnConferenceBlock(ExtensionManager.getInstance().getLoginUserName(), confId).getCode();
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == null || code != 0) {
                    ToastUtils.showBottomToast(R.string.conference_member_action_failed);
                    activity.finish();
                }
            }
        }.execute();
    }

    private boolean isOrganiser() {
        // The organiser is the user whose login name equals the room's admin; with no room loaded
        // this is false, so every organiser tool stays hidden.
        return conference != null
                && Objects.equals(conference.getAdmin(), ExtensionManager.getInstance().getLoginUserName());
    }

    private void refresh() {
        InCallModel call = CallManager.getInstance().getFirstCall();
        // With no call, an ordinary screen closes, but a returning screen stays open to wait for
        // the rejoin call. The first call seen clears returning, so a later drop closes the
        // screen.
        if (call == null) {
            if (!returning) {
                activity.finish();
                return;
            }
        } else {
            returning = false;
        }
        if (conference == null) {
            nameView.setText(call == null ? "" : call.getCallName());
            adapter.setData(new ArrayList<>());
        } else {
            nameView.setText(conference.getName());
            // Copies the list so that removing empty members and appending the add tile leave the
            // room's own member list untouched.
            List<ConferenceMemberModel> members = new ArrayList<>(conference.getMemberList());
            ConferenceManager.getInstance().removeEmptyMembers(members);
            if (isOrganiser()) {
                ConferenceManager.getInstance().addAddButton(members);
            }
            adapter.setData(members);
        }
        adapter.notifyDataSetChanged();
        muteAllView.setVisibility(isOrganiser() ? View.VISIBLE : View.GONE);
        // The label names what the next tap does: unmute all when every other member is already
        // muted, otherwise mute all.
        muteAllView.setText(othersMuted() ? R.string.conference_unmute_all : R.string.conference_mute_all);
        muteButton.setSelected(call != null && call.isMute());
        // The speaker state is read back from CallManager's route rather than taken from the tap.
        speakerButton.setSelected(CallManager.getInstance().isSpeakerRoute());
    }

    /** Whether every other member in the room is muted (and at least one is in it). */
    private boolean othersMuted() {
        boolean any = false;
        for (ConferenceMemberModel member : conference == null ? new ArrayList<ConferenceMemberModel>() : conference.getMemberList()) {
            // Only NORMAL-tagged tiles count. The user's own tile is skipped whether it is marked
            // by the self flag or matched by number, and so are members whose status is not 1, 3
            // or 4, the same set onMemberClick treats as in the room.
            if (member.getTag() != ConferenceMemberModel.MemberTag.NORMAL || member.isSelf()
                    || Objects.equals(member.getNumber(), ExtensionManager.getInstance().getLoginUserName())
                    || (member.getStatus() != 1 && member.getStatus() != 3 && member.getStatus() != 4)) {
                continue;
            }
            if (!member.isMute()) {
                return false;
            }
            any = true;
        }
        // With two others in the room, both muted, this gives true. With nobody else counted it
        // gives false, so the organiser is offered mute all.
        return any;
    }

    /** The organiser mutes (or unmutes) everyone in the room but himself. */
    private void muteAll() {
        if (!isOrganiser()) {
            return;
        }
        final String confId = conference.getConferenceId();
        final String self = ExtensionManager.getInstance().getLoginUserName();
        // The direction follows the label: when every other member is already muted, false
        // (unmute) is sent.
        final boolean mute = !othersMuted();
        runMemberAction(() -> SdkApiHolder.getInstance().getSdkApi().muteAllConferenceMemberBlock(confId, self, mute).getCode());
    }

    private void toggleMute() {
        InCallModel call = CallManager.getInstance().getFirstCall();
        if (call == null) {
            return;
        }
        if (call.isMute()) {
            // The local microphone is toggled on the call's own flag, and refresh redraws the
            // button from that flag.
            CallManager.getInstance().unMuteCall(call);
        } else {
            CallManager.getInstance().muteCall(call);
        }
        refresh();
    }

    private void switchSpeaker() {
        InCallModel call = CallManager.getInstance().getFirstCall();
        if (call == null) {
            return;
        }
        // When an external audio device is present, a route choice dialog is shown instead of
        // toggling the speaker.
        if (AudioRouteManager.getInstance().hasExternalAudioDevice()) {
            CallManager.getInstance().showAudioRouteDialog(activity);
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        CallManager.getInstance().switchSpeakerRoute(audioManager, activity, call.getCallNumber());
        CallManager.getInstance().setRouteChanging(true);
        refresh();
    }

    /**
     * The organiser ends the room for everyone; a member only leaves it.
     */
    private void hangUp() {
        InCallModel call = CallManager.getInstance().getFirstCall();
        // With no call there is nothing to end, so the screen just closes.
        if (call == null) {
            activity.finish();
            return;
        }
        // Uses the loaded room's id, or the call's own confId when no room is loaded.
        final String confId = conference == null ? call.getConfId() : conference.getConferenceId();
        // Only an organiser with a known room id ends the room for all; a member, or an organiser
        // without an id, only hangs up their own call.
        final boolean endForAll = isOrganiser() && !TextUtils.isEmpty(confId);
        final int callId = call.getCallId();
        Logger.info("会议室 挂断 confId=%s endForAll=%b", confId, endForAll);
        if (endForAll) {
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The result is not checked, and the local hang-up below runs at once without
                    // waiting for this request.
                    SdkApiHolder.getInstance().getSdkApi().endConferenceBlock(confId, String.valueOf(callId));
                    return null;
                }
            }.execute();
        }
        CallManager.getInstance().hangUpCall(callId, activity);
    }

    @Override
    public void onAddClick() {
        if (conference != null) {
            // The picker's result comes back as an ActivityResultEvent, which onAgentEvent
            // handles.
            ConferenceContactsMainFragment.showInCallContainer(activity, conference, this);
        }
    }

    @Override
    public void onMemberClick(ConferenceMemberModel member) {
        // Only the organiser acts on tiles, and never on the user's own tile, whether marked by
        // the flag or matched by number.
        if (!isOrganiser() || conference == null || member.isSelf()
                || Objects.equals(member.getNumber(), ExtensionManager.getInstance().getLoginUserName())) {
            return;
        }
        final String confId = conference.getConferenceId();
        final String number = member.getNumber();
        final boolean inRoom = member.getStatus() == 1 || member.getStatus() == 3 || member.getStatus() == 4;
        String[] actions = inRoom
                ? new String[]{getString(member.isMute() ? R.string.conference_member_unmute : R.string.conference_member_mute),
                getString(R.string.conference_member_remove)}
                : new String[]{getString(R.string.conference_member_reinvite), getString(R.string.conference_member_remove)};
        new AlertDialog.Builder(activity)
                .setTitle(member.getName())
                .setItems(actions, (dialog, which) -> {
                    // Index 1 is remove in both lists; index 0 is mute or unmute for a member in
                    // the room and re-invite for one who is not.
                    if (which == 1) {
                        runMemberAction(() -> SdkApiHolder.getInstance().getSdkApi().kickConferenceMemberBlock(confId, number).getCode());
                    } else if (inRoom) {
                        // The mute direction comes from the member's flag as it was when the
                        // dialog item was tapped.
                        boolean mute = !member.isMute();
                        runMemberAction(() -> SdkApiHolder.getInstance().getSdkApi().muteConferenceMemberBlock(confId, number, mute).getCode());
                    } else {
                        runMemberAction(() -> SdkApiHolder.getInstance().getSdkApi().reinviteConferenceMemberBlock(confId, number).getCode());
                    }
                })
                .show();
    }

    private interface MemberAction {
        /**
         * Returns the SDK result code; only 0 counts as success in runMemberAction.
         */
        int run();
    }

    /** Runs a member operation off the main thread; the member's new state comes as a status event. */
    private void runMemberAction(MemberAction action) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The action is a synchronous SDK request, so it runs here instead of on the
                // caller's thread.
                return action.run();
            }

            @Override
            protected void onPostExecute(Integer code) {
                // A null or non-zero code shows one toast; success shows nothing, because the
                // change arrives as a status event.
                if (code == null || code != 0) {
                    ToastUtils.showBottomToast(R.string.conference_member_action_failed);
                }
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceStatus(ConferenceStatusEvent event) {
        Logger.info("会议室 成员状态 confId=%s number=%s status=%d", event.getConferenceId(), event.getNumber(), event.getStatus());
        // Reloads first, so that a changed member list or room is what refresh draws.
        loadConference();
        refresh();
    }

    /**
     * The member picker returns the numbers added during the call; each is invited into the room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(ActivityResultEvent event) {
        Intent data = event.getData();
        // Ignores cancelled pickers, results without data and screens with no room loaded.
        if (event.getResultCode() != Activity.RESULT_OK || data == null || conference == null) {
            return;
        }
        final ArrayList<String> numbers = data.getStringArrayListExtra("number");
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        final String confId = conference.getConferenceId();
        for (String number : numbers) {
            // One request per number, so each failure shows its own toast: three numbers with one
            // rejected give one toast.
            runMemberAction(() -> SdkApiHolder.getInstance().getSdkApi().inviteConferenceMemberBlock(confId, number).getCode());
        }
    }

    /** The system call UI ended or failed the call: the room is left. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCallKitAction(String action) {
        if ("ON_DISCONNECT_OR_ON_ABORT".equals(action) || "OUTGOING_FAILED".equals(action)) {
            // Taken off the bus before hanging up, so a screen registering later does not hang up
            // again on the same action.
            EventBus.getDefault().removeStickyEvent(action);
            hangUp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerAudioRoute(AudioRouteEvent event) {
        // The speaker button follows the new audio route.
        refresh();
    }
}
