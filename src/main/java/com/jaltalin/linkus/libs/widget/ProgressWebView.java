/*
 * Adds a horizontal ProgressBar as a child of the WebView and installs a WebChromeClient that
 * drives it. Each progress report updates the bar and hides it once loading reaches 100. The same
 * client passes each page title, with the current URL, to the CallBack if one is set. A chrome
 * client set later by a caller replaces this one, along with both behaviours.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jaltalin.linkus.libs.R;

/**
 * A WebView with a thin progress bar along its top while a page loads; it reports each page's
 * title to its CallBack.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private CallBack callBack;

    public interface CallBack {
        void onReceivedTitle(String url, String title);
    }

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // These are WebView's absolute-layout params (width, height, x, y), so 0, 0 pins the bar
        // to the top-left corner.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.widget_web_progress_height), 0, 0));
        // Matches the 0–100 range that onProgressChanged reports.
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // A new load that reports progress below 100 makes the bar visible again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callBack != null) {
                    callBack.onReceivedTitle(view.getUrl(), title);
                }
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
