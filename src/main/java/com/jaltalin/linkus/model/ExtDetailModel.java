package com.jaltalin.linkus.model;

/**
 * One row of an extension's detail list. type picks the row view (0 a field of the extension,
 * 1 an organization it belongs to); itemType the field (0 extension, 1 mobile, 2 email, 3 org).
 */
public class ExtDetailModel {
    private int type;
    private int itemType;
    private ExtensionModel extensionModel;
    private String tag;

    public int getType() {
        return type;
    }

    public int getItemType() {
        return itemType;
    }

    public ExtensionModel getExtensionModel() {
        return extensionModel;
    }

    public String getTag() {
        return tag;
    }

    public ExtDetailModel(int type, int itemType, ExtensionModel extensionModel) {
        this.type = type;
        this.itemType = itemType;
        this.extensionModel = extensionModel;
    }

    public ExtDetailModel(int type, int itemType, String tag) {
        this.type = type;
        this.itemType = itemType;
        this.tag = tag;
    }
}
