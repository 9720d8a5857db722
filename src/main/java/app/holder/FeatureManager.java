package app.holder;

import com.jaltalin.linkus.business.pbxpermission.vo.MenuPermissionVo;
import com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo;

import org.greenrobot.eventbus.EventBus;

import app.db.AppDatabase;
import app.db.UserDatabase;

/**
 * Which features the PBX grants the user, by feature id: the menu permission (ids 1-7: call logs,
 * voicemail, recordings, extensions, contacts, chat, conference) and the operation permission
 * (ids 8-16: personal information, presence information, call forwarding, ring strategy, presence
 * options, ring timeout, call waiting, presence auto switch, password change). A value other than
 * 0 grants the feature. Until the PBX's permission row is stored every feature is granted. The rows
 * are read from the user database and kept until refreshed.
 */
public class FeatureManager {

    private static final int REFRESH_MENU = 2;
    private static final int REFRESH_OPERATION = 4;

    private static final class InstanceHolder {
        static final FeatureManager instance = new FeatureManager();
    }

    public static FeatureManager getInstance() {
        return InstanceHolder.instance;
    }

    private MenuPermissionVo menuPermission;
    private OperationPermissionVo operationPermission;
    private boolean loaded;

    private FeatureManager() {
    }

    /**
     * Reads the permissions again: REFRESH_MENU for the menu permission, REFRESH_OPERATION for the
     * operation permission, or both bits; then tells the screens that show them (an IntHolder with
     * these bits: MainActivity's tabs, the contact and conference lists).
     */
    public void refreshMenuPermission(int types) {
        load(types);
        EventBus.getDefault().post(new IntHolder(types));
    }

    private synchronized void load(int types) {
        UserDatabase db = AppDatabase.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        if ((types & REFRESH_MENU) != 0 || !loaded) {
            menuPermission = db.menuPermissionDao().getMenuPermission();
        }
        if ((types & REFRESH_OPERATION) != 0 || !loaded) {
            operationPermission = db.operationPermissionDao().getOperationPermission();
        }
        loaded = true;
    }

    public void updateFeature(int types) {
        refreshMenuPermission(types);
    }

    public synchronized boolean isEnabled(int feature) {
        if (!loaded) {
            load(REFRESH_MENU | REFRESH_OPERATION);
        }
        Integer value = feature <= 7 ? menuValue(feature) : operationValue(feature);
        return value == null || value != 0;
    }

    public boolean hasFeature(int feature) {
        return isEnabled(feature);
    }

    public boolean isFeatureEnabled(int feature) {
        return isEnabled(feature);
    }

    public boolean hasPermission(int feature) {
        return isEnabled(feature);
    }

    public boolean isAllowed(int feature) {
        return isEnabled(feature);
    }

    private Integer menuValue(int feature) {
        MenuPermissionVo p = menuPermission;
        if (p == null) {
            return null;
        }
        switch (feature) {
            case 1: return p.getCallLogs();
            case 2: return p.getVoicemail();
            case 3: return p.getRecording();
            case 4: return p.getExtension();
            case 5: return p.getContact();
            case 6: return p.getChat();
            case 7: return p.getMobileConference();
            default: return null;
        }
    }

    private Integer operationValue(int feature) {
        OperationPermissionVo p = operationPermission;
        if (p == null) {
            return null;
        }
        switch (feature) {
            case 8: return p.getUser_information();
            case 9: return p.getPresence_information();
            case 10: return p.getPresence_call_forwarding();
            case 11: return p.getPresence_ring_strategy();
            case 12: return p.getPresence_option();
            case 13: return p.getPresence_ring_timeout();
            case 14: return p.getFeatures_call();
            case 15: return p.getFeatures_presence_switch();
            case 16: return p.getSetting_change_password();
            default: return null;
        }
    }
}
