/*
 * Manages the in-call button grid inside a collapsible panel, plus a hint bubble that stops
 * showing once dismissed by a press or drag. The constructor binds the grid and fills it with
 * ButtonState items from one of three layouts, plus optional extras. It then waits for the first
 * pre-draw to measure the folded and unfolded heights in dp, and only after that wires the touch
 * handlers and sets the initial fold state. Vertical drags on the arrow or the grid resize the
 * panel through its top padding and a clip path from ArcPathGenerator. On release, either a fling
 * speed or a half-height threshold snaps the panel open or shut. The public refresh methods
 * rebuild the items, then enable, disable or select buttons from call state before notifying the
 * adapter.
 */
package app.incall;

import android.app.Activity;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BasePopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.guide.DialPadBubbleAttachPopup;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;
import com.yxf.clippathlayout.PathInfo;
import com.yxf.clippathlayout.pathgenerator.PathGenerator;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.CommonAdapter;

import kale.adapter.item.AdapterItem;

import app.login.CallManager;
import app.login.LoginManager;

import app.blur.MediaUtil;

import app.call.VideoStatus;

import log.Logger;

import com.lxj.xpopup.XPopup;

public class InCallDialPadGuide {

    // Button type ids for each layout
    private static final int[] DEFAULT_LAYOUT = {0, 1, 2, 3, 4, 6, 7, 8, 9};

    /**
     * Used instead of DEFAULT_LAYOUT when isTransferring() is true and there is no flip status; it
     * drops types 3 and 8, adds 11 and 12, and moves 0 later.
     */
    private static final int[] TRANSFER_LAYOUT = {1, 2, 11, 12, 4, 6, 7, 0, 9};

    /**
     * Chosen whenever CallManager reports a flip status, ahead of the transfer check; it differs
     * from the default only by type 13 in place of 3.
     */
    private static final int[] FLIP_LAYOUT = {0, 1, 2, 13, 4, 6, 7, 8, 9};
    protected Activity activity;
    protected GridView grid;
    protected View rootView;
    /**
     * Backing list for the adapter; loadItems clears and refills this same list, so the adapter
     * built in initGrid keeps seeing it.
     */
    private final List<ButtonState> items = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Panel heights in dp. On the first pre-draw, maxHeight becomes the measured grid height plus
     * 48 and minHeight the tallest of the first four children plus 36.
     */
    private int maxHeight = 354;
    private int minHeight = 130;
    /**
     * Pixels the panel is opened beyond minHeight: 0 when folded, dp2px(maxHeight - minHeight)
     * when fully open, and values in between while dragging.
     */
    private float unfoldHeight = 0;
    /**
     * -1 means no gesture is in progress; the first DOWN or MOVE sets the last and down positions
     * from the raw Y and records the time.
     */
    private float touchLastY = -1;
    private float touchDownY = -1;
    private long touchDownTime = -1;
    private ImageView cIvTop;
    private OnKeyClickListener keyListener;
    private RelativeLayout rl;
    /**
     * Hint bubble created by initGuide while the preference flag is true; it stays null if the
     * bubble was never shown.
     */
    private BasePopupView mPopupView;

    public InCallDialPadGuide(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initGrid();
    }

    /**
     * Only ever sets pressed to true; state is reset by loadItems building new ButtonState objects
     * before each refresh.
     */
    private void selectItem(int type) {
        for (ButtonState item : items) {
            if (item.getType() == type) {
                item.setPressed(true);
            }
        }
    }

    /**
     * Writes the flag as false before dismissing, so later initGuide calls skip the bubble;
     * dismissGuidePopup dismisses without writing it.
     */
    private void dismissGuide() {
        if (shouldShowGuide()) {
            if (mPopupView != null) {
                PreferenceUtils.putBoolean(App.getInstance().getAppContext(), "sp_call_dialpad_guide", false);
                mPopupView.dismiss();
            }
        }
    }


    /**
     * 根据手指移动位置，修改界面高度
     *
     * @param curUnFoldHeight 已展开的高度
     */
    private void updateFoldHeight(float curUnFoldHeight) {
        // Any drag sets the finishing flag to true, the same value animateFold sets for the open
        // state.
        CallManager.getInstance().setFinishing(true);
        // top is the padding hiding the folded part. With max 354 and min 130 the range is
        // dp2px(224); an unfoldHeight of 0 gives that full value, and a full unfold gives 0.
        // Over-dragging outside that range skips the update.
        int top = Math.round(ScreenUtils.dp2px(maxHeight - minHeight) - curUnFoldHeight);
        if (top < 0 || top > ScreenUtils.dp2px(maxHeight - minHeight)) {
            return;
        }

        cIvTop.setImageResource(R.mipmap.icon_arrow_vertical);

        // The third argument is the currently visible height in dp: minHeight plus the unfolded
        // pixels converted back to dp.
        new PathInfo.Builder(new ArcPathGenerator(57, 40, minHeight + ScreenUtils.px2dp(curUnFoldHeight), maxHeight, minHeight), rl).create().apply();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // The layout keeps the full max height; only the padding and the clip change how much is
        // visible.
        params.height = ScreenUtils.dp2px(maxHeight);
        params.width = rl.getWidth();
        rl.setLayoutParams(params);
        rl.setPaddingRelative(0, top, 0, 0);

    }

