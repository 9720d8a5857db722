/*
 * Each shadowed native answers from, or changes, the static state kept in Pbx: the logged-in
 * account and extension, the cached user and password, and named lists such as contacts, cdrs and
 * voicemails. Every login path ends in Pbx.login, Pbx.ssoLogin or Pbx.loginResult. A changed
 * password, voicemail, presence or contact list is reported to the client afterwards, through
 * Pbx.later and Pbx.raise, not during the call. Message-file and media addresses use the port and
 * access token of PbxWeb, which startEventListener starts along with the host services.
 */
package stubs.pbx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ResultModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the natives of com.jaltalin.linkus.jni.AppSdk (closed libappSdk): login, sync of
 * extensions, contacts, call records, voicemail, recordings, presence. Each answers from the
 * in-memory {@link Pbx} in the JSON its Java callers parse. Natives not listed here keep
 * Robolectric's default (0 / null / false).
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk", isInAndroidSdk = false)
public class ShadowAppSdk {
    static String projectPath;

    /** The library starts listening to the PBX; the PBX's web side (and the report and update services, and the phone's contacts) are up from here on. */
    @Implementation
    protected static int startEventListener(Object object) {
        Pbx.listener = object;
        PbxWeb.start();
        stubs.host.ReportService.start();
        stubs.host.GraphService.start();
        stubs.host.UpdateService.start(versionName());
        stubs.host.PhoneContacts.install();
        return 1;
    }

    /** The version of the app's build, as its package says. */
    private static String versionName() {
        try {
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Implementation
    protected static void setProjectPath(String path) {
        projectPath = path;
    }

    @Implementation
    protected static int passwordIsNull() {
        return Pbx.cachedPwd == null || Pbx.cachedPwd.isEmpty() ? 1 : 0;
    }

    @Implementation
    protected static String encrypt(String text) {
        return Pbx.encrypt(text);
    }

    @Implementation
    protected static String decrypt(byte[] secret) {
        return Pbx.decrypt(secret);
    }

    @Implementation
    protected static String getKey() {
        return Pbx.server().getString("sn");
    }

    static boolean sleeping;

    /** Sleep mode of the library's connection; answers the state it was in. */
    @Implementation
    protected static boolean setSleep(boolean sleep) {
        boolean was = sleeping;
        sleeping = sleep;
        return was;
    }

    @Implementation
    protected static boolean getSleep() {
        return sleeping;
    }

    /** The push mode and token the PBX pushes calls to, kept on the account (App.updatePushInfo passes each twice). */
    @Implementation
    protected static int setPushInfo(String pushMode, String token, String voipMode, String voipToken, int firstStart) {
        if (Pbx.account == null) {
            return 1;
        }
        Pbx.account.put("push_mode", pushMode);
        Pbx.account.put("push_token", token);
        return 0;
    }

    /** A client setting the PBX keeps on the account, e.g. ("language", "fr"): the language it sends the client's texts in. */
    @Implementation
    protected static int configLanguage(String key, String value) {
        if (Pbx.account == null) {
            return 1;
        }
        Pbx.account.put(key, value);
        return 0;
    }

    @Implementation
    protected static String getUpdateApkUrl() {
        return stubs.host.UpdateService.url();
    }

    @Implementation
    protected static String getBugReportKey() {
        return Pbx.server().getString("bug_report_key");
    }

    // ------------------------------------------------------------------ login

    /** Arguments as LoginPresenter passes them (the declared names are not their meaning). */
    @Implementation
    protected static String loginByUserInputBlock(String user, String pwd, String localIp, int localPort, String publicIp,
                                                  int publicPort, String pbxId, int netType, String mode, String tfaCode,
                                                  String tfaToken, String deviceName, int trustDevice) {
        // "......" stands for the password the library keeps from the last login
        if ((pwd == null || pwd.isEmpty()) && Objects.equals(user, Pbx.cachedUser)) {
            pwd = Pbx.cachedPwd;
        }
        return Pbx.login(user, pwd, mode, localIp, localPort, publicIp, publicPort, pbxId, tfaCode, tfaToken);
    }

    /** Arguments as AccountManagerActivity passes them: ..., netType, type, loginMode, ssoTag. */
    @Implementation
    protected static String switchAccountBlock(String user, String pwd, String localIp, int localPort, String publicIp,
                                               int publicPort, String pbxId, int netType, String type, String mode, String ssoTag) {
        Pbx.logout();
        if ("yes".equals(ssoTag)) {
            return loginBySsoBlock(user, pbxId, netType, mode);
        }
        // a saved account holds the password as the login result handed it out (encryptPwd)
        JSONObject a = Pbx.accountByName(user);
        if (a != null && pwd != null && pwd.equals(Pbx.encrypt(a.getString("password")))) {
            pwd = a.getString("password");
        }
        return loginByUserInputBlock(user, pwd, localIp, localPort, publicIp, publicPort, pbxId, netType, mode, null, null, "", 0);
    }

    @Implementation
    protected static String syncLoginWithCacheInfoBlock(String user, String localIp, int localPort, String publicIp, int publicPort,
                                                        String pbxId, int netType, String mode) {
        if (!Objects.equals(user, Pbx.cachedUser)) {
            return Pbx.loginResult(404, "");
        }
        return Pbx.login(user, Pbx.cachedPwd, mode, localIp, localPort, publicIp, publicPort, pbxId, null, null);
    }

    /** A login link or QR code: its one-time id stands in for the password; 408 once used. */
    @Implementation
    protected static String loginByUrlBlock(String user, String qcodeid, String localIp, int localPort, String publicIp,
                                            int publicPort, String pbxId, int netType, String type) {
        JSONObject link = Pbx.find("login_links", "qcodeid", qcodeid);
        if (link == null || link.getBooleanValue("used") || !Objects.equals(link.getString("username"), user)) {
            return Pbx.loginResult(408, "");
        }
        link.put("used", true);
        JSONObject a = Pbx.accountByName(user);
        return Pbx.login(user, a.getString("password"), null, localIp, localPort, publicIp, publicPort, pbxId, null, null);
    }

    /** A single sign-on: the user the identity provider signed in, at the PBX of that id (see Pbx.ssoLogin). */
    @Implementation
    protected static String loginBySsoBlock(String user, String pbxId, int netType, String mode) {
        return Pbx.ssoLogin(user, pbxId, mode);
    }

    /** Parses a login link: ...package=...&qcodeid=ID[&localip=&localport=&publicip=&publicport=&pbxidentify=]. */
    @Implementation
    protected static AccountModel parseUrl(String url) {
        AccountModel a = new AccountModel();
        // key=value pairs up to the next '&' (the app rewrites an "openwith?" link to a "package=" one)
        Map<String, String> q = new java.util.HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Za-z_]+)=([^&=]*)(?=&|$)").matcher(url);
        while (m.find()) {
            q.put(m.group(1), m.group(2));
        }
        JSONObject link = Pbx.find("login_links", "qcodeid", q.get("qcodeid"));
        if (link == null) {
            a.setResultCod(-1);
            return a;
        }
        JSONObject s = Pbx.server();
        a.setResultCod(link.getBooleanValue("used") ? 408 : 0);
        a.setLoginName(link.getString("username"));
        a.setUserName(link.getString("username"));
        a.setPassword(link.getString("qcodeid"));
        a.setType(link.getString("type"));
        a.setLoginType("qrcode".equals(link.getString("type")) ? 2 : 3);
        a.setLocalIP(q.getOrDefault("localip", s.getString("local_ip")));
        a.setLocalPort(q.getOrDefault("localport", s.getString("port")));
        a.setPublicIP(q.getOrDefault("publicip", s.getString("public_ip")));
        a.setPublicPort(q.getOrDefault("publicport", s.getString("public_port")));
        a.setPbxidentify(q.getOrDefault("pbxidentify", ""));
        return a;
    }

