/*
 * Shows a privacy-consent dialog and records acceptance in preferences. show2 replaces any open
 * dialog and fills a custom layout whose text carries the policy name as a tappable link to a page
 * chosen by region and dark mode. Its two buttons both dismiss the dialog and notify the listener,
 * and OK stores consent through markAgreed first. The singleton holds only the current dialog,
 * cleared on a button press or, for lifecycle-aware activities, when the activity is destroyed.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

public class PrivacyDialog {

    /**
     * The held dialog references its activity; the lifecycle observer in show2 releases it on
     * destroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PrivacyDialog instance;

    private AlertDialog dialog;

    public static PrivacyDialog getInstance() {
        if (instance == null) {
            synchronized (PrivacyDialog.class) {
                if (instance == null) {
                    instance = new PrivacyDialog();
                }
            }
        }
        return instance;
    }

    private static boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes a back key with repeat count 0, which covers a normal press and its release, so
        // back does not dismiss the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    private final DialogInterface.OnKeyListener keyListener = PrivacyDialog::handleBackKey;

    public void markAgreed() {
        // isCancelable checks only that the key exists, not the stored value.
        PreferenceUtils.put("hw_gdpr", true);
    }

    public String getPrivacyUrl(Context context) {
        // There are four fixed pages: the region picks the site, and dark mode adds a dark-mode
        // query.
        if (SystemUtils.isDomesticRegion()) {
            if (SystemUtils.isDarkMode(context)) {
                return "https://www.vendor-cn.example/app-privacy-policy/?mode=dark&system=android";
            } else {
                return "https://www.vendor-cn.example/app-privacy-policy/";
            }
        } else {
            if (SystemUtils.isDarkMode(context)) {
                return "https://www.vendor.example/app-privacy-policy/?mode=dark&system=android";
            } else {
                return "https://www.vendor.example/app-privacy-policy/";
            }
        }
    }

    /** Consent is pending until markAgreed has stored it. */
    public boolean isCancelable() {
        // Any stored value, even false, counts as agreed.
        return !PreferenceUtils.hasKey("hw_gdpr");
    }

    @SuppressLint({"SetTextI18n"})
    public void show2(Activity activity, final PrivacyDialogListener listener) {
        // Calls on a finishing or destroyed activity are dropped without notifying the listener.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // An earlier dialog is dismissed without calling its listener.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new AlertDialog.Builder(activity).create();
        // Dismisses this dialog when its activity is destroyed, so the singleton does not keep it.
        final AlertDialog shown = dialog;
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    shown.dismiss();
                    // The field is cleared only if no newer dialog has replaced this one, so a
                    // later show2 keeps its own dialog.
                    if (dialog == shown) {
                        dialog = null;
                    }
                }
            });
        }
        // show comes first: AlertDialog installs its default content when shown, and that would
        // overwrite a content view set earlier.
        dialog.show();
        dialog.setOnKeyListener(keyListener);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_hwgdpr_dialog);
            window.setLayout(ScreenUtils.dpToPx(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
            String dialogText = activity.getString(R.string.hw_gdpr_dialog_text);
            String dialogName = activity.getString(R.string.hw_gdpr_dialog_name);
            // The first '#' marks where the placeholder starts, and after the replace the name
            // sits there. Example: "See #### now" with the name "Policy" gives index 4, so both
            // spans cover 4 to 10, over "Policy".
            final int indexOf = dialogText.indexOf("#");
            final String dialogSpannable = dialogText.replace("####", dialogName);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(dialogSpannable);
            String privacyPolicyUrl = getPrivacyUrl(activity.getApplicationContext());
            spannableString.setSpan(new URLSpan(privacyPolicyUrl), indexOf, indexOf + dialogName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getInstance().getAppContext(), R.color.selector_btn_color_blue)), indexOf, indexOf + dialogName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView contentTv = window.findViewById(R.id.tv_desc);
            contentTv.setText(spannableString);
            // Without this movement method the URLSpan would not respond to taps.
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());

            window.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClicked(listener, v));
            window.findViewById(R.id.btn_ok).setOnClickListener(v -> onOkClicked(listener, v));
        }
    }

    private void onCancelClicked(final PrivacyDialogListener listener, View v) {
        // Dismisses and clears the field before notifying, so the listener sees no open dialog.
        dialog.dismiss();
        dialog = null;
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onOkClicked(final PrivacyDialogListener listener, View v) {
        // Consent is stored before onAccept, so the listener already sees isCancelable return
        // false.
        markAgreed();
        dialog.dismiss();
        dialog = null;
        if (listener != null) {
            listener.onAccept();
        }
    }

    public interface PrivacyDialogListener {
        void onAccept();
        void onCancel();
    }
}
