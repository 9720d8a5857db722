/*
 * Stores one presence as a Room row and also serves as a list item and as the source of the JSON
 * sent back to the PBX. Callers edit a forwarding rule through setEnb, setPrefix and setDest,
 * which pick one of six rules by a type number and an inbound flag instead of naming fields.
 * getJsonChildMap turns the whole object into a map through fastjson, compareTo orders presences
 * by the fixed STATUS_ORDER list, and getItemType separates the temporarily entry from ordinary
 * presences for the MultiItemEntity adapter.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One presence of a P-series extension (status key such as "available" or "away") with its ring
 * strategy and its forwarding rules for internal (in_) and external (ex_) callers: always, no
 * answer and busy forwarding, each enabled flag, destination kind, number, prefix, value and text.
 * Property names are the keys of the PBX's presence_list JSON, which getJsonChildMap sends back.
 */
@Entity(tableName = "pseriespresence")
public class PSeriesPresenceModel implements Serializable, MultiItemEntity, Comparable<PSeriesPresenceModel> {
    /**
     * Boxed so a new presence has null and Room assigns the rowid on insert; serialize=false keeps
     * this local row id out of the JSON sent to the PBX.
     */
    @PrimaryKey(autoGenerate = true)
    @JSONField(serialize = false)
    private Long id;
    /**
     * status drives both getItemType and compareTo, so changing it changes the row type and the
     * sort rank together.
     */
    private String status;
    private String information;
    /**
     * The int fields always appear in the serialized JSON, as 0 when never set, whereas String
     * fields that are null are left out under fastjson's default settings.
     */
    private int ring_timeout;
    private int client_push_notify;
    private String dynamic_agent_action;
    private String pause_reason_code;
    private int enb_ring_mobile;
    private int enb_ring1_endpoints;
    private int enb_ring1_desktop_client;
    private int enb_ring1_mobile_client;
    private int enb_ring1_web_client;
    private int enb_ring2_endpoints;
    private int enb_ring2_desktop_client;
    private int enb_ring2_mobile_client;
    private int enb_ring2_web_client;
    /**
     * fastjson takes each wire key from the getter name (getIn_always_forward_dest gives
     * in_always_forward_dest), so these fields and their accessors must keep this naming for the
     * save request to carry the right keys.
     */
    private int enb_in_always_forward;
    /**
     * For each rule, dest names the destination kind; setDest puts a number for external_num or
     * mobile_number into _num and anything else into _value with its _text.
     */
    private String in_always_forward_dest;
    private String in_always_forward_num;
    private String in_always_forward_prefix;
    private String in_always_forward_value;
    private String in_always_forward_text;
    private int enb_in_no_answer_forward;
    private String in_no_answer_forward_dest;
    private String in_no_answer_forward_num;
    private String in_no_answer_forward_prefix;
    private String in_no_answer_forward_value;
    private String in_no_answer_forward_text;
    private int enb_in_busy_forward;
    private String in_busy_forward_dest;
    private String in_busy_forward_num;
    private String in_busy_forward_prefix;
    private String in_busy_forward_value;
    private String in_busy_forward_text;
    private int enb_ex_always_forward;
    private String ex_always_forward_dest;
    private String ex_always_forward_num;
    private String ex_always_forward_prefix;
    private String ex_always_forward_value;
    private String ex_always_forward_text;
    private int enb_ex_no_answer_forward;
    private String ex_no_answer_forward_dest;
    private String ex_no_answer_forward_num;
    private String ex_no_answer_forward_prefix;
    private String ex_no_answer_forward_value;
    private String ex_no_answer_forward_text;
    private int enb_ex_busy_forward;
    private String ex_busy_forward_dest;
    private String ex_busy_forward_num;
    private String ex_busy_forward_prefix;
    private String ex_busy_forward_value;
    private String ex_busy_forward_text;

