/*
 * Shows and edits the three call-forward switches (always, no answer, busy) of one presence, for
 * either internal or external calls as chosen by the "category" extra. findView reads the model
 * from the intent, binds the views and paints them with updateViews(true), and only then attaches
 * listeners, so the initial state does not trigger a save. A checkbox change records which box and
 * row index changed, writes the flag into the model, and submitPresence saves it on a worker
 * thread. A failed save or a missing network flips the box back through revertPendingToggle. Row
 * taps open DestinationPSeriesActivity, whose returned model replaces presenceModel, and back
 * press hands the model to the caller.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.presence.dest.pseries.DestinationPSeriesActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.directory.ExtensionManager;
import log.Logger;
import app.login.PresenceManager;

/**
 * Presence configuration overview for a PSeries extension. Toggles always/no-answer/busy forward
 * and launches DestinationPSeriesActivity when the user picks a forwarding target.
 *
 * Save behaviour:
 *      Each toggle change triggers a push to the server via a JSON map, then mirrors the
 *      model into the local PresenceManager cache on success.
 */
public class PresenceOverviewPSeriesActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Working copy of the presence. Toggles change it before the save, and revertPendingToggle
     * restores the flag on failure. It is replaced whenever a destination editor returns one, and
     * it is sent back to the caller on back press.
     */
    private PSeriesPresenceModel presenceModel;

    /**
     * These three are static, so every instance of this class shares them. loadForwardDestinations
     * overwrites all three from the model before each render, so the "voicemail" start value only
     * matters before the first load; that string matches no case in setDestinationLabel and would
     * leave a label untouched.
     */
    private static String alwaysForwardDest = "voicemail";
    private static String noAnswerForwardDest = "voicemail";
    private static String busyForwardDest = "voicemail";

    private LinearLayout alwaysDestLayout;
    private LinearLayout noAnswerDestLayout;
    private LinearLayout busyDestLayout;
    private TextView alwaysDestText;
    private TextView noAnswerDestText;
    private TextView busyDestText;
    private CardView noAnswerCard;
    private CardView busyCard;
    private CheckBox alwaysCheckBox;
    private CheckBox noAnswerCheckBox;
    private CheckBox busyCheckBox;
    private View alwaysLine;
    private View noAnswerLine;
    private View busyLine;
    /**
     * True selects the in_ model fields and the internal-calls title, false the ex_ fields. It is
     * read from the "category" extra with true as default and is forwarded to the destination
     * editor.
     */
    private boolean internalCategory;
    private ActivityResultLauncher<Intent> destResultLauncher;
    /**
     * Checkbox and row index (0 always, 1 no answer, 2 busy) of the most recent toggle, kept so
     * that revertPendingToggle can undo it after the save finishes. A new toggle made before that
     * replaces them.
     */
    private CompoundButton pendingCheckBox;
    private int pendingIndex;
    /**
     * True only around the programmatic setChecked in revertPendingToggle, so the toggle handlers
     * return early instead of starting another save.
     */
    private boolean revertingToggle;

    public PresenceOverviewPSeriesActivity() {
        super(R.layout.activity_presence_common_p);
    }

    /**
     * Loads the three forward-destination strings from the model for the active category
     * (internal-call vs external-call) into the static busy/no-answer/always forward fields.
     */
    private void loadForwardDestinations() {
        // Example: internalCategory true reads getIn_always_forward_dest() and false reads
        // getEx_always_forward_dest(); the next two lines make the same choice for the no-answer
        // and busy rows.
        alwaysForwardDest = internalCategory ? presenceModel.getIn_always_forward_dest() : presenceModel.getEx_always_forward_dest();
        noAnswerForwardDest = internalCategory ? presenceModel.getIn_no_answer_forward_dest() : presenceModel.getEx_no_answer_forward_dest();
        busyForwardDest = internalCategory ? presenceModel.getIn_busy_forward_dest() : presenceModel.getEx_busy_forward_dest();
    }

    /**
     * Registers the result launcher used by the activities launched from this screen to hand back data.
     */
    private void registerResultLauncher() {
        // One launcher serves all three destination rows, and every result goes to
        // onDestinationResult whichever row opened the editor.
        destResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDestinationResult(result));
    }

    /**
     * Renders the forward-destination label for one row (0=always, 1=no-answer, else busy).
     * Branches on the presence dest type because the shown string depends on the
     * dest type.
     *
     * @param destType forward dest type
     * @param type     0=always, 1=no answer, other=busy
     */
    private void setDestinationLabel(String destType, int type) {
        // In every case the type index picks which row's label is set. A destType with no case,
        // such as the initial "voicemail", leaves the label as it was, and a null destType makes
        // the string switch throw NullPointerException.
        switch (destType) {
            case "external_num":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_custom_number);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_custom_number);
                } else {
                    busyDestText.setText(R.string.presence_custom_number);
                }

                break;

            case "play_greeting":
                if (type == 0) {
                    alwaysDestText.setText(R.string.settings_presence_greeting);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.settings_presence_greeting);
                } else {
                    busyDestText.setText(R.string.settings_presence_greeting);
                }

                break;

            case "queue":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_queue);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_queue);
                } else {
                    busyDestText.setText(R.string.presence_queue);
                }

                break;

            case "ivr":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_ivr);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_ivr);
                } else {
                    busyDestText.setText(R.string.presence_ivr);
                }

                break;

            case "extension":
                if (type == 0) {
                    alwaysDestText.setText(R.string.contacts_ext);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.contacts_ext);
                } else {
                    busyDestText.setText(R.string.contacts_ext);
                }

                break;

            case "group_vm":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_group_voicemail);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_group_voicemail);
                } else {
                    busyDestText.setText(R.string.presence_group_voicemail);
                }

                break;

            case "ring_group":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_ring_group);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_ring_group);
                } else {
                    busyDestText.setText(R.string.presence_ring_group);
                }

                break;

            case "mobile_number":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_mobile);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_mobile);
                } else {
                    busyDestText.setText(R.string.presence_mobile);
                }

                break;

            case "end_call":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_hangup);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_hangup);
                } else {
                    busyDestText.setText(R.string.presence_hangup);
                }

                break;

            case "ext_vm":
                if (type == 0) {
                    alwaysDestText.setText(R.string.voicemail_voicemail);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.voicemail_voicemail);
                } else {
                    busyDestText.setText(R.string.voicemail_voicemail);
                }

                break;
            default:
                break;
        }
    }

    private void onDestinationResult(ActivityResult result) {
        // Only RESULT_OK replaces the model; a cancelled editor keeps the current one.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            presenceModel = CompatUtils.getSerializableExtraCompat(data, "data", PSeriesPresenceModel.class);

            // Passing false refreshes labels and visibility without calling setChecked, which on a
            // changed state would fire the change listeners and start a save.
            updateViews(false);
        }
    }

    private void onAlwaysForwardToggled(CompoundButton checkBox, boolean isChecked) {
        // Skips the save when the change comes from revertPendingToggle rather than from the user.
        if (revertingToggle) {
            return;
        }
        pendingCheckBox = checkBox;
        // Index 0 is the always row in setEnb, in setDestinationLabel and in the "type" extra
        // passed to the destination editor.
        pendingIndex = 0;
        presenceModel.setEnb(0, internalCategory, isChecked);
        submitPresence();
    }

    private void onNoAnswerForwardToggled(CompoundButton checkBox, boolean isChecked) {
        if (revertingToggle) {
            return;
        }
        pendingCheckBox = checkBox;
        // Index 1 is the no-answer row throughout.
        pendingIndex = 1;
        presenceModel.setEnb(1, internalCategory, isChecked);
        submitPresence();
    }

    private void onBusyForwardToggled(CompoundButton checkBox, boolean isChecked) {
        if (revertingToggle) {
            return;
        }
        pendingCheckBox = checkBox;
        // Index 2 is the busy row throughout.
        pendingIndex = 2;
        presenceModel.setEnb(2, internalCategory, isChecked);
        submitPresence();
    }

    private void revertPendingToggle() {
        // By now the box already shows the new state that failed, so its negation is the value it
        // had before the tap. For example, a box the user turned on (true) goes back to false in
        // both the model and the view.
        boolean wasChecked = !pendingCheckBox.isChecked();
        presenceModel.setEnb(pendingIndex, internalCategory, wasChecked);
        // The flag is raised only for the setChecked call, so the toggle handler sees it and
        // returns instead of submitting the reverted value.
        revertingToggle = true;
        pendingCheckBox.setChecked(wasChecked);
        revertingToggle = false;
    }

    /**
     * Synchronous presence-save that runs on the BackgroundTask worker thread.
     * Builds the wire-format JSON map (id + presence_list with this single presence), posts it
     * to the server, and mirrors the model into the local PresenceManager cache on success.
     *
     * @return API return code (0 = success; 123 = the ring-first tip is shown)
     */
    private int savePresence() {
        // The request body takes the form {"id": login extension id, "presence_list": [child map
        // plus "status"]}, with the list holding just this one presence.
        Map<String, Object> setMap = new HashMap<>();
        List<Map<String, Object>> presenceList = new ArrayList<>();

        Map<String, Object> map = presenceModel.getJsonChildMap();

        map.put("status", presenceModel.getStatus());
        presenceList.add(map);

        setMap.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        setMap.put("presence_list", presenceList);

        String jsonStr = JSON.toJSONString(setMap);
        Logger.info("save presence= %s", jsonStr);

        // Blocking call made from doInBackground. The local PresenceManager copy is refreshed only
        // when the server returns 0, so a failed save leaves it unchanged.
        int returnCode = PresenceManager.getInstance().savePresence(jsonStr);
        Logger.debug("presence save result == >" + returnCode);

        if (returnCode == 0) {
            PresenceManager.getInstance().updateSeriesPresence(presenceModel);
        }

        return returnCode;
    }


    private void submitPresence() {
        // Without a connection no task is started: the user is told, and the toggle is undone at
        // once so the model and the checkbox stay in step.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Logger.info("presence isNetworkConnected :false");
            showToast(R.string.nonetworktip_error);
            revertPendingToggle();
            return;
        }

        // The progress dialog opens before the work and is closed in both onPostExecute and
        // onCancelled, so a cancelled task does not leave it on screen.
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return savePresence();
            }

            @Override
            protected void onPostExecute(Integer returnCode) {
                closeProgressDialog();
                // A 0 result repaints visibility from the saved model, for example hiding the
                // no-answer and busy cards once always-forward is on. Code 123 and every other
                // code undo the pending toggle and differ only in the toast they show.
                if (returnCode == 0) {
                    updateViews(false);
                    showToast(R.string.public_succeed);
                } else if (returnCode == 123) {
                    revertPendingToggle();
                    showToast(R.string.presence_tip_ring_first);
                } else {
                    revertPendingToggle();
                    showToast(R.string.public_failed);
                }

            }
        }.executeParallel();
    }

    /**
     * Pulls the per-category (internal-/external-call) forward flags and destinations from the
     * model and applies them to the three checkboxes + three destination rows.
     *
     * @param updateCheckBoxes whether to re-set the three checkbox states too.
     */
    @SuppressLint("SetTextI18n")
    private void updateViews(boolean updateCheckBoxes) {
        // Destinations are reloaded first because onDestinationResult may have replaced the model.
        loadForwardDestinations();

        // The flags are ints compared with 1, so any other value counts as off.
        boolean alwaysFilter = (internalCategory ? presenceModel.getEnb_in_always_forward() : presenceModel.getEnb_ex_always_forward()) == 1;
        if (updateCheckBoxes) {
            alwaysCheckBox.setChecked(alwaysFilter);
        }
        alwaysLine.setVisibility(alwaysFilter ? View.VISIBLE : View.GONE);
        alwaysDestLayout.setVisibility(alwaysFilter ? View.VISIBLE : View.GONE);

        // Always-forward takes precedence: while it is on, the no-answer and busy cards are hidden
        // entirely, though their flags stay in the model.
        noAnswerCard.setVisibility(alwaysFilter ? View.GONE : View.VISIBLE);
        busyCard.setVisibility(alwaysFilter ? View.GONE : View.VISIBLE);
        setDestinationLabel(alwaysForwardDest, 0);

        boolean noAnswerFilter = (internalCategory ? presenceModel.getEnb_in_no_answer_forward() : presenceModel.getEnb_ex_no_answer_forward()) == 1;
        if (updateCheckBoxes) {
            noAnswerCheckBox.setChecked(noAnswerFilter);
        }
        noAnswerLine.setVisibility(noAnswerFilter ? View.VISIBLE : View.GONE);
        noAnswerDestLayout.setVisibility(noAnswerFilter ? View.VISIBLE : View.GONE);
        setDestinationLabel(noAnswerForwardDest, 1);

        boolean busyFilter = (internalCategory ? presenceModel.getEnb_in_busy_forward() : presenceModel.getEnb_ex_busy_forward()) == 1;
        if (updateCheckBoxes) {
            busyCheckBox.setChecked(busyFilter);
        }
        busyLine.setVisibility(busyFilter ? View.VISIBLE : View.GONE);
        busyDestLayout.setVisibility(busyFilter ? View.VISIBLE : View.GONE);
        setDestinationLabel(busyForwardDest, 2);
    }

    private void updateTitle() {
        if (internalCategory) {
            setActionBarTitle(R.string.settings_presence_internal_calls);
        } else {
            setActionBarTitle(R.string.settings_presence_external_calls);
        }
    }

    /**
     * Pulls the PSeries presence model + category from the launching intent and stashes
     * it on {@link #presenceModel} / {@link #internalCategory}.
     */
    private void getIntentData() {
        Intent data = getIntent();
        // updateViews and the toggle handlers dereference presenceModel, so the launching intent
        // is expected to carry it under "data".
        presenceModel = CompatUtils.getSerializableExtraCompat(data, "data", PSeriesPresenceModel.class);

        internalCategory = data.getBooleanExtra("category", true);

        Logger.debug("presenceModel ==" + presenceModel);

        updateTitle();
    }

    @Override
    public void findView() {
        // getIntentData must run first because updateViews below reads the model and category that
        // it sets.
        getIntentData();

        alwaysCheckBox = findViewById(R.id.cb_always);
        alwaysLine = findViewById(R.id.line_always);
        alwaysDestLayout = findViewById(R.id.ll_always_destination);
        alwaysDestText = findViewById(R.id.tv_always_destination);

        noAnswerCard = findViewById(R.id.cv_no_answer);
        noAnswerCheckBox = findViewById(R.id.cb_no_answer);
        noAnswerLine = findViewById(R.id.line_no_answer);
        noAnswerDestLayout = findViewById(R.id.ll_no_answer_destination);
        noAnswerDestText = findViewById(R.id.tv_no_answer_destination);

        busyCard = findViewById(R.id.cv_when_busy);
        busyCheckBox = findViewById(R.id.cb_when_busy);
        busyLine = findViewById(R.id.line_when_busy);
        busyDestLayout = findViewById(R.id.ll_when_busy_destination);
        busyDestText = findViewById(R.id.tv_when_busy_destination);

        updateViews(true);

        // Listeners are attached after updateViews(true), so setting the initial checkbox states
        // does not trigger a save.
        setListener();


        // The launcher is created during setup, before the user can tap a destination row whose
        // click handler calls launch on it.
        registerResultLauncher();
    }

    @Override
    public void onBackPressed() {
        // Returns the current model, including saved toggles and destination edits, to the caller
        // as RESULT_OK.
        Intent result = new Intent();
        result.putExtra("data", presenceModel);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // All three rows start the same editor with the model and category; only the "type" extra
        // differs (0 always, 1 no answer, 2 busy).
        if (viewId == R.id.ll_always_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", internalCategory);
            intent.putExtra("type", 0);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.ll_no_answer_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", internalCategory);
            intent.putExtra("type", 1);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.ll_when_busy_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", internalCategory);
            intent.putExtra("type", 2);
            destResultLauncher.launch(intent);
        }
    }

    public void setListener() {
        alwaysDestLayout.setOnClickListener(this);
        busyDestLayout.setOnClickListener(this);
        noAnswerDestLayout.setOnClickListener(this);

        // The lambdas pass the changed box along so the handler can remember it for a possible
        // revert.
        alwaysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAlwaysForwardToggled(buttonView, isChecked));
        noAnswerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNoAnswerForwardToggled(buttonView, isChecked));
        busyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBusyForwardToggled(buttonView, isChecked));
    }
}
