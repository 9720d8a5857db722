/*
 * Shows a fixed list of six presence statuses, marks the one whose type came in the "data" extra,
 * and returns the tapped status to the caller. The list is built here and handed to
 * PresenceTempSelectAdapter together with the incoming type, and the adapter draws the check mark.
 * A tap looks up the item by position in the same list, puts it in a result intent under "data"
 * with RESULT_OK, and closes the screen.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import java.util.ArrayList;

public class PresenceTempSelectActivity extends ToolBarActivity {

    private VerticalRecyclerView recyclerView;

    public PresenceTempSelectActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_presence);
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.rv);
        // This is null when the caller sent no extra, and then no row gets a check mark.
        String selectedType = getIntent().getStringExtra("data");

        ArrayList<PresenceStatusItem> data = new ArrayList<>();
        data.add(new PresenceStatusItem(R.string.presence_available, R.drawable.status_available, "available"));
        data.add(new PresenceStatusItem(R.string.presence_away, R.drawable.status_away, "away"));
        data.add(new PresenceStatusItem(R.string.presence_dnd, R.drawable.status_dnd, "do_not_disturb"));
        data.add(new PresenceStatusItem(R.string.presence_lunch_break, R.drawable.status_lunch_break, "launch"));
        data.add(new PresenceStatusItem(R.string.presence_business_trip, R.drawable.status_on_trip, "business_trip"));
        // The trailing true flags this as the final row, so the adapter hides its divider.
        data.add(new PresenceStatusItem(R.string.settings_presence_off_work, R.drawable.status_off_work, "off_work", true));

        PresenceTempSelectAdapter adapter = new PresenceTempSelectAdapter(data, selectedType);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter2, view, position) -> {
            // The position indexes the same list the adapter was given, so it picks the row that
            // was tapped.
            PresenceStatusItem item = data.get(position);
            Intent intent = new Intent();
            intent.putExtra("data", item);
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
