/*
 * Binds organization rows in an alphabet-grouped list and opens an organization's detail screen on
 * click. Every item must be an AlphaListItem whose data is an OrganizationModel, because convert
 * and onItemClick cast to both. convert sets the optional catalog header and the divider or spacer
 * for the last row in a group. It also colors the highlighted part of the name and shows the
 * organization's child count from OrganizationManager.
 */
package contacts.organization.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import app.directory.OrganizationManager;

public class OrganizationItemProvider extends FastClickAdapter<Object> {

    /**
     * When false, the catalog header stays hidden even for catalog items.
     */
    private boolean showCatalogHeader;

    public OrganizationItemProvider(boolean show) {
        super();
        this.showCatalogHeader = show;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View v, Object item, int position) {
        AlphaListItem alphaData = (AlphaListItem) item;
        OrganizationModel organizationModel = (OrganizationModel) alphaData.getData();
        // The organization's path is loaded before the detail fragment is launched.
        OrganizationManager.getInstance().loadPathOf(organizationModel.getId());
        OrganizationDetailFragment.launch(context, true);
    }

    @Override
    protected void onItemLongClick(@NonNull BaseViewHolder helper, @NonNull View v, Object item, int position) {

    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        AlphaListItem alphaListItem = (AlphaListItem) item;

        // The header is shown only when the flag is on and the item is marked as a catalog entry.
        if (showCatalogHeader && alphaListItem.isCatalog()) {
            helper.setText(R.id.alphalist_catalog_tv, R.string.contacts_extension_department);
            helper.setGone(R.id.alpha_list_catalog_container, false);
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }

        // The selection icon is hidden on every row this provider binds.
        helper.setGone(R.id.iv_select_organization, true);

        // The last row in a group hides its divider and shows the spacer only when isEmptySpace is
        // true. All other rows show the divider and hide the spacer.
        if (alphaListItem.isLastInGroup()) {
            helper.setGone(R.id.line_divider, true);
            helper.setGone(R.id.space_empty, alphaListItem.isEmptySpace());
        } else {
            helper.setGone(R.id.line_divider, false);
            helper.setGone(R.id.space_empty,  true);
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        SpannableStringBuilder name = new SpannableStringBuilder(alphaListItem.getName());
        // Highlighting needs a start of 0 or more and an end not below the start. For example,
        // "Sales" with start 0 and end 2 colors "Sa", because the span's end is exclusive.
        if (alphaListItem.getHighlightStart() > -1 && alphaListItem.getHighlightEnd() >= alphaListItem.getHighlightStart()) {
            name.setSpan(colorSpan, alphaListItem.getHighlightStart(), alphaListItem.getHighlightEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_name, name);

        OrganizationModel organizationModel = (OrganizationModel) alphaListItem.getData();
        long orgCount = OrganizationManager.getInstance().getOrgCount(organizationModel.getId());
        // The count is shown in parentheses, for example "(5)".
        helper.setText(R.id.tv_count, "(" + orgCount + ")");
    }

    @Override
    public int getItemViewType() {
        // Returns the fixed view type 11, which goes with the item_organization layout below.
        return 11;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_organization;
    }
}
