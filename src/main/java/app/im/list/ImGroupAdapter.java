/*
 * Lists team chats in a fast-click adapter of view type 9. convert draws each AlphaListItem
 * wrapping a Team with an optional section header, a divider or spacer, a keyword-highlighted name
 * and a fixed group avatar. Clicking a row opens that team's chat screen.
 */
package app.im.list;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

public class ImGroupAdapter extends FastClickAdapter<Object> {

    /**
     * When false, the section header stays hidden even on header items.
     */
    private boolean showHeader;

    public ImGroupAdapter(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    protected void onItemLongClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int state) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int state) {
        // Item data must be an AlphaListItem wrapping a Team; any other type throws
        // ClassCastException.
        AlphaListItem<?> catalog = (AlphaListItem<?>) data;
        Team team = (Team) catalog.getData();
        TeamImActivity.start(context, team.getId(), SessionHelper.getTeamCustomization(), null, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {

        TextView tvName = (TextView) holder.getView(R.id.alphalist_catalog_tv);
        // Cast to AvatarImageView, but used only through the image-view API.
        AppCompatImageView ivPhoto = (AvatarImageView) holder.getView(R.id.alphalist_photo_civ);
        TextView tvGroupName = (TextView) holder.getView(R.id.alphalist_name_tv);
        View divider = holder.getView(R.id.line_divider);
        AlphaListItem<?> catalog = (AlphaListItem<?>) data;
        // The header text is always the group-chat string, not the item's catalog value.
        if (showHeader && catalog.isCatalogHeader()) {
            holder.setGone(R.id.head_layout, false);
            tvName.setText(R.string.im_group_chat);
        } else {
            holder.setGone(R.id.head_layout, true);
        }

        // At the end of a group the divider is removed and the spacer follows isSpaceEmpty. Inside
        // a group the divider shows and the spacer is hidden.
        if (catalog.isGroupEnd()) {
            divider.setVisibility(View.GONE);
            holder.setGone(R.id.space_empty, catalog.isSpaceEmpty());
        } else {
            divider.setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty, true);
        }

        // 设置搜索关键字高亮
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(catalog.getName());
        // A start of -1 means there is no match. The span end is exclusive, so start 0 and end 5
        // on "Sales Team" colour "Sales". The end must not exceed the name length, or setSpan
        // throws.
        if (catalog.getStart() > -1) {
            if (catalog.getEnd() >= catalog.getStart()) {
                spannableString.setSpan(colorSpan, catalog.getStart(), catalog.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvGroupName.setText(spannableString);
        ivPhoto.setImageResource(R.drawable.nim_avatar_group);
    }

    @Override
    public int getItemViewType() {
        return 9;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }
}
