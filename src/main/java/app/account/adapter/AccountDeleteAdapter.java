/*
 * Binds one account row in the account delete list: avatar, user name, extension and a check mark.
 * Taps on the row's delete icon go to the hosting activity. The check mark follows the account
 * AccountManager holds as saved, compared with equals. The divider is hidden on the row flagged
 * last.
 */
package app.account.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.login.AccountManager;
import app.support.AppManager;

public class AccountDeleteAdapter extends FastClickAdapter<AccountModel> {
    private BaseActivity activity;

    public AccountDeleteAdapter(BaseActivity activity) {
        this.activity = activity;
        // Registers the delete icon for child-click dispatch; without it onChildClick would not
        // fire for taps on the icon.
        addChildClickViewIds(R.id.iv_delete);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_account_delete;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {

    }

    @Override
    protected void onChildClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {
        // The activity given to the constructor must be an AccountManagerActivity, or this cast
        // throws ClassCastException; true is passed as confirmDelete's second argument, whereas
        // the normal list's long press passes false.
        if (view.getId() == R.id.iv_delete) {
            ((AccountManagerActivity) activity).confirmDelete(data, true);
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
        // INVISIBLE keeps the icon's layout space on unselected rows, whereas the normal account
        // list uses GONE.
        imgSelect.setVisibility(data.equals(AccountManager.getInstance().getSavedAccount()) ? View.VISIBLE : View.INVISIBLE);
        holder.setGone(R.id.line_divider, data.isLast());
    }

    @Override
    public int getItemViewType() {
        return AccountAdapter.TYPE_DELETE;
    }
}
