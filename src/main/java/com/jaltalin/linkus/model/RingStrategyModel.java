package com.jaltalin.linkus.model;

import java.util.Objects;

/**
 * One endpoint of a ring step (ring first / ring next): its presence key such as
 * "enb_ring1_endpoints", its label, whether it may be switched (off in the other step) and 1 when
 * it rings.
 */
public class RingStrategyModel {
    private String rsType;
    private String rsTypeResId;
    private boolean selectable;
    private int enable;
    private boolean last;

    public String getRsType() {
        return rsType;
    }

    public String getRsTypeResId() {
        return rsTypeResId;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public RingStrategyModel(String rsType, String rsTypeResId, boolean selectable, int enable) {
        this.rsType = rsType;
        this.rsTypeResId = rsTypeResId;
        this.selectable = selectable;
        this.enable = enable;
    }

    /**
     * Whether the other model is the same endpoint in the other ring step: "enb_ring1_endpoints"
     * and "enb_ring2_endpoints" are, "enb_ring1_endpoints" and "enb_ring2_mobile_client" aren't.
     */
    public boolean isDifferentRingStep(RingStrategyModel other) {
        return other != null && !Objects.equals(rsType, other.rsType)
                && Objects.equals(endpoint(rsType), endpoint(other.rsType));
    }

    private static String endpoint(String rsType) {
        return rsType == null ? null : rsType.replaceFirst("^enb_ring\\d_", "");
    }
}
