/*
 * Supplies the DiffUtil item callback that SortListFragment installs on its adapter, so that
 * setDiffNewData rebinds only the rows that changed. Two rows count as the same item when their
 * type, catalog flag and id all match. Their contents are then compared by a per-type comparator
 * chosen from the type code, and each comparator checks only the fields it lists. Call log groups
 * compare their first entry and then send that entry's sort model through the same type dispatch,
 * with presence info ignored for extensions.
 */
package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.ArrayList;
import java.util.Objects;

public class DiffSortCallback extends DiffUtil.ItemCallback<AlphaListItem> {

    @Override
    public boolean areItemsTheSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        // All three fields must match. A catalog header and an ordinary row with the same type and
        // id therefore count as different items.
        return oldItem.getType() == newItem.getType() && oldItem.isCatalog() == newItem.isCatalog() && oldItem.getId() == newItem.getId();
    }

    // Compares the first call log entry of each group, then its sort model by type.
    @SuppressWarnings("unchecked")
    private boolean areCallLogsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        ArrayList<CallLogModel> oldItems = (ArrayList<CallLogModel>) oldItem.getData();
        ArrayList<CallLogModel> newItems = (ArrayList<CallLogModel>) newItem.getData();

        // Both data lists must be non-empty; an empty group would throw here.
        CallLogModel oldModel = oldItems.get(0);
        CallLogModel newModel = newItems.get(0);

        // Only the group size and the first entry are checked with equals. A change further down a
        // group is seen only if it changes the size.
        boolean contentSame = oldItems.size() == newItems.size() && Objects.equals(oldModel, newModel);
        if (!contentSame) return false;

        // The sort models must be the same item by the identity rule before their contents are
        // compared.
        if (!areItemsTheSame(oldModel.getSortModel(), newModel.getSortModel())) return false;

        AlphaListItem oldSortItem = oldModel.getSortModel();
        AlphaListItem newSortItem = newModel.getSortModel();

        // Passing true means a presence info change inside a call log group does not cause a
        // rebind.
        if (oldSortItem.getType() == 0) {
            return areExtensionContentsSame(oldSortItem, newSortItem, true);
        } else if (oldSortItem.getType() == 1) {
            return areMobileContactsSame(oldSortItem, newSortItem);
        } else if (oldSortItem.getType() == 4) {
            return areContactsSame(oldSortItem, newSortItem);
        } else if (oldSortItem.getType() == 14) {
            return areExtensionProfilesSame(oldSortItem, newSortItem);
        } else if (oldSortItem.getType() == 2) {
            // A sort model of type 2 recurses into this method, so its data must also be a list of
            // call logs.
            return areCallLogsSame(oldSortItem, newSortItem);
        } else if (oldSortItem.getType() == 3) {
            return areGroupItemsSame(oldSortItem, newSortItem);
        }

        // Any other sort model type counts as changed, so the row is always rebound.
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean areContactsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        ContactsModel oldModel = (ContactsModel) oldItem.getData();
        ContactsModel newModel = (ContactsModel) newItem.getData();

        // Contacts are compared by display name only. A change to any other field keeps the old
        // row.
        return Objects.equals(oldModel.getDisplayName(), newModel.getDisplayName());
    }

    @SuppressWarnings("unchecked")
    private boolean areExtensionsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        ExtensionModel oldModel = (ExtensionModel) oldItem.getData();
        ExtensionModel newModel = (ExtensionModel) newItem.getData();

        // This check matches the type 0 comparison except that it ignores presence info and the
        // enabled flag.
        return oldModel.getStatus() == newModel.getStatus()
                && Objects.equals(oldModel.getPresenceId(), newModel.getPresenceId())
                && Objects.equals(oldModel.getPhotoUri(), newModel.getPhotoUri())
                && Objects.equals(oldModel.getPhotoVersion(), newModel.getPhotoVersion())
                && Objects.equals(oldModel.getName(), newModel.getName())
                && oldItem.isSelected() == newItem.isSelected();
    }

    @SuppressWarnings("unchecked")
    private boolean areNamedItemsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        // Name and selection are read from the list item itself, not from its data model.
        return Objects.equals(oldItem.getName(), newItem.getName())
                && oldItem.isSelected() == newItem.isSelected();
    }

    @SuppressWarnings("unchecked")
    private boolean areExtensionContentsSame(
            @NonNull AlphaListItem oldItem,
            @NonNull AlphaListItem newItem,
            boolean ignoreStatus) {

        ExtensionModel oldModel = (ExtensionModel) oldItem.getData();
        ExtensionModel newModel = (ExtensionModel) newItem.getData();

        // The ignoreStatus flag skips only the presence info check; status is still compared. For
        // example, if only presence info changes, a type 0 row is rebound, but the same extension
        // inside a call log group is not.
        return oldModel.getStatus() == newModel.getStatus()
                && Objects.equals(oldModel.getPresenceId(), newModel.getPresenceId())
                && Objects.equals(oldModel.getPhotoUri(), newModel.getPhotoUri())
                && Objects.equals(oldModel.getPhotoVersion(), newModel.getPhotoVersion())
                && (ignoreStatus || Objects.equals(oldModel.getPresenceInfo(), newModel.getPresenceInfo()))
                && oldItem.isSelected() == newItem.isSelected()
                && oldItem.isEnabled() == newItem.isEnabled()
                && Objects.equals(oldModel.getName(), newModel.getName());
    }

    @SuppressWarnings("unchecked")
    private boolean areGroupItemsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        // Group rows are compared by key and name, both read from the list item.
        return Objects.equals(oldItem.getKey(), newItem.getKey())
                && Objects.equals(oldItem.getName(), newItem.getName());
    }

    @SuppressWarnings("unchecked")
    private boolean areExtensionProfilesSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        ExtensionModel oldModel = (ExtensionModel) oldItem.getData();
        ExtensionModel newModel = (ExtensionModel) newItem.getData();

        // Profiles ignore status and presence and compare only photo, name, selection and enabled
        // state.
        return Objects.equals(oldModel.getPhotoUri(), newModel.getPhotoUri())
                && Objects.equals(oldModel.getPhotoVersion(), newModel.getPhotoVersion())
                && Objects.equals(oldModel.getName(), newModel.getName())
                && oldItem.isSelected() == newItem.isSelected()
                && oldItem.isEnabled() == newItem.isEnabled();
    }

    @SuppressWarnings("unchecked")
    private boolean areMobileContactsSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        MobileContactModel oldModel = (MobileContactModel) oldItem.getData();
        MobileContactModel newModel = (MobileContactModel) newItem.getData();

        // Mobile contacts are compared by name and photo uri only.
        return Objects.equals(oldModel.getName(), newModel.getName())
                && Objects.equals(oldModel.getPhotoUri(), newModel.getPhotoUri());
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        // Each comparator casts getData to the model for its type, so an item's data must match
        // its type code or the cast throws.
        if (oldItem.getType() == 0) {
            return areExtensionContentsSame(oldItem, newItem, false);
        } else if (oldItem.getType() == 1) {
            return areMobileContactsSame(oldItem, newItem);
        } else if (oldItem.getType() == 4) {
            return areContactsSame(oldItem, newItem);
        } else if (oldItem.getType() == 14) {
            return areExtensionProfilesSame(oldItem, newItem);
        } else if (oldItem.getType() == 2) {
            return areCallLogsSame(oldItem, newItem);
        } else if (oldItem.getType() == 3) {
            return areGroupItemsSame(oldItem, newItem);
        } else if (oldItem.getType() == 15) {
            return areExtensionsSame(oldItem, newItem);
        } else if (oldItem.getType() == 16) {
            return areNamedItemsSame(oldItem, newItem);
        } else {
            // Unlisted types never compare equal, so DiffUtil rebinds them on every update.
            return false;
        }
    }
}
