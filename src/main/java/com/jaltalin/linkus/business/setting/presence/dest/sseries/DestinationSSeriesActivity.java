/*
 * Edits one transfer destination of a PresenceModel passed in the intent, where type 0, 1 or any
 * other value picks the A, N or B group of transfer fields. refreshList builds one item per
 * presence name, filling in the number held for that kind of destination and checking the item
 * whose name equals the group's transferto value. Choosing hangup or voicemail sets that value and
 * saves at once through PresenceManager in the background, while other kinds open a detail or
 * number screen whose OK result replaces data and redraws the list. originalData holds the last
 * saved state, so a failed save rolls data back to it, and pressing back returns data as
 * RESULT_OK.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationNumberActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.ArrayList;
import java.util.List;

import list.adapter.DestinationItem;
import app.directory.ExtensionManager;
import app.login.PresenceManager;

public class DestinationSSeriesActivity extends ToolBarActivity {

    private PresenceModel data;
    private DestinationAdapter adapter;
    private List<DestinationItem> items;
    private int type;
    /**
     * Snapshot of the last saved state, used to undo local edits when a save fails.
     */
    private PresenceModel originalData;
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Gives -1 when the value is not a presence name, so no item is checked.
     */
    private int indexOfTransferTo(String transferto) {
        return PresenceManager.getInstance().getNameList().indexOf(transferto);
    }

    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultReturned);
    }

    private void onResultReturned(ActivityResult result) {
        if (result.getResultCode()== Activity.RESULT_OK){
            // The called screen returns its edited model in the "data" extra; it replaces the
            // local model but is not saved here.
            data = CompatUtils.getSerializableExtraCompat(result.getData(), "data", PresenceModel.class);
            refreshList();
        }
    }

    public DestinationSSeriesActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_destination);
    }

    private void onItemClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Items and the presence name list share indices, so position also selects the "from" name
        // below.
        DestinationItem item = items.get(position);
        switch (item.getName()) {
            case "hangup":
            case "voicemail":
                // Only the transferto field of the active group changes; the list is redrawn
                // before the save so the check moves at once.
                switch (type) {
                    case 0:
                        data.setAtransferto(item.getName());
                        break;
                    case 1:
                        data.setNtransferto(item.getName());
                        break;
                    default:
                        data.setBtransferto(item.getName());
                        break;
                }
                refreshList();
                saveData();
                break;
            case "extension":
            case "ivr":
            case "ringgroup":
            case "queue":
                // The current number of the clicked kind goes along so the detail screen can check
                // it.
                Intent intent = new Intent(activity, DestinationDetailSSeriesActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("type", type);
                intent.putExtra("number", item.getNumber());
                intent.putExtra("from", PresenceManager.getInstance().getNameList().get(position));
                resultLauncher.launch(intent);
                break;
            case "usersmobile":
            case "customnumber":
                Intent numberIntent = new Intent(activity, DestinationNumberActivity.class);
                numberIntent.putExtra("data", data);
                numberIntent.putExtra("type", type);
                numberIntent.putExtra("from", PresenceManager.getInstance().getNameList().get(position));
                resultLauncher.launch(numberIntent);
                break;
            default:
                break;
        }


    }

    private void saveData() {
        // Without a network the local change stays shown but is not saved or rolled back.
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
                return PresenceManager.getInstance().savePresence(data);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                closeProgressDialog();
                // 0 means saved, so the snapshot advances; 123 shows its own tip; every non-zero
                // code restores the snapshot and redraws.
                if (integer == 0) {
                    showToast(R.string.public_succeed);
                    originalData = (PresenceModel) CollectionUtils.deepCopy(data);
                } else if (integer == 123) {
                    showToast(R.string.presence_tip_ring_first);
                    data = (PresenceModel) CollectionUtils.deepCopy(originalData);
                    refreshList();
                } else {
                    showToast(R.string.public_failed);
                    data = (PresenceModel) CollectionUtils.deepCopy(originalData);
                    refreshList();
                }
            }
        }.executeParallel();
    }

    private void refreshList() {
        // A new list is built on every refresh and handed to the adapter.
        items = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        String transferTo;
        String tranExt;
        String tranRG;
        String tranQueue;
        String tranIVR;
        String tranPre;
        String tranNO;

        // Reads the seven transfer fields of one group; a missing prefix becomes "" so it adds
        // nothing when joined.
        switch (type) {
            case 0:
                transferTo = data.getAtransferto();
                tranExt = data.getAtransferext();
                tranRG = data.getAtransferringgroup();
                tranQueue = data.getAtransferqueue();
                tranIVR = data.getAtransferivr();
                tranNO = data.getAtransfernum();
                tranPre = "";
                if (!TextUtils.isEmpty(data.getAtransferprefix())) {
                    tranPre = data.getAtransferprefix();
                }
                break;
            case 1:
                transferTo = data.getNtransferto();
                tranExt = data.getNtransferext();
                tranRG = data.getNtransferringgroup();
                tranQueue = data.getNtransferqueue();
                tranIVR = data.getNtransferivr();
                tranNO = data.getNtransfernum();
                tranPre = "";
                if (!TextUtils.isEmpty(data.getNtransferprefix())) {
                    tranPre = data.getNtransferprefix();
                }
                break;
            default:
                transferTo = data.getBtransferto();
                tranExt = data.getBtransferext();
                tranRG = data.getBtransferringgroup();
                tranQueue = data.getBtransferqueue();
                tranIVR = data.getBtransferivr();
                tranNO = data.getBtransfernum();
                tranPre = "";
                if (!TextUtils.isEmpty(data.getBtransferprefix())) {
                    tranPre = data.getBtransferprefix();
                }
                break;
        }
        // one number per destination, by index of the presence name list
        numbers.add("");
        numbers.add(tranExt);
        numbers.add(tranRG);
        numbers.add(tranQueue);
        numbers.add(tranIVR);

        ExtensionModel logExtension = ExtensionManager.getInstance().getLoginExtension();
        // Mobile entry: prefix plus the login extension's mobile, e.g. prefix "9" and mobile
        // "5551234" give "95551234", and no mobile gives just "9".
        numbers.add(tranPre + (logExtension != null && !TextUtils.isEmpty(logExtension.getMobile()) ? logExtension.getMobile() : ""));

        // Custom number entry: prefix "9" and number "300" give "9300", but an empty number gives
        // "" even when a prefix is set.
        numbers.add(!TextUtils.isEmpty(tranNO) ? tranPre + tranNO : "");
        numbers.add("");
        int transferIndex = indexOfTransferTo(transferTo);
        int presenceSize = PresenceManager.getInstance().getNameList().size();
        for (int i = 0; i < presenceSize; i++) {
            // The id list runs parallel to the name list; this local type shadows the field.
            int type = PresenceManager.getInstance().getIdList().get(i);
            String name = PresenceManager.getInstance().getNameList().get(i);
            DestinationItem item = new DestinationItem(type, name, numbers.get(i), i == transferIndex);
            items.add(item);
        }
        adapter.setList(items);
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    @Override
    public void findView() {
        RecyclerView rv = findViewById(R.id.rv);
        // The model must be in the intent; the snapshot is taken before any edit.
        data = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PresenceModel.class);
        originalData = (PresenceModel) CollectionUtils.deepCopy(data);
        // A missing type defaults to 1, the N group.
        type = getIntent().getIntExtra("type", 1);
        adapter = new DestinationAdapter(items);
        rv.setAdapter(adapter);
        refreshList();
        registerResultLauncher();
        setListener();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the current model, even if nothing changed.
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
