/*
 * Binds contact rows whose AlphaListItem data is a ContactsModel, highlighting search matches in
 * the name and in the labelled number. The mode decides both what a tap does and which buttons
 * show. In mode 0, a tap dials and the route and info buttons are visible. In mode 1, a tap opens
 * the contact detail and both buttons are hidden. In mode 2 (the group constructor), a tap opens
 * the edit screen if the permission check allows it, and both buttons are hidden. Any other mode
 * ignores taps and shows only the route button.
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
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import app.login.LoginManager;
import app.login.CallManager;

import app.blur.CallDialogs;

import app.contacts.pseries.ContactsManager;

import app.support.AppManager;

public class ContactsItemAdapter extends FastClickAdapter<Object> {
    /**
     * Selects click behavior in convertItemClick and button visibility in convert; only 0, 1 and 2
     * have tap actions.
     */
    private int mode;
    /**
     * Passed to the edit screen in mode 2; it is null when another constructor is used.
     */
    private String groupName;
    private boolean showCatalog = true;

    /**
     * The group constructor forces mode 2 and hides catalog headers.
     */
    public ContactsItemAdapter(String groupName) {
        mode = 2;
        this.groupName = groupName;
        showCatalog = false;
        // Both buttons are registered so their taps reach convertChildClick even in modes that
        // hide them.
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public ContactsItemAdapter(int mode) {
        this.mode = mode;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public ContactsItemAdapter(int mode, boolean showCatalog) {
        this.showCatalog = showCatalog;
        this.mode = mode;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void convertChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ContactsModel contactsModel = (ContactsModel) listItem.getData();
        if (view.getId() == R.id.iv_info) {
            ContactsDetailFragment.start(context, contactsModel.getId(), contactsModel.getContactsType());
        } else if (view.getId() == R.id.iv_route) {
            // The context is cast to Activity here and in mode 0 dialing, so the adapter must be
            // attached under an Activity.
            CallDialogs.dial((Activity) context, listItem.getNumber(), listItem.getName());
        }
    }

    @Override
    protected void convertItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem listItem = (AlphaListItem) data;
        ContactsModel contactsModel = (ContactsModel) listItem.getData();
        if (mode == 0) {
            CallManager.getInstance().dialAudio((Activity) context, listItem.getNumber(), listItem.getName());
        } else if (mode == 1) {
            ContactsDetailFragment.start(context, contactsModel.getId(), contactsModel.getContactsType());
        } else if (mode == 2) {
            boolean hasManagePermission = ContactsManager.getInstance().hasManagePermission();
            int contactsType = contactsModel.getContactsType();
            // Editing opens when the type is -1, or when the type is 0, the user has manage
            // permission and canEditContact is false. For example, type 0 with permission and no
            // tagged phone book opens the editor. Type 0 without permission, or any other type
            // such as 1, shows the toast instead.
            if (contactsType != -1
                    && (contactsType != 0 || !hasManagePermission || canEditContact(contactsModel))) {
                Logger.warn("没有公司联系人编辑权限,无法跳转编辑页面!!!");
                ToastUtils.showBottomMessage(R.string.im_tip_chatgroup_permission);
            } else {
                EditContactActivity.startWithNumber(context, contactsModel.getId(), contactsType, groupName);
            }
        }
    }

    /**
     * True only for type 0 contacts while the phone book is enabled and ContactsManager finds a
     * tagged phone book among the contact's phone-book models.
     */
    private boolean canEditContact(ContactsModel contactsModel) {
        if (contactsModel.getContactsType() == 0 && LoginManager.getInstance().isPhoneBookEnabled()) {
            return ContactsManager.getInstance().hasTaggedPhoneBook(contactsModel.getPhoneBookModels());
        }
        return false;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout layoutCatalog = holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
        // The padding first read from the view is halved before being set back.
        Integer basePadding = (Integer) tvCatalog.getTag(R.id.alphalist_catalog_tv);
        if (basePadding == null) {
            basePadding = tvCatalog.getPaddingLeft();
            tvCatalog.setTag(R.id.alphalist_catalog_tv, basePadding);
        }
        tvCatalog.setPadding(basePadding / 2, 0, 0, 0);
        AvatarImageView ivPhoto = holder.getView(R.id.iv_photo);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvNumber = holder.getView(R.id.tv_number);
        ImageButton ibtnRoute = holder.getView(R.id.iv_route);
        ImageButton ibtnInfo = holder.getView(R.id.iv_info);
        View line = holder.getView(R.id.line_divider);

        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem listItem = (AlphaListItem) data;
        SpannableStringBuilder ssbName = new SpannableStringBuilder(listItem.getName());
        // The span end is exclusive: start 2 and end 5 color characters 2 to 4. A start of -1
        // means no match.
        if (listItem.getNameStart() > -1 && listItem.getNameEnd() >= listItem.getNameStart()) {
            ssbName.setSpan(fcs, listItem.getNameStart(), listItem.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The number's label is the string resource ContactsManager set (setLabelRes), used
        // directly with no label mapping. The highlight offsets are shifted by the prefix length:
        // "[Work] " (7) turns 1..4 into 8..11.
        String txt = "[" + context.getString(listItem.getPhoneType()) + "] ";
        int len = txt.length();
        SpannableStringBuilder ssbNumber = new SpannableStringBuilder(txt + listItem.getNumber());
        if (listItem.getNumberStart() > -1 && listItem.getNameEnd() >= listItem.getNameStart()) {
            ssbNumber.setSpan(fcs, listItem.getNumberStart() + len, len + listItem.getNumberEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ContactsModel contactsModel = (ContactsModel) listItem.getData();
        // A header row shows the catalog title only when showCatalog is on; otherwise the header
        // container stays gone.
        if (listItem.isCatalogHead() && showCatalog) {
            layoutCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_contact_system);
        } else {
            layoutCatalog.setVisibility(View.GONE);
        }

        if (listItem.isLastInGroup()) {
            line.setVisibility(View.INVISIBLE);
            // On the last row of a group the spacer is hidden when isSpaceEmpty is true. On any
            // other row it is always hidden.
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

        ivPhoto.loadAvatar(AppManager.getContactsPhotoJson(contactsModel));
        tvName.setText(ssbName);
        tvNumber.setText(ssbNumber);
    }

    @Override
    public int getItemViewType() {
        // Distinct from the other row adapters, which use 0, 1 and 2.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contacts_combine;
    }

}
