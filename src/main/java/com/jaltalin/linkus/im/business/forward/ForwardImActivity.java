/*
 * Activity that lets the user pick a forward target and returns it to the caller. It opens on the
 * recent-contacts fragment; tapping that fragment's search bar stacks a search fragment on top and
 * hides the contacts fragment. A tap in either list goes through itemClick. itemClick refuses
 * extensions without an IM id; otherwise it returns the picked AlphaListItem as the "data" extra
 * with RESULT_OK. backStackCount counts the fragments this activity has added. Back therefore pops
 * the search fragment first, and closes the activity when only the contact list is left.
 */
package com.jaltalin.linkus.im.business.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

public class ForwardImActivity extends ToolBarActivity {
    private FragmentManager fragmentManager = null; // fragment管理器
    private ForwardContactFragment forwardContactFragment;
    private ForwardSearchFragment forwardSearchFragment;
    /**
     * Counts fragment transactions added by this activity; Back handling and the onResume reload
     * both depend on it.
     */
    private int backStackCount = 0;

    /**
     * The context is cast to Activity so the result can come back to it; a non-Activity context
     * throws ClassCastException.
     */
    public static void startActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ForwardImActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public ForwardImActivity() {
        super(R.layout.activity_im_forward, R.string.im_contact_select);
    }

    @Override
    public void findView() {
        fragmentManager = getSupportFragmentManager();
        jumpForwardContactFragment();
    }

    /**
     * 显示最近联系人
     */
    private void jumpForwardContactFragment() {

        // The search-bar callback opens the search fragment. That fragment's transaction hides
        // forwardContactFragment, so this method must run first.
        forwardContactFragment = new ForwardContactFragment(v -> jumpForwardSearchFragment());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_layout, forwardContactFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // The listener is set right after commit, which runs asynchronously. The fragment's view
        // is therefore not built yet, and findView will pass this listener to the adapter.
        forwardContactFragment.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                itemClick(item);
            }
        });
        // After this call the count is 1, meaning the contact list is the only fragment.
        backStackCount++;
    }

    /**
     * 显示搜索
     */
    private void jumpForwardSearchFragment() {

        forwardSearchFragment = new ForwardSearchFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_layout, forwardSearchFragment);
        transaction.addToBackStack(null);
        // Hiding keeps the contacts fragment alive. Popping this transaction reverses the hide,
        // which triggers onHiddenChanged(false) and reloads recent contacts.
        transaction.hide(forwardContactFragment);
        transaction.commit();
        forwardSearchFragment.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                itemClick(item);
            }
        });
        backStackCount++;
    }

    private void itemClick(AlphaListItem item) {
        // 分机没有IM账号时不支持聊天
        if (item.getItemType() == 0) {
            ExtensionModel extensionModel = ((ExtensionModel) item.getData());
            if (TextUtils.isEmpty(extensionModel.getImId())) {
                showToast(R.string.im_chat_support);
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("data", item);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // Example: with the contacts and search fragments open the count is 2, so Back pops the
        // search fragment and the count drops to 1. The next Back finishes the activity instead of
        // popping the last fragment, which would leave the screen empty.
        if (backStackCount > 1) {
            fragmentManager.popBackStack();
            backStackCount--;
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recent contacts are refreshed on return only when the contact list is the visible top
        // fragment, not while the search fragment covers it.
        if (backStackCount == 1 && forwardContactFragment != null && !forwardContactFragment.isHidden()) {
            forwardContactFragment.initData();
        }
    }
}
