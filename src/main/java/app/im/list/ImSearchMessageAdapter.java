/*
 * Shows message search results per chat session in a fast-click adapter, where each AlphaListItem
 * wraps a MsgIndexRecord. A record with several hits shows a count summary and opens a detail list
 * when clicked. A single hit shows the message text with its matches in blue and jumps to that
 * message when clicked. convert stores contentView and maxTextWidth before computeEllipsizedText
 * reads them, so the two must run in that order for the same row.
 */
package app.im.list;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.business.main.directory.im.ImContentDetailFragment;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class ImSearchMessageAdapter extends FastClickAdapter<Object> {

    /**
     * Set by each convert call to the row being bound; the helper methods measure with its paint.
     */
    private TextView contentView;
    private int maxTextWidth;
    private final boolean showCatalogHeader;

    public ImSearchMessageAdapter(boolean showCatalogHeader) {
        this.showCatalogHeader = showCatalogHeader;
    }

    /**
     * Decides whether the text up to the end of the first match is too wide. If it is, it works
     * out how many characters before the match fit after a leading "...". It estimates an average
     * character width from the measured prefix, then corrects once by measuring again. Returns
     * {Boolean ellipsized, Integer beginSize}.
     */
    private Object[] computeEllipsizedText(String text, int matchStartIndex, int matchLength) {
        Paint paint = contentView.getPaint();
        int beginSize = 0;
        int endIndex = matchStartIndex + matchLength;
        float length = paint.measureText(text.substring(0, endIndex));
        float width = length / (endIndex);
        boolean ellipsized = false;
        if (length >= maxTextWidth) {
            ellipsized = true;
            // Example: with maxTextWidth 300, a 40-character prefix measuring 400 gives a width of
            // 10. With matchLength 5, that leaves 30 - 3 - 5 = 22 characters before the match.
            // Because length is at least maxTextWidth, maxTextWidth / width is at most endIndex,
            // so beginSize is at most matchStartIndex - 3 and the substring start is never
            // negative.
            beginSize = (int) ((maxTextWidth * 1f) / width) - 3 - matchLength;
            if (beginSize < 0) {
                beginSize = 0;
            }
            String ellipsizedText = "..." + text.substring(matchStartIndex - beginSize, endIndex);
            if (beginSize > 0) {
                float tempTextWidth = contentView.getPaint().measureText(ellipsizedText);
                // If the candidate still overflows, beginSize drops by the overflow divided by the
                // average character width, plus one. A candidate measuring 320 over 30 characters
                // gives w = 20 and n = 1 + 1 = 2, so beginSize goes from 22 to 20.
                if (tempTextWidth > maxTextWidth) {
                    float w = tempTextWidth - maxTextWidth;
                    int n = (int) (w / (tempTextWidth / ellipsizedText.length()));
                    n++;
                    beginSize -= n;
                }
                if (beginSize < 0) {
                    beginSize = 0;
                }
            }
        }
        return new Object[]{ellipsized, beginSize};
    }

    /**
     * Colours each hit in blue. Hit end indices are inclusive, hence end + 1, so start 25 and end
     * 29 colour five characters.
     */
    private void highlightText(TextView contentTextView, String text, List<RecordHitInfo> hitInfoList) {
        if (hitInfoList == null || hitInfoList.isEmpty()) {
            contentTextView.setText(text);
            return;
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(text);
            for (RecordHitInfo recordHitInfo: hitInfoList) {
                spannableString.setSpan(new ForegroundColorSpan(contentTextView.getResources().getColor(R.color.blue)),
                        recordHitInfo.start,
                        recordHitInfo.end + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(spannableString);
            contentTextView.setText(spannableStringBuilder);
        }
    }

    @Override
    protected void onItemLongClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int state) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int state) {
        MsgIndexRecord record = (MsgIndexRecord) ((AlphaListItem<Object>) data).getData();
        // Several hits in one session open a detail list of all of them, with type 1 for P2P and 2
        // otherwise. A single hit jumps straight to its message. Session types other than P2P and
        // Team do nothing.
        if (record.getCount() > 1) {
            String title = UserInfoHelper.getUserTitleName(record.getSessionId(), record.getSessionType());
            int type = record.getSessionType() == SessionTypeEnum.P2P ? 1 : 2;
            ImContentDetailFragment.launch(getContext(), record.getQuery(), type, record.getSessionId(), title);
        } else {
            IMMessage message = record.getMessage();
            if (record.getSessionType() == SessionTypeEnum.P2P) {
                P2PImActivity.jump2Message(getContext(),
                        record.getSessionId(),
                        SessionHelper.getMyP2pCustomization(),
                        message);
            } else if (record.getSessionType() == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(getContext(),
                        record.getSessionId(),
                        SessionHelper.getTeamCustomization(),
                        message);
            }

        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        AlphaListItem<Object> catalog = (AlphaListItem<Object>) data;
        MsgIndexRecord record = (MsgIndexRecord) catalog.getData();
        holder.setText(R.id.tv_name, UserInfoHelper.getUserTitleName(record.getSessionId(), record.getSessionType()));
        HeadImageView iconView = holder.getView(R.id.iv_photo);
        if (record.getSessionType() == SessionTypeEnum.P2P) {
            iconView.loadBuddyAvatar(record.getSessionId());
        } else if (record.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(record.getSessionId());
            iconView.loadTeamIconByTeam(team);
        }

        if (catalog.isCatalogHeader() && showCatalogHeader) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, R.string.chat_im_title);
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }
        if (catalog.isGroupEnd()) {
            holder.setVisible(R.id.line_divider, false);
            holder.setGone(R.id.space_empty, catalog.isSpaceEmpty());
        } else {
            holder.setVisible(R.id.line_divider, true);
            holder.setGone(R.id.space_empty, true);
        }

        contentView = holder.getView(R.id.tv_content);
        View parent = (View) contentView.getParent();
        // Before the first layout the parent has width 0. It is then measured at the display width
        // minus 78dp, with a height spec of 0, which is UNSPECIFIED.
        if (parent.getMeasuredWidth() == 0) {
            int w = ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(78);
            int spec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            parent.measure(spec, 0);
        }
        // The room left for text after reserving the width of the leading "...".
        maxTextWidth = (int) (parent.getMeasuredWidth() - contentView.getPaint().measureText("..."));
        if (record.getCount() > 1) {
            StringBuilder builder = new StringBuilder();
            // The format arguments are passed query first for Turkish and count first for other
            // languages.
            if (SystemUtils.isLanguage("tr")) {
                builder.append(getContext().getString(R.string.im_chat_search_union, record.getQuery(), record.getCount()));
            } else {
                builder.append(getContext().getString(R.string.im_chat_search_union, record.getCount(), record.getQuery()));
            }
            holder.setText(R.id.tv_content, builder.toString());
        } else {
            String text = record.getText();
            List<RecordHitInfo> hitInfoList = record.cloneHitInfo();
            if (hitInfoList == null || hitInfoList.isEmpty()) {
                contentView.setText(text);
            } else {
                // Only the first hit decides where the text is cut. matchLength counts the
                // inclusive end, so a hit from 35 to 39 gives 5.
                int matchStartIndex = hitInfoList.get(0).start;
                int matchLength = (hitInfoList.get(0).end - hitInfoList.get(0).start) + 1;
                Object[] objects = computeEllipsizedText(record.getText(), matchStartIndex, matchLength);
                Boolean ellipsized = (Boolean) objects[0];
                int beginOffset = (int) objects[1];
                if (ellipsized) {
                    // Keeps beginOffset characters before the first match and everything after it.
                    int offset = matchStartIndex - beginOffset;
                    text = "..." + text.substring(offset);
                    // Shifts every hit into the new string, whose "..." adds three leading
                    // characters. With offset 13, subBeginIndex is 10, so original index 35
                    // becomes 25: "..." sits at 0 to 2 and original index 13 at 3.
                    int subBeginIndex = offset - 3;

                    for (RecordHitInfo recordHitInfo : hitInfoList) {
                        recordHitInfo.start = recordHitInfo.start - subBeginIndex;
                        recordHitInfo.end = recordHitInfo.end - subBeginIndex;
                    }
                }
                highlightText(contentView, text, hitInfoList);
            }

        }
    }

    @Override
    public int getItemViewType() {
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_content_search;
    }
}
