/*
 * Two-tab host for resetting a password, by SN or by IP and ports. Both tab fragments are built
 * once and share this fragment's arguments bundle, which also gets "from" set to true. showTab
 * hides every tab but the chosen one, adding the chosen one to fragment_container the first time
 * it is shown. The starting tab is the IP tab when the passed account uses the "custom" login
 * mode, and the SN tab otherwise.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.model.AccountModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;

public class ResetPassWordTabFragment extends BaseFragment {

    /**
     * List positions match tabTitles: 0 is the SN tab and 1 is the IP and ports tab.
     */
    private List<BaseTabFragment> tabFragments = new ArrayList<>();

    private final int[] tabTitles = {R.string.login_server_sn, R.string.login_forgetpassword_ipandports};

    private AccountModel accountModel;

    public ResetPassWordTabFragment() {
        super(R.layout.fragment_reset_pwd_tab);
    }


    private void addChildFragments() {
        Bundle bundle = getArguments();
        // Puts the flag into this fragment's own arguments, which both children then share;
        // IPAuthPassWordFragment reads "from" to hide its logo. The arguments must not be null.
        bundle.putBoolean("from", true);
        tabFragments = new ArrayList<>();
        BaseTabFragment sn = new SNAuthPassWordFragment();
        sn.setArguments(bundle);
        tabFragments.add(sn);
        BaseTabFragment ip = new IPAuthPassWordFragment();
        ip.setArguments(bundle);
        tabFragments.add(ip);
    }

    /**
     * Switching hides and shows fragments rather than replacing them, so text typed in a tab
     * survives a switch. commitAllowingStateLoss lets the switch commit even after the state has
     * been saved.
     */
    private void showTab(int currentIndex) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int size = tabFragments.size();
        for (int i = 0; i < size; i++) {
            if (i == currentIndex) continue;
            Fragment fragment = tabFragments.get(i);
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = tabFragments.get(currentIndex);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void findView(View view) {
        if (getArguments().containsKey("data")) {
            accountModel = CompatUtils.getSerializableCompat(getArguments(), "data",
                    AccountModel.class);
        }
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        FragmentContainerHelper tabNavigator = new FragmentContainerHelper(magicIndicator);
        // An OvershootInterpolator with tension 2 makes the tab indicator pass its target slightly
        // and settle back.
        tabNavigator.setInterpolator(new OvershootInterpolator(2.f));
        tabNavigator.attachMagicIndicator(magicIndicator);

        // 添加子 fragment
        addChildFragments();
        // 添加标题
        BadgeUtils.setupTabs(getContext(), tabNavigator, magicIndicator, tabTitles, this::showTab);

        // Only the "custom" login mode starts on tab 1. A null account or any other mode starts on
        // tab 0. The indicator is moved without a smooth animation, and the matching child is
        // shown.
        if (accountModel != null && Objects.equals(accountModel.getLoginMode(), "custom")) {
            tabNavigator.handlePageSelected(1, false);
            showTab(1);
        } else {
            tabNavigator.handlePageSelected(0, false);
            showTab(0);
        }
    }
}
