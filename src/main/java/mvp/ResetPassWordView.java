package mvp;

import com.jaltalin.linkus.libs.base.BaseFragment;

/**
 * The reset-password screens as their presenter sees them. The presenter speaks of progress,
 * success and navigation; the code-entry screens implement these under their own names (loading,
 * code resent, fragment switch). Each pair defaults to its other name, so a screen implements one
 * name of every pair.
 */
public interface ResetPassWordView {

    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        hideLoading();
    }

    /** The request went through: the verification code was (re)sent. */
    default void onResetSuccess() {
        onCodeResent();
    }

    /** The next step of the reset is shown in place of this one. */
    default void navigateTo(BaseFragment fragment) {
        switchFragment(fragment);
    }

    default void showLoading() {
        showProgress();
    }

    default void hideLoading() {
        hideProgress();
    }

    default void onCodeResent() {
        onResetSuccess();
    }

    default void switchFragment(BaseFragment fragment) {
        navigateTo(fragment);
    }
}
