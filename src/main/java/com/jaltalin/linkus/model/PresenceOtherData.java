/*
 * A plain four-string holder with no Room annotations, so it is not a table row; values pass
 * through its getters and setters unchanged.
 */
package com.jaltalin.linkus.model;

/**
 * A forwarding destination of the S-series PBX (IVR, queue, ring group ...): type, number, name.
 */
public class PresenceOtherData {
    private String type;
    private String number;
    private String name;
    /**
     * A fourth text field beyond type, number and name, set independently of them.
     */
    private String extension;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
