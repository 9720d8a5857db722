/*
 * Builds and shows a vertically centered list dialog of text rows, each with an optional color,
 * tag icon, select icon and click, long-click or item listeners. Callers first queue rows with the
 * add methods. They then call createDialog to inflate the layout and create the AlertDialog,
 * optionally set a title or cancel behavior, and finally call show. show turns the queued rows
 * into views and sizes the window. Every row handler dismisses the dialog and passes the row's
 * 1-based position to its listener.
 */
package actionsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

  private Context context;
  private AlertDialog dialog;
  private TextView titleView;
  private ScrollView scrollView;
  /**
   * Rows and separators are appended here by populateItems, in the order the items were added.
   */
  private LinearLayout contentLayout;
  /**
   * Stays null when no WindowManager service is returned; adjustDialogWidth reads it.
   */
  private Display display;

  private View titleLine;

  /**
   * Created by the first add call, so null means no rows were queued.
   */
  private List<SheetItem> items;

  /**
   * Each constant holds a color resource id; rows added with a null color fall back to
   * R.color.text_title.
   */
  public enum SheetTextColor {
    Blue(R.color.blue), Red(R.color.red_normal), Black(R.color.text_title);

    private SheetTextColor(int value) {
      this.colorRes = value;
    }

    private int colorRes;

    public int getTextColor() {
      return colorRes;
    }
  }

  /**
   * Only captures the context and display; no views or dialog exist until createDialog runs.
   */
  public ActionSheetDialog(Context context) {
    this.context = context;
    WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (systemService != null) {
      display = systemService.getDefaultDisplay();
    }
  }

  /**
   * Adds a row with no long-click listener, no tag icon and no select icon (both 0).
   */
  public ActionSheetDialog addItemRes(int strRes, SheetTextColor color, SheetClickListener listener) {
    return addItemResWithLongClick(strRes, color, listener, null);
  }

  public ActionSheetDialog addItemResWithLongClick(int strRes, SheetTextColor color,
      SheetClickListener clickListener, SheetLongClickListener longClickListener) {
    return addItemWithLongClick(context.getString(strRes), color, clickListener, longClickListener);
  }

  public ActionSheetDialog addItemWithLongClick(String strItem, SheetTextColor color,
      SheetClickListener clickListener, SheetLongClickListener longClickListener) {
    return addItem(strItem, color, 0, 0, clickListener, longClickListener, null);
  }

  /**
   * Returns void, so it cannot be chained. The row has no click listener, so tapping the row body
   * only dismisses, while taps on the text or select icon go to itemListener.
   */
  public void addItemWithListener(String strItem, SheetTextColor color, int selectIcon,
      SheetItemListener itemListener) {
    addItem(strItem, color, 0, selectIcon, null, null, itemListener);
  }

  public void addItemWithClick(String strItem, SheetTextColor color, int selectIcon,
      SheetClickListener clickListener) {
    addItem(strItem, color, 0, selectIcon, clickListener, null, null);
  }

  /**
   * clickIndex is used as the tag icon's drawable resource, with 0 hiding the tag, and selectIcon
   * as the select image's drawable.
   */
  private ActionSheetDialog addItem(String strItem, SheetTextColor color, int clickIndex,
      int selectIcon, SheetClickListener clickListener, SheetLongClickListener longClickListener,
      SheetItemListener itemListener) {
    if (items == null) {
      items = new ArrayList<>();
    }
    items.add(
        new SheetItem(strItem, color, clickIndex, selectIcon, clickListener, longClickListener,
            itemListener));
    return this;
  }

  /**
   * Must be called before setTitle, setCancelable, setCanceledOnTouchOutside or show, since they
   * use the views and dialog assigned here.
   */
  public ActionSheetDialog createDialog() {
    View view = LayoutInflater.from(context).inflate(R.layout.layout_actionsheet, null);
    scrollView = view.findViewById(R.id.sLayout_content);
    contentLayout = view.findViewById(R.id.lLayout_content);
    titleView = view.findViewById(R.id.txt_title);
    titleLine = view.findViewById(R.id.title_line);

    TextView cancelTextView = view.findViewById(R.id.txt_cancel);
    cancelTextView.setOnClickListener(this::onCancelClick);

    dialog = new AlertDialog.Builder(context).create();
    dialog.setView(view, 0, 0, 0, 0);

    Window window = dialog.getWindow();
    if (window != null) {
      window.setGravity(Gravity.CENTER_VERTICAL);

      WindowManager.LayoutParams lp = window.getAttributes();
      lp.x = 0;
      lp.y = 0;
      // The transparent window background leaves only the inflated layout's own drawing visible.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setAttributes(lp);
    }

    return this;
  }

  private void onCancelClick(View view) {
    dialog.dismiss();
  }

  private void onItemClick(SheetClickListener clickListener, int index, View v) {
    if (clickListener != null) {
      clickListener.onClick(index);
    }
    dialog.dismiss();
  }

  /**
   * Returning false reports the long press as not consumed.
   */
  private boolean onItemLongClick(SheetLongClickListener longClickListener, int index, View v) {
    if (longClickListener != null) {
      longClickListener.onLongClick(index);
    }
    dialog.dismiss();
    return false;
  }

  /**
   * Only attached when the row's itemListener is non-null, so no null check is needed here.
   */
  private void onItemTextClick(SheetItemListener itemListener, int index, View v) {
    itemListener.onClickItem(index);
    dialog.dismiss();
  }

  private void onItemSelectClick(SheetItemListener itemListener, int index, View v) {
    itemListener.onSelectItem(index);
    dialog.dismiss();
  }

  /**
   * Converts the queued items into row views; with no items, the content layout is left as
   * inflated.
   */
  private void populateItems() {
    if (items == null || items.size() <= 0) {
      return;
    }

    int size = items.size();

    // At 8 or more rows, the scroll view is fixed at 444dp so the list scrolls; shorter lists keep
    // the layout's own height.
    if (size >= 8) {
      LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
      params.height = ScreenUtils.dpToPx(context, 444);
      scrollView.setLayoutParams(params);
    }

    // i is 1-based and becomes the index given to listeners; with three items, listeners receive
    // 1, 2 and 3.
    for (int i = 1; i <= size; i++) {
      SheetItem sheetItem = items.get(i - 1);
      final int index = i;
      final String strItem = sheetItem.text;
      final int clickIndex = sheetItem.clickIndex;
      final int selectIcon = sheetItem.selectIconRes;
      final SheetTextColor color = sheetItem.textColor;
      final SheetClickListener clickListener = sheetItem.clickListener;
      final SheetLongClickListener longClickListener = sheetItem.longClickListener;
      final SheetItemListener itemListener = sheetItem.itemListener;

      LayoutInflater mInflater = LayoutInflater.from(context);
      @SuppressLint("InflateParams")
      View view = mInflater.inflate(R.layout.item_sheet_dialog, null);
      LinearLayout content = view.findViewById(R.id.ll_content);
      TextView textView = view.findViewById(R.id.textView);
      content.setOrientation(LinearLayout.HORIZONTAL);
      textView.setText(strItem);
      textView.setTextSize(16.0f);
      textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      ImageView mIvTag = view.findViewById(R.id.ivTag);
      ImageView mIvSelect = view.findViewById(R.id.ivSelect);
      content.setBackgroundResource(R.drawable.actionsheet_middle_selector);
      if (color == null) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_title));
      } else {
        textView.setTextColor(ContextCompat.getColor(context, color.getTextColor()));
      }
      float scale = context.getResources().getDisplayMetrics().density;
      // Converts 55dp to pixels with rounding; at density 2.75 this is (int) (151.25 + 0.5) = 151.
      int height = (int) (55 * scale + 0.5f);
      content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
      content.setGravity(Gravity.CENTER);
      mIvSelect.setImageResource(selectIcon);

      if (clickIndex == 0) {
        mIvTag.setVisibility(View.GONE);
      } else {
        mIvTag.setVisibility(View.VISIBLE);
        mIvTag.setImageResource(clickIndex);
      }
      // Set on every row, even with a null listener, so tapping any row dismisses the dialog.
      content.setOnClickListener(view1 -> onItemClick(clickListener, index, view1));

      content.setOnLongClickListener(v -> onItemLongClick(longClickListener, index, v));

      // A clickable child consumes its own taps, so on rows with itemListener, taps on the text go
      // here instead of to the row body's click listener.
      if (itemListener != null) {
        textView.setOnClickListener(view12 -> onItemTextClick(itemListener, index, view12));
      }

      if (itemListener != null) {
        mIvSelect.setOnClickListener(view12 -> onItemSelectClick(itemListener, index, view12));
      }

      View lineView = new TextView(context);
      // The 0.5dp separator height is truncated, not rounded; at density 3 it is (int) 1.5 = 1
      // pixel.
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.5 * scale));
      // The separator is inset 16dp from the left.
      params.leftMargin=ScreenUtils.dpToPx(context,16);
      lineView.setLayoutParams(params);
      lineView.setBackgroundColor(
          ContextCompat.getColor(context, R.color.separator_line_color));

      contentLayout.addView(view);
      // 1个,最后一个不需要底线
      if (size == 1 || i == size) {
        continue;
      }
      contentLayout.addView(lineView);
    }
  }

  /**
   * AlertDialog宽度设置为整个屏幕宽度的85%
   */
  private void adjustDialogWidth() {
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      Point point = new Point();
      // Reads the display size in pixels; a width of 1080 gives a dialog width of (int) 918.0 =
      // 918.
      display.getSize(point);
      params.width = (int) (point.x * 0.85);
      window.setAttributes(params);
    }
  }

  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public ActionSheetDialog setCancelable(boolean cancelable) {
    dialog.setCancelable(cancelable);
    return this;
  }

  public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
    dialog.setCanceledOnTouchOutside(cancel);
    return this;
  }

  public ActionSheetDialog setTitleRes(int strRes) {
    return setTitle(context.getString(strRes));
  }

  public ActionSheetDialog setTitle(String title) {
    // Shows both the title and its divider line.
    titleView.setVisibility(View.VISIBLE);
    titleLine.setVisibility(View.VISIBLE);
    titleView.setText(title);
    return this;
  }

  public void show() {
    // Rows are built just before the dialog is shown, and the width is applied after
    // dialog.show().
    populateItems();
    dialog.show();
    adjustDialogWidth();
  }

  /**
   * Holds one queued row; populateItems reads the package-private fields directly.
   */
  public static class SheetItem implements Comparable<SheetItem> {

    String text;
    SheetTextColor textColor;
    int clickIndex;
    int selectIconRes;
    SheetClickListener clickListener;
    SheetLongClickListener longClickListener;
    SheetItemListener itemListener;

    SheetItem(String text, SheetTextColor textColor, int clickIndex, int selectIcon,
        SheetClickListener clickListener, SheetLongClickListener longClickListener,
        SheetItemListener itemListener) {
      this.text = text;
      this.textColor = textColor;
      this.clickIndex = clickIndex;
      this.selectIconRes = selectIcon;
      this.clickListener = clickListener;
      this.longClickListener = longClickListener;
      this.itemListener = itemListener;
    }

    @Override
    public int compareTo(@NonNull SheetItem o) {
      // Orders longer texts first: comparing "abc" with "a" gives 1 - 3 = -2, so "abc" sorts
      // before "a".
      return o.text.length() - text.length();
    }
  }

  /**
   * Both callbacks receive the row's 1-based position.
   */
  public interface SheetItemListener {

    void onSelectItem(int which);

    void onClickItem(int which);
  }

  public interface SheetLongClickListener {

    void onLongClick(int which);
  }

  public interface SheetClickListener {

    void onClick(int which);
  }

}
