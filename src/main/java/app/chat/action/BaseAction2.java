/*
 * Base for chat input actions that each carry an icon and label resource, react to a click and may
 * receive activity results. A host must be attached with setHost before getActivity, getHost,
 * sendMessage or the progress methods are used, because they all read it. Subclasses build request
 * codes with generateRequestCode and send finished messages through the host's sender.
 */
package app.chat.action;

import android.app.Activity;
import android.content.Intent;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.message.vo.MsgsVo;

import java.io.Serializable;

import chat.ChatHost;

/**
 * Base class for chat extension actions; each subclass implements its own click and result handling.
 */
public abstract class BaseAction2 implements Serializable {

    private int iconResId;

    private int nameResId;

    /**
     * Transient, so after deserialization the host is null and the request code base is 0 until
     * setHost and setRequestCodeBase run again.
     */
    private transient ChatHost host;

    private transient int requestCodeBase;

    protected BaseAction2(int iconResId, int nameResId) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
    }

    /**
     * Packs the base into the upper bits and the action's own code into the low 8 bits; for
     * example, with base 0 and code 4 the result is (1 << 8) + 4 = 260. Negative codes or codes
     * above 255 are rejected.
     */
    protected int generateRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((requestCodeBase + 1) << 8) + (requestCode & 0xff);
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Activity getActivity() {
        return host.activity;
    }

    public ChatHost getHost() {
        return host;
    }

    public void setHost(ChatHost host) {
        this.host = host;
    }

    public void setRequestCodeBase(int requestCodeBase) {
        this.requestCodeBase = requestCodeBase;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    protected void sendMessage(MsgsVo msgsVo) {
        host.sender.sendMessage(msgsVo);
    }

    /**
     * The instanceof test already rules out null, so the dialog is shown only when the activity is
     * a BaseActivity; otherwise nothing happens.
     */
    public void showProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void hideProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
    }
}
