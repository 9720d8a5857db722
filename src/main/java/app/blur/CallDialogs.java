/*
 * Builds the app's bottom action sheets for dialing, deleting, archiving, voicemail and photo
 * picking, and hands dial choices to the call manager. Each sheet can be dismissed by back or an
 * outside touch, and is shown only when it holds at least one item. The PBX dial path runs from
 * showDialSheet through dialPbx to dialDirect, which either dials at once or lists routes through
 * showRouteSheet and dialRouteChoice. showRouteOrCall instead sends its picks to dialWithModel,
 * which transfers or joins a conference call. The sticky flag is carried through these steps: it
 * chooses video over audio in dialDirect and dialRouteChoice, and is passed to transferCallTo and
 * the prefix detail screen.
 */
package app.blur;

import actionsheet.ActionSheetDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.login.CallManager;
import app.login.LoginManager;
import app.login.RouteManager;
import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.model.RouteModel;

import java.util.List;

/**
 * 呼叫相关的 BottomSheet 封装
 */
public class CallDialogs {

    // === 内部拨号实现 ===

    private static void dialDirect(Activity cxt, String number, String userName, boolean sticky) {
        List<RouteModel> menuList = RouteManager.getInstance().buildRouteList(cxt);

        // Exactly one route dials at once with the plain number. Zero routes fall through to
        // showRouteSheet, which then adds no items and so shows nothing. Two or more routes are
        // offered as a choice.
        if (CollectionUtils.isNotEmpty(menuList) && menuList.size() < 2) {
            // sticky picks video dialing; false picks audio.
            if (sticky) {
                CallManager.getInstance().dialVideo(cxt, number, userName);
            } else {
                CallManager.getInstance().dialAudio(cxt, number, userName);
            }
        } else {
            showRouteSheet(cxt, menuList, number, userName, sticky);
        }
    }

    private static void dialRouteChoice(RouteModel model, boolean sticky,
                                        Activity cxt, String number, String userName, int position) {
        // Custom "0" passes the prefix separately as an id. Custom "1" glues it in front of the
        // number: prefix "9" and number "123" dial "9123". Any other value opens the info
        // container screen instead of dialing.
        switch (model.getCustom()) {
            case "0":
                if (sticky) {
                    CallManager.getInstance().dialVideoWithId(cxt, number, model.getPrefix(), userName);
                } else {
                    CallManager.getInstance().dialAudioWithId(cxt, number, model.getPrefix(), userName);
                }
                break;
            case "1":
                if (sticky) {
                    CallManager.getInstance().dialVideo(cxt, model.getPrefix() + number, userName);
                } else {
                    CallManager.getInstance().dialAudio(cxt, model.getPrefix() + number, userName);
                }
                break;
            default: {
                Intent intent = new Intent(cxt, InfoContainerActivity.class);
                // The screen is told which page to show by type 13, and gets the number, name and
                // from 1 in the "data" bundle.
                intent.putExtra("type", 13);
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putString("name", userName);
                bundle.putInt("from", 1);
                intent.putExtra("data", bundle);
                cxt.startActivity(intent);
            }
            break;
        }
    }

    private static void dialPbx(Activity cxt, String number, String userName, boolean sticky, int position) {
        // Keeps the caller's sticky flag, so a single route dials video when sticky is true.
        dialDirect(cxt, number, userName, sticky);
    }

    private static void dialMobile(Activity cxt, String number, int position) {
        SystemUtils.dialByMobile(cxt, number);
    }

    private static void dialPbxNoChoice(Activity cxt, String number, String userName, int position) {
        // Always passes false, so this path never dials video.
        dialDirect(cxt, number, userName, false);
    }

    private static void dialMobileNoChoice(Activity cxt, String number, int position) {
        SystemUtils.dialByMobile(cxt, number);
    }

    private static void dialWithModel(RouteModel item, String number,
                                      Activity cxt, boolean sticky, int position) {
        // Any custom value other than "2" dials right away. Conference mode adds the number to a
        // multiparty call; otherwise the call is transferred using the route's prefix and name.
        if (!item.getCustom().equals("2")) {
            if (CallManager.getInstance().isConferenceMode()) {
                CallManager.getInstance().makeMultipartyCall(number, item.getName(), item.getPrefix(), cxt);
            } else {
                CallManager.getInstance().transferCallTo(cxt, number, item.getPrefix(), item.getName(), sticky);
            }
        } else {
            // The "2" case needs a BaseActivity to swap in the fragment; with any other Activity
            // nothing happens.
            if (cxt instanceof BaseActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                if (CallManager.getInstance().isConferenceMode()) {
                    // from 6 marks conference mode. from 2 is used otherwise and also carries
                    // sticky under "type".
                    bundle.putInt("from", 6);
                } else {
                    bundle.putInt("from", 2);
                    bundle.putBoolean("type", sticky);
                }

                SettingPrefixDetailFragment prefixDetailFragment = new SettingPrefixDetailFragment();
                prefixDetailFragment.setArguments(bundle);
                // The fragment is placed in call_container, so the hosting activity's layout must
                // have that id.
                prefixDetailFragment.setContainerId(R.id.call_container);
                ((BaseActivity) cxt).switchContent(prefixDetailFragment);
            }
        }
    }

