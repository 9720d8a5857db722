package permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 权限检查结束后的回调
 */
public interface PermissionCallback {
    /**
     * 当执行完权限检查方法后，回调此方法
     *
     * @param allowed        是否已经允许所有权限
     * @param allPermissions 需要申请的所有权限
     * @param deniedList     被拒绝的权限列表
     */
    public void onResult(boolean allowed, @NonNull List<String> allPermissions, @NonNull List<String> deniedList);
}