    @Implementation
    protected static void asyncLoginWithCacheInfo(int type) {
        Pbx.later(30, () -> {
            JSONObject a = Pbx.accountByName(Pbx.cachedUser);
            if (a == null || !Objects.equals(a.getString("password"), Pbx.cachedPwd)) {
                Pbx.raise("AppSdk", "doCacheLoginUserNotFound", Pbx.listener);
                return;
            }
            Pbx.account = a;
            Pbx.connected(Pbx.session(a, Pbx.cachedMode));
        });
    }

    @Implementation
    protected static void networkChanged(int type) {
        if (Pbx.account != null) {
            Pbx.connected(Pbx.session(Pbx.account, Pbx.cachedMode));
        }
    }

    @Implementation
    protected static int logoutByResult(int cups, int cusid) {
        Pbx.logout();
        return 0;
    }

    /** 401 wrong old password, 405 same as the current one; the forced first change skips the old one. */
    @Implementation
    protected static int modifyPasswordBlock(String oldPwd, String newPwd) {
        JSONObject a = Pbx.account;
        if (a == null) {
            return -1;
        }
        if (!a.getBooleanValue("must_change_password") && !Objects.equals(a.getString("password"), oldPwd)) {
            return 401;
        }
        if (Objects.equals(a.getString("password"), newPwd)) {
            return 405;
        }
        a.put("password", newPwd);
        a.remove("must_change_password");
        Pbx.cachedPwd = newPwd;
        // the PBX ends the session of a changed password; the library says so
        Object ctx = Pbx.listener;
        if (ctx != null) {
            Pbx.later(50, () -> Pbx.raise("AppSdk", "doModifyPassword", ctx));
        }
        return 0;
    }

    @Implementation
    protected static ResultModel reSentTfaCodeBlock(String localIp, int localPort, String publicIp, int publicPort,
                                                    String pbxId, String mode, String user, String token) {
        JSONObject a = Pbx.accountByName(user);
        if (a == null || !Objects.equals(a.getString("tfa_token"), token)) {
            return Pbx.result(80006, null);
        }
        Pbx.sendCode(a, "tfa_code", "Your verification code");
        JSONObject r = Pbx.ok();
        r.put("cooling_remain_time", 60);
        return Pbx.result(0, r.toJSONString());
    }

    /** Step 1 of a reset: extension and e-mail must belong together; a code is mailed. 1 = no such pair. */
    @Implementation
    protected static ResultModel forgetPassword(String localIp, int localPort, String remoteIp, int remotePort,
                                                String pbxId, String mode, String extension, String email) {
        if (!Pbx.reaches(mode, localIp, localPort, remoteIp, remotePort, pbxId)) {
            return Pbx.result(-1, null);
        }
        JSONObject a = Pbx.accountByName(extension);
        if (a == null || !Objects.equals(a.getString("email"), email)) {
            return Pbx.result(1, null);
        }
        Pbx.sendCode(a, "reset_code", "Reset your password");
        return Pbx.result(0, Pbx.ok().toJSONString());
    }

    /** 0 right code, 1 wrong, 2 expired. */
    static int checkResetCode(JSONObject a, String code) {
        if (a == null || a.getString("reset_code") == null || !a.getString("reset_code").equals(code)) {
            return 1;
        }
        return a.getLongValue("reset_code_expire") < Pbx.now() ? 2 : 0;
    }

    @Implementation
    protected static ResultModel verityResetCode(String localIp, int localPort, String remoteIp, int remotePort,
                                                 String pbxId, String mode, String extension, String code) {
        int check = checkResetCode(Pbx.accountByName(extension), code);
        if (check != 0) {
            return Pbx.result(check, null);
        }
        JSONObject r = Pbx.ok();
        r.put("enable_extension_login", 1);
        r.put("enable_email_login", 1);
        r.put("servertype", Pbx.server().getString("server_type"));
        return Pbx.result(0, r.toJSONString());
    }

    /** 0 done, 2 code no longer valid, 3 the new password is the current one. */
    @Implementation
    protected static int resetPasswordBlock(String localIp, int localPort, String remoteIp, int remotePort, String pbxId,
                                            String mode, String extension, String pwd, String code) {
        JSONObject a = Pbx.accountByName(extension);
        if (checkResetCode(a, code) != 0) {
            return 2;
        }
        if (Objects.equals(a.getString("password"), pwd)) {
            return 3;
        }
        a.put("password", pwd);
        a.remove("reset_code");
        return 0;
    }

    @Implementation
    protected static int letPcLogout() {
        if (Pbx.account == null) {
            return -1;
        }
        Pbx.account.put("pc_login", "no");
        return 0;
    }

    @Implementation
    protected static String getImInfoBlock() {
        JSONObject e = Pbx.me();
        if (e == null) {
            return null;
        }
        JSONObject info = e.getJSONObject("user_info");
        JSONObject im = new JSONObject();
        im.put("imId", e.getString("im_id"));
        im.put("imToken", info == null ? null : info.getString("im_token"));
        im.put("imStatus", Pbx.imStatus(Pbx.account));
        im.put("imAppkey", Pbx.server().getString("im_app_key"));
        im.put("imfilesize", Pbx.server().getString("im_file_size"));
        return im.toJSONString();
    }

    @Implementation
    protected static ResultModel getGdprConfirmTime() {
        JSONObject j = Pbx.ok();
        j.put("gdpr_confirm_time", Pbx.account == null ? "" : Pbx.account.getString("gdpr_confirm_time"));
        return Pbx.result(0, j.toJSONString());
    }

