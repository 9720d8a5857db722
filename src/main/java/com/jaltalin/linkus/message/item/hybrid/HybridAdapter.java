/*
 * Shows a list of HybridVo items with three item providers: text, image and file.
 * ConversationManager.getAttachmentType gives each position its type, and the base multi-adapter
 * picks the provider registered for that type.
 */
package com.jaltalin.linkus.message.item.hybrid;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import adapter.FileMessageAdapter;
import adapter.ImageMessageAdapter;
import adapter.TextMessageAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;

import java.util.List;

import app.login.ConversationManager;

public class HybridAdapter extends BaseProviderMultiAdapter<HybridVo> {
    /**
     * isSend goes only to the text provider, and the activity and file list go only to the image
     * provider.
     */
    public HybridAdapter(FragmentActivity activity, boolean isSend, List<FileVo> files){
        addItemProvider(new TextMessageAdapter(isSend));
        addItemProvider(new ImageMessageAdapter(activity,files));
        addItemProvider(new FileMessageAdapter());
    }

    @Override
    protected int getItemType(@NonNull List<? extends HybridVo> data, int position) {
        return ConversationManager.getInstance().getAttachmentType(data.get(position));
    }
}
