/*
 * Manages login accounts kept in two stores: preference keys that describe the account currently
 * in use, and the account table of the common database that holds every saved account.
 * getSavedAccount builds the current account from the preferences and caches it, and
 * getCurrentAccount pairs it with the login extension to find the matching database row. Login
 * results, hot-standby serial changes and migration from older installs write to both stores. When
 * a preference key such as sncode or accountNo changes, the cache has to be cleared so the next
 * read picks up the new value.
 */
package app.login;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.List;
import java.util.Objects;

import app.blur.BrandConfig;
import app.db.AppDatabase;
import app.directory.ExtensionManager;
import log.Logger;

public class AccountManager {
    private static volatile AccountManager instance;
    /**
     * Filled lazily by getSavedAccount and reset only by clearCachedAccount; until it is reset,
     * later preference changes are not seen.
     */
    private volatile AccountModel cachedAccount = null;

    private AccountModel findAccountByExtension(String extension, String snCode) {
        return AppDatabase.getInstance().getCommonDatabase().accountDao().getByExtensionAndSn(extension, snCode);
    }

    private List<AccountModel> loadAllAccounts() {
        return AppDatabase.getInstance().getCommonDatabase().accountDao().getAll();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void clearCachedAccount() {
        this.cachedAccount = null;
    }

    /**
     * Removes only the connection and credential keys; sncode, accountNo and login_mode stay, and
     * the cached account is left as it is.
     */
    public void deleteAccount() {
        Logger.info("delAccount");
        PreferenceUtils.remove("account");
        PreferenceUtils.remove("localeIp");
        PreferenceUtils.remove("localePort");
        PreferenceUtils.remove("remoteIp");
        PreferenceUtils.remove("remotePort");
        PreferenceUtils.remove("login_passwd");
        PreferenceUtils.remove("pxb_identify");
    }

    public void saveAccount(AccountModel account) {
        AppDatabase.getInstance().getCommonDatabase().accountDao().delete(account);
    }

    /**
     * Never returns null. Missing strings become empty, missing ports become BrandConfig's default
     * port, and the login mode becomes "lcs". The serial code and extension are not read here.
     */
    public AccountModel loadAccountFromPrefs() {
        AccountModel account = new AccountModel();
        int defaultPort = BrandConfig.getDefaultPort();
        account.setLoginName(PreferenceUtils.getString("account", ""));
        account.setLocalIP(PreferenceUtils.getString("localeIp", ""));
        account.setLocalPort(String.valueOf(PreferenceUtils.getInt("localePort", defaultPort)));
        account.setPublicIP(PreferenceUtils.getString("remoteIp", ""));
        account.setPublicPort(String.valueOf(PreferenceUtils.getInt("remotePort", defaultPort)));
        account.setPassword(PreferenceUtils.getString("login_passwd", ""));
        account.setPbxidentify(PreferenceUtils.getString("pxb_identify", ""));
        account.setLoginMode(PreferenceUtils.getString("login_mode", "lcs"));
        return account;
    }

    /**
     * With at least one row, it flags the first account and appends an add-entry item at the end.
     * An empty result is returned without that extra item.
     */
    public List<AccountModel> getAccountList() {
        List<AccountModel> accounts = loadAllAccounts();
        if (CollectionUtils.isNotEmpty(accounts)) {
            AccountModel firstAccount = accounts.get(0);
            firstAccount.setFirst(true);
            AccountModel addAccount = new AccountModel(AccountAdapter.ITEM_TYPE_ADD);
            accounts.add(addAccount);
        }
        Logger.debug("getAllAccountList:%s",accounts.toString());
        return accounts;
    }


    /**
     * get the current using account
     *
     * @return the current using account, return null if none
     */
    public AccountModel getCurrentAccount() {
        // Both the login extension and the saved account are needed. The row is found by the
        // extension number together with the saved serial code, and the photo path is set only on
        // the returned object, not stored.
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        AccountModel savedAccount = getSavedAccount();
        if (loginExtension == null || savedAccount == null) {
            return null;
        }
        AccountModel account = findAccountByExtension(loginExtension.getExtension(), savedAccount.getSnCode());
        if (account != null) {
            account.setPhotoUri(loginExtension.getPhotoPath());
        }
        return account;
    }

    /**
     * A single-row list gets both the first and last flags on the same item. Unlike
     * getAccountList, no add-entry item is appended, and every row is typed as an account.
     */
    public List<AccountModel> getAccountListForDisplay() {
        List<AccountModel> accounts = loadAllAccounts();
        if (CollectionUtils.isNotEmpty(accounts)) {
            int accountListSize = accounts.size();
            AccountModel firstAccount = accounts.get(0);
            accounts.get(accountListSize - 1).setLast(true);
            firstAccount.setFirst(true);
            for (AccountModel account : accounts) {
                account.setItemType(AccountAdapter.ITEM_TYPE_ACCOUNT);
            }
        }
        return accounts;
    }

    /**
     * The cache is built only when both accountNo and sncode are non-empty, and missing ports
     * appear as the string "-1". While nothing can be built but LoginManager reports a login,
     * every call triggers notifyLogout again with the formatted message.
     */
    public AccountModel getSavedAccount() {
        if (cachedAccount == null) {
            String savedAccountName = PreferenceUtils.getString("account", "");
            String savedSn = PreferenceUtils.getString("sncode", "");
            String extension = PreferenceUtils.getString("accountNo", "");
            String localeIp = PreferenceUtils.getString("localeIp", "");
            String remoteIp = PreferenceUtils.getString("remoteIp", "");
            int localePort = PreferenceUtils.getInt("localePort", -1);
            int remotePort = PreferenceUtils.getInt("remotePort", -1);
            String pbxIdentify = PreferenceUtils.getString("pxb_identify", "");
            String loginMode = PreferenceUtils.getString("login_mode", "lcs");
            Logger.info("account name = %s, sn = %s", savedAccountName, savedSn);
            if (!TextUtils.isEmpty(extension) && !TextUtils.isEmpty(savedSn)) {
                cachedAccount = new AccountModel(savedSn, extension, localeIp, String.valueOf(localePort), remoteIp, String.valueOf(remotePort), savedAccountName, pbxIdentify);
                cachedAccount.setLoginMode(loginMode);
            }
        }
        if (cachedAccount == null && LoginManager.getInstance().isLoggedIn()) {
            String warningMessage = App.getInstance().getString(R.string.login_tip_loginfailed, "3");
            LogoutManager.getInstance().notifyLogout(warningMessage);
        }
        return cachedAccount;
    }

    /**
     * The login name must equal the extension number or the email. In addition, one of these must
     * hold: the same pbx identify, the same local IP with the same local port, or the same public
     * IP with the same public port. Because && binds tighter than ||, each IP must match together
     * with its own port.
     */
    public boolean isCurrentAccount(AccountModel account) {
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        AccountModel savedAccount = getSavedAccount();
        if (loginExtension == null || savedAccount == null) {
            return false;
        }

        return (account.getLoginName().equals(loginExtension.getExtension()) || account.getLoginName().equals(loginExtension.getEmail()))

                && (savedAccount.getPbxidentify().equals(account.getPbxidentify())
                || Objects.equals(account.getLocalIP(), savedAccount.getLocalIP()) && Objects.equals(account.getLocalPort(), savedAccount.getLocalPort())
                || Objects.equals(account.getPublicIP(), savedAccount.getPublicIP()) && Objects.equals(account.getPublicPort(), savedAccount.getPublicPort()));
    }

    /**
     * isEdit is decided before the model is changed. It becomes an update when a current account
     * already resolves and an insert otherwise. The extension comes from the user name, falling
     * back to the register name, and the password is replaced only by a non-empty encrypted
     * password.
     */
    public void saveLoginResult(LoginResultModel loginResultModel, AccountModel currentLoginAccountModel) {
        boolean isEdit = getCurrentAccount() != null;
        if (!TextUtils.isEmpty(loginResultModel.getEncryptPwd())) {
            currentLoginAccountModel.setPassword(loginResultModel.getEncryptPwd());
        }
        String accountId = TextUtils.isEmpty(loginResultModel.getUserName())
                ? loginResultModel.getRegistername()
                : loginResultModel.getUserName();
        currentLoginAccountModel.setSnCode(loginResultModel.getSn());
        currentLoginAccountModel.setExtension(accountId);
        if (isEdit) {
            AppDatabase.getInstance().getCommonDatabase().accountDao().update(currentLoginAccountModel);
        } else {
            AppDatabase.getInstance().getCommonDatabase().accountDao().insert(currentLoginAccountModel);
        }
    }

    /**
     * sncode and accountNo are written only when non-empty, so earlier values survive an empty
     * field. Ports are parsed to int, with empty stored as -1; non-numeric text throws
     * NumberFormatException partway through the writes.
     */
    public void saveToPrefs(AccountModel user) {
        PreferenceUtils.putString("login_mode", user.getLoginMode());
        if (!TextUtils.isEmpty(user.getSnCode())) {
            PreferenceUtils.putString("sncode", user.getSnCode());
        }
        if (!TextUtils.isEmpty(user.getExtension())) {
            PreferenceUtils.putString("accountNo", user.getExtension());
        }
        PreferenceUtils.putString("account", user.getLoginName());
        PreferenceUtils.putString("localeIp", user.getLocalIP());
        PreferenceUtils.putInt("localePort", !TextUtils.isEmpty(user.getLocalPort()) ? Integer.valueOf(user.getLocalPort()) : -1);
        PreferenceUtils.putString("remoteIp", user.getPublicIP());
        PreferenceUtils.putInt("remotePort", !TextUtils.isEmpty(user.getPublicPort()) ? Integer.valueOf(user.getPublicPort()) : -1);
        PreferenceUtils.putString("login_passwd", "password");
        PreferenceUtils.putString("pxb_identify", user.getPbxidentify());
    }

    /**
     * Both rows are looked up before any preference changes. The cache is cleared right after
     * sncode changes so getSavedAccount rebuilds it with the new serial.
     */
    public void saveHotStandby(String oldSn, String sn, String extension) {
        AccountModel oldAccount = findAccountByExtension(extension, oldSn);
        AccountModel newAccount = findAccountByExtension(extension, sn);
        /**
         * save sn
         */
        PreferenceUtils.putString("sncode", sn);
        clearCachedAccount();
        /**
         * replace the old sn in the saved pbx identify
         */
        String oldPbxIdentify = PreferenceUtils.getString("pxb_identify", "");
        String newPbxIdentify = oldPbxIdentify;
        if (!TextUtils.isEmpty(oldPbxIdentify)) {
            // String.replace swaps every occurrence of the old serial, not just the first one.
            newPbxIdentify = oldPbxIdentify.replace(oldSn, sn);
            Logger.info("saveHotStandby pbxIdentify=%s newPbxIdentify=%s oldSn=%s sn=%s", oldPbxIdentify, newPbxIdentify, oldSn, sn);
            PreferenceUtils.putString("pxb_identify", newPbxIdentify);
        }

        // A copy of the old row under the new serial is inserted only when the old row exists and
        // no row for the new serial exists yet, so repeating the switch adds no duplicate.
        if (newAccount == null && oldAccount != null) {
            AccountModel sbsAccount = new AccountModel(sn,
                    oldAccount.getExtension(),
                    oldAccount.getLocalIP(),
                    oldAccount.getLocalPort(),
                    oldAccount.getPublicIP(),
                    oldAccount.getPublicPort(),
                    oldAccount.getLoginName(),
                    newPbxIdentify);
            sbsAccount.setPassword(oldAccount.getPassword());
            sbsAccount.setPhotoUri(oldAccount.getPhotoUri());
            sbsAccount.setLoginMode(oldAccount.getLoginMode());
            sbsAccount.setUserName(oldAccount.getUserName());
            Logger.info("saveHotStandby newAccount:%s", sbsAccount.toString());
            AppDatabase.getInstance().getCommonDatabase().accountDao().insert(sbsAccount);
        }
    }

    /**
     * A non-null account means getCurrentAccount found a login extension, and the row is then
     * refreshed from it and written back.
     */
    public void updateAccountDetail() {
        AccountModel account = getCurrentAccount();
        ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
        if (account != null) {
            account.setExtension(extension.getExtension());
            account.setUserName(extension.getName());
            account.setPhotoUri(extension.getPhotoPath());
            Logger.info("updateAccountDetail:%s", account.toString());
            AppDatabase.getInstance().getCommonDatabase().accountDao().update(account);
        }
    }

    /**
     * Replaces the old sn with the new sn in the account's pbx identify.
     */
    public void updateHotStandbyAccount(AccountModel account, String oldSn, String sn) {
        // Changes only the given model in memory and never stores it. Nothing happens when the
        // identify is empty, the old serial is empty, or both serials are equal.
        Logger.info("updateHotStandbyAccountSP account=%s,pbxidentify=%s,oldSn=%s,newSn=%s",
                account.getLoginName(), account.getPbxidentify(), oldSn, sn);
        if (!TextUtils.isEmpty(account.getPbxidentify())) {
            if (!TextUtils.isEmpty(oldSn) && !oldSn.equals(sn)) {
                String newPbxIdentify = account.getPbxidentify().replace(oldSn, sn);
                account.setPbxidentify(newPbxIdentify);
                Logger.info("updateHotStandbyAccountSP newPbxidentify=%s", newPbxIdentify);
            }
        }
    }

    /**
     * Runs only when StringUtils.isHigherVersion("4.5.0", oldVersion) holds. A legacy logged-out
     * state maps to login_status 0 and a logged-in state to 2, and the account is then rebuilt
     * from the old preferences and inserted as a row.
     */
    public void migrateFromVersion(String oldVersion) {
        if (StringUtils.isHigherVersion("4.5.0", oldVersion)){
            boolean isLogged = PreferenceUtils.readBoolean(App.getInstance().getAppContext(), "isLogined", false);
            if (!isLogged) {
                PreferenceUtils.putInt("login_status", 0);
                return;
            }
            /**
             * Migrate legacy already-logged state to the new cached-login flow.
             */
            PreferenceUtils.putInt("login_status", 2);

            AccountModel legacyAccount = loadAccountFromPrefs();
            ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
            if (legacyAccount == null || extension == null) {
                return;
            }

            legacyAccount.setExtension(extension.getExtension());
            legacyAccount.setPhotoUri(extension.getPhotoPath());
            legacyAccount.setSnCode(LoginManager.getInstance().getLoginResultModel().getSn());
            // SDK operation 10 with an empty payload; on code 0, the string form of its object
            // replaces the password read from the preferences.
            ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(10, "");
            if (resultModel.getCode() == 0) {
                String savedPassword = resultModel.getObject().toString();
                legacyAccount.setPassword(savedPassword);
            }
            AppDatabase.getInstance().getCommonDatabase().accountDao().insert(legacyAccount);
        }
    }
}
