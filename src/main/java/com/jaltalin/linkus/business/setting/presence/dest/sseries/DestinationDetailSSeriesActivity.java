/*
 * Lets the user pick one concrete target for one forwarding rule of an S-series presence, writes
 * it into presenceModel, and saves it to the server when Save is tapped. from selects the mode.
 * Extension mode shows DestinationExtFragment and writes the transferto/transferext pair. The
 * other mode shows DestinationOthersSSeriesFragment and writes the matching ringgroup, queue or
 * ivr field. Either base page can open a search page on top of it; backStackDepth counts those
 * pages, so Back and the back-stack listener know whether the base page is showing. Picks change
 * only the in-memory model, and Cancel closes with no result.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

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
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.PresenceOtherData;

import app.login.PresenceManager;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * S 系列的目的地二级界面，用于选择具体目的地（Extension、Ring Group、Queue、IVR 等）
 */
public class DestinationDetailSSeriesActivity extends ToolBarActivity {
    /**
     * Copy received in the "data" extra; every pick writes into it, and it is returned to the
     * caller only after a successful save.
     */
    private PresenceModel presenceModel;
    private int destType = 1;               // 0:always forward, 1:no answer forward, 2:busy forward
    private String from;                    // 目的地类型，如 extension、ringgroup、queue、ivr
    private String number;                  // 选中的目的地号码

    /**
     * Only the fragment for the current mode is created and the other stays null, which is why
     * refreshCurrentFragment checks for null.
     */
    private DestinationExtFragment extFragment;
    private DestinationOthersSSeriesFragment othersFragment;

    /**
     * True only when from is "extension"; it decides the base page, which model fields are written
     * and which selection method handles search clicks.
     */
    private boolean extensionMode;
    private int backStackDepth = 0;     // 已打开的搜索界面层数，为 0 时不在搜索界面

    public DestinationDetailSSeriesActivity() {
        super(R.layout.activity_dest_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated screen (after a rotation) starts afresh: findView builds its pages again, and
        // they hold listeners, which can't be saved.
        super.onCreate(null);
    }

    @Override
    public void findView() {
        presenceModel = CompatUtils.getSerializableExtraCompat(this.getIntent(), "data", PresenceModel.class);
        destType = getIntent().getIntExtra("type", 1);
        from = getIntent().getStringExtra("from");
        number = getIntent().getStringExtra("number");

        // from must appear in PresenceManager's name list; its index picks the title string id
        // from the parallel id list.
        int index = PresenceManager.getInstance().getNameList().indexOf(from);
        setActionBarTitle(PresenceManager.getInstance().getIdList().get(index));
        setLeftTv(R.string.public_cancel, this::onCancel);
        setRightTv(R.string.public_save, v -> save());
        setDividerLineVisibility(false);

        extensionMode = Objects.equals(from, "extension");
        if (extensionMode) {
            // Writing the incoming number straight away means that Save without a new pick stores
            // the rule with this type and number.
            applyBasicTransfer();
            showExtensionFragment();
        } else {
            applyTransferTarget();
            showOthersFragment();
        }

        // Runs on every back-stack change, including pushes of search pages;
        // refreshCurrentFragment ignores those while backStackDepth is above 0.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshCurrentFragment);
    }

    /**
     * Writes from into the rule's transferto field and number into its transferext field, choosing
     * the A, N or B setters by destType; any destType other than 0 or 1 writes the B fields.
     */
    private void applyBasicTransfer() {
        if (destType == 0) {
            presenceModel.setAtransferto(from);
            presenceModel.setAtransferext(number);
        } else if (destType == 1) {
            presenceModel.setNtransferto(from);
            presenceModel.setNtransferext(number);
        } else {
            presenceModel.setBtransferto(from);
            presenceModel.setBtransferext(number);
        }
    }

    /**
     * Uses the same rule choice as applyBasicTransfer, but number goes to the ringgroup or queue
     * field when from names one of those, and to the ivr field for any other from.
     */
    private void applyTransferTarget() {
        if (destType == 0) {
            presenceModel.setAtransferto(from);
            if ("ringgroup".equals(from)) {
                presenceModel.setAtransferringgroup(number);
            } else if ("queue".equals(from)) {
                presenceModel.setAtransferqueue(number);
            } else {
                presenceModel.setAtransferivr(number);
            }
        } else if (destType == 1) {
            presenceModel.setNtransferto(from);
            if ("ringgroup".equals(from)) {
                presenceModel.setNtransferringgroup(number);
            } else if ("queue".equals(from)) {
                presenceModel.setNtransferqueue(number);
            } else {
                presenceModel.setNtransferivr(number);
            }
        } else {
            presenceModel.setBtransferto(from);
            if ("ringgroup".equals(from)) {
                presenceModel.setBtransferringgroup(number);
            } else if ("queue".equals(from)) {
                presenceModel.setBtransferqueue(number);
            } else {
                presenceModel.setBtransferivr(number);
            }
        }
    }

    private void showExtensionFragment() {
        extFragment = new DestinationExtFragment(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Incremented before the push so that the back-stack callback fired by it sees a
                // depth above 0 and leaves the base page alone.
                backStackDepth++;
                showSearchFragment(null);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        extFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction fragmentTransaction = transaction.add(R.id.fragment_layout, extFragment);
        // The base page is on the back stack too, so Back must not pop it; onBackPressed finishes
        // instead when backStackDepth is 0.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        extFragment.setItemClickListener(this::onExtensionItemClick);
    }

    private void showOthersFragment() {
        othersFragment = new DestinationOthersSSeriesFragment(this::onOthersResult);
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("from", from);
        othersFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_layout, othersFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        othersFragment.setOnItemClickListener(this::onOthersItemClick);
    }

    /**
     * Replaces the base page and is later popped back to it. data is the list from the others
     * page; extension mode passes null, so no "data" argument is set.
     */
    private void showSearchFragment(List<AlphaListItem> data) {
        DestinationSearchFragment fragment = new DestinationSearchFragment(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Decremented before popping, so when the last search page closes the callback
                // sees depth 0 and refreshes the base page with the latest number.
                backStackDepth--;
                getSupportFragmentManager().popBackStack();
            }
        });

        Bundle bundle = new Bundle();
        if (data != null) {
            bundle.putSerializable("data", (Serializable) data);
        }
        bundle.putString("number", number);
        bundle.putString("from", from);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        fragment.setOnItemClickListener(this::onSearchItemClick);
    }

