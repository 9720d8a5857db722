/*
 * Binds grouped call-log rows in which each AlphaListItem carries an ArrayList of CallLogModel,
 * and the first record supplies the name, number, time, status and contact shown for the whole
 * group. Tapping the row dials that first number. Tapping the edit icon opens
 * CallLogDetailActivity with the whole list. A long press opens a delete sheet whose chosen action
 * deletes every record in the group on the thread pool. The catalog text's base padding is cached
 * in a view tag, so each rebind halves the original value rather than the already halved one.
 */
package app.directory.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.threadpool.ThreadPoolManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.calllog.CallLogDetailActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import app.login.CallLogManager;
import app.login.CallManager;

import app.blur.ContactListHelper;
import app.blur.CallDialogs;

import app.directory.ExtensionStatusManager;

import app.support.AppEnvironment;
import app.support.AppManager;

public class CallLogItemAdapter extends FastClickAdapter<Object> {
    /**
     * Used to start activities and show sheets; colors and date formatting use the inherited
     * context instead.
     */
    protected Activity activity;

    /**
     * Only gates the long-press delete sheets; the catalog header in convert ignores it, so false
     * turns off deletion but not headers.
     */
    private boolean showCatalog = true;

    public CallLogItemAdapter(Activity activity) {
        this.activity = activity;
        // Registering the edit icon is what routes its taps to convertChildClick instead of
        // convertItemClick.
        addChildClickViewIds(R.id.iv_call_log_edit);
    }

    public CallLogItemAdapter(Activity activity, boolean showCatalog) {
        this(activity);
        this.showCatalog = showCatalog;
    }

    /**
     * The sheet callback ignores which position was chosen, so any action the sheet reports
     * deletes the whole group.
     */
    private void showDeleteDialog(Activity context, final List<CallLogModel> callLogModels) {
        if (showCatalog) {
            CallDialogs.showDeleteSheet(context, position -> {
                deleteCallLogsAsync(callLogModels);
            });
        }
    }

    /**
     * Same as showDeleteDialog, but the sheet also gets the number and name so it can offer
     * dialing next to deletion.
     */
    private void showDeleteDialogWithName(Activity context, String number, String name, final List<CallLogModel> callLogModels) {
        if (showCatalog) {
            CallDialogs.showDialSheetWithDelete(context, number, name, position -> {
                deleteCallLogsAsync(callLogModels);
            });
        }
    }

    /**
     * A null or empty list submits no task. Inside the task, a failure is passed to handleCrash
     * and swallowed, and removeFirstCallTask runs in finally on success and failure alike, pairing
     * with submitCallTask so the pool's call-task queue stays in step.
     */
    private void deleteCallLogsAsync(final List<CallLogModel> callLogModels) {
        if (CollectionUtils.isNotEmpty(callLogModels)) {
            FutureTask<Void> task = new FutureTask<>(() -> {
                try {
                    CallLogManager.getInstance().deleteCallLogs(joinCallLogIds(callLogModels));
                } catch (Exception e) {
                    AppEnvironment.handleCrash(e, "deleteCallLog");
                } finally {
                    ThreadPoolManager.getInstance().removeFirstCallTask();
                }
                return null;
            });
            ThreadPoolManager.getInstance().submitCallTask(task);
        }
    }

    /**
     * Builds a comma-separated id list: ids 3, 7, 9 give ",3,7,9", and replaceFirst strips the
     * leading comma to "3,7,9". An empty list gives an empty string.
     */
    private String joinCallLogIds(final List<CallLogModel> callLogModels) {
        StringBuilder sb = new StringBuilder();
        for (CallLogModel callLogModel : callLogModels) {
            sb.append(",").append(callLogModel.getId());
        }
        return sb.toString().replaceFirst(",", "");
    }

