package app.blur;

import android.content.Context;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.model.LoginResultModel;

import java.util.Calendar;
import java.util.Locale;

import app.login.LoginManager;

public class BrandConfig {
    /**
     * Hard-coded false, so the China branches of getFreeTrialUrl and getTermsUrl are never taken;
     * getHelpUrl ignores this flag and uses its own isChina argument.
     */
    public static boolean isChinaEdition() {
        return false;
    }

    /**
     * With the cloud PBX, legacy, Hermes and Geo flags all false as shown, this reduces to
     * channelType == 1; for example 1 gives true and 2 gives false.
     */
    public static boolean isPlainEditionMode(int channelType) {
        return !isCloudPbxEdition() && !isLegacyEdition() && !isHermesEdition() && !isGeoEdition() && channelType == 1;
    }

    public static boolean isStandardMode() {
        return isStandardEdition();
    }

    public static boolean isBaseEdition() {
        // Same four-flag test as isPlainEditionMode without the channel check, so it is currently
        // true.
        return !isCloudPbxEdition() && !isLegacyEdition() && !isHermesEdition() && !isGeoEdition();
    }

    public static boolean hasExtraEdition() {
        // Currently true, through isJapanEdition alone.
        return isStandardEdition() || isJapanEdition() || isCloudPbxEdition() || isGeoEdition() || isSsgEdition();
    }

    public static boolean hasCustomEdition() {
        // Both flags are false as shown, so this is currently false.
        return isStandardEdition() || isAltPortEdition();
    }

    public static boolean isFeatureEnabledFor(int channelType) {
        // Short-circuit evaluation means LoginManager is consulted only when the edition is not
        // legacy and channelType is 1, so any other channel type returns false without touching
        // the login singleton.
        return !isLegacyEdition() && channelType == 1 && LoginManager.getInstance().supportsFourMultiCall();
    }

