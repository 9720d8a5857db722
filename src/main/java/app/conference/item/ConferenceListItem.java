/*
 * Renders conference rows inside a grouped alphabetical list, where each entry is an AlphaListItem
 * wrapping a ConferenceModel, and opens the conference's detail screen when a row is tapped.
 * convert reads the item's display name and highlight range, and chooses the host or participant
 * icon by comparing the conference admin with the logged-in user. It also formats millisecond
 * update times and shows the member count. The item's group flags drive the layout: a catalog
 * header appears above the first row of the group when showCatalog is set, and the last row of a
 * group hides its divider.
 */
package app.conference.item;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;

import java.util.Objects;

import app.directory.ExtensionManager;

public class ConferenceListItem extends FastClickAdapter<Object> {
    /**
     * When false, the catalog header stays hidden for every row, even the first of its group.
     */
    private boolean showCatalog;

    public ConferenceListItem(boolean showCatalog) {
        super();
        this.showCatalog = showCatalog;
    }

    @Override
    protected void onRouteClick(@NonNull BaseViewHolder helper, @NonNull View v, Object data, int position) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View v, Object data, int position) {
        super.onClick(helper, v, data, position);

        // The data must be an AlphaListItem holding a ConferenceModel, or the cast throws
        // ClassCastException. The model travels as the "conference" extra, so it must be storable
        // in an Intent.
        AlphaListItem item = (AlphaListItem) data;
        ConferenceModel conference = (ConferenceModel) item.getData();
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        intent.putExtra("conference", conference);
        context.startActivity(intent);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object data) {
        LinearLayout llCatalog = helper.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = helper.getView(R.id.alphalist_catalog_tv);
        // The tag, keyed by the catalog view's own id, marks a view whose left padding was already
        // halved, so a recycled view is halved once rather than on every bind (32 becomes 16,
        // never 8).
        if (tvCatalog.getTag(R.id.alphalist_catalog_tv) == null) {
            tvCatalog.setTag(R.id.alphalist_catalog_tv, Boolean.TRUE);
            tvCatalog.setPadding(tvCatalog.getPaddingLeft() / 2, 0, 0, 0);
        }
        TextView nameView = helper.getView(R.id.conference_name_tv);
        TextView countView = helper.getView(R.id.conference_count_tv);
        TextView timeView = helper.getView(R.id.conference_time_tv);
        ImageView statusView = helper.getView(R.id.conference_status_iv);
        View bottomLine = helper.getView(R.id.bottom_line);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem item = (AlphaListItem) data;
        ConferenceModel conference = (ConferenceModel) item.getData();
        // The text comes from the list item rather than the model, so the item's highlight range
        // lines up with it.
        SpannableStringBuilder builder = new SpannableStringBuilder(item.getName());
        //姓名高亮的起始坐标
        if (item.getHighlightedNameStart() > -1 && item.getHighlightedNameEnd() >= item.getHighlightedNameStart()) {
            builder.setSpan(foregroundColorSpan, item.getHighlightedNameStart(), item.getHighlightedNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 当前用户是主持人
        if (Objects.equals(conference.getAdmin(), ExtensionManager.getInstance().getLoginUserName())) {
            statusView.setImageResource(R.drawable.ic_callout);
        } else {
            statusView.setImageResource(R.drawable.ic_callin);
        }

        String updateTime = conference.getUpdateTime();
        // A value starting with "1" is parsed as milliseconds and formatted; anything else is
        // shown unchanged.
        if (updateTime.startsWith("1")) {
            updateTime = DateTimeUtils.formatMillis(Long.parseLong(conference.getUpdateTime()));
        }
        timeView.setText(updateTime);
        nameView.setText(builder);
        int memberCount = conference.getMemberList().size();
        String count = String.format("(%s)", context.getString(R.string.conference_list_member, memberCount));
        countView.setText(count);




        //加载catalog ui
        if (showCatalog && item.isFirstOfGroup()) {
            llCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.conference_conference);
        } else {
            llCatalog.setVisibility(View.GONE);
        }

        // A row that ends its group hides the divider but keeps its space. The spacer after it is
        // shown only when the group is not the last one, and every other row hides the spacer.
        if (item.isLastOfGroup()) {
            bottomLine.setVisibility(View.INVISIBLE);
            helper.setGone(R.id.space_empty, item.isLastGroup());
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            helper.setGone(R.id.space_empty, true);
        }
    }

    @Override
    public int getItemViewType() {
        // Type 6 keeps these rows apart from the contact rows in the same multi-type adapter,
        // which use 1 and 3.
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_combine;
    }
}