    @Override
    protected void convertChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        if (view.getId() == R.id.iv_call_log_edit) {
            AlphaListItem listItem = (AlphaListItem) data;
            // Unchecked cast; the item data is assumed to be an ArrayList of CallLogModel, as
            // convert also assumes.
            ArrayList<CallLogModel> callLogModels = (ArrayList<CallLogModel>) listItem.getData();

            Intent intent = new Intent(activity, CallLogDetailActivity.class);
            // The ArrayList is passed through the Serializable overload of putExtra under the key
            // "callLog".
            intent.putExtra("callLog", callLogModels);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void convertItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ArrayList<CallLogModel> callLogModels = (ArrayList<CallLogModel>) listItem.getData();
        if (CollectionUtils.isNotEmpty(callLogModels)) {
            // The group is dialed by its first record's number, but with the item's display name
            // rather than the record's.
            String number = callLogModels.get(0).getNumber();
            String name = listItem.getName();
            CallManager.getInstance().dialAudio(activity, number, name);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout layoutCatalog = holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
        // The tag holds the padding read on this view's first bind. Reusing it keeps the result
        // fixed, for example 32 becomes 16 on every bind instead of 16, then 8, then 4.
        Object basePadding = tvCatalog.getTag(R.id.alphalist_catalog_tv);
        if (basePadding == null) {
            basePadding = tvCatalog.getPaddingLeft();
            tvCatalog.setTag(R.id.alphalist_catalog_tv, basePadding);
        }
        tvCatalog.setPadding((Integer) basePadding / 2, 0, 0, 0);

        AvatarImageView ivPhoto = holder.getView(R.id.iv_photo);
        ImageView ivStatus = holder.getView(R.id.iv_status);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvDate = holder.getView(R.id.tv_call_log_datetime);
        TextView tvCount = holder.getView(R.id.tv_call_log_count);
        TextView tvCallLogType = holder.getView(R.id.tv_call_log_type);
        ImageView ivTypeIcon = holder.getView(R.id.iv_type_icon);
        View line = holder.getView(R.id.line_divider);

        AlphaListItem listItem = (AlphaListItem) data;
        ArrayList<CallLogModel> callLogModels = (ArrayList<CallLogModel>) listItem.getData();
        // With a null list nothing below runs, so a recycled view keeps the texts and icons from
        // its previous item.
        if (callLogModels != null) {

            CallLogModel callLogModel = callLogModels.get(0);
            if (listItem.isCatalogHead()) {
                layoutCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(R.string.cdr_history);
            } else {
                layoutCatalog.setVisibility(View.GONE);
            }

            if (listItem.isLastInGroup()) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // An empty name falls back to the number, so unnamed callers still show a label.
            tvName.setText(TextUtils.isEmpty(callLogModel.getName()) ? callLogModel.getNumber() : callLogModel.getName());
            tvDate.setText(DateTimeUtils.formatRelativeDay(context, callLogModel.getDatetimeStr(), callLogModel.getStartTime()));
            // The count appears only for groups of two or more, for example three calls give
            // "(3)". A single call gets a blank space.
            if (callLogModels.size() > 1) {
                tvCount.setText(String.format(Locale.getDefault(), "(%d)", callLogModels.size()));
            } else {
                tvCount.setText(" ");
            }

            // statusStr is dereferenced directly, so it must be non-null. "callout" shows the
            // outgoing icon in gray. Otherwise a boss record shows the boss icon in red. Failing
            // both, there is no icon, with gray for "answer" and red for any other status.
            String statusStr = callLogModel.getStatusStr();
            if (statusStr.equals("callout")) {
                ivTypeIcon.setVisibility(View.VISIBLE);
                ivTypeIcon.setImageResource(R.drawable.ic_callout_cdr);
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                tvCount.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
            } else {
                if (callLogModel.isBoss()) {
                    ivTypeIcon.setVisibility(View.VISIBLE);
                    ivTypeIcon.setImageResource(R.mipmap.icon_boss_cdr);
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                    tvCount.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                } else {
                    ivTypeIcon.setVisibility(View.GONE);
                    if (statusStr.equals("answer")) {
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                        tvCount.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                    } else {
                        tvName.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                        tvCount.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                    }
                }
            }

            int type = callLogModel.getSortModel().getPhoneType();
            Object contactData = callLogModel.getSortModel().getData();
            // Every row loads an avatar, but only extension contacts get a presence icon; other
            // contact data hides it.
            ivPhoto.loadAvatar(AppManager.getPhotoJsonFor(contactData));
            if (contactData instanceof ExtensionModel) {
                ExtensionStatusModel extensionStatusModel = ExtensionStatusManager.getInstance().toStatusModel((ExtensionModel) contactData);
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(extensionStatusModel.getPresenceSrc());
            } else {
                ivStatus.setVisibility(View.GONE);
            }

            // For source type 4 the phone type is itself used as a string resource id. Otherwise
            // -1 means an external number and any other value is mapped to a label resource.
            if (callLogModel.getSortModel().getSourceType() == 4) {
                tvCallLogType.setText(type);
            } else {
                if (type == -1) {
                    tvCallLogType.setText(R.string.cdr_number_external);
                } else {
                    tvCallLogType.setText(ContactListHelper.getContactsLabelResId(type));
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        // The view type distinguishes this adapter from the other row adapters: extensions 0,
        // mobile contacts 1, call logs 2, contacts 4.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_calllog_combine;
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ArrayList<CallLogModel> callLogModels = (ArrayList<CallLogModel>) listItem.getData();
        if (CollectionUtils.isNotEmpty(callLogModels)) {
            String number = callLogModels.get(0).getNumber();
            String name = listItem.getName();
            boolean existCallLog = AppManager.hasCallLogs(number);
            if (existCallLog) {
                showDeleteDialog(activity, callLogModels);
            } else {
                showDeleteDialogWithName(activity, number, name, callLogModels);
            }
        }
        return true;
    }
}
