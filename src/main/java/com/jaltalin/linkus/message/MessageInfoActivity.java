/*
 * Shows the information screen for the conversation held as the current cache in
 * ConversationManager, and lets the user change that conversation's state. findView reads the
 * cache once into cacheVo, fills the views and wires the click handlers. Each state change (close,
 * mute, archive) first checks the connection and the LoginManager flag, then calls
 * ConversationManager on a BackgroundTask and updates the local ConversationVo and the views only
 * when the result succeeds. After a contact is added or created, onActivityResult fetches the
 * conversation or user again and redraws the header from the result.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.databinding.ActivityMessageInfoBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.message.transfer.MessageTransferActivity;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.model.ResultModel;

import com.jaltalin.linkus.libs.utils.Toaster;
import app.directory.ExtensionManager;
import app.login.ConversationManager;
import app.login.LoginManager;
import app.support.AppEnvironment;

import java.util.Objects;

/**
 * The toolbar activity owns an ActivityMessageInfoBinding; every view change below goes through
 * getBinding().
 */
public class MessageInfoActivity extends ToolBarBindingActivity<ActivityMessageInfoBinding> {
    /**
     * Read once in findView from ConversationManager. It is updated in place after a contact is
     * added, and onActivityResult reads it without a null check.
     */
    private CnvCacheVo cacheVo;

