package com.jaltalin.linkus.business.setting.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.model.AccountModel;

import java.util.List;

import app.account.adapter.AccountDeleteAdapter;
import app.account.adapter.AccountListAdapter;
import app.account.adapter.AddAccountAdapter;

/**
 * Multi-type account list. Each row is drawn by the provider registered for the value its
 * AccountModel.getItemType() returns.
 */
public class AccountAdapter extends BaseProviderMultiAdapter<AccountModel> {
    public static int TYPE_ACCOUNT = 0;
    public static int TYPE_ACTION = 2;
    public static int TYPE_SECTION = 0;
    /** The add-account row at the end of the list. */
    public static final int TYPE_ADD = 3;
    /** An account row of the edit list, with its delete button. */
    public static final int TYPE_DELETE = 4;
    /** Item types the account lists give their models (AccountModel.setItemType). */
    public static final int ITEM_TYPE_ADD = TYPE_ADD;
    public static final int ITEM_TYPE_ACCOUNT = TYPE_DELETE;

    public AccountAdapter(@Nullable List<AccountModel> data, BaseActivity activity) {
        super(data);
        // Providers for account rows, the add row and delete rows. A row type with no registered
        // provider cannot be drawn.
        addItemProvider(new AccountListAdapter(activity));
        addItemProvider(new AddAccountAdapter());
        addItemProvider(new AccountDeleteAdapter(activity));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AccountModel> data, int position) {
        return data.get(position).getItemType();
    }
}
