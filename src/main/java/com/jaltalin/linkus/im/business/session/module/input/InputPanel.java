/*
 * Wires one chat screen's input views to its session. The constructor gives each action its index
 * and the container, fills in the draft, and hooks up send, "more" and focus. reload can swap the
 * container, and every later send, action result and keyboard call reads the current one. The text
 * box and the action panel are kept apart: focusing the box hides the panel, and opening the panel
 * hides the keyboard. Action results come back through onActivityResult, routed by the index
 * packed into the request code.
 */
package com.jaltalin.linkus.im.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.daren.ring.R;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.ait.AitManager;
import com.jaltalin.linkus.im.business.ait.AitTextChangeListener;
import com.jaltalin.linkus.im.business.session.actions.BaseAction;
import com.jaltalin.linkus.im.business.session.module.Container;
import com.jaltalin.linkus.message.input.ActionsPagerAdapter;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import app.chat.action.BaseAction2;

/**
 * The input of a chat screen: the text box (holding the draft it is given), the send button, and the "more" button
 * that opens the pager of actions. Sending builds a text message and hands it to the screen's proxy.
 */
public class InputPanel implements AitTextChangeListener {
    /**
     * Not final: reload replaces it, and the listeners below read it when they run.
     */
    private Container container;
    private final View view;
    private final List<BaseAction> actions;
    private SessionCustomization customization;
    private final EditText messageEditText;
    private final View sendMessageButton;
    private final View moreFunctionButton;
    private final View actionPanelLayout;
    /**
     * Becomes true once the action pager has been built; the pager is built on the first open
     * only.
     */
    private boolean actionPanelInit;
    private boolean robotMode;
    private int keyboardHeight;

    public InputPanel(Container container, View view, List<BaseAction> actions, String draft) {
        this.container = container;
        this.view = view;
        this.actions = actions;
        messageEditText = view.findViewById(R.id.editTextMessage);
        sendMessageButton = view.findViewById(R.id.buttonSendMessage);
        moreFunctionButton = view.findViewById(R.id.buttonMoreFuntionInText);
        actionPanelLayout = view.findViewById(R.id.actionsLayout);
        // Runs before any listener is set, so each action has its index and container before it
        // can be tapped.
        initActions();
        messageEditText.setText(draft);
        if (draft != null) {
            // Puts the cursor at the end of the draft; a null draft leaves the box empty.
            messageEditText.setSelection(draft.length());
        }
        sendMessageButton.setOnClickListener(v -> onTextMessageSendButtonPressed());
        moreFunctionButton.setOnClickListener(v -> toggleActionPanelLayout());
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Gaining focus closes the action panel so the panel and the keyboard are not open
                // together.
                hideActionPanelLayout();
                this.container.proxy.onInputPanelExpand();
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces leaves the send button disabled.
                sendMessageButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        // The draft was set before the watcher was added, so the button's first state is set here
        // by hand.
        sendMessageButton.setEnabled(!TextUtils.isEmpty(messageEditText.getText().toString().trim()));
    }

    private void initActions() {
        for (int i = 0; i < actions.size(); i++) {
            // Index i becomes i + 1 in the request code; for example, index 0 with code 1 gives
            // 257, so a code below 256 never looks like an action's.
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(container);
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    /** Takes another session (the screen was opened again with a new intent). */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        this.customization = customization;
        // The same action objects are pointed at the new session, and their indexes stay the same.
        initActions();
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void addAitTextWatcher(AitManager aitManager) {
        messageEditText.addTextChangedListener(aitManager);
    }

    /** In robot mode (chatting with a robot) the actions are hidden: only text goes to a robot. */
    public void switchRobotMode(boolean isRobot) {
        robotMode = isRobot;
        // toggleActionPanelLayout is called only from this button, so hiding it keeps the panel
        // from being opened.
        moreFunctionButton.setVisibility(isRobot ? View.GONE : View.VISIBLE);
        if (isRobot) {
            hideActionPanelLayout();
        }
    }

    /** Hides the keyboard and the action panel; true when something was open. */
    public boolean collapse(boolean immediately) {
        // Only the action panel counts toward the result: a keyboard that was up on its own gives
        // false.
        boolean open = actionPanelLayout != null && actionPanelLayout.getVisibility() == View.VISIBLE;
        hideActionPanelLayout();
        hideInputMethod();
        return open;
    }

    /** Audio recording is not offered here, so the panel never records. */
    public boolean isRecording() {
        return false;
    }

    public String getEditTextContent() {
        return messageEditText.getText().toString();
    }

    public int getEditSelectionStart() {
        return messageEditText.getSelectionStart();
    }

    public void onPause() {
        hideInputMethod();
    }

    public void onDestroy() {
    }

    /** Hands the result to the action whose index is in the request code (above the low 8 bits). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, code 514 gives index 1 and code 2; the action sees only the low 8 bits, as
        // it passed them to makeRequestCode.
        int index = (requestCode >> 8) - 1;
        int code = requestCode & 0xff;
        // Results that no action started, such as codes below 256 or an index past the list, are
        // dropped.
        if (index < 0 || index >= actions.size()) {
            return;
        }
        actions.get(index).onActivityResult(code, resultCode, data);
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        // The trimmed text decides whether there is anything to send, but the text is sent as
        // typed, spaces included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box is cleared only when the proxy takes the message, so a refused message stays for
        // another try.
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
        }
    }

    private void toggleActionPanelLayout() {
        if (actionPanelLayout == null) {
            return;
        }
        if (actionPanelLayout.getVisibility() == View.VISIBLE) {
            hideActionPanelLayout();
        } else {
            // The keyboard is hidden first so it does not cover or sit beside the panel.
            hideInputMethod();
            if (!actionPanelInit) {
                ViewPager viewPager = view.findViewById(R.id.viewPager);
                // The pager shows chat actions: each IM action is offered as one, with its icon and
                // title, and a tap runs the IM action.
                List<BaseAction2> items = new ArrayList<>();
                for (BaseAction action : actions) {
                    items.add(new BaseAction2(action.getIconResId(), action.getTitleId()) {
                        @Override
                        public void onClick() {
                            action.onClick();
                        }
                    });
                }
                viewPager.setAdapter(new ActionsPagerAdapter(viewPager, items));
                // Later opens reuse this pager, so the actions are wrapped once.
                actionPanelInit = true;
            }
            actionPanelLayout.setVisibility(View.VISIBLE);
            // Opening the panel is reported the same way as the keyboard opening.
            container.proxy.onInputPanelExpand();
        }
    }

    private void hideActionPanelLayout() {
        if (actionPanelLayout != null) {
            actionPanelLayout.setVisibility(View.GONE);
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }
        // Clearing focus makes the next tap on the box a focus gain again, which re-runs the focus
        // listener.
        messageEditText.clearFocus();
    }

    @Override
    public void onTextAdd(String content, int start, int length) {
        Editable editable = messageEditText.getText();
        // The insert point is clamped into the text; for example, start 10 on a 4-character text
        // inserts at 4.
        int at = Math.max(0, Math.min(start, editable.length()));
        editable.insert(at, content);
        // The cursor goes after the inserted text, never past the end.
        messageEditText.setSelection(Math.min(editable.length(), at + length));
    }

    @Override
    public void onTextDelete(int start, int length) {
        Editable editable = messageEditText.getText();
        // The range is clamped to the text; for example, start 2 and length 5 on 4 characters
        // deletes 2 to 4, and an empty range deletes nothing.
        int from = Math.max(0, start);
        int to = Math.min(editable.length(), start + length);
        if (from < to) {
            editable.delete(from, to);
        }
    }
}
