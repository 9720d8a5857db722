/*
 * Renders a mixed-content chat row as a nested vertical list built from the message, and gives
 * that list every non-GIF image file found in the chat so images can be browsed together. On each
 * bind, convert collects image files through getImageFiles, takes the hosting activity from the
 * adapter's chat page, converts the message into hybrid items through ConversationManager, and
 * installs a fresh HybridAdapter. Touches on the nested list are passed to the row's content view
 * so gestures there reach the outer row.
 */
package app.message;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.message.item.hybrid.HybridAdapter;
import com.jaltalin.linkus.message.item.hybrid.MyItemDecoration;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import java.util.ArrayList;
import java.util.List;

import app.login.ConversationManager;

/**
 * 混合消息
 */
public class HybridImageProvider extends MessageItemProvider {

    public HybridImageProvider(MessageActionListener l) {
        super(l);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        super.convert(helper, item);

        List<FileVo> adapterImgFile = getImageFiles(item);
        // The casts require getAdapter() to be a MsgAdapter whose chat page activity is a
        // FragmentActivity, otherwise a ClassCastException is thrown.
        FragmentActivity activity = (FragmentActivity) ((MsgAdapter) getAdapter()).getChatPage().activity;
        List<HybridVo> hybridVo = ConversationManager.getInstance().toHybridList(item);

        VerticalRecyclerView rvItem = helper.findView(R.id.rv_message_item);
        // Decorations accumulate on a recycled RecyclerView, so the 4dp top and bottom spacing is
        // added only when none is present yet.
        if (rvItem.getItemDecorationCount() == 0) {
            int height = ScreenUtil.dip2px(4.0f);
            rvItem.addItemDecoration(new MyItemDecoration(height, height, 0, 0));
        }
        // A new adapter is built on every bind, given isSelf and the collected image files before
        // the hybrid items are set.
        HybridAdapter adapter = new HybridAdapter(activity, item.isSelf(), adapterImgFile);
        rvItem.setAdapter(adapter);
        adapter.setList(hybridVo);
        // When the content view consumes the event, the listener returns true and the nested
        // list's own touch handling is skipped.
        rvItem.setOnTouchListener((v, event) -> onHybridTouch(helper, v, event));
    }

    @Override
    public int getItemViewType() {
        return 50;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_hybrid;
    }

    /**
     * 列表中的所有图片消息文件
     */
    @NonNull
    private List<FileVo> getImageFiles(MsgWrapVo helper) {
        List<FileVo> fileVoList = new ArrayList<>();
        // A message with no non-GIF image yields an empty list without scanning the adapter data.
        if (!hasImageFile(helper)) {
            return fileVoList;
        }

        List<MsgWrapVo> data = getAdapter().getData();
        for (MsgWrapVo msgWrapVo : data) {
            // Only rows with msg_type 0 are scanned, across all adapter data in list order, so the
            // result keeps the chat's order.
            if (msgWrapVo.getMsgsVo().getMsg_type() == 0) {
                List<FileVo> filesVoList = msgWrapVo.getMsgsVo().getFilesVoList();
                if (!CollectionUtils.isNotEmpty(filesVoList)) {
                    continue;
                }
                for (int i = 0; i < filesVoList.size(); i++) {
                    FileVo fileVo = filesVoList.get(i);
                    String type = fileVo.getType();
                    // A type counts as an image when it contains "image" anywhere; only the exact
                    // string "image/gif" is then excluded.
                    if (TextUtils.isEmpty(type) || !type.contains("image")) {
                        continue;
                    }
                    if (type.equals("image/gif")) {
                        //不支持gif
                        continue;
                    }
                    fileVoList.add(fileVo);
                }
            }
        }
        return fileVoList;
    }

    /**
     * 是否包含图片消息文件（非GIF）
     */
    private boolean hasImageFile(MsgWrapVo item) {
        // Returns true at the first file whose type contains "image" and is not exactly
        // "image/gif"; null or empty types are skipped.
        List<FileVo> filesVoList = item.getMsgsVo().getFilesVoList();
        if (CollectionUtils.isNotEmpty(filesVoList)) {
            for (FileVo fileVo : filesVoList) {
                String type = fileVo.getType();
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                if (type.contains("image")) {
                    if (type.equals("image/gif")) {
                        //不支持gif
                        continue;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the row's content view on every event and returns the result of its onTouchEvent.
     */
    private static boolean onHybridTouch(BaseViewHolder helper, View view, MotionEvent event) {
        return helper.getView(R.id.message_item_content).onTouchEvent(event);
    }
}
