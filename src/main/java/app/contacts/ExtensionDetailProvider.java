/*
 * Binds contact detail rows (view type 0) and handles taps on their four icon slots, iv_tag0 to
 * iv_tag3. convert chooses the label, the value and which icons show from the ExtDetailModel item
 * type: 0 for the extension, 1 for the mobile number and 2 for the email. onSingleChildClick
 * routes a tap by that same type and by the tapped icon's id to an IM chat, an SMS, an audio or
 * video dial, the message composer or email. A long press on a mobile row opens CallDialogs.dial.
 */
package app.contacts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.ExtDetailModel;
import com.jaltalin.linkus.model.ExtensionModel;

import app.login.CallManager;
import app.login.ConversationManager;
import app.login.LoginManager;

import app.blur.CallDialogs;

public class ExtensionDetailProvider extends FastClickAdapter<Object> {

    /**
     * Used only to pick the tv_tag label on type 0 rows.
     */
    private final boolean fromCdr;

    private final Activity activity;

    public ExtensionDetailProvider(Activity activity, boolean fromCdr) {
        this.fromCdr = fromCdr;
        this.activity = activity;
        // Only these ids get child click handling. iv_tag2 is also the only id registered for long
        // clicks.
        addChildClickViewIds(R.id.iv_tag0);
        addChildClickViewIds(R.id.iv_tag1);
        addChildClickViewIds(R.id.iv_tag2);
        addChildClickViewIds(R.id.iv_tag3);
        addChildLongClickViewIds(R.id.iv_tag2);
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contact_detail;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        if(item instanceof ExtDetailModel){
            int itemType = ((ExtDetailModel) item).getItemType();
            // Item types other than 0, 1 and 2 bind nothing.
            if(itemType == 0){
                helper.setText(R.id.tv_tag, fromCdr ? R.string.cdr_number_external :
                        R.string.public_list_ext);
                helper.setText(R.id.tv_value, ((ExtDetailModel) item).getExtensionModel().getExtension());
                helper.setGone(R.id.iv_tag0, true);
                // setGone hides the view when true, so iv_tag1 shows only when IM is enabled and
                // isPrivacyAccepted() returns false.
                helper.setGone(R.id.iv_tag1, !(ImCache.isShowIm()
                        && !LoginManager.getInstance().isPrivacyAccepted()));
                helper.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
                helper.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
                helper.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
                // The video icon shows only when the login state allows video calls.
                helper.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallable());
            }else if(itemType == 1){
                helper.setText(R.id.tv_tag, R.string.me_mobile);
                helper.setText(R.id.tv_value, ((ExtDetailModel) item).getExtensionModel().getMobile());
                // iv_tag0 shows only while ConversationManager is connected and privacy is not
                // accepted; iv_tag1 is always shown on mobile rows.
                helper.setGone(R.id.iv_tag0, !(ConversationManager.getInstance().isConnected()
                        && !LoginManager.getInstance().isPrivacyAccepted()));
                helper.setGone(R.id.iv_tag1, false);
                helper.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
                helper.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
                helper.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
                helper.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallable());
            }else if(itemType == 2){
                helper.setText(R.id.tv_tag, R.string.feedback_email);
                helper.setText(R.id.tv_value, ((ExtDetailModel) item).getExtensionModel().getEmail());
                // Email rows hide iv_tag0, iv_tag1 and iv_tag3 and put the email icon in iv_tag2.
                helper.setGone(R.id.iv_tag0, true);
                helper.setGone(R.id.iv_tag1, true);
                helper.setImageResource(R.id.iv_tag2, R.drawable.icon_email);
                helper.setGone(R.id.iv_tag3, true);
            }
        }
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object item, int position) {

    }

    @Override
    protected void onSingleChildClick(@NonNull BaseViewHolder helper, @NonNull View view, Object item, int position) {
        if(item instanceof ExtDetailModel){
            ExtensionModel extensionModel = ((ExtDetailModel) item).getExtensionModel();
            // On extension rows, iv_tag1 opens chat and iv_tag3 starts a video call. Any other
            // registered id, iv_tag0 or iv_tag2, places an audio call to the extension.
            if(((ExtDetailModel) item).getItemType() == 0){
                if(view.getId() == R.id.iv_tag1){
                    // Without an IM id, a dialog with the im_chat_support message and an OK button
                    // is shown instead of a chat.
                    if(!TextUtils.isEmpty(extensionModel.getImId())){
                        SessionHelper.startP2PSession(activity, extensionModel.getImId());
                    }else{
                        DialogUtils.showDialog(activity, 0, R.string.im_chat_support,
                                R.string.public_ok, null, true);
                    }
                }else if(view.getId() == R.id.iv_tag3){
                    CallManager.getInstance().dialVideo(activity, extensionModel.getExtension(), extensionModel.getName());
                }else{
                    CallManager.getInstance().dialAudio(activity, extensionModel.getExtension(), extensionModel.getName());
                }
            }else if(((ExtDetailModel) item).getItemType() == 1){
                // On mobile rows, iv_tag1 sends an SMS, iv_tag3 starts a video call and iv_tag2 an
                // audio call. The remaining registered id, iv_tag0, opens MessageCreateActivity
                // for the mobile number.
                if(view.getId() == R.id.iv_tag1){
                    String number = extensionModel.getMobile();
                    if(!TextUtils.isEmpty(number)){
                        // An empty mobile number makes the SMS tap do nothing.
                        SystemUtils.sendSms(activity, number);
                    }
                }else if(view.getId() == R.id.iv_tag3){
                    CallManager.getInstance().dialVideo(activity, extensionModel.getMobile(), extensionModel.getName());
                }else if(view.getId() == R.id.iv_tag2){
                    CallManager.getInstance().dialAudio(activity, extensionModel.getMobile(), extensionModel.getName());
                }else{
                    MessageCreateActivity.startWithNumber(activity, extensionModel.getMobile());
                }
            }else if(((ExtDetailModel) item).getItemType() == 2){
                // On email rows every registered icon sends email; nothing happens if the address
                // is empty.
                String email = extensionModel.getEmail();
                if(!TextUtils.isEmpty(email)){
                    SystemUtils.sendEmail(activity, email);
                }
            }
        }
    }

    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, Object item, int position) {
        if(item instanceof ExtDetailModel){
            ExtensionModel extensionModel = ((ExtDetailModel) item).getExtensionModel();
            // Only mobile rows react to a long press, and only iv_tag2 is registered for it.
            if(((ExtDetailModel) item).getItemType() == 1){
                CallDialogs.dial(activity, extensionModel.getMobile(), extensionModel.getName());
            }
        }
        // The base class result is returned whether or not a dialog was opened.
        return super.onChildLongClick(helper, view, item, position);
    }
}
