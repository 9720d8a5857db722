package com.jaltalin.linkus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.ConnectErrorActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import event.ConnectionChangeEvent;
import testing.AppTestBase;

/** A6: the main screen's banner while the connection to the PBX is being re-established, and its error page. */
public class ConnectionBannerTest extends AppTestBase {

    @Test
    public void reconnectingShowsABannerThatOpensTheErrorPageAndGoesOnceConnected() throws Exception {
        Activity welcome = logIn(loginScreen(), "1001", "Alice#2025");
        MainActivity main = (MainActivity) next(welcome);
        RecyclerView tips = main.findViewById(R.id.content_list);

        EventBus.getDefault().postSticky(new ConnectionChangeEvent(1));
        assertTrue(waitFor(() -> tips.getVisibility() == View.VISIBLE && tips.getChildCount() == 1));
        View banner = tips.getChildAt(0);
        assertEquals(main.getString(R.string.connectiontip_reconnect), ((TextView) banner.findViewById(R.id.tv_tip_content)).getText().toString());

        banner.performClick();
        assertEquals(ConnectErrorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        EventBus.getDefault().postSticky(new ConnectionChangeEvent(2));
        assertTrue(waitFor(() -> tips.getVisibility() == View.GONE));
    }
}
