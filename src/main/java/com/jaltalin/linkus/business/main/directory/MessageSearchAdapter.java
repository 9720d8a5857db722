/*
 * Shows conversation search hits as list rows and opens the conversation when a row is tapped.
 * Each item is an AlphaListItem whose target is cast to ConversationVo. convert shows a catalog
 * header, highlights the matched part of the name using the name match range, chooses a channel
 * icon, and builds a one-line preview from the message type. The divider and spacer follow the
 * item's isLastInGroup flag, which ContactSearchHelper.markGroupBoundaries sets.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

public class MessageSearchAdapter extends FastClickAdapter<Object> {

    /**
     * When false, no catalog header is shown, whatever the item's own flag says.
     */
    private final boolean showCatalog;

    public MessageSearchAdapter(boolean showCatalog) {
        this.showCatalog = showCatalog;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object data, int position) {
        if (data instanceof AlphaListItem) {

            ConversationVo param = (ConversationVo) ((AlphaListItem) data).getTarget();
            if (param != null) {
                MessageActivity.startForTarget(getContext(), param);
            }
        }
    }

    @Override
    protected void onChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object data, int position) {
    }

    @Override
    public int getItemViewType() {
        // Row view type for this adapter's rows; ShowMoreAdapter returns 8 for its own rows.
        return 17;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message_search;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        AlphaListItem alphaListItem = (AlphaListItem) item;

        LinearLayout catalogContainer = helper.getView(R.id.alpha_list_catalog_container);
        TextView catalogTv = helper.getView(R.id.alphalist_catalog_tv);
        // Half of the original left padding is cached in a view tag, so a recycled view is not
        // halved again on each bind. Example: padding 32 is stored as 16 and applied as 16 every
        // time.
        Object catalogPadding = catalogTv.getTag(R.id.alphalist_catalog_tv);
        if (catalogPadding == null) {
            catalogPadding = catalogTv.getPaddingLeft() / 2;
            catalogTv.setTag(R.id.alphalist_catalog_tv, catalogPadding);
        }
        catalogTv.setPadding((Integer) catalogPadding, 0, 0, 0);
        if (showCatalog && alphaListItem.isShowCatalog()) {
            catalogContainer.setVisibility(View.VISIBLE);
            catalogTv.setText(R.string.chat_message_title);
        } else {
            catalogContainer.setVisibility(View.GONE);
        }

        ConversationVo param = (ConversationVo) alphaListItem.getTarget();
        // 图片
        AvatarImageView avatarView = helper.getView(R.id.iv_photo);
        avatarView.loadAvatar(param.getTo_user().getPhotoPath());
        // Objects.equals treats a null type as a non-match, so null and any type other than "sms"
        // or "whatsapp" get the facebook icon.
        if (Objects.equals(param.getType(), "sms")) {
            helper.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_sms);
        } else if (Objects.equals(param.getType(), "whatsapp")) {
            helper.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_whatapp);
        } else {
            helper.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_facebook);
        }
        // 姓名
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getContext(), R.color.blue));
        String name = alphaListItem.getName();
        SpannableStringBuilder sb1 = new SpannableStringBuilder(name);

        // The end is clamped to the name length so the span stays inside the text. Example: name
        // "Ann" with end 5 gives 3. The span is applied only when start >= 0 and end >= start.
        int matchLength = alphaListItem.getNameMatchEnd();
        if (matchLength > name.length()) {
            matchLength = name.length();
        }
        if (alphaListItem.getNameMatchStart() > -1 && alphaListItem.getNameMatchEnd() >= alphaListItem.getNameMatchStart()) {
            sb1.setSpan(foregroundColorSpan, alphaListItem.getNameMatchStart(), matchLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_nickname, sb1);

        // Type 0 starts from the body and appends a bracketed label for each attachment: image
        // types other than image/gif become the photo label, video becomes the video label, and
        // anything else becomes the document label. Example: body "hi" with one image/jpeg file
        // gives "hi[" + im_photo text + "]". Type 4 shows fixed unsupported text. Types 1, 5 and 6
        // read "from" and "to" from the JSON param, with type 5 passing them in the order to,
        // from. Types 2 and 3 use fixed tips, and any other type keeps the body.
        StringBuilder format = new StringBuilder(param.getMsg_body());
        if (param.getMsg_type() == 0) {
            if (CollectionUtils.isNotEmpty(param.getFilesVoList())) {
                for (FileVo fileVo : param.getFilesVoList()) {
                    String type = fileVo.getType();
                    if (!TextUtils.isEmpty(type) && type.contains("image") && !type.equals("image/gif")) {
                        format.append("[").append(getContext().getString(R.string.im_photo)).append("]"); // 表情除外
                    } else if (!TextUtils.isEmpty(type) && type.contains("video")) {
                        format.append("[").append(getContext().getString(R.string.im_video)).append("]");
                    } else {
                        format.append("[").append(getContext().getString(R.string.im_document)).append("]");
                    }
                }
            }
        } else if (param.getMsg_type() == 4) {
            format = new StringBuilder(getContext().getString(R.string.message_unsupported_type));
        } else {
            switch (param.getMsg_type()) {
                case 1 -> {
                    JSONObject jsonObject = JSON.parseObject(param.getParam());
                    String from = jsonObject.getString("from");
                    String to = jsonObject.getString("to");
                    format = new StringBuilder(getContext().getString(R.string.message_transfer, from, to));
                }
                case 2 -> format = new StringBuilder(getContext().getString(R.string.message_dealt_with_tip));
                case 3 -> format = new StringBuilder(getContext().getString(R.string.message_auto_dealt_with_tip));
                case 5 -> {
                    JSONObject jsonObject = JSON.parseObject(param.getParam());
                    String from = jsonObject.getString("from");
                    String to = jsonObject.getString("to");
                    format = new StringBuilder(getContext().getString(R.string.message_pickUp_queue, to, from));
                }
                case 6 -> {
                    JSONObject jsonObject = JSON.parseObject(param.getParam());
                    String from = jsonObject.getString("from");
                    String to = jsonObject.getString("to");
                    format = new StringBuilder(getContext().getString(R.string.message_transfer_queue, from, to));
                }
            }
        }

        helper.setText(R.id.tv_message, format.toString());

        View lineDivider = helper.getView(R.id.line_divider);
        // A row that is last in its group makes the divider INVISIBLE, which keeps its space, and
        // shows the spacer unless isSpaceHidden is true. Other rows hide the spacer and show the
        // divider.
        if (alphaListItem.isLastInGroup()) {
            helper.setGone(R.id.space_empty, alphaListItem.isSpaceHidden());

            lineDivider.setVisibility(View.INVISIBLE);
        } else {
            helper.setGone(R.id.space_empty, true);
            lineDivider.setVisibility(View.VISIBLE);
        }
    }
}
