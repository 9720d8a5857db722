/*
 * Adds or edits one dial-prefix route, which is a name plus a prefix of up to 7 phone-number
 * characters, for the RouteModel passed under "prefix" in the arguments. findView reads the
 * arguments, fills the two fields or creates a fresh RouteModel, then calls setupActionBar to wire
 * Back and Save. findView must therefore run before either button is pressed, since both read
 * route and the fields. On Save a new route is added and, when a "number" argument is present,
 * prefix+number feeds the action chosen by "from"; an existing route is only updated. goBack also
 * branches on "from" to pick between popping a back stack and finishing the activity.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.RouteModel;

import java.util.Objects;

import app.login.CallManager;
import app.login.RouteManager;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;

public class SettingPrefixDetailFragment extends BaseFragment {
    private RouteModel route;
    private EditText nameEdit;
    private EditText prefixEdit;
    private String number = null;
    private String name = null;
    private int from;
    private AlphaListItem selectedData;
    private boolean typeFlag;
    public SettingPrefixDetailFragment() {
        super(R.layout.activity_prefix_detail);
    }

    public void setupActionBar() {

        // Name field is capped at 63 characters; this only works after findView has bound
        // nameEdit.
        EditTextHelper.applyInputFilter(nameEdit, 63, null,true);

        setBack(R.drawable.icon_toolbar_back, this::onCancelClick);
        setNormalRightTv(R.string.public_save, this::onSaveClick);
    }

    private void onCancelClick(View v) {
        KeyboardUtils.hideKeyboard(activity);

       goBack();
    }


    /**
     * Checks run in this order, and the first one that fails shows its toast and returns without
     * saving: empty name, empty prefix, name taken, prefix taken.
     */
    private void onSaveClick(View v) {
        String name = nameEdit.getText().toString().trim();
        String number = prefixEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast(R.string.setting_tip_name_empty);
            return;
        }

        if (TextUtils.isEmpty(number)) {
            showToast(R.string.setting_tip_number_empty);
            return;
        }

        // The existence check runs only when the value differs from the route's stored one, so an
        // unchanged edit never trips it. A positive count from RouteManager, asked by name (false)
        // or by prefix (true), stops the save.
        if (!Objects.equals(route.getName(), name)) {
            if (RouteManager.getInstance().deleteRoutesByType(false, name) > 0) {
                showToast(R.string.setting_tip_name_exist);
                return;
            }
        }

        if (!Objects.equals(route.getPrefix(), number)) {
            if (RouteManager.getInstance().deleteRoutesByType(true, number) > 0) {
                showToast(R.string.setting_tip_number_exist);
                return;
            }
        }

        KeyboardUtils.hideKeyboard(activity);

        route.setName(name);
        route.setPrefix(number);

        // A null or negative id marks a route that is not yet stored, so it takes the add path;
        // any other id is updated in place.
        if (route.getId() == null || route.getId() < 0) {
            RouteManager.getInstance().addCustomRoute(getActivity(), route);
            // Example: prefix "9" and number argument "100" give "9100" for dialing (from 1),
            // transfer (from 2) or a multiparty call (from 6). From 3 posts an ActivityResultEvent
            // with code 3 and only the prefix under "number", plus "data" when set. Any other from
            // value does nothing extra.
            if(!TextUtils.isEmpty(this.number)) {
                switch (from) {
                    case 1:
                        CallManager.getInstance().dialAudio(getActivity(), number+this.number,this.name);
                        break;
                    case 2:
                        CallManager.getInstance().transferCallTo(getActivity(), number+this.number, "", "", typeFlag);
                        break;
                    case 3:
                        Intent intent = new Intent();
                       intent.putExtra("number", number);
                       if (selectedData != null) {
                          intent.putExtra("data", selectedData);
                      }
                       EventBus.getDefault().post(new ActivityResultEvent(3, Activity.RESULT_OK, intent));
                        break;
                    case 6:
                        CallManager.getInstance().makeMultipartyCall(number+this.number, "", "", getActivity());
                        break;
                }
            }
        } else {
            RouteManager.getInstance().updateRoute(getActivity(), route);
        }

        goBack();
    }

    /**
     * From 3 pops the parent fragment manager, from 2 and 6 pop the activity's manager, and any
     * other value finishes the activity.
     */
    private void goBack() {
        if(from==3){
            getParentFragmentManager().popBackStack();
        }else if (from==2||from==6){
            activity.getSupportFragmentManager().popBackStack();
        }
        else{
            activity.finish();
        }
    }

    @Override
    public void findView(View view) {
        // Type 13 is the extra launch() puts on the intent; in that container the fragment's own
        // action bar is hidden.
        if (activity.getIntent().getIntExtra("type", -1) == 13) {
            setActionBarShow(false);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("prefix")) {
                route = CompatUtils.getSerializableCompat(bundle, "prefix", RouteModel.class);
            } else {
                route = null;
            }
            number = bundle.getString("number");
            name = bundle.getString("name");
            // A missing "from" defaults to 1, which means an audio dial on save, and a missing
            // "type" defaults to true.
            from=bundle.getInt("from",1);
            typeFlag=bundle.getBoolean("type",true);
            if (bundle.containsKey("data")) {
                selectedData = CompatUtils.getSerializableCompat(bundle, "data", AlphaListItem.class);
            }
        }
        nameEdit = view.findViewById(R.id.name_et);

        prefixEdit = view.findViewById(R.id.prefix_et);
        // The prefix accepts at most 7 characters that match RegexUtils' phone-number character
        // pattern.
        EditTextHelper.applyInputFilter(prefixEdit, 7, RegexUtils.getPhoneNumberCharsPattern(),true);

        if (route != null) {
            setActionBarTitle(R.string.setting_prefix_edit);
            nameEdit.setText(route.getName());
            prefixEdit.setText(route.getPrefix());
        } else {
            setActionBarTitle(R.string.setting_prefix_add);
            // A fresh model means onSaveClick always has a route to set the name and prefix on.
            route = new RouteModel();
        }

        setupActionBar();
    }

    /**
     * Opens InfoContainerActivity with type 13 and nests the bundle under "data" instead of
     * spreading it as separate extras.
     */
    public static void launch(Context context, Bundle data) {
        Intent intent = new Intent(context, InfoContainerActivity.class);
        intent.putExtra("type", 13);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
