/*
 * Launches an Intent carried in an Agent parcelable with startActivityForResult. When a result
 * arrives, it posts the result on the default EventBus as an ActivityResultEvent and then closes
 * itself. It finishes at once when there is no intent or agent to launch.
 */
package com.jaltalin.linkus.utils.agent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jaltalin.linkus.libs.utils.CompatUtils;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;

/**
 * Agent's middleware processing return type result
 */

public class AgentActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The event is posted before finish, so subscribers get the request code, result code and
        // data while this activity is still alive.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These early exits finish without posting any event, so a caller waiting on the EventBus
        // gets no result.
        if (getIntent() == null) {
            finish();
            return;
        }

        Agent agent = CompatUtils.getParcelableExtraCompat(getIntent(), "extra_agent", Agent.class);
        if (agent == null || agent.getIntent() == null) {
            finish();
            return;
        }

        Intent intent = agent.getIntent();

        // retarget the component to this app's package, keeping the class name
        if (agent.shouldResetComponent()) {
            // When shouldResetComponent is true, the agent's intent must already have a component.
            // Otherwise getComponent returns null and this line throws.
            intent.setComponent(new ComponentName(this, intent.getComponent().getClassName()));
        }

        // The agent's request code comes back unchanged in onActivityResult, where subscribers can
        // use it to match the result to their request.
        startActivityForResult(intent, agent.getRequestCode());
    }
}
