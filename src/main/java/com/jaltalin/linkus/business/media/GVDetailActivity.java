/*
 * A screen listing who has and has not read a GV item. start puts the list and the name into the
 * intent; findView reads them back, shows the name and how many entries are read, and hands the
 * list to GVDetailAdapter.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.GVReadStatusModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GVDetailActivity extends ToolBarActivity {

    public GVDetailActivity() {
        super(R.layout.activity_g_v_detail, R.string.conference_detail);
    }

    public static void start(Context context, String gvName, List<GVReadStatusModel> data) {
        Intent intent = new Intent(context, GVDetailActivity.class);
        // The cast needs a Serializable list such as ArrayList; another List type would fail here
        // with a ClassCastException.
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("name", gvName);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        TextView tvName = findViewById(R.id.tv_gv_name);
        TextView tvCount = findViewById(R.id.tv_gv_count);
        VerticalRecyclerView vrList = findViewById(R.id.vr_details);
        // The list is read back as a raw ArrayList, because the generic element type cannot be
        // checked at runtime.
        List<GVReadStatusModel> data = CompatUtils.getSerializableExtraCompat(getIntent(), "data", ArrayList.class);

        tvName.setText(getIntent().getStringExtra("name"));
        tvCount.setText(getString(R.string.voicemail_gv_detail_read, countRead(data)));
        vrList.setAdapter(new GVDetailAdapter(data));
    }

    /**
     * Counts the entries whose isRead is true and returns 0 for a null or empty list; for example,
     * three entries with two read give 2.
     */
    public int countRead(List<GVReadStatusModel> data) {
        int count = 0;
        if (CollectionUtils.isNotEmpty(data)) {
            for (GVReadStatusModel model : data) {
                if (model.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }
}
