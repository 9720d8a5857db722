/*
 * Supplies the add-account row of the account list. It binds nothing to the row, and a tap opens
 * SwitchLoginActivity with a null second argument. No child views are registered, so onChildClick
 * stays empty.
 */
package app.account.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.model.AccountModel;

public class AddAccountAdapter extends FastClickAdapter<AccountModel> {
    @Override
    public int getLayoutId() {
        return R.layout.item_account_add;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {
        SwitchLoginActivity.start(getContext(),null);
    }

    /**
     * Nothing is bound: the layout shows as inflated and the AccountModel passed in is ignored.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, AccountModel accountModel) {

    }

    @Override
    public int getItemViewType() {
        return AccountAdapter.TYPE_ADD;
    }

    @Override
    protected void onChildClick(@NonNull BaseViewHolder holder, @NonNull View view, AccountModel data, int position) {

    }
}
