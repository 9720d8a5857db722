/*
 * Error screen that shows either the network-error item or the server-connection item, depending
 * on the "type" extra. It also has a close button and a logout button.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;

import app.login.LogoutManager;

public class ConnectErrorActivity extends ToolBarActivity {

    public ConnectErrorActivity() {
        super(R.layout.activity_connect_error, R.string.nonetworktip_error);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ConnectErrorActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        View netErrorItem = findViewById(R.id.item_network_error);
        View connectErrorItem = findViewById(R.id.item_connect_server_error);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out with a null message and does not close this screen itself.
                LogoutManager.getInstance().logoutWithMessage(null);
            }
        });
        // 0 selects the network error and 1 the connection failure. Any other value, including -1
        // when the extra is missing, keeps the constructor title and the layout's own visibility.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            setActionBarTitle(R.string.nonetworktip_error);
            netErrorItem.setVisibility(View.VISIBLE);
            connectErrorItem.setVisibility(View.GONE);
        } else if (type == 1) {
            setActionBarTitle(R.string.connectiontip_connect_fail);
            connectErrorItem.setVisibility(View.VISIBLE);
            netErrorItem.setVisibility(View.GONE);
        }
    }
}
