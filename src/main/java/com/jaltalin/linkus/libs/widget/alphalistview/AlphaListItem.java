package com.jaltalin.linkus.libs.widget.alphalistview;

import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of an alphabetical list: its row type, the name and number shown, the sort letters and
 * pinyin keys it sorts and is searched by, the model it stands for, where it sits in its group
 * (first, last, shows the catalog letter), its selection state and the spans of a search match.
 * The adapters of the app read the same state under several names; each name below maps onto one
 * of these fields. T is the type of the model behind the row.
 */
@SuppressWarnings("unchecked")
public class AlphaListItem<T> implements Serializable {
    private int type;
    private String name;
    private String number;
    private String sortLetters;
    private String pinyin;
    private PinyinModel pinyinModel;
    /** The model the row stands for: an extension, contact, organization, team, record... */
    private T data;
    /** A phone contact's number in the search lists: the row's number, which searches do not match (see getExtra). */
    private String value;
    private ArrayList<CallLogModel> callLogList;

    private int groupId;
    private int key;
    private int flag;
    private int state;
    /** Where the number came from (0 extension, 1 phone contact, 3 external, 4 PBX contact); -1 unset. */
    private int contactType = -1;
    /** The number's kind, which its label shows: a phone type, 1000 extension, 1001 mobile, or a label string; -1 external. */
    private int phoneType = -1;
    private int numberType;

    /** Head of its group: the first row, which shows the group's catalog letter or title. */
    private boolean first;
    /** The last row of its group. */
    private boolean last;
    private boolean showDivider = true;

    /** Chosen by the user. */
    private boolean checked;
    /** Chosen beforehand and not to be changed by the user. */
    private boolean locked;

    private int nameMatchStart = -1;
    private int nameMatchEnd = -1;
    private int extraMatchStart = -1;
    private int extraMatchEnd = -1;