    // === BottomSheet 封装 ===

    /**
     * 删除选项弹窗。
     */
    public static void showDeleteSheet(Activity cxt, ActionSheetDialog.SheetClickListener listener) {
        // Shares the one-item sheet, labelled with the delete string.
        showSingleSheet(cxt, R.string.public_delete, listener);
    }

    private static void showRouteSheet(Activity cxt, List<RouteModel> menuList,
                                       String number, String userName, boolean sticky) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitleRes(R.string.call_prefix);
        int size = menuList.size();

        for (int i = 0; i < size; i++) {
            RouteModel item = menuList.get(i);
            String name = item.getName();
            // Only middle entries get a ": " before the prefix. With three routes the labels read
            // name+prefix, name: prefix, name+prefix. With two routes neither label gets the
            // separator.
            if (i != 0 && i != size - 1) {
                name += ": ";
            }

            int res = 0;
            // Only the first entry gets the check icon; 0 leaves the others without one.
            if (i == 0) res = R.drawable.ic_complete;
            dialog.addItemWithClick(name + item.getPrefix(), ActionSheetDialog.SheetTextColor.Blue,
                    res, position -> dialRouteChoice(item, sticky, cxt, number, userName, position));
        }

        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * 归档／取消归档与删除选择弹窗。
     */
    public static void showArchiveSheet(Activity cxt, boolean archived,
                                        ActionSheetDialog.SheetClickListener archiveListener,
                                        ActionSheetDialog.SheetClickListener deleteListener) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        // Both labels call archiveListener, so the listener must work out for itself whether this
        // is an archive or an unarchive.
        if (archived) {
            dialog.addItemRes(R.string.message_type_unarchived, ActionSheetDialog.SheetTextColor.Black,
                    archiveListener);
        } else {
            dialog.addItemRes(R.string.message_archive, ActionSheetDialog.SheetTextColor.Black,
                    archiveListener);
        }
        // Delete is always the second item.
        dialog.addItemRes(R.string.public_delete, ActionSheetDialog.SheetTextColor.Black, deleteListener);
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * 回呼与删除选择弹窗。
     */
    public static void showCallbackSheet(Activity cxt, ActionSheetDialog.SheetClickListener
                                                 clickListener, ActionSheetDialog.SheetLongClickListener longClickListener,
                                         ActionSheetDialog.SheetClickListener deleteListener) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addItemResWithLongClick(R.string.call_callback, ActionSheetDialog.SheetTextColor.Black,
                clickListener, longClickListener);
        // 根据条件删除一条／全部
        if (LoginManager.getInstance().isSupportedServer()) {
            // 支持删除全部
            dialog.addItemRes(R.string.record_clear, ActionSheetDialog.SheetTextColor.Black, deleteListener);
        } else if (LoginManager.getInstance().supportsMultiCallAbove6()) {
            // Single delete shares deleteListener with clear-all. If neither server check passes,
            // the sheet offers only the callback item.
            dialog.addItemRes(R.string.public_delete, ActionSheetDialog.SheetTextColor.Black,
                    deleteListener);
        }
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * 语音信息：回呼、已读／未读、删除
     */
    public static void showVoicemailSheet(Activity cxt, boolean hasRead,
                                          ActionSheetDialog.SheetClickListener clickListener,
                                          ActionSheetDialog.SheetLongClickListener longClickListener,
                                          ActionSheetDialog.SheetClickListener readListener,
                                          ActionSheetDialog.SheetClickListener deleteListener) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                        .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addItemResWithLongClick(R.string.call_callback, ActionSheetDialog.SheetTextColor.Black,
                clickListener, longClickListener);
        // hasRead only picks the label; readListener handles both cases.
        if (hasRead) {
            dialog.addItemRes(R.string.voicemail_read, ActionSheetDialog.SheetTextColor.Black, readListener);
        } else {
            dialog.addItemRes(R.string.voicemail_unread, ActionSheetDialog.SheetTextColor.Black,
                    readListener);
        }
        dialog.addItemRes(R.string.public_delete, ActionSheetDialog.SheetTextColor.Black, deleteListener);
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }


    /**
     * 拍照或相册选择
     */
    public static void showPhotoSheet(Activity cxt, ActionSheetDialog.SheetClickListener cameraListener,
                                      ActionSheetDialog.SheetClickListener albumnListener) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                                            .setCancelable(true).setCanceledOnTouchOutside(true);
        // Camera comes first and album second.
        dialog.addItemRes(R.string.im_take_photo, ActionSheetDialog.SheetTextColor.Black,
                cameraListener);
        dialog.addItemRes(R.string.im_albums, ActionSheetDialog.SheetTextColor.Black, albumnListener);
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * 只拨号，有两个选择：PBX 拨号，手机拨号。
     */
    public static void dial(Activity cxt, String number, String userName) {
        // Non-sticky, so the PBX option dials audio when there is a single route.
        showDialSheet(cxt, number, userName, false);
    }

    /**
     * 只拨号，有两个选择：PBX 拨号，手机拨号。
     */
    private static void showDialSheet(Activity cxt, String number, String userName, boolean sticky) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        // Mobile dialing ignores sticky and userName and hands only the number to the system
        // dialer.
        dialog.addItemRes(R.string.call_dial_pbx, ActionSheetDialog.SheetTextColor.Black,
                position -> dialPbx(cxt, number, userName, sticky, position))
                .addItemRes(R.string.call_dial_by_mobile, ActionSheetDialog.SheetTextColor.Black,
                        position -> dialMobile(cxt, number, position));
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    public static void showDialSheetSticky(Activity cxt, String number, String userName) {
        // Same sheet with sticky set, so a single-route PBX dial becomes video.
        showDialSheet(cxt, number, userName, true);
    }

    /**
     * 有三个选择：删除 ＋ PBX 拨号，手机拨号。
     */
    public static void showDialSheetWithDelete(Activity cxt, String number, String userName,
                                               ActionSheetDialog.SheetClickListener deleteListener) {
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        // Delete comes first. The PBX item still shows the route sheet when there are several
        // routes, but a single route always dials audio.
        dialog.addItemRes(R.string.public_delete, ActionSheetDialog.SheetTextColor.Black, deleteListener)
                .addItemRes(R.string.call_dial_pbx, ActionSheetDialog.SheetTextColor.Black,
                        position -> dialPbxNoChoice(cxt, number, userName, position))
                .addItemRes(R.string.call_dial_by_mobile, ActionSheetDialog.SheetTextColor.Black,
                        position -> dialMobileNoChoice(cxt, number, position));
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * 只选择，有一个选择。
     */
    public static void showSingleSheet(Activity cxt, int resId, ActionSheetDialog.SheetClickListener listener) {
        // Shared by showDeleteSheet; resId sets the only label.
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addItemRes(resId, ActionSheetDialog.SheetTextColor.Black, listener);
        if (0 < dialog.getItemCount()) {
            dialog.show();
        }
    }

    /**
     * Shows the route sheet once a route is stored: the list always holds the no-prefix entry
     * first and the custom entry last, so more than two entries means at least one stored route.
     * With none stored it dials straight away with an empty prefix and name.
     */
    public static void showRouteOrCall(Activity cxt, String number, boolean sticky) {
        // The dialog is built before the route check and simply dropped when the list is too
        // short.
        ActionSheetDialog dialog = new ActionSheetDialog(cxt).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true).setTitleRes(R.string.call_prefix);
        List<RouteModel> menuList = RouteManager.getInstance().buildRouteList(cxt);

        // Needs more than two entries, whereas dialDirect asks for fewer than two. Lists of one or
        // two entries, and empty lists, reach the direct call below.
        if (CollectionUtils.isNotEmpty(menuList) && menuList.size() > 2) {
            int size = menuList.size();

            for (int i = 0; i < size; i++) {
                RouteModel item = menuList.get(i);
                String name = item.getName();
                if (i != 0 && i != size - 1) {
                    name += ": ";
                }

                int res = 0;
                if (i == 0) {
                    res = R.drawable.ic_complete;
                }

                // Labels and icon follow the same rule as showRouteSheet, but picks go to
                // dialWithModel instead of dialRouteChoice.
                dialog.addItemWithClick(name + item.getPrefix(), ActionSheetDialog.SheetTextColor.Blue,
                        res, position -> dialWithModel(item, number, cxt, sticky, position));
            }

            if (0 < dialog.getItemCount()) {
                dialog.show();
            }
            return;
        }

        // Same conference check as dialWithModel, but with an empty prefix and name.
        if (CallManager.getInstance().isConferenceMode()) {
            CallManager.getInstance().makeMultipartyCall(number, "", "", cxt);
        } else {
            CallManager.getInstance().transferCallTo(cxt, number, "", "", sticky);
        }
    }

}
