/*
 * Renders external-number rows in a grouped selection list and reports taps on the route icon
 * through EventBus. The constructor registers the route icon for child clicks, and onRouteClick
 * handles those taps. It posts a RouteEvent with the position and route type only when
 * SelectedManager reports the number as neither a conference member nor sharing its id with a
 * different number. convert draws the highlighted name, avatar, group header and divider. It also
 * draws a checkbox whose state comes from SelectedManager and which is hidden when the list is not
 * selectable.
 */
package app.conference.item;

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
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import app.selection.SelectedManager;

import org.greenrobot.eventbus.EventBus;

import app.support.AppManager;

import event.RouteEvent;

public class ExternalNumberItem extends FastClickAdapter<Object> {
    private boolean showCatalog;
    private boolean selectable;
    /**
     * Passed unchanged into each RouteEvent together with the row position.
     */
    private int routeType;

    public ExternalNumberItem(int type, boolean selectable, boolean showCatalog) {
        super();
        this.showCatalog = showCatalog;
        this.routeType = type;
        this.selectable = selectable;
        // Registers the route icon for child clicks; onRouteClick then filters on this view id.
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View v, Object o, int position) {

    }

    @Override
    protected void onRouteClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View v, Object o, int position) {
        int id = v.getId();
        if (id == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) o;
            // Rows that are already conference members, or whose id matches an entry with a
            // different number, are locked: the tap is dropped and no event is posted.
            if (SelectedManager.getInstance().isConferenceMemberNumber(item) || SelectedManager.getInstance().hasSameIdDifferentNumber(item)) {
                return;
            }
            EventBus.getDefault().post(new RouteEvent(position, routeType));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object data) {
        LinearLayout llCatalog = helper.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = helper.getView(R.id.alphalist_catalog_tv);
        if (tvCatalog.getTag(R.id.alphalist_catalog_tv) == null) {
            tvCatalog.setTag(R.id.alphalist_catalog_tv, Boolean.TRUE);
            tvCatalog.setPadding(tvCatalog.getPaddingLeft() / 2, 0, 0, 0);
        }
        AvatarImageView ivPhoto = helper.getView(R.id.iv_photo);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvNumber = helper.getView(R.id.tv_number);
        View lineDivider = helper.getView(R.id.line_divider);
        ImageView ivSelect = helper.getView(R.id.iv_select);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

        AlphaListItem item = (AlphaListItem) data;
        String name = item.getName();
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        int highlightedNameEnd = item.getHighlightedNameEnd();
        // The end is clamped to the name length so the span cannot run past the text; an end of 9
        // on a 6-character name becomes 6.
        if (highlightedNameEnd > name.length()) {
            highlightedNameEnd = name.length();
        }
        //姓名高亮的起始坐标
        if (item.getHighlightedNameStart() > -1 && item.getHighlightedNameEnd() >= item.getHighlightedNameStart()) {
            builder.setSpan(foregroundColorSpan, item.getHighlightedNameStart(), highlightedNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Cast without a check, so the item data must be an ExternalModel; it supplies the avatar.
        ExternalModel externalModel = (ExternalModel) item.getData();


        //加载catalog ui
        if (showCatalog && item.isFirstOfGroup()) {
            llCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.cdr_number_external);
        } else {
            llCatalog.setVisibility(View.GONE);
        }

        // The last row of a group shows the trailing spacer only when the group is not the last
        // one; inner rows always hide it.
        if (item.isLastOfGroup()) {
            helper.setGone(R.id.space_empty, item.isLastGroup());
            lineDivider.setVisibility(View.INVISIBLE);

        } else {
            helper.setGone(R.id.space_empty, true);
            lineDivider.setVisibility(View.VISIBLE);
        }

        ivPhoto.loadAvatar(AppManager.getExternalPhotoJson(externalModel));
        Logger.log("当前外部号码项1:" + item.getNumber());
        Logger.log("当前外部号码项2:" + externalModel);
        tvName.setText(builder);
        // The second line shows a fixed resource string, not the item's number.
        tvNumber.setText(R.string.conference_externalnumber_add);

        boolean isConferenceMemberNumber = SelectedManager.getInstance().isConferenceMemberNumber(item);
        boolean hasSameId = SelectedManager.getInstance().hasSameIdDifferentNumber(item);
        boolean containsSelectedNumber = SelectedManager.getInstance().containsSelectedNumber(item);

        // The checks run in priority order: member, then same-id conflict, then selected. A number
        // that is both a member and selected therefore shows the default box, not the checked one.
        if (isConferenceMemberNumber) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_default);
        } else if (hasSameId) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_disable);
        } else if (containsSelectedNumber) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_checked);
        } else {
            ivSelect.setImageResource(R.drawable.icon_checkbox_unchecked);
        }


        // The checkbox image is set even when the box is hidden, so the selectable flag only
        // changes visibility.
        if (!selectable) {
            ivSelect.setVisibility(View.GONE);
        } else {
            ivSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType() {
        // Type 3 is distinct from 1 and 6, which the other row kinds use.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_mob;
    }



}