    /**
     * Still null on an object that was inserted but not read back, because Room's insert returns
     * the rowid rather than setting it here.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public int getRing_timeout() {
        return ring_timeout;
    }

    public void setRing_timeout(int ring_timeout) {
        this.ring_timeout = ring_timeout;
    }

    public int getClient_push_notify() {
        return client_push_notify;
    }

    public void setClient_push_notify(int client_push_notify) {
        this.client_push_notify = client_push_notify;
    }

    public String getDynamic_agent_action() {
        return dynamic_agent_action;
    }

    public void setDynamic_agent_action(String dynamic_agent_action) {
        this.dynamic_agent_action = dynamic_agent_action;
    }

    public String getPause_reason_code() {
        return pause_reason_code;
    }

    public void setPause_reason_code(String pause_reason_code) {
        this.pause_reason_code = pause_reason_code;
    }

    public int getEnb_ring_mobile() {
        return enb_ring_mobile;
    }

    public void setEnb_ring_mobile(int enb_ring_mobile) {
        this.enb_ring_mobile = enb_ring_mobile;
    }

    public int getEnb_ring1_endpoints() {
        return enb_ring1_endpoints;
    }

    public void setEnb_ring1_endpoints(int enb_ring1_endpoints) {
        this.enb_ring1_endpoints = enb_ring1_endpoints;
    }

    public int getEnb_ring1_desktop_client() {
        return enb_ring1_desktop_client;
    }

    public void setEnb_ring1_desktop_client(int enb_ring1_desktop_client) {
        this.enb_ring1_desktop_client = enb_ring1_desktop_client;
    }

    public int getEnb_ring1_mobile_client() {
        return enb_ring1_mobile_client;
    }

    public void setEnb_ring1_mobile_client(int enb_ring1_mobile_client) {
        this.enb_ring1_mobile_client = enb_ring1_mobile_client;
    }

    public int getEnb_ring1_web_client() {
        return enb_ring1_web_client;
    }

    public void setEnb_ring1_web_client(int enb_ring1_web_client) {
        this.enb_ring1_web_client = enb_ring1_web_client;
    }

    public int getEnb_ring2_endpoints() {
        return enb_ring2_endpoints;
    }

    public void setEnb_ring2_endpoints(int enb_ring2_endpoints) {
        this.enb_ring2_endpoints = enb_ring2_endpoints;
    }

    public int getEnb_ring2_desktop_client() {
        return enb_ring2_desktop_client;
    }

    public void setEnb_ring2_desktop_client(int enb_ring2_desktop_client) {
        this.enb_ring2_desktop_client = enb_ring2_desktop_client;
    }

    public int getEnb_ring2_mobile_client() {
        return enb_ring2_mobile_client;
    }

    public void setEnb_ring2_mobile_client(int enb_ring2_mobile_client) {
        this.enb_ring2_mobile_client = enb_ring2_mobile_client;
    }

    public int getEnb_ring2_web_client() {
        return enb_ring2_web_client;
    }

    public void setEnb_ring2_web_client(int enb_ring2_web_client) {
        this.enb_ring2_web_client = enb_ring2_web_client;
    }

    public int getEnb_in_always_forward() {
        return enb_in_always_forward;
    }

    public void setEnb_in_always_forward(int enb_in_always_forward) {
        this.enb_in_always_forward = enb_in_always_forward;
    }

    public String getIn_always_forward_dest() {
        return in_always_forward_dest;
    }

    public void setIn_always_forward_dest(String in_always_forward_dest) {
        this.in_always_forward_dest = in_always_forward_dest;
    }

    public String getIn_always_forward_num() {
        return in_always_forward_num;
    }

    public void setIn_always_forward_num(String in_always_forward_num) {
        this.in_always_forward_num = in_always_forward_num;
    }

    public String getIn_always_forward_prefix() {
        return in_always_forward_prefix;
    }

    public void setIn_always_forward_prefix(String in_always_forward_prefix) {
        this.in_always_forward_prefix = in_always_forward_prefix;
    }

    public String getIn_always_forward_value() {
        return in_always_forward_value;
    }

    public void setIn_always_forward_value(String in_always_forward_value) {
        this.in_always_forward_value = in_always_forward_value;
    }

    public String getIn_always_forward_text() {
        return in_always_forward_text;
    }

    public void setIn_always_forward_text(String in_always_forward_text) {
        this.in_always_forward_text = in_always_forward_text;
    }

    public int getEnb_in_no_answer_forward() {
        return enb_in_no_answer_forward;
    }

    public void setEnb_in_no_answer_forward(int enb_in_no_answer_forward) {
        this.enb_in_no_answer_forward = enb_in_no_answer_forward;
    }

    public String getIn_no_answer_forward_dest() {
        return in_no_answer_forward_dest;
    }

    public void setIn_no_answer_forward_dest(String in_no_answer_forward_dest) {
        this.in_no_answer_forward_dest = in_no_answer_forward_dest;
    }

    public String getIn_no_answer_forward_num() {
        return in_no_answer_forward_num;
    }

    public void setIn_no_answer_forward_num(String in_no_answer_forward_num) {
        this.in_no_answer_forward_num = in_no_answer_forward_num;
    }

    public String getIn_no_answer_forward_prefix() {
        return in_no_answer_forward_prefix;
    }

    public void setIn_no_answer_forward_prefix(String in_no_answer_forward_prefix) {
        this.in_no_answer_forward_prefix = in_no_answer_forward_prefix;
    }

    public String getIn_no_answer_forward_value() {
        return in_no_answer_forward_value;
    }

    public void setIn_no_answer_forward_value(String in_no_answer_forward_value) {
        this.in_no_answer_forward_value = in_no_answer_forward_value;
    }

    public String getIn_no_answer_forward_text() {
        return in_no_answer_forward_text;
    }

    public void setIn_no_answer_forward_text(String in_no_answer_forward_text) {
        this.in_no_answer_forward_text = in_no_answer_forward_text;
    }

    public int getEnb_in_busy_forward() {
        return enb_in_busy_forward;
    }

    public void setEnb_in_busy_forward(int enb_in_busy_forward) {
        this.enb_in_busy_forward = enb_in_busy_forward;
    }

    public String getIn_busy_forward_dest() {
        return in_busy_forward_dest;
    }

    public void setIn_busy_forward_dest(String in_busy_forward_dest) {
        this.in_busy_forward_dest = in_busy_forward_dest;
    }

    public String getIn_busy_forward_num() {
        return in_busy_forward_num;
    }

    public void setIn_busy_forward_num(String in_busy_forward_num) {
        this.in_busy_forward_num = in_busy_forward_num;
    }

    public String getIn_busy_forward_prefix() {
        return in_busy_forward_prefix;
    }

    public void setIn_busy_forward_prefix(String in_busy_forward_prefix) {
        this.in_busy_forward_prefix = in_busy_forward_prefix;
    }

    public String getIn_busy_forward_value() {
        return in_busy_forward_value;
    }

    public void setIn_busy_forward_value(String in_busy_forward_value) {
        this.in_busy_forward_value = in_busy_forward_value;
    }

    public String getIn_busy_forward_text() {
        return in_busy_forward_text;
    }

    public void setIn_busy_forward_text(String in_busy_forward_text) {
        this.in_busy_forward_text = in_busy_forward_text;
    }

    public int getEnb_ex_always_forward() {
        return enb_ex_always_forward;
    }

    public void setEnb_ex_always_forward(int enb_ex_always_forward) {
        this.enb_ex_always_forward = enb_ex_always_forward;
    }

    public String getEx_always_forward_dest() {
        return ex_always_forward_dest;
    }

    public void setEx_always_forward_dest(String ex_always_forward_dest) {
        this.ex_always_forward_dest = ex_always_forward_dest;
    }

    public String getEx_always_forward_num() {
        return ex_always_forward_num;
    }

    public void setEx_always_forward_num(String ex_always_forward_num) {
        this.ex_always_forward_num = ex_always_forward_num;
    }

    public String getEx_always_forward_prefix() {
        return ex_always_forward_prefix;
    }

    public void setEx_always_forward_prefix(String ex_always_forward_prefix) {
        this.ex_always_forward_prefix = ex_always_forward_prefix;
    }

    public String getEx_always_forward_value() {
        return ex_always_forward_value;
    }

    public void setEx_always_forward_value(String ex_always_forward_value) {
        this.ex_always_forward_value = ex_always_forward_value;
    }

    public String getEx_always_forward_text() {
        return ex_always_forward_text;
    }

    public void setEx_always_forward_text(String ex_always_forward_text) {
        this.ex_always_forward_text = ex_always_forward_text;
    }

    public int getEnb_ex_no_answer_forward() {
        return enb_ex_no_answer_forward;
    }

    public void setEnb_ex_no_answer_forward(int enb_ex_no_answer_forward) {
        this.enb_ex_no_answer_forward = enb_ex_no_answer_forward;
    }

    public String getEx_no_answer_forward_dest() {
        return ex_no_answer_forward_dest;
    }

    public void setEx_no_answer_forward_dest(String ex_no_answer_forward_dest) {
        this.ex_no_answer_forward_dest = ex_no_answer_forward_dest;
    }

    public String getEx_no_answer_forward_num() {
        return ex_no_answer_forward_num;
    }

    public void setEx_no_answer_forward_num(String ex_no_answer_forward_num) {
        this.ex_no_answer_forward_num = ex_no_answer_forward_num;
    }

    public String getEx_no_answer_forward_prefix() {
        return ex_no_answer_forward_prefix;
    }

    public void setEx_no_answer_forward_prefix(String ex_no_answer_forward_prefix) {
        this.ex_no_answer_forward_prefix = ex_no_answer_forward_prefix;
    }

    public String getEx_no_answer_forward_value() {
        return ex_no_answer_forward_value;
    }

    public void setEx_no_answer_forward_value(String ex_no_answer_forward_value) {
        this.ex_no_answer_forward_value = ex_no_answer_forward_value;
    }

    public String getEx_no_answer_forward_text() {
        return ex_no_answer_forward_text;
    }

    public void setEx_no_answer_forward_text(String ex_no_answer_forward_text) {
        this.ex_no_answer_forward_text = ex_no_answer_forward_text;
    }

    public int getEnb_ex_busy_forward() {
        return enb_ex_busy_forward;
    }

    public void setEnb_ex_busy_forward(int enb_ex_busy_forward) {
        this.enb_ex_busy_forward = enb_ex_busy_forward;
    }

    public String getEx_busy_forward_dest() {
        return ex_busy_forward_dest;
    }

    public void setEx_busy_forward_dest(String ex_busy_forward_dest) {
        this.ex_busy_forward_dest = ex_busy_forward_dest;
    }

    public String getEx_busy_forward_num() {
        return ex_busy_forward_num;
    }

    public void setEx_busy_forward_num(String ex_busy_forward_num) {
        this.ex_busy_forward_num = ex_busy_forward_num;
    }

    public String getEx_busy_forward_prefix() {
        return ex_busy_forward_prefix;
    }

    public void setEx_busy_forward_prefix(String ex_busy_forward_prefix) {
        this.ex_busy_forward_prefix = ex_busy_forward_prefix;
    }

    public String getEx_busy_forward_value() {
        return ex_busy_forward_value;
    }

    public void setEx_busy_forward_value(String ex_busy_forward_value) {
        this.ex_busy_forward_value = ex_busy_forward_value;
    }

    public String getEx_busy_forward_text() {
        return ex_busy_forward_text;
    }

    public void setEx_busy_forward_text(String ex_busy_forward_text) {
        this.ex_busy_forward_text = ex_busy_forward_text;
    }

    /**
     * Value getItemType returns for every presence except the temporarily entry.
     */
    @Ignore
    public static final int TYPE_PRESENCE_NORMAL = 0;
    /**
     * Value getItemType returns for the temporarily entry only.
     */
    @Ignore
    public static final int TYPE_PRESENCE_TEMPORARY = 1;

