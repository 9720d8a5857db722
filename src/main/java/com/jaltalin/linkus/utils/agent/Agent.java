/*
 * Bundles an Intent with a request code and a retarget flag so they cross an intent boundary as
 * one Parcelable. All three fields are final, and the parcel constructor reads them back in the
 * order writeToParcel wrote them.
 */
package com.jaltalin.linkus.utils.agent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request carried to AgentActivity under "extra_agent": the intent to start, its request
 * code, and whether its component is to be retargeted to this app's package.
 */
public class Agent implements Parcelable {

    private final Intent intent;
    private final int requestCode;
    private final boolean resetComponent;

    public Agent(Intent intent, int requestCode, boolean resetComponent) {
        this.intent = intent;
        this.requestCode = requestCode;
        this.resetComponent = resetComponent;
    }

    /**
     * Reads must mirror writeToParcel: the intent, then the int, then one byte. Reordering either
     * side shifts every later value.
     */
    protected Agent(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader());
        requestCode = in.readInt();
        resetComponent = in.readByte() != 0;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean shouldResetComponent() {
        return resetComponent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
        dest.writeInt(requestCode);
        // The boolean travels as a byte, 1 for true and 0 for false, which matches the != 0 test
        // on read.
        dest.writeByte((byte) (resetComponent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; Android looks this static field up by name to rebuild
     * Agent instances.
     */
    public static final Creator<Agent> CREATOR = new Creator<Agent>() {
        @Override
        public Agent createFromParcel(Parcel in) {
            return new Agent(in);
        }

        @Override
        public Agent[] newArray(int size) {
            return new Agent[size];
        }
    };
}
