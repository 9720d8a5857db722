/*
 * Wraps a page's content in a FrameLayout root that can also hold an inflated toolbar above it.
 * The toolbar switches among three layouts: a main one with avatar, title and right icons, a
 * normal one with left, center and right slots, and a search one. Most setters call
 * setToolbarMode(true) first, which builds the toolbar into the root if it is not there yet.
 * Methods that skip that call, such as setDotVisible, setSearchText, setLeftEnabled or
 * setAvatarClickListener, need the toolbar views to exist already. Every click listener passed in
 * is wrapped in a NoDoubleClickListener, and inCall only affects the status bar padding applied
 * when the toolbar is added later.
 */
package com.jaltalin.linkus.libs.base;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.ClickImageView;

import log.Logger;

public class TitleBar {
    private final LayoutInflater inflater;
    private final Activity activity;

    private View contentView;
    private FrameLayout rootLayout;
    private boolean withToolbar;//是否显示自定义的toolbar
    private boolean inCall = false;//是否通话中
    private Toolbar toolbar;
    private LinearLayout mainToolbarLayout;
    private ImageView avatarView, statusView, agentView;
    private BadgeView badgeView;
    private TextView mainTitleView;
    private LinearLayout searchLayout;
    private ClearEditText searchEdit;
    private TextView searchCancelView, leftText, rightTextView, centerTitleView, centerSubtitleView;
    private ConstraintLayout normalLayout;
    private ClickImageView mainRightIcon, mainRightIcon2, rightButton, rightButton2, leftIcon, leftIcon2;
    /**
     * Last watcher added by showSearchMode, kept so it can be removed before another is added;
     * this caps the class's own watchers on the search field at one.
     */
    private TextWatcher searchWatcher;
    private ImageView centerStatusIcon;
    private View dividerView;
    /**
     * Order matters: addContentToRoot reads index 0 as the overlay flag and index 1 as the toolbar
     * height.
     */
    private static final int[] THEME_ATTRS = new int[]{
            R.attr.windowActionBarOverlay,
            R.attr.actionBarSize
    };

    /**
     * The root must exist before the toolbar is inflated into it, and the toolbar goes in first.
     * In a FrameLayout later children draw on top, so the content is drawn above the toolbar and
     * only its top margin keeps them apart.
     */
    public TitleBar(Activity activity, int layoutResId, boolean toolbar) {
        this.withToolbar = toolbar;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        createRootLayout();

        if (toolbar) {
            initToolbarViews();
        }
        setContentLayout(layoutResId);
    }

    /**
     * Same sequence as the resource constructor, but it wraps an existing view; addView fails if
     * that view already has a parent.
     */
    public TitleBar(Activity activity, View rootView, boolean toolbar) {
        this.withToolbar = toolbar;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        createRootLayout();

        if (toolbar) {
            initToolbarViews();
        }
        setContentView(rootView);
    }

    /**
     * Uses the top of the window's visible frame as the status bar height; on this path the
     * padding is applied only when setToolbarMode adds the toolbar, not by the constructors.
     */
    private void applyStatusBarPadding() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int statusBarHeight = rect.top;
        int defaultHeight = getStatusBarHeight(activity);
        Logger.log("\u8bbe\u7f6e\u5185\u5bb9\u8ddd\u79bb\u72b6\u6001\u680f\u9ad8\u5ea6 top=%d statusBarHeight=%d incall =" + isInCall(), statusBarHeight, defaultHeight);
        // A zero top is replaced by the system status bar dimension only while inCall is set;
        // otherwise zero falls through.
        if (statusBarHeight == 0 && isInCall()) {
            statusBarHeight = defaultHeight;
        }