    // ---- row type ----

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The row type. An extension's number, mobile and e-mail rows (ExtensionManager's types 1000,
     * 1001 and 1002) are extension rows, type 0.
     */
    public int getItemType() {
        return type >= ExtensionModel.TYPE_EXTENSION && type <= ExtensionModel.TYPE_EXTENSION + 2 ? 0 : type;
    }

    public void setItemType(int itemType) {
        this.type = itemType;
    }

    // ---- texts ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public String getNumber() {
        return number != null ? number : value;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * What searches match besides the name: the number set (a number, company or e-mail). Not a
     * phone contact's number: a search that filters companies keeps every row whose text misses.
     */
    public String getExtra() {
        return number;
    }

    public String getSubtitle() {
        return value;
    }

    // ---- sorting ----

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetters = sortLetter;
    }

    public String getLetter() {
        return sortLetters;
    }

    public String getCatalog() {
        return sortLetters;
    }

    public String getCatalogName() {
        return sortLetters;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public void setPinyinModel(PinyinModel pinyinModel) {
        this.pinyinModel = pinyinModel;
    }

    /**
     * The pinyin set on the row, else the one of its pinyin model.
     */
    public String getPinyin() {
        if (pinyin == null && pinyinModel != null) {
            return pinyinModel.getPinyin();
        }
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSortKey(String sortKey) {
        this.pinyin = sortKey;
    }

    /**
     * Matches a search text against the name's pinyin when the name itself does not contain it;
     * null when the row has no pinyin model.
     */
    public NameMatcher getNameMatcher() {
        return pinyinModel == null ? null : new NameMatcher(pinyinModel);
    }

    // ---- the model behind the row ----

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getModel() {
        return data;
    }

    /** The model behind the row: an extension, an external number or a mobile contact. */
    public void setModel(Object model) {
        this.data = (T) model;
    }

    public void setExtension(ExtensionModel extension) {
        this.data = (T) extension;
    }

    public void setContactsModel(ContactsModel contactsModel) {
        this.data = (T) contactsModel;
    }

    /** A mobile contact (model.MobileContactModel). */
    public void setContact(Object contact) {
        this.data = (T) contact;
    }

    /** An IM team (NIM Team). */
    public void setTeam(Object team) {
        this.data = (T) team;
    }

    /** A chat search hit (NIM MsgIndexRecord). */
    public void setRecord(Object record) {
        this.data = (T) record;
    }

    public T getItemData() {
        return data;
    }

    public T getObject() {
        return data;
    }

    public T getItem() {
        return data;
    }

    public T getTarget() {
        return data;
    }

    public T getPayload() {
        return data;
    }

    /**
     * Identifies the model behind the row, so two rows of one model compare equal.
     */
    public int getId() {
        return data == null ? 0 : data.hashCode();
    }

    public void setCallLogList(ArrayList<CallLogModel> callLogList) {
        this.callLogList = callLogList;
    }

    // ---- kinds and keys ----

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    /** The contact type set, else the row type (rows built with setType(3) or setType(4) carry it there). */
    public int getSourceType() {
        return contactType >= 0 ? contactType : type;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    /** A PBX contact's number is labelled by a string; it takes the phone type's place. */
    public void setLabelRes(int labelRes) {
        this.phoneType = labelRes;
    }

    // ---- place in the group ----

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setFirstInGroup(boolean first) {
        this.first = first;
    }

    public void setFirstInSection(boolean first) {
        this.first = first;
    }

    public boolean isFirstOfGroup() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isLastItem() {
        return last;
    }

    public boolean isLastInGroup() {
        return last;
    }

    public void setLastInGroup(boolean last) {
        this.last = last;
    }

    public void setLastInSection(boolean last) {
        this.last = last;
    }

    public boolean isLastOfGroup() {
        return last;
    }

    public boolean isLastGroup() {
        return last;
    }

    public boolean isGroupEnd() {
        return last;
    }

    public boolean isShowCatalog() {
        return first;
    }

    public void setShowCatalog(boolean showCatalog) {
        this.first = showCatalog;
    }

    public void setShowHeader(boolean showHeader) {
        this.first = showHeader;
    }

    public void setShowTitle(boolean showTitle) {
        this.first = showTitle;
    }

    public void setHeader(boolean header) {
        this.first = header;
    }

    public boolean isHeader() {
        return first;
    }

    public boolean isCatalog() {
        return first;
    }

    public boolean isCatalogHead() {
        return first;
    }

    public boolean isCatalogHeader() {
        return first;
    }

    public boolean isCatalogVisible() {
        return first;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /** No divider under the last row of a group, nor where it was turned off. */
    public boolean isDividerHidden() {
        return last || !showDivider;
    }

    public boolean isDividerGone() {
        return isDividerHidden();
    }

    /** The gap under a row is shown only after the last row of a group. */
    public boolean isSpaceHidden() {
        return !last;
    }

    public boolean isSpaceEmpty() {
        return !last;
    }

    public boolean isEmptySpace() {
        return !last;
    }

    // ---- selection ----

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public void setCached(boolean cached) {
        this.checked = cached;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDefault(boolean isDefault) {
        this.locked = isDefault;
    }

    public boolean isDefaultChecked() {
        return locked;
    }

    /**
     * Whether the row shows its selected mark.
     */
    public boolean isSelectable() {
        return checked;
    }

    public boolean isEnabled() {
        return !locked;
    }

    // ---- search match spans (-1 when nothing matched) ----

    public void setNameMatchStart(int nameMatchStart) {
        this.nameMatchStart = nameMatchStart;
    }

    public void setNameMatchEnd(int nameMatchEnd) {
        this.nameMatchEnd = nameMatchEnd;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    public int getNameStart() {
        return nameMatchStart;
    }

    public int getNameEnd() {
        return nameMatchEnd;
    }

    public int getStart() {
        return nameMatchStart;
    }

    public int getEnd() {
        return nameMatchEnd;
    }

    public int getHighlightStart() {
        return nameMatchStart;
    }

    public int getHighlightEnd() {
        return nameMatchEnd;
    }

    public int getHighlightedNameStart() {
        return nameMatchStart;
    }

    public int getHighlightedNameEnd() {
        return nameMatchEnd;
    }

    public void setExtraMatchStart(int extraMatchStart) {
        this.extraMatchStart = extraMatchStart;
    }

    public void setExtraMatchEnd(int extraMatchEnd) {
        this.extraMatchEnd = extraMatchEnd;
    }

    public int getExtraMatchStart() {
        return extraMatchStart;
    }

    public int getNumberStart() {
        return extraMatchStart;
    }

    public int getNumberEnd() {
        return extraMatchEnd;
    }

    public int getHighlightedNumberStart() {
        return extraMatchStart;
    }

    public int getHighlightedNumberEnd() {
        return extraMatchEnd;
    }

    public int getSecondHighlightStart() {
        return extraMatchStart;
    }

    public int getSecondHighlightEnd() {
        return extraMatchEnd;
    }

    /**
     * Finds a search text in a name through its pinyin: as initials (the acronym) or inside the
     * full pinyin. The span is counted in words of the name (one per Chinese character).
     */
    public static class NameMatcher implements Serializable {
        private final PinyinModel pinyinModel;

        NameMatcher(PinyinModel pinyinModel) {
            this.pinyinModel = pinyinModel;
        }

        /**
         * Returns {start, length}; start is -1 when the text is not found.
         */
        public int[] match(String constraint, boolean numeric) {
            String text = constraint.toLowerCase();
            String acronym = numeric ? pinyinModel.getAcronymNum() : pinyinModel.getAcronym();
            String pinyin = numeric ? pinyinModel.getPinyinNum() : pinyinModel.getPinyin();
            if (acronym != null && !text.isEmpty()) {
                int index = acronym.toLowerCase().indexOf(text);
                if (index != -1) {
                    return new int[]{index, text.length()};
                }
            }
            ArrayList<Integer> positions = pinyinModel.getPinyinPosition();
            if (pinyin != null && positions != null && !text.isEmpty()) {
                int index = pinyin.toLowerCase().indexOf(text);
                if (index != -1) {
                    int end = index + text.length();
                    int startWord = -1;
                    int endWord = 0;
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.get(i) <= index) {
                            startWord = i;
                        }
                        if (positions.get(i) < end) {
                            endWord = i;
                        }
                    }
                    if (startWord != -1) {
                        return new int[]{startWord, endWord - startWord + 1};
                    }
                }
            }
            return new int[]{-1, 0};
        }
    }
}
