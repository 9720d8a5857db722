/*
 * Binds extension rows whose AlphaListItem data is an ExtensionModel. It highlights search matches
 * in the name and in the labelled number, loads the avatar and sets a presence icon from
 * ExtensionStatusManager. In mode 0, a tap dials, the info button shows and the route button shows
 * only for numbers that are not extension types. In mode 1, a tap opens the extension detail and
 * both buttons are hidden. Other modes do nothing on tap and leave button visibility as the layout
 * set it.
 */
package app.directory.list;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.login.CallManager;

import app.blur.ContactListHelper;
import app.blur.CallDialogs;

import app.directory.ExtensionStatusManager;

import app.support.AppManager;

public class ExtensionItemAdapter extends FastClickAdapter<Object> {
    /**
     * Chooses between dialing (0) and opening details (1) on tap; other values leave taps and
     * buttons untouched.
     */
    private int mode;
    private boolean showCatalog = true;

    public ExtensionItemAdapter(int mode) {
        this.mode = mode;
        // Registering the buttons routes their taps to convertChildClick rather than the row
        // click.
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public ExtensionItemAdapter(int mode, boolean showCatalog) {
        this.mode = mode;
        this.showCatalog = showCatalog;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void convertChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ExtensionModel extensionModel = (ExtensionModel) listItem.getData();
        if (view.getId() == R.id.iv_info) {
            ExtensionDetailFragment.open(context, extensionModel);
        } else if (view.getId() == R.id.iv_route) {
            // The context is cast to Activity, so the adapter must be attached under an Activity.
            CallDialogs.dial((Activity) context, listItem.getNumber(), listItem.getName());
        }
    }

    @Override
    protected void convertItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ExtensionModel extensionModel = (ExtensionModel) listItem.getData();
        if (mode == 0) {
            CallManager.getInstance().dialAudio((Activity) context, listItem.getNumber(), listItem.getName());
        } else if (mode == 1) {
            ExtensionDetailFragment.open(context, extensionModel);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout layoutCatalog = holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
        // A Boolean tag marks a view whose padding was already halved, so the halving happens once
        // per view: 32 becomes 16 and stays 16 on rebinds.
        if (tvCatalog.getTag(R.id.alphalist_catalog_tv) == null) {
            tvCatalog.setTag(R.id.alphalist_catalog_tv, Boolean.TRUE);
            tvCatalog.setPadding(tvCatalog.getPaddingLeft() / 2, 0, 0, 0);
        }
        AvatarImageView ivPhoto = holder.getView(R.id.iv_photo);
        ImageView ivStatus = holder.getView(R.id.iv_status);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvNumber = holder.getView(R.id.tv_number);
        ImageButton ibtnRoute = holder.getView(R.id.iv_route);
        ImageButton ibtnInfo = holder.getView(R.id.iv_info);
        View line = holder.getView(R.id.line_divider);

        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem listItem = (AlphaListItem) data;
        SpannableStringBuilder ssbName = new SpannableStringBuilder(listItem.getName());
        // The span end is exclusive, and a start of -1 means the name had no match.
        if (listItem.getNameStart() > -1 && listItem.getNameEnd() >= listItem.getNameStart()) {
            ssbName.setSpan(fcs, listItem.getNameStart(), listItem.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The number gets a "[label] " prefix, and the highlight offsets are moved right by the
        // prefix length to stay on the number's digits.
        String txt = "[" + context.getString(ContactListHelper.getLabelResId(listItem.getType())) + "] ";
        int len = txt.length();
        SpannableStringBuilder ssbNumber = new SpannableStringBuilder(txt + listItem.getNumber());
        if (listItem.getNumberStart() > -1 && listItem.getNameEnd() >= listItem.getNameStart()) {
            ssbNumber.setSpan(fcs, listItem.getNumberStart() + len, len + listItem.getNumberEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ExtensionModel extensionModel = (ExtensionModel) listItem.getData();
        if (showCatalog && listItem.isCatalogHead()) {
            layoutCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_exts);
        } else {
            layoutCatalog.setVisibility(View.GONE);
        }

        if (listItem.isLastInGroup()) {
            // On a group's last row the spacer is hidden when isSpaceEmpty is true; on any other
            // row it is always hidden.
            holder.setGone(R.id.space_empty, listItem.isSpaceEmpty());
            line.setVisibility(View.INVISIBLE);
        } else {
            holder.setGone(R.id.space_empty, true);
            line.setVisibility(View.VISIBLE);
        }

        if (mode == 0) {
            // Extension-type numbers get no route button, while other number types of the same
            // extension keep it.
            if (ContactListHelper.isExtensionType(listItem.getType())) {
                ibtnRoute.setVisibility(View.GONE);
            } else {
                ibtnRoute.setVisibility(View.VISIBLE);
            }
            ibtnInfo.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            ibtnInfo.setVisibility(View.GONE);
            ibtnRoute.setVisibility(View.GONE);
        }

        ivPhoto.loadAvatar(AppManager.getExtensionPhotoJson(extensionModel));
        // The presence icon is set on every bind with no visibility change, unlike the call-log
        // rows, which hide it for non-extensions.
        ivStatus.setImageResource(ExtensionStatusManager.getInstance().toStatusModel(extensionModel).getPresenceSrc());
        tvName.setText(ssbName);
        tvNumber.setText(ssbNumber);
    }

    @Override
    public int getItemViewType() {
        // View type 0 separates extension rows from mobile (1), call-log (2) and contacts (4)
        // rows.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_combine;
    }
}
