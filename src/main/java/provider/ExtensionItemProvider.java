package provider;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.directory.ExtensionStatusManager;
import app.selection.SelectedManager;
import app.support.AppManager;

/**
 * Row of an extension list: letter header on the first row of a letter group, photo with presence
 * icon and text, name, and a selection box.
 * <p>
 * The directory's extension lists use the select type (view type 1): 0 browses (no box), 1 picks
 * conference members (the box follows SelectedManager), 2 picks for IM (the box follows the row's
 * own checked state). The message transfer lists use the search flag (view type 0): a single tap
 * picks, so there is no box; in search results the matched part of the name is highlighted and
 * there are no letter headers.
 */
public class ExtensionItemProvider extends BaseItemProvider<AlphaListItem> {
    private final int selectType;
    private final boolean search;
    private final int viewType;

    public ExtensionItemProvider(int selectType) {
        this.selectType = selectType;
        this.search = false;
        this.viewType = 1;
    }

    public ExtensionItemProvider(boolean search) {
        this.selectType = 0;
        this.search = search;
        this.viewType = 0;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_contact;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        if (!search && item.isCatalogHeader()) {
            helper.setGone(R.id.alpha_list_catalog_container, false);
            helper.setText(R.id.alphalist_catalog_tv, item.getCatalog());
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }

        ExtensionModel extension = (ExtensionModel) item.getData();
        ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(AppManager.getExtensionPhotoJson(extension));
        ExtensionStatusModel status = ExtensionStatusManager.getInstance().toStatusModel(extension);
        helper.setImageResource(R.id.alphalist_status_iv, status.getPresenceSrc());
        String presenceInfo = TextUtils.isEmpty(extension.getPresenceInfo()) ? "" : extension.getPresenceInfo();
        helper.setText(R.id.alphalist_presence_tv, status.getPresencePrefix() + presenceInfo);

        // A blank name shows the extension number instead.
        String name = TextUtils.isEmpty(extension.getName().trim()) ? extension.getExtension() : extension.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        if (search && item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart() && item.getNameEnd() <= name.length()) {
            nameText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    item.getNameStart(), item.getNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.alphalist_name_tv, nameText);

        if (selectType == 1) {
            helper.setGone(R.id.alphalist_select_rb, false);
            if (SelectedManager.getInstance().isConferenceMember(item)) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (SelectedManager.getInstance().containsSelected(item)) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        } else if (selectType == 2) {
            helper.setGone(R.id.alphalist_select_rb, false);
            if (item.isDefaultChecked()) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (item.isChecked()) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        } else {
            helper.setGone(R.id.alphalist_select_rb, true);
        }

        // The divider is hidden on the last row of a letter group.
        helper.setGone(R.id.line_divider, item.isGroupEnd());
    }
}
