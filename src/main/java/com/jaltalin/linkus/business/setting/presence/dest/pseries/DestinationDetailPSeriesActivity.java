/*
 * Lets the user pick the destination for one presence status and save it. findView reads the
 * presence model, type, from, number and category from the intent, sets the title, and shows
 * either an extension list or an options list, chosen by whether from equals "extension". Either
 * list can open a search page, which replaces it in the same container; backStackDepth counts
 * these search pages, so back closes a search before it closes the screen. When the depth is back
 * to zero, the list underneath is given the current number. Picking an item on any page writes the
 * destination into presenceModel through selectExtension or selectOption, and save sends that
 * model in the background and returns it as the result.
 */
package com.jaltalin.linkus.business.setting.presence.dest.pseries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationExtFragment;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationSearchFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PersonalMenuOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.directory.ExtensionManager;
import log.Logger;
import app.login.PresenceManager;

public class DestinationDetailPSeriesActivity extends ToolBarActivity {
    private PSeriesPresenceModel presenceModel;
    /**
     * Replaced by the intent's "type" extra in findView; passed as the first argument to setDest
     * and setPrefix.
     */
    private int destType = 1;
    private String from;
    private String number;
    private boolean category;
    private DestinationExtFragment extFragment;
    private DestinationOthersPSeriesFragment othersFragment;
    /**
     * True when from is "extension". It picks which list fragment is shown and how clicks on the
     * search page are handled.
     */
    private boolean extensionMode;

    /**
     * Counts the search pages above the list fragment. The first list fragment is also on the back
     * stack but is not counted, so 0 means the list is showing and back should finish.
     */
    private int backStackDepth = 0;

    public DestinationDetailPSeriesActivity() {
        super(R.layout.activity_dest_detail);
    }

