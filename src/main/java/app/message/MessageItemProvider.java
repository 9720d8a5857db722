/*
 * Binds the parts every chat message row shares and handles taps on them, leaving the
 * message-specific body to subclasses. convert first stores the item in a field. It then sets the
 * spacer, time header, sender name, left or right avatar, bubble background and padding, and the
 * sending or failed indicator. The hooks hasBubble, hasWideBubble, showsAvatar and
 * shouldShowSenderName read that stored item, so they are only valid during or after convert. Taps
 * on the alert and avatars reach onChildSingleClick, and a long press on the content opens a
 * copy/forward popup. Forwarding, and taps on a failed-send alert, go out through the listener.
 */
package app.message;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.utils.ClipboardUtil;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.message.ExternalDetailActivity;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.ConversationManager;

import app.directory.ExtensionManager;

import app.support.AppManager;

import com.lxj.xpopup.XPopup;

/**
 * 消息项的提供者，决定了消息项所呈现的视图。
 */
public abstract class MessageItemProvider extends FastClickAdapter<MsgWrapVo> {
    /**
     * Receives forward requests and taps on a failed-send alert; it may be null, and each use
     * checks for that first.
     */
    private final MessageActionListener listener;
    /**
     * These view fields are overwritten on every convert call, so they refer to the row bound most
     * recently rather than to any particular row.
     */
    protected  TextView timeView;
    protected TextView nicknameView;

    // 头像
    protected AvatarImageView leftAvatarView; // 左边头像
    protected AvatarImageView rightAvatarView; // 右边头像

    // 内容
    protected View contentView; // 一般的ITEM内容视图, 可以长按
    protected View bodyView; // ITEM内容视图子视图, 内容定义在此区域

    /**
     * Point at the left-side or right-side progress and alert views depending on whether the
     * message is one's own; convert chooses them.
     */
    protected ProgressBar progressView;
    protected ImageView alertView;
    /**
     * Item of the latest convert call; the layout hooks read it, so it has to be set before any of
     * them runs.
     */
    private MsgWrapVo message;

    /**
     * Registering these ids makes the base adapter send taps on the alert and both avatars to
     * onChildSingleClick, and long presses on the content area to onChildLongClick.
     */
    public MessageItemProvider(MessageActionListener listener) {
        this.listener = listener;
        addChildClickViewIds(R.id.message_item_alert);
        addChildClickViewIds(R.id.iv_message_item_portrait_left);
        addChildClickViewIds(R.id.iv_message_item_portrait_right);
        addChildLongClickViewIds(R.id.message_item_content);
    }

    /**
     * The popup holds at most the copy and forward entries, so any title other than the forward
     * string is handled as copy; forwarding is handed to the listener's onMessageLongClick
     * together with the row position.
     */
    private void handleMenuChoice(MsgWrapVo data, int position, int clickIdx, String item) {
        if (item.equals(getContext().getString(R.string.im_forward))) {
            if (this.listener != null) {
                this.listener.onMessageLongClick(data, position);
            }
        } else {
            copyMessageText(data);
        }
    }

