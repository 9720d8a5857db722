/*
 * Two-tab page that shows a tag read result. The "data" extra is passed into two
 * NFCReadListFragment instances, one for the information tab and one for the network tab, and a
 * ViewPager pages between them under a tab indicator.
 */
package com.jaltalin.linkus.business.nfc;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.nfc.NfcReadResult;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NFCReadPageActivity extends ToolBarActivity {

    public NFCReadPageActivity() {
        super(R.layout.activity_nfc_read_page);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the application
     * context NFCBottomFragment uses.
     */
    public static void start(Context context, NfcReadResult nfcData) {
        Intent intent = new Intent(context, NFCReadPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", nfcData);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.nfc_pbx_detail);
        setDividerLineVisibility(false);
        Integer[] tabArrays = {R.string.nfc_page_information, R.string.nfc_page_network};

        ViewPager viewPager = findViewById(R.id.viewPager);
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        // The indicator is set up before the data check. When the extra is missing, the tabs still
        // show but the pager never gets an adapter.
        BadgeUtils.initIndicator(activity, magicIndicator, Arrays.asList(tabArrays), viewPager::setCurrentItem, viewPager);

        final List<Fragment> fragmentList = new ArrayList<>();

        Intent intent = getIntent();
        NfcReadResult nfcData = CompatUtils.getSerializableExtraCompat(intent, "data", NfcReadResult.class);
        if (nfcData == null) {
            return;
        }
        NFCReadListFragment infoFrag = NFCReadListFragment.newInstance(NFCReadListFragment.TYPE_INFO, nfcData);
        fragmentList.add(infoFrag);

        NFCReadListFragment networkFrag = NFCReadListFragment.newInstance(NFCReadListFragment.TYPE_NETWORK, nfcData);
        fragmentList.add(networkFrag);

        // getCount uses the tab array length, which must stay equal to the fragment list size of
        // 2. Otherwise getItem would go out of range.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tabArrays.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

        });

    }

}
