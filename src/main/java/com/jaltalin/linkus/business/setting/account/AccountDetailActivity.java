/*
 * Shows a read-only summary of one saved account, passed by start() in the "data" extra. User name
 * and extension are always filled. An account in "lcs" login mode then gets its SN row; any other
 * mode gets the server and public IP rows, each only when its value is present.
 */
package com.jaltalin.linkus.business.setting.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.model.AccountModel;

import java.util.Objects;

public class AccountDetailActivity extends ToolBarActivity {
    public static void start(Context context, AccountModel data) {
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    public AccountDetailActivity() {
        super(R.layout.activity_account_detail, R.string.login_accountmanagement_accountinformation);
    }

    @Override
    public void findView() {
        TextView tvUsername = findViewById(R.id.tv_username);
        TextView tvExtension = findViewById(R.id.tv_extension);
        LinearLayout llServerAddress = findViewById(R.id.ll_server_address);
        TextView tvServerAddress = findViewById(R.id.tv_server_address);
        LinearLayout llPublicIp = findViewById(R.id.ll_public_ip);
        TextView tvPublicIp = findViewById(R.id.tv_public_ip);
        LinearLayout llSn = findViewById(R.id.ll_sn);
        TextView tvSn = findViewById(R.id.tv_sn);

        // Reads the AccountModel that start() put in the intent under "data".
        AccountModel account = CompatUtils.getSerializableExtraCompat(getIntent(), "data", AccountModel.class);
        tvUsername.setText(account.getUserName());
        tvExtension.setText(account.getExtension());

        // In "lcs" mode the SN row shows the pbxidentify value, and the two IP rows keep the
        // visibility the layout gives them.
        if (Objects.equals(account.getLoginMode(), "lcs")) {
            llSn.setVisibility(View.VISIBLE);

            tvSn.setText(account.getPbxidentify());
        } else {
            llSn.setVisibility(View.GONE);

            // Each IP row is made visible only for a non-empty value; an empty value leaves that
            // row at its layout visibility.
            if (!TextUtils.isEmpty(account.getLocalIP())) {
                llServerAddress.setVisibility(View.VISIBLE);
                tvServerAddress.setText(account.getLocalIP());
            }
            if (!TextUtils.isEmpty(account.getPublicIP())) {
                llPublicIp.setVisibility(View.VISIBLE);
                tvPublicIp.setText(account.getPublicIP());
            }
        }
    }
}
