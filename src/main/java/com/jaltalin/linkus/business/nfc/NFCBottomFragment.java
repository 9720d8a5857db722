/*
 * Bottom-anchored dialog that shows the progress and outcome of a tag read, then moves on to a
 * detail page. setData stores the result and runs loadAndNavigate. That method shows a spinner,
 * waits one second off the UI thread, then either shows failure for null data or opens the read or
 * write page, and dismisses itself one second later. Every view is assigned in onCreateView, so
 * setData, setLoadingState and updateWriteProgress only work once the view exists. The writing
 * flag links setLoadingState to updateWriteProgress.
 */
package com.jaltalin.linkus.business.nfc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.blur.BrandConfig;
import app.nfc.NfcReadResult;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.SystemUtils;

import log.Logger;

public class NFCBottomFragment extends DialogFragment {
    private NfcReadResult nfcData;
    private View titleView;
    private ImageView iconView;
    private TextView tipView;
    private ProgressBar progressBar;
    /**
     * True only while the last setLoadingState call passed true. It gates updateWriteProgress.
     */
    private boolean writing;
    /**
     * Bound to the looper of the thread that constructs the fragment. The delayed dismiss and
     * navigation steps run there.
     */
    private Handler handler = new Handler();

    /**
     * The arguments bundle is empty. The data arrives later through setData rather than through
     * arguments.
     */
    public static NFCBottomFragment newInstance() {
        Bundle args = new Bundle();
        NFCBottomFragment fragment = new NFCBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showSuccessState() {
        titleView.setVisibility(View.INVISIBLE);
        iconView.setImageResource(R.drawable.nfc_success);
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText(R.string.nfc_read_success_tip);
    }

    private void showFailureState() {
        titleView.setVisibility(View.INVISIBLE);
        iconView.setImageResource(R.drawable.nfc_fail);
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText(R.string.nfc_read_failed_tip);
    }

    /**
     * The one-second sleep runs in a background task so the spinner stays visible without blocking
     * the UI thread. onPostExecute then touches the views on the main thread.
     */
    private void loadAndNavigate() {
        Logger.info("switchView -------------------");
        setLoadingState(false);
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (nfcData == null) {
                    showFailureState();

                    handler.postDelayed(() -> {
                        // The callback runs one second after the state change, when the host
                        // activity may be gone. Dismissing is skipped in that case.
                        if (NFCBottomFragment.this.getActivity() != null && !NFCBottomFragment.this.getActivity().isDestroyed()) {
                            dismissAllowingStateLoss();
                        }
                    }, 1000);
                } else {
                    // The flag from isReadOnly picks the target. True shows the success state and
                    // opens the read page. False skips the success state and opens the write page.
                    boolean writable = nfcData.isReadOnly();
                    if (writable) {
                        showSuccessState();
                    }
                    handler.postDelayed(() -> {
                        if (writable) {
                            // Started with the application context. NFCReadPageActivity.start adds
                            // FLAG_ACTIVITY_NEW_TASK, which that context requires.
                            NFCReadPageActivity.start(App.getInstance().getAppContext(), nfcData);
                        } else {
                            NFCWritePageActivity.start(App.getInstance().getAppContext(), nfcData);
                        }
                        if (NFCBottomFragment.this.getActivity() != null && !NFCBottomFragment.this.getActivity().isDestroyed()) {
                            dismissAllowingStateLoss();
                        }

                    }, 1000);
                }
            }
        }.executeParallel();
    }


    /**
     * When noData is true, the method returns before storing anything, so the sheet keeps its
     * initial tip. A null result with noData false still runs loadAndNavigate and ends in the
     * failure state.
     */
    public void setData(NfcReadResult nfcReadResult, boolean noData) {
        Logger.info("bottom setData init = %b, nfcData = %s", noData, JSON.toJSONString(nfcReadResult));
        if (noData) {
            return;
        }
        this.nfcData = nfcReadResult;
        loadAndNavigate();
    }

    /**
     * Does nothing unless setLoadingState(true) was the last loading call. For example, progress
     * 40 shows the writing tip followed by " 40%".
     */
    public void updateWriteProgress(int progress) {
        if (writing) {
            String writingTip = getString(R.string.nfc_writing_tip);
            String progressValue = progress + "%";
            tipView.setText(String.format("%s %s", writingTip, progressValue));
        }
    }

    /**
     * Hides the icon and shows the spinner. The tip text depends on whether this is a write or a
     * plain load.
     */
    public void setLoadingState(boolean writing) {
        iconView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        this.writing = writing;
        if (writing) {
            tipView.setText(R.string.nfc_writing_tip);
        } else {
            tipView.setText(R.string.public_loading);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去除Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the dialog full width, content height and pinned to the bottom with a slide
        // animation. A default ColorDrawable is transparent, so only the inflated layout is drawn.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        View view = inflater.inflate(R.layout.fragment_nfc_bottom, container, false);

        titleView = view.findViewById(R.id.tvTitle);

        iconView = view.findViewById(R.id.ivDesc);
        tipView = view.findViewById(R.id.tvTip);
        // Same tip selection as NFCActivity: there is no brand argument in the neutral version.
        String brandName = BrandConfig.isStandardEdition() ? "Northwind" : getString(R.string.app_name);
        String readTip = SystemUtils.isNeutralVersion() ? getString(R.string.nfc_close_tip) : getString(R.string.nfc_close_tip, brandName);
        tipView.setText(readTip);
        progressBar = view.findViewById(R.id.pb);

        Logger.info("onCreateView -------------------");

        return view;
    }
}
