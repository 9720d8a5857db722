/*
 * Binds one row of the account list and turns gestures on it into account actions on the hosting
 * activity. A tap switches login to that account, a long press asks to delete it, and the info
 * icon opens its detail screen. The check mark shows on the account AccountManager reports as
 * current, matched on getSnCode() and getExtension() rather than by equals.
 */
package app.account.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.business.setting.account.AccountDetailActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

import app.login.AccountManager;
import app.support.AppManager;

public class AccountListAdapter extends FastClickAdapter<AccountModel> {
    private BaseActivity activity;

    public AccountListAdapter(BaseActivity activity) {
        this.activity = activity;
        // Only the info icon is registered for child clicks; taps elsewhere on the row go to
        // onItemClick and onLongClick.
        addChildClickViewIds(R.id.iv_info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_account;
    }

    /**
     * Like the long-press handler, this requires the activity to be an AccountManagerActivity;
     * false is passed as loginSwitch's second argument.
     */
    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {
        ((AccountManagerActivity) activity).loginSwitch(data, false);
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {
        ((AccountManagerActivity) activity).confirmDelete(data, false);
        // The delete prompt is raised first, then the base class decides whether the long press is
        // consumed.
        return super.onLongClick(holder, view, data, position);
    }

    @Override
    protected void onChildClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {
        if (view.getId() == R.id.iv_info) {
            AccountDetailActivity.start(getContext(), data);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AccountModel data) {
        AvatarImageView imgPhoto = holder.getView(R.id.iv_photo);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvNumber = holder.getView(R.id.tv_number);
        ImageView imgSelect = holder.getView(R.id.iv_select);

        imgPhoto.loadAvatar(AppManager.getAccountPhotoJson(data));
        tvName.setText(data.getUserName());
        tvNumber.setText(getContext().getString(R.string.contacts_ext) + ":" + data.getExtension());
        AccountModel currentAccount = AccountManager.getInstance().getCurrentAccount();
        // Objects.equals treats two nulls as equal, so a null snCode or extension on both sides
        // still counts as a match; with no current account no row is checked.
        boolean isCurrentAccount = currentAccount != null && Objects.equals(data.getSnCode(), currentAccount.getSnCode()) && Objects.equals(data.getExtension(), currentAccount.getExtension());
        imgSelect.setVisibility(isCurrentAccount ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType() {
        return AccountAdapter.TYPE_ACCOUNT;
    }
}