    private void onCancel(View v) {
        finish();
    }

    /**
     * Pushes the current number into the base page so its selection reflects a pick made on a
     * search page; skipped while a search page is showing.
     */
    private void refreshCurrentFragment() {
        if (backStackDepth > 0) {
            return;
        }
        if (extensionMode) {
            if (extFragment != null) {
                extFragment.setNumber(number);
            }
        } else {
            if (othersFragment != null) {
                othersFragment.refreshSelection(number);
            }
        }
    }

    private void onExtensionItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        selectExtension(adapter, position);
    }

    /**
     * The others page hands over its list, and the search page opens with that list as its "data"
     * argument.
     */
    private void onOthersResult(List<AlphaListItem> data) {
        backStackDepth++;
        showSearchFragment(data);
    }

    private void onOthersItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        selectOther(adapter, position);
    }

    /**
     * Search rows hold the same item types as the base page of the current mode, so the same
     * selection method applies.
     */
    private void onSearchItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (extensionMode) {
            selectExtension(adapter, position);
        } else {
            selectOther(adapter, position);
        }
    }

    /**
     * 保存设置
     */
    private void save() {
        // Checked on the calling thread; with no network only a toast is shown and the screen
        // stays open.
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
                // Sends the whole model; 0 means success.
                return PresenceManager.getInstance().savePresence(presenceModel);
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();
                // On success the model is returned to the caller and the screen closes; on failure
                // the screen stays open with the picks kept, so Save can be tried again.
                if (result == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("data", presenceModel);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * In extension mode each row's data is an ExtensionModel; its extension number becomes number
     * and is written to the model at once, with no server call until Save.
     */
    private void selectExtension(BaseQuickAdapter<?, ?> adapter, int position) {
        AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);
        ExtensionModel extData = (ExtensionModel) alphaListItem.getData();
        number = extData.getExtension();
        applyBasicTransfer();
    }

    /**
     * The same for the others mode: the number from PresenceOtherData is written through
     * applyTransferTarget.
     */
    private void selectOther(BaseQuickAdapter<?, ?> adapter, int position) {
        AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);
        PresenceOtherData otherData = (PresenceOtherData) alphaListItem.getData();
        number = otherData.getNumber();
        applyTransferTarget();
    }

    // 在搜索界面时返回上一级，否则直接关闭
    @Override
    public void onBackPressed() {
        // Example: the base page plus one search page gives backStackDepth 1, so the first Back
        // pops the search page and sets it to 0, and the second Back finishes without setting a
        // result.
        if (backStackDepth == 0) {
            finish();
        } else {
            backStackDepth--;
            getSupportFragmentManager().popBackStack();
        }
    }
}