    /**
     * 根据是否闭合展开，动画实现展开/闭合
     *
     * @param isFold 需要闭合
     */
    private void animateFold(final boolean isFold) {
        // Folding sets unfoldHeight to 0 and unfolding sets it to the full range, so onArrowClick
        // can tell the state from unfoldHeight alone.
        if (isFold) {
            cIvTop.setImageResource(R.mipmap.icon_arrow_up);
            CallManager.getInstance().setFinishing(false);
            unfoldHeight = 0;
        } else {
            cIvTop.setImageResource(R.mipmap.icon_arrow_down);
            CallManager.getInstance().setFinishing(true);
            unfoldHeight = ScreenUtils.dp2px(maxHeight - minHeight);
        }

        new PathInfo.Builder(new ArcPathGenerator(57, 40, isFold ? minHeight : maxHeight, maxHeight, minHeight), rl).create().apply();
        // This gives dp2px(maxHeight - minHeight) when folded and 0 when open.
        int top = Math.round(ScreenUtils.dp2px(maxHeight - minHeight) - unfoldHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        params.height = ScreenUtils.dp2px(maxHeight);
        params.width = rl.getWidth();
        rl.setLayoutParams(params);
        rl.setPaddingRelative(0, top, 0, 0);
    }


    /**
     * Height of the tallest of the first four measured children, used as one row for the folded
     * panel; with no children yet it falls back to 57 dp in pixels.
     */
    private int getMaxChildHeight() {
        if (grid.getChildCount() == 0) {
            return ScreenUtils.dp2px(57.0F);
        }
        int height = grid.getChildAt(0).getMeasuredHeight();
        if (height < grid.getChildAt(1).getMeasuredHeight()) {
            height = grid.getChildAt(1).getMeasuredHeight();
        }

        if (height < grid.getChildAt(2).getMeasuredHeight()) {
            height = grid.getChildAt(2).getMeasuredHeight();
        }

        if (height < grid.getChildAt(3).getMeasuredHeight()) {
            height = grid.getChildAt(3).getMeasuredHeight();
        }

        return height;
    }

    /**
     * Called from the pre-draw listener once the heights are known.
     */
    private void initGuide() {
        rl = rootView.findViewById(R.id.rl);
        cIvTop = rootView.findViewById(R.id.iv_top);
        cIvTop.setOnTouchListener(this::onTouch);
        cIvTop.setOnClickListener(this::onArrowClick);
        grid.setOnTouchListener(this::onTouch);

        // The initial fold is the inverse of the finishing flag, so a panel left open, with
        // finishing true, is restored open.
        animateFold(!CallManager.getInstance().isFinishing());
        // The bubble is anchored to the arrow, 4 dp below it, and destroyed on dismiss.
        if (shouldShowGuide()) {
            mPopupView = new XPopup.Builder(activity)
                    .hasShadowBg(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(true)
                    .dismissOnBackPressed(true)
                    .hasStatusBar(true).atView(cIvTop).offsetY(ScreenUtils.dp2px(4.0F)).isDestroyOnDismiss(true).hasShadowBg(false).asCustom(new DialPadBubbleAttachPopup(activity)).show();
        }
    }

    /**
     * A flip status takes precedence over a transfer, which takes precedence over the default; for
     * example, a transfer without flip status yields the nine TRANSFER_LAYOUT items.
     */
    private void loadItems() {
        items.clear();

        SwitchFlipStatusVo switchFlipStatusVo = CallManager.getInstance().getSwitchFlipStatus();
        boolean isFlip = switchFlipStatusVo != null;

        if (isFlip) {
            for (Integer i : FLIP_LAYOUT) {
                items.add(new ButtonState(i));
            }
        } else {
            if (isTransferring()) {
                for (Integer i : TRANSFER_LAYOUT) {
                    items.add(new ButtonState(i));
                }
            } else {
                for (Integer i : DEFAULT_LAYOUT) {
                    items.add(new ButtonState(i));
                }
            }
        }


        // Inserts type 5 at index 5, after the first five entries; in DEFAULT_LAYOUT that places
        // it between types 4 and 6.
        if (LoginManager.getInstance().supportsPApi9()) {
            items.add(5, new ButtonState(5));
        }

        // Type 10 is appended last, after any inserted type 5.
        if (LoginManager.getInstance().isSupportFlipSwitch()) {
            items.add(new ButtonState(10));
        }
    }

    private void initGrid() {
        grid = rootView.findViewById(R.id.incall_btn_gv);
        loadItems();
        // Uses a single item type; each holder forwards its press to keyListener and then
        // dismisses the guide. With no listener set, a press does nothing here.
        adapter = new CommonAdapter<ButtonState>(items, 1) {

            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new IncallButtonHolder(res -> {
                    if (keyListener != null) {
                        keyListener.onKeyClick(res);
                        dismissGuide();
                    }
                });
            }
        };

        grid.setAdapter(adapter);

        // Heights can be measured only after layout, so they are read on the first pre-draw.
        grid.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // 当布局绘制完毕
            @Override
            public boolean onPreDraw() {
                // Returning false cancels this frame's draw; while the view is detached, the
                // listener stays registered and runs again on the next pre-draw.
                if (!rootView.isAttachedToWindow()) return false;
                // Removed before the setup below, so measurement and initGuide run once.
                grid.getViewTreeObserver().removeOnPreDrawListener(this);
                Logger.debug("gtd height==" + grid.getMeasuredHeight() + "   " + grid.getHeight());
                // Adds 48 dp and 36 dp to the grid and row heights; for example, a 306 dp grid
                // gives maxHeight 354.
                maxHeight = ScreenUtils.px2dp(grid.getMeasuredHeight()) + 48;
                minHeight = ScreenUtils.px2dp(getMaxChildHeight()) + 36;
                Logger.debug("gtd MAX_HEIGHT=" + maxHeight + " MIN_HEIGHT=" + minHeight);

                initGuide();
                return false;
            }
        });

    }

    /**
     * A transfer is detected only when there is more than one call, by checking the first entry in
     * the call list.
     */
    private boolean isTransferring() {
        if (CallManager.getInstance().getCallCount() > 1) {
            InCallModel inCallModel = CallManager.getInstance().getCallList().getFirst();
            return inCallModel.isTransfer();
        }

        return false;
    }

    /**
     * The preference defaults to true, so the guide shows until dismissGuide writes false.
     */
    private boolean shouldShowGuide() {
        return PreferenceUtils.getBoolean(App.getInstance().getAppContext(), "sp_call_dialpad_guide", true);
    }


    /**
     * 获取手势，修改拉伸的高度
     *
     * @param v     处理事件对象
     * @param event 事件
     * @return 是否消费事件
     */
    private boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("onTouchListener Action was Down y===" + event.getY() + "  rawY==" + event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("onTouchListener Action was UP");
                break;
            default:
        }

        switch (event.getActionMasked()) {
            // UP falls through to CANCEL, so both end the gesture the same way.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second from the down point. For example, 120 px in 100 ms
                // gives 1200, which is above 500, so a downward fling folds and an upward one
                // unfolds. Slower releases snap to whichever side of half the range unfoldHeight
                // is on.
                float velocityY = (event.getRawY() - touchDownY) * 1000 / (System.currentTimeMillis() - touchDownTime);
                if (Math.abs(velocityY) > 500) {
                    animateFold(velocityY > 0);
                } else if (unfoldHeight > ScreenUtils.dp2px((maxHeight - minHeight) / 2)) {
                    Logger.debug("onTouchListener unFoldHeight==" + unfoldHeight + " halfHeight==" + ScreenUtils.dp2px((maxHeight - minHeight) / 2));
                    animateFold(false);
                } else {
                    Logger.debug("onTouchListener unFoldHeight==" + unfoldHeight + " halfHeight==" + ScreenUtils.dp2px((maxHeight - minHeight) / 2));
                    animateFold(true);
                }

                // Resetting the last position to -1 makes the next DOWN or MOVE start a new
                // gesture.
                touchLastY = -1;
                touchDownY = -1;
                touchDownTime = 0;
                Logger.debug("onTouchListener Action was CANCEL y===" + event.getY() + "  rawY==" + event.getRawY() + "  velocityY==" + velocityY);
                dismissGuide();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:

                // The first event of a gesture only records the starting position and time.
                if (touchLastY == -1) {
                    touchLastY = event.getRawY();

                    touchDownY = event.getRawY();
                    touchDownTime = System.currentTimeMillis();

                } else if (Math.abs(event.getRawY() - touchLastY) > 10) {
                    // Steps of 10 px or less are ignored without advancing touchLastY, so small
                    // moves add up until they cross the threshold. Moving down lowers unfoldHeight
                    // and moving up raises it.
                    float abs = Math.abs(touchLastY - event.getRawY());
                    if (event.getRawY() > touchLastY) {
                        unfoldHeight -= abs;
                    } else {
                        unfoldHeight += abs;
                    }

                    updateFoldHeight(unfoldHeight);
                    touchLastY = event.getRawY();
                }
                Logger.debug("onTouchListener Action was MOVE y===" + event.getY() + "  rawY==" + event.getRawY());
                break;
            default:
                // Other actions, such as extra pointers, also dismiss the guide.
                dismissGuide();
        }

        // Returns false so the arrow and grid still run their own click and scroll handling.
        return false;
    }


    private void onArrowClick(View v) {
        // Toggles the panel: a non-zero unfoldHeight, open or partly open, folds it, and 0 unfolds
        // it.
        animateFold(unfoldHeight != 0);
    }

    private void enableItem(int type) {
        for (ButtonState item : items) {
            if (item.getType() == type) {
                item.setEnabled(true);
            }
        }
    }


    private void disableItem(int type) {
        for (ButtonState item : items) {
            if (item.getType() == type) {
                item.setEnabled(false);
            }
        }
    }


    /**
     * Does nothing until initGuide has looked up rl.
     */
    public void setLayoutVisible(boolean visible) {
        if (rl != null) {
            rl.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refresh items for the given call, restoring its record and mute state.
     */
    public void refreshItemsForCall(InCallModel inCallModel) {

        // Rebuilds the items, then leaves only types 1, 2, 11, 12 and 6 enabled; type 7 is then
        // set by the server check below.
        loadItems();

        for (ButtonState buttonState : items) {
            buttonState.setEnabled(buttonState.getType() == 1
                    || buttonState.getType() == 2
                    || buttonState.getType() == 11
                    || buttonState.getType() == 12
                    || buttonState.getType() == 6);
        }

        if (LoginManager.getInstance().isSupportedServer()) {
            if (inCallModel.isRecord()) {
                selectItem(7);
            }
            // && binds tighter than ||, so a paused recording disables type 7 only when the call
            // is not recordable, while either of the other flags disables it alone.
            if (CallManager.getInstance().isRecordDisabled()
                    || inCallModel.isAlwaysDisableRecord()
                    || CallManager.getInstance().isRecordPaused()
                    && !inCallModel.isRecordAble()) {
                disableItem(7);
            } else {
                enableItem(7);
            }
        }

        if (inCallModel.isMute()) {
            selectItem(1);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Refresh items for all call status.
     */
    public void refreshItemsForCallStatus(InCallModel inCallModel) {
        // Starts from freshly loaded items, then applies each condition in order; a later enable
        // or disable of the same type overrides an earlier one.
        loadItems();
        if (!CallManager.getInstance().supportsMultiCall()) {
            disableItem(4);
        }
        if (MediaUtil.getInstance().isBluetoothHeadsetConnected() || CallManager.getInstance().isSpeakerRoute()) {
            selectItem(2);
        }
        // Multiparty calls are judged by CallManager's state across all calls; a single call is
        // judged by its own flags.
        if (inCallModel.isMultiparty()) {
            disableItem(8);
            disableItem(9);
            disableItem(10);
            disableItem(7);
            disableItem(5);
            if (CallManager.getInstance().isMaxCallsReached()) {
                disableItem(4);
            }
            if (!inCallModel.isRealAnswer() && CallManager.getInstance().getCallCount() > 1) {
                disableItem(4);
            }
            // Selects type 0 and disables type 6 either for a really answered call when all calls
            // are held, or for a call that is not really answered but is on hold itself.
            if (inCallModel.isRealAnswer() && CallManager.getInstance().isAllHeld() || !inCallModel.isRealAnswer() && inCallModel.isHold()) {
                selectItem(0);
                disableItem(6);
            }
            if (CallManager.getInstance().hasRecordingCall(CallManager.getInstance().getCallList())) {
                selectItem(7);
            }
            if (CallManager.getInstance().isRecordDisabled()
                    || CallManager.getInstance().hasAlwaysDisableRecord()
                    || CallManager.getInstance().isRecordPaused()
                    && !CallManager.getInstance().hasRecordableCall()) {
                disableItem(7);
            } else {
                enableItem(7);
            }
            if (CallManager.getInstance().isAllMuted()) {
                selectItem(1);
            }

        } else {

            boolean hasFlipCall = CallManager.getInstance().getSwitchFlipStatus() != null;
            boolean twoCall = CallManager.getInstance().getCallCount() == 2;
            // A call counts as video once its status ordinal is past VideoRing's.
            boolean isVideoCall = inCallModel.getVideoStatus() > VideoStatus.VideoRing.ordinal();

            if (CallManager.getInstance().hasCallDevices() && !hasFlipCall && !twoCall) {
                enableItem(10);

            } else {
                disableItem(10);
            }


            if (inCallModel.isRecord()) {

                selectItem(7);
            }
            if (CallManager.getInstance().isRecordDisabled()
                    || inCallModel.isAlwaysDisableRecord()
                    || CallManager.getInstance().isRecordPaused()
                    && !inCallModel.isRecordAble()) {
                disableItem(7);
            } else {
                enableItem(7);
            }
            if (CallManager.getInstance().isTransferredCall()) {
                disableItem(4);
            }
            // A flip call disables several types and clears isVideoCall, so type 5 is not selected
            // below.
            if (hasFlipCall) {
                disableItem(4);
                disableItem(8);
                disableItem(9);
                disableItem(5);
                disableItem(10);
                isVideoCall = false;
            }
            if (inCallModel.isHold()) {
                selectItem(0);
                disableItem(6);
                disableItem(5);
            }
            if (inCallModel.isMute()) {
                selectItem(1);
            }

            if (!LoginManager.getInstance().isVideoCallable()){
                disableItem(5);
            }

            if (isVideoCall) {
                selectItem(5);
            }

        }

        // Runs after both branches, so it overrides any earlier enableItem(7) or enableItem(10).
        if (!TextUtils.isEmpty(inCallModel.getWebConferenceId())) {
            // Calls with a web conference id get these buttons disabled.

            disableItem(8);
            disableItem(9);
            disableItem(10);
            disableItem(7);
            disableItem(5);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reduced button set: when transferring, only types 11, 2 and 12 are enabled; otherwise only
     * types 3 and 2.
     */
    public void refreshItems() {
        loadItems();
        for (ButtonState buttonState : items) {
            if (isTransferring()) {
                buttonState.setEnabled(buttonState.getType() == 11
                        || buttonState.getType() == 2
                        || buttonState.getType() == 12);
            } else {
                buttonState.setEnabled(buttonState.getType() == 3
                        || buttonState.getType() == 2);
            }

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Dismisses without clearing the preference flag, so the bubble can show again on a later
     * initGuide.
     */
    public void dismissGuidePopup() {
        if (shouldShowGuide()) {
            if (mPopupView != null) {
                mPopupView.dismiss();
            }
        }
    }

    public void setKeyListener(OnKeyClickListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Builds the clip outline: a rounded rectangle from the current top edge to the bottom, joined
     * with a 16 dp circle centred on that edge, which forms the tab under the arrow.
     */
    private static class ArcPathGenerator implements PathGenerator {
        private final int startWidth;
        private final int endWidth;
        private final int maxOffset;
        private final int startOffset;

        public ArcPathGenerator(int startWidth, int endWidth, int startOffset, int maxOffset, int minOffset) {
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.maxOffset = maxOffset;
            this.startOffset = startOffset;
            this.minOffset = minOffset;
        }

        private final int minOffset;
        private final Path circlePath = new Path();

        @Override
        public Path generatePath(Path path, View view, int width, int height) {

            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }

            // The corner radius goes from startWidth when folded to endWidth when fully open,
            // using integer steps. With 57, 40, max 354 and min 130, a startOffset of 130 gives 40
            // + 17 * 224 / 224 = 57 dp, and 354 gives 40 dp.
            float radii = ScreenUtils.dp2px(endWidth + (startWidth - endWidth) * (maxOffset - startOffset) / (maxOffset - minOffset));
            // The top edge sits startOffset minus 16 dp above the bottom, so the circle's upper
            // half reaches exactly startOffset dp.
            float curOffset = height - ScreenUtils.dp2px(startOffset - 16);
            path.addRoundRect(0, curOffset,
                    width, height, radii, radii, Path.Direction.CW);
            path.close();
            circlePath.reset();
            circlePath.addCircle(width / 2, height - ScreenUtils.dp2px(startOffset - 16), ScreenUtils.dp2px(16.0F), Path.Direction.CW);
            circlePath.close();

            path.op(circlePath, Path.Op.UNION);

            return path;
        }
    }

    /**
     * Receives the integer each button holder passes when it is pressed.
     */
    public interface OnKeyClickListener {
        void onKeyClick(int keyCode);
    }
}
