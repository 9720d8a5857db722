/*
 * Lists the outbound prefix routes from RouteManager, opens the detail screen to add a route (no
 * bundle) or edit one (the tapped RouteModel under "prefix"), and deletes a route through a
 * long-press menu. routes is reloaded from RouteManager and handed to the adapter in findView, in
 * onResume and after each delete, so the list follows edits made on the detail screen.
 */
package com.jaltalin.linkus.business.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.RouteModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bugreport.RoutePrefixItemHolder;

import kale.adapter.item.AdapterItem;

import kale.adapter.CommonAdapter;

import app.login.RouteManager;

public class SettingPrefixActivity extends ToolBarActivity {

    private ListView listView;
    private List<RouteModel> routes = new ArrayList<RouteModel>();
    private CommonAdapter routeAdapter;

    public SettingPrefixActivity() {
        super(R.layout.activity_setting_prefix, R.string.setting_outbound_prefix);
    }

    /**
     * Replaces routes with a fresh query and hands it to the adapter; callers call
     * notifyDataSetChanged themselves.
     */
    private void loadRoutes() {
        routes = RouteManager.getInstance().queryRoutes(true);
        routeAdapter.setData(routes);
    }

    private void onAddClick(View view) {
        SettingPrefixDetailFragment.launch(activity, null);
    }

    private void showDeleteDialog(final int position) {
        final String[] strings = new String[]{
                getString(R.string.public_delete)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns on an empty list; position comes from the long-pressed row, so it
                // indexes the same routes list the adapter shows.
                if (!CollectionUtils.isNotEmpty(routes)) {
                    return;
                }
                RouteManager.getInstance().deleteRoute(activity, routes.get(position).getId());
                loadRoutes();
                routeAdapter.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    @Override
    public void findView() {
        listView = (ListView) findViewById(R.id.prefix_listview);

        setRightIv(R.drawable.ic_toolbar_add, this::onAddClick);

        // One view type; every row is drawn by RoutePrefixItemHolder.
        routeAdapter = new CommonAdapter<RouteModel>(routes, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new RoutePrefixItemHolder();//返回适配器填充的视图（包含布局和控件数据）
            }
        };

        loadRoutes();
        listView.setAdapter(routeAdapter);
        setListener();
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadRoutes();
        routeAdapter.notifyDataSetChanged();
    }

    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if(!CollectionUtils.isNotEmpty(routes)){
                    return;
                }
                Bundle bundle = new Bundle();
                // Passes the tapped route itself, cast to Serializable, for the detail screen to
                // edit.
                bundle.putSerializable("prefix",  (Serializable) routes.get(position));
                SettingPrefixDetailFragment.launch(activity, bundle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

}
