/*
 * Binds the same mixed-content layout with the same behaviour as its parent, differing only in
 * reporting view type 60 instead of 50, so both message kinds share one rendering path.
 */
package app.message;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * 混合消息
 */
public class HybridMessageProvider extends HybridImageProvider {

    public HybridMessageProvider(MessageActionListener l) {
        super(l);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        super.convert(helper, item);

    }

    @Override
    public int getItemViewType() {
        return 60;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_hybrid;
    }

}
