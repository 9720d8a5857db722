/*
 * Hosts the favorite extensions list in a toolbar activity. findView places a FavoriteFragment in
 * the container and sends its row child clicks to the extension detail screen. The search bar
 * opens extension search.
 */
package com.jaltalin.linkus.business.main.directory.ext.favorite;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

public class FavoriteActivity extends ToolBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        context.startActivity(intent);
    }

    public FavoriteActivity() {
        super(R.layout.activity_favorite);
    }

    @Override
    public void findView() {
        FavoriteFragment favoriteFragment = new FavoriteFragment();
        favoriteFragment.setContainerId(R.id.fl_container);
        switchContent(favoriteFragment);
        // This is set after switchContent. FavoriteFragment only attaches the listener to its
        // adapter, in setupListeners, when it is non-null.
        favoriteFragment.setSelectionListener(((adapter, view, position) -> openExtensionDetail(adapter, view, position)));

        findViewById(R.id.ll_search_tv).setOnClickListener(view -> {
            ExtSearchFragment.launch(activity);
        });

    }
    /**
     * Each row is an AlphaListItem that wraps its model, and the cast expects an ExtensionModel. A
     * null model is skipped, so no detail screen opens for it.
     */
    private void openExtensionDetail(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);
        ExtensionModel extension = (ExtensionModel) alphaListItem.getModel();
        if (extension != null) {
            ExtensionDetailFragment.open(activity, extension);
        }
    }
}
