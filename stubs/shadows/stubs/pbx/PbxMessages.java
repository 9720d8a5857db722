package stubs.pbx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the PBX messaging API (SMS/WhatsApp conversations) that the closed library
 * reaches through AppSdk.goApiJniOperateBlock("message/...", json). Answers from the
 * {@code conversations} and {@code message_queues} of pbx.json, in the JSON ConversationManager
 * parses (ConversationVo, MsgsVo, UserVo keys). A conversation is the logged-in extension's when
 * its {@code ext} is that number, or when it waits in a queue ({@code ext} empty,
 * is_transfered 1) the extension is a member of. A message sent is stored and its status raised
 * as event 20142, a transfer or a close (which archives the conversation) as event 20141. Error codes: 80003 not yours, 80004 no such conversation, 80010 conversation
 * closed, 80019 picked up by someone else.
 */
final class PbxMessages {
    private PbxMessages() {
    }

    static ResultModel answer(String path, JSONObject p, JSONObject r) {
        String my = Pbx.myNumber();
        JSONObject c;
        switch (path) {
            case "message/conversation/get":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null) {
                    return Pbx.result(80004, null);
                }
                if (!mine(c, my)) {
                    return Pbx.result(80003, null);
                }
                r.put("conversation", conversation(c));
                break;
            case "message/conversation/query":
                for (Object o : Pbx.list("conversations")) {
                    JSONObject x = (JSONObject) o;
                    if (mine(x, my) && Objects.equals(x.getString("did_number"), p.getString("did_number"))
                            && Objects.equals(x.getString("to"), p.getString("to"))
                            && Objects.equals(x.getString("channel"), p.getString("channel"))) {
                        r.put("conversation", conversation(x));
                    }
                }
                if (!r.containsKey("conversation")) {
                    JSONObject user = contactUser(p.getString("to"));
                    if (user != null) {
                        r.put("user", user);
                    }
                }
                break;
            case "message/conversation/list": {
                List<JSONObject> page = new ArrayList<>();
                long before = p.getLongValue("last_msg_id");
                for (Object o : Pbx.list("conversations")) {
                    JSONObject x = (JSONObject) o;
                    if (mine(x, my) && flag(x, "is_dealtwith", p.getIntValue("is_dealtwith"))
                            && flag(x, "is_archived", p.getIntValue("is_archived"))
                            && (before <= 0 || lastId(x) < before)) {
                        page.add(x);
                    }
                }
                page.sort((a, b) -> Long.compare(lastId(b), lastId(a)));
                JSONArray list = new JSONArray();
                for (int i = 0; i < page.size() && i < p.getIntValue("page_size"); i++) {
                    list.add(conversation(page.get(i)));
                }
                r.put("conversations", list);
                break;
            }
            case "message/conversation/search": {
                String key = p.getString("keyword") == null ? "" : p.getString("keyword").toLowerCase();
                JSONArray list = new JSONArray();
                for (Object o : Pbx.list("conversations")) {
                    JSONObject x = (JSONObject) o;
                    String name = String.valueOf(x.getString("name")).toLowerCase();
                    if (mine(x, my) && !key.isEmpty() && (name.contains(key) || x.getString("to").contains(key))) {
                        list.add(conversation(x));
                    }
                }
                r.put("conversations", list);
                break;
            }
            case "message/conversation/update":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null) {
                    return Pbx.result(80004, null);
                }
                if (!mine(c, my)) {
                    return Pbx.result(80003, null);
                }
                for (String k : new String[]{"is_archived", "is_dealtwith", "is_muted"}) {
                    if (p.containsKey(k)) {
                        c.put(k, p.getIntValue(k));
                    }
                }
                if (p.getIntValue("is_dealtwith") == 1) { // a closed conversation is archived, and the clients told
                    c.put("is_archived", 1);
                    operator(c.getLongValue("cnv_id"), "dealtwith", 1, my);
                }
                break;
            case "message/conversation/delete":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null) {
                    return Pbx.result(80004, null);
                }
                if (!Objects.equals(c.getString("ext"), my)) {
                    return Pbx.result(80003, null);
                }
                Pbx.list("conversations").remove(c);
                break;
            case "message/conversation/pickup":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null) {
                    return Pbx.result(80004, null);
                }
                if (!Objects.equals(c.getString("ext"), my) && !c.getString("ext").isEmpty()) {
                    return Pbx.result(80019, null);
                }
                if (!mine(c, my)) {
                    return Pbx.result(80003, null);
                }
                c.put("ext", my);
                c.put("is_transfered", 0);
                break;
            case "message/conversation/transfer":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null) {
                    return Pbx.result(80004, null);
                }
                if (!Objects.equals(c.getString("ext"), my)) {
                    return Pbx.result(80003, null);
                }
                if (c.getIntValue("is_dealtwith") == 1) {
                    return Pbx.result(80010, null);
                }
                if ("queue".equals(p.getString("target_type"))) {
                    if (Pbx.find("message_queues", "id", p.getIntValue("target_id")) == null) {
                        return Pbx.result(80004, null);
                    }
                    c.put("ext", "");
                    c.put("queue_id", p.getIntValue("target_id"));
                    c.put("is_transfered", 1);
                } else {
                    JSONObject e = Pbx.find("extensions", "ext_id", p.getIntValue("target_id"));
                    if (e == null) {
                        return Pbx.result(80004, null);
                    }
                    c.put("ext", e.getString("ext_num"));
                    c.put("is_transfered", 0);
                }
                operator(c.getLongValue("cnv_id"), "transfer", 1, my);
                break;
            case "message/conversation/unread": {
                JSONArray list = new JSONArray();
                for (Object o : Pbx.list("conversations")) {
                    JSONObject x = (JSONObject) o;
                    if (mine(x, my) && unread(x) > 0) {
                        JSONObject u = new JSONObject();
                        u.put("cnv_id", x.getLongValue("cnv_id"));
                        u.put("count", unread(x));
                        list.add(u);
                    }
                }
                r.put("unread", list);
                break;
            }
            case "message/markread":
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null || !mine(c, my)) {
                    return Pbx.result(c == null ? 80004 : 80003, null);
                }
                c.put("read_msg_id", lastId(c));
                break;
            case "message/history": {
                c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
                if (c == null || !mine(c, my)) {
                    return Pbx.result(c == null ? 80004 : 80003, null);
                }
                long before = p.getLongValue("last_msg_id");
                List<Object> older = new ArrayList<>();
                for (Object o : c.getJSONArray("messages")) {
                    if (before <= 0 || ((JSONObject) o).getLongValue("msg_id") < before) {
                        older.add(o);
                    }
                }
                int size = p.getIntValue("page_size");
                r.put("messages", new JSONArray(older.subList(Math.max(0, older.size() - size), older.size())));
                break;
            }
            case "message/send":
                return send(p, r, my);
            case "message/queue/list": {
                JSONArray list = new JSONArray();
                for (Object o : Pbx.list("message_queues")) {
                    JSONObject q = (JSONObject) o;
                    if (q.getJSONArray("members").contains(my)) {
                        JSONObject x = new JSONObject();
                        x.put("id", q.getIntValue("id"));
                        x.put("name", q.getString("name"));
                        x.put("number", q.getString("number"));
                        list.add(x);
                    }
                }
                r.put("queues", list);
                break;
            }
            case "message/did/list": {
                JSONArray list = new JSONArray();
                for (Object o : Pbx.list("dids")) {
                    JSONObject d = (JSONObject) o;
                    JSONObject x = new JSONObject();
                    x.put("number", d.getString("number"));
                    x.put("channel", d.getString("channel"));
                    x.put("type", d.getString("channel"));
                    list.add(x);
                }
                r.put("dids", list);
                break;
            }
            case "message/notify":
                JSONObject e = Pbx.me();
                e.put("msg_notify", p.getIntValue("msg_notify"));
                e.put("webonline_notify", p.getIntValue("webonline_notify"));
                break;
            default:
                return Pbx.result(404, null);
        }
        return Pbx.result(0, r.toJSONString());
    }

    private static ResultModel send(JSONObject p, JSONObject r, String my) {
        JSONObject c;
        if (p.containsKey("cnv_id")) {
            c = Pbx.find("conversations", "cnv_id", p.getLongValue("cnv_id"));
            if (c == null) {
                return Pbx.result(80004, null);
            }
            if (!Objects.equals(c.getString("ext"), my)) {
                return Pbx.result(80003, null);
            }
        } else {
            c = null;
            for (Object o : Pbx.list("conversations")) {
                JSONObject x = (JSONObject) o;
                if (Objects.equals(x.getString("ext"), my) && Objects.equals(x.getString("did_number"), p.getString("did_number"))
                        && Objects.equals(x.getString("to"), p.getString("to"))
                        && Objects.equals(x.getString("channel"), p.getString("channel"))) {
                    c = x;
                }
            }
            if (c == null) {
                c = newConversation(my, p.getString("did_number"), p.getString("channel"), p.getString("to"), p.getString("to"));
            }
        }
        JSONObject me = Pbx.me();
        JSONObject sender = new JSONObject();
        sender.put("user_no", my);
        sender.put("name", (me.getString("first_name") + " " + me.getString("last_name")).trim());
        sender.put("user_type", 1);
        JSONObject m = message(c, p.getString("msg_body"), p.getString("files"), sender, true);
        m.put("request_id", p.getString("request_id"));
        c.put("read_msg_id", m.getLongValue("msg_id"));
        r.put("msg", m);
        JSONObject status = new JSONObject();
        status.put("msg_status", m);
        if (Pbx.listener != null) {
            Pbx.later(100, () -> Pbx.raise("AppSdk", "doSdkEventCode", 20142, 0, status.toJSONString()));
        }
        return Pbx.result(0, r.toJSONString());
    }

    /** Tells the clients that someone (param) acted on a conversation (event 20141). */
    private static void operator(long cnvId, String operat, int value, String param) {
        JSONObject o = new JSONObject();
        o.put("cnv_id", cnvId);
        o.put("operat", operat);
        o.put("value", value);
        o.put("param", param);
        JSONObject ev = new JSONObject();
        ev.put("operator", o);
        if (Pbx.listener != null) {
            Pbx.later(100, () -> Pbx.raise("AppSdk", "doSdkEventCode", 20141, 0, ev.toJSONString()));
        }
    }

    /** A new conversation of ext with {@code to} through the channel number {@code did}. */
    static JSONObject newConversation(String ext, String did, String channel, String to, String name) {
        JSONObject cnv = new JSONObject();
        cnv.put("cnv_id", Pbx.newId());
        cnv.put("ext", ext);
        cnv.put("type", channel);
        cnv.put("channel", channel);
        cnv.put("did_number", did);
        cnv.put("to", to);
        cnv.put("name", name);
        cnv.put("is_archived", 0);
        cnv.put("is_dealtwith", 0);
        cnv.put("is_muted", 0);
        cnv.put("is_transfered", 0);
        cnv.put("queue_id", 0);
        cnv.put("read_msg_id", 0);
        cnv.put("messages", new JSONArray());
        Pbx.list("conversations").add(cnv);
        return cnv;
    }

    /** Stores a message in conversation c (MsgsVo keys) and returns it. */
    static JSONObject message(JSONObject c, String body, String files, JSONObject sender, boolean send) {
        JSONObject m = new JSONObject();
        m.put("msg_id", Pbx.newId());
        m.put("cnv_id", c.getLongValue("cnv_id"));
        m.put("msg_type", 0);
        m.put("msg_body", body == null ? "" : body);
        m.put("files", files == null ? "" : files);
        m.put("send_time", Pbx.now());
        m.put("delivery_status", 1);
        m.put("sender", sender);
        m.put("send", send);
        m.put("unDealWith", c.getIntValue("is_dealtwith") == 0);
        m.put("unPickup", c.getIntValue("is_transfered") == 1);
        m.put("transferQueue", c.getIntValue("queue_id") != 0 && c.getIntValue("is_transfered") == 1);
        c.getJSONArray("messages").add(m);
        return m;
    }

    static boolean mine(JSONObject c, String my) {
        if (Objects.equals(c.getString("ext"), my)) {
            return true;
        }
        if (c.getIntValue("is_transfered") == 1 && c.getString("ext").isEmpty()) {
            JSONObject q = Pbx.find("message_queues", "id", c.getIntValue("queue_id"));
            return q != null && q.getJSONArray("members").contains(my);
        }
        return false;
    }

    private static boolean flag(JSONObject c, String key, int wanted) {
        return wanted == 2 || c.getIntValue(key) == wanted;
    }

    private static JSONObject last(JSONObject c) {
        JSONArray msgs = c.getJSONArray("messages");
        return msgs.isEmpty() ? null : msgs.getJSONObject(msgs.size() - 1);
    }

    private static long lastId(JSONObject c) {
        JSONObject m = last(c);
        return m == null ? 0 : m.getLongValue("msg_id");
    }

    private static int unread(JSONObject c) {
        int n = 0;
        for (Object o : c.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if (!m.getBooleanValue("send") && m.getLongValue("msg_id") > c.getLongValue("read_msg_id")) {
                n++;
            }
        }
        return n;
    }

    /** Conversation c as ConversationVo's JSON. */
    private static JSONObject conversation(JSONObject c) {
        JSONObject v = new JSONObject();
        v.put("id", c.getLongValue("cnv_id"));
        v.put("type", c.getString("type"));
        JSONObject to = contactUser(c.getString("to"));
        if (to == null) {
            to = new JSONObject();
            to.put("user_no", c.getString("to"));
            to.put("name", c.getString("name"));
            to.put("user_type", 0);
        }
        to.put("user_source", c.getString("did_number") + "." + c.getString("channel"));
        v.put("to_user", to);
        JSONObject source = new JSONObject();
        source.put("user_no", c.getString("did_number"));
        source.put("name", c.getString("did_number"));
        source.put("user_type", 0);
        v.put("source", source);
        JSONObject m = last(c);
        if (m != null) {
            v.put("msg_body", m.getString("msg_body"));
            v.put("msg_type", m.getIntValue("msg_type"));
            v.put("files", m.getString("files"));
        }
        v.put("last_msg_id", lastId(c));
        v.put("is_archived", c.getIntValue("is_archived"));
        v.put("is_dealtwith", c.getIntValue("is_dealtwith"));
        v.put("is_muted", c.getIntValue("is_muted"));
        v.put("is_transfered", c.getIntValue("is_transfered"));
        return v;
    }

    /** The contact with this number as a UserVo's JSON, or null. */
    private static JSONObject contactUser(String number) {
        for (Object o : Pbx.list("contacts")) {
            JSONObject k = (JSONObject) o;
            JSONArray numbers = k.getJSONArray("number_list");
            for (int i = 0; numbers != null && i < numbers.size(); i++) {
                if (Objects.equals(numbers.getJSONObject(i).getString("number"), number)) {
                    JSONObject u = new JSONObject();
                    u.put("user_no", number);
                    u.put("name", (k.getString("first_name") + " " + k.getString("last_name")).trim());
                    u.put("user_type", 0);
                    u.put("contact_id", k.getString("id"));
                    u.put("contact_type", k.getString("type"));
                    return u;
                }
            }
        }
        return null;
    }
}
