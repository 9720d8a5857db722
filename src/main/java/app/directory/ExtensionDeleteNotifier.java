package app.directory;

import com.jaltalin.linkus.model.ExtensionModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import event.OrganizationChangeEvent;
import log.Logger;

/**
 * Told by the extension status sync which extensions the PBX no longer has. Their department
 * memberships are dropped and the organization views are told to reload.
 */
public class ExtensionDeleteNotifier {
    private static final ExtensionDeleteNotifier INSTANCE = new ExtensionDeleteNotifier();

    private ExtensionDeleteNotifier() {
    }

    public static ExtensionDeleteNotifier getInstance() {
        return INSTANCE;
    }

    public void onExtensionsDeleted(List<ExtensionModel> deletedExtensions) {
        Logger.info("onExtensionsDeleted count=%d", deletedExtensions.size());
        OrganizationManager.getInstance().removeExtensions(deletedExtensions);
        EventBus.getDefault().post(new OrganizationChangeEvent());
    }
}