    /**
     * Starts the screen for a result with request code 100011, the same code onActivityResult
     * handles for the add-to-contacts flow.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MessageInfoActivity.class);
        activity.startActivityForResult(intent, 100011);
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityMessageInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.im_chat_information);
        // If there is no current cache, the method returns before any view is filled or any
        // listener is set, so every action on the screen stays inert.
        cacheVo = ConversationManager.getInstance().getCurrentCnvCache();
        if (cacheVo == null) {
            return;
        }
        String type = cacheVo.getType();
        String name = cacheVo.getName();
        String to = cacheVo.getTo();
        String channel = cacheVo.getDid_number();
        // Fields from the cache are the defaults. When a full ConversationVo is present, its type,
        // peer number and channel take over.
        ConversationVo conversationVo = cacheVo.getConversationVo();
        UserVo userVo;
        if (conversationVo != null) {
            userVo = conversationVo.getTo_user();
            type = conversationVo.getType();
            to = conversationVo.getTo_user().getUser_no();
            String user_source = conversationVo.getTo_user().getUser_source();
            // The channel is the part of user_source before its first dot; "abc.def" gives "abc".
            // With no dot, or a dot at index 0, the DID number from the cache is kept.
            int i = user_source.indexOf(".");
            if (i > 0) {
                channel = user_source.substring(0, i);
            }
            // The third and fourth card groups, holding the close, transfer, mute and archive
            // controls, are shown only when a conversation object exists.
            getBinding().cvThird.setVisibility(View.VISIBLE);
            getBinding().cvFourth.setVisibility(View.VISIBLE);
            // The close-session action is hidden once the conversation has been dealt with
            boolean isTransfer = conversationVo.getIs_dealtwith() == 1;
            getBinding().llDealtWith.setVisibility(isTransfer ? View.GONE : View.VISIBLE);
            // Both switches start from the server flags, where 1 means on. Their click handlers
            // treat the checked state at click time as the requested new value.
            getBinding().cbMuteNotification.setChecked(conversationVo.getIs_muted() == 1);
            getBinding().cbMessageArchive.setChecked(conversationVo.getIs_archived() == 1);
            if (conversationVo.getSource() != null && !TextUtils.isEmpty(conversationVo.getSource().getName())) {
                getBinding().llSource.setVisibility(View.VISIBLE);
                getBinding().tvSource.setText(conversationVo.getSource().getName());
            }
        } else {
            userVo = cacheVo.getUserVo();
            getBinding().cvThird.setVisibility(View.GONE);
            getBinding().cvFourth.setVisibility(View.GONE);
        }

        // A peer with a username is treated as a known contact: the header opens its detail page
        // and the add-contact card is hidden. Otherwise the add-contact card is shown.
        if (userVo != null && !TextUtils.isEmpty(userVo.getUsername())) {
            getBinding().ivPhoto.loadPhoto(userVo.getPhotoPath());
            getBinding().cvBottom.setVisibility(View.GONE);
            getBinding().ivArrow.setVisibility(View.VISIBLE);
            getBinding().llTop.setOnClickListener(view -> openContactDetail(cacheVo));
        } else {
            getBinding().cvBottom.setVisibility(View.VISIBLE);
            getBinding().ivArrow.setVisibility(View.GONE);
            // The placeholder avatar shows the last three characters of the number; "15551234"
            // gives "234". A number of three characters or fewer is shown whole.
            String lastNumber = to;
            int count = to.length();
            if (count > 3) {
                lastNumber = to.substring(count - 3, count);
            }
            // The PhotoModel is serialised to JSON with fastjson and passed to loadPhoto as a
            // string in place of a photo path.
            PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), lastNumber, true);
            getBinding().ivPhoto.loadPhoto(JSON.toJSONString(photoModel));
            // A final copy is needed because `to` is reassigned above and so cannot be captured by
            // the lambda.
            String finalTo = to;
            getBinding().tvAdd2contacts.setOnClickListener(view -> addToContacts(finalTo, view));
        }
        // Pending conversations cannot be closed
        if (ConversationManager.getInstance().isPendingConversation(conversationVo)) {
            getBinding().llDealtWith.setVisibility(View.GONE);
        }
        getBinding().tvName.setText(name);
        getBinding().tvFrom.setText(channel);
        getBinding().tvTo.setText(to);

        // Only "sms" and "whatsapp" have their own icons. Any other type, including null, gets the
        // Facebook icon.
        if (Objects.equals(type, "sms")) {
            getBinding().ivType.setImageResource(R.mipmap.icon_chat_type_sms);
        } else if (Objects.equals(type, "whatsapp")) {
            getBinding().ivType.setImageResource(R.mipmap.icon_chat_type_whatapp);
        } else {
            getBinding().ivType.setImageResource(R.mipmap.icon_chat_type_facebook);
        }

        // These four listeners are set even when conversationVo is null. The mute and archive
        // updates then do nothing, because they check for null.
        getBinding().tvDealtWith.setOnClickListener(view -> onDealtWithClick(conversationVo, view));
        getBinding().tvTransfer.setOnClickListener(view -> onTransferClick(conversationVo, view));
        getBinding().cbMuteNotification.setOnClickListener(view -> onMuteClick(conversationVo, view));
        getBinding().cbMessageArchive.setOnClickListener(view -> onArchiveClick(conversationVo, view));
    }

    /**
     * Closing is refused with a toast when the chat connection is down, and with the
     * disaster-recovery tip when isPrivacyAccepted returns true. Otherwise a confirmation dialog
     * is shown.
     */
    private void onDealtWithClick(ConversationVo conversationVo, View view) {
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }
        confirmCloseSession(conversationVo, this, getBinding().llDealtWith);
    }

    /**
     * Uses the same two guards as closing the session, then opens the transfer screen.
     */
    private void onTransferClick(ConversationVo conversationVo, View view) {
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }
        transferConversation(conversationVo);
    }

    private void onMuteClick(ConversationVo conversationVo, View view) {

        // Android toggles a CheckBox before its click listener runs, so isChecked is already the
        // value the user asked for.
        boolean isChecked = getBinding().cbMuteNotification.isChecked();
        if (!ConversationManager.getInstance().isConnected()) {
            // Each refusal sets the box back, so it keeps matching the server state when no
            // request is sent.
            getBinding().cbMuteNotification.setChecked(!isChecked);
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            getBinding().cbMuteNotification.setChecked(!isChecked);
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }
        // The network call runs only after both guards pass; on a server failure updateMuted sets
        // the box back.
        updateMuted(conversationVo, isChecked);
    }

    private void onArchiveClick(ConversationVo conversationVo, View view) {
        // Works like onMuteClick, but for the archive switch.
        boolean isChecked = getBinding().cbMessageArchive.isChecked();
        if (!ConversationManager.getInstance().isConnected()) {
            getBinding().cbMessageArchive.setChecked(!isChecked);
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            getBinding().cbMessageArchive.setChecked(!isChecked);
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }
        updateArchived(conversationVo, isChecked);
    }

    private void transferConversation(ConversationVo conversationVo) {
        // The conversation id is narrowed from its getter's type to int for the transfer screen. A
        // value beyond the int range would wrap.
        MessageTransferActivity.start(activity, (int) conversationVo.getId());
    }

    private void addToContacts(String finalTo, View view) {
        showAddContactDialog(finalTo);
    }

    /**
     * The confirm callback calls closeSession. The dialog passes null for cancel and false as its
     * last flag, and the title argument is 0.
     */
    private void confirmCloseSession(ConversationVo conversationVo,
                                     Context context, View try_dealt_with) {
        DialogUtils.showConfirmDialog(context,
                0, R.string.message_session_closed_tip,
                R.string.setting_confirm, R.string.public_cancel,
                (dialog, which) -> closeSession(conversationVo, try_dealt_with, dialog, which), null, false);
    }

    /**
     * On success the close row is hidden and the local conversation is marked as dealt with and
     * archived, with the archive box checked to match. A null result changes nothing and shows no
     * message, and this path shows no progress dialog.
     */
    private void closeSession(ConversationVo conversationVo, View try_dealt_with, DialogInterface dialog, int which) {
        if (conversationVo != null) {

            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().setDealtWith(conversationVo.getId(), true);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            try_dealt_with.setVisibility(View.GONE);
                            conversationVo.setIs_dealtwith(1);
                            conversationVo.setIs_archived(1);
                            getBinding().cbMessageArchive.setChecked(true);
                        } else {
                            Toaster.showError(ConversationManager.getInstance().getErrorStringRes(resultModel.getCode()));
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Takes the peer from the conversation when one exists, otherwise from the cached UserVo, and
     * opens the matching detail page.
     */
    private void openContactDetail(CnvCacheVo cacheVo) {
        ConversationVo conversationVo = cacheVo.getConversationVo();
        UserVo userVo = cacheVo.getUserVo();
        if (conversationVo != null) {
            userVo = conversationVo.getTo_user();
        }
        // contact_id is stored as a string. parseInt throws NumberFormatException if it is null or
        // not numeric.
        int id = Integer.parseInt(userVo.getContact_id());

        // For extensions, the detail page opens only if ExtensionManager finds the id; otherwise
        // nothing happens.
        if (Objects.equals(userVo.getContact_type(), "extension")) {
            ExtensionModel extension = ExtensionManager.getInstance().getExtensionById(id);
            if (extension != null) {
                ExtensionDetailFragment.open(activity, extension);
            }
        } else {
            // Company contacts are opened with type 0 and all other contacts with -1, the same
            // mapping used in onActivityResult.
            int type = -1;
            if (Objects.equals(userVo.getContact_type(), "company")) {
                type = 0;
            }
            ContactsDetailFragment.start(activity, id, type);
        }
    }

    /**
     * Archive
     *
     * @param conversationVo Conversation Detail
     * @param archived       Need to archive
     */
    private void updateArchived(ConversationVo conversationVo, boolean archived) {
        // A null conversation sends no request and leaves the box as the user set it.
        if (conversationVo != null) {

            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().archiveConversation(conversationVo.getId(), archived);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    // Closes the dialog opened in onPreExecute before the result is checked, so it
                    // closes even when the result is null.
                    closeProgressDialog();
                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            Toaster.showSuccess(R.string.public_succeed);
                            conversationVo.setIs_archived(archived ? 1 : 0);
                        } else {
                            int resId = ConversationManager.getInstance().getErrorStringRes(resultModel.getCode());
                            showToast(resId);
                            // On failure the box is set back to the state before the click. A null
                            // result leaves the box as clicked and shows nothing.
                            getBinding().cbMessageArchive.setChecked(!archived);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.public_saving);
                }
            }.execute();
        }
    }

    /**
     * Mute
     *
     * @param conversationVo Conversation Detail
     * @param muted          Need to mute
     */
    private void updateMuted(ConversationVo conversationVo, boolean muted) {
        // Works like updateArchived, but for the mute flag and the mute switch.
        if (conversationVo != null) {

            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().setMuted(conversationVo.getId(), muted);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    closeProgressDialog();
                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            Toaster.showSuccess(R.string.public_succeed);
                            // The local flag is changed only after the server accepts, so a later
                            // screen that reads the same ConversationVo sees the confirmed state.
                            conversationVo.setIs_muted(muted ? 1 : 0);
                        } else {
                            int resId = ConversationManager.getInstance().getErrorStringRes(resultModel.getCode());
                            showToast(resId);
                            getBinding().cbMuteNotification.setChecked(!muted);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.public_saving);
                }
            }.execute();
        }
    }

    private void showAddContactDialog(String mobile) {
        // Inflated against the root layout, without attaching, so the layout params resolve; the
        // AlertDialog then hosts the view.
        View dialogView = getLayoutInflater().inflate(R.layout.layout_add_contact, getBinding().cl, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(dialogView);
        alertDialog.show();

        // Add to contacts
        dialogView.findViewById(R.id.add_to_tv).setOnClickListener((v) -> onAddToContactsClick(alertDialog, mobile, v));

        // Create contacts
        dialogView.findViewById(R.id.add_new_tv).setOnClickListener((v) -> onCreateContactClick(alertDialog, mobile, v));
    }

    /**
     * Requests 100011, so a successful add sends control to the refresh branch of
     * onActivityResult.
     */
    private void onAddToContactsClick(AlertDialog alertDialog, String mobile, View v) {
        alertDialog.dismiss();
        AddToContactsActivity.start(this, mobile, 100011);
    }

    /**
     * Wraps the number in an ExternalModel to prefill the new contact and uses request code
     * 100012, which is also refreshed in onActivityResult.
     */
    private void onCreateContactClick(AlertDialog alertDialog, String mobile, View v) {
        alertDialog.dismiss();
        ExternalModel externalModel = new ExternalModel(mobile);
        CreateContactActivity.startForResult(activity, externalModel, 100012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, including a cancelled add or create.
        if (resultCode == RESULT_OK) {
            // Both contact flows reload the peer. A known conversation is fetched by id; otherwise
            // the server is queried by DID number, peer number and channel.
            if (requestCode == 100012 || requestCode == 100011) {
                new BackgroundTask<Void, Void, ResultModel>() {
                    @Override
                    protected ResultModel doInBackground(Void... voids) {
                        if (cacheVo.getConversationVo() != null) {
                            return ConversationManager.getInstance().fetchConversation(cacheVo.getConversationVo().getId());
                        } else {
                            return ConversationManager.getInstance().queryConversation(cacheVo.getDid_number(), cacheVo.getTo(), cacheVo.getChannel());
                        }
                    }

                    @Override
                    protected void onPostExecute(ResultModel resultModel) {
                        closeProgressDialog();
                        // The header is redrawn only when the call succeeds with a payload; in
                        // every other case the old view stays.
                        if (resultModel == null || !resultModel.isSuccess() || resultModel.getObject() == null) {
                            return;
                        }
                        UserVo userVo;
                        // The payload may be a full ConversationVo or only a UserVo. A
                        // ConversationVo also replaces the conversation stored in the cache.
                        if (resultModel.getObject() instanceof ConversationVo) {
                            ConversationVo conversationVo = (ConversationVo) resultModel.getObject();
                            cacheVo.setConversationVo(conversationVo);
                            userVo = conversationVo.getTo_user();
                        } else {
                            userVo = (UserVo) resultModel.getObject();
                        }
                        int contact_type = -1;
                        if (Objects.equals(userVo.getContact_type(), "company")) {
                            contact_type = 0;
                        }
                        // Parsed before the views change, so a non-numeric contact id throws here
                        // and nothing is redrawn.
                        int id = Integer.parseInt(userVo.getContact_id());
                        cacheVo.setName(userVo.getName());
                        cacheVo.setUserVo(userVo);
                        // The new avatar is built from the contact's name with the last flag
                        // false, where the placeholder in findView used the last digits with true.
                        PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), userVo.getName(), false);
                        getBinding().ivPhoto.loadPhoto(JSON.toJSONString(photoModel));
                        getBinding().tvName.setText(userVo.getName());
                        getBinding().cvBottom.setVisibility(View.GONE);
                        getBinding().ivArrow.setVisibility(View.VISIBLE);
                        int finalContact_type = contact_type;
                        // Replaces the header listener so it opens the contact page directly by id
                        // and type, instead of looking the peer up again in the cache.
                        getBinding().llTop.setOnClickListener(view -> openContactDetail(id, finalContact_type, view));
                    }

                    // This helper belongs to the anonymous task, so it is separate from the
                    // activity's openContactDetail(CnvCacheVo) and skips the extension branch.
                    private void openContactDetail(int contact_id, int contact_type, View view) {
                        ContactsDetailFragment.start(activity, contact_id, contact_type);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.execute();
            } else if (requestCode == 100010) {
                // For request code 100010 the screen sends RESULT_OK with an empty intent to its
                // caller and closes.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }
}
