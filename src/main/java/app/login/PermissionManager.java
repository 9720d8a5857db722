/*
 * Checks and requests Android runtime permissions for activities and fragments. Outside the China
 * edition, requests go straight to PermissionRequester. In the China edition, the missing
 * permissions are first explained in an XPopup confirm dialog built from per-permission tip
 * strings. Continue starts the system request for just those permissions, and cancel passes them
 * to the listener's onFailure. When nothing is missing, PermissionRequester still receives the
 * full list. The activity and fragment paths repeat the same steps and differ only in where
 * context and strings come from.
 */
package app.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;

import app.blur.BrandConfig;
import log.Logger;
import permission.PermissionRequester;
import permission.PermissionRequester.PermissionListener;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * Created lazily; volatile so double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile PermissionManager instance;

    /**
     * The inner check under the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only if every permission is granted to the application context; it stops at the first
     * one that isn't, and an empty list gives true.
     */
    public boolean hasAllPermissions(List<String> permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (ownPermissions(permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the application context, so no activity is needed for the check.
     */
    private int ownPermissions(String permission) {
        return ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), permission);
    }

    //desc:请求权限：先弹常规弹窗，通过弹窗“继续”再弹系统权限弹窗
    public void requestPermissions(Activity activity, PermissionListener listener, List<String> permissions) {
        // An empty list becomes an empty array and follows the same path.
        requestPermissionsWithDialog(activity, listener, permissions.toArray(new String[0]));
    }

    public void requestPermissionsWithDialog(Activity activity, PermissionListener listener, String... permissions) {
        // Non-China editions skip the explanation dialog and ask the system at once.
        if (!BrandConfig.isChinaEdition()) {
            new PermissionRequester(activity, listener)
                    .request(permissions);
            return;
        }
        //获取未获取到的权限
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // -1 is PackageManager.PERMISSION_DENIED, so only denied permissions are explained and
            // later requested.
            if (ownPermissions(activity, permission) == -1) {
                needPermissions.add(permission);
            }
        }
        //有权限弹窗处理
        if (CollectionUtils.isNotEmpty(needPermissions)) {
            // One tip is appended per missing permission with no separator or de-duplication;
            // missing READ_PHONE_STATE and CALL_PHONE show the call tip twice.
            StringBuilder messageText = new StringBuilder();
            for (String permission : needPermissions) {
                switch (permission) {
                    case Manifest.permission.READ_PHONE_STATE:
                    case Manifest.permission.READ_PHONE_NUMBERS:
                    case Manifest.permission.CALL_PHONE:
                        messageText.append(activity.getString(R.string.permission_call_tip));
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        messageText.append(activity.getString(R.string.permission_micphone_tip));
                        break;
                    case Manifest.permission.CAMERA:
                        messageText.append(activity.getString(R.string.permission_camera_tip));
                        break;
                    case Manifest.permission.BLUETOOTH_CONNECT:
                        messageText.append(activity.getString(R.string.permission_bluetooth_tip));
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        messageText.append(activity.getString(R.string.permission_contacts_tip));
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    case Manifest.permission.READ_MEDIA_IMAGES:
                        messageText.append(activity.getString(R.string.permission_storage_tip)); // 存储权限提示
                        break;
                    case Manifest.permission.POST_NOTIFICATIONS:
                        messageText.append(activity.getString(R.string.permission_notify_tip));
                        break;
                    default:
                        break;
                }
            }
            // Falls back to the generic text when no missing permission matched a case above.
            if (messageText.length() == 0) {
                messageText.append(activity.getString(R.string.permission_grant));
            }
            String setText = activity.getString(R.string.public_cancel);
            String okText = activity.getString(R.string.voicemail_continue);
            Logger.info("PermissionManager requestPermission: " + messageText);
            // Only the missing permissions reach either button's handler; cancelling means no
            // system prompt appears.
            new XPopup.Builder(activity)
                    .isDarkTheme(SystemUtils.isDarkMode(activity))
                    .asConfirm(null, messageText.toString(), setText, okText, () -> {
                        requestAfterTipActivity(activity, listener, needPermissions);
                    }, () -> reportActivityDenied(listener, needPermissions), false)
                    .show();
        } else {
            //所有权限已拥有
            new PermissionRequester(activity, listener)
                    .request(permissions);
        }
    }

    private static void requestAfterTipActivity(Activity activity, PermissionListener listener, List needPermissions) {
        // Asks the system for the missing permissions only, as a list rather than the original
        // array.
        new PermissionRequester(activity, listener)
                .requestList(needPermissions);
    }

    private static void reportActivityDenied(PermissionListener listener, List needPermissions) {
        // Reports the missing permissions as failed without any system prompt.
        listener.onFailure(needPermissions);
    }

    //desc:请求权限：先弹常规弹窗，通过弹窗“继续”再弹系统权限弹窗
    public void requestFragmentPermissions(Fragment fragment, PermissionListener listener, List<String> permissions) {
        // An empty list becomes an empty array and follows the same path.
        requestFragmentPermissionsWithDialog(fragment, listener, permissions.toArray(new String[0]));
    }

    public void requestFragmentPermissionsWithDialog(Fragment fragment, PermissionListener listener, String... permissions) {
        // The fragment must be attached, because its context and getString are used and
        // Fragment.getString throws IllegalStateException when detached.
        if (!BrandConfig.isChinaEdition()) {
            new PermissionRequester(fragment, listener)
                    .request(permissions);
            return;
        }
        //获取未获取到的权限
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // -1 is PackageManager.PERMISSION_DENIED, so granted permissions are not explained.
            if (ownPermissions(fragment.getContext(), permission) == -1) {
                needPermissions.add(permission);
            }
        }
        //有权限弹窗处理
        if (CollectionUtils.isNotEmpty(needPermissions)) {
            StringBuilder messageText = new StringBuilder();
            for (String permission : needPermissions) {
                // Same tips as the activity path; with no default case, unmatched permissions add
                // nothing.
                switch (permission) {
                    case Manifest.permission.READ_PHONE_STATE:
                    case Manifest.permission.READ_PHONE_NUMBERS:
                    case Manifest.permission.CALL_PHONE:
                        messageText.append(fragment.getString(R.string.permission_call_tip));
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        messageText.append(fragment.getString(R.string.permission_micphone_tip));
                        break;
                    case Manifest.permission.CAMERA:
                        messageText.append(fragment.getString(R.string.permission_camera_tip));
                        break;
                    case Manifest.permission.BLUETOOTH_CONNECT:
                        messageText.append(fragment.getString(R.string.permission_bluetooth_tip));
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        messageText.append(fragment.getString(R.string.permission_contacts_tip));
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    case Manifest.permission.READ_MEDIA_IMAGES:
                        messageText.append(fragment.getString(R.string.permission_storage_tip)); // 存储权限提示
                        break;
                    case Manifest.permission.POST_NOTIFICATIONS:
                        messageText.append(fragment.getString(R.string.permission_notify_tip));
                        break;
                }
            }
            if (messageText.length() == 0) {
                messageText.append(fragment.getString(R.string.permission_grant));
            }
            String setText = fragment.getString(R.string.public_cancel);
            String okText = fragment.getString(R.string.voicemail_continue);
            Logger.info("PermissionManager requestPermission: " + messageText);
            // The dialog is built on the fragment's context and follows its dark-mode setting.
            new XPopup.Builder(fragment.getContext())
                    .isDarkTheme(SystemUtils.isDarkMode(fragment.getContext()))
                    .asConfirm(null, messageText.toString(), setText, okText, () -> {
                        requestAfterTipFragment(fragment, listener, needPermissions);
                    }, () -> reportFragmentDenied(listener, needPermissions), false)
                    .show();
        } else {
            //所有权限已拥有
            new PermissionRequester(fragment, listener)
                    .request(permissions);
        }
    }

    private static void requestAfterTipFragment(Fragment fragment, PermissionListener listener, List needPermissions) {
        // Asks the system for the missing permissions only, through the fragment.
        new PermissionRequester(fragment, listener)
                .requestList(needPermissions);
    }

    private static void reportFragmentDenied(PermissionListener listener, List needPermissions) {
        // Reports the missing permissions as failed when the dialog is cancelled.
        listener.onFailure(needPermissions);
    }

    private int ownPermissions(Context context, String permission) {
        // Checks against the given context, which the fragment path takes from the fragment.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
