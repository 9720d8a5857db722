/*
 * Multi-type adapter for the chat list, with seven registered item providers. For each position,
 * ConversationManager.classifyWrapMessage returns the item type, and the base adapter uses it to
 * select one of the registered providers. Implementing UpFetchModule supplies the up-fetch module
 * that MessageListController uses to load older pages and to track whether a page is in progress.
 */
package com.jaltalin.linkus.message.list;

import androidx.annotation.NonNull;

import app.message.FileMessageProvider;
import app.message.HybridImageProvider;
import app.message.HybridMessageProvider;
import app.message.ImageMessageProvider;
import app.message.MessageActionListener;
import app.message.NotificationMessageProvider;
import app.message.TextMessageProvider;
import app.message.UnsupportedMessageProvider;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import java.util.List;

import app.login.ConversationManager;

import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import chat.ChatHost;

public class MsgAdapter extends BaseProviderMultiAdapter<MsgWrapVo> implements UpFetchModule {

    private final ChatHost chatPage;

    /**
     * Package-private, so only code in this package builds it. Five providers share the
     * controller's click listener. The notification provider receives null and the unsupported
     * provider takes no argument, so neither gets the listener.
     */
    MsgAdapter(ChatHost chatPage, MessageActionListener listener) {
        TextMessageProvider textMessageProvider = new TextMessageProvider(listener);
        ImageMessageProvider imageMessageProvider = new ImageMessageProvider(listener);
        FileMessageProvider fileMessageProvider = new FileMessageProvider(listener);
        HybridImageProvider hybridImageProvider = new HybridImageProvider(listener);
        HybridMessageProvider hybridMessageProvider = new HybridMessageProvider(listener);

        NotificationMessageProvider notificationMessageProvider = new NotificationMessageProvider(null);
        UnsupportedMessageProvider unsupportedMessageProvider = new UnsupportedMessageProvider();

        addItemProvider(textMessageProvider);
        addItemProvider(imageMessageProvider);
        addItemProvider(fileMessageProvider);

        addItemProvider(notificationMessageProvider);
        addItemProvider(hybridImageProvider);
        addItemProvider(hybridMessageProvider);
        addItemProvider(unsupportedMessageProvider);
        this.chatPage = chatPage;
    }

    @Override
    public BaseUpFetchModule addUpFetchModule(BaseQuickAdapter baseQuickAdapter) {
        // Delegates to UpFetchModule's default implementation, which creates the module for this
        // adapter.
        return UpFetchModule.DefaultImpls.addUpFetchModule(this, baseQuickAdapter);
    }

    @Override
    protected int getItemType(@NonNull List<? extends MsgWrapVo> data, int position) {
        // The returned code is looked up among the registered providers' item types.
        return ConversationManager.getInstance().classifyWrapMessage(data.get(position));
    }

    public ChatHost getChatPage() {
        return chatPage;
    }
}
