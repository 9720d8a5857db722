/*
 * Searches phone contacts so the user can choose one to receive a number. findView creates a
 * MobileContactDirectory, registers this activity as its filter listener and initialises it before
 * the search bar is wired. Each text change then runs a search, whose result arrives in
 * filterComplete and replaces the adapter's list. The number from the "number" extra goes to the
 * row provider of MobileSearchAdapter, and, like AddToMobileActivity, the page closes when the
 * contacts-saved action string arrives on EventBus.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;

import app.blur.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class MobileSearchActivity extends ToolBarActivity implements FilterCompleteListener {

    private String number;
    private MobileSearchAdapter searchAdapter;
    /**
     * Trimmed text of the last search; an empty keyword keeps the data view instead of the
     * not-found page.
     */
    private CharSequence keyword;
    private MobileContactDirectory searchHelper;

    public MobileSearchActivity() {
        super(R.layout.activity_common_recyclerview);
    }

    private void updateEmptyState() {
        // The not-found page appears only when nothing matched a non-empty keyword. Touching it
        // closes the keypad, and returning false leaves the touch unconsumed.
        if (searchAdapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            stateView.showEmpty().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeKeypad();
                    return false;
                }
            });
        } else {
            showDataView();
        }
    }

    private void setListener() {
        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input searches with an empty key.
                String key = s.toString().trim();
                keyword = key;
                searchHelper.doSearchOperation(key,1);
            }
        });

    }

    /**
     * 启动搜索界面
     */
    public static void start(Context context, String number) {
        Intent intent = new Intent(context, MobileSearchActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    public void filterComplete(SearchResult result) {
        // This cast requires getMatches to return an ArrayList.
        ArrayList<AlphaListItem> list = (ArrayList<AlphaListItem>) result.getMatches();
        searchAdapter.setFilteredList(list,searchHelper);
        searchAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void findView() {
        searchHelper = new MobileContactDirectory();
        searchHelper.setOnFilterCompleteListener(this);
        searchHelper.initData();
        RecyclerView rv = findViewById(R.id.rv);
        Intent intent = getIntent();
        if (null != intent) {
            number = intent.getStringExtra("number");
        }
        searchAdapter = new MobileSearchAdapter(number);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        stateView = StateView.inject(rv);

        setEmptyStateViewResId(R.drawable.default_page_not_found,R.string.public_search_result);
        rv.setAdapter(searchAdapter);
        setListener();


        // The isRegistered check avoids registering twice, which EventBus rejects; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        if ("保存Contacts成功".equals(action)) {
            Logger.debug("MobileSearchActivity接收到通知结束页面:" + action);
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