    /**
     * Order of the statuses in the presence list; unknown statuses go last.
     */
    @Ignore
    private static final List<String> STATUS_ORDER = Arrays.asList("available", "away", "do_not_disturb", "off_work", "business_trip", "launch");

    /**
     * The extra "temporarily" entry of the presence list opens the temporary-status screen.
     */
    @JSONField(serialize = false)
    @Override
    public int getItemType() {
        // equals is called on the literal, so a null status counts as an ordinary presence (0)
        // instead of throwing.
        return "temporarily".equals(status) ? TYPE_PRESENCE_TEMPORARY : TYPE_PRESENCE_NORMAL;
    }

    /**
     * This presence as the PBX's JSON object (its properties under their wire keys), for a save
     * request's presence_list.
     */
    @JSONField(serialize = false)
    public HashMap<String, Object> getJsonChildMap() {
        // Serializes this object to a JSON string with fastjson, parses it back into a JSONObject
        // and copies its entries into a new HashMap, so each call returns a fresh map the caller
        // may change. Properties come from getters, which is why this method and getItemType carry
        // serialize=false: otherwise itemType would be sent, and serializing would call
        // getJsonChildMap again without end.
        return new HashMap<>(JSON.parseObject(JSON.toJSONString(this)));
    }

    /**
     * Enables or disables a forwarding rule. type: 0 always, 1 no answer, 2 busy; inbound picks the
     * rule for internal callers, otherwise external ones.
     */
    public void setEnb(int type, boolean inbound, boolean enable) {
        // Stored as 1 or 0 because the enable fields are ints on the wire. Example: setEnb(1,
        // false, true) sets enb_ex_no_answer_forward to 1.
        int value = enable ? 1 : 0;
        // Any type other than 0 or 1, not only 2, falls to the busy rule; for example type 5 with
        // inbound true changes enb_in_busy_forward.
        if (type == 0) {
            if (inbound) enb_in_always_forward = value; else enb_ex_always_forward = value;
        } else if (type == 1) {
            if (inbound) enb_in_no_answer_forward = value; else enb_ex_no_answer_forward = value;
        } else {
            if (inbound) enb_in_busy_forward = value; else enb_ex_busy_forward = value;
        }
    }

