/*
 * Binds device contact rows whose AlphaListItem data is a MobileContactModel, highlighting search
 * matches in the name and the labelled number. In mode 0, a tap dials and the route and info
 * buttons show. In mode 1, a tap opens the mobile contact detail. In mode 2 (the group
 * constructor), a tap saves the contact into the group and posts a String event on the default
 * EventBus. Any other mode ignores taps and shows only the route button. The catalog padding is
 * cached once for the whole adapter.
 */
package app.directory.list;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.login.CallManager;

import app.blur.ContactListHelper;
import app.blur.CallDialogs;

import org.greenrobot.eventbus.EventBus;

import app.support.AppManager;

public class MobileItemAdapter extends FastClickAdapter<Object> {
    private int mode;
    /**
     * Only used by mode 2's save call; null for the mode-based constructors.
     */
    private String groupName;
    private boolean showCatalog = true;
    /**
     * -1 means not yet read. Once the first bound view's padding is stored here, every holder is
     * set from that one value.
     */
    private int catalogPaddingLeft = -1;

    /**
     * Unlike the contacts adapter's group constructor, this one keeps catalog headers on.
     */
    public MobileItemAdapter(String groupName) {
        mode = 2;
        this.groupName = groupName;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public MobileItemAdapter(int mode) {
        this.mode = mode;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public MobileItemAdapter(int mode, boolean showCatalog) {
        this.mode = mode;
        this.showCatalog = showCatalog;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void convertChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        MobileContactModel contactModel = (MobileContactModel) listItem.getData();
        if (view.getId() == R.id.iv_info) {
            MobileDetailFragment.start(context, contactModel);
        } else if (view.getId() == R.id.iv_route) {
            // The context is cast to Activity, so the adapter must be attached under an Activity.
            CallDialogs.dial((Activity) context, listItem.getNumber(), listItem.getName());
        }
    }

    @Override
    protected void convertItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        MobileContactModel contactModel = (MobileContactModel) listItem.getData();
        if (mode == 0) {
            CallManager.getInstance().dialAudio((Activity) context, listItem.getNumber(), listItem.getName());
        } else if (mode == 1) {
            MobileDetailFragment.start(context, contactModel);
        } else if (mode == 2) {
            long id = contactModel.getId();
            // Saves the contact by its id into the named group, then posts a plain String event so
            // any String subscriber on the default bus can react.
            SystemUtils.saveContact(context, id, groupName);
            EventBus.getDefault().post("保存Contacts成功");
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout layoutCatalog = holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
        // The layout's original left padding is read once and halved on every bind.
        if (catalogPaddingLeft < 0) {
            // With an original padding of 32, every view gets 16 on every bind, because the stored
            // value itself is never halved.
            catalogPaddingLeft = tvCatalog.getPaddingLeft();
        }
        tvCatalog.setPadding(catalogPaddingLeft / 2, 0, 0, 0);
        AvatarImageView ivPhoto = holder.getView(R.id.iv_photo);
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

        // The "[label] " prefix length moves the number highlight right so it still covers the
        // matched digits.
        String txt = "[" + context.getString(ContactListHelper.getLabelResId(listItem.getType())) + "] ";
        int len = txt.length();
        SpannableStringBuilder ssbNumber = new SpannableStringBuilder(txt + listItem.getNumber());
        if (listItem.getNumberStart() > -1 && listItem.getNameEnd() >= listItem.getNameStart()) {
            ssbNumber.setSpan(fcs, listItem.getNumberStart() + len, len + listItem.getNumberEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        MobileContactModel contactModel = (MobileContactModel) listItem.getData();

        // The header shows only for catalog-head rows while showCatalog is on, with the
        // device-contacts title.
        if (showCatalog && listItem.isCatalogHead()) {
            layoutCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_phone_android);
        } else {
            layoutCatalog.setVisibility(View.GONE);
        }

        if (listItem.isLastInGroup()) {
            line.setVisibility(View.INVISIBLE);
            // On a group's last row the spacer is hidden when isSpaceEmpty is true; other rows
            // always hide it.
            holder.setGone(R.id.space_empty, listItem.isSpaceEmpty());
        } else {
            line.setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty, true);
        }

        if (mode == 0) {
            ibtnRoute.setVisibility(View.VISIBLE);
            ibtnInfo.setVisibility(View.VISIBLE);
        } else if (mode == 1 || mode == 2) {
            ibtnRoute.setVisibility(View.GONE);
            ibtnInfo.setVisibility(View.GONE);
        } else {
            ibtnRoute.setVisibility(View.VISIBLE);
            ibtnInfo.setVisibility(View.GONE);
        }

        ivPhoto.loadAvatar(AppManager.getContactPhotoJson(contactModel));
        tvName.setText(ssbName);
        tvNumber.setText(ssbNumber);
    }

    @Override
    public int getItemViewType() {
        // View type 1 separates mobile rows from extension (0), call-log (2) and contacts (4)
        // rows.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_combine;
    }

}
