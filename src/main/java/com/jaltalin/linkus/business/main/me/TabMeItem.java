package com.jaltalin.linkus.business.main.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.BadgeView;

/**
 * A tile on the "me" screen: a text label, an icon on a tinted card, and an update dot. It is
 * inflated from item_me_info when built from XML, and MeFragment then fills it in through the
 * setters.
 */
public class TabMeItem extends LinearLayout {

    private View rootView;
    private TextView textView;
    private ImageView iconView;
    private BadgeView badgeView;
    private CardView cardView;

    public TabMeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TabMeItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to the tile and returns the tile
        // itself. So rootView is this, and setVisible hides the whole tile.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_me_info, this);
        textView = rootView.findViewById(R.id.tv_tab_me_content);
        iconView = rootView.findViewById(R.id.iv_tab_me);
        cardView = rootView.findViewById(R.id.cv_logo);
        badgeView = rootView.findViewById(R.id.bv_tab_me_update);
    }

    public String getText() {
        // Surrounding spaces are trimmed off the label text.
        return textView.getText().toString().trim();
    }

    public void setTabMeBg(int color) {
        cardView.setCardBackgroundColor(color);
    }

    public void setTabMeIv(int drawableResId) {
        iconView.setImageResource(drawableResId);
    }


    /**
     * Takes a string resource id, not literal text.
     */
    public void setTabMeTv(int id) {
        textView.setText(id);
    }

    public void setTextUpdate(boolean hasUpdate) {
        // true shows the badge dot and false hides it.
        badgeView.showDotView(hasUpdate);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }
    }

}