    /**
     * Sets the dial prefix of a forwarding rule (type and inbound as in setEnb).
     */
    public void setPrefix(int type, boolean inbound, String prefix) {
        // Same dispatch as setEnb, including the busy fallback for other types; a null prefix is
        // stored as null.
        if (type == 0) {
            if (inbound) in_always_forward_prefix = prefix; else ex_always_forward_prefix = prefix;
        } else if (type == 1) {
            if (inbound) in_no_answer_forward_prefix = prefix; else ex_no_answer_forward_prefix = prefix;
        } else {
            if (inbound) in_busy_forward_prefix = prefix; else ex_busy_forward_prefix = prefix;
        }
    }

    public void setDest(int type, boolean inbound, String dest, String value) {
        // Passes null as text, so pointing a rule at a non-number destination this way also sets
        // that rule's text field to null.
        setDest(type, inbound, dest, value, null);
    }

    /**
     * Points a forwarding rule (type and inbound as in setEnb) at a destination kind. For
     * "external_num" and "mobile_number" the value is the number; for the other kinds it is the
     * destination's id and text its display text.
     */
    public void setDest(int type, boolean inbound, String dest, String value, String text) {
        // The comparisons start from the literals, so a null dest is not a number kind and takes
        // the value and text branch.
        boolean isNumber = "external_num".equals(dest) || "mobile_number".equals(dest);
        if (type == 0) {
            if (inbound) {
                // Example: setDest(0, true, "mobile_number", "123", "x") sets
                // in_always_forward_dest, stores "123" in in_always_forward_num and ignores "x";
                // in_always_forward_value and _text keep what they held. For any other kind, num
                // is the field left untouched.
                in_always_forward_dest = dest;
                if (isNumber) in_always_forward_num = value; else { in_always_forward_value = value; in_always_forward_text = text; }
            } else {
                ex_always_forward_dest = dest;
                if (isNumber) ex_always_forward_num = value; else { ex_always_forward_value = value; ex_always_forward_text = text; }
            }
        } else if (type == 1) {
            if (inbound) {
                in_no_answer_forward_dest = dest;
                if (isNumber) in_no_answer_forward_num = value; else { in_no_answer_forward_value = value; in_no_answer_forward_text = text; }
            } else {
                ex_no_answer_forward_dest = dest;
                if (isNumber) ex_no_answer_forward_num = value; else { ex_no_answer_forward_value = value; ex_no_answer_forward_text = text; }
            }
        } else {
            // Types other than 0 and 1 land here, as in setEnb.
            if (inbound) {
                in_busy_forward_dest = dest;
                if (isNumber) in_busy_forward_num = value; else { in_busy_forward_value = value; in_busy_forward_text = text; }
            } else {
                ex_busy_forward_dest = dest;
                if (isNumber) ex_busy_forward_num = value; else { ex_busy_forward_value = value; ex_busy_forward_text = text; }
            }
        }
    }

    @Override
    public int compareTo(PSeriesPresenceModel o) {
        // Compares only the status ranks, so two presences with the same status, or with two
        // unlisted statuses, compare as equal (0); a stable sort such as List.sort then keeps
        // their existing order.
        return Integer.compare(rank(status), rank(o.status));
    }

    private static int rank(String status) {
        // indexOf uses equals and accepts null. Example: "away" ranks 1 and "available" 0, so
        // available sorts first; "temporarily", null or any status missing from the list ranks 6,
        // the list size, after every listed one.
        int index = STATUS_ORDER.indexOf(status);
        return index < 0 ? STATUS_ORDER.size() : index;
    }
}