    @Implementation
    protected static int agreePolicy(String a, String b, int refresh) {
        if (Pbx.account == null) {
            return -1;
        }
        Pbx.account.put("gdpr_confirm_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        return 0;
    }

    @Implementation
    protected static ResultModel disagreeGdpr() {
        Pbx.logout();
        return Pbx.result(0, null);
    }

    @Implementation
    protected static String getPSeriesGdprUrl() {
        return Pbx.server().getString("gdpr_url");
    }

    /** The library fetches the PBX's privacy page into the project folder as privacypolicy.html. */
    @Implementation
    protected static int getPrivatePolicyBlock(String language, String theme) {
        if (projectPath == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(new File(projectPath, "privacypolicy.html"))) {
            out.write(("<html><body><h1>Privacy policy</h1><p>" + Pbx.server().getString("sn")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ generic operations

    /** Operation ids as the managers use them (see each case). */
    @Implementation
    protected static ResultModel commonJniOperateBlock(int id, String param) {
        JSONObject p = param == null || !param.startsWith("{") ? new JSONObject() : JSON.parseObject(param);
        JSONObject r = Pbx.ok();
        JSONObject me = Pbx.me();
        if (me == null && id != 3 && id != 9) {
            return Pbx.result(-9002000, null);
        }
        switch (id) {
            case 1: // delete a recording by its file
                return Pbx.result(Pbx.list("recordings").removeIf(o -> Objects.equals(((JSONObject) o).getString("record_file"), p.getString("filepath"))) ? 0 : 1, null);
            case 2: // IM credentials
                r.put("im_id", me.getString("im_id"));
                r.put("im_token", me.getJSONObject("user_info").getString("im_token"));
                break;
            case 3: // sip.ice: 0 supported, 100 not
                return Pbx.result(Pbx.server().getIntValue("ice") == 1 ? 0 : 100, null);
            case 4: // phonebook permissions of the login extension
                r.put("view_phonebook", Pbx.account.getString("view_phonebook"));
                r.put("mgr_phonebook", Pbx.account.getString("mgr_phonebook"));
                r.put("view_phonebook_list", phonebooksOf("view", me));
                r.put("mgr_phonebook_list", phonebooksOf("manage", me));
                break;
            case 5: // phonebooks
                JSONArray books = new JSONArray();
                for (Object o : Pbx.list("phonebooks")) {
                    JSONObject b = (JSONObject) o;
                    JSONObject x = new JSONObject();
                    x.put("id", b.getIntValue("id"));
                    x.put("name", b.getString("name"));
                    x.put("member_select", b.getString("member_select"));
                    x.put("total", contactsIn(b).size());
                    books.add(x);
                }
                r.put("list", books);
                r.put("view_contacts_total", countContacts("company"));
                r.put("mgr_contacts_total", countContacts("company"));
                break;
            case 6: // phonebook-contact links, all in one page: each book's old links dropped, then its links now
                JSONArray rel = new JSONArray();
                JSONArray dropped = new JSONArray();
                for (Object o : Pbx.list("phonebooks")) {
                    int pid = ((JSONObject) o).getIntValue("id");
                    dropped.add(new JSONObject().fluentPut("pid", pid).fluentPut("cid", ""));
                    for (Object c : contactsIn((JSONObject) o)) {
                        JSONObject x = new JSONObject();
                        x.put("pid", pid);
                        x.put("cid", ((JSONObject) c).getIntValue("id"));
                        rel.add(x);
                    }
                }
                if (!String.valueOf(dataVersion()).equals(p.getString("version"))) {
                    r.put("del_pb_contacts_rel", dropped);
                    r.put("pb_contacts_rel", rel);
                }
                r.put("version", String.valueOf(dataVersion()));
                r.put("is_end", "yes");
                break;
            case 7: // voicemail speech-to-text: not offered by this PBX
                return Pbx.result(1, null);
            case 8: // end the web client's session
                if (Pbx.account == null) {
                    return Pbx.result(1, null);
                }
                Pbx.account.put("web_login", "no");
                return Pbx.result(0, null);
            case 9: // server type
                return Pbx.result(0, Pbx.server().getString("server_type"));
            case 10: // saved password
                return Pbx.result(Pbx.cachedPwd == null ? 1 : 0, Pbx.cachedPwd);
            case 11: // organization
                if (!String.valueOf(dataVersion()).equals(p.getString("version"))) {
                    JSONArray orgs = new JSONArray(), members = new JSONArray();
                    for (Object o : Pbx.list("departments")) {
                        JSONObject dep = (JSONObject) o;
                        JSONObject x = new JSONObject();
                        x.put("id", dep.getIntValue("id"));
                        x.put("name", dep.getString("name"));
                        x.put("parent_id", dep.getIntValue("parent_id"));
                        orgs.add(x);
                        for (Object m : dep.getJSONArray("members")) {
                            JSONObject ref = new JSONObject();
                            ref.put("org_id", dep.getIntValue("id"));
                            ref.put("ext_id", m);
                            members.add(ref);
                        }
                    }
                    r.put("organization", orgs);
                    r.put("organization_member", members);
                }
                r.put("version", String.valueOf(dataVersion()));
                r.put("enb_organization_root", Pbx.server().getIntValue("enb_organization_root"));
                break;
            case 12: // favourites of the login extension
                r.put("member_list", favorites(me));
                break;
            case 13:
                for (Object m : p.getJSONArray("member_list")) {
                    if (!favorites(me).contains(m)) {
                        favorites(me).add(m);
                    }
                }
                break;
            case 14:
                favorites(me).remove(p.get("member_id"));
                break;
            case 15: // extension details since a version
                return Pbx.result(0, extensionDetails(p.getIntValue("max_linkus_sync_version")));
            case 16: // status of the listed extensions
                JSONArray st = new JSONArray();
                for (Object idv : p.getJSONArray("id_list")) {
                    JSONObject e = Pbx.find("extensions", "ext_id", idv);
                    if (e != null) {
                        st.add(status(e));
                    }
                }
                r.put("total_number", st.size());
                r.put("ext_status_list", st);
                break;
            case 17: // groups
                if (!String.valueOf(dataVersion()).equals(p.getString("version"))) {
                    JSONArray groups = new JSONArray(), members = new JSONArray();
                    for (Object o : Pbx.list("groups")) {
                        JSONObject g = (JSONObject) o;
                        JSONObject x = new JSONObject();
                        x.put("id", g.getIntValue("id"));
                        x.put("name", g.getString("name"));
                        x.put("member_select", g.getString("member_select"));
                        groups.add(x);
                        JSONObject m = new JSONObject();
                        m.put("group_id", g.getIntValue("id"));
                        m.put("ext_id", join(g.getJSONArray("members")));
                        members.add(m);
                    }
                    r.put("ext_group", groups);
                    r.put("ext_group_member", members);
                }
                r.put("version", String.valueOf(dataVersion()));
                break;
            case 18: // who may see whom: the rules since the client's permission_version
                boolean changed = p.getIntValue("permission_version") != dataVersion();
                r.put("is_change", changed ? 1 : 0);
                r.put("last_version", dataVersion());
                if (changed) {
                    r.put("internal_list", Pbx.list("visibility"));
                }
                break;
            case 19: // the login extension's devices and the calls they hold
                return Pbx.result(0, Pbx.deviceList().toJSONString());
            case 20: // flip a call to another device, or cancel the flip
                return Pbx.result(0, Pbx.flip(p).toJSONString());
            case 23: // general configuration: the messaging licence ("unused", "disabled" or running), whether
                     // the PBX runs on its standby (redundancy 1), and the login extension's mobile codec
                     // and ICE switch once set
                r.put("message_license_status", Pbx.server().getString("message_license_status"));
                r.put("redundancy", Pbx.server().getIntValue("redundancy"));
                for (String key : new String[]{"linkus_mobile_codec", "enb_ice"}) {
                    if (me.containsKey(key)) {
                        r.put(key, me.getString(key));
                    }
                }
                break;
            case 24: { // set an extension's general configuration (mobile codec, ICE switch)
                JSONObject e = Pbx.find("extensions", "ext_num", p.getString("ext_num"));
                if (e == null) {
                    return Pbx.result(1, null);
                }
                for (String key : new String[]{"linkus_mobile_codec", "enb_ice"}) {
                    if (p.containsKey(key)) {
                        e.put(key, p.getString(key));
                    }
                }
                break;
            }
            case 22: // queue pause reasons
                r.put("pause_reason_list", Pbx.list("pause_reasons"));
                break;
            default:
                return Pbx.result(404, null);
        }
        return Pbx.result(0, r.toJSONString());
    }

    @Implementation
    protected static ResultModel goApiJniOperateBlock(String path, String param) {
        JSONObject p = param == null || param.isEmpty() ? new JSONObject() : JSON.parseObject(param);
        JSONObject r = Pbx.ok();
        JSONObject me = Pbx.me();
        if (me == null) {
            return Pbx.result(-9002000, null);
        }
        switch (path) {
            case "contacts/favoritelist":
                JSONArray company = new JSONArray(), personal = new JSONArray();
                for (Object o : Pbx.list("contacts")) {
                    JSONObject c = (JSONObject) o;
                    if (c.getJSONArray("favorite_of") != null && c.getJSONArray("favorite_of").contains(me.getIntValue("ext_id"))) {
                        ("personal".equals(c.getString("type")) ? personal : company).add(c.getIntValue("id"));
                    }
                }
                r.put("company_ids", company);
                r.put("personal_ids", personal);
                break;
            case "contacts/favoriteadd":
            case "contacts/favoritedel":
                JSONObject c = Pbx.find("contacts", "id", p.get("contacts_id"));
                if (c == null) {
                    return Pbx.result(0, "{\"errcode\":60001}");
                }
                JSONArray of = c.getJSONArray("favorite_of");
                if (of == null) {
                    c.put("favorite_of", of = new JSONArray());
                }
                of.remove((Object) me.getIntValue("ext_id"));
                if (path.endsWith("add")) {
                    of.add(me.getIntValue("ext_id"));
                }
                break;
            case "cdr/getqueuecallloghidden":
                // The queues whose calls this extension may not see: {key: queue, value: 0 all, 1 answered, 2 missed}.
                JSONArray hidden = new JSONArray();
                for (Object o : Pbx.list("queue_call_log_hidden")) {
                    JSONObject h = (JSONObject) o;
                    if (Pbx.myNumber().equals(h.getString("ext"))) {
                        JSONObject rule = new JSONObject();
                        rule.put("key", h.getString("key"));
                        rule.put("value", h.getIntValue("value"));
                        hidden.add(rule);
                    }
                }
                r.put("data", hidden);
                break;
            default:
                if (path.startsWith("message/")) {
                    return PbxMessages.answer(path, p, r);
                }
                return Pbx.result(404, null);
        }
        return Pbx.result(0, r.toJSONString());
    }

    // ------------------------------------------------------------------ extensions

    static int dataVersion() {
        return Pbx.data().getIntValue("data_version") + 1;
    }

    static void bumpVersion() {
        Pbx.data().put("data_version", Pbx.data().getIntValue("data_version") + 1);
    }

    static String join(JSONArray a) {
        StringBuilder b = new StringBuilder();
        for (Object o : a) {
            b.append(b.length() > 0 ? "," : "").append(o);
        }
        return b.toString();
    }

    static JSONArray favorites(JSONObject me) {
        JSONObject f = Pbx.data().getJSONObject("favorites");
        String key = me.getString("ext_id");
        if (!f.containsKey(key)) {
            f.put(key, new JSONArray());
        }
        return f.getJSONArray(key);
    }

    static JSONArray phonebooksOf(String right, JSONObject me) {
        JSONArray ids = new JSONArray();
        for (Object o : Pbx.list("phonebooks")) {
            JSONObject b = (JSONObject) o;
            if (b.getJSONArray(right).contains(me.getIntValue("ext_id"))) {
                ids.add(b.getIntValue("id"));
            }
        }
        return ids;
    }

    /** The company contacts of a phonebook: every one for a "sel_all" book, else those that list it. */
    static JSONArray contactsIn(JSONObject book) {
        boolean all = "sel_all".equals(book.getString("member_select"));
        JSONArray r = new JSONArray();
        for (Object o : Pbx.list("contacts")) {
            JSONObject c = (JSONObject) o;
            JSONArray books = c.getJSONArray("phonebook_id_list");
            if ("company".equals(c.getString("type")) && (all || books != null && books.contains(book.getIntValue("id")))) {
                r.add(o);
            }
        }
        return r;
    }

    static int countContacts(String type) {
        return (int) Pbx.list("contacts").stream().filter(o -> type.equals(((JSONObject) o).getString("type"))).count();
    }

    static JSONObject status(JSONObject e) {
        JSONObject x = new JSONObject();
        x.put("ext_id", e.getIntValue("ext_id"));
        x.put("ext_num", e.getString("ext_num"));
        x.put("status", e.getIntValue("status"));
        x.put("presence_status", e.getString("presence_status"));
        return x;
    }

    /** Extensions changed after {@code since} (linkus_sync_version), and the ids deleted since. */
    static String extensionDetails(int since) {
        JSONObject r = Pbx.ok();
        JSONArray list = new JSONArray();
        int max = since;
        for (Object o : Pbx.list("extensions")) {
            JSONObject e = (JSONObject) o;
            int v = e.getIntValue("linkus_sync_version");
            if (v > since) {
                JSONObject x = (JSONObject) e.clone(); // a copy: new JSONObject(e) shares e's map
                x.remove("user_info");
                list.add(x);
            }
            max = Math.max(max, v);
        }
        r.put("total_number", list.size());
        r.put("ext_contact_list", list);
        r.put("max_linkus_sync_version", max);
        r.put("del_ext_ids", Pbx.list("deleted_extensions"));
        r.put("max_del_ext_version", Pbx.list("deleted_extensions").size());
        return r.toJSONString();
    }

    @Implementation
    protected static ResultModel getExtensionDetailBlock(int version) {
        return Pbx.result(0, extensionDetails(version));
    }

    @Implementation
    protected static ResultModel getExtensionStatusBlock() {
        JSONObject r = Pbx.ok();
        JSONArray st = new JSONArray();
        for (Object o : Pbx.list("extensions")) {
            st.add(status((JSONObject) o));
        }
        r.put("total_number", st.size());
        r.put("ext_status_list", st);
        return Pbx.result(0, r.toJSONString());
    }

    @Implementation
    protected static String getPSeriesVisibleExtGroup() {
        JSONObject r = Pbx.ok();
        JSONArray groups = new JSONArray();
        for (Object o : Pbx.list("groups")) {
            JSONObject g = (JSONObject) o;
            JSONObject x = new JSONObject();
            x.put("id", g.getIntValue("id"));
            x.put("name", g.getString("name"));
            groups.add(x);
        }
        r.put("visable_ext_group_list", groups);
        return r.toJSONString();
    }

    @Implementation
    protected static String getExtContactInfoBlock() {
        JSONObject e = Pbx.me();
        if (e == null) {
            return null;
        }
        JSONObject x = new JSONObject();
        x.put("extId", e.getIntValue("ext_id"));
        x.put("extension", e.getString("ext_num"));
        x.put("firstName", e.getString("first_name"));
        x.put("lastName", e.getString("last_name"));
        x.put("name", e.getString("first_name") + " " + e.getString("last_name"));
        x.put("email", e.getString("email_addr"));
        x.put("mobile", e.getString("mobile_number"));
        x.put("title", e.getString("title"));
        return x.toJSONString();
    }

    /** (extension, name, mobile, email, ...) as UserPropertySettingActivity passes them. */
    @Implementation
    protected static int setExtContactInfoBlock(String extension, String name, String mobile, String email, String unused) {
        JSONObject e = Pbx.find("extensions", "ext_num", extension);
        if (e == null) {
            return 1;
        }
        e.put("mobile_number", mobile);
        e.put("email_addr", email);
        touch(e);
        return 0;
    }

    /** An extension changed: its sync version moves past every other. */
    static void touch(JSONObject e) {
        int max = 0;
        for (Object o : Pbx.list("extensions")) {
            max = Math.max(max, ((JSONObject) o).getIntValue("linkus_sync_version"));
        }
        e.put("linkus_sync_version", max + 1);
    }

    @Implementation
    protected static int setUserPhotoBlock(String path) {
        JSONObject e = Pbx.me();
        if (e == null || path == null || !new File(path).exists()) {
            return 1;
        }
        e.put("photo", new File(path).getName());
        e.put("photo_sync_version", e.getIntValue("photo_sync_version") + 1);
        touch(e);
        return 0;
    }

    /** The address of a message file (its id) on the PBX; the caller appends its access token. */
    @Implementation
    protected static String getMsgFileUrl(String fileId) {
        JSONObject s = Pbx.server();
        return "https://" + s.getString("local_ip") + ":" + PbxWeb.port() + "/api/" + s.getString("apiversion")
                + "/message/file/" + fileId;
    }

    /**
     * The address the login extension's voicemail (kind "voicemail", by msg_id) or recording (kind
     * "p_recording", by id) is fetched from, signed with the session's token; empty for an unknown
     * one, another extension's or with nobody logged in. The web side serves its audio.
     */
    @Implementation
    protected static String getRecordingUrlBlock(String id, String kind, int unused1, int unused2, int unused3) {
        String path = PbxWeb.mediaPath(kind, id);
        if (path == null) {
            return "";
        }
        JSONObject s = Pbx.server();
        return "https://" + s.getString("local_ip") + ":" + PbxWeb.port() + path + "?access_token=" + PbxWeb.accessToken();
    }

    @Implementation
    protected static String getPSeriesPhotoUrl(String file, String ossPhotoAddr) {
        return "https://" + Pbx.server().getString("public_ip") + "/photos/" + ossPhotoAddr;
    }

    // ------------------------------------------------------------------ presence

    @Implementation
    protected static String getPSeriesPresenceBlock(int extId) {
        JSONObject e = Pbx.find("extensions", "ext_id", extId);
        if (e == null) {
            return null;
        }
        JSONObject info = (JSONObject) e.getJSONObject("user_info").clone();
        info.put("id", e.getIntValue("ext_id"));
        JSONObject r = Pbx.ok();
        r.put("extension", info.toJSONString());
        return r.toJSONString();
    }

    /** Merges {id, field..., presence_list:[{status, field...}]} into the extension's settings. */
    @Implementation
    protected static ResultModel updatePSeriesPersonalInfo(String json) {
        JSONObject p = JSON.parseObject(json);
        JSONObject e = p.containsKey("id") ? Pbx.find("extensions", "ext_id", p.get("id")) : Pbx.me();
        if (e == null) {
            return Pbx.result(1, null);
        }
        JSONObject info = e.getJSONObject("user_info");
        String old = e.getString("presence_status");
        String email = p.getString("email_addr");
        if (email != null && !email.isEmpty()) {
            for (Object o : Pbx.list("extensions")) {
                JSONObject other = (JSONObject) o;
                if (other != e && email.equalsIgnoreCase(other.getString("email_addr"))) {
                    JSONObject dup = new JSONObject();
                    dup.put("field", "email_addr");
                    JSONArray dups = new JSONArray();
                    dups.add(dup);
                    JSONObject err = new JSONObject();
                    err.put("errcode", 40003);
                    err.put("duplicate_field_list", dups);
                    return Pbx.result(40003, err.toJSONString());
                }
            }
        }
        boolean extChanged = false;
        boolean infoChanged = false;
        for (Map.Entry<String, Object> f : p.entrySet()) {
            if ("presence_list".equals(f.getKey())) {
                for (Object o : (JSONArray) f.getValue()) {
                    JSONObject change = (JSONObject) o;
                    for (Object q : info.getJSONArray("presence_list")) {
                        if (Objects.equals(((JSONObject) q).getString("status"), change.getString("status"))) {
                            ((JSONObject) q).putAll(change);
                        }
                    }
                }
            } else if (e.containsKey(f.getKey()) && !"presence_status".equals(f.getKey()) && !"user_info".equals(f.getKey())) {
                // the extension's own record: names, e-mail, mobile
                e.put(f.getKey(), f.getValue());
                extChanged = true;
            } else if (!"id".equals(f.getKey())) {
                info.put(f.getKey(), f.getValue());
                infoChanged = true;
            }
        }
        if (extChanged) {
            touch(e);
        }
        if (infoChanged && e == Pbx.me() && Pbx.listener != null) {
            // the user's own settings (e.g. the auto switch by schedule) changed: the library tells the client
            Pbx.later(10, () -> Pbx.raise("AppSdk", "doPPresenceInfoChange", Pbx.listener));
        }
        if (p.containsKey("presence_status") && !Objects.equals(old, p.getString("presence_status"))) {
            e.put("presence_status", p.getString("presence_status"));
            info.put("temporary_presence_expire_time", 0);
            Pbx.presenceChanged(e);
        }
        return Pbx.result(0, Pbx.ok().toJSONString());
    }

    /**
     * {ext_id, temporary_presence_status, temporary_seconds, temporary_presence_information}: a
     * presence for a while; its end (temporary_presence_expire_time, in seconds) is kept, and at
     * that time the PBX goes back to the presence before it.
     */
    @Implementation
    protected static int setTemporaryPresence(String json) {
        JSONObject p = JSON.parseObject(json);
        JSONObject e = p.containsKey("ext_id") ? Pbx.find("extensions", "ext_id", p.get("ext_id")) : Pbx.me();
        String status = p.getString("temporary_presence_status");
        long seconds = p.getLongValue("temporary_seconds");
        if (e == null || status == null || seconds <= 0) {
            return 1;
        }
        JSONObject info = e.getJSONObject("user_info");
        String old = e.getString("presence_status");
        long expire = Pbx.now() + seconds;
        if (info.getLongValue("temporary_presence_expire_time") == 0) {
            info.put("presence_before_temporary", old);
        }
        info.put("temporary_presence_expire_time", expire);
        info.put("temporary_presence_information", p.getString("temporary_presence_information"));
        info.put("presence_status", status);
        e.put("presence_status", status);
        if (!Objects.equals(old, status)) {
            Pbx.presenceChanged(e);
        }
        Pbx.later(seconds * 1000, () -> {
            synchronized (Pbx.class) {
                if (Pbx.find("extensions", "ext_id", e.get("ext_id")) != e
                        || info.getLongValue("temporary_presence_expire_time") != expire) {
                    return; // the PBX was reloaded, or another presence replaced this one
                }
                String back = info.getString("presence_before_temporary");
                info.put("temporary_presence_expire_time", 0);
                info.put("presence_status", back);
                e.put("presence_status", back);
                Pbx.presenceChanged(e);
            }
        });
        return 0;
    }

    @Implementation
    protected static String getPSeriesPersonalMenuOption(String json) {
        String menu = JSON.parseObject(json).getString("menu");
        JSONObject r = Pbx.ok();
        JSONArray opts = Pbx.data().getJSONObject("personal_menu_options").getJSONArray(menu);
        r.put(menu + "_options", opts == null ? new JSONArray() : opts);
        return r.toJSONString();
    }

    @Implementation
    protected static int setRingTimeOut(String time) {
        Pbx.server().put("ring_timeout", Integer.parseInt(time));
        return 0;
    }

    @Implementation
    protected static String getRingTimeOutBlock() {
        return Pbx.server().getString("ring_timeout");
    }

    @Implementation
    protected static int setCallWaiting(String value) {
        Pbx.server().put("call_waiting", value);
        return 0;
    }

    // ------------------------------------------------------------------ contacts (P-series)

    static ResultModel contacts(String type, long since) {
        JSONObject r = Pbx.ok();
        JSONObject me = Pbx.me();
        if (me == null) {
            return Pbx.result(-9002000, null);
        }
        JSONArray data = new JSONArray();
        int max = 0;
        for (Object o : Pbx.list("contacts")) {
            JSONObject c = (JSONObject) o;
            if (type.equals(c.getString("type")) && ("company".equals(type) || c.getIntValue("owner") == me.getIntValue("ext_id"))) {
                data.add(c);
                max = Math.max(max, c.getIntValue("id"));
            }
        }
        long updated = Pbx.data().getLongValue(type + "_update_time") + 1;
        boolean changed = since != updated;
        if (changed && since != 0) {
            r.put("mandatory_reload", "yes");
        }
        if (changed) {
            r.put("data", data);
        }
        r.put(type + "_max_id", max);
        r.put("del_" + type + "_max_id", 0);
        r.put("del_" + type + "_min_id", 0);
        r.put(type + "_update_time", updated);
        r.put("company_permission", Pbx.account.getString("company_permission"));
        r.put("reach_limit", Pbx.server().getString("reach_limit"));
        return Pbx.result(0, r.toJSONString());
    }

    /** The contacts of this type changed: their update time moves on, and the clients get event 20062 (company) or 20063 (personal). */
    static void contactsChanged(String type) {
        Pbx.data().put(type + "_update_time", Pbx.data().getLongValue(type + "_update_time") + 1);
        bumpVersion();
        Pbx.later(10, () -> Pbx.raise("AppSdk", "doSdkEventCode", "company".equals(type) ? 20062 : 20063, 1, null));
    }

    @Implementation
    protected static ResultModel getPSeriesCompanyContacts(int maxId, int delMaxId, long updateTime) {
        return contacts("company", updateTime);
    }

    @Implementation
    protected static ResultModel getPSeriesPersonalContacts(int maxId, int delMaxId, long updateTime) {
        return contacts("personal", updateTime);
    }

    @Implementation
    protected static ResultModel getPSeriesContactsById(String json) {
        JSONObject c = Pbx.find("contacts", "id", JSON.parseObject(json).get("id"));
        if (c == null) {
            return Pbx.result(0, "{\"errcode\":1}");
        }
        JSONObject r = Pbx.ok();
        r.put("data", c);
        return Pbx.result(0, r.toJSONString());
    }

    static boolean matches(JSONObject c, String key, boolean exact, boolean numbersOnly) {
        if (key == null) {
            return true;
        }
        String k = key.toLowerCase();
        for (Object n : c.getJSONArray("number_list")) {
            String num = ((JSONObject) n).getString("number");
            if (exact ? num.equals(key) : num.contains(key)) {
                return true;
            }
        }
        String name = (c.getString("first_name") + " " + c.getString("last_name") + " " + c.getString("company")).toLowerCase();
        return !exact && !numbersOnly && name.contains(k);
    }

    /** {search_value | number, page, page_size}: the visible contacts that match, one page. */
    static ResultModel search(String json, boolean exact, boolean numbersOnly) {
        JSONObject p = JSON.parseObject(json);
        String key = p.containsKey("number") ? p.getString("number") : p.getString("search_value");
        JSONObject me = Pbx.me();
        if (me == null) {
            return Pbx.result(-9002000, null);
        }
        JSONArray data = new JSONArray();
        for (Object o : Pbx.list("contacts")) {
            JSONObject c = (JSONObject) o;
            boolean visible = "company".equals(c.getString("type")) || c.getIntValue("owner") == me.getIntValue("ext_id");
            if (visible && matches(c, key, exact, numbersOnly)) {
                data.add(c);
            }
        }
        JSONObject r = Pbx.ok();
        if (exact) {
            if (data.isEmpty()) {
                return Pbx.result(0, "{\"errcode\":60001}");
            }
            r.put("data", data.get(0));
            return Pbx.result(0, r.toJSONString());
        }
        int size = p.getIntValue("page_size") > 0 ? p.getIntValue("page_size") : data.size();
        int from = Math.max(0, (Math.max(1, p.getIntValue("page")) - 1) * size);
        r.put("total_number", data.size());
        r.put("offset", from);
        r.put("data", from >= data.size() ? new JSONArray() : new JSONArray(data.subList(from, Math.min(data.size(), from + size))));
        return Pbx.result(0, r.toJSONString());
    }

    @Implementation
    protected static ResultModel searchPSeriesCompanyContacts(String json) {
        return search(json, false, false);
    }

    @Implementation
    protected static ResultModel exactMatchPSeriesContacts(String json) {
        return search(json, true, true);
    }

    @Implementation
    protected static ResultModel dialPadMatchPSeriesContacts(String json) {
        return search(json, false, true);
    }

    /**
     * A new contact: {type, first_name, ..., number_list, phonebook_id_list}; answers its id. Kept as
     * a PBX keeps it: only the numbers given, and a personal contact in no phonebook.
     */
    @Implementation
    protected static ResultModel addPSeriesContacts(String json) {
        JSONObject c = JSON.parseObject(json);
        if (Pbx.me() == null) {
            return Pbx.result(-9002000, null);
        }
        c.put("id", Pbx.newId());
        if ("personal".equals(c.getString("type"))) {
            c.put("owner", Pbx.me().getIntValue("ext_id"));
            c.put("phonebook_id_list", new JSONArray());
        }
        if (!c.containsKey("number_list")) {
            c.put("number_list", new JSONArray());
        }
        c.getJSONArray("number_list").removeIf(n -> ((JSONObject) n).getString("number") == null || ((JSONObject) n).getString("number").isEmpty());
        Pbx.list("contacts").add(c);
        contactsChanged(c.getString("type"));
        JSONObject r = Pbx.ok();
        r.put("id", c.getIntValue("id"));
        return Pbx.result(0, r.toJSONString());
    }

    /**
     * Before a phone contact is saved to the PBX: {to_type, data: the contact, is_check "ask"}. The
     * PBX only looks for a contact of to_type that repeats one of its numbers or its name (see
     * repeats); the app then saves it.
     */
    @Implementation
    protected static ResultModel addPhoneContactsToPSeries(String json) {
        JSONObject p = JSON.parseObject(json);
        if (Pbx.me() == null) {
            return Pbx.result(-9002000, null);
        }
        return Pbx.result(0, repeats(p.getString("to_type"), p.getJSONObject("data")).toJSONString());
    }

    /**
     * Copies a contact to the other kind: {type, id, phonebook_id, is_check}. "ask" only looks for a
     * contact of that kind repeating one of its numbers or its name (see repeats); "force" makes the
     * copy: a personal one is the logged-in extension's, a company one goes into phonebook_id.
     */
    @Implementation
    protected static ResultModel addPSeriesContactsToOthers(String json) {
        JSONObject p = JSON.parseObject(json);
        JSONObject c = Pbx.find("contacts", "id", p.get("id"));
        if (c == null || Pbx.me() == null) {
            return Pbx.result(1, null);
        }
        String to = "company".equals(c.getString("type")) ? "personal" : "company";
        if (!"force".equals(p.getString("is_check"))) {
            return Pbx.result(0, repeats(to, c).toJSONString());
        }
        JSONObject copy = JSON.parseObject(c.toJSONString());
        copy.put("id", Pbx.newId());
        copy.put("type", to);
        copy.remove("favorite_of");
        copy.remove("owner");
        JSONArray books = new JSONArray();
        if ("personal".equals(to)) {
            copy.put("owner", Pbx.me().getIntValue("ext_id"));
        } else if (p.containsKey("phonebook_id")) {
            books.add(p.getIntValue("phonebook_id"));
        }
        copy.put("phonebook_id_list", books);
        Pbx.list("contacts").add(copy);
        contactsChanged(to);
        return Pbx.result(0, Pbx.ok().toJSONString());
    }

    /**
     * The PBX's answer to a contact about to be added to {@code type}: errcode 70076 with the names of
     * the contacts of that type (the logged-in extension's, if personal) holding one of its numbers,
     * else 70077 with those of the same first and last name, else 0.
     */
    static JSONObject repeats(String type, JSONObject contact) {
        JSONArray sameNumber = new JSONArray();
        JSONArray sameName = new JSONArray();
        for (Object o : Pbx.list("contacts")) {
            JSONObject c = (JSONObject) o;
            if (!type.equals(c.getString("type"))
                    || "personal".equals(type) && c.getIntValue("owner") != Pbx.me().getIntValue("ext_id")) {
                continue;
            }
            String name = c.getString("first_name") + " " + c.getString("last_name");
            for (Object n : contact.getJSONArray("number_list")) {
                String number = ((JSONObject) n).getString("number");
                if (number != null && !number.isEmpty() && c.getJSONArray("number_list").toJSONString().contains("\"" + number + "\"")
                        && !sameNumber.contains(name)) {
                    sameNumber.add(name);
                }
            }
            if (Objects.equals(c.getString("first_name"), contact.getString("first_name"))
                    && Objects.equals(c.getString("last_name"), contact.getString("last_name"))) {
                sameName.add(name);
            }
        }
        JSONObject r = Pbx.ok();
        if (!sameNumber.isEmpty() || !sameName.isEmpty()) {
            r.put("errcode", sameNumber.isEmpty() ? 70077 : 70076);
            r.put("contacts_name", sameNumber.isEmpty() ? sameName : sameNumber);
        }
        return r;
    }

    /** The changed fields only: {id, type, field...}; number_list holds only the changed numbers, one per num_type (empty: cleared). */
    @Implementation
    protected static ResultModel updatePSeriesContacts(String json) {
        JSONObject p = JSON.parseObject(json);
        JSONObject c = Pbx.find("contacts", "id", p.get("id"));
        if (c == null) {
            return Pbx.result(1, null);
        }
        p.remove("extension");
        JSONArray changed = (JSONArray) p.remove("number_list");
        c.putAll(p);
        if (changed != null) {
            JSONArray numbers = c.getJSONArray("number_list");
            for (Object o : changed) {
                JSONObject n = (JSONObject) o;
                numbers.removeIf(x -> Objects.equals(((JSONObject) x).getString("num_type"), n.getString("num_type")));
                if (n.getString("number") != null && !n.getString("number").isEmpty()) {
                    numbers.add(n);
                }
            }
        }
        contactsChanged(c.getString("type"));
        return Pbx.result(0, Pbx.ok().toJSONString());
    }

    @Implementation
    protected static ResultModel delPSeriesContacts(String json) {
        Object id = JSON.parseObject(json).get("id");
        JSONObject c = Pbx.find("contacts", "id", id);
        if (c == null) {
            return Pbx.result(1, null);
        }
        Pbx.list("contacts").remove(c);
        contactsChanged(c.getString("type"));
        return Pbx.result(0, Pbx.ok().toJSONString());
    }

    // ------------------------------------------------------------------ call records

    static JSONArray myCdrs() {
        JSONArray r = new JSONArray();
        String me = Pbx.myNumber();
        for (Object o : Pbx.list("cdrs")) {
            if (me.equals(((JSONObject) o).getString("ext"))) {
                r.add(o);
            }
        }
        return r;
    }

    @Implementation
    protected static int syncPSeriesCdrBlock(int type) {
        return Pbx.account == null ? 1 : 0;
    }

    @Implementation
    protected static int syncCdrBlock() {
        return Pbx.account == null ? 1 : 0;
    }

    /** The newest {@code limit} records of the login extension, newest first: {"data":[...]}. */
    @Implementation
    protected static String getCdr(int limit) {
        if (Pbx.account == null) {
            return null;
        }
        JSONArray mine = myCdrs();
        mine.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("starttime"), ((JSONObject) a).getLongValue("starttime")));
        JSONObject r = new JSONObject();
        r.put("data", mine.size() > limit ? new JSONArray(mine.subList(0, limit)) : mine);
        return r.toJSONString();
    }

    /** Unread missed calls, leaving out those from the queues listed (comma-separated). */
    @Implementation
    protected static int getMissCallCdrCount(String hiddenQueues) {
        int n = 0;
        for (Object o : myCdrs()) {
            JSONObject c = (JSONObject) o;
            String q = c.getString("fromqueue");
            boolean hidden = q != null && !q.isEmpty() && ("," + hiddenQueues + ",").contains("," + q + ",");
            if ("noanswer".equals(c.getString("status")) && "no".equals(c.getString("isread")) && !hidden) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected static int readAllCdr() {
        for (Object o : myCdrs()) {
            ((JSONObject) o).put("isread", "yes");
        }
        return 0;
    }

    @Implementation
    protected static int deleteAllCdr() {
        Pbx.list("cdrs").removeAll(myCdrs());
        return 0;
    }

    @Implementation
    protected static void clearCdr() {
        // the library's local cache only; the PBX keeps its records
    }

    @Implementation
    protected static int deleteCdr(String ids) {
        java.util.List<String> del = java.util.Arrays.asList(ids.split(","));
        return Pbx.list("cdrs").removeIf(o -> del.contains(((JSONObject) o).getString("id"))) ? 0 : 1;
    }

    /**
     * A local record the client keeps, read as every caller passes it (InCallPresenter,
     * InviteCallHandler, MissCallHandler, PushCallHandler): (linkedId, callee, caller, seconds,
     * status, start time in seconds, where it was made "local"/"server", read "yes"/"no", name).
     */
    @Implementation
    protected static String insertCdr(String linkedId, String callee, String caller, String seconds, String status,
                                      String startTime, String source, String isRead, String name) {
        JSONObject c = new JSONObject();
        c.put("id", Pbx.newId());
        c.put("ext", Pbx.myNumber());
        c.put("caller", caller);
        c.put("callee", callee);
        String other = "callout".equals(status) ? callee : caller;
        c.put("callername", name == null || name.isEmpty() ? Pbx.displayName(other) : name);
        c.put("starttime", Long.parseLong(startTime == null || startTime.isEmpty() ? "0" : startTime));
        c.put("status", status);
        c.put("conference", "");
        c.put("billableseconds", seconds);
        c.put("linkedid", linkedId);
        c.put("isread", isRead);
        c.put("source", source);
        c.put("fromqueue", "");
        synchronized (Pbx.class) {
            // the PBX keeps one record a call: the record it has of this linked id stands
            JSONObject kept = linkedId == null || linkedId.isEmpty() ? null : Pbx.find("cdrs", "linkedid", linkedId);
            if (kept != null) {
                c = kept;
            } else {
                Pbx.list("cdrs").add(c);
            }
        }
        JSONObject r = new JSONObject();
        JSONArray a = new JSONArray();
        a.add(c);
        r.put("data", a);
        return r.toJSONString();
    }

    /** (cdrId, isRead, status, seconds, linkedId) as CallLogManager passes them. */
    @Implementation
    protected static int updateCdrStatus(String cdrId, String isRead, String status, String seconds, String linkedId) {
        JSONObject c = Pbx.find("cdrs", "id", cdrId);
        if (c == null && linkedId != null && !linkedId.isEmpty()) {
            c = Pbx.find("cdrs", "linkedid", linkedId);
        }
        if (c == null) {
            return 1;
        }
        // an empty value (InCallModel-driven updates pass "") leaves the field as it was
        if (isRead != null && !isRead.isEmpty()) {
            c.put("isread", isRead);
        }
        if (status != null && !status.isEmpty()) {
            c.put("status", status);
        }
        c.put("billableseconds", seconds);
        return 0;
    }

    @Implementation
    protected static int updateCdrStatusByLinkedId(String linkedId, String status, String isRead) {
        JSONObject c = Pbx.find("cdrs", "linkedid", linkedId);
        if (c == null) {
            return 1;
        }
        c.put("status", status);
        c.put("isread", isRead);
        return 0;
    }

    @Implementation
    protected static ResultModel callReport(String json) {
        JSONObject p = JSON.parseObject(json);
        JSONObject c = Pbx.find("cdrs", "id", p.get("cdr_id"));
        if (c != null) {
            c.put("call_report", json);
        }
        return Pbx.result(0, null);
    }

    // ------------------------------------------------------------------ voicemail, recordings

    static JSONArray myVoicemails() {
        JSONArray r = new JSONArray();
        for (Object o : Pbx.list("voicemails")) {
            if (Pbx.myNumber().equals(((JSONObject) o).getString("ext"))) {
                r.add(o);
            }
        }
        return r;
    }

    /** Page {@code page} (from 1, 20 a page) of the login extension's voicemails ("all", "read" or "unread" ones), newest first. */
    @Implementation
    protected static ResultModel getVoiceMessageByPageBlock(int page, String name) {
        JSONArray mine = myVoicemails();
        if ("read".equals(name) || "unread".equals(name)) {
            int read = "read".equals(name) ? 1 : 0;
            mine.removeIf(o -> ((JSONObject) o).getIntValue("is_read") != read);
        }
        mine.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("origtime"), ((JSONObject) a).getLongValue("origtime")));
        int from = Math.max(0, (page - 1) * 20);
        JSONObject r = Pbx.ok();
        r.put("voicemail_list", from >= mine.size() ? new JSONArray() : new JSONArray(mine.subList(from, Math.min(mine.size(), from + 20))));
        r.put("enb_voicemail_stt", 0);
        return Pbx.result(0, r.toJSONString());
    }

    /** "read", "unread" or "del" one voicemail (a group voicemail's reader too); the unread count is raised again. */
    @Implementation
    protected static int operaVoiceMailBlock(String msgId, String op) {
        JSONObject v = Pbx.find("voicemails", "msg_id", msgId);
        if (v == null) {
            return 1;
        }
        if ("del".equals(op)) {
            Pbx.list("voicemails").remove(v);
        } else {
            v.put("is_read", "read".equals(op) ? 1 : 0);
            // a group voicemail keeps who of the group read it
            JSONArray readers = v.getJSONArray("group_voicemail_read_status");
            for (Object o : readers == null ? new JSONArray() : readers) {
                if (Pbx.myNumber().equals(((JSONObject) o).getString("number"))) {
                    ((JSONObject) o).put("is_read", "read".equals(op) ? 1 : 0);
                }
            }
        }
        if (Pbx.listener != null) {
            Pbx.later(10, () -> Pbx.raise("AppSdk", "doPVoiceMailStatus", Pbx.listener));
        }
        return 0;
    }

    @Implementation
    protected static ResultModel getVoiceMailUnReadCountBlock(int p) {
        int n = 0;
        for (Object o : myVoicemails()) {
            if (((JSONObject) o).getIntValue("is_read") == 0) {
                n++;
            }
        }
        return Pbx.result(0, n);
    }

    /** Page {@code page} (from 1, 20 a page) of the login extension's recordings: {total_number, personal_recording_list}. */
    @Implementation
    protected static ResultModel searchPSeriesRecording(int page, String json) {
        JSONArray mine = new JSONArray();
        for (Object o : Pbx.list("recordings")) {
            if (Pbx.myNumber().equals(((JSONObject) o).getString("ext"))) {
                mine.add(o);
            }
        }
        int from = Math.max(0, (page - 1) * 20);
        JSONObject r = Pbx.ok();
        r.put("total_number", mine.size());
        r.put("personal_recording_list", from >= mine.size() ? new JSONArray() : new JSONArray(mine.subList(from, Math.min(mine.size(), from + 20))));
        return Pbx.result(0, r.toJSONString());
    }

    @Implementation
    protected static int pSeriesRecordingDelete(int id) {
        return Pbx.list("recordings").removeIf(o -> ((JSONObject) o).getIntValue("id") == id) ? 0 : 1;
    }

    @Implementation
    protected static ResultModel getPSeriesCallRecordStatus() {
        JSONObject r = Pbx.ok();
        JSONArray list = new JSONArray();
        synchronized (Pbx.class) {
            for (JSONObject c : Pbx.calls.values()) {
                JSONObject x = new JSONObject();
                x.put("call_id", c.getString("sip_call_id"));
                x.put("record_status", c.getBooleanValue("recording") ? "recording" : "stop");
                list.add(x);
            }
        }
        r.put("call_list", list);
        return Pbx.result(0, r.toJSONString());
    }

    // ------------------------------------------------------------------ routes

    @Implementation
    protected static ResultModel getRoutesBlock(int type) {
        JSONObject r = Pbx.ok();
        r.put("outbound_first_dial_pattern", Pbx.list("routes"));
        return Pbx.result(0, r.toJSONString());
    }
}
