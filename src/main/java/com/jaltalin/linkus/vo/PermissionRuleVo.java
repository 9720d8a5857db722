package com.jaltalin.linkus.vo;

import java.util.List;

/**
 * One visibility rule of the PBX: its position, who it applies to (passive_type 1 = everyone,
 * otherwise the targets in passive_list) and whether it shows (select_type 1) or hides them.
 */
public class PermissionRuleVo {
    private int pos;
    private int passive_type;
    private int select_type;
    private List<Passive_list> passive_list;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPassive_type() {
        return passive_type;
    }

    public void setPassive_type(int passive_type) {
        this.passive_type = passive_type;
    }

    public int getSelect_type() {
        return select_type;
    }

    public void setSelect_type(int select_type) {
        this.select_type = select_type;
    }

    public List<Passive_list> getPassive_list() {
        return passive_list;
    }

    public void setPassive_list(List<Passive_list> passive_list) {
        this.passive_list = passive_list;
    }
}
