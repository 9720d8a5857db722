/*
 * Lets the user edit a team field and save it through the team service. start packs the team id,
 * field and initial value into the intent; findView reads them back and fills the edit box. save
 * checks the trimmed text, sends the update, and closes with the result only on success, while a
 * failure keeps the screen open with a toast so the user can try again.
 */
package com.jaltalin.linkus.im.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.daren.ring.R;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Edits one team field (the name): saving writes it to the team (a name set here is marked user-edited,
 * "isEditedName": 1) and returns RESULT_OK with the new value under EXTRA_DATA.
 */
public class TeamPropertySettingActivity extends ToolBarActivity {
    private static final String EXTRA_TID = "EXTRA_TID";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    /**
     * Public because callers read the saved value from the result intent under this key, the same
     * key that carries the initial value in.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /** The longest team name. */
    private static final int MAX_NAME_LENGTH = 64;

    private String teamId;
    private TeamFieldEnum field;
    private EditText editText;

    public TeamPropertySettingActivity() {
        super(R.layout.nim_team_property_setting_activity);
    }

    public static void start(Activity activity, String teamId, TeamFieldEnum field, String initialValue, int requestCode) {
        Intent intent = new Intent(activity, TeamPropertySettingActivity.class);
        intent.putExtra(EXTRA_TID, teamId);
        intent.putExtra(EXTRA_FIELD, field);
        intent.putExtra(EXTRA_DATA, initialValue);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void findView() {
        teamId = getIntent().getStringExtra(EXTRA_TID);
        // Read through the compat helper, since the enum travels as a Serializable extra.
        field = CompatUtils.getSerializableExtraCompat(getIntent(), EXTRA_FIELD, TeamFieldEnum.class);
        setActionBarTitle(R.string.im_team_name);
        editText = findViewById(R.id.team_property_edit);
        String initial = getIntent().getStringExtra(EXTRA_DATA);
        if (initial != null) {
            editText.setText(initial);
            // Puts the cursor after the existing text.
            editText.setSelection(initial.length());
        }
        setRightTv(R.string.public_save, v -> save());
    }

    private void save() {
        final String value = editText.getText().toString().trim();
        // The empty check applies only to the name field, while the length limit below applies to
        // any field.
        if (field == TeamFieldEnum.Name && TextUtils.isEmpty(value)) {
            showToast(R.string.im_team_name_empty);
            return;
        }
        if (value.length() > MAX_NAME_LENGTH) {
            showToast(R.string.im_team_name_too_long);
            return;
        }
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(field, value);
        if (field == TeamFieldEnum.Name) {
            // A name edit also sets the team extension to this marker JSON in the same update.
            fields.put(TeamFieldEnum.Extension, "{\"isEditedName\":1}");
        }
        // true makes the progress dialog cancelable.
        DialogMaker.showProgressDialog(this, getString(R.string.img_content_description), true);
        // Every callback path dismisses the dialog, but only onSuccess sets the result and
        // finishes, so a caller sees RESULT_OK only after the service accepted the change.
        NIMSDK.getTeamService().updateTeamFields(teamId, fields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, value));
                finish();
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_team_update_failed);
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_team_update_failed);
            }
        });
    }
}
