/*
 * Renders message search hits, one row per matched session record. Each row shows the sender's
 * avatar and name, the message time and either a count summary or the matched text with hits in
 * blue. When the first hit would fall past the available width, convert cuts the text's head and
 * puts "..." in front. It uses measureEllipsizedText to decide how many characters before the hit
 * can stay, then shifts the hit positions to fit the shortened string.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.List;

import app.support.AppManager;

public class ImContentDetailAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    /**
     * contentView and maxTextWidth are set by convert for the row being bound and read by
     * measureEllipsizedText, so that method is meaningful only inside convert.
     */
    private TextView contentView;
    private int maxTextWidth;

    public ImContentDetailAdapter() {
        super(R.layout.item_im_content_detail);
    }

    /**
     * Hit end positions are inclusive, hence end + 1 as the span end. A hit at 4..6 colors
     * characters 4, 5 and 6. A null or empty hit list sets the text without spans.
     */
    private static final void setHighlightedText(TextView textView, String text, List<RecordHitInfo> hitInfoList) {
        if (hitInfoList == null || hitInfoList.isEmpty()) {
            textView.setText(text);
            return;
        }

        SpannableStringBuilder title = new SpannableStringBuilder();
        SpannableString value = new SpannableString(text);

        for (RecordHitInfo hitInfo : hitInfoList) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textView.getResources().getColor(R.color.blue));

            // 高亮显示
            value.setSpan(foregroundColorSpan, hitInfo.start, hitInfo.end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        title.append(value);
        textView.setText(title);
    }

    /**
     * Returns {isShort, preCount}. isShort is true when the text up to the end of the hit is at
     * least maxTextWidth wide. preCount is how many characters before the hit can be kept after a
     * "..." prefix. It estimates from the average character width, then corrects with a real
     * measurement.
     */
    private Object[] measureEllipsizedText(String text, int start, int length) {
        Paint tp = this.contentView.getPaint();
        float tw = tp.measureText(text.substring(0, start + length));
        // This is the average width per character over the measured prefix.
        float cw = (tw * 1.0f / (start + length));
        boolean isShort = false;
        float tsw = 0;
        if (tw >= maxTextWidth) {
            isShort = true;
            // This gives the number of average-width characters that fit in maxTextWidth.
            tsw = maxTextWidth * 1.0f / cw;
        }

        // Room is left for the three dots and the hit itself. With 30 characters fitting and a hit
        // of length 5, 22 characters before the hit remain. A negative result is clamped to 0.
        int preCount = isShort ? ((int) tsw) - 3 - length : 0;
        preCount = preCount < 0 ? 0 : preCount;
        String shortText = "..." + text.substring(start - preCount, start + length);

        if (preCount > 0) {
            Paint shortPaint = this.contentView.getPaint();
            float shortWidth = shortPaint.measureText(shortText);
            if (shortWidth > maxTextWidth) {
                // If the real width still overflows, it drops the overflow divided by the average
                // width, plus one more character. Going from 320 to 300 at 10 per character
                // removes 3.
                preCount -= (int) ((shortWidth - maxTextWidth) / (shortWidth / shortText.length())) + 1;
                preCount = preCount < 0 ? 0 : preCount;
            }
        }

        return new Object[]{
                isShort, preCount
        };
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // The item's data must be a MsgIndexRecord.
        MsgIndexRecord record = (MsgIndexRecord) item.getData();

        HeadImageView headImageView = helper.getView(R.id.iv_photo);
        String account = record.getMessage().getFromAccount();
        ExtensionModel extensionModel;
        // The sender's extension is looked up by account, through the P2P or the team mapping
        // depending on the session type.
        if (record.getSessionType() == SessionTypeEnum.P2P) {
            extensionModel = ImCache.getExtensionModelByP2P(account);
        } else {
            extensionModel = ImCache.getExtensionModelByTeam(account);
        }
        headImageView.loadPhotoPath(AppManager.getExtensionPhotoJson(extensionModel));
        helper.setText(R.id.tv_name, extensionModel.getName());

        TextView dateTimeView = helper.getView(R.id.tv_date_time);
        String timeStr = TimeUtil.getTimeShowString(getContext(), record.getTime(), false);
        dateTimeView.setText(timeStr);
        helper.setVisible(R.id.line_divider, !item.isLastItem());

        contentView = helper.getView(R.id.tv_content);
        View parentView = (View) contentView.getParent();
        // Before the first layout the parent has no width, so it is measured exactly at the
        // display width minus 88 dp. This gives maxTextWidth a real basis.
        if (parentView.getMeasuredWidth() == 0) {
            int width = ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(88);
            parentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    0);
        }
        // The space left for content is the parent width minus the width of "..." and of the time
        // text.
        maxTextWidth = (int) (parentView.getMeasuredWidth() -
                contentView.getPaint().measureText("...") - dateTimeView.getPaint().measureText(timeStr));
        // A record that covers several matching messages shows a count summary instead of a
        // snippet. For Turkish, the query and count arguments are passed in swapped order.
        if (record.getCount() > 1) {
            String tipWrap = SystemUtils.isLanguage("tr") ? getContext().getString(R.string.im_chat_search_union, record.getQuery(), record.getCount()) :
                    getContext().getString(R.string.im_chat_search_union, record.getCount(), record.getQuery());
            helper.setText(R.id.tv_content, tipWrap);
        } else {
            String content = record.getText();
            List<RecordHitInfo> hitInfoList = record.cloneHitInfo();
            if (hitInfoList == null || hitInfoList.isEmpty()) {
                contentView.setText(content);
            } else {
                int start = hitInfoList.get(0).start;
                // Hit ends are inclusive, so a hit at 10..12 has a length of 3.
                int length = hitInfoList.get(0).end - hitInfoList.get(0).start + 1;
                Object[] result = measureEllipsizedText(record.getText(), start, length);

                boolean isShort = (boolean) result[0];
                int preCount = (int) result[1];

                if (isShort) {
                    int beginIndex = start - preCount;
                    // The kept text starts preCount characters before the hit and runs to the end
                    // of the message.
                    content = "..." + content.substring(beginIndex);
                    // 调整命中位置以匹配截取后的文本
                    int offset = beginIndex - 3;
                    for (RecordHitInfo hitInfo : hitInfoList) {
                        hitInfo.start -= offset;
                        hitInfo.end -= offset;
                    }
                }

                // 高亮显示
                setHighlightedText(contentView, content, hitInfoList);
            }
        }

    }

}
