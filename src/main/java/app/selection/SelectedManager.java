/*
 * Tracks which contacts are picked for a conference, in two lists: conference members already in
 * the call, built from a ConferenceModel, and entries the user has selected. A list item is turned
 * into a SelectedModel probe by createSelectedModel, and the lookups compare that probe with
 * stored entries. They match on item type plus id, and some also on number. External entries carry
 * id -1, so they can only be told apart by number. Organization operations work on the
 * organization's extensions and refuse to act when it has more than MAX_SELECTION_SIZE of them.
 */
package app.selection;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.model.SelectedModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.directory.OrganizationManager;

import app.support.AppEnvironment;
import app.support.AppManager;

public class SelectedManager {
    /**
     * Item type codes shared with AlphaListItem.getType(); any type not listed here falls into the
     * external branch of createSelectedModel.
     */
    private static final int ITEM_TYPE_EXTENSION = 0;
    private static final int ITEM_TYPE_CONTACT = 1;
    private static final int ITEM_TYPE_EXTERNAL = 3;
    private static final int ITEM_TYPE_CONTACTS = 4;
    /**
     * Limit on the number of extensions an organization may have for the organization methods to
     * act; addOrganization also applies it to members plus selections combined.
     */
    private static final int MAX_SELECTION_SIZE = 9;
    /**
     * Return codes of addOrganization: 0 when extensions were added, -1 when the organization has
     * no extensions, -2 when the limit would be exceeded.
     */
    private static final int MAX_SELECTION_SIZE_SUCCESS = 0;
    private static final int MAX_SELECTION_EMPTY = -1;
    private static final int MAX_SELECTION_SIZE_FAILED = -2;

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile SelectedManager instance = null;
    /**
     * Entries already in the conference; filled only by addConferenceMembers and emptied only by
     * clear().
     */
    private List<SelectedModel> conferenceMembers = new ArrayList<>();
    /**
     * Entries the user picked; the list is returned directly by getSelectedModels, so callers see
     * and can change the live list.
     */
    private List<SelectedModel> selectedModels = new ArrayList<>();

