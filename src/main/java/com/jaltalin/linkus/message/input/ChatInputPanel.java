package com.jaltalin.linkus.message.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.MsgsVo;

import java.util.List;

import app.chat.action.BaseAction2;
import chat.ChatHost;

/**
 * The input bar of a PBX chat screen: a text box with a send button, and a "more" button that
 * opens the pages of actions (album, camera, call, file) in place of the keyboard. Results of the
 * screens an action starts come back through onActivityResult to that action.
 */
public class ChatInputPanel {
    private ChatHost host;
    private final List<BaseAction2> actions;
    private final View inputBar;
    private final EditText messageEdit;
    private final TextView sendButton;
    private final ImageView moreButton;
    private final ViewPager actionsPager;
    private boolean expanded;

    public ChatInputPanel(ChatHost host, View rootView, List<BaseAction2> actions, String draft) {
        this.host = host;
        this.actions = actions;
        inputBar = rootView.findViewById(R.id.ll_message_input);
        messageEdit = rootView.findViewById(R.id.et_message_input);
        sendButton = rootView.findViewById(R.id.tv_message_send);
        moreButton = rootView.findViewById(R.id.iv_message_more);
        actionsPager = rootView.findViewById(R.id.vp_message_actions);

        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setRequestCodeBase(i);
            actions.get(i).setHost(host);
        }
        actionsPager.setAdapter(new ActionsPagerAdapter(actionsPager, actions));
        actionsPager.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(draft)) {
            messageEdit.setText(draft);
            messageEdit.setSelection(draft.length());
        }
        messageEdit.setOnClickListener(v -> setExpanded(false));
        sendButton.setOnClickListener(v -> onSendClick());
        moreButton.setOnClickListener(v -> setExpanded(!expanded));
    }

    private void onSendClick() {
        String text = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        MsgsVo msg = new MsgsVo();
        msg.setMsg_body(text);
        if (host.sender.sendMessage(msg)) {
            messageEdit.setText("");
        }
    }

    /** Points the panel and its actions at another conversation of the same screen. */
    public void setHost(ChatHost host) {
        this.host = host;
        for (BaseAction2 action : actions) {
            action.setHost(host);
        }
    }

    /** Opens (hiding the keyboard) or closes the action pages. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        actionsPager.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            InputMethodManager imm = (InputMethodManager) messageEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
            }
            host.inputPanel.onInputPanelExpand();
        }
    }

    /** The action pages take the keyboard's height, so opening them does not move the list. */
    public void setKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams params = actionsPager.getLayoutParams();
            params.height = keyboardHeight;
            actionsPager.setLayoutParams(params);
        }
    }

    /** Typing, sending and the actions are allowed or not (a conversation not yet picked up). */
    public void setInputEnabled(boolean enabled) {
        messageEdit.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        moreButton.setEnabled(enabled);
        if (!enabled) {
            setExpanded(false);
        }
    }

    /** Shows the input bar, or hides it (a conversation that is dealt with). */
    public void setInputAvailable(boolean available) {
        inputBar.setVisibility(available ? View.VISIBLE : View.GONE);
        if (!available) {
            setExpanded(false);
        }
    }

    /** Hands a result to the action whose request code it carries. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
