package com.jaltalin.linkus.business.media;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;

/**
 * Base of the recording and voicemail lists: rows of VoiceRecordModel, one layout per list. The
 * play helper (VoicePlayHelper) drives either list through this type.
 */
public abstract class BaseRecordAdapter extends BaseQuickAdapter<VoiceRecordModel, BaseViewHolder> {

    public BaseRecordAdapter(int layoutResId, @Nullable List<VoiceRecordModel> data) {
        super(layoutResId, data);
    }
}