    public static SelectedManager getInstance() {
        if (instance == null) {
            synchronized (SelectedManager.class) {
                if (instance == null) {
                    instance = new SelectedManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empties both lists; addConferenceMembers appends, so this must run before reloading members
     * to avoid duplicates.
     */
    public void clear() {
        conferenceMembers.clear();
        selectedModels.clear();
    }

    /**
     * The item's number is set first so a fresh probe carries it. findSelected matches by type and
     * id only, so the prefix lands on the stored entry when one exists. Otherwise it lands on a
     * detached probe that is not added to the list.
     */
    public void updatePrefix(AlphaListItem item, String number, String prefix, String prefixedNumber) {
        item.setNumber(number);
        SelectedModel selectedModel = findSelected(item);
        selectedModel.setPrefix(prefix);
        selectedModel.setPrefixedNumber(prefixedNumber);
    }

    public List<SelectedModel> getSelectedModels() {
        return selectedModels;
    }

    public int getSelectedCount() {
        return CollectionUtils.isNotEmpty(selectedModels) ? selectedModels.size() : 0;
    }

    /**
     * Collects external entries from both lists, conference members first, as new list items; the
     * same number may appear twice if it is in both lists.
     */
    public List<AlphaListItem> getExternalContacts() {
        List<AlphaListItem> externalContacts = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(conferenceMembers)) {
            for (SelectedModel model : conferenceMembers) {
                if (model.getItemType() == ITEM_TYPE_EXTERNAL) {
                    externalContacts.add(toContactItem(model));
                }
            }
        }
        if (CollectionUtils.isNotEmpty(selectedModels)) {
            for (SelectedModel model : selectedModels) {
                if (model.getItemType() == ITEM_TYPE_EXTERNAL) {
                    externalContacts.add(toContactItem(model));
                }
            }
        }
        return externalContacts;
    }

    /**
     * Returns the last selected entry with the same type and id. When nothing matches, it returns
     * the freshly built probe, which is not in the list.
     */
    public SelectedModel findSelected(AlphaListItem listItem) {
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");
        for (SelectedModel model : selectedModels) {
            if (model.getItemType() == itemSelectedModel.getItemType() && model.getId() == itemSelectedModel.getId()) {
                itemSelectedModel = model;
            }
        }

        return itemSelectedModel;
    }

    /**
     * Like containsSelected but also requires the numbers to be equal, so a contact selected under
     * one of its numbers does not count for another.
     */
    public boolean containsSelectedNumber(AlphaListItem listItem) {
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");
        if (CollectionUtils.isNotEmpty(selectedModels)) {
            for (SelectedModel model : selectedModels) {
                if (itemSelectedModel.getItemType() == model.getItemType() && itemSelectedModel.getId() == model.getId() && Objects.equals(listItem.getNumber(), model.getNumber())) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean containsSelected(AlphaListItem listItem) {
        if (CollectionUtils.isNotEmpty(selectedModels)) {
            SelectedModel itemSelectedModel = createSelectedModel(listItem, "");
            for (SelectedModel model : selectedModels) {
                if (model.getItemType() == itemSelectedModel.getItemType() && model.getId() == itemSelectedModel.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same type-and-id test as containsSelected, applied to conference members instead of
     * selections.
     */
    public boolean isConferenceMember(AlphaListItem listItem) {
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");
        for (SelectedModel model : conferenceMembers) {
            if (model.getItemType() == listItem.getType() && itemSelectedModel.getId() == model.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isConferenceMemberNumber(AlphaListItem listItem) {
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");
        if (CollectionUtils.isNotEmpty(conferenceMembers)) {
            for (SelectedModel model : conferenceMembers) {
                if (itemSelectedModel.getItemType() == model.getItemType() && itemSelectedModel.getId() == model.getId() && Objects.equals(listItem.getNumber(), model.getNumber())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when an entry in either list has this item's type and id but a different number.
     * External items (id -1) never qualify, because they have no stable id to share.
     */
    public boolean hasSameIdDifferentNumber(AlphaListItem listItem) {
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");

        if (CollectionUtils.isNotEmpty(conferenceMembers)) {
            for (SelectedModel model : conferenceMembers) {
                if (itemSelectedModel.getItemType() == model.getItemType() && itemSelectedModel.getId() == model.getId() && itemSelectedModel.getId() != -1 && !Objects.equals(listItem.getNumber(), model.getNumber())) {
                    return true;
                }
            }
        }
        if (CollectionUtils.isNotEmpty(selectedModels)) {
            for (SelectedModel model : selectedModels) {
                if (itemSelectedModel.getItemType() == model.getItemType() && itemSelectedModel.getId() == model.getId() && itemSelectedModel.getId() != -1 && !Objects.equals(listItem.getNumber(), model.getNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A conflict is any entry in either list with the same number, or with the same type and a
     * real (not -1) id. Example: external "1001" against a selected external "1002" is no
     * conflict, because the numbers differ and the id is -1.
     */
    public boolean hasConflict(AlphaListItem listItem) {
        if (listItem == null) {
            return false;
        }
        SelectedModel itemSelectedModel = createSelectedModel(listItem, "");

        if (CollectionUtils.isNotEmpty(selectedModels)) {
            for (SelectedModel model : selectedModels) {
                // Skips the entry only when the numbers differ and the id test fails; every other
                // case is a conflict.
                if (!Objects.equals(listItem.getNumber(), model.getNumber()) && (itemSelectedModel.getItemType() != model.getItemType() || itemSelectedModel.getId() != model.getId() || itemSelectedModel.getId() == -1)) {
                    continue;
                }
                return true;
            }
        }

        if (CollectionUtils.isNotEmpty(conferenceMembers)) {
            for (SelectedModel model : conferenceMembers) {
                if (Objects.equals(listItem.getNumber(), model.getNumber()) || (itemSelectedModel.getItemType() == model.getItemType() && itemSelectedModel.getId() == model.getId() && itemSelectedModel.getId() != -1)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Matches on number alone, so entries of any type count; a null number matches entries whose
     * number is null.
     */
    public boolean hasNumber(String number) {
        if (CollectionUtils.isNotEmpty(selectedModels)) {
            for (SelectedModel model : selectedModels) {
                if (Objects.equals(model.getNumber(), number)) {
                    return true;
                }
            }
        }

        if (CollectionUtils.isNotEmpty(conferenceMembers)) {
            for (SelectedModel model : conferenceMembers) {
                if (Objects.equals(model.getNumber(), number)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True only when every extension of the organization appears among conference members or
     * selections. Example: 3 extensions, all 3 found, so length falls from 3 to 0 and the result
     * is true. An organization with no extensions gives false.
     */
    public boolean isAllOrganizationSelected(OrganizationModel item) {
        List<ExtensionModel> extensions = OrganizationManager.getInstance().getExtensions(item.getId());
        if (CollectionUtils.isNotEmpty(extensions)) {
            int length = extensions.size();
            if (length > MAX_SELECTION_SIZE) {
                return false;
            }
            //已经选择的成员(会议中成员+已选择的成员)
            List<SelectedModel> allSelectedModels = new ArrayList<>();
            allSelectedModels.addAll(conferenceMembers);
            allSelectedModels.addAll(selectedModels);
            // Each match lowers the remaining count by one; the count is compared with exactly
            // zero.
            for (ExtensionModel extension : extensions) {
                for (SelectedModel model : allSelectedModels) {
                    if (model.getItemType() == ITEM_TYPE_EXTENSION && extension.getId() == model.getId()) {
                        length -= 1;
                    }
                }
            }
            return length == 0;
        }
        return false;
    }

    /**
     * Same counting as isAllOrganizationSelected but only against conference members, so
     * selections made in this session are ignored.
     */
    public boolean isAllOrganizationSelectedInConference(OrganizationModel item) {
        List<ExtensionModel> extensions = OrganizationManager.getInstance().getExtensions(item.getId());
        if (CollectionUtils.isNotEmpty(extensions)) {
            int length = extensions.size();
            if (length > MAX_SELECTION_SIZE) {
                return false;
            }
            for (ExtensionModel extension : extensions) {
                for (SelectedModel model : conferenceMembers) {
                    if (model.getItemType() == ITEM_TYPE_EXTENSION && extension.getId() == model.getId()) {
                        length -= 1;
                    }
                }
            }
            return length == 0;
        }
        return false;
    }


    /**
     * Returns false for organizations with no extensions or more than MAX_SELECTION_SIZE of them,
     * without checking numbers.
     */
    public boolean isAnyOrganizationMemberSelected(OrganizationModel item) {
        List<ExtensionModel> extensions = OrganizationManager.getInstance().getExtensions(item.getId());
        if (CollectionUtils.isNotEmpty(extensions)) {
            int length = extensions.size();
            if (length > MAX_SELECTION_SIZE) {
                return false;
            }
            //已经选择的成员(会议中成员+已选成员)
            List<SelectedModel> temSelectedModels = new ArrayList<>();
            temSelectedModels.addAll(conferenceMembers);
            temSelectedModels.addAll(selectedModels);
            for (ExtensionModel extension : extensions) {
                for (SelectedModel model : temSelectedModels) {
                    // another entry (not this extension itself) already uses the extension's number
                    if (!(model.getItemType() == ITEM_TYPE_EXTENSION && extension.getId() == model.getId()) && Objects.equals(model.getNumber(), extension.getExtension())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves a number to a stored contact through AppManager.lookupContact and builds an entry
     * with the matching type, id and photo JSON; the prefix is always empty.
     */
    public SelectedModel toSelectedModel(String number) {
        Object temp = AppManager.lookupContact(number);
        SelectedModel tempSelected = null;
        if (temp instanceof ExtensionModel) {
            ExtensionModel temExtension = (ExtensionModel) temp;
            tempSelected = new SelectedModel(temExtension.getId(), ITEM_TYPE_EXTENSION, number, "",
                    AppManager.getExtensionPhotoJson(temExtension));
        } else if (temp instanceof MobileContactModel) {
            MobileContactModel temContact = (MobileContactModel) temp;
            tempSelected = new SelectedModel(temContact.getId(), ITEM_TYPE_CONTACT, number, "",
                    AppManager.getContactPhotoJson(temContact));
        }else if (temp instanceof ContactsModel) {
            ContactsModel contactsModel = (ContactsModel) temp;
            tempSelected = new SelectedModel(contactsModel.getId(), ITEM_TYPE_CONTACTS, number, "",
                    AppManager.getContactsPhotoJson(contactsModel));
        } else {
            // Anything that is not an extension, mobile contact or contacts entry is cast to
            // ExternalModel and stored with id -1 as an external entry.
            tempSelected = new SelectedModel(-1L, ITEM_TYPE_EXTERNAL, number, "",
                    AppManager.getExternalPhotoJson((ExternalModel) temp));
        }
        return tempSelected;
    }


    /**
     * Drops this organization's extensions from the selections only; conference members stay. It
     * does nothing when there are more than MAX_SELECTION_SIZE extensions.
     */
    public void removeOrganization(OrganizationModel item) {
        List<ExtensionModel> extensions = OrganizationManager.getInstance().getExtensions(item.getId());
        if (CollectionUtils.isNotEmpty(extensions)) {
            int length = extensions.size();
            if (length > MAX_SELECTION_SIZE) {
                return;
            }
            List<SelectedModel> removeModels = new ArrayList<>();
            for (ExtensionModel extension : extensions) {
                for (SelectedModel model : selectedModels) {
                    if (model.getItemType() == ITEM_TYPE_EXTENSION && extension.getId() == model.getId()) {
                        removeModels.add(model);
                    }
                }
            }
            // Removal is done after the loops because removing from selectedModels while iterating
            // it would throw ConcurrentModificationException.
            selectedModels.removeAll(removeModels);
        }
    }

    /**
     * Removes at most one entry, the last one with the same type and id whose number matches; a
     * null number in the argument matches any number.
     */
    public void removeSelected(SelectedModel selectedModel) {
        if (selectedModel == null || !CollectionUtils.isNotEmpty(selectedModels)) {
            return;
        }
        SelectedModel removeModel = null;
        for (SelectedModel model : selectedModels) {
            if (model.getItemType() == selectedModel.getItemType() && model.getId() == selectedModel.getId()) {
                if (selectedModel.getNumber() == null || Objects.equals(selectedModel.getNumber(), model.getNumber())) {
                    removeModel = model;
                }
            }
        }

        if (removeModel != null) {
            selectedModels.remove(removeModel);
        }
    }

    /**
     * The probe takes the item's current number, so only the entry selected under that number is
     * removed unless the number is null.
     */
    public void removeItem(AlphaListItem item) {
        SelectedModel selectedModel = createSelectedModel(item, "");
        removeSelected(selectedModel);
    }

    /**
     * Appends without checking for duplicates or the selection limit; callers are expected to test
     * containsSelected or hasConflict first.
     */
    public void addItem(AlphaListItem item, String number, String prefix, String prefixedNumber) {
        item.setNumber(number);
        SelectedModel selectedModel = createWithPrefix(item, prefix, prefixedNumber);
        selectedModels.add(selectedModel);
    }

    /**
     * Counts the organization's extensions already present in either list and checks the rest fit
     * under the limit. Example: 5 extensions, 2 of them among 2 conference members, and 3 other
     * selections. That gives tailLength 5 - 2 = 3 against 9 - 5 = 4, so 3 extensions are added and
     * 0 is returned.
     */
    public int addOrganization(OrganizationModel orgModel) {
        List<ExtensionModel> extensions = OrganizationManager.getInstance().getExtensions(orgModel.getId());
        if (CollectionUtils.isNotEmpty(extensions)) {
            int preLength = extensions.size();
            if (preLength > MAX_SELECTION_SIZE) {
                return MAX_SELECTION_SIZE_FAILED;
            }

            List<SelectedModel> temSelectedModels = new ArrayList<>();
            List<SelectedModel> removeModels = new ArrayList<>();
            List<ExtensionModel> removeExtensions = new ArrayList<>();
            temSelectedModels.addAll(conferenceMembers);
            temSelectedModels.addAll(selectedModels);
            for (ExtensionModel extension : extensions) {
                for (SelectedModel model : temSelectedModels) {
                    if (model.getItemType() == ITEM_TYPE_EXTENSION && extension.getId() == model.getId()) {
                        removeModels.add(model);
                        removeExtensions.add(extension);
                    }
                }
            }
            // Extensions not yet present; removeModels gains one element per match, so an
            // extension found in both lists is subtracted twice.
            int tailLength = preLength - removeModels.size();
            // Free slots are the limit minus every entry already held in either list, not only the
            // organization's members.
            if (tailLength > MAX_SELECTION_SIZE - temSelectedModels.size()) {
                return MAX_SELECTION_SIZE_FAILED;
            }

            // Removes the already-present extensions from the list that getExtensions returned, so
            // only new ones are added below.
            extensions.removeAll(removeExtensions);

            for (ExtensionModel extension : extensions) {
                // Each new entry uses the bare extension as both number and prefixed number, with
                // an empty prefix.
                SelectedModel tempSelected = new SelectedModel(extension.getId(), ITEM_TYPE_EXTENSION, extension.getExtension(), "",
                        AppManager.getExtensionPhotoJson(extension));
                tempSelected.setName(extension.getName());
                tempSelected.setPrefixedNumber(extension.getExtension());
                selectedModels.add(tempSelected);
            }
            return MAX_SELECTION_SIZE_SUCCESS;
        } else {
            return MAX_SELECTION_EMPTY;
        }

    }

    /**
     * Builds an external list item whose name and number are both the entry's number, backed by an
     * ExternalModel that supplies the sort letters and pinyin model.
     */
    public AlphaListItem toContactItem(SelectedModel model) {
        ExternalModel temPinyin = new ExternalModel(model.getNumber());
        temPinyin.setName(model.getNumber());
        temPinyin.setNumber(model.getNumber());
        temPinyin.initSortLetters();

        AlphaListItem tempContactItem = new AlphaListItem();
        tempContactItem.setType(ITEM_TYPE_EXTERNAL);
        tempContactItem.setName(model.getNumber());
        tempContactItem.setNumber(model.getNumber());
        tempContactItem.setPinyinModel(temPinyin.getPinyinModel());
        tempContactItem.setSortLetters(temPinyin.getSortLetters());
        tempContactItem.setData(temPinyin);
        return tempContactItem;
    }


    /**
     * Each member is resolved by its original number through toSelectedModel, so its type and id
     * come from the contact lookup, not from the member model.
     */
    public void addConferenceMembers(ConferenceModel conferenceModel) {
        for (ConferenceMemberModel memberModel : conferenceModel.getMemberList()) {
            SelectedModel tempSelectedModel = toSelectedModel(memberModel.getOriginalNumber());
            conferenceMembers.add(tempSelectedModel);
        }
    }

    /**
     * The full dialled number falls back to the item's own number when empty. Example: prefix "9",
     * completedNumber "" and number "1001" give prefixedNumber "1001".
     */
    public SelectedModel createWithPrefix(AlphaListItem listItem, String prefix, String completedNumber) {
        SelectedModel tempSelected = createSelectedModel(listItem, prefix);
        if (TextUtils.isEmpty(completedNumber)) {
            completedNumber = listItem.getNumber();
        }
        tempSelected.setNumber(listItem.getNumber());
        tempSelected.setPrefixedNumber(completedNumber);
        return tempSelected;
    }

    /**
     * The item's data must be the model class matching its type, or the cast throws
     * ClassCastException. Extensions, mobile contacts and contacts keep their id, name and photo
     * JSON.
     */
    public SelectedModel createSelectedModel(AlphaListItem listItem, String prefix) {
        SelectedModel tempSelected = null;
        Object temp = listItem.getData();
        if (listItem.getType() == ITEM_TYPE_EXTENSION) {
            ExtensionModel temExtension = (ExtensionModel) temp;
            tempSelected = new SelectedModel(temExtension.getId(), listItem.getType(), listItem.getNumber(), prefix,
                    AppManager.getExtensionPhotoJson(temExtension));
            tempSelected.setName(listItem.getName());
        } else if (ITEM_TYPE_CONTACT == listItem.getType()) {
            MobileContactModel temContact = (MobileContactModel) temp;
            tempSelected = new SelectedModel(temContact.getId(), listItem.getType(), listItem.getNumber(), prefix,
                    AppManager.getContactPhotoJson(temContact));
            tempSelected.setName(listItem.getName());
        } else if (ITEM_TYPE_CONTACTS == listItem.getType()) {
            ContactsModel temContacts = (ContactsModel) temp;
            tempSelected = new SelectedModel(temContacts.getId(), listItem.getType(), listItem.getNumber(), prefix,
                    AppManager.getContactsPhotoJson(temContacts));
            tempSelected.setName(listItem.getName());
        } else {
            // Every other type, external included, gets id -1, a placeholder photo JSON built from
            // a local photo path, and its number as its name.
            PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, listItem.getNumber());
            tempSelected = new SelectedModel(-1L, listItem.getType(), listItem.getNumber(), prefix,
                    JSON.toJSONString(photoModel));
            tempSelected.setName(tempSelected.getNumber());
        }
        return tempSelected;
    }
}
