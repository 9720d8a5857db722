/*
 * Renders phone contact rows for the grouped selection list and posts a RouteEvent when the route
 * icon is tapped. It uses the same member and same-id locks as the external-number rows. convert
 * builds two highlighted lines: the name, and the number prefixed with a bracketed label for the
 * item's type. The number's highlight offsets are shifted by the prefix length. Group flags
 * control the header, divider and spacer, and SelectedManager state drives the checkbox, which
 * appears only when selectable is set.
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
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import app.selection.SelectedManager;

import app.blur.ContactListHelper;

import org.greenrobot.eventbus.EventBus;

import app.support.AppManager;

import event.RouteEvent;

public class MobileContactItem extends FastClickAdapter<Object> {
    private boolean showCatalog;
    private int routeType;
    private boolean selectable;

    public MobileContactItem(int routeType, boolean selectable, boolean showCatalog) {
        super();
        this.showCatalog = showCatalog;
        this.routeType = routeType;
        this.selectable = selectable;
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
            // Locked rows ignore the tap and post nothing.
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
        // The tag stores the view's original left padding, and half of it is reapplied on every
        // bind, so a recycled view never halves twice; an original 40 stays stored and the padding
        // is always 20.
        Object basePadding = tvCatalog.getTag(R.id.alphalist_catalog_tv);
        if (basePadding == null) {
            basePadding = tvCatalog.getPaddingLeft();
            tvCatalog.setTag(R.id.alphalist_catalog_tv, basePadding);
        }
        tvCatalog.setPadding((Integer) basePadding / 2, 0, 0, 0);
        AvatarImageView ivPhoto = helper.getView(R.id.iv_photo);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvNumber = helper.getView(R.id.tv_number);
        View lineDivider = helper.getView(R.id.line_divider);
        ImageView ivSelect = helper.getView(R.id.iv_select);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

        AlphaListItem alphaListItem = (AlphaListItem) data;
        String name = alphaListItem.getName();
        String number = alphaListItem.getNumber();
        // Builds a prefix of the form "[label] " from the resource chosen by the item's type; its
        // length is used below to offset the number highlight.
        String source = "[" + context.getString(ContactListHelper.getLabelResId(alphaListItem.getType())) + "] ";

        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        //姓名高亮的起始坐标
        if (alphaListItem.getHighlightedNameStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            builder.setSpan(foregroundColorSpan, alphaListItem.getHighlightedNameStart(), alphaListItem.getHighlightedNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //拼接 source 和 number
        SpannableStringBuilder numSource = new SpannableStringBuilder(source + number);
        //number高亮的起始坐标
        if (alphaListItem.getHighlightedNumberStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            // Offsets are shifted right by the prefix length so the span lands on the number: with
            // a 9-character prefix and a match from 0 to 4, the span covers 9 to 13.
            numSource.setSpan(foregroundColorSpan, source.length() + alphaListItem.getHighlightedNumberStart(), source.length() + alphaListItem.getHighlightedNumberEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Logger.log("当前手机号码项1:" + alphaListItem.getNumber() + ";" + alphaListItem.isFirstOfGroup());
        // Cast without a check, so the item data must be a MobileContactModel; it supplies the
        // avatar below.
        MobileContactModel mobileContactModel = (MobileContactModel) alphaListItem.getData();


        //加载catalog ui
        if (showCatalog && alphaListItem.isFirstOfGroup()) {
            llCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_phone_android);
        } else {
            llCatalog.setVisibility(View.GONE);
        }

        // The last row of a group hides its divider and shows the spacer only when the group is
        // not the last one; other rows keep the divider and hide the spacer.
        if (alphaListItem.isLastOfGroup()) {
            lineDivider.setVisibility(View.INVISIBLE);
            helper.setGone(R.id.space_empty, alphaListItem.isLastGroup());
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            helper.setGone(R.id.space_empty, true);
        }
        ivPhoto.loadAvatar(AppManager.getContactPhotoJson(mobileContactModel));

        tvName.setText(builder);
        tvNumber.setText(numSource);

        boolean isConferenceMemberNumber = SelectedManager.getInstance().isConferenceMemberNumber(alphaListItem);
        boolean hasSameId = SelectedManager.getInstance().hasSameIdDifferentNumber(alphaListItem);
        boolean containsSelectedNumber = SelectedManager.getInstance().containsSelectedNumber(alphaListItem);

        // The checks run in priority order: an existing member shows the default box even if it is
        // also selected, and a same-id conflict outranks a selection.
        if (isConferenceMemberNumber) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_default);
        } else if (hasSameId) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_disable);
        } else if (containsSelectedNumber) {
            ivSelect.setImageResource(R.drawable.icon_checkbox_checked);
        } else {
            ivSelect.setImageResource(R.drawable.icon_checkbox_unchecked);
        }


        // The image is chosen before visibility, so switching selectable on shows the current
        // state at once.
        if (!selectable) {
            ivSelect.setVisibility(View.GONE);
        } else {
            ivSelect.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemViewType() {
        // Type 1 keeps phone contacts apart from the external (3) and conference (6) rows.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_mob;
    }

}