    /**
     * Copies the raw message body. From API 33 the system shows its own confirmation when the
     * clipboard changes, which is why the toast is limited to older versions.
     */
    private void copyMessageText(MsgWrapVo message) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // 仅在 API 32 及以下额外弹出复制成功的提示
            ToastUtils.showBottomToastText(getContext().getString(R.string.im_copy_clipboard));
        }
        ClipboardUtil.copyText(getContext(), message.getMsgsVo().getMsg_body());
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        // Has to come first: hasBubble, showsAvatar and shouldShowSenderName further down all read
        // this field.
        message = item;
        timeView = helper.findView(R.id.tv_message_item_time);
        nicknameView = helper.findView(R.id.tv_message_item_nickname);
        // The top spacer is visible only on the item flagged as first.
        helper.setGone(R.id.space_message_item, !item.isFirst());

        if (item.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            // The send time is converted from seconds to milliseconds with a long factor, so a
            // value such as 1,700,000,000 seconds gives 1,700,000,000,000 ms instead of
            // overflowing int.
            String time = TimeUtil.getTimeShowString(getContext(), item.getMsgsVo().getSend_time() * 1000L, false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }

        if (shouldShowSenderName()) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(item.getMsgsVo().getSender().getName());
        } else {
            nicknameView.setVisibility(View.GONE);
        }

        leftAvatarView = helper.findView(R.id.iv_message_item_portrait_left);
        rightAvatarView = helper.findView(R.id.iv_message_item_portrait_right);

        // 内容
        contentView = helper.findView(R.id.message_item_content);
        bodyView = helper.findView(R.id.message_item_body);

        // 发送出错状态相关的View
        if (item.isSelf()) {
            progressView = helper.findView(R.id.message_item_progress);
            helper.setGone(R.id.message_item_progress_right, true);
            alertView = helper.findView(R.id.message_item_alert);
            helper.setGone(R.id.message_item_alert_right, true);
        } else {
            progressView = helper.findView(R.id.message_item_progress_right);
            helper.setGone(R.id.message_item_progress, true);
            alertView = helper.findView(R.id.message_item_alert_right);
            helper.setGone(R.id.message_item_alert, true);
        }

        // Own messages load the logged-in extension's photo on the right, others load the item's
        // photo path on the left; every branch sets both avatars so a recycled row never keeps the
        // other side visible.
        if (showsAvatar()) {
            if (item.isSelf()) {
                rightAvatarView.setVisibility(View.VISIBLE);
                String json = AppManager.getExtensionPhotoJson(ExtensionManager.getInstance().getLoginExtension());
                rightAvatarView.loadAvatar(json);

                leftAvatarView.setVisibility(View.GONE);
            } else {
                rightAvatarView.setVisibility(View.GONE);

                leftAvatarView.setVisibility(View.VISIBLE);
                leftAvatarView.loadAvatar(item.getPhotoPath());
            }
        } else {
            rightAvatarView.setVisibility(View.GONE);
            leftAvatarView.setVisibility(View.GONE);
        }

        // With a bubble, own messages align to the end and others to the start, and the horizontal
        // padding is mirrored: a wide own bubble gets 10dp left and 15dp right, a wide other
        // bubble 15dp left and 10dp right. Without a bubble the body is centred and background 0
        // removes any selector left from an earlier bind.
        if (hasBubble()) {
            if (item.isSelf()) {
                applyGravity(bodyView, Gravity.END);
                contentView.setBackgroundResource(R.drawable.nim_message_item_right_selector);

                // 设置气泡内容布局
                if (hasWideBubble()) {
                    contentView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
                } else {
                    contentView.setPadding(ScreenUtil.dip2px(5), ScreenUtil.dip2px(4), ScreenUtil.dip2px(10), ScreenUtil.dip2px(4));
                }
            } else {
                applyGravity(bodyView, Gravity.START);
                contentView.setBackgroundResource(R.drawable.nim_message_item_left_selector);

                // 设置气泡内容布局
                if (hasWideBubble()) {
                    contentView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
                } else {
                    contentView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(4), ScreenUtil.dip2px(5), ScreenUtil.dip2px(4));
                }
            }
        } else {
            applyGravity(bodyView, Gravity.CENTER);
            contentView.setBackgroundResource(0);
        }

        // Status 0 shows the spinner, 2 and 3 show the tappable alert, and any other value, such
        // as 1, hides both.
        if (item.getMsgsVo().getDelivery_status() == 0) {
            // 正在发送
            progressView.setVisibility(View.VISIBLE);
            alertView.setVisibility(View.GONE);
        } else if (item.getMsgsVo().getDelivery_status() == 2
                || item.getMsgsVo().getDelivery_status() == 3) {
            // 发送失败
            progressView.setVisibility(View.GONE);
            alertView.setVisibility(View.VISIBLE);
        } else {
            // 发送成功
            progressView.setVisibility(View.GONE);
            alertView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示宽气泡
     */
    protected boolean hasWideBubble() {
        // Subclasses return true to get the larger bubble padding that convert applies.
        return false;
    }

    /**
     * 是否显示气泡
     */
    protected boolean hasBubble() {
        // By default only msg_type 0 gets a bubble, and showsAvatar uses the same test, so both
        // turn on and off together.
        return message.getMsgsVo().getMsg_type() == 0;
    }

    /**
     * 是否显示头像
     */
    protected boolean showsAvatar() {
        return message.getMsgsVo().getMsg_type() == 0;
    }

    /**
     * 展示发送者的用户名
     */
    protected boolean shouldShowSenderName() {
        // Casts the owning adapter to MsgAdapter, so this provider has to be registered with one.
        // The name shows only for a type-0 message from someone else in a conversation whose
        // is_transfered flag is 1; a null conversation hides it.
        ConversationVo cnv = ((MsgAdapter) getAdapter()).getChatPage().cnvCache.getConversationVo();
        return cnv != null && message.getMsgsVo().getMsg_type() == 0
                && !message.isSelf() && cnv.getIs_transfered() == 1;
    }

    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, MsgWrapVo data, int position) {
        // View types 100 and 4 never get a menu. Types 10 and 60 get a copy entry, and forward is
        // added whenever a current conversation exists and is not pending; if neither applies, the
        // list stays empty and the base handler runs instead.
        if (view.getId() == R.id.message_item_content
                && getItemViewType() != 100
                && getItemViewType() != 4) {
            List<String> stringList = new ArrayList<>();
            if (getItemViewType() == 10
                    || getItemViewType() == 60) {
                stringList.add(getContext().getString(R.string.im_copy));
            }

            ConversationVo conversation = ConversationManager.getInstance().getCurrentCnvCache().getConversationVo();
            if (conversation != null && !ConversationManager.getInstance().isPendingConversation(conversation)) {
                stringList.add(getContext().getString(R.string.im_forward));
            }

            if (CollectionUtils.isNotEmpty(stringList)) {
                // The popup is anchored to the pressed content view and destroyed on dismiss;
                // returning true consumes the long press so the base handler does not also run.
                new XPopup.Builder(getContext())
                        .hasShadowBg(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(true)
                        .atView(view)
                        .hasShadowBg(false)
                        .asAttachList(stringList.toArray(new String[0]), null, (which, title) -> MessageItemProvider.this.handleMenuChoice(data, position, which, title), 0, 0)
                        .show();
                return true;
            }
        }

        return super.onChildLongClick(helper, view, data, position);
    }

    @Override
    protected void onChildSingleClick(BaseViewHolder helper, View view, MsgWrapVo data, int position) {
        if (view.getId() == R.id.message_item_alert) {
            // Acts only in the failed states 2 and 3, the same states in which convert makes the
            // alert visible.
            if (data.getMsgsVo().getDelivery_status() == 2 || data.getMsgsVo().getDelivery_status() == 3) {
                if (this.listener != null) {
                    this.listener.onMessageClick(data, position);
                }
            }

        } else if (view.getId() == R.id.iv_message_item_portrait_left) {
            MsgsVo msg = data.getMsgsVo();
            // A sender without a username opens the external detail screen keyed by user_no;
            // user_type 1 looks up an extension by user_no and does nothing if none is found.
            if (TextUtils.isEmpty(msg.getSender().getUsername())) {
                ExternalDetailActivity.start(getContext(), msg.getSender().getUser_no());
                return;
            }

            if (msg.getSender().getUser_type() == 1) {
                ExtensionModel extension = ExtensionManager.getInstance().getExtensionByKey(msg.getSender().getUser_no());
                if (extension != null) {
                    ExtensionDetailFragment.open(getContext(), extension);
                }
                return;
            }

            // contact_id has to be numeric, since Integer.parseInt throws NumberFormatException
            // otherwise. Objects.equals is null-safe, so a null contact_type reaches the contacts
            // screen with type code -1; only "company" maps to 0.
            int contactId = Integer.parseInt(msg.getSender().getContact_id());
            if (Objects.equals(msg.getSender().getContact_type(), "extension")) {
                ExtensionModel extension = ExtensionManager.getInstance().getExtensionById(contactId);
                if (extension != null) {
                    ExtensionDetailFragment.open(getContext(), extension);
                }
            } else {
                int contactTypeCode = -1;
                if (Objects.equals(msg.getSender().getContact_type(), "company")) {
                    contactTypeCode = 0;
                }
                ContactsDetailFragment.start(getContext(), contactId, contactTypeCode);
            }

        } else if (view.getId() == R.id.iv_message_item_portrait_right) {
            // Tapping one's own avatar opens the logged-in extension's detail.
            ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
            ExtensionDetailFragment.open(getContext(), extension);
        }
    }

    /**
     * Taps on the row outside the registered child views do nothing.
     */
    @Override
    protected void onSingleClick(BaseViewHolder helper, View view, MsgWrapVo data, int position) {

    }

    /**
     * The view's parent has to be a FrameLayout, or the cast throws ClassCastException; the
     * gravity is written into the existing params object in place.
     */
    protected final void applyGravity(View view, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
    }
}
