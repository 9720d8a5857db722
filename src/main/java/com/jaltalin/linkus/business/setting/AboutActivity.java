package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.daren.ring.R;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.main.update.AppUpdateHelper;
import com.jaltalin.linkus.databinding.ActivityAboutBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.LoginResultModel;

import log.Logger;

import app.login.LoginManager;

import app.blur.BrandConfig;

public class AboutActivity extends ToolBarBindingActivity<ActivityAboutBinding> {

    /**
     * These are assigned in findView. setListener uses all of them, so it has to run after the
     * assignments.
     */
    private TextView appVersionTv, checkUpdateTv, policyTv,servicePolicyTv;
    private BadgeView updateBadge;

    public AboutActivity() {
        super(R.string.setting_about);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void findView() {
        appVersionTv = getBinding().aboutAppVersionTv;
        checkUpdateTv = getBinding().aboutBtnCheckoutUpdate;
        policyTv = getBinding().aboutBtnPolicy;
        servicePolicyTv = getBinding().aboutBtnServicePolicy;
        updateBadge = getBinding().badgeUpdate;

        // The privacy row is shown only when a login result exists, BrandConfig allows login for
        // it, and it carries a non-empty privacy-policy value. A null result or any other case
        // hides the row.
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if(loginResultModel == null){
            policyTv.setVisibility(View.GONE);
        }else{
            if(BrandConfig.isLoginAllowed(loginResultModel)
             && !TextUtils.isEmpty(loginResultModel.getShowPrivacyPolicy())){
                policyTv.setVisibility(View.VISIBLE);
            }else{
                policyTv.setVisibility(View.GONE);
            }
        }

        // The check-update row and its badge share one test, so they are always shown or hidden
        // together.
        if(BrandConfig.isPrimaryVariant()){
            checkUpdateTv.setVisibility(View.VISIBLE);
            updateBadge.setVisibility(View.VISIBLE);
        }else{
            checkUpdateTv.setVisibility(View.GONE);
            updateBadge.setVisibility(View.GONE);
        }

        if(BrandConfig.hasExtraEdition()){
            servicePolicyTv.setVisibility(View.VISIBLE);
        }else{
            servicePolicyTv.setVisibility(View.GONE);
        }

        String appName = getResources().getString(R.string.app_name);
        // For example, an app name "Ring" and version "2.1.0" would give "Ring 2.1.0", joined by a
        // single space.
        appVersionTv.setText(appName + " " + AppUtils.getVersionName(activity));
        getBinding().tvCopyright.setText(BrandConfig.getCopyrightText());

        // Must come after the view fields above are assigned, because each listener is attached to
        // one of them.
        setListener();

        boolean hasUpdate = AppUpdateHelper.hasUpdate(this);
        // An empty string clears the badge text, so no label is shown when there is no update.
        updateBadge.setBadgeText(hasUpdate ? "New" : "");
    }

    public void setListener() {
        checkUpdateTv.setOnClickListener(view -> {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                AppUpdateHelper.checkUpdate(activity, true);
            } else {
                showToast(R.string.nonetworktip_error);
            }
        });

        policyTv.setOnClickListener(view -> {
            if (BrandConfig.isChinaEdition()) {
                CommonWebActivity.start(activity, CommonWebActivity.PRIVACY_POLICY);
            } else {
                GdPrActivity.start(activity, 0, false);
            }
        });

        servicePolicyTv.setOnClickListener(view -> {
            CommonWebActivity.start(this, CommonWebActivity.TERM_OF_SERVICE);
        });

        appVersionTv.setOnClickListener(new View.OnClickListener() {
            // The window holds the last ten tap times. Example: ten taps 400 ms apart, starting at
            // uptime 100000, end at 103600. The oldest kept time, 100000, is at least 103600 -
            // 5000 = 98600, so the dialog opens. An eleventh tap at 103700 leaves 100400 as the
            // oldest time, which still passes.
            long[] mHits = new long[10];//1.声明一个数组,长度为10（点击的次数）

            @Override
            public void onClick(View v) {
                // 2.让右边的数据依次左移一位，左边的数据就会被覆盖
                System.arraycopy(mHits,1,mHits,0,mHits.length-1);
                //3.将当前点击的时间记录到最后一位
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                //4.判断数组中第一次点击的时间是否在5000ms之内
                if (mHits[0]>=(SystemClock.uptimeMillis()-5000)){
                    Logger.print("您已在["+5000+"]ms内连续点击【"+mHits.length+"】次了！！！");
                    // The array is never reset, so every further tap that keeps the oldest time
                    // inside the window opens another dialog.
                    showCustomVersionDialog();
                }
            }
        });
    }

    public void showCustomVersionDialog() {
        // The dialog cannot be closed by touching outside it (false below), but the back key still
        // dismisses it.
        Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available the method returns before anything is built, so no dialog is
        // shown.
        if (null == inflater) {
            return;
        }
        View view = inflater.inflate(R.layout.layout_update_setting, null);
        LinearLayout ll_custom = view.findViewById(R.id.ll_custom);
        CleanAbleEditText et_version = view.findViewById(R.id.version_et);
        TextView okTv = view.findViewById(R.id.ok_tv);
        // Focus goes to the container rather than the text field, so the field is not focused when
        // the dialog appears.
        ll_custom.setFocusable(true);
        ll_custom.requestFocus();
        ll_custom.setFocusableInTouchMode(true);
        ll_custom.requestFocusFromTouch();
        okTv.setOnClickListener(v -> applyCustomVersion(et_version, dialog, v));
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Stores the entered text exactly as typed, including an empty string, as the version override
     * after switching the beta stage on. It then closes the dialog.
     */
    private void applyCustomVersion(CleanAbleEditText et_version, Dialog dialog, View v) {
        KeyboardUtils.hideKeyboard(activity);
        String versionStr = et_version.getText().toString();
        AppUpdateHelper.setBetaStage(true);
        AppUpdateHelper.setVersionOverride(versionStr);
        dialog.dismiss();
    }

    @Override
    public ViewBinding createBinding() {
        // getBinding in findView returns the binding inflated here.
        return ActivityAboutBinding.inflate(getLayoutInflater());
    }
}