    private void addExtensionFragment() {
        // This listener opens a search page with no preset data, counting it in backStackDepth
        // first.
        extFragment = new DestinationExtFragment(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                backStackDepth++;
                showSearchFragment(null);
            }
        });

        Bundle extra = new Bundle();
        extra.putString("number", number);
        // Always true here, whatever the category field holds.
        extra.putBoolean("category", true);
        extFragment.setArguments(extra);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, extFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        extFragment.setItemClickListener((adapter, view, position) -> onExtensionItemClick(adapter, view, position));
    }

    private void addOthersFragment() {
        // The callback receives the options loaded by the fragment and opens a search page over
        // them.
        othersFragment = new DestinationOthersPSeriesFragment(list -> onOthersResult(list));

        Bundle extra = new Bundle();
        extra.putString("number", number);
        extra.putString("from", from);
        othersFragment.setArguments(extra);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, othersFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        othersFragment.setOnItemClickListener((adapter, view, position) -> onOthersItemClick(adapter, view, position));
    }

    private void showSearchFragment(List<AlphaListItem> list) {
        // Pops this search page and lowers the depth, the same bookkeeping onBackPressed does.
        DestinationSearchFragment searchFragment = new DestinationSearchFragment(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getSupportFragmentManager().popBackStack();
                backStackDepth--;
            }
        });

        Bundle extra = new Bundle();
        // Extension mode passes null, so the search page gets no "data". The others list passes
        // its loaded items, which must be a Serializable List for this cast to work.
        if (list != null) {
            extra.putSerializable("data", (Serializable) list);
        }
        extra.putString("number", number);
        extra.putString("from", from);
        extra.putBoolean("category", true);
        searchFragment.setArguments(extra);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace takes the list fragment out of the container. Popping this entry brings it back
        // and fires onBackStackChanged.
        fragmentTransaction.replace(R.id.fragment_layout, searchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        searchFragment.setOnItemClickListener((adapter, view, position) -> onSearchItemClick(adapter, view, position));
    }

    private void onCancel(View view) {
        finish();
    }

    private void onBackStackChanged() {
        // Acts only once every search page is gone. The restored list is then given number, which
        // a pick on the search page may have changed.
        if (backStackDepth > 0) return;

        if (extensionMode) {
            if (extFragment != null)
                extFragment.setNumber(number);
        } else {
            if (othersFragment != null)
                othersFragment.updateNumber(number);
        }
    }

    private void onExtensionItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectExtension(adapter, position);
    }

    private void onOthersResult(List<AlphaListItem> list) {
        backStackDepth++;
        showSearchFragment(list);
    }

    private void onOthersItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectOption(adapter, position);
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The search page lists the same kind of items as the list beneath it, so a click there
        // uses that list's selection logic.
        if (extensionMode) {
            selectExtension(adapter, position);
        } else {
            selectOption(adapter, position);
        }
    }

    private void save() {
        // With no network the save stops here with a toast, and no task or progress dialog is
        // started.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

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
                Map<String, Object> map = new HashMap<>();

                List<Map<String, Object>> list = new ArrayList<>();
                // Sends {"id": login extension id, "presence_list": [entry]}, where the entry is
                // the model's child map plus its status.
                Map<String, Object> m = presenceModel.getJsonChildMap();
                m.put("status", presenceModel.getStatus());
                list.add(m);

                map.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
                map.put("presence_list", list);

                String params = JSON.toJSONString(map);
                Logger.info("save presence= %s", params);
                return PresenceManager.getInstance().savePresence(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();

                // A result of 0 means success: the updated model goes back to the caller under
                // "data" with RESULT_OK. Any other value leaves the screen open.
                if (result == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("data", presenceModel);
                    setResult(RESULT_OK, intent);
                    finish();
                } else showToast(R.string.public_failed);
            }
        }.executeParallel();
    }

    private void selectExtension(BaseQuickAdapter adapter, int position) {
        //选择分机
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        ExtensionModel extensionModel = (ExtensionModel) item.getData();

        // For example, extension 1001 named Lobby gives "1001-Lobby", which is both the display
        // text stored in dest and the new number.
        this.number = String.format("%s-%s", extensionModel.getExtension(), extensionModel.getName());
        // The extension id is turned into a string by concatenation before it is stored as the
        // destination value.
        presenceModel.setDest(destType, category, "extension", extensionModel.getExtId() + "", number);
    }

    private void selectOption(BaseQuickAdapter adapter, int position) {
        //group、ivr、queue
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        PersonalMenuOption mo = (PersonalMenuOption) item.getData();

        // number holds the option's text, which the others fragment compares to decide which item
        // is checked.
        this.number = mo.getText();
        presenceModel.setDest(destType, category, from, mo.getValue(), mo.getText());
        // A greeting choice also sets the prefix "1" for the same type and category.
        if ("play_greeting".equals(from)) presenceModel.setPrefix(destType, category, "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated screen (after a rotation) starts afresh: findView builds its pages again, and
        // they hold listeners, which can't be saved.
        super.onCreate(null);
    }

    @Override
    public void findView() {
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
        destType = getIntent().getIntExtra("type", 1);
        from = getIntent().getStringExtra("from");
        number = getIntent().getStringExtra("number");
        category = getIntent().getBooleanExtra("category", true);

        // from must appear in getNameList(), because the title is the entry at the same index in
        // getIdList().
        int id = PresenceManager.getInstance().getNameList().indexOf(from);
        setActionBarTitle(PresenceManager.getInstance().getIdList().get(id));
        setLeftTv(R.string.public_cancel, v -> onCancel(v));
        setRightTv(R.string.public_save, v -> save());
        setDividerLineVisibility(false);

        // Objects.equals treats a null from as not extension mode.
        extensionMode = Objects.equals(from, "extension");
        if (extensionMode) addExtensionFragment();
        else addOthersFragment();

        // Registered after the first fragment is added. It also fires for the search pushes, but
        // returns early while the depth is above zero.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> onBackStackChanged());
    }

    @Override
    public void onBackPressed() {
        // At depth 0 the screen closes without saving. Otherwise one search page is popped.
        if (backStackDepth == 0) {
            finish();
        } else {
            backStackDepth--;
            getSupportFragmentManager().popBackStack();
        }
    }
}