        // A zero or negative height leaves the root's current padding unchanged.
        if (statusBarHeight > 0) {
            rootLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * The content always fills the root; with a toolbar and no overlay it is pushed down by the
     * toolbar height, for example 56dp at density 3 gives a top margin of 168px.
     */
    private void addContentToRoot(boolean toolbar) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TypedArray ta = activity.getTheme().obtainStyledAttributes(THEME_ATTRS);
        boolean windowActionBarOverlay = ta.getBoolean(0, false);
        // If the theme lacks actionBarSize, the AppCompat default height is used; the int cast
        // drops any fractional pixel before it becomes the float default.
        float actionBarSize = ta.getDimension(1, (int) (activity.getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));//toolbar高度
        ta.recycle();
        if (toolbar) {
            // With windowActionBarOverlay the margin is 0, so the content starts under the
            // toolbar.
            layoutParams.topMargin = (windowActionBarOverlay ? 0 : (int) (actionBarSize));
        }
        rootLayout.addView(contentView, layoutParams);
    }

    /**
     * 获取状态栏高度、
     */
    private int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 创建根FrameLayout
     */
    private void createRootLayout() {
        // Recreated only by the constructors; setToolbarMode reuses this same root and only swaps
        // its children.
        rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initToolbarViews() {
        // With a non-null root, inflate attaches the layout and returns the root itself, so the
        // lookups below search the whole root. Each call, including the one in setToolbarMode,
        // replaces every toolbar field with fresh views, dropping earlier texts and listeners.
        View toolbarView = inflater.inflate(R.layout.layout_toolbar, rootLayout);
        toolbar = toolbarView.findViewById(R.id.toobar_id);
        mainToolbarLayout = toolbarView.findViewById(R.id.ll_main_toolbar);
        avatarView = toolbarView.findViewById(R.id.iv_main_avatar_toolbar);
        badgeView = toolbarView.findViewById(R.id.iv_main_badge_toolbar);
        statusView = toolbarView.findViewById(R.id.iv_main_status_toolbar);
        agentView = toolbarView.findViewById(R.id.iv_main_agent_toolbar);
        mainTitleView = toolbarView.findViewById(R.id.tv_main_toolbar);
        mainTitleView.setTypeface(CollectionUtils.getTypeface());
        mainRightIcon = toolbarView.findViewById(R.id.civ_main_right_toolbar);
        mainRightIcon2 = toolbarView.findViewById(R.id.civ_main_right_toolbar2);

        searchLayout = toolbarView.findViewById(R.id.ll_search_toolbar);
        searchEdit = toolbarView.findViewById(R.id.cet_search_toolbar);
        searchCancelView = toolbarView.findViewById(R.id.tv_search_cancel_toolbar);

        normalLayout = toolbarView.findViewById(R.id.cl_normal_toolbar);
        leftIcon = toolbarView.findViewById(R.id.civ_normal_left_toolbar);
        leftIcon2 = toolbarView.findViewById(R.id.civ_normal_left_toolbar2);
        leftText = toolbarView.findViewById(R.id.tv_normal_left_toolbar);
        centerTitleView = toolbarView.findViewById(R.id.tv_normal_center_toolbar);
        centerTitleView.setTypeface(CollectionUtils.getTypeface());
        centerSubtitleView = toolbarView.findViewById(R.id.tv_normal_center_num_toolbar);
        centerSubtitleView.setTypeface(CollectionUtils.getTypeface());
        centerStatusIcon = toolbarView.findViewById(R.id.iv_normal_center_status_toolbar);
        rightTextView = toolbarView.findViewById(R.id.tv_normal_right_toolbar);
        rightTextView.setTypeface(CollectionUtils.getTypeface());
        rightButton = toolbarView.findViewById(R.id.civ_normal_right_toolbar);
        rightButton2 = toolbarView.findViewById(R.id.civ_normal_right_toolbar2);
        dividerView = toolbarView.findViewById(R.id.line_actionbar_divider_toolbar);
    }

    private void setContentLayout(int resId) {
        // Inflated without a parent, so the layout's own root params are ignored and
        // addContentToRoot supplies MATCH_PARENT params.
        contentView = inflater.inflate(resId, null);
        addContentToRoot(withToolbar);
    }

    private void setContentView(View contentView) {
        this.contentView = contentView;
        addContentToRoot(withToolbar);
    }

    private void showSearchKeyboard() {
        KeyboardUtils.showSoftInput(activity, searchEdit);
    }

    /**
     * A null or empty title does nothing at all, so the subtitle is not applied either.
     */
    public void setTitleWithSubtitle(final String title, String subtitle) {
        if (!TextUtils.isEmpty(title)) {
            setToolbarMode(true);
            normalLayout.setVisibility(VISIBLE);
            mainToolbarLayout.setVisibility(GONE);
            searchLayout.setVisibility(GONE);
            centerTitleView.setText(title);
            centerSubtitleView.setText(subtitle);
        }
    }

    public void disableRightButtons() {
        rightButton.setEnabled(false);
        rightButton2.setEnabled(false);
    }

    public void enableRightButtons() {
        rightButton.setEnabled(true);
        rightButton2.setEnabled(true);
    }

    /**
     * res2 fills rightButton and res1 fills rightButton2; -1 hides that slot and its listener is
     * ignored. Only rightButton is re-enabled here, so a rightButton2 disabled by
     * disableRightButtons stays disabled.
     */
    public void setRightIcons(final int res1, final View.OnClickListener listener1, final int res2, final View.OnClickListener listener2) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        if (res2 != -1) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(res2);
            rightButton.setEnabled(true);
            rightButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener2.onClick(view);
                }
            });
        } else {
            rightButton.setVisibility(GONE);
        }

        if (res1 != -1) {
            rightButton2.setVisibility(VISIBLE);
            rightButton2.setImageResource(res1);
            rightButton2.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener1.onClick(view);
                }
            });
        } else {
            rightButton2.setVisibility(GONE);
        }
    }

    public void setLeftEnabled(boolean enable) {
        leftText.setEnabled(enable);
    }

    /**
     * Fills only rightButton; for example setRightIcon(icon, l) passes (-1, null, icon, l), which
     * hides rightButton2.
     */
    public void setRightIcon(int res, View.OnClickListener listener) {
        setRightIcons(-1, null, res, listener);
    }

    /**
     * Shows the icon as a disabled, non-clickable marker. A real resource leaves rightButton2
     * untouched, while -1 hides both buttons.
     */
    public void showRightIconOnly(int res) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        if (res != -1) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(res);
            rightButton.setOnClickListener(null);
            rightButton.setEnabled(false);
        } else {
            rightButton.setVisibility(GONE);
            rightButton2.setVisibility(GONE);
        }
    }

    /**
     * The text replaces the right icons: both icon buttons are hidden whether or not the text is
     * shown.
     */
    public void setRightText(int res, View.OnClickListener listener) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        if (res != -1) {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(res);
            rightTextView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener.onClick(view);
                }
            });
        } else {
            rightTextView.setVisibility(GONE);
        }
        rightButton.setVisibility(GONE);
        rightButton2.setVisibility(GONE);
    }

    public void setRightTextEnabled(boolean enable) {
        rightTextView.setEnabled(enable);
    }

    /**
     * Switches to the search layout with an empty field, wiring the cancel action, the hint, the
     * keyboard action and an optional text watcher.
     */
    public void showSearchMode(final int hintRes, TextView.OnEditorActionListener listener, final TextWatcher watcher, final View.OnClickListener cancelListener) {
        setToolbarMode(true);
        searchLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        normalLayout.setVisibility(GONE);
        // Must come after setToolbarMode, which always makes the divider visible again.
        dividerView.setVisibility(GONE);
        // Clearing the text runs before a new watcher is attached, so any watcher already on the
        // field still receives this change.
        searchEdit.setText("");
        searchCancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                cancelListener.onClick(view);
            }
        });
        // A hint of 0 keeps whatever hint the field already had.
        if (hintRes != 0) {
            searchEdit.setHint(hintRes);
        }
        // With a listener the keyboard shows a search action that goes to it; without one the IME
        // action is reset to none.
        if (listener != null) {
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setOnEditorActionListener(listener);
        } else {
            searchEdit.setImeOptions(EditorInfo.IME_NULL);
        }

        // The no-argument Handler uses the calling thread's Looper, so this must be called on a
        // thread that has one; the keyboard is requested 300 ms later.
        new Handler().postDelayed(() -> {
            showSearchKeyboard();
        }, 300);

        // A null watcher leaves any earlier watcher attached.
        if (watcher != null) {
            if (searchWatcher != null) {
                searchEdit.removeTextChangedListener(searchWatcher);
            }
            searchEdit.addTextChangedListener(watcher);
            searchWatcher = watcher;
        }
    }

    /**
     * A null or empty query is ignored, so this cannot clear the field; otherwise the caret is
     * placed after the last character.
     */
    public void setSearchText(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchEdit.setText(query);
            searchEdit.setSelection(query.length());
        }
    }

    /**
     * With -1 the normal layout is still shown but the left side is unchanged.
     */
    public void setLeftText(int res, View.OnClickListener listener) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        if (res != -1) {
            leftIcon.setVisibility(GONE);
            leftIcon2.setVisibility(GONE);
            leftText.setVisibility(VISIBLE);
            leftText.setText(res);
            leftText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener.onClick(view);
                }
            });
        }
    }

    /**
     * Needs the toolbar views to exist, because it does not switch modes.
     */
    public void setDotVisible(boolean show) {
        badgeView.showDotView(show);
    }

    /**
     * Affects only the first left icon; the second left icon and the left text keep their state.
     */
    public void setLeftIconVisible(boolean show) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        leftIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Hiding or showing, the second right button is always hidden.
     */
    public void setRightIconVisible(boolean show) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        rightButton.setVisibility(show ? VISIBLE : GONE);
        rightButton2.setVisibility(GONE);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Checks only the field's own visibility flag, not the search layout's, so it can still
        // run when the search layout is GONE.
        if (searchEdit.getVisibility() == VISIBLE) {
            KeyboardUtils.hideSoftInput(activity, searchEdit);
        }
    }

    public ImageView getAgentView() {
        return agentView;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public ImageView getStatusView() {
        return statusView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isInCall() {
        return inCall;
    }

    /**
     * Adds or removes the toolbar only when the requested state differs from the current one.
     * Turning it on clears the root, inflates a new toolbar, adds the content back with its top
     * margin, then applies the status bar padding. Turning it off leaves only the full-size
     * content with no padding; the toolbar fields still point at the detached views.
     */
    public void setToolbarMode(boolean toolbar) {
        if (withToolbar != toolbar) {
            if (toolbar) {
                // Removing all children also detaches contentView, which must happen before it can
                // be added again.
                rootLayout.removeAllViews();
                initToolbarViews();
                addContentToRoot(true);
                applyStatusBarPadding();
            } else {
                rootLayout.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.addView(contentView, layoutParams);
                rootLayout.setPadding(0, 0, 0, 0);
            }
            withToolbar = toolbar;
        }
        // Runs on every call, even when the mode does not change, so any divider hidden earlier is
        // shown again.
        if (dividerView != null) {
            dividerView.setVisibility(VISIBLE);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Both resources must be set; if either is -1 nothing changes, not even the mode.
     */
    public void setLeftIcons(int res1, int res2, final View.OnClickListener listener1, View.OnClickListener listener2) {
        if (res1 != -1 && res2 != -1) {
            setToolbarMode(true);
            normalLayout.setVisibility(VISIBLE);
            mainToolbarLayout.setVisibility(GONE);
            searchLayout.setVisibility(GONE);
            leftText.setVisibility(GONE);

            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(res1);
            leftIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener1.onClick(view);
                }
            });

            leftIcon2.setVisibility(VISIBLE);
            leftIcon2.setImageResource(res2);
            leftIcon2.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener2.onClick(view);
                }
            });
        }
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    /**
     * A single left icon: the left text and the second left icon are hidden.
     */
    public void setLeftIcon(int res, View.OnClickListener listener) {
        if (res != -1) {
            setToolbarMode(true);
            normalLayout.setVisibility(VISIBLE);
            mainToolbarLayout.setVisibility(GONE);
            searchLayout.setVisibility(GONE);

            leftIcon.setVisibility(VISIBLE);
            leftText.setVisibility(GONE);
            leftIcon.setImageResource(res);
            leftIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    listener.onClick(view);
                }
            });

            leftIcon2.setVisibility(GONE);
        }
    }

    /**
     * Uses the main layout's title, not the normal layout's center title; -1 does nothing at all.
     */
    public void setTitle(int res) {
        if (res != -1) {
            setToolbarMode(true);
            mainToolbarLayout.setVisibility(VISIBLE);
            searchLayout.setVisibility(GONE);
            normalLayout.setVisibility(GONE);
            mainTitleView.setText(res);
        }
    }

    /**
     * res2 fills mainRightIcon and res1 fills mainRightIcon2, and a null listener shows the icon
     * disabled. With res2 = -1 mainRightIcon keeps its previous state, while res1 = -1 makes
     * mainRightIcon2 INVISIBLE so it still takes up space.
     */
    public void setRightButtons(int res1, final View.OnClickListener listener1, int res2, final View.OnClickListener listener2) {
        setToolbarMode(true);
        mainToolbarLayout.setVisibility(VISIBLE);
        searchLayout.setVisibility(GONE);
        normalLayout.setVisibility(GONE);

        if (res2 != -1) {
            mainRightIcon.setVisibility(VISIBLE);
            mainRightIcon.setImageResource(res2);
            if (listener2 != null) {
                mainRightIcon.setEnabled(true);
                mainRightIcon.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        listener2.onClick(view);
                    }
                });
            } else {
                mainRightIcon.setOnClickListener(null);
                mainRightIcon.setEnabled(false);
            }
        }
        if (res1 != -1) {
            mainRightIcon2.setVisibility(VISIBLE);
            mainRightIcon2.setImageResource(res1);
            if (listener1 != null) {
                mainRightIcon2.setEnabled(true);
                mainRightIcon2.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        listener1.onClick(view);
                    }
                });
            } else {
                mainRightIcon2.setOnClickListener(null);
                mainRightIcon2.setEnabled(false);
            }
        } else {
            mainRightIcon2.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does not switch modes, so the avatar must have been inflated by an earlier toolbar setup.
     */
    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                listener.onClick(view);
            }
        });
    }

    /**
     * Always clears the subtitle; with -1 the previous center title stays.
     */
    public void setCenterTitleRes(final int res) {
        setToolbarMode(true);
        normalLayout.setVisibility(VISIBLE);
        mainToolbarLayout.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        centerSubtitleView.setText("");
        if (res != -1) {
            centerTitleView.setText(res);
        }
    }

    /**
     * Unlike setCenterTitleRes, this leaves the subtitle as it was.
     */
    public void setCenterTitle(final String title) {
        if (!TextUtils.isEmpty(title)) {
            setToolbarMode(true);
            normalLayout.setVisibility(VISIBLE);
            mainToolbarLayout.setVisibility(GONE);
            searchLayout.setVisibility(GONE);
            centerTitleView.setText(title);
        }
    }

    /**
     * Needs both a title and an icon. The status icon only becomes visible in this class and is
     * reset only when setToolbarMode inflates a new toolbar.
     */
    public void setCenterStatus(String title, int res) {
        if (!TextUtils.isEmpty(title) && res != -1) {
            setToolbarMode(true);
            normalLayout.setVisibility(VISIBLE);
            mainToolbarLayout.setVisibility(GONE);
            searchLayout.setVisibility(GONE);
            centerTitleView.setText(title);
            centerStatusIcon.setVisibility(VISIBLE);
            centerStatusIcon.setImageResource(res);
        }
    }
}
