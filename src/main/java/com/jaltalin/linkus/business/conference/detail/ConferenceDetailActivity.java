/*
 * Edits a conference room's name and member list and asks the PBX to start it. findView loads the
 * room from the intent, or builds a default one with the login user as admin, then wires the list,
 * add and start actions and registers for events. Every change to the list goes through
 * showMembers. The contact picker sends back an edited copy of the room in an ActivityResultEvent,
 * and that copy replaces the room held here. Starting runs AppSdk2.newStartConference off the main
 * thread; on success it deletes the room under its old id and closes the screen.
 */
package com.jaltalin.linkus.business.conference.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.directory.ExtensionManager;
import app.login.ConferenceManager;
import event.ActivityResultEvent;
import event.ExtensionChangeEvent;
import log.Logger;

/**
 * A conference room before it starts: its name and members. The user renames it, adds members
 * through the contact picker, removes one by tapping it, and starts the room: the PBX then rings
 * the members and calls the user into it. Opened with the "conference" extra for a saved room,
 * with start() for a new one.
 */
public class ConferenceDetailActivity extends ToolBarActivity {
    /**
     * Holds the name as typed. It is read both before opening the picker and when starting, so the
     * room always carries the current text.
     */
    private EditText nameInput;
    private ArrayAdapter<String> memberAdapter;
    /**
     * Only the members that are shown, in list order, so a tapped list position indexes straight
     * into this list. showMembers rebuilds it from the room's full member list, which can also
     * hold entries that are never shown.
     */
    private final List<ConferenceMemberModel> members = new ArrayList<>();
    /**
     * The room being edited. It is replaced whole when the picker returns, so a reference to the
     * old object would go stale.
     */
    private ConferenceModel conference;

    public ConferenceDetailActivity() {
        super(R.layout.activity_conference_detail, R.string.conference_conference);
    }

    /** A new, empty conference room. */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        conference = CompatUtils.getSerializableExtraCompat(getIntent(), "conference", ConferenceModel.class);
        // No "conference" extra means a new room: it gets the default title as its name and the
        // logged-in user as admin.
        if (conference == null) {
            conference = new ConferenceModel();
            conference.setName(getString(R.string.conference_conference));
            conference.setAdmin(ExtensionManager.getInstance().getLoginUserName());
        }
        nameInput = findViewById(R.id.et_conference_name);
        nameInput.setText(conference.getName());
        ListView memberList = findViewById(R.id.lv_conference_members);
        memberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener((parent, view, position, id) -> confirmRemove(position));
        findViewById(R.id.tv_conference_add).setOnClickListener(v -> addMembers());
        findViewById(R.id.btn_conference_start).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(android.view.View v) {
                startConference();
            }
        });
        // The guard stops a second findView call from registering again, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showMembers();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showMembers() {
        // The room's list is filtered here: only NORMAL-tagged members with a non-empty number
        // become rows.
        members.clear();
        for (ConferenceMemberModel member : conference.getMemberList()) {
            if (member.getTag() == ConferenceMemberModel.MemberTag.NORMAL && !TextUtils.isEmpty(member.getNumber())) {
                members.add(member);
            }
        }
        List<String> rows = new ArrayList<>();
        for (ConferenceMemberModel member : members) {
            String name = member.getName();
            // The number is shown alone when the name is empty or equal to the number. For
            // example, name "Alice" and number "1001" give "Alice  1001"; an empty name or the
            // name "1001" gives "1001".
            rows.add(TextUtils.isEmpty(name) || TextUtils.equals(name, member.getNumber())
                    ? member.getNumber() : name + "  " + member.getNumber());
        }
        memberAdapter.clear();
        memberAdapter.addAll(rows);
        memberAdapter.notifyDataSetChanged();
    }

    private void addMembers() {
        // The typed name is saved into the room before it is handed over. The room the picker
        // returns replaces this one, so an unsaved edit would be lost.
        conference.setName(nameInput.getText().toString().trim());
        ConferenceContactsMainFragment.startInInfoContainer(this, conference);
    }

    private void confirmRemove(int position) {
        // Out-of-range positions are ignored. The rows and members are rebuilt together, so a
        // position inside the range always matches.
        if (position < 0 || position >= members.size()) {
            return;
        }
        ConferenceMemberModel member = members.get(position);
        // The user's own entry cannot be removed.
        if (member.isSelf()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.conference_detail_remove, member.getNumber()))
                .setPositiveButton(R.string.conference_member_remove, (dialog, which) -> {
                    // The member is removed from the room's full list. showMembers then rebuilds
                    // both the rows and members, so positions stay aligned.
                    conference.getMemberList().remove(member);
                    showMembers();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void startConference() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showBottomToast(R.string.conference_detail_name_empty);
            return;
        }
        conference.setName(name);
        // Captured in a final local so the background task can use it.
        final String[] numbers = conference.getNumberArray();
        boolean hasOthers = false;
        for (ConferenceMemberModel member : members) {
            // True once any shown member is someone other than the user; the user alone cannot
            // start a room.
            hasOthers |= !member.isSelf();
        }
        if (numbers == null || !hasOthers) {
            ToastUtils.showBottomToast(R.string.conference_detail_members_needed);
            return;
        }
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.conference_detail_starting);
            }

            @Override
            protected ResultModel doInBackground(Void... voids) {
                // Runs off the main thread, using the name and numbers captured before the task
                // was queued.
                return AppSdk2.newStartConference(ConferenceDetailActivity.this, name, numbers);
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                closeProgressDialog();
                Logger.info("start conference result=%s", result);
                // Success needs a code of 0 and a result object.
                if (result != null && result.getCode() == 0 && result.getObject() != null) {
                    // The PBX's call into the room, which the library answers, keeps the room under
                    // its new id and makes it the current one; a saved room gives up its former row.
                    forgetAsync(conference.getConferenceId());
                    finish();
                } else {
                    ToastUtils.showBottomToast(R.string.conference_detail_start_failed);
                }
            }
        }.execute();
    }

    /**
     * A static method, so the task holds no reference to the activity, which finishes right after
     * the task is queued.
     */
    private static void forgetAsync(String conferenceId) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ConferenceManager.getInstance().deleteConference(conferenceId);
                return null;
            }
        }.execute();
    }

    /** Names of members may change with the directory. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Rebuilds the rows from the room's current member models.
        showMembers();
    }

    /** The contact picker returns the room with the members chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(ActivityResultEvent event) {
        Intent data = event.getData();
        // A cancelled pick, or a result with no data, leaves the room as it was.
        if (event.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        ConferenceModel picked = CompatUtils.getSerializableExtraCompat(data, "conference", ConferenceModel.class);
        if (picked != null) {
            // The name field is not rewritten; the picked room already carries the name saved in
            // addMembers.
            conference = picked;
            showMembers();
        }
    }
}
