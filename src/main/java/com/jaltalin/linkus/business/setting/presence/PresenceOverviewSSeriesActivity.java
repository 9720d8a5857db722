/*
 * Shows one presence of the extension, titled by its presence id: its info text, its ring
 * strategy, and three call-forward switches with their destinations. findView reads the model from
 * the intent, binds the views and renders them with updateViews(true), and only then attaches
 * listeners. A checkbox change writes "yes" or "no" into the model, and submitPresence saves it on
 * a worker thread. When there is no network or the save fails, revertPendingToggle flips the box
 * and the model back. Taps on the info, ring-strategy and destination rows open editors through
 * one launcher whose returned model replaces presenceModel, and back press returns the model to
 * the caller.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationSSeriesActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.PresenceModel;

import log.Logger;
import app.login.PresenceManager;

/**
 * Presence configuration overview for an SSeries extension. Lists the current presence label plus
 * the presence-info / call-forward / destination rows, and launches child editors for
 * presence info, ring strategy and per-scenario forward destinations.
 *
 * Save behaviour:
 *      Each toggle change triggers a submission to the server via PresenceManager#savePresence.
 *      On a 123 return code the ring-first tip is shown; on success the local cache is updated
 *      via updatePresence.
 */
public class PresenceOverviewSSeriesActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Working copy of the presence, whose forward flags hold the strings "yes" or "no". Toggles
     * change it before the save, editor results replace it, and back press sends it to the caller.
     */
    private PresenceModel presenceModel;

    /**
     * These three are static, so every instance shares them. loadForwardDestinations overwrites
     * them from the model before each render; "voicemail" is one of the handled cases, so the
     * start value would show the voicemail label.
     */
    private static String alwaysForwardDest = "voicemail";
    private static String noAnswerForwardDest = "voicemail";
    private static String busyForwardDest = "voicemail";

    private LinearLayout presenceInfoLayout;
    private LinearLayout callForwardLayout;
    private LinearLayout alwaysDestLayout;
    private LinearLayout noAnswerDestLayout;
    private LinearLayout busyDestLayout;
    private TextView presenceInfoText;
    private TextView alwaysDestText;
    private TextView noAnswerDestText;
    private TextView busyDestText;
    private TextView ringStrategyText;
    private CardView noAnswerCard;
    private CardView busyCard;
    private CheckBox alwaysCheckBox;
    private CheckBox noAnswerCheckBox;
    private CheckBox busyCheckBox;
    private View alwaysLine;
    private View noAnswerLine;
    private View busyLine;
    private ActivityResultLauncher<Intent> destResultLauncher;
    /**
     * Box of the latest toggle. It is cleared after a revert, so a further revertPendingToggle
     * call with nothing pending does nothing.
     */
    private CompoundButton pendingToggle;
    /**
     * Raised only while revertPendingToggle flips the box. It is checked in submitPresence rather
     * than in the handlers, so the handler still writes the flipped value into the model before
     * submitPresence returns early.
     */
    private boolean revertingToggle;

    public PresenceOverviewSSeriesActivity() {
        super(R.layout.activity_presence_common_s, R.string.presence_available);
    }

    private void loadForwardDestinations() {
        // getAtransferto, getNtransferto and getBtransferto feed the always, no-answer and busy
        // rows in that order. There is no internal/external split here.
        alwaysForwardDest = presenceModel.getAtransferto();
        noAnswerForwardDest = presenceModel.getNtransferto();
        busyForwardDest = presenceModel.getBtransferto();
    }

    private void registerResultLauncher() {
        // One launcher serves the presence-info, ring-strategy and destination editors, and every
        // result goes to onDestinationResult.
        destResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDestinationResult(result));
    }

    /**
     * Renders the forward-destination label for one row (0=always, 1=no-answer, else busy).
     * Branches on the SSeries dest type ("extension" / "voicemail" / "ivr" / "hangup" /
     * "ringgroup" / "customnumber" / "queue" / "usersmobile")
     */
    private void setDestinationLabel(String destType, int type) {
        // In every case the type index picks which row's label is set. An unmatched destType
        // leaves the label unchanged, and a null one makes the string switch throw
        // NullPointerException.
        switch (destType) {
            case "extension":
                if (type == 0) {
                    alwaysDestText.setText(R.string.contacts_ext);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.contacts_ext);
                } else {
                    busyDestText.setText(R.string.contacts_ext);
                }

                break;

            case "voicemail":
                if (type == 0) {
                    alwaysDestText.setText(R.string.voicemail_voicemail);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.voicemail_voicemail);
                } else {
                    busyDestText.setText(R.string.voicemail_voicemail);
                }

                break;

            case "customnumber":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_custom_number);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_custom_number);
                } else {
                    busyDestText.setText(R.string.presence_custom_number);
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

            case "usersmobile":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_mobile);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_mobile);
                } else {
                    busyDestText.setText(R.string.presence_mobile);
                }

                break;

            case "hangup":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_hangup);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_hangup);
                } else {
                    busyDestText.setText(R.string.presence_hangup);
                }

                break;

            case "ringgroup":
                if (type == 0) {
                    alwaysDestText.setText(R.string.presence_ring_group);
                } else if (type == 1) {
                    noAnswerDestText.setText(R.string.presence_ring_group);
                } else {
                    busyDestText.setText(R.string.presence_ring_group);
                }

                break;

            default:
                break;
        }
    }

    private void onDestinationResult(ActivityResult result) {
        // Only RESULT_OK replaces the model, whether it comes from the info, ring-strategy or
        // destination editor.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            presenceModel = CompatUtils.getSerializableExtraCompat(data, "data", PresenceModel.class);

            // Passing false avoids setChecked, which on a changed state would fire the listeners
            // and start a save.
            updateViews(false);
        }
    }

    private void onAlwaysForwardToggled(CompoundButton checkBox, boolean isChecked) {
        // The model is changed before the save so that savePresence sends the new value;
        // revertPendingToggle writes the old value back if the save fails.
        if (isChecked) {
            presenceModel.setAlwaysforward("yes");
        } else {
            presenceModel.setAlwaysforward("no");
        }

        // Remembered so that a failed or offline save can flip this exact box back.
        pendingToggle = checkBox;
        submitPresence();
    }

    private void onNoAnswerForwardToggled(CompoundButton checkBox, boolean isChecked) {
        if (isChecked) {
            presenceModel.setNoanswerforward("yes");
        } else {
            presenceModel.setNoanswerforward("no");
        }

        pendingToggle = checkBox;
        submitPresence();
    }

    private void onBusyForwardToggled(CompoundButton checkBox, boolean isChecked) {
        if (isChecked) {
            presenceModel.setBusyforward("yes");
        } else {
            presenceModel.setBusyforward("no");
        }

        pendingToggle = checkBox;
        submitPresence();
    }

    private int savePresence() {
        // Blocking call made from doInBackground. The local cache is refreshed through
        // updatePresence only when the result is 0.
        int returnCode = PresenceManager.getInstance().savePresence(presenceModel);
        Logger.debug("presence save result == >" + returnCode);
        if (returnCode == 0) {
            PresenceManager.getInstance().updatePresence(presenceModel);
        }

        return returnCode;
    }

    private void revertPendingToggle() {
        if (pendingToggle == null) {
            return;
        }
        // Copied into a local because pendingToggle is cleared below, yet the box is still needed
        // to choose which model field to restore.
        CompoundButton toggle = pendingToggle;
        revertingToggle = true;
        // toggle() flips whatever state the box has, so a box the user just turned on becomes off
        // again. The flag stops submitPresence from saving this flip.
        toggle.toggle();
        revertingToggle = false;
        pendingToggle = null;
        // Set here as well: a toggle made inside the box's own listener is not reported again.
        String value = toggle.isChecked() ? "yes" : "no";
        // The else branch covers the busy box, the only other box that sets pendingToggle.
        if (toggle == alwaysCheckBox) {
            presenceModel.setAlwaysforward(value);
        } else if (toggle == noAnswerCheckBox) {
            presenceModel.setNoanswerforward(value);
        } else {
            presenceModel.setBusyforward(value);
        }
    }

    private void submitPresence() {
        // Returns when the call comes from the change listener during revertPendingToggle, so
        // undoing a failed save never starts a new one.
        if (revertingToggle) {
            return;
        }
        // Without a connection no task is started, and the toggle is undone at once so the model
        // and the box stay in step.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Logger.info("presence isNetworkConnected :false");
            showToast(R.string.nonetworktip_error);
            revertPendingToggle();
            return;
        }

        // The progress dialog opens before the work and closes in both onPostExecute and
        // onCancelled.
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
                // A 0 result repaints visibility from the saved model. Code 123 and every other
                // code undo the pending toggle and differ only in the toast they show.
                if (returnCode == 0) {
                    showToast(R.string.public_succeed);
                    updateViews(false);
                } else if (returnCode == 123) {
                    showToast(R.string.presence_tip_ring_first);
                    revertPendingToggle();
                } else {
                    showToast(R.string.public_failed);
                    revertPendingToggle();
                }
            }
        }.executeParallel();
    }

    /**
     * Refreshes presence info text, hides the call-forward section when the presence is DND (id == 2),
     * and applies forward flags + destinations onto the three forward cards.
     *
     * @param updateCheckBoxes whether to re-set the three checkbox states too.
     */
    @SuppressLint("SetTextI18n")
    private void updateViews(boolean updateCheckBoxes) {
        // Destinations are reloaded first because an editor result may have replaced the model.
        loadForwardDestinations();

        String info = presenceModel.getStateinfo();
        // An empty or null state info keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(info)) {
            presenceInfoText.setText(info);
        }

        // Presence id "2" hides the whole call-forward section. This method never sets the section
        // visible again, so once hidden it stays hidden for the life of the screen.
        boolean dnd = "2".equals(presenceModel.getPresenceid());
        if (dnd) {
            callForwardLayout.setVisibility(View.GONE);
        }

        // Only the exact string "yes" counts as on; anything else, including null, is off.
        boolean alwaysFilter = "yes".equals(presenceModel.getAlwaysforward());
        if (updateCheckBoxes) {
            alwaysCheckBox.setChecked(alwaysFilter);
        }
        alwaysLine.setVisibility(alwaysFilter ? View.VISIBLE : View.GONE);
        alwaysDestLayout.setVisibility(alwaysFilter ? View.VISIBLE : View.GONE);

        // Always-forward takes precedence: while it is on, the no-answer and busy cards are
        // hidden, though their flags stay in the model.
        noAnswerCard.setVisibility(alwaysFilter ? View.GONE : View.VISIBLE);
        busyCard.setVisibility(alwaysFilter ? View.GONE : View.VISIBLE);
        setDestinationLabel(alwaysForwardDest, 0);

        boolean noAnswerFilter = "yes".equals(presenceModel.getNoanswerforward());
        if (updateCheckBoxes) {
            noAnswerCheckBox.setChecked(noAnswerFilter);
        }
        noAnswerLine.setVisibility(noAnswerFilter ? View.VISIBLE : View.GONE);
        noAnswerDestLayout.setVisibility(noAnswerFilter ? View.VISIBLE : View.GONE);
        setDestinationLabel(noAnswerForwardDest, 1);

        boolean busyFilter = "yes".equals(presenceModel.getBusyforward());
        if (updateCheckBoxes) {
            busyCheckBox.setChecked(busyFilter);
        }
        busyLine.setVisibility(busyFilter ? View.VISIBLE : View.GONE);
        busyDestLayout.setVisibility(busyFilter ? View.VISIBLE : View.GONE);
        setDestinationLabel(busyForwardDest, 2);
    }

    private void updateTitle() {
        String presenceId = presenceModel.getPresenceid();
        // Ids "0" to "4" choose the title. Any other id leaves the title unchanged, and a null id
        // makes the string switch throw NullPointerException.
        switch (presenceId) {
            case "0":
                setActionBarTitle(R.string.presence_available);
                break;

            case "1":
                setActionBarTitle(R.string.presence_away);
                break;

            case "2":
                setActionBarTitle(R.string.presence_dnd);
                break;

            case "3":
                setActionBarTitle(R.string.presence_lunch_break);
                break;

            case "4":
                setActionBarTitle(R.string.presence_business_trip);
                break;

            default:
                break;
        }
    }

    /**
     * Pulls the SSeries presence model from the launching intent and stashes it on
     * {@link #presenceModel}.
     */
    private void getIntentData() {
        // updateTitle and updateViews dereference presenceModel, so the launching intent is
        // expected to carry it under "data".
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PresenceModel.class);

        Logger.debug("presenceModel ==" + presenceModel);

        updateTitle();
    }

    @Override
    public void findView() {
        // getIntentData must run first because the title and updateViews below read the model that
        // it sets.
        getIntentData();
        presenceInfoLayout = findViewById(R.id.ll_presence_info);
        presenceInfoText = findViewById(R.id.tvPresenceInfo);
        callForwardLayout = findViewById(R.id.ll_call_forward);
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
        LinearLayout ringStrategyLayout = findViewById(R.id.ll_ring_strategy);
        ringStrategyText = findViewById(R.id.tv_ring_strategy_setting);

        updateViews(true);
        // Listeners are attached after updateViews(true), so setting the initial checkbox states
        // does not trigger a save.
        setListener();

        // The launcher is created during setup, before any row tap can call launch on it.
        registerResultLauncher();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // Returns the current model, including saved toggles and editor changes, to the caller as
        // RESULT_OK.
        result.putExtra("data", presenceModel);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The presence-info and ring-strategy editors receive only the model. The destination rows
        // also pass "type" 0, 1 or 2 for always, no answer or busy.
        if (viewId == R.id.ll_presence_info) {
            Intent intent = new Intent(activity, PresenceInfoActivity.class);
            intent.putExtra("data", presenceModel);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.tv_ring_strategy_setting) {
            Intent intent = new Intent(activity, RingStrategySSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.ll_always_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("type", 0);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.ll_no_answer_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("type", 1);
            destResultLauncher.launch(intent);

        } else if (viewId == R.id.ll_when_busy_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("type", 2);
            destResultLauncher.launch(intent);
        }
    }

    public void setListener() {
        alwaysDestLayout.setOnClickListener(this);
        busyDestLayout.setOnClickListener(this);
        noAnswerDestLayout.setOnClickListener(this);
        // The click target is the ring-strategy text view itself, matching the id that onClick
        // checks.
        ringStrategyText.setOnClickListener(this);
        presenceInfoLayout.setOnClickListener(this);
        // The lambdas pass the changed box along so the handler can remember it for a possible
        // revert.
        alwaysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAlwaysForwardToggled(buttonView, isChecked));
        noAnswerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNoAnswerForwardToggled(buttonView, isChecked));
        busyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBusyForwardToggled(buttonView, isChecked));
    }
}