    public static String getCopyrightText() {
        Context context = App.getInstance().getAppContext();
        String year =  Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR) + "";
        // The first true flag in this chain decides the string, so if two flags were set, the
        // earlier one wins. With only the Japan flag set, the cloud PBX, alt-port and Asia tests
        // fail and setting_copyright5 is returned with no year.
        return isCloudPbxEdition() ? context.getResources().getString(R.string.setting_copyright2) :
                        isAltPortEdition()  ? context.getResources().getString(R.string.setting_copyright3, year):
                                isAsiaEdition() ? context.getResources().getString(R.string.setting_copyright4, year):
                                        isJapanEdition() ? context.getResources().getString(R.string.setting_copyright5):
                                                isLegacyEdition() ? context.getResources().getString(R.string.setting_copyright6):
                                                        isHermesEdition() ? context.getResources().getString(R.string.setting_copyright7):
                                                                isGeoEdition() ? context.getResources().getString(R.string.setting_copyright8):
                                                                        isSsgEdition() ? context.getResources().getString(R.string.setting_copyright9, year):
                                                                                isContactPageEdition() ? context.getResources().getString(R.string.setting_copyright10):
                                                                                        context.getResources().getString(R.string.setting_copyright1, year);
    }

    public static int getDefaultPort() {
        // Currently 8111, since the alt-port flag is false.
        return isAltPortEdition() ? 59111 : 8111;
    }

    public static String getFreeTrialUrl(Context context) {
        // Cloud PBX is tested first, then China, then the default pair; within a pair,
        // SystemUtils.isDarkMode picks the dark or normal link. With the flags as shown, one of
        // the two default links is returned.
        return isCloudPbxEdition() ? "https://www.partner-b.example/cloud-pbx/" :
                        isChinaEdition() ? (SystemUtils.isDarkMode(context) ? "https://www.vendor-cn.example/ippbx-free-trial-mobile?utm_source=linkus_desktop&utm_medium=login?mode=dark&system=android" : "https://www.vendor-cn.example/ippbx-free-trial-mobile/") :
                                (SystemUtils.isDarkMode(context) ? "https://www.vendor.example/cloud-pbx-free-trial?utm_source=linkus_mobile&utm_medium=login?mode=dark&system=android" : "https://www.vendor.example/cloud-pbx-free-trial?utm_source=linkus_mobile&utm_medium=login/?mode=normal&system=android");
    }

    public static String getHelpUrl(Context context, boolean isChina) {
        // Starts from a base link chosen by the isChina argument and dark mode; the lines after it
        // may replace it.
        String url = isChina ? (SystemUtils.isDarkMode(context) ? "https://help.vendor.example/zh-cn/linkus_client_mobile/?mode=dark&system=android" : "https://help.vendor.example/zh-cn/linkus_client_mobile/?mode=normal&system=android") :
                (SystemUtils.isDarkMode(context) ? "https://help.vendor.example/en/linkus_client_mobile/?mode=dark&system=android" : "https://help.vendor.example/en/linkus_client_mobile/?mode=normal&system=android");
        // Each following line overwrites url when its flag is set, so here the last set flag wins,
        // the reverse of the ternary chains elsewhere. With only the Japan flag set, this line
        // replaces the base link and nothing after it changes it, so isChina and dark mode do not
        // affect the result.
        url = isJapanEdition() ? "https://partner-a.example/ring/help" : url;
        url = isHermesEdition() ? "https://www.partner-c.example/support/hermes/faq" : url;
        url = isGeoEdition() ? "https://partner-d.example/geo-softphone-support" : url;
        url = isSsgEdition() ? "https://partner-e.example/cloud-pbx-ssg#help" : url;
        url = isContactPageEdition() ? "https://www.partner-f.example/contact-us/" : url;
        // Cloud PBX is tested last and overrides every earlier choice.
        return isCloudPbxEdition() ? "https://www.partner-b.example/contact-us/" : url;
    }

    public static String getLcsExpiredMessage(Context context) {
        // Only the fallback string uses name as its format argument; the alt-port and Geo strings
        // take none.
        String name = context.getString(R.string.app_name);
        return isAltPortEdition() ? context.getString(R.string.login_tip_lcs_expired_esi) :
                        isGeoEdition() ? context.getString(R.string.login_tip_lcs_expired_geo) :
                                context.getString(R.string.login_tip_lcs_expired, name);
    }

    /**
     * Same pattern as getLcsExpiredMessage; with both flags false as shown, the generic stopped
     * message with the app name is returned.
     */
    public static String getLcsStoppedMessage(Context context) {
        String name = context.getString(R.string.app_name);
        return isAltPortEdition() ? context.getString(R.string.login_tip_lcs_stopped_esi) :
                        isGeoEdition() ? context.getString(R.string.login_tip_lcs_stopped_geo) :
                                context.getString(R.string.login_tip_lcs_stopped, name);
    }

    public static boolean isNotJapanEdition() {
        return !isJapanEdition();
    }

    public static String getTermsUrl(Context context) {
        // First true flag wins; with the flags as shown, the Japan link is returned and dark mode
        // is never checked.
        return isCloudPbxEdition() ? "https://www.partner-b.example/terms-of-service/" :
                isJapanEdition() ? "https://partner-a.example/ring/terms" :
                        isGeoEdition() ? "https://partner-d.example/cloud-terms-of-use" :
                                isSsgEdition() ? "https://www.partner-e.example/ssgplus-terms-of-service" :
                                        isChinaEdition() ? (SystemUtils.isDarkMode(context) ? "https://www.vendor-cn.example/legal?utm_source=linkus_mobile&utm_medium=login?mode=dark&system=android" : "https://www.vendor-cn.example/legal/") :
                                                (SystemUtils.isDarkMode(context) ? "https://www.vendor.example/terms-of-service-linkus?utm_source=linkus_mobile&utm_medium=login?mode=dark&system=android" : "https://www.vendor.example/terms-of-service-linkus?utm_source=linkus_mobile&utm_medium=login/?mode=normal&system=android");
    }

    public static boolean hasVendorSite() {
        // Currently true, through isJapanEdition.
        return isStandardEdition() || isJapanEdition() || isHermesEdition() || isGeoEdition() || isSsgEdition() || isContactPageEdition() || isCloudPbxEdition();
    }

    public static boolean isSpecialLoginRequired() {
        // The legacy flag alone forces true; cloud PBX or Geo force true only when the server is
        // not supported. With all three false, LoginManager is never called and the result is
        // false.
        return isLegacyEdition() || ((isCloudPbxEdition() || isGeoEdition()) && !LoginManager.getInstance().isSupportedServer());
    }

    public static boolean isGeoEdition() {
        return false;
    }

    // The only edition flag enabled in this build
    public static boolean isJapanEdition() {
        return true;
    }

    public static boolean isCloudPbxEdition() {
        return false;
    }

    public static boolean isSsgEdition() {
        return false;
    }

    public static boolean isLegacyEdition() {
        return false;
    }

    public static boolean isAltPortEdition() {
        return false;
    }

    public static boolean isHermesEdition() {
        return false;
    }

    public static boolean isStandardEdition() {
        return false;
    }

    public static boolean isPrimaryOrCloudPbx() {
        // Both flags are false, so this is currently false.
        return isStandardEdition() || isCloudPbxEdition();
    }

    public static boolean isPrimaryVariant() {
        return isStandardEdition();
    }

    public static boolean isContactPageEdition() {
        return false;
    }

    public static boolean isAsiaEdition() {
        return false;
    }

    // FCM certificate named after the app
    public static boolean isAppNameEdition() {
        return false;
    }

    public static boolean isGoogleNexvoisEdition() {
        return false;
    }

    // Call reports are sent after every call in this build, so their quality is shown
    public static boolean isCallQualityEnabled() {
        return true;
    }

    public static boolean isReservedEdition() {
        return false;
    }

    public static boolean isExtendedEdition() {
        // Both flags are false, so this is currently false.
        return isCloudPbxEdition() || isAsiaEdition();
    }

    public static boolean isNotDefaultEdition() {
        // Currently true, through isJapanEdition.
        return isStandardEdition() || isAltPortEdition() || isJapanEdition() || isLegacyEdition() || isHermesEdition() || isGeoEdition() || isSsgEdition() || isContactPageEdition();
    }

    public static boolean isLoginAllowed(LoginResultModel model) {
        // Unless the alt-port or cloud PBX flag is set, this returns true without reading model.
        // Only in those two editions is the login result passed to LoginManager for a server-type
        // check.
        return !(isAltPortEdition() || isCloudPbxEdition()) || LoginManager.getInstance().isSupportedServerType(model);
    }

}
